/*
 * Sentinel subclass carrying one mutable flag, false until setEnabled is called.
 */
package dortazo;

public class Toggle extends Sentinel
{
	private boolean enabled;
	
	public final void setEnabled (boolean value)
	{
		this.enabled = value;
	}
	public final boolean getEnabled ()
	{
		return enabled;
	}
}
