/*
 * Declares the engine API as abstract methods and holds the single process-wide implementation, an
 * RtcEngineImp, in a static field. create and destroy are static synchronized, so concurrent calls
 * cannot build two engines or tear one down while another is being built. Callers get the instance
 * only from create; a reference kept past destroy still points at the old object, and the next
 * create makes a new one. Most operations return an int result code; a few return booleans,
 * strings, objects or nothing.
 */
package co.zalrador.rtc;

import android.content.Context;

import co.zalrador.rtc.internal.RtcEngineImp;
import co.zalrador.rtc.mediaio.IVideoSink;
import co.zalrador.rtc.mediaio.IVideoSource;
import co.zalrador.rtc.models.UserInfo;
import co.zalrador.rtc.video.BeautyOptions;
import co.zalrador.rtc.video.CameraCapturerConfiguration;
import co.zalrador.rtc.video.VideoCanvas;
import co.zalrador.rtc.video.VideoEncoderConfiguration;
import co.zalrador.rtc.video.ZalradorVideoFrame;

/**
 * Public entry point of the RTC SDK. There is at most one engine per process: create builds it
 * once and hands the same instance back on later calls, destroy tears it down.
 */
public abstract class RtcEngine {

    /**
     * null means there is no engine; being private, it is written only inside create and destroy,
     * under the class lock.
     */
    private static RtcEngineImp sInstance = null;

    /**
     * The first call builds the engine. Later calls reuse it through reinitialize, which swaps the
     * context, adds the handler and stores appId without making a new native engine. A
     * non-numeric appId throws RuntimeException with error 101.
     */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        // First call, or first after destroy: builds a new RtcEngineImp, which throws for a
        // non-numeric appId before anything is stored.
        if (sInstance == null) {
            sInstance = new RtcEngineImp(context, appId, handler);
        } else {
            // Later call: the handler is added, not swapped in. After create(ctxA, "1001", h1)
            // then create(ctxB, "1001", h2), both h1 and h2 get events until removeHandler.
            sInstance.reinitialize(context, appId, handler);
        }
        // The same object is returned every time until destroy.
        return sInstance;
    }

    /**
     * Destroys the native engine and forgets the instance, so the next create builds a new one.
     */
    public static synchronized void destroy() {
        // With no engine this is a no-op, so calling destroy twice is harmless.
        if (sInstance != null) {
            // Runs before the field is cleared and inside the lock, so a concurrent create waits
            // and then builds a fresh engine instead of receiving the one being torn down.
            sInstance.doDestroy();
            sInstance = null;
        }
    }

    // channel
    public abstract int setChannelProfile(int profile);
    public abstract int setClientRole(int role);
    /**
     * The example passes a null token, an empty optionalInfo and optionalUid 0.
     */
    public abstract int joinChannel(String token, String channelName, String optionalInfo, int optionalUid);
    public abstract int switchChannel(String token, String channelName);
    public abstract int leaveChannel();
    public abstract int renewToken(String token);
    public abstract int registerLocalUserAccount(String appId, String userAccount);
    public abstract int joinChannelWithUserAccount(String channelName, String userAccount, String token);
    public abstract int getUserInfoByUserAccount(String userAccount, UserInfo userInfo);
    public abstract int getUserInfoByUid(int uid, UserInfo userInfo);
    public abstract int getConnectionState();
    /**
     * The returned channel reports its events only to the handler set on it, never to the handlers
     * registered here.
     */
    public abstract RtcChannel createRtcChannel(String channelId);
    /**
     * create also adds the handler it is given, so removeHandler is the only way to stop a handler
     * from getting events.
     */
    public abstract void addHandler(IRtcEngineEventHandler handler);
    public abstract void removeHandler(IRtcEngineEventHandler handler);
    /**
     * Returns the native handle as a long.
     */
    public abstract long getNativeHandle();

    // audio
    public abstract int enableAudio();
    public abstract int disableAudio();
    /**
     * scenario is a plain int; Constants.AudioScenario.getByValue maps it by ordinal and returns
     * null for a value that names no scenario.
     */
    public abstract int setAudioProfile(int profile, int scenario);
    public abstract int adjustRecordingSignalVolume(int volume);
    public abstract int adjustPlaybackSignalVolume(int volume);
    public abstract int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad);
    public abstract int enableLocalAudio(boolean enabled);
    public abstract int muteLocalAudioStream(boolean muted);
    public abstract int muteRemoteAudioStream(int uid, boolean muted);
    public abstract int adjustUserPlaybackSignalVolume(int uid, int volume);
    public abstract int muteAllRemoteAudioStreams(boolean muted);
    public abstract int setDefaultMuteAllRemoteAudioStreams(boolean muted);
    public abstract int setEnableSpeakerphone(boolean enabled);
    public abstract boolean isSpeakerphoneEnabled();
    public abstract int setDefaultAudioRoutetoSpeakerphone(boolean defaultToSpeaker);
    public abstract int enableInEarMonitoring(boolean enabled);
    public abstract int setInEarMonitoringVolume(int volume);
    public abstract int setLocalVoicePitch(double pitch);
    public abstract int setLocalVoiceEqualization(int bandFrequency, int bandGain);
    public abstract int setLocalVoiceReverb(int reverbKey, int value);
    public abstract int setLocalVoiceChanger(int changer);
    public abstract int setLocalVoiceReverbPreset(int reverbPreset);
    public abstract int enableSoundPositionIndication(boolean enabled);
    public abstract int setRemoteVoicePosition(int uid, double pan, double gain);
    public abstract int startAudioMixing(String filePath, boolean loop, boolean replace, int cycle);
    public abstract int stopAudioMixing();
    public abstract int pauseAudioMixing();
    public abstract int resumeAudioMixing();
    public abstract int adjustAudioMixingVolume(int volume);
    public abstract int adjustAudioMixingPlayoutVolume(int volume);
    public abstract int adjustAudioMixingPublishVolume(int volume);
    public abstract int getAudioMixingPlayoutVolume();
    public abstract int getAudioMixingPublishVolume();
    public abstract int getAudioMixingDuration();
    public abstract int getAudioMixingCurrentPosition();
    public abstract int setAudioMixingPosition(int pos);
    /**
     * The example calls this again for each effect operation and relies on the soundId, not on the
     * returned object, to pair play and stop.
     */
    public abstract IAudioEffectManager getAudioEffectManager();
    public abstract int startAudioRecording(String filePath, int sampleRate, int quality);
    public abstract int stopAudioRecording();
    public abstract int setExternalAudioSink(boolean enabled, int sampleRate, int channels);
    /**
     * lengthInByte tells how many bytes of data to fill.
     */
    public abstract int pullPlaybackAudioFrame(byte[] data, int lengthInByte);
    public abstract int setExternalAudioSource(boolean enabled, int sampleRate, int channels);
    public abstract int pushExternalAudioFrame(byte[] data, long timestamp);
    /**
     * A registered observer that returns true from a frame callback has its changed bytes written
     * back into the engine's audio.
     */
    public abstract int registerAudioFrameObserver(IAudioFrameObserver observer);
    public abstract int setRecordingAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);
    public abstract int setPlaybackAudioFrameParameters(int sampleRate, int channel, int mode, int samplesPerCall);
    public abstract int setMixedAudioFrameParameters(int sampleRate, int samplesPerCall);

    // video
    public abstract int enableVideo();
    public abstract int disableVideo();
    public abstract int setVideoEncoderConfiguration(VideoEncoderConfiguration config);
    public abstract int setCameraCapturerConfiguration(CameraCapturerConfiguration config);
    /**
     * The example calls this before startPreview, with a VideoCanvas wrapping an
     * RtcVideoViewNative.
     */
    public abstract int setupLocalVideo(VideoCanvas local);
    public abstract int setupRemoteVideo(VideoCanvas remote);
    public abstract int setLocalRenderMode(int renderMode, int mirrorMode);
    public abstract int setRemoteRenderMode(int uid, int renderMode, int mirrorMode);
    public abstract int startPreview();
    /**
     * The example stops the preview straight after starting it; both return codes are printed.
     */
    public abstract int stopPreview();
    public abstract int enableLocalVideo(boolean enabled);
    public abstract int muteLocalVideoStream(boolean muted);
    public abstract int muteRemoteVideoStream(int uid, boolean muted);
    public abstract int muteAllRemoteVideoStreams(boolean muted);
    public abstract int setDefaultMuteAllRemoteVideoStreams(boolean muted);
    public abstract int setBeautyEffectOptions(boolean enabled, BeautyOptions options);
    public abstract int setVideoSource(IVideoSource source);
    public abstract int setLocalVideoRenderer(IVideoSink render);
    public abstract int setRemoteVideoRenderer(int uid, IVideoSink render);
    public abstract boolean isTextureEncodeSupported();
    /**
     * Returns nothing, unlike most setters here, so a failure cannot be read from its result.
     */
    public abstract void setExternalVideoSource(boolean enable, boolean useTexture, boolean pushMode);
    /**
     * Reports success as a boolean rather than as an int code.
     */
    public abstract boolean pushExternalVideoFrame(ZalradorVideoFrame frame);
    public abstract int enableDualStreamMode(boolean enabled);
    public abstract int setRemoteVideoStreamType(int uid, int streamType);
    public abstract int setRemoteDefaultVideoStreamType(int streamType);
    public abstract int setRemoteUserPriority(int uid, int priority);
    public abstract int setLocalPublishFallbackOption(int option);
    public abstract int setRemoteSubscribeFallbackOption(int option);

    // camera
    public abstract int switchCamera();
    public abstract boolean isCameraZoomSupported();
    public abstract boolean isCameraTorchSupported();
    public abstract boolean isCameraFocusSupported();
    public abstract boolean isCameraExposurePositionSupported();
    public abstract boolean isCameraAutoFocusFaceModeSupported();
    public abstract int setCameraZoomFactor(float factor);
    public abstract float getCameraMaxZoomFactor();
    public abstract int setCameraFocusPositionInPreview(float positionX, float positionY);
    public abstract int setCameraExposurePosition(float positionX, float positionY);
    public abstract int setCameraTorchOn(boolean on);
    public abstract int setCameraAutoFocusFaceModeEnabled(boolean enabled);

    // data streams, encryption, tests, logs and parameters
    public abstract int createDataStream(boolean reliable, boolean ordered);
    public abstract int sendStreamMessage(int streamId, byte[] message);
    public abstract int setEncryptionSecret(String secret);
    public abstract int setEncryptionMode(String encryptionMode);
    /**
     * The observer is handed to the native engine as it is.
     */
    public abstract int registerMediaMetadataObserver(IMetadataObserver observer, int type);
    public abstract int enableLastmileTest();
    public abstract int disableLastmileTest();
    public abstract int stopLastmileProbeTest();
    public abstract int startEchoTest(int intervalInSeconds);
    public abstract int stopEchoTest();
    public abstract String getCallId();
    public abstract int rate(String callId, int rating, String description);
    public abstract int complain(String callId, String description);
    public abstract int setLogFile(String filePath);
    public abstract int setLogFilter(int filter);
    public abstract int setLogFileSize(int fileSizeInKB);
    /**
     * Takes and returns a String; its setter counterpart returns an int code.
     */
    public abstract String getParameters(String parameters);
    public abstract int setParameters(String parameters);
}
