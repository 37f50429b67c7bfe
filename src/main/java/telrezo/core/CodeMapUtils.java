/*
 * Encodes text through a code map from Character keys to String replacements, and measures the
 * encoded length without building the string. Characters absent from the map pass through
 * unchanged and count as 1, while mapped ones count their replacement's length. For example, with
 * 'â' mapped to "a^", "bân" encodes to "ba^n" and measures 4. IsUnicodeCodeMap tells whether any
 * replacement uses chars beyond the 0–255 range.
 */
package telrezo.core;

import java.util.Collection;
import java.util.Map;

public final class CodeMapUtils {
    public static String Encode(Map codeMap, Iterable str) {
        StringBuilder sb = new StringBuilder();
        // The Iterable is cast to Iterable<Character> without a check; each element is unboxed and
        // then boxed again for the lookup.
        for (Character c : (Iterable<Character>) str) {
            char ch = c;
            if (codeMap.containsKey(ch)) {
                sb.append((String) codeMap.get(Character.valueOf(ch)));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static String Encode(Map codeMap, String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (codeMap.containsKey(Character.valueOf(ch))) {
                sb.append((String) codeMap.get(Character.valueOf(ch)));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Gives the replacement's length for a mapped char, so an empty replacement gives 0; an
     * unmapped char gives 1.
     */
    public static int GetLengthAfterEncoded(Map codeMap, char c) {
        if (codeMap.containsKey(Character.valueOf(c))) {
            return ((String) codeMap.get(Character.valueOf(c))).length();
        }
        return 1;
    }

    public static int GetLengthAfterEncoded(Map codeMap, Iterable str) {
        int length = 0;
        for (Character c : (Iterable<Character>) str) {
            char ch = c;
            if (codeMap.containsKey(Character.valueOf(ch))) {
                length += ((String) codeMap.get(Character.valueOf(ch))).length();
            } else {
                length++;
            }
        }
        return length;
    }

    public static int GetLengthAfterEncoded(Map codeMap, String str) {
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (codeMap.containsKey(Character.valueOf(ch))) {
                length += ((String) codeMap.get(Character.valueOf(ch))).length();
            } else {
                length++;
            }
        }
        return length;
    }

    /**
     * Returns true for a null map or as soon as any replacement holds a char above 255; an empty
     * map, or one whose replacements use only chars 0–255, gives false.
     */
    public static boolean IsUnicodeCodeMap(Map codeMap) {
        if (codeMap != null) {
            for (String str : (Collection<String>) codeMap.values()) {
                for (char ch : str.toCharArray()) {
                    if (ch > 255) {
                        return true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }
}
