/*
 * A mutable holder of twelve int key codes. A new instance has 0 in every field, not -1, until the
 * fields are assigned.
 */
package telrezo.ime;

/**
 * Key codes the controller acts on; -1 means no key.
 */
public final class InputSettings {
	public int backspaceKey;
	public int spaceKey;
	public int endWordKeyOne;
	public int endWordKeyTwo;
	public int endWordKeyThree;
	public int resetKey;
	public int ignoredKeyOne;
	public int ignoredKeyTwo;
	public int previousKey;
	public int nextKey;
	public int minKey;
	public int maxKey;
}
