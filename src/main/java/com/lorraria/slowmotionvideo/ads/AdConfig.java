/*
 * Plain mutable holder for ad and prompt settings: whether ads are on, which network to use, the
 * bounds for AdsHandler's random draws, the texts for rate and share prompts, and details of an
 * app to redirect to. Every field starts off, empty or zero until a setter runs. AdsHandler keeps
 * one shared static instance and reads adType, adBound and rateBound from it when choosing and
 * timing ads.
 */
package com.lorraria.slowmotionvideo.ads;

public class AdConfig {
    boolean enabled = false;
    String message = "";
    String rateText = "";
    String shareText = "";
    String title = "";
    /**
     * Exclusive upper bound for AdsHandler.randomAdValue; an interstitial is shown only when the
     * draw is 0, so a bound of 4 shows about one time in four.
     */
    int adBound = 0;
    /**
     * AdsHandler treats 1 as the Google network, 2 as the Facebook network, and any other value as
     * no ads.
     */
    int adType = 0;
    /**
     * Exclusive upper bound for AdsHandler.randomRateValue, e.g. 5 gives draws 0 to 4.
     */
    int rateBound = 0;
    boolean redirectApp = false;
    String redirectAppName = "";
    String redirectAppLogo = "";
    String redirectAppUrl = "";
    String redirectAppDescription = "";

    public int getAdType() {
        return this.adType;
    }

    public void setAdType(int i) {
        this.adType = i;
    }

    public void setShareText(String str) {
        this.shareText = str;
    }

    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    public int getAdBound() {
        return this.adBound;
    }

    public void setAdBound(int i) {
        this.adBound = i;
    }

    public void setRateText(String str) {
        this.rateText = str;
    }

    public int getRateBound() {
        return this.rateBound;
    }

    public void setRateBound(int i) {
        this.rateBound = i;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getShareText() {
        return this.shareText;
    }

    public String getRateText() {
        return this.rateText;
    }

    public String getTitle() {
        return this.title;
    }

    public String getMessage() {
        return this.message;
    }

    public boolean isRedirectApp() {
        return this.redirectApp;
    }

    public void setRedirectApp(boolean z) {
        this.redirectApp = z;
    }

    public String getRedirectAppName() {
        return this.redirectAppName;
    }

    public void setRedirectAppName(String str) {
        this.redirectAppName = str;
    }

    public String getRedirectAppLogo() {
        return this.redirectAppLogo;
    }

    public void setRedirectAppLogo(String str) {
        this.redirectAppLogo = str;
    }

    public String getRedirectAppUrl() {
        return this.redirectAppUrl;
    }

    public void setRedirectAppUrl(String str) {
        this.redirectAppUrl = str;
    }

    public String getRedirectAppDescription() {
        return this.redirectAppDescription;
    }

    public void setRedirectAppDescription(String str) {
        this.redirectAppDescription = str;
    }
}
