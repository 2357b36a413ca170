/*
 * Carries the arguments for one voice switch, read field by field in chooseRadioVoice; the
 * constructor's parameter order differs from the field order.
 */
package com.pelranor.sdk;

public class VoiceInfo {
    public String voiceType; //渠道
    public String channelName;//房间号
    public String token;
    public int iUid;
    public int iPlayerType;
    public int iType;
    public VoiceInfo(String sVoiceType,String sChannelName,String sToken,int iId,int iIdentity,int iLocalId  ){
        voiceType =sVoiceType;
        iUid      =iId;
        channelName =sChannelName;
        iPlayerType =iIdentity;
        token       = sToken;
        iType   = iLocalId;
    }
}
