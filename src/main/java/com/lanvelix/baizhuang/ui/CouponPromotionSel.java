/*
 * Lists coupons for the signed-in user in a closable panel. It shows the general coupon set when
 * the goodId extra is empty, and otherwise the promotion coupons for that good. A guest is sent to
 * login with a marker for the cart flow, and view setup is deferred; onResume finishes setup the
 * first time it finds a stored user, then requests the list. myHandler turns the data array into
 * CouponBean rows, or on result 400 clears the stored user and prompts a new login.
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
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CouponCenterAdapter;
import com.lanvelix.baizhuang.bean.CouponBean;
import com.lanvelix.baizhuang.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponPromotionSel extends Activity {

	private ImageView closeSelCouponCard;
	private StringBuilder response;
	private final int coupon_num = 1;
	private CouponCenterAdapter couponCenterAdapter;
	private ListView coupon_center_list;
	private String baseUrl;
	private String appkey;
	private String userId = "";
	/**
	 * Read from the launch extras. An empty string selects the general coupon center.
	 */
	private String goodId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_promotion_sel);
		goodId = getIntent().getExtras().getString("goodId");
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		if (myPre.getString("user", "").equals("")) {
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			// Marker for the login flow. buyCart is written both here and from the re-login
			// dialog.
			editor.putString("whichClass", "buyCart");
			editor.commit();

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);

			init();
		}
	}

	/**
	 * Only wires views and the close button. Loading happens in onResume, not here.
	 */
	private void init() {
		closeSelCouponCard = (ImageView) findViewById(R.id.closeSelCouponCard);
		coupon_center_list = (ListView) findViewById(R.id.coupon_center_list);
		coupon_center_list.setDividerHeight(0);
		closeSelCouponCard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				// Called right after finish() so the alpha fade replaces the default exit
				// transition.
				CouponPromotionSel.this.overridePendingTransition(
						R.anim.enteralpha, R.anim.exitalpha);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		if (!(myPre.getString("user", "").equals(""))) {
			// A null list view means onCreate took the guest path. This runs init once, after the
			// user has logged in and returned.
			if (coupon_center_list == null) {
				baseUrl = getResources().getString(R.string.baseurl);
				appkey = getResources().getString(R.string.appkey);
				init();
			}
			userId = myPre.getString("userId", "");
			// A fresh buffer per request, so an earlier response is not mixed into this one.
			response = new StringBuilder();
			if (goodId.equals("")) {
				UiUtils.sendHttpRequest(baseUrl + "/coupon/center?userId="
						+ userId + "&appkey=" + appkey, coupon_num, "GET",
						response, myHandler);
			} else {
				UiUtils.sendHttpRequest(baseUrl
						+ "/coupon/promotioncenter?userId=" + userId
						+ "&appkey=" + appkey + "&goodinfoId=" + goodId,
						coupon_num, "GET", response, myHandler);
			}
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case coupon_num:
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// A new list and adapter are built for each response, replacing the
						// previous adapter.
						List<CouponBean> couponList = new ArrayList<CouponBean>();
						JSONArray couponListArr = jsonObject
								.getJSONArray("data");
						// The try wraps the whole loop. One coupon missing a field abandons the
						// entire response, and the list keeps its previous adapter.
						for (int i = 0; i < couponListArr.length(); i++) {
							JSONObject couponObj = couponListArr
									.getJSONObject(i);
							CouponBean couponBean = new CouponBean();
							couponBean.name = couponObj.getString("name");
							couponBean.condition = couponObj
									.getString("condition");
							couponBean.description = couponObj
									.getString("description");
							couponBean.type = couponObj.getInt("type");
							couponBean.pointer = couponObj.getInt("pointer");
							couponBean.money = couponObj.getString("money");
							couponBean.flag = couponObj.getInt("flag");
							couponBean.stamper = couponObj.getString("stamper");
							String invalidTime = couponObj.getString(
									"invalidTime");
							// Keeps at most the first 10 characters: a 19-character value is cut
							// to 10, and a 7-character one stays whole.
							couponBean.invalidTime = invalidTime.substring(0,
									Math.min(10, invalidTime.length()));
							couponBean.coupon_id = couponObj.getInt("couponId");
							couponList.add(couponBean);
						}
						couponCenterAdapter = new CouponCenterAdapter(
								CouponPromotionSel.this, couponList);
						coupon_center_list.setAdapter(couponCenterAdapter);
					} else if (result == 400) {
						SharedPreferences myPre = getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(CouponPromotionSel.this)
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												SharedPreferences afterLogin = getSharedPreferences(
														"afterLogin", 0);
												SharedPreferences.Editor editor = afterLogin
														.edit();
												editor.putString("whichClass",
														"buyCart");
												editor.commit();
												Intent intent = new Intent(
														CouponPromotionSel.this,
														LoginActivity.class);
												startActivity(intent);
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
		};
	};
}
