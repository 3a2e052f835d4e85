/*
 * Shows a checkout screen for one order and runs its payment through the WeChat or Alipay SDK. The
 * order JSON, the entry mode and the delivery mode are read from the "orderPayInfo" preferences in
 * onCreate. The payment methods are then fetched from the server and shown as a single-choice
 * list. The chosen row sets reqUrl and reqPaymentType, and the pay button uses them to request
 * payment parameters. Each HTTP call and each Alipay call runs on its own thread and reports back
 * through myHandler by message code, and a final Alipay result opens PayFinish.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.PayResult;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCenter extends Activity {

    private TextView title_name, payOrderMoney, shouldPayMoney, getTimeTip;
    private ImageView message_back_btn;
    private LinearLayout payList;
    private LayoutInflater mInflater;
    private JSONObject orderInfo;
    SharedPreferences mySystemPre;
    private String nowType, payWay;
    /**
     * Each builder is filled on a request thread and read by myHandler after that request's
     * message arrives; responsePayData is replaced on every pay click so old responses are not
     * appended to.
     */
    private StringBuilder responsePayData, responsePayWay;
    private MyApplication app;
    private String appkey, baseUrl;

    /**
     * These are the message codes used in myHandler; each code also decides which response builder
     * the handler parses.
     */
    private final int getPayData = 1; // 请求支付信息
    private final int getAlipay = 2;
    private final int getPaymentWay = 3; // 请求支付方式
    private final int PAY_SUCCESS = 4; // 支付成功
    private final int PAY_FAIL = 5; // 支付失败

    // 微信支付参数
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    /**
     * reqUrl and reqPaymentType stay empty until the method list loads, and the pay button does
     * nothing until then. payWayGf picks where the order string is read from, and payWayType picks
     * the SDK.
     */
    private String reqUrl = "", reqPaymentType = "", payWayType = "";
    private boolean payWayGf = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_center);

        // 微信支付初始化
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        // 将该app注册到微信
        api.registerApp(APP_ID);

        app = (MyApplication)getApplication();
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);

        message_back_btn = (ImageView)findViewById(R.id.message_back_btn);
        title_name = (TextView)findViewById(R.id.message_title_name);
        payList = (LinearLayout)findViewById(R.id.payList);
        payOrderMoney = (TextView)findViewById(R.id.payOrderMoney); // 订单总金额
        getTimeTip = (TextView)findViewById(R.id.getTimeTip);
        shouldPayMoney = (TextView)findViewById(R.id.shouldPayMoney);
        title_name.setText("结算中心");

        // 初始化mInflater
        mInflater = LayoutInflater.from(this);

        // Mode 0 is MODE_PRIVATE. The stored "orderInfo" must be valid JSON, because the lines
        // below call methods on orderInfo without checking it.
        SharedPreferences myPre = getSharedPreferences("orderPayInfo", 0);
        try {
            orderInfo = new JSONObject(myPre.getString("orderInfo", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nowType = myPre.getString("nowType", "");
        payWay = myPre.getString("payWay", "");

        // The deposit is shown on both labels. With depositRMBPrice 120.5 both show ￥120.5; if the
        // key is missing, optDouble gives NaN.
        payOrderMoney.setText("￥" + orderInfo.optDouble("depositRMBPrice"));
        shouldPayMoney.setText("支付￥" + orderInfo.optDouble("depositRMBPrice"));
        // The pickup-time tip is shown only when deliveryType is exactly "store".
        if(orderInfo.optString("deliveryType").equals("store")){
            getTimeTip.setVisibility(View.VISIBLE);
        } else {
            getTimeTip.setVisibility(View.GONE);
        }

        responsePayWay = new StringBuilder();
        // The list fills later, on the main thread, in the getPaymentWay case of myHandler.
        sendHttpRequest(baseUrl + "/paymentway/list?type=1&appkey=" + appkey, getPaymentWay, "GET", responsePayWay);

        // 返回按钮
        message_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This rule must match onBackPressed. When the screen was entered from order
                // confirmation with a non-store payWay, it opens OrderDetail for this order with
                // nowType "payCenter" and does not finish itself. Every other case just closes.
                if(nowType.equals("confirmOrder")){
                    if(payWay.equals("store")){
                        finish();
                    } else {
                        Intent intent = new Intent(PayCenter.this, OrderDetail.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("orderId", orderInfo.optString("id"));
                        bundle.putString("nowType", "payCenter");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    finish();
                }
            }
        });

        // 支付按钮
        shouldPayMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values come from the selected list row, so this guard stops payment before
                // the list has loaded or when the chosen alias was not recognised.
                if(!reqUrl.equals("") && !reqPaymentType.equals("")) {
                    responsePayData = new StringBuilder();
                    // The flags below are set after the request starts. This is safe because
                    // handleMessage runs on this same main thread, so it cannot read them before
                    // this click handler returns.
                    sendHttpRequest(baseUrl + reqUrl + "?orderId=" + orderInfo.optString("id") + "&paymentType=" + reqPaymentType + "&appkey=" + appkey, getPayData, "GET", responsePayData);

                    // 判断是否是国际alipay
                    if (reqUrl.equals("/api/globalalipay")) {
                        payWayGf = true;
                    } else {
                        payWayGf = false;
                    }

                    // 判断是微信还是支付宝
                    if (reqPaymentType.equals("3")) {
                        payWayType = "wx";
                    } else {
                        payWayType = "zfb";
                    }
                }
            }
        });
    }

    // 手机返回键
    @Override
    public void onBackPressed() {
        // onBackPressed does not call super, so this branch alone decides what Back does; for
        // confirmOrder with a non-store payWay the screen stays underneath OrderDetail.
        if(nowType.equals("confirmOrder")){
            if(payWay.equals("store")){
                finish();
            } else {
                Intent intent = new Intent(PayCenter.this, OrderDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderInfo.optString("id"));
                bundle.putString("nowType", "payCenter");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page start and end calls pair with the label "支付中心" so the analytics can time each
        // visit to this screen.
        TCAgent.onPageStart(this, "支付中心");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "支付中心");
    }

    // http请求
    public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder response) {
        // Each call starts a new thread. The connect and read timeouts are each 8000 ms. readLine
        // strips line breaks, so a multi-line body becomes one string, which is fine for JSON.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    // getInputStream throws for HTTP error statuses. That goes to the catch, which
                    // shows a toast and sends no message, so no handler case runs.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // The message carries only the code; the handler reads the body from the
                    // builder that the caller shared with this thread.
                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    // 请求失败时提示用户
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PayCenter.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // disconnect runs on success and failure alike, after the message or toast has
                    // been queued.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * The Handler is created with no Looper argument while the activity is being constructed, so
     * it is bound to the main thread and may touch views.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A result of 0 is treated as success. For example, a globalalipay response reads
                // its top-level orderStr, while a thirdpayment response must hold a "data" object
                // for both paramStr and the WeChat fields.
                case getPayData: {
                    try {
                        String data = responsePayData.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            String orderStr;
                            if (payWayGf) {
                                orderStr = jsonObject.optString("orderStr");
                            } else {
                                orderStr = jsonObject.optJSONObject("data").optString("paramStr");
                            }

                            // The WeChat branch passes the whole response, because it needs
                            // several fields from "data" rather than one order string.
                            if(payWayType.equals("wx")) {
                                wechatPay(jsonObject);
                            } else {
                                zfbPay(orderStr);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // msg.obj is the raw string returned by PayTask.pay. PayResult splits out its
                // status: "9000" goes to the success path, "8000" only shows a pending toast and
                // leaves the screen open, and any other status goes to failure.
                case getAlipay: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 获取缓存数据
                        SharedPreferences userInfoPre = getSharedPreferences("userInfo", 0);
                        String user = userInfoPre.getString("user", "");
                        try {
                            JSONObject userInfo = new JSONObject(user);
                            String userId = userInfo.getInt("id") + "";
                            TCAgent.onOrderPaySucc(userId, "Alipay", app.getTCOrder());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = PAY_SUCCESS;
                        // The 300 ms delay lets the Alipay screen close before this activity
                        // starts PayFinish and finishes.
                        myHandler.sendMessageDelayed(message, 300);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(PayCenter.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        Message message = new Message();
                        message.what = PAY_FAIL;
                        myHandler.sendMessageDelayed(message, 300);
                    }

                    break;
                }
                // One row is added per server entry. The first row is preselected and copied into
                // the fields, so paying works without a tap.
                case getPaymentWay: {
                    try {
                        String data = responsePayWay.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");

                        if (result == 0) {
                            // payLength is final so the row click listeners can use it to clear
                            // every checkmark.
                            final int payLength = jsonObject.optJSONArray("data").length();
                            for (int i = 0; i < jsonObject.optJSONArray("data").length(); i++) {
                                JSONObject obj = jsonObject.optJSONArray("data").getJSONObject(i);
                                final View convertView = mInflater.inflate(R.layout.paylist_item, null);

                                ImageView payCenterzfb = (ImageView) convertView.findViewById(R.id.payCenterzfb);
                                final ImageView hasSel = (ImageView) convertView.findViewById(R.id.hasSel);
                                RelativeLayout payByAlipay = (RelativeLayout) convertView.findViewById(R.id.payByAlipay);
                                TextView payWayName = (TextView) convertView.findViewById(R.id.payWayName);

                                // 根据payAlias显示图标
                                String url = "", paymentType = "";
                                // An alias not listed here leaves url and paymentType empty, so
                                // choosing that row makes the pay button do nothing.
                                switch (obj.optString("payAlias")) {
                                    case "alipay":
                                        url = "/api/globalalipay";
                                        paymentType = "1";
                                        payCenterzfb.setImageResource(R.drawable.ic_alipay);
                                        payWayName.setText("支付宝");
                                        break;
                                    case "hkalipay":
                                        url = "/api/globalalipay";
                                        paymentType = "2";
                                        payCenterzfb.setImageResource(R.drawable.ic_alipay_hk);
                                        payWayName.setText("香港支付宝");
                                        break;
                                    case "wechatthree":
                                        url = "/api/thirdpayment";
                                        paymentType = "3";
                                        payCenterzfb.setImageResource(R.drawable.ic_weixin);
                                        payWayName.setText("微信支付");
                                        break;
                                    case "alipaythree":
                                        url = "/api/thirdpayment";
                                        paymentType = "1";
                                        payCenterzfb.setImageResource(R.drawable.ic_alipay);
                                        payWayName.setText("支付宝");
                                        break;
                                    case "hkalipaythree":
                                        url = "/api/thirdpayment";
                                        paymentType = "2";
                                        payCenterzfb.setImageResource(R.drawable.ic_alipay_hk);
                                        payWayName.setText("香港支付宝");
                                        break;
                                }

                                if(i == 0){
                                    reqUrl = url;
                                    reqPaymentType = paymentType;
                                    hasSel.setImageResource(R.drawable.address_gou_sel);
                                }

                                // These locals hide the fields of the same name. The listener
                                // writes the fields through PayCenter.this so each row restores
                                // its own endpoint and type.
                                final String reqUrl = url; //请求支付的路径，可能有2个
                                final String reqPaymentType = paymentType; //请求支付的参数
                                payList.addView(convertView);

                                payByAlipay.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The reset goes by index 0 to payLength-1, which works
                                        // only while these rows are payList's first children.
                                        for(int j = 0; j < payLength; j++){
                                            ((ImageView)(payList.getChildAt(j)).findViewById(R.id.hasSel)).setImageResource(R.drawable.address_gou_nor);
                                        }
                                        PayCenter.this.reqUrl = reqUrl;
                                        PayCenter.this.reqPaymentType = reqPaymentType;
                                        hasSel.setImageResource(R.drawable.address_gou_sel);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // These two codes arrive only as the delayed messages from the getAlipay case.
                case PAY_SUCCESS: {
                    paySuccess();
                    break;
                }
                case PAY_FAIL: {
                    payFail();
                    break;
                }
            }
        }
        ;
    };

    // 微信支付
    private void wechatPay(JSONObject jsonObject){
        // The request uses code 99, which has no case in myHandler, so its reply is read into this
        // local builder and nothing else happens with it.
        StringBuilder responsePayWayUpdate = new StringBuilder();
        sendHttpRequest(baseUrl+ "/api/thirdpaymentlogin?appkey=" + appkey, 99, "GET", responsePayWayUpdate);

        // The PayReq fields are copied from the server's "data" object, and sendReq hands them to
        // the WeChat app. Its result does not come back through myHandler.
        PayReq request = new PayReq();
        request.appId = "YOUR_WECHAT_APP_ID";
        request.partnerId = jsonObject.optJSONObject("data").optString("partnerid");
        request.prepayId= jsonObject.optJSONObject("data").optString("prepayid");
        request.packageValue = jsonObject.optJSONObject("data").optString("packageValue");
        request.nonceStr = jsonObject.optJSONObject("data").optString("noncestr");
        request.timeStamp = jsonObject.optJSONObject("data").optString("timestamp");
        request.sign= jsonObject.optJSONObject("data").optString("sign");
        api.sendReq(request);
    }

    // 阿里支付
    private void zfbPay(final String orderStr){
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a worker thread. The status
        // string is posted back as getAlipay.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayCenter.this);
                String result = alipay.pay(orderStr, true);

                Message msg = new Message();
                msg.what = getAlipay;
                msg.obj = result;
                myHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * payFail and paySuccess differ only in payStatus. Both pass the order id, outOrderNo and
     * payWay, and both finish so that Back from PayFinish skips this screen.
     */
    private void payFail(){
        Intent intent = new Intent();
        intent.setClass(this, PayFinish.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderInfo.optString("id"));
        bundle.putString("payStatus", "fail");
        bundle.putString("paySucOrderNo", orderInfo.optString("outOrderNo"));
        bundle.putString("payWay", payWay);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void paySuccess(){
        // The success screen gets the same extras as the failure one except payStatus "success";
        // PayFinish tells the two apart only by that value.
        Intent intent = new Intent(PayCenter.this, PayFinish.class);
        Bundle bundle = new Bundle();
        bundle.putString("orderId", orderInfo.optString("id"));
        bundle.putString("payStatus", "success");
        bundle.putString("paySucOrderNo", orderInfo.optString("outOrderNo"));
        bundle.putString("payWay", payWay);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }
}
