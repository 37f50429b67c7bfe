package dortazo.telrezo.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Vietnamese typing through LatinIME on a text field, keys sent as the soft keyboard does.
 */
@RunWith(RobolectricTestRunner.class)
public class TypingTest {
    @Test
    public void telexTwoTypesVietnamese() {
        assertEquals("Việt Nam ", new ImeHost().type("Vieetj Nam ").text());
    }
}
