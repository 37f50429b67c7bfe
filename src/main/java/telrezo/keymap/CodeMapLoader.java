/*
 * Loads named code maps from config nodes. A name is looked up as a child of the primary source
 * first, and the fallback is read only when the primary is null or lacks that child. Each entry
 * maps the first char of its key to its value, so a later entry with the same first char replaces
 * an earlier one.
 */
package telrezo.keymap;

import config.ConfigEntry;
import config.ConfigList;
import config.ConfigNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class CodeMapLoader {
    private ConfigNode primarySource;
    private ConfigNode fallbackSource;

    private static HashMap parseCodeMap(ConfigList list) {
        HashMap codeMap = new HashMap(list.size());
        for (ConfigEntry entry : list) {
            codeMap.put(entry.getKey().charAt(0), entry.getValue());
        }
        return codeMap;
    }

    private static HashMap readCodeMap(ConfigNode source, String name) {
        if (source != null) {
            ConfigNode node = source.getChild(name);
            if (node != null) {
                return parseCodeMap(node.getEntries());
            }
        }
        return null;
    }

    public final HashMap GetCodeMap(String name) {
        HashMap result = readCodeMap(primarySource, name);
        if (result == null) {
            result = readCodeMap(fallbackSource, name);
        }
        return result;
    }

    public final void SetPrimarySource(ConfigNode node) {
        primarySource = node;
    }

    /**
     * "Unicode" always comes first, followed by the primary source's child names; names found only
     * in the fallback are not listed.
     */
    public final String[] GetNames() {
        ArrayList list = new ArrayList();
        list.add("Unicode");
        if (primarySource != null) {
            list.addAll(Arrays.asList(primarySource.getChildNames()));
        }
        return (String[]) list.toArray(new String[0]);
    }

    public final void SetFallbackSource(ConfigNode node) {
        fallbackSource = node;
    }
}
