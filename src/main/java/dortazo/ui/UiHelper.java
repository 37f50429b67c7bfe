/*
 * Gathers static helpers for building views in code, scanning strings and arrays, loading tables
 * from a ResourceLoader and sending broadcasts. The text-view builders start from
 * createStyledTextView, and createRecipientTextView then fills in text from state read through
 * c.a(). createImageView gets its picture from createImageDrawable. createSyllableComposer loads
 * three string matrices before the two integer matrices, because the row counts of the integer
 * matrices come from the string matrices' lengths. The broadcast helpers send only while
 * PayPalActivity.a() returns non-null.
 */
package dortazo.ui;

import resources.ResourceLoader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.MEP.PayPalActivity;
import com.paypal.android.MEP.c;
import com.paypal.android.MEP.f;
import com.paypal.android.MEP.i;
import com.paypal.android.b.e;

import telrezo.core.SyllableComposer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import dortazo.telrezo.android.R;

/**
 * A collection of methods useful for programmatic layout -- e.g., loading
 * images into {@link ImageView}s.
 */
public class UiHelper {

  /**
   * Returns how many leading characters the two sequences share, stopping at the first mismatch;
   * for "abcd" and "abxy" the loop stops at index 2 and returns 2.
   */
  public static int commonPrefixLength(CharSequence s1, CharSequence s2) {
    int count = Math.min(s1.length(), s2.length());
    for (int i = 0; i < count; ++i) {
      if (s1.charAt(i) != s2.charAt(i)) {
        return i;
      }
    }
    // Reached when the shorter sequence is a full prefix of the other, e.g. "ab" and "abc" give 2;
    // two empty sequences give 0.
    return count;
  }

  /**
   * Counts every occurrence of c in a single linear scan; an empty string yields 0.
   */
  public static int countChar(String str, char c) {
    int count = 0;
    int len = str.length();
    for (int i = 0; i < len; ++i){
      if (str.charAt(i) == c) {
        count++;
      }
    }
    return count;
  }

  /**
   * Scans backward from the last element and returns the index of the final space, or -1 if there
   * is none or the array is empty.
   */
  public static int lastIndexOfSpace(char[] buffered, char start_char) {
    for (int i = buffered.length - 1; i >= 0; --i) {
      if (buffered[i] == ' ') {
        return i;
      }
    }
    return -1;
  }

  /**
   * Searches forward from start_index for the first space; start_index must not be negative, and a
   * start at or past the end returns -1 without scanning.
   */
  public static int indexOfSpace(char[] buffered, int start_index,
      char start_char) {
    for (int i = start_index, len = buffered.length; i < len; ++i) {
      if (buffered[i] == ' ') {
        return i;
      }
    }
    return -1;
  }

  /**
   * Linear search returning the first matching position, so with duplicates the earliest index
   * wins; -1 means absent.
   */
  public static int indexOfInt(int[] array, int v) {
    for (int i = 0, len = array.length; i < len; ++i) {
      if (array[i] == v) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Compares with each element's own equals, so obj may be null but every element checked before a
   * match must be non-null; returns the first equal index, or -1.
   */
  public static int indexOfObject(Object[] array, Object obj) {
    for (int i = 0, len = array.length; i < len; ++i) {
      if (array[i].equals(obj))
        return i;
    }
    return -1;
  }

  /**
   * Builds a non-cancelable alert with the network_unavailable message and a single OK button
   * whose listener does nothing, so pressing it only dismisses the dialog.
   */
  public static Dialog createNetworkErrorDialog(Context context, int index) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(R.string.network_unavailable);
    builder.setCancelable(false);
    builder.setPositiveButton("OK", new NoOpClickListener());
    return builder.create();
  }

  /**
   * Decodes the bytes from com.paypal.android.b.a_2.a(resId, index) into a Drawable; any Throwable
   * during fetch or decode leaves the result null, so callers must handle null.
   */
  public static Drawable createImageDrawable(int resId, int index) {
    Drawable image = null;
    ByteArrayInputStream bais = null;
    try {
      byte[] imageBytes = com.paypal.android.b.a_2.a(resId, index);
      bais = new ByteArrayInputStream(imageBytes);
      // The source name joins resId and index with a dot, e.g. 12 and 3 give "12.3".
      image = Drawable.createFromStream(bais, "" + resId + "." + index);
    } catch (Throwable t) {
      // The image stays null if it cannot be loaded.
    } finally {
      // Closing in finally runs whether decoding succeeded or failed, and close errors are
      // swallowed so they cannot replace the returned value.
      if (bais != null) {
        try {
          bais.close();
        } catch (Throwable t3) {
        }
      }
    }

    return image;
  }

  public static ImageView createImageView(Context context, String type) {
    ImageView imageView = new ImageView(context);
    // Both integer arguments are looked up by type in two maps, and the casts require each map to
    // hold an Integer for that key.
    Drawable image = createImageDrawable(((Integer) com.paypal.android.b.a.b.a.get(type))
        .intValue(), ((Integer) com.paypal.android.b.a.b.b.get(type)).intValue());
    // Scales the intrinsic size by the square of c.a().y(); e.g. a 40x20 image with y() of 1.5
    // gets factor 2.25 and becomes 90x45 after truncation to int.
    int width = (int) (image.getIntrinsicWidth() * Math.pow(c.a().y(), 2.0));
    int height = (int) (image.getIntrinsicHeight() * Math.pow(c.a().y(), 2.0));

    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    imageView.setImageDrawable(image);
    // FIT_XY stretches the drawable to fill exactly the computed width and height.
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    return imageView;
  }

  public static LinearLayout createWeightedLayout(Context context) {
    LinearLayout weightedLayout = new LinearLayout(context);
    // Fills the parent's width, wraps the content's height, and carries a weight of 0.5 that a
    // parent LinearLayout uses when it shares out extra space.
    LinearLayout.LayoutParams params =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0.5f);
    weightedLayout.setLayoutParams(params);
    return weightedLayout;
  }
  
  /**
   * Width and height go straight into LayoutParams, so they can be either pixel sizes or the
   * ViewGroup.LayoutParams constants.
   */
  public static LinearLayout createSizedLayout(Context context, int width, int height) {
    LinearLayout sizedLayout = new LinearLayout(context);
    sizedLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
    return sizedLayout;
  }

  /**
   * Returns null for any style other than the eight Helvetica bold and normal sizes, so callers
   * must check the result before using it.
   */
  public static TextView createStyledTextView(e style, Context context) {
    // Padding of 5, 2, 5 and 3 pixels for left, top, right and bottom; the margin rect is all
    // zeros.
    Rect padding = new Rect(5, 2, 5, 3);
    Rect marginRect = new Rect(0, 0, 0, 0);
    TextView textView = new TextView(context);

    LinearLayout.LayoutParams params =
      new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    0.5f);
    params.setMargins(marginRect.left, marginRect.top, marginRect.right,
        marginRect.bottom);
    textView.setLayoutParams(params);
    textView.setBackgroundColor(Color.TRANSPARENT);
    textView.setTextColor(Color.BLACK);
    textView.setGravity(Gravity.LEFT);
    textView.setPadding(
        padding.left, padding.top, padding.right, padding.bottom);

    // Render font.
    if (style == e.HELVETICA_16_BOLD
        || style == e.HELVETICA_14_BOLD
        || style == e.HELVETICA_12_BOLD
        || style == e.HELVETICA_10_BOLD)
    {
      // Bold text.
      textView.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
    }
    else if (style == e.HELVETICA_16_NORMAL
             || style == e.HELVETICA_14_NORMAL
             || style == e.HELVETICA_12_NORMAL
             || style == e.HELVETICA_10_NORMAL)
    {
      // Normal text.
      textView.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
    } else {
      // Any style that is neither a listed bold variant nor a listed normal variant ends here,
      // before a size is applied.
      return null;
    }

    // Render font size.
    if (style == e.HELVETICA_16_BOLD || style == e.HELVETICA_16_NORMAL) {
      // setTextSize with a plain number uses scaled pixels, so 16 follows the user's font-scale
      // setting.
      textView.setTextSize(16);
    } else if (style == e.HELVETICA_14_BOLD || style == e.HELVETICA_14_NORMAL) {
      textView.setTextSize(14);
    } else if (style == e.HELVETICA_12_BOLD || style == e.HELVETICA_12_NORMAL) {
      textView.setTextSize(12);
    } else if (style == e.HELVETICA_10_BOLD || style == e.HELVETICA_10_NORMAL) {
      textView.setTextSize(10);
    } else {
      return null;
    }

    return textView;
  }

  // Styled, centred text view showing the payment title or its recipient.
  public static TextView createRecipientTextView(e style, Context context) {
    // Only the last branch advances index, using it to walk the list for a non-empty a() value.
    int index = 0;
    TextView textView = createStyledTextView(style, context);
    c paypal = c.a();
    f payment = paypal.b();
    // Branches on c.a().x(): 3 takes its text from c().a(), 0 and 2 prefer a title and then a
    // name, and any other value scans the list.
    if (paypal.x() == 3) {
      textView.setText(paypal.c().a());
    } else if (paypal.x() == 0) {
      // When z() is true, the text is the localized ANDROID_send_to string, ": ", and a() of the
      // first list entry; the title and name are skipped.
      if (paypal.z()) {
        textView.setText(com.paypal.android.b.d.a("ANDROID_send_to") + ": "
            + ((i) payment.b().get(0)).a());
      } else {
        // The fallback order is a non-empty k() title, then a non-empty h() of the first entry,
        // then the send-to label followed by that entry's a().
        String title = c.a().b().k();
        if (title != null && title.length() > 0) {
          textView.setText(title);
        } else {
          String name = ((i) payment.b().get(0)).h();
          if (name != null && name.length() > 0) {
            textView.setText(name);
          } else {
            textView.setText(com.paypal.android.b.d.a("ANDROID_send_to") + ": "
                + ((i) payment.b().get(0)).a());
          }
        }
      }
    } else if (paypal.x() == 2) {
      // Follows the same order as the 0 case, but reads from the single object returned by g()
      // instead of the first list entry.
      String title = c.a().b().k();
      if (title != null && title.length() > 0) {
        textView.setText(title);
      } else {
        String name = payment.g().h();
        if (name != null && name.length() > 0) {
          textView.setText(name);
        } else {
          textView.setText(com.paypal.android.b.d.a("ANDROID_send_to") + ": "
              + payment.g().a());
        }
      }
    } else {
      // For any other x(), a non-empty title wins; otherwise the first entry with a non-empty h()
      // supplies the text.
      String title = c.a().b().k();
      if (title == null || title.length() <= 0) {
        for (int n = 0; n < payment.b().size(); n++) {
          String name = ((i) payment.b().get(n)).h();
          if (name != null && name.length() > 0) {
            textView.setText(name);
            break;
          }
        }
      } else {
        textView.setText(title);
      }
      // Runs only when no text was set above. The first entry with a non-empty a() then gives
      // "send-to label: value"; if every entry is empty the view stays blank.
      if (textView.getText() == null || textView.getText().length() <= 0) {
        for (; index < payment.b().size(); index++) {
          String recipient = ((i) payment.b().get(index)).a();
          if (recipient != null && recipient.length() > 0) {
            textView.setText(com.paypal.android.b.d.a("ANDROID_send_to") + ": " + recipient);
            break;
          }
        }
      }
    }
    // Overrides the LEFT gravity from the styled view, so every branch ends centred with the same
    // padding.
    textView.setGravity(Gravity.CENTER);
    textView.setPadding(5, 2, 5, 3);
    return textView;
  }

  /**
   * The string tables load first because their row counts size the int tables: PAD_NA gets one row
   * per CacPAD row, and NA_PAC gets one per CacNA row.
   */
  public static SyllableComposer createSyllableComposer(ResourceLoader resourceLoader) {
    String[][] CacPAD = loadStringMatrix(resourceLoader, "CacPAD");
    String[][] CacNA = loadStringMatrix(resourceLoader, "CacNA");
    String[][] CacPAC = loadStringMatrix(resourceLoader, "CacPAC");
    int[][] PAD_NA = loadIntMatrix(resourceLoader, "PAD_NA", CacPAD.length);
    int[][] NA_PAC = loadIntMatrix(resourceLoader, "NA_PAC", CacNA.length);
    return new SyllableComposer(CacPAD, CacNA, CacPAC, PAD_NA, NA_PAC);
  }

  /**
   * Reads rows propPrefix.0 to propPrefix.(rows-1), each holding integers separated by single
   * spaces; an empty row becomes an empty array instead of being parsed.
   */
  private static int[][] loadIntMatrix(
      ResourceLoader resourceLoader, String propPrefix, int rows) {
    int[][] resultsMatrix = new int[rows][];

    for (int row = 0; row < rows; ++row) {
      String rowData = (String)resourceLoader.getObject(
          propPrefix + '.' + row);
      if (rowData.length() != 0) {
        // A limit of -1 keeps trailing empty fields, so "1 2 " yields three fields and the empty
        // last one fails Integer.parseInt; values must be separated by exactly one space.
        String[] rowIntVals = rowData.split( "[ ]", -1);
        int[] rowValues = new int[rowIntVals.length];
        for (int col = 0; col < rowValues.length; ++col) {
          rowValues[col] = Integer.parseInt(rowIntVals[col]);
        }
        resultsMatrix[row] = rowValues;
      } else {
        resultsMatrix[row] = new int[0];
      }
    }

    return resultsMatrix;
  }

  private static String[][] loadStringMatrix(
      ResourceLoader resourceLoader, String propPrefix) {
    // The row count is parsed from the propPrefix.Count entry, and rows propPrefix.0 onward are
    // then read and split.
    int rows = Integer.parseInt((String)resourceLoader.getObject(
        propPrefix + ".Count"));
    String[][] resultsMatrix = new String[rows][];
    for (int row = 0; row < rows; ++row) {
      String rowData = (String)resourceLoader.getObject(
          propPrefix + '.' + row);
      // Unlike in the int loader, an empty row here splits into a one-element array holding an
      // empty string, and doubled spaces produce empty strings.
      resultsMatrix[row] = rowData.split( "[ ]", -1);

    }
    return resultsMatrix;
  }

  /**
   * Stops at the first match; an empty array gives false.
   */
  public static boolean containsInt(int[] array, int v) {
    boolean result = false;
    for (int i : array) {
      if (i == v) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * obj may be null, but elements are compared with their own equals, so each one up to a match
   * must be non-null.
   */
  public static boolean containsObject(Object[] array, Object obj) {
    boolean result = false;
    for (Object i : array) {
      if (i.equals(obj)) {
        result = true;
        break;
      }
    }
    return result;
  }

  /**
   * Text that cannot be parsed falls back to zero before formatting, e.g. "abc" formats like
   * "0.0"; only NumberFormatException is caught.
   */
  public static String formatDecimalString(String s, String pattern) {
    BigDecimal bd;
    try {
      bd = new BigDecimal(s);
    } catch (NumberFormatException ex) {
      bd = new BigDecimal("0.0");
    }
    return formatDecimal(bd, pattern);
  }

  public static String formatDecimal(BigDecimal bd, String pattern) {
    // All formatting is delegated to com.paypal.android.b.d.a with the given pattern.
    return com.paypal.android.b.d.a(bd, pattern);
  }

  /**
   * Sends the i_2 action through the object returned by PayPalActivity.a(), and does nothing while
   * that returns null.
   */
  public static void sendBroadcastAction() {
    if (PayPalActivity.a() != null) {
      PayPalActivity.a().sendBroadcast(new Intent(PayPalActivity.i_2));
    }
  }

  /**
   * Only indices 0 to 8 are allowed, and the action is PayPalActivity.h with the index appended.
   * The range check runs first, so a bad index throws even when nothing would be sent.
   */
  public static void sendDialogBroadcast(int index) {
    if (index < 0 || index >= 9) {
      throw new IllegalArgumentException("Attempted to push an unknown dialog.");
    }
    if (PayPalActivity.a() != null) {
      PayPalActivity.a().sendBroadcast(
          new Intent(PayPalActivity.h + index));
    }
  }

  /**
   * Uses the same null-guarded pattern as the other senders, here for action k.
   */
  public static void sendOtherBroadcast() {
    if (PayPalActivity.a() != null) {
      PayPalActivity.a().sendBroadcast(new Intent(PayPalActivity.k));
    }
  }

  /**
   * Unlike sendDialogBroadcast, this appends the index to j without any range check.
   */
  public static void sendIndexedBroadcast(int index) {
    if (PayPalActivity.a() != null) {
      PayPalActivity.a().sendBroadcast(
          new Intent(PayPalActivity.j + index));
    }
  }

  /**
   * True only if the text has at least one letter and no lowercase letter: "ABC1" gives true, "Ab"
   * gives false, and "123" or "" give false because no letter sets result.
   */
  public static boolean isAllUpperCase(CharSequence text) {
    boolean result = false;
    int count = text.length();
    for (int i = 0; i < count; ++i) {
      char ch = text.charAt(i);
      if (Character.isLetter(ch)) {
        result = true;
        if (Character.isLowerCase(ch)) {
          return false;
        }
      }
    }
    return result;
  }

  /**
   * s1 must be non-null; a null s2 gives false in either mode.
   */
  public static boolean equalsMaybeIgnoreCase(String s1, String s2, boolean ignoreCase) {
    return ignoreCase ? s1.equalsIgnoreCase(s2) : s1.equals(s2);
  }

  public static int getSdkVersionCode() {
    // Compares the SDK string with "3": a match gives 40, anything else gives -2.
    return Build.VERSION.SDK.equals("3") ? 40 : -2;
  }

  /**
   * Returns true if {@code s1} starts with all characters of {@code s2},
   * compared case-insensitively.
   *
   * @param s1 Characters to test. May be null.
   * @param s2 Prefix to match.
   * @return True if {@code s1} starts with {@code s2}; false if {@code s1} is
   * null, shorter than {@code s2}, or differs from it at some position.
   */
  public static boolean startsWithIgnoreCase(char[] s1, char[] s2) {
    boolean result = false;
    int s2_len = s2.length;
    // An empty s2 skips the loop, so any non-null s1 returns true.
    if (s1 != null && s1.length >= s2_len) {
      for (int i = 0; i < s2_len; ++i) {
        char ch = s1[i];
        char prefix_ch = s2[i];
        // Equal characters pass without case folding; otherwise their lowercase forms must agree,
        // so 'A' matches 'a'.
        if (ch != prefix_ch && Character.toLowerCase(ch) != Character.toLowerCase(prefix_ch))  {
          return false;
        }
      }
      result = true;
    }
    return result;
  }

  /**
   * Compares positions start_index through start_string.length - 1 at the same index in both
   * arrays, so start_index offsets both rather than shifting one; "hello" against "help" from 0
   * fails at index 3.
   */
  public static boolean matchesFromIndex(
      char[] buffered, char[] start_string, int start_index) {
    boolean result = false;
    int len = start_string.length;
    if (buffered.length >= len) {
      for (int i = start_index; i < len; ++i) {
        if (buffered[i] != start_string[i]) {
          return false;
        }
      }
      result = true;
    }
    return result;
  }

  /**
   * Copies list.size() values through the iterator, so each element must be a non-null Integer.
   */
  public static int[] toIntArray(List list) {
    int[] ret = new int[list.size()];
    Iterator iterator = list.iterator();
    for (int i = 0; i < ret.length; i++)
    {
        ret[i] = ((Integer)iterator.next()).intValue();
    }
    return ret;
  }

  /**
   * Reads the whole file as UTF-8 and returns its lines in order without line terminators; an
   * empty file yields an empty array.
   */
  public static String[] readLines(String filename) throws IOException {
    FileInputStream fileIS = new FileInputStream(filename);
    InputStreamReader fileISR = new InputStreamReader(fileIS, "UTF-8");
    BufferedReader buf = new BufferedReader(fileISR);
    String readString;
    Vector vector = new Vector();
    try {
      while((readString = buf.readLine()) != null){
        vector.add(readString);
      }
    } finally {
      // Closing in finally releases the reader chain even when a read throws.
      buf.close();
      fileISR.close();
    }

    return (String[]) vector.toArray(new String[vector.size()]);
  }
  
  public static GradientDrawable createGradientBackground(int endColor, int strokeColor) {
    // One white stop and then five endColor stops are evenly spaced, so white fades into endColor
    // over the top fifth and the rest is solid.
    GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {
        Color.WHITE,
        endColor, endColor, endColor, endColor, endColor
    });
    // Uses a corner radius of 5 and a 2-pixel stroke in strokeColor.
    gd.setCornerRadius(5f);
    gd.setStroke(2, strokeColor);
    return gd;
  }
  
  public static GradientDrawable createDefaultBackground() {
    // Uses the same white-then-five-stops layout as createGradientBackground, with a fixed light
    // colour, rounder corners of 10 and a grey stroke.
    GradientDrawable gd = new GradientDrawable(
        Orientation.TOP_BOTTOM,
        new int[] { Color.WHITE,
                    0xffe8f1fa, 0xffe8f1fa, 0xffe8f1fa,
                    0xffe8f1fa, 0xffe8f1fa });
    gd.setCornerRadius(10f);
    gd.setStroke(2, Color.GRAY);
    return gd;
  }
  
  /**
   * Maps the enabled, pressed and focused states to four gradients; the disabled gradient repeats
   * the focused colours with alpha 0x7f instead of 0xff, so it is drawn half transparent.
   */
  public static StateListDrawable createLightButtonDrawable() {
    StateListDrawable buttonDrawable = new StateListDrawable();
    // normal
    int color_from = 0xffffe5b3;
    int color_to =  0xffffaa00;
    int stroke = 0xffc88039;
    GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { color_from, color_to });
    GradientDrawable focused = new GradientDrawable(
        Orientation.TOP_BOTTOM,
        new int[] { 0xfffcc664, 0xffe27133 });
    GradientDrawable pressed = new GradientDrawable(
        Orientation.TOP_BOTTOM,
        new int[] { 0xfff3bd5b, 0xffc55416 });
    GradientDrawable disabled = new GradientDrawable(
        Orientation.TOP_BOTTOM,
        new int[] { 0x7ffcc664, 0x7fe27133 });
    gd.setCornerRadius(5f);
    gd.setStroke(1, stroke);
    focused.setCornerRadius(5f);
    focused.setStroke(1, 0xffe3a550);
    pressed.setCornerRadius(5f);
    pressed.setStroke(1, 0xffd1933e);
    disabled.setCornerRadius(5f);
    disabled.setStroke(1, 0x7fe3a550);
    // Eight rows cover every combination of the three states, and StateListDrawable uses the first
    // row that matches; a pressed button shows the pressed gradient whether or not it is focused.
    buttonDrawable.addState(new int[] {
            android.R.attr.state_enabled, -android.R.attr.state_pressed,
            -android.R.attr.state_focused},
        gd);
    buttonDrawable.addState(new int[] {
        android.R.attr.state_enabled, -android.R.attr.state_pressed, android.R.attr.state_focused},
        focused);
    buttonDrawable.addState(new int[] {
        android.R.attr.state_enabled, android.R.attr.state_pressed, -android.R.attr.state_focused},
        pressed);
    buttonDrawable.addState(new int[] {
        android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_focused},
        pressed);
    // Every disabled combination maps to the same drawable, whatever the pressed and focus states.
    buttonDrawable.addState(new int[] {
        -android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_focused},
        disabled);
    buttonDrawable.addState(new int[] {
            -android.R.attr.state_enabled, -android.R.attr.state_pressed, android.R.attr.state_focused},
        disabled);
    buttonDrawable.addState(new int[] {
            -android.R.attr.state_enabled, android.R.attr.state_pressed, -android.R.attr.state_focused},
        disabled);
    buttonDrawable.addState(new int[] {
            -android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_focused},
        disabled);
    return buttonDrawable;
  }
  
  /**
   * Uses the same eight-row state table as createLightButtonDrawable, differing only in its grey
   * colours and strokes.
   */
  public static StateListDrawable createDarkButtonDrawable() {
    StateListDrawable buttonDrawable = new StateListDrawable();
    // normal
    int color_from = 0xfffcfcfc;
    int color_to = 0xffcccccc;
    int stroke = 0xff666666;
    GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { color_from, color_to });
    GradientDrawable focused = new GradientDrawable(
        Orientation.TOP_BOTTOM,
        new int[] { 0xffcacaca, 0xff9a9a9a });
    GradientDrawable pressed = new GradientDrawable(
        Orientation.TOP_BOTTOM,
        new int[] { 0xff909295, 0xff616264 });
    GradientDrawable disabled = new GradientDrawable(
        Orientation.TOP_BOTTOM,
        new int[] { 0x7fcacaca, 0x7f9a9a9a });
    gd.setCornerRadius(5f);
    gd.setStroke(1, stroke);
    focused.setCornerRadius(5f);
    focused.setStroke(1, 0xff444444);
    pressed.setCornerRadius(5f);
    pressed.setStroke(1, 0xff333333);
    disabled.setCornerRadius(5f);
    disabled.setStroke(1, 0x7f444444);
    buttonDrawable.addState(new int[] {
            android.R.attr.state_enabled, -android.R.attr.state_pressed,
            -android.R.attr.state_focused},
        gd);
    buttonDrawable.addState(new int[] {
            android.R.attr.state_enabled, -android.R.attr.state_pressed, android.R.attr.state_focused},
        focused);
    buttonDrawable.addState(new int[] {
            android.R.attr.state_enabled, android.R.attr.state_pressed, -android.R.attr.state_focused},
        pressed);
    buttonDrawable.addState(new int[] {
            android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_focused},
        pressed);
    buttonDrawable.addState(new int[] {
            -android.R.attr.state_enabled, -android.R.attr.state_pressed, -android.R.attr.state_focused},
        disabled);
    buttonDrawable.addState(new int[] {
            -android.R.attr.state_enabled, -android.R.attr.state_pressed, android.R.attr.state_focused},
        disabled);
    buttonDrawable.addState(new int[] {
            -android.R.attr.state_enabled, android.R.attr.state_pressed, -android.R.attr.state_focused},
        disabled);
    buttonDrawable.addState(new int[] {
            -android.R.attr.state_enabled, android.R.attr.state_pressed, android.R.attr.state_focused},
        disabled);
    return buttonDrawable;
  }
}
