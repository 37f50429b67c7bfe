/*
 * Identifies a key or key combination that can be compared with another through matches.
 */
package telrezo.ime;

public interface KeyAction {
	boolean matches(KeyAction action);
}
