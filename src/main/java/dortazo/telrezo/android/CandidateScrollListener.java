/*
 * Turns drag gestures into horizontal scrolling of the candidate view. Each onScroll adds
 * distanceX to scrollOffset, keeps it at or above zero, and refuses a rightward step that would
 * show past contentWidth. It then copies the result into targetScroll, hides the preview and
 * redraws, and it returns true to consume the gesture.
 */
package dortazo.telrezo.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateScrollListener extends GestureDetector.SimpleOnGestureListener {
    private CandidateView candidateView;

    CandidateScrollListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public final boolean onScroll(MotionEvent e1,
                                  MotionEvent e2, float distanceX,
                                  float distanceY) {
        int viewWidth = this.candidateView.getWidth();
        this.candidateView.scrollLocked = true;
        CandidateView view = this.candidateView;
        view.scrollOffset = view.scrollOffset + (int) distanceX;
        if (this.candidateView.scrollOffset < 0)
            this.candidateView.scrollOffset = 0;
        // Example: width 400, contentWidth 500, offset 80 and distanceX 30 give 110; since 400 +
        // 110 > 500, the step is undone back to 80.
        if ((distanceX > 0.0F)
                && (viewWidth + this.candidateView.scrollOffset > this.candidateView.contentWidth))
            view.scrollOffset = this.candidateView.scrollOffset - (int) distanceX;
        this.candidateView.targetScroll = this.candidateView.scrollOffset;
        this.candidateView.hidePreview();
        this.candidateView.invalidate();
        return true;
    }
}
