/*
 * Declares one method that encodes a byte frame from float, int and string inputs.
 */
package app.imaging;

public interface FrameFormatter
{

    public abstract byte[] encodeFrame(byte abyte0[], float f, int i, String s);
}
