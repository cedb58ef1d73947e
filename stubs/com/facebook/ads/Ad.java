// Stand-in for the ad SDK, which cannot be had here: it shows no ads and fetches nothing, and
// holds only what the screens call.
package com.facebook.ads;

/** An ad, as handed to the listener's callbacks. */
public interface Ad {
}
