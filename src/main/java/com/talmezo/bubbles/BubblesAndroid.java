/*
 * Hosts the game and its ads in one activity. onCreate copies the ad and score-server settings
 * into static fields, puts the libGDX view into a RelativeLayout, and then adds the full-screen ad
 * module, the MiteRix banner and the billing store. Ad requests from the game thread are posted to
 * the UI thread, and the show requests are skipped once TextureManager.noAdVersion is set.
 * MainMenu's remove-ads message arrives through the WeakHandler and starts a purchase. A PURCHASED
 * answer for AD_FREE_ITEM marks the game ad-free and hides both banners, while the store's owned
 * purchases and prices are kept here for it to query.
 */
package com.talmezo.bubbles;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.android.vending.billing.BillingStore;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.talmezo.bubbles.screens.MainMenu;
import com.talmezo.common.AdModule;
import com.talmezo.common.AdModuleBanners;
import com.talmezo.common.Common;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniBillingInterface;
import com.talmezo.common.WeakHandler;
import com.talmezo.common.ads.AdCallbackInterface;
import com.talmezo.common.ads.AdMobInterstitialsAdsKaniPart;
import com.talmezo.common.ads.AdNetworkHelper;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The game's activity: the GLES 1.x game view and the ads in one RelativeLayout, the full-screen
 * ads through AdModule, the banner through MiteRix, and the store behind "remove ads".
 */
public class BubblesAndroid extends AndroidApplication implements IMessageHandler, AdCallbackInterface, KaniBillingInterface {

	/**
	 * The running activity, assigned at the start of onCreate before any other set-up.
	 */
	public static BubblesAndroid act;

	// Message MainMenu sends when "remove ads" is pressed
	public static final int REMOVE_ADS = 8;
	/**
	 * The only billing id: the sole entry of getBillingIDsNATIVE, the only permanent item, and the
	 * SKU whose PURCHASED state turns the ads off.
	 */
	public static final String AD_FREE_ITEM = "com.talmezo.bubbles.adfree";
	// Purchase states the store answers with
	public static final int PURCHASED = 0;

	/**
	 * Created on the main looper in onCreate, so messages sent from any thread reach
	 * handleMessageFromHandler on the UI thread.
	 */
	private WeakHandler handler;
	private BubblesGame game;
	private MiteRix banner;
	private BillingStore store;
	/**
	 * Replaced whole by each store report; it starts empty so isPurchaseOwnedNATIVE answers false
	 * until the first report.
	 */
	private Object[] ownedPurchases = new Object[0];
	/**
	 * Price strings by billing id, filled only as the store reports them.
	 */
	private HashMap<String, String> prices = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		// Common's constructor records this activity in Common.mBaseActivity; until then
		// Common.makeToast does nothing, and goToURL relies on it.
		TextureManager.mKaniCommon = new Common(this);
		Localization.setActivity(this);
		// MinLevel19 is reached only on API 19 or later, where immersive mode exists.
		if (Build.VERSION.SDK_INT >= 19)
			MinLevel19.setImmersiveModeOn(this);

		// These static settings are written before the ad objects below are created; setting()
		// turns an empty resource into null.
		AdNetworkHelper.URL_FOR_ADNETWORKS = setting(R.string.ad_networks_url);
		AdMobInterstitialsAdsKaniPart.ADMOB_AD_UNIT_ID = setting(R.string.admob_interstitial_id);
		AdModuleBanners.BANNER_AD_UNIT_ID_ADMOB = setting(R.string.admob_banner_id);
		Scores.scoreServerUrl = setting(R.string.score_server_url);

		handler = new WeakHandler(this);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		// useGL20 false selects the GLES 1.x back end; the accelerometer and compass listeners are
		// not registered.
		cfg.useGL20 = false;
		cfg.useAccelerometer = false;
		cfg.useCompass = false;
		game = new BubblesGame(this);
		RelativeLayout layout = new RelativeLayout(this);
		// The game view is the first child, so views added to the layout later are drawn over it.
		layout.addView(initializeForView(game, cfg));
		setContentView(layout);

		new AdModule(this, layout);
		// Full-screen ad displayed and closed events come back to this activity through
		// AdCallbackInterface.
		AdModule.setAdCallbackInterface(this);
		banner = new MiteRix(this, layout);
		banner.init();
		// Created last; the store calls back into this activity through KaniBillingInterface.
		store = new BillingStore(this, this);
	}

	// A setting from res/values/settings.xml; null when it is empty.
	private String setting(int id) {
		String value = getString(id);
		// For example, a blank score_server_url becomes null, which Scores.ask treats as "no
		// server".
		return value.length() == 0 ? null : value;
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void handleMessageFromHandler(Message msg) {
		// Only REMOVE_ADS is acted on; any other message is ignored.
		if (msg.what == REMOVE_ADS)
			store.purchase(AD_FREE_ITEM);
	}

	// Ads

	public void showFullScreenAds() {
		// The flag is checked on the caller's thread, and the ad itself is shown on the UI thread.
		if (!TextureManager.noAdVersion)
			runOnUiThread(new Runnable() {
				public void run() {
					AdModule.showFullScreenAd(false);
				}
			});
	}

	public void showAds() {
		if (!TextureManager.noAdVersion)
			runOnUiThread(new Runnable() {
				public void run() {
					banner.show();
				}
			});
	}

	public void hideAds() {
		// Unlike showAds, this does not check noAdVersion, so it also works in the purchase
		// callback right after the flag is set.
		runOnUiThread(new Runnable() {
			public void run() {
				banner.hide();
			}
		});
	}

	public void hideMenuAds() {
		runOnUiThread(new Runnable() {
			public void run() {
				AdModule.hideBannerAd();
			}
		});
	}

	public void goToURL(String url) {
		try {
			// If no app handles the address, startActivity throws and the address is shown in a
			// toast instead.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Common.makeToast(url);
		}
	}

	// A shown full-screen ad pauses the music; a closed one hands the menu back its music.
	@Override
	public void onAdDisplayed() {
		Sounds.pauseBackgroundMusic();
	}

	@Override
	public void onAdClosed() {
		// Posted to the render thread, which owns the screens; only a MainMenu is told, through
		// adsHided.
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				if (game.getScreen() instanceof MainMenu)
					((MainMenu) game.getScreen()).adsHided();
			}
		});
	}

	// Billing: the ad-free item, its price and the owned purchases

	@Override
	public void setCurrentOwnedPurchasesNATIVE(Object[] purchases) {
		// The array is kept as the store passed it.
		ownedPurchases = purchases;
	}

	@Override
	public boolean isPurchaseOwnedNATIVE(String id) {
		// A linear search by equals: an id counts as owned only if the last reported array holds
		// an equal object.
		return Arrays.asList(ownedPurchases).contains(id);
	}

	@Override
	public boolean isPermanentItemNATIVE(String id) {
		return AD_FREE_ITEM.equals(id);
	}

	@Override
	public void setPriceAsStringNATIVE(String id, String price) {
		prices.put(id, price);
	}

	@Override
	public String[] getBillingIDsNATIVE() {
		return new String[] { AD_FREE_ITEM };
	}

	@Override
	public void onPurchaseStateChangeNATIVE(int purchaseState, String developerPayload, int errorCode, long startTime,
			String package_name, String packageName_SKU) {
		// The payload, error code, time and package arguments are ignored. The hide calls post to
		// the UI thread, so this callback may run on any thread.
		if (purchaseState == PURCHASED && AD_FREE_ITEM.equals(packageName_SKU)) {
			TextureManager.adFreePurchaseCompleted();
			hideAds();
			hideMenuAds();
		}
	}
}
