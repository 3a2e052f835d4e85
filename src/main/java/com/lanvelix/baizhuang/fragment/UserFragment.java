/*
 * Builds the profile tab: a grid of service shortcuts, order-status shortcuts with count badges,
 * coupon and rebate entry points, and a promoter ("tuishou") panel. onCreateView reads cached
 * settings JSON to hide or show some entries, then wires click listeners. Most listeners check the
 * user field: when it is empty they save a target key through goWhere and open LoginActivity;
 * otherwise they open the matching screen. Each onResume reloads the saved user JSON and, when
 * logged in, starts two background GET requests. Each request thread fills a StringBuilder field
 * and then posts a message code to myHandler, which parses that builder on the main thread and
 * updates badges, the promoter panel and the host activity's dialogs.
 */
package com.lanvelix.baizhuang.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.UserItemAdapter;
import com.lanvelix.baizhuang.bean.UserItemBean;
import com.lanvelix.baizhuang.ui.AfterBuyCenter;
import com.lanvelix.baizhuang.ui.CouponCardCenter;
import com.lanvelix.baizhuang.ui.CouponPointCenter;
import com.lanvelix.baizhuang.ui.DiscountCoupon;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.MessageList;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.ui.OrderList;
import com.lanvelix.baizhuang.ui.OrderStoreList;
import com.lanvelix.baizhuang.ui.PersonageMessage;
import com.lanvelix.baizhuang.ui.SetList;
import com.lanvelix.baizhuang.ui.TuishouApply;
import com.lanvelix.baizhuang.ui.TuishouCenter;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.squareup.picasso.Picasso;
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
 * Lives inside an activity that handleMessage casts to ManageFragment, so the host must be that
 * type for the promoter dialogs and the new rebate card notice to work.
 */
public class UserFragment extends Fragment{
	private RelativeLayout user_to_zitiorder, user_to_allorder;
	private LinearLayout toCoupon;
	private LinearLayout toCollect;
	private TextView couponNum, collectNum, tuishou_note, tuishou_btn, tuishou_level, user_type;
	private WrapGridView user_item_list;
	private ImageView setting_icon, news_icon;
	/**
	 * Built once in onCreateView from itemsList, after any optional entry has been removed, so the
	 * grid shows only the final list.
	 */
	UserItemAdapter adapter;
	private String baseUrl, appkey;
	private View user_message_dian;
	/**
	 * Kept in the same order as the items array in onCreateView; the invite-friends entry is
	 * removed by position, so changing that order changes which entry gets removed.
	 */
	List<UserItemBean> itemsList = new ArrayList<UserItemBean>();
	private LinearLayout user_daifukuan, user_daifahuo, user_daishouhuo, user_daipingjia, user_daiquhuo;
	private LinearLayout user_yiwancheng;
	private LinearLayout user_shouhou;
	private CircleImageView userHeadPic;
	private RelativeLayout name_box, tuishou_box;
	private TextView userManName, wait_pay_num, wait_send_num, wait_get_num, wait_comment_num, wait_quhuo_num;
	SharedPreferences mySystemPre;
	/**
	 * Bodies of the message-count and statistics requests; a request thread appends to the builder
	 * and myHandler reads it only after that thread's message arrives.
	 */
	private StringBuilder response, statistics_response;
	private TextView discountNum;
	private LinearLayout couponPointCenter1, couponCardCenter;
	private TextView couponPoint1;
	private String systemSet, tuikuanSet;
	private JSONObject systemSetObj, tuikuanSetObj;
	/**
	 * Raw JSON of the logged-in user from the "userInfo" preferences, where an empty string means
	 * logged out; every login-gated listener reads it, and it is assigned in onResume and
	 * getUserMessage.
	 */
	private String user;
	private String userId = "";
	private String token = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_fragment, container, false);
		// 个人中心功能列表
		user_item_list = (WrapGridView) view.findViewById(R.id.user_item_list);
		// Six entries, so the invite-friends entry sits at index 3; the removal further down
		// depends on that position.
		UserItem[] items = {new UserItem("地址管理", ""), new UserItem("足迹", ""), new UserItem("实名认证", ""), new UserItem("邀请好友", ""), new UserItem("客服中心", ""), new UserItem("帮助中心", "")};
		for (int i = 0; i < items.length; i++) {
			UserItemBean bean = new UserItemBean();
    		bean.itemBubble = items[i].getBubble();
    		bean.itemName = items[i].getName();
			itemsList.add(bean);
		}
		//获取服务器地址
		baseUrl = getActivity().getResources().getString(R.string.baseurl);
		appkey = getActivity().getResources().getString(R.string.appkey);
		user_to_zitiorder = (RelativeLayout) view.findViewById(R.id.user_to_zitiorder);
		tuishou_note = (TextView) view.findViewById(R.id.tuishou_note);
		toCollect = (LinearLayout) view.findViewById(R.id.toCollect);
		toCoupon = (LinearLayout) view.findViewById(R.id.toCoupon);
		couponNum = (TextView) view.findViewById(R.id.couponNum);
		discountNum = (TextView) view.findViewById(R.id.discountNum);
		collectNum = (TextView) view.findViewById(R.id.collectNum);
		setting_icon = (ImageView) view.findViewById(R.id.setting_icon);
		news_icon = (ImageView) view.findViewById(R.id.news_icon);
		userHeadPic = (CircleImageView) view.findViewById(R.id.userHeadPic);
		user_to_allorder = (RelativeLayout) view.findViewById(R.id.user_to_allorder);
		user_daifukuan = (LinearLayout) view.findViewById(R.id.user_daifukuan);
		user_daifahuo = (LinearLayout) view.findViewById(R.id.user_daifahuo);
		user_daishouhuo = (LinearLayout) view.findViewById(R.id.user_daishouhuo);
		user_daipingjia = (LinearLayout) view.findViewById(R.id.user_daipingjia);
		tuishou_box = (RelativeLayout) view.findViewById(R.id.tuishou_box);
		tuishou_level = (TextView) view.findViewById(R.id.tuishou_level);
		tuishou_btn = (TextView) view.findViewById(R.id.tuishou_btn);
		user_daiquhuo = (LinearLayout) view.findViewById(R.id.user_daiquhuo);
		user_yiwancheng = (LinearLayout) view.findViewById(R.id.user_yiwancheng);
		user_shouhou = (LinearLayout) view.findViewById(R.id.user_shouhou);
		userManName = (TextView) view.findViewById(R.id.userManName);
		user_message_dian = view.findViewById(R.id.user_message_dian);
		user_type = (TextView) view.findViewById(R.id.user_type);
		name_box = (RelativeLayout) view.findViewById(R.id.name_box);
		
		couponPointCenter1 = (LinearLayout) view.findViewById(R.id.couponPointCenter1);
		couponPoint1 = (TextView) view.findViewById(R.id.couponPoint1);
		couponCardCenter = (LinearLayout) view.findViewById(R.id.couponCardCenter);
		

		name_box = (RelativeLayout) view.findViewById(R.id.name_box);
		name_box = (RelativeLayout) view.findViewById(R.id.name_box);
		// Settings cached in "mySystemPre" are read once per view creation, so a change there
		// shows only after the view is rebuilt.
		mySystemPre = getActivity().getSharedPreferences("mySystemPre", getActivity().MODE_PRIVATE);
		systemSet = mySystemPre.getString("systemSet", "");
		tuikuanSet = mySystemPre.getString("tuikuanSet", "");
		try {
			// An empty or malformed cached string makes the JSONObject constructor throw; the
			// catch then leaves the after-sale entry at its layout visibility.
			tuikuanSetObj = new JSONObject(tuikuanSet);
			// optInt returns 0 for a missing key, so the after-sale entry is hidden unless the
			// flag is exactly 1.
			if (tuikuanSetObj.optInt("overSeaAfterSaleSwitch")==1) {
				user_shouhou.setVisibility(view.VISIBLE);
			} else {
				user_shouhou.setVisibility(view.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		wait_pay_num = (TextView) view.findViewById(R.id.wait_pay_num);
		wait_send_num = (TextView) view.findViewById(R.id.wait_send_num);
		wait_get_num = (TextView) view.findViewById(R.id.wait_get_num);
		wait_comment_num = (TextView) view.findViewById(R.id.wait_comment_num);
		wait_quhuo_num = (TextView) view.findViewById(R.id.wait_quhuo_num);
		//判断是否开启邀请好友
		if (systemSet.length()!=0) {
			try {
				systemSetObj = new JSONObject(systemSet);
				// A missing flag also reads as 0 and removes the entry. For example, cached
				// settings "{}" leave five entries: address, footprints, real-name, service and
				// help.
				if (systemSetObj.optInt("openInviteFlag") == 0) {
					itemsList.remove(3);
				}
			} catch (Exception e) {
			}
			
		}
		
		adapter = new UserItemAdapter(getActivity(), itemsList);
		user_item_list.setAdapter(adapter);
		
		//返利卡中心
		couponPointCenter1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same gate as the other listeners: the key passed to goWhere is saved before
				// LoginActivity starts, so the login flow can find out which screen was requested.
				if (user.equals("")) {
					//跳转到登录
					goWhere("fanlizhi");
					Intent intent = new Intent(getActivity(), LoginActivity.class);
		            startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),CouponPointCenter.class);
					startActivity(intent);
				}
			}	
		});
		// Uses the activity's startActivity, unlike most listeners, which call the fragment's own
		// startActivity.
		toCoupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("DiscountCoupon");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),DiscountCoupon.class);
					getActivity().startActivity(intent);
				}
			}
		});
		toCollect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("MyCollect");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),MyCollect.class);
					getActivity().startActivity(intent);
				}
			}
		});
		
		//优惠卡中心
		couponCardCenter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("youhuika");
					Intent intent = new Intent(getActivity(), LoginActivity.class);
		            startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),CouponCardCenter.class);
					startActivity(intent);
				}
			}	
		});
		
		user_shouhou.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the key "buyCart" before login, not a key named after the after-sale
				// screen.
				if (user.equals("")) {
					//跳转到登录
					goWhere("buyCart");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),AfterBuyCenter.class);
					startActivity(intent);
				}	
			}
		});
		
		user_to_allorder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderList_0");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					// Index 0 opens the order list on its first tab; the status shortcuts below
					// pass 1 to 4.
					toOrderList("0");
				}	
			}
		});

		user_daifukuan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderList_1");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					toOrderList("1");
				}
			}
		});
		
		user_daifahuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderList_2");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					toOrderList("2");
				}
			}
		});
		
		user_daishouhuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderList_3");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					toOrderList("3");
				}
				
			}
		});
		
		user_daipingjia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderList_4");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					toOrderList("4");
				}
				
			}
		});
		
		user_to_zitiorder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderStoreList");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					// Store pickup orders use their own list and index set: 0 for all, 1 for
					// awaiting pickup, 2 for completed.
					toStoreOrderList("0");
				}
				
			}
		});
		
		user_daiquhuo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderStoreList1");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					toStoreOrderList("1");
				}	
			}
		});
		
		user_yiwancheng.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("OrderStoreList2");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					toStoreOrderList("2");
				}
				
			}
		});
		
		userHeadPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("PersonageMessage");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),PersonageMessage.class);
					// Returning from the profile editor triggers onResume, which reloads the user
					// JSON and refreshes the name and avatar.
					startActivityForResult(intent,0);
				}
				
			}
		});
		
		userManName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("PersonageMessage");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),PersonageMessage.class);
					startActivityForResult(intent,0);
				}
				
			}
		});
		
		setting_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Settings open without the login check, so logged-out users can reach them.
				Intent intent = new Intent(getActivity(),SetList.class);
				startActivityForResult(intent,0);
			}
		});
		
		news_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user.equals("")) {
					//跳转到登录
					goWhere("MessageList");
					Intent intent = new Intent(getActivity(),LoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),MessageList.class);
					// Clears the unread dot at once; the next onResume fetch sets it again if the
					// server still reports a count above zero.
					user_message_dian.setVisibility(View.GONE);
					startActivityForResult(intent,0);
				}
			}
		});
		
		tuishou_box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// accordPushHand comes from the last statistics response: 1 allows an application,
				// 2 only shows a toast, and 3 or 4 open the promoter center. At its initial 0, a
				// tap does nothing.
				if(accordPushHand == 1){
					//申请成为推手
					Intent intent = new Intent(getActivity(),TuishouApply.class);
					startActivityForResult(intent,0);
				}else if(accordPushHand == 2){
					//申请受理中
					UiUtils.showToast(getActivity(), "申请受理中，请耐心等待");
				}else if(accordPushHand == 3){
					//进入推手中心
					Intent intent = new Intent(getActivity(),TuishouCenter.class);
					startActivityForResult(intent,0);
				}else if(accordPushHand == 4){
					//进入推手中心
					Intent intent = new Intent(getActivity(),TuishouCenter.class);
					startActivityForResult(intent,0);
				}
			}
		});
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Starts page tracking under a fixed label; onPause ends the same label so the two calls
		// pair up.
		TCAgent.onPageStart(getActivity(), "我的"); // 统计页面
		
		// Runs before the fields below are reassigned, but it reads the same "userInfo"
		// preferences itself, so both see the same login state.
		getUserMessage();

		boolean isNetwork = NetworkUtils.isNetworkConnected(getActivity());
		SharedPreferences myPre = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
		user = myPre.getString("user", "");
		userId = myPre.getString("userId", "");
		token = myPre.getString("token", "");
		//未登录
		if (user.equals("")) {
			wait_pay_num.setVisibility(View.GONE);
			wait_send_num.setVisibility(View.GONE);
			wait_get_num.setVisibility(View.GONE);
			wait_comment_num.setVisibility(View.GONE);
			wait_quhuo_num.setVisibility(View.GONE);
			tuishou_box.setVisibility(View.GONE);
			user_type.setVisibility(View.GONE);
			user_message_dian.setVisibility(View.GONE);
			couponPoint1.setText("0.0"); 
			couponNum.setText("0");
			collectNum.setText("0");
			discountNum.setText("0");
			// Without a connection the whole name row is hidden, including the login/register
			// prompt.
			if(isNetwork){
				name_box.setVisibility(View.VISIBLE);
			}else{
				name_box.setVisibility(View.GONE);
			}
		}else{
			// A logged-in user with no connection keeps whatever visibility the name row already
			// had.
			if(isNetwork){
				name_box.setVisibility(View.VISIBLE);
				user_type.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "我的"); // 统计页面
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	private void goWhere(String className){
		// commit writes synchronously, so the target key is stored before LoginActivity is started
		// by the caller.
		SharedPreferences sharedPre = getActivity().getSharedPreferences("afterLogin", getActivity().MODE_PRIVATE);
       	SharedPreferences.Editor edit = sharedPre.edit();
       	edit.putString("whichClass", className);
       	edit.commit();
	}
	
	//推手返点变量
	private int accordPushHand = 0;
	/**
	 * Used as Message.what to tell myHandler which response builder to parse; the statistics code
	 * below must stay different from this one.
	 */
	private final int message_num = 3;
	private final int statistics_num = 4;
	
	//获取服务器数据
	private void getUserMessage(){
		//判断是否登录
		SharedPreferences myPre = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
		// The user JSON, token and id are reread on every call, so a login or logout done on
		// another screen shows up when this tab resumes.
		user = myPre.getString("user", "");
		token = myPre.getString("token", "");
		userId = myPre.getString("userId", "");
		String userImg = "";
		String phoneNumber = ""; 
		String name = "";
		try {
			// When logged out the string is empty and the constructor throws; the catch skips the
			// profile fields and the logged-out branch below sets the defaults.
			JSONObject object = new JSONObject(user);
			// getString throws if any of the three keys is missing, which skips the name and
			// avatar updates that follow.
			userImg = object.getString("image");
			phoneNumber = object.getString("phoneNumber");
			name = object.getString("nickname");
			userManName.setText(name);
			// A JSON null image still comes back as a string from getString, so isNull is checked
			// first to fall back to the default avatar instead of loading a bad URL.
			if (!object.isNull("image")) {
				if(!object.optString("image").equals("")){
					Picasso.with(getActivity())
					.load(userImg)
					.placeholder(R.drawable.morentouxiang1)
					.error(R.drawable.morentouxiang1)
					.into(userHeadPic);
				}else{
					userHeadPic.setImageResource(R.drawable.morentouxiang1);
				}
			}else{
				userHeadPic.setImageResource(R.drawable.morentouxiang1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//如果用户已经登陆，获取数据
		if (!user.equals("")) {
			// A fresh builder for each fetch keeps a new body from being appended to the previous
			// one.
			response = new StringBuilder();
			// Only the message-count request sends the token; the statistics request sends just
			// the user id and app key.
			sendHttpRequest(baseUrl + "/msg0?userId=" + userId + "&token=" + token + "&appkey=" + appkey, 
					message_num, "GET", response);
			statistics_response = new StringBuilder();
			sendHttpRequest(baseUrl + "/user/data?userId=" + userId + "&appkey=" + appkey, 
					statistics_num, "GET", statistics_response);
			boolean isNetwork = NetworkUtils.isNetworkConnected(getActivity());
			if(isNetwork){
				name_box.setVisibility(View.VISIBLE);
				user_type.setVisibility(View.VISIBLE);
			}
		} else {
			userHeadPic.setImageResource(R.drawable.morentouxiang1);
			userManName.setText("登录/注册");
			tuishou_box.setVisibility(View.GONE);
			boolean isNetwork = NetworkUtils.isNetworkConnected(getActivity());
			if(isNetwork){
				name_box.setVisibility(View.VISIBLE);
				user_type.setVisibility(View.GONE);
			}else{
				name_box.setVisibility(View.GONE);
				user_type.setVisibility(View.GONE);
			}
		}
	}
	
	//处理消息数和个人统计数据
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case message_num:
				try {
					String responseData = response.toString();
					JSONObject allmessage = new JSONObject(responseData);
					// A missing result field reads as 0 and is treated as success, while any other
					// value leaves the views unchanged.
					int result = allmessage.optInt("result");
					if(result==0){
						// Unlike the result check, getInt throws when count is absent, and the
						// catch then leaves the dot as it was.
						int count = allmessage.getInt("count");
						if(count>0){
							user_message_dian.setVisibility(View.VISIBLE);
						}else{
							user_message_dian.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case statistics_num:
				try {
					String responseData = statistics_response.toString();
					JSONObject message = new JSONObject(responseData);
					int result = message.optInt("result");
					if(result==0){
						// Each getInt below throws on a missing or non-numeric key, and the catch
						// skips every later step. For example, without "toPickUpOrders" no counts,
						// promoter state or rebate value are updated.
						JSONObject allmessage = message.getJSONObject("data");
						wait_quhuo_num.setText(allmessage.getInt("toPickUpOrders")+"");
						wait_pay_num.setText(allmessage.getInt("toPay")+"");
						wait_send_num.setText(allmessage.getInt("toShip")+"");
						wait_get_num.setText(allmessage.getInt("toSign")+"");
						wait_comment_num.setText(allmessage.getInt("toCommit")+"");
						couponNum.setText(allmessage.getInt("coupons")+"");
						collectNum.setText(allmessage.getInt("favorites")+"");
						// A badge shows only when its count is not zero; a count of 0 still sets
						// the text "0" but hides the badge.
						if(allmessage.getInt("toPay")!=0){
							wait_pay_num.setVisibility(View.VISIBLE);
						}else{
							wait_pay_num.setVisibility(View.GONE);
						}
						if(allmessage.getInt("toShip")!=0){
							wait_send_num.setVisibility(View.VISIBLE);
						}else{
							wait_send_num.setVisibility(View.GONE);
						}
						if(allmessage.getInt("toSign")!=0){
							wait_get_num.setVisibility(View.VISIBLE);
						}else{
							wait_get_num.setVisibility(View.GONE);
						}
						if(allmessage.getInt("toCommit")!=0){
							wait_comment_num.setVisibility(View.VISIBLE);
						}else{
							wait_comment_num.setVisibility(View.GONE);
						}
						if(allmessage.getInt("toPickUpOrders")!=0){
							wait_quhuo_num.setVisibility(View.VISIBLE);
						}else{
							wait_quhuo_num.setVisibility(View.GONE);
						}

						//推手
						accordPushHand = allmessage.getInt("accordPushHand");
						// Selects which one-off dialog the host shows below; 0 shows nothing.
						accordFlag = allmessage.getInt("accordFlag");
						switch (accordPushHand) {
						case 0:
							//普通状态
							tuishou_box.setVisibility(View.GONE);
							break;
						case 1:
							//专属推手
							tuishou_box.setVisibility(View.VISIBLE);
							tuishou_level.setText("专属推手");
							tuishou_btn.setText("立即申请");
							break;
						case 2:
							//专属推手
							tuishou_box.setVisibility(View.VISIBLE);
							tuishou_level.setText("专属推手");
							tuishou_btn.setText("申请受理中");
							break;
						case 3:
							//显示入口
							tuishou_box.setVisibility(View.VISIBLE);
							// The level is appended to the label, so userLevel 2 gives a label
							// ending in "VIP2".
							tuishou_level.setText("红口袋推手 VIP"+allmessage.getInt("userLevel"));
							tuishou_btn.setText("进入推手中心");
							tuishou_note.setText("一起轻松省赚");
							user_type.setText("推手用户");
							break;
						case 4:
							//显示入口
							tuishou_box.setVisibility(View.VISIBLE);
							tuishou_level.setText("红口袋推手 VIP"+allmessage.getInt("userLevel"));
							tuishou_btn.setText("进入推手中心");
							tuishou_note.setText("一起轻松省赚");
							user_type.setText("推手用户");
							break;
						default:
							break;
						}
						//弹出提示
						 ManageFragment main =(ManageFragment) getActivity();
						switch (main == null ? 0 : accordFlag) {
							case 0:
								break;
							case 1:
								//推手专属用户
								main.tuishouAlertData("成为推手一起轻松省赚，购物花的少分享赚得多，快去看看吧~", "恭喜您成为红口袋推手", "去看看", R.drawable.agent_pic_successfulapplication);
								break;
							case 2:
								//等级提升
								main.tuishouAlertData("当前等级返利比例为"+
						    			UiUtils.doubleToPer(allmessage.optJSONObject("userPushHandData").getDouble("vipHeRebateRate"))+
						    			"，自买返利"+UiUtils.doubleToPer(allmessage.optJSONObject("userPushHandData").getDouble("vipMeRebateRate"))+
						    			"，锁粉时间"+allmessage.optJSONObject("userPushHandData").getInt("vipLockFunsDay")+
						    			"天，粉丝锁粉增加"+allmessage.optJSONObject("userPushHandData").getInt("addLockDay")+"天时间，快去看看吧~", "恭喜您成功升级为VIP"+allmessage.getInt("userLevel"), "去看看", R.drawable.agent_pic_upgrade);
								break;
							case 3:
								//等级未达标
								main.tuishouAlertData("抱歉您本次评定等级未达到VIP"+(allmessage.getInt("userLevel")+1)+"的等级标准，推手等级降至VIP"
								+allmessage.getInt("userLevel")+"。评定标准为有效收益"
								+allmessage.optJSONObject("userPushHandData").getDouble("targetPerformance")+
								"/有效粉丝数"+allmessage.optJSONObject("userPushHandData").getInt("targetFansNum")+
								"，您评定时累计有效收益"+
								allmessage.optJSONObject("userPushHandData").getDouble("currPerformance")+
								"/有效粉丝数"+allmessage.optJSONObject("userPushHandData").getInt("currFansNum")+
								"，请别灰心。",
								"抱歉您本次等级评定未达标", "去看看", R.drawable.agent_pic_disqualification);
								break;
							case 4:
								//等级达标
								main.tuishouAlertData("恭喜您本次评定等级已达到VIP"+allmessage.getInt("userLevel")+
								"的等级标准，本次评定保持不降级。评定标准为有效收益"+
								allmessage.optJSONObject("userPushHandData").getDouble("targetPerformance")+
								"/有效粉丝数"+allmessage.optJSONObject("userPushHandData").getInt("targetFansNum")+
								"，您评定时累计有效收益"+
								allmessage.optJSONObject("userPushHandData").getDouble("currPerformance")+
								"/有效粉丝数"+allmessage.optJSONObject("userPushHandData").getInt("currFansNum")+"。",
								"恭喜您本次等级评定已达标", "去看看", R.drawable.agent_pic_pass);
								break;
							case 5:
								//注销
								main.tuishouAlertData("抱歉，经审查您因为长期未达到推手标准或在推手期内有违规行为！所以您的推手资格已被取消，推手权益及未结算的收益也将取消。如有疑问请联系客服。",
								"推手资格取消通知", "确定", R.drawable.agent_pic_failed);
								break;
							default:
								break;
						}
						// getString accepts a number as well as a string, so the rebate total is
						// shown however the server encodes it.
						couponPoint1.setText(allmessage.getString("rebateValue"));
						// Only a positive count opens the notice, and only while a host activity
						// is attached.
						if (main != null && allmessage.getInt("newRebateCard") > 0) {
							main.openNewFanli();//有新返利卡
			            }
						// Set last, so a missing key earlier in this block leaves the discount
						// count unchanged.
						discountNum.setText(allmessage.getInt("discountCards")+"");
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
	private int accordFlag = 0;
	
	public void toOrderList(String orderTypeIndex){
		// Passes the tab index as a string extra under "orderTypeIndex"; toStoreOrderList below
		// uses the same key for a different screen.
		Intent intent = new Intent(getActivity(),OrderList.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderTypeIndex", orderTypeIndex);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	public void toStoreOrderList(String orderTypeIndex){
		Intent intent = new Intent(getActivity(),OrderStoreList.class);
		Bundle bundle = new Bundle();
		bundle.putString("orderTypeIndex", orderTypeIndex);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Starts a new thread for each call, so the two requests from getUserMessage run concurrently
	 * and can finish in either order; the what code in each message keeps their results apart.
	 */
	public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Both the connect and read limits are 8000 ms; when one expires, an exception
					// is thrown and no message is posted.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					
					// getInputStream throws for HTTP error statuses, so an error reply never
					// reaches the handler and the views keep their previous values.
					InputStream in = connection.getInputStream();//输入流，将服务器的响应读取过来
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					// readLine drops line breaks, so a multi-line body is joined into one line,
					// which JSON parsing accepts.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// Posted only after the whole body has been read, so the handler never parses
					// a partial response.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
				} finally {
					// Runs on success and on failure, so the connection is released either way.
					if(connection != null){
						connection.disconnect();
					}
				}
			}
		}).start();
	}

}
