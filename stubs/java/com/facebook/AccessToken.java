package com.facebook;

/**
 * Stand-in for the Facebook SDK's AccessToken (its published POMs don't resolve here): a user's
 * token, and the current one that a login sets and a logout clears.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
