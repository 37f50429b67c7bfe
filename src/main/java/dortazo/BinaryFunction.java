package dortazo;

/**
 * Combines two input objects into one result object.
 */
public interface BinaryFunction
{
	Object invoke (Object o1, Object o2);
}
