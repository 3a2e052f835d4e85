/*
 * Shows a horizontally scrolling row of tab labels tied to a ViewPager, draws a sliding underline
 * beneath the current tab, and loads the user's store orders for the shown page. Page callbacks
 * pick the target ListView and empty-state box, then call sendHttpRequest, which fetches JSON on a
 * worker thread and posts it to myHandler; the handler builds the order objects and fills that
 * list on the handler's thread. The fields order_normal_list and no_order_box are shared by the
 * callbacks and the handler, and the "userInfo" preferences keys whichPage and isOrderStoreChange
 * carry page state between callbacks. Titles should be set with setTabItemTitles and the pager
 * attached with setViewPager before the user taps a tab.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut2;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut3;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStoreListTabView extends HorizontalScrollView {
	public ViewPager mViewPager;
	private PageChangeListener onPageChangeListener;
	private LinearLayout linearLayout;
	/**
	 * Horizontal offset of the underline in pixels, set by scroll and applied in dispatchDraw.
	 */
	private float mTranslationX;
	private int sizeTextNormal = 20;
	private int sizeTextSelected = 20;
	/**
	 * 默认设置的可见tab个数
	 */
	private static final int COUNT_DEFAULT_TAB = 3;
	/**
	 * Divides both the tab width and the underline slot width, so it must be positive.
	 */
	private int mTabVisibleCount = COUNT_DEFAULT_TAB;
	/**
	 * 默认tab的标题
	 */
	private List<String> mTabTitles;

	private int colorTextNormal = 0xff898989;// 默认文字颜色
	private int colorTextSelected = 0xffb4161d;// 默认选中的文字颜色

	private Rect mRect;
	private Paint mPaint;
	private Context mContext;

	private StringBuilder response;
	/**
	 * These three codes are both the Message.what values sent by sendHttpRequest and the handler's
	 * switch cases, and they match orderType 1, 2 and 3 in the request URLs.
	 */
	private final int order_all_num = 1;// 全部
	private final int order_wait_num = 2;// 待收货
	private final int order_complete_num = 3;// 已完成
	private OrderStoreAdapterOut orderStoreAdapterOut;
	private OrderStoreAdapterOut2 orderStoreAdapterOut2;
	private OrderStoreAdapterOut3 orderStoreAdapterOut3;
	/**
	 * The list the next server response is written into; page callbacks swap it and the handler
	 * checks its id before using it.
	 */
	private ListView order_normal_list;
	// 添加布局文件时使用
	public OrderStoreListTabView(Context context, AttributeSet attrs) {
		// The base URL and app key come from string resources and are prepended and appended to
		// every order request URL.
		super(context, attrs);
		mContext = context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		
		mTabVisibleCount = COUNT_DEFAULT_TAB;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(colorTextSelected);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(linearLayout, params);
		
		// 传递一些必要的信息，如user_id
		SharedPreferences myPere = context.getSharedPreferences("userInfo", 0);
		// If the stored user is absent or not a JSON object with an int "id", the JSONException is
		// caught and userId keeps -1, which then goes into the request URLs.
		String user = myPere.getString("user", "");
		token = myPere.getString("token", "");
		try {
			JSONObject u = new JSONObject(user);
			userId = u.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 设置不显示滚动条
		setHorizontalScrollBarEnabled(false);
	}

	// 代码生成时使用
	public OrderStoreListTabView(Context context) {
		this(context, null);
	}

	/**
	 * Draws the indicator before the children, so the tab text paints over it; save and restore
	 * keep the translation from shifting the children.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 绘制指示器
		canvas.save();
		// Moves to the bottom strip of the view, itemHeight pixels tall, at the current slide
		// offset; mRect is only created in initRectancle, which runs on the first size change.
		canvas.translate(mTranslationX, getHeight() - itemHeight);// 画布位移到当前指示器位置
		canvas.drawRect(mRect, mPaint);
		canvas.restore();

		super.dispatchDraw(canvas);
	}

	private int itemWidth;
	private int itemHeight;

	/**
	 * Recomputes the indicator rectangle whenever the view's size changes, since it depends on
	 * getWidth().
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		initRectancle();
	}

	/**
	 * 设置可见的tab的数量
	 */
	public void setVisibleTabCount(int count) {
		// Affects only tabs generated afterwards and the indicator after the next size change;
		// existing tab widths stay as they are.
		mTabVisibleCount = count;
	}

	/**
	 * 设置tab的标题内容
	 */
	public void setTabItemTitles(List<String> datas) {
		// 如果传入的list有值，则先移除已有的tab
		if (datas != null && datas.size() > 0) {
			// A null or empty list is ignored and the current tabs are kept; otherwise the tabs
			// are rebuilt and their click listeners reattached.
			linearLayout.removeAllViews();
			mTabTitles = datas;
			for (String title : mTabTitles) {
				linearLayout.addView(generateTextView(title));
			}
			// 设置item的click事件
			setItemClickEvent();
		}

	}

	/**
	 * 对外的ViewPager的回调接口
	 */
	public interface PageChangeListener {

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}

	// 对外的ViewPager的回调接口
	public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
		this.onPageChangeListener = pageChangeListener;
	}

	// 设置关联的ViewPager
	public void setViewPager(final ViewPager mViewPager) {
		this.mViewPager = mViewPager;
		// Replaces any listener already on the pager; the outer PageChangeListener receives
		// forwarded calls from here.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 设置字体颜色高亮
				resetTextView(position);
				// 回调
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
				
				SharedPreferences myPere = mContext.getSharedPreferences("userInfo",	0);
				boolean isOrderStoreChange = myPere.getBoolean("isOrderStoreChange", false);
				int whichPage = myPere.getInt("whichPage", 0);
				Editor editor = myPere.edit();
				// Position 0, 1 and 2 are stored as whichPage 1, 2 and 3, and each requests
				// orderType position + 1 into that page's list.
				switch (position) {
				case 0:// 全部
					
					// When the previous stored page was another one and isOrderStoreChange is set,
					// the flag is cleared and an extra request is sent before the one below; both
					// replies carry the same what code.
					if(whichPage!=1){
						if(isOrderStoreChange){
							editor.putBoolean("isOrderStoreChange", false);
							String url = baseUrl
									+ "/order/userstorelist?userId="
									+ userId
									+ "&orderType=" + 1
									+ "&pageNo=1&pageSize=100" + "&appkey="
												+ appkey;
							sendHttpRequest(url, order_all_num, "GET");
						}
						
					}
					// commit writes the page number, and any flag cleared above, synchronously
					// before the list lookup.
					editor.putInt("whichPage", 1);
					editor.commit();
					
					
					// The target views are looked up inside the pager, so that page's layout must
					// already be attached for the ids to resolve.
					order_normal_list = (ListView) mViewPager
							.findViewById(R.id.order_store_all_list);
					no_order_box = (LinearLayout) mViewPager
							.findViewById(R.id.no_order_box_all);
					// 加载 * ,所有数据
					String url = baseUrl + "/order/userstorelist?userId="
							+ userId + "&orderType=" + 1
							+ "&pageNo=1&pageSize=100" + "&appkey=" + appkey;
					// Asks for page 1 with up to 100 orders; the reply is applied only if
					// order_normal_list is still this list when it arrives.
					sendHttpRequest(url, order_all_num, "GET");
					break;
				case 1:// 待收货
					// This case neither reads nor clears isOrderStoreChange; it always reloads.
					editor.putInt("whichPage", 2);
					editor.commit();
					
					order_normal_list = (ListView) mViewPager
							.findViewById(R.id.order_store_wait_list);
					no_order_box = (LinearLayout) mViewPager
							.findViewById(R.id.no_order_box_wait);
					String url2 = baseUrl + "/order/userstorelist?userId="
							+ userId + "&orderType=" + 2
							+ "&pageNo=1&pageSize=100" + "&appkey=" + appkey;
					sendHttpRequest(url2, order_wait_num, "GET");
					break;
				case 2:// 已完成
					
					// Same flag handling as position 0, keyed on whichPage 3.
					if(whichPage!=3){
						if(isOrderStoreChange){
							editor.putBoolean("isOrderStoreChange", false);
							String url3 = baseUrl
									+ "/order/userstorelist?userId="
									+ userId
									+ "&orderType=" + 3
									+ "&pageNo=1&pageSize=100" + "&appkey="
									+ appkey;
							sendHttpRequest(url3, order_complete_num, "GET");
						}
						
					}
					editor.putInt("whichPage", 3);
					editor.commit();
					
					order_normal_list = (ListView) mViewPager
							.findViewById(R.id.order_store_complete_list);
					no_order_box = (LinearLayout) mViewPager
							.findViewById(R.id.no_order_box_complete);
					String url3 = baseUrl + "/order/userstorelist?userId="
							+ userId + "&orderType=" + 3
							+ "&pageNo=1&pageSize=100" + "&appkey=" + appkey;
					sendHttpRequest(url3, order_complete_num, "GET");
					break;

				default:
					break;
				}
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 滚动
				scroll(position, positionOffset);
				// firstLoader is true only until the first scroll callback, so the load for the
				// page shown then happens once even without a selection event; the outer
				// onPageScrolled is also forwarded only on that first call.
				if (firstLoader) {
					// 回调
					if (onPageChangeListener != null) {
						onPageChangeListener.onPageScrolled(position,
								positionOffset, positionOffsetPixels);
					}
					SharedPreferences myPere = mContext.getSharedPreferences("userInfo",	0);
					boolean isOrderStoreChange = myPere.getBoolean("isOrderStoreChange", false);
					int whichPage = myPere.getInt("whichPage", 0);
					Editor editor = myPere.edit();
					switch (position) {
					case 0:// 全部
						
						if(whichPage!=1){
							if(isOrderStoreChange){
								editor.putBoolean("isOrderStoreChange", false);
								String url = baseUrl
										+ "/order/userstorelist?userId="
										+ userId
										+ "&orderType=" + 1
										+ "&pageNo=1&pageSize=100" + "&appkey="
													+ appkey;
								sendHttpRequest(url, order_all_num, "GET");
							}
							
						}
						editor.putInt("whichPage", 1);
						editor.commit();
						
						
						order_normal_list = (ListView) mViewPager
								.findViewById(R.id.order_store_all_list);
						no_order_box = (LinearLayout) mViewPager
								.findViewById(R.id.no_order_box_all);
						// 加载 * ,所有数据
						String url = baseUrl + "/order/userstorelist?userId="
								+ userId + "&orderType=" + 1
								+ "&pageNo=1&pageSize=100" + "&appkey=" + appkey;
						sendHttpRequest(url, order_all_num, "GET");
						break;
					case 1:// 待收货
						editor.putInt("whichPage", 2);
						editor.commit();
						
						order_normal_list = (ListView) mViewPager
								.findViewById(R.id.order_store_wait_list);
						no_order_box = (LinearLayout) mViewPager
								.findViewById(R.id.no_order_box_wait);
						String url2 = baseUrl + "/order/userstorelist?userId="
								+ userId + "&orderType=" + 2
								+ "&pageNo=1&pageSize=100" + "&appkey=" + appkey;
						sendHttpRequest(url2, order_wait_num, "GET");
						break;
					case 2:// 已完成
						
						if(whichPage!=3){
							if(isOrderStoreChange){
								editor.putBoolean("isOrderStoreChange", false);
								String url3 = baseUrl
										+ "/order/userstorelist?userId="
										+ userId
										+ "&orderType=" + 3
										+ "&pageNo=1&pageSize=100" + "&appkey="
										+ appkey;
								sendHttpRequest(url3, order_complete_num, "GET");
							}
							
						}
						editor.putInt("whichPage", 3);
						editor.commit();
						
						order_normal_list = (ListView) mViewPager
								.findViewById(R.id.order_store_complete_list);
						no_order_box = (LinearLayout) mViewPager
								.findViewById(R.id.no_order_box_complete);
						String url3 = baseUrl + "/order/userstorelist?userId="
								+ userId + "&orderType=" + 3
								+ "&pageNo=1&pageSize=100" + "&appkey=" + appkey;
						sendHttpRequest(url3, order_complete_num, "GET");
						
						order_normal_list = (ListView) mViewPager
								.findViewById(R.id.order_store_complete_list);
						no_order_box = (LinearLayout) mViewPager
								.findViewById(R.id.no_order_box_complete);
						break;

					default:
						break;
					}

					// From here on, scroll callbacks only move the indicator.
					firstLoader = false;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	// 设置当前的item
	public void setCurrentItem(int i) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(i);
		}
		// Updates colors even when no pager is attached; with a pager, the selection callback
		// calls resetTextView again.
		resetTextView(i);
	}

	/**
	 * 重置颜色
	 */
	private void resetTextView(int pos) {
		// Every child is cast to TextView, so the row must hold only TextViews.
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			TextView view = (TextView) linearLayout.getChildAt(i);
			view.setTextColor(i == pos ? colorTextSelected : colorTextNormal);
			// The int overload of setTextSize uses sp units, and with both sizes at the default 20
			// only the color visibly changes.
			view.setTextSize(i == pos ? sizeTextSelected : sizeTextNormal);
		}
	}

	public void setItemClickEvent() {
		// Each listener captures its own index j; mViewPager must be set before a tab is tapped,
		// since the click goes straight to it.
		int cCount = linearLayout.getChildCount();

		for (int i = 0; i < cCount; i++) {
			final int j = i;
			View view = linearLayout.getChildAt(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Changing the page goes through the pager listener, which recolors the tabs
					// and loads that page's orders.
					mViewPager.setCurrentItem(j);
				}
			});
		}
	}

	/**
	 * 根据标题生成我们的TextView
	 */
	private TextView generateTextView(String text) {
		TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Width comes from the screen, not this view: a 1080 px screen with 3 visible tabs gives
		// 360 px per tab.
		lp.width = getScreenWidth() / mTabVisibleCount;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(colorTextNormal);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setLayoutParams(lp);
		return tv;
	}

	private void initRectancle() {
		// Integer division: a 1080 px view with 3 tabs gives 360; at density 3.0 the bar is 6 px
		// tall, and the rectangle spans x 60 to 300, the middle two-thirds of the slot.
		itemWidth = getWidth() / mTabVisibleCount;
		itemHeight = (int) (getResources().getDisplayMetrics().density * 2);
		// 初始化我们的矩形
		mRect = new Rect(itemWidth / 6, 0, itemWidth / 6 * 5, itemHeight);
	}

	/**
	 * Cleared at the end of the first onPageScrolled call.
	 */
	private boolean firstLoader = true;

	private String baseUrl;

	private String appkey;

	private int userId = -1;

	private String token = "";

	/**
	 * 指示器跟随页面滚动，以及容器滚动
	 */
	public void scroll(int position, float offset) {
		// getWidth() / mTabVisibleCount is an int before it is multiplied by the float; for width
		// 1080, 3 tabs, position 1 and offset 0.5 this gives 360 * 1.5 = 540.
		mTranslationX = getWidth() / mTabVisibleCount * (position + offset);
		// The scroll target keeps one tab visible before the current one: with 360 px tabs,
		// position 1 and offset 0.5 scrolls to 180, and position 0 asks for -360, which
		// HorizontalScrollView clamps to 0.
		int tabWidth = getScreenWidth() / mTabVisibleCount;

		// 容器滚动，使当前tab前保留一个tab的位置
		this.scrollTo((int) ((position - 1 + offset) * tabWidth), 0);

		invalidate();
	}

	/**
	 * 动态设置布局的参数
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int cCount = linearLayout.getChildCount();

		// Only children already in the inner row are re-laid out; with none it returns early.
		if (cCount == 0)
			return;

		for (int i = 0; i < cCount; i++) {
			View view = linearLayout.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			lp.weight = 0;
			// Zero weight with a fixed width keeps each tab at screen width divided by the visible
			// count instead of sharing by weight.
			lp.width = getScreenWidth() / mTabVisibleCount;
			view.setLayoutParams(lp);
		}

		setItemClickEvent();

	}

	/**
	 * 获得屏幕的宽度
	 */
	public int getScreenWidth() {
		// Reads the default display's width in pixels on every call.
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public void setItemTextColor(int nomalColor, int selectedColor) {
		this.colorTextNormal = nomalColor;
		this.colorTextSelected = selectedColor;
		// The indicator paint always follows the selected color; tab labels change on the next
		// resetTextView.
		mPaint.setColor(colorTextSelected);
	}

	public void setItemTextSize(int nomalSize, int selectedSize) {
		this.sizeTextNormal = nomalSize;
		this.sizeTextSelected = selectedSize;
	}

	public void setItemCount(int count) {
		// Same effect as setVisibleTabCount.
		this.mTabVisibleCount = count;
	}
	private LinearLayout no_order_box;

	/**
	 * X position of the last ACTION_DOWN, compared with later moves in the same gesture.
	 */
	private int downX;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// When the strip is already at its left edge and the finger has moved right of where it
		// went down, the parent may intercept the gesture; in every other case the parent is told
		// not to.
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			downX = (int) ev.getX();
		}
		int curX = (int) ev.getX();
		if(this.getScrollX()==0&&curX>downX){
			getParent().requestDisallowInterceptTouchEvent(false);
		}else{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that
	 * constructs this view, where it is safe to touch the ListView.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case order_all_num:
				// Drops a reply whose list is no longer current, such as a response for the "all"
				// tab arriving after the user moved to another page.
				if (order_normal_list == null || order_normal_list.getId() != R.id.order_store_all_list) {
					break;
				}
				try {
					String data = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// 返回正确数据，加载订单列表
						List<OrderStoreBeanOut> orders = new ArrayList<OrderStoreBeanOut>();
						// Only result 0 is handled; any other value leaves the list and
						// empty-state box untouched, and a missing required key throws
						// JSONException, which abandons the whole reply.
						JSONArray info = jsonObject.getJSONArray("orderlist");
						OrderStoreBeanIn goodsLine = null;
						List<OrderStoreBeanIn> goodsLines = null;
						for (int i = 0; i < info.length(); i++) {
							JSONObject orderJson = info.getJSONObject(i);
							JSONArray goods = orderJson.getJSONArray("orderGoods");
							OrderStoreBeanOut orderObj = new OrderStoreBeanOut();
							orderObj.storeType = orderJson.getInt("storeType");
							orderObj.order_info = orderJson.toString();
							//订单号
							orderObj.order_num = orderJson.getString("outOrderNo");
							// Counts entries in orderGoods, not their quantities: two goods with
							// quantities 3 and 1 give "2".
							orderObj.orderCode = orderJson.getString("postcode");
							// 商品交易数量，由商品的个数决定
							orderObj.order_trade_num = goods.length() + "";
							// 订单状态
							orderObj.order_statue = orderJson.getInt("status");
							// 订单id
							orderObj.order_id = orderJson.getInt("id");
							// 订单总额
							orderObj.order_total_money = orderJson.getDouble("actualPrice");
							
							orderObj.order_weit_pay_monew = orderJson.getDouble("depositPrice");
							// 一个订单中有多个商品
							goodsLines = new ArrayList<OrderStoreBeanIn>();
							for (int j = 0; j < goods.length(); j++) {
								JSONObject goodsJson = goods.getJSONObject(j);
								// goods中的每个对象对应一件商品
								goodsLine = new OrderStoreBeanIn();
								// 商品图片
								goodsLine.trade_img = goodsJson.getString("image");
								// 商品的采购数量
								goodsLine.trade_num = goodsJson.getInt("quantity");
								// 价格
								goodsLine.trade_price = goodsJson.getDouble("price");
								// 商品标题
								goodsLine.trade_title = goodsJson.getString("title");
								goodsLines.add(goodsLine);
							}

							System.out.println(goodsLines);
							orderObj.trade_list = goodsLines;
							orders.add(orderObj);
						}
						// The empty-state box is shown only for an empty order array and hidden
						// otherwise.
						if(orders.size()==0){
							no_order_box.setVisibility(View.VISIBLE);
						}else{
							no_order_box.setVisibility(View.GONE);
						}
						// A new adapter replaces the previous one on each reply, so the list shows
						// exactly the latest response.
						orderStoreAdapterOut = new OrderStoreAdapterOut(
								getContext(), orders, order_normal_list);
						order_normal_list.setAdapter(orderStoreAdapterOut);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case order_wait_num:
				// Same parsing as the first case, applied only while the wait list is current and
				// bound with the second adapter type.
				if (order_normal_list == null || order_normal_list.getId() != R.id.order_store_wait_list) {
					break;
				}
				try {
					String data = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// 返回正确数据，加载订单列表
						List<OrderStoreBeanOut> orders = new ArrayList<OrderStoreBeanOut>();
						JSONArray info = jsonObject.getJSONArray("orderlist");
						OrderStoreBeanIn goodsLine = null;
						List<OrderStoreBeanIn> goodsLines = null;
						for (int i = 0; i < info.length(); i++) {
							JSONObject orderJson = info.getJSONObject(i);
							JSONArray goods = orderJson.getJSONArray("orderGoods");
							OrderStoreBeanOut orderObj = new OrderStoreBeanOut();
							orderObj.storeType = orderJson.getInt("storeType");
							orderObj.order_info = orderJson.toString();
							//订单号
							orderObj.order_num = orderJson.getString("outOrderNo");
							orderObj.orderCode = orderJson.getString("postcode");
							// 商品交易数量，由商品的个数决定
							orderObj.order_trade_num = goods.length() + "";
							// 订单状态
							orderObj.order_statue = orderJson.getInt("status");
							// 订单id
							orderObj.order_id = orderJson.getInt("id");
							// 订单总额
							orderObj.order_total_money = orderJson.getDouble("actualPrice");
							
							orderObj.order_weit_pay_monew = orderJson.getDouble("depositPrice");
							// 一个订单中有多个商品
							goodsLines = new ArrayList<OrderStoreBeanIn>();
							for (int j = 0; j < goods.length(); j++) {
								JSONObject goodsJson = goods.getJSONObject(j);
								// goods中的每个对象对应一件商品
								goodsLine = new OrderStoreBeanIn();
								// 商品图片
								goodsLine.trade_img = goodsJson.getString("image");
								// 商品的采购数量
								goodsLine.trade_num = goodsJson.getInt("quantity");
								// 价格
								goodsLine.trade_price = goodsJson.getDouble("price");
								// 商品标题
								goodsLine.trade_title = goodsJson.getString("title");
								goodsLines.add(goodsLine);
							}

							System.out.println(goodsLines);
							orderObj.trade_list = goodsLines;
							orders.add(orderObj);
						}
						if(orders.size()==0){
							no_order_box.setVisibility(View.VISIBLE);
						}else{
							no_order_box.setVisibility(View.GONE);
						}
						orderStoreAdapterOut2 = new OrderStoreAdapterOut2(
								getContext(), orders, order_normal_list);
						order_normal_list.setAdapter(orderStoreAdapterOut2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case order_complete_num:
				// Same parsing again, applied only while the complete list is current and bound
				// with the third adapter type.
				if (order_normal_list == null || order_normal_list.getId() != R.id.order_store_complete_list) {
					break;
				}
				try {
					String data = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// 返回正确数据，加载订单列表
						List<OrderStoreBeanOut> orders = new ArrayList<OrderStoreBeanOut>();
						JSONArray info = jsonObject.getJSONArray("orderlist");
						OrderStoreBeanIn goodsLine = null;
						List<OrderStoreBeanIn> goodsLines = null;
						for (int i = 0; i < info.length(); i++) {
							JSONObject orderJson = info.getJSONObject(i);
							JSONArray goods = orderJson.getJSONArray("orderGoods");
							OrderStoreBeanOut orderObj = new OrderStoreBeanOut();
							orderObj.storeType = orderJson.getInt("storeType");
							orderObj.order_info = orderJson.toString();
							//订单号
							orderObj.order_num = orderJson.getString("outOrderNo");
							orderObj.orderCode = orderJson.getString("postcode");
							// 商品交易数量，由商品的个数决定
							orderObj.order_trade_num = goods.length() + "";
							// 订单状态
							orderObj.order_statue = orderJson.getInt("status");
							// 订单id
							orderObj.order_id = orderJson.getInt("id");
							// 订单总额
							orderObj.order_total_money = orderJson.getDouble("actualPrice");
							
							orderObj.order_weit_pay_monew = orderJson.getDouble("depositPrice");
							// 一个订单中有多个商品
							goodsLines = new ArrayList<OrderStoreBeanIn>();
							for (int j = 0; j < goods.length(); j++) {
								JSONObject goodsJson = goods.getJSONObject(j);
								// goods中的每个对象对应一件商品
								goodsLine = new OrderStoreBeanIn();
								// 商品图片
								goodsLine.trade_img = goodsJson.getString("image");
								// 商品的采购数量
								goodsLine.trade_num = goodsJson.getInt("quantity");
								// 价格
								goodsLine.trade_price = goodsJson.getDouble("price");
								// 商品标题
								goodsLine.trade_title = goodsJson.getString("title");
								goodsLines.add(goodsLine);
							}

							System.out.println(goodsLines);
							orderObj.trade_list = goodsLines;
							orders.add(orderObj);
						}
						if(orders.size()==0){
							no_order_box.setVisibility(View.VISIBLE);
						}else{
							no_order_box.setVisibility(View.GONE);
						}
						orderStoreAdapterOut3 = new OrderStoreAdapterOut3(
								getContext(), orders, order_normal_list);
						order_normal_list.setAdapter(orderStoreAdapterOut3);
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
	public void sendHttpRequest(final String address, final int num,
			final String way) {

		// Each call starts its own thread, so overlapping requests may finish in any order; the
		// handler's id check decides which reply gets applied.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connect and read each time out after 8000 ms, and the failure ends in the
					// catch below.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					StringBuilder response = new StringBuilder();

					String line;
					// readLine drops line breaks, so the body is joined without separators, which
					// JSON parsing tolerates.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					// On any exception no message is posted, and the list keeps whatever it showed
					// before.
					Message message = new Message();
					message.what = num; // 通知主线程解析response
					message.obj = response.toString();
					myHandler.sendMessage(message);
				} catch (Exception e) {

				} finally {
					// Runs on success and failure alike, releasing the connection either way.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
