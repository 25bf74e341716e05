package com.windmill.sdk;

/**
 * Stand-in for the WindMill ad SDK's error (the ad service is not rebuilt here).
 */
public class WindMillError {
    private final int mErrorCode;
    private final String mMessage;

    public WindMillError(int errorCode, String message) {
        mErrorCode = errorCode;
        mMessage = message;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "WindMillError{code=" + mErrorCode + ", message=" + mMessage + "}";
    }
}
