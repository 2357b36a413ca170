package co.zalrador.rtc.internal;

/**
 * Receives the native engine's events from RtcEngineImplNative.
 */
public interface IRtcEngineImplEvent {
    void onEvent(int evt, RtcEngineEvent.EventInfo eventInfo);
}
