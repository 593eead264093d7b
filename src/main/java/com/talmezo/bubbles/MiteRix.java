package com.talmezo.bubbles;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.miteRix.ads.MiteRixAdView;

/**
 * Wraps one MiteRixAdView. init must run before any other method, because they all use adView.
 */
public class MiteRix implements IAds, MiteRixAdView.AdEventsListener {

	public MiteRix(Context c, RelativeLayout ml) {
		context = c;
		masterLayout = ml;
		layoutAdded = false;
		width = 320;
	}
	// context sets at constructor
	private final Context context;
	// layout what user can see on screen
	private RelativeLayout masterLayout = null;
	// advertisement view what user click
	private MiteRixAdView adView;
	// if layout not exists add it 
	private boolean layoutAdded = false;
	// width of the ad view
	private int width = 0;

	//////////////////////////////////////////////////////////////
	// interface functions OVERRIDEN FROM INTERFACE
	//////////////////////////////////////////////////////////////

	// function for initialisation
	public void init() {

		// create new adView
		adView = new MiteRixAdView(context);
		// set listener for block ad
		adView.setListener(this);
		adView.setVisibility(View.VISIBLE);
		adView.setRefreshInterval(120);
	}

	public View getAdView() {
		return adView;
	}

	public void refresh() {
		adView.refreshAd();
	}

	// function for showing ad
	public void show() {
		if (hasAd()) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Puts the ad top at 68% of screen height, e.g. 544 px on an 800 px tall screen.
			params.topMargin = (int)(Gdx.graphics.getHeight()*0.68F);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// The view is added to masterLayout only once, since adding a view that already has a
			// parent throws. Later calls only move it.
			if (!layoutAdded) {
				layoutAdded = true;
				masterLayout.addView(getAdView(), params);
			} else {
				adView.setLayoutParams(params);
			}
			TextureManager.hasAd = true;
		}
	}

	// function for hiding ad
	public void hide() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Hiding keeps the view attached and pushes it above the top edge with a negative margin,
		// so show can bring it back with new params.
		params.topMargin = -100;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		adView.setLayoutParams(params);
	}

	// function for knowing if device has new ad
	public boolean hasAd() {
		return adView.hasAd();
	}

	// function for user action
	public void go() {
		// Clicks only when an ad is loaded; otherwise nothing happens.
		if (adView.hasAd()) {
			adView.click();
		}
	}

	/////////////////////////////////////////////////////////////
	// AdListener FUNCTIONS
	/////////////////////////////////////////////////////////////
	// there is no ad on the ad server 
	public void onFailedToReceiveAd(MiteRixAdView ad) {
		TextureManager.hasAd = false;
	}

	// there is new ad on the ad server
	public void onReceiveAd(MiteRixAdView ad) {
		TextureManager.hasAd = true;
	}
}
