package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Configures only ids starting with "SX-1CSSB " or "SX-1CTSB ", trailing space included. Any other
 * id gets only the superclass state and skips the preference reads.
 */
public class SsbProfile extends ProfileBase {
    public SsbProfile(String id)
    {
	super(id);
	
	if(id.startsWith("SX-1CSSB ") || id.startsWith("SX-1CTSB ")) {
    
    setCode("WLP");
    channel.frequency = 100000.0f;
    channel.angle = Codec.toRadians(38.4f);
    channel.getClass();
    channel.linear = true;
    channel.lineCount = 128;
    channel.sampleCount = 512;
    channel.gridSizes[0] = 502;
    channel.gridSizes[1] = 502;
    channel.gridSizes[2] = 502;
    channel.gridSizes[3] = 502;
    channel.thresholds[0] = 20;
    channel.thresholds[1] = 40;
    channel.thresholds[2] = 60;
    channel.thresholds[3] = 80;

    int[] table = new int[256];
    // Row 4 of Tables.gamma (offsets 1024 to 1279), with each entry multiplied by 256.
    for(int i=0;i<256;i++) table[i] = 256 * Tables.gamma[1024+i];
    channel.lookupTable = table;
    channel.clockRate = 4.0E7f;
    channel.steps[0] = 2;
    channel.steps[1] = 4;
    channel.steps[2] = 6;
    channel.steps[3] = 8;

    filter.type = 0;
    // Two columns per row, matching filter.channels = 2.
    filter.channels = 2;
    filter.startTable[0][0]=6.0f;
    filter.startTable[0][1]=15.0f;
    filter.startTable[1][0]=9.0f;
    filter.startTable[1][1]=20.0f;
    filter.startTable[2][0]=12.0f;
    filter.startTable[2][1]=25.0f;
    filter.startTable[3][0]=15.0f;
    filter.startTable[3][1]=30.0f;

    filter.getClass();
    filter.endTable[0][0]=4.0f;
    filter.endTable[0][1]=9.0f;
    filter.endTable[1][0]=9.0f;
    filter.endTable[1][1]=15.0f;
    filter.endTable[2][0]=9.0f;
    filter.endTable[2][1]=20.0f;
    filter.endTable[3][0]=12.0f;
    filter.endTable[3][1]=25.0f;
    
    filter.startLevel = 7.5f;
    filter.endLevel = 10.0f;
    
    config.getClass();
    config.stageCount = 4;
    config.levels[0] = 6.0f;
    config.levels[1] = 12.0f;
    config.levels[2] = 20.0f;
    config.levels[3] = 25.0f;
    config.gain = 10;
    config.bufferSize = 16;
    // 512 * 3 / 7 = 219, since integer division drops the .43. This depends on sampleCount being
    // set above.
    config.lineLength = channel.sampleCount * 3 / 7;
    config.alignment = 16;
    config.maxDepth = 64;
    config.decimation = 4;
    config.freqsA[0] = 1250;
    config.freqsA[1] = 2000;
    config.freqsA[2] = 3200;
    config.freqsA[3] = 4000;
    config.scaleFactor = 5.0f;
    config.windowSize = 16;
    config.shift = 5;
    // Five offsets, matching shift = 5. offsetTable repeats them with order = 5.
    config.offsets[0] = 0;
    config.offsets[1] = 7;
    config.offsets[2] = 12;
    config.offsets[3] = -7;
    config.offsets[4] = -12;
    config.invert = true;
    config.mode = 4;
    // Integer copy of config.levels, so change both together.
    config.levelTable[0] = 6;
    config.levelTable[1] = 12;
    config.levelTable[2] = 20;
    config.levelTable[3] = 25;
    config.repeat = 4;
    config.freqsB[0] = 1250;
    config.freqsB[1] = 2000;
    config.freqsB[2] = 3200;
    config.freqsB[3] = 4000;
    config.depth = 8;
    // Equal to scaleFactor above. Keep the two in step.
    config.ratio = 5.0f;
    config.order = 5;
    config.offsetTable[0] = 0;
    config.offsetTable[1] = 7;
    config.offsetTable[2] = 12;
    config.offsetTable[3] = -7;
    config.offsetTable[4] = -12;
    config.tapCount = 3;
    config.weights[0] = 255;
    config.weights[1] = 128;
    config.weights[2] = 64;
    config.flipped = true;
    
    synchronized(this)
    {
      super.setupDefaults();
      setTimeoutMs(40);
      setAutoStart(true);
    }
    
    // With no stored value, the count defaults to 128 / 2 = 64.
    SettingsStore settings = SettingsStore.getInstance(null);
    String prefKey0 = getLowKey();
    sweepLow = ViewUtils.readIntPref(channel.lineCount, 2, -30, settings, prefKey0);
    String prefKey1 = getHighKey();
    sweepHigh = ViewUtils.readIntPref(channel.lineCount, 2, 30, settings, prefKey1);
    String prefKey2 = getCountKey();
    sweepCount = settings.getInt(prefKey2, channel.lineCount/2);
  }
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
    float scaleX = 0.3f;
    float scaleY = 0.122173056f;
    int lines = channel.lineCount;
    int samples = channel.sampleCount;
    return ViewUtils.createCoordinates(lines, samples, scaleX, scaleY, angles);
  }
  
  @Override
  public ScanBuffer createBuffer()
  {
	// FrameBuffer is returned through the ScanBuffer type, so it must remain assignable to
	// ScanBuffer.
	return new FrameBuffer(channel.lineCount, 32);
  }

  @Override
  public boolean isEnabled() { return true; }
  @Override
  public boolean isActive() { return true; }
}
