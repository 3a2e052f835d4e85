/*
 * Settings screen that shows the app version and cache size and links to push settings, feedback
 * and about pages. Cache clearing and logout share one confirmation overlay. sure_text records
 * which action the overlay confirms, and ensure_clear carries it out. While the overlay is open,
 * bg_can_click together with alert_box_show and alert_box_hide keeps the rows behind it inert.
 * onResume reloads the stored user and token each time the screen returns, and it hides the logout
 * button when no one is logged in. Logout blanks the stored credentials, posts the device
 * registration to the server, signs out of QQ and closes the screen.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.DataCleanmanager2;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class SetList extends Activity {
	private ImageView back_btn;
	private TextView title_name;
	private RelativeLayout set_to_messagePush;
	private RelativeLayout set_to_opinionFeedback;
	private RelativeLayout set_to_aboutMaiGang;
	private RelativeLayout clear_cache;
	private TextView logOut;
	private LinearLayout clear_cache_alert;
	private TextView cancel_clear_cache;
	private TextView ensure_clear_cache;
	private TextView set_version_name;
	private TextView alert_box_text;
	private TextView cache_text;
	/**
	 * The formatted cache size from DataCleanmanager2, shown in cache_text.
	 */
	private String cache;
	/**
	 * Holds "clear_cache" or "logout", set by the click that opens the overlay and read by
	 * ensure_clear; any other value makes ensure_clear do nothing.
	 */
	private String sure_text;
	private String user;
	/**
	 * -1 until onResume parses an id from the stored user JSON; if parsing fails it keeps its
	 * previous value.
	 */
	private int userId = -1;
	private String token = "";
	/**
	 * False while the confirmation overlay is open. The back button, the rows and logout check it,
	 * so only the overlay's own buttons act.
	 */
	private boolean bg_can_click = true;
	private LinearLayout shishi;
	Tencent mTencent;
	private static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
	SharedPreferences pref;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_list);
		mTencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());
		initial();
    	PackageManager manager = this.getPackageManager();
    	try {
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			// Prefixes the manifest version name, so versionName "2.1" is shown as "v2.1".
			set_version_name.setText("v" + info.versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Back does nothing while the overlay is open, so the user must confirm or cancel
                // first.
                if(bg_can_click){
    				finish();
                }
			}
		});
		set_to_messagePush.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bg_can_click){
					Intent intent = new Intent(SetList.this, MessagePush.class);
					startActivity(intent);
				}
			}
		});
		set_to_opinionFeedback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bg_can_click){
					// user is loaded in onResume, which always runs before the screen accepts
					// taps, so it is set here.
					if(user.equals("")){
						goWhere("OpinionFeedback");
						Intent intent = new Intent(SetList.this, LoginActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(SetList.this, OpinionFeedback.class);
						startActivity(intent);
					}
				}
			}
		});
		set_to_aboutMaiGang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bg_can_click){
					Intent intent = new Intent(SetList.this, AboutMaigang.class);
					startActivity(intent);
				}
			}
		});
		clear_cache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bg_can_click){
					// Set before the overlay opens so that ensure_clear knows which action to
					// perform.
					sure_text = "clear_cache";
					clearCacheBox();
					alert_box_show();
				}
			}
		});
		cancel_clear_cache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the overlay and clears the flag first, then re-enables the four rows.
				cancel_clear();
				alert_box_hide();
			}
		});
		ensure_clear_cache.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ensure_clear();
				alert_box_hide();
			}
		});
		logOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
 				// The event is logged on every tap, even while the overlay is open, because it
 				// comes before the guard.
 				TCAgent.onEvent(SetList.this,"退出登录点击");
				if(bg_can_click){
					sure_text = "logout";
					// Reuses the cache overlay with logout text. Visibility and the flag are set
					// here instead of calling clearCacheBox, which would show the cache message.
					clear_cache_alert.setVisibility(View.VISIBLE);
				    alert_box_text.setText("确定要退出登录状态吗？");
					bg_can_click = false;
					alert_box_show();
				}
			}
		});
	}
	/**
	 * Static, so it holds no reference to this activity, which finishes right after the logout
	 * request is posted.
	 */
	private static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {

				}
			    break;
			    default:
			}
		}
	};
	
    @Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "设置 ");
       // Reloaded on every resume, so a login or logout made on another screen shows here on
       // return.
       SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
       user =  myPre.getString("user","");
       token = myPre.getString("token", "");
       try {
		// This JSONObject user shadows the field only inside the try. For an empty user string the
		// constructor throws and userId keeps its last value.
		JSONObject user = new JSONObject(this.user);
		userId = user.getInt("id");
	   } catch (JSONException e) {
		e.printStackTrace();
	   }
       // user here is the String field again, because the JSON local is out of scope.
       if(user.equals("")){
       	logOut.setVisibility(View.GONE);
       }else{
       	logOut.setVisibility(View.VISIBLE);
       }
	}
	 public void onPause() {
		 super.onPause();
		 TCAgent.onPageEnd(this, "设置 ");
	 }
	  private void goWhere(String className) {
		SharedPreferences spAfterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
		Editor afterLoginEdit = spAfterLogin.edit();
		afterLoginEdit.putString("whichClass", className);
		afterLoginEdit.commit();
		}	  
	 private void initial() {
		 title_name = (TextView) findViewById(R.id.message_title_name);
		 set_version_name = (TextView) findViewById(R.id.set_version_name);

		 title_name.setText("设置");
		 back_btn = (ImageView) findViewById(R.id.message_back_btn);
		 clear_cache = (RelativeLayout) findViewById(R.id.clear_cache_box);
		 clear_cache_alert = (LinearLayout) findViewById(R.id.clear_cache_alert);
		 cancel_clear_cache = (TextView) findViewById(R.id.cancel_clear_cache);
		 ensure_clear_cache = (TextView) findViewById(R.id.ensure_clear_cache);
		 set_to_messagePush = (RelativeLayout) findViewById(R.id.set_to_messagePush);
		 set_to_opinionFeedback = (RelativeLayout) findViewById(R.id.set_to_opinionFeedback);
		 set_to_aboutMaiGang = (RelativeLayout) findViewById(R.id.set_to_aboutMaiGang);
		 logOut = (TextView) findViewById(R.id.logOut);
		 alert_box_text = (TextView) findViewById(R.id.alert_box_text);
		 cache_text = (TextView) findViewById(R.id.cache_text);
		 // The size is computed once here and refreshed by ensure_clear after clearing.
		 try {
			 DataCleanmanager2 dataCleanmanager2 = new DataCleanmanager2();
			 cache = dataCleanmanager2.getTotalCacheSize(this);
			 cache_text.setText(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	 private void clearCacheBox(){
		 clear_cache_alert.setVisibility(View.VISIBLE);
		 alert_box_text.setText("清除后，图片等多媒体信息需要重新再次查看，确定清除？");
		 bg_can_click = false;
	 }
	 private void cancel_clear(){
		 clear_cache_alert.setVisibility(View.GONE);
		 bg_can_click = true;
	 }
	 private void alert_box_show(){
		 // Only these four rows are disabled; back and logout rely on bg_can_click instead.
		 set_to_messagePush.setClickable(false);
		 set_to_opinionFeedback.setClickable(false);
		 clear_cache.setClickable(false);
		 set_to_aboutMaiGang.setClickable(false);

	 }
	 private void alert_box_hide(){
		 set_to_messagePush.setClickable(true);
		 set_to_opinionFeedback.setClickable(true);
		 clear_cache.setClickable(true);
		 set_to_aboutMaiGang.setClickable(true);
	 }
	 private void ensure_clear(){
		 // Both branches hide the overlay and reset bg_can_click, so the screen becomes usable
		 // again after either action.
		 if(sure_text.equals("clear_cache")){
			 clear_cache_alert.setVisibility(View.GONE);
			 DataCleanmanager2 dataCleanmanager = new DataCleanmanager2();
			 dataCleanmanager.clearAllCache(this);
				try {
					// Recomputes the size after clearing, so the label shows whatever remains
					// instead of the old figure.
					DataCleanmanager2 dataCleanmanager2 = new DataCleanmanager2();
					cache_text.setText(dataCleanmanager2.getTotalCacheSize(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			 bg_can_click = true;
		 }else if(sure_text.equals("logout")){
			 clear_cache_alert.setVisibility(View.GONE);
			 // user, userId and token are set to empty strings rather than removed; onResume
			 // treats an empty user as logged out.
			 SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
			 Editor editor = myPre.edit();
			 editor.putString("user", "");
			 editor.putString("userId", "");
			 editor.putString("token","");
			 editor.commit();
			 // 退出登录向后台发送注销信息
			 String baseUrl = getResources().getString(R.string.baseurl);
			 String appkey = getResources().getString(R.string.appkey);
			 String registrationID = JPushInterface.getRegistrationID(SetList.this);
			 // The request carries this device's JPush registration id with an empty userId and
			 // deviceType=Android.
			 String tuisongurl = baseUrl + "/jpush/device?appkey=" + appkey + "&userId=" + "" + "&registrationId=" + registrationID + "&deviceType=Android";
			 StringBuilder response_tuisong = new StringBuilder();
			 // The request is sent only once the user confirms. The response is ignored by
			 // myHandler.
			 UiUtils.sendHttpRequest(tuisongurl, 1, "POST", response_tuisong, myHandler);
			 // Signs out of the QQ session created in onCreate, then closes the screen.
			 mTencent.logout(this);
			 finish();
			 bg_can_click = true;
		 }
	 }

}
