/*
 * Shows the signed-in user's rebate messages. Each time the screen resumes with a stored user, it
 * records a page start and sends a GET request with the user id and app key, passing a fresh
 * StringBuilder and the handler. The handler parses that builder's JSON and rebuilds fanLiBeanList
 * in place. It then calls notifyDataSetChanged on the adapter that initial() bound to the same
 * list, and toggles the empty view. Items with rebateStatus 0 become message text chosen by type;
 * the others keep their raw rebate fields.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CouponPointMsgAdapter;
import com.lanvelix.baizhuang.bean.FanLiBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的返利容器
 *
 */
public class MyFanLiList extends Activity{
	
	private TextView title_name;	// 标题
	private ImageView back_btn;		// 返回按钮
	private ListView select_coupon_list; // 返利消息列表
	private LinearLayout  list_none;	// 列表为空
	
	private String userId = "";
	
	/**
	 * Request id passed to sendHttpRequest and matched against msg.what in the handler.
	 */
	private final int fanliStatus = 1;

	private String baseUrl;
	private String appkey;
	/**
	 * Created once in initial() over fanLiBeanList, so the list must be changed in place, not
	 * reassigned, for notifyDataSetChanged to show the new rows.
	 */
	private CouponPointMsgAdapter adapter;
	
	private StringBuilder response_fanli; // 请求数据
	
	List<FanLiBean> fanLiBeanList = new ArrayList<FanLiBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_fanli_list);
		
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
		
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		//用户已登录时请求返利消息
		if (!"".equals(myPre.getString("user", ""))) {
			userId = myPre.getString("userId","");
			TCAgent.onPageStart(this,"我的返利消息");
			// 请求返利消息
			response_fanli = new StringBuilder();
			UiUtils.sendHttpRequest(baseUrl+"/v1.7/msg/rebate?userId="+userId+"&appkey="+appkey, fanliStatus, "GET", response_fanli, myHandler);
		}
	}
	
	//刷新界面
	private Handler myHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
            switch (msg.what) {
	            case fanliStatus:
	            	try {
	            		String data = response_fanli.toString();
	            		JSONObject jsonObject = new JSONObject(data);
		                int result = jsonObject.optInt("result");
		                if (result == 0) {
		                	JSONArray list =jsonObject.optJSONArray("data");
		                	// Clearing first makes each response replace the rows rather than add
		                	// to them.
		                	fanLiBeanList.clear();
		                	for(int i=0; i<list.length();i++){
	                    		// A per-item catch means a missing or mistyped field drops only
	                    		// that item, and the remaining items still load.
	                    		try {
	                    			JSONObject item = list.getJSONObject(i);
		                			FanLiBean newBean = new FanLiBean();
			                		// Status 0 marks a notice; its content is built with the phone
			                		// number, amount or money wrapped in red font tags.
			                		if (item.getInt("rebateStatus")==0){
			                			newBean.rebateStatus = 0 ;
			                			// Type 4 is a reward for a friend's registration, type 1 a
			                			// forwarded discount card being used, and type 3 a
			                			// withdrawal result; any other type leaves content unset.
			                			switch (item.getInt("type")) {
			                			case 4:
			                			
			                				newBean.content = "亲~您的好友"+ "<font color='#e31436'>"+item.getString("phoneNumber")+"</font>" + "已注册成功，您获得的"
													+ "<font color='#e31436'>"+item.getString("rebateValue")+"</font>" + "元奖励值已到账，快去余额里看看吧~";
			                				break;
			                			case 1:
			                				newBean.content = "您转发的折扣卡已被用户" + "<font color='#e31436'>"+item.getString("phoneNumber")+"</font>" 
											+"使用，预计获得"+ "<font color='#e31436'>"+item.getString("rebateValue")+"</font>" +"的返利值。"
											+"返利值成功入账后即可使用";
			                				break;
			                			case 3:
			                				String content = "";
			                				// putStatus 2 adds the amount after a yuan sign and 3
			                				// gives a fixed failure notice; 1 or any other value
			                				// gives empty content.
			                				if (item.getInt("putStatus")==1)
			                					content = "";
			                				else if(item.getInt("putStatus")==2) {
			                					content = "余额提现成功，提现金额为"+"<font color='#e31436'>"+"￥"+item.getString("putMoney")+"</font>"+"，请注意查收哦";
			                				}
			                				else if(item.getInt("putStatus")==3) {
			                					content = "余额提现失败，请联係客服核查失败原因";
			                				}
			                				newBean.content = content;
			                				break;
			                			default:
			                				break;
			                			}			                			
									}else{
										// For a non-zero status, all five fields are required,
										// because getString and getInt throw when a key is missing
										// and the item is then dropped by the catch below.
										newBean.rebateValue = item.getString("rebateValue");
										newBean.rebateStatus = item.getInt("rebateStatus");
										newBean.incomeRecord = item.getInt("incomeRecord");
										newBean.orderCreateTime = item.getString("orderCreateTime");
										newBean.outOrderNo = item.getString("outOrderNo");
									}	
			                		// Read for every item after the branch, so a missing "type" or
			                		// "createTime" discards the item even when its content was
			                		// already built.
			                		newBean.type = item.getInt("type");
			                		newBean.validTime = item.getString("createTime");
			                		fanLiBeanList.add(newBean);
	                			} catch (JSONException e) {
								e.printStackTrace();
	                			}
							}
		                	
		                	// Visibility follows how many items parsed, so a response whose
		                	// entries all fail shows the empty view.
		                	if (fanLiBeanList.size() > 0) {
								list_none.setVisibility(View.GONE);
								select_coupon_list.setVisibility(View.VISIBLE);
							} else {
								list_none.setVisibility(View.VISIBLE);
								select_coupon_list.setVisibility(View.GONE);
							}
							// Runs whether or not the list is empty, so the adapter always
							// reflects the refilled list.
							adapter.notifyDataSetChanged();
							
		                }
	            	}catch(Exception e) {
	            		
	            	}
	            
            }
        }
	};	
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this,"我的返利消息");
	}

	private void initial() {
		
		title_name = (TextView)findViewById(R.id.message_title_name);
		title_name.setText("返利信息");
		back_btn = (ImageView)findViewById(R.id.message_back_btn);
		select_coupon_list = (ListView)findViewById(R.id.select_coupon_list);	
		list_none = (LinearLayout)findViewById(R.id.list_none);
		// Zero divider height removes the lines between rows.
		select_coupon_list.setDividerHeight(0);
		
		// The adapter is bound only here; the handler just refills the list and notifies.
		adapter = new CouponPointMsgAdapter(this,fanLiBeanList);
		select_coupon_list.setAdapter(adapter);
	}
}
