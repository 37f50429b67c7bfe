/*
 * A one-method source for the clipboard's current text as a String.
 */
package telrezo.core;

public interface IClipboardService {
    String ClipboardGetText();
}
