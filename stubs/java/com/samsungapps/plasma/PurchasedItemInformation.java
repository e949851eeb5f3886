package com.samsungapps.plasma;

/** Stand-in for Samsung in-app purchase: a paid purchase. */
public class PurchasedItemInformation {
    private final String paymentId;

    PurchasedItemInformation(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
