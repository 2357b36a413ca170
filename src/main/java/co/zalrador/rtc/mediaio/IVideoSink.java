package co.zalrador.rtc.mediaio;

import java.nio.ByteBuffer;

/**
 * External video renderer. getBufferType and getPixelFormat must not answer -1 (unset).
 */
public interface IVideoSink {
    boolean onInitialize();
    boolean onStart();
    void onStop();
    void onDispose();
    long getEGLContextHandle();
    int getBufferType();
    int getPixelFormat();
    void consumeByteBufferFrame(ByteBuffer buffer, int width, int height, int rotation, int yStride, long timeStampNs);
    void consumeByteArrayFrame(byte[] data, int width, int height, int rotation, int yStride, long timeStampNs);
    /** textureType 10 is an RGB texture, 11 an OES texture. */
    void consumeTextureFrame(int textureId, int textureType, int width, int height, int rotation, long timeStampNs, float[] matrix);
}
