/*
 * Stand-in for androidx.renderscript.Allocation: only the members this app calls, in plain Java.
 * An allocation holds the data of its type in memory: x * y cells, row after row (X fast), each
 * cell the element's bytes (little-endian, as RenderScript lays them out).
 */
package androidx.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Allocation {
    final Type type;
    final byte[] data;

    Allocation(Type type) {
        this.type = type;
        this.data = new byte[type.x * type.y * type.element.bytes];
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /** Frees the allocation; in this stand-in its memory goes with the object. */
    public void destroy() {
    }

    /** Copies all cells from d (at least as many bytes as the allocation holds). */
    public void copyFrom(byte[] d) {
        System.arraycopy(d, 0, data, 0, data.length);
    }

    /** Copies all cells into d (at least as many bytes as the allocation holds). */
    public void copyTo(byte[] d) {
        System.arraycopy(data, 0, d, 0, data.length);
    }

    /** Copies all cells from d, read as little-endian floats. */
    public void copyFrom(float[] d) {
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(d, 0, data.length / 4);
    }

    /** Copies all cells into d as little-endian floats. */
    public void copyTo(float[] d) {
        ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(d, 0, data.length / 4);
    }

    /** Copies the w x h block of cells at (xoff, yoff) from d, which holds it row after row. */
    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, byte[] d) {
        int cell = type.element.bytes;
        for (int row = 0; row < h; row++) {
            System.arraycopy(d, row * w * cell, data, ((yoff + row) * type.x + xoff) * cell, w * cell);
        }
    }

    /** Copies the w x h block of cells at (xoff, yoff) into d, row after row. */
    public void copy2DRangeTo(int xoff, int yoff, int w, int h, byte[] d) {
        int cell = type.element.bytes;
        for (int row = 0; row < h; row++) {
            System.arraycopy(data, ((yoff + row) * type.x + xoff) * cell, d, row * w * cell, w * cell);
        }
    }
}
