package org.dalsanex.lib;

import android.app.Activity;
import android.util.Log;

import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

/**
 * Static entry points wrap one lazily created instance. That instance is itself the notifier for
 * point queries, spends and awards. Every notifier callback forwards its result to native code on
 * the UI thread, whatever thread the SDK calls it from.
 */
public class StellaTapjoyConnect implements TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyAwardPointsNotifier {
	
	private static final String _TAG = "StellaTapjoyConnect";
	private static StellaTapjoyConnect _sharedTapjoyConnect;
	private Activity _activity;
	private TapjoyConnect _tapjoyConnect;
	
	/**
	 * Instantiates the shared StellaTapjoyConnect instance if it does not already exist.
	 */
	private static StellaTapjoyConnect sharedTapjoyConnect() {
		if (_sharedTapjoyConnect == null) { 
			_sharedTapjoyConnect = new StellaTapjoyConnect(StellaActivity.sharedActivity());
		}
		return _sharedTapjoyConnect;
	}
	
	private StellaTapjoyConnect(Activity activity) {
		_activity = activity;
	}
	
	public static void enableLogging() {
		// This is static and does not create the singleton, so it can be called before
		// requestTapjoyConnect.
		TapjoyLog.enableLogging(true);
	}
	
	public static int requestTapjoyConnect(String appID, String secretKey) {
		Log.v(_TAG, "requestTapjoyConnect");
		return sharedTapjoyConnect()._requestTapjoyConnect(appID, secretKey);
	}
	
	private int _requestTapjoyConnect(String appID, String secretKey) {
		// _tapjoyConnect is assigned only here. getTapPoints, spendTapPoints, awardTapPoints and
		// showOffers all dereference it. They need this method to have returned 0 first.
		TapjoyConnect.requestTapjoyConnect(_activity, appID, secretKey);
    	_tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
		// The result is 0 when the SDK holds an instance after the request, and -1 when it does
		// not.
		return _tapjoyConnect == null ? -1 : 0;
	}
	
	public static void getTapPoints() {
		sharedTapjoyConnect()._getTapPoints();
	}
	
	private void _getTapPoints() {
		_tapjoyConnect.getTapPoints(this);
	}

	/**
	 * A null currencyName passes through to native unchanged, unlike the spend and award paths
	 * below.
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
	     
        /**
         * We need to convert the items to final objects so the currency name and 
         * point total can be used in the Runnable that is runOnUiThread.
         */
        final String currencyNameFINAL = currencyName;
        final int pointTotalFINAL = pointTotal;
     
        /**
         * Create the code that will run on the UI thread.
         */
        Runnable resultUI = new Runnable() {
            public void run() {
                nativeHandleGetUpdatedPoints(currencyNameFINAL, pointTotalFINAL);
            }
        };
     
        /**
         * Send the Runnable to the UI thread.
         */
        _activity.runOnUiThread(resultUI);
	}

	public void getUpdatePointsFailed(String error) {
	     
        /**
         * We need to convert the item to a final object so the error object  
         * can be used in the Runnable that is runOnUiThread.
         */
        final String errorFINAL = error;
     
        /**
         * Create the code that will run on the UI thread.
         */
        Runnable resultUI = new Runnable() {
            public void run() {
                nativeHandleGetUpdatedPointsFailed(errorFINAL);
            }
        };
     
        /**
         * Send the Runnable to the UI thread.
         */
        _activity.runOnUiThread(resultUI);
	}

	public static void spendTapPoints(int points) {
		sharedTapjoyConnect()._spendTapPoints(points);
	}
	
	private void _spendTapPoints(int points) {
		// The amount goes to the SDK as given. The result comes back through
		// getSpendPointsResponse or getSpendPointsResponseFailed.
		_tapjoyConnect.spendTapPoints(points, this);
	}

	public void getSpendPointsResponse(String currencyName, int pointTotal) {
	     
        /**
         * We need to convert the items to final objects so the currency name and 
         * point total can be used in the Runnable that is runOnUiThread.
         */
        final String currencyNameFINAL = new String(currencyName);
        final int pointTotalFINAL = pointTotal;
     
        /**
         * Create the code that will run on the UI thread.
         */
        Runnable resultUI = new Runnable() {
            public void run() {
                nativeHandleGetSpendPointsResponse(currencyNameFINAL, pointTotalFINAL);
            }
        };
     
        /**
         * Send the Runnable to the UI thread.
         */
        _activity.runOnUiThread(resultUI);
	}

	public void getSpendPointsResponseFailed(String error) {
	     
        /**
         * We need to convert the item to a final object so the error object  
         * can be used in the Runnable that is runOnUiThread.
         */
        final String errorFINAL = error;
     
        /**
         * Create the code that will run on the UI thread.
         */
        Runnable resultUI = new Runnable() {
            public void run() {
                nativeHandleGetSpendPointsResponseFailed(errorFINAL);
            }
        };
     
        /**
         * Send the Runnable to the UI thread.
         */
        _activity.runOnUiThread(resultUI);
	}
	
	public static void awardTapPoints(int points) {
		sharedTapjoyConnect()._awardTapPoints(points);
	}
	
	private void _awardTapPoints(int points) {
		// The result comes back through getAwardPointsResponse or getAwardPointsResponseFailed.
		// The award path also throws on a null currency name.
		_tapjoyConnect.awardTapPoints(points, this);
	}

	public void getAwardPointsResponse(String currencyName, int pointTotal) {
	     
        /**
         * We need to convert the items to final objects so the currency name and 
         * point total can be used in the Runnable that is runOnUiThread.
         */
        final String currencyNameFINAL = new String(currencyName);
        final int pointTotalFINAL = pointTotal;
     
        /**
         * Create the code that will run on the UI thread.
         */
        Runnable resultUI = new Runnable() {
            public void run() {
                nativeHandleGetAwardPointsResponse(currencyNameFINAL, pointTotalFINAL);
            }
        };
     
        /**
         * Send the Runnable to the UI thread.
         */
        _activity.runOnUiThread(resultUI);
	}

	public void getAwardPointsResponseFailed(String error) {
	     
        /**
         * We need to convert the item to a final object so the error object  
         * can be used in the Runnable that is runOnUiThread.
         */
        final String errorFINAL = error;
     
        /**
         * Create the code that will run on the UI thread.
         */
        Runnable resultUI = new Runnable() {
            public void run() {
                nativeHandleGetAwardPointsResponseFailed(errorFINAL);
            }
        };
     
        /**
         * Send the Runnable to the UI thread.
         */
        _activity.runOnUiThread(resultUI);
	}
	
	public static void showOffers() {
		sharedTapjoyConnect()._showOffers();
	}
	
	private void _showOffers() {
		/** 
		 * Create the code that will run on the UI thread.
		 */
		_activity.runOnUiThread(new Runnable() {
			public void run() {
				_tapjoyConnect.showOffers();
			}
		});
	}

	/**
	 * Native callbacks.
	 * */
	private static native void nativeHandleGetUpdatedPoints(String currencyName, int pointTotal);
	private static native void nativeHandleGetUpdatedPointsFailed(String error);
	private static native void nativeHandleGetSpendPointsResponse(String currencyName, int pointTotal);
	private static native void nativeHandleGetSpendPointsResponseFailed(String error);
	private static native void nativeHandleGetAwardPointsResponse(String currencyName, int pointTotal);
	private static native void nativeHandleGetAwardPointsResponseFailed(String error);
}
