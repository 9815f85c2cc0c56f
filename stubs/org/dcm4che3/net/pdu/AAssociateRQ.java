/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net.pdu;

/**
 * An association request: the AE titles of both ends and the one presentation context (abstract
 * syntax, the transfer syntaxes proposed for it).
 */
public class AAssociateRQ {
    private String calledAET;
    private String callingAET;
    private String abstractSyntax;
    private String[] transferSyntaxes;

    public String getCalledAET() {
        return calledAET;
    }

    public void setCalledAET(String calledAET) {
        this.calledAET = calledAET;
    }

    public String getCallingAET() {
        return callingAET;
    }

    public void setCallingAET(String callingAET) {
        this.callingAET = callingAET;
    }

    public String getAbstractSyntax() {
        return abstractSyntax;
    }

    public String[] getTransferSyntaxes() {
        return transferSyntaxes;
    }

    public void setPresentationContext(String abstractSyntax, String... transferSyntaxes) {
        this.abstractSyntax = abstractSyntax;
        this.transferSyntaxes = transferSyntaxes;
    }
}
