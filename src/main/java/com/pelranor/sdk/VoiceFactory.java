/*
 * Maps a voice type string to a backend: only VOICE_SELF yields SelfVoiceApi, while null, empty or
 * any other value yields AgoraApi.
 */
package com.pelranor.sdk;

import android.text.TextUtils;

public class VoiceFactory {
    public static final String VOICE_AGORA="agora";
    public static final String VOICE_SELF="selfVoice";
    public VoiceBaseInterface createVoiceChannel(String type){
        if (TextUtils.isEmpty(type)){
            return new AgoraApi();
        }
        if (type.equals(VOICE_SELF)){
            return new SelfVoiceApi();
        }
        return new AgoraApi();
    }
}
