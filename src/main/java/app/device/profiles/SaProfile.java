package app.device.profiles;

import app.ui.helpers.ViewUtils;

/**
 * Configures only ids starting with "SX-4CSA ", trailing space included. Any other id returns
 * early with the superclass state and no preference reads.
 */
public class SaProfile extends ProfileBase {
    public SaProfile(String id) {
        super(id);
        
        if(!id.startsWith("SX-4CSA ")) return;
        setCode("WAP");

        channel.frequency = 60.0f;
        channel.angle = 1.0471976f;
        channel.linear = false;
        channel.lineCount = 160;
        channel.sampleCount = 512;

        int freq = 512;
        channel.gridSizes[0] = freq;
        channel.gridSizes[1] = freq;
        channel.gridSizes[2] = freq;
        channel.gridSizes[3] = freq;
        
        channel.thresholds[0] = 90;
        channel.thresholds[1] = 160;
        channel.thresholds[2] = 220;
        channel.thresholds[3] = 305;
    
    int[] table = new int[256];
    for(int i=0;i<256;i++) {
    // Row 4 of Tables.gamma (offsets 1024 to 1279), with each entry multiplied by 256.
    table[i] = 256 * Tables.gamma[256*4+i];
    }
    channel.lookupTable = table;

    channel.clockRate = 4.0E7f;
    channel.steps[0] = 9;
    channel.steps[1] = 16;
    channel.steps[2] = 22;
    channel.steps[3] = 31;

    filter.type = 1;

    int count = 1;
    // One column per row, so only index [n][0] of startTable and endTable is written.
    filter.channels = count;
    filter.startTable[0][0] = 40.0f;
    filter.startTable[1][0] = 60.0f;
    filter.startTable[2][0] = 80.0f;
    filter.startTable[3][0] = 100.0f;
    filter.getClass();
    filter.endTable[0][0] = 40.0f;
    filter.endTable[1][0] = 60.0f;
    filter.endTable[2][0] = 80.0f;
    filter.endTable[3][0] = 100.0f;
    filter.count = 3;
    // Three taps, matching filter.count = 3.
    filter.tapOffsets[0] = 0;
    filter.tapOffsets[1] = -7;
    filter.tapOffsets[2] = 7;
    filter.startLevel = 3.2f;
    filter.endLevel = 5.0f;

    config.getClass();
    Config cfg = config;
    cfg.stageCount = 4;
    cfg.levels[0] = 40.0f;
    cfg.levels[1] = 60.0f;
    cfg.levels[2] = 80.0f;
    cfg.levels[3] = 100.0f;
    cfg.gain = 20;
    cfg.bufferSize = 16;
    // 512 * 2 / 5 = 204 with integer division. This depends on sampleCount being set first.
    cfg.lineLength = channel.sampleCount * 2 / 5;
    cfg.alignment = 16;
    cfg.maxDepth = 80;
    cfg.decimation = 4;
    cfg.freqsA[0] = 1000;
    cfg.freqsA[1] = 1250;
    cfg.freqsA[2] = 1600;
    cfg.freqsA[3] = 2000;
    cfg.scaleFactor = 2.5f;
    cfg.windowSize = 16;
    // shift = 1 goes with the single offsets entry, and order = 1 goes with the single offsetTable
    // entry.
    cfg.shift = 1;
    cfg.offsets[0] = 0;
    cfg.invert = false;
    cfg.mode = 4;
    // Integer copy of cfg.levels, so change both together.
    cfg.levelTable[0] = 40;
    cfg.levelTable[1] = 60;
    cfg.levelTable[2] = 80;
    cfg.levelTable[3] = 100;
    cfg.repeat = 4;
    cfg.freqsB[0] = 1250;
    cfg.freqsB[1] = 1600;
    cfg.freqsB[2] = 2000;
    cfg.freqsB[3] = 2500;
    cfg.depth = 8;
    cfg.ratio = 2.5f;
    cfg.order = 1;
    cfg.offsetTable[0] = 0;
    cfg.tapCount = 3;
    cfg.weights[0] = 255;
    cfg.weights[1] = 128;
    cfg.weights[2] = 64;
    cfg.flipped = false;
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
  public CodecState createSettings() {
    CodecState settings = new CodecState();
    settings.frameLength = 2;
    return settings;
  }

  @Override
  public Coordinates createDisplayModel() {
    float[] angles = new float[4];
    for (int i = 0; i < 4; i++) {
      angles[i] = computeAngle(i);
    }
    // Equals π/3, the same value as channel.angle, and angleStart equals 7π/180. These literals do
    // not follow channel.angle if it changes.
    double angleStep = 1.0471975511965976;
    double angleStart = 0.12217304763960307;
    Coordinates model = new Coordinates();
    model.initSector(channel.lineCount, channel.sampleCount, 60.0D, angleStep, angleStart, angles);
    return model;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }

  @Override
  public int getChannelCount() {
    return 2;
  }
}
