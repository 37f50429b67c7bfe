/*
 * Matches typed filter strings against the keyword list of a CompoundWordDictionary and collects
 * the indexes of matching keywords as ranked suggestions. SetTuDien must run first: it loads the
 * keywords, sizes the per-filter BitSet and builds one acronym per keyword. The public Filter()
 * then runs each filter through the private Filter, which tries recently used keywords, then
 * prefix, acronym, first-word and split-word tests in a fixed order, so earlier tests rank higher.
 * A BitSet shared by these passes keeps a keyword from being listed twice for one filter, and an
 * optional cap stops the search once enough results exist.
 */
package telrezo.core;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import dortazo.ObjectStack;
import dortazo.ui.UiHelper;

public final class SuggestionProcessor {

	/**
	 * Sizes the cache of filters that found nothing: it holds up to 2 * 3 = 6 entries, and the
	 * oldest 3 are dropped when it is full.
	 */
	private static final int MaxFiltersCount = 3;

	/**
	 * Lookup table indexed by a char, giving the normalized lowercase form that all keyword
	 * comparisons use; only the chars in the literal list are filled in by the static block, and
	 * any other index in range holds the zero char. The array length is one more than the code of
	 * one char taken from that list.
	 */
	public static final char[] UnmarkedLowerLetters = new char[" ABCDEGHIJKLMNOPQRSTUVWXZabcdefghijklmnopqrstuvwxyz\u00c1\u00c2\u00ca\u00d3\u00da\u00dd\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u00fd\u0102\u0103\u0110\u0111\u0129\u0169\u01a1\u01b0\u1ea1\u1ea3\u1ea4\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed0\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eed\u1eef\u1ef1\u1ef3\u1ef5\u1ef7\u1ef9"
			.charAt(127) + 1];

	/**
	 * Shared scratch buffer that GetAcronym fills before copying out an array of the exact size;
	 * because it is static, two calls must not overlap.
	 */
	private static final char[] getAcronymResult;

	static {
		for (char ch : " ABCDEGHIJKLMNOPQRSTUVWXZabcdefghijklmnopqrstuvwxyz\u00c1\u00c2\u00ca\u00d3\u00da\u00dd\u00e0\u00e1\u00e2\u00e3\u00e8\u00e9\u00ea\u00ec\u00ed\u00f2\u00f3\u00f4\u00f5\u00f9\u00fa\u00fd\u0102\u0103\u0110\u0111\u0129\u0169\u01a1\u01b0\u1ea1\u1ea3\u1ea4\u1ea5\u1ea7\u1ea9\u1eab\u1ead\u1eaf\u1eb1\u1eb3\u1eb5\u1eb7\u1eb9\u1ebb\u1ebd\u1ebf\u1ec1\u1ec3\u1ec5\u1ec7\u1ec9\u1ecb\u1ecd\u1ecf\u1ed0\u1ed1\u1ed3\u1ed5\u1ed7\u1ed9\u1edb\u1edd\u1edf\u1ee1\u1ee3\u1ee5\u1ee7\u1ee9\u1eeb\u1eed\u1eef\u1ef1\u1ef3\u1ef5\u1ef7\u1ef9".toCharArray()) {
			// Each listed char maps to the value TV.RemoveSignAndTone returns for its lowercase
			// form, so upper and lower case forms of a letter share one entry.
			UnmarkedLowerLetters[ch] = TV.RemoveSignAndTone(Character.toLowerCase(ch));
		}

		getAcronymResult = new char[4];
	}

	private IDictionary _wordDictionary;
	private CompoundWordDictionary _dictionary;
	private char[][] _keywords;
	private char[][] _acronyms;
	/**
	 * One bit per keyword index, cleared before each filter; a set bit excludes that keyword from
	 * the remaining passes, whether it was added to the results or only ruled out.
	 */
	private BitSet _keywordIsAdded;

	private int _maxNumberOfResults;
	private String[] _filters;
	private boolean _checkResultsCount;
	/**
	 * Keyword indexes of the last Filter() run, in output order; null when no filters are set.
	 */
	private int[] _results;
	/**
	 * Start offset in _results for each processed filter, followed by one final end offset;
	 * GetFilterIndex searches these ranges.
	 */
	private int[] _resultsIndexes;

	/**
	 * Maps a filter text to the list of recently used keyword indexes (as Integer), most recent
	 * first.
	 */
	private Map _usedKeywords;

	/**
	 * Lowercased filters longer than 2 chars that gave no results; a later filter that starts with
	 * one of them is skipped without searching.
	 */
	private final ObjectStack _noResultsKeywords = new ObjectStack(2 * MaxFiltersCount);

	public SuggestionProcessor(IDictionary wordDictionary) {
		_wordDictionary = wordDictionary;
		_usedKeywords = new HashMap();
	}

	/**
	 * This is in-place operation on results parameter
	 * 
	 * @param results
	 * @return true when the maximum number of results is reached
	 */
	private boolean AddKeyword(ArrayList results, int kwIndex) {
		// The Integer goes to the caller's list while the bit marks the keyword as taken, so the
		// later passes in Filter and Filter2 skip it.
		results.add(new Integer(kwIndex));
		_keywordIsAdded.set(kwIndex, true);
		// A cap of zero or less turns _checkResultsCount off, so this never reports the list as
		// full.
		if (_checkResultsCount && results.size() == _maxNumberOfResults) {
			return true;
		}
		return false;
	}

	private void Filter(ArrayList results, String s) {
		final char[] chars = s.toCharArray();
		int len = chars.length;

		// Texts shorter than 2 chars give no suggestions, not even remembered ones.
		if (len < 2) {
			return;
		}

		ArrayList indexes;
		// Keywords recorded by AddLastUsedKeyword for exactly this text come first, most recent
		// first.
		if (_usedKeywords.containsKey(s)) {
			indexes = (ArrayList) _usedKeywords.get(s);
			int index;

			for (Iterator it = indexes.iterator(); it.hasNext();) {
				index = ((Integer) it.next()).intValue();
				if (AddKeyword(results, index)) {
					return;
				}
			}
		}

		CompoundWordDictionary.Range range = _dictionary.GetAlphabetRange(chars[0]);

		// No keywords start with this letter
		if (range == null) {
			return;
		}
		int firstIndex = range.FirstIndex;
		int endIndex = range.LastIndex;

		BitSet isAdd = _keywordIsAdded;
		char[][] keywords = _keywords;

		int i;
		// Texts with marked letters are matched case-insensitively on the words that hold marks,
		// so those marks have to match the keyword exactly.
		if (TV.HasAccentedOrSignedLetters(s)) {
			int spaceCount = UiHelper.countChar(s, ' ');
			// A trailing space does not start a new word, so it is not counted.
			if (s.charAt(len - 1) == ' ') {
				spaceCount--;
			}
			int lastWordAccentedSignLetterIndex = LastWordHasAccentedOrSignedLetter(s);

			// All marks sit in the last word here (or there is a single word), so the whole text
			// is compared as a prefix.
			if (spaceCount == 0 || lastWordAccentedSignLetterIndex == spaceCount) {
				for (i = firstIndex; i <= endIndex; i++) {
					if (!isAdd.get(i) && UiHelper.startsWithIgnoreCase(keywords[i], chars)) {
						if (AddKeyword(results, i)) {
							// reach max number of results
							return;
						}
						// else continue
					}
				}
			} else {
				// Example: for "ab cd ef" with the last mark in word 1, FindFirstWords(s, 2) gives
				// "ab cd" (5 chars) and the rest " ef" must match the keyword's normalized chars
				// from offset 5.
				char[] accentedWords = FindFirstWords(s, lastWordAccentedSignLetterIndex + 1).toCharArray();
				int accentedWordsLength = accentedWords.length;

				s = s.substring(accentedWordsLength);
				char[] rest = s.toCharArray();
				int restLength = rest.length;

				for (i = firstIndex; i <= endIndex; i++) {
					if (!isAdd.get(i) && UiHelper.startsWithIgnoreCase(keywords[i], accentedWords) && KeywordStartsWith(keywords[i], accentedWordsLength, rest, restLength)) {
						if (AddKeyword(results, i)) {
							// reach max number of results
							return;
						}
						// else continue
					}
				}
			}
		} else {
			// Unmarked multi-word text: the whole text must equal the start of the keyword's
			// normalized form.
			if (s.indexOf(' ') >= 0) {
				for (i = firstIndex; i <= endIndex; i++) {
					if (!isAdd.get(i) && KeywordStartsWith(keywords[i], chars, len)) {
						if (AddKeyword(results, i)) {
							// reach max number of results
							return;
						}
						// else continue
					}
				}
			} else {
				// A single word of 4 or more chars rules out keywords no longer than itself; their
				// bits are set without adding them to the results.
				if (len >= 4) {
					for (i = firstIndex; i <= endIndex; i++) {
						if (keywords[i].length <= len) {
							isAdd.set(i, true);
						}
					}
				}
				char[][] acronyms = _acronyms;
				// The acronym's first letter is not compared, because the alphabet range already
				// fixes it by the text's first char.
				if (len <= 4) {
					for (i = firstIndex; i <= endIndex; i++) {
						if (!isAdd.get(i)) {
							// acronym equals the text; the first letter already matches the range
							char[] acronym = acronyms[i];
							boolean acronymEquals = acronym.length == chars.length;
							for (int j = 1; acronymEquals && j < chars.length; j++) {
								if (acronym[j] != chars[j]) {
									acronymEquals = false;
								}
							}
							if (acronymEquals && AddKeyword(results, i)) {
								// reach max number of results
								return;
							}
						}
						// continue
					}
				}
				// Filter2 handles the first-word, acronym-plus-last-word, split-word and plain
				// prefix tests for single words of 3 or more chars.
				if (len > 2) {
					Filter2(results, s, chars, firstIndex, endIndex);
					if (_checkResultsCount && results.size() == _maxNumberOfResults) {
						return;
					}
				}
				// Short words (2 or 3 chars) finally get a looser acronym test through
				// UiHelper.matchesFromIndex starting at position 1.
				if (len < 4) {
					for (i = firstIndex; i <= endIndex; i++) {
						if (!isAdd.get(i)) {
							if (UiHelper.matchesFromIndex(acronyms[i], chars, 1)) {
								if (AddKeyword(results, i)) {
									// reach max number of results
									return;
								}
							}
						}
						// continue
					}
				}
			}
		}
	}

	/**
	 * Runs four passes over the alphabet range [startIndex, endIndex]: an exact first-word match,
	 * an acronym followed by the start of the last word, the text split across the first two
	 * words, and a plain prefix match. Each pass skips keywords already marked in _keywordIsAdded.
	 */
	private void Filter2(ArrayList results, String s, char[] chars, int startIndex, int endIndex) {
		int lenS = chars.length;

		BitSet isAdd = _keywordIsAdded;
		char[][] keywords = _keywords;

		int i;
		// A keyword whose first word equals the text counts only if the text has fewer than 8
		// chars and is a known word, or if no word dictionary was given.
		if (lenS < 8 && (_wordDictionary == null || _wordDictionary.Contains(s))) {
			for (i = startIndex; i <= endIndex; i++) {
				if (!isAdd.get(i) && FirstWordEquals(keywords[i], chars)) {
					if (AddKeyword(results, i)) {
						// reach max number of results
						return;
					}
				}
				// continue
			}
		}

		char[][] acronyms = _acronyms;
		ArrayList fullMatches = new ArrayList(); // will contain indexes of keywords
		ArrayList partialMatches = new ArrayList(); // will contain indexes of keywords
		// Remaining free slots; with no cap it is 0, and the count == max checks are then turned
		// off by _checkResultsCount.
		int max = _checkResultsCount ? (_maxNumberOfResults - results.size()) : 0;
		int count = 0;

		for (i = startIndex; i <= endIndex; i++) {
			if (isAdd.get(i) || !UiHelper.matchesFromIndex(chars, acronyms[i], 1)) {
				continue;
			}
			int acroLen = acronyms[i].length;
			// The text is read as the acronym's letters except the last one, then the start of the
			// keyword's last word. Example: keyword "aa bb cdef" has acronym "abc" (with letters
			// that map to themselves), so for text "abcdef" the rest is "cdef" and prefix is "
			// cdef".
			String rest = s.substring(acroLen - 1);
			// The leading space lines the prefix up with the space in front of the last word,
			// which both KeywordEndsWith and LastWordStartsWith include in their comparison.
			char[] prefix = new char[rest.length() + 1];
			prefix[0] = ' ';
			System.arraycopy(chars, acroLen - 1, prefix, 1, prefix.length - 1);

			// A full last-word match goes to fullMatches and a partial one to partialMatches. All of
			// fullMatches is emitted first, whatever the keyword order.
			if (KeywordEndsWith(keywords[i], prefix)) {
				fullMatches.add(new Integer(i));
				count++;
				if (_checkResultsCount && count == max) {
					break;
				}
				continue;
			}

			if (LastWordStartsWith(keywords[i], prefix)) {
				partialMatches.add(new Integer(i));
				count++;
				if (_checkResultsCount && count == max) {
					break;
				}
				continue;
			}
			// continue
		}

		// These two loops add results directly, bypassing AddKeyword, so the cap is checked once
		// after both.
		for (Iterator it = fullMatches.iterator(); it.hasNext();) {
			Integer intIdx = (Integer) it.next();
			results.add(intIdx);
			_keywordIsAdded.set(intIdx.intValue(), true);
		}

		for (Iterator it = partialMatches.iterator(); it.hasNext();) {
			Integer intIdx = (Integer) it.next();
			results.add(intIdx);
			_keywordIsAdded.set(intIdx.intValue(), true);
		}

		if (_checkResultsCount && results.size() >= _maxNumberOfResults) {
			return;
		}

		for (i = startIndex; i <= endIndex; i++) {
			if (!isAdd.get(i)) {
				char[] keyword = keywords[i];
				// Example: for keyword "abcd efgh" and text "abef", secondWordIndex is 5 and the
				// limit is min(8, 4, 5) = 4; firstWordLength 2 then matches "ab" with "abcd" and
				// "ef" with "efgh".
				int secondWordIndex = UiHelper.indexOfSpace(keyword, 1, ' ') + 1;

				int firstWordLengthLimit = 8;
				if (firstWordLengthLimit > lenS)
					firstWordLengthLimit = lenS;
				if (firstWordLengthLimit > secondWordIndex)
					firstWordLengthLimit = secondWordIndex;
				int firstWordLength;
				for (firstWordLength = 2; firstWordLength < firstWordLengthLimit; firstWordLength++) {
					if (MatchTwoWords(keyword, chars, firstWordLength, secondWordIndex)) {
						if (AddKeyword(results, i)) {
							return;
						}
						// Once one split matches, the other split lengths for this keyword are not
						// tried.
						break;
					}
				}
			}
		}

		// Last pass: any keyword still free whose normalized start equals the whole text.
		for (i = startIndex; i <= endIndex; i++) {
			if (!isAdd.get(i) && KeywordStartsWith(keywords[i], chars, lenS)) {
				if (AddKeyword(results, i)) {
					// reach max number of results
					return;
				}
				// else continue
			}
		}
	}

	private static String FindLastWord(String s) {
		return s.substring(s.lastIndexOf(' ') + 1);
	}

	private static String FindSecondWord(String s) {
		return s.substring(s.indexOf(' ') + 1);
	}

	/**
	 * Returns the text before the wordCount-th space, so the result holds the first wordCount
	 * words without a trailing space.
	 */
	private static String FindFirstWords(String s, int wordCount) {
		int len = s.length();
		int count = 0;
		int index = -1;

		for (int i = 0; i < len; i++) {
			if (s.charAt(i) == ' ') {
				count++;
				if (count == wordCount) {
					index = i;
					break;
				}
			}
		}

		return s.substring(0, index);
	}

	/**
	 * True when the keyword's chars before its first space, normalized, equal chars; a keyword
	 * without a space leaves indexOfSpace at -1 and never matches.
	 */
	private static boolean FirstWordEquals(char[] s, char[] chars) {
		int len = s.length;
		int indexOfSpace = -1;

		for (int i = 0; i < len; i++) {
			if (s[i] == ' ') {
				indexOfSpace = i;
				break;
			}
		}

		if (indexOfSpace == chars.length) {
			for (int i = 0; i < indexOfSpace; i++) {
				if (UnmarkedLowerLetters[s[i]] != chars[i]) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Collects the normalized first char and the char after each space; the loop stops before the
	 * last char and skips the char after a space. Example: "aa bb cdef" yields its first letter
	 * plus the letters after its two spaces, 3 chars in all.
	 */
	private static char[] GetAcronym(char[] s) {
		char c;
		getAcronymResult[0] = UnmarkedLowerLetters[s[0]];
		int length = s.length - 1;
		int count = 1;
		for (int i = 1; i < length; i++) {
			c = s[i];
			if (c == ' ') {
				getAcronymResult[count] = UnmarkedLowerLetters[s[i + 1]];
				count++;
				i++;
			}
		}

		char[] result = new char[count];
		System.arraycopy(getAcronymResult, 0, result, 0, count);
		return result;
	}

	/**
	 * Only the keyword side is normalized; every comparison helper below expects the other
	 * argument to be normalized already.
	 */
	private static boolean KeywordCharEquals(char keywordChar, char c) {
		return UnmarkedLowerLetters[keywordChar] == c;
	}

	private static boolean KeywordEndsWith(String s, String checkEndWith) {
		int len = s.length();
		int len2 = checkEndWith.length();

		if (len >= len2) {
			int offset = len - len2;
			for (int i = 0; i < len2; i++) {
				if (UnmarkedLowerLetters[s.charAt(offset + i)] != checkEndWith.charAt(i)) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private static boolean KeywordEndsWith(char[] s, char[] checkEndWith) {
		int len = s.length;
		int len2 = checkEndWith.length;

		if (len >= len2) {
			int offset = len - len2;
			for (int i = 0; i < len2; i++) {
				if (UnmarkedLowerLetters[s[offset + i]] != checkEndWith[i]) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private static boolean KeywordEquals(String s, String equals) {
		if (s.length() == equals.length()) {
			for (int i = 0, n = equals.length(); i < n; ++i) {
				if (UnmarkedLowerLetters[s.charAt(i)] != equals.charAt(i)) {
					return false;
				}
			}
            return true;
		}
        
        return false;
	}

	/**
	 * Compares only the first length chars and fails when either string is shorter than that.
	 */
	private static boolean KeywordEquals(String s, String equals, int length) {
		if (s.length() >= length && equals.length() >= length) {
			for (int i = 0; i < length; i++) {
				if (UnmarkedLowerLetters[s.charAt(i)] != equals.charAt(i)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private static boolean KeywordStartsWith(String s, char[] startsWith, int length) {
		if (s.length() >= length) {
			for (int i = 0; i < length; i++) {
				if (UnmarkedLowerLetters[s.charAt(i)] != startsWith[i]) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	private static boolean KeywordStartsWith(char[] s, char[] startsWith, int length) {
		if (s.length >= length) {
			for (int i = 0; i < length; i++) {
				if (UnmarkedLowerLetters[s[i]] != startsWith[i]) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	/**
	 * Compares against the keyword starting at startIndex, so a later word can be matched against
	 * the rest of the typed text.
	 */
	private static boolean KeywordStartsWith(char[] s, int startIndex, char[] startsWith, int length) {
		if ((s.length - startIndex) >= length) {
			for (int i = 0; i < length; i++) {
				if (UnmarkedLowerLetters[s[i + startIndex]] != startsWith[i]) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

	private static boolean LastWordEquals(char[] s, char[] chars) {
		// The comparison starts at the space itself, so chars must begin with the normalized form
		// of a space.
		int indexOfLastSpace = UiHelper.lastIndexOfSpace(s, ' ');

		int len = chars.length;

		if (indexOfLastSpace >= 0 && s.length - indexOfLastSpace == len) {
			for (int i = 0; i < len; i++) {
				if (UnmarkedLowerLetters[s[indexOfLastSpace + i]] != chars[i]) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Words are counted by spaces from 0; returns the index of the last word holding a char for
	 * which TV.IsAccentedOrSignedLetter returns true, or -1 when there is none.
	 */
	private static int LastWordHasAccentedOrSignedLetter(String s) {
		int wordIndex = 0;
		int lastMarkWordIndex = -1;
		int len = s.length();

		for (int i = 0; i < len; i++) {
			char c = s.charAt(i);
			if (c == ' ') {
				wordIndex++;
			} else {
				if (TV.IsAccentedOrSignedLetter(c)) {
					lastMarkWordIndex = wordIndex;
				}
			}
		}

		return lastMarkWordIndex;
	}

	private static boolean LastWordStartsWith(char[] s, char[] startsWith) {
		int indexOfLastSpace = UiHelper.lastIndexOfSpace(s, ' ');

		int len = startsWith.length;

		if (indexOfLastSpace >= 0 && s.length - indexOfLastSpace >= len) {
			for (int i = 0; i < len; i++) {
				if (UnmarkedLowerLetters[s[indexOfLastSpace + i]] != startsWith[i]) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private static boolean MatchTwoWords(char[] keyword, char[] chars, int firstWordLength, int secondWordIndex) {
		int lenS = chars.length;

		// The typed text is split at firstWordLength: the head must match the keyword's start and
		// the tail the start of the word at secondWordIndex.
		int secondWordLength = lenS - firstWordLength;

		if (keyword.length - secondWordIndex >= secondWordLength) {

			// first word compare
			for (int i = 0; i < firstWordLength; i++) {
				if (UnmarkedLowerLetters[keyword[i]] != chars[i]) {
					return false;
				}
			}

			// second word compare
			for (int i = 0; i < secondWordLength; i++) {
				if (UnmarkedLowerLetters[keyword[i + secondWordIndex]] != chars[i + firstWordLength]) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private static boolean SecondWordEquals(String s, String secondWord) {
		// With no space, index becomes 0 and the whole string counts as the second word.
		int index = s.indexOf(' ') + 1;

		if (s.length() - index == secondWord.length()) {
			for (int i = 0; i < secondWord.length(); i++) {
				if (UnmarkedLowerLetters[s.charAt(i + index)] != secondWord.charAt(i)) {
					return false;
				}
			}

			return true;
		}

		return false;
	}

	private static boolean SecondWordStartsWith(String s, String secondWord) {
		int index = s.indexOf(' ') + 1;

		int len = secondWord.length();
		if (s.length() - index >= len) {
			for (int i = 0; i < len; i++) {
				if (UnmarkedLowerLetters[s.charAt(i + index)] != secondWord.charAt(i)) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Moves resultIndex to the front of the list for searchTerm, creating the list if needed.
	 * Example: [5, 9] plus 9 becomes [9, 5]; a value already at the front leaves the list as it
	 * is.
	 */
	public final void AddLastUsedKeyword(String searchTerm, int resultIndex) {
		ArrayList indexes;
		if (_usedKeywords.containsKey(searchTerm)) {
			indexes = (ArrayList) _usedKeywords.get(searchTerm);
		} else {
			indexes = new ArrayList();
			_usedKeywords.put(searchTerm, indexes);
		}

		// The int is boxed to an Integer here, so indexOf matches the stored Integer values.
		int index = indexes.indexOf(resultIndex);
		if (index != 0) {
			if (index > 0) {
				indexes.remove(index);
			}
			indexes.add(0, new Integer(resultIndex));
		}
	}

	/**
	 * Perform the filtering with current filters and max number of results. This operation sets
	 * the results and, for each filter, the start index of its results.
	 * 
	 */
	public final void Filter() {
		if (_filters != null) {
			// A cap of zero or less means the results are not limited.
			_checkResultsCount = _maxNumberOfResults > 0;
			ObjectStack results = new ObjectStack();
			ObjectStack filtersIdx = new ObjectStack();

			for (int i = 0; i < _filters.length; i++) {
				String s = _filters[i];

				// A start offset is recorded even for skipped filters, so they get an empty range.
				filtersIdx.add(new Integer(results.size()));

				boolean skipFilter = false;

				// Lowercasing here lets the normalized keyword chars be compared directly with the
				// text.
				s = s.toLowerCase();

				if (s.length() > 2) {
					for (Iterator it = _noResultsKeywords.iterator(); it.hasNext();) {
						String noResultsKeyword = (String) it.next();
						if (s.startsWith(noResultsKeyword)) {
							skipFilter = true;
							break;
						}
					}
				}

				if (skipFilter) {
					continue;
				}

				// Clearing per filter means a keyword found for one filter can be listed again for
				// another.
				_keywordIsAdded.clear();
				Filter(results, s);
				if (s.length() > 2) {
					// The results added for this filter are the current size minus the start
					// offset just pushed and read back with peek.
					if (results.size() - ((Integer) filtersIdx.peek()).intValue() == 0) {
						// A full cache (6 entries) is trimmed with removeRange(0, MaxFiltersCount)
						// before the new entry is added.
						if (_noResultsKeywords.size() == 2 * MaxFiltersCount) {
							_noResultsKeywords.removeRange(0, MaxFiltersCount);
						}
						_noResultsKeywords.add(s);
					}
				}
				if (_checkResultsCount && results.size() == _maxNumberOfResults) {
					break;
				}
			} // end for

			// The closing offset lets GetFilterIndex treat every filter as a half-open range
			// [start, next).
			filtersIdx.add(new Integer(results.size()));

			_results = UiHelper.toIntArray(results);
			_resultsIndexes = UiHelper.toIntArray(filtersIdx);
			return;
		}

		_results = null;
		_resultsIndexes = null;
	}

	public final String GetFilter(int resultIndex) {
		return _filters[GetFilterIndex(resultIndex)];
	}

	/**
	 * Example: offsets [0, 2, 5] give result 3 to filter 1; an index outside every range falls
	 * back to filter 0.
	 */
	public final int GetFilterIndex(int resultIndex) {
		for (int i = 0; i <= _resultsIndexes.length - 2; i++) {
			if (resultIndex >= _resultsIndexes[i] && resultIndex < _resultsIndexes[i + 1]) {
				return i;
			}
		}
		return 0;
	}

	public final String GetKeywordText(int keywordIndex) {
		return String.copyValueOf(_keywords[keywordIndex]);
	}

	/**
	 * Must be called before Filter(), since it sets the keywords, the BitSet and the acronyms that
	 * every pass reads.
	 */
	public final void SetTuDien(CompoundWordDictionary compoundWordDictionary) {
		_dictionary = compoundWordDictionary;
		_keywords = _dictionary.getStrings();
		char[][] keywords = _keywords;
		int length = keywords.length;
		_keywordIsAdded = new BitSet(length);
		_acronyms = new char[length][];

		char[][] acronyms = _acronyms;

		for (int i = 0; i < length; i++) {
			acronyms[i] = SuggestionProcessor.GetAcronym(keywords[i]);
		}
	}

	public final String[] getFilters() {
		return _filters;
	}

	public final int getMaxNumberOfResults() {
		return _maxNumberOfResults;
	}

	public final int[] getResults() {
		return _results;
	}

	public final Map getUsedKeywords() {
		return _usedKeywords;
	}

	public final void setFilters(String[] filters) {
		_filters = filters;
	}

	public final void setMaxNumberOfResults(int maxNumberOfResults) {
		_maxNumberOfResults = maxNumberOfResults;
	}
}
