package app.device.profiles;

import java.io.Serializable;

/**
 * Scan-conversion geometry of a probe: scan lines, samples per line, the array's radius (convex
 * and phased) or element pitch (linear), the aperture angle, the steering angle and the sample
 * spacing at each of the four depth steps.
 */
public class Coordinates implements Serializable {
    public int lines;
    public int samples;
    /** Radius of the array in mm; 0 for a linear array, which uses pitch instead. */
    public double radius;
    /** Full aperture angle in radians. */
    public double angle;
    /** Steering angle in radians. */
    public double steer;
    /** Element pitch in mm of a linear array. */
    public double pitch;
    public boolean linear;
    /** Sample spacing in mm for depth steps 0..3. */
    public float[] spacing;
    /** The two options UL-1H and PL-1C switch on for their linear geometry. */
    public boolean optionA;
    public boolean optionB;
    /** Set by the session once the geometry is in use. */
    public boolean ready;

    /** Convex or phased array. */
    public void configure(int lines, int samples, double radius, double angle, double steer, float[] spacing) {
        this.lines = lines;
        this.samples = samples;
        this.radius = radius;
        this.angle = angle;
        this.steer = steer;
        this.spacing = spacing;
        this.linear = false;
        this.pitch = lines > 1 ? radius * angle / (lines - 1) : 0;
    }

    /** Linear array: element pitch in mm; the aperture is pitch times the line count. */
    public void configure(int lines, int samples, float pitch, float steer, float[] spacing) {
        this.lines = lines;
        this.samples = samples;
        this.pitch = pitch;
        this.steer = steer;
        this.spacing = spacing;
        this.linear = true;
        this.radius = 0;
        this.angle = 0;
    }

    public void configure(boolean optionA, boolean optionB) {
        this.optionA = optionA;
        this.optionB = optionB;
    }

    /**
     * The lines of one frame as this geometry passes them on: a copy of the input. Subclasses that
     * split a frame into blocks (DualChannelEncoder) override it.
     */
    public byte[] encode(byte[] bytes, int offset, int length) {
        byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, bytes.length);
        return copy;
    }

    /** What a Coordinates can take its geometry from: the profiles. */
    public interface Owner {
        void configureCoordinates(Coordinates coordinates);
    }

    /** Takes the geometry from its owner's settings. */
    public void attach(Owner owner) {
        owner.configureCoordinates(this);
    }
}
