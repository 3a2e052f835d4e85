// Stand-in for the QQ connect SDK's user-info request: answers at once with a stand-in profile.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** onComplete with nickname, gender ("男"/"女") and figureurl_qq_2, the keys the app reads. */
    public void getUserInfo(IUiListener listener) {
        String avatar = "http://thirdqq.qlogo.cn/qqapp/" + token.getAppId() + "/" + token.getOpenId() + "/100";
        // Built without a network request, unlike the real SDK.
        JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("msg", "");
            info.put("nickname", "QQ用户");
            info.put("gender", "男");
            info.put("figureurl_qq_2", avatar);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            listener.onComplete(info);
        }
    }
}
