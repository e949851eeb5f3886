package com.amazon.inapp.purchasing;

/** Stand-in for Amazon in-app purchasing: the answer to a purchase request. */
public class PurchaseResponse {
    /**
     * Amazon's status enum also has INVALID_SKU, which this stub lacks.
     */
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, ALREADY_ENTITLED }

    private final String requestId;
    private final PurchaseRequestStatus status;

    public PurchaseResponse(String requestId, PurchaseRequestStatus status) {
        this.requestId = requestId;
        this.status = status;
    }

    public String getRequestId() {
        return requestId;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() {
        return status;
    }
}
