package co.zalrador.rtc;

/**
 * A secondary channel made by RtcEngine.createRtcChannel. Its events go to the handler set here,
 * never to the engine's handlers.
 */
public abstract class RtcChannel {
    public abstract String channelId();
    public abstract void setRtcChannelEventHandler(IRtcChannelEventHandler handler);
    public abstract int joinChannel(String token, String optionalInfo, int optionalUid);
    public abstract int leaveChannel();
    /** Releases the channel through the engine; see RtcEngineImp.destroyRtcChannel for the codes. */
    public abstract int destroy();
}
