/*
 * Mutable pair of two untyped object references held in public fields.
 */
package dortazo;

public final class Pair
{
	public Object first;
	public Object second;
	
	public Pair (Object first, Object second)
	{
		this.first = first;
		this.second = second;
	}
}
