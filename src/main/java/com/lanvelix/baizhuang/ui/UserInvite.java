/*
 * Shows the invite-a-friend web page in a WebView and adds native pieces around it. initial builds
 * the page address from the configured base URL and the stored user id, and loads it only when
 * online with a stored user; otherwise a no-network page shows, whose reload button retries. Each
 * onResume asks the server whether the lucky-draw box should show, and page scripts can call
 * inviteFriends through the bridge named js. Server calls go through UiUtils.sendHttpRequest with
 * a code, and myHandler reads the matching StringBuilder by that code.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class UserInvite extends Activity {
	private TextView title_name;
	private ImageView back_btn;
	private TextView order_to_luck;
	private RelativeLayout luckDrawBox;
	private StringBuilder response_invite;
	/**
	 * Codes sent with each request and switched on in myHandler; each pairs with the StringBuilder
	 * that its request fills.
	 */
	private final int getInviteNum = 1;
	SharedPreferences mySystemPre;
	private WebView invite_web;
	private StringBuilder response_alert;
	private final int getAlertNum = 2;
	private String url = "";
	private String userId;
	private String appkey;
	private String baseUrl;
	private LinearLayout no_network_page;
	private TextView reload_btn;
	private StringBuilder responseSystemSet;
	private final int getSystemSetStatus = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_invite);

		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		
		initial();

		reload_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				no_network_page.setVisibility(View.GONE);
			    boolean isNetwork = NetworkUtils.isNetworkConnected(UserInvite.this);
			    if (isNetwork) {
			    	no_network_page.setVisibility(View.GONE);
					invite_web.loadUrl(url);
					// Loading the link in the same view and returning true keeps navigation inside
					// this WebView instead of handing it to another app.
					invite_web.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							view.loadUrl(url);
							return true;
						}
					});
			    } else {
			    	no_network_page.setVisibility(View.VISIBLE);
			    	UiUtils.showToast(UserInvite.this, "网络出错!");
			    } 
			}
		});

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		order_to_luck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			    // Posts to showRemindBox and hides the box at once without waiting; myHandler has
			    // no case for getAlertNum, so this reply is not read.
			    String getInviteUrl = baseUrl + "/invite/showRemindBox?userId=" + userId + "&appkey=" + appkey; 
		    	response_alert = new StringBuilder();
		    	UiUtils.sendHttpRequest(getInviteUrl, getAlertNum, "POST", response_alert, myHandler);
				luckDrawBox.setVisibility(View.GONE);
			}
		});
		
		// An empty listener makes the box consume taps instead of letting them reach the page
		// below.
		luckDrawBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "邀请好友注册");
		
		// Runs on every resume, so coming back from login or sharing refreshes the box; userId was
		// read once in initial and may be empty.
		String getInviteUrl = baseUrl + "/invite/getinvitefriendcash?userId=" + userId + "&appkey=" + appkey;
		response_invite = new StringBuilder();
		UiUtils.sendHttpRequest(getInviteUrl, getInviteNum, "GET", response_invite, myHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "邀请好友注册");
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initial() {
		baseUrl = getResources().getString(R.string.baseurl);

		title_name = (TextView) findViewById(R.id.message_title_name);
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		order_to_luck = (TextView) findViewById(R.id.order_to_luck);
		luckDrawBox = (RelativeLayout) findViewById(R.id.luckDrawBox);
		invite_web = (WebView) findViewById(R.id.invite_web);
		mySystemPre = getSharedPreferences("mySystemPre", 0);
		
		invite_web.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach WebHost as window.js; only methods marked @JavascriptInterface, here
		// inviteFriends, can be called.
		invite_web.addJavascriptInterface(new WebHost(this), "js");
		
		no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
		reload_btn = (TextView) findViewById(R.id.reload_btn);
		
	    boolean isNetwork = NetworkUtils.isNetworkConnected(UserInvite.this);
	    userId = getSharedPreferences("userInfo", 0).getString("userId", "");
	    
		if (baseUrl.equals("http://203.0.113.10:8090")) {
			url = "http://203.0.113.10/bz/inviteRegister.html?userId=" + userId;
		} else if (baseUrl.equals("http://www.app.example:8090")) {
			url = "http://www.app.example/bz/inviteRegister.html?userId=" + userId;
		} else {
			// Other base URLs lose a trailing port, e.g. one ending ':8090' keeps the same host on
			// the default port, then get the page path and user id appended.
			url = baseUrl.replaceFirst(":\\d+$", "") + "/bz/inviteRegister.html?userId=" + userId;
		}

		title_name.setText("邀请好友");
		
		// With no stored userId the page is not loaded, and the no-network page shows just as when
		// offline.
		if (isNetwork && !userId.equals("")) {
			no_network_page.setVisibility(View.GONE);
			invite_web.loadUrl(url);
			invite_web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
	    } else {
	    	no_network_page.setVisibility(View.VISIBLE);
	    } 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first; with none left, the activity finishes and
		// the event is also passed to super.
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

	public class WebHost {
		public Context context;

		public WebHost(Context context) {
			this.context = context;
		}

		/**
		 * Page script calls this on a WebView background thread, and the network reply comes back
		 * through myHandler on the main thread. A non-empty stored user leads to the share flow;
		 * otherwise whichClass is saved as buyCart before LoginActivity opens.
		 */
		@JavascriptInterface
		public void inviteFriends() {
			SharedPreferences userInfo =  getSharedPreferences("userInfo", 0);
			String user =  userInfo.getString("user", "");
			if (!user.equals("")) {
				responseSystemSet = new StringBuilder();
				String getSystemSetUrl = baseUrl + "/systemset/detail/?appkey=" + appkey; 
				UiUtils.sendHttpRequest(getSystemSetUrl, getSystemSetStatus, "GET", responseSystemSet, myHandler);
			} else {
				SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
				SharedPreferences.Editor editor = afterLogin.edit();
				editor.putString("whichClass", "buyCart");
				editor.commit();
				Intent intent = new Intent(UserInvite.this, LoginActivity.class);
				startActivity(intent);
			}
			
		}
	};
	
	
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getInviteNum:
				try {
					String data = response_invite.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// Only result 1 shows the box; any other value, including a missing key read
					// as 0, hides it, while a parse error leaves it unchanged.
					if (result == 1) {
						luckDrawBox.setVisibility(View.VISIBLE);
					} else {
						luckDrawBox.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				break;
			case getSystemSetStatus:
				try {
					String data = responseSystemSet.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// The systemSet object is cached as a JSON string in mySystemPre before
						// ShareFanLiSel opens with shareType invite; a reply without it fails at
						// toString, and the catch leaves the screen as it is.
						JSONObject systemSetData = jsonObject.optJSONObject("systemSet");
						SharedPreferences.Editor editor_system = mySystemPre.edit();
						editor_system.putString("systemSet", systemSetData.toString());
						editor_system.commit();
						
						Intent intent = new Intent(UserInvite.this, ShareFanLiSel.class);
						Bundle bundle = new Bundle();
						bundle.putString("shareType", "invite");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
}
