package com.pelranor.common;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The game-side bridge: the native callbacks into the game's C++ code and the helpers that
 * AndroidThirdApi calls.
 */
public class AndroidApi {
	private static final String TAG = AndroidApi.class.getSimpleName() + " ";
	private static final Pattern PING_FROM = Pattern.compile("[Ff]rom ([^\\s:]+)");
	private static Activity mainActivity;

	public static void IniAndroidApi(Activity activity) {
		mainActivity = activity;
	}

	/**
	 * Starts the app's launch activity in a fresh task that replaces the old one, finishes this
	 * activity and ends the process, so the game's native side starts over too.
	 */
	public static void RestartApplication() {
		Intent intent = mainActivity.getPackageManager().getLaunchIntentForPackage(mainActivity.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mainActivity.startActivity(intent);
		mainActivity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void StartVibrator(String strMs) {
		com.base.AndroidApi.Vibrate(Long.parseLong(strMs));
	}

	// ping's output for a few packets, written to savePath on a background thread.
	public static void SavePingInfo(final String host, final String savePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					SaveFile(savePath, RunPing("-c", "3", host));
				} catch (Exception e) {
					SaveFile(savePath, "ping failed: " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * A trace route made of pings, written to savePath on a background thread: one "ttl address"
	 * line per hop, address being the router that dropped the ping for its TTL, the host once it
	 * answers (the trace stops there) or "*" when nothing answered; at most 30 hops.
	 */
	public static void SaveTracertInfo(final String host, final String savePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder sb = new StringBuilder();
				try {
					for (int ttl = 1; ttl <= 30; ttl++) {
						String out = RunPing("-n", "-c", "1", "-W", "1", "-t", String.valueOf(ttl), host);
						Matcher m = PING_FROM.matcher(out);
						sb.append(ttl).append(' ').append(m.find() ? m.group(1) : "*").append('\n');
						if (out.contains(" bytes from ")) {
							break;
						}
					}
				} catch (Exception e) {
					sb.append("ping failed: ").append(e.getMessage());
				}
				SaveFile(savePath, sb.toString());
			}
		}).start();
	}

	public static String GetNetStatusTypeToString() {
		return DeviceInfoUtils.getNetStatusName(mainActivity);
	}

	// The app's own folder on the external storage.
	public static String GetExternalPath() {
		return mainActivity.getExternalFilesDir(null).getAbsolutePath();
	}

	/**
	 * "1" when this build carries DingXiang's (顶象) risk-control SDK, known by its entry class
	 * com.dx.mobile.risk.DXRisk, else "0". This app ships without it.
	 */
	public static String GetIsDingXiang() {
		try {
			Class.forName("com.dx.mobile.risk.DXRisk");
			return "1";
		} catch (ClassNotFoundException e) {
			return "0";
		}
	}

	// Runs the system ping with args and returns its output. Where ping is missing, the
	// IOException says it cannot run the program.
	private static String RunPing(String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>();
		cmd.add("ping");
		cmd.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append('\n');
			}
		}
		process.waitFor();
		return sb.toString();
	}

	private static void SaveFile(String path, String text) {
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(text);
		} catch (IOException e) {
			Log.d(TAG, "SaveFile " + path + " Exception: " + e.getMessage());
		}
	}

	public static native void nativeCallbackRegisterAgoraRt(int iResult, int uid, String userAccount);

	public static native void nativeCallbackResetAgoraToken(int iExpired);

	public static native void nativeCallBackJoinAgoraRoomRt(int reason, int state, int uid, String channel, int iSelfVoice);

	public static native void nativeCallbackMambaAD(int state, String str1, String str2);

	public static native void nativeUnityBackCocosData(String strUnityData);

	public static native void nativeCallBackVacResult(int iResult, String strOrderID, String strMessage, int iTest);

	public static native void nativeCallBackGoogleVacData(String strResultJson, String strSign, String strExtInfo);
}
