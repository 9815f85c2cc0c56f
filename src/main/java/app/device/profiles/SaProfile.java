/*
 * Configures a profile for ids beginning "SX-4CSA ", using the "WAP" prefix, a 160 by 512 geometry
 * and single-column gain bands. Defaults are applied under the instance lock. After that,
 * lowLimit, highLimit and centerValue are read from the shared SettingsStore, so those fields
 * depend on stored preferences as well as on width. Other ids return right after super(id),
 * leaving the base values in place. createTransform, createCodecState and createCoordinates build
 * new objects on each call from settings.width and settings.height.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class SaProfile extends ProfileBase {
    public SaProfile(String id) {
        super(id);
        
        // The trailing space is part of the prefix, so "SX-4CSA" with nothing after it is
        // rejected.
        if(!id.startsWith("SX-4CSA ")) return;
        setPrefix("WAP");

        settings.exposure = 60.0f;
        settings.apertureAngle = 1.0471976f;
        settings.flag = false;
        settings.width = 160;
        settings.height = 512;

        int freq = 512;
        settings.curve[0] = freq;
        settings.curve[1] = freq;
        settings.curve[2] = freq;
        settings.curve[3] = freq;
        
        settings.thresholds[0] = 90;
        settings.thresholds[1] = 160;
        settings.thresholds[2] = 220;
        settings.thresholds[3] = 305;
    
    int[] table = new int[256];
    for(int i=0;i<256;i++) {
    // Row 4 of Tables.curves (offsets 1024 to 1279), with each entry multiplied by 256.
    table[i] = 256 * Tables.curves[256*4+i];
    }
    settings.table = table;

    settings.scale = 4.0E7f;
    settings.divisors[0] = 9;
    settings.divisors[1] = 16;
    settings.divisors[2] = 22;
    settings.divisors[3] = 31;

    gains.mode = 1;

    // With order = 1, only column 0 of each bands and rangesB row is written.
    int count = 1;
    gains.order = count;
    gains.bands[0][0] = 40.0f;
    gains.bands[1][0] = 60.0f;
    gains.bands[2][0] = 80.0f;
    gains.bands[3][0] = 100.0f;
    gains.getClass();
    gains.rangesB[0][0] = 40.0f;
    gains.rangesB[1][0] = 60.0f;
    gains.rangesB[2][0] = 80.0f;
    gains.rangesB[3][0] = 100.0f;
    gains.count = 3;
    // Three taps, matching gains.count = 3.
    gains.offsets[0] = 0;
    gains.offsets[1] = -7;
    gains.offsets[2] = 7;
    gains.attack = 3.2f;
    gains.release = 5.0f;

    ranges.getClass();
    ProfileBase.Config cfg = ranges;
    cfg.stageCount = 4;
    cfg.levels[0] = 40.0f;
    cfg.levels[1] = 60.0f;
    cfg.levels[2] = 80.0f;
    cfg.levels[3] = 100.0f;
    cfg.attack = 20;
    cfg.blockSize = 16;
    // Integer division gives 512 * 2 / 5 = 204.
    cfg.span = settings.height * 2 / 5;
    cfg.alignment = 16;
    cfg.maxDepth = 80;
    cfg.depth = 4;
    cfg.frequencies[0] = 1000;
    cfg.frequencies[1] = 1250;
    cfg.frequencies[2] = 1600;
    cfg.frequencies[3] = 2000;
    cfg.ratio = 2.5f;
    cfg.taps = 16;
    // order = 1 pairs with a single offsets entry, and mode = 1 below pairs the same way with
    // offsetsB[0].
    cfg.order = 1;
    cfg.offsets[0] = 0;
    cfg.enabled = false;
    cfg.passes = 4;
    // Integer copy of cfg.levels, so change both together.
    cfg.thresholds[0] = 40;
    cfg.thresholds[1] = 60;
    cfg.thresholds[2] = 80;
    cfg.thresholds[3] = 100;
    cfg.pwPrfCount = 4;
    cfg.bands[0] = 1250;
    cfg.bands[1] = 1600;
    cfg.bands[2] = 2000;
    cfg.bands[3] = 2500;
    cfg.spacing = 8;
    cfg.scale = 2.5f;
    cfg.mode = 1;
    cfg.offsetsB[0] = 0;
    cfg.levelCount = 3;
    cfg.weights[0] = 255;
    cfg.weights[1] = 128;
    cfg.weights[2] = 64;
    cfg.active = false;
    synchronized(this)
    {
    super.applyDefaults();
    setDelay(40);
    setFlag(true);
    }
    
    // Reads settings.width, so it must stay after lineCount is set. With no stored value, the
    // count defaults to 160 / 2 = 80.
    SettingsStore settings = SettingsStore.getInstance(null);
    String prefKey0 = getLowKey();
    // The local store named settings shadows the field, so the profile's width has to be read
    // through this.settings.
    lowLimit = ViewUtils.readIntPref(this.settings.width, 2, -30, settings, prefKey0);
    String prefKey1 = getHighKey();
    highLimit = ViewUtils.readIntPref(this.settings.width, 2, 30, settings, prefKey1);
    String prefKey2 = getCountKey();
    centerValue = settings.getInt(prefKey2, this.settings.width/2);
  }

    @Override
    public ScanlineTransform createTransform()
    {
      // The local again shadows the field. From this.settings.height, rowLength = 512 / 2 = 256
      // and blockSize = 512.
      ScanlineTransform settings = new ScanlineTransform();
      settings.rowLength = this.settings.height/2;
	    settings.blockSize = this.settings.height;
      settings.flipEnabled = true;
      settings.cropEnabled = true;
      settings.halfResolution = false;
      return settings;
    }

  @Override
  public CodecState createCodecState() {
    CodecState settings = new CodecState();
    // Sets frameLength, whereas the other profiles' createCodecState sets mode.
    settings.frameLength = 2;
    return settings;
  }

  @Override
  public Coordinates createCoordinates() {
    float[] angles = new float[4];
    for (int i = 0; i < 4; i++) {
      angles[i] = getDistance(i);
    }
    // Equals π/3, the same value as settings.apertureAngle, and angleStart equals 7π/180. These literals do
    // not follow settings.apertureAngle if it changes.
    double angleStep = 1.0471975511965976;
    double angleStart = 0.12217304763960307;
    Coordinates model = new Coordinates();
    // Passes 60.0 as the third argument, together with width 160 and height 512.
    model.configure(settings.width, settings.height, 60.0D, angleStep, angleStart, angles);
    return model;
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
