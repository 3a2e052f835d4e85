/*
 * Application subclass that starts TalkingData analytics and JPush push messaging when the process
 * starts, then holds app-wide state. The cart count and cart-change flag are static, so every
 * instance and any caller that reads the public fields see the same values. The token, cart-back
 * flag and TalkingData Order live on the Application instance.
 */
package com.lanvelix.baizhuang;

import android.app.Application;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.tendcloud.tenddata.Order;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {
    private String myToken;
    /**
     * Static and public, so code without the Application instance can read or reset these
     * directly, bypassing the setters.
     */
    public static boolean cartChange = false;
    public static int allCartNum = 0;
    private boolean cartBack = false;
    public Order TCOrder;

    @Override
    public void onCreate() {
        super.onCreate();

        //talking data统计sdk
        TCAgent.LOG_ON = true;
        // The channel label comes from string resources and is passed to TCAgent with the app id.
        String channel = getResources().getString(R.string.channel);
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", channel);
        // Crashes are reported to TalkingData in addition to normal logging.
        TCAgent.setReportUncaughtExceptions(true);

        //极光推送
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    public int getAllCartNum() {
        return allCartNum;
    }

    public void setAllCartNum(int num) {
        allCartNum = num;
    }

    public boolean getCartChange() {
        return cartChange;
    }

    public void setCartChange(boolean status) {
        cartChange = status;
    }

    public String getToken() {
        return myToken;
    }

    public void setToken(String token) {
        myToken = token;
    }

    /**
     * Returns the parsed object, or null when jsonString is not a valid JSON object; the
     * JSONException is printed, not rethrown.
     */
    public static JSONObject dataTranslateFrom(String jsonString, Context context) {
        JSONObject retObj = null;
        try {
            retObj = new JSONObject(jsonString);
            retObj.optInt("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retObj;

    }

    public void setCartBack(boolean b) {
        this.cartBack = b;
    }

    public boolean getCartBack() {
        return this.cartBack;
    }

    public void setTCOrder(Order order) {
        this.TCOrder = order;
    }

    public Order getTCOrder() {
        return TCOrder;
    }


}
