package com.pelranor.common;

import android.app.Activity;

/**
 * The game-side bridge: the native callbacks into the game's C++ code and the helpers that
 * AndroidThirdApi calls.
 */
public class AndroidApi {
	private static Activity mainActivity;

	public static void IniAndroidApi(Activity activity) {
		mainActivity = activity;
	}

	public static native void nativeCallbackRegisterAgoraRt(int iResult, int uid, String userAccount);

	public static native void nativeCallbackResetAgoraToken(int iExpired);

	public static native void nativeCallBackJoinAgoraRoomRt(int reason, int state, int uid, String channel, int iSelfVoice);

	public static native void nativeCallbackMambaAD(int state, String str1, String str2);

	public static native void nativeUnityBackCocosData(String strUnityData);

	public static native void nativeCallBackVacResult(int iResult, String strOrderID, String strMessage, int iTest);

	public static native void nativeCallBackGoogleVacData(String strResultJson, String strSign, String strExtInfo);
}
