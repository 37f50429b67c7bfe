/*
 * Drives a NumberPicker inside a Robolectric activity through its three children. It checks
 * clamped stepping by clicks, the auto-repeat that speeds up while a button is held, and what the
 * field shows after it loses focus. All timing runs on the paused main looper: gapsWhileHeld
 * advances it one millisecond at a time and notes when value changes, so the measured gaps are
 * exact virtual milliseconds. The activity and picker are instance fields, so each test gets fresh
 * ones.
 */
package dortazo.telrezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The number picker on a screen: minus button, number field, plus button.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberPickerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final NumberPicker picker = new NumberPicker(activity);
    /**
     * The children are taken by position, so the cast and the names assume the picker adds them in
     * the order minus, field, plus.
     */
    private final View minus = picker.getChildAt(0);
    private final EditText field = (EditText) picker.getChildAt(1);
    private final View plus = picker.getChildAt(2);

    {
        // Attaching the picker and idling the looper lets layout and any posted setup finish
        // before a test touches a child.
        activity.setContentView(picker);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void clicksStepByOneWithinMinAndMax() {
        // With max at 2 and value starting at 0, three plus clicks give 1, 2, then stay at 2;
        // three minus clicks give 1, 0, then stay at 0.
        picker.max = 2;
        for (int n = 0; n < 3; n++)
            plus.performClick();
        assertEquals(2, picker.value);
        assertEquals("2", field.getText().toString());
        for (int n = 0; n < 3; n++)
            minus.performClick();
        assertEquals(0, picker.value);
        assertEquals("0", field.getText().toString());
    }

    @Test
    public void holdingRepeatsFasterDownTo40MsUntilRelease() {
        // The first gap is 300 ms and each one is 20 ms shorter: the thirteenth gap, index 12, is
        // 300 - 12 * 20 = 60, and from index 13 on it stays at the 40 ms floor.
        List<Long> gaps = gapsWhileHeld(plus, 4000);
        assertEquals(Arrays.asList(300L, 280L, 260L), gaps.subList(0, 3));
        assertEquals(Arrays.asList(60L, 40L, 40L), gaps.subList(12, 15));
        int released = picker.value;
        // Two more seconds without a touch must leave value unchanged, which shows the release
        // stopped the repeat.
        assertEquals(released, valueAfter(2000));

        // A second hold starts again at 300 ms, and 1500 ms of minus is enough for several steps
        // below the released value.
        gaps = gapsWhileHeld(minus, 1500); // slow again on the next hold
        assertEquals(Arrays.asList(300L, 280L, 260L), gaps.subList(0, 3));
        assertTrue(picker.value < released);
        assertEquals(picker.value, valueAfter(2000));
    }

    @Test
    public void leavingTheFieldClampsTheTypedNumberOrRestoresTheValue() {
        List<Object> told = new ArrayList<>();
        picker.listener = (sender, value) -> told.add(value);
        // Each pair is typed text and the text shown after focus leaves. 250 clamps to 100 and -5
        // to 0; 42 is kept; "abc" and the empty string fall back to the last value, 42.
        String[][] typedShown = {{"250", "100"}, {"-5", "0"}, {"42", "42"}, {"abc", "42"}, {"", "42"}};
        for (String[] c : typedShown) {
            assertTrue(field.requestFocus());
            field.setText(c[0]);
            field.clearFocus();
            assertEquals(c[1], field.getText().toString());
            assertEquals(Integer.parseInt(c[1]), picker.value);
        }
        // The listener hears only the three accepted changes; restoring 42 after "abc" or the
        // empty string reports nothing.
        assertEquals(Arrays.asList(100, 0, 42), told);
    }

    private int valueAfter(long ms) {
        idleFor(Duration.ofMillis(ms));
        return picker.value;
    }

    /**
     * Holds the button down for ms and releases it (the release's click has run when it returns);
     * gives the times between the value's steps while held.
     */
    private List<Long> gapsWhileHeld(View button, long ms) {
        touch(button, MotionEvent.ACTION_DOWN);
        List<Long> gaps = new ArrayList<>();
        int last = picker.value;
        // -1 marks that no step has been seen yet, so the first step only sets the start time and
        // the first gap is measured at the second step.
        long lastTime = -1;
        for (long t = 0; t < ms; t++) {
            idleFor(Duration.ofMillis(1));
            if (picker.value != last) {
                if (lastTime >= 0)
                    gaps.add(t - lastTime);
                last = picker.value;
                lastTime = t;
            }
        }
        touch(button, MotionEvent.ACTION_UP);
        // A second of idling after the release lets the release's click and anything it posted run
        // before the caller reads value.
        idleFor(Duration.ofSeconds(1));
        return gaps;
    }

    private static void idleFor(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static void touch(View button, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the point 5,5 lies inside the button.
        MotionEvent e = MotionEvent.obtain(now, now, action, 5, 5, 0);
        button.dispatchTouchEvent(e);
        e.recycle();
    }
}
