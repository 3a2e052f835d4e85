/*
 * Shows one bargain ("cut price") record identified by the "info" intent extra, and lets the user
 * invite others to help through the com.tencent.mm app. onCreate fires two GET requests, for the
 * settings and the share token. When the settings reply arrives, the handler starts the detail
 * request, and the detail reply in turn starts the recommendation request, so the replies are
 * processed in a fixed order on the main thread. The parsed replies fill shared fields (lucky,
 * shareWay, koulingToken, kouling, goodinfo, dataList, lackCutTimes), which the click listeners
 * read later. Two CountDownTimers drive the expiry text and the digit animation, and onDestroy
 * cancels both.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CutRecordAdapter;
import com.lanvelix.baizhuang.adapter.ProDetailTuijianAdapter;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.rollviewpager.RollPagerView;
import com.lanvelix.baizhuang.rollviewpager.adapter.StaticPagerAdapter;
import com.lanvelix.baizhuang.rollviewpager.hintview.ColorPointHintView;
import com.lanvelix.baizhuang.utils.BubbleLayout;
import com.lanvelix.baizhuang.utils.TimeTools;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CutOrderDetail extends Activity {
	private TextView title_name, hasCutNum, kanjia_price, kanjia_time, proTitle,
			lookMore, cutLackFirst, cutLackSecond, bubbleText, look_other,
			inviteBtn, goInviteBtn, toAllTuijian, alert_title;
	private ImageView back_btn, proImg, cut_status_icon, light_rotate,
			alert_pro_img, close_share, sure_success_btn, closeTianjiang,
			shareTianjiang, xruiIcon;
	private LinearLayout recormend, cut_not_in_box, cut_in_box, cart_alert_bg;
	private ProgressBar sale_progress;
	private WrapListView cut_records;
	/**
	 * info is the cut price record id taken from the intent and sent to every endpoint.
	 * koulingToken holds the full share text and kouling the part cut out of it; both start empty
	 * so that sharing before the token reply arrives still works.
	 */
	private String userId, baseUrl, info, appkey, cutPriceId, systemSet, koulingToken = "", kouling = "";
	private StringBuilder responseSet, responseDetail, responseToken, responseTuiJian;

	private BubbleLayout bubble;
	private RollPagerView for_you_tuijian;
	/**
	 * These are the message "what" codes passed to UiUtils.sendHttpRequest, and myHandler's switch
	 * dispatches on them, so each code must stay unique.
	 */
	private final int detailNum = 1, setNum = 2, setTokenNum = 3, getTuiJian=15;

	private CountDownTimer countDownTimer, countDownTimerTianjiang;
	/**
	 * lucky is the threshold fraction from the settings reply. It scales both the bubble geometry
	 * and the progress level (lucky × 100) at which hasTianjiang becomes true.
	 */
	private Double lucky = 0.0;
	private TextView cut_status_text, cut_status_note;
	private FrameLayout cutSuccessAlert;
	SharedPreferences mySystemPre;
	private RelativeLayout lookMoreBox, cart_numAlert, tianjiangAlert;
	private JSONArray dataList;
	/**
	 * shareWay 0 means share the token text; any other value sends a mini-program card.
	 * lackCutTimes is the number of cuts still needed, shown as two digits.
	 */
	private int shareWay = 0, lackCutTimes;
	private JSONObject goodinfo = null, systemSetObj;
	private IWXAPI api;
	private List<CutBean> cutRecordBeanList = new ArrayList<CutBean>();
	private CutRecordAdapter adapter;
	private Animation operatingAnim;
	private JSONArray tuijianList;
	private int pageNo = 1, pageSize = 24;
	private final static String APP_ID = "WX_APP_ID_PLACEHOLDER";

	/**
	 * showAll switches cutData from the first five helper rows to the whole list, and is set by
	 * the lookMore button.
	 */
	private boolean hasTianjiang = false, showAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_order_detail);
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		// Without a stored user the page cannot load, so it records "buyCart" as the place to
		// return to after login, opens LoginActivity and finishes. Nothing in the else branch
		// runs, so every view field stays null.
		if (myPre.getString("user", "").equals("")) {
			// 跳转到登录页
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(CutOrderDetail.this, LoginActivity.class);
			startActivity(intent);
			CutOrderDetail.this.finish();
		} else {
			userId = myPre.getString("userId", "");
			// getExtras() is assumed non-null here: this activity must be started with a bundle
			// that carries "info".
			info = this.getIntent().getExtras().getString("info");
			baseUrl = CutOrderDetail.this.getResources().getString(R.string.baseurl);
			appkey = CutOrderDetail.this.getResources().getString(R.string.appkey);
			// The API must be registered before any listener calls api.sendReq, and initial() must
			// bind the views before the listeners below are attached to them.
			regToWx();
			initial();

			operatingAnim = AnimationUtils.loadAnimation(this, R.anim.romate_img);
			final String urlSet = baseUrl + "/cutprice/getcutpricesetbyapptab?cutPriceRecordId="
					+ info+"&appkey="+appkey;

			// Each request writes into its own StringBuilder, and the handler case with the
			// matching code reads it back, so these buffers must exist before the replies arrive.
			responseSet = new StringBuilder();
			UiUtils.sendHttpRequest(urlSet, setNum, "GET", responseSet,
					myHandler);
			
			String urlToken = baseUrl + "/goodCut/toShare?id="
					+ info+"&appkey="+appkey;

			responseToken = new StringBuilder();
			UiUtils.sendHttpRequest(urlToken, setTokenNum, "GET", responseToken,
					myHandler);

			back_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					CutOrderDetail.this.finish();
				}
			});

			// Re-renders the already fetched dataList with no limit; no new request is made.
			lookMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showAll = true;
					cutData(dataList);
				}
			});

			inviteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// In text mode the token is copied first, and the share dialog (cart_numAlert)
					// is shown only if the copy succeeded. The dialog's goInviteBtn then does the
					// actual send.
					if(shareWay==0){
						boolean hasCopy=copy(koulingToken);
						if(hasCopy){
							cart_alert_bg.setVisibility(View.VISIBLE);
							cart_numAlert.setVisibility(View.VISIBLE);
						}
					}else if(goodinfo != null){
						// The card is built only once goodinfo is known from the detail reply. Its
						// path carries kouling so that the mini-program can open this bargain.
						WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
						miniProgramObj.webpageUrl = "https://www.shop.example/home"; // 兼容低版本的网页链接
						miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
						miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";     // 小程序原始id
						miniProgramObj.path = "/pages/home/index?skipWay=bargin&cutToken=" + kouling;
						WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
						msg.title = "我正在免费拿"+goodinfo.optString("title");
						msg.description = "小程序消息Desc";
						Bitmap bmp = UiUtils.netPicToBmp(goodinfo.optString("imgpath"));
						// netPicToBmp may give null. In that case the card is sent without a
						// thumbnail instead of failing. The 100×100 copy is recycled inside
						// bmpToByteArray.
						if (bmp != null) {
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
							msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
						}
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("miniProgram");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
				}
			});

			close_share.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cart_alert_bg.setVisibility(View.GONE);
					cart_numAlert.setVisibility(View.GONE);
				}
			});
			// Any running digit animation is cancelled first, so repeated taps restart it instead
			// of stacking timers. The dialog opens only after the detail reply has set
			// hasTianjiang.
			bubble.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (countDownTimerTianjiang != null) {
						countDownTimerTianjiang.cancel();
					}

					if (hasTianjiang) {
						cart_alert_bg.setVisibility(View.VISIBLE);
						tianjiangAlert.setVisibility(View.VISIBLE);

						// Runs for 600 ms with 30 ms ticks, which gives about twenty frames of
						// random digits before onFinish shows the real count.
						countDownTimerTianjiang = new CountDownTimer(600, 30) {

							@Override
							public void onTick(long arg0) {
								// (int)(Math.random() * 9) gives 0 to 8 for each digit during the
								// animation.
								int first = (int) (Math.random() * 9);
								int second = (int) (Math.random() * 9);
								cutLackFirst.setText(first + "");
								cutLackSecond.setText(second + "");
							}

							@Override
							public void onFinish() {
								// Splits lackCutTimes into two digits: 7 shows as "0" and "7", and
								// 23 as "2" and "3".
								if (lackCutTimes <= 9) {
									cutLackFirst.setText("0");
									cutLackSecond.setText(lackCutTimes
											+ "");
								} else {
									cutLackFirst.setText((lackCutTimes / 10)
											+ "");
									cutLackSecond.setText((lackCutTimes % 10)
											+ "");
								}
							}
						}.start();

					}
				}
			});

			shareTianjiang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (countDownTimerTianjiang != null) {
						countDownTimerTianjiang.cancel();
					}
					cart_alert_bg.setVisibility(View.GONE);
					tianjiangAlert.setVisibility(View.GONE);
					// The same two share paths as goInviteBtn below. In text mode the token is
					// sent as EXTRA_TEXT straight to the com.tencent.mm ShareImgUI activity
					// through a chooser.
					if(shareWay==0){
						Intent shareIntent = new Intent();
						ComponentName comp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
					    shareIntent.setComponent(comp);
					    shareIntent.setAction(Intent.ACTION_SEND);
					    shareIntent.putExtra(Intent.EXTRA_TEXT,
					    		koulingToken);
					    shareIntent.putExtra("Kdescription",
								"shareTextToWechatFriend");
					    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(Intent.createChooser(shareIntent, "分享图片"));
					    
					}else{
						WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
						miniProgramObj.webpageUrl = "https://www.shop.example/home"; // 兼容低版本的网页链接
						miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
						miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";     // 小程序原始id
						miniProgramObj.path = "/pages/home/index?skipWay=bargin&cutToken=" + kouling;
						WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
						msg.title = goodinfo.optString("title");
						msg.description = "小程序消息Desc";
						Bitmap bmp = UiUtils.netPicToBmp(goodinfo.optString("imgpath"));
						if (bmp != null) {
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
							msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
						}
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("miniProgram");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
				}
			});

			closeTianjiang.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (countDownTimerTianjiang != null) {
						countDownTimerTianjiang.cancel();
					}
					cart_alert_bg.setVisibility(View.GONE);
					tianjiangAlert.setVisibility(View.GONE);
				}
			});

			sure_success_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					cart_alert_bg.setVisibility(View.GONE);
					cutSuccessAlert.setVisibility(View.GONE);
				}
			});

			// The empty listener makes the dimmed overlay clickable, so taps on it are consumed
			// and never reach the views underneath while a dialog is open.
			cart_alert_bg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});

			// Hides the share dialog before sending, so it does not remain on screen when the user
			// returns.
			goInviteBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					cart_alert_bg.setVisibility(View.GONE);
					cart_numAlert.setVisibility(View.GONE);
					if(shareWay==0){
						Intent shareIntent = new Intent();
						ComponentName comp=new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
					    shareIntent.setComponent(comp);
					    shareIntent.setAction(Intent.ACTION_SEND);
					    shareIntent.putExtra(Intent.EXTRA_TEXT,
					    		koulingToken);
					    shareIntent.putExtra("Kdescription",
								"shareTextToWechatFriend");
					    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					    startActivity(Intent.createChooser(shareIntent, "分享图片"));
					    
					}else{
						WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
						miniProgramObj.webpageUrl = "https://www.shop.example/home"; // 兼容低版本的网页链接
						miniProgramObj.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
						miniProgramObj.userName = "MINI_PROGRAM_ID_PLACEHOLDER";     // 小程序原始id
						miniProgramObj.path = "/pages/home/index?skipWay=bargin&cutToken=" + kouling;
						WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
						msg.title = goodinfo.optString("title");
						msg.description = "小程序消息Desc";
						Bitmap bmp = UiUtils.netPicToBmp(goodinfo.optString("imgpath"));
						if (bmp != null) {
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
							msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
						}
						
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("miniProgram");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
				}
			});

			look_other.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// cutPriceId is set only by the detail reply, so a tap before that reply
					// passes null to CutPriceList.
					Intent intent = new Intent(CutOrderDetail.this,
							CutPriceList.class);
					Bundle bundle = new Bundle();
					bundle.putString("cutPriceId", cutPriceId);
					intent.putExtras(bundle);
					CutOrderDetail.this.startActivity(intent);
					CutOrderDetail.this.finish();
				}
			});
		}
	}

	/**
	 * Makes a per-request id from the type and the current milliseconds, for example "miniProgram"
	 * followed by the timestamp. A null type gives only the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Creates the SDK handle with APP_ID and registers the app. Every api.sendReq in this class
	 * relies on this having run in onCreate.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
	}
	
	/**
	 * 拷贝到系统剪切板中
	 * 
	 * @param copyStr
	 */
	private boolean copy(String copyStr) {
		// Returns false if any exception occurs while getting the clipboard or setting the clip.
		// The caller then skips the share dialog.
		boolean isSuc = false;
		try {
			ClipboardManager cm = (ClipboardManager) this
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData mClipData = ClipData.newPlainText("Label", copyStr);
			cm.setPrimaryClip(mClipData);
			isSuc = true;
		} catch (Exception e) {
		}
		return isSuc;
	}
	
	/**
	 * Ends the analytics page with the label shown. This runs even after the login redirect,
	 * because onPause is called on every finishing activity.
	 */
	@Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "直邮提交订单");
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Both timers hold references to views, so they are cancelled before teardown to stop ticks on
	 * a destroyed activity. Each is null-checked because it may never have been created.
	 */
	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (countDownTimerTianjiang != null) {
			countDownTimerTianjiang.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Encodes the bitmap as PNG; the quality value is ignored for PNG because the format is
	 * lossless. With needRecycle the bitmap is recycled right after compression, so the caller
	 * must not use it afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Binds every view used later and parses the cached "systemSet" preference. An empty or
	 * invalid value fails the parse and leaves systemSetObj null, which tuijianForYou checks.
	 */
	private void initial() {
		mySystemPre = getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
		title_name = (TextView) findViewById(R.id.message_title_name);
		goInviteBtn = (TextView) findViewById(R.id.goInviteBtn);
		close_share = (ImageView) findViewById(R.id.close_share);
		lookMore = (TextView) findViewById(R.id.lookMore);
		lookMoreBox = (RelativeLayout) findViewById(R.id.lookMoreBox);
		closeTianjiang = (ImageView) findViewById(R.id.closeTianjiang);
		shareTianjiang = (ImageView) findViewById(R.id.shareTianjiang);
		cart_numAlert = (RelativeLayout) findViewById(R.id.cart_numAlert);
		cutLackFirst = (TextView) findViewById(R.id.cutLackFirst);
		cutSuccessAlert = (FrameLayout) findViewById(R.id.cutSuccessAlert);
		cutLackSecond = (TextView) findViewById(R.id.cutLackSecond);
		tianjiangAlert = (RelativeLayout) findViewById(R.id.tianjiangAlert);
		cart_alert_bg = (LinearLayout) findViewById(R.id.cart_alert_bg);
		for_you_tuijian = (RollPagerView) findViewById(R.id.for_you_tuijian);
		light_rotate = (ImageView) findViewById(R.id.light_rotate);
		alert_title = (TextView) findViewById(R.id.alert_title);
		alert_pro_img = (ImageView) findViewById(R.id.alert_pro_img);
		sure_success_btn = (ImageView) findViewById(R.id.sure_success_btn);
		recormend = (LinearLayout) findViewById(R.id.recormend);
		toAllTuijian = (TextView) findViewById(R.id.toAllTuijian);
		xruiIcon = (ImageView) findViewById(R.id.xruiIcon);
		bubble = (BubbleLayout) findViewById(R.id.bubble);
		bubbleText = (TextView) findViewById(R.id.bubbleText);
		sale_progress = (ProgressBar) findViewById(R.id.sale_progress);
		cut_records = (WrapListView) findViewById(R.id.cut_records);
		hasCutNum = (TextView) findViewById(R.id.hasCutNum);
		kanjia_price = (TextView) findViewById(R.id.kanjia_price);
		inviteBtn = (TextView) findViewById(R.id.inviteBtn);
		kanjia_time = (TextView) findViewById(R.id.kanjia_time);
		proTitle = (TextView) findViewById(R.id.proTitle);
		cut_not_in_box = (LinearLayout) findViewById(R.id.cut_not_in_box);
		cut_in_box = (LinearLayout) findViewById(R.id.cut_in_box);
		cut_status_icon = (ImageView) findViewById(R.id.cut_status_icon);
		cut_status_text = (TextView) findViewById(R.id.cut_status_text);
		cut_status_note = (TextView) findViewById(R.id.cut_status_note);
		look_other = (TextView) findViewById(R.id.look_other);
		proImg = (ImageView) findViewById(R.id.proImg);

		title_name.setText("砍价免费拿");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		systemSet = mySystemPre.getString("systemSet", "");
		try {
			systemSetObj = new JSONObject(systemSet);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * All HTTP replies come back here on the main thread, so the cases never run at the same time.
	 * Each case parses its own response buffer and ignores a reply whose result is not 0, apart
	 * from showing the message as a toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Detail reply: fills the product, progress, helper list and countdown, then requests
			// recommendations for this goodInfo id.
			case detailNum:
				try {
					String data = responseDetail.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						hasTianjiang = false;
						goodinfo = jsonObject.optJSONObject("data").optJSONObject("goodInfo");
						JSONObject cutPriceRecord = jsonObject.optJSONObject("data").optJSONObject("cutPriceRecord");
						// Cuts still needed = the required cutNum minus the cutNumber already
						// recorded on this record; for example, 30 − 12 gives 18.
						lackCutTimes = jsonObject.optJSONObject("data").optInt("cutNum")-cutPriceRecord.optInt("cutNumber");
						int cutStatus = jsonObject.optJSONObject("data").optInt("cutStatus");
						cutPriceId = jsonObject.optJSONObject("data").optString("cutPriceId");
						
						// Status 0 shows the in-progress box. Status 1 shows the result box plus
						// the success overlay with the rotating light. Status 2 shows the result
						// box with the sold-out text. Any other value leaves both boxes unchanged.
						if(cutStatus == 0){
							cut_not_in_box.setVisibility(View.GONE);
							cut_in_box.setVisibility(View.VISIBLE);
						}else if(cutStatus == 1){
							cut_not_in_box.setVisibility(View.VISIBLE);
							cut_in_box.setVisibility(View.GONE);
							
							light_rotate.startAnimation(operatingAnim);
							cart_alert_bg.setVisibility(View.VISIBLE);

							cutSuccessAlert.setVisibility(View.VISIBLE);

							cut_status_icon.setImageResource(R.drawable.smell);
							cut_status_text.setText("恭喜你！砍价成功");
							cut_status_note.setText("货品将在48小时内发出，届时可以前往订单中心查看");
						}else if(cutStatus == 2){
							cut_not_in_box.setVisibility(View.VISIBLE);
							cut_in_box.setVisibility(View.GONE);
							
							cut_status_icon.setImageResource(R.drawable.cry);
							cut_status_text.setText("很抱歉，该商品已被砍完");
							cut_status_note.setText("获得一张砍价神券，下次砍价必出砍价券");
						}
						
						String tuiJianUrl = baseUrl
								+ "/goodinfo/apprecommend/page" + "?pageNo="
								+ pageNo + "&pageSize=" + pageSize
								+ "&goodInfoId="
								+ goodinfo.optString("id")+"&appkey="+appkey;
						responseTuiJian = new StringBuilder();
						UiUtils.sendHttpRequest(tuiJianUrl, getTuiJian, "GET",
								responseTuiJian, myHandler);

						Picasso.with(CutOrderDetail.this)
								.load(goodinfo.optString("imgpath"))
								.placeholder(R.drawable.zheng_zhangwei)
								.into(proImg);
						Picasso.with(CutOrderDetail.this)
								.load(goodinfo.optString("imgpath"))
								.placeholder(R.drawable.zheng_zhangwei)
								.into(alert_pro_img);
						proTitle.setText(goodinfo.optString("title"));
						alert_title.setText("恭喜你！0元获得了"
								+ goodinfo.optString("title"));

						// Progress is the percentage of the value already cut: with cutGoodsValue
						// 120 and remainingCutPrice 30, it is 100 − 30/120×100 = 75.
						sale_progress
								.setProgress((int) (100-Float.parseFloat(jsonObject
										.optJSONObject("data").optString("remainingCutPrice"))/Float.parseFloat(jsonObject
												.optJSONObject("data").optString("cutGoodsValue"))*100));

						hasCutNum.setText("已砍"+
								jsonObject.optJSONObject("data").optString(
										"saveNum")
								+ "/"
								+ jsonObject.optJSONObject("data").optString(
										"cutActNum") + "件");

						// 动态生成助力列表
						dataList = cutPriceRecord.optJSONArray("cutPriceRecordDetails");
						// The same array is kept in dataList so that lookMore can re-render it
						// later with showAll set.
						cutData(cutPriceRecord.optJSONArray("cutPriceRecordDetails"));
						//幸运值判断
						double cutDeg = 100-Float.parseFloat(jsonObject
								.optJSONObject("data").optString("remainingCutPrice"))/Float.parseFloat(jsonObject
										.optJSONObject("data").optString("cutGoodsValue"))*100;
						// The same percentage is compared with the lucky threshold: 75 against
						// lucky 0.6 (60) turns hasTianjiang on and changes the bubble text and
						// colour. This reply is processed after the settings case has set lucky.
						if(cutDeg>=lucky*100){
							hasTianjiang = true;
							bubbleText.setText("哇哦，天降祥瑞！点击查看进度>>");
							bubbleText.setTextColor(0xffef7600);
						}
						//砍掉的钱数
						float f = Float.parseFloat(jsonObject
								.optJSONObject("data").optString("cutGoodsValue"))-Float.parseFloat(jsonObject
								.optJSONObject("data").optString("remainingCutPrice"));
						// The float difference is rounded half-up to two decimals before display,
						// so 120 − 45.5 shows as 74.5.
						float f1 = new BigDecimal(f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						kanjia_price
								.setText(Html
										.fromHtml("已砍" + "<font color='#e31436'>"
												+ f1 
												+ "</font>元，还剩"
												+ "<font color='#e31436'>"
												+ jsonObject
														.optJSONObject("data")
														.optString(
																"remainingCutPrice")
												+ "</font>元"));
						// A repeated detail reply cancels the previous countdown first, so only
						// one timer updates kanjia_time.
						if (countDownTimer != null) {
							countDownTimer.cancel();
						}
						try {
							final long timer = UiUtils.dateToStamp(jsonObject
									.optJSONObject("data").optString("endTime"));
							long longTime = timer
									- System.currentTimeMillis();
							final TextView daojishi = kanjia_time;
							// The timer runs only if the end time is still ahead, ticking every
							// second with the remaining time. Otherwise the zero text is shown at
							// once.
							if (longTime > 0) {
								countDownTimer = new CountDownTimer(longTime,
										1000) {
									int num = 9;

									@Override
									public void onTick(long leftTimes) {
										num--;
										if (num < 0) {
											num = 9;
										}
										daojishi.setText(Html
												.fromHtml("还剩"
														+ "<font color='#e31436'>"
														+ TimeTools
																.getCountTimeByLong(leftTimes)
														+ "</font>到期"));
									}

									@Override
									public void onFinish() {
										daojishi.setText(Html
												.fromHtml("还剩"
														+ "<font color='#e31436'>00:00:00</font>到期"));
									}
								};
								countDownTimer.start();
							} else {
								daojishi.setText(Html
										.fromHtml("还剩"
												+ "<font color='#e31436'>00:00:00</font>到期"));
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {
						UiUtils.showToast(CutOrderDetail.this,
								jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Settings reply. The detail request is fired first; because it answers through this
			// same handler, its case can only run after this one has returned and lucky has been
			// set.
			case setNum:
				String url = baseUrl
						+ "/goodCut/readGoodCutDetailByOneSelf?cutPriceRecordId="
						+ info+"&appkey="+appkey;
				responseDetail = new StringBuilder();
				UiUtils.sendHttpRequest(url, detailNum, "GET", responseDetail,
						myHandler);

				try {

					String data = responseSet.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						lucky = jsonObject.getJSONObject("data")
								.getDouble("lucky");
						// Moves the bubble's triangle by 280 × lucky − 140 dp, which is 0 at lucky
						// 0.5 and 70 dp at lucky 0.75.
						int offset = UiUtils.dipToPx(
								CutOrderDetail.this,
								(int) (280 * lucky - 140));
						bubble.setTriangleOffset(offset);
						
						shareWay = jsonObject.getJSONObject("data").getInt("shareWay");
						
						// luckySwitch 0 shows the bubble and its icon; any other value hides both.
						if (jsonObject.getJSONObject("data").getInt(
								"luckySwitch") == 0) {
							bubble.setVisibility(View.VISIBLE);
							xruiIcon.setVisibility(View.VISIBLE);
							RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) xruiIcon
									.getLayoutParams();
							// The icon's right margin is 280 × (1 − lucky) − 17 dp: at lucky 0.75
							// it is 53 dp.
							lp.setMargins(
									0,
									0,
									UiUtils.dipToPx(
											CutOrderDetail.this,
											(int) (280*(1-lucky)-17)), 0);
							xruiIcon.setLayoutParams(lp);
						} else {
							bubble.setVisibility(View.GONE);
							xruiIcon.setVisibility(View.GONE);
						}
					} else {
						UiUtils.showToast(CutOrderDetail.this,
								jsonObject.optString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			// Token reply: the whole data string becomes koulingToken, the text that is copied or
			// shared.
			case setTokenNum:
				try {

					String data = responseToken.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						koulingToken = jsonObject.optString("data");
						String content = koulingToken;
						// Takes the 19 characters that follow the first "$hkd$" marker. If that
						// window holds a second marker, the first 14 characters become kouling. A
						// 14-character code followed directly by the closing 5-character marker
						// fills the window exactly.
						if (content.indexOf("$hkd$") != -1) {
							String contentNew = content.substring(
									content.indexOf("$hkd$") + 5,
									content.indexOf("$hkd$") + 24);
							if (contentNew.indexOf("$hkd$") != -1) {
								kouling = contentNew.substring(0, 14);
							}
						}
					} else {
						UiUtils.showToast(CutOrderDetail.this,
								jsonObject.optString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
				
			// Recommendation reply: stores goodInfoList and passes the total "records" count,
			// which decides whether the section is shown at all.
			case getTuiJian:
				try {
					String tuijianData = responseTuiJian.toString();
					JSONObject jsonObjectCom = new JSONObject(tuijianData);
					int resultCom = jsonObjectCom.optInt("result");
					if (resultCom == 0) {
						tuijianList = jsonObjectCom.optJSONArray("goodInfoList");
						// 动态生成推荐列表
						tuijianForYou(jsonObjectCom.optInt("records"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * 该方法是填充底部列表
	 */
	private void cutData(JSONArray list) {
		// A null list leaves the current rows in place.
		if (list != null) {
			int num = list.length();
			// Five or fewer rows are always shown in full. Longer lists show only five plus the
			// lookMore box until showAll is set; for example, 8 rows show 5.
			if (list.length() <= 5) {
				lookMoreBox.setVisibility(View.GONE);
			} else {
				if (showAll) {
					lookMoreBox.setVisibility(View.GONE);
				} else {
					lookMoreBox.setVisibility(View.VISIBLE);
					num = 5;
				}
			}

			// The shared bean list is cleared and a new adapter is built on each call, so
			// re-rendering replaces the rows instead of adding to them.
			cutRecordBeanList.clear();
			for (int i = 0; i < num; i++) {
				JSONObject obj = list.optJSONObject(i);
				CutBean bean = new CutBean();
				bean.cutPrice = obj.optString("cutPrice");
				bean.cutUserId = obj.optString("cutUserId");
				bean.user = obj.optJSONObject("user");
				cutRecordBeanList.add(bean);
			}
			adapter = new CutRecordAdapter(CutOrderDetail.this, cutRecordBeanList);
			cut_records.setAdapter(adapter);
		}
	}

	/**
	 * 填充猫猫为你推荐列表数据
	 */
	public void tuijianForYou(int allNum) {
		// A total of zero hides the whole recommendation block; otherwise the goods are mapped to
		// SearchBeans and paged six per page.
		if (allNum > 0) {
			List<HomeNewsBean> templateList = new ArrayList<HomeNewsBean>();
			List<SearchBean> newsBeanReMaiList_new = new ArrayList<SearchBean>();
			// A missing or mistyped field throws JSONException, which drops only that item, so
			// pages are built from the items that parsed.
			for (int i = 0; i < tuijianList.length(); i++) {
				SearchBean newsBeanReMai = new SearchBean();
				try {
					JSONObject jsonObject = tuijianList.getJSONObject(i);
					newsBeanReMai.stock = jsonObject.getInt("warestock1");
					newsBeanReMai.promotionTags = jsonObject
							.getJSONArray("promotionTags");
					newsBeanReMai.overseaFlag = jsonObject
							.getInt("overseaFlag");
					newsBeanReMai.dutyFreeFlag = jsonObject
							.getInt("dutyFreeFlag");
					newsBeanReMai.limitBuyFlag = jsonObject
							.getInt("limitBuyFlag");
					newsBeanReMai.goodsLabels = jsonObject
							.getJSONArray("goodsLabels");
					newsBeanReMai.originalPrice = jsonObject
							.getDouble("originalPrice");

					newsBeanReMai.limitStatus = 0;
					newsBeanReMai.b2cOriginalPrice = "0";
					// When systemSetObj is null the copywriting settings fall back to 0 and "".
					newsBeanReMai.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
					newsBeanReMai.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
					newsBeanReMai.tradeImg = jsonObject.getString("imgpath");
					newsBeanReMai.tradeTitle = jsonObject.getString("title");
					newsBeanReMai.price = jsonObject.getDouble("price");
					newsBeanReMai.trade_id = jsonObject.getInt("id");

					newsBeanReMaiList_new.add(newsBeanReMai);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Six goods per page; for 14 goods, ceil(14/6) = 3 pages holding items 0–5, 6–11 and
			// 12–13, and the last page takes whatever remains.
			int page = (int) Math.ceil(newsBeanReMaiList_new.size() * 1.0 / 6);
			for (int i = 0; i < page; i++) {
				HomeNewsBean newsBean = new HomeNewsBean();
				if (i == page - 1) {
					newsBean.newsBeanReMaiList = newsBeanReMaiList_new.subList(
							i * 6, newsBeanReMaiList_new.size());
				} else {
					newsBean.newsBeanReMaiList = newsBeanReMaiList_new.subList(
							i * 6, (i + 1) * 6);
				}
				newsBean.page = i;
				templateList.add(newsBean);
			}
			LayoutParams tuijianHeight = for_you_tuijian.getLayoutParams();
			for_you_tuijian.setPlayDelay(0);
			for_you_tuijian.setAnimationDurtion(0);
			for_you_tuijian.setAdapter(new ForYouTuijianAdapter(templateList));
			// Three or fewer goods fill a single row, so the pager is shrunk to 213 dp.
			if (newsBeanReMaiList_new.size() <= 3) {
				tuijianHeight.height = UiUtils.dipToPx(
						CutOrderDetail.this, 213);
				for_you_tuijian.setLayoutParams(tuijianHeight);
			}
			// The request asks for pageSize 24, so a larger total shows the link to the full list.
			if (allNum > 24) {
				toAllTuijian.setVisibility(View.VISIBLE);
			}
			// Page dots are shown only when there is more than one page to swipe.
			if (page > 1) {
				for_you_tuijian.setHintView(new ColorPointHintView(
						CutOrderDetail.this, 0xffe31436, 0x2a000000));
			} else {
				for_you_tuijian.setHintView(null);
			}
		} else {
			recormend.setVisibility(View.GONE);
		}
	}

	// 猫猫为你推荐
	private class ForYouTuijianAdapter extends StaticPagerAdapter {

		private List<HomeNewsBean> templates;

		public ForYouTuijianAdapter(List<HomeNewsBean> newsBean) {
			templates = newsBean;
		}

		/**
		 * Inflates a new page for each call: a three-column grid bound to that page's goods and
		 * page index.
		 */
		@Override
		public View getView(ViewGroup container, final int position) {
			TuijianViewHolder modelReMai = new TuijianViewHolder();
			View convertView = View.inflate(
					CutOrderDetail.this,
					R.layout.pro_detail_tuijian, null);
			modelReMai.home_pro_item = (WrapGridView) convertView
					.findViewById(R.id.home_remaipro_item);
			modelReMai.home_pro_item.setNumColumns(3);
			ProDetailTuijianAdapter tradeAdapter = new ProDetailTuijianAdapter(
					CutOrderDetail.this, templates.get(position).newsBeanReMaiList,
					3, templates.get(position).page);
			modelReMai.home_pro_item.setAdapter(tradeAdapter);

			modelReMai.home_pro_item
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position1, long id) {

							// position is the pager page and position1 the cell within that page's
							// sublist, so both are needed to find the clicked good.
							String proData = String.valueOf(templates
									.get(position).newsBeanReMaiList
									.get(position1).trade_id);
							
							String proTitle = templates
									.get(position).newsBeanReMaiList
									.get(position1).tradeTitle;
							
							double proPrice = templates
									.get(position).newsBeanReMaiList
									.get(position1).price;
							
							// Logs the view with the price truncated to int (59.9 becomes 59),
							// then opens ProDetail with the good's id as "proData".
							TCAgent.onViewItem(proData, "商品", proTitle, new Double(proPrice).intValue());

							Intent intent = new Intent(CutOrderDetail.this,
									ProDetail.class);
							Bundle bundle1 = new Bundle();
							bundle1.putString("proData", proData);
							intent.putExtras(bundle1);
							startActivity(intent);
						}
					});

			return convertView;
		}

		@Override
		public int getCount() {
			return templates.size();
		}

		private class TuijianViewHolder {
			public WrapGridView home_pro_item;
		}
	}
}
