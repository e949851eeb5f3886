/*
 * Four callbacks, each given a transaction id and status code.
 */
package com.samsungapps.plasma;

import java.util.ArrayList;

/** Stand-in for Samsung in-app purchase: the callbacks that Plasma answers on. */
public interface PlasmaListener {
    void onItemInformationListReceived(int transactionId, int statusCode, ArrayList<ItemInformation> items);

    void onPurchaseItemInitialized(int transactionId, int statusCode, PurchaseTicket ticket);

    void onPurchaseItemFinished(int transactionId, int statusCode, PurchasedItemInformation item);

    void onPurchasedItemInformationListReceived(int transactionId, int statusCode,
            ArrayList<PurchasedItemInformation> items);
}
