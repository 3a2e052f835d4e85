/*
 * Shows the user's logistics messages as a list. onCreate reads the base URL and app key.
 * initial() then binds the views, takes the user id from the JSON stored under "user" in the
 * userInfo preferences, and starts one GET request. sendHttpRequest reads the whole body on a
 * worker thread into the shared response field, then posts a message whose what is the given
 * number. myHandler parses response into LogisticBean objects and hands them to a new
 * LogisticAdapter. The request is made only from onCreate, so returning to the screen does not
 * reload it.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.LogisticAdapter;
import com.lanvelix.baizhuang.bean.LogisticBean;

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

public class LogisticsList extends Activity {

	private TextView title_name;
	private ImageView back_btn;
	private LogisticAdapter logisticsAdapter;
	private LinearLayout no_message_box;
	private List<LogisticBean> logisticsList;
	private ListView logisticsView;
	/**
	 * Stays -1 when the stored user JSON is empty or has no id, and the request is still sent with
	 * userId=-1.
	 */
	private int userId = -1;
	/**
	 * Written by the worker thread in sendHttpRequest and read by myHandler only after that thread
	 * has posted its message.
	 */
	private StringBuilder response;
	private String baseUrl;
	private String appkey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_list);
		// baseUrl and appkey must be set before initial(), which builds the request URL from them.
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		initial();
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initial(){
		title_name=(TextView) findViewById(R.id.message_title_name);
		title_name.setText("直邮信息");
		back_btn=(ImageView) findViewById(R.id.message_back_btn);
		logisticsView=(ListView) findViewById(R.id.logistics_view);
		logisticsView.setDividerHeight(0);
		no_message_box=(LinearLayout) findViewById(R.id.no_message_box);
		String user=getSharedPreferences("userInfo", 0).getString("user", "");
		try {
			userId=new JSONObject(user).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example, with userId 42 this requests baseUrl + "/msg/logistics?userId=42&appkey=" +
		// appkey.
		sendHttpRequest(baseUrl+"/msg/logistics?userId="+userId+"&appkey="+appkey, logistic_num, "GET");
	}
	/**
	 * 向服务器发送请求的方法
	 * @param address
	 * 请求的地址
	 * @param num
	 * myHandler接收的消息类型
	 * @param way
	 * 请求的方式
	 */
	public void sendHttpRequest(final String address,final int num,final String way) {
		// 开启线程来发起网络请求
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connecting and reading each give up after 8 seconds. A timeout lands in the
					// empty catch, so no message is sent and the list is never filled.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					response = new StringBuilder();
					String line;
					// readLine strips line ends, so the body is joined into one string, which JSON
					// parsing does not need to split.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message is sent only after the full body has been read, so the handler
					// never parses a partial response.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception ex) {

				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}

			}
		}).start();
	}

	/**
	 * A compile-time constant, so it can serve as the case label in myHandler.
	 */
	private final int logistic_num=1;
	/**
	 * Built with the no-argument Handler constructor while the activity is constructed, so
	 * handleMessage runs on that thread's looper, where views may be touched.
	 */
	private Handler myHandler = new Handler() {
		// 复写handleMessage()方法，处理来自于子线程的Message
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case logistic_num:
				// 获取消息
				JSONObject jsonObject;
				try {
					String data = response.toString();
					jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// optInt gives 0 when result is absent, so such a body is treated as success.
					// Any other value leaves the screen unchanged.
					if (result == 0) {
						List<LogisticBean> LogisticBeanList = new ArrayList<LogisticBean>();
						// A missing or null msgLogisticsList yields an empty list, which makes
						// no_message_box visible below.
						if(!jsonObject.isNull("msgLogisticsList")){
							JSONArray msgLogisticsList = jsonObject
									.getJSONArray("msgLogisticsList");
							for (int i = 0; i < msgLogisticsList.length(); i++) {
								JSONObject msgLogistics = msgLogisticsList
										.getJSONObject(i);
								LogisticBean logisticBean = new LogisticBean();
								// getString and getInt throw on a missing field. One incomplete
								// entry therefore ends in the catch, and no adapter is set at all.
								logisticBean.tradeImg = msgLogistics.getString("imgpath");
								logisticBean.status=msgLogistics.getInt("status");
								logisticBean.tradeTitle = msgLogistics
										.getString("title");
								logisticBean.refundMoney=msgLogistics.getString("refundMoney");
								logisticBean.statue=msgLogistics.getString("note");
								logisticBean.orderId=msgLogistics.getString("orderId");
								logisticBean.dealType=msgLogistics.getInt("dealType");
								logisticBean.remark=msgLogistics.getString("remark");
								logisticBean.time=msgLogistics.getString("noteTime");
								logisticBean.carrier=msgLogistics.getString("carrier");
								// A null or absent waybillNo is stored as an empty string instead
								// of throwing.
								if(msgLogistics.isNull("waybillNo")){
									logisticBean.logisticNum="";
								}else{
									logisticBean.logisticNum=msgLogistics.getString("waybillNo");
								}
								LogisticBeanList.add(logisticBean);
							}
						}
						if (LogisticBeanList.size() == 0) {
							no_message_box.setVisibility(View.VISIBLE);
						} else {
							no_message_box.setVisibility(View.GONE);
						}
						// A new adapter is created for each response rather than updating an
						// existing one.
						logisticsAdapter = new LogisticAdapter(
								LogisticsList.this, LogisticBeanList,
								logisticsView);
						logisticsView.setAdapter(logisticsAdapter);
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
