/*
 * ArrayList used as a stack whose last element is the top; peek returns it, or null when empty.
 */
package dortazo;

import java.util.ArrayList;

public final class ObjectStack extends ArrayList
{
	public ObjectStack()
	{
	}

	public ObjectStack(int initialCapacity)
	{
		super(6);
	}

	public final Object peek()
	{
		return this.size() == 0 ? null : get(this.size() - 1);
	}

	/**
	 * Widens ArrayList's protected removeRange to public.
	 */
	@Override
	public final void removeRange(int fromIndex, int toIndex)
	{
		super.removeRange(fromIndex, toIndex);
	}
}
