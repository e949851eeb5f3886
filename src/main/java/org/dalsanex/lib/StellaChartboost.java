/*
 * Wraps the Chartboost SDK behind static calls backed by one lazily built instance tied to the
 * activity that StellaActivity shares. startSession gives the SDK object the app id, signature and
 * delegate, then installs it on the UI thread. showInterstitial also posts its SDK call to the UI
 * thread. startSession must run first, because _chartboost is assigned only there.
 */
package org.dalsanex.lib;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.chartboost.sdk.ChartBoostDelegate;

public class StellaChartboost {
	
	private static final String _TAG = "StellaChartboost";
	private static StellaChartboost _sharedChartboost;
	private Activity _activity;
    private ChartBoost _chartboost;
	
	/**
	 * Instantiates the shared StellaChartboost instance if it does not already exist.
	 */
	private static StellaChartboost sharedChartboost() {
		// Built on first use. Later calls reuse it, so the activity captured here stays fixed for
		// the life of the process.
		if (_sharedChartboost == null) { 
			_sharedChartboost = new StellaChartboost(StellaActivity.sharedActivity());
		}
		return _sharedChartboost;
	}
	
	private StellaChartboost(Activity activity) {
		_activity = activity;
	}
	
	public static void startSession(String appId, String appSignature) {
		Log.v(_TAG, "startSession");
		sharedChartboost()._startSession(appId, appSignature);
	}
	
	private void _startSession(String appId, String appSignature) {
        _chartboost = ChartBoost.getSharedChartBoost(_activity);
        
        _chartboost.setAppId(appId);
        _chartboost.setAppSignature(appSignature);

        // Field initializers run before the constructor body, so chartBoostDelegate is already set
        // by the time this line runs.
        _chartboost.setDelegate(chartBoostDelegate);

        // install runs later on the UI thread, possibly after _startSession has returned to its
        // caller.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
            	_chartboost.install();
            }
        });
	}

	public static void showInterstitial() {
		sharedChartboost()._showInterstitial();
	}
	
	private void _showInterstitial() {
		Log.v(_TAG, "showOffers @ TID: " + Thread.currentThread().getId());
		
		/** 
		 * Create the code that will run on the UI thread.
		 */
		Runnable showInterstitialUI = new Runnable() {
			public void run() {
				// If startSession was never called, _chartboost is still null here and this throws
				// on the UI thread.
				_chartboost.showInterstitial();
			}
		};
		
		/** 
		 * Send the Runnable to the UI thread to show offers.
		 */
		_activity.runOnUiThread(showInterstitialUI);
	}
			
    /**
     * Every should* hook returns true, so each interstitial and more-apps request and display goes
     * ahead. The did* hooks only log.
     */
    private ChartBoostDelegate chartBoostDelegate = new ChartBoostDelegate() {
    	public boolean shouldRequestInterstitial() {
    		Log.i(_TAG, "SHOULD REQUEST INSTERSTITIAL?");
    		return true;
    	}

    	public boolean shouldDisplayInterstitial(View interstitialView) {
    		Log.i(_TAG, "SHOULD DISPLAY INTERSTITIAL?");
    		return true;
    	}
    
    	public void didFailToLoadInterstitial() {
    		Log.i(_TAG, "INTERSTITIAL REQUEST FAILED");
    	}

    	public void didDismissInterstitial(View interstitialView) {
    		Log.i(_TAG, "INTERSTITIAL DISMISSED");
    	}

    	public void didCloseInterstitial(View interstitialView) {
    		Log.i(_TAG, "INSTERSTITIAL CLOSED");
    	}

    	public void didClickInterstitial(View interstitialView) {
    		Log.i(_TAG, "DID CLICK INTERSTITIAL");
    	}

    	public boolean shouldDisplayLoadingViewForMoreApps() {
    		return true;
    	}

    	public boolean shouldRequestMoreApps() {
    		return true;
    	}

    	public boolean shouldDisplayMoreApps(View interstitialView) {
    		Log.i(_TAG, "SHOULD DISPLAY MORE APPS?");
    		return true;
    	}

    	public void didFailToLoadMoreApps() {
    		Log.i(_TAG, "MORE APPS REQUEST FAILED");
    	}

    	public void didDismissMoreApps(View moreAppsView) {
    		Log.i(_TAG, "MORE APPS DISMISSED");
    	}

    	public void didCloseMoreApps(View interstitialView) {
    		Log.i(_TAG, "MORE APPS CLOSED");
    	}

    	public void didClickMoreApps(View moreAppsView) {
    		Log.i(_TAG, "MORE APPS CLICKED");
    	}
    };
}
