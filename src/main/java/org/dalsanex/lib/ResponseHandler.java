/*
 * Forwards the billing results that BillingService produces to a single static PurchaseObserver,
 * sorting orders into restored and new and response codes by request type.
 */
package org.dalsanex.lib;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Hands the billing service's results from BillingService to the registered PurchaseObserver.
 */
public class ResponseHandler {
    /**
     * One observer at a time; register replaces it, and it must be set before any result arrives,
     * because every method calls it without a null check.
     */
    private static PurchaseObserver sPurchaseObserver;

    public static void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    static void checkBillingSupportedResponse(boolean supported, String type) {
        sPurchaseObserver.onBillingSupported(supported, type);
    }

    static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
        // The intent passed along is the empty Intent built by RequestPurchase.
        sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
    }

    /** A verified order: restored ones (sent for a restore request) and new ones go apart. */
    static void purchaseResponse(boolean restored, Consts.PurchaseState purchaseState,
            String productId, String orderId, long purchaseTime, String developerPayload) {
        // restored is true only when the order's nonce was one sent by a restore request.
        if (restored) {
            sPurchaseObserver.postRestorePurchaseStateChange(purchaseState, productId, orderId,
                    purchaseTime, developerPayload);
        } else {
            sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, orderId,
                    purchaseTime, developerPayload);
        }
    }

    static void responseCodeReceived(BillingService.RequestPurchase request,
            Consts.ResponseCode responseCode) {
        sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
    }

    static void responseCodeReceived(BillingService.RestoreTransactions request,
            Consts.ResponseCode responseCode) {
        sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
    }
}
