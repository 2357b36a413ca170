/*
 * Every callback only formats and logs: arguments go through StringBuilder.append, so null shows
 * as "null", joined by ", "; calls is static and synchronized, so entries from all threads collect
 * in one list.
 */
package com.pelranor.host;

import com.pelranor.common.AndroidApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game's native code (the other side of AndroidApi's native callbacks): prints
 * each call as "native name(args)" and records it as "name(args)" for tests.
 */
@Implements(AndroidApi.class)
public class ShadowGameNative {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(call.append(')').toString());
        System.out.println("native " + call);
    }

    @Implementation
    protected static void nativeCallbackRegisterAgoraRt(int iResult, int uid, String userAccount) {
        record("nativeCallbackRegisterAgoraRt", iResult, uid, userAccount);
    }

    @Implementation
    protected static void nativeCallbackResetAgoraToken(int iExpired) {
        record("nativeCallbackResetAgoraToken", iExpired);
    }

    @Implementation
    protected static void nativeCallBackJoinAgoraRoomRt(int reason, int state, int uid, String channel, int iSelfVoice) {
        record("nativeCallBackJoinAgoraRoomRt", reason, state, uid, channel, iSelfVoice);
    }

    @Implementation
    protected static void nativeCallbackMambaAD(int state, String str1, String str2) {
        record("nativeCallbackMambaAD", state, str1, str2);
    }

    @Implementation
    protected static void nativeUnityBackCocosData(String strUnityData) {
        record("nativeUnityBackCocosData", strUnityData);
    }

    @Implementation
    protected static void nativeCallBackVacResult(int iResult, String strOrderID, String strMessage, int iTest) {
        record("nativeCallBackVacResult", iResult, strOrderID, strMessage, iTest);
    }

    @Implementation
    protected static void nativeCallBackGoogleVacData(String strResultJson, String strSign, String strExtInfo) {
        record("nativeCallBackGoogleVacData", strResultJson, strSign, strExtInfo);
    }
}
