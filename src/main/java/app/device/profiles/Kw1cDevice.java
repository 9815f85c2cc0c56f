/*
 * Configures the KW-1C profile. It decodes a 3-bit value from each raw byte. For model names
 * beginning with "KW-1C ", it fills settings, gains and ranges with fixed values under the "KWA"
 * prefix, then applies the base defaults. Coordinates are built from width and height plus four
 * per-index distances, and the scan buffer from width 256. Other model names keep whatever the
 * superclass constructor set.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class Kw1cDevice extends ProfileBase {

  @Override
  public int getSessionMode() {
    return 2;
  }

  @Override
  public int decodeByte(byte raw) {
    // Masks bits 4 to 6 and shifts them down, so the result is always between 0 and 7, even for
    // negative bytes. For example, 0x5A gives 0x50 >> 4 = 5, and (byte) 0xF3 gives 0x70 >> 4 = 7.
    return (raw & 0x70) >> 4;
  }

  @Override
  public CodecState createCodecState() {
    CodecState options = new CodecState();
    options.mode = 2;
    return options;
  }

  @Override
  public Coordinates createCoordinates() {
    // Collects getDistance for indices 0 to 3 as the four scale values passed along with width and
    // height.
    float[] scales = new float[4];
    for (int i = 0; i < 4; i++) {
      scales[i] = getDistance(i);
    }
    return ViewUtils.createCoordinates(this.settings.width, this.settings.height, 0.3F,
        0.122173056F, scales);
  }

  @Override
  public ScanBuffer createScanBuffer() {
    // The buffer width follows settings.width (256).
    return new ScanBuffer(this.settings.width, 32, 1);
  }

  public Kw1cDevice(String model) {
    super(model);
    String name = model;
    // The check includes the trailing space. "KW-1C A" matches, while "KW-1CA" returns here with
    // no prefix and none of the KW-1C values set.
    if (!name.startsWith("KW-1C ")) {
      return;
    }
    setPrefix("KWA");
    this.settings.exposure = 100000.0F;
    this.settings.apertureAngle = Codec.angleFromRange(76.8F);
    this.settings.flag = true;
    this.settings.width = 256;
    this.settings.height = 512;
    this.settings.curve[0] = 512;
    this.settings.curve[1] = 512;
    this.settings.curve[2] = 512;
    this.settings.curve[3] = 512;
    this.settings.thresholds[0] = 20;
    this.settings.thresholds[1] = 40;
    this.settings.thresholds[2] = 60;
    this.settings.thresholds[3] = 100;
    // The same 256-entry slice of Tables.curves, starting at index 1024 and scaled by 256, that
    // DwpDevice uses.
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
    this.gains.order = 2;
    // With order 2, each of the four bands holds two values, [n][0] and [n][1]; rangesB below
    // follows the same layout.
    this.gains.bands[0][0] = 10.0F;
    this.gains.bands[0][1] = 20.0F;
    this.gains.bands[1][0] = 10.0F;
    this.gains.bands[1][1] = 25.0F;
    this.gains.bands[2][0] = 15.0F;
    this.gains.bands[2][1] = 30.0F;
    this.gains.bands[3][0] = 15.0F;
    this.gains.bands[3][1] = 40.0F;
    this.gains.rangesB[0][0] = 10.0F;
    this.gains.rangesB[0][1] = 20.0F;
    this.gains.rangesB[1][0] = 10.0F;
    this.gains.rangesB[1][1] = 25.0F;
    this.gains.rangesB[2][0] = 15.0F;
    this.gains.rangesB[2][1] = 30.0F;
    this.gains.rangesB[3][0] = 15.0F;
    this.gains.rangesB[3][1] = 35.0F;
    this.gains.count = 3;
    this.gains.offsets[0] = 0;
    this.gains.offsets[1] = 7;
    this.gains.offsets[2] = -7;
    this.gains.attack = 7.5F;
    this.gains.release = 10.0F;
    this.ranges.getClass();
    this.ranges.stageCount = 4;
    this.ranges.levels[0] = 10.0F;
    this.ranges.levels[1] = 20.0F;
    this.ranges.levels[2] = 30.0F;
    this.ranges.levels[3] = 40.0F;
    this.ranges.attack = 20;
    this.ranges.blockSize = 16;
    // 512 * 2 / 5 = 1024 / 5 = 204 after truncation; doing the multiplication first keeps an
    // integer 2 / 5 from collapsing to 0.
    this.ranges.span = (this.settings.height * 2 / 5);
    this.ranges.alignment = 16;
    this.ranges.maxDepth = 64;
    this.ranges.depth = 4;
    this.ranges.frequencies[0] = 1250;
    this.ranges.frequencies[1] = 2000;
    this.ranges.frequencies[2] = 3200;
    this.ranges.frequencies[3] = 4000;
    this.ranges.ratio = 6.666667F;
    this.ranges.taps = 16;
    // Five offsets follow to match order = 5; offsetsB below likewise fills five entries for mode
    // = 5.
    this.ranges.order = 5;
    this.ranges.offsets[0] = 0;
    this.ranges.offsets[1] = 7;
    this.ranges.offsets[2] = 12;
    this.ranges.offsets[3] = -7;
    this.ranges.offsets[4] = -12;
    this.ranges.enabled = false;
    this.ranges.passes = 4;
    this.ranges.thresholds[0] = 10;
    this.ranges.thresholds[1] = 20;
    this.ranges.thresholds[2] = 30;
    this.ranges.thresholds[3] = 40;
    this.ranges.pwPrfCount = 4;
    this.ranges.bands[0] = 1250;
    this.ranges.bands[1] = 2000;
    this.ranges.bands[2] = 3200;
    this.ranges.bands[3] = 4000;
    this.ranges.spacing = 8;
    this.ranges.scale = 6.666667F;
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
    this.ranges.active = false;
    synchronized (this) {
    }
    // Called only after every value above has been assigned.
    super.applyDefaults();
    setDelay(40);
    // Dual channel pairs with gains.order = 2 set above.
    setFlag(true);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
