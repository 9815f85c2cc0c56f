/*
 * Combines two sub-profiles under the WXP prefix for keys that start with one model prefix, builds
 * a key for each sub-profile and selects the first. createSession wires a StreamDevice, a receiver
 * and a buffer together, then copies the active sub-profile's pipeline settings onto the device.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WxpProfile2 extends CompositeProfile {

    public WxpProfile2(String key) {
        super(key);
        if (!key.startsWith("SX-1CTS "))
            return;
        this.setPrefix("WXP");
        // sep comes from this.spec, not from key, but it is passed with key below; indexOf returns
        // -1 if spec has no space.
        int sep = this.spec.indexOf(" ");
        StringBuilder builder = new StringBuilder();
        ViewUtils.appendSubstringRange(key, 0, sep, builder, "A");
        String argA = ViewUtils.appendSubstring(key, sep, builder);
        StringBuilder builder2 = new StringBuilder();
        ViewUtils.appendSubstringRange(key, 0, sep, builder2, "B");
        String argB = ViewUtils.appendSubstring(key, sep, builder2);
        this.primary = new Sx1ctsaProfile(argA);
        this.secondary = new SxTsbProfile(argB);
        // Runs only after primary and secondary are both assigned.
        this.selectProfile(0);
    }

    @Override
    public CameraSessionBase createSession() {
        StreamDevice sensor = new StreamDevice();
        StreamReceiver receiver = new StreamReceiver(sensor);
        StreamBuffer buffer = new StreamBuffer();
        StreamReceiver.host2 = "203.0.113.1";
        receiver.socket = buffer;
        buffer.listener = receiver;
        sensor.attach(receiver);
        // The cast throws ClassCastException unless the active profile's session is a
        // CodecPipeline.
        CodecPipeline pipeline = (CodecPipeline)this.active.createSession();
        sensor.meterConfig = pipeline.meterConfig;
        sensor.transform = pipeline.transform;
        sensor.coordinates = pipeline.coordinates;
        sensor.codecState = pipeline.codecState;
        sensor.sessionMode = pipeline.getSessionMode();
        sensor.owner = this;
        // Half the active profile's width, so 64 for a width of 128.
        sensor.setFrameSize(this.active.settings.width / 2);
        return sensor;
    }
    @Override
    public boolean usesDecoder() {
        return true;
    }
    @Override
    public boolean isSupported() {
        return true;
    }
    @Override
    public boolean hasStereo() {
        return true;
    }
}
