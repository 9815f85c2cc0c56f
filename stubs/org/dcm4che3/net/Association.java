/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.net;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.dcm4che3.net.pdu.AAssociateRQ;

/**
 * An open association over TCP. This replacement and the stand-in server (stubs/standin/pacs) speak
 * a plain exchange of their own, not the DICOM upper layer. Each PDU is a type byte, a 4-byte
 * length and a payload:
 * A-ASSOCIATE-RQ: calling AE title, called AE title, abstract syntax, the number of transfer
 * syntaxes and each (as DataOutputStream.writeUTF strings); A-ASSOCIATE-AC: the accepted transfer
 * syntax; A-ASSOCIATE-RJ: the reason; P-DATA-TF: one DIMSE message, the length and bytes of its
 * command set, then the length (-1: none) and bytes of its data; A-RELEASE-RQ and -RP: empty.
 * Command sets and data sets are explicit VR little endian, as DicomOutputStream writes them.
 */
public class Association {

    public static final int A_ASSOCIATE_RQ = 1;
    public static final int A_ASSOCIATE_AC = 2;
    public static final int A_ASSOCIATE_RJ = 3;
    public static final int P_DATA_TF = 4;
    public static final int A_RELEASE_RQ = 5;
    public static final int A_RELEASE_RP = 6;
    public static final int C_STORE_RQ = 0x0001;
    public static final int C_FIND_RQ = 0x0020;
    public static final int C_STORE_RSP = 0x8001;
    public static final int C_FIND_RSP = 0x8020;
    /** Seconds from a request to its last response. */
    public static final int RESPONSE_TIMEOUT = 30;

    /** A PDU as read: its type and payload. */
    public static class PDU {
        public final int type;
        public final byte[] payload;

        PDU(int type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    private final Device device;
    private final Socket socket;
    private final DataInputStream in;
    private final DataOutputStream out;
    private int messageID;
    private Future<Void> responses;

    private Association(Device device, Socket socket) throws IOException {
        this.device = device;
        this.socket = socket;
        this.in = new DataInputStream(socket.getInputStream());
        this.out = new DataOutputStream(socket.getOutputStream());
    }

    /** Connects to remote and asks for the association rq describes. */
    public static Association connect(Device device, Connection remote, AAssociateRQ rq)
            throws IOException, IncompatibleConnectionException {
        if (remote.getHostname() == null || remote.getPort() <= 0 || remote.getPort() > 65535) {
            throw new IncompatibleConnectionException("no address to connect to: " + remote.getHostname() + ":" + remote.getPort());
        }
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(remote.getHostname(), remote.getPort()), RESPONSE_TIMEOUT * 1000);
        Association as = new Association(device, socket);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream request = new DataOutputStream(bytes);
        request.writeUTF(rq.getCallingAET());
        request.writeUTF(rq.getCalledAET());
        request.writeUTF(rq.getAbstractSyntax());
        request.writeInt(rq.getTransferSyntaxes().length);
        for (String ts : rq.getTransferSyntaxes()) {
            request.writeUTF(ts);
        }
        writePDU(as.out, A_ASSOCIATE_RQ, bytes.toByteArray());
        PDU answer = readPDU(as.in);
        if (answer.type != A_ASSOCIATE_AC) {
            socket.close();
            throw new IOException("association rejected: " + new DataInputStream(new ByteArrayInputStream(answer.payload)).readUTF());
        }
        return as;
    }

    public int nextMessageID() {
        return ++messageID;
    }

    /** Sends a C-FIND request with keys; each response reaches handler, on the device's executor. */
    public void cfind(String cuid, Attributes keys, DimseRSPHandler handler) throws IOException {
        request(C_FIND_RQ, cuid, null, encode(keys), handler);
    }

    /** Sends a C-STORE request carrying the bytes of a Part 10 file. */
    public void cstore(String cuid, String iuid, byte[] file, DimseRSPHandler handler) throws IOException {
        request(C_STORE_RQ, cuid, iuid, file, handler);
    }

    private void request(int commandField, String cuid, String iuid, byte[] data, final DimseRSPHandler handler)
            throws IOException {
        Attributes cmd = new Attributes();
        cmd.setString(Tag.AffectedSOPClassUID, VR.UI, cuid);
        cmd.setInt(Tag.CommandField, VR.US, commandField);
        cmd.setInt(Tag.MessageID, VR.US, handler.getMessageID());
        cmd.setInt(Tag.CommandDataSetType, VR.US, 0x0102);
        if (iuid != null) {
            cmd.setString(Tag.AffectedSOPInstanceUID, VR.UI, iuid);
        }
        writePDU(out, P_DATA_TF, dimse(cmd, data));
        final ScheduledFuture<Void> timeout = device.getScheduledExecutor().schedule(() -> {
            socket.close();
            return null;
        }, RESPONSE_TIMEOUT, TimeUnit.SECONDS);
        responses = device.getExecutor().submit(() -> {
            try {
                int status;
                do {
                    PDU pdu = readPDU(in);
                    if (pdu.type != P_DATA_TF) {
                        throw new IOException("association ended before the last response");
                    }
                    DataInputStream message = new DataInputStream(new ByteArrayInputStream(pdu.payload));
                    Attributes rsp = decode(readBlock(message));
                    byte[] rspData = readBlock(message);
                    status = rsp.getInt(Tag.Status, -1);
                    handler.onDimseRSP(this, rsp, rspData == null ? null : decode(rspData));
                } while (Status.isPending(status));
            } finally {
                timeout.cancel(false);
            }
            return null;
        });
    }

    /** Waits until the last response of the request has been handled. */
    public void waitForOutstandingRSP() throws IOException, InterruptedException {
        if (responses == null) {
            return;
        }
        try {
            responses.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof IOException ? (IOException) e.getCause() : new IOException(e.getCause());
        }
    }

    public void release() throws IOException {
        try {
            writePDU(out, A_RELEASE_RQ, new byte[0]);
            readPDU(in);
        } finally {
            socket.close();
        }
    }

    public void abort() throws IOException {
        socket.close();
    }

    // The exchange's encoding, shared with the stand-in server.

    public static void writePDU(DataOutputStream out, int type, byte[] payload) throws IOException {
        out.writeByte(type);
        out.writeInt(payload.length);
        out.write(payload);
        out.flush();
    }

    public static PDU readPDU(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        byte[] payload = new byte[in.readInt()];
        in.readFully(payload);
        return new PDU(type, payload);
    }

    /** The P-DATA-TF payload of one message; data may be null. */
    public static byte[] dimse(Attributes cmd, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream message = new DataOutputStream(bytes);
        byte[] command = encode(cmd);
        message.writeInt(command.length);
        message.write(command);
        message.writeInt(data == null ? -1 : data.length);
        if (data != null) {
            message.write(data);
        }
        return bytes.toByteArray();
    }

    /** The next block of a P-DATA-TF payload: the command set, then the data (null when none). */
    public static byte[] readBlock(DataInputStream message) throws IOException {
        int length = message.readInt();
        if (length < 0) {
            return null;
        }
        byte[] block = new byte[length];
        message.readFully(block);
        return block;
    }

    public static byte[] encode(Attributes attrs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DicomOutputStream(bytes).writeDataset(null, attrs);
        return bytes.toByteArray();
    }

    public static Attributes decode(byte[] bytes) throws IOException {
        return new DicomInputStream(new ByteArrayInputStream(bytes)).readDataset();
    }
}
