/*
 * Passes video frames from a producer to the native object identified by the handle given at
 * construction. Byte buffer and byte array frames go straight to their native calls. Texture
 * frames first capture the current EGL context and fail on a pending EGL error. They are then
 * wrapped in a WebRTC VideoFrame that shares one YuvConverter and a Handler, handed to native code
 * with the raw texture fields, and released.
 */
package co.zalrador.rtc.internal;

import android.opengl.EGL14;
import android.opengl.GLException;
import android.os.Handler;
import android.os.Looper;

import co.zalrador.rtc.mediaio.IVideoFrameConsumer;

import java.nio.ByteBuffer;

import org.webrtc.RendererCommon;
import org.webrtc.TextureBufferImpl;
import org.webrtc.VideoFrame;
import org.webrtc.YuvConverter;

public class VideoFrameConsumerImpl implements IVideoFrameConsumer {

    private long nativeHandle;

    private Handler handler;

    private YuvConverter yuvConverter;

    public VideoFrameConsumerImpl(long nativeHandle) {
        yuvConverter = new YuvConverter();

        this.nativeHandle = nativeHandle;
    }

    @Override
    public void consumeByteBufferFrame(ByteBuffer data, int format, int width, int height, int rotation, long timestamp) {
        provideByteBufferFrame(nativeHandle, data, format, width, height, rotation, timestamp);
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        provideByteArrayFrame(nativeHandle, data, format, width, height, rotation, timestamp);
    }

    @Override
    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] matrix) {
        // The context goes with the frame to provideTextureFrame. eglGetError then reports the result
        // of the last EGL call on this thread, so an EGL failure throws before any frame is built.
        android.opengl.EGLContext eglContext = EGL14.eglGetCurrentContext();

        int eglError = EGL14.eglGetError();
        if (eglError != EGL14.EGL_SUCCESS) {
            throw new GLException(eglError, "eglError: " + eglError);
        }


        // init handler
        if (handler == null) {
            // Created once, from the first thread that sends a texture frame, and that thread
            // needs a Looper. Later texture frames from other threads still get this handler.
            handler = new Handler(Looper.myLooper());
        }

        VideoFrame.TextureBuffer.Type type = VideoFrame.TextureBuffer.Type.OES;
        // Format 11 and any value not listed give OES; format 10 gives RGB.
        switch (format) {
            case 11:{
                type = VideoFrame.TextureBuffer.Type.OES;
            }
            break;
            case 10: {
                type = VideoFrame.TextureBuffer.Type.RGB;
            }
            break;
            default:break;
        }



        // The release callback is null, so releasing the frame leaves the texture with the
        // producer.
        VideoFrame.Buffer buffer = new TextureBufferImpl(width, height, type, textureId, RendererCommon.convertMatrixToAndroidGraphicsMatrix(matrix), handler, yuvConverter, null);
        VideoFrame videoFrame = new VideoFrame(buffer, rotation, timestamp);
        provideTextureFrame(nativeHandle, eglContext, textureId, format, width, height, rotation, timestamp, matrix, videoFrame);
        // Drops this method's reference after the native call; native code must retain the frame
        // itself to use it later.
        videoFrame.release();
    }

    native void provideByteBufferFrame(long nativeHandle, ByteBuffer data, int format, int width, int height, int rotation, long timeStamp);

    native void provideByteArrayFrame(long nativeHandle, byte[] data, int format, int width, int height, int rotation, long timeStamp);

    native void provideTextureFrame(long nativeHandle, Object eglContext, int texId, int format, int width, int height, int rotation, long timeStamp, float[] matrix, VideoFrame videoFrame);
}
