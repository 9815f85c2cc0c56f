/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.data;

/**
 * Value representations. longLength marks those whose explicit VR element has 2 reserved bytes and
 * a 4-byte length; the others have a 2-byte length.
 */
public enum VR {
    AE(false), AS(false), CS(false), DA(false), DS(false), FD(false), IS(false), LO(false), LT(false),
    OB(true), OW(true), PN(false), SH(false), SL(false), SQ(true), TM(false), UI(false), UL(false),
    UN(true), US(false);

    public final boolean longLength;

    VR(boolean longLength) {
        this.longLength = longLength;
    }

    /** Binary VRs hold int[] (US, UL, SL), float[] (FD), byte[] (OB, OW, UN) or a Sequence (SQ). */
    public boolean isText() {
        return this != FD && this != OB && this != OW && this != SL && this != SQ && this != UL && this != UN && this != US;
    }
}
