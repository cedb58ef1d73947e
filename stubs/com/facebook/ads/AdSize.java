// Stand-in for the ad SDK, which cannot be had here: it shows no ads and fetches nothing, and
// holds only what the screens call.
package com.facebook.ads;

/** A banner's size. */
public class AdSize {
    /**
     * Holds no width or height, unlike the SDK's.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
