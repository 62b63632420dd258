/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no registry here serves: only the
 * members that the app calls. It never fills an ad: every load ends in onAdFailedToLoad.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
