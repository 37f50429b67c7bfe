/*
 * Source of the configurable toggle, delete-word and undo keys; any of them may be null to leave
 * that action unbound.
 */
package telrezo.ime;

public interface KeyMap {
	KeyAction getToggleKey();

	KeyAction getDeleteWordKey();

	KeyAction getUndoKey();
}
