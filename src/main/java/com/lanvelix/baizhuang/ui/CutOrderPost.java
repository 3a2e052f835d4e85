/*
 * Confirms the delivery address and the real-name ID record for one product, then submits a
 * cut-price order for it. onCreate reads the product extras and sends a user with no stored login
 * to the login screen. Otherwise it loads the default address and the default real-name record.
 * Each fetch runs on a worker thread through sendHttpRequest, which fills a StringBuilder field
 * and posts a message code; myHandler then parses that buffer on the main thread and updates the
 * views and the selected ids. Picker and add screens report back through onActivityResult, which
 * fetches again, and the submit button posts the cut using the selected address id.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CutOrderPost extends Activity {
	private TextView addressName, addressTel, addressDetail, title_name,
			creatOrder;
	private RelativeLayout orderAddress, orderNoneAddress;
	SharedPreferences myPre;
	SharedPreferences mySystemPre;
	private String userInfo;
	private ImageView back_btn;
	private LinearLayout realnameBox;
	private TextView realnameInfo;
	/**
	 * Each request is given a fresh builder, stored here and also passed to sendHttpRequest. The
	 * worker thread appends to the builder it was given, but the handler reads whichever builder
	 * the field holds when the message arrives.
	 */
	private StringBuilder getAddressResponse = new StringBuilder(); //获取默认地址
	private StringBuilder realNameResponse = new StringBuilder(); //获取认证资料
	private StringBuilder kanjiaResponse = new StringBuilder(); //砍价结果
	/**
	 * These are the message what codes that myHandler switches on. They only need to differ from
	 * one another.
	 */
	private final int getAddressData = 3;
	private final int realNameStatus = 6;
	private final int kanjiaStatus = 7;
	private String userId = null, baseUrl, token, appkey; //用户信息
	/**
	 * These are filled by the handler from server data. selAddressId is sent as addressId when the
	 * cut is submitted, and stays empty until an address loads.
	 */
	private String selAddressId = "", selRealnameId = "", selRealnameName = "",
			selAddressName = "";
	/**
	 * Holds the last id chosen in the address list. When a child screen returns with an unmatched
	 * result, that address is fetched again instead of the default one.
	 */
	private String hasSelAddrId = "";
	private String type;
	private String proId;// 商品id
	private String cutPriceId;// 砍价记录id
	private String title;// 商品名称
	private ImageView trade_img;
	private TagAndTextView trade_title;
	private String imgPath;
	private MyApplication app;
	private JSONObject user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_order_post);
		// type is passed on unchanged as cutType, and cutPriceId as cutPriceId, in the submit
		// request.
		Bundle bundle = getIntent().getExtras();
		proId = bundle.getString("proId");
		title = bundle.getString("title");
		imgPath = bundle.getString("imgPath");
		cutPriceId = bundle.getString("cutPriceId");
		type = bundle.getString("type");
		// An empty "user" string in userInfo means nobody is logged in. sendHttpRequest repeats
		// this check before every request.
		if (getSharedPreferences("userInfo", MODE_PRIVATE).getString(
				"user", "").equals("")) {// 如果用户未登录
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",
					Context.MODE_PRIVATE);
			Editor editor = afterLogin.edit();
			// Stores "buyCart" under whichClass in afterLogin before opening the login screen.
			// finish then removes this screen from the back stack.
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(CutOrderPost.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {// 用户已经登录
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);
			// Must run before the URLs are built, because it sets userId, token and the views that
			// the listeners below use.
			initial();
			String getAddressDataUrl = baseUrl + "/address/default?userId="
					+ userId + "&token=" + token + "&appkey=" + appkey;
			getAddressResponse = new StringBuilder();
			sendHttpRequest(getAddressDataUrl, getAddressData, "GET",
					getAddressResponse);
			String getRealnameDataUrl = baseUrl + "/user/auth/default?userId="
					+ userId + "&token=" + token + "&appkey=" + appkey;
			realNameResponse = new StringBuilder();
			sendHttpRequest(getRealnameDataUrl, realNameStatus, "GET",
					realNameResponse);
			back_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			orderAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CutOrderPost.this,
							AddressAdministration.class);
					// Request codes 1 to 4 pair with the result codes 2 to 5 that onActivityResult
					// checks.
					startActivityForResult(intent, 1);
				}
			});
			orderNoneAddress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CutOrderPost.this,
							AddNewAddress.class);
					startActivityForResult(intent, 2);
				}
			});
			realnameBox.setOnClickListener(new OnClickListener() {// 实名认证
						@Override
						public void onClick(View arg0) {
							// An empty selRealnameId means no default record loaded, so the user
							// is sent to add one. Otherwise they go to the list to choose one.
							if (selRealnameId.equals("")) {// 没有默认实名认证
															// 点击新增实名
								Intent intent = new Intent(CutOrderPost.this,
										RealNameTestify.class);
								intent.putExtra("info_data", "");
								startActivityForResult(intent, 3);
							} else {
								Intent intent = new Intent(CutOrderPost.this,
										RealNameList.class);
								startActivityForResult(intent, 4);
							}
						}
					});
			creatOrder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This URL carries no token; sendHttpRequest appends it. The parameters go in
					// the query string even though the method is POST.
					String url = baseUrl + "/goodCut/cutByUser?userId="
							+ userId + "&goodInfoId=" + proId + "&cutPriceId="
							+ cutPriceId + "&addressId=" + selAddressId
							+ "&cutType=" + type + "&appkey=" + appkey;
					kanjiaResponse = new StringBuilder();
					sendHttpRequest(url, kanjiaStatus, "POST", kanjiaResponse);
				}
			});
		}
	}
	/**
	 * Runs on the main thread, so the view updates here are allowed. A result other than 0 leaves
	 * the address and real-name sections as they were.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@SuppressLint({ "NewApi", "UseValueOf" })
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getAddressData:
				String confirmOrderAddressData = getAddressResponse.toString();
				try {
					JSONObject jsonObjectAddress = new JSONObject(
							confirmOrderAddressData);
					int result = jsonObjectAddress.optInt("result");
					if (result == 0) {
						// A null address means the user has none, so the add-address panel
						// replaces the address panel.
						if (jsonObjectAddress.isNull("address")) {
							orderNoneAddress.setVisibility(View.VISIBLE);
							orderAddress.setVisibility(View.GONE);
						} else {
							orderNoneAddress.setVisibility(View.GONE);
							orderAddress.setVisibility(View.VISIBLE);
							// The province, city, county and detail parts are joined with no
							// separator.
							String detail = ""
									+ jsonObjectAddress.optJSONObject("address")
											.optString("province")
									+ jsonObjectAddress.optJSONObject("address")
											.optString("city")
									+ jsonObjectAddress.optJSONObject("address")
											.optString("county")
									+ jsonObjectAddress.optJSONObject("address")
											.optString("detail");
							selAddressId = jsonObjectAddress.optJSONObject(
									"address").optString("id");
							selAddressName = jsonObjectAddress.optJSONObject(
									"address").optString("name");
							addressName.setText(jsonObjectAddress
									.optJSONObject("address").optString("name"));
							addressTel
									.setText(jsonObjectAddress.optJSONObject(
											"address").optString("phone"));
							addressDetail
									.setText(detail);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case realNameStatus:
				try {
					String realNameData = realNameResponse.toString(); // 获取的数据
					JSONObject jsonObjectRealName = new JSONObject(realNameData);
					int result = jsonObjectRealName.optInt("result");
					if (result == 0) {
						// A missing userIDcard hides the text line. selRealnameId keeps its
						// previous value in that case.
						if (!jsonObjectRealName.isNull("userIDcard")) {// 默认实名
							realnameInfo.setVisibility(View.VISIBLE);
							JSONObject realNameResult = jsonObjectRealName
									.getJSONObject("userIDcard");
							selRealnameId = realNameResult.optString("id");
							selRealnameName = realNameResult
									.optString("realname");
							String idcard = realNameResult.optString("idcard");
							// For an idcard of 18 or more characters, the text shows the name, two
							// spaces, the first 4 characters, ten asterisks, and characters 14 to
							// 17. For example, an 18-character id shows its first 4 and last 4
							// characters. A shorter id shows only the name.
							realnameInfo
									.setText(realNameResult.optString("realname")
											+ (idcard.length() >= 18 ? "  "
											+ idcard.substring(0, 4)
											+ "**********"
											+ idcard.substring(14, 18) : ""));
						} else {
							realnameInfo.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case kanjiaStatus:// 砍价
				try {
					String kanjiaData = kanjiaResponse.toString(); // 获取的数据
					JSONObject jsonObjectKanjia = new JSONObject(kanjiaData);
					int result = jsonObjectKanjia.optInt("result");
					// On success, the order id at data.id is handed to the detail screen as
					// "info". Any other result shows the server's msg as a toast.
					if (result == 0) {
						Intent intent = new Intent(CutOrderPost.this,
								CutOrderDetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("info", jsonObjectKanjia
								.optJSONObject("data").optString("id"));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						UiUtils.showToast(CutOrderPost.this,
								jsonObjectKanjia.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	@Override
	public void onPause() {
		super.onPause();
		// Ends page tracking under a custom page name.
		TCAgent.onPageEnd(this, "直邮提交订单"); // 字符串参数用于自定义页面名称
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initial() {
		// Reads the stored user JSON and token, and looks up every view used later. userId comes
		// from the "id" field of the user JSON.
		app = (MyApplication) getApplication();
		myPre = getSharedPreferences("userInfo", 0);
		mySystemPre = getSharedPreferences("mySystemPre", 0);
		userInfo = myPre.getString("user", ""); // 用户信息
		token = myPre.getString("token", ""); // 用户信息
		// Clears any coupon selection left in userInfo each time this screen is set up.
		Editor editor = myPre.edit();
		editor.putString("selectCouponId", "");
		editor.putBoolean("isSelectCoupon", false);
		editor.commit();
		if (userInfo.length() != 0) {
			try {
				user = new JSONObject(userInfo);
				userId = user.optString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		addressName = (TextView) findViewById(R.id.addressName);// 收货人姓名
		creatOrder = (TextView) findViewById(R.id.creatOrder);
		addressTel = (TextView) findViewById(R.id.addressTel);// 收货人电话
		addressDetail = (TextView) findViewById(R.id.addressDetail);// 收获人具体地址
		title_name = (TextView) findViewById(R.id.message_title_name);
		orderAddress = (RelativeLayout) findViewById(R.id.orderAddress);
		orderNoneAddress = (RelativeLayout) findViewById(R.id.orderNoneAddress);
		realnameInfo = (TextView) findViewById(R.id.realnameInfo);
		realnameBox = (LinearLayout) findViewById(R.id.realnameBox);
		title_name.setText("确认收货地址");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		trade_title = (TagAndTextView) findViewById(R.id.byself_item_title);
		trade_img = (ImageView) findViewById(R.id.byself_item_img);
		trade_title.setText(title);
		// The placeholder image shows until imgPath loads.
		Picasso.with(this).load(imgPath)
				.placeholder(R.drawable.zheng_zhangwei).into(trade_img);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reads the token again, since the child screen may have changed the stored login.
		myPre = getSharedPreferences("userInfo", 0);
		userInfo = myPre.getString("user", ""); // 用户信息
		token = myPre.getString("token", ""); // 用户信息
		// Result code 2 from the address list means an address was picked. Its id arrives in the
		// "data" extra; an empty id falls back to the default address.
		if (requestCode == 1 && resultCode == 2) {// 选择地址
			String getAddressDataUrl;
			String content = data.getStringExtra("data");
			if (content.length() != 0) {
				getAddressDataUrl = baseUrl + "/address/" + content
						+ "?userId=" + userId + "&token=" + token + "&appkey="
						+ appkey;
				hasSelAddrId = content;
				getAddressResponse = new StringBuilder();
				sendHttpRequest(getAddressDataUrl, getAddressData, "GET",
						getAddressResponse);
			} else {
				getAddressDataUrl = baseUrl + "/address/default?userId="
						+ userId + "&token=" + token + "&appkey=" + appkey;
				getAddressResponse = new StringBuilder();
				sendHttpRequest(getAddressDataUrl, getAddressData, "GET",
						getAddressResponse);
			}
		} else if (requestCode == 2 && resultCode == 3) { // 返回添加地址成功
			String getAddressDataUrl = baseUrl + "/address/default?userId="
					+ userId + "&token=" + token + "&appkey=" + appkey;
			getAddressResponse = new StringBuilder();
			sendHttpRequest(getAddressDataUrl, getAddressData, "GET",
					getAddressResponse);
		} else if (requestCode == 3 && resultCode == 4) { // 返回添加实名认证信息成功
			String getRealnameDataUrl = baseUrl + "/user/auth/default?userId="
					+ userId + "&token=" + token + "&appkey=" + appkey;
			realNameResponse = new StringBuilder();
			sendHttpRequest(getRealnameDataUrl, realNameStatus, "GET",
					realNameResponse);
		} else if (requestCode == 4 && resultCode == 5) { // 选择实名认证
			String getRealnameDataUrl = baseUrl + "/user/auth/default?userId="
					+ userId + "&token=" + token + "&appkey=" + appkey;
			realNameResponse = new StringBuilder();
			sendHttpRequest(getRealnameDataUrl, realNameStatus, "GET",
					realNameResponse);
		} else {
			// Covers cancels and any other request/result pair. The address is reloaded so the
			// panel matches the server; real-name data is not refetched here.
			if (hasSelAddrId.equals("")) {
				String getAddressDataUrl = baseUrl
						+ "/address/default?userId=" + userId + "&token="
						+ token + "&appkey=" + appkey;
				getAddressResponse = new StringBuilder();
				sendHttpRequest(getAddressDataUrl, getAddressData, "GET",
						getAddressResponse);
			} else {
				String getAddressDataUrl = baseUrl + "/address/" + hasSelAddrId
						+ "?userId=" + userId + "&token=" + token + "&appkey="
						+ appkey;
				getAddressResponse = new StringBuilder();
				sendHttpRequest(getAddressDataUrl, getAddressData, "GET",
						getAddressResponse);
			}
		}
	}
	public void sendHttpRequest(final String address, final int num,
			final String way, final StringBuilder response) {
		// The token is refreshed from preferences on every call, so later requests use whatever
		// token is current.
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		token = myPre.getString("token", ""); // 用户信息
		if (myPre.getString("user", "").equals("")) {
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",
					Context.MODE_PRIVATE);
			Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(CutOrderPost.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						// The current token is always appended, so address must already contain a
						// "?" query. For URLs built with a token, it appears twice.
						URL url = new URL(address + "&token=" + token);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						// Connecting and reading each time out after 8000 ms, which ends in the
						// failure toast.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in, "UTF-8"));
						String line;
						// Lines are joined without newlines, which is enough for JSON parsing.
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						// The message is sent only after the whole body has been read, so the
						// handler never sees a partial buffer.
						Message message = new Message();
						message.what = num;
						myHandler.sendMessage(message);
					} catch (Exception e) {
						// 请求失败时提示用户
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								// Posted through the handler because the worker thread cannot show
								// UI. No message code is sent, so the screen keeps its earlier
								// state.
								UiUtils.showToast(CutOrderPost.this, "网络请求失败");
							}
						});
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
}
