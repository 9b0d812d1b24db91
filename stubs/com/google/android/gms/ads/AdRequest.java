/*
 * Plain stand-in for the Google Mobile Ads request (an ad service that is not rebuilt here).
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int GENDER_FEMALE = 2;
    /** The error code a load reports when no ad was found. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final int gender;

    private AdRequest(int gender) {
        this.gender = gender;
    }

    public static class Builder {
        private int gender;

        public Builder setGender(int gender) {
            this.gender = gender;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(gender);
        }
    }
}
