package org.webrtc;

/** Stand-in for WebRTC's YuvConverter (texture to I420): only carried by texture buffers here. */
public class YuvConverter {
}
