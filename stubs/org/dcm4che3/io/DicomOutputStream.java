/*
 * Stand-in replacement of the dcm4che members this app calls (no registry here serves
 * org.dcm4che3); written from the app's calls, not from dcm4che's source.
 */
package org.dcm4che3.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Writes data sets in explicit VR little endian, the one transfer syntax of this replacement. Text
 * is written as UTF-8, padded to an even length with a space (a NUL for UI). Sequence items and
 * sequences have defined lengths.
 */
public class DicomOutputStream implements Closeable {

    private final OutputStream out;

    public DicomOutputStream(OutputStream out) {
        this.out = out;
    }

    public DicomOutputStream(File file) throws IOException {
        this(new BufferedOutputStream(new FileOutputStream(file)));
    }

    /**
     * With file meta information (a Part 10 file): the 128-byte preamble, "DICM", the meta group
     * led by its group length, then the data set. Without it, the data set alone.
     */
    public void writeDataset(Attributes fmi, Attributes dataset) throws IOException {
        if (fmi != null) {
            out.write(new byte[128]);
            out.write("DICM".getBytes(StandardCharsets.US_ASCII));
            byte[] meta = encode(fmi);
            writeElement(out, Tag.FileMetaInformationGroupLength, VR.UL, new int[]{meta.length});
            out.write(meta);
        }
        out.write(encode(dataset));
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    private static byte[] encode(Attributes attrs) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int tag : attrs.tags()) {
            if (tag != Tag.FileMetaInformationGroupLength) {
                writeElement(bytes, tag, attrs.getVR(tag), attrs.getValue(tag));
            }
        }
        return bytes.toByteArray();
    }

    private static void writeElement(OutputStream out, int tag, VR vr, Object value) throws IOException {
        byte[] bytes = valueBytes(vr, value);
        ByteBuffer header = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        header.putShort((short) (tag >>> 16)).putShort((short) tag);
        header.put(vr.name().getBytes(StandardCharsets.US_ASCII));
        if (vr.longLength) {
            header.putShort((short) 0).putInt(bytes.length);
        } else {
            header.putShort((short) bytes.length);
        }
        out.write(header.array(), 0, header.position());
        out.write(bytes);
    }

    private static byte[] valueBytes(VR vr, Object value) throws IOException {
        if (value == null) {
            return new byte[0];
        }
        if (value instanceof Sequence) {
            ByteArrayOutputStream items = new ByteArrayOutputStream();
            for (Attributes item : (Sequence) value) {
                byte[] itemBytes = encode(item);
                items.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) 0xFFFE).putShort((short) 0xE000).putInt(itemBytes.length).array());
                items.write(itemBytes);
            }
            return items.toByteArray();
        }
        byte[] bytes;
        if (value instanceof String) {
            bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
        } else if (value instanceof int[]) {
            int[] ints = (int[]) value;
            int size = vr == VR.US ? 2 : 4;
            ByteBuffer buf = ByteBuffer.allocate(ints.length * size).order(ByteOrder.LITTLE_ENDIAN);
            for (int v : ints) {
                if (size == 2) {
                    buf.putShort((short) v);
                } else {
                    buf.putInt(v);
                }
            }
            bytes = buf.array();
        } else if (value instanceof float[]) {
            float[] floats = (float[]) value;
            ByteBuffer buf = ByteBuffer.allocate(floats.length * 8).order(ByteOrder.LITTLE_ENDIAN);
            for (float v : floats) {
                buf.putDouble(v);
            }
            bytes = buf.array();
        } else {
            bytes = (byte[]) value;
        }
        if (bytes.length % 2 == 0) {
            return bytes;
        }
        byte[] padded = java.util.Arrays.copyOf(bytes, bytes.length + 1);
        padded[bytes.length] = (byte) (vr.isText() && vr != VR.UI ? ' ' : 0);
        return padded;
    }
}
