/*
 * Types the "keys" system property, or "Vieetj Nam " by default, through a new ImeHost and prints
 * the field text and the strip's candidates array, read by reflection; it checks nothing.
 */
package dortazo.telrezo.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Starts the keyboard on a text field, types the system property "keys" and prints the field and
 * the candidate strip: mvn -q test -Dtest=StartExample -Dkeys="Vieetj Nam "
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        ImeHost host = new ImeHost().type(System.getProperty("keys", "Vieetj Nam "));
        System.out.println("text: " + host.text());
        // If the strip holds no candidates the field is null, and Arrays.toString prints "null".
        System.out.println("candidates: " + Arrays.toString(
                (String[]) ReflectionHelpers.getField(host.ime.candidateView, "candidates")));
    }
}
