/*
 * Fixed channel, gain and envelope parameters for one probe type, followed by applyDefaults and
 * three limits read from SettingsStore; the fields go in first because those later steps read
 * them. createCoordinates, createSession and createScanBuffer all size their objects from
 * settings.width and settings.height, so edits to those two fields carry through to every object
 * built here. createSession connects a StreamReceiver and its StreamBuffer to each other before
 * attaching the receiver to the session.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class ExpProbeConfig extends ModelBase {

    public ExpProbeConfig(String n) {
        super(n);

        setPrefix("EXP");

        // ==================================== Channel Config ====================/
        settings.exposure = 60;
        // Must agree with angleDeg (PI/3 is 60 degrees) and with the 60 and PI/3 passed to the
        // analyzer in createCoordinates.
        settings.apertureAngle = (float) Math.PI / 3;
        settings.flag = false;
        settings.width = 160;
        settings.height = 512;
        settings.curve[0] = 512 ;
        settings.curve[1] = 512;
        settings.curve[2] = 512;
        settings.curve[3] = 512;
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;
        int[] newPalette = new int[256];
        for (int i = 0; i < 256; i++) {
            // Reads entries 1024..1279 of Tables.curves, each times 256, so that table needs
            // at least 1280 entries.
            newPalette[i] = Tables.curves[ 1024 + i] * 256;
        }
        settings.table = newPalette;
        settings.scale = 40000000.0f;
        settings.divisors[0] = 9;
        settings.divisors[1] = 16;
        settings.divisors[2] = 22;
        settings.divisors[3] = 31;

        gains.mode = 1;
        gains.order = 1;
        gains.bands[0][0] = 20;
        gains.bands[1][0] = 40;
        gains.bands[2][0] = 60;
        gains.bands[3][0] = 80;
        gains.rangesB[0][0] = 20;
        gains.rangesB[1][0] = 40;
        gains.rangesB[2][0] = 60;
        gains.rangesB[3][0] = 80;
        gains.count = 1;
        gains.offsets[0] = 0;
        gains.attack = 3.5f;
        gains.release = 5.0f;

        // ==================================== Envelope Config ====================/
        ranges.stageCount = 4;
        ranges.levels[0] = 40;
        ranges.levels[1] = 60;
        ranges.levels[2] = 80;
        ranges.levels[3] = 100;
        ranges.attack = 10;
        ranges.blockSize = 16;
        // Integer division: 512 / 3 gives 170. It reads settings.height, so height has to be
        // assigned before this line.
        ranges.span = settings.height / 3;
        ranges.alignment = 16;
        ranges.maxDepth = 64;
        ranges.depth = 4;
        ranges.frequencies[0] = 1000;
        ranges.frequencies[1] = 1250;
        ranges.frequencies[2] = 1600;
        ranges.frequencies[3] = 2000;
        ranges.ratio = 2.5f;
        ranges.taps = 16;
        ranges.order = 1;
        ranges.offsets[0] = 0;
        ranges.enabled = false;
        ranges.passes = 4;
        ranges.thresholds[0] = 40;
        ranges.thresholds[1] = 60;
        ranges.thresholds[2] = 80;
        ranges.thresholds[3] = 100;
        ranges.pwPrfCount = 4;
        ranges.bands[0] = 1250;
        ranges.bands[1] = 1600;
        ranges.bands[2] = 2000;
        ranges.bands[3] = 2500;
        ranges.spacing = 8;
        ranges.scale = 2.5f;
        ranges.mode = 1;
        ranges.offsetsB[0] = 0;
        ranges.levelCount = 3;
        ranges.weights[0] = 255;
        ranges.weights[1] = 128;
        ranges.weights[2] = 64;
        ranges.active = false;

        synchronized (this) {
        }

        // Runs only after every field above is set, so it sees this probe's values rather than the
        // base ones; delay and flag are set after it returns.
        super.applyDefaults();
        setDelay(40);
        setFlag(false);

        // getInstance(null) never creates the store. It returns the instance built earlier with a
        // Context, or null if there is none, and a null store makes store.getInt below throw
        // NullPointerException. SettingsStore must therefore be set up before this constructor
        // runs.
        SettingsStore store = SettingsStore.getInstance(null);
        String name = getLowKey();
        lowLimit = ViewUtils.readIntPref(settings.width, 2, -30, store, name);

        String name1 = getHighKey();
        highLimit = ViewUtils.readIntPref(settings.width, 2, 30, store, name1);

        String name2 = getCountKey();
        // With no stored value for the key, the default is half the width: 160 / 2 = 80.
        centerValue = store.getInt(name2, settings.width / 2);

    }

    @Override
    public Coordinates createCoordinates() {

        // One distance for each index 0..3 goes into configure along with the image size, the
        // fixed 60 and PI/3, and the fixed constant that follows them.
        float[] angleArr = new float[4];
        for (int i = 0; i < 4; i++) {
            angleArr[i] = getDistance(i);
        }

        Coordinates ana = new Coordinates();
        ana.configure(settings.width, settings.height, (double) 60,
                (double) (Math.PI / 3), 0.12217304763960307, angleArr);

        return ana;
    }


    @Override
    public CodecState createCodecState() {
        CodecState bp = new CodecState();
        bp.active = false;
        bp.mode = 2;
        return bp;
    }

    @Override
    public boolean isLinear() {
        return true;
    }


    @Override
    public Session2 createSession() {

        // The cast expects the base class to return a Session2; any other type throws
        // ClassCastException.
        Session2 slSet = (Session2) super.createSession();
        slSet.owner = this;
        StreamReceiver driver = new StreamReceiver(slSet);
        (driver.socket = new StreamBuffer()).listener = driver;
        slSet.attach(driver);
        // Half the width: 160 / 2 = 80.
        slSet.setFrameSize(settings.width / 2);

        return slSet;
    }

    @Override
    public FrameBuffer createScanBuffer() {
        // The first argument is settings.width, so any change to the width above also changes this
        // buffer.
        FrameBuffer ensemble = new FrameBuffer(settings.width, 32);
        return ensemble;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getSessionMode() {
        return 2;
    }

}
