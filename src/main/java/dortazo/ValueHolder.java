/*
 * Mutable box holding one object reference in a public field.
 */
package dortazo;

public final class ValueHolder
{
	public Object value;
	
	public ValueHolder (Object o)
	{
		this.value = o;
	}
}
