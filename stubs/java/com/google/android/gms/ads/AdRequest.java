package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

/**
 * Stand-in for Google's ad SDK (stubs/, see README): an ad request and its builder.
 */
public class AdRequest {
	private AdRequest() {
	}

	public static class Builder {
		public Builder addNetworkExtras(AdMobExtras extras) {
			// The extras are dropped here, while Google's builder adds them to the request.
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
