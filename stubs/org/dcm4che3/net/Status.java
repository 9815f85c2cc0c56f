/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net;

/** DIMSE response status codes. */
public class Status {
    public static final int Success = 0x0000;
    public static final int Pending = 0xFF00;
    public static final int OutOfResources = 0xA700;
    public static final int CannotUnderstand = 0xC000;

    /** Pending, or pending with optional keys unsupported: one more match follows. */
    public static boolean isPending(int status) {
        return status == Pending || status == 0xFF01;
    }
}
