/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.tool.findscu;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.DimseRSPHandler;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.net.QueryOption;
import org.dcm4che3.net.pdu.AAssociateRQ;

/** A C-FIND service user: open an association, send the keys, close it when the responses are in. */
public class FindSCU {

    public enum InformationModel {
        MWL(UID.ModalityWorklistInformationModelFind);

        final String cuid;

        InformationModel(String cuid) {
            this.cuid = cuid;
        }
    }

    private final Device device = new Device();
    private final Connection remote = new Connection();
    private final AAssociateRQ rq = new AAssociateRQ();
    private final Attributes keys = new Attributes();
    private InformationModel model;
    private Association as;

    public FindSCU() {
        rq.setCallingAET("FINDSCU");
    }

    public AAssociateRQ getAAssociateRQ() {
        return rq;
    }

    public Connection getRemoteConnection() {
        return remote;
    }

    public Device getDevice() {
        return device;
    }

    public Attributes getKeys() {
        return keys;
    }

    public Association getAssociation() {
        return as;
    }

    /** The responses go to the handler given to query(), so nothing is written to files. */
    public void setOutputDirectory(File outputDir) {
    }

    /** The responses go to the handler given to query(), so nothing is written as XML. */
    public void setXML(boolean xml) {
    }

    public void setInformationModel(InformationModel model, String[] tss, EnumSet<QueryOption> queryOptions) {
        this.model = model;
        rq.setPresentationContext(model.cuid, tss);
    }

    public void open() throws IOException, InterruptedException, IncompatibleConnectionException {
        as = Association.connect(device, remote, rq);
    }

    public void query(DimseRSPHandler rspHandler) throws IOException, InterruptedException {
        as.cfind(model.cuid, keys, rspHandler);
    }

    /** Waits for the last response, then releases the association. */
    public void close() throws IOException, InterruptedException {
        if (as == null) {
            return;
        }
        try {
            as.waitForOutstandingRSP();
            as.release();
        } finally {
            as.abort();
        }
    }
}
