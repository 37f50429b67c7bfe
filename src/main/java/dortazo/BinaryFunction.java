/*
 * Generic function taking two arguments of types T1 and T2 and returning R.
 */
package dortazo;

public interface BinaryFunction<T1, T2, R>
{
	R invoke (T1 o1, T2 o2);
}
