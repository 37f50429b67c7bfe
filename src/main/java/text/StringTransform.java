/*
 * An identity transform. apply returns its argument unchanged, null included.
 */
package text;

/**
 * Hands text on as it is; the number is not used.
 */
public final class StringTransform {
    public StringTransform(int id) {
    }

    public String apply(String text) {
        return text;
    }
}
