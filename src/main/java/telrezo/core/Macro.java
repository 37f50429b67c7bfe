/*
 * A plain mutable pair with public fields. The constructor checks neither string for null or
 * empty.
 */
package telrezo.core;

/**
 * A user macro: text that ends the buffer at a word boundary, and the text it expands to.
 */
public final class Macro {
    public String replace;
    public String by;

    public Macro(String replace, String by) {
        this.replace = replace;
        this.by = by;
    }
}
