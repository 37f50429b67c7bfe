/*
 * Immutable key and value pair. ConfigParser trims both strings before it builds one, but the
 * constructor takes any strings as given, null included.
 */
package config;

/**
 * One "key = value" line of a section.
 */
public final class ConfigEntry {
    private final String key;
    private final String value;

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
