/*
 * Supplies a float offset for a pair of integer arguments.
 */
package app.imaging;

/**
 * 偏移曲线接口：按两个整数参数给出偏移量。
 */
public interface OffsetCurve {
    float offsetAt(int depth, int channel);
}
