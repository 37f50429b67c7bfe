/*
 * Lets a trigger key accept the suggestion currently selected in the view. When the event includes
 * the controller's trigger key, it selects that index only if the controller is initialised, not
 * paused and visible, with a selection present.
 */
package telrezo.ime;

import dortazo.Listener;
import dortazo.ui.UiHelper;

final class TriggerListener implements Listener {
	private SuggestionController controller;

	TriggerListener(SuggestionController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		KeyTriggerEvent e = (KeyTriggerEvent) arg;
		if (UiHelper.containsObject(e.getKeys(), this.controller.trigger)) {
			boolean selected = false;
			if (this.controller.initialized && !this.controller.paused) {
				if (this.controller.view.isVisible()) {
					int selectedIndex = this.controller.view.getSelectedIndex();
					// A negative index means no selection, and the event is then marked not
					// enabled.
					if (selectedIndex >= 0) {
						this.controller.selectSuggestion(selectedIndex);
						selected = true;
					}
				}
			}
			e.setEnabled(selected);
		}
	}
}
