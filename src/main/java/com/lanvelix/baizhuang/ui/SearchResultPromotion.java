/*
 * Shows the goods of one promotion in a paged, pull-to-refresh grid that can be searched, filtered
 * by brand and sorted by price or sales, with a bar that reports progress toward the promotion's
 * threshold. Each list or brand request is built as a query URL and run on its own worker thread
 * by sendHttpRequest, which stores the body in the shared response field and posts a message code
 * to myHandler. The handler then parses that body on the main thread into the product list or a
 * new brand adapter. pageNo, brand_id, orderName and orderType are shared state that most list
 * requests read, so each user action sets them before it sends. A separate cart-summary request,
 * sent from onResume, fills responseZongji and drives the bottom bar.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.SearchBrandAdapter;
import com.lanvelix.baizhuang.adapter.SearchResultAdapter;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.utils.HeaderGridView;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers myHandler, an anonymous Handler subclass held as a field of this
 * activity.
 */
@SuppressLint("HandlerLeak")
public class SearchResultPromotion extends Activity {
	private LinearLayout no_network_page;
	private TextView reload_btn;
	private String baseUrl;
	private LinearLayout result_sales_volume_box;
	private SmartRefreshLayout refreshLayout;
	/**
	 * True while the sales sort is applied, so repeated sales taps send nothing; a price tap
	 * clears it.
	 */
	private Boolean isSales = false;
	private LinearLayout serch_price_box;
	private ImageView price_img;
	private int price_num = 0;
	/**
	 * These are the msg.what codes the handler switches on: product page, brand list and cart
	 * summary. As final ints with initializers they are compile-time constants, which the case
	 * labels require.
	 */
	private final int trade_num = 1, brand_num = 2,zongji_num=3;
	/**
	 * systemSet is the raw settings JSON from preferences; userId stays empty when no user is
	 * stored.
	 */
	private String systemSet,userId = "";
	private JSONObject systemSetObj;
	SharedPreferences mySystemPre;
	/**
	 * response holds the last list or brand body, replaced whole by a worker thread;
	 * responseZongji is filled through UiUtils.sendHttpRequest for the cart summary.
	 */
	private StringBuilder response,responseZongji;
	/**
	 * One-based page index sent as pageNo. Every fresh query resets it to 1, load-more increments
	 * it, and a failed list request steps it back.
	 */
	private int pageNo = 1;
	private HeaderGridView search_result_item;
	private GridView search_brand_item;
	private SearchResultAdapter tradeAdapter;
	/**
	 * The same list object is passed to tradeAdapter, so it is only cleared and appended, never
	 * reassigned.
	 */
	private List<SearchBean> searchBeanListAll = new ArrayList<SearchBean>();
	private ImageView backBtn;
	private TextView search_text;
	private String appkey;
	private LinearLayout serchBox,search_brand_box;
	private String searchText;
	private TextView brand_btn,sales_btn;
	private LinearLayout price_btn;
	private TextView search_result_price;
	private TextView brand_reset,brand_sure;
	private SearchBrandAdapter brand_adapter;
	/**
	 * An empty value sends brandIds with nothing after it; the confirm button sets it from the
	 * brand adapter's selection.
	 */
	private String brand_id = "";
	/**
	 * True means the brand dropdown is closed and the next brand tap opens it.
	 */
	private Boolean isOpenBrandBox = true;
	private RelativeLayout to_cart_box;
	private FrameLayout pro_box;
	private LinearLayout on_result_box,toBuyCart;
	private TextView lack_money,zongji_v;
	private ImageView toTopImg;
	private TextView tag_name;
	private TextView proDetailAddressItem;
	private String promotionType = "";
	private String promotionId = "";
	private String type = "";
	private String shipWay = "";
	private String saleTagName = "";
	private String tagName = "";
	private String lack ="";
	private String zongji ="";
	/**
	 * orderName is empty, "price" or "sales"; orderType is empty, "asc" or "desc". Refresh and
	 * load-more resend both so paging keeps the current sort.
	 */
	private String orderName="";
	private String saleNumber="";
	private String orderType="";
	public SearchResultPromotion() {}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_promotion);
		//获取应用基本信息
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// The stored keyword is cleared so the page opens without an earlier search; onResume
		// reads it back, and the search input screen is where it can be set again.
		SharedPreferences myPre = this.getSharedPreferences("userInfo", 0);
		userId = myPre.getString("userId", "");
		SharedPreferences.Editor editor = myPre.edit();
		editor.putString("searchTextPromotion", "");
		editor.commit();
		//记录获取系统设置参数
		mySystemPre = this.getSharedPreferences("mySystemPre", 0);
		systemSet = mySystemPre.getString("systemSet", "");
		// Parsing is skipped for an empty setting, and on bad JSON systemSetObj stays null. The
		// handler then uses 0 and an empty string for the copywriting fields.
		if(systemSet.length()!=0){
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		//获取跳转传入的参数
		Bundle bundle = this.getIntent().getExtras();
		promotionId = bundle.getString("promotionId");
		promotionType = bundle.getString("promotionType");
		type = bundle.getString("type");
		shipWay = bundle.getString("shipWay");
		saleTagName = bundle.getString("saleTagName");
		tagName = bundle.getString("tagName");
		lack = bundle.getString("lack");
		saleNumber = bundle.getString("saleNumber");
		zongji = bundle.getString("zongji");
		//页面布局初始化
		initial();
		tag_name.setText(saleTagName);
		proDetailAddressItem.setText(tagName);
		//初始化搜索关键字
		setSerchText();
		//重新加载
		reload_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				no_network_page.setVisibility(LinearLayout.GONE);
				final Boolean isNetwork = NetworkUtils.isNetworkConnected(SearchResultPromotion.this); // 判断是否有网络连接
				if (isNetwork) {
					no_network_page.setVisibility(LinearLayout.GONE);
					pageNo = 1;
					try {
						// 发送http请求，获取新数据加载到页面
						sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8")
						+ "&userId=" + userId + "&typeIds=&brandIds="
						+ brand_id + "&pageNo=1&pageSize=20&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType, trade_num, "GET");
						sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8")
						+ "&typeIds=&brandIds=&pageNo=1&pageSize=20&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType,brand_num, "GET");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					no_network_page.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});
		// 返回按钮被点击
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				back_btn_click();
			}
		});
		// 搜索框被点击
		serchBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				serchBox_click();
			}
		});
		// 品牌按钮被点击
		brand_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				brandBoxClick();
			}
		});
		// 滚动时显示或隐藏回到顶部按钮
		search_result_item.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The button appears once the fifth item or a later one is the first visible, for
				// example when index 4 is at the top of the grid.
				if (firstVisibleItem >= 4) {
					toTopImg.setVisibility(View.VISIBLE);
				} else {
					toTopImg.setVisibility(View.GONE);
				}
			}
		});
		toTopImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				search_result_item.setSelection(0);
			}
		});
		// 品牌下拉被点击
		search_brand_item.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				brand_adapter.setClickItem(position);
				brand_adapter.notifyDataSetChanged();
			}
		});
		// 重选被点击
		brand_reset.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				brand_adapter.clearClickItem();
				brand_adapter.notifyDataSetChanged();
			}
		});
		// 确认被点击
		brand_sure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pageNo = 1;
				brand_id = brand_adapter.returnSelectId();
				SharedPreferences myPre = SearchResultPromotion.this.getSharedPreferences("userInfo", 0);
				searchText = myPre.getString("searchTextPromotion", "");
				try {
					// 发送http请求，获取筛选后数据加载到页面
					sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name="
							+ URLEncoder.encode(searchText, "UTF-8")
							+ "&typeIds=&brandIds=" + brand_id
							+ "&pageNo=1&userId="+userId
							+ "&pageSize=20&orderName="+orderName
							+ "&orderType="+orderType
							+ "&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType, trade_num, "GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The choice is committed, the grid background is restored and the flag is reset
				// so the next brand tap opens the box again.
				brand_adapter.sureClickItem();
				brand_adapter.notifyDataSetChanged();
				brand_btn.setTextColor(0xFF333333);
				search_brand_box.setVisibility(View.GONE);
				tradeAdapter.setItemBg(true);
				tradeAdapter.notifyDataSetChanged();
				isOpenBrandBox = true;
			}
		});
		//去购物车
		toBuyCart.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		// 价格被点击
		serch_price_box.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				price_click();
				sales_btn.setTextColor(0xFF333333);
				isSales = false;
			}
		});
		// 销量被点击
		result_sales_volume_box.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the first tap while not sorted by sales sends a request. The price label
				// and icon are reset because both sorts share orderName.
				if (!isSales) {
					pageNo = 1;
					sales_btn.setTextColor(0xFFE31436);
					search_result_price.setTextColor(0xFF333333);
					price_img
							.setImageResource(R.drawable.price_normal);
					orderName="sales";
					orderType="desc";
					try {
						// 发送http请求，获取排序后数据加载到页面
						sendHttpRequest(
								baseUrl + "/goodinfo/appsearchpromotion?name="
										+ URLEncoder.encode(searchText, "UTF-8")
										+ "&typeIds=&brandIds=" + brand_id
										+ "&pageNo=1&userId="+userId
										+ "&pageSize=20&orderName="+orderName
										+ "&orderType=desc&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType,
								trade_num, "GET");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					isSales = true;
				}
			}
		});
		// 点击不在品牌下拉上
		search_brand_box.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				brand_btn.setTextColor(0xFF333333);
				search_brand_box.setVisibility(View.GONE);
				brand_adapter.cancelClickItem();
				brand_adapter.notifyDataSetChanged();
				tradeAdapter.setItemBg(true);
				tradeAdapter.notifyDataSetChanged();
				isOpenBrandBox = true;
				return false;
			}
		});
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs after onCreate and again on return from the search input screen, so the list reloads
	 * with whatever keyword is now stored. These URLs carry no brand or sort parameters.
	 */
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "搜索结果页");
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		// The cart summary is requested only when a non-empty "user" entry is stored, and userId
		// is refreshed from preferences first.
		if(!myPre.getString("user", "").equals("")){
			responseZongji = new StringBuilder();
			userId = myPre.getString("userId", "");
			UiUtils.sendHttpRequest(baseUrl+"/goodinfo/promotioncart?appkey="+appkey+"&promotionId="+promotionId+"&userId="+userId+"&shipWay="+shipWay, zongji_num, "GET", responseZongji, myHandler);
		}
		
		searchText = myPre.getString("searchTextPromotion", "");
		search_text.setText(searchText);
		final Boolean isNetwork = NetworkUtils.isNetworkConnected(SearchResultPromotion.this); // 判断是否有网络连接	
		if (isNetwork) {
			no_network_page.setVisibility(LinearLayout.GONE);
			pageNo = 1;
			try {
				//发送http请求，获取数据加载到页面
				sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name="
						+ URLEncoder.encode(searchText, "UTF-8")
						+ "&typeIds=&brandIds=&pageNo=1&userId="+userId
						+ "&pageSize=20&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType, trade_num, "GET");
				sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name="
						+ URLEncoder.encode(searchText, "UTF-8")
						+ "&typeIds=&brandIds=&pageNo=1&userId="+userId
						+ "&pageSize=20&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType,
						brand_num, "GET");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			no_network_page.setVisibility(LinearLayout.VISIBLE);
		}
	}



	/**
	 * Ends the analytics page span that onResume starts under the same page name.
	 */
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "搜索结果页");
	}

	private void initial(){
		backBtn = (ImageView)findViewById(R.id.serch_result_back);	
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		toTopImg = (ImageView)findViewById(R.id.toTopImg);	
		pro_box = (FrameLayout)findViewById(R.id.pro_box);	
		serchBox = (LinearLayout)findViewById(R.id.search_result_serchBox);
	    brand_btn = (TextView)findViewById(R.id.search_result_brand_btn);
		price_btn = (LinearLayout)findViewById(R.id.search_result_price_btn);
		sales_btn  = (TextView)findViewById(R.id.search_result_sales_btn);
		lack_money = (TextView)findViewById(R.id.lack_money);
		zongji_v = (TextView)findViewById(R.id.zongji);
		price_img = (ImageView)findViewById(R.id.serch_price_img);
		serch_price_box = (LinearLayout)findViewById(R.id.serch_price_box);
		search_result_price = (TextView)findViewById(R.id.search_result_price);
		result_sales_volume_box = (LinearLayout)findViewById(R.id.result_sales_volume_box);
		on_result_box = (LinearLayout)findViewById(R.id.on_result_box);	
		search_text = (TextView)findViewById(R.id.search_text);	
		tag_name = (TextView)findViewById(R.id.tag_name);	
		proDetailAddressItem = (TextView)findViewById(R.id.proDetailAddressItem);	
		to_cart_box  = (RelativeLayout)findViewById(R.id.to_cart_box);	
		toBuyCart = (LinearLayout)findViewById(R.id.toBuyCart);	
		search_result_item = (HeaderGridView) findViewById(R.id.search_result_item);
		search_brand_item = (GridView) findViewById(R.id.search_brand_item);
		search_brand_box = (LinearLayout) findViewById(R.id.search_brand_box);
		brand_reset = (TextView)findViewById(R.id.brand_reset);
		brand_sure = (TextView)findViewById(R.id.brand_sure);
		no_network_page = (LinearLayout)findViewById(R.id.no_network_page);
		reload_btn = (TextView)findViewById(R.id.reload_btn);
		//页面适配器
		if(promotionType.equals("1")){
			tradeAdapter = new SearchResultAdapter(SearchResultPromotion.this,searchBeanListAll,shipWay,promotionId);
		}else{
			tradeAdapter = new SearchResultAdapter(SearchResultPromotion.this,searchBeanListAll,shipWay,"0");
		}
		search_result_item.setAdapter(tradeAdapter);
	    RefreshHeader header = new WaterDropHeader(getApplicationContext());
		header.setPrimaryColors(0xFFe31436);
		refreshLayout.setRefreshHeader(header);
		refreshLayout.autoRefresh();
		//启用加载更多
		refreshLayout.setEnableLoadMore(true);
		//加载时禁止操作内容
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A pull-down goes back to page 1 but keeps the brand filter and sort, so the
				// handler replaces the list.
				pageNo = 1;
				try {
					//发送http请求，获取数据加载到页面
					sendHttpRequest(baseUrl+"/goodinfo/appsearchpromotion?name="
							+ URLEncoder.encode(searchText, "UTF-8")
							+ "&typeIds=&brandIds="+ brand_id
							+ "&pageNo=1&userId="+userId
							+ "&pageSize=20&orderName="+orderName
							+ "&orderType="+orderType
							+ "&appkey="+appkey+"&promotionId="+promotionId+"&promotionType="+promotionType,
					trade_num, "GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
		//加载更多
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The page is advanced before the request. If the request fails, the error path in
				// sendHttpRequest steps it back.
				pageNo += 1;
				try {
					//发送http请求，获取数据加载到页面
					sendHttpRequest(baseUrl+"/goodinfo/appsearchpromotion?name="
							+ URLEncoder.encode(searchText, "UTF-8")
							+ "&typeIds=&brandIds="+ brand_id
							+ "&pageNo="+pageNo
							+ "&userId="+userId
							+ "&pageSize=20&orderName="+orderName
							+ "&orderType="+orderType
							+ "&appkey="+appkey+"&promotionId="+promotionId+"&promotionType="+promotionType, trade_num, "GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});


	}
	// 后退按钮监听
	private void back_btn_click() {
		finish();
	}

	// 价格排序点击事件
	private void price_click() {
		pageNo = 1;
		search_result_price.setTextColor(0xFFE31436);
		if(!orderName.equals("price")){
			orderName="price";
			price_img.setImageResource(R.drawable.price_uptodown);
			orderType = "asc";
			try {
				// 发送http请求，获取排序后数据加载到页面
				sendHttpRequest(
						baseUrl + "/goodinfo/appsearchpromotion?name="
								+ URLEncoder.encode(searchText, "UTF-8")
								+ "&typeIds=&brandIds=" + brand_id
								+ "&pageNo=1&userId="+userId
								+ "&pageSize=20&orderName="+orderName+"&orderType="+orderType+ "&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType,
						trade_num, "GET");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			switch (orderType) {
			case "asc":
				price_img.setImageResource(R.drawable.price_downtoup);
				orderType = "desc";
				try {
					// 发送http请求，获取排序后数据加载到页面
					sendHttpRequest(
							baseUrl + "/goodinfo/appsearchpromotion?name="
									+ URLEncoder.encode(searchText, "UTF-8")
									+ "&typeIds=&brandIds=" + brand_id
									+ "&pageNo=1&userId="+userId
									+ "&pageSize=20&orderName="+orderName+"&orderType="+orderType+ "&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType,
							trade_num, "GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;
			case "desc":
				price_img.setImageResource(R.drawable.price_uptodown);
				orderType = "asc";
				try {
					// 发送http请求，获取排序后数据加载到页面
					sendHttpRequest(
							baseUrl + "/goodinfo/appsearchpromotion?name="
									+ URLEncoder.encode(searchText, "UTF-8")
									+ "&typeIds=&brandIds=" + brand_id
									+ "&pageNo=1&userId="+userId
									+ "&pageSize=20&orderName="+orderName+"&orderType="+orderType+ "&appkey=" + appkey+"&promotionId="+promotionId+"&promotionType="+promotionType,
							trade_num, "GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				break;				
			}
		}		
	}

	/**
	 * The search input screen is opened for a result with request code 0. The keyword it stores in
	 * preferences is applied by onResume when this screen returns.
	 */
	private void serchBox_click(){
		Intent intent = new Intent(this, SearchInputPromotion.class);
		startActivityForResult(intent, 0);
	}
	
	//设置输入框内文字
	private void setSerchText(){
		
	}

	/**
	 * The box cannot open until a brand response has built brand_adapter. Each tap toggles the
	 * box, and closing it this way cancels a pending choice.
	 */
	private void brandBoxClick() {
		if (brand_adapter == null) {
			return;
		}
		if (isOpenBrandBox) {
			brand_btn.setTextColor(0xFFE31436);
			search_brand_box.setVisibility(View.VISIBLE);
			brand_adapter.sureClickItem();
			brand_adapter.notifyDataSetChanged();
			tradeAdapter.setItemBg(false);
			tradeAdapter.notifyDataSetChanged();
			isOpenBrandBox = false;
		} else {
			brand_btn.setTextColor(0xFF333333);
			search_brand_box.setVisibility(View.GONE);
			brand_adapter.cancelClickItem();
			brand_adapter.notifyDataSetChanged();
			tradeAdapter.setItemBg(true);
			tradeAdapter.notifyDataSetChanged();
			isOpenBrandBox = true;
		}
	}

	/**
	 * Created on the thread that constructs the activity, so the list, adapters and views are
	 * touched on that thread even though the bodies come from worker threads.
	 */
	private Handler myHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		@SuppressWarnings("null")
		@Override
		public void handleMessage(Message msg) {
			List<SearchBean> searchBeanList = null;

			switch (msg.what) {
			case trade_num:
				try {
					// Both refresh spinners stop before parsing, so they stop even when the body
					// is not valid JSON.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// Only result 0 updates the list; any other result leaves the current items on
					// screen.
					if (result == 0) {
						searchBeanList = new ArrayList<SearchBean>();
						JSONArray goodsList = jsonObject
								.getJSONArray("goodInfoList");
						for (int i = 0; i < goodsList.length(); i++) {
							JSONObject goodObj = goodsList.getJSONObject(i);
							SearchBean searchBean = new SearchBean();
							// A good with virtualFlag 1 shows virtualStock, and any other flag
							// shows warestock1.
							if(goodObj.optInt("virtualFlag")==1){
								searchBean.stock = goodObj.optInt("virtualStock");
							}else{
								searchBean.stock = goodObj.optInt("warestock1");
							}
							// These getters throw on a missing key. The catch sits outside the
							// loop, so one incomplete good drops the whole page.
							searchBean.promotionTags = goodObj.getJSONArray("promotionTags");
							searchBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
							searchBean.country = goodObj.getJSONObject("country");
							searchBean.overseaFlag = goodObj.getInt("overseaFlag");
							searchBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
							searchBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
							searchBean.originalPrice = goodObj.getDouble("originalPrice");
							searchBean.dropFlag = goodObj.getInt("b2cDropFlag");
							searchBean.tradeImg = goodObj.getString("imgpath");
							searchBean.tradeTitle = goodObj.getString("title");
							searchBean.price = goodObj.getDouble("price");
							// A JSON null reads as the string "null", so the isNull check catches
							// it. Either an empty or a null value becomes "0".
							if (goodObj.getString("b2cOriginalPrice").equals("")||goodObj.isNull("b2cOriginalPrice")) {
								searchBean.b2cOriginalPrice = "0";
							} else {
								searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
							}
							// The copywriting switch and text come from the stored system settings
							// and are copied onto each bean.
							searchBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
							searchBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
							searchBean.trade_id = goodObj.getInt("id");
							searchBean.all_message = goodObj.toString();
							searchBeanList.add(searchBean);
						}
						// Page 1 replaces the list and later pages append to it.
						if (pageNo == 1) {
							searchBeanListAll.clear();
						}
						searchBeanListAll.addAll(searchBeanList);
						tradeAdapter.notifyDataSetChanged();
						if (searchBeanListAll.size() == 0) {
							on_result_box.setVisibility(LinearLayout.VISIBLE);
						} else {
							on_result_box.setVisibility(LinearLayout.GONE);
						}
						// A full page of 20, matching pageSize=20 in the URLs, means more may
						// follow. For example, a page of 13 items marks the list as having no more
						// data.
						if (searchBeanList.size() == 20) {
							refreshLayout.setNoMoreData(false);
						} else {
							refreshLayout.setNoMoreData(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// A new adapter is built on each brand response, which replaces the selection state of
			// the previous one.
			case brand_num:
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						List<SearchBean> brandBeanList = new ArrayList<SearchBean>();
						JSONArray brandlist = jsonObject
								.getJSONArray("brandlist");
						for (int i = 0; i < brandlist.length(); i++) {
							JSONObject brandObj = brandlist.getJSONObject(i);
							SearchBean brandBean = new SearchBean();
							brandBean.brand = brandObj.getString("name");
							brandBean.brand_id = brandObj.getInt("id");
							brandBeanList.add(brandBean);
						}
						brand_adapter = new SearchBrandAdapter(
								SearchResultPromotion.this, brandBeanList,
								search_brand_item);
						search_brand_item.setAdapter(brand_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case zongji_num:
				try {
					String data = responseZongji.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
							// With no lack extra the cart bar is hidden and pro_box loses its
							// bottom margin, so the grid fills the space.
							if(lack.equals("")){
								RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(pro_box.getLayoutParams());
								lp.setMargins(0, 0, 0,0);
								pro_box.setLayoutParams(lp);
								to_cart_box.setVisibility(View.GONE);
							}else{
								to_cart_box.setVisibility(View.VISIBLE);
								zongji_v.setText("小计：￥"+zongji);
								String danwei ="";
								// A promotion type of 0 labels the amount in yuan, and any other
								// type labels it in pieces.
								if(jsonObject.optInt("promotionType")==0){
									danwei ="元";
								}else{
									danwei ="件";
								}
								// A promotionValue of 0 shows the message that the threshold is
								// met, with saleNumber. Otherwise it shows how much more to buy:
								// an int for pieces (2 reads "2"), a double for yuan (2 reads
								// "2.0"). Html.fromHtml renders the coloured number.
								if(jsonObject.optDouble("promotionValue")==0){
									String text = "已满<font color='#e31436' size='36'>"+saleNumber+"</font>"+danwei+"，已享优惠";
									lack_money.setText(Html.fromHtml(text));
								}else{
									if(danwei.equals("件")){
										String text = "再买<font color='#e31436' size='36'>"+jsonObject.optInt("promotionValue")+"</font>"+danwei+"，立享优惠";
										lack_money.setText(Html.fromHtml(text));
									}else{
										String text = "再买<font color='#e31436' size='36'>"+jsonObject.optDouble("promotionValue")+"</font>"+danwei+"，立享优惠";
										lack_money.setText(Html.fromHtml(text));
									}
								}
							}
						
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

	// 页面荷载所需的HttpRequest方法
	public void sendHttpRequest(final String address,final int num,final String way) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					// The body is read whole before it is stored in the shared field, so the
					// handler never reads a body that another request is still filling.
					StringBuilder body = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						body.append(line);
					}
					response = body;
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// Only product requests report failure. The spinners stop, and a failed
					// load-more steps pageNo back so the next pull asks for the same page: a
					// failed page 3 leaves pageNo at 2. A failed brand or reload request changes
					// nothing.
					if (num == trade_num) {
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								refreshLayout.finishRefresh();
								refreshLayout.finishLoadMore();
								if (pageNo > 1) {
									pageNo -= 1;
								}
							}
						});
					}
				} finally {
					// The connection is released whether the read succeeded or threw.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
