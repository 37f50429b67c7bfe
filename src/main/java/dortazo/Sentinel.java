/*
 * Base type whose shared EMPTY instance can be used as a marker value.
 */
package dortazo;

public class Sentinel
{
	public static final Sentinel EMPTY = new Sentinel ();
}
