package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad SDK (stubs/, see README): ad events.
 */
public abstract class AdListener {
	/**
	 * Google's SDK defines this code on AdRequest, not on AdListener.
	 */
	public static final int ERROR_CODE_NO_FILL = 3;

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
