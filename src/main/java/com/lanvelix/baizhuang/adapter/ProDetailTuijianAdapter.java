/*
 * Lists recommended products as cards showing picture, title, price, label overlays, up to three
 * promotion tags and a sold-out overlay, each with a cart button. A cart tap reads the saved login
 * from preferences, then either opens LoginActivity or, at most once per 400 ms, sends a PUT
 * request on a background thread. That thread stores the body in the shared response field and
 * posts a message that myHandler handles on the adapter's creating thread, where it parses the
 * result code and updates the app's cart count or shows a toast or re-login dialog. The handler
 * reads response only after the thread has written it.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProDetailTuijianAdapter extends BaseAdapter {

	private List<SearchBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Static, so it holds the image URLs of the most recently constructed adapter, filled in list
	 * order.
	 */
	public static String[] URLS;
	private Boolean mFirstIn;
	private int mStart, mEnd;
	Context context;
	private int page;
	private int cols;
	private MyApplication app;
	private Boolean isCanClick = true;
	private String baseUrl;
	private String appkey;
	private StringBuilder response;
	private String userId = "";
	private String token = "";
	/**
	 * Starts empty and stays empty unless the constructor parses the saved "systemSet" preference;
	 * the cart URL and the limit message both read shipWay from it.
	 */
	private JSONObject systemSetObj = new JSONObject();
	private final int add_cart_num = 2;
	/**
	 * Minimum milliseconds between two cart requests; cartLastTime starts at 0, so the first tap
	 * always passes.
	 */
	private long cartDelayTime = 400;
	private long cartLastTime = 0;
	
	public ProDetailTuijianAdapter(Context context,List<SearchBean> data,int cols,int page){
		this.context = context;
		this.page = page;
		this.baseUrl = context.getResources().getString(R.string.baseurl);
		this.appkey = context.getResources().getString(R.string.appkey);
		mList = data;
		mInflater = LayoutInflater.from(context);
		URLS = new String[data.size()];
		for(int i=0;i<data.size();i++){
			URLS[i] = data.get(i).tradeImg;
		}
		// The context must be an Activity or this cast throws; the handler later also casts it to
		// ManageFragment.
		app = (MyApplication)((Activity) context).getApplication();
		this.cols = cols;
		// A missing preference yields "", which skips parsing; invalid JSON is ignored, so
		// systemSetObj keeps its empty default.
		SharedPreferences pref = context.getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
		String systemSet = pref.getString("systemSet", "");
		if(systemSet.length() != 0){
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (Exception e) {}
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = new ViewHolder();
		final int itemPosition = position;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.pro_detail_tuijian_item, null);
			viewHolder.tradeImg = (ImageView)convertView.findViewById(R.id.search_result_img);
			viewHolder.zhiyou_img = (ImageView)convertView.findViewById(R.id.zhiyou_img);
			viewHolder.tradeCart = (ImageView)convertView.findViewById(R.id.search_result_cart);
			viewHolder.introduce = (TextView)convertView.findViewById(R.id.search_result_introduce);
			viewHolder.price = (TextView)convertView.findViewById(R.id.search_result_price);
			viewHolder.priceOrigin = (TextView)convertView.findViewById(R.id.search_result_price_new);
			viewHolder.discount_box = (TextView)convertView.findViewById(R.id.discount_box);
			viewHolder.searchProImgBox = (RelativeLayout)convertView.findViewById(R.id.searchProImgBox);
			viewHolder.bg_box = (LinearLayout)convertView.findViewById(R.id.result_item_bg);
			viewHolder.no_stock_pic = (ImageView)convertView.findViewById(R.id.no_stock_pic);
			viewHolder.pro_tags = (TagLayout)convertView.findViewById(R.id.pro_tags);
			viewHolder.search_no_stock_img = (RelativeLayout)convertView.findViewById(R.id.search_no_stock_img);
			viewHolder.search_is_zhiyou_img = (RelativeLayout)convertView.findViewById(R.id.search_is_zhiyou_img);
			viewHolder.labelBox = (FrameLayout)convertView.findViewById(R.id.labelBox);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.discount_box.setVisibility(View.GONE);
		JSONArray goodsLabels = mList.get(position).goodsLabels;
		viewHolder.labelBox.removeAllViews();
		// Labels are added from last to first; a FrameLayout draws later children on top, so the
		// label at index 0 ends up uppermost.
		for(int i = goodsLabels.length()-1; i >= 0;i--){
			JSONObject labelItem = goodsLabels.optJSONObject(i);
			View groupView = mInflater.inflate(R.layout.label_item, null);
			ImageView label_img = (ImageView)groupView.findViewById(R.id.label_img);
			TextView zhiyoujia = (TextView)groupView.findViewById(R.id.zhiyoujia);
			// Only labelType 0 shows the extra price text; every other type hides it, which also
			// clears what an earlier item left in this inflated view.
			if(labelItem.optInt("labelType") == 0){
				zhiyoujia.setVisibility(View.VISIBLE);
				zhiyoujia.setText(Html.fromHtml("<small>" + labelItem.optString("priceB2COverseaVATTheir") + "</small>"));
			}else{
				zhiyoujia.setVisibility(View.GONE);
			}
			Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
			viewHolder.labelBox.addView(groupView);
		}
		
		// Tags are cleared first because a recycled row still holds the previous item's tags.
		viewHolder.pro_tags.removeAllViews();
		if(mList.get(position).promotionTags != null){
			JSONArray newArr;
			// Only the first three tags are kept: with five tags, indexes 0, 1 and 2 are copied
			// into a new array and 3 and 4 are dropped.
			if(mList.get(position).promotionTags.length() > 3){
				newArr = new JSONArray();
				for(int i=0;i<3;i++){
					try {
						newArr.put(i,mList.get(position).promotionTags.optJSONObject(i));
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

		// Page 0 shows a rank badge taken by position: position 0 gets tag_1, position 5 gets
		// tag_6. With six drawables, page 0 expects at most six items.
		if(page == 0){
			viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
			Integer[] mThumbIds = {
		            R.drawable.tag_1, R.drawable.tag_2,
		            R.drawable.tag_3, R.drawable.tag_4,
		            R.drawable.tag_5, R.drawable.tag_6,
		    };
			viewHolder.zhiyou_img.setImageResource(mThumbIds[position]);
		}else{
			viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
		}
		// Resets all paint flags of the original-price text to 0 on each bind.
		viewHolder.priceOrigin.getPaint().setFlags(0);
		viewHolder.price.setText(mList.get(position).price + "");
		// Stock 0 or dropFlag 1 marks the item sold out; the cart click checks the same condition
		// before sending.
		if(mList.get(position).stock == 0 || mList.get(position).dropFlag == 1){
			viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
		}else{
			viewHolder.search_no_stock_img.setVisibility(View.GONE);
		}
	    // A default image is set and the view tagged with its URL before Picasso loads into it, so
	    // a recycled row doesn't keep the previous picture meanwhile.
	    viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
    	String url = mList.get(position).tradeImg;
    	viewHolder.tradeImg.setTag(url);
		Picasso.with(context)
		.load(url)
		.placeholder(R.drawable.zheng_zhangwei)
		.into(viewHolder.tradeImg);
		viewHolder.introduce.setText(mList.get(position).tradeTitle);
		// isCanClick is read at bind time, so setItemBg affects only rows bound after it is
		// called.
		if(isCanClick){
			viewHolder.bg_box.setBackgroundResource(R.drawable.item_click_bg);
			viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					String user = myPre.getString("user", "");
					token = myPre.getString("token", "");
					userId = myPre.getString("userId", "");
					// An empty saved "user" (the default when none is stored) counts as logged
					// out.
					if(!user.equals("")){
						if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1){
							UiUtils.showToast(context, "该商品已被抢光咯~");
						}else{
							// Debounce: with cartLastTime 1000, a tap at 1300 gives diffTime 300
							// and is ignored, while a tap at 1500 gives 500 and sends the request.
							long timeStamp = System.currentTimeMillis();
							long diffTime = timeStamp - cartLastTime;
							if(diffTime > cartDelayTime){
								// systemSetObj is empty unless the saved "systemSet" preference
								// was present and parsed as JSON, so shipWay then reads as 0.
								sendHttpRequest(baseUrl + "/user/shopping?userId=" + userId + "&appkey=" + appkey + "&quantity=" + 1 + "&shipWay=" + systemSetObj.optInt("shipWay") + "&goodsId=" + mList.get(itemPosition).trade_id + "&promotionId=0", add_cart_num,"PUT");
								cartLastTime = System.currentTimeMillis();
							}
						}
					}else{
						// Records "buyCart" under whichClass before opening login, the same value
						// the 400 result path writes.
						SharedPreferences pre = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pre.edit();
						editor.putString("whichClass", "buyCart");
						editor.commit();
						Intent intent = new Intent(context,LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}else{
			viewHolder.bg_box.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}
	
	private static class ViewHolder{
		public ImageView tradeImg;
		public ImageView zhiyou_img;
		public ImageView tradeCart;
		public TextView introduce;
		public TextView price;
		public RelativeLayout searchProImgBox;
		public TextView priceOrigin;
		public TextView discount_box;
		public LinearLayout bg_box;
		public ImageView no_stock_pic;
		public TagLayout pro_tags;
		public RelativeLayout search_no_stock_img;
		public RelativeLayout search_is_zhiyou_img;
		public FrameLayout labelBox;
	}
	
	public void setItemBg(Boolean canClick){
		this.isCanClick = canClick;
	}
	
	/**
	 * A no-argument Handler is bound to the Looper of the thread creating the adapter, so
	 * handleMessage runs there and may touch views and show toasts.
	 */
	private Handler myHandler = new Handler() {  
        public void handleMessage(android.os.Message msg) {  
            switch (msg.what) {
            // Parses the body saved by sendHttpRequest; result 0 means the item was added, and
            // other codes map to specific messages below.
            case add_cart_num:
            	try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if(result == 0){
						// Stores the server's cart total in MyApplication and flags the change
						// before asking the screen to redraw its cart count.
						app.setAllCartNum(jsonObject.optInt("total"));
						app.setCartChange(true);
						((ManageFragment)context).setCartNum();
						UiUtils.showToast(context, "添加成功");
					}else if (result == 3) {
						UiUtils.showToast(context, "库存不足");
					} else if (result == 4) {
						// shipWay 2 selects store pickup and its storeLimitNum; any other value,
						// including 0 from an empty settings object, selects overseas direct mail
						// and overSeaLimitNum.
						String way = "";
						if(systemSetObj.optInt("shipWay") == 2){
							way = "门店自提";
						}else{
							way = "海外直邮";
						}
						int limitNum = 0;
						if(systemSetObj.optInt("shipWay") == 2){
							limitNum = systemSetObj.optInt("storeLimitNum");
						}else{
							limitNum = systemSetObj.optInt("overSeaLimitNum");
						}
						UiUtils.showToast(context, "超过" + way + "的限量" + limitNum + "件");
					}else if(result == 5){
						UiUtils.showToast(context, "对不起，该商品已抢光");
					}else if (result == 400) {
						// Result 400 clears the saved user so later cart taps take the login path,
						// then offers a dialog that opens LoginActivity.
						SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(context)
					    .setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
					    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SharedPreferences pre = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pre.edit();
								editor.putString("whichClass", "buyCart");
								editor.commit();
								Intent intent = new Intent(context,LoginActivity.class);
								context.startActivity(intent);
							}
						})
						.show();
					}else if(result == 7){
						UiUtils.showToast(context, "抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
					}else if(result == 8){
						UiUtils.showToast(context, "抱歉，该商品暂不支持直邮！");
					}else {
						UiUtils.showToast(context, jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	break;
            }
            
        }
    };
    
	/**
	 * num becomes the message's what, so the handler's switch must have a case for it; only
	 * add_cart_num is handled.
	 */
	public void sendHttpRequest(final String address,final int num,final String way){
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// The token read at tap time is appended here, so address must already contain
					// a query string for the "&" to form a valid URL.
					URL url = new URL(address + "&token=" + token);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					// A new builder is assigned per request; lines are appended without
					// separators, which suits a single JSON document.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message is posted only after the whole body is read; on any exception
					// the method returns without posting, so the user sees nothing.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {  
		        	if(connection != null){
						connection.disconnect();
					}
					return;
				}finally{
					if(connection != null){
						connection.disconnect();
					}
				}    
			}
		}).start();
	} 
}
