/*
 * Drives the Mamba ad API through AndroidThirdApi's command and query calls and compares, in
 * order, the nativeCallbackMambaAD(code, value, message) calls recorded in ShadowGameNative.calls.
 * The first test runs init, load, a cache limit and two shows. The second builds MambaApi's two
 * listener classes by reflection and fires each callback once to pin its native code.
 */
package com.pelranor.sdk;

import static com.pelranor.common.AndroidThirdApi.sdkThirdApiCommand;
import static com.pelranor.common.AndroidThirdApi.sdkThirdGetCommInfo;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.mamba.reunion.core.listener.MambaAdLoadCompleteListener;
import com.mamba.reunion.core.listener.MambaAdPlayCompleteListener;
import com.pelranor.host.ShadowGameNative;
import com.pelranor.lobby.lobby;

import java.lang.reflect.Constructor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MambaApiTest {
    private static final String AD = "nativeCallbackMambaAD";

    @Before
    public void setUp() {
        Robolectric.buildActivity(lobby.class).setup();
        // The lobby's own start-up calls are dropped so that only the calls the test makes are
        // compared.
        ShadowGameNative.calls.clear();
    }

    @Test
    public void loadThenShowPlaysTheAdOnceAndTheLimitStopsFurtherCaching() {
        sdkThirdApiCommand("mamba_init", "app-1", "", "", "", "");
        sdkThirdApiCommand("mamba_load", "3", "1", "", "", "");
        sdkThirdApiCommand("mamba_limit", "0", "", "", "", "");
        // With the limit at 0 this load is answered with code 2, the same code the load listener's
        // onFail sends. The ad cached by the first load stays, as the state check below shows.
        sdkThirdApiCommand("mamba_load", "3", "2", "", "", "");
        sdkThirdApiCommand("mamba_limit", "1", "", "", "", "");
        // Argument 3, which was loaded, reads "1"; argument 4, never loaded, reads "0".
        assertEquals(asList("1", "0"), asList(sdkThirdGetCommInfo("mamba_get_state", "3"), sdkThirdGetCommInfo("mamba_get_state", "4")));
        sdkThirdApiCommand("mamba_show", "7", "", "", "", "");
        // The first show plays the cached ad through codes 10, 11, 12 and 13 (closed with true).
        // The second finds nothing and reports 15 with -3 and "no ad cached", after which argument
        // 3 reads "0".
        sdkThirdApiCommand("mamba_show", "7", "", "", "", "");
        assertEquals("0", sdkThirdGetCommInfo("mamba_get_state", "3"));
        assertEquals(asList(AD + "(1, , )", AD + "(2, , )", AD + "(10, , )", AD + "(11, , )", AD + "(12, , )",
                AD + "(13, true, )", AD + "(15, -3, no ad cached)"), ShadowGameNative.calls);
    }

    @Test
    public void eachListenerCallMapsToItsNativeCodeAndStrings() throws Exception {
        MambaAdLoadCompleteListener load = newListener("com.pelranor.sdk.MambaApi$1");
        load.onSuccess();
        load.onFail(-9, "timeout");
        MambaAdPlayCompleteListener play = newListener("com.pelranor.sdk.MambaApi$2");
        play.onAdShow();
        play.onAdClickDownload(false);
        play.onAdComplete();
        play.onAdFinish();
        play.onAdClosed(false);
        play.onAdError(404, "gone");
        // onFail's -9 and "timeout" do not appear in its code-2 call, while onAdError forwards
        // both 404 and "gone". The two boolean callbacks carry their false in the second field,
        // under 14 for a click and 13 for closed.
        assertEquals(asList(AD + "(1, , )", AD + "(2, , )", AD + "(10, , )", AD + "(14, false, )", AD + "(11, , )",
                AD + "(12, , )", AD + "(13, false, )", AD + "(15, 404, gone)"), ShadowGameNative.calls);
    }

    @SuppressWarnings("unchecked")
    private static <T> T newListener(String name) throws Exception {
        // MambaApi$1 and $2 are reached by class name through their declared no-argument
        // constructors, which are made accessible before instantiation.
        Constructor<?> c = Class.forName(name).getDeclaredConstructor();
        c.setAccessible(true);
        return (T) c.newInstance();
    }
}
