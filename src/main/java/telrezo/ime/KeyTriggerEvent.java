/*
 * Toggle carrying the keys pressed together; handlers set it enabled when a bound action took
 * them.
 */
package telrezo.ime;

import dortazo.Toggle;

public final class KeyTriggerEvent extends Toggle {
	private KeyAction[] keys;

	public KeyTriggerEvent(KeyAction[] keys) {
		this.keys = keys;
	}

	public final KeyAction[] getKeys() {
		return this.keys;
	}
}
