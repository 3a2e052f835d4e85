/*
 * Receives callbacks from the WeChat SDK for three cases: a request opened from a mini program, a
 * login authorization result, and a share result. A login runs as a chain of HTTP calls. The auth
 * code is exchanged for a token on the app server, the WeChat user profile is fetched, and the app
 * server login is called. The result then either stores the session or sends the user to phone
 * binding. Each call runs on its own thread through sendHttpRequest, which leaves the body in the
 * shared response field and sends a Message whose what value tells myHandler which step comes
 * next. State passes to other screens through the "userInfo", "afterLogin", "qqInfo" and
 * "rebateId" preference files.
 */
package com.lanvelix.baizhuang.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.BindPhone;
import com.lanvelix.baizhuang.ui.CutPriceList;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.LoginCommon;
import com.lanvelix.baizhuang.ui.Register;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	private final static String APP_ID = "YOUR_WECHAT_APP_ID";
	private final static String APP_Secret = "YOUR_WECHAT_APP_SECRET";

	/**
	 * Loaded from the same resource as baseUrl; only the token exchange uses this field, and every
	 * later server call uses baseUrl.
	 */
	private String url;//服务器地址
	/**
	 * One-time authorization code from SendAuth.Resp, used only to build the token exchange URL.
	 */
	private String code;

	private String access_token;// 拉取用户的openid需要
	private String openid;
	private String nick_name;
	private String headimgurl;
	/**
	 * Gender sent to login2: 1 when WeChat reports 1, 0 when it reports 2; any other value keeps
	 * the previous value, which starts at 0.
	 */
	private int sex = 0;

	/**
	 * These four codes become Message.what in sendHttpRequest and select the branch in
	 * handleMessage, so they must stay distinct.
	 */
	private final int weixin_num = 1;// 给定义为1线程赋值
	private final int user_num = 2;// 给定义为2线程赋值
	private final int login_num = 3;// 给定义为3线程赋值
	private final int share_num = 4;// 给定义为4线程赋值
	private String baseUrl; // 获取接口地址
	/**
	 * Written by the worker thread before it sends its Message and read by handleMessage
	 * afterwards; each new request replaces it.
	 */
	private StringBuilder response;
	private final int RETURN_MSG_TYPE_LOGIN = 1; // 登录
	private final int RETURN_MSG_TYPE_SHARE = 2; // 分享
	private String appkey;

	private void regToWx() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weixin_activity);
		baseUrl = getResources().getString(R.string.baseurl); // 获取接口地址
		appkey = getResources().getString(R.string.appkey);
		url = getResources().getString(R.string.baseurl);// 获取接口地址
		// The third argument turns on the SDK's signature check for this app.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		// Passes the launching intent to the SDK, which calls back onReq or onResp on this
		// activity.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Because the activity is reused, the new intent must be stored and handled here, or the
		// callback for it would never arrive.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// The flag is cleared before finish() so that the next launch of this activity is not
		// closed at once.
		boolean isFromBindPhone = myPre.getBoolean("isFromBindPhone", false);
		if (isFromBindPhone) {
			SharedPreferences.Editor editor = myPre.edit();
			editor.putBoolean("isFromBindPhone", false);
			editor.commit();
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {

		// Only mini program launches are handled; any other request type leaves the activity open.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:// 从小程序打开应用
			openApp((ShowMessageFromWX.Req) req);
			break;
		}
	}

	public void openApp(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		// Precondition: the message's media object must be a WXAppExtendObject, or this cast
		// throws.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

		StringBuffer msg = new StringBuffer(); // 组织小程序传递过来的消息内容
		msg.append("小程序信息:");
		msg.append("\nextinfo:" + obj.extInfo);
		msg.append("\nfilePath:" + obj.filePath);
		msg.append("\nfileData:" + obj.fileData);
		final SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// A non-empty "user" string in userInfo counts as logged in.
		String user = myPre.getString("user", "");

		if (!user.equals("")) {
			// 已登录，跳转到对应的砍价页面
			Intent cutPriceIntent = new Intent(WXEntryActivity.this,
					CutPriceList.class);
			final Bundle cutPriceBundle = new Bundle();
			// The mini program's extInfo is passed on as the cutPriceId extra.
			cutPriceBundle.putString("cutPriceId", obj.extInfo);
			cutPriceIntent.putExtras(cutPriceBundle);
			startActivity(cutPriceIntent);
		} else {
			// 未登录，跳转到登录界面，登陆完成返回购物车
			goWhere("buyCart");
			Intent intent_log = new Intent(WXEntryActivity.this,
					LoginActivity.class);
			startActivity(intent_log);
		}

		// Runs on both branches, so this activity never stays behind the screen it opened.
		finish();
	}

	private void goWhere(String className) {
		SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
		SharedPreferences.Editor editor = afterLogin.edit();
		// commit() writes synchronously, so the target is stored before LoginActivity starts.
		editor.putString("whichClass", className);
		editor.commit();

	}

	@Override
	public void onResp(BaseResp resp) {
		// The error code is checked before the response type: cancel closes quietly, and any code
		// other than OK or cancel shows a failure toast and closes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_USER_CANCEL:// 用户取消
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:
			switch (resp.getType()) {
			case ConstantsAPI.COMMAND_SENDAUTH:// 刚才是登陆动作

				// 获取授权成功
				SendAuth.Resp authResp = (SendAuth.Resp) resp;
				// The code is used only when state matches the uuid of one of the three login
				// screens; otherwise the case breaks without calling finish().
				if (authResp.state != null
						&& (authResp.state.equals(LoginCommon.uuid)
						|| authResp.state.equals(LoginActivity.uuid)
						|| authResp.state.equals(Register.uuid))) {
					// 确认state由本应用的登录页发起
					code = authResp.code;
					// Step 1 of the login chain; its reply arrives in handleMessage under
					// weixin_num.
					sendHttpRequest(url + "/weixin/token?code=" + code
							+ "&appkey=" + appkey, weixin_num, "GET");
				}
				break;
			case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:// 刚才是分享动作
				// 获取分享成功
				UiUtils.showToast(this, "分享成功");
				SharedPreferences myPre = getSharedPreferences("rebateId",
						MODE_PRIVATE);
				String shareSucType = myPre.getString("shareSucType", "");
				// Only a "fanli" share reports back to the server, and the activity then closes
				// when share_num arrives or the request fails; any other share closes now.
				if (shareSucType.equals("fanli")) {
					String rebateId = myPre.getString("rebateId", "");
					SharedPreferences userPre = getSharedPreferences(
							"userInfo", MODE_PRIVATE);
					String userId = userPre.getString("userId", "");

					sendHttpRequest(baseUrl
							+ "/v1.0/rebate/share/after?rebateId=" + rebateId
							+ "&userId=" + userId + "&appkey=" + appkey,
							share_num, "POST");
				} else {
					finish();
				}

				break;
			default:
				break;
			}
			break;
		default:
			UiUtils.showToast(this, "操作失败，请重试");
			finish();
			break;
		}

	}

	// 发起网络请求线程
	public void sendHttpRequest(final String address, final int num,
			final String way) {
		// Each call starts a new thread; results return to the main thread only through myHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connect and read each time out after 8000 ms; a timeout throws and ends in
					// the catch block.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					// For HTTP error statuses this throws, so a server error takes the same
					// failure path as a network error.
					InputStream in = connection.getInputStream();
					// 下面对获取到的输入流进行读取
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						// readLine drops line breaks, so a multi-line body is joined into one
						// string. JSON still parses this way.
						response.append(line);
					}
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// The toast and finish() must run on the main thread, so they are posted to
					// the handler rather than run here.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							UiUtils.showToast(WXEntryActivity.this, "操作失败，请重试");
							WXEntryActivity.this.finish();
						}
					});
				} finally {
					// Runs on success and on failure alike.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * Created during field initialisation without a Looper argument, so it binds to the looper of
	 * the thread that builds the activity, the main thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case weixin_num:// 获取accessToken成功
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.getInt("result");

					// A result of 0 means the server returned a token. A JSONException in this
					// block is only printed, and the activity stays open.
					if (result == 0) {
						access_token = jsonObject.getString("access_token");
						openid = jsonObject.getString("openid");
						// Step 2: fetches the WeChat profile; its reply arrives under user_num.
						sendHttpRequest(
								"https://api.weixin.qq.com/sns/userinfo?access_token="
										+ access_token + "&openid=" + openid,
								user_num, "GET");
					} else {
						System.out.println("获取微信token失败");
						UiUtils.showToast(WXEntryActivity.this, "操作失败，请重试");
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case user_num:// 获取用户信息成功
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					nick_name = jsonObject.getString("nickname");
					openid = jsonObject.getString("openid");
					headimgurl = jsonObject.getString("headimgurl");
					if (jsonObject.getInt("sex") == 1) {
						sex = 1;
					} else if (jsonObject.getInt("sex") == 2) {
						sex = 0;
					}
					try {
						// Step 3: only the nickname is URL-encoded; openid and headimgurl are
						// appended as they are.
						sendHttpRequest(
								baseUrl + "/login2?type=wechat&openid="
										+ openid + "&image=" + headimgurl
										+ "&nickname="
										+ URLEncoder.encode(nick_name, "UTF-8")
										+ "&gender=" + sex + "&appkey="
										+ appkey, login_num, "POST");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case login_num:// 登录请求成功
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.getInt("result");
					final SharedPreferences myPre = getSharedPreferences(
							"userInfo", MODE_PRIVATE);
					final SharedPreferences afterLogin = getSharedPreferences(
							"afterLogin", MODE_PRIVATE);

					// The value stored by goWhere, or "" if none was stored.
					String className = afterLogin.getString("whichClass", "");

					int login_times = myPre.getInt("login_times", 0);
					SharedPreferences.Editor editor = myPre.edit();
					// getJSONObject and getString throw when "user" or "token" is missing, so such
					// a reply skips every result branch below, including the failure cases.
					String user = jsonObject.getJSONObject("user").toString();
					String userId = jsonObject.getJSONObject("user")
							.optString("id");

					String token = jsonObject.getString("token");
					// Result codes: 1 failed login, 2 phone binding required, 0 normal, 5 frozen
					// account; any other code does nothing.
					switch (result) {
					// 登录失败
					case 1:
						UiUtils.showToast(WXEntryActivity.this, "登录失败，请重试~");
						// 跳转登录页面

						Intent intent_error = new Intent(
								WXEntryActivity.this, LoginActivity.class);
						// Unlike case 2, this case does not call finish(), so this activity stays
						// under the login screen.
						startActivity(intent_error);
						break;
					// 绑定手机
					case 2:
						// 跳转到绑定手机号页面
						SharedPreferences qqPre = getSharedPreferences(
								"qqInfo", MODE_PRIVATE);
						SharedPreferences.Editor qqEditor = qqPre.edit();
						// The session is kept in qqInfo, tagged loginWay "wechat", instead of
						// userInfo until a phone is bound.
						qqEditor.putString("user", user);
						qqEditor.putString("token", token);
						qqEditor.putString("loginWay", "wechat");
						qqEditor.commit();
						Intent intent_bind = new Intent(
								WXEntryActivity.this, BindPhone.class);
						startActivity(intent_bind);
						finish();
						break;
					// 正常返回
					case 0:
						// Even on success, a user whose phoneNumber is null or absent goes to
						// binding; this activity is not finished here, and onResume closes it when
						// isFromBindPhone is set.
						if (new JSONObject(user).isNull("phoneNumber")) {
							// 跳转到绑定手机号页面
							SharedPreferences qqPre2 = getSharedPreferences(
									"qqInfo", MODE_PRIVATE);
							SharedPreferences.Editor qqEditor2 = qqPre2
									.edit();
							qqEditor2.putString("user", user);
							qqEditor2.putString("token", token);
							qqEditor2.putString("loginWay", "wechat");
							qqEditor2.commit();
							Intent intent_bind1 = new Intent(
									WXEntryActivity.this, BindPhone.class);
							startActivity(intent_bind1);
						} else {
							JSONObject userInfo = jsonObject.optJSONObject("user");
							String userIdTc = userInfo.optString("id");
							String userNicknameTc = userInfo.optString("sysUsername");
							
							// Reports registration and login to the analytics agent, using the id
							// and sysUsername fields.
							TCAgent.onRegister(userIdTc,TDAccount.AccountType.QQ, userNicknameTc);
							TCAgent.onLogin(userIdTc,TDAccount.AccountType.REGISTERED, userNicknameTc);
							
							editor.putString("user", user);
							editor.putString("token", token);
							editor.putString("userId", userId);
							// Counts logins, for example a stored 3 becomes 4; the count starts
							// from 0.
							editor.putInt("login_times", login_times + 1);
							// 提交数据
							editor.commit();
							// 跳转到对应页面
							UiUtils.page_chage(WXEntryActivity.this,
									className);
							finish();
						}

						break;
					// 账号已冻结
					case 5:
						UiUtils.showToast(WXEntryActivity.this, "該賬號已被凍結，24小時後自動解凍");
						// 跳转到登录
						Intent intent_freeze = new Intent(
								WXEntryActivity.this, LoginActivity.class);
						startActivity(intent_freeze);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case share_num:// 分享之后请求成功
				// The rebate report has finished; the body is not read.
				WXEntryActivity.this.finish();
				break;

			default:
				break;
			}
		}
	};
}
