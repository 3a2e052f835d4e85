/*
 * Shows an H5 page in a WebView, taking its address and title from the "userInfo" preferences keys
 * h5_model_url and h5_model_title, and shows a no-network panel with a reload button when offline.
 * Page script reaches the activity through the WebHost bridge registered as "js". That bridge can
 * close the screen, or send the user to login or to the share screen depending on whether a user
 * is stored. The invite path fetches system settings built from the baseurl and appkey resources.
 * myHandler then receives the reply on the activity's thread, saves the settings into mySystemPre
 * and opens the share screen.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动-分享
 */
@SuppressLint("HandlerLeak")
public class WebH5Container extends Activity {
	private WebView invite_web;
	private ImageView back_btn;
	private TextView reload_btn;
	private LinearLayout no_network_page;
	private TextView title_name;
	private String url = "";
	private String baseUrl;
	private String appkey;
	/**
	 * Opened in initial(); the settings handler writes the fetched JSON here under the key
	 * "systemSet".
	 */
	SharedPreferences mySystemPre;// 系统配置
	/**
	 * Allocated only in initial() on the online path; read by the shareUrlData case of myHandler.
	 */
	private StringBuilder response;
	/**
	 * Message codes must match the case labels in myHandler: 1 reads response, 6 reads
	 * responseSystemSet.
	 */
	private final int shareUrlData = 1;
	/**
	 * Recreated on each inviteFriends call so a second request does not append to an earlier
	 * reply.
	 */
	private StringBuilder responseSystemSet;
	private final int getSystemSetStatus = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_h5_container);
		// Read before initial() because inviteFriends builds the settings URL from baseUrl and
		// appkey.
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// Must run before the listeners below, since it is what looks up reload_btn and back_btn.
		initial();
		reload_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_network_page.setVisibility(View.GONE);

				boolean isNetwork = NetworkUtils.isNetworkConnected(WebH5Container.this);
				if (isNetwork) {
					no_network_page.setVisibility(View.GONE);
					// Reads the address from preferences again rather than from a field, so the
					// currently stored value is used.
					invite_web.loadUrl(getSharedPreferences("userInfo", 0).getString("h5_model_url", ""));
					// Link clicks are loaded in this same WebView instead of being handed to
					// another app.
					invite_web.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							view.loadUrl(url);
							return true;
						}
					});
				} else {
					UiUtils.showToast(WebH5Container.this, "网络出错!");
				}
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebH5Container.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initial() {
		invite_web = (WebView) findViewById(R.id.invite_web);
		invite_web.getSettings().setJavaScriptEnabled(true);
		title_name = (TextView) findViewById(R.id.message_title_name);
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		mySystemPre = getSharedPreferences("mySystemPre", 0);
		// Page script calls js.acllJs(), js.inviteRebate() or js.inviteFriends() on this object.
		invite_web.addJavascriptInterface(new WebHost(this), "js");

		no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
		reload_btn = (TextView) findViewById(R.id.reload_btn);
		boolean isNetwork = NetworkUtils.isNetworkConnected(WebH5Container.this);
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String h5_model_url = myPre.getString("h5_model_url", "");
		String h5_model_title = myPre.getString("h5_model_title", "");
		// The title is set whether or not there is a network; a missing key gives an empty title.
		title_name.setText(h5_model_title);
		// Only when connected is the page loaded; otherwise the panel is shown and the reload
		// button retries.
		if (isNetwork) {
			response = new StringBuilder();
			no_network_page.setVisibility(View.GONE);
			invite_web.loadUrl(h5_model_url);
			invite_web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Any SSL error cancels the load instead of proceeding.
					handler.cancel();
				}
			});
		} else {
			no_network_page.setVisibility(View.VISIBLE);
		}
	}

	public class WebHost {
		public Context context;

		public WebHost(Context context) {
			this.context = context;
		}

		/**
		 * The cast holds because the bridge is built with the activity itself as context.
		 */
		@JavascriptInterface
		public void acllJs() {
			((Activity) context).finish();
		}

		@JavascriptInterface
		public void inviteRebate() {
			SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
			String user = userInfo.getString("user", "");
			// An empty stored user means nobody is logged in. "whichClass" is written to
			// afterLogin before LoginActivity starts; otherwise ShareFanLiSel opens with shareType
			// "fanli".
			if (user.equals("")) {
				SharedPreferences afterLogin = getSharedPreferences(
						"afterLogin", 0);
				SharedPreferences.Editor afterLoginInfo = afterLogin.edit();
				afterLoginInfo.putString("whichClass", "buyCart");
				afterLoginInfo.commit();
				Intent intent = new Intent(WebH5Container.this,
						LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(WebH5Container.this,
						ShareFanLiSel.class);
				Bundle bundle = new Bundle();
				bundle.putString("shareType", "fanli");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

		@JavascriptInterface
		public void inviteFriends() {
			SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
			String user = userInfo.getString("user", "");
			// When logged in, the share screen is not opened here but from myHandler, and only if
			// the settings reply has result 0.
			if (!user.equals("")) {
				responseSystemSet = new StringBuilder();
				// For example, baseUrl + "/systemset/detail/?appkey=" + appkey.
				final String getSystemSetUrl = baseUrl
						+ "/systemset/detail/?appkey=" + appkey;
				UiUtils.sendHttpRequest(getSystemSetUrl, getSystemSetStatus,
						"GET", responseSystemSet, myHandler);
			} else {
				SharedPreferences afterLogin = getSharedPreferences(
						"afterLogin", 0);
				SharedPreferences.Editor afterLoginInfo = afterLogin.edit();
				afterLoginInfo.putString("whichClass", "buyCart");
				afterLoginInfo.commit();
				Intent intent = new Intent(WebH5Container.this,
						LoginActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Back first steps through WebView history; with no history it finishes and still passes the
	 * event to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (invite_web.canGoBack()) {
				invite_web.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Built in a field initializer on the thread constructing the activity, so handleMessage runs
	 * there and may touch views and start activities.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case shareUrlData:
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");

					if (result == 0) {
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 获取系统的分享地址
			case getSystemSetStatus:
				try {
					String data = responseSystemSet.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// Result 0 counts as success; any other value leaves the screen unchanged.
					if (result == 0) {
						JSONObject systemSetData = jsonObject
								.optJSONObject("systemSet");
						// 存入系统配置
						SharedPreferences.Editor mySystemSet = mySystemPre
								.edit();
						// The settings are committed to mySystemPre before ShareFanLiSel is
						// started with shareType "invite".
						mySystemSet.putString("systemSet",
								systemSetData.toString());
						mySystemSet.commit();
						Intent intent = new Intent(WebH5Container.this,
								ShareFanLiSel.class);
						Bundle bundle = new Bundle();
						bundle.putString("shareType", "invite");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the request on a new thread and appends the body to the caller's buffer. It then posts
	 * code num to myHandler; if any exception occurs, no message is posted.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way, final StringBuilder response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connect and read timeouts are 8000 milliseconds each.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String line;
					// readLine drops line terminators, so the lines are joined without breaks.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					Message message = new Message();
					message.what = num;
					// Posted only after the whole body is read, so the handler sees a complete
					// buffer.
					myHandler.sendMessage(message);
				} catch (Exception e) {
				} finally {
					// Disconnects on both success and failure.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
