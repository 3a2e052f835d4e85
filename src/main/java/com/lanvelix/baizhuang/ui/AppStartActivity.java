/*
 * Runs the launch screen: it fires several server requests, caches two settings payloads and moves
 * on after a fixed delay. When a user name is saved in userInfo, the JPush registration id is
 * registered for that userId. System and refund settings are fetched, and myHandler writes them
 * into the mySystemPre preferences when their result is 0. A ToActivity posted for 1500 ms later
 * picks the ad pager or the main screen from the initData flag, whether or not the requests have
 * answered, and a hashed ANDROID_ID is posted to the today/matchuseractivate endpoint.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import cn.jpush.android.api.JPushInterface;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.MD5Util;
import com.lanvelix.baizhuang.utils.UiUtils;

import org.json.JSONObject;

/**
 * 百庄app开头界面的初始化
 */
public class AppStartActivity extends Activity {
	
	/**
	 * Assigned in onCreate after the requests start; myHandler is bound to the main looper, so
	 * messages it dispatches there run only after onCreate returns and this field is set.
	 */
	SharedPreferences mySystemPre;
	//tuisongBundle联系服务器，获得推送信息用
	private final int tuisongBundle=1;
	//退款设置接口的消息标识
	private final int getTuikuanSetStatus=2;
	
	private final int getSystemSetStatus=6;
	//今日头条统计用
	private final int getTouTiaoStatus=7;
	private StringBuilder responseSystemSet;
	private StringBuilder response_tuisong;
	private StringBuilder responseTuikuanSet;
	private StringBuilder responseToutiao;
	
	private String baseUrl;
	private String appkey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_start_activity);
		
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		
		//user如果获取到不为空的用户名信息，则连接推送
		SharedPreferences myPre=getSharedPreferences("userInfo",MODE_PRIVATE);
		String user=myPre.getString("user","");
		String regId=JPushInterface.getRegistrationID(this);
		
		if(!user.equals("")){
			String userId=myPre.getString("userId", "");
			String dataUrl=baseUrl+"/jpush/device?appkey="+appkey+"&userId="+userId+"&registrationId="+regId+"&deviceType="+"Android";
			//取得服务器返回的消息响应
			response_tuisong=new StringBuilder();
			//向服务器发送请求
			connectUser(dataUrl, tuisongBundle,"POST", response_tuisong, myHandler);
		}
		
		//获取系统设置状态
		responseSystemSet=new StringBuilder();
		String getSystemSetUrl=baseUrl+"/systemset/detail/?appkey="+appkey;
		UiUtils.sendHttpRequest(getSystemSetUrl,getSystemSetStatus, "GET", responseSystemSet, myHandler); 
		
		//获取退款设置
		responseTuikuanSet=new StringBuilder();
		String getSetUrl=baseUrl+"/refund/querybyapptab?appkey="+appkey;
		UiUtils.sendHttpRequest(getSetUrl, getTuikuanSetStatus , "GET", responseTuikuanSet, myHandler);
		//将系统数据保存到本地
		mySystemPre=getSharedPreferences("mySystemPre",MODE_PRIVATE);
		
		//延时进入下一个界面
		myHandler.postDelayed(new ToActivity(), 1500);
		//后台向服务器发送今日头条统计数据
		responseToutiao=new StringBuilder();
		String ANDROID_ID = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String androidIdMd5=MD5Util.md532(ANDROID_ID);
		String url=baseUrl+"/today/matchuseractivate?androidid="+androidIdMd5+"&appkey="+appkey;
		// myHandler has no case for getTouTiaoStatus, so this reply falls to default and is
		// ignored.
		UiUtils.sendHttpRequest(url, getTouTiaoStatus, "POST", responseToutiao, myHandler);
	}
	
	/*
	 * 向服务器登记推送设备
	 */
	private void connectUser(final String address, final int num,final String way,final StringBuilder response,final Handler myHandler){
		UiUtils.sendHttpRequest(address, num,way, response, myHandler);
	}
	
	/*
	 * 用于进入下一个界面
	 */
	class ToActivity implements Runnable{
		
		@Override
		public void run() {
			//判断是否是第一次安装，显示广告界面
			SharedPreferences shared=getSharedPreferences("initData",MODE_PRIVATE);
			// A missing key counts as a first install because the default is true.
			boolean isFirstInstall=shared.getBoolean("isFirstInstall", true);
			
			if(isFirstInstall == true){
				startActivity(new Intent(AppStartActivity.this,AdPagerActivity.class));
				// Both branches finish so Back does not return to this launch screen.
				finish();
			} else {
				startActivity(new Intent(AppStartActivity.this,ManageFragment.class));
				finish();
			}
		}
	}
	
	private Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The push-registration reply is not inspected.
			case tuisongBundle:
				break;
			case getTuikuanSetStatus:
				try {
					String data=responseTuikuanSet.toString();
					JSONObject jsonObject=new JSONObject(data);
					int result=jsonObject.optInt("result");
					if(result==0){
						// If data is absent, optJSONObject gives null and toString throws; the
						// empty catch swallows it and any earlier tuikuanSet value is kept.
						JSONObject systemSetData=jsonObject.optJSONObject("data");
						SharedPreferences.Editor editor=mySystemPre.edit();
						editor.putString("tuikuanSet", systemSetData.toString());
						// commit writes to storage before returning, here on the main thread.
						editor.commit();
					}
				} catch (Exception e) {
				}
				break;
			case getSystemSetStatus: 
				try {
					String data=responseSystemSet.toString();
					JSONObject jsonObject=new JSONObject(data);
					int result=jsonObject.optInt("result");
					if(result==0){
						SharedPreferences.Editor editor=mySystemPre.edit();
						// This payload sits under systemSet rather than data; a missing one throws
						// and is swallowed the same way.
						editor.putString("systemSet", jsonObject.optJSONObject("systemSet").toString());
						editor.commit();
					}
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};
}
