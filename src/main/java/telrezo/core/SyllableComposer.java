/*
 * Decides whether strings split into initial, middle and final parts can form a syllable. Each
 * part has a table of groups of strings, and two composing tables list, per initial group, the
 * allowed middle group indices and, per middle group, the allowed final group indices. A lookup
 * finds the first group containing a string, then checks the composing row. Extra middle-to-final
 * pairs stored by SetMiddleFinalSyllables bypass the tables. Is methods need complete parts;
 * CouldBe methods accept only a prefix of the final part; Unmarked methods match middles against
 * groups reduced by TV.RemoveSignAndTone.
 */
package telrezo.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import dortazo.ui.UiHelper;

public class SyllableComposer {

	/**
	 * Starts false; only setAllowUoCombineWithFinalSyllable changes it, and it also rewrites row 4
	 * of _middleFinalSyllableComposing.
	 */
	private boolean _allowUoCombineWithFinalSyllable;
	private String[][] _finalSyllables;
	/**
	 * Maps a middle part to the final part that may follow it, filled by AddMiddleFinalSyllables;
	 * a repeated middle keeps only the last final.
	 */
	private final HashMap _additionalMiddleFinalSyllables = new HashMap ();
	/**
	 * Maps each initial added by AddInitialSyllable to the group syllable it was added beside, so
	 * an initial added next to "gi" is treated like "gi".
	 */
	private final HashMap _equivalentInitialSyllables = new HashMap ();
	private String[][] _initialSyllables;
	/**
	 * Row i lists the middle group indices allowed after initial group i.
	 */
	private int[][] _initialMiddleSyllableComposing;
	private String[][] _middleSyllables;
	/**
	 * Row i holds the distinct reduced forms of _middleSyllables row i, in first-seen order, so
	 * indices line up with the middle groups.
	 */
	private String[][] _unmarkedMiddleSyllables;
	/**
	 * Row i lists the final group indices allowed after middle group i.
	 */
	private int[][] _middleFinalSyllableComposing;
		
	/**
	 * The arrays are stored as given, not copied, so Add, Remove and
	 * setAllowUoCombineWithFinalSyllable replace rows inside the caller's outer arrays.
	 */
	public SyllableComposer (String[][] initialSyllables, String[][] middleSyllables, String[][] finalSyllables,
	                         int[][] initialMiddleComposing, int[][] middleFinalComposing)
	{
		_initialSyllables = initialSyllables;
		// Goes through SetMiddleSyllables so the reduced table is built alongside the middle
		// groups.
		SetMiddleSyllables (middleSyllables);
		_finalSyllables = finalSyllables;
		_initialMiddleSyllableComposing = initialMiddleComposing;
		_middleFinalSyllableComposing = middleFinalComposing;
	}
	
	private int FindFinalSyllableGroup (String syllable)
	{
		return SyllableComposer.FindSyllableGroup (_finalSyllables, syllable);
	}
	
	private int FindInitialSyllableGroup (String syllable)
	{
		return SyllableComposer.FindSyllableGroup (_initialSyllables, syllable);
	}
	
	private int FindMiddleSyllableGroup (String syllable)
	{
		return SyllableComposer.FindSyllableGroup (_middleSyllables, syllable);
	}
	
	/**
	 * Returns the first matching index, so a string listed in two groups always resolves to the
	 * lower one; -1 means no group.
	 */
	private static int FindSyllableGroup (String[][] groups, String syllable)
	{
		for (int index = 0; index < groups.length; index++)
		{
			if (UiHelper.containsObject (groups[index], syllable))
				return index;
		}
		
		return -1;
	}
	
	/**
	 * Checks only the final parts stored as map values, not the middle keys.
	 */
	private boolean IsAdditionalFinalSyllable (String syllable)
	{
		for (Object value : _additionalMiddleFinalSyllables.values ())
		{
			String finalSyllable = (String)value;
			if (syllable.equals (finalSyllable))
				return true;
		}
		
		return false;
	}
	
	private static boolean IsInSyllableGroup (String[][] groups, String syllable)
	{
		for (int index = 0; index < groups.length; index++)
		{
			if (UiHelper.containsObject (groups[index], syllable))
				return true;
		}
		
		return false;
	}
	
	private void SetMiddleSyllables (String[][] middleSyllables)
	{
		_middleSyllables = middleSyllables;
		_unmarkedMiddleSyllables = new String[_middleSyllables.length][];
		for (int index = 0; index < _middleSyllables.length; index++)
		{
			ArrayList list = new ArrayList();
			for (String s : _middleSyllables[index])
			{
				String unmarked = TV.RemoveSignAndTone (s);
				if (!list.contains (unmarked))
					list.add (unmarked);
			}
			
			_unmarkedMiddleSyllables[index] = (String[])list.toArray (new String[0]);
		}
	}
	
	/**
	 * The group is named by any syllable already in it: for example, passing an existing final as
	 * group puts syllable into that final's row. Nothing happens if syllable is already in any
	 * group or group is in none; the row is rebuilt one longer and sorted.
	 */
	public final void AddFinalSyllable (String syllable, String group)
	{
		if (! SyllableComposer.IsInSyllableGroup (_finalSyllables, syllable))
		{
			int index = FindFinalSyllableGroup (group);
			if (index >= 0)
			{
				String[] syllables = new String[_finalSyllables[index].length + 1];
				System.arraycopy (_finalSyllables[index], 0, syllables, 0, _finalSyllables[index].length);
				syllables[syllables.length - 1] = syllable;
				Arrays.sort (syllables);
				_finalSyllables[index] = syllables;
			}
		}
	}
	
	/**
	 * Works like AddFinalSyllable and also records syllable against group in
	 * _equivalentInitialSyllables for the "gi" rule.
	 */
	public final void AddInitialSyllable (String syllable, String group)
	{
		if (! IsInitialSyllable (syllable))
		{
			int index = FindInitialSyllableGroup (group);
			if (index >= 0)
			{
				String[] syllables = new String[_initialSyllables[index].length + 1];
				System.arraycopy (_initialSyllables[index], 0, syllables, 0, _initialSyllables[index].length);
				syllables[syllables.length - 1] = syllable;
				Arrays.sort (syllables);
				_initialSyllables[index] = syllables;
				_equivalentInitialSyllables.put (syllable, group);
			}
		}
	}
	
	/**
	 * Nothing is stored when every character passes TV.IsVowelWithoutTone; when the first one
	 * fails, the middle key is the empty string.
	 */
	public final void AddMiddleFinalSyllables (String syllables)
	{
		// Split at the first non-vowel: the vowels form the middle part, the rest the final part
		for (int index = 0; index < syllables.length (); index++)
		{
			if (! TV.IsVowelWithoutTone (syllables.charAt (index)))
			{
				String middle = syllables.substring (0, index);
				String rest = syllables.substring (index);
				_additionalMiddleFinalSyllables.put (middle, rest);
				break;
			}
		}
	}
	
	public final void ClearAdditionalMiddleFinalSyllables ()
	{
		_additionalMiddleFinalSyllables.clear ();
	}
	
	/**
	 * An empty prefix matches any final, so the check reduces to whether the middle's first group
	 * allows any non-empty final group.
	 */
	public final boolean CouldBeMiddleFinalSyllable (String middle, String prefix)
	{
		if (_additionalMiddleFinalSyllables.containsKey (middle) && ((String)_additionalMiddleFinalSyllables.get (middle)).startsWith (prefix))
			return true;
		
		int index = FindMiddleSyllableGroup (middle);
		if (index >= 0)
		{
			for (int finalGroup : _middleFinalSyllableComposing[index])
			{
				for (String s : _finalSyllables[finalGroup])
				{
					if (s.startsWith (prefix))
						return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Since && binds tighter than ||, the test is: middle is "ê" and the initial is "gi" or was
	 * added beside "gi"; such a middle is then checked as "iê".
	 */
	public final boolean CouldBeMiddleFinalSyllable (String initial, String middle, String prefix)
	{
		if (middle.equals ("ê") && (initial.equals ("gi") || _equivalentInitialSyllables.containsKey (initial) && ((String)_equivalentInitialSyllables.get (initial)).equals ("gi")))
			return CouldBeMiddleFinalSyllable ("iê", prefix);
		return CouldBeMiddleFinalSyllable (middle, prefix);
	}
	
	/**
	 * A null initial or last means that part is absent: with both null only the middle is checked,
	 * otherwise only the parts given are combined.
	 */
	public final boolean CouldBeSyllable (String initial, String middle, String last)
	{
		if ((initial == null) & (last == null))
			return IsMiddleSyllable (middle);
		else if (initial == null)
			return CouldBeMiddleFinalSyllable (middle, last);
		else if (last == null)
			return IsInitialMiddleSyllable (initial, middle);
		else
			return IsInitialMiddleSyllable (initial, middle) && CouldBeMiddleFinalSyllable (initial, middle, last);
	}
	
	/**
	 * Unlike the marked check, this scans every reduced group holding middle rather than only the
	 * first, and succeeds when any of them allows the final's group.
	 */
	public final boolean CouldBeUnmarkedMiddleFinalSyllable (String middle, String syllable)
	{
		if (_additionalMiddleFinalSyllables.containsKey (middle) && syllable.equals (_additionalMiddleFinalSyllables.get (middle)))
			return true;
		
		int finalGroup = FindFinalSyllableGroup (syllable);
		for (int index = 0; index < _unmarkedMiddleSyllables.length; index++)
		{
			if (UiHelper.containsObject (_unmarkedMiddleSyllables[index], middle) && UiHelper.containsInt (_middleFinalSyllableComposing[index], finalGroup))
				return true;
		}
		
		return false;
	}
	
	public final boolean IsFinalSyllable (String syllable)
	{
		return IsInSyllableGroup (_finalSyllables, syllable) || IsAdditionalFinalSyllable (syllable);
	}
	
	public final boolean IsInitialMiddleSyllable (String initial, String middle)
	{
		int initialGroup = FindInitialSyllableGroup (initial);
		if (initialGroup >= 0)
		{
			int middleGroup = FindMiddleSyllableGroup (middle);
			if (middleGroup >= 0)
				return UiHelper.containsInt (_initialMiddleSyllableComposing[initialGroup], middleGroup);
		}
		
		return false;
	}
	
	public final boolean IsInitialSyllable (String syllable)
	{
		return IsInSyllableGroup (_initialSyllables, syllable);
	}
	
	/**
	 * A pair stored by SetMiddleFinalSyllables is accepted before the tables are consulted, even
	 * when middle is in no group.
	 */
	public final boolean IsMiddleFinalSyllable (String middle, String last)
	{
		if (_additionalMiddleFinalSyllables.containsKey (middle) && last.equals (_additionalMiddleFinalSyllables.get (middle)))
			return true;
		
		int middleGroup = FindMiddleSyllableGroup (middle);
		if (middleGroup >= 0)
		{
			int finalGroup = FindFinalSyllableGroup (last);
			if (finalGroup >= 0)
				return UiHelper.containsInt (_middleFinalSyllableComposing[middleGroup], finalGroup);
		}
		
		return false;
	}
	
	public final boolean IsMiddleFinalSyllable (String initial, String middle, String last)
	{
		if (middle.equals ("ê") && (initial.equals ("gi") || _equivalentInitialSyllables.containsKey (initial) && ((String)_equivalentInitialSyllables.get (initial)).equals ("gi")))
			return IsMiddleFinalSyllable ("iê", last);
		return IsMiddleFinalSyllable (middle, last);
	}
		
	/**
	 * Strings longer than three characters are rejected before any group lookup.
	 */
	public final boolean IsMiddleSyllable (String syllable)
	{
		return syllable.length () <= 3 && FindMiddleSyllableGroup (syllable) >= 0;
	}
		
	public final boolean IsSyllable (String initial, String middle, String last)
	{
		if ((initial == null) & (last == null))
			return IsMiddleSyllable (middle);
		else if (initial == null)
			return IsMiddleFinalSyllable (middle, last);
		else if (last == null)
			return IsInitialMiddleSyllable (initial, middle);
		else
			return IsInitialMiddleSyllable (initial, middle) && IsMiddleFinalSyllable (initial, middle, last);
	}
	
	/**
	 * Requires initial to be in an initial group: the index from FindInitialSyllableGroup is used
	 * without a -1 check, so an unknown initial throws ArrayIndexOutOfBoundsException.
	 */
	public final boolean IsUnmarkedInitialMiddleSyllable (String initial, String middle)
	{
		int initialGroup = FindInitialSyllableGroup (initial);
		for (int middleGroup : _initialMiddleSyllableComposing[initialGroup])
		{
			if (UiHelper.containsObject (_unmarkedMiddleSyllables[middleGroup], middle))
				return true;
		}
		
		return false;
	}
	
	public final boolean IsUnmarkedMiddleSyllable (String syllable)
	{
		if (syllable.length () > 3)
			return false;
		
		// A single character is judged by TV.IsEnglishLowerVowel alone, without the reduced
		// groups.
		if (syllable.length () == 1)
			return TV.IsEnglishLowerVowel (syllable.charAt (0));
		
		for (String[] group : _unmarkedMiddleSyllables)
		{
			if (UiHelper.containsObject (group, syllable))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Removes the first occurrence from the first group holding it; the remaining row keeps its
	 * order, and the extra middle-to-final pairs are untouched.
	 */
	public final void RemoveFinalSyllable (String syllable)
	{
		int index = FindFinalSyllableGroup (syllable);
		if (index >= 0)
		{
			ArrayList list = new ArrayList ();
			list.addAll (Arrays.asList (_finalSyllables[index]));
			list.remove (syllable);
			_finalSyllables[index] = (String[])list.toArray (new String[0]);
		}
	}
	
	public final void RemoveInitialSyllable (String syllable)
	{
		int index = FindInitialSyllableGroup (syllable);
		if (index >= 0)
		{
			ArrayList list = new ArrayList ();
			list.addAll (Arrays.asList (_initialSyllables[index]));
			list.remove (syllable);
			_initialSyllables[index] = (String[])list.toArray (new String[0]);
			// Drops the "gi" equivalence as well, so a later re-add records it afresh.
			_equivalentInitialSyllables.remove (syllable);
		}
	}
	
	/**
	 * Replaces all extra pairs with the space-separated tokens given; a null or empty string only
	 * clears them.
	 */
	public final void SetMiddleFinalSyllables (String syllables)
	{
		_additionalMiddleFinalSyllables.clear ();
		if (! DotNetToJavaStringHelper.isNullOrEmpty (syllables))
		{
			// The -1 limit keeps empty tokens from doubled or trailing spaces; they, and single
			// characters, fall to the length check and are skipped.
			for (String syllable : syllables.split ("[ ]", -1))
			{
				if (syllable.length () >= 2)
					AddMiddleFinalSyllables (syllable);
			}
		}
	}
	
	public final boolean getAllowUoCombineWithFinalSyllable ()
	{
		return _allowUoCombineWithFinalSyllable;
	}
	public final void setAllowUoCombineWithFinalSyllable (boolean value)
	{
		// Acts only on a change, so calling it with false before ever setting true leaves the
		// constructor's row 4 as it was.
		if (_allowUoCombineWithFinalSyllable != value)
		{
			_allowUoCombineWithFinalSyllable = value;
			if (_allowUoCombineWithFinalSyllable)
				_middleFinalSyllableComposing[4] = new int[] {1, 2};
			else
				_middleFinalSyllableComposing[4] = new int[0];
		}
	}
}
