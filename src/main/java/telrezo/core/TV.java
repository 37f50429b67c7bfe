/*
 * Static character helpers that rely on index arithmetic over two parallel vowel strings. The
 * lower and upper strings keep the same order, so one offset or run number works in both. Tone
 * work (AddTone, FindTone, RemoveTone) uses the offset inside a run, sign removal uses the run
 * number, and the string and test helpers apply these per character. The word lists and the
 * initial map are looked up by exact, case-sensitive match.
 */
package telrezo.core;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Vietnamese letter rules. Each vowel is held as a run of six letters: the plain vowel, then its
 * forms with sắc, huyền, hỏi, ngã and nặng, so a letter's tone is its offset in the run less one
 * (Tone.Sac is 0, Tone.Flat -1). A sign is the mark of ă â ê ô ơ ư, and of đ.
 */
public final class TV {
    /**
     * Each string must hold 72 single chars, twelve runs of six in the order of Vowels, or the
     * index arithmetic lands on the wrong letter.
     */
    private static final String LowerVowels = "aáàảãạăắằẳẵặâấầẩẫậeéèẻẽẹêếềểễệiíìỉĩịoóòỏõọôốồổỗộơớờởỡợuúùủũụưứừửữựyýỳỷỹỵ";
    private static final String UpperVowels = "AÁÀẢÃẠĂẮẰẲẴẶÂẤẦẨẪẬEÉÈẺẼẸÊẾỀỂỄỆIÍÌỈĨỊOÓÒỎÕỌÔỐỒỔỖỘƠỚỜỞỠỢUÚÙỦŨỤƯỨỪỬỮỰYÝỲỶỸỴ";

    /**
     * The vowel of each run, and the same vowel without its sign.
     */
    private static final String Vowels = "aăâeêioôơuưy";
    /**
     * Run number r maps to UnsignedVowels.charAt(r). Run 2 (â) gives 'a', and run 10 (ư) gives
     * 'u'.
     */
    private static final String UnsignedVowels = "aaaeeiooouuy";

    /**
     * Matched whole and case-sensitively, so only these lower-case finals count.
     */
    private static final String[] StopFinalSyllables = {"c", "ch", "p", "t"};

    /**
     * Untoned middles that cannot end a syllable without a final.
     */
    private static final String[] UnstopableSyllables = {"ă", "â", "oă", "uâ", "iê", "yê", "uô", "ươ", "uyê"};

    /**
     * Initials rarely used in Vietnamese, each mapped to an initial of the group it joins.
     */
    public static final Map UncommonInitialSyllables = new HashMap();

    static {
        // The keys are single lower-case letters, so an upper-case letter finds no entry.
        UncommonInitialSyllables.put("f", "ph");
        UncommonInitialSyllables.put("j", "gi");
        UncommonInitialSyllables.put("w", "qu");
        UncommonInitialSyllables.put("z", "d");
    }

    private TV() {
    }

    public static char AddTone(char c, int tone) {
        int index = LowerVowels.indexOf(c);
        if (index >= 0) {
            // index - index % 6 is the run start, and adding tone + 1 picks the form. Example: 'ê'
            // is at 24, so AddTone('ê', 0) gives 25, 'ế'. A toned 'ệ' (29) also gives 'ế', so any
            // old tone is replaced. tone must lie in -1..4 or the index leaves the run.
            return LowerVowels.charAt(index - index % 6 + tone + 1);
        }
        index = UpperVowels.indexOf(c);
        if (index >= 0) {
            return UpperVowels.charAt(index - index % 6 + tone + 1);
        }
        // Consonants and other chars come back unchanged.
        return c;
    }

    public static String CheckCase(String old, String replacement) {
        StringBuilder sb = new StringBuilder(replacement);
        // Only the first min(old, replacement) chars are recased, and the rest keep the
        // replacement's case. A non-letter in old lower-cases the matching char. Example: "VIet"
        // and "việt" give "VIệt".
        for (int i = 0; i < sb.length() && i < old.length(); i++) {
            sb.setCharAt(i, Character.isUpperCase(old.charAt(i)) ? Character.toUpperCase(sb.charAt(i)) : Character.toLowerCase(sb.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * Index of the last vowel carrying a sign, or -1; "ươ" gives 1.
     */
    public static int FindSignPosition(String s) {
        for (int i = s.length() - 1; i >= 0; i--) {
            // The tone is removed first, so 'ộ' counts as 'ô', and lower-casing lets 'Ư' count.
            // Scanning from the end returns the last match. đ is not looked for.
            if ("ăâêôơư".indexOf(Character.toLowerCase(RemoveTone(s.charAt(i)))) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public static int FindTone(char c) {
        int index = LowerVowels.indexOf(c);
        if (index < 0) {
            index = UpperVowels.indexOf(c);
        }
        // A plain vowel sits at offset 0 and so gives -1, the same as a non-vowel. Example: 'ỳ' is
        // at 68, 68 % 6 = 2, so its tone is 1.
        return index < 0 ? Tone.Flat : index % 6 - 1;
    }

    public static int FindTonePosition(String s) {
        for (int i = 0; i < s.length(); i++) {
            // Returns the first toned char, scanning from the start, unlike FindSignPosition.
            if (FindTone(s.charAt(i)) != Tone.Flat) {
                return i;
            }
        }
        return -1;
    }

    public static boolean HasAccentedOrSignedLetters(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (IsAccentedOrSignedLetter(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static boolean IsAccentedOrSignedLetter(char c) {
        // True for toned vowels, for signed vowels in either case and for 'đ' and 'Đ'. Plain
        // letters map to themselves.
        return RemoveSignAndTone(c) != c;
    }

    public static boolean IsEnglishLowerVowel(char c) {
        return "aeiouy".indexOf(c) >= 0;
    }

    public static boolean IsLowerConsonant(char c) {
        // Includes đ as well as f, j, w and z.
        return "bcdđfghjklmnpqrstvwxz".indexOf(c) >= 0;
    }

    public static boolean IsLowerVowel(char c) {
        // Counts every lower-case vowel form, toned or signed. Upper-case letters give false.
        return LowerVowels.indexOf(c) >= 0;
    }

    public static boolean IsStopFinalSyllable(String s) {
        return Arrays.asList(StopFinalSyllables).contains(s);
    }

    public static boolean IsUnstopableSyllable(String s) {
        return Arrays.asList(UnstopableSyllables).contains(s);
    }

    public static boolean IsVowelWithoutTone(char c) {
        // Only the twelve lower-case bases count, so 'ư' is true but 'ứ' and 'U' are false.
        return Vowels.indexOf(c) >= 0;
    }

    /**
     * Keeps the tone: 'ệ' gives 'ẹ', 'ư' gives 'u', 'đ' gives 'd'.
     */
    public static char RemoveSign(char c) {
        int index = LowerVowels.indexOf(c);
        if (index >= 0) {
            // index / 6 is the run. The run of its base letter times 6, plus the offset, keeps the
            // tone. Example: 'ệ' (29) is run 4, its base 'e' is run 3, and 18 + 5 = 23 gives 'ẹ'.
            return LowerVowels.charAt(6 * Vowels.indexOf(UnsignedVowels.charAt(index / 6)) + index % 6);
        }
        index = UpperVowels.indexOf(c);
        if (index >= 0) {
            // The lower-case Vowels and UnsignedVowels serve here too, because UpperVowels keeps
            // the same run order.
            return UpperVowels.charAt(6 * Vowels.indexOf(UnsignedVowels.charAt(index / 6)) + index % 6);
        }
        return c == 'đ' ? 'd' : (c == 'Đ' ? 'D' : c);
    }

    public static char RemoveSignAndTone(char c) {
        // The order of the two steps does not matter. RemoveTone keeps the run and RemoveSign
        // keeps the offset, so both orders reach the same plain base letter.
        return RemoveSign(RemoveTone(c));
    }

    public static String RemoveSignAndTone(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Works per char, so the result has the same length as s.
            chars[i] = RemoveSignAndTone(chars[i]);
        }
        return new String(chars);
    }

    public static char RemoveSignFromAccentedVowels(char c) {
        return RemoveSign(c);
    }

    public static char RemoveTone(char c) {
        // Tone.Flat adds nothing to the run start, which gives the plain form of the same run.
        return AddTone(c, Tone.Flat);
    }
}
