/*
 * Immutable key stroke from the sink: its key code, produced character, whether something already
 * handled it, and whether it is an auto-repeat. KeyEventListener skips strokes marked handled and
 * treats the character '\0' as no character.
 */
package telrezo.ime;

public final class KeyStroke {
	private int keyCode;
	private char character;
	private boolean handled;
	private boolean isRepeat;

	public KeyStroke(int keyCode, char character, boolean handled,
			boolean repeated) {
		this.keyCode = keyCode;
		this.character = character;
		this.handled = handled;
		this.isRepeat = repeated;
	}

	public final int getKeyCode() {
		return this.keyCode;
	}

	public final char getCharacter() {
		return this.character;
	}

	public final boolean isHandled() {
		return this.handled;
	}

	public final boolean isRepeat() {
		return this.isRepeat;
	}
}
