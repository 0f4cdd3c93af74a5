package com.facebook.ads;

/**
 * Stand-in for Audience Network's AdError: the code of a failed load.
 */
public class AdError {

    /**
     * Reported when a load is made without a placement id.
     */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorMessage;
    }
}
