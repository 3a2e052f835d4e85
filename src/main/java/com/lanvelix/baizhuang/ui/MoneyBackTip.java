/*
 * Shows the refund notice for an order and, once the refund settings have loaded, forwards to
 * MoneyBackSel with the order id, order type and the matching reason list. Each onResume rereads
 * the order extras and sends a GET for the settings. myHandler uses storeClues and storeReason
 * when orderType is "store", otherwise overSeaClues and overSeaReason. The submit button does
 * nothing until a successful reply has filled reason.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyBackTip extends Activity {
	private final int refundNum = 1;
	private ImageView back_btn;
	private String baseUrl, appkey, orderId,orderType;
	private TextView title_name, tip_content, submit;
	private StringBuilder refundSetResponse;
	/**
	 * Null until a reply with result 0 arrives; submit ignores taps while it is null.
	 */
	private JSONArray reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_back_tip);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);

		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		title_name = (TextView) findViewById(R.id.message_title_name);
		tip_content = (TextView) findViewById(R.id.tip_content);
		submit = (TextView) findViewById(R.id.submit);

		title_name.setText("申请退款");

		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(reason != null){
					Intent intent = new Intent(MoneyBackTip.this, MoneyBackSel.class);
					Bundle b = new Bundle();
					b.putString("orderId", orderId);
					b.putString("orderType", orderType);
					// Passed as a JSON string; MoneyBackSel turns it back into an array with new
					// JSONArray.
					b.putString("reason", reason.toString());
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		
		// Because the extras are read and the request is sent here, not in onCreate, the settings
		// are fetched again each time the screen returns to the foreground.
		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getString("orderId");
		orderType = bundle.getString("orderType");
		// 退款相关设置
		String setUrl = baseUrl + "/refund/querybyapptab?appkey=" + appkey;
		// A new builder for each request; myHandler reads the reply from it on the refundNum
		// message.
		refundSetResponse = new StringBuilder();
		UiUtils.sendHttpRequest(setUrl, refundNum, "GET", refundSetResponse,
				myHandler);
		
		super.onResume();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case refundNum:
				try {
					String refundRes = refundSetResponse.toString();
					JSONObject refuntData = new JSONObject(refundRes);
					int result = refuntData.optInt("result");
					if (result == 0) {
						if(orderType.equals("store")){
							tip_content.setText(refuntData.optJSONObject("data").optString("storeClues"));
							
							// For a store order the reason array must be present, because
							// getJSONArray throws if it is missing; the other branch uses
							// optJSONArray and may leave reason null.
							reason = refuntData.optJSONObject("data").getJSONArray("storeReason");
						}else{
							tip_content.setText(refuntData.optJSONObject("data").optString("overSeaClues"));
							
							reason = refuntData.optJSONObject("data").optJSONArray("overSeaReason");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	};
}
