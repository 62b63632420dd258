/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: only the
 * members that the app calls. It never fills an ad: every load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdClosed() {
    }

    /** Reports a load that found no ad, after the caller has had the chance to set its listener. */
    static void reportNoFill(final AdRequestTarget target) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = target.listener();
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError("No fill."));
                }
            }
        });
    }

    interface AdRequestTarget {
        AdListener listener();
    }
}
