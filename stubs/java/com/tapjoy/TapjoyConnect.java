package com.tapjoy;

import android.content.Context;

/**
 * Stand-in for Tapjoy (ads and virtual currency, not rebuilt): the connect creates the instance,
 * which holds a real points balance in memory, starting at 0. Point requests answer at once; a
 * spend beyond the balance fails. There is no offer wall here.
 */
public class TapjoyConnect {
    private static final String CURRENCY = "points";
    private static TapjoyConnect instance;
    private int points;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        TapjoyLog.i("connect " + appId);
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        TapjoyLog.i("get points");
        notifier.getUpdatePoints(CURRENCY, points);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        TapjoyLog.i("spend " + amount);
        if (amount > points) {
            notifier.getSpendPointsResponseFailed("balance " + points + " is short of " + amount);
        } else {
            points -= amount;
            notifier.getSpendPointsResponse(CURRENCY, points);
        }
    }

    public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
        TapjoyLog.i("award " + amount);
        points += amount;
        notifier.getAwardPointsResponse(CURRENCY, points);
    }

    public void showOffers() {
        TapjoyLog.i("no offer wall is here");
    }
}
