/*
 * Wraps a native real-time audio and video engine behind the RtcEngineEx API. Most public calls
 * store a setting in rtcEngineParameters or a local field if needed, then forward it to
 * RtcEngineImplNative with mNativeHandle, which the constructor obtains and doDestroy sets back to
 * 0. Native callbacks come back through onEvent. They go either to every registered engine handler
 * via handleEvent, or to the handler of the RtcChannelImpl whose id matches, via
 * handleChannelEvent, and each payload is unmarshalled into an RtcEngineMessage type first. The
 * default channel, the list of extra channels and the shared RtcStats object are updated under
 * synchronized(this), and a permission check runs only when no channel is joined yet.
 */
package co.zalrador.rtc.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.opengl.EGLContext;
import android.os.Looper;

import co.zalrador.rtc.Constants;
import co.zalrador.rtc.IAudioEffectManager;
import co.zalrador.rtc.IAudioFrameObserver;
import co.zalrador.rtc.IMetadataObserver;
import co.zalrador.rtc.IRtcChannelEventHandler;
import co.zalrador.rtc.IRtcEngineEventHandler;
import co.zalrador.rtc.IRtcEngineEventHandlerEx;
import co.zalrador.rtc.RtcChannel;
import co.zalrador.rtc.RtcEngineEx;
import co.zalrador.rtc.audio.ZalradorRTCAudioManager;
import co.zalrador.rtc.internal.RtcEngineEvent.EvtType;
import co.zalrador.rtc.mediaio.IVideoSink;
import co.zalrador.rtc.mediaio.IVideoSource;
import co.zalrador.rtc.models.UserInfo;
import co.zalrador.rtc.video.BeautyOptions;
import co.zalrador.rtc.video.CameraCapturerConfiguration;
import co.zalrador.rtc.video.ZalradorVideoFrame;
import co.zalrador.rtc.video.RtcVideoViewNative;
import co.zalrador.rtc.video.VideoCanvas;
import co.zalrador.rtc.video.VideoEncoderConfiguration;

import java.util.Vector;

/**
 * The class is its own audio effect manager, so getAudioEffectManager returns this and the effect
 * calls reach the same native handle as everything else. Implementing IRtcEngineImplEvent gives
 * the native wrapper its onEvent entry point for delivering events back into Java.
 */
public class RtcEngineImp extends RtcEngineEx implements IAudioEffectManager, IRtcEngineImplEvent {

    private int videoSourceType = 1;
    private IVideoSource videoSource;
    private long lastOrientationTs = 0;
    private int totalRotation = 1000;
    private boolean isUseLocalView = false;

    /**
     * Vector synchronizes single add, remove and get calls; onHandleEvent dispatches over a copy, so
     * the list may change while an event is being dispatched.
     */
    private final Vector<IRtcEngineEventHandler> engineEventHandlers = new Vector<>();
    /**
     * Channels made by createRtcChannel, kept apart from the default channel. onChannelEvent
     * searches this list by channel id, and destroyRtcChannel removes entries from it. Reads and
     * changes happen under synchronized(this), apart from the plain Vector calls themselves.
     */
    private final Vector<RtcChannelImpl> rtcChannels = new Vector<>();
    /**
     * Non-null from a joinChannel or joinChannelWithUserAccount until leaveChannel. While it is
     * set, joinChannelFirstTimeOrAllChannelLeft returns false, so later joins skip the permission
     * check, and destroyRtcChannel refuses to release a channel with its id.
     */
    private RtcChannelImpl mDefaultRtcChannel = null;

    /**
     * One instance, created lazily by getRtcStats and overwritten in place by updateRtcStats.
     * Every handler that receives stats gets this same object, and engine-level and channel-level
     * stats events both write into it.
     */
    private IRtcEngineEventHandler.RtcStats rtcStats;

    private int localUserId;

    // 静态常量和属性
    private final static String TAG = "RtcEngineImp";

    // 私有变量
    private Context context;
    /**
     * Created in the constructor with this as its event target. It owns the native entry points
     * and also hands out the root EGL base that setupLocalVideo and setupRemoteVideo attach to the
     * views.
     */
    private RtcEngineImplNative engineNative;
    /**
     * Set by setExternalAudioSource and sent with every pushExternalAudioFrame call. Until
     * setExternalAudioSource has run, pushed frames carry a sample rate of 0 and 0 channels.
     */
    private int mExAudioSampleRate = 0;
    private int mExAudioChannels = 0;

    /**
     * Java-side copy of settings. The permission check reads channelProfile and clientRole. The
     * two default-mute flags let repeated calls with the same value skip the native call.
     */
    private ZalradorRtcConfig.RtcEngineParameters rtcEngineParameters =
        new ZalradorRtcConfig.RtcEngineParameters();
    /**
     * Created and started in the constructor, and set to null by doDestroy. setEnableSpeakerphone,
     * isSpeakerphoneEnabled and the leave-channel event handling dereference it directly.
     */
    private ZalradorRTCAudioManager zalradorRTCAudioManager;
    /**
     * Holds 0 before initialize returns and again after doDestroy. It is passed as the first
     * argument to the engine-level native calls, and it is captured by value in the
     * VideoFrameConsumerImpl that setVideoSource creates.
     */
    private long mNativeHandle = 0;
    /**
     * Local video state.
     */
    private boolean mLocalVideoEnabled = false;

    /**
     * The appId must parse as an int, because it is stored numerically before the native engine is
     * created. Any exception in that parse, in creating the wrapper or in initialize is replaced
     * by a RuntimeException with a fixed message, so the cause is not kept. Before anything else,
     * the handler passed in is registered, unless it is null.
     */
    public RtcEngineImp(Context context,String appId,IRtcEngineEventHandler eventHandlers) throws Exception{

        try {
            this.context = context;
            addHandler(eventHandlers);

            rtcEngineParameters.appId = Integer.parseInt(appId);

            engineNative = new RtcEngineImplNative(context,this);

            mNativeHandle = engineNative.initialize(appId);

        } catch (Exception e) {
            throw new RuntimeException("cannot initialize Rtc Engine, error=101");
        }
        Logging.d(TAG, "RtcVersion  build at  2023-10-30-19-22 ");

        // The audio manager is created only after native initialization succeeds, so a failed
        // constructor leaves no audio manager running. Its device-change callback logs the
        // selected and available devices.
        zalradorRTCAudioManager = ZalradorRTCAudioManager.create(context);

        zalradorRTCAudioManager.start((selectedAudioDevice, availableAudioDevices) -> {
            Logging.d(
                TAG, "onAudioManagerDevicesChanged: " + availableAudioDevices + ", "
                    + "selected: " + selectedAudioDevice);
            RtcEngineEvent.EventInfo eventInfo = new RtcEngineEvent.EventInfo();

            // 音频路由编号
            switch (selectedAudioDevice) {
                case WIRED_HEADSET:
                    eventInfo.arg1 = 0;
                    break;
                case SPEAKER_PHONE:
                    eventInfo.arg1 = 3;
                    break;
                case EARPIECE:
                    eventInfo.arg1 = 1;
                    break;
                case BLUETOOTH:
                    eventInfo.arg1 = 5;
                    break;
                default:
                    eventInfo.arg1 = -1;
                    break;
            }
        });

    }

    /**
     * Returns the context set by the constructor or by reinitialize. The permission checks and
     * onRtcChannelJoinChannel read it through this getter or the field.
     */
    public Context getContext() {
        return context;
    }

    /**
     * An external video source is stopped and disposed, then the native engine is torn down and
     * the handle is zeroed. The audio manager is stopped and released, so setEnableSpeakerphone
     * and isSpeakerphoneEnabled can only be used before this call. A second call passes handle 0
     * to nativeDestroy.
     */
    public void doDestroy() {
        setVideoSource(null);
        engineNative.nativeDestroy(mNativeHandle);
        mNativeHandle = 0;

        if (zalradorRTCAudioManager != null) {
            zalradorRTCAudioManager.stop();
            zalradorRTCAudioManager = null;
        }
    }

    /**
     * Updates only Java-side state: the context, one more registered handler and the numeric
     * appId. It makes no native call and keeps the existing mNativeHandle. Passing a handler that
     * is already registered adds it again, because the handler Vector accepts duplicates, and that
     * handler then receives every event twice. A non-numeric appId raises the same
     * RuntimeException as the constructor.
     */
    public void reinitialize(Context context,String appId,IRtcEngineEventHandler eventHandlers) {
        try {
            this.context = context;
            addHandler(eventHandlers);
            rtcEngineParameters.appId = Integer.parseInt(appId);
        } catch (Exception e) {
            throw new RuntimeException("cannot initialize Rtc Engine, error=101");
        }

    }

    /*
     * 版本
     */
    public static String getSdkVersion() {
        return RtcEngineImplNative.nativeGetSdkVersion();
    }

    /*
     *  获取错误码对应的描述文字
     */
    public static String getErrorDescription(int errorCode) {
        return RtcEngineImplNative.nativeGetErrorDescription(errorCode);
    }

    @Override
    public int setChannelProfile(int profile) {
        rtcEngineParameters.channelProfile = profile;
        if (profile == 0) {
            setClientRole(1);
        }

        return engineNative.nativeSetChannelProfile(mNativeHandle, profile);
    }

    @Override
    public int setClientRole(int role) {
        rtcEngineParameters.clientRole = role;

        return engineNative.nativeSetClientRole(mNativeHandle, role);
    }

    // 初始化会话前，进行权限检测
    private int doCheckPermission(Context context) {
        int clientRole = 1;

        if (rtcEngineParameters.channelProfile == 1) {
            clientRole = rtcEngineParameters.clientRole;
        }

        if (checkVoipPermissions(context, clientRole) != 0) {
            Logging.e("RtcEngine", "can't join channel because no permission");
            return -9;
        }

        return 0;
    }

    /**
     * Checks permissions only when no channel is joined at all. If the default channel exists or
     * any extra channel reports hasJoined, it returns 0 straight away, so a second channel never
     * repeats the check.
     */
    private int doJoinChannelCheck(Context context) {
        if (joinChannelFirstTimeOrAllChannelLeft()) {
            return doCheckPermission(context);
        }
        return 0;
    }

    private void doLeaveChannelCheck() {
        joinChannelFirstTimeOrAllChannelLeft();
    }

    /**
     * Entry point for a channel object about to join. It runs the same first-join permission check
     * against the stored context and returns 0 or -9.
     */
    public int onRtcChannelJoinChannel() {
        return doJoinChannelCheck(getContext());
    }

    public void onRtcChannelLeaveChannel() {
        doLeaveChannelCheck();
    }

    /**
     * True only when there is no default channel and no channel in rtcChannels reports hasJoined;
     * an empty list with no default channel gives true. It locks this, so the answer is consistent
     * with concurrent createRtcChannel, destroyRtcChannel and leave calls.
     */
    private boolean joinChannelFirstTimeOrAllChannelLeft() {
        synchronized (this) {
            if (mDefaultRtcChannel != null) {
                return false;
            }
            for (RtcChannelImpl channel : rtcChannels) {
                if (channel.hasJoined()) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public int joinChannel(String token, String channelName, String optionalInfo, int channelOptionalUid) {
        localUserId = channelOptionalUid;
        rtcEngineParameters.optionalInfo = optionalInfo;
        rtcEngineParameters.token = token;
        if (context == null) {
            return -7;
        }

        Logging.e(TAG, "  rtcEngineImp    joinchannel   " + channelName);
        // This must run before mDefaultRtcChannel is set below. Otherwise the check would always
        // see a joined channel and skip the permission test. A missing permission returns -9.
        int check = doJoinChannelCheck(context);
        if (check != 0) {
            return check;
        }

        // The channel argument goes to native as null, which marks this as a join of the default
        // channel rather than of a channel object.
        int result = engineNative.nativeJoinChannel(mNativeHandle,
                null, token, channelName, optionalInfo, channelOptionalUid);

        // The default channel is created whatever the native result is, but unlike
        // joinChannelWithUserAccount it is not initialized with a native channel handle. Its
        // existence is what later join checks and destroyRtcChannel look at.
        synchronized (this) {
            if (mDefaultRtcChannel == null) {
                mDefaultRtcChannel = new RtcChannelImpl();
            }
        }

        return result;
    }

    @Override
    public int switchChannel(String token, String channelName) {
        rtcEngineParameters.token = token;
        return engineNative.nativeSwitchChannel(mNativeHandle, token, channelName);
    }

    @Override
    public int leaveChannel() {
        synchronized (this) {
            if (mDefaultRtcChannel != null) {

                mDefaultRtcChannel = null;
            }
        }
        doLeaveChannelCheck();

        Logging.d(TAG, "bokertc    RTCEngineImpl.java  ");
        return engineNative.nativeLeaveChannel(mNativeHandle);
    }

    @Override
    public int renewToken(String token) {
        //更新外部Token参数
        rtcEngineParameters.token = token;
        return 0;
    }

    @Override
    public int registerLocalUserAccount(String appId, String userAccount) {
        // A null appId or user account returns -2 without reaching native; empty strings are
        // passed through.
        if (appId == null || userAccount == null) {
            return -2;
        }

        return engineNative.nativeRegisterLocalUserAccount(mNativeHandle, appId, userAccount);
    }

    @Override
    public int joinChannelWithUserAccount(String channelName, String userAccount, String token) {
        int result = engineNative.nativeJoinChannelWithUserAccount(mNativeHandle,
                channelName, userAccount, token);

        synchronized (this) {
            if (mDefaultRtcChannel == null) {
                mDefaultRtcChannel = new RtcChannelImpl();
            }

            if (result == 0) {
                mDefaultRtcChannel.initialize(this, engineNative.nativeGetDefaultRtcChannel(mNativeHandle));
            }
        }

        return result;
    }

    @Override
    public int getUserInfoByUserAccount(String userAccount, UserInfo userInfo) {
        return engineNative.nativeGetUserInfoByUserAccount(mNativeHandle, userAccount, userInfo);
    }

    @Override
    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        return engineNative.nativeGetUserInfoByUid(mNativeHandle, uid, userInfo);
    }

    @Override
    public int getConnectionState() {
        return engineNative.nativeGetConncetionState(mNativeHandle);
    }

    @Override
    public int enableAudio() {
        return engineNative.nativeEnableAudio(mNativeHandle);
    }

    @Override
    public int disableAudio() {
        return engineNative.nativeDisableAudio(mNativeHandle);
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        Logging.v(TAG, "peer_connection_client.cc setAudioProfile");

        rtcEngineParameters.audioScenario = scenario;
        rtcEngineParameters.audioProfile = profile;
        Constants.AudioScenario.getByValue(scenario).ordinal();

        return engineNative.nativeSetAudioProfile(mNativeHandle, profile,scenario);
    }

    @Override
    public int adjustRecordingSignalVolume(int volume) {
        int recordingVolume = volume;
        if (recordingVolume < 0) {
            recordingVolume = 0;
        } else if (recordingVolume > 400) {
            recordingVolume = 400;
        }

        return engineNative.nativeAdjustRecordingSignalVolume(
            mNativeHandle, recordingVolume);
    }

    @Override
    public int adjustPlaybackSignalVolume(int volume) {
        int playbackVolume = volume;
        if (playbackVolume < 0) {
            playbackVolume = 0;
        } else if (playbackVolume > 400) {
            playbackVolume = 400;
        }

        return engineNative.nativeAdjustPlaybackSignalVolume(
            mNativeHandle, playbackVolume);
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) {
        int intervalTime = interval;
        if (intervalTime < 0) {
            intervalTime = 0;
        }

        return engineNative.nativeEnableAudioVolumeIndication(mNativeHandle, intervalTime, smooth, reportVad);
    }

    @Override
    public int enableLocalAudio(boolean enabled) {
        return engineNative.nativeEnableLocalAudio(mNativeHandle, enabled);
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        return engineNative.nativeMuteLocalAudioStream(mNativeHandle, muted);
    }

    @Override
    public int muteRemoteAudioStream(int uid, boolean muted) {
        return engineNative.nativeMuteRemoteAudioStream(
            mNativeHandle, uid, muted);
    }

    @Override
    public int adjustUserPlaybackSignalVolume(int uid, int volume) {
        return engineNative.nativeAdjustUserPlaybackSignalVolume(
                mNativeHandle, uid, volume);
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        return engineNative.nativeMuteAllRemoteAudioStreams(mNativeHandle, muted);
    }

    @Override
    public int setDefaultMuteAllRemoteAudioStreams(boolean muted) {
        if (rtcEngineParameters.defaultMuteAllRemoteAudioStreams != muted) {
            rtcEngineParameters.defaultMuteAllRemoteAudioStreams = muted;
            return engineNative.nativeSetDefaultMuteAllRemoteAudioStreams(mNativeHandle, muted);
        }
        return 0;
    }

    @Override
    public int enableVideo() {
        // The check covers INTERNET, RECORD_AUDIO and MODIFY_AUDIO_SETTINGS, and a null context
        // also fails. Any failure returns -1 before the flag is set or native is called, so
        // mLocalVideoEnabled stays as it was.
        try {
            checkVoipPermissions(context);
            mLocalVideoEnabled = true;
            return engineNative.nativeEnableVideo(mNativeHandle);
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int disableVideo() {
        // The flag is cleared before the native call and whatever native returns.
        mLocalVideoEnabled = false;
        return engineNative.nativeDisableVideo(mNativeHandle);
    }

    @Override
    public int setVideoEncoderConfiguration(VideoEncoderConfiguration encoderConfiguration) {
        return engineNative.nativeSetVideoEncoderConfiguration(mNativeHandle,
                encoderConfiguration.dimensions.width,
                encoderConfiguration.dimensions.height,
                encoderConfiguration.frameRate,
                encoderConfiguration.minFrameRate,
                encoderConfiguration.bitrate,
                encoderConfiguration.minBitrate,
                encoderConfiguration.orientationMode.getValue(),
                encoderConfiguration.degradationPrefer.getValue(),
                encoderConfiguration.mirrorMode);
    }

    @Override
    public int setCameraCapturerConfiguration(CameraCapturerConfiguration captureConfiguration) {
        return engineNative.nativeSetCameraCapturerConfiguration(mNativeHandle,
                captureConfiguration.cameraDirection.getValue(),
                captureConfiguration.preference.getValue());
    }

    @Override
    public int setupLocalVideo(VideoCanvas local) {
        if (local.view instanceof RtcVideoViewNative) {

            ((RtcVideoViewNative)local.view).rootEglBase = engineNative.getRootEglBase();

            engineNative.nativeSetupVideoLocal(
                    mNativeHandle, local.view, local.renderMode, local.mirrorMode);
            return 0;
        } else {
            Logging.e(TAG, " setupLocalVideo view is't RTCVideoView");
            return -1;
        }
    }

    @Override
    public int setupRemoteVideo(VideoCanvas remote) {
        if (remote.view instanceof RtcVideoViewNative) {
            Logging.v(TAG, "setupRemoteVideo view is RTCVideoView, uid: " + remote.uid);
            ((RtcVideoViewNative)remote.view).rootEglBase = engineNative.getRootEglBase();

            engineNative.nativeSetupVideoRemote(
                    mNativeHandle, remote.view, remote.renderMode,
                    remote.channelId, remote.uid, remote.mirrorMode);
            return 0;
        } else {
            Logging.e(TAG, "setupRemoteVideo view is't RTCVideoView");
            return -1;
        }
    }

    @Override
    public int setLocalRenderMode(int renderMode, int mirrorMode) {
        return engineNative.nativeSetLocalRenderMode(mNativeHandle,
                renderMode, mirrorMode);
    }

    @Override
    public int setRemoteRenderMode(int uid, int renderMode, int mirrorMode) {
        return engineNative.nativeSetRemoteRenderModeWithMirrorMode(mNativeHandle,
                uid, renderMode, mirrorMode);
    }

    @Override
    public int startPreview() {
        return engineNative.nativeStartPreview(mNativeHandle);
    }

    @Override
    public int stopPreview() {
        return engineNative.nativeStopPreview(mNativeHandle);
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        mLocalVideoEnabled = enabled;
        return engineNative.nativeEnableLocalVideo(mNativeHandle, enabled);
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        return engineNative.nativeMuteLocalVideoStream(mNativeHandle, muted);
    }

    @Override
    public int muteRemoteVideoStream(int uid, boolean muted) {
        return engineNative.nativeMuteRemoteVideoStream(mNativeHandle, uid, muted);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return engineNative.nativeMuteAllRemoteVideoStreams(mNativeHandle, muted);
    }

    @Override
    public int setDefaultMuteAllRemoteVideoStreams(boolean muted) {
        if (rtcEngineParameters.defaultMuteAllRemoteVideoStreams != muted) {
            rtcEngineParameters.defaultMuteAllRemoteVideoStreams = muted;
            return engineNative.nativeSetDefaultMuteAllRemoteVideoStreams(mNativeHandle, muted);
        }
        return 0;
    }

    @Override
    public int setEnableSpeakerphone(boolean enabled) {
        zalradorRTCAudioManager.setSpeakerphoneOn(enabled);
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        return zalradorRTCAudioManager.isSpeakerphoneOn();
    }

    @Override
    public int enableInEarMonitoring(boolean enabled) {
        return engineNative.nativeEnableInEarMonitoring(mNativeHandle, enabled);
    }

    @Override
    public int setInEarMonitoringVolume(int volume) {
        return engineNative.nativeSetInEarMonitoringVolume(mNativeHandle, volume);
    }

    @Override
    public int setLocalVoicePitch(double pitch) {
        return engineNative.nativeSetLocalVoicePitch(mNativeHandle, pitch);
    }

    @Override
    public int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        return engineNative.nativeSetLocalVoiceEqualization(mNativeHandle, bandFrequency, bandGain);
    }

    @Override
    public int setLocalVoiceReverb(int reverbKey, int value) {
        return engineNative.nativeSetLocalVoiceReverb(mNativeHandle, reverbKey, value);
    }

    @Override
    public int setLocalVoiceChanger(int changer) {
        return engineNative.nativeSetLocalVoiceChanger(mNativeHandle, changer);
    }

    @Override
    public int setLocalVoiceReverbPreset(int reverbPreset) {
        return engineNative.nativeSetLocalVoiceReverbPreset(mNativeHandle, reverbPreset);
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {
        return engineNative.nativeEnableSoundPositionIndication(mNativeHandle, enabled);
    }

    @Override
    public int setRemoteVoicePosition(int uid, double pan, double gain) {
        return engineNative.nativeSetRemoteVoicePosition(mNativeHandle, uid, pan, gain);
    }

    @Override
    public int startAudioMixing(String filePath, boolean loop, boolean replace, int cycle) {
        return engineNative.nativeStartAudioMixing(mNativeHandle, filePath, loop, replace, cycle);
    }

    @Override
    public int stopAudioMixing() {
        return engineNative.nativeStopAudioMixing(mNativeHandle);
    }

    @Override
    public int pauseAudioMixing() {
        return engineNative.nativePauseAudioMixing(mNativeHandle);
    }

    @Override
    public int resumeAudioMixing() {
        return engineNative.nativeResumeAudioMixing(mNativeHandle);
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return engineNative.nativeAdjustAudioMixingVolume(mNativeHandle, volume);
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        return engineNative.nativeAdjustAudioMixingPlayoutVolume(mNativeHandle, volume);
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        return engineNative.nativeAdjustAudioMixingPublishVolume(mNativeHandle, volume);
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        return engineNative.nativeGetAudioMixingPlayoutVolume(mNativeHandle);
    }

    @Override
    public int getAudioMixingPublishVolume() {
        return engineNative.nativeGetAudioMixingPublishVolume(mNativeHandle);
    }

    @Override
    public int getAudioMixingDuration() {
        return engineNative.nativeGetAudioMixingDuration(mNativeHandle);
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return engineNative.nativeGetAudioMixingCurrentPosition(mNativeHandle);
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        return engineNative.nativeSetAudioMixingPosition(mNativeHandle, pos);
    }

    @Override
    public int startAudioRecording(String filePath, int sampleRate, int quality) {
        return engineNative.nativeStartAudioRecording(mNativeHandle, filePath, sampleRate, quality);
    }

    @Override
    public int stopAudioRecording() {
        return engineNative.nativeStopAudioRecording(mNativeHandle);
    }

    @Override
    public int setVideoSource(IVideoSource videoSource) {
        if (this.videoSource == videoSource) {
            return 0;
        }

        if (this.videoSource != null) {
            this.videoSource.onStop();
            this.videoSource.onDispose();
        }

        if (videoSource == null) {
            this.videoSource = null;
            engineNative.setExtVideoSource(mNativeHandle, false,false, false);
        } else {
            this.videoSource = videoSource;
            videoSource.onInitialize(new VideoFrameConsumerImpl(mNativeHandle));
            videoSource.onStart();
        }

        return 0;
    }

    @Override
    public int setLocalVideoRenderer(IVideoSink videoSink) {
        return engineNative.nativeAddLocalVideoRender(mNativeHandle, videoSink, 0);
    }

    @Override
    public int setRemoteVideoRenderer(int uid, IVideoSink videoSink) {
        return engineNative.nativeAddRemoteVideoRender(mNativeHandle, uid, videoSink, 0);
    }

    @Override
    public int setExternalAudioSink(boolean enabled, int sampleRate, int channels) {
        return engineNative.nativeSetExternalAudioSink(mNativeHandle, enabled, sampleRate, channels);
    }

    @Override
    public int pullPlaybackAudioFrame(byte[] data, int lengthInByte) {
        return engineNative.nativePullAudioFrame(mNativeHandle, data, lengthInByte);
    }

    @Override
    public int setExternalAudioSource(boolean enabled, int sampleRate, int channels) {
        mExAudioSampleRate = sampleRate;
        mExAudioChannels = channels;
        return engineNative.nativeSetExternalAudioSource(
            mNativeHandle, enabled, sampleRate, channels);
    }

    @Override
    public int pushExternalAudioFrame(byte[] data, long timestamp) {
        return engineNative.nativePushExternalAudioFrameRawData(mNativeHandle, data, timestamp,
            mExAudioSampleRate, mExAudioChannels);
    }

    @Override
    public boolean isTextureEncodeSupported() {
        return DeviceUtils.getRecommendedEncoderType() == 0;
    }

    @Override
    public void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode) {
        if (!pushMode) {
            return;
        }
        engineNative.setExtVideoSource(mNativeHandle, enable, useTexture, pushMode);
    }

    @Override
    public boolean pushExternalVideoFrame(ZalradorVideoFrame frame) {
        // Only formats 2 to 7 are delivered. Format 1 or 8 leaves len at -1, so the method returns
        // false without calling native. The result is true only when deliverFrame returns exactly
        // 0.
        int len = -1;
        if (frame.format > 1 && frame.format < 8) {
            len = engineNative.deliverFrame(mNativeHandle, frame.buf, frame.stride,
                    frame.height, frame.cropLeft, frame.cropTop, frame.cropRight,
                    frame.cropBottom, frame.rotation, frame.timeStamp, frame.format);
        }

        return len == 0;
    }

    @Override
    public int registerAudioFrameObserver(IAudioFrameObserver observer) {
        rtcEngineParameters.audioFrameObserver = observer;

        engineNative.setAudioFrameObserver(observer);

        return engineNative.nativeRegisterAudioFrameObserver(
            mNativeHandle, observer);
    }

    @Override
    public int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return engineNative.nativeSetRecordingAudioFrameParameters(mNativeHandle, sampleRate, channel, mode, samplesPerCall);
    }

    @Override
    public int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall) {
        return engineNative.nativeSetPlaybackAudioFrameParameters(mNativeHandle, sampleRate, channel, mode, samplesPerCall);
    }

    @Override
    public int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall) {
        return engineNative.nativeSetMixedAudioFrameParameters(mNativeHandle, sampleRate, samplesPerCall);
    }

    @Override
    public int setRemoteUserPriority(int uid, int priority) {
        return engineNative.nativeSetRemoteUserPriority(mNativeHandle, uid, priority);
    }

    @Override
    public int setLocalPublishFallbackOption(int option) {
        return engineNative.nativeSetLocalPublishFallbackOption(mNativeHandle, option);
    }

    @Override
    public int setRemoteSubscribeFallbackOption(int option) {
        return engineNative.nativeSetRemoteSubscribeFallbackOption(mNativeHandle, option);
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return engineNative.nativeEnableDualStreamMode(mNativeHandle, enabled);
    }

    @Override
    public int setRemoteVideoStreamType(int uid, int streamType) {
        return engineNative.nativeSetRemoteVideoStreamType(mNativeHandle, uid, streamType);
    }

    @Override
    public int setRemoteDefaultVideoStreamType(int streamType) {
        return engineNative.nativeSetRemoteDefaultVideoStreamType(mNativeHandle, streamType);
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return engineNative.nativeSetEncryptionSecret(mNativeHandle, secret);
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return engineNative.nativeSetEncryptionMode(mNativeHandle, encryptionMode);
    }

    @Override
    public int createDataStream(boolean reliable, boolean ordered) {
        return engineNative.nativeCreateDataStream(mNativeHandle, reliable, ordered);
    }

    @Override
    public int sendStreamMessage(int streamId, byte[] message) {
        return engineNative.nativeSendStreamMessage(mNativeHandle, streamId, message);
    }

    @Override
    public int switchCamera() {
        return engineNative.nativeSwitchCamera(mNativeHandle);
    }

    @Override
    public boolean isCameraZoomSupported() {
        return engineNative.nativeIsCameraZoomSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraTorchSupported() {
        return engineNative.nativeIsCameraTorchSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraFocusSupported() {
        return engineNative.nativeIsCameraFocusSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraExposurePositionSupported() {
        return engineNative.nativeIsCameraExposurePositionSupported(mNativeHandle);
    }

    @Override
    public boolean isCameraAutoFocusFaceModeSupported() {
        return engineNative.nativeIsCameraAutoFocusFaceModeSupported(mNativeHandle);
    }

    @Override
    public int setCameraZoomFactor(float factor) {
        return engineNative.nativeSetCameraZoomFactor(mNativeHandle, factor);
    }

    @Override
    public float getCameraMaxZoomFactor() {
        return engineNative.nativeGetCameraMaxZoomFactor(mNativeHandle);
    }

    @Override
    public int setCameraFocusPositionInPreview(float positionX, float positionY) {
        return engineNative.nativeSetCameraFocusPositionInPreview(mNativeHandle, positionX, positionY);
    }

    @Override
    public int setCameraExposurePosition(float positionX, float positionY) {
        return engineNative.nativeSetCameraExposurePosition(mNativeHandle, positionX, positionY);
    }

    @Override
    public int setCameraTorchOn(boolean on) {
        return engineNative.nativeSetCameraTorchOn(mNativeHandle, on);
    }

    @Override
    public int setCameraAutoFocusFaceModeEnabled(boolean enabled) {
        return engineNative.nativeSetCameraAutoFocusFaceModeEnabled(mNativeHandle, enabled);
    }

    @Override
    public String getCallId() {
        return engineNative.nativeGetCallId(mNativeHandle);
    }

    @Override
    public int rate(String callId, int rating, String description) {
        return engineNative.nativeRate(mNativeHandle, callId, rating, description);
    }

    @Override
    public int complain(String callId, String description) {
        return engineNative.nativeComplain(mNativeHandle, callId, description);
    }

    @Override
    public int setLogFile(String filePath) {
        return engineNative.nativeSetLogFile(mNativeHandle, filePath);
    }

    @Override
    public int setLogFilter(int filter) {
        return engineNative.nativeSetLogFilter(mNativeHandle, filter);
    }

    @Override
    public int setLogFileSize(int fileSizeInKB) {
        return engineNative.nativeSetLogFileSize(mNativeHandle, fileSizeInKB);
    }

    @Override
    public long getNativeHandle() {
        return this.mNativeHandle;
    }

    @Override
    public void addHandler(IRtcEngineEventHandler handler) {
        if (handler != null) {
            engineEventHandlers.add(handler);
        }
    }

    @Override
    public void removeHandler(IRtcEngineEventHandler handler) {
        engineEventHandlers.remove(handler);
    }

    @Override
    public int registerMediaMetadataObserver(IMetadataObserver observer,
            int type) {
        return engineNative.nativeRegisterMediaMetadataObserver(mNativeHandle, observer, type);
    }

    @Override
    public int startDumpVideoReceiveTrack(int uid, String filePath) {
        return engineNative.nativeStartDumpVideoReceiveTrack(mNativeHandle, uid, filePath);
    }

    @Override
    public int stopDumpVideoReceiveTrack() {
        return engineNative.nativeStopDumpVideoReceiveTrack(mNativeHandle);
    }

    @Override
    public RtcChannel createRtcChannel(String channelId) {
        RtcChannel result = null;
        if (channelId == null || channelId.length() <= 0) {
            return result;
        }

        synchronized (this) {
            if (mDefaultRtcChannel != null
                    && mDefaultRtcChannel.channelId().equals(channelId)
                    && mDefaultRtcChannel.isInitialized()) {
                result = mDefaultRtcChannel;
            } else {
                boolean newChannel = true;
                for (RtcChannelImpl channel : rtcChannels) {
                    if (channel.channelId() != null) {
                        // A channel with the same id that is not initialized does not match, so a
                        // new one is created and added next to it; the list can then hold two
                        // entries with that id.
                        if (channel.channelId().equals(channelId) && channel.isInitialized()) {
                            newChannel = false;
                            result = channel;
                            break;
                        }
                    }
                }
                if (newChannel) {
                    long rtcChannel = engineNative.nativeCreateRtcChannel(
                        mNativeHandle, channelId);
                    if (rtcChannel != 0) {
                        RtcChannelImpl rtcChannelImpl = new RtcChannelImpl();
                        rtcChannelImpl.initialize(this, rtcChannel);
                        rtcChannels.add(rtcChannelImpl);
                        result = rtcChannelImpl;
                    }
                }
            }
        }

        return result;
    }

    public int destroyRtcChannel(String channelId) {
        // A null or empty id returns -102. A default channel with that id returns -5 and is left
        // alone. An id not in the list returns 0 with nothing released.
        int ret = 0;
        if (channelId == null || channelId.length() <= 0) {
            return -102;
        }

        synchronized (this) {
            if (mDefaultRtcChannel != null
                    && mDefaultRtcChannel.channelId().equals(channelId)) {
                return -5;
            }

            for (RtcChannelImpl channel : rtcChannels) {
                if (channel.channelId() != null) {
                    if (channel.channelId().equals(channelId)) {
                        // The native channel is released before its Java wrapper leaves the list,
                        // and the result of that release is what the method returns.
                        ret = engineNative.nativeRtcChannelRelease(channel.getNativeHandle());
                        rtcChannels.remove(channel);
                        // The break must follow the removal: carrying on with the Vector's
                        // fail-fast iterator after remove would throw
                        // ConcurrentModificationException.
                        break;
                    }
                }
            }
        }

        return ret;
    }

    private void setDeviceOrientation(int orientation) {
        long currTs = System.currentTimeMillis();
        if (currTs - lastOrientationTs < 100) return;

        int mRemainder = (int) Math.round(orientation / 90.0) * 90 % 360;
        int abs = mRemainder - orientation;
        int rotation = 0;

        if (Math.abs(abs) < 20) {
            rotation = 1;
        } else if (Math.abs(abs) < 40) {
            rotation = 2;
        } else {
            rotation = 0;
        }

        if (mRemainder == 0 && orientation > 180) {
            abs = 360 - orientation;
            if (abs < 20) {
                rotation = 1;
            } else if (abs < 40) {
                rotation = 2;
            } else {
                rotation = 0;
            }
        }

        if (rotation > 0) {
            try {
                Camera.CameraInfo info = new Camera.CameraInfo();
                // 获取相机方向
                int cameraOrientation = info.orientation;
                totalRotation = 0;
            } catch (Exception e) {
                Logging.e(TAG, "Unable to get camera info, ", e);
            }
        }

        lastOrientationTs = currTs;
    }

    // 音效调节接口
    @Override
    public double getEffectsVolume() {
        return engineNative.nativeGetEffectsVolume(mNativeHandle);
    }

    @Override
    public int setEffectsVolume(double volume) {
        return engineNative.nativeSetEffectsVolume(mNativeHandle, volume);
    }

    @Override
    public int setVolumeOfEffect(int id, double volume) {
        return engineNative.nativeSetVolumeOfEffect(mNativeHandle, id, volume);
    }

    @Override
    public int playEffect(int id, String filePath, int loopCount, double p, double pan, double gain, boolean publish) {
        return engineNative.nativePlayEffect(mNativeHandle, id, filePath, loopCount, p, pan, gain, publish);
    }

    @Override
    public int stopEffect(int id) {
        return engineNative.nativeStopEffect(mNativeHandle, id);
    }

    @Override
    public int stopAllEffects() {
        return engineNative.nativeStopAllEffects(mNativeHandle);
    }

    @Override
    public int preloadEffect(int id, String filePath) {
        return engineNative.nativePreloadEffect(mNativeHandle, id, filePath);
    }

    @Override
    public int unloadEffect(int id) {
        return engineNative.nativeUnloadEffect(mNativeHandle, id);
    }

    @Override
    public int pauseEffect(int id) {
        return engineNative.nativePauseEffect(mNativeHandle, id);
    }

    @Override
    public int pauseAllEffects() {
        return engineNative.nativePauseAllEffects(mNativeHandle);
    }

    @Override
    public int resumeEffect(int id) {
        return engineNative.nativeResumeEffect(mNativeHandle, id);
    }

    @Override
    public int resumeAllEffects() {
        return engineNative.nativeResumeAllEffects(mNativeHandle);
    }

    /**
     * Not synchronized itself; updateRtcStats calls it inside its lock, and the event branches
     * call it again right after updating. Because the instance is shared, a handler that keeps the
     * returned object sees it change on the next stats event.
     */
    public IRtcEngineEventHandler.RtcStats getRtcStats(){
        if (rtcStats == null){
            rtcStats = new IRtcEngineEventHandler.RtcStats();
        }
        return rtcStats;
    }

    // 内部方法
    public void updateRtcStats(RtcEngineMessage.PMediaResRtcStats data) {
        synchronized (this) {
            // 获取状态
            IRtcEngineEventHandler.RtcStats stats = getRtcStats();

            // 判断状态
            if (stats != null) {
                stats.duration = data.totalDuration;
                stats.txBytes = data.totalTxBytes;
                stats.rxBytes = data.totalRxBytes;
                stats.txAudioBytes = data.txAudioBytes;
                stats.txVideoBytes = data.txVideoBytes;
                stats.rxAudioBytes = data.rxAudioBytes;
                stats.rxVideoBytes = data.rxVideoBytes;
                stats.txKBitRate = (short) data.txKBitRate;
                stats.rxKBitRate = (short) data.rxKBitRate;
                stats.txAudioKBitRate = (short) data.txAudioKBitRate;
                stats.rxAudioKBitRate = (short) data.rxAudioKBitRate;
                stats.txVideoKBitRate = (short) data.txVideoKBitRate;
                stats.rxVideoKBitRate = (short) data.rxVideoKBitRate;
                stats.lastmileDelay = (short) data.lastmileDelay;
                stats.txPacketLossRate = (short) data.txPacketLossRate;
                stats.rxPacketLossRate = (short) data.rxPacketLossRate;
                stats.users = data.users;
                stats.cpuTotalUsage = data.cpuTotalUsage / 100.0;
                stats.cpuAppUsage = data.cpuAppUsage / 100.0;
                stats.gatewayRtt = data.gatewayRtt;
                stats.memoryAppUsageRatio = data.memoryAppUsageRatio;
                stats.memoryTotalUsageRatio = data.memoryTotalUsageRatio;
                stats.memoryAppUsageInKbytes = data.memoryAppUsageInKbytes;
            }
        }
    }

    // Event Method
    private void handleEvent(int evt, byte[] data,RtcEngineEvent.EventInfo eventInfo,IRtcEngineEventHandler eventHandler) {

        if (eventHandler == null) {
            return;
        }

        switch (evt) {
            case EvtType.EVT_ERROR:
                RtcEngineMessage.PError error = new RtcEngineMessage.PError();
                error.unmarshall(data);
                eventHandler.onError(error.err);
                break;
            case EvtType.EVT_MEDIA_ENGINE_EVENT:
                RtcEngineMessage.PMediaEngineEvent pMediaEngineEvent =
                    new RtcEngineMessage.PMediaEngineEvent();
                pMediaEngineEvent.unmarshall(data);
                eventInfo.subEvent = pMediaEngineEvent.code;

                // 混音子事件 701..713
                if (eventInfo.subEvent >= 701 &&
                    eventInfo.subEvent <= 713) {
                    if (eventInfo.subEvent >= 701 &&
                        eventInfo.subEvent <= 703) {
                        eventHandler.onAudioMixingStateChanged(
                            714,
                            eventInfo.subEvent);
                    }
                    else if (eventInfo.subEvent == 712) {
                        Logging.d("RtcEngine", "AudioMixing restart");
                    }
                    else {
                        eventHandler.onAudioMixingStateChanged(eventInfo.subEvent, 0);
                    }
                }

                break;
            case EvtType.EVT_API_CALL_EXECUTED:
                onApiCallExecuted(data, eventHandler);
                break;
            case EvtType.EVT_MEDIA_SETUP_TIME:
                RtcEngineMessage.MediaResSetupTime pMediaResSetupTime =
                    new RtcEngineMessage.MediaResSetupTime();
                pMediaResSetupTime.unmarshall(data);
                break;
            case EvtType.EVT_JOIN_CHANNEL_SUCCESS:

                RtcEngineMessage.PMediaResJoinMedia joinMedia =
                    new RtcEngineMessage.PMediaResJoinMedia();
                joinMedia.unmarshall(data);

                // firstSuccess separates a first join from a rejoin, so each handler gets exactly
                // one of the two callbacks per event.
                if (joinMedia.firstSuccess == true) {
                    eventHandler.onJoinChannelSuccess(joinMedia.channel, joinMedia.uid, joinMedia.elapsed);
                }
                else {
                    eventHandler.onRejoinChannelSuccess(joinMedia.channel, joinMedia.uid, joinMedia.elapsed);
                }

                break;
            case EvtType.EVT_MEDIA_ENGINE_START_CALL_SUCCESS:
                eventHandler.onMediaEngineStartCallSuccess();
                break;
            case EvtType.EVT_MEDIA_ENGINE_LOAD_SUCCESS:
                eventHandler.onMediaEngineLoadSuccess();
                break;
            case EvtType.EVT_RTC_STATS:
                // Stats are written into the shared object before the callback, and the callback
                // receives that object. With several handlers the object is rewritten once for
                // each handler, each time with the same data.
                RtcEngineMessage.PMediaResRtcStats mediaStats =
                    new RtcEngineMessage.PMediaResRtcStats();
                mediaStats.unmarshall(data);
                updateRtcStats(mediaStats);
                eventHandler.onRtcStats(getRtcStats());
                break;
            case EvtType.EVT_USER_JOINED:

                RtcEngineMessage.PMediaResUserJoinedEvent userJoinedEvent =
                    new RtcEngineMessage.PMediaResUserJoinedEvent();
                userJoinedEvent.unmarshall(data);
                eventHandler.onUserJoined(userJoinedEvent.uid, userJoinedEvent.elapsed);
                break;
            case EvtType.EVT_USER_OFFLINE:

                RtcEngineMessage.PMediaResUserOfflineEvent userOfflineEvent =
                    new RtcEngineMessage.PMediaResUserOfflineEvent();
                userOfflineEvent.unmarshall(data);

                eventHandler.onUserOffline(userOfflineEvent.uid, userOfflineEvent.reason);
                break;
            case EvtType.EVT_LEAVE_CHANNEL:
                // handleEvent runs once per handler, so the audio manager mode is set to MODE_IN_CALL
                // once for every registered handler, each time before that handler's callback.
                zalradorRTCAudioManager.setMode(AudioManager.MODE_IN_CALL);
                // Leave-channel data has the stats layout, so the final statistics are written
                // into the shared object and passed to onLeaveChannel.
                RtcEngineMessage.PMediaResRtcStats leaveChannel =
                        new RtcEngineMessage.PMediaResRtcStats();
                leaveChannel.unmarshall(data);
                updateRtcStats(leaveChannel);
                eventHandler.onLeaveChannel(getRtcStats());
                break;
            case EvtType.EVT_NETWORK_QUALITY:

                RtcEngineMessage.PMediaResNetworkQuality pMediaResNetworkQuality =
                    new RtcEngineMessage.PMediaResNetworkQuality();
                pMediaResNetworkQuality.unmarshall(data);

                eventHandler.onNetworkQuality(pMediaResNetworkQuality.uid,
                        pMediaResNetworkQuality.txQuality,
                        pMediaResNetworkQuality.rxQuality);
                break;
            case EvtType.EVT_LASTMILE_QUALITY:

                RtcEngineMessage.PMediaResLastmileQuality pMediaResLastmileQuality =
                        new RtcEngineMessage.PMediaResLastmileQuality();
                pMediaResLastmileQuality.unmarshall(data);

                eventHandler.onLastmileQuality(pMediaResLastmileQuality.quality);
                break;
            case EvtType.EVT_USER_MUTE_AUDIO:

                RtcEngineMessage.PMediaResUserState mediaResUserMute =
                        new RtcEngineMessage.PMediaResUserState();
                mediaResUserMute.unmarshall(data);

                eventHandler.onUserMuteAudio(mediaResUserMute.uid, mediaResUserMute.state);
                break;
            case EvtType.EVT_USER_MUTE_VIDEO: {
                RtcEngineMessage.PMediaResUserState mediaResUserMuteVideo =
                        new RtcEngineMessage.PMediaResUserState();
                mediaResUserMuteVideo.unmarshall(data);

                eventHandler.onUserMuteVideo(mediaResUserMuteVideo.uid, mediaResUserMuteVideo.state);
            }
            break;
            case EvtType.EVT_USER_ENABLE_VIDEO:

                RtcEngineMessage.PMediaResUserState mediaResUserState =
                        new RtcEngineMessage.PMediaResUserState();
                mediaResUserState.unmarshall(data);

                eventHandler.onUserEnableVideo(mediaResUserState.uid, mediaResUserState.state);
                break;
            case EvtType.EVT_AUDIO_EFFECT_FINISHED: {
                RtcEngineMessage.PMediaResAudioEffectFinished audioEffectFinished =
                        new RtcEngineMessage.PMediaResAudioEffectFinished();
                audioEffectFinished.unmarshall(data);

                eventHandler.onAudioEffectFinished(audioEffectFinished.soundId);
            }
            break;
            case EvtType.EVT_USER_ENABLE_LOCAL_VIDEO:

                RtcEngineMessage.PMediaResUserState userState =
                        new RtcEngineMessage.PMediaResUserState();
                userState.unmarshall(data);

                eventHandler.onUserEnableLocalVideo(userState.uid, userState.state);
                break;
            case EvtType.EVT_LOCAL_VIDEO_STATE_CHANGED:

                RtcEngineMessage.PMediaResLocalVideoStateChanged localVideoStateChanged =
                        new RtcEngineMessage.PMediaResLocalVideoStateChanged();
                localVideoStateChanged.unmarshall(data);

                eventHandler.onLocalVideoStateChanged(
                        localVideoStateChanged.localVideoState,
                        localVideoStateChanged.error);
                break;
            case EvtType.EVT_LOCAL_AUDIO_STATE_CHANGED:

                RtcEngineMessage.PMediaResLocalAudioStateChanged localAudioStateChanged =
                        new RtcEngineMessage.PMediaResLocalAudioStateChanged();
                localAudioStateChanged.unmarshall(data);

                eventHandler.onLocalAudioStateChanged(
                        localAudioStateChanged.state,
                        localAudioStateChanged.error);
                break;
            case EvtType.EVT_SPEAKERS_REPORT:

                onSpeakersReport(data, eventHandler);
                break;
            case EvtType.EVT_TRANSPORT_QUALITY: {

                RtcEngineMessage.PMediaResTransportQuality pTransportQuality = new RtcEngineMessage.PMediaResTransportQuality();
                pTransportQuality.unmarshall(data);

                // Transport quality, like recaps (14000), goes only to an IRtcEngineEventHandlerEx;
                // a plain IRtcEngineEventHandler skips it.
                if (!(eventHandler instanceof IRtcEngineEventHandlerEx)) break;
                if (pTransportQuality.isAudio) {
                    ((IRtcEngineEventHandlerEx) eventHandler).onAudioTransportQuality(pTransportQuality.peer_uid,
                            pTransportQuality.bitrate, pTransportQuality.delay,
                            pTransportQuality.lost);
                }
                else {
                    ((IRtcEngineEventHandlerEx) eventHandler).onVideoTransportQuality(pTransportQuality.peer_uid,
                            pTransportQuality.bitrate, pTransportQuality.delay,
                            pTransportQuality.lost);
                }
            }
            break;
            case EvtType.EVT_AUDIO_QUALITY: {
                RtcEngineMessage.PMediaResAudioQuality pQualitydata = new RtcEngineMessage.PMediaResAudioQuality();
                pQualitydata.unmarshall(data);
                eventHandler.onAudioQuality(pQualitydata.peer_uid, pQualitydata.quality, pQualitydata.delay, pQualitydata.lost);
            }
            break;

            // additional event for extended interface
            case EvtType.EVT_RECAP:
                // The raw payload bytes are passed on without parsing, and handlers without the
                // extended interface get nothing.
                if (eventHandler instanceof IRtcEngineEventHandlerEx) {
                    ((IRtcEngineEventHandlerEx) eventHandler).onRecap(data);
                }
                break;
            case EvtType.EVT_REQUEST_TOKEN:
                // Carries no payload; the data bytes are ignored.
                eventHandler.onRequestToken();

                break;
            case EvtType.EVT_LOCAL_VIDEO_STATS:
                onLocalVideoStat(data, eventHandler);
                break;
            case EvtType.EVT_REMOTE_VIDEO_STATS:
                onRemoteVideoStat(data, eventHandler);
                break;
            case EvtType.EVT_LOCAL_AUDIO_STATS:
                onLocalAudioStat(data, eventHandler);
                break;
            case EvtType.EVT_REMOTE_AUDIO_STATS:
                onRemoteAudioStat(data, eventHandler);
                break;
            case EvtType.EVT_FIRST_LOCAL_VIDEO_FRAME:
                onFirstLocalVideoFrame(data, eventHandler);
                break;
            case EvtType.EVT_FIRST_REMOTE_VIDEO_FRAME:
                onFirstRemoteVideoFrame(data, eventHandler);
                break;
            case EvtType.EVT_FIRST_LOCAL_AUDIO_FRAME:
                onFirstLocalAudioFrame(data, eventHandler);
                break;
            case EvtType.EVT_FIRST_REMOTE_AUDIO_FRAME:
                onFirstRemoteAudioFrame(data, eventHandler);
                break;
            case EvtType.EVT_FIRST_REMOTE_AUDIO_DECODED: {
                RtcEngineMessage.PMediaResFirstRemoteAudioDecoded firstRemoteAudioDecoded =
                        new RtcEngineMessage.PMediaResFirstRemoteAudioDecoded();
                firstRemoteAudioDecoded.unmarshall(data);
                eventHandler.onFirstRemoteAudioDecoded(firstRemoteAudioDecoded.uid,
                        firstRemoteAudioDecoded.elapsed);
            }
            break;
            case EvtType.EVT_ACTIVE_SPEAKER: {
                RtcEngineMessage.PActiveSpeaker pActiveSpeaker = new RtcEngineMessage.PActiveSpeaker();
                pActiveSpeaker.unmarshall(data);
                eventHandler.onActiveSpeaker(pActiveSpeaker.uid);
            }
            break;
            case EvtType.EVT_CLIENT_ROLE_CHANGED: {
                RtcEngineMessage.PClientRoleChanged pClientRoleChanged = new RtcEngineMessage.PClientRoleChanged();
                pClientRoleChanged.unmarshall(data);
                eventHandler.onClientRoleChanged(pClientRoleChanged.oldRole, pClientRoleChanged.newRole);
            }
            break;
            case EvtType.EVT_TOKEN_PRIVILEGE_WILL_EXPIRE: {
                RtcEngineMessage.PPrivilegeWillExpire pPrivilegeWillExpire = new RtcEngineMessage.PPrivilegeWillExpire();
                pPrivilegeWillExpire.unmarshall(data);
                eventHandler.onTokenPrivilegeWillExpire(pPrivilegeWillExpire.token);
            }
            break;

            // notify
            case EvtType.EVT_VIDEO_SIZE_CHANGED:
                onVideoSizeChanged(data, eventHandler);
                break;
            case EvtType.EVT_STREAM_MESSAGE:
                onStreamMessage(data, eventHandler);
                break;
            case EvtType.EVT_STREAM_MESSAGE_ERROR:
                onStreamMessageError(data, eventHandler);
                break;
            case EvtType.EVT_CHANNEL_MEDIA_RELAY_STATE_CHANGED:
                onChannelMediaRelayStateChanged(data, eventHandler);
                break;
            case EvtType.EVT_CHANNEL_MEDIA_RELAY_EVENT:
                onChannelMediaRelayEvent(data, eventHandler);
                break;
            case EvtType.EVT_CAMERA_FOCUS_AREA_CHANGED:
                onCameraFocusAreaChanged(data, eventHandler);
                break;
            case EvtType.EVT_CAMERA_EXPOSURE_AREA_CHANGED:
                onCameraExposureAreaChanged(data, eventHandler);
                break;
            case EvtType.EVT_CONNECTION_STATE_CHANGED:
                RtcEngineMessage.PConnectionState pConnectionState = new RtcEngineMessage.PConnectionState();
                pConnectionState.unmarshall(data);
                eventHandler.onConnectionStateChanged(pConnectionState.state, pConnectionState.reason);
                break;
            case EvtType.EVT_NETWORK_TYPE_CHANGED:

                RtcEngineMessage.PNetworkTypeChanged pNetworkTypeChanged =
                    new RtcEngineMessage.PNetworkTypeChanged();
                pNetworkTypeChanged.unmarshall(data);

                eventHandler.onNetworkTypeChanged(pNetworkTypeChanged.type);
                break;
            case EvtType.EVT_AUDIO_ROUTING_CHANGED:

                RtcEngineMessage.PAudioRoutingChanged pAudioRoutingChanged =
                    new RtcEngineMessage.PAudioRoutingChanged();
                pAudioRoutingChanged.unmarshall(data);

                eventHandler.onAudioRouteChanged(pAudioRoutingChanged.routing);
                break;
            case EvtType.EVT_REMOTE_AUDIO_STATE_CHANGED:
                onRemoteAudioStateChanged(data, eventHandler);
                break;
            case EvtType.EVT_REMOTE_VIDEO_STATE_CHANGED:
                onRemoteVideoStateChangedExt(data, eventHandler);
                break;
            case EvtType.EVT_LOCAL_USER_REGISTERED:

                RtcEngineMessage.PUserAccountInfo userAccountInfo =
                    new RtcEngineMessage.PUserAccountInfo();
                userAccountInfo.unmarshall(data);

                eventHandler.onLocalUserRegistered(userAccountInfo.uid, userAccountInfo.userAccount);
                break;
            case EvtType.EVT_USER_INFO_UPDATED:

                RtcEngineMessage.PUserAccountInfo userInfo =
                    new RtcEngineMessage.PUserAccountInfo();
                userInfo.unmarshall(data);

                // The parsed account info is copied into a fresh UserInfo for each handler, so
                // handlers don't share or change one another's object.
                UserInfo userInfoSDK = new UserInfo();
                userInfoSDK.uid = userInfo.uid;
                userInfoSDK.userAccount = userInfo.userAccount;

                eventHandler.onUserInfoUpdated(userInfo.uid, userInfoSDK);

                break;
            case EvtType.EVT_CONNECTION_LOST:
                eventHandler.onConnectionLost();
                break;
            case EvtType.EVT_CONNECTION_INTERRUPTED:
                eventHandler.onConnectionInterrupted();
                break;
            case EvtType.EVT_CONNECTION_BANNED:
                eventHandler.onConnectionBanned();
                break;
            case EvtType.EVT_FIRST_REMOTE_VIDEO_DECODED:
                onFirstRemoteVideoDecoded(data, eventHandler);
                break;
            case EvtType.EVT_STREAM_INJECTED_STATUS: {
                RtcEngineMessage.PStreamInjectedStatus status = new RtcEngineMessage.PStreamInjectedStatus();
                status.unmarshall(data);
                eventHandler.onStreamInjectedStatus(status.url, status.uid, status.status);
            }
            break;
            case EvtType.EVT_LOCAL_PUBLISH_FALLBACK: {
                RtcEngineMessage.PLocalFallbackStatus localFallbackStatus = new RtcEngineMessage.PLocalFallbackStatus();
                localFallbackStatus.unmarshall(data);
                eventHandler.onLocalPublishFallbackToAudioOnly(localFallbackStatus.state);
            }
            break;
            case EvtType.EVT_REMOTE_SUBSCRIBE_FALLBACK: {
                RtcEngineMessage.PMediaResUserState mediaResUserStateLocalState =
                        new RtcEngineMessage.PMediaResUserState();
                mediaResUserStateLocalState.unmarshall(data);

                eventHandler.onRemoteSubscribeFallbackToAudioOnly(
                        mediaResUserStateLocalState.uid,
                        mediaResUserStateLocalState.state);
            }
            break;
            case EvtType.EVT_USER_TRANSPORT_STATS: {
                RtcEngineMessage.PUserTransportStat pUserTransportStat = new RtcEngineMessage.PUserTransportStat();
                pUserTransportStat.unmarshall(data);

                if (pUserTransportStat.isAudio) {
                    eventHandler.onRemoteAudioTransportStats(
                            pUserTransportStat.peer_uid,
                            pUserTransportStat.delay, pUserTransportStat.lost,
                            pUserTransportStat.rxKBitRate);
                } else {
                    eventHandler.onRemoteVideoTransportStats(
                            pUserTransportStat.peer_uid,
                            pUserTransportStat.delay, pUserTransportStat.lost,
                            pUserTransportStat.rxKBitRate);
                }

            }
            break;

            case EvtType.EVT_LASTMILE_PROBE_RESULT: {
                RtcEngineMessage.PMediaResLastmileProbeResult pMediaResLastmileProbeResult = new RtcEngineMessage.PMediaResLastmileProbeResult();
                pMediaResLastmileProbeResult.unmarshall(data);

                // Each field of the parsed result, including both the uplink and downlink reports,
                // is copied into a new API object, one per handler.
                IRtcEngineEventHandler.LastmileProbeResult lastmileProbeResult = new IRtcEngineEventHandler.LastmileProbeResult();
                lastmileProbeResult.state = pMediaResLastmileProbeResult.state;
                lastmileProbeResult.rtt = pMediaResLastmileProbeResult.rtt;

                lastmileProbeResult.uplinkReport.packetLossRate = pMediaResLastmileProbeResult.uplinkReport.packetLossRate;
                lastmileProbeResult.uplinkReport.jitter = pMediaResLastmileProbeResult.uplinkReport.jitter;
                lastmileProbeResult.uplinkReport.availableBandwidth = pMediaResLastmileProbeResult.uplinkReport.availableBandwidth;

                lastmileProbeResult.downlinkReport.packetLossRate = pMediaResLastmileProbeResult.downlinkReport.packetLossRate;
                lastmileProbeResult.downlinkReport.jitter = pMediaResLastmileProbeResult.downlinkReport.jitter;
                lastmileProbeResult.downlinkReport.availableBandwidth  = pMediaResLastmileProbeResult.downlinkReport.availableBandwidth;

                eventHandler.onLastmileProbeResult(lastmileProbeResult);
            }
            break;

            default:
                break;
        }
    }

    // call back methdods
    protected void handleChannelEvent(int evt, byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {

        if (channelHandler == null || channelImpl == null) {
            return;
        }

        switch (evt) {
            case EvtType.EVT_JOIN_CHANNEL_SUCCESS:

                RtcEngineMessage.PMediaResJoinMedia joinMedia = new RtcEngineMessage.PMediaResJoinMedia();
                joinMedia.unmarshall(data);
                if (joinMedia.firstSuccess == true) {
                    channelHandler.onJoinChannelSuccess(channelImpl, joinMedia.uid, joinMedia.elapsed);
                }
                else {
                    channelHandler.onRejoinChannelSuccess(channelImpl, joinMedia.uid, joinMedia.elapsed);
                }

                break;
            case EvtType.EVT_RTC_STATS:

                RtcEngineMessage.PMediaResRtcStats mediaStats =
                    new RtcEngineMessage.PMediaResRtcStats();
                mediaStats.unmarshall(data);
                // Channel stats go into the same shared RtcStats object as engine stats, so a
                // channel event also overwrites what engine handlers last received.
                updateRtcStats(mediaStats);
                channelHandler.onRtcStats(channelImpl, getRtcStats());

                break;
            case EvtType.EVT_USER_JOINED:

                RtcEngineMessage.PMediaResUserJoinedEvent userJoinedEvent =
                    new RtcEngineMessage.PMediaResUserJoinedEvent();
                userJoinedEvent.unmarshall(data);

                channelHandler.onUserJoined(channelImpl, userJoinedEvent.uid, userJoinedEvent.elapsed);

                break;
            case EvtType.EVT_USER_OFFLINE:

                RtcEngineMessage.PMediaResUserOfflineEvent userOfflineEvent =
                    new RtcEngineMessage.PMediaResUserOfflineEvent();
                userOfflineEvent.unmarshall(data);

                channelHandler.onUserOffline(channelImpl, userOfflineEvent.uid, userOfflineEvent.reason);
                break;
            case EvtType.EVT_LEAVE_CHANNEL:

                // Leaving a channel sets the audio manager's mode to MODE_IN_CALL, exactly as an
                // engine-level leave does.
                zalradorRTCAudioManager.setMode(AudioManager.MODE_IN_CALL);
                RtcEngineMessage.PMediaResRtcStats leaveChannel =
                    new RtcEngineMessage.PMediaResRtcStats();
                leaveChannel.unmarshall(data);
                updateRtcStats(leaveChannel);
                channelHandler.onLeaveChannel(channelImpl, getRtcStats());

                break;
            case EvtType.EVT_NETWORK_QUALITY:
                RtcEngineMessage.PMediaResNetworkQuality pMediaResNetworkQuality =
                    new RtcEngineMessage.PMediaResNetworkQuality();
                pMediaResNetworkQuality.unmarshall(data);

                channelHandler.onNetworkQuality(channelImpl, pMediaResNetworkQuality.uid,
                        pMediaResNetworkQuality.txQuality,
                        pMediaResNetworkQuality.rxQuality);
                break;
            case EvtType.EVT_VIDEO_SIZE_CHANGED:
                onRtcChannelVideoSizeChanged(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_REQUEST_TOKEN:
                channelHandler.onRequestToken(channelImpl);
                break;
            case EvtType.EVT_TRANSCODING_UPDATED:
                channelHandler.onTranscodingUpdated(channelImpl);
                break;
            case EvtType.EVT_CONNECTION_LOST:
                channelHandler.onConnectionLost(channelImpl);
                break;
            case EvtType.EVT_LOCAL_PUBLISH_FALLBACK: {
                RtcEngineMessage.PLocalFallbackStatus pLocalFallbackStatus = new RtcEngineMessage.PLocalFallbackStatus();
                pLocalFallbackStatus.unmarshall(data);
                channelHandler.onLocalPublishFallbackToAudioOnly(channelImpl, pLocalFallbackStatus.state);
            }
            break;

            case EvtType.EVT_REMOTE_SUBSCRIBE_FALLBACK: {
                RtcEngineMessage.PMediaResUserState mediaResUserStateLocalState = new RtcEngineMessage.PMediaResUserState();
                mediaResUserStateLocalState.unmarshall(data);

                channelHandler.onRemoteSubscribeFallbackToAudioOnly(
                        channelImpl,
                        mediaResUserStateLocalState.uid,
                        mediaResUserStateLocalState.state);
            }
            break;

            case EvtType.EVT_REMOTE_AUDIO_STATE_CHANGED:

                onRtcChannelRemoteAudioStateChanged(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_REMOTE_VIDEO_STATE_CHANGED:

                onRtcChannelRemoteVideoStateChangedExt(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_REMOTE_VIDEO_STATS:
                onRtcChannelRemoteVideoStat(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_REMOTE_AUDIO_STATS:
                onRtcChannelRemoteAudioStat(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_STREAM_MESSAGE:
                onRtcChannelStreamMessage(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_STREAM_MESSAGE_ERROR:
                onRtcChannelStreamMessageError(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_ACTIVE_SPEAKER: {
                RtcEngineMessage.PActiveSpeaker pActiveSpeaker = new RtcEngineMessage.PActiveSpeaker();
                pActiveSpeaker.unmarshall(data);
                channelHandler.onActiveSpeaker(channelImpl, pActiveSpeaker.uid);
            }
            break;
            case EvtType.EVT_CLIENT_ROLE_CHANGED: {
                RtcEngineMessage.PClientRoleChanged pClientRoleChanged = new RtcEngineMessage.PClientRoleChanged();
                pClientRoleChanged.unmarshall(data);
                channelHandler.onClientRoleChanged(channelImpl, pClientRoleChanged.oldRole, pClientRoleChanged.newRole);
            }
            break;
            case EvtType.EVT_TOKEN_PRIVILEGE_WILL_EXPIRE: {
                RtcEngineMessage.PPrivilegeWillExpire pPrivilegeWillExpire = new RtcEngineMessage.PPrivilegeWillExpire();
                pPrivilegeWillExpire.unmarshall(data);
                channelHandler.onTokenPrivilegeWillExpire(channelImpl, pPrivilegeWillExpire.token);
            }
            break;
            case EvtType.EVT_ERROR:
                RtcEngineMessage.PError error = new RtcEngineMessage.PError();
                error.unmarshall(data);
                channelHandler.onChannelError(channelImpl, error.err);
                break;
            case EvtType.EVT_CONNECTION_STATE_CHANGED:
                RtcEngineMessage.PConnectionState pConnectionState = new RtcEngineMessage.PConnectionState();
                pConnectionState.unmarshall(data);
                channelHandler.onConnectionStateChanged(channelImpl,
                        pConnectionState.state, pConnectionState.reason);
                break;

            case EvtType.EVT_STREAM_INJECTED_STATUS: {
                RtcEngineMessage.PStreamInjectedStatus status = new RtcEngineMessage.PStreamInjectedStatus();
                status.unmarshall(data);
                channelHandler.onStreamInjectedStatus(channelImpl, status.url, status.uid, status.status);
            }
            break;

            case EvtType.EVT_CHANNEL_MEDIA_RELAY_STATE_CHANGED:
                onRtcChannelChannelMediaRelayStateChanged(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_CHANNEL_MEDIA_RELAY_EVENT:
                onRtcChannelChannelMediaRelayEvent(data, channelHandler, channelImpl);
                break;
            case EvtType.EVT_WARNING:

                // Warnings use the same PError payload as errors; only the callback differs,
                // onChannelWarning rather than onChannelError.
                RtcEngineMessage.PError errorChannel = new RtcEngineMessage.PError();
                errorChannel.unmarshall(data);
                channelHandler.onChannelWarning(channelImpl, errorChannel.err);
                break;
            default:
                break;
        }
    }

    private void onHandleEvent(int evt , RtcEngineEvent.EventInfo eventInfo) {

        try {

            // Vector.remove(null) removes one null entry at most; addHandler never adds one, so
            // this is normally a no-op.
            engineEventHandlers.remove(null);

            // The whole loop sits inside one try block. If any handler throws, dispatch ends and
            // the handlers later in the list miss this event. It runs over a copy of the list, so
            // handlers added or removed meanwhile take effect from the next event.
            for (IRtcEngineEventHandler handler : engineEventHandlers.toArray(new IRtcEngineEventHandler[0])) {
                handleEvent(evt, eventInfo.data, eventInfo, handler);
            }
        } catch (Exception e) {
            Logging.e(TAG, "~~onEvent: " + evt,  e);
        }
    }

    // 频道事件
    protected void onChannelEvent(String channelName, int evt, byte[] data) {
        // 判断回调状态
        if (channelName == null) {
            return;
        }
        if (channelName.length() <= 0) {
            return;
        }

        RtcChannelImpl findChannel = null;
        // The lookup is under the lock, but the dispatch below runs outside it, so a handler
        // callback doesn't hold the engine lock while it runs.
        synchronized (this) {
            for (RtcChannelImpl channel : rtcChannels) {
                if (channel.channelId() != null) {
                    if (channel.channelId().equals(channelName)) {
                        findChannel = channel;
                        break;
                    }
                }
            }
        }

        if (findChannel == null) {
            return;
        }

        if (findChannel.isInitialized() && findChannel.getEventHandler() != null) {
            handleChannelEvent(evt, data, findChannel.getEventHandler(), findChannel);
        }
    }

    // 事件回调（需要转化回调，回调到上层应用接口）
    @Override
    public void onEvent(int evt, RtcEngineEvent.EventInfo eventInfo) {

        if (eventInfo.isChannelEvent) {
            onChannelEvent(eventInfo.rtcChannelName, evt, eventInfo.data);
        }
        else {
            onHandleEvent(evt, eventInfo);
        }


    }

    private void onApiCallExecuted(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PApiCallExecuted apiCallExecuted = new RtcEngineMessage.PApiCallExecuted();
        apiCallExecuted.unmarshall(data);

        eventHandler.onApiCallExecuted(apiCallExecuted.error, apiCallExecuted.api, apiCallExecuted.result);
    }

    private void onFirstRemoteVideoDecoded(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PFirstRemoteVideoDecoded firstRemoteVideoDecoded = new RtcEngineMessage.PFirstRemoteVideoDecoded();
        firstRemoteVideoDecoded.unmarshall(data);

        eventHandler.onFirstRemoteVideoDecoded(firstRemoteVideoDecoded.uid,
                firstRemoteVideoDecoded.width, firstRemoteVideoDecoded.height, firstRemoteVideoDecoded.elapsed);
    }

    private void onCameraFocusAreaChanged(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PCameraFocusAreaChanged areaChanged = new RtcEngineMessage.PCameraFocusAreaChanged();
        areaChanged.unmarshall(data);

        // The event gives origin and size, but Rect takes edges. For example x=10, y=20, width=100
        // and height=50 become Rect(10, 20, 110, 70).
        eventHandler.onCameraFocusAreaChanged(new Rect(areaChanged.x, areaChanged.y,
                areaChanged.x + areaChanged.width, areaChanged.y + areaChanged.height));
    }

    private void onCameraExposureAreaChanged(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PCameraExposureAreaChanged areaChanged = new RtcEngineMessage.PCameraExposureAreaChanged();
        areaChanged.unmarshall(data);

        // Converted from origin and size to edges exactly as for the focus area.
        eventHandler.onCameraExposureAreaChanged(new Rect(areaChanged.x, areaChanged.y,
                areaChanged.x + areaChanged.width, areaChanged.y + areaChanged.height));
    }

    private void onVideoSizeChanged(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PVideoSizeChanged videoSizeChanged = new RtcEngineMessage.PVideoSizeChanged();
        videoSizeChanged.unmarshall(data);
        eventHandler.onVideoSizeChanged(videoSizeChanged.uid,
                videoSizeChanged.width, videoSizeChanged.height, videoSizeChanged.rotation);
    }

    private void onRtcChannelVideoSizeChanged(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PVideoSizeChanged videoSizeChanged = new RtcEngineMessage.PVideoSizeChanged();
        videoSizeChanged.unmarshall(data);
        channelHandler.onVideoSizeChanged(channelImpl, videoSizeChanged.uid,
                videoSizeChanged.width, videoSizeChanged.height, videoSizeChanged.rotation);
    }

    private void onRemoteAudioStateChanged(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PRemoteAudioState remoteAudioState = new RtcEngineMessage.PRemoteAudioState();
        remoteAudioState.unmarshall(data);

        eventHandler.onRemoteAudioStateChanged(remoteAudioState.uid,
                remoteAudioState.state, remoteAudioState.reason, remoteAudioState.elapsed);
    }

    private void onRtcChannelRemoteAudioStateChanged(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PRemoteAudioState remoteAudioState = new RtcEngineMessage.PRemoteAudioState();
        remoteAudioState.unmarshall(data);
        channelHandler.onRemoteAudioStateChanged(channelImpl, remoteAudioState.uid,
                remoteAudioState.state, remoteAudioState.reason, remoteAudioState.elapsed);
    }

    private void onRemoteVideoStateChangedExt(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PRemoteVideoStateExt remoteVideoStateExt = new RtcEngineMessage.PRemoteVideoStateExt();
        remoteVideoStateExt.unmarshall(data);

        eventHandler.onRemoteVideoStateChanged(remoteVideoStateExt.uid,
                remoteVideoStateExt.state, remoteVideoStateExt.reason, remoteVideoStateExt.elapsed);
    }

    private void onRtcChannelRemoteVideoStateChangedExt(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PRemoteVideoStateExt remoteVideoStateExt = new RtcEngineMessage.PRemoteVideoStateExt();
        remoteVideoStateExt.unmarshall(data);
        channelHandler.onRemoteVideoStateChanged(channelImpl, remoteVideoStateExt.uid,
                remoteVideoStateExt.state, remoteVideoStateExt.reason, remoteVideoStateExt.elapsed);
    }

    private void onStreamMessage(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PStreamMessage streamMessage = new RtcEngineMessage.PStreamMessage();
        streamMessage.unmarshall(data);

        eventHandler.onStreamMessage(streamMessage.uid,
                streamMessage.streamId, streamMessage.payload);
    }

    private void onRtcChannelStreamMessage(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PStreamMessage streamMessage = new RtcEngineMessage.PStreamMessage();
        streamMessage.unmarshall(data);
        channelHandler.onStreamMessage(channelImpl, streamMessage.uid,
                streamMessage.streamId, streamMessage.payload);
    }

    private void onStreamMessageError(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PStreamMessageError streamMessageError = new RtcEngineMessage.PStreamMessageError();
        streamMessageError.unmarshall(data);

        eventHandler.onStreamMessageError(streamMessageError.uid,
                streamMessageError.streamId, streamMessageError.error,
                streamMessageError.missed, streamMessageError.cached);
    }

    private void onRtcChannelStreamMessageError(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PStreamMessageError streamMessageError = new RtcEngineMessage.PStreamMessageError();
        streamMessageError.unmarshall(data);
        channelHandler.onStreamMessageError(channelImpl, streamMessageError.uid,
                streamMessageError.streamId, streamMessageError.error,
                streamMessageError.missed, streamMessageError.cached);
    }

    private void onFirstLocalVideoFrame(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PFirstLocalVideoFrame firstLocalVideoFrame =
            new RtcEngineMessage.PFirstLocalVideoFrame();
        firstLocalVideoFrame.unmarshall(data);

        eventHandler.onFirstLocalVideoFrame(firstLocalVideoFrame.width,
                firstLocalVideoFrame.height, firstLocalVideoFrame.elapsed);
    }

    private void onRemoteVideoStat(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PRemoteVideoStat remoteVideoStat =
            new RtcEngineMessage.PRemoteVideoStat();
        remoteVideoStat.unmarshall(data);

        // Stats with uid 0 are dropped, so engine handlers only see remote video stats that name a
        // remote user.
        if (remoteVideoStat.stats.uid != 0) {
            eventHandler.onRemoteVideoStats(remoteVideoStat.stats);
        }
    }

    private void onRtcChannelRemoteVideoStat(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PRemoteVideoStat remoteVideoStat =
                new RtcEngineMessage.PRemoteVideoStat();
        remoteVideoStat.unmarshall(data);
        // Same uid 0 filter as the engine-level remote video stats.
        if (remoteVideoStat.stats.uid != 0) {
            channelHandler.onRemoteVideoStats(channelImpl, remoteVideoStat.stats);
        }
    }

    private void onRemoteAudioStat(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PRemoteAudioStat remoteAudioStat =
            new RtcEngineMessage.PRemoteAudioStat();
        remoteAudioStat.unmarshall(data);

        // Remote audio stats with uid 0 are skipped, matching the video case.
        if (remoteAudioStat.stats.uid != 0) {
            eventHandler.onRemoteAudioStats(remoteAudioStat.stats);
        }
    }

    private void onRtcChannelRemoteAudioStat(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PRemoteAudioStat remoteAudioStat =
                new RtcEngineMessage.PRemoteAudioStat();
        remoteAudioStat.unmarshall(data);
        // Same uid 0 filter for channel-level remote audio stats.
        if (remoteAudioStat.stats.uid != 0) {
            channelHandler.onRemoteAudioStats(channelImpl, remoteAudioStat.stats);
        }
    }

    private void onLocalAudioStat(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PLocalAudioStat localAudioStat =
            new RtcEngineMessage.PLocalAudioStat();
        localAudioStat.unmarshall(data);

        eventHandler.onLocalAudioStats(localAudioStat.stats);
    }

    private void onLocalVideoStat(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PLocalVideoStat localVideoStat =
            new RtcEngineMessage.PLocalVideoStat();
        localVideoStat.unmarshall(data);

        eventHandler.onLocalVideoStats(localVideoStat.stats);
    }

    private void onFirstRemoteVideoFrame(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PFirstRemoteVideoFrame firstRemoteVideoFrame =
            new RtcEngineMessage.PFirstRemoteVideoFrame();
        firstRemoteVideoFrame.unmarshall(data);

        eventHandler.onFirstRemoteVideoFrame(firstRemoteVideoFrame.uid,
                firstRemoteVideoFrame.width, firstRemoteVideoFrame.height, firstRemoteVideoFrame.elapsed);
    }

    private void onFirstLocalAudioFrame(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PFirstLocalAudioFrame firstLocalAudioFrame =
            new RtcEngineMessage.PFirstLocalAudioFrame();
        firstLocalAudioFrame.unmarshall(data);

        eventHandler.onFirstLocalAudioFrame(firstLocalAudioFrame.elapsed);
    }

    private void onFirstRemoteAudioFrame(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PFirstRemoteAudioFrame firstRemoteAudioFrame =
            new RtcEngineMessage.PFirstRemoteAudioFrame();
        firstRemoteAudioFrame.unmarshall(data);

        eventHandler.onFirstRemoteAudioFrame(firstRemoteAudioFrame.uid,
                firstRemoteAudioFrame.elapsed);
    }

    private void onChannelMediaRelayStateChanged(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PCrossChannelState pCrossChannelState =
            new RtcEngineMessage.PCrossChannelState();
        pCrossChannelState.unmarshall(data);

        eventHandler.onChannelMediaRelayStateChanged(pCrossChannelState.state,
                pCrossChannelState.code);
    }

    private void onRtcChannelChannelMediaRelayStateChanged(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PCrossChannelState pCrossChannelState =
                new RtcEngineMessage.PCrossChannelState();
        pCrossChannelState.unmarshall(data);

        channelHandler.onChannelMediaRelayStateChanged(
                channelImpl, pCrossChannelState.state, pCrossChannelState.code);
    }

    private void onChannelMediaRelayEvent(byte[] data, IRtcEngineEventHandler eventHandler) {
        RtcEngineMessage.PCrossChannelEvent pCrossChannelEvent =
            new RtcEngineMessage.PCrossChannelEvent();
        pCrossChannelEvent.unmarshall(data);

        eventHandler.onChannelMediaRelayEvent(pCrossChannelEvent.code);
    }

    private void onRtcChannelChannelMediaRelayEvent(byte[] data, IRtcChannelEventHandler channelHandler, RtcChannelImpl channelImpl) {
        RtcEngineMessage.PCrossChannelEvent pCrossChannelEvent =
                new RtcEngineMessage.PCrossChannelEvent();
        pCrossChannelEvent.unmarshall(data);
        channelHandler.onChannelMediaRelayEvent(channelImpl, pCrossChannelEvent.code);
    }

    private void onSpeakersReport(byte[] data, IRtcEngineEventHandler eventHandler) {

        // A null payload produces no callback at all. A parsed report without a speakers array
        // still produces one call, with an empty array and mix volume 0.
        if (data != null) {
            RtcEngineMessage.PMediaResSpeakersReport pMediaResSpeakersReport =
                new RtcEngineMessage.PMediaResSpeakersReport();
            pMediaResSpeakersReport.unmarshall(data);

            if (pMediaResSpeakersReport.speakers != null &&
                pMediaResSpeakersReport.speakers.length >= 0) {
                // Each parsed entry is copied into a new AudioVolumeInfo with uid, volume, vad and
                // channel id, and the array keeps the report's order.
                IRtcEngineEventHandler.AudioVolumeInfo[] speakers =
                    new IRtcEngineEventHandler.AudioVolumeInfo[pMediaResSpeakersReport.speakers.length];
                for (int i = 0; i < pMediaResSpeakersReport.speakers.length; i++) {
                    speakers[i] = new IRtcEngineEventHandler.AudioVolumeInfo();
                    speakers[i].uid = pMediaResSpeakersReport.speakers[i].uid;
                    speakers[i].volume = pMediaResSpeakersReport.speakers[i].volume;
                    speakers[i].vad = pMediaResSpeakersReport.speakers[i].vad;
                    speakers[i].channelId = pMediaResSpeakersReport.speakers[i].channelId;
                }
                eventHandler.onAudioVolumeIndication(speakers, pMediaResSpeakersReport.mixVolume);
            } else {
                eventHandler.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[0], 0);
            }

        }

    }

    // check permission
    private void checkVoipPermissions(Context context, String permission) throws SecurityException{
        if (context != null && context.checkCallingOrSelfPermission(permission)
            == PackageManager.PERMISSION_GRANTED) {
        }
        else {
            throw new SecurityException(permission + " is not granted");
        }
    }

    /**
     * Checks in a fixed order: INTERNET, then RECORD_AUDIO, then MODIFY_AUDIO_SETTINGS. The first
     * missing one throws, so the exception names only that permission.
     */
    private void checkVoipPermissions(Context context) throws SecurityException{

        checkVoipPermissions(context, android.Manifest.permission.INTERNET);
        checkVoipPermissions(context, android.Manifest.permission.RECORD_AUDIO);
        checkVoipPermissions(context, android.Manifest.permission.MODIFY_AUDIO_SETTINGS);

    }

    /**
     * Turns the exceptions into return codes. Role 1 needs all three permissions and role 2 needs
     * only INTERNET, and either returns -9 if one is missing. Any other role returns -2 without
     * checking anything.
     */
    private int checkVoipPermissions(Context context, int clientRole) {
        switch (clientRole) {
            case 1:
            {
                try {
                    checkVoipPermissions(context);
                } catch (SecurityException e) {
                    Logging.e(TAG, "Do not have enough permission! ", e);
                    return -9;
                }
            }
            break;

            case 2:
            {
                try {
                    checkVoipPermissions(context, android.Manifest.permission.INTERNET);
                } catch (SecurityException e) {
                    Logging.e(TAG, "Do not have Internet permission!");
                    return -9;
                }
            }
            break;

            default:
                return -2;

        }
        return 0;
    }

    /**
     * Compares the calling thread with the main looper's thread and logs the answer under the
     * given tag, so it can be called from any thread.
     */
    public static boolean checkIfInUIThread(String tag) {
        boolean isMainLoop = (Thread.currentThread() == Looper.getMainLooper().getThread());
        if (isMainLoop) {
            Logging.i(TAG, tag + " in UI Thread");
        } else {
            Logging.i(TAG, tag + " not in UI Thread");
        }
        return isMainLoop;
    }

    @Override
    public int enableLastmileTest() {
        return 0;
    }

    @Override
    public int disableLastmileTest() {
        return 0;
    }

    @Override
    public int stopLastmileProbeTest() {
        return 0;
    }

    @Override
    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) {
        return 0;
    }

    @Override
    public int setAppType(int appType) {
        return 0;
    }

    @Override
    public int startEchoTest(int intervalInSeconds) {
        return 0;
    }

    @Override
    public int stopEchoTest() {
        return 0;
    }

    @Override
    public int setApiCallMode(int mode){
        return 0;
    }

    @Override
    public int setTextureId(int textureId, EGLContext eglContext, int width, int height, long lockNumber) {
        return 0;
    }

    @Override
    public int setTextureId(int textureId, javax.microedition.khronos.egl.EGLContext eglContext, int width, int height, long lockNumber) {
        return 0;
    }

    @Override
    public int updateSharedContext(EGLContext context) {
        return 0;
    }

    @Override
    public int updateSharedContext(javax.microedition.khronos.egl.EGLContext context) {
        return 0;
    }

    @Override
    public int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker) {
        return 0;
    }

    @Override
    public int monitorAudioRouteChange(boolean enable) {
        return 0;
    }

    @Override
    public IAudioEffectManager getAudioEffectManager() {
        return this;
    }

    @Override
    public int enableTransportQualityIndication(boolean enable) {
        return 0;
    }

    @Override
    public String getParameters(String parameters) {
        return null;
    }

    @Override
    public int setParameters(String parameters) {
        return 0;
    }

    @Override
    public String getParameter(String s, String s1) {
        return null;
    }

    @Override
    public int setProfile(String profile, boolean value) {
        return 0;
    }

    @Override
    public int enableRecap(int level) {
        return 0;
    }

    @Override
    public int playRecap() {
        return 0;
    }

    @Override
    public String makeQualityReportUrl(String meetingId, int userId, int platform, int quality) {
        return null;
    }
}
