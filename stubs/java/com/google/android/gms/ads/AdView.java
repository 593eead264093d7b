package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for Google's ad SDK (stubs/, see README): a banner view that loads a placeholder ad at
 * once.
 */
public class AdView extends TextView {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.YELLOW);
		setTextColor(Color.BLACK);
	}

	/**
	 * Ignored here, so loadAd runs without a size or unit ID, while Google's AdView throws
	 * IllegalStateException when either is unset.
	 */
	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				setText("Placeholder banner ad");
				if (listener != null)
					listener.onAdLoaded();
			}
		});
	}

	public void pause() {
	}

	public void resume() {
	}
}
