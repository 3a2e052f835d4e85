/*
 * Shows paged product search results for a keyword and an optional category, both read from the
 * "userInfo" preferences, with sorting by price or sales and a brand filter panel. Every query is
 * a GET to /goodinfo/appsearch built from shared fields (searchText, typeIds, brand_id, orderName,
 * orderType, pageNo). sendHttpRequest sends it on a fresh thread and posts the body to myHandler
 * tagged trade_num or brand_num. The handler runs on the main thread: it replaces or extends
 * searchBeanListAll, which the grid adapter displays, depending on pageNo, and it builds the brand
 * adapter from brand replies. onResume reloads page 1 on every return, and the sort and filter
 * handlers set pageNo to 1 before sending so that their reply replaces the list instead of
 * extending it.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.SearchBrandAdapter;
import com.lanvelix.baizhuang.adapter.SearchResultAdapter;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.utils.HeaderGridView;
import com.lanvelix.baizhuang.utils.NetworkUtils;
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

public class SearchResult extends Activity{
	private ImageView backBtn,toTopImg,price_img;
	private String baseUrl;//域名
	/**
	 * Message codes that tell myHandler which parser to use. Because they are final and
	 * initialized with constants, they can also serve as the switch case labels in myHandler.
	 */
	private final int trade_num = 1,brand_num = 2;
	/**
	 * isOpenBrandBox is true while the brand panel is closed, meaning the next brand tap opens it.
	 * isSales is true while sales order is active, and it blocks repeat sales taps until a price
	 * tap clears it.
	 */
	private Boolean isOpenBrandBox = true,isSales = false;
	private TextView brand_btn,sales_btn,search_result_price,search_text,brand_reset,brand_sure;
	private TextView reload_btn;
	private LinearLayout no_network_page;
	private String appkey,searchText;
	/**
	 * pageNo is the page most recently requested. Load-more raises it before the reply arrives,
	 * and myHandler lowers it again if the request fails. A value of 1 when the reply arrives
	 * makes the handler clear the list first.
	 */
	private int price_num = 0,pageNo = 1;
	/**
	 * The same list instance is handed to tradeAdapter in initial. myHandler clears and extends it
	 * in place and then notifies the adapter, so the list must never be reassigned.
	 */
	private List<SearchBean> searchBeanListAll = new ArrayList<SearchBean>();
	private StringBuilder response;
	/**
	 * An empty value means no filter. Both values go into the query strings without URL encoding,
	 * unlike searchText. brand_id changes only when the brand choice is confirmed.
	 */
	private String brand_id = "",typeIds = "";
	private LinearLayout price_btn,serchBox,result_sales_volume_box,serch_price_box,on_result_box,search_brand_box;
	private GridView search_brand_item;
	private SmartRefreshLayout refreshLayout;
	private HeaderGridView search_result_item;
	private SearchResultAdapter tradeAdapter;
	private SearchBrandAdapter brand_adapter;
	/**
	 * orderName and orderType stay empty until a sort is picked. After that, refresh and load-more
	 * send them as well, so paging keeps the chosen order.
	 */
	private String orderName = "",orderType = "",userId = "";
	private String systemSet;
	/**
	 * Parsed once in onCreate. It stays null when the preference is empty or unparseable, and
	 * myHandler then falls back to 0 and "" for the copywriting fields.
	 */
	private JSONObject systemSetObj;
	SharedPreferences mySystemPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		userId = myPre.getString("userId", "");
		SharedPreferences.Editor editor = myPre.edit();
		// Clears the category keyword. When a category is set, onResume reads its keyword from
		// this key, so the first resume starts with an empty keyword unless something writes one
		// first.
		editor.putString("searchTypeKeyWord", "");
		editor.commit();
		mySystemPre = getSharedPreferences("mySystemPre", 0);
		systemSet = mySystemPre.getString("systemSet", "");
		if(systemSet.length() != 0){
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		initial();
		// The retry button checks connectivity again and then refetches page 1 and the brand list.
		// The page request carries no sort parameters.
		reload_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_network_page.setVisibility(View.GONE);
				boolean isNetwork = NetworkUtils.isNetworkConnected(SearchResult.this);
				if (isNetwork) {
					no_network_page.setVisibility(View.GONE);
					try {
						sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") +
								"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=" + 20 + "&appkey=" + appkey,trade_num,"GET");

						sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") +
								"&typeIds=" + typeIds + "&brandIds=" + "" + "&pageNo=" + 1 + "&pageSize=" + 20 + "&appkey=" + appkey,brand_num, "GET");

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					no_network_page.setVisibility(View.VISIBLE);
				}
			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				back_btn_click();

			}

		});

		serchBox.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				serchBox_click();

			}

		});

		brand_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				brandBoxClick();

			}

		});

		search_result_item.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView arg0, int arg1) {

			}

			// arg1 is the first visible position. The back-to-top button shows once row 4 or any
			// later row is at the top.
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

				if(arg1 >= 4){
					toTopImg.setVisibility(View.VISIBLE);
				}else{
					toTopImg.setVisibility(View.GONE);
				}

			}

		});

		toTopImg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				search_result_item.setSelection(0);

			}

		});
		
		search_brand_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// This only updates the adapter's pending choice. No request goes out until
				// brand_sure is tapped.
				brand_adapter.setClickItem(position);
				brand_adapter.notifyDataSetChanged();
				
			}
			
		});
		
		brand_reset.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				brand_adapter.clearClickItem();
				brand_adapter.notifyDataSetChanged();
				
			}
		});
		
		brand_sure.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Setting pageNo to 1 makes the reply replace the current list instead of being
				// appended to it.
				pageNo = 1;
				brand_id = brand_adapter.returnSelectId();
				
				SharedPreferences myPre = getSharedPreferences("userInfo", 0);
				// Re-reads the plain keyword from "searchText". This replaces any category keyword
				// that onResume loaded into searchText.
				searchText = myPre.getString("searchText", "");
				
				try {
					sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") +
							"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=" + 20 + "&orderName=" + orderName + "&orderType=" + orderType +"&appkey=" + appkey,trade_num,"GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// After sending, the choice is committed in the adapter and the panel is closed.
				// isOpenBrandBox goes back to true so the next brand tap opens the panel again.
				brand_adapter.sureClickItem();
				brand_adapter.notifyDataSetChanged();
				brand_btn.setTextColor(0xFF333333);
				search_brand_box.setVisibility(View.GONE);
				tradeAdapter.setItemBg(true);
				tradeAdapter.notifyDataSetChanged();
				isOpenBrandBox = true;
				
			}
		});
		
		serch_price_box.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				price_click();
				// Clearing the sales highlight and isSales here lets a later sales tap send its
				// request again.
				sales_btn.setTextColor(0xFF333333);
				isSales = false;
				
			}
		});
		
		result_sales_volume_box.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Tapping sales twice in a row sends only one request. A price tap in between
				// re-arms it.
				if(isSales != true){
					
					pageNo = 1;
					sales_btn.setTextColor(0xFFe31436);
					search_result_price.setTextColor(0xFF333333);
					price_img.setImageResource(R.drawable.price_normal);
					orderName = "sales";
					orderType = "desc";
					try {
						sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") + 
								"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=" + 20 + "&orderName=" + orderName + "&orderType=" + "desc" + "&appkey=" + appkey,trade_num,"GET");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					isSales = true;
				}
			}
		});
		
		// Any touch that reaches the panel view closes it and discards unconfirmed choices, the
		// same as the closing branch of brandBoxClick. Returning false leaves the event unconsumed
		// by this listener.
		search_brand_box.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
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

	protected void onStop() {
		super.onStop();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so each visible span of this page is reported once.
		TCAgent.onPageStart(this, "搜索结果页");
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		userId = myPre.getString("userId", "");
		// With a category set, the keyword comes from searchTypeKeyWord instead of the one read in
		// initial.
		if(typeIds.equals("")){}
		else{searchText = myPre.getString("searchTypeKeyWord", "");}
		search_text.setText(searchText);		
		// An empty keyword shows grey placeholder text, which becomes the category prompt when a
		// category is set. The request still goes out with an empty name.
		if(searchText.equals("")){
			search_text.setTextColor(0xFF9c9ca1);
			search_text.setText("搜索");
			if(typeIds.equals("")){}
			else{search_text.setText("在该分类下搜索");}
		}else{
			search_text.setTextColor(0xFF333333);
		}
		// Every resume requests page 1 without brand or sort parameters. brand_id, orderName and
		// orderType keep their values, so a later refresh or load-more sends them again.
		pageNo = 1;
		try {
			sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") +
					"&typeIds=" + typeIds + "&brandIds=" + "" + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=" + 20 + "&appkey=" + appkey,trade_num,"GET");	
			
			// The brand request has no brand filter and no userId, so the panel lists every brand
			// returned for the keyword and category.
			sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") +
					"&typeIds=" + typeIds + "&brandIds=" + "" + "&pageNo=" + 1 + "&pageSize=" + 20 + "&appkey=" + appkey,brand_num,"GET");	
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "搜索结果页");
	}
	
	private void initial(){
		backBtn = (ImageView)findViewById(R.id.serch_result_back);
		toTopImg = (ImageView)findViewById(R.id.toTopImg);
		serchBox = (LinearLayout)findViewById(R.id.search_result_serchBox);
		brand_btn = (TextView)findViewById(R.id.search_result_brand_btn);
		price_btn = (LinearLayout)findViewById(R.id.search_result_price_btn);
		sales_btn = (TextView)findViewById(R.id.search_result_sales_btn);
		price_img = (ImageView)findViewById(R.id.serch_price_img);
		serch_price_box = (LinearLayout)findViewById(R.id.serch_price_box);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		search_result_price = (TextView)findViewById(R.id.search_result_price);
		result_sales_volume_box = (LinearLayout)findViewById(R.id.result_sales_volume_box);
		on_result_box = (LinearLayout)findViewById(R.id.on_result_box);
		search_text = (TextView)findViewById(R.id.search_text);
		search_result_item = (HeaderGridView)findViewById(R.id.search_result_item);
		search_brand_item = (GridView)findViewById(R.id.search_brand_item);
		search_brand_box = (LinearLayout)findViewById(R.id.search_brand_box);
		brand_reset = (TextView)findViewById(R.id.brand_reset);
		brand_sure = (TextView)findViewById(R.id.brand_sure);
		no_network_page = (LinearLayout)findViewById(R.id.no_network_page);
		reload_btn = (TextView)findViewById(R.id.reload_btn);
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		searchText = myPre.getString("searchText", "");
		typeIds = myPre.getString("searchTextType", "");
		// The adapter is bound to searchBeanListAll, the list that myHandler fills.
		tradeAdapter = new SearchResultAdapter(SearchResult.this, searchBeanListAll, "","0");
		search_result_item.setAdapter(tradeAdapter);
		final RefreshHeader header = new WaterDropHeader(getApplicationContext());
		header.setPrimaryColors(0xFFe31436);
		refreshLayout.setRefreshHeader(header);
		refreshLayout.autoRefresh();
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setDisableContentWhenLoading(true);//数据加载时不可操作
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// With pageNo set to 1, the handler clears the list before adding the reply's
				// items.
				pageNo = 1;
				try {
					sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") +
							"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + pageNo + "&userId=" + userId + "&pageSize=" + 20 + "&orderName=" + orderName + "&orderType=" + orderType +"&appkey=" + appkey,trade_num,"GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		});

		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Example: pageNo goes from 2 to 3 and page 3 is requested. If the request fails,
				// myHandler returns pageNo to 2. If the reply holds fewer than 20 items, load-more
				// is switched off.
				pageNo++;
				try {
					sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") +
							"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + pageNo + "&userId=" + userId + "&pageSize=" + 20 + "&orderName=" + orderName + "&orderType=" + orderType +"&appkey=" + appkey,trade_num,"GET");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void back_btn_click(){
		finish();
	}
	
	private void price_click(){
		pageNo = 1;
		search_result_price.setTextColor(0xFFe31436);
		// Toggle trace: the first tap, with orderName empty or set to "sales", chooses asc. The
		// next tap chooses desc, and the one after that chooses asc again. asc shows
		// price_uptodown and desc shows price_downtoup.
		if(orderName.equals("price")){
			switch (orderType){
				case "asc":	
					price_img.setImageResource(R.drawable.price_downtoup);
					orderType = "desc";
					try {
						sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") + 
								"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=" + 20 + "&orderName=" + "price" + "&orderType=" + orderType + "&appkey=" + appkey,trade_num,"GET");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case "desc" :
					price_img.setImageResource(R.drawable.price_uptodown);
					orderType = "asc";
					try {
						sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") + 
								"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=" + 20 + "&orderName=" + "price" + "&orderType=" + orderType + "&appkey=" + appkey,trade_num,"GET");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
			}
		}else{
			orderName = "price";
			price_img.setImageResource(R.drawable.price_uptodown);
			orderType = "asc";
			try {
				sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + URLEncoder.encode(searchText, "UTF-8") + 
						"&typeIds=" + typeIds + "&brandIds=" + brand_id + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=" + 20 + "&orderName=" + "price" + "&orderType=" + orderType +"&appkey=" + appkey,trade_num,"GET");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void serchBox_click(){
		// Without a category, tapping the search box closes this screen. With a category, it opens
		// SearchInputType with request code 0, and on return onResume reloads using
		// searchTypeKeyWord.
		if(typeIds.equals("")){
			finish();
		}else{
			Intent intent = new Intent(SearchResult.this,SearchInputType.class);
	        startActivityForResult(intent, 0);
		}
	}
	
	private void brandBoxClick(){	
		// brand_adapter exists only after a brand reply has been parsed, so taps before that do
		// nothing.
		if(brand_adapter == null){
			return;
		}
		// Opening the panel highlights the button, calls sureClickItem on the brand adapter, and
		// switches the result items to the background used while the panel is open.
		if(isOpenBrandBox){
			brand_btn.setTextColor(0xFFe31436);
			search_brand_box.setVisibility(View.VISIBLE);
			brand_adapter.sureClickItem();
			brand_adapter.notifyDataSetChanged();
			tradeAdapter.setItemBg(false);
			tradeAdapter.notifyDataSetChanged();
			isOpenBrandBox = false;
		}else{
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
	 * Runs the request on a new background thread and hands the body to myHandler in the
	 * message. num picks the parse path (trade_num or brand_num). Any exception is swallowed;
	 * for a trade request an empty message is sent so the spinners stop.
	 */
	public void sendHttpRequest(final String address, final int num, final String way) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// Connect and read each time out after 8000 ms and land in the catch below
					// (a trade request then posts an empty message).
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					StringBuilder body = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						body.append(line);
					}
					response = body;
					Message message = new Message();
					// what routes the reply to its parser. readLine strips line terminators, so
					// obj holds the body joined without line breaks.
					message.what = num;
					message.obj = body.toString();
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// Only trade failures notify the handler, so their spinners stop. After a
					// brand failure the previous brand adapter stays in place, or none exists yet.
					if (num == trade_num) {
						myHandler.sendEmptyMessage(num);
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates it, which here is the
	 * main thread. Because of this, all the view updates below run on the UI thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case trade_num:
				try {
					// Both spinners stop first, whatever the outcome of the parse.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					// A null obj comes from the empty message sent on failure. Lowering pageNo
					// undoes the load-more increment, for example from 3 back to 2.
					if (msg.obj == null) {
						if (pageNo > 1) {
							pageNo--;
						}
						break;
					}
					String data = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// A nonzero result leaves the list, the empty view and the no-more-data state
					// unchanged.
					if (result == 0) {
						List<SearchBean> searchBeanList = new ArrayList<SearchBean>();
						JSONArray goodsList = jsonObject.getJSONArray("goodInfoList");
						for (int i = 0; i < goodsList.length(); i++) {
							JSONObject goodObj = goodsList.getJSONObject(i);
							SearchBean searchBean = new SearchBean();
							// Virtual goods take their stock from virtualStock; all other goods
							// take it from warestock1.
							if(goodObj.optInt("virtualFlag") == 1){
								searchBean.stock = goodObj.optInt("virtualStock");
							}else{
								searchBean.stock = goodObj.optInt("warestock1");
							}
							// The get calls throw JSONException when a field is missing. The catch
							// sits outside the loop, so that drops the whole page, and no item
							// from it is added.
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
							// An empty or JSON-null b2cOriginalPrice is stored as "0".
							if(goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")){
								searchBean.b2cOriginalPrice = "0";
							}else{
								searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
							}
							// The copywriting settings come from preferences and are the same for
							// every item.
							searchBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
							searchBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
							searchBean.trade_id = goodObj.getInt("id");
							searchBean.all_message = goodObj.toString();
							searchBeanList.add(searchBean);
						}
						// Page 1 replaces the list and later pages append to it. For example, a
						// refresh that returns 20 items leaves exactly those 20.
						if(pageNo == 1){
							searchBeanListAll.clear();
						}
						searchBeanListAll.addAll(searchBeanList);
						tradeAdapter.notifyDataSetChanged();
						if (searchBeanListAll.size() == 0) {
							on_result_box.setVisibility(View.VISIBLE);
						} else {
							on_result_box.setVisibility(View.GONE);
						}
						// A full page of 20 items means more may follow. A page of 13 turns
						// load-more off.
						if(searchBeanList.size() == 20){
							refreshLayout.setNoMoreData(false);
						}else{
							refreshLayout.setNoMoreData(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case brand_num:
				try {
					// obj is never null here, because brand failures send no message.
					String data = (String) msg.obj;
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						List<SearchBean> brandBeanList = new ArrayList<SearchBean>();
						JSONArray brandlist = jsonObject.getJSONArray("brandlist");
						for (int i = 0; i < brandlist.length(); i++) {
							JSONObject brandObj = brandlist.getJSONObject(i);
							SearchBean brandBean = new SearchBean();
							brandBean.brand = brandObj.getString("name");
							brandBean.brand_id = brandObj.getInt("id");
							brandBeanList.add(brandBean);
						}
						// Each brand reply creates a new adapter, replacing the previous one
						// together with its selection state.
						brand_adapter = new SearchBrandAdapter(SearchResult.this, brandBeanList, search_brand_item);
						search_brand_item.setAdapter(brand_adapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
}
