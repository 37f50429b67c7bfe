/*
 * Turns a stream of keystrokes into Vietnamese text for an input method. Each key passed to OnChar
 * either edits the word being composed or is recorded as a separator character, and the resulting
 * edit is published in the shared InputProcessorOutput as text to erase plus text to send.
 * Finished text lives in _letters, with finished Word objects on _words and the separator count
 * before each word on _nonWordLengths, so that Back, Backspace and Parse can move between plain
 * text and words in step. Ending a word runs macros, syllable shortcuts, dictionary-driven
 * spelling fixes and the reverting of misspelled words, and each replacement is pushed as an
 * UndoEntry for Undo to reverse.
 */
package telrezo.core;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import dortazo.ValueHolder;
import dortazo.ui.UiHelper;

/**
 * Xử lý input của user.
 */
public final class InputProcessor {

    /**
     * Parallel with CacChuoiKetQuaGoTatInitialSyllable: the entry at index i is an
     * initial-syllable shortcut and the other array's entry at i is what it becomes, so "f" maps
     * to "ph"; both arrays must keep the same length and order.
     */
    private static final String[] CacChuoiGoTatInitialSyllable = new String[]{
            "f", "j", "w"};

    private static final String[] CacChuoiKetQuaGoTatInitialSyllable = new String[]{
            "ph", "gi", "qu"};

    /**
     * Parallel with CacChuoiKetQuaGoTatFinalSyllable in the same way as the initial-syllable pair,
     * so a final "g" becomes "ng".
     */
    private static final String[] CacChuoiGoTatFinalSyllable = new String[]{
            "g", "h", "k"};

    private static final String[] CacChuoiKetQuaGoTatFinalSyllable = new String[]{
            "ng", "nh", "ch"};

    /**
     * Spelling-correction candidates: the entry at index i of InitialSyllableSearch is swapped for
     * the entry at i of InitialSyllableReplace, and each pair appears in both directions, so "s"
     * tries "x" and "x" tries "s", "ch" tries "tr" and back.
     */
    private static final String[] InitialSyllableSearch = new String[]{
            "s", "x", "l", "r", "ch", "tr", "ng", "ngh", "g", "gh"};

    private static final String[] InitialSyllableReplace = new String[]{
            "x", "s", "r", "l", "tr", "ch", "ngh", "ng", "gh", "g"};

    /**
     * Final-syllable counterparts of the initial lists: "c" and "t" swap, as do "n" and "ng".
     */
    private static final String[] FinalSyllableSearch = new String[]{"c", "t",
            "n", "ng"};

    private static final String[] FinalSyllableReplace = new String[]{"t", "c",
            "ng", "n"};

    /**
     * Tone swap table used with ToneReplace: a word with Tone.Hoi is tried with Tone.Nga and the
     * other way round.
     */
    private static final int[] ToneSearch = new int[]{Tone.Hoi, Tone.Nga};

    private static final int[] ToneReplace = new int[]{Tone.Nga, Tone.Hoi};

    /**
     * Committed text: every finished word and every separator character, in typing order; the
     * letters of _word, the word still being composed, are not in it until PushWord.
     */
    private final StringBuilder _letters = new StringBuilder();

    /**
     * Stack of finished Word objects whose letters are already in _letters; PopWord takes the top
     * one back out of _letters and makes it _word again.
     */
    private final ArrayList _words = new ArrayList();

    /**
     * For each word started, the number of separator characters that stood before it; TaoWordMoi
     * and Parse push a count, and PopCD0TV pops it when that word is removed.
     */
    private final ArrayList _nonWordLengths = new ArrayList();

    /**
     * Replacements that Undo can reverse; each UndoEntry is built with the replaced text first,
     * read back as ThayThe, and the inserted text second, read back as KetQua.
     */
    private final Stack _undoEntries = new Stack();

    /**
     * When set, a key that makes the composing word misspelled ends that word, and for a word
     * longer than one letter the key is run again to start the next word (see Process).
     */
    private boolean _allowContinuousWords;

    private boolean _chanPhimKhiGoTat;

    private boolean _checkSpellingUsingDictionary;

    private boolean _correctMisspelledCompoundWord;

    private boolean _correctMisspelledSingleWord;

    private boolean _hasData;

    private boolean _is2SpaceToDotMacroEnabled;

    private boolean _isAdvancedMacroEnabled;

    /**
     * Set by the first press of the key mapped to BasicKeyFunction.Thoat; the next mapped key is
     * then handled as a plain character instead of as its function, and the flag is cleared.
     */
    private boolean _isEscaped;

    private boolean _isFinalSyllableMacroEnabled;

    private boolean _isInitialSyllableMacroEnabled;

    private boolean _isMacroEnabled;

    private HashMap _keyMap;

    private Macro[] _macros;

    /**
     * The composing word as it stood before EndWord reverted it to its raw letters; Undo uses it
     * to bring the processed form back, and TaoWordMoi and Clear drop it.
     */
    private Word _missSpelledWord;

    /**
     * Number of separator characters at the end of _letters after the last finished word; zero
     * means the tail of _letters is a word.
     */
    private int _nonWordLength;

    private boolean _restoreMisspelledWord;

    private boolean _tuThemDauSac;

    private boolean _useAlternativeTonePlacing;

    private boolean _useLessCommonInitialSyllables;

    private Word _word;

    /**
     * Snapshot of _word taken before the current key is applied; its length minus
     * getModifiedPosition gives how many characters to erase, and GetLastChars reads the erased
     * text from it.
     */
    private Word _wordClone;

    private HashMap _advancedMacrosVars;

    private HashMap _advancedMacros;

    /**
     * When true, CheckMacros matches shortcuts regardless of case and adapts the expansion's case
     * to what was typed; CheckAdvancedMacro ignores it and compares with equals.
     */
    public boolean IgnoreMacroCase;

    /**
     * One output object overwritten by every SetOutput; the caller reads Backspace and SendString
     * after each call returns.
     */
    private InputProcessorOutput _output;

    private CompoundWordDictionaryManager _compoundWordDictionaryManager;

    private IDictionary _dictionary;

    private IClipboardService _clipboardService;

    private SyllableComposer _syllableComposer;

    /**
     * The setters run while their fields still hold defaults, so
     * setUseLessCommonInitialSyllables(true) sees a change from false and registers the uncommon
     * initial syllables with the composer. setKeyMap is not called here and must be called before
     * OnChar, because Process reads _keyMap on every key.
     */
    public InputProcessor(CompoundWordDictionaryManager compoundWordDictionaryManager, SyllableComposer syllableComposer, IDictionary dictionary, IClipboardService clipboardService) {

        setMacros(new Macro[0]);
        _advancedMacrosVars = new HashMap();
        _advancedMacros = new HashMap();
        IgnoreMacroCase = true;
        setIsMacroEnabled(true);
        _output = new InputProcessorOutput();
        _compoundWordDictionaryManager = compoundWordDictionaryManager;
        _dictionary = dictionary;
        _clipboardService = clipboardService;
        setRestoreMisspelledWord(true);
        _syllableComposer = syllableComposer;
        setUseLessCommonInitialSyllables(true);
    }

    /**
     * Removes numberOfLetters characters from the end of the buffer, taking trailing separators
     * one by one but words whole, so a count that ends inside a word removes all of it. Example:
     * buffer "ab " with _nonWordLength 1 and Back(3): the space goes, PopWord makes "ab" current,
     * its 2 letters bring the count to 0, and PopCD0TV restores the separator count that stood
     * before "ab".
     */
    private void Back(int numberOfLetters) {
        while (numberOfLetters > 0) {
            if (_nonWordLength > 0) {
                int keyToRemove = Math.min(numberOfLetters, _nonWordLength);
                numberOfLetters -= keyToRemove;
                _nonWordLength -= keyToRemove;
                _letters.setLength(_letters.length() - keyToRemove);
            } else {
                // With no composing word, the last finished word is taken off _letters so the
                // branch below can drop it.
                if (_word == null) {
                    PopWord();
                }

                if (_word != null) {
                    numberOfLetters -= _word.Letters.length();
                    _word = null;
                    PopCD0TV();
                }
            }
        }
    }

    /**
     * Replaces the earlier space with ".". The typed space is added afterwards by EndWord unless it
     * is swallowed. Example: buffer "ok " plus a space becomes "ok. ".
     */
    private UndoEntry Check2SpaceToDotMacro(char keyChar) {
        // Kiểm tra macro ". ", nếu gõ space mà trước đó là 1 ký tự alphanumeric
        // và 1 "space" thì sẽ trả về ". "

        int bufferLength = _letters.length();
        // Only a single space after a letter or digit qualifies, so a further space typed after
        // "ok  " does not add a second dot.
        if (keyChar == ' ' && bufferLength >= 2) {
            if (Character.isLetterOrDigit(_letters.charAt(bufferLength - 2)) && _letters.charAt(bufferLength - 1) == ' ') {
                return new UndoEntry(" ", ".");
            }
        }
        return null;
    }

    private static String CheckCaseWhenExpandText(String replaceBy,
                                                  String replaceWith) {
        // Viết hoa hoặc viết thường của đoạn text dùng để mở rộng, tùy vào
        // đoạn text được mở rộng:
        // - Nếu đoạn text được mở rộng đã là uppercase thì đoạn text dùng để
        // mở rộng sẽ uppercase hết
        // - Nếu ký tự đầu của đoạn text được mở rộng là uppercase, và ký tự
        // đầu của đoạn text dùng để mở rộng là lowercase thì đoạn text dùng
        // để mở rộng sẽ uppercase ký tự đầu

        int possibleUpperCase = 0;
        // The loop counts letters only while every earlier letter was upper case and breaks at the
        // letter after the first lower-case one, so numberOfChar equals possibleUpperCase only
        // when all letters are capitals; non-letters are skipped. Example: "HN" gives 2 and 2, so
        // "hà nội" becomes "HÀ NỘI"; "Hn" gives 2 and 1, so only the first letter is raised,
        // giving "Hà nội". A replaceBy with no letters gives 0 and is not upper-cased whole.
        int numberOfChar = 0;
        for (char c : replaceBy.toCharArray()) {
            if (Character.isLetter(c)) {
                if (numberOfChar == possibleUpperCase) {
                    numberOfChar++;
                    if (Character.isUpperCase(c)) {
                        possibleUpperCase++;
                    }
                } else {
                    break;
                }
            }
        }

        if (numberOfChar > 0 && numberOfChar == possibleUpperCase) {
            replaceWith = replaceWith.toUpperCase();
        } else if (Character.isLetter(replaceWith.charAt(0))
                && Character.isLowerCase(replaceWith.charAt(0))
                && Character.isLetter(replaceBy.charAt(0))
                && Character.isUpperCase(replaceBy.charAt(0))) {
            char[] b = replaceWith.toCharArray();
            b[0] = Character.toUpperCase(b[0]);
            replaceWith = new String(b);
        }

        return replaceWith;
    }

    /**
     * Expands a final-syllable shortcut such as "g" to "ng" only when the composer accepts the
     * result after this word's initial and middle syllables, so a final that cannot combine stays
     * as typed.
     */
    private void CheckFinalSyllableMacro(Word word) {
        if (_isFinalSyllableMacroEnabled && word.getFinalSyllableLength() > 0) {
            int index = UiHelper.indexOfObject(CacChuoiGoTatFinalSyllable,
                    word.GetFinalSyllable());
            if (index >= 0) {
                if (_syllableComposer.IsMiddleFinalSyllable(
                        word.GetInitialSyllable(), word.GetMiddleSyllable(),
                        CacChuoiKetQuaGoTatFinalSyllable[index])) {
                    word.ReplaceFinalSyllable(CacChuoiKetQuaGoTatFinalSyllable[index]);
                }
            }
        }
    }

    /**
     * Expands an initial-syllable shortcut such as "f" to "ph" only when the composer accepts the
     * result before this word's middle syllable.
     */
    private void CheckInitialSyllableMacro(Word word) {
        if (_isInitialSyllableMacroEnabled
                && word.getInitialSyllableLength() > 0) {
            int i = UiHelper.indexOfObject(CacChuoiGoTatInitialSyllable,
                    word.GetInitialSyllable());
            if (i >= 0) {
                if (_syllableComposer.IsInitialMiddleSyllable(
                        CacChuoiKetQuaGoTatInitialSyllable[i],
                        word.GetMiddleSyllable())) {
                    word.ReplaceInitialSyllable(CacChuoiKetQuaGoTatInitialSyllable[i]);
                }
            }
        }
    }

    /**
     * Scans _macros in array order and returns an UndoEntry for the first shortcut that ends the
     * buffer at a word boundary: either it is the whole buffer or the character before it is
     * neither letter nor digit. Example: shortcut "ko" matches in "a ko" and in "ko" but not in
     * "tko". Returns null when none matches.
     */
    private UndoEntry CheckMacros() {
        for (int i = 0; i < _macros.length; i++) {
            Macro m = _macros[i];
            String replace = m.replace;
            int length = replace.length();
            if (length <= _letters.length()) {
                if (_letters.length() == length
                        || !Character.isLetterOrDigit(_letters.charAt(_letters.length() - 1
                        - length))) {
                    String lastChars = _letters.substring(_letters.length()
                            - length);
                    if (UiHelper.equalsMaybeIgnoreCase(lastChars, replace, IgnoreMacroCase)) {
                        boolean isUpper = UiHelper.isAllUpperCase(lastChars);
                        String by = null;
                        // With IgnoreMacroCase, a shortcut typed in capitals, as judged by
                        // UiHelper.isAllUpperCase, yields an upper-cased expansion, and one typed
                        // with only a capital first letter raises just the expansion's first
                        // letter; with case not ignored, m.by is used unchanged.
                        if (IgnoreMacroCase && isUpper) {
                            by = m.by.toUpperCase();
                        } else {
                            by = m.by;
                        }

                        if (IgnoreMacroCase && !isUpper
                                && Character.isLetter(by.charAt(0))
                                && Character.isLowerCase(by.charAt(0))
                                && Character.isLetter(lastChars.charAt(0))
                                && Character.isUpperCase(lastChars.charAt(0))) {
                            char[] b = by.toCharArray();
                            b[0] = Character.toUpperCase(b[0]);
                            by = new String(b);
                        }

                        return new UndoEntry(lastChars, by);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds a Word from letters already typed, as Parse and CorrectTonePosition need, carrying
     * the current tone placing option so it matches words made by TaoWordMoi.
     */
    private Word CreateWord(String letter) {
        Word word = new Word(_syllableComposer, letter);
        word.setUseAlternativeTonePlacing(_useAlternativeTonePlacing);
        return word;
    }

    /**
     * Finishes the composing word without macros or spelling checks. When
     * correctSpellingOfTheWordBeforeIt is set, the key goes through Process again and, with _word
     * now null, starts the next word, Process deciding whether it is swallowed; otherwise false
     * lets the key through as typed.
     */
    private boolean EndwordWithoutFurtherProcessing(char keyChar,
                                                    boolean correctSpellingOfTheWordBeforeIt, boolean raw) {
        PushWord();
        boolean processed = false;
        if (correctSpellingOfTheWordBeforeIt) {
            processed = Process(keyChar, raw);
        }

        return processed;
    }

    /**
     * Escapes: %% gives "%", %c the clipboard text, %| marks the caret position in position.value,
     * %t the current date and time, and %d the current date. Anything else is looked up as a
     * variable. A "%" as the last character is copied as is.
     */
    private String ExpandAdvancedMacro(String macro, ValueHolder position) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < macro.length(); i++) {
            // A "%" needs a following character; i is advanced onto it here, so each branch below
            // reads the escape character and the loop's own i++ moves past it.
            if (macro.charAt(i) == '%' && i < macro.length() - 1) {
                i++;

                if (macro.charAt(i) == '%') {
                    sb.append(macro.charAt(i));
                } else if (macro.charAt(i) == 'c') {
                    if (_clipboardService != null) {
                        String content = _clipboardService.ClipboardGetText();
                        if (!DotNetToJavaStringHelper.isNullOrEmpty(content)) {
                            sb.append(content);
                        }
                    }
                } else if (macro.charAt(i) == '|') {
                    // Records the caret as an offset into the text built so far; a later %|
                    // overwrites an earlier one, and the caller's -1 stays when none appears.
                    position.value = sb.length();
                } else if (macro.charAt(i) == 't') {
                    sb.append(new Date().toString());
                } else if (macro.charAt(i) == 'd') {
                    sb.append(DateFormat.getDateInstance().format(new Date()));
                } else {
                    // Any other escape is read as the start of a variable name: keys are tried
                    // from one character upward, the shortest one found in _advancedMacrosVars
                    // wins, and i moves to its last character. If no key matches, nothing is
                    // appended and both "%" and the character after it are consumed.
                    for (int j = i + 1; j <= macro.length(); j++) {
                        String key = macro.substring(i, j);
                        if (_advancedMacrosVars.containsKey(key)) {
                            sb.append(_advancedMacrosVars.get(key));
                            i += key.length() - 1;
                            break;
                        }
                    }
                }
            } else {
                sb.append(macro.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Returns the last count characters of the snapshot when one exists, else of the composing
     * word, else of _letters; the snapshot comes first because it still holds what was on screen
     * before this key's change.
     */
    private String GetLastChars(int count) {
        return _wordClone != null ? _wordClone.Letters.substring(_wordClone.Letters.length()
                - count)
                : (_word != null ? _word.Letters.substring(_word.Letters.length()
                - count) : _letters.substring(_letters.length() - count));
    }

    /**
     * Returns the trailing run of s: any trailing spaces, the first non-space character, and the
     * characters before it of the same kind (letter-or-digit or not), stopping at a space.
     * Example: "xin chao  " yields "chao  ", and "ok!!" yields "!!".
     */
    private static String GetLastWord(String s) {
        String result = "";
        if (!DotNetToJavaStringHelper.isNullOrEmpty(s)) {
            int lastWordLength = 0;
            int i = s.length() - 1;
            boolean isLetter = true;
            while (i >= 0) {
                lastWordLength++;
                if (s.charAt(i) == ' ') {
                    i--;
                } else {
                    isLetter = Character.isLetterOrDigit(s.charAt(i));
                    break;
                }
            }

            // i > 0 means characters remain before the one found; for a string of only spaces or a
            // single character the scan is skipped.
            if (i > 0) {
                i--;
                while (i >= 0) {
                    if (s.charAt(i) == ' ') {
                        break;
                    }
                    if (isLetter != Character.isLetterOrDigit(s.charAt(i))) {
                        break;
                    }
                    i--;
                    lastWordLength++;
                }
            }
            if (lastWordLength == 0) {
                result = "";
            } else {
                result = s.substring(s.length() - lastWordLength);
            }
        }

        return result;
    }

    /**
     * Restores the separator count that preceded the word just removed; if that count is zero the
     * tail of _letters is itself a word, so it is popped back into _word for Back or Backspace to
     * act on.
     */
    private void PopCD0TV() {
        if (_nonWordLengths.size() > 0) {
            _nonWordLength = (Integer) _nonWordLengths.get(_nonWordLengths.size() - 1);
            _nonWordLengths.remove(_nonWordLengths.size() - 1);
            if (_nonWordLength == 0) {
                PopWord();
            }
        }
    }

    /**
     * Moves the last finished word back to being the composing word and trims its letters from
     * _letters; every caller reaches it with _nonWordLength at zero, when _letters ends with that
     * word.
     */
    private void PopWord() {
        if (_words.size() > 0) {
            _word = (Word) _words.get(_words.size() - 1);
            _words.remove(_words.size() - 1);
            _letters.setLength(_letters.length() - _word.Letters.length());
        }
    }

    /**
     * Routes one key and returns whether it is swallowed, that is replaced by the output instead
     * of reaching the application. The key is lower-cased only for _keyMap lookups; keyValue keeps
     * its case for the text. The first branches pick between no word, a misspelled word, an
     * unmapped key, a mapped function key and the escape key; the tail then computes the output
     * and may end the word.
     */
    private boolean Process(char keyValue, boolean raw) {
        boolean swallow = true;
        char key = Character.toLowerCase(keyValue);
        if (_word == null) {
            boolean addWord = false;
            // Outside raw mode, only keys mapped to a string value or to a function from
            // UOA_ƯƠĂ__Ư through _ƯƠ can begin a word through ProcessFunctionKey; other keys begin
            // a word only if they are letters.
            if (!raw) {
                if (_keyMap.containsKey(key)) {
                    KeyFunction keyFunction = (KeyFunction) _keyMap.get(key);
                    if (keyFunction.useStringValue
                            || (keyFunction.basicKeyFunction >= BasicKeyFunction.UOA_ƯƠĂ__Ư && keyFunction.basicKeyFunction <= BasicKeyFunction._ƯƠ)) {
                        addWord = true;
                    }
                }
            }
            if (addWord) {
                TaoWordMoi();
                _word.Preprocess(keyValue, key);
                swallow = ProcessFunctionKey((KeyFunction) _keyMap.get(key));
            } else if (Character.isLetter(keyValue)) {
                TaoWordMoi();
                _word.Preprocess(keyValue, key);
                swallow = _word.ProcessChar();
            } else {
                // Not a letter: counted as a separator and left unswallowed for the application to
                // insert.
                _nonWordLength++;
                _letters.append(keyValue);
                swallow = false;
            }
        } else if (_word.getIsMisspelled()) {
            // Once a word is marked misspelled, letters and digits are appended as typed with no
            // Vietnamese processing, and any other key ends the word.
            if (Character.isLetterOrDigit(keyValue)) {
                _word.ResetProperties();
                _word.AppendChar(keyValue, key);
                swallow = false;
            } else {
                EndWord(keyValue);
                swallow = false;
            }
        } else if (!_keyMap.containsKey(key)) {
            _isEscaped = false;
            swallow = ProcessChar(keyValue, key);
        } else if (raw
                || ((KeyFunction) _keyMap.get(key)).useStringValue
                || ((KeyFunction) _keyMap.get(key)).basicKeyFunction != BasicKeyFunction.Thoat) {
            // The word is snapshotted into _wordClone before Preprocess so the later diff knows
            // what was on screen; directly after an escape the key is handled as a plain character
            // instead.
            if (_isEscaped) {
                _isEscaped = false;
                swallow = ProcessChar(keyValue, key);
            } else {
                _word.ResetProperties();
                _wordClone = _word.clone();
                _word.Preprocess(keyValue, key);
                if (raw) {
                    swallow = ProcessChar(keyValue, key);
                } else {
                    swallow = ProcessFunctionKey((KeyFunction) _keyMap.get(key));
                }
            }
        } else if (!_isEscaped) {
            _isEscaped = true;
            return swallow;
        } else {
            _isEscaped = false;
            swallow = ProcessChar(keyValue, key);
        }

        if (_word != null) {
            boolean endWord = false;
            // When getCanGoiXuLyKyTu is set, a key that is not a letter or digit ends the word,
            // while a letter or digit is fed to Word.ProcessChar again.
            if (_word.getCanGoiXuLyKyTu()) {
                if (!Character.isLetterOrDigit(keyValue)) {
                    endWord = true;
                } else {
                    swallow = _word.ProcessChar();
                }
            }
            boolean raiseEndWordAfterMisspelledWord = false;
            boolean correctTheWordBeforeTheMisspelledWord = false;
            // With continuous words allowed, a misspelling ends the word after the output is set;
            // if the word has more than one letter, RemoveLastMissSpelledLetter is applied first
            // and the key is later run again to start the next word.
            if (_allowContinuousWords && _word.getMisspelledLength() > 0) {
                raiseEndWordAfterMisspelledWord = true;
                if (_word.Letters.length() > 1) {
                    correctTheWordBeforeTheMisspelledWord = true;
                }
            }
            if (correctTheWordBeforeTheMisspelledWord) {
                _word.RemoveLastMissSpelledLetter();
            }

            // Output spans from the first changed position: backspaceCount erases the snapshot's
            // characters from there and SendString carries the new text from there. When the key
            // passes through unswallowed and the word goes on, the last letter is left out because
            // the application inserts the key itself. Example: snapshot length 3, modified
            // position 1, new length 4: erase 2, and send 3 characters if swallowed or 2 if not.
            if (_word.getModifiedPosition() >= 0) {
                int backspaceCount = _wordClone.Letters.length()
                        - _word.getModifiedPosition();
                int endIndex = 0;
                if (swallow) {
                    endIndex = _word.Letters.length() - _word.getModifiedPosition();
                } else if (endWord || raiseEndWordAfterMisspelledWord) {
                    endIndex = _word.Letters.length() - _word.getModifiedPosition();
                } else {
                    endIndex = _word.Letters.length() - 1
                            - _word.getModifiedPosition();
                }

                SetOutput(backspaceCount, _word.Letters.substring(
                        _word.getModifiedPosition(), endIndex + _word.getModifiedPosition()));
            }
            if (endWord) {
                EndWord(keyValue);
                swallow = false;
            } else if (raiseEndWordAfterMisspelledWord) {
                swallow = EndwordWithoutFurtherProcessing(keyValue,
                        correctTheWordBeforeTheMisspelledWord, raw);
            }
        }
        return swallow;
    }

    /**
     * Letters and digits go into the word with a fresh snapshot; anything else ends the word and
     * passes through.
     */
    private boolean ProcessChar(char c, char key) {
        boolean swallow;
        if (Character.isLetterOrDigit(c)) {
            _word.ResetProperties();
            _wordClone = _word.clone();
            _word.Preprocess(c, key);
            swallow = _word.ProcessChar();
        } else {
            EndWord(c);
            swallow = false;
        }
        return swallow;
    }

    /**
     * Applies a mapped key's function to _word and returns its swallow result; a function not
     * listed returns false so the key is typed as is.
     */
    private boolean ProcessFunctionKey(KeyFunction keyFunction) {
        boolean swallow;
        if (keyFunction.useStringValue) {
            swallow = _word.AppendLetters(keyFunction.stringValue);
        } else {
            int basicFunction = keyFunction.basicKeyFunction;
            // Every function from DauSac to DauNang is treated as a tone and passed as its offset
            // from DauSac, so DauSac itself gives 0.
            if (basicFunction >= BasicKeyFunction.DauSac && basicFunction <= BasicKeyFunction.DauNang) {
                swallow = _word.ProcessTone(basicFunction - BasicKeyFunction.DauSac);
            } else if (basicFunction == BasicKeyFunction.XoaDauThanh) {
                swallow = _word.RemoveTone();
            } else if (basicFunction == BasicKeyFunction.D_Đ) {
                swallow = _word.D_Đ();
            } else if (basicFunction == BasicKeyFunction.A_Â) {
                swallow = _word.A_Â();
            } else if (basicFunction == BasicKeyFunction.E_Ê) {
                swallow = _word.E_Ê();
            } else if (basicFunction == BasicKeyFunction.O_Ô) {
                swallow = _word.O_Ô();
            } else if (basicFunction == BasicKeyFunction.AEO_ÂÊÔ) {
                swallow = _word.AEO_ÂÊÔ();
            } else if (basicFunction == BasicKeyFunction.UO_ƯƠ) {
                swallow = _word.UO_ƯƠ();
            } else if (basicFunction == BasicKeyFunction.UOA_ƯƠĂ) {
                swallow = _word.UOA_ƯƠĂ();
            } else if (basicFunction == BasicKeyFunction.A_Ă) {
                swallow = _word.A_Ă();
            } else if (basicFunction == BasicKeyFunction.U_Ư) {
                swallow = _word.U_Ư();
            } else if (basicFunction == BasicKeyFunction.O_Ơ) {
                swallow = _word.O_Ơ();
            } else if (basicFunction == BasicKeyFunction.UOA_ƯƠĂ__Ư) {
                swallow = _word.UOA_ƯƠĂ__Ư();
            } else if (basicFunction == BasicKeyFunction.__đ) {
                swallow = _word.AppendLetters("đ");
            } else if (basicFunction == BasicKeyFunction.__â) {
                swallow = _word.AppendLetters("â");
            } else if (basicFunction == BasicKeyFunction.__ă) {
                swallow = _word.AppendLetters("ă");
            } else if (basicFunction == BasicKeyFunction.__ê) {
                swallow = _word.AppendLetters("ê");
            } else if (basicFunction == BasicKeyFunction.__ô) {
                swallow = _word.AppendLetters("ô");
            } else if (basicFunction == BasicKeyFunction.__ơ) {
                swallow = _word.AppendLetters("ơ");
            } else if (basicFunction == BasicKeyFunction.__ư) {
                swallow = _word.AppendLetters("ư");
            } else if (basicFunction == BasicKeyFunction.__ươ) {
                swallow = _word.AppendLetters("ươ");
            } else if (basicFunction == BasicKeyFunction._Đ) {
                swallow = _word.AppendLetters("Đ");
            } else if (basicFunction == BasicKeyFunction._Â) {
                swallow = _word.AppendLetters("Â");
            } else if (basicFunction == BasicKeyFunction._Ă) {
                swallow = _word.AppendLetters("Ă");
            } else if (basicFunction == BasicKeyFunction._Ê) {
                swallow = _word.AppendLetters("Ê");
            } else if (basicFunction == BasicKeyFunction._Ô) {
                swallow = _word.AppendLetters("Ô");
            } else if (basicFunction == BasicKeyFunction._Ơ) {
                swallow = _word.AppendLetters("Ơ");
            } else if (basicFunction == BasicKeyFunction._Ư) {
                swallow = _word.AppendLetters("Ư");
            } else if (basicFunction == BasicKeyFunction._ƯƠ) {
                swallow = _word.AppendLetters("ƯƠ");
            } else {
                swallow = false;
            }
        }
        return swallow;
    }

    /**
     * Commits the composing word: its letters are appended to _letters and the Word kept on _words
     * so PopWord can reverse this, and the snapshot is cleared with it.
     */
    private void PushWord() {
        if (_word != null) {
            _letters.append(_word.Letters.toString());
            _words.add(_word);
            _word = null;
            _wordClone = null;
        }
    }

    /**
     * Reverts a modified composing word to its raw letters and outputs the difference from
     * _wordClone, which callers set just before; an unmodified word is left alone.
     */
    private void RestoreWord() {
        if (_word.IsModified()) {
            _word.ResetProperties();
            _word.RestoreRaw();
            if (_word.getModifiedPosition() >= 0) {
                SetOutput(_wordClone.toString(), _word.toString());
            }
        }
    }

    /**
     * Erases the last backspaceCount characters reported by GetLastChars; Backspace holds that
     * text itself, not a count.
     */
    private void SetOutput(int backspaceCount, String sendString) {
        getOutput().Backspace = GetLastChars(backspaceCount);
        getOutput().SendString = sendString;
    }

    /**
     * Drops the common prefix so only the differing tail is erased and retyped. Example: replacing
     * "không " by "ko " shares "k", so Backspace is "hông " and SendString is "o ".
     */
    private void SetOutput(String backspaceString, String sendString) {
        int prefixLength = UiHelper.commonPrefixLength(backspaceString, sendString);
        if (prefixLength > 0) {
            backspaceString = backspaceString.substring(prefixLength);
            sendString = sendString.substring(prefixLength);
        }
        getOutput().Backspace = backspaceString;
        getOutput().SendString = sendString;
    }

    /**
     * Tries dictionary corrections when a word ends: first the pair "previousWord currentWord"
     * against the compound-word dictionary, then currentWord alone against _dictionary. The pair
     * is considered only when the previous word has no misspelled letters and exactly one space
     * separates them, which EndWord relies on when it rewrites _letters. The *2 helpers read _word
     * rather than currentWord; EndWord passes _word as currentWord.
     */
    private void SuaLoiChinhTa(Word currentWord, Word previousWord) {
        if (_correctMisspelledCompoundWord && previousWord != null & _nonWordLengths.size() > 0
                && previousWord.getMisspelledLength() == 0
                && (Integer) _nonWordLengths.get(_nonWordLengths.size() - 1) == 1
                && _letters.charAt(_letters.length() - 1) == ' ') {
            CompoundWordDictionary dictionary = _compoundWordDictionaryManager.getDictionary();

            boolean threeWordsCompoundWordExisted = false;
            // _letters ends with previousWord and one space, so index length-1-len-1 is the
            // character just before previousWord. If that earlier word and previousWord already
            // form a listed compound with one space between, no pair correction is tried.
            if (_words.size() > 1 & _nonWordLengths.size() > 1) {
                Word wordBeforePrevious = (Word) _words.get(_words.size() - 2);
                if (wordBeforePrevious.getMisspelledLength() == 0
                        && (Integer) _nonWordLengths.get(_nonWordLengths.size() - 2) == 1
                        && _letters.charAt(_letters.length() - 1
                        - previousWord.Letters.length() - 1) == ' ') {
                    threeWordsCompoundWordExisted = dictionary.Contains(String.format("%1$s %2$s", wordBeforePrevious, previousWord));
                }
            }

            if (!threeWordsCompoundWordExisted) {
                String compoundWord = String.format("%1$s %2$s", previousWord, currentWord);
                if (!dictionary.Contains(compoundWord)) {
                    previousWord.ResetProperties();
                    boolean modified = false;
                    // Initial-syllable, final-syllable and tone fixes are tried in that order and
                    // || stops at the first that changes something; the undo entry pairs the two
                    // words' text before and after. Returning here skips the single-word check.
                    if (SuaLoiChinhTaInitialSyllable2(previousWord)
                            || SuaLoiChinhTaFinalSyllable2(previousWord)
                            || SuaLoiChinhTaHoiNga2(previousWord)) {
                        modified = true;
                    }

                    if (modified) {
                        _undoEntries.push(new UndoEntry(compoundWord, String.format("%1$s %2$s", previousWord, currentWord)));
                        return;
                    }
                }
            }
        }
        // Single-word check: only for a word with a signed or toned middle syllable that
        // _dictionary lacks, trying the same three fixes in the same order.
        if (_correctMisspelledSingleWord && currentWord.HasSignedOrTonedMiddleSyllable()
                && !_dictionary.Contains(currentWord.GetLowerLetters())) {
            String originalWord = currentWord.toString();
            boolean modified = false;
            if (SuaLoiChinhTaInitialSyllable(currentWord)
                    || SuaLoiChinhTaFinalSyllable(currentWord)
                    || SuaLoiChinhTaHoiNga(currentWord)) {
                modified = true;
            }

            if (modified) {
                _undoEntries.push(new UndoEntry(originalWord, currentWord.toString()));
            }
        }
    }

    /**
     * Swaps the final syllable with its partner from FinalSyllableReplace, such as "n" for "ng",
     * and keeps it only if initial plus middle syllable plus the new final is in _dictionary.
     */
    private boolean SuaLoiChinhTaFinalSyllable(Word word) {
        if (word.getFinalSyllableLength() > 0) {
            int i = UiHelper.indexOfObject(FinalSyllableSearch, word.GetFinalSyllable());
            if (i >= 0) {
                if (_dictionary.Contains(word.GetInitialMiddleSyllable()
                        + FinalSyllableReplace[i])) {
                    word.ReplaceFinalSyllable(FinalSyllableReplace[i]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries three ways to make the pair a listed compound, in order: change the current word's
     * final, change the previous word's final, change both. modified starts true and is cleared
     * only when all three fail.
     */
    private boolean SuaLoiChinhTaFinalSyllable2(Word previousWord) {
        boolean modified = true;
        CompoundWordDictionary dictionary = _compoundWordDictionaryManager.getDictionary();
        int i = UiHelper.indexOfObject(FinalSyllableSearch, _word.GetFinalSyllable());
        if (i >= 0
                && dictionary.Contains(String.format("%1$s %2$s%3$s", previousWord, _word.GetInitialMiddleSyllable(), FinalSyllableReplace[i]))) {
            _word.ReplaceFinalSyllable(FinalSyllableReplace[i]);
        } else {
            int previousFinalSyllableIndex = UiHelper.indexOfObject(FinalSyllableSearch, previousWord.GetFinalSyllable());
            if (previousFinalSyllableIndex >= 0
                    && dictionary.Contains(String.format("%1$s%2$s %3$s", previousWord.GetInitialMiddleSyllable(), FinalSyllableReplace[previousFinalSyllableIndex], _word))) {
                previousWord.ReplaceFinalSyllable(FinalSyllableReplace[previousFinalSyllableIndex]);
            } else if (i >= 0 && previousFinalSyllableIndex >= 0
                    && dictionary.Contains(String.format("%1$s%2$s %3$s%4$s", previousWord.GetInitialMiddleSyllable(), FinalSyllableReplace[previousFinalSyllableIndex], _word.GetInitialMiddleSyllable(), FinalSyllableReplace[i]))) {
                _word.ReplaceFinalSyllable(FinalSyllableReplace[i]);
                previousWord.ReplaceFinalSyllable(FinalSyllableReplace[previousFinalSyllableIndex]);
            } else {
                modified = false;
            }
        }
        return modified;
    }

    /**
     * Swaps Tone.Hoi and Tone.Nga: the lowercase letters are copied, the character at
     * getTonePosition is replaced by TV.AddTone's result for the other tone, and the tone is
     * changed only if that spelling is in _dictionary.
     */
    private boolean SuaLoiChinhTaHoiNga(Word word) {
        int i = UiHelper.indexOfInt(ToneSearch, word.getTone());
        if (i >= 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(word.LettersLower.toString());
            sb.setCharAt(word.getTonePosition(), TV.AddTone(
                    word.getAccentedLetter(), ToneReplace[i]));
            if (_dictionary.Contains(sb.toString())) {
                word.ReplaceTone(ToneReplace[i]);
                return true;
            }
        }
        return false;
    }

    /**
     * Same three-step order as SuaLoiChinhTaFinalSyllable2 but with tone swaps: current word,
     * previous word, then both. sb and previousSb stay empty for a word with neither tone, and the
     * last step runs only when both were built.
     */
    private boolean SuaLoiChinhTaHoiNga2(Word previousWord) {
        boolean modified = true;

        CompoundWordDictionary dictionary = _compoundWordDictionaryManager.getDictionary();
        StringBuilder sb = new StringBuilder();
        StringBuilder previousSb = new StringBuilder();
        int i = UiHelper.indexOfInt(ToneSearch, _word.getTone());
        if (i >= 0) {
            sb.append(_word.LettersLower.toString());
            sb.setCharAt(_word.getTonePosition(), TV.AddTone(
                    _word.getAccentedLetter(), ToneReplace[i]));
            if (dictionary.Contains(String.format("%1$s %2$s", previousWord, sb))) {
                _word.ReplaceTone(ToneReplace[i]);
                return modified;
            }
        }

        int previousIndex = UiHelper.indexOfInt(ToneSearch, previousWord.getTone());
        if (previousIndex >= 0) {
            previousSb.append(previousWord.LettersLower.toString());
            previousSb.setCharAt(previousWord.getTonePosition(), TV.AddTone(
                    previousWord.getAccentedLetter(), ToneReplace[previousIndex]));

            if (dictionary.Contains(String.format("%1$s %2$s", previousSb, _word))) {
                previousWord.ReplaceTone(ToneReplace[previousIndex]);
                return modified;
            }
        }

        if (i >= 0 && previousIndex >= 0
                && dictionary.Contains(String.format("%1$s %2$s", previousSb, sb))) {
            _word.ReplaceTone(ToneReplace[i]);
            previousWord.ReplaceTone(ToneReplace[previousIndex]);
        } else {
            modified = false;
        }
        return modified;
    }

    /**
     * Swaps the initial syllable with its partner from InitialSyllableReplace, such as "ch" for
     * "tr", keeping it only if the new initial plus middle and final syllables is in _dictionary.
     */
    private boolean SuaLoiChinhTaInitialSyllable(Word word) {
        if (word.getInitialSyllableLength() > 0) {
            int i = UiHelper.indexOfObject(InitialSyllableSearch, word.GetInitialSyllable());
            if (i >= 0) {
                if (_dictionary.Contains(InitialSyllableReplace[i]
                        + word.GetMiddleFinalSyllable())) {
                    word.ReplaceInitialSyllable(InitialSyllableReplace[i]);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Initial-syllable version of SuaLoiChinhTaFinalSyllable2, with the same order of attempts and
     * the same meaning of modified.
     */
    private boolean SuaLoiChinhTaInitialSyllable2(Word previousWord) {
        boolean modified = true;
        CompoundWordDictionary dictionary = _compoundWordDictionaryManager.getDictionary();
        int i = UiHelper.indexOfObject(InitialSyllableSearch, _word.GetInitialSyllable());
        if (i >= 0
                && dictionary.Contains(String.format("%1$s %2$s%3$s", previousWord,
                        InitialSyllableReplace[i],
                        _word.GetMiddleFinalSyllable()))) {
            _word.ReplaceInitialSyllable(InitialSyllableReplace[i]);
        } else {
            int previousInitialSyllableIndex = UiHelper.indexOfObject(InitialSyllableSearch, previousWord.GetInitialSyllable());
            if (previousInitialSyllableIndex >= 0
                    && dictionary.Contains(String.format("%1$s%2$s %3$s",
                    InitialSyllableReplace[previousInitialSyllableIndex],
                    previousWord.GetMiddleFinalSyllable(), _word))) {
                previousWord.ReplaceInitialSyllable(InitialSyllableReplace[previousInitialSyllableIndex]);
            } else if (i >= 0
                    && previousInitialSyllableIndex >= 0
                    && dictionary.Contains(String.format("%1$s%2$s %3$s%4$s",
                    InitialSyllableReplace[previousInitialSyllableIndex],
                    previousWord.GetMiddleFinalSyllable(),
                    InitialSyllableReplace[i],
                    _word.GetMiddleFinalSyllable()))) {
                _word.ReplaceInitialSyllable(InitialSyllableReplace[i]);
                previousWord.ReplaceInitialSyllable(InitialSyllableReplace[previousInitialSyllableIndex]);
            } else {
                modified = false;
            }
        }
        return modified;
    }

    /**
     * Starts a new composing word: the current separator count is pushed so Back and PopCD0TV can
     * restore it, _missSpelledWord is dropped so Undo no longer restores the word before, and an
     * empty snapshot is taken for the first key's diff.
     */
    private void TaoWordMoi() {
        _nonWordLengths.add(_nonWordLength);
        _nonWordLength = 0;
        _missSpelledWord = null;
        _word = new Word(_syllableComposer);
        _word.setUseAlternativeTonePlacing(_useAlternativeTonePlacing);
        _word.ResetProperties();
        _wordClone = _word.clone();
    }

    /**
     * Handles a backspace and returns true only when Word.Backspace leaves a modified position;
     * then the output erases pos + 1 characters (the changed tail plus the deleted one) and
     * retypes the pos-character tail. Example: new length 4, modified position 2: pos 2, erase 3,
     * send 2. Otherwise one character is erased and false lets the application's own backspace
     * act.
     */
    public final boolean Backspace() {
        if (_nonWordLength > 0) {
            _nonWordLength--;
            _letters.setLength(_letters.length() - 1);
            // Once the separators after a word are gone, that word becomes composing again so
            // further backspaces edit it letter by letter.
            if (_nonWordLength == 0) {
                PopWord();
            }
        } else {
            if (_word == null) {
                PopWord();
            }

            if (_word != null) {
                _word.ResetProperties();
                _wordClone = _word.clone();
                // A true result drops the emptied word and restores the separator count before it.
                if (_word.Backspace()) {
                    _word = null;
                    PopCD0TV();
                } else {
                    if (_word.getModifiedPosition() >= 0) {
                        int pos = _word.Letters.length()
                                - _word.getModifiedPosition();
                        SetOutput(pos + 1, _word.Letters.substring(
                                _word.getModifiedPosition(), pos + _word.getModifiedPosition()));
                        return true;
                    }
                }
                SetOutput(1, null);
            }
        }

        return false;
    }

    /**
     * Looks for an advanced shortcut ending the buffer at a word boundary; keys are compared
     * exactly, and HashMap iteration order decides between several matches. On a hit it expands
     * the %-escapes, records undo, outputs the swap and rebuilds the buffer from the expansion,
     * returning true so the caller treats the key as consumed.
     */
    public final boolean CheckAdvancedMacro() {
        // An empty composing word is discarded first so PushWord does not push it.
        if (_word != null && _word.Letters.length() == 0) {
            _word = null;
            PopCD0TV();
        }

        // Tìm 1 phím tắt trong "_advancedMacros" có thể match buffered string
        PushWord();
        String replace = null;
        String replaceBy = null;
        for (Map.Entry e : (Set<Map.Entry>) _advancedMacros.entrySet()) {
            if (((String) e.getKey()).length() <= _letters.length()
                    && (_letters.length() == ((String) e.getKey()).length()
                    || !Character.isLetterOrDigit(_letters.charAt(_letters.length()
                    - 1 - ((String) e.getKey()).length())))
                    && _letters.substring(_letters.length() - ((String) e.getKey()).length()).equals(e.getKey())) {
                replace = (String) e.getKey();
                replaceBy = (String) e.getValue();
                break;
            }
        }
        boolean swallow = false;
        if (replace != null) {
            ValueHolder position = new ValueHolder(-1);
            UndoEntry entry = new UndoEntry(replace, ExpandAdvancedMacro(replaceBy, position));
            int cursorPosition = (Integer) position.value;
            _undoEntries.push(entry);
            SetOutput(entry.ThayThe, entry.KetQua);

            // Backspace
            Back(entry.ThayThe.length());
            Parse(entry.KetQua);

            // LeftKeyCount is the number of left moves from the end to the %| mark, with '\r'
            // characters after the mark not counted. Example: "ab%|cd" expands to "abcd" with the
            // caret at 2, giving 2 moves.
            if (cursorPosition >= 0) {
                getOutput().LeftKeyCount = entry.KetQua.length() - cursorPosition
                        - UiHelper.countChar(
                        entry.KetQua.substring(cursorPosition), '\r');
            }
            swallow = true;
        } else if (_nonWordLength == 0) {
            PopWord();
        }
        return swallow;
    }

    /**
     * Resets the buffer, words and undo history; skipped when nothing has been typed or parsed
     * since the last Clear.
     */
    public final void Clear() {
        if (_hasData) {
            _hasData = false;
            _words.clear();
            _word = null;
            _nonWordLengths.clear();
            _nonWordLength = 0;
            _letters.setLength(0);
            _missSpelledWord = null;
            _undoEntries.clear();
        }
    }

    /**
     * Splits text into runs of letters; each run becomes a Word whose tone is repositioned by
     * Word.CorrectTonePosition when it has no misspelled letters and a signed or toned middle
     * syllable, and every other character, digits included, is copied unchanged.
     */
    public final String CorrectTonePosition(String letters) {
        StringBuilder sb = new StringBuilder();
        int start = -1;
        int i = 0;
        while (i < letters.length()) {
            if (Character.isLetter(letters.charAt(i))) {
                if (start < 0) {
                    start = i;
                }
            } else {
                if (start >= 0) {
                    Word word = CreateWord(letters.substring(start, i));
                    if (word.getMisspelledLength() == 0
                            && word.HasSignedOrTonedMiddleSyllable()) {
                        word.CorrectTonePosition();
                    }
                    sb.append(word.toString());
                    start = -1;
                }
                sb.append(letters.charAt(i));
            }
            i++;
        }

        // Flushes a letter run that reaches the end of the text.
        if (start >= 0) {
            Word word = CreateWord(letters.substring(start, letters.length()));
            if (word.getMisspelledLength() == 0
                    && word.HasSignedOrTonedMiddleSyllable()) {
                word.CorrectTonePosition();
            }
            sb.append(word.toString());
        }

        return sb.toString();
    }

    /**
     * Erases the last word with its trailing spaces, or a trailing run of punctuation, from screen
     * and buffer; GetBufferedString(false) keeps trailing separators so they are erased too.
     */
    public final void DeleteWord() {
        String currentWord = GetLastWord(GetBufferedString(false));
        if (currentWord.length() > 0) {
            SetOutput(currentWord, "");
            Back(currentWord.length());
        }
    }

    /**
     * Called with the key that ends the composing word; returns whether that key is swallowed. It
     * drops an empty word, tries the two-space and plain macros against the full buffer, otherwise
     * applies syllable shortcuts, automatic Tone.Sac and spelling fixes and may revert a
     * misspelled word, then commits the word and appends the key as a separator unless swallowed.
     */
    public final boolean EndWord(char keyValue) {
        boolean swallow = false;
        boolean macroExpanded = false;
        if (_word != null && _word.Letters.length() == 0) {
            _word = null;
            PopCD0TV();
        }

        if (_isMacroEnabled || _is2SpaceToDotMacroEnabled) {
            // The word is pushed so macros see it inside _letters; when no macro fires and nothing
            // follows it, PopWord below brings it back.
            PushWord();

            UndoEntry entry = null;
            if (_is2SpaceToDotMacroEnabled) {
                entry = Check2SpaceToDotMacro(keyValue);
            }

            if (_isMacroEnabled && entry == null) {
                entry = CheckMacros();
            }

            if (entry != null) {
                // After a macro the buffer is rewritten: Back removes the replaced text and Parse
                // rebuilds words from the expansion, so later keys see the expansion as typed
                // words.
                entry.KetQua = CorrectTonePosition(entry.KetQua);
                _undoEntries.push(entry);
                SetOutput(entry.ThayThe, entry.KetQua);
                // Backspace
                Back(entry.ThayThe.length());
                Parse(entry.KetQua);
                // The ending key is swallowed only if it is '\0' or a space and _chanPhimKhiGoTat
                // is set; otherwise it is typed after the expansion.
                if ((keyValue == '\0' || keyValue == ' ')
                        && _chanPhimKhiGoTat) {
                    swallow = true;
                }
                macroExpanded = true;
            }// if
            else if (_nonWordLength == 0) {
                PopWord();
            }
        }// if

        if (!macroExpanded && _word != null) {
            Word previousWord = _words.size() > 0 ? (Word) _words.get(_words.size() - 1) : null;
            // Snapshots taken before any change so the output and undo entry below can compare old
            // and new text.
            _wordClone = _word.clone();
            Word previousWordClone = previousWord != null ? previousWord.clone()
                    : null;

            // Reset properties
            if (_words.size() > 0) {
                for (int i = Math.max(_words.size() - 2, 0); i < _words.size(); i++) {
                    ((Word) _words.get(i)).ResetProperties();
                }
            }
            _word.ResetProperties();

            if (_word.HasVowelAndCorrectSpelling()) {
                // Thả macro initial syllable
                CheckInitialSyllableMacro(_word);

                // Thả macro final syllable
                CheckFinalSyllableMacro(_word);

                // Tự thêm dấu sắc
                if (_tuThemDauSac && _word.getTone() == Tone.Flat && _word.getFinalSyllableLength() > 0
                        && TV.IsStopFinalSyllable(_word.GetFinalSyllable())) {
                    _word.ProcessTone(Tone.Sac);
                }

                // Sửa lỗi chính tả
                SuaLoiChinhTa(_word, previousWord);
            }

            // Restore miss spelled words
            if (_restoreMisspelledWord && _word.getHasVowel()
                    && _word.IsModified()
                    && (_word.ShouldRestoreRaw()
                    || (_checkSpellingUsingDictionary && !_dictionary.Contains(_word.GetLowerLetters())))) {
                _missSpelledWord = _wordClone;
                RestoreWord();
            } else {
                // The previous word was changed by a compound fix: the output covers both words
                // and the space between, and _letters is patched by cutting the old previous word
                // plus its space (previousWordClone length + 1) and appending the new one and a
                // space, which relies on the single-space separator SuaLoiChinhTa required.
                if (previousWord != null
                        && previousWord.getModifiedPosition() >= 0) {
                    String oldString = String.format("%1$s %2$s", previousWordClone, _wordClone);
                    String newString = String.format("%1$s %2$s", previousWord, _word);
                    SetOutput(oldString, newString);
                    _undoEntries.push(new UndoEntry(oldString, newString));
                    int backspaceCount = previousWordClone.Letters.length() + 1;
                    _letters.setLength(_letters.length() - backspaceCount);
                    _letters.append(previousWord.toString());
                    _letters.append(' ');
                } else if (_word.getModifiedPosition() >= 0) {
                    int backspaceCount = _wordClone.Letters.length()
                            - _word.getModifiedPosition();
                    SetOutput(backspaceCount, _word.Letters.substring(_word.getModifiedPosition()));
                }
            }
        }// if

        // A swallowed key adds nothing, and if no word is pending and nothing follows the last
        // word, it becomes composing again; otherwise the word is committed and the key recorded
        // as one separator character.
        if (swallow) {
            if (_word == null && _nonWordLength == 0) {
                PopWord();
            }
        } else {
            PushWord();
            _nonWordLength++;
            _letters.append(keyValue);
        }

        return swallow;
    }

    /**
     * Replaces replaceBy with replaceWith after tone positioning and case adjustment, plus a
     * trailing space, recording the change for Undo. Back removes replaceBy.length() characters
     * from the end, so replaceBy is expected to be the buffer's tail.
     */
    public final void Expand(String replaceBy, String replaceWith) {
        replaceWith = CorrectTonePosition(replaceWith);
        replaceWith = CheckCaseWhenExpandText(replaceBy, replaceWith) + " ";
        _undoEntries.push(new UndoEntry(replaceBy, replaceWith));
        SetOutput(replaceBy, replaceWith);
        Back(replaceBy.length());
        Parse(replaceWith);
    }

    /**
     * Returns _letters plus the composing word. With trimNonWords and no composing word, trailing
     * separators are cut: "xin chào " with _nonWordLength 1 gives "xin chào".
     */
    public final String GetBufferedString(boolean trimNonWords) {
        String s = _letters.toString();
        if (_word == null) {
            if (trimNonWords) {
                s = s.substring(0, s.length() - _nonWordLength);
            }
        } else {
            s = s + _word.toString();
        }
        return s;
    }

    public final Word GetComposingWord() {
        return _word;
    }

    /**
     * Lists the buffer, then the composing word, then finished words newest first, separated by
     * dashed lines.
     */
    public final String GetDebugInfo() {
        StringBuilder sb = new StringBuilder();

        sb.append("Letters=" + _letters).append("\n");
        sb.append("----------\n");
        if (_word != null) {
            sb.append(_word.GetInfo());
            sb.append("----------\n");
        }
        for (int i = _words.size() - 1; i >= 0; i--) {
            sb.append(((Word) _words.get(i)).GetInfo());
            sb.append("----------\n");
        }

        return sb.toString();
    }

    public final boolean GetIs2SpaceToDotMacroEnabled() {
        return _is2SpaceToDotMacroEnabled;
    }

    /**
     * Returns lookup keys for suggestions. With a composing word: "previous current" and the
     * current word when the previous word is not misspelled and one space separates them, else
     * only the current word. Without one: the last word when nothing follows it, or the last word
     * plus a space when exactly one space follows; otherwise null.
     */
    public final String[] GetSuggestionFilters() {
        String filter = null;
        if (_word != null) {
            if (_words.size() > 0
                    && !((Word) _words.get(_words.size() - 1)).getIsMisspelled()
                    && _nonWordLengths.size() > 0
                    && (Integer) _nonWordLengths.get(_nonWordLengths.size() - 1) == 1
                    && _letters.charAt(_letters.length() - 1) == ' ') {
                filter = String.format("%1$s %2$s", _words.get(_words.size() - 1), _word);
                return new String[]{filter, _word.toString()};
            } else {
                return new String[]{_word.toString()};
            }
        } else {
            if (_words.size() > 0
                    && !((Word) _words.get(_words.size() - 1)).getIsMisspelled()) {
                if (_nonWordLength == 0) {
                    return new String[]{((Word) _words.get(_words.size() - 1)).Letters.toString()};
                } else if (_nonWordLength == 1
                        && _letters.charAt(_letters.length() - 1) == ' ') {
                    return new String[]{String.format("%1$s ", _words.get(_words.size() - 1))};
                }
            }
        }
        return null;
    }

    public final String GetTypedLetters() {
        return _word == null ? null : _word.toString();
    }

    /**
     * Entry point for a typed key; marks the buffer as holding data so Clear will reset it.
     */
    public final boolean OnChar(char keyValue, boolean raw) {
        _hasData = true;
        return Process(keyValue, raw);
    }

    /**
     * Records letters and digits as separator characters without building a Word, so no Vietnamese
     * editing applies; other keys still go through EndWord and can trigger macros.
     */
    public final boolean OnCharNoVNProcessing(char keyValue, boolean raw) {
        _hasData = true;
        boolean swallow;
        if (Character.isLetterOrDigit(keyValue)) {
            swallow = false;
            _nonWordLength++;
            _letters.append(keyValue);
        } else {
            swallow = EndWord(keyValue);
        }

        return swallow;
    }

    /**
     * Rebuilds buffer state from inserted text: each run of letters becomes a Word after the
     * separator count before it is pushed, and the character ending a run sets the count to 1. A
     * run reaching the end becomes the composing word and stays out of _letters. Example: "xin
     * chào" pushes the current count, adds "xin" to _words, pushes 1, makes "chào" _word and
     * appends "xin " to _letters.
     */
    public final void Parse(String expandText) {
        int start = -1;
        for (int i = 0; i < expandText.length(); i++) {
            if (Character.isLetter(expandText.charAt(i))) {
                if (start < 0) {
                    _nonWordLengths.add(_nonWordLength);
                    _nonWordLength = 0;
                    start = i;
                }
            } else {
                if (start < 0) {
                    _nonWordLength++;
                } else {
                    _words.add(CreateWord(expandText.substring(start, i)));
                    _nonWordLength = 1;
                    start = -1;
                }
            }
        }

        if (start < 0) {
            _letters.append(expandText);
        } else {
            _word = CreateWord(expandText.substring(start, expandText.length()));
            _letters.append(expandText.substring(0, start));
        }
        _hasData = true;
    }

    public final void SetIs2SpaceToDotMacroEnabled(boolean value) {
        _is2SpaceToDotMacroEnabled = value;
    }

    /**
     * Pops entries until one whose result still ends the buffer; entries that no longer match are
     * discarded. When the result ends with a letter or digit, the buffer is compared with trailing
     * separators trimmed, and those separators are added to both sides so they are retyped.
     * Example: entry ("ko", "không") with buffer "không " swaps "không " for "ko ".
     */
    public final void Undo() {
        while (_undoEntries.size() > 0) {
            UndoEntry undoEntry = (UndoEntry) _undoEntries.pop();
            String undoSearch = undoEntry.KetQua;
            boolean endsWithLetterOrDigit = Character.isLetterOrDigit(undoSearch.charAt(undoSearch.length() - 1));
            if (GetBufferedString(endsWithLetterOrDigit).endsWith(undoSearch)) {
                String undoReplace = undoEntry.ThayThe;

                if (endsWithLetterOrDigit) {
                    String lastNonLetters = _letters.substring(_letters.length()
                            - _nonWordLength);
                    undoSearch = undoSearch + lastNonLetters;
                    undoReplace = undoReplace + lastNonLetters;
                }
                SetOutput(undoSearch, undoReplace);

                Back(undoSearch.length());
                Parse(undoReplace);
                return;
            }
        }

        // With no undo entry left: restore the word EndWord last reverted, else revert the last
        // finished word to its raw letters; a composing word is reverted in place.
        if (_word == null) {
            if (_missSpelledWord != null) {
                // restore from misspellword

                Word lastWord = (Word) _words.get(_words.size() - 1);
                String lastNonLetters = _letters.substring(_letters.length()
                        - _nonWordLength);
                String lastText = lastWord + lastNonLetters;
                String text = null;

                // If the saved word counts as misspelled, its correctly spelled letters come back
                // as the composing word and the separators after it are erased; otherwise the
                // saved word and the separators are put back as a finished word.
                boolean misspelled = (_missSpelledWord.getMisspelledLength() > 0)
                        || _missSpelledWord.CheckSpell();
                if (misspelled) {
                    text = _missSpelledWord.GetCorrectSpelledLetters();
                } else {
                    text = _missSpelledWord + lastNonLetters;
                }

                SetOutput(lastText, text);

                int backspaceCount = lastText.length();
                _letters.setLength(_letters.length() - backspaceCount);
                if (_words.size() > 0) {
                    _words.remove(_words.size() - 1);
                }

                if (misspelled) {
                    _nonWordLength = 0;
                    _word = _missSpelledWord;
                    _word.RemoveMissSpelledLetters();
                } else {
                    _letters.append(text);
                    _words.add(_missSpelledWord);
                }
                _missSpelledWord = null;
            } else {
                // Reverts the last finished word with RestoreRaw when it was modified, keeping its
                // trailing separators on screen and in _letters.
                if (_words.size() > 0) {
                    Word lastWord = (Word) _words.get(_words.size() - 1);
                    if (lastWord.IsModified()) {
                        String lastNonLetters = _letters.substring(_letters.length()
                                - _nonWordLength);
                        String lastText = lastWord + lastNonLetters;
                        lastWord.RestoreRaw();
                        String text = lastWord + lastNonLetters;
                        SetOutput(lastText, text);

                        int backspaceCount = lastText.length();
                        _letters.setLength(_letters.length() - backspaceCount);
                        _letters.append(text);
                    }
                }
            }
        } else {
            _wordClone = _word.clone();
            RestoreWord();
        }
    }

    public final boolean getAllowContinuousWords() {
        return _allowContinuousWords;
    }

    public final boolean getChanPhimKhiGoTat() {
        return _chanPhimKhiGoTat;
    }

    public final boolean getCheckSpellingUsingDictionary() {
        return _checkSpellingUsingDictionary;
    }

    public final boolean getCorrectMisspelledCompoundWord() {
        return _correctMisspelledCompoundWord;
    }

    public final boolean getCorrectMisspelledSingleWord() {
        return _correctMisspelledSingleWord;
    }

    public final boolean getHasData() {
        return _hasData;
    }

    public final boolean getIsAdvancedMacroEnabled() {
        return _isAdvancedMacroEnabled;
    }

    public final boolean getIsFinalSyllableMacroEnabled() {
        return _isFinalSyllableMacroEnabled;
    }

    public final boolean getIsInitialSyllableMacroEnabled() {
        return _isInitialSyllableMacroEnabled;
    }

    public final boolean getIsMacroEnabled() {
        return _isMacroEnabled;
    }

    public final HashMap getKeyMap() {
        return _keyMap;
    }

    public final Macro[] getMacros() {
        return _macros;
    }

    public final InputProcessorOutput getOutput() {
        return _output;
    }

    public final boolean getRestoreMisspelledWord() {
        return _restoreMisspelledWord;
    }

    public final SyllableComposer getSyllableComposer() {
        return _syllableComposer;
    }

    public final boolean getTuThemDauSac() {
        return _tuThemDauSac;
    }

    public final boolean getUseAlternativeTonePlacing() {
        return _useAlternativeTonePlacing;
    }

    public final boolean getUseLessCommonInitialSyllables() {
        return _useLessCommonInitialSyllables;
    }

    public final void setAllowContinuousWords(boolean value) {
        _allowContinuousWords = value;
    }

    public final void setChanPhimKhiGoTat(boolean value) {
        _chanPhimKhiGoTat = value;
    }

    public final void setCheckSpellingUsingDictionary(boolean value) {
        _checkSpellingUsingDictionary = value;
    }

    /**
     * Enabling takes the result of Init, so the option stays off if Init returns false; when on,
     * this processor is registered with the manager, and disabling unregisters it.
     */
    public final void setCorrectMisspelledCompoundWord(boolean value) {
        if (_correctMisspelledCompoundWord != value) {
            if (value) {
                _correctMisspelledCompoundWord = _compoundWordDictionaryManager.Init();
                if (_correctMisspelledCompoundWord) {
                    _compoundWordDictionaryManager.Register(this);
                }
            } else {
                _correctMisspelledCompoundWord = false;
                _compoundWordDictionaryManager.Unregister(this);
            }
        }
    }

    public final void setCorrectMisspelledSingleWord(boolean value) {
        _correctMisspelledSingleWord = value;
    }

    public final void setIsAdvancedMacroEnabled(boolean value) {
        _isAdvancedMacroEnabled = value;
    }

    /**
     * Registers each final-syllable shortcut with its expansion in the composer, or removes the
     * shortcuts when disabled; an unchanged value does nothing, so shortcuts are not added twice.
     */
    public final void setIsFinalSyllableMacroEnabled(boolean value) {
        if (_isFinalSyllableMacroEnabled != value) {
            _isFinalSyllableMacroEnabled = value;
            if (_isFinalSyllableMacroEnabled) {
                for (int i = 0; i < CacChuoiGoTatFinalSyllable.length; i++) {
                    _syllableComposer.AddFinalSyllable(
                            CacChuoiGoTatFinalSyllable[i],
                            CacChuoiKetQuaGoTatFinalSyllable[i]);
                }
            } else {
                for (String s : CacChuoiGoTatFinalSyllable) {
                    _syllableComposer.RemoveFinalSyllable(s);
                }
            }
        }
    }

    /**
     * When disabled, a shortcut that is also in TV.UncommonInitialSyllables stays registered while
     * less common initial syllables are in use, since that option registered it too.
     */
    public final void setIsInitialSyllableMacroEnabled(boolean value) {
        if (_isInitialSyllableMacroEnabled != value) {
            _isInitialSyllableMacroEnabled = value;
            if (_isInitialSyllableMacroEnabled) {
                for (int i = 0; i < CacChuoiGoTatInitialSyllable.length; i++) {
                    _syllableComposer.AddInitialSyllable(
                            CacChuoiGoTatInitialSyllable[i],
                            CacChuoiKetQuaGoTatInitialSyllable[i]);
                }
            } else {
                for (String s : CacChuoiGoTatInitialSyllable) {
                    if (!_useLessCommonInitialSyllables
                            || !TV.UncommonInitialSyllables.containsKey(s)) {
                        _syllableComposer.RemoveInitialSyllable(s);
                    }
                }
            }
        }
    }

    public final void setIsMacroEnabled(boolean value) {
        this._isMacroEnabled = value;
    }

    public final void setKeyMap(HashMap value) {
        this._keyMap = value;
    }

    public final void setMacros(Macro[] value) {
        this._macros = value;
    }

    public final void setRestoreMisspelledWord(boolean value) {
        this._restoreMisspelledWord = value;
    }

    public final void setTuThemDauSac(boolean value) {
        this._tuThemDauSac = value;
    }

    /**
     * Propagates the option to every finished word and the composing word so later corrections and
     * restores place tones the same way.
     */
    public final void setUseAlternativeTonePlacing(boolean value) {
        if (_useAlternativeTonePlacing != value) {
            _useAlternativeTonePlacing = value;

            for (Word w : (ArrayList<Word>) _words) {
                w.setUseAlternativeTonePlacing(value);
            }

            if (_word != null) {
                _word.setUseAlternativeTonePlacing(value);
            }
        }
    }

    /**
     * Mirror of setIsInitialSyllableMacroEnabled's rule: an uncommon initial syllable that is also
     * an initial-syllable shortcut stays registered while those shortcuts are enabled.
     */
    public final void setUseLessCommonInitialSyllables(boolean value) {
        if (_useLessCommonInitialSyllables != value) {
            _useLessCommonInitialSyllables = value;
            if (_useLessCommonInitialSyllables) {
                for (Map.Entry e : (Set<Map.Entry>) TV.UncommonInitialSyllables.entrySet()) {
                    _syllableComposer.AddInitialSyllable((String) e.getKey(), (String) e.getValue());
                }
            } else {
                for (String s : (Set<String>) TV.UncommonInitialSyllables.keySet()) {
                    if (!_isInitialSyllableMacroEnabled
                            || !UiHelper.containsObject(CacChuoiGoTatInitialSyllable, s)) {
                        _syllableComposer.RemoveInitialSyllable(s);
                    }
                }
            }
        }
    }
}
