package com.jirbo.adcolony;

import android.util.Log;

/** Stand-in for an AdColony video ad: no ad network is here, so showing one only logs that. */
public class AdColonyVideoAd {
    private final String zoneId;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public void show(Object listener) {
        Log.i("AdColonyVideoAd", "no ad can be shown for zone " + zoneId + " here");
    }
}
