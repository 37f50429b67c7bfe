/*
 * Pairs a runtime exception with optional info text. toString puts that text directly before the
 * exception's own text with no separator, and gives the exception's text alone when the info is
 * null or empty.
 */
package telrezo.core;

public final class InputProcessorExceptionArgs {
    public RuntimeException Ex;
    public String TuTVInfo;

    public InputProcessorExceptionArgs(RuntimeException ex, String tuTVInfo) {
        Ex = ex;
        TuTVInfo = tuTVInfo;
    }

    @Override
    public final String toString() {
        if (DotNetToJavaStringHelper.isNullOrEmpty(TuTVInfo)) {
            return Ex.toString();
        }
        return new StringBuilder(String.valueOf(TuTVInfo)).append(Ex.toString()).toString();
    }
}
