/*
 * Shows store-pickup orders in three tabs (all, awaiting pickup, completed) and reloads the all or
 * completed list from the server after another screen marks an order as evaluated or deleted.
 * onCreate builds the tabs and reads the user id and token from the userInfo preferences. onResume
 * checks the change flags and picks the ListView and URL by the stored whichPage. sendHttpRequest
 * fetches on a worker thread, stores the body in the shared response field and posts a message
 * whose what code tells myHandler which adapter to build on the main thread. The handler writes
 * into whichever ListView onResume last assigned to allListview.
 */
package com.lanvelix.baizhuang.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut2;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut3;
import com.lanvelix.baizhuang.adapter.ProDetailTabAdapter;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.lanvelix.baizhuang.utils.OrderStoreListTabView;
import com.tendcloud.tenddata.TCAgent;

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

public class OrderStoreList extends FragmentActivity {
	private int orderTypeIndex;
	private List<View> orderTypeList;
	private TextView title_name;
	private ImageView back_btn;
	private String[] orderTabNameList = { "全部", "待取货", "已完成" };
	private OrderStoreListTabView order_store_indicator;
	private ViewPager viewPager;
	private String baseUrl;
	private int userId;
	private String token;
	private ListView allListview;
	private String appkey;
	/**
	 * Written by the worker thread in sendHttpRequest and read by myHandler once the message
	 * arrives; each request replaces it with a fresh builder.
	 */
	private StringBuilder response;
	/**
	 * Message codes for myHandler; they equal the whichPage values and the orderType query
	 * parameter, so page 1 loads into OrderStoreAdapterOut and page 3 into OrderStoreAdapterOut3.
	 */
	private final int order_all_num = 1;
	private final int order_complete_num = 3;
	private OrderStoreAdapterOut orderStoreAdapterOut1;
	private OrderStoreAdapterOut2 orderStoreAdapterOut2;
	private OrderStoreAdapterOut3 orderStoreAdapterOut3;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.order_store_list);
		baseUrl = this.getResources().getString(R.string.baseurl);
		appkey = this.getResources().getString(R.string.appkey);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Requires "orderTypeIndex" as a decimal string for a tab from 0 to 2; a missing or
		// non-numeric extra makes parseInt throw.
		String orderTypeStr = bundle.getString("orderTypeIndex");

		orderTypeIndex = Integer.parseInt(orderTypeStr);

		orderTypeIndex = orderTypeIndex;

		orderTypeList = new ArrayList<View>();

		order_store_indicator = (OrderStoreListTabView) findViewById(R.id.order_store_indicator);
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("门店自提订单");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);

		initData(orderTypeIndex);
		back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				OrderStoreList.this.finish();
			}
		});

		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		token = myPre.getString("token", "");
		// If the stored user text is not a JSON object with an integer id, the exception is
		// printed and userId stays 0, and that 0 then goes into every request URL.
		try {
			JSONObject myJsonObject = new JSONObject(user);
			userId = myJsonObject.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		SharedPreferences.Editor editor = myPre.edit();
		// Resets the ceshi flag in userInfo to false each time the screen is created.
		editor.putBoolean("ceshi", false);
		editor.commit();
	}

	@Override
	public void onBackPressed() {
		OrderStoreList.this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "订单列表(自提)");
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		boolean isEvaluateComplete = myPre.getBoolean("isEvaluateComplete",
				false);
		boolean isDeleteOrder = myPre.getBoolean("isDeleteOrder", false);
		// Other screens set these flags; nothing reloads unless at least one of them is true.
		if (isEvaluateComplete == true || isDeleteOrder == true) { // 评价过或删除过订单时刷新
			// Only pages 1 (all) and 3 (completed) reload; any other value, including the default
			// 0, skips the request but still clears the flags below.
			int whichPage = myPre.getInt("whichPage", 0);
			if (whichPage == 1) {
				// allListview must be assigned before the request starts, because myHandler sets
				// the adapter on whatever this field holds when the response arrives.
				allListview = (ListView) findViewById(R.id.order_store_all_list);
				sendHttpRequest(baseUrl + "/order/userstorelist?userId="
						+ userId + "&orderType=1&pageNo=1&pageSize=50"
						+ "&appkey=" + appkey, order_all_num, "GET");
			} else if (whichPage == 3) {
				allListview = (ListView) findViewById(R.id.order_store_complete_list);
				// This request uses order_complete_num, so the result goes through
				// OrderStoreAdapterOut3.
				sendHttpRequest(baseUrl + "/order/userstorelist?userId="
						+ userId + "&orderType=3&pageNo=1&pageSize=50"
						+ "&appkey=" + appkey, order_complete_num, "GET");
			}
			// Clearing both flags stops a reload on every later resume; isOrderStoreChange is
			// raised for other readers of userInfo.
			SharedPreferences.Editor editor = myPre.edit();
			editor.putBoolean("isEvaluateComplete", false);
			editor.putBoolean("isDeleteOrder", false);
			editor.putBoolean("isOrderStoreChange", true);
			editor.commit();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "订单列表(自提)");
	}

	/**
	 * Pages are added in the same order as orderTabNameList, and setItemCount(3) matches that
	 * count; num picks the opening tab.
	 */
	private void initData(int num) {
		List<String> titleNames = new ArrayList<String>();
		for (int i = 0; i < orderTabNameList.length; i++) {
			titleNames.add(orderTabNameList[i]);
		}
		View view_orderAll = View.inflate(this, R.layout.order_store_all_page,
				null);
		View view_orderWait = View.inflate(this,
				R.layout.order_store_wait_page, null);
		View view_orderComplete = View.inflate(this,
				R.layout.order_store_complete_page, null);

		orderTypeList.add(view_orderAll);
		orderTypeList.add(view_orderWait);
		orderTypeList.add(view_orderComplete);
		viewPager = (ViewPager) findViewById(R.id.orderStoreList_pager);
		ProDetailTabAdapter adapter = new ProDetailTabAdapter(orderTypeList);
		viewPager.setAdapter(adapter);
		order_store_indicator.setTabItemTitles(titleNames);
		order_store_indicator.setViewPager(viewPager);
		order_store_indicator.setItemTextSize(14, 14);
		order_store_indicator.setItemTextColor(0xff515151, this.getResources()
				.getColor(R.color.text_pressed));

		order_store_indicator.setItemCount(3);
		order_store_indicator.setCurrentItem(num);

	}

	public void sendHttpRequest(final String address, final int num,
			final String way) {
		// Network work runs off the main thread, and the result reaches the UI only through
		// myHandler.
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connect and read each wait at most 8000 ms before throwing.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();

					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					response = new StringBuilder();
					String line;
					// readLine drops line breaks, so a multi-line body is joined into one string;
					// JSON parsing is not affected.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// A message is posted only after the whole body is read; on any exception,
					// including a timeout or an HTTP error status, nothing is posted and the list
					// keeps what it showed.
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

	/**
	 * Built with no Looper argument, so it binds to the thread that creates the activity, the main
	 * thread, where adapter changes are allowed.
	 */
	private Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case order_all_num:
				try {
					JSONObject resultjsonobject = new JSONObject(response.toString());
					int result = resultjsonobject.optInt("result");
					// optInt gives 0 when "result" is absent, so a body without that key is parsed
					// as success; any other value leaves the list unchanged.
					if (result == 0) {
						List<OrderStoreBeanOut> orderListOut = new ArrayList<OrderStoreBeanOut>();
						JSONArray myorderJsonArray = resultjsonobject
								.getJSONArray("orderlist");

						// Each order becomes one OrderStoreBeanOut that holds its goods as
						// OrderStoreBeanIn items; a missing or mistyped field throws
						// JSONException, which abandons the whole list, so no adapter is set.
						for (int i = 0; i < myorderJsonArray.length(); i++) {
							JSONObject myOrderObject = myorderJsonArray
									.getJSONObject(i);
							JSONArray goodsJsonArray = myOrderObject
									.getJSONArray("orderGoods");
							OrderStoreBeanOut orderStoreOut = new OrderStoreBeanOut();
							orderStoreOut.order_num = myOrderObject
									.getString("outOrderNo");
							orderStoreOut.orderCode = myOrderObject
									.getString("postcode");
							// Counts goods lines, not units: an order with two entries of quantity
							// 3 and 1 gives "2".
							orderStoreOut.order_trade_num = goodsJsonArray
									.length() + "";
							orderStoreOut.order_statue = myOrderObject
									.getInt("status");
							orderStoreOut.order_id = myOrderObject.getInt("id");
							orderStoreOut.order_total_money = myOrderObject
									.getDouble("totalPrice");
							orderStoreOut.order_weit_pay_monew = myOrderObject
									.getDouble("actualPrice");

							List<OrderStoreBeanIn> orderStoreIn = new ArrayList<OrderStoreBeanIn>();
							for (int j = 0; j < goodsJsonArray.length(); j++) {
								JSONObject goodsObject = goodsJsonArray
										.getJSONObject(j);
								OrderStoreBeanIn orderStoreBean = new OrderStoreBeanIn();
								orderStoreBean.trade_img = goodsObject
										.getString("image");
								orderStoreBean.trade_num = goodsObject
										.getInt("quantity");
								orderStoreBean.trade_price = goodsObject
										.getDouble("price");
								orderStoreBean.trade_title = goodsObject
										.getString("title");

								orderStoreIn.add(orderStoreBean);
							}
							System.out.println(orderStoreIn);
							orderStoreOut.trade_list = orderStoreIn;
							orderListOut.add(orderStoreOut);
						}
						// Each load builds a new adapter that replaces the previous one instead of
						// updating it.
						orderStoreAdapterOut1 = new OrderStoreAdapterOut(
								OrderStoreList.this, orderListOut, allListview);
						allListview.setAdapter(orderStoreAdapterOut1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Parses the same way as the all-orders case; only the adapter class differs.
			case order_complete_num:
				try {
					JSONObject resultjsonobject = new JSONObject(response.toString());
					int result = resultjsonobject.optInt("result");
					if (result == 0) {
						List<OrderStoreBeanOut> orderListOut = new ArrayList<OrderStoreBeanOut>();
						JSONArray myorderJsonArray = resultjsonobject
								.getJSONArray("orderlist");

						for (int i = 0; i < myorderJsonArray.length(); i++) {
							JSONObject myOrderObject = myorderJsonArray
									.getJSONObject(i);
							JSONArray goodsJsonArray = myOrderObject
									.getJSONArray("orderGoods");
							OrderStoreBeanOut orderStoreOut = new OrderStoreBeanOut();
							orderStoreOut.order_num = myOrderObject
									.getString("outOrderNo");
							orderStoreOut.orderCode = myOrderObject
									.getString("postcode");
							orderStoreOut.order_trade_num = goodsJsonArray
									.length() + "";
							orderStoreOut.order_statue = myOrderObject
									.getInt("status");
							orderStoreOut.order_id = myOrderObject.getInt("id");
							orderStoreOut.order_total_money = myOrderObject
									.getDouble("totalPrice");
							orderStoreOut.order_weit_pay_monew = myOrderObject
									.getDouble("actualPrice");

							List<OrderStoreBeanIn> orderStoreIn = new ArrayList<OrderStoreBeanIn>();
							for (int j = 0; j < goodsJsonArray.length(); j++) {
								JSONObject goodsObject = goodsJsonArray
										.getJSONObject(j);
								OrderStoreBeanIn orderStoreBean = new OrderStoreBeanIn();
								orderStoreBean.trade_img = goodsObject
										.getString("image");
								orderStoreBean.trade_num = goodsObject
										.getInt("quantity");
								orderStoreBean.trade_price = goodsObject
										.getDouble("price");
								orderStoreBean.trade_title = goodsObject
										.getString("title");

								orderStoreIn.add(orderStoreBean);
							}
							orderStoreOut.trade_list = orderStoreIn;
							orderListOut.add(orderStoreOut);
						}
						orderStoreAdapterOut3 = new OrderStoreAdapterOut3(
								OrderStoreList.this, orderListOut, allListview);
						allListview.setAdapter(orderStoreAdapterOut3);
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
