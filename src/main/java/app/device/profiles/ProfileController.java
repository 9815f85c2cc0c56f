/*
 * Drives a device over the NetworkLink's primary SocketClient using 4-byte frames: state frames
 * start 0x5a 0xa5, carry power in bit 7 and a 0..3 mode in the low two bits of byte 2, and a
 * 30..105 level scaled into 7 bits of byte 3, while key frames start 0x5c 0xc5. Status replies use
 * the same layout in reverse to update enabled, mode2 and intensity, and incoming data is decoded
 * into a BData payload handed to lensConfig. Gain and zoom setters clamp, resend state and mirror
 * the value to owner.
 */
package app.device.profiles;

import app.payload.BData;
import app.payload.RequestContext;
import app.payload.SnapshotFrame;

public class ProfileController extends CameraSessionBase {

	public NetworkLink settings;
	public boolean enabled;
	public int intensity;
	public int mode2;
	public boolean heating;
	public int level;
	public int fanMode;

	public ProfileController() {
		settings = new NetworkLink(this);
	}

	@Override
	public void start() {
		settings.start2();
	}

	@Override
	public void setStreaming(boolean status) {
		if (lensConfig != null) {
			lensConfig.onPowerChanged(status);
		}

		if (status) {
			initState();
		}
	}

	private void initState() {
		// Reapplies the owner's stored gain and zoom; each setter sends its own state frame, and a
		// third frame follows with power off.
		int level1 = owner.gain;
		int mode = owner.zoom;

		setGain(level1);
		setZoom(mode);

		heating = false;
		sendState(false);
	}

	@Override
	public void onDataReceived(byte[] chunk) {
		int bytesConsumed = meterConfig.loadFrames(chunk);
		// Fewer than 2 consumed bytes means no frame is decoded or forwarded.
		if (bytesConsumed < 2) {
			return;
		}

		RequestContext request = new RequestContext();
		request.timestamp = meterConfig.timestamp;
		request.modelName = owner.family;
		request.serialNumber = owner.label;

		BData payload = new BData();

		payload.data = meterConfig.decodeFrames();
		payload.width = owner.getWidth();
		Codec.Params p = owner.settings;
		payload.height = p.height;
		payload.radius = p.exposure;
		payload.angle = p.apertureAngle;
		payload.grayMap = p.table;
		payload.gain = intensity;

		// onStatusReceived masks mode2 to 0..3, so it always indexes the 4-entry arrays.
		int idx = mode2;
		payload.size = p.curve[idx];
		payload.depth = p.thresholds[idx];
		payload.rate = owner.getRatio(idx);

		request.attributes.put("b_data", payload);

		// In mode 1 the request is replaced by a snapshot frame built with frameSize before
		// delivery.
		if (mode == 1) {
			request = SnapshotFrame.createFrame(request, frameSize);
		} 

		if (lensConfig != null) {
			lensConfig.onFrame(request);
		}
	}

	@Override
	public void onKeyCode(int code) {
		// Only codes 1 to 13 are sent; the code byte is repeated in bytes 2 and 3.
		if (code <= 0 || code > 13) {
			return;
		}
		byte[] frame = new byte[4];
		frame[0] = 0x5c;
		frame[1] = (byte) 0xc5;
		frame[2] = (byte) code;
		frame[3] = (byte) code;

		SocketClient channel = settings.primary;
		if (channel != null) {
			channel.pushData(frame, 0);
		}
	}

	@Override
	public void toggle() {
		// Requests the opposite of the last power state reported by the device, not of the
		// previous request.
		heating = !enabled;
		sendState(heating);
	}

	public void sendState(boolean on) {
		byte[] buffer = { 0x5a, (byte) 0xa5, 0x00, 0x00 };
		
		if (on) {
			buffer[2] |= 0x80;
		}
		
		buffer[2] |= fanMode & 0x03;

		// Maps level 30..105 onto 0..127 with rounding: 30 gives 0, 105 gives 127.5 truncated to
		// 127, and 67 gives 62.65 + 0.5, so 63.
		double span = level - 30;
		span = span / 75.0 * 127.0 + 0.5;
		buffer[3] |= ((int) span) & 0x7f;

		SocketClient channel = settings.primary;
		if (channel != null) {
			channel.pushData(buffer, 0);
		}
	}

	@Override
	public void stop() {
		settings.stop();
	}

	@Override
	public void decrease() {
		if (level > 30) {
			level--;
		}
		// Sends the reported power state, so stepping the level does not change it.
		sendState(enabled);
		owner.setGain(level);
	}

	@Override
	public void increase() {
		if (level < 105) {
			level++;
		}
		sendState(enabled);
		owner.setGain(level);
	}

	@Override
	public boolean isRunning() {
		return enabled;
	}

	public int getIntensity() {
		return intensity;
	}

	public int getMode2() {
		return mode2;
	}

	@Override
	public void onStatusReceived(byte[] response) {
		// Frames shorter than 4 bytes or without the 0x5a 0xa5 header are ignored and change no
		// state.
		if (response.length < 4 || response[0] != 0x5a || response[1] != ((byte) 0xa5)) {
			return;
		}
		
		boolean enabled1 = enabled;

		if ((response[2] & 0x80) != 0) {
			enabled = true;
		} else {
			enabled = false;
		}

		mode2 = response[2] & 0x03;
		// Inverse of sendState's scaling: 63 gives 37.2 + 30 + 0.5, truncated to 67.
		intensity = (int) (((response[3] & 0x7f) / 127.0 * 75.0) + 30.0 + 0.5);

		// Listeners hear only transitions, not every status frame.
		if (enabled1 != enabled) {
			if (lensConfig != null) {
				lensConfig.onStatusChanged(enabled);
			}
		}
	}

	@Override
	public void setGain(int level) {
		// Clamps to the 30..105 range that sendState scales into 7 bits.
		if (level > 105) {
			level = 105;
		} else if (level < 30) {
			level = 30;
		}
		this.level = level;
		sendState(enabled);
		owner.setGain(this.level);
	}

	@Override
	public void setZoom(int mode) {
		// Clamped to 0..3 because only two bits of byte 2 carry it.
		if (mode < 0) {
			mode = 0;
		} else if (mode > 3) {
			mode = 3;
		}
		fanMode = mode;
		sendState(enabled);
		owner.setZoom(fanMode);
	}
}
