/*
 * Adds no behaviour of its own. The constructor reads the whole reader, so read errors surface as
 * an IOException from new.
 */
package resources;

import java.io.IOException;
import java.io.Reader;
import java.util.PropertyResourceBundle;

/**
 * Properties text ("key = value" lines) read through getObject.
 */
public class ResourceLoader extends PropertyResourceBundle {
    public ResourceLoader(Reader reader) throws IOException {
        super(reader);
    }
}
