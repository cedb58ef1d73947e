// Stand-in for the ad SDK, which cannot be had here: it shows no ads and fetches nothing, and
// holds only what the screens call.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner: an empty view that the screens add to their banner container. */
public class AdView extends View {

    /**
     * Placement ID and size are ignored here.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
