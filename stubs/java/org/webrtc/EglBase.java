package org.webrtc;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Stand-in for WebRTC's EglBase: create() makes an EGL14 context (answered by Robolectric's EGL14
 * shadow on the host) that renderers, texture helpers and codec factories share.
 */
public class EglBase {
    private final EGLContext context;

    private EglBase(EGLContext context) {
        this.context = context;
    }

    public static EglBase create() {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE},
                0, configs, 0, 1, new int[1], 0);
        return new EglBase(EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0));
    }

    public EGLContext getEglBaseContext() {
        return context;
    }
}
