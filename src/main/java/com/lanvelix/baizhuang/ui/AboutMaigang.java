/*
 * Shows an about screen with the installed version name and checks a server endpoint for a newer
 * build. After the views are bound, a background thread sends a GET request to /appinfo/last and
 * appends the body to the shared response builder. It then posts a message whose code tells the
 * main-thread handler which case applies. The automatic check run at creation toggles a
 * new-version badge. A tap on the update row opens the update screen or shows an up-to-date toast.
 * Analytics page start and end calls bracket resume and pause.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutMaigang extends Activity {
	private String baseUrl,appkey;
	private ImageView back_btn;
	private TextView title_name,red_new_box,versionName_box;
	private TextView versionName;
	private StringBuilder response;
	private RelativeLayout about_to_updata,go_introduce,go_rule;
	/**
	 * Message codes for the handler: 1 marks the check started from initial(), 2 the check started
	 * by tapping the update row.
	 */
	private final int get_sys_num=1,click_num=2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_maigang);
		// Both values must be loaded before initial(), because initial() builds the request URL
		// from them.
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		initial();

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		about_to_updata.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh builder for each tap stops the new body being appended to the previous
				// one, which would make the text unparseable JSON. It also replaces the field that
				// the handler reads.
				response=new StringBuilder();
				sendHttpRequest(baseUrl+"/appinfo/last?appkey="+appkey, click_num, "GET", response);
			}
		});
		
		go_introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AboutMaigang.this,GangYanIntroduce.class);
				startActivity(intent);
			}
		});
		
		go_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AboutMaigang.this,UserAgreement.class);
				startActivity(intent);
			}
		});
	}
	
	protected void onResume() {
		super.onResume();
		// The same page name is used in onPause so the start and end events pair up.
		TCAgent.onPageStart( this, "关于红口袋" );
	}
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd( this, "关于红口袋" );
	}
	private void initial() {
		title_name=(TextView) findViewById(R.id.message_title_name);
		versionName=(TextView) findViewById(R.id.versionName);
		title_name.setText("关于红口袋");
		back_btn=(ImageView) findViewById(R.id.message_back_btn);
		about_to_updata=(RelativeLayout) findViewById(R.id.about_to_updata);
		go_introduce=(RelativeLayout) findViewById(R.id.go_introduce);
		go_rule=(RelativeLayout) findViewById(R.id.go_rule);
		red_new_box=(TextView) findViewById(R.id.red_new_box);
		versionName_box=(TextView) findViewById(R.id.versionName_box);
		
		// The field is assigned before the request, so the handler later reads the same builder
		// that the thread fills.
		response=new StringBuilder();
		sendHttpRequest(baseUrl+"/appinfo/last?appkey="+appkey, get_sys_num, "GET", response);
		
	}

	/**
	 * Runs the request on a new thread with 8-second connect and read timeouts. Lines are appended
	 * without separators. Any exception is swallowed, so no message is posted and the screen stays
	 * as it was.
	 */
	public void sendHttpRequest(final String address, final int num, final String way,final StringBuilder response) {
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
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					// The message is posted only after the whole body has been read, so the
					// handler always parses complete text.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);

				} catch (Exception e) {
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	
	/**
	 * The handler is created during construction on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case get_sys_num:
				String data;
				try {
					data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					// optInt returns 0 when "result" is absent, so a body without it takes the
					// success path. getJSONObject then requires "appinfo", and its absence throws
					// the caught JSONException.
					int result = jsonObject.optInt("result");
					if (result == 0) {
						JSONObject appinfo = jsonObject.getJSONObject("appinfo");
						int appCode=appinfo.getInt("appCode");
						String versionName_update=appinfo.getString("appVersionName");
						
						PackageInfo info = null;
						PackageManager manager = getPackageManager();
						try {
							info = manager.getPackageInfo(getPackageName(), 0);
							versionName.setText("版本  v"+info.versionName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
						// For example, a server appCode of 12 against an installed versionCode of
						// 10 shows the badge and the server's version name. A code of 10 or lower
						// hides both.
						if(appCode>info.versionCode){
							red_new_box.setVisibility(View.VISIBLE);
							versionName_box.setVisibility(View.VISIBLE);
							versionName_box.setText(versionName_update);
						}else{
							red_new_box.setVisibility(View.GONE);
							versionName_box.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			case click_num:
				String datas;
				try {
					datas = response.toString();
					JSONObject jsonObject = new JSONObject(datas);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						JSONObject appinfo = jsonObject.getJSONObject("appinfo");
						int appCode=appinfo.getInt("appCode");
						String versionName_update=appinfo.getString("appVersionName");
						
						PackageInfo info = null;
						PackageManager manager = getPackageManager();
						try {
							info = manager.getPackageInfo(getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						
						// The same comparison as the automatic check, but here a newer server code
						// opens the update screen instead of showing a badge.
						if(appCode>info.versionCode){
							Intent intent=new Intent(AboutMaigang.this,Upadta.class);
							startActivity(intent);
						}else{
							UiUtils.showToast(AboutMaigang.this, "当前已是最新版本");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
