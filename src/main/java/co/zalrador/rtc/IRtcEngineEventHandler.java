/*
 * Defines the engine's callback set together with the value classes that the callbacks carry.
 * Those classes are plain mutable holders with public fields and no logic. RtcStats and the remote
 * stats types are also passed to IRtcChannelEventHandler, and IRtcEngineEventHandlerEx extends
 * this class with extra reports. Handlers reach the engine through RtcEngine.create or addHandler,
 * so several can receive the same events.
 */
package co.zalrador.rtc;

import android.graphics.Rect;

import co.zalrador.rtc.models.UserInfo;

/**
 * Engine callbacks. Every callback does nothing unless a subclass overrides it; the engine calls
 * them for the events the native engine reports.
 */
public abstract class IRtcEngineEventHandler {

    /** Call statistics, one shared object that the engine updates in place. */
    public static class RtcStats {
        /**
         * The example reads this in onLeaveChannel; because the object is reused, copy any value
         * you need after the callback returns.
         */
        public int duration;
        /**
         * Byte totals are long, so counts past 2^31 − 1 still fit.
         */
        public long txBytes, rxBytes, txAudioBytes, txVideoBytes, rxAudioBytes, rxVideoBytes;
        /**
         * Bit rates are short, which caps each at 32767.
         */
        public short txKBitRate, rxKBitRate, txAudioKBitRate, rxAudioKBitRate, txVideoKBitRate, rxVideoKBitRate;
        /**
         * Also short, so each of these is limited to 32767.
         */
        public short lastmileDelay, txPacketLossRate, rxPacketLossRate;
        public int users;
        /**
         * The CPU figures are doubles, unlike the integer counters above.
         */
        public double cpuTotalUsage, cpuAppUsage;
        public int gatewayRtt;
        public double memoryAppUsageRatio, memoryTotalUsageRatio;
        public int memoryAppUsageInKbytes;
    }

    public static class AudioVolumeInfo {
        /**
         * Each element of the speakers array of onAudioVolumeIndication is one of these.
         */
        public int uid, volume, vad;
        public String channelId;
    }

    public static class LastmileProbeResult {
        public static class LastmileProbeOneWayResult {
            public int packetLossRate, jitter, availableBandwidth;
        }

        public short state;
        public int rtt;
        /**
         * Both reports are created with the result, so they are non-null on a newly built result.
         */
        public LastmileProbeOneWayResult uplinkReport = new LastmileProbeOneWayResult();
        public LastmileProbeOneWayResult downlinkReport = new LastmileProbeOneWayResult();
    }

    /**
     * Declares no fields, so onLocalAudioStats passes no values through this type.
     */
    public static class LocalAudioStats {
    }

    /**
     * Declares no fields, so onLocalVideoStats passes no values through this type.
     */
    public static class LocalVideoStats {
    }

    public static class RemoteAudioStats {
        /**
         * uid is the only field declared here.
         */
        public int uid;
    }

    public static class RemoteVideoStats {
        /**
         * uid is the only field declared here.
         */
        public int uid;
    }

    /**
     * Receives only an error code; the example prints it as is.
     */
    public void onError(int err) {}
    public void onAudioMixingStateChanged(int state, int reason) {}
    public void onApiCallExecuted(int error, String api, String result) {}
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {}
    public void onMediaEngineStartCallSuccess() {}
    public void onMediaEngineLoadSuccess() {}
    public void onRtcStats(RtcStats stats) {}
    public void onUserJoined(int uid, int elapsed) {}
    public void onUserOffline(int uid, int reason) {}
    public void onLeaveChannel(RtcStats stats) {}
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
    public void onLastmileQuality(int quality) {}
    public void onLastmileProbeResult(LastmileProbeResult result) {}
    public void onUserMuteAudio(int uid, boolean muted) {}
    public void onUserMuteVideo(int uid, boolean muted) {}
    public void onUserEnableVideo(int uid, boolean enabled) {}
    public void onUserEnableLocalVideo(int uid, boolean enabled) {}
    public void onAudioEffectFinished(int soundId) {}
    /**
     * The example overrides this with parameters named state and error; only the order and types
     * matter.
     */
    public void onLocalVideoStateChanged(int localVideoState, int error) {}
    public void onLocalAudioStateChanged(int state, int error) {}
    /**
     * One call carries every speaker of the report in one array plus a single totalVolume.
     */
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}
    /**
     * delay and lost are shorts here, while the transport stats callbacks below pass ints.
     */
    public void onAudioQuality(int uid, int quality, short delay, short lost) {}
    public void onRequestToken() {}
    public void onTokenPrivilegeWillExpire(String token) {}
    public void onLocalVideoStats(LocalVideoStats stats) {}
    public void onRemoteVideoStats(RemoteVideoStats stats) {}
    public void onLocalAudioStats(LocalAudioStats stats) {}
    public void onRemoteAudioStats(RemoteAudioStats stats) {}
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {}
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {}
    public void onFirstLocalAudioFrame(int elapsed) {}
    public void onFirstRemoteAudioFrame(int uid, int elapsed) {}
    public void onFirstRemoteAudioDecoded(int uid, int elapsed) {}
    public void onActiveSpeaker(int uid) {}
    public void onClientRoleChanged(int oldRole, int newRole) {}
    public void onVideoSizeChanged(int uid, int width, int height, int rotation) {}
    public void onStreamMessage(int uid, int streamId, byte[] data) {}
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {}
    public void onChannelMediaRelayStateChanged(int state, int code) {}
    public void onChannelMediaRelayEvent(int code) {}
    public void onCameraFocusAreaChanged(Rect rect) {}
    public void onCameraExposureAreaChanged(Rect rect) {}
    public void onConnectionStateChanged(int state, int reason) {}
    public void onNetworkTypeChanged(int type) {}
    public void onAudioRouteChanged(int routing) {}
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}
    public void onLocalUserRegistered(int uid, String userAccount) {}
    /**
     * userInfo is a models.UserInfo, the same type that getUserInfoByUid fills.
     */
    public void onUserInfoUpdated(int uid, UserInfo userInfo) {}
    public void onConnectionLost() {}
    public void onConnectionInterrupted() {}
    public void onConnectionBanned() {}
    public void onStreamInjectedStatus(String url, int uid, int status) {}
    public void onLocalPublishFallbackToAudioOnly(boolean isFallbackOrRecover) {}
    public void onRemoteSubscribeFallbackToAudioOnly(int uid, boolean isFallbackOrRecover) {}
    public void onRemoteAudioTransportStats(int uid, int delay, int lost, int rxKBitRate) {}
    public void onRemoteVideoTransportStats(int uid, int delay, int lost, int rxKBitRate) {}
}
