/*
 * Turns named config sections into maps from a key char to a KeyFunction, reading the primary
 * source first and the fallback only when the primary lacks the section. A value that names a
 * public BasicKeyFunction field becomes that numeric code, and any other value is kept as a string
 * function.
 */
package telrezo.keymap;

import config.ConfigEntry;
import config.ConfigList;
import config.ConfigNode;
import telrezo.core.BasicKeyFunction;
import telrezo.core.KeyFunction;

import java.util.HashMap;

public final class KeyFunctionMapLoader {
    private ConfigNode primarySource;
    private ConfigNode fallbackSource;

    private static HashMap parseKeyFunctions(ConfigList list) {
        HashMap keyFunctions = new HashMap(list.size());

        for (ConfigEntry entry : list) {
            String value = entry.getValue();

            Integer basicKeyFunction = null;

            // Any failure from Parse leaves basicKeyFunction null, so "DauSac" yields code 2 while
            // a name that matches no field becomes a string KeyFunction; an empty value makes the
            // KeyFunction(String) constructor throw.
            try {
                basicKeyFunction = BasicKeyFunction.Parse(value);
            } catch (Exception ignored) {
            }

            if (basicKeyFunction == null) {
                // Only the first char of the key is used, so a later key starting with the same
                // char overwrites the earlier entry.
                keyFunctions.put(entry.getKey().charAt(0), new KeyFunction(value));
            } else {
                keyFunctions.put(entry.getKey().charAt(0), new KeyFunction(basicKeyFunction.intValue()));
            }
        }

        return keyFunctions;
    }

    private static HashMap readKeyFunctions(ConfigNode source, String name) {
        if (source != null) {
            ConfigNode node = source.getChild(name);
            if (node != null) {
                return parseKeyFunctions(node.getEntries());
            }
        }
        return null;
    }

    public final HashMap GetKeyFunctions(String name) {
        HashMap result = readKeyFunctions(primarySource, name);
        if (result == null) {
            result = readKeyFunctions(fallbackSource, name);
        }
        return result;
    }

    public final void SetPrimarySource(ConfigNode node) {
        primarySource = node;
    }

    /**
     * Lists only the primary source's section names, or an empty array when no primary source is
     * set.
     */
    public final String[] GetNames() {
        return primarySource != null ? primarySource.getChildNames() : new String[]{};
    }

    public final void SetFallbackSource(ConfigNode node) {
        fallbackSource = node;
    }
}
