/*
 * Lets the user pick one refund reason from a JSON list passed in the intent and submit it as a
 * refund request. onCreate reads the reason array, order id and order type from the extras and the
 * user id from shared preferences, then reasonDisplay builds one row per reason. Tapping a row
 * stores its id and text in reasonId and selReason and redraws the list, which also sets isSel and
 * the confirm button colour. Confirm sends a POST only when isSel is true; myHandler parses the
 * reply, shows a success hint, and after 800 ms opens an order list and finishes.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoneyBackSel extends Activity {
	/**
	 * Request id given to sendHttpRequest and matched as msg.what in myHandler.
	 */
	private final int refundNum = 1;
	private ImageView back_btn,toast_icon;
	private String baseUrl, appkey;
	private TextView title_name, cancel, sure, err_con;
	private LinearLayout reasonBox, log_err_hint;
	private StringBuilder refundResponse;
	/**
	 * -1 means nothing is chosen yet; reasonDisplay compares it with each reason's id.
	 */
	private int reasonId = -1;
	private JSONArray reasonList;
	private String selReason = "",userId = "",orderId = "",orderType = "";
	private LayoutInflater mInflater;
	/**
	 * Recomputed on every reasonDisplay pass and checked by the confirm button before sending.
	 */
	private boolean isSel = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_back_sel);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		SharedPreferences sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		userId = sp.getString("userId", "");
		
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		mInflater = LayoutInflater.from(this);
		title_name = (TextView) findViewById(R.id.message_title_name);
		cancel = (TextView) findViewById(R.id.cancel);
		sure = (TextView) findViewById(R.id.sure);
		reasonBox = (LinearLayout) findViewById(R.id.reasonBox);
		err_con = (TextView) findViewById(R.id.err_con);
		toast_icon = (ImageView) findViewById(R.id.toast_icon);
		log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
		title_name.setText("申请退款理由");

		Bundle bundle = getIntent().getExtras();
		String reason = bundle.getString("reason");
		orderId = bundle.getString("orderId");
		orderType = bundle.getString("orderType");
		
		// If the reason extra is not valid JSON, the error is only logged and reasonDisplay never
		// runs, so isSel stays false and confirm does nothing.
		try {
			reasonList = new JSONArray(reason);
			reasonDisplay(reasonList);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isSel == true){
					String setUrl = baseUrl
							+ "/refund/applyrefund?appkey=" + appkey
							+ "&userId=" + userId + "&orderId=" + orderId
							+ "&reasonId=" + reasonId + "&reason="
							+ selReason;
					// A fresh builder for each request; myHandler reads the reply from it when the
					// refundNum message arrives.
					refundResponse = new StringBuilder();
					UiUtils.sendHttpRequest(setUrl, refundNum, "POST",
							refundResponse, myHandler);
				}
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case refundNum:
				try {
					String refundRes = refundResponse.toString();
					JSONObject refundData = new JSONObject(refundRes);
					int result = refundData.optInt("result");
					// Only result 0 is handled; any other value leaves the screen as it is.
					if (result == 0) {
						toast_icon.setImageResource(R.drawable.toast_success);
						err_con.setText("提交成功，示例商城将尽快为您处理");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message msgS = new Message();
						// Message 21 is the delayed follow-up that hides the hint and leaves this
						// screen.
						msgS.what = 21;
						myHandler.sendMessageDelayed(msgS,800);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case 21:
				log_err_hint.setVisibility(View.GONE);
				// "store" routes to OrderStoreList and any other order type to OrderList, both
				// with orderTypeIndex "0"; orderType must be non-null here.
				if(orderType.equals("store")){
					Intent intentSto = new Intent(MoneyBackSel.this,
							OrderStoreList.class);
					Bundle b = new Bundle();
					b.putString("orderTypeIndex", "0");
					intentSto.putExtras(b);
					startActivity(intentSto);
				}else{
					Intent intentOver = new Intent(MoneyBackSel.this,
							OrderList.class);
					Bundle b = new Bundle();
					b.putString("orderTypeIndex", "0");
					intentOver.putExtras(b);
					startActivity(intentOver);
				}
				finish();
				break;
				
			}

		}
	};
	
	private void reasonDisplay(JSONArray list) {
		// Clearing first lets every tap rebuild the whole list without duplicating rows.
		reasonBox.removeAllViews();
		isSel = false;
		for (int i = 0; i < list.length(); i++) {
			final View view = mInflater.inflate(R.layout.reason_item,
					null);
			ImageView reason_sel = (ImageView) view
					.findViewById(R.id.reason_sel);
			TextView reasonItem = (TextView) view
					.findViewById(R.id.reasonItem);
			RelativeLayout sel_item = (RelativeLayout) view.findViewById(R.id.sel_item);

			try {
				reasonItem.setText(list.getJSONObject(i).getString("reason"));
				final int itemId = list.getJSONObject(i).getInt("id");
				final String itemReason = list.getJSONObject(i).getString("reason");
				sel_item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The click stores this row's choice and then redraws every row from
						// reasonList, so the check mark moves to the newly chosen id.
						reasonId = itemId;
						selReason = itemReason;
						reasonDisplay(reasonList);
					}
				});
				// For example, after tapping the row with id 3, reasonId is 3, so rows with id 3
				// get the checked image and isSel becomes true.
				if(reasonId == list.getJSONObject(i).getInt("id")){
					reason_sel.setImageResource(R.drawable.address_gou_sel);
					isSel = true;
				}else{
					reason_sel.setImageResource(R.drawable.ic_unselected);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			reasonBox.addView(view);
		}
		
		// Red when some row matched reasonId, grey otherwise.
		if(isSel){
			sure.setBackgroundColor(0xffe31436);
		}else{
			sure.setBackgroundColor(0xffa8a8a8);
		}
	}
}
