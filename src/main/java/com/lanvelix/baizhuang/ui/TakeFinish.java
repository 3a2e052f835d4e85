/*
 * Shows the trade-complete screen for an order and fills a grid with recommended goods for it.
 * onCreate loads saved system settings as JSON, reads the order id from preferences and starts one
 * background request. sendHttpRequest appends the reply to response_trade and posts trade_num, and
 * myHandler then parses the goods into SearchBean rows on the UI thread. The buttons open the
 * order detail with the order id, open the comment list, or close the screen. errorAlertShow and
 * errorAlertHide toggle a hint overlay that carries a given text.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.TakeFinishTradeAdapter;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.utils.WrapGridView;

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

public class TakeFinish extends Activity {
	private TextView title_name;
	private ImageView message_back_btn;
	private TextView goOrderDetail;
	private TextView goComment;
	private String baseUrl;
	private String appkey;
	private WrapGridView takefinish_good_gridView;
	/**
	 * Read from userInfo under "orderStoreId". It is -1 when that key is absent, and -1 is then
	 * sent in the request URL.
	 */
	private int orderId;
	private int nowType;
	private StringBuilder response_trade;
	/**
	 * Code of the only message myHandler handles.
	 */
	private final int trade_num = 2;
	private TakeFinishTradeAdapter tradeAdapter;
	private LinearLayout log_err_hint;
	private TextView err_con;
	private String systemSet;
	/**
	 * Stays null when no settings were saved (an empty string) or when the saved text is not valid
	 * JSON; the parser in myHandler checks for this.
	 */
	private JSONObject systemSetObj;
	SharedPreferences mySystemPre;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.take_finish);
		this.baseUrl = this.getResources().getString(R.string.baseurl);
		this.appkey = this.getResources().getString(R.string.appkey);
		mySystemPre = this.getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
		this.systemSet = mySystemPre.getString("systemSet", "");
		// An empty string means nothing was saved, so parsing is skipped instead of throwing.
		if(this.systemSet.length()!=0){
			try {
				this.systemSetObj = new JSONObject(this.systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		title_name = (TextView)this.findViewById(R.id.message_title_name);
		goOrderDetail = (TextView)this.findViewById(R.id.goOrderDetail);
		goComment = (TextView)this.findViewById(R.id.goComment);
		message_back_btn = (ImageView)this.findViewById(R.id.message_back_btn);
		takefinish_good_gridView = (WrapGridView)this.findViewById(R.id.takefinish_good_gridView);
		title_name.setText("交易成功");
		log_err_hint = (LinearLayout)this.findViewById(R.id.log_err_hint);
		err_con = (TextView)this.findViewById(R.id.err_con);

		SharedPreferences userInfo = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		orderId = userInfo.getInt("orderStoreId", -1);

		response_trade = new StringBuilder();
		// Sent once per onCreate with the order id and app key as query parameters; for example,
		// orderId 57 gives .../order/apprecommend?orderId=57&appkey=...
		sendHttpRequest(baseUrl+"/order/apprecommend?orderId="+orderId+"&appkey="+appkey, trade_num,"GET",response_trade);

		message_back_btn.setOnClickListener(new View.OnClickListener() {  //返回
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		goOrderDetail.setOnClickListener(new View.OnClickListener() { //订单详情
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TakeFinish.this, OrderDetail.class);
				Bundle bundle = new Bundle();
				// Both values go as strings, so an orderId of -1 becomes "-1".
				bundle.putString("orderId",orderId+"");
				bundle.putString("nowType",nowType+"");
				intent.putExtras(bundle);
				TakeFinish.this.startActivity(intent);
			}
		});

		goComment.setOnClickListener(new View.OnClickListener() { //跳转到评论界面
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TakeFinish.this,EvaluateShowList.class);
				TakeFinish.this.startActivity(intent);
			}
		});
	}

	//提示窗口
	public void errorAlertShow(String title){
		err_con.setText(title);
		log_err_hint.setVisibility(LinearLayout.VISIBLE);
		// The overlay is drawn at 90% opacity.
		log_err_hint.setAlpha(0.9f);
	}
	//提示框隐藏
	public void errorAlertHide(){
		log_err_hint.setVisibility(LinearLayout.GONE);
	}

	/*get方法请求接口*/
	public void sendHttpRequest(final String address,final int num,final String way,final StringBuilder response){
		new Thread(new Runnable(){
			@Override
			public void run() {
				HttpURLConnection connection=null;
				try{
					URL url = new URL(address);
					connection = (HttpURLConnection)url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
					String line ;
					while((line=reader.readLine())!=null){
						response.append(line);
					}
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				}catch (Exception e) {
				}finally{
					if(connection != null){
						connection.disconnect();
					}
				}
			   }
		}).start();
	}
	/*消息处理*/
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case trade_num:
					try {
						String data = response_trade.toString();
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						if(result==0){
							List<SearchBean> searchBeanList = new ArrayList<>();
							// Each element of goodInfoList becomes one SearchBean; if any required
							// key is missing, the parser throws and the whole list is dropped,
							// leaving the grid as it was.
							JSONArray goodsList = jsonObject.getJSONArray("goodInfoList");
							for(int i = 0;i<goodsList.length();i++){
								JSONObject goodObj = goodsList.getJSONObject(i);
								SearchBean searchBean = new SearchBean();
								// The stock source depends on virtualFlag. With virtualFlag 1 and
								// virtualStock 5, stock is 5; any other flag uses warestock1, and
								// optInt turns a missing value into 0.
								if(goodObj.optInt("virtualFlag")==1){
									searchBean.stock = goodObj.optInt("virtualStock");
								}else{
									searchBean.stock = goodObj.optInt("warestock1");
								}
								searchBean.promotionTags = goodObj.getJSONArray("promotionTags");
								searchBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
								searchBean.country = goodObj.getJSONObject("country");
								searchBean.overseaFlag = goodObj.getInt("overseaFlag");
								searchBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
								searchBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
								searchBean.originalPrice = goodObj.getDouble("originalPrice");
								searchBean.dropFlag = goodObj.getInt("b2cDropFlag");
								searchBean.tradeImg = goodObj.getString("imgpath");
								searchBean.tradeTitle = goodObj.getString("title");
								searchBean.price = goodObj.getDouble("price");
								// An empty string or a JSON null becomes "0"; any other text, such
								// as "99.00", is kept as it is.
								if(goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")){
									searchBean.b2cOriginalPrice = "0";
								}else{
									searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
								}
								// If the saved system settings were empty or failed to parse,
								// systemSetObj is null and the copywriting fields are 0 and "".
								searchBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
								// When settings exist but lack copywritingEnable or
								// copywritingText, getInt or getString throws and the whole list
								// is dropped.
								searchBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
								searchBean.trade_id = goodObj.getInt("id");
								// The full raw object is kept as text alongside the parsed fields.
								searchBean.all_message = goodObj.toString();
								searchBeanList.add(searchBean);
							}
							// A new adapter is built around the complete parsed list, so the grid
							// shows exactly this reply's goods.
							tradeAdapter = new TakeFinishTradeAdapter(TakeFinish.this,searchBeanList,takefinish_good_gridView);
							takefinish_good_gridView.setAdapter(tradeAdapter);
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
