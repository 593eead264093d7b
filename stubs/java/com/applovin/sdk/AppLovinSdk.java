package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README): one SDK with one ad service.
 */
public class AppLovinSdk {
	private static AppLovinSdk instance;
	private final AppLovinAdService adService = new AppLovinAdService();

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null)
			instance = new AppLovinSdk();
		return instance;
	}

	/**
	 * This does nothing here, while AppLovin's call starts the SDK's initialization.
	 */
	public void initializeSdk() {
	}

	public AppLovinAdService getAdService() {
		return adService;
	}
}
