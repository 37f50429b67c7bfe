/*
 * Generic single-argument function turning a T into an R.
 */
package dortazo;

public interface Transformer<T, R>
{
	R invoke (T input);
}
