package com.samsungapps.plasma;

/** Stand-in for Samsung in-app purchase: the ticket of a started purchase. */
public class PurchaseTicket {
    private final String purchaseId;

    PurchaseTicket(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
