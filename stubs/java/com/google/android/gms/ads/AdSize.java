package com.google.android.gms.ads;

/**
 * Stand-in for Google's ad SDK (stubs/, see README): banner sizes.
 */
public class AdSize {
	/**
	 * This size carries no width or height, unlike Google's AdSize.
	 */
	public static final AdSize SMART_BANNER = new AdSize();
}
