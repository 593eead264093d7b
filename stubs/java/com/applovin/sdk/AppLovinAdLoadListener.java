package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README).
 */
public interface AppLovinAdLoadListener {
	void adReceived(AppLovinAd ad);

	void failedToReceiveAd(int errorCode);
}
