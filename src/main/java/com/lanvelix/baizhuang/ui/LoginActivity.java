/*
 * Runs the phone sign-in screen. A user enters a phone number and solves a four-character picture
 * code to receive an SMS code, then signs in with the phone number and SMS code, or signs in
 * through WeChat or QQ instead. Every server call goes through sendHttpRequest, which does the
 * HTTP work on a new background thread, stores the body in the shared response field and posts a
 * message whose what value names the request. myHandler then parses that JSON on the main thread
 * and updates views or storage. Successful sign-ins write the user JSON, token, user id and a
 * login counter to the "userInfo" preferences, which onResume checks so the screen closes once a
 * user is stored.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	/**
	 * The four single-character boxes of the picture-code dialog; their text is joined in order,
	 * box 1 to box 4, to form the appVcode parameter.
	 */
	private EditText et_text1, et_text2, et_text3, et_text4;
	/**
	 * Overlay holding the picture-code image; it is shown when an image loads and hidden on close,
	 * on success, or on a failure that is not a retry.
	 */
	private RelativeLayout code_alert;
	private ImageView close_code, code_img;
	private TextView code_tip, code_refresh;
	// 登录界面
	private TextView  getCodeBtn, find_pwd, goRegister,
			login_btn, go_common_login;
	private ImageView weixin, QQ, forget_page_back;
	/**
	 * Hold the phone number and SMS code that are read when the sign-in button is tapped;
	 * log_phone is also read when a picture code is requested.
	 */
	private EditText log_phone, log_code;

	/**
	 * Body of the latest HTTP response. The worker thread replaces it on each request and
	 * myHandler reads it. It must be fully written before the message is sent, which
	 * sendHttpRequest ensures by sending only after its read loop ends.
	 */
	private StringBuilder response;
	
	// APP_ID 替换为你的应用从官方网站申请到的合法appID
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static final String APP_ID_QQ = "YOUR_QQ_APP_ID";

	// IWXAPI 是第三方app和微信通信的openapi接口
	private IWXAPI api;

	private String baseUrl;
	private String appkey;
	private String phone_num;
	private TextView err_con;
	private LinearLayout log_err_hint;

	/**
	 * Random state value sent with the WeChat auth request; it is public and static, so it stays
	 * readable after the click handler returns.
	 */
	public static String uuid = null;

	/**
	 * Created anew by login() on each QQ tap and null until the first tap, which is why onDestroy
	 * checks it before logging out.
	 */
	Tencent mTencent;
	BaseUiListener mListener;
	/**
	 * Filled from the QQ auth result and the QQ profile, then sent to /login2.
	 */
	private String open_id_qq;
	private String access_token_qq;
	private String expires_in_qq;
	private String nickname_qq;
	private String gender_qq;
	private String head_img_qq;

	// 发送获取验证码请求
	private final int get_code_num = 1;
	// 登录请求
	private final int login_num = 2;
	// 获取图片验证码
	private final int code_img_num = 3;
	// QQ登录
	private final int qq_login_num = 4;

	/**
	 * Message codes for myHandler: 1 to 4 name which request's body is in response, and 5 hides
	 * the error hint.
	 */
	private final int log_err_out = 5;

	/**
	 * True while the countdown ticks, and the get-code button ignores taps while it is set. It
	 * becomes true on the first tick, not on timer.start().
	 */
	private boolean isRun = false;

	// 倒计时显示获取验证码
	CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left; with a 60 s timer and 1 s steps, a millisUntilFinished
			// of about 59000 shows 59.
			getCodeBtn.setText(millisUntilFinished / 1000 + "s后重新获取");
			isRun = true;
		}

		@Override
		public void onFinish() {
			// Clearing the flag lets the next tap request a new picture code.
			isRun = false;
			getCodeBtn.setText("获取验证码");
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		// The server base URL and app key come from string resources and are appended to every
		// request URL below.
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// init must run before the listeners below, because they use forget_page_back, the four
		// code boxes and the dialog views that init looks up.
		init();

		weixin = (ImageView) findViewById(R.id.weixin);
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		weixin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Without the WeChat client no request is sent; this hint is hidden after 2 s
				// rather than the 3 s used elsewhere.
				if (!api.isWXAppInstalled()) {
					err_con.setText("未安装微信客户端，请先下载");
					log_err_hint.setVisibility(View.VISIBLE);
					log_err_hint.setAlpha((float) 0.9);
					//定时器
					Message delay_msg = new Message();
					delay_msg.what = log_err_out;
					myHandler.sendMessageDelayed(delay_msg, 2000);
				} else {
					// Each tap sends a fresh UUID as the request state.
					uuid = UUID.randomUUID().toString();
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = uuid;
					api.sendReq(req);
				}
			}
		});

		QQ = (ImageView) findViewById(R.id.QQ);
		QQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				login();
			}
		});

		SharedPreferences myPre = getSharedPreferences("userInfo",
				MODE_PRIVATE);
		myPre.edit();
		log_phone = (EditText) findViewById(R.id.log_phone);

		go_common_login = (TextView) findViewById(R.id.go_common_login);
		go_common_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, LoginCommon.class);
				startActivity(intent);
			}
		});

		getCodeBtn = (TextView) findViewById(R.id.get_code);
		getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the countdown runs, a tap does nothing, so no new picture code can be
				// fetched until the 60 s have passed.
				if (!isRun) {
					phone_num = log_phone.getText().toString();
					boolean result = verifyPhone(phone_num);
					if (result) {
						// A reply here is handled under code_img_num, which opens the picture-code
						// dialog. phone_num stays stored for the later /code and image-refresh
						// requests.
						sendHttpRequest(baseUrl + "/appverifycode?phoneNum="
								+ phone_num + "&appkey=" + appkey, code_img_num,
								"GET");
					} else {
						err_con.setText("请输入正确的手机号码");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						//定时器
						Message delay_msg = new Message();
						delay_msg.what = log_err_out;
						myHandler.sendMessageDelayed(delay_msg, 3000);
					}
				}
			}
		});

		find_pwd = (TextView) findViewById(R.id.quick_find_pwd);
		find_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPassword.class);
				startActivity(intent);
			}
		});

		goRegister = (TextView) findViewById(R.id.page_next);
		goRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, Register.class);
				startActivity(intent);
			}
		});

		login_btn = (TextView) findViewById(R.id.login_btn);
		log_code = (EditText) findViewById(R.id.log_code);

		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = log_phone.getText().toString();
				// Only emptiness is checked here; the phone format is left to the server, whose
				// result code picks the message in myHandler.
				if (phone.equals("")) {
					err_con.setText("请输入手机号码");
					log_err_hint.setVisibility(View.VISIBLE);
					log_err_hint.setAlpha((float) 0.9);
					//定时器
					Message delay_msg = new Message();
					delay_msg.what = log_err_out;
					myHandler.sendMessageDelayed(delay_msg, 3000);
				} else {
					String code = log_code.getText().toString();
					if (code.equals("")) {
						err_con.setText("请输入验证码");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						//定时器
						Message delay_msg = new Message();
						delay_msg.what = log_err_out;
						myHandler.sendMessageDelayed(delay_msg, 3000);
					} else {
						// A POST with every value in the query string; the reply is handled under
						// login_num.
						sendHttpRequest(baseUrl + "/login3?phoneNum=" + phone
								+ "&code=" + code + "&appkey=" + appkey,
								login_num, "POST");
					}
				}
			}
		});

		forget_page_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		et_text1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Typing a character enables and focuses the next box, and once all four boxes
				// hold text the code is sent. Clearing the boxes in myHandler fires this watcher
				// with length 0, which the length check ignores, so no extra request goes out.
				if (charSequence.length() > 0) {
					et_text2.setEnabled(true);
					et_text1.clearFocus();
					et_text2.requestFocus();
					// Any box can complete the set, so each watcher repeats the same check and
					// request. For example, if boxes 2 to 4 are already filled when box 1 is typed
					// again, box 1's watcher sends the code.
					if(checkImgCodeWhiteFinish()) {
						sendHttpRequest(baseUrl + "/code?phoneNum=" + phone_num + "&type=login" + "&appkey=" + appkey + "&appVcode="
								+ et_text1.getText() + et_text2.getText() + et_text3.getText() + et_text4.getText(),get_code_num, "POST");
					}
				}
			}
			@Override
			public void afterTextChanged(Editable editable) { }

		});

		et_text2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (charSequence.length() > 0) {
					et_text3.setEnabled(true);
					et_text2.clearFocus();
					et_text3.requestFocus();
					if(checkImgCodeWhiteFinish()) {
						sendHttpRequest(baseUrl + "/code?phoneNum=" + phone_num + "&type=login" + "&appkey=" + appkey + "&appVcode="
								+ et_text1.getText() + et_text2.getText() + et_text3.getText() + et_text4.getText(),get_code_num, "POST");
					}
				}
			}
			@Override
			public void afterTextChanged(Editable editable) { }

		});

		et_text3.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (charSequence.length() > 0) {
					et_text4.setEnabled(true);
					et_text3.clearFocus();
					et_text4.requestFocus();
					if(checkImgCodeWhiteFinish()) {
						sendHttpRequest(baseUrl + "/code?phoneNum=" + phone_num + "&type=login" + "&appkey=" + appkey + "&appVcode="
								+ et_text1.getText() + et_text2.getText() + et_text3.getText() + et_text4.getText(),get_code_num, "POST");
					}
				}
			}
			@Override
			public void afterTextChanged(Editable editable) { }

		});

		et_text4.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The last box has no next box to focus, so it only checks whether the set is
				// complete.
				if (charSequence.length() > 0) {
					if(checkImgCodeWhiteFinish()) {
						sendHttpRequest(baseUrl + "/code?phoneNum=" + phone_num + "&type=login" + "&appkey=" + appkey + "&appVcode="
								+ et_text1.getText() + et_text2.getText() + et_text3.getText() + et_text4.getText(),get_code_num, "POST");
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) { }
		});

		et_text2.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				// Pressing delete on an empty box steps back: the previous box is enabled, focused
				// and cleared, so one press removes the last typed character. Returning false lets
				// the EditText still handle the key itself.
				if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if (et_text2.getText().length() <= 0) {
						et_text1.setEnabled(true);
						et_text1.requestFocus();
						et_text2.clearFocus();
						et_text1.setText("");
					}
				}
				return false;
			}
		});

		et_text3.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if (et_text3.getText().length() <= 0) {
						et_text2.setEnabled(true);
						et_text2.requestFocus();
						et_text3.clearFocus();
						et_text2.setText("");
					}
				}
				return false;
			}
		});

		et_text4.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
					if (et_text4.getText().length() <= 0) {
						et_text3.setEnabled(true);
						et_text3.requestFocus();
						et_text4.clearFocus();
						et_text3.setText("");
					}
				}
				return false;
			}
		});

		// The refresh text and the image itself both reload the picture code for the stored
		// phone_num.
		code_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phone_num + "&appkey=" + appkey, code_img_num ,"GET");
			}
		});

		code_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phone_num + "&appkey=" + appkey, code_img_num ,"GET");
			}
		});

		close_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the dialog; the boxes keep whatever text they hold.
				code_alert.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * True only when all four boxes hold at least one character each.
	 */
	private boolean checkImgCodeWhiteFinish() {
		if (et_text1.getText().length() > 0 && et_text2.getText().length() >0
				&& et_text3.getText().length() >0 && et_text4.getText().length() > 0 ) return true;
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onPageStart here pairs with onPageEnd in onPause under the same page name.
		TCAgent.onPageStart(this, "短信登录");
		String user = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("user", "");
		// A stored non-empty "user" means sign-in has already succeeded, for example when
		// returning from the page opened by page_chage, so this screen closes.
		if (!user.equals("")) this.finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "短信登录");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the "user" entry in "qqInfo", which myHandler fills before opening BindPhone, so
		// that entry does not outlive this screen.
		SharedPreferences QQPre  = getSharedPreferences("qqInfo", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = QQPre.edit();
		mEditor.putString("user", "");
		mEditor.commit();

		if(mTencent != null) {
			mTencent.logout(this);
		}
	}

	private void init() {
		forget_page_back = (ImageView) findViewById(R.id.forget_page_back);

		log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
		err_con = (TextView) findViewById(R.id.err_con);

		et_text1 = (EditText) findViewById(R.id.input_et_text1);
		et_text2 = (EditText) findViewById(R.id.input_et_text2);
		et_text3 = (EditText) findViewById(R.id.input_et_text3);
		et_text4 = (EditText) findViewById(R.id.input_et_text4);

		code_alert = (RelativeLayout) findViewById(R.id.code_alert);
		close_code = (ImageView) findViewById(R.id.close_code);
		code_img = (ImageView) findViewById(R.id.code_img);
		code_refresh = (TextView) findViewById(R.id.code_refresh);

		code_tip = (TextView) findViewById(R.id.code_tip);

		//防止点击穿透
		code_alert.setOnClickListener(null);
	}

	// 输入键盘弹出
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		// Makes the box focusable and focused before asking for the keyboard, so that the request
		// targets this box.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	// 输入键盘隐藏
	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window's decor view token, so the keyboard is hidden whichever view holds
		// focus.
		imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(),0);
	}

	// 验证手机号
	private boolean verifyPhone(String phone_num) {
		// The pattern is a 1, any digit, then exactly nine digits, 11 digits in all. matches()
		// needs the whole string to fit, so "13812345678" passes while "1381234567" or
		// "+8613812345678" fails.
		String regEx = "1[0-9][0-9]{9,9}";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(phone_num);
		boolean rs = matcher.matches();
		System.out.println(rs);
		return rs;
	}

	/**
	 * Each call starts its own thread. num becomes msg.what so myHandler knows how to parse the
	 * body, and way is the HTTP method. Parameters travel only in the URL; no request body is
	 * written.
	 */
	public void sendHttpRequest(final  String address,final int num,final  String way) {
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connecting and reading are each limited to 8 s; a timeout lands in the catch
					// block like any other failure.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();

					InputStream in=connection.getInputStream();
					// Lines are appended without separators, which suits the single JSON document
					// that the handlers parse.
					BufferedReader reader=new BufferedReader(new InputStreamReader(in, "UTF-8"));
					response=new StringBuilder();
					String line;
					while ((line=reader.readLine())!=null){
						response.append(line);
					}
					// The message is sent only after the whole body is read, so the handler sees
					// complete text in response.
					Message message= new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// request failures are shown to the user
					e.printStackTrace();
					// The catch runs on the worker thread, so the view changes are posted to
					// myHandler's thread.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							err_con.setText("网络异常");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							//定时器
							Message delay_msg = new Message();
							delay_msg.what = log_err_out;
							myHandler.sendMessageDelayed(delay_msg, 3000);
						}
					});
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	// 处理服务器发回来的数据
	private Handler myHandler=new Handler()
	{
		// Runs on the thread that created the activity, because the no-argument Handler binds to
		// that thread's looper. Each request case parses response as JSON; parse failures are only
		// printed, so the user sees no message.
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case get_code_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						// The boxes are cleared for every outcome, so a retry starts again from
						// box 1.
						et_text1.setText("");
						et_text2.setText("");
						et_text3.setText("");
						et_text4.setText("");
						// A result of 0 means the code was sent: the dialog closes and the 60 s
						// countdown starts. A result of 2 means a wrong picture code: the server
						// message is shown in the dialog and a new image is fetched. Any other
						// result closes the dialog and shows the message in the hint bar.
						if (jsonObject.optInt("result") == 0) {
							code_alert.setVisibility(View.GONE);
							hideKeyboard(LoginActivity.this);
							timer.start();
						} else if (jsonObject.optInt("result") == 2) {
							code_tip.setText(jsonObject.optString("msg"));
							sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phone_num + "&appkey=" + appkey, code_img_num ,"GET");
						} else {
							code_alert.setVisibility(View.GONE);
							hideKeyboard(LoginActivity.this);
							err_con.setText(jsonObject.optString("msg"));
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							//定时器
							Message delay_msg = new Message();
							delay_msg.what = log_err_out;
							myHandler.sendMessageDelayed(delay_msg, 3000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case login_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						// getInt throws when "result" is missing or not a number, which ends in
						// the catch with no message shown.
						int  result = jsonObject.getInt("result");
						if(result == 0) {
							JSONObject userInfo = jsonObject.optJSONObject("user");
							String userIdTc = userInfo.optString("id");
							String userNicknameTc = userInfo.optString("sysUsername");
							TCAgent.onLogin(userIdTc, TDAccount.AccountType.REGISTERED, userNicknameTc);

							String user = jsonObject.optJSONObject("user").toString();
							String userId = jsonObject.optJSONObject("user").optString("id").toString();
							// getString throws if "token" is absent, and at that point
							// TCAgent.onLogin has already run.
							String token = jsonObject.getString("token");

							SharedPreferences myPre = getSharedPreferences("userInfo",
									MODE_PRIVATE);
							SharedPreferences afterLogin = getSharedPreferences("afterLogin",
									MODE_PRIVATE);
							// whichClass in "afterLogin" names the page to open next; when none
							// was saved, the empty default is passed to page_chage as is.
							String className = afterLogin.getString("whichClass", "");
							// login_times counts successful sign-ins starting from 0, so the first
							// login stores 1.
							int login_times = myPre.getInt("login_times", 0);
							SharedPreferences.Editor editor = myPre.edit();
							editor.putString("user", user);
							editor.putString("token", token);
							editor.putString("userId", userId);
							editor.putInt("login_times", login_times + 1);
							// commit writes synchronously, so onResume sees the new user when this
							// screen comes back to the front.
							editor.commit();
							UiUtils.page_chage(LoginActivity.this, className);
						} else if (result == 2) {
							err_con.setText("该账号已被冻结，24小时后自动解冻");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							//定时器
							Message delay_msg = new Message();
							delay_msg.what = log_err_out;
							myHandler.sendMessageDelayed(delay_msg, 3000);
						} else if(result==1) {
							err_con.setText("手机号码未注册");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							//定时器
							Message delay_msg = new Message();
							delay_msg.what = log_err_out;
							myHandler.sendMessageDelayed(delay_msg, 3000);
						} else {
							err_con.setText("手机号码或验证码错误");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							//定时器
							Message delay_msg = new Message();
							delay_msg.what = log_err_out;
							myHandler.sendMessageDelayed(delay_msg, 3000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case code_img_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						// On 0, the "data" field is loaded as the image URL, and box 1 is enabled
						// and focused with the keyboard shown; otherwise the server message goes
						// to the hint bar.
						if(jsonObject.optInt("result") == 0) {
							code_alert.setVisibility(View.VISIBLE);
							Picasso.with(LoginActivity.this).load(jsonObject.optString("data")).into(code_img);
							et_text1.setEnabled(true);
							showSoftInputFromWindow(LoginActivity.this, et_text1);
						} else {
							err_con.setText(jsonObject.optString("msg"));
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							//定时器
							Message delay_msg = new Message();
							delay_msg.what = log_err_out;
							myHandler.sendMessageDelayed(delay_msg, 3000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case qq_login_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						int  result = jsonObject.getInt("result");

						SharedPreferences myPre = getSharedPreferences("userInfo",
								MODE_PRIVATE);
						SharedPreferences afterLogin = getSharedPreferences("afterLogin",
								MODE_PRIVATE);
						String className = afterLogin.getString("whichClass", "");
						int login_times = myPre.getInt("login_times", 0);
						SharedPreferences.Editor editor = myPre.edit();
						// user and token are read with getJSONObject and getString before the
						// switch, so a reply missing either one ends in the catch and no case
						// runs, even for error results.
						String user = jsonObject.getJSONObject("user").toString();
						String userId = jsonObject.getJSONObject("user").optString("id").toString();
						String token = jsonObject.getString("token");
						switch (result) {
							case 0:
								JSONObject userObject = new JSONObject(user);
								// isNull is true when phoneNumber is absent or JSON null. Such
								// accounts are stored in "qqInfo" and sent to BindPhone instead of
								// being signed in.
								if (userObject.isNull("phoneNumber")) {
									SharedPreferences qqPre = getSharedPreferences("qqInfo",
											MODE_PRIVATE);
									SharedPreferences.Editor qqEditor = qqPre.edit();
									qqEditor.putString("user", user);
									qqEditor.putString("token", token);
									qqEditor.putString("loginWay", "wechat");
									qqEditor.commit();
									Intent intentBind = new Intent(LoginActivity.this, BindPhone.class);
									startActivity(intentBind);
								} else {
									JSONObject userInfo = jsonObject.optJSONObject("user");
									String userIdTC = userInfo.optString("id");
									String userNicknameTc = userInfo.optString("sysUsername");
									TCAgent.onLogin(userIdTC, TDAccount.AccountType.REGISTERED, userNicknameTc);
									editor.putString("user", user);
									editor.putString("token", token);
									editor.putString("userId", userId);
									editor.putInt("login_times", login_times + 1);
									editor.commit();
									UiUtils.page_chage(LoginActivity.this, className);
								}
								break;
							// A failure shows the hint and also starts a new LoginActivity.
							case 1:
								err_con.setText("登录失败，请重试");
								log_err_hint.setVisibility(View.VISIBLE);
								log_err_hint.setAlpha((float) 0.9);
								//定时器
								Message delay_msgs = new Message();
								delay_msgs.what = log_err_out;
								myHandler.sendMessageDelayed(delay_msgs, 3000);
								Intent intentLogin = new Intent(LoginActivity.this, LoginActivity.class);
								startActivity(intentLogin);
								break;
							// A result of 2 takes the same BindPhone path as a result-0 account
							// with no phone number.
							case 2:
								SharedPreferences qqPre = getSharedPreferences("qqInfo",
										MODE_PRIVATE);
								SharedPreferences.Editor qqEditor = qqPre.edit();
								qqEditor.putString("user", user);
								qqEditor.putString("token", token);
								qqEditor.putString("loginWay", "wechat");
								qqEditor.commit();
								Intent intentBind = new Intent(LoginActivity.this, BindPhone.class);
								startActivity(intentBind);
								break;
							// A result of 5 means the account is frozen; any result not listed
							// leaves the switch with no feedback.
							case 5:
								err_con.setText("该账号已被冻结，24小时后自动解冻");
								log_err_hint.setVisibility(View.VISIBLE);
								log_err_hint.setAlpha((float) 0.9);
								//定时器
								Message delay_msg = new Message();
								delay_msg.what = log_err_out;
								myHandler.sendMessageDelayed(delay_msg, 3000);
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				//定时关闭提示
				case log_err_out:
					// Hides the hint whichever message raised it; each error schedules its own
					// hide.
					log_err_hint.setVisibility(View.GONE);
					break;
			}
		}
	};


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the QQ auth result to the Tencent SDK, which reports it through mListener;
		// mListener is set by login().
		Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
	}

	// QQ登录
	public void login(){
		// Creates a new instance and listener on each tap. login runs only when no valid session
		// exists, so with a valid session nothing further happens here.
		mTencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());
		mListener = new BaseUiListener();

		if(!mTencent.isSessionValid())
		{
			mTencent.login(LoginActivity.this, "all", mListener);
		}
	}

	/**
	 * Copies openid, access_token and expires_in into fields and into mTencent, so that getQQToken
	 * in getUserInfo carries them. If any key is missing, the exception is printed and the access
	 * token is not set.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			open_id_qq = jsonObject.getString("openid");
			access_token_qq = jsonObject.getString("access_token");
			expires_in_qq = jsonObject.getString("expires_in");
			mTencent.setAccessToken(access_token_qq, expires_in_qq);
			mTencent.setOpenId(open_id_qq);
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

	public void logout(){
		mTencent.logout(this);
	}

	/**
	 * Receives the QQ auth result: success stores the token and fetches the profile, while an
	 * error or a cancel logs out of the Tencent session.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object values) {
			UiUtils.showToast(LoginActivity.this, "授权成功！");

			JSONObject jsonObject = (JSONObject) values;
			initOpenidAndToken(jsonObject);

			//获取用户信息
			getUserInfo();
		}

		@Override
		public void onError(UiError uiError) {
			UiUtils.showToast(LoginActivity.this, "授权出错！");
			logout();
		}

		@Override
		public void onCancel() {
			logout();
		}
	}

	/**
	 * Fetches the QQ profile with the stored token, then posts it to /login2; the reply is handled
	 * under qq_login_num.
	 */
	private void getUserInfo() {
		QQToken mQQToken = mTencent.getQQToken();
		UserInfo userInfo = new UserInfo(this, mQQToken);
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object value) {
				JSONObject userInfoJson = (JSONObject) value;
				try {
					nickname_qq = userInfoJson.getString("nickname");
					gender_qq = userInfoJson.getString("gender");
					head_img_qq = userInfoJson.getString("figureurl_qq_2");
					// Gender maps to 0 for the female string, 1 for the male string and 2
					// otherwise; for example, an empty gender sends gender=2.
					int sex = 2;
					if (gender_qq.equals("女"))  sex = 0;
					else if (gender_qq.equals("男")) sex = 1;
					try {
						// Only the nickname is URL-encoded; openid and the image URL are appended
						// as received.
						sendHttpRequest(baseUrl + "/login2?type=qq&openid=" + open_id_qq + "&image=" + head_img_qq + "&nickname="
								+ URLEncoder.encode(nickname_qq, "UTF-8") + "&gender=" + sex + "&appkey=" + appkey, qq_login_num, "POST");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				UiUtils.showToast(LoginActivity.this, "网络异常");
				logout();
			}

			@Override
			public void onCancel() {
				logout();
			}
		});
	}

	/**
	 * Callbacks for Tencent SDK requests. Only the network-unavailable case acts, by showing a
	 * toast; the other callbacks do nothing.
	 */
	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject response) {
		}
		@Override
		public void onIOException(IOException e) {
		}
		@Override
		public void onMalformedURLException(MalformedURLException e) {
		}
		@Override
		public void onJSONException(JSONException e) {
		}
		@Override
		public void onConnectTimeoutException(ConnectTimeoutException arg0) {
		}
		@Override
		public void onSocketTimeoutException(SocketTimeoutException arg0) {
		}
		@Override
		public void onUnknowException(Exception arg0) {
		}
		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException arg0) {
		}
		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException arg0) {
			UiUtils.showToast(LoginActivity.this, "网络异常");
		}
	}
}
