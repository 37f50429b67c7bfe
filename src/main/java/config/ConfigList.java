package config;

import java.util.ArrayList;

/**
 * The entries of a section in text order.
 */
public final class ConfigList extends ArrayList<ConfigEntry> {
}
