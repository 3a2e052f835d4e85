// Stand-in for the QQ connect SDK (login and share through the QQ app): nothing leaves the device;
// login and share answer at once through the listener with a stand-in result.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    private static final String STAND_IN_OPEN_ID = "00000000000000000000000000000001";
    private static final String STAND_IN_ACCESS_TOKEN = "0123456789ABCDEF0123456789ABCDEF";
    private static final String STAND_IN_EXPIRES_IN = "7776000";

    private static final Map<String, Tencent> INSTANCES = new HashMap<String, Tencent>();

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    /** One instance per app id, so a logout from any screen ends the same session. */
    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent instance = INSTANCES.get(appId);
        if (instance == null) {
            instance = new Tencent(appId);
            INSTANCES.put(appId, instance);
        }
        return instance;
    }

    /** Answers onComplete at once with openid, access_token and expires_in of a stand-in identity. */
    public int login(Activity activity, String scope, IUiListener listener) {
        // Answers before login returns; the real SDK answers after QQ hands back its result.
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", STAND_IN_OPEN_ID);
            response.put("access_token", STAND_IN_ACCESS_TOKEN);
            response.put("expires_in", STAND_IN_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            listener.onComplete(response);
        }
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** No QQ activity is ever started, so there is no result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data,
                                               IUiListener listener) {
        // Always false here; the real SDK hands QQ results to the listener.
        return false;
    }

    /** Answers onComplete at once, as if the user had shared. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            listener.onComplete(response);
        }
    }
}
