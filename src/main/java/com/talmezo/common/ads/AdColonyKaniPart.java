/*
 * Adapts the AdColony video library to the AdInterfaceKaniPart ad slot. The constructor configures
 * the library only when ADCOLONY_AD_ID has been set, using the main activity held by AdModule.
 * showFullScreenAd plays a video if one is ready; otherwise it records the failure so that a later
 * availability callback can play it, unless a cancel came in between. Start and finish callbacks
 * are reported to AdModule as displayed, closed, or failed to load.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyKaniPart implements AdInterfaceKaniPart, AdColonyAdAvailabilityListener, AdColonyAdListener 
{
    /**
     * Set when showFullScreenAd found no ready ad; only while it is set may
     * onAdColonyAdAvailabilityChange show one later.
     */
    public boolean mTriedToShowAdButFailed = false;
    private final String TAG = "Talmezo.AdColonyKaniPart";
        
    /** The ID of the viewcontroller for adcolony. */
    public static String ADCOLONY_AD_ID = null; 
    
    /** The ID of the zone for adcolony. */
    public static String ADCOLONY_ZONE_ID = null; 
	
	/**
	 * True from onAdColonyAdStarted until the attempt-finished callback; it tells whether a
	 * finished attempt was a shown ad or a failure.
	 */
	boolean adStarted = false;
	/**
	 * Cleared by each showFullScreenAd and set by cancelAd or stop; while set, it blocks the
	 * deferred show.
	 */
	boolean mAdCanceled = false;
	
	public AdColonyKaniPart() {
		
		// Without an ad id nothing is configured or registered here, so no availability callback
		// reaches this object.
		if(ADCOLONY_AD_ID != null) {
			      	        
				String version = Common.getVersion();
	        	// With version 1.2 the options read "version:1.2,store:google".
	        	String clientOptions = "version:" + version + ",store:google";
				AdColony.configure(AdModule.mMainActivity,clientOptions, ADCOLONY_AD_ID, ADCOLONY_ZONE_ID);
				AdColony.addAdAvailabilityListener(this);
		}
	}
		
     
		
	@Override
	public void onPause() {
		
		AdColony.pause();
	}

	@Override
	public void onResume(Activity act) {
		
	     AdColony.resume(act);
	}

	@Override
	public String getAdName() { return "adcolony"; }
	
	@Override 
	/** Canceling an ad due to e.g. activity switch, so do not show via onAdColonyAdAvailabilityChange anymore */ 
	public void cancelAd()	{ 
		mAdCanceled = true;
	}	   

	@Override
	public void showFullScreenAd() {
		
		mAdCanceled = false;
		AdColonyVideoAd ad = new AdColonyVideoAd(ADCOLONY_ZONE_ID); //initialize an ad for a specific zone
		ad.withListener(this); //set a listener on the ad
   
		if (ad.isReady())
		{
			Log.e("Talmezo.AdColonyKaniPart","ADCOLONY KANI showFullScreenAd, ad.show()");
			ad.show(); //Show the ad!
		
			mTriedToShowAdButFailed = false;
		}
		else
		{
			mTriedToShowAdButFailed = true;
		}
		
	}
	
	@Override
	public void resumeAfterStop(Activity act) {
		onResume(act);
		
	}
	
	@Override
	public void stop() {
		onPause();
		
		// Stopping also drops any pending deferred show.
		mAdCanceled = true;
		mTriedToShowAdButFailed = false;
	}

	public boolean hasRewardedAdAvailable() {
		return false;
	}
	
	@Override
	public boolean isRewardedAdAvailable() {
		return false;
	}
    
	@Override
	public void showRewardedAd() {

	}

    @Override	
    /** Called when a change in ad status is detected. */
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
    	
    	// All four must hold: an earlier show failed, the zone now has an ad, and neither
    	// AdModule's global cancel nor this object's own cancel is set. The ad is built for the
    	// zone named in the callback.
    	if (mTriedToShowAdButFailed && available && !AdModule.mFullscreenAdCanceled && !mAdCanceled)
    	{
    		AdColonyVideoAd ad = new AdColonyVideoAd(zone_id); //initialize an ad for a specific zone
    		ad.withListener(this); //set a listener on the ad
       
    		if (ad.isReady())
    		{
    			Log.e("Talmezo.AdColonyKaniPart","ADCOLONY KANI onAdColonyAdAvailabilityChange, ad.show()");
    			ad.show(); //Show the ad!
    		
    			mTriedToShowAdButFailed = false;
    		}
    		
    	}
	}

    @Override
	public void onAdColonyAdAttemptFinished(AdColonyAd arg0) {

        // An attempt that never started counts as a load failure for AdModule; one that did start
        // counts as a close, and adStarted is reset for the next ad.
        if(!adStarted)
        	AdModule.adFailedToLoadStatic(this);
        
        if(adStarted)
        {
    		Log.e("Talmezo.AdColonyKaniPart","ADCOLONY KANI onAdColonyAdAttemptFinished");
            AdModule.onAdClosed();
            
            adStarted = false;
        }
	}

    @Override
	public void onAdColonyAdStarted(AdColonyAd arg0) {
		Log.e("Talmezo.AdColonyKaniPart","ADCOLONY KANI onAdColonyAdStarted");
        AdModule.onAdDisplayed();
        
        adStarted = true;
	}


}
