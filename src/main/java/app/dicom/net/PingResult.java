package app.dicom.net;

/**
 * Outcome of the system ping of a host: its exit code and what it printed.
 */
public class PingResult {
    public int exitCode;
    public String output;
    public String host;
}
