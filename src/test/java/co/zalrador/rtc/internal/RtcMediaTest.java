/*
 * Robolectric tests of the RTC SDK's video, external media, audio frames, extra channels, event
 * dispatch, effects and face-rect mapping. Each test creates the engine with the join permissions
 * granted, then acts through the public API or reports events from the native engine or channel
 * shadow found by native handle. Results are checked as recorded strings or as shadow fields. The
 * engine handler and the channel handler append to one shared list, so channel strings start with
 * the channel id. tearDown destroys the engine so each test starts fresh.
 */
package co.zalrador.rtc.internal;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.os.Looper.getMainLooper;
import static co.zalrador.rtc.internal.RtcEngineEvent.EvtType.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FILL;
import static org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_FIT;
import static org.webrtc.RendererCommon.ScalingType.SCALE_ASPECT_HIDDEN;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceView;

import co.zalrador.rtc.IAudioEffectManager;
import co.zalrador.rtc.IAudioFrameObserver;
import co.zalrador.rtc.IRtcChannelEventHandler;
import co.zalrador.rtc.IRtcEngineEventHandler;
import co.zalrador.rtc.IRtcEngineEventHandlerEx;
import co.zalrador.rtc.RtcChannel;
import co.zalrador.rtc.RtcEngine;
import co.zalrador.rtc.mediaio.IVideoFrameConsumer;
import co.zalrador.rtc.mediaio.IVideoSink;
import co.zalrador.rtc.mediaio.IVideoSource;
import co.zalrador.rtc.video.CameraCapturerConfiguration;
import co.zalrador.rtc.video.CoordinatesTransform;
import co.zalrador.rtc.video.RtcVideoViewNative;
import co.zalrador.rtc.video.VideoCaptureFactoryNative;
import co.zalrador.rtc.video.VideoCanvas;
import co.zalrador.rtc.video.VideoEncoderConfiguration;
import co.zalrador.rtc.video.ZalradorVideoFrame;

import com.pelranor.host.HostConsole;
import com.pelranor.host.ShadowRtcEngineNative;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

/** The RTC SDK beyond voice over the engine and WebRTC stand-ins: video, external media, audio frames, channels, events, effects. */
@RunWith(RobolectricTestRunner.class)
public class RtcMediaTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Both handlers share this list and tests compare it whole, so the order and count of events
     * matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * It implements the extended interface, so that transport quality, focus area and recap events
     * can reach it.
     */
    private final IRtcEngineEventHandlerEx handler = new IRtcEngineEventHandlerEx() {
        @Override public void onLocalVideoStateChanged(int state, int error) { events.add("video " + state + " " + error); }
        @Override public void onFirstLocalVideoFrame(int width, int height, int elapsed) { events.add("first " + width + "x" + height); }
        @Override public void onUserJoined(int uid, int elapsed) { events.add("user " + uid + " " + elapsed); }
        // Records only the first speaker, followed by the total volume.
        @Override public void onAudioVolumeIndication(AudioVolumeInfo[] s, int total) { events.add("speaker " + s[0].uid + " " + s[0].volume + " " + s[0].vad + " " + s[0].channelId + " " + total); }
        @Override public void onAudioTransportQuality(int uid, int bitrate, short delay, short lost) { events.add("audio quality " + uid + " " + bitrate + " " + delay + " " + lost); }
        // toShortString prints [left,top][right,bottom], the form the focus assertion compares.
        @Override public void onCameraFocusAreaChanged(Rect rect) { events.add("focus " + rect.toShortString()); }
        // Only the length is recorded; the recap reports of the values 1 and 2 below arrive as 8
        // bytes.
        @Override public void onRecap(byte[] data) { events.add("recap " + data.length); }
        @Override public void onRtcStats(RtcStats s) { events.add(stats("stats", s)); }
        @Override public void onLeaveChannel(RtcStats s) { events.add(stats("leave", s)); }
        @Override public void onRemoteVideoStats(RemoteVideoStats s) { events.add("remote video " + s.uid); }
        @Override public void onRemoteAudioStats(RemoteAudioStats s) { events.add("remote audio " + s.uid); }
        @Override public void onAudioEffectFinished(int soundId) { events.add("effect done " + soundId); }
    };
    private final IRtcChannelEventHandler channelHandler = new IRtcChannelEventHandler() {
        // Channel callbacks carry their channel, so each string starts with its id and can be told
        // apart from engine events in the shared list.
        @Override public void onConnectionStateChanged(RtcChannel c, int state, int reason) { events.add(c.channelId() + " state " + state + " " + reason); }
        @Override public void onJoinChannelSuccess(RtcChannel c, int uid, int elapsed) { events.add(c.channelId() + " join " + uid); }
        @Override public void onUserJoined(RtcChannel c, int uid, int elapsed) { events.add(c.channelId() + " user " + uid); }
        @Override public void onLeaveChannel(RtcChannel c, IRtcEngineEventHandler.RtcStats s) { events.add(stats(c.channelId() + " leave", s)); }
        @Override public void onRemoteVideoStats(RtcChannel c, IRtcEngineEventHandler.RemoteVideoStats s) { events.add(c.channelId() + " remote video " + s.uid); }
        @Override public void onRemoteAudioStats(RtcChannel c, IRtcEngineEventHandler.RemoteAudioStats s) { events.add(c.channelId() + " remote audio " + s.uid); }
    };

    private static String stats(String name, IRtcEngineEventHandler.RtcStats s) {
        // Duration, sent kilobit rate, last-mile delay, users and the two CPU usages. These are
        // the fields the stats test checks for narrowing and scaling.
        return name + " " + s.duration + " " + s.txKBitRate + " " + s.lastmileDelay + " " + s.users + " " + s.cpuTotalUsage + " " + s.cpuAppUsage;
    }

    /** A renderer that says how its frames come (buffer type, pixel format; -1 unset) and records what it gets. */
    static class Sink implements IVideoSink {
        final List<String> calls = new ArrayList<>();
        final int bufferType, pixelFormat;
        float[] matrix;
        Sink(int bufferType, int pixelFormat) { this.bufferType = bufferType; this.pixelFormat = pixelFormat; }
        /**
         * List.add returns true, so each lifecycle call both records itself and reports success.
         */
        @Override public boolean onInitialize() { return calls.add("init"); }
        @Override public boolean onStart() { return calls.add("start"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDispose() { calls.add("dispose"); }
        @Override public long getEGLContextHandle() { return 0; }
        @Override public int getBufferType() { return bufferType; }
        @Override public int getPixelFormat() { return pixelFormat; }
        @Override public void consumeByteBufferFrame(ByteBuffer b, int w, int h, int rotation, int yStride, long ts) {}
        @Override public void consumeByteArrayFrame(byte[] d, int w, int h, int rotation, int yStride, long ts) {}
        /**
         * Keeps the last matrix so the preview test can compare it with the identity.
         */
        @Override public void consumeTextureFrame(int id, int type, int w, int h, int rotation, long ts, float[] m) { matrix = m; calls.add("texture " + type + " " + w + "x" + h); }
    }

    /** An external video source recording its lifecycle into a shared list. */
    static class Source implements IVideoSource {
        final String name;
        final List<String> calls;
        /**
         * Set by onInitialize. Tests push frames through it so they reach the engine.
         */
        IVideoFrameConsumer consumer;
        Source(String name, List<String> calls) { this.name = name; this.calls = calls; }
        @Override public boolean onInitialize(IVideoFrameConsumer consumer) { this.consumer = consumer; return calls.add(name + " init"); }
        @Override public boolean onStart() { return calls.add(name + " start"); }
        @Override public void onStop() { calls.add(name + " stop"); }
        @Override public void onDispose() { calls.add(name + " dispose"); }
        @Override public int getBufferType() { return 1; }
    }

    @After
    public void tearDown() {
        RtcEngine.destroy();
    }

    /** With the permissions that a join needs. */
    private RtcEngineImp create() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INTERNET, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS);
        // The cast exposes RtcEngineImp, whose private engineNative field the audio-observer test
        // reads.
        return (RtcEngineImp) RtcEngine.create(context, "1001", handler);
    }

    private static ShadowRtcEngineNative engineOf(RtcEngine engine) {
        return ShadowRtcEngineNative.of(engine.getNativeHandle());
    }

    private static ShadowRtcEngineNative.Channel channelOf(RtcChannel channel) {
        // Each channel has its own native handle and shadow state, reached through the channel
        // implementation.
        return ShadowRtcEngineNative.channel(((RtcChannelImpl) channel).getNativeHandle());
    }

    @Test
    public void aLocalViewShowsTheRearCameraPreviewAndTheLocalRendererGetsItsFrames() throws Exception {
        new HostConsole().start();
        RtcEngine engine = create();
        RtcVideoViewNative view = new RtcVideoViewNative(context);
        Sink sink = new Sink(1, 1);
        // 320x240 at 15 fps; the first-frame event and the view's rotated size below repeat these
        // dimensions.
        VideoEncoderConfiguration config = new VideoEncoderConfiguration();
        config.dimensions = new VideoEncoderConfiguration.VideoDimensions(320, 240);
        config.frameRate = 15;
        engine.setVideoEncoderConfiguration(config);
        engine.setCameraCapturerConfiguration(new CameraCapturerConfiguration(
                CameraCapturerConfiguration.CAPTURER_OUTPUT_PREFERENCE.AUTO,
                CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR));
        assertEquals(0, engine.setupLocalVideo(new VideoCanvas(view, 2, 0)));
        assertEquals(0, engine.setLocalVideoRenderer(sink));
        assertEquals(0, engine.startPreview());
        // Idling the main looper delivers work posted there, so the view and the renderer get
        // their frames before the assertions.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, engine.switchCamera());
        assertEquals(0, engine.stopPreview());
        // startPreview reports state 1 and the first frame, and stopPreview reports state 0.
        // switchCamera adds no event.
        assertEquals(asList("video 1 0", "first 320x240", "video 0 0"), events);
        assertEquals(asList(320, 240), asList(view.getRotatedFrameWidth(), view.getRotatedFrameHeight()));
        // The renderer is initialised and started once and then gets one texture frame of type 11
        // at the encoder size, with an identity matrix.
        assertEquals(asList("init", "start", "texture 11 320x240"), sink.calls);
        assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, sink.matrix, 0);
    }

    /** Released after its capture stopped, the capturer goes, so the next one opens the camera asked for. */
    @Test
    public void aReleasedCaptureFactoryOpensTheNextCameraAskedFor() throws Exception {
        new HostConsole().start();
        VideoCaptureFactoryNative factory = new VideoCaptureFactoryNative(context, EglBase.create());
        // One round per camera direction; each round creates, initialises, starts, stops and
        // releases a capturer.
        for (CameraCapturerConfiguration.CAMERA_DIRECTION direction : CameraCapturerConfiguration.CAMERA_DIRECTION.values()) {
            assertEquals(0, factory.createVideoCapturer(direction.getValue()));
            factory.initialize();
            factory.startCapture(320, 240, 15);
            factory.stopCapture();
            factory.release();
        }
        List<String> opened = new ArrayList<>();
        // Camera openings are read back from the factory's log tag, keeping the order in which
        // they happened.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VideoCaptureFactoryNative")) {
            if (item.msg.startsWith("onCameraOpening")) opened.add(item.msg);
        }
        assertEquals(asList("onCameraOpening: 0", "onCameraOpening: 1"), opened);
    }

    @Test
    public void onlyRtcVideoViewsAreSetUpAndPreviewNeedsALocalOne() throws Exception {
        RtcEngine engine = create();
        SurfaceView plain = new SurfaceView(context);
        // A plain SurfaceView is refused with -1 for local and remote canvases alike, and neither
        // the local view nor any remote view is stored.
        assertEquals(-1, engine.setupLocalVideo(new VideoCanvas(plain, 1, 0)));
        assertEquals(-1, engine.setupRemoteVideo(new VideoCanvas(plain, 1, 5)));
        assertEquals(asList(null, 0), asList(engineOf(engine).localView, engineOf(engine).remoteViews.size()));
        // With no local view set, preview fails with -1.
        assertEquals(-1, engine.startPreview());
    }

    /** Render modes 1, 2 and 4 scale hidden, fit and fill; another mode changes nothing. */
    @Test
    public void videoNeedsThePermissionsAndARemoteViewTakesItsRenderModes() throws Exception {
        RtcEngine engine = create();
        // Without RECORD_AUDIO enableVideo returns -1; granting it again lets the next call
        // succeed.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD_AUDIO);
        assertEquals(-1, engine.enableVideo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        assertEquals(0, engine.enableVideo());
        List<RendererCommon.ScalingType> scaling = new ArrayList<>();
        // Overriding setScalingType records the scaling each mode picks without drawing anything.
        RtcVideoViewNative view = new RtcVideoViewNative(context) {
            @Override public void setScalingType(RendererCommon.ScalingType type) { scaling.add(type); }
        };
        assertEquals(0, engine.setupRemoteVideo(new VideoCanvas(view, 1, 5)));
        // Setup with mode 1 gives hidden. Then mode 2 gives fit, mode 3 adds nothing and mode 4
        // gives fill, which makes the three entries asserted below.
        for (int mode : new int[] { 2, 3, 4 }) engine.setRemoteRenderMode(5, mode, 0);
        assertEquals(asList(true, view), asList(engineOf(engine).videoEnabled, engineOf(engine).remoteViews.get(5)));
        assertEquals(asList(SCALE_ASPECT_HIDDEN, SCALE_ASPECT_FIT, SCALE_ASPECT_FILL), scaling);
    }

    @Test
    public void aRendererThatLeavesBufferTypeOrPixelFormatUnsetIsRefused() throws Exception {
        RtcEngine engine = create();
        List<String> refused = new ArrayList<>();
        for (Sink unset : asList(new Sink(-1, 1), new Sink(1, -1))) {
            try {
                engine.setRemoteVideoRenderer(5, unset);
                fail();
            } catch (IllegalArgumentException e) {
                // The message names the unset value and the sink's calls stay empty, so the check
                // happens before the sink is initialised.
                refused.add(e.getMessage() + " " + unset.calls);
            }
        }
        assertEquals(asList("Buffer type is not set []", "Pixel format is not set []"), refused);
    }

    @Test
    public void anExternalSourceHandsItsFramesToTheEngine() throws Exception {
        RtcEngine engine = create();
        Source source = new Source("a", new ArrayList<>());
        engine.setVideoSource(source);
        // The engine records each frame's kind, the second argument, and the width by height. For
        // example, this byte-array frame becomes array 1 2x2.
        source.consumer.consumeByteArrayFrame(new byte[6], 1, 2, 2, 0, 1);
        source.consumer.consumeByteBufferFrame(ByteBuffer.allocateDirect(6), 4, 2, 2, 0, 2);
        source.consumer.consumeTextureFrame(3, 10, 4, 4, 90, 3, new float[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
        assertEquals(asList("array 1 2x2", "buffer 4 2x2", "texture 10 4x4"), engineOf(engine).sourceFrames);
    }

    @Test
    public void aReplacedSourceIsStoppedAndDisposedBeforeTheNewOneStartsAndNullTurnsTheSourceOff() throws Exception {
        RtcEngine engine = create();
        List<String> calls = new ArrayList<>();
        Source a = new Source("a", calls), b = new Source("b", calls);
        engine.setExternalVideoSource(true, false, true);
        engine.setVideoSource(a);
        engine.setVideoSource(b);
        // Setting the same source again does nothing: b is neither stopped nor restarted.
        engine.setVideoSource(b);
        // Null stops and disposes the current source and turns external video off, although it was
        // turned on before a was set.
        engine.setVideoSource(null);
        assertEquals(asList("a init", "a start", "a stop", "a dispose", "b init", "b start", "b stop", "b dispose"), calls);
        assertFalse(engineOf(engine).externalVideo);
    }

    @Test
    public void onlyPushModeTurnsTheExternalSourceOnAndOnlyFormatsTwoToSevenArePushed() throws Exception {
        RtcEngine engine = create();
        // With the third argument false, external video stays off.
        engine.setExternalVideoSource(true, false, false);
        assertFalse(engineOf(engine).externalVideo);
        engine.setExternalVideoSource(true, false, true);
        List<Boolean> pushed = new ArrayList<>();
        // Formats 2 and 7 are pushed and their neighbours 1 and 8 refused, so both ends of the
        // range are accepted. The engine's counter sees only the two pushed frames.
        for (int format : new int[] { 1, 2, 7, 8 }) {
            ZalradorVideoFrame frame = new ZalradorVideoFrame();
            frame.format = format;
            frame.buf = new byte[6];
            frame.stride = frame.height = 2;
            pushed.add(engine.pushExternalVideoFrame(frame));
        }
        assertEquals(asList(false, true, true, false), pushed);
        assertEquals(2, engineOf(engine).pushedVideoFrames);
    }

    /** The source's rate and channels go with each pushed frame; the engine takes frames only in the format it was set. */
    @Test
    public void externalAudioIsPushedInTheSetFormatAndPulledOnceTheSinkIsOn() throws Exception {
        RtcEngine engine = create();
        byte[] frame = new byte[4];
        // Before any external source or sink is set, both the push and the pull return -1.
        assertEquals(asList(-1, -1), asList(engine.pushExternalAudioFrame(frame, 1), engine.pullPlaybackAudioFrame(frame, 4)));
        engine.setExternalAudioSource(true, 16000, 1);
        engine.setExternalAudioSink(true, 48000, 2);
        // After the source and sink are set, pushing and pulling the 4-byte frame both return 0.
        assertEquals(asList(0, 0), asList(engine.pushExternalAudioFrame(frame, 2), engine.pullPlaybackAudioFrame(frame, 4)));
    }

    private static ByteBuffer frame() {
        // Each call gets a new backing array, so the four frames are checked independently and
        // array() shows any bytes written back.
        return ByteBuffer.wrap(new byte[] { 1, 2, 3, 4 });
    }

    /** The engine calls RtcEngineImplNative back with each audio frame; the observer edits every frame, keeping record and before-mixing ones. */
    @Test
    public void theAudioObserverSeesEachFrameAndItsEditsGoBackOnlyWhenItKeepsThem() throws Exception {
        RtcEngineImp engine = create();
        // engineNative is private. Reflection reaches the object that native callbacks enter, so
        // the test can call it as the native side would.
        Field field = RtcEngineImp.class.getDeclaredField("engineNative");
        field.setAccessible(true);
        RtcEngineImplNative engineNative = (RtcEngineImplNative) field.get(engine);
        List<String> seen = new ArrayList<>();
        IAudioFrameObserver observer = new IAudioFrameObserver() {
            boolean edit(String kind, byte[] s, int n, int bytes, int channels, int rate, boolean keep) {
                seen.add(kind + " " + n + " " + bytes + " " + channels + " " + rate);
                // Edits samples × bytes per sample × channels bytes: 2×2×1 = 4 for record and
                // mixed, 1×2×2 = 4 for playback and before-mixing. Every byte of each 4-byte frame
                // is raised by 10.
                for (int i = 0; i < n * bytes * channels; i++) s[i] += 10;
                return keep;
            }
            @Override public boolean onRecordFrame(byte[] s, int n, int b, int c, int r) { return edit("record", s, n, b, c, r, true); }
            @Override public boolean onPlaybackFrame(byte[] s, int n, int b, int c, int r) { return edit("playback", s, n, b, c, r, false); }
            @Override public boolean onMixedAudioFrame(byte[] s, int n, int b, int c, int r) { return edit("mixed", s, n, b, c, r, false); }
            @Override public boolean onPlaybackAudioFrameBeforeMixing(int uid, byte[] s, int n, int b, int c, int r) { return edit("before " + uid, s, n, b, c, r, true); }
        };
        assertEquals(0, engine.registerAudioFrameObserver(observer));
        assertSame(observer, engineOf(engine).audioFrameObserver);
        ByteBuffer record = frame(), playback = frame(), mixed = frame(), before = frame();
        // The native callbacks take values the observer never sees. In the mixed call the leading
        // 7 is dropped, in the before-mixing call the 7 after uid 9, and in both the trailing 5L
        // and 8000.
        assertEquals(asList(true, false, false, true), asList(engineNative.onRecordFrame(record, 2, 2, 1, 16000),
                engineNative.onPlaybackFrame(playback, 1, 2, 2, 48000),
                engineNative.onMixedAudioFrame(7, 2, 2, 1, 32000, mixed, 5L, 8000),
                engineNative.onPlaybackAudioFrameBeforeMixing(9, 7, 1, 2, 2, 44100, before, 5L, 8000)));
        assertEquals(asList("record 2 2 1 16000", "playback 1 2 2 48000", "mixed 2 2 1 32000", "before 9 1 2 2 44100"), seen);
        // Record and before-mixing, whose observer returned true, come back as 11..14. Playback
        // and mixed, which returned false, keep 1..4 even though the observer edited the array it
        // was given.
        assertEquals("[11, 12, 13, 14][1, 2, 3, 4][1, 2, 3, 4][11, 12, 13, 14]", Arrays.toString(record.array())
                + Arrays.toString(playback.array()) + Arrays.toString(mixed.array()) + Arrays.toString(before.array()));
        engine.registerAudioFrameObserver(null);
        // With the observer removed, the callback returns false and no observer method runs, so
        // seen stays at four entries.
        assertFalse(engineNative.onRecordFrame(frame(), 2, 2, 1, 16000));
        assertEquals(4, seen.size());
    }

    @Test
    public void aSecondChannelJoinsAndLeavesWithItsEventsGoingOnlyToItsHandler() throws Exception {
        RtcEngine engine = create();
        engine.joinChannel(null, "main", "", 1);
        RtcChannel side = engine.createRtcChannel("side");
        side.setRtcChannelEventHandler(channelHandler);
        // Clearing drops the main channel's events, so the list starts with the side channel's
        // join.
        events.clear();
        assertEquals(0, side.joinChannel(null, "", 2));
        // A user reported on the side channel reaches only the channel handler; one reported on
        // the engine reaches only the engine handler.
        channelOf(side).report(EVT_USER_JOINED, 8, 40);
        engineOf(engine).report(EVT_USER_JOINED, 9, 50);
        assertEquals(0, side.leaveChannel());
        // The side channel's leave carries users 1 with all other fields zero, followed by state 1
        // 5.
        assertEquals(asList("side state 2 0", "side state 3 1", "side join 2", "side user 8", "user 9 50",
                "side leave 0 0 0 1 0.0 0.0", "side state 1 5"), events);
    }

    @Test
    public void createRtcChannelReusesAnInitialisedChannelAndFailsOnAnEmptyOrRefusedId() throws Exception {
        RtcEngine engine = create();
        RtcChannel side = engine.createRtcChannel("side");
        assertSame(side, engine.createRtcChannel("side"));
        // Null, empty and a 65-character id each return null.
        assertEquals(asList(null, null, null), asList(engine.createRtcChannel(null), engine.createRtcChannel(""),
                engine.createRtcChannel(new String(new char[65]).replace('\0', 'a'))));
        engine.joinChannel(null, "main", "", 1);
        // The id of the channel joined through joinChannel is refused with null.
        assertNull(engine.createRtcChannel("main"));
        engine.leaveChannel();
        engine.joinChannelWithUserAccount("main", "ann", null);
        // After joining by user account, creating a channel with the joined id returns a channel
        // on the default channel's native handle instead of null.
        assertEquals(engineOf(engine).defaultChannel.handle, ((RtcChannelImpl) engine.createRtcChannel("main")).getNativeHandle());
    }

    @Test
    public void destroyRtcChannelRefusesNoIdAndTheDefaultChannel() throws Exception {
        RtcEngineImp engine = create();
        RtcChannel side = engine.createRtcChannel("side");
        // Null and empty ids return -102, while an id never created returns 0.
        assertEquals(asList(-102, -102, 0), asList(engine.destroyRtcChannel(null), engine.destroyRtcChannel(""),
                engine.destroyRtcChannel("none")));
        assertEquals(0, side.destroy());
        // Destroying the same channel a second time returns -102.
        assertEquals(-102, side.destroy());
        // After destroy, creating the same id builds a new channel object.
        assertNotSame(side, engine.createRtcChannel("side"));
        engine.joinChannelWithUserAccount("main", "ann", null);
        // The default channel, joined by user account, cannot be destroyed here: the call returns
        // -5.
        assertEquals(-5, engine.destroyRtcChannel("main"));
    }

    /** A plain handler skips the extended events, another removes itself in a callback: the handler after them gets each event. */
    @Test
    public void eachHandlerGetsTheEventWhateverTheOnesBeforeItDo() throws Exception {
        RtcEngine engine = RtcEngine.create(context, "1001", new IRtcEngineEventHandler() {});
        engine.addHandler(new IRtcEngineEventHandler() {
            // Removes itself while the engine is dispatching to it, so the handler added after it
            // must still get this event.
            @Override public void onUserJoined(int uid, int elapsed) { engine.removeHandler(this); }
        });
        engine.addHandler(handler);
        engineOf(engine).report(EVT_TRANSPORT_QUALITY, true, 7, 300, (short) 20, (short) 2);
        engineOf(engine).report(EVT_RECAP, 1, 2);
        engineOf(engine).report(EVT_USER_JOINED, 9, 50);
        assertEquals(asList("audio quality 7 300 20 2", "recap 8", "user 9 50"), events);
    }

    @Test
    public void engineEventsReachTheHandlerWithTheirValues() throws Exception {
        ShadowRtcEngineNative engine = engineOf(create());
        // A speaker is an Object[] of uid, volume, vad and channel id, inside a list, followed by
        // the total volume 90.
        engine.report(EVT_SPEAKERS_REPORT, asList((Object) new Object[] { 5, 80, 1, "main" }), 90);
        engine.report(EVT_TRANSPORT_QUALITY, true, 7, 300, (short) 20, (short) 2);
        // Left 10 and top 20 with width 100 and height 50 give the rect [10,20][110,70].
        engine.report(EVT_CAMERA_FOCUS_AREA_CHANGED, 10, 20, 100, 50);
        engine.report(EVT_RECAP, 1, 2);
        assertEquals(asList("speaker 5 80 1 main 90", "audio quality 7 300 20 2", "focus [10,20][110,70]", "recap 8"), events);
    }

    /** Stats reports and leaves (engine and channel) merge into one shared RtcStats: rates narrowed to short, cpu in hundredths. */
    @Test
    public void statsAreMergedNarrowedToShortAndCpuIsInHundredths() throws Exception {
        RtcEngine engine = create();
        // The narrowed rate is 40000 − 65536 = −25536. 32767, the largest short, passes unchanged.
        // CPU values 2550 and 7 in hundredths become 25.5 and 0.07.
        engineOf(engine).report(EVT_RTC_STATS, 3, 0L, 0L, 0L, 0L, 0L, 0L, 40000, 0, 0, 0, 0, 0, 32767, 0, 0, 2, 2550, 7, 0, 0.0, 0.0, 0);
        engine.joinChannel(null, "main", "", 1);
        // The leave after this join reports duration 0, rates 0, users 1 and CPU 0.0.
        engine.leaveChannel();
        RtcChannel side = engine.createRtcChannel("side");
        side.setRtcChannelEventHandler(channelHandler);
        // Here 70000 narrows to 70000 − 65536 = 4464, and CPU values 1 and 100 become 0.01 and
        // 1.0.
        channelOf(side).report(EVT_LEAVE_CHANNEL, 9, 0L, 0L, 0L, 0L, 0L, 0L, 70000, 0, 0, 0, 0, 0, 5, 0, 0, 4, 1, 100, 0, 0.0, 0.0, 0);
        assertEquals(asList("stats 3 -25536 32767 2 25.5 0.07", "leave 0 0 0 1 0.0 0.0", "side leave 9 4464 5 4 0.01 1.0"), events);
    }

    @Test
    public void remoteStatsWithUidZeroAreDropped() throws Exception {
        RtcEngine engine = create();
        RtcChannel side = engine.createRtcChannel("side");
        side.setRtcChannelEventHandler(channelHandler);
        // Each event is reported with uid 0 and then uid 3 on both the engine and the channel.
        // Only uid 3 reaches the handlers, in report order.
        for (int evt : new int[] { EVT_REMOTE_VIDEO_STATS, EVT_REMOTE_AUDIO_STATS }) {
            for (int uid : new int[] { 0, 3 }) {
                engineOf(engine).report(evt, uid);
                channelOf(side).report(evt, uid);
            }
        }
        assertEquals(asList("remote video 3", "side remote video 3", "remote audio 3", "side remote audio 3"), events);
    }

    @Test
    public void effectsPlayPauseAndStopAndTheirEndIsReported() throws Exception {
        RtcEngine engine = create();
        IAudioEffectManager effects = engine.getAudioEffectManager();
        File file = new File(context.getCacheDir(), "effect.wav");
        // A 44-byte file of zeros gives the preload and the second play a real path.
        Files.write(file.toPath(), new byte[44]);
        effects.setEffectsVolume(50);
        // Sound 1 plays with a null path once preloaded; sound 2 plays straight from the file.
        assertEquals(asList(0, 0, 0), asList(effects.preloadEffect(1, file.getPath()), effects.playEffect(1, null, 0, 1, 0, 100, false),
                effects.playEffect(2, file.getPath(), 1, 1, 0, 100, true)));
        effects.pauseEffect(1);
        engineOf(engine).report(EVT_AUDIO_EFFECT_FINISHED, 2);
        // The volume set earlier comes back as 50.0, and the engine's effects map reads {1=false,
        // 2=true} after the pause.
        assertEquals(asList(50.0, "{1=false, 2=true}", "effect done 2"), asList(effects.getEffectsVolume(),
                engineOf(engine).effects.toString(), events.get(0)));
        // Stopping all effects empties the engine's effects map.
        effects.stopAllEffects();
        assertEquals(0, engineOf(engine).effects.size());
    }

    @Test
    public void dataStreamsEncryptionAndLogSettingsReachTheEngine() throws Exception {
        RtcEngine engine = create();
        // The returned stream id keys the engine's stream map, whose entry reads 1 after the
        // single message.
        int stream = engine.createDataStream(true, true);
        assertEquals(0, engine.sendStreamMessage(stream, new byte[] { 1 }));
        engine.setEncryptionMode("mode1");
        engine.setEncryptionSecret("secret");
        engine.setLogFile("rtc.log");
        engine.setLogFilter(15);
        engine.setLogFileSize(512);
        ShadowRtcEngineNative state = engineOf(engine);
        // Mode, secret, log file, filter and size each reach the engine unchanged.
        assertEquals(asList(1, "mode1", "secret", "rtc.log", 15, 512), asList(state.streams.get(stream), state.encryptionMode,
                state.encryptionSecret, state.logFile, state.logFilter, state.logFileSize));
    }

    @Test
    public void faceRectsMapBetweenDriverSpaceAndPreview() {
        // Driver coordinates run from -1000 to 1000, so the quarter from (-1000,-1000) to (0,0)
        // normalises to (0,0)-(0.5,0.5). Mirrored it moves to the right half, and rotated by 90 it
        // also lands on (0.5,0)-(1,0.5).
        Rect quarter = new Rect(-1000, -1000, 0, 0);
        assertEquals(asList(new RectF(0, 0, 0.5f, 0.5f), new RectF(0.5f, 0, 1, 0.5f), new RectF(0.5f, 0, 1, 0.5f)),
                asList(CoordinatesTransform.normalizedFaceRect(quarter, 0, false),
                        CoordinatesTransform.normalizedFaceRect(quarter, 0, true),
                        CoordinatesTransform.normalizedFaceRect(quarter, 90, false)));
        // A landscape 1920x1080 sensor rect inside the crop (100,0)-(1100,1000) maps to
        // (0,0)-(1000,1000). A portrait 1080x1920 rect maps to the full -1000..1000 square.
        assertEquals(asList(new Rect(0, 0, 1000, 1000), new Rect(-1000, -1000, 1000, 1000)),
                asList(CoordinatesTransform.sensorToNormalizedPreview(new Rect(600, 500, 1100, 781), 1920, 1080, new Rect(100, 0, 1100, 1000)),
                        CoordinatesTransform.sensorToNormalizedPreview(new Rect(0, 219, 1000, 781), 1080, 1920, new Rect(0, 0, 1000, 1000))));
    }
}
