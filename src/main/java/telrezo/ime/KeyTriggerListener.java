/*
 * Runs every binding whose key appears in a trigger event, in binding order, and marks the event
 * enabled if any action returns true.
 */
package telrezo.ime;

import dortazo.Listener;
import dortazo.ui.UiHelper;

import java.util.Iterator;

final class KeyTriggerListener implements Listener {
	private InputMethodController controller;

	KeyTriggerListener(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		KeyTriggerEvent e = (KeyTriggerEvent) arg;
		KeyAction[] keys = e.getKeys();
		for (Iterator itr = this.controller.bindings.iterator(); itr.hasNext();) {
			KeyBinding binding = (KeyBinding) itr.next();
			// Several bindings can fire for one event, and a false result never clears a mark set
			// earlier; provide must return a Boolean for the cast.
			if (UiHelper.containsObject(keys, binding.getKey())) {
				if (((Boolean) binding.getAction().provide())
						.booleanValue())
					e.setEnabled(true);
			}
		}
	}
}
