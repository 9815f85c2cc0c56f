/*
 * Holds a "USC" scanner profile with two full parameter sets for its settings, gains and ranges,
 * chosen by standardMode. The constructor fills the non-standard set, and applyMode rewrites the
 * fields for whichever mode is requested. Among the fields both sets assign, they differ in
 * aperture angle, image width (256 against 128) and gains count (3 against 1). The codec state,
 * coordinates, scan buffer and defaults are all derived from standardMode and settings.width, so
 * they reflect the mode only after applyMode has run. A copy is rebuilt through the constructor
 * and then applyMode.
 */
package app.device.profiles;

import app.ui.helpers.ViewUtils;

public class UscScanner extends BaseProfile {

   @Override
   public CodecState createCodecState()
   {
      // Standard mode returns mode 2 with 3 channels; otherwise only active is cleared and every
      // other field keeps its CodecState default.
      if (standardMode) {
         var state = new CodecState();
         state.mode = 2;
         state.channelCount = 3;
         return state;
      }
      var state = new CodecState();
      state.active = false;
      return state;
   }

   @Override
   public Coordinates createCoordinates()
   {
      // Standard mode has no coordinates, so callers must handle null.
      if (standardMode)
         return null;
      // One level per index 0 to 3, read through getDistance.
      float[] levels = new float[4];
      // Each entry is getDistance at its own index, so levels[2] is getDistance(2).
      for (int i = 0; i < levels.length; i++)
         levels[i] = getDistance(i);
      int width = settings.width;
      int height = settings.height;
      var coordinates = new Coordinates();
      // The two double constants equal settings.exposure and the hardware settings.apertureAngle (2.6354473F is
      // the same value rounded to float). Coordinates are only built outside simulation, so they
      // never need the simulated offset 1.3177236F.
      coordinates.configure(
            width,
            height,
            10.0,
            2.6354471705114375,
            0.12217304763960307,
            levels);
      return coordinates;
   }

   /**
    * Fills the non-standard set, the same values applyMode(false) writes.
    */
   public UscScanner(String id)
   {
      super(id);

      setPrefix("USC");

      settings.exposure = 10;
      settings.apertureAngle = 2.6354473F;
      settings.flag = false;
      settings.width = 256;
      settings.height = 512;

      settings.curve[0] = 512;
      settings.curve[1] = 512;
      settings.curve[2] = 512;
      settings.curve[3] = 512;

      settings.thresholds[0] = 30;
      settings.thresholds[1] = 60;
      settings.thresholds[2] = 90;
      settings.thresholds[3] = 120;

      // Because 4 << 8 is 1024, the table takes entries 1024 to 1279 of Tables.curves. Each is
      // shifted left by 8 bits, which multiplies it by 256.
      int[] table = new int[256];
      final int shift = 4;
      for (int i = 0; i < table.length; i++)
         table[i] = Tables.curves[(shift << 8) + i] << 8;
      settings.table = table;
      settings.scale = 40000000;

      settings.divisors[0] = 3;
      settings.divisors[1] = 6;
      settings.divisors[2] = 9;
      settings.divisors[3] = 12;

      gains.mode = 1;
      gains.order = 2;
      gains.bands[0][0] = 10;
      gains.bands[0][1] = 20;
      gains.bands[1][0] = 10;
      gains.bands[1][1] = 30;
      gains.bands[2][0] = 15;
      gains.bands[2][1] = 40;
      gains.bands[3][0] = 15;
      gains.bands[3][1] = 60;

      gains.rangesB[0][0] = 10;
      gains.rangesB[0][1] = 20;
      gains.rangesB[1][0] = 10;
      gains.rangesB[1][1] = 25;
      gains.rangesB[2][0] = 15;
      gains.rangesB[2][1] = 30;
      gains.rangesB[3][0] = 15;
      gains.rangesB[3][1] = 40;
      gains.count = 3;
      gains.offsets[0] = 0;
      gains.offsets[1] = 7;
      gains.offsets[2] = -7;
      gains.attack = 6.5f;
      gains.release = 8;

      ranges.stageCount = 4;
      ranges.levels[0] = 10;
      ranges.levels[1] = 20;
      ranges.levels[2] = 30;
      ranges.levels[3] = 40;

      ranges.attack = 10;
      ranges.blockSize = 16;
      // Integer division, so 512 / 3 gives 170; it must follow the height assignment.
      ranges.span = settings.height / 3;

      ranges.alignment = 16;
      ranges.maxDepth = 64;
      ranges.depth = 4;
      ranges.frequencies[0] = 1250;
      ranges.frequencies[1] = 2000;
      ranges.frequencies[2] = 3200;
      ranges.frequencies[3] = 4000;
      ranges.ratio = 6.666666666f;
      ranges.taps = 16;
      ranges.order = 3;

      ranges.offsets[0] = 0;
      ranges.offsets[1] = 7;
      ranges.offsets[2] = -7;
      ranges.enabled = false;
      ranges.passes = 4;

      ranges.thresholds[0] = 10;
      ranges.thresholds[1] = 20;
      ranges.thresholds[2] = 30;
      ranges.thresholds[3] = 40;
      ranges.pwPrfCount = 4;
      ranges.bands[0] = 1250;
      ranges.bands[1] = 2000;
      ranges.bands[2] = 3200;
      ranges.bands[3] = 4000;
      ranges.spacing = 8;
      ranges.scale = 6.666666666f;
      ranges.mode = 1;

      ranges.offsetsB[0] = 0;
      ranges.levelCount = 3;
      ranges.weights[0] = 255;
      ranges.weights[1] = 128;
      ranges.weights[2] = 64;

      ranges.active = false;

      synchronized (this) {
      }

      // Runs last because the labels it creates are sized from settings.width set above.
      applyDefaults();
   }

   @Override
   public void applyMode(boolean flag)
   {
      // Stored first so the rest of the profile, including createCodecState and createCoordinates,
      // sees the new mode.
      standardMode = flag;

      // false rebuilds the constructor's non-standard values field for field; true builds the
      // standard set.
      if (!flag) {
         settings.exposure = 10;
         settings.apertureAngle = 2.6354473F;
         settings.flag = false;
         settings.width = 256;
         settings.height = 512;

         settings.curve[0] = 512;
         settings.curve[1] = 512;
         settings.curve[2] = 512;
         settings.curve[3] = 512;

         settings.thresholds[0] = 30;
         settings.thresholds[1] = 60;
         settings.thresholds[2] = 90;
         settings.thresholds[3] = 120;

         int[] table = new int[256];
         final int shift = 4;
         for (int i = 0; i < table.length; i++)
            table[i] = Tables.curves[(shift << 8) + i] << 8;
         settings.table = table;
         settings.scale = 40000000;

         settings.divisors[0] = 3;
         settings.divisors[1] = 6;
         settings.divisors[2] = 9;
         settings.divisors[3] = 12;

         gains.mode = 1;
         gains.order = 2;
         gains.bands[0][0] = 10;
         gains.bands[0][1] = 20;
         gains.bands[1][0] = 10;
         gains.bands[1][1] = 30;
         gains.bands[2][0] = 15;
         gains.bands[2][1] = 40;
         gains.bands[3][0] = 15;
         gains.bands[3][1] = 60;

         gains.rangesB[0][0] = 10;
         gains.rangesB[0][1] = 20;
         gains.rangesB[1][0] = 10;
         gains.rangesB[1][1] = 25;
         gains.rangesB[2][0] = 15;
         gains.rangesB[2][1] = 30;
         gains.rangesB[3][0] = 15;
         gains.rangesB[3][1] = 40;
         gains.count = 3;
         gains.offsets[0] = 0;
         gains.offsets[1] = 7;
         gains.offsets[2] = -7;
         gains.attack = 6.5f;
         gains.release = 8;

         ranges.stageCount = 4;
         ranges.levels[0] = 10;
         ranges.levels[1] = 20;
         ranges.levels[2] = 30;
         ranges.levels[3] = 40;

         ranges.attack = 10;
         ranges.blockSize = 16;
         ranges.span = settings.height / 3;

         ranges.alignment = 16;
         ranges.maxDepth = 64;
         ranges.depth = 4;
         ranges.frequencies[0] = 1250;
         ranges.frequencies[1] = 2000;
         ranges.frequencies[2] = 3200;
         ranges.frequencies[3] = 4000;
         ranges.ratio = 6.666666666f;
         ranges.taps = 16;
         ranges.order = 3;

         ranges.offsets[0] = 0;
         ranges.offsets[1] = 7;
         ranges.offsets[2] = -7;
         ranges.enabled = false;
         ranges.passes = 4;

         ranges.thresholds[0] = 10;
         ranges.thresholds[1] = 20;
         ranges.thresholds[2] = 30;
         ranges.thresholds[3] = 40;
         ranges.pwPrfCount = 4;
         ranges.bands[0] = 1250;
         ranges.bands[1] = 2000;
         ranges.bands[2] = 3200;
         ranges.bands[3] = 4000;
         ranges.spacing = 8;
         ranges.scale = 6.666666666f;
         ranges.mode = 1;

         ranges.offsetsB[0] = 0;
         ranges.levelCount = 3;
         ranges.weights[0] = 255;
         ranges.weights[1] = 128;
         ranges.weights[2] = 64;
      } else {
         settings.exposure = 10;
         settings.apertureAngle = 1.3177236F;
         settings.flag = false;
         // Halving the width to 128 also halves the scan buffer width and the default centerValue,
         // which becomes 64.
         settings.width = 128;

         settings.height = 512;
         settings.curve[0] = 512;
         settings.curve[1] = 512;
         settings.curve[2] = 512;
         settings.curve[3] = 512;

         settings.thresholds[0] = 30;
         settings.thresholds[1] = 60;
         settings.thresholds[2] = 90;
         settings.thresholds[3] = 120;

         int[] table = new int[256];
         final int shift = 4;
         for (int i = 0; i < table.length; i++)
            table[i] = Tables.curves[(shift << 8) + i] << 8;
         settings.table = table;
         settings.scale = 40000000;

         settings.divisors[0] = 3;
         settings.divisors[1] = 6;
         settings.divisors[2] = 9;
         settings.divisors[3] = 12;

         gains.mode = 1;
         gains.order = 2;
         gains.bands[0][0] = 10;
         gains.bands[0][1] = 20;
         gains.bands[1][0] = 10;
         gains.bands[1][1] = 30;
         gains.bands[2][0] = 15;
         gains.bands[2][1] = 40;
         gains.bands[3][0] = 15;
         gains.bands[3][1] = 60;

         gains.rangesB[0][0] = 10;
         gains.rangesB[0][1] = 20;
         gains.rangesB[1][0] = 10;
         gains.rangesB[1][1] = 25;
         gains.rangesB[2][0] = 15;
         gains.rangesB[2][1] = 30;
         gains.rangesB[3][0] = 15;
         gains.rangesB[3][1] = 40;
         // Only one gain offset is written in standard mode; offsets[1] and offsets[2] keep their
         // earlier values.
         gains.count = 1;
         gains.offsets[0] = 0;
         gains.attack = 6.5f;
         gains.release = 8;

         ranges.stageCount = 4;
         ranges.levels[0] = 10;
         ranges.levels[1] = 20;
         ranges.levels[2] = 30;
         ranges.levels[3] = 40;

         ranges.attack = 10;
         ranges.blockSize = 16;
         ranges.span = settings.height / 3;

         // ranges.alignment and ranges.maxDepth are not assigned in this branch, so they keep
         // their previous values (16 and 64 as set by the constructor).
         ranges.depth = 4;
         ranges.frequencies[0] = 1250;
         ranges.frequencies[1] = 2000;
         ranges.frequencies[2] = 3200;
         ranges.frequencies[3] = 4000;
         ranges.ratio = 6.666666666f;
         ranges.taps = 16;
         ranges.order = 3;

         ranges.offsets[0] = 0;
         ranges.offsets[1] = 7;
         ranges.offsets[2] = -7;
         ranges.enabled = false;
         ranges.passes = 4;

         ranges.thresholds[0] = 10;
         ranges.thresholds[1] = 20;
         ranges.thresholds[2] = 30;
         ranges.thresholds[3] = 40;
         ranges.pwPrfCount = 4;
         ranges.bands[0] = 1250;
         ranges.bands[1] = 2000;
         ranges.bands[2] = 3200;
         ranges.bands[3] = 4000;
         ranges.spacing = 8;
         ranges.scale = 6.666666666f;
         ranges.mode = 1;

         ranges.offsetsB[0] = 0;
         ranges.levelCount = 3;
         ranges.weights[0] = 255;
         ranges.weights[1] = 128;
         ranges.weights[2] = 64;
      }

      // Cleared for both modes, after the branch.
      ranges.active = false;

      // Re-reads the limits against the width of the newly applied mode.
      applyDefaults();
   }

   @Override
   public FrameBuffer createScanBuffer()
   {
      // The buffer width follows the current mode, 256 non-standard or 128 standard, with 32 and 1
      // fixed.
      return new FrameBuffer(settings.width, 32, 1);
   }

   @Override
   public int decodeByte(byte value)
   {
      // Keeps bits 4 to 6 and shifts them down, giving 0 to 7; for 0xB5 the mask leaves 0x30, so
      // the result is 3. Sign extension of a negative byte has no effect because the mask drops
      // the high bits.
      return (value & 0x70) >> 4;
   }

   @Override
   public void applyDefaults()
   {
      super.applyDefaults();
      // 0x28 is 40.
      setDelay(0x28);

      setFlag(false);
      // The limits come from stored preferences under getLowKey and getHighKey. centerValue
      // defaults to half the width: 128 in non-standard mode and 64 in standard mode.
      SettingsStore devDesc = SettingsStore.getInstance(null);
      // The info and B-line labels span the full settings.width at offsets -30 and 30. The exam
      // label is rendered at half that width.
      lowLimit = ViewUtils.readIntPref(settings.width,
            2,
            -30,
            devDesc,
            getLowKey());
      highLimit = ViewUtils.readIntPref(settings.width,
            2,
            30,
            devDesc,
            getHighKey());
      centerValue = devDesc.getInt(
            getCountKey(),
            settings.width / 2);
   }

   @Override
   public boolean isSupported()
   {
      return true;
   }

   @Override
   public boolean isEnabled()
   {
      return true;
   }

   @Override
   public ProfileBase copy()
   {
      // The constructor always produces hardware settings, so applyMode brings the copy into this
      // profile's mode, including its applyDefaults call.
      ProfileBase copy = new UscScanner(spec);
      copy.applyMode(standardMode);
      return copy;
   }
}
