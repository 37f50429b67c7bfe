/*
 * Suggestion engine behind the input controller: it filters a dictionary by filter strings from
 * the input processor and shows the matching keyword texts in a SuggestionView. The chosen keyword
 * is reported as a KeywordExpansion on its events dispatcher. Until activate has loaded the
 * dictionary and the saved used-keyword list, initialized is false and most entry points do
 * nothing. A choice reaches selectSuggestion from an in-range key, from a view SelectionEvent or,
 * when a trigger key is set, from TriggerListener. The paused flag stops new suggestions from
 * showing without dropping the loaded state.
 */
package telrezo.ime;

import telrezo.core.CompoundWordDictionaryManager;
import telrezo.core.IDictionary;
import telrezo.core.SuggestionProcessor;
import dortazo.Dispatcher;

public final class SuggestionController implements SuggestionHandler {
	/**
	 * The index is a position in the processor's results, and GetFilterIndex maps it to the filter
	 * string that produced it, which becomes the abbreviation to replace. A pick at index 0 is not
	 * recorded; any later index is stored as last used under the lowercased abbreviation.
	 */
	final void selectSuggestion(int index) {
		String abbreviation = this.processor
				.getFilters()[this.processor.GetFilterIndex(index)];
		int keywordId = this.processor.getResults()[index];
		String expansion = this.processor.GetKeywordText(keywordId);
		if (index > 0) {
			this.processor.AddLastUsedKeyword(abbreviation.toLowerCase(),
					this.processor.getResults()[index]);
		}
		// ExpandListener in InputMethodController receives this and applies the replacement.
		this.events.dispatch(this, new KeywordExpansion(abbreviation,
				expansion));
	}

	private CompoundWordDictionaryManager dictionaryManager;
	private UsedKeywordStore store;
	SuggestionView view;
	private SuggestionProcessor processor;
	private InputSink input;
	private InputSettings settings;
	KeyAction trigger;
	private final Dispatcher events = new Dispatcher();
	/**
	 * Set once by activate after the dictionary and used keywords load, and not cleared anywhere
	 * here.
	 */
	boolean initialized;
	boolean paused;

	public SuggestionController(
			CompoundWordDictionaryManager dictionaryManager,
			IDictionary dictionary, InputSink input, 
			SuggestionView suggestionView,
			UsedKeywordStore store, KeyMap keys) {
		this.dictionaryManager = dictionaryManager;
		this.view = suggestionView;
		this.processor = new SuggestionProcessor(null);
		// With 24 as the maximum, the previous and next keys stay active; they are ignored only
		// when the maximum is 12.
		this.processor.setMaxNumberOfResults(24);
		this.input = input;
		this.settings = this.input.getSettings();
		this.store = store;
		this.input.getSelectionEvents().addListener(
				new PanelStateListener(this));
		this.trigger = null;
		if (this.trigger != null) {
			this.input.sendKeys(this.trigger);
			this.input.getKeyTriggerEvents().addListener(new TriggerListener(this));
		}
	}

	@Override
	public final void handleKeyEvent(KeyStrokeEvent e) {
		// Keys are ignored until the controller is initialised and while the view is hidden; a key
		// taken here is marked enabled, which makes KeyEventListener stop.
		if (!this.initialized || !this.view.isVisible()) return;
		
		KeyStroke keyStroke = e.getKeyStroke();
		int keyCode = keyStroke.getKeyCode();
		
		// The two ignored keys are never taken, even if they fall inside the minKey..maxKey range.
		if (keyCode != this.settings.ignoredKeyTwo
				&& keyCode != this.settings.ignoredKeyOne) {
			if (keyCode == this.settings.previousKey) {
				if (this.processor.getMaxNumberOfResults() != 12) {
					this.view.selectPrevious();
					e.setEnabled(true);
				}
			} else if (keyCode == this.settings.nextKey) {
				if (this.processor.getMaxNumberOfResults() != 12) {
					this.view.selectNext();
					e.setEnabled(true);
				}
			} else {
				Comparable key = keyCode;
				Comparable minKey = this.settings.minKey;
				Comparable maxKey = this.settings.maxKey;
				// The bounds may be configured either way round and are swapped so the range check
				// works; for example, minKey 57 and maxKey 49 become 49..57.
				if (minKey.compareTo(maxKey) >= 0) {
					Comparable temp = minKey;
					minKey = maxKey;
					maxKey = temp;
				}
				if (key.compareTo(minKey) >= 0
						&& key.compareTo(maxKey) <= 0) {
					// Example: range 49..57, key 51 and a view count of 3 give offset 2, so result
					// 5 is chosen when there are at least 6 results.
					int offset = keyCode - (Integer) minKey;
					// A key in range picks the result at the view's count plus the key's offset
					// from the lower key, but only if the processor has that many results.
					if (this.processor.getResults().length > this.view
							.getCount() + offset) {
						this.selectSuggestion(this.view.getCount() + offset);
						e.setEnabled(true);
					}
				}
			}
		}
	}

	@Override
	public final void handleStateEvent(SuggestionStateEvent e) {
		// Marks the state event enabled only when initialised, visible and ready;
		// StateChangeListener resets input for events left unmarked.
		if (this.initialized && this.view.isVisible()) {
			boolean hasItems = e.getCount() > 0;
			int selectedIndex = e.getSelectedIndex();
			if (this.view.isReady()) {
				e.setEnabled(true);
			}
		}
	}

	@Override
	public final void activate(boolean async) {
		this.paused = false;
		// Setup runs only while uninitialised and after the dictionary manager's Init succeeds;
		// otherwise the call just clears paused.
		if (!this.initialized && this.dictionaryManager.Init()) {
			try {
				this.processor.SetTuDien(this.dictionaryManager.getDictionary());
			} catch (OutOfMemoryError e) {
				return;
			}
			// loadUsedKeywords clears the processor's map before reading, so the saved file
			// replaces any entries already there.
			this.store.loadUsedKeywords(this.processor.getUsedKeywords());
			
			SuggestionView suggestionView = this.view;
			// Adding the listener inside the one-time block keeps repeated activate calls from
			// subscribing twice.
			this.view.getEvents().addListener(new SelectionListener(this));
			this.dictionaryManager.Register(this);
			this.initialized = true;
		}
	}

	@Override
	public final void showSuggestions(String[] filters) {
		// While uninitialised or paused, both the view and the processor's filters are left
		// untouched.
		if (!this.initialized)
			return;
		if (this.paused)
			return;
		// Filters are stored even when null; null filters or a null or empty result set show an
		// empty list rather than hiding the view.
		this.processor.setFilters(filters);
		if (filters != null)
		{
			this.processor.Filter();
			int[] results = this.processor.getResults();
			if ((results != null) && (results.length > 0)) {
				String[] keywords = new String[results.length];
				// Result order is kept, so view position i shows the keyword of results[i],
				// matching the index selectSuggestion expects.
				for (int j = 0; j < keywords.length; j++)
					keywords[j] = this.processor.GetKeywordText(results[j]);
				this.view.showSuggestions(keywords);
				return;
			}
		}
		this.view.showSuggestions(new String[0]);
	}

	@Override
	public final boolean isActive() {
		return this.initialized;
	}

	@Override
	public final void hideSuggestions() {
		if (!this.initialized)
			return;
		if (this.view.isVisible()) {
			this.view.hide();
		}
	}

	@Override
	public final void setPaused(boolean paused) {
		// Setting the same value changes nothing. Any change, pausing or resuming, clears and
		// hides a visible view once initialised; the flag itself is updated even before
		// initialisation.
		if (this.paused == paused) {
			return;
		}
		this.paused = paused;
		if (!this.initialized)
			return;
		if (this.view.isVisible()) {
			this.view.showSuggestions(null);
			this.view.hide();
		}
	}

	@Override
	public final void saveUsedKeywords() {
		if (!this.initialized)
			return;
		// UsedKeywordStore writes nothing for an empty map, so the existing file is kept.
		this.store.saveUsedKeywords(this.processor.getUsedKeywords());
	}

	@Override
	public final Dispatcher getEvents() {
		return this.events;
	}

	@Override
	public final boolean isPaused() {
		return this.paused;
	}
}
