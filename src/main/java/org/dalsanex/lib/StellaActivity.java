package org.dalsanex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import java.util.Locale;

//*************************************************************************
//
// StellaActivity class
//
//*************************************************************************

public class StellaActivity extends Activity
	implements SurfaceHolder.Callback, View.OnTouchListener {
	
	/**
	 * The main activity owns the surface and touch input and forwards lifecycle, surface, touch
	 * and configuration events to native code. Static helpers reach the live instance through
	 * _sharedActivity.
	 */
	private static String TAG = "StellaActivity";
		
	/**
	 * Set only in onCreate, and each new instance replaces the previous one. Every static helper
	 * that dereferences it throws NullPointerException before the first onCreate.
	 */
	private static StellaActivity _sharedActivity;
	private static AssetManager _assetManager;
	private static String _packageName;
	private AlertDialog.Builder _builder;
	


	//*************************************************************************
	//
	// Get Shared Activity
	//
	//*************************************************************************

	public static StellaActivity sharedActivity() {
		return _sharedActivity;
	}
	
	
	
	//*************************************************************************
	//
	// onCreate, onResume, onPause
	//
	//*************************************************************************
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class is created first. The statics below are set before nativeOnCreate, so
        // native code can call sharedActivity() and packageName() while it runs.
        super.onCreate(savedInstanceState);
		
        // Setup Asset Manager and Package Name
        _assetManager = getAssets();
        _packageName = getPackageName();
		
		// Store Activity for Singleton Pattern
		_sharedActivity = this;
		
		// Initialize native onCreate programs
		nativeOnCreate(_assetManager, _packageName);
    }

    @Override
    protected void onResume() {
        // Each lifecycle hook lets the base class run first and only then notifies native.
        super.onResume();
		
		nativeOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
		
		nativeOnPause();
    }
	
	@Override
	protected void onStop() {
		super.onStop();

		nativeOnStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		nativeOnDestroy();
	}
	
	
	
	//*************************************************************************
	//
	// SurfaceHolder.Callback methods
	//
	//*************************************************************************
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Only the Surface reaches native; format, width and height are not passed on.
		nativeSurfaceChanged(holder.getSurface());
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		nativeSurfaceCreated(holder.getSurface());
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		nativeSurfaceDestroyed();
	}
	
	
	
	//*************************************************************************
	//
	// Set Surface View
	//
	//*************************************************************************

	public void setSurfaceView(SurfaceView surfaceView) {
		// Surface callbacks and touches reach native only for views registered here.
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnTouchListener(this);
	}
	
	
	
	//*************************************************************************
	//
	// View.OnTouchListener
	//
	//*************************************************************************
	
	/* Android sends one touch event holding all current touches; the action field
	 carries both the event type and, for pointer events, the acting pointer. */
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Handle touch events here
		final int pointerNumber = event.getPointerCount();
		
		int pointerID = 0;
		// These arrays are indexed by pointer index 0..count-1 and hold every current pointer, not
		// only the one that acted.
		int[] pointerIDs = new int[pointerNumber];
		float[] pointerXs = new float[pointerNumber];
		float[] pointerYs = new float[pointerNumber];
		
		// Get all of the pointer IDs and XY locations at the beginning of every event
		for(int i = 0; i < pointerNumber; ++i) {
			pointerIDs[i] = event.getPointerId(i);
			// Looking up the index of the ID just read from index i resolves back to i.
			int pointerIndex = event.findPointerIndex(event.getPointerId(i));
			pointerXs[i] = event.getX(pointerIndex);
			pointerYs[i] = event.getY(pointerIndex);
		}
		
		// ACTION_MASK keeps the low byte, the event type, and the POINTER cases read the bits
		// above it. Example: action 0x0105 masks to 5, ACTION_POINTER_DOWN, and shifting it right
		// by 8 gives pointer index 1, whose pointer ID is sent.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		
			case MotionEvent.ACTION_DOWN:
				// For ACTION_DOWN, UP, MOVE and CANCEL, the pointer at index 0 is reported.
				pointerID = event.getPointerId(0);
				nativeActionDown(pointerID, pointerNumber, pointerXs, pointerYs);
				break;			
					
			case MotionEvent.ACTION_UP:
				pointerID = event.getPointerId(0);
				nativeActionUp(pointerID, pointerNumber, pointerXs, pointerYs);
				break;
					
			case MotionEvent.ACTION_MOVE:
				pointerID = event.getPointerId(0);
				nativeActionMove(pointerID, pointerNumber, pointerXs, pointerYs);
				break;
						
			case MotionEvent.ACTION_CANCEL:
				pointerID = event.getPointerId(0);
				nativeActionCancel(pointerID, pointerNumber, pointerXs, pointerYs);
				break;
						
			case MotionEvent.ACTION_POINTER_DOWN:
				pointerID = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				nativeActionPointerDown(pointerID, pointerNumber, pointerXs, pointerYs);
				break;
						
			case MotionEvent.ACTION_POINTER_UP:
				pointerID = event.getPointerId(event.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT);
				nativeActionPointerUp(pointerID, pointerNumber, pointerXs, pointerYs);
				break;
						
			default:
				break;
		}
		
		// Returning true consumes the event. Without it, no further events of the gesture would
		// arrive after ACTION_DOWN.
		return true;
	}
	
	
	
	//*************************************************************************
	//
	// Config Change Handling
	//
	//*************************************************************************
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Runs only for changes the manifest lets the activity handle itself. Native receives a
		// Configuration.ORIENTATION_* value.
		super.onConfigurationChanged(newConfig);
		
		// Send the config orientation to native
		nativeOnConfigurationChanged(getResources().getConfiguration().orientation);
	}
	

	
	//*************************************************************************
	//
	// Configuration Orientation
	//
	//*************************************************************************
	
	private int _getOrientation() {
		return getResources().getConfiguration().orientation;
		// Configuration.ORIENTATION_PORTRAIT Portrait orientation; screen is vertical
		// Configuration.ORIENTATION_LANDSCAPE Landscape orientation; screen is horizontal
		// Configuration.ORIENTATION_SQUARE Square orientation; both width and height are the same
	}
	
	public static int getOrientation() {
		// getOrientation and getConfigOrientation return the same value, as do getRotation and
		// getDisplayRotation.
		return _sharedActivity._getOrientation();
	}
	
	
	
	//*************************************************************************
	//
	// Device Rotation
	//
	//*************************************************************************
	
	private int _getRotation() {
		// Get current window manager
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    
	    // Get default display
	    Display display = wm.getDefaultDisplay();
				
		return display.getRotation();
		// Surface.ROTATION_0 No rotation.
		// Surface.ROTATION_90 Rotated 90 degrees clockwise.
		// Surface.ROTATION_180 Rotated 180 degrees.
		// Surface.ROTATION_270 Rotated 270 degrees clockwise.
	}
	
	public static int getRotation() {
		return _sharedActivity._getRotation();
	}
	
	
	
	//*************************************************************************
	//
	// GetConfigOrientation - PORTRAIT, LANDSCAPE
	//
	//*************************************************************************
	
	private int _getConfigOrientation() {
		return getResources().getConfiguration().orientation;
		// Configuration.ORIENTATION_PORTRAIT Portrait orientation; screen is vertical
		// Configuration.ORIENTATION_LANDSCAPE Landscape orientation; screen is horizontal
		// Configuration.ORIENTATION_SQUARE Square orientation; both width and height are the same
	}
	
	public static int getConfigOrientation() {
		return _sharedActivity._getConfigOrientation();
	}
	
	
	
	//*************************************************************************
	//
	// GetDisplayRotation
	//
	//*************************************************************************
	
	private int _getDisplayRotation() {
		// Get current window manager
	    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    
	    // Get default display
	    Display display = wm.getDefaultDisplay();
				
		return display.getRotation();
		// Surface.ROTATION_0 No rotation.
		// Surface.ROTATION_90 Rotated 90 degrees clockwise.
		// Surface.ROTATION_180 Rotated 180 degrees.
		// Surface.ROTATION_270 Rotated 270 degrees clockwise.
	}
	
	public static int getDisplayRotation() {
		return _sharedActivity._getDisplayRotation();
	}
	
	
	
	//*************************************************************************
	//
	// GetDeviceID
	//
	//*************************************************************************
	
	private String _getTMDeviceID() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				
		return tm.getDeviceId();
	}
	
	public static String getTMDeviceID() {
		return _sharedActivity._getTMDeviceID();
	}
	
	
	
	//*************************************************************************
	//
	// Package Name
	//
	//*************************************************************************

	public static String packageName() {
		return _packageName;
	}
	
	

	//*************************************************************************
	//
	// Native Functions
	//
	//*************************************************************************
	
	public static native void nativeOnCreate(AssetManager assetManager, String packageName);

	public static native void nativeOnResume();

	public static native void nativeOnPause();

	public static native void nativeOnStop();

	public static native void nativeOnDestroy();
	
	private static native void nativeOnConfigurationChanged(final int config);

	public static native void nativeSurfaceChanged(Surface surface);

	public static native void nativeSurfaceCreated(Surface surface);

	public static native void nativeSurfaceDestroyed();
	
	
	
	//*************************************************************************
	//
	// Native Touch Event Functions
	//
	//*************************************************************************
	
	// Action Down
	private static native void nativeActionDown(final int pointerID, final int pointerNumber,
			final float[] pointerXs, final float[] pointerYs);

	// Action Up
	private static native void nativeActionUp(final int pointerID, final int pointerNumber,
		final float[] pointerXs, final float[] pointerYs);

	// Action Move
	private static native void nativeActionMove(final int pointerID, final int pointerNumber,
		final float[] pointerXs, final float[] pointerYs);

	// Action Cancel
	private static native void nativeActionCancel(final int pointerID, final int pointerNumber,
		final float[] pointerXs, final float[] pointerYs);

	// Action Pointer Down
	private static native void nativeActionPointerDown(final int pointerID, final int pointerNumber,
		final float[] pointerXs, final float[] pointerYs);

	// Action Pointer Up
	private static native void nativeActionPointerUp(final int pointerID, final int pointerNumber,
		final float[] pointerXs, final float[] pointerYs);
	
	
	
	//*************************************************************************
	//
	// System functions
	//
	//*************************************************************************
	
	public static String getDeviceModel() {
		// Example: manufacturer "acme" and model "x1" give "acme-x1".
		return Build.MANUFACTURER + "-" + Build.MODEL;
	}
	
	public static String getLocale() {
		// Country comes before language, so a US English default gives "US-en". A locale with no
		// country gives "-en".
		return Locale.getDefault().getCountry() + "-" + Locale.getDefault().getLanguage();
	}
	
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	
	
	//*************************************************************************
	//
	// Alert Dialog
	//
	//*************************************************************************
	
	public static void alertMessage(String message) {
		// Callable from any thread; the dialog is shown on the UI thread, possibly after this
		// returns.
		_sharedActivity._alertMessage(message);
	}
	
	private void _alertMessage(final String message) {
		
		// The builder is created on the caller's thread but configured and shown on the UI thread.
		_builder = new AlertDialog.Builder(_sharedActivity);
		
		_sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_builder.setTitle("Stella SDK");
				_builder.setMessage(message);
				// Not cancelable, so back or an outside tap cannot close it. OK is the only user
				// path that closes it, and the only one that notifies native.
				_builder.setCancelable(false);
				_builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						nativeHandleAlertMessageOKPressed();
					}
				});
				_builder.show();
			}
		});
	}
	
	
	//*************************************************************************
	//
	// nativeHandleAlertMessageOKPressed Callback
	//
	//*************************************************************************
	
	private static native void nativeHandleAlertMessageOKPressed();
	

}
