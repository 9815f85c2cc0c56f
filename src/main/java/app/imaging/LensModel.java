/*
 * Builds a LensMap from image size and lens geometry, with the angle converted to radians, and
 * keeps a list of weighted byte frames.
 */
package app.imaging;

import java.util.ArrayList;
import java.util.List;

public class LensModel
{
    public static class Frame
    {
        public byte[] data;
        public float weight;
    }

    public LensMap lens;
    public List<Frame> frames = new ArrayList<>();

    public LensModel(int width, int height, float z, float size, float angle, float focus) {
        // angle is given in degrees
        double angleRad = angle / 180.0f * Math.PI;
        // For example, 90 degrees becomes about 1.5708 radians.
        lens = new LensMap(width, height, z, size, (float) angleRad, focus);
    }
}
