/*
 * Shares one CompoundWordDictionary among registered users, loading its strings from the provider
 * on demand and freeing them when the last user unregisters. Because FreeMemory sets the strings
 * back to null, a later Init loads them again.
 */
package telrezo.core;

import java.util.ArrayList;

public class CompoundWordDictionaryManager {
    private final ICompoundWordDictionaryProvider _compoundWordDictionaryProvider;
    private final ArrayList _users = new ArrayList();
    private CompoundWordDictionary _dictionary;

    public CompoundWordDictionaryManager(ICompoundWordDictionaryProvider compoundWordDictionaryProvider) {
        _compoundWordDictionaryProvider = compoundWordDictionaryProvider;
        _dictionary = new CompoundWordDictionary();
    }

    /**
     * Returns true only when this call loaded the strings; it returns false if they were already
     * loaded or the provider returned null.
     */
    public final boolean Init() {
        if (getDictionary().getStrings() == null) {
            char[][] strings = _compoundWordDictionaryProvider.getStrings();
            if (strings != null) {
                getDictionary().SetStrings(strings);
                return true;
            }
        }
        return false;
    }

    /**
     * Membership is tested with equals, so registering an equal user twice throws.
     */
    public final void Register(Object user) {
        if (_users.contains(user)) {
            throw new IllegalArgumentException("user has been registered");
        } else {
            _users.add(user);
        }
    }

    public final void Unregister(Object user) {
        if (_users.contains(user)) {
            _users.remove(user);
            // Once the last user is gone, the dictionary's strings, hashes and letter index are
            // dropped.
            if (_users.isEmpty()) {
                getDictionary().FreeMemory();
            }
        } else {
            throw new IllegalArgumentException("user is not registered");
        }
    }

    public final CompoundWordDictionary getDictionary() {
        return _dictionary;
    }
}
