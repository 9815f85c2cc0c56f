package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Applied to every id, with no prefix check.
 */
public class UscProfile3 extends BaseProfile2 {
    public UscProfile3(String id)
    {
	super(id);

    setCode("USC");
    channel.frequency = 60.0f;
    channel.angle = 1.0471976f;
    channel.linear = false;
    channel.lineCount = 160;
    channel.sampleCount = 512;
    channel.gridSizes[0] = 512;
    channel.gridSizes[1] = 512;
    channel.gridSizes[2] = 512;
    channel.gridSizes[3] = 512;
    channel.thresholds[0] = 90;
    channel.thresholds[1] = 160;
    channel.thresholds[2] = 200;
    channel.thresholds[3] = 240;

    int[] table = new int[256];
    // Row 4 of Tables.gamma (offsets 1024 to 1279), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.gamma[256*4+i];
    channel.lookupTable = table;
    channel.clockRate = 4.0E7f;
    channel.steps[0] = 9;
    channel.steps[1] = 16;
    channel.steps[2] = 20;
    channel.steps[3] = 24;

    filter.type = 1;
    
    filter.channels = 1;
    filter.startTable[0][0]=40.0f;
    filter.startTable[1][0]=60.0f;
    filter.startTable[2][0]=80.0f;
    filter.startTable[3][0]=100.0f;

    filter.getClass();
    filter.endTable[0][0]=40.0f;
    filter.endTable[1][0]=60.0f;
    filter.endTable[2][0]=80.0f;
    filter.endTable[3][0]=100.0f;
    
    filter.startLevel = 3.2f;
    filter.endLevel = 4.0f;
    // One tap at offset 0, matching count = 1.
    filter.count = 1;
    filter.tapOffsets[0] = 0;
    
    config.getClass();
    config.stageCount = 4;
    config.levels[0] = 40.0f;
    config.levels[1] = 60.0f;
    config.levels[2] = 80.0f;
    config.levels[3] = 100.0f;
    config.gain = 10;
    config.bufferSize = 16;
    // 512 / 3 = 170 with integer division. This depends on sampleCount being set above.
    config.lineLength = channel.sampleCount / 3;
    config.alignment = 16;
    config.maxDepth = 48;
    config.decimation = 4;
    config.freqsA[0] = 800;
    config.freqsA[1] = 1250;
    config.freqsA[2] = 1600;
    config.freqsA[3] = 2000;
    config.scaleFactor = 2.5f;
    config.windowSize = 16;
    // shift = 1 goes with the single offsets entry, and order = 1 goes with the single offsetTable
    // entry.
    config.shift = 1;
    config.offsets[0] = 0;
    config.invert = false;
    config.mode = 4;
    // Integer copy of config.levels, so change both together.
    config.levelTable[0] = 40;
    config.levelTable[1] = 60;
    config.levelTable[2] = 80;
    config.levelTable[3] = 100;
    config.repeat = 4;
    config.freqsB[0] = 1250;
    config.freqsB[1] = 1600;
    config.freqsB[2] = 2000;
    config.freqsB[3] = 2500;
    config.depth = 8;
    config.ratio = 2.5f;
    config.order = 1;
    config.offsetTable[0] = 0;
    config.tapCount = 3;
    config.weights[0] = 255;
    config.weights[1] = 128;
    config.weights[2] = 64;
    config.flipped = false;
    
    synchronized(this)
    {
      super.setupDefaults();
      setTimeoutMs(40);
      // Auto-start is turned off here.
      setAutoStart(false);
    }
    
    // Reads channel.lineCount, so it must stay after lineCount is set. With no stored value, the
    // count defaults to 160 / 2 = 80.
    SettingsStore settings = SettingsStore.getInstance(null);
    String prefKey0 = getLowKey();
    sweepLow = ViewUtils.readIntPref(channel.lineCount, 2, -30, settings, prefKey0);
    String prefKey1 = getHighKey();
    sweepHigh = ViewUtils.readIntPref(channel.lineCount, 2, 30, settings, prefKey1);
    String prefKey2 = getCountKey();
    sweepCount = settings.getInt(prefKey2, channel.lineCount/2);
  }

  @Override
  public CodecState createSettings()
  {
    int bits = 2;
    CodecState settings = new CodecState();
    settings.mode = bits;
    settings.active = false;
    return settings;
  }

  @Override
  public CameraSessionBase createCache()
  {
    DeviceController view = (DeviceController) super.createCache();
    view.sectorCount = this.channel.lineCount;
    // The same 32 is passed as the second ScanBuffer argument in createBuffer.
    view.extraSectorCount = 32;
	return view;
  }
  
  @Override
  public ScanBuffer createBuffer()
  {
	return new ScanBuffer(channel.lineCount, 32);
  }
  
  @Override
  public boolean isEnabled() { return true; }

  @Override
  public int getChannelCount() {return 0;}

    @Override
    public int maxLevel(int ch, boolean inverted) {
        // Channels 0 and 1 get 159 when inverted and 90 otherwise. Every other index gets 159
        // regardless of inverted.
        return ch == 0 || ch == 1 ? (inverted ? 159 : 90) : 159;
    }

    @Override
    public int getNibble(byte b) {
        // Keeps bits 4 to 6 only, so the result is 0 to 7 even for negative bytes.
        return (b & 0x70) >> 4;
    }
}
