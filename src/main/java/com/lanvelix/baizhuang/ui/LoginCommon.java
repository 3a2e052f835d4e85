/*
 * Runs a password login screen that also offers WeChat and QQ sign-in. For a password login, the
 * code checks that phone and password are not empty, hashes the password with MD5Util, and has
 * sendHttpRequest POST the query on a worker thread. The reply is appended to a StringBuilder
 * field, and a message whose what code picks the parsing branch is sent to myHandler on the main
 * thread. QQ sign-in goes through the Tencent SDK: the login listener stores the openid and token,
 * getUserInfo fetches the profile, and the profile feeds a second request parsed under
 * qq_login_num. On success the user, token, userId and an incremented login_times go into the
 * userInfo preferences, and the app moves to the class named under whichClass in afterLogin; error
 * hints are hidden later by a delayed log_err_out message.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.MD5Util;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in onCreate and init before any listener can fire; the response builders are
 * written by a worker thread and read by myHandler only after that thread posts its completion
 * message.
 */
public class LoginCommon extends Activity {
    private LinearLayout log_err_hint;
    private TextView err_con;
    private IWXAPI api;
    /**
     * Passed to both createWXAPI and registerApp in regToWx.
     */
    private static final String APP_ID = "wxd96113ffb12e7a5e";
    private EditText log_comomn_phone;
    private EditText log_common_pwd;
    private TextView goQuickLogin;
    private TextView goRegister;
    private ImageView forget_page_back;
    /**
     * Holds a fresh random UUID per WeChat request, sent as the request state; being static, it
     * outlives this activity instance.
     */
    public static String uuid = null;
    private ImageView weixin;
    private ImageView QQ;
    private static final String APP_ID_QQ = "1108016275";
    private TextView common_login_btn;
    private ImageView clearPhone;
    private TextView find_pwd;
    private String baseUrl;
    private String appkey;
    /**
     * Replaced by a new builder before each password login, so bodies from earlier attempts are
     * not mixed in.
     */
    private StringBuilder response_login;//异步请求返回的数据
    /**
     * The three codes 2, 3 and 5 must stay distinct because myHandler switches on msg.what; as
     * final fields with constant initializers they count as compile-time constants, which the case
     * labels require.
     */
    private final int login_num = 2;//用于处理handler所接受登录信息的数据值
    private final int qq_login_num = 3;//用于处理handler所接受的qq登录信息的数据
    private final int log_err_out = 5;//用于登录信息失败提示的定时
    /**
     * Recreated in getUserInfo before each QQ login request.
     */
    private StringBuilder response_QQ;//qq登录时异步请求返回的数据
    /**
     * Filled from the QQ profile reply and then built into the login2 request.
     */
    private String nickname_qq;
    private String gender_qq;
    private String head_img_qq;
    /**
     * Created by the framework on the main thread, so this handler runs there and may update views
     * for replies produced by worker threads.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case login_num:
                    try {
                        //登录验证
                        String data = response_login.toString();
                        // An empty or non-JSON body throws here; the catch below only logs it, so
                        // the user sees no hint.
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt yields 0 when result is absent or not numeric, so such a body
                        // takes the success branch.
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            //成功
                        	//TcAgent 注册并登陆。后台返回的数据。
                        	JSONObject userInfo = jsonObject.optJSONObject("user");
    						String userIdTc = userInfo.optString("id");
    						String userNicknameTc = userInfo.optString("sysUsername");
                        	// Reports the account to TCAgent with the server id and sysUsername
                        	// before anything is saved locally.
                        	TCAgent.onRegister(userIdTc, TDAccount.AccountType.REGISTERED, userNicknameTc);
                        	TCAgent.onLogin(userIdTc, TDAccount.AccountType.REGISTERED, userNicknameTc);
                            String user = jsonObject.optJSONObject("user").toString();
                            String userId = jsonObject.optJSONObject("user").optString("id").toString();
                            // getString throws when token is missing, which skips the save and
                            // page change because nothing has been committed yet.
                            String token = jsonObject.getString("token");
                            SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            //获得存储个人信息页面跳转前页面类名
                            SharedPreferences afterLogin = getSharedPreferences("afterLogin", MODE_PRIVATE);
                            // Defaults to an empty string when no caller class was recorded; the
                            // value is handed unchanged to page_chage.
                            String className = afterLogin.getString("whichClass", "");
                            // Counter starts at 0, so the first successful login stores 1, the
                            // next 2.
                            int login_times = myPre.getInt("login_times", 0);
                            SharedPreferences.Editor editor = myPre.edit();
                            editor.putString("user", user);
                            editor.putString("token", token);
                            editor.putString("userId", userId);
                            editor.putInt("login_times", ++login_times);
                            // commit writes synchronously, so the new values are stored before
                            // page_chage runs.
                            editor.commit();
                            UiUtils.page_chage(LoginCommon.this, className);
                        } else if (result == 1) {
                        	// Result 1 shows the server's own msg text.
                        	err_con.setText(jsonObject.optString("msg"));
	                        log_err_hint.setVisibility(View.VISIBLE);
	                        log_err_hint.setAlpha(0.9f);
	                        Message message = new Message();
	                        message.what = log_err_out;
	                        // Each shown hint queues its own log_err_out, and the first one to
	                        // fire hides the panel whichever hint is then on screen.
	                        myHandler.sendMessageDelayed(message, 3 * 1000);
                        }else if (result==2) {
                        	// Result 2 replaces the server text with a fixed frozen-account
                        	// notice.
                        	err_con.setText("该账号已被冻结，24小时后自动解冻");
	                        log_err_hint.setVisibility(View.VISIBLE);
	                        log_err_hint.setAlpha(0.9f);
	                        Message message = new Message();
	                        message.what = log_err_out;
	                        myHandler.sendMessageDelayed(message, 3 * 1000);
						}else {
        	                // Any other code also shows the server's msg; optString gives an empty
        	                // hint if msg is absent.
        	                err_con.setText(jsonObject.optString("msg"));
        	                log_err_hint.setVisibility(View.VISIBLE);
        	                log_err_hint.setAlpha(0.9f);
        	                Message message = new Message();
        	                message.what = log_err_out;
        	                myHandler.sendMessageDelayed(message, 3 * 1000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case qq_login_num:
                    try {
                        String data = response_QQ.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        // Unlike the password branch, getInt throws when result is absent, ending
                        // the parse with only a log.
                        int result = jsonObject.getInt("result");
                        SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                        //获得存储个人信息页面跳转前页面类名
                        SharedPreferences afterLogin = getSharedPreferences("afterLogin", MODE_PRIVATE);
                        String className = afterLogin.getString("whichClass", "");
                        int login_times = myPre.getInt("login_times", 0);
                        SharedPreferences.Editor editor = myPre.edit();
                        // user and token are read before the switch, so a reply lacking either
                        // fails here even for failure codes 1 and 5, and no hint appears.
                        String user = jsonObject.getJSONObject("user").toString();
                        String userId = jsonObject.getJSONObject("user").optString("id").toString();
                        String token = jsonObject.getString("token");
                        // Handled codes are 0 (success, split by phone binding), 1 (failure), 2
                        // (binding needed) and 5 (frozen); any other code does nothing.
                        switch (result) {
                            case 0:
                                //成功
                                JSONObject userObject = new JSONObject(user);
                                // isNull is true both when phoneNumber is absent and when it is
                                // JSON null, and both lead to the binding path.
                                if (!userObject.isNull("phoneNumber")) {//用户绑定了手机号
                                	//TCagent
                                	JSONObject userInfo = jsonObject.optJSONObject("user");
        							String userIdTc = userInfo.optString("id");
        							String userNicknameTc = userInfo.optString("sysUsername");
                                	TCAgent.onRegister(userIdTc, TDAccount.AccountType.QQ, userNicknameTc);
                                	TCAgent.onLogin(userIdTc, TDAccount.AccountType.REGISTERED, userNicknameTc);
                                    //保存登录信息并跳转
                                    editor.putString("user", user);
                                    editor.putString("token", token);
                                    editor.putString("userId", userId);
                                    editor.putInt("login_times", ++login_times);
                                    editor.commit();
                                    // Stores the session exactly as the password branch does, so
                                    // both paths leave the same keys in userInfo.
                                    UiUtils.page_chage(LoginCommon.this, className);
                                } else {//用户未绑定手机号
                                    //跳转至绑定页面，当前页面放入返回栈
                                    //先将当前信息存入SP
                                    SharedPreferences QQPre = getSharedPreferences("qqInfo", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor qqEditor = QQPre.edit();
                                    qqEditor.putString("user", user);
                                    qqEditor.putString("token", token);
                                    qqEditor.putString("loginWay", "wechat");
                                    qqEditor.commit();
                                    Intent intentBind = new Intent(LoginCommon.this, BindPhone.class);
                                    startActivity(intentBind);
                                }
                                break;
                            case 1:
                                //登录失败，原因非绑定手机号
                                err_con.setText("登录失败，请重试");
                                log_err_hint.setVisibility(View.VISIBLE);
                                log_err_hint.setAlpha(0.9f);
                                Message message = new Message();
                                message.what = log_err_out;
                                myHandler.sendMessageDelayed(message, 3 * 1000);
                                // The hint is set on this instance, then a new LoginCommon is
                                // started on top of it.
                                Intent intentLogin = new Intent(LoginCommon.this,LoginCommon.class);
                                startActivity(intentLogin);
                                break;
                            case 2:
                                //登录失败，原因为未绑定手机号
                                SharedPreferences QQPre = getSharedPreferences("qqInfo", Context.MODE_PRIVATE);
                                SharedPreferences.Editor qqEditor = QQPre.edit();
                                qqEditor.putString("user", user);
                                qqEditor.putString("token", token);
                                qqEditor.putString("loginWay", "wechat");
                                qqEditor.commit();
                                Intent intentBind = new Intent(LoginCommon.this, BindPhone.class);
                                startActivity(intentBind);
                                break;
						// Code 5 shows the same fixed frozen notice as result 2 of the password
						// login.
						case 5:
							err_con.setText("该账号已被冻结，24小时后自动解冻");
	                        log_err_hint.setVisibility(View.VISIBLE);
	                        log_err_hint.setAlpha(0.9f);
	                        Message message1 = new Message();
	                        message1.what = log_err_out;
	                        myHandler.sendMessageDelayed(message1, 3 * 1000);
							break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case log_err_out:
                    //隐藏错误提示
                    log_err_hint.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void regToWx() {
        // The third argument turns on the SDK's signature check; api must exist before the weixin
        // click listener runs, which is why regToWx is called in onCreate.
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
    }

    /**
     * Stays null until the QQ button calls login, which is why onDestroy checks it before logging
     * out.
     */
    Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_common);
        // Both resource strings are read once and reused in every request URL built later.
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);
        // Must run before the listeners below are attached, because weixin, goQuickLogin,
        // forget_page_back and the hint views are bound only there.
        init();
        //向微信注册信息
        regToWx();
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!api.isWXAppInstalled()) {//判断是否有安装微信客户端
                    err_con.setText("未安装微信客户端，请先下载");
                    log_err_hint.setVisibility(View.VISIBLE);
                    log_err_hint.setAlpha(0.9f);
                    Message message = new Message();
                    message.what = log_err_out;
                    // This hint and the empty-field hints last 2 seconds; server and network hints
                    // last 3.
                    myHandler.sendMessageDelayed(message, 2 * 1000);
                } else {//有安装微信客户端，向微信发送请求
                    // A new value per tap overwrites the previous state in the static field.
                    uuid = UUID.randomUUID().toString();
                    SendAuth.Req req = new SendAuth.Req();
                    // Requests the WeChat user-info scope; the reply is not handled in this
                    // activity.
                    req.scope = "snsapi_userinfo";
                    req.state = uuid;
                    api.sendReq(req);
                }
            }
        });
        //QQ登录
        QQ = (ImageView) findViewById(R.id.QQ);
        QQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        //页面跳转
        //快捷登陆
        goQuickLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this activity rather than starting a new one, returning to whatever
                // screen lies beneath.
                finish();
            }
        });
        //清楚输入手机号
        clearPhone = (ImageView) findViewById(R.id.clear_phone);
        log_comomn_phone = (EditText) findViewById(R.id.log_common_phone);
        clearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log_comomn_phone.setText("");
            }
        });
        //忘记密码
        find_pwd = (TextView) findViewById(R.id.find_pwd);
        find_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginCommon.this, ForgetPassword.class);
                startActivity(intent);
            }
        });
        goRegister = (TextView) findViewById(R.id.page_next);
        goRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginCommon.this, Register.class);
                startActivity(intent);
            }
        });
        //登录系统
        common_login_btn = (TextView) findViewById(R.id.common_login_btn);
        log_common_pwd = (EditText) findViewById(R.id.log_common_pwd);
        common_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = log_comomn_phone.getText().toString();
                // Only an exactly empty field is rejected; spaces or a malformed number still go
                // to the server.
                if (phone.equals("")) {//手机号码为空
                    err_con.setText("请输入手机号码");
                    log_err_hint.setVisibility(View.VISIBLE);
                    log_err_hint.setAlpha(0.9f);
                    Message message = new Message();
                    message.what = log_err_out;
                    myHandler.sendMessageDelayed(message, 2000);
                } else {
                    String pwd = log_common_pwd.getText().toString();
                    if (pwd.equals("")) {
                        //密码为空
                        err_con.setText("请输入密码");
                        log_err_hint.setVisibility(View.VISIBLE);
                        log_err_hint.setAlpha(0.9f);
                        Message message = new Message();
                        message.what = log_err_out;
                        myHandler.sendMessageDelayed(message, 2000);
                    } else {
                        //后台进行密码验证
                        String passWoldMD5 = MD5Util.MD5(pwd);
                        // The handler reads whatever builder this field holds when the login_num
                        // message arrives.
                        response_login = new StringBuilder();
                        try {
                            // All parameters travel in the query string of a POST with no body.
                            sendHttpRequest(
                                    baseUrl + "/login?phoneNum=" + URLEncoder.encode(phone, "UTF-8") + "&password=" + passWoldMD5 + "&appkey=" + appkey,
                                    login_num, "POST", response_login);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        forget_page_back.setOnClickListener(new View.OnClickListener() {//添加密码页面返回前一页点击事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same label so TCAgent can time the page.
        TCAgent.onPageStart(this,"密码登入");
        //获得用户信息，若用户已经登录并登录信息未退出，则关闭当前页面
        SharedPreferences pref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // A non-empty stored user means a login is already saved, so returning here after any flow
        // that stored one closes this screen.
        String user = pref.getString("user", "");
        if (!user.equals("")) {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,"密码登入");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the user entry of qqInfo is blanked; token and loginWay remain stored.
        SharedPreferences QQPre = getSharedPreferences("qqInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = QQPre.edit();
        mEditor.putString("user", "");
        mEditor.commit();
        // Ends the QQ session only if login created mTencent on this instance.
        if (mTencent != null) {
            mTencent.logout(this);
        }
    }

    private void init() {
        forget_page_back = (ImageView) findViewById(R.id.forget_page_back);
        log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
        err_con = (TextView) findViewById(R.id.err_con);
        weixin = (ImageView) findViewById(R.id.weixin);
        goQuickLogin = (TextView) findViewById(R.id.goQuickLogin);
    }

    //异步请求
    public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder response) {
        // Each call starts its own thread; num becomes the message code that selects the handler
        // branch, and response is the caller's builder, filled in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // 8 seconds for connecting and again for reading; exceeding either throws into
                    // the catch and shows the network hint.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    // HttpURLConnection throws here for error status codes, so a 4xx or 5xx reply
                    // also ends as the network hint.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    // readLine drops line breaks, so a multi-line JSON reply is joined into one
                    // string, which still parses.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    //通知handler处理返回数据
                    Message message = new Message();
                    message.what = num;
                    // Sent only after the whole body is appended, so the handler never sees a
                    // partial reply.
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    //请求失败时提示网络错误
                    e.printStackTrace();
                    // Posted to the handler because views may be changed only on the main thread.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            err_con.setText("网络不佳哦");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha(0.9f);
                            // Same delayed hide as the other hints, sent with an empty message.
                            myHandler.sendEmptyMessageDelayed(log_err_out, 3 * 1000);
                        }
                    });
                } finally {
                    if (connection != null) {
                        // Runs on success and failure alike, releasing the connection after each
                        // request.
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    ///QQ登录代码
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the SDK's result to mListener, which drives the rest of the QQ flow.
        Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
    }

    BaseUiListener mListener;

    public void login() {
        // A new Tencent instance and listener are made on every tap; when the session is already
        // valid, no login starts and nothing further runs on that tap.
        mTencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());
        mListener = new BaseUiListener();
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", mListener);
        }
    }

    private String open_id_qq;
    private String access_token_qq;
    private String expires_in_qq;

    /**
     * Reads openid, access_token and expires_in in that order; a missing key throws and leaves the
     * later ones unset. Setting them on mTencent puts them into the token that getUserInfo uses.
     */
    private void initOpenidAndToken(JSONObject jsonObject) {
        try {
            open_id_qq = jsonObject.getString("openid");
            access_token_qq = jsonObject.getString("access_token");
            expires_in_qq = jsonObject.getString("expires_in");
            mTencent.setAccessToken(access_token_qq, expires_in_qq);
            mTencent.setOpenId(open_id_qq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logout() {
        // Clears the session in mTencent, so the next tap on QQ starts a fresh authorization.
        mTencent.logout(this);
    }

    /**
     * On success it chains token setup and the profile fetch; on error or cancel it only ends the
     * session.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            UiUtils.showToast(LoginCommon.this, "授权成功！");
            // The SDK result is cast straight to JSONObject before the openid and token are read
            // from it.
            JSONObject jsonObject = (JSONObject) response;
            initOpenidAndToken(jsonObject);
            getUserInfo();
        }

        @Override
        public void onError(UiError uiError) {
            UiUtils.showToast(LoginCommon.this, "授权出错！");
            logout();
        }

        @Override
        public void onCancel() {
            logout();
        }
    }

    private class BaseApiListener implements IRequestListener {
        @Override
        public void onComplete(final JSONObject response) {

        }

        @Override
        public void onIOException(final IOException e) {

        }

        @Override
        public void onMalformedURLException(final MalformedURLException e) {

        }

        @Override
        public void onJSONException(final JSONException e) {

        }

        @Override
        public void onConnectTimeoutException(ConnectTimeoutException arg0) {

        }

        @Override
        public void onSocketTimeoutException(SocketTimeoutException arg0) {

        }

        @Override
        public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException arg0) {

        }

        @Override
        public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {

        }

        @Override
        public void onUnknowException(Exception arg0) {

        }
    }

    private void getUserInfo() {
        // The token carries the openid and access token set by initOpenidAndToken, which must run
        // first.
        QQToken mQQToken = mTencent.getQQToken();
        UserInfo userInfo = new UserInfo(this, mQQToken);
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject userInfoJson = (JSONObject) o;
                try {
                    // Any missing field of nickname, gender or figureurl_qq_2 throws, and no login
                    // request is sent.
                    nickname_qq = userInfoJson.getString("nickname");
                    gender_qq = userInfoJson.getString("gender");
                    head_img_qq = userInfoJson.getString("figureurl_qq_2");
                    // Maps 女 to 0 and 男 to 1; any other value keeps 2, for example an empty gender
                    // sends gender=2.
                    int sex = 2;//表示保密
                    if (gender_qq.equals("女")) {//女
                        sex = 0;
                    } else if (gender_qq.equals("男")) {//男
                        sex = 1;
                    }
                    try {
                        //异步请求，QQ登录
                        response_QQ = new StringBuilder();
                        // Only the nickname is URL-encoded; the openid and the image URL are
                        // inserted as they are.
                        sendHttpRequest(baseUrl + "/login2?type=qq&openid=" + open_id_qq + "&image="
                                        + head_img_qq + "&nickname=" + URLEncoder.encode(nickname_qq, "UTF-8") + "&gender="
                                        + sex + "&appkey=" + appkey, qq_login_num, "POST",
                                response_QQ);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                // Shows the network hint as a toast and ends the QQ session.
                UiUtils.showToast(LoginCommon.this, "网络不佳哦");
                logout();
            }

            @Override
            public void onCancel() {
                logout();
            }
        });
    }

}
