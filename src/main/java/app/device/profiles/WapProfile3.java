package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Applied to every id, with no prefix check.
 */
public class WapProfile3 extends ProfileBase {
    public WapProfile3(String id)
    {
	super(id);

    setCode("WAP");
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
    channel.thresholds[2] = 220;
    channel.thresholds[3] = 305;

    int[] table = new int[256];
    // Row 4 of Tables.gamma (offsets 1024 to 1279), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.gamma[256*4+i];
    channel.lookupTable = table;
    channel.clockRate = 4.0E7f;
    channel.steps[0] = 9;
    channel.steps[1] = 16;
    channel.steps[2] = 22;
    channel.steps[3] = 31;

    filter.type = 1;
    // One column per row, so only index [n][0] of startTable and endTable is written.
    filter.channels = 1;
    filter.startTable[0][0]=40.0f;
	filter.startTable[1][0]=60.0f;
	filter.startTable[2][0]=80.0f;
	filter.startTable[3][0]=100.0f;
    
    filter.endTable[0][0]=40.0f;
	filter.endTable[1][0]=60.0f;
	filter.endTable[2][0]=80.0f;
	filter.endTable[3][0]=100.0f;
    
    filter.count = 3;
    // Three taps, matching filter.count = 3.
    filter.tapOffsets[0] = 0;
    filter.tapOffsets[1] = 7;
    filter.tapOffsets[2] = -7;
    
    filter.startLevel = 3.2f;
    filter.endLevel = 5.0f;
    
    config.getClass();
    config.stageCount = 4;
    config.levels[0] = 40.0f;
	config.levels[1] = 60.0f;
    config.levels[2] = 80.0f;
    config.levels[3] = 100.0f;
    config.gain = 20;
    config.bufferSize = 16;
    // 512 * 2 / 5 = 204 with integer division. This depends on sampleCount being set first.
    config.lineLength = channel.sampleCount * 2 / 5;
    config.alignment = 16;
    config.maxDepth = 64;
    config.decimation = 4;
    config.freqsA[0] = 1000;
    config.freqsA[1] = 1250;
    config.freqsA[2] = 1600;
    config.freqsA[3] = 2000;
    config.scaleFactor = 2.5f;
    config.windowSize = 16;
    // Three offsets follow, matching shift = 3. order = 1 goes with the single offsetTable entry.
    config.shift = 3;
    config.offsets[0] = 0;
    config.offsets[1] = 7;
    config.offsets[2] = -7;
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
      setAutoStart(true);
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
    public ScanlineTransform createFilterSettings()
    {
      ScanlineTransform settings = new ScanlineTransform();
      // 512 / 2 = 256 per row, and blockSize is the full 512.
      settings.rowLength = channel.sampleCount/2;
	  settings.blockSize = channel.sampleCount;
      settings.flipEnabled = true;
      settings.cropEnabled = true;
      settings.halfResolution = false;
      return settings;
    }

  @Override
  public CodecState createSettings()
  {
    CodecState settings = new CodecState();
    settings.mode = 2;
    return settings;
  }

  @Override
  public Coordinates createDisplayModel()
  {
    float[] angles = new float[4];
    for(int i=0;i<4;i++) angles[i] = computeAngle(i);
    double scaleX = 60.0f;
    // 1.0471975511965976 equals π/3, the same value as channel.angle, and the next literal equals
    // 7π/180. These literals do not follow channel.angle if it changes.
    double angleX = 1.0471975511965976d;
    double angleY = 0.12217304763960307d;
    int lines = channel.lineCount;
    int samples = channel.sampleCount;
    Coordinates model = new Coordinates();
    model.initSector(lines, samples, scaleX, angleX, angleY, angles);
    return model;
  }
  
  @Override
  public ScanBuffer createBuffer()
  {
	return new ScanBuffer(channel.lineCount, 32);
  }

  @Override
  public boolean isEnabled() { return true; }
  
  @Override
  public int getChannelCount() { return 2; }
}
