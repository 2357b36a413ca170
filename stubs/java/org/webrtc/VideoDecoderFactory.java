package org.webrtc;

/** Stand-in for WebRTC's VideoDecoderFactory: the type the native engine is given; nothing here decodes. */
public interface VideoDecoderFactory {
}
