package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException (its published POMs don't resolve here). */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
