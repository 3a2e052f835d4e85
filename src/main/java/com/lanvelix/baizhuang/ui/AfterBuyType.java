/*
 * Shows one purchased item and lets the user pick how many of its units an after-sale request
 * covers, then opens the submit screen. onCreate parses the goodData extra as JSON, fills price,
 * quantity, title and image, and starts the count at the full purchased quantity. The minus and
 * plus views call changeSaleAfterNum, which steps the count between 1 and that quantity and swaps
 * the stepper background. Tapping the row forwards orderId, the raw goodData string and the chosen
 * count to AfterBuySubmit.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterBuyType extends Activity {

	private ImageView back_btn;
	private TextView title_name;
	private TextView byself_item_price;
	private LinearLayout cartControllerBg;
	private View cartNumDec,cartNumAdd;
	private TextView cart_numIn;
	private RelativeLayout toTuihuotuikuan;
	private TextView byself_item_num;
	private ImageView byself_item_img;
	private TagAndTextView byself_item_title;
	private JSONObject good=null;
	private int saleAfterNum=0;
	private String goodData="";
	private String orderId="";
	private int maxSaleAfterNum=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_buy_type);
		
		back_btn=(ImageView)findViewById(R.id.message_back_btn);
		title_name=(TextView)findViewById(R.id.message_title_name);
		byself_item_price=(TextView)findViewById(R.id.byself_item_price);
		cartControllerBg=(LinearLayout)findViewById(R.id.cartControllerBg);
		cartNumDec=findViewById(R.id.cartNumDec);
		cartNumAdd=findViewById(R.id.cartNumAdd);
		cart_numIn=(TextView)findViewById(R.id.cart_numIn);
		toTuihuotuikuan=(RelativeLayout)findViewById(R.id.toTuihuotuikuan);
		byself_item_num=(TextView)findViewById(R.id.byself_item_num);
		byself_item_title=(TagAndTextView)findViewById(R.id.byself_item_title);
		byself_item_img=(ImageView)findViewById(R.id.byself_item_img);
		
		
		title_name.setText("选择售后类型");
		
		Bundle bundle=getIntent().getExtras();
		goodData=bundle.getString("goodData");
		orderId=bundle.getString("orderId");
		
		try {
			good=new JSONObject(goodData);
			byself_item_price.setText("￥"+good.optString("priceRMB"));
			byself_item_num.setText("x"+good.optString("quantity"));
			byself_item_title.setText(good.optString("title"));
			Picasso.with(this).load(good.optString("image")).placeholder(R.drawable.zheng_zhangwei).into(byself_item_img);
			cart_numIn.setText(good.optString("quantity"));
			// optInt yields 0 when quantity is missing; then neither button can change the count,
			// since 0<0 and 0>1 are both false.
			saleAfterNum=good.optInt("quantity");
			maxSaleAfterNum=good.optInt("quantity");
			// These two backgrounds match what changeSaleAfterNum picks when the count sits at its
			// maximum: detail_unseable2_con above 1, detail_unseable_con for 1 or less.
			if(good.optInt("quantity")>1){
				cartControllerBg.setBackgroundResource(R.drawable.detail_unseable2_con);
			} else {
				cartControllerBg.setBackgroundResource(R.drawable.detail_unseable_con);
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cartNumDec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSaleAfterNum(false);
			}
		});
		cartNumAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeSaleAfterNum(true);
			}
		});
		toTuihuotuikuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AfterBuyType.this, AfterBuySubmit.class);
				Bundle bundle=new Bundle();
				bundle.putString("orderId", orderId);
				bundle.putString("goodData", goodData);
				// The count goes under the key "quanty", so AfterBuySubmit has to read it by that
				// exact spelling.
				bundle.putInt("quanty", saleAfterNum);
				intent.putExtras(bundle);
				AfterBuyType.this.startActivity(intent);
			}
		});
	}
	
	//改变售后数量的显示
	private void changeSaleAfterNum(boolean isAdd){
		// Example with maxSaleAfterNum 3: from 3, minus gives 2 and detail_quantitybig_control;
		// minus again gives 1 and detail_quantitybig_con; another minus stays at 1; plus twice
		// returns to 3 and detail_unseable2_con.
		if(isAdd){
			if(saleAfterNum<maxSaleAfterNum){
				saleAfterNum++;
			}
		} else {
			if(saleAfterNum>1){
				saleAfterNum--;
			}
		}
		if(maxSaleAfterNum>1){
			if(saleAfterNum>1){
				cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_control);
			} else {
				cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_con);
			} 
			// Checked after the branch above so that reaching the maximum overrides its background
			// choice.
			if(saleAfterNum==maxSaleAfterNum) {
				cartControllerBg.setBackgroundResource(R.drawable.detail_unseable2_con);
			}
		} else {
			cartControllerBg.setBackgroundResource(R.drawable.detail_unseable_con);
		}
		// Joining with "" turns the int into text; setText with a bare int would be taken as a
		// string resource id.
		cart_numIn.setText(""+saleAfterNum);
	}
}
