/*
 * Shows the promoter application page. On creation it reads the user id and a cached settings JSON
 * from preferences, then sends a GET for the page data. myHandler receives each response by its
 * request code: the page data sets applyFlag, the button state and the goods list, and applyFlag
 * then decides what a tap on the apply button does. A successful apply POST opens the in-page
 * alert and sends the GET again, so the page is rebuilt from the server's answer. A fresh
 * StringBuilder is created before each request, and the handler reads it back.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.TuishouProAdapter;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuishouApply extends Activity {
	private TextView title_name;
	private ImageView back_btn;
	private WrapListView pro_list;
	private TuishouProAdapter collect_adapter;
	private ScrollView page;
	private RelativeLayout title_box;
	/**
	 * response holds the body of the page-data GET and responseApply the body of the apply POST;
	 * the handler picks which one to parse from msg.what.
	 */
	private StringBuilder response, responseApply;
	private String baseUrl, appkey, userId;
	/**
	 * Request codes handed to UiUtils.sendHttpRequest and matched against msg.what in myHandler,
	 * so the two values must stay distinct.
	 */
	private final int applyNum = 1;
	private final int userApplyNum = 2;
	private TextView tuishouLimit, applyBtn;
	/**
	 * Application state from the last successful page-data response: 0 lets the button submit, 1
	 * shows a pending toast, 2 opens TuishouCenter, and any other value makes a tap do nothing. It
	 * starts at 0, so a tap before the first response arrives submits an application.
	 */
	private int applyFlag;
	SharedPreferences mySystemPre;
	private String systemSet;
	/**
	 * Parsed from the cached systemSet preference and read once per goods entry for its
	 * copywriting fields.
	 */
	private JSONObject systemSetObj;
	private RelativeLayout tuishouAlert;
	private TextView tuishouAlertBtn;
	private ImageView tuishouAlertIcon;
	private TextView tuishouAlertText;
	private TextView tuishouAlertTitle;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tui_shou_apply);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// With no stored user this is the empty string, and it is sent as an empty userId query
		// parameter.
		userId = getSharedPreferences("userInfo",
				MODE_PRIVATE).getString("userId", "");
		mySystemPre = getSharedPreferences("mySystemPre", MODE_PRIVATE);
		systemSet = mySystemPre.getString("systemSet", "");
		// systemSetObj stays null when the pref is missing or unparseable, and the goods loop then
		// leaves the copywriting fields at their defaults.
		if(systemSet.length() != 0){
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Must run before the listeners below are attached, because they are set on the views it
		// looks up.
		initial();
		response = new StringBuilder();
		UiUtils.sendHttpRequest(baseUrl + "/pushHand/proxyHomePage?userId="
				+ userId + "&appkey=" + appkey, applyNum,
				"GET", response, myHandler);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// View.setOnScrollChangeListener needs API 23, which is why onCreate carries
		// SuppressLint("NewApi"); any offset above 0 switches the title bar to the light scheme,
		// and scrolling back to the top restores the dark one.
		page.setOnScrollChangeListener(new View.OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY,
					int oldScrollX, int oldScrollY) {
				if (scrollY > 0) {
					title_box.setBackgroundColor(0xFFffffff);
					back_btn.setImageResource(R.drawable.fanhui2);
					title_name.setTextColor(0xFF333333);
				} else {
					title_box.setBackgroundColor(0xFF2f2f33);
					back_btn.setImageResource(R.drawable.fanhui);
					title_name.setTextColor(0xFFfedea2);
				}
			}
		});
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(applyFlag == 0){
					responseApply = new StringBuilder();
					UiUtils.sendHttpRequest(baseUrl + "/pushHand/applyForPushHand?userId="
							+ userId + "&appkey=" + appkey, userApplyNum,
							"POST", responseApply, myHandler);
				}else if(applyFlag == 1){
					UiUtils.showToast(TuishouApply.this, "您的推手申请正在审核中，请耐心等待");
				}else if(applyFlag == 2){
					Intent intent = new Intent(TuishouApply.this,
							TuishouCenter.class);
					startActivity(intent);
				}
			}
		});
		tuishouAlertBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tuishouAlert.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * A Handler built without a Looper binds to the constructing thread, here the main thread, so
	 * handleMessage may update views directly.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String data;
			JSONObject jsonObject;
			switch (msg.what) {
			case applyNum:
				try {
					data = response.toString();
					jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// Only result 0 changes the page; any other result leaves applyFlag and the
					// list as they were.
					if(result == 0){
						applyFlag = jsonObject.optInt("applyFlag");
						if(applyFlag == 0 ){
							if(jsonObject.optInt("threshold") == 1){
								tuishouLimit.setVisibility(View.GONE);
								tuishouLimit.setText("累计消费满￥"+jsonObject.optInt("fullPay")+"才可申请，当前已累计￥"+jsonObject.optInt("userPay")+"哟~");
							}else{
								tuishouLimit.setVisibility(View.GONE);
							}
						}else if(applyFlag == 1){
							applyBtn.setText("申请审核中");	
							applyBtn.setTextColor(0xFFffffff);	
							applyBtn.setBackgroundResource(R.drawable.gray_radius_btn_bg);	
							tuishouLimit.setVisibility(View.VISIBLE);
							tuishouLimit.setText("系统会在1-3个工作日内进行审核，请您耐心等待哟~");
						}else if(applyFlag == 2){
							tuishouLimit.setVisibility(View.GONE);
							applyBtn.setText("进入推手中心");	
						}
						// The list and adapter are rebuilt on every response, so the repeated GET
						// after applying replaces the rows instead of appending to them.
						List<CollectBean> collectBeanList = new ArrayList<CollectBean>();
						JSONArray goodcollectlist = jsonObject.getJSONArray("goodModels");
						// getString, getInt, getDouble and getJSONArray throw when a key is
						// missing, so one incomplete entry jumps to the catch and no adapter is
						// set for this response.
						for (int i = 0; i < goodcollectlist.length(); i++) {
							JSONObject goodInfo = goodcollectlist.getJSONObject(i);
							CollectBean collectBean = new CollectBean();
							collectBean.collect_img = goodInfo.getString("imgpath");
							collectBean.collect_title = goodInfo.getString("title");
							collectBean.goodInfo = goodInfo.toString();
							collectBean.collect_price = goodInfo.getDouble("price");
							collectBean.earnings = goodInfo.getString("earnings");
							// virtualFlag 1 takes the stock from virtualStock; any other value
							// takes it from warestock1.
							if(goodInfo.getInt("virtualFlag") == 1){
								collectBean.stock = goodInfo.getInt("virtualStock");
							}else{
								collectBean.stock = goodInfo.getInt("warestock1");
							}
							if(goodInfo.getString("b2cOriginalPrice").equals("")&&goodInfo.isNull("b2cOriginalPrice")){
								collectBean.b2cOriginalPrice = "0";
							}else{
								collectBean.b2cOriginalPrice = goodInfo.getString("b2cOriginalPrice");
							}
							// When systemSetObj exists but lacks either key, getInt or getString
							// throws, and the list is abandoned the same way.
							collectBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
							collectBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
							collectBean.promotionTags = goodInfo.getJSONArray("promotionTags");
							collectBean.goodsLabels = goodInfo.getJSONArray("goodsLabels");
							collectBean.overseaFlag = goodInfo.getInt("overseaFlag");
							collectBean.dutyFreeFlag = goodInfo.getInt("dutyFreeFlag");
							collectBean.limitBuyFlag = goodInfo.getInt("limitBuyFlag");
							collectBean.originalPrice = goodInfo.getDouble("originalPrice");
							collectBean.goodinfoId = goodInfo.getInt("id");
							collectBean.all_message = goodInfo.toString();
							collectBeanList.add(collectBean);
						}
						collect_adapter = new TuishouProAdapter(TuishouApply.this, collectBeanList, "noReal");
						pro_list.setAdapter(collect_adapter);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case userApplyNum:
				try {
					data = responseApply.toString();
					jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// On success the alert shows the submitted state, and a new page-data GET lets
					// the server's applyFlag update the button; on failure the server's msg is
					// shown as a toast.
					if(result == 0){
						tuishouAlert.setVisibility(View.VISIBLE);						
						tuishouAlertBtn.setText("知道了");					
						tuishouAlertIcon.setVisibility(View.VISIBLE);					
						tuishouAlertTitle.setVisibility(View.VISIBLE);	
						tuishouAlertIcon.setImageResource(R.drawable.agent_pic_successfulapplication);	
						tuishouAlertText.setText("系统会在1-3个工作日内进行审核，请您耐 心等待哟。");					
						tuishouAlertTitle.setText("申请已提交");	
						response = new StringBuilder();
						UiUtils.sendHttpRequest(baseUrl + "/pushHand/proxyHomePage?userId="
								+ userId + "&appkey=" + appkey, applyNum,
								"GET", response, myHandler);
					}else{
						UiUtils.showToast(TuishouApply.this,jsonObject.optString("msg"));
					}	  
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(TuishouApply.this, "推手申请");
	}

	/**
	 * onResume and onPause pass the same page name to TCAgent, so each page start is matched by a
	 * page end.
	 */
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(TuishouApply.this, "推手申请");
	}
	
	/**
	 * Binds every view field used by the listeners and the handler, and sets the fixed title text.
	 */
	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		page = (ScrollView) findViewById(R.id.page);
		title_box = (RelativeLayout) findViewById(R.id.title_box);
		tuishouLimit = (TextView) findViewById(R.id.tuishouLimit);
		applyBtn = (TextView) findViewById(R.id.applyBtn);
		title_name.setText("专属推手首页");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		pro_list = (WrapListView) findViewById(R.id.pro_list);
		tuishouAlert = (RelativeLayout) this.findViewById(R.id.tuishouAlert);
		tuishouAlertBtn = (TextView) this.findViewById(R.id.tuishouAlertBtn);
		tuishouAlertIcon = (ImageView) this.findViewById(R.id.tuishouAlertIcon);
		tuishouAlertText = (TextView) this.findViewById(R.id.tuishouAlertText);
		tuishouAlertTitle = (TextView) this.findViewById(R.id.tuishouAlertTitle);
		response = new StringBuilder();
	}
	
	/**
	 * Reuses the alert overlay with the icon and title hidden, so only the message and the dismiss
	 * button show; the dismiss listener set in onCreate hides it again.
	 */
	public void showAlert(){
		tuishouAlert.setVisibility(View.VISIBLE);						
		tuishouAlertBtn.setText("知道了");					
		tuishouAlertIcon.setVisibility(View.GONE);					
		tuishouAlertText.setText("请先申请成为推手，才能分享哟~");					
		tuishouAlertTitle.setVisibility(View.GONE);
	}
}
