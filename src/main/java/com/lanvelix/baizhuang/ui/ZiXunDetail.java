/*
 * Shows a news detail page. It first POSTs a click report for the item id passed in the "zixun_id"
 * extra, and the JSON reply carries the page address to load. sendHttpRequest fills the shared
 * response buffer on a worker thread and signals myHandler with shareUrlData. The handler, on the
 * activity's thread, reads hotInformation.appurl and loads it into the WebView. Page script can
 * close the screen or open a product detail through the "js" bridge, and page start and end are
 * reported to TCAgent.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ZiXunDetail extends Activity {
	private WebView invite_web;
	private ImageView back_btn;
	private TextView title_name;
	private String url = "";
	private String baseUrl;
	private String appkey;
	private StringBuilder response;
	private final int shareUrlData = 1;
	private int ziXunId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zixun_detail);
		// getInt yields 0 when the key is absent.
		ziXunId = getIntent().getExtras().getInt("zixun_id");
		initial();
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ZiXunDetail.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Loading about:blank on destroy replaces the current page.
		invite_web.loadUrl("about:blank");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to onPageEnd so the two calls pair up.
		TCAgent.onPageStart(this, "资讯详情");
	}

	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "资讯详情");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initial() {
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		invite_web = (WebView) findViewById(R.id.invite_web);
		invite_web.getSettings().setJavaScriptEnabled(true);
		invite_web.addJavascriptInterface(new WebHost(this), "js");

		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("资讯详情");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);

		// Created before the request starts because the worker thread appends into it.
		response = new StringBuilder();
		// For id 42: baseUrl + "/hotinformation/clicknum?id=42&appkey=" + appkey, sent as POST
		// with its parameters in the query string.
		String getInviteCotent = baseUrl
				+ "/hotinformation/clicknum?id="+ziXunId+"&appkey=" + appkey;
		sendHttpRequest(getInviteCotent, shareUrlData, "POST", response);

	}

	public class WebHost {
		public Context context;

		public WebHost(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void acllJs() {
			((Activity) context).finish();
		}

		/**
		 * goodsId is turned into a string under "proData" for ProDetail, started from the bridge's
		 * context.
		 */
		@JavascriptInterface
		public void buyNow(int goodsId) {
			Intent intent = new Intent(context, ProDetail.class);
			Bundle bundle = new Bundle();
			bundle.putString("proData", goodsId+"");
			intent.putExtras(bundle);
			context.startActivity(intent);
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
	 * Built on the thread constructing the activity, so handleMessage may touch the WebView.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 点击数上报后加载资讯页面
			case shareUrlData:
				// The worker posts only after reading the whole body, so the buffer is complete
				// here.
				String data = response.toString();
				try {
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// With any result other than 0 nothing is loaded and the WebView stays empty.
					if (result == 0) {
						JSONObject hotInformation = jsonObject.optJSONObject("hotInformation");
						url = hotInformation.optString("appurl");
						NetworkUtils.isNetworkConnected(ZiXunDetail.this);
						getSharedPreferences("userInfo", 0);
						invite_web.loadUrl(url);
						// Link clicks stay inside this WebView instead of going to another app.
						invite_web.setWebViewClient(new WebViewClient() {
							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {
								view.loadUrl(url);
								return true;
							}
						});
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

	/**
	 * Reads the reply line by line into the caller's buffer, joined without line breaks. It then
	 * posts code num to myHandler; if any exception occurs, no message is sent. Timeouts are 8000
	 * milliseconds.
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
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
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
}
