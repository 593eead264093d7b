package com.miteRix.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Stand-in for the MiteRix banner SDK's view (stubs/, see README): it loads a placeholder banner
 * on the main looper at once when its listener is set and on each refresh, or fails to while
 * noFill is set (tests set it).
 */
public class MiteRixAdView extends TextView {
	public static boolean noFill = false;

	public interface AdEventsListener {
		void onFailedToReceiveAd(MiteRixAdView ad);

		void onReceiveAd(MiteRixAdView ad);
	}

	private AdEventsListener listener;
	private boolean hasAd;

	public MiteRixAdView(Context context) {
		super(context);
		setBackgroundColor(Color.CYAN);
		setTextColor(Color.BLACK);
	}

	public void setListener(AdEventsListener listener) {
		this.listener = listener;
		refreshAd();
	}

	// The stand-in loads again only on refreshAd().
	public void setRefreshInterval(int seconds) {
	}

	public void refreshAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				hasAd = !noFill;
				setText(hasAd ? "Placeholder banner ad" : "");
				if (hasAd)
					listener.onReceiveAd(MiteRixAdView.this);
				else
					listener.onFailedToReceiveAd(MiteRixAdView.this);
			}
		});
	}

	public boolean hasAd() {
		return hasAd;
	}

	public void click() {
		performClick();
	}
}
