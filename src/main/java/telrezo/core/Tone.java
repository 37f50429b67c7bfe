/*
 * Integer tone codes: Flat is -1 and the rest count up from 0 in declaration order, Sac 0 through
 * Nang 4.
 */
package telrezo.core;

public final class Tone
{
	private static int counter = 0;
	
	public static final int Flat = -1;
	public static final int Sac = counter++;
	public static final int Huyen = counter++;
	public static final int Hoi = counter++;
	public static final int Nga = counter++;
	public static final int Nang = counter++;
	
	private Tone ()
	{
	}
}
