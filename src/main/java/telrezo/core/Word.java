/*
 * Holds one syllable as it is typed, split by length into an initial consonant run, a middle vowel
 * run, a final consonant run and a trailing misspelled part. Letters keeps the shown case and
 * LettersLower the same letters in lower case at the same indexes, while _raw collects keystrokes
 * so RestoreRaw can parse them again. Text enters either through Append and Parse, which re-read
 * segments against the SyllableComposer, or one key at a time through Preprocess followed by
 * ProcessChar. Sign and tone commands such as A_Â, UO_ƯƠ and ProcessTone then rewrite vowels in
 * place, tracking the sign and the tone as indexes into Letters. In-place rewrites report the
 * lowest index they touch to _modifiedPosition, which ResetProperties sets back to -1.
 */
package telrezo.core;

import java.util.HashMap;
import java.util.Map;

import dortazo.BinaryFunction;
import dortazo.Transformer;
import dortazo.ui.UiHelper;

public final class Word
{
    /**
     * Which segment the word has reached: 0 while in the initial consonants, 1 once a vowel is
     * accepted, 2 once a final consonant is accepted. Append and ProcessChar re-read or extend
     * only this segment and the ones after it.
     */
    private int _region = 0;
    /**
     * Segment lengths in letters. Letters holds the initial, middle and final runs in that order,
     * followed by _misspelledLength letters that fit none of them.
     */
    private int _initialSyllableLength;
    private int _middleSyllableLength;
    private int _finalSyllableLength;

    /**
     * Index in Letters of the vowel that carries a sign, as in â or ư, or -1 when there is none.
     */
    private int _signPosition;
    /**
     * _tone is one of the Tone constants, and Tone.Flat means no tone. _tonePosition is the index
     * in Letters of the toned letter, or -1. _accentedLetter is the letter as it was before the
     * tone was put on, or 0 when there is no tone; GetMiddleSyllable and RemoveToneInternal use it
     * in place of the toned letter.
     */
    private int _tone = Tone.Flat;
    private int _tonePosition;
    private char _accentedLetter;

    /**
     * Count of trailing letters outside the parsed runs. Once it is above 0, Append only stores
     * text and the static CheckSpell reports a misspelling.
     */
    private int _misspelledLength;

    /**
     * The last key given to Preprocess, in shown and in lower case. ProcessChar appends these two,
     * and AppendLetters reads the case of _key.
     */
    private char _key;
    private char _keyLower;

    /**
     * Lowest index changed since ResetProperties, or -1 for no change; UpdateModifiedPosition can
     * only lower it. Because the field has no initializer, it reads 0 until ResetProperties is
     * first called.
     */
    private int _modifiedPosition;
    /**
     * Set by the sign, tone and letter commands when they leave a key unapplied or undo an earlier
     * sign. getCanGoiXuLyKyTu reports it and ResetProperties clears it.
     */
    private boolean _canGoiXuLyKyTu;

    /**
     * ReplaceLetter writes Letters and LettersLower together, so the two keep the same length and
     * layout. _raw holds keystrokes and can differ from both in length.
     */
    public final StringBuilder Letters = new StringBuilder();
    public final StringBuilder LettersLower = new StringBuilder();
    private final StringBuilder _raw = new StringBuilder();

    /**
     * When set, FindCorrectTonePosition puts the tone on the second vowel of the middles listed in
     * CacMiddleSyllableCoTheBoDauThanhKieu2.
     */
    private boolean _useAlternativeTonePlacing;

    /**
     * FindCorrectTonePosition compares these with the untoned middle that GetMiddleSyllable
     * returns, so a tone on the word does not stop a match.
     */
    private static final String[] CacMiddleSyllableCoTheBoDauThanhKieu2 = { "oa", "oe", "uy" };

    // BEGIN ThemDau_UOA_ƯƠĂ
    private static HashMap ThemDau_UOA_ƯƠĂ = CreateDictionary(
            "a â u o ô oa oi ôi ua ui uo ưo uô uơ uu uoi ưoi uơi uôi uou",
            "ă ă ư ơ ơ oă ơi ơi ưa ưi uơ ươ uơ ươ ưu ươi ươi ươi ươi ươu");
    /**
     * Keys are untoned middles as GetMiddleSyllable returns them. Each value has the same length
     * as its key, because ReplaceChangedVowels compares them letter by letter. The XoaDau tables
     * map signed middles back to plain ones.
     */
    private static HashMap XoaDau_UOA_ƯƠĂ = CreateDictionary("ă ư ơ oă ơi uơ ưo ươ ưa ưi ưu ươi ưoi uơi ươu",
            "a u o oa oi uo uo uo ua ui uu uoi uoi uoi uou");

    // BEGIN ThemDau_UO_ƯƠ
    private static HashMap ThemDau_UO_ƯƠ = CreateDictionary("â u o ô oi ôi ua ui uo ưo uô uơ uu uoi ưoi uơi uôi uou",
            "ă ư ơ ơ ơi ơi ưa ưi uơ ươ uơ ươ ưu ươi ươi ươi ươi ươu");
    /**
     * This is the removal table for UO_ƯƠ. Unlike XoaDau_UOA_ƯƠĂ it has no entry for ă or oă, so
     * this command's removal path only takes horns off, for example "ươi" back to "uoi".
     */
    private static HashMap XoaDau_UO_ƯƠ = CreateDictionary("ư ơ ơi uơ ưo ươ ưa ưi ưu ươi ưoi uơi ươu",
            "u o oi uo uo uo ua ui uu uoi uoi uoi uou");
    // END ThemDau_UO_ƯƠ

    // BEGIN ThemDau_AEO_ÂÊÔ
    private static HashMap ThemDau_AEO_ÂÊÔ = CreateDictionary(
            "a ă e o ơ au ay eu ie oi ơi ua ue uo uơ ươ ieu uay uoi ươi ưoi uơi uye ye yeu",
            "â â ê ô ô âu ây êu iê ôi ôi uâ uê uô uô uô iêu uây uôi uôi uôi uôi uyê yê yêu");
    /**
     * This is the removal table for AEO_ÂÊÔ, for example "uyê" back to "uye" or "iêu" back to
     * "ieu".
     */
    private static HashMap XoaDau_AEO_ÂÊÔ = CreateDictionary("â ê ô âu ây êu iê ôi uâ uê uô iêu uây uôi uyê yê yêu",
            "a e o au ay eu ie oi ua ue uo ieu uay uoi uye ye yeu");
    // END ThemDau_AEO_ÂÊÔ

    // BEGIN ThemDau_O_Ô
    private static HashMap ThemDau_O_Ô = CreateDictionary("o ơ oi ơi uo uơ ươ uoi ươi ưoi uơi", "ô ô ôi ôi uô uô uô uôi uôi uôi uôi");
    /**
     * This is the removal table for O_Ô, for example "uôi" back to "uoi". ThemDau_O_Ô also accepts
     * horned middles such as "ươ" and maps them to "uô", so the same command switches a horn to a
     * circumflex.
     */
    private static HashMap XoaDau_O_Ô = CreateDictionary("ô ôi uô uôi", "o oi uo uoi");
    // END ThemDau_O_Ô

    private Word()
    {
    }

    /**
     * Initialize sets the fields whose resting value is not 0, such as _signPosition and
     * _tonePosition, which become -1.
     */
    public Word(SyllableComposer syllableComposerInstance)
    {
        _syllableComposer = syllableComposerInstance;

        Initialize();
    }

    /**
     * Parses str as one word. Parse also copies str into _raw. A space anywhere in str raises
     * IllegalArgumentException before any parsing.
     */
    public Word(SyllableComposer syllableComposerInstance, String str)
    {
        this(syllableComposerInstance);

        if (str.indexOf(' ') >= 0)
            throw new IllegalArgumentException();

        Parse(str);
    }

    /**
     * Writes the signed letter c at index and records index as the sign position. With a tone
     * present, UpdateTone moves the tone onto index: the old toned letter gets its _accentedLetter
     * back unless it sits at index itself, and c then takes the tone. The reported position is the
     * smaller of the old tone index and index; for example, a tone at 3 and a sign at 2 report 2.
     */
    private void AddSignToFlatLetter(int index, char c)
    {
        if (_tone != Tone.Flat)
        {
            int oldTonePosition = _tonePosition;
            ReplaceLetter(index, c);
            UpdateTone(index);
            _signPosition = index;
            UpdateModifiedPosition((oldTonePosition < index) ? oldTonePosition : index);
        }
        else
        {
            ReplaceLetter(index, c);
            UpdateModifiedPosition(_signPosition = index);
        }
    }

    /**
     * Parses str into a separate Word and returns true only when the misspelled tail is empty. A
     * word made of nothing but a valid initial run also passes, because only _misspelledLength is
     * read.
     */
    public final static boolean CheckSpell(SyllableComposer syllableComposer, String str)
    {
        Word word = new Word(syllableComposer);
        word.Parse(str);
        return (word._misspelledLength == 0);
    }

    /**
     * Builds the middle as it would be with c written at index. index is a Letters index, so the
     * initial length is subtracted from it. The check is the strict one, IsSyllable.
     * GetMiddleSyllable gives the untoned middle, so the tone takes no part in the check, and a
     * one-letter middle is replaced by c outright.
     */
    private boolean CheckSpellBeforeAddSign(int index, char c)
    {
        StringBuilder sb = new StringBuilder();
        if (_middleSyllableLength == 1)
            sb.append(c);
        else
        {
            sb.append(GetMiddleSyllable());
            sb.setCharAt(index - _initialSyllableLength, c);
        }

        return CheckSpellBeforeReplaceMiddleSyllable(sb.toString(), false);
    }

    /**
     * Checks a candidate middle against the word's current initial and final runs, both read from
     * LettersLower. An empty initial or final is passed as null, not as an empty string.
     * CheckSpell() passes true to get the CouldBeSyllable test; the sign and tone paths pass
     * false.
     */
    private boolean CheckSpellBeforeReplaceMiddleSyllable(String middleSyllable, boolean postCheck)
    {
        String initialSyllable = null;
        if (_initialSyllableLength > 0)
            initialSyllable = LettersLower.substring(0, _initialSyllableLength);

        String finalSyllable = null;
        if (_finalSyllableLength > 0)
            finalSyllable = LettersLower.substring(_initialSyllableLength + _middleSyllableLength,
                    _initialSyllableLength + _middleSyllableLength + _finalSyllableLength);

        return postCheck ? _syllableComposer.CouldBeSyllable(initialSyllable, middleSyllable, finalSyllable) : _syllableComposer.IsSyllable(
                initialSyllable, middleSyllable, finalSyllable);
    }

    /**
     * When CheckSpellBeforeAddSign rejects the result, the letters stay unchanged, the flag is set
     * and the method returns false.
     */
    private boolean CheckSpellThenAddSign(int index, char c)
    {
        boolean result = true;
        if (CheckSpellBeforeAddSign(index, c))
            AddSignToFlatLetter(index, c);
        else
        {
            _canGoiXuLyKyTu = true;
            result = false;
        }
        return result;
    }

    /**
     * Pairs the i-th space-separated entry of keys with the i-th of values. values needs at least
     * as many entries as keys; any extra entries are ignored.
     */
    private static HashMap CreateDictionary(String keys, String values)
    {
        String[] splitKeys = keys.split("[ ]", -1);
        String[] splitValues = values.split("[ ]", -1);

        HashMap table = new HashMap(splitKeys.length);
        for (int i = 0; i < splitKeys.length; i++)
            table.put(splitKeys[i], splitValues[i]);

        return table;
    }

    /**
     * Returns the index where the tone belongs, and a signed vowel always takes it. Otherwise,
     * with an initial of one letter: a one-letter middle gives 1; a listed middle such as "oa"
     * under the alternative placing gives 2; with no final, a two-letter middle gives 1 and a
     * three-letter middle gives 2; with a final, the result is 2. So "hoa" puts the tone on o and
     * "hoan" puts it on a.
     */
    private int FindCorrectTonePosition()
    {
        int iCorrectTonePosition = 0;

        if (_signPosition < 0)
        {
            if (_middleSyllableLength == 1)
                iCorrectTonePosition = _initialSyllableLength;
            else if (_useAlternativeTonePlacing && UiHelper.containsObject(CacMiddleSyllableCoTheBoDauThanhKieu2, GetMiddleSyllable()))
                iCorrectTonePosition = _initialSyllableLength + 1;
            else if (_finalSyllableLength == 0)
                iCorrectTonePosition = _initialSyllableLength + ((_middleSyllableLength == 3) ? 1 : 0);
            else
                iCorrectTonePosition = _initialSyllableLength + 1;
        }
        else
            iCorrectTonePosition = _signPosition;

        return iCorrectTonePosition;
    }

    /**
     * Returns the longest prefix of str whose every character the validator accepts. The result is
     * "" when the first character fails and str itself when none fails. For example, a validator
     * that accepts only n, g and h turns "nghe" into "ngh".
     */
    private static String GetSequence(String str, Transformer validator)
    {
        for (int i = 0; i < str.length(); i++)
        {
            if (!(Boolean) validator.invoke(str.charAt(i)))
                return (i == 0) ? "" : str.substring(0, i);
        }

        return str;
    }

    /**
     * Resets the parse state only. The three buffers, _modifiedPosition, the flag, the key and the
     * tone placing option are left alone; Clear and Parse empty the buffers themselves.
     */
    private void Initialize()
    {
        _initialSyllableLength = 0;
        _middleSyllableLength = 0;
        _finalSyllableLength = 0;
        _misspelledLength = 0;
        _region = 0;

        _signPosition = -1;
        _tone = Tone.Flat;
        _tonePosition = -1;
        _accentedLetter = 0;
    }

    /**
     * Handles a sign key for a single vowel, for example e to ê. With no sign yet, the sign goes
     * on the toned letter when its base is sourceLetter, or else on the first middle letter equal
     * to sourceLetter, in both cases after a spelling check. When the existing sign already equals
     * mark, the key undoes it through RepeatSign.
     */
    private boolean ProcessSigning(char sourceLetter, char mark)
    {
        boolean result = false;

        if (_middleSyllableLength == 0)
            _canGoiXuLyKyTu = true;
        else
        {
            if (_signPosition < 0)
            {
                // LettersLower holds the toned form of the toned letter, so the loop below would
                // miss it. Comparing its base, _accentedLetter, finds it here.
                if (_accentedLetter == sourceLetter)
                    return CheckSpellThenAddSign(_tonePosition, mark);
                else
                {
                    for (int i = _initialSyllableLength; i < _initialSyllableLength + _middleSyllableLength; i++)
                    {
                        if (LettersLower.charAt(i) == sourceLetter)
                            return CheckSpellThenAddSign(i, mark);
                    }
                    _canGoiXuLyKyTu = true;
                }
            }
            else if (_accentedLetter == mark)
                result = RepeatSign();
            else if (LettersLower.charAt(_signPosition) == mark)
                result = RepeatSign();
            else
                _canGoiXuLyKyTu = true;
        }

        return result;
    }

    /**
     * Works like the two-argument form, but a letter carrying otherMark is switched to mark.
     * Example: with 'a', 'â', 'ă', a press on "ă" gives "â", and another press on "â"
     * removes the sign.
     */
    private boolean ProcessSigning(char sourceLetter, char mark, char otherMark)
    {
        boolean result = false;

        if (_middleSyllableLength == 0)
            _canGoiXuLyKyTu = true;
        else
        {
            if (_signPosition < 0)
            {
                if (_accentedLetter == sourceLetter)
                    return CheckSpellThenAddSign(_tonePosition, mark);
                else
                {
                    for (int i = _initialSyllableLength; i < _initialSyllableLength + _middleSyllableLength; i++)
                    {
                        if (LettersLower.charAt(i) == sourceLetter)
                            return CheckSpellThenAddSign(i, mark);
                    }
                    _canGoiXuLyKyTu = true;
                }
            }
            else if (_tonePosition >= 0)
            {
                // With a tone present, _accentedLetter holds the letter under the tone, so it is
                // compared in place of LettersLower.
                if (_accentedLetter == mark)
                    result = RepeatSign();
                else if (_accentedLetter == otherMark)
                    result = CheckSpellThenAddSign(_signPosition, mark);
                else
                    _canGoiXuLyKyTu = true;
            }
            else
            {
                // Without a tone, the letter at _signPosition is read directly.
                if (LettersLower.charAt(_signPosition) == mark)
                    result = RepeatSign();
                else if (LettersLower.charAt(_signPosition) == otherMark)
                    result = CheckSpellThenAddSign(_signPosition, mark);
                else
                    _canGoiXuLyKyTu = true;
            }
        }

        return result;
    }

    /**
     * _signPosition is cleared before the rewrite, so FindCorrectTonePosition, which
     * ReplaceChangedVowels calls, places any tone by the unsigned rules.
     */
    private void RemoveSignFromVowels(String oldMiddleSyllable, String newMiddleSyllable)
    {
        _signPosition = -1;
        ReplaceChangedVowels(oldMiddleSyllable, newMiddleSyllable);
    }

    /**
     * Needs a tone to be present, because _tonePosition must be a valid index for ReplaceLetter.
     */
    private void RemoveToneInternal()
    {
        ReplaceLetter(_tonePosition, _accentedLetter);
        UpdateModifiedPosition(_tonePosition);

        _tone = Tone.Flat;
        _tonePosition = -1;
        _accentedLetter = 0;
    }

    /**
     * Takes the sign off the letter at _signPosition. When that letter also has the tone,
     * TV.RemoveSignFromAccentedVowels is used and _accentedLetter is refreshed through
     * TV.RemoveTone, so later tone moves put back the unsigned base. The method always returns
     * false and sets the flag, so the key counts as unapplied.
     */
    private boolean RepeatSign()
    {
        if (_signPosition == _tonePosition)
        {
            ReplaceLetter(_signPosition, TV.RemoveSignFromAccentedVowels(LettersLower.charAt(_signPosition)));
            _accentedLetter = TV.RemoveTone(LettersLower.charAt(_signPosition));
        }
        else
            ReplaceLetter(_signPosition, TV.RemoveSign(LettersLower.charAt(_signPosition)));

        UpdateModifiedPosition(_signPosition);
        _signPosition = -1;
        _canGoiXuLyKyTu = true;

        return false;
    }

    /**
     * The shown letter is treated as upper case when it differs from its lower-case twin, and the
     * new letter is then upper-cased too. For example, "A" at index 0 becomes "Â" when 'â' is
     * written.
     */
    private void ReplaceLetter(int index, char letterLower)
    {
        Letters.setCharAt(index, (Letters.charAt(index) == LettersLower.charAt(index)) ? letterLower : Character.toUpperCase(letterLower));
        LettersLower.setCharAt(index, letterLower);
    }

    private void ReplaceVowels(String newMiddleSyllable)
    {
        ReplaceVowels(GetMiddleSyllable(), newMiddleSyllable);
    }

    /**
     * _signPosition is set from the new middle before ReplaceChangedVowels runs, so the tone is
     * placed with the new sign already known.
     */
    private void ReplaceVowels(String oldMiddleSyllable, String newMiddleSyllable)
    {
        _signPosition = _initialSyllableLength + TV.FindSignPosition(newMiddleSyllable);
        ReplaceChangedVowels(oldMiddleSyllable, newMiddleSyllable);
    }

    /**
     * Writes newMiddleSyllable over the middle wherever it differs from oldMiddleSyllable; both
     * must be the same length. An existing tone then moves to the position the rules give for the
     * new vowels.
     */
    private void ReplaceChangedVowels(String oldMiddleSyllable, String newMiddleSyllable)
    {
        // Walks from the last middle letter back to the first, and each changed letter lowers the
        // modified position.
        for (int i = oldMiddleSyllable.length() - 1; i >= 0; i--)
        {
            if (oldMiddleSyllable.charAt(i) != newMiddleSyllable.charAt(i))
            {
                ReplaceLetter(_initialSyllableLength + i, newMiddleSyllable.charAt(i));
                UpdateModifiedPosition(_initialSyllableLength + i);
            }
        }

        // The loop may have overwritten the toned letter with an untoned one, so the tone is
        // placed again at FindCorrectTonePosition. The letter at the old position goes through
        // TV.RemoveTone when the position changes.
        if (_tone != Tone.Flat)
        {
            int oldTonePosition = _tonePosition;
            _tonePosition = FindCorrectTonePosition();

            if (oldTonePosition != _tonePosition)
                ReplaceLetter(oldTonePosition, TV.RemoveTone(LettersLower.charAt(oldTonePosition)));

            _accentedLetter = LettersLower.charAt(_tonePosition);
            ReplaceLetter(_tonePosition, TV.AddTone(LettersLower.charAt(_tonePosition), _tone));
            UpdateModifiedPosition((oldTonePosition < _tonePosition) ? oldTonePosition : _tonePosition);
        }
    }

    /**
     * Keeps the lowest index reported since ResetProperties. -1 counts as no report, so the first
     * report always sets it.
     */
    private void UpdateModifiedPosition(int position)
    {
        if (_modifiedPosition < 0 | _modifiedPosition > position)
            _modifiedPosition = position;
    }

    private void UpdateTone()
    {
        UpdateTone(FindCorrectTonePosition());
    }

    /**
     * Needs a tone to be present. The previous toned letter gets its _accentedLetter back unless
     * it sits at position. _accentedLetter is then taken from position before the tone is added
     * there.
     */
    private void UpdateTone(int position)
    {
        if (_tonePosition != position)
            ReplaceLetter(_tonePosition, _accentedLetter);

        _accentedLetter = LettersLower.charAt(position);
        ReplaceLetter(position, TV.AddTone(LettersLower.charAt(position), _tone));
        _tonePosition = position;
    }

    /**
     * Turns the middle into its signed form from addSignTable if the word still spells. If that
     * fails, "uơ" is tried as "ươ". Otherwise a match in removeSignTable removes the signs. Returns
     * true only when a sign was added; every other path sets _canGoiXuLyKyTu.
     */
    private boolean XuLyKTBoDau(Map addSignTable, Map removeSignTable)
    {
        if (_middleSyllableLength > 0)
        {
            String oldMiddleSyllable = GetMiddleSyllable();
            String newMiddleSyllable = (String) addSignTable.get(oldMiddleSyllable);
            if (newMiddleSyllable != null)
            {
                if (CheckSpellBeforeReplaceMiddleSyllable(newMiddleSyllable, false))
                {
                    ReplaceVowels(oldMiddleSyllable, newMiddleSyllable);
                    return true;
                }
                else if (newMiddleSyllable.equals("uơ") && CheckSpellBeforeReplaceMiddleSyllable("ươ", false))
                {
                    ReplaceVowels(oldMiddleSyllable, "ươ");
                    return true;
                }
            }

            // Reached when no signed form was found or accepted. A match here takes the signs off,
            // yet false is still returned.
            newMiddleSyllable = (String) removeSignTable.get(oldMiddleSyllable);
            if (newMiddleSyllable != null)
            {
                RemoveSignFromVowels(oldMiddleSyllable, newMiddleSyllable);
                _canGoiXuLyKyTu = true;
            }
        }

        _canGoiXuLyKyTu = true;

        return false;
    }

    /**
     * Circumflex command for the whole middle. Through the table, "ie" becomes "iê", and a breve
     * or horn is switched, as when "ơ" becomes "ô". A middle found in XoaDau_AEO_ÂÊÔ loses its
     * circumflex instead.
     */
    public final boolean AEO_ÂÊÔ()
    {
        return XuLyKTBoDau(ThemDau_AEO_ÂÊÔ, XoaDau_AEO_ÂÊÔ);
    }

    public final boolean A_Â()
    {
        return ProcessSigning('a', 'â', 'ă');
    }

    public final boolean A_Ă()
    {
        return ProcessSigning('a', 'ă', 'â');
    }

    /**
     * Parses text onto the end, re-reading the current segment together with the new text so that
     * a run can grow or split. Once part of the word is misspelled, text is only stored. A segment
     * that fails validation keeps its longest valid prefix, and everything after it goes into
     * _misspelledLength.
     */
    public final void Append(String text, boolean spelledLetter)
    {
        // lower holds the text still to be parsed. Each stage puts the current run's letters in
        // front of it, so that run is read again together with the new text.
        String lower = text.toLowerCase();

        // AppendLetters passes false and handles _raw on its own.
        if (spelledLetter)
            _raw.append(text);

        Letters.append(text);
        LettersLower.append(lower);

        if (_misspelledLength > 0)
            return;

        boolean advance = false;
        String initialSyllable = "";
        String middleSyllable = "";

        // Region 0 re-reads the initial run from the start. A word starting with "qu" takes
        // exactly those two letters as its initial, so the u is not read as a vowel.
        if (_region == 0)
        {
            if (_initialSyllableLength > 0)
                lower = GetInitialSyllable() + lower;
            _initialSyllableLength = 0;

            initialSyllable = !lower.startsWith("qu") ? GetSequence(lower, new Transformer<Character, Boolean>() {
                public Boolean invoke(Character input)
                {
                    return TV.IsLowerConsonant(input);
                }
            })
                    : "qu";

            if (initialSyllable.length() > 0)
            {
                _region = 0;

                // When the whole consonant run is not an initial, the longest valid prefix is kept
                // and every letter after it becomes the tail. For example, 5 letters whose
                // 3-letter run is valid only for its first 2 letters give an initial of 2 and a
                // tail of 3. With no valid prefix, the initial is empty and all letters count as
                // misspelled.
                if (!_syllableComposer.IsInitialSyllable(initialSyllable))
                {
                    for (int i = initialSyllable.length() - 1; i > 0; i--)
                    {
                        if (_syllableComposer.IsInitialSyllable(initialSyllable.substring(0, i)))
                        {
                            _initialSyllableLength = i;
                            break;
                        }
                    }
                    _misspelledLength = Letters.length() - _initialSyllableLength;
                    return;
                }
                _initialSyllableLength = initialSyllable.length();
            }

            // Only the text after the initial goes on to the vowel stage. advance makes the middle
            // and final stages run even though _region is still 0.
            lower = lower.substring(_initialSyllableLength);
            advance = true;
        }
        else
            initialSyllable = GetInitialSyllable();

        if (_misspelledLength <= 0)
        {
            boolean checkAccentedLetters = false;
            int offset = -1;

            // The middle is re-read when the initial stage ran or when the word is in the middle,
            // with the previous middle letters put in front of lower.
            if (advance || _region == 1)
            {
                if (_middleSyllableLength > 0)
                    lower = GetMiddleSyllable() + lower;
                _middleSyllableLength = 0;

                middleSyllable = GetSequence(lower, new Transformer<Character, Boolean>() {
                    public Boolean invoke(Character input)
                    {
                        return TV.IsLowerVowel(input);
                    }
                });

                if (middleSyllable.length() > 0)
                {
                    // A g followed by i and at least one more vowel takes the i into the initial
                    // when "gi" is an initial, so "gia" splits as "gi" plus "a".
                    if (middleSyllable.length() > 1 && middleSyllable.charAt(0) == 'i' && initialSyllable.equals("g")
                            && _syllableComposer.IsInitialSyllable("gi"))
                    {
                        _initialSyllableLength = "gi".length();
                        middleSyllable = middleSyllable.substring(1);
                        lower = lower.substring(1);
                        initialSyllable = "gi";
                    }

                    // offset is the index within the middle that TV.FindTonePosition gives, or a
                    // negative value. The letter there is replaced by the result of TV.RemoveTone
                    // before validation, and offset remembers where it was.
                    offset = TV.FindTonePosition(middleSyllable);
                    if (offset >= 0)
                    {
                        char[] chars = middleSyllable.toCharArray();
                        chars[offset] = TV.RemoveTone(chars[offset]);
                        middleSyllable = new String(chars);
                    }

                    // A tone, or a true result from TV.HasAccentedOrSignedLetters, selects
                    // IsInitialMiddleSyllable and IsMiddleSyllable below; otherwise the Unmarked
                    // variants are used.
                    checkAccentedLetters = (offset >= 0) || TV.HasAccentedOrSignedLetters(middleSyllable);

                    if (_initialSyllableLength > 0)
                    {
                        BinaryFunction validator = checkAccentedLetters ? new BinaryFunction<String, String, Boolean>() {
                            public Boolean invoke(String initialSyllable, String middleSyllable)
                            {
                                return _syllableComposer.IsInitialMiddleSyllable(initialSyllable, middleSyllable);
                            }
                        } : new BinaryFunction<String, String, Boolean>() {
                            public Boolean invoke(String initialSyllable, String middleSyllable)
                            {
                                return _syllableComposer.IsUnmarkedInitialMiddleSyllable(initialSyllable, middleSyllable);
                            }
                        };

                        // On rejection the middle is shortened from the end until it is accepted,
                        // and the rest becomes the tail. If no prefix of at least one letter
                        // passes, _middleSyllableLength stays 0, and the final length check later
                        // counts every letter after the initial as misspelled.
                        if (!(Boolean) validator.invoke(initialSyllable, middleSyllable))
                        {
                            for (int i = middleSyllable.length() - 1; i > 0; i--)
                            {
                                if ((Boolean) validator.invoke(initialSyllable, middleSyllable.substring(0, i)))
                                {
                                    _middleSyllableLength = i;
                                    _misspelledLength = Letters.length() - _initialSyllableLength - _middleSyllableLength;
                                    break;
                                }
                            }
                        }
                        else
                            _middleSyllableLength = middleSyllable.length();
                    }
                    else
                    {
                        Transformer validator = checkAccentedLetters ? new Transformer<String, Boolean>() {
                            public Boolean invoke(String middleSyllable)
                            {
                                return _syllableComposer.IsMiddleSyllable(middleSyllable);
                            }
                        } : new Transformer<String, Boolean>() {
                            public Boolean invoke(String middleSyllable)
                            {
                                return _syllableComposer.IsUnmarkedMiddleSyllable(middleSyllable);
                            }
                        };

                        if (!(Boolean) validator.invoke(middleSyllable))
                        {
                            for (int i = middleSyllable.length() - 1; i > 0; i--)
                            {
                                if ((Boolean) validator.invoke(middleSyllable.substring(0, i)))
                                {
                                    _middleSyllableLength = i;
                                    _misspelledLength = Letters.length() - _initialSyllableLength - _middleSyllableLength;
                                    break;
                                }
                            }
                        }
                        else
                            _middleSyllableLength = middleSyllable.length();
                    }

                    if (_middleSyllableLength > 0)
                        _region = 1;

                    // The tone is kept only when it falls inside the accepted middle, and _tone is
                    // read from the shown letter. The toned letter also becomes the sign position
                    // when TV.IsEnglishLowerVowel rejects its base.
                    if (offset >= 0 && offset < _middleSyllableLength)
                    {
                        _tonePosition = _initialSyllableLength + offset;
                        _tone = TV.FindTone(Letters.charAt(_tonePosition));
                        _accentedLetter = middleSyllable.charAt(offset);

                        if (!TV.IsEnglishLowerVowel(_accentedLetter))
                            _signPosition = _tonePosition;
                    }
                    else
                    {
                        // With no tone in the accepted middle, the signed vowel is looked up in
                        // the middle. An index beyond the accepted middle length is ignored.
                        offset = TV.FindSignPosition(middleSyllable);
                        if (offset >= 0)
                            if (offset >= 0 & offset < _middleSyllableLength)
                                _signPosition = _initialSyllableLength + offset;
                    }

                    // lower now starts where the final consonants would begin.
                    lower = lower.substring(_middleSyllableLength);

                    advance = true;
                }
            }
            else
            {
                // In region 2 the middle is not re-read; its letters and tone state decide which
                // final check applies.
                middleSyllable = GetMiddleSyllable();
                checkAccentedLetters = _tonePosition >= 0 || TV.HasAccentedOrSignedLetters(middleSyllable);
            }

            if (_misspelledLength <= 0)
            {
                String finalSyllable = "";

                // The previous final letters are put in front, so a final "n" with an appended "g"
                // is checked as "ng" as a whole.
                if (advance | _region == 2)
                {
                    if (_finalSyllableLength > 0)
                        lower = GetFinalSyllable() + lower;
                    _finalSyllableLength = 0;

                    finalSyllable = GetSequence(lower, new Transformer<Character, Boolean>() {
                        public Boolean invoke(Character input)
                        {
                            return TV.IsLowerConsonant(input);
                        }
                    });

                    if (finalSyllable.length() > 0)
                    {
                        if (checkAccentedLetters)
                        {
                            // Marked middles are checked with IsMiddleFinalSyllable, which also
                            // takes the initial. Unmarked ones use
                            // CouldBeUnmarkedMiddleFinalSyllable, which takes no initial.
                            if (!_syllableComposer.IsMiddleFinalSyllable(initialSyllable, middleSyllable, finalSyllable))
                            {
                                for (int i = finalSyllable.length() - 1; i > 0; i--)
                                {
                                    if (_syllableComposer.IsMiddleFinalSyllable(initialSyllable, middleSyllable, finalSyllable.substring(0, i)))
                                    {
                                        _finalSyllableLength = i;
                                        _misspelledLength = Letters.length() - (_initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
                                        break;
                                    }
                                }
                            }
                            else
                                _finalSyllableLength = finalSyllable.length();
                        }
                        else
                        {
                            if (!_syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(middleSyllable, finalSyllable))
                            {
                                for (int i = finalSyllable.length() - 1; i > 0; i--)
                                {
                                    if (_syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(middleSyllable, finalSyllable.substring(0, i)))
                                    {
                                        _finalSyllableLength = i;
                                        _misspelledLength = Letters.length() - (_initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
                                        break;
                                    }
                                }
                            }
                            else
                                _finalSyllableLength = finalSyllable.length();
                        }

                        if (_finalSyllableLength > 0)
                            _region = 2;
                    }
                }

                // Letters left after the three accepted runs become the tail; for example "ana"
                // reads a as the middle, n as the final and the last a as a tail of 1.
                if (Letters.length() > _initialSyllableLength + _middleSyllableLength + _finalSyllableLength)
                    _misspelledLength = Letters.length() - (_initialSyllableLength + _middleSyllableLength + _finalSyllableLength);
            }
        }
    }

    /**
     * Adds a letter straight to the misspelled tail with no parsing at all. The letter goes into
     * _raw as well.
     */
    public final void AppendChar(char letter, char letterLower)
    {
        _raw.append(letter);
        Letters.append(letter);
        LettersLower.append(letterLower);
        _misspelledLength++;
    }

    /**
     * Appends text only if the result still spells. The append is tried first on a clone, so a
     * failure leaves this word unchanged. If the word already ends with the same letters, those
     * letters are removed instead and the word is parsed again with its keystrokes kept; this path
     * returns true.
     */
    public final boolean AppendLetters(String text)
    {
        String lower = text.toLowerCase();
        boolean result = true;

        // When the key is upper case and text has at least one letter and no upper case letter,
        // text is shown in upper case.
        if (Character.isUpperCase(_key))
        {
            boolean shouldUpper = false;
            int length = text.length();

            for (int i = 0; i < length; i++)
            {
                char c = text.charAt(i);
                if (Character.isLetter(c))
                {
                    if (Character.isUpperCase(c))
                    {
                        shouldUpper = false;
                        break;
                    }
                    shouldUpper = true;
                }
            }

            if (shouldUpper)
                text = text.toUpperCase();
        }

        if (GetLowerLetters().endsWith(lower))
        {
            // The removal length comes from text, which matched the trailing letters above.
            text = Letters.substring(0, Letters.length() - text.length());
            String raw = _raw.toString();

            // Clear empties _raw, so it is saved first and appended after Append. Append is called
            // with false, so the kept letters are not added to _raw a second time.
            Clear();
            Append(text, false);
            _raw.append(raw);

            // The change is reported at the end of the shortened word, where the removed letters
            // began.
            UpdateModifiedPosition(LettersLower.length());
            this._canGoiXuLyKyTu = true;
        }
        else
        {
            Word trial = this.clone();
            trial.Append(text, false);

            if (trial._misspelledLength == 0)
            {
                // The old length is reported before the append, so the first appended letter is
                // the first changed index.
                UpdateModifiedPosition(LettersLower.length());
                Append(text, false);
            }
            else
            {
                this._canGoiXuLyKyTu = true;
                result = false;
            }
        }

        return result;
    }

    /**
     * Removes the last letter and shrinks the part it belonged to: the misspelled tail first, then
     * the final, middle or initial run. The word must not be empty. The last keystroke leaves _raw
     * only when it matches the removed letter. Returns true only when the word becomes empty,
     * after Clear.
     */
    public final boolean Backspace()
    {
        boolean result = false;

        if (_raw.charAt(_raw.length() - 1) == Letters.charAt(Letters.length() - 1))
            _raw.setLength(_raw.length() - 1);

        Letters.setLength(Letters.length() - 1);
        LettersLower.setLength(LettersLower.length() - 1);

        if (Letters.length() == 0)
        {
            result = true;
            Clear();
        }
        else if (_misspelledLength > 0)
        {
            _misspelledLength--;

            // Once the tail is gone the three runs stand alone again, so the tone is checked
            // against FindCorrectTonePosition, which reads their lengths, and moved if needed.
            if (_misspelledLength == 0 && _tone != Tone.Flat)
            {
                int newTonePosition = FindCorrectTonePosition();
                if (newTonePosition != _tonePosition)
                {
                    UpdateModifiedPosition((_tonePosition < newTonePosition) ? _tonePosition : newTonePosition);
                    UpdateTone(newTonePosition);
                }
            }
        }
        else
        {
            // length is the new Letters length, which equals the index of the removed letter; it
            // is compared with _tonePosition and _signPosition below.
            int length = Letters.length();

            if (_finalSyllableLength > 0)
            {
                _finalSyllableLength--;

                // Losing the whole final can move the tone: "hoán" cut back to "hoa" moves it from
                // a at 2 to o at 1. A signed vowel keeps the tone where it is.
                if (_finalSyllableLength == 0)
                {
                    _region = 1;

                    if ((_tonePosition >= 0) & (_signPosition < 0))
                    {
                        int newTonePosition = FindCorrectTonePosition();
                        if (newTonePosition != _tonePosition)
                        {
                            UpdateModifiedPosition((_tonePosition < newTonePosition) ? _tonePosition : newTonePosition);
                            UpdateTone(newTonePosition);
                        }
                    }
                }
            }
            else if (_middleSyllableLength > 0)
            {
                _middleSyllableLength--;

                // When the removed letter was the toned one, the tone goes with it.
                if (_tone != Tone.Flat && length == _tonePosition)
                {
                    _accentedLetter = 0;
                    _tonePosition = -1;
                    _tone = Tone.Flat;
                }

                // When the removed letter was signed and the new last letter is 'ư', the sign
                // moves there, so "ươ" cut to "ư" keeps a sign position.
                if (length == _signPosition)
                {
                    if (LettersLower.charAt(LettersLower.length() - 1) == 'ư')
                        _signPosition = _initialSyllableLength + _middleSyllableLength - 1;
                    else
                        _signPosition = -1;
                }

                // With no vowel left the word returns to region 0. A word that is exactly "gi" is
                // split again as g plus the vowel i, which is how Append reads it.
                if (_middleSyllableLength == 0)
                {
                    _region = 0;

                    if (_initialSyllableLength == 2 && LettersLower.toString().equals("gi"))
                    {
                        _initialSyllableLength = 1;
                        _middleSyllableLength = 1;
                        _region = 1;
                    }
                }
                else if ((_tone != Tone.Flat) & (length != _tonePosition) & (_middleSyllableLength == 2))
                {
                    // A middle cut down to two letters falls under the two-letter rule of
                    // FindCorrectTonePosition, so the tone may need to move.
                    int newTonePosition = FindCorrectTonePosition();
                    if (newTonePosition != _tonePosition)
                    {
                        UpdateModifiedPosition((_tonePosition < newTonePosition) ? _tonePosition : newTonePosition);
                        UpdateTone(newTonePosition);
                    }
                }
            }
            else
                _initialSyllableLength--;
        }

        return result;
    }

    /**
     * Returns true when it finds a problem and false otherwise; HasVowelAndCorrectSpelling and
     * ShouldRestoreRaw read it that way. Region 0 always gives false. Region 1 uses
     * TV.IsUnstopableSyllable and, for longer middles, CouldBeSyllable. Region 2 checks the final
     * against the tone and the middle.
     */
    public final boolean CheckSpell()
    {
        boolean result = false;

        switch (_region)
        {
            default:
                break;
            case 1:
                if (_middleSyllableLength == 1)
                    result = TV.IsUnstopableSyllable(GetMiddleSyllable());
                else
                {
                    String middleSyllable = GetMiddleSyllable();
                    if (TV.IsUnstopableSyllable(middleSyllable) || CheckSpellBeforeReplaceMiddleSyllable(middleSyllable, true) == false)
                        result = true;
                }
                break;
            case 2:
                String finalSyllable = LettersLower.substring(_initialSyllableLength + _middleSyllableLength,
                        _initialSyllableLength + _middleSyllableLength + _finalSyllableLength);

                // A tone strictly between Tone.Sac and Tone.Nang is barred when
                // TV.IsStopFinalSyllable accepts the final, and ProcessTone refuses the same
                // combination.
                boolean toneBarredByStopFinal = false;
                if (_tone > Tone.Flat && (_tone > Tone.Sac & _tone < Tone.Nang))
                    toneBarredByStopFinal = TV.IsStopFinalSyllable(finalSyllable);

                // With no vowel and no such bar, the result stays false.
                if (!toneBarredByStopFinal & _middleSyllableLength > 0)
                {
                    if (!_syllableComposer.IsMiddleFinalSyllable(GetInitialSyllable(), GetMiddleSyllable(), finalSyllable))
                        result = true;
                }
                else
                    result = toneBarredByStopFinal;
                break;
        }

        return result;
    }

    /**
     * _modifiedPosition, the flag and the tone placing option are kept.
     */
    public final void Clear()
    {
        _raw.setLength(0);
        Letters.setLength(0);
        LettersLower.setLength(0);

        Initialize();
    }

    /**
     * Moves an existing tone to FindCorrectTonePosition, and the old letter gets its
     * _accentedLetter back. For example, "hòa" with the alternative placing on moves the tone from
     * o at 1 to a at 2.
     */
    public final void CorrectTonePosition()
    {
        if (_tone != Tone.Flat)
        {
            int correctTonePosition = FindCorrectTonePosition();

            if (_tonePosition != correctTonePosition)
            {
                ReplaceLetter(_tonePosition, _accentedLetter);

                _accentedLetter = LettersLower.charAt(correctTonePosition);
                ReplaceLetter(correctTonePosition, TV.AddTone(_accentedLetter, _tone));

                UpdateModifiedPosition((correctTonePosition < _tonePosition) ? correctTonePosition : _tonePosition);
                _tonePosition = correctTonePosition;
            }
        }
    }

    /**
     * Toggles d and đ at index 0, but only when the initial run is exactly one letter. Turning đ
     * back into d counts as unapplied, so the flag is set and false is returned.
     */
    public final boolean D_Đ()
    {
        boolean result = true;

        if (_initialSyllableLength == 1)
            switch (LettersLower.charAt(0))
            {
                case 'd':
                    ReplaceLetter(0, 'đ');
                    UpdateModifiedPosition(0);
                    break;
                case 'đ':
                    ReplaceLetter(0, 'd');
                    UpdateModifiedPosition(0);
                    _canGoiXuLyKyTu = true;
                    result = false;
                    break;
                default:
                    _canGoiXuLyKyTu = true;
                    result = false;
                    break;
            }
        else
        {
            _canGoiXuLyKyTu = true;
            result = false;
        }

        return result;
    }

    public final boolean E_Ê()
    {
        return ProcessSigning('e', 'ê');
    }

    /**
     * Letters without the misspelled tail, in the shown case.
     */
    public final String GetCorrectSpelledLetters()
    {
        return Letters.substring(0, Letters.length() - _misspelledLength);
    }

    /**
     * Lower-case letters of the final run, or "" when there is none.
     */
    public final String GetFinalSyllable()
    {
        return (_finalSyllableLength == 0) ? "" : LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength
                + _middleSyllableLength + _finalSyllableLength);
    }

    /**
     * Builds a multi-line dump of the buffers and the parse state for inspection.
     */
    public final String GetInfo()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("Letters = " + Letters).append("\n\n");
        sb.append("Raw = " + _raw).append("\n");

        sb.append("region = " + _region).append("\n");
        sb.append("InitialSyllableLength = " + _initialSyllableLength).append("\n");
        sb.append("MiddleSyllableLength = " + _middleSyllableLength).append("\n");
        sb.append("FinalSyllableLength = " + _finalSyllableLength).append("\n");
        sb.append("CD0TV = " + _misspelledLength).append("\n");

        sb.append("SignPosition = " + _signPosition).append("\n");
        sb.append("VTDauThanh = " + _tonePosition).append("\n");
        sb.append("Tone = " + _tone).append("\n");
        if (_accentedLetter != 0)
            sb.append("AccentedLetter = " + _accentedLetter).append("\n");

        return sb.toString();
    }

    /**
     * Lower-case letters of the initial and middle runs; a tone on the middle stays on.
     */
    public final String GetInitialMiddleSyllable()
    {
        return LettersLower.substring(0, _initialSyllableLength + _middleSyllableLength);
    }

    public final String GetInitialSyllable()
    {
        return LettersLower.substring(0, _initialSyllableLength);
    }

    public final String GetLetters()
    {
        return Letters.toString();
    }

    public final String GetLowerLetters()
    {
        return LettersLower.toString();
    }

    /**
     * Everything after the initial in lower case, including any final and any misspelled tail.
     */
    public final String GetMiddleFinalSyllable()
    {
        return LettersLower.substring(_initialSyllableLength);
    }

    /**
     * Returns the middle in lower case with the tone taken off by writing _accentedLetter back at
     * the tone's index, while signs stay. For "hoá" with the tone at 2 this gives "oa". When a
     * tone is set, its index must lie inside the middle.
     */
    public final String GetMiddleSyllable()
    {
        StringBuilder result = new StringBuilder();
        if (_middleSyllableLength > 0)
            if (_tonePosition >= 0)
            {
                if (_middleSyllableLength == 1)
                    result.append(_accentedLetter);
                else
                {
                    result.append(LettersLower.substring(_initialSyllableLength, _initialSyllableLength + _middleSyllableLength));
                    result.setCharAt(_tonePosition - _initialSyllableLength, _accentedLetter);
                }
            }
            else
                result.append(LettersLower.substring(_initialSyllableLength, _initialSyllableLength + _middleSyllableLength));

        return result.toString();
    }

    /**
     * A leading đ does not count here, unlike in getHasSignedOrTonedLetter.
     */
    public final boolean HasSignedOrTonedMiddleSyllable()
    {
        return (_signPosition >= 0 || _tone != Tone.Flat);
    }

    /**
     * True only for a word with a vowel, no misspelled tail and no problem reported by
     * CheckSpell().
     */
    public final boolean HasVowelAndCorrectSpelling()
    {
        return _middleSyllableLength > 0 && _misspelledLength == 0 && CheckSpell() == false;
    }

    /**
     * True when the shown letters differ from the keystrokes, checking the lengths before the
     * contents.
     */
    public final boolean IsModified()
    {
        return (Letters.length() != _raw.length()) || (Letters.toString().equals(_raw.toString()) == false);
    }

    public final boolean O_Ô()
    {
        return XuLyKTBoDau(ThemDau_O_Ô, XoaDau_O_Ô);
    }

    public final boolean O_Ơ()
    {
        return ProcessSigning('o', 'ơ', 'ô');
    }

    /**
     * Resets everything except _modifiedPosition, the flag, the key and the placing option, then
     * reads str through Append, which also copies it into _raw.
     */
    public final void Parse(String str)
    {
        Initialize();
        _raw.setLength(0);
        Letters.setLength(0);
        LettersLower.setLength(0);
        Append(str, true);
    }

    /**
     * Stores a key for ProcessChar. The key enters _raw here, while Letters receives it only in
     * ProcessChar.
     */
    public final void Preprocess(char letter, char letterLower)
    {
        _raw.append(letter);

        _key = letter;
        _keyLower = letterLower;
    }

    /**
     * Extends the runs step by step with the key from Preprocess instead of re-parsing like
     * Append. On a failed check the key stays appended and _misspelledLength becomes 1. Returns
     * true only when an existing tone moved onto the letter just typed.
     */
    public final boolean ProcessChar()
    {
        boolean result = false;
        boolean isMisspelled = false;

        Letters.append(_key);
        LettersLower.append(_keyLower);

        // Vowel keys, as TV.IsEnglishLowerVowel judges them; every other key takes the consonant
        // branch.
        if (TV.IsEnglishLowerVowel(_keyLower))
        {
            switch (_region)
            {
                case 0:
                    // q followed by u makes "qu" the initial and keeps region 0, so the next vowel
                    // starts the middle.
                    if (_initialSyllableLength == 1 && LettersLower.charAt(0) == 'q' && _keyLower == 'u')
                    {
                        _initialSyllableLength = 2;
                        _middleSyllableLength = 0;
                    }
                    else if (_initialSyllableLength > 0)
                    {
                        if (_syllableComposer.IsInitialMiddleSyllable(LettersLower.substring(0, _initialSyllableLength),
                                Character.valueOf(_keyLower).toString()))
                        {
                            _middleSyllableLength = 1;
                            _region = 1;
                        }
                        else
                            isMisspelled = true;
                    }
                    else
                    {
                        _middleSyllableLength = 1;
                        _region = 1;
                    }
                    break;
                case 1:
                    // A fourth vowel is always refused.
                    if (_middleSyllableLength == 3)
                        isMisspelled = true;
                    else if (_signPosition >= 0)
                    {
                        String middleSyllable = GetMiddleSyllable();

                        // ư followed by o is taken with no check; the pair "ưo" is fixed when a
                        // later vowel or final arrives.
                        if (_middleSyllableLength == 1 && middleSyllable.charAt(0) == 'ư' && _keyLower == 'o')
                            _middleSyllableLength++;
                        else
                        {
                            // With "ưo" or "uơ", the new vowel is checked as "ươ" plus the key,
                            // and on success the unhorned letter gets its horn; for example "ưo"
                            // then i is checked as "ươi".
                            boolean hornOnU = middleSyllable.equals("ưo");
                            boolean hornOnO = middleSyllable.equals("uơ");

                            if (hornOnU || hornOnO)
                                middleSyllable = "ươ";

                            middleSyllable += _keyLower;

                            if (_syllableComposer.IsMiddleSyllable(middleSyllable))
                            {
                                _middleSyllableLength++;

                                if (hornOnU)
                                {
                                    // For "ưo" the o becomes ơ and the sign index moves to it, and
                                    // any tone follows the sign there.
                                    ReplaceLetter(_initialSyllableLength + 1, 'ơ');
                                    _signPosition = _initialSyllableLength + 1;

                                    if (_tone != Tone.Flat)
                                    {
                                        UpdateTone(_signPosition);
                                        UpdateModifiedPosition(_initialSyllableLength);
                                    }
                                    else
                                        UpdateModifiedPosition(_initialSyllableLength + 1);
                                }
                                else if (hornOnO)
                                {
                                    ReplaceLetter(_initialSyllableLength, 'ư');
                                    UpdateModifiedPosition(_initialSyllableLength);
                                }
                            }
                            else
                                isMisspelled = true;
                        }
                    }
                    else if (_initialSyllableLength == 1 && _middleSyllableLength == 1 && LettersLower.charAt(0) == 'g'
                            && GetMiddleSyllable().charAt(0) == 'i')
                    {
                        // g, then i, then a vowel: the i joins the initial and the new vowel
                        // becomes the one-letter middle, so a tone on the i moves onto the new
                        // vowel.
                        _initialSyllableLength = 2;
                        _middleSyllableLength = 1;

                        if (_tone != Tone.Flat)
                        {
                            UpdateTone(2);
                            UpdateModifiedPosition(1);
                            result = true;
                        }
                    }
                    else
                    {
                        // The middle grows by one and is kept if IsUnmarkedMiddleSyllable accepts
                        // it; otherwise it shrinks back and the key is marked misspelled.
                        _middleSyllableLength++;

                        if (_syllableComposer.IsUnmarkedMiddleSyllable(GetMiddleSyllable()))
                        {
                            if (_tone != Tone.Flat)
                            {
                                int oldTonePosition = _tonePosition;
                                int tonePosition = FindCorrectTonePosition();
                                if (tonePosition != oldTonePosition)
                                {
                                    UpdateTone(tonePosition);
                                    UpdateModifiedPosition(oldTonePosition);

                                    if (tonePosition == (_initialSyllableLength + _middleSyllableLength) - 1)
                                        result = true;
                                }
                            }
                        }
                        else
                        {
                            _middleSyllableLength--;
                            isMisspelled = true;
                        }
                    }
                    break;
                case 2:
                    // In region 2 a vowel key is always misspelled.
                    isMisspelled = true;
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (_region)
            {
                case 0:
                    // A lone q becomes a one-letter initial without asking the composer; a
                    // following u is handled in the vowel branch.
                    if ((_initialSyllableLength == 0) & (_keyLower == 'q'))
                        _initialSyllableLength = 1;
                    else if (_syllableComposer.IsInitialSyllable(LettersLower.substring(0, _initialSyllableLength + 1)))
                        _initialSyllableLength++;
                    else
                        isMisspelled = true;
                    break;
                case 1:
                    boolean advance = false;
                    boolean hornOnU = false;
                    boolean hornOnO = false;

                    // A consonant after the middle must be a one-letter final, and a one-letter
                    // middle accepts it with no further check.
                    if (_syllableComposer.IsFinalSyllable(Character.valueOf(_keyLower).toString()))
                    {
                        if (_middleSyllableLength == 1)
                            advance = true;
                        else
                        {
                            String middleSyllable = GetMiddleSyllable();
                            hornOnU = middleSyllable.equals("ưo");
                            // hornOnO applies only when getAllowUoCombineWithFinalSyllable is
                            // false; otherwise "uơ" is checked as it stands.
                            hornOnO = middleSyllable.equals("uơ") && !_syllableComposer.getAllowUoCombineWithFinalSyllable();

                            if (hornOnU || hornOnO)
                                middleSyllable = "ươ";

                            // The key is already in LettersLower, so a final length of 1 lets
                            // CheckSpellBeforeReplaceMiddleSyllable read it as the final. The
                            // length is reset afterwards because advance may be false.
                            if (_signPosition >= 0)
                            {
                                _finalSyllableLength = 1;
                                advance = CheckSpellBeforeReplaceMiddleSyllable(middleSyllable, false);
                                _finalSyllableLength = 0;
                            }
                            else
                                advance = _syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(middleSyllable, Character.valueOf(_keyLower).toString());
                        }
                    }

                    if (advance)
                    {
                        _region = 2;

                        if (hornOnU || hornOnO)
                        {
                            if (hornOnU)
                            {
                                ReplaceLetter(_initialSyllableLength + 1, 'ơ');
                                _signPosition = _initialSyllableLength + 1;

                                if (_tone != Tone.Flat)
                                    UpdateTone(_signPosition);
                            }
                            else
                                ReplaceLetter(_initialSyllableLength, 'ư');

                            UpdateModifiedPosition(_initialSyllableLength);
                        }
                        else if (_tone != Tone.Flat)
                        {
                            // The final length is set to 1 first, so FindCorrectTonePosition
                            // applies the rule for a word with a final; "hóa" plus n moves the
                            // tone from o at 1 to a at 2.
                            _finalSyllableLength = 1;

                            int oldTonePosition = _tonePosition;
                            int tonePosition = FindCorrectTonePosition();
                            if (tonePosition != oldTonePosition)
                            {
                                UpdateTone(tonePosition);
                                _finalSyllableLength = 0;
                                UpdateModifiedPosition(oldTonePosition);
                            }
                        }

                        _finalSyllableLength = 1;
                    }
                    else
                        isMisspelled = true;
                    break;
                case 2:
                    boolean extendsFinal = false;
                    String middleSyllable = GetMiddleSyllable();

                    // The candidate final is the current final plus the key, read from
                    // LettersLower. A signed middle is checked with the initial through
                    // CouldBeMiddleFinalSyllable; an unsigned middle goes through
                    // CouldBeUnmarkedMiddleFinalSyllable.
                    if (_signPosition >= 0)
                        extendsFinal = _syllableComposer.CouldBeMiddleFinalSyllable(GetInitialSyllable(), middleSyllable,
                                LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength
                                        + _finalSyllableLength + 1));
                    else
                        extendsFinal = _syllableComposer.CouldBeUnmarkedMiddleFinalSyllable(middleSyllable,
                                LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength + _middleSyllableLength
                                        + _finalSyllableLength + 1));

                    if (extendsFinal)
                        _finalSyllableLength++;
                    else
                        isMisspelled = true;
                    break;
            }
        }

        if (isMisspelled == true)
            _misspelledLength = 1;

        return result;
    }

    /**
     * Applies a tone key. A repeat of the current tone removes it. A tone strictly between
     * Tone.Sac and Tone.Nang is refused before a final that TV.IsStopFinalSyllable accepts. A
     * signed middle other than "ưo" must pass the strict spelling check. Otherwise the tone goes
     * to FindCorrectTonePosition and true is returned.
     */
    public final boolean ProcessTone(int tone)
    {
        boolean success = false;

        if (_middleSyllableLength == 0)
            _canGoiXuLyKyTu = true;
        else if (tone == _tone)
        {
            RemoveToneInternal();
            _canGoiXuLyKyTu = true;
        }
        else if ((_finalSyllableLength > 0 & tone > Tone.Sac & tone < Tone.Nang)
                && TV.IsStopFinalSyllable(LettersLower.substring(_initialSyllableLength + _middleSyllableLength, _initialSyllableLength
                        + _middleSyllableLength + _finalSyllableLength)))
            _canGoiXuLyKyTu = true;
        else if ((_signPosition >= 0)
                && !(LettersLower.substring(_initialSyllableLength, _initialSyllableLength + _middleSyllableLength)).equals("ưo")
                && (CheckSpellBeforeReplaceMiddleSyllable(GetMiddleSyllable(), false) == false))
            _canGoiXuLyKyTu = true;
        else
        {
            _tone = tone;

            int tonePosition = FindCorrectTonePosition();
            // _accentedLetter is 0 only when no tone is set. An existing tone keeps its base
            // letter, and TV.AddTone builds the new tone on it.
            if (_accentedLetter == 0)
                _accentedLetter = LettersLower.charAt(tonePosition);

            ReplaceLetter(tonePosition, TV.AddTone(_accentedLetter, _tone));
            _tonePosition = tonePosition;
            UpdateModifiedPosition(_tonePosition);

            success = true;
        }

        return success;
    }

    /**
     * Drops the last entry of each of the three buffers and sets the tail count to 0, whatever it
     * was before.
     */
    public final void RemoveLastMissSpelledLetter()
    {
        _raw.setLength(_raw.length() - 1);
        Letters.setLength(Letters.length() - 1);
        LettersLower.setLength(LettersLower.length() - 1);
        _misspelledLength = 0;
    }

    /**
     * Cuts the misspelled tail from Letters and LettersLower only. _raw keeps those keystrokes, so
     * IsModified turns true if _raw matched Letters before and the tail was not empty.
     */
    public final void RemoveMissSpelledLetters()
    {
        Letters.setLength(Letters.length() - _misspelledLength);
        LettersLower.setLength(LettersLower.length() - _misspelledLength);
        _misspelledLength = 0;
    }

    /**
     * Removes the tone only from a fully spelled word. A misspelled tail, or the lack of a tone,
     * leaves the word unchanged, sets the flag and returns false.
     */
    public final boolean RemoveTone()
    {
        boolean success = true;
        if (_misspelledLength == 0 && _tone != Tone.Flat)
            RemoveToneInternal();
        else
        {
            _canGoiXuLyKyTu = true;
            success = false;
        }
        return success;
    }

    /**
     * LettersLower gets newFinalSyllable as given. Letters gets it in the case of the old final, or
     * in upper case when the rest of the word is upper case. The modified position starts at the
     * first letter that differs.
     */
    public final void ReplaceFinalSyllable(String newFinalSyllable)
    {
        int finalSyllablePosition = _initialSyllableLength + _middleSyllableLength;
        String oldFinalSyllable = Letters.substring(finalSyllablePosition);

        Letters.setLength(Letters.length() - _finalSyllableLength);
        LettersLower.setLength(LettersLower.length() - _finalSyllableLength);
        LettersLower.append(newFinalSyllable);

        // Letters no longer holds the final here, so the all-upper-case test looks only at the
        // initial and middle.
        if (UiHelper.isAllUpperCase(Letters))
            newFinalSyllable = newFinalSyllable.toUpperCase();
        else
            newFinalSyllable = TV.CheckCase(oldFinalSyllable, newFinalSyllable);

        Letters.append(newFinalSyllable);
        _finalSyllableLength = newFinalSyllable.length();

        finalSyllablePosition = _initialSyllableLength + _middleSyllableLength;
        // For example, replacing "c" with "ch" reports the index just after the old c.
        UpdateModifiedPosition(finalSyllablePosition + UiHelper.commonPrefixLength(oldFinalSyllable, newFinalSyllable));
    }

    /**
     * Swaps the initial run and shifts the sign and tone indexes by the change in length; "d" to
     * "gi" shifts them right by 1.
     */
    public final void ReplaceInitialSyllable(String newInitialSyllable)
    {
        int deltaLength = newInitialSyllable.length() - _initialSyllableLength;
        if (deltaLength != 0)
        {
            if (_signPosition >= 0)
                _signPosition = _signPosition + deltaLength;

            if (_tonePosition >= 0)
                _tonePosition = _tonePosition + deltaLength;
        }

        String oldInitialSyllable = Letters.substring(0, _initialSyllableLength);

        LettersLower.delete(0, _initialSyllableLength);
        Letters.delete(0, _initialSyllableLength);
        LettersLower.insert(0, newInitialSyllable);

        // All-upper-case text makes the new initial upper case; otherwise TV.CheckCase is given
        // the old initial.
        if (UiHelper.isAllUpperCase(Letters))
            newInitialSyllable = newInitialSyllable.toUpperCase();
        else
            newInitialSyllable = TV.CheckCase(oldInitialSyllable, newInitialSyllable);

        Letters.insert(0, newInitialSyllable);
        _initialSyllableLength = newInitialSyllable.length();
        // The modified position is the first index where the old and new initials differ.
        UpdateModifiedPosition(UiHelper.commonPrefixLength(oldInitialSyllable, newInitialSyllable));
    }

    /**
     * Swaps one existing tone for another in place, building it on _accentedLetter. With no tone,
     * or the same tone, nothing changes.
     */
    public final void ReplaceTone(int newTone)
    {
        if (_tone != Tone.Flat & _tone != newTone)
        {
            _tone = newTone;
            ReplaceLetter(_tonePosition, TV.AddTone(_accentedLetter, _tone));
            UpdateModifiedPosition(_tonePosition);
        }
    }

    /**
     * Clears the per-key outputs before a new key, leaving the parse state alone.
     */
    public final void ResetProperties()
    {
        _modifiedPosition = -1;
        _canGoiXuLyKyTu = false;
    }

    public final void RestoreRaw()
    {
        // The common prefix is taken before Parse replaces Letters. Parse leaves _modifiedPosition
        // alone, so the result is the lower of the two; for example, Letters "ab" and _raw "ac"
        // give 1.
        int modifiedPosition = UiHelper.commonPrefixLength(Letters.toString(), _raw.toString());
        Parse(_raw.toString());

        UpdateModifiedPosition(modifiedPosition);
    }

    public final boolean ShouldRestoreRaw()
    {
        // True when the word has a vowel, a sign, a tone or a leading đ, and also either a
        // misspelled tail or a problem reported by CheckSpell().
        return (_middleSyllableLength != 0 && getHasSignedOrTonedLetter() && (_misspelledLength > 0 || CheckSpell()));
    }

    public final boolean UOA_ƯƠĂ()
    {
        return XuLyKTBoDau(ThemDau_UOA_ƯƠĂ, XoaDau_UOA_ƯƠĂ);
    }

    /**
     * Tries to add the letter ư through AppendLetters first. The table path runs instead when the
     * word is in region 1 and the third-from-last _raw entry is u or U, or when AppendLetters
     * refuses. If the word already ends in ư, AppendLetters removes it and returns true, so the
     * table path is skipped. The flag is cleared before the table path because AppendLetters may
     * have set it.
     */
    public final boolean UOA_ƯƠĂ__Ư()
    {
        boolean result = true;

        if ((_region == 1 && _raw.length() >= 3 && Character.toLowerCase(_raw.charAt(_raw.length() - 3)) == 'u') || !AppendLetters("ư"))
        {
            _canGoiXuLyKyTu = false;
            result = XuLyKTBoDau(ThemDau_UOA_ƯƠĂ, XoaDau_UOA_ƯƠĂ);
        }

        return result;
    }

    public final boolean UO_ƯƠ()
    {
        return XuLyKTBoDau(ThemDau_UO_ƯƠ, XoaDau_UO_ƯƠ);
    }

    /**
     * With no second mark, a press on ư undoes it through RepeatSign instead of switching it.
     */
    public final boolean U_Ư()
    {
        return ProcessSigning('u', 'ư');
    }

    /**
     * The copy shares this word's SyllableComposer but has its own buffers, so appending to it
     * leaves this word unchanged.
     */
    @Override
    public final Word clone()
    {
        // Copies the buffers and parse state for trial appends; _key, _keyLower and _canGoiXuLyKyTu
        // are not copied.
        Word copy = new Word(_syllableComposer);

        copy._raw.append(_raw.toString());
        copy.Letters.append(Letters.toString());
        copy.LettersLower.append(LettersLower.toString());
        copy._initialSyllableLength = _initialSyllableLength;
        copy._middleSyllableLength = _middleSyllableLength;
        copy._finalSyllableLength = _finalSyllableLength;

        copy._region = _region;
        copy._signPosition = _signPosition;
        copy._tonePosition = _tonePosition;
        copy._tone = _tone;
        copy._accentedLetter = _accentedLetter;
        copy._misspelledLength = _misspelledLength;
        copy._modifiedPosition = _modifiedPosition;
        copy._useAlternativeTonePlacing = _useAlternativeTonePlacing;

        return copy;
    }

    public final char getAccentedLetter()
    {
        return _accentedLetter;
    }

    public final boolean getCanGoiXuLyKyTu()
    {
        return this._canGoiXuLyKyTu;
    }

    public final int getFinalSyllableLength()
    {
        return _finalSyllableLength;
    }

    /**
     * A leading đ counts here as well. Index 0 is read when no sign or tone is set, so the word
     * must not be empty then.
     */
    public final boolean getHasSignedOrTonedLetter()
    {
        return HasSignedOrTonedMiddleSyllable() || LettersLower.charAt(0) == 'đ';
    }

    public final boolean getHasVowel()
    {
        return _middleSyllableLength > 0;
    }

    public final int getInitialSyllableLength()
    {
        return _initialSyllableLength;
    }

    public final boolean getIsMisspelled()
    {
        return _misspelledLength > 0;
    }

    public final int getMiddleSyllableLength()
    {
        return _middleSyllableLength;
    }

    public final int getMisspelledLength()
    {
        return _misspelledLength;
    }

    public final int getModifiedPosition()
    {
        return _modifiedPosition;
    }

    public final int getRegion()
    {
        return _region;
    }

    public final int getTone()
    {
        return _tone;
    }

    public final int getTonePosition()
    {
        return _tonePosition;
    }

    public final boolean getUseAlternativeTonePlacing()
    {
        return _useAlternativeTonePlacing;
    }

    /**
     * Takes effect at the next tone placement; an existing tone stays put until a call such as
     * CorrectTonePosition places it again.
     */
    public final void setUseAlternativeTonePlacing(boolean value)
    {
        _useAlternativeTonePlacing = value;
    }

    @Override
    public final String toString()
    {
        // Shows the letters in their displayed case, misspelled tail included.
        return Letters.toString();
    }

    /**
     * Assigned only in the constructor that takes it, and passed on to clones; every spelling
     * decision in this class goes through it.
     */
    SyllableComposer _syllableComposer;
}
