/*
 * Shows one promoter order's detail: status, reason, order number, times, amounts, earnings and
 * the ordered goods. onCreate reads the "recordId" extra, binds the views in initial, then sends a
 * GET to shareDetailInformation with a fresh buffer and myHandler. When a message whose what is
 * orderDetail_num reaches myHandler, it parses that buffer as JSON, fills the views and inflates
 * one row per goods item into trade_list.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//推手 订单详情页面
public class TuishouOrderDetail extends Activity{
	private ImageView back_btn;
	private TextView title_name;
	private LinearLayout trade_list;
	private TextView order_status,order_reason,order_num,order_create_time,order_invalid_time,order_real_pay,order_goods_real_pay,order_get;
	//交易订单列表布局器
	private LayoutInflater mInflater; 
	private String userId="";
	private StringBuilder response_orderDetail;
	private String appkey;
	private String baseUrl;
	private String recordId = "";
	/**
	 * Message code linking the request sent in onCreate to its case in myHandler.
	 */
	private final int orderDetail_num=1;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuishou_order_pro_detail);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		
		recordId = this.getIntent().getExtras().getString("recordId");
		// Must run before the request, since it sets mInflater and the TextViews that myHandler
		// writes into.
		initial();

		// A fresh buffer that myHandler reads as the whole response body.
		response_orderDetail = new StringBuilder();
		UiUtils.sendHttpRequest(baseUrl + "/pushHand/shareDetailInformation?recordId="+recordId+"&appkey="+ appkey, orderDetail_num, "GET", 
				response_orderDetail,myHandler);

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TuishouOrderDetail.this.finish();
			}
		});
	}
	/**
	 * Created on the main thread along with the Activity, so handleMessage runs there and may
	 * update views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case orderDetail_num:
				try {
					String data = response_orderDetail.toString();
					JSONObject jsonObject = new JSONObject(data);
					// optInt returns 0 for a missing key, so a reply without "result" counts as
					// success, and a missing orderStatus shows as pending payment.
					int result = jsonObject.optInt("result");
					if(result==0){
						int orderStatus = jsonObject.optInt("orderStatus");
						JSONObject order = jsonObject.optJSONObject("order");
						JSONArray orderGoodList = jsonObject.optJSONArray("orderGoodList");

						// 0 means pending payment, 1 pending settlement (time row hidden), 2
						// settled with its time, 3 invalidated by refund with its time; other
						// codes leave the layout's texts.
						switch(orderStatus){
							case 0: //待支付
								   order_status.setText("待支付");
								break;
							case 1:  //待结算
							       order_status.setText("待结算");
							       order_reason.setText("等待用户确认收货，订单才能结算");
								   order_invalid_time.setVisibility(View.GONE);
								break;
							case 2:
								   order_status.setText("已结算");
								   order_reason.setText("已结算的订单，以账户余额的方式在个人中心体现");
								   order_invalid_time.setText("结算时间:"+jsonObject.optString("updateTime"));
								break;
							case 3:   //已失效
								   order_status.setText("已失效");
								   order_reason.setText("订单已失效，失效原因为用户申请退款");
								   order_invalid_time.setText("失效时间："+jsonObject.optString("updateTime"));
								break;
						}
						
						// Expects an "order" object whenever result is 0; it supplies the number,
						// creation time and amount actually paid.
						order_num.setText("订单编号："+order.optString("outOrderNo"));
						order_create_time.setText("下单时间："+order.optString("createTime"));
						order_real_pay.setText("￥ "+order.optString("actualPrice"));
						order_goods_real_pay.setText("￥ "+jsonObject.optString("orderGoodPay"));
						order_get.setText("￥ "+jsonObject.optString("myEarning"));
						
						//通过循环加载交易订单列表里的数据
						for(int i=0;i<orderGoodList.length();i++){
							View trade_list_view = mInflater.inflate(R.layout.tuishou_order_pro_item,null);
							TextView trade_title = (TextView)trade_list_view.findViewById(R.id.pro_title);
							TextView trade_num = (TextView) trade_list_view.findViewById(R.id.pro_num);
							TextView pro_get = (TextView) trade_list_view.findViewById(R.id.pro_get);
							ImageView trade_img = (ImageView)trade_list_view.findViewById(R.id.pro_img);
						
							trade_title.setText(orderGoodList.optJSONObject(i).optString("title"));
							trade_num.setText("X"+orderGoodList.optJSONObject(i).optString("quantity"));
							// The rebate percentage is read from the top-level reply, so every row
							// shows the same ratio.
							pro_get.setText("收益比例 "+UiUtils.doubleToPer(jsonObject.optDouble("rebatePercentage")));
							String url = orderGoodList.optJSONObject(i).optString("image");
							Picasso.with(TuishouOrderDetail.this).load(url).placeholder(R.drawable.zheng_zhangwei).into(trade_img);
							
							trade_list.addView(trade_list_view);
						}
					}


				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		
		SharedPreferences myPre=this.getSharedPreferences("userInfo", MODE_PRIVATE);
		String user=myPre.getString("user","");
		// userId is refreshed only when a non-empty "user" is saved in the userInfo preferences.
		if(!user.equals("")){
			userId=myPre.getString("userId","");
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initial(){
		title_name = (TextView) findViewById(R.id.message_title_name);
		
		trade_list=(LinearLayout) findViewById(R.id.trade_list);
		order_status = (TextView) findViewById(R.id.order_status);
		order_reason = (TextView) findViewById(R.id.order_reason);
		order_num = (TextView) findViewById(R.id.order_num);
		order_create_time = (TextView) findViewById(R.id.order_create_time);
		order_invalid_time = (TextView) findViewById(R.id.order_invalid_time);
		order_real_pay = (TextView) findViewById(R.id.order_real_pay);
		order_goods_real_pay = (TextView) findViewById(R.id.order_goods_real_pay);
		order_get = (TextView) findViewById(R.id.order_get);
		title_name.setText("订单详情");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		
		//交易订单列表
		mInflater = LayoutInflater.from(this);
	}
}
