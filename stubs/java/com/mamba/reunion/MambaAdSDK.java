package com.mamba.reunion;

import android.app.Activity;

import com.mamba.reunion.core.listener.MambaAdLoadCompleteListener;
import com.mamba.reunion.core.listener.MambaAdPlayCompleteListener;

import java.util.TreeMap;

/**
 * Stand-in for the Mamba video ad SDK (not served): a local ad service. init records the app,
 * loadAdVideo caches one ad per call for its type (at most one while the cache limit says not to
 * continue), showAdVideo plays and uses up a cached ad. Listeners are called back at once.
 */
public class MambaAdSDK {
    private static final int ERROR_NOT_INIT = -1;
    private static final int ERROR_CACHE_LIMIT = -2;
    private static final int ERROR_NO_AD = -3;

    private static String appId;
    private static int cacheContinue = 1;
    private static final TreeMap<Integer, Integer> cached = new TreeMap<>();

    public static void init(Activity ac, String gameId, String appId, String uid, int newuser, int debug) {
        MambaAdSDK.appId = appId;
    }

    public static void setCacheVideoLimit(int isContinue) {
        cacheContinue = isContinue;
    }

    public static void loadAdVideo(Activity ac, int adType, int batch, MambaAdLoadCompleteListener listener) {
        int count = cached.getOrDefault(adType, 0);
        if (appId == null) {
            listener.onFail(ERROR_NOT_INIT, "sdk not initialised");
        } else if (count > 0 && cacheContinue == 0) {
            listener.onFail(ERROR_CACHE_LIMIT, "video cache limit reached");
        } else {
            cached.put(adType, count + 1);
            listener.onSuccess();
        }
    }

    public static boolean getAdLoadState(int adType) {
        return cached.getOrDefault(adType, 0) > 0;
    }

    public static void showAdVideo(Activity ac, MambaAdPlayCompleteListener listener, int position) {
        Integer adType = cached.isEmpty() ? null : cached.firstKey();
        if (adType == null) {
            listener.onAdError(ERROR_NO_AD, "no ad cached");
            return;
        }
        int left = cached.get(adType) - 1;
        if (left == 0) cached.remove(adType);
        else cached.put(adType, left);
        listener.onAdShow();
        listener.onAdComplete();
        listener.onAdFinish();
        listener.onAdClosed(true);
    }
}
