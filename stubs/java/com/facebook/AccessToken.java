package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken (its published POMs don't resolve here). */
public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
