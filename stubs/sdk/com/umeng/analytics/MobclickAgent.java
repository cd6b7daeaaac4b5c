/*
 * Stand-in for the umeng analytics SDK (com.umeng.analytics.MobclickAgent), which can't be had here:
 * only the members the app calls, and they do nothing (no analytics are collected or sent).
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
