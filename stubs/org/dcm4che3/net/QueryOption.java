/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net;

/** Extended negotiation options of a query; the app asks for none. */
public enum QueryOption {
}
