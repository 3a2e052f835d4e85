/*
 * Lists the user's identity-card records from /user/auth and offers a button to add a new one.
 * initial() reads token and userId from the "userInfo" preferences and sends the first request.
 * onResume sends another request only while the isAddNewName flag is true, and a successful load
 * sets that flag back to false. sendHttpRequest either opens LoginActivity, when no user is
 * stored, or runs a GET on a new thread. That thread fills the shared response field and posts
 * list_num to myHandler. myHandler parses the body on the main thread and installs a new adapter;
 * result 400 clears the stored user and offers a re-login dialog.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.RealNameListAdapter;
import com.lanvelix.baizhuang.bean.RealNameBean;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 用户实名认证列表
 */
public class RealNameList extends Activity {
	private TextView add_new_realname_btn, title_name;
	private ListView real_name_listView;
	/**
	 * The worker thread fills this field and the handler reads it after the message arrives. Each
	 * request creates a new builder.
	 */
	private StringBuilder response;
	private ImageView back_btn;
	private String userId = "", baseUrl, appkey;
	private RealNameListAdapter realNameListAdapter;
	private String token = "";
	/**
	 * This is the message code posted after a list response; it must match the case in myHandler.
	 */
	private final int list_num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.real_name_list);

		// These must be set before initial() runs, because initial() builds the request URL from
		// them.
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// find views, get userId and load the list
		initial();

		add_new_realname_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isFromPersonMessage in "turnMessage" decides whether this list stays open
				// beneath the new form. When it is false the list finishes after starting the
				// form. onDestroy resets the flag to false.
				boolean isFromPersonMessage = getSharedPreferences(
						"turnMessage", 0).getBoolean("isFromPersonMessage",
						false);
				Intent intent = new Intent(RealNameList.this,
						RealNameTestify.class);
				intent.putExtra("info_data", "");
				startActivity(intent);
				if (!isFromPersonMessage) {
					RealNameList.this.finish();
				}
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RealNameList.this.finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		// Only a logged-in user, meaning a non-empty "user", can trigger a reload. The reload
		// happens only while isAddNewName is true, so returning here without a new record does not
		// fetch again.
		if (!myPre.getString("user", "").equals("")) {
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			boolean isAddNewName = myPre.getBoolean("isAddNewName", false);
			if (isAddNewName) {
				sendHttpRequest(baseUrl + "/user/auth?userId=" + userId
						+ "&appkey=" + appkey, list_num, "GET");
			}
		}
	}

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("实名认证");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		add_new_realname_btn = (TextView) findViewById(R.id.add_new_realname_btn);
		real_name_listView = (ListView) findViewById(R.id.real_name_listView);
		real_name_listView.setDividerHeight(0); // 去除分割线
		// get sharedpreference token and userid
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		token = myPre.getString("token", "");
		userId = myPre.getString("userId", "");
		// get real name list
		sendHttpRequest(baseUrl + "/user/auth?userId=" + userId + "&appkey="
				+ appkey, list_num, "GET"); // 获取用户已有实名信息url
	}

	/**
	 * The address must already contain a query string, because the token is appended with "&". For
	 * example, ".../user/auth?userId=5&appkey=k" becomes "...&appkey=k&token=t". The token is
	 * reread from preferences on every call.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way) {
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		token = myPre.getString("token", ""); // 获取本地token
		String userString = myPre.getString("user", "");
		if (userString.equals("")) {
			// whichClass is stored under "afterLogin" before LoginActivity opens. The 400 dialog
			// below writes the same value.
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");// 当用户未登录时，跳转登陆页面
			editor.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			// Network access runs on a separate thread, because Android rejects it on the main
			// thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						URL url = new URL(address + "&token=" + token); // 在address链接后面加上token
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						// Connecting and reading are each limited to 8000 ms.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in, "UTF-8"));
						response = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						// A message is posted only after the whole body has been read. If any step
						// throws, nothing is posted and the screen keeps its current list.
						Message message = new Message();
						message.what = num;
						myHandler.sendMessage(message);
					} catch (Exception e) {
					} finally {
						// The connection is released on both the success path and the failure
						// path.
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
			}).start();
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case list_num:
				try {
					String data = response.toString();
					final JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						SharedPreferences myPre = getSharedPreferences(
								"userInfo", 0);
						SharedPreferences.Editor editor = myPre.edit();
						// Clearing the flag stops later onResume calls from reloading until
						// something sets the flag to true again.
						editor.putBoolean("isAddNewName", false);
						editor.commit();
						List<RealNameBean> realNameBeanList = new ArrayList<RealNameBean>();
						// getJSONArray, getString and getInt throw JSONException for a missing or
						// mistyped key. The catch below then logs it, and the list view keeps its
						// old adapter, since the new one is set only after the loop.
						JSONArray idcardList = jsonObject
								.getJSONArray("idcardList");
						for (int i = 0; i < idcardList.length(); i++) {
							JSONObject jsonObject1 = idcardList
									.getJSONObject(i);
							RealNameBean realNameBean = new RealNameBean();
							realNameBean.name = jsonObject1
									.getString("realname");
							realNameBean.card_num = jsonObject1
									.getString("idcard");
							realNameBean.is_default = jsonObject1
									.getInt("isDefault");
							realNameBean.real_name_id = jsonObject1
									.getInt("id");
							// The complete record is kept as a JSON string alongside the parsed
							// fields.
							realNameBean.real_name_allInfo = jsonObject1
									.toString();
							realNameBeanList.add(realNameBean);
						}
						// Each successful load builds a new adapter and replaces the previous one.
						realNameListAdapter = new RealNameListAdapter(
								RealNameList.this, realNameBeanList,
								real_name_listView);
						real_name_listView.setAdapter(realNameListAdapter);
					} else if (result == 400) {
						SharedPreferences myPre = getSharedPreferences(
								"userInfo", 0);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(RealNameList.this)
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												SharedPreferences afterLogin = getSharedPreferences(
														"afterLogin", 0);
												SharedPreferences.Editor editor = afterLogin
														.edit();
												editor.putString("whichClass",
														"buyCart");
												editor.commit();
												Intent intent = new Intent(
														RealNameList.this,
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is reset whenever this screen is destroyed, so a later visit finishes after
		// adding a record unless the flag is set to true again first.
		SharedPreferences myPre = getSharedPreferences("turnMessage", 0);
		SharedPreferences.Editor editor = myPre.edit();
		editor.putBoolean("isFromPersonMessage", false);
		editor.commit();
		finish();
	}

}
