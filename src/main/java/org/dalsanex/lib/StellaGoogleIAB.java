package org.dalsanex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

/**
 * Static entry points wrap one lazily created instance. The constructor sets up the billing
 * service and observer. Results reach native code through the nativeHandle* methods, always on the
 * UI thread.
 */
public class StellaGoogleIAB {

	/**
	 * Tag name for logging.
	 */
	private static final String _TAG = "StellaGoogleIAB";
	
	/**
	 * Shared Google IAB object.
	 */
	private static StellaGoogleIAB _sharedGoogleIAB;

    private BillingService _BillingService;
    private GoogleIABPurchaseObserver _GoogleIABPurchaseObserver;

	private Activity _activity;

	/**
	 * Instantiates the shared StellaGoogleIAB instance if it does not already exist.
	 */
	private static StellaGoogleIAB sharedGoogleIAB() {
		if (_sharedGoogleIAB == null) { 
			_sharedGoogleIAB = new StellaGoogleIAB(StellaActivity.sharedActivity());
		}
		return _sharedGoogleIAB;
	}
	
    /**
     * Constructor for StellaGoogleIAB
     */
    private StellaGoogleIAB(Activity activity) {
    	// This must be set first, because the observer constructed below passes _activity to its
    	// superclass.
    	_activity = activity;
    	
        // Create the service that will handle communication to Android Market
        _BillingService = new BillingService();
        _BillingService.setContext(_activity);

        /**
         * Create the PurchaseObserver that will receive information on purchases
         * and register it with the ResponseHandler.
         */
        _GoogleIABPurchaseObserver = new GoogleIABPurchaseObserver();
        // The observer is registered only once, when the singleton is first created. All later
        // calls reuse it.
        ResponseHandler.register(_GoogleIABPurchaseObserver);
    }
    
    /**
     * Passes the developer's public key to the Security class in order to
     * verify the in-app purchases are signed correctly.
     * 
     * @param publicKey
     * 			The developer's public key from Android Market
     */
    public static void setPublicKey(String publicKey) {
    	Log.v(_TAG, "setPublicKey");
    	// This does not create the singleton or the billing service, so it can be called before
    	// any other method.
    	Security.setPublicKey(publicKey);
    }
    
    public static void checkBillingSupported() {
    	Log.v(_TAG, "checkBillingSupported");
    	sharedGoogleIAB()._checkBillingSupported();
    }
    
    private void _checkBillingSupported() {
    	_BillingService.checkBillingSupported();
    }
    
    public static void requestPurchase(String productId, String developerPayload) {
    	// Purchases are always requested with item type "inapp". onBillingSupported likewise
    	// reports only that type.
    	sharedGoogleIAB()._requestPurchase(productId, "inapp", developerPayload);
    }
    
    private void _requestPurchase(String productId, String itemType, String developerPayload) {
        // A false return shows only an alert. No native failure callback is sent for this case.
        // The dialog is built on the UI thread, as Android requires.
        if (!_BillingService.requestPurchase(productId, itemType, developerPayload)) {
            /**
             * Display a dialog indicating that the app cannot connect to Android
             * Market.
             */
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                	showAlertDialog("This app cannot connect to Market.");
                }
            });
        }
    }

    /**
     * Unbinds from the billing service.
     */
    public static void unbind() {
    	Log.v(_TAG, "unbind");
    	sharedGoogleIAB()._unbind();
    }
    
    private void _unbind() {
        _BillingService.unbind();
    }
    
    public static void restoreTransactions() {
    	Log.v(_TAG, "restoreTransactions");
    	sharedGoogleIAB()._restoreTransactions();
    }
    
    private void _restoreTransactions() {
        _BillingService.restoreTransactions();
    }

    /**
     * A convenience method to create a basic AlertDialog
     */
    private void showAlertDialog(String alertMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_activity);
        alertDialogBuilder.setTitle("Alert");
        alertDialogBuilder.setMessage(alertMessage);
        alertDialogBuilder.show();
    }

    /**
     * Native callbacks.
     * */
    private static native void nativeHandleCheckBillingSupportedGoogleIAB(boolean supported);
    /**
     * All of these are called from Runnables posted with runOnUiThread, never directly from the
     * observer callbacks.
     */
    private static native void nativeHandleOnPurchaseStateChangeGoogleIAB(String purchaseState, 
    																   String productId,
    																   String orderId,
    																   String developerPayload);
    private static native void nativeHandleOnRestorePurchaseStateChangeGoogleIAB(String purchaseState,
    																   String productId,
    																   String orderId,
    																   String developerPayload);
    private static native void nativeHandleOnRestoreTransactionsResponseGoogleIAB(int responseCode);
    private static native void nativeHandleOnPurchaseFailedGoogleIAB(String developerPayload);
    
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market sends
     * messages to this application so that we can update the UI.
     */
    private class GoogleIABPurchaseObserver extends PurchaseObserver {
        public GoogleIABPurchaseObserver() {
           super(_activity);
        }

        @Override
        public void onBillingSupported(boolean supported, String type) {
            Log.i(_TAG, "billing supported: " + supported);
            // A null type is treated as "inapp". Any other type, "subs" included, sends nothing.
            // Native code is notified only when supported is true, so it never receives false from
            // here.
            if (type != null && !type.equals("inapp")) {
                // The subscription type is not supported.  Do nothing.
            	if (type.equals("subs")) {}
            } else {
            	if (supported) {
                    /** 
                     * Create the code that will run on the UI thread.
                     */
                    _activity.runOnUiThread(new Runnable() {
                        public void run() {
                            nativeHandleCheckBillingSupportedGoogleIAB(true);
                        }
                    }); 
            	}
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                String orderId, long purchaseTime, String developerPayload) {
            // The state crosses to native as its toString() text, and purchaseTime is not
            // forwarded. Values are copied into finals for the posted Runnable.
            Log.i(_TAG, "onPurchaseStateChange() itemId: " + itemId + " purchaseState: " + purchaseState);
            
            /**
             * Convert the items to final objects so the purchase state change object
             * can be used in the Runnable that is runOnUiThread.
             */
            final String purchaseStateFINAL = purchaseState.toString();
            final String itemIDFINAL = itemId;
            final String orderIDFINAL = orderId;
            final String developerPayloadFINAL = developerPayload;
            
            /** 
             * Create the code that will run on the UI thread.
             */
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    nativeHandleOnPurchaseStateChangeGoogleIAB(purchaseStateFINAL, 
                    							  itemIDFINAL,
                    							  orderIDFINAL,
                    							  developerPayloadFINAL);
                }
            }); 

        }
        
        @Override
        public void onRestorePurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                String orderId, long purchaseTime, String developerPayload) {
            // This uses a separate native callback from onPurchaseStateChange, so native code can
            // tell restored items from new purchases.
            Log.i(_TAG, "onRestorePurchaseStateChange() itemId: " + itemId + " purchaseState: " + purchaseState);
            
            /**
             * Convert the items to final objects so the purchase state change object
             * can be used in the Runnable that is runOnUiThread.
             */
            final String purchaseStateFINAL = purchaseState.toString();
            final String itemIDFINAL = itemId;
            final String orderIDFINAL = orderId;
            final String developerPayloadFINAL = developerPayload;
            
            /** 
             * Create the code that will run on the UI thread.
             */
            _activity.runOnUiThread(new Runnable() {
                public void run() {
                    nativeHandleOnRestorePurchaseStateChangeGoogleIAB(purchaseStateFINAL, 
                    							  itemIDFINAL,
                    							  orderIDFINAL,
                    							  developerPayloadFINAL);
                }
            }); 

        }

        /**
         * Called when a response to a purchase request is received.
         */
        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
            Log.d(_TAG, request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(_TAG, "purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(_TAG, "user canceled purchase");
            } else {
                Log.i(_TAG, "purchase failed");
            }
            
            /**
             * Convert the items to final objects so the purchase object
             * can be used in the Runnable that is runOnUiThread.
             */
            final String developerPayloadFINAL = request.mDeveloperPayload;
            
            /** 
             * Create the code that will run on the UI thread.
             */
            if (responseCode != Consts.ResponseCode.RESULT_OK)
            {
                // Only non-OK codes reach native, user cancellation included, keyed by the payload
                // given to requestPurchase. RESULT_OK sends nothing here. The outcome follows in
                // onPurchaseStateChange.
                _activity.runOnUiThread(new Runnable() {
                    public void run() {
                        nativeHandleOnPurchaseFailedGoogleIAB(developerPayloadFINAL);
                    }
                }); 
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
            // The restore outcome is only logged. Restored items reach native code one by one
            // through onRestorePurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(_TAG, "completed RestoreTransactions request");
            } else {
                Log.d(_TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }
}
