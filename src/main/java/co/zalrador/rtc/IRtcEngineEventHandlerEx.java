package co.zalrador.rtc;

/**
 * Engine callbacks with the extra reports (transport quality, recap), which the engine gives only
 * to handlers of this type.
 */
public abstract class IRtcEngineEventHandlerEx extends IRtcEngineEventHandler {
    public void onAudioTransportQuality(int uid, int bitrate, short delay, short lost) {}
    public void onVideoTransportQuality(int uid, int bitrate, short delay, short lost) {}
    public void onRecap(byte[] data) {}
}
