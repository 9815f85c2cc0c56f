package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * KW-1C profile. It is configured only for models starting with "KW-1C ".
 */
public class Kw1cDevice extends ProfileBase {

  @Override
  public int getVariant() {
    return 2;
  }

  @Override
  public int extractLevel(byte raw) {
    // The level is bits 4–6, so the result is always 0–7. Example: 0x5A & 0x70 = 0x50, and 0x50 >>
    // 4 = 5. The mask drops the sign bit, so a negative byte still gives 0–7.
    return (raw & 0x70) >> 4;
  }

  @Override
  public CodecState createBurstOptions() {
    CodecState options = new CodecState();
    options.mode = 2;
    return options;
  }

  @Override
  public Coordinates createCoordinates() {
    float[] scales = new float[4];
    for (int i = 0; i < 4; i++) {
      scales[i] = getScale(i);
    }
    return ViewUtils.createCoordinates(this.params.width, this.params.height, 0.3F,
        0.122173056F, scales);
  }

  @Override
  public ScanBuffer createBuffer() {
    // The buffer width follows params.width (256).
    return new ScanBuffer(this.params.width, 32, 1);
  }

  public Kw1cDevice(String model) {
    super(model);
    String name = model;
    // Other models keep the base-class defaults untouched.
    if (!name.startsWith("KW-1C ")) {
      return;
    }
    setFamily("KWA");
    this.params.range = 100000.0F;
    this.params.angle = Codec.toUnits(76.8F);
    this.params.enabled = true;
    this.params.width = 256;
    this.params.height = 512;
    this.params.gains[0] = 512;
    this.params.gains[1] = 512;
    this.params.gains[2] = 512;
    this.params.gains[3] = 512;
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
    this.filter.curveLow[0][0] = 10.0F;
    this.filter.curveLow[0][1] = 20.0F;
    this.filter.curveLow[1][0] = 10.0F;
    this.filter.curveLow[1][1] = 25.0F;
    this.filter.curveLow[2][0] = 15.0F;
    this.filter.curveLow[2][1] = 30.0F;
    this.filter.curveLow[3][0] = 15.0F;
    this.filter.curveLow[3][1] = 40.0F;
    this.filter.curveHigh[0][0] = 10.0F;
    this.filter.curveHigh[0][1] = 20.0F;
    this.filter.curveHigh[1][0] = 10.0F;
    this.filter.curveHigh[1][1] = 25.0F;
    this.filter.curveHigh[2][0] = 15.0F;
    this.filter.curveHigh[2][1] = 30.0F;
    this.filter.curveHigh[3][0] = 15.0F;
    this.filter.curveHigh[3][1] = 35.0F;
    this.filter.selector = 3;
    this.filter.offsets[0] = 0;
    this.filter.offsets[1] = 7;
    this.filter.offsets[2] = -7;
    this.filter.attack = 7.5F;
    this.filter.release = 10.0F;
    // Throws NullPointerException here if config is null, before any config field is written.
    this.config.getClass();
    this.config.count = 4;
    this.config.targets[0] = 10.0F;
    this.config.targets[1] = 20.0F;
    this.config.targets[2] = 30.0F;
    this.config.targets[3] = 40.0F;
    this.config.windowSize = 20;
    this.config.depth = 16;
    // Integer division: 512 * 2 / 5 = 204.
    this.config.span = (this.params.height * 2 / 5);
    this.config.gridSize = 16;
    this.config.limit = 64;
    this.config.phases = 4;
    this.config.frequencies[0] = 1250;
    this.config.frequencies[1] = 2000;
    this.config.frequencies[2] = 3200;
    this.config.frequencies[3] = 4000;
    this.config.ratio = 6.666667F;
    this.config.holdTime = 16;
    this.config.mode = 5;
    this.config.offsets[0] = 0;
    this.config.offsets[1] = 7;
    this.config.offsets[2] = 12;
    this.config.offsets[3] = -7;
    this.config.offsets[4] = -12;
    this.config.enabled = false;
    this.config.lag = 4;
    this.config.levels[0] = 10;
    this.config.levels[1] = 20;
    this.config.levels[2] = 30;
    this.config.levels[3] = 40;
    this.config.repeat = 4;
    this.config.frequenciesB[0] = 1250;
    this.config.frequenciesB[1] = 2000;
    this.config.frequenciesB[2] = 3200;
    this.config.frequenciesB[3] = 4000;
    this.config.period = 8;
    this.config.scale = 6.666667F;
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
    this.config.inverted = false;
    synchronized (this) {
    }
    super.applyDefaults();
    setLatency(40);
    // Dual channel pairs with filter.channels = 2 set above.
    setDualChannel(true);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
