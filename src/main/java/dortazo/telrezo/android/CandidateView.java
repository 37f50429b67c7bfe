package dortazo.telrezo.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import telrezo.ime.SelectionEvent;
import dortazo.Dispatcher;

import java.util.Arrays;

/**
 * A view that displays candidates in a scrollable
 * horizontal list. The selected candidate is highlighted.
 * 
 */
public class CandidateView extends View {

	/** The candidates. */
	private String[] candidates = null;
	
	/** The select event dispatcher. */
	public final Dispatcher selector = new Dispatcher();

	/** The preview window. */
	private PopupWindow previewPopup;

	/** The highlighted candidate drawable. */
	private Drawable highlightDrawable;
	
	/** The preview text view. */
	TextView previewText;

	/** The touch x coordinate. */
	int touchX = -1;
	
	/** The scroll offset. */
	int scrollOffset;

	/** The paint object. */
	private Paint paint;

	/** The pressed text. */
	private CharSequence pressedText;

	/** The pressed candidate index. */
	private int pressedIndex;

	/** Whether the view is being scrolled. */
	boolean scrollLocked;
	
	/** The target scroll offset. */
	int targetScroll;
	
	/** The background padding. */
	private Rect padding;

	/** The handler for hiding preview window. */
	private Handler handler;

	/** The width of candidates. */
	private int[] candidateWidths;
	
	/** The x offset of candidates. */
	private int[] candidateOffsets;

	/** The color of candidate text for normal characters. */
	private int normalColor = 0;
	
	/** Content width. */
	int contentWidth;

	/** The bottom line of text. */
	private int textDescent;

	/** The index of candidate current preview. */
	private int previewIndex;

	/** Gesture detector to identify scroll events. */
	private GestureDetector gestureDetector;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context for initializing the view
	 * @param attrs
	 *            the attr set
	 */
	public CandidateView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// These caches are fixed at 32 entries and indexed by candidate position, so setCandidates
		// must not receive more than 32 candidates.
		candidateWidths = new int[32];
		candidateOffsets = new int[32];
		handler = new CandidateHandler(this);
		Resources resources = context.getResources();
		highlightDrawable = resources.getDrawable(R.drawable.menuitem_background_pressed);	
		LayoutInflater inflate = 
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.previewPopup = new PopupWindow(context);
		this.previewText = (TextView) inflate.inflate(R.layout.candidate_preview, null);
		this.previewPopup.setWindowLayoutMode(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.previewPopup.setContentView(this.previewText);
		this.previewPopup.setBackgroundDrawable(null);
		this.normalColor = resources.getColor(R.color.candidate_normal);
		@SuppressWarnings("unused")
		int recommendedColor = resources.getColor(R.color.candidate_recommended);
		paint = new Paint();
		paint.setColor(this.normalColor);
		paint.setAntiAlias(true);
		// Candidate text is drawn 2 px smaller than the preview text.
		paint.setTextSize(previewText.getTextSize() - 2);
		paint.setStrokeWidth(0);
		// The descent is used in onDraw to centre the text baseline vertically.
		textDescent = (int) paint.descent();
		gestureDetector = new GestureDetector(new CandidateScrollListener(this));
		setHorizontalFadingEdgeEnabled(true);
		// Without this, onDraw would not run for this view.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		scrollTo(0, 0);
	}

	/**
	 * Sets the target scroll offset.
	 * 
	 * @param scroll
	 *            the new scroll offset
	 */
	private void setTargetScroll(final int scroll) {
		// This only records the target. onDraw then moves scrollOffset toward it. scrollLocked
		// suppresses highlighting and selection until the next ACTION_DOWN.
		if (scroll != scrollOffset) {
			targetScroll = scroll;
			requestLayout();
			invalidate();
			scrollLocked = true;
		}
	}
		
	/**
	 * Reset candidate view and draw blank candidate.
	 */
	private void reset() {
		candidates = null;
		touchX = -1;
		pressedText = null;
		pressedIndex = -1;
		invalidate();
		// The cached widths are cleared so that new candidates are measured again in onDraw.
		Arrays.fill(candidateWidths, 0);
		Arrays.fill(candidateOffsets, 0);
		hidePreview();
	}
	
	/**
	 * Hide preview.
	 */
	final void hidePreview() {
		// Resetting previewIndex makes the next highlighted candidate show the preview again.
		// onDraw removes a pending message 1, so quickly moving to another candidate keeps the
		// popup.
		previewIndex = -1;
		if (previewPopup.isShowing()) {
			// message 1 removes the preview window
			handler.sendMessageDelayed(handler.obtainMessage(1), 60);
		}
	}
	
	/**
	 * Clear touch position.
	 */
	final void clearTouch() {
		touchX = -1;
		invalidate();
	}

	/**
	 * Gets the scroll offset.
	 * 
	 * @return the scroll offset value.
	 */
	public final int getScrollOffset() {
		return scrollOffset;
	}

	/**
	 * Sets candidates to print to the view.
	 * 
	 * @param candidates
	 *            the candidates in an array of string. Use null to remove all candidates.
	 */
	public final void setCandidates(final String[] candidates) {
		reset();
		this.candidates = candidates;
		scrollTo(0, getScrollY());
		targetScroll = 0;
		// A pass with a null canvas fills the widths, offsets and contentWidth at once, so the
		// container's requestLayout sees the new content size before the real draw.
		onDraw(null);
		invalidate();
		requestLayout();
	}

	/**
	 * Scroll the view to the left.
	 */
	public final void scrollLeft() {
		// Finds the candidate straddling the left edge and scrolls so that its right end meets the
		// view's right edge. Example: offset 250, width 100, view 300 gives a target of 50.
		// Candidates must be non-null.
		int target = 0;
		final int count = this.candidates.length;
		int i;
		for (i = 0; i < count; i++) {
			if ((candidateOffsets[i] < scrollOffset)
					&& (candidateOffsets[i] + candidateWidths[i]
							>= scrollOffset - 1)) break;
		}
		if (i >= count) {
			i = 0;
		}
		target = candidateOffsets[i] + candidateWidths[i] - getWidth();
		setTargetScroll(target >= 0 ? target : 0);
	}

	/**
	 * Scroll the view to the right.
	 */
	public final void scrollRight() {
		// Finds the candidate cut by the right edge and scrolls to its start, capped at
		// contentWidth - getWidth(). If none is cut, the target equals scrollOffset and nothing
		// moves.
		int scrollNeeded = scrollOffset;
		final int count = candidates.length;
		int right = scrollOffset + getWidth();
		int i;
		for (i = 0; i < count; i++) {
			if ((candidateOffsets[i] <= right)
					&& ((candidateOffsets[i] + candidateWidths[i]) >= right)) {
				scrollNeeded = Math.min(candidateOffsets[i], contentWidth - getWidth());
				break;
			}
		}
		setTargetScroll(scrollNeeded);
	}

	@Override
	public int computeHorizontalScrollRange() {
		// This is the sum of the widths from the last onDraw, or 0 when there are no candidates.
		return contentWidth;
	}

	/**
	 * Gets the index of the pressed candidate.
	 * 
	 * @return the index of String in candidate array.
	 */
	public final int getPressedIndex() {
		return pressedIndex;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		hidePreview();
	}
	
	@Override
	protected void onDraw(final Canvas canvas) {
		// A null canvas means a measuring pass: positions, widths and pressed state are computed,
		// but nothing is drawn.
		if (canvas != null) {
			super.onDraw(canvas);
		}
		contentWidth = 0;

		if (candidates == null) return;

		int x = 0;
		final int height = getHeight();
		// The padding is read once from the background and reused on later draws.
		if (padding == null) {
			padding = new Rect(0, 0, 0, 0);
			if (getBackground() != null) {
				getBackground().getPadding(padding);
			}
		}
		final int count = candidates.length;
		Rect pad = padding;
		final Paint candidatePaint = paint;
		final int touchXPos = touchX;
		final int scrollX = scrollOffset;
		final boolean scrolled = scrollLocked;
		final float textSize = candidatePaint.getTextSize();
		// Example: height 50, text size 20, descent 5 gives (50 + 20 - 5) / 2 = 32.
		final int textYPos = (int) (height + textSize - textDescent) / 2;
	
		for (int i = 0; i < count; i++) {
			CharSequence candidate = candidates[i];
			if (candidate == null) continue;
			candidatePaint.setColor(this.normalColor);
			final int wordWidth;
			if (candidateWidths[i] != 0) {
				wordWidth = candidateWidths[i];
			} else {
				// The width is the text width plus 10 px. Text is drawn at x + 5, leaving 5 px on
				// each side.
				wordWidth = (int) candidatePaint.measureText(candidate, 0, 
						candidate.length()) + 10;
				candidateWidths[i] = wordWidth;
			}
			candidateOffsets[i] = x;
			// The touch is converted to content coordinates by adding scrollOffset. A highlight
			// needs an active touch and no locked scroll.
			if (touchXPos + scrollX >= x
					&& touchXPos + scrollX < x + wordWidth
					&& !scrolled && touchXPos != -1) {
				if (canvas != null) {
					canvas.translate(x, 0);
					highlightDrawable.setBounds(0, pad.top, wordWidth, height);
					highlightDrawable.draw(canvas);
					canvas.translate(-x, 0);
					//hide popup if exists
					int old = previewIndex;
					previewIndex = i;
					if (old != previewIndex) {
						if (i == -1) {
							hidePreview();
						} else {
							CharSequence word = candidates[i];

							previewText.setText(word);
							previewText.measure(MeasureSpec.makeMeasureSpec(0, 
										MeasureSpec.UNSPECIFIED), 
										MeasureSpec.makeMeasureSpec(0, 
										MeasureSpec.UNSPECIFIED));
							// The popup is sized to the cell plus the preview padding and placed
							// just above this view, aligned with the visible cell.
							int itemWidth = (int) (paint.measureText(word, 0, word.length()) + 10)
									+ previewText.getPaddingLeft() + previewText.getPaddingRight();
							int itemHeight = previewText.getMeasuredHeight();
							int xPos = candidateOffsets[i] - previewText.getPaddingLeft() - scrollOffset;
							int yPos = -itemHeight;

							// Cancels a pending hide, so an open popup is moved instead of
							// removed.
							handler.removeMessages(1);

							int[] offsetInWin = new int[2];
							getLocationInWindow(offsetInWin);

							// showAtLocation is called only when the popup is hidden. Otherwise
							// update repositions and resizes it.
							if (!previewPopup.isShowing()) {
								previewPopup.setWidth(itemWidth);
								previewPopup.setHeight(itemHeight);
								previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, 
										xPos, offsetInWin[1] + yPos);
							}
							previewPopup.update(xPos, offsetInWin[1] + yPos, itemWidth, itemHeight);
							previewText.setVisibility(VISIBLE);
						}
					}
				}
				pressedText = candidate;
				pressedIndex = i;
			}
			if (canvas != null) {
				canvas.drawText(candidate, 0, candidate.length(), x + 5, textYPos, candidatePaint);
				candidatePaint.setColor(Color.LTGRAY);
				canvas.drawLine(x + wordWidth, pad.top, x + wordWidth, 
						canvas.getHeight() - pad.bottom, candidatePaint);
			}
			candidatePaint.setTypeface(Typeface.DEFAULT);
			x += wordWidth;
		}
		contentWidth = x;
		// scrollOffset steps 20 px per frame, and the view itself is scrolled once the target is
		// reached. Example: 0 to 50 goes 20, 40, then snaps to 50.
		if (targetScroll != scrollOffset) {
			if (targetScroll > scrollOffset) {
				scrollOffset += 20;
				if (scrollOffset >= targetScroll) {
					scrollOffset = targetScroll;
					scrollTo(scrollOffset, getScrollY());
					requestLayout();
				}
			} else {
				scrollOffset -= 20;
				if (scrollOffset <= targetScroll) {
					scrollOffset = targetScroll;
					scrollTo(scrollOffset, getScrollY());
					requestLayout();
				}
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent me) {
		//let the gesture detector handle scroll gestures first
		if (!gestureDetector.onTouchEvent(me)) {
			int action = me.getAction();
			int x = (int) me.getX();
			int y = (int) me.getY();
			// touchX is stored before the switch so that onDraw highlights the candidate under the
			// finger.
			touchX = x;
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// A new press clears the lock left by arrow scrolling, so taps can select again.
				scrollLocked = false;
				invalidate();
				break;
			}
			case MotionEvent.ACTION_UP: {
				// A candidate is selected on release only if one was highlighted and no scroll
				// lock is active.
				if (!scrollLocked && pressedText != null) {
					SelectionEvent event = new SelectionEvent(pressedIndex);
					selector.dispatch(this, event);
				}
				pressedText = null;
				pressedIndex = -1;
				clearTouch();
				hidePreview();
				requestLayout();
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Dragging up to or past the top edge selects immediately. Clearing pressedText
				// prevents a second dispatch on release.
				if (y <= 0 && pressedText != null) {
					SelectionEvent event = new SelectionEvent(pressedIndex);
					selector.dispatch(this, event);
					pressedText = null;
					pressedIndex = -1;
				}
				invalidate();
				break;
			}
			}
		}
		// The view always consumes the event so that it receives the rest of the gesture.
		return true;
	}
}
