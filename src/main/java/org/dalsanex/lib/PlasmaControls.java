/*
 * Wraps one Plasma object behind static entry points so native code can list items and buy them,
 * and sends the listener's results back through static native methods. One lazily created instance
 * holds the activity and the Plasma object. setItemGroupID must run first, because it creates that
 * object and every other request dereferences it. Requests and native callbacks are posted to the
 * activity's UI thread. An item list reaches native only on status 0, while purchase completion
 * reaches native on any status.
 */
package org.dalsanex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import com.samsungapps.plasma.ItemInformation;
import com.samsungapps.plasma.Plasma;
import com.samsungapps.plasma.PlasmaListener;
import com.samsungapps.plasma.PurchaseTicket;
import com.samsungapps.plasma.PurchasedItemInformation;

import java.util.ArrayList;
import java.util.List;

//*************************************************************************
//
// PlasmaControls class
//
//*************************************************************************

public class PlasmaControls implements PlasmaListener {
	
	private static final String _TAG = "PlasmaControls";
	
	private Activity _activity;
	private static PlasmaControls _sharedPlasmaControls;
	/**
	 * Null until _setItemGroupID runs, and replaced by a fresh object on each later call.
	 */
	private Plasma _plasma;
	private final String __CR_LF = "\n";
	
	
	
	//*************************************************************************
	//
	// Ctor
	//
	//*************************************************************************

	private PlasmaControls(Activity activity) {
		_activity = activity;
	}
	
	
	
	//*************************************************************************
	//
	// Get Shared
	//
	//*************************************************************************
		
	private static PlasmaControls sharedPlasmaControls() {
				
		// The instance keeps whatever StellaActivity.sharedActivity() returns on the first call.
		// That value is set in the activity's onCreate, so a call made before then stores a null
		// activity.
		if(_sharedPlasmaControls == null) {
			_sharedPlasmaControls = new PlasmaControls(StellaActivity.sharedActivity());
		}
		
		return _sharedPlasmaControls;
	}
	
	
	
	//*************************************************************************
	//
	// Event: Plasma - setItemGroupID
	//
	//*************************************************************************
	
	public static void setItemGroupID(String itemGroupID) {
		Log.v(_TAG, "setItemGroupID");
		sharedPlasmaControls()._setItemGroupID(itemGroupID);
	}
	
	private void _setItemGroupID(String itemGroupID) {
		// Each call builds a new Plasma object with the developer flag reset to 0, so
		// setDeveloperMode must come after this call, not before.
		_plasma = new Plasma(itemGroupID, _activity);
		// _sharedPlasmaControls is this same instance, because this method is reached only through
		// sharedPlasmaControls(), so the listener callbacks below run on it.
		_plasma.setPlasmaListener(_sharedPlasmaControls);
		_plasma.setDeveloperFlag(0);
	}
	  
	
	
	//*************************************************************************
	//
	// Event: Plasma - setDeveloperMode
	//
	//*************************************************************************
		
	public static void setDeveloperMode() {
		Log.v(_TAG, "setDeveloperFlag");
		sharedPlasmaControls()._setDeveloperMode();
	}

	private void _setDeveloperMode() {
		// Throws NullPointerException if setItemGroupID has not run yet, since _plasma is still
		// null.
		_plasma.setDeveloperFlag(1);
	}
	
	
	
	//*************************************************************************
	//
	// Event: Plasma - Request Item Information List
	//
	//*************************************************************************
		
	public static void requestItemInformationList(int transactionID) {
		Log.v(_TAG, "requestItemInformationList");
		sharedPlasmaControls()._requestItemInformationList(transactionID);
	}

	private void _requestItemInformationList(final int transactionID) {
		_activity.runOnUiThread(new Runnable() {	
	        @Override 
	        public void run() {
	    		_plasma.requestItemInformationList(transactionID, 1, 15);
	        }
		});
	}
	
	@Override
	public void onItemInformationListReceived(final int transactionID,
			final int statusCode, final ArrayList<ItemInformation> itemInformationList) {
		Log.v(_TAG, "onItemInformationListReceived");
		
		// Only status 0 builds arrays and calls native. Any other status is only logged, so native
		// gets no reply for that transaction ID.
		switch(statusCode) {
		
		case 0:
			final int numItemsFINAL  = itemInformationList.size();
			List<String> productIdentifiersList = new ArrayList<String>();
			List<String> productTitlesList = new ArrayList<String>();
			List<String>  productDescriptionsList = new ArrayList<String>();
			
			// The three lists are filled in step, so index i in each array describes the same
			// ItemInformation. Two items, for example, give arrays of length 2 and a count of 2.
			for (int i = 0; i < numItemsFINAL; i++) {
				ItemInformation item = itemInformationList.get(i);
				
				productIdentifiersList.add(item.getItemId());
				productTitlesList.add(item.getItemName());
				productDescriptionsList.add(item.getItemDescription());
			}
			
            // The arrays are preallocated at numItemsFINAL, which equals each list's size, so
            // toArray fills and returns them as they are.
            final String[] productIdentifiersFINAL = 
            	productIdentifiersList.toArray(new String[numItemsFINAL]);
            
            final String[] productTitlesFINAL = 
            	productTitlesList.toArray(new String[numItemsFINAL]);
            
            final String[] productDescriptionsFINAL = 
            	productDescriptionsList.toArray(new String[numItemsFINAL]);
            
			// The native call runs on the UI thread after this method returns, and the statusCode
			// it passes is always 0 on this path.
			_activity.runOnUiThread(new Runnable() {	
		        @Override 
		        public void run() {
		        	PlasmaControls.nativeHandleItemInformationListReceivedPLASMA
		        		(transactionID, statusCode, productIdentifiersFINAL, 
		        				productTitlesFINAL, productDescriptionsFINAL, numItemsFINAL); 
		        }
			});
			break;
			
		default:
			Log.v(_TAG, "failed to retrieve item list");
			break;
		}
	}
	
	
	
	//*************************************************************************
	//
	// Event: Plasma - Request Purchase
	//
	//*************************************************************************
	
	public static void requestPurchaseItem(int transactionID, String itemID) {
		Log.v(_TAG, "requestPurchaseItem: " + itemID);
		sharedPlasmaControls()._requestPurchaseItem(transactionID, itemID);
	}
	
	private void _requestPurchaseItem(final int transactionID, final String itemID) {
		_activity.runOnUiThread(new Runnable() {	
	        @Override 
	        public void run() {
	    		// A null itemID selects the one-argument overload, which takes only the
	    		// transaction ID. Otherwise the item ID is passed as well.
	    		if(itemID == null) {
	    			_plasma.requestPurchaseItem(transactionID);
	    		} else {
	    			_plasma.requestPurchaseItem(transactionID, itemID);
	    		}
	        }
		});
	}
	
	@Override
	public void onPurchaseItemInitialized(final int transactionID, final int statusCode,
			final PurchaseTicket purchaseTicket) {
		Log.v(_TAG, "onPurchaseItemInitialized");
		
		// The purchase ID is read and logged only on status 0, and nothing is forwarded to native
		// from this callback.
		final String purchaseIDFINAL;
		
		switch(statusCode) {
		
		case 0:
			purchaseIDFINAL = purchaseTicket.getPurchaseId();
			Log.v(_TAG, "purchaseID: " + purchaseIDFINAL);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onPurchaseItemFinished(final int transactionID, final int statusCode,
			final PurchasedItemInformation purchasedItemInformation) {
		Log.v(_TAG, "onPurchaseItemFinished: " + statusCode);
		
		final int statusCodeFINAL;
		final int transactionIDFINAL;
		
		// Both branches assign the same values, so native receives the status unchanged. Example:
		// status 3 logs the failure and then calls native with (transactionID, 3).
		switch(statusCode) {
		
		case 0:
			
			statusCodeFINAL  = statusCode;
			transactionIDFINAL = transactionID;
			purchasedItemInformation.getPaymentId();
			
			break;
			
		default:
			Log.v(_TAG, "failed to purchase the item");
			statusCodeFINAL  = statusCode;
			transactionIDFINAL = transactionID;
			break;
		}
		
		// The FINAL copies are definitely assigned on both switch paths, which the compiler
		// requires before the Runnable can capture them.
		_activity.runOnUiThread(new Runnable() {	
	        @Override 
	        public void run() {
	        	PlasmaControls.nativeHandlePurchaseItemFinishedPLASMA(transactionIDFINAL, statusCodeFINAL);
	        }
		});
	}
	
	@Override
	public void onPurchasedItemInformationListReceived(final int transactionId,
			final int statusCode, final ArrayList<PurchasedItemInformation>purchasedItemInformationList) {
		
		switch(statusCode) {
		
		case 0:
			break;
			
		default:
			_activity.runOnUiThread(new Runnable() {	
		        @Override 
		        public void run() {
		        }
			});
			break;
		}
	}
	
	
	
	//*************************************************************************
	//
	// Alert Dialog Handling
	//
	//*************************************************************************
	
	private void showErrorDialog(int errorCode, String errorMessage) {
		// Appends the code in parentheses: message "Purchase failed" with code 3 gives "Purchase
		// failed (3)".
		String errorMessageWithCode = String.format("%s (%d)", errorMessage, errorCode);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);
		alertDialogBuilder.setTitle("Error");
		alertDialogBuilder.setMessage(errorMessageWithCode);
		alertDialogBuilder.show();
	}
	
	
	
	//*************************************************************************
	//
	// Native Callbacks
	//
	//*************************************************************************
	
	private static native void nativeHandleItemInformationListReceivedPLASMA(final int transactionID,
			final int statusCode, final String[] productIdentifiers, final String[] productTitles,
			final String[] productDescriptions, final int numProducts);
	
	private static native void nativeHandlePurchaseItemFinishedPLASMA(final int transactionID,
			final int statusCode);
	
	
}
