/*
 * Listens for modem broadcast packets and answers which network the modem belongs to. onPacket
 * validates each datagram, picks a layout from byte 7, and stores the decoded ssid, bssid and time
 * of receipt. push reads those fields, drops them after 3 seconds and falls back to the system's
 * current SSID. It returns a NamePair only when the ssid's prefix is in the given list. getHandler
 * shares one process-wide ConnectionManager on port 52012.
 */
package app.imaging;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

// Reads the ssid from the packets broadcast by the wifi modem.
public class WifiSsidResolver implements FrameSink, ConnectionManager.ConnectionCallback {
    public void onPacket(byte[] datagram) {

        // header check, then the byte sum over all but the last byte must be zero
        boolean isValid = true;
        if (null != datagram && datagram.length >= 8 && (datagram[0] == 85
                && datagram[1] == -86
                && datagram[2] == -1
                && datagram[3] == 0)) {
            // The header alone sums to 85 + 170 + 255 + 0 = 510, whose low byte is 254, so the
            // bytes from index 4 to the second-last must add 2 modulo 256.
            int checksum = 0;
            for (int i = 0; i < datagram.length-1; i++) {
                checksum += (0xFF & datagram[i]);
            }
            byte sumData = (byte)checksum;

            if (0 != (0xFF & sumData)) {
                isValid = false;
            }
        }
        else {
            isValid = false;
        }

        if (true == isValid)
        {
            // Byte 7 picks the layout, and each branch checks the packet is long enough; any other
            // type, or a short packet, leaves the fields as they were.
            int contact = (0xFF & datagram[7]);
            if (128 == contact && datagram.length >= 32 + 24) {
                byte[] serial = new byte[16];
                System.arraycopy(datagram, 16, serial, 0, serial.length);
                String destSerial = decodeText(serial);

                byte[] ssid = new byte[24];
                System.arraycopy(datagram, 32, ssid, 0, ssid.length);
                this.ssid = decodeText(ssid);

                this.bssid = "";

                this.lastTime = new Date();
            }
            else if (0 == contact && datagram.length >= 64 + 32) {
                byte[] serial = new byte[16];
                System.arraycopy(datagram, 48, serial, 0, serial.length);
                String destSerial = decodeText(serial);

                byte[] ssid = new byte[32];
                System.arraycopy(datagram, 64, ssid, 0, ssid.length);
                this.ssid = decodeText(ssid);
                this.bssid = "";

                this.lastTime = new Date();
            }
            else if (129 == contact && datagram.length >= 32 + 24)
            {
                byte[] serial = new byte[16];
                System.arraycopy(datagram, 16, serial, 0, serial.length);
                String destSerial = decodeText(serial);

                byte[] ssid = new byte[24];
                System.arraycopy(datagram, 32, ssid, 0, ssid.length);
                this.ssid = decodeText(ssid);

                // Type 129 adds a six-byte bssid at offset 8, printed as colon-separated pairs of
                // uppercase hex digits.
                byte[] bssid = new byte[6];
                System.arraycopy(datagram, 8, bssid, 0, bssid.length);
                this.bssid = String.format("%02X:%02X:%02X:%02X:%02X:%02X", bssid[0], bssid[1], bssid[2], bssid[3], bssid[4], bssid[5]);

                this.lastTime = new Date();
            }

            // Flush runs for every valid packet, whether or not its type was recognised.
            this.handler.flush();
        }
    }

    // keeps the non-zero bytes as characters
    public final String decodeText(byte[] data) {
        // Zero bytes are dropped anywhere in the data, not only at the end. The remaining bytes
        // are decoded as UTF-8.
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        // For 'A', 0, 'B' the result is "AB".
        for (int i = 0; i < data.length; i++) {
            if (0 != data[i])
                buff.write(data[i]);
        }
        return new String(buff.toByteArray(), Charset.forName("UTF-8"));
    }


    @Override
    public void finish() {
        this.handler.flush();
    }

    /**
     * Empty until a packet is decoded; push also clears it once it has aged out.
     */
    public String ssid = "";
    public String bssid = "";

    // time the ssid was last received
    public Date lastTime = new Date();

    public ConnectionManager handler;
    public Context context;

    public WifiSsidResolver(Context context) {
        this.context = context;
    }


    @Override
    public NamePair push(List<String> mac, NamePair ssid, boolean hasConnect, boolean puller) {

        this.getHandler().port = 52012;
        // ensure server thread working
        ConnectionManager manager = this.getHandler();
        // The server thread is created once and reused on later calls.
        if (manager.serverThread == null) {
            (manager.serverThread = manager.new ServerThread()).start();
        }

        NamePair resultSsid = NamePair.EMPTY;
        // Compares references: when puller is set and ssid is anything but the EMPTY instance,
        // EMPTY is returned before any lookup.
        if (resultSsid != ssid && puller) {
            return resultSsid;
        }

        // values received more than 3 seconds ago are dropped
        if (System.currentTimeMillis() - lastTime.getTime() > 3000) {
            this.ssid = "";
            this.bssid = "";
        }

        String brossid = this.ssid;
        String tbssid = this.bssid;
        // With no fresh broadcast, the SSID reported by WifiManager is used with its quotes
        // stripped, and the bssid stays empty.
        if (brossid.length() == 0) {
            WifiManager wfm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            brossid = wfm.getConnectionInfo().getSSID().replace("\"", "");
        }

        int ip = brossid.indexOf(" ");
        String flousid = "";
        // Only the part before the first space is matched, so "ABC 123" matches on "ABC"; a name
        // with no space, or one starting with a space, gives "".
        if (ip > 0) {
            flousid = brossid.substring(0, ip );
        }

        // second is set only when a bssid was received; otherwise the pair holds just the name,
        // and a prefix that is not in the list returns EMPTY.
        if (mac.contains(flousid)) {
            if (null != tbssid && tbssid.length() > 0)
            {
                resultSsid = new NamePair();
                resultSsid.first = brossid;
                resultSsid.second = tbssid;

            } else if (brossid.length() > 0) {
                resultSsid = new NamePair();
                resultSsid.first = brossid;
            }
        }

        return resultSsid;
    }

    public final ConnectionManager getHandler() {
        if (this.handler == null) {
            // The first resolver to call this creates the shared instance with itself as callback,
            // and later resolvers reuse that instance and its callback.
            if (ConnectionManager.instance == null) {
                ConnectionManager.instance = new ConnectionManager(this);
            }
            this.handler = ConnectionManager.instance;
            this.handler.port = 52012;
        }

        return this.handler;
    }

}
