/*
 * Test driver that owns one LatinIME service and one current EditText. Tests bind a field,
 * optionally show the window, then feed key codes and read the field's text. Each bind replaces
 * field and info, so references taken earlier no longer show what the service is connected to.
 * Keys go straight to the service's press, key and release callbacks, never through the keyboard
 * view.
 */
package dortazo.telrezo.android;

import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: starts LatinIME and binds it to a real EditText, as Android does.
 */
final class ImeHost {
    final LatinIME ime;
    EditText field;
    EditorInfo info;

    ImeHost() {
        // Robolectric creates the service and runs its onCreate. The input and candidate views are
        // then made by hand, since no window is shown yet.
        ime = Robolectric.buildService(LatinIME.class).create().get();
        ime.onCreateInputView();
        ime.onCreateCandidatesView();
        // Starts bound to a plain text field with no IME options.
        bind(InputType.TYPE_CLASS_TEXT, 0);
    }

    /** Binds a new field of the given input type and IME options. */
    void bind(int inputType, int imeOptions) {
        field = new EditText(RuntimeEnvironment.getApplication());
        field.setInputType(inputType);
        field.setImeOptions(imeOptions);
        info = new EditorInfo();
        // The field fills info with its input type and options and returns the connection the
        // service will write through.
        InputConnection ic = field.onCreateInputConnection(info);
        // doStartInput is not public, so reflection calls it to hand over the connection and
        // editor info. false marks a fresh start, not a restart.
        ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
                ClassParameter.from(InputConnection.class, ic),
                ClassParameter.from(EditorInfo.class, info),
                ClassParameter.from(boolean.class, false));
        // The input-view callback follows, as the system makes it after input starts.
        ime.onStartInputView(info, false);
    }

    /**
     * Shows the input window, as the system does once it has given the service a window token
     * (attachToken, whose display-area step Robolectric lacks).
     */
    ImeHost show() {
        IBinder token = new Binder();
        // The same new token goes to the service's hidden mToken field and to its window, both set
        // through reflection.
        ReflectionHelpers.setField(InputMethodService.class, ime, "mToken", token);
        ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
                ClassParameter.from(IBinder.class, token));
        ime.showWindow(true);
        // Runs the posted work so the window's show callbacks have finished before the test goes
        // on.
        ShadowLooper.idleMainLooper();
        return this;
    }

    /** Sends each character through onKey as the soft keyboard does. */
    ImeHost type(String keys) {
        // Each char serves as its own key code, so "ab" sends codes 97 and 98.
        for (char c : keys.toCharArray())
            key(c);
        return this;
    }

    ImeHost key(int code) {
        // Press, key and release in that order, as one tap. The codes array holds only the primary
        // code.
        ime.onPress(code);
        ime.onKey(code, new int[] {code});
        ime.onRelease(code);
        return this;
    }

    /**
     * Reads the live field of the latest bind.
     */
    String text() {
        return field.getText().toString();
    }
}
