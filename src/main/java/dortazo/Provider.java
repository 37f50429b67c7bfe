/*
 * Callback that supplies an object on demand, taking no arguments.
 */
package dortazo;

public interface Provider
{
	Object provide ();
}
