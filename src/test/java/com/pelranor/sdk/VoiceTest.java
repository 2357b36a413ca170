/*
 * Drives voice rooms through JoinAgoraRoomReq and sdkThirdApiCommand with the lobby running, and
 * checks the nativeCallBackJoinAgoraRoomRt reports in ShadowGameNative.calls. In the expected
 * reports the fields are a code, a second number, the uid, the channel name and a last field that
 * is 1 for selfVoice and 0 for agora rooms. The code pairs seen are 0 with 2 and 1 with 3 on
 * joining, and 5 with 1 on leaving. ShadowRtcEngineNative exposes what the code set on the
 * selfVoice engine: channel, uid, token, profile, role, video and mute. tearDown exits the voice
 * game after each test.
 */
package com.pelranor.sdk;

import static co.zalrador.rtc.internal.RtcEngineEvent.EvtType.*;
import static com.pelranor.common.AndroidThirdApi.JoinAgoraRoomReq;
import static com.pelranor.common.AndroidThirdApi.sdkThirdApiCommand;
import static com.pelranor.common.AndroidThirdApi.sdkThirdGetCommInfo;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import co.zalrador.rtc.IRtcEngineEventHandler;
import co.zalrador.rtc.RtcEngine;

import com.pelranor.host.ShadowGameNative;
import com.pelranor.host.ShadowRtcEngineNative;
import com.pelranor.lobby.lobby;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Voice rooms as the game drives them through AndroidThirdApi, over the RTC engine and Agora stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    private static final String ROOM = "nativeCallBackJoinAgoraRoomRt";
    private lobby activity;
    /**
     * Filled by the handler that selfEngine adds, in the order the engine calls it.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(lobby.class).setup().get();
        // Granted up front so the voice calls find them; the permission test denies RECORD_AUDIO
        // again on its own.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // The lobby's start-up calls are dropped so only the room reports are compared.
        ShadowGameNative.calls.clear();
    }

    @After
    public void tearDown() {
        // Exits after every test so the next one starts with no room joined and no engine held.
        command("agora_exit_dy_game", "");
    }

    private static void command(String api, String param) {
        // Only the first parameter is given; the other four are passed empty.
        sdkThirdApiCommand(api, param, "", "", "", "");
    }

    /** The selfVoice engine, with a handler of this test's added (create hands the one engine back). */
    private ShadowRtcEngineNative selfEngine() throws Exception {
        // The handler records joins and rejoins with channel and uid, so a test can see which of
        // the two the engine reported.
        RtcEngine engine = RtcEngine.create(activity, "1001", new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                events.add("join " + channel + " " + uid);
            }

            @Override
            public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
                events.add("rejoin " + channel + " " + uid);
            }
        });
        // The native handle is the key to the engine's recorded state; of returns null once that
        // engine has been removed.
        return ShadowRtcEngineNative.of(engine.getNativeHandle());
    }

    @Test
    public void selfVoiceJoinReportsConnectingAndConnectedAndASecondJoinRejoins() throws Exception {
        // Arguments are room type, uid 7, channel room1, role 1, token tok and a last 1; the
        // fourth one becomes the engine's client role.
        JoinAgoraRoomReq("selfVoice", "7", "room1", "1", "tok", "1");
        // A fresh join reports code 0 then 1, each carrying uid 7, room1 and the selfVoice flag 1.
        assertEquals(asList(ROOM + "(0, 2, 7, room1, 1)", ROOM + "(1, 3, 7, room1, 1)"), ShadowGameNative.calls);
        ShadowRtcEngineNative engine = selfEngine();
        // The engine holds channel room1 for uid 7 with token tok, channel profile 1 and client
        // role 1, with video left off.
        assertEquals(asList("room1", 7, "tok", 1, 1, false), asList(engine.defaultChannel.name, engine.defaultChannel.uid,
                engine.defaultChannel.token, engine.channelProfile, engine.clientRole, engine.videoEnabled));
        ShadowGameNative.calls.clear();
        // Joining the same room again with role 2 first reports 5, then 0 and 1. The engine hands
        // this test's handler a rejoin, not a join.
        JoinAgoraRoomReq("selfVoice", "7", "room1", "2", "#YOUR ACCESS TOKEN#", "1");
        assertEquals(asList(ROOM + "(5, 1, 7, room1, 1)", ROOM + "(0, 2, 7, room1, 1)", ROOM + "(1, 3, 7, room1, 1)"),
                ShadowGameNative.calls);
        assertEquals(asList("rejoin room1 7"), events);
        // After the second join the role is 2, local audio is muted and the default channel holds
        // no token.
        assertEquals(asList(2, true, null), asList(engine.clientRole, engine.localAudioMuted, engine.defaultChannel.token));
    }

    @Test
    public void joiningTheOtherTypeLeavesTheFirstAndAnEmptyFieldDoesNothing() throws Exception {
        JoinAgoraRoomReq("agora", "8", "room2", "1", "tok", "1");
        JoinAgoraRoomReq("selfVoice", "7", "room1", "1", "tok", "1");
        JoinAgoraRoomReq("agora", "8", "room2", "1", "tok", "1");
        // Joining the other room type first leaves the current room, reporting 5 with that room's
        // fields before the new join's 0 and 1. Trace: agora joins (0, 1). The selfVoice join
        // reports 5 under room2's fields, then 0 and 1 under room1's. The last agora join reports
        // 5 under room1's fields, then 0 and 1.
        assertEquals(asList(ROOM + "(0, 2, 8, room2, 0)", ROOM + "(1, 3, 8, room2, 0)", ROOM + "(5, 1, 8, room2, 0)",
                ROOM + "(0, 2, 7, room1, 1)", ROOM + "(1, 3, 7, room1, 1)", ROOM + "(5, 1, 7, room1, 1)",
                ROOM + "(0, 2, 8, room2, 0)", ROOM + "(1, 3, 8, room2, 0)"), ShadowGameNative.calls);
        ShadowGameNative.calls.clear();
        // Each pass blanks one of the six fields in turn. None of the six requests makes any
        // native call, so any empty field stops a join before it is reported.
        for (int empty = 0; empty < 6; empty++) {
            String[] fields = { "selfVoice", "7", "room3", "1", "tok", "1" };
            fields[empty] = "";
            JoinAgoraRoomReq(fields[0], fields[1], fields[2], fields[3], fields[4], fields[5]);
        }
        assertEquals(asList(), ShadowGameNative.calls);
    }

    @Test
    public void buttonsMuteRouteLeaveAndExitTheSelfVoiceRoom() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        JoinAgoraRoomReq("selfVoice", "7", "room1", "1", "tok", "1");
        ShadowRtcEngineNative engine = selfEngine();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        command("agora_mute", "1");
        command("agora_speaker", "0");
        // Mute "1" mutes the engine's local audio and speaker "0" turns the AudioManager
        // speakerphone off; the next two commands reverse both.
        assertEquals(asList(true, false), asList(engine.localAudioMuted, audio.isSpeakerphoneOn()));
        command("agora_mute", "0");
        command("agora_speaker", "1");
        assertEquals(asList(false, true), asList(engine.localAudioMuted, audio.isSpeakerphoneOn()));
        ShadowGameNative.calls.clear();
        // A token reset while in the room makes no native call.
        command("reset_agora_token", "tok2");
        assertEquals(asList(), ShadowGameNative.calls);
        command("agora_levelchannel", "1");
        // Leaving with agora_levelchannel reports 5 with room1's fields; after a new join,
        // agora_level with an empty parameter reports the same.
        assertEquals(asList(ROOM + "(5, 1, 7, room1, 1)"), ShadowGameNative.calls);
        JoinAgoraRoomReq("selfVoice", "7", "room1", "1", "tok", "1");
        ShadowGameNative.calls.clear();
        command("agora_level", "");
        assertEquals(asList(ROOM + "(5, 1, 7, room1, 1)"), ShadowGameNative.calls);
        // The handle is read before exit, since exit removes the engine's record and of then
        // returns null for it.
        long handle = engine.handle;
        command("agora_exit_dy_game", "");
        assertNull(ShadowRtcEngineNative.of(handle));
    }

    @Test
    public void theAgoraRoomTakesTheSameButtons() {
        JoinAgoraRoomReq("agora", "8", "room2", "1", "tok", "1");
        command("agora_mute", "1");
        command("agora_speaker", "1");
        // The agora engine returned for this app id shows that the mute and speaker commands
        // reached it as well.
        io.agora.rtc.RtcEngine agora = io.agora.rtc.RtcEngine.create(activity, "agora", null);
        assertEquals(asList(true, true), asList(agora.localAudioMuted, agora.speakerphone));
    }

    /** Audio settings are granted at install; the microphone is what is asked for. */
    @Test
    public void permissionIsRequestedWhenMissingAndTheAnswerReachesTheBridge() {
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // With RECORD_AUDIO denied the check returns "0" and asks for permissions with request
        // code 22. The request names the microphone and the audio-settings permissions, in that
        // order.
        assertEquals("0", sdkThirdGetCommInfo("check_agora_permission", ""));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(22, request.requestCode);
        assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS },
                request.requestedPermissions);
        // Granted before the answer is delivered, so the check after it returns "1".
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The bridge's answer is checked in what onRequestPermissionsResult prints to System.out,
        // restored in the finally block.
        System.setOut(new PrintStream(printed, true));
        try {
            activity.onRequestPermissionsResult(22, request.requestedPermissions,
                    new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("CallBackAgoraHadAudioPermisson=1"));
        assertEquals("1", sdkThirdGetCommInfo("check_agora_permission", ""));
    }

    @Test
    public void accountAndTokenReportsReachTheGame() throws Exception {
        JoinAgoraRoomReq("selfVoice", "7", "room1", "1", "tok", "1");
        ShadowRtcEngineNative engine = selfEngine();
        ShadowGameNative.calls.clear();
        // Registering the account bob on the engine reports RegisterAgoraRt with 0, 1 and the
        // name.
        RtcEngine.create(activity, "1001", null).registerLocalUserAccount("1001", "bob");
        engine.report(EVT_REQUEST_TOKEN);
        // A token request reports ResetAgoraToken(1); the event that the token will expire reports
        // ResetAgoraToken(0).
        engine.report(EVT_TOKEN_PRIVILEGE_WILL_EXPIRE, "tok");
        AgoraApi agora = new AgoraApi();
        // A separate AgoraApi, initialised with 1, reports its registration of ann as
        // RegisterAgoraRt(0, 1, ann), the last of the expected calls.
        agora.initializeVoiceEngine(activity, 1);
        agora.onRegisterUserId("ann");
        agora.onDestroy();
        assertEquals(asList("nativeCallbackRegisterAgoraRt(0, 1, bob)", "nativeCallbackResetAgoraToken(1)",
                "nativeCallbackResetAgoraToken(0)", "nativeCallbackRegisterAgoraRt(0, 1, ann)"), ShadowGameNative.calls);
    }
}
