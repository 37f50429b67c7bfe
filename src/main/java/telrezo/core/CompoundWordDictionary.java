package telrezo.core;

import java.util.HashMap;

public final class CompoundWordDictionary {
    private char[][] _strings;
    private int[] _hashes;
    private final HashMap _alphabetIndexes = new HashMap();

    private void GenerateHashes() {
        int i = 0;
        _hashes = null;
        char[][] tempStrings = _strings;
        int[] tempHashes = new int[tempStrings.length];
        int length = tempStrings.length;
        while (i < length) {
            tempHashes[i] = String.copyValueOf(tempStrings[i]).toLowerCase().hashCode();
            i++;
        }
        _hashes = tempHashes;
    }

    private int IndexOf(String str) {
        if (_hashes == null) {
            GenerateHashes();
        }
        str = str.toLowerCase();
        Range range = GetAlphabetRange(str.charAt(0));
        if (range != null) {
            int i;
            int[] hashes = _hashes;
            int hash = str.hashCode();
            int first = range.FirstIndex;
            int count = (range.LastIndex - range.FirstIndex) + 1;
            int last = first + count;
            for (i = first; i < last; i++) {
                if (hashes[i] == hash && str.equals(String.copyValueOf(_strings[i]).toLowerCase())) {
                    return i;
                }
            }
            return -1;
        }
        return -1;
    }

    public final boolean Contains(String str) {
        return IndexOf(str) >= 0;
    }

    public final void FreeMemory() {
        _strings = null;
        _hashes = null;
        _alphabetIndexes.clear();
    }

    public final Range GetAlphabetRange(char ch) {
        char unmarkedLowerChar = TV.RemoveSignAndTone(ch);
        if (_alphabetIndexes.containsKey(unmarkedLowerChar)) {
            Range range = new Range();
            range.FirstIndex = ((Integer) _alphabetIndexes.get(unmarkedLowerChar)).intValue();
            // Letters that start no entry (f, j, w, z) are skipped, so the range ends before the
            // next letter that has entries.
            char next = (char) (unmarkedLowerChar + 1);
            while (next < 'z' && !_alphabetIndexes.containsKey(next)) next++;
            if (_alphabetIndexes.containsKey(next)) {
                range.LastIndex = ((Integer) _alphabetIndexes.get(next)).intValue() - 1;
            } else {
                range.LastIndex = _strings.length - 1;
            }
            return range;
        }
        return null;
    }

    public final void SetStrings(char[][] strings) {
        _strings = strings;
        _alphabetIndexes.clear();
        int length = strings.length;
        char lastFirstChar = '\u0000';
        char lastIndexKey = '\u0000';
        char[] alphabetUnmarkedChars = SuggestionProcessor.UnmarkedLowerLetters;
        // Remember the first index at which each unmarked lower-case letter starts
        for (int i = 0; i < length; i++) {
            char firstChar = strings[i][0];
            if (lastFirstChar != firstChar) {
                char chIndexKey = alphabetUnmarkedChars[firstChar];
                if (lastIndexKey != chIndexKey) {
                    _alphabetIndexes.put(Character.valueOf(chIndexKey), Integer.valueOf(i));
                    lastIndexKey = chIndexKey;
                }
                lastFirstChar = firstChar;
            }
        }
    }

    public final char[][] getStrings() {
        return _strings;
    }

    /**
     * Both bounds are inclusive: LastIndex is the last element, not one past it.
     */
    public static class Range {
        public int FirstIndex;
        public int LastIndex;

        public Range() {
        }

        public Range(int firstIndex, int lastIndex) {
            FirstIndex = firstIndex;
            LastIndex = lastIndex;
        }
    }
}
