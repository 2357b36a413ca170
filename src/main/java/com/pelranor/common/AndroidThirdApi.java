/*
 * Bridges the Cocos2d-x game layer to the Android platform and third-party SDKs, and must be set
 * up once through IniAndroidVac before any other call, since nearly every method reads the stored
 * activity or handler. String commands from the game are dispatched case-insensitively:
 * sdkThirdApiCommand fires actions and sdkThirdGetCommInfo returns device, asset or file data as
 * strings, with "" meaning unknown or failed. Payment flow shares the static g_iNowVacType:
 * googleVac sets it, and CallBackVacResult or CallBackVacOver clears it. onResume can schedule a
 * delayed CALL_VAC_FAIL message that reports a cancel only if no result has cleared that type by
 * then.
 */
package com.pelranor.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.ixlanor.dominogl.R;
import com.pelranor.lobby.lobby;
import com.pelranor.sdk.AliyOssApi;
import com.pelranor.sdk.AppsFlyerApi;
import com.pelranor.sdk.FacebookSdkLogic;
import com.pelranor.sdk.GooglePay;
import com.pelranor.sdk.MambaApi;
import com.pelranor.sdk.OssService;
import com.pelranor.sdk.VoiceInfo;
import com.pelranor.sdk.VoiceManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.ExScreenAdapt;

public class AndroidThirdApi {
	public static final int WEIXIN_VAC = 169;
	public static final int GOOGLE_PAY = 170;
	public static final int TIIRD_SDK_PAY_MSG = 176;
	public static final int CALL_VAC_FAIL = 177;
	public static final int WEIXIN_AUTH_LOGIN = 193;
	public static final int QQ_AUTH_LOGIN = 194;
	/**
	 * Result codes passed to CallBackVacResult: 1 success, 2 cancel, 0 fail.
	 */
	public static int SDK_VAC_SUC = 1;
	public static int SDK_VAC_CANCLE = 2;
	public static int SDK_VAC_FAIL = 0;

	private static Cocos2dxActivity mainActivity;
	public static Handler handlerMsg;
	/**
	 * Payment kind in progress (GOOGLE_PAY or WEIXIN_VAC), or 0 when none; read by onResume,
	 * CallBackVacOver and the delayed handler check.
	 */
	private static int g_iNowVacType;
	/**
	 * Cache of GetAssetsFolders output keyed by depth as a string, so each depth is traversed at
	 * most once per process.
	 */
	private static final Map<String, String> m_mapAssetsAllFolders = new HashMap();
	/**
	 * Accumulator that TraverseAssetsFolders appends to; GetAssetsFolders resets it before each
	 * traversal and then caches it.
	 */
	static String m_strAssetsAllFolders = "";
	static AssetManager m_sAssetManager = null;
	private static OssService m_oss;

	/**
	 * Handler() with no looper argument binds to the calling thread's Looper, so this must run on
	 * a thread that has one, normally the UI thread.
	 */
	public static void IniAndroidVac(Cocos2dxActivity activity) {
		mainActivity = activity;
		handlerMsg = new VacMsgHandle(mainActivity);
		FacebookSdkLogic.initFacebookSdk(mainActivity);
		FacebookSdkLogic.setFacebookRegCallback();
		GooglePay.initSdk(mainActivity);
		AppsFlyerApi.Ini(mainActivity);
		DeviceInfoUtils.getBatteryLevel(mainActivity);
		DeviceInfoUtils.getGAID(mainActivity);
		VoiceManager.InitVoiceManager(mainActivity);
	}

	/**
	 * Unknown command names are ignored; any exception, such as NumberFormatException from a
	 * non-numeric parameter or a null activity before init, is printed and swallowed, so the
	 * caller gets no failure signal.
	 */
	public static void sdkThirdApiCommand(String strApi, String strParam1, String strParam2, String strParam3,
			String strParam4, String strParam5) {
		try {
			if (strApi.equalsIgnoreCase("af_event")) {
				AppsFlyerApi.trackEvent(strParam1, strParam2, strParam3, strParam4, strParam5);
			} else if (strApi.equalsIgnoreCase("restart_app")) {
				AndroidApi.RestartApplication();
			} else if (strApi.equalsIgnoreCase("init_app")) {
				lobby.startRequestPermission(mainActivity);
			} else if (strApi.equalsIgnoreCase("agora_speaker") || strApi.equalsIgnoreCase("agora_levelchannel") || strApi.equalsIgnoreCase("agora_mute")) {
				// The three switches share one entry point; the command name is passed through so
				// VoiceManager can tell them apart, with strParam1 parsed as the switch value.
				VoiceManager.onManagerAllBtnSwitchClicked(strApi, Integer.parseInt(strParam1));
			} else if (strApi.equalsIgnoreCase("agora_level")) {
				VoiceManager.OnManagerLevelChannel();
			} else if (strApi.equalsIgnoreCase("agora_exit_dy_game")) {
				VoiceManager.OnManagerExitRadio();
			} else if (strApi.equalsIgnoreCase("reset_agora_token")) {
				VoiceManager.onManagerResetVoiceToken(strParam1);
			} else if (strApi.equalsIgnoreCase("intent")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strParam1));
				mainActivity.startActivity(intent);
			} else if (strApi.equalsIgnoreCase("start_vibrator")) {
				AndroidApi.StartVibrator(strParam1);
			} else if (strApi.equalsIgnoreCase("mamba_init")) {
				MambaApi.initSdk(mainActivity, strParam1);
			} else if (strApi.equalsIgnoreCase("mamba_load")) {
				MambaApi.loadAd(mainActivity, Integer.parseInt(strParam1), Integer.parseInt(strParam2));
			} else if (strApi.equalsIgnoreCase("mamba_show")) {
				MambaApi.showAd(mainActivity, Integer.parseInt(strParam1));
			} else if (strApi.equalsIgnoreCase("mamba_limit")) {
				MambaApi.setCacheVideoLimit(Integer.parseInt(strParam1));
			} else if (strApi.equalsIgnoreCase("oss_init")) {
				// The OSS client is created lazily on the first oss_init and kept; later oss_init
				// calls only reinitialise it with new parameters.
				if (m_oss == null) {
					m_oss = AliyOssApi.initOSS(mainActivity);
				}
				m_oss.initOss(AliyOssApi.GetOSS(mainActivity, strParam1, strParam2, strParam3));
			} else if (strApi.equalsIgnoreCase("oss_upload")) {
				// Uploads before any oss_init are silently dropped.
				if (m_oss != null) {
					m_oss.asyncPutImage(strParam1, strParam2);
				}
			} else if (strApi.equalsIgnoreCase("ping")) {
				AndroidApi.SavePingInfo(strParam1, strParam2);
			} else if (strApi.equalsIgnoreCase("tracert")) {
				AndroidApi.SaveTracertInfo(strParam1, strParam2);
			}
		} catch (Exception ex) {
			System.out.println("sdkThirdApiCommand Error----- " + ex.getMessage());
		}
	}

	/**
	 * Returns "" for an unknown strApi or strParam1 and whenever a branch throws, because strRet
	 * keeps its initial value and the exception is caught below.
	 */
	public static String sdkThirdGetCommInfo(String strApi, String strParam1) {
		String strRet = "";
		try {
			if (strApi.equalsIgnoreCase("bootTime")) {
				strRet = String.valueOf(SystemClock.elapsedRealtime());
			} else if (strApi.equalsIgnoreCase("device_info")) {
				if (strParam1.equalsIgnoreCase("device_type")) {
					strRet = DeviceInfoUtils.getDeviceModel();
				} else if (strParam1.equalsIgnoreCase("os_version")) {
					strRet = DeviceInfoUtils.getDeviceAndroidVersion();
				} else if (strParam1.equalsIgnoreCase("os_sdk_version")) {
					strRet = String.valueOf(DeviceInfoUtils.getDeviceSDK());
				} else if (strParam1.equalsIgnoreCase("android_id")) {
					strRet = DeviceInfoUtils.getDeviceAndroidID(mainActivity);
				} else if (strParam1.equalsIgnoreCase("root_flag")) {
					strRet = String.valueOf(DeviceInfoUtils.getDeviceRootFlag());
				} else if (strParam1.equalsIgnoreCase("device_brand")) {
					strRet = DeviceInfoUtils.getDeviceBrand();
				} else if (strParam1.equalsIgnoreCase("device_name")) {
					strRet = DeviceInfoUtils.getDeviceDevice();
				} else if (strParam1.equalsIgnoreCase("device_product")) {
					strRet = DeviceInfoUtils.getDeviceProduct();
				} else if (strParam1.equalsIgnoreCase("device_cpu_abi")) {
					strRet = DeviceInfoUtils.getDeviceCPUABI();
				} else if (strParam1.equalsIgnoreCase("device_fingerprint")) {
					strRet = DeviceInfoUtils.getDeviceFubgerprint();
				} else if (strParam1.equalsIgnoreCase("cache_dir")) {
					strRet = DeviceInfoUtils.getCacheDir(mainActivity);
				} else if (strParam1.equalsIgnoreCase("sensor_num")) {
					strRet = String.valueOf(DeviceInfoUtils.getSensorNum(mainActivity));
				} else if (strParam1.equalsIgnoreCase("sensor_step_flag")) {
					strRet = String.valueOf(DeviceInfoUtils.getSensorStepFlag(mainActivity));
				} else if (strParam1.equalsIgnoreCase("adb_flag")) {
					strRet = String.valueOf(DeviceInfoUtils.getADBFlag(mainActivity));
				} else if (strParam1.equalsIgnoreCase("battery_level")) {
					strRet = String.valueOf(DeviceInfoUtils.getBatteryLevel(mainActivity));
				} else if (strParam1.equalsIgnoreCase("battery_charging")) {
					strRet = String.valueOf(DeviceInfoUtils.getBatteryCharging());
				} else if (strParam1.equalsIgnoreCase("battery_capacity")) {
					strRet = String.valueOf(DeviceInfoUtils.getBatteryCapacity(mainActivity));
				} else if (strParam1.equalsIgnoreCase("os_memory")) {
					strRet = String.valueOf(DeviceInfoUtils.getTotalMemory());
				} else if (strParam1.equalsIgnoreCase("os_internal_memory")) {
					strRet = String.valueOf(DeviceInfoUtils.getTotalInternalMemory());
				} else if (strParam1.equalsIgnoreCase("net_status")) {
					strRet = DeviceInfoUtils.getNetStatusName(mainActivity);
				} else if (strParam1.equalsIgnoreCase("cpu_model")) {
					strRet = DeviceInfoUtils.getCPUModel();
				} else if (strParam1.equalsIgnoreCase("build_time")) {
					strRet = String.valueOf(DeviceInfoUtils.getBuildTime());
				} else if (strParam1.equalsIgnoreCase("ro_simulated_phone")) {
					strRet = DeviceInfoUtils.getSystemProperty("ro.simulated.phone");
				} else if (strParam1.equalsIgnoreCase("ro_build_characteristics")) {
					strRet = DeviceInfoUtils.getSystemProperty("ro.build.characteristics");
				} else if (strParam1.equalsIgnoreCase("af_uid")) {
					strRet = AppsFlyerApi.getUID();
				} else if (strParam1.equalsIgnoreCase("signature")) {
					strRet = DeviceInfoUtils.getSignature(mainActivity);
				} else if (strParam1.equalsIgnoreCase("af_sdk_version")) {
					strRet = AppsFlyerApi.getSdkVersion();
				} else if (strParam1.equalsIgnoreCase("gaid")) {
					strRet = DeviceInfoUtils.getGAID(mainActivity);
				} else if (strParam1.equalsIgnoreCase("my_api_version")) {
					strRet = DeviceInfoUtils.getMyApiVersion();
				} else if (strParam1.equalsIgnoreCase("install_referrer")) {
					strRet = DeviceInfoUtils.GetInstallReferrer(mainActivity);
				} else if (strParam1.equalsIgnoreCase("client_id")) {
					strRet = DeviceInfoUtils.getClientID(mainActivity);
				} else if (strParam1.equalsIgnoreCase("emulator_flag")) {
					strRet = String.valueOf(EmulatorDetectHelper.getInstance().detectEmulator());
				} else if (strParam1.equalsIgnoreCase("package_info")) {
					strRet = DeviceInfoUtils.GetPackageInfo(mainActivity);
				} else if (strParam1.equalsIgnoreCase("class_info")) {
					strRet = DeviceInfoUtils.GetClassInfo(mainActivity);
				}
			} else if (strApi.equalsIgnoreCase("get_assets_all_folders")) {
				strRet = GetAssetsFolders(Integer.parseInt(strParam1));
			} else if (strApi.equalsIgnoreCase("get_net_states_type")) {
				strRet = AndroidApi.GetNetStatusTypeToString();
			} else if (strApi.equalsIgnoreCase("check_agora_permission")) {
				strRet = VoiceManager.OnManagerCheckVoicePermission();
			} else if (strApi.equalsIgnoreCase("has_notch")) {
				strRet = ExScreenAdapt.hasNotch(mainActivity);
			} else if (strApi.equalsIgnoreCase("get_external_path")) {
				strRet = AndroidApi.GetExternalPath();
			} else if (strApi.equalsIgnoreCase("scheme")) {
				// Only a successful startActivity sets "ok"; with no app able to handle the URI,
				// ActivityNotFoundException leaves "" so the caller can fall back.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strParam1));
					mainActivity.startActivity(intent);
					strRet = "ok";
				} catch (ActivityNotFoundException ex) {
				}
			} else if (strApi.equalsIgnoreCase("check_file_info")) {
				strRet = CheckFileInfo(strParam1);
			} else if (strApi.equalsIgnoreCase("charge_back_scheme")) {
				strRet = mainActivity.getResources().getString(R.string.scheme_agent);
			} else if (strApi.equalsIgnoreCase("mamba_get_state")) {
				strRet = MambaApi.getAdLoadState(Integer.parseInt(strParam1));
			}
			else if (strApi.equalsIgnoreCase("getDxUrl")) {
				strRet = AndroidApi.GetIsDingXiang();
			}
		} catch (Exception ex) {
			System.out.println("GetCommInfo Error----- " + ex.getMessage());
		}
		return strRet;
	}

	// strParam is "path|key1|key2|..."; returns "key:count|" for every key found, counted per matching line
	public static String CheckFileInfo(String strParam) {
		String strRet = "";
		BufferedReader bufferedReader = null;
		try {
			// Index 0 is the file path and the rest are keys; a key contained in the same line
			// twice still adds only 1 for that line. Example: "/x/f|abc|def" on a file where three
			// lines contain abc and none contain def gives "abc:3|", since keys never matched
			// never enter the map.
			String[] keyStrings = strParam.split("\\|");
			String filePath = keyStrings[0];
			Map<String, Integer> map = new HashMap<String, Integer>();
			bufferedReader = new BufferedReader(new FileReader(filePath));
			String lineContent;
			// The result string is built only after the whole file is read, so an error while
			// opening or reading returns "" rather than partial counts.
			while ((lineContent = bufferedReader.readLine()) != null) {
				for (int i = 1; i < keyStrings.length; i++) {
					String key = keyStrings[i];
					if (lineContent.contains(key)) {
						Integer iCount = map.get(key);
						if (iCount == null) {
							iCount = 0;
						}
						map.put(key, ++iCount);
					}
				}
			}
			// HashMap iteration order is unspecified, so callers must not rely on key order in the
			// output.
			for (Object o : map.keySet()) {
				strRet += o + ":" + Integer.toString(map.get(o)) + "|";
			}
		} catch (Exception e) {
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException e) {
			}
		}
		return strRet;
	}

	public static String GetAssetsFolders(int iDepth) {
		// All negative depths collapse to -1 so they share one cache entry; -1 decreases without
		// ever reaching 0 in TraverseAssetsFolders, which makes the walk unlimited.
		if (iDepth < 0) {
			iDepth = -1;
		}
		String sKeyT = Integer.toString(iDepth);
		if (m_mapAssetsAllFolders.containsKey(sKeyT)) {
			return m_mapAssetsAllFolders.get(sKeyT);
		}
		m_strAssetsAllFolders = "";
		m_sAssetManager = mainActivity.getAssets();
		TraverseAssetsFolders("", iDepth);
		// The cache is filled even when the traversal hit errors, so a partial listing for this
		// depth is returned on later calls too.
		m_mapAssetsAllFolders.put(sKeyT, m_strAssetsAllFolders);
		return m_strAssetsAllFolders;
	}

	/**
	 * Depth-first, pre-order walk that appends each entry's path to m_strAssetsAllFolders,
	 * separated by newlines. Example at depth 2: top-level "a" (a directory holding "b") and "c"
	 * produce "a\na/b\nc"; depth 1 gives "a\nc"; depth 0 adds nothing.
	 */
	public static void TraverseAssetsFolders(String path, int iDepth) {
		if (iDepth == 0) {
			return;
		}
		try {
			// AssetManager.list returns an empty array for a plain file, so recursion stops at
			// files without a separate directory check.
			String[] files = m_sAssetManager.list(path);
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					String sTempFileName;
					if ("".equals(path)) {
						sTempFileName = files[i];
					} else {
						// Paths are relative to the assets root, so the root level ("") takes the
						// bare name without a leading slash.
						sTempFileName = path + '/' + files[i];
					}
					if (m_strAssetsAllFolders.length() > 0) {
						m_strAssetsAllFolders = m_strAssetsAllFolders + '\n' + sTempFileName;
					} else {
						m_strAssetsAllFolders = m_strAssetsAllFolders + sTempFileName;
					}
					// An exception while listing one subpath is printed and only skips that
					// branch, because the catch is inside each recursive call.
					TraverseAssetsFolders(sTempFileName, iDepth - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void WXAuth(String strAppID) {
		System.out.println("WeiXinAuth strAppID=" + strAppID);
	}

	public static void WXVac(String strAppID, String strNoncestr, String strPackage, String strPartenerID,
			String strPrePayID, String strSign, String strTimestamp) {
		System.out.println("WeiXinVac strAppID=" + strAppID + ",strNoncestr=" + strNoncestr + ",strPackage=" + strPackage
				+ ",strPartenerID=" + strPartenerID + ",strPrePayID=" + strPrePayID + ",strSign=" + strSign
				+ ",strTimestamp=" + strTimestamp);
	}

	public static void facebookLogin(String strParam) {
		System.out.println("facebookLogin");
		FacebookSdkLogic.loginFacebook();
	}

	public static void facebookLogingOut(String strParam) {
		System.out.println("facebookLogingOut");
		FacebookSdkLogic.logOutFacebook();
	}

	public static void googleVac(String strCommJson, String strExtJson) {
		// Set before starting the SDK so that CallBackVacOver later knows a Google payment needs
		// its cleanup.
		g_iNowVacType = GOOGLE_PAY;
		GooglePay.startSdkPay(strCommJson, strExtJson);
	}

	public static void QQAuth(String strAppID) {

	}

	/**
	 * Wraps the six parameters in a ThirdParamInfo and posts it to handlerMsg, so whatever handles
	 * it runs on the handler's looper thread rather than the caller's.
	 */
	public static void sdkPay(String strCommJson, String strExtJson, String strApi, String strChannel, String strFormat,
			String payMethodSign) {
		Message msg = new Message();
		msg.what = TIIRD_SDK_PAY_MSG;
		msg.obj = new ThirdParamInfo(strCommJson, strExtJson, strApi, strChannel, strFormat, payMethodSign);
		AndroidThirdApi.handlerMsg.sendMessage(msg);
	}

	public static void onNewIntent(Intent intent) {
		// Reads the extra from the activity's stored intent and forwards "" instead of null to the
		// native side.
		String strUnityData = mainActivity.getIntent().getStringExtra("UNITY_DATA");
		System.out.println("cocos AndroidThirdApi.onNewIntent UNITY_DATA:" + strUnityData);
		if (strUnityData == null)
			strUnityData = "";
		AndroidApi.nativeUnityBackCocosData(strUnityData);
	}

	public static void onResume() {
		System.out.println("AndroidThirdApi.onResume g_iNowVacType=" + g_iNowVacType);
		// Coming back to the app during a WEIXIN_VAC payment arms a 4000 ms timeout; if no result
		// arrives in that time, the handler reports a cancel.
		if (g_iNowVacType == WEIXIN_VAC) {
			Message msg = new Message();
			msg.what = CALL_VAC_FAIL;
			AndroidThirdApi.handlerMsg.sendMessageDelayed(msg, 4000);
		}
	}

	public static void onStart() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
		GooglePay.onDestroy();
	}

	/**
	 * Each result is offered to both SDKs, which are expected to ignore request codes that are not
	 * theirs.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookSdkLogic.onActivityResult(requestCode, resultCode, data);
		GooglePay.onActivityResult(requestCode, resultCode, data);
	}

	public static void CallBackVacResult(int iResult, String strOrderID, String strMessage, int iTest) {
		System.out.println("AndroidThirdApi.CallBackVacResult g_iNowVacType=" + g_iNowVacType);
		// Clearing the type first also makes any pending CALL_VAC_FAIL timeout a no-op, because
		// the handler checks it for 0.
		g_iNowVacType = 0;
		AndroidApi.nativeCallBackVacResult(iResult, strOrderID, strMessage, iTest);
	}

	public static void CallBackGooglePayResult(String strResultJson, String strSign, String strExtInfo) {
		AndroidApi.nativeCallBackGoogleVacData(strResultJson, strSign, strExtInfo);
	}

	public static void closeGoogleVac(String strResult) {
		System.out.println("closeGoogleVac strResult=" + strResult);
		CallBackVacOver(strResult);
	}

	public static void CallBackVacOver(String strResult) {
		System.out.println("CallBackVacOver:" + strResult);
		// For a Google payment, result "0" also deletes the stored order before the SDK is torn
		// down; other results only tear it down. In every case the payment type is reset to 0.
		if (g_iNowVacType == GOOGLE_PAY) {
			if (strResult.equals("0")) {
				GooglePay.deletePayOrder();
			}
			GooglePay.onDestroy();
		}
		g_iNowVacType = 0;
	}

	public static void JoinAgoraRoomReq(String strVoiceType, String uid, String channel, String playtype, String token, String voiceFlag) {
		// Any empty argument abandons the join silently; uid, playtype and voiceFlag must be
		// numeric, otherwise parseInt throws to the caller, as nothing here catches it.
		if (strVoiceType.isEmpty() || uid.isEmpty() || channel.isEmpty() || playtype.isEmpty() || token.isEmpty() || voiceFlag.isEmpty()) {
			return;
		}
		VoiceInfo paraInfo = new VoiceInfo(strVoiceType, channel, token, Integer.parseInt(uid),
				Integer.parseInt(playtype), Integer.parseInt(voiceFlag));
		VoiceManager.chooseRadioVoice(paraInfo);
		System.out.println("JoinAgoraRoomReq strVoiceType =" + strVoiceType + "iUid=" + uid + "channel="
				+ channel + "playtype=" + playtype);
	}

	public static void CallBackAgoraHadAudioPermisson(int iBool) {
		System.out.println("CallBackAgoraHadAudioPermisson=" + iBool);
	}


	/**
	 * Receives the delayed CALL_VAC_FAIL timeout on the looper it was created on; it holds the
	 * activity only weakly so pending messages don't keep it alive.
	 */
	static class VacMsgHandle extends Handler {
		WeakReference<Cocos2dxActivity> mActivity;

		VacMsgHandle(Cocos2dxActivity activity) {
			mActivity = new WeakReference<Cocos2dxActivity>(activity);
		}

		public void handleMessage(Message msg) {
			if (msg.what == CALL_VAC_FAIL) {
				System.out.println("AndroidThirdApi CALL_VAC_FAIL g_iNowVacType=" + g_iNowVacType);
				// A result that arrived within the delay has already reset the type to 0, so no
				// cancel is reported; otherwise the fixed cancel message goes through
				// CallBackVacResult with the cancel code.
				if (g_iNowVacType != 0) {
					CallBackVacResult(AndroidThirdApi.SDK_VAC_CANCLE, "null", "支付已取消", 0);
				}
			}
		}
	}
}
