/*
 * The contract for one full-screen ad network: its name, showing and cancelling an ad, stop and
 * resume around lifecycle changes, and rewarded ads, which are checked with isRewardedAdAvailable
 * before showRewardedAd is called.
 */
package com.talmezo.common.ads;

import android.app.Activity;

/**
 * One full-screen ad network as AdModule drives it.
 */
public interface AdInterfaceKaniPart {
	public String getAdName();
	public void showFullScreenAd();
	public void cancelAd();
	public void stop();
	public void resumeAfterStop(Activity act);
	public void onPause();
	public void onResume(Activity act);
	public boolean isRewardedAdAvailable();
	public void showRewardedAd();
}
