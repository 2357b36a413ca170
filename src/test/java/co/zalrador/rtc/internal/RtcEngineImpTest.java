/*
 * Robolectric tests that drive RtcEngine through its public API. Results are checked against the
 * native-engine shadow found by the engine's native handle and against strings the event handler
 * appends in call order. Every test builds the engine through create(), which grants the join
 * permissions first. tearDown destroys the single engine, so the next test starts from nothing.
 */
package co.zalrador.rtc.internal;

import static android.Manifest.permission.INTERNET;
import static android.Manifest.permission.MODIFY_AUDIO_SETTINGS;
import static android.Manifest.permission.RECORD_AUDIO;
import static co.zalrador.rtc.internal.RtcEngineEvent.EvtType.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import co.zalrador.rtc.IRtcEngineEventHandler;
import co.zalrador.rtc.RtcEngine;

import com.pelranor.host.ShadowRtcEngineNative;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The RTC SDK's engine over the native engine stand-in: the engine's life, voice channels, accounts and audio settings, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RtcEngineImpTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Each test compares the whole list, so an extra, missing or reordered event fails it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Turns each callback into a short string of its name and key values. Elapsed times and stats
     * are dropped so the strings stay fixed.
     */
    private final IRtcEngineEventHandler handler = new IRtcEngineEventHandler() {
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            events.add("state " + state + " " + reason);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            events.add("join " + channel + " " + uid);
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            events.add("rejoin " + channel + " " + uid);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            events.add("leave");
        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            events.add("role " + oldRole + " " + newRole);
        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            events.add("registered " + uid + " " + userAccount);
        }

        @Override
        public void onAudioMixingStateChanged(int state, int reason) {
            events.add("mixing " + state + " " + reason);
        }
    };

    @After
    public void tearDown() {
        // create keeps returning the same engine until destroy. Without this, tests would share
        // one engine and its handlers.
        RtcEngine.destroy();
    }

    /** With the permissions that a join needs. */
    private RtcEngine create() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(INTERNET, RECORD_AUDIO, MODIFY_AUDIO_SETTINGS);
        // The same numeric app id and the same handler are used each time. A non-numeric id is
        // refused, as a later test checks.
        return RtcEngine.create(context, "1001", handler);
    }

    private static ShadowRtcEngineNative engineOf(RtcEngine engine) {
        // Engine state is kept per native handle. The lookup returns null once the engine is
        // destroyed.
        return ShadowRtcEngineNative.of(engine.getNativeHandle());
    }

    @Test
    public void createHandsBackTheOneEngineUntilDestroyAndTellsTheVersion() throws Exception {
        RtcEngine first = create();
        long handle = first.getNativeHandle();
        assertNotEquals(0, handle);
        // A second create with another app id still returns the first engine, and the handler
        // passed in is added again. That is why the single report on the next line is recorded
        // twice.
        assertSame(first, RtcEngine.create(context, "1002", handler));
        engineOf(first).report(EVT_CONNECTION_STATE_CHANGED, 3, 1);
        assertEquals(asList("state 3 1", "state 3 1"), events);
        RtcEngine.destroy();
        // Destroy removes the native state behind the old handle. The create after it builds a
        // different engine.
        assertNull(ShadowRtcEngineNative.of(handle));
        RtcEngine second = create();
        assertNotSame(first, second);
        assertEquals(ShadowRtcEngineNative.VERSION, RtcEngineImp.getSdkVersion());
    }

    @Test
    public void createAndReinitializeRefuseANonNumericAppId() throws Exception {
        // Round 0 runs with no engine and round 1 with the engine built at the end of round 0. The
        // refusal with error=101 therefore holds both for a first create and for a create while an
        // engine exists.
        for (int round = 0; round < 2; round++) {
            try {
                RtcEngine.create(context, "12ab", handler);
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getMessage().contains("error=101"));
            }
            create();
        }
    }

    @Test
    public void joinLeaveRejoinSwitchAndRoleChangesAreReported() throws Exception {
        RtcEngine engine = create();
        engine.setChannelProfile(1);
        engine.setClientRole(1);
        assertEquals(0, engine.joinChannel("tok", "room", "info", 9));
        // Joining the same channel again while joined returns -17 and adds no events to the list.
        assertEquals(-17, engine.joinChannel("tok", "room", "info", 9));
        assertEquals(3, engine.getConnectionState());
        // Only this change made while joined is reported, as role 1 2. The role set before the
        // join adds nothing.
        engine.setClientRole(2);
        engine.leaveChannel();
        assertEquals(1, engine.getConnectionState());
        // Joining the channel name used before is reported as rejoin, not join. A null token and
        // empty info are accepted.
        engine.joinChannel(null, "room", "", 9);
        // Switching leaves room (leave, state 1 5), joins room2 with the same uid 9, and stores
        // tok2 as the default channel's token.
        engine.switchChannel("tok2", "room2");
        assertEquals(asList("state 2 0", "state 3 1", "join room 9", "role 1 2", "leave", "state 1 5",
                "state 2 0", "state 3 1", "rejoin room 9", "leave", "state 1 5", "state 2 0", "state 3 1",
                "join room2 9"), events);
        assertEquals("tok2", engineOf(engine).defaultChannel.token);
    }

    @Test
    public void accountsAreRegisteredAndReportedAndNullArgumentsAreRefused() throws Exception {
        RtcEngine engine = create();
        // A null app id or a null account returns -2. In both cases nothing is stored, as the
        // empty accounts map shows.
        assertEquals(-2, engine.registerLocalUserAccount(null, "bob"));
        assertEquals(-2, engine.registerLocalUserAccount("1001", null));
        assertTrue(engineOf(engine).accounts.isEmpty());
        assertEquals(0, engine.registerLocalUserAccount("1001", "bob"));
        // Joining with an account registers it first, so its registration comes before the join
        // events. bob got uid 1, ann gets uid 2, and the join reports uid 2.
        assertEquals(0, engine.joinChannelWithUserAccount("room", "ann", "tok"));
        assertEquals(asList("registered 1 bob", "registered 2 ann", "state 2 0", "state 3 1", "join room 2"), events);
    }

    @Test
    public void volumesAndTheIndicationIntervalAreClampedButUserVolumeIsNot() throws Exception {
        RtcEngine engine = create();
        ShadowRtcEngineNative state = engineOf(engine);
        // Recording and playback volumes are kept in 0..400, so -5 becomes 0 and 450 becomes 400.
        // The per-user volume 500 is stored as given, and the interval -3 becomes 0 while smooth 3
        // and vad true pass unchanged.
        engine.adjustRecordingSignalVolume(-5);
        engine.adjustPlaybackSignalVolume(450);
        engine.adjustUserPlaybackSignalVolume(4, 500);
        engine.enableAudioVolumeIndication(-3, 3, true);
        assertEquals(asList(0, 400, 500, 0, 3, true), asList(state.recordingVolume, state.playbackVolume,
                state.userVolumes.get(4), state.indicationInterval, state.indicationSmooth, state.indicationVad));
        // The clamp applies at both ends for both volumes: 500 becomes 400 and -1 becomes 0.
        engine.adjustRecordingSignalVolume(500);
        engine.adjustPlaybackSignalVolume(-1);
        assertEquals(asList(400, 0), asList(state.recordingVolume, state.playbackVolume));
    }

    @Test
    public void profileZeroForcesTheBroadcasterRole() throws Exception {
        RtcEngine engine = create();
        engine.setClientRole(2);
        // Under profile 1 the role 2 set before stays 2. Switching to profile 0 also sets the role
        // to 1.
        engine.setChannelProfile(1);
        assertEquals(2, engineOf(engine).clientRole);
        engine.setChannelProfile(0);
        assertEquals(asList(0, 1), asList(engineOf(engine).channelProfile, engineOf(engine).clientRole));
    }

    @Test
    public void joinWithoutAContextReturnsMinusSevenAndReachesNoEngine() throws Exception {
        RtcEngine engine = create();
        // After this create with a null context and no handler, a join on the engine returns -7.
        // The default channel stays unjoined and the connection state stays 1.
        RtcEngine.create(null, "1001", null);
        assertEquals(-7, engine.joinChannel("tok", "room", "", 9));
        assertEquals(asList(false, 1), asList(engineOf(engine).defaultChannel.joined, engine.getConnectionState()));
    }

    /** Each step sets the engine's value, calls the SDK and reads the engine's value: only a change reaches it. */
    @Test
    public void defaultMutesReachTheEngineOnlyOnChange() throws Exception {
        RtcEngine engine = create();
        ShadowRtcEngineNative state = engineOf(engine);
        // Each row is {value put into the engine, value requested, value expected after}. The SDK
        // compares a request with the last value it was asked for, not with the engine's value.
        // Row 1 asks for false, same as the start, so the engine keeps true. Row 2 asks for true,
        // a change, so false becomes true. Row 3 repeats true, so the engine keeps false. Row 4
        // asks for false, so true becomes false.
        boolean[][] steps = { { true, false, true }, { false, true, true }, { false, true, false }, { true, false, false } };
        for (boolean[] step : steps) {
            state.defaultRemoteAudioMuted = state.defaultRemoteVideoMuted = step[0];
            engine.setDefaultMuteAllRemoteAudioStreams(step[1]);
            engine.setDefaultMuteAllRemoteVideoStreams(step[1]);
            assertEquals(asList(step[2], step[2]), asList(state.defaultRemoteAudioMuted, state.defaultRemoteVideoMuted));
        }
    }

    @Test
    public void mixingSubEventsMapToStatesAndReasons() throws Exception {
        ShadowRtcEngineNative state = engineOf(create());
        // Eight sub-event codes give five callbacks. 701, 702 and 703 become state 714 with the
        // code as reason. 704 and 713 pass as their own state with reason 0. 700, 712 and 714 add
        // nothing.
        for (int code : new int[] { 700, 701, 702, 703, 704, 712, 713, 714 }) {
            state.report(EVT_MEDIA_ENGINE_EVENT, code);
        }
        assertEquals(asList("mixing 714 701", "mixing 714 702", "mixing 714 703", "mixing 704 0", "mixing 713 0"), events);
    }

    @Test
    public void messagesUnmarshallEachFieldKind() {
        RtcEngineMessage.PMediaResRtcStats stats = new RtcEngineMessage.PMediaResRtcStats();
        // pack writes the values in field order. 1L << 40 checks that 64-bit fields keep their
        // high bits, and 40000 checks that int fields hold values past the short range.
        stats.unmarshall(ShadowRtcEngineNative.pack(5, 1L << 40, 2L, 3L, 4L, 5L, 6L, 40000, 0, 0, 0, 0, 0, 0, 0, 0, 3, 2550, 0, 0,
                0.5, 0.25, 7));
        assertEquals(asList(5, 1L << 40, 6L, 40000, 3, 2550, 0.5, 0.25, 7), asList(stats.totalDuration, stats.totalTxBytes,
                stats.rxVideoBytes, stats.txKBitRate, stats.users, stats.cpuTotalUsage, stats.memoryAppUsageRatio,
                stats.memoryTotalUsageRatio, stats.memoryAppUsageInKbytes));
        RtcEngineMessage.PMediaResTransportQuality quality = new RtcEngineMessage.PMediaResTransportQuality();
        // A boolean, two ints and two shorts. The -1 checks that a negative short comes back
        // signed.
        quality.unmarshall(ShadowRtcEngineNative.pack(true, 9, 300, (short) 20, (short) -1));
        assertEquals(asList(true, 9, 300, (short) 20, (short) -1),
                asList(quality.isAudio, quality.peer_uid, quality.bitrate, quality.delay, quality.lost));
        RtcEngineMessage.PStreamMessage message = new RtcEngineMessage.PStreamMessage();
        // Uid, stream id, then a length-prefixed byte array. The length check below shows the
        // payload is sized by its prefix.
        message.unmarshall(ShadowRtcEngineNative.pack(3, 1, new byte[] { 1, 2, 3 }));
        assertEquals(asList(3, 1, asList((byte) 1, (byte) 2, (byte) 3)), asList(message.uid, message.streamId,
                asList(message.payload[0], message.payload[1], message.payload[2])));
        assertEquals(3, message.payload.length);
        // Written by hand, so that a fault mirrored in the packer cannot hide: an array of one speaker
        // (uid 5, volume 80, vad 1, channel "é1", 3 UTF-8 bytes), then the mix volume 90.
        RtcEngineMessage.PMediaResSpeakersReport speakers = new RtcEngineMessage.PMediaResSpeakersReport();
        // The array count and the string length take two bytes each, little-endian. Each int takes
        // four bytes, little-endian, and the string's bytes follow its length, 23 bytes in all.
        speakers.unmarshall(new byte[] { 1, 0, 5, 0, 0, 0, 80, 0, 0, 0, 1, 0, 0, 0, 3, 0, (byte) 0xC3, (byte) 0xA9, '1', 90, 0, 0, 0 });
        assertEquals(asList(1, 5, 80, 1, "é1", 90), asList(speakers.speakers.length, speakers.speakers[0].uid,
                speakers.speakers[0].volume, speakers.speakers[0].vad, speakers.speakers[0].channelId, speakers.mixVolume));
        RtcEngineMessage.PMediaResLastmileProbeResult probe = new RtcEngineMessage.PMediaResLastmileProbeResult();
        // A short state and an int rtt, then two nested reports given as Object[] of three ints.
        // The assertion reads the first and third value of each.
        probe.unmarshall(ShadowRtcEngineNative.pack((short) 2, 30, new Object[] { 1, 2, 3 }, new Object[] { 4, 5, 6 }));
        assertEquals(asList((short) 2, 30, 1, 3, 4, 6), asList(probe.state, probe.rtt, probe.uplinkReport.packetLossRate,
                probe.uplinkReport.availableBandwidth, probe.downlinkReport.packetLossRate,
                probe.downlinkReport.availableBandwidth));
    }
}
