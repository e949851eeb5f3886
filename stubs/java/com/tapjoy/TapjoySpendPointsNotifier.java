package com.tapjoy;

/** Stand-in for Tapjoy: receives the answer to a spend. */
public interface TapjoySpendPointsNotifier {
    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
