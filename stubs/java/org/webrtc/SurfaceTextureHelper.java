package org.webrtc;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for WebRTC's SurfaceTextureHelper: the OES texture camera frames arrive in and the
 * handler they are delivered on (the main looper here; no capture thread is started). dispose
 * deletes the texture.
 */
public class SurfaceTextureHelper {
    final Handler handler = new Handler(Looper.getMainLooper());
    final YuvConverter yuvConverter = new YuvConverter();
    final int oesTextureId;

    private SurfaceTextureHelper() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        oesTextureId = textures[0];
    }

    public static SurfaceTextureHelper create(String threadName, EGLContext sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
        GLES20.glDeleteTextures(1, new int[] {oesTextureId}, 0);
    }
}
