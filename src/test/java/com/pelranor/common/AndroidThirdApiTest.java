package com.pelranor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;

import com.pelranor.lobby.lobby;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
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
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AndroidThirdApiTest {
	private static final String[] KEYS = { "device_type", "os_version", "os_sdk_version", "android_id",
			"root_flag", "device_brand", "device_name", "device_product", "device_cpu_abi", "device_fingerprint",
			"cache_dir", "sensor_num", "sensor_step_flag", "adb_flag", "battery_level", "battery_charging",
			"battery_capacity", "os_memory", "os_internal_memory", "net_status", "cpu_model", "build_time",
			"ro_simulated_phone", "ro_build_characteristics", "signature", "gaid", "my_api_version",
			"install_referrer", "client_id", "emulator_flag", "package_info", "class_info" };
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private lobby activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(lobby.class).setup().get();
	}

	private static String info(String api, String param) {
		return AndroidThirdApi.sdkThirdGetCommInfo(api, param);
	}

	private static void command(String api, String param1, String param2) {
		AndroidThirdApi.sdkThirdApiCommand(api, param1, param2, "", "", "");
	}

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
		assertEquals(flags, next.getFlags() & flags);
		assertTrue(activity.isFinishing());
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
		command("start_vibrator", "soon", "");
		command("start_vibrator", "40", "");
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(40, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void pingSavesThePingOutput() throws Exception {
		File saved = new File(tmp.getRoot(), "ping.txt");
		command("ping", "127.0.0.1", saved.getPath());
		assertTrue(readWhenWritten(saved).contains("bytes from 127.0.0.1"));
	}

	@Test
	public void tracertStopsAtTheHost() throws Exception {
		File saved = new File(tmp.getRoot(), "trace.txt");
		command("tracert", "127.0.0.1", saved.getPath());
		assertEquals("1 127.0.0.1\n", readWhenWritten(saved));
	}

	@Test
	public void deviceInfoAnswersEveryKey() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		for (String key : KEYS) {
			assertNotNull(key, info("device_info", key));
		}
		BatteryManager battery = (BatteryManager) activity.getSystemService(Context.BATTERY_SERVICE);
		shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80);
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		assertEquals("80", info("device_info", "battery_level"));
		assertEquals("1", info("device_info", "battery_charging"));
		assertEquals("", info("device_info", "gaid"));
		assertEquals("false", info("device_info", "emulator_flag"));
		assertEquals(info("device_info", "client_id"), info("device_info", "client_id"));
	}

	@Test
	public void commInfoAnswersTheDeviceAndAppFacts() {
		assertTrue(Long.parseLong(info("bootTime", "")) >= 0);
		assertEquals("0", info("has_notch", ""));
		assertEquals(activity.getExternalFilesDir(null).getPath(), info("get_external_path", ""));
		assertEquals(DeviceInfoUtils.getNetStatusName(activity), info("get_net_states_type", ""));
		assertEquals("dominogl://charge_back", info("charge_back_scheme", ""));
		assertEquals("0", info("getDxUrl", ""));
	}

	@Test
	public void unknownCommandsAndKeysAnswerNothing() {
		assertEquals("", info("no_such_command", "1"));
		assertEquals("", info("device_info", "no_such_key"));
		command("no_such_command", "http://127.0.0.1/", "");
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void schemeIsOkOnlyWhenAnActivityTakesTheUri() {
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
		Files.write(log.toPath(), "ERR a ERR\nWARN\nERR\nok\n".getBytes());
		String counted = info("check_file_info", log.getPath() + "|ERR|WARN|NONE");
		assertEquals(new HashSet<String>(Arrays.asList("ERR:2", "WARN:1")),
				new HashSet<String>(Arrays.asList(counted.split("\\|"))));
		assertEquals("", info("check_file_info", log.getPath() + ".missing|ERR"));
	}

	// Robolectric lists a sub-folder of an asset apk only for an explicit folder entry, so the
	// test apk is made of folder entries.
	private String addAssets(String... entries) throws Exception {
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
		List<String> one = Arrays.asList(info("get_assets_all_folders", "1").split("\n"));
		List<String> two = Arrays.asList(info("get_assets_all_folders", "2").split("\n"));
		assertTrue(one.contains("a") && !one.contains("a/b"));
		assertTrue(two.contains("a/b") && !two.contains("a/b/c"));
		assertTrue(info("get_assets_all_folders", "-3").contains("a/b/c"));
		addAssets("z/", "z/y/");
		assertFalse(info("get_assets_all_folders", "2").contains("z"));
		assertTrue(info("get_assets_all_folders", "3").contains("z/y"));
	}
}
