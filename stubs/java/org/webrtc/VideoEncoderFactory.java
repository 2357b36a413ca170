package org.webrtc;

/** Stand-in for WebRTC's VideoEncoderFactory: the type the native engine is given; nothing here encodes. */
public interface VideoEncoderFactory {
}
