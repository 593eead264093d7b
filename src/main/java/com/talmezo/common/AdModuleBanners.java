/*
 * Places one AdMob smart banner in the activity's RelativeLayout and moves or removes it on
 * request. The constructor wraps an AdView in a LinearLayout, starts loading and creates the
 * static handler. The static showBannerAd and hideBannerAd store the requested placement in static
 * fields and post messages, and handleMessageFromHandler applies them to the layout. The position
 * of the last add is kept, so a repeated identical show does nothing.
 */
package com.talmezo.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdModuleBanners implements IMessageHandler {

	public static final int SHOW_BANNER = 1;
	public static final int HIDE_BANNER = 2;
	/**
	 * 0 until the constructor runs, then 1 for a smart banner; read through
	 * AdModule.getBannerSizeType.
	 */
	public static int AD_SIZE = 0;

	/**
	 * Must be set before the constructor runs, because setAdUnitId reads it there.
	 */
	public static String BANNER_AD_UNIT_ID_ADMOB= null;

	
	/**
	 * -1 aligns the banner to the bottom, -2 to the top, and any other value is used as a top
	 * margin in pixels (see addAdViewToMaster).
	 */
	private static int mBannerYCoordinate = 100; // Y = 0, means that the top of the banner is at the top of the screen
	/**
	 * Applied as a RelativeLayout rule verb; showBannerAd replaces it with a rule constant for
	 * placements 0, 1 and 2.
	 */
	private static int mBannerXPosition = 14;
	private static int mScreenId = -1;
	public static WeakHandler mHandler = null;
	
	private int  		mBannerXPositionPrev = 14;
	private int 		mBannerYPositionPrev = mBannerYCoordinate;
	private boolean 	mAdsVisible = false;
	
	private LinearLayout mAdLayout;
	private AdView mAdView;

	private RelativeLayout mMasterLayout;


	public AdModuleBanners(Activity act, RelativeLayout masterLayout) {
		mMasterLayout = masterLayout;
		Configuration config = masterLayout.getResources().getConfiguration();		
		int screenlayout = config.screenLayout;	     
	     
		screenlayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		AdSize adSize = AdSize.SMART_BANNER;
		AD_SIZE = 1; //smart banner
	     
		mAdView = new AdView(act);
		mAdView.setAdSize(adSize);
		mAdView.setAdUnitId(BANNER_AD_UNIT_ID_ADMOB);

		mAdLayout = new LinearLayout(act);
		LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		mAdLayout.addView(mAdView, params);

		Bundle extras = new Bundle();
		extras.putString("color_bg", "FFAA00");
		extras.putString("color_bg_top", "FFAA00");
		extras.putString("color_border", "FFAA00");
		extras.putString("color_link", "0000AA");
		extras.putString("color_text", "000000");
		extras.putString("color_url", "000000");
		AdMobExtras admobExtras = new AdMobExtras(extras);

		AdRequest adRequest = new AdRequest.Builder()
				.addNetworkExtras(admobExtras)
				.build();

		try {
			mAdView.loadAd(adRequest);	
		} catch (Exception exc)	{
			KaniAnalytics.sendGoogleAnalyticsEventNew("error", "mAdView.loadAd", exc.getMessage(), 1);
		}

		mHandler = new WeakHandler(this);
		mAdView.setAdListener(new AdListener() {
			 @Override
			 public void onAdLoaded() {
				 System.out.println("AdListener - Ad Loaded!");
			}
			 @Override
			 public void onAdFailedToLoad(int errorCode) {
				 System.out.println("-----------------------" );
				 System.out.println("AdListener - Ad failed to load: " + errorCode);
				 System.out.println("-----------------------" );
			 }
		 });
	} 
	
	/**
	 * The caller must first detach mAdLayout, since Android throws if a view that already has a
	 * parent is added again. Records the position so an identical later request can be skipped.
	 */
	public void addAdViewToMaster(int newBannerXPosition, int newBannerYPosition) {
		//Add new banner to different position. 
		System.out.println( "Add view to master: !!!!!!!!!!!!!!!!!!!!!!!!!!!" + newBannerXPosition + " , " + newBannerYPosition);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (newBannerYPosition == -1)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		else if (newBannerYPosition == -2)
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else {
			params.topMargin = newBannerYPosition;
		}

		// The X value goes in as a rule verb, so it must be a RelativeLayout rule constant.
		params.addRule(newBannerXPosition);
		mBannerXPositionPrev = newBannerXPosition;
		mBannerYPositionPrev = newBannerYPosition;

		mMasterLayout.addView(mAdLayout, params);
		mAdsVisible = true;
		
	}

	/**
	 * An xPlacement other than 0, 1 or 2 keeps the previous X rule.
	 */
	public static void showBannerAd(int upperEdgeYPosition, int xPlacement, int screenId) {
		if (mHandler != null) {
			System.out.println("showBannerAd! x: " + xPlacement );
			mBannerYCoordinate = upperEdgeYPosition;
			mScreenId = screenId;
			
			if (xPlacement == 0)
				mBannerXPosition = RelativeLayout.CENTER_HORIZONTAL;
			else if (xPlacement == 1)
				mBannerXPosition = RelativeLayout.ALIGN_PARENT_LEFT;
			else if (xPlacement == 2)
				mBannerXPosition = RelativeLayout.ALIGN_PARENT_RIGHT;

			mHandler.sendEmptyMessage(SHOW_BANNER);
		}
	}

	public static void hideBannerAd() {
		if (mHandler != null) {
			System.out.println( "hideBannerAd!");
			mHandler.sendEmptyMessage(HIDE_BANNER);
		}
	}

	@Override
	public void handleMessageFromHandler(Message msg) {
		try {
			switch (msg.what) {
			case SHOW_BANNER:
				
				//Remove from master layout if present and
				//add to layout if not visible
					
					int newBannerXPosition = mBannerXPosition; 
					int newBannerYPosition = mBannerYCoordinate;

					// Already shown at this spot means nothing to do; otherwise the layout is
					// detached before being re-added at the new spot.
					if (mAdsVisible == true && 
								newBannerXPosition == mBannerXPositionPrev && 
								newBannerYPosition == mBannerYPositionPrev)
					{
						//Nothing to do
						break;
					}
					else if (mAdLayout.getParent() != null)
					{
						//Banner position has changed remove existing one
						mMasterLayout.removeView(mAdLayout);
					}
					
					addAdViewToMaster(newBannerXPosition, newBannerYPosition);

				break;
				
			case HIDE_BANNER:
				// Hides only if visible; once mAdsVisible is false, the next show re-adds the
				// banner even at the same position.
				if (mAdsVisible) {
					//Remove from layout if present
					if (mAdLayout.getParent() == mMasterLayout) 
						mMasterLayout.removeView(mAdLayout);
					mAdsVisible = false;
				} 
				break;

			}
		} catch (Exception e) {
			System.out.println("Error in handleMessageFromHandler");
			if (msg != null) System.out.println("   msg: " + msg.what);

			e.printStackTrace();			
		}

	}


	/**
	 * Forwards the activity lifecycle to the AdView.
	 */
	public void onPause(Activity act) {
		if (mAdView != null) {
			mAdView.pause();
		}
		
	}

	public void onResume(Activity act) {
		if (mAdView != null) {
			mAdView.resume();
		}

	}
}
