/*
 * Binds a list of CollectBean items to collect_item rows, showing label images, country, promotion
 * tags, prices and stock state, and lets each row open ProDetail or put one unit in the cart. The
 * constructor reads the user id and token from the userInfo preferences and the shipping settings
 * from mySystemPre once, and later cart requests reuse them. A cart tap builds a URL and hands it
 * to sendHttpRequest, whose worker thread fills the shared response field and then posts
 * add_cart_num. myHandler reads response on the main thread and turns the server's result code
 * into a toast, an error alert or a re-login dialog, and hides error alerts with a log_err_out
 * message posted two seconds later.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.ui.ProDetail;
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

public class HaveBuyAdapter extends BaseAdapter {
	
	
	/**
	 * Stays -1 when the stored user is empty or cannot be parsed, because the JSONException is
	 * only printed; cart URLs then carry userId=-1.
	 */
	private int userId = -1;
	private String token = "";
	private String appkey;
	private String baseUrl;
	private MyApplication app;


	/**
	 * Debounce for cart taps, shared by all rows: a tap sends a request only when more than 400 ms
	 * have passed since the last request was sent.
	 */
	private long cartDelayTime = 400;
	private long cartLastTime = 0;

	private List<CollectBean> mList;

	private LayoutInflater mInflater;
	/**
	 * Filled in the constructor with each item's collect_img in list order; being static, each new
	 * adapter replaces the array left by an earlier one.
	 */
	public static String[] URLS;

	/**
	 * Written by the worker thread in sendHttpRequest and read by myHandler; each request replaces
	 * it with a new builder before reading the body.
	 */
	private StringBuilder response;

	private MyCollect context;
	private JSONObject systemSetObj;
	
	/**
	 * These two values are the msg.what codes that myHandler switches on.
	 */
	private final int add_cart_num = 2;
	private final int log_err_out = 20;


	/**
	 * context must be a MyCollect because myHandler calls its errorAlertShow and errorAlertHide,
	 * and its application must be a MyApplication for the cast below; mList keeps the caller's
	 * list reference rather than a copy.
	 */
	public HaveBuyAdapter(MyCollect context, List<CollectBean> data , ListView listView) {
		this.context=context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);

		mList = data;

		mInflater = LayoutInflater.from(context);
		
		app=(MyApplication)context.getApplication();
		//初始化图片资源
		URLS = new String[data.size()];
		for(int i=0; i < data.size(); i++){
			URLS[i] = data.get(i).collect_img;
		}
		
		SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		token = myPre.getString("token", "");
	

		// An empty stored user makes new JSONObject("") throw, so a logged-out state ends here
		// with userId left at -1.
		try {
			JSONObject currentUser = new JSONObject(user);
			userId = currentUser.getInt("id");
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
		String systemSet = mySystemPre.getString("systemSet", "");
		// systemSetObj stays null when nothing is stored or the parse fails; result 4 in
		// myHandler then falls through to the server's msg.
		if(systemSet.length() != 0){
			try {
				systemSetObj = new JSONObject(systemSet);	
			} catch (Exception e) {
			}
			
		}
		
		
	}


	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	/**
	 * The id is just the position, so ids are not stable when items are inserted or removed.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Rows are recycled through the ViewHolder tag, so each visibility, text and listener set
	 * below overwrites what a previous row left on the same views.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemPosition = position;
		ViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.collect_item, null);

			viewHolder.countryImg = (ImageView) convertView
					.findViewById(R.id.countryImg);

			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.countryName);

			viewHolder.tradeImg = (ImageView) convertView
					.findViewById(R.id.my_collect_img);

			viewHolder.introduce = (TextView) convertView
					.findViewById(R.id.my_collect_title);

			viewHolder.price = (TextView) convertView
					.findViewById(R.id.my_collect_price);
			
			viewHolder.discount_box = (TextView) convertView
					.findViewById(R.id.discount_box);

			viewHolder.priceOrigin = (TextView) convertView
					.findViewById(R.id.my_collect_price_new);
			
			viewHolder.collect_item_box = (RelativeLayout) convertView
			.findViewById(R.id.collect_item_box);
			
			viewHolder.no_stock_img = (RelativeLayout) convertView
					.findViewById(R.id.no_stock_img);
			
			viewHolder.pro_tags = (TagLayout) convertView
					.findViewById(R.id.pro_tags);
			
			viewHolder.is_zhiyou_img  = (RelativeLayout) convertView
					.findViewById(R.id.is_zhiyou_img);
		
			viewHolder.tradeCart  = (ImageView) convertView
					.findViewById(R.id.my_collect_cart);
			
			viewHolder.labelBox = (FrameLayout)convertView
					.findViewById(R.id.labelBox);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//处理商品标签 
		JSONArray goodsLabels = mList.get(position).goodsLabels;
		// Old label views are cleared first; the loop runs from the last label down, so the first
		// label in the array is added last and, in a FrameLayout, drawn on top.
		viewHolder.labelBox.removeAllViews();
		for(int i=goodsLabels.length()-1;i>=0;i--){
			JSONObject labelItem = goodsLabels.optJSONObject(i);
			
			View groupView = mInflater.inflate(R.layout.label_item, null);
			ImageView label_img = (ImageView) groupView.findViewById(R.id.label_img);
			TextView zhiyoujia = (TextView) groupView.findViewById(R.id.zhiyoujia);
			// Only labelType 0 shows the price text beside the label image; other types hide it.
			if(labelItem.optInt("labelType") == 0 ){
				zhiyoujia.setVisibility(View.VISIBLE);
				zhiyoujia.setText(Html
							.fromHtml("<small>"+labelItem.optString("priceB2COverseaVATTheir")+"</small>"));
			}else{
				zhiyoujia.setVisibility(View.GONE);
			}
			
			
			Picasso.with(context).load(labelItem.optString("labelImg"))
				.into(label_img);
			
			viewHolder.labelBox.addView(groupView);
		}
		
		
		
		
		if(mList.get(position).country != null){
			viewHolder.countryName.setText(mList.get(position).country.optString(
					"cnName")+"品牌");
			Picasso.with(context).load(mList.get(position).country.optString("logo"))
				.into(viewHolder.countryImg);
		}
		
		
		
		
		viewHolder.pro_tags.removeAllViews();
		// At most three promotion tags are shown: with five tags, only indices 0, 1 and 2 are
		// copied into newArr.
		if(mList.get(position).promotionTags !=null ){
			
			JSONArray newArr;
			if(mList.get(position).promotionTags.length() > 3){
				newArr = new JSONArray();
				for(int i=0;i<3;i++){
					try {
						newArr.put(i, mList.get(position).promotionTags.optJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				newArr = mList.get(position).promotionTags;
			}
			try {
				UiUtils.addTag(context, viewHolder.pro_tags,newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		if(mList.get(position).dutyFreeFlag == 1){
			viewHolder.is_zhiyou_img.setVisibility(View.VISIBLE);
		}else{
			viewHolder.is_zhiyou_img.setVisibility(View.GONE);
		}
		
			// Clears the strike-through paint flag and hides the discount box before branching,
			// since a recycled row may still carry them from a limitBuyFlag 1 item.
			viewHolder.priceOrigin.getPaint().setFlags(0);
			viewHolder.discount_box.setVisibility(View.GONE);
		
			
		// Each price is shown as the two parts from UiUtils.divide joined by a dot, with the
		// second part in smaller text.
		if(mList.get(position).limitBuyFlag == 1){  //限时特卖商品
			viewHolder.priceOrigin.setVisibility(View.VISIBLE);
			viewHolder.priceOrigin.setText(Html
						.fromHtml("原价<small><small>￥</small></small>" 
			+ UiUtils.divide(mList.get(position).originalPrice)[0]
			+ "."+"<small><small>"
			+ UiUtils.divide(mList.get(position).originalPrice)[1]
			+ "</small></small>"
			));
			
			
			viewHolder.price.setText(Html
					.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0]
				+ "."+"<small><small>"
				+ UiUtils.divide(mList.get(position).collect_price)[1]
				+ "</small></small>"
			));
			
			viewHolder.priceOrigin.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
			viewHolder.priceOrigin.setTextColor(0xff858585);
			
			
			viewHolder.discount_box.setVisibility(View.VISIBLE);
			// Discount is the price ratio times ten to one decimal: collect_price 80 and
			// originalPrice 100 give 80*10/100 = 8.0.
			viewHolder.discount_box.setText(
					String.format( "%.1f",mList.get(position).collect_price *10 / mList.get(position).originalPrice
					)+"折");
			
			//设置是否有货
			if(mList.get(position).stock == 0 || 
					mList.get(position).dropFlag == 1){
				viewHolder.no_stock_img.setVisibility(View.VISIBLE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			}else{
				viewHolder.no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
				
			}
		}else if(mList.get(position).limitBuyFlag == 0) {  //一般商品
			// b2cOriginalPrice is a string parsed on each use; when it is zero or below, only the
			// current price shows and the discount box stays hidden from the reset above.
			if(Double.parseDouble(mList.get(position).b2cOriginalPrice)<=0){
				viewHolder.priceOrigin.setVisibility(View.GONE);
				viewHolder.price.setText(Html
						.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0]
				+ "."+"<small><small>"
				+ UiUtils.divide(mList.get(position).collect_price)[1]
				+ "</small></small>"
));
			}else{
				String textPrice = "";
				// The copywriting text is prefixed only when copywritingEnable is 0.
				if(mList.get(position).copywritingEnable == 0){
					textPrice = mList.get(position).copywritingText+" ";
				}
				
				viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				viewHolder.priceOrigin.setText(Html
						.fromHtml(textPrice + ""
				+ " <small><small>￥</small></small>" 
		+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0]
		+ "."+"<small><small>"
		+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1]
		+ "</small></small>"
));
			
			
			viewHolder.price.setText(Html
					.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0]
				+ "."+"<small><small>"
				+ UiUtils.divide(mList.get(position).collect_price)[1]
				+ "</small></small>"
));
			
			viewHolder.discount_box.setVisibility(View.VISIBLE);
			// For example collect_price 45 with b2cOriginalPrice "60" gives 45*10/60 = 7.5.
			viewHolder.discount_box.setText(
					String.format( "%.1f",mList.get(position).collect_price *10 / Double.parseDouble(mList.get(position).b2cOriginalPrice)
					)+"折");
			viewHolder.priceOrigin.setTextColor(0xffef7600);
			
			}
			
			
			//设置是否有货
			if(mList.get(position).stock == 0 || 
					mList.get(position).dropFlag == 1){
				viewHolder.no_stock_img.setVisibility(View.VISIBLE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			}else{
				viewHolder.no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
				
			}
		}else if(mList.get(position).limitBuyFlag == 2) {  //抢购商品
			// For limitBuyFlag 2 the no-stock overlay is hidden and the cart icon enabled whatever
			// the stock; the cart click handler below still blocks such items with a toast.
			viewHolder.priceOrigin.setVisibility(View.VISIBLE);
			viewHolder.priceOrigin.setText(Html
						.fromHtml("抢购价 <small><small>￥</small></small>" 
			+ UiUtils.divide(mList.get(position).originalPrice)[0]
			+ "."+"<small><small>"
			+ UiUtils.divide(mList.get(position).originalPrice)[1]
			+ "</small></small>"
			));
			
			
			viewHolder.price.setText(Html
					.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0]
				+ "."+"<small><small>"
				+ UiUtils.divide(mList.get(position).collect_price)[1]
				+ "</small></small>"
			));
			
			viewHolder.priceOrigin.setTextColor(0xffef7600);
			
			// The ratio text is set with originalPrice over collect_price, yet the box stays
			// hidden, so the text is not visible.
			viewHolder.discount_box.setVisibility(View.GONE);
			viewHolder.discount_box.setText(
					String.format( "%.1f",mList.get(position).originalPrice *10 / mList.get(position).collect_price
					)+"折");
			
			
			viewHolder.no_stock_img.setVisibility(View.GONE);
			viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
		}
		

		
		
		// The fixed drawable is set before the Picasso load, so a recycled row does not keep
		// showing the previous item's picture.
		viewHolder.tradeImg.setImageResource(R.drawable.testtrade);

		

		String url = mList.get(position).collect_img;
		
		Picasso.with(context).load(url)
				.placeholder(R.drawable.zheng_zhangwei).into(
						viewHolder.tradeImg);

		viewHolder.introduce.setText(mList.get(position).collect_title);

		
		// itemPosition is captured at bind time, and both listeners are reattached on every bind
		// so they act on the row now shown.
		viewHolder.collect_item_box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				double cartPrice = mList.get(itemPosition).collect_price;

				// The price is truncated to an int for TCAgent: 59.9 becomes 59.
				TCAgent.onViewItem(mList.get(itemPosition).goodinfoId+"", "商品", mList.get(itemPosition).collect_title,  new Double(cartPrice).intValue());
				
				
				Intent intent = new Intent(context, ProDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("proData", mList.get(itemPosition).goodinfoId+"" );
				intent.putExtras(bundle);
				context.startActivity(intent);
				
			}
		});
		
		
		viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sold-out (stock 0) or dropped (dropFlag 1) items stop here with a toast and no
				// request.
				if(mList.get(itemPosition).stock == 0 || 
						mList.get(itemPosition).dropFlag == 1){
					UiUtils.showToast(context, "该商品已被抢光咯~");
					return;
				}
				
				long curTime=System.currentTimeMillis();    
		        long time=curTime-cartLastTime;

		         // Taps at 1000 ms and 1300 ms give time 300, which is not above 400, so the
		         // second tap is ignored; cartLastTime is updated only when a request is sent.
		         if(time>cartDelayTime){
		        	 // Adds quantity 1 with promotionId 0; the token is appended later by
		        	 // sendHttpRequest, which relies on this URL already having a query string.
		        	 String  requestUrl = baseUrl+"/v1.0/b2c/user/shopping?userId="+userId + "&appkey=" + appkey
		 					+ "&quantity=" + 1
		 					+ "&goodsId=" + mList.get(itemPosition).goodinfoId
		 					+ "&promotionId=0";
		       
		 			sendHttpRequest(requestUrl,add_cart_num,"PUT");
		 			cartLastTime = System.currentTimeMillis(); 
		         }
			}
		});
		

		return convertView;
		
	}


	private static class ViewHolder {
		public ImageView countryImg;
		public TextView countryName;
		public ImageView tradeImg;
		public TextView introduce;
		public TextView price;
		public TextView priceOrigin;
		public TextView discount_box;
		public RelativeLayout collect_item_box;
		public RelativeLayout no_stock_img;
		public RelativeLayout is_zhiyou_img;
		public TagLayout pro_tags;
		public ImageView tradeCart ;
		public FrameLayout labelBox;
		
		
	}
	
	
	/*
	 * address   需要连接的地址
	 * num       返回后发送给 myHandler 的消息类型
	 * way       请求方式
	 */
	 public void sendHttpRequest(final String address,final int num, final String way) {
	        // Network work runs on a new thread with 8-second connect and read timeouts; any
	        // exception, including the IOException HttpURLConnection raises from getInputStream on
	        // error statuses, is swallowed and no message is posted, so myHandler never sees that
	        // request.
	        new Thread(new Runnable() {
	            @Override
	            public void run() {
	                HttpURLConnection connection = null;
	                try {
	                    URL url = new URL( address + "&token="+ token);
	                    connection = (HttpURLConnection) url.openConnection();
	                    connection.setRequestMethod(way);
	                    connection.setConnectTimeout(8000);
	                    connection.setReadTimeout(8000);
	                    connection.connect();
	                    InputStream in = connection.getInputStream();
	                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	                    response = new StringBuilder();
	                    String line;
	                    while ((line = reader.readLine()) != null) {
	                        response.append(line);
	                    }
	                    // The message is posted only after the whole body is in response, so
	                    // myHandler reads a complete body.
	                    Message msg = new Message();
	                    msg.what = num;
	                    myHandler.sendMessage(msg);
	                    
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
     * A Handler built with no Looper binds to the thread that constructs the adapter, which is
     * what lets handleMessage touch views and show dialogs.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case add_cart_num:
				 try {
					 String data = response.toString();
					 
				 JSONObject jsonObject = new JSONObject(data
							.toString());
				 // optInt returns 0 when "result" is missing, so a body without it is treated as
				 // success.
				 int result = jsonObject.optInt("result");
					if (result == 0) {
						UiUtils.showToast(context, "添加成功");
						// Flags the cart as changed in MyApplication.
						app.setCartChange(true);
						

					}else if (result == 3) {
						// Result 3, 4, 5, 7, 8 and unknown codes each show an alert on MyCollect
						// and schedule log_err_out 2000 ms later to hide it.
						context.errorAlertShow( "库存不足");
						Message errMsg = new Message();
				        errMsg.what = log_err_out;;
				        myHandler.sendMessageDelayed(errMsg,2000);
					}else if (result == 4 && systemSetObj != null) {
						String way ;
						if(systemSetObj.optInt("shipWay")==2){
							way = "门店自提";
						}else{
							way = "海外直邮";
						}
						
						int limit ;
						// shipWay 2 reads storeLimitNum and any other value reads overSeaLimitNum:
						// with shipWay 2 and storeLimitNum 5, the alert names a limit of 5.
						if(systemSetObj.optInt("shipWay")==2){
							limit = systemSetObj.optInt("storeLimitNum");
						}else{
							limit = systemSetObj.optInt("overSeaLimitNum");
						}
						
						
						context.errorAlertShow( "超过"+way+"的限量"+limit+"件");
						Message errMsg = new Message();
				        errMsg.what = log_err_out;;
				        myHandler.sendMessageDelayed(errMsg,2000);
					}else if (result == 5) {
						context.errorAlertShow( "对不起，该商品已抢光");
						Message errMsg = new Message();
				        errMsg.what = log_err_out;;
				        myHandler.sendMessageDelayed(errMsg,2000);
					}else if (result == 400) {
						// Result 400 clears only the stored user, leaving the token in place, and
						// schedules no log_err_out since a dialog is shown instead of the alert.
						SharedPreferences myPre = context.getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();

						editorlogin.putString("user", "");

						editorlogin.commit();
						
						new AlertDialog.Builder(context).setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences afterLogin = context.getSharedPreferences(
										"afterLogin", Context.MODE_PRIVATE);
								SharedPreferences.Editor afterEditor = afterLogin.edit();
								// Records buyCart under whichClass in afterLogin before starting
								// LoginActivity.
								afterEditor.putString("whichClass", "buyCart");
								afterEditor.commit();
			             
			             
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
							}
						}).show();
					}else if (result == 7) {
						context.errorAlertShow( "抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
						Message errMsg = new Message();
				        errMsg.what = log_err_out;;
				        myHandler.sendMessageDelayed(errMsg,2000);
					}else if (result == 8) {
						context.errorAlertShow( "抱歉，该商品暂不支持直邮！");
						Message errMsg = new Message();
				        errMsg.what = log_err_out;;
				        myHandler.sendMessageDelayed(errMsg,2000);
					}		
					else {
						context.errorAlertShow( jsonObject.optString("msg"));
						Message errMsg = new Message();
				        errMsg.what = log_err_out;;
				        myHandler.sendMessageDelayed(errMsg,2000);
					}
					} catch (JSONException e) {
						// A body that is not valid JSON is only printed and the user gets no
						// message.
						e.printStackTrace();
					}
			 break;
			case log_err_out:
				// Runs two seconds after an error alert was shown by any of the branches above.
				context.errorAlertHide();
				
				break;

            }
        }
    };

}
