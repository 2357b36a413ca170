package co.zalrador.rtc.internal;

import co.zalrador.rtc.IRtcChannelEventHandler;
import co.zalrador.rtc.RtcChannel;

/**
 * A channel of the native engine, reached through its native handle. It is usable once
 * initialize has bound it to the engine and that handle; the engine's default channel after
 * joinChannel stays unbound.
 */
public class RtcChannelImpl extends RtcChannel {
    private RtcEngineImp mRtcEngineImpl;
    private long mNativeHandle = 0;
    private boolean mInitialized = false;
    private boolean mJoined = false;
    private IRtcChannelEventHandler mEventHandler;

    public void initialize(RtcEngineImp rtcEngineImpl, long nativeHandle) {
        mRtcEngineImpl = rtcEngineImpl;
        mNativeHandle = nativeHandle;
        mInitialized = true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /** True from a join the engine accepted until leaveChannel. */
    public boolean hasJoined() {
        return mJoined;
    }

    public long getNativeHandle() {
        return mNativeHandle;
    }

    public IRtcChannelEventHandler getEventHandler() {
        return mEventHandler;
    }

    /** The id comes from the native channel; an unbound channel has none and answers "". */
    @Override
    public String channelId() {
        return mInitialized ? nativeRtcChannelChannelId(mNativeHandle) : "";
    }

    @Override
    public void setRtcChannelEventHandler(IRtcChannelEventHandler handler) {
        mEventHandler = handler;
    }

    @Override
    public int joinChannel(String token, String optionalInfo, int optionalUid) {
        // The engine checks permissions first, while this channel does not yet count as joined;
        // a missing permission returns -9.
        int check = mRtcEngineImpl.onRtcChannelJoinChannel();
        if (check != 0) {
            return check;
        }
        int result = nativeRtcChannelJoinChannel(mNativeHandle, token, optionalInfo, optionalUid);
        if (result == 0) {
            mJoined = true;
        }
        return result;
    }

    @Override
    public int leaveChannel() {
        // Cleared before the engine's check, so that the check sees this channel as left.
        mJoined = false;
        mRtcEngineImpl.onRtcChannelLeaveChannel();
        return nativeRtcChannelLeaveChannel(mNativeHandle);
    }

    @Override
    public int destroy() {
        return mRtcEngineImpl.destroyRtcChannel(channelId());
    }

    native int nativeRtcChannelJoinChannel(long handle, String token, String optionalInfo, int uid);

    native int nativeRtcChannelLeaveChannel(long handle);

    native String nativeRtcChannelChannelId(long handle);
}
