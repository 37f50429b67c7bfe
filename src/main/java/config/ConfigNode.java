/*
 * Every node owns one entry list and a child map that keeps insertion order. ConfigParser adds
 * children through the package-private addChild and fills entries through getEntries, which hands
 * out the live list.
 */
package config;

import java.util.LinkedHashMap;

/**
 * A parsed text: the root holds the sections as children, and each section its entries.
 */
public final class ConfigNode {
    private final LinkedHashMap<String, ConfigNode> children = new LinkedHashMap<String, ConfigNode>();
    private final ConfigList entries = new ConfigList();

    ConfigNode addChild(String name) {
        ConfigNode child = new ConfigNode();
        // A repeated name overwrites the earlier child but keeps the first position in the order,
        // so the earlier section's entries are no longer reachable.
        children.put(name, child);
        return child;
    }

    /**
     * Null when there is no section of that name.
     */
    public ConfigNode getChild(String name) {
        return children.get(name);
    }

    /**
     * Section names in text order.
     */
    public String[] getChildNames() {
        return children.keySet().toArray(new String[0]);
    }

    public ConfigList getEntries() {
        return entries;
    }
}
