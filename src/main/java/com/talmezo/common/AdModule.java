/*
 * Runs fullscreen interstitial and rewarded ads by walking an ordered list of ad networks, falling
 * back to the next one whenever the active provider fails or hangs, and passes banner calls on to
 * AdModuleBanners. The public static entry points mostly just post message codes to a WeakHandler,
 * and handleMessageFromHandler runs the matching private step when the handler delivers them. The
 * constructor registers the single instance in mAdModuleInstance, and static callbacks such as
 * adFailedToLoadStatic, onAdDisplayed and onAdClosed reach the instance through that field.
 * Providers are built once per network and cached in mCreatedAdProviders; they are then stopped
 * and resumed as the index mAdNetworkNumber moves through the list.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.talmezo.common.ads.AdCallbackInterface;
import com.talmezo.common.ads.AdInterfaceKaniPart;
import com.talmezo.common.ads.AdMobInterstitialsAdsKaniPart;
import com.talmezo.common.ads.AdNetworkHelper;
import com.talmezo.common.ads.AdNetworkHelper.AdNetwork;
import com.talmezo.common.ads.ApplovinKaniPart;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class AdModule implements IMessageHandler {
	/**
	 * Message codes dispatched by the switch in handleMessageFromHandler.
	 */
	public static final int SHOW_FULLSCREEN = 4;
	public static final int LOAD_FULLSCREEN = 9;
	public static final int SHOW_REWARDED_AD = 10;
	public static final int SHOW_FULLSCREEN_VUNGLEVIDEO = 8;
	public static final int CANCEL_AD = 11;
	public static final int MAKE_SURE_ADPART_IS_NOT_STUCK = 12;
	
	/**
	 * When posted, these forward to mAdCallbackInterface without touching any ad state.
	 */
	public static final int REPORT_AD_SHOWN = 20; 
	public static final int REPORT_AD_CLOSED = 21;

	
	/**
	 * Time in ms of the first attempt of the current show; showRightFullScreenAd compares it with
	 * now to give up on a pending show after one MINUTE.
	 */
	public long timeOfLastFullScreenCall = -1;
	/**
	 * Set when a show was requested while no provider was ready; the next successful load in
	 * loadFullscreenImpl_WithRightAdProvider shows at once and clears it.
	 */
	private boolean mAlreadyTriedToShowFullScreenAdButNothingInited = false;
	/**
	 * True while a show is in flight; during that time a failure or a stuck timeout moves on to
	 * the next network and re-shows there. Cleared on display or close.
	 */
	private boolean mShouldShowNextAdIfFails = false;
	private AdInterfaceKaniPart mCurrentAdProvider = null;
	/**
	 * One provider per network, reused on later fallbacks so each network's provider object is
	 * built only once.
	 */
	private volatile Map<AdNetwork, AdInterfaceKaniPart> mCreatedAdProviders = null;
	/**
	 * Index into mNetworkHelper.mAdNetworkList; -1 means before the first, so LOAD_FULLSCREEN,
	 * which loads index + 1, starts again at 0.
	 */
	private int mAdNetworkNumber = -1;
	private AdNetwork mCurrentAdNetwork;
	/**
	 * Network that was current when the stuck check was armed; the check acts only if that network
	 * is still current.
	 */
	private AdNetwork mAdPartStuckCheckLaunched_ForAdNetwork = null;

	/**
	 * Wall-clock time of the last display or close, used as the base of the spacing rule in
	 * SHOW_FULLSCREEN.
	 */
	public static long lastTimeShownFullScreenAd = -1;
	
	public static AdNetworkHelper mNetworkHelper;
	public static final long SECOND = 1000;
	public static final long MINUTE = 1000 * 60;
	public static long MINUTES_BETWEEN_ADS = 8;
	public static long FIRST_DELAY_IN_MINUTES_BETWEEN_FIRST_TWO_ADS = 5;
	/**
	 * Counts SHOW_FULLSCREEN requests that passed the spacing check, whether or not an ad actually
	 * appeared.
	 */
	public static int AMOUNT_OF_ADS_SHOWN = 0;

	private static boolean mForceShowFullScreenFlag = false;
	public static Activity mMainActivity = null;
	public static AdModule mAdModuleInstance = null;
	
	public static volatile boolean mFullscreenAdCanceled = false;
	AdModuleBanners mBanners = null;
	
	public static WeakHandler mHandler = null;
	/**
	 * Set once the index runs past the end of the list; while it is set, showRightFullScreenAd
	 * restarts the list instead of showing.
	 */
	private static boolean mOutOfAdNetworksToTry = false;
	
	
	public static boolean BANNER_ADS_ENABLED 		= false;
	public static boolean FULLSCREEN_ADS_ENABLED 	= true;

	public static boolean mIS_TV_DISABLE_BANNERS 	= false;
	
	private static AdCallbackInterface mAdCallbackInterface = null;
	
	/**
	 * Switches to the provider at index tryAdNetwork: it stops the old provider, resumes the
	 * cached one or creates a new one, and shows at once if a show was waiting. For example, with
	 * 3 networks, failures at 0, 1 and 2 lead to a call with index 3, which sets
	 * mOutOfAdNetworksToTry and loads nothing; a negative index just returns.
	 */
	private void loadFullscreenImpl_WithRightAdProvider(int tryAdNetwork) {
		
		if (FULLSCREEN_ADS_ENABLED == false)
		{
			return;
		}
		
		// Asking again for the index already loaded keeps the current provider as it is.
		if (mCurrentAdProvider != null && tryAdNetwork == mAdNetworkNumber) return;
		
		int adNetworkListSize = mNetworkHelper.mAdNetworkList.size();
		if (tryAdNetwork < adNetworkListSize && tryAdNetwork >= 0) {
			mOutOfAdNetworksToTry = false;
		} else {
			if (tryAdNetwork >= adNetworkListSize) { //iterated through all ad networks
				mOutOfAdNetworksToTry = true;
			}
			return;
		}
		
		//load next
		mAdNetworkNumber = tryAdNetwork;	
		

		mCurrentAdNetwork = mNetworkHelper.mAdNetworkList.get(mAdNetworkNumber);
		// The old provider is stopped before the switch; if stop throws, the error is logged and
		// the reference is still dropped so the switch goes ahead.
		if (mCurrentAdProvider != null) {
			try {
				mCurrentAdProvider.stop();
			} catch (Exception exc) {
				Log.d("ADMODULE", "ADMODULE:: mCurrentAdProvider.stop() failed!");
				exc.printStackTrace();
			}
			mCurrentAdProvider = null;
		}
		
		
		// On TV, AdMob is used whatever network sits at this index.
		if (mIS_TV_DISABLE_BANNERS) {
			Log.d("ADMODULE", "ADMODULE::IsTV, defaulting adnetwork to admob");
			mCurrentAdNetwork = AdNetwork.ADMOB;
		}
		
		Log.d("ADMODULE", "#ADMODULE:: LOADING AD NETWORK: " + mCurrentAdNetwork);
		mCurrentAdProvider = mCreatedAdProviders.get(mCurrentAdNetwork);

		// A cached provider is resumed with the current activity rather than rebuilt.
		if (mCurrentAdProvider != null) {
			Log.d("ADMODULE", "#ADMODULE:: we already have provider! no need to create new!" + mCurrentAdNetwork);
			mCurrentAdProvider.resumeAfterStop(mMainActivity);
		} else {
			// DEFINITI_MEDIA and ADMOB map to the AdMob part, while APPFLOOD, APPLOVIN and
			// STARTAPP map to the Applovin part; any other network is reported to analytics and
			// also gets the Applovin part.
			if (mCurrentAdNetwork == AdNetwork.DEFINITI_MEDIA) {
				mCurrentAdProvider = new AdMobInterstitialsAdsKaniPart();
			} else if (mCurrentAdNetwork == AdNetwork.APPFLOOD) {
				mCurrentAdProvider = new ApplovinKaniPart();
			} else if (mCurrentAdNetwork == AdNetwork.APPLOVIN) {
				mCurrentAdProvider = new ApplovinKaniPart();
			} else if (mCurrentAdNetwork == AdNetwork.STARTAPP) {
				mCurrentAdProvider = new ApplovinKaniPart();
			} else if (mCurrentAdNetwork == AdNetwork.ADMOB) {
				mCurrentAdProvider = new AdMobInterstitialsAdsKaniPart();
			} else {
				KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "unknown_network_using_applovin", mNetworkHelper.mCountryCode, 1);
				mCurrentAdProvider = new ApplovinKaniPart();
			}

			if (mCurrentAdProvider != null) {
				mCreatedAdProviders.put(mCurrentAdNetwork, mCurrentAdProvider);
			}
		}
		// A show is waiting: mark it in flight, restart the one-minute window and arm the
		// two-minute stuck check.
		if (mAlreadyTriedToShowFullScreenAdButNothingInited) {
			Log.d("ADMODULE", "ADMODULE::ShowFullscreen immediately after init. Network: " + mCurrentAdProvider.getAdName());
			mShouldShowNextAdIfFails = true;
			mAlreadyTriedToShowFullScreenAdButNothingInited = false;
			this.timeOfLastFullScreenCall = System.currentTimeMillis();
			mCurrentAdProvider.showFullScreenAd();
			launchAdPartStuckCheck();
		}
	}
	
	/**
	 * Runs after cancelFullScreenAd posts CANCEL_AD. The flag is checked again because
	 * showFullScreenAd may clear it before delivery, and in that case the cancel is dropped.
	 */
	private void CancelAdToAllAdProviders() {
		if (mFullscreenAdCanceled) {
			Set<Entry<AdNetwork, AdInterfaceKaniPart>> allValues = mCreatedAdProviders.entrySet();
			for (Entry<AdNetwork, AdInterfaceKaniPart> entry : allValues) {
				entry.getValue().cancelAd();
			}
			mFullscreenAdCanceled = false;
		} 
	}
	
	private void showRewardedAd() {
		if (mCurrentAdProvider != null && mCurrentAdProvider.isRewardedAdAvailable()) {
			mCurrentAdProvider.showRewardedAd();
		}
	}
	
	/**
	 * Shows on the current provider and marks the show in flight. The timestamp is set only on the
	 * first attempt, so retries don't extend the window: a request at t=0 stores 0, a retry at
	 * 30000 ms keeps 0, and a retry at 70000 ms sees 70000 > 60000 and moves to the next network
	 * instead.
	 */
	private void showRightFullScreenAd() {
		if (FULLSCREEN_ADS_ENABLED == false) return;
		
		boolean updateTimeOfLastFullScreenCall;
		if (mShouldShowNextAdIfFails == false) {
			updateTimeOfLastFullScreenCall = true;
		} else {
			updateTimeOfLastFullScreenCall = false;
		}
		

		if (mShouldShowNextAdIfFails == true && System.currentTimeMillis() - this.timeOfLastFullScreenCall > MINUTE)
		{
			adFailedToLoadStatic(null);
			return;
		}
		
		mShouldShowNextAdIfFails = true;
		if (mCurrentAdProvider != null && mOutOfAdNetworksToTry == false) {
			if (updateTimeOfLastFullScreenCall) this.timeOfLastFullScreenCall = System.currentTimeMillis();
			try {
				Log.d("ADMODULE", "#ADMODULE:: SHOWING AD, NETWORK: " + mCurrentAdProvider.getAdName() );
				mCurrentAdProvider.showFullScreenAd();
				launchAdPartStuckCheck();
			} catch (Exception e) {
				KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "showFullScreenAd_failed", e.toString(), 1);
			}
		} else {
			// No provider, or the list is used up: remember the request so the next load shows
			// right away. When the list is used up, the index goes back to -1, so the posted
			// LOAD_FULLSCREEN loads index 0.
			mAlreadyTriedToShowFullScreenAdButNothingInited = true;
			if (mOutOfAdNetworksToTry) { 
				mAdNetworkNumber = -1;
				if (mHandler != null) mHandler.sendEmptyMessage(LOAD_FULLSCREEN); //go back to start
				
			}
		}
			
		
	}
	
	/**
	 * Removes any pending check before posting, so only one timer runs. After 2 * MINUTE = 120000
	 * ms the check falls back to the next network if the same show is still pending.
	 */
	private void launchAdPartStuckCheck() {
		if (mHandler != null) {
			mAdPartStuckCheckLaunched_ForAdNetwork = mCurrentAdNetwork;
			mHandler.removeMessages(MAKE_SURE_ADPART_IS_NOT_STUCK);
			mHandler.sendEmptyMessageDelayed(MAKE_SURE_ADPART_IS_NOT_STUCK, 2 * MINUTE);
		}
	}
	
	@Override
	public void handleMessageFromHandler(Message msg) {
		try {
			switch (msg.what) {

			case SHOW_FULLSCREEN:
				if (FULLSCREEN_ADS_ENABLED == false) return;
				
				long currentTime = System.currentTimeMillis();
				// By default 8 * 60000 = 480000 ms between ads. Between the first two counted ads it
				// is 5 * 60000 = 300000 ms.
				long DELAY_BETWEEN_ADS = MINUTES_BETWEEN_ADS * MINUTE;
				if (AMOUNT_OF_ADS_SHOWN < 2) DELAY_BETWEEN_ADS = FIRST_DELAY_IN_MINUTES_BETWEEN_FIRST_TWO_ADS * MINUTE;


				// A forced request skips spacing, and the first request passes because
				// lastTimeShownFullScreenAd starts at -1. Example: last shown at 1000000 ms with
				// 480000 ms spacing; a request at 1400000 is blocked because 1480000 is not below
				// 1400000.
				if (mForceShowFullScreenFlag || lastTimeShownFullScreenAd + DELAY_BETWEEN_ADS < currentTime) {
					showRightFullScreenAd();
					++AMOUNT_OF_ADS_SHOWN;
					mForceShowFullScreenFlag = false;
				}
				break;
			
			case LOAD_FULLSCREEN:
				try {	
					if (FULLSCREEN_ADS_ENABLED == false) return;

					// Each LOAD_FULLSCREEN moves forward by exactly one network.
					loadFullscreenImpl_WithRightAdProvider(mAdNetworkNumber+1);
				} catch (Exception exc) {
					Log.d("ADMODULE", "ADMODULE::Error initing sdk: " + exc.toString());
				}
				break;
			case SHOW_REWARDED_AD:
				showRewardedAd();
				break;
				
			case CANCEL_AD:
				CancelAdToAllAdProviders();
				break;
			case REPORT_AD_SHOWN:
				if (mAdCallbackInterface != null) mAdCallbackInterface.onAdDisplayed();
				break;
			case REPORT_AD_CLOSED:
				if (mAdCallbackInterface != null) mAdCallbackInterface.onAdClosed();
				break;
			case MAKE_SURE_ADPART_IS_NOT_STUCK:
				// A timer armed for an earlier network, or one firing after display or close, is
				// ignored.
				if (mShouldShowNextAdIfFails == true && mCurrentAdNetwork == mAdPartStuckCheckLaunched_ForAdNetwork) {
					adFailedToLoadStatic(null); //try next
				}
				break;
			default:
				break;
				
			}
			
		} catch (Exception e) {
			Log.d("ADMODULE", "ADMODULE::Error in handleMessageFromHandler");
			if (msg != null)
				Log.d("ADMODULE", "\tmsg: " + msg.what);

			e.printStackTrace();
		}
	}

	public static AdInterfaceKaniPart getActiveKaniPart() {
		if (mAdModuleInstance != null) {
			return mAdModuleInstance.mCurrentAdProvider;
		} else {
			return null;
		}
	}
	
	/**
	 * Entry point for providers; it does nothing until a module instance exists.
	 */
	public static void adFailedToLoadStatic(AdInterfaceKaniPart sourceKaniPart) {
		if (mAdModuleInstance != null) {
			mAdModuleInstance.onAdFailedToLoad(sourceKaniPart);
		} 
	}
	
	/**
	 * A null source means the module itself gave up, through the timeout or the stuck check. A
	 * non-null source counts only if it is the active provider, so late failures from a replaced
	 * provider are ignored. A show in flight becomes a waiting show, so the next network shows as
	 * soon as it loads.
	 */
	public void onAdFailedToLoad(AdInterfaceKaniPart sourceKaniPart) {
		if (sourceKaniPart == null) {
			Log.d("ADMODULE", "AdModule::onAdFailedToLoad null");
		} else {
			Log.d("ADMODULE", "AdModule::onAdFailedToLoad " + sourceKaniPart.getAdName() );
		}
		
		if ( sourceKaniPart == null || getActiveKaniPart() == sourceKaniPart) {
			if (mShouldShowNextAdIfFails == true) {
				mShouldShowNextAdIfFails = false;
				mAlreadyTriedToShowFullScreenAdButNothingInited = true;	
			}

			if (mHandler != null) mHandler.sendEmptyMessage(LOAD_FULLSCREEN); // Ad failed to load -> load next adnetwork
		}
	}
	
	public static void setAdCallbackInterface(AdCallbackInterface adInterface) {
		mAdCallbackInterface = adInterface;
	}
	
	/**
	 * Runs on the caller's thread, not through the handler. If the index isn't 0, it is reset and
	 * LOAD_FULLSCREEN reloads index 0 for the next ad; clearing the in-flight flag stops the
	 * timeout and the stuck check from treating this show as failed.
	 */
	public static void onAdDisplayed() {
		lastTimeShownFullScreenAd = System.currentTimeMillis();
		System.out.println("AdModule - onAdDisplayed 1");
		if (mAdModuleInstance != null) {
			if (mAdModuleInstance.mAdNetworkNumber != 0) { //after an ad is shown, go back to the first ad network
				mAdModuleInstance.mAdNetworkNumber = -1;
				if (mHandler != null) mHandler.sendEmptyMessage(LOAD_FULLSCREEN); // Ad was shown -> reset number.
			}
			mAdModuleInstance.mShouldShowNextAdIfFails = false;
			System.out.println("AdModule::onAdDisplayed");
		}
		
		System.out.println("AdModule - onAdDisplayed 2");
		if (mAdCallbackInterface != null) mAdCallbackInterface.onAdDisplayed();
		System.out.println("AdModule - onAdDisplayed 3");
	}
	
	/**
	 * Closing also refreshes lastTimeShownFullScreenAd, so spacing is counted from the close.
	 */
	public static void onAdClosed() {
		lastTimeShownFullScreenAd = System.currentTimeMillis();
		System.out.println("AdModule - onAdClosed 1");
		if (mAdModuleInstance != null) {
			mAdModuleInstance.mShouldShowNextAdIfFails = false;
			System.out.println("AdModule::onAdClosed");
		}
		System.out.println("AdModule - onAdClosed 2");
		if (mAdCallbackInterface != null) mAdCallbackInterface.onAdClosed();
		System.out.println("AdModule - onAdClosed 3");
	}
	
	/**
	 * The TV check comes first because it decides both banners and FULLSCREEN_ADS_ENABLED, which
	 * is static and so stays off for the whole process. The instance and handler are set before
	 * AdNetworkHelper is given this.
	 */
	public AdModule(Activity act, RelativeLayout masterLayout) {
		mIS_TV_DISABLE_BANNERS = Common.isTV();

		if (BANNER_ADS_ENABLED && mIS_TV_DISABLE_BANNERS == false) {
			mBanners = new AdModuleBanners(act, masterLayout);
		}

		if (mIS_TV_DISABLE_BANNERS) FULLSCREEN_ADS_ENABLED = false;
		
		mCreatedAdProviders = new HashMap<AdNetwork, AdInterfaceKaniPart>();
		
		mAdModuleInstance = this;
		mMainActivity = act;
		mForceShowFullScreenFlag = false;
		mHandler = new WeakHandler(this);
		
		if (FULLSCREEN_ADS_ENABLED) {
			mNetworkHelper = new AdNetworkHelper(this);	
		}
	}

	public void onPause(Activity act) {
		try {
			if (mCurrentAdProvider != null) {
				mCurrentAdProvider.onPause();
			}
			if (mBanners != null) mBanners.onPause(act);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	}

	public void onResume(Activity act) {
		try {
			mMainActivity = act;

			if (mCurrentAdProvider != null) {
				mCurrentAdProvider.onResume(act);
			}

			if (mBanners != null) mBanners.onResume(act);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
	}

	public void onStart(Activity act) { }

	public void onStop(Activity act) { }

	public void onDestroy(Activity act) { }
	
	public void onBackPressed(Activity act) { }

	/**
	 * Asks the current provider directly instead of going through the handler.
	 */
	public static boolean isRewardedAdAvailable() {
		if (mHandler != null && mAdModuleInstance != null && mAdModuleInstance.mCurrentAdProvider != null) {
			return mAdModuleInstance.mCurrentAdProvider.isRewardedAdAvailable();
		}
		
		return false;
	}
	
	public static void playRewardedAd() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(SHOW_REWARDED_AD);
		}
	}
	
	/**
	 * Only posts; SHOW_FULLSCREEN applies the spacing rule. Clearing the cancel flag makes an
	 * earlier cancel that hasn't been delivered yet do nothing.
	 */
	public static void showFullScreenAd(boolean bForceShow) {
		if (mHandler != null) {
			Log.d("ADMODULE", "showFullScreenAd! Force: " + bForceShow + ", lastTimeShown:" + lastTimeShownFullScreenAd);
			if (bForceShow) mForceShowFullScreenFlag = true;

			mFullscreenAdCanceled = false;
			mHandler.sendEmptyMessage(SHOW_FULLSCREEN);
		}
	}
	public static boolean isVungleAdAvailable() {
		return false;
	}

	public static void playVungleAd()	{
	}
	
	

	public static void showBannerAd(int upperEdgeYPosition, int xPlacement, int screenId) {
		AdModuleBanners.showBannerAd(upperEdgeYPosition, xPlacement, screenId);
	}

 
	public static void hideBannerAd() {
		AdModuleBanners.hideBannerAd();
	}
	
	public static int getBannerSizeType() {
		return AdModuleBanners.AD_SIZE;
	}
	
	/**
	 * The flag is set at once; the handler then cancels on every cached provider.
	 */
	public static void cancelFullScreenAd() {
		mFullscreenAdCanceled = true;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(CANCEL_AD);
		}
	}

	/**
	 * Returns an empty string when there is no helper or the country code hasn't arrived yet.
	 */
	public static String getCountryCodeOrEmptyIfNotReceived() {
		if ( mNetworkHelper == null ) {
			return "";
		}
		else if ( AdNetworkHelper.mCountryCodeReceived ) {
			return mNetworkHelper.mCountryCode;
		}	
		else {
			return "";
		}
	}
}
