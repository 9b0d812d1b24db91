/*
 * Plain stand-in for the Facebook Audience Network error (an ad service that is not rebuilt here).
 */
package com.facebook.ads;

public class AdError {
    /** The code of a load that found no ad. */
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
