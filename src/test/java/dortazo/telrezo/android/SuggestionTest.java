/*
 * Tests word suggestions from end to end: the bundled compound-word list as loaded, the entries
 * listed while keys are typed, replacing the typed text by touching an entry, remembering chosen
 * entries on disk, and the strip's arrows. Private state of CandidateView and of the suggestion
 * controller is reached with ReflectionHelpers, so the field names used here must match those
 * classes. The helpers type, touch and press idle the main looper and draw into an off-screen
 * bitmap between events, as a window would lay out and draw the strip between them.
 */
package dortazo.telrezo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dortazo.ui.UiHelper;
import telrezo.core.CompoundWordDictionary;
import telrezo.core.CompoundWordDictionaryManager;
import telrezo.core.SuggestionProcessor;
import telrezo.core.TV;
import telrezo.ime.StoragePaths;
import telrezo.ime.UsedKeywordStore;

/**
 * Word suggestions through LatinIME: the compound-word list, the candidate strip, choosing an
 * entry with a touch, remembering it, and the strip's arrows.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionTest {
    @Rule
    public final TemporaryFolder dataRoot = new TemporaryFolder(new File("target"));

    @Test
    public void everyEntryOfTheWordListIsLoadedAndFoundUnderItsLetter() throws IOException {
        ImeHost host = new ImeHost();
        CompoundWordDictionary dictionary = ((CompoundWordDictionaryManager) ReflectionHelpers
                .getField(host.ime.engine.getSuggestions(), "dictionaryManager")).getDictionary();
        BufferedReader reader = new BufferedReader(new InputStreamReader(RuntimeEnvironment
                .getApplication().getResources().openRawResource(R.raw.tudientughep), StandardCharsets.UTF_8));
        // The resource's first line is the entry count and every later line is one entry, so the
        // count must equal both the line count and the number of loaded strings.
        int count = Integer.parseInt(reader.readLine());
        int lines = 0;
        while (reader.readLine() != null)
            lines++;
        assertEquals(lines, count);
        assertEquals(count, dictionary.getStrings().length);
        for (char[] chars : dictionary.getStrings()) {
            String entry = new String(chars);
            int words = entry.split(" ").length;
            // Every entry must be lower case and two to four space-separated words long, and
            // Contains must find it.
            assertTrue(entry, entry.equals(entry.toLowerCase()) && words >= 2 && words <= 4);
            assertTrue(entry, dictionary.Contains(entry));
        }
    }

    @Test
    public void typingListsTheEntriesOnTheShownStrip() {
        ImeHost host = new ImeHost().show();
        type(host, "viet");
        // Typing "viet" lists three entries in this order.
        assertEquals(Arrays.asList("việt kiều", "việt nam", "viễn thông"), candidates(host));
        // The frame InputMethodService shows or hides for setCandidatesViewShown.
        View frame = (View) host.ime.candidateView.getParent().getParent();
        assertEquals(View.VISIBLE, frame.getVisibility());
    }

    @Test
    public void touchingAnEntryReplacesTheTypedTextInItsCase() {
        ImeHost host = new ImeHost().show();
        type(host, "Viet");
        // Index 1 is "việt nam"; only the first letter of "Viet" is a capital, so the result is
        // "Việt nam " with a space added.
        touch(host.ime.candidateView, 1);
        assertEquals("Việt nam ", host.text());
    }

    @Test
    public void aLaterEntryChosenComesFirstNextTimeAndIsSavedOnDestroy() {
        ImeHost host = new ImeHost().show();
        Object controller = host.ime.engine.getSuggestions();
        StoragePaths paths = ReflectionHelpers.getField(ReflectionHelpers.getField(controller, "store"), "paths");
        assertEquals("TelreZo.Android", host.ime.getPackageName());
        assertEquals("/data/data/" + host.ime.getPackageName() + "/", paths.getDataDirectory());
        // After the default path is checked, the store is pointed at the temporary folder, so the
        // save in onDestroy writes under target.
        ReflectionHelpers.setField(paths, "dataDirectory",
                new File(dataRoot.getRoot(), "TelreZo.Android").getPath() + "/");
        type(host, "viet");
        touch(host.ime.candidateView, 1);
        // Binding again starts a new field; typing "viet" again lists the chosen "việt nam" ahead
        // of "việt kiều".
        host.bind(InputType.TYPE_CLASS_TEXT, 0);
        type(host, "viet");
        assertEquals(Arrays.asList("việt nam", "việt kiều", "viễn thông"), candidates(host));

        host.ime.onDestroy();
        Map saved = new HashMap();
        new UsedKeywordStore(paths).loadUsedKeywords(saved);
        SuggestionProcessor processor = ReflectionHelpers.getField(controller, "processor");
        // The reloaded file must hold just the key "viet", with the same contents the processor
        // keeps in memory.
        assertEquals(Collections.singleton("viet"), saved.keySet());
        assertEquals(processor.getUsedKeywords(), saved);
    }

    @Test
    public void arrowsScrollTheStripWhenEntriesAreWiderThanIt() {
        ImeHost host = new ImeHost().show();
        type(host, "nguoi");
        CandidateView strip = host.ime.candidateView;
        View box = (View) strip.getParent();
        View left = box.findViewById(R.id.candidate_left), right = box.findViewById(R.id.candidate_right);
        // The entries for "nguoi" are wider than the strip, so at scroll 0 the left arrow is gone
        // and the right arrow is shown.
        assertTrue(strip.computeHorizontalScrollRange() > strip.getWidth());
        assertEquals(View.GONE, box.findViewById(R.id.candidate_left_parent).getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.candidate_right_parent).getVisibility());

        press(right);
        // The right arrow scrolls forward and makes the left arrow visible; the left arrow scrolls
        // back to 0 and hides itself again.
        assertTrue(strip.getScrollX() > 0);
        assertEquals(View.VISIBLE, box.findViewById(R.id.candidate_left_parent).getVisibility());

        press(left);
        assertEquals(0, strip.getScrollX());
        assertEquals(View.GONE, box.findViewById(R.id.candidate_left_parent).getVisibility());
    }

    @Test
    public void entriesListedAreOnlyThoseOfTheTypedFirstLetter() {
        // e and i are followed by letters that start no entry (f, j).
        for (String typed : new String[] {"en", "in"}) {
            ImeHost host = new ImeHost().type(typed);
            for (String entry : candidates(host))
                assertEquals(entry, typed.substring(0, 1), String.valueOf(TV.RemoveSignAndTone(entry.charAt(0))));
        }
    }

    @Test
    public void theExpansionFollowsTheCaseOfTheTypedText() {
        // Lower-case typing gives a lower-case expansion and all-caps typing gives an all-caps
        // one.
        for (String[] typedAndText : new String[][] {{"viet", "việt nam "}, {"VIET", "VIỆT NAM "}}) {
            ImeHost host = new ImeHost().show();
            type(host, typedAndText[0]);
            touch(host.ime.candidateView, 1);
            assertEquals(typedAndText[1], host.text());
        }
    }

    @Test
    public void searchKeepsToStartIndexesOneWordEntriesAndAMissingList() {
        // Searching "a b" from index 2 finds no space, so -1; "xn" against "vn" differs at index
        // 0, so no match.
        assertEquals(-1, UiHelper.indexOfSpace("a b".toCharArray(), 2, ' '));
        assertFalse(UiHelper.matchesFromIndex("xn".toCharArray(), "vn".toCharArray(), 0));

        CompoundWordDictionary dictionary = new CompoundWordDictionary();
        // The one-word entry "vietnamese" matches "vie" as well, so both indexes, 0 and 1, are
        // returned in list order.
        dictionary.SetStrings(new char[][] {"việt nam".toCharArray(), "vietnamese".toCharArray()});
        SuggestionProcessor processor = new SuggestionProcessor(null);
        processor.SetTuDien(dictionary);
        processor.setFilters(new String[] {"vie"});
        processor.Filter();
        assertEquals("[0, 1]", Arrays.toString(processor.getResults()));

        // A list that can't be read is tried again on the next call.
        char[][][] list = {null};
        // The lambda reads list[0] on each Init, so a null list makes Init fail, and once the
        // array is filled in a later Init succeeds.
        CompoundWordDictionaryManager manager = new CompoundWordDictionaryManager(() -> list[0]);
        assertFalse(manager.Init());
        list[0] = dictionary.getStrings();
        assertTrue(manager.Init());
    }

    /** Types key by key, letting the window lay out between keys. */
    private static void type(ImeHost host, String keys) {
        for (char c : keys.toCharArray()) {
            host.key(c);
            // Idling after each key lets the strip take the new candidates before the next key
            // arrives.
            ShadowLooper.idleMainLooper();
        }
    }

    private static List<String> candidates(ImeHost host) {
        String[] candidates = ReflectionHelpers.getField(host.ime.candidateView, "candidates");
        // A null array becomes an empty list, so callers can loop over it with no null check.
        return candidates == null ? new ArrayList<String>() : Arrays.asList(candidates);
    }

    /** Down and up on the index-th entry, with a draw between them as the window does. */
    private static void touch(CandidateView strip, int index) {
        // One pixel past the entry's left offset, at y 10, so the touch lands inside that entry.
        int x = ((int[]) ReflectionHelpers.getField(strip, "candidateOffsets"))[index] + 1;
        long time = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        draw(strip);
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    /** Presses an arrow, then draws the strip frame by frame until its scroll settles. */
    private static void press(View arrow) {
        long time = SystemClock.uptimeMillis();
        arrow.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        CandidateView strip = (CandidateView) ((View) arrow.getParent().getParent()).findViewById(R.id.candidates);
        // Thirty frames is a fixed bound; a scroll that needs more frames is still moving when the
        // caller checks it.
        for (int frame = 0; frame < 30; frame++)
            draw(strip);
    }

    /** One frame: the window lays out what was requested, then the view is drawn. */
    private static void draw(View view) {
        ShadowLooper.idleMainLooper();
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width or
        // height on a view not yet laid out.
        view.draw(new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888)));
    }
}
