package com.amazon.inapp.purchasing;

import android.content.Context;

/** Stand-in for Amazon in-app purchasing: the observer that PurchasingManager answers. */
public abstract class BasePurchasingObserver {
    public BasePurchasingObserver(Context context) {
    }

    /**
     * Amazon's observer also has onPurchaseUpdatesResponse, which this stub lacks.
     */
    public abstract void onSdkAvailable(boolean isSandboxMode);

    public abstract void onGetUserIdResponse(GetUserIdResponse response);

    public abstract void onItemDataResponse(ItemDataResponse response);

    public abstract void onPurchaseResponse(PurchaseResponse response);
}
