package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import stubs.PlaceholderAd;

/**
 * Stand-in for Google's ad SDK (stubs/, see README): a load is answered on the main looper at once
 * with a placeholder ad, or with no fill while noFill is set (tests set it); show() opens a plain
 * dialog.
 */
public class InterstitialAd {
	public static boolean noFill = false;

	private final Context context;
	private AdListener listener;
	private boolean loading, loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * Ignored here, so loadAd runs without a unit ID, while Google's InterstitialAd throws
	 * IllegalStateException when it is unset.
	 */
	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loading = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				loading = false;
				loaded = !noFill;
				if (loaded)
					listener.onAdLoaded();
				else
					listener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isLoading() {
		return loading;
	}

	public void show() {
		loaded = false;
		PlaceholderAd.show(context, "admob", new Runnable() {
			public void run() {
				listener.onAdOpened();
			}
		}, new Runnable() {
			public void run() {
				listener.onAdClosed();
			}
		});
	}
}
