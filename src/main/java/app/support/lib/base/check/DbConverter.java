package app.support.lib.base.check;

/**
 * Test-style check used by the DICOM query runs.
 */
public class DbConverter {

    /**
     * Throws an AssertionError carrying message when condition is false.
     */
    public static void check(String message, boolean condition) {
        if (!condition) {
            throw new AssertionError(message);
        }
    }
}
