/*
 * Lists the discount cards passed in as a JSON array string and returns the chosen one to the
 * caller. onCreate reads the extras, and couponList turns each array entry into a CouponCardBean
 * and fills the ListView. Both choices end with result code 7: tapping a card returns its id and
 * save percentage, while not_used_coupon returns an empty id. The close button finishes without
 * setting a result.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CouponCardAdapter;
import com.lanvelix.baizhuang.bean.CouponCardBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  选择优惠卡
 */
public class CouponCardSel extends Activity{
	private ImageView closeSelCouponCard;//关闭按钮
	private LinearLayout coupon_has,coupon_none;
	private ListView couponCardList;
	private String selectCouponCardId;
	private TextView not_used_coupon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_card_sel);
		init();
		
		//获取来自优惠券的数据
		Bundle bundle = CouponCardSel.this.getIntent().getExtras();
		// The caller passes selectCouponCardId, which is handed on to the adapter, and
		// couponCardList as a JSON array string. An intent without extras makes bundle null and
		// fails here.
		selectCouponCardId = bundle.getString("selectCouponCardId");
		String couponCardList = bundle.getString("couponCardList");

		JSONArray list;
		try {
			list = new JSONArray(couponCardList);
			couponList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//关闭按钮
		closeSelCouponCard.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				CouponCardSel.this.finish();
				// A fade replaces the default close animation. No result is set, so the caller
				// receives a cancelled result.
				CouponCardSel.this.overridePendingTransition(R.anim.enteralpha,R.anim.exitalpha);
			}
		});
		
		not_used_coupon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("couponCardId", "");
				// 7 is the same result code the card click uses; the empty id tells the caller
				// that no card is applied.
				setResult(7, intent);
				CouponCardSel.this.finish();
			}
			
		});
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		closeSelCouponCard = (ImageView) findViewById(R.id.closeSelCouponCard);
		not_used_coupon = (TextView) findViewById(R.id.not_used_coupon);
		couponCardList = (ListView) findViewById(R.id.couponCardList);
		coupon_none = (LinearLayout) findViewById(R.id.coupon_none);
		coupon_has = (LinearLayout) findViewById(R.id.coupon_has);
	}

	/**
	 * 未失效的优惠卡列表
	 * 
	 * @param couponListArr
	 * @throws JSONException
	 */
	private void couponList(JSONArray couponListArr) throws JSONException {
		// Final so the click listener can index it by position, since the adapter shows this same
		// list in the same order.
		final List<CouponCardBean> couponList = new ArrayList<CouponCardBean>();
		CouponCardBean couponBean;
		JSONObject couponObj;
		for (int i = 0; i < couponListArr.length(); i++) {
			couponObj = couponListArr.getJSONObject(i);
			couponBean = new CouponCardBean();
			// Missing fields fall back to the opt defaults: an empty phone number, an empty
			// validTime, id 0 and savePercent NaN.
			couponBean.content = "来自好友" + couponObj.optString("phoneNumber") + "的分享";
			couponBean.validTime = couponObj.optString("validTime");
			couponBean.id = couponObj.optInt("id");
			couponBean.savePercent = couponObj.optDouble("savePercent");
			
			couponList.add(couponBean);
		}
		
		//判断优惠券是否有可用
		if(couponList.size() == 0){
			coupon_has.setVisibility(View.GONE);
			coupon_none.setVisibility(View.VISIBLE);
		}else{
			coupon_has.setVisibility(View.VISIBLE);
			coupon_none.setVisibility(View.GONE);
		}
		
		//优惠券列表数据
		CouponCardAdapter couponAdapter = new CouponCardAdapter(this, couponList,selectCouponCardId);
		couponCardList.setAdapter(couponAdapter);
		couponCardList.setDividerHeight(0);

		
		//单击，关闭当前页面
		couponCardList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent();
				intent.putExtra("couponCardId", couponList.get(position).id + "");
				
				/*折扣百分比*/
				String coupon_pf = couponList.get(position).savePercent*100 + "";
				//把double类型科学计数法表示转换为实际的数字
				if (!Double.isNaN(couponList.get(position).savePercent)) {
			    BigDecimal bdEvent = new BigDecimal(coupon_pf);
			    // Double's toString can produce exponent form for very small or very large values.
			    // BigDecimal with toPlainString gives plain digits and drops trailing zeros. A NaN
			    // savePercent skips this conversion and is passed on as "NaN".
			    coupon_pf = bdEvent.stripTrailingZeros().toPlainString();	
				}
				
				// couponCardMoney carries the percentage string built above, alongside the card
				// id, which is also sent as a string.
				intent.putExtra("couponCardMoney", coupon_pf + "");
				setResult(7, intent);
				CouponCardSel.this.finish();
			}
			
		});
	}
}
