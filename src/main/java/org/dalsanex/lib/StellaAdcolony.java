/*
 * Gives native code static entry points to configure the AdColony library with one app ID and one
 * zone ID, and then to play a video ad from that zone. A single lazily created instance holds the
 * activity. configure stores both IDs in static fields, and show reads the stored zone ID, so
 * configure is expected to run first.
 */
package org.dalsanex.lib;

import android.app.Activity;
import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;

//*************************************************************************
//
// StellaAdcolony class native wrapper
//
//*************************************************************************

public class StellaAdcolony {
	
	private static final String _TAG = "StellaAdcolony";

	private static StellaAdcolony _sharedAdcolony;
	private Activity _activity;
	private static String _appId;
	private static String _zoneId;
	
	
	
	//*************************************************************************
	//
	// Get Shared Adcolony Object
	//
	//*************************************************************************

	private static StellaAdcolony sharedAdcolony() {
				
		if(_sharedAdcolony == null) {
			_sharedAdcolony = new StellaAdcolony(StellaActivity.sharedActivity());
		}
		
		return _sharedAdcolony;
	}
	
	
	
	//*************************************************************************
	//
	// Ctor
	//
	//*************************************************************************

	private StellaAdcolony(Activity activity) {
		_activity = activity;
	}
	
	
	
	//*************************************************************************
	//
	// Adcolony Config
	//
	//*************************************************************************
	
	public static void configure(String appId, String zoneId) {
		Log.v(_TAG, "configure");
		_appId = appId;
		_zoneId = zoneId;
		sharedAdcolony()._configure();
	}
	
	private void _configure() {
		// These copies are taken at call time, so the Runnable uses these IDs even if configure
		// runs again before the Runnable executes.
		final String appIdFINAL = _appId;
		final String zoneIdFINAL = _zoneId;

		_activity.runOnUiThread(new Runnable() {
		    @Override 
		    public void run() {
		    	AdColony.configure(_activity, "1.0", new String[] { appIdFINAL, zoneIdFINAL});
			}
		});
	}
	
	
	
	//*************************************************************************
	//
	// Show Video Ad
	//
	//*************************************************************************
		
	public static void show() {
		sharedAdcolony()._show();
	}

	private void _show() {
		Log.v(_TAG, "show");
		// If configure has never run, this copy is null and the ad is built with a null zone ID.
		final String zoneIdFINAL = _zoneId;
		
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	AdColonyVideoAd ad = new AdColonyVideoAd(zoneIdFINAL);
		    	ad.show(null);
			}
		});
	}
	
	
	
}
