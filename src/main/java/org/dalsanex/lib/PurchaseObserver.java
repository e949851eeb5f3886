package org.dalsanex.lib;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import java.lang.reflect.Method;

//*************************************************************************
//
// PurchaseObserver class
//
//*************************************************************************

/**
 * An interface for observing changes related to purchases.
 * 
 */
public abstract class PurchaseObserver {
	
    private static final String TAG = "PurchaseObserver";

    /*
     * Signature of Activity.startIntentSender(), looked up by reflection.
     */
    private static final Class[] START_INTENT_SENDER_SIG = new Class[] {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };
    private final Activity mActivity;
    /**
     * Null when the activity's class has no public startIntentSender with this signature, or when
     * the lookup is denied. startBuyPageActivity then falls back to PendingIntent.send.
     */
    private Method mStartIntentSender;
    /**
     * This array is reused on every call, so startBuyPageActivity must not run on two threads at
     * once.
     */
    private Object[] mStartIntentSenderArgs = new Object[5];

    
    
    //*************************************************************************
    //
    // Ctor
    //
    //*************************************************************************

    public PurchaseObserver(Activity activity) {
        mActivity = activity;
        // The reflective lookup runs once per observer here, not on each purchase.
        initCompatibilityLayer();
    }
    
    
  
    //*************************************************************************
    //
    // Init Compatibility Layer
    //
    //*************************************************************************
    
    private void initCompatibilityLayer() {
        // getMethod finds only public methods, declared on the activity's class or inherited from
        // its superclasses.
        try {
            mStartIntentSender = mActivity.getClass().getMethod("startIntentSender",
                    START_INTENT_SENDER_SIG);
        } catch (SecurityException e) {
            mStartIntentSender = null;
        } catch (NoSuchMethodException e) {
            mStartIntentSender = null;
        }
    }
    
    
    
    //*************************************************************************
    //
    // Start Buy Page Activity
    //
    //*************************************************************************

    /**
     * Starts the buy page through the activity's startIntentSender() when it is
     * available, otherwise by sending the pending intent directly.
     * 
     */
    void startBuyPageActivity(PendingIntent intent, Intent intentToStart) {
        // Both paths fill intentToStart into the pending intent. Failures are only logged, so the
        // caller gets no sign that the buy page did not open.
        if (mStartIntentSender != null) {
            try {
                mStartIntentSenderArgs[0] = intent.getIntentSender();
                mStartIntentSenderArgs[1] = intentToStart;
                // Flag mask, flag values and extra flags are all 0, so no intent flags are
                // changed.
                mStartIntentSenderArgs[2] = Integer.valueOf(0);
                mStartIntentSenderArgs[3] = Integer.valueOf(0);
                mStartIntentSenderArgs[4] = Integer.valueOf(0);
                // An exception thrown by startIntentSender itself arrives wrapped in
                // InvocationTargetException and is caught below with the rest.
                mStartIntentSender.invoke(mActivity, mStartIntentSenderArgs);
            } catch (Exception e) {
                Log.e(TAG, "error starting activity", e);
            }
        } else {
            try {
                // Request code 0, with intentToStart as the fill-in intent.
                intent.send(mActivity, 0 /* code */, intentToStart);
            } catch (PendingIntent.CanceledException e) {
                Log.e(TAG, "error starting activity", e);
            }
        }
    }

    
    
    //*************************************************************************
    //
    // Post Purchase State Change
    //
    //*************************************************************************

    /**
     * Calls {@link #onPurchaseStateChange} on the UI thread.
     * @param orderId a string used by the developer to identify the order
     */
    void postPurchaseStateChange(final Consts.PurchaseState purchaseState,
    		final String itemId, final String orderId,final long purchaseTime,
    		final String developerPayload) {
        // Subclass callbacks always run on the UI thread. If this is already the UI thread, the
        // callback runs at once; otherwise it is queued and this method returns before it runs.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChange(purchaseState, itemId, orderId, purchaseTime, developerPayload);
            }
        });
    }

    
    
    //*************************************************************************
    //
    // Post Restore Purchase State Change
    //
    //*************************************************************************

    /**
     * Calls {@link #onRestorePurchaseStateChange} on the UI thread.
     * @param orderId a string used by the developer to identify the order
     */
    void postRestorePurchaseStateChange(final Consts.PurchaseState purchaseState,
    		final String itemId, final String orderId,final long purchaseTime,
    		final String developerPayload) {
        // Same thread rule as postPurchaseStateChange, for restored orders.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRestorePurchaseStateChange(purchaseState, itemId, orderId, purchaseTime, developerPayload);
            }
        });
    }

    
    
    //*************************************************************************
    //
    // Event: onPurchaseStateChange - Successful Purchase
    //
    //*************************************************************************

    /**
     * This is called when the purchase state of an order changes.
	 * @param purchaseState The purchase state of the order.
	 * @param itemId The id of the purchased item.
	 * @param orderId The order id of the purchased order.
	 * @param purchaseTime The purchase time of the purchased order.
	 * @param developerPayload The developer payload of the order.
     */
    public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
    		String itemId, String orderId, long purchaseTime, String developerPayload);
    
    
    
    //*************************************************************************
    //
    // Event: onRestorePurchaseStateChange - Restored Purchase
    //
    //*************************************************************************

    /**
     * This is called when an order has been restored.
     * 
     * @param purchaseState The purchase state of the order.
	 * @param itemId The id of the purchased item.
	 * @param orderId The order id of the purchased order.
	 * @param purchaseTime The purchase time of the purchased order.
	 * @param developerPayload The developer payload of the order.
     */ 
    public abstract void onRestorePurchaseStateChange(Consts.PurchaseState purchaseState,
    		String itemId, String orderId, long purchaseTime, String developerPayload);
    
    

    //*************************************************************************
    //
    // Event: onRequestPurchaseResponse - Purchase Request Response Code
    //
    //*************************************************************************

    /**
     * This is called when a response code is received for a purchase request.
     * 
     * @param request the purchase request
     * @param responseCode the response code
     */
    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode);
    
    

    //*************************************************************************
    //
    // Event: onRestoreTransactionsResponse - Restore Transactions Response Code
    //
    //*************************************************************************

    /**
     * This is called when a response code is received for a restore transactions request.
     * 
     * @param request the restore request
     * @param responseCode the response code
     */
    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode);
    
    
    
    //*************************************************************************
    //
    // Event: onBillingSupported - In-App Billing Support Check
    //
    //*************************************************************************

    /**
     * This is called with the result of the billing support check.
     * 	
     * @param supported whether or not billing is supported.
     * @param type the billing type that was checked.
     */
    public abstract void onBillingSupported(boolean supported, String type);
}
