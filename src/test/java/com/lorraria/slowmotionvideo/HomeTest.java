/*
 * Robolectric tests of the home screen: opening the privacy policy and returning, the image
 * slideshow and the rate dialog, the rate and share-app buttons, and the permission check that
 * guards video recording. Each test starts MainActivity through AppTest.start and reads what it
 * launched from the shadow activity's queue of started intents.
 */
package com.lorraria.slowmotionvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lorraria.slowmotionvideo.activity.MainActivity;
import com.lorraria.slowmotionvideo.activity.PrivacyPolicy;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.slowmo.slowmotion.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class HomeTest extends AppTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.slowmo.slowmotion";

    /**
     * Reads the top-left pixel of a bitmap drawable; the slide checks compare images by this
     * single colour.
     */
    private static int colour(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void privacyPolicyOpensFromHomeAndBackReturns() {
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.btnPrivacyPolicy).performClick();
        PrivacyPolicy policy = next(home, PrivacyPolicy.class);
        policy.findViewById(R.id.btnBack).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void slidesCycleAndTheRateDialogShowsWhenTheDrawIsZero() {
        // Set before the screen starts, so that the draw against this bound comes out zero and the
        // rate dialog is expected to be showing.
        AdsHandler.adConfig.setRateBound(1);
        MainActivity home = start(MainActivity.class, null);
        ImageView slide = home.findViewById(R.id.imgSlide);
        // Ticks come a little late, on a device as here: 3.99 s left shows the second slide.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2010));
        shadowOf(Looper.getMainLooper()).idle();
        // After 2.01 s the second image is expected, and 2 s later the slideshow is back on the
        // first one.
        assertEquals(colour(home.getDrawable(R.drawable.img2)), colour(slide.getDrawable()));
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(colour(home.getDrawable(R.drawable.img1)), colour(slide.getDrawable()));

        // The rate dialog was shown when the screen started, and No thanks must dismiss it.
        Dialog rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.btnNothanks).performClick();
        assertFalse(rate.isShowing());
        // A fresh home screen shows the dialog again, and this time its Rate button must open the
        // store through a market uri.
        home = start(MainActivity.class, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.slowmo.slowmotion", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateOpensTheStoreOrItsWebPageAndShareAppSendsTheLink() {
        MainActivity home = start(MainActivity.class, null);
        home.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.slowmo.slowmotion", shadowOf(home).getNextStartedActivity().getDataString());

        // With checkActivities on, an intent that nothing resolves fails to start, so the market
        // uri is refused and the button is expected to fall back to the store's http page, which
        // the browser entry below resolves.
        shadowOf(home.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE.replace("https", "http")));
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(web, browser);
        home.findViewById(R.id.btnRate).performClick();
        assertEquals(web.getData(), shadowOf(home).getNextStartedActivity().getData());

        // Turned off again so the share chooser can start without any app registered for it.
        shadowOf(home.getApplication()).checkActivities(false);
        home.findViewById(R.id.btnShareApp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The sent text is the share_text string followed directly by the https store link.
        assertEquals(home.getString(R.string.share_text) + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recordingAsksForItsFourPermissionsAndStartsOnlyWhenAllAreGranted() {
        MainActivity home = start(MainActivity.class, null);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With only the two storage permissions granted, the check passes for code 24 and fails
        // for codes 23 and 25.
        assertTrue(home.hasPermissions(24));
        assertFalse(home.hasPermissions(23));
        assertFalse(home.hasPermissions(25));

        home.findViewById(R.id.btnRecordVideo).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(23, request.requestCode);
        assertEquals(4, request.requestedPermissions.length);
        // Drains any activity the click started for a result, so the null check further down sees
        // only what the permission results start.
        shadowOf(home).getNextStartedActivityForResult();
        // An empty result, as for an interrupted request, shows no toast; one denial among four
        // shows Permission Denied and starts nothing; all four granted opens the video capture
        // intent.
        home.onRequestPermissionsResult(23, request.requestedPermissions, new int[0]);
        assertEquals(0, ShadowToast.shownToastCount());
        home.onRequestPermissionsResult(23, request.requestedPermissions, new int[]{0, -1, 0, 0});
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivityForResult());
        home.onRequestPermissionsResult(23, request.requestedPermissions, new int[]{0, 0, 0, 0});
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }
}
