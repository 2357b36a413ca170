package org.webrtc;

import android.graphics.Matrix;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Stand-in for the WebRTC fork's CameraSession: one opened camera delivering blank OES texture frames
 * of its format to the observer, on the helper's handler, one every 1000/framerate ms until stopped.
 */
public class CameraSession {
    private final Handler handler;
    private final Runnable deliverFrame;

    CameraSession(SurfaceTextureHelper helper, int width, int height, int framerate, CapturerObserver observer) {
        handler = helper.handler;
        long periodMs = Math.max(1, 1000 / Math.max(1, framerate));
        deliverFrame = new Runnable() {
            @Override
            public void run() {
                VideoFrame frame = new VideoFrame(new TextureBufferImpl(width, height, VideoFrame.TextureBuffer.Type.OES,
                        helper.oesTextureId, new Matrix(), handler, helper.yuvConverter, null),
                        0, SystemClock.elapsedRealtimeNanos());
                observer.onFrameCaptured(frame);
                frame.release();
                handler.postDelayed(this, periodMs);
            }
        };
        handler.post(deliverFrame);
    }

    void stop() {
        handler.removeCallbacks(deliverFrame);
    }
}
