/*
 * Routes push-notification broadcasts to app screens. onReceive keeps the registration ID from
 * registration broadcasts and passes tapped notifications to openNotification. openNotification
 * parses the JSON in the push extras and reads its "type" code. Depending on that code and on
 * whether a "user" entry is stored in the userInfo preferences, it writes preference values and
 * starts a detail, message, coupon or login activity. When no user is stored, some screens are
 * reached through LoginActivity, after the target name is saved under "whichClass" in the
 * afterLogin preferences.
 */
package com.lanvelix.baizhuang.jPush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;

import com.lanvelix.baizhuang.ui.AfterBuyDetail;
import com.lanvelix.baizhuang.ui.CouponPointCenter;
import com.lanvelix.baizhuang.ui.CutOrderDetail;
import com.lanvelix.baizhuang.ui.ExpressDetail;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.LuckDetail;
import com.lanvelix.baizhuang.ui.MessageOfficial;
import com.lanvelix.baizhuang.ui.OfficilaDetail;
import com.lanvelix.baizhuang.ui.OrderDetail;
import com.lanvelix.baizhuang.ui.ProDetail;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	 //解析过程中需要用到的成员变量
    private static String regId = "";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception from reading the extras or from routing is caught below and the broadcast
		// is dropped without output. This includes a NullPointerException when a notification
		// lacks the nested extrasParam object.
		try {
			
            Bundle bundle = intent.getExtras();
            // Putting the constant first keeps a null action from throwing; notifications that are
            // received but not opened match the next branch and do nothing.
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            }else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                // Only a user tap on a notification leads to navigation.
                openNotification(context, bundle);
            }
		} catch (Exception e) {
		}
		
	}
	/**
     * 自定义操作
     * @param context
     * @param bundle
     */
    private void openNotification(Context context, Bundle bundle){
    	JSONObject jsonObject = null;
    	// Null or malformed extras make the JSONObject constructor throw, so the method returns
    	// before touching any preferences.
    	String extras = bundle.getString("cn.jpush.android.EXTRA");
    	String types;
    	try {
    		jsonObject = new JSONObject(extras);
    		// optString yields an empty string when "type" is absent, so the switch never gets
    		// null and such payloads fall to the default branch.
    		types = jsonObject.optString("type");
		} catch (Exception e) {
			return;
		}
    	SharedPreferences myPreUser = context.getSharedPreferences("userInfo",
 				Context.MODE_PRIVATE);
 		String user = "";			//用户信息
 		// An empty stored user string is treated as signed out throughout the switch.
 		user = myPreUser.getString("user", "");
    	// Codes 101, 102 and 103 open their screens without a sign-in check. Codes 301 and 701
    	// store an order id first. Codes 100, 104, 201 and 901 send a signed-out user to login,
    	// while 401, 501, 601, 702, 801, 802 and 902 do nothing for one.
    	switch (types) {
//		首页通知
		case "100":
			if(!user.equals("")){
				Intent messageOfficial = new Intent(context, MessageOfficial.class);
				messageOfficial.putExtras(bundle);
				// NEW_TASK is needed to start an activity from a receiver's non-Activity context;
				// CLEAR_TOP finishes any activities above an existing instance of the target in
				// its task.
				messageOfficial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(messageOfficial);
			}else{
				//登录页面后的操作
				Editor afterLogin = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE).edit();
				// Records the intended screen for the after-login step; the original push extras
				// also travel on the login intent.
				afterLogin.putString("whichClass", "messageOfficial");
				afterLogin.commit();
				Intent login = new Intent(context, LoginActivity.class);
				login.putExtras(bundle);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(login);
			}
			break;
	    case "101":
	        //通知页面
	    	Editor editor1 = context.getSharedPreferences("userInfo",
						Context.MODE_PRIVATE).edit();
				// optInt gives 0 when "id" is missing, so {"id":12} stores "12" and an empty
				// extrasParam stores "0"; the id reaches OfficilaDetail through userInfo
				// preferences.
				editor1.putString("offocial_id", jsonObject.optJSONObject("extrasParam").optInt("id")+"");
				editor1.putString("offocial_type", "news");
				editor1.commit();
		   Intent officialDetail =new Intent(context, OfficilaDetail.class);
	       officialDetail.putExtras(bundle);
	       officialDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		            | Intent.FLAG_ACTIVITY_NEW_TASK);
	       context.startActivity(officialDetail);
		   break;
		case "102":
				Intent intentPro = new Intent(context, ProDetail.class);
				// The goods id is added to the push bundle as a string, so goodsId 57 becomes
				// proData "57" and the product screen gets it with the other push extras.
				bundle.putString("proData",jsonObject.optJSONObject("extrasParam").optInt("goodsId")+"");
				intentPro.putExtras(bundle);
				intentPro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			   context.startActivity(intentPro);
			break;
		// Handled like 101: store the id with type "news" and open OfficilaDetail without a
		// sign-in check.
		case "103":
			Editor editor2 = context.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE).edit();
			editor2.putString("offocial_id", jsonObject.optJSONObject("extrasParam").optInt("id")+"");
			editor2.putString("offocial_type", "news");
			editor2.commit();
			Intent balance= new Intent(context,OfficilaDetail.class);
			balance.putExtras(bundle);
	        balance.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		            | Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(balance);
			break;
		// Same routing as 100.
		case "104":
			if(!user.equals("")){
				Intent messageB = new Intent(context, MessageOfficial.class);
				messageB.putExtras(bundle);
				messageB.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(messageB);
			}else{
				//登录页面后的操作
				Editor afterLoginb = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE).edit();
				afterLoginb.putString("whichClass", "messageOfficial");
				afterLoginb.commit();
				Intent login = new Intent(context, LoginActivity.class);
				login.putExtras(bundle);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(login);
			}
			break;
		case "301":
			Editor editor = context.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE).edit();
			// Stored as an int, unlike the string ids above; for a signed-in user only this
			// preference is written and no screen is started.
			editor.putInt("orderStoreId",jsonObject.optJSONObject("extrasParam").optInt("id"));
			editor.commit();
			if(user.equals("")){
				//登录页面后的操作
				Editor afterLoginz = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE).edit();
				afterLoginz.putString("whichClass", "zitiOrderDetail");
				afterLoginz.commit();
				Intent login = new Intent(context, LoginActivity.class);
				login.putExtras(bundle);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(login);
			}
			break;
		case "201":
			Editor editor3 = context.getSharedPreferences("orderPayInfo",
					Context.MODE_PRIVATE).edit();
			// The whole extrasParam object is saved as JSON text in orderPayInfo before the
			// sign-in check, so it is stored on both branches.
			editor3.putString("orderInfo",jsonObject.optJSONObject("extrasParam").toString());
			editor3.commit();
			if(!user.equals("")){
				Intent expressDetail = new Intent(context, ExpressDetail.class);
				expressDetail.putExtras(bundle);
				expressDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(expressDetail);
			}else{
				//登录页面后的操作
				Editor afterLogine = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE).edit();
				afterLogine.putString("whichClass", "expressDetail");
				afterLogine.commit();
				Intent login = new Intent(context, LoginActivity.class);
				login.putExtras(bundle);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(login);
			}
			break;
		case "401":
			if(!user.equals("")){
				Intent luckDetailMessage = new Intent(context, LuckDetail.class);
				// A missing luckdrawId becomes "0".
				bundle.putString("luckId",jsonObject.optJSONObject("extrasParam").optInt("luckdrawId")+"");
				luckDetailMessage.putExtras(bundle);
				luckDetailMessage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(luckDetailMessage);
			}
			break;
		case "501":
			if(!user.equals("")){
				// Opens the coupon and points centre with no extras; 601 and 902 do the same.
				Intent couponpoint = new Intent(context, CouponPointCenter.class);
				couponpoint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			   context.startActivity(couponpoint);
			}
			break;
		case "601"://拼团
			if(!user.equals("")){
				Intent couponpoint = new Intent(context, CouponPointCenter.class);
				couponpoint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(couponpoint);
			}
			break;
		case "701"://自提
			// For orderType 1, orderId is stored as orderStoreId and a signed-in user gets no
			// screen. Any other orderType, including a missing one read as 0, stores "id" instead
			// and opens OrderDetail.
			if(jsonObject.optJSONObject("extrasParam").optInt("orderType")==1){
				Editor storeOrderEditor = context.getSharedPreferences("userInfo",
						Context.MODE_PRIVATE).edit();
				storeOrderEditor.putInt("orderStoreId",jsonObject.optJSONObject("extrasParam").optInt("orderId"));
				storeOrderEditor.commit();
				if(user.equals("")){
					//登录页面后的操作
					Editor afterLoginz = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE).edit();
					afterLoginz.putString("whichClass", "zitiOrderDetail");
					afterLoginz.commit();
					Intent login = new Intent(context, LoginActivity.class);
					login.putExtras(bundle);
					login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				            | Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(login);
				}
			}else{
				Editor editor701 = context.getSharedPreferences("userInfo",
						Context.MODE_PRIVATE).edit();
				editor701.putInt("orderStoreId",jsonObject.optJSONObject("extrasParam").optInt("id"));
				editor701.commit();
				if(!user.equals("")){
					Intent ziti = new Intent(context, OrderDetail.class);
					// The order id and a fixed nowType of "0" are added to the forwarded push
					// bundle as strings.
					bundle.putString("orderId",jsonObject.optJSONObject("extrasParam").optInt("orderId")+"");
					bundle.putString("nowType", "0");
					ziti.putExtras(bundle);
					ziti.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				            | Intent.FLAG_ACTIVITY_NEW_TASK);
				     context.startActivity(ziti);
				}else{
					//登录页面后的操作
					Editor afterLoginz = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE).edit();
					afterLoginz.putString("whichClass", "zitiOrderDetail");
					afterLoginz.commit();
					Intent login = new Intent(context, LoginActivity.class);
					login.putExtras(bundle);
					login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				            | Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(login);
				}
			}
			break;
		case "702"://售后退款
			if(!user.equals("")){
				Intent afterBuyDetail = new Intent(context, AfterBuyDetail.class);
				// The refund screen gets the order id as a string in the forwarded push bundle.
				bundle.putString("orderId",jsonObject.optJSONObject("extrasParam").optInt("orderId")+"");
				afterBuyDetail.putExtras(bundle);
				afterBuyDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(afterBuyDetail);
			}
			break;
		case "801"://砍价成功
			if(!user.equals("")){
				Intent cutOk = new Intent(context, CutOrderDetail.class);
				// A new Bundle is used, so CutOrderDetail gets only "info" holding the record id,
				// not the push extras; 802 does the same.
				Bundle bundle1 = new Bundle();
				bundle1.putString("info",jsonObject.optJSONObject("extrasParam").optInt("recordId")+"");
				cutOk.putExtras(bundle1);
				cutOk.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(cutOk);
			}
			break;
		case "802"://砍价过期
			if(!user.equals("")){
				Intent cutExpired = new Intent(context, CutOrderDetail.class);
				Bundle cutExpiredBundle = new Bundle();
				cutExpiredBundle.putString("info",jsonObject.optJSONObject("extrasParam").optInt("recordId")+"");
				cutExpired.putExtras(cutExpiredBundle);
				cutExpired.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			     context.startActivity(cutExpired);
			}
			break;
		// Same routing as 100 and 104.
		case "901"://系统公告
			if(!user.equals("")){
				Intent messageOfficialb = new Intent(context, MessageOfficial.class);
				messageOfficialb.putExtras(bundle);
				messageOfficialb.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(messageOfficialb);
			}else{
				//登录页面后的操作
				Editor afterLoginb = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE).edit();
				afterLoginb.putString("whichClass", "messageOfficial");
				afterLoginb.commit();
				Intent login = new Intent(context, LoginActivity.class);
				login.putExtras(bundle);
				login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			    context.startActivity(login);
			}
			break;
		case "902"://优惠券
			if(!user.equals("")){
				Intent couponpoint = new Intent(context, CouponPointCenter.class);
				couponpoint.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
			            | Intent.FLAG_ACTIVITY_NEW_TASK);
			   context.startActivity(couponpoint);
			}
			break;
		// Unknown codes, and the empty code from a missing "type", are ignored.
		default:
			break;
		}
    }
}
