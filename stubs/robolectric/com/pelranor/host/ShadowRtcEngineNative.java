/*
 * Each engine enters the static engines map at nativeObjectInit, and its channels enter the
 * channels map, both keyed by handles from one shared counter, until nativeDestroy removes them.
 * Native calls read and write the public fields, which tests inspect through of(handle). Reports
 * pack their values and call back into the engine object kept by nativeSetup, so nativeSetup must
 * come before anything that reports.
 */
package com.pelranor.host;

import static co.zalrador.rtc.internal.RtcEngineEvent.EvtType.*;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceView;

import co.zalrador.rtc.internal.RtcChannelImpl;
import co.zalrador.rtc.internal.VideoFrameConsumerImpl;
import co.zalrador.rtc.mediaio.IVideoSink;
import co.zalrador.rtc.models.UserInfo;
import co.zalrador.rtc.video.RtcVideoViewNative;
import co.zalrador.rtc.video.VideoCaptureFactoryNative;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoFrame;

/**
 * Stands in for the RTC native engine (library janus_protocol) behind RtcEngineImplNative's natives,
 * with RtcChannelImpl's and VideoFrameConsumerImpl's: a plain engine that keeps the state the calls
 * set and answers from it. There is no network: a join connects at once, nobody else is in a channel
 * and nothing is sent. Events go back synchronously, on the calling thread, packed by pack as
 * RtcEngineMessage reads them, through dataEventFromNative (the default channel) or
 * dataChannelEventFromNative (a secondary channel, on its name). Preview runs the real
 * VideoCaptureFactoryNative over the camera stand-ins. Failures: -1 refused, -2 invalid argument,
 * -17 already in a channel. Tests reach an engine by its handle through of(handle), a channel
 * through channel(handle), and may make it report an event through report.
 */
@Implements(className = "co.zalrador.rtc.internal.RtcEngineImplNative", isInAndroidSdk = false)
public class ShadowRtcEngineNative {
    public static final String VERSION = "1.0.0";
    private static final Map<Integer, String> ERRORS = Map.of(1, "general error", 2, "invalid argument",
            5, "request refused", 7, "engine not initialized", 9, "no permission", 17, "join channel rejected",
            101, "invalid app id", 102, "invalid channel name", 1501, "no camera to switch");
    private static final Map<Long, ShadowRtcEngineNative> engines = new HashMap<>();
    private static final Map<Long, Channel> channels = new HashMap<>();
    private static long lastHandle = 0;

    private Object engine;
    private Context context;
    private EglBase eglBase;
    private int lastUid = 0;
    public long handle;
    public final Channel defaultChannel = new Channel(this, false);
    public final Map<String, Integer> accounts = new LinkedHashMap<>();
    public int channelProfile = 0, clientRole = 2;
    public boolean localAudioMuted, defaultRemoteAudioMuted;
    public int recordingVolume = 100, playbackVolume = 100;
    public final Map<Integer, Integer> userVolumes = new HashMap<>();
    public int indicationInterval, indicationSmooth;
    public boolean indicationVad;
    private boolean audioSource, audioSink;
    private int audioSourceRate, audioSourceChannels;
    public Object audioFrameObserver;
    public boolean videoEnabled, defaultRemoteVideoMuted;
    public int captureWidth = 640, captureHeight = 360, captureFps = 15, cameraDirection = 1;
    public RtcVideoViewNative localView;
    public final Map<Integer, RtcVideoViewNative> remoteViews = new HashMap<>();
    public VideoCaptureFactoryNative capture;
    public int capturedFrames;
    public Object localSink;
    public final Map<Integer, Object> remoteSinks = new HashMap<>();
    public boolean externalVideo;
    public int pushedVideoFrames;
    public final List<String> sourceFrames = new ArrayList<>();
    public int mixingState, mixingPosition, mixingPlayoutVolume = 100, mixingPublishVolume = 100;
    public double effectsVolume = 100;
    public final Map<Integer, Boolean> effects = new HashMap<>();
    public final Map<Integer, String> preloadedEffects = new HashMap<>();
    public final Map<Integer, Integer> streams = new LinkedHashMap<>();
    public String encryptionMode, encryptionSecret, logFile;
    public int logFilter, logFileSize;

    /** The live engine with this handle, null once destroyed. */
    public static ShadowRtcEngineNative of(long handle) {
        return engines.get(handle);
    }

    /** The live channel (default or secondary) with this handle. */
    public static Channel channel(long handle) {
        return channels.get(handle);
    }

    /** Reports an event on the default channel, as the engine does. */
    public void report(int evt, Object... values) {
        defaultChannel.report(evt, values);
    }

    /**
     * Packs values as RtcEngineMessage reads them, little-endian: Integer 4 bytes, Long 8, Short 2,
     * Boolean 1, Float 4, Double 8, String a 2-byte length and UTF-8, byte[] a 4-byte length and the
     * bytes, a List an array (2-byte count, then each element), an Object[] a nested value inline.
     */
    public static byte[] pack(Object... values) {
        // Writes into a 64 KiB buffer and returns only the bytes used; e.g. pack(7, "ab", true)
        // gives 4 + 2 + 2 + 1 = 9 bytes.
        ByteBuffer out = ByteBuffer.allocate(1 << 16).order(ByteOrder.LITTLE_ENDIAN);
        write(out, values);
        return Arrays.copyOf(out.array(), out.position());
    }

    private static void write(ByteBuffer out, Object v) {
        if (v instanceof Integer) out.putInt((Integer) v);
        else if (v instanceof Long) out.putLong((Long) v);
        else if (v instanceof Short) out.putShort((Short) v);
        else if (v instanceof Boolean) out.put((byte) ((Boolean) v ? 1 : 0));
        else if (v instanceof Float) out.putFloat((Float) v);
        else if (v instanceof Double) out.putDouble((Double) v);
        else if (v instanceof String) {
            byte[] bytes = ((String) v).getBytes(StandardCharsets.UTF_8);
            out.putShort((short) bytes.length).put(bytes);
        }
        else if (v instanceof byte[]) out.putInt(((byte[]) v).length).put((byte[]) v);
        else if (v instanceof List) {
            out.putShort((short) ((List<?>) v).size());
            for (Object element : (List<?>) v) write(out, element);
        }
        else if (v instanceof Object[]) {
            for (Object field : (Object[]) v) write(out, field);
        }
        else throw new IllegalArgumentException("cannot pack " + v);
    }

    /** One channel of an engine; the default one is made with the engine. */
    public static class Channel {
        public final ShadowRtcEngineNative engine;
        public final boolean secondary;
        public long handle;
        public String name = "", token;
        public boolean joined;
        public int uid, state = 1;
        private long joinedAt;
        private final Set<String> joinedBefore = new HashSet<>();

        Channel(ShadowRtcEngineNative engine, boolean secondary) {
            this.engine = engine;
            this.secondary = secondary;
        }

        public void report(int evt, Object... values) {
            byte[] data = pack(values);
            Object e = engine.engine;
            // The callback is found on the engine object's class by name and argument count and
            // invoked with a null target, as a static method that takes the engine first.
            if (secondary) call(e.getClass(), null, "dataChannelEventFromNative", e, evt, name, data, data.length);
            else call(e.getClass(), null, "dataEventFromNative", e, evt, data, data.length);
        }

        /** Connecting, connected, then join success (a rejoin for a channel joined before). */
        int join(String channelName, String token, int optionalUid) {
            if (joined) return -17;
            if (channelName == null || channelName.isEmpty()) return -2;
            name = channelName;
            this.token = token;
            // A zero uid takes the next value of lastUid, which account registration also
            // advances: a join with uid 0 followed by registering an account gives uids 1 and 2.
            uid = optionalUid != 0 ? optionalUid : ++engine.lastUid;
            joined = true;
            joinedAt = SystemClock.elapsedRealtime();
            report(EVT_CONNECTION_STATE_CHANGED, state = 2, 0);
            report(EVT_CONNECTION_STATE_CHANGED, state = 3, 1);
            // The last value is true only for this Channel's first join of that name, since
            // HashSet.add returns false once the name is present.
            report(EVT_JOIN_CHANNEL_SUCCESS, name, uid, 0, joinedBefore.add(name));
            return 0;
        }

        /** The call's stats (nothing sent or received; one user), then disconnected (reason: left). */
        int leave() {
            if (!joined) return 0;
            joined = false;
            // Counts whole seconds of SystemClock, which Robolectric advances with its looper
            // clock; e.g. 2500 ms gives 2.
            int duration = (int) ((SystemClock.elapsedRealtime() - joinedAt) / 1000);
            report(EVT_LEAVE_CHANNEL, duration, 0L, 0L, 0L, 0L, 0L, 0L, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0.0, 0.0, 0);
            report(EVT_CONNECTION_STATE_CHANGED, state = 1, 5);
            return 0;
        }
    }

    static Object call(Class<?> type, Object target, String name, Object... args) {
        try {
            for (Method m : type.getDeclaredMethods()) {
                // Invokes the first declared method that matches the name and argument count;
                // unchecked exceptions pass through unchanged and checked ones are wrapped.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Implementation protected static String nativeGetSdkVersion() { return VERSION; }

    @Implementation
    protected static String nativeGetErrorDescription(int code) {
        // The sign is dropped for the lookup: -17 and 17 both give "join channel rejected", and -3
        // gives "unknown error -3".
        String text = ERRORS.get(Math.abs(code));
        return text != null ? text : "unknown error " + code;
    }

    @Implementation
    protected int nativeSetup(Object rtcEngine) {
        engine = rtcEngine;
        return 0;
    }

    @Implementation
    protected long nativeObjectInit(@ClassName("co.zalrador.rtc.internal.RtcEngineImplNative") Object self, Context context, EglBase eglBase, String appId, VideoEncoderFactory encoderFactory,
            VideoDecoderFactory decoderFactory, String vendorId, String keyId, String keyData, String token,
            String tokenServerUrl, String compressionType) {
        this.context = context;
        this.eglBase = eglBase;
        // One counter serves engines and channels: the first engine gets 1, its default channel 2,
        // and a later secondary channel 3.
        engines.put(handle = ++lastHandle, this);
        channels.put(defaultChannel.handle = ++lastHandle, defaultChannel);
        return handle;
    }

    /** Leaves silently, stops capture and renderers, forgets the engine and its channels. */
    @Implementation
    protected int nativeDestroy(long h) {
        if (capture != null) capture.release();
        stopSink(localSink);
        remoteSinks.values().forEach(ShadowRtcEngineNative::stopSink);
        // Channels are dropped without leave events, and only the default channel's joined flag is
        // reset.
        channels.values().removeIf(c -> c.engine == this);
        engines.remove(handle);
        defaultChannel.joined = false;
        return 0;
    }

    // Channel. RtcEngineImp passes token, channel name and optional info in the channelName,
    // vendorId and compressionType slots.
    @Implementation
    protected int nativeJoinChannel(long h, byte[] data, String token, String channelName, String info, int uid) {
        return defaultChannel.join(channelName, token, uid);
    }

    // RtcEngineImp passes channel name, account and token.
    @Implementation
    protected int nativeJoinChannelWithUserAccount(long h, String channelName, String userAccount, String token) {
        if (userAccount == null || userAccount.isEmpty()) return -2;
        // Registering first means EVT_LOCAL_USER_REGISTERED arrives before the join events, and
        // the join then uses the account's uid.
        if (!accounts.containsKey(userAccount)) nativeRegisterLocalUserAccount(h, null, userAccount);
        return defaultChannel.join(channelName, token, accounts.get(userAccount));
    }

    @Implementation protected int nativeLeaveChannel(long h) { return defaultChannel.leave(); }

    // RtcEngineImp passes token and channel name.
    @Implementation
    protected int nativeSwitchChannel(long h, String token, String channelName) {
        if (!defaultChannel.joined) return -1;
        defaultChannel.leave();
        return defaultChannel.join(channelName, token, defaultChannel.uid);
    }

    /** Gives the account a uid (1, 2, ... in registration order, kept) and reports it. */
    @Implementation
    protected int nativeRegisterLocalUserAccount(long h, String appId, String userAccount) {
        if (userAccount.isEmpty()) return -2;
        Integer uid = accounts.get(userAccount);
        if (uid == null) accounts.put(userAccount, uid = ++lastUid);
        report(EVT_LOCAL_USER_REGISTERED, uid, userAccount);
        return 0;
    }

    @Implementation
    protected int nativeGetUserInfoByUserAccount(long h, String userAccount, Object info) {
        Integer uid = accounts.get(userAccount);
        return uid == null ? -2 : fill(info, uid, userAccount);
    }

    @Implementation
    protected int nativeGetUserInfoByUid(long h, int uid, Object info) {
        for (Map.Entry<String, Integer> account : accounts.entrySet()) {
            if (account.getValue() == uid) return fill(info, uid, account.getKey());
        }
        return -2;
    }

    private static int fill(Object info, int uid, String userAccount) {
        ((UserInfo) info).uid = uid;
        ((UserInfo) info).userAccount = userAccount;
        return 0;
    }

    @Implementation protected int nativeGetConncetionState(long h) { return defaultChannel.state; }
    @Implementation protected int nativeSetChannelProfile(long h, int profile) { channelProfile = profile; return 0; }

    /** A change while in the default channel reports the old and the new role. */
    @Implementation
    protected int nativeSetClientRole(long h, int role) {
        if (role != 1 && role != 2) return -2;
        int old = clientRole;
        clientRole = role;
        if (defaultChannel.joined && old != role) report(EVT_CLIENT_ROLE_CHANGED, old, role);
        return 0;
    }

    // Secondary channels.
    @Implementation protected long nativeGetDefaultRtcChannel(long h) { return defaultChannel.handle; }

    /** 0 (failed) for an empty or over-long id, or one this engine already has as a channel. */
    @Implementation
    protected long nativeCreateRtcChannel(long h, String channelId) {
        if (channelId == null || channelId.isEmpty() || channelId.length() > 64) return 0;
        for (Channel c : channels.values()) {
            // The default channel clashes only while joined, since its name outlives a leave; a
            // secondary channel of the same name always clashes.
            if (c.engine == this && c.name.equals(channelId) && (c.secondary || c.joined)) return 0;
        }
        Channel channel = new Channel(this, true);
        channel.name = channelId;
        channels.put(channel.handle = ++lastHandle, channel);
        return channel.handle;
    }

    /** Leaves a joined channel first. */
    @Implementation
    protected int nativeRtcChannelRelease(long h) {
        Channel channel = channels.get(h);
        if (channel == null || !channel.secondary) return -2;
        channel.leave();
        channels.remove(h);
        return 0;
    }

    @Implements(value = RtcChannelImpl.class, isInAndroidSdk = false)
    public static class ShadowRtcChannel {
        @Implementation
        protected int nativeRtcChannelJoinChannel(long handle, String token, String optionalInfo, int uid) {
            Channel channel = channels.get(handle);
            // Joins under the stored name; the default channel's name is empty until its first
            // join, so joining it here first gives -2.
            return channel == null ? -1 : channel.join(channel.name, token, uid);
        }

        @Implementation
        protected int nativeRtcChannelLeaveChannel(long handle) {
            Channel channel = channels.get(handle);
            return channel == null ? -1 : channel.leave();
        }

        @Implementation
        protected String nativeRtcChannelChannelId(long handle) {
            Channel channel = channels.get(handle);
            return channel == null ? null : channel.name;
        }
    }

    // Audio.
    @Implementation protected int nativeAdjustRecordingSignalVolume(long h, int volume) { recordingVolume = volume; return 0; }
    @Implementation protected int nativeAdjustPlaybackSignalVolume(long h, int volume) { playbackVolume = volume; return 0; }
    @Implementation protected int nativeAdjustUserPlaybackSignalVolume(long h, int uid, int volume) { userVolumes.put(uid, volume); return 0; }
    @Implementation protected int nativeMuteLocalAudioStream(long h, boolean mute) { localAudioMuted = mute; return 0; }
    @Implementation protected int nativeSetDefaultMuteAllRemoteAudioStreams(long h, boolean mute) { defaultRemoteAudioMuted = mute; return 0; }

    @Implementation
    protected int nativeEnableAudioVolumeIndication(long h, int interval, int smooth, boolean reportVad) {
        indicationInterval = interval;
        indicationSmooth = smooth;
        indicationVad = reportVad;
        return 0;
    }

    @Implementation
    protected int nativeSetExternalAudioSource(long h, boolean enabled, int sampleRate, int channels) {
        audioSource = enabled;
        audioSourceRate = sampleRate;
        audioSourceChannels = channels;
        return 0;
    }

    /** Taken only while the external source is on and in its rate and channels. */
    @Implementation
    protected int nativePushExternalAudioFrameRawData(long h, byte[] data, long timestamp, int sampleRate, int channels) {
        return audioSource && sampleRate == audioSourceRate && channels == audioSourceChannels ? 0 : -1;
    }

    @Implementation
    protected int nativeSetExternalAudioSink(long h, boolean enabled, int sampleRate, int channels) {
        audioSink = enabled;
        return 0;
    }

    /** Nobody else is in the channel, so the playback pulled is silence. */
    @Implementation
    protected int nativePullAudioFrame(long h, byte[] audioFrame, int lengthInByte) {
        if (!audioSink || lengthInByte > audioFrame.length) return -1;
        Arrays.fill(audioFrame, 0, lengthInByte, (byte) 0);
        return 0;
    }

    @Implementation protected int nativeRegisterAudioFrameObserver(long h, Object observer) { audioFrameObserver = observer; return 0; }

    // Mixing: its state changes are reported as EVT_MEDIA_ENGINE_EVENT (701 cannot open the file,
    // 710 playing, 711 paused, 713 stopped). Nothing is decoded, so the position moves only when set.
    @Implementation
    protected int nativeStartAudioMixing(long h, String filePath, boolean loopback, boolean replace, int cycle) {
        mixingPosition = 0;
        boolean found = filePath != null && new File(filePath).isFile();
        mixingState = found ? 710 : 0;
        // A missing file still returns 0 but leaves mixingState at 0, so pause, resume and stop
        // return -1 until a start finds a file.
        report(EVT_MEDIA_ENGINE_EVENT, found ? 710 : 701);
        return 0;
    }

    @Implementation protected int nativePauseAudioMixing(long h) { return mixing(710, 711); }
    @Implementation protected int nativeResumeAudioMixing(long h) { return mixing(711, 710); }

    @Implementation
    protected int nativeStopAudioMixing(long h) {
        return mixingState == 710 || mixingState == 711 ? mixing(mixingState, 713) : -1;
    }

    /**
     * Only the expected state moves: pause takes 710 to 711, resume takes 711 to 710, and stop
     * takes either to 713.
     */
    private int mixing(int from, int to) {
        if (mixingState != from) return -1;
        report(EVT_MEDIA_ENGINE_EVENT, mixingState = to);
        return 0;
    }

    @Implementation protected int nativeAdjustAudioMixingVolume(long h, int volume) { mixingPlayoutVolume = mixingPublishVolume = volume; return 0; }

    @Implementation protected int nativeAdjustAudioMixingPlayoutVolume(long h, int volume) { mixingPlayoutVolume = volume; return 0; }
    @Implementation protected int nativeAdjustAudioMixingPublishVolume(long h, int volume) { mixingPublishVolume = volume; return 0; }
    @Implementation protected int nativeGetAudioMixingPlayoutVolume(long h) { return mixingPlayoutVolume; }
    @Implementation protected int nativeGetAudioMixingPublishVolume(long h) { return mixingPublishVolume; }
    @Implementation protected int nativeSetAudioMixingPosition(long h, int pos) { mixingPosition = pos; return 0; }
    @Implementation protected int nativeGetAudioMixingCurrentPosition(long h) { return mixingPosition; }

    // Effects: id -> playing (true) or paused; a file that is missing and not preloaded is refused.
    @Implementation
    protected int nativePlayEffect(long h, int soundId, String filePath, int loopCount, double pitch, double pan, double gain, boolean publish) {
        if (!preloadedEffects.containsKey(soundId) && (filePath == null || !new File(filePath).isFile())) return -1;
        effects.put(soundId, true);
        return 0;
    }

    @Implementation
    protected int nativePreloadEffect(long h, int soundId, String filePath) {
        if (filePath == null || !new File(filePath).isFile()) return -1;
        preloadedEffects.put(soundId, filePath);
        return 0;
    }

    @Implementation protected int nativeUnloadEffect(long h, int soundId) { preloadedEffects.remove(soundId); return 0; }
    @Implementation protected int nativeStopEffect(long h, int soundId) { effects.remove(soundId); return 0; }
    @Implementation protected int nativeStopAllEffects(long h) { effects.clear(); return 0; }
    @Implementation protected int nativePauseEffect(long h, int soundId) { return effects.replace(soundId, false) == null ? -1 : 0; }
    @Implementation protected int nativeResumeEffect(long h, int soundId) { return effects.replace(soundId, true) == null ? -1 : 0; }
    @Implementation protected int nativePauseAllEffects(long h) { effects.replaceAll((id, playing) -> false); return 0; }
    @Implementation protected int nativeResumeAllEffects(long h) { effects.replaceAll((id, playing) -> true); return 0; }
    @Implementation protected double nativeGetEffectsVolume(long h) { return effectsVolume; }
    @Implementation protected int nativeSetEffectsVolume(long h, double volume) { effectsVolume = volume; return 0; }

    // Data streams (id -> messages sent), encryption and log settings.
    @Implementation
    protected int nativeCreateDataStream(long h, boolean reliable, boolean ordered) {
        int id = streams.size() + 1;
        streams.put(id, 0);
        return id;
    }

    @Implementation
    protected int nativeSendStreamMessage(long h, int streamId, byte[] data) {
        if (!streams.containsKey(streamId) || data == null || data.length > 1024) return -2;
        streams.merge(streamId, 1, Integer::sum);
        return 0;
    }

    @Implementation protected int nativeSetEncryptionMode(long h, String mode) { encryptionMode = mode; return 0; }
    @Implementation protected int nativeSetEncryptionSecret(long h, String secret) { encryptionSecret = secret; return 0; }
    @Implementation protected int nativeSetLogFile(long h, String filePath) { logFile = filePath; return 0; }
    @Implementation protected int nativeSetLogFileSize(long h, int size) { logFileSize = size; return 0; }
    @Implementation protected int nativeSetLogFilter(long h, int filter) { logFilter = filter; return 0; }

    // Video.
    @Implementation protected int nativeEnableVideo(long h) { videoEnabled = true; return 0; }
    @Implementation protected int nativeDisableVideo(long h) { videoEnabled = false; return 0; }
    @Implementation protected int nativeSetDefaultMuteAllRemoteVideoStreams(long h, boolean mute) { defaultRemoteVideoMuted = mute; return 0; }

    /** Width, height and frame rate become the capture format. */
    @Implementation
    protected int nativeSetVideoEncoderConfiguration(long h, int width, int height, int frameRate, int minFrameRate, int bitrate,
            int minBitrate, int orientationMode, int degradationPreference, int mirrorMode) {
        captureWidth = width;
        captureHeight = height;
        captureFps = frameRate;
        return 0;
    }

    // RtcEngineImp passes the camera direction and the output preference in the width and height slots.
    @Implementation
    protected int nativeSetCameraCapturerConfiguration(long h, int direction, int preference) {
        cameraDirection = direction;
        return 0;
    }

    /** The view is kept, initialised (it shows frames only after init) and given the render mode. */
    @Implementation
    protected int nativeSetupVideoLocal(long h, SurfaceView view, int renderMode, int mirrorMode) {
        localView = (RtcVideoViewNative) view;
        localView.init();
        localView.updateRenderMode(renderMode);
        if (capture != null) capture.setLocalRtcVideoViewNative(localView);
        return 0;
    }

    @Implementation
    protected int nativeSetupVideoRemote(long h, SurfaceView view, int renderMode, String channelName, int uid, int mirrorMode) {
        RtcVideoViewNative remote = (RtcVideoViewNative) view;
        remoteViews.put(uid, remote);
        remote.init();
        remote.updateRenderMode(renderMode);
        return 0;
    }

    @Implementation
    protected int nativeSetLocalRenderMode(long h, int renderMode, int mirrorMode) {
        if (localView != null) localView.updateRenderMode(renderMode);
        return 0;
    }

    @Implementation
    protected int nativeSetRemoteRenderModeWithMirrorMode(long h, int uid, int renderMode, int mirrorMode) {
        if (remoteViews.containsKey(uid)) remoteViews.get(uid).updateRenderMode(renderMode);
        return 0;
    }

    /**
     * Opens the camera of the configured direction through a VideoCaptureFactoryNative on the root
     * EglBase (made once, kept for later previews) and captures into the local view. The capture
     * reports the local video state (1 capturing, 3 failed, 0 stopped) and the first local frame;
     * frames also go to the local renderer.
     */
    @Implementation
    protected int nativeStartPreview(long h) {
        if (localView == null) return -1;
        if (capture == null) {
            VideoCaptureFactoryNative factory = new VideoCaptureFactoryNative(context, eglBase);
            factory.setCapturerObserver(captureObserver);
            // On failure capture stays null, so the next start builds a new factory.
            if (factory.createVideoCapturer(cameraDirection) != 0) return -1;
            factory.initialize();
            capture = factory;
        }
        capture.setLocalRtcVideoViewNative(localView);
        // The reset makes EVT_FIRST_LOCAL_VIDEO_FRAME fire once per start, with milliseconds since
        // this start as its last value.
        capturedFrames = 0;
        previewStartedAt = SystemClock.elapsedRealtime();
        capture.startCapture(captureWidth, captureHeight, captureFps);
        return 0;
    }

    private long previewStartedAt;
    private final CapturerObserver captureObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            report(EVT_LOCAL_VIDEO_STATE_CHANGED, success ? 1 : 3, success ? 0 : 1);
        }

        @Override
        public void onCapturerStopped() {
            report(EVT_LOCAL_VIDEO_STATE_CHANGED, 0, 0);
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            if (capturedFrames++ == 0) {
                report(EVT_FIRST_LOCAL_VIDEO_FRAME, frame.getBuffer().getWidth(), frame.getBuffer().getHeight(),
                        (int) (SystemClock.elapsedRealtime() - previewStartedAt));
            }
            if (localSink != null) call(localSink.getClass(), localSink, "consumeTextureFrame", frame);
        }
    };

    @Implementation
    protected int nativeStopPreview(long h) {
        if (capture != null) capture.stopCapture();
        return 0;
    }

    /** Turns to the other direction; a running capture switches its camera. */
    @Implementation
    protected int nativeSwitchCamera(long h) {
        // Directions 1 and 0 swap; with no capture the direction just flips, otherwise it changes
        // only when the capture's switch returns 0.
        int to = 1 - cameraDirection;
        int result = capture == null ? 0 : capture.switchCamera(to);
        if (result == 0) cameraDirection = to;
        return result;
    }

    @Implementation protected boolean nativeIsCameraZoomSupported(long h) { return capture != null && capture.isCameraZoomSupported(); }
    @Implementation protected boolean nativeIsCameraTorchSupported(long h) { return capture != null && capture.isCameraTorchSupported(); }
    @Implementation protected boolean nativeIsCameraFocusSupported(long h) { return capture != null && capture.isCameraFocusSupported(); }
    @Implementation protected boolean nativeIsCameraExposurePositionSupported(long h) { return capture != null && capture.isCameraExposurePositionSupported(); }
    @Implementation protected boolean nativeIsCameraAutoFocusFaceModeSupported(long h) { return capture != null && capture.isCameraAutoFocusFaceModeSupported(); }
    @Implementation protected float nativeGetCameraMaxZoomFactor(long h) { return capture == null ? 0 : capture.getCameraMaxZoomFactor(); }
    @Implementation protected int nativeSetCameraZoomFactor(long h, float factor) { return capture == null ? -1 : capture.setCameraZoomFactor(factor); }
    @Implementation protected int nativeSetCameraFocusPositionInPreview(long h, float x, float y) { return capture == null ? -1 : capture.setCameraFocusPositionInPreview(x, y); }
    @Implementation protected int nativeSetCameraExposurePosition(long h, float x, float y) { return capture == null ? -1 : capture.setCameraExposurePosition(x, y); }
    @Implementation protected int nativeSetCameraTorchOn(long h, boolean on) { return capture == null ? -1 : capture.setCameraTorchOn(on); }
    @Implementation protected int nativeSetCameraAutoFocusFaceModeEnabled(long h, boolean on) { return capture == null ? -1 : capture.setCameraAutoFocusFaceModeEnabled(on); }

    // Renderers: each is wrapped in an ExternalVideoSinkNative, asked its buffer type and pixel format
    // (an unset one throws), initialised and started; the one it replaces is stopped and disposed.
    @Implementation
    protected int nativeAddLocalVideoRender(long h, IVideoSink render, int sourceType) {
        stopSink(localSink);
        // The old sink is already stopped, so a failed start leaves no local renderer; a null
        // render removes it and returns 0.
        localSink = startSink(render);
        return render == null || localSink != null ? 0 : -1;
    }

    @Implementation
    protected int nativeAddRemoteVideoRender(long h, int uid, IVideoSink render, int sourceType) {
        stopSink(remoteSinks.remove(uid));
        Object sink = startSink(render);
        if (sink != null) remoteSinks.put(uid, sink);
        return render == null || sink != null ? 0 : -1;
    }

    private static Object startSink(IVideoSink render) {
        if (render == null) return null;
        Object sink;
        try {
            Constructor<?> wrap = Class.forName("co.zalrador.rtc.video.ExternalVideoSinkNative").getDeclaredConstructor(IVideoSink.class);
            wrap.setAccessible(true);
            sink = wrap.newInstance(render);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        call(sink.getClass(), sink, "getBufferType");
        call(sink.getClass(), sink, "getPixelFormat");
        // onStart runs only if onInitialize returned true; the two getters before it are called
        // only for the exceptions they may throw.
        boolean started = (Boolean) call(sink.getClass(), sink, "onInitialize") && (Boolean) call(sink.getClass(), sink, "onStart");
        return started ? sink : null;
    }

    private static void stopSink(Object sink) {
        if (sink == null) return;
        call(sink.getClass(), sink, "onStop");
        call(sink.getClass(), sink, "onDispose");
    }

    // External video source: pushed frames are taken only while it is on.
    @Implementation
    protected int setExtVideoSource(long h, boolean enable, boolean useTexture, boolean pushMode) {
        externalVideo = enable;
        return 0;
    }

    @Implementation
    protected int deliverFrame(long h, byte[] data, int stride, int height, int cropLeft, int cropTop, int cropRight,
            int cropBottom, int rotation, long timestamp, int format) {
        if (!externalVideo || data == null) return -1;
        pushedVideoFrames++;
        return 0;
    }

    /** Frames an IVideoSource gives its consumer reach the engine of the consumer's handle. */
    @Implements(value = VideoFrameConsumerImpl.class, isInAndroidSdk = false)
    public static class ShadowVideoFrameConsumer {
        @Implementation
        protected void provideByteBufferFrame(long handle, ByteBuffer data, int format, int width, int height, int rotation, long timeStamp) {
            take(handle, "buffer", format, width, height);
        }

        @Implementation
        protected void provideByteArrayFrame(long handle, byte[] data, int format, int width, int height, int rotation, long timeStamp) {
            take(handle, "array", format, width, height);
        }

        @Implementation
        protected void provideTextureFrame(long handle, Object eglContext, int texId, int format, int width, int height, int rotation,
                long timeStamp, float[] matrix, VideoFrame videoFrame) {
            take(handle, "texture", format, width, height);
        }

        private static void take(long handle, String kind, int format, int width, int height) {
            ShadowRtcEngineNative engine = engines.get(handle);
            // E.g. a 640x360 array frame of format 1 is recorded as "array 1 640x360"; an unknown
            // handle records nothing.
            if (engine != null) engine.sourceFrames.add(kind + " " + format + " " + width + "x" + height);
        }
    }
}
