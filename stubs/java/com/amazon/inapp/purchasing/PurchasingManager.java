package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon in-app purchasing 1.0, a billing service that is not rebuilt here. Each
 * request returns a new request id and is answered later on the main looper: item data gives the
 * catalog's items (empty unless a run or test adds some) and names the other SKUs unavailable; a
 * purchase fails (not paid) unless a test's own call to {@link #payNextPurchase} makes it pay.
 */
public class PurchasingManager {
    private static final String TAG = "PurchasingManager";
    public static final Map<String, Item> catalog = new HashMap<String, Item>();
    private static final Set<String> bought = new HashSet<String>();
    private static BasePurchasingObserver observer;
    private static boolean payNext;
    private static int requests;

    /** A test's own call: the next purchase is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    public static String initiateItemDataRequest(Set<String> skus) {
        Log.i(TAG, "item data " + skus);
        Map<String, Item> found = new HashMap<String, Item>();
        Set<String> unavailable = new HashSet<String>();
        for (String sku : skus) {
            if (catalog.containsKey(sku)) {
                found.put(sku, catalog.get(sku));
            } else {
                unavailable.add(sku);
            }
        }
        final ItemDataResponse response = new ItemDataResponse(String.valueOf(++requests),
                unavailable.isEmpty() ? ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL
                        : ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL_WITH_UNAVAILABLE_SKUS,
                unavailable, found);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                observer.onItemDataResponse(response);
            }
        });
        return response.getRequestId();
    }

    public static String initiatePurchaseRequest(String sku) {
        Log.i(TAG, "purchase " + sku);
        PurchaseResponse.PurchaseRequestStatus status = PurchaseResponse.PurchaseRequestStatus.FAILED;
        if (bought.contains(sku)) {
            status = PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED;
        } else if (payNext) {
            bought.add(sku);
            status = PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL;
        }
        payNext = false;
        final PurchaseResponse response = new PurchaseResponse(String.valueOf(++requests), status);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                observer.onPurchaseResponse(response);
            }
        });
        return response.getRequestId();
    }
}
