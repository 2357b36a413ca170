/*
 * Checks the AppsFlyer wiring that AndroidThirdApi exposes once the lobby activity has started:
 * the device_info queries for the uid and the SDK version, and an af_event command. The event's
 * progress is judged only by the SDK's debug log lines, which Robolectric's ShadowLog collects and
 * logged() polls for.
 */
package com.pelranor.sdk;

import static com.pelranor.common.AndroidThirdApi.sdkThirdApiCommand;
import static com.pelranor.common.AndroidThirdApi.sdkThirdGetCommInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.pelranor.lobby.lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerApiTest {
    /**
     * Polls the collected log up to 50 times, sleeping 100 ms after each miss, so about five
     * seconds in all. It returns true as soon as any message contains the text, since the SDK may
     * log from its own threads after the call has returned.
     */
    private static boolean logged(String text) throws Exception {
        for (int i = 0; i < 50; i++, Thread.sleep(100)) if (ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text))) return true;
        return false;
    }

    @Test
    public void requestsCarryTheDevKeyAndUidIsStable() throws Exception {
        // An installed app has an install source; without one the SDK drops the key from its requests.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), "com.android.vending", "com.android.vending");
        // Debug logging is what makes the SDK write the lines that logged() waits for.
        AppsFlyerLib.getInstance().setDebugLog(true);
        Robolectric.buildActivity(lobby.class).setup();
        String uid = sdkThirdGetCommInfo("device_info", "af_uid");
        assertFalse(uid.isEmpty());
        assertEquals(uid, sdkThirdGetCommInfo("device_info", "af_uid"));
        assertTrue(sdkThirdGetCommInfo("device_info", "af_sdk_version").contains("6.12.2"));
        // Sends the level_up event with one key/value pair, level=3; the last two arguments are
        // left empty.
        sdkThirdApiCommand("af_event", "level_up", "level", "3", "", "");
        assertTrue(logged("sendTrackingWithEvent: level_up"));
        // The SDK queues the event for sending only once init has given it the dev key.
        assertTrue(logged("QUEUE: new task added: INAPP"));
    }
}
