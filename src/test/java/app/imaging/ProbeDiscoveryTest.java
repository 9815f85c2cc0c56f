package app.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProbeDiscoveryTest {
    /** A layout 0x80 beacon: 55 AA FF 00, the SSID at 32..55, the byte sum balanced before the last byte. */
    static byte[] beacon(String ssid, boolean goodHeader) {
        byte[] b = new byte[64];
        b[0] = 0x55;
        b[1] = (byte) (goodHeader ? 0xAA : 0x12);
        b[2] = (byte) 0xFF;
        b[7] = (byte) 0x80;
        System.arraycopy(ssid.getBytes(), 0, b, 32, ssid.length());
        int sum = 0;
        for (int i = 0; i < b.length - 2; i++) {
            sum += b[i] & 0xff;
        }
        b[b.length - 2] = (byte) -sum;
        return b;
    }

    static NamePair listen(WifiSsidResolver resolver, List<String> names, byte[] datagram) throws Exception {
        NamePair pair = NamePair.EMPTY;
        try (DatagramSocket socket = new DatagramSocket()) {
            for (int i = 0; i < 40 && pair == NamePair.EMPTY; i++) {
                pair = resolver.push(names, NamePair.EMPTY, false, false);
                socket.send(new DatagramPacket(datagram, datagram.length, InetAddress.getLoopbackAddress(), 52012));
                Thread.sleep(50);
            }
        }
        resolver.finish();
        return pair;
    }

    @Test
    public void beaconNamesTheProbe() throws Exception {
        List<String> names = Arrays.asList("SH-1C", "UL-1E");
        NamePair pair = listen(new WifiSsidResolver(RuntimeEnvironment.getApplication()), names, beacon("SH-1C 0B1234", true));
        assertEquals("SH-1C 0B1234", pair.getFirst());
    }

    @Test
    public void beaconWithAWrongHeaderIsIgnored() throws Exception {
        List<String> names = Arrays.asList("SH-1C");
        NamePair pair = listen(new WifiSsidResolver(RuntimeEnvironment.getApplication()), names, beacon("SH-1C 0B1234", false));
        assertSame(NamePair.EMPTY, pair);
    }
}
