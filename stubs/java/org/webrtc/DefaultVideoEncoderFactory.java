package org.webrtc;

import android.opengl.EGLContext;

/** Stand-in for WebRTC's DefaultVideoEncoderFactory: built on the shared EGL context, handed to the native engine. */
public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    public DefaultVideoEncoderFactory(EGLContext sharedContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
