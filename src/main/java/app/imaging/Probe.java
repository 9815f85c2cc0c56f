/*
 * Base probe record holding serial number, product name, device model and pipeline bundles, with a
 * shared EMPTY instance that reports empty strings.
 */
package app.imaging;

import java.util.List;

/**
 * 探头基类：描述探头型号、名称、序列号以及可用信道。
 */
public class Probe extends Channel {
    // 序列号
    public String serialNumber;
    public String productName;
    public String deviceModel;
    // 信道列表
    public List<PipelineBundle> channels;

    // 获取序列号
    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Maps the character two places past the first space, counting from 'A', into the 22-entry
     * table. For "SH-1C 0B9K" that character is 'B', index 1, result 2; any character outside
     * 'A'..'V' throws ArrayIndexOutOfBoundsException.
     */
    public static int getFrequencyCode(final String serialNumber) {
        final int spaceIndex = serialNumber.indexOf(" ");
        final char freqChar = serialNumber.charAt(spaceIndex + 2);
        final int freqIndex = freqChar - 'A';
        final int frequencies[] = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48,
                149, 153, 157, 161, 165};
        return frequencies[freqIndex];
    }

    // 获取名称
    @Override
    public String getName() {
        return this.productName;
    }

    public CameraSession createSession(final Session type) {return CameraSession.DEFAULT;}

    public Session getProbeType() {return Session.EMPTY;}

    // 占位实例
    public static final Probe EMPTY = new Probe() {
        @Override
        public String getSerialNumber() {
            return "";
        }

        // 获取名称
        @Override
        public String getName() {
            return "";
        }
    };
}
