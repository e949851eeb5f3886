package com.tapjoy;

/** Stand-in for Tapjoy: receives the answer to an award. */
public interface TapjoyAwardPointsNotifier {
    void getAwardPointsResponse(String currencyName, int pointTotal);

    void getAwardPointsResponseFailed(String error);
}
