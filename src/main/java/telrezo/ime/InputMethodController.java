/*
 * Central controller of the input method: it owns the text processor, the output sink and an
 * optional suggestion handler, and turns sink events into processor calls. The constructor binds
 * configured keys to Provider actions and subscribes listeners for key strokes, state changes, key
 * triggers, clear events and suggestion expansions. Each of those listeners calls back into the
 * package-private fields and helpers here. After a processor change, sendOutput pushes the pending
 * backspaces and text to the sink and refreshSuggestions updates the list. The enabled flag gates
 * processing, and events dispatches a signal each time it flips.
 */
package telrezo.ime;

import telrezo.core.CodeMapUtils;
import telrezo.core.InputProcessor;
import telrezo.core.InputProcessorOutput;
import dortazo.Dispatcher;
import dortazo.Sentinel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class InputMethodController {
	public final Dispatcher events = new Dispatcher();
	InputProcessor processor;
	InputSink sink;

	public final void setCodeMap(HashMap codeMap) {
		this.codeMap = codeMap;
	}

	/**
	 * When false, key strokes still reach the processor if shortcutsEnabled or the two-space macro
	 * is on, but characters go through OnCharNoVNProcessing instead of OnChar.
	 */
	boolean enabled;
	boolean shortcutsEnabled;
	/**
	 * Optional; when null, backspace counts and text are sent to the sink unencoded.
	 */
	HashMap codeMap;

	public final void setEnabled(boolean value) {
		// Only a real change acts: disabling hides suggestions first, then listeners on events get
		// Sentinel.EMPTY. Setting the same value again does nothing.
		if (this.enabled != value) {
			this.enabled = value;
			if ((this.enabled == false) && (this.suggestions != null))
				this.suggestions.hideSuggestions();
			this.events.dispatch(this, Sentinel.EMPTY);
		}
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final InputProcessor getProcessor() {
		return this.processor;
	}

	public final void setShortcutsEnabled(boolean value) {
		this.shortcutsEnabled = value;
	}

	SuggestionHandler suggestions;

	public final HashMap getCodeMap() {
		return this.codeMap;
	}

	public final SuggestionHandler getSuggestions() {
		return this.suggestions;
	}

	/**
	 * Key-to-action pairs, walked in order by KeyTriggerListener; only keys the KeyMap returned as
	 * non-null get a binding.
	 */
	ArrayList bindings;
	private KeyAction toggleKey;
	private KeyAction deleteWordKey;
	private KeyAction undoKey;
	private KeyAction clearKey;
	InputSettings settings;

	/**
	 * Sink, keys and suggestions must be non-null because each is dereferenced here; the
	 * suggestion handler is subscribed before the constructor returns, so its KeywordExpansion
	 * events reach ExpandListener.
	 */
	public InputMethodController(InputProcessor processor, InputSink sink,
			KeyMap keys, SuggestionHandler suggestions,
			Event toggleEventToken) {
		this.processor = processor;
		this.sink = sink;
		this.settings = sink.getSettings();
		this.bindings = new ArrayList();
		this.toggleKey = keys.getToggleKey();
		if (this.toggleKey != null)
			this.bindings.add(new KeyBinding(this.toggleKey, new ToggleAction(
					this, toggleEventToken)));
		this.deleteWordKey = keys.getDeleteWordKey();
		if (this.deleteWordKey != null)
			this.bindings.add(new KeyBinding(this.deleteWordKey,
					new DeleteWordAction(this)));
		this.undoKey = keys.getUndoKey();
		if (this.undoKey != null)
			this.bindings.add(new KeyBinding(this.undoKey, new UndoAction(this)));
		this.clearKey = null;
		if (this.clearKey != null)
			this.bindings.add(new KeyBinding(this.clearKey, new ClearAction(
					this)));
		// Hands each bound key to the sink in binding order, one sendKeys call per key, after all
		// bindings are built.
		for (Iterator itr = this.bindings.iterator(); itr.hasNext();) {
			KeyBinding binding = (KeyBinding) itr.next();
			sink.sendKeys(binding.getKey());
		}
		sink.getKeyEvents().addListener(new KeyEventListener(this));
		sink.getStateEvents().addListener(new StateChangeListener(this));
		sink.getKeyTriggerEvents().addListener(new KeyTriggerListener(this));
		sink.getClearEvents().addListener(new ClearListener(this));
		// The field stays null until here, so listeners added above that check it for null skip
		// suggestions if they run earlier.
		this.suggestions = suggestions;
		this.suggestions.getEvents().addListener(new ExpandListener(this));
	}

	final void refreshSuggestions() {
		// Runs only when enabled and the handler reports itself active; the processor's current
		// suggestion filters decide what is shown.
		if (this.enabled && (this.suggestions != null)) {
			if (this.suggestions.isActive())
				this.suggestions.showSuggestions(this.processor
						.GetSuggestionFilters());
		}
	}

	final void resetInput() {
		this.processor.Clear();

		// With SuggestionController, showSuggestions(null) stores null filters and shows an empty
		// list, unless it is uninitialised or paused.
		if (this.suggestions != null)
			this.suggestions.showSuggestions(null);
	}

	public final void sendOutput() {
		InputProcessorOutput output = this.processor.getOutput();
		// With no pending data nothing is sent, and the output is not reset.
		if (!output.HasData())
			return;
		// Example without a code map: Backspace "ab" and SendString "x" result in replaceText(2,
		// "x").
		int backspaceCount = (output.Backspace == null) ? 0 : output.Backspace.length();
		String text = output.SendString;
		// With a code map, the backspace count becomes the encoded length of the text to remove,
		// and the new text is encoded with the same map.
		if (this.getCodeMap() != null) {
			if (output.Backspace != null) {
				backspaceCount = CodeMapUtils.GetLengthAfterEncoded(this.getCodeMap(),
						output.Backspace);
			}
			if (output.SendString != null) {
				text = CodeMapUtils.Encode(this.getCodeMap(),
						output.SendString);
			}
		}
		this.sink.replaceText(backspaceCount, text);
		// Resetting after sending keeps the next sendOutput call from replaying the same edit.
		this.processor.getOutput().Reset();
	}
}
