/*
 * Runs AppLovin interstitials for AdModule. The constructor starts the SDK and asks for the first
 * ad, with this object as the load listener. adReceived either shows the ad at once, if a show is
 * pending and not cancelled, or stores it for the next showFullScreenAd. Every show starts the
 * next load right away. The display and hide callbacks, and load failures, go back to AdModule.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.talmezo.common.AdModule;

public class ApplovinKaniPart implements AdInterfaceKaniPart, AppLovinAdDisplayListener, AppLovinAdLoadListener {

    /**
     * The stored ad waiting to be shown; it is null while a load is in flight, after a failure,
     * and right after an ad is shown.
     */
    volatile AppLovinAd mLastReceivedAd;
    /**
     * Set by cancelAd and stop and cleared by each showFullScreenAd; it stops adReceived from
     * showing a late ad.
     */
    volatile boolean mAdCanceled = false;
    /**
     * Keeps showFullScreenAd from asking for a second ad while a request is still open.
     */
    volatile boolean mIsLoading = false;
    /**
     * Marks a show that had no ad ready; adReceived acts on it and showAdImpl clears it.
     */
    public volatile boolean mTriedToShowAdButFailed = false;

    public ApplovinKaniPart() {
        Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, ApplovinKaniPart STARTING.");

        AppLovinSdk.getInstance(AdModule.mMainActivity).initializeSdk();

        loadAdImpl();
    }

    @Override
    public String getAdName() {
        return "applovin";
    }

    @Override
    public void resumeAfterStop(Activity act) {

    }

    @Override
    public void stop() {
        mAdCanceled = true;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume(Activity act) {

    }

    public void cancelAd() {
        mAdCanceled = true;
    }

    private void loadAdImpl() {
        // The stored ad is cleared before the request, so an ad that has already been shown is not
        // shown a second time.
        mLastReceivedAd = null;
        mIsLoading = true;

        AppLovinSdk.getInstance(AdModule.mMainActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this );
        Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, loadAd AAAA");

    }

    private void showAdImpl(final AppLovinAd loadedAd) {
        Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, showAdImpl, has AD ALREADY!");
        mTriedToShowAdButFailed = false;
        final AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdModule.mMainActivity), AdModule.mMainActivity);
        dialog.setAdDisplayListener(this);
        dialog.showAndRender( loadedAd );
        // Asks for the next ad straight after showing, which also clears the stored ad that was
        // just used.
        loadAdImpl();
    }

    public void showFullScreenAd() {
        mAdCanceled = false;

        if(mLastReceivedAd != null ){
            Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, showFullScreenAd, has ad");
            showAdImpl(mLastReceivedAd);
        } else {
            // Used when this part has no stored ad but the SDK itself reports an ad ready to
            // display.
            if(AppLovinInterstitialAd.isAdReadyToDisplay(AdModule.mMainActivity)) {
                Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. showFullScreenAd HAXXOR SHOW READY");
                // The SDK's ready ad, with this part as its display listener as in showAdImpl.
                AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdModule.mMainActivity), AdModule.mMainActivity);
                dialog.setAdDisplayListener(this);
                dialog.show();
            } else {
                // did not have ad, try to load
                Log.d("ADMODULE-APPLOVIN", "#ADMODULE::Applovin, showFullScreenAd, doesnt have ad, isLoading: "+mIsLoading);
                // Marks the show as pending, so adReceived shows the next ad as soon as it
                // arrives.
                mTriedToShowAdButFailed = true;
                if(!mIsLoading){
                    loadAdImpl();
                }
            }
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        mIsLoading = false;
        // The ad is shown immediately only if neither AdModule's global cancel flag nor this
        // part's own flag is set.
        if(mTriedToShowAdButFailed && !AdModule.mFullscreenAdCanceled && !mAdCanceled) {
            Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adReceived SHOW AD IMMEDIATELY!");
            showAdImpl(ad);
        } else {
            Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adReceived SAVE AD ONLY!");
            // The ad is kept for the next showFullScreenAd rather than shown now.
            mLastReceivedAd = ad;
        }
    }


    public void failedToReceiveAd(int errorCode){
        mIsLoading = false;
        Log.d("ADMODULE-APPLOVIN", "ADMODULE::Applovin failedToReceive:"+errorCode);
        mLastReceivedAd = null;
        // Passes this part to AdModule, which decides what happens after the failed load.
        AdModule.adFailedToLoadStatic(this);
    }


    @Override
    public void adDisplayed(AppLovinAd ad) {
        Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adDisplayed");
        AdModule.onAdDisplayed();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        Log.d("ADMODULE-APPLOVIN", "ADMODULE::APPLOVIN. adHidden");
        AdModule.onAdClosed();
    }

    @Override
    public boolean isRewardedAdAvailable() {
        return false;
    }

    @Override
    public void showRewardedAd() {

    }
}
