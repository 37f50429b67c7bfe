/*
 * Holds one output step. HasData is true when Backspace or SendString is non-null, even if empty,
 * or LeftKeyCount is positive; Reset clears all three.
 */
package telrezo.core;

public class InputProcessorOutput {
    public String Backspace;
    public int LeftKeyCount;
    public String SendString;

    public final boolean HasData() {
        return (this.Backspace == null && this.SendString == null && this.LeftKeyCount <= 0) ? false : true;
    }

    public final void Reset() {
        Backspace = null;
        SendString = null;
        LeftKeyCount = 0;
    }
}
