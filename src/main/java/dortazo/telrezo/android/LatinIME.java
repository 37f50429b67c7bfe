/*
 * An Android input method service that turns on-screen and hardware key presses into text through
 * an InputMethodController engine, and serves as that engine's InputSink by exposing its event
 * dispatchers. On-screen keys arrive in onKey and hardware keys in onKeyDown and onKeyUp. Both
 * paths go through handleKey, which either buffers modifier codes into a pending sequence or
 * dispatches a KeyStrokeEvent, and the service commits the character itself when no listener
 * claims the event. Shared preferences drive the engine options, key map, code map, macros, layout
 * and feedback, and each change reloads the matching part. Per-field state is reset in
 * onStartInput and onStartInputView.
 */
package dortazo.telrezo.android;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import telrezo.core.CodeMapUtils;
import telrezo.core.CompoundWordDictionaryManager;
import telrezo.core.InputProcessor;
import telrezo.core.Macro;

import telrezo.ime.Event;
import telrezo.ime.InputMethodController;
import telrezo.ime.InputSettings;
import telrezo.ime.InputSink;
import telrezo.ime.KeyAction;
import telrezo.ime.KeyStroke;
import telrezo.ime.KeyStrokeEvent;
import telrezo.ime.KeyTriggerEvent;
import telrezo.ime.StoragePaths;
import telrezo.ime.SuggestionController;
import telrezo.ime.SuggestionHandler;
import telrezo.ime.UsedKeywordStore;
import telrezo.keymap.CodeMapLoader;
import telrezo.keymap.KeyFunctionMapFactory;
import telrezo.keymap.KeyFunctionMapLoader;
import telrezo.keymap.ViqrCodeMapFactory;

import dortazo.Dispatcher;
import dortazo.Listener;
import dortazo.Sentinel;
import dortazo.syllable.SyllableComposerFactory;

import text.StringTransform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Receives key callbacks from the on-screen keyboard, watches preference changes so settings apply
 * at once, and supplies the engine with dispatchers and key settings through InputSink.
 */
public class LatinIME extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, SharedPreferences.OnSharedPreferenceChangeListener,
        InputSink {
    /**
     * Bottom padding read from the "KeyboardPadding" preference and scaled by display density when
     * applied, so 10 on a density-2.0 screen gives 20 pixels.
     */
    private int keyboardPadding;
    /**
     * When set and the input view is shown, volume down and volume up move the cursor left and
     * right instead of changing the volume.
     */
    private boolean moveCursorWithVolumeKeys;
    // Handler for delayed updates
    Handler handler = new LatinIMEHandler(this);
    // Preferences
    SharedPreferences prefs;
    // Keyboard
    KnKeyboardView keyboardView;
    // Candidates view
    CandidateView candidateView;
    // Text view for notifications
    TextView notifyText;
    // Menu dialog
    private AlertDialog dialog;
    // Keyboard switcher
    KeyboardSwitcher keyboardSwitcher;
    // Engine
    InputMethodController engine;
    /**
     * Registered on the engine's events in onCreate, after the engine exists.
     */
    private Listener engineListener = new EnabledSaver(this);
    // Event dispatcher
    final Dispatcher dispatcher = new Dispatcher();
    /**
     * True only while this service writes to the editor itself, so onUpdateSelection can ignore
     * the selection changes its own commits cause.
     */
    private boolean isCommitting;
    // Indicate whether the input started
    boolean isStartingInput;
    // Last locale we've loaded with
    private String locale;
    /**
     * Registered for ringer mode changes in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver ringerModeReceiver = new ConfigReceiver(this);
    // Word separators
    private String wordSeparators;
    // Auto-uppercase
    private boolean autoCap;
    // Screen orientation
    private int orientation;
    // Number of repeated deletes
    private int deleteRepeatCount;
    // Time of the last key
    private long lastKeyTime;
    // All caps toggle
    private boolean shiftLocked;

    /**
     * Modifier key codes recorded since the last non-modifier key; processCandidates and
     * setEnabledState both empty it.
     */
    private final ArrayList pendingKeyCodes = new ArrayList<>();
    /**
     * Dispatchers that the engine gets through the InputSink getters; this class fires keyEvents,
     * keyTriggerEvents and clearEvents itself.
     */
    private final Dispatcher keyEvents = new Dispatcher();
    private final Dispatcher stateEvents;
    private final Dispatcher selectionEvents;
    private final Dispatcher clearEvents;
    /**
     * Key actions registered through sendKeys and matched against each pending modifier sequence
     * in processCandidates.
     */
    private final ArrayList boundKeys;
    private final Dispatcher keyTriggerEvents;

    // Feedback
    private boolean vibrateOn;
    private boolean soundOn;
    private boolean useLongPress;
    /**
     * Vibration length in milliseconds, replaced from preferences in loadPreferences.
     */
    private int vibrateDuration = 40;
    /**
     * Stays -1 until loadPreferences sets it to the stored 0..10 value divided by ten, so the
     * default 5 becomes 0.5.
     */
    private float soundVolume = -1.0f;
    private Vibrator vibrator;
    private AudioManager audioManager;
    /**
     * True when the ringer is in any mode other than normal; key sounds are skipped then.
     */
    private boolean isSilentMode;

    /**
     * Time of the last update reminder in epoch milliseconds; -1 means none has been shown since
     * the service was created.
     */
    private long lastReminderTime;

    /**
     * Repeating timer that runs while a modifier sequence is pending; setTimerRunning replaces it.
     */
    private Timer timer;

    private int shiftState = 0; // 0: off, 1: shift for one char, 2: lock shift
    /**
     * Cycles 0, 1, 2 on each hardware alt press, like shiftState; state 1 is used up by the next
     * character.
     */
    private int altState = 0;

    /**
     * Custom negative codes sent by the on-screen layouts for keys that have no Android
     * equivalent.
     */
    private static final int KEYCODE_CAPS_LOCK = -101;
    private static final int KEYCODE_TOGGLE = -10;
    private static final int KEYCODE_ARROW_UP = -11;
    private static final int KEYCODE_ARROW_DOWN = -12;
    private static final int KEYCODE_ARROW_LEFT = -13;
    private static final int KEYCODE_ARROW_RIGHT = -14;
    /**
     * Matches '\n', the code the layout's enter key sends.
     */
    private static final int KEYCODE_ENTER = 10;

    /**
     * Milliseconds within which another delete press counts as a repeat.
     */
    private static final int QUICK_PRESS = 200;

    /**
     * Message code for the debounced update posted to handler.
     */
    private static final int MSG_DELAYED_UPDATE = 1;

    // Keyboard modes
    private static final int MODE_TEXT = 1;
    /**
     * Layout modes passed to keyboardSwitcher.switchToMode.
     */
    private static final int MODE_NUMBER = 2;
    private static final int MODE_PHONE = 3;
    private static final int MODE_URL = 4;
    private static final int MODE_EMAIL = 5;
    private static final int MODE_SHORT_MESSAGE = 6;

    /**
     * Only the dispatchers, the bound key list and the reminder marker are set here; preferences,
     * engine and views are built in onCreate and the view callbacks.
     */
    public LatinIME() {
        new Dispatcher();
        stateEvents = new Dispatcher();
        new Dispatcher();
        selectionEvents = new Dispatcher();
        clearEvents = new Dispatcher();
        keyTriggerEvents = new Dispatcher();
        boundKeys = new ArrayList<>();
        lastReminderTime = -1L;
    }

    /**
     * Insert a character into the input control.
     *
     * @param character Character.
     */
    private void handleCharInput(char character) {
        // Auto-commit when the separator is pressed
        if (wordSeparators.contains(String.valueOf(character))) {
            // The flag keeps onUpdateSelection from treating the separator's own insertion as an
            // outside edit.
            isCommitting = true;
            // sendKeyChar sends some characters, such as '\n', as key events and commits the rest
            // as text, so editors react to separators as keys.
            sendKeyChar(character);
            isCommitting = false;
            // A separator can start a new sentence, so shift is read from the editor's caps mode
            // again, for example after a period and a space.
            updateShiftFromEditor(getCurrentInputEditorInfo());
        } else {
            // For other chars, commit the character directly
            commitChar(character);
        }
    }

    /**
     * An input method has no activity window, so a dialog must be tied to the keyboard view's
     * window token as an attached dialog; keyboardView must already exist.
     */
    private void showDialogInWindow(AlertDialog dialog) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.token = keyboardView.getWindowToken();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

        window.setAttributes(params);
        // Keeps the dialog from taking input method focus away from the field being edited.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        dialog.show();
    }

    /**
     * Word separators are reloaded from resources for the new locale; handleCharInput uses them to
     * decide between key-style sending and direct commit.
     */
    private void setLocale(String newLocale) {
        locale = newLocale;
        wordSeparators = getResources().getString(R.string.word_separators);
        getResources().getString(R.string.sentence_separators);
    }

    /**
     * Setup the timer state.
     * @param enabled Enable or disable.
     */
    private void setTimerRunning(boolean enabled) {
        // Always stop the timer
        if (timer != null) {
            // Cancel stops the scheduled task, purge drops the cancelled tasks, and clearing the
            // field lets the next call start fresh.
            synchronized (timer) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        }
        // Start the timer if requested
        if (enabled) {
            // A cancelled Timer cannot schedule again, so a new one is made each time; the
            // UpdateTask first runs after one second and then every second.
            timer = new Timer();
            timer.schedule(new UpdateTask(this), 1000L, 1000L);
        }
    }

    /**
     * Perform expansions on keys.
     * This will reset the pending key codes.
     * @param keyCode Key code to match.
     * @return Whether an expansion was actually performed.
     */
    private boolean processCandidates(int keyCode) {
        // Stop timer while processing
        setTimerRunning(false);
        // Find all the matching candidates
        Integer[] codes = (Integer[])pendingKeyCodes.toArray(new Integer[pendingKeyCodes.size()]);
        // Combines the triggering key with the pending modifiers; for example, shift then 'a'
        // gives a combination of the 'a' code and KEYCODE_SHIFT_LEFT.
        KeyCombination matcher = new KeyCombination(keyCode, codes);
        ArrayList matches = new ArrayList<>();
        // Every bound key is tested, so several actions can match one combination and all go into
        // the event.
        for (KeyAction key : (ArrayList<KeyAction>)boundKeys) {
            if (matcher.matches(key)) {
                matches.add(key);
            }
        }
        // Clear all pending entries
        pendingKeyCodes.clear();
        // Perform expansion
        KeyTriggerEvent e = new KeyTriggerEvent((KeyAction[])matches.toArray(
                new KeyAction[matches.size()]));
        keyTriggerEvents.dispatch(this, e);
        // A listener marks the event enabled to claim it; false tells handleKey to pass the key on
        // as a plain stroke.
        return e.getEnabled();
    }

    /**
     * Handle the given input key code and character. If the key code grabbed corresponds
     * to a modifier, simply record the event, awaiting further events.
     * @param keyCode Key code.
     * @param character Character.
     * @return True if the event has been handled, or false otherwise.
     */
    private boolean handleKey(int keyCode, char character) {
        // False means nobody consumed the key and the caller must insert or forward it itself;
        // modifiers always return false.
        boolean result = false;
        // Record the key when it is a modifier,
        // or otherwise, fire the pending sequence and dispatch the key
        if (KeyEvent.isModifierKey(keyCode))
            recordKeyCode(keyCode);
        else {
            // Handle the sequence firing
            if (pendingKeyCodes.size() > 0)
                result = processCandidates(keyCode);
            else
                setTimerRunning(false);
            // Trigger the event
            if (!result) {
                // Not pressed with shift or alt here, since shift and alt handling has already
                // been done by the caller or the sequence matcher.
                KeyStrokeEvent e = new KeyStrokeEvent(new KeyStroke(keyCode, character, false, false));
                keyEvents.dispatch(this, e);
                result = e.getEnabled();
            }
        }
        return result;
    }

    /**
     * Process the pending key sequence.
     */
    static boolean expandPendingKeys(LatinIME ime, int keyCode) {
        // Static entry that runs processCandidates with 0 as the triggering key, which also stops
        // the timer and empties the pending codes.
        return ime.processCandidates(0);
    }

    /**
     * Commits one character directly with the cursor placed after it, bypassing key-event
     * conversion.
     */
    private void commitChar(char character) {
        InputConnection ic = getCurrentInputConnection();

        if (ic != null) {
            isCommitting = true;
            ic.commitText(String.valueOf(character), 1);
            isCommitting = false;
        }
        // Runs even without a connection; updateShiftFromEditor checks the connection itself.
        updateShiftFromEditor(getCurrentInputEditorInfo());
    }

    /**
     * Record a key code. This associates the key with the pending key sequence.
     * @param keyCode Key code.
     */
    private void recordKeyCode(int keyCode) {
        // Restart the timer
        setTimerRunning(false);
        // Stopping and starting again restarts the one-second delay from the latest modifier
        // press.
        setTimerRunning(true);
        // Add to candidates
        pendingKeyCodes.add(keyCode);
    }

    /**
     * Enable the engine with the given state.
     * @param enabled Whether or not to enable the engine.
     */
    private void setEnabledState(boolean enabled) {
        // Pending modifiers are dropped so a sequence begun before the change cannot fire
        // afterwards.
        engine.setEnabled(enabled);
        // Clear all pending codes
        pendingKeyCodes.clear();
    }

    /**
     * Load the code map data.
     */
    private void loadCodeMap() {
        // Fetch the code map key
        String codeKey = prefs.getString(getString(R.string.code_map_key),
                "Unicode");
        // Create the appropriate code map
        CodeMapLoader loader = ViqrCodeMapFactory.create(null);
        // The code map is chosen by the stored preference, "Unicode" by default, and installed
        // into the engine.
        HashMap codeMap = loader.GetCodeMap(codeKey);
        // Activate the new code map
        engine.setCodeMap(codeMap);
        // Fires clearEvents so text composed so far is shown again in the new encoding.
        updateComposingDisplay();
    }

    /**
     * Reads every setting and pushes it into the engine, processor and switcher; it runs from
     * onCreate before any view exists, so the view-touching helpers it calls check for a null
     * keyboard view.
     */
    private void loadPreferences() {
        vibrateOn = prefs.getBoolean("vibrate_on", false);
        soundOn = prefs.getBoolean("sound_on", false);
        autoCap = prefs.getBoolean("auto_cap", true);
        vibrateDuration = prefs.getInt("VibrateDuration", 40);
        // Stored as an integer tenth, for example 7 becomes 0.7 for playSoundEffect.
        soundVolume = prefs.getInt("SoundVolume", 5) / 10.0f;
        moveCursorWithVolumeKeys = prefs.getBoolean("MoveCursorWithVolumeKeys", false);
        // Load key map
        String keyMapKey = prefs.getString("KeyMap", "Telex 2");
        KeyFunctionMapLoader loader = KeyFunctionMapFactory.create(null);
        HashMap keyMap = loader.GetKeyFunctions(keyMapKey);
        // Key map chosen by the "KeyMap" preference, default "Telex 2", handed to the processor.
        engine.getProcessor().setKeyMap(keyMap);
        loadCodeMap();
        // This restores the saved state before any field; onStartInput sets it per field.
        if (getCurrentInputEditorInfo() == null)
            engine.setEnabled(prefs.getBoolean("IsEnabled", true));
        engine.getProcessor().setIsInitialSyllableMacroEnabled(
                prefs.getBoolean("IsInitialSyllableMacroEnabled", false));
        engine.getProcessor().setIsFinalSyllableMacroEnabled(
                prefs.getBoolean("IsFinalSyllableMacroEnabled", false));
        engine.getProcessor().setTuThemDauSac(
                prefs.getBoolean("TuThemDauSac", false));
        // Macros stay on in the processor; the preference below only decides whether shortcuts
        // work while the engine is disabled.
        engine.getProcessor().setIsMacroEnabled(true);
        engine.setShortcutsEnabled(prefs.getBoolean("IsMacroEnabledWhenDisabled",
                false));
        engine.getProcessor().setUseLessCommonInitialSyllables(
                prefs.getBoolean("UseLessCommonInitialSyllables", true));
        engine.getProcessor().setUseAlternativeTonePlacing(
                prefs.getBoolean("UseAlternativeTonePlacing", false));
        engine.getProcessor().setRestoreMisspelledWord(
                prefs.getBoolean("RestoreMisspelledWord", true));
        engine.getProcessor().setAllowContinuousWords(
                prefs.getBoolean("AllowContinuousWords", false));
        // An empty string is the default when no custom syllables are stored.
        engine.getProcessor().getSyllableComposer().SetMiddleFinalSyllables(
                prefs.getString("CustomMiddleFinalSyllables", ""));
        loadMacros();
        // Activate suggestions
        SuggestionHandler suggest = engine.getSuggestions();
        // Suggestions are activated only when the engine has a suggestion handler.
        if (suggest != null)
            suggest.activate(true);
        // Show or hide the numeric keyboard
        keyboardSwitcher.setNumberRowShown(prefs.getBoolean("ShowNumericKeys", false));
        keyboardSwitcher.setArrowRowShown(prefs.getBoolean("ShowArrows", false));
        keyboardSwitcher.setSettingsKeyReplaced(prefs.getBoolean("ReplaceSettingKeyByCloseKey",
                false));
        // Row height as a percentage, 100 meaning the normal height.
        keyboardSwitcher.setRowHeightPercent(prefs.getInt("KeyHeightScaling", 100));
        applyKeyboardPadding();
        // A rebuilt layout comes shifted: take the shift from the field again
        updateShiftFromEditor(getCurrentInputEditorInfo());
        // Check long press
        useLongPress = prefs.getBoolean("UseLongPress", false);
    }

    /**
     * Load the user-defined macros.
     */
    private void loadMacros() {
        // Load the raw macros form
        String rawMacros = prefs.getString("Macros", "");
        // An empty preference installs an empty array, so previously loaded macros are removed.
        if (rawMacros.length() > 0) {
            // Parse the macros
            ArrayList macrosList = new ArrayList<>();
            // One macro per line as key=value, split at the first '=', so "a=b=c" gives key "a"
            // and value "b=c".
            String[] lines = rawMacros.split("\n");
            for (String line: lines) {
                int separator = line.indexOf('=');
                // Rejects lines with an empty key or empty value, such as "=x" or "ab=", and lines
                // without '='.
                if (separator > 0 && separator < line.length() - 1)
                    macrosList.add(new Macro(line.substring(0, separator), line.substring(separator + 1)));
            }
            // Save the list of macros
            engine.getProcessor().setMacros(
                    (Macro[])macrosList.toArray(new Macro[macrosList.size()]));
        } else
            engine.getProcessor().setMacros(new Macro[0]);
    }

    /**
     * The switcher stores the value for new layouts; an existing view is also padded at once.
     */
    private void applyKeyboardPadding() {
        keyboardPadding = prefs.getInt("KeyboardPadding", 0);
        keyboardSwitcher.setKeyboardPadding(keyboardPadding);
        // Update the existing keyboard
        if (keyboardView != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            keyboardView.setPadding(0, 0, 0, (int)(dm.density * keyboardPadding));
        }
    }

    /**
     * Open the settings activity.
     */
    static void openSettings(LatinIME ime) {
        // The input view is closed first so the keyboard does not stay over the settings screen.
        ime.closeInputView();
        Intent intent = new Intent();
        intent.setClass(ime, LatinIMESettings.class);
        // Starting an activity from a service context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ime.startActivity(intent);
    }

    /**
     * Update the toggle button on the current keyboard layout, if it exists.
     */
    final void updateToggleKey() {
        // Find the toggle key and update its state
        List<Keyboard.Key> keys = keyboardView.getKeyboard().getKeys();
        // Only the first key whose primary code is KEYCODE_TOGGLE is updated, and only that key is
        // redrawn; keyboardView must hold a keyboard.
        for (int i = 0, s = keys.size(); i < s; ++i) {
            Keyboard.Key key = keys.get(i);
            if (key.codes[0] == KEYCODE_TOGGLE) {
                key.on = engine.isEnabled();
                keyboardView.invalidateKey(i);
                break;
            }
        }
    }

    /**
     * Update the candidates view state, given the current state of the engine.
     */
    final void updateCandidatesViewShown() {
        SuggestionHandler suggest = engine.getSuggestions();
        // The candidate strip shows only if the engine is enabled, suggestions exist, are active
        // and not paused, and the input view is visible; any failing test hides it.
        if (!engine.isEnabled() || suggest == null || !suggest.isActive() ||
                suggest.isPaused() || !isInputViewShown())
            // Hide candidates view
            super.setCandidatesViewShown(false);
        else
            // Show candidates view
            super.setCandidatesViewShown(true);
    }

    /**
     * Toggle the state for the arrow keys.
     */
    static void toggleArrows(LatinIME ime) {
        // Flips the arrow row, then saves the new state; the commit fires
        // onSharedPreferenceChanged, which runs the full loadPreferences because "ShowArrows" has
        // no special case there.
        ime.keyboardSwitcher.setArrowRowShown(!ime.keyboardSwitcher.isArrowRowShown());
        ime.updateToggleKey();
        SharedPreferences.Editor edit = ime.prefs.edit();
        edit.putBoolean("ShowArrows", ime.keyboardSwitcher.isArrowRowShown());
        edit.commit();
    }

    /**
     * Update the composing display, given the current state of the engine.
     */
    private void updateComposingDisplay() {
        // Update all displays
        clearEvents.dispatch(this, Sentinel.EMPTY);
    }

    /**
     * Copy the selected text, if any, and open the macro editor.
     */
    static void addMacro(LatinIME ime) {
        // Nothing happens without a connection or extracted text; with them, a nonempty selection
        // is copied to the clipboard and then the macro editor opens.
        InputConnection ic = ime.getCurrentInputConnection();
        if (ic != null) {
            ExtractedText txt = ic.getExtractedText(new ExtractedTextRequest(), 0);
            if (txt != null) {
                // A collapsed selection, where start equals end, copies nothing.
                if (txt.selectionStart < txt.selectionEnd) {
                    ((ClipboardManager)ime.getSystemService(CLIPBOARD_SERVICE))
                            .setText(txt.text.subSequence(txt.selectionStart, txt.selectionEnd));
                }
                Intent intent = new Intent();
                intent.setClass(ime, AddMacro.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ime.startActivity(intent);
            }
        }
    }

    /**
     * Theme index 0 is used when none is stored; the bold option overrides all three paints.
     */
    final KeyboardTheme buildTheme() {
        KeyboardTheme theme = KeyboardTheme.createTheme(prefs.getInt("Theme", 0),
                getResources());
        if (prefs.getBoolean("AlwaysDrawBold", false)) {
            theme.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.hintPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return theme;
    }

    private void scheduleDelayedUpdate() {
        // Removing any queued message first debounces the update: repeated calls keep a single
        // message, which fires 300 ms after the last call.
        handler.removeMessages(MSG_DELAYED_UPDATE);
        handler.sendMessageDelayed(handler.obtainMessage(
                                        MSG_DELAYED_UPDATE), 300L);
    }

    /**
     * Handle the event for the shift key.
     */
    private void handleShiftKey() {
        // In text mode a press cycles off, one-shot shift and lock: unshifted becomes shifted;
        // shifted becomes locked through toggleShift and stays shifted; locked unlocks and
        // shifted(false || !true) gives off. Other modes swap the symbol layout instead.
        if (keyboardSwitcher.isTextMode()) {
            if (keyboardView.getKeyboard().isShifted())
                toggleShift();
            keyboardView.setShifted(shiftLocked || !keyboardView.isShifted());
        } else {
            keyboardSwitcher.toggleSymbols();
            updateToggleKey();
        }
    }

    /**
     * Close the input window.
     */
    final void closeInputView() {
        // Hide the input view
        requestHideSelf(0);
        // Let the keyboard know that we're closing, to forcefully release keys
        keyboardView.closing();
        // Pause the suggestions
        SuggestionHandler suggestions = engine.getSuggestions();
        // Suggestions are paused rather than turned off, and onStartInputView resumes them.
        if (suggestions != null && suggestions.isActive())
            suggestions.setPaused(true);
    }

    private void toggleShift() {
        // Only flips the lock flag; the shifted state of the view is set by the callers, and the
        // keyboard is cast to VietnameseKeyboard only in text mode.
        shiftLocked = !shiftLocked;
        if (keyboardSwitcher.isTextMode()) {
            VietnameseKeyboard vkb = (VietnameseKeyboard)keyboardView.getKeyboard();
            vkb.setShiftOn(shiftLocked);
        }
    }

    /**
     * Update the volume state.
     */
    final void updateRingerMode() {
        // The audio service is fetched on first use; both silent and vibrate modes count as
        // silent.
        if (audioManager == null)
            audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        if (audioManager != null)
            isSilentMode = (audioManager.getRingerMode() !=
                    AudioManager.RINGER_MODE_NORMAL);
    }

    /**
     * Toggle the state for numeric keys.
     */
    final void toggleNumericKeys() {
        // The new state is saved like toggleArrows, so the commit also reloads preferences through
        // the change listener.
        keyboardSwitcher.setNumberRowShown(!keyboardSwitcher.isNumberRowShown());
        updateToggleKey();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("ShowNumericKeys", keyboardSwitcher.isNumberRowShown());
        edit.commit();
    }

    /**
     * Swaps the alternate layout, then restores the shift lock, the editor's caps shift and the
     * toggle key on the new keyboard, which may come unshifted.
     */
    private void resetKeyboardState() {
        // Reset the state of the keyboard
        keyboardSwitcher.toggleAlternateLayout();
        if (shiftLocked && keyboardSwitcher.isTextMode())
            ((VietnameseKeyboard)keyboardView.getKeyboard()).setShiftOn(shiftLocked);
        updateShiftFromEditor(getCurrentInputEditorInfo());
        updateToggleKey();
    }

    /**
     * Parses a fixed timestamp constant into epoch milliseconds on each call; onStartInputView
     * compares the current time against it.
     */
    @SuppressLint("SimpleDateFormat")
    private static long getReferenceTimeMillis() {
        SimpleDateFormat sdfIn = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ssZZZZ");
        Date date = null;
        try {
            date = sdfIn.parse("2015-08-01T00:00:00+0000");
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return date.getTime();
    }

    @Override
    public final Dispatcher getKeyEvents() {
        return keyEvents;
    }

    @Override
    public final void replaceText(int length, String text) {
        // Deletes length characters before the cursor and commits text in one batch edit, so the
        // editor sees a single change; for example, length 3 with "abc" swaps the last three
        // characters for "abc".
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            isCommitting = true;
            ic.beginBatchEdit();
            ic.deleteSurroundingText(length, 0);
            // A null text makes this a pure deletion.
            if (text != null)
                ic.commitText(text, 1);
            ic.endBatchEdit();
            isCommitting = false;
            updateShiftFromEditor(getCurrentInputEditorInfo());
        }
    }

    /**
     * Shift is shown when locked or when the editor's caps mode at the cursor is nonzero and
     * autoCap is on; outside text mode, or without a view or connection, nothing changes.
     */
    public final void updateShiftFromEditor(EditorInfo info) {
        boolean caps = false;
        InputConnection ic = getCurrentInputConnection();
        if (info != null && keyboardView != null && keyboardSwitcher.isTextMode()
                && ic != null) {
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            if (autoCap && editorInfo != null && editorInfo.inputType
                    != InputType.TYPE_NULL) {
                // Nonzero means the editor wants a capital here, for example at the start of a
                // sentence.
                caps = ic.getCursorCapsMode(info.inputType) != 0;
            }
            keyboardView.setShifted(shiftLocked || caps);
        }
    }

    @Override
    public final void sendKeys(KeyAction... keys) {
        for (KeyAction key : keys)
            boundKeys.add(key);
    }

    @Override
    public final Dispatcher getStateEvents() {
        return stateEvents;
    }

    @Override
    public final Dispatcher getSelectionEvents() {
        return selectionEvents;
    }

    @Override
    public final Dispatcher getClearEvents() {
        return clearEvents;
    }

    @Override
    public final InputSettings getSettings() {
        // A fresh settings object on every call: delete is backspace, space is space, tab and
        // enter end a word, up and down are ignored, and the remaining slots are -1.
        InputSettings settings = new InputSettings();
        settings.resetKey = -1;
        settings.backspaceKey = KeyEvent.KEYCODE_DEL;
        settings.spaceKey = KeyEvent.KEYCODE_SPACE;
        settings.endWordKeyThree = -1;
        settings.endWordKeyOne = KeyEvent.KEYCODE_TAB;
        settings.endWordKeyTwo = KeyEvent.KEYCODE_ENTER;
        settings.minKey = -1;
        settings.maxKey = -1;
        settings.ignoredKeyOne = KeyEvent.KEYCODE_DPAD_UP;
        settings.ignoredKeyTwo = KeyEvent.KEYCODE_DPAD_DOWN;
        settings.previousKey = -1;
        settings.nextKey = -1;
        return settings;
    }

    @Override
    public final Dispatcher getKeyTriggerEvents() {
        return keyTriggerEvents;
    }

    /**
     * Opens a theme picker attached to the keyboard window, preselecting the stored theme.
     */
    protected final void showThemeDialog() {
        // Set up the dialog builder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(getResources().getString(R.string.select_theme));
        // Load the currently set theme
        int theme = prefs.getInt("Theme", 0);
        ThemeClickListener themeCommand = new ThemeClickListener(this, theme);
        try {
            // Try to create a single choice list
            builder.setSingleChoiceItems(R.array.themes, theme, themeCommand);
            // If the single-choice list fails, a plain list with the same listener is built
            // instead.
            showDialogInWindow(builder.create());
        } catch (Exception e) {
            // Otherwise add a simple list
            builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle(getResources().getString(R.string.select_theme));
            builder.setItems(R.array.themes, themeCommand);
            showDialogInWindow(builder.create());
        }
    }

    public final void openUpdateDialog() {
        // Uses the application context with a new task, since the service has no activity to start
        // from.
        Intent intent = new Intent(getApplicationContext(), UpdateDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    @Override
    public void hideWindow() {
        // The menu dialog is tied to the keyboard window token, so it is dismissed and dropped
        // when the window hides.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        super.hideWindow();
    }

    @Override
    public void onComputeInsets(Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Outside fullscreen, the app's content is laid out above the whole visible input area
        // instead of partly behind it.
        if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    /**
     * A locale change reloads separators; the switcher is created if this runs before onCreate set
     * it, then every layout is rebuilt for the new width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // If our locale has changed
        if (!TextUtils.equals(newConfig.locale.toString(), locale))
            setLocale(newConfig.locale.toString());
        // Remember the orientation
        if (newConfig.orientation != orientation)
            orientation = newConfig.orientation;
        if (keyboardSwitcher == null)
            keyboardSwitcher = new KeyboardSwitcher(this);
        // Refresh the keyboards
        keyboardSwitcher.refreshForWidth(true);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        // Order matters here: the switcher and prefs must exist before the engine, and the engine
        // before loadPreferences, which configures all of them.
        super.onCreate();
        // Set up the keyboard switcher
        keyboardSwitcher = new KeyboardSwitcher(this);
        Configuration conf = getResources().getConfiguration();
        // Get locale
        setLocale(conf.locale.toString());
        // Screen orientation
        orientation = conf.orientation;
        // Vibration duration
        getResources().getInteger(R.integer.vibrate_duration_ms);
        // Listen for ringer mode changes
        IntentFilter filter = new IntentFilter(
                AudioManager.RINGER_MODE_CHANGED_ACTION);
        registerReceiver(ringerModeReceiver, filter);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // One compound word manager is shared by the processor and the suggestion controller.
        CompoundWordDictionaryManager compoundWords = new CompoundWordDictionaryManager(
                new ResourceDictionaryProvider(this));
        // Create the processor with the syllable composer
        InputProcessor processor = new InputProcessor(compoundWords,
                SyllableComposerFactory.create(new StringTransform(194)
                .apply("CacPAD.Count = 3\nCacPAD.0 = b ch d \u0111 g gh l m n nh p ph r s t tr v\nCacPAD.1 = c h k kh qu th\nCacPAD.2 = gi ng ngh x\nCacNA.Count = 6\nCacNA.0 = \u00ea i ua u\u00ea uy y\nCacNA.1 = a i\u00ea oa uy\u00ea y\u00ea\nCacNA.2 = \u00e2 \u0103 e o oo \u00f4 \u01a1 oe u \u01b0 u\u00e2 u\u00f4 \u01b0\u01a1\nCacNA.3 = o\u0103\nCacNA.4 = u\u01a1\nCacNA.5 = ai ao au \u00e2u ay \u00e2y eo \u00eau ia i\u00eau iu oai oao oay oeo oi \u00f4i \u01a1i \u01b0a u\u00e2y ui \u01b0i u\u00f4i \u01b0\u01a1i \u01b0\u01a1u \u01b0u uya uyu y\u00eau\nCacPAC.Count = 3\nCacPAC.0 = ch nh\nCacPAC.1 = c ng\nCacPAC.2 = m n p t\n\nPAD_NA.0 = 0 1 2 5\nPAD_NA.1 = 0 1 2 3 4 5\nPAD_NA.2 = 0 1 2 3 5\n\nNA_PAC.0 = 0 2\nNA_PAC.1 = 0 1 2\nNA_PAC.2 = 1 2\nNA_PAC.3 = 1 2\nNA_PAC.4 = \nNA_PAC.5 = ")),
                null, new NullClipboardService());
        // Create the engine
        engine = new InputMethodController(processor, this,
                new KeySequenceProvider(),
                new SuggestionController(compoundWords, null, this, new SuggestionViewAdapter(this),
                        new UsedKeywordStore(new StoragePaths()),
                        new KeySequenceProvider()),
                new Event());
        // Enable the double space to dot macro
        engine.getProcessor().SetIs2SpaceToDotMacroEnabled(true);
        // Listening starts only after the engine is fully built and before preferences set its
        // enabled state.
        engine.events.addListener(engineListener);
        // Load preferences
        loadPreferences();
    }

    /**
     * Create the candidate view.
     */
    @Override
    public View onCreateCandidatesView() {
        // Refresh the keyboards
        keyboardSwitcher.refreshForWidth(true);
        // Create the candidate view
        CandidateViewContainer view =
                (CandidateViewContainer)getLayoutInflater().inflate(
                        R.layout.candidates, null);
        // findViews runs before the lookups; candidateView is assigned before the dispatch, so
        // dispatcher listeners can use it.
        view.findViews();
        candidateView = (CandidateView)view.findViewById(R.id.candidates);
        // Notify the dispatcher listeners
        dispatcher.dispatch(this, Sentinel.EMPTY);
        // Get the text view to display notifications
        notifyText = (TextView)view.findViewById(R.id.text_notify);
        // The notification text view may be absent from the layout, so the click listener is only
        // set when it exists.
        if (notifyText != null)
            notifyText.setOnClickListener(new LinkClickListener(this));
        return view;
    }

    @Override
    public View onCreateInputView() {
        // The theme and padding are applied before the switcher gets the view, then layouts are
        // rebuilt and text mode is selected.
        keyboardView = (KnKeyboardView)getLayoutInflater().inflate(
                R.layout.input, null);
        keyboardView.setKeyDrawables(buildTheme());
        applyKeyboardPadding();
        keyboardView.setOnKeyboardActionListener(this);
        keyboardSwitcher.keyboardView = keyboardView;
        keyboardSwitcher.refreshForWidth(true);
        keyboardSwitcher.switchToMode(MODE_TEXT, 0);
        return keyboardView;
    }

    @Override
    public void onDestroy() {
        // Used keywords are saved only when suggestions exist and are active, before listeners and
        // the receiver are removed.
        SuggestionHandler suggest = engine.getSuggestions();
        if (suggest != null && suggest.isActive())
            suggest.saveUsedKeywords();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(ringerModeReceiver);
        super.onDestroy();
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();

        // Releases any held on-screen keys when the field loses input.
        if (keyboardView != null) keyboardView.closing();
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        ExtractedText txt;
        InputConnection ic;
        // Handle key repeat update
        long when = SystemClock.uptimeMillis();
        // The repeat count survives only for a delete pressed within QUICK_PRESS of the previous
        // key; with the last key at 1000 ms, a delete at 1150 keeps counting, one at 1250 resets
        // it.
        if (primaryCode != Keyboard.KEYCODE_DELETE || when > lastKeyTime + QUICK_PRESS)
            deleteRepeatCount = 0;
        lastKeyTime = when;
        switch (primaryCode) {
            case KEYCODE_CAPS_LOCK:
                // Unlocked: toggleShift locks. Locked: handleShiftKey on the shifted keyboard
                // unlocks and unshifts it.
                if (shiftLocked)
                    handleShiftKey();
                else
                    toggleShift();
                break;
            case KEYCODE_ARROW_RIGHT:
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                break;
            case KEYCODE_ARROW_LEFT:
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                break;
            case KEYCODE_ARROW_DOWN:
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
                break;
            case KEYCODE_ARROW_UP:
                sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
                break;
            // Handled elsewhere; the toggle key only shows the engine state here.
            case KEYCODE_TOGGLE:
                break;
            case Keyboard.KEYCODE_DELETE:
                ic = getCurrentInputConnection();
                if (ic != null) {
                    // A whole word is deleted only when shift is a one-shot shift, not a lock, and
                    // the processor holds composed text; otherwise single-character delete
                    // follows.
                    if (shiftLocked || !keyboardView.isShifted() ||
                            !engine.getProcessor().getHasData())
                        try {
                            txt = ic.getExtractedText(new ExtractedTextRequest(), 0);
                        } catch (Exception e) {
                            txt = null;
                        }
                    else {
                        engine.getProcessor().DeleteWord();
                        engine.sendOutput();
                        break;
                    }
                    // With no selection, the engine may handle delete; if not, one character
                    // before the cursor is removed and counted as a repeat. A selection or missing
                    // text sends a real DEL so the editor clears it.
                    if (txt != null && txt.selectionEnd == txt.selectionStart) {
                        if (!handleKey(KeyEvent.KEYCODE_DEL, (char) 0)) {
                            ic.deleteSurroundingText(1, 0);
                            scheduleDelayedUpdate();
                            ++deleteRepeatCount;
                        }
                    } else
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                break;
            case Keyboard.KEYCODE_DONE:
                // Closing is skipped while the menu dialog is open.
                if (dialog == null || !dialog.isShowing()) {
                    closeInputView();
                }
                break;
            case Keyboard.KEYCODE_CANCEL:
                // Viet menu
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(true);
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setTitle(getResources().getString(R.string.english_ime_name));
                // The listener picks by position, so the order of these six entries must match
                // MenuClickListener.
                builder.setItems(new CharSequence[] {
                    getString(R.string.english_ime_settings),
                    getString(R.string.an_hien_cac_phim_so),
                    getString(R.string.show_hide_arrows),
                    getString(R.string.add_macro),
                    getString(R.string.select_theme),
                    getString(R.string.switch_code_map),
                }, new MenuClickListener(this));
                dialog = builder.create();
                showDialogInWindow(dialog);
                break;
            case Keyboard.KEYCODE_MODE_CHANGE:
                resetKeyboardState();
                break;
            case Keyboard.KEYCODE_SHIFT:
                handleShiftKey();
                // Recording shift starts a pending sequence, so the next key is matched against
                // bound combinations that include shift.
                recordKeyCode(KeyEvent.KEYCODE_SHIFT_LEFT);
                break;
            default:
                // Character for the key
                char c = (char)primaryCode;
                // Letters follow the on-screen shift; digits are left alone, and other symbols do
                // not change under toUpperCase.
                if (!Character.isDigit(c) && keyboardView.isShifted())
                    c = Character.toUpperCase(c);
                // Space is passed with its key code, while other characters use 0 and are
                // identified by the character alone.
                if (!handleKey((primaryCode == 32 ? KeyEvent.KEYCODE_SPACE : 0), c)) {
                    // sendKeyChar would turn '\n' into an enter key that fires the send action, so
                    // a newline is committed directly instead.
                    if (primaryCode == KEYCODE_ENTER) {
                        EditorInfo info = getCurrentInputEditorInfo();
                        // Enter in a short message field with a send action is committed directly
                        if (info != null && (info.inputType & InputType.TYPE_MASK_CLASS) ==
                                InputType.TYPE_CLASS_TEXT
                                && (info.inputType & InputType.TYPE_MASK_VARIATION) ==
                                InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE
                                && (info.imeOptions & EditorInfo.IME_MASK_ACTION) ==
                                EditorInfo.IME_ACTION_SEND) {
                            commitChar(c);
                            break;
                        }
                    }
                    handleCharInput(c);
                }
                break;
        }
        // After a word-ending key the layout is reset and shift is reread from the editor.
        if (keyboardSwitcher.isWordEnd(primaryCode)) {
            this.resetKeyboardState();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        boolean addShift = false, addAlt = false, withAuto = false;
        char c;
        InputConnection ic = getCurrentInputConnection();
        // Without a connection the default handling does everything.
        if (ic == null) {
            result = super.onKeyDown(keyCode, event);
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only the first back press, not a repeat, is offered to the keyboard view; true
                // means the view consumed it.
                if (event.getRepeatCount() == 0 && keyboardView != null)
                    if (keyboardView.handleBack()) return result;
            } else {
                if (moveCursorWithVolumeKeys && isInputViewShown()) {
                    if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                        return result;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                        sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
                        return result;
                    }
                }
            }
            if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                    || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                // Each shift press advances 0, 1, 2 and back to 0, that is off, one-shot and lock;
                // c is 0, so handleKey records it as a modifier.
                shiftState = (shiftState + 1) % 3;
                c = 0;
            } else if (keyCode == KeyEvent.KEYCODE_ALT_LEFT
                    || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) {
                altState = (altState + 1) % 3;
                c = 0;
            } else {
                // With long press on, printable keys other than space are swallowed here and
                // emitted in onKeyUp, where the hold time is known.
                if (useLongPress) {
                    char unicodeChar = (char) event.getUnicodeChar();

                    if (unicodeChar != 0 && unicodeChar != ' ') return result;
                }

                // Shift and alt are distinct bits, so adding them equals OR-ing them.
                int metaState = (shiftState != 0 ? KeyEvent.META_SHIFT_ON : 0)
                        + (altState != 0 ? KeyEvent.META_ALT_ON : 0);
                c = (metaState == 0 ? (char) event.getUnicodeChar()
                        : (char) event.getUnicodeChar(metaState));
                // A one-shot state is used up by this character; a locked state of 2 stays.
                if (shiftState == 1) {addShift = true; shiftState = 0;}
                if (altState == 1) {addAlt = true; altState = 0;}

                // Lowercase letters are raised when the editor asks for caps at the cursor, so "a"
                // at a sentence start becomes "A".
                if (autoCap && Character.isLetter(c) && Character.isLowerCase(c)) {
                    EditorInfo info = getCurrentInputEditorInfo();
                    if (info != null && info.inputType != InputType.TYPE_NULL) {
                        int caps = ic.getCursorCapsMode(info.inputType);
                        if (caps != 0) {
                            withAuto = true;
                            c = Character.toUpperCase(c);
                        }
                    }
                }
            }
            // A claimed key clears the one-shot meta states in the editor. An unclaimed
            // auto-capitalised letter is sent as the raised character, because the default
            // handling would insert the lowercase one; anything else goes to the default.
            if (handleKey(keyCode, c)) {
                if (addShift)
                    ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON);
                if (addAlt)
                    ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
            } else if (withAuto) {
                sendKeyChar(c);
            } else {
                result = super.onKeyDown(keyCode, event);
            }
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Arrow releases get shift added only while the on-screen keyboard is visible and
                // shifted, so the cursor moves extend the selection.
                if (keyboardView == null || !keyboardView.isShown() || !keyboardView.isShifted())
                    break;
                event = new KeyEvent(
                        event.getDownTime(), event.getEventTime(),
                        event.getAction(), event.getKeyCode(),
                        event.getRepeatCount(),
                        KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON,
                        event.getDeviceId(), event.getScanCode());
                InputConnection ic = getCurrentInputConnection();
                if (ic != null)
                    ic.sendKeyEvent(event);
                // The rebuilt event replaces the release, so the default handling is skipped.
                return result;
            default:
                if (useLongPress) {
                    ic = getCurrentInputConnection();
                    if (ic != null) {
                        char c = (char) event.getUnicodeChar();
                        if (c != 0 && c != ' ') {
                            boolean addShift = false, addAlt = false;
                            // A hold longer than 250 ms picks the alt character; a press from 1000
                            // ms to 1300 ms counts as long.
                            if (event.getEventTime() - event.getDownTime() > 250) {
                                // Long-press - only use the alt character if alt key is off
                                if (altState == 0)
                                    c = (char) event.getUnicodeChar(KeyEvent.META_ALT_ON);
                            } else {
                                // A short press uses the current shift and alt states, and
                                // one-shot states are used up as in onKeyDown.
                                int metaState = (shiftState != 0 ? KeyEvent.META_SHIFT_ON : 0)
                                        + (altState != 0 ? KeyEvent.META_ALT_ON : 0);
                                c = (metaState == 0 ? (char) event.getUnicodeChar()
                                        : (char) event.getUnicodeChar(metaState));
                                if (shiftState == 1) {
                                    addShift = true;
                                    shiftState = 0;
                                }
                                if (altState == 1) {
                                    addAlt = true;
                                    altState = 0;
                                }
                            }
                            KeyStrokeEvent e = new KeyStrokeEvent(new KeyStroke(keyCode, c, false, false));
                            keyEvents.dispatch(this, e);
                            // A claimed stroke needs no more action; an unclaimed one is inserted
                            // like an on-screen character.
                            if (e.getEnabled())
                                ;
                            else {
                                handleCharInput(c);
                            }
                            if (addShift)
                                ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON);
                            if (addAlt)
                                ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
                        }
                    }
                }
                break;
        }
        result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    public void onPress(int primaryCode) {
        if (vibrateOn) {
            // The vibrator is fetched on first use.
            if (vibrator == null)
                vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(vibrateDuration);
        }
        // The ringer mode is read lazily on the first press after the keyboard view exists.
        if (audioManager == null && keyboardView != null)
            updateRingerMode();
        if (soundOn && !isSilentMode) {
            int sound = AudioManager.FX_KEYPRESS_STANDARD;
            // Delete, newline and space get their own sound; every other key uses the standard
            // click.
            switch (primaryCode) {
                case Keyboard.KEYCODE_DELETE:
                    sound = AudioManager.FX_KEYPRESS_DELETE;
                    break;
                case '\n':
                    sound = AudioManager.FX_KEYPRESS_RETURN;
                    break;
                case ' ':
                    sound = AudioManager.FX_KEYPRESS_SPACEBAR;
                    break;
            }
            if (audioManager != null)
                audioManager.playSoundEffect(sound, soundVolume);
        }
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Padding, bold, code map and macros reload only their own part; any other key reruns the
        // full loadPreferences.
        if (key.equals("KeyboardPadding")) {
            applyKeyboardPadding();
            // Reconfigure the keyboard
            keyboardSwitcher.refreshForWidth(true);
        } else if (key.equals("AlwaysDrawBold")) {
            if (keyboardView != null) {
                keyboardView.setKeyDrawables(buildTheme());
            }
        } else if (key.equals(getString(R.string.code_map_key))) {
            // Load a new code map
            loadCodeMap();
        } else if (key.equals("Macros")) {
            // Load all macros
            loadMacros();
        } else
            loadPreferences();
    }

    @Override
    public boolean onShowInputRequested(int flags, boolean configChange) {
        // Makes sure the keyboard view is visible again before the input is shown.
        if (keyboardView != null) keyboardView.setVisibility(View.VISIBLE);

        return super.onShowInputRequested(flags, configChange);
    }

    /**
     * This is called when the user is starting to edit a field. We can use this to
     * restore any state.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // The no-extract flag is added before calling super, so fullscreen extract mode is never
        // entered for this field.
        if (prefs.getBoolean("PreventFullScreen", false))
            // Disable the extracted text UI
            attribute.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // Call super
        super.onStartInput(attribute, restarting);
        // Determine if the engine must be disabled for this field
        boolean disableEngine;
        // The engine stays on only for ordinary text fields; passwords, email addresses, URIs,
        // numbers, dates, phones and other classes turn it off.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                // Check the variation
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                disableEngine = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                        || variation == InputType.TYPE_TEXT_VARIATION_URI)
                    disableEngine = true;
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                disableEngine = true;
                break;
            // For everything that's not a text field, we disable the engine
            default:
                disableEngine = true;
                break;
        }
        // isStartingInput is true only while setEnabledState runs for the new field.
        deleteRepeatCount = 0;
        // Save the state
        isStartingInput = true;
        // See if we want to suspend the engine
        if (disableEngine)
            setEnabledState(false);
        else
            setEnabledState(prefs.getBoolean("IsEnabled", true));

        isStartingInput = false;
        // The processor buffer is emptied so text composed in the previous field does not carry
        // over.
        engine.getProcessor().Clear();
        // Clear the meta key states
        InputConnection ic = getCurrentInputConnection();
        // One-shot shift, alt or symbol states left in the editor are cleared for the new field.
        if (ic != null) ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON |
                KeyEvent.META_ALT_ON | KeyEvent.META_SYM_ON);
    }

    /**
     * This is called when the input view is being shown for a field. We can use this to
     * restore any state.
     */
    @Override
    public void onStartInputView(EditorInfo attribute, boolean restarting) {
        // Nothing can be configured until onCreateInputView has made the view.
        if (keyboardView == null) return;
        // After the reference date, show the update dialog at most every three hours
        long now = System.currentTimeMillis();
        // The interval is 3 × 60 × 60 × 1000 = 10,800,000 ms, and a negative lastReminderTime lets
        // the first check pass.
        if (getReferenceTimeMillis() < now &&
            (lastReminderTime < 0 || now - lastReminderTime > 3 * 60 * 60 * 1000)) {
            lastReminderTime = now;
            openUpdateDialog();
        }
        // Refresh the keyboards
        keyboardSwitcher.refreshForWidth(false);
        // A shift lock does not carry over from the previous field.
        shiftLocked = false;
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                // Text mode is set first, then replaced by a more specific mode for email, URI or,
                // when "ShowSmileKey" is on, short message fields.
                keyboardSwitcher.switchToMode(MODE_TEXT, attribute.imeOptions);
                int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                    keyboardSwitcher.switchToMode(MODE_EMAIL, attribute.imeOptions);
                } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    keyboardSwitcher.switchToMode(MODE_URL, attribute.imeOptions);
                } else if (variation == InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE &&
                        prefs.getBoolean("ShowSmileKey", true))
                    keyboardSwitcher.switchToMode(MODE_SHORT_MESSAGE, attribute.imeOptions);
                updateShiftFromEditor(attribute);
                break;
            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
                // Numbers and dates use the numeric keyboard
                keyboardSwitcher.switchToMode(MODE_NUMBER, attribute.imeOptions);
                break;
            case InputType.TYPE_CLASS_PHONE:
                keyboardSwitcher.switchToMode(MODE_PHONE, attribute.imeOptions);
                break;
            default:
                // All others default to the text keyboard
                keyboardSwitcher.switchToMode(MODE_TEXT, attribute.imeOptions);
                updateShiftFromEditor(attribute);
                break;
        }
        // Proximity correction is turned on for every field.
        keyboardView.setProximityCorrectionEnabled(true);
        // Update the toggle key state
        updateToggleKey();
        // Resume the suggestions
        SuggestionHandler suggest = engine.getSuggestions();
        if (suggest != null)
            suggest.setPaused(false);
        // Show/hide candidates
        updateCandidatesViewShown();
        // Configure preferences
        keyboardView.setAllCaps(prefs.getBoolean("AlwaysDrawUppercase", false));
        keyboardView.setPreviewEnabled(prefs.getBoolean("PreviewEnabled", true));
        keyboardView.setPopupEnabled(prefs.getBoolean("DrawGlow", false));
    }

    @Override
    public void onText(CharSequence text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null)
            return;
        // Text from multi-character keys is committed directly, bypassing the engine.
        ic.commitText(text, 1);
        updateShiftFromEditor(getCurrentInputEditorInfo());
    }

    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
            int newSelStart, int newSelEnd,
            int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
            candidatesStart, candidatesEnd);

        // Only selection changes not caused by this service's own commits are checked.
        if (!isCommitting) {
            InputConnection ic = getCurrentInputConnection();
            if (ic != null) {
                // Check to see if the word prior to this point has been changed
                String prefix = engine.getProcessor().GetBufferedString(false);
                // The composed text, encoded with the active code map, is compared
                // case-insensitively with the same number of characters before the cursor; a
                // mismatch, such as buffer "viet" against "xyzt", means outside edits and redraws
                // the composing display.
                if (prefix != null && prefix.length() > 0) {
                    if (engine.getCodeMap() != null)
                        prefix = CodeMapUtils.Encode(engine.getCodeMap(), prefix);
                    CharSequence wordPrior = ic.getTextBeforeCursor(
                                                prefix.length(), 0);
                    if (wordPrior == null
                            || !prefix.equalsIgnoreCase(wordPrior.toString()))
                        updateComposingDisplay();
                }
            }
        }
        // Schedule a delayed update
        scheduleDelayedUpdate();
    }

    @Override
    public void swipeDown() {
        closeInputView();
    }

    @Override
    public void swipeLeft() {
        // A left swipe undoes the last processor step and sends the result to the editor.
        engine.getProcessor().Undo();
        engine.sendOutput();
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
        // An up swipe shows or hides the number row, the same as the menu entry.
        toggleNumericKeys();
    }
}
