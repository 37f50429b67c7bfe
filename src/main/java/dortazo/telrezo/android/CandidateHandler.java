/*
 * Handles messages for a CandidateView. Code 1 hides the preview text, code 2 also clears the
 * touch unless touchX is -1, and other codes are ignored.
 */
package dortazo.telrezo.android;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class CandidateHandler extends Handler {
	
	private CandidateView view;
	
	CandidateHandler(CandidateView view) {
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
				view.previewText.setVisibility(View.GONE);
				break;
			case 2:
				view.previewText.setVisibility(View.GONE);
				if (view.touchX != -1)
					view.clearTouch();
				break;
		}                
	}
	
}
