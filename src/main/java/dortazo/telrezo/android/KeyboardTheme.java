/*
 * Builds the drawables and text paints that set the keyboard's look, chosen by a numeric theme id.
 * createTheme fills a fresh instance with eight key-background drawables: normal and pressed
 * letter keys, plus function keys in plain, on and off variants, each also pressed. It adds a
 * keyboard background that is either a solid colour or a repeating bitmap, and three paints whose
 * sizes scale with screen density. Ids outside 0 to 7 give null, so callers must check the result
 * before reading its fields.
 */
package dortazo.telrezo.android;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public final class KeyboardTheme {

    /**
     * The three paints are created once in the constructor and only reconfigured by createTheme.
     * In every theme, textPaint uses the large size and hintPaint and labelPaint the small one.
     */
    public final Paint hintPaint;
    /**
     * Set true only in themes 1, 2 and 7; every other theme leaves it false.
     */
    public boolean isLightTheme;
    public final Paint labelPaint;
    /**
     * All nine drawables stay null until createTheme assigns them, and every listed theme case
     * assigns each one.
     */
    public Drawable keyboardBackground, normalKeyBg, pressedKeyBg, 
      functionKeyBg, functionKeyOnBg, functionKeyOffBg, 
      functionPressedBg, functionPressedOnBg, functionPressedOffBg;
    public final Paint textPaint;

    public KeyboardTheme() {
        this.hintPaint = new Paint();
        this.labelPaint = new Paint();
        this.textPaint = new Paint();
    }

    /**
     * Returns a filled theme for ids 0 to 7 and null for any other id. Each case repeats the same
     * order: load the key drawables, set the background, optionally set alphas, reset the three
     * paints, then give each paint a typeface, size and colour.
     */
    public static KeyboardTheme createTheme(int themeId, Resources res) {
        KeyboardTheme theme = new KeyboardTheme();
        switch (themeId) {
        // HTC key images on a flat gray background, with black key text, dark gray hints and bold
        // white labels; isLightTheme stays false.
        case 0: {
            theme.normalKeyBg = res.getDrawable(R.drawable.htc_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.htc_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.htc_function_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.htc_function_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.htc_function_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.htc_function_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.htc_function_key_pressed_on);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.htc_function_key_pressed_off);
            theme.keyboardBackground = new ColorDrawable(Color.GRAY);
            // Each paint is reset to full alpha, fill style and antialiasing before its typeface,
            // size and colour are set.
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            // Sizes are given in density-independent units and multiplied by density to get
            // pixels. For example, at density 1.5 the key text is 22 * 1.5 = 33 px and the small
            // size is 15 * 1.5 = 22.5 px.
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.BLACK);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            theme.hintPaint.setColor(Color.DKGRAY);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // Gingerbread images on black, with bold white key text, black hints and bold white
        // labels; isLightTheme is set.
        case 1: {
            theme.normalKeyBg = res.getDrawable(R.drawable.gingerbread_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.gingerbread_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.gingerbread_function_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.gingerbread_function_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.gingerbread_function_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.gingerbread_function_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.gingerbread_function_key_pressed_on);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.gingerbread_function_key_pressed_off);
            theme.isLightTheme = true;
            theme.keyboardBackground = new ColorDrawable(Color.BLACK);
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.WHITE);
            // Draws a dark gray shadow of radius 4 with zero x and y offset, so it surrounds each
            // glyph evenly.
            theme.textPaint.setShadowLayer(4.0F, 0.0F, 0.0F, Color.DKGRAY);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            theme.hintPaint.setColor(Color.BLACK);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // Froyo images in which the plain and pressed function keys reuse the letter-key drawables
        // froyo_key_normal and froyo_key_pressed; only the on and off states have images of their
        // own.
        case 2: {
            theme.normalKeyBg = res.getDrawable(R.drawable.froyo_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.froyo_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.froyo_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.froyo_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.froyo_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.froyo_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.froyo_key_pressed_on);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.froyo_key_pressed_off);
            theme.isLightTheme = true;
            // The background is a solid colour given as a literal ARGB int, and the key text is
            // white with light gray hints.
            theme.keyboardBackground = new ColorDrawable(-14605279);
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.WHITE);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            theme.hintPaint.setColor(Color.LTGRAY);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // HTC key images drawn translucent over a tiled bitmap. Themes 3, 4 and 6 differ only in
        // the background image, while theme 5 also differs in letter-key alpha.
        case 3: {
            theme.normalKeyBg = res.getDrawable(R.drawable.htc_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.htc_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.htc_function_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.htc_function_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.htc_function_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.htc_function_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.htc_function_key_pressed_on);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.htc_function_key_pressed_off);
            // decodeResource gives a bitmap at the image's own size, and REPEAT on both axes tiles
            // it across the keyboard rather than stretching one copy over it.
            theme.keyboardBackground = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.green_drop));
            ((BitmapDrawable)theme.keyboardBackground)
                .setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            // setAlpha takes 0 to 255: letter keys at 92 are drawn at about 36% opacity and
            // function keys at 160 at about 63%, so more of the background shows through letter
            // keys.
            theme.normalKeyBg.setAlpha(92);
            theme.pressedKeyBg.setAlpha(92);
            theme.functionKeyBg.setAlpha(160);
            theme.functionKeyOnBg.setAlpha(160);
            theme.functionKeyOffBg.setAlpha(160);
            theme.functionPressedBg.setAlpha(160);
            theme.functionPressedOnBg.setAlpha(160);
            theme.functionPressedOffBg.setAlpha(160);
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.BLACK);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            theme.hintPaint.setColor(Color.DKGRAY);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // Same as theme 3 except that the tiled background comes from the green image.
        case 4: {
            theme.normalKeyBg = res.getDrawable(R.drawable.htc_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.htc_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.htc_function_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.htc_function_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.htc_function_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.htc_function_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.htc_function_key_pressed_on);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.htc_function_key_pressed_off);
            theme.keyboardBackground = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.green));
            ((BitmapDrawable)theme.keyboardBackground)
                .setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            theme.normalKeyBg.setAlpha(92);
            theme.pressedKeyBg.setAlpha(92);
            theme.functionKeyBg.setAlpha(160);
            theme.functionKeyOnBg.setAlpha(160);
            theme.functionKeyOffBg.setAlpha(160);
            theme.functionPressedBg.setAlpha(160);
            theme.functionPressedOnBg.setAlpha(160);
            theme.functionPressedOffBg.setAlpha(160);
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.BLACK);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            theme.hintPaint.setColor(Color.DKGRAY);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // Wood background. Unlike themes 3, 4 and 6, letter keys here also use alpha 160, so every
        // key is drawn at the same opacity, about 63%.
        case 5: {
            theme.normalKeyBg = res.getDrawable(R.drawable.htc_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.htc_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.htc_function_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.htc_function_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.htc_function_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.htc_function_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.htc_function_key_pressed_on);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.htc_function_key_pressed_off);
            theme.keyboardBackground = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.wood));
            ((BitmapDrawable)theme.keyboardBackground)
                .setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            theme.normalKeyBg.setAlpha(160);
            theme.pressedKeyBg.setAlpha(160);
            theme.functionKeyBg.setAlpha(160);
            theme.functionKeyOnBg.setAlpha(160);
            theme.functionKeyOffBg.setAlpha(160);
            theme.functionPressedBg.setAlpha(160);
            theme.functionPressedOnBg.setAlpha(160);
            theme.functionPressedOffBg.setAlpha(160);
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.BLACK);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            theme.hintPaint.setColor(Color.DKGRAY);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // Same as theme 3 except that the tiled background comes from the sky image.
        case 6: {
            theme.normalKeyBg = res.getDrawable(R.drawable.htc_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.htc_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.htc_function_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.htc_function_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.htc_function_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.htc_function_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.htc_function_key_pressed_on);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.htc_function_key_pressed_off);
            theme.keyboardBackground = new BitmapDrawable(BitmapFactory.decodeResource(res, R.drawable.sky));
            ((BitmapDrawable)theme.keyboardBackground)
                .setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            theme.normalKeyBg.setAlpha(92);
            theme.pressedKeyBg.setAlpha(92);
            theme.functionKeyBg.setAlpha(160);
            theme.functionKeyOnBg.setAlpha(160);
            theme.functionKeyOffBg.setAlpha(160);
            theme.functionPressedBg.setAlpha(160);
            theme.functionPressedOnBg.setAlpha(160);
            theme.functionPressedOffBg.setAlpha(160);
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.BLACK);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            theme.hintPaint.setColor(Color.DKGRAY);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // Galaxy images on black, with isLightTheme set. The plain, on and off pressed function
        // states all use galaxy_key_pressed, so a pressed function key looks the same in every
        // state.
        case 7: {
            theme.normalKeyBg = res.getDrawable(R.drawable.galaxy_key_normal);
            theme.pressedKeyBg = res.getDrawable(R.drawable.galaxy_key_pressed);
            theme.functionKeyBg = res.getDrawable(R.drawable.galaxy_function_key_normal);
            theme.functionKeyOnBg = res.getDrawable(R.drawable.galaxy_function_key_normal_on);
            theme.functionKeyOffBg = res.getDrawable(R.drawable.galaxy_function_key_normal_off);
            theme.functionPressedBg = res.getDrawable(R.drawable.galaxy_key_pressed);
            theme.functionPressedOnBg = res.getDrawable(R.drawable.galaxy_key_pressed);
            theme.functionPressedOffBg = res.getDrawable(R.drawable.galaxy_key_pressed);
            theme.isLightTheme = true;
            theme.keyboardBackground = new ColorDrawable(Color.BLACK);
            resetPaint(theme.textPaint);
            resetPaint(theme.hintPaint);
            resetPaint(theme.labelPaint);
            float density = res.getDisplayMetrics().density;
            float smallTextSize = 15.0F * density;
            theme.textPaint.setTypeface(Typeface.DEFAULT);
            theme.textPaint.setTextSize(22.0F * density);
            theme.textPaint.setColor(Color.WHITE);
            theme.hintPaint.setTypeface(Typeface.DEFAULT);
            theme.hintPaint.setTextSize(smallTextSize);
            // Hints are white like the key text, where the other themes use gray or black hints.
            theme.hintPaint.setColor(Color.WHITE);
            theme.labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
            theme.labelPaint.setTextSize(smallTextSize);
            theme.labelPaint.setColor(Color.WHITE);
            break;
        }
        // An unknown id loads nothing and returns null instead of throwing.
        default:
            theme = null;
        }

        return theme;
    }

    /**
     * Sets only alpha, style and antialiasing; typeface, size, colour and any shadow are applied
     * afterwards by each theme case.
     */
    private static void resetPaint(Paint paint) {
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }
}
