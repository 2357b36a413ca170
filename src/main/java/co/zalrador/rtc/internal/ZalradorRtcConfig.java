/*
 * Plain settings records for the engine; the nested class is a mutable set of public fields that
 * keep Java defaults (0, false, null) until something assigns them.
 */
package co.zalrador.rtc.internal;

import co.zalrador.rtc.IAudioFrameObserver;

public class ZalradorRtcConfig {

    /** What the engine keeps of the settings made through its API. */
    public static class RtcEngineParameters {
        public int appId;
        public String token;
        public String optionalInfo;
        public int channelProfile;
        public int clientRole;
        public int audioProfile;
        public int audioScenario;
        public boolean defaultMuteAllRemoteAudioStreams;
        public boolean defaultMuteAllRemoteVideoStreams;
        public IAudioFrameObserver audioFrameObserver;
    }
}
