/*
 * Runs one AdMob interstitial and reports its events to AdModule. The constructor builds the ad on
 * AdModule.mMainActivity, registers this object as its listener and starts the first load, so the
 * ad usually has time to load before it is needed. When showFullScreenAd finds nothing loaded, it
 * marks the show as pending, and onAdLoaded shows the ad once it arrives. Each close starts the
 * next load. A failed load goes back to AdModule.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talmezo.common.AdModule;
import com.talmezo.common.Common;

public class AdMobInterstitialsAdsKaniPart extends AdListener implements AdInterfaceKaniPart {
    private InterstitialAd interstitial;

    /**
     * Must be assigned before the constructor runs, because the constructor passes it straight to
     * setAdUnitId.
     */
    public static String ADMOB_AD_UNIT_ID = null;

    /**
     * Set when a show was asked for but no ad was loaded; onAdLoaded clears it and shows the ad
     * that arrives later.
     */
    public boolean mTriedToShowAdButFailed = false;
    boolean mAdCanceled = false;

    public AdMobInterstitialsAdsKaniPart() {
        Log.d("ADMODULE-ADMOB", "#ADMODULE::Admob, AdmobKaniPart STARTING.");

        interstitial = new InterstitialAd(AdModule.mMainActivity);
        interstitial.setAdUnitId(ADMOB_AD_UNIT_ID);
        interstitial.setAdListener(this);
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        if (interstitial != null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest);
        }
    }

    public String getAdName() {
        return "admob";
    }

    public void cancelAd() {
        mAdCanceled = true;
    }

    public void showFullScreenAd() {
        mAdCanceled = false;

        if (interstitial != null && interstitial.isLoaded()) {
            mTriedToShowAdButFailed = false;
            interstitial.show();
        } else {
            // A new request starts only when none is in flight, so repeated show calls during a
            // load do not send extra requests.
            if (!interstitial.isLoading()) {
                requestNewInterstitial();
            }
            mTriedToShowAdButFailed = true;
        }
    }

    public void onAdLoaded() {
        // The late ad is shown only if a show is still pending and AdModule has not cancelled the
        // fullscreen ad in the meantime.
        if (mTriedToShowAdButFailed && !AdModule.mFullscreenAdCanceled) {
            mTriedToShowAdButFailed = false;
            interstitial.show();
        }
    }

    public void onAdOpened() {
        AdModule.onAdDisplayed();
    }

    public void onAdClosed() {
        AdModule.onAdClosed();
        // Preloads the next interstitial so that a later showFullScreenAd can find it already
        // loaded.
        requestNewInterstitial();
    }

    public void onPause() {
    }

    public void onResume(Activity act) {
    }

    public void resumeAfterStop(Activity act) {
    }

    public void stop() {
        mAdCanceled = true;
        // Clearing the pending flag means a load that finishes after stop does not show an ad.
        mTriedToShowAdButFailed = false;
    }


    public void onAdFailedToLoad(int failedToReceive) {
        Common.makeToast("ADMODULE::ADMOB ADMOB!! failedToReceive:" + failedToReceive);
        // Passes this part to AdModule, which decides what happens after the failed load.
        AdModule.adFailedToLoadStatic(this);
    }

    @Override
    public boolean isRewardedAdAvailable() {
        return false;
    }

    @Override
    public void showRewardedAd() {

    }
}
