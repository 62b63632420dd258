/*
 * Entry screen that starts Audience Network and Google Mobile Ads, binds its views, then fetches a
 * JSON config from the URL returned by the native getURL. When the config parses and is not empty,
 * its values go into the shared AdsHandler.adConfig and the screen either promotes another app or
 * reveals the continue button. No network, a failed request, an empty object or bad JSON all fall
 * back to applyDefaultConfig. The continue button opens MainActivity and finishes this screen so
 * back doesn't return here.
 */
package com.lorraria.slowmotionvideo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.slowmo.slowmotion.R;
import com.lorraria.slowmotionvideo.ads.AdsHandler;
import com.lorraria.slowmotionvideo.widget.CustomTextView;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
    private static int splashDelay = 2000;
    private Button continueButton;
    private ProgressBar progressBar;
    private CustomTextView privacyButton, downloadButton,descriptionText,appNameText;
    private ImageView logoImage;
    private LinearLayout redirectLayout;
    static {
        System.loadLibrary("native-lib");
    }

    private void bindViews() {
        continueButton = (Button) findViewById(R.id.btnContinue);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        privacyButton = (CustomTextView) findViewById(R.id.btnPrivacyPolicy);
        redirectLayout = (LinearLayout) findViewById(R.id.redirectlLayout);
        appNameText = (CustomTextView)findViewById(R.id.txtAppName);
        descriptionText  = (CustomTextView)findViewById(R.id.txtDescription);
        downloadButton = (CustomTextView)findViewById(R.id.btnDownload);
        logoImage = (ImageView)findViewById(R.id.imgLogo);
        // The progress bar stays visible until the config outcome decides what the user sees next.
        progressBar.setVisibility(View.VISIBLE);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back in
                // MainActivity does not land here again.
                SplashActivity.this.finish();
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the configured RedirectAppUrl, restricted to the Play Store package so the
                // link goes to that store.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                goToMarket.setData(Uri.parse(AdsHandler.adConfig.getRedirectAppUrl()));
                goToMarket.setPackage("com.android.vending");
                startActivity(goToMarket);
            }
        });
    }

    public native String getURL();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        // The network choice is set to Google before any ad code on later screens reads it.
        AdsHandler.currentAdNetwork = AdsHandler.googleNetworkName;
        AudienceNetworkAds.initialize(this);
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        bindViews();
        // Views must be bound first, because both the response callbacks and applyDefaultConfig
        // change their visibility and text.
        fetchConfig();
    }

    // Fetches the ad and redirect configuration from the server
    public void fetchConfig() {
        if (AdsHandler.isNetworkAvailable(getApplicationContext())) {
            AsyncHttpClient httpClient = new AsyncHttpClient();
            httpClient.get(getURL(), new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonConfig = new String(responseBody);
                    try {
                        JSONObject  configObject = new JSONObject(jsonConfig);
                        // An empty object {} counts as no config and gets the defaults.
                        if (configObject.length() > 0) {
                            // The opt getters fill in 0, "" or false for missing keys, so a
                            // partial config such as {"Admode":2} sets adType 2, adBound 0,
                            // rateBound 0 and redirectApp false rather than the default values.
                            AdsHandler.adConfig.setAdType(configObject.optInt("Admode"));
                            AdsHandler.adConfig.setAdBound(configObject.optInt("Priority"));
                            AdsHandler.adConfig.setRateBound(configObject.optInt("RateDialogPriority"));
                            AdsHandler.adConfig.setRedirectApp(configObject.optBoolean("RedirectApp"));
                            AdsHandler.adConfig.setRedirectAppName(configObject.optString("RedirectAppName"));
                            AdsHandler.adConfig.setRedirectAppLogo(configObject.optString("RedirectAppLogo"));
                            AdsHandler.adConfig.setRedirectAppUrl(configObject.optString("RedirectAppUrl"));
                            // The key is read exactly as RedirectAppDescribtion, so the server has
                            // to send that spelling.
                            AdsHandler.adConfig.setRedirectAppDescription(configObject.optString("RedirectAppDescribtion"));
                            Log.e("SplashActivity", "onSuccess: ");
                            // In the redirect branch the progress bar stays visible and the
                            // continue button is not shown; the app name, description and logo are
                            // filled in instead.
                            if(AdsHandler.adConfig.isRedirectApp()){
                                redirectLayout.setVisibility(View.VISIBLE);
                                appNameText.setText(AdsHandler.adConfig.getRedirectAppName());
                                descriptionText.setText(AdsHandler.adConfig.getRedirectAppDescription());
                                Glide.with(SplashActivity.this).load(AdsHandler.adConfig.getRedirectAppLogo()).into(logoImage);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                continueButton.setVisibility(View.VISIBLE);
                            }
                        } else {
                            applyDefaultConfig();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        applyDefaultConfig();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.e("SplashActivity", "onFailure: " + error.getMessage());
                    applyDefaultConfig();
                }
            });
        } else {
            applyDefaultConfig();
        }
    }

    public void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicy.class);
        startActivity(intent);
    }
    /**
     * Sets adType 1, adBound 3 and rateBound 3 and turns redirect off, leaving the redirect name,
     * logo and URL as they were, then hides the progress bar and shows the continue button.
     */
    public void applyDefaultConfig(){
        AdsHandler.adConfig.setAdType(1);
        AdsHandler.adConfig.setAdBound(3);
        AdsHandler.adConfig.setRateBound(3);
        AdsHandler.adConfig.setRedirectApp(false);
        progressBar.setVisibility(View.GONE);
        continueButton.setVisibility(View.VISIBLE);
        Log.e("SplashActivity", "setDefaultData:true ");
    }
}
