/*
 * Encodes a buffer as two row blocks with separate codecs and concatenates the results. The first
 * firstRows*columns bytes go to firstCodec and the next secondRows*columns bytes go to
 * secondCodec. Both codecs receive the caller's offset and length unchanged, and a fixed range of
 * the merged array is cleared before it is returned.
 */
package app.device.profiles;

public class DualChannelEncoder extends Coordinates {
    public int firstRows;
    public int secondRows;
    public Coordinates firstCodec;
    public Coordinates secondCodec;
    public int columns;

    @Override
    public byte[] encode(byte[] bytes, int offset, int length) {
        byte impact_a[] = new byte[this.firstRows * this.columns];
        byte impact_b[] = new byte[this.secondRows * this.columns];
        byte impactAToEncoder[] = new byte[this.firstRows * this.columns];
        byte impactBToEncoder[] = new byte[this.secondRows * this.columns];
        // split the input into the two row blocks, encode each, then join the results
        System.arraycopy(bytes, 0, impactAToEncoder, 0, this.firstRows * this.columns);
        // The input must hold at least (firstRows + secondRows) * columns bytes, or one of these
        // copies throws IndexOutOfBoundsException.
        System.arraycopy(bytes, this.firstRows * this.columns, impactBToEncoder, 0, this.secondRows * this.columns);
        byte encoderAcData[];
        byte encoderDcData[];
        encoderAcData = this.firstCodec.encode(impactAToEncoder, offset, length);
        encoderDcData = this.secondCodec.encode(impactBToEncoder, offset, length);
        if(encoderAcData != null && encoderDcData != null) {
            int encoderMergedSize = encoderAcData.length + encoderDcData.length;
            byte encoderMergedData[] = new byte[encoderMergedSize];
            System.arraycopy(encoderAcData, 0, encoderMergedData, 0, encoderAcData.length);
            System.arraycopy(encoderDcData, 0, encoderMergedData, encoderAcData.length, encoderDcData.length);
            // The two runs, 24064..24575 and 24576..25087, are adjacent, so 1024 bytes are zeroed
            // in all; the merged output must be at least 25088 bytes long or this loop throws.
            for(int v2 = 0; v2 < 512; ++v2) {
                encoderMergedData[v2 + 24064] = 0;
                encoderMergedData[v2 + 24576] = 0;
            }

            return encoderMergedData;
        }

        // Reached when either codec yields null; a result from the other codec is discarded.
        return null;
    }
}
