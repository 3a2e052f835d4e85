// Stand-in for the QQ connect SDK's session token: holds the app id, open id and access token.
package com.tencent.connect.auth;

public class QQToken {
    private final String appId;
    private String openId;
    private String accessToken;
    private long expiresAtMillis;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** expiresIn is the lifetime in seconds, as text; unreadable text means no expiry. */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (RuntimeException e) {
            seconds = -1;
        }
        expiresAtMillis = seconds < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isSessionValid() {
        return accessToken != null && accessToken.length() > 0
                && System.currentTimeMillis() < expiresAtMillis;
    }
}
