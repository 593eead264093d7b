package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README): interstitials of the SDK's ready ad.
 */
public class AppLovinInterstitialAd {

	public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
		return new AppLovinInterstitialAdDialog(sdk, context);
	}

	public static boolean isAdReadyToDisplay(Context context) {
		return AppLovinSdk.getInstance(context).getAdService().hasReadyAd();
	}
}
