/*
 * Static helper that loads and shows ads according to the shared adConfig: type 1 uses a Google
 * banner and interstitial, type 2 a Facebook native ad and interstitial, and any other type hides
 * both ad views. Failures fall back across networks: a failed Google interstitial loads and shows
 * a Facebook one at once, and a failed Google banner loads the Facebook native ad. Interstitials
 * are preloaded into static fields, shown by showInterstitial after a random draw and a
 * connectivity check, and a new one is loaded after each close or display. Activities passed in
 * must contain the native_ad_container and adView views.
 */
package com.lorraria.slowmotionvideo.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.slowmo.slowmotion.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AdsHandler {
    /**
     * Shared by all callers; it must be filled before any method that reads its bounds or ad type
     * runs.
     */
    public static final AdConfig adConfig = new AdConfig();
    /**
     * Written only when a Facebook interstitial is dismissed, which sets it back to the Google
     * name.
     */
    public static String currentAdNetwork = "Google";
    public static String facebookNetworkName = "Facebook";
    /**
     * Replaced by each loadFacebookFullscreen call; showInterstitial shows it only once it has
     * loaded.
     */
    public static InterstitialAd facebookInterstitial;
    public static String googleNetworkName = "Google";
    /**
     * Replaced by each loadAdMobFullscreen call; showInterstitial shows it only once it has
     * loaded.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * Returns a uniform value from 0 to rateBound - 1.
     */
    public static int randomRateValue() {
        int nextInt = new Random().nextInt(adConfig.getRateBound());
        Log.e("AdsHandler", "  RateDialog RandomNumber: " + nextInt);
        return nextInt;
    }

    /**
     * The conditions short-circuit left to right, so the first draw always happens and the else-if
     * draws again. With type 2 only that second draw matters, e.g. adBound 3 gives a one-in-three
     * chance. Nothing is shown, and nothing is loaded, if the stored ad is null or not ready.
     */
    public static void showInterstitial(Activity activity) {
        if (randomAdValue() == 0 && isNetworkAvailable(activity) && adConfig.getAdType() == 1) {
            if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            }
        } else if (randomAdValue() == 0 && isNetworkAvailable(activity) && adConfig.getAdType() == 2) {
            if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                facebookInterstitial.show();
            }
        }
    }

    public static void populateNativeAd(final NativeAd nativeAd, final Activity activity) {
        NativeAdLayout nativeAdLayout = (NativeAdLayout) activity.findViewById(R.id.native_ad_container);
        // Unbinding first lets the same NativeAd be bound to the new layout.
        nativeAd.unregisterView();
        // Inflated with attachToRoot false and then added, so each call appends another layout to
        // the container.
        LinearLayout adLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.facebook_native, nativeAdLayout, false);
        nativeAdLayout.addView(adLayout);
        LinearLayout adChoicesContainer = (LinearLayout) adLayout.findViewById(R.id.ad_choices_container);
        AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, nativeAdLayout);
        // The ad-choices container is cleared so its options view sits alone at index 0.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);
        AdIconView adIconView = (AdIconView) adLayout.findViewById(R.id.native_ad_icon);
        TextView titleView = (TextView) adLayout.findViewById(R.id.native_ad_title);
        MediaView mediaView = (MediaView) adLayout.findViewById(R.id.native_ad_media);
        TextView socialContextView = (TextView) adLayout.findViewById(R.id.native_ad_social_context);
        TextView bodyView = (TextView) adLayout.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) adLayout.findViewById(R.id.native_ad_sponsored_label);
        Button callToActionButton = (Button) adLayout.findViewById(R.id.native_ad_call_to_action);
        titleView.setText(nativeAd.getAdvertiserName());
        bodyView.setText(nativeAd.getAdBodyText());
        socialContextView.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when there is no call
        // to action.
        callToActionButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        callToActionButton.setText(nativeAd.getAdCallToAction());
        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(titleView);
        clickableViews.add(callToActionButton);
        // Only the title and call-to-action button take clicks; the media and icon views are
        // passed separately for the SDK to fill.
        nativeAd.registerViewForInteraction(adLayout, mediaView, adIconView, clickableViews);
    }

    /**
     * True only when there is an active network and it reports connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Returns a uniform value from 0 to adBound - 1; showInterstitial acts only on 0.
     */
    public static int randomAdValue() {
        int nextInt = new Random().nextInt(adConfig.getAdBound());
        Log.e("AdsHandler", "  RateDialog RandomNumber: " + nextInt);
        return nextInt;
    }

    /**
     * Each call builds a new interstitial in the static field and starts loading it. On a load
     * failure a Facebook interstitial is loaded and shown straight away with no random draw; on
     * close the next interstitial is preloaded for the current adType.
     */
    public static void loadAdMobFullscreen(final Activity activity) {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(activity);
        adMobInterstitial.setAdUnitId(activity.getResources().getString(R.string.admob_fullscreen_id));
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
        adMobInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("AdsHandler", "onAdFailedToLoad:Google Fullscreen  " + loadAdError.getMessage());
                loadAndShowFacebookFullscreen(activity);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (adConfig.getAdType() == 1) {
                    loadAdMobFullscreen(activity);
                }
                if (adConfig.getAdType() == 2) {
                    loadFacebookFullscreen(activity);
                }
            }
        });
    }

    /**
     * Fixed bound of 3, so it returns 0, 1 or 2 whatever adConfig holds.
     */
    public static int randomShareScreenValue() {
        int nextInt = new Random().nextInt(3);
        Log.e("AdsHandler", "  getRateAppRandomNumberShareScreen RandomNumber: " + nextInt);
        return nextInt;
    }

    /**
     * Preloads a Facebook interstitial into the static field for showInterstitial. The next one is
     * loaded as soon as this one is displayed, not when it is closed, and dismissal resets
     * currentAdNetwork to the Google name.
     */
    public static void loadFacebookFullscreen(final Activity activity) {
        facebookInterstitial = new InterstitialAd(activity, activity.getResources().getString(R.string.facebook_fullscreen_id));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                if (adConfig.getAdType() == 1) {
                    loadAdMobFullscreen(activity);
                }
                if (adConfig.getAdType() == 2) {
                    loadFacebookFullscreen(activity);
                }
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                currentAdNetwork = googleNetworkName;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("AdsHandler", "Fb failed ::" + adError.toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("AdsHandler", "onAdLoaded:Facebook Fullscreen ");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        // CacheFlag.ALL asks the SDK to prefetch every asset type before reporting the ad as
        // loaded.
        facebookInterstitial.loadAd(facebookInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).withCacheFlags(CacheFlag.ALL).build());
    }

    /**
     * Fallback for a failed Google interstitial: the ad lives only in a local variable, is shown
     * the moment it loads, and leaves the static fields untouched; on error it is only logged.
     */
    public static void loadAndShowFacebookFullscreen(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity, activity.getResources().getString(R.string.facebook_fullscreen_id));
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("AdsHandler", "Fb failed :: " + adError.toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("AdsHandler", "onAdLoaded:Facebook Fullscreen ");
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        }).withCacheFlags(CacheFlag.ALL).build());
    }

    /**
     * Picks the on-screen ad for adType; for other values both ad views are hidden and nothing is
     * loaded.
     */
    public static void loadAds(Activity activity) {
        if (adConfig.getAdType() == 1) {
            loadGoogleBanner(activity);
        } else if (adConfig.getAdType() == 2) {
            loadFacebookNative(activity);
        } else {
            activity.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
            activity.findViewById(R.id.adView).setVisibility(View.GONE);
        }
    }

    /**
     * The banner is made visible only after it loads; on failure the Facebook native ad is loaded
     * in its place.
     */
    public static void loadGoogleBanner(final Activity activity) {
        final AdView adView = (AdView) activity.findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                Log.e("AdsHandler", "onAdLoaded:Google Banner ");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("AdsHandler", "onAdFailedToLoad:Google Banner" + loadAdError.getMessage());
                loadFacebookNative(activity);
            }
        });
    }

    /**
     * Loads a native ad and, once it arrives, shows the container and fills it through
     * populateNativeAd; errors are ignored, leaving the container as it was.
     */
    public static void loadFacebookNative(final Activity activity) {
        final NativeAd nativeAd = new NativeAd(activity, activity.getResources().getString(R.string.facebook_native_id));
        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("AdsHandler", "onAdLoaded: Facebook Native");
                // The identity check makes sure the callback belongs to this load before the views
                // are bound.
                if (nativeAd != null && nativeAd == ad) {
                    activity.findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
                    populateNativeAd(nativeAd, activity);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        };
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).build());
    }
}
