package com.samsungapps.plasma;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * Stand-in for Samsung in-app purchase (Plasma), a billing service that is not rebuilt here. It
 * answers the listener at once: the item list gives the catalog's items (empty unless a run or test
 * adds some), and a purchase is started and then ends unpaid (status 1), unless a test's own call
 * to {@link #payNextPurchase} makes the next one pay. It logs what it is asked under "Plasma".
 */
public class Plasma {
    private static final String TAG = "Plasma";
    public static final ArrayList<ItemInformation> catalog = new ArrayList<ItemInformation>();
    private static boolean payNext;
    private static int purchases;
    private PlasmaListener listener;

    public Plasma(String itemGroupId, Activity activity) {
        Log.i(TAG, "item group " + itemGroupId);
    }

    /** A test's own call: the next purchase is paid. */
    public static void payNextPurchase() {
        payNext = true;
    }

    public void setPlasmaListener(PlasmaListener plasmaListener) {
        listener = plasmaListener;
    }

    public void setDeveloperFlag(int flag) {
        Log.i(TAG, "developer flag " + flag);
    }

    /** Answers the catalog's items from start to end, counted from 1. */
    public void requestItemInformationList(int transactionId, int start, int end) {
        Log.i(TAG, "item list " + start + "-" + end);
        listener.onItemInformationListReceived(transactionId, 0, new ArrayList<ItemInformation>(
                catalog.subList(Math.min(start - 1, catalog.size()), Math.min(end, catalog.size()))));
    }

    public void requestPurchaseItem(int transactionId) {
        requestPurchaseItem(transactionId, null);
    }

    public void requestPurchaseItem(int transactionId, String itemId) {
        Log.i(TAG, "purchase " + itemId);
        final int purchase = ++purchases;
        listener.onPurchaseItemInitialized(transactionId, 0, new PurchaseTicket("purchase-" + purchase));
        boolean paid = payNext;
        payNext = false;
        listener.onPurchaseItemFinished(transactionId, paid ? 0 : 1,
                paid ? new PurchasedItemInformation("payment-" + purchase) : null);
    }
}
