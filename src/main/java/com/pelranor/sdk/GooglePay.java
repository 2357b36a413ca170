/*
 * Google Play purchases for the game. startSdkPay reads the product and order from the game's
 * JSON, saves that JSON to preferences, connects the billing client and launches the purchase
 * screen. Outcomes go to the game through AndroidThirdApi. Each purchase is sent with its original
 * JSON, its signature and the saved extJson, while a cancel or any failure goes to
 * CallBackVacResult with the current order id. The client is kept between payments until onDestroy
 * ends it.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pelranor.common.AndroidThirdApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GooglePay {

    private static final String TAG = GooglePay.class.getSimpleName() + " ";
    /**
     * The pending order (the game's commJson) is kept under this key in these preferences, so it
     * survives a restart, until deletePayOrder forgets it.
     */
    static final String PREFS_NAME = "google_pay";
    static final String KEY_PAY_ORDER = "pay_order";

    private static Activity mActivity;
    static BillingClient billingClient;
    /**
     * These hold the order and ext data of the latest startSdkPay, and the listener callbacks
     * report with whatever payment started last.
     */
    private static String mOrderId = "";
    private static String mExtJson = "";

    public static void initSdk(Activity activity) {
        mActivity = activity;
    }

    // commJson names the product as "productId" and the game's order as "orderId"
    public static void startSdkPay(String commJson, String extJson) {
        String productId;
        try {
            JSONObject comm = new JSONObject(commJson);
            productId = comm.getString("productId");
            // optString gives "" when orderId is missing, while a missing productId throws and
            // fails the payment at once.
            mOrderId = comm.optString("orderId");
        } catch (JSONException e) {
            // orderId was not read, so the failure goes out with an empty order id.
            AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, "", e.getMessage(), 0);
            return;
        }
        mExtJson = extJson;
        // commit writes synchronously, so the order is stored before billing starts.
        mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_PAY_ORDER, commJson).commit();
        if (billingClient == null) {
            // One client serves every payment, and its listener gets purchases from all of them.
            billingClient = BillingClient.newBuilder(mActivity).setListener(GooglePay::onPurchasesUpdated).build();
        }
        final BillingClient client = billingClient;
        // The purchase screen is launched only from the setup callback, once the service answers
        // OK.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onPayFail(billingResult);
                    return;
                }
                BillingResult launch = client.launchBillingFlow(mActivity, BillingFlowParams.newBuilder().setSku(productId).build());
                if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    onPayFail(launch);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private static void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated code=" + billingResult.getResponseCode());
        // OK with a null purchase list falls through to the failure branch.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                AndroidThirdApi.CallBackGooglePayResult(purchase.getOriginalJson(), purchase.getSignature(), mExtJson);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_CANCLE, mOrderId, billingResult.getDebugMessage(), 0);
        } else {
            onPayFail(billingResult);
        }
    }

    private static void onPayFail(BillingResult billingResult) {
        AndroidThirdApi.CallBackVacResult(AndroidThirdApi.SDK_VAC_FAIL, mOrderId, billingResult.getDebugMessage(), 0);
    }

    /**
     * Forgets the saved order. The next startSdkPay stores its own commJson again.
     */
    public static void deletePayOrder() {
        mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(KEY_PAY_ORDER).commit();
    }

    public static void onDestroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Nulling the client makes the next startSdkPay build a fresh one.
            billingClient = null;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library runs its purchase screen itself and answers through the purchase
        // listener, so activity results need nothing here.
    }
}
