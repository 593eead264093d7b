package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README): a load is answered on the main looper at
 * once with a placeholder ad, or with no fill while noFill is set (tests set it). The last ad
 * handed out stays ready to display until it is shown.
 */
public class AppLovinAdService {
	public static final int NO_FILL = 204;
	public static boolean noFill = false;

	AppLovinAd readyAd;

	/**
	 * The size is ignored and nothing is fetched, unlike AppLovin, which loads ads over the
	 * network.
	 */
	public void loadNextAd(AppLovinAdSize size, final AppLovinAdLoadListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (noFill) {
					listener.failedToReceiveAd(NO_FILL);
				} else {
					readyAd = new AppLovinAd();
					listener.adReceived(readyAd);
				}
			}
		});
	}

	public AppLovinAd takeReadyAd() {
		AppLovinAd ad = readyAd;
		readyAd = null;
		return ad;
	}

	public boolean hasReadyAd() {
		return readyAd != null;
	}
}
