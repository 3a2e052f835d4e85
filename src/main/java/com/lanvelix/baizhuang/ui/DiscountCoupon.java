/*
 * Shows the signed-in user's coupons as two swipeable tab pages, the first for unused and the
 * second for expired coupons, each titled with a count from the server. The coupon request runs on
 * a background thread that stores the reply in the shared response field and then posts a message,
 * so the handler can parse it on the main thread and rebuild the tabs. The user, token and userId
 * come from the "userInfo" preferences. If no user is stored, the screen opens the login screen
 * instead of loading. On return, onResume restarts this activity so it is set up for the now
 * signed-in user.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProDetailTabAdapter;
import com.lanvelix.baizhuang.utils.CouponListTabView;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件说明：我的优惠卷
 */
public class DiscountCoupon extends Activity {
	private String baseUrl;
	private String appkey;
	private TextView title_name;
	private ImageView back_btn;
	private int orderTypeIndex; // 记录当前选中的Tab索引
	private CouponListTabView couponListTabView;
	private String userId = "";//用户Id
	/**
	 * Message code shared by the coupon request and the handler's switch; sendHttpRequest copies
	 * it into Message.what.
	 */
	private final int coupon_num = 1;
	private List<View> couponList;//优惠券分页视图
	private ViewPager viewPager;
	/**
	 * Replaced with a new builder by the worker thread on every request and read by the handler
	 * only after that thread has posted its message.
	 */
	private StringBuilder response;//返回结果
	private String token = "";
	private String no_used_num,used_num;
	private boolean isNetwork;
	private LinearLayout no_network_page;//提示网络页面
	private TextView reload_btn;//重新加载
	/**
	 * 访问网络使用handler回调数据
	 * 处理返回的数据
	 */
	private Handler myHandler = new Handler() {// 创建消息处理器对象
		// Runs on the main thread, so it can touch views; only code 1 is handled, and other codes
		// are ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case coupon_num:// 获取优惠券列表
				try {
					String data = response.toString();// 服务器返回的JSON
					JSONObject jsonObject = new JSONObject(data);
					// A missing "result" key gives 0, so such a reply is treated as success and
					// then fails on "couponList", which lands in the catch.
					int result = jsonObject.optInt("result");
					if (result == 0) {
						List<Object> allData = new ArrayList<Object>();
						JSONObject couponListObj = jsonObject.getJSONObject("couponList");
						// With unusedCount 3 and invalidCount 1 the titles become "未使用(3)" and
						// "已过期(1)"; the order matches the two pages built in initData.
						no_used_num = "未使用("+couponListObj.getInt("unusedCount")+")";
						used_num = "已过期("+couponListObj.getInt("invalidCount")+")";
						String[] orderTabNameList = { no_used_num, used_num};
						initData(orderTypeIndex, orderTabNameList);
					} else if (result == 400) {
						// Blanking the stored user makes onCreate, onResume and sendHttpRequest
						// treat the next visit as signed out.
						SharedPreferences myPre = getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(DiscountCoupon.this)
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												// Before opening login, stores "buyCart" under
												// "whichClass" in the "afterLogin" preferences; the
												// same step appears in onCreate and sendHttpRequest.
												SharedPreferences afterLogin = getSharedPreferences(
														"afterLogin",
														Context.MODE_PRIVATE);
												SharedPreferences.Editor wdedit = afterLogin
														.edit();
												wdedit.putString("whichClass",
														"buyCart");
												wdedit.commit();
												Intent intent = new Intent(
														DiscountCoupon.this,
														LoginActivity.class);
												startActivity(intent);
											}
										}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		};
	};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_coupon);
		// 获取存储值
		SharedPreferences myPre1 = getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		String user = myPre1.getString("user", "");
		// With no stored user, no views or listeners are set up, so no_network_page stays null;
		// onResume relies on that to detect the return from login.
		if (user.equals("")) {
			SharedPreferences afterLogin = getSharedPreferences(
					"afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor wdedit = afterLogin.edit();
			wdedit.putString("whichClass", "buyCart");
			wdedit.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		initial();
		reload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isNetwork = NetworkUtils.isNetworkConnected(DiscountCoupon.this);
				// The error page is hidden first and shown again below only if the device is still
				// offline.
				no_network_page.setVisibility(View.GONE);
				if (isNetwork) {
					no_network_page.setVisibility(View.GONE);
					sendHttpRequest(baseUrl + "/user/coupon?userId="+userId+"&appkey="+appkey + "&type=unused" , coupon_num, "GET");// 发送异步请求
				} else {
					no_network_page.setVisibility(View.VISIBLE);
					UiUtils.showToast(DiscountCoupon.this, "网络出错!");
				}
			}
		});
		
		couponList = new ArrayList<View>();
		couponListTabView = (CouponListTabView) findViewById(R.id.coupon_list_tab);
        back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre1 = getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		String user = myPre1.getString("user", "");// 登录用户账号
		isNetwork = NetworkUtils.isNetworkConnected(DiscountCoupon.this);
		if (!user.equals("") && no_network_page == null) {
			// Back from the login that onCreate sent a logged-out user to: this screen was never set
			// up, so it opens again, now for the user.
			startActivity(getIntent());
			finish();
			return;
		}
		// token and userId are refreshed on every resume, so the reload button and this request
		// use the current account.
		if (!user.equals("")) {
			SharedPreferences shpre = getSharedPreferences(
					"userInfo", Context.MODE_PRIVATE);
			token = shpre.getString("token", "");
			userId = shpre.getString("userId", "");
			// Every resume sends a fresh request, so the counts and tabs are rebuilt after
			// returning from other screens.
			if (isNetwork) {
				no_network_page.setVisibility(View.GONE);
				sendHttpRequest(baseUrl + "/user/coupon"+"?userId="+userId + "&appkey="+appkey + "&type=unused", coupon_num, "GET");// 发送异步请求
			} else {
				no_network_page.setVisibility(View.VISIBLE);
			}
			// Paired with the page-end call in onPause so the analytics library records the time
			// spent on this screen.
			TCAgent.onPageStart(this, "我的优惠券");//talkingdata
		}
	}
	
	@Override
	public void onPause(){
       super.onPause();
       TCAgent.onPageEnd(this, "我的优惠券");//talkingdata
	}
	private void initial() {
		// Index 0 makes initData open on the unused-coupons tab.
		orderTypeIndex = 0;
		couponList = new ArrayList<View>();
		couponListTabView = (CouponListTabView) findViewById(R.id.coupon_list_tab);
		
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("优惠券");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		no_network_page = (LinearLayout) findViewById(R.id.no_network_page);//错误页面
		reload_btn = (TextView) findViewById(R.id.reload_btn);
		
		SharedPreferences myPre1 = getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		String user = myPre1.getString("user", "");
		SharedPreferences shpre = getSharedPreferences(
				"userInfo", Context.MODE_PRIVATE);
		token = shpre.getString("token", "");
		
	}

	/**
	 * Rebuilt on each successful reply. It inflates new unused and expired pages, gives them to a
	 * new adapter, and links the tab strip to the pager; the titles must come in the same order as
	 * the pages.
	 */
	private void initData(int orderTypeIndex, String[] orderTabNameList) {
		List<String> titleNames = new ArrayList<String>();
		for (int i = 0; i < orderTabNameList.length; i++) {
			titleNames.add(orderTabNameList[i]);
		}
		View notUsedPage = View.inflate(DiscountCoupon.this,
				R.layout.coupon_not_used_page, null);
		View usedPage = View.inflate(DiscountCoupon.this,
				R.layout.coupon_used_page, null);
		// 每次加载只保留两个分页，避免重复请求后页面累加
		couponList.clear();
		couponList.add(notUsedPage);
		couponList.add(usedPage);
		viewPager = (ViewPager) findViewById(R.id.couponList_pager);
		ProDetailTabAdapter adapter = new ProDetailTabAdapter(couponList);
		viewPager.setAdapter(adapter);

		couponListTabView.setTabItemTitles(titleNames);
		couponListTabView.setViewPager(viewPager);
		couponListTabView.setItemTextSize(14, 14);
		couponListTabView.setItemTextColor(0xff515151, this.getResources()
				.getColor(R.color.text_pressed));
				
		// Must equal the number of pages added to couponList above, which is two.
		couponListTabView.setItemCount(2);
		couponListTabView.setCurrentItem(orderTypeIndex);
	}

	/**
	 * 创建访问网络方法
	 * 
	 * @param address
	 *            请求地址
	 * @param num
	 *            参数编号
	 * @param way
	 *            请求方式
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way) {
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// The token is reread here, not taken from the field, so a token saved since the last
		// resume is used.
		token = myPre.getString("token", "");

		String user = myPre.getString("user", "");
		// The same signed-out redirect as in onCreate, so no request is sent without a stored
		// user.
		if (user.equals("")) {
			SharedPreferences afterLogin = getSharedPreferences(
					"afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor wdedit = afterLogin.edit();
			wdedit.putString("whichClass", "buyCart");
			wdedit.commit();
			Intent intent = new Intent(DiscountCoupon.this, LoginActivity.class);
			startActivity(intent);
		} else {
			// 开启线程来发起网络请求
			new Thread(new Runnable() {
				@Override
				public void run() {
					java.net.HttpURLConnection connection = null;
					try {
						// The token is appended with "&", so the address passed in must already
						// carry a query string starting with "?".
						URL url = new URL(address + "&token=" + token);
						connection = (java.net.HttpURLConnection) url
								.openConnection();
						connection.setRequestMethod(way);
						// Connect and read each give up after 8000 ms; a timeout throws into the
						// empty catch, no message is posted, and the tabs keep their last state.
						connection.setConnectTimeout(8000); // 首次连接的超时时间
						connection.setReadTimeout(8000);
						connection.connect();
						java.io.InputStream in = connection.getInputStream();
						java.io.BufferedReader reader = new java.io.BufferedReader(
								new java.io.InputStreamReader(in, "UTF-8"));
						response = new StringBuilder();
						String line;
						// readLine drops line breaks, so the lines are joined end to end, which
						// still parses as JSON.
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						// Posted only after the whole body has been read, so the handler never
						// sees a partly built response.
						Message message = new Message();
						message.what = num;
						myHandler.sendMessage(message);
					} catch (Exception e) {
					} finally {
						// Runs on success and on failure, so the connection is closed either way.
						if (connection != null)
							connection.disconnect();
					}
				}
			}).start();
		}
	}
}
