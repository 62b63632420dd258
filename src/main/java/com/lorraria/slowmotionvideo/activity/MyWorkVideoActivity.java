/*
 * Shows the app's own saved videos in a grid after loading ads and possibly showing an
 * interstitial. A WorkVideoAdapter is attached to the grid, then asked to load its video files,
 * and that result is passed straight back into it through setFiles. The back button goes through
 * onBackPressed.
 */
package com.lorraria.slowmotionvideo.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.adapter.WorkVideoAdapter;
import com.lorraria.slowmotionvideo.ads.AdsHandler;

public class MyWorkVideoActivity extends BaseActivity {
    private ImageView backButton;
    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myvideo_activity);
        AdsHandler.loadAds(this);
        AdsHandler.showInterstitial(this);
        backButton = (ImageView) findViewById(R.id.btnBack);
        gridView = (GridView) findViewById(R.id.gridview);
        WorkVideoAdapter workVideoAdapter = new WorkVideoAdapter(this);
        gridView.setAdapter(workVideoAdapter);
        workVideoAdapter.setFiles(workVideoAdapter.loadVideoFiles());
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
