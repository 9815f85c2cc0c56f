package app.device.profiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.payload.BData;
import app.payload.RequestContext;

/** The profile family's sessions: links, commands, status and what reaches CameraCallback's handlers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileSessionTest {
    private final List<Message> messages = new ArrayList<>();
    private CameraCallback callback;

    @Before
    public void setUp() {
        SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        CameraCallback.instance = null;
        callback = CameraCallback.getInstance(RuntimeEnvironment.getApplication());
        callback.handlers.add(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
    }

    /** A frame of the 525-byte line stream: line 0 carries the status block, then lines of 512 samples. */
    private static byte[] frame(int lines, int head, int depth) {
        byte[] data = new byte[(lines + 1) * 525];
        for (int i = 0; i <= lines; i++) {
            System.arraycopy(new byte[] {0x5A, (byte) 0xA5, (byte) 0xFF, 0, 0x5A, (byte) 0xA5, (byte) 0xFF, 0}, 0, data, i * 525, 8);
        }
        data[8] = (byte) 0xFF;
        data[12 + 8] = (byte) head;
        data[12 + 10] = 1;
        data[12 + 12] = (byte) depth;
        return data;
    }

    private Message await(int what) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                if (m.what == what) {
                    return m;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no message " + what);
    }

    /** A dual-head probe over its StreamReceiver: frames reach the handlers, a head change switches the profile. */
    @Test
    public void streamFramesReachHandlersAndHeadFollowsStatus() {
        callback.models = new String[] {"SX-8CX"};
        CompositeProfile codec = (CompositeProfile) callback.createProfile("SX-8CX AB1234");
        CodecPipeline session = (CodecPipeline) codec.createSession();
        session.lensConfig = callback;
        StreamReceiver receiver = (StreamReceiver) session.poller;
        receiver.connection = new SocketClient(receiver);
        receiver.updateState(receiver.connection);
        assertEquals(1, await(8002).arg1);

        int lines = codec.getWidth();
        // depth byte 6 reads as step 2: the status carries only its two low bits
        byte[] first = frame(lines, 0, 6);
        // A frame is handed on once the next one starts (twice: B frames of a head that can send
        // a colour block are known complete only when the next frame begins).
        for (int i = 0; i < 3; i++) {
            receiver.relay(receiver.connection, first, first.length);
        }
        RequestContext shown = (RequestContext) await(8006).obj;
        BData b = (BData) shown.attributes.get("b_data");
        assertEquals(lines * 512, b.data.length);
        assertEquals(codec.settings.thresholds[2], b.depth);
        assertEquals(1, await(8003).arg1);

        byte[] second = frame(lines, 1, 2);
        for (int i = 0; i < 3; i++) {
            receiver.relay(receiver.connection, second, second.length);
        }
        await(8007);
        assertEquals(1, codec.selectedIndex);
        receiver.stopChannel(receiver.connection);
    }

    /** Freeze and gain from the app go out as Command's bytes: framed on a StreamReceiver, 4-byte otherwise. */
    @Test
    public void freezeAndGainBecomeCommandBytes() {
        Command command = new Command();
        command.owner = new BaseProfile2();
        command.autoGain = true;
        command.setGain(80);
        command.increase();
        command.toggle();
        byte[] packet = command.buildPacket(1);
        assertEquals(4, packet.length);
        assertEquals(0x5A, packet[0] & 255);
        assertEquals(0, packet[2] & 0x80);
        assertEquals((int) (0.5 + 51 / 75.0 * 127), packet[3]);

        command.attach(new StreamReceiver(command));
        command.autoGain = false;
        command.toggle();
        byte[] framed = command.readBytes(1);
        assertEquals(24, framed.length);
        assertEquals(7, framed[14]);
        assertEquals(1, framed[15]);
        assertEquals(81, framed[17]);
        int sum = 0;
        for (byte x : framed) {
            sum += x & 255;
        }
        assertEquals(0, sum & 255);
    }

    /** A status packet cut short waits for its tail instead of spinning, and is read once complete. */
    @Test(timeout = 5000)
    public void statusDecoderWaitsForShortPacket() {
        StreamDecoder decoder = new StreamDecoder();
        decoder.onStatusReceived(new byte[] {0x5F, (byte) 0xF5, 0, 0, 0, 0, 9, 0});
        assertEquals(0, decoder.signal.level);
        decoder.onStatusReceived(new byte[] {0, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(9, decoder.signal.level);
        assertTrue(decoder.signal.updated);
    }

    /** The USB command carries the auto-level step nearest the request, from the whole step table. */
    @Test
    public void usbCommandCarriesAutoLevelStep() {
        DeviceInfo info = new DeviceInfo();
        info.owner = new BaseProfile2();
        info.worker = new UsbDataChannel(info);
        info.analyzer.autoLevel = 0x80 | 34;
        byte[] command = info.buildPacket(1);
        assertEquals(512, command.length);
        assertEquals(7, command[19]);
        assertEquals(7, command[20]);
    }

    /** NetworkLink is up only once its three clients are, and hands 5002 data and 5003 status to the session. */
    @Test
    public void networkLinkJoinsThreeClients() {
        List<String> calls = new ArrayList<>();
        CameraSessionBase session = new CameraSessionBase() {
            @Override
            public void setStreaming(boolean on) {
                calls.add("up " + on);
            }

            @Override
            public void onDataReceived(byte[] data) {
                calls.add("data " + data.length);
            }

            @Override
            public void onStatusReceived(byte[] data) {
                calls.add("status " + data.length);
            }
        };
        NetworkLink link = new NetworkLink(session);
        SocketClient commands = new SocketClient(link);
        commands.state = 1;
        SocketClient data = new SocketClient(link);
        data.state = 2;
        SocketClient status = new SocketClient(link);
        status.state = 3;
        link.primary = commands;
        ((DualChannelLink) link).primary = data;
        link.secondary = status;
        link.updateState(commands);
        link.updateState(data);
        assertTrue(calls.isEmpty());
        link.updateState(status);
        link.relay(data, new byte[10], 6);
        link.relay(status, new byte[4], 4);
        assertEquals(List.of("up true", "data 6", "status 4"), calls);
    }

    /** A frame without colour lines followed at once by the next frame: both come out whole, each with its own status. */
    @Test
    public void frameFollowedByTheNextKeepsBoth() {
        ScanBuffer buffer = new ScanBuffer(4, 2);
        byte[] first = frame(4, 0, 0);
        byte[] second = frame(4, 0, 0);
        first[56] = 1;
        second[56] = 2;
        byte[] both = new byte[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        assertEquals(5, buffer.loadFrames(both));
        assertEquals(1, buffer.getStatus());
        assertEquals(5, buffer.loadFrames(first));
        assertEquals(2, buffer.getStatus());
    }

    /** A PW flow angle below zero is rounded to the nearest degree, as one above zero is. */
    @Test
    public void negativeFlowAngleRoundsToNearest() {
        StreamDecoder decoder = new StreamDecoder();
        decoder.lensConfig = callback;
        byte[] status = new byte[28];
        status[0] = 0x5A;
        status[1] = (byte) 0xA5;
        // mode 3, the PW mode that publishes the angle
        status[2] = 0x0C;
        status[4] = 0x59;
        status[5] = (byte) 0x95;
        // byte 22 of the 59 95 block marks the angle; its table index 1 with the sign bit set
        status[4 + 22] = 1;
        status[4 + 23] = (byte) 0x81;
        decoder.onStatusReceived(status);
        assertEquals("{'pw_flow_angle':{'angle':-86}}", await(8005).obj);
    }

    /** The colour steer of a five-step profile gives each step its angle, the last one too. */
    @Test
    public void colourSteerHasEveryStep() {
        CodecPipeline session = (CodecPipeline) new WrpModel("UX-2CA XD1234").createSession();
        session.setBcSteer(4);
        assertEquals(-12, session.getBcSteerValue());
    }
}
