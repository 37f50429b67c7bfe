/*
 * Handles each key stroke from the sink. Strokes already handled are skipped, and the suggestion
 * handler gets first claim while input is enabled. Otherwise the key code is matched against the
 * InputSettings keys to call the matching processor operation. Every stroke that reaches that
 * matching ends with sendOutput and refreshSuggestions, so a change made by any branch reaches the
 * sink.
 */
package telrezo.ime;

import telrezo.core.CodeMapUtils;
import dortazo.Listener;
import dortazo.ui.UiHelper;

final class KeyEventListener implements Listener {
	private InputMethodController controller;

	KeyEventListener(InputMethodController controller) {
		this.controller = controller;
	}

	@Override
	public final void handle(Object sender, Object arg) {
		KeyStrokeEvent e = (KeyStrokeEvent) arg;
		KeyStroke keyStroke = e.getKeyStroke();
		int keyCode = keyStroke.getKeyCode();
		if (!keyStroke.isHandled()) {
			if (controller.enabled && controller.suggestions != null) {
				controller.suggestions.handleKeyEvent(e);
				// A claimed event stops here, before the processor sees the key.
				if (e.getEnabled())
					return;
			}
			// Processing also runs while disabled when shortcuts or the two-space macro are on;
			// characters then take the OnCharNoVNProcessing path.
			if ((controller.enabled || controller.shortcutsEnabled)
					|| controller.processor.GetIs2SpaceToDotMacroEnabled()) {
				if (keyCode == controller.settings.resetKey) {
					controller.resetInput();
				} else if (keyCode == controller.settings.backspaceKey) {
					boolean handled;
					handled = controller.processor.Backspace();

					// Unhandled backspace with pending output: without a code map, a pending
					// one-character deletion is dropped. With a map, all but one encoded character
					// are deleted directly and the output is dropped; for example, an encoded
					// length of 3 gives replaceText(2, null).
					if (!handled
							&& controller.processor.getOutput().HasData()) {
						if (controller.codeMap == null) {
							if (controller.processor.getOutput().Backspace != null
									&& controller.processor.getOutput().Backspace
											.length() == 1) {
								controller.processor.getOutput().Reset();
							}
						} else {
							int codeMapLength = CodeMapUtils
									.GetLengthAfterEncoded(controller.codeMap,
											controller.processor.getOutput().Backspace);
							if (codeMapLength > 1) {
								controller.sink.replaceText(codeMapLength - 1,
										null);
							}
							controller.processor.getOutput().Reset();
						}
					}
					e.setEnabled(handled);
				} else if (keyCode == controller.settings.spaceKey) {
					e.setEnabled(controller.processor.EndWord(' '));
				} else if (UiHelper.containsObject(new Integer[] {
						controller.settings.endWordKeyThree,
						controller.settings.endWordKeyTwo,
						controller.settings.endWordKeyOne }, keyCode)) {
					// End-word keys pass '\0' as the ending character; if the processor does not
					// take the key, the current word is discarded.
					boolean handled = controller.processor.EndWord('\0');
					if (!handled) {
						controller.resetInput();
					}
					e.setEnabled(handled);
				} else if (keyStroke.getCharacter() != '\0') {
					if (controller.enabled) {
						e.setEnabled(controller.processor.OnChar(keyStroke.getCharacter(),
								keyStroke.isRepeat()));
					} else {
						e.setEnabled(controller.processor.OnCharNoVNProcessing(
								keyStroke.getCharacter(), keyStroke.isRepeat()));
					}
				} else {
					controller.resetInput();
				}
				controller.sendOutput();
				controller.refreshSuggestions();
			}
		}
	}
}
