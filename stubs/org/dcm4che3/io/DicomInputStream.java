/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.io;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;

/** Reads what DicomOutputStream writes: explicit VR little endian, defined lengths. */
public class DicomInputStream implements Closeable {

    private final DataInputStream in;

    public DicomInputStream(InputStream in) {
        this.in = new DataInputStream(in);
    }

    public DicomInputStream(File file) throws IOException {
        this(new BufferedInputStream(new FileInputStream(file)));
    }

    /** Skips the preamble, checks the "DICM" prefix and reads the meta group. */
    public Attributes readFileMetaInformation() throws IOException {
        byte[] head = new byte[132 + 12];
        in.readFully(head);
        if (!"DICM".equals(new String(head, 128, 4, StandardCharsets.US_ASCII))) {
            throw new IOException("not a DICOM Part 10 file");
        }
        // the group length element: 8 bytes of tag and VR, 4 of value
        int length = ByteBuffer.wrap(head, 140, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] meta = new byte[length];
        in.readFully(meta);
        return parse(meta, 0, meta.length);
    }

    /** The elements up to the end of the stream. */
    public Attributes readDataset() throws IOException {
        byte[] rest = in.readAllBytes();
        return parse(rest, 0, rest.length);
    }

    @Override
    public void close() throws IOException {
        in.close();
    }

    private static Attributes parse(byte[] bytes, int start, int end) throws IOException {
        Attributes attrs = new Attributes();
        ByteBuffer buf = ByteBuffer.wrap(bytes, start, end - start).order(ByteOrder.LITTLE_ENDIAN);
        try {
            while (buf.hasRemaining()) {
                int tag = (buf.getShort() & 0xFFFF) << 16 | (buf.getShort() & 0xFFFF);
                VR vr = VR.valueOf(new String(new byte[]{buf.get(), buf.get()}, StandardCharsets.US_ASCII));
                int length;
                if (vr.longLength) {
                    buf.getShort();
                    length = buf.getInt();
                } else {
                    length = buf.getShort() & 0xFFFF;
                }
                if (length < 0 || length > buf.remaining()) {
                    throw new IOException(String.format("element (%04X,%04X) longer than its data set", tag >>> 16, tag & 0xFFFF));
                }
                attrs.setValue(tag, vr, decode(vr, bytes, buf.position(), length));
                buf.position(buf.position() + length);
            }
        } catch (BufferUnderflowException | IllegalArgumentException | IndexOutOfBoundsException e) {
            throw new IOException("malformed data set", e);
        }
        return attrs;
    }

    private static Object decode(VR vr, byte[] bytes, int offset, int length) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(bytes, offset, length).order(ByteOrder.LITTLE_ENDIAN);
        switch (vr) {
            case SQ:
                Sequence items = new Sequence();
                while (buf.hasRemaining()) {
                    buf.getInt(); // item tag (FFFE,E000)
                    int itemLength = buf.getInt();
                    items.add(parse(bytes, buf.position(), buf.position() + itemLength));
                    buf.position(buf.position() + itemLength);
                }
                return items;
            case US:
            case UL:
            case SL:
                int size = vr == VR.US ? 2 : 4;
                int[] ints = new int[length / size];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = size == 2 ? buf.getShort() & 0xFFFF : buf.getInt();
                }
                return ints;
            case FD:
                float[] floats = new float[length / 8];
                for (int i = 0; i < floats.length; i++) {
                    floats[i] = (float) buf.getDouble();
                }
                return floats;
            case OB:
            case OW:
            case UN:
                return Arrays.copyOfRange(bytes, offset, offset + length);
            default:
                String s = new String(bytes, offset, length, StandardCharsets.UTF_8);
                int end = s.length();
                while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == 0)) {
                    end--;
                }
                return s.substring(0, end);
        }
    }
}
