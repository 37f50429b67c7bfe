/*
 * Wraps a KeyStroke in a Toggle whose enabled flag handlers set to show they took the key.
 */
package telrezo.ime;

import dortazo.Toggle;

public final class KeyStrokeEvent extends Toggle {
	private KeyStroke keyStroke;

	public KeyStrokeEvent(KeyStroke keyStroke) {
		this.keyStroke = keyStroke;
	}

	public final KeyStroke getKeyStroke() {
		return this.keyStroke;
	}
}
