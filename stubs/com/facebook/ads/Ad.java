/*
 * Plain stand-in for the Facebook Audience Network ad (an ad service that is not rebuilt here).
 */
package com.facebook.ads;

public interface Ad {
}
