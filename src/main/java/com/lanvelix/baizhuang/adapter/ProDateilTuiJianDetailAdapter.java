/*
 * Binds a list of SearchBean products to rows of the search_result_item layout for the
 * ProDetailTuijianDetail activity. Each row shows label overlays, the country, up to three
 * promotion tags, the stock state and a price block chosen by limitBuyFlag. When clicks are
 * enabled, tapping a row opens ProDetail, and tapping the cart icon either sends an add-to-cart
 * PUT on a background thread or sends the user to login. The request thread stores the body in the
 * shared response field and posts add_cart_num to myHandler. The handler reads the result code,
 * shows a toast or an activity alert, and two seconds later posts log_err_out to hide that alert.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.ProDetailTuijianDetail;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProDateilTuiJianDetailAdapter extends BaseAdapter
{

	/**
	 * Message codes for myHandler: add_cart_num carries an add-to-cart response, and log_err_out
	 * hides the error alert the activity is showing.
	 */
	private final int add_cart_num = 2;
	private final int log_err_out = 20;

	/**
	 * Read each time getView binds a row, so setItemBg only changes rows that are bound after the
	 * call.
	 */
	private Boolean isCanClick = true;
	private List<SearchBean> mList;
	private LayoutInflater mInflater;
	private ProDetailTuijianDetail context;
	/**
	 * Static, so each new adapter replaces it; the constructor fills it with every item's tradeImg
	 * in list order.
	 */
	public static String[] URLS;
	/**
	 * Starts as an empty object, so optInt("shipWay") and the limit lookups yield 0 when no
	 * settings were stored.
	 */
	private JSONObject systemSetObj = new JSONObject();
	/**
	 * Written by the request thread before it posts its message and read by the handler on that
	 * message, so each response must be read before the next request replaces it.
	 */
	private StringBuilder response;
	private String baseUrl;
	private String appkey;
	private String token;
	private String userId = "";
	/**
	 * cartDelayTime is the debounce window in milliseconds; cartLastTime starts at 0, so the first
	 * cart tap always passes the check.
	 */
	private long cartDelayTime = 400;
	private long cartLastTime = 0;
	private MyApplication app;
	/**
	 * Switches rows between clickable (listeners and a pressed background) and inert with a white
	 * background.
	 */
	public void setItemBg(Boolean canClick)
	{
		isCanClick = canClick;
	}
	/**
	 * Reads the server base URL and appkey from resources, and token and userId from "userInfo"
	 * once; a later login is not seen by this adapter's requests.
	 */
	public ProDateilTuiJianDetailAdapter(ProDetailTuijianDetail context,
			List<SearchBean> list)
	{
		this.context = context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		mList = list;
		app = (MyApplication) context.getApplication();
		mInflater = LayoutInflater.from(context);
		URLS = new String[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			URLS[i] = list.get(i).tradeImg;
		}
		SharedPreferences myPre = context
				.getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		token = myPre.getString("token", "");
		userId = myPre.getString("userId", "");
		SharedPreferences mySystemPre = context.getSharedPreferences(
				"mySystemPre", 0);
		String systemSet = mySystemPre.getString("systemSet","");
		// An empty or unparsable systemSet leaves systemSetObj an empty object.
		if(systemSet.length()!=0){
		try{
			systemSetObj = new JSONObject(systemSet);
		}catch(Exception e){
			
		}
		}
	}

	public int getCount()
	{
		return mList.size();
	}

	public Object getItem(int position)
	{
		return mList.get(position);
	}

	public long getItemId(int position)
	{
		// The list position doubles as the item id.
		return position;
	}

	/**
	 * Reuses convertView through its ViewHolder, so every state that a branch may change (labels,
	 * tags, paint flags, visibility) is reset or set again on each bind.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.search_result_item, null);
			viewHolder.countryImg = (ImageView) convertView
					.findViewById(R.id.countryImg);
			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.countryName);
			viewHolder.tradeImg = (ImageView) convertView
					.findViewById(R.id.search_result_img);
			viewHolder.tradeCart = (ImageView) convertView
					.findViewById(R.id.search_result_cart);
			viewHolder.introduce = (TextView) convertView
					.findViewById(R.id.search_result_introduce);
			viewHolder.discount_box = (TextView) convertView
					.findViewById(R.id.discount_box);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.search_result_price);
			viewHolder.priceOrigin = (TextView) convertView
					.findViewById(R.id.search_result_price_new);
			viewHolder.no_stock_pic = (ImageView) convertView
					.findViewById(R.id.no_stock_pic);
			viewHolder.pro_tags = (TagLayout) convertView
					.findViewById(R.id.pro_tags);
			viewHolder.zhiyou_img = (ImageView) convertView
					.findViewById(R.id.zhiyou_img);
			viewHolder.bg_box = (LinearLayout) convertView
					.findViewById(R.id.result_item_bg);
			viewHolder.search_no_stock_img = (RelativeLayout) convertView
					.findViewById(R.id.search_no_stock_img);
			viewHolder.search_is_zhiyou_img = (RelativeLayout) convertView
					.findViewById(R.id.search_is_zhiyou_img);
			viewHolder.labelBox = (FrameLayout)convertView.findViewById(R.id.labelBox);
			
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Walks the labels from last to first into a FrameLayout, which draws later children on
		// top, so label 0 ends up topmost; only labelType 0 shows the priceB2COverseaVATTheir HTML
		// text beside its image.
		JSONArray goodsLabels = mList.get(position).goodsLabels;
		viewHolder.labelBox.removeAllViews();
		for(int i=goodsLabels.length()-1;i>=0;i--){
			JSONObject labelItem = goodsLabels.optJSONObject(i);
			View groupView = mInflater.inflate(R.layout.label_item, null);
			ImageView label_img = (ImageView)groupView.findViewById(R.id.label_img);
			TextView zhiyoujia = (TextView)groupView.findViewById(R.id.zhiyoujia);
			if(labelItem.optInt("labelType")==0){
				zhiyoujia.setVisibility(View.VISIBLE);
				zhiyoujia.setTextSize(14);
				zhiyoujia.setText(Html.fromHtml(labelItem.optString("priceB2COverseaVATTheir")));
			}else{
				zhiyoujia.setVisibility(View.GONE);
			}
			Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
			viewHolder.labelBox.addView(groupView);
		}
		
		// Country name gets a fixed suffix and its logo is loaded by Picasso; rows with no country
		// object skip this step.
		if(mList.get(position).country!=null){
		viewHolder.countryName.setText(mList.get(position).country.optString("cnName") + "品牌");
		Picasso.with(context).load(mList.get(position).country.optString("logo"))
				.into(viewHolder.countryImg);
		}
		// At most three promotion tags are shown; for example, five tags are copied at indices 0
		// to 2 into a new array, while three or fewer are passed on as they are.
		viewHolder.pro_tags.removeAllViews();
		if(mList.get(position).promotionTags!=null){
			JSONArray newArr = null;
			if(mList.get(position).promotionTags.length()>3){
				newArr = new JSONArray();
				for(int index=0;index<3;index++){
					try {
						newArr.put(index, mList.get(position).promotionTags.optJSONObject(index));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}else{
				newArr = mList.get(position).promotionTags;
			}
			try {
				UiUtils.addTag(context, viewHolder.pro_tags, newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A row counts as unavailable when stock is zero or negative or dropFlag is 1; it then
		// shows the no-stock overlay and the disabled cart icon.
		if ( mList.get(position).stock <= 0 || mList.get(position).dropFlag == 1)
		{
			viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
			viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
		} else
		{
			viewHolder.search_no_stock_img.setVisibility(View.GONE);
			viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
		}
		// Clears the strike-through and hides the discount box from any earlier binding of this
		// recycled view before the limitBuyFlag branches set them again.
		viewHolder.priceOrigin.getPaint().setFlags(0);
		viewHolder.discount_box.setVisibility(View.GONE);
		// Flag 1 shows the struck-through original price. The two parts from UiUtils.divide are
		// joined with a dot, with the second shrunk by nested small tags. The discount is 10 ×
		// price / originalPrice to one decimal, so 80 against 100 shows 8.0.
		if(mList.get(position).limitBuyFlag==1){
			viewHolder.priceOrigin.setVisibility(View.VISIBLE);
			viewHolder.priceOrigin.setText(Html.fromHtml("原价<small><small>￥</small></small>"+UiUtils.divide(mList.get(position).originalPrice)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).originalPrice)[1]+"</small></small>"));
			viewHolder.price.setText(Html.fromHtml( UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
			viewHolder.priceOrigin.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.priceOrigin.setTextColor(0xff858585);
			viewHolder.discount_box.setVisibility(View.VISIBLE);
			viewHolder.discount_box.setText(String.format("%.1f",
					(10 * mList.get(position).price / mList.get(position).originalPrice)) + "折");
		}else if(mList.get(position).limitBuyFlag==0){
			// Flag 0 parses b2cOriginalPrice from a string; zero or less hides the original-price
			// line and shows only the price.
			if(Double.parseDouble(mList.get(position).b2cOriginalPrice)<=0){
				viewHolder.priceOrigin.setVisibility(View.GONE);
				viewHolder.price.setText(Html.fromHtml( UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
			}else{
				String textPrice = "";
				// A copywritingEnable of 0 puts copywritingText before the original price; the
				// discount then uses b2cOriginalPrice, so 45 against 60 gives 7.5.
				if(mList.get(position).copywritingEnable==0){
					textPrice = mList.get(position).copywritingText+" ";
				}
				viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				viewHolder.priceOrigin.setText(Html.fromHtml(textPrice+" <small><small>￥</small></small>"+UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0]+"."+"<small><small>"+UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1]+"</small></small>"));
				viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
				viewHolder.discount_box.setVisibility(View.VISIBLE);
				viewHolder.discount_box.setText(String.format("%.1f",
						(10 * mList.get(position).price / Double.parseDouble(mList.get(position).b2cOriginalPrice))) + "折");
				viewHolder.priceOrigin.setTextColor(0xFFEF7600);
			}
			
		}else if(mList.get(position).limitBuyFlag==2){
			// Flag 2 shows originalPrice in orange with a rush-price prefix and hides the discount
			// box; its text is still set, using the inverse ratio originalPrice / price.
			viewHolder.priceOrigin.setVisibility(View.VISIBLE);
			viewHolder.priceOrigin.setText(Html.fromHtml("抢购价 <small><small>￥</small></small>"+UiUtils.divide(mList.get(position).originalPrice)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).originalPrice)[1]+"</small></small>"));
			viewHolder.price.setText(Html.fromHtml( UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
			viewHolder.priceOrigin.setTextColor(0xFFEF7600);
			viewHolder.discount_box.setVisibility(View.GONE);
			viewHolder.discount_box.setText(String.format("%.1f",
					(10 * mList.get(position).originalPrice / mList.get(position).price)) + "折");
		}
		// Shows a local image at once; Picasso then loads tradeImg, with its own placeholder while
		// it loads.
		viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
		String url = mList.get(position).tradeImg;
		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.tradeImg);
		viewHolder.introduce.setText(mList.get(position).tradeTitle);
		if (isCanClick) {
			viewHolder.bg_box
					.setBackgroundResource(R.drawable.item_click_bg);
			viewHolder.bg_box.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Logs a view event with the price cut to an int (19.9 becomes 19), then opens
					// ProDetail with the trade id as the string extra "proData".
					double price = mList.get(position).price;
					TCAgent.onViewItem(mList.get(position).trade_id
							+ "", "商品", mList.get(position).tradeTitle,
							new Double(price).intValue());
					Intent mainIntent = new Intent(context,
							ProDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("proData",
							mList.get(position).trade_id + "");
					mainIntent.putExtras(bundle);
					context.startActivity(mainIntent);
				}
			});
			viewHolder.tradeCart.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Login state is read fresh on each tap; a non-empty "user" counts as logged
					// in.
					SharedPreferences myPre = context
							.getSharedPreferences("userInfo", 0);
					if (!myPre.getString("user", "").equals(""))
					{
						if (mList.get(position).stock == 0 || mList.get(position).dropFlag == 1)
						{
							UiUtils.showToast(context, "该商品已被抢光咯~");
						} else
						{
							// ignore repeated taps within cartDelayTime
							long curTime = System.currentTimeMillis();
							long durTime = curTime - cartLastTime;
							if (durTime > cartDelayTime)
							{
								// Adds one unit with shipWay from the stored settings and
								// promotionId 0; sendHttpRequest appends the token. cartLastTime
								// is set when the request starts, not when it answers.
								sendHttpRequest(baseUrl+"/user/shopping?userId="+userId+"&appkey="+appkey+"&quantity=1&shipWay="+systemSetObj.optInt("shipWay")+"&goodsId="+mList.get(position).trade_id+"&promotionId=0", add_cart_num,"PUT");
								cartLastTime = System.currentTimeMillis();
								
							}
						}
					} else
					{
						// Stores "buyCart" as whichClass in "afterLogin" before opening
						// LoginActivity, so the login screen can tell where the user came from.
						SharedPreferences afterLogin = context
								.getSharedPreferences("afterLogin", 0);
						SharedPreferences.Editor editor = afterLogin.edit();
						editor.putString("whichClass", "buyCart");
						editor.commit();
						Intent toLogin = new Intent(context,
								LoginActivity.class);
						context.startActivity(toLogin);
					}
				}
			});
		} else
		{
			viewHolder.bg_box.setBackgroundColor(0xffffffff);
		}
		return convertView;
	}
	
	/**
	 * Runs the request on a new thread with 8-second connect and read timeouts. It reads the body
	 * line by line, dropping line breaks, into response, then posts sendWhat. Any exception,
	 * including HttpURLConnection's IOException on an error status, is swallowed and no message is
	 * posted.
	 */
	public void sendHttpRequest(final String address, final int sendWhat,
			final String method) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address+"&token="+token);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					Message message = new Message();
					message.what = sendWhat;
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
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds the adapter; there it may touch views and show dialogs.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case add_cart_num: {
				try {
					// Result 0 shows a toast and flags the cart as changed in MyApplication. Codes
					// 3, 4, 5, 7, 8 and any other code not handled separately show an activity
					// alert and schedule log_err_out 2000 ms later; 400 takes its own path.
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						UiUtils.showToast(context, "添加成功");
						app.setCartChange(true);
					}else if(result==3){
						context.errorAlertShow("库存不足");
						Message message = new Message();
						message.what =log_err_out;
						myHandler.sendMessageDelayed(message,
								2000);
					}else if(result==4){
						// For result 4, shipWay 2 selects the store-pickup wording and
						// storeLimitNum; any other value selects the overseas wording and
						// overSeaLimitNum. For example, shipWay 2 with storeLimitNum 5 reports a
						// limit of 5.
						String way = "";
						if(systemSetObj.optInt("shipWay")==2){
					    	way = "门店自提";
					    }else{
					    	way = "海外直邮";
					    }
						int limitNum;
						if(systemSetObj.optInt("shipWay")==2){
				    		limitNum = systemSetObj.optInt("storeLimitNum");
				    	}else{
				    		limitNum = systemSetObj.optInt("overSeaLimitNum");
				    	}
						context.errorAlertShow("超过"+way+"的限量"+limitNum+"件");
						Message message = new Message();
						message.what =log_err_out;
						myHandler.sendMessageDelayed(message,
								2000);
					}else if(result==5){
						context.errorAlertShow("对不起，该商品已抢光");
						Message message = new Message();
						message.what =log_err_out;
						myHandler.sendMessageDelayed(message,
								2000);
					} else if (result == 400) {
						// Clears the stored user, so the next cart tap takes the login path, then
						// shows a dialog whose button records "buyCart" and opens LoginActivity;
						// no hide message is scheduled here.
						SharedPreferences myPre = context
								.getSharedPreferences("userInfo", 0);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(context)
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												SharedPreferences afterLogin = context
														.getSharedPreferences(
																"afterLogin", 0);
												SharedPreferences.Editor editor = afterLogin
														.edit();
												editor.putString("whichClass",
														"buyCart");
												editor.commit();
												Intent toLogin = new Intent(
														context,
														LoginActivity.class);
												context.startActivity(toLogin);
											}
										}).show();
					}else if(result==7){
						context.errorAlertShow("抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
						Message message = new Message();
						message.what =log_err_out;
						myHandler.sendMessageDelayed(message,
								2000);
					}else if(result==8){
						context.errorAlertShow("抱歉，该商品暂不支持直邮！");
						Message message = new Message();
						message.what =log_err_out;
						myHandler.sendMessageDelayed(message,
								2000);
					}
					else {
						// Any other code shows the server's "msg" text in the alert.
						context.errorAlertShow(jsonObject.optString("msg"));
						Message message = new Message();
						message.what =log_err_out;
						myHandler.sendMessageDelayed(message,
								2000);
					}
				} catch (JSONException e) {
					// A body that is not valid JSON is only printed; the user sees nothing.
					e.printStackTrace();
				}
				break;
			}

			case log_err_out: {
				// Hides whatever alert the earlier branch made the activity show.
				context.errorAlertHide();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Holds the child views found once per inflated row; getView stores it as the row's tag and
	 * reads it back when the view is recycled.
	 */
	private static class ViewHolder
	{
		public ImageView countryImg;
		public TextView countryName;
		public ImageView tradeImg;
		public ImageView tradeCart;
		public TextView introduce;
		public TextView discount_box;
		public TextView price;
		public TextView priceOrigin;
		public ImageView no_stock_pic;
		public TagLayout pro_tags;
		public ImageView zhiyou_img;
		public LinearLayout bg_box;
		public RelativeLayout search_no_stock_img;
		public RelativeLayout search_is_zhiyou_img;
		public FrameLayout labelBox;
	}

}
