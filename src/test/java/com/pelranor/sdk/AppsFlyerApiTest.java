package com.pelranor.sdk;

import static com.pelranor.common.AndroidThirdApi.sdkThirdApiCommand;
import static com.pelranor.common.AndroidThirdApi.sdkThirdGetCommInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.pelranor.lobby.lobby;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerApiTest {
    @Test
    public void startedSdkGivesAStableUidItsVersionAndLogsEvents() throws Exception {
        Robolectric.buildActivity(lobby.class).setup();
        String uid = sdkThirdGetCommInfo("device_info", "af_uid");
        assertFalse(uid.isEmpty());
        assertEquals(uid, sdkThirdGetCommInfo("device_info", "af_uid"));
        assertTrue(sdkThirdGetCommInfo("device_info", "af_sdk_version").contains("6.12.2"));

        AppsFlyerLib.getInstance().setDebugLog(true);
        sdkThirdApiCommand("af_event", "level_up", "level", "3", "", "");
        boolean logged = false;
        for (int i = 0; i < 50 && !logged; i++, Thread.sleep(100)) {
            logged = ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sendTrackingWithEvent: level_up"));
        }
        assertTrue(logged);
    }
}
