/*
 * Configures a WLP-prefixed channel profile with width 128, height 512 and a 256-entry table taken
 * from Tables.curves starting at index 1280. Its filter rearranges a byte array in place.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class WlpDeinterleaver extends ChannelBase {
  public WlpDeinterleaver(String model) {
    super(model);
    setPrefix("WLP");
    this.settings.exposure = 100000.0F;
    this.settings.apertureAngle = Codec.angleFromRange(38.4F);
    this.settings.flag = true;
    this.settings.width = 128;
    this.settings.height = 512;
    this.settings.curve[0] = 512;
    this.settings.curve[1] = 512;
    this.settings.curve[2] = 512;
    this.settings.curve[3] = 512;
    this.settings.thresholds[0] = 20;
    this.settings.thresholds[1] = 30;
    this.settings.thresholds[2] = 40;
    this.settings.thresholds[3] = 55;
    int[] table = new int[256];
    for (int i = 0; i < 256; i++) {
      table[i] = (Tables.curves[(1280 + i)] * 256);
    }
    this.settings.table = table;
    this.settings.scale = 50000000.0F;
    this.settings.divisors[0] = 3;
    this.settings.divisors[1] = 4;
    this.settings.divisors[2] = 5;
    this.settings.divisors[3] = 7;
    this.gains.order = 2;
    this.gains.bands[0][0] = 8.0F;
    this.gains.bands[0][1] = 15.0F;
    this.gains.bands[1][0] = 10.0F;
    this.gains.bands[1][1] = 20.0F;
    this.gains.bands[2][0] = 10.0F;
    this.gains.bands[2][1] = 25.0F;
    this.gains.bands[3][0] = 10.0F;
    this.gains.bands[3][1] = 30.0F;
    this.gains.rangesB[0][0] = 8.0F;
    this.gains.rangesB[1][0] = 15.0F;
    this.gains.rangesB[2][0] = 20.0F;
    this.gains.rangesB[3][0] = 25.0F;
    this.gains.attack = 7.5F;
    this.gains.release = 10.0F;
    synchronized (this) {
    }
  }

  @Override
  public byte[] filter(byte[] data) {
    int w = this.settings.width;
    int h = this.settings.height;
    // For each row i from 0 to h - 1, copies data[i + h] to data[i] (i = 0 reads data[512]), so
    // data needs at least 2 * h = 1024 bytes. It then reads the element at the -4 offset position
    // once and writes it to the -1, -2 and -3 offset positions that ViewUtils.scaleAddOffset
    // computes from the same w, h and i. The array is changed in place and returned.
    for (int i = 0; i < h; i++) {
      data[i] = data[(i + h)];
      int index = ViewUtils.scaleAddOffset(w, -1, h, i);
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
