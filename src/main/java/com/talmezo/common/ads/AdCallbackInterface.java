/*
 * Declares the two callbacks for an ad being shown and then closed.
 */
package com.talmezo.common.ads;

public interface AdCallbackInterface {
	void onAdDisplayed();
	void onAdClosed();
}
