/*
 * Shows the privacy policy layout, loads ads and may show an interstitial on entry, and wires the
 * back button to onBackPressed; it keeps no state of its own.
 */
package com.lorraria.slowmotionvideo.activity;

import android.os.Bundle;
import android.view.View;

import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.ads.AdsHandler;

public class PrivacyPolicy extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        AdsHandler.loadAds(PrivacyPolicy.this);
        AdsHandler.showInterstitial(PrivacyPolicy.this);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
