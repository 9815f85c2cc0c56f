/*
 * Abstracts a frame buffer: write bytes with metadata, read bytes back.
 */
package app.imaging;

/**
 * 帧通道接口：定义对帧缓冲区的读写操作。
 */
public interface FrameChannel {
    // 写数据
    boolean write(byte[] data, String meta);
    // 读数据
    byte[] readBytes();

    byte[] getBuffer();
}
