package app.device.imaging;

/**
 * Turns a USB frame (width lines of height samples, line after line) into the lines a BData
 * shows, in screen order: a flipped probe sends its lines in reverse.
 */
public class ImageConverter {
    public static ImageConverter instance;

    /** The session's mode flags, kept with the frame. */
    public int modeFlags;
    public boolean flipped;

    public static synchronized ImageConverter getInstance() {
        if (instance == null)
            instance = new ImageConverter();
        return instance;
    }

    public void setModeFlags(int modeFlags) {
        this.modeFlags = modeFlags;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public byte[] convert(byte[] raw, int width, int height) {
        byte[] lines = new byte[width * height];
        for (int l = 0; l < width; l++) {
            int from = flipped ? width - 1 - l : l;
            System.arraycopy(raw, from * height, lines, l * height, height);
        }
        return lines;
    }
}
