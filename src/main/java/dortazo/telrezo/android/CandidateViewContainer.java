/*
 * Wraps the candidate view with left and right scroll buttons. A touch on either button scrolls
 * the candidate view, and each layout request shows or hides each button's parent depending on
 * whether content extends past that edge. findViews must be called after inflation, because it
 * attaches the touch listeners and stores the candidate view; until then requestLayout only passes
 * the call on.
 */
package dortazo.telrezo.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Layout of candidate view, which can be opened in keyboard view.
 */
public class CandidateViewContainer extends LinearLayout implements View.OnTouchListener {

	/** Left button body. */
	private View leftParent;
	
	/** Left button. */
	private View leftButton;
	
	/** Right button body. */
	private View rightParent;
	
	/** Right button. */
	private View rightButton;
	
	/** The candidate view. */
	private CandidateView candidateView;

    /**
     * Constructor.
     * 
     * @param context
     *            the context for candidate view
     * @param attrs
     *            the attr set for layout inflating
     */
	public CandidateViewContainer(final Context context, 
			final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Find basic views.
     */
    public final void findViews() {
    	// The lookups repeat on each call until the candidate view has been found, then are
    	// skipped.
    	if (candidateView == null) {
    		this.leftParent = this.findViewById(R.id.candidate_left_parent);
    		this.leftButton = this.findViewById(R.id.candidate_left);
    		if (leftButton != null) {
    			leftButton.setOnTouchListener(this);
    		}
    		this.rightParent = this.findViewById(R.id.candidate_right_parent);
    		this.rightButton = this.findViewById(R.id.candidate_right);
    		if (rightButton != null) {
    			rightButton.setOnTouchListener(this);
    		}
    		candidateView = (CandidateView) this.findViewById(R.id.candidates);
    	}
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent e) {
    	// Scrolling happens only on ACTION_DOWN. Returning false lets the button go on handling
    	// the event itself.
    	if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == rightButton) {
                candidateView.scrollRight();
            } else if (v == leftButton) {
            	candidateView.scrollLeft();
            }
        }
    	return false;
    }

    @Override
    public void requestLayout() {
    	if (candidateView != null) {
    		int candidateViewWidth = this.candidateView.getWidth();
    		int contentWidth = this.candidateView.computeHorizontalScrollRange();
    		int currentScrollX = candidateView.getScrollOffset();
    		// For example, with a width of 300, a scroll of 100 and content of 350, the left
    		// button shows because 100 > 0, and the right button hides because 400 is not below
    		// 350.
    		boolean canScrollLeft = currentScrollX > 0;
    		boolean canScrollRight = (candidateViewWidth 
    				+ currentScrollX) < contentWidth;
    		if (leftParent != null) {
    			leftParent.setVisibility(canScrollLeft 
    					? VISIBLE : GONE);
    		}
    		if (rightParent != null) {
    			rightParent.setVisibility(canScrollRight 
    					? VISIBLE : GONE);
    		}
    	}
    	super.requestLayout();
    }
}
