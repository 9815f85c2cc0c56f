package d.c.a.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class PacketCacheTest {
    /** A PW packet of 512 bytes holds four 128-byte spectrum columns; a saturated column (120+ bytes of 0xFF)
     *  is dropped, and the first kept column of a packet is repeated four more times to fill the screen. */
    @Test
    public void fillKeepsSpectrumColumnsAndDropsSaturatedOnes() {
        PacketCache cache = new PacketCache();
        byte[] packet = new byte[512];
        for (int column = 0; column < 4; column++) Arrays.fill(packet, column * 128, column * 128 + 128, (byte) (column + 1));
        Arrays.fill(packet, 128, 256, (byte) -1);

        byte[] buffer = cache.fill(packet);

        assertEquals(cache.capacity * 128, buffer.length);
        assertEquals(7, cache.cache.size());
        int[] expected = {1, 1, 1, 1, 1, 3, 4};
        for (int i = 0; i < expected.length; i++) {
            byte[] column = new byte[128];
            Arrays.fill(column, (byte) expected[i]);
            assertArrayEquals(column, Arrays.copyOfRange(buffer, i * 128, i * 128 + 128));
        }
    }
}
