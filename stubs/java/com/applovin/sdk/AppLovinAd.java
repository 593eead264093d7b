package com.applovin.sdk;

/**
 * Stand-in for the AppLovin SDK (stubs/, see README): a loaded placeholder ad.
 */
public class AppLovinAd {
}
