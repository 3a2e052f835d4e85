/*
 * Shared static helpers for the app's screens: converting between dp and pixels from the display
 * density, formatting numbers as percentages or split digits, showing toasts, filling tag layouts,
 * parsing dates, loading images and sending HTTP requests on a background thread. sendHttpRequest
 * fills a caller-supplied StringBuilder and then posts a message to a Handler. page_chage uses it
 * with the class's own Handler to report the device's push registration before starting the chosen
 * screen. The static toast, app and myHandler fields are shared by every caller and hold whatever
 * was last set.
 */
package com.lanvelix.baizhuang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.AddressAdministration;
import com.lanvelix.baizhuang.ui.CouponCardCenter;
import com.lanvelix.baizhuang.ui.CouponCenter;
import com.lanvelix.baizhuang.ui.CouponPointCenter;
import com.lanvelix.baizhuang.ui.DiscountCoupon;
import com.lanvelix.baizhuang.ui.ExpressDetail;
import com.lanvelix.baizhuang.ui.LuckPage;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.MessageList;
import com.lanvelix.baizhuang.ui.MessageOfficial;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.ui.MyFoot;
import com.lanvelix.baizhuang.ui.OpinionFeedback;
import com.lanvelix.baizhuang.ui.OrderList;
import com.lanvelix.baizhuang.ui.OrderStoreList;
import com.lanvelix.baizhuang.ui.RealNameList;
import com.lanvelix.baizhuang.ui.ShareFanLiSel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiUtils {
	//消息提示
    private static Toast toast;
    /**
     * Set by page_chage from the calling activity and kept until the next call replaces it.
     */
    private static MyApplication app;
	/**
	 * Reads the default display's metrics on every call, so the width reflects the display at that
	 * moment.
	 */
	public static int getScreenWidthPixels(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel: at density 1.5, 15 dip gives
	 * 22.5 + 0.5 = 23.0, so 23.
	 */
	public static int dipToPx(Context context, int dip) {
		return (int) (dip * getScreenDensity(context) + 0.5f);
	}

	/**
	 * Any exception during the display lookup makes this return DisplayMetrics.DENSITY_DEFAULT as
	 * a float instead of the real density.
	 */
	public static float getScreenDensity(Context context) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(dm);
			return dm.density;
		} catch (Exception e) {
			return DisplayMetrics.DENSITY_DEFAULT;
		}
	}

	/**
	 * Subtracts 0.5 and then truncates: at density 2.0, 100 px gives 99.5 / 2 = 49.75, so 49.
	 */
	public static int pxToDip(Context context, int pxValue) {
		return (int) ((pxValue - 0.5f) / getScreenDensity(context));
	}

	// 将double 转化为百分比函数

	public static String doubleToPer(double val) {
		String r;
		// new BigDecimal(double) keeps the exact binary value of val, so the half-down rule only
		// changes inputs that are exact halves in binary.
		BigDecimal z = new BigDecimal(val);// 设置起始值
		z = z.multiply(new BigDecimal(100));// 乘以100
		z = z.setScale(2, BigDecimal.ROUND_HALF_DOWN).stripTrailingZeros();// 五舍六入，保留两位小数
		// toPlainString avoids exponent form after stripTrailingZeros: 0.5 becomes 50.00, then
		// 5E+1, printed as "50" and returned as "50%"; 0.125 gives "12.5%".
		r = z.toPlainString();
		r += "%";
		return r;
	}

	/**
	 * Returns the integer part and one rounded tenths digit as strings, with the cast truncating
	 * toward zero: 3.46 gives ["3","5"], and 3.96 gives ["3","10"] because the rounded tenth is
	 * not carried into the integer part.
	 */
	public static String[] divide(double num) {
		// 整数位
		long zheng = (long) (num);
		// 小数位
		long xiao = Math.round((num - zheng) * 10);
		String[] numArr = new String[2];
		numArr[0] = zheng + "";
		numArr[1] = String.valueOf(xiao);

		return numArr;
	}

	/**
	 * 打开应用详情设置页
	 */
	public static Intent getAppDetailSettingIntent(Context context) {
		Intent localIntent = new Intent();
		// NEW_TASK lets a non-activity context, such as the application, start this intent.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// API 9 and above use the standard application-details settings action with a package:
		// URI, while older versions open the settings app's InstalledAppDetails screen with the
		// package name as an extra.
		if (Build.VERSION.SDK_INT >= 9) {
			localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			localIntent.setData(Uri.fromParts("package",
					context.getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			localIntent.putExtra("com.android.settings.ApplicationPkgName",
					context.getPackageName());
		}
		return localIntent;
	}

	// 求两数之商，保留两位小数
	public static float deciMal(int top, int below) {
		// Casting top to float avoids integer division: 1 / 3 gives 0.33333334, which rounds
		// half-up to 0.33. A below of 0 gives Infinity or NaN, which new BigDecimal rejects with
		// NumberFormatException.
		float per = (float) (top) / below;
		BigDecimal b = new BigDecimal(per);
		double rounded = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

		return Float.parseFloat(String.valueOf(rounded));
	}

	/**
	 * One Toast is reused across all calls, so a new message replaces the one on screen instead of
	 * queueing behind it. The toast is built with the first caller's context. Like any Toast call,
	 * this must run on a thread with a Looper, normally the main thread.
	 */
	public static void showToast(Context context, String content) {
		if (toast == null) {
			toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
		}else{
			toast.setText(content);
		}
		toast.show();
	}
	/**
	 * 获取一个控件在屏幕上的相对位置(高)
	 * @param view
	 * @return
	 */
	public static  int getViewHigh(View view){
		// Index 1 of getLocationOnScreen is the y coordinate of the view's top edge, in screen
		// pixels.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location[1];
	}
	/*
	 * 通过网络获得图片
	 */
	public static Bitmap netPicToBmp(String src) {
		// This is a blocking network read, so on Android it must run off the main thread. It
		// returns null on any IOException or when the stream cannot be decoded.
		try {
			URL url = new URL(src);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			if (myBitmap == null) {
				return null;
			}
			int width = myBitmap.getWidth();
			int height = myBitmap.getHeight();
			// Each ratio is an integer division of a positive size by itself, so both are 1 and
			// the copied bitmap keeps the decoded size.
			float scaleWidth = width / width;
			float scaleHeigth = height / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeigth);
			myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height,
					matrix, true);
			return myBitmap;
		} catch (IOException e) {
			return null;
		}
	}
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
	 * milliseconds. Input that cannot be parsed with the pattern throws ParseException.
	 */
	public static long dateToStamp(String s) throws ParseException {
		SimpleDateFormat simpleDateFormat;
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = simpleDateFormat.parse(s);
		long ts = date.getTime();
		return ts;
	}
	/*
	 * 创建HttpRequest
	 */
	public static void sendHttpRequest(final String address,final int num,final String way, final StringBuilder response,final Handler myHandler){
		// Each call starts a new thread. Lines are appended to response with their line breaks
		// dropped. A message with what = num is sent to myHandler only after the whole body is
		// read, so the caller should read response only when that message arrives. Any failure,
		// including an 8-second connect or read timeout, is swallowed and sends no message.
		new Thread(new Runnable(){
			@Override
			public void run(){
				HttpURLConnection connection =null;
				try {
					URL url = new URL(address);
					connection=(HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader= new BufferedReader(new InputStreamReader(in,"UTF-8"));
					String line;
					for (line = reader.readLine();line!=null;line = reader.readLine())
					{
						response.append(line);
					}
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
				}finally{
					if(connection!=null)
					{
						connection.disconnect();
					}
				}
			}
		}).start();// 开启线程
	}
	/**
	 * The no-argument constructor binds this handler to the Looper of the thread that first loads
	 * UiUtils. It only reads the message id, so the reply to page_chage's request is not used.
	 */
	private static Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int id = msg.what;
		};
	};
	/*
	 * 判断手机号码是否有效
	 */
	public static boolean isMobile(String mobiles) {
		// matches() tests the whole string, so only exactly 11 digits starting with 1 pass. A null
		// argument throws NullPointerException.
		Pattern p = Pattern.compile("^1\\d{10}");
		Matcher m = p.matcher(mobiles);

		return m.matches();
	}
	/*
	 * 为标签填充
	 */
	public static  void addTag(Context ctx, TagLayout mTagLayout, JSONArray array) throws JSONException {
		// Each element must be an object with a string "tagName"; otherwise JSONException is
		// thrown and the tags already added stay in the layout. The height is 20 dp, but the
		// padding and margins are raw pixels.
		for (int i = 0; i < array.length(); i++) { // 遍历JSONArray
			JSONObject tagObj = array.getJSONObject(i);// 获得每个标签
			TagTextView btn = new TagTextView(ctx, mTagLayout);
			btn.setEllipsize(TextUtils.TruncateAt.END);
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			btn.setTextColor(0xFFE41135);
			btn.setBackgroundDrawable(ctx.getResources().getDrawable(
					R.drawable.red_border_bg));
			btn.setChecked(true);
			btn.setGravity(Gravity.CENTER);
			btn.setHeight(UiUtils.dipToPx(ctx, 20));
			btn.setPadding(4, 0, 4, 0);
			String tagName = tagObj.getString("tagName");
			btn.setText(tagName);
			btn.setSingleLine(true);
			ViewGroup.MarginLayoutParams lp = new ZLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 0;
			lp.topMargin = 0;
			lp.rightMargin = 10;
			lp.bottomMargin = 0;
			mTagLayout.addView(btn, lp);
		}
	}
/**
 * 跳转页面
 * @param context 当前的activity上下文
 * @param className 需要跳转到的界面的名字
 */
	public static void page_chage(Context context, String className) {
		// Every call, whatever className is, first POSTs the user id from the "userInfo"
		// preferences (empty if absent) and the JPush registration ID, and marks the cart as
		// changed on the application object. The context must be an Activity, since it is cast for
		// getApplication and finish.
		String baseUrl = context.getResources().getString(R.string.baseurl);
		String appkey = context.getResources().getString(R.string.appkey);
		SharedPreferences myPre = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String regId = JPushInterface.getRegistrationID(context);
		String userId = myPre.getString("userId", "");
		String dataUrl = baseUrl + "/jpush/device?appkey=" + appkey
				+ "&userId=" + userId + "&registrationId=" + regId
				+ "&deviceType=Android";
		StringBuilder response = new StringBuilder();
		app = (MyApplication) ((Activity)context).getApplication();
		app.setCartChange(true);
		UiUtils.sendHttpRequest(dataUrl, 1, "POST", response,
				myHandler);
		// Each case starts its screen and then finishes the current activity. "PersonageMessage"
		// and "buyCart" only finish, and an unknown name does nothing beyond the request and cart
		// flag. A null className throws NullPointerException here, after the request has already
		// started.
		switch(className){
		case "MyFoot":
			Intent myFootIntent = new Intent(context, MyFoot.class);
			context.startActivity(myFootIntent);
			((Activity) context).finish();
			break;
		case "DiscountCoupon":
			Intent couponIntent = new Intent(context, DiscountCoupon.class);
			context.startActivity(couponIntent);
			((Activity) context).finish();
			break;
		case "OrderList_0":
			Intent orderIntent0 = new Intent(context, OrderList.class);
			Bundle orderBundle0 = new Bundle();
			// The digit in the case name is passed to OrderList as the string extra
			// orderTypeIndex.
			orderBundle0.putString("orderTypeIndex", "0");
			orderIntent0.putExtras(orderBundle0);
			context.startActivity(orderIntent0);
			((Activity) context).finish();
			break;
		case "OrderList_1":
			Intent orderIntent1 = new Intent(context, OrderList.class);
			Bundle orderBundle1 = new Bundle();
			orderBundle1.putString("orderTypeIndex", "1");
			orderIntent1.putExtras(orderBundle1);
			context.startActivity(orderIntent1);
			((Activity) context).finish();
			break;
		case "OrderList_2":
			Intent orderIntent2 = new Intent(context, OrderList.class);
			Bundle orderBundle2 = new Bundle();
			orderBundle2.putString("orderTypeIndex", "2");
			orderIntent2.putExtras(orderBundle2);
			context.startActivity(orderIntent2);
			((Activity) context).finish();
			break;
		case "OrderList_3":
			Intent orderIntent3 = new Intent(context, OrderList.class);
			Bundle orderBundle3 = new Bundle();
			orderBundle3.putString("orderTypeIndex", "3");
			orderIntent3.putExtras(orderBundle3);
			context.startActivity(orderIntent3);
			((Activity) context).finish();
			break;
		case "OrderList_4":
			Intent orderIntent4 = new Intent(context, OrderList.class);
			Bundle orderBundle4 = new Bundle();
			orderBundle4.putString("orderTypeIndex", "4");
			orderIntent4.putExtras(orderBundle4);
			context.startActivity(orderIntent4);
			((Activity) context).finish();
			break;
		case "PersonageMessage":
			((Activity) context).finish();
			break;
		case "youhuika":
			Intent cardIntent = new Intent(context, CouponCardCenter.class);
			context.startActivity(cardIntent);
			((Activity) context).finish();
			break;
		case "myRealName":
			SharedPreferences turnMsg = ((Activity)context)
					.getSharedPreferences("turnMessage",
							Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = turnMsg.edit();
			ed.putBoolean("isFromPersonMessage", true);
			// commit() writes synchronously, so isFromPersonMessage is stored before RealNameList
			// starts and can read it.
			ed.commit();
			Intent realNameIntent = new Intent();
			realNameIntent.setClass(context, RealNameList.class);
			// With CLEAR_TOP, if RealNameList is already in the task, the activities above it are
			// removed instead of another copy being stacked.
			realNameIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(realNameIntent);
			((Activity) context).finish();
			break;
		case "cartFragment":
			Intent cartIntent = new Intent();
			// The tabTo extra is the only difference from the UserFragment case, which starts the
			// same ManageFragment with "user".
			cartIntent.putExtra("tabTo", "cart");
			cartIntent.setClass(context, ManageFragment.class);
			cartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(cartIntent);
			((Activity) context).finish();
			break;
		case "messageOfficial":
			Intent messageOfficiai = new Intent();
			messageOfficiai.setClass(context, MessageOfficial.class);
			messageOfficiai.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(messageOfficiai);
			((Activity) context).finish();
			break;
		case "expressDetail":
			Intent expressDetail = new Intent();
			expressDetail.setClass(context, ExpressDetail.class);
			expressDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(expressDetail);
			((Activity) context).finish();
			break;
		case "buyCart":
			((Activity) context).finish();
			break;
		case "share_fanli":
			Intent shareIntent = new Intent(context, ShareFanLiSel.class);
			context.startActivity(shareIntent);
			((Activity) context).finish();
			break;
		case "AddressAdministration":
			Intent addressIntent = new Intent();
			addressIntent.setClass(context, AddressAdministration.class);
			addressIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(addressIntent);
			((Activity) context).finish();
			break;
		case "MessageList":
			Intent messageLs = new Intent(context, MessageList.class);
			context.startActivity(messageLs);
			((Activity) context).finish();
			break;
		case "fanlizhi":
			Intent pointIntent = new Intent(context, CouponPointCenter.class);
			context.startActivity(pointIntent);
			((Activity) context).finish();
			break;
		case "MyCollect":
			Intent collectIntent = new Intent(context, MyCollect.class);
			context.startActivity(collectIntent);
			((Activity) context).finish();
			break;
		case "OrderStoreList":
			Intent storeListIntent = new Intent(context, OrderStoreList.class);
			context.startActivity(storeListIntent);
			((Activity) context).finish();
			break;
		case "CouponCenter":
			Intent couponCenterIntent = new Intent(context, CouponCenter.class);
			context.startActivity(couponCenterIntent);
			((Activity) context).finish();
			break;
		case "OpinionFeedback":
			Intent feedbackIntent = new Intent(context, OpinionFeedback.class);
			context.startActivity(feedbackIntent);
			((Activity) context).finish();
			break;
		case "LuckFragment":
			Intent luckIntent = new Intent(context, LuckPage.class);
			context.startActivity(luckIntent);
			((Activity) context).finish();
			break;
		case "UserFragment":
			Intent userIntent = new Intent();
			userIntent.putExtra("tabTo", "user");
			userIntent.setClass(context, ManageFragment.class);
			userIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(userIntent);
			((Activity) context).finish();
			break;
		case "OrderStoreList1":
			Intent storeIntent1 = new Intent(context, OrderStoreList.class);
			Bundle storeBundle1 = new Bundle();
			// The numbered OrderStoreList cases pass their digit as orderTypeIndex, while plain
			// "OrderStoreList" starts the screen with no extras.
			storeBundle1.putString("orderTypeIndex", "1");
			storeIntent1.putExtras(storeBundle1);
			context.startActivity(storeIntent1);
			((Activity) context).finish();
			break;
		case "OrderStoreList2":
			Intent storeIntent2 = new Intent(context, OrderStoreList.class);
			Bundle storeBundle2 = new Bundle();
			storeBundle2.putString("orderTypeIndex", "2");
			storeIntent2.putExtras(storeBundle2);
			context.startActivity(storeIntent2);
			((Activity) context).finish();
			break;
		default :
			break;
		}
	}
}
