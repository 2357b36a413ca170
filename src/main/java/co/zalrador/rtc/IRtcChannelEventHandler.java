/*
 * Defines the callback set that RtcChannel.setRtcChannelEventHandler installs for one secondary
 * channel. It mirrors the engine handler's events but passes the RtcChannel as the first argument,
 * so a single handler object can serve several channels and tell them apart through
 * rtcChannel.channelId(). Stats arguments reuse the nested types of IRtcEngineEventHandler instead
 * of defining their own.
 */
package co.zalrador.rtc;

/**
 * Callbacks of a secondary channel, each naming the channel first. Every callback does nothing
 * unless a subclass overrides it.
 */
public abstract class IRtcChannelEventHandler {
    /**
     * The example overrides this one to print channelId() and the uid it joined as.
     */
    public void onJoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {}
    public void onRejoinChannelSuccess(RtcChannel rtcChannel, int uid, int elapsed) {}
    /**
     * Gets the same RtcStats class as the engine handler's onLeaveChannel; the example ignores it
     * and prints only the channel id.
     */
    public void onLeaveChannel(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {}
    public void onRtcStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RtcStats stats) {}
    public void onUserJoined(RtcChannel rtcChannel, int uid, int elapsed) {}
    public void onUserOffline(RtcChannel rtcChannel, int uid, int reason) {}
    public void onNetworkQuality(RtcChannel rtcChannel, int uid, int txQuality, int rxQuality) {}
    public void onVideoSizeChanged(RtcChannel rtcChannel, int uid, int width, int height, int rotation) {}
    public void onRequestToken(RtcChannel rtcChannel) {}
    public void onTokenPrivilegeWillExpire(RtcChannel rtcChannel, String token) {}
    public void onTranscodingUpdated(RtcChannel rtcChannel) {}
    public void onConnectionLost(RtcChannel rtcChannel) {}
    /**
     * state and reason are plain ints; the example prints them as numbers with the channel id in
     * front.
     */
    public void onConnectionStateChanged(RtcChannel rtcChannel, int state, int reason) {}
    public void onLocalPublishFallbackToAudioOnly(RtcChannel rtcChannel, boolean isFallbackOrRecover) {}
    public void onRemoteSubscribeFallbackToAudioOnly(RtcChannel rtcChannel, int uid, boolean isFallbackOrRecover) {}
    public void onRemoteAudioStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {}
    public void onRemoteVideoStateChanged(RtcChannel rtcChannel, int uid, int state, int reason, int elapsed) {}
    /**
     * The shared RemoteVideoStats type; its only declared field is uid.
     */
    public void onRemoteVideoStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RemoteVideoStats stats) {}
    /**
     * The shared RemoteAudioStats type; its only declared field is uid.
     */
    public void onRemoteAudioStats(RtcChannel rtcChannel, IRtcEngineEventHandler.RemoteAudioStats stats) {}
    public void onStreamMessage(RtcChannel rtcChannel, int uid, int streamId, byte[] data) {}
    public void onStreamMessageError(RtcChannel rtcChannel, int uid, int streamId, int error, int missed, int cached) {}
    public void onActiveSpeaker(RtcChannel rtcChannel, int uid) {}
    public void onClientRoleChanged(RtcChannel rtcChannel, int oldRole, int newRole) {}
    public void onStreamInjectedStatus(RtcChannel rtcChannel, String url, int uid, int status) {}
    public void onChannelMediaRelayStateChanged(RtcChannel rtcChannel, int state, int code) {}
    public void onChannelMediaRelayEvent(RtcChannel rtcChannel, int code) {}
    /**
     * Errors of this channel arrive here, not at the engine handler's onError, because a channel
     * routes its events only to its own handler.
     */
    public void onChannelError(RtcChannel rtcChannel, int err) {}
    /**
     * Channel warnings arrive only here as well; the engine handler declares no warning callback
     * at all.
     */
    public void onChannelWarning(RtcChannel rtcChannel, int warn) {}
}
