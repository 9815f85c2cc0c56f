/*
 * Fills a single fixed preset for ids starting "PA-1C ". The profile reports color support,
 * session mode 0 and a three-channel codec. createTransform builds a scanline transform sized from
 * settings.height as it stands when called.
 */
package app.device.profiles;

public class PaOneCProfile extends ProfileBase {

	public PaOneCProfile(String id) {

		super(id);
		// Any other id returns here, with no prefix, no preset and no defaults or delay applied.
		if (!id.startsWith("PA-1C ")) return;
		setPrefix("WPA");

		settings.exposure = 0f;
		settings.apertureAngle = 0.87266463f;
		settings.flag = false;
		settings.width = 128;
		settings.height = 512;
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;
		settings.thresholds[0] = 90;
		settings.thresholds[1] = 120;
		settings.thresholds[2] = 140;
		settings.thresholds[3] = 160;
		settings.table = new int[256];
		for (int i = 0; i < 256; ++i)
			settings.table[i] = Tables.curves[4 * 256 + i] * 256;
		settings.scale = 4e7f;
		settings.divisors[0] = 9;
		settings.divisors[1] = 12;
		settings.divisors[2] = 14;
		settings.divisors[3] = 16;

		gains.mode = 1;
		gains.order = 1;
		gains.bands[0][0] = 40f;
		gains.bands[1][0] = 60f;
		gains.bands[2][0] = 80f;
		gains.bands[3][0] = 100f;
		gains.rangesB[0][0] = 40f;
		gains.rangesB[1][0] = 60f;
		gains.rangesB[2][0] = 80f;
		gains.rangesB[3][0] = 100f;
		// A count of 3 goes with the three offsets written just below: 0, -7 and 7.
		gains.count = 3;
		gains.offsets[0] = 0;
		gains.offsets[1] = -7;
		gains.offsets[2] = 7;
		gains.attack = 5f;
		gains.release = 6.5f;

		ranges.stageCount = 4;
		ranges.levels[0] = 40f;
		ranges.levels[1] = 60f;
		ranges.levels[2] = 80f;
		ranges.levels[3] = 100f;
		ranges.attack = 20;
		ranges.blockSize = 16;
		// Integer result 2 * 512 / 5 = 204.
		ranges.span = 2 * settings.height / 5;
		ranges.alignment = 16;
		ranges.maxDepth = 64;
		ranges.depth = 4;
		ranges.frequencies[0] = 2000;
		ranges.frequencies[1] = 2500;
		ranges.frequencies[2] = 3200;
		ranges.frequencies[3] = 4000;
		ranges.ratio = 5f;
		ranges.taps = 16;
		ranges.order = 1;
		ranges.offsets[0] = 0;
		ranges.enabled = false;
		ranges.passes = 4;
		ranges.thresholds[0] = 40;
		ranges.thresholds[1] = 60;
		ranges.thresholds[2] = 80;
		ranges.thresholds[3] = 100;
		ranges.pwPrfCount = 4;
		ranges.bands[0] = 2000;
		ranges.bands[1] = 2500;
		ranges.bands[2] = 3200;
		ranges.bands[3] = 4000;
		ranges.spacing = 8;
		ranges.scale = 5f;
		ranges.mode = 1;
		ranges.offsetsB[0] = 0;
		ranges.levelCount = 3;
		ranges.weights[0] = 255;
		ranges.weights[1] = 128;
		ranges.weights[2] = 64;
		ranges.active = false;
		synchronized (this) {
		}
		super.applyDefaults();
		// Called after super.applyDefaults, so the delay of 40 replaces whatever the base defaults
		// set.
		setDelay(40);
	}

	@Override
	public boolean supportsColor() {
		return true;
	}

	@Override
	public int getSessionMode() {
		return 0;
	}

	@Override
	public CodecState createCodecState() {

		CodecState state = new CodecState();
		state.mode = 2;
		state.channelCount = 3;
		return state;
	}

	@Override
	public ScanlineTransform createTransform() {

		ScanlineTransform transform = new ScanlineTransform();
		// blockSize takes settings.height (512) and rowLength half of it (256). Both are read at
		// call time, so a later change to height changes the next transform.
		transform.rowLength = (transform.blockSize = settings.height) / 2;
		transform.flipEnabled = true;
		transform.cropEnabled = true;
		transform.halfResolution = false;
		return transform;
	}
}
