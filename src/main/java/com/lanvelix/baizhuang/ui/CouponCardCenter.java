/*
 * Shows the signed-in user's discount cards as two pager tabs, unused and invalid, plus a popup
 * with the usage rules. onCreate either sends a logged-out user to LoginActivity or binds the
 * views through initial, and onResume then fetches the card counts each time the screen returns.
 * sendHttpRequest reads the reply on a background thread into the shared response field and posts
 * a message. myHandler reads that field on the main thread and builds the tabs through initData,
 * or on result 400 clears the stored user and offers a new login. The userInfo preferences hold
 * user, userId and token, which the requests read.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProDetailTabAdapter;
import com.lanvelix.baizhuang.utils.CouponCardListTabView;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 折扣卡
 */
public class CouponCardCenter extends Activity{
	private ImageView back_btn;
	private ViewPager viewPager;//ViewPager布局
	private TextView title_name,message_right_name,closeFanLiAlert,fanLiAlertRule;
	private CouponCardListTabView couponListTabView;
	/**
	 * Tab to select after each refresh. Every assignment in this class sets it to 0, so the unused
	 * tab is always shown first.
	 */
	private int orderTypeIndex;
	private String userId = "";
	private String used_num;
	private String no_used_num;
	private String token = "";
	private LinearLayout no_network_page;
	private TextView reload_btn;
	private boolean isNetwork;
	private RelativeLayout fanLiPointTipAlert;
	/**
	 * Written by the request thread and read by myHandler when its message arrives. The message is
	 * posted only after the whole body has been appended, so the handler sees a complete reply.
	 */
	private StringBuilder response;
	private String baseUrl;
	private String appkey;
	private List<View> couponList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_card_center);
		
		// An empty user means nobody is signed in, so the views are left unbound and LoginActivity
		// opens. This is why onResume later checks no_network_page for null.
		SharedPreferences myPre = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		if(user.equals("")){
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
			Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			
			Intent intent = new Intent(CouponCardCenter.this,LoginActivity.class);
			CouponCardCenter.this.startActivity(intent);
		}else{
			// baseUrl and appkey come from string resources and prefix every request URL built in
			// this class.
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);
			initial();
			// Reload checks the network again and repeats the unused-card request when there is one.
			reload_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isNetwork = NetworkUtils.isNetworkConnected(CouponCardCenter.this);
					no_network_page.setVisibility(View.GONE);
					// 判断网络状态
					if (isNetwork) {
						no_network_page.setVisibility(View.GONE);
						sendHttpRequest(baseUrl + "/v1.0/rebate/card"+"?userId="+userId+"&appkey="+appkey+"&type=unused", coupon_num, "GET");
					} else {
						no_network_page.setVisibility(View.VISIBLE);
						UiUtils.showToast(CouponCardCenter.this, "网络出错!");
					}
				}
			});
			
			orderTypeIndex = 0;
			couponList = new ArrayList<View>();
			couponListTabView = (CouponCardListTabView) findViewById(R.id.coupon_list_tab);
			
			back_btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					CouponCardCenter.this.finish();
				}
				
			});
			
			// Opens the rules overlay, whose text the handler fills from the server's
			// rulesForCard; closeFanLiAlert hides it again.
			message_right_name.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					fanLiPointTipAlert.setVisibility(View.VISIBLE);
				}
			});
			closeFanLiAlert.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					fanLiPointTipAlert.setVisibility(View.GONE);
				}
			});
			
		}
		
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		//请求优惠券列表
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		
		//判断网络状态
		isNetwork = NetworkUtils.isNetworkConnected(this);
		
		if (!user.equals("") && no_network_page == null) {
			// Back from the login that onCreate sent a logged-out user to: this screen was never set
			// up, so it opens again, now for the user.
			startActivity(getIntent());
			finish();
			return;
		}
		if(!user.equals("")){
			// Token and userId are read again on each resume, so a login made on another screen is
			// used when the URL is built.
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			//判断网络状态
			if(isNetwork){
				no_network_page.setVisibility(View.GONE);
				
				sendHttpRequest(baseUrl + "/v1.0/rebate/card"+"?userId="+userId+"&appkey="+appkey+"&type=unused", coupon_num, "GET");
			}else{
				no_network_page.setVisibility(View.VISIBLE);
			}
			// Page tracking starts here only for a signed-in user and is paired with the end call
			// in onPause.
			TCAgent.onPageStart(this, "我的优惠卡");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "我的优惠卡");
	}
	
	/**
	 * 初始化
	 */
	private void initial() {
		// Binds every view the other methods use. no_network_page, set here, is also onResume's
		// sign that setup ran.
		orderTypeIndex = 0;
		couponList = new ArrayList<View>();
		couponListTabView = (CouponCardListTabView) findViewById(R.id.coupon_list_tab);
		title_name = (TextView) findViewById(R.id.message_title_name);
		closeFanLiAlert = (TextView) findViewById(R.id.closeFanLiAlert);
		title_name.setText("折扣卡");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		message_right_name = (TextView) findViewById(R.id.message_right_name);
		fanLiPointTipAlert = (RelativeLayout) findViewById(R.id.fanLiPointTipAlert);
		no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
		reload_btn = (TextView) findViewById(R.id.reload_btn);
		fanLiAlertRule = (TextView) findViewById(R.id.fanLiAlertRule);
		
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		myPre.getString("user", "");
		token = myPre.getString("token", "");
		
		message_right_name.setVisibility(View.VISIBLE);
		message_right_name.setText("使用规则");
	}
	
	/**
	 * 初始化折扣卡相关数据
	 */
	private void initData(int orderTypeIndex,String[] orderTabNameList) {
		// Titles are copied into a List because that is the form the tab view takes.
		List<String> titleNames = new ArrayList<String>();
					
		for(int i=0;i<orderTabNameList.length;i++){
			titleNames.add(orderTabNameList[i]);
		}
		
		View notUsedPage = View.inflate(this, R.layout.coupon_not_used_page, null);
		View usedPage = View.inflate(this, R.layout.coupon_used_page, null);
		// 每次刷新都重建两个页面，避免重复添加
		couponList.clear();
		couponList.add(notUsedPage);
		couponList.add(usedPage);
		viewPager =(ViewPager)findViewById(R.id.couponList_pager);
		// The adapter gets the unused page at index 0 and the invalid page at index 1, in the same
		// order as the titles.
		ProDetailTabAdapter adapter = new ProDetailTabAdapter(couponList);
		viewPager.setAdapter(adapter);//使ViewPager与适配器关联
		
		couponListTabView.setTabItemTitles(titleNames);//通过tabItem数据，创建item
		couponListTabView.setViewPager(viewPager);
		couponListTabView.setItemTextSize(14, 14);
		couponListTabView.setItemTextColor(0xff515151, getResources().getColor(R.color.text_pressed));//设置默认，选中
		// The count of 2 matches the two pages and the two titles built above.
		couponListTabView.setItemCount(2);
		couponListTabView.setCurrentItem(orderTypeIndex);
	}
	 
	/**
	 * Message code that ties the message sendHttpRequest posts to the handler's case. As a final
	 * int set from a literal it is a constant and can serve as a case label.
	 */
	private final int coupon_num = 1;
	/**
	 * 用http完成获取优惠卡列表功能
	 */
	public void sendHttpRequest(final String address,final int num,final String way) {
		// Both reload and onResume call this. If the stored user has been cleared, as the 400
		// branch does, LoginActivity opens instead of a request being sent.
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = myPre.getString("token", "");		
		if (myPre.getString("user", "").equals("")) {
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
			Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();

			Intent intent = new Intent(CouponCardCenter.this, LoginActivity.class);
			CouponCardCenter.this.startActivity(intent);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						// The token is appended with "&", so address must already carry a query
						// string, as both callers' URLs do.
						URL url = new URL(address+"&token="+token);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						// Connect and read each time out after 8000 ms. A timeout, like any other
						// failure, lands in the empty catch, so no message is posted and the
						// screen keeps its current tabs.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						InputStream in = connection.getInputStream();
						// 下面对获取到的输入流进行读取
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						response = new StringBuilder();
						String line = null;
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						// what carries the caller's code, here coupon_num, so handleMessage can
						// tell which request finished.
						Message message = new Message();
						message.what = num;
						myHandler.sendMessage(message); // 将Message对象发送出去
					} catch (Exception e) {
						// 请求失败时不做处理
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Created by the no-argument constructor while the activity is built on the main thread. It is
	 * therefore bound to the main looper, and handleMessage may touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case coupon_num://优惠券数量
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					
					// optInt returns 0 when result is missing, which takes the success branch.
					// getJSONObject and getInt then throw JSONException if data or a count is
					// absent, and the tabs stay unbuilt. Results other than 0 and 400 are ignored.
					int result = jsonObject.optInt("result");
					if(result == 0){
				    	JSONObject couponListObj = jsonObject.getJSONObject("data");
				    	
				    	/*展示可使用数量*/
				    	no_used_num = "可使用(" + couponListObj.getInt("unusedCount") + ")";
						
						/*展示已失效数量*/
						used_num = "已失效(" + couponListObj.getInt("invalidCount") + ")";
						
						String[] orderTabNameList = {no_used_num,used_num};
						initData(orderTypeIndex,orderTabNameList);
						
						//折扣规则
						fanLiAlertRule.setText(couponListObj.optString("rulesForCard"));
					}else if(result == 400){
						//判断令牌是否过期了
						SharedPreferences myPre = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
						Editor editorlogin = myPre.edit();
	    		    	editorlogin.putString("user", "");
	    		    	editorlogin.commit();
	    		    	
						new AlertDialog.Builder(CouponCardCenter.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
						.setPositiveButton("重新登录",new DialogInterface.OnClickListener(){

								@Override
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									SharedPreferences afterLogin = getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
									Editor editor = afterLogin.edit();
									editor.putString("whichClass", "buyCart");
									editor.commit();
									
									Intent intent = new Intent(CouponCardCenter.this,LoginActivity.class);
	    		    			  	CouponCardCenter.this.startActivity(intent);
								}
			    		  }).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}
	};
}
