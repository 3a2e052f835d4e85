/*
 * Shows the signed-in user's bargain list. Each time the screen resumes, it reads the "userInfo"
 * preferences. If a user is stored, it sends a GET request with the user id and app key, passing a
 * fresh StringBuilder and the handler. When the handler gets message 1, it parses that builder's
 * text as JSON and rebuilds the bean list from the "data" array, then binds a new adapter or shows
 * the empty view. The views are looked up in initial() during onCreate, before onResume can start
 * a request.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CutMineAdapter;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的砍价列表
 * 
 */
public class MyCutPriceList extends Activity{
	private ImageView back_btn; 	// 返回按钮
	private TextView title_name; 	// title name

	private String userId = "";
	/**
	 * Replaced with a new builder on every resume; the handler reads whichever builder is current
	 * when its message arrives.
	 */
	private StringBuilder response_kanjiaList; // 请求数据

	private RelativeLayout none;	// 列表为空
	private WrapListView cutNormalList;	// 砍价列表
	/**
	 * Request id handed to sendHttpRequest; the handler only acts on a message whose what equals
	 * this value.
	 */
	private final int kanjiaList_num = 1; // 砍价列表请求标识

	/**
	 * Cleared and refilled on each successful response, and handed to the adapter created in the
	 * handler.
	 */
	private List<CutBean> cutProNormalBeanList = new ArrayList<CutBean>();

	private String baseUrl;
	private String appkey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_price_mine_list);

		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);

		initial();

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "砍价列表 ");
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// 用户已登录时请求砍价列表
		if (!"".equals(myPre.getString("user", ""))) {
			userId = myPre.getString("userId", "");
			// 请求砍价列表
			response_kanjiaList = new StringBuilder();
			UiUtils.sendHttpRequest(baseUrl + "/goodCut/myPriceCut?userId="+userId+"&appkey="+appkey, kanjiaList_num, "GET", response_kanjiaList, myHandler);
			
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case kanjiaList_num:
				try {
					String data = response_kanjiaList.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// Only result 0 changes the screen; any other code, or text that is not valid
					// JSON (caught below), leaves the list and visibility as they are.
					if (result == 0) {
						CutMineAdapter adapter;
						// Clearing before parsing keeps repeated resumes from appending the same
						// entries again.
						cutProNormalBeanList.clear();
						JSONArray dataList = jsonObject.optJSONArray("data");
						// A missing "data" array gives null here and is shown as an
						// empty list.
						if (dataList != null && dataList.length() > 0) {
							none.setVisibility(View.GONE);
							cutNormalList.setVisibility(View.VISIBLE);						
							cutData(dataList);
							// A new adapter is built for every response rather than notifying an
							// existing one.
							adapter = new CutMineAdapter(MyCutPriceList.this, cutProNormalBeanList);
							cutNormalList.setAdapter(adapter);					
							
						} else {
							none.setVisibility(View.VISIBLE);
							cutNormalList.setVisibility(View.GONE);
						}
						
											
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			}
		};
	};
	/**
	 * 解析砍价列表的数据
	 * 
	 * @param list
	 */
	private void cutData(JSONArray list) {
		if (list != null) {

			for (int i = 0; i < list.length(); i++) {
				JSONObject obj = list.optJSONObject(i);
				
				CutBean bean = new CutBean();
				
				// Picture and title come from each entry's nested "goodInfo" object, while time
				// and win status sit on the entry itself; optInt gives 0 when the status is
				// absent.
				bean.imgpath = obj.optJSONObject("goodInfo").optString("imgpath");
				bean.title = obj.optJSONObject("goodInfo").optString("title");
				bean.time = obj.optString("modifyTime");	// 砍价时间
				bean.cutPriceWinStatus = obj.optInt("cutPriceWinStatus"); //是否赢得砍价
				
				cutProNormalBeanList.add(bean);
				
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onPageStart call made in onResume.
		TCAgent.onPageEnd(this,"砍价列表");
	}

	private void initial() {

		title_name = (TextView) findViewById(R.id.message_title_name);
		none = (RelativeLayout) findViewById(R.id.none);	// 列表为空
		cutNormalList = (WrapListView)findViewById(R.id.cutNormalList);	// 砍价列表
		
		title_name.setText("我的砍價");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);

		

	}
}
