package app.dicom.net;

/**
 * Totals of one upload: files checked for sending, sent and accepted, and not.
 */
public class UploadResult {
    public int total;
    public int succeeded;
    public int failed;
}
