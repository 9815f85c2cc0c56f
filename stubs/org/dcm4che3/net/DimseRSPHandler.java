/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net;

import org.dcm4che3.data.Attributes;

/** Receives the responses to the request sent with its message ID. */
public class DimseRSPHandler {
    private final int msgId;

    public DimseRSPHandler(int msgId) {
        this.msgId = msgId;
    }

    public int getMessageID() {
        return msgId;
    }

    /** One response: its command set and its data set (null when it has none). Subclasses act on it. */
    public void onDimseRSP(Association as, Attributes cmd, Attributes data) {
    }
}
