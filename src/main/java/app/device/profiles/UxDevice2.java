package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Composite device that forwards to one of three profiles, chosen in setLevel. The profiles are
 * built only for models starting with "UX-8C ". For any other model the delegate stays null.
 */
public class UxDevice2 extends DelegatingPreset {

  public UxPaoOffConfig paoOffConfig;
  public UxPaoOnConfig paoOnConfig;
  public UxWlpConfig wlpConfig;

  @Override
  public void setLevel(int level, boolean locked) {
    this.level = level;
    this.levelLocked = locked;
    // Level 0 picks the PAO off/on profile by the lock flag; other levels use the WLP profile.
    this.delegate = level == 0 ? (!locked ? this.paoOffConfig : this.paoOnConfig) : this.wlpConfig;
    // The delegate is null when the constructor skipped building profiles. In that case this
    // device keeps its own params, filter and config.
    if (this.delegate != null) {
      // These are reference assignments, so this device and the active profile share the same
      // params, filter and config objects.
      this.params = this.delegate.params;
      this.filter = this.delegate.filter;
      this.config = this.delegate.config;
    }
  }

  @Override
  public CameraSessionBase createSession() {
    AutoModeSensor session = new AutoModeSensor();
    // Needs a non-null delegate whose session is a CodecPipeline, or this line throws.
    CodecPipeline ops = (CodecPipeline) this.delegate.createSession();
    session.meterConfig = ops.meterConfig;
    session.config = ops.config;
    session.profile = ops.profile;
    session.stateFlags = ops.stateFlags;
    // Session state comes through the getter; the other fields are copied straight from the
    // pipeline.
    session.sessionState = ops.getSessionState();
    session.owner = this;
    // The frame size is half the active profile's width: 128 / 2 = 64.
    int interval = delegate.params.width / 2;
    session.setFrameSize(interval);
    return session;
  }

  public UxDevice2(String model) {
    super(model);
    // Other models return here with no profiles. Anything that reads delegate, such as
    // createSession, maxLevel or getName, then fails.
    if (!model.startsWith("UX-8C ")) {
      return;
    }
    setFamily("UXC");
    this.paoOffConfig = new UxPaoOffConfig(model);
    this.paoOnConfig = new UxPaoOnConfig(model);
    this.wlpConfig = new UxWlpConfig(model);
    // Start at level 0 unlocked, which selects the PAO off profile.
    setLevel(0, false);
  }

  @Override
  public int maxLevel(int level, boolean locked) {
    // The result depends on which profile setLevel last selected.
    return this.delegate.maxLevel(level, locked);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public ProfileBase copyDevice() {
    // Profiles are rebuilt from the name, so only level and lock carry over. Edits made to the
    // shared params are not copied.
    UxDevice2 device = new UxDevice2(this.name);
    device.setLevel(this.level, this.levelLocked);
    return device;
  }

  @Override
  public String getName() {
    // The name follows the active profile, e.g. "UX-8CA_PAOFF" at level 0 unlocked.
    return this.delegate.getName();
  }

  /**
   * Profile used at level 0 when unlocked.
   */
  public static class UxPaoOffConfig extends BaseProfile2 {
    @Override
    public boolean isConnected() {
      return true;
    }

    @Override
    public boolean isDualMode() {
      return false;
    }

    @Override
    public int getVariant() {
      return 1;
    }

    @Override
    public String getName() {
      return "UX-8CA_PAOFF";
    }

    @Override
    public CodecState createBurstOptions() {
      CodecState options = new CodecState();
      options.mode = 2;
      options.channelCount = 2;
      options.flagB = true;
      options.index = 6;
      return options;
    }

    @Override
    public int maxLevel(int level, boolean locked) {
      // Levels 0 and 1 allow 110 when locked and 109 otherwise; every other level allows 141.
      if ((level == 0) || (level == 1)) {
        if (locked) {
          return 110;
        }
        return 109;
      }
      return 141;
    }

    @Override
    public Coordinates createCoordinates() {
      float[] scales = new float[4];
      for (int i = 0; i < 4; i++) {
        scales[i] = getScale(i);
      }
      int w = this.params.width;
      int h = this.params.height;
      Coordinates coordinates = new Coordinates();
      // Range 45.0 and the angle match params.range and params.angle set in the constructor; the
      // angle is passed here in double form.
      coordinates.init(w, h, 45.0D, 0.8534660042252271, 0.12217304763960307, scales);
      return coordinates;
    }

    @Override
    public ScanBuffer createBuffer() {
      return super.createBuffer();
    }

    @Override
    public ScanlineTransform createOptions() {
      return null;
    }

    public UxPaoOffConfig(String model) {
      super(model);
      String name = model;
      // Other models keep the base-class defaults untouched.
      if (!name.startsWith("UX-8C ")) {
        return;
      }
      setFamily("UXC");
      this.params.range = 45.0F;
      this.params.angle = 0.85346603F;
      this.params.enabled = false;
      this.params.width = 128;
      this.params.height = 512;
      this.params.gains[0] = 512;
      this.params.gains[1] = 512;
      this.params.gains[2] = 512;
      this.params.gains[3] = 512;
      this.params.thresholds[0] = 90;
      this.params.thresholds[1] = 160;
      this.params.thresholds[2] = 220;
      this.params.thresholds[3] = 305;
      int[] table = new int[256];
      for (int i = 0; i < 256; i++) {
        // Takes 256 entries starting at gammaValues[1024], each times 256. The table must hold at
        // least 1280 values.
        table[i] = (Tables.gammaValues[(1024 + i)] * 256);
      }
      this.params.gammaLut = table;
      this.params.frequency = 40000000.0F;
      this.params.divisors[0] = 9;
      this.params.divisors[1] = 16;
      this.params.divisors[2] = 22;
      this.params.divisors[3] = 31;
      this.filter.order = 1;
      this.filter.channels = 1;
      this.filter.curveLow[0][0] = 30.0F;
      this.filter.curveLow[1][0] = 50.0F;
      this.filter.curveLow[2][0] = 70.0F;
      this.filter.curveLow[3][0] = 100.0F;
      this.filter.curveHigh[0][0] = 40.0F;
      this.filter.curveHigh[1][0] = 60.0F;
      this.filter.curveHigh[2][0] = 80.0F;
      this.filter.curveHigh[3][0] = 100.0F;
      this.filter.selector = 3;
      this.filter.offsets[0] = 0;
      this.filter.offsets[1] = -7;
      this.filter.offsets[2] = 7;
      this.filter.attack = 3.2F;
      this.filter.release = 5.0F;
      // Throws NullPointerException here if config is null, before any config field is written.
      this.config.getClass();
      this.config.count = 4;
      this.config.targets[0] = 40.0F;
      this.config.targets[1] = 60.0F;
      this.config.targets[2] = 80.0F;
      this.config.targets[3] = 100.0F;
      this.config.windowSize = 20;
      this.config.depth = 16;
      // Integer division: 512 * 2 / 5 = 204. This must come after height is set.
      this.config.span = (this.params.height * 2 / 5);
      this.config.gridSize = 16;
      this.config.limit = 64;
      this.config.phases = 4;
      this.config.frequencies[0] = 1250;
      this.config.frequencies[1] = 1600;
      this.config.frequencies[2] = 2500;
      this.config.frequencies[3] = 3200;
      this.config.ratio = 2.5F;
      this.config.holdTime = 16;
      this.config.mode = 1;
      this.config.offsets[0] = 0;
      this.config.enabled = false;
      this.config.lag = 4;
      this.config.levels[0] = 30;
      this.config.levels[1] = 50;
      this.config.levels[2] = 80;
      this.config.levels[3] = 100;
      this.config.repeat = 4;
      this.config.frequenciesB[0] = 1250;
      this.config.frequenciesB[1] = 1600;
      this.config.frequenciesB[2] = 2000;
      this.config.frequenciesB[3] = 2500;
      this.config.period = 8;
      this.config.scale = 2.5F;
      this.config.modeB = 1;
      this.config.offsetsB[0] = 0;
      this.config.passes = 3;
      this.config.weights[0] = 255;
      this.config.weights[1] = 128;
      this.config.weights[2] = 64;
      this.config.inverted = false;
      synchronized (this) {
      }
      // Runs only after every field above has been assigned.
      super.applyDefaults();
      setLatency(40);
      setDualChannel(false);
    }
  }

  /**
   * Profile used at level 0 when locked.
   */
  public static class UxPaoOnConfig extends BaseProfile2 {
    @Override
    public boolean isConnected() {
      return true;
    }

    @Override
    public boolean isDualMode() {
      return false;
    }

    @Override
    public int getVariant() {
      return 0;
    }

    @Override
    public String getName() {
      return "UX-8CA_PAON";
    }

    @Override
    public CodecState createBurstOptions() {
      CodecState options = new CodecState();
      options.mode = 2;
      options.channelCount = 3;
      options.frameLength = 1;
      options.setEnabled(true, 48);
      options.flagB = true;
      options.index = 6;
      return options;
    }

    @Override
    public int maxLevel(int level, boolean locked) {
      // Levels 0 and 1 allow 68 when locked and 47 otherwise; every other level allows 137.
      if ((level == 0) || (level == 1)) {
        if (locked) {
          return 68;
        }
        return 47;
      }
      return 137;
    }

    @Override
    public ScanlineTransform createOptions() {
      return null;
    }

    @Override
    public Coordinates createCoordinates() {
      // Unlike the PAO off profile, this profile supplies no coordinates.
      return null;
    }

    @Override
    public ScanBuffer createBuffer() {
      return super.createBuffer();
    }

    public UxPaoOnConfig(String model) {
      super(model);
      String name = model;
      if (!name.startsWith("UX-8C ")) {
        return;
      }
      setFamily("UXC");
      this.params.range = 0.0F;
      this.params.angle = 0.83775806F;
      this.params.enabled = false;
      this.params.width = 128;
      this.params.height = 512;
      this.params.gains[0] = 512;
      this.params.gains[1] = 512;
      this.params.gains[2] = 512;
      this.params.gains[3] = 512;
      this.params.thresholds[0] = 90;
      this.params.thresholds[1] = 120;
      this.params.thresholds[2] = 140;
      this.params.thresholds[3] = 160;
      int[] table = new int[256];
      for (int i = 0; i < 256; i++) {
        table[i] = (Tables.gammaValues[(1024 + i)] * 256);
      }
      this.params.gammaLut = table;
      this.params.frequency = 40000000.0F;
      this.params.divisors[0] = 9;
      this.params.divisors[1] = 12;
      this.params.divisors[2] = 14;
      this.params.divisors[3] = 16;
      this.filter.order = 1;
      this.filter.channels = 1;
      this.filter.curveLow[0][0] = 50.0F;
      this.filter.curveLow[1][0] = 50.0F;
      this.filter.curveLow[2][0] = 80.0F;
      this.filter.curveLow[3][0] = 80.0F;
      this.filter.curveHigh[0][0] = 50.0F;
      this.filter.curveHigh[1][0] = 50.0F;
      this.filter.curveHigh[2][0] = 80.0F;
      this.filter.curveHigh[3][0] = 80.0F;
      this.filter.selector = 0;
      this.filter.offsets[0] = 0;
      this.filter.attack = 2.5F;
      this.filter.release = 5.0F;
      this.config.getClass();
      this.config.count = 4;
      
      this.config.targets[0] = 50.0F;
      this.config.targets[1] = 50.0F;
      this.config.targets[2] = 80.0F;
      this.config.targets[3] = 80.0F;
      this.config.windowSize = 20;
      this.config.depth = 16;
      // 512 * 2 / 5 = 204, the same as in the PAO off profile.
      this.config.span = (this.params.height * 2 / 5);
      this.config.gridSize = 16;
      this.config.limit = 64;
      this.config.phases = 4;
      this.config.frequencies[0] = 2500;
      this.config.frequencies[1] = 3200;
      this.config.frequencies[2] = 4000;
      this.config.frequencies[3] = 5000;
      
      this.config.ratio = 2.5F;
      this.config.holdTime = 16;
      this.config.mode = 1;
      this.config.offsets[0] = 0;
      this.config.enabled = false;
      this.config.lag = 4;
      this.config.levels[0] = 50;
      this.config.levels[1] = 50;
      this.config.levels[2] = 80;
      this.config.levels[3] = 80;
      
      this.config.repeat = 4;
      this.config.frequenciesB[0] = 2000;
      this.config.frequenciesB[1] = 2500;
      this.config.frequenciesB[2] = 3200;
      this.config.frequenciesB[3] = 4000;
      
      this.config.period = 8;
      this.config.scale = 2.5F;
      this.config.modeB = 1;
      this.config.offsetsB[0] = 0;
      this.config.passes = 3;
      this.config.weights[0] = 255;
      this.config.weights[1] = 128;
      this.config.weights[2] = 64;
      this.config.inverted = false;
      super.applyDefaults();
      setLatency(40);
      setDualChannel(false);
    }
  }

  /**
   * Profile used for every level other than 0.
   */
  public static class UxWlpConfig extends BaseProfile2 {
    @Override
    public boolean isEnabled() {
      return true;
    }

    @Override
    public String getName() {
      return "UX-8CB";
    }

    @Override
    public CodecState createBurstOptions() {
      CodecState options = new CodecState();
      options.mode = 2;
      return options;
    }

    @Override
    public int maxLevel(int level, boolean locked) {
      if (level == 7) {
        // Asks the registry for the device and needs it to be a DeviceController. A speed above 3
        // caps level 7 at 80; otherwise level 7 falls through to 120.
        int speed = ((DeviceController) Registry.getDevice(null).device)
            .getSpeed();
        if (speed > 3) {
          return 80;
        }
      }
      // Levels 0 and 1 allow 79 regardless of the lock flag.
      if ((level == 0) || (level == 1)) {
        return 79;
      }
      return 120;
    }

    @Override
    public Coordinates createCoordinates() {
      float[] scales = new float[4];
      for (int i = 0; i < 4; i++) {
        scales[i] = getScale(i);
      }
      return ViewUtils.createCoordinates(this.params.width,
          this.params.height, 0.2F,
          0.122173056F, scales);
    }

    public UxWlpConfig(String model) {
      super(model);
      String name = model;
      if (!name.startsWith("UX-8C ")) {
        return;
      }
      setFamily("WLP");
      this.params.range = 100000.0F;
      this.params.angle = Codec.toUnits(25.6F);
      this.params.enabled = true;
      this.params.width = 128;
      this.params.height = 512;
      this.params.gains[0] = 502;
      this.params.gains[1] = 502;
      this.params.gains[2] = 502;
      this.params.gains[3] = 502;
      this.params.thresholds[0] = 20;
      this.params.thresholds[1] = 40;
      this.params.thresholds[2] = 60;
      this.params.thresholds[3] = 100;
      int[] table = new int[256];
      for (int i = 0; i < 256; i++) {
        table[i] = (Tables.gammaValues[(1024 + i)] * 256);
      }
      this.params.gammaLut = table;
      this.params.frequency = 40000000.0F;
      this.params.divisors[0] = 2;
      this.params.divisors[1] = 4;
      this.params.divisors[2] = 6;
      this.params.divisors[3] = 10;
      this.filter.order = 1;
      this.filter.channels = 2;
      this.filter.curveLow[0][0] = 6.0F;
      this.filter.curveLow[0][1] = 15.0F;
      this.filter.curveLow[1][0] = 10.0F;
      this.filter.curveLow[1][1] = 20.0F;
      this.filter.curveLow[2][0] = 15.0F;
      this.filter.curveLow[2][1] = 30.0F;
      this.filter.curveLow[3][0] = 20.0F;
      this.filter.curveLow[3][1] = 40.0F;
      this.filter.curveHigh[0][0] = 6.0F;
      this.filter.curveHigh[0][1] = 10.0F;
      this.filter.curveHigh[1][0] = 10.0F;
      this.filter.curveHigh[1][1] = 20.0F;
      this.filter.curveHigh[2][0] = 15.0F;
      this.filter.curveHigh[2][1] = 25.0F;
      this.filter.curveHigh[3][0] = 15.0F;
      this.filter.curveHigh[3][1] = 30.0F;
      this.filter.attack = 7.5F;
      this.filter.release = 10.0F;
      this.filter.selector = 3;
      this.filter.offsets[0] = 0;
      this.filter.offsets[1] = 7;
      this.filter.offsets[2] = -7;
      this.config.count = 4;
      this.config.targets[0] = 10.0F;
      this.config.targets[1] = 15.0F;
      this.config.targets[2] = 25.0F;
      this.config.targets[3] = 35.0F;
      this.config.windowSize = 10;
      this.config.depth = 16;
      // 512 / 2 = 256.
      this.config.span = (this.params.height / 2);
      this.config.phases = 4;
      this.config.frequencies[0] = 1250;
      this.config.frequencies[1] = 2000;
      this.config.frequencies[2] = 3200;
      this.config.frequencies[3] = 4000;
      this.config.ratio = 5.0F;
      this.config.holdTime = 16;
      // Five offsets go with mode 5 here; the mode-1 profiles set only offsets[0].
      this.config.mode = 5;
      this.config.offsets[0] = 0;
      this.config.offsets[1] = 7;
      this.config.offsets[2] = 12;
      this.config.offsets[3] = -7;
      this.config.offsets[4] = -12;
      this.config.enabled = true;
      this.config.lag = 4;
      this.config.levels[0] = 10;
      this.config.levels[1] = 15;
      this.config.levels[2] = 25;
      this.config.levels[3] = 35;
      // Eight frequenciesB entries go with repeat 8; the other profiles pair repeat 4 with four
      // entries.
      this.config.repeat = 8;
      this.config.frequenciesB[0] = 1250;
      this.config.frequenciesB[1] = 2000;
      this.config.frequenciesB[2] = 3200;
      this.config.frequenciesB[3] = 4000;
      this.config.frequenciesB[4] = 2500;
      this.config.frequenciesB[5] = 4000;
      this.config.frequenciesB[6] = 6400;
      this.config.frequenciesB[7] = 8000;
      this.config.period = 8;
      this.config.scale = 5.0F;
      this.config.modeB = 5;
      this.config.offsetsB[0] = 0;
      this.config.offsetsB[1] = 7;
      this.config.offsetsB[2] = 12;
      this.config.offsetsB[3] = -7;
      this.config.offsetsB[4] = -12;
      this.config.passes = 3;
      this.config.weights[0] = 255;
      this.config.weights[1] = 128;
      this.config.weights[2] = 64;
      this.config.inverted = true;
      synchronized (this) {
      }
      super.applyDefaults();
      setLatency(40);
      // Dual channel pairs with filter.channels = 2 set above.
      setDualChannel(true);
    }
  }
}
