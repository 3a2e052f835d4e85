/*
 * Shows the stored user's luck-draw messages in a plain ListView. onCreate only binds the views
 * and the back button. Each onResume reads user and userId from the userInfo preferences and, when
 * a user is stored, hands UiUtils.sendHttpRequest a fresh luckListResponce builder and myHandler.
 * myHandler reads that builder, turns the data array into LuckBean objects, replaces the contents
 * of luckList, and either creates the adapter over luckList or notifies it. TCAgent page start and
 * end calls bracket each visible period.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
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
import com.lanvelix.baizhuang.adapter.LuckMsgListAdapter;
import com.lanvelix.baizhuang.bean.LuckBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckListOffical extends Activity {

	
	private String baseUrl;
	private ListView official_listView;
	private LinearLayout no_message_box;
	private ImageView message_back_btn;
	private TextView message_title_name;
	private LuckMsgListAdapter adapter;
	private String appkey;
	/**
	 * Replaced with a new builder before every request; myHandler reads whichever builder is
	 * current when the message arrives.
	 */
	private StringBuilder luckListResponce;
	private String userId="";
	/**
	 * The adapter is created on the first successful response and reused afterwards.
	 */
	private boolean isFirstLoad=true;
	private final int luckListStatus=1;
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled, never reassigned.
	 */
	private List<LuckBean> luckList=new ArrayList<LuckBean>();
	private String user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_official);
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		
		official_listView=(ListView) findViewById(R.id.official_listView);
		no_message_box = (LinearLayout) findViewById(R.id.no_message_box);
		message_back_btn=(ImageView) findViewById(R.id.message_back_btn);
		message_title_name=(TextView) findViewById(R.id.message_title_name);
		message_title_name.setText("抽奖信息");
		
		//返回按钮功能
		message_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "抽奖信息");
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		user = myPre.getString("user", "");
		userId =myPre.getString("userId", "");
		// With no stored user no request is made, and the list keeps whatever it showed before.
		if(!user.equals("")){
			luckListResponce=new StringBuilder();
			String getNewsListUrl=baseUrl+"/v1.7/msg/luckdraw?appkey="+appkey+"&userId="+userId;
			UiUtils.sendHttpRequest(getNewsListUrl, luckListStatus, "GET", luckListResponce, myHandler);
		}
	}
	private Handler myHandler = new Handler() {
		// 复写handleMessage()方法，处理来自于子线程的Message
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case luckListStatus:
				// 获取消息
				String data = luckListResponce.toString();
				try {
					JSONObject jsonObject=new JSONObject(data);
					// optInt yields 0 when result is absent, so such a body is processed as a
					// success.
					int result=jsonObject.optInt("result");
					if(result==0){
						// getJSONArray throws if data is absent, and the empty catch then leaves
						// the screen unchanged.
						JSONArray luckDraws=jsonObject.getJSONArray("data");
						List<LuckBean> newsBeanList=new ArrayList<LuckBean>();
						LuckBean bean=new LuckBean();
						// Visibility is decided from the raw array length. For example, an empty
						// data array shows no_message_box and hides the list.
						if(luckDraws.length()==0){
							no_message_box.setVisibility(View.VISIBLE);
							official_listView.setVisibility(View.GONE);
						}else{
							no_message_box.setVisibility(View.GONE);
							official_listView.setVisibility(View.VISIBLE);
						}
						for(int i=0;i<luckDraws.length();i++){
							bean=new LuckBean();
							JSONObject luckDrawItem=luckDraws.getJSONObject(i);
							// The opt reads give 0 or an empty string for missing fields rather
							// than failing the parse.
							bean.id=luckDrawItem.optInt("id");
							bean.status=luckDrawItem.optInt("status");
							bean.imgpath=luckDrawItem.optString("imgpath");
							bean.title=luckDrawItem.optString("title");
							bean.openTime=luckDrawItem.optString("openTime");
							bean.number=luckDrawItem.optString("number");
							newsBeanList.add(bean);
						}
						luckList.clear();
						luckList.addAll(newsBeanList);
						if(isFirstLoad){
							isFirstLoad=false;
							adapter=new LuckMsgListAdapter(LuckListOffical.this, luckList);
							official_listView.setAdapter(adapter);
						}else{
							// notifyDataSetChanged is enough here because luckList was changed in
							// place above.
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override  
    public void onPause() {  
        super.onPause();  
        TCAgent.onPageEnd(this, "抽奖信息");  
    } 
}
