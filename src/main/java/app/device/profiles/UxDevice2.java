/*
 * Presents one UX-8C device whose active configuration depends on a level and a lock flag. The
 * constructor builds three nested configurations (PAO off, PAO on, WLP), and setLevel points
 * delegate at one of them and adopts its settings, gains and ranges. Session creation, level
 * limits and the reported name all go through delegate, and the session frame size is half the
 * delegate's width. Each nested class fills its fixed values only when the model name begins with
 * "UX-8C ", then applies the base defaults.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UxDevice2 extends DelegatingPreset {

  /**
   * One configuration per mode, built in the constructor; all three stay null when the model name
   * does not start with "UX-8C ".
   */
  public UxPaoOffConfig paoOffConfig;
  public UxPaoOnConfig paoOnConfig;
  public UxWlpConfig wlpConfig;

  @Override
  public void setLevel(int level, boolean locked) {
    // Stores both arguments so copy() can restore the same selection on a new instance.
    this.level = level;
    this.levelLocked = locked;
    // Level 0 picks the PAO off/on profile by the lock flag; other levels use the WLP profile.
    this.delegate = level == 0 ? (!locked ? this.paoOffConfig : this.paoOnConfig) : this.wlpConfig;
    // For example, setLevel(0, true) selects paoOnConfig and setLevel(3, false) selects wlpConfig.
    // The three fields are assigned by reference, so this object and the delegate then share the
    // same settings, gains and ranges objects. A null delegate leaves the previous objects in
    // place.
    if (this.delegate != null) {
      this.settings = this.delegate.settings;
      this.gains = this.delegate.gains;
      this.ranges = this.delegate.ranges;
    }
  }

  @Override
  public CameraSessionBase createSession() {
    DeviceInfo session = new DeviceInfo();
    // Builds the delegate's session and copies its meter config, transform, coordinates, codec
    // state and session mode into a DeviceInfo owned by this device. The cast requires the
    // delegate's session to be a CodecPipeline.
    CodecPipeline ops = (CodecPipeline) this.delegate.createSession();
    session.meterConfig = ops.meterConfig;
    session.transform = ops.transform;
    session.coordinates = ops.coordinates;
    session.codecState = ops.codecState;
    session.sessionMode = ops.getSessionMode();
    session.owner = this;
    // All three configurations use width 128, so the frame size is 64 whichever one is selected.
    int interval = delegate.settings.width / 2;
    session.setFrameSize(interval);
    return session;
  }

  public UxDevice2(String model) {
    super(model);
    // For a non-matching model, the configurations and delegate stay unset. createSession,
    // maxLevel and getName dereference delegate, so they need a UX-8C model.
    if (!model.startsWith("UX-8C ")) {
      return;
    }
    setPrefix("UXC");
    this.paoOffConfig = new UxPaoOffConfig(model);
    this.paoOnConfig = new UxPaoOnConfig(model);
    this.wlpConfig = new UxWlpConfig(model);
    // Starts at level 0, unlocked, which selects the PAO off configuration.
    setLevel(0, false);
  }

  @Override
  public int maxLevel(int level, boolean locked) {
    // The limit depends on the current delegate, so the same arguments can give different results
    // after a call to setLevel.
    return this.delegate.maxLevel(level, locked);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public ProfileBase copy() {
    // Rebuilding from the model spec creates fresh configurations; reapplying the level and lock
    // then makes the copy select the same delegate.
    UxDevice2 device = new UxDevice2(this.spec);
    device.setLevel(this.level, this.levelLocked);
    return device;
  }

  @Override
  public String getName() {
    // The name changes with the level: level 0 unlocked reports "UX-8CA_PAOFF", level 0 locked
    // reports "UX-8CA_PAON", and any other level reports "UX-8CB".
    return this.delegate.getName();
  }

  /**
   * PAO off configuration: session mode 1, a two-channel codec state, coordinates configured
   * directly with a fixed range and angle, and no scanline transform.
   */
  public static class UxPaoOffConfig extends BaseProfile2 {
    @Override
    public boolean isConnected() {
      // Reports connected and not dual mode; the PAO on configuration returns the same pair.
      return true;
    }

    @Override
    public boolean isDualMode() {
      return false;
    }

    @Override
    public int getSessionMode() {
      return 1;
    }

    @Override
    public String getName() {
      return "UX-8CA_PAOFF";
    }

    @Override
    public CodecState createCodecState() {
      CodecState options = new CodecState();
      options.mode = 2;
      options.channelCount = 2;
      options.flagB = true;
      options.index = 6;
      return options;
    }

    @Override
    public int maxLevel(int level, boolean locked) {
      // Levels 0 and 1 return 110 when locked and 109 otherwise; every other level returns 141.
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
      // Four getDistance scales, passed with width 128 and height 512.
      float[] scales = new float[4];
      for (int i = 0; i < 4; i++) {
        scales[i] = getDistance(i);
      }
      int w = this.settings.width;
      int h = this.settings.height;
      Coordinates coordinates = new Coordinates();
      // Range 45.0 and the angle match settings.exposure and settings.apertureAngle set in the constructor; the
      // angle is passed here in double form.
      coordinates.configure(w, h, 45.0D, 0.8534660042252271, 0.12217304763960307, scales);
      return coordinates;
    }

    @Override
    public ScanBuffer createScanBuffer() {
      return super.createScanBuffer();
    }

    @Override
    public ScanlineTransform createTransform() {
      return null;
    }

    public UxPaoOffConfig(String model) {
      super(model);
      String name = model;
      // Non-matching models return before the prefix and values are set, leaving the superclass
      // state as it was.
      if (!name.startsWith("UX-8C ")) {
        return;
      }
      setPrefix("UXC");
      this.settings.exposure = 45.0F;
      this.settings.apertureAngle = 0.85346603F;
      this.settings.flag = false;
      this.settings.width = 128;
      this.settings.height = 512;
      this.settings.curve[0] = 512;
      this.settings.curve[1] = 512;
      this.settings.curve[2] = 512;
      this.settings.curve[3] = 512;
      this.settings.thresholds[0] = 90;
      this.settings.thresholds[1] = 160;
      this.settings.thresholds[2] = 220;
      this.settings.thresholds[3] = 305;
      int[] table = new int[256];
      for (int i = 0; i < 256; i++) {
        table[i] = (Tables.curves[(1024 + i)] * 256);
      }
      this.settings.table = table;
      this.settings.scale = 40000000.0F;
      this.settings.divisors[0] = 9;
      this.settings.divisors[1] = 16;
      this.settings.divisors[2] = 22;
      this.settings.divisors[3] = 31;
      this.gains.mode = 1;
      this.gains.order = 1;
      // gains.bands starts at 30 while gains.rangesB starts at 40, so the two tables differ in
      // this configuration.
      this.gains.bands[0][0] = 30.0F;
      this.gains.bands[1][0] = 50.0F;
      this.gains.bands[2][0] = 70.0F;
      this.gains.bands[3][0] = 100.0F;
      this.gains.rangesB[0][0] = 40.0F;
      this.gains.rangesB[1][0] = 60.0F;
      this.gains.rangesB[2][0] = 80.0F;
      this.gains.rangesB[3][0] = 100.0F;
      this.gains.count = 3;
      this.gains.offsets[0] = 0;
      // Offsets are 0, -7, 7, the reverse sign order of the 0, 7, -7 used by the WLP
      // configuration.
      this.gains.offsets[1] = -7;
      this.gains.offsets[2] = 7;
      this.gains.attack = 3.2F;
      this.gains.release = 5.0F;
      this.ranges.getClass();
      this.ranges.stageCount = 4;
      this.ranges.levels[0] = 40.0F;
      this.ranges.levels[1] = 60.0F;
      this.ranges.levels[2] = 80.0F;
      this.ranges.levels[3] = 100.0F;
      this.ranges.attack = 20;
      this.ranges.blockSize = 16;
      // 512 * 2 / 5 = 204 after integer truncation.
      this.ranges.span = (this.settings.height * 2 / 5);
      this.ranges.alignment = 16;
      this.ranges.maxDepth = 64;
      this.ranges.depth = 4;
      this.ranges.frequencies[0] = 1250;
      this.ranges.frequencies[1] = 1600;
      this.ranges.frequencies[2] = 2500;
      this.ranges.frequencies[3] = 3200;
      this.ranges.ratio = 2.5F;
      this.ranges.taps = 16;
      this.ranges.order = 1;
      this.ranges.offsets[0] = 0;
      this.ranges.enabled = false;
      this.ranges.passes = 4;
      this.ranges.thresholds[0] = 30;
      this.ranges.thresholds[1] = 50;
      this.ranges.thresholds[2] = 80;
      this.ranges.thresholds[3] = 100;
      this.ranges.pwPrfCount = 4;
      this.ranges.bands[0] = 1250;
      this.ranges.bands[1] = 1600;
      this.ranges.bands[2] = 2000;
      this.ranges.bands[3] = 2500;
      this.ranges.spacing = 8;
      this.ranges.scale = 2.5F;
      this.ranges.mode = 1;
      this.ranges.offsetsB[0] = 0;
      this.ranges.levelCount = 3;
      this.ranges.weights[0] = 255;
      this.ranges.weights[1] = 128;
      this.ranges.weights[2] = 64;
      this.ranges.active = false;
      synchronized (this) {
      }
      super.applyDefaults();
      setDelay(40);
      setFlag(false);
    }
  }

  /**
   * PAO on configuration: session mode 0, a three-channel codec state with frame length 1, and
   * neither a transform nor a coordinates object.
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
    public int getSessionMode() {
      return 0;
    }

    @Override
    public String getName() {
      return "UX-8CA_PAON";
    }

    @Override
    public CodecState createCodecState() {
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
      // Levels 0 and 1 return 68 when locked and 47 otherwise; every other level returns 137.
      if ((level == 0) || (level == 1)) {
        if (locked) {
          return 68;
        }
        return 47;
      }
      return 137;
    }

    @Override
    public ScanlineTransform createTransform() {
      return null;
    }

    @Override
    public Coordinates createCoordinates() {
      return null;
    }

    @Override
    public ScanBuffer createScanBuffer() {
      return super.createScanBuffer();
    }

    public UxPaoOnConfig(String model) {
      super(model);
      String name = model;
      if (!name.startsWith("UX-8C ")) {
        return;
      }
      setPrefix("UXC");
      // Exposure is 0 here, compared with 45 in the PAO off configuration.
      this.settings.exposure = 0.0F;
      this.settings.apertureAngle = 0.83775806F;
      this.settings.flag = false;
      this.settings.width = 128;
      this.settings.height = 512;
      this.settings.curve[0] = 512;
      this.settings.curve[1] = 512;
      this.settings.curve[2] = 512;
      this.settings.curve[3] = 512;
      this.settings.thresholds[0] = 90;
      this.settings.thresholds[1] = 120;
      this.settings.thresholds[2] = 140;
      this.settings.thresholds[3] = 160;
      int[] table = new int[256];
      for (int i = 0; i < 256; i++) {
        table[i] = (Tables.curves[(1024 + i)] * 256);
      }
      this.settings.table = table;
      this.settings.scale = 40000000.0F;
      this.settings.divisors[0] = 9;
      this.settings.divisors[1] = 12;
      this.settings.divisors[2] = 14;
      this.settings.divisors[3] = 16;
      this.gains.mode = 1;
      this.gains.order = 1;
      this.gains.bands[0][0] = 50.0F;
      this.gains.bands[1][0] = 50.0F;
      this.gains.bands[2][0] = 80.0F;
      this.gains.bands[3][0] = 80.0F;
      this.gains.rangesB[0][0] = 50.0F;
      this.gains.rangesB[1][0] = 50.0F;
      this.gains.rangesB[2][0] = 80.0F;
      this.gains.rangesB[3][0] = 80.0F;
      // gains.count is 0 and only offsets[0] is filled, whereas the other two configurations set a
      // count of 3 with three offsets.
      this.gains.count = 0;
      this.gains.offsets[0] = 0;
      this.gains.attack = 2.5F;
      this.gains.release = 5.0F;
      this.ranges.getClass();
      this.ranges.stageCount = 4;
      
      this.ranges.levels[0] = 50.0F;
      this.ranges.levels[1] = 50.0F;
      this.ranges.levels[2] = 80.0F;
      this.ranges.levels[3] = 80.0F;
      this.ranges.attack = 20;
      this.ranges.blockSize = 16;
      // 512 * 2 / 5 = 204 after integer truncation, the same span as PAO off.
      this.ranges.span = (this.settings.height * 2 / 5);
      this.ranges.alignment = 16;
      this.ranges.maxDepth = 64;
      this.ranges.depth = 4;
      this.ranges.frequencies[0] = 2500;
      this.ranges.frequencies[1] = 3200;
      this.ranges.frequencies[2] = 4000;
      this.ranges.frequencies[3] = 5000;
      
      this.ranges.ratio = 2.5F;
      this.ranges.taps = 16;
      this.ranges.order = 1;
      this.ranges.offsets[0] = 0;
      this.ranges.enabled = false;
      this.ranges.passes = 4;
      this.ranges.thresholds[0] = 50;
      this.ranges.thresholds[1] = 50;
      this.ranges.thresholds[2] = 80;
      this.ranges.thresholds[3] = 80;
      
      this.ranges.pwPrfCount = 4;
      this.ranges.bands[0] = 2000;
      this.ranges.bands[1] = 2500;
      this.ranges.bands[2] = 3200;
      this.ranges.bands[3] = 4000;
      
      this.ranges.spacing = 8;
      this.ranges.scale = 2.5F;
      this.ranges.mode = 1;
      this.ranges.offsetsB[0] = 0;
      this.ranges.levelCount = 3;
      this.ranges.weights[0] = 255;
      this.ranges.weights[1] = 128;
      this.ranges.weights[2] = 64;
      this.ranges.active = false;
      // Called only after all the values above have been assigned.
      super.applyDefaults();
      setDelay(40);
      setFlag(false);
    }
  }

  /**
   * WLP configuration: reports enabled, codec mode 2, coordinates built through ViewUtils with 0.2
   * and a fixed angle, and level limits that can depend on the live device.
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
    public CodecState createCodecState() {
      CodecState options = new CodecState();
      options.mode = 2;
      return options;
    }

    @Override
    public int maxLevel(int level, boolean locked) {
      // Level 7 returns 80 only when the current DeviceInfo code is above 3 (for example 4); with
      // code 3 or less it falls through to 120. Levels 0 and 1 return 79. The cast requires the
      // callback's device to be a DeviceInfo.
      if (level == 7) {
        int speed = ((DeviceInfo) CameraCallback.getInstance(null).device)
            .getCode();
        if (speed > 3) {
          return 80;
        }
      }
      if ((level == 0) || (level == 1)) {
        return 79;
      }
      return 120;
    }

    @Override
    public Coordinates createCoordinates() {
      // Four getDistance scales, passed with width 128 and height 512.
      float[] scales = new float[4];
      for (int i = 0; i < 4; i++) {
        scales[i] = getDistance(i);
      }
      return ViewUtils.createCoordinates(this.settings.width,
          this.settings.height, 0.2F,
          0.122173056F, scales);
    }

    public UxWlpConfig(String model) {
      super(model);
      String name = model;
      if (!name.startsWith("UX-8C ")) {
        return;
      }
      // Uses the prefix "WLP" rather than the "UXC" of the two PAO configurations.
      setPrefix("WLP");
      this.settings.exposure = 100000.0F;
      this.settings.apertureAngle = Codec.angleFromRange(25.6F);
      this.settings.flag = true;
      this.settings.width = 128;
      this.settings.height = 512;
      // The curve values are 502 here, instead of the 512 used in the PAO configurations.
      this.settings.curve[0] = 502;
      this.settings.curve[1] = 502;
      this.settings.curve[2] = 502;
      this.settings.curve[3] = 502;
      this.settings.thresholds[0] = 20;
      this.settings.thresholds[1] = 40;
      this.settings.thresholds[2] = 60;
      this.settings.thresholds[3] = 100;
      int[] table = new int[256];
      for (int i = 0; i < 256; i++) {
        table[i] = (Tables.curves[(1024 + i)] * 256);
      }
      this.settings.table = table;
      this.settings.scale = 40000000.0F;
      this.settings.divisors[0] = 2;
      this.settings.divisors[1] = 4;
      this.settings.divisors[2] = 6;
      this.settings.divisors[3] = 10;
      this.gains.mode = 1;
      // With order 2, each band holds two values, [n][0] and [n][1].
      this.gains.order = 2;
      this.gains.bands[0][0] = 6.0F;
      this.gains.bands[0][1] = 15.0F;
      this.gains.bands[1][0] = 10.0F;
      this.gains.bands[1][1] = 20.0F;
      this.gains.bands[2][0] = 15.0F;
      this.gains.bands[2][1] = 30.0F;
      this.gains.bands[3][0] = 20.0F;
      this.gains.bands[3][1] = 40.0F;
      this.gains.rangesB[0][0] = 6.0F;
      this.gains.rangesB[0][1] = 10.0F;
      this.gains.rangesB[1][0] = 10.0F;
      this.gains.rangesB[1][1] = 20.0F;
      this.gains.rangesB[2][0] = 15.0F;
      this.gains.rangesB[2][1] = 25.0F;
      this.gains.rangesB[3][0] = 15.0F;
      this.gains.rangesB[3][1] = 30.0F;
      this.gains.attack = 7.5F;
      this.gains.release = 10.0F;
      this.gains.count = 3;
      this.gains.offsets[0] = 0;
      this.gains.offsets[1] = 7;
      this.gains.offsets[2] = -7;
      this.ranges.stageCount = 4;
      this.ranges.levels[0] = 10.0F;
      this.ranges.levels[1] = 15.0F;
      this.ranges.levels[2] = 25.0F;
      this.ranges.levels[3] = 35.0F;
      this.ranges.attack = 10;
      this.ranges.blockSize = 16;
      // 512 / 2 = 256, a larger span than the 204 of the PAO configurations.
      this.ranges.span = (this.settings.height / 2);
      this.ranges.depth = 4;
      this.ranges.frequencies[0] = 1250;
      this.ranges.frequencies[1] = 2000;
      this.ranges.frequencies[2] = 3200;
      this.ranges.frequencies[3] = 4000;
      this.ranges.ratio = 5.0F;
      this.ranges.taps = 16;
      // order = 5 matches the five offsets filled below, and mode = 5 likewise matches the five
      // offsetsB entries.
      this.ranges.order = 5;
      this.ranges.offsets[0] = 0;
      this.ranges.offsets[1] = 7;
      this.ranges.offsets[2] = 12;
      this.ranges.offsets[3] = -7;
      this.ranges.offsets[4] = -12;
      // enabled here and active below are both true, whereas both PAO configurations set them
      // false.
      this.ranges.enabled = true;
      this.ranges.passes = 4;
      this.ranges.thresholds[0] = 10;
      this.ranges.thresholds[1] = 15;
      this.ranges.thresholds[2] = 25;
      this.ranges.thresholds[3] = 35;
      // Eight bands follow for pwPrfCount = 8; entries 4 to 7 are each twice entries 0 to 3, for
      // example 2500 = 2 * 1250 and 8000 = 2 * 4000.
      this.ranges.pwPrfCount = 8;
      this.ranges.bands[0] = 1250;
      this.ranges.bands[1] = 2000;
      this.ranges.bands[2] = 3200;
      this.ranges.bands[3] = 4000;
      this.ranges.bands[4] = 2500;
      this.ranges.bands[5] = 4000;
      this.ranges.bands[6] = 6400;
      this.ranges.bands[7] = 8000;
      this.ranges.spacing = 8;
      this.ranges.scale = 5.0F;
      this.ranges.mode = 5;
      this.ranges.offsetsB[0] = 0;
      this.ranges.offsetsB[1] = 7;
      this.ranges.offsetsB[2] = 12;
      this.ranges.offsetsB[3] = -7;
      this.ranges.offsetsB[4] = -12;
      this.ranges.levelCount = 3;
      this.ranges.weights[0] = 255;
      this.ranges.weights[1] = 128;
      this.ranges.weights[2] = 64;
      this.ranges.active = true;
      synchronized (this) {
      }
      super.applyDefaults();
      setDelay(40);
      // Dual channel pairs with gains.order = 2 set above.
      setFlag(true);
    }
  }
}
