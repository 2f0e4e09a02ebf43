package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdError: why an ad did not load. */
public class AdError {

    private final int errorCode;

    public AdError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
