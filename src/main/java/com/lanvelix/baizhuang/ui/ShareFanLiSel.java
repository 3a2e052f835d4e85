/*
 * Shows a share sheet that fetches share content from the server according to the "shareType"
 * extra, then sends it to WeChat chat, WeChat Moments or QQ. init() reads the cached system
 * settings and the logged-in userId, sets up the header views and starts one GET request. That
 * request's response buffer and request code come back through myHandler, which copies the title,
 * url, icon and description into fields. The click handlers read those fields, so they hold null
 * until a response has been handled. A "shareSucType" marker in the "rebateId" preferences tells
 * the QQ callback whether to report a finished rebate share with a follow-up POST.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WbShareCallback so that WbShareHandler.doResultIntent, called from onNewIntent, can
 * report Weibo results through the onWbShare* methods.
 */
public class ShareFanLiSel extends Activity implements WbShareCallback {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "http://www.sharehost.example:9090/";
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
    /**
     * WeChat API handle; regToWx creates and registers it before any click handler can call
     * shareToWeChat.
     */
    private IWXAPI api;
    private String appkey;
    private String baseUrl;
    private TextView cancle;
    private ImageView close_share_sel;
    private LinearLayout fanliBox;
    /**
     * Handed to Tencent.onActivityResultData in onActivityResult; it is assigned only in share(),
     * so it stays null until the QQ path has been started.
     */
    BaseUiListener mListener;
    Tencent mTencent;
    private TextView money;
    SharedPreferences mySystemPre;
    /**
     * One buffer per request code, each created just before its own request, so the handler parses
     * only the body of the request it was notified about.
     */
    private StringBuilder response;
    private StringBuilder responseInvite;
    private StringBuilder responseInviteFanLi;
    private StringBuilder responseQQ;
    private LinearLayout share2Pengyouquan;
    private LinearLayout share2Weibo;
    private LinearLayout share2Weixin;
    private TextView shareAlertDesc;
    private ImageView shareAlertImg;
    private TextView shareAlertTitle;
    private String shareDesc;
    private WbShareHandler shareHandler;
    private String shareIcon;
    private String shareTitle;
    private String shareUrl;
    private String systemSet;
    private JSONObject systemSetObj;
    private String imgUrl = "";
    private String explains = "";
    /**
     * Request codes passed to sendHttpRequest and echoed back as msg.what: 1 for fanli share data,
     * 2 for the plain invite, 3 for the cash invite and 4 for the post-share report.
     */
    private final int shareUrlData = 1;
    private final int shareUrlDataInvite = 2;
    private final int shareUrlDataInviteFanLi = 3;
    private final int share_num = 4;
    /**
     * Chosen by the caller through the "shareType" extra; init acts only on "fanli" and "invite",
     * and any other value starts no request.
     */
    private String shareType = "";
    // Receives the HTTP responses; msg.what is the request code passed to sendHttpRequest
    private Handler myHandler = new Handler() { 

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case shareUrlData:
            case shareUrlDataInvite:
            case shareUrlDataInviteFanLi:
            case share_num:
                try {
                    // A result of 0 marks success; any other code leaves the share fields
                    // unchanged.
                    if (msg.what == shareUrlData) {
                        String result = ShareFanLiSel.this.response.toString();
                        JSONObject jsonObject = new JSONObject(result);
                        int resultCode = jsonObject.optInt("result");
                        if (resultCode == 0) {
                            ShareFanLiSel.this.shareTitle = jsonObject.optJSONObject("data").optString("shareTitle");
                            ShareFanLiSel.this.shareUrl = jsonObject.optJSONObject("data").optString("url");
                            ShareFanLiSel.this.shareIcon = jsonObject.optJSONObject("data").optString("shareImage");
                            ShareFanLiSel.this.shareDesc = jsonObject.optJSONObject("data").optString("shareSubTitle");
                            // Stores the rebateId with the "fanli" marker so that
                            // BaseUiListener.onComplete can later report which rebate was shared.
                            SharedPreferences rebateIdPre = ShareFanLiSel.this.getSharedPreferences("rebateId", 0);
                            SharedPreferences.Editor rebateIdEdit = rebateIdPre.edit();
                            rebateIdEdit.putString("rebateId", jsonObject.optJSONObject("data").optString("rebateId"));
                            rebateIdEdit.putString("shareSucType", "fanli");
                            // commit() writes synchronously, so the marker is in place before the
                            // user can finish a share.
                            rebateIdEdit.commit();
                        }
                    } else if (msg.what == shareUrlDataInvite) {
                        String result2 = ShareFanLiSel.this.responseInvite.toString();
                        JSONObject jsonObject2 = new JSONObject(result2);
                        int resultCode2 = jsonObject2.optInt("result");
                        if (resultCode2 == 0) {
                            ShareFanLiSel.this.shareTitle = jsonObject2.optJSONObject("data").optString("title");
                            ShareFanLiSel.this.shareUrl = jsonObject2.optJSONObject("data").optString("url");
                            ShareFanLiSel.this.shareIcon = jsonObject2.optJSONObject("data").optString("icon");
                            ShareFanLiSel.this.shareDesc = jsonObject2.optJSONObject("data").optString("description");
                            SharedPreferences rebateIdPre2 = ShareFanLiSel.this.getSharedPreferences("rebateId", 0);
                            SharedPreferences.Editor rebateIdEdit2 = rebateIdPre2.edit();
                            rebateIdEdit2.putString("shareSucType", "invite");
                            rebateIdEdit2.commit();
                        }
                    } else if (msg.what == shareUrlDataInviteFanLi) {
                        String result3 = ShareFanLiSel.this.responseInviteFanLi.toString();
                        JSONObject jsonObject3 = new JSONObject(result3);
                        int resultCode3 = jsonObject3.optInt("result");
                        // The cash-invite endpoint counts result codes 0, 1 and 2 alike as
                        // carrying data, and the share content is taken from the first element of
                        // the "data" array.
                        if (resultCode3 == 0 || resultCode3 == 1 || resultCode3 == 2) {
                            JSONObject tmpObj = jsonObject3.optJSONArray("data").optJSONObject(0);
                            ShareFanLiSel.this.shareTitle = tmpObj.optString("inviteTitle");
                            ShareFanLiSel.this.shareUrl = tmpObj.optString("url");
                            ShareFanLiSel.this.shareIcon = tmpObj.optString("inviteImgpath");
                            ShareFanLiSel.this.shareDesc = tmpObj.optString("inviteSubTitle");
                            // Hides the image and fanli box and builds both texts from
                            // inviteAwards; for example, "5" yields a title ending in "5元" and a
                            // description naming 5元 for each side.
                            ShareFanLiSel.this.shareAlertImg.setVisibility(View.GONE);
                            ShareFanLiSel.this.fanliBox.setVisibility(View.GONE);
                            ShareFanLiSel.this.money.setText(tmpObj.optString("inviteAwards"));
                            ShareFanLiSel.this.shareAlertTitle.setText("邀请即得" + tmpObj.optString("inviteAwards") + "元");
                            ShareFanLiSel.this.shareAlertDesc.setText("好友注册成功后双方各得" + tmpObj.optString("inviteAwards") + "元现金");
                            ShareFanLiSel.this.shareAlertDesc.setTextColor(-1895370);
                            SharedPreferences rebateIdPre3 = ShareFanLiSel.this.getSharedPreferences("rebateId", 0);
                            SharedPreferences.Editor rebateIdEdit3 = rebateIdPre3.edit();
                            rebateIdEdit3.putString("shareSucType", "invite");
                            rebateIdEdit3.commit();
                        }
                    } else if (msg.what == share_num) {
                        ShareFanLiSel.this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
    }
};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_fanli_sel);
        // The share thumbnail is downloaded on the main thread
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }
        // init has to run before the listeners below are attached, because it looks up the views
        // they are set on.
        init();
        regToWx();
        regToWb();
        // Closing and cancelling both end the sheet with the same fade transition.
        this.close_share_sel.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ShareFanLiSel.this.finish();
                ShareFanLiSel.this.overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            }
        });
        this.cancle.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ShareFanLiSel.this.finish();
                ShareFanLiSel.this.overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            }
        });
        // The scene value is passed straight into SendMessageToWX.Req.scene: 0 sends to a single
        // chat and 1 to Moments.
        this.share2Weixin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareFanLiSel.this.shareToWeChat(0);
            }
        });
        this.share2Pengyouquan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShareFanLiSel.this.shareToWeChat(1);
            }
        });
        // The Weibo row calls share(v), which publishes through the QQ SDK.
        this.share2Weibo.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                ShareFanLiSel.this.share(v);
            }
        });
    }

    private void init() {
        this.baseUrl = getResources().getString(R.string.baseurl);
        this.appkey = getResources().getString(R.string.appkey);
        this.close_share_sel = (ImageView) findViewById(R.id.close_share_sel);
        this.money = (TextView) findViewById(R.id.money);
        this.fanliBox = (LinearLayout) findViewById(R.id.fanliBox);
        this.cancle = (TextView) findViewById(R.id.cancle);
        this.share2Weixin = (LinearLayout) findViewById(R.id.share2Weixin);
        this.share2Pengyouquan = (LinearLayout) findViewById(R.id.share2Pengyouquan);
        this.share2Weibo = (LinearLayout) findViewById(R.id.share2Weibo);
        this.shareAlertImg = (ImageView) findViewById(R.id.shareAlertImg);
        this.shareAlertTitle = (TextView) findViewById(R.id.shareAlertTitle);
        this.shareAlertDesc = (TextView) findViewById(R.id.shareAlertDesc);
        this.shareAlertTitle.setVisibility(View.GONE);
        this.shareAlertDesc.setVisibility(View.GONE);
        // The launching intent must carry extras with a "shareType" string; init reads it without
        // a null check.
        this.shareType = getIntent().getExtras().getString("shareType");
        SharedPreferences myPre = getSharedPreferences("mySystemPre", 0);
        this.mySystemPre = myPre;
        // If nothing is cached, systemSetObj stays null and the invite path below falls through to
        // the plain invite request.
        this.systemSet = myPre.getString("systemSet", "");
        if (this.systemSet.length() != 0) {
            try {
                this.systemSetObj = new JSONObject(this.systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SharedPreferences myPre2 = getSharedPreferences("userInfo", 0);
        String userId = myPre2.getString("userId", "");
        myPre2.getString("token", "");
        // With no stored userId no request is sent, so every share field stays null.
        if (!userId.equals("")) {
            if (this.shareType.equals("fanli")) {
                this.close_share_sel.setVisibility(View.VISIBLE);
                this.shareAlertTitle.setVisibility(View.VISIBLE);
                this.shareAlertDesc.setVisibility(View.VISIBLE);
                this.shareAlertImg.setVisibility(View.VISIBLE);
                this.fanliBox.setVisibility(View.GONE);
                this.cancle.setVisibility(View.GONE);
                this.shareAlertImg.setImageResource(R.drawable.share_fanli_alert);
                this.shareAlertTitle.setText("分享给好友折扣卡");
                this.shareAlertDesc.setText("好友下单我得奖励");
                this.response = new StringBuilder();
                // Request code 1 routes the response to the fanli branch of myHandler, which reads
                // it from this.response.
                UiUtils.sendHttpRequest(this.baseUrl + "/v1.0/rebate/share/before?appkey=" + this.appkey + "&userId=" + userId, shareUrlData, "GET", this.response, this.myHandler);
            } else if (this.shareType.equals("invite")) {
                this.cancle.setVisibility(View.VISIBLE);
                // An inviteType of 1 selects the cash-invite endpoint, and the early return skips
                // the coupon texts and the plain invite request below.
                if (this.systemSetObj != null && this.systemSetObj.optInt("inviteType") == 1) {
                    this.responseInviteFanLi = new StringBuilder();
                    UiUtils.sendHttpRequest(this.baseUrl + "/invite/getinvitefriendcash?appkey=" + this.appkey + "&userId=" + userId, shareUrlDataInviteFanLi, "GET", this.responseInviteFanLi, this.myHandler);
                    return;
                }
                this.shareAlertImg.setVisibility(View.GONE);
                this.fanliBox.setVisibility(View.GONE);
                this.shareAlertImg.setImageResource(R.drawable.ic_coupon);
                this.shareAlertTitle.setText("邀请即得10元");
                this.shareAlertDesc.setText("好友注册成功即送10元无门槛券");
                this.responseInvite = new StringBuilder();
                // Request code 2 makes myHandler read responseInvite and mark the share as
                // "invite".
                UiUtils.sendHttpRequest(this.baseUrl + "/invite/setting?appkey=" + this.appkey + "&userId=" + userId, shareUrlDataInvite, "GET", this.responseInvite, this.myHandler);
            }
        }
    }

    /**
     * Downloads the bitmap from imgUrl on the calling thread and wraps it in a Weibo ImageObject.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = UiUtils.netPicToBmp(this.imgUrl);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Wraps the given text in a Weibo TextObject.
     */
    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * Called with the Weibo client's result intent; doResultIntent passes the outcome to the
     * onWbShare* callbacks of this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        this.shareHandler.doResultIntent(intent, this);
    }

    /**
     * Success shows a toast and closes the sheet, cancel does nothing, and failure shows a toast
     * while keeping the sheet open.
     */
    @Override
    public void onWbShareSuccess() {
        UiUtils.showToast(this, "分享到微博成功~");
        finish();
    }

    @Override
    public void onWbShareCancel() {
    }

    @Override
    public void onWbShareFail() {
        UiUtils.showToast(this, "对不起，分享失败~");
    }

    /**
     * The app id has to be registered before api.sendReq is used in shareToWeChat.
     */
    private void regToWx() {
        this.api = WXAPIFactory.createWXAPI(this, APP_ID);
        this.api.registerApp(APP_ID);
    }

    /**
     * Creates and registers the Weibo share handler that onNewIntent later uses to read results.
     */
    private void regToWb() {
        this.shareHandler = new WbShareHandler(this);
        this.shareHandler.registerApp();
        this.shareHandler.setProgressColor(-13388315);
    }

    /**
     * Builds a WeChat webpage message from the fields that myHandler filled in and downloads the
     * thumbnail synchronously. The activity closes right after sendReq, without waiting for
     * WeChat's reply.
     */
    public void shareToWeChat(int shareTo) {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = this.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webObj);
        msg.title = this.shareTitle;
        msg.description = this.shareDesc;
        Bitmap bitmap = UiUtils.netPicToBmp(this.shareIcon);
        msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = shareTo;
        this.api.sendReq(req);
        finish();
    }

    /**
     * Makes a transaction id that changes each millisecond: "webpage" followed by
     * currentTimeMillis, for example "webpage123456"; a null type gives the millisecond value
     * alone.
     */
    private String buildTransaction(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return type + System.currentTimeMillis();
    }

    /**
     * Relies on mTencent, which only share() sets; the listener callbacks call this after a QQ
     * error or cancel.
     */
    public void logout() {
        this.mTencent.logout(this);
    }

    /**
     * Passes the QQ SDK's returned activity result on so that it can deliver it to mListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, this.mListener);
    }

    /**
     * Creates a fresh Tencent instance and listener on every tap, then sends req_type 1 with the
     * fetched title, summary, target URL and image URL.
     */
    public void share(View v) {
        this.mTencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());
        this.mListener = new BaseUiListener();
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", this.shareTitle);
        params.putString("summary", this.shareDesc);
        params.putString("targetUrl", this.shareUrl);
        params.putString("imageUrl", this.shareIcon);
        params.putString("appName", "红口袋");
        this.mTencent.shareToQQ(this, params, new BaseUiListener());
    }

    /**
     * Handles the QQ share outcome: a success may start the rebate report, and an error or cancel
     * logs out of the Tencent session.
     */
    private class BaseUiListener implements IUiListener {
        private BaseUiListener() {
        }

        @Override
        public void onComplete(Object response) {
            UiUtils.showToast(ShareFanLiSel.this, "分享成功！");
            SharedPreferences rebateIdPre = ShareFanLiSel.this.getSharedPreferences("rebateId", 0);
            // The marker holds whatever the last successful fetch wrote. For "fanli", a POST with
            // the stored rebateId and userId returns through myHandler as share_num, and that
            // closes the activity; any other marker closes it right away.
            if (rebateIdPre.getString("shareSucType", "").equals("fanli")) {
                String rebateId = rebateIdPre.getString("rebateId", "");
                String userId = ShareFanLiSel.this.getSharedPreferences("userInfo", 0).getString("userId", "");
                ShareFanLiSel.this.responseQQ = new StringBuilder();
                UiUtils.sendHttpRequest(ShareFanLiSel.this.baseUrl + "/v1.0/rebate/share/after?rebateId=" + rebateId + "&userId=" + userId + "&appkey=" + ShareFanLiSel.this.appkey, share_num, "POST", ShareFanLiSel.this.responseQQ, ShareFanLiSel.this.myHandler);
                return;
            }
            ShareFanLiSel.this.finish();
        }

        @Override
        public void onError(UiError e) {
            UiUtils.showToast(ShareFanLiSel.this, "授权出错！");
            ShareFanLiSel.this.logout();
        }

        @Override
        public void onCancel() {
            ShareFanLiSel.this.logout();
        }
    }

    /**
     * Implements IRequestListener with empty callbacks, so any result handed to it is ignored.
     */
    private class BaseApiListener implements IRequestListener {
        public void onComplete(JSONObject object) {
        }

        public void onConnectTimeoutException(ConnectTimeoutException e) {
        }

        public void onSocketTimeoutException(SocketTimeoutException e) {
        }

        public void onIOException(IOException e) {
        }

        public void onMalformedURLException(MalformedURLException e) {
        }

        public void onJSONException(JSONException e) {
        }

        public void onHttpStatusException(HttpUtils.HttpStatusException e) {
        }

        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
        }

        public void onUnknowException(Exception e) {
        }

        private BaseApiListener() {
        }
    }
}
