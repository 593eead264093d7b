package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README): ad sizes.
 */
public class AppLovinAdSize {
	public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize();
}
