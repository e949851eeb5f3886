package com.chartboost.sdk;

/** Stand-in for Chartboost: the delegate that the stand-in asks about interstitials. */
public abstract class ChartBoostDelegate {
    public abstract boolean shouldRequestInterstitial();

    public abstract void didFailToLoadInterstitial();
}
