/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net;

/** The remote connection cannot be reached from this one (here: it has no host or a port out of range). */
public class IncompatibleConnectionException extends Exception {
    public IncompatibleConnectionException(String message) {
        super(message);
    }
}
