package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Splits a frame as it arrives into the B image (lines x samples, line after line) and the tail
 * that follows it (tail blocks of 512 bytes: the colour, power or PW data). Each mode has its own
 * size; a frame of another size is refused.
 */
public class BufferFactory implements FrameChannel {
    /**
     * Per mode: samples per line, lines, tail blocks.
     */
    public Map<String, int[]> modes = new HashMap<>();
    public byte[] image;
    public byte[] tail;

    /**
     * B and BM frames carry the lines alone; colour, power and PW frames add tailBlocks blocks.
     */
    public static BufferFactory create(int samples, int lines, int tailBlocks) {
        BufferFactory engine = new BufferFactory();
        engine.addMode("mode_b", samples, lines, 0);
        engine.addMode("mode_bm", samples, lines, 0);
        engine.addMode("mode_bc", samples, lines, tailBlocks);
        engine.addMode("mode_bp", samples, lines, tailBlocks);
        engine.addMode("mode_bd", samples, lines, tailBlocks);
        return engine;
    }

    public void addMode(String mode, int samples, int lines, int tailBlocks) {
        modes.put(mode, new int[]{samples, lines, tailBlocks});
    }

    @Override
    public boolean write(byte[] data, String mode) {
        int[] size = modes.get(mode);
        if (size == null) {
            return false;
        }
        int imageSize = size[0] * size[1];
        if (data == null || data.length != imageSize + size[2] * 512) {
            return false;
        }
        byte[] image = new byte[imageSize];
        byte[] tail = new byte[size[2] * 512];
        System.arraycopy(data, 0, image, 0, imageSize);
        System.arraycopy(data, imageSize, tail, 0, tail.length);
        this.image = image;
        this.tail = tail;
        return true;
    }

    @Override
    public byte[] readBytes() {
        return image;
    }

    @Override
    public byte[] getBuffer() {
        return tail;
    }
}
