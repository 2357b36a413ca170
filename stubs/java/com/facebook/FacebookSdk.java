package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (its published POMs don't resolve here): keeps the
 * app id and whether the SDK was initialised with one.
 */
public final class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set");
        }
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
