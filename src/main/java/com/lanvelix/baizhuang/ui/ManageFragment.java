/*
 * Hosts the app's five main tabs in R.id.fragment_all and draws the bottom bar, badges and a stack
 * of full-screen overlays above them. Network work goes through sendHttpRequest, which fills a
 * StringBuilder field on a worker thread and then posts a message code to myHandler. myHandler
 * parses the response on the main thread and updates views. Entering the home tab drives a chain
 * of steps: the app popup, then a one-time version check, then the new-user gift. Each step's
 * handler or close button starts the next. The login JSON, userId and token are read from the
 * userInfo preferences on create and on every resume. mContent and whitch_fragment track which tab
 * is showing. A buy-record carousel and a clipboard token check also run from here.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.UpdataAdapter;
import com.lanvelix.baizhuang.bean.UpdataBean;
import com.lanvelix.baizhuang.fragment.BuyCartFragment;
import com.lanvelix.baizhuang.fragment.ClassifyFragment;
import com.lanvelix.baizhuang.fragment.HomeFragment;
import com.lanvelix.baizhuang.fragment.MessageListFragment;
import com.lanvelix.baizhuang.fragment.UserFragment;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.MD5Util;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses the framework android.app.Fragment API through getFragmentManager, so every fragment hosted
 * here must extend android.app.Fragment, not the support-library type.
 */
@SuppressWarnings("deprecation")
public class ManageFragment extends Activity {
	
	private static final int REQUEST_CODE_SCAN = 0;
	
	/**
	 * Message code for the newpacks (gift status) response. Together with the other final int
	 * codes below (3, 4, 5, 7, 8, 9, 10, 11), it picks a branch in myHandler, so the codes must
	 * stay distinct.
	 */
	private final int new_people_num=4;
	
	// 定义Fragment实例
	private ClassifyFragment classifyFragment;
	private HomeFragment homeFragment;
	private BuyCartFragment buyCartFragment;
	private UserFragment userFragment;
	private MessageListFragment messageListFragment;
	/**
	 * The fragment now shown in fragment_all. switchContent changes it, and it stays null when
	 * onCreate adds nothing: the cart tab while logged out, or an unknown tabTo.
	 */
	private Fragment mContent;
	
	private LayoutInflater mInflater;
	
	// 定义导航栏按钮
	private LinearLayout tabToClassify;
	private LinearLayout tabToHome;
	private LinearLayout tabToUser;
	private FrameLayout tabToBuyCart;
	private FrameLayout tabToNews;
	// 购物车数量
	private TextView framentCartNum;
	//未读消息数
	private TextView newsNum;
	// 碎片管理者
	FragmentManager fragmentManager = getFragmentManager();
	// 回到顶部
	private ImageView to_top;

	// 导航栏按钮对象
	private ImageView home_img;
	private ImageView classify_img;
	private ImageView cart_img;
	private ImageView user_img;
	private ImageView news_img;
	private TextView home_text;
	private TextView classify_text;
	private TextView cart_text;
	private TextView user_text;
	private TextView news_text;

	// 默认打开首页
	private String tabTo = "home";

	// sp
	private SharedPreferences myPre;
	// 二次点击退出程序
	private int backClickNum = 1;
	// 用户user
	private String user;
	// 用户id
	private String userId = "";
	// 用户token
	private String token = "";
	/**
	 * Parsed form of user, rebuilt at each cart check. A stored user whose JSON lacks phoneNumber
	 * is not let into the cart and is sent to login instead.
	 */
	private JSONObject userInfo;

	private RelativeLayout tuishouAlert;

	private TextView tuishouAlertBtn;

	private ImageView tuishouAlertIcon;

	private TextView tuishouAlertText;

	private TextView tuishouAlertTitle;

	// 获取新人礼包判断
	private boolean newShow = true;
	/**
	 * newShow and newShowLogin let the gift popup open by itself at most once. The logged-out
	 * paths test and clear only newShow. The newpacks response clears both and opens the popup if
	 * either is still true.
	 */
	private boolean newShowLogin =true;
	private RelativeLayout updata_alert_bg;
	/**
	 * Set before the version request is sent, so /appinfo/last is fetched once per activity
	 * instance. Later passes through the home chain go straight to the gift step.
	 */
	private boolean hasGetUpdate = false;
	/**
	 * Guards the home popup request the same way: only the first home-tab entry fetches it, and
	 * later entries skip to the version or gift step.
	 */
	private boolean hasGetAlert = false;
	private RelativeLayout gift_bag_alert;
	private ImageView close_gift_bag_alert;
	private ImageView get_gift_bag; // 新人礼包图标
	private RelativeLayout get_gift_bag_box; // 礼包图标盒子
	private ImageView newPeopleCoupon; // 新用户赠送的优惠券
	private ImageView close_updata_alert;
	private TextView get_new_people_gift;
	// 更新按钮
	private TextView updata_btn;
	private LinearLayout store_tip_box; // 门店提示信息
	private LinearLayout set_tip_box; // 设置提示信息
	private ImageView user_head_img; // 用户头像
	private final int get_gift_num=3;
	private final int getCart = 5;
	private final int getUpdateStatus = 7;
	private final int getAlertStatus = 8;
	private final int getNewPeopleStatus = 9;
	private final int new_send_num = 10;
	private final int  buy_record_num=11;
	private LinearLayout home_tip_box; // 首页提示盒子
	private LinearLayout cart_tip_box; // 购物车提示盒子
	private WrapListView updata_text_listView;//更新文本列表
	// 当前显示的碎片
	private String whitch_fragment = "home";
	
	//网络标识，存储地址
	private String baseUrl;
	//appkey
	private String  appkey;
	// 全局变量，保存购物车数量
	private MyApplication app;
	/**
	 * Separate preference file holding the cached systemSet JSON and sendCouponTime. myPre
	 * (userInfo) holds the login data and the one-time tip flags.
	 */
	SharedPreferences mySystemPre;
	private String systemSet;
	private TextView order_to_luck;
	private LinearLayout system_note;
	private ImageView system_note_close;
	/**
	 * Position in buyUserList of the entry the carousel writes next. It wraps to 0 after the last
	 * entry; with 3 entries it runs 0, 1, 2, 0.
	 */
	private int index=0;
	private RelativeLayout luckDrawBox;
	private LinearLayout alert_type1;
	private ImageView alert_type2;
	private TextView type_1_title;
	private TextView type_1_con;
	private TextView buyHisName;//购买历史盒子
	private CircleImageView buyHisImg;//购买历史盒子
	private LinearLayout buyHisBox;//购买历史盒子
	private RelativeLayout sendCoupon;//优惠券弹窗
	private LinearLayout sendCouponList;//优惠券列表
	// 购买记录隐藏后的等待时间
	int mDelayTime=2000;
	// 购买记录显示时间
	int recordShowTime=2000;
	/**
	 * Set from the data array of a successful buy-record response. The carousel reads name and
	 * imgPath from each object in it.
	 */
	private JSONArray buyUserList;
	/**
	 * Becomes false after the first startBuyHis call. Later calls then cancel the pending carousel
	 * run before posting, so only one timer chain is queued.
	 */
	private boolean isNew= true;
	/**
	 * Becomes true only after a successful buy-record response; until then startBuyHis does
	 * nothing.
	 */
	private boolean openBuyRecord=false;;
	// 购买记录是否显示
	private boolean recordIsShow = false;
	// 购买记录轮播定时器
	private Handler  TimerHandler =new Handler();
	private ImageView close_send_coupon;
	/**
	 * One builder shared by every "logged in elsewhere" dialog. Each use sets the message and
	 * button again before show() builds a new dialog.
	 */
	private AlertDialog.Builder alertDialog ;
	// 是否已获取读取手机状态权限，用于获取imei
	private boolean hasPermission=false;
	private final int REQUEST_PERMISSIONS = 1001;
	
	private JSONObject systemSetData;
	/**
	 * Parsed from the systemSet string in mySystemPre. Only buyRecordTime and buyRecordFlag are
	 * read from it here.
	 */
	private JSONObject systemSetObj;
/******************购买记录轮播定时开始*********************************************************************************/
	Runnable myTimerRun = new Runnable() {
			   // Alternates between two phases, and each phase posts the next run only after its
			   // 1000 ms fade has ended. The hidden phase fills the box and fades it in; the shown
			   // phase fades it out.
			   public void run() {
				   // recordIsShow false means the box is hidden: it gets the entry at index and
				   // fades to full opacity.
				   if(!recordIsShow){
					buyHisName.setText(buyUserList.optJSONObject(index).optString("name"));
					Picasso.with(ManageFragment.this).load(buyUserList.optJSONObject(index).optString("imgPath")).into(buyHisImg);
					buyHisBox.animate().alpha(1).setDuration(1000).setListener(new AnimatorListenerAdapter() {

								@Override
								public void onAnimationEnd(Animator animation) {
									recordIsShow = true;
									// Advances index with wrap-around, so the next phase writes
									// the following entry.
									if(index==(buyUserList.length()-1)){
										index=0;
									}else{
										index++;
									}
									  //handler自带方法实现定时器
									TimerHandler.removeCallbacks(myTimerRun);
									// The box stays visible for recordShowTime (2000 ms) before
									// the fade-out phase runs.
									TimerHandler.postDelayed(myTimerRun, recordShowTime);
								}
						    });
				   	}else{
				   		buyHisBox.animate().alpha(0).setDuration(1000).setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									// Writes the entry at the current index while the box is
									// invisible, then marks it hidden and advances index again.
									buyHisName.setText(buyUserList.optJSONObject(index).optString("name"));
									Picasso.with(ManageFragment.this).load(buyUserList.optJSONObject(index).optString("imgPath")).into(buyHisImg);
									recordIsShow = false;
									if(index==(buyUserList.length()-1)){
										index=0;
									}else{
										index++;
									}
									TimerHandler.removeCallbacks(myTimerRun);
									// The box stays hidden for mDelayTime, which onCreate may
									// replace with buyRecordTime seconds from systemSet.
									TimerHandler.postDelayed(myTimerRun, mDelayTime);
								}
						    });
				   }
				}
	  };
/******************购买记录轮播定时结束*********************************************************************************/
	/**
	 * 开启购买历史轮播
	 * @param buyHisName
	 * @param buyHisImg
	 * @param buyHisBox
	 */
	public void startBuyHis(TextView buyHisName,CircleImageView buyHisImg,LinearLayout buyHisBox){
		// Does nothing until buy_record_num has set openBuyRecord, so a call that comes before
		// that response starts no carousel. The views passed in replace the fields the runnable
		// writes to. The first run waits mDelayTime: 2000 ms with no systemSet, and 3000 ms when
		// buyRecordTime is 3.
		if(openBuyRecord){
			//开启定时器
			if(!isNew){
				TimerHandler.removeCallbacks(myTimerRun);
			}
			isNew = false;
			this.buyHisName = buyHisName;
			this.buyHisImg = buyHisImg;
			this.buyHisBox = buyHisBox;
			TimerHandler.postDelayed(myTimerRun, mDelayTime);
		}
	}
	
	/**
	 * 安卓6.0动态获取需要的权限
	 */
	private void initPermission(){
        // Asks for both storage permissions and phone-state together. The check looks only at
        // READ_PHONE_STATE; when that is already granted, nothing is requested and hasPermission
        // is set at once.
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(ManageFragment.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Both branches send the same request, so the rationale answer does not change what
            // happens.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(ManageFragment.this,Manifest.permission.READ_PHONE_STATE)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(ManageFragment.this,Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(ManageFragment.this,permissions,REQUEST_PERMISSIONS);
            }else{
                ActivityCompat.requestPermissions(ManageFragment.this,permissions,REQUEST_PERMISSIONS);
            }
        }else {
        	hasPermission = true;
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions, @NonNull int[] grantResults) {
   	// Handles only the code that initPermission uses. The outcome updates hasPermission, which
   	// onDestroy reads before sending the device identifier.
   	switch (requestCode) {
           case REQUEST_PERMISSIONS:
               // Only the second result, READ_PHONE_STATE, decides hasPermission, because it
               // is the second entry of the requested array.
               if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                   //获取imei
            	   hasPermission = true;
               }else {
            	   hasPermission = false;
              }
               break;
       }
	}
	
	/**
	 * 获取手机的imei号
	 * @return
	 */
	@SuppressLint("NewApi")
	private String getPhoneIMEI(){
	     // Calls getImei from API 26 up and getDeviceId below that. A SecurityException when the
	     // permission is missing is swallowed, and null is returned.
	     TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
	     String imeiStr = null;
	     try {
	         imeiStr = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
	     } catch (SecurityException e) {
	     }
	     return imeiStr;
	}
	
	// 定义接受server线程返回值的Handler
	private Handler myHandler = new Handler() {
		// Built with the no-argument Handler constructor while the activity is being constructed,
		// so it runs on the main looper and every branch may touch views. Each branch reads the
		// StringBuilder field that its request filled. A new request of the same kind must not
		// replace that field before this message arrives.
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// msg的what参数代表当前回调的请求码，我们可以用请求码对控件进行不同操作
			switch (msg.what) {
				//点击领取按钮
				case get_gift_num:
					// Whatever the claim result, a coupon popup request is sent first. It carries
					// the stored sendCouponTime, or -1 when none has been saved yet.
					try {
						String data =response_get_gift.toString();
						JSONObject	jsonObjectData = new JSONObject(data);
						int result = jsonObjectData.optInt("result");
						response_new_send = new StringBuilder();
						String sendCouponTime = mySystemPre.getString("sendCouponTime", "-1");
						String popupCouponUrl = baseUrl+"/coupon/popuplist?userId="+userId+"&time="+sendCouponTime+"&appkey="+appkey;
						 sendHttpRequest(popupCouponUrl, new_send_num, "GET", response_new_send);
						
						// Result 0 hides both the popup and the gift icon, and 1 hides only the
						// popup. 3 (already claimed) removes the icon box and lowers to_top to 65
						// dip. 400 means the login is no longer valid.
						if(result ==0){
							// 领取成功
							UiUtils.showToast(ManageFragment.this, "领取成功");
							gift_bag_alert.setVisibility(View.GONE);
							get_gift_bag.setVisibility(View.GONE);
						}else if(result ==1){
							// 领取失败
							UiUtils.showToast(ManageFragment.this, "领取失败");
							gift_bag_alert.setVisibility(View.GONE);
						}else if(result ==3){
							// 已经领取过
							UiUtils.showToast(ManageFragment.this, "您已领取该新人礼包，请勿重复领取");
							// 移除新用户提示
							get_gift_bag_box.setVisibility(View.GONE);
							// 移动回到顶部
							setTopMargin(65);
							gift_bag_alert.setVisibility(View.GONE);
						}else if (result == 400) {
							// 在其他设备登录或登录失效
							SharedPreferences loginPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor e_userInfo = loginPre.edit();
							e_userInfo.putString("user", "");
							e_userInfo.commit();
							alertDialog.setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Saves buyCart as the page to open after login, then starts
									// LoginActivity.
									SharedPreferences afterLogin = getSharedPreferences(
											"afterLogin", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = afterLogin
											.edit();
									editor.putString("whichClass", "buyCart");
									editor.commit();
									Intent intent = new Intent(
											ManageFragment.this,
											LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					}catch(JSONException e){
						e.printStackTrace();
					}
					break;
				// 获取新人礼包状态
				case new_people_num:
					try {
						String data =response_new_people.toString();
						JSONObject	jsonObjectData = new JSONObject(data);
						int result = jsonObjectData.optInt("result");
						// Result 0 means the gift can still be claimed: the icon box shows and
						// to_top moves up to 135 dip to clear it.
						if (result == 0) {
							get_gift_bag_box.setVisibility(View.VISIBLE);
							setTopMargin(135);
							// The popup opens by itself only on the first such response. Later
							// ones leave it closed, though tapping the icon still opens it.
							if (newShow||newShowLogin) {
								newShow = false;
								newShowLogin = false;
								gift_bag_alert.setVisibility(View.VISIBLE);
							}else{
								gift_bag_alert.setVisibility(View.GONE);
							}
						}else{
							get_gift_bag_box.setVisibility(View.GONE);
							// 移动回到顶部
							setTopMargin(65);
							gift_bag_alert.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 购物车数量
				case getCart:
					try {
						String data =getCartData.toString();
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						if (result == 0) {
							// The total is kept in MyApplication so setCartNum can redraw the
							// badge later without a request.
							app.setAllCartNum(jsonObject.optInt("total"));
							if (jsonObject.optInt("total") != 0) {
								boolean isFirstOpen = myPre.getBoolean("isFirstOpenCart",true);
								framentCartNum.setText(jsonObject.optInt("total") + "");
								framentCartNum.setVisibility(View.VISIBLE);
								// The cart tip is hidden, and isFirstOpenCart saved as false, only
								// when a non-zero count arrives while the cart tab is active and
								// the flag is still true.
								if (whitch_fragment.equals("cart")&&isFirstOpen) {
									cart_tip_box.setVisibility(View.GONE);
									SharedPreferences.Editor e_isFirstOpen = myPre.edit();
									e_isFirstOpen.putBoolean("isFirstOpenCart",false);
									e_isFirstOpen.commit();
								}
							} else {
								framentCartNum.setVisibility(View.GONE);
							}
						} else if (result == 400) {
							// 在其他设备登录或登录失效
							SharedPreferences loginPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor e_userInfo = loginPre.edit();
							e_userInfo.putString("user", "");
							e_userInfo.commit();
							alertDialog.setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									SharedPreferences afterLogin = getSharedPreferences(
											"afterLogin", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = afterLogin
											.edit();
									editor.putString("whichClass", "buyCart");
									editor.commit();
									Intent intent = new Intent(
											ManageFragment.this,
											LoginActivity.class);
									startActivity(intent);
								}
							}).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// 版本更新内容
				case getUpdateStatus:
					try {
						String data =getUpdateData.toString();
						JSONObject jsonObject = new JSONObject(data);
						if (jsonObject.optInt("result")==0) {
							// 成功
							JSONObject appinfo = jsonObject.getJSONObject("appinfo");
							// appCode is compared with the installed versionCode. With appCode 12
							// and versionCode 11 the update dialog opens; with 11 or less the
							// chain moves on to the gift step.
							int appCode = appinfo.getInt("appCode");
							String appVersionName =	appinfo.getString("appVersionName");
							PackageInfo info = null;
							PackageManager manager = getPackageManager();
							try {
								info = manager.getPackageInfo(getPackageName(), 0);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							if (appCode > info.versionCode) {
								updata_alert_bg.setVisibility(View.VISIBLE);
								// des holds change notes separated by #, so "Faster login#New
								// cart" fills two rows in updata_text_listView.
								String[] arrayStr = appinfo.getString("des").split("#");
								List<UpdataBean> updataList = new ArrayList<UpdataBean>();
								 for (int i=0;i<arrayStr.length;i++){
									 UpdataBean updataObj =new UpdataBean();
									 updataObj.news = arrayStr[i];
									 updataList.add(updataObj);
								 }
								  UpdataAdapter updataAdapter = new UpdataAdapter(ManageFragment.this,updataList);
								  updata_text_listView.setAdapter(updataAdapter);
							}else{
								// user holds the stored login JSON, and an empty string means
								// logged out. Logged-in users get a newpacks request; logged-out
								// users get the icon box and the one-time popup directly.
								if(!user.equals("")){
									response_new_people = new StringBuilder();
									 sendHttpRequest(baseUrl+"/user/newpacks/"+userId+"?appkey="+appkey, new_people_num, "GET", response_new_people);
								 }else{
									get_gift_bag_box.setVisibility(View.VISIBLE);
									// 移动回到顶部
									setTopMargin(135);
									if (newShow) {
										newShow = false;
										gift_bag_alert.setVisibility(View.VISIBLE);
									}else{
										gift_bag_alert.setVisibility(View.GONE);
									}
								 }
							}
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					break;
				// 系统弹窗请求
				case getAlertStatus:
					try {
						String data =getAlertData.toString();
						JSONObject	jsonObject = new JSONObject(data);
						// Any parse failure here, including a missing data object, lands in the
						// empty catch and stops the home chain for this pass.
						if(jsonObject.optInt("result")==0){
								String alertModifyTime=myPre.getString("alertModifyTime", "");
								// A popup is shown once per server modifyTime. When the stored
								// value matches, the popup is skipped and the chain goes to the
								// version check or, if that has already run, to the gift step.
								if(alertModifyTime.equals(jsonObject.optJSONObject("data").optString("modifyTime"))){
									if(!hasGetUpdate){
										hasGetUpdate = true;
										getUpdateData = new StringBuilder();
										 sendHttpRequest(baseUrl+"/appinfo/last?appkey="+appkey, getUpdateStatus, "GET", getUpdateData);
									  }else{
										  if(!user.equals("")){
											 response_new_people = new StringBuilder();
											 sendHttpRequest(baseUrl+"/user/newpacks/"+userId+"?appkey="+appkey, new_people_num, "GET", response_new_people);
										 }else{
											 get_gift_bag_box.setVisibility(View.VISIBLE);
											// 移动回到顶部
											 setTopMargin(135);
											 if (newShow) {
											 	newShow = false;
											 	gift_bag_alert.setVisibility(View.VISIBLE);
											 }else{
												 gift_bag_alert.setVisibility(View.GONE);
											 }
										}
									}
								}else{
									// popupSwitch 1 shows the popup and stores its modifyTime. The
									// chain then continues only when the user closes it through
									// system_note_close.
									if(jsonObject.optJSONObject("data").optInt("popupSwitch")==1){
										system_note.setVisibility(View.VISIBLE);
										// Type 2 is the text variant with title and content; any
										// other type loads data.image into the image variant.
										if(jsonObject.optJSONObject("data").optInt("type")==2){
											alert_type1.setVisibility(View.VISIBLE);
											type_1_title.setText(jsonObject.optJSONObject("data").optString("title"));
											String con = jsonObject.optJSONObject("data").optString("content");
											// Literal backslash-n pairs in the content become real
											// line breaks.
											type_1_con.setText(con.replace("\\n", "\n"));
										}else{
											alert_type2.setVisibility(View.VISIBLE);
											Picasso.with(ManageFragment.this).load(jsonObject.optJSONObject("data").optString("image")).into(alert_type2);
										}
										SharedPreferences.Editor e_userInfo = myPre.edit();
										e_userInfo.putString("alertModifyTime",jsonObject.optJSONObject("data").optString("modifyTime"));
										e_userInfo.commit();
									}else{
										
										system_note.setVisibility(View.GONE);
										if(!hasGetUpdate){
											hasGetUpdate = true;
											getUpdateData = new StringBuilder();
											 sendHttpRequest(baseUrl+"/appinfo/last?appkey="+appkey, getUpdateStatus, "GET", getUpdateData);
										  }else{
											  if(!user.equals("")){
												 response_new_people = new StringBuilder();
												 sendHttpRequest(baseUrl+"/user/newpacks/"+userId+"?appkey="+appkey, new_people_num, "GET", response_new_people);
											 }else{
												 get_gift_bag_box.setVisibility(View.VISIBLE);
												// 移动回到顶部
												 setTopMargin(135);
												 if (newShow) {
												 	newShow = false;
												 	gift_bag_alert.setVisibility(View.VISIBLE);
												 }else{
													 gift_bag_alert.setVisibility(View.GONE);
												 }
											}
										}
									}
								}
						 }
						} catch (Exception e) {
						}
					break;
				// 获取新人优惠券图片
				case getNewPeopleStatus:
					try {
						String data =getNewPeopleImg.toString();
						JSONObject	jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						String imgUrl = jsonObject.optString("data");
						if (result ==0) {
							// An empty data string leaves newPeopleCoupon as laid out; only a
							// non-empty URL is loaded.
							if (!imgUrl.equals("")) {
								Picasso.with(ManageFragment.this).load(imgUrl).into(newPeopleCoupon);
							}
						}
					} catch (Exception e) {
					}
				break;
				case new_send_num:
					try {
						String data =response_new_send.toString();
						JSONObject	jsonObject = new JSONObject(data);
						if(jsonObject.optInt("result")==0){
							// A non-empty couponList opens the popup. It also saves the current
							// time in milliseconds as sendCouponTime, which the next popuplist
							// request sends as its time value.
							if(jsonObject.optJSONArray("couponList").length()>0){
								sendCoupon.setVisibility(View.VISIBLE);
								SharedPreferences.Editor e_sendCouponTime = mySystemPre.edit();
								e_sendCouponTime.putString("sendCouponTime",System.currentTimeMillis()+"");
								e_sendCouponTime.commit();
								for (int i=0;i<jsonObject.optJSONArray("couponList").length();i++){
									JSONObject obj = jsonObject.optJSONArray("couponList").optJSONObject(i);
									// Each coupon inflates one send_coupon_item row with money and
									// a 买满…可用 condition line. Rows are appended to sendCouponList
									// without removing earlier ones.
									View view = mInflater.inflate(R.layout.send_coupon_item, null);// 得到子项布局view
									TextView sendCouponMoney = (TextView) view.findViewById(R.id.sendCouponMoney);// 通过view找到子项中的组件
									TextView sendCouponCondition = (TextView) view.findViewById(R.id.sendCouponCondition);
									sendCouponMoney.setText(obj.optString("money"));
									sendCouponCondition.setText("买满"+obj.optString("condition")+"可用");
									sendCouponList.addView(view);// 通过addview加入到layout
								}
							}else{
								sendCoupon.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
					}
					break;
				case buy_record_num:
					try {
						String data =getBuyRecord.toString();
						JSONObject	jsonObject = new JSONObject(data);
						if(jsonObject.optInt("result")==0){
							// Only arms the carousel and stores its data; nothing moves until
							// startBuyHis is called.
							openBuyRecord = true;
							buyUserList = jsonObject.optJSONArray("data");
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
			}
		}
	};
	
	
	
	/**
	 * Response buffers, one per request type. Each request site assigns a fresh builder to its
	 * field and passes that same object to sendHttpRequest. The matching myHandler branch reads
	 * the field when the completion message arrives.
	 */
	private StringBuilder getCartData;
	private StringBuilder getUpdateData;
	private StringBuilder getAlertData;
	private StringBuilder response_get_gift;
	private StringBuilder response_new_people;
	private StringBuilder getNewPeopleImg;
	private StringBuilder response_new_send;
	private StringBuilder getBuyRecord;

	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending carousel run so it does not touch views after the activity is gone.
		TimerHandler.removeCallbacks(myTimerRun);
		//app软件退出，将IMEI回调给媒介
		if(hasPermission){
			// With phone-state permission granted, the identifier from getPhoneIMEI goes through
			// MD5Util.md532 and is sent as muid to an external address, along with fixed app_type
			// and os values.
			StringBuilder responseWx = new StringBuilder();
			String muid =MD5Util.md532(getPhoneIMEI());
			UiUtils.sendHttpRequest("http://track.example/gdt.cgi?muid="+muid+"&app_type=HKD&os=android", 8, "GET", responseWx,myHandler);
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		  // Dropping the saved fragment state before super.onCreate stops the framework from
		  // re-creating fragments of a previous instance. Those would otherwise sit in
		  // fragment_all beside the new ones added below.
		  if (savedInstanceState != null) {  
              savedInstanceState.putParcelable("android:fragments", null);    
          }  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_fragment);
		//安卓6.0判断权限
		initPermission();
		alertDialog = new AlertDialog.Builder(this);
		//获取运行环境
		baseUrl=getResources().getString(R.string.baseurl);
		//获取appkey
		appkey=getResources().getString(R.string.appkey);
		// 获取变量
		app =  (MyApplication)getApplication();

		mInflater = LayoutInflater.from(this);
		
		tabToBuyCart = (FrameLayout) findViewById(R.id.tabToBuyCart);

		sendCouponList = (LinearLayout) findViewById(R.id.sendCouponList);
		sendCoupon = (RelativeLayout) findViewById(R.id.sendCoupon);
		updata_text_listView = (WrapListView) findViewById(R.id.updata_text_listView);
		// 弹窗更新按钮
		updata_btn = (TextView)findViewById(R.id.updata_btn);
		// 系统提示框
		system_note = (LinearLayout)findViewById(R.id.system_note);
		system_note_close = (ImageView)findViewById(R.id.system_note_close);
		// 未读消息数
		newsNum = (TextView)findViewById(R.id.newsNum);
		// 退手提示部分
		tuishouAlert = (RelativeLayout)findViewById(R.id.tuishouAlert);
		tuishouAlertBtn = (TextView)findViewById(R.id.tuishouAlertBtn);
		tuishouAlertIcon = (ImageView)findViewById(R.id.tuishouAlertIcon);
		tuishouAlertText = (TextView)findViewById(R.id.tuishouAlertText);
		tuishouAlertTitle = (TextView)findViewById(R.id.tuishouAlertTitle);
		 
		news_text = (TextView) findViewById(R.id.news_text);
		news_img = (ImageView) findViewById(R.id.news_img);
		
		tabToNews = (FrameLayout) findViewById(R.id.tabToNews);
		// 领取优惠券关闭
		close_send_coupon = (ImageView)findViewById(R.id.close_send_coupon);
		
		close_updata_alert = (ImageView) findViewById(R.id.close_updata_alert);
		// 获取导航按钮对象
		framentCartNum = (TextView) findViewById(R.id.framentCartNum);
		tabToClassify = (LinearLayout) findViewById(R.id.tabToClassify);
		tabToHome = (LinearLayout) findViewById(R.id.tabToHome);
		tabToUser = (LinearLayout) findViewById(R.id.tabToUser);
		// by打开what决定显示哪个按钮
		home_img = (ImageView) findViewById(R.id.home_img);
		classify_img = (ImageView) findViewById(R.id.classify_img);
		cart_img = (ImageView) findViewById(R.id.cart_img);
		user_img = (ImageView) findViewById(R.id.user_img);
		home_text = (TextView) findViewById(R.id.home_text);
		classify_text = (TextView) findViewById(R.id.classify_text);
		cart_text = (TextView) findViewById(R.id.cart_text);
		user_text = (TextView) findViewById(R.id.user_text);
		type_1_title = (TextView)findViewById(R.id.type_1_title);
		type_1_con = (TextView)findViewById(R.id.type_1_con);
		
		order_to_luck = (TextView)findViewById(R.id.order_to_luck);

		cart_tip_box = (LinearLayout) findViewById(R.id.cart_tip_box);
		alert_type1 = (LinearLayout)findViewById(R.id.alert_type1);
		alert_type2 = (ImageView)findViewById(R.id.alert_type2);
		user_head_img =  (ImageView) findViewById(R.id.user_head_img);
		
		home_tip_box = (LinearLayout)findViewById(R.id.home_tip_box);
		set_tip_box = (LinearLayout)findViewById(R.id.set_tip_box);
		store_tip_box=(LinearLayout)findViewById(R.id.store_tip_box);
		to_top= (ImageView) findViewById(R.id.to_top);
		
		gift_bag_alert = (RelativeLayout) findViewById(R.id.gift_bag_alert);
		
		luckDrawBox = (RelativeLayout)findViewById(R.id.luckDrawBox);
		// 新用户赠送的优惠券
		newPeopleCoupon = (ImageView)findViewById(R.id.newPeopleCoupon);
		// 更新自定义dialog
		updata_alert_bg = (RelativeLayout) findViewById(R.id.updata_alert_bg);
		close_gift_bag_alert = (ImageView) findViewById(R.id.close_gift_bag_alert);
		// 获得新人礼包
		get_gift_bag = (ImageView) findViewById(R.id.get_gift_bag);
		// 新用户图标盒子
		get_gift_bag_box = (RelativeLayout) findViewById(R.id.get_gift_bag_box);

		// 领取按钮
		get_new_people_gift = (TextView) findViewById(R.id.get_new_people_gift);
		
		// The five tab fragments are created once per activity and afterwards only hidden or
		// shown, so each keeps its state across tab switches.
		classifyFragment = new ClassifyFragment();
		homeFragment = new HomeFragment();
		buyCartFragment = new BuyCartFragment();
		userFragment = new UserFragment();
		messageListFragment = new MessageListFragment();
		
		// 判断打开窗口状态
		myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// user and token come from the userInfo preferences. userId is loaded only in onResume,
		// which runs after this.
		user = myPre.getString("user", "");
		token = myPre.getString("token", "");
		Bundle bundle = getIntent().getExtras(); 
		
		/**
		 * 读取系统设置，开启购买记录
		 */
		 mySystemPre  = getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
		 systemSet = mySystemPre.getString("systemSet", "");
		// With a cached systemSet, buyRecordTime in seconds sets the hidden interval: 5 gives 5000
		// ms, and a missing value gives 0. buyRecordFlag 1 requests the buy-record list. Without a
		// cached systemSet, the 2000 ms default stays and no request is sent.
		if(systemSet.length() !=0){
			try {
				systemSetObj = new JSONObject(systemSet);
				//循环值
				mDelayTime = systemSetObj.optInt("buyRecordTime")*1000;
				if(systemSetObj.optInt("buyRecordFlag")==1){
					getBuyRecord = new StringBuilder();
					String buyRecordUrl = baseUrl+"/app/buyrecord?appkey="+appkey;
					sendHttpRequest(buyRecordUrl, buy_record_num, "GET", getBuyRecord);
				}else{
					openBuyRecord =false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// 如果为空直接进入首页否则取值
		if (bundle == null) {
			tabTo = "home";
		} else {
			// tabTo from the intent extras picks the starting tab and defaults to home.
			tabTo = bundle.getString("tabTo", "home");
		}
		
		//获取新人优惠券图片
		getNewPeopleImg = new StringBuilder();
		String getNewPeopleUrl = baseUrl+"/v1.3/coupon/new?appkey="+appkey;
		sendHttpRequest(getNewPeopleUrl, getNewPeopleStatus, "GET", getNewPeopleImg);
		
		if(user.equals("")){
			///清理角标
			 framentCartNum.setVisibility(View.GONE);
		 }
		// 根据传值打开对应窗口
		switch (tabTo) {
			// mContent is set before switchContent runs, so that call finds nothing to change. The
			// add transaction alone puts the fragment on screen.
			case "home":
				// 打开导航显示
				mContent = homeFragment;
				FragmentTransaction fragmentTransHome = fragmentManager.beginTransaction();
				fragmentTransHome.add(R.id.fragment_all, homeFragment);
				fragmentTransHome.commit();
				tabClick("home");
				switchContent(mContent, homeFragment,R.id.fragment_all);
				break;
			case "classify":
				// 打开导航显示
				mContent = classifyFragment;
				FragmentTransaction fragmentTransClassify = fragmentManager.beginTransaction();
				fragmentTransClassify.add(R.id.fragment_all, classifyFragment);
				fragmentTransClassify.commit();
				switchContent(mContent, classifyFragment, R.id.fragment_all);
				tabClick("classify");
				break;
			case "cart":
				// The cart opens only for a stored user whose JSON has phoneNumber. Otherwise
				// LoginActivity starts with buyCart saved as the return page, and no fragment is
				// added.
				if (!user.equals("")) {
					JSONObject userObj;
					try {
						userObj = new JSONObject(user);
						if (userObj.isNull("phoneNumber")) {
							SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = afterLogin.edit();
							editor.putString("whichClass", "buyCart");
							editor.commit();
							Intent intent = new Intent(ManageFragment.this, LoginActivity.class);
							startActivity(intent);
						} else {
							mContent = buyCartFragment;
							FragmentTransaction fragmentTransCart = fragmentManager.beginTransaction();
							fragmentTransCart.add(R.id.fragment_all, buyCartFragment);
							fragmentTransCart.commit();
							switchContent(mContent, buyCartFragment,R.id.fragment_all);
							tabClick("cart");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = afterLogin.edit();
					editor.putString("whichClass", "buyCart");
					editor.commit();
					Intent intent = new Intent(ManageFragment.this, LoginActivity.class);
					startActivity(intent);
				}
				break;
			case "user":
				mContent = userFragment;
				FragmentTransaction fragmentTransUser = fragmentManager.beginTransaction();
				fragmentTransUser.add(R.id.fragment_all, userFragment);
				fragmentTransUser.commit();
				switchContent(mContent, userFragment,R.id.fragment_all);
				tabClick("user");
				break;
			case "news":
				mContent = messageListFragment;
				FragmentTransaction fragmentTransNews = fragmentManager.beginTransaction();
				fragmentTransNews.add(R.id.fragment_all, messageListFragment);
				fragmentTransNews.commit();
				switchContent(mContent, messageListFragment,R.id.fragment_all);
				tabClick("news");
				break;
			// An unrecognised tabTo adds no fragment and leaves mContent null.
			default:

				break;
		}
		//关闭店铺提示
		store_tip_box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the store tip also hides the user head image that goes with it.
				store_tip_box.setVisibility(View.GONE);
				user_head_img.setVisibility(View.GONE);

			}
		});
		// 关闭设置提示框
		set_tip_box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				set_tip_box.setVisibility(View.GONE);

			}
		});
		// 关闭设置提示框
		user_head_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				user_head_img.setVisibility(View.GONE);
				set_tip_box.setVisibility(View.GONE);

			}
		});
		
		// 退手提示部分，阻止点击事件
		tuishouAlert.setOnClickListener(new OnClickListener() {
			// The empty listener makes the overlay take taps so they do not reach the views
			// beneath it. The gift, update, system, coupon and lucky-draw overlays use the same
			// pattern.
			@Override
			public void onClick(View v) {
			}
		});
		
		// 回到顶部
		to_top.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				homeFragment.backTop();
			}
		});
		// 关闭首页提示框
		home_tip_box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home_tip_box.setVisibility(View.GONE);
			}
		});
		// 关闭购物车提示框
		cart_tip_box.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cart_tip_box.setVisibility(View.GONE);
			}
		});
		// 显示新用户礼包
		get_gift_bag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gift_bag_alert.setVisibility(View.VISIBLE);
			}
		});
		//关闭新人礼弹窗
		close_gift_bag_alert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When logged in, closing the gift popup asks for pending coupons, the same
				// popuplist request a gift claim sends.
				gift_bag_alert.setVisibility(View.GONE);
				// 判断是否登录
				if (!user.equals("")) {
					response_new_send = new StringBuilder();
					String sendCouponTime = mySystemPre.getString("sendCouponTime", "-1");
					String popupCouponUrl = baseUrl+"/coupon/popuplist?userId="+userId+"&time="+sendCouponTime+"&appkey="+appkey;
					 sendHttpRequest(popupCouponUrl, new_send_num, "GET", response_new_send);
				}
			}
		});
		// 系统提示框关闭
		system_note_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the system popup resumes the home chain at the point where
				// getAlertStatus stopped it.
				system_note.setVisibility(View.GONE);
				if(!hasGetUpdate){
					hasGetUpdate = true;
					getUpdateData = new StringBuilder();
					 sendHttpRequest(baseUrl+"/appinfo/last?appkey="+appkey, getUpdateStatus, "GET", getUpdateData);
				 }else{
					 if(!user.equals("")){
						 response_new_people = new StringBuilder();
						 sendHttpRequest(baseUrl+"/user/newpacks/"+userId+"?appkey="+appkey, new_people_num, "GET", response_new_people);
					}else{
						 get_gift_bag_box.setVisibility(View.VISIBLE);
						// 移动回到顶部
						setTopMargin(135);
						if (newShow) {
							newShow = false;
							gift_bag_alert.setVisibility(View.VISIBLE);
						}else{
							gift_bag_alert.setVisibility(View.GONE);
						}
					}
				 }
				
				
			}
		});
		//阻止点击事件
		gift_bag_alert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		//阻止点击事件
		updata_alert_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		//阻止点击事件
		system_note.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		//关闭版本更新
		close_updata_alert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Closing the update dialog continues to the gift step only for logged-out users;
				// logged-in users get no newpacks request from here.
				updata_alert_bg.setVisibility(View.GONE);
				if(user.equals("")){
					//显示小礼包
					get_gift_bag_box.setVisibility(View.VISIBLE);
					// 移动回到顶部
					setTopMargin(135);
					if (newShow) {
						newShow = false;
						gift_bag_alert.setVisibility(View.VISIBLE);
					}else{
						gift_bag_alert.setVisibility(View.GONE);
					}
				}
			}
		});
		//关闭领取优惠券
		close_send_coupon.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				sendCoupon.setVisibility(View.GONE);
			}
		});
		//阻止点击事件
		sendCoupon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// 跳转更新页面
		updata_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ManageFragment.this, Upadta.class);
				startActivity(intent);
			}
		});
		
		// 领取优惠券
		get_new_people_gift.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The claim is a PUT to /user/coupon with userId and token. Logged-out users are
				// sent to login with buyCart as the return page.
				if (!user.equals("")) {
					// 已登录，领取礼包
					response_get_gift = new StringBuilder();
					sendHttpRequest(baseUrl+"/user/coupon?userId="+userId+"&token="+token+"&appkey="+appkey, get_gift_num, "PUT", response_get_gift);
				} else {
					// 跳转登录界面
					SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = afterLogin.edit();
					editor.putString("whichClass","buyCart");
					editor.commit();
					Intent intent = new Intent(ManageFragment.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// The first press only shows a warning toast, and the second finishes the activity.
		// tabClick resets the counter, so a tab change between presses starts the count over.
		if (backClickNum ==1){
			backClickNum++;
			UiUtils.showToast(this, "再点击退出程序~");
		}else{
			finish();
		}
	}
	
	// 记录登录后要跳转的页面
	private void goWhere(String className){
		// Stores the given name under whichClass in afterLogin, the same key that the login
		// redirects in this class write directly.
		SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = afterLogin.edit();
		editor.putString("whichClass",className);
		editor.commit();
	}
/******************读取剪贴板中的砍价口令，读取后清空剪贴板*********************************************************************************/	
	private void  copyData(){
		ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		if(cm!=null){
			// After any check, the primary clip is replaced with an empty plain-text clip, whether
			// or not it held a token.
			if(cm.getPrimaryClip()!=null){
		      	ClipData data = cm.getPrimaryClip();
		      	ClipData.Item item = data.getItemAt(0);
		      		if(item.getText()!=null){
		      			if(!item.getText().equals("")){
		      			   String content = item.getText().toString();
		      			   // The text needs a $hkd$ marker followed by at least 19 characters.
		      			   // Those 19 must contain a second $hkd$, and their first 14 become the
		      			   // token. For example, $hkd$ plus 14 characters plus $hkd$ is 24
		      			   // characters: the second marker sits at position 14, and the 14
		      			   // characters go to CutActivityInfo as kanjiaToken.
		      			   if(content.indexOf("$hkd$")!=-1 && content.length()>=content.indexOf("$hkd$")+24){
		      				   String contentNew = content.substring(content.indexOf("$hkd$")+5, content.indexOf("$hkd$")+24);
		      				   if(contentNew.indexOf("$hkd$")!=-1){
		      					   Intent intentCut = new Intent(getApplicationContext(), CutActivityInfo.class);
		      					   Bundle bundleCut = new Bundle();
		      					   bundleCut.putString("kanjiaToken",contentNew.substring(0, 14));
		      					   intentCut.putExtras(bundleCut);
		      					   startActivity(intentCut);
		      				   }
		      			   }
		      			}
		      		}
		      	 ClipData  mClipData = ClipData.newPlainText("Label", "");  
	      	  cm.setPrimaryClip(mClipData); 
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		
		 // Login happens in other activities, so the stored user is read again on every resume.
		 myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		 user = myPre.getString("user","");
		 // copyData is posted as a Runnable 500 ms later, so it runs on the main thread without
		 // going through handleMessage.
		 myHandler.postDelayed(new Runnable() {
             @Override
             public void run() {
            	 copyData();
             }
         }, 500);
		 
		// token and userId are refreshed only while a user is stored.
		if (!user.equals("")) {
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			// 如果已登录获取购物车数量
			boolean isNetwork = NetworkUtils.isNetworkConnected(ManageFragment.this);
			 // Without a network the badge is hidden, but the count request below is still sent.
			 if(!isNetwork){
				 framentCartNum.setVisibility(View.GONE);
			 }
			// 获取购物车数量
			try {
				userInfo = new JSONObject(user);
				if (!userInfo.isNull("phoneNumber")) {
					getCartData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			///清理角标
			 framentCartNum.setVisibility(View.GONE);
			 newsNum.setVisibility(View.GONE);
		 }
		
		// 点击个人中心
		if (whitch_fragment.equals("user")) {
			initalTab();
			user_img.setImageResource(R.drawable.wode2);
			user_text.setTextColor(0xffe31436);
			get_gift_bag_box.setVisibility(View.GONE);
			gift_bag_alert.setVisibility(View.GONE);
			// 登录成功提示控制
			int login_times = myPre.getInt("login_times", 0);
			// login_times 1 hides the head image and raises the count to 2, so this happens once.
			// tabClick("user") makes the same check.
			if (login_times == 1) {
				user_head_img.setVisibility(View.GONE);
				SharedPreferences.Editor e_login_times = myPre.edit();
				e_login_times.putInt("login_times",login_times + 1);
				e_login_times.commit();
			}
		// 点击首页
		} else if (whitch_fragment.equals("home")) {
			initalTab();
			home_img.setImageResource(R.drawable.shouye2);
			home_text.setTextColor(0xffe31436);
		// 点击分类
		} else if (whitch_fragment.equals("classify")) {
			initalTab();
			classify_img.setImageResource(R.drawable.fenlei2);
			classify_text.setTextColor(0xffe31436);
		// 点击消息
		} else if (whitch_fragment.equals("news")) {
			initalTab();
			news_img.setImageResource(R.drawable.ic_xiaoxi_slect);
			news_text.setTextColor(0xffe31436);
		// 点击购物车
		} else if (whitch_fragment.equals("cart")) {
			initalTab();
			cart_img.setImageResource(R.drawable.gouwuche2);
			cart_text.setTextColor(0xffe31436);
			if(!user.equals("")){
				boolean isNetwork = NetworkUtils.isNetworkConnected(ManageFragment.this);
				 if(!isNetwork){
					 framentCartNum.setVisibility(View.GONE);
				 }
				// 购物车有变化时刷新数据
				try {
					userInfo = new JSONObject(user);
					if (!userInfo.isNull("phoneNumber")) {
						if(app.getCartChange()){
							buyCartFragment.getCartData(userId+"", token,"home");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// These listeners are set again on every resume, replacing the previous ones.
		order_to_luck.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				luckDrawBox.setVisibility(View.GONE);
			}
		});
		

		luckDrawBox.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
			}
		});
	}
	
	public void openNewFanli(){
		// Opens the lucky-draw overlay; order_to_luck is what closes it.
		luckDrawBox.setVisibility(View.VISIBLE);
	}
	
	public void setNewsNum(int num){
		// Zero or a negative count hides the unread badge; 3 shows "3".
		if(num>0){
			newsNum.setVisibility(View.VISIBLE);
			newsNum.setText(num+"");
		}else{
			newsNum.setVisibility(View.GONE);
		}
	}
	
	
	
	/**
	 * Maps a Boolean to a display label, 可用 for true. The two methods after it work the same way
	 * with their own labels, and a null argument throws NullPointerException on unboxing.
	 */
	String add(Boolean bl){
		String s = "不可用";
		if(bl){
			s = "可用";
		}
		return s;
	}
	String app(Boolean bl){
		String s = "未连接";
		if(bl){
			s = "已连接";
		}
		return s;
	}
	String adp(Boolean bl){
		String s = "不存在！";
		if(bl){
			s = "存在！";
		}
		return s;
	}
	@Override
	protected void onStart() {
		// Tab listeners are attached on every start, before super.onStart.
		tabToHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick("home");
				switchContent(mContent, homeFragment, R.id.fragment_all);
			}
		});
		tabToNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tabClick("news");
				switchContent(mContent, messageListFragment, R.id.fragment_all);
			}
		});
		tabToBuyCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cart tab needs a stored user with phoneNumber. Otherwise login starts with
				// cartFragment as the return page, a different value from the buyCart that other
				// redirects save.
				if (!user.equals("")) {
					// 判断是否登录
					try {
						userInfo = new JSONObject(user);
						if (!userInfo.isNull("phoneNumber")) {
							// 调用切换方法
							switchContent(mContent, buyCartFragment,R.id.fragment_all);
							tabClick("cart");
							// A fresh count is fetched each time the cart tab is chosen while
							// logged in.
							getCartData();
						} else {
							// 跳转登录界面
							SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = afterLogin.edit();
							editor.putString("whichClass", "cartFragment");
							editor.commit();
							Intent intent = new Intent(ManageFragment.this,LoginActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} else {
					SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = afterLogin.edit();
					editor.putString("whichClass", "cartFragment");
					editor.commit();
					// 跳转登录界面
					Intent intent = new Intent(ManageFragment.this,LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		tabToClassify.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchContent(mContent, classifyFragment, R.id.fragment_all);
				tabClick("classify");
			}
		});
		tabToUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switchContent(mContent, userFragment, R.id.fragment_all);
				tabClick("user");
			}
		});
		//退手按钮
		tuishouAlertBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the 去看看 button text opens TuishouCenter; any other text just closes the
				// overlay.
				String text = (String) tuishouAlertBtn.getText();
				tuishouAlert.setVisibility(View.GONE);
				if(text.equals("去看看")){
					Intent intent = new Intent(ManageFragment.this, TuishouCenter.class);
					startActivity(intent);
				}
			}
		});
		super.onStart();
	}
	
	public void tabClick(String which) {
		// Each call resets the back-press counter. An unknown name changes nothing else.
		backClickNum = 1;
		switch (which) {
		case "home":
			initalTab();
			to_top.setVisibility(View.VISIBLE);
			home_img.setImageResource(R.drawable.shouye2);
			home_text.setTextColor(0xffe31436);
			
			// The first home visit fetches the app popup. A later visit, once the popup step is
			// past, fetches the version check once. After that, every visit goes to the gift step:
			// a newpacks request when logged in, or the icon and one-time popup when not.
			if(!hasGetAlert){
				hasGetAlert = true;
				getAlertData = new StringBuilder();
				 sendHttpRequest(baseUrl+"/system/params/apppopup?name=home&appkey="+appkey, getAlertStatus, "GET", getAlertData);
				// app弹窗
			}else{
				if(!hasGetUpdate){
					hasGetUpdate = true;
					getUpdateData = new StringBuilder();
					 sendHttpRequest(baseUrl+"/appinfo/last?appkey="+appkey, getUpdateStatus, "GET", getUpdateData);
				 }else{
					 if(!user.equals("")){
						 response_new_people = new StringBuilder();
						 sendHttpRequest(baseUrl+"/user/newpacks/"+userId+"?appkey="+appkey, new_people_num, "GET", response_new_people);
					}else{
						get_gift_bag_box.setVisibility(View.VISIBLE);
						// 移动回到顶部
						setTopMargin(135);
						if (newShow) {
							newShow = false;
							gift_bag_alert.setVisibility(View.VISIBLE);
						}else{
							gift_bag_alert.setVisibility(View.GONE);
						}
					 }
				}
			}
			
			// 设置提示控制
			boolean isFirstOpen = myPre.getBoolean("isFirstOpen", true);
			if (isFirstOpen) {
				home_tip_box.setVisibility(View.GONE);
				SharedPreferences.Editor e_isFirstOpen = myPre.edit();
				e_isFirstOpen.putBoolean("isFirstOpen",false);
				e_isFirstOpen.commit();
			}

			whitch_fragment = "home";
			break;
		case "news":
			initalTab();
			to_top.setVisibility(View.GONE);
			news_img.setImageResource(R.drawable.ic_xiaoxi_slect);
			news_text.setTextColor(0xffe31436);
			
			// Only the home tab shows the gift widgets; every other tab hides them.
			get_gift_bag_box.setVisibility(View.GONE);
			gift_bag_alert.setVisibility(View.GONE);

			whitch_fragment = "news";
			break;
		case "classify":
			initalTab();
			to_top.setVisibility(View.GONE);
			classify_img.setImageResource(R.drawable.fenlei2);
			classify_text.setTextColor(0xffe31436);
			
			get_gift_bag_box.setVisibility(View.GONE);
			gift_bag_alert.setVisibility(View.GONE);
			whitch_fragment = "classify";
			break;
		case "cart":
			initalTab();
			to_top.setVisibility(View.GONE);
			cart_img.setImageResource(R.drawable.gouwuche2);
			cart_text.setTextColor(0xffe31436);
			
			get_gift_bag_box.setVisibility(View.GONE);
			gift_bag_alert.setVisibility(View.GONE);

			whitch_fragment = "cart";
			break;
		case "user":
			initalTab();
			to_top.setVisibility(View.GONE);
			user_img.setImageResource(R.drawable.wode2);
			user_text.setTextColor(0xffe31436);
			get_gift_bag_box.setVisibility(View.GONE);
			gift_bag_alert.setVisibility(View.GONE);
			// 登录成功提示控制
			int login_times = myPre.getInt("login_times", 0);
			if (login_times == 1) {
				user_head_img.setVisibility(View.GONE);
				SharedPreferences.Editor e_login_times = myPre.edit();
				e_login_times.putInt("login_times",
						login_times + 1);
				e_login_times.commit();
			}

			// whitch_fragment is what onResume uses to highlight the same tab again.
			whitch_fragment = "user";
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 获得购物车数量
	 */
	private void getCartData() {
		// Uses the userId and token fields, so it must run after onResume has loaded them. The
		// response arrives as getCart.
		String getCartDataUrl = baseUrl+"/user/shopping/total?userId="+userId+"&token="+token+"&appkey="+appkey;
		getCartData = new StringBuilder();
		 sendHttpRequest(getCartDataUrl, getCart, "GET", getCartData);
	}

	
	/**
	 * 初始化导航栏状态
	 */
	private void initalTab() {
		// Resets all five tabs to plain icons and grey 0xff84848c. Callers then paint one tab red
		// with 0xffe31436.
		home_img.setImageResource(R.drawable.shouye1);
		classify_img.setImageResource(R.drawable.fenlei1);
		cart_img.setImageResource(R.drawable.gouwuche1);
		news_img.setImageResource(R.drawable.ic_xiaoxi_nor);
		user_img.setImageResource(R.drawable.wode1);
		home_text.setTextColor(0xff84848c);
		classify_text.setTextColor(0xff84848c);
		cart_text.setTextColor(0xff84848c);
		news_text.setTextColor(0xff84848c);
		user_text.setTextColor(0xff84848c);
	}

	/**
	 * 退手显示内容
	 * @param text
	 * @param title
	 * @param btnText
	 * @param id
	 */
	public void tuishouAlertData(String text,String title,String btnText,int id){
		// Fills and shows the overlay. btnText also decides what the button does, since its click
		// handler compares the text with 去看看.
		tuishouAlert.setVisibility(View.VISIBLE);
		tuishouAlertBtn.setText(btnText);
		tuishouAlertIcon.setImageResource(id);
		tuishouAlertText.setText(text);
		tuishouAlertTitle.setText(title);
	}
	
	/**
	 * 设置购物车数量
	 */
	public void setCartNum() {
		// Reads the count kept in MyApplication. 0 hides the badge, and a non-zero count shows it
		// only while a user is stored.
		if(app.getAllCartNum()==0){
				framentCartNum.setVisibility(View.GONE);
		} else {
			if(!user.equals("")){
				framentCartNum.setVisibility(View.VISIBLE);
				framentCartNum.setText(app.getAllCartNum()+"");
			}
		}
	}

	/**
	 * 切换碎片
	 * 
	 * @param from
	 *            现在显示的碎片
	 * @param to
	 *            要显示的碎片
	 */
	public void switchContent(Fragment from, Fragment to,int id) {
		// Does nothing when the target is already shown. Otherwise it hides the current fragment,
		// if any, and either adds the target for the first time or shows it again.
		if (mContent != to) {
			// mContent changes before the commit. from is what gets hidden, and callers pass
			// mContent, so the old fragment is the one hidden.
			mContent = to;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (from != null) {
				transaction.hide(from);
			}
			// 添加碎片，并提交
			if (!to.isAdded()) {
				transaction.add(id, to).commit();
			} else {
				transaction.show(to).commit();
				//如果显示购物车,强行刷新数据
				if(to ==buyCartFragment){
					buyCartFragment.getCartData(userId+"", token,"home");
				}
			}
			
		}
		
		
	}
	
	
	/**
	 * Runs on the calling thread and opens a network connection, so on Android it cannot run on
	 * the main thread. The scale factors are width/width and height/height in integer arithmetic,
	 * 1 for any non-zero size, so the matrix keeps the original size. An IOException makes it
	 * return quietly.
	 */
	public static void netPicToBmp(String src) {
		 try {
		  URL url = new URL(src);
		  HttpURLConnection connection = (HttpURLConnection) url
		    .openConnection();
		  connection.setDoInput(true);
		  connection.connect();
		  InputStream input = connection.getInputStream();
		  Bitmap myBitmap = BitmapFactory.decodeStream(input);
		  int width = myBitmap.getWidth();
		  int height = myBitmap.getHeight();
		  float scaleWidth = width / width;
		  float scaleHeigth = height / height;
		  Matrix matrix = new Matrix();
		  matrix.postScale(scaleWidth, scaleHeigth);
		  Bitmap jpg = Bitmap.createBitmap(myBitmap, 0, 0, width, height, matrix,
		    true);
		 
		  
		 } catch (IOException e) {
		  return;
		 }
	} 
	
	
	/**
	 * 接受服务器数据
	 * @param address
	 * @param statusNum
	 * @param way
	 * @param returnData
	 */
	public void sendHttpRequest(final String address,final int statusNum,final String way,final StringBuilder returnData) {
		// Each call starts its own thread. Lines are appended to returnData without separators,
		// and only after the whole body has been read is a message with what = statusNum sent to
		// myHandler.
		new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						URL url = new URL(address);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						// Connect and read each give up after 8 seconds.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						// HttpURLConnection throws here on error status codes, and every exception
						// is swallowed. A failed request therefore posts no message and its
						// handler branch never runs, so the home chain stops at that step.
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						String line ;
						while ((line = reader.readLine()) != null) {
							returnData.append(line);
						}
						//返回完成代码
						Message message = new Message();
						message.what = statusNum;
						myHandler.sendMessage(message);
					} catch (Exception e) {
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
		}).start();
	}

	// 设置回到顶部按钮的底部边距（dip转px）
	private void setTopMargin(int dip){
		// Sets the bottom margin of to_top, converted from dip with UiUtils.dipToPx. 135 is used
		// while the gift icon box shows and 65 once it is removed. to_top must sit in a
		// RelativeLayout or the cast fails.
		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)to_top.getLayoutParams();
		lp.setMargins(0, 0, 0, UiUtils.dipToPx(ManageFragment.this, dip));
		to_top.setLayoutParams(lp);
	}
	

	public void topToggle(boolean isShow) {
		// Public switch for the to-top button's visibility.
		if (isShow) {
				to_top.setVisibility(View.VISIBLE);
		} else {
			to_top.setVisibility(View.GONE);
		}
	}
	
	// 去首页
	public void toHome(){
		// Switches fragments first, then runs tabClick, which starts the home popup chain again
		// from wherever it stands.
		switchContent(mContent, homeFragment, R.id.fragment_all);
		tabClick("home");
	}
}
