/*
 * Turns section text into a ConfigNode tree in one pass, with a current-section pointer that
 * starts at the root. load only reads the file into one string and hands it to parse, so both
 * routes give the same tree for the same text.
 */
package config;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads section texts: "[Name]" opens a section, and "key = value" adds an entry to it, split at
 * the first '=' and trimmed. A line holding '=' is always an entry, so keys such as "[" and "]"
 * are not taken for headers.
 */
public final class ConfigParser {
    /**
     * The number is not used.
     */
    public ConfigParser(int id) {
    }

    public ConfigNode parse(String text) {
        ConfigNode root = new ConfigNode();
        ConfigNode section = root;
        // Splitting on '\n' alone leaves the '\r' of CRLF text at each line end, and trim then
        // removes it.
        for (String line : text.split("\n")) {
            line = line.trim();
            int index = line.indexOf('=');
            // Entries seen before the first header go into the root's own list. Lines with neither
            // '=' nor brackets, such as blanks, are skipped. Example: "a = b = c" gives key "a"
            // and value "b = c".
            if (index >= 0) {
                section.getEntries().add(new ConfigEntry(line.substring(0, index).trim(), line.substring(index + 1).trim()));
            } else if (line.startsWith("[") && line.endsWith("]")) {
                // From here on, entries go to the new section. Example: "[ Main ]" opens a section
                // named "Main".
                section = root.addChild(line.substring(1, line.length() - 1).trim());
            }
        }
        return root;
    }

    /**
     * Reads the UTF-8 file at path and parses it; a null path throws.
     */
    public ConfigNode load(String path) throws IOException {
        StringBuilder sb = new StringBuilder();
        // The charset is fixed to UTF-8 rather than the platform default.
        Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
        try {
            char[] buffer = new char[4096];
            int count;
            // read returns -1 at end of file, which ends the loop. Each chunk is appended at its
            // actual length, not the buffer's 4096.
            while ((count = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, count);
            }
        } finally {
            reader.close();
        }
        return parse(sb.toString());
    }
}
