/*
 * Static front for voice chat that keeps at most one backend per type, created lazily through
 * VoiceFactory, and routes calls to the backend named by m_strNowChanel. InitVoiceManager must run
 * first, because the permission check uses mainActivity and engine creation uses m_context.
 * chooseRadioVoice makes both backends leave their channels, joins through the requested type
 * (initialising its engine on first use) and then records that type. The other routing calls do
 * nothing until a type is recorded. OnManagerExitRadio destroys both backends, so the next
 * chooseRadioVoice rebuilds them.
 */
package com.pelranor.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class VoiceManager {

    private static final String TAG = VoiceManager.class.getSimpleName() + " ";
    private static final int PERMISSION_REQ_ID = 22;
    static Context m_context = null;
    static Activity mainActivity;
    /**
     * Type string from the last chooseRadioVoice call, empty until then; it selects which backend
     * the routing methods call.
     */
    static String m_strNowChanel ="";
    private static VoiceBaseInterface m_voiceAgora=null; //声网语音
    private static VoiceBaseInterface m_voiceSelf=null;   //自定义多媒体语音
    /**
     * Last result of ReqAgoraPermission, 1 or 0; chooseRadioVoice only logs it and joins
     * regardless.
     */
    static int   m_iHadPermission =0;
    private static int m_iVoiceType = 0;

    public static void InitVoiceManager(Activity m) {
        m_context = m.getApplicationContext();
        mainActivity = m;
        Log.d(TAG, "ljc,RadioVoice initVoiceManager 2=");
    }

    //各按键
    public static void onManagerAllBtnSwitchClicked(String sName, int iOpen) {
        if( m_strNowChanel.isEmpty()){
            return;
        }
        if (m_strNowChanel.equals(VoiceFactory.VOICE_AGORA)) {
            if (m_voiceAgora != null) {
                m_voiceAgora.onAllBtnSwitchClicked(sName,iOpen);
            }
        } else if (m_strNowChanel.equals(VoiceFactory.VOICE_SELF)) {
            if (m_voiceSelf != null) {
                m_voiceSelf.onAllBtnSwitchClicked(sName,iOpen);
            }
        }else {
            // A type other than the two constants, stored by chooseRadioVoice, ends up here and is
            // only logged.
            Log.d(TAG, "ljc,onManagerAllBtnSwitchClicked m_strNowChanel="  + m_strNowChanel );
        }
    }

    //离开房间,但还没有关闭引擎
    public static void OnManagerLevelChannel() {
        if (m_strNowChanel.isEmpty()) {
            return;
        }
        if (m_strNowChanel.equals(VoiceFactory.VOICE_AGORA)) {
            if (m_voiceAgora != null) {
                m_voiceAgora.LevelChannel();
            }
        } else if (m_strNowChanel.equals(VoiceFactory.VOICE_SELF)) {
            if (m_voiceSelf != null) {
                m_voiceSelf.LevelChannel();
            }
        }else {
            Log.d(TAG, "ljc,OnManagerLevelChannel m_strNowChanel="  + m_strNowChanel );
        }
    }

    // 关闭引擎
    public static void OnManagerExitRadio() {
        // Both backends are destroyed, the one of the current type and one kept from an earlier
        // switch. m_strNowChanel is kept, so later calls find a null backend and do nothing.
        if (m_strNowChanel.isEmpty()) {
            return;
        }
        if (m_voiceAgora != null) {
            m_voiceAgora.onDestroy();
            m_voiceAgora = null;
        }
        if (m_voiceSelf != null) {
            m_voiceSelf.onDestroy();
            m_voiceSelf = null;
        }
        if (!m_strNowChanel.equals(VoiceFactory.VOICE_AGORA) && !m_strNowChanel.equals(VoiceFactory.VOICE_SELF)) {
            Log.d(TAG, "ljc,OnManagerExitRadio m_strNowChanel="  + m_strNowChanel );
        }
    }

    //更新音频接口的Token
    public static void onManagerResetVoiceToken(String newToken) {
        // Unlike the other routers, this one ignores an unknown type without logging it.
        if (m_strNowChanel.isEmpty()) {
            return;
        }
        if (m_strNowChanel.equals(VoiceFactory.VOICE_AGORA)) {//声网Token
            if (m_voiceAgora != null) {
                m_voiceAgora.resetAgoraToken(newToken);
            }

        } else if (m_strNowChanel.equals(VoiceFactory.VOICE_SELF)) {
            if (m_voiceSelf != null) {
                m_voiceSelf.resetAgoraToken(newToken);
            }

        }
    }

    //域外检查权限,
    public static String OnManagerCheckVoicePermission() {
        // Returns the permission result as the text "1" or "0".
        int iHadPer = ReqAgoraPermission();
        return Integer.toString(iHadPer);
    }
    private static final String[] REQUESTED_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS };
    /**
     * Checks RECORD_AUDIO and then MODIFY_AUDIO_SETTINGS, stopping at the first one not granted
     * and returning 0; it returns 1 only if both are granted at call time. m_iHadPermission does
     * not reflect the user's answer to a launched request until this method runs again.
     */
    public static int ReqAgoraPermission() {
        int iHadPer = 1;
        for (String string : REQUESTED_PERMISSIONS) {
            if (!checkSelfPermission(string, PERMISSION_REQ_ID)) {
                iHadPer = 0;
                Log.d(TAG, "ReqAgoraPermission,string=" + string + "lobby.PERMISSION_REQ_ID="+ PERMISSION_REQ_ID);
                break;
            }
            Log.d(TAG, "ReqAgoraPermission2,string=" + string + "lobby.PERMISSION_REQ_ID="+ PERMISSION_REQ_ID);
        }
        m_iHadPermission = iHadPer;
        Log.d(TAG, "ReqAgoraPermission = " + m_iHadPermission);
        return m_iHadPermission;
    }

    //请求权限，未授予时向用户申请
    private static boolean checkSelfPermission(String permission, int requestCode) {
        // requestPermissions is asynchronous, so false comes back at once; the request always
        // lists both permissions, not only the one that failed.
        if (ContextCompat.checkSelfPermission(mainActivity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mainActivity, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /*
     *切换语音
     */
    public static void chooseRadioVoice(VoiceInfo info){
        Log.d(TAG, "chooseRadioVoice =m_iHadPermission= " + m_iHadPermission);
        // A null info is ignored, but info.voiceType must be non-null because equals is called on
        // it.
        if( info == null ){
            return ;
        }
        String voiceType    =info.voiceType;
        String channelName  =info.channelName;
        String token        =info.token;
        int  iUid           =info.iUid;
        int  iPlayerType    =info.iPlayerType;
        int  iType    =info.iType;
        // Both backends leave their channels before the new join, so no old channel stays joined
        // on either backend; their engines stay alive for reuse.
        if (m_voiceAgora != null) {//Agora语音渠道
            m_voiceAgora.LevelChannel();
        }
        if (m_voiceSelf != null) {//自定义语音渠道
            m_voiceSelf.LevelChannel();
        }
        Log.d(TAG, "chooseRadioVoice = " + voiceType+" m_strNowChanel = " + m_strNowChanel );
        //开始Agora语音渠道
        if(voiceType.equals(VoiceFactory.VOICE_AGORA)) {
            // A backend kept from an earlier call joins directly and is not initialised again,
            // even if its first initialisation returned 0.
            if (m_voiceAgora != null) {
                Log.d(TAG, "agora, chooseRadioVoice22 = " + m_iHadPermission);
               int iRt = m_voiceAgora.joinChannel( iUid, channelName, iPlayerType, token);
               Log.d(TAG, "agora, chooseRadioVoice2 = " + iRt);
            } else {//初始化Agora语音渠道,创建相关引擎
                // The factory returns AgoraApi here, since only VOICE_SELF maps elsewhere.
                m_voiceAgora = new VoiceFactory().createVoiceChannel(voiceType);
                if (m_voiceAgora != null) {
                    int iRt = m_voiceAgora.initializeVoiceEngine(m_context,iType);
                    Log.d(TAG, "agora, chooseRadioVoice =iRt= " + iRt+"iType ="+iType);
                    // Joins only when initialisation reported 1; on 0 the backend object is still
                    // kept in the field.
                    if (iRt == 1) {//Agora语音渠道加入频道
                        int iJoinRt = m_voiceAgora.joinChannel( iUid, channelName, iPlayerType, token);
                        Log.d(TAG, "agora, chooseRadioVoice =iJoinRt= " + iJoinRt);
                    }
                }
            }
        }else  if(voiceType.equals(VoiceFactory.VOICE_SELF)) {
            //自定义多媒体语音
            if (m_voiceSelf != null) {
                Log.d(TAG, "selfVoice, chooseRadioVoice22 = " + m_iHadPermission);
                int iRt = m_voiceSelf.joinChannel( iUid, channelName, iPlayerType, token);
                Log.d(TAG, "selfVoice, chooseRadioVoice2 = " + iRt);
            } else {
                m_voiceSelf = new VoiceFactory().createVoiceChannel(voiceType);
                if (m_voiceSelf != null) {
                    int iRt = m_voiceSelf.initializeVoiceEngine(m_context,iType);
                    Log.d(TAG, "selfVoice, chooseRadioVoice =iRt= " + iRt+"iType ="+iType);
                    if (iRt == 1) {
                        int iJoinRt = m_voiceSelf.joinChannel( iUid, channelName, iPlayerType, token);
                        Log.d(TAG, "selfVoice, chooseRadioVoice =iJoinRt= " + iJoinRt);
                    }
                }
            }
        }

        // Recorded even for an unknown type or a failed join, so later routing follows the
        // requested type.
        m_strNowChanel = voiceType;

    }

}
