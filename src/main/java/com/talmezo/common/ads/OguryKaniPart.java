/*
 * Connects the Presage library to the AdInterfaceKaniPart slot for interstitial ads. Construction
 * sets the library's context to Common.mBaseActivity and starts it. Each full-screen request asks
 * for an "interstitial" with this object as handler, and the found, not-found and closed callbacks
 * become AdModule displayed, failed and closed events. Lifecycle, cancel and rewarded calls do
 * nothing, and a rewarded ad is never reported available.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;

import io.presage.Presage;
import io.presage.utils.IADHandler;

public class OguryKaniPart implements AdInterfaceKaniPart, IADHandler {
	
    public OguryKaniPart()
    {
    	Log.d("ADMODULE-OGURY", "#ADMODULE::Ogury, OguryKaniPart STARTING.");
        loadAdImpl();
    }
    
    @Override
    public String getAdName() { return "ogury"; }
 	
 	@Override
 	public void cancelAd()	{  }
 	
 	private void loadAdImpl() { 
        // Uses Common.mBaseActivity as it stands at construction time; a later change to that
        // field is not passed on.
        Presage.getInstance().setContext(Common.mBaseActivity);
        Presage.getInstance().start();
        
        
 		Log.d("ADMODULE-OGURY", "#ADMODULE::Ogury, loadAd AAAA");
 	}
    	
 	private void showAdImpl() {
         		Log.d("ADMODULE-OGURY", "#ADMODULE::Ogury, showAdImpl, Trying to show ad!");
         		
         	   // The outcome comes back through this object's onAdFound, onAdNotFound and
         	   // onAdClosed.
         	   Presage.getInstance().adToServe("interstitial",this);
    }
 	
 	@Override
 	public void showFullScreenAd() {
 		
 		showAdImpl();
	}

	@Override
	public void resumeAfterStop(Activity act) {

	}
 	@Override
 	public void stop() {

 	}
 	@Override
 	public void onPause() {
 	}
 	@Override
 	public void onResume(Activity act) {

 	}
	@Override
	public boolean isRewardedAdAvailable() { return false; }
	@Override
	public void showRewardedAd() {}

	@Override
	public void onAdClosed() {
		AdModule.onAdClosed();
	}

	@Override
	public void onAdFound() {

		
		Log.d("ADMODULE-OGURY", "ADMODULE::Ogury onAdFound! #####");
		// Finding an ad is reported to AdModule as displayed at once, since no separate shown
		// callback is handled.
		AdModule.onAdDisplayed();
		
	}

	@Override
	public void onAdNotFound() {
		
		Log.d("ADMODULE-OGURY", "ADMODULE::Ogury onAdNotFound! ####### ");
		AdModule.adFailedToLoadStatic(this);
		
	}

	
}
