/*
 * Shows a list of NewsBean products as rows and lets the user open a product or add one unit of it
 * to the cart. getView fills each recycled row with the image, title, split price, original price
 * with discount ratio, up to three promotion tags and stock or duty-free overlays, then attaches
 * the row and cart click listeners. A cart tap from a logged-in user on an in-stock item calls
 * sendHttpRequest, which does a PUT on a new thread, stores the body in the shared field response
 * and posts message add_cart_num to myHandler. The handler then parses that body on the
 * constructor's thread and shows a toast, updates the cart count or asks the user to log in again.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.lanvelix.baizhuang.bean.NewsBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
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

public class NewsAdapter extends BaseAdapter {

	Context context;
	private List<NewsBean> mList;
	private JSONObject systemSetObj = new JSONObject();
	MyApplication app;
	private LayoutInflater mInflater;
	/**
	 * Message code that the cart click passes to sendHttpRequest as num, and that handleMessage
	 * matches to parse the cart reply.
	 */
	private final int add_cart_num =2;
	private Handler myHandler;
	/**
	 * Written by the request thread before it posts the message, then read by the handler; each
	 * request replaces it with a new builder.
	 */
	private StringBuilder response;
	//限制用户点击添加购物车
	private long cartDelayTime = 400;
	/**
	 * Starts at 0, so the first cart tap always passes the throttle, because the current time
	 * minus 0 far exceeds 400 ms.
	 */
	private long cartLastTime = 0;
	/**
	 * Read once here and read again from userInfo just before each cart request, so a login made
	 * after construction is still used.
	 */
	private String userId = "";
	private String token = "";
	private String baseUrl;
	private String appkey;
	public NewsAdapter(Context context, List<NewsBean> data) {
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		this.context = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
		SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userName = myPre.getString("user", "");
        token = myPre.getString("token", "");
        userId = myPre.getString("userId", "");
		// The context must be an Activity, or this cast throws a ClassCastException.
		app = (MyApplication) ((Activity) this.context).getApplication();
		SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre",
				Context.MODE_PRIVATE);
		// With no stored settings, or JSON that fails to parse, systemSetObj stays an empty
		// object, so every later optInt on it gives 0.
		String systemSet = mySystemPre.getString("systemSet", "");
		if(systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (Exception e) {
			}
		}

		// A Handler built with no Looper argument binds to the looper of the thread that runs the
		// constructor, so the cart replies are handled on that thread.
		myHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case add_cart_num:
					try {
						String data = NewsAdapter.this.response.toString();
						JSONObject jsonObject = new JSONObject(data);
						// optInt gives 0 when "result" is absent, so a reply without that key
						// takes the success branch.
						int result = jsonObject.optInt("result");
						if(result == 0) {
							UiUtils.showToast(NewsAdapter.this.context, "添加成功");
							app.setAllCartNum(jsonObject.optInt("total"));
							app.setCartChange(true);
							((ManageFragment)NewsAdapter.this.context).setCartNum();
						}  else if(result == 3) {
							UiUtils.showToast(NewsAdapter.this.context, "库存不足");
						} else if(result == 4) {
							String way;
							// Only shipWay 2 picks the store-pickup label and storeLimitNum; any
							// other value, including a missing one read as 0, picks the overseas
							// label and overSeaLimitNum. For example, with shipWay 2 and
							// storeLimitNum 5, the toast names a limit of 5 items.
							if(systemSetObj.optInt("shipWay") == 2) {
								way = "门店自提";
							}else {
								way = "海外直邮";
							}
							int limitNum = systemSetObj.optInt("shipWay") == 2 ? systemSetObj.optInt("storeLimitNum"):systemSetObj.optInt("overSeaLimitNum");;
							UiUtils.showToast(NewsAdapter.this.context, "超过"+way+"的限量"+limitNum+"件");
						}  else if(result == 5) {
							UiUtils.showToast(NewsAdapter.this.context, "对不起，该商品已抢光");
						} else if(result == 400) {
							// Clearing "user" makes later cart taps treat the user as logged out;
							// the stored token and userId stay. The dialog button records
							// "buyCart" under whichClass before it opens LoginActivity.
							final SharedPreferences myPre = NewsAdapter.this.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
							SharedPreferences.Editor editorlogin = myPre.edit();
							editorlogin.putString("user", "");
							editorlogin.commit();
							new AlertDialog.Builder(NewsAdapter.this.context).setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			                    @Override
			                    public void onClick(DialogInterface arg0, int arg1) {
			                    	SharedPreferences afterLogin = NewsAdapter.this.context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
			                		SharedPreferences.Editor editor = afterLogin.edit();
			                		editor.putString("whichClass", "buyCart");
			                		editor.commit();
			                		Intent intent = new Intent(NewsAdapter.this.context, LoginActivity.class);
									NewsAdapter.this.context.startActivity(intent);
			                    }
			                }).show();
						} else if(result == 7) {
							UiUtils.showToast(NewsAdapter.this.context, "抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
						} else if(result == 8) {
							UiUtils.showToast(NewsAdapter.this.context, "抱歉，该商品暂不支持直邮！");
						} else {
							// Any other code shows the server's "msg", and optString gives an
							// empty string if that key is absent.
							UiUtils.showToast(NewsAdapter.this.context, jsonObject.optString("msg"));
						}
					} catch (JSONException e) {
						// A body that is not valid JSON only prints the stack trace, and the user
						// sees no toast.
						e.printStackTrace();
					}
					break;
				}
			}
		};
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int itemPosition = position;
		// The holder pattern inflates and looks up the child views only once per row view, then
		// caches the holder in the view's tag for reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.classify_third,
					null);
			holder.shopImg = (ImageView) convertView.findViewById(R.id.trade_img);
			holder.shopping_cart = (ImageView)convertView.findViewById(R.id.shopping_cart);
            holder.title = (TextView) convertView.findViewById(R.id.trade_name);
            holder.price = (TextView) convertView.findViewById(R.id.trade_price);
            holder.pro_tags = (TagLayout)convertView.findViewById(R.id.pro_tags);
            holder.discount_box = (TextView)convertView.findViewById(R.id.discount_box);
            holder.priceOrigin = (TextView) convertView.findViewById(R.id.my_collect_price_new);
            holder.labelBox = (FrameLayout) convertView.findViewById(R.id.labelBox);
            holder.third_class_box = (LinearLayout) convertView.findViewById(R.id.third_class_box);
            holder.search_no_stock_img = (RelativeLayout)convertView.findViewById(R.id.search_no_stock_img);
            holder.search_is_zhiyou_img = (RelativeLayout)convertView.findViewById(R.id.search_is_zhiyou_img);
            convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		 	// A stock of 0 or dropFlag 1 marks the item unavailable. The cart listener checks the
		 	// same condition again before it sends anything.
		 	if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1) {
	        	holder.search_no_stock_img.setVisibility(View.VISIBLE);
	        	holder.shopping_cart.setImageResource(R.drawable.ic_cart_disable);
	        }else{
				holder.search_no_stock_img.setVisibility(View.GONE);
				holder.shopping_cart.setImageResource(R.drawable.ic_cart);
			}
		// This is hidden first because a recycled row may still show the discount from its last
		// item; only the original-price branch shows it again.
		holder.discount_box.setVisibility(View.GONE);
		if(mList.get(position).limitBuyFlag== 0){
			// parseDouble throws on a null or non-numeric b2cOriginalPrice. A value of 0 or less
			// means there is no original price to compare.
			if(Double.parseDouble(mList.get(position).b2cOriginalPrice)<=0){
				holder.priceOrigin.setVisibility(View.GONE);
				// Element 0 of UiUtils.divide goes before the dot and element 1 after it, inside
				// two small tags, so the second part shows smaller.
				holder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
			}else{
				String textPrice = "";
				// A copywritingEnable of 0 puts copywritingText and a space before the original
				// price.
				if (mList.get(position).copywritingEnable == 0){
					textPrice = mList.get(position).copywritingText + " ";
				}
				holder.priceOrigin.setVisibility(View.VISIBLE);
				holder.priceOrigin.setText(Html.fromHtml(textPrice + " <small><small>" + "￥" + "</small></small>"+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0]+"."+"<small><small>"+UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1]+"</small></small>"));
				holder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).price)[1] + "</small></small>"));
				holder.discount_box.setVisibility(View.VISIBLE);
				// The ratio is price times 10 over the original price, to one decimal place. For
				// example, a price of 59 and an original of 118 give 590/118 = 5.0, shown as
				// "5.0折".
				holder.discount_box.setText(String.format("%.1f", (mList.get(position).price * 10) / Double.parseDouble(mList.get(position).b2cOriginalPrice)) + "折");
				holder.priceOrigin.setTextColor(-1083904);
			}
		}else{
			holder.priceOrigin.setVisibility(View.GONE);
		}
		// The tags are cleared first because a recycled row still holds the previous item's tags.
		holder.pro_tags.removeAllViews();
		if(mList.get(position).promotionTags != null){
			JSONArray newArr;
			// With more than three tags, only indices 0 to 2 are copied into a new array; with
			// five tags, 3 and 4 are dropped. Three or fewer are passed as they are.
			if(mList.get(position).promotionTags.length()>3){
				newArr = new JSONArray();
				for(int i = 0;i < 3;i++) {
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
				UiUtils.addTag(NewsAdapter.this.context, holder.pro_tags,newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(mList.get(position).dutyFreeFlag==1) {
			holder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
		}else{
			holder.search_is_zhiyou_img.setVisibility(View.GONE);
		}
		String url;

		url = mList.get(position).newsIconUrl;
		// Picasso shows the placeholder until newsIconUrl loads, and it loads into the recycled
		// ImageView.
		Picasso.with(context)
				.load(url)
				.placeholder(R.drawable.zheng_zhangwei)
				.into(holder.shopImg);

		holder.title.setText(mList.get(position).newsTitle);

		// This sets the price again in the same format, and it runs for every row, whichever
		// limitBuyFlag branch was taken.
		holder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
		holder.third_class_box.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// TCAgent gets the price cut to an int, so 59.9 is reported as 59. ProDetail gets
				// goodId as a string under "proData".
				Double price = mList.get(itemPosition).price;
				TCAgent.onViewItem(mList.get(itemPosition).goodId+"", "商品", mList.get(itemPosition).newsTitle, price.intValue());
				Intent intent = new Intent(context, ProDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("proData", mList.get(itemPosition).goodId+"");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		holder.shopping_cart.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				SharedPreferences userInfo = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				// Login is judged by the stored "user" value. The stored token is read separately
				// before the request.
				String token = userInfo.getString("user", "");
				if(!token.equals("")) {
					if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1 ) {
						UiUtils.showToast(context, "该商品已被抢光哟~");
					}else {
						// The throttle compares the time against the last request that was sent.
						// With the last send at 700 ms, a tap at 1000 ms (300 ms later) is ignored
						// and one at 1200 ms (500 ms later) is sent. Ignored taps don't move
						// cartLastTime.
						long nowTime = System.currentTimeMillis();
						long timeDifference = nowTime-cartLastTime;
						if(timeDifference>cartDelayTime){// 距上次请求超过cartDelayTime才发送
							userId = userInfo.getString("userId", "");
							NewsAdapter.this.token = userInfo.getString("token", "");
							// The request always adds quantity 1 with promotionId 0 using PUT, and
							// its reply is routed through add_cart_num to the handler.
							sendHttpRequest(baseUrl+"/v1.0/b2c/user/shopping?userId="+userId+"&appkey="+appkey+"&quantity=1"+"&goodsId="+mList.get(itemPosition).goodId+"&promotionId=0", add_cart_num,"PUT");
							cartLastTime = System.currentTimeMillis();// 每次请求数据后刷新最后访问网络的时间
						}
					}
				}else{
					// A user who is not logged in has "buyCart" saved as whichClass in afterLogin
					// before LoginActivity opens, the same as in the handler's re-login dialog.
					SharedPreferences afterLogin = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = afterLogin.edit();
					editor.putString("whichClass", "buyCart");
					editor.commit();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}

		});
        return convertView;
	}

	/**
	 * Runs the request on a new thread and appends the most recently read stored token. The
	 * caller's address must already contain a query string, because "&token=" is added directly.
	 */
	public void sendHttpRequest(final String address, final int num, final String way) {
		// Each call starts its own thread, and only the message posted to myHandler brings the
		// result back to the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// The token field is read when the thread runs, so it holds whatever the last
					// cart click stored.
					URL url = new URL(address+"&token="+token);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					// The lines are joined with no separators, which is enough for a single JSON
					// reply.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message is posted only after the whole body has been read. On any
					// exception nothing is posted, so the user gets no toast.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
				} finally {
					// The connection is closed in the finally block, whether the request succeeded
					// or failed.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	/**
	 * Holds the child views of one row so that a recycled row needs no further findViewById calls.
	 */
	private static class ViewHolder {
        public ImageView shopping_cart;
		public ImageView shopImg;
        public TextView title;
        public TextView price;
        public TagLayout pro_tags;
        public TextView priceOrigin;
        public TextView discount_box;
        public FrameLayout labelBox;
        private LinearLayout third_class_box;
        public RelativeLayout search_no_stock_img;
        public RelativeLayout search_is_zhiyou_img;
	}

	public static String[] URLS;
}
