package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

/** Stand-in for AdColony video ads (an ad service, not rebuilt): configuring logs the ids. */
public class AdColony {
    /** ids holds the app id, then the zone ids. */
    public static void configure(Activity activity, String clientOptions, String[] ids) {
        Log.i("AdColony", "configure app " + ids[0] + " zones "
                + Arrays.toString(Arrays.copyOfRange(ids, 1, ids.length)));
    }
}
