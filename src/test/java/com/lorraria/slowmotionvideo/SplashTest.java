/*
 * Runs the splash screen against a local settings server and checks how the served JSON reaches
 * AdsHandler.adConfig and the screen. splash starts the server with the given body, or none for
 * null, then starts the activity. It waits until either Continue or the redirect panel shows and
 * stops the server; the After method stops it again if a test failed earlier. The tests cover
 * plain settings with Continue, a redirect to another app, and three failures that must leave the
 * defaults in place.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.lorraria.slowmotionvideo.activity.MainActivity;
import com.lorraria.slowmotionvideo.activity.PrivacyPolicy;
import com.lorraria.slowmotionvideo.activity.SplashActivity;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.host.SettingsServer;
import com.slowmo.slowmotion.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

public class SplashTest extends AppTest {
    /**
     * This is the server of the running test, or null when the test asked for none.
     */
    private SettingsServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private SplashActivity splash(String settings) throws Exception {
        server = settings == null ? null : new SettingsServer(settings.getBytes(StandardCharsets.UTF_8));
        // adConfig is static and outlives each test, so the ad bound is zeroed first, and the
        // values asserted afterwards can only come from this run.
        AdsHandler.adConfig.setAdBound(0);
        SplashActivity splash = start(SplashActivity.class, null);
        // Either panel showing means the settings were handled, whether served or not.
        waitFor(() -> splash.findViewById(R.id.btnContinue).getVisibility() == View.VISIBLE
                || splash.findViewById(R.id.redirectlLayout).getVisibility() == View.VISIBLE);
        stopServer();
        return splash;
    }

    @Test
    public void servedSettingsLandInAdConfigAndContinueOpensHome() throws Exception {
        // Admode goes to the ad type, Priority to the ad bound and RateDialogPriority to the rate
        // bound. The progress bar is gone once the settings are handled.
        SplashActivity splash = splash("{\"Admode\":2,\"Priority\":4,\"RateDialogPriority\":5,\"RedirectApp\":false}");
        assertEquals(2, AdsHandler.adConfig.getAdType());
        assertEquals(4, AdsHandler.adConfig.getAdBound());
        assertEquals(5, AdsHandler.adConfig.getRateBound());
        assertEquals(View.GONE, splash.findViewById(R.id.progressbar).getVisibility());
        splash.findViewById(R.id.btnPrivacyPolicy).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        splash.findViewById(R.id.btnContinue).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void redirectShowsThePanelAndDownloadOpensTheStore() throws Exception {
        // With RedirectApp true, Continue stays hidden and the panel shows the served name and
        // description.
        SplashActivity splash = splash("{\"Admode\":1,\"Priority\":3,\"RateDialogPriority\":3,\"RedirectApp\":true,"
                + "\"RedirectAppName\":\"Other App\",\"RedirectAppLogo\":\"\",\"RedirectAppUrl\":\"market://details?id=com.example.other\","
                + "\"RedirectAppDescribtion\":\"Try it\"}");
        assertEquals(View.GONE, splash.findViewById(R.id.btnContinue).getVisibility());
        assertEquals("Other App", ((TextView) splash.findViewById(R.id.txtAppName)).getText().toString());
        assertEquals("Try it", ((TextView) splash.findViewById(R.id.txtDescription)).getText().toString());
        splash.findViewById(R.id.btnDownload).performClick();
        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.other", store.getDataString());
        // Download sends the served URL as an ACTION_VIEW aimed at the store's package.
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void serverDownBadJsonOrNoNetworkAppliesTheDefaults() throws Exception {
        // The three cases are: null with no server, a body that is not JSON, and null again with
        // no active network.
        String[] served = {null, "not json", null};
        for (int i = 0; i < served.length; i++) {
            if (i == 2) {
                // No network at all, so nothing is fetched.
                shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            // Setting redirect to true before each run means the false read afterwards proves the
            // default was applied.
            AdsHandler.adConfig.setRedirectApp(true);
            SplashActivity splash = splash(served[i]);
            assertEquals(View.VISIBLE, splash.findViewById(R.id.btnContinue).getVisibility());
            // The defaults are ad type 1, both bounds 3, no redirect, and Continue shown.
            assertEquals(1, AdsHandler.adConfig.getAdType());
            assertEquals(3, AdsHandler.adConfig.getAdBound());
            assertEquals(3, AdsHandler.adConfig.getRateBound());
            assertFalse(AdsHandler.adConfig.isRedirectApp());
        }
    }
}
