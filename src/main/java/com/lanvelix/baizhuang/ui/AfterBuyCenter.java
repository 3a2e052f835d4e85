/*
 * Loads the user's after-sale orders once, when the screen is created, and shows them in a list,
 * or shows the "none" panel when there are none. onCreate builds the query from the userId in the
 * "userInfo" preferences and passes UiUtils.sendHttpRequest the listResponse builder and
 * myHandler. When message listStatus arrives, the handler reads listResponse and builds one
 * OrderStoreBeanOut per order, holding that order's goods as OrderStoreBeanIn items. It then sets
 * a new AfterBuyListAdapter on the list.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.AfterBuyListAdapter;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.lanvelix.baizhuang.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AfterBuyCenter extends Activity {
	private ImageView back_btn;
	// 服务端域名
	private String baseUrl;
	private String appkey;
	private TextView title_name;
	private LinearLayout none;
	/**
	 * Message code passed to UiUtils with the request and matched in myHandler.
	 */
	private final int listStatus = 1;
	private ListView after_buy_center;
	private String userId = "";
	private StringBuilder listResponse;
	private List<OrderStoreBeanOut> orderStoreBeanOutList = new ArrayList<OrderStoreBeanOut>();
	/**
	 * Reassigned for each order, so every order keeps its own goods list; after parsing it points
	 * at the last order's list.
	 */
	List<OrderStoreBeanIn> orderStoreBeanInList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_buy_center);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		none = (LinearLayout) findViewById(R.id.none);
		after_buy_center = (ListView) findViewById(R.id.after_buy_center);
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("售后处理");
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// There is no login check here; an empty userId is sent as "userId=".
		userId = myPre.getString("userId", "");

		String listUrl = baseUrl + "/refund/querysaleafetrorders?userId="
				+ userId + "&appkey=" + appkey;
		// Created before the request starts, so the handler reads the same builder that was passed
		// to UiUtils.
		listResponse = new StringBuilder();
		UiUtils.sendHttpRequest(listUrl, listStatus, "GET", listResponse,
				myHandler);

		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case listStatus:
				String data = listResponse.toString();

				try {
					JSONObject jsonObject = new JSONObject(data);
					// Only result 0 changes the views; any other result leaves the screen as laid
					// out.
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// optJSONArray returns null when "data" is missing or not an array; that
						// case is shown the same way as an empty array.
						JSONArray jsonArray = jsonObject.optJSONArray("data");
						orderStoreBeanOutList.clear();
						if (jsonArray == null || jsonArray.length() <= 0) {
							none.setVisibility(View.VISIBLE);
							after_buy_center.setVisibility(View.GONE);
						} else {
							none.setVisibility(View.GONE);
							after_buy_center.setVisibility(View.VISIBLE);
							// The list is already visible at this point. A JSONException from a
							// missing key stops the loop, and the catch leaves the list shown
							// without a new adapter for this load.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject orderItem = jsonArray
										.getJSONObject(i);
								OrderStoreBeanOut orderStoreBeanOut = new OrderStoreBeanOut();
								orderStoreBeanOut.saleAfterFlag = orderItem
										.getInt("saleAfterFlag");
								orderStoreBeanOut.logisticsNo = orderItem
										.getString("logisticsNo");
								// The order number shown is taken from "saleAfterOrderNo", not
								// from "id".
								orderStoreBeanOut.order_num = orderItem
										.getString("saleAfterOrderNo");
								orderStoreBeanOut.order_id = orderItem.getInt("id");
								// A missing "goods" array gives null and a
								// NullPointerException on length().
								JSONArray goodsOrders = orderItem
										.optJSONArray("goods");
								orderStoreBeanInList = new ArrayList<OrderStoreBeanIn>();
								for (int j = 0; j < goodsOrders.length(); j++) {
									JSONObject good = goodsOrders
											.getJSONObject(j);
									OrderStoreBeanIn orderStoreBeanIn = new OrderStoreBeanIn();
									orderStoreBeanIn.trade_img = good
											.getString("imgPath");
									// quantity is read as an int and price as a double, so a
									// non-numeric value throws into the catch.
									orderStoreBeanIn.trade_num = good
											.getInt("quantity");
									orderStoreBeanIn.trade_price = good
											.getDouble("price");
									orderStoreBeanIn.trade_title = good
											.getString("title");
									orderStoreBeanInList.add(orderStoreBeanIn);
								}
								orderStoreBeanOut.trade_list = orderStoreBeanInList;
								orderStoreBeanOutList.add(orderStoreBeanOut);
							}
							AfterBuyListAdapter orderAdapter = new AfterBuyListAdapter(
									AfterBuyCenter.this, orderStoreBeanOutList);
							after_buy_center.setAdapter(orderAdapter);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
