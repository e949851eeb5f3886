/*
 * Holds the fixed strings and codes shared by BillingService and ResponseHandler. These are the
 * bind action and package, the keys of the request and response bundles, the broadcast actions and
 * their extras, and two enums whose position in declaration order is the service's numeric code.
 */
package org.dalsanex.lib;

/**
 * Names and codes of the Market in-app billing service, API version 2.
 */
public class Consts {

    /** The service's answers, in the order of their codes 0-6. */
    public enum ResponseCode {
        /**
         * The order is the mapping: RESULT_OK is code 0 and RESULT_ERROR is code 6, so inserting
         * or reordering constants changes how every received code is read.
         */
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

        public static ResponseCode valueOf(int code) {
            // An index beyond the last constant, such as 7, throws ArrayIndexOutOfBoundsException.
            return values()[code];
        }
    }

    /** The states of an order, in the order of their codes 0-2. */
    public enum PurchaseState {
        /**
         * PURCHASED is 0, CANCELED is 1 and REFUNDED is 2, matched by position in the same way as
         * ResponseCode.
         */
        PURCHASED, CANCELED, REFUNDED;

        public static PurchaseState valueOf(int state) {
            return values()[state];
        }
    }

    /**
     * run binds with this action and limits the intent to MARKET_PACKAGE.
     */
    public static final String MARKET_BILLING_SERVICE_ACTION =
            "com.android.vending.billing.MarketBillingService.BIND";
    public static final String MARKET_PACKAGE = "com.android.vending";
    public static final String ITEM_TYPE_INAPP = "inapp";

    // Keys of the request and response bundles, and the request names.
    public static final String BILLING_REQUEST = "BILLING_REQUEST";
    /**
     * BillingRequest always sets this key to 2.
     */
    public static final String API_VERSION = "API_VERSION";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    public static final String ITEM_ID = "ITEM_ID";
    public static final String ITEM_TYPE = "ITEM_TYPE";
    public static final String DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String NONCE = "NONCE";
    public static final String NOTIFY_IDS = "NOTIFY_IDS";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String REQUEST_ID = "REQUEST_ID";
    public static final String PURCHASE_INTENT = "PURCHASE_INTENT";
    public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
    public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
    public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
    public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
    public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

    // The service's broadcasts to the app and their extras.
    public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    public static final String ACTION_PURCHASE_STATE_CHANGED =
            "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    public static final String INAPP_REQUEST_ID = "request_id";
    public static final String INAPP_RESPONSE_CODE = "response_code";
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    public static final String INAPP_SIGNATURE = "inapp_signature";
}
