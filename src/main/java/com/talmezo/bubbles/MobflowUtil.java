/*
 * Shows a full-screen web flow once per install, either by starting itself as a separate activity
 * or by taking over the caller's window. launchMobflowIfNeeded reads the "isfirstrun" preference,
 * clears it and checks connectivity. It then either starts this activity, whose onCreate calls
 * launchMobflow, or calls launchMobflow on the caller directly. launchMobflow builds a black
 * layout holding a JavaScript-enabled WebView, loads the flow URL with the device id appended, and
 * keeps links to the flow host inside the view. Pages call back through the "MobFlow" object to
 * show a toast or finish the activity, and phone helpers split a ten-digit string into three
 * parts.
 */
package com.talmezo.bubbles;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MobflowUtil extends Activity {

	/**
	 * Base URL of the flow; launchMobflow appends the device id to it, and
	 * shouldOverrideUrlLoading compares each link's host against this URL's host.
	 */
	private static final String sDefaultLocation = "https://www.rewardsflow.com/?Flow=YOUR_FLOW_ID&isPrePop=true";
	
	private static final Boolean SHOW_ALWAYS_FOR_DEBUG = false; // always show the ad. cool for debugging. This must be false for release version!
	private static final Boolean RUN_IN_OTHER_ACTIVITY = true;
    
    /**
     * Reads the per-device ANDROID_ID from secure settings; launchMobflow sends it as the dvID
     * query parameter.
     */
    private static String getDeviceIdMy(Activity act) {
    	
    	String deviceId = android.provider.Settings.Secure.getString(act.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        
    	return deviceId;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    	/**
    	 * Runs when launchMobflowIfNeeded starts this class as its own activity; any exception
    	 * while building the web view finishes the activity at once, so the user is returned to
    	 * the previous screen.
    	 */
    	@Override
    	public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              
              try
              {
            	  launchMobflow(this);
              }
              catch (Exception e)
              {
            	  this.finish();
              }

            	  
    	}
 
	
        @Override
        protected void onResume() {
              super.onResume();
        }

        /**
         * Only a cancelled result closes this activity; RESULT_OK and any other code leave it
         * open.
         */
        @Override
        protected void onActivityResult (int requestCode, int resultCode, Intent data) {
               if (resultCode == Activity.RESULT_OK) {

               } else if (resultCode == Activity.RESULT_CANCELED) {
            	   finish();
               }
               super.onActivityResult(requestCode, resultCode, data);
        }
        
    	public static boolean isFirstRun(Activity act) {
    		
    		return true;
    	}
    	
    	/**
    	 * Returns true only when the flow was actually started: not on a return from the web view,
    	 * only on first run or with the debug flag, and only while online. The first-run flag is
    	 * cleared before the connectivity check, so an offline first launch uses up the single
    	 * showing and later calls return false. Any exception is printed and gives false.
    	 */
    	public static boolean launchMobflowIfNeeded(Activity act, boolean runInOtherActivity) {

    		try
    		{
    			Bundle myBundle = act.getIntent().getExtras();
    			String sReturnFromWebView = "";
    			// Extras may be absent, in which case sReturnFromWebView stays empty and the check
    			// goes on; a "1" under returnFromWebView skips everything and returns false.
    			if (myBundle != null)
    				sReturnFromWebView = (String) myBundle.get("returnFromWebView");
    			
    			if (!"1".equals(sReturnFromWebView))
    			{
    				
    				SharedPreferences appPreferences =  PreferenceManager.getDefaultSharedPreferences(act.getBaseContext());
    				//run the first time only
    				boolean isFirstRun = appPreferences.getBoolean("isfirstrun", true);
    				
    				if (isFirstRun || SHOW_ALWAYS_FOR_DEBUG)
    				{
    					SharedPreferences.Editor editor = appPreferences.edit();
    					editor.putBoolean("isfirstrun", false);
    					// commit writes synchronously, so the cleared flag is stored before the
    					// flow starts.
    					editor.commit();
    					
    					if (isOnline(act)) 
    					{
    						// With true, a new MobflowUtil activity hosts the web view and the
    						// caller keeps its own layout; with false, launchMobflow replaces the
    						// caller's content view and window flags.
    						if (runInOtherActivity)
    	    				{
    	    					Intent flowIntent = new Intent(act.getBaseContext(), MobflowUtil.class);
    	    					flowIntent.putExtra("extraParams", "");
    	    					act.startActivity(flowIntent); 
    	    				}
    						else
    						{
    							 launchMobflow(act);
    						}
 
    							
    						return true;
    					}
    				
    				}
    			}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    		
			
			return false;
    		
    	}

        /**
         * requestWindowFeature must run before setContentView, which is why the window features
         * come first; called on an activity that already has content it throws, and both callers
         * catch that.
         */
        private static void launchMobflow(Activity act) {
        	

            act.requestWindowFeature(Window.FEATURE_PROGRESS);
            act.requestWindowFeature(Window.FEATURE_NO_TITLE);
            final Window window = act.getWindow();          
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
        	        WindowManager.LayoutParams.FLAG_FULLSCREEN);      
            window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
                    	        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,   RelativeLayout.LayoutParams.FILL_PARENT);


            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,   RelativeLayout.LayoutParams.FILL_PARENT);
            RelativeLayout rellayout = new RelativeLayout(act);
            rellayout.setBackgroundColor(Color.parseColor("#000000"));
            WebView webView = new WebView(act);
            webView.setBackgroundColor(Color.parseColor("#000000"));
            rellayout.addView(webView, lp);

            act.setContentView(rellayout, rlp);
            
            webView.getSettings().setJavaScriptEnabled(true);
            
            final Context myApp = act;
            // Turns JavaScript alert() calls into a non-cancelable native dialog; the page stays
            // blocked until OK confirms the JsResult, and returning true tells the WebView the
            // alert was handled.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, final JsResult result)           
                { 
                   
                	new AlertDialog.Builder(myApp)
                    .setTitle("javaScript dialog")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                       new DialogInterface.OnClickListener() 
                    {
                       @Override
                       public void onClick(DialogInterface dialog, int which) 
                       {
                          result.confirm();
                       }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

                   return true;
                };
             });
        
            webView.setWebViewClient(new WebViewClient() {
            	// Load errors get no handling here, so the view keeps whatever it currently shows.
            	@Override
            	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { 
            	}
            	@Override
            	public boolean shouldOverrideUrlLoading(WebView view, String url) {
            		// Only the flow's own pages load in this view, which holds the MobFlow bridge;
            		// any other link opens in the browser.
            		Uri uri = Uri.parse(url);
            		// An https link on the same host as sDefaultLocation reloads in this view; an
            		// http link to that host, or any link to another host, goes to ACTION_VIEW. If
            		// no app handles that intent the link is dropped silently, and returning true
            		// in both cases stops the WebView's default loading.
            		if ("https".equals(uri.getScheme()) && Uri.parse(sDefaultLocation).getHost().equals(uri.getHost())) {
            			view.loadUrl(url);
            		} else {
            			try {
            				myApp.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            			} catch (ActivityNotFoundException e) {}
            		}
                	return true;
                }

             });
      
           
            // Exposes JavaScriptInterface to page scripts under the name MobFlow, through which
            // the flow ends via exitFlow or showToast.
            webView.addJavascriptInterface(new JavaScriptInterface(act), "MobFlow");
            
            String deviceId = getDeviceIdMy(act);
            // The base URL already carries a query string, hence the & separator; the id is
            // appended as is, without encoding.
            String url = sDefaultLocation + "&dvID=" + deviceId;
            
            webView.loadUrl(url);
            
  	}
	/**
	 * Finishes whichever activity hosts the flow: this class's own activity, or the caller when
	 * the flow ran in place.
	 */
	private  static void returnToMainActivity(Activity act) {
		act.finish();

	}
	
	/**
	 * Keeps the activity that built the web view; its methods are called from page JavaScript, and
	 * both end by finishing that activity.
	 */
	private static class JavaScriptInterface {
	        
			 Activity mAct;
			 JavaScriptInterface(Activity act) {
				 mAct = act;
		     }
		     public void showToast(String toast) {           
		           
		           Toast.makeText(mAct, toast, Toast.LENGTH_SHORT).show(); 	      
		           returnToMainActivity(mAct);
		     }
		     
		     public void exitFlow() {  
		        returnToMainActivity(mAct);
		     }

	}
	/**
	 * These helpers take a ten-digit string as area code, prefix and suffix, so "5551234567" gives
	 * "555", "123" and "4567". A string too short for a part gives an empty string for that part.
	 */
	public static String getPhonePrefix(String sPhone)
	{
		return (sPhone.length() >= 7) ? sPhone.substring(3, 6) : "";
	}
	public static String getPhoneAreaCode(String sPhone)
	{
		return (sPhone.length() >= 3) ? sPhone.substring(0, 3) : "";
	}
	public static String getPhoneSuffix(String sPhone)
	{
		return (sPhone.length() >= 10) ? sPhone.substring(6, 10) : "";
	}
	
	/**
	 * Returns false when no network is active; otherwise true while the active network is
	 * connected or connecting, so a pending connection already counts as online.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null) {
			return false;
		} else {
			return cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
	}
	
	
	/**
	 * Looks up this app's own PackageInfo with flags 0 and returns its package name.
	 */
	private static String GetDefaultPackageName(Context mContext)
	{
	        PackageInfo manager = null;
	        
			try {
				manager = mContext.getPackageManager().getPackageInfo(
				        mContext.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} 
	        
	    
	     return manager.packageName;

	}
	

}
