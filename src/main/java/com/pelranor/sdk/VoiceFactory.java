package com.pelranor.sdk;

import android.text.TextUtils;

public class VoiceFactory {
    public static final String VOICE_AGORA="agora";
    public static final String VOICE_SELF="selfVoice";
    /**
     * Only "selfVoice" gives SelfVoiceApi; null, empty, "agora" or any other value gives AgoraApi.
     */
    public VoiceBaseInterface createVoiceChannel(String type){
        VoiceBaseInterface voiceBase = null;
        if (TextUtils.isEmpty(type)){
            voiceBase = new AgoraApi();
            return voiceBase ;
        }
        if (type.equals(VOICE_SELF)){
            voiceBase = new SelfVoiceApi();
            return voiceBase ;
        }
        voiceBase =new AgoraApi();
        return voiceBase ;
    }
}
