/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.data;

import java.util.ArrayList;

/** The items of a sequence (SQ) element. */
public class Sequence extends ArrayList<Attributes> {
}
