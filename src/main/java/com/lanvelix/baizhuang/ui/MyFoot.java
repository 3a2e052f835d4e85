/*
 * Shows the logged-in user's browsing history of goods as a list grouped under date header rows,
 * with pull-to-refresh, paging, swipe-to-delete and a clear-all action. Every call goes through
 * sendHttpRequest, which reads the reply on a background thread into a StringBuilder field and
 * then sends myHandler a message whose what code (collect_num or delete_collect_num) picks the
 * field to parse on the main thread. pageNo, lastTime and collectBeanList are shared between the
 * fetch calls and the handler: page 1 replaces the list and later pages append to it. Any
 * successful delete is followed by a fresh page-1 fetch. A logged-out user is sent to
 * LoginActivity after "afterLogin" records "buyCart".
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.FootAdapter;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.SwipeMenu;
import com.lanvelix.baizhuang.utils.SwipeMenuCreator;
import com.lanvelix.baizhuang.utils.SwipeMenuItem;
import com.lanvelix.baizhuang.utils.SwipeMenuListView;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFoot extends Activity {

	private TextView title_name, err_con;
	private LinearLayout no_collect_box_all, no_network_page, log_err_hint;
	private ImageView message_back_btn;
	private TextView reload_btn;////重新加载
	private SwipeMenuListView collect_list;
	private FootAdapter collect_adapter;
	/**
	 * The two message codes must differ and be compile-time constants, since myHandler uses them
	 * as switch case labels to choose between response_collect and response_delete.
	 */
	private final int collect_num =1;
	private final int delete_collect_num = 2;
	private String baseUrl;
	private String userId = "", token = "";
	SharedPreferences mySystemPre;
	private String systemSet;
	private JSONObject systemSetObj;
	/**
	 * pageNo is 1-based; the value 1 tells the handler to clear the list and to start date headers
	 * afresh.
	 */
	private int pageNo = 1;
	/**
	 * pageSize is both the page size sent to the server and the threshold for "no more data",
	 * which the handler compares against goods rows only, not header rows.
	 */
	private int pageSize = 15;
	private TextView message_right_name;
	private SmartRefreshLayout refreshLayout;
	/**
	 * lastTime holds the browseDate of the last group parsed, so that a following page whose first
	 * group has the same date does not repeat its header row.
	 */
	private String lastTime = "";
	private LinearLayout delete_order_alert;
	private LinearLayout alert_box;//弹框盒子
	private TextView ensure_delete, cancel_delete, alert_title;
	/**
	 * operate is only ever set to "delete", and ensure_delete sends its request only for that
	 * value.
	 */
	private String operate = "delete";
	private StringBuilder response_clear;
	private String appkey ;
	/**
	 * The adapter is built once, on the first successful list parse; after that the same list
	 * object is changed in place and the adapter is notified.
	 */
	private boolean isFirstLoad = true;
	private StringBuilder response_collect;
	/**
	 * The adapter keeps this exact list instance, so it is cleared and refilled rather than
	 * reassigned.
	 */
	List<CollectBean> collectBeanList = new ArrayList<CollectBean>();
	private StringBuilder response_delete;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_foot);
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		// An empty "user" value means logged out; the setup below is then skipped, which leaves
		// the views null, and onResume checks no_network_page == null for that case.
		if(myPre.getString("user", "").equals("")){
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(MyFoot.this, LoginActivity.class);
			startActivity(intent);
		}else{
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);


			mySystemPre = getSharedPreferences("mySystemPre", 0);
			systemSet = mySystemPre.getString("systemSet", "");
			// systemSetObj stays null when nothing is stored or parsing fails; the handler checks
			// for null before reading copywriting fields from it.
			if(systemSet.length() !=0){
				try {
					systemSetObj = new JSONObject(systemSet);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// initial() must run before the listeners below, because it looks up every view they
			// use.
			initial();

			message_right_name.setVisibility(View.VISIBLE);
			message_right_name.setText("清空");
			message_right_name.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					operate = "delete";
					alert_title.setText("确定清空我的足迹吗");
					// Clearing only shows the confirmation overlay; the request itself is sent
					// from ensure_delete.
					delete_order_alert.setVisibility(View.VISIBLE);

				}
			});
			//refresh
			reload_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					no_network_page.setVisibility(View.GONE);
					boolean isNetwork = NetworkUtils.isNetworkConnected(MyFoot.this);
					if (isNetwork) {
						no_network_page.setVisibility(View.GONE);
						response_collect =new StringBuilder();//实例化StringBuilder 必须实例化
						// The reload fetches with the current pageNo, so after paging it asks for
						// that page rather than page 1.
						sendHttpRequest(baseUrl + "/V1.6/footprint?userId=" + userId +"&pageNo="+pageNo +"&pageSize=" + pageSize+ "&appkey=" + appkey, collect_num, "GET",response_collect);
					} else {
						no_network_page.setVisibility(View.VISIBLE);
					}
				}
			});
			message_back_btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					MyFoot.this.finish();
				}

			});
			SwipeMenuCreator creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					// The red of the delete button is the same colour given to the refresh header
					// in initial().
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE3, 0x14, 0x36)));
					// 65 dp goes through dp2px, so on a screen with density 2.0 the button is 130
					// px wide.
					deleteItem.setWidth(dp2px(65));
					deleteItem.setIcon(R.drawable.lajitong);
					menu.addMenuItem(deleteItem);
				}
			};
			// set creator
			collect_list.setMenuCreator(creator);
			collect_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(View view, int position, SwipeMenu menu, int index) {
					// The creator adds a single item, so index 0 is the delete button.
					switch (index) {
						case 0:
							response_delete =new StringBuilder();
							// position is used directly as an index into collectBeanList, which
							// also holds the date header rows.
							sendHttpRequest(baseUrl + "/V1.6/footprint?ids="+ collectBeanList.get(position).footId + "&appkey=" + appkey, delete_collect_num, "DELETE",response_delete);
							break;
						default:
							break;
					}
				}
			});
			collect_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
				@Override
				public void onSwipeStart(int position) {

				}
				@Override
				public void onSwipeEnd(int position) {

				}
			});
			collect_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// Returning false leaves the long press unconsumed, so other handling of it
					// still runs.
					return false;
				}
			});

			//弹框操作
			delete_order_alert.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the dimmed overlay closes it.
					delete_order_alert.setVisibility(View.GONE);
					return true;
				}
			});
			alert_box.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The box consumes its own touches, so a tap inside the dialog does not reach
					// the overlay behind it and close it.
					return true;
				}
			});
			cancel_delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					delete_order_alert.setVisibility(View.GONE);
				}
			});
			ensure_delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (operate.equals("delete")) {
						response_delete = new StringBuilder();//实例化StringBuilder 必须实例化
						// Clear-all sends one DELETE for all of this userId's footprints, and the
						// same delete_collect_num code as a single-item delete.
						String deleteOrderUrl =  baseUrl + "/V1.6/footprint/all?appkey=" + appkey + "&userId=" + userId;
						sendHttpRequest(deleteOrderUrl, delete_collect_num, "DELETE",response_delete);
					}
				}
			});

		}
	}
    
	//统计
    public void onPause(){
		 super.onPause();
		 // Ends the page timing that onResume starts with onPageStart.
		 TCAgent.onPageEnd(this, "我的足迹");
    }
    /**
	 * 初始化组件
	 */
    private void initial() {
    	title_name = (TextView) findViewById(R.id.message_title_name);
 		title_name.setText("我的足迹");
 		message_back_btn = (ImageView) findViewById(R.id.message_back_btn);
		collect_list = (SwipeMenuListView) findViewById(R.id.collect_list);
		// A divider height of 0 hides the dividers between rows.
		collect_list.setDividerHeight(0);
		no_collect_box_all = (LinearLayout) findViewById(R.id.no_collect_box_all);

		no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
		reload_btn = (TextView) findViewById(R.id.reload_btn);
		log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
		err_con = (TextView) findViewById(R.id.err_con);
		message_right_name = (TextView) findViewById(R.id.message_right_name);
    	refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);

		delete_order_alert = (LinearLayout) findViewById(R.id.delete_order_alert);
		alert_box = (LinearLayout) findViewById(R.id.delete_order_box);
		ensure_delete = (TextView) findViewById(R.id.ensure_delete);
		cancel_delete = (TextView) findViewById(R.id.cancel_delete);
		alert_title = (TextView) findViewById(R.id.alert_title);
		
    	RefreshHeader header = new WaterDropHeader(getApplicationContext());
    	header.setPrimaryColors(0xffe31436);
    	refreshLayout.setRefreshHeader(header);
		refreshLayout.autoRefresh();
    	refreshLayout.setEnableLoadMore(true);
    	// Content ignores touches while a load is running.
    	refreshLayout.setDisableContentWhenLoading(true);
    	refreshLayout.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Resetting to page 1 makes the handler clear the list and rebuild the date
				// headers.
				pageNo = 1;
				response_collect =new StringBuilder();//实例化StringBuilder 必须实例化
				sendHttpRequest(baseUrl + "/V1.6/footprint?userId=" + userId +"&pageNo="+pageNo +"&pageSize=" + pageSize+ "&appkey=" + appkey, collect_num, "GET",response_collect);
			}
    	});
    	
    	refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
			    // pageNo is increased before the request is sent and is stepped back if the
			    // request fails.
			    ++pageNo;
				response_collect = new StringBuilder();
				sendHttpRequest(baseUrl + "/V1.6/footprint?userId=" + userId +"&pageNo="+pageNo +"&pageSize=" + pageSize + "&appkey=" + appkey, collect_num, "GET",response_collect);
			}
    	});

		
    }

	/**
	 * 刷新
	 */
	protected void onResume(){
		// Every resume reloads from page 1. userId is read here, so the first fetch
		// depends on onResume having run before it.
		super.onResume();
			SharedPreferences myPre = getSharedPreferences("userInfo", 0);
			if (!myPre.getString("user", "").equals("") && no_network_page == null) {
				// Back from the login that onCreate sent a logged-out user to: this screen was never set
				// up, so it opens again, now for the user.
				startActivity(getIntent());
				finish();
				return;
			}
			if(!myPre.getString("user", "").equals("")){
				token = myPre.getString("token", "");
				userId = myPre.getString("userId", "");
				TCAgent.onPageStart(this, "我的足迹");//统计
				boolean isNetwork = NetworkUtils.isNetworkConnected(this);
				if (isNetwork) {
					no_network_page.setVisibility(View.GONE);
					pageNo = 1;
					response_collect =new StringBuilder();//实例化StringBuilder 必须实例化
					// Each resume restarts from page 1, which discards pages loaded earlier.
					sendHttpRequest(baseUrl + "/V1.6/footprint?userId=" + userId +"&pageNo="+pageNo +"&pageSize=" + pageSize+ "&appkey=" + appkey, collect_num, "GET",response_collect);
				} else {
					no_network_page.setVisibility(View.VISIBLE);
				}
			}
	}
    /**
	 * 封装网络请求
	 * @param address
	 * @param num
	 * @param way
	 * @param response
	 */
	public void sendHttpRequest(final String address,final int num,final String way,final StringBuilder response) {
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		// The token is re-read for each request and appended last; every address built here
		// already holds '?', so the result looks like
		// ".../footprint?userId=7&pageNo=1&pageSize=15&appkey=K&token=T".
		token = myPre.getString("token", "");
		if(myPre.getString("user", "").equals("")){
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(MyFoot.this, LoginActivity.class);
			startActivity(intent);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpURLConnection connection = null;
					try {
						URL url = new URL(address + "&token=" + token);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						// If a connect or a read passes 8000 ms, an exception is thrown and
						// handled by the catch below.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						// For an HTTP error status getInputStream throws, so such replies also end
						// in the catch and never reach the handler.
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
						String line;
						while ((line = reader.readLine()) != null) {
							// Lines are joined without separators, which leaves JSON content
							// intact; the builder must be new for each request, or the old text
							// would be parsed along with the new.
							response.append(line);
						}
						//将得到的数据进行处理
						Message message = new Message();
						message.what = num;
						// myHandler is created while the activity is constructed on the main
						// thread, so handleMessage runs there and may touch views.
						myHandler.sendMessage(message);
					} catch (Exception e) {
						// A failed request ends the refresh and says so; a failed next page is
						// asked for again on the next pull.
						myHandler.post(new Runnable() {
							@Override
							public void run() {
								refreshLayout.finishRefresh(false);
								refreshLayout.finishLoadMore(false);
								if (num == collect_num && pageNo > 1) {
									pageNo--;
								}
								UiUtils.showToast(MyFoot.this, "网络请求失败");
							}
						});
					} finally {
						if (connection != null) {
							connection.disconnect();
						}
					}
				}
			}).start();
		}
	}

/**
	 * 网络请求数据返回
	 */
	private Handler myHandler = new Handler() {
		// The response field is read only when the message arrives, so it holds whatever builder
		// the latest request of that kind was given.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case collect_num:
					try {
						// Both indicators are finished, since either a refresh or a load-more may
						// have started this fetch.
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
						String data = response_collect.toString();
						JSONObject jsonObject = new JSONObject(data);
						// optInt gives 0 when "result" is absent, so such a reply takes the
						// success branch.
						int result = jsonObject.optInt("result");
						if (result == 0) {
							List<CollectBean> collectBeanListNew = new ArrayList<CollectBean>();
							JSONArray goodcollectlist = jsonObject.getJSONArray("data");
							int dataNum = 0;
							// Each array element is one date group holding browseDate and
							// goodsList. Page 1 with dates [A, B] gives: header A, goods of A,
							// header B, goods of B. If page 2 starts with B, lastTime equals B and
							// no header is added; a later C gets its own header.
							for (int i = 0; i < goodcollectlist.length(); i++) {
								CollectBean timeBean = new CollectBean();
                                JSONArray goodObj = goodcollectlist.getJSONObject(i).optJSONArray("goodsList");
								if(pageNo ==1){
									timeBean.isTimeTitle = true;
									timeBean.footTime = goodcollectlist.getJSONObject(i).getString("browseDate");
									collectBeanListNew.add(timeBean);
								}else{
									//比较lastTime与 goodcollectlist.getJSONObject(i).getString("browseDate")
									boolean sameFlag = lastTime.equals(goodcollectlist.getJSONObject(i).getString("browseDate"));
									if(!sameFlag){
										timeBean.isTimeTitle = true;
										timeBean.footTime = goodcollectlist.getJSONObject(i).getString("browseDate");
										collectBeanListNew.add(timeBean);
									}
								}
								// Updated after every group, so the last date of this page is
								// carried to the next page.
								lastTime =  goodcollectlist.getJSONObject(i).getString("browseDate");
								for (int j = 0; j < goodObj.length(); j++) {
									// dataNum counts goods only, which is what decides below
									// whether more pages exist.
									++dataNum;
									JSONObject goodInfo = goodObj.getJSONObject(j);
									CollectBean collectBean = new CollectBean();
									collectBean.collect_img = goodInfo.getString("imgpath");
									collectBean.isTimeTitle = false;
									collectBean.collect_title = goodInfo.getString("title");
									collectBean.collect_price = goodInfo.getDouble("priceOverseaVAT");
									// Items with virtualFlag 1 show virtualStock as their stock,
									// and all others show warestock1.
									if(goodInfo.getInt("virtualFlag") ==1){
										collectBean.stock = goodInfo.getInt("virtualStock");
									}else{
										collectBean.stock = goodInfo.getInt("warestock1");
									}
									//b2c原价
									if(!goodInfo.getString("b2cOriginalPrice").equals("")  && !goodInfo.isNull("b2cOriginalPrice")){
										collectBean.b2cOriginalPrice = goodInfo.getString("b2cOriginalPrice");
									}else{
										collectBean.b2cOriginalPrice = "0";
									}
	
									// systemSetObj is parsed only when "systemSet" was stored and
									// parsed without error. Otherwise these are 0 and "".
									collectBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
									collectBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
									collectBean.country = goodInfo.getJSONObject("country");
									collectBean.promotionTags = goodInfo.getJSONArray("promotionTags");
									collectBean.goodsLabels = goodInfo.getJSONArray("goodsLabels");
									collectBean.overseaFlag = goodInfo.getInt("overseaFlag");
									collectBean.dutyFreeFlag =goodInfo.getInt("dutyFreeFlag");
									collectBean.limitBuyFlag = goodInfo.getInt("limitBuyFlag");
	
									collectBean.originalPrice =  goodInfo.getDouble("originalPrice");
									collectBean.limitStatus = goodInfo.getInt("limitStatus");
									collectBean.goodinfoId = goodInfo.getInt("goodsId");
									collectBean.footId = goodInfo.getInt("id");
									collectBean.all_message = goodInfo.toString();
									collectBeanListNew.add(collectBean);
								}
							}
							//用于判断是否为第一次请求
							if(pageNo ==1){
								collectBeanList.clear();
							}
							collectBeanList.addAll(collectBeanListNew);
							// An empty result shows the empty placeholder and hides the clear-all
							// action, since there is nothing to clear.
							if (collectBeanList.size() == 0) {
								no_collect_box_all.setVisibility(View.VISIBLE);
								collect_list.setVisibility(View.GONE);
								message_right_name.setVisibility(View.GONE);
							} else {
								no_collect_box_all.setVisibility(View.GONE);
								collect_list.setVisibility(View.VISIBLE);
								message_right_name.setVisibility(View.VISIBLE);
							}
							// With pageSize 15, a page of 15 goods keeps load-more on, and 9 goods
							// turns it off; a full last page costs one more load that returns 0
							// goods and then turns it off.
							if(dataNum >= pageSize){
								refreshLayout.setNoMoreData(false);
							}else{
								refreshLayout.setNoMoreData(true);
							}
							if(isFirstLoad){
								isFirstLoad = false;
								// The adapter is handed collectBeanList itself, which is why later
								// updates only need notifyDataSetChanged.
								collect_adapter = new FootAdapter(MyFoot.this,collectBeanList, collect_list);
								collect_list.setAdapter(collect_adapter);
							}else{
								collect_adapter.notifyDataSetChanged();
							}

						} else if (result == 400) {
							// Result 400 means the session ended; clearing "user" makes onResume
							// and sendHttpRequest treat the user as logged out until a new login.
							SharedPreferences myPre = getSharedPreferences("userInfo", 0);
							SharedPreferences.Editor editorlogin = myPre.edit();
							editorlogin.putString("user", "");
							editorlogin.commit();
							new AlertDialog.Builder(MyFoot.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
											SharedPreferences.Editor editor = afterLogin.edit();
											editor.putString("whichClass", "buyCart");
											editor.commit();
											Intent intent = new Intent(MyFoot.this, LoginActivity.class);
											startActivity(intent);
										}
									}).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
					break;
				case delete_collect_num: //删除足迹
					try {
						// The overlay is hidden for both a swipe delete and a clear-all, whichever
						// one sent the request.
						delete_order_alert.setVisibility(View.GONE);
						String data = response_delete.toString();
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						// After a successful delete the list is fetched again from page 1, which
						// rebuilds it without the deleted goods.
						if (result == 0) {
							// Page 1 makes the handler clear and rebuild the list, so the deleted
							// rows and any headers left without goods disappear.
							pageNo = 1;
							response_collect =new StringBuilder();//实例化StringBuilder 必须实例化
							sendHttpRequest(baseUrl + "/V1.6/footprint?userId=" + userId +"&pageNo="+ pageNo +"&pageSize=" + pageSize+ "&appkey=" + appkey, collect_num, "GET",response_collect);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};

	/**
	 * 网络错误提示与隐藏
	 * @param text
	 */
	public void errorAlertShow(String text){
		err_con.setText(text);
		log_err_hint.setVisibility(View.VISIBLE);
		log_err_hint.setAlpha(0.9F);
	}
	public void errorAlertHide(){
		log_err_hint.setVisibility(View.GONE);
	}
	/**
	 * Converts dp to pixels with the screen's display metrics, cutting off any fraction; 65 dp at
	 * density 2.0 gives 130 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

}
