package app.imaging;

/**
 * Holds the colour transmit frequency under the fixed key color_f0, stored as given.
 */
public class ColorFrequencyParam extends ConfigNode {
    public float frequency;

    public ColorFrequencyParam(float frequency) {
        key = "color_f0";
        this.frequency = frequency;
    }
}
