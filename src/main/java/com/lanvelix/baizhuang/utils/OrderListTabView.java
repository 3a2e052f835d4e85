/*
 * A horizontally scrolling tab strip drives a ViewPager of five order lists and also loads, pages
 * and acts on the user's orders. Page changes rebind the shared list, progress and empty-state
 * views to the visible page and request page 1 for that page's order type. Requests run on worker
 * threads that fill a StringBuilder field and then post a message code to myHandler. On the main
 * thread the handler parses the JSON and rebuilds the list, the confirmation dialog or the toast.
 * Adapter buttons call click, which reads tags off the view into the op* fields; ensure_delete and
 * the handler then use those fields.
 */
package com.lanvelix.baizhuang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.OrderNormalAdapter;
import com.lanvelix.baizhuang.ui.EvaluateShowList;
import com.lanvelix.baizhuang.ui.ExpressDetail;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.MoneyBackTip;
import com.lanvelix.baizhuang.ui.OrderDetail;
import com.lanvelix.baizhuang.ui.PayCenter;
import com.lanvelix.baizhuang.ui.TakeFinish;
import com.tendcloud.tenddata.Order;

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

/*
 * 左右滚动，滚动状态的ViewGroup
 */
public class OrderListTabView extends HorizontalScrollView implements OrderCallback{
	/**
	 * 默认的tab的数量
	 */
	private static final int COUNT_DEFAULT_TAB = 5;

	/**
	 * Sole child of this scroll view; it holds one TextView per tab title, and its children are
	 * what resetTextView recolours and setItemClickEvent wires.
	 */
	private LinearLayout linearLayout;

	/**
	 * ViewPager选项Item对应的标题
	 */
	private List<String> mTabTitles;
	/**
	 * 与之绑定的ViewPager
	 */
	public ViewPager mViewPager;
	// 属性相关

	/**
	 * 每一个Tab的宽度
	 */
	private int itemWidth;
	/**
	 * 手指按下时的x坐标
	 */
	private int downX;
	/**
	 * 需要显示的Item数量
	 */
	private int mTabVisibleCount = COUNT_DEFAULT_TAB;
	/**
	 * Index of the selected tab, 0 to 4; it is passed as "nowType" to the detail, pay and
	 * receive-finish screens.
	 */
	private int nowType;

	/**
	 * 文本的正常颜色和选中颜色
	 */
	private int colorTextNormal = 0xff898989, colorTextSelected = 0xffb4161d;

	/**
	 * 文本的正常字号和选中字号，单位是sp
	 */
	private int sizeTextNormal = 20, sizeTextSelected = 20;

	/**
	 * 下划线画笔
	 */
	private Paint mPaint;
	/**
	 * Indicator bar in tab-local coordinates, built by initRectancle and shifted by mTranslationX
	 * when drawn.
	 */
	private Rect mRect;

	/**
	 * Receives the forwarded page-selected and scroll-state events; may stay null.
	 */
	private PageChangeListener onPageChangeListener;
	
	/**
	 * Created in the constructor without a Looper argument, so it is bound to the constructing
	 * thread; worker threads post to it, and views are only touched in handleMessage.
	 */
	private Handler myHandler;
    //基础URL
	private String baseUrl;
	private String appkey;
	private MyApplication app;
    
	//请求参数
	private String userId = null;
	/**
	 * Order type sent to the list endpoint; tabs 0 to 4 map to "1" to "5".
	 */
	private String selTypeOrder = "1";
	/**
	 * Page currently requested; getData resets it to 1, and the bottom-of-list scroll handler
	 * raises it by one.
	 */
	private int pageNo = 1;
	/**
	 * Page size sent with each list request; a reply with at least this many orders sets hasMore.
	 */
	private int pageSize = 20;
	/*
	 * 订单列表参数
	 */
	private ListView order_normal_list;
	/**
	 * Empty-state view of the visible page, shown when the parsed list has no entries.
	 */
	private LinearLayout noOrder;
	private LinearLayout progressBar;
	/**
	 * Raw order objects in the same order as orderStoreBeanOutList; click reads entries by
	 * opOrderIndex for the express and pay screens.
	 */
	private JSONArray orderData;
	/**
	 * True until the first onPageScrolled call has looked up the dialog views and made the initial
	 * load.
	 */
	private boolean firstLoader;
	private boolean hasMore = false;//是否还有更多数据
	private boolean loadingFinish = true;//上一次加载是否已完成
	private OrderNormalAdapter orderAdapter;
	/**
	 * The list object handed to every OrderNormalAdapter; clearing and appending to it changes
	 * what the adapter shows.
	 */
	private List<OrderStoreBeanOut> orderStoreBeanOutList;
    
	SharedPreferences myPre;
	private Context mContext;
	private String userInfo;
	private String token;
	private JSONObject user;
	
	/**
	 * Indicator thickness in pixels, 2dp scaled by display density; dispatchDraw also uses it to
	 * place the bar at the bottom edge.
	 */
	private int itemHeight;
	/**
	 * Message codes: each request passes one as msg.what, and handleMessage dispatches on it;
	 * log_err_out and the literal 21 are self-posted delays that hide the toast.
	 */
	private final int buyAgainStatus=4;
	private final int getOrderListStatus=1;
	private final int changeOrderStatus=2;
	private final int deleteOrderStatus=3;
	private TextView err_con;
	private final int log_err_out = 5;
	private LinearLayout log_err_hint;
	private ImageView toast_icon;
	/*
	 * 请求参数
	 */
	private StringBuilder buyAgainResponse = new StringBuilder(); 
	/**
	 * Each builder is replaced with a fresh one before its request, and the same object is handed
	 * to sendHttpRequest; the handler reads the field afterwards.
	 */
	private StringBuilder getOrderListResponse = new StringBuilder();
	private StringBuilder changeOrderResponse = new StringBuilder();
	private StringBuilder deleteOrderResponse = new StringBuilder();
	/*
	 * 删除订单组件
	 */
	private LinearLayout delete_order_alert;
	/**
	 * Set in click from the pressed button's tags; ensure_delete uses it in request URLs, and the
	 * handlers use it to find or store the order.
	 */
	private String opId;//操作订单id
	private Integer opStatus;//操作订单状态
	private int opOrderIndex;//今次打开的订单索引
	private double opMoney;//订单总额
	private String tag_OrderOpWay;//待操作标签
	private TextView ensure_delete;
	private TextView cancel_delete;
	private TextView alert_title;
	/**
	 * One of "delete", "cancel" or "sure", set in click; it tells ensure_delete which request to
	 * send and makes the change handler open TakeFinish after "sure".
	 */
	private String operate;
	/**
	 * Page index used to pick which page's views to rebind and reload after an order status change
	 * succeeds.
	 */
	private int opPosition;
	private LinearLayout alert_box;
	public OrderListTabView(Context context)
	{
		this(context, null);
	}

	/**
	 * Resource base URL and app key prefix every request URL. The handler is set up before the
	 * views that it refers to exist, and those views are looked up later in onPageScrolled and
	 * onPageSelected. If the stored "user" string is empty, userId stays null.
	 */
	public OrderListTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTabVisibleCount = COUNT_DEFAULT_TAB;
		//初始化参数
        baseUrl = context.getResources().getString(R.string.baseurl);
        appkey = context.getResources().getString(R.string.appkey);
        orderStoreBeanOutList = new ArrayList<OrderStoreBeanOut>(); 
        firstLoader = true;
		mContext = context;
		//处理网络请求的结果
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case getOrderListStatus:
					try {
						loadingFinish = true;
						//请求失败时隐藏进度条，并退回未取到的页码
						if (msg.arg1 == 1) {
							progressBar.setVisibility(View.GONE);
							if (pageNo > 1) {
								pageNo = pageNo - 1;
							}
							break;
						}
						// The worker thread finished appending to this builder before posting, so
						// the full response body is read here.
						String orderListData = getOrderListResponse.toString();
						JSONObject orderList = new JSONObject(orderListData);
						int result = orderList.optInt("result");
						if (result == 0) {
							JSONArray jsonArray = orderList.getJSONArray("orderlist");
							progressBar.setVisibility(View.GONE);
							// orderData accumulates every page received, while click() indexes it
							// with tag_OrderInfo, so that index refers to a position within the
							// whole list.
							if (pageNo == 1) {
								orderData = new JSONArray();
							}
							//第一页时重新建立列表
							if (pageNo == 1) {
								orderStoreBeanOutList.clear();
								// A new adapter is created only for page 1; later pages append to
								// the same list and rely on notifyDataSetChanged.
								orderAdapter = new OrderNormalAdapter(getContext(), orderStoreBeanOutList, OrderListTabView.this);
								order_normal_list.setAdapter(orderAdapter);
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject orderItem = jsonArray.getJSONObject(i);
								OrderStoreBeanOut orderStoreBeanOut = new OrderStoreBeanOut();
								orderStoreBeanOut.order_num = orderItem.getString("outOrderNo");
								orderStoreBeanOut.order_id = orderItem.getInt("id");
								orderStoreBeanOut.order_trade_num = orderItem.optString("quantity");
								orderStoreBeanOut.order_statue = orderItem.getInt("status");
								orderStoreBeanOut.refundStatus = orderItem.getInt("refundStatus");
								orderStoreBeanOut.printFlag = orderItem.getInt("printFlag");
								orderStoreBeanOut.refundMoney = orderItem.getString("refundMoney");
								orderStoreBeanOut.order_total_money = orderItem.getDouble("actualRMBPrice");
								JSONArray goodsOrders = orderItem.optJSONArray("orderGoods");
								List<OrderStoreBeanIn> orderStoreBeanInList = new ArrayList<OrderStoreBeanIn>();
								for (int j = 0; j < goodsOrders.length(); j++) {
									JSONObject good = goodsOrders.getJSONObject(j);
									OrderStoreBeanIn orderStoreBeanIn = new OrderStoreBeanIn();
									orderStoreBeanIn.trade_img = good.getString("image");
									orderStoreBeanIn.trade_num = good.getInt("quantity");
									orderStoreBeanIn.trade_price = good.getDouble("priceRMB");
									orderStoreBeanIn.trade_title = good.getString("title");
									orderStoreBeanInList.add(orderStoreBeanIn);
								}
								orderStoreBeanOut.trade_list = orderStoreBeanInList;
								orderStoreBeanOutList.add(orderStoreBeanOut);
								orderData.put(orderItem);
							}
							//返回满一页时认为还有更多数据
							if (jsonArray.length() >= pageSize) {
								// Example: with pageSize 20, a reply of 20 orders sets hasMore
								// true, and a reply of 13 sets it false, so a later idle at the
								// bottom sends no request.
								hasMore = true;
							} else {
								hasMore = false;
							}
							if (orderStoreBeanOutList.size() <= 0) {
								order_normal_list.setVisibility(View.GONE);
								noOrder.setVisibility(View.VISIBLE);
							} else {
								order_normal_list.setVisibility(View.VISIBLE);
								noOrder.setVisibility(View.GONE);
							}
							orderAdapter.notifyDataSetChanged();
							// Replaced after each page; position indexes orderStoreBeanOutList,
							// and the order id and current tab are passed to OrderDetail.
							order_normal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									//跳转到订单详情页面
									String orderId = String.valueOf(orderStoreBeanOutList.get(position).order_id);
									Intent intent = new Intent(getContext(), OrderDetail.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderId", orderId);
									bundle.putString("nowType", String.valueOf(nowType));
									intent.putExtras(bundle);
									getContext().startActivity(intent);
								}
							});
						}
					} catch (Exception e) {
					}
					break;
				case changeOrderStatus:
					try {
						String changeOrderData = changeOrderResponse.toString();
						JSONObject changeOrderObj = new JSONObject(changeOrderData);
						if (changeOrderObj.optInt("result") == 0) {
							//刷新当前页的订单列表
							switch (opPosition) {
							case 0:
								selTypeOrder = "1";
								order_normal_list = (ListView)mViewPager.findViewById(R.id.order_normal_qb_list);
								progressBar = (LinearLayout)mViewPager.findViewById(R.id.qbOrderProgress);
								noOrder = (LinearLayout)mViewPager.findViewById(R.id.no_order_normal_qb);
								getData(selTypeOrder);
								break;
							case 1:
								selTypeOrder = "2";
								order_normal_list = (ListView)mViewPager.findViewById(R.id.order_normal_fk_list);
								progressBar = (LinearLayout)mViewPager.findViewById(R.id.fkOrderProgress);
								noOrder = (LinearLayout)mViewPager.findViewById(R.id.no_order_normal_fk);
								getData(selTypeOrder);
								break;
							case 2:
								selTypeOrder = "3";
								order_normal_list = (ListView)mViewPager.findViewById(R.id.order_normal_fh_list);
								// Calling getData before progressBar and noOrder are reassigned is
								// harmless: the reply is handled by this handler only after this
								// message returns, on the same thread.
								getData(selTypeOrder);
								progressBar = (LinearLayout)mViewPager.findViewById(R.id.fhOrderProgress);
								noOrder = (LinearLayout)mViewPager.findViewById(R.id.no_order_normal_fh);
								break;
							case 3:
								selTypeOrder = "4";
								order_normal_list = (ListView)mViewPager.findViewById(R.id.order_normal_sh_list);
								progressBar = (LinearLayout)mViewPager.findViewById(R.id.shOrderProgress);
								noOrder = (LinearLayout)mViewPager.findViewById(R.id.no_order_normal_sh);
								getData(selTypeOrder);
								break;
							case 4:
								selTypeOrder = "5";
								order_normal_list = (ListView)mViewPager.findViewById(R.id.order_normal_pj_list);
								getData(selTypeOrder);
								progressBar = (LinearLayout)mViewPager.findViewById(R.id.pjOrderProgress);
								noOrder = (LinearLayout)mViewPager.findViewById(R.id.no_order_normal_pj);
								break;
							default:
								break;
							}
							// Hides the confirmation overlay only once the server reports result
							// 0.
							delete_order_alert.setVisibility(View.GONE);
							//确认收货后跳转到收货完成页面
							if (operate.equals("sure")) {
								SharedPreferences.Editor editor = getContext().getSharedPreferences("userInfo", 0).edit();
								// opId is the decimal string of an Integer tag, so Integer.valueOf
								// parses it back.
								editor.putInt("orderStoreId", Integer.valueOf(opId));
								editor.putInt("orderType", Integer.valueOf(nowType));
								editor.commit();
								Intent intent = new Intent(getContext(), TakeFinish.class);
								getContext().startActivity(intent);
							}
						}
					} catch (Exception e) {
					}
					break;
				case deleteOrderStatus:
					try {
						String deleteOrderData = deleteOrderResponse.toString();
						JSONObject deleteOrderObj = new JSONObject(deleteOrderData);
						if (deleteOrderObj.optInt("result") == 0) {
							//从列表中移除已删除的订单
							for (int i = 0; i < orderStoreBeanOutList.size(); i++) {
								if (opId.equals(String.valueOf(orderStoreBeanOutList.get(i).order_id))) {
									orderStoreBeanOutList.remove(i);
								}
							}
							delete_order_alert.setVisibility(View.GONE);
							orderAdapter = new OrderNormalAdapter(getContext(), orderStoreBeanOutList, OrderListTabView.this);
							order_normal_list.setAdapter(orderAdapter);
						}
					} catch (Exception e) {
					}
					break;
				case buyAgainStatus:
					String buyAgainData = buyAgainResponse.toString();
					try {
						JSONObject buyAgainObj = new JSONObject(buyAgainData);
						int result = buyAgainObj.optInt("result");
						// Default icon for every non-zero result; only result 0 switches to the
						// success icon.
						int resId = R.drawable.tishi;
						if (result == 0) {
							//加入购物车成功后跳转到购物车
							resId = R.drawable.toast_success;
							err_con.setText("已添加至购物车");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							// Success waits 800 ms, then message 21 hides the toast and opens the
							// cart tab; failures use log_err_out after 1000 ms and only hide the
							// toast.
							Message message = new Message();
							message.what = 21;
							myHandler.sendMessageDelayed(message, 800);
						} else if (result == 7) {
							err_con.setText("直邮功能未开通");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 1000);
						} else if (result == 11) {
							err_con.setText("商品由于活动等问题暂时无法加入购物车");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 1000);
						} else {
							// Any other result code shows the server's "msg" text, or an empty
							// string if that key is absent.
							err_con.setText(buyAgainObj.optString("msg"));
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 1000);
						}
						toast_icon.setImageResource(resId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case log_err_out:
					log_err_hint.setVisibility(View.GONE);
					break;
				case 21:
					log_err_hint.setVisibility(View.GONE);
					Intent intent = new Intent(mContext, ManageFragment.class);
					intent.putExtra("tabTo", "cart");
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
		// 初始化画笔
		mPaint = new Paint();
		//设置抗锯齿
		mPaint.setAntiAlias(true);
		//设置画笔颜色
		mPaint.setColor(colorTextSelected);
        
		
		//获取sharedpreference
        myPre = context.getSharedPreferences("userInfo", 0);
		// The stored user is a JSON string whose "id" becomes the userId request parameter; a
		// parse failure leaves userId null.
		userInfo = myPre.getString("user", "");
		token =  myPre.getString("token", "");
		if(userInfo.length()!= 0){
			try {
				user = new JSONObject(userInfo);
				userId = user.optString("id");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// 初始化内容区域的容器
		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addView(linearLayout, layoutParams);
		setHorizontalScrollBarEnabled(false);

	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Drawn before super.dispatchDraw so the tab text paints over the indicator bar.
		canvas.save();
		// 画笔平移到正确的位置
		canvas.translate(mTranslationX, getHeight() - itemHeight);
		canvas.drawRect(mRect, mPaint);
		canvas.restore();

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// getWidth is only valid once laid out, so the indicator size is recomputed here on each
		// size change.
		initRectancle();
	}

	/**
	 * 设置要显示的Item数量
	 * 
	 * @param count
	 */
	public void setVisibleTabCount(int count)
	{
		// Affects tabs generated afterwards and the indicator on the next size change; tabs that
		// already exist keep their width.
		this.mTabVisibleCount = count;
	}

	/**
	 * 设置Tabs的标题
	 * 
	 * @param datas
	 */
	public void setTabItemTitles(List<String> datas)
	{
		// 如果传入的list有值，则移除布局文件中设置的view
		if (datas != null && datas.size() > 0)
		{
			// A null or empty list leaves the current tabs and their click handlers unchanged.
			linearLayout.removeAllViews();
			this.mTabTitles = datas;

			for (String title : mTabTitles)
			{
				// 添加view
				linearLayout.addView(generateTextView(title));
			}
			// 设置item的click事件
			setItemClickEvent();
		}

	}

	/**
	 * 对外的ViewPager的回调接口
	 */
	public interface PageChangeListener
	{

		/**
		 * The ViewPager listener installed in setViewPager forwards only onPageSelected and
		 * onPageScrollStateChanged to this interface.
		 */
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}

	/**
	 * 对外的ViewPager的回调接口
	 * 
	 * @param pageChangeListener
	 */
	public void setOnPageChangeListener(PageChangeListener pageChangeListener)
	{
		this.onPageChangeListener = pageChangeListener;
	}

	/**
	 * 设置关联的ViewPager
	 * 
	 * @param viewPager
	 */
	public void setViewPager(final ViewPager viewPager)
	{
		// Must be called before any tab is clicked, because tab clicks and the change handler both
		// go through mViewPager.
		this.mViewPager = viewPager;
		// 设置页面切换监听
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
				// 重置文本颜色
				resetTextView(position);
				// 回调
				if (onPageChangeListener != null)
				{
					onPageChangeListener.onPageSelected(position);
				}
				// Kept so a later status change refreshes the page the user is on.
				opPosition = position;
                switch (position) {
				case 0:
					nowType = 0;
					selTypeOrder = "1";
					order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_qb_list);
					progressBar = (LinearLayout)viewPager.findViewById(R.id.qbOrderProgress);
					getData(selTypeOrder);
					noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_qb);
					break;
				case 1:
					nowType = 1;
					selTypeOrder = "2";
					order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_fk_list);
					progressBar = (LinearLayout)viewPager.findViewById(R.id.fkOrderProgress);
					getData(selTypeOrder);
					noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_fk);
					break;
				case 2:
					nowType = 2;
					selTypeOrder = "3";
					order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_fh_list);
					getData(selTypeOrder);
					progressBar = (LinearLayout)viewPager.findViewById(R.id.fhOrderProgress);
					noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_fh);
					break;
				case 3:
					nowType = 3;
					selTypeOrder = "4";
					order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_sh_list);
					progressBar = (LinearLayout)viewPager.findViewById(R.id.shOrderProgress);
					getData(selTypeOrder);
					noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_sh);
					break;
				case 4:
					nowType = 4;
					selTypeOrder = "5";
					order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_pj_list);
					getData(selTypeOrder);
					progressBar = (LinearLayout)viewPager.findViewById(R.id.pjOrderProgress);
					noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_pj);
					break;
				default:
					break;
				}
			}
			

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels)
			{
				// 设置mTranslationX
				scroll(position, positionOffset);
				// The context must be an Activity: the dialog and toast views are looked up in its
				// window, and app is later used by the goPay branch of click.
				Activity b= (Activity)mContext;
				app = (MyApplication)b.getApplication();
				
				// One-time setup on the first scroll callback: wires the confirm dialog and loads
				// the initial page for the given position.
				if(firstLoader){
					opPosition = position;
					
					delete_order_alert = (LinearLayout)b.findViewById(R.id.delete_order_alert);
					err_con = (TextView)b.findViewById(R.id.err_con);
					toast_icon = (ImageView)b.findViewById(R.id.toast_icon);
					log_err_hint = (LinearLayout)b.findViewById(R.id.log_err_hint);
					alert_box = (LinearLayout)b.findViewById(R.id.delete_order_box);
					ensure_delete = (TextView)b.findViewById(R.id.ensure_delete);
					cancel_delete = (TextView)b.findViewById(R.id.cancel_delete);
					alert_title = (TextView)b.findViewById(R.id.alert_title);
					// Any touch that reaches the overlay itself closes the dialog without acting.
					delete_order_alert.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							delete_order_alert.setVisibility(View.GONE);
							return true;
						}
					});
					// Consumes every touch on the dialog box, so a touch that this view handles is
					// not passed on.
					alert_box.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					cancel_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delete_order_alert.setVisibility(View.GONE);
						}
					});
					ensure_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The confirm button only sends the request; the overlay is hidden by
							// the matching handler case after a result-0 reply.
							if(operate.equals("delete")){
								//发送删除订单请求
					            //组装请求参数
								deleteOrderResponse = new StringBuilder();
					            String deleteOrderUrl;
								// Delete uses HTTP DELETE with the id in the query string, and the
								// reply is routed to deleteOrderStatus.
								deleteOrderUrl = baseUrl+"/order/delete?orderId="+opId+"&appkey="+appkey;
					            sendHttpRequest(deleteOrderUrl,deleteOrderStatus,"DELETE",deleteOrderResponse);
							}else if(operate.equals("cancel")){
								//组装请求参数
								changeOrderResponse = new StringBuilder();
								// Cancel and confirm-receipt both go to updatestatus with
								// different orderStatus values, and both replies go to
								// changeOrderStatus.
								String cancelOrderUrl = baseUrl+"/order/updatestatus?orderId="+opId+"&orderStatus=26"+"&appkey="+appkey;
								sendHttpRequest(cancelOrderUrl,changeOrderStatus,"POST",changeOrderResponse);
							}else if(operate.equals("sure")){
								changeOrderResponse = new StringBuilder();
								String sureOrderUrl = baseUrl+"/order/updatestatus?orderId="+opId+"&orderStatus=9"+"&appkey="+appkey;
								sendHttpRequest(sureOrderUrl,changeOrderStatus,"POST",changeOrderResponse);
							}
						}
					});
					// 初始化对象
					switch (position) {
					case 0:
						selTypeOrder = "1";
						nowType = 0;
						order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_qb_list);
						progressBar = (LinearLayout)viewPager.findViewById(R.id.qbOrderProgress);
						noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_qb);
						getData(selTypeOrder);
						break;
					case 1:
						selTypeOrder = "2";//待付款
						nowType = 1;
						order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_fk_list);
						progressBar = (LinearLayout)viewPager.findViewById(R.id.fkOrderProgress);
						noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_fk);
						getData(selTypeOrder);
						break;
					case 2:
						selTypeOrder = "3";
						nowType = 2;
						order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_fh_list);
						getData(selTypeOrder);
						progressBar = (LinearLayout)viewPager.findViewById(R.id.fhOrderProgress);
						noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_fh);
						break;
					case 3:
						selTypeOrder = "4";
						nowType = 3;
						order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_sh_list);
						progressBar = (LinearLayout)viewPager.findViewById(R.id.shOrderProgress);
						noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_sh);
						getData(selTypeOrder);
						break;
					case 4:
						selTypeOrder = "5";
						nowType = 4;
						order_normal_list = (ListView)viewPager.findViewById(R.id.order_normal_pj_list);
						getData(selTypeOrder);
						progressBar = (LinearLayout)viewPager.findViewById(R.id.pjOrderProgress);
						noOrder = (LinearLayout)viewPager.findViewById(R.id.no_order_normal_pj);
						break;
					default:
						break;
					}
					// Cleared after setup so the dialog listeners are attached once, while later
					// scroll callbacks skip straight to the list listener.
					firstLoader = false;
				}
				// Re-attached on every scroll callback, always to whichever list order_normal_list
				// points at now, so paging follows the visible page.
				order_normal_list.setOnScrollListener(new AbsListView.OnScrollListener() {// listView正在滑动状态信息监听
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						switch (scrollState) {
						case SCROLL_STATE_FLING:
							break;
						case SCROLL_STATE_IDLE:
							// 停止滚动，即静止了
							// 获取视图的最后一个可见项
							if (order_normal_list.getLastVisiblePosition() == order_normal_list
									.getCount() - 1) {
								// loadingFinish is set false before the request and true again
								// only when a list response reaches the handler; this keeps one
								// idle scroll at the bottom from firing a second request for the
								// same page. If the request throws, a failure message still
								// arrives and sets it true.
								if(hasMore && loadingFinish){//还有更多数据，允许更多数据加载请求
									loadingFinish = false;//请求过程中加载请求为false
									// pageNo is raised only here, lowered again if the request
									// fails, and reset to 1 in getData, so the page number the
									// handler compares against is always the page just requested.
									getOrderListResponse  = new StringBuilder();
									pageNo = pageNo+1;
						            String getAllOrderUrl = baseUrl+"/order/useroversealist?userId="+userId+"&orderType="+selTypeOrder+"&pageNo="+pageNo+"&pageSize="+pageSize+"&appkey="+appkey;
						            sendHttpRequest(getAllOrderUrl,getOrderListStatus,"GET",getOrderListResponse);
								}
							}
							break;
						case SCROLL_STATE_TOUCH_SCROLL:
							// 手指正在滑动屏幕
							break;
						default:
							break;
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// 滚动时一直回调，直到停止滚动时才停止回调，单击时回调一次

					}
				});
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// 回调
				if (onPageChangeListener != null)
				{
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});

	}

	// 设置当前页并重置文本的颜色和字号
	public void setCurrentItem(int i)
	{

		// Also sets nowType and the tab colours directly, because ViewPager calls onPageSelected
		// only when the page actually changes.
		if (mViewPager != null)
			mViewPager.setCurrentItem(i);
		nowType = i;
		resetTextView(i);

	}

	// 设置文本的颜色和字号
	private void resetTextView(int pos)
	{

		// Every child is cast to TextView, so the strip must hold only TextViews.
		for (int j = 0; j < linearLayout.getChildCount(); j++)
		{
			TextView view = (TextView) linearLayout.getChildAt(j);
			view.setTextColor(j == pos ? colorTextSelected
					: colorTextNormal);
			view.setTextSize(j == pos ? sizeTextSelected
					: sizeTextNormal);
		}
	}

	// 设置tabtIem的点击事件
	public void setItemClickEvent()
	{
		// Each listener captures its own index j, so clicking tab j selects page j.
		int cCount = linearLayout.getChildCount();
		for (int i = 0; i < cCount; i++)
		{

			final int j = i;
			View view = linearLayout.getChildAt(i);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mViewPager.setCurrentItem(j);

				}
			});
		}
	}

	/**
	 * 根据标题生成TextView
	 * 
	 * @param text
	 * @return
	 */
	private TextView generateTextView(String text)
	{
		TextView tv = new TextView(getContext());
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Each tab gets an equal share of the screen width; example: 1080 px and 5 tabs give 216
		// px per tab.
		lp.width = getScreenWidth() / mTabVisibleCount;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(colorTextNormal);
		tv.setText(text);
		// Starts at 20sp whatever sizeTextNormal holds; resetTextView applies the configured sizes
		// once a page is selected.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setLayoutParams(lp);
		return tv;
	}

	/**
	 * 根据订单类型拉取订单记录
	 * 
	 * @param orderType
	 */
	private void getData(String orderType) {
		//获取订单记录，默认是全部订单列表
		getOrderListResponse  = new StringBuilder();
		// A new builder and page 1 mean the reply replaces the list, because the handler clears
		// everything when pageNo is 1.
		pageNo = 1;
		String getAllOrderUrl = baseUrl+"/order/useroversealist?userId="+userId+"&orderType="+orderType+"&pageNo="+pageNo+"&pageSize="+pageSize+"&appkey="+appkey;
		sendHttpRequest(getAllOrderUrl,getOrderListStatus,"GET",getOrderListResponse);
	}

	private float mTranslationX;

	/**
	 * 初始化游标
	 */
	private void initRectancle()
	{
		// Example: width 1080 and 5 tabs give itemWidth 216; the bar spans 216/6 = 36 to 36*5 =
		// 180, and it is 6 px tall at density 3.
		itemWidth = this.getWidth() / mTabVisibleCount;
		itemHeight = (int) (2 * getResources().getDisplayMetrics().density);
		mRect = new Rect(itemWidth / 6, 0, itemWidth / 6 * 5, itemHeight);
	}

	/**
	 * 当移动ViewPager中页面的时候，通过此方法设置tab的伴随移动
	 * 
	 * @param position
	 * @param offset
	 */
	public void scroll(int position, float offset)
	{
		// Example: width 1080, position 1 and offset 0.5 give 216 * 1.5 = 324 px for the
		// indicator.
		mTranslationX = getWidth() / mTabVisibleCount * (position + offset);

		int tabWidthS = getScreenWidth() / mTabVisibleCount;
		// 容器总宽度大于屏幕宽度，移动Container
		this.scrollTo((int) ((position - 1 + offset) * tabWidthS), 0);

		invalidate();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Fixed tab widths replace any layout weight, so tabs do not stretch to fill the strip.
		int cCount = linearLayout.getChildCount();

		if (cCount == 0)
			return;

		for (int i = 0; i < cCount; i++)
		{
			View view = linearLayout.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.weight = 0;
			lp.width = getScreenWidth() / mTabVisibleCount;
			view.setLayoutParams(lp);
		}
		setItemClickEvent();

	}

	/**
	 * Full display width in pixels, used for tab widths and strip scrolling instead of this view's
	 * own width.
	 */
	public int getScreenWidth()
	{
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public void setItemTextColor(int nomalColor, int selectedColor)
	{
		this.colorTextNormal = nomalColor;
		this.colorTextSelected = selectedColor;
		// Keeps the indicator the same colour as the selected tab text.
		mPaint.setColor(colorTextSelected);
	}

	public void setItemTextSize(int nomalSize, int selectedSize)
	{
		this.sizeTextNormal = nomalSize;
		this.sizeTextSelected = selectedSize;
	}

	public void setItemCount(int count)
	{
		// Same effect as setVisibleTabCount.
		this.mTabVisibleCount = count;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// downX is taken only on ACTION_DOWN, and later move events compare against it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			downX = (int) ev.getX();
		}

		int moveX = (int) ev.getX();

		boolean disallowIntercept = true;
		// 向右滑动
		if (getScrollX() == 0 && moveX > downX)
		{
			disallowIntercept = false;
		}
		getParent().requestDisallowInterceptTouchEvent(disallowIntercept);
		return super.onTouchEvent(ev);
	}
	//发送网络请求，结果写入response后通知myHandler
	public void sendHttpRequest(final String address,final int num,final String way,final StringBuilder response) {
		// Runs the request off the main thread and appends the body into the caller's builder;
		// only the handler message with what = num tells the main thread the builder is complete.
		// On any exception the message is still sent, with arg1 set to 1 to mark the failure.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Builds the connection inside the worker thread so no network call runs on the
				// thread that owns myHandler.
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connect and read each time out after 8 s, which leads to the failure
					// message.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					// 下面对获取到的输入流进行读取
					BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
					String line = "";
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					//发送通知
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = num;
					message.arg1 = 1;
					myHandler.sendMessage(message);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	
	@Override
	public void click(View v) {
		/*
		 * 根据按钮的文本标记进行不同的操作
		 * 待付款的订单中“取消订单”、“去付款” 
		 * 待收货的订单中“确认收货” 
		 * 待评价的订单中“去评价”、“删除订单” 
		 * 已完成的（结束并评价的）订单中“删除订单”
		 */
	    opId = String.valueOf((Integer)v.getTag(R.id.tag_OrderId));
	    opStatus = (Integer)v.getTag(R.id.tag_OrderStatus);
	    opMoney = (Double)v.getTag(R.id.tag_OrderPrice);
	    tag_OrderOpWay = (String)v.getTag(R.id.tag_OrderOpWay);
	    opOrderIndex = (Integer)v.getTag(R.id.tag_OrderInfo);
		// A switch on a String throws NullPointerException if the tag is null; an unknown value
		// falls to default and does nothing.
		switch (tag_OrderOpWay) {
		case "cancelOrder": 
			operate = "cancel";   
			alert_title.setText("确定取消该订单吗？");
            delete_order_alert.setVisibility(View.VISIBLE);
			break;
		case "checkExpress"://物流信息跟踪
			//保存订单信息
	        SharedPreferences myPrePay1 =  getContext().getSharedPreferences("orderPayInfo", 0);
			SharedPreferences.Editor editorPay1 =  myPrePay1.edit();
			editorPay1.putString("orderInfo", orderData.optJSONObject(opOrderIndex).toString());
			editorPay1.commit();
	    	//跳转到物流详情页面
			Intent intent1 = new Intent(getContext(), ExpressDetail.class);
			getContext().startActivity(intent1);
			break;
		case "deleteOrder":
			operate = "delete"; 
			alert_title.setText("确定删除该订单吗");
			delete_order_alert.setVisibility(View.VISIBLE);
			break;
		case "buyAgain"://再次购买
            buyAgainResponse = new StringBuilder();
            // Reply goes to buyAgainStatus, which shows the toast and, on result 0, opens the
            // cart.
            String buyAgainUrl = baseUrl+"/v1.6/user/shopping/again?orderId="+opId+"&appkey="+appkey;
            sendHttpRequest(buyAgainUrl,buyAgainStatus,"POST",buyAgainResponse);
			break;
		case "goMoneyBack"://退款
			Intent intent2 = new Intent(getContext(), MoneyBackTip.class);
			Bundle bundle = new Bundle(); 
            bundle.putString("orderId", opId);
            // Refund screen receives the order id and the fixed type "oversea".
            bundle.putString("orderType","oversea");
            intent2.putExtras(bundle); 
			getContext().startActivity(intent2);
			break;
		case "goPay"://去付款
			//保存订单信息
			JSONObject order = orderData.optJSONObject(opOrderIndex);
			// Amount in hundredths, truncated: actualPrice 12.345 gives 1234.5, then intValue
			// gives 1234.
			double total = order.optDouble("actualPrice")*100;
		   	Order orderTc = Order.createOrder(order.optString("id"),new Double (total).intValue(), "HKD");
			for(int i=0;i<order.optJSONArray("orderGoods").length();i++){ 
			   	try {
					JSONObject goodItem = order.optJSONArray("orderGoods").getJSONObject(i);
				   	double unitPrice = goodItem.optDouble("price");
				   	// A goods line missing goodinfoId or title throws JSONException here, so only
				   	// that line is skipped.
				   	orderTc.addItem(goodItem.getString("goodinfoId"), "商品", goodItem.getString("title"), new Double (unitPrice).intValue(), goodItem.optInt("quantity"));
			   	} catch (JSONException e) {
			    	e.printStackTrace();
			   	}
		    }
			// app was set in onPageScrolled, so it must have run at least once before goPay.
			app.setTCOrder(orderTc);
	        SharedPreferences myPrePay =  getContext().getSharedPreferences("orderPayInfo", 0);
			SharedPreferences.Editor editorPay =  myPrePay.edit();
			// PayCenter reads the order JSON and the current tab from "orderPayInfo".
			editorPay.putString("orderInfo", orderData.optJSONObject(opOrderIndex).toString());
			editorPay.putString("nowType",String.valueOf(nowType));
			editorPay.commit();
	    	//跳转到支付页面
			Intent intent = new Intent(getContext(), PayCenter.class);
			getContext().startActivity(intent);
			break;
		case "goComment"://去评价
			//保存订单的信息
	        SharedPreferences myPre =  getContext().getSharedPreferences("userInfo", 0);
			SharedPreferences.Editor editor =  myPre.edit();
			// The evaluation list reads this order id from the "userInfo" preferences.
			editor.putInt("orderStoreId", Integer.valueOf(opId));
			editor.commit();
			//跳转到评论列表
			Intent intentComment = new Intent(getContext(), EvaluateShowList.class);
			getContext().startActivity(intentComment);
		    break;
        case "sureOrder":
        	operate = "sure"; 
        	alert_title.setText("确定确认收货");
			delete_order_alert.setVisibility(View.VISIBLE);
        	break;
		default:
			break;
		}
	}
}
