/*
 * Plain stand-in for the Facebook Audience Network native ad (an ad service that is not rebuilt
 * here): it never loads; every load reports no fill, and a never-loaded ad has no content.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private AdListener adListener;
    private View registeredView;

    /** An image of the ad, with its size in pixels. */
    public static class Image {
        private final int width;
        private final int height;

        public Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /** The ad's star rating: value stars of scale. */
    public static class Rating {
        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getScale() {
            return scale;
        }

        public double getValue() {
            return value;
        }
    }

    public NativeAd(Context context, String placementId) {
        // The stand-in keeps nothing from these: there is no ad service to ask.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** There is no ad service: the listener hears at once that no ad was found. */
    public void loadAd() {
        if (adListener != null) {
            adListener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
        }
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
    }

    public void unregisterView() {
        registeredView = null;
    }

    /** Lets go of the listener and the view. */
    public void destroy() {
        adListener = null;
        registeredView = null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    public Rating getAdStarRating() {
        return null;
    }

    /** No image service either: the view is left empty. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }
}
