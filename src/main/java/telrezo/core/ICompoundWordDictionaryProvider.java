/*
 * Exposes the compound-word list as rows of chars through one getter.
 */
package telrezo.core;

/**
 * Supplies the compound word list: one lower-case entry per row, grouped by first letter.
 */
public interface ICompoundWordDictionaryProvider {
    char[][] getStrings();
}
