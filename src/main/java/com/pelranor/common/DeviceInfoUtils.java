package com.pelranor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ixlanor.dominogl.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * The device facts that the game asks for through device_info and that the ad SDK needs. Each is
 * read from Android when asked; only what cannot be read on demand is kept here.
 */
public class DeviceInfoUtils {
	private static final String TAG = DeviceInfoUtils.class.getSimpleName() + " ";

	private static Context m_appContext = null;
	private static Thread m_gaidThread = null;
	private static volatile String m_strGAID = "";
	private static InstallReferrerClient m_referrerClient = null;
	private static volatile String m_strInstallReferrer = "";

	// The device's id as the Unity bridge keeps it: the first of IMEI, Wi-Fi MAC, p2p0 MAC and
	// Android ID that gives a value, stored on first use.
	public static String getDeviceId() {
		return com.base.AndroidApi.GetMacAddress();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getDeviceSDK() {
		return Build.VERSION.SDK_INT;
	}

	// com.base.AndroidApi reads and keeps the Android ID once the lobby has initialised it.
	public static String getDeviceAndroidID(Context context) {
		return com.base.AndroidApi.GetAndroidID();
	}

	// 1 when an su binary is found in a folder of the PATH, else 0.
	public static int getDeviceRootFlag() {
		for (String dir : System.getenv("PATH").split(":")) {
			if (new File(dir, "su").exists()) {
				return 1;
			}
		}
		return 0;
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceDevice() {
		return Build.DEVICE;
	}

	public static String getDeviceProduct() {
		return Build.PRODUCT;
	}

	public static String getDeviceCPUABI() {
		return Build.SUPPORTED_ABIS[0];
	}

	public static String getDeviceFubgerprint() {
		return Build.FINGERPRINT;
	}

	public static String getCacheDir(Context context) {
		return context.getCacheDir().getAbsolutePath();
	}

	public static int getSensorNum(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm.getSensorList(Sensor.TYPE_ALL).size();
	}

	// 1 when the device has a step counter, which phones carry and most emulators lack.
	public static int getSensorStepFlag(Context context) {
		SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		return sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null ? 1 : 0;
	}

	// The "USB debugging" setting: 1 on, 0 off.
	public static int getADBFlag(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
	}

	// The charge in percent. IniAndroidVac calls this at start, which also keeps the app's
	// context for getBatteryCharging.
	public static int getBatteryLevel(Context context) {
		m_appContext = context.getApplicationContext();
		BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
		return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
	}

	// 1 while the battery charges (or is full on power), else 0; BatteryManager tells it from
	// Android 6 (API 23) on.
	public static int getBatteryCharging() {
		BatteryManager bm = (BatteryManager) m_appContext.getSystemService(Context.BATTERY_SERVICE);
		return bm.isCharging() ? 1 : 0;
	}

	// The battery's design capacity in mAh, from the platform's power profile (a hidden class).
	public static double getBatteryCapacity(Context context) throws Exception {
		Object profile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class)
				.newInstance(context);
		return (Double) profile.getClass().getMethod("getBatteryCapacity").invoke(profile);
	}

	// Bytes of RAM, from the MemTotal line of /proc/meminfo (which gives kB).
	public static long getTotalMemory() throws IOException {
		return Long.parseLong(readProcValue("/proc/meminfo", "MemTotal").replaceAll("\\D", "")) * 1024;
	}

	// Bytes of the internal storage that holds the apps' data.
	public static long getTotalInternalMemory() {
		return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes();
	}

	/**
	 * The active network: "none", "wifi", the mobile generation "2G" to "5G" ("mobile" when the
	 * subtype is unknown), or Android's type name for any other kind.
	 */
	public static String getNetStatusName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return info.getTypeName().toLowerCase();
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "4G";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "mobile";
		}
	}

	// ARM kernels name the chip on the "Hardware" line, x86 ones on "model name".
	public static String getCPUModel() throws IOException {
		for (String key : new String[] { "Hardware", "model name", "Processor" }) {
			String value = readProcValue("/proc/cpuinfo", key);
			if (value != null) {
				return value;
			}
		}
		return "";
	}

	public static long getBuildTime() {
		return Build.TIME;
	}

	// android.os.SystemProperties is hidden from apps, so it is reached by reflection; an unset
	// property gives "".
	public static String getSystemProperty(String key) throws Exception {
		return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
	}

	// The signatures' Base64 SHA-1 hashes ('#' between them): the middle field of the package
	// info that com.base.AndroidApi builds.
	public static String getSignature(Context context) {
		return com.base.AndroidApi.GetPackageInfo().split("\\|", -1)[1];
	}

	/**
	 * The Google advertising id. The first call (IniAndroidVac, at start) fetches it on a
	 * background thread, as the client must not run on the main thread; until it arrives, and on
	 * a device without Play services, the answer is "".
	 */
	public static String getGAID(Context context) {
		if (m_gaidThread == null) {
			final Context appContext = context.getApplicationContext();
			m_gaidThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						m_strGAID = AdvertisingIdClient.getAdvertisingIdInfo(appContext).getId();
					} catch (Exception e) {
						Log.d(TAG, "getGAID Exception: " + e);
					}
				}
			});
			m_gaidThread.start();
		}
		return m_strGAID;
	}

	// The version of this app's side of the bridge: the app's version code.
	public static String getMyApiVersion() {
		return String.valueOf(BuildConfig.VERSION_CODE);
	}

	/**
	 * The referrer Google Play recorded at install. The first call connects to Play's referrer
	 * service and keeps its answer; until then, and where the service is unavailable, it is "".
	 */
	public static String GetInstallReferrer(Context context) {
		if (m_referrerClient == null) {
			m_referrerClient = InstallReferrerClient.newBuilder(context.getApplicationContext()).build();
			m_referrerClient.startConnection(new InstallReferrerStateListener() {
				@Override
				public void onInstallReferrerSetupFinished(int responseCode) {
					Log.d(TAG, "onInstallReferrerSetupFinished responseCode=" + responseCode);
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
						try {
							m_strInstallReferrer = m_referrerClient.getInstallReferrer().getInstallReferrer();
						} catch (RemoteException e) {
							Log.d(TAG, "GetInstallReferrer Exception: " + e.getMessage());
						}
					}
					m_referrerClient.endConnection();
				}

				@Override
				public void onInstallReferrerServiceDisconnected() {
				}
			});
		}
		return m_strInstallReferrer;
	}

	// An id of this installation: a random UUID made on first use and kept in the app's
	// preferences until its data is cleared.
	public static String getClientID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String strId = sp.getString("client_id", null);
		if (strId == null) {
			strId = UUID.randomUUID().toString();
			sp.edit().putString("client_id", strId).commit();
		}
		return strId;
	}

	public static String GetPackageInfo(Context context) {
		return com.base.AndroidApi.GetPackageInfo();
	}

	// The classes behind the running app: "applicationClass|activityClass|classLoaderClass". A
	// repackaged or hooked app shows other classes here than the ones this app ships.
	public static String GetClassInfo(Context context) {
		return context.getApplicationContext().getClass().getName() + "|" + context.getClass().getName() + "|"
				+ context.getClassLoader().getClass().getName();
	}

	// The value after ':' on the first line of a /proc file that starts with key, or null.
	private static String readProcValue(String path, String key) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(path));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith(key) && line.indexOf(':') > 0) {
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
			return null;
		} finally {
			reader.close();
		}
	}
}
