/*
 * Lets a logged-in user change their nickname: onResume fills the input with the nickname from the
 * stored user JSON, and saving sends the new text to the server on a worker thread. The worker
 * stores the reply in the response field and posts a message whose code routes it to myHandler on
 * the main thread. On success the handler saves the returned user JSON and finishes with the new
 * nickname as the result. On a 400 result it clears the stored login and offers the login screen.
 * Without a stored user, onCreate and sendHttpRequest write whichClass into the afterLogin
 * preferences and open LoginActivity instead.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeNickname extends Activity {

	private TextView messageTitle,save_btn;
	private ImageView backBtn;
	/**
	 * userId and token are filled from the userInfo preferences in onResume, and token again
	 * before each request; nickname_text keeps the last submitted text so the handler can return
	 * it once the server accepts it.
	 */
	private String userId = "",nickname = "未设置",token = "",appkey,nickname_text = "",baseUrl;
	private EditText nickname_input;
	
	/**
	 * Message code shared by the save request and the handler's switch; because it is a constant,
	 * it can serve as a case label.
	 */
	final private int nickname_num = 1;
	/**
	 * Written by the worker thread and read by the handler only after its message arrives; each
	 * request replaces it with a new builder.
	 */
	private StringBuilder response;
	private Handler myHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_nickname);

		SharedPreferences myPre = getSharedPreferences("userInfo",0);
		String user = myPre.getString("user", "");
		// A missing user leaves the screen with no views, listeners or handler, since initial()
		// and the rest are only set up in the else branch; onResume reopens the activity after
		// login.
		if (user.equals("")) {
			SharedPreferences afterLogin=ChangeNickname.this.getSharedPreferences("afterLogin", 0);
			SharedPreferences.Editor editor=afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			
			Intent intent = new Intent(ChangeNickname.this, LoginActivity.class);
			startActivity(intent);
		} else {
			/**
			 * get the url info
			 */
			baseUrl=getResources().getString(R.string.baseurl);
			appkey=getResources().getString(R.string.appkey);
			
			initial();
			
			/**
			 * go back
			 */
			backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			save_btn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					nickname_text = nickname_input.getText().toString();
					// Only an empty input is rejected; text made only of spaces is sent as typed.
					if (nickname_text.equals("")) {
						UiUtils.showToast(ChangeNickname.this, "请输入昵称");
					} else {
						try {
							// The nickname is URL-encoded as UTF-8, so "Ann Lee" becomes Ann+Lee;
							// sendHttpRequest then appends the token, giving
							// /user/nickname?userId=42&appkey=K&nickname=Ann+Lee&token=T.
							sendHttpRequest(baseUrl+"/user/nickname?userId="+userId+"&appkey="+appkey+"&nickname="+URLEncoder.encode(nickname_text, "UTF-8"), nickname_num, "POST");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			});

			/**
			 * myHandler
			 */
			myHandler = new Handler() {

				public void handleMessage(Message msg) {
					switch (msg.what) {
					case nickname_num:
						try {
							String data = response.toString();
							JSONObject jsonObject = new JSONObject(data);
							// optInt returns 0 when result is absent, so a reply without that key
							// counts as success; results other than 0 and 400 change nothing.
							int result = jsonObject.optInt("result");
							
							if (result == 0) {
								Intent result_data = new Intent();
								result_data.putExtra("nickname", nickname_text);
								// The caller receives result code 2, with the new nickname under
								// the "nickname" extra.
								setResult(2, result_data);
								
								SharedPreferences myPre = getSharedPreferences("userInfo",0);
								SharedPreferences.Editor editorlogin = myPre.edit();
								// The user JSON returned by the server replaces the stored one,
								// and onResume reads the nickname from it.
								editorlogin.putString("user", jsonObject.optString("user"));
								editorlogin.commit();
								
								finish();
							} else if (result == 400){
								SharedPreferences myPre = getSharedPreferences("userInfo",
										0);
								SharedPreferences.Editor editorlogin = myPre.edit();
								// Clearing the user makes later onResume and sendHttpRequest calls
								// treat the session as logged out.
								editorlogin.putString("user", "");
								editorlogin.commit();
								
								new AlertDialog.Builder(ChangeNickname.this)
								.setMessage(
										"当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton(
										"重新登录",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences afterLogin = getSharedPreferences(
														"afterLogin",
														0);
												SharedPreferences.Editor editor = afterLogin
														.edit();
												editor.putString("whichClass",
														"buyCart");
												editor.commit();

												Intent intent = new Intent(
														ChangeNickname.this,
														LoginActivity.class);
												startActivity(intent);
											}
										}).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						break;
					default:
						break;
					}
				}
			};
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo",0);
		String user = myPre.getString("user", "");
		if (!user.equals("") && nickname_input == null) {
			// Back from the login that onCreate sent a logged-out user to: this screen was never set
			// up, so it opens again, now for the user.
			startActivity(getIntent());
			finish();
			return;
		}
		if (!user.equals("")) {
			// These are read again on every resume, so a login done on another screen is picked up
			// before the next save.
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			
			try {
				JSONObject userInfo = new JSONObject(user);
				if (nickname_input != null) {
					nickname_input.setText(userInfo.optString("nickname"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			TCAgent.onPageStart(ChangeNickname.this, "改变昵称");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(ChangeNickname.this, "改变昵称");
	}
	
	private void initial() {
		messageTitle = (TextView) findViewById(R.id.message_title_name);
		messageTitle.setText("修改昵称");
		backBtn = (ImageView) findViewById(R.id.message_back_btn);
		save_btn = (TextView) findViewById(R.id.change_nickname_save_btn);
		nickname_input = (EditText)findViewById(R.id.nickname_input);
	}

	public void sendHttpRequest(final String address, final int num, final String way) {
		SharedPreferences myPre = getSharedPreferences("userInfo",0);
		// The token is read again here, so the request uses the latest stored token even if it
		// changed after onResume.
		token = myPre.getString("token", "");
		
		String user = myPre.getString("user", "");
		if (user.equals("")) {
			SharedPreferences afterLogin=ChangeNickname.this.getSharedPreferences("afterLogin", 0);
			SharedPreferences.Editor editor=afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			
			Intent intent = new Intent(ChangeNickname.this, LoginActivity.class);
			startActivity(intent);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						// The token is appended with '&', so the address passed in must already
						// contain a '?' query.
						URL url = new URL(address+"&token="+token);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(
								in, "UTF-8"));
						response = new StringBuilder();
						String line;

						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						Message message = new Message();
						message.what = num;
						// The message is sent only after the whole body is read, so the handler
						// sees the complete reply; on any exception no message is sent and the
						// screen stays as it was.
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
	}
	
}
