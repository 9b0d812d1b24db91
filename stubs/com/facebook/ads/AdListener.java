/*
 * Plain stand-in for the Facebook Audience Network listener (an ad service that is not rebuilt
 * here).
 */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
