/*
 * Sets the WHP prefix and a settings and gain preset for any id, with no prefix check. The table
 * comes from row 5 of Tables.curves, and the gains use two-column bands. Fields not assigned here,
 * including every ranges field, keep whatever super(id) left.
 */
package app.device.profiles;

public class WhpProfile5 extends LinearProfile {

	public WhpProfile5(String id) {

		super(id);
		setPrefix("WHP");

		settings.exposure = 100e3f;
		settings.apertureAngle = Codec.angleFromRange(25.6f);
		settings.flag = true;
		settings.width = 128;
		settings.height = 512;
		settings.curve[0] = 512;
		settings.curve[1] = 512;
		settings.curve[2] = 512;
		settings.curve[3] = 512;
		settings.thresholds[0] = 20;
		settings.thresholds[1] = 30;
		settings.thresholds[2] = 40;
		settings.thresholds[3] = 55;
		settings.table = new int[256];
		for (int i = 0; i < 256; ++i)
			settings.table[i] = (Tables.curves[5 * 256 + i]) * 256;
		settings.scale = 5e7f;
		settings.divisors[0] = 3;
		settings.divisors[1] = 4;
		settings.divisors[2] = 5;
		settings.divisors[3] = 7;

		gains.order = 2;
		gains.bands[0][0] = 6f;
		gains.bands[0][1] = 12f;
		gains.bands[1][0] = 9f;
		gains.bands[1][1] = 15f;
		gains.bands[2][0] = 9f;
		gains.bands[2][1] = 20f;
		gains.bands[3][0] = 9f;
		gains.bands[3][1] = 25f;
		gains.rangesB[0][0] = 6f;
		gains.rangesB[1][0] = 9f;
		gains.rangesB[2][0] = 12f;
		// Only column 0 of rangesB is written, while bands fills both columns.
		gains.rangesB[3][0] = 15f;
		gains.attack = 8f;
		gains.release = 12f;
	}
}
