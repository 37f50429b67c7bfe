/*
 * A keyboard view that paints its keys into an offscreen bitmap and copies that bitmap to the
 * screen in onDraw. Invalidation calls add to a dirty rectangle. updateBuffer clips to that
 * rectangle and calls drawKeys, which paints the theme background, each key's state background,
 * its label with an optional alt-char hint or its icon, and an optional glow around the pressed
 * key. invalidateKey records the pressed key and redraws the buffer at once. setKeyboard and
 * onSizeChanged force a rebuild. setKeyDrawables must supply a theme before the first draw, and
 * onLongPress maps some keys to alternate codes.
 */
package dortazo.telrezo.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.List;

/**
 * InputView untuk KN keyboard.
 */
public class KnKeyboardView extends KeyboardView {

    /**
     * Default glow margin in pixels. initResources replaces it with 30 times the scaled density,
     * for example 60 px at scaledDensity 2.0. invalidateKey and drawKeys both widen the key
     * rectangle by this value.
     */
    private int popupPadding = 30;

    public KnKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public KnKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }
    
    /**
     * Keyboard on which a long press of '0' sends '+'. On any other keyboard '0' falls through to
     * the alt-char or default handling.
     */
    private Keyboard baseKeyboard;    
    
    /**
     * Text heights (descent minus ascent) cached from the theme's three paints by setKeyDrawables
     * and used to centre text in drawKeys.
     */
    private float hintTextHeight, labelTextHeight, modifierTextHeight;

    /**
     * Key passed to the latest invalidateKey. updateBuffer clears it after every pass, so it
     * affects only the single buffer pass that follows.
     */
    private Keyboard.Key pressedKey;

    private KeyboardTheme keyDrawables;

    /**
     * When true, labels and hints are upper-cased only while drawing; the key objects keep their
     * own labels.
     */
    private boolean allCaps;

    private void initResources() {
        Resources res = getResources();

        popupDrawable = res.getDrawable(R.drawable.glow);
        float scale = res.getDisplayMetrics().scaledDensity;
        popupPadding = (int) (30F * scale);
    }
    
    private Drawable popupDrawable;
    private boolean popupEnabled;

    private void drawKeys(Canvas canvas) {
        int top = getPaddingTop();
        Keyboard keyboard = getKeyboard();
        List<Keyboard.Key> keys = keyboard.getKeys();
        final int keyCount = keys.size();

        final float hintHeight = hintTextHeight;
        final float labelHeight = labelTextHeight;

        final Keyboard.Key key = pressedKey;
        Rect clipBounds = new Rect(0, 0, 0, 0);
        boolean optimize;
        // If the clip area lies inside the pressed key's rectangle with 1 px slack, only that key
        // is repainted; otherwise every releasable key is drawn. With the glow enabled, the clip
        // usually reaches beyond the key, so all keys are redrawn.
        optimize = key != null &&
			canvas.getClipBounds(clipBounds) &&
			key.x-1 <= clipBounds.left &&
			(key.y + top)-1 <= clipBounds.top &&
			key.x + key.width+1 >= clipBounds.right &&
			(key.y + key.height + top)+1 >= clipBounds.bottom;

        boolean shiftedState = keyboard.isShifted();
        final KeyboardTheme keyDrawables = this.keyDrawables;

        // The background covers the whole clip area first, so gaps between keys inside the dirty
        // region are repainted as well.
        Drawable keyboardBackground = keyDrawables.keyboardBackground;
        keyboardBackground.setBounds(canvas.getClipBounds());
        keyboardBackground.draw(canvas);
        for (int i = 0; i < keyCount; i++) {
            // Every key is cast to AltCharKey. Keys without the releasable flag are skipped and
            // show only the background.
            AltCharKey kn = (AltCharKey) keys.get(i);
            if (kn.releasable) {
                if (!optimize || key == kn) {
                    // Negative codes and newline count as function keys. They get the function
                    // backgrounds and, for plain labels, labelPaint with the modifier text height.
                    final boolean special = kn.codes[0] < 0 || kn.codes[0] == '\n';                    
                    
                    Drawable keyStateBackground;
                    // Sticky keys choose among four backgrounds by pressed and on state; for
                    // example, pressed while on gives functionPressedOnBg. Other keys choose by
                    // special and pressed.
                    if (kn.sticky) {
                        if (kn.pressed) {
                            keyStateBackground = kn.on ? keyDrawables.functionPressedOnBg : keyDrawables.functionPressedOffBg;
                        } else {
                            keyStateBackground = kn.on ? keyDrawables.functionKeyOnBg : keyDrawables.functionKeyOffBg;
                        }
                    } else {
                        if (special) {
                            if (kn.pressed) {
                                keyStateBackground = keyDrawables.functionPressedBg;
                            } else {
                                keyStateBackground = keyDrawables.functionKeyBg;
                            }
                        } else {
                            if (kn.pressed) {
                                keyStateBackground = keyDrawables.pressedKeyBg;
                            } else {
                                keyStateBackground = keyDrawables.normalKeyBg;
                            }
                        }
                    }

                    // Drawing happens in key-local coordinates. The translate is undone at the end
                    // of this block so the next key starts from the view origin.
                    canvas.translate(kn.x, kn.y + top);
                    Rect bounds = keyStateBackground.getBounds();
                    // One drawable object serves every key of its kind, so bounds are reset only
                    // when its size differs from the current key.
                    if (kn.width != bounds.width() || kn.height != bounds.height()) {
                        keyStateBackground.setBounds(0, 0, kn.width, kn.height);
                    }
                    keyStateBackground.draw(canvas);
                    
                    // A label takes precedence over an icon; the icon is drawn only when the label
                    // is null.
                    String label = kn.label == null? null : kn.label.toString();
                    if (label != null) {
                    	if (allCaps)
                    		label = label.toUpperCase();
                    	
                        if (kn.altChar!=0) {
                        	String hint = String.valueOf(kn.altChar);
                        	if (allCaps)
                        		hint = hint.toUpperCase();
                        	// With shift on, labels starting with a letter are upper-cased only on
                        	// keys that also show a hint.
                        	if (shiftedState && Character.isLetter(label.charAt(0))) 
                        		label = label.toUpperCase();
                        		
                        	
                        	Rect padding = new Rect();
                        	keyStateBackground.getPadding(padding);
                        	// The content height excludes the background's vertical padding. It is
                        	// split at topheight into a hint band above and a label band below.
                        	float height = kn.height - padding.top - padding.bottom;
                        	// share of the key height used by the hint row
                        	float topheight = height*0.4054054f;
                        	
                        	float hintWidth = keyDrawables.hintPaint.measureText(hint);
                        	float xStart = (kn.width - hintWidth) / 2;
                            // The baseline sits half a text height below the middle of the top
                            // band, which roughly centres the hint in it.
                            canvas.drawText(hint, xStart, (hintHeight + topheight)/2, keyDrawables.hintPaint);
                            
                            float labelWidth = keyDrawables.textPaint.measureText(label);
                            xStart = (kn.width-labelWidth)/2;
                            // The label baseline is likewise half a text height below the middle
                            // of the lower band, shifted down by topheight.
                            canvas.drawText(label, xStart, (labelHeight + height - topheight)/2 + topheight, keyDrawables.textPaint);
                            
                        } else {
                        
	                        Paint paint = special? keyDrawables.labelPaint : keyDrawables.textPaint;
	                        float labelWidth = paint.measureText(label);
	                        float xStart = (kn.width - labelWidth) / 2;
	                        // Centres the text box vertically and subtracts ascent, which is
	                        // negative, to get the baseline. With height 60, text height 20 and
	                        // ascent -15, the baseline lands at 20 + 15 = 35.
	                        float yStart = (kn.height - (special? modifierTextHeight : labelHeight)) / 2 - paint.ascent();
	                        canvas.drawText(label, xStart, yStart, paint);
                        }
                    } else {
                        Drawable icon = kn.icon;
                        if (icon != null) {
                            final int drawableWidth = icon.getIntrinsicWidth();
                            final int drawableHeight = icon.getIntrinsicHeight();
                            // The icon is centred at its intrinsic size; integer division can
                            // leave it one pixel off centre when the difference is odd.
                            final int drawableX = (kn.width - drawableWidth) / 2;
                            final int drawableY = (kn.height - drawableHeight) / 2;
                            icon.setBounds(drawableX, drawableY,
                                    drawableX + drawableWidth, drawableY + drawableHeight);
                            
                            //so dark...for light theme
                            if (!special && keyDrawables.isLightTheme)
                            	kn.icon.setColorFilter(invertFilter);
                            
                            // The inverting filter is cleared right after drawing because the icon
                            // drawable stays with the key and would otherwise remain inverted on
                            // later passes.
                            icon.draw(canvas);
                            icon.clearColorFilter();
                        }
                    }
                    canvas.translate(-kn.x, -kn.y - top);
                }
            }
        }
        
        // The glow is drawn after all keys so it overlaps neighbours. Its rectangle is the key
        // grown by popupPadding on each side, which matches the area invalidateKey marks dirty.
        if (popupEnabled && key != null && key.pressed) {
        	popupDrawable.setBounds(key.x-popupPadding, key.y + top - popupPadding, 
        			key.x + key.width+popupPadding, key.y + key.height + top + popupPadding);
        	popupDrawable.draw(canvas);
        }
    }

    /**
     * bufferCanvas draws into buffer, and updateBuffer replaces both together when the bitmap is
     * recreated.
     */
    private Canvas bufferCanvas;
    /**
     * dirtyRect collects every area invalidated since the last updateBuffer; dirty tells onDraw
     * that such a repaint is pending.
     */
    private Rect dirtyRect = new Rect();
    private boolean dirty;



    private void updateBuffer() {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) return;

        Bitmap buffer = this.buffer;
        Canvas bufferCanvas = this.bufferCanvas;

        // The bitmap is reallocated only when it is missing, or when a keyboard change coincides
        // with a new view size. Otherwise the old one is reused and fully invalidated.
        if (buffer == null || needsRedraw) {
            if (buffer == null || (needsRedraw && (buffer.getWidth() != getWidth() || buffer.getHeight() != getHeight()))) {
                buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                bufferCanvas = new Canvas(buffer);
            }
            // After a keyboard switch the whole view is marked dirty, so the clip below covers
            // every key.
            invalidateAllKeys();
            needsRedraw = false;
        }

        // REPLACE discards the previous pass's clip, so only the collected dirty area is repainted
        // and the rest of the bitmap keeps its earlier pixels.
        bufferCanvas.clipRect(dirtyRect, Region.Op.REPLACE);
        drawKeys(bufferCanvas);

        this.buffer = buffer;
        this.bufferCanvas = bufferCanvas;

        // Resetting these ends the pass: the pressed key and the dirty area apply to a single
        // update.
        pressedKey = null;
        dirty = false;
        dirtyRect.setEmpty();
    }

    private Bitmap buffer;

    public final void setBaseKeyboard(Keyboard keyboard) {
    	baseKeyboard = keyboard;
    }

    /**
     * drawKeys reads keyDrawables without a null check, so this must run before the first draw.
     */
    public final void setKeyDrawables(KeyboardTheme keyDrawables) {
        this.keyDrawables = keyDrawables;
        hintTextHeight = keyDrawables.hintPaint.descent() - keyDrawables.hintPaint.ascent();
        labelTextHeight = keyDrawables.textPaint.descent() - keyDrawables.textPaint.ascent();
        modifierTextHeight = keyDrawables.labelPaint.descent() - keyDrawables.labelPaint.ascent();
        invalidateAllKeys();
    }

    public final void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
		invalidateAllKeys();
    }

    public final void setPopupEnabled(boolean popupEnabled) {
		// No repaint is requested here; the change shows from the next invalidation on.
		this.popupEnabled = popupEnabled;
    }

    /**
     * Set by setKeyboard. It makes the next updateBuffer check the bitmap size and repaint every
     * key.
     */
    private boolean needsRedraw;

    @Override
    public void invalidateAllKeys() {
        // union grows the pending area to the full view instead of replacing it. The buffer itself
        // is redrawn later in onDraw.
        dirtyRect.union(0, 0, getWidth(), getHeight());
        dirty = true;
        invalidate();
    }

    @Override
    public void invalidateKey(int keyIndex) {
        // Invalid calls return silently: when there is no keyboard, when the index is outside the
        // key list, or when the view has no size yet.
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) 
        	return;
        List<Keyboard.Key> keys = keyboard.getKeys();
        if (keyIndex < 0 || keyIndex >= keys.size()) 
        	return;
        if (getWidth() == 0 || getHeight() == 0) 
        	return;

        Keyboard.Key key = keys.get(keyIndex);
        pressedKey = key;

        final int pl = getPaddingLeft();
        final int pt = getPaddingTop();
        
        Rect dirtyRect;
        
        // With the glow enabled, the area grows by popupPadding on every side, so both the glow
        // and its later removal get repainted.
        if (popupEnabled) {
	        dirtyRect = new Rect(
	                key.x + pl - popupPadding, key.y + pt - popupPadding,
	                key.x + pl + key.width + popupPadding, key.y + pt + key.height + popupPadding);
        } else {
        	dirtyRect = new Rect(
	                key.x + pl, key.y + pt,
	                key.x + pl + key.width, key.y + pt + key.height);
        }
        
        this.dirtyRect.union(dirtyRect);
        // The buffer is redrawn immediately, while pressedKey still names this key; the invalidate
        // call then asks for the screen region to be refreshed.
        updateBuffer();
                
        invalidate(dirtyRect);        
    }
    
    
    /**
     * Colour matrix mapping each RGB channel c to 255 - c while keeping alpha; for example, black
     * becomes white.
     */
    private static final ColorMatrixColorFilter invertFilter = 
    	new ColorMatrixColorFilter(new float[] {
    	-1, 0, 0, 0, 255,
    	0, -1, 0, 0, 255,
    	0, 0, -1, 0, 255,
    	0, 0, 0, 1, 0 });

    
    @Override
    public void onDraw(Canvas canvas) {

        // When nothing is pending, the existing bitmap is copied as is; otherwise it is redrawn
        // first.
        if (dirty || buffer == null || needsRedraw) {
            updateBuffer();
        }

        canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    protected boolean onLongPress(Keyboard.Key popupKey) {
    	
    	boolean retval = false;
        // Checked in this order: done sends cancel; shift sends -101 and redraws all keys; '0' on
        // the base keyboard sends '+'; a key with an alt char sends that char; anything else gets
        // the default behaviour. Because '0' is checked first, its alt char is never sent on the
        // base keyboard.
        if (popupKey.codes[0] == Keyboard.KEYCODE_DONE) {
            getOnKeyboardActionListener().onKey(Keyboard.KEYCODE_CANCEL, null);
            retval = true;
        } else if (popupKey.codes[0] == Keyboard.KEYCODE_SHIFT) {
        	getOnKeyboardActionListener().onKey(-101, null);
        	invalidateAllKeys();
        	retval = true;
        } else if (popupKey.codes[0] == '0' && getKeyboard() == baseKeyboard) {
        	getOnKeyboardActionListener().onKey('+', null);
        	retval = true;
        } else if (((AltCharKey)popupKey).altChar != 0) {
        	getOnKeyboardActionListener().onKey(((AltCharKey)popupKey).altChar, null);
        	retval = true;
        } else {
		        retval = super.onLongPress(popupKey);
        }
        return retval;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Dropping the bitmap makes the next onDraw allocate one at the new size.
        buffer = null;
    }
    
    
    /**
     * Logs touch-down events.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
    	// Every event is still passed on to the base view; the log line does not change how the
    	// event is handled.
    	if (me.getAction()==MotionEvent.ACTION_DOWN)
    		Log.i("gtv", "down");
    	    	
        return super.onTouchEvent(me);
    }
    
    @Override
    public void setKeyboard(Keyboard keyboard) {
    	// The flag makes the next buffer pass check the bitmap size and repaint every key of the
    	// new keyboard.
    	needsRedraw = true;
    	super.setKeyboard(keyboard);
    }
    
}
