package org.webrtc;

import android.content.Context;

/** Stand-in for WebRTC's VideoCapturer: a frame source started and stopped by its user. */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
