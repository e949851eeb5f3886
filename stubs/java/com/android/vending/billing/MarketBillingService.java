package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.dalsanex.lib.Consts;
import org.dalsanex.lib.IMarketBillingService;
import org.json.JSONArray;
import org.json.JSONObject;

import java.security.KeyPair;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Market in-app billing service (API version 2), the service that the app's
 * BillingService binds to; a run or test registers it with Robolectric for the bind intent.
 * It answers unpaid: billing is supported for "inapp"; a purchase answers OK with a buy page,
 * then reports that the user canceled; a restore answers OK with nothing to restore.
 * Only a test's call to payNextPurchase makes the next purchase pay: the app is then notified,
 * and the purchase information, and later restores, come signed with the test's key pair.
 */
public class MarketBillingService extends IMarketBillingService.Stub {
    private static final int OK = Consts.ResponseCode.RESULT_OK.ordinal();

    private final Context mContext;
    private KeyPair mKeys;
    private boolean mPayNext;
    private long mLastRequestId;
    private final List<JSONObject> mPaid = new ArrayList<JSONObject>();
    /** Paid orders by notification id, until the app confirms them. */
    private final Map<String, JSONObject> mUnconfirmed = new HashMap<String, JSONObject>();

    public MarketBillingService(Context context) {
        mContext = context;
    }

    /** Test only: the next purchase is paid, and its data signed with the private key of keys. */
    public void payNextPurchase(KeyPair keys) {
        mKeys = keys;
        mPayNext = true;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(Consts.BILLING_REQUEST);
        String app = request.getString(Consts.PACKAGE_NAME);
        Bundle response = new Bundle();
        response.putInt(Consts.RESPONSE_CODE, OK);
        if (Consts.CHECK_BILLING_SUPPORTED.equals(method)) {
            if (!Consts.ITEM_TYPE_INAPP.equals(request.getString(Consts.ITEM_TYPE))) {
                response.putInt(Consts.RESPONSE_CODE,
                        Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE.ordinal());
            }
            return response;
        }
        long requestId = ++mLastRequestId;
        int code = OK;
        try {
            if (Consts.REQUEST_PURCHASE.equals(method)) {
                Intent buyPage = new Intent().setClassName(Consts.MARKET_PACKAGE,
                        "com.android.vending.billing.BuyPage");
                response.putParcelable(Consts.PURCHASE_INTENT, PendingIntent.getActivity(
                        mContext, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
                if (mPayNext) {
                    mPayNext = false;
                    mPaid.add(new JSONObject().put("orderId", "order-" + (mPaid.size() + 1))
                            .put("packageName", app)
                            .put("productId", request.getString(Consts.ITEM_ID))
                            .put("purchaseTime", System.currentTimeMillis())
                            .put("purchaseState", Consts.PurchaseState.PURCHASED.ordinal())
                            .put("developerPayload", request.getString(Consts.DEVELOPER_PAYLOAD)));
                    String notifyId = "notify-" + mPaid.size();
                    mUnconfirmed.put(notifyId, mPaid.get(mPaid.size() - 1));
                    send(app, new Intent(Consts.ACTION_NOTIFY).putExtra(Consts.NOTIFICATION_ID, notifyId));
                } else {
                    code = Consts.ResponseCode.RESULT_USER_CANCELED.ordinal();
                }
            } else if (Consts.GET_PURCHASE_INFORMATION.equals(method)) {
                JSONArray orders = new JSONArray();
                for (String id : request.getStringArray(Consts.NOTIFY_IDS)) {
                    orders.put(new JSONObject(mUnconfirmed.get(id).toString()).put("notificationId", id));
                }
                sendOrders(app, request.getLong(Consts.NONCE), orders);
            } else if (Consts.CONFIRM_NOTIFICATIONS.equals(method)) {
                for (String id : request.getStringArray(Consts.NOTIFY_IDS)) {
                    mUnconfirmed.remove(id);
                }
            } else if (Consts.RESTORE_TRANSACTIONS.equals(method) && !mPaid.isEmpty()) {
                sendOrders(app, request.getLong(Consts.NONCE), new JSONArray(mPaid));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        send(app, new Intent(Consts.ACTION_RESPONSE_CODE)
                .putExtra(Consts.INAPP_REQUEST_ID, requestId).putExtra(Consts.INAPP_RESPONSE_CODE, code));
        response.putLong(Consts.REQUEST_ID, requestId);
        return response;
    }

    /** Broadcasts the orders with the nonce, signed (SHA1withRSA) with the test's private key. */
    private void sendOrders(String app, long nonce, JSONArray orders) throws Exception {
        String data = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(mKeys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        send(app, new Intent(Consts.ACTION_PURCHASE_STATE_CHANGED)
                .putExtra(Consts.INAPP_SIGNED_DATA, data)
                .putExtra(Consts.INAPP_SIGNATURE, Base64.encodeToString(signer.sign(), Base64.NO_WRAP)));
    }

    private void send(String app, Intent intent) {
        mContext.sendBroadcast(intent.setPackage(app));
    }
}
