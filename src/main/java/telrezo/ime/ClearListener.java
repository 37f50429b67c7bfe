package telrezo.ime;

import dortazo.Listener;

final class ClearListener implements Listener {
	private InputMethodController controller;

	ClearListener(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		// Any clear event from the sink discards the current word.
		this.controller.resetInput();
	}
}
