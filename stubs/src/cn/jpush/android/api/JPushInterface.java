// Stand-in for the JPush (Jiguang) push SDK: no push service; after init it reports a fixed registration id.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    private static final String STAND_IN_REGISTRATION_ID = "1a0018970a00000000";
    private static volatile boolean initialized;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Unlike JPush, init starts no push service.
     */
    public static void init(Context context) {
        initialized = true;
    }

    /** The fixed stand-in id once init has run, otherwise empty (as before registration). */
    public static String getRegistrationID(Context context) {
        return initialized ? STAND_IN_REGISTRATION_ID : "";
    }
}
