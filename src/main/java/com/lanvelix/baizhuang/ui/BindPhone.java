/*
 * Links an account, whose id is read from the "qqInfo" preferences, to a phone number through one
 * of two tabs: one for an existing account and one for a new account that also needs a password. A
 * get-code tap checks the number and loads an image captcha into an overlay. Typing four
 * characters into the overlay boxes makes checkImgCodeWhiteFinish request the SMS code, and a
 * reply that succeeds starts a 60-second countdown for the active tab. A submit tap posts the bind
 * request. On success, myHandler stores the token and user in "userInfo" and opens the screen
 * named in "afterLogin". Background threads write the shared response buffer, then send a message
 * to myHandler, which reads that buffer on the main thread and switches on message.what.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.MD5Util;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;
import com.tendcloud.tenddata.TDAccount;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class BindPhone extends Activity {
	private TextView no_account, have_account, no_account_line, have_account_line;
	private LinearLayout bind_phone_no, bind_phone_have;
	private EditText have_phone_num, no_phone_num, have_code_num, no_code_num, no_pwd_num;
	private TextView have_get_code, no_get_code, have_submit, no_submit;
	/**
	 * Opaque ARGB colours (alpha ff): the red marks the selected tab and the dark grey marks the
	 * other tab.
	 */
	private int redColor = 0xffe31436;
	private int blackColor = 0xff333333;
	private int visible = View.VISIBLE;
	private int gone = View.GONE;
	private ImageView back_img, close_code, code_img;
	private EditText et_text1, et_text2, et_text3, et_text4;
	private RelativeLayout code_alert;
	private TextView code_refresh, code_tip;

	private String baseUrl, appkey;
	/**
	 * Message codes that tie each request to its case in myHandler's switch.
	 */
	private final int have_get_code_num = 1, no_get_code_num = 2,
			have_bind_num = 3, no_bind_num = 4, code_img_num = 5;
	/**
	 * Set by a get-code tap or a submit tap. The captcha and SMS URLs reuse it, so they always
	 * carry the number of whichever tab set it last.
	 */
	private String phone_num;
	/**
	 * Stays 0 when the stored QQ user JSON is missing or has no integer "id", and the bind URLs
	 * then send userId=0.
	 */
	private int userId;
	/**
	 * Set on every countdown tick and cleared in onFinish. While a flag is true, the matching
	 * get-code button ignores taps.
	 */
	private boolean isRun, isRun_no;
	/**
	 * Shared reply buffer. It is replaced before each request and read by myHandler when the
	 * request's message arrives, so a later request overwrites an earlier reply.
	 */
	private StringBuilder response;
	/**
	 * Either "have" or "no". After the SMS code is sent, it decides which countdown timer starts.
	 */
	private String bindType = "have";
	/**
	 * Set once in initPermission from the CAMERA permission state. When true, the new-account
	 * success path also makes the device-id request.
	 */
	private boolean hasPremission = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The translucent system-bar flags are added on API 19 and later, before the window
		// content is set.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		super.onCreate(savedInstanceState);
		// Only reads the permission state. No permission request is made here.
		initPermission();

		setContentView(R.layout.bind_phone);

		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);

		no_account = (TextView) findViewById(R.id.no_account);
		have_account = (TextView) findViewById(R.id.have_account);
		no_account_line = (TextView) findViewById(R.id.no_account_line);
		have_account_line = (TextView) findViewById(R.id.have_account_line);

		bind_phone_no = (LinearLayout) findViewById(R.id.bind_phone_no);
		bind_phone_have = (LinearLayout) findViewById(R.id.bind_phone_have);

		have_phone_num = (EditText) findViewById(R.id.have_phone_num);
		no_phone_num = (EditText) findViewById(R.id.no_phone_num);

		have_code_num = (EditText) findViewById(R.id.bind_have_code);
		no_code_num = (EditText) findViewById(R.id.bind_no_code);
		no_pwd_num = (EditText) findViewById(R.id.bind_no_pwd);

		have_submit = (TextView) findViewById(R.id.have_submit);
		no_submit = (TextView) findViewById(R.id.no_submit);
		back_img = (ImageView) findViewById(R.id.back_img);
		et_text1 = (EditText) findViewById(R.id.input_et_text1);
		et_text2 = (EditText) findViewById(R.id.input_et_text2);
		et_text3 = (EditText) findViewById(R.id.input_et_text3);
		et_text4 = (EditText) findViewById(R.id.input_et_text4);
		code_alert = (RelativeLayout) findViewById(R.id.code_alert);
		close_code = (ImageView) findViewById(R.id.close_code);
		code_img = (ImageView) findViewById(R.id.code_img);
		code_refresh = (TextView) findViewById(R.id.code_refresh);
		code_tip = (TextView) findViewById(R.id.code_tip);

		// Giving the overlay a click listener, even a null one, makes it clickable, so taps on it
		// are consumed and do not reach the form underneath.
		code_alert.setOnClickListener(null);

		// 获取qq登录返回的用户信息
		SharedPreferences myPre1 = getSharedPreferences("qqInfo",
				Context.MODE_PRIVATE);
		String user = myPre1.getString("user", "");
		// An empty stored string makes new JSONObject throw. The exception is caught and userId
		// keeps its default of 0.
		try {
			JSONObject userObj = new JSONObject(user);
			userId = userObj.getInt("id");
		} catch (JSONException e22) {
			e22.printStackTrace();
		}

		// 返回按钮
		back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Writes isFromBindPhone=true into "userInfo" before closing. commit() is
				// synchronous, so the flag is saved before finish() runs.
				SharedPreferences myPre = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = myPre.edit();
				editor.putBoolean("isFromBindPhone", true);
				editor.commit();

				finish();
			}
		});

		// 已有账号获取验证码
		have_get_code = (TextView) findViewById(R.id.have_get_code);
		have_get_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores taps while the countdown runs. A valid 11-digit number opens the captcha
				// first, and the SMS request is only sent after the image code has been typed.
				if (!isRun) {
					phone_num = have_phone_num.getText().toString();
					boolean result = verifyPhone(phone_num);
					if (result) {
						getCodeImg();
					} else {
						UiUtils.showToast(BindPhone.this, "请输入正确的手机号码");
					}
				}
			}
		});

		// 无账号获取验证码
		no_get_code = (TextView) findViewById(R.id.no_get_code);
		no_get_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isRun_no) {
					phone_num = no_phone_num.getText().toString();
					boolean result = verifyPhone(phone_num);
					if (result) {
						getCodeImg();
					} else {
						UiUtils.showToast(BindPhone.this, "请输入正确的手机号码");
					}
				}
			}
		});

		// 没有账号点击
		no_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				no_account_click();
			}
		});

		// 已有账号点击
		have_account.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				have_account_click();
			}
		});

		// 已有账号，绑定
		have_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone_num = have_phone_num.getText().toString();
				// Checks run in order: empty phone, empty code, then format. For example,
				// "13812345678" with code "123" fails only the exact four-character length check.
				if (phone_num.equals("")) {
					UiUtils.showToast(BindPhone.this, "请输入手机号码");
				} else {
					String code_num = have_code_num.getText().toString();
					if (code_num.equals("")) {
						UiUtils.showToast(BindPhone.this, "请输入验证码");
					} else {
						boolean result = verifyPhone(phone_num);
						if (result && code_num.length() == 4) {
							sendHttpRequest(baseUrl + "/user/bind1?userId=" + userId + "&code=" + code_num + "&phoneNum=" + phone_num + "&appkey=" + appkey, have_bind_num, "POST");
						} else {
							UiUtils.showToast(BindPhone.this, "手机号码或验证码格式错误~");
						}

					}
				}
			}
		});

		// 没有账号，绑定
		no_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				phone_num = no_phone_num.getText().toString();
				if (phone_num.equals("")) {
					UiUtils.showToast(BindPhone.this, "请输入手机号码");
				} else {
					String code_num = no_code_num.getText().toString();
					if (code_num.equals("")) {
						UiUtils.showToast(BindPhone.this, "请输入验证码");
					} else {
						String pwd = no_pwd_num.getText().toString();
						if (pwd.equals("")) {
							UiUtils.showToast(BindPhone.this, "请输入密码");
						} else {
							// The hash is computed before validation. Only the MD5 form of the
							// password goes into the query string.
							String passWoldMD5 = MD5Util.MD5(pwd);
							boolean result = verifyPhone(phone_num);
							// Password length bounds are inclusive: 6 and 16 characters pass,
							// while 5 or 17 characters show the format toast.
							if (result && code_num.length() == 4 && pwd.length() >= 6 && pwd.length() <= 16) {
								sendHttpRequest(baseUrl + "/user/bind2?userId=" + userId + "&code=" + code_num + "&phoneNum=" + phone_num + "&password=" + passWoldMD5 + "&appkey="
										+ appkey, no_bind_num, "POST");
							} else {
								UiUtils.showToast(BindPhone.this, "手机号码或验证码格式错误~");
							}
						}
					}
				}
			}
		});

		// Each box accepts one character and then moves focus to the next box, enabling it first.
		// Every change that leaves text checks whether all four boxes are filled.
		et_text1.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					et_text2.setEnabled(true);
					et_text1.clearFocus();
					et_text2.requestFocus();
					checkImgCodeWhiteFinish();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		et_text2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					et_text3.setEnabled(true);
					et_text2.clearFocus();
					et_text3.requestFocus();
					checkImgCodeWhiteFinish();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		et_text3.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.length() > 0) {
					et_text4.setEnabled(true);
					et_text3.clearFocus();
					et_text4.requestFocus();
					checkImgCodeWhiteFinish();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		et_text4.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// The last box has no box after it, so it only triggers the completeness check.
				if (s.length() > 0) {
					checkImgCodeWhiteFinish();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
										  int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// A backspace on an empty box moves focus back and clears the previous box. Returning
		// false lets the key event continue to normal handling.
		et_text2.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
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
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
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
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				if (keyCode == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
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

		// Both the refresh label and a tap on the image load a new captcha for the current
		// phone_num.
		code_refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCodeImg();
			}
		});

		code_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getCodeImg();
			}
		});

		close_code.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the overlay. Typed characters stay in the boxes until the next SMS
				// reply clears them.
				code_alert.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Runs after each change once all four boxes hold text, and joins them in order. For example,
	 * boxes "a", "b", "c", "d" send appVcode=abcd. Both tabs use no_get_code_num, and bindType
	 * later picks the timer.
	 */
	private void checkImgCodeWhiteFinish() {
		if (et_text1.getText().length() > 0 &&
				et_text2.getText().length() > 0 &&
				et_text3.getText().length() > 0 &&
				et_text4.getText().length() > 0) {
			sendHttpRequest(baseUrl + "/code?phoneNum=" + phone_num+ "&type=" + "bind" + "&appkey=" + appkey + "&appVcode=" + et_text1.getText() + et_text2.getText() + et_text3.getText() + et_text4.getText(), no_get_code_num, "POST");
		}
	}

	/**
	 * Makes the box focusable in touch mode and focuses it before asking the input method to show
	 * the keyboard for it.
	 */
	public static void showSoftInputFromWindow(Activity activity, EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager inputManager =
				(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(editText, 0);
	}

	/**
	 * Uses the decor view's window token, so the keyboard hides no matter which view has focus.
	 */
	public static void hideKeyboard(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
	}

	private void getCodeImg() {
		// A fresh buffer is passed together with myHandler and code_img_num. The code_img_num case
		// reads the response field, which is this builder unless another request has replaced it
		// in the meantime.
		response = new StringBuilder();
		UiUtils.sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phone_num + "&appkey=" + appkey, code_img_num, "GET", response, myHandler);
	}

	/**
	 * 创建进度计时器
	 * */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			have_get_code.setText(millisUntilFinished / 1000 + "s后重新获取");
			isRun = true;
		}

		public void onFinish() {
			isRun = false;
			have_get_code.setText("获取验证码");
		}
	};

	/**
	 * 创建进度计时器
	 * */
	CountDownTimer timer_no = new CountDownTimer(60000, 1000) {
		public void onTick(long millisUntilFinished) {
			no_get_code.setText(millisUntilFinished / 1000 + "s后重新获取");
			isRun_no = true;
		}

		public void onFinish() {
			isRun_no = false;
			no_get_code.setText("获取验证码");
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Opens the analytics page span for this screen. onPause closes it with the same page
		// name.
		TCAgent.onPageStart(this, "账号绑定");
	}


	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "账号绑定");
	}


	// 手机权限
	private void initPermission() {
		// 判断是否已有相机权限
		String[] PERMISSIONS_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};

		// Only the CAMERA permission is checked. The result goes into hasPremission.
		if (ContextCompat.checkSelfPermission(BindPhone.this,
				Manifest.permission.CAMERA)
				!= PackageManager.PERMISSION_GRANTED) {
			hasPremission = false;
		} else {
			hasPremission = true;
		}
	}

	/**
	 * 验证手机格式
	 */
	private boolean verifyPhone(String phone_num) {
		// Matches exactly 11 digits that start with 1, because matches() must cover the whole
		// string. "13812345678" passes, while "1381234567" (10 digits) and "+8613812345678" fail.
		String regEx = "1[0-9][0-9]{9,9}";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(phone_num);
		boolean rs = matcher.matches();
		return rs;
	}

	// 点击没有账号后的动作
	private void no_account_click() {
		// Switches the tab colours, underline and panel, and clears the fields of the panel being
		// shown.
		bindType = "no";
		no_account.setTextColor(redColor);
		have_account.setTextColor(blackColor);
		no_account_line.setVisibility(visible);
		have_account_line.setVisibility(gone);
		bind_phone_have.setVisibility(gone);
		bind_phone_no.setVisibility(visible);

		no_phone_num.setText("");
		no_code_num.setText("");
		no_pwd_num.setText("");
	}

	// 点击有账号后的动作
	private void have_account_click() {
		bindType = "have";
		no_account.setTextColor(blackColor);
		have_account.setTextColor(redColor);
		no_account_line.setVisibility(gone);
		have_account_line.setVisibility(visible);
		bind_phone_have.setVisibility(visible);
		bind_phone_no.setVisibility(gone);

		have_phone_num.setText("");
		have_code_num.setText("");
	}

	/**
	 * Runs on the thread that created the activity, which is the main thread, so each case can
	 * touch views. Each case parses whatever the response field holds at that moment.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case code_img_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						// Result 0 shows the overlay, loads the image URL from "data", enables the
						// first box and opens the keyboard on it. Any other result shows the
						// server's "msg".
						if (jsonObject.optInt("result") == 0) {
							code_alert.setVisibility(View.VISIBLE);
							Picasso.with(BindPhone.this).load(jsonObject.optString("data")).into(code_img);
							et_text1.setEnabled(true);
							showSoftInputFromWindow(BindPhone.this, et_text1);
						} else {
							UiUtils.showToast(BindPhone.this, jsonObject.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case no_get_code_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);

						// The boxes are cleared for every reply that parses. With empty text the
						// watchers do nothing, so no new request is sent.
						et_text1.setText("");
						et_text2.setText("");
						et_text3.setText("");
						et_text4.setText("");

						// Result 0 closes the overlay and starts the timer for bindType. Result 2
						// puts the server message in the tip and loads a new image. Any other
						// result closes the overlay and shows the message.
						if (jsonObject.optInt("result") == 0) {
							code_alert.setVisibility(View.GONE);
							hideKeyboard(BindPhone.this);
							if (bindType.equals("have")) {
								timer.start();
							} else {
								timer_no.start();
							}
						} else if (jsonObject.optInt("result") == 2) {
							code_tip.setText(jsonObject.optString("msg"));
							getCodeImg();
						} else {
							code_alert.setVisibility(View.GONE);
							hideKeyboard(BindPhone.this);
							UiUtils.showToast(BindPhone.this, jsonObject.optString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case have_bind_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						// optInt returns 0 when "result" is absent. Codes 1, 2, 3 and 5 each show
						// a toast, and any other non-zero code shows nothing.
						if (result == 0) {
							// TalkingData 统计
							TCAgent.onLogin(
									jsonObject.optJSONObject("user").optString("id"),
									TDAccount.AccountType.QQ,
									jsonObject.optJSONObject("user").optString("sysUsername"));

							//获取SharedPreferences对象
							SharedPreferences myPre = getSharedPreferences(
									"userInfo", Context.MODE_PRIVATE);
							
				   /* * 获取绑定页面之前的页面 */
							SharedPreferences afterLogin = getSharedPreferences(
									"afterLogin", Context.MODE_PRIVATE);
							
							// A missing counter starts at 0, so the first successful bind stores
							// 1.
							int login_times = myPre.getInt("login_times", 0);
							String className = afterLogin.getString("whichClass", "");
							
				  /* * 获取用户信息 */
							String token = jsonObject.getString("token");
							String user = jsonObject.getString("user");
							String userId = jsonObject.optJSONObject("user").optString(
									"id");
							
							//获取到UserInfo的Editor对象
							SharedPreferences.Editor editor = myPre.edit();
							editor.putString("token", token);
							editor.putString("userId", userId);
							editor.putString("user", user);
							editor.putInt("login_times", login_times + 1);
							// 提交修改
							editor.commit();
							
				      /* * 页面跳转 */
							UiUtils.page_chage(BindPhone.this, className);
						} else {
							if (result == 1) {
								UiUtils.showToast(BindPhone.this, "绑定失败，请重新绑定~");
							} else if (result == 2) {
								UiUtils.showToast(BindPhone.this, "手机号码未注册，请走暂无红口袋账号通道~");
							} else if (result == 3) {
								UiUtils.showToast(BindPhone.this, "验证码错误，请重新输入~");
							} else if (result == 5) {
								UiUtils.showToast(BindPhone.this, "该账户已冻结，请明天再试");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case no_bind_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						// Unlike the existing-account case, getInt throws when "result" is
						// missing, and that skips the whole case.
						int result = jsonObject.getInt("result");
						if (result == 0) {
							response = new StringBuilder();
							// The hashed ANDROID_ID is posted on its own thread with tag 100. This
							// replaces the response buffer while the lines below still use the
							// already parsed jsonObject.
							String ANDROID_ID = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
							String androidIdMd5 = MD5Util.md532(ANDROID_ID);
							sendHttpRequest(baseUrl + "/today/matchuser?androidid=" + androidIdMd5 + "&appkey="+appkey, 100, "POST");
							// Only when CAMERA was granted at startup: the device id from
							// getPhoneIMEI is hashed and sent with tag 8 and a separate buffer.
							if (hasPremission) {
								StringBuilder responseWx = new StringBuilder();
								String muid = MD5Util.md532(getPhoneIMEI());
								UiUtils.sendHttpRequest("http://www.adtrack.example/gdt.cgi?muid=" + muid + "&app_type=HKD&os=android", 8, "GET", responseWx, myHandler);
							}

							// TalkingData 统计
							JSONObject userInfo = jsonObject.optJSONObject("user");
							String userIdTc = userInfo.optString("id");
							String userNicknameTc = userInfo.optString("sysUsername");
							// The new account is reported as registered, then as logged in, with
							// the same id and name.
							TCAgent.onRegister(userIdTc, TDAccount.AccountType.REGISTERED, userNicknameTc);
							TCAgent.onLogin(userIdTc, TDAccount.AccountType.QQ, userNicknameTc);

							//获取SharedPreferences对象
							SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					/* * 获取绑定页面之前的页面 */
							SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
							int login_times = myPre.getInt("login_times", 0);
							String className = afterLogin.getString("whichClass", "");
					/* * 获取用户信息 */
							String token = jsonObject.getString("token");
							String user = jsonObject.getString("user");
							String userId = jsonObject.optJSONObject("user").optString("id");
							//获取到UserInfo的Editor对象
							SharedPreferences.Editor editor = myPre.edit();
							editor.putString("token", token);
							editor.putString("user", user);
							editor.putString("userId", userId);
							editor.putInt("login_times", login_times + 1);
							// 提交修改
							editor.commit();
					      /* * 页面跳转 */
							UiUtils.page_chage(BindPhone.this, className);
						} else {
							if (result == 1) {
								UiUtils.showToast(BindPhone.this, "绑定失败，请重新获取~");
							} else if (result == 2) {
								UiUtils.showToast(BindPhone.this, "手机号码已注册，请走已有红口袋账号通道~");
							} else if (result == 3) {
								UiUtils.showToast(BindPhone.this, "验证码错误，请重新输入~");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};

	// 使用http请求
	public void sendHttpRequest(final String address, final int num, final String way) {
		// Each call starts a new thread with 8-second connect and read timeouts. Lines are
		// appended without their breaks, so a body "{\n\"result\":0}" becomes "{\"result\":0}".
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
					// 获取返回的数据
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					// Replaces the shared buffer just before filling it. The handler reads the
					// field later, so a request that finishes afterwards can overwrite this one.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					Message message = new Message();
					message.what = num;
					// This message is only sent after the whole body has been read, so the handler
					// never sees a partial buffer from this request.
					myHandler.sendMessage(message);

				} catch (Exception e) {
					// 请求失败时提示用户
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							UiUtils.showToast(BindPhone.this, "网络请求失败");
						}
					});
				} finally {
					if (connection != null) {
						// Runs on both success and failure, releasing the connection once the
						// thread is done with it.
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	@SuppressLint("NewApi")
	private String getPhoneIMEI() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = "";
		try {
			// Uses getImei on API 26 and later and getDeviceId below that. A SecurityException is
			// swallowed and the method returns an empty string.
			deviceId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
		} catch (SecurityException e) {
		}
		return deviceId;
	}
}
