/*
 * Empty marker type; an instance is handed to ToggleAction as its event token.
 */
package telrezo.ime;

public class Event {
}
