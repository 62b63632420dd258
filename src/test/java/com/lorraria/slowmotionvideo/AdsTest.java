/*
 * Robolectric tests of AdsHandler's choice of ads. With the ad type at the base class's 0, loadAds
 * hides both the banner and the native ad container; type 1 creates an AdMob interstitial and logs
 * a banner request, and type 2 creates an Audience Network interstitial and logs none. A second
 * test checks the random draws against their bounds.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.lorraria.slowmotionvideo.activity.MainActivity;
import com.lorraria.slowmotionvideo.activity.PrivacyPolicy;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class AdsTest extends AppTest {

    /**
     * A banner request is detected only through the AdsHandler log: true when any line under that
     * tag mentions the Google banner.
     */
    private static boolean bannerRequested() {
        return ShadowLog.getLogsForTag("AdsHandler").stream().anyMatch(l -> l.msg.contains("Google Banner"));
    }

    @Test
    public void adTypeChoosesTheBannerTheNativeAdOrNone() throws Exception {
        PrivacyPolicy screen = start(PrivacyPolicy.class, null);
        // Both views are made visible first, so the GONE checks below show that loadAds itself hid
        // them.
        screen.findViewById(R.id.adView).setVisibility(View.VISIBLE);
        screen.findViewById(R.id.native_ad_container).setVisibility(View.VISIBLE);
        AdsHandler.loadAds(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.native_ad_container).getVisibility());

        // 1: the AdMob banner is asked for; the stand-in never fills, so it fails over to the native ad.
        AdsHandler.adConfig.setAdType(1);
        MainActivity home = start(MainActivity.class, null);
        assertNotNull(AdsHandler.adMobInterstitial);
        assertEquals(true, bannerRequested());

        ShadowLog.clear();
        AdsHandler.adConfig.setAdType(2);
        // Cleared first, so the non-null check below proves that this start created a new
        // interstitial.
        AdsHandler.facebookInterstitial = null;
        home = start(MainActivity.class, null);
        assertNotNull(AdsHandler.facebookInterstitial);
        assertEquals(false, bannerRequested());
        // Audience Network cannot load here: its failure arrives later and shows nothing.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdsHandler.adConfig.setAdBound(1);
        AdsHandler.showInterstitial(home);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void boundsSetTheOdds() {
        // With a rate bound of 1, every rate draw must be 0; with an ad bound of 3, a hundred ad
        // draws must hit 0, 1 and 2 and nothing else.
        AdsHandler.adConfig.setRateBound(1);
        AdsHandler.adConfig.setAdBound(3);
        Set<Integer> ads = new HashSet<>();
        for (int i = 0; i < 100; i++) {
            assertEquals(0, AdsHandler.randomRateValue());
            ads.add(AdsHandler.randomAdValue());
        }
        assertEquals(Set.of(0, 1, 2), ads);
    }
}
