/*
 * Wraps the Mamba ad SDK for native game code: it initializes the SDK, caches a video per ad type,
 * reports whether one is cached, and plays one. Every SDK callback is forwarded to
 * AndroidApi.nativeCallbackMambaAD as an integer state code plus two string arguments. Load
 * results use codes 1 and 2 and playback events use 10 through 15, so native code can tell the two
 * kinds apart by code alone.
 */
package com.pelranor.sdk;

import android.app.Activity;
import android.util.Log;

import com.ixlanor.dominogl.BuildConfig;
import com.mamba.reunion.MambaAdSDK;
import com.mamba.reunion.core.listener.MambaAdLoadCompleteListener;
import com.mamba.reunion.core.listener.MambaAdPlayCompleteListener;
import com.pelranor.common.AndroidApi;
import com.pelranor.common.DeviceInfoUtils;

public class MambaApi {

    private static final String TAG = MambaApi.class.getSimpleName() + " ";
    /**
     * Playback event codes sent to native code; the load result codes follow at 23 and 24.
     */
    private static final int AD_SHOW_START = 10;
    private static final int AD_SHOW_COMPLETE = 11;
    private static final int AD_SHOW_FINISH = 12;
    private static final int AD_SHOW_CLOSE = 13;
    private static final int AD_SHOW_CLICK = 14;
    private static final int AD_SHOW_ERROR = 15;
    private static final int AD_LOAD_SUC = 1;
    private static final int AD_LOAD_FAIL = 2;

    // 初始化广告
    public static void initSdk(Activity ac, String appId) {
        // The game id is the app's package id from BuildConfig, and the uid is the device id, so
        // users are identified per device.
        String gameId = BuildConfig.APPLICATION_ID;
        String uid = DeviceInfoUtils.getDeviceId();

        // The debug and new-user flags are always passed to init as 0.
        int debug = 0;
        int newuser = 0;
        MambaAdSDK.init(ac, gameId, appId, uid, newuser, debug);
    }

    // 设置广告视频缓存达到上限之后是否继续缓存
    public static void setCacheVideoLimit(int isContinue) {
        MambaAdSDK.setCacheVideoLimit(isContinue);
    }


    // 拉取视频, batch=广告批次
    public static void loadAd(Activity ac, int adType, int batch) {
        // Success sends code 1 and failure sends code 2; the errorCode and message are dropped, so
        // native code learns only whether the load worked.
        MambaAdSDK.loadAdVideo(ac, adType, batch, new MambaAdLoadCompleteListener() {

            // 缓存视频完成并成功回调
            @Override
            public void onSuccess() {
                Log.d(TAG, "onSuccess: ");
                CallNative(AD_LOAD_SUC);
            }

            // 缓存视频失败回调
            @Override
            public void onFail(int errorCode, String message) {
                CallNative(AD_LOAD_FAIL);
            }
        });
    }


    /**
     * Gives back the load state as the string "1" or "0" rather than a boolean.
     */
    public static String getAdLoadState(int adType) {
        boolean isLoad = MambaAdSDK.getAdLoadState(adType);
        if (isLoad) return "1";
        else return "0";
    }


    // 播放广告视频, position=广告位置
    public static void showAd(Activity ac, int position) {
        MambaAdSDK.showAdVideo(ac, new MambaAdPlayCompleteListener() {

            //视频开始播放
            @Override
            public void onAdShow() {
                Log.d(TAG, "onAdShow: ");
                CallNative(AD_SHOW_START);
            }

            @Override
            public void onAdClickDownload(boolean isOk) {
                Log.d(TAG, "onAdClickDownload: ");
                // isOk reaches native code as the text "true" or "false" in the first string.
                CallNative(AD_SHOW_CLICK, Boolean.toString(isOk));
            }

            //视频播放完成
            @Override
            public void onAdComplete() {
                Log.d(TAG, "onAdComplete: ");
                CallNative(AD_SHOW_COMPLETE);
            }

            //视频处理完成
            @Override
            public void onAdFinish() {
                Log.d(TAG, "onAdFinish: ");
                CallNative(AD_SHOW_FINISH);
            }

            //视频播放中关闭
            @Override
            public void onAdClosed(boolean complete) {
                Log.d(TAG, "onAdClosed: ");
                // complete is sent as "true" or "false" in the first string.
                CallNative(AD_SHOW_CLOSE, Boolean.toString(complete));
            }

            @Override
            public void onAdError(int type, String msg) {
                Log.d(TAG, "onAdError: ");
                // The error type becomes a decimal string, so type 3 with message "x" is sent as
                // (15, "3", "x").
                CallNative(AD_SHOW_ERROR, Integer.toString(type), msg);
            }

        }, position);

    }

    /**
     * These overloads fill any unused argument with "", so native code always receives two
     * non-null strings.
     */
    private static void CallNative(int state) {
        AndroidApi.nativeCallbackMambaAD(state, "", "");
    }

    private static void CallNative(int state, String str1) {
        AndroidApi.nativeCallbackMambaAD(state, str1, "");
    }

    private static void CallNative(int state, String str1, String str2) {
        AndroidApi.nativeCallbackMambaAD(state, str1, str2);
    }
}
