/*
 * Binds a list of SearchBean products to grid cells, showing price, discount, stock, tag and label
 * views, and lets a user add an item to the cart from the cell. getView fills a recycled cell
 * through a ViewHolder and picks a price layout from limitBuyFlag and limitStatus; a cols value of
 * 3 switches to a compact cell. A cart click checks the stored login and stock, then
 * sendHttpRequest issues a PUT on a background thread. That thread stores the body in the shared
 * response field and posts a message to myHandler, which parses the result code and updates the
 * app-wide cart count or shows a toast or a re-login dialog. The userId and token fields are
 * refreshed on each click and read by the request thread, so a click sets them before its request
 * runs.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.utils.DisplayUtil;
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

public class HomeGrideAdapter extends BaseAdapter {
	private List<SearchBean> mList;
	private LayoutInflater mInflater;
	Context context;
	private int mStart, mEnd;
	/**
	 * Static, so each new adapter replaces the array for every instance; it holds each item's
	 * tradeImg URL in list order, filled only in the constructor.
	 */
	public static String[] URLS;
	private Boolean mFirstIn;
	/**
	 * Set through setItemBg; when false, getView paints rows white and attaches no cart listeners.
	 */
	private Boolean isCanClick = true;
	/**
	 * Overwritten from the userInfo preferences on every cart click; token is appended to each
	 * request URL by sendHttpRequest.
	 */
	private String userId = "";
	private String token = "";
	private String baseUrl;
	private String appkey;
	/**
	 * Used both as the message code posted by sendHttpRequest and as the case matched in
	 * myHandler, so the two stay equal.
	 */
	private final int add_cart_num = 2;
	private MyApplication app;
	/**
	 * Throttle for cart clicks: a request is sent only if more than cartDelayTime ms have passed
	 * since cartLastTime. Example: last send at 1000 and a click at 1300 give 300, which is not
	 * above 400, so the click is ignored.
	 */
	private long cartDelayTime = 400, cartLastTime = 0;
	/**
	 * Column count; 3 selects the compact cell layout in getView.
	 */
	private int cols;
	/**
	 * Parsed from the stored systemSet preference; stays null when absent or malformed, and result
	 * code 4 then falls through to the generic server message.
	 */
	private JSONObject systemSetObj;

	/**
	 * Reads the base URL and app key from string resources, copies the image URLs and loads the
	 * system settings. The context must be an Activity because of the getApplication cast. The
	 * gridView argument is not kept.
	 */
	public HomeGrideAdapter(Context context, List<SearchBean> data,
			GridView gridView, int cols) {
		this.context = context;

		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);

		mList = data;
		mInflater = LayoutInflater.from(context);
		URLS = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			URLS[i] = data.get(i).tradeImg;
		}
		app = (MyApplication) ((Activity) context).getApplication();
		this.cols = cols;

		SharedPreferences myPre = context.getSharedPreferences("mySystemPre",
				context.MODE_PRIVATE);
		String systemSet = myPre.getString("systemSet", "");
		// An empty value means no settings were stored, so parsing is skipped and systemSetObj
		// stays null.
		if (systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (Exception e) {
				// malformed settings are ignored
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

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the product.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemPosition = position;
		ViewHolder viewHolder;
		// A new cell inflates the layout once and caches its child lookups in a ViewHolder stored
		// as the tag; a recycled cell reuses that holder.
		if (convertView == null) {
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
			viewHolder.tradeCart1 = (ImageView) convertView
					.findViewById(R.id.search_result_cart1);
			viewHolder.introduce = (TextView) convertView
					.findViewById(R.id.search_result_introduce);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.search_result_price);
			viewHolder.priceOrigin = (TextView) convertView
					.findViewById(R.id.search_result_price_new);
			viewHolder.discount_box = (TextView) convertView
					.findViewById(R.id.discount_box);
			viewHolder.discount_box1 = (TextView) convertView
					.findViewById(R.id.discount_box1);
			viewHolder.searchProImgBox = (RelativeLayout) convertView
					.findViewById(R.id.searchProImgBox);
			viewHolder.bg_box = (LinearLayout) convertView
					.findViewById(R.id.result_item_bg);
			// 标签容器
			viewHolder.pro_tags = (TagLayout) convertView
					.findViewById(R.id.pro_tags);
			viewHolder.search_no_stock_img = (RelativeLayout) convertView
					.findViewById(R.id.search_no_stock_img);
			viewHolder.col3 = (RelativeLayout) convertView.findViewById(R.id.col3);
			viewHolder.search_is_zhiyou_img = (RelativeLayout) convertView.findViewById(R.id.search_is_zhiyou_img);
			viewHolder.labelBox =  (FrameLayout)convertView.findViewById(R.id.labelBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 国家信息
		if (mList.get(position).country != null) {
			// Appends a fixed suffix to the country's cnName; the logo URL comes from the same
			// JSON object and is loaded by Picasso.
			viewHolder.countryName
					.setText(mList.get(position).country.optString("cnName")
							+ "品牌");
			Picasso.with(context)
					.load(mList.get(position).country.optString("logo"))
					.into(viewHolder.countryImg);
		}

		// Reset before the branches below, which show the boxes only for discounted layouts; tags
		// left by a recycled cell are also cleared.
		viewHolder.discount_box.setVisibility(View.GONE);
		viewHolder.discount_box1.setVisibility(View.GONE);
		viewHolder.pro_tags.removeAllViews();
		if (mList.get(position).promotionTags != null) {
			JSONArray newArr;
			// At most three promotion tags are shown. With five tags, indexes 0 to 2 are copied
			// into a new array; three or fewer are passed as they are.
			if (mList.get(position).promotionTags.length() > 3) {
				newArr = new JSONArray();
				for (int i = 0; i < 3; i++) {
					try {
						newArr.put(i, mList.get(position).promotionTags
								.optJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				newArr = mList.get(position).promotionTags;
			}
			try {
				UiUtils.addTag(this.context, viewHolder.pro_tags, newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// dutyFreeFlag 1 shows the overlay; any other value hides it.
		if(mList.get(position).dutyFreeFlag == 1){
			viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
		}else{
			viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
		}

		// Clears the paint flags so a strike-through set for a previous item does not carry over;
		// only limitStatus 1 sets it again.
		viewHolder.priceOrigin.getPaint().setFlags(0);
		// limitBuyFlag 1 picks a layout by limitStatus 1, 2 or 3; limitBuyFlag 0 uses the same
		// layout as status 3.
		if(mList.get(position).limitBuyFlag == 1){
			 switch(mList.get(position).limitStatus){
			 // Status 1 shows a struck-through original price and a discount ratio. Example: price
			 // 59 and originalPrice 100 give 59 * 10.0 / 100 = 5.9, shown to one decimal with the
			 // 折 suffix.
			 case 1:
				 viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				 // UiUtils.divide returns an array whose elements 0 and 1 are joined by a dot,
				 // with the second wrapped in nested small tags so it renders smaller.
				 viewHolder.priceOrigin
				 .setText(Html.fromHtml("原价"
							+ "<small><small>￥</small></small>"
									+ UiUtils.divide(mList.get(position).originalPrice)[0] +"."
					+ "<small><small>"
					+ UiUtils.divide(mList.get(position).originalPrice)[1]
					+ "</small></small>"
						));
				viewHolder.price
				.setText(Html.fromHtml(UiUtils
						.divide(mList.get(position).price)[0]
						+ "."
				        + "<small><small>"
				        + UiUtils.divide(mList.get(position).price)[1]
						+ "</small></small>"));
				 viewHolder.priceOrigin.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
				 viewHolder.priceOrigin.setTextColor(0xFF858585);
				 viewHolder.discount_box.setVisibility(View.VISIBLE);
				 viewHolder.discount_box
				 .setText(String.format("%.1f", mList.get(position).price
							* 10.0 / mList.get(position).originalPrice)
							+ "折");
				 viewHolder.discount_box1.setVisibility(View.VISIBLE);
				 viewHolder.discount_box1
				 .setText(String.format("%.1f", mList.get(position).price
							* 10.0 / mList.get(position).originalPrice)
							+ "折");
				 // The cart icon is enabled and the sold-out overlay hidden only when stock is
				 // non-zero and dropFlag is not 1.
				 if (mList.get(itemPosition).stock != 0
							&& mList.get(itemPosition).dropFlag != 1) {
						viewHolder.search_no_stock_img.setVisibility(View.GONE);
						viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
						viewHolder.tradeCart1.setImageResource(R.drawable.ic_cart);
					} else {
						viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
						viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
						viewHolder.tradeCart1.setImageResource(R.drawable.ic_cart_disable);
					}
				 break;
			 // Status 2 sets the discount box text but leaves both boxes hidden, and keeps the
			 // cart icons enabled without checking stock.
			 case 2:
				 viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				 viewHolder.priceOrigin
				 .setText(Html.fromHtml("抢购价 "
							+ "<small><small>￥</small></small>"
									+ UiUtils.divide(mList.get(position).originalPrice)[0] +"."
					+ "<small><small>"
					+ UiUtils.divide(mList.get(position).originalPrice)[1]
					+ "</small></small>"
						));
				viewHolder.price
				.setText(Html.fromHtml(UiUtils
					.divide(mList.get(position).price)[0]
							+ "."
					        + "<small><small>"
					        + UiUtils.divide(mList.get(position).price)[1]
							+ "</small></small>"));
				 viewHolder.priceOrigin
				 .setTextColor(0xFFEF7600);
				 viewHolder.discount_box.setVisibility(View.GONE);
				 viewHolder.discount_box
				 .setText(String.format("%.1f", mList.get(position).originalPrice
							* 10.0 / mList.get(position).price)
							+ "折");
				 viewHolder.discount_box1.setVisibility(View.GONE);
				 viewHolder.discount_box1
				 .setText(String.format("%.1f", mList.get(position).originalPrice
							* 10.0 / mList.get(position).price)
							+ "折");
				 viewHolder.search_no_stock_img.setVisibility(View.GONE);
				 viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
				 viewHolder.tradeCart1.setImageResource(R.drawable.ic_cart);
				 break;
			 case 3:
				 // Status 3 uses b2cOriginalPrice, which must be a numeric string; zero or below
				 // hides the original price and shows only the price, with the discount boxes
				 // still hidden from the reset above.
				 if(Double.parseDouble( mList.get(position).b2cOriginalPrice) <= 0){
						viewHolder.priceOrigin.setVisibility(View.GONE);
						viewHolder.price
						.setText(Html.fromHtml(UiUtils
								.divide(mList.get(position).price)[0]
								+ "."
						        + "<small><small>"
						        + UiUtils.divide(mList.get(position).price)[1]
								+ "</small></small>"));
						
					}else{
						String textPrice = "";
						// copywritingEnable 0 puts copywritingText and a space before the original
						// price.
						if(mList.get(position).copywritingEnable == 0){
							textPrice =  mList.get(position).copywritingText + " ";
						}
						viewHolder.priceOrigin.setVisibility(View.VISIBLE);
						viewHolder.priceOrigin
						 .setText(Html.fromHtml( textPrice + " <small><small>￥</small></small>"
								         + UiUtils.divide(Double.parseDouble( mList.get(position).b2cOriginalPrice))[0] +"."
						            + "<small><small>"
						            + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1]
									+ "</small></small>"
								));
						viewHolder.price
						.setText(Html.fromHtml(UiUtils
								.divide( mList.get(position).price)[0]
								+ "."
						        + "<small><small>"
						        + UiUtils.divide(mList.get(position).price)[1]
								+ "</small></small>"));
						// Here the discount is price over b2cOriginalPrice: 80 and 100 give 8.0.
						viewHolder.discount_box.setVisibility(View.VISIBLE);
						viewHolder.discount_box
						 .setText(String.format("%.1f", mList.get(position).price
									* 10.0 / Double.parseDouble( mList.get(position).b2cOriginalPrice))
									+ "折");
						 viewHolder.discount_box1.setVisibility(View.VISIBLE);
						 viewHolder.discount_box1
						 .setText(String.format("%.1f", mList.get(position).price
									* 10.0 / Double.parseDouble( mList.get(position).b2cOriginalPrice))
									+ "折");
						 viewHolder.priceOrigin.setTextColor(0xFFEF7600);
					} 
					if (mList.get(itemPosition).stock != 0
							&& mList.get(itemPosition).dropFlag != 1) {
						viewHolder.search_no_stock_img.setVisibility(View.GONE);
						viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
						viewHolder.tradeCart1.setImageResource(R.drawable.ic_cart);
					} else {
						viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
						viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
						viewHolder.tradeCart1.setImageResource(R.drawable.ic_cart_disable);
					}
				 break;
			 }
		}else if(mList.get(position).limitBuyFlag == 0){
			// Same layout as limitStatus 3, including the stock check below.
			if(Double.parseDouble( mList.get(position).b2cOriginalPrice) <= 0){
				viewHolder.priceOrigin.setVisibility(View.GONE);
				viewHolder.price
				.setText(Html.fromHtml(UiUtils
						.divide(mList.get(position).price)[0]
						+ "."
				        + "<small><small>"
				        + UiUtils.divide(mList.get(position).price)[1]
						+ "</small></small>"));
				
			}else{
				String textPrice = "";
				if(mList.get(position).copywritingEnable == 0){
					textPrice =  mList.get(position).copywritingText + " ";
				}
				viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				viewHolder.priceOrigin
				 .setText(Html.fromHtml( textPrice + " <small><small>￥</small></small>"
						         + UiUtils.divide(Double.parseDouble( mList.get(position).b2cOriginalPrice))[0] +"."
						            + "<small><small>"
						            + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1]
									+ "</small></small>"
								));
				viewHolder.price
				.setText(Html.fromHtml(UiUtils
						.divide( mList.get(position).price)[0]
						+ "."
				        + "<small><small>"
				        + UiUtils.divide(mList.get(position).price)[1]
						+ "</small></small>"));
				viewHolder.discount_box.setVisibility(View.VISIBLE);
				viewHolder.discount_box
				 .setText(String.format("%.1f", mList.get(position).price
							* 10.0 / Double.parseDouble( mList.get(position).b2cOriginalPrice))
							+ "折");
				 viewHolder.discount_box1.setVisibility(View.VISIBLE);
				 viewHolder.discount_box1
				 .setText(String.format("%.1f", mList.get(position).price
							* 10.0 / Double.parseDouble( mList.get(position).b2cOriginalPrice))
							+ "折");
				 viewHolder.priceOrigin.setTextColor(0xFFEF7600);
			} 
			if (mList.get(itemPosition).stock != 0
					&& mList.get(itemPosition).dropFlag != 1) {
				viewHolder.search_no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
				viewHolder.tradeCart1.setImageResource(R.drawable.ic_cart);
			} else {
				viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
				viewHolder.tradeCart1.setImageResource(R.drawable.ic_cart_disable);
			}
		}
		// A local drawable is set first so a recycled cell does not keep showing the previous
		// product; Picasso then loads the URL with its own placeholder, and the URL is also stored
		// as the view's tag.
		viewHolder.tradeImg
				.setImageResource(R.drawable.testtrade);
		String url = mList.get(position).tradeImg;
		viewHolder.tradeImg.setTag(url);
		Picasso.with(context).load(url)
				.placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.tradeImg);
		viewHolder.introduce
				.setText(mList.get(position).tradeTitle);
		
		// Three columns: the image, image box and label box get a shorter height from
		// DisplayUtil.px2dip(180, 0.5), the first discount box and first cart icon are hidden, and
		// col3 is shown.
		if(cols == 3){
			RelativeLayout.LayoutParams paraImg = (RelativeLayout.LayoutParams)viewHolder.tradeImg.getLayoutParams();
			paraImg.height = DisplayUtil.px2dip(180, (float)0.5);
			viewHolder.tradeImg.setLayoutParams(paraImg);
			
			viewHolder.discount_box.setVisibility(View.GONE);
			viewHolder.tradeCart.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams paraRela = (LinearLayout.LayoutParams)viewHolder.searchProImgBox.getLayoutParams();
			paraRela.height = DisplayUtil.px2dip(180, (float)0.5);
			viewHolder.searchProImgBox.setLayoutParams(paraRela);
			
			FrameLayout.LayoutParams paraLabelBox = (FrameLayout.LayoutParams)viewHolder.labelBox.getLayoutParams();
			paraLabelBox.height = DisplayUtil.px2dip(180, (float)0.5);
			viewHolder.labelBox.setLayoutParams(paraLabelBox);
			
			// goodsLabels must be non-null. Iterating from last to first means the first label is
			// added last and is therefore drawn on top in the FrameLayout.
			JSONArray goodsLabels = mList.get(position).goodsLabels;
			viewHolder.labelBox.removeAllViews();
			JSONObject labelItem;
			View groupView;
			ImageView label_img;
			TextView zhiyoujia;
			for(int i=goodsLabels.length()-1;i>=0;i--){
				labelItem = goodsLabels.optJSONObject(i);
				groupView = mInflater.inflate(R.layout.label_item, null);
				label_img = (ImageView)(groupView.findViewById(R.id.label_img));
				zhiyoujia = (TextView)(groupView.findViewById(R.id.zhiyoujia));
				// Only labelType 0 shows the priceB2COverseaVATTheir text, rendered small in this
				// layout.
				if(labelItem.optInt("labelType") == 0){
					zhiyoujia.setVisibility(View.VISIBLE);
					zhiyoujia.setText(Html.fromHtml("<small>"+ labelItem.optString("priceB2COverseaVATTheir") + "</small>"));
				}else{
					zhiyoujia.setVisibility(View.GONE);
				}
				

				Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
				viewHolder.labelBox.addView(groupView);
			}
			viewHolder.col3.setVisibility(View.VISIBLE);
		}else{
			// Other column counts hide col3 and render the same labels with the label text at size
			// 14.
			viewHolder.col3.setVisibility(View.GONE);
			JSONArray goodsLabels = mList.get(position).goodsLabels;
			viewHolder.labelBox.removeAllViews();
			JSONObject labelItem;
			View groupView;
			ImageView label_img;
			TextView zhiyoujia;
			for(int i=goodsLabels.length()-1;i>=0;i--){
				labelItem = goodsLabels.optJSONObject(i);
				groupView = mInflater.inflate(R.layout.label_item, null);
				label_img = (ImageView)(groupView.findViewById(R.id.label_img));
				zhiyoujia = (TextView)(groupView.findViewById(R.id.zhiyoujia));
				if(labelItem.optInt("labelType") == 0){
					zhiyoujia.setVisibility(View.VISIBLE);
					zhiyoujia.setTextSize(14);
					zhiyoujia.setText(Html.fromHtml(labelItem.optString("priceB2COverseaVATTheir")));
				}else{
					zhiyoujia.setVisibility(View.GONE);
				}
				Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
				viewHolder.labelBox.addView(groupView);
			}
		}
		

		// When clicks are disabled, no listeners are attached and the row background is plain
		// white.
		if (isCanClick) {
			viewHolder.bg_box.setBackgroundResource(R.drawable.item_click_bg);

			// 监听添加购物车事件
			viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login state is read from preferences on each click, and token and userId are
					// copied into the fields that the request thread reads.
					SharedPreferences myPre = context.getSharedPreferences(
							"userInfo", context.MODE_PRIVATE);
					String user = myPre.getString("user", "");
					token = myPre.getString("token", "");
					userId = myPre.getString("userId", "");
					// An empty user means logged out: afterLogin.whichClass is set to buyCart
					// before LoginActivity is opened.
					if (!user.equals("")) {
						if (mList.get(itemPosition).stock != 0
								&& mList.get(itemPosition).dropFlag != 1) {
							long cartCurrentTime = System.currentTimeMillis();
							// The throttle is shared with tradeCart1 and with every other row
							// through cartLastTime; a skipped click sends nothing and shows
							// nothing.
							if (cartCurrentTime - cartLastTime > cartDelayTime) {
								// Adds quantity 1 of trade_id with promotionId 0; sendHttpRequest
								// appends the token.
								sendHttpRequest(baseUrl
										+ "/v1.0/b2c/user/shopping?userId="
										+ userId + "&appkey=" + appkey
										+ "&quantity=1" + "&goodsId="
										+ mList.get(itemPosition).trade_id
										+ "&promotionId=0", add_cart_num, "PUT");
								// Stamped right after sendHttpRequest returns, which only starts
								// the thread, so the window counts from the click rather than from
								// the response.
								cartLastTime = System.currentTimeMillis();
							}
						} else {
							UiUtils.showToast(context, "该商品已被抢光咯~");
						}
					} else {
						SharedPreferences afterLogin = context
								.getSharedPreferences("afterLogin",
										context.MODE_PRIVATE);
						SharedPreferences.Editor editor = afterLogin.edit();
						editor.putString("whichClass", "buyCart");
						editor.commit();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
			// Same flow as the tradeCart listener, bound to the second cart icon.
			viewHolder.tradeCart1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences myPre = context.getSharedPreferences(
							"userInfo", context.MODE_PRIVATE);
					String user = myPre.getString("user", "");
					token = myPre.getString("token", "");
					userId = myPre.getString("userId", "");
					if (!user.equals("")) {
						if (mList.get(itemPosition).stock != 0
								&& mList.get(itemPosition).dropFlag != 1) {
							long cartCurrentTime = System.currentTimeMillis();
							if (cartCurrentTime - cartLastTime > cartDelayTime) {
								sendHttpRequest(baseUrl
										+ "/v1.0/b2c/user/shopping?userId="
										+ userId + "&appkey=" + appkey
										+ "&quantity=1" + "&goodsId="
										+ mList.get(itemPosition).trade_id
										+ "&promotionId=0", add_cart_num, "PUT");
								cartLastTime = System.currentTimeMillis();
							}
						} else {
							UiUtils.showToast(context, "该商品已被抢光咯~");
						}
					} else {
						SharedPreferences afterLogin = context
								.getSharedPreferences("afterLogin",
										context.MODE_PRIVATE);
						SharedPreferences.Editor editor = afterLogin.edit();
						editor.putString("whichClass", "buyCart");
						editor.commit();
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
		} else {
			viewHolder.bg_box.setBackgroundColor(Color.WHITE);
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView countryImg;
		public TextView countryName;
		public ImageView tradeImg;
		public ImageView tradeCart;
		public ImageView tradeCart1;
		public TextView introduce;
		public TextView price;
		public TextView priceOrigin;
		public TextView discount_box;
		public TextView discount_box1;
		public LinearLayout bg_box;
		public RelativeLayout searchProImgBox;
		public TagLayout pro_tags;
		public RelativeLayout search_no_stock_img;
		public RelativeLayout search_is_zhiyou_img;
		public RelativeLayout col3;
		public FrameLayout labelBox;
	}

	/**
	 * Controls whether getView attaches cart listeners and the clickable background; it affects
	 * cells bound after the call.
	 */
	public void setItemBg(Boolean canClick) {
		isCanClick = canClick;
	}

	/**
	 * Holds the body of the latest completed request; the worker thread in sendHttpRequest writes
	 * it just before posting the message that myHandler reads.
	 */
	private StringBuilder response;
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that built
	 * the adapter. Codes 0, 3, 4, 5, 7 and 8 show fixed messages, 400 logs the user out, and any
	 * other code shows the server's msg.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case add_cart_num:
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					// A missing result key yields 0 from optInt, which is handled as success.
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// 更新购物车数量
						app.setAllCartNum(jsonObject.optInt("total"));
						app.setCartChange(true);
						((ManageFragment) context).setCartNum();
						UiUtils.showToast(context, "添加成功");
					} else if (result == 3) {
						UiUtils.showToast(context, "库存不足");
					} else if (result == 4 && systemSetObj != null) {
						// Code 4 builds a limit message from systemSetObj: shipWay 2 uses
						// storeLimitNum, any other value uses overSeaLimitNum.
						String way = "";
						if (systemSetObj.optInt("shipWay") == 2) {
							way = "门店自提";
						} else {
							way = "海外直邮";
						}
						int i = 0;
						if (systemSetObj.optInt("shipWay") == 2) {
							i = systemSetObj.optInt("storeLimitNum");
						} else {
							i = systemSetObj.optInt("overSeaLimitNum");
						}

						UiUtils.showToast(context, "超过" + way + "的限量" + i
								+ "件");
					} else if (result == 5) {
						UiUtils.showToast(context, "对不起，该商品已抢光");
					} else if (result == 400) {
						// Code 400 clears the stored user so later clicks go to login, then opens
						// a dialog whose button sets whichClass to buyCart and starts
						// LoginActivity.
						SharedPreferences myPre = context.getSharedPreferences(
								"userInfo", context.MODE_PRIVATE);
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
																"afterLogin",
																context.MODE_PRIVATE);
												SharedPreferences.Editor editor = afterLogin
														.edit();
												editor.putString("whichClass",
														"buyCart");
												editor.commit();
												Intent intent = new Intent(
														context,
														LoginActivity.class);
												context.startActivity(intent);
											}
										}).show();
					}
					else if(result == 7){
						 //直邮暂停
	                	 UiUtils.showToast(context,
								"抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
					 }
					 else if(result == 8){
						 //商品不支持直邮
						 UiUtils.showToast(context,
								"抱歉，该商品暂不支持直邮！");
					 }

					else {
						// Any other code shows the server's msg field.
						UiUtils.showToast(context, jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					// A body that is not JSON is only logged, and no toast is shown.
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs the request on a new thread. address must already contain a query string because the
	 * token is appended with an ampersand; num becomes the message code and way the HTTP method.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// token is read when the thread runs, after the click listener has set it.
					URL url = new URL(address + "&token=" + token);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connecting and reading each time out after 8000 ms.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					// Lines are joined without separators, which does not affect JSON parsing.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message is posted only after the whole body is read; any exception,
					// including an HTTP error status thrown by getInputStream, skips the post, so
					// the user sees nothing.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// request failures are silently ignored
				} finally {
					// Disconnect runs after both success and failure.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

}
