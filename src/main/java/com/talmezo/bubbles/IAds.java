/*
 * The operations a banner implementation offers: set-up, its Android view, refresh, show, hide,
 * hasAd and go.
 */
package com.talmezo.bubbles;

import android.view.View;

/**
 * A banner ad shown over the game.
 */
public interface IAds {
	public void init();
	public View getAdView();
	public void refresh();
	public void show();
	public void hide();
	public boolean hasAd();
	public void go();
}
