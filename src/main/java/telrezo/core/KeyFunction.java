/*
 * Holds a key's action as either a BasicKeyFunction code or a non-empty string. GetValue returns
 * the String when useStringValue is set, and otherwise the code boxed as an Integer. The
 * no-argument constructor leaves code 0, which is Thoat.
 */
package telrezo.core;

public final class KeyFunction {
    public int basicKeyFunction = 0;
    public String stringValue;
    public boolean useStringValue;

    public KeyFunction() {
    }

    public KeyFunction(int data) {
        basicKeyFunction = data;
    }

    public KeyFunction(String data) {
        if (DotNetToJavaStringHelper.isNullOrEmpty(data)) {
            throw new IllegalArgumentException("stringValue is null or empty");
        }
        stringValue = data;
        useStringValue = true;
    }

    public final Object GetValue() {
        if (useStringValue) {
            return stringValue;
        }
        return Integer.valueOf(basicKeyFunction);
    }
}
