/*
 * Runs the app's side of the Market billing exchange. Each public request builds a BillingRequest.
 * run() sends it at once when connected; otherwise it binds, registers the receiver and queues the
 * request until onServiceConnected drains the queue. The service answers right away through
 * send(), and later through broadcasts that the receiver matches against mSentRequests or turns
 * into purchase information and confirmation requests. Verified orders go to ResponseHandler,
 * marked as restored when their nonce came from a restore request. setContext must be called
 * before any request.
 */
package org.dalsanex.lib;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * The app's client of the Market billing service (API version 2). A request binds to the service
 * if needed and is sent once connected; the service's later broadcasts (response codes, purchase
 * notifications, signed purchase states) reach the receiver registered while bound, and the
 * results go to the observer through ResponseHandler.
 */
public class BillingService implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * Must be set before the first request: the BillingRequest constructor reads the package name
     * from it, and run binds through it.
     */
    private Context mContext;
    /**
     * Non-null only between onServiceConnected and a disconnect or unbind; while it is set, run
     * sends requests directly instead of queuing them.
     */
    private IMarketBillingService mService;
    /**
     * True from a successful bindService until unbind; it keeps run from binding twice and from
     * registering the receiver a second time.
     */
    private boolean mBound;

    /** Requests waiting for the connection. */
    private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    /** Sent requests by request id, waiting for their response code. */
    private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
    /** Nonces sent with restore requests: orders signed with them are restored ones. */
    private final HashSet<Long> mRestoreNonces = new HashSet<Long>();

    /**
     * Registered by run when it binds and unregistered by unbind, so broadcasts are handled only
     * while bound.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Consts.ACTION_RESPONSE_CODE.equals(action)) {
                // Removing the entry means each response code is handled once; a broadcast without
                // a request id reads -1, matches no entry and is ignored.
                BillingRequest request = mSentRequests.remove(
                        intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
                if (request != null) {
                    // A broadcast without a code is treated as RESULT_ERROR, the enum's last
                    // constant (code 6).
                    request.responseCodeReceived(Consts.ResponseCode.valueOf(intent.getIntExtra(
                            Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
                }
            } else if (Consts.ACTION_NOTIFY.equals(action)) {
                // A notification is answered with a purchase information request carrying a fresh
                // nonce. Security remembers that nonce, so the signed reply verifies; it is not in
                // mRestoreNonces, so its orders count as new.
                BillingRequest request = new BillingRequest(Consts.GET_PURCHASE_INFORMATION);
                request.mParams.putLong(Consts.NONCE, Security.generateNonce());
                request.mParams.putStringArray(Consts.NOTIFY_IDS,
                        new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) });
                // Goes through run, so it may bind and queue like any public request.
                run(request);
            } else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
                purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA),
                        intent.getStringExtra(Consts.INAPP_SIGNATURE));
            }
        }
    };

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean checkBillingSupported() {
        // True when the request was sent or queued; the answer arrives later through
        // ResponseHandler.
        return run(new CheckBillingSupported());
    }

    /** @return false when the billing service can't be reached */
    public boolean requestPurchase(String productId, String itemType, String developerPayload) {
        return run(new RequestPurchase(productId, itemType, developerPayload));
    }

    public boolean restoreTransactions() {
        return run(new RestoreTransactions());
    }

    /** Releases the service; the next request binds again. */
    public void unbind() {
        // The receiver is registered only while bound, so both releases happen only then.
        if (mBound) {
            mContext.unregisterReceiver(mReceiver);
            mContext.unbindService(this);
        }
        // Clearing both fields makes the next run bind, register the receiver and queue again.
        mBound = false;
        mService = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Gives the service object itself when it lives in this process, otherwise a proxy over
        // the binder.
        mService = IMarketBillingService.Stub.asInterface(service);
        // Sends the queued requests in the order run added them.
        while (!mPendingRequests.isEmpty()) {
            mPendingRequests.remove().send();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // mBound stays true, so later calls to run only queue; the queue is sent when the service
        // connects again.
        mService = null;
    }

    /** Sends the request, or binds and queues it; false when the service can't be bound. */
    private boolean run(BillingRequest request) {
        if (mService != null) {
            request.send();
            return true;
        }
        if (!mBound) {
            Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION)
                    .setPackage(Consts.MARKET_PACKAGE);
            // On failure the request is dropped and mBound stays false, so the next call tries to
            // bind again.
            if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
                Log.e(TAG, "could not bind to the billing service");
                return false;
            }
            mBound = true;
            IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
            filter.addAction(Consts.ACTION_NOTIFY);
            filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
        }
        // Even right after binding the request waits, because mService is set only in
        // onServiceConnected.
        mPendingRequests.add(request);
        return true;
    }

    /** Hands verified orders to the observer and confirms their notifications; drops the rest. */
    private void purchaseStateChanged(String signedData, String signature) {
        // Null when the signature fails or the nonce was never issued or was already used.
        JSONObject data = Security.verifyPurchase(signedData, signature);
        if (data == null) {
            Log.w(TAG, "purchase state dropped: not verified");
            return;
        }
        try {
            // Removing the nonce makes each restore nonce mark only one response as restored; a
            // missing nonce throws JSONException and the whole update is dropped.
            boolean restored = mRestoreNonces.remove(data.getLong("nonce"));
            JSONArray orders = data.getJSONArray("orders");
            ArrayList<String> notifyIds = new ArrayList<String>();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // The state code is mapped by enum position, and a missing developerPayload
                // becomes null.
                ResponseHandler.purchaseResponse(restored,
                        Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.getString("orderId"),
                        order.getLong("purchaseTime"), order.optString("developerPayload", null));
                // Only orders that carry a notification id are confirmed.
                if (order.has("notificationId")) {
                    notifyIds.add(order.getString("notificationId"));
                }
            }
            // All ids go in one CONFIRM_NOTIFICATIONS request, which is skipped when no order had
            // an id.
            if (!notifyIds.isEmpty()) {
                BillingRequest confirm = new BillingRequest(Consts.CONFIRM_NOTIFICATIONS);
                confirm.mParams.putStringArray(Consts.NOTIFY_IDS, notifyIds.toArray(new String[0]));
                run(confirm);
            }
        } catch (JSONException e) {
            // An exception partway through stops the loop: orders already passed on stay passed
            // on, and no confirmation is sent.
            Log.e(TAG, "bad purchase data", e);
        }
    }

    /** One call of sendBillingRequest; subclasses take its result. */
    class BillingRequest {
        /**
         * Holds the common keys from the constructor; subclasses add their own keys after calling
         * super.
         */
        final Bundle mParams = new Bundle();

        BillingRequest(String method) {
            mParams.putString(Consts.BILLING_REQUEST, method);
            mParams.putInt(Consts.API_VERSION, 2);
            mParams.putString(Consts.PACKAGE_NAME, mContext.getPackageName());
        }

        /** The service's immediate answer to an accepted request. */
        void responseReceived(Bundle response) {
        }

        /**
         * Receives the final code; subclasses override this to pass it on.
         */
        void responseCodeReceived(Consts.ResponseCode responseCode) {
        }

        /** An accepted request with a request id waits for its response code broadcast. */
        void send() {
            Consts.ResponseCode code;
            try {
                // Called only while mService is set, either by run or by onServiceConnected.
                Bundle response = mService.sendBillingRequest(mParams);
                code = Consts.ResponseCode.valueOf(response.getInt(Consts.RESPONSE_CODE));
                // An accepted request that got a request id is stored by that id, so the receiver
                // can pair it with the later response code broadcast.
                if (code == Consts.ResponseCode.RESULT_OK && response.containsKey(Consts.REQUEST_ID)) {
                    responseReceived(response);
                    mSentRequests.put(response.getLong(Consts.REQUEST_ID), this);
                    return;
                }
            } catch (RemoteException e) {
                Log.e(TAG, "billing request failed", e);
                code = Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE;
            }
            // Any other answer is final at once. For example, code 3 reports
            // RESULT_BILLING_UNAVAILABLE, and RESULT_OK without a request id reports RESULT_OK; a
            // RemoteException reports RESULT_SERVICE_UNAVAILABLE.
            responseCodeReceived(code);
        }
    }

    class CheckBillingSupported extends BillingRequest {
        CheckBillingSupported() {
            super(Consts.CHECK_BILLING_SUPPORTED);
            mParams.putString(Consts.ITEM_TYPE, Consts.ITEM_TYPE_INAPP);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            // Billing counts as supported only when the final code is RESULT_OK.
            ResponseHandler.checkBillingSupportedResponse(
                    responseCode == Consts.ResponseCode.RESULT_OK, Consts.ITEM_TYPE_INAPP);
        }
    }

    public class RequestPurchase extends BillingRequest {
        /**
         * Public so the observer can tell which product a response code belongs to.
         */
        public final String mProductId;
        public final String mDeveloperPayload;

        RequestPurchase(String productId, String itemType, String developerPayload) {
            super(Consts.REQUEST_PURCHASE);
            mProductId = productId;
            mDeveloperPayload = developerPayload;
            mParams.putString(Consts.ITEM_ID, productId);
            mParams.putString(Consts.ITEM_TYPE, itemType);
            mParams.putString(Consts.DEVELOPER_PAYLOAD, developerPayload);
        }

        @Override
        void responseReceived(Bundle response) {
            // Passes the service's purchase intent to the observer, together with a new empty
            // Intent.
            PendingIntent buyPage = response.getParcelable(Consts.PURCHASE_INTENT);
            ResponseHandler.buyPageIntentResponse(buyPage, new Intent());
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }

    public class RestoreTransactions extends BillingRequest {
        RestoreTransactions() {
            super(Consts.RESTORE_TRANSACTIONS);
            // Security records the nonce for verification, and mRestoreNonces records it so that
            // the orders signed with it are reported as restored.
            long nonce = Security.generateNonce();
            mRestoreNonces.add(nonce);
            mParams.putLong(Consts.NONCE, nonce);
        }

        @Override
        void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(this, responseCode);
        }
    }
}
