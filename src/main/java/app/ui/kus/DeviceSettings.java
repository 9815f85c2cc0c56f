package app.ui.kus;

import java.util.ArrayList;
import java.util.List;

import app.color.GeneralViewer;
import app.color.ScanController;
import app.device.profiles.CameraCallback;
import app.device.profiles.CameraSessionBase;
import app.device.profiles.Codec;
import app.device.profiles.CodecPipeline;
import app.device.profiles.ColorSettings;
import app.device.profiles.ModeSessionDevice;
import app.device.profiles.ProfileBase;
import app.imaging.AngleParam;
import app.imaging.BaseChannel;
import app.imaging.CameraSession;
import app.imaging.ChannelSetting;
import app.imaging.ColorGainParam;
import app.imaging.ColorPrfParam;
import app.imaging.ColorQuadrangleParam;
import app.imaging.DynamicRangeParam2;
import app.imaging.EnabledWifiChannel;
import app.imaging.FocusParam2;
import app.imaging.GainChannel;
import app.imaging.GainControl;
import app.imaging.HarmonicParameter;
import app.imaging.ImageEnhanceNode;
import app.imaging.Probe;
import app.imaging.PwGainParam;
import app.imaging.PwPrfParam;
import app.imaging.RangeParameter;
import app.imaging.SteerParam;
import app.imaging.StringSetting;
import app.imaging.Visitor;
import app.imaging.VolumeParameter;
import app.imaging.ZoomSetting;
import app.ui.kus.probe.ProbeStore;
import com.valdavan.wirelesskus.view.USPWExMotionView;

/**
 * The one static settings facade of the app. The screens, the viewers and the listeners read and
 * write the imaging state here (mode, live, gain, depth, TGC, colour and PW parameters, probe
 * information and the UI flags); the values go to the probe session that is active: the client
 * family's parameter graph (registry, simulated == true) or the profile family's session
 * (CameraCallback's session and codec). Values a session does not report back are kept here.
 */
public class DeviceSettings {

    public enum Mode {B, BM, Color, PDI, PW}

    /** True while a client-family probe (app.imaging) is in use, false for the profile family. */
    public static boolean simulated;
    /** The client family's session; set by MainActivity.ScanListener when a probe connects. */
    public static CameraSession registry;
    /** Looks up the optional stages of the active probe by name. */
    public static final Components components = new Components();

    /** Double view (two viewers side by side, WrapperMode). */
    public static boolean liveMode;
    /** Duplex: PW shown with the colour box, entered from Color on a probe that supports it. */
    public static boolean probeChanged;
    /** The connected probe supports duplex (set with setSupportedModel). */
    public static boolean probeSupported;
    /** Vessel flow is on (PW on a VesselFlow exam). */
    public static boolean mirrored;
    /** Fullscreen image. */
    public static boolean frozen;
    /** Save an image / record a video when the scan is frozen. */
    public static boolean freezeSaveImage;
    public static boolean freezeSaveVideo;
    /** The longest frame history (cine and video length), in frames. */
    public static int maxLevel = 200;

    /**
     * SSID prefixes of the profile family (app.device.profiles): the models whose profile opens a
     * Wi-Fi session (UX-1C as its two heads). The USB ones (KW-1C, PA-2C, PL-1C, UL-1H and the other
     * UX models) are found by their USB device.
     */
    public static String[] probeModels = {
            "DM-1L", "DW-X1", "KX-1C", "KX-1CT", "PA-1C", "PA-3C", "SA-1C", "SL-5H", "SL-5V", "SS-5HS",
            "ST-1C", "SW-1C", "SX-1C", "SX-1CS", "SX-1CSS", "SX-1CT", "SX-1T", "SX-1X", "SX-2C", "SX-2CT",
            "SX-3C", "SX-4C", "SX-5C", "SX-5H", "SX-7C", "SX-7T", "SX-8CX", "UX-1C"};
    /** SSID prefixes of the client family (app.imaging). */
    public static String[] extraProbeModels = {
            "AS200", "EX-32", "WB-2", "SX-1CTS", "SH-1C", "SH-2C", "SL-6C", "SS-6C", "SL-7C", "SX-6C",
            "SX-6CT", "SS-6H", "UL-1E", "UW-1C"};
    public static String[] restrictedProbes = {};
    public static List<String> allowedProbes = new ArrayList<>();

    // The last values set, answered while no session holds them.
    private static Mode mode = Mode.B;
    private static boolean live;
    private static int gain = 80;
    private static int zoom = 2;
    private static boolean harmonic;
    private static int dynamicRange = 70;
    private static int enhance;
    private static int focus;
    private static final int[] tgc = {128, 128, 128, 128, 128, 128, 128, 128};
    private static int colorGain = 40;
    private static int colorPrf;
    private static int colorWallFilter;
    private static int colorSteer;
    private static int lineStart = 48;
    private static int lineEnd = 80;
    private static int startPoint = 232;
    private static int endPoint = 280;
    private static int pwGain = 40;
    private static int pwPrf;
    private static int pwSteer;
    private static int pwWallFilter;
    private static int pwAngle;
    private static int linePosition = 64;
    private static int gateStart = 256;
    /** The PW gate size in samples; the profiles give 8 (their ranges.spacing). */
    private static int gateSize = 8;
    private static int channel = 1;
    /** Colour box steer angles in degrees, by steer index, when no probe gives its own. */
    private static final int[] STEER_ANGLES = {0, -7, 7};
    /** The client family's mode values, in Mode order. */
    private static final String[] MODE_NAMES = {"mode_b", "mode_bm", "mode_bc", "mode_bp", "mode_bd"};
    /** The profile family's session modes, in Mode order. */
    private static final int[] SESSION_MODES = {0, 1, 5, 6, 7};

    /** The optional stages of the active probe, by the names the sessions give them. */
    public static class Components {
        public Object find(String name) {
            return node(name);
        }
    }

    /** The client family's parameter node of that key; null for the profile family or none. */
    private static Visitor node(String key) {
        CameraSession session = registry;
        return simulated && session != null ? session.lookup(key) : null;
    }

    /** The profile family's session; null for the client family or none. */
    private static CameraSessionBase session() {
        CameraCallback callback = CameraCallback.instance;
        return !simulated && callback != null ? callback.session : null;
    }

    /** The profile family's probe profile; null for the client family or none. */
    private static Codec codec() {
        CameraCallback callback = CameraCallback.instance;
        return !simulated && callback != null ? callback.codec : null;
    }

    /** The profile family's pipeline session (colour and PW in its 58 85 / 59 95 blocks); null for none. */
    private static CodecPipeline pipeline() {
        CameraSessionBase session = session();
        return session instanceof CodecPipeline ? (CodecPipeline) session : null;
    }

    private static ProfileBase profile() {
        Codec codec = codec();
        return codec instanceof ProfileBase ? (ProfileBase) codec : null;
    }

    private static Probe probe() {
        CameraSession session = registry;
        return simulated && session != null && session.channel instanceof Probe ? (Probe) session.channel : null;
    }

    // ---- mode and live ----

    public static Mode getMode() {
        StringSetting node = (StringSetting) node("mode");
        if (node != null) {
            for (int i = 0; i < MODE_NAMES.length; i++) {
                if (MODE_NAMES[i].equals(node.getValue())) {
                    return Mode.values()[i];
                }
            }
        }
        CameraSessionBase session = session();
        if (session != null) {
            for (int i = 0; i < SESSION_MODES.length; i++) {
                if (SESSION_MODES[i] == session.getMode()) {
                    return Mode.values()[i];
                }
            }
        }
        return mode;
    }

    public static void setMode(Mode m) {
        mode = m;
        StringSetting node = (StringSetting) node("mode");
        if (node != null) {
            node.setValue(MODE_NAMES[m.ordinal()]);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setMode(SESSION_MODES[m.ordinal()]);
        }
        sendBox();
        if (session != null) {
            // The profile family's session takes the colour or PW settings with the mode
            if (m == Mode.PW) {
                setDopplerGain(pwGain);
                setPwSteer(pwSteer);
                setPwPrf(pwPrf);
                setPwWallFilter(pwWallFilter);
                setDopplerAngle(pwAngle);
                setVolume(linePosition);
                sendGate();
            } else if (m == Mode.Color || m == Mode.PDI) {
                setColorGain(colorGain);
                setColorSteer(colorSteer);
                setColorPrf(colorPrf);
                setColorWallFilter(colorWallFilter);
            }
        }
    }

    /**
     * The profile family's colour box goes to the probe in its session's 58 85 block, or the BC
     * block of ColorSettings.
     */
    private static void sendBox() {
        CameraSessionBase session = session();
        if (session instanceof CodecPipeline) {
            ((CodecPipeline) session).setBox(lineStart, startPoint, endPoint);
        } else if (session instanceof ColorSettings) {
            ((ColorSettings) session).setBcLineRange(lineStart, lineEnd);
            ((ColorSettings) session).setBcStartVolume(startPoint, endPoint - startPoint);
        }
    }

    /**
     * The profile family's PW gate (start and size in samples) goes to the probe in its session's
     * 59 95 block, or the BD block of ColorSettings, which keeps the size in samples of the probe's
     * sampling rate (getBdIndex).
     */
    private static void sendGate() {
        CameraSessionBase session = session();
        if (session instanceof CodecPipeline) {
            ((CodecPipeline) session).setGate(gateStart, gateSize);
        } else if (session instanceof ColorSettings) {
            ColorSettings settings = (ColorSettings) session;
            settings.setBdStartVolume(gateStart, gateSize * settings.owner.settings.divisors[settings.index]);
        }
    }

    public static boolean isLive() {
        EnabledWifiChannel node = (EnabledWifiChannel) node("live");
        CameraSessionBase session = session();
        return node != null ? node.isReady() : session != null ? session.isRunning() : live;
    }

    public static void toggleLive() {
        live = !isLive();
        EnabledWifiChannel node = (EnabledWifiChannel) node("live");
        if (node != null) {
            node.setEnabled(live);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.toggle();
        }
    }

    /** The freeze button: the same as toggleLive. */
    public static void toggleFreeze() {
        toggleLive();
    }

    // ---- B mode ----

    public static int getGain() {
        GainControl node = (GainControl) node("gain");
        Codec codec = codec();
        return node != null ? node.getGain() : codec != null ? codec.gain : gain;
    }

    /** The client family's gain is kept within its node's minGain..maxGain. */
    public static void setGain(int value) {
        GainControl node = (GainControl) node("gain");
        if (node != null) {
            value = Math.max(node.minGain, Math.min(node.maxGain, value));
            node.setGain(value);
        }
        gain = value;
        CameraSessionBase session = session();
        if (session != null) {
            session.setGain(value);
        }
    }

    public static int getZoom() {
        ZoomSetting node = (ZoomSetting) node("zoom");
        Codec codec = codec();
        return node != null ? node.getValue() : codec != null ? codec.zoom : zoom;
    }

    /** The client family's depth step is kept within its node's 0..count-1. */
    public static void setZoom(int value) {
        ZoomSetting node = (ZoomSetting) node("zoom");
        if (node != null) {
            value = Math.max(0, Math.min(node.count - 1, value));
            node.setValue(value);
        }
        zoom = value;
        CameraSessionBase session = session();
        if (session != null) {
            session.setZoom(value);
        }
    }

    public static boolean isHarmonic() {
        HarmonicParameter node = (HarmonicParameter) node("harmonic");
        return node != null ? node.isEnabled() : harmonic;
    }

    public static void setHarmonic(boolean on) {
        harmonic = on;
        HarmonicParameter node = (HarmonicParameter) node("harmonic");
        if (node != null) {
            node.setEnabled(on);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setHarmonic(on);
        }
    }

    public static int getDynamicRange() {
        DynamicRangeParam2 node = (DynamicRangeParam2) node("dynamic_range");
        return node != null ? node.getActiveValue() : dynamicRange;
    }

    public static void setDynamicRange(int value) {
        dynamicRange = value;
        DynamicRangeParam2 node = (DynamicRangeParam2) node("dynamic_range");
        if (node != null) {
            node.setValue(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setDynamicRange(value);
        }
    }

    public static int getEnhance() {
        ImageEnhanceNode node = (ImageEnhanceNode) node("image_enhance");
        return node != null ? node.getValue() : enhance;
    }

    public static int getImageEnhance() {
        return getEnhance();
    }

    public static void setEnhance(int value) {
        enhance = value;
        ImageEnhanceNode node = (ImageEnhanceNode) node("image_enhance");
        if (node != null) {
            node.setValue(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setEnhance(value);
        }
    }

    public static int getFocus() {
        FocusParam2 node = (FocusParam2) node("focus");
        return node != null ? node.getActiveValue() : focus;
    }

    public static void setFocus(int value) {
        focus = value;
        FocusParam2 node = (FocusParam2) node("focus");
        if (node != null) {
            node.setValue(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setFocus(value);
        }
    }

    /** TGC band index (0..7). */
    public static int getTgc(int index) {
        GainChannel node = (GainChannel) node("vgain");
        return node != null ? node.getGains()[index] : tgc[index];
    }

    public static int getVGain(int index) {
        return getTgc(index);
    }

    public static void setGainAt(int value, int index) {
        tgc[index] = value;
        GainChannel node = (GainChannel) node("vgain");
        if (node != null) {
            node.setGain(index, value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.buildCurve(index, value);
        }
    }

    public static void setEnhanceGain(int value, int index) {
        setGainAt(value, index);
    }

    // ---- colour and power ----

    private static ColorQuadrangleParam box() {
        return (ColorQuadrangleParam) node("color_power_quadrangle");
    }

    public static int getColorGain() {
        ColorGainParam node = (ColorGainParam) node("color_power_gain");
        return node != null ? node.getValue() : colorGain;
    }

    public static void setColorGain(int value) {
        colorGain = value;
        ColorGainParam node = (ColorGainParam) node("color_power_gain");
        if (node != null) {
            node.setValue(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setBcGain(value);
        }
    }

    /** The profile family's pipeline has one PRF step for colour and PW (the speed byte it sends). */
    public static int getColorPrf() {
        ColorPrfParam node = (ColorPrfParam) node("color_power_prf");
        CodecPipeline pipeline = pipeline();
        return node != null ? node.getValue() : pipeline != null ? pipeline.packetBuilder.speedByte & 255 : colorPrf;
    }

    public static int getPrf() {
        return getColorPrf();
    }

    public static void setColorPrf(int value) {
        colorPrf = value;
        ColorPrfParam node = (ColorPrfParam) node("color_power_prf");
        if (node != null) {
            node.setValue(value);
        }
        CodecPipeline pipeline = pipeline();
        if (pipeline != null) {
            pipeline.setPeriod(value);
        }
    }

    /** The profile family's pipeline has one wall filter step for colour and PW (the extra byte it sends). */
    public static int getColorWallFilter() {
        RangeParameter node = (RangeParameter) node("color_power_wf");
        CodecPipeline pipeline = pipeline();
        return node != null ? node.getValue() : pipeline != null ? pipeline.packetBuilder.extraByte & 255 : colorWallFilter;
    }

    public static int getWallFilter() {
        return getColorWallFilter();
    }

    public static void setColorWallFilter(int value) {
        colorWallFilter = value;
        RangeParameter node = (RangeParameter) node("color_power_wf");
        if (node != null) {
            node.setValue(value);
        }
        CodecPipeline pipeline = pipeline();
        if (pipeline != null) {
            pipeline.setWallFilter(value);
        }
    }

    public static int getColorSteer() {
        ColorQuadrangleParam box = box();
        return box != null ? box.getTop() : colorSteer;
    }

    public static int getSteerIndex() {
        return getColorSteer();
    }

    public static void setColorSteer(int value) {
        colorSteer = value;
        ColorQuadrangleParam box = box();
        if (box != null) {
            box.setSteer(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setBcSteer(value);
        }
    }

    public static void steerColorBox(int index) {
        setColorSteer(index);
    }

    /** The colour box steer angle in degrees. */
    public static int getFocusPosition() {
        int index = getColorSteer();
        ColorQuadrangleParam box = box();
        if (box != null) {
            return (int) box.getZoomAt(index);
        }
        CodecPipeline pipeline = pipeline();
        if (pipeline != null) {
            return pipeline.getBcSteerValue();
        }
        return index >= 0 && index < STEER_ANGLES.length ? STEER_ANGLES[index] : 0;
    }

    /** First line of the colour box. */
    public static int getQuadrangleLeft() {
        ColorQuadrangleParam box = box();
        return box != null ? box.getLeft() : lineStart;
    }

    /** Last line of the colour box. */
    public static int getQuadrangleTop() {
        ColorQuadrangleParam box = box();
        return box != null ? box.getRight() : lineEnd;
    }

    /** Start depth (sample) of the colour box. */
    public static int getQuadrangleHeight() {
        ColorQuadrangleParam box = box();
        return box != null ? box.getStart() : startPoint;
    }

    /** Depth span (samples) of the colour box. */
    public static int getQuadrangleWidth() {
        ColorQuadrangleParam box = box();
        return box != null ? box.getEnd() - box.getStart() : endPoint - startPoint;
    }

    /** Sets the colour box lines, first to last. */
    public static void setQuadrangleRange(int start, int end, boolean resize) {
        lineStart = start;
        lineEnd = end;
        ColorQuadrangleParam box = box();
        if (box != null) {
            box.setBox(start, end, box.getStart(), box.getEnd());
        }
        sendBox();
    }

    public static void setColorLineRange(int start, int end, boolean resize) {
        setQuadrangleRange(start, end, resize);
    }

    /** Sets the colour box depth from start to end (samples). */
    public static void setQuadrangleSpan(int start, int end, boolean resize) {
        startPoint = start;
        endPoint = end;
        ColorQuadrangleParam box = box();
        if (box != null) {
            box.setBox(box.getLeft(), box.getRight(), start, end);
        }
        sendBox();
    }

    public static void setColorDepthRange(int start, int end, boolean resize) {
        setQuadrangleSpan(start, end, resize);
    }

    /** The box top must lie below this sample. */
    public static int getColorRangeMax() {
        return 0;
    }

    /** The deepest colour box span; 0 when the probe sets none. */
    public static int getColorPowerDepth() {
        ColorQuadrangleParam box = box();
        return box != null ? box.maxSpan : 0;
    }

    // ---- PW ----

    public static int getPwPrf() {
        PwPrfParam node = (PwPrfParam) node("pw_prf");
        CodecPipeline pipeline = pipeline();
        return node != null ? node.getValue() : pipeline != null ? pipeline.packetBuilder.speedByte & 255 : pwPrf;
    }

    public static void setPwPrf(int value) {
        pwPrf = value;
        PwPrfParam node = (PwPrfParam) node("pw_prf");
        if (node != null) {
            node.setValue(value);
        }
        CameraSessionBase session = session();
        if (session instanceof CodecPipeline && codec().isProfile()) {
            ((CodecPipeline) session).setPeriod(value);
        }
    }

    public static void setDopplerPrf(int value) {
        setPwPrf(value);
    }

    /** The number of PW PRF steps. */
    public static int getPwPrfCount() {
        PwPrfParam node = (PwPrfParam) node("pw_prf");
        ProfileBase profile = profile();
        if (profile != null && profile.ranges.pwPrfCount > 0) {
            return profile.ranges.pwPrfCount;
        }
        return node != null ? node.maxIndex - node.minIndex + 1 : 4;
    }

    public static int getPwSteer() {
        SteerParam node = (SteerParam) node("pw_steer");
        return node != null ? node.getActiveValue() : pwSteer;
    }

    public static void setPwSteer(int value) {
        pwSteer = value;
        SteerParam node = (SteerParam) node("pw_steer");
        if (node != null) {
            node.setValue(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setBdSteer(value);
        }
    }

    public static void setDopplerSteer(int value) {
        setPwSteer(value);
    }

    public static int getPwWallFilter() {
        CodecPipeline pipeline = pipeline();
        return pipeline != null ? pipeline.packetBuilder.extraByte & 255 : pwWallFilter;
    }

    public static void setPwWallFilter(int value) {
        pwWallFilter = value;
        CodecPipeline pipeline = pipeline();
        if (pipeline != null) {
            pipeline.setWallFilter(value);
        }
    }

    public static int getDopplerGain() {
        PwGainParam node = (PwGainParam) node("pw_gain");
        return node != null ? node.getValue() : pwGain;
    }

    public static int getPwGain() {
        return getDopplerGain();
    }

    public static void setDopplerGain(int value) {
        pwGain = value;
        PwGainParam node = (PwGainParam) node("pw_gain");
        if (node != null) {
            node.setValue(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setBdGain(value);
        }
    }

    public static int getPwAngle() {
        AngleParam node = (AngleParam) node("pw_angle");
        return node != null ? (int) node.angle : pwAngle;
    }

    public static void setDopplerAngle(int value) {
        pwAngle = value;
        AngleParam node = (AngleParam) node("pw_angle");
        if (node != null) {
            node.setAngle(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setBdAngle(value);
        }
    }

    /** The spectrum baseline: the PW motion views' baseline index. */
    public static int getBaseline() {
        return USPWExMotionView.baseLineIndex;
    }

    public static void setBaseline(int value) {
        USPWExMotionView.setBaseLineIndex(value);
    }

    private static VolumeParameter gate() {
        return (VolumeParameter) node("pw_volume");
    }

    /** The PW gate line. */
    public static int getVolumeStep() {
        VolumeParameter gate = gate();
        return gate != null ? gate.getSteer() : linePosition;
    }

    public static void setVolume(int line) {
        linePosition = line;
        VolumeParameter gate = gate();
        if (gate != null) {
            gate.setSteerA(line);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.setFrameSize(line);
            session.setBdLinePos(line);
        }
    }

    public static void setDopplerLinePosition(int line) {
        setVolume(line);
    }

    /** The PW gate start (sample). */
    public static int getVolumeLevel() {
        VolumeParameter gate = gate();
        return gate != null ? gate.getOffset() : gateStart;
    }

    public static void setVolumeIndex(int start) {
        gateStart = start;
        VolumeParameter gate = gate();
        if (gate != null) {
            gate.setOffsetA(start);
        }
        sendGate();
    }

    public static void setDopplerStartPoint(int start) {
        setVolumeIndex(start);
    }

    /** The PW gate size index. */
    public static int getVolumeIndex() {
        VolumeParameter gate = gate();
        return gate != null ? gate.getIndex() : gateSize;
    }

    public static int getPwVolume() {
        return getVolumeIndex();
    }

    public static void setDopplerVolume(int index) {
        gateSize = index;
        VolumeParameter gate = gate();
        if (gate != null) {
            gate.setIndexA(index);
        }
        sendGate();
    }

    /** The PRF (Hz) a frame reports, as shown for the probe in use. */
    public static float adjustForProbe(float prf) {
        return prf;
    }

    /** Vessel flow on or off. */
    public static void setVesselFlow(boolean on) {
        mirrored = on;
    }

    // ---- probe ----

    /**
     * The probe's full name, e.g. "PA-3C XD123"; for the profile family it begins with the name its
     * profile saves its values under, e.g. "SX-8CXA XD123" (the head in use); "" without a probe.
     */
    public static String getProbeName() {
        Probe probe = probe();
        Codec codec = codec();
        return probe != null ? probe.deviceModel : codec != null ? codec.getName() + codec.spec.substring(codec.spec.indexOf(' ')) : "";
    }

    public static String getTransducerName() {
        return getProbeName();
    }

    /** The probe model, e.g. "PA-3C"; "" without a probe. */
    public static String getModelName() {
        Probe probe = probe();
        Codec codec = codec();
        return probe != null ? probe.getName() : codec != null ? codec.getName() : "";
    }

    public static String getProbeId() {
        return getModelName();
    }

    public static String getSerialNumber() {
        Probe probe = probe();
        Codec codec = codec();
        return probe != null ? probe.getSerialNumber() : codec != null ? codec.label : "";
    }

    /**
     * The transducer frequency (MHz) of the probe in use: index 0 fundamental, 1 harmonic; a
     * profile's are the low and high ends of its transmit band.
     */
    public static float getFrequency(String probeId, int index) {
        HarmonicParameter node = (HarmonicParameter) node("harmonic");
        ProfileBase profile = profile();
        if (node == null && profile != null) {
            return index != 0 ? profile.gains.release : profile.gains.attack;
        }
        return node != null ? node.getFrequency(index != 0) : 0;
    }

    public static int getFrequencyIndex() {
        return isHarmonic() ? 1 : 0;
    }

    /** The B frequency (MHz) of the model, fundamental or harmonic. */
    public static float getHarmonicAngle(String model, boolean harmonicOn) {
        return getFrequency(model, harmonicOn ? 1 : 0);
    }

    /**
     * Called with the model when a probe connects ("" when it goes). A probe with both colour and
     * PW supports duplex.
     */
    public static void setSupportedModel(String model) {
        ProfileBase profile = profile();
        probeSupported = !model.isEmpty()
                && (profile != null ? profile.supportsDuplex() : canSwitchMode() && isDopplerProbe());
    }

    public static boolean isProbeReady() {
        return probe() != null || session() != null;
    }

    /** The probe has the colour and power modes. */
    public static boolean canSwitchMode() {
        ProfileBase profile = profile();
        return node("color_power_prf") != null || profile != null && profile.supportsColor();
    }

    /** The probe has PW (a profile's PW block, as StreamDevice reads it). */
    public static boolean isDopplerProbe() {
        Codec codec = codec();
        ProfileBase profile = profile();
        return node("pw_prf") != null || codec != null && codec.isEnabled() || profile != null && profile.ranges.active;
    }

    /** A curved array: a scan radius below the 100000 mm that marks a linear one. */
    public static boolean isConvexProbe() {
        BaseChannel base = (BaseChannel) node("base");
        Codec codec = codec();
        if (codec != null) {
            return !codec.settings.flag && codec.settings.exposure < 100000;
        }
        return base != null && base.gain > 0 && base.gain < 100000;
    }

    /** The probe has the built-in power angio stage. */
    public static boolean isPaProbe() {
        return node("build_in_pa") != null || codec() instanceof ModeSessionDevice;
    }

    /** The probe offers the VesselFlow exam. */
    public static boolean isVesselFlowProbe() {
        ProbeStore store = ProbeStore.getInstance(null);
        List<String> exams = store != null ? store.getNames(getModelName()) : null;
        return exams != null && exams.contains("VesselFlow");
    }

    /** The probe steers its colour box (linear array). */
    public static boolean isHighRange() {
        ColorQuadrangleParam box = box();
        ProfileBase profile = profile();
        return box != null && box.maxSteer > box.minSteer || profile != null && profile.isHighRange();
    }

    /** The probe has harmonic imaging. */
    public static boolean isHarmonicEnabled() {
        HarmonicParameter node = (HarmonicParameter) node("harmonic");
        CameraSessionBase session = session();
        return node != null && node.writable || session != null && session.isHarmonicEnabled();
    }

    public static boolean hasImageEnhance() {
        return node("image_enhance") != null;
    }

    public static boolean hasTgc() {
        return node("vgain") != null;
    }

    /** Lines across the B image. */
    public static int getBaseLevel() {
        BaseChannel base = (BaseChannel) node("base");
        Codec codec = codec();
        return base != null ? base.width : codec != null ? codec.settings.width : 128;
    }

    /** Samples down a B line. */
    public static int getBaseMax() {
        BaseChannel base = (BaseChannel) node("base");
        Codec codec = codec();
        return base != null ? base.height : codec != null ? codec.settings.height : 512;
    }

    // ---- Wi-Fi channel ----

    public static int getChannel() {
        ChannelSetting node = (ChannelSetting) node("wifi_channel");
        Codec codec = codec();
        return node != null ? node.channel : codec != null ? codec.resolution : channel;
    }

    public static void setChannel(int value) {
        channel = value;
        ChannelSetting node = (ChannelSetting) node("wifi_channel");
        if (node != null) {
            node.setChannel(value);
        }
        CameraSessionBase session = session();
        if (session != null) {
            session.onKeyCode(value);
        }
    }

    /** The probe's Wi-Fi module has 5 GHz channels (a profile-family probe: it is on one). */
    public static boolean is5G() {
        ChannelSetting node = (ChannelSetting) node("wifi_channel");
        Codec codec = codec();
        return node != null && node.channels.length > 13 || codec != null && codec.resolution > 13;
    }

    public static boolean hasChannel36() {
        ChannelSetting node = (ChannelSetting) node("wifi_channel");
        if (node != null) {
            for (int c : node.channels) {
                if (c == 36) {
                    return true;
                }
            }
        }
        return codec() != null && is5G();
    }

    // ---- UI flags ----

    public static boolean isDoubleView() {
        return liveMode;
    }

    public static void setDoubleView(boolean on) {
        liveMode = on;
    }

    public static boolean isFullscreen() {
        return frozen;
    }

    public static void setFullscreen(boolean on) {
        frozen = on;
    }

    public static boolean isFreezeSaveImage() {
        return freezeSaveImage;
    }

    public static boolean isFreezeSaveVideo() {
        return freezeSaveVideo;
    }

    /** The B viewer on screen shows its biopsy guide. */
    public static boolean isBiopsyShown() {
        ScanController viewer = ScanController.getInstance();
        return viewer instanceof GeneralViewer && ((GeneralViewer) viewer).biopsyActive;
    }
}
