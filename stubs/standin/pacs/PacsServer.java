/*
 * Stand-in worklist and archive server (a host program the app talks to), for loopback use only.
 * It stands in for a hospital's modality worklist (C-FIND) and image archive (C-STORE) server:
 * it keeps its worklist entries in a data file, answers a query by matching the keys it receives
 * against them, and stores the files it is sent. It speaks the plain exchange of the dcm4che
 * replacement in stubs/org/dcm4che3 (see org.dcm4che3.net.Association), not the DICOM upper layer.
 *
 * Start: java -cp target/classes standin.pacs.PacsServer [port [AE title [worklist file [store dir]]]]
 * (defaults 11112, PACS, stubs/standin/pacs/worklist.txt, target/pacs-store).
 */
package standin.pacs;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Status;

public class PacsServer {

    public final String aeTitle;
    public final File worklistFile;
    public final File storeDir;
    /** "calling AE -> called AE" of each association accepted. */
    public final List<String> associations = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final ServerSocket serverSocket;

    /** Binds to port on the loopback address (0: any free port). */
    public PacsServer(int port, String aeTitle, File worklistFile, File storeDir) throws IOException {
        this.aeTitle = aeTitle;
        this.worklistFile = worklistFile;
        this.storeDir = storeDir;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        PacsServer server = new PacsServer(args.length > 0 ? Integer.parseInt(args[0]) : 11112,
                args.length > 1 ? args[1] : "PACS",
                new File(args.length > 2 ? args[2] : "stubs/standin/pacs/worklist.txt"),
                new File(args.length > 3 ? args[3] : "target/pacs-store"));
        server.storeDir.mkdirs();
        System.out.println("Stand-in worklist/archive server " + server.aeTitle + " on 127.0.0.1:" + server.getPort()
                + ", worklist " + server.worklistFile + ", store " + server.storeDir);
        server.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Accepts connections on a background thread, one thread per association. */
    public void start() {
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
        acceptor.start();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            Association.PDU rq = Association.readPDU(in);
            DataInputStream fields = new DataInputStream(new ByteArrayInputStream(rq.payload));
            String callingAet = fields.readUTF();
            String calledAet = fields.readUTF();
            String abstractSyntax = fields.readUTF();
            boolean explicitLE = false;
            for (int n = fields.readInt(); n > 0; n--) {
                explicitLE |= UID.ExplicitVRLittleEndian.equals(fields.readUTF());
            }
            String reason = !aeTitle.equals(calledAet) ? "called AE title " + calledAet + " not recognized"
                    : !abstractSyntax.equals(UID.ModalityWorklistInformationModelFind)
                    && !abstractSyntax.startsWith("1.2.840.10008.5.1.4.1.1.") ? "abstract syntax " + abstractSyntax + " not supported"
                    : !explicitLE ? "no transfer syntax supported" : null;
            if (reason != null) {
                Association.writePDU(out, Association.A_ASSOCIATE_RJ, utf(reason));
                return;
            }
            Association.writePDU(out, Association.A_ASSOCIATE_AC, utf(UID.ExplicitVRLittleEndian));
            associations.add(callingAet + " -> " + calledAet);
            System.out.println("association " + callingAet + " -> " + calledAet);
            while (true) {
                Association.PDU pdu = Association.readPDU(in);
                if (pdu.type != Association.P_DATA_TF) {
                    Association.writePDU(out, Association.A_RELEASE_RP, new byte[0]);
                    return;
                }
                DataInputStream message = new DataInputStream(new ByteArrayInputStream(pdu.payload));
                Attributes cmd = Association.decode(Association.readBlock(message));
                byte[] data = Association.readBlock(message);
                if (cmd.getInt(Tag.CommandField, 0) == Association.C_FIND_RQ) {
                    find(cmd, data, out);
                } else {
                    respond(out, cmd, Association.C_STORE_RSP, store(data), null);
                }
            }
        } catch (IOException e) {
            // the peer went away
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void find(Attributes cmd, byte[] data, DataOutputStream out) throws IOException {
        Attributes keys;
        List<Attributes> entries;
        try {
            keys = Association.decode(data);
            entries = readWorklist(worklistFile);
        } catch (IOException e) {
            respond(out, cmd, Association.C_FIND_RSP, Status.CannotUnderstand, null);
            return;
        }
        for (Attributes entry : entries) {
            if (matches(keys, entry)) {
                respond(out, cmd, Association.C_FIND_RSP, Status.Pending, Association.encode(answer(keys, entry)));
            }
        }
        respond(out, cmd, Association.C_FIND_RSP, Status.Success, null);
    }

    /** Stores a Part 10 file under its SOP instance UID; a file it cannot read is refused. */
    private int store(byte[] file) {
        String iuid;
        try {
            DicomInputStream in = new DicomInputStream(new ByteArrayInputStream(file));
            iuid = in.readFileMetaInformation().getString(Tag.MediaStorageSOPInstanceUID);
            in.readDataset();
        } catch (IOException e) {
            return Status.CannotUnderstand;
        }
        try (OutputStream out = new FileOutputStream(new File(storeDir, iuid + ".dcm"))) {
            out.write(file);
        } catch (IOException e) {
            return Status.OutOfResources;
        }
        System.out.println("stored " + iuid);
        return Status.Success;
    }

    private static void respond(DataOutputStream out, Attributes rq, int commandField, int status, byte[] data)
            throws IOException {
        Attributes rsp = new Attributes();
        rsp.setString(Tag.AffectedSOPClassUID, VR.UI, rq.getString(Tag.AffectedSOPClassUID));
        rsp.setInt(Tag.CommandField, VR.US, commandField);
        rsp.setInt(Tag.MessageIDBeingRespondedTo, VR.US, rq.getInt(Tag.MessageID, 0));
        rsp.setInt(Tag.CommandDataSetType, VR.US, data == null ? 0x0101 : 0x0102);
        rsp.setInt(Tag.Status, VR.US, status);
        Association.writePDU(out, Association.P_DATA_TF, Association.dimse(rsp, data));
    }

    private static byte[] utf(String s) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF(s);
        return bytes.toByteArray();
    }

    /**
     * The worklist data file: one entry per block of lines, blocks separated by a blank line, each
     * line KEYWORD=value with a keyword of org.dcm4che3.data.Tag; a keyword prefixed with
     * "ScheduledProcedureStepSequence." goes into the entry's scheduled procedure step. Lines
     * starting with # are comments.
     */
    static List<Attributes> readWorklist(File file) throws IOException {
        List<Attributes> entries = new ArrayList<>();
        Attributes entry = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty()) {
                entry = null;
                continue;
            }
            if (line.startsWith("#")) {
                continue;
            }
            if (entry == null) {
                entry = new Attributes();
                entries.add(entry);
            }
            int eq = line.indexOf('=');
            String keyword = line.substring(0, eq);
            Attributes target = entry;
            int dot = keyword.indexOf('.');
            if (dot > 0) {
                int seqTag = tagOf(keyword.substring(0, dot));
                if (entry.getSequence(seqTag) == null) {
                    entry.setNull(seqTag, VR.SQ);
                    entry.getSequence(seqTag).add(new Attributes());
                }
                target = entry.getSequence(seqTag).get(0);
                keyword = keyword.substring(dot + 1);
            }
            int tag = tagOf(keyword);
            target.setString(tag, ElementDictionary.vrOf(tag, null), line.substring(eq + 1).trim());
        }
        return entries;
    }

    private static int tagOf(String keyword) throws IOException {
        try {
            return Tag.class.getField(keyword).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IOException("unknown keyword " + keyword);
        }
    }

    /**
     * True when every key matches: an empty key matches anything; a sequence key matches when one
     * item of the entry's sequence matches the key item; a date or time with '-' is a range;
     * a value with * or ? is a wildcard pattern; otherwise the key must equal one of the entry's
     * values. Person names are compared without regard to case.
     */
    static boolean matches(Attributes keys, Attributes entry) {
        for (int tag : keys.tags()) {
            VR vr = keys.getVR(tag);
            if (vr == VR.SQ) {
                Sequence keyItems = keys.getSequence(tag);
                if (keyItems.isEmpty()) {
                    continue;
                }
                Sequence items = entry.getSequence(tag);
                boolean any = false;
                for (int i = 0; items != null && i < items.size() && !any; i++) {
                    any = matches(keyItems.get(0), items.get(i));
                }
                if (!any && !matches(keyItems.get(0), new Attributes())) {
                    return false;
                }
                continue;
            }
            Object key = keys.getValue(tag);
            if (!(key instanceof String) || ((String) key).isEmpty()) {
                continue;
            }
            String k = (String) key;
            Object v = entry.getValue(tag);
            String value = v instanceof String ? (String) v : "";
            boolean matched = false;
            for (String one : value.split("\\\\")) {
                if ((vr == VR.DA || vr == VR.TM) && k.contains("-")) {
                    String from = k.substring(0, k.indexOf('-'));
                    String to = k.substring(k.indexOf('-') + 1);
                    matched |= !one.isEmpty() && (from.isEmpty() || one.compareTo(from) >= 0) && (to.isEmpty() || one.compareTo(to) <= 0);
                } else if (k.contains("*") || k.contains("?")) {
                    String regex = Pattern.quote(k).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
                    matched |= Pattern.compile(regex, vr == VR.PN ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0).matcher(one).matches();
                } else {
                    matched |= vr == VR.PN ? one.equalsIgnoreCase(k) : one.equals(k);
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    /**
     * The entry's values of the keys asked for; a sequence key gives the entry's items that match
     * the key item, cut to its tags.
     */
    static Attributes answer(Attributes keys, Attributes entry) {
        Attributes answer = new Attributes();
        for (int tag : keys.tags()) {
            VR vr = keys.getVR(tag);
            if (vr == VR.SQ) {
                answer.setNull(tag, VR.SQ);
                Sequence keyItems = keys.getSequence(tag);
                Sequence items = entry.getSequence(tag);
                for (int i = 0; items != null && i < items.size(); i++) {
                    if (keyItems.isEmpty()) {
                        answer.getSequence(tag).add(items.get(i));
                    } else if (matches(keyItems.get(0), items.get(i))) {
                        answer.getSequence(tag).add(answer(keyItems.get(0), items.get(i)));
                    }
                }
            } else {
                answer.setValue(tag, vr, entry.getValue(tag));
            }
        }
        return answer;
    }
}
