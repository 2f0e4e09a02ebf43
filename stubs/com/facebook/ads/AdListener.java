package com.facebook.ads;

/** Stand-in for Facebook Audience Network's AdListener: hears whether an ad loaded. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
