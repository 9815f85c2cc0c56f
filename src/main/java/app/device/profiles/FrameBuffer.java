/*
 * Collects raw device packets into a primary frame store and an optional secondary store, then
 * hands out copies of them. loadFrames passes stream bytes through nextFrame, checks the packet
 * count against primaryCount and secondaryCount, records status and a timestamp, and copies each
 * packet's payload. decodeFrames and getSecondaryFrames later read those stores and apply
 * correction or row blending only when the inherited flags are set. The constructors size every
 * array from the two counts, so the readers rely on the counts matching those arrays.
 */
package app.device.profiles;

import java.util.Date;

public class FrameBuffer extends ScanBuffer {
    public byte status;
    public byte[] frames;
    public byte[] secondaryFrames;

    @Override
    public int loadFrames(byte[] data) {
        // Stream bytes are collected until a whole frame is there.
        data = nextFrame(data);
        // A return of 0 means nothing was stored.
        if (data == null) {
            return 0;
        }
        // Data arrives as 525-byte packets; each carries 512 payload bytes after a 12-byte header
        if (data.length / 525 != this.primaryCount + this.secondaryCount + 1 && data.length / 525 != this.primaryCount + 1) {
            return 0;
        }
        this.timestamp = new Date();
        this.status = data[56];
        // Packet i lands in slot i-1, so packet 1 fills bytes 0 to 511 of frames.
        for (int i = 1; i <= this.primaryCount; i++) {
            System.arraycopy(data, (i * 525) + 12, this.frames, (i - 1) * 512, 512);
        }
        // A primary-only set still returns 2, but secondaryFrames keeps whatever the previous full
        // set wrote.
        if (this.secondaryCount <= 0 || (this.primaryCount + this.secondaryCount) + 1 != data.length / 525) {
            return 2;
        }
        for (int i2 = this.primaryCount + 1; i2 <= this.primaryCount + this.secondaryCount; i2++) {
            // Secondary packets restart at slot 0: with primaryCount 4, packet 5 goes to offset 0
            // and packet 6 to offset 512.
            System.arraycopy(data, (i2 * 525) + 12, this.secondaryFrames, (i2 - this.primaryCount - 1) * 512, 512);
        }
        return 2;
    }

    public FrameBuffer(int primary, int secondary) {
        this.status = 0;
        this.primaryCount = primary;
        this.secondaryCount = secondary;
        // frames holds five frame sizes, but loadFrames and decodeFrames only touch its first
        // primaryCount*512 bytes.
        this.bufferSize = (primary + secondary) * 512 * 5;
        this.frames = new byte[this.bufferSize];
        this.frameSize = (primary + secondary) * 512;
        this.secondaryFrames = new byte[(primary + secondary) * 512];
    }

    @Override
    public byte[] decodeFrames() {
        byte[] result = new byte[this.primaryCount * 512];
        System.arraycopy(this.frames, 0, result, 0, this.primaryCount * 512);
        if (this.correctEnabled) {
            result = applyCorrection(result, this.primaryCount, 512);
        }
        if (this.blendEnabled) {
            // Averages neighbouring rows of the copy; the stored frames stay as received
            byte[] base = result;
            byte[] result2 = new byte[this.primaryCount * 512];
            System.arraycopy(base, 0, result2, 0, this.primaryCount * 512);
            result = result2;
            // Row i becomes the mean of rows i and i+1 read from base, so the last row keeps its
            // value. Bytes are masked to 0..255 first, so 200 and 101 give 301 / 2 = 150.
            for (int i = 0; i < this.primaryCount - 1; i++) {
                for (int j = 0; j < 512; j++) {
                    result2[(i * 512) + j] = (byte) (((base[(i * 512) + j] & 255) + (base[((i + 1) * 512) + j] & 255)) / 2);
                }
            }
        }
        return result;
    }

    @Override
    public byte getStatus() {
        return this.status;
    }

    @Override
    public byte[] getSecondaryFrames() {
        // Returns null rather than an empty array when there is no secondary store.
        if (this.secondaryCount > 0) {
            byte[] result = new byte[this.secondaryCount * 512];
            System.arraycopy(this.secondaryFrames, 0, result, 0, this.secondaryCount * 512);
            if (this.correctEnabled) {
                result = applyCorrection(result, this.secondaryCount, 512);
            }
            return result;
        }
        return null;
    }

    public FrameBuffer(int m, int n, int order) {
        this.status = 0;
        this.primaryCount = m;
        this.secondaryCount = n;
        this.bufferSize = (m + n) * 512 * 5;
        this.frames = new byte[this.bufferSize];
        this.frameSize = (m + n) * 512;
        this.secondaryFrames = new byte[(m + n) * 512];
        // Sizing matches the two-argument constructor; only stride is added.
        this.stride = order;
    }
}
