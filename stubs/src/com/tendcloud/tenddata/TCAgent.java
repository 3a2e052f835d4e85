// Stand-in for the TalkingData analytics SDK: records nothing, so the app's code can run.
package com.tendcloud.tenddata;

import android.content.Context;

public class TCAgent {
    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channel) {
    }

    /**
     * The flag is ignored and no crash handler is installed, whereas TalkingData reports uncaught
     * exceptions when it is true.
     */
    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onRegister(String accountId, TDAccount.AccountType type, String name) {
    }

    public static void onLogin(String accountId, TDAccount.AccountType type, String name) {
    }

    public static void onViewItem(String itemId, String category, String name, int unitPrice) {
    }

    public static void onOrderPaySucc(String accountId, String payType, Order order) {
    }
}
