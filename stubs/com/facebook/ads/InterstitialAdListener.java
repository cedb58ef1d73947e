// Stand-in for the ad SDK, which cannot be had here: it shows no ads and fetches nothing, and
// holds only what the screens call.
package com.facebook.ads;

/** The callbacks of an interstitial. */
public interface InterstitialAdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);

    /**
     * Neither this nor the three below is ever called by the stub InterstitialAd.
     */
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
