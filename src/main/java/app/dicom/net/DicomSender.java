package app.dicom.net;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.DimseRSPHandler;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;

/**
 * Sends .dcm files of one directory to an archive (C-STORE), one association per file.
 */
public class DicomSender {

    /** What the archive answered to one send. */
    public static class Result {
        public int failures;

        public int getFailures() {
            return failures;
        }
    }

    public final String host;
    public final int port;
    public final String calledAet;
    public final File dir;

    public DicomSender(String host, int port, String calledAet, File dir) {
        this.host = host;
        this.port = port;
        this.calledAet = calledAet;
        this.dir = dir;
    }

    /**
     * Sends dir/fileName as callingAet. A status other than success or a warning (0xBxxx) counts
     * as a failure.
     */
    public Result send(String callingAet, String fileName)
            throws IOException, InterruptedException, IncompatibleConnectionException, GeneralSecurityException {
        File file = new File(dir, fileName);
        DicomInputStream in = new DicomInputStream(file);
        Attributes fmi;
        try {
            fmi = in.readFileMetaInformation();
        } finally {
            in.close();
        }
        String sopClass = fmi.getString(Tag.MediaStorageSOPClassUID);
        Connection remote = new Connection();
        remote.setHostname(host);
        remote.setPort(port);
        AAssociateRQ rq = new AAssociateRQ();
        rq.setCallingAET(callingAet);
        rq.setCalledAET(calledAet);
        rq.setPresentationContext(sopClass, fmi.getString(Tag.TransferSyntaxUID));
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        Device device = new Device();
        device.setExecutor(executor);
        device.setScheduledExecutor(scheduledExecutor);
        final Result result = new Result();
        try {
            Association as = Association.connect(device, remote, rq);
            try {
                as.cstore(sopClass, fmi.getString(Tag.MediaStorageSOPInstanceUID), Files.readAllBytes(file.toPath()),
                        new DimseRSPHandler(as.nextMessageID()) {
                            @Override
                            public void onDimseRSP(Association as, Attributes cmd, Attributes data) {
                                int status = cmd.getInt(Tag.Status, -1);
                                if (status != Status.Success && (status & 0xF000) != 0xB000) {
                                    result.failures++;
                                }
                            }
                        });
                as.waitForOutstandingRSP();
                as.release();
            } catch (Exception e) {
                as.abort();
                throw e;
            }
        } finally {
            executor.shutdown();
            scheduledExecutor.shutdown();
        }
        return result;
    }
}
