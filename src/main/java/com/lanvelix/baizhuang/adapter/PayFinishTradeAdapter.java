/*
 * Binds a list of SearchBean products into grid cells built from search_result_item, showing a
 * country badge, label overlays, up to three promotion tags, prices with a discount figure and an
 * out-of-stock state, and wires taps to open the product page or add one unit to the cart. A cart
 * tap starts a PUT request on a new thread. That thread stores the body in the shared response
 * field and posts add_cart_num to myHandler, which parses the result code and shows a toast or a
 * PayFinish alert. Error alerts are hidden by a log_err_out message two seconds later. Login state
 * is read from the "userInfo" preferences. When no user is stored, the tap records "buyCart" under
 * "afterLogin" and starts LoginActivity.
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
import com.lanvelix.baizhuang.ui.PayFinish;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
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

public class PayFinishTradeAdapter extends BaseAdapter
{

	/**
	 * Static, so every instance shares it. Each constructor call rebuilds it with one image URL
	 * per list entry, taken at construction time, so later changes to mList do not reach it.
	 */
	public static String[] URLS;
	private List<SearchBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Written by the request thread in sendHttpRequest and read by the handler once add_cart_num
	 * arrives. Each request replaces it with a new builder.
	 */
	private StringBuilder response;
	private PayFinish context;
	private Handler myHandler;
	private String token;
	private JSONObject systemSetObj;
	private String baseUrl;
	private String appkey;
	/**
	 * When false, getView gives the cell a plain white background and attaches no click listeners.
	 */
	private Boolean isCanClick = true;
	/**
	 * Stays -1 unless the stored "user" JSON parses and holds an integer "id".
	 */
	private int userId = -1;
	/**
	 * Cart throttle: a tap sends a request only when more than this many milliseconds have passed
	 * since cartLastTime. Because cartLastTime starts at 0, the first tap always passes.
	 */
	private long cartDelayTime = 400;
	private long cartLastTime = 0;
	/**
	 * Message codes for myHandler: add_cart_num carries the cart response, and log_err_out hides
	 * the PayFinish error alert.
	 */
	private final int add_cart_num = 2;
	private final int log_err_out = 20;
	private MyApplication app;

	public PayFinishTradeAdapter(PayFinish context, List<SearchBean> mList,
			WrapGridView gv)
	{
		super();
		this.context = context;
		this.baseUrl = this.context.getResources().getString(R.string.baseurl);
		this.appkey = this.context.getResources().getString(R.string.appkey);
		this.app = (MyApplication)context.getApplication();
		this.mList = mList;
		mInflater = LayoutInflater.from(context);
		URLS = new String[this.mList.size()];
		for (int i = 0; i < mList.size(); i++)
		{
			URLS[i] = mList.get(i).tradeImg;
		}
		SharedPreferences myPre = context.getSharedPreferences("userInfo",
				context.MODE_PRIVATE);
		// When no user is stored, the default empty string fails to parse as JSON, the exception
		// is printed and userId keeps -1.
		String user = myPre.getString("user", "");
		this.token = myPre.getString("token", "");
		JSONObject obj;
		try
		{
			obj = new JSONObject(user);
			userId = obj.getInt("id");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		SharedPreferences systemPre = context.getSharedPreferences("mySystemPre",
				context.MODE_PRIVATE);
		String systemSet = systemPre.getString("systemSet", "");
		// The stored "systemSet" is parsed only when it is non-empty. A parse failure is ignored,
		// which leaves systemSetObj null; the handler replaces a null value with an empty object.
		if (systemSet.length() != 0)
		{
			try
			{
				this.systemSetObj = new JSONObject(systemSet);
			}
			catch (Exception e)
			{

			}
		}
		// A Handler built with no Looper argument binds to the constructing thread's Looper. The
		// adapter must therefore be created on a thread with a Looper, such as the UI thread, so
		// that the toasts and dialogs below run there.
		this.myHandler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case add_cart_num:
						try
						{
							String data = response.toString();
							System.out.println(data);
							JSONObject jsonObject = new JSONObject(data);
							// optInt returns 0 when "result" is absent, so a body without that key
							// takes the success branch.
							int result = jsonObject.optInt("result");
							if (result == 0)
							{
								UiUtils.showToast(PayFinishTradeAdapter.this.context,
										"添加成功");
								app.setCartChange(true);
							}
							else if (result == 3)
							{
								PayFinishTradeAdapter.this.context
										.errorAlertShow("库存不足");
								// Each error alert is followed by a log_err_out message posted
								// with a 2000 ms delay, and that message calls errorAlertHide on
								// PayFinish.
								Message message = new Message();
								message.what = log_err_out;
								PayFinishTradeAdapter.this.myHandler
										.sendMessageDelayed(message, 2000);
							}
							else if (result == 4)
							{
								String shipWay = "";
								int shipLimit;
								// systemSetObj holds "systemSet" as stored and parsed in the
								// constructor, or an empty object when there was none; the same
								// shipWay test picks both the label
								// and the limit key, with 2 meaning store pickup and anything else
								// overseas direct mail.
								if (systemSetObj == null)
								{
									systemSetObj = new JSONObject();
								}
								if (systemSetObj.optInt("shipWay") == 2)
								{
									shipWay = "门店自提";
								}
								else
								{
									shipWay = "海外直邮";
								}
								if (systemSetObj.optInt("shipWay") == 2)
								{
									shipLimit = systemSetObj
											.optInt("storeLimitNum");
								}
								else
								{
									shipLimit = systemSetObj
											.optInt("overSeaLimitNum");
								}
								PayFinishTradeAdapter.this.context
										.errorAlertShow("超过"+shipWay+"的限量"+shipLimit+"件");
								Message message = new Message();
								message.what = log_err_out;
								PayFinishTradeAdapter.this.myHandler
										.sendMessageDelayed(message, 2000);
							}
							else if (result == 5)
							{
								PayFinishTradeAdapter.this.context
										.errorAlertShow("对不起，该商品已抢光");
								Message message = new Message();
								message.what = log_err_out;
								PayFinishTradeAdapter.this.myHandler
										.sendMessageDelayed(message, 2000);
							}
							else if (result == 400)
							{
								// Result 400 clears the stored user, so later cart taps take the
								// login path even before the dialog is answered.
								SharedPreferences myPre = context
										.getSharedPreferences("userInfo",
												context.MODE_PRIVATE);
								SharedPreferences.Editor editorlogin = myPre
										.edit();
								editorlogin.putString("user", "");
								editorlogin.commit();
								new AlertDialog.Builder(context)
										.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
										.setPositiveButton(
												"重新登录",
												new DialogInterface.OnClickListener()
												{
													public void onClick(
															DialogInterface arg0,
															int arg1)
													{
														// The dialog button records "buyCart" as the class
														// to return to after login, then opens
														// LoginActivity.
														Intent intent;   
														SharedPreferences afterLogin = context
																.getSharedPreferences(
																		"afterLogin",
																		context.MODE_PRIVATE);
														SharedPreferences.Editor editor = afterLogin
																.edit();
														editor.putString(
																"whichClass",
																"buyCart");
														editor.commit();
														intent = new Intent(
																context,
																LoginActivity.class);
														context.startActivity(intent);
													}
												}).show();
							}
							else if (result == 7)
							{
								UiUtils.showToast(PayFinishTradeAdapter.this.context,
										"抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
							}
							else if (result == 8)
							{
								UiUtils.showToast(PayFinishTradeAdapter.this.context,
										"抱歉，该商品暂不支持直邮！");
							}
							else
							{
								// Any other code shows the server's "msg" text; optString gives an
								// empty string when the key is missing.
								UiUtils.showToast(PayFinishTradeAdapter.this.context,
										jsonObject.optString("msg"));
							}
						}
						catch (JSONException e)
						{
							// A malformed body is only printed, and the user sees no toast.
							e.printStackTrace();
						}
						break;
					case log_err_out:
						PayFinishTradeAdapter.this.context.errorAlertHide();
						break;
					default:
						break;
				}
			}
		};
	}

	public int getCount()
	{
		return this.mList.size();
	}

	public Object getItem(int position)
	{
		return this.mList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Uses the view-holder pattern: a new cell is inflated and its views cached in the tag, while
	 * a recycled cell reuses that holder. Any state set for one product must therefore be reset
	 * for the next.
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.search_result_item, null);
			holder.countryImg = (ImageView) convertView
					.findViewById(R.id.countryImg);
			holder.countryName = (TextView) convertView
					.findViewById(R.id.countryName);
			holder.tradeImg = (ImageView) convertView
					.findViewById(R.id.search_result_img);
			holder.tradeCart = (ImageView) convertView
					.findViewById(R.id.search_result_cart);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.search_result_introduce);
			holder.price = (TextView) convertView
					.findViewById(R.id.search_result_price);
			holder.priceOrigin = (TextView) convertView
					.findViewById(R.id.search_result_price_new);
			holder.discount_box = (TextView) convertView
					.findViewById(R.id.discount_box);
			holder.pro_tags = (TagLayout) convertView
					.findViewById(R.id.pro_tags);
			holder.bg_box = (LinearLayout) convertView
					.findViewById(R.id.result_item_bg);
			holder.search_no_stock_img = (RelativeLayout) convertView
					.findViewById(R.id.search_no_stock_img);
			holder.search_is_zhiyou_img = (RelativeLayout) convertView
					.findViewById(R.id.search_is_zhiyou_img);

			holder.labelBox = (FrameLayout) convertView
					.findViewById(R.id.labelBox);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		JSONArray labels = mList.get(position).goodsLabels;
		// The recycled cell may still hold another product's labels, so they are removed first.
		holder.labelBox.removeAllViews();
		// Labels are added from last to first into a FrameLayout, so the first label is added last
		// and is drawn on top. goodsLabels must be non-null, because its length is read.
		for (int i = labels.length() - 1; i >= 0; i--)
		{
			JSONObject obj = labels.optJSONObject(i);
			View view = mInflater.inflate(R.layout.label_item, null);
			ImageView label_img = (ImageView) view.findViewById(R.id.label_img);
			TextView zhiyoujia = (TextView) view.findViewById(R.id.zhiyoujia);

			// Only labelType 0 shows the price text, rendered from HTML. Other types hide it and
			// show the label image alone.
			if (obj.optInt("labelType") == 0)
			{
				zhiyoujia.setVisibility(View.VISIBLE);
				zhiyoujia.setTextSize(14);
				zhiyoujia.setText(Html.fromHtml(obj
						.optString("priceB2COverseaVATTheir")));
			} else
			{
				zhiyoujia.setVisibility(View.GONE);
			}
			Picasso.with(context).load(obj.optString("labelImg"))
					.into(label_img);
			holder.labelBox.addView(view);

		}

		// The country badge and its logo are set only when a country object is present.
		if (mList.get(position).country != null)
		{
			holder.countryName.setText(mList.get(position).country
					.optString("cnName") + "品牌");
			Picasso.with(context)
					.load(mList.get(position).country.optString("logo"))
					.into(holder.countryImg);
		}

		holder.pro_tags.removeAllViews();
		if (mList.get(position).promotionTags != null)
		{
			JSONArray newArr;
			// Longer tag lists are cut to their first three entries; for example, five tags become
			// the entries at indices 0, 1 and 2.
			if (mList.get(position).promotionTags.length() > 3)
			{
				newArr = new JSONArray();
				for (int i = 0; i < 3; i++)
				{
					try
					{
						newArr.put(i,
								mList.get(position).promotionTags.optJSONObject(i));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				newArr = mList.get(position).promotionTags;
			}

			try
			{
				UiUtils.addTag(context, holder.pro_tags, newArr);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		if (mList.get(position).dutyFreeFlag == 1)
		{
			holder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.search_is_zhiyou_img.setVisibility(View.GONE);
		}

		// Clears the strike-through that the limitBuyFlag 1 branch sets and hides the discount
		// box, so a recycled cell starts plain.
		holder.priceOrigin.getPaint().setFlags(0);
		holder.discount_box.setVisibility(View.GONE);
		// limitBuyFlag 1 shows the struck-through original price and a discount of
		// price*10/originalPrice to one decimal. For example, price 68 and original 100 give
		// "6.8折". The two elements from UiUtils.divide are joined with a dot, and the second is
		// shown in doubly small text.
		if (mList.get(position).limitBuyFlag == 1)
		{
			holder.priceOrigin.setVisibility(View.VISIBLE);
			holder.priceOrigin.setText(Html.fromHtml("原价<small><small>￥</small></small>"
					+ UiUtils
							.divide(mList.get(position).originalPrice)[0]
					+ "."
					+ "<small><small>"
					+ UiUtils
							.divide(mList.get(position).originalPrice)[1]
					+ "</small></small>"));
			holder.price.setText(Html.fromHtml(String.valueOf(UiUtils
					.divide(mList.get(position).price)[0])
					+ "."
					+ "<small><small>"
					+ UiUtils
							.divide(mList.get(position).price)[1]
					+ "</small></small>"));
			holder.priceOrigin.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			holder.priceOrigin.setTextColor(0xff858585);
			holder.discount_box.setVisibility(View.VISIBLE);
			holder.discount_box.setText(String.format(
					"%.1f",
					mList.get(position).price * 10
							/ mList.get(position).originalPrice)
					+ "折");
			// Zero stock or a dropFlag of 1 shows the no-stock overlay and the disabled cart icon.
			if (mList.get(position).stock == 0
					|| mList.get(position).dropFlag == 1)
			{
				holder.search_no_stock_img.setVisibility(View.VISIBLE);
				holder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			}
			else
			{
				holder.search_no_stock_img.setVisibility(View.GONE);
				holder.tradeCart.setImageResource(R.drawable.ic_cart);
			}
		}
		else if (mList.get(position).limitBuyFlag == 0)
		{
			// b2cOriginalPrice is a string. When it parses to zero or less, only the price is
			// shown. A non-numeric value throws NumberFormatException, which is not caught in
			// getView.
			if (Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0)
			{
				holder.priceOrigin.setVisibility(View.GONE);
				holder.price.setText(Html.fromHtml(String.valueOf(UiUtils
						.divide(mList.get(position).price)[0])
						+ "."
						+ "<small><small>"
						+ UiUtils
								.divide(mList.get(position).price)[1]
						+ "</small></small>"));
			}
			else
			{
				String tip = "";
				// When copywritingEnable is 0, copywritingText is placed before the original
				// price.
				if (mList.get(position).copywritingEnable==0)
				{
					tip = mList.get(position).copywritingText+" ";
				}
				holder.priceOrigin.setVisibility(View.VISIBLE);
				holder.priceOrigin.setText(Html.fromHtml(tip+" <small><small>￥</small></small>"
						+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0]
						+ "."
						+ "<small><small>"
						+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1]
						+ "</small></small>"));
				holder.price.setText(Html.fromHtml(String.valueOf(UiUtils
						.divide(mList.get(position).price)[0])
						+ "."
						+ "<small><small>"
						+ UiUtils
								.divide(mList.get(position).price)[1]
						+ "</small></small>"));
				holder.discount_box.setVisibility(View.VISIBLE);
				// For example, price 80 with b2cOriginalPrice "100" gives 80*10/100 = "8.0折".
				holder.discount_box.setText(String.format(
						"%.1f",
						mList.get(position).price * 10
								/ Double.parseDouble(mList.get(position).b2cOriginalPrice))
						+ "折");
				holder.priceOrigin.setTextColor(0xffef7600);
			}
			if (mList.get(position).stock == 0
					|| mList.get(position).dropFlag == 1)
			{
				holder.search_no_stock_img.setVisibility(View.VISIBLE);
				holder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			}
			else
			{
				holder.search_no_stock_img.setVisibility(View.GONE);
				holder.tradeCart.setImageResource(R.drawable.ic_cart);
			}
		}
		else if (mList.get(position).limitBuyFlag == 2)
		{
			// limitBuyFlag 2 shows originalPrice under a flash-sale caption. The discount box
			// stays hidden, and the cart is shown enabled whatever the stock.
			holder.priceOrigin.setVisibility(View.VISIBLE);
			holder.priceOrigin.setText(Html.fromHtml("抢购价 <small><small>￥</small></small>"
					+ UiUtils
							.divide(mList.get(position).originalPrice)[0]
					+ "."
					+ "<small><small>"
					+ UiUtils
							.divide(mList.get(position).originalPrice)[1]
					+ "</small></small>"));
			holder.price.setText(Html.fromHtml(String.valueOf(UiUtils
					.divide(mList.get(position).price)[0])
					+ "."
					+ "<small><small>"
					+ UiUtils
							.divide(mList.get(position).price)[1]
					+ "</small></small>"));
			holder.priceOrigin.setTextColor(0xffef7600);
			holder.discount_box.setVisibility(View.GONE);
			holder.discount_box.setText(String.format(
					"%.1f",
					mList.get(position).originalPrice * 10
							/ mList.get(position).price)
					+ "折");
			holder.search_no_stock_img.setVisibility(View.GONE);
			holder.tradeCart.setImageResource(R.drawable.ic_cart);
		}
		// The recycled cell's image is replaced first. Picasso then shows its placeholder until
		// the trade image loads.
		holder.tradeImg.setImageResource(R.drawable.testtrade);
		String url = mList.get(position).tradeImg;
		Picasso.with(context).load(url)
				.placeholder(R.drawable.zheng_zhangwei).into(holder.tradeImg);
		holder.introduce.setText(mList.get(position).tradeTitle);

		// Listeners are attached only while isCanClick is true.
		if (this.isCanClick)
		{
			holder.bg_box.setBackgroundResource(R.drawable.item_click_bg);
			holder.bg_box.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					double trade_price = mList.get(position).price;
					// Reports the view to TCAgent with the price cut to an int; for example, 59.9
					// becomes 59.
					TCAgent.onViewItem(mList.get(position).trade_id + "", "商品",
							mList.get(position).tradeTitle,
							new Double(trade_price).intValue());
					Intent intent;
					intent = new Intent(context, ProDetail.class);
					Bundle bundle = new Bundle();
					// ProDetail receives the trade id as a string under "proData".
					bundle.putString("proData",
							mList.get(position).trade_id + "");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			holder.tradeCart.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Preferences are read again at tap time, so a login made after the cell was
					// bound is seen here.
					SharedPreferences myPre = context.getSharedPreferences(
							"userInfo", context.MODE_PRIVATE);
					String user = myPre.getString("user", "");
					String token_new = myPre.getString("token", "");
					String userId = myPre.getString("userId", "");
					if (!user.equals(""))
					{
						if (mList.get(position).stock == 0
								|| mList.get(position).dropFlag == 1)
						{
							UiUtils.showToast(context, "该商品已被抢光哟~");
						}
						else
						{
							// For example, a send at 1000 ms followed by a tap at 1300 ms gives an
							// interval of 300, which is not above 400, so the second tap is
							// dropped.
							long currentTime = System.currentTimeMillis();
							long intervalTime = currentTime - cartLastTime;
							if (intervalTime > cartDelayTime)
							{
								// Adds one unit of this goods id with promotionId 0. The
								// parameters are concatenated into the query string without URL
								// encoding.
								sendHttpRequest(baseUrl
										+ "/v1.0/b2c/user/shopping?userId="
										+ userId + "&appkey=" + appkey
										+ "&token=" + token_new
										+ "&quantity=1"
										+ "&goodsId=" + mList.get(position).trade_id + "&promotionId=0", add_cart_num,
										"PUT");
								// The throttle time moves forward only when a request is actually
								// sent.
								cartLastTime = System.currentTimeMillis();
							}
						}
					}
					else
					{
						Intent intent;
						SharedPreferences afterLogin = context
								.getSharedPreferences("afterLogin",
										context.MODE_PRIVATE);
						SharedPreferences.Editor editor = afterLogin.edit();
						editor.putString("whichClass", "buyCart");
						editor.commit();
						intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}
		else
		{
			holder.bg_box.setBackgroundColor(0xffffffff);
		}

		return convertView;
	}

	/**
	 * Holds the cell's child views so a recycled cell skips the findViewById lookups.
	 */
	private static class ViewHolder
	{
		public ImageView countryImg;
		public TextView countryName;
		
		public ImageView tradeImg, tradeCart;
		public TextView introduce, price, priceOrigin, discount_box;
		public TagLayout pro_tags;
		public LinearLayout bg_box;
		public FrameLayout labelBox;
		public RelativeLayout search_no_stock_img, search_is_zhiyou_img;
	}

	/**
	 * Affects only cells bound by later getView calls.
	 */
	public void setItemBg(Boolean canClick)
	{
		this.isCanClick = canClick;
	}

	/**
	 * Runs each request on its own new thread with 8-second connect and read timeouts; num is the
	 * handler message code and way is the HTTP method.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				HttpURLConnection connection = null;
				try
				{
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					// 下面对获取到的输入流进行读取
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					response = new StringBuilder();
					String line;
					// readLine drops line breaks, so the body is stored as a single joined string.
					while ((line = reader.readLine()) != null)
					{
						response.append(line);
					}
					// The handler is notified only after the whole body has been read. Any
					// exception is swallowed and no message is posted, including the exception
					// getInputStream throws for an HTTP error status.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				}
				catch (Exception e)
				{
				}
				finally
				{
					// The connection is released on both success and failure.
					if (connection != null)
					{
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
