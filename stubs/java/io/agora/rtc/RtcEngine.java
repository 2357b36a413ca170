package io.agora.rtc;

import android.content.Context;
import android.text.TextUtils;

import io.agora.rtc.models.ClientRoleOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Agora voice SDK's RtcEngine: a local voice service (one engine at a time) that
 * keeps its channel, accounts, speakerphone and mute (public, for the caller to read back) and
 * calls its handler back synchronously, on the calling thread: join reports connecting (2, 0),
 * connected (3, 1) and onJoinChannelSuccess; leave while in a channel reports disconnected (1, 5);
 * a registered account gets a uid (1, 2, ... in registration order) through onLocalUserRegistered.
 */
public class RtcEngine {
    private static RtcEngine engine;

    private final IRtcEngineEventHandler handler;
    private final Map<String, Integer> accounts = new HashMap<>();
    public boolean speakerphone;
    public boolean localAudioMuted;
    private String channel;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /** Gives the one engine, made on first call; an empty app id is refused. */
    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("empty app id");
        }
        if (engine == null) {
            engine = new RtcEngine(handler);
        }
        return engine;
    }

    public static synchronized void destroy() {
        engine = null;
    }

    public int adjustPlaybackSignalVolume(int volume) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        return 0;
    }

    public int setClientRole(int role, ClientRoleOptions options) {
        return 0;
    }

    /** -17 (join rejected) while already in a channel. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (channel != null) return -17;
        channel = channelName;
        handler.onConnectionStateChanged(2, 0);
        handler.onConnectionStateChanged(3, 1);
        handler.onJoinChannelSuccess(channel, optionalUid, 0);
        return 0;
    }

    public int leaveChannel() {
        if (channel != null) {
            channel = null;
            handler.onConnectionStateChanged(1, 5);
        }
        return 0;
    }

    public int renewToken(String token) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        speakerphone = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    /** -2 (invalid argument) for an empty account. */
    public int registerLocalUserAccount(String appId, String userAccount) {
        if (TextUtils.isEmpty(userAccount)) return -2;
        Integer accountUid = accounts.get(userAccount);
        if (accountUid == null) {
            accountUid = accounts.size() + 1;
            accounts.put(userAccount, accountUid);
        }
        handler.onLocalUserRegistered(accountUid, userAccount);
        return 0;
    }
}
