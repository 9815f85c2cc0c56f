/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net;

/** A network address: host name or IP and TCP port. */
public class Connection {
    private String hostname;
    private int port;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
