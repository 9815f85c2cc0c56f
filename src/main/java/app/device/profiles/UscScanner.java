package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Profile for the "USC" model. It starts with hardware settings, and applyMode(true) switches it
 * to the simulated set.
 */
public class UscScanner extends BaseProfile {

   @Override
   public CodecState createOptions()
   {
      // Simulated options carry a fixed mode 2 and channel 3. Hardware options keep their defaults
      // but are marked not adjustable.
      if (simulated) {
         var state = new CodecState();
         state.mode = 2;
         state.channel = 3;
         return state;
      }
      var state = new CodecState();
      state.adjustable = false;
      return state;
   }

   @Override
   public Coordinates createCoordinates()
   {
      // Simulated profiles have no coordinates, so callers get null here.
      if (simulated)
         return null;
      // One level per index 0 to 3, read through levelAt.
      float[] levels = new float[4];
      for (int i = 0; i < levels.length; i++)
         levels[i] = levelAt(i);
      int width = params.width;
      int height = params.height;
      var coordinates = new Coordinates();
      // The two double constants equal params.scale and the hardware params.offset (2.6354473F is
      // the same value rounded to float). Coordinates are only built outside simulation, so they
      // never need the simulated offset 1.3177236F.
      coordinates.setup(
            width,
            height,
            10.0,
            2.6354471705114375,
            0.12217304763960307,
            levels);
      return coordinates;
   }

   public UscScanner(String id)
   {
      super(id);

      setModel("USC");

      // These values must stay identical to the applyMode(false) branch, which rebuilds the same
      // hardware state when simulation is switched off.
      params.scale = 10;
      params.offset = 2.6354473F;
      params.inverted = false;
      params.width = 256;
      params.height = 512;

      params.sizes[0] = 512;
      params.sizes[1] = 512;
      params.sizes[2] = 512;
      params.sizes[3] = 512;

      params.depths[0] = 30;
      params.depths[1] = 60;
      params.depths[2] = 90;
      params.depths[3] = 120;

      int[] table = new int[256];
      final int shift = 4;
      for (int i = 0; i < table.length; i++)
         table[i] = Tables.table[(shift << 8) + i] << 8;
      params.table = table;
      params.range = 40000000;

      params.angles[0] = 3;
      params.angles[1] = 6;
      params.angles[2] = 9;
      params.angles[3] = 12;

      filter.channels = 1;
      filter.order = 2;
      filter.ranges[0][0] = 10;
      filter.ranges[0][1] = 20;
      filter.ranges[1][0] = 10;
      filter.ranges[1][1] = 30;
      filter.ranges[2][0] = 15;
      filter.ranges[2][1] = 40;
      filter.ranges[3][0] = 15;
      filter.ranges[3][1] = 60;

      filter.limits[0][0] = 10;
      filter.limits[0][1] = 20;
      filter.limits[1][0] = 10;
      filter.limits[1][1] = 25;
      filter.limits[2][0] = 15;
      filter.limits[2][1] = 30;
      filter.limits[3][0] = 15;
      filter.limits[3][1] = 40;
      filter.count = 3;
      filter.offsets[0] = 0;
      filter.offsets[1] = 7;
      filter.offsets[2] = -7;
      filter.low = 6.5f;
      filter.high = 8;

      envelope.mode = 4;
      envelope.values[0] = 10;
      envelope.values[1] = 20;
      envelope.values[2] = 30;
      envelope.values[3] = 40;

      envelope.gainIndex = 10;
      envelope.count = 16;
      // Integer division: 512 / 3 = 170 samples.
      envelope.samples = params.height / 3;

      envelope.stride = 16;
      envelope.maxIndex = 64;
      envelope.decim = 4;
      envelope.freqs[0] = 1250;
      envelope.freqs[1] = 2000;
      envelope.freqs[2] = 3200;
      envelope.freqs[3] = 4000;
      envelope.pulseLength = 6.666666666f;
      envelope.depth = 16;
      envelope.levels = 3;

      envelope.offsets[0] = 0;
      envelope.offsets[1] = 7;
      envelope.offsets[2] = -7;
      envelope.flag = false;
      envelope.spacing = 4;

      envelope.points[0] = 10;
      envelope.points[1] = 20;
      envelope.points[2] = 30;
      envelope.points[3] = 40;
      envelope.lines = 4;
      envelope.steps[0] = 1250;
      envelope.steps[1] = 2000;
      envelope.steps[2] = 3200;
      envelope.steps[3] = 4000;
      envelope.pitch = 8;
      envelope.scaleValue = 6.666666666f;
      envelope.step = 1;

      envelope.weights[0] = 0;
      envelope.sensitivity = 3;
      envelope.mask[0] = 255;
      envelope.mask[1] = 128;
      envelope.mask[2] = 64;

      envelope.enabled = false;

      synchronized (this) {
      }

      // Runs last because the labels it creates are sized from params.width set above.
      resetDefaults();
   }

   @Override
   public void applyMode(boolean flag)
   {
      // Stored first so the rest of the profile, including createOptions and createCoordinates,
      // sees the new mode.
      simulated = flag;

      if (!flag) {
         params.scale = 10;
         params.offset = 2.6354473F;
         params.inverted = false;
         params.width = 256;
         params.height = 512;

         params.sizes[0] = 512;
         params.sizes[1] = 512;
         params.sizes[2] = 512;
         params.sizes[3] = 512;

         params.depths[0] = 30;
         params.depths[1] = 60;
         params.depths[2] = 90;
         params.depths[3] = 120;

         int[] table = new int[256];
         final int shift = 4;
         for (int i = 0; i < table.length; i++)
            table[i] = Tables.table[(shift << 8) + i] << 8;
         params.table = table;
         params.range = 40000000;

         params.angles[0] = 3;
         params.angles[1] = 6;
         params.angles[2] = 9;
         params.angles[3] = 12;

         filter.channels = 1;
         filter.order = 2;
         filter.ranges[0][0] = 10;
         filter.ranges[0][1] = 20;
         filter.ranges[1][0] = 10;
         filter.ranges[1][1] = 30;
         filter.ranges[2][0] = 15;
         filter.ranges[2][1] = 40;
         filter.ranges[3][0] = 15;
         filter.ranges[3][1] = 60;

         filter.limits[0][0] = 10;
         filter.limits[0][1] = 20;
         filter.limits[1][0] = 10;
         filter.limits[1][1] = 25;
         filter.limits[2][0] = 15;
         filter.limits[2][1] = 30;
         filter.limits[3][0] = 15;
         filter.limits[3][1] = 40;
         filter.count = 3;
         filter.offsets[0] = 0;
         filter.offsets[1] = 7;
         filter.offsets[2] = -7;
         filter.low = 6.5f;
         filter.high = 8;

         envelope.mode = 4;
         envelope.values[0] = 10;
         envelope.values[1] = 20;
         envelope.values[2] = 30;
         envelope.values[3] = 40;

         envelope.gainIndex = 10;
         envelope.count = 16;
         envelope.samples = params.height / 3;

         envelope.stride = 16;
         envelope.maxIndex = 64;
         envelope.decim = 4;
         envelope.freqs[0] = 1250;
         envelope.freqs[1] = 2000;
         envelope.freqs[2] = 3200;
         envelope.freqs[3] = 4000;
         envelope.pulseLength = 6.666666666f;
         envelope.depth = 16;
         envelope.levels = 3;

         envelope.offsets[0] = 0;
         envelope.offsets[1] = 7;
         envelope.offsets[2] = -7;
         envelope.flag = false;
         envelope.spacing = 4;

         envelope.points[0] = 10;
         envelope.points[1] = 20;
         envelope.points[2] = 30;
         envelope.points[3] = 40;
         envelope.lines = 4;
         envelope.steps[0] = 1250;
         envelope.steps[1] = 2000;
         envelope.steps[2] = 3200;
         envelope.steps[3] = 4000;
         envelope.pitch = 8;
         envelope.scaleValue = 6.666666666f;
         envelope.step = 1;

         envelope.weights[0] = 0;
         envelope.sensitivity = 3;
         envelope.mask[0] = 255;
         envelope.mask[1] = 128;
         envelope.mask[2] = 64;
      } else {
         // The simulated set differs from hardware in a few places. The offset is 1.3177236F (half
         // of 2.6354473F), the width is 128 instead of 256, and the filter count is 1 instead of
         // 3, with only offsets[0] written. Envelope stride and maxIndex are not set here, so they
         // keep their earlier values.
         params.scale = 10;
         params.offset = 1.3177236F;
         params.inverted = false;
         params.width = 128;

         params.height = 512;
         params.sizes[0] = 512;
         params.sizes[1] = 512;
         params.sizes[2] = 512;
         params.sizes[3] = 512;

         params.depths[0] = 30;
         params.depths[1] = 60;
         params.depths[2] = 90;
         params.depths[3] = 120;

         int[] table = new int[256];
         final int shift = 4;
         for (int i = 0; i < table.length; i++)
            table[i] = Tables.table[(shift << 8) + i] << 8;
         params.table = table;
         params.range = 40000000;

         params.angles[0] = 3;
         params.angles[1] = 6;
         params.angles[2] = 9;
         params.angles[3] = 12;

         filter.channels = 1;
         filter.order = 2;
         filter.ranges[0][0] = 10;
         filter.ranges[0][1] = 20;
         filter.ranges[1][0] = 10;
         filter.ranges[1][1] = 30;
         filter.ranges[2][0] = 15;
         filter.ranges[2][1] = 40;
         filter.ranges[3][0] = 15;
         filter.ranges[3][1] = 60;

         filter.limits[0][0] = 10;
         filter.limits[0][1] = 20;
         filter.limits[1][0] = 10;
         filter.limits[1][1] = 25;
         filter.limits[2][0] = 15;
         filter.limits[2][1] = 30;
         filter.limits[3][0] = 15;
         filter.limits[3][1] = 40;
         filter.count = 1;
         filter.offsets[0] = 0;
         filter.low = 6.5f;
         filter.high = 8;

         envelope.mode = 4;
         envelope.values[0] = 10;
         envelope.values[1] = 20;
         envelope.values[2] = 30;
         envelope.values[3] = 40;

         envelope.gainIndex = 10;
         envelope.count = 16;
         envelope.samples = params.height / 3;

         envelope.decim = 4;
         envelope.freqs[0] = 1250;
         envelope.freqs[1] = 2000;
         envelope.freqs[2] = 3200;
         envelope.freqs[3] = 4000;
         envelope.pulseLength = 6.666666666f;
         envelope.depth = 16;
         envelope.levels = 3;

         envelope.offsets[0] = 0;
         envelope.offsets[1] = 7;
         envelope.offsets[2] = -7;
         envelope.flag = false;
         envelope.spacing = 4;

         envelope.points[0] = 10;
         envelope.points[1] = 20;
         envelope.points[2] = 30;
         envelope.points[3] = 40;
         envelope.lines = 4;
         envelope.steps[0] = 1250;
         envelope.steps[1] = 2000;
         envelope.steps[2] = 3200;
         envelope.steps[3] = 4000;
         envelope.pitch = 8;
         envelope.scaleValue = 6.666666666f;
         envelope.step = 1;

         envelope.weights[0] = 0;
         envelope.sensitivity = 3;
         envelope.mask[0] = 255;
         envelope.mask[1] = 128;
         envelope.mask[2] = 64;
      }

      // The envelope stays disabled in both modes.
      envelope.enabled = false;

      // Rebuilds the labels, since the width may have changed between 256 and 128.
      resetDefaults();
   }

   @Override
   public FrameBuffer createBuffer()
   {
      return new FrameBuffer((int) params.width, 32, 1);
   }

   @Override
   public int decodeMode(byte value)
   {
      // Masking with 0x70 before the shift keeps only bits 4 to 6, so the result is always 0 to 7,
      // even for negative bytes. For example, 0x35 gives 3, and 0xF5 (sign-extended to 0xFFFFFFF5)
      // gives 7.
      return (value & 0x70) >> 4;
   }

   @Override
   public void resetDefaults()
   {
      super.resetDefaults();
      // Timeout 0x28 is 40.
      setTimeout(0x28);

      setKeepScreenOn(false);
      LabelRenderer devDesc = LabelRenderer.getInstance(null);
      // The info and B-line labels span the full params.width at offsets -30 and 30. The exam
      // label is rendered at half that width.
      infoView = ViewUtils.createLabel((int) params.width,
            2,
            -30,
            devDesc,
            getModelName());
      bLineLabel = ViewUtils.createLabel((int) params.width,
            2,
            30,
            devDesc,
            getTransducerName());
      examLabel = devDesc.render(
            getProbeName(),
            (int) params.width / 2);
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
   public ProfileBase duplicate()
   {
      // The constructor always produces hardware settings, so applyMode brings the copy into this
      // profile's mode, including its resetDefaults call.
      ProfileBase copy = new UscScanner(name);
      copy.applyMode(simulated);
      return copy;
   }
}
