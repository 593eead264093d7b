/*
 * Android helpers for full-screen display on API level 19 and later. One reads whether the
 * platform enables translucent system bars. The other two set the system UI flags that hide the
 * status and navigation bars, and a listener reapplies them whenever visibility changes.
 */
package com.talmezo.bubbles;

import android.annotation.TargetApi;
import android.app.Activity;
import android.view.View;
import android.view.Window;

// This class is specificly written for API level 19 or above
@TargetApi(19)
public class MinLevel19 {
	public static boolean areTranslucentBarsAvailable(Activity  act) {
	    boolean translucent_bars = false;
        try {
            // Looks up the framework's own bool resource; id 0 means the platform lacks it, so the
            // result stays false, as it also does if the lookup throws.
            int resId = act.getResources().getIdentifier("config_enableTranslucentDecor", "bool", "android");
            if (resId != 0) {
                // we can ask here
                translucent_bars = act.getResources().getBoolean(resId);
            }
            // if resId == 0 the flag does not exist, in this case false
        }
        catch (Exception e) {
            // in case of error, keep false
        }
        
	    return translucent_bars;
	}

	public static void setImmersiveModeOn(Activity act){
		try{
			Window w = act.getWindow();
			w.getDecorView().setSystemUiVisibility(
				    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_FULLSCREEN
				    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			final View decorView = w.getDecorView();
			// Each visibility change, such as bars shown after a swipe, reapplies the flags
			// through restoreTransparentBars.
			decorView.setOnSystemUiVisibilityChangeListener
			   (new View.OnSystemUiVisibilityChangeListener() {
			    @Override
			    public void onSystemUiVisibilityChange(int visibility) {
						restoreTransparentBars();
			    }
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void restoreTransparentBars(){
		try{
			// Uses the activity in BubblesAndroid.act, not the one given to setImmersiveModeOn;
			// exceptions here are dropped without a log.
			Window w = BubblesAndroid.act.getWindow();
			w.getDecorView().setSystemUiVisibility(	
				    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_FULLSCREEN
				    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			w.getDecorView().setSystemUiVisibility(	
				    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					  | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_FULLSCREEN
				    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);	
		}
		catch(Exception e){
		}
	}
	
}
