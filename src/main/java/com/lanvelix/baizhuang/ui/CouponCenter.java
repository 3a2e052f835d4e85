/*
 * Shows the coupons a logged-in user can claim, fetched from the server. Login state comes from
 * the "userInfo" preferences. An empty "user" means logged out: "buyCart" is stored as
 * "whichClass" in the "afterLogin" preferences and LoginActivity opens. Otherwise onResume and
 * pull-to-refresh both call sendHttpRequest. It reads the reply on a background thread into the
 * shared response field, then signals myHandler with coupon_num. The handler parses the JSON on
 * the main thread, binds the list or shows the empty box, and ends the refresh.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CouponCenterAdapter;
import com.lanvelix.baizhuang.bean.CouponBean;
import com.lanvelix.baizhuang.utils.RefreshableView;
import com.lanvelix.baizhuang.utils.RefreshableView.PullToRefreshListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领券中心
 *
 */
public class CouponCenter extends Activity {

	/**
	 * Loaded only on the logged-in branch of onCreate; every request URL starts with it.
	 */
	private String baseUrl;

	//优惠券列表
	private ListView coupon_center_list;     
	//返回按钮
	private ImageView back_btn;      
	//去我的优惠券按钮
	private ImageView go_my_coupon;
	//没有优惠券的盒子
	private LinearLayout no_coupon_box;

	//在线请求参数StringBuilder对象
	private StringBuilder response;
	//用户的userId;
	private String userId = "";
	//用户的token;
	private String token = "";
	//appkey
	private String appkey;
	
	/**
	 * Message code for the coupon request; it must stay a compile-time constant because myHandler
	 * uses it as a switch case label.
	 */
	private final int coupon_num = 1;
	//优惠券适配器
	private CouponCenterAdapter couponCenterAdapter;
	
	/**
	 * Also marks whether init() ran: onResume treats null as a screen that was never set up.
	 */
	private RefreshableView coupon_refresh;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_center);
		// An empty "user" string is the logged-out state checked throughout this class.
		SharedPreferences myPre =getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
		String user=myPre.getString("user", "");  
		// Without a stored user, init() and the listeners are skipped and the controls stay null;
		// once a login has stored one, onResume opens this screen again.
		if(user.equals("")){
			// The same "buyCart" value is written before every jump to LoginActivity in this
			// class.
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent =new Intent(CouponCenter.this,LoginActivity.class);
			startActivity(intent);
		}else{
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);
			//初始化控件
			init();
			//注册返回按钮处理事件
			back_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CouponCenter.this.finish();
				}
			});
			//注册去我的优惠券按钮事件
			go_my_coupon.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(CouponCenter.this,DiscountCoupon.class);
					startActivity(intent);
				}
			});
			//刷新数据  
			coupon_refresh.setOnRefreshListener(new PullToRefreshListener() {  

				@Override  
				public void onRefresh() {  
					try {  
						Thread.sleep(1000);  
					} catch (InterruptedException e) {  
						e.printStackTrace();  
					}  
					// Uses the userId field that onResume last loaded; myHandler later calls
					// finishRefreshing, which ends the pull state.
					sendHttpRequest(baseUrl+"/coupon/center?userId="+userId+"&appkey="+appkey, coupon_num, "GET");
				}  
			}, 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre =getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
		String user=myPre.getString("user", "");  
		// A stored user with no controls means onCreate took the login branch.
		if (!user.equals("") && coupon_refresh == null) {
			// Back from the login that onCreate sent a logged-out user to: this screen was never set
			// up, so it opens again, now for the user.
			startActivity(getIntent());
			finish();
			return;
		}
		if(!user.equals("")){
			// These are read before building the URL because userId is baked into the address now,
			// while the token is appended inside the request thread.
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			//在线请求数据
			TCAgent.onPageStart(CouponCenter.this, "领券中心");
			sendHttpRequest(baseUrl+"/coupon/center?userId="+userId+"&appkey="+appkey, coupon_num, "GET");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(CouponCenter.this, "领券中心");
	}

	/**
	 * 初始化控件
	 */
	private void init(){
		//刷新控件
		coupon_refresh = (RefreshableView) findViewById(R.id.coupon_refresh);
		//优惠券列表
		coupon_center_list = (ListView) findViewById(R.id.coupon_center_list);
		//取消列表的分割线
		coupon_center_list.setDividerHeight(0);
		//返回按钮
		back_btn = (ImageView) findViewById(R.id.back_btn);
		//去我的优惠券按钮
		go_my_coupon = (ImageView) findViewById(R.id.go_my_coupon);
		//没有优惠券的盒子
		no_coupon_box = (LinearLayout) findViewById(R.id.no_coupon_box);
	}

	/**
	 * 开启子线程实现http请求
	 * @param address
	 * 链接地址
	 * @param num
	 * 对应发送返回信息的标识
	 * @param way
	 * 链接方式（post或者get）
	 */
	public void sendHttpRequest(final String address,final int num,final String way) {
		SharedPreferences myPre =getSharedPreferences("userInfo", Context.MODE_PRIVATE);  
		// The token is reread on every call, so a request made after a fresh login carries the new
		// one.
		token = myPre.getString("token", "");
		String user=myPre.getString("user", "");  
		// Login is checked again on each call, because myHandler may have cleared "user" after a
		// 400 reply.
		if(user.equals("")){
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent =new Intent(CouponCenter.this,LoginActivity.class);
			startActivity(intent);
		}else{
			// The network call must run off the main thread, since Android rejects network access
			// on the UI thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						// With userId 42, appkey K and token T the final URL ends in
						// "/coupon/center?userId=42&appkey=K&token=T".
						URL url = new URL(address+"&token="+token);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						// A connect or read taking over 8000 ms throws, and the catch below sends
						// no message, so the handler never runs for that request.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						// The buffer is replaced on each request and read later by myHandler on
						// the main thread.
						response = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						Message message = new Message();
						// The caller's code picks which case in myHandler handles this reply.
						message.what = num; 
						myHandler.sendMessage(message);
					} catch (Exception e) {
						// 请求失败时不通知界面
					} finally {   
						// Runs after both success and failure, so the connection is always
						// released.
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 处理子线程返回的数据
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only coupon_num is handled; any other code is ignored.
			switch (msg.what) {
			case coupon_num:
				try {
					// 拿到服务器返回的数据response
					String data = response.toString();
					JSONObject jsonObject;
					// A malformed body throws JSONException, which skips to the catch and still
					// reaches finishRefreshing below.
					jsonObject = new JSONObject(data);
					// optInt yields 0 when "result" is absent, so a reply without it takes the
					// success path.
					int result = jsonObject.optInt("result");
					if(result==0){
						//优惠券列表
						List<CouponBean> couponList = new ArrayList<CouponBean>();
						// A missing "data" array throws here, and no list is shown.
						JSONArray couponListArr = jsonObject.getJSONArray("data");
						// Each field is read with getString or getInt, which throw on a missing
						// key, so one incomplete entry drops the whole list.
						for(int i = 0;i<couponListArr.length();i++){
							JSONObject couponObj = couponListArr.getJSONObject(i);
							//优惠券对象
							CouponBean couponBean = new CouponBean();
							//优惠券名字
							couponBean.name = couponObj.getString("name");
							//使用条件
							couponBean.condition = couponObj.getString("condition");
							//优惠券简介
							couponBean.description = couponObj.getString("description");
							//优惠券类型
							couponBean.type = couponObj.getInt("type");
							//几折或者几折
							couponBean.pointer = couponObj.getInt("pointer");
							//减扣的金钱
							couponBean.money = couponObj.getString("money");
							//加入flag标志位
							couponBean.flag = couponObj.getInt("flag");
							//加入使用范围
							couponBean.stamper = couponObj.getString("stamper");
							//加入优惠券有效截止时间
							couponBean.invalidTime = couponObj.getString("invalidTime").split(" ")[0];
							// The date text keeps only what comes before the first space, so "A B"
							// becomes "A".
							couponBean.coupon_id = couponObj.getInt("couponId");
							couponList.add(couponBean);
						}
						//优惠券列表适配器
						couponCenterAdapter = new CouponCenterAdapter(CouponCenter.this, couponList);
						//把适配器绑定到listview上
						coupon_center_list.setAdapter(couponCenterAdapter);
						// An empty array still gets an adapter, but the empty box is shown instead
						// of the list.
						if(couponList.size()==0){
							//隐藏列表
							coupon_center_list.setVisibility(View.GONE);
							//显示没有优惠券的盒子
							no_coupon_box.setVisibility(View.VISIBLE);
						}else{
							//显示列表
							coupon_center_list.setVisibility(View.VISIBLE);
							//隐藏没有优惠券的盒子
							no_coupon_box.setVisibility(View.GONE);
						}
						//完成刷新
						coupon_refresh.finishRefreshing();  
					}else if(result==400){
						// Clearing "user" sends the next onResume or sendHttpRequest down the
						// login branch.
						SharedPreferences myPre =getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit(); //提交刷新数据  
						// The dialog only offers a new login; the coupon list is left unchanged.
						new AlertDialog.Builder(CouponCenter.this)
						.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
						.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = afterLogin.edit();
								editor.putString("whichClass", "buyCart");
								editor.commit();
								Intent intent =new Intent(CouponCenter.this,LoginActivity.class);
								startActivity(intent);
							}
						}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every coupon_num message, including 400 replies and JSON errors, so
				// the pull state never stays open.
				coupon_refresh.finishRefreshing();
				break;
			}
		}
	};
}
