package app.device.profiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ScanBufferTest {
    /** One frame of the probe's line stream: a status line, then one line per value, each 525 bytes. */
    private static byte[] frame(int... lineValues) {
        byte[] out = new byte[(lineValues.length + 1) * 525];
        for (int l = 0; l <= lineValues.length; l++) {
            int at = l * 525;
            byte[] sync = {0x5A, (byte) 0xA5, (byte) 0xFF, 0, 0x5A, (byte) 0xA5, (byte) 0xFF, 0};
            System.arraycopy(sync, 0, out, at, 8);
            out[at + 8] = (byte) (l == 0 ? 0xFF : 0);
            if (l > 0) {
                Arrays.fill(out, at + 12, at + 524, (byte) lineValues[l - 1]);
            }
        }
        out[56] = 7;
        return out;
    }

    @Test
    public void framesArriveInPieces() {
        ScanBuffer buffer = new ScanBuffer(2, 0);
        byte[] data = frame(10, 20);
        byte[] noise = {1, 2, 3};
        assertEquals(0, buffer.loadFrames(noise));
        assertEquals(0, buffer.loadFrames(Arrays.copyOfRange(data, 0, 700)));
        assertEquals(3, buffer.loadFrames(Arrays.copyOfRange(data, 700, data.length)));
        byte[] lines = buffer.decodeFrames();
        assertEquals(1024, lines.length);
        assertEquals(10, lines[0]);
        assertEquals(20, lines[512]);
        assertEquals(7, buffer.getStatus());
        FrameBuffer strict = new FrameBuffer(2, 0);
        assertEquals(0, strict.loadFrames(Arrays.copyOfRange(data, 0, 1000)));
        assertEquals(2, strict.loadFrames(Arrays.copyOfRange(data, 1000, data.length)));
        assertEquals(20, strict.decodeFrames()[512]);
    }

    /** FrameBuffer's blend: the decoded copy is blended, the stored lines are not. */
    @Test
    public void blendAveragesNeighbouringLines() {
        FrameBuffer buffer = new FrameBuffer(2, 0);
        buffer.blendEnabled = true;
        assertEquals(2, buffer.loadFrames(frame(200, 100)));
        byte[] first = buffer.decodeFrames();
        assertEquals(150, first[0] & 255);
        assertEquals(100, first[512] & 255);
        assertArrayEquals(first, buffer.decodeFrames());
    }
}
