/*
 * Robolectric tests for AndroidThirdApi's two string-keyed entry points: sdkThirdApiCommand, which
 * acts and returns nothing, and sdkThirdGetCommInfo, which answers a fact as a string. Each test
 * sets up a fresh lobby, and the commands act through it, as the started-activity and permission
 * checks show. Unknown commands and unknown device_info keys yield "" or do nothing. The ping and
 * tracert commands write their output to a file asynchronously, so readWhenWritten polls the file
 * until it has content. Scratch files and test asset apks live in a TemporaryFolder.
 */
package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pelranor.lobby.lobby;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AndroidThirdApiTest {
	// The device_info keys that have a value on every device, Build's aside (gaid, install_referrer,
	// signature, cpu_model and ro_simulated_phone may be "").
	private static final String[] KEYS = { "android_id", "root_flag", "cache_dir", "sensor_num",
			"sensor_step_flag", "adb_flag", "battery_level", "battery_charging", "battery_capacity", "os_memory",
			"os_internal_memory", "net_status", "build_time", "ro_build_characteristics", "my_api_version",
			"client_id", "emulator_flag", "package_info", "class_info" };
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private lobby activity;

	@Before
	public void setUp() {
		// The commands start activities, request permissions and finish through this activity,
		// which is what the assertions read back.
		activity = Robolectric.buildActivity(lobby.class).setup().get();
	}

	/**
	 * A shorthand for a single fact query.
	 */
	private static String info(String api, String param) {
		return AndroidThirdApi.sdkThirdGetCommInfo(api, param);
	}

	/**
	 * The three trailing parameters are unused by these commands and are passed as empty strings.
	 */
	private static void command(String api, String param1, String param2) {
		AndroidThirdApi.sdkThirdApiCommand(api, param1, param2, "", "", "");
	}

	/**
	 * Polls at most 150 times at 100 ms, about 15 s, until the file is non-empty; after a timeout
	 * it returns whatever is there, possibly "".
	 */
	private static String readWhenWritten(File file) throws Exception {
		for (int i = 0; i < 150 && file.length() == 0; i++) {
			Thread.sleep(100);
		}
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void restartAppStartsTheLaunchActivityInANewTaskAndEndsTheProcess() {
		command("restart_app", "", "");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(lobby.class.getName(), next.getComponent().getClassName());
		int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		// Masking with these two flags lets the intent carry other flags too.
		assertEquals(flags, next.getFlags() & flags);
		assertTrue(activity.isFinishing());
		// Restarting also finishes the activity and kills the current process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void initAppAsksForTheMissingPermissions() {
		command("init_app", "", "");
		List<String> asked = Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertTrue(asked.contains(Manifest.permission.RECORD_AUDIO));
	}

	@Test
	public void intentViewsTheUri() {
		command("intent", "http://127.0.0.1/news", "");
		assertEquals("http://127.0.0.1/news", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void startVibratorVibratesForTheGivenMillisecondsAndSwallowsABadNumber() {
		// A non-numeric duration is ignored without throwing, so only the 40 ms request is
		// recorded.
		command("start_vibrator", "soon", "");
		command("start_vibrator", "40", "");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void pingSavesThePingOutput() throws Exception {
		File saved = new File(tmp.getRoot(), "ping.txt");
		// Runs a real ping to the loopback host and saves its text output to the given file.
		command("ping", "127.0.0.1", saved.getPath());
		assertTrue(readWhenWritten(saved).contains("bytes from 127.0.0.1"));
	}

	@Test
	public void tracertStopsAtTheHost() throws Exception {
		File saved = new File(tmp.getRoot(), "trace.txt");
		command("tracert", "127.0.0.1", saved.getPath());
		// One hop reaches the loopback host, written as "hop address" followed by a newline, and
		// the trace stops there.
		assertEquals("1 127.0.0.1\n", readWhenWritten(saved));
	}

	@Test
	public void deviceInfoAnswersEveryKey() {
		// Gives android_id a value so that every key in KEYS has something to answer.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		for (String key : KEYS) {
			assertNotEquals(key, "", info("device_info", key));
		}
		ShadowBuild.setModel("Pixel 9");
		ShadowBuild.setBrand("google");
		ShadowBuild.setDevice("tokay");
		ShadowBuild.setProduct("tokay_beta");
		ShadowBuild.setSupportedAbis(new String[] { "arm64-v8a" });
		ShadowBuild.setFingerprint("google/tokay/tokay:15/AP4A/1:user/release-keys");
		// Flattened key and expected-value pairs, walked two at a time below.
		String[] build = { "device_type", "Pixel 9", "device_brand", "google", "device_name", "tokay",
				"device_product", "tokay_beta", "device_cpu_abi", "arm64-v8a", "device_fingerprint", Build.FINGERPRINT,
				"os_version", Build.VERSION.RELEASE, "os_sdk_version", "35", "build_time", String.valueOf(Build.TIME) };
		for (int i = 0; i < build.length; i += 2) {
			assertEquals(build[i], build[i + 1], info("device_info", build[i]));
		}
		// The emulator flag follows the fingerprint: the release fingerprint gives "false" and the
		// generic sdk_gphone one gives "true".
		assertEquals("false", info("device_info", "emulator_flag"));
		ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64xa:15/AE3A/1:userdebug/dev-keys");
		assertEquals("true", info("device_info", "emulator_flag"));
		BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
		// Capacity 80 is answered as "80" and charging as "1".
		shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
		shadowOf(battery).setIsCharging(true);
		assertEquals("80", info("device_info", "battery_level"));
		assertEquals("1", info("device_info", "battery_charging"));
		assertEquals("", info("device_info", "gaid"));
		// Two calls give the same client_id, so the value stays stable within a run.
		assertEquals(info("device_info", "client_id"), info("device_info", "client_id"));
	}

	@Test
	public void commInfoAnswersTheDeviceAndAppFacts() {
		// Deep sleep advances elapsedRealtime by five minutes, and bootTime reports that same
		// counter, sleep included.
		ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(5));
		assertEquals(String.valueOf(SystemClock.elapsedRealtime()), info("bootTime", ""));
		assertEquals("0", info("has_notch", ""));
		assertEquals(activity.getExternalFilesDir(null).getPath(), info("get_external_path", ""));
		assertEquals("0", info("getDxUrl", ""));
	}

	@Test
	public void netStatusNamesNoneWifiOrTheMobileGeneration() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null network means none; Wi-Fi and LTE mobile networks are named "wifi" and "4G".
		NetworkInfo[] nets = { null,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED),
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
						TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED) };
		String[] names = { "none", "wifi", "4G" };
		for (int i = 0; i < nets.length; i++) {
			shadowOf(cm).setActiveNetworkInfo(nets[i]);
			assertEquals(names[i], info("get_net_states_type", ""));
			// Both queries share one answer for each network state.
			assertEquals(names[i], info("device_info", "net_status"));
		}
	}

	@Test
	public void unknownCommandsAndKeysAnswerNothing() {
		assertEquals("", info("no_such_command", "1"));
		assertEquals("", info("device_info", "no_such_key"));
		command("no_such_command", "http://127.0.0.1/", "");
		// An unknown command starts no activity, even when given a URI.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void schemeIsOkOnlyWhenAnActivityTakesTheUri() {
		// With activity checking on, only intents some activity resolves count, so the scheme
		// answers "" until a handler is registered.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals("", info("scheme", "dominogl://pay"));
		ResolveInfo taker = new ResolveInfo();
		taker.activityInfo = new ActivityInfo();
		taker.activityInfo.packageName = "com.example.pay";
		taker.activityInfo.name = "com.example.pay.PayActivity";
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("dominogl://pay"));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, taker);
		assertEquals("ok", info("scheme", "dominogl://pay"));
	}

	@Test
	public void checkFileInfoCountsLinesWithEachKey() throws Exception {
		File log = tmp.newFile("log.txt");
		// "ERR" appears on two lines, three times in all, and the count is 2, so lines are
		// counted, not occurrences.
		Files.write(log.toPath(), "ERR a ERR\nWARN\nERR\nok\n".getBytes());
		String counted = info("check_file_info", log.getPath() + "|ERR|WARN|NONE");
		// Keys with no matching line, such as NONE, are left out, and the result order is not
		// fixed, so the parts are compared as a set.
		assertEquals(new HashSet<String>(Arrays.asList("ERR:2", "WARN:1")),
				new HashSet<String>(Arrays.asList(counted.split("\\|"))));
		// A missing file gives "".
		assertEquals("", info("check_file_info", log.getPath() + ".missing|ERR"));
	}

	// Robolectric lists a sub-folder of an asset apk only for an explicit folder entry, so the
	// test apk is made of folder entries.
	private String addAssets(String... entries) throws Exception {
		// Builds an apk that holds only folder entries under assets/ and adds it to the activity's
		// asset manager.
		File apk = tmp.newFile();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		for (String entry : entries) {
			zip.putNextEntry(new ZipEntry("assets/" + entry));
			zip.closeEntry();
		}
		zip.close();
		activity.getAssets().addAssetPath(apk.getPath());
		return apk.getPath();
	}

	@Test
	public void assetFoldersAreListedToTheDepthAndKeptPerDepth() throws Exception {
		addAssets("a/", "a/b/", "a/b/c/");
		// Depth 1 lists only top-level folders, and depth 2 adds one more level.
		List<String> one = Arrays.asList(info("get_assets_all_folders", "1").split("\n"));
		List<String> two = Arrays.asList(info("get_assets_all_folders", "2").split("\n"));
		assertTrue(one.contains("a") && !one.contains("a/b"));
		assertTrue(two.contains("a/b") && !two.contains("a/b/c"));
		// A negative depth still lists down to a/b/c.
		assertTrue(info("get_assets_all_folders", "-3").contains("a/b/c"));
		addAssets("z/", "z/y/");
		// The depth-2 answer was kept from its first call, so folders added later do not appear.
		assertFalse(info("get_assets_all_folders", "2").contains("z"));
		// Depth 3 had not been asked for before, so its listing is fresh and includes z/y.
		assertTrue(info("get_assets_all_folders", "3").contains("z/y"));
	}
}
