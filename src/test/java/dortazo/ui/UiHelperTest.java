/*
 * Robolectric tests of UiHelper's payment-screen helpers, run against the stubbed payment objects,
 * which hold only the values the tests set. The singleton payment state from c.a() is reset before
 * every test. The static current activity and the two static image maps are cleared after every
 * test, so nothing leaks from one test into the next. The tests cover which recipient text is
 * chosen for each payment type, the font and size of styled text views, image sizing, when
 * broadcasts go out and with which actions, and decimal formatting.
 */
package dortazo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.c;
import com.paypal.android.MEP.f;
import com.paypal.android.MEP.i;
import com.paypal.android.b.d;
import com.paypal.android.b.e;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * UiHelper's helpers for the payment screens, on the payment library's plain stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UiHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * c.a() returns one shared instance, so every test mutates the same object; that is why
     * newPayment replaces its parts instead of relying on fresh fields.
     */
    private final c pay = c.a();
    /**
     * In the stub, d.a returns its key unchanged, so the expected prefix is the literal key
     * followed by ": ".
     */
    private final String sendTo = d.a("ANDROID_send_to") + ": ";

    /**
     * This replaces every value UiHelper reads from c: a new payment and single recipient, type 0,
     * the "send to" flag off and image scale 1.
     */
    @Before
    public void newPayment() {
        pay.setB(new f());
        pay.setC(new i());
        pay.setX(0);
        pay.setZ(false);
        pay.setY(1f);
    }

    @After
    public void noActivityNorImages() {
        PayPalActivity.a(null);
        com.paypal.android.b.a.b.a.clear();
        com.paypal.android.b.a.b.b.clear();
    }

    /**
     * Types 0, 1 and 2 show the payment title when it is non-empty, while type 3 shows the single
     * recipient's address. With type 0 and the flag set, the "send to" line replaces the title.
     */
    @Test
    public void recipientTextByPaymentType() {
        pay.b().setK("Gift");
        pay.b().b().add(recipient("a@x", "Ann"));
        pay.c().setA("single@x");
        int[] types = {0, 1, 2, 3};
        String[] texts = {"Gift", "Gift", "Gift", "single@x"};
        for (int n = 0; n < types.length; n++) {
            pay.setX(types[n]);
            assertEquals("type " + types[n], texts[n], recipientText());
        }
        pay.setX(0);
        pay.setZ(true);
        assertEquals(sendTo + "a@x", recipientText());
    }

    /**
     * With an empty title, type 0 uses the first recipient's name, and type 2 uses the recipient
     * from f.g(). A null name and an empty name both fall back to the "send to" line with that
     * recipient's address.
     */
    @Test
    public void recipientTextFallsBackToNameThenSendTo() {
        i first = recipient("a@x", "Ann");
        pay.b().b().add(first);
        pay.b().setG(recipient("g@x", "Gil"));
        pay.b().setK("");
        assertEquals("Ann", recipientText());
        first.setH(null);
        assertEquals(sendTo + "a@x", recipientText());
        pay.setX(2);
        assertEquals("Gil", recipientText());
        pay.b().g().setH("");
        assertEquals(sendTo + "g@x", recipientText());
    }

    /**
     * The title is null here, since newPayment installed a fresh f. For type 1, the first
     * non-empty name wins ("Cy" at index 2). Otherwise the first non-empty address wins ("b@x",
     * because index 0's address is empty). When all addresses are null or empty, the text is
     * empty.
     */
    @Test
    public void recipientTextOfOtherTypesTakesFirstNameThenFirstAddress() {
        pay.setX(1);
        List<i> recipients = pay.b().b();
        recipients.addAll(Arrays.asList(recipient("", null), recipient("b@x", ""), recipient("c@x", "Cy")));
        assertEquals("Cy", recipientText());
        recipients.get(2).setH(null);
        assertEquals(sendTo + "b@x", recipientText());
        recipients.get(1).setA(null);
        recipients.get(2).setA("");
        assertEquals("", recipientText());
    }

    /**
     * Enum order is the four bold sizes followed by the four normal sizes, so ordinal % 4 indexes
     * sizes. For example, HELVETICA_12_NORMAL has ordinal 6, 6 % 4 = 2, giving 12sp. The expected
     * size is that sp value converted to pixels for the test display.
     */
    @Test
    public void styledTextViewFontsAndSizes() {
        int[] sizes = {16, 14, 12, 10};
        for (e style : e.values()) {
            TextView view = UiHelper.createStyledTextView(style, app);
            boolean bold = style.name().endsWith("_BOLD");
            assertEquals(style.name(), bold ? Typeface.BOLD : Typeface.NORMAL,
                    view.getTypeface().getStyle());
            float sp = sizes[style.ordinal() % 4];
            assertEquals(style.name(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                    app.getResources().getDisplayMetrics()), view.getTextSize(), 0.01f);
        }
        assertNull(UiHelper.createStyledTextView(null, app));
    }

    /**
     * Both map entries for "logo" must exist for the image to load. With scale 3 the layout size
     * is 3 × 3 = 9 times the drawable's intrinsic size, measured against the drawable so the
     * bitmap's pixel size does not matter.
     */
    @Test
    public void imageViewScaledBySquareOfScale() {
        com.paypal.android.b.a.b.a.put("logo", 7);
        com.paypal.android.b.a.b.b.put("logo", 1);
        pay.setY(3f);
        ImageView view = UiHelper.createImageView(app, "logo");
        assertNotNull(view.getDrawable());
        assertEquals(9 * view.getDrawable().getIntrinsicWidth(), view.getLayoutParams().width);
        assertEquals(9 * view.getDrawable().getIntrinsicHeight(), view.getLayoutParams().height);
        assertEquals(ImageView.ScaleType.FIT_XY, view.getScaleType());
    }

    /**
     * Once an activity is set, each sender adds one broadcast in call order. Dialog and indexed
     * actions carry their number appended to the base action, so index 8 gives h + "8".
     */
    @Test
    public void broadcastSendersSendTheirActions() {
        UiHelper.sendBroadcastAction();
        UiHelper.sendDialogBroadcast(0);
        assertEquals(0, shadowOf(app).getBroadcastIntents().size()); // no payment screen yet
        PayPalActivity.a(Robolectric.buildActivity(PayPalActivity.class).create().get());
        UiHelper.sendBroadcastAction();
        UiHelper.sendDialogBroadcast(0);
        UiHelper.sendDialogBroadcast(8);
        UiHelper.sendOtherBroadcast();
        UiHelper.sendIndexedBroadcast(12);
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            actions.add(intent.getAction());
        assertEquals(Arrays.asList(PayPalActivity.i_2, PayPalActivity.h + 0, PayPalActivity.h + 8,
                PayPalActivity.k, PayPalActivity.j + 12), actions);
    }

    /**
     * Both -1 and 9 must throw IllegalArgumentException, and the broadcast list must stay empty,
     * so the check comes before anything is sent. fail throws an AssertionError, which the catch
     * does not swallow.
     */
    @Test
    public void dialogBroadcastRefusesIndexOutside0To8() {
        PayPalActivity.a(Robolectric.buildActivity(PayPalActivity.class).create().get());
        for (int index : new int[] {-1, 9}) {
            try {
                UiHelper.sendDialogBroadcast(index);
                fail("index " + index);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());
    }

    /**
     * Text that cannot be parsed, including the empty string, is formatted as zero in the given
     * pattern.
     */
    @Test
    public void formatDecimalAndBadTextAsZero() {
        assertEquals("1,234.50", UiHelper.formatDecimal(new BigDecimal("1234.5"), "#,##0.00"));
        assertEquals("3.10", UiHelper.formatDecimalString("3.1", "0.00"));
        assertEquals("0.00", UiHelper.formatDecimalString("abc", "0.00"));
        assertEquals("0.00", UiHelper.formatDecimalString("", "0.00"));
    }

    private static i recipient(String address, String name) {
        i r = new i();
        r.setA(address);
        r.setH(name);
        return r;
    }

    /**
     * The style is fixed because only the chosen text is checked.
     */
    private String recipientText() {
        return UiHelper.createRecipientTextView(e.HELVETICA_12_NORMAL, app).getText().toString();
    }
}
