/*
 * Shows the pickup code for a self-collected order: order number, code text, code image and
 * validity period. Two requests run in sequence. initial sends the system-settings request. Only
 * when myHandler sees that request succeed does it read the day counts and request the code for
 * the order id stored in preferences. sendHttpRequest fills a StringBuilder on a worker thread,
 * then posts a message whose what picks the case in myHandler.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoDimensionCode extends Activity{
	private ImageView back_btn;
	private TextView title_name;
	private String baseUrl;
	private String appkey;
	private TextView tiaoxingma_code;
	private TextView order_tiaoxingma_code;
	private int order_store_id;
	private ImageView get_trade_img_line;
	private TextView order_out_num;

	private String start_time;
	private String end_time;
	private TextView effective_date_start;
	/**
	 * Each code must match a case in myHandler: get_order_num for the code reply, custom_num for
	 * the settings reply.
	 */
	private final int get_order_num=1;
	private final int custom_num=2;
	/**
	 * Defaults, replaced by retainDay and warnDay from the settings reply before the code request
	 * goes out.
	 */
	private int delayDay=14;
	private int warnDay=7;

	private StringBuilder response;
	private StringBuilder response_systemset;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimension_code);
		
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		initial();
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TwoDimensionCode.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this,"取货二维码");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this,"取货二维码");
	}
	
	private void initial(){
		title_name = (TextView) findViewById(R.id.message_title_name);
		tiaoxingma_code = (TextView) findViewById(R.id.tiaoxingma_code);
		order_tiaoxingma_code = (TextView) findViewById(R.id.order_tiaoxingma_code);
		title_name.setText("提取码");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		get_trade_img_line=(ImageView)findViewById(R.id.get_trade_img_line);
		order_out_num=(TextView)findViewById(R.id.order_out_num);
		effective_date_start=(TextView)findViewById(R.id.effective_date_start);

		// Falls back to -1 when no orderStoreId is saved, and that value is sent as orderId
		// unchanged.
		order_store_id = getSharedPreferences("userInfo", MODE_PRIVATE).getInt("orderStoreId", -1);
		
		// Settings are fetched first because the validity period needs retainDay.
		response_systemset = new StringBuilder();
		sendHttpRequest(baseUrl + "/systemset/detail?appkey=" + appkey,custom_num, "GET", 
				response_systemset);
	}
	
	private Handler myHandler = new Handler() {
		@Override 
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case get_order_num:
				try {
					String data = response.toString();
					
					System.out.println(data);
					
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.getInt("result");
					
					System.out.println(result);
					
					if(result==0){
						JSONObject selfOrder=jsonObject.getJSONObject("selfOrder");
						
						order_out_num.setText(selfOrder.getString("outOrderNo"));
						start_time=selfOrder.getString("createTime");
						// isNull is true for a missing key and for JSON null alike, so the image
						// loads only when a path is present.
						if(!selfOrder.isNull("veriCodePath")){
							Picasso.with(TwoDimensionCode.this).load(selfOrder.getString("veriCodePath")).into(get_trade_img_line);
						}
						// Joins order number and code with "$"; order A1 and code 99 give "A1$99".
						tiaoxingma_code.setText(selfOrder.getString("outOrderNo")+"$"+selfOrder.getString("verificationCode"));
						order_tiaoxingma_code.setText(selfOrder.getString("verificationCode"));
						
						Calendar calendar=Calendar.getInstance();
						try{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = sdf.parse(start_time);
							calendar.setTime(date);
							// Adds delayDay calendar days, rolling into the next month when
							// needed; created on day 3 with retainDay 14 gives day 17.
							calendar.add(Calendar.DATE, delayDay);
							end_time=new SimpleDateFormat("yyyy年MM月dd日").format(calendar.getTime());
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日");
							String startTime_new = sdf1.format(date);
		                    effective_date_start.setText(startTime_new+"-"+end_time);
						}catch (ParseException e) {    
					        e.printStackTrace();    
					    }    

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case custom_num:
				try {
					String data = response_systemset.toString();

					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if(result==0){
						JSONObject systemSet=jsonObject.getJSONObject("systemSet");
						delayDay= systemSet.getInt("retainDay");
						warnDay=systemSet.getInt("warnDay");
						// A new buffer, so the code reply is not appended after the settings
						// reply.
						response = new StringBuilder();
					    sendHttpRequest(baseUrl + "/order/selfcode?orderId=" + order_store_id 
								   + "&appkey=" + appkey, get_order_num, "GET", response);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Runs on a new thread with 8000 ms connect and read timeouts. Body lines are appended to
	 * response without line breaks, then a message with what num is sent to myHandler, which reads
	 * the buffer on the main thread.
	 */
	public void sendHttpRequest(final String address,final int num,final String way,final StringBuilder response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					// getInputStream throws for HTTP error statuses, which ends in the catch
					// below.
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					Message message = new Message();
				    message.what = num;
				    myHandler.sendMessage(message);	
				} catch (Exception e) {
					// request failed: no message is sent
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
