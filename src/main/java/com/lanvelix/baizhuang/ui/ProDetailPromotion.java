/*
 * Lists the promotions passed as a JSON array string in the promotionList extra, and opens that
 * promotion's search results when a row is tapped. onCreate binds the views in init, parses the
 * extra and hands the array to couponList. couponList turns each entry into a ProDetailBean and
 * binds the beans to the ListView through ProDetailPromotionAdapter.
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
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProDetailPromotionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProDetailPromotion extends Activity {
	private ImageView closeSelCouponCard;
	private ListView couponCardList;
	private String selectPromotionId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_detail_promotion);
		
		init();
		// 获取接收到的值
		Bundle bundle1 = ProDetailPromotion.this.getIntent().getExtras();
		String promotionList = bundle1.getString("promotionList");
		
		// 展示专场列表
		try {	
			// A string that does not parse as a JSON array is caught and printed, which leaves the
			// list without an adapter.
			JSONArray couponListArr = new JSONArray(promotionList);
			couponList(couponListArr);
		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
		closeSelCouponCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProDetailPromotion.this.finish();
			}
		});
	}

	private void init(){
		closeSelCouponCard = (ImageView) findViewById(R.id.closeSelCouponCard);
		couponCardList = (ListView) findViewById(R.id.couponCardList);
	}
	
	// 商品详情 专场 列表
	private void couponList(JSONArray couponListArr) throws JSONException{
		// Throws JSONException if an element is not an object; optString turns missing keys into
		// empty strings, so every object yields one bean.
		JSONObject couponObj;
		// Declared final so the click listener can read it; its order matches the adapter's rows,
		// so the tapped position indexes it directly.
		final List<ProDetailBean> couponList = new ArrayList<ProDetailBean>();
		for (int i = 0; i < couponListArr.length(); i++) {
			couponObj = couponListArr.getJSONObject(i);
			ProDetailBean couponBean = new ProDetailBean();
			couponBean.saleTagName = couponObj.optString("saleTagName");
			couponBean.tagName = couponObj.optString("tagName");
			couponBean.promotionId = couponObj.optString("id");
			couponList.add(couponBean);	
		}
		ProDetailPromotionAdapter couponAdapter = new ProDetailPromotionAdapter(ProDetailPromotion.this, couponList, selectPromotionId);
		couponCardList.setAdapter(couponAdapter);
		// A divider height of 0 removes the gaps between rows.
		couponCardList.setDividerHeight(0);
		
		couponCardList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProDetailPromotion.this,SearchResultPromotion.class);
				Bundle bundle2 = new Bundle();
		  	    // These parameters are fixed for viewing a promotion; only promotionId,
		  	    // saleTagName and tagName change with the tapped row.
		  	    bundle2.putString("promotionType","0");
		  	    bundle2.putString("type","查看专场"); //专场
		  	    bundle2.putString("shipWay","3");
		  	    bundle2.putString("lack",""); 
		  	    bundle2.putString("zongji","");
		  	    bundle2.putString("promotionId",couponList.get(position).promotionId);
		  	    bundle2.putString("saleTagName",couponList.get(position).saleTagName);
		  	    bundle2.putString("tagName",couponList.get(position).tagName);
		  	    bundle2.putString("saleNumber","");
		  	    intent.putExtras(bundle2);
		  	    // Started for a result with request code 2.
		  	    startActivityForResult(intent,2);
			}
		 }); 
	 }
}
