/*
 * Binds a list of CollectBean entries to list rows, where each entry is either a date header built
 * from footTime or a product card showing labels, country, promotion tags, stock state and a price
 * block picked by limitBuyFlag and limitStatus. Tapping a card's title or image opens ProDetail
 * with the goods id. Tapping its cart icon, after a stock check and a 400 ms debounce, calls
 * sendHttpRequest with a PUT to the shopping endpoint. That request runs on a new thread, stores
 * the body in the shared response field and posts add_cart_num to myHandler, which reads the
 * result code and shows a toast, a timed error alert or a re-login dialog. The token, user id and
 * optional system settings are read from SharedPreferences once, in the constructor.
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
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.MyFoot;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.SwipeMenuListView;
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
 * 用户足迹adapter
 *
 */
public class FootAdapter extends BaseAdapter {
	//程序基类
	private MyApplication app;
	/** 上下文对象 */
	private MyFoot context;
	/** 商品list **/
	private List<CollectBean> mList;
	/** 接口地址 */
	private String baseUrl;
	/** 公共参数 */
	private String appkey;
	/** 用户id */
	private String userId="";
	/** 登录令牌 */
	private String token="";
	// 加入购物车判断时间
	private long cartDelayTime = 400;
	/**
	 * Time of the last cart request sent from any row, so the 400 ms debounce applies across the
	 * whole list and not per item.
	 */
	private long cartLastTime = 0;
	/** 布局填充器 */
	private LayoutInflater mInflater;
	/**处理http返回的值*/
	private StringBuilder response;
	// 加入购物车
	private final int add_cart_num = 2;
	// 隐藏错误提示
	private final int log_err_out = 20;
	/**
	 * Runs on the thread whose Looper was current when the adapter was created. It receives
	 * add_cart_num from sendHttpRequest and log_err_out from itself, which hides the error alert
	 * two seconds after it is shown.
	 */
	private Handler myHandler = new Handler() {

		// 子类必须重写此方法,接受数据
		@Override
		public void handleMessage(Message msg) {
			// 此处可以更新UI
			switch (msg.what) {

				case add_cart_num:
					try {
						// response is the field the request thread filled just before posting this
						// message, so it holds the body of the latest cart request.
						String data = response.toString();
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						// Result 0 is the only success path. Setting the cart-change flag on the
						// application object lets other screens see that the cart contents moved.
						if (result == 0) {
							app.setCartChange(true);
							UiUtils.showToast(context, "添加成功");
						} else if (result == 3) {
							// Every error branch except 400 shows the alert and then queues
							// log_err_out 2000 ms later, so the alert closes by itself.
							context.errorAlertShow("库存不足");
							Message msg1 = new Message();
							msg1.what = log_err_out;
							myHandler.sendMessageDelayed(msg1, 2000);
						} else if (result == 4 && systemSetObj != null) {
							String way;
							// systemSetObj is only set when the saved systemSet string is
							// non-empty and parses; if it is null, result 4 falls through to the
							// branch that shows the server's msg text.
							if (systemSetObj.optInt("shipWay") == 2) {
								way = "门店自提";
							} else {
								way = "海外直邮";
							}
							int limitNum;
							if (systemSetObj.optInt("shipWay") == 2) {
								limitNum = systemSetObj.optInt("storeLimitNum");
							} else {
								limitNum = systemSetObj.optInt("overSeaLimitNum");
							}
							context.errorAlertShow("超过" + way + "的限量" + limitNum + "件");
							Message msg1 = new Message();
							msg1.what = log_err_out;
							myHandler.sendMessageDelayed(msg1, 2000);
						} else if (result == 5) {
							context.errorAlertShow("对不起，该商品已抢光");
							Message msg1 = new Message();
							msg1.what = log_err_out;
							myHandler.sendMessageDelayed(msg1, 2000);
						} else if (result == 400) {
							// Result 400 clears the saved user string before asking for a new
							// login. No hide message is queued here, because the dialog stays open
							// until its button is tapped.
							SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
							SharedPreferences.Editor editorlogin = myPre.edit();
							editorlogin.putString("user", "");
							editorlogin.commit();
							AlertDialog alertDialog = new AlertDialog.Builder(context)
									.setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Writes "buyCart" under whichClass in the afterLogin
											// preferences, then starts LoginActivity.
											SharedPreferences afterLogin = context.getSharedPreferences("afterLogin", context.
													MODE_PRIVATE);
											SharedPreferences.Editor editor = afterLogin.edit();
											editor.putString("whichClass", "buyCart");
											editor.commit();
											Intent intent = new Intent(context, LoginActivity.class);
											context.startActivity(intent);
										}
									}).show();
						} else if (result == 7) {
							context.errorAlertShow("抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
							Message msg1 = new Message();
							msg1.what = log_err_out;
							myHandler.sendMessageDelayed(msg1, 2000);
						} else if (result == 8) {
							context.errorAlertShow("抱歉，该商品暂不支持直邮！");
							Message msg1 = new Message();
							msg1.what = log_err_out;
							myHandler.sendMessageDelayed(msg1, 2000);
						} else {
							// Any result code not handled above shows the server's msg text. An
							// empty string is shown if msg is absent.
							context.errorAlertShow(jsonObject.optString("msg"));
							Message msg1 = new Message();
							msg1.what = log_err_out;
							myHandler.sendMessageDelayed(msg1, 2000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case log_err_out:
					context.errorAlertHide();
					break;
			}
		}
	};

	/**
	 * Static, so it holds the image URLs of the most recently built adapter, one per entry, in
	 * list order.
	 */
	public static String[] URLS;

	/**
	 * Stays null when no systemSet string is saved or it fails to parse. The result-4 branch
	 * checks for that.
	 */
	private JSONObject systemSetObj;

	/**
	 * Reads the endpoint base and appkey from resources, copies each entry's collect_img into
	 * URLS, and loads the token and userId that every cart request appends. The list is kept by
	 * reference, not copied.
	 */
	public FootAdapter(MyFoot context, List<CollectBean> data, SwipeMenuListView swipeMenuListView) {
		this.context = context;
		this.baseUrl = context.getResources().getString(R.string.baseurl);
		this.appkey = context.getResources().getString(R.string.appkey);
		this.app = (MyApplication) context.getApplication();
		this.mList = data;
		mInflater = LayoutInflater.from(context);
		URLS = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			URLS[i] = data.get(i).collect_img;
		}
		SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
		myPre.getString("user", "");
		this.token = myPre.getString("token","");
		this.userId = myPre.getString("userId","");

		SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre", context.MODE_PRIVATE);
		String systemSetStr = mySystemPre.getString("systemSet","");
		// A parse failure is swallowed on purpose of the empty catch, leaving systemSetObj null,
		// so the limit message falls back to the server text.
		if( systemSetStr.length() != 0 ){
			try {
				systemSetObj = new JSONObject(systemSetStr);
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
		// The position doubles as the row id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 声明ViewHolder引用
		final int itemPosition = position;
		ViewHolder viewHolder = null;
		// Standard holder pattern. A fresh view looks up its children once and caches them in the
		// tag, while a recycled view reuses the cached holder. Because of this, every field set
		// below has to be reset for each row.
		if (convertView == null) {
			// 创建viewholder实例
			viewHolder = new ViewHolder();
			// 从xml布局文件创建View
			convertView = mInflater.inflate(R.layout.collect_item, null);
			// 获取ListView的每一子条目中的控件
			viewHolder.countryImg = (ImageView) convertView.findViewById(R.id.countryImg);
			viewHolder.countryName = (TextView) convertView.findViewById(R.id.countryName);
			viewHolder.tradeImg = (ImageView) convertView.findViewById(R.id.my_collect_img);
			viewHolder.introduce = (TextView) convertView.findViewById(R.id.my_collect_title);
			viewHolder.price = (TextView) convertView.findViewById(R.id.my_collect_price);
			viewHolder.priceOrigin = (TextView) convertView.findViewById(R.id.my_collect_price_new);
			viewHolder.discount_box = (TextView) convertView.findViewById(R.id.discount_box);
			viewHolder.timeBox = (LinearLayout) convertView.findViewById(R.id.timeBox);
			viewHolder.foot_time = (TextView) convertView.findViewById(R.id.foot_time);
			viewHolder.collect_item_box = (RelativeLayout) convertView.findViewById(R.id.collect_item_box);
			viewHolder.no_stock_img = (RelativeLayout) convertView.findViewById(R.id.no_stock_img);
			viewHolder.pro_tags = (TagLayout) convertView.findViewById(R.id.pro_tags);
			viewHolder.is_zhiyou_img = (RelativeLayout) convertView.findViewById(R.id.is_zhiyou_img);
			viewHolder.labelBox = (FrameLayout) convertView.findViewById(R.id.labelBox);
			viewHolder.tradeCart = (ImageView) convertView.findViewById(R.id.my_collect_cart);
			// 将布局和viewholder绑定，缓存起来
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//判断商品是否有标签
		JSONArray goodsLabels = mList.get(position).goodsLabels;
		// Cleared first because a recycled row would still hold the previous item's labels.
		viewHolder.labelBox.removeAllViews();
		if( goodsLabels != null) {
			// Labels are added from last to first. A FrameLayout draws later children on top, so
			// the first label in the array ends up uppermost.
			for (int i = goodsLabels.length()-1; i >= 0; i--) {
				JSONObject labelItem = goodsLabels.optJSONObject(i);

				View groupView = mInflater.inflate(R.layout.label_item, null);
				ImageView label_img = (ImageView) groupView.findViewById(R.id.label_img);
				TextView zhiyoujia = (TextView) groupView.findViewById(R.id.zhiyoujia);
				// Only labelType 0 shows the small price text taken from priceB2COverseaVATTheir.
				// Other types show just the label image.
				if (labelItem.optInt("labelType") == 0) {
					zhiyoujia.setVisibility(View.VISIBLE);
					zhiyoujia.setText(Html.fromHtml("<small>"+ labelItem.optString("priceB2COverseaVATTheir") +"</small>"));
				} else {
					zhiyoujia.setVisibility(View.GONE);
				}
				Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
				viewHolder.labelBox.addView(groupView);
			}
		}

		if(mList.get(position).country != null){
			viewHolder.countryName.setText(mList.get(position).country.optString("cnName") + "品牌");
			Picasso.with(context).load(mList.get(position).country.optString("logo")).into(viewHolder.countryImg);
		}

		// Header rows hide the product card and show timeBox. Product rows do the reverse, so a
		// recycled view always ends with exactly one of the two visible.
		if(!mList.get(position).isTimeTitle){
			viewHolder.collect_item_box.setVisibility(View.VISIBLE);
			viewHolder.timeBox.setVisibility(View.GONE);

			String url = mList.get(position).collect_img;
			Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.tradeImg);
			viewHolder.introduce.setText(mList.get(position).collect_title);

			viewHolder.pro_tags.removeAllViews();
			if(mList.get(position).promotionTags != null){
				JSONArray newArr;
				// At most three promotion tags are shown. A longer array is copied into a new
				// three-element array, so the item's own array is left as is.
				if(mList.get(position).promotionTags.length() > 3){
					newArr = new JSONArray();
					for (int i = 0; i < 3; i++) {
						try {
							newArr.put(i, mList.get(position).promotionTags.optJSONObject(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					newArr = mList.get(position).promotionTags;
				}
				try {
					UiUtils.addTag(context,viewHolder.pro_tags,newArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			if (mList.get(position).dutyFreeFlag == 1) {
				viewHolder.is_zhiyou_img.setVisibility(View.VISIBLE);
			} else {
				viewHolder.is_zhiyou_img.setVisibility(View.GONE);
			}

			// A stock of 0 or a dropFlag of 1 both mark the item unavailable. The overlay is shown
			// and the cart icon is greyed; the click handler applies the same test before sending.
			if (mList.get(position).stock==0 || mList.get(position).dropFlag==1) {
				viewHolder.no_stock_img.setVisibility(View.VISIBLE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			} else {
				viewHolder.no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
			}

			// Clears every paint flag, removing any strike-through left by a recycled
			// limit-status-1 row. The discount box is then hidden until a branch below turns it
			// on.
			viewHolder.priceOrigin.getPaint().setFlags(0);
			viewHolder.discount_box.setVisibility(View.GONE);
			if(mList.get(position).limitBuyFlag == 1){
				switch (mList.get(position).limitStatus) {
					case 1:
						viewHolder.priceOrigin.setVisibility(View.VISIBLE);
						viewHolder.priceOrigin.setText(Html.fromHtml("原价<small><small>￥</small></small>" + UiUtils
                                .divide(mList.get(position).originalPrice)[0] + ".<small><small>" + UiUtils.divide
                                (mList.get(position).originalPrice)[1] + "</small></small>"));
						viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue ())[0] + ".<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
						viewHolder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						viewHolder.priceOrigin.setTextColor(0xff858585);
						viewHolder.discount_box.setVisibility(View.VISIBLE);
						// Discount in tenths: price times 10 divided by the original price. For
						// example, 80 against 100 shows "8.0折".
						viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).collect_price.doubleValue() * 10 / mList.get(position).originalPrice) + "折");
						break;
					case 2:
						viewHolder.priceOrigin.setVisibility(View.VISIBLE);
						viewHolder.priceOrigin.setText(Html.fromHtml("抢购价 <small><small>￥</small></small>" + UiUtils
                                .divide(mList.get(position).originalPrice)[0] + ".<small><small>" + UiUtils.divide
                                (mList.get(position).originalPrice)[1] + "</small></small>"));
						viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue ())[0] + ".<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
						viewHolder.priceOrigin.setTextColor(0xffef7600);
						viewHolder.discount_box.setVisibility(View.GONE);
						// The box stays hidden in this case, so the inverted ratio computed here
						// is never displayed.
						viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).originalPrice * 10 / mList.get(position).collect_price.doubleValue()) + "折");
						break;
					// Status 0 shows as 3 does, so a recycled row never keeps the previous prices.
					case 0:
					case 3:
						// b2cOriginalPrice is a string and must parse as a number. A value of 0 or
						// below means there is no reference price, so only the current price is
						// shown.
						if( Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0 ){
							viewHolder.priceOrigin.setVisibility(View.GONE);
							viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue ())[0] + ".<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
						} else {
							String textPrice = "";
							// A copywritingEnable of 0 puts copywritingText before the reference
							// price. Any other value leaves the prefix empty.
							if(mList.get(position).copywritingEnable == 0){
								textPrice = mList.get(position).copywritingText +" ";
							}
							viewHolder.priceOrigin.setVisibility(View.VISIBLE);
							viewHolder.priceOrigin.setText(Html.fromHtml(textPrice + " <small><small>￥</small></small>" +
									UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + ".<small><small>" + UiUtils.divide
									(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));
							viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue ())[0] + ".<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
							viewHolder.discount_box.setVisibility(View.VISIBLE);
							// Uses the same tenths ratio as case 1, but against b2cOriginalPrice.
							// For example, 45 against 60 gives 7.5.
							viewHolder.discount_box.setText(String.format("%.1f", 10*mList.get(position).collect_price.doubleValue() / Double.parseDouble(mList.get(position).b2cOriginalPrice)) + "折");
							viewHolder.priceOrigin.setTextColor(0xffef7600);
						}
						break;
				}
			} else if(mList.get(position).limitBuyFlag == 0){
				if( Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0 ){
					viewHolder.priceOrigin.setVisibility(View.GONE);
					viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue ())[0] + ".<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
				} else {
					String textPrice = "";
					if(mList.get(position).copywritingEnable == 0){
						textPrice = mList.get(position).copywritingText +" ";
					}
					viewHolder.priceOrigin.setVisibility(View.VISIBLE);
					viewHolder.priceOrigin.setText(Html.fromHtml(textPrice +" <small><small>￥</small></small>" +
							UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + ".<small><small>" + UiUtils.divide
							(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));
					viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue ())[0] + ".<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
					viewHolder.discount_box.setVisibility(View.VISIBLE);
					viewHolder.discount_box.setText(String.format("%.1f", 10*mList.get(position).collect_price.doubleValue() / Double.parseDouble(mList.get(position).b2cOriginalPrice)) + "折");
					viewHolder.priceOrigin.setTextColor(0xffef7600);
				}
			}

			viewHolder.introduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The price is truncated to an int for the analytics event, so 99.9 is
					// reported as 99.
					double price = mList.get(itemPosition).collect_price;
					int priceInt = new Double(price).intValue();
					TCAgent.onViewItem(mList.get(itemPosition).goodinfoId+"", "商品", mList.get(itemPosition).collect_title, priceInt);

					Intent intent = new Intent(context, ProDetail.class);
					Bundle bundle = new Bundle();
					String proData = mList.get(itemPosition).goodinfoId+"";
					bundle.putString("proData", proData);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

			// The listeners are replaced on every bind, so the captured position always belongs to
			// the item currently shown in this row.
			viewHolder.tradeImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ProDetail.class);
					Bundle bundle = new Bundle();
					String proData = mList.get(position).goodinfoId+"";
					bundle.putString("proData", proData);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});

			viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unavailable items get a toast and no request, so the greyed icon never
					// reaches the server.
					if( mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag==1 ) {
						UiUtils.showToast(context, "该商品已被抢光咯~");
						return;
					}
					long currentTime = System.currentTimeMillis();
					long differTime = currentTime - cartLastTime;
					// A tap within 400 ms of the previous send, from any row, is dropped. The
					// timestamp is taken when the thread is started, not when the reply arrives.
					if(differTime > cartDelayTime){
						sendHttpRequest(baseUrl + "/v1.0/b2c/user/shopping?userId=" + userId + "&appkey=" + appkey + "&quantity=1" + "&goodsId=" +
								mList.get(itemPosition).goodinfoId + "&promotionId=0",add_cart_num,"PUT");
						cartLastTime = System.currentTimeMillis();
					}
				}
			});

		} else {
			viewHolder.collect_item_box.setVisibility(View.GONE);
			viewHolder.timeBox.setVisibility(View.VISIBLE);
			// footTime must split on "-" into at least three parts, read as year, month and day,
			// or indexing time[2] throws.
			String[] time = mList.get(itemPosition).footTime.split("-");
			viewHolder.foot_time.setText(time[0]+"年"+time[1]+"月"+time[2]+"日");
		}

		return convertView;
	}

	/**
	 * 静态复用类
	 */
	private static class ViewHolder {
		/**
		 * Child views looked up once per inflated row; each field is overwritten or reset on every
		 * bind in getView.
		 */
		public ImageView countryImg;
		public TextView countryName;
		public ImageView tradeImg;
		public TextView introduce;
		public TextView price;
		public TagLayout pro_tags;
		public TextView priceOrigin;
		public TextView discount_box;
		public LinearLayout timeBox;
		public TextView foot_time;
		public RelativeLayout collect_item_box;
		public RelativeLayout no_stock_img;
		public RelativeLayout is_zhiyou_img;
		public FrameLayout labelBox;
		public ImageView tradeCart;
	}

	/**
	 * 发送http请求
	 */
	public void sendHttpRequest(final String address, final int num, final String way) {
		// Each call starts its own thread. The token is appended here, so callers pass the URL
		// without it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address + "&token=" + token);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Both the connect and read timeouts are 8000 ms. A timeout, a non-2xx status
					// or any other exception ends up in the empty catch, and no message is posted.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect(); // 连接
					InputStream in = connection.getInputStream();
					// 获取完整的响应信息
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					// A new builder replaces the shared field for each request. readLine strips
					// line breaks, so a multi-line body is joined into one string before JSON
					// parsing.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					// 请求完数据给Handler发一个空消息，提示主线程更新
					Message msg = new Message();
					// The caller's message code is passed through, so the handler branch that runs
					// is the one chosen by the num argument; here that is add_cart_num.
					msg.what = num;
					myHandler.sendMessage(msg);
				} catch (Exception e) {
				} finally {
					// The connection is closed whether or not the read succeeded.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
