package org.webrtc;

import android.opengl.EGLContext;

/** Stand-in for WebRTC's DefaultVideoDecoderFactory: built on the shared EGL context, handed to the native engine. */
public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EGLContext sharedContext) {
    }
}
