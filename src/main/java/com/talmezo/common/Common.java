/*
 * Static helpers around a single Activity. The constructor stores the activity and itself in
 * static fields, and isTV, getVersion and makeToast all use that activity, so the constructor must
 * run first. complain logs an error and forwards it to KaniAnalytics.
 */
package com.talmezo.common;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.Toast;

/**
 * Small helpers shared by the game and the ad code. The activity creates the one instance, which
 * sets mBaseActivity and gCommonInstance.
 */
public class Common {
	public static Activity mBaseActivity = null;
	public static Common gCommonInstance = null;

	public Common(Activity act) {
		mBaseActivity = act;
		gCommonInstance = this;
	}

	public static boolean isTV() {
		// mBaseActivity is used without a null check, so this may only be called after the
		// constructor has run.
		UiModeManager uiModeManager = (UiModeManager) mBaseActivity.getSystemService(Context.UI_MODE_SERVICE);
		return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static String getVersion() {
		try {
			// Any failure, including a missing activity, gives "".
			return mBaseActivity.getPackageManager().getPackageInfo(mBaseActivity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	// Shown on the UI thread, so any thread may call it.
	public static void makeToast(final String text) {
		// Before the constructor has run, the toast is dropped silently.
		if (mBaseActivity == null)
			return;
		mBaseActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mBaseActivity, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	// A setup fault the developers should see: logged and sent as an analytics event.
	public void complain(String complaint) {
		Log.e("COMMON", complaint);
		KaniAnalytics.sendGoogleAnalyticsEventNew("ERROR", "complain", complaint, 1);
	}
}
