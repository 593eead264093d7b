package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README).
 */
public interface AppLovinAdDisplayListener {
	void adDisplayed(AppLovinAd ad);

	void adHidden(AppLovinAd ad);
}
