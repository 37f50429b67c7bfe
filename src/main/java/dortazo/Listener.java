/*
 * Callback that Dispatcher calls with the sender and data of each event.
 */
package dortazo;

public interface Listener
{
	void handle (Object sender, Object data);
}
