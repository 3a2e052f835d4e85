// Stand-in for the Weibo SDK (4.x) share handler: no Weibo app is opened; a share counts as succeeded.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean resultPending;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void setProgressColor(int color) {
    }

    /**
     * If the activity is the share callback, it is told of success at once; otherwise the success
     * is handed over on the next doResultIntent.
     */
    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        // Reported at once; the real SDK reports once Weibo returns.
        if (activity instanceof WbShareCallback) {
            ((WbShareCallback) activity).onWbShareSuccess();
        } else {
            resultPending = true;
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (resultPending && callback != null) {
            resultPending = false;
            callback.onWbShareSuccess();
        }
    }
}
