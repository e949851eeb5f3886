/*
 * Receives the asynchronous callbacks of the Amazon in-app purchasing library and forwards
 * item-data and purchase results to native code through two static native methods.
 * SDK-availability and user-ID callbacks are only logged. Item data arrives as a status plus a map
 * from SKU to Item, which is flattened into parallel string arrays. A purchase result is reduced
 * to an integer flag. Every item-data and purchase response reaches native with its request ID,
 * whatever its status.
 */
package org.dalsanex.lib;

import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//*************************************************************************
//
// AmazonIAPObserver class
//
//*************************************************************************

public class AmazonIAPObserver extends BasePurchasingObserver {

	private static final String TAG = "AmazonIAPObserver";
	
	private final StellaActivity _activity;


	
	//*************************************************************************
	//
	// Ctor
	//
	//*************************************************************************
	
	public AmazonIAPObserver(StellaActivity activity) {
		super(activity);  // Pass the activity into the parent class
		_activity = activity;
	}
	
	
	
	//*************************************************************************
	//
	// Event: onSdkAvailable
	//
	//*************************************************************************
	
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		Log.v(TAG, "onSdkAvailable - isSandboxMode: " + isSandboxMode);
	}
	
	
	
	//*************************************************************************
	//
	// Event: onGetUserIdResponse
	//
	//*************************************************************************
	
	@Override
	public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
		Log.v(TAG, "onGetUserIdResponse - response: " + getUserIdResponse);
		Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
		Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());
	}
	
	
	
	//*************************************************************************
	//
	// Event: onItemDataResponse
	//
	//*************************************************************************
		
	@Override
	public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
		Log.v(TAG, "onItemDataResponse: " + itemDataResponse);
		// These defaults go to native when a case leaves them unset: counts of 0 and null arrays.
		// For example, a FAILED status reaches native as (requestID, 0, null, 0, null, null,
		// null).
		int numUnavailableSKUs = 0;
		String[] unavailableSKUs = null;
		int numProducts = 0;
		String[] productKeys = null;
		String[] productTitles = null;
		String[] productDescriptions = null;
		
		switch(itemDataResponse.getItemDataRequestStatus()) {
		
			// This case fills only the unavailable-SKU values and then falls into SUCCESSFUL, so
			// the available items are still collected. Under plain SUCCESSFUL, the unavailable
			// array stays null rather than empty.
			case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
				numUnavailableSKUs = itemDataResponse.getUnavailableSkus().size();
				unavailableSKUs = itemDataResponse.getUnavailableSkus().toArray(new String[0]);
				
                // Fall through to success
			case SUCCESSFUL:
				List<String> productKeysList = new ArrayList<String>();
				List<String> productTitlesList = new ArrayList<String>();
				List<String> productDescriptionsList = new ArrayList<String>();
				Map<String, Item> items = itemDataResponse.getItemData();
				
				// All three lists are filled in the same iteration, so index i in each refers to
				// the same SKU, in whatever order the key set yields. Example: items {A, B} give
				// keys [A, B], titles [titleA, titleB] and descriptions [descA, descB] in matching
				// positions.
				for(String key : items.keySet()) {
					Item item = items.get(key);
					
					productKeysList.add(key);
					productTitlesList.add(item.getTitle());
					productDescriptionsList.add(item.getDescription());
					Log.v(TAG, "onItemDataResponse" + item.getSku());
				}
				
				// numProducts equals each array's length and is sent alongside the arrays.
				numProducts = productKeysList.size();
				productKeys = productKeysList.toArray(new String[0]);
				productTitles = productTitlesList.toArray(new String[0]);
				productDescriptions = productDescriptionsList.toArray(new String[0]);
                
                break;
            
            case FAILED:
                Log.v(TAG, "itemDataRequest failed");
                break;

            default:
                break;
		}
        
		// Pass the results to native
		String requestID = itemDataResponse.getRequestId();
		// Reached after the switch for every status, including FAILED and the default case, so
		// native gets a call for each request ID.
		nativeHandleItemDataResponse(requestID, numUnavailableSKUs, unavailableSKUs,
				numProducts, productKeys, productTitles, productDescriptions);
	}
	
	
	
	//*************************************************************************
	//
	// Event: onPurchaseResponse
	//
	//*************************************************************************
		
	@Override
	public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
		Log.v(TAG, "onPurchaseResponse: " + purchaseResponse);
		// Only 0 or 1 reaches native: 1 when the purchase succeeded or the item is already owned,
		// and 0 for any other status.
		int status = 0;
		
		switch(purchaseResponse.getPurchaseRequestStatus()) {
		
		case SUCCESSFUL:
		case ALREADY_ENTITLED:
			status = 1;
			break;

		default:
			break;
		}
		String requestID = purchaseResponse.getRequestId();
		nativeHandlePurchaseResponse(requestID, status);
	}
	
	
	
	//*************************************************************************
	//
	// Native Callbacks
	//
	//*************************************************************************

	private static native void nativeHandleItemDataResponse(final String requestID,
			final int numUnavailableSKUs, final String[] unavailableSKUs,
			final int numProducts, final String[] productKeys,
			final String[] productTitles, final String[] productDescriptions);
	
	private static native void nativeHandlePurchaseResponse(final String requestID,
			final int purchaseStatus);
	
}
