/*
 * Event hub that passes each dispatched sender and data, in order, to every registered Listener.
 */
package dortazo;

import java.util.ArrayList;

public final class Dispatcher
{
	private ArrayList listeners = new ArrayList ();
	
	/**
	 * A listener added twice is called twice; adding one from inside handle during a dispatch
	 * makes the ArrayList iterator throw ConcurrentModificationException.
	 */
	public final void dispatch (Object sender, Object data)
	{
		for (Listener l : (ArrayList<Listener>)listeners)
			l.handle (sender, data);
	}
	
	public final void addListener (Listener l)
	{
		listeners.add (l);
	}
}
