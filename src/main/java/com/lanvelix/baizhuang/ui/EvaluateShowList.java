/*
 * Lists the goods of one order that still need a review. It reads the order id saved as
 * "orderStoreId" in "userInfo" and fetches the order detail on a worker thread. The worker stores
 * the body in the shared response field and posts evaluate_num to myHandler. On the main thread,
 * the handler fills the order number and goods count, lists only goods whose commentFlag is 0, and
 * records in "userInfo" how many remain. A review screen that returns request 3, result 4 and
 * "isEvaluate" = "yes" triggers the same fetch again.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.EvaluateAdapter;
import com.lanvelix.baizhuang.bean.EvaluateBean;
import com.lanvelix.baizhuang.utils.WrapListView;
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

public class EvaluateShowList extends Activity {
	
	private TextView title_name;		    //标题
	private ImageView back_btn;				//返回按钮
	
	private String baseUrl,appkey;			//请求基路径,appkey
	/**
	 * order_store_id is -1 when no id was saved, and that -1 is still sent in the query;
	 * list_length is the count of goods not yet reviewed.
	 */
	private int order_store_id,list_length; //获取订单表id,订单列表长度
	/**
	 * Each request's worker thread replaces this builder before it posts its message, and the
	 * handler reads it afterwards.
	 */
	private StringBuilder response;			//读取数据
	private TextView order_store_num,		//订单编号
					 order_goog_sum;		//商品种数
	private WrapListView  evaluate_show_view;	//评价订单列表
	private EvaluateAdapter evaluateAdapter;
	
	/**
	 * Used as msg.what; it must be a compile-time constant to serve as a switch case in the
	 * handler.
	 */
	private final  int evaluate_num = 1;				//获取评价列表状态码
	
	private int evaluate_length = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_show_list);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// Must run after baseUrl and appkey are loaded, because it builds the request URL, and
		// before the listener below, because it finds back_btn.
		initial();
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EvaluateShowList.this.finish();
			}
		});
		
	}
	 @Override
		protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same page name, so each visible period is
		// timed.
		TCAgent.onPageStart(this, "评价晒单");
	}
	   @Override
		public void onPause() {
			super.onPause();
			TCAgent.onPageEnd(this, "评价晒单");
		}
	
	private void initial(){
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("评价晒单");
		
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		
		order_store_num  = (TextView) findViewById(R.id.order_store_num);
		order_goog_sum  = (TextView) findViewById(R.id.order_goog_sum);
		
		evaluate_show_view  = (WrapListView) findViewById(R.id.evaluate_show_view);
		evaluate_show_view.setDividerHeight(0);
		
		order_store_id = getSharedPreferences("userInfo",Context.MODE_PRIVATE).getInt("orderStoreId", -1);
		// Returns at once; the parsed result reaches the views later through myHandler.
		sendHttpRequest(baseUrl+"/order/detail?orderId="+order_store_id+"&appkey="+appkey,evaluate_num,"GET");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
	    super.onActivityResult(requestCode, resultCode, data); 
	    //拿到进入页时，的这个确定码
	    if(requestCode == 3 && resultCode == 4){
	    	//拿到点击评价之后，回页面穿过来的确定码
	    	String isEvaluate = data.getStringExtra("isEvaluate");
	    	// Only "yes" reloads the list; any other value leaves the shown goods unchanged.
	    	if(isEvaluate.equals("yes")){
	    		//如果评价之后，更新界面
	    		sendHttpRequest(baseUrl+"/order/detail?orderId="+order_store_id+"&appkey="+appkey,evaluate_num,"GET");
	    	}
	    }

	}
	
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may update
	 * views.
	 */
	private Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case evaluate_num: // 评价
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					// optInt yields 0 when "result" is absent, so a body without it is parsed like
					// a success.
					int result = 	jsonObject.optInt("result");
					if(result == 0){
						List<EvaluateBean> evaluateBeanList = new ArrayList<EvaluateBean>();
						JSONObject order = jsonObject.getJSONObject("order");
						JSONArray orderGoods = order.getJSONArray("orderGoods");
						
						order_store_num.setText(order.getString("outOrderNo"));
						// Counts every item in the order, reviewed or not: with 3 goods and 1
						// reviewed, this shows "共3种" while the list holds 2.
						order_goog_sum.setText("共"+orderGoods.length()+"种");
						
						for(int i = 0; i < orderGoods.length(); i++){
							JSONObject goodObj = orderGoods.getJSONObject(i);
							
							//如果commentFlag为0，进行本条数据封装，否则不进行本条数据封装
							int commentFlag = goodObj.getInt("commentFlag");
							// Items with any other commentFlag are left out of the list.
							if(commentFlag == 0){
								EvaluateBean evaluateBean = new EvaluateBean();
								evaluateBean.trade_img = goodObj.getString("image");
								evaluateBean.trade_title = goodObj.getString("title");
								evaluateBean.goodinfoId = goodObj.getInt("goodinfoId");
								evaluateBean.goodPrice = goodObj.getDouble("price");
								evaluateBean.quantity = goodObj.getInt("quantity");
								evaluateBeanList.add(evaluateBean);
							}
						}
						list_length = evaluateBeanList.size();
						
						// With nothing left to review it sets isEvaluateComplete and closes the
						// screen; the adapter below is still built, but the activity is finishing.
						if(list_length == 0){
							SharedPreferences myPre = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
							Editor editor = myPre.edit();
							editor.putBoolean("isEvaluateComplete", true);//刷新待评价数量，并将其隐藏
							editor.commit();
							
							
							EvaluateShowList.this.finish();
						}else if(list_length == 1){
							// Exactly one item left: isLastOneEvaluate is set to true.
							SharedPreferences myPre = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
							Editor editor = myPre.edit();
							editor.putBoolean("isLastOneEvaluate", true);//最后一个评价之后，刷新待评价数量，并将其隐藏
							editor.commit();
						}else{
							// Two or more left: isLastOneEvaluate is cleared, so a true value from
							// an earlier visit does not linger.
							SharedPreferences myPre = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
							Editor editor = myPre.edit();
							editor.putBoolean("isLastOneEvaluate", false);
							editor.commit();
						
						}
						// A fresh adapter on every reload replaces the previous list as a whole.
						evaluateAdapter = new EvaluateAdapter(EvaluateShowList.this, evaluateBeanList, evaluate_show_view);
						evaluate_show_view.setAdapter(evaluateAdapter);
						
					}
				} catch (JSONException e) {
					// A missing key aborts the rest of the parse; text already set above keeps its
					// new value, and the list keeps its old adapter.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};
	
	/**
	 * num comes back as msg.what, so the handler knows which parse to run; way is the HTTP method.
	 */
	public void sendHttpRequest(final String address, final int num, final String way) {
		new Thread(new Runnable() {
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

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					response = new StringBuilder();

					String line;
					// readLine drops line breaks, so the lines are joined directly, which JSON
					// parsing tolerates.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					Message message = new Message();
					message.what = num;
					// Posted only after the whole body is read; any exception skips it, and the
					// screen stays as it was.
					myHandler.sendMessage(message);
				} catch (Exception e) {

				} finally {
					// Disconnects in every case, including failures.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

}
