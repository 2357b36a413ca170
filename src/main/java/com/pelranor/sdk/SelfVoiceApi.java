/*
 * Wraps one RtcEngine as an audio-only voice backend behind VoiceBaseInterface.
 * initializeVoiceEngine must run first: it creates the engine with an app id from string resources
 * and registers mRtcEventHandler. Until then, joining, the switch handler, token renewal and
 * leaving all do nothing, because mRtcEngine is null. joinChannel records the uid and channel so
 * connection-state callbacks can pass them to native code through AndroidApi, and the token
 * callbacks ask native code for a token that comes back through resetAgoraToken. onDestroy
 * releases the engine, so initializeVoiceEngine is needed again after it.
 */
package com.pelranor.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import co.zalrador.rtc.IRtcEngineEventHandler;
import co.zalrador.rtc.RtcEngine;

import com.ixlanor.dominogl.R;
import com.pelranor.common.AndroidApi;

/**
 * 自定义多媒体语音接口
 */
public class SelfVoiceApi implements VoiceBaseInterface {
    private static final String TAG = SelfVoiceApi.class.getSimpleName() + " ";
    private RtcEngine mRtcEngine;
    /**
     * Static, so every instance shares it; it holds only the outcome of the most recent
     * initializeVoiceEngine call, and onDestroy does not clear it.
     */
    private static boolean hadInitRtcEngine = false;
    public String  selfAppId ="123";
    /**
     * Set by joinChannel and read by onConnectionStateChanged, so state reports carry the last
     * requested uid and channel, even after leaving.
     */
    public int nowPlayerId =0;
    public String  nowChannel ="";


    /**
     * Returns 1 when RtcEngine.create gives a non-null engine, and 0 on null or on any exception;
     * iType is only logged.
     */
    @Override
    public int initializeVoiceEngine(Context mContext, int iType) {
        try {
            // Dropping the old reference first means a failed or throwing create leaves mRtcEngine
            // null, so later calls become no-ops.
            mRtcEngine = null;
            if ((mRtcEngine = RtcEngine.create(mContext, mContext.getString(R.string.self_voice_app_id), mRtcEventHandler)) != null) {
                Log.d(TAG, "ljc,initializeVoiceEngine=1=, voiceType=" + iType);
                hadInitRtcEngine = true;
            } else {
                Log.d(TAG, "ljc,initializeVoiceEngine=2=, voiceType=" + iType);
                hadInitRtcEngine = false;
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            hadInitRtcEngine = false;
        }
        return hadInitRtcEngine ? 1 : 0;
    }

    /**
     * Returns the engine's join result, or -1 when there is no engine. Player type 1 joins as role
     * 1 with the microphone live; any other value, for example 0, joins as role 2 with the
     * speakerphone on and local audio muted.
     */
    @Override
    public int joinChannel(int uid, String channelName, int iPlayerType, String token) {
        nowPlayerId = uid;
        nowChannel = channelName;
        Log.d(TAG, "ljc1 joinChannel uid=" + uid + "channelName=" + channelName+"iPlayerType=" + iPlayerType);
        // An empty token, or one equal to this literal, is passed to the engine as null.
        if (TextUtils.equals(token, "") || TextUtils.equals(token, "#YOUR ACCESS TOKEN#")) {
            token = null; // default, no token
        }
        int iJoinRt = -1;
        if (mRtcEngine != null) {
            mRtcEngine.setChannelProfile(1); //设置为直播模式
            int iRole = 1;
            if (iPlayerType != 1) {
                iRole = 2;
                mRtcEngine.setEnableSpeakerphone(true);  //听声音用扬声器
                mRtcEngine.muteLocalAudioStream(true);   //听的，不说话不开麦
            }
            mRtcEngine.disableVideo(); //纯语音
            int irt = mRtcEngine.setClientRole(iRole);
            Log.d(TAG, "mRtcEngine.setClientRole irt=" + irt);
            iJoinRt = mRtcEngine.joinChannel(token, channelName, "Extra Optional Data", uid); //uid为游戏服务器生成的id
            Log.d(TAG, "mRtcEngine.joinChannel rt=" + iJoinRt);
        }
        return iJoinRt;
    }
    /**
     * iOpen 0 maps to false and any other value maps to true. For the speaker name, that flag sets
     * the speakerphone; for the mute name, the same flag goes to muteLocalAudioStream, so iOpen 1
     * mutes the microphone. Unknown names are ignored, and a null sName throws inside the try,
     * where it is only logged.
     */
    @Override
    public void onAllBtnSwitchClicked(String sName, int iOpen) {
        boolean bEnableSpeaker = true;
        if( iOpen == 0 ){
            bEnableSpeaker = false;
        }
        try {
            if (sName.equals("agora_speaker")) {//扬声器
                if (mRtcEngine != null) {
                    Log.d(TAG, "2onAllBtnSwitchClicked, agora_speaker iOpen=" + iOpen);
                    mRtcEngine.setEnableSpeakerphone(bEnableSpeaker);
                }
            } else if (sName.equals("agora_levelchannel")) {//离开频道
                if (mRtcEngine != null) {
                    // The leave switch ignores iOpen.
                    mRtcEngine.leaveChannel();
                }
            }
            else if (sName.equals("agora_mute")) {//麦克风静音
                if (mRtcEngine != null) {
                    mRtcEngine.muteLocalAudioStream(bEnableSpeaker);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onAllBtnSwitchClicked Error " + e.getMessage());
        }
    }

    private void onRemoteUserJoin(int uid, int elapsed) {
        Log.d(TAG, "onRemoteUserJoin "+uid);
    }

    /**
     * 引擎事件回调
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // 远端用户离开频道
        @Override
        public void onUserOffline(int uid, int reason) {
            Log.d(TAG, "onUserOffline, reason" + reason + "uid" + uid);
        }
        // 远端用户加入频道
        @Override
        public void onUserJoined(int uid, int elapsed) {
            Log.d(TAG, "onUserJoined, uid" + uid);
        }
        //成功加入频道，事件回调
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            Log.d(TAG, "onJoinChannelSuccess=" + channel+"uid="+uid);
        }
        // 注册用户账号后，SDK 通过此回调事件通知本地用户的 UID 和帐号
        @Override
        public void onLocalUserRegistered(int uid, String userAccount) {
            Log.d(TAG, "onLocalUserRegistered, uid" + uid + "userAccount" + userAccount);
            // Forwards 0 together with the engine's uid and the account string to native code.
            AndroidApi.nativeCallbackRegisterAgoraRt(0, uid, userAccount);
        }
        // 要求 token service 的回调
        @Override
        public void onRequestToken() {
            Log.d(TAG, "onRequestToken");
            // Passes 1 when the engine requests a token; the expiry callback below passes 0.
            // Either way, the new token arrives through resetAgoraToken.
            AndroidApi.nativeCallbackResetAgoraToken(1);
        }
        @Override
        public void onTokenPrivilegeWillExpire(String token) {
            Log.d(TAG, "onTokenPrivilegeWillExpire");
            AndroidApi.nativeCallbackResetAgoraToken(0);
        }
        //音频路由发生切换的回调
        @Override
        public void onAudioRouteChanged(int routing) {
            Log.d(TAG, "ljc,onAudioRouteChanged routing = "+routing);
        }
        // Callback when the network connection state changes
        @Override
        public void onConnectionStateChanged(int state, int reason) {
            // The argument order is reason before state, then the stored uid and channel and a
            // constant 1.
            AndroidApi.nativeCallBackJoinAgoraRoomRt(reason, state,nowPlayerId,nowChannel,1);
        }
    };

    // 设置或更新 token
    @Override
    public void resetAgoraToken(String token) {
        // Hands the token to renewToken unchanged, without the empty-token check that joinChannel
        // applies.
        Log.d(TAG, "resetAgoraToken");
        if (mRtcEngine != null) {
                mRtcEngine.renewToken(token);
        }
    }
    // 离开频道
    @Override
    public void LevelChannel() {
        // Leaves the channel but keeps the engine, so joinChannel can run again without
        // reinitialising.
        if (mRtcEngine != null) {
            Log.e(TAG, "SelfVoiceApi LevelChannel");
            mRtcEngine.leaveChannel();
        }
    }
    @Override
    public void onDestroy() {
        // RtcEngine.destroy is static and takes no instance; clearing mRtcEngine afterwards makes
        // every later call a no-op until the next initialisation.
        Log.e(TAG, "SelfVoiceApi onDestroy");
        if (mRtcEngine != null) {
            RtcEngine.destroy();
            mRtcEngine = null;
        }
    }
}
