package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WlpDeinterleaver extends ChannelBase {
  public WlpDeinterleaver(String model) {
    super(model);
    setFamily("WLP");
    this.params.range = 100000.0F;
    this.params.angle = Codec.toUnits(38.4F);
    this.params.enabled = true;
    this.params.width = 128;
    this.params.height = 512;
    this.params.gains[0] = 512;
    this.params.gains[1] = 512;
    this.params.gains[2] = 512;
    this.params.gains[3] = 512;
    this.params.thresholds[0] = 20;
    this.params.thresholds[1] = 30;
    this.params.thresholds[2] = 40;
    this.params.thresholds[3] = 55;
    int[] table = new int[256];
    for (int i = 0; i < 256; i++) {
      // Reads from offset 1280, not the 1024 other profiles use, so gammaValues must hold at least
      // 1536 entries.
      table[i] = (Tables.gammaValues[(1280 + i)] * 256);
    }
    this.params.gammaLut = table;
    this.params.frequency = 50000000.0F;
    this.params.divisors[0] = 3;
    this.params.divisors[1] = 4;
    this.params.divisors[2] = 5;
    this.params.divisors[3] = 7;
    this.filter.channels = 2;
    this.filter.curveLow[0][0] = 8.0F;
    this.filter.curveLow[0][1] = 15.0F;
    this.filter.curveLow[1][0] = 10.0F;
    this.filter.curveLow[1][1] = 20.0F;
    this.filter.curveLow[2][0] = 10.0F;
    this.filter.curveLow[2][1] = 25.0F;
    this.filter.curveLow[3][0] = 10.0F;
    this.filter.curveLow[3][1] = 30.0F;
    this.filter.curveHigh[0][0] = 8.0F;
    this.filter.curveHigh[1][0] = 15.0F;
    this.filter.curveHigh[2][0] = 20.0F;
    this.filter.curveHigh[3][0] = 25.0F;
    this.filter.attack = 7.5F;
    this.filter.release = 10.0F;
    synchronized (this) {
    }
  }

  @Override
  public byte[] deinterleave(byte[] data) {
    int w = this.params.width;
    int h = this.params.height;
    for (int i = 0; i < h; i++) {
      // Moves the second half of each row pair into the first half.
      data[i] = data[(i + h)];
      int index = ViewUtils.scaleAddOffset(w, -1, h, i);
      // The source is read once and copied to three destination offsets.
      int src = ViewUtils.scaleAddOffset(w, -4, h, i);
      data[index] = data[src];
      index = ViewUtils.scaleAddOffset(w, -2, h, i);
      data[index] = data[src];
      index = ViewUtils.scaleAddOffset(w, -3, h, i);
      data[index] = data[src];
    }
    return data;
  }
}
