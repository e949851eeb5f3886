/*
 * onEventBegin keeps a start time per event id, a repeat overwriting it; onEventEnd removes it to
 * log elapsed milliseconds, or none without a begin.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng analytics (the served SDK lacks onEventBegin/onEventEnd). It records each
 * session change and event in the log under the tag "MobclickAgent" and sends nothing.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final Map<String, Long> begun = new HashMap<String, Long>();

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "onEvent " + eventId + " " + label);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        Log.i(TAG, "onEvent " + eventId + " " + values);
    }

    public static void onEventBegin(Context context, String eventId) {
        begun.put(eventId, SystemClock.elapsedRealtime());
        Log.i(TAG, "onEventBegin " + eventId);
    }

    public static void onEventEnd(Context context, String eventId) {
        Long start = begun.remove(eventId);
        Log.i(TAG, "onEventEnd " + eventId
                + (start == null ? "" : " " + (SystemClock.elapsedRealtime() - start) + " ms"));
    }
}
