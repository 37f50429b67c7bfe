/*
 * Holds two int state codes, OFF and ON.
 */
package telrezo.ime;

public final class KeyConstants {
	private static int counter = 0;

	static {
		counter = 1;
	}

	public static final int OFF = 0;

	/**
	 * Static initialisers run in text order, so counter starts at 0 and the block sets it to 1. ON
	 * therefore reads 1, and counter becomes 2.
	 */
	public static final int ON = counter++;
}
