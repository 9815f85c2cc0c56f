/*
 * Merges three consecutive frames of one channel into a single image through a lens map. The
 * constructor builds one LensModel per entry of lines. encodeFrame picks the model by frame index
 * and keeps that model's last three frames. Once it holds a positive, a zero and a negative
 * weighted frame, it blends the zero frame with samples from the other two, taken through the
 * model's forward and inverse tables. The frame list and output buffer persist across calls, so
 * frames for one index must arrive in order.
 */
package app.imaging;

public class ChannelProcessor implements FrameFormatter {

    /**
     * One model per lens line, indexed by the frame index passed to encodeFrame.
     */
    public LensModel[] channels;

    public ChannelProcessor(int xPixels, int yPixels, float chord,
                            float angle, float dist, float[] lines, float column) {

        channels = new LensModel[lines.length];
        for (int i=0; i<lines.length; ++i)
        {
            LensModel channel = new LensModel(xPixels, yPixels, chord, angle, dist, lines[i]);
            channels[i] = channel;
        }

    }

    @Override
    public byte[] encodeFrame(byte[] data, float offset, int lastFrameIndex, String sub) {
        // An index with no model passes the frame through unchanged instead of buffering it.
        if (lastFrameIndex < 0 || lastFrameIndex >= channels.length) {
            return data;
        }
        LensModel model = channels[lastFrameIndex];
        byte[] result = null;

        // keep the last three frames of this channel
        LensModel.Frame frame = new LensModel.Frame();
        frame.data = data;
        frame.weight = offset;
        model.frames.add(frame);
        // The list grows to four and then drops its oldest entry, so it holds at most three; the
        // first two calls for an index return null.
        if (model.frames.size() > 3) {
            model.frames.remove(0);
        } else if (model.frames.size() < 3) {
            return result;
        }

        byte[] positive = null;
        byte[] center = null;
        byte[] negative = null;
        // Frames are sorted by the sign of their weight, with zero counting as center; if two
        // frames share a sign the later one wins, and the slot of a missing sign stays null.
        for (LensModel.Frame item : model.frames) {
            if (item.weight > 0.0F) {
                positive = item.data;
                continue;
            }
            if (item.weight < 0.0F) {
                negative = item.data;
                continue;
            }
            center = item.data;
        }

        // Without one frame of each sign nothing is computed, and null is returned even after
        // three frames.
        if (positive != null && center != null && negative != null) {
            LensMap grid = model.lens;
            for (int index = 0; index < grid.width * grid.height; index++) {
                // Rows use the map's width while the row stride is its height, so a source cell
                // (srcX, srcY) sits at srcX * height + srcY.
                int rows = grid.width;
                int columns = grid.height;
                // the center frame counts with weight 4, the side frames with their sample weight
                int sum = (center[index] & 0xff) * 4;
                int weightSum;
                if (grid.forwardTable[index].valid) {
                    LensMap.Cell sample = grid.forwardTable[index];
                    int here = sample.srcX * columns + sample.srcY;
                    int below;
                    // On the last row or column the neighbour falls back to the same cell, so edge
                    // samples never index past the frame.
                    if (sample.srcX < rows - 1) {
                        below = here + columns;
                    } else {
                        below = here;
                    }
                    int right;
                    int belowRight;
                    if (sample.srcY < columns - 1) {
                        right = here + 1;
                        belowRight = below + 1;
                    } else {
                        belowRight = below;
                        right = here;
                    }
                    short topLeft = (short) (positive[here] & 0xff);
                    short bottomLeft = (short) (positive[below] & 0xff);
                    short topRight = (short) (positive[right] & 0xff);
                    short bottomRight = (short) (positive[belowRight] & 0xff);
                    // Fractions run from 0 to 256. With both at 0 the result is bottomRight, and
                    // with both at 256 it is topLeft. Four equal pixels of 100 at fractions of 128
                    // give (128*25600 + 25600*128) >> 16 = 100.
                    short columnFraction = sample.fracY;
                    int columnRest = 256 - columnFraction;
                    short rowFraction = sample.fracX;
                    // bilinear interpolation in 8.8 fixed point
                    int value = ((256 - rowFraction) * (columnRest * bottomRight + bottomLeft * columnFraction)
                            + (topRight * columnRest + topLeft * columnFraction) * rowFraction) >> 16;
                    if (value > 255) {
                        value = 255;
                    }
                    short weight = sample.weight;
                    sum += value * weight;
                    // The forward sample's weight is added to the center's 4. A center of 100 and
                    // a sample of 200 with weight 2 give 800 / 6 = 133 when the inverse cell is
                    // invalid.
                    weightSum = weight + 4;
                } else {
                    weightSum = 4;
                }
                // The inverse table samples the negative frame the same way and adds its weight on
                // top of the forward total.
                if (grid.inverseTable[index].valid) {
                    LensMap.Cell sample = grid.inverseTable[index];
                    int here = sample.srcX * columns + sample.srcY;
                    int below;
                    if (sample.srcX < rows - 1) {
                        below = here + columns;
                    } else {
                        below = here;
                    }
                    int right;
                    int belowRight;
                    if (sample.srcY < columns - 1) {
                        right = here + 1;
                        belowRight = below + 1;
                    } else {
                        belowRight = below;
                        right = here;
                    }
                    short topLeft = (short) (negative[here] & 0xff);
                    short bottomLeft = (short) (negative[below] & 0xff);
                    short topRight = (short) (negative[right] & 0xff);
                    short bottomRight = (short) (negative[belowRight] & 0xff);
                    short columnFraction = sample.fracY;
                    int columnRest = 256 - columnFraction;
                    short rowFraction = sample.fracX;
                    int value = ((256 - rowFraction) * (columnRest * bottomRight + bottomLeft * columnFraction)
                            + (topRight * columnRest + topLeft * columnFraction) * rowFraction) >> 16;
                    if (value > 255) {
                        value = 255;
                    }
                    short weight = sample.weight;
                    sum += value * weight;
                    weightSum += weight;
                }
                // The weighted mean is clamped to 0..255 before being stored as an unsigned byte.
                int level = sum / weightSum;
                if (level > 255) {
                    level = 255;
                }
                if (level < 0) {
                    level = 0;
                }
                grid.data[index] = (byte) (0xff & level);
            }
            // grid.data is reused on every call, so a copy is returned to keep the next frame
            // from overwriting the caller's array.
            byte[] output = grid.data;
            int length = output.length;
            result = new byte[length];
            System.arraycopy(output, 0, result, 0, length);
        }
        return result;
    }

}
