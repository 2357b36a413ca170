/*
 * Adapts an IVideoSink so every call is forwarded only when a sink is present; with a null sink,
 * lifecycle calls return false or 0 or do nothing, format queries return -1, and frames are
 * dropped. Byte frames pass straight through. Texture frames are unpacked from a WebRTC VideoFrame
 * into a texture id, a type code, size, rotation, timestamp and a 4x4 float matrix.
 */
package co.zalrador.rtc.video;

import co.zalrador.rtc.mediaio.IVideoSink;

import java.nio.ByteBuffer;

import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;

class ExternalVideoSinkNative {
    private IVideoSink videoSink;

    public ExternalVideoSinkNative(IVideoSink videoSink) {
        this.videoSink = videoSink;
    }

    boolean onInitialize() {
        return videoSink != null && videoSink.onInitialize();
    }

    boolean onStart() {
        return videoSink != null && videoSink.onStart();
    }

    void onStop() {
        if (videoSink != null)
            videoSink.onStop();
    }

    void onDispose() {
        if (videoSink != null)
            videoSink.onDispose();
    }

    long getEGLContextHandle() {
        return videoSink != null ? videoSink.getEGLContextHandle() : 0;
    }

    /**
     * Only a missing sink may yield -1; a present sink that reports -1 is treated as unset and
     * fails fast instead of being passed on.
     */
    int getBufferType() {
        if (videoSink == null)
            return -1;
        int bufferType = videoSink.getBufferType();
        if (bufferType == -1)
            throw new IllegalArgumentException("Buffer type is not set");
        return bufferType;
    }

    /**
     * Same rule as getBufferType: -1 only for a missing sink, an exception when the sink reports
     * -1.
     */
    int getPixelFormat() {
        if (videoSink == null)
            return -1;
        int pixelFormat = videoSink.getPixelFormat();
        if (pixelFormat == -1)
            throw new IllegalArgumentException("Pixel format is not set");
        return pixelFormat;
    }

    void consumeByteBufferFrame(ByteBuffer buffer, int width, int height, int rotation, int yStride, long timeStampNs) {
        if (videoSink != null)
            videoSink.consumeByteBufferFrame(buffer, width, height, rotation, yStride, timeStampNs);
    }

    void consumeByteArrayFrame(byte[] data, int width, int height, int rotation, int yStride, long timeStampNs) {
        if (videoSink != null)
            videoSink.consumeByteArrayFrame(data, width, height, rotation, yStride, timeStampNs);
    }

    void consumeTextureFrame(VideoFrame frame) {
        // Frames backed by CPU buffers are silently ignored here; only texture buffers can be
        // forwarded by this method.
        if (!(frame.getBuffer() instanceof VideoFrame.TextureBuffer)) {
            return;
        }
        VideoFrame.TextureBuffer textureBuffer = (VideoFrame.TextureBuffer) frame.getBuffer();
        int textId = textureBuffer.getTextureId();
        // RGB textures are tagged 10 and every other texture type 11.
        int textType = textureBuffer.getType() == VideoFrame.TextureBuffer.Type.RGB ? 10 : 11;
        int width = textureBuffer.getWidth();
        int height = textureBuffer.getHeight();
        int rotation = frame.getRotation();
        long timeStampNs = frame.getTimestampNs();
        // The Android graphics Matrix is turned into a 16-element float array so the sink gets a
        // plain 4x4 transform.
        float[] matrix4f = RendererCommon.convertMatrixFromAndroidGraphicsMatrix(textureBuffer.getTransformMatrix());
        // The frame is fully unpacked before this check, so with no sink the work is done but
        // nothing is delivered.
        if (videoSink != null)
            videoSink.consumeTextureFrame(textId, textType, width, height, rotation, timeStampNs, matrix4f);
    }
}
