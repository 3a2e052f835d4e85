/*
 * Runs a sign-up screen that registers an account from a phone number, a four-character image
 * code, an SMS code and a password, and also offers WeChat and QQ sign-in. Every server call goes
 * through sendHttpRequest, which fetches a URL on a new thread into the shared response buffer. It
 * then posts a message whose what value tells myHandler which reply the buffer holds. myHandler
 * runs on the main thread, parses the buffer as JSON, updates the views and chains further calls:
 * a shown image code leads to the SMS code request, and a successful registration stores the user
 * in the userInfo preferences. The QQ path runs login, then BaseUiListener, initOpenidAndToken and
 * getUserInfo, and ends in a login2 request whose reply is handled under qq_login_num.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.MD5Util;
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

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends Activity {
		private IWXAPI api;
		/**
		 * APP_ID is passed to WXAPIFactory and registerApp in onCreate; APP_ID_QQ is passed to
		 * Tencent.createInstance in login.
		 */
		private static final String APP_ID = "YOUR_WECHAT_APP_ID";
		private static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
		/**
		 * Replaced with a fresh random UUID on every WeChat button tap and sent as the auth
		 * request state; being static, it can be read without a reference to this activity
		 * instance.
		 */
		public static String uuid = null;
		private Button register_btn;
		private Button regist_go;
		private EditText register_phone;
		private EditText register_code;
		private EditText register_passwold;
		private String phoneNum;
		private String codeNum;
		private String passWold;
		private LinearLayout log_err_hint;
		private TextView err_con;
		private TextView goLogin;
		private String baseUrl;
		private String appkey;
		private ImageView forget_page_back;
		private TextView btnGetcode;
		/**
		 * True while the SMS countdown runs; the get-code tap does nothing while it is set. It is
		 * set on every timer tick and cleared in onFinish.
		 */
		private boolean isRun = false;
		private RelativeLayout third_login;
		private LinearLayout third_container;
		private ImageView weixin;
		private ImageView QQ;
		/**
		 * Filled by the worker thread in sendHttpRequest and read by myHandler. Each request
		 * assigns a new builder, so a handler case reads the body of whichever request assigned it
		 * last.
		 */
		private StringBuilder response = new StringBuilder();
		private LinearLayout go_user_agreement;
		/**
		 * Message what codes: getCode 1, registerIndex 2, log_err_out 3, qq_login_num 4,
		 * code_img_num 5. The values 100 and 8 are also posted, but no handler case matches them.
		 */
		private final int getCode = 1;
		private final  int registerIndex= 2;
		private final  int code_img_num = 5;
		private final int log_err_out = 3;
		private final int qq_login_num = 4;
		/**
		 * The four single-character boxes of the image-code overlay; filling one enables and
		 * focuses the next, and backspace in an empty box moves back.
		 */
		private EditText et_text1;
		private EditText et_text2;
		private EditText et_text3;
		private EditText et_text4;
		/**
		 * Used once in onCreate to push third_container down by 15% of the screen height.
		 */
		private int screenHeight;
		private RelativeLayout code_alert;
		private ImageView code_img;
		private TextView code_refresh;
		private ImageView close_code;
		//第三方登录
		private String open_id_qq;
		private String access_token_qq;
		private String expires_in_qq;
		private String nickname_qq;
		private String gender_qq;
		private String head_img_qq;
		/**
		 * Stays null until login() runs, which is why onDestroy checks it before logging out.
		 */
		Tencent mTencent;
		BaseUiListener mListener;
		private LinearLayout register_su_bg;
		private LinearLayout register_su_box;
		private TextView code_tip;
		@Override
		public void onPause() {
			super.onPause();
			// Pairs with onPageStart in onResume under the same page name, so TCAgent sees
			// matching start and end events.
			TCAgent.onPageEnd(this, "账号注册");
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			TCAgent.onPageStart(this, "账号注册");
			// A non-empty user entry in userInfo means someone is signed in (the registerIndex and
			// qq_login_num cases write it), so returning to this screen after signing in closes
			// it.
			SharedPreferences myPre= getSharedPreferences("userInfo",MODE_PRIVATE);
			String user_str = myPre.getString("user", "");
			if (!user_str.equals("")) {
				finish();
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Blanks the QQ user stashed in qqInfo for BindPhone and ends any QQ session when the
			// screen goes away.
			SharedPreferences QQPre= getSharedPreferences("qqInfo",MODE_PRIVATE);
			SharedPreferences.Editor mEditor = QQPre.edit();
			mEditor.putString("user", "");
			mEditor.commit();
			if(mTencent != null ){
				  mTencent.logout(this);
			 }
			
		}
		@SuppressLint("NewApi")
		private String getPhoneIMEI() {
			TelephonyManager tm = (TelephonyManager) Register.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					return tm.getImei();
				}
				return tm.getDeviceId();
			} catch (SecurityException e) {
				return null;
			}
		}
		/**
		 * Set once in onCreate from READ_PHONE_STATE and not rechecked, so a grant made later in
		 * this activity's life is not seen.
		 */
		private boolean hasPremission = false;
		private void initPermission() {
			String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_PHONE_STATE,
					Manifest.permission.READ_EXTERNAL_STORAGE };
			// reading the IMEI requires the phone state permission
			if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
				hasPremission = false;
			}else{
				hasPremission = true;
			}
		}
		@Override
		  protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    // Runs before any request can start, so hasPremission is known by the time a
		    // registration reply arrives.
		    initPermission();
		    setContentView(R.layout.register);
		    // baseUrl prefixes every server URL below, and appkey is appended as a query parameter
		    // to each one.
		    baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);
			DisplayMetrics dm = new DisplayMetrics(); 
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels; 
			screenHeight = dm.heightPixels; 
			btnGetcode = (TextView) findViewById(R.id.register_getCode);
			register_btn = (Button) findViewById(R.id.register_btn);
			third_login = (RelativeLayout) findViewById(R.id.third_login);
			third_container = (LinearLayout) findViewById(R.id.third_container);
			register_phone = (EditText) findViewById(R.id.register_phone);
			log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
			err_con = (TextView) findViewById(R.id.err_con);
			register_code = (EditText) findViewById(R.id.register_code);
			register_passwold = (EditText) findViewById(R.id.register_passwold);
			register_su_bg = (LinearLayout) findViewById(R.id.register_su_bg);
			register_su_box = (LinearLayout) findViewById(R.id.register_su_box);
			regist_go = (Button) findViewById(R.id.regist_go);
			forget_page_back =  (ImageView) findViewById(R.id.forget_page_back);
			go_user_agreement = (LinearLayout) findViewById(R.id.go_user_agreement);
			et_text1 = (EditText) findViewById(R.id.input_et_text1);
			et_text2 = (EditText) findViewById(R.id.input_et_text2);
			et_text3 = (EditText) findViewById(R.id.input_et_text3);
			et_text4 = (EditText) findViewById(R.id.input_et_text4);
			code_alert = (RelativeLayout) findViewById(R.id.code_alert);
			close_code = (ImageView) findViewById(R.id.close_code);
			code_img = (ImageView) findViewById(R.id.code_img);
			code_refresh = (TextView) findViewById(R.id.code_refresh);
			code_tip = (TextView) findViewById(R.id.code_tip);
			// Setting even a null listener makes the overlay clickable, so taps on it are consumed
			// instead of reaching the form beneath.
			code_alert.setOnClickListener(null);
		/*
		 * 微信登录
		 */
		weixin = (ImageView) findViewById(R.id.weixin);
		// The WeChat API object is created and registered once per onCreate; the click handler
		// checks that the client is installed before sending anything.
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!api.isWXAppInstalled()) {
					UiUtils.showToast(Register.this, "未安装微信客户端，请先下载");
					return;
				}
				uuid=UUID.randomUUID().toString();
				final SendAuth.Req req = new SendAuth.Req();
				// Requests the user-info scope; the state carries the uuid generated just above.
				req.scope = "snsapi_userinfo";
				req.state = uuid;
				api.sendReq(req);
			}
		});



		/*
		 * qq登录
		 */
		QQ = (ImageView) findViewById(R.id.QQ);
		QQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
			
		
		// Starts the third-party row offset below its place. For example, on a 1920 px tall screen
		// the offset is 288 px. translateView animates it back to 0 when third_login is tapped.
		third_container.setTranslationY(screenHeight*0.15f);
		btnGetcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// phoneNum captured here is reused by the image-refresh and SMS-code requests,
					// so those use the number as it was at the last tap.
					phoneNum = register_phone.getText().toString();
					if (!isRun) {
						// This check requires exactly 11 characters, while the register button
						// only rejects fewer than 11.
						if(phoneNum.length() == 11){
							// Asks for an image code; the reply is handled under code_img_num,
							// which opens the overlay.
							sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phoneNum + "&appkey="+ appkey,code_img_num,"GET");
						}else{
							err_con.setText("手机号码格式不正确");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 3000);
						}
						
					}
					
				}
			});

			third_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					translateView(third_container);
				}
			});

			goLogin = (TextView) findViewById(R.id.page_next);
			goLogin.setText("登录");
			goLogin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			forget_page_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			register_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					phoneNum = register_phone.getText().toString();
					codeNum = register_code.getText().toString();
					passWold = register_passwold.getText().toString();
					// All three checks run even after one fails, and each overwrites err_con. When
					// several fail, the phone message wins, being written last. For example, a
					// 5-character password and a 3-digit code with a valid phone show the code
					// message.
					boolean pass = true;
					if (passWold.length() < 6 ) {
						pass = false;
						err_con.setText("请输入6-16位密码");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
					} 
					if (codeNum.length() != 4) {
						pass = false;
						err_con.setText("请输入4位数验证码");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
						
					} 
					if (phoneNum.length() < 11) {
						pass = false;
						err_con.setText("手机号码格式不正确");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
					}

					if (pass) {
						// The server receives the MD5 of the typed password, never the text. Only
						// the phone number is URL-encoded. The reply is handled under
						// registerIndex.
						String passWoldMD5 = MD5Util.MD5(passWold);
						try {
							sendHttpRequest(baseUrl + "/register?phoneNum="+ URLEncoder.encode(phoneNum, "UTF-8") + "&code=" + codeNum + "&password=" + passWoldMD5+"&appkey="+ appkey,registerIndex,"PUT");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			});

			regist_go.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// regist_go opens ManageFragment; it sits in the success box that the
					// registerIndex case reveals.
					Intent intent = new Intent(Register.this , ManageFragment.class);
					startActivity(intent);
				}
			});

			go_user_agreement.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Register.this , UserAgreement.class);
					startActivity(intent);
				}
			});

			// Each box watcher enables and focuses the next box once it holds text. When all four
			// are filled, it sends the SMS-code request with the joined characters as appVcode.
			// For example, boxes a, b, c, d give appVcode=abcd. The reply is handled under
			// getCode.
			et_text1.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length()>0){
						et_text2.setEnabled(true);
						et_text1.clearFocus();
						et_text2.requestFocus();
						if (checkImgCodeWhiteFinish()) {
							// Whichever box completes the set sends the request, so filling the
							// boxes in any order still sends exactly one request per completing
							// keystroke.
							sendHttpRequest(baseUrl + "/code?phoneNum="+ phoneNum + "&type=register"+ "&appkey="+ appkey +"&appVcode="+et_text1.getText()+et_text2.getText()+et_text3.getText()+et_text4.getText() ,getCode,"POST");
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});

			// Same pattern as the first box, moving focus from the second box to the third.
			et_text2.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length()>0){
						et_text3.setEnabled(true);
						et_text2.clearFocus();
						et_text3.requestFocus();
						if (checkImgCodeWhiteFinish()) {
							sendHttpRequest(baseUrl + "/code?phoneNum="+ phoneNum + "&type=register"+ "&appkey="+ appkey +"&appVcode="+et_text1.getText()+et_text2.getText()+et_text3.getText()+et_text4.getText() ,getCode,"POST");
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});

			// Same pattern, moving focus from the third box to the fourth.
			et_text3.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length()>0){
						et_text4.setEnabled(true);
						et_text3.clearFocus();
						et_text4.requestFocus();
						if (checkImgCodeWhiteFinish()) {
							sendHttpRequest(baseUrl + "/code?phoneNum="+ phoneNum + "&type=register"+ "&appkey="+ appkey +"&appVcode="+et_text1.getText()+et_text2.getText()+et_text3.getText()+et_text4.getText() ,getCode,"POST");
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});

			// The last box has no successor, so it only sends the request when the set is
			// complete.
			et_text4.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if(s.length()>0){
						if (checkImgCodeWhiteFinish()) {
							sendHttpRequest(baseUrl + "/code?phoneNum="+ phoneNum + "&type=register"+ "&appkey="+ appkey +"&appVcode="+et_text1.getText()+et_text2.getText()+et_text3.getText()+et_text4.getText() ,getCode,"POST");
						}
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});

			// Backspace in an empty box moves focus to the previous box and clears it. When the
			// box still has text, the key just deletes that text. Returning false lets the key
			// continue to default handling.
			et_text2.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_DOWN) { //退格健
					    if(et_text2.getText().length()>0){
					    	
						}else{
							//删除操作
							et_text1.setEnabled(true);
							et_text1.requestFocus();
							et_text2.clearFocus();
							et_text1.setText("");
						}
					}
					return false;
				}
			});

			// Same backspace handling, moving from the third box back to the second.
			et_text3.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_DOWN) { //退格健
					    if(et_text3.getText().length()>0){
					    	
						}else{
							//删除操作
							et_text2.setEnabled(true);
							et_text2.requestFocus();
							et_text3.clearFocus();
							et_text2.setText("");
						}
					}
					return false;
				}
			});

			// Same backspace handling, moving from the fourth box back to the third.
			et_text4.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_DEL) && event.getAction() == KeyEvent.ACTION_DOWN) { //退格健
					    if(et_text4.getText().length()>0){
					    	
						}else{
							//删除操作
							et_text3.setEnabled(true);
							et_text3.requestFocus();
							et_text4.clearFocus();
							et_text3.setText("");
						}
					}
					return false;
				}
			});

			code_refresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reloads the image code for the phoneNum stored at the last get-code tap; the
					// reply again goes to code_img_num.
					sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phoneNum + "&appkey="+ appkey,code_img_num,"GET");
				}
			});
			code_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phoneNum + "&appkey="+ appkey,code_img_num,"GET");
				}
			});
			close_code.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only hides the overlay; typed boxes and the countdown are left as they are.
					code_alert.setVisibility(View.GONE);
				}
			});
		  }
		/**
		 * True only when all four image-code boxes are non-empty; the watchers use it to decide
		 * whether to send.
		 */
		private boolean checkImgCodeWhiteFinish() {
			return (et_text1.getText().length()>0) && (et_text2.getText().length() > 0) && (et_text3.getText().length() > 0) && (et_text4.getText().length() > 0);
		}
		public static void showSoftInputFromWindow(Activity activity,EditText editText) {
			// Makes the field focusable, focuses it and asks the input method to show the keyboard
			// for it; code_img_num calls it so typing can start at once.
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) editText.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			imm.showSoftInput(editText, 0);
		}
		public static void hideKeyboard(Activity context){
			// Uses the decor view's window token, so the keyboard closes whichever field has
			// focus.
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(context.getWindow().getDecorView().getWindowToken(), 0);
		}
		/**
		 * Built without a Looper, so it binds to the thread creating the activity, which is the
		 * main thread, and its cases may touch views. Each case parses response, the body of the
		 * last finished request.
		 */
		private Handler myHandler = new Handler() {
		  public void handleMessage(Message msg) {
		  switch (msg.what) {
			case code_img_num:
			    try {
			    	String data_img = response.toString();
			    	JSONObject jsonObject_img = new JSONObject(data_img);
			    	// optInt yields 0 when result is absent, so a reply without it takes the
			    	// success branch. On success, the data URL is loaded into code_img by Picasso,
			    	// the first box is enabled and the keyboard opens.
			    	if (jsonObject_img.optInt("result") == 0) {
			    		code_alert.setVisibility(View.VISIBLE);
			    		Picasso.with(Register.this).load(jsonObject_img.optString("data")).into(code_img);
						et_text1.setEnabled(true);
						showSoftInputFromWindow(Register.this,et_text1);
					}else{
						err_con.setText(jsonObject_img.optString("msg"));
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message1 = new Message();
						message1.what = log_err_out;
						myHandler.sendMessageDelayed(message1, 3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    	
				break;
			case getCode:
				 try {
					String data = response.toString();
					
					JSONObject jsonObject = new JSONObject(data);
					// The boxes are cleared before branching so every outcome leaves them empty;
					// the watchers then see length 0 and send nothing.
					et_text1.setText("");
				  	et_text2.setText("");
				  	et_text3.setText("");
				  	et_text4.setText("");
					// Result 0 means the SMS was sent: the overlay closes and the 60-second timer
					// starts. Result 2 keeps the overlay open, shows msg in code_tip and loads a
					// new image. Any other value closes the overlay and shows msg in the error
					// hint.
					if (jsonObject.optInt("result") == 0) {
						code_alert.setVisibility(View.GONE);
						hideKeyboard(Register.this);
						timer.start();
					}else if(jsonObject.optInt("result")== 2){
						code_tip.setText(jsonObject.optString("msg"));
						//刷新图片验证码
						sendHttpRequest(baseUrl + "/appverifycode?phoneNum=" + phoneNum + "&appkey="+ appkey,code_img_num,"GET");
					}else{
						code_alert.setVisibility(View.GONE);
						hideKeyboard(Register.this);
						err_con.setText(jsonObject.optString("msg"));
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message1 = new Message();
						message1.what = log_err_out;
						myHandler.sendMessageDelayed(message1, 3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case registerIndex:
				try {
					String data2 = response.toString();
					
					JSONObject jsonObject2 = new JSONObject(data2);
					int result2 = jsonObject2.optInt("result");
					String msg2 = jsonObject2.optString("msg");
					if (result2 == 0) {
						// response is reset before the follow-up requests. The values below come
						// from jsonObject2, already parsed, so the reset does not affect them.
						response = new StringBuilder();
						String androidID = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
						String androidID_md5 =  MD5Util.md532(androidID);
						// Posts the MD5 of ANDROID_ID with what 100. No case handles 100, so the
						// reply only overwrites response.
						sendHttpRequest(baseUrl + "/today/matchuser?androidid="+androidID_md5+"&appkey="+appkey,100,"POST");
						// The IMEI hash is sent only when the phone-state permission was granted
						// at onCreate. The request uses UiUtils.sendHttpRequest with its own
						// buffer, response_2, so it does not touch response.
						if (hasPremission) {
							StringBuilder response_2 = new StringBuilder();
							String imei = getPhoneIMEI();
							String muidValue = MD5Util.md532(imei);
							String url_ = "http://tracking.example/gdt.cgi?muid=" + muidValue + "&app_type=HKD&os=android";
							UiUtils.sendHttpRequest(url_, 8, "GET",response_2, myHandler);
						}
						// optJSONObject returns null when the reply has no user object; the id and
						// sysUsername read here are passed to TCAgent's register and login events.
						JSONObject user = jsonObject2.optJSONObject("user");
						String user_id = user.optString("id");
						String user_nick = user.optString("sysUsername");
						// TCAgent 
					    TCAgent.onRegister(user_id, TDAccount.AccountType.REGISTERED , user_nick);
						TCAgent.onLogin(user_id, TDAccount.AccountType.REGISTERED , user_nick);
						String user2 = jsonObject2.optJSONObject("user").toString();
						String userId2 = jsonObject2.optJSONObject("user").optString("id");
						// getString throws JSONException when token is missing. The catch below
						// then skips saving the user and showing the success box.
						String token2 = jsonObject2.getString("token");
						SharedPreferences myPre2= getSharedPreferences("userInfo",MODE_PRIVATE);
						SharedPreferences afterLoginPre= getSharedPreferences("afterLogin",MODE_PRIVATE);
						String whichClass = afterLoginPre.getString("whichClass","");
						// The login count is incremented by one. For example, a stored 2 becomes
						// 3, and an absent count reads 0 and is saved as 1.
						int login_times = myPre2.getInt("login_times",0);
						SharedPreferences.Editor editor=myPre2.edit();
						editor.putString("user",user2);
						editor.putString("token",token2);
						editor.putString("userId",userId2);
						editor.putInt("login_times",login_times+1);
						// commit writes synchronously, so the user entry that onResume checks is
						// already stored before page_chage runs.
						editor.commit();
						register_su_bg.setVisibility(View.VISIBLE);
						register_su_box.setVisibility(View.VISIBLE);
						// whichClass is read from the afterLogin preferences, with an empty string
						// when nothing was saved, and is handed to UiUtils.page_chage as is.
						UiUtils.page_chage(Register.this,whichClass);
					}else if(result2 == 1){
						err_con.setText(msg2);
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
					}else if(result2 == 2){
						err_con.setText("该手机号已注册");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
					}
					else if(result2 == 3){
						err_con.setText("验证码错误");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
					}
					else if(result2 == 4){
						err_con.setText("手机号码格式错误");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//验证码注册回调
				break;
			case log_err_out:
				 // Hides the hint that every error branch shows and schedules here three seconds
				 // later.
				 log_err_hint.setVisibility(View.GONE);
			     break;
			case qq_login_num:
				//qq登录回调
				 try {
					 	
					  	// user, id and token are read with the throwing getters before the switch.
					  	// A reply missing any of them skips every branch, including the failure
					  	// messages for results 1 and 5.
					  	String data3 = response.toString();
						
						JSONObject jsonObject3 = new JSONObject(data3);
						int result3 = jsonObject3.getInt("result");
						SharedPreferences myPre= getSharedPreferences("userInfo",MODE_PRIVATE);
						SharedPreferences afterLoginPre= getSharedPreferences("afterLogin",MODE_PRIVATE);
						String whichClass = afterLoginPre.getString("whichClass","");
						int login_times = myPre.getInt("login_times",0);
						SharedPreferences.Editor editor=myPre.edit();  
						String user = jsonObject3.getJSONObject("user").toString();
						String userId = jsonObject3.getJSONObject("user").getString("id");
						String token = jsonObject3.getString("token");
						switch (result3) {
							case 0:
								//have logined , need to check phoneNumeber is exise
								JSONObject isPhoneObject = new JSONObject(user);
								// isNull is true both when phoneNumber is absent and when it is
								// JSON null. In either case, the user and token go to qqInfo and
								// BindPhone opens. Otherwise the user is saved to userInfo as in
								// registration.
								if(isPhoneObject.isNull("phoneNumber")){
									  SharedPreferences prefs = getSharedPreferences("qqInfo",MODE_PRIVATE);
									  SharedPreferences.Editor editor0 = prefs.edit();
									  editor0.putString("user", user);
									  editor0.putString("token", token);
									  editor0.putString("loginWay","wechat");
									  editor0.commit();
									  Intent intent2 = new Intent(Register.this , BindPhone.class);
									  startActivity(intent2);
								}else {
									JSONObject user2 = jsonObject3.optJSONObject("user");
									String user_id2 = user2.optString("id");
									String user_nick2 = user2.optString("sysUsername");
									// TCAgent
									TCAgent.onLogin(user_id2, TDAccount.AccountType.REGISTERED , user_nick2);
									editor.putString("user",user);
									editor.putString("token",token);
									editor.putString("userId",userId);
									editor.putInt("login_times",login_times+1);
									editor.commit();
									UiUtils.page_chage(Register.this,whichClass);
								}
								
								break;
							// Result 1 shows a retry hint and opens LoginActivity. Result 2 stores
							// the user in qqInfo and opens BindPhone. Result 5 shows the
							// frozen-account message. Other results do nothing.
							case 1:
								err_con.setText("登录失败，请重试");
								log_err_hint.setVisibility(View.VISIBLE);
								log_err_hint.setAlpha(0.9f);
								Message message4 = new Message();
								message4.what = log_err_out;
								myHandler.sendMessageDelayed(message4, 3000);
								Intent intent_re = new Intent(Register.this , LoginActivity.class);
								startActivity(intent_re);
								break;
							case 2:
								SharedPreferences prefs2 = getSharedPreferences("qqInfo",MODE_PRIVATE);
								SharedPreferences.Editor editor3 = prefs2.edit();
								editor3.putString("user", user);
								editor3.putString("token", token);
								editor3.putString("loginWay","wechat");
								editor3.commit();
								Intent intent4 = new Intent(Register.this , BindPhone.class);
								startActivity(intent4);
								break;
							case 5:
								err_con.setText("该账号已被冻结，24小时后自动解冻");
								log_err_hint.setVisibility(View.VISIBLE);
								log_err_hint.setAlpha(0.9f);
								Message message5 = new Message();
								message5.what = log_err_out;
								myHandler.sendMessageDelayed(message5, 3000);
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				break;
			}
		  }
		};
		
		/**
		 * The timer runs for 60 s with 1 s ticks. The label shows whole seconds left by integer
		 * division; for example, 45,800 ms shows 45. isRun blocks new get-code taps until onFinish
		 * restores the label.
		 */
		CountDownTimer timer = new CountDownTimer(60000 , 1000) {
		    
		    @Override
		    public void onTick(long millisUntilFinished) {
		    	btnGetcode.setText(millisUntilFinished / 1000 + "s后重新获取");
		        isRun = true;
		    }
		    
		    @Override
		    public void onFinish() {
		        isRun = false;
		        btnGetcode.setText("获取验证码");    
		    }
		};
		 /**
		  * Starts a new thread per call with 8000 ms connect and read timeouts. It joins the body
		  * lines without line breaks and then posts num to myHandler. Any exception, including the
		  * one getInputStream throws on an error status, is swallowed and no message is posted, so
		  * the screen does not react.
		  */
		 public void sendHttpRequest(final String address,final int num,final String way) {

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
			          InputStream in = connection.getInputStream();
			          BufferedReader reader = new BufferedReader(
			              new InputStreamReader(in,"UTF-8"));
			          // The field is assigned a new builder rather than cleared, so a request that
			          // assigns later takes over what the handler will read.
			          response = new StringBuilder();
			          String line;
			          while ((line = reader.readLine()) != null) {
			            response.append(line);
			          }
			          Message message = new Message();
	                  message.what = num;
	                  myHandler.sendMessage(message);
			        } catch (Exception e) {

			        } finally {
			          if (connection != null) {
			            connection.disconnect();
			          }
			        }
			      }
			    }).start();
			  }

			



		/*
		 * 第三方登录
		 */
		public void translateView(View view) {

			// Animates translationY to 0 over 200 ms, undoing the offset applied in onCreate.
			ObjectAnimator.ofFloat(view, "translationY", 0).setDuration(200).start();
		}
		
		//第三方登录
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data){
				super.onActivityResult(requestCode, resultCode, data);
				// Forwards the result to the QQ SDK so the login outcome reaches mListener;
				// mListener is set only after login() has run.
				Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
		}

		public void login(){
			// Each tap creates a fresh Tencent instance and listener. Login starts only when no
			// valid session exists; with a valid one, nothing further happens.
			mTencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext()); 
			mListener = new BaseUiListener();
			 if (!mTencent.isSessionValid()) {
				 mTencent.login(this,"all", mListener);
			 }
		}
		public void logout(){
			mTencent.logout(this);
		}
		/**
		 * onComplete receives the auth JSON, stores the openid and token, then fetches the
		 * profile. Error and cancel end the QQ session.
		 */
		private class BaseUiListener implements IUiListener {
			
			
			 @Override
			 public void onComplete(Object response) {
				  UiUtils.showToast(Register.this, "授权成功！");
				  JSONObject jsonObject = (JSONObject)response;
				  initOpenidAndToken(jsonObject);
				  getUserInfo();
			    }
			  
			 @Override
			 public void onError(UiError error) {
				 UiUtils.showToast(Register.this, "授权出错！");
				 logout();
			 }

			 public void onCancel() {
				 logout();
			 }
		}
		
		/**
		 * All three keys are required; a missing one throws, and the setters after it are skipped.
		 * Setting the token and openid on mTencent is what authorises the QQToken used in
		 * getUserInfo.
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
		/**
		 * The profile call maps the first gender string to 0, the second to 1 and anything else to
		 * 2. Nickname and image URL are URL-encoded, and openid is sent as is. The reply is
		 * handled under qq_login_num.
		 */
		private void getUserInfo(){
			 QQToken mQQToken =  mTencent.getQQToken();
			 UserInfo userInfo = new UserInfo(this, mQQToken);
			 userInfo.getUserInfo(new IUiListener() {
					
					@Override
					public void onComplete(Object response) {
						JSONObject data = (JSONObject)response;
						try {
							nickname_qq = data.getString("nickname");
							gender_qq = data.getString("gender");
							head_img_qq = data.getString("figureurl_qq_2");
							int sex = 2;
							if (gender_qq.equals("女")) {
								sex = 0;
							}else if(gender_qq.equals("男")){
								sex = 1;
							}
							try {
								//请求服务器登录接口
								sendHttpRequest(baseUrl + "/login2?type="+"qq"+"&openid="+open_id_qq+"&image="+URLEncoder.encode(head_img_qq,"UTF-8")+"&nickname="+URLEncoder.encode(nickname_qq,"UTF-8")+"&gender="+sex+"&appkey="+ appkey,qq_login_num,"POST");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(UiError arg0) {
						UiUtils.showToast(Register.this, "网络不佳哦");
						logout();
					}
					
					@Override
					public void onCancel() {
						UiUtils.showToast(Register.this, "获取qq用户信息取消");
						logout();
					}
				});
		  }
		
		/**
		 * Every IRequestListener callback here has an empty body, so a request given this listener
		 * has its outcome ignored.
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
			public void onNetworkUnavailableException(
					HttpUtils.NetworkUnavailableException arg0) {
			}
		}
}
