package dortazo;

/**
 * Maps one input object to a result object.
 */
public interface Transformer
{
	Object invoke (Object input);
}
