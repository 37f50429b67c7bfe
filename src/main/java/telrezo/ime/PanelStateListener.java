/*
 * Responds to sink selection events by expanding the suggestion view when the event reports
 * pending items and collapsing it otherwise. It acts only when the controller is initialised and
 * its view is both visible and ready.
 */
package telrezo.ime;

import dortazo.Listener;

final class PanelStateListener implements Listener {
	private SuggestionController controller;

	PanelStateListener(SuggestionController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		SuggestionStateEvent e = (SuggestionStateEvent) arg;
		if (this.controller.initialized
				&& this.controller.view.isVisible()) {
			SuggestionView view = this.controller.view;
			boolean hasItems = e.getCount() > 0;
			int selectedIndex = e.getSelectedIndex();
			if (view.isReady()) {
				if (e.getPendingCount() > 0)
					view.expand();
				else
					view.collapse();
			}
		}
	}
}
