/*
 * Pairs a key with the Provider to run when a trigger event includes it; the no-argument
 * constructor leaves both fields null.
 */
package telrezo.ime;

import dortazo.Provider;

public final class KeyBinding {
	private KeyAction key;
	private Provider action;

	public KeyBinding() {
	}

	public KeyBinding(KeyAction key, Provider action) {
		this.key = key;
		this.action = action;
	}

	public final KeyAction getKey() {
		return this.key;
	}

	public final Provider getAction() {
		return this.action;
	}
}
