/*
 * Common contract for voice backends: create the engine, join a channel, toggle named audio
 * switches, renew the token, leave, and release.
 */
package com.pelranor.sdk;

import android.content.Context;

public interface VoiceBaseInterface{
    //初始化引擎
    int  initializeVoiceEngine(Context mContext, int iType);
    //加入频道
    int  joinChannel(int uid, String channelName,int iPlayerType,String token);
    //开关音频口
    void onAllBtnSwitchClicked(String sName, int iOpen);
    //更新 Token
    void resetAgoraToken(String newToken);
    //离开频道
    void LevelChannel();
    //销毁释放
    void onDestroy();
}
