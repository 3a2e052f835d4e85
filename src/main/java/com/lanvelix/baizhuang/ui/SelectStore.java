/*
 * Shows a list of stores fetched from the server. onCreate reads the base URL and app key from
 * resources, then initial binds the views and starts sendHttpRequest. The request runs on a
 * background thread that buffers the body into the shared response field. It then posts a message
 * whose what equals store_num to myHandler. myHandler runs on the main thread, parses the JSON
 * into SelectStoreBean items and installs a SelectStoreAdapter on store_list. The back arrow
 * finishes the activity, and onResume and onPause bracket the page for TCAgent page tracking.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.SelectStoreAdapter;
import com.lanvelix.baizhuang.bean.SelectStoreBean;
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

public class SelectStore extends Activity {
	private ImageView back_btn;
	private TextView title_name;
	/**
	 * A compile-time constant, so it can serve as a case label in myHandler; it tags the message
	 * that announces the store list response.
	 */
	private final int store_num = 1;
	private ListView store_list;
	private SelectStoreAdapter selectStoreAdapter;
	private String baseUrl;
	private String appkey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_store);
		// Both values must be read before initial(), because initial builds the request URL from
		// them.
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		initial();
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish(); 
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "选择门店"); 
	}
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "选择门店");
	}
	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("选择门店");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		store_list = (ListView) findViewById(R.id.store_list);
		// One request loads the whole list.
		sendHttpRequest(baseUrl+"/qiniu/uploadtoken?appkey="+appkey, store_num, "GET");
	}
	/**
	 * Written by the worker thread in sendHttpRequest and read by myHandler on the main thread,
	 * only after the message is posted, which happens once the whole body has been appended.
	 */
	private StringBuilder response;
	/**
	 * Runs the request off the main thread. num becomes message.what so myHandler can tell which
	 * request finished, and way is the HTTP method, for example "GET" from initial.
	 */
	public void sendHttpRequest(final String address, final int num, final String way) {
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
					// readLine strips line terminators, so the lines are joined with no
					// separators; this does not change the meaning of a JSON body.
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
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
					// Runs on both the success and the exception path, so the connection is
					// released either way.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	/**
	 * Created by a field initializer while the activity is being constructed on the main thread,
	 * so the no-argument Handler binds to the main looper and handleMessage may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case store_num: {
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						// 0 marks success; a missing "result" key also yields 0, because optInt
						// returns 0 by default.
						if (result == 0) {
							List<SelectStoreBean> SelectStoreBeanList = new ArrayList<>();
							JSONArray activityWithGoods = jsonObject.getJSONArray("activityWithGoods");
							// Only the first element of activityWithGoods is used; each entry of
							// its goodsPromotion array wraps the fields in a nested object that is
							// also named goodsPromotion.
							JSONObject firstActivity = activityWithGoods.getJSONObject(0);
							JSONArray goodsPromotionArray = firstActivity.getJSONArray("goodsPromotion");
							for (int i=0; i<goodsPromotionArray.length(); i++) {
								JSONObject goodsPromotionJsonObject = goodsPromotionArray.getJSONObject(i);
								JSONObject goodsPromotion = goodsPromotionJsonObject.getJSONObject("goodsPromotion");
								SelectStoreBean storeBean = new SelectStoreBean();
								storeBean.store_img = goodsPromotion.getString("image");
								storeBean.store_name = goodsPromotion.getString("title");
								storeBean.store_phone = goodsPromotion.getString("modifyTime");
								storeBean.store_address = goodsPromotion.getString("description");
								SelectStoreBeanList.add(storeBean);
							}
							// A new adapter is built from the complete list and replaces any
							// earlier one.
							selectStoreAdapter = new SelectStoreAdapter(SelectStore.this, SelectStoreBeanList, store_list);
							store_list.setAdapter(selectStoreAdapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				default:
			}
		}
	};
}
