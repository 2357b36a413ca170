/*
 * Wraps one process-wide Agora RtcEngine for voice chat. initializeVoiceEngine must run first:
 * joinChannel returns -1, and the token, account and leave methods do nothing, while the engine is
 * null. joinChannel sets the live-broadcast profile and a role chosen by player type, then joins.
 * Engine events go back to native code through AndroidApi callbacks, and connection changes are
 * tagged with the player id and channel saved by the last join. onDestroy leaves the channel,
 * destroys the engine and clears it.
 */
package com.pelranor.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ixlanor.dominogl.R;
import com.pelranor.common.AndroidApi;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ClientRoleOptions;

public class AgoraApi implements VoiceBaseInterface {
    private static final String TAG = AgoraApi.class.getSimpleName() + " ";
    /**
     * Static, so every instance shares one engine, and a later initializeVoiceEngine call replaces
     * it.
     */
    private static RtcEngine mRtcEngine = null;
    private static boolean hadInitRtcEngine = false;

    /**
     * Saved by joinChannel so onConnectionStateChanged can report which player and channel a state
     * change belongs to.
     */
    public int nowPlayerId = 0;
    public String nowChannel = "";

    private Context mContext;

    @Override
    public int joinChannel(int uid, String channelName, int iPlayerType, String token) {
        nowPlayerId = uid;
        nowChannel = channelName;
        Log.d(TAG, "joinChannel uid=" + uid + "channelName=" + channelName + "iPlayerType=" + iPlayerType);
        // An empty token or the placeholder text becomes null, so the join proceeds without a
        // token.
        if (TextUtils.equals(token, "") || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            token = null; // default, no token
        }
        int loginChannel = 0;
        if (mRtcEngine != null) {
            Log.d(TAG, "dev, joinChannel Constants.CHANNEL_PROFILE_COMMUNICATION=0");
            mRtcEngine.adjustPlaybackSignalVolume(400);
            mRtcEngine.setChannelProfile(1); // live broadcasting
            // Type 1 publishes as a broadcaster. Any other value joins as an audience member with
            // latency level 1.
            if (iPlayerType == 1) {
                mRtcEngine.setClientRole(1); // broadcaster
            } else {
                ClientRoleOptions audienceOptions = new ClientRoleOptions();
                audienceOptions.audienceLatencyLevel = 1;
                int irt = mRtcEngine.setClientRole(2, audienceOptions); // audience
                Log.d(TAG, "mRtcEngine.setClientRole irt=" + irt);
            }
            Log.d(TAG, "mRtcEngine.joinChannel");
            loginChannel = mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", uid);
            Log.d(TAG, "mRtcEngine.joinChannel rt=" + loginChannel);
        } else {
            // -1 means no engine exists. Otherwise the SDK's joinChannel result is passed through
            // unchanged.
            loginChannel = -1;
        }
        return loginChannel;
    }

    @Override
    public int initializeVoiceEngine(Context context, int iPlayerType) {
        try {
            // Cleared first so that if create throws, the field stays null instead of keeping an
            // earlier engine.
            mRtcEngine = null;
            mRtcEngine = RtcEngine.create(context, context.getString(R.string.agora_app_id), mRtcEventHandler);
            if (mRtcEngine != null) {
                hadInitRtcEngine = true;
            } else {
                hadInitRtcEngine = false;
            }
            // Set only when create does not throw, which is what lets onRegisterUserId run.
            mContext = context;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            hadInitRtcEngine = false;
        }
        return hadInitRtcEngine ? 1 : 0;
    }

    @Override
    public void onAllBtnSwitchClicked(String string, int on) {
        boolean onoff = on == 1;
        // The catch also absorbs the exception from a null engine or null key.
        // "agora_levelchannel" leaves the channel whatever the value of on.
        try {
            if (string.equals("agora_speaker")) {
                mRtcEngine.setEnableSpeakerphone(onoff);
            } else if (string.equals("agora_levelchannel")) {
                mRtcEngine.leaveChannel();
            } else if (string.equals("agora_mute")) {
                mRtcEngine.muteLocalAudioStream(onoff);
            }
        } catch (Exception e) {
            Log.e(TAG, "onAllBtnSwitchClicked Error " + e.getMessage());
        }
    }

    /**
     * Passed to RtcEngine.create, so it receives events from every engine this class creates.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onUserOffline(int uid, int reason) {
            Log.d(TAG, "onUserOffline, reason" + reason + "uid" + uid);
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.d(TAG, "onUserJoined, uid" + uid);
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.d(TAG, "onJoinChannelSuccess=" + channel + "uid=" + uid);
        }

        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            Log.d(TAG, "onLocalUserRegistered, uid" + uid + "userAccount" + userAccount);

            AndroidApi.nativeCallbackRegisterAgoraRt(0, uid, userAccount);
        }

        @Override
        public void onRequestToken() {
            Log.d(TAG, "onRequestToken");
            // Code 1 here, for a token request, against 0 for an expiring token, lets native code
            // tell the two cases apart.
            AndroidApi.nativeCallbackResetAgoraToken(1);
        }

        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            Log.d(TAG, "onTokenPrivilegeWillExpire");

            AndroidApi.nativeCallbackResetAgoraToken(0);

        }

        @Override
        public void onAudioRouteChanged(int routing) {
            Log.d(TAG, "dev,onAudioRouteChanged routing = " + routing);
        }

        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // Reason is passed before state. The player id and channel come from the most recent
            // joinChannel call, even after a leave.
            AndroidApi.nativeCallBackJoinAgoraRoomRt(reason, state, nowPlayerId, nowChannel, 0);
        }
    };

    private static void onRemoteUserJoin(int uid, int elapsed) {
        Log.d(TAG, "onRemoteUserJoin " + uid);
    }

    public void onRegisterUserId(String userId) {
        // Returns early until initializeVoiceEngine has finished without throwing.
        if (mContext == null) {
            return;
        }

        Log.d(TAG, "onRegisterUserId " + userId + "appid" + mContext.getString(R.string.agora_app_id));
        if (mRtcEngine != null) {
            mRtcEngine.registerLocalUserAccount(mContext.getString(R.string.agora_app_id), userId);
        }

    }

    @Override
    public void resetAgoraToken(String sToken) {
        Log.d(TAG, "resetAgoraToken");
        if (mRtcEngine != null) {
            mRtcEngine.renewToken(sToken);
        }
    }

    @Override
    public void LevelChannel() {
        Log.d(TAG, "AgoraApi.LevelChannel rt=");
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "AgoraApi.onDestroy rt=");
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            // After destroy the static field is nulled, so later joins return -1 and the guarded
            // methods skip their work.
            RtcEngine.destroy();
            mRtcEngine = null;
        }

    }
}
