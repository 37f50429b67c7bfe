/*
 * Static string helpers: a null-or-empty check, null-safe equality, joining a range of an array
 * with a separator, and trimming given chars or whitespace from either end. join returns null for
 * a null array, and the trim methods return a null string unchanged.
 */
package telrezo.core;

public final class DotNetToJavaStringHelper {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.equals("");
    }

    public static String join(String separator, String[] values) {
        return values == null ? null : join(separator, values, 0, values.length);
    }

    /**
     * Takes at most count elements from startIndex and stops at the array's end. A separator goes
     * before every element but the first, even a null one, so (",", {"a", null, "b"}, 0, 3) gives
     * "a,,b". A null separator puts nothing between elements, and count 0 gives "".
     */
    public static String join(String separator, String[] values, int startIndex, int count) {
        String returnStr = "";
        if (values == null) {
            returnStr = null;
        } else {
            for (int i = startIndex; i < values.length && i - startIndex < count; i++) {
                if (!(separator == null || i <= startIndex)) {
                    returnStr = new StringBuilder(String.valueOf(returnStr)).append(separator).toString();
                }
                if (values[i] != null) {
                    returnStr = new StringBuilder(String.valueOf(returnStr)).append(values[i]).toString();
                }
            }
        }
        return returnStr;
    }

    /**
     * Equal when both are null or both hold the same text; a null and a non-null string are never
     * equal.
     */
    public static boolean stringsEqual(String str1, String str2) {
        if ((str1 == null && str2 == null) || (str1 != null && str1.equals(str2))) {
            return true;
        }
        return false;
    }

    /**
     * Trims the start first, then the end of what remains.
     */
    public static String trim(String str, Character... trimChars) {
        return trimEnd(trimStart(str, trimChars), trimChars);
    }

    /**
     * Scans back from the end while each char is in trimChars, or is whitespace when trimChars is
     * empty, and cuts at the last match. For example, "ab  " with no trim chars becomes "ab", and
     * a string made only of trim chars becomes "". A null trimChars array leaves the string
     * unchanged.
     */
    public static String trimEnd(String str, Character... trimChars) {
        if (!(str == null || trimChars == null)) {
            int lastCharIndex = str.length();
            for (int i = str.length() - 1; i >= 0; i--) {
                int ok = 0;
                if (trimChars.length != 0) {
                    for (Character trimCh : trimChars) {
                        if (str.charAt(i) == trimCh.charValue()) {
                            ok = 1;
                            lastCharIndex = i;
                            break;
                        }
                    }
                } else if (Character.isWhitespace(str.charAt(i))) {
                    ok = 1;
                    lastCharIndex = i;
                }
                if (ok == 0) {
                    break;
                }
            }
            str = str.substring(0, lastCharIndex);
        }
        return str;
    }

    /**
     * Mirrors trimEnd: firstCharIndex moves one past each leading match, and the first char that
     * does not match stops the scan.
     */
    public static String trimStart(String str, Character... trimChars) {
        if (!(str == null || trimChars == null)) {
            int firstCharIndex = 0;
            for (int i = 0; i < str.length(); i++) {
                int ok = 0;
                if (trimChars.length != 0) {
                    for (Character trimCh : trimChars) {
                        if (str.charAt(i) == trimCh.charValue()) {
                            firstCharIndex = i + 1;
                            ok = 1;
                            break;
                        }
                    }
                } else if (Character.isWhitespace(str.charAt(i))) {
                    firstCharIndex = i + 1;
                    ok = 1;
                }
                if (ok == 0) {
                    break;
                }
            }
            str = str.substring(firstCharIndex);
        }
        return str;
    }
}
