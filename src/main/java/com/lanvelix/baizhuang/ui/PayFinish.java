/*
 * Shows the result of a payment from the orderId, payStatus, paySucOrderNo and payWay extras. It
 * switches between the success and failure layouts and, on success, may show a popup chosen by the
 * cached systemSet JSON. onCreate wires the views and click handlers and starts a background
 * request for recommended goods. The worker thread fills response_trade and posts trade_num to
 * myHandler, which parses it on the main thread into SearchBean items for the grid. A popupType 2
 * popup fills the share fields that shareToWeChat later sends through the IWXAPI created in
 * regToWx.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.PayFinishTradeAdapter;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Req;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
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

public class PayFinish extends Activity {
	private String baseUrl;
	private String appkey;
	SharedPreferences mySystemPre;
	/**
	 * systemSet holds the raw settings JSON string from mySystemPre, and systemSetObj holds its
	 * parsed form.
	 */
	private String systemSet;
	private JSONObject systemSetObj;
	private LinearLayout payStatusBox;
	private TextView order_to_luck;
	private TextView rePay;
	private TextView goOrderDetail;
	private TextView goHome;
	private ImageView message_back_btn;
	private TextView title_name;
	private RelativeLayout luckDrawBox;
	private ImageView close_luck;
	private WrapGridView payFinish_gridView;
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Only the popupType 2 branch of onCreate assigns these share fields, so they stay null
	 * otherwise.
	 */
	private String shareTitle;
	private String shareUrl;
	private String shareIcon;
	private String shareDesc;
	private LinearLayout log_err_hint;
	private TextView err_con;
	private String orderId;
	private String payStatus;
	private String payOrderNo;
	private String payWay;
	private String luckId;
	/**
	 * The worker thread in sendHttpRequest fills this, and myHandler reads it once trade_num
	 * arrives; onCreate creates it fresh before the request starts.
	 */
	private StringBuilder response_trade;
	/**
	 * Message codes passed to sendHttpRequest and matched in myHandler to pick which builder to
	 * parse.
	 */
	private final int trade_num = 1;
	private final int luck_num = 2;
	private StringBuilder response_luck;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_finish);
		
	    if (Build.VERSION.SDK_INT > 9) {
	      // permitAll turns off every StrictMode thread check for the main thread, so disk or
	      // network calls made there are not flagged.
	      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	      StrictMode.setThreadPolicy(policy);
	    }	
	    
	    baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		mySystemPre = getSharedPreferences("mySystemPre", 0);
		systemSet = mySystemPre.getString("systemSet", "");
		// An empty or missing setting leaves systemSetObj null, and the success branch and the
		// trade handler check for that before reading it.
		if (systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// 获取接收到的值
		Bundle bundle = PayFinish.this.getIntent().getExtras();
		// getExtras must return non-null, so the launching intent has to carry these extras;
		// payStatus and payWay are read unconditionally further down.
		orderId = bundle.getString("orderId");
		payStatus = bundle.getString("payStatus");
		payOrderNo = bundle.getString("paySucOrderNo");
		payWay = bundle.getString("payWay");
		
		close_luck = (ImageView) PayFinish.this.findViewById(R.id.close_luck);
		order_to_luck = (TextView) PayFinish.this.findViewById(R.id.order_to_luck);
		title_name = (TextView) PayFinish.this.findViewById(R.id.message_title_name);
		luckDrawBox = (RelativeLayout) PayFinish.this.findViewById(R.id.luckDrawBox);
		payFinish_gridView = (WrapGridView) findViewById(R.id.payFinish_gridView);
		goOrderDetail = (TextView) PayFinish.this.findViewById(R.id.goOrderDetail);
		rePay = (TextView) PayFinish.this.findViewById(R.id.rePay);
		goHome = (TextView) PayFinish.this.findViewById(R.id.goHome);
		message_back_btn = (ImageView) PayFinish.this.findViewById(R.id.message_back_btn);
		payStatusBox = (LinearLayout) PayFinish.this.findViewById(R.id.payStatus);
		title_name.setText("支付结果");
		
		log_err_hint = (LinearLayout) PayFinish.this.findViewById(R.id.log_err_hint);
		err_con = (TextView) PayFinish.this.findViewById(R.id.err_con);
		
		regToWx();
		
		// A payStatus other than "success" or "fail" matches neither case and leaves the layout's
		// default background and visibilities.
		switch(payStatus){
         case "success":
             payStatusBox.setBackgroundResource(R.drawable.deal_sucees);
        	 rePay.setVisibility(View.GONE);
        	 goHome.setVisibility(View.VISIBLE);
        	 goOrderDetail.setVisibility(View.VISIBLE);
        	 
           // The popup needs parsed settings and an openPopupFlag of 1; optInt gives 0 for a
           // missing key, which counts as off.
           if(systemSetObj != null && systemSetObj.optInt("openPopupFlag") == 1) {
               
        	//根据各种类型渲染
         if(systemSetObj.optInt("popupType") == 2){ //瓜分金币
		      luckDrawBox.setVisibility(View.VISIBLE);
		      JSONObject paywinpopupSet = systemSetObj.optJSONObject("paywinpopupSet");
		      shareTitle = paywinpopupSet.optString("title");
		      // The configured shareUrl gets ?orderId= appended and goes into the OAuth URL as it
		      // stands, with no encoding, and the rest of the OAuth query follows it.
		      shareUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WX_OAUTH_APP_ID&redirect_uri="+paywinpopupSet.optString("shareUrl")
		    		  +"?orderId="+orderId+"&response_type=code&scope=snsapi_userinfo&state=123&connect_redirect=1#wechat_redirect";
			  shareIcon = paywinpopupSet.optString("image");
			  shareDesc = paywinpopupSet.optString("subTitle");
         } else if(systemSetObj.optInt("popupType") == 3) {
      	    // 跳转到分享赚钱选品（第三点分享）
      		Intent intent = new Intent(PayFinish.this,ShareFanLiSel.class);
      		Bundle bundleFanli = new Bundle();
      		bundleFanli.putString("shareType", "fanli");
      		intent.putExtras(bundleFanli);
      		startActivity(intent);
         }
           }
        	 break;
         case "fail":
        	 payStatusBox.setBackgroundResource(R.drawable.deal_fail);
        	 goHome.setVisibility(View.GONE);
        	 goOrderDetail.setVisibility(View.GONE);
        	 rePay.setVisibility(View.VISIBLE);
        	 break;
		}
		
		message_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Store payments just close this screen. Other payments open OrderDetail for the
				// same order, tagged nowType "payFinish", and then finish so that back does not
				// return here.
				if(payWay.equals("store")){ //线下门店
	        		finish();
	        	} else {
		    		Intent intent = new Intent(PayFinish.this,OrderDetail.class);
		  			Bundle bundle = new Bundle();
		    	    bundle.putString("orderId", orderId);
		    	    bundle.putString("nowType", "payFinish");
		    	    intent.putExtras(bundle);
		    	    startActivity(intent);
		    	    finish();
	        	}
			}
		});
		
		
		//推荐商品 ---------------------------------------------------------------------------
		response_trade = new StringBuilder();
		// The request runs on a new thread, and the result reaches the grid only through
		// myHandler; if the request fails, nothing is shown.
		sendHttpRequest(baseUrl+"/order/apprecommend?orderId="+orderId+"&appkey="+appkey,trade_num,"GET",response_trade);
		
		goHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ManageFragment opens without finishing, so this screen stays on the back stack.
				Intent intent = new Intent(PayFinish.this,ManageFragment.class);
		        startActivity(intent);
			}
		});
		
		order_to_luck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeChat(0);  //默认聊天界面
			}
		});
		// 拦截点击，不传递到下层
		luckDrawBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});	
		close_luck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Only the popup is hidden; the share fields keep their values.
					luckDrawBox.setVisibility(View.GONE);
			}
		});	
		
		goOrderDetail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
	        	// Store payments have no order detail to open, so the click is ignored.
	        	if(payWay.equals("store")){ //线下门店
	        		return;
	        	} else {
		    		Intent intent = new Intent(PayFinish.this,OrderDetail.class);
		  			Bundle bundle = new Bundle();
		    	    bundle.putString("orderId", orderId);
		    	    bundle.putString("nowType", "payFinish");
		    	    intent.putExtras(bundle);
		    	    startActivity(intent);
	        	}
			}
		});	
		rePay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
	    		// PayCenter starts without extras, and this screen finishes so it is not returned
	    		// to.
	    		Intent intent = new Intent(PayFinish.this,PayCenter.class);
	    	    startActivity(intent);
	    	    finish();
			}
		});	
	}
	
	 @Override
	 protected void onResume() {
	     super.onResume();
	     // Uses the same page name as onPause so the start and end events pair up.
	     TCAgent.onPageStart(PayFinish.this, "支付结果");
	 }	

	 @Override
	 public void onPause() {
	     super.onPause();
	     TCAgent.onPageEnd(PayFinish.this, "支付结果");
	 }

	private void regToWx() {
		// shareToWeChat uses this api, so onCreate creates and registers it before any click
		// handler can run.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
	}
	
	public void shareToWeChat(int sceneCode) {
		// Stores shareSucType "hongbao" in the rebateId preferences before sending; commit writes
		// synchronously, so the value is saved before the share request leaves.
		SharedPreferences myPre = getSharedPreferences("rebateId", MODE_PRIVATE);
		SharedPreferences.Editor editor = myPre.edit();
	    editor.putString("shareSucType","hongbao");
	    editor.commit(); 
	    
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareDesc;
		Bitmap bitmap = UiUtils.netPicToBmp(shareIcon);
		msg.setThumbImage(bitmap);
		
		Req req = new Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// sceneCode picks the WeChat target; order_to_luck passes 0, the chat scene.
		req.scene = sceneCode;
		api.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// Gives the type followed by the current milliseconds, e.g. "webpage" at 1000 ms gives
		// "webpage1000"; a null type gives just the milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}

	
	
	// 物理按键的 返回
	@Override
	public void onBackPressed() {		
	    // Routes the same way as the title back button, except that the non-store branch starts
	    // OrderDetail without finishing, which leaves this screen on the stack.
	    if(payWay.equals("store")){ //线下门店
	    	finish();
	    } else {
    		Intent intent = new Intent(PayFinish.this,OrderDetail.class);
  			Bundle bundle = new Bundle();
    	    bundle.putString("orderId", orderId);
    	    bundle.putString("nowType", "payFinish");
    	    intent.putExtras(bundle);
    	    startActivity(intent);
    	}
	}
	
	/*****
	 * 给错误提示框 赋值信息并显示提示框
	 * *********/
	public void errorAlertShow(String con){
		err_con.setText(con);
		log_err_hint.setVisibility(View.VISIBLE);
		// An alpha of 0.9 leaves the hint slightly see-through.
		log_err_hint.setAlpha((float) 0.9);
	}
	
	/*****
	 * 隐藏错误提示框
	 * *********/
	public void errorAlertHide(){
		log_err_hint.setVisibility(View.GONE);
	}
	
	/****
	 * 处理http请求的返回结果
	 * *******/
	private Handler myHandler = new Handler() {  
		  
        @Override  
        public void handleMessage(Message msg) {
            // msg.what is the code passed to sendHttpRequest and says which response builder is
            // ready.
            switch (msg.what) {
            
            // 推荐商品
                case trade_num:
                    try {
                    	String data = response_trade.toString(); 
    					JSONObject jsonObject = new JSONObject(data); 
    					int result = jsonObject.optInt("result");
      				  
    					// A missing result key also reads as 0 here and is treated as success.
    					if(result == 0){ //成功
						  JSONArray goodsList  = jsonObject.getJSONArray("goodInfoList");
						  JSONObject goodObj;
						  List<SearchBean> searchBeanList = new ArrayList<SearchBean>();
						  for(int i=0;i<goodsList.length();i++){
							  goodObj = goodsList.getJSONObject(i);
							  SearchBean searchBean = new SearchBean();
							  
							  // Virtual goods report their stock in virtualStock, and other goods
							  // in warestock1.
							  if(goodObj.getInt("virtualFlag") == 1) { //虚拟商品
								   searchBean.stock = goodObj.getInt("virtualStock");
								} else {
								   searchBean.stock = goodObj.getInt("warestock1");
								}
							    
								// These calls use the throwing getters, so if any item lacks one
								// of these keys, a JSONException is raised and caught below, and
								// no adapter is set for the whole list.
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
								// An empty or JSON null b2cOriginalPrice is stored as "0";
								// getString runs first, so a missing key throws instead.
								if(goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")){
									searchBean.b2cOriginalPrice = "0";
								} else {
									searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
								}
								// The copywriting values come from the cached settings, not from
								// the item; without settings they default to 0 and empty text.
								searchBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
								searchBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");		
								searchBean.trade_id = goodObj.getInt("id");
								searchBean.all_message = goodObj.toString();//数据转为String形式
								searchBeanList.add(searchBean);
							}  
						  // The adapter also receives the grid view itself.
						  PayFinishTradeAdapter tradeAdapter = new PayFinishTradeAdapter(PayFinish.this,searchBeanList,payFinish_gridView);
						  payFinish_gridView.setAdapter(tradeAdapter);
					    } 
        			   
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    break;
                 case luck_num:
                	 try {
                		 // Uses the same result check as above: a successful response stores the
                		 // luckDrawQualification id in luckId as a string and shows the popup, and
                		 // any other result hides it.
                		 String data = response_luck.toString(); 
     					 JSONObject jsonObject = new JSONObject(data); 
     					 int result = jsonObject.optInt("result");
       				  
     					 if(result == 0){ //成功
     						 luckId = String.valueOf(jsonObject.optJSONObject("luckDrawQualification").optInt("id"));
     						 luckDrawBox.setVisibility(View.VISIBLE);
     					 } else {
     						 luckDrawBox.setVisibility(View.GONE);
     					 }
     					
     				} catch (JSONException e) {
     					e.printStackTrace();
     				}
                	 break;
            }
        }
    };
    
   /**
    * Fetches address with the given HTTP method on a new thread, appends the body to the caller's
    * builder, then posts num to myHandler.
    */
   public void sendHttpRequest(final String address, final int num,final String way,final StringBuilder response) {
     new Thread(new Runnable() {
         @Override
         public void run() {
        	 HttpURLConnection connection = null;
             try {
            	 URL url = new URL(address);
                 connection = (HttpURLConnection) url.openConnection();
                 connection.setRequestMethod(way);
                 // Allows 8000 ms for connecting and 8000 ms for reading.
                 connection.setConnectTimeout(8000);
                 connection.setReadTimeout(8000);
                 connection.connect();
                 InputStream in = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                 String line;
                 // readLine drops line breaks, so a multi-line body arrives joined into one
                 // string, which still parses as JSON.
                 while ((line = reader.readLine()) != null) {
                     response.append(line);
                 }
                 // The message is sent only after the whole body has been read; any exception
                 // skips it silently, so the handler never runs for that request.
                 Message message = new Message();
                 message.what = num;
                 myHandler.sendMessage(message);
                 
             }catch (Exception e) {
               
             }
             finally {
                 // Disconnect runs whether or not the read succeeded.
                 if (connection != null) {
                     connection.disconnect();
                 }
             }
         }
     }).start();
	}
}
