package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

import stubs.PlaceholderAd;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README): shows an ad as a plain dialog.
 */
public class AppLovinInterstitialAdDialog {
	private final AppLovinSdk sdk;
	private final Context context;
	private AppLovinAdDisplayListener listener;

	AppLovinInterstitialAdDialog(AppLovinSdk sdk, Context context) {
		this.sdk = sdk;
		this.context = context;
	}

	public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
		this.listener = listener;
	}

	/** Shows the SDK's ready ad. */
	public void show() {
		showAndRender(sdk.getAdService().takeReadyAd());
	}

	/**
	 * This shows placeholder text whatever ad is passed, where AppLovin renders that ad, and the
	 * ad only reaches the listener.
	 */
	public void showAndRender(final AppLovinAd ad) {
		if (sdk.getAdService().hasReadyAd())
			sdk.getAdService().takeReadyAd();
		PlaceholderAd.show(context, "applovin", new Runnable() {
			public void run() {
				if (listener != null)
					listener.adDisplayed(ad);
			}
		}, new Runnable() {
			public void run() {
				if (listener != null)
					listener.adHidden(ad);
			}
		});
	}
}
