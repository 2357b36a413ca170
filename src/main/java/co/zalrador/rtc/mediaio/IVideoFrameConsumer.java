package co.zalrador.rtc.mediaio;

import java.nio.ByteBuffer;

/** Takes the frames of an external video source (IVideoSource) into the engine. */
public interface IVideoFrameConsumer {
    void consumeByteBufferFrame(ByteBuffer buffer, int format, int width, int height, int rotation, long timestamp);
    void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp);
    /** format 10 is an RGB texture, 11 an OES texture. */
    void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix);
}
