/*
 * Tests the payment and Facebook login calls on AndroidThirdApi. The billing and login classes
 * answer on the main looper, so idle() runs those posted answers before each check. A Google
 * payment leaves its order in GooglePay's shared preferences and reports through
 * ShadowGameNative.calls. closeGoogleVac then decides whether the stored order and
 * GooglePay.billingClient are kept. Other tests cover the delayed-cancel message, the end of both
 * billing connections on destroy, and login, cancel and logout.
 */
package com.pelranor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelranor.common.AndroidThirdApi;
import com.pelranor.host.ShadowGameNative;
import com.pelranor.lobby.lobby;
import com.purchases.InAppPurchasesApi;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {
    /**
     * Its productId appears in the cancel text and its orderId A1 in the cancel result.
     */
    private static final String ORDER = "{\"productId\":\"coins_100\",\"orderId\":\"A1\"}";
    private ActivityController<lobby> controller;

    @Before
    public void startLobby() {
        controller = Robolectric.buildActivity(lobby.class).setup();
        // The lobby's start-up calls are dropped so each test compares only its own native calls.
        ShadowGameNative.calls.clear();
    }

    private static void idle() {
        // Runs everything already posted to the main looper, such as billing setup, purchase
        // answers and login callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String storedOrder() {
        return controller.get().getSharedPreferences(GooglePay.PREFS_NAME, Context.MODE_PRIVATE).getString(GooglePay.KEY_PAY_ORDER, null);
    }

    private void payWithTestPurchase() {
        // Only the next purchase flow takes this purchase; it is cleared once taken.
        BillingClient.setTestPurchase(new Purchase("{\"orderId\":\"GPA.1\"}", "sig"));
        AndroidThirdApi.googleVac(ORDER, "ext");
        idle();
    }

    @Test
    public void unpaidGoogleVacIsCancelledAndCloseThenKeepsTheOrder() {
        AndroidThirdApi.googleVac(ORDER, "ext");
        idle();
        // With no test purchase the flow ends USER_CANCELED, reported as result 2 with order A1
        // and the text "No payment made for coins_100".
        assertEquals(List.of("nativeCallBackVacResult(2, A1, No payment made for coins_100, 0)"), ShadowGameNative.calls);
        // The cancel reset the pending type, so CallBackVacOver no longer acts for GOOGLE_PAY.
        AndroidThirdApi.closeGoogleVac("0");
        assertEquals(ORDER, storedOrder());
        assertNotNull(GooglePay.billingClient);
        // No idle follows, so the check finds the message that sdkPay posted still pending on
        // handlerMsg.
        AndroidThirdApi.sdkPay(ORDER, "ext", "api", "channel", "format", "sign");
        assertTrue(AndroidThirdApi.handlerMsg.hasMessages(AndroidThirdApi.TIIRD_SDK_PAY_MSG));
    }

    @Test
    public void purchaseReachesNativeAndOnlyCloseZeroDeletesTheOrder() {
        payWithTestPurchase();
        // The purchase JSON and signature go to native unchanged, followed by the ext string given
        // to googleVac.
        assertEquals(List.of("nativeCallBackGoogleVacData({\"orderId\":\"GPA.1\"}, sig, ext)"), ShadowGameNative.calls);
        // Closing with "1" keeps the stored order but drops the billing client. After a purchase,
        // "0" removes the order as well.
        AndroidThirdApi.closeGoogleVac("1");
        assertEquals(ORDER, storedOrder());
        assertNull(GooglePay.billingClient);
        payWithTestPurchase();
        AndroidThirdApi.closeGoogleVac("0");
        assertNull(storedOrder());
        assertNull(GooglePay.billingClient);
    }

    @Test
    public void delayedCancelReportsOnlyWhileAPaymentIsPending() {
        payWithTestPurchase();
        // Calls from the completed purchase are dropped so only what follows is checked.
        ShadowGameNative.calls.clear();
        // Only a pending WeChat payment schedules the cancel on resume.
        controller.pause().resume();
        // Five seconds of looper time pass, enough for anything the resume might have scheduled,
        // and no native call results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(), ShadowGameNative.calls);
        AndroidThirdApi.handlerMsg.sendEmptyMessage(AndroidThirdApi.CALL_VAC_FAIL);
        // Two messages are sent, yet one report follows: result 2 with a null order id, the fixed
        // cancel text and 0.
        AndroidThirdApi.handlerMsg.sendEmptyMessage(AndroidThirdApi.CALL_VAC_FAIL);
        idle();
        assertEquals(List.of("nativeCallBackVacResult(2, null, 支付已取消, 0)"), ShadowGameNative.calls);
    }

    @Test
    public void destroyEndsBothBillingConnections() {
        AndroidThirdApi.googleVac(ORDER, "ext");
        idle();
        BillingClient google = GooglePay.billingClient;
        // InAppPurchasesApi keeps its client in a static field that the test reads by reflection.
        BillingClient unity = ReflectionHelpers.getStaticField(InAppPurchasesApi.class, "billingClient");
        // Both clients are connected once googleVac has run and the looper has idled, so destroy
        // is seen ending each one.
        assertTrue(google.isReady() && unity.isReady());
        controller.destroy();
        assertFalse(google.isReady() || unity.isReady());
    }

    @Test
    public void facebookLoginIsAnsweredCancelledAndLogOutClearsTheToken() {
        AndroidThirdApi.facebookLogin("");
        // With no test result this first login is answered onCancel. The second, given user 42,
        // succeeds and makes that token current, in that log order.
        idle();
        LoginManager.setTestLoginResult(new LoginResult(new AccessToken("42")));
        AndroidThirdApi.facebookLogin("");
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FacebookSdkLogic ");
        assertEquals("login onCancel", logs.get(0).msg);
        assertEquals("login onSuccess userId=42", logs.get(1).msg);
        assertEquals("42", AccessToken.getCurrentAccessToken().getUserId());
        AndroidThirdApi.facebookLogingOut("");
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
