/*
 * Renders one product row per list item, showing stacked labels, country, image, up to three
 * promotion tags, and a price block chosen by the item's limit-buy flag and status. Tapping the
 * cart icon of a logged-in user sends a PUT to the shopping endpoint on a new thread. That thread
 * stores the body in the shared response field and posts a message whose what is add_cart_num to
 * myHandler, which turns the result code into a toast, a cart-changed flag or a login prompt.
 * Tapping the image logs a view event and opens the detail screen. The constructor reads the
 * systemSet preference once, and the handler uses it for result 4.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.OfficialDetailBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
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

/**
 * 代言详情页商品列表
 */
public class OfficialDetailAdapter extends BaseAdapter {

	Context context;
	private MyApplication app;
	private String baseUrl;
	private String appkey;
	private String token;
	private String userId;
	/**
	 * Being a final int with a constant initializer, this counts as a constant, so it can be both
	 * the message what in sendHttpRequest and a case label in myHandler.
	 */
	private final int add_cart_num = 1;
	private JSONObject systemSetObj;
	/**
	 * Static, so it is shared by every adapter; each constructor replaces it with a new array
	 * holding its list's trade_img values in list order.
	 */
	public static String[] URLS;

	private List<OfficialDetailBean> mList;

	private LayoutInflater mInflater;

	/**
	 * The context must be an Activity, or the cast that fetches the application throws
	 * ClassCastException. The list must be non-null, since its size is read at once.
	 */
	public OfficialDetailAdapter(Context context, List<OfficialDetailBean> list) {
		this.context = context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		mList = list;
		mInflater = LayoutInflater.from(context);
		URLS = new String[list.size()];
		app = (MyApplication) ((Activity) context).getApplication();
		for (int i = 0; i < list.size(); i++) {
			URLS[i] = list.get(i).trade_img;
		}
		SharedPreferences preferences = context.getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
		String systemSet = preferences.getString("systemSet", "");
		// An empty preference leaves systemSetObj null, and a parse failure is swallowed with the
		// same result; the handler's result 4 branch checks for this null.
		if (systemSet.length() != 0) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holds the views found once per inflated row; the holder is stored as the row's tag so
	 * recycled rows skip the findViewById calls.
	 */
	private static class ViewHolder {
		// 国别图标
		public ImageView countryImg;
		// 国别名
		public TextView countryName;
		// 商品图片
		public ImageView tradeImg;
		// 商品已抢光图片
		public RelativeLayout no_stock_img;
		// 直邮角标
		public RelativeLayout search_is_zhiyou_img;
		// 商品购物车按钮
		public ImageView tradeCart;
		// 介绍
		public TextView introduce;
		// 折扣标
		public TextView discount_box;
		// 活动标签
		public TagLayout pro_tags;
		// 价格
		public TextView price;
		// 原始价格
		public TextView priceOrigin;

		public FrameLayout labelBox;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// itemPosition captures this row's position for the listeners. Because listeners are
		// reattached on every getView, a recycled view always acts on the item it currently shows.
		final int itemPosition = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.official_detail_item, null);

			viewHolder.countryImg = (ImageView) convertView.findViewById(R.id.countryImg);
			viewHolder.countryName = (TextView) convertView.findViewById(R.id.countryName);
			viewHolder.tradeImg = (ImageView) convertView.findViewById(R.id.official_detail_img);
			viewHolder.no_stock_img = (RelativeLayout) convertView.findViewById(R.id.no_stock_img);
			viewHolder.search_is_zhiyou_img = (RelativeLayout) convertView.findViewById(R.id.search_is_zhiyou_img);
			viewHolder.tradeCart = (ImageView) convertView.findViewById(R.id.official_detail_cart);
			viewHolder.introduce = (TextView) convertView.findViewById(R.id.official_detail_introduce);
			viewHolder.discount_box = (TextView) convertView.findViewById(R.id.discount_box);
			viewHolder.pro_tags = (TagLayout) convertView.findViewById(R.id.pro_tags);
			viewHolder.price = (TextView) convertView.findViewById(R.id.official_detail_price);
			viewHolder.priceOrigin = (TextView) convertView.findViewById(R.id.official_detail_price_new);
			viewHolder.labelBox = (FrameLayout) convertView.findViewById(R.id.labelBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// goodsLabels must be non-null here. The box is cleared first because a recycled row still
		// holds the previous item's labels.
		JSONArray goodsLabels = mList.get(position).goodsLabels;
		viewHolder.labelBox.removeAllViews();
		// labelBox is a FrameLayout, so a later child draws over an earlier one. For labels [A, B,
		// C] the loop adds C, then B, then A, which leaves A, the first label, on top.
		for (int j = goodsLabels.length() - 1; j >= 0; j--) {// 倒序添加标签
			JSONObject label = goodsLabels.optJSONObject(j);
			View itemLabel = mInflater.inflate(R.layout.label_item, null);
			ImageView label_img = (ImageView) itemLabel.findViewById(R.id.label_img);
			TextView zhiyoujia = (TextView) itemLabel.findViewById(R.id.zhiyoujia);

			// optInt gives 0 when labelType is missing, so such a label also shows the
			// priceB2COverseaVATTheir text.
			if (label.optInt("labelType") == 0) {
				zhiyoujia.setVisibility(View.VISIBLE);
				zhiyoujia.setTextSize(14f);
				zhiyoujia.setText(Html.fromHtml(label.optString("priceB2COverseaVATTheir")));
			} else {
				zhiyoujia.setVisibility(View.GONE);
			}
			Picasso.with(context).load(label.optString("labelImg")).into(label_img);
			viewHolder.labelBox.addView(itemLabel);
		}

		// 国别
		if (mList.get(position).country != null) {
			viewHolder.countryName.setText(mList.get(position).country.optString("cnName") + "品牌");
			Picasso.with(context).load(mList.get(position).country.optString("logo")).into(viewHolder.countryImg);
		}
		viewHolder.tradeImg.setImageResource(R.drawable.testtrade);// 先用图片占着

		String url = mList.get(position).trade_img;
		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.tradeImg);

		viewHolder.introduce.setText(mList.get(position).trade_title);

		// Tags are cleared on every bind so a recycled row never keeps tags from the item it
		// showed before.
		viewHolder.pro_tags.removeAllViews();
		if (mList.get(position).promotionTags != null) {
			// 超过三个只显示三个
			JSONArray tempJson;
			// With five tags, only indices 0, 1 and 2 are copied into the new array; three or
			// fewer are passed as they are.
			if (mList.get(position).promotionTags.length() > 3) {
				tempJson = new JSONArray();
				for (int i = 0; i < 3; i++) {
					try {
						tempJson.put(i, mList.get(position).promotionTags.optJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				tempJson = mList.get(position).promotionTags;
			}
			try {
				UiUtils.addTag(context, viewHolder.pro_tags, tempJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// 是否为直邮角标
		if (mList.get(position).dutyFreeFlag == 1) {
			viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
		}

		// setFlags replaces every paint flag, so strike-through is removed here and set again only
		// for status 1 below.
		viewHolder.priceOrigin.getPaint().setFlags(0);
		// Hidden by default; only status 1 and a non-limited item with a positive b2c original
		// price make the discount box visible again.
		viewHolder.discount_box.setVisibility(View.GONE);
		// limitBuyFlag values other than 0 or 1, and limitStatus values other than 0 to 3, leave
		// the price, stock overlay and cart icon as the recycled row had them.
		if (mList.get(position).limitBuyFlag == 1) {
			// Each price is split by UiUtils.divide into two parts, shown joined by a dot with the
			// second part in a smaller font.
			switch (mList.get(position).limitStatus) {
			case 1:// 抢购中
				viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				viewHolder.priceOrigin
						.setText(Html.fromHtml("原价" + "<small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "." + "<small><small>"
								+ UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));// 限量购原价
				viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).trade_price)[0] + "." + "<small><small>"
						+ UiUtils.divide(mList.get(position).trade_price)[1] + "</small></small>"));// 现价
				viewHolder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 删除线
				viewHolder.priceOrigin.setTextColor(0xff858585);
				viewHolder.discount_box.setVisibility(View.VISIBLE);
				// The discount is current price times ten over original price: 59 against 100
				// gives 5.9, shown as "5.9折".
				viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).trade_price * 10 / mList.get(position).originalPrice) + "折"); // 折扣

				// A stock of 0 shows the sold-out overlay and the grey cart icon; the click
				// listener checks stock again on its own.
				if (mList.get(position).stock == 0) {
					viewHolder.no_stock_img.setVisibility(View.VISIBLE);
					viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
				} else {
					viewHolder.no_stock_img.setVisibility(View.GONE);
					viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
				}
				break;
			case 2:// 抢购未开始
				viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				viewHolder.priceOrigin
						.setText(Html.fromHtml("抢购价 " + "<small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "." + "<small><small>"
								+ UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));// 限量购原价
				viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).trade_price)[0] + "." + "<small><small>"
						+ UiUtils.divide(mList.get(position).trade_price)[1] + "</small></small>"));// 现价
				// For a sale that has not started, the original-price line is orange and the
				// discount box stays hidden, so the text set below it is not seen. The sold-out
				// overlay is hidden whatever the stock.
				viewHolder.priceOrigin.setTextColor(0xffEF7600);
				viewHolder.discount_box.setVisibility(View.GONE);
				viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).originalPrice * 10 / mList.get(position).trade_price) + "折"); // 折扣

				viewHolder.no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);

				break;
			// Status 0 shows as 3 does, so a recycled row never keeps the previous prices.
			case 0:
			case 3:// 抢购已结束
				viewHolder.priceOrigin.setVisibility(View.GONE);
				viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).trade_price)[0] + "." + "<small><small>"
						+ UiUtils.divide(mList.get(position).trade_price)[1] + "</small></small>"));// 现价

				if (mList.get(position).stock == 0) {
					viewHolder.no_stock_img.setVisibility(View.VISIBLE);
					viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
				} else {
					viewHolder.no_stock_img.setVisibility(View.GONE);
					viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
				}
				break;

			default:
				break;
			}
		} else if (mList.get(position).limitBuyFlag == 0) {

			// b2cOriginalPrice is a string; a null or non-numeric value throws from parseDouble,
			// and nothing in this method catches it.
			if (Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0) {// 原价小于等于0，不显示
				viewHolder.priceOrigin.setVisibility(View.GONE);
				viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).trade_price)[0] + "." + "<small><small>"
						+ UiUtils.divide(mList.get(position).trade_price)[1] + "</small></small>"));// 现价

			} else {

				String textPrice = "";
				// 加入购物车不在使用划线价，而是用文案
				if (mList.get(position).copywritingEnable == 0) {
					textPrice = mList.get(position).copywritingText + " ";
				} else {
					textPrice = "";
				}

				viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				viewHolder.priceOrigin
						.setText(Html.fromHtml(textPrice + " <small><small>￥</small></small>"
								+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + "." + "<small><small>"
								+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));// b2c原价

				viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).trade_price)[0] + "." + "<small><small>"
						+ UiUtils.divide(mList.get(position).trade_price)[1] + "</small></small>"));// 现价

				viewHolder.discount_box.setVisibility(View.VISIBLE);
				// Same ratio against the parsed b2c price: a current price of 80 against "100"
				// shows "8.0折".
				viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).trade_price * 10 / Double.parseDouble(mList.get(position).b2cOriginalPrice)) + "折"); // 折扣

				viewHolder.priceOrigin.setTextColor(0xffEF7600);
			}

			if (mList.get(position).stock == 0) {
				viewHolder.no_stock_img.setVisibility(View.VISIBLE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			} else {
				viewHolder.no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
			}

		}

		// 购物车监听
		viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				String user = myPre.getString("user", "");
				token = myPre.getString("token", "");
				userId = myPre.getString("userId", "");
				// 判断用户是否已经登录
				if (!user.equals("")) {
					if (mList.get(itemPosition).stock == 0) {
						UiUtils.showToast(context, "该商品已被抢光咯~");
					} else {
						long currentTime = System.currentTimeMillis();
						// cartLastTime is shared by all rows, so a second tap within 400 ms on any
						// row is dropped. A tap at 1000 ms sends, one at 1300 ms is ignored (300
						// is not above 400), and one at 1401 ms sends.
						if ((currentTime - cartLastTime) > cartDelayTime) {
							String address = baseUrl + "/v1.0/b2c/user/shopping?userId=" + userId + "&appkey=" + appkey + "&quantity=1&goodsId="
									+ mList.get(itemPosition).trade_id + "&promotionId=0";
							sendHttpRequest(address, add_cart_num, "PUT");
							cartLastTime = System.currentTimeMillis();
						}
					}
				} else {
					// whichClass is set to "buyCart" in the afterLogin preferences before the
					// login screen opens.
					SharedPreferences afterLogPre = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
					SharedPreferences.Editor editorAfterLog = afterLogPre.edit();
					editorAfterLog.putString("whichClass", "buyCart");
					editorAfterLog.commit();
					Intent intent = new Intent(context, LoginActivity.class);
					context.startActivity(intent);
				}
			}
		});

		// 商品详情监听
		viewHolder.tradeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				double trade_price = mList.get(itemPosition).trade_price;
				// The price passes through intValue, which truncates, so 59.9 is reported as 59.
				TCAgent.onViewItem(mList.get(itemPosition).trade_id + "", "商品", mList.get(itemPosition).trade_title, new Double(trade_price).intValue());
				Intent intent = new Intent(context, ProDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("proData", mList.get(itemPosition).trade_id + "");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Per-adapter debounce state; the delay is in milliseconds and compared against
	 * System.currentTimeMillis.
	 */
	private long cartLastTime = 0;
	private long cartDelayTime = 400;// 400毫秒内的重复点击忽略

	/**
	 * The token field is read when the thread runs, not when this is called. num becomes the
	 * message's what, which picks the handler branch. Any exception, whether from the connection,
	 * a non-2xx response raising on getInputStream, or a timeout after 8 seconds, is swallowed, so
	 * no message is posted and no toast appears.
	 */
	public void sendHttpRequest(final String address, final int num, final String way) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address + "&token=" + token);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					// A fresh builder is assigned for each request, and the handler reads
					// whichever builder the field holds when it handles the message.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// Posting through the handler moves the result from this worker thread to the
					// handler's looper before any toast or dialog is shown.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {

				} finally {
					// The connection is released in every case, whether the request succeeded or
					// threw.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	private StringBuilder response;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter, and
	 * handleMessage runs on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case add_cart_num:// 购物车添加商品
				try {
					String reponseData = response.toString();
					JSONObject jsonObject = new JSONObject(reponseData);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						UiUtils.showToast(context, "添加成功");
						app.setCartChange(true);
					} else if (result == 3) {// 库存不足
						UiUtils.showToast(context, "库存不足");
					} else if (result == 4 && systemSetObj != null) {// 限量购买
						String str;
						// systemSetObj stays null if the "systemSet" preference was empty or failed
						// to parse; result 4 then falls through to the server's msg below.
						if (systemSetObj.optInt("shipWay") == 2) {
							str = "门店自提";
						} else {
							str = "海外直邮";
						}
						int limitNum = 0;
						if (systemSetObj.optInt("shipWay") == 2) {
							limitNum = systemSetObj.optInt("storeLimitNum");
						} else {
							limitNum = systemSetObj.optInt("overSeaLimitNum");
						}
						UiUtils.showToast(context, "超过" + str + "的限量" + limitNum + "件");
					} else if (result == 5) {// 限量购买，抢购结束
						UiUtils.showToast(context, "对不起，该商品已抢光");
					} else if (result == 400) {// 异地登录

						// The stored user is emptied at once, so the next cart tap takes the
						// not-logged-in path even if the dialog is dismissed. whichClass is
						// written only when its button is pressed.
						SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");// 当前用户
						editorlogin.commit();

						new AlertDialog.Builder(context).setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences myPre = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = myPre.edit();
								editor.putString("whichClass", "buyCart");
								editor.commit();
								Intent intent3 = new Intent(context, LoginActivity.class);
								context.startActivity(intent3);
							}
						}).show();
					} else if (result == 7) {// 直邮功能暂停
						UiUtils.showToast(context, "抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
					} else if (result == 8) {// 商品不支持直邮
						UiUtils.showToast(context, "抱歉，该商品暂不支持直邮！");
					} else {
						// Any other code shows the server's msg; optString returns an empty string
						// if msg is missing.
						UiUtils.showToast(context, jsonObject.optString("msg"));
					}
				} catch (JSONException e) {
					// A body that is not a JSON object lands here and only prints the stack trace,
					// so the user gets no toast.
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

}
