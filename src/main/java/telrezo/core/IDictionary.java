/*
 * A one-method lookup: Contains reports whether a word is in the dictionary.
 */
package telrezo.core;

public interface IDictionary {
    boolean Contains(String word);
}
