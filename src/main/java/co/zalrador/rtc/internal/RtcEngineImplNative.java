/*
 * Bridges an Android app to a native real-time communication engine. The constructor creates a
 * shared EGL root, initializes the WebRTC peer-connection factory with a named native library and
 * registers this object with native code. After that, initialize builds the video encoder and
 * decoder factories and creates the native engine object. The long list of native methods is the
 * outbound call surface, most taking an engine handle as the first argument. Native code calls
 * back through two static event dispatchers that forward to the current delegate, and through four
 * audio callbacks that copy samples into reusable arrays, let the observer change them and write
 * the result back.
 */
package co.zalrador.rtc.internal;

import android.content.Context;
import android.view.SurfaceView;

import co.zalrador.rtc.IAudioFrameObserver;
import co.zalrador.rtc.mediaio.IVideoSink;
import co.zalrador.rtc.mediaio.IVideoSource;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLContext;

import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;

/**
 * Bridge between Java and the native RTC engine. Native code calls back into
 * this class to deliver events and audio frames.
 */
class RtcEngineImplNative {

    /**
     * Log tag shared by every Logging call in this class, including the static event dispatchers.
     */
    private static final String TAG = "RtcEngineImplNative";
    /**
     * Guarded by the class lock of the two synchronized static methods, so concurrent first calls
     * to initializeNativeLibs run loadNativeLibrary at most once.
     */
    private static boolean sLibLoaded = false;
    /**
     * Capacity of each audio copy array; 15360 bytes is kMaxDataSizeSamples times two bytes. A
     * frame of channels * samples * bytesPerSample bytes, such as 2 * 480 * 2 = 1920, fits. A
     * frame longer than 15360 bytes makes ByteBuffer.get throw IndexOutOfBoundsException.
     */
    private static final int kMaxDataSizeBytes = 15360;
    private static final int kMaxDataSizeSamples = 7680;


    /**
     * Each audio callback reads this once into a local, so setAudioFrameObserver replacing or
     * clearing it mid-frame cannot make a callback call through null. While it is null, every
     * callback returns false without touching the native buffer.
     */
    private IAudioFrameObserver audioFrameObserver;


    /**
     * Receives every engine event from both native dispatchers. It is set by the constructor and
     * replaceable through setDelegate; events that arrive while it is null are logged and then
     * dropped.
     */
    private IRtcEngineImplEvent delegate;

    private long nativeHandle;

    /**
     * Passed to the WebRTC initialization options in the constructor and again to
     * nativeObjectInit.
     */
    private Context appContext;

    /**
     * Both stay null until initialize runs, and both are built on the root EGL context so encoding
     * and decoding share it.
     */
    private VideoEncoderFactory encoderFactory;
    private VideoDecoderFactory decoderFactory;

    public synchronized static void loadNativeLibrary() {

    }

    /**
     * Sets the flag only after loadNativeLibrary returns, so an exception there leaves it false
     * and a later call tries again. Once the flag is set, the method returns true without loading
     * anything.
     */
    public synchronized static boolean initializeNativeLibs() {
        if (!sLibLoaded) {
            loadNativeLibrary();
            sLibLoaded = true;
        }
        return sLibLoaded;
    }

    /**
     * Step order matters here. The EGL root must exist before initialize reads its context, and
     * PeerConnectionFactory.initialize with the named library runs before nativeSetup and
     * createInstance, the first native calls this class makes.
     */
    public RtcEngineImplNative(Context context, IRtcEngineImplEvent handler) {
        appContext = context;
        rootEglBase = EglBase.create();

        delegate = handler;
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
                .setNativeLibraryName("janus_protocol")
                .createInitializationOptions());
        nativeSetup(this);
        createInstance();
    }

    /**
     * Returns the value from nativeObjectInit, or -1 when building the codec factories or the
     * native call throws. The exception is only logged, so callers must check for -1. The six
     * trailing strings, vendorId through compressionType, are passed empty from here.
     */
    public long initialize(String appId) {
        long result = -1;
        try {
            // In WebRTC's DefaultVideoEncoderFactory, the true argument switches on the Intel VP8
            // encoder, and enableH264HighProfile, which is always false, keeps H.264 High Profile
            // off.
            encoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, enableH264HighProfile);
            decoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
            Logging.v(TAG, "appContext: " + appContext);
            result = nativeObjectInit(this, appContext, rootEglBase, appId, encoderFactory, decoderFactory, "", "", "", "",
                    "", "");
        } catch (Exception e) {
            Logging.e(TAG, e);
        }
        return result;
    }

    /** Creates RtcEngine instance. */
    private native int createInstance();

    /** Gets the SDK version. */
    public static native String nativeGetSdkVersion();

    /** Gets the error description. */
    public static native String nativeGetErrorDescription(int code);

    /** Gets the chat engine version. */
    public static native String nativeGetChatEngineVersion();

    /** Generates a call quality report url. */
    native String nativeMakeQualityReportUrl(long handle, String callId, int width, int height, int rotation);

    /** Initializes the native engine object. */
    private native long nativeObjectInit(RtcEngineImplNative rtcEngineImplNative, Context context, EglBase eglBase, String appId,
                                          VideoEncoderFactory encoderFactory, VideoDecoderFactory decoderFactory,
                                          String vendorId, String keyId, String keyData, String token,
                                          String tokenServerUrl, String compressionType);

    /**
     * Called once, from the constructor, with this instance before createInstance.
     */
    private native int nativeSetup(Object rtcEngine);

    /** Deletes resources. */
    native int nativeDestroy(long handle);

    /** Gets the callId. */
    native String nativeGetCallId(long handle);

    /** Rates the call. */
    native int nativeRate(long handle, String callId, int rating, String description);

    /** Complains the call. */
    native int nativeComplain(long handle, String callId, String description);

    /** Returns the user-set configuration. */
    native String nativeGetProfile(long handle);

    /** Joins a channel. */
    native int nativeJoinChannel(long handle, byte[] data, String token, String channelName,
                                 String optionalInfo, int uid);

    /** Joins a channel with user account. */
    native int nativeJoinChannelWithUserAccount(long handle, String channelName, String userAccount,
                                                String token);

    /** Registers a local user account. */
    native int nativeRegisterLocalUserAccount(long handle, String appId, String userAccount);

    /** Gets the user information with the user account. */
    native int nativeGetUserInfoByUserAccount(long handle, String userAccount, Object info);

    /** Gets the user information with the user ID. */
    native int nativeGetUserInfoByUid(long handle, int uid, Object info);

    /** Leaves a channel. */
    native int nativeLeaveChannel(long handle);

    /** Switches a channel. */
    native int nativeSwitchChannel(long handle, String token, String channelName);

    /** Renews the token. */
    native int nativeRenewToken(long handle, String data);

    /** Renews the channel key. */
    native int nativeRenewChannelKey(long handle, String data);

    /** Sets the stream type of a remote video. */
    native int nativeSetRemoteVideoStreamType(long handle, int uid, int streamType);

    /** Sets the default stream type of remote videos. */
    native int nativeSetRemoteDefaultVideoStreamType(long handle, int type);

    /** Sets the local voice equalization. */
    native int nativeSetLocalVoiceEqualization(long handle, int bandFrequency, int bandGain);

    /** Sets the reverberation. */
    native int nativeSetLocalVoiceReverb(long handle, int reverbType, int wetLevel);

    native int nativeSetLocalVoicePitch(long handle, double pitch);

    /** Enables the local audio. */
    native int nativeEnableLocalAudio(long handle, boolean enabled);

    /** Enables the local video. */
    native int nativeEnableLocalVideo(long handle, boolean enabled);

    native int nativeSetLiveTranscoding(long handle, byte[] data);

    native int nativeStartLastmileProbeTest(long handle, byte[] data, boolean probeUplink, boolean probeDownlink,
                                            int expectedUplinkBitrate, int expectedDownlinkBitrate);

    native int nativeStopLastmileProbeTest(long handle);

    native int nativeSetLocalVoiceReverbPreset(long handle, int preset);

    native int nativeSetLocalVoiceChanger(long handle, int preset);

    native int nativeSetLocalVideoMirrorMode(long handle, int mode);

    native int nativeSetLocalRenderMode(long handle, int renderMode, int mirrorMode);

    native int nativeSetRemoteRenderMode(long handle, int uid, int renderMode);

    native int nativeSetRemoteRenderModeWithMirrorMode(long handle, int uid, int renderMode, int mirrorMode);

    /** Sets the default audio route to the speakerphone. */
    native int nativeSetDefaultAudioRoutetoSpeakerphone(long handle, boolean isOn);

    /** Starts an echo test. */
    native int nativeStartEchoTest(long handle, byte[] data);

    native int nativeStartEchoTestWithInterval(long handle, byte[] data, int time);

    /** Stops the echo test. */
    native int nativeStopEchoTest(long handle);

    /** Enables the video. */
    native int nativeEnableVideo(long handle);

    /** Disables the video. */
    native int nativeDisableVideo(long handle);

    /** Enables the audio. */
    native int nativeEnableAudio(long handle);

    /** Disables the audio. */
    native int nativeDisableAudio(long handle);

    /** Sets the video profile. */
    native int nativeSetVideoProfileEx(long handle, int width, int height, int frameRate, int bitrate);

    native int nativeSetVideoEncoderConfiguration(long handle, int width, int height, int frameRate,
                                                  int minFrameRate, int bitrate, int minBitrate, int orientationMode,
                                                  int degradationPreference, int mirrorMode);

    /** Sets the channel profile. */
    native int nativeSetChannelProfile(long handle, int profile);

    native int nativeSetClientRole(long handle, int role);

    /** Sets the audio profile. */
    native int nativeSetAudioProfile(long handle, int profile, int scenario);

    /** Sets the format of the mixed audio frames. */
    native int nativeSetMixedAudioFrameParameters(long handle, int sampleRate, int numberOfSamples);

    /** Sets the format of the recorded audio frames. */
    native  int nativeSetRecordingAudioFrameParameters(long handle, int sampleRate, int channel, int mode, int numberOfSamples);

    /** Sets the format of the playback audio frames. */
    native  int nativeSetPlaybackAudioFrameParameters(long handle, int sampleRate, int channel, int mode, int numberOfSamples);

    /** Registers/unregisters the audio frame observer. */
    native int nativeRegisterAudioFrameObserver(long handle, Object observer);

    native int nativeRegisterMediaMetadataObserver(long handle, Object observer, int type);

    /** Enables/disables in-ear monitoring. */
    native int nativeEnableInEarMonitoring(long handle, boolean enabled);

    /** Sets the in-ear monitoring volume. */
    native int nativeSetInEarMonitoringVolume(long handle, int volume);

    /** Enables/disables reporting the volume info. */
    native int nativeEnableAudioVolumeIndication(long handle, int interval, int smooth, boolean report_vad);

    native int nativeEnableSoundPositionIndication(long handle, boolean enabled);

    /**
     * Stops/Resumes sending the local audio streams.
     */
    native int nativeMuteLocalAudioStream(long handle, boolean mute);

    /**
     * Stops/Resumes receiving all remote audio streams.
     */
    native int nativeMuteAllRemoteAudioStreams(long handle, boolean mute);

    native int nativeSetDefaultMuteAllRemoteAudioStreams(long handle, boolean muted);

    /**
     * Stops/Resumes receiving a specified remote audio stream.
     */
    native int nativeMuteRemoteAudioStream(long handle, int uid, boolean mute);

    /** Stops/Cancels sending the local video streams. */
    native int nativeMuteLocalVideoStream(long handle, boolean mute);

    /** Stops/Resumes receiving all the remote video streams. */
    native int nativeMuteAllRemoteVideoStreams(long handle, boolean mute);

    /** Sets whether remote video streams are muted by default. */
    native int nativeSetDefaultMuteAllRemoteVideoStreams(long handle, boolean muted);

    /** Stops/Resumes receiving a specified remote video stream. */
    native int nativeMuteRemoteVideoStream(long handle, int uid, boolean mute);

    native int nativeSetRemoteVoicePosition(long handle, int uid, double pan, double gain);

    /** Enables/Disables the dual video stream mode. */
    native int nativeEnableDualStreamMode(long handle, boolean enabled);

    /** Gets the connection state. */
    native int nativeGetConncetionState(long handle);

    /**
     * Sets the mixing file playback position.
     */
    native int nativeSetAudioMixingPosition(long handle, int pos);

    native double nativeGetEffectsVolume(long handle);

    /**
     * Adjusts the volume of sound effects.
     */
    native int nativeSetEffectsVolume(long handle, double volume);

    /**
     * Adjusts the volume of a sound effect.
     */
    native int nativeSetVolumeOfEffect(long handle, int soundId, double volume);

    /**
     * Adjusts the playback volume of a specified remote user.
     */
    native int nativeAdjustUserPlaybackSignalVolume(long handle, int uid, int volume);

    /**
     * Adjusts the playback signal volume.
     */
    native int nativeAdjustPlaybackSignalVolume(long handle, int volume);

    native int nativeAdjustRecordingSignalVolume(long handle, int volume);

    /** Sets the priority of a remote user. */
    native int nativeSetRemoteUserPriority(long handle, int uid, int userPriority);

    native int nativeStartPreview(long handle);

    /** Stops the local video preview. */
    native int nativeStopPreview(long handle);

    native int nativeSetExternalAudioSource(long handle, boolean enabled, int sampleRate, int channels);

    native int nativePushExternalAudioFrameRawData(long handle, byte[] data, long timestamp, int sampleRate, int channels);

    /** Gets the default RtcChannel. */
    native long nativeGetDefaultRtcChannel(long handle);

    /** Get JNI handle. */
    native long nativeGetHandle(long handle);

    /** Creates an RtcChannel. */
    native long nativeCreateRtcChannel(long handle, String channelId);

    native int nativeRtcChannelRelease(long handle);

    native int nativeCreateDataStream(long handle, boolean reliable, boolean ordered);

    native int nativeSendStreamMessage(long handle, int streamId, byte[] data);

    /**
     * The watermark rectangle is flattened into left, top, right and bottom ints, first for
     * portrait layout and then for landscape.
     */
    native int nativeAddVideoWatermark(long handle, String url, boolean watermarkOptionsVisible,
                                       int watermarkOptionsPositionInPortraitModeLeft, int watermarkOptionsPositionInPortraitModeTop,
                                       int watermarkOptionsPositionInPortraitModeRight, int watermarkOptionsPositionInPortraitModeBottom,
                                       int watermarkOptionsPositionInLandscapeModeLeft, int watermarkOptionsPositionInLandscapeModeTop,
                                       int watermarkOptionsPositionInLandscapeModeRight, int watermarkOptionsPositionInLandscapeModeBottom);

    native int nativeClearVideoWatermarks(long handle);

    native int nativeStartChannelMediaRelay(long handle, byte[] data);

    native int nativeUpdateChannelMediaRelay(long handle, byte[] data);

    native int nativeStopChannelMediaRelay(long handle);

    native int nativeStartAudioMixing(long handle, String filePath, boolean loopback, boolean replace, int cycle);

    /** Stops the mixing file playback. */
    native int nativeStopAudioMixing(long handle);

    /** Pauses the mixing file playback. */
    native int nativePauseAudioMixing(long handle);

    /** Resumes the mixing file playback. */
    native int nativeResumeAudioMixing(long handle);

    native int nativeAdjustAudioMixingVolume(long handle, int volume);

    native int nativeAdjustAudioMixingPublishVolume(long handle, int volume);

    native int nativeAdjustAudioMixingPlayoutVolume(long handle, int volume);

    native  int nativeGetAudioMixingPublishVolume(long handle);

    native  int nativeGetAudioMixingPlayoutVolume(long handle);

    /** Plays a sound effect. */
    native int nativePlayEffect(long handle, int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish);

    /** Stops playing a sound effect. */
    native int nativeStopEffect(long handle, int soundId);

    /** Stops playing all sound effects. */
    native int nativeStopAllEffects(long handle);

    /** Preloads a specified audio effect file into the memory. */
    native int nativePreloadEffect(long handle, int soundId, String filePath);

    /** Releases a preloaded effect from the memory. */
    native int nativeUnloadEffect(long handle, int soundId);

    /** Pauses the playback of the specified audio effect. */
    native int nativePauseEffect(long handle, int soundId);

    /** Pauses the playback of all audio effects. */
    native int nativePauseAllEffects(long handle);

    /** Resumes the playback of a specified audio effect. */
    native int nativeResumeEffect(long handle, int soundId);

    /** Resumes the playback of all audio effects. */
    native int nativeResumeAllEffects(long handle);

    /** Enables the local SDK output to the speaker phone. **/
    native int nativeSetEnableSpeakerphone(long handle, boolean enabled);

    /** Checks whether the speakerphone is enabled. **/
    native boolean nativeIsSpeakerphoneEnabled(long handle);

    /** Turns the torch of the camera on or off. **/
    native int nativeSetCameraTorchOn(long handle, boolean isOpen);

    /** Enables/disables the auto focus face mode of the camera. **/
    native int nativeSetCameraAutoFocusFaceModeEnabled(long handle, boolean enabled);

    /** Starts recording audio to a file. */
    native int nativeStartAudioRecording(long handle, String filePath, int sampleRate, int quality);

    /** Stops the audio recording. */
    native int nativeStopAudioRecording(long handle);

    native int nativeSetAppType(long handle, int appType);

    native int nativeSetApiCallMode(long handle, int mode);

    native int nativeSetExternalAudioSink(long handle, boolean enabled, int sampleRate, int channels);

    native int nativePullAudioFrame(long handle, byte[] audioFrame, int lengthInByte);

    native int nativeSetEncryptionMode(long handle, String encryptionMode);

    native int nativeSetEncryptionSecret(long handle, String encryptionKey);

    native int nativeSetLogFile(long handle, String filePath);

    native int nativeSetLogFileSize(long handle, int fileSizeInKBytes);

    native int nativeSetLogFilter(long handle, int filter);

    native int nativeSwitchCamera(long handle);

    native int nativeSwitchCameraByDirection(long handle, int direction);


    native boolean nativeIsCameraFocusSupported(long handle);

    native boolean nativeIsCameraExposurePositionSupported(long handle);

    native boolean nativeIsCameraTorchSupported(long handle);

    native boolean nativeIsCameraZoomSupported(long handle);

    native float nativeGetCameraMaxZoomFactor(long handle);

    native boolean nativeIsCameraAutoFocusFaceModeSupported(long handle);

    native int nativeSetCameraCapturerConfiguration(long handle, int cameraDirection, int preference);

    native int nativeSetCameraZoomFactor(long handle, float zoomFactor);

    native int nativeSetCameraFocusPositionInPreview(long handle, float positionX, float positionY);

    native int nativeSetCameraExposurePosition(long handle, float positionXinView, float positionYinView);

    native int nativeSetBeautyEffectOptions(long handle, boolean enabled, int beautyOptionsLightening, float beautyOptionsSmoothness,
                                               float beautyOptionsRedness, float beautyOptionsSharpness);

    native int nativeGetAudioMixingCurrentPosition(long handle);

    native int nativeGetAudioMixingDuration(long handle);

    native int nativeSetParameters(long handle, String parameters);

    native int nativeSetProfile(long handle, String profile, boolean parameters);

    native String nativeGetParameters(long handle, String parameters);

    native String nativeGetParameter(long handle, String key, String parameters);

    native int nativeGetIntParameter(long handle, String key, String parameters);

    native int nativeAddInjectStreamUrl(long handle, String url, byte[] config);

    native int nativeRemoveInjectStreamUrl(long handle, String url);

    native int nativeAddPublishStreamUrl(long handle, String url, boolean transcodingEnabled);

    native int nativeRemovePublishStreamUrl(long handle, String url);

    native int nativeSetLocalPublishFallbackOption(long handle, int option);

    native int nativeSetRemoteSubscribeFallbackOption(long handle, int option);

    native int nativeAddVideoCapturer(long handle, IVideoSource videoCapturer, int sourceType);

    native int nativeAddLocalVideoRender(long handle, IVideoSink videoRender, int sourceType);

    native int nativeAddRemoteVideoRender(long handle, int uid, IVideoSink videoRender, int sourceType);

    native int nativeRemoveVideoReceiveTrack(long handle, int uid);

    native int nativeStartDumpVideoReceiveTrack(long handle, int uid, String dumpFile);

    native int nativeStopDumpVideoReceiveTrack(long handle);

    native int setExtVideoSource(long handle, boolean enable, boolean useTexture, boolean pushMode);

    /**
     * EGL14 and EGL10 variants cover the two Android EGL bindings, android.opengl and
     * javax.microedition.khronos. Each binding has a context-only setter and a per-texture call
     * carrying size, rotation, a millisecond timestamp and a transform matrix.
     */
    native int nativeSetEGL14Context(long handle, android.opengl.EGLContext eglContext);

    native int nativeSetEGL14TextureId(long handle, int textureId, android.opengl.EGLContext eglContext, int width, int height,
                                         int rotation, long timeStampMs, float[] matrix);

    native int nativeSetEGL10Context(long handle, EGLContext eglContext);

    native int nativeSetEGL10TextureId(long handle, int textureId, EGLContext eglContext, int width, int height,
                                         int rotation, long timeStampMs, float[] matrix);

    native int nativeSetupVideoLocal(long handle, SurfaceView view, int renderMode, int mirrorMode);

    native int nativeSetupVideoRemote(long handle, SurfaceView view, int renderMode, String channelName, int uid,
                                         int mirrorMode);

    static native byte[] nativeGetOptionsByVideoProfile(long handle, int videoProfile);

    native int deliverFrame(long handle, byte[] data, int stride, int height, int cropLeft, int cropTop, int cropRight,
                            int cropBottom, int rotation, long timestamp, int format);

    /**
     * Created in the constructor and never replaced; its context is shared by both codec factories
     * and nativeObjectInit.
     */
    private EglBase rootEglBase;

    public void setAudioFrameObserver(IAudioFrameObserver observer) {
        audioFrameObserver = observer;
    }

    /**
     * Replaces the handler given to the constructor; the next event dispatched after this
     * assignment goes to the new delegate.
     */
    public void setDelegate(IRtcEngineImplEvent delegate) {
        this.delegate = delegate;
    }

    /**
     * Each callback kind owns one array that is reused on every call. The bytes handed to the
     * observer are overwritten by the next frame of that kind, so they must not be kept past the
     * callback.
     */
    private byte[] recordFrameBytes = new byte[kMaxDataSizeBytes];
    private byte[] playbackFrameBytes = new byte[kMaxDataSizeBytes];
    private byte[] mixedFrameBytes = new byte[kMaxDataSizeBytes];
    private byte[] playbackBeforeMixingRecordFrameBytes = new byte[kMaxDataSizeBytes];


    /**
     * Copies length = channels * samples * bytesPerSample bytes from the buffer's current
     * position, passes them to the observer and returns its verdict. For example, 10 ms of mono
     * 16-bit audio at 44100 Hz is 1 * 441 * 2 = 882 bytes. A buffer with fewer remaining bytes
     * than length throws BufferUnderflowException.
     */
    boolean onRecordFrame(ByteBuffer audioSamples, int samples, int bytesPerSample, int channels, int samplesPerSec) {
        IAudioFrameObserver observer = audioFrameObserver;
        if (observer != null) {
            int length = channels * samples * bytesPerSample;
            audioSamples.get(recordFrameBytes, 0, length);
            boolean ret = observer.onRecordFrame(recordFrameBytes, samples, bytesPerSample, channels, samplesPerSec);
            if (ret) {
                ((Buffer) audioSamples).flip();
                audioSamples.put(recordFrameBytes, 0, length);
            }
            // On false, any changes the observer made stay in the array, and the native buffer
            // keeps its original samples.
            return ret;
        }

        return false;
    }

    /**
     * Follows the same copy, notify and write-back steps as onRecordFrame, using its own array for
     * playback frames.
     */
    boolean onPlaybackFrame(ByteBuffer audioSamples, int samples, int bytesPerSample, int channels, int samplesPerSec) {
        IAudioFrameObserver observer = audioFrameObserver;
        if (observer != null) {
            int length = channels * samples * bytesPerSample;
            audioSamples.get(playbackFrameBytes, 0, length);
            boolean ret = observer.onPlaybackFrame(playbackFrameBytes, samples, bytesPerSample, channels, samplesPerSec);
            if (ret) {
                ((Buffer) audioSamples).flip();
                audioSamples.put(playbackFrameBytes, 0, length);
            }
            return ret;
        }

        return false;
    }

    /**
     * The observer receives the copied bytes with samples, bytesPerSample, channels and
     * samplesPerSec. In this callback the buffer comes after the format arguments in the parameter
     * order.
     */
    boolean onMixedAudioFrame(int trackId, int samples, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer audioSamples, long timeStamp, int sampleRate) {
        IAudioFrameObserver observer = audioFrameObserver;
        if (observer != null) {
            int length = channels * samples * bytesPerSample;
            audioSamples.get(mixedFrameBytes, 0, length);
            boolean ret = observer.onMixedAudioFrame(mixedFrameBytes, samples, bytesPerSample, channels, samplesPerSec);
            if (ret) {
                ((Buffer) audioSamples).flip();
                audioSamples.put(mixedFrameBytes, 0, length);
            }
            return ret;
        }

        return false;
    }

    /**
     * uid is forwarded so the observer can tell remote users apart. All users share one array, so
     * each call overwrites the bytes of the previous user.
     */
    boolean onPlaybackAudioFrameBeforeMixing(int uid, int trackId, int samples, int bytesPerSample, int channels, int samplesPerSec, ByteBuffer audioSamples, long timeStamp, int sampleRate) {
        IAudioFrameObserver observer = audioFrameObserver;
        if (observer != null) {
            int length = channels * samples * bytesPerSample;
            audioSamples.get(playbackBeforeMixingRecordFrameBytes, 0, length);
            boolean ret = observer.onPlaybackAudioFrameBeforeMixing(uid, playbackBeforeMixingRecordFrameBytes, samples, bytesPerSample, channels, samplesPerSec);
            if (ret) {
                ((Buffer) audioSamples).flip();
                audioSamples.put(playbackBeforeMixingRecordFrameBytes, 0, length);
            }
            return ret;
        }

        return false;
    }

    /**
     * Lets callers share the same EGL context that the codec factories and the native engine use.
     */
    public EglBase getRootEglBase() {
        Logging.v(TAG, "getRootEglBase");
        return rootEglBase;
    }

    private native static int nativeClassInit();

    private long mCallbackNativeContext = 0;
    private int mNativeContext = 0;

    /**
     * Releases the native instance created by createInstance when the garbage collector finalizes
     * this object; the superclass finalize runs first.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroyInstance();
    }
    private native int destroyInstance();

    /**
     * true turns on verbose WebRTC debug output with thread and timestamp prefixes. false lowers
     * the output to errors only but makes no call to turn those prefixes off.
     */
    public void enableLog(boolean enabled) {
        if (enabled) {
            org.webrtc.Logging.enableLogThreads();
            org.webrtc.Logging.enableLogTimeStamps();
            org.webrtc.Logging.enableLogToDebugOutput(org.webrtc.Logging.Severity.LS_VERBOSE);
        } else {
            org.webrtc.Logging.enableLogToDebugOutput(org.webrtc.Logging.Severity.LS_ERROR);
        }
    }

    /**
     * Read by initialize when building the encoder factory; being final, it cannot be switched at
     * run time.
     */
    final boolean enableH264HighProfile = false;

    static native int nativeLog(int where, String msg);

    /**
     * Called from native code to deliver an engine event.
     */
    private static void dataEventFromNative(Object objRef,
                                            int eventType, byte[] data, int length) {
        // Casts the object that native code passes back; anything other than an
        // RtcEngineImplNative throws ClassCastException here. length is only logged, and the data
        // array goes to the delegate as given.
        RtcEngineImplNative rtcEngineImplNative = (RtcEngineImplNative) objRef;
        // The message string, including the reflective name lookup, is built on every event,
        // whatever the log level.
        Logging.v(TAG, " eventId: " + eventType + " "
                + getEventName(eventType) + " len:" + length);

        RtcEngineEvent.EventInfo eventInfo = new RtcEngineEvent.EventInfo();
        eventInfo.data = data;

        // Read once into a local so a concurrent setDelegate(null) cannot cause a null call
        // between the check and the use.
        IRtcEngineImplEvent delegate = rtcEngineImplNative.delegate;
        if (delegate != null) {
            delegate.onEvent(eventType, eventInfo);
        }
    }

    /**
     * Works like dataEventFromNative, but marks the event as a channel event and carries the
     * channel name so the delegate can route it. It also logs at debug rather than verbose level.
     */
    private static void dataChannelEventFromNative(Object objRef, int eventType, String rtcChannelName, byte[] data, int length) {
        RtcEngineImplNative rtcEngineImplNative = (RtcEngineImplNative) objRef;
        Logging.d(TAG, "channel eventId: " + eventType + " "
                + getEventName(eventType) + " len:" + length);

        RtcEngineEvent.EventInfo eventInfo = new RtcEngineEvent.EventInfo();
        eventInfo.data = data;
        eventInfo.isChannelEvent = true;
        eventInfo.rtcChannelName = rtcChannelName;

        IRtcEngineImplEvent delegate = rtcEngineImplNative.delegate;
        if (delegate != null) {
            delegate.onEvent(eventType, eventInfo);
        }
    }

    /** Gets the name of the event type. */
    private static String getEventName(int event) {
        // The name stays empty only when reflection throws IllegalAccessException. When no field
        // matches, getVariableNameByValue returns null and the log line shows "null".
        String eventName = "";
        try {
            eventName = getVariableNameByValue(RtcEngineEvent.EvtType.class,
                    event);
        } catch (IllegalAccessException e) {
        }
        return eventName;
    }

    /** Finds the name of a static final field of the class holding the given value. */
    private static String getVariableNameByValue(Class clazz, Object value)
            throws IllegalAccessException {
        // field.get ignores its argument for static fields. value arrives boxed as an Integer, so
        // a long constant 5 boxes to Long and never equals Integer 5. The first match in
        // getDeclaredFields order wins, and that order is unspecified, so duplicate values can
        // yield either name. A non-public field throws IllegalAccessException, which ends the
        // search.
        for (Field field : clazz.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)
                    && field.get(clazz).equals(value)) {
                return field.getName();
            }
        }
        return null;
    }
}
