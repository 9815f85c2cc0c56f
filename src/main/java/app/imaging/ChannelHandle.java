package app.imaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses what a client-family probe sends, for every transport. "socket_data" is one frame whose
 * first 16 bytes are its header: 5A A5, the steer token (0: not compounding; with bit 7 set the
 * frame is one of a compound set and the probe's curve gives its angle), the mode, live, the
 * transducer head, zoom, gain, the frame length (4 bytes, low byte first) and a frame number.
 * The whole frame goes on as "raw" with the probe's state. "socket_state" (5A A5 then 1 when the
 * client drops, 2 when it appears) goes to the controller as a notice.
 */
public class ChannelHandle extends PacketSink {
    public boolean enabled = true;

    @Override
    public void write(byte[] data, String key) {
        if (!enabled) {
            return;
        }
        if (key.equals("socket_data")) {
            if (data.length < 16 || data[0] != 0x5A || data[1] != (byte) 0xA5) {
                return;
            }
            int token = data[2] & 0xff;
            int trans = data[5] & 0xff;
            Map<String, Object> state = new HashMap<>();
            state.put("live", data[4] != 0);
            state.put("trans", trans);
            state.put("zoom", data[6] & 0xff);
            state.put("gain", data[7] & 0xff);
            state.put("compound", (token & 0x80) != 0);
            state.put("compound_steer_degree", writer == null ? 0.0f : writer.offsetAt(trans, token));
            Map<String, Object> message = new HashMap<>();
            message.put("state", state);
            message.put("raw", data);
            callback.applyState(message);
        } else if (key.equals("socket_state") && data.length > 2) {
            Map<String, Object> notice = new HashMap<>();
            notice.put("client", data[2] == 2);
            Map<String, Object> message = new HashMap<>();
            message.put("notice", notice);
            CameraSession.Controller controller = ((CameraSession) callback).controller;
            if (controller != null) {
                ((WifiController) controller).dispatch(message);
            }
        }
    }
}
