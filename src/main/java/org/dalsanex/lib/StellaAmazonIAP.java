package org.dalsanex.lib;

import android.app.Activity;
import android.util.Log;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static entry points wrap one lazily created instance bound to StellaActivity.sharedActivity().
 * Each call returns only a request ID. The data or purchase result arrives later on the registered
 * AmazonIAPObserver, matched by that ID.
 */
public class StellaAmazonIAP {
	/**
	 * Tag name for logging.
	 */
	private static final String _TAG = "StellaAmazonIAP";

	/**
	 * Shared Amazon IAP object.
	 */
	private static StellaAmazonIAP _sharedStellaAmazonIAP;
	
	private static AmazonIAPObserver _amazonIAPObserver;

	private Activity _activity;


	/**
	 * Instantiates the shared StellaAmazonIAP instance if it does not already exist.
	 */
	private static StellaAmazonIAP sharedStellaAmazonIAP() {
		// Both public methods pass through here, so the observer is always registered before the
		// first request is sent. It is created and registered only once, together with the
		// singleton.
		if (_sharedStellaAmazonIAP == null) { 
			_sharedStellaAmazonIAP = new StellaAmazonIAP(StellaActivity.sharedActivity());
			
			/** 
			 * Create a new AmazonIAPObserver and register it with the PurchasingManager.
			 * */
			_amazonIAPObserver = new AmazonIAPObserver(StellaActivity.sharedActivity());
			PurchasingManager.registerObserver(_amazonIAPObserver);
		}
		return _sharedStellaAmazonIAP;
	}

	/**
	 * Private constructor for the singleton.
	 */
	private StellaAmazonIAP(Activity activity) {
		_activity = activity;
	}

	/**
	 * Private method that initiates the Product/Item Data Request.
	 * 
	 * @param productSKUs
	 * 			An array of product identifiers.
	 * @return 
	 * 			The request ID returned by the PurchasingManager.
	 */
	private String _initiateItemDataRequest(String[] productSKUs) {
		Log.v(_TAG, "startAmazonProductsRequest @ TID: " + Thread.currentThread().getId());
		
		/**
		 * Turn the array into a HashSet in order to call initiateItemDataRequest.
		 */
		List<String> productSKUList = Arrays.asList(productSKUs);
		// The set drops duplicate SKUs and does not keep their order: {"a","a","b"} is requested
		// as two items. An empty array sends an empty set. A null array throws
		// NullPointerException before any request is made.
		Set<String> productSKUSet = new HashSet<String>(productSKUList);
		
		/**
		 * Initiate the product/item data request.
		 */
		String requestId = PurchasingManager.initiateItemDataRequest(productSKUSet);
		
		return requestId;
	}
	
	/**
	 * Private method that initiates the Purchase Request.
	 * 
	 * @param productSKU
	 * 			The product identifier of the product/item to be purchased.
	 * @return 
	 * 			The request ID returned by the PurchasingManager.
	 */
	private String _initiatePurchaseRequest(String productSKU) {
		Log.v(_TAG, "startAmazonPaymentRequest: " + productSKU + " @ TID: " + Thread.currentThread().getId());
		
		/**
		 * Initiate the purchase request.
		 */
		String requestId = PurchasingManager.initiatePurchaseRequest(productSKU);
		
		return requestId;
	}

    /**
     * Calls initiateItemDataRequest on this device.
     * 
     * @param productSKUs
     * 		An array of SKUs of the items/products the user wants information about.
     * @return 
     * 		The request ID returned by the PurchasingManager.
     */
    public static String initiateItemDataRequest(String[] productSKUs) {
    	return sharedStellaAmazonIAP()._initiateItemDataRequest(productSKUs); 
    }

    /**
     * Calls initiatePurchaseRequest on this device.
     * 
     * @param productSKU
     * 			The SKU of the product the user wants to purchase.
     * @return 
     * 			The request ID returned by the PurchasingManager.
     */
    public static String initiatePurchaseRequest(String productSKU) {
    	return sharedStellaAmazonIAP()._initiatePurchaseRequest(productSKU); 
    }
}
