package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Chartboost interstitials (an ad service, not rebuilt): one shared object that logs
 * its session under "ChartBoost". There is no ad network here, so an interstitial that the delegate
 * wants requested fails to load.
 */
public class ChartBoost {
    private static final String TAG = "ChartBoost";
    private static ChartBoost shared;
    private String appId, appSignature;
    private ChartBoostDelegate delegate;

    public static ChartBoost getSharedChartBoost(Context context) {
        if (shared == null) {
            shared = new ChartBoost();
        }
        return shared;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSignature(String appSignature) {
        this.appSignature = appSignature;
    }

    public void setDelegate(ChartBoostDelegate delegate) {
        this.delegate = delegate;
    }

    public void install() {
        Log.i(TAG, "install " + appId + " " + appSignature);
    }

    public void showInterstitial() {
        Log.i(TAG, "showInterstitial");
        if (delegate.shouldRequestInterstitial()) {
            delegate.didFailToLoadInterstitial();
        }
    }
}
