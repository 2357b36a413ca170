/*
 * Robolectric tests that drive the static AndroidApi bridge against a lobby activity launched with
 * UNITY_DATA "room=7". Messages bound for Unity are read from UnityPlayer.sentMessages as
 * "Object.Method(cmd|code|data)", and native calls are read from ShadowGameNative.calls.
 * AndroidApi keeps its callback target and identifiers in static fields, which outlive a single
 * test, so startLobby clears them before each launch. The web-view tests open the dialog through
 * OpenWebView, then idle the main looper so that posted showing and closing work has run before
 * they assert.
 */
package com.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ixlanor.dominogl.R;
import com.pelranor.host.ShadowGameNative;
import com.pelranor.lobby.lobby;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * The URL loaded into the dialog's page, which each webclose message also reports as its data.
     */
    private static final String PAGE = "https://example.com/help";
    private ActivityController<lobby> controller;
    private lobby activity;

    @Before
    public void startLobby() {
        // With no callback target, messages are dropped until a test calls SetCallBack, as the
        // first test checks.
        AndroidApi.m_callbackGameObject = AndroidApi.m_callbackFunction = null;
        // Clearing the cached identifiers makes GetMacAddress and the other lookups read their
        // sources again.
        AndroidApi.strIMEI = AndroidApi.strWifiMac = AndroidApi.strNetworkMac = AndroidApi.strAndroidID = null;
        // The launch data is held and replayed as "cmdline|0|room=7" once a callback is set, so
        // tests that set one clear the list afterwards.
        controller = Robolectric.buildActivity(lobby.class, new Intent().putExtra("UNITY_DATA", "room=7")).setup();
        activity = controller.get();
        // Both recording lists are static, so anything left from setup or from earlier tests is
        // dropped here.
        UnityPlayer.sentMessages.clear();
        ShadowGameNative.calls.clear();
    }

    /**
     * Runs the tasks queued on the main looper, such as showing or dismissing the dialog, before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the newest dialog as a MyWebView; strNeedRotate "1" makes the dialog ask Unity to
     * turn the screen, while "0" does not.
     */
    private static MyWebView openWebView(String strNeedRotate) {
        AndroidApi.OpenWebView(PAGE, "Help", strNeedRotate);
        idle();
        return (MyWebView) ShadowDialog.getLatestDialog();
    }

    @Test
    public void callbackReplaysLaunchDataAndOpenActivityReachesTheGame() {
        // Sent before any callback is set, so it never reaches the list.
        AndroidApi.SendUnityMsg("pay", 1, "dropped");
        AndroidApi.SetCallBack("Main", "OnMsg");
        AndroidApi.SendUnityMsg("pay", 1, "ok");
        assertEquals(List.of("Main.OnMsg(cmdline|0|room=7)", "Main.OnMsg(pay|1|ok)"), UnityPlayer.sentMessages);
        // The started intent is handed back to the same lobby through newIntent, which forwards
        // "from=unity" to nativeUnityBackCocosData.
        AndroidApi.OpenActivity("com.pelranor.lobby.lobby", "from=unity");
        controller.newIntent(shadowOf(activity).getNextStartedActivity());
        assertEquals(List.of("nativeUnityBackCocosData(from=unity)"), ShadowGameNative.calls);
    }

    @Test
    public void macAddressTakesTheFirstSourceInOrderAndKeepsIt() {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Wi-Fi reports the placeholder address, which GetMacAddress passes over.
        shadowOf(wifi).setMacAddress("02:00:00:00:00:00");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        // No IMEI, Wi-Fi's placeholder address and no p2p0 here: the Android ID, then kept.
        assertEquals("aid", AndroidApi.GetMacAddress());
        // An IMEI arriving later does not replace the answer already given.
        shadowOf(tm).setImei("35693803564380199");
        assertEquals("aid", AndroidApi.GetMacAddress());
        // The answer is stored in the app-private preferences named after the package, so clearing
        // them makes the next call derive it again.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        // The IMEI outranks the Android ID and is cut to 15 characters: "35693803564380199"
        // becomes "356938035643801".
        assertEquals("356938035643801", AndroidApi.GetMacAddress());
        sp.edit().clear().commit();
        // Both the telephony IMEI and the static strIMEI cache are emptied, so the real Wi-Fi
        // address is now the first source with a value.
        shadowOf(tm).setImei(null);
        AndroidApi.strIMEI = null;
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        assertEquals("0a:1b:2c:3d:4e:5f", AndroidApi.GetMacAddress());
        shadowOf(tm).setSimSerialNumber("8986001234567890123456");
        // The 22-character SIM serial is cut to its first 20 characters.
        assertEquals("89860012345678901234", AndroidApi.GetICCID());
        shadowOf(tm).setReadPhoneStatePermission(false);
        // Without the phone-state permission, the literal string "null" is returned.
        assertEquals("null", AndroidApi.GetICCID());
        shadowOf(tm).setReadPhoneStatePermission(true);
        shadowOf(tm).setSimSerialNumber("");
        // An empty serial also gives the string "null".
        assertEquals("null", AndroidApi.GetICCID());
    }

    @Test
    public void webViewShowsPassesPageDataAndClosesByButtonOrBack() {
        AndroidApi.SetCallBack("Main", "OnMsg");
        // SetCallBack replays the launch data, which is cleared so that only the dialog's messages
        // remain.
        UnityPlayer.sentMessages.clear();
        MyWebView dialog = openWebView("0");
        assertTrue(dialog.isShowing());
        assertEquals("Help", ((TextView) dialog.findViewById(R.id.webview_title)).getText().toString());
        Button close = dialog.findViewById(R.id.webview_close);
        assertEquals("Close", close.getText().toString());
        WebView page = dialog.findViewById(R.id.webview_page);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        ((MyWebView.PageBridge) shadowOf(page).getJavascriptInterface("webview")).postParam("score=3");
        close.performClick();
        idle();
        assertFalse(dialog.isShowing());
        dialog = openWebView("0");
        // The back key needs both its down and its up event before the dialog closes.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dialog.isShowing());
        // Each way of closing the dialog sends one webclose message carrying the page URL.
        assertEquals(List.of("Main.OnMsg(webparam|0|score=3)", "Main.OnMsg(webclose|0|" + PAGE + ")",
                "Main.OnMsg(webclose|0|" + PAGE + ")"), UnityPlayer.sentMessages);
    }

    @Test
    public void fileChooserAnswerComesBackThroughTheLobby() {
        WebView page = openWebView("0").findViewById(R.id.webview_page);
        // A one-slot array lets the lambda store the chosen URIs, because a lambda can capture
        // only effectively final locals.
        Uri[][] chosen = new Uri[1][];
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        // The chrome client starts the chooser intent from the params through the lobby, and the
        // lobby later hands the result to the callback.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> chosen[0] = uris, new FileChooserParams() {
            public Intent createIntent() { return pick; }
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[0]; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
        });
        Uri file = Uri.parse("content://files/1");
        // The result matches the pick intent the chrome client started, so the lobby routes its
        // data URI to the waiting callback as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(List.of(file), List.of(chosen[0]));
    }

    @Test
    public void quitRestoresTheOldOrientationOnlyWhenItChanged() {
        AndroidApi.SetCallBack("Main", "OnMsg");
        UnityPlayer.sentMessages.clear();
        MyWebView dialog = openWebView("1");
        // Unity turns the screen on the dialog's "orientation|0|0"; the quit asks for portrait back.
        RuntimeEnvironment.setQualifiers("+land");
        dialog.findViewById(R.id.webview_close).performClick();
        idle();
        // A dialog opened with "0" closes with no orientation message.
        openWebView("0").findViewById(R.id.webview_close).performClick();
        idle();
        assertEquals(List.of("Main.OnMsg(orientation|0|0)", "Main.OnMsg(orientation|0|1)", "Main.OnMsg(webclose|0|" + PAGE + ")",
                "Main.OnMsg(webclose|0|" + PAGE + ")"), UnityPlayer.sentMessages);
    }

    @Test
    public void screenOrientationIsAppliedWithoutCallbackAndForwardedWithOne() {
        // Without a callback, each request is applied straight to the activity, and the last one
        // leaves it in landscape.
        AndroidApi.SetScreenOrientation("0");
        AndroidApi.SetScreenOrientation("7");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AndroidApi.SetCallBack("Main", "OnMsg");
        // With a callback set, the request is forwarded to Unity and leaves the activity's
        // orientation untouched.
        AndroidApi.SetScreenOrientation("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Index 1 is used because the cmdline replay from SetCallBack takes index 0.
        assertEquals("Main.OnMsg(orientation|0|1)", UnityPlayer.sentMessages.get(1));
        // The value reported back is the last one requested, not the activity's current
        // orientation.
        assertEquals("1", AndroidApi.GetScreenOrientation());
        // The size of the default Robolectric test display.
        assertEquals("320x470", AndroidApi.GetScreenWidth() + "x" + AndroidApi.GetScreenHeight());
        assertEquals("", AndroidApi.GetSDResPath());
        AndroidApi.Vibrate(50);
        assertEquals(50, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void browserSystemFactsAndPrivacyState() {
        AndroidApi.OpenBrowser("https://example.com/");
        // The browser is started through an explicit component, not through an implicit view
        // intent.
        assertEquals("com.android.browser.BrowserActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.ixlanor.dominogl", AndroidApi.GetSelfPackageName());
        assertEquals("2.27", AndroidApi.GetSelfAppVersion());
        Locale.setDefault(new Locale.Builder().setLanguage("zh").setRegion("CN").setScript("Hans").build());
        // The name joins language, region and script with underscores.
        assertEquals("zh_CN_Hans", AndroidApi.GetSysLanguageName());
        assertEquals(-1, AndroidApi.GetPrivacyState(1));
        // With no light sensor, state 3 gives 1; adding one turns it to 0.
        assertEquals(1, AndroidApi.GetPrivacyState(3));
        shadowOf(activity.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
        assertEquals(0, AndroidApi.GetPrivacyState(3));
    }
}
