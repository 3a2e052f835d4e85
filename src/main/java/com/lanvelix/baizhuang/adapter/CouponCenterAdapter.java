/*
 * Lists claimable coupons and claims one when its button is tapped, using an HTTP PUT on a
 * background thread. getView binds each CouponBean to a recycled row and wires the button. A tap
 * stores the row in get_index, closes the can_get_coupon gate and calls sendHttpRequest. The
 * worker thread fills the shared response builder and posts a message to myHandler, which parses
 * the JSON, updates the bean's flag, refreshes the list and shows a toast or a re-login dialog.
 * ReenableClaim reopens the gate, so taps send at most one claim at a time.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CouponBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.utils.UiUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponCenterAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * The caller's list is stored, not copied; rows read it by position, and myHandler writes the
	 * claim state into the bean at get_index.
	 */
	private List<CouponBean> mList;
	private Context mContext;
	/**
	 * The constructor casts the context, so it must be an Activity or construction throws
	 * ClassCastException; it is used to look up the custom toast's root view.
	 */
	private Activity activity;
	private String baseUrl;
	private String appkey; 
	private String token;
	/**
	 * token and userId are read once in the constructor, so a later login does not reach this
	 * adapter until it is rebuilt.
	 */
	private String userId="";
	/**
	 * Written by the request thread and read by myHandler after the message arrives; each request
	 * replaces it with a new builder.
	 */
	private StringBuilder response;
	/**
	 * Message code the claim request posts and myHandler switches on.
	 */
	private final int get_coupon_num=1;
	/**
	 * Position of the row whose claim is pending; it is -1 until the first tap.
	 */
	private int get_index=-1;
	private boolean can_get_coupon=true;
	
	/**
	 * Reads the base address and app key from string resources and the login values from the
	 * userInfo preferences. Missing values become empty strings and go into the request query as
	 * they are.
	 */
	public CouponCenterAdapter(Context context, List<CouponBean> list) {
		mContext=context;
		activity=(Activity) mContext;
		baseUrl=context.getResources().getString(R.string.baseurl);
		appkey=context.getResources().getString(R.string.appkey);
		mList = list;
		mInflater = LayoutInflater.from(context);
		SharedPreferences myPre=context.getSharedPreferences("userInfo",0);
		myPre.getString("user","");
		token=myPre.getString("token", "");
		userId=myPre.getString("userId", "");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// itemPosition is captured by the click listener, so each tap claims the coupon at the
		// position this row was last bound to.
		final int itemPosition = position;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.coupon_center_item, null);
			viewHolder.sendCouponMoney = (TextView) convertView
					.findViewById(R.id.sendCouponMoney);
			viewHolder.sendCouponCondition = (TextView) convertView
					.findViewById(R.id.sendCouponCondition);
			viewHolder.coupon_desc = (TextView) convertView
					.findViewById(R.id.coupon_desc);
			viewHolder.coupon_pointer = (ImageView) convertView
					.findViewById(R.id.coupon_pointer);
			viewHolder.time = (TextView) convertView.findViewById(R.id.time);
			viewHolder.coupon_left = (RelativeLayout) convertView
					.findViewById(R.id.coupon_left);
			viewHolder.get_coupon = (TextView) convertView
					.findViewById(R.id.get_coupon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.coupon_desc.setText(mList.get(position).description);
		viewHolder.sendCouponMoney.setText(mList.get(position).money);
		// condition must not be null, since equals is called on it. The literal "0" means no
		// minimum; any other value fills the 满…可用 template, so "100" shows 满100可用.
		if(mList.get(position).condition.equals("0")){
			viewHolder.sendCouponCondition.setText("无条件使用");
		}else{
			viewHolder.sendCouponCondition.setText("满"+mList.get(position).condition+"可用");
		}
		viewHolder.time.setText("领取截止："+mList.get(position).invalidTime);
		
		//设置左边的背景颜色和标签
		if (mList.get(position).type==0) {
			viewHolder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_all);
			if (mList.get(position).pointer==0) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer==1) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer.setImageResource(R.drawable.tag_all_ziti);
			} else if (mList.get(position).pointer==2) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer.setImageResource(R.drawable.tag_all_zhiyou);
			}
		} else if(mList.get(position).type==1) {
			viewHolder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_brand);
			if (mList.get(position).pointer==0){
				viewHolder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer==1) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer.setImageResource(R.drawable.tag_brand_ziti);
			} else if (mList.get(position).pointer==2) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer.setImageResource(R.drawable.tag_brand_zhiyou);
			}
		}else if(mList.get(position).type==2) {
			viewHolder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_category);
			if (mList.get(position).pointer==0){
				viewHolder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer==1) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer.setImageResource(R.drawable.tag_category_ziti);
			} else if (mList.get(position).pointer==2) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer.setImageResource(R.drawable.tag_category_zhiyou);
			}
		}else if(mList.get(position).type==3) {
			viewHolder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_single);
			if (mList.get(position).pointer == 0) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer==1){
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer
						.setImageResource(R.drawable.tag_single_ziti);
			} else if (mList.get(position).pointer==2) {
				viewHolder.coupon_pointer.setVisibility(View.GONE);
				viewHolder.coupon_pointer
						.setImageResource(R.drawable.tag_single_zhiyou);
			}
		}
		
		//设置领领取选项的状态和UI样式
		if(mList.get(position).flag==0){  //0代表未领取
			viewHolder.get_coupon.setBackgroundResource(R.drawable.red_btn_bg_small);
			viewHolder.get_coupon.setText("领取");
		}else{
			viewHolder.get_coupon.setBackgroundResource(R.drawable.gray_btn_bg_small);
			viewHolder.get_coupon.setText("已领");
		}
		
		//绑定领取事件监听
		viewHolder.get_coupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps are ignored while a claim is pending. The flag is cleared by
				// ReenableClaim 1.5 s after a result of 0 or 2, right away on result 2, or when
				// the request fails. After result 400 or a parse error it stays false, and no
				// further claim can be sent from this adapter.
				if(can_get_coupon){
					can_get_coupon=false;
					get_index=itemPosition;
					// The URL already has a query string, so sendHttpRequest can append &token to
					// it.
					sendHttpRequest(baseUrl+"/user/coupon/"+mList.get(itemPosition).coupon_id+"?userId="+userId+"&appkey="+appkey, get_coupon_num, "PUT");
				}
			}
		});
		
		return convertView;
	}

	
	private static class ViewHolder {
		public TextView sendCouponMoney;
		public TextView sendCouponCondition;
		public TextView coupon_desc;
		private ImageView coupon_pointer;
		public TextView time;
		private RelativeLayout coupon_left;
		public TextView get_coupon;

	}
	
	/**
	 * Created while the adapter is constructed, so it uses that thread's looper; handleMessage
	 * changes views, the list and can_get_coupon on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case get_coupon_num:
				try {
					String data=response.toString();
					System.out.println(data);
					JSONObject jsonObject=new JSONObject(data);
					// optInt yields 0 when result is absent or not a number, so such a body is
					// handled as a successful claim. Results other than 0, 2 and 400 show nothing
					// and leave the gate closed.
					int result=jsonObject.optInt("result");
					if(result==0){
						int restTimes=jsonObject.optInt("restTimes");
						// With no claims left, a plain toast is shown and the row turns gray;
						// otherwise the row keeps its red button and a styled toast shows the
						// remaining count.
						if(restTimes==0){
							UiUtils.showToast(mContext, "领取成功");
							// A Handler built here uses the current looper, the same one myHandler
							// runs on.
							Handler handler = new Handler();
							handler.postDelayed(new ReenableClaim(), 1500);
							// Setting flag 1 and calling notifyDataSetChanged makes the next bind
							// draw this row's button gray.
							mList.get(get_index).flag=1;
							notifyDataSetChanged();
						}else{
							LayoutInflater inflater = LayoutInflater.from(mContext);
							View layout = inflater.inflate(R.layout.my_toast,(ViewGroup) activity.findViewById(R.id.toast_layout_root));
							TextView text = (TextView) layout.findViewById(R.id.text);
							// The fixed prefix is 15 characters, so the count starts at index 15.
							// restTimes 3 gives a 17-character text with the digit at 15 and 次 at
							// 16. restTimes 12 puts the digits at 15–16 and 次 at 17, which is why
							// the branches' span ends differ by one.
							SpannableString ss = new SpannableString("领取成功，该优惠券您还可以领取"+restTimes+"次");
							if (restTimes>9) {  //字符串提示
								ss.setSpan(new ForegroundColorSpan(0xffffffff), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(0xffed2e43), 15, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(0xffffffff), 17, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								// AbsoluteSizeSpan with a single int takes the size in pixels, so
								// the count's size does not scale with screen density.
								ss.setSpan(new AbsoluteSizeSpan(80),15,17 ,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC),15, 17,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							} else {
								ss.setSpan(new ForegroundColorSpan(0xffffffff), 0, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(0xffed2e43), 15, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new ForegroundColorSpan(0xffffffff), 16, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new AbsoluteSizeSpan(80),15,16 ,Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);
								ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD_ITALIC),15, 16,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
							text.setText(ss);
							Toast toast = new Toast(mContext);
							toast.setDuration(200);
							toast.setView(layout);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							Handler handler = new Handler();
							handler.postDelayed(new ReenableClaim(), 1500);
						}
					}else if(result==2){
						can_get_coupon=true;
						// flag 2 marks the coupon as sold out; it draws the same gray 已领 button as
						// flag 1.
						mList.get(get_index).flag=2;
						notifyDataSetChanged();
						UiUtils.showToast(mContext, "啊哦~此券已被抢光，请关注下一波~");
						Handler handler = new Handler();
						handler.postDelayed(new ReenableClaim(), 1500);
					} else if(result==400){
						//保存用户状态成未登录
						SharedPreferences myPre=mContext.getSharedPreferences(
								"userInfo", 0);
						// Only the user key is blanked; token and userId stay in userInfo.
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(mContext)
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												SharedPreferences afterLogin = mContext
														.getSharedPreferences(
																"afterLogin", 0);
												SharedPreferences.Editor editor = afterLogin
														.edit();
												editor.putString("whichClass",
														"buyCart");
												editor.commit();
												Intent intent = new Intent(
														mContext,
														LoginActivity.class);
												mContext.startActivity(intent);
											}
										}).show();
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
	
	/**
	 * Runs the request on a new thread. The token is appended to the address, so address1 must
	 * already contain a query string. On success the whole body is joined into response without
	 * line breaks, and message code num is posted to myHandler. Any exception re-enables claiming
	 * on myHandler and no message is sent.
	 */
	public void sendHttpRequest(final String address1, final int num, final String way) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					String address=address1+"&token="+token;
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connecting and reading may each wait up to 8 s before throwing, which leads
					// to the catch below.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					// For an HTTP error status, getInputStream throws, so only a successful status
					// reaches myHandler. A result of 400 is therefore read from the JSON body, not
					// from the status line.
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.post(new ReenableClaim());
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Inner, not static, so it can set the adapter's gate. Every use posts it to a handler, so the
	 * write happens on the handler's thread.
	 */
	class ReenableClaim implements Runnable{
		@Override
		public void run() {
			can_get_coupon=true;
		}
	}
}
