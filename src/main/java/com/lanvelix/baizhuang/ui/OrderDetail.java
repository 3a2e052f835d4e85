/*
 * Shows one order's detail screen. It loads the order as JSON, lays out progress, status text,
 * action buttons, amounts and the goods list from it, and sends the user's actions on the order
 * back to the server. Every request goes through sendHttpRequest, which fills a StringBuilder on a
 * worker thread and posts a message code to myHandler; the handler then reads the matching
 * response field on the main thread and updates the views. onCreate binds views through innital,
 * reads the stored user, refund and system settings, and wires the buttons, and onResume reloads
 * the order each time the screen returns. An unpaid order runs a countdown that reloads the order
 * when its 30-minute payment window ends, and a draggable floating icon opens a panel that shares
 * a page through the WeChat SDK.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.OrderDetailAdapter;
import com.lanvelix.baizhuang.bean.OrderDetailBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.Order;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras "orderId" and "nowType". orderId goes into request URLs as given, and
 * is parsed as an int for the review and receipt-confirmation flows.
 */
public class OrderDetail extends Activity {
	private ImageView orderDetailBack;
	private LinearLayout log_err_hint;
	private TextView orderStatusNote;
	private FrameLayout timeLimeImg;
	private LinearLayout timeLimeText;
	private LinearLayout delete_order_alert;
	private ImageView toast_icon;
	private TextView ensure_delete;
	private TextView refund_money;
	private TextView cancel_delete;
	private LinearLayout delete_order_box;
	private WrapListView orderDetailListView;
	private TextView order_detail_buyagain;
	private TextView orderDetailBtn_cancel;
	private TextView orderDetailBtn_express;
	private TextView orderTaxMoney;
	private TextView orderSaveMoney;
	private TextView promotionMoney;
	private TextView orderTaxMoneyNone;
	private TextView order_detail_moneyback;
	private TextView orderFreightMoneyNone;
	private TextView detailOverseaPriceNone;
	private ImageView close_luck;
	private ImageView orderDetailImg1;
	private ImageView orderDetailImg2;
	private ImageView orderDetailImg3;
	private ImageView orderDetailImg4;
	private ImageView orderDetailImg5;
	private TextView orderDetailText1;
	private TextView orderDetailText2;
	private TextView orderDetailText3;
	private TextView orderDetailText4;
	private TextView orderDetailText5;
	private LinearLayout orderDetailLine1;
	private LinearLayout orderDetailLine2;
	private LinearLayout orderDetailLine3;
	private LinearLayout orderDetailLine4;
	private TextView orderDetailBtn_delete;
	private TextView orderDetailBtn_pay;
	private TextView orderDetailBtn_comment;
	private TextView orderDetailBtn_take;
	private TextView orderNum;
	private TextView orderStatusName;
	private TextView orderTime;
	private TextView orderUserAddress;
	private TextView orderUserName;
	private TextView orderUserTel;
	private TextView alert_title;
	private TextView alert_subTitle;
	private RelativeLayout tax_box;
	private RelativeLayout orderSaveBox;
	private TextView orderGoodMoney;
	private TextView orderAllMoney;
	private TextView orderFreightMoney;
	private TextView err_con;
	private TextView order_to_luck;
	private TextView detailOverseaPrice;
	private RelativeLayout freight_box;
	private RelativeLayout refund_box;
	private RelativeLayout oversea_box;
	private RelativeLayout orderCardSaveBox;
	private RelativeLayout orderPointSaveBox;
	private TextView order_store_shwc_time;
	private TextView order_store_sqtk_time;
	private RelativeLayout promotionSaveBox;
	//API
	private IWXAPI api;
	
	//数据对象数组
	List<OrderDetailBean> orderDetailProList = new ArrayList<OrderDetailBean>();
	//总数据对象
	private JSONObject orderDataObj;
	/**
	 * Cast from getApplication() in innital; the pay button stores the analytics order object on
	 * it.
	 */
	private MyApplication app;
	SharedPreferences myPre;
	private String userInfo;
	private String orderId;
	private String nowType;
	/**
	 * Order status from the latest successful load. The changeOrderStatus branch reads it to tell
	 * a receipt confirmation (8, shipped) from other status changes.
	 */
	private int Status;
	private JSONObject user;
	/**
	 * Message codes passed to sendHttpRequest and matched in myHandler. The literal 21 is also
	 * used, for the delayed jump to the cart after a buy-again succeeds.
	 */
	private final int changeOrderStatus = 2;
	private final int deleteOrderStatus = 3;
	private final int buyAgainStatus = 4;
	private final int shareHongBaoStatus = 5;
	private final int log_err_out = 20;
	/**
	 * One response buffer per request type. Each caller puts a fresh builder in the field and
	 * passes that same object, because myHandler reads the field, not the object that was filled.
	 */
	private StringBuilder changeOrderResponse = new StringBuilder();
	private StringBuilder deleteOrderResponse = new StringBuilder();
	private StringBuilder buyAgainResponse = new StringBuilder();
	private StringBuilder hongbaoResponse = new StringBuilder();
	private final int getOrderDataStatus = 1;
	private StringBuilder getOrderDataResponse=new StringBuilder();
	private String userId = null;
	private CountDownTimer timer;
	private Calendar mCalendar = Calendar.getInstance();
	private String countDownText;
	/**
	 * Set once a countdown has started, so the cancelled-order branch cancels timer only when one
	 * was created.
	 */
	private boolean timer_is_open = false;
	/**
	 * Server time in milliseconds, taken from the "nowtime" of the latest load; the countdown adds
	 * 1000 to it on each tick and never reads the device clock.
	 */
	private long nowTime;
	private String createTime;
	private String systemSet;
	
	/**
	 * Chosen by the delete, cancel and take buttons before the shared confirm dialog opens.
	 * ensure_delete sends the request that matches it, and the initial empty value sends nothing.
	 */
	private String alert_type = "";
	private SharedPreferences mySystemPre;
	private JSONObject systemSetObj;
	
	
	/**
	 * Refund settings from the "mySystemPre" preferences; orderProcess reads overSeaRefundSwitch
	 * from it to decide whether to show the refund button.
	 */
	private JSONObject tuikuanSetObj;
	private String tuikuanSet;
	private TextView confirmPointSaveMoney;
	private TextView confirmCardSaveMoney;
	private String baseUrl;
	private String appkey;
	/**
	 * Bounds for dragging the floating icon. onCreate takes 50 px off the height.
	 */
	private int screenWidth;
	private int screenHeight;
	private ImageView moveIv;
	private RelativeLayout luckDrawBox;
	private ImageView alertImg;
	/**
	 * Content of the shared web page. Only the red-packet response with popupType 2 sets these
	 * fields, so they stay null until then.
	 */
	private String shareTitle;
	private String shareUrl;
	private String shareIcon;
	private String shareDesc;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// baseUrl is put before, and appkey after, every request path built in this activity.
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		//严苛模式
		if (Build.VERSION.SDK_INT > 9) {
		     StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		     StrictMode.setThreadPolicy(policy);
		}
		//向微信注册
		regToWx();
		// innital must run before the extras and userInfo are used, since it binds every view used
		// below and loads userInfo and token from the "userInfo" preferences.
		innital(); 
		// getExtras returns null when the intent carries no extras, and the next line would then
		// throw, so the caller must supply both keys.
		Bundle bundle = getIntent().getExtras();
		orderId = bundle.getString("orderId");
		nowType = bundle.getString("nowType");
		// userInfo defaults to "" in innital; an empty value skips parsing and leaves user and
		// userId null.
		if(userInfo.length()!=0){
			try {
				user = new JSONObject(userInfo);
				userId = user.optString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mySystemPre = getSharedPreferences("mySystemPre",
				Context.MODE_PRIVATE);
		tuikuanSet = mySystemPre.getString("tuikuanSet", "");
		// "systemSet" is parsed only when non-empty. A parse failure leaves systemSetObj null,
		// which turns off the red-packet request below.
		systemSet = mySystemPre.getString("systemSet", "");
		if (systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			tuikuanSetObj = new JSONObject(tuikuanSet);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The red-packet request goes out only when the system settings parsed and openPopupFlag
		// is 1. Because of this check, the shareHongBaoStatus branch can read systemSetObj without
		// testing it for null.
		if(systemSetObj != null && systemSetObj.optInt("openPopupFlag")==1){
			//拆红包
			hongbaoResponse = new StringBuilder();
			String hongbaoUrl = baseUrl + "/cashredpacket/share?orderId="+orderId+"&appkey=" + appkey;
			sendHttpRequest(hongbaoUrl, shareHongBaoStatus, "GET",hongbaoResponse);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// Fixed at creation, so the drag bounds do not follow later changes of screen size.
		screenHeight = dm.heightPixels-50;
		// Taps on the floating icon arrive through movingEventListener, which calls this listener
		// itself when the finger moved less than 10 px.
		moveIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				luckDrawBox.setVisibility(View.VISIBLE);
			}
		});
		close_luck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				luckDrawBox.setVisibility(View.GONE);
			}
		});
		
		//返回按钮事件
		orderDetailBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the screen was reached from the pay flow, back opens the order list on tab
				// "0" instead of returning into the pay screens. onBackPressed repeats this rule
				// for the system back key.
				if(nowType.equals("payFinish")||nowType.equals("payCenter")){
					Intent intent = new Intent(OrderDetail.this,OrderList.class);
					Bundle bundle = new Bundle();
					bundle.putString("orderTypeIndex","0");
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					finish();
				}
			}
		});
		//删除订单
		orderDetailBtn_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only opens the shared confirm dialog; ensure_delete sends the request once the
				// user confirms.
				delete_order_alert.setVisibility(View.VISIBLE);
				alert_tip_text.setText("确定删除该订单吗？");
				alert_type = "delete";
			}
		});
		//点击退款
		order_detail_moneyback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MoneyBackTip with orderType "post". The button is visible only after
				// orderProcess allows refunds for the current step.
				Intent intent = new Intent(OrderDetail.this,MoneyBackTip.class);
				Bundle bundle = new Bundle();
				bundle.putString("orderId",orderId+"");
				bundle.putString("orderType","post");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		//关闭订单
		orderDetailBtn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete_order_alert.setVisibility(View.VISIBLE);
				alert_tip_text.setText("确定取消该订单吗？");
				alert_type = "cancel";
			}
		});
		//再次购买
		order_detail_buyagain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The buyAgainStatus branch turns the server result into a toast and, on success,
				// a jump to the cart.
				buyAgainResponse = new StringBuilder();
				String buyAgainUrl = baseUrl + "/v1.6/user/shopping/again?orderId="+orderId+"&appkey=" + appkey;
				sendHttpRequest(buyAgainUrl, buyAgainStatus, "POST",buyAgainResponse);
			}
		});
		//确认收货
		orderDetailBtn_take.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete_order_alert.setVisibility(View.VISIBLE);
				alert_tip_text.setText("确认收货该订单吗？");
				alert_type = "takeOrder";
			}
		});
		//去支付
		orderDetailBtn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					JSONObject order = orderDataObj.getJSONObject("order");
					//TalkingData订单统计
					double total = order.optDouble("actualPrice")*100;
					Order orderTc = Order.createOrder(order.optString("id"),new Double(total).intValue(),"HKD");
					 for(int i=0;i<order.optJSONArray("orderGoods").length();i++){
						 JSONObject goodItem = order.optJSONArray("orderGoods").getJSONObject(i);
						 double unitPrice = goodItem.optDouble("price");
						 orderTc.addItem(
								 goodItem.getString("goodinfoId"),
								    "商品",
								 	goodItem.getString("title"),
								 	new Double(unitPrice).intValue(),
								 	goodItem.optInt("quantity"));
					 }
					 // The analytics order is kept on the application object, so a later screen
					 // can report it.
					 app.setTCOrder(orderTc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The pay screen gets the order JSON from the "orderPayInfo" preferences, stored
				// with nowType "orderDetail". This part runs even when the analytics block above
				// throws, as long as an order has been loaded.
				SharedPreferences myPrePay = getSharedPreferences("orderPayInfo", Context.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editorPay = myPrePay.edit();
				editorPay.putString("orderInfo", orderDataObj.optJSONObject("order").toString());
				editorPay.putString("nowType", "orderDetail");
				editorPay.commit();
				Intent intent = new Intent(OrderDetail.this,PayCenter.class);
				startActivity(intent);
			}
		});
		//点击评价按钮
		orderDetailBtn_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//赋值
				SharedPreferences myPre = getSharedPreferences("userInfo",Context.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editor = myPre.edit();
				// EvaluateShowList gets the order id through the "orderStoreId" int in the
				// "userInfo" preferences. Integer.valueOf throws for a non-numeric orderId.
				editor.putInt("orderStoreId", Integer.valueOf(orderId));
				editor.commit();
				//跳转
				Intent intentComment = new Intent(OrderDetail.this,EvaluateShowList.class);
				startActivity(intentComment);
			}
		});
		//点击物流按钮
		orderDetailBtn_express.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//赋值
				SharedPreferences myPrePay = getSharedPreferences("orderPayInfo", Context.MODE_PRIVATE);
				android.content.SharedPreferences.Editor editorPay = myPrePay.edit();
				editorPay.putString("orderInfo", orderDataObj.optJSONObject("order").toString());
				editorPay.commit();
				//跳转
				Intent intent = new Intent(OrderDetail.this,ExpressDetail.class);
				startActivity(intent);
			}
		});
		//关闭确认弹框
		cancel_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete_order_alert.setVisibility(View.GONE);
			}
		});
		//confirm弹框
		ensure_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status codes sent here match the handler's status switch: 26 is shown as
				// cancelled and 9 as signed for. Cancel and take share the changeOrderStatus code
				// and its buffer, and the handler uses Status to tell them apart.
				if(alert_type.equals("delete")){
					deleteOrderResponse = new StringBuilder();
					String deleteOrderUrl = baseUrl + "/order/delete?orderId="+orderId+"&appkey=" + appkey;
					sendHttpRequest(deleteOrderUrl, deleteOrderStatus, "DELETE",deleteOrderResponse);
				}else if(alert_type.equals("cancel")){
					changeOrderResponse = new StringBuilder();
					String cancelOrderUrl = baseUrl + "/order/updatestatus?orderId="+orderId+"&orderStatus=26"+"&appkey=" + appkey;
					sendHttpRequest(cancelOrderUrl, changeOrderStatus, "POST",changeOrderResponse);
				}else if(alert_type.equals("takeOrder")){
					changeOrderResponse = new StringBuilder();
					String sureOrderUrl = baseUrl + "/order/updatestatus?orderId="+orderId+"&orderStatus=9"+"&appkey=" + appkey;
					sendHttpRequest(sureOrderUrl, changeOrderStatus, "POST",changeOrderResponse);
				}
			}
		});
		
		//分享给朋友
		order_to_luck.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Scene 0 is the SDK's chat-session scene (SendMessageToWX.Req.WXSceneSession).
				shareToWeChat(0);
			}
		});
		//蒙版
		delete_order_alert.setOnTouchListener(new OnTouchListener() {
			// A touch anywhere on the dim mask closes the dialog, and returning true consumes the
			// event.
			public boolean onTouch(View v, MotionEvent event) {
				delete_order_alert.setVisibility(View.GONE);
				return true;
			}
		});
		//点击方框
		delete_order_box.setOnTouchListener(new OnTouchListener() {
			// The dialog box consumes its own touches, so taps inside it never reach the mask
			// listener and do not close the dialog.
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}
	//向微信注册sdk
	private void regToWx(){
		// api must be created and registered before shareToWeChat uses it, which is why onCreate
		// calls this first.
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
	}
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Builds a web-page message from the share fields and hands it to the SDK, using weixinPage as
	 * the scene. "shareSucType" = "hongbao" is committed to the "rebateId" preferences before
	 * sending, so it is set whether or not the share completes. The thumbnail Bitmap comes from
	 * UiUtils.netPicToBmp on the calling thread before sendReq.
	 */
	public void shareToWeChat(int weixinPage) {
		SharedPreferences myPre = getSharedPreferences("rebateId",Context.MODE_PRIVATE);
		android.content.SharedPreferences.Editor editor = myPre.edit();
		editor.putString("shareSucType","hongbao");
		editor.commit();
		WXWebpageObject webObj = new WXWebpageObject();
		webObj.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webObj);
		msg.title = shareTitle;
		msg.description = shareDesc;
		Bitmap bitmap =UiUtils.netPicToBmp(shareIcon);
		msg.setThumbImage(bitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = weixinPage;
        api.sendReq(req);
	}

	private String buildTransaction(final String type) {
	    // Makes a transaction id from type followed by the current time in milliseconds; a null
	    // type gives the time alone. The ternary binds as (type == null) ? time : (type + time).
	    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
	            + System.currentTimeMillis();
	}
	
	/**
	 * Loading here rather than in onCreate refreshes the order after the user returns from the
	 * pay, refund, logistics or review screens. This load uses /order/overseadetail, while reloads
	 * after the countdown or a status change use /order/detail; the getOrderDataStatus branch
	 * parses both.
	 */
	protected void onResume() {
		super.onResume();
		//请求用户订单
		String getOrderDataUrl = baseUrl + "/order/overseadetail?orderId="+orderId+ "&appkey=" + appkey;
		getOrderDataResponse = new StringBuilder();
		sendHttpRequest(getOrderDataUrl,getOrderDataStatus,"GET",getOrderDataResponse);
		TCAgent.onPageStart(this, "订单详情");
    }
	public void onPause() {
        super.onPause();
        // Ends the analytics page view that onResume began, under the same page name.
        TCAgent.onPageEnd(this, "订单详情");
    }
	//初始化方法
	public void innital(){
		app = (MyApplication) getApplication();
		refund_box = (RelativeLayout) findViewById(R.id.refund_box);
		orderGoodMoney = (TextView) findViewById(R.id.orderGoodMoney);
		order_detail_moneyback = (TextView) findViewById(R.id.order_detail_moneyback);
		luckDrawBox = (RelativeLayout) findViewById(R.id.luckDrawBox);
		orderSaveMoney = (TextView) findViewById(R.id.orderSaveMoney);
		orderTaxMoney = (TextView) findViewById(R.id.orderTaxMoney);
		refund_money = (TextView) findViewById(R.id.refund_money);
		orderTaxMoneyNone = (TextView) findViewById(R.id.orderTaxMoneyNone);
		orderFreightMoney = (TextView) findViewById(R.id.orderFreightMoney);
		orderFreightMoneyNone = (TextView) findViewById(R.id.orderFreightMoneyNone);
		orderAllMoney = (TextView) findViewById(R.id.orderAllMoney);
		promotionMoney = (TextView) findViewById(R.id.promotionMoney);
		promotionSaveBox = (RelativeLayout) findViewById(R.id.promotionSaveBox);
		tax_box = (RelativeLayout) findViewById(R.id.tax_box);
		freight_box = (RelativeLayout) findViewById(R.id.freight_box);
		oversea_box = (RelativeLayout) findViewById(R.id.oversea_box);
		detailOverseaPrice = (TextView) findViewById(R.id.detailOverseaPrice);
		detailOverseaPriceNone = (TextView) findViewById(R.id.detailOverseaPriceNone);
		timeLimeText = (LinearLayout) findViewById(R.id.timeLimeText);
		timeLimeImg = (FrameLayout) findViewById(R.id.timeLimeImg);
		order_store_shwc_time = (TextView) findViewById(R.id.order_store_shwc_time);
		order_store_sqtk_time = (TextView) findViewById(R.id.order_store_sqtk_time);
		alertImg = (ImageView) findViewById(R.id.alertImg);
		alert_subTitle = (TextView) findViewById(R.id.alert_subTitle);
		alert_title = (TextView) findViewById(R.id.alert_title);
		order_to_luck = (TextView) findViewById(R.id.order_to_luck);
		close_luck = (ImageView) findViewById(R.id.close_luck);
		orderDetailImg1 = (ImageView) findViewById(R.id.orderDetailImg1);
		orderDetailImg2 = (ImageView) findViewById(R.id.orderDetailImg2);
		orderDetailImg3 = (ImageView) findViewById(R.id.orderDetailImg3);
		orderDetailImg4 = (ImageView) findViewById(R.id.orderDetailImg4);
		orderDetailImg5 = (ImageView) findViewById(R.id.orderDetailImg5);
		orderDetailText1 = (TextView) findViewById(R.id.orderDetailText1);
		orderDetailText2 = (TextView) findViewById(R.id.orderDetailText2);
		orderDetailText3 = (TextView) findViewById(R.id.orderDetailText3);
		orderDetailText4 = (TextView) findViewById(R.id.orderDetailText4);
		orderDetailText5 = (TextView) findViewById(R.id.orderDetailText5);
		orderDetailLine1 = (LinearLayout) findViewById(R.id.orderDetailLine1);
		orderDetailLine2 = (LinearLayout) findViewById(R.id.orderDetailLine2);
		orderDetailLine3 = (LinearLayout) findViewById(R.id.orderDetailLine3);
		orderDetailLine4 = (LinearLayout) findViewById(R.id.orderDetailLine4);
		
		orderDetailBtn_cancel = (TextView) findViewById(R.id.orderDetailBtn_cancel);
		order_detail_buyagain = (TextView) findViewById(R.id.order_detail_buyagain);
		orderDetailBtn_comment = (TextView) findViewById(R.id.orderDetailBtn_comment);
		orderDetailBtn_delete = (TextView) findViewById(R.id.orderDetailBtn_delete);
		orderDetailBtn_express = (TextView) findViewById(R.id.orderDetailBtn_express);
		orderDetailBtn_pay = (TextView) findViewById(R.id.orderDetailBtn_pay);
		orderDetailBtn_take = (TextView) findViewById(R.id.orderDetailBtn_take);
		orderNum = (TextView) findViewById(R.id.orderNum);
		orderStatusName = (TextView) findViewById(R.id.orderStatusName);
		orderStatusNote = (TextView) findViewById(R.id.orderStatusNote);
		orderTime = (TextView) findViewById(R.id.orderTime);
		orderUserTel = (TextView) findViewById(R.id.orderUserTel);
		orderUserAddress = (TextView) findViewById(R.id.orderUserAddress);
		orderUserName = (TextView) findViewById(R.id.orderUserName);
		orderDetailListView = (WrapListView) findViewById(R.id.orderDetailProList);
		orderDetailBack = (ImageView) findViewById(R.id.orderDetailBack);
		//弹层
		err_con = (TextView) findViewById(R.id.err_con);
		log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
		toast_icon = (ImageView) findViewById(R.id.toast_icon);
		//获取用户信息
		myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userInfo = myPre.getString("user", "");
		token = myPre.getString("token", "");
		delete_order_alert = (LinearLayout) findViewById(R.id.delete_order_alert);
		delete_order_box = (LinearLayout) findViewById(R.id.delete_order_box);
		ensure_delete = (TextView) findViewById(R.id.ensure_delete);
		cancel_delete = (TextView) findViewById(R.id.cancel_delete);
		alert_tip_text = (TextView) findViewById(R.id.alert_tip_text);
		
		confirmPointSaveMoney = (TextView) findViewById(R.id.confirmPointSaveMoney);
		confirmCardSaveMoney = (TextView) findViewById(R.id.confirmCardSaveMoney);
		orderPointSaveBox = (RelativeLayout) findViewById(R.id.orderPointSaveBox);
		orderCardSaveBox = (RelativeLayout) findViewById(R.id.orderCardSaveBox);
		orderSaveBox = (RelativeLayout) findViewById(R.id.orderSaveBox);
		promotionSaveBox = (RelativeLayout) findViewById(R.id.promotionSaveBox);
		tax_box = (RelativeLayout) findViewById(R.id.tax_box);
		freight_box = (RelativeLayout) findViewById(R.id.freight_box);
		refund_box = (RelativeLayout) findViewById(R.id.refund_box);
		oversea_box = (RelativeLayout) findViewById(R.id.oversea_box);
		moveIv = (ImageView) findViewById(R.id.move_iv);
		// The drag listener is attached here; onCreate adds the click listener later, and the drag
		// listener finds it through reflection when the finger is lifted.
		moveIv.setOnTouchListener(movingEventListener);
	}
	//控制按钮的方法
	public void btnsInit(){
		orderDetailBtn_express.setVisibility(View.GONE);
		orderDetailBtn_cancel.setVisibility(View.GONE);
		order_detail_buyagain.setVisibility(View.VISIBLE);
		orderDetailBtn_take.setVisibility(View.GONE);
		orderDetailBtn_delete.setVisibility(View.GONE);
		orderDetailBtn_pay.setVisibility(View.GONE);
		orderDetailBtn_comment.setVisibility(View.GONE);
	}
	//进行倒计时
	private void startCountDown(final long times){
		if(timer!=null){
			timer.cancel();
		}
		timer = new CountDownTimer(times, 1000){
			
			@Override
			public void onTick(long millisUntilFinished) {
				// Moves the server time forward by one second per tick, so the countdown follows
				// the server clock instead of the device clock.
				nowTime = nowTime + 1000;
				// Remaining seconds. The long division truncates before the float conversion:
				// 754,900 ms left gives 754.
				float val = (times - nowTime)/1000;
				// Once less than a second remains, onFinish is called directly to reload the order
				// instead of waiting for the timer to run out. If the window had already passed at
				// the previous tick, the timer is only cancelled.
				if(val < 1){
					if(nowTime - 1000 < times){
						timer.onFinish();
					}else{
						timer.cancel();
					}
				}else{
					// With val = 754, min = floor(754 / 60) = 12 and sec = 754 % 60 = 34, shown as
					// 12分34秒. The % 3600 keeps only the part below one hour.
					int min = (int)(Math.floor((val%3600)/60));
					int sec = ((int)(val%3600))%60;
					String MinuteShow = "";
					String SecondShow = "";
					// Pads to two digits, so 5 becomes "05". The span offsets below depend on this
					// fixed width.
					if(min<10){
						MinuteShow = "0"+min;
					}else{
						MinuteShow = min+"";
					}
					if(sec<10){
						SecondShow = "0"+sec;
					}else{
						SecondShow = sec+"";
					}
					countDownText = "您的订单已提交，请在"+MinuteShow+"分"+SecondShow+"秒内完成支付，如果超时订单自动取消。";
					SpannableStringBuilder builder = new SpannableStringBuilder(countDownText);
					ForegroundColorSpan  yellowSpan = new ForegroundColorSpan(0xFFFFCE87);
					// Characters 8 to 21 (end exclusive) cover 请在, the two minute digits, 分, the
					// two second digits and 秒内完成支付, so the whole deadline phrase is colored.
					builder.setSpan(yellowSpan,8, 21, 
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					orderStatusNote.setText(builder);
				}
			}
			@Override
			public void onFinish() {
				timer.cancel();
				//请求用户订单
				String getOrderDataUrl = baseUrl + "/order/detail?orderId="+orderId+ "&appkey=" + appkey;
				getOrderDataResponse = new StringBuilder();
				sendHttpRequest(getOrderDataUrl,getOrderDataStatus,"GET",getOrderDataResponse);
			}
		};
		// A non-positive value does not start the timer, but the CountDownTimer object is still
		// kept in timer.
		if(times > 0)
		{
		    timer.start();
		}
	}
	public void onBackPressed() {
		if(nowType.equals("payFinish")||nowType.equals("payCenter")){
			Intent intent = new Intent(OrderDetail.this,OrderList.class);
			Bundle bundle = new Bundle();
			bundle.putString("orderTypeIndex","0");
			intent.putExtras(bundle);
			startActivity(intent);
		}else{
			finish();
		}
	}
	//发送http请求的方法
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
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message is posted only after the whole body is read, so the handler
					// always sees a complete buffer.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					
				} finally {
					// Runs on success and on failure, so the connection is always released.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}

		}).start();
	}
	private String token;
	private TextView alert_tip_text;
	/**
	 * Created during construction on the main thread with the no-argument constructor, so
	 * handleMessage runs on that thread and may update views. Each case parses the buffer field
	 * that belongs to its message code.
	 */
	private Handler myHandler = new Handler() {
		//处理信息
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//获得用户订单
			case getOrderDataStatus:
				// Any exception in this branch, such as a missing "order" object, is caught and
				// ignored, which leaves the views updated only up to that point.
				try {
					String orderData = getOrderDataResponse.toString();
					orderDataObj = new JSONObject(orderData);
					// result 0 means success; any other value leaves the screen unchanged.
					if (orderDataObj.optInt("result") == 0) {
						// getLong throws when "nowtime" is missing, and that skips the whole
						// update.
						nowTime = orderDataObj.getLong("nowtime");
						//先置空按钮属性
						btnsInit();
						// The refund button is hidden before orderProcess, which shows it again
						// when refunds are allowed.
						order_detail_moneyback.setVisibility(View.GONE);
						//订单进度的处理
						orderProcess(orderDataObj.optJSONArray("orderLogistics"));
						//订单号
						orderNum.setText(orderDataObj.optJSONObject("order").optString("outOrderNo")+"");
						Status = orderDataObj.optJSONObject("order").optInt("status");
						int refundStatus = orderDataObj.optJSONObject("order").optInt("refundStatus");
						//订单状态
						switch (Status) {
						case 1://待付款
							timeLimeText.setVisibility(View.GONE);
							timeLimeImg.setVisibility(View.GONE);
							orderDetailBtn_cancel.setVisibility(View.VISIBLE);
							order_detail_buyagain.setVisibility(View.GONE);
							orderDetailBtn_pay.setVisibility(View.VISIBLE);
							orderStatusName.setText("待付款");
							createTime = orderDataObj.optJSONObject("order").optString("createTime");
							try {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
								Date startDate = sdf.parse(createTime);
								mCalendar.setTime(startDate);
								mCalendar.add(Calendar.MINUTE, 30);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							//下单后30分钟内需完成支付
							long endTime = UiUtils.dateToStamp(orderDataObj.optJSONObject("order").optString("createTime")) + 30*60*1000L;
							timer_is_open = true;
							startCountDown(endTime);
							break;
						case 2:
							// refundStatus 0 means no refund, so orderProcess's texts stay. 1
							// shows the pending notice and the apply time. Any other value shows
							// the refunded amount, both times and the order as cancelled. Statuses
							// 7, 19 and 20 repeat this same block.
							if(refundStatus != 0){
								if(refundStatus == 1){
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("申请退款受理中，预计需要1-3个工作日反馈结果。请耐心等待，如有问题请联繫微信客服demo_kefu01");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
								}else{
									orderDetailBtn_express.setVisibility(View.GONE);
									refund_box.setVisibility(View.VISIBLE);
									refund_money.setText("￥"+orderDataObj.optJSONObject("order").optString("refundMoney"));
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("退款信息：退款审核成功，款项已退回，请注意查收(如银行处理需1-3个工作日，请耐心等待)");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
									order_store_shwc_time.setVisibility(View.VISIBLE);
									order_store_shwc_time.setText("审核完成时间："+orderDataObj.optJSONObject("order").optString("dealRefundTime"));
									orderStatusName.setText("交易已取消");
									timeLimeText.setVisibility(View.GONE);
									timeLimeImg.setVisibility(View.GONE);
								}
							}
							break;
						case 25://已完成
							orderDetailText5.setTextColor(0xFFFFFFFF);
							orderDetailImg5.setImageResource(R.drawable.jinduqiu);
							orderDetailBtn_express.setVisibility(View.GONE);
							orderDetailBtn_take.setVisibility(View.GONE);
							orderDetailBtn_delete.setVisibility(View.VISIBLE);
							orderStatusName.setText("已完成");
							orderStatusNote.setText("您的订单已完成，感谢您对红口袋的支持。");
							break;
						case 26://交易取消
							orderDetailBtn_express.setVisibility(View.GONE);
							orderDetailBtn_take.setVisibility(View.GONE);
							orderDetailBtn_delete.setVisibility(View.VISIBLE);
							timeLimeText.setVisibility(View.GONE);
							timeLimeImg.setVisibility(View.GONE);
							orderStatusName.setText("交易取消");
							orderStatusNote.setText("取消原因：用户取消订单或者超时未支付。");
							// Stops the countdown left from an earlier unpaid state, so it cannot
							// trigger another reload.
							if(timer_is_open == true){
								timer.cancel();
							}
							break;
						case 20:
							if(refundStatus != 0){
								if(refundStatus == 1){
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("申请退款受理中，预计需要1-3个工作日反馈结果。请耐心等待，如有问题请联繫微信客服demo_kefu01");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
								}else{
									orderDetailBtn_express.setVisibility(View.GONE);
									refund_box.setVisibility(View.VISIBLE);
									refund_money.setText("￥"+orderDataObj.optJSONObject("order").optString("refundMoney"));
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("退款信息：退款审核成功，款项已退回，请注意查收(如银行处理需1-3个工作日，请耐心等待)");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
									order_store_shwc_time.setVisibility(View.VISIBLE);
									order_store_shwc_time.setText("审核完成时间："+orderDataObj.optJSONObject("order").optString("dealRefundTime"));
									orderStatusName.setText("交易已取消");
									timeLimeText.setVisibility(View.GONE);
									timeLimeImg.setVisibility(View.GONE);
								}
							}
							break;
						case 19:
							if(refundStatus != 0){
								if(refundStatus == 1){
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("申请退款受理中，预计需要1-3个工作日反馈结果。请耐心等待，如有问题请联繫微信客服demo_kefu01");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
								}else{
									orderDetailBtn_express.setVisibility(View.GONE);
									refund_box.setVisibility(View.VISIBLE);
									refund_money.setText("￥"+orderDataObj.optJSONObject("order").optString("refundMoney"));
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("退款信息：退款审核成功，款项已退回，请注意查收(如银行处理需1-3个工作日，请耐心等待)");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
									order_store_shwc_time.setVisibility(View.VISIBLE);
									order_store_shwc_time.setText("审核完成时间："+orderDataObj.optJSONObject("order").optString("dealRefundTime"));
									orderStatusName.setText("交易已取消");
									timeLimeText.setVisibility(View.GONE);
									timeLimeImg.setVisibility(View.GONE);
								}
							}
							break;
						case 8:
							orderDetailBtn_express.setVisibility(View.VISIBLE);
							orderDetailBtn_take.setVisibility(View.VISIBLE);
							orderDetailText5.setTextColor(0x80FFFFFF);
							orderDetailImg5.setImageResource(R.drawable.jinduqiu_2);
							orderStatusName.setText("已发货");
							orderStatusNote.setText("您的订单已发货，请留意物流信息。");
							break;
						case 7:
							if(refundStatus != 0){
								if(refundStatus == 1){
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("申请退款受理中，预计需要1-3个工作日反馈结果。请耐心等待，如有问题请联繫微信客服demo_kefu01");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
								}else{
									orderDetailBtn_express.setVisibility(View.GONE);
									refund_box.setVisibility(View.VISIBLE);
									refund_money.setText("￥"+orderDataObj.optJSONObject("order").optString("refundMoney"));
									orderStatusNote.setTextColor(0xFFFFCE87);
									orderStatusNote.setText("退款信息：退款审核成功，款项已退回，请注意查收(如银行处理需1-3个工作日，请耐心等待)");
									order_store_sqtk_time.setVisibility(View.VISIBLE);
									order_store_sqtk_time.setText("申请退款时间："+orderDataObj.optJSONObject("order").optString("applyRefundTime"));
									order_store_shwc_time.setVisibility(View.VISIBLE);
									order_store_shwc_time.setText("审核完成时间："+orderDataObj.optJSONObject("order").optString("dealRefundTime"));
									orderStatusName.setText("交易已取消");
									timeLimeText.setVisibility(View.GONE);
									timeLimeImg.setVisibility(View.GONE);
								}
							}
							break;
						case 9:
							orderDetailBtn_express.setVisibility(View.GONE);
							orderDetailBtn_take.setVisibility(View.GONE);
							orderDetailBtn_delete.setVisibility(View.VISIBLE);
							orderDetailBtn_comment.setVisibility(View.VISIBLE);
							orderDetailText5.setTextColor(0x80FFFFFF);
							orderDetailImg5.setImageResource(R.drawable.jinduqiu_2);
							orderStatusName.setText("已签收");
							orderStatusNote.setText("您的订单已签收，快去评价吧。");
							break;
						default:
							timeLimeText.setVisibility(View.GONE);
							timeLimeImg.setVisibility(View.GONE);
							orderStatusName.setText("订单关闭");
							break;
						}
						// The fields below are filled for every status, after the switch.
						orderTime.setText("下单时间："+orderDataObj.optJSONObject("order").optString("createTime"));
						//填充基本信息
						orderUserTel.setText(orderDataObj.optJSONObject("order").optString("phone")+"");
						// Province, city, "country" and detail are joined without separators.
						orderUserAddress.setText(orderDataObj.optJSONObject("order").optString("province")+orderDataObj.optJSONObject("order").optString("city")+orderDataObj.optJSONObject("order").optString("country")+orderDataObj.optJSONObject("order").optString("addrDetail"));
						orderUserName.setText(orderDataObj.optJSONObject("order").optString("name"));
						JSONArray goodList = orderDataObj.optJSONArray("wareHouseOrderGoods");
						//更新合计金额
						orderGoodMoney.setText("￥"+orderDataObj.optJSONObject("order").optDouble("totalRMBPrice"));
						// Each discount row, and the rebate and card rows below, is shown only
						// when its value is non-zero.
						if(orderDataObj.optJSONObject("order").optDouble("promotionRMBSave") == 0){
							orderSaveBox.setVisibility(View.GONE);
						}else{
							orderSaveBox.setVisibility(View.VISIBLE);
							orderSaveMoney.setText("— ￥"+orderDataObj.optJSONObject("order").optDouble("promotionRMBSave"));
						}
						if(orderDataObj.optJSONObject("order").optDouble("activityRMBSave") == 0){
						 	promotionSaveBox.setVisibility(View.GONE);
						 }else{
							 promotionSaveBox.setVisibility(View.VISIBLE);
							 promotionMoney.setText("— ￥"+orderDataObj.optJSONObject("order").optDouble("activityRMBSave"));
						 }
						 if(orderDataObj.optJSONObject("order").optDouble("rebateValue") == 0){
							 orderPointSaveBox.setVisibility(View.GONE);
						 }else{
							 orderPointSaveBox.setVisibility(View.VISIBLE);
							 confirmPointSaveMoney.setText("—￥"+orderDataObj.optJSONObject("order").optDouble("rebateValue"));
						 }
						 if(orderDataObj.optJSONObject("order").optDouble("rebateCardPrice") == 0){
							 orderCardSaveBox.setVisibility(View.GONE);
						 }else{
							 orderCardSaveBox.setVisibility(View.VISIBLE);
							 confirmCardSaveMoney.setText("—￥"+orderDataObj.optJSONObject("order").optDouble("rebateCardPrice"));
						 }
						 // When freight is 0, the box and amount are hidden and the "none" text is
						 // shown instead; the oversea cost below follows the same pattern.
						 if(orderDataObj.optJSONObject("order").optDouble("freight") == 0){
							 freight_box.setVisibility(View.GONE);
							 orderFreightMoney.setVisibility(View.GONE);
							 orderFreightMoneyNone.setVisibility(View.VISIBLE);
						 }else{
							 freight_box.setVisibility(View.VISIBLE);
							 orderFreightMoney.setVisibility(View.VISIBLE);
							 orderFreightMoneyNone.setVisibility(View.GONE);
							 orderFreightMoney.setText("￥"+orderDataObj.optJSONObject("order").optDouble("freightRMB"));
						 }
						 if(orderDataObj.optJSONObject("order").optDouble("taxCost") == 0){
							tax_box.setVisibility(View.GONE);
							orderTaxMoney.setVisibility(View.GONE);
							orderTaxMoneyNone.setVisibility(View.VISIBLE);
						 }else{
							 tax_box.setVisibility(View.VISIBLE);
							 orderTaxMoney.setVisibility(View.VISIBLE);
							 orderTaxMoney.setText("￥"+orderDataObj.optJSONObject("order").optDouble("taxCost"));
						 }
						 if(orderDataObj.optJSONObject("order").optDouble("overseaRMBCost") == 0){
							 oversea_box.setVisibility(View.GONE);
							 detailOverseaPrice.setVisibility(View.GONE);
							 detailOverseaPriceNone.setVisibility(View.VISIBLE);
						 }else{
							 oversea_box.setVisibility(View.VISIBLE);
							 detailOverseaPrice.setVisibility(View.VISIBLE);
							 detailOverseaPriceNone.setVisibility(View.GONE);
							 detailOverseaPrice.setText("￥"+orderDataObj.optJSONObject("order").optDouble("overseaRMBCost"));
						 }
						 orderAllMoney.setText("￥"+orderDataObj.optJSONObject("order").optDouble("actualRMBPrice"));
						 // removeAll with the list as its own argument empties it, so a reload
						 // replaces the goods instead of adding to them.
						 orderDetailProList.removeAll(orderDetailProList);
						 //对商品列表进行处理
						for (int j = 0; j < goodList.length(); j++) {
							 for(int i=0;i<goodList.optJSONObject(j).optJSONArray("orderGoods").length();i++){
								 JSONObject goodItem = goodList.optJSONObject(j).optJSONArray("orderGoods").getJSONObject(i);
								 OrderDetailBean good = new OrderDetailBean();
								 good.proUrl = goodItem.optString("image");
								 good.proTitle = goodItem.optString("title");
								 good.goodinfoId = goodItem.optString("goodinfoId");
								 good.goodData = goodItem.toString();
								 good.proPrice = goodItem.optDouble("priceRMB");
								 good.warehouseName = goodList.optJSONObject(j).getString("wareHouseName");
								 good.proQuantity = goodItem.optInt("quantity");
								 
								 // After-sale is offered only on signed-for (9) or completed (25)
								 // orders, for items whose saleAfterFlag is 0 or 3. For any other
								 // status, canSaleAfter keeps the bean's default.
								 if(Status == 9 || Status == 25){
									 if(goodItem.optInt("saleAfterFlag") == 0 || goodItem.optInt("saleAfterFlag") == 3){
										 good.canSaleAfter = true;
									 }else{
										 good.canSaleAfter = false;
									 }
								 }
								 orderDetailProList.add(good);
							 } 
						 }
						// 数据放到数组里面
						OrderDetailAdapter adapter = new OrderDetailAdapter(OrderDetail.this,orderDetailProList,orderId);
						orderDetailListView.setAdapter(adapter);
						
					}
				} catch (Exception e) {
				}
				break;
			//确认操作
			case changeOrderStatus:
				try {
					// The dialog is hidden before parsing, so it closes even when the response
					// cannot be read.
					delete_order_alert.setVisibility(View.GONE);
					String changeOrderData = changeOrderResponse.toString();
					JSONObject changeOrderObj = new JSONObject(changeOrderData);
					if (changeOrderObj.optInt("result") == 0) {
						// Status still holds the value from the last load, so 8 (shipped) means
						// this change was a receipt confirmation. orderId and nowType are stored
						// as ints and TakeFinish opens. Both must be numeric strings here; a
						// NumberFormatException is caught and then nothing opens.
						if(Status == 8){
							SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							android.content.SharedPreferences.Editor editor=myPre.edit();
							editor.putInt("orderStoreId", Integer.valueOf(orderId));
							editor.putInt("orderType", Integer.valueOf(nowType));
							editor.commit();
							Intent intent = new Intent(OrderDetail.this,TakeFinish.class);
							startActivity(intent);
						}else{
							// Any other successful change, such as a cancel, reloads the order so
							// the status switch shows the new state.
							String getOrderDataUrl = baseUrl + "/order/detail?orderId="+orderId+ "&appkey=" + appkey;
							getOrderDataResponse = new StringBuilder();
							sendHttpRequest(getOrderDataUrl,getOrderDataStatus,"GET",getOrderDataResponse);
						}
					}
				} catch (Exception e) {
					
				}
				break;
			//删除订单
			case deleteOrderStatus:
				try {
					delete_order_alert.setVisibility(View.GONE);
					String deleteOrderData = deleteOrderResponse.toString();
					JSONObject deleteOrderObj = new JSONObject(deleteOrderData);
					// After a successful delete, the order list opens on tab "0"; this screen is
					// not finished.
					if (deleteOrderObj.optInt("result") == 0) {
							Intent intent = new Intent(OrderDetail.this,OrderList.class);
							Bundle bundle = new Bundle();
							bundle.putString("orderTypeIndex","0");
							intent.putExtras(bundle);
							startActivity(intent);
					}
				} catch (Exception e) {
					
				}
				break;
			//再次购买
			case buyAgainStatus:
				String buyAgainData = buyAgainResponse.toString();
				try {
					JSONObject buyAgainObj = new JSONObject(buyAgainData);
					int result = buyAgainObj.optInt("result");
					// Every non-zero result keeps the tishi icon; only success switches it to
					// toast_success.
					int iconSrc = R.drawable.tishi;
					if(result == 0){
						iconSrc = R.drawable.toast_success;
						err_con.setText("已添加至购物车");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						// On success, message 21 hides the toast and opens the cart after 2 s.
						// Failures only hide the toast, after 1 s.
						message.what = 21;
						myHandler.sendMessageDelayed(message, 2000);
					}else if(result == 7){
						err_con.setText("直邮功能未开通");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 1000);
					}else if(result == 11){
						err_con.setText("商品由于活动等问题暂时无法加入购物车");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 1000);
					}else{
						// For results other than 0, 7 and 11, the server's "msg" text is shown.
						err_con.setText(buyAgainObj.optString("msg"));
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 1000);
					}
					toast_icon.setImageResource(iconSrc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			//隐藏提示
			case log_err_out:
				log_err_hint.setVisibility(View.GONE);
				break;
			//跳购物车
			case 21:
				log_err_hint.setVisibility(View.GONE);
				//调购物车
				Intent intent = new Intent(OrderDetail.this,ManageFragment.class);
				intent.putExtra("tabTo", "cart");
				startActivity(intent);
				break;
			//请求微信的分享拆包处理
			case shareHongBaoStatus:
				try {
					String hongbaoData = hongbaoResponse.toString();
					JSONObject hongbaoObj = new JSONObject(hongbaoData);
					if (hongbaoObj.optInt("result") == 0) {
						// Only popupType 2 sets up the floating icon and the share fields; other
						// types leave moveIv as it is. The share URL places the configured page,
						// with this orderId added, inside a WeChat OAuth authorize link. A missing
						// paywinpopupSet throws, and the catch below absorbs it.
						switch(systemSetObj.optInt("popupType")){
							case 2: 
								moveIv.setVisibility(View.VISIBLE);
								alert_title.setText("获得一个手气红包");
								alert_subTitle.setText("分享给好友，抢完还能当现金用");
								order_to_luck.setText("发红包");
								alertImg.setImageResource(R.drawable.ic_hongbao);
								JSONObject paywinpopupSet = systemSetObj.optJSONObject("paywinpopupSet");
								shareTitle = paywinpopupSet.optString("title");
								shareUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_OAUTH_APP_ID&redirect_uri="+
										paywinpopupSet.optString("shareUrl")+"?orderId="+orderId+"&response_type=code&scope=snsapi_userinfo&state=123&connect_redirect=1#wechat_redirect";
								shareIcon = paywinpopupSet.optString("image");
								shareDesc = paywinpopupSet.optString("subTitle");
							break;
						}
					}else{
						// A failed red-packet request hides the floating icon.
						moveIv.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				break;
			}
		};
	};
	//处理订单的流程
	private void orderProcess(JSONArray orderLogistics) {
		switch (orderLogistics.length()) {
		case 1://已支付
			orderDetailBtn_express.setVisibility(View.VISIBLE);
			orderDetailText2.setTextColor(0x80FFFFFF);
			orderDetailImg2.setImageResource(R.drawable.jinduqiu_2);
			orderDetailLine2.setBackgroundColor(0x80FFFFFF);
			orderDetailText3.setTextColor(0x80FFFFFF);
			orderDetailImg3.setImageResource(R.drawable.jinduqiu_2);
			orderDetailLine3.setBackgroundColor(0x80FFFFFF);
			orderDetailText4.setTextColor(0x80FFFFFF);
			orderDetailImg4.setImageResource(R.drawable.jinduqiu_2);
			orderDetailLine4.setBackgroundColor(0x80FFFFFF);
			orderDetailText5.setTextColor(0x80FFFFFF);
			orderDetailImg5.setImageResource(R.drawable.jinduqiu_2);
			orderStatusName.setText("已付款");
			orderStatusNote.setText("您的订单已提交，红口袋将尽快为您发货。");
			// Refunds are offered only while the refund switch in "tuikuanSet" is 1 and printFlag
			// is 0. A null tuikuanSetObj, left when the stored "tuikuanSet" string failed to
			// parse, hides the button.
			if(tuikuanSetObj != null && tuikuanSetObj.optInt("overSeaRefundSwitch") == 1 && orderDataObj.optJSONObject("order").optInt("printFlag")==0){
				order_detail_moneyback.setVisibility(View.VISIBLE);
			}else{
				order_detail_moneyback.setVisibility(View.GONE);
			}
			break;
		case 2://已出单
			orderDetailBtn_express.setVisibility(View.VISIBLE);
			orderDetailText3.setTextColor(0x80FFFFFF);
			orderDetailImg3.setImageResource(R.drawable.jinduqiu_2);
			orderDetailLine3.setBackgroundColor(0x80FFFFFF);
			orderDetailText4.setTextColor(0x80FFFFFF);
			orderDetailImg4.setImageResource(R.drawable.jinduqiu_2);
			orderDetailLine4.setBackgroundColor(0x80FFFFFF);
			orderDetailText5.setTextColor(0x80FFFFFF);
			orderDetailImg5.setImageResource(R.drawable.jinduqiu_2);
			orderStatusName.setText("红口袋出单");
			orderStatusNote.setText("您的订单已出单，红口袋将尽快为您发货。");
			if(tuikuanSetObj != null && tuikuanSetObj.optInt("overSeaRefundSwitch") == 1 && orderDataObj.optJSONObject("order").optInt("printFlag")==0){
				order_detail_moneyback.setVisibility(View.VISIBLE);
			}else{
				order_detail_moneyback.setVisibility(View.GONE);
			}
			break;
		case 3://已拣货
			orderDetailBtn_express.setVisibility(View.VISIBLE);
			orderDetailText4.setTextColor(0x80FFFFFF);
			orderDetailImg4.setImageResource(R.drawable.jinduqiu_2);
			orderDetailLine4.setBackgroundColor(0x80FFFFFF);
			orderDetailText5.setTextColor(0x80FFFFFF);
			orderDetailImg5.setImageResource(R.drawable.jinduqiu_2);
			orderStatusName.setText("已拣货");
			orderStatusNote.setText("您的订单已拣货，红口袋将尽快为您发货。");
			if(tuikuanSetObj != null && tuikuanSetObj.optInt("overSeaRefundSwitch") == 1 && orderDataObj.optJSONObject("order").optInt("printFlag")==0){
				order_detail_moneyback.setVisibility(View.VISIBLE);
			}else{
				order_detail_moneyback.setVisibility(View.GONE);
			}
			break;
		case 4://已发货
			// At the shipped step, the receipt-confirmation button appears next to logistics, and
			// the refund button stays hidden as the handler left it.
			orderDetailBtn_express.setVisibility(View.VISIBLE);
			orderDetailBtn_take.setVisibility(View.VISIBLE);
			orderDetailText5.setTextColor(0x80FFFFFF);
			orderDetailImg5.setImageResource(R.drawable.jinduqiu_2);
			orderStatusName.setText("已发货");
			orderStatusNote.setText("您的订单已发货，请留意物流信息");
			break;
		default:
			break;
		}
	}
	//可拖动的悬浮按钮，位移很小时当作点击处理
	private OnTouchListener movingEventListener = new OnTouchListener() {
	    // lastX and lastY hold the previous raw position for each move delta; x and y keep the
	    // touch-down point for the tap test.
	    int lastX, lastY;
	    int x, y;
		@Override
	    public boolean onTouch(View v, MotionEvent event) {
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	                lastX = (int) event.getRawX();
	                lastY = (int) event.getRawY();
	        		x = (int) event.getRawX();
	        		y = (int) event.getRawY();
	                break;
	            case MotionEvent.ACTION_MOVE:
	                int dx = (int) event.getRawX() - lastX;
	                int dy = (int) event.getRawY() - lastY;
	                int left = v.getLeft() + dx;
	                int top = v.getTop() + dy;
	                int right = v.getRight() + dx;
	                int bottom = v.getBottom() + dy;
	                // Clamping keeps the view's size. With screenWidth 1080 and a 150 px wide
	                // view, a right edge of 1150 becomes 1080 and left becomes 930.
	                if (left < 0) {
	                    left = 0; 
	                    right = left + v.getWidth();
	                }
	                if (right > screenWidth) {
	                    right = screenWidth; 
	                    left = right - v.getWidth();
	                }
	                if (top < 0) { 
	                    top = 0; 
	                    bottom = top + v.getHeight(); 
	                }
	                if (bottom > screenHeight) { 
	                    bottom = screenHeight; 
	                    top = bottom - v.getHeight(); 
	                }
	                // The view is placed directly with layout rather than through its layout
	                // parameters.
	                v.layout(left, top, right, bottom);
	                lastX = (int) event.getRawX();
	                lastY = (int) event.getRawY();
	                break;
	            case MotionEvent.ACTION_UP: 
	            	if (Math.abs(event.getRawX() - x) < 10 && Math.abs(event.getRawY() - y) < 10) { 
	        			try { 
	        				// Reads View's private mListenerInfo and its mOnClickListener through
	        				// reflection, to call the listener set with setOnClickListener in
	        				// onCreate. Any reflection failure is caught, and the tap is then
	        				// dropped.
	        				Field field = View.class.getDeclaredField("mListenerInfo"); 
	        				field.setAccessible(true); 
	        				Object object = field.get(v); 
	        				field = object.getClass().getDeclaredField("mOnClickListener"); 
	        				field.setAccessible(true); 
	        				object = field.get(object);
	        				if (object != null && object instanceof OnClickListener) { 
	        					((OnClickListener) object).onClick(v); 
	        				} 
	        			} catch (Exception e) { 
	        			} 
	        		} 
	                break;
	        }
	        return true;
	    }
	};
}
