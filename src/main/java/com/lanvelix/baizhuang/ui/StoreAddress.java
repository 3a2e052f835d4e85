/*
 * Shows a store-address screen with a list of store entries and one address line, each filled from
 * a JSON reply fetched on its own background thread. sendHttpRequest reads a reply into a
 * StringBuilder that is also held in a field, then posts a message whose code (store_num or
 * address_num) tells myHandler which field to parse on the UI thread. initial() starts the list
 * request when a network is found, onCreate sends the address request at its end, and the reload
 * button resends both. Tapping the address image opens StoreDetail, and the back and select
 * buttons close the screen.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.StoreAddressAdapter;
import com.lanvelix.baizhuang.bean.StoreAddressBean;
import com.lanvelix.baizhuang.utils.NetworkUtils;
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

public class StoreAddress extends Activity{
	private TextView title_name;
	private ImageView back_btn;
	private String baseUrl;
	private String appkey;
	/**
	 * Filled by the worker thread of the list request and read by myHandler for store_num; it is
	 * replaced with a new builder before each request so a reply is never appended to an older
	 * one.
	 */
	private StringBuilder response;
	/**
	 * Same role as response, but for the address request and address_num.
	 */
	private StringBuilder response_address;
	private StoreAddressAdapter storeAddressAdapter;
	private ListView store_list;
	private LinearLayout no_network_page;
	private TextView reload_btn;
	private TextView store_address;
	private ImageView store_address_img;
	private TextView store_select_btn;
	/**
	 * Message codes that tell myHandler which reply arrived; they must stay distinct, since 1
	 * selects the list parser and 2 the address parser.
	 */
	private final int store_num = 1;
	private final int address_num = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_address);
		// baseUrl and appkey must be set before initial(), which already builds a request URL from
		// them; otherwise the URL would begin with "null".
		this.baseUrl = this.getResources().getString(R.string.baseurl);
		this.appkey = this.getResources().getString(R.string.appkey);
		initial();
		reload_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				no_network_page.setVisibility(View.GONE);
				// With a network, both requests are resent with fresh buffers; without one, the
				// no-network page is shown again.
				boolean isNetwork = NetworkUtils.isNetworkConnected(StoreAddress.this);
				if(isNetwork){
					no_network_page.setVisibility(View.GONE);
					response = new StringBuilder();
					sendHttpRequest(baseUrl+"/qiniu/uploadtoken?appkey="+appkey, store_num,"GET",response);
					response_address = new StringBuilder();
					sendHttpRequest(baseUrl+"/address/store?appkey="+appkey, address_num,"GET",response_address);
				}else{
					no_network_page.setVisibility(View.VISIBLE);
				}
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		store_address_img.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoreAddress.this,StoreDetail.class);
				startActivity(intent);
			}
		});
		store_select_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The address request is sent without the network check used for the list request, once
		// per onCreate.
		response_address = new StringBuilder();
		sendHttpRequest(baseUrl+"/address/store?appkey="+appkey, address_num,"GET",response_address);
	}
	private void initial(){
		title_name = (TextView)this.findViewById(R.id.message_title_name);
		title_name.setText("门店地址");
		back_btn = (ImageView)this.findViewById(R.id.message_back_btn);
		store_list = (ListView)this.findViewById(R.id.store_list);
		no_network_page = (LinearLayout)this.findViewById(R.id.no_network_page);
		reload_btn = (TextView)this.findViewById(R.id.reload_btn);
		store_address = (TextView)this.findViewById(R.id.store_address);
		store_address_img = (ImageView)this.findViewById(R.id.store_address_img);
		store_select_btn = (TextView)this.findViewById(R.id.store_select_btn);
			// Only the list request starts here; the address request follows at the end of
			// onCreate.
			boolean isNetwork = NetworkUtils.isNetworkConnected(StoreAddress.this);
			if(isNetwork){
				no_network_page.setVisibility(View.GONE);
				response = new StringBuilder();
				sendHttpRequest(baseUrl+"/qiniu/uploadtoken?appkey="+appkey, store_num,"GET",response);
			}else{
				no_network_page.setVisibility(View.VISIBLE);
			}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause pass the same page name to TCAgent, so the start and end calls pair
		// up around the time the screen is in front.
		TCAgent.onPageStart( this, "门面地址");
	}
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd( this, "门面地址");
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
					// Runs on success and on failure, so the connection is released either way.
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
				case store_num:
					try {
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						if(result==0){
							List<StoreAddressBean> storeAddressBeanList = new ArrayList<StoreAddressBean>();
							// Only the first element of activityWithGoods is used; each item in
							// its goodsPromotion array holds a nested goodsPromotion object that
							// becomes one row.
							JSONArray goodsPromotion = jsonObject.getJSONArray("activityWithGoods").getJSONObject(0).getJSONArray("goodsPromotion");
							for(int i = 0;i<goodsPromotion.length();i++){
								JSONObject goodObj = goodsPromotion.getJSONObject(i);
								JSONObject goods = goodObj.getJSONObject("goodsPromotion");
								StoreAddressBean storeAddressBean = new StoreAddressBean();
								// Server fields map onto row fields as follows: image, title,
								// modifyTime as the phone text, description as the address, and
								// goodsOrder as is_default.
								storeAddressBean.store_img=goods.getString("image");
								storeAddressBean.store_name=goods.getString("title");
								storeAddressBean.store_phone=goods.getString("modifyTime");
								storeAddressBean.store_address=goods.getString("description");
								storeAddressBean.is_default=goods.getInt("goodsOrder");
								storeAddressBeanList.add(storeAddressBean);
							}
							storeAddressAdapter = new StoreAddressAdapter(StoreAddress.this,storeAddressBeanList,store_list);
							store_list.setAdapter(storeAddressAdapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case address_num:
					try {
						String data = response_address.toString();
						JSONObject jsonObject = new JSONObject(data);
						// optInt gives 0 when result is absent, so such a reply goes on to the
						// address lookup and fails there with a JSONException.
						int result = jsonObject.optInt("result");
						if(result==0){
							JSONObject address = jsonObject.getJSONObject("address");
							// The parts are joined with no separator, so province "A", city "B",
							// county "C" and detail "D" give "ABCD".
							String address_text = address.getString("province")+address.getString("city")+address.getString("county")+address.getString("detail");
							address.getString("name");
							store_address.setText(address_text);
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
