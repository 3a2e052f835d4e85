/*
 * Lets the user pick one after-sale reason from the list served by the settings endpoint and
 * returns it to the caller. onCreate sends the request, and the handler passes the afterSaleReason
 * array to reasonDisplay on result 0. reasonDisplay rebuilds one row per entry and marks the row
 * whose id equals reasonId. Tapping a row stores its id and text and redraws the whole list. The
 * confirm button returns them with result code 4 only after a row is marked.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AfterBuyReason extends Activity {

	private LinearLayout reasonBox;

	private ImageView closeSelCouponCard;

	private TextView sure;

	private String baseUrl;

	private String appkey;

	private final int refundNum = 1;
	
	private StringBuilder refundSetResponse;

	private LayoutInflater mInflater;

	/**
	 * True only after the latest redraw found a row whose id equals reasonId; it gates the confirm
	 * button.
	 */
	private boolean isSel = false;
	
	/**
	 * -1 means nothing picked yet, so the first draw marks no row unless an entry has id -1.
	 */
	private int reasonId = -1;
	
	private String selReason = "";
	/**
	 * 更新数据
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case refundNum: {
				JSONObject jsonObject;
				try {
					String data = refundSetResponse.toString();
					jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						reasonDisplay(jsonObject.optJSONObject("data").optJSONArray("afterSaleReason"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_buy_reason);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		mInflater = LayoutInflater.from(this);
		init();
		String setUrl = baseUrl + "/refund/querybyapptab?appkey=" + appkey;
		refundSetResponse = new StringBuilder();
		UiUtils.sendHttpRequest(setUrl, refundNum, "GET", refundSetResponse, myHandler);
		closeSelCouponCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before a row is marked do nothing.
				if(isSel){
					Intent intent = new Intent();
					// The id is sent as a String, so the caller must read it as a string extra.
					intent.putExtra("reasonId", reasonId + "");
					intent.putExtra("selReason", selReason);
					setResult(4,intent);
					finish();
				}
			}
		});
	}

	private void init() {
		reasonBox = (LinearLayout)findViewById(R.id.reasonBox);
		closeSelCouponCard = (ImageView)findViewById(R.id.closeSelCouponCard);
		sure = (TextView)findViewById(R.id.sure);
	}
	
	/**
	 * isSel is reset before the loop, so it reflects only the rows drawn now. The array is final
	 * so that each row's click handler can redraw from the same list.
	 */
	private void reasonDisplay(final JSONArray list) {
		reasonBox.removeAllViews();
		isSel = false;
		for(int i=0;i<list.length();i++){
			View view = mInflater.inflate(R.layout.reason_item, null);
			ImageView reason_sel = (ImageView)view.findViewById(R.id.reason_sel);
			TextView reasonItem = (TextView)view.findViewById(R.id.reasonItem);
			RelativeLayout sel_item = (RelativeLayout)view.findViewById(R.id.sel_item);
			try {
				reasonItem.setText(list.getJSONObject(i).getString("reason"));
				final int itemId = list.getJSONObject(i).getInt("id");
				final String itemReason = list.getJSONObject(i).getString("reason");
				sel_item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// For example, tapping the row with id 7 sets reasonId to 7. The redraw
						// then marks that row, sets isSel, and turns the button red.
						reasonId = itemId;
						selReason = itemReason;
						reasonDisplay(list);
					}
				});
				if(reasonId == list.getJSONObject(i).getInt("id")){
					reason_sel.setImageResource(R.drawable.address_gou_sel);
					isSel = true;
				}
				else{
					reason_sel.setImageResource(R.drawable.ic_unselected);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			reasonBox.addView(view);
		}
		// Red 0xFFE31436 means a reason is selected; grey 0xFFA8A8A8 means none is.
		if(isSel){
			sure.setBackgroundColor(0xFFE31436);
		}
		else{
			sure.setBackgroundColor(0xFFA8A8A8);
		}
	}
}
