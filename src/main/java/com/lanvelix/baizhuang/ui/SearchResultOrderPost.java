/*
 * Shows the current user's orders that match a saved search term, in a pull-to-refresh list that
 * loads 20 orders per page. Each network request is sent with a message code and a StringBuilder
 * field, and myHandler reads the reply text from that same field when a message with that code
 * arrives. click() is the OrderCallback handed to the list adapter. It reads the tapped control's
 * tags and either opens the confirm overlay (cancel, delete, confirm receipt) or acts at once (buy
 * again, pay, track delivery, comment). When a confirmed action succeeds, the list is reloaded or
 * pruned, and other actions pass the chosen order's JSON to the next screen through
 * SharedPreferences.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.OrderNormalAdapter;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut;
import com.lanvelix.baizhuang.utils.OrderCallback;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.Order;
import com.tendcloud.tenddata.TCAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultOrderPost extends Activity implements OrderCallback{

	private ImageView backBtn;
	private LinearLayout serchBox;
	private OrderStoreAdapterOut orderAdapter;
	private SmartRefreshLayout refreshLayout;
	private ListView order_normal_list;
	/**
	 * The delete_order_alert overlay and its box, title and buttons form one confirm dialog,
	 * shared by the cancel, delete and confirm-receipt actions.
	 */
	private LinearLayout noOrder,delete_order_alert,alert_box,log_err_hint;
	private TextView search_text,cancel_delete,ensure_delete,alert_title,err_con;
	private ImageView toast_icon;
	/**
	 * click() sets operate and opId before it shows the confirm overlay, and the ensure_delete
	 * listener reads both, so they always describe the last row control tapped.
	 */
	private String searchText,baseUrl,appkey,opId,operate,systemSet,tag_OrderOpWay;
	/**
	 * These codes, plus the literal 21 used in buyAgainStatus, are the msg.what values that
	 * myHandler switches on, so they must stay distinct.
	 */
	private final int getOrderListStatus=1;
	private final int changeOrderStatus=2;
	private final int deleteOrderStatus=3;
	private final int buyAgainStatus=4;
	private final int log_err_out=5;
	/**
	 * Each request gets a fresh builder assigned to its field, so the handler parses only that
	 * request's text as one JSON object.
	 */
	private StringBuilder getOrderListResponse=new StringBuilder();
	private StringBuilder changeOrderResponse=new StringBuilder();
	private StringBuilder deleteOrderResponse=new StringBuilder();
	private StringBuilder buyAgainResponse=new StringBuilder();
	/**
	 * opOrderIndex is the tapped row's position, and click() uses it to index orderData for the
	 * full order JSON.
	 */
	private int pageNo=1,opOrderIndex;
	private String userId = "";
	private JSONArray orderData;
	private int nowType;
	/**
	 * The adapter is built over this same list instance, so notifyDataSetChanged only shows
	 * changes made to it in place.
	 */
	private List<OrderStoreBeanOut> orderStoreBeanOutList = new ArrayList<>();
	private boolean isFirstLoad= true;
	SharedPreferences mySystemPre,myPre;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_order);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		userId = getSharedPreferences("userInfo", 0).getString("userId", "");
		mySystemPre=getSharedPreferences("mySystemPre", 0);
		systemSet=mySystemPre.getString("systemSet","");
		// initial() assigns backBtn and serchBox, so it must run before the click listeners below
		// are attached.
		initial();
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Tapping the search bar closes this screen, the same as the back button.
		serchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one given to onPageEnd in onPause for the two calls to pair
        // up.
        TCAgent.onPageStart(this, "搜索订单结果页");
        // Reread on each resume so the next list request uses whichever user is stored now.
        userId = getSharedPreferences("userInfo", 0).getString("userId", "");
		search_text.setText(searchText);
		search_text.setTextColor(0xff333333);
	}

	 public void onPause() {
	        super.onPause();
	        TCAgent.onPageEnd(this, "搜索订单结果页");
	}
	private void initial() {
		backBtn = (ImageView) findViewById(R.id.serch_result_back);//返回键
		serchBox = (LinearLayout) findViewById(R.id.search_result_serchBox);//搜索栏
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);//刷新加载组件
		search_text=(TextView) findViewById(R.id.search_text);//搜索栏搜索词
		order_normal_list=(ListView) findViewById(R.id.order_normal_qb_list);//订单list
		noOrder=(LinearLayout) findViewById(R.id.no_order_normal_qb);//无订单时空状态
		// The search term is read only once, here, so a change to the stored value shows up only
		// when the activity is created again.
		searchText=getSharedPreferences("userInfo", 0).getString("searchText", "");
		delete_order_alert=(LinearLayout) findViewById(R.id.delete_order_alert);//操作提示
		err_con=(TextView) findViewById(R.id.err_con);
		toast_icon=(ImageView) findViewById(R.id.toast_icon);
		log_err_hint=(LinearLayout) findViewById(R.id.log_err_hint);
		alert_box=(LinearLayout) findViewById(R.id.delete_order_box);//提示框box
		ensure_delete=(TextView) findViewById(R.id.ensure_delete);//确认删除按钮
		alert_title=(TextView) findViewById(R.id.alert_title);//提示框标题
		cancel_delete=(TextView) findViewById(R.id.cancel_delete);//取消删除按钮
		// A touch anywhere on the dimmed overlay closes the dialog without sending anything.
		delete_order_alert.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				delete_order_alert.setVisibility(View.GONE);
				return true;
			}
		});
		// Consuming touches on the box keeps a tap inside the dialog from reaching the overlay and
		// closing it.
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
				// operate has no value until click() sets it, and the dialog is only made visible
				// from click(), so it is set by the time this button can be pressed.
				if(operate.equals("delete")){
					deleteOrderResponse=new StringBuilder();
					String deleteOrderUrl=baseUrl+"/order/delete?orderId="+opId+"&appkey="+appkey;
					UiUtils.sendHttpRequest(deleteOrderUrl, deleteOrderStatus,"DELETE", deleteOrderResponse, myHandler);
				}else if(operate.equals("cancel")){
					changeOrderResponse=new StringBuilder();
					// Cancel and confirm receipt differ only in the orderStatus value. Both report
					// under changeOrderStatus, so one handler case serves them.
					String cancelOrderUrl=baseUrl+"/order/updatestatus?orderId="+opId+"&orderStatus=26&appkey="+appkey;
					UiUtils.sendHttpRequest(cancelOrderUrl, changeOrderStatus,"POST", changeOrderResponse, myHandler);
				}else if(operate.equals("sure")){
					changeOrderResponse=new StringBuilder();
					String sureOrderUrl=baseUrl+"/order/updatestatus?orderId="+opId+"&orderStatus=9&appkey="+appkey;
					UiUtils.sendHttpRequest(sureOrderUrl, changeOrderStatus,"POST", changeOrderResponse, myHandler);
				}
				
			}
		});
		// The pull-down header uses the red primary colour, given as an ARGB value.
		RefreshHeader header = new WaterDropHeader(getApplicationContext());
        header.setPrimaryColors(0xffE31436);
        refreshLayout.setRefreshHeader(header); 
        // Starts the first load: the refresh listener below requests page 1.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(true);
        // Content stops taking touches while a page loads, so rows can't be tapped while the list
        // is being replaced.
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// A refresh always restarts at page 1, which makes the handler replace orderData
				// and clear the bean list rather than append.
				pageNo=1;
				getOrderListResponse=new StringBuilder();
				// searchText is URL-encoded before it is inserted into the query.
				UiUtils.sendHttpRequest(baseUrl+"/order/ordersearch?type=1&search="+encodedSearchText()+"&pageNo="+pageNo+"&userId="+userId+"&pageSize=20&appkey="+appkey, getOrderListStatus,"GET", getOrderListResponse, myHandler);
			}
		});
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// pageNo advances before the request, and the handler uses it to decide between
				// appending and replacing.
				pageNo=pageNo+1;
				getOrderListResponse=new StringBuilder();
				UiUtils.sendHttpRequest(baseUrl+"/order/ordersearch?type=1&search="+encodedSearchText()+"&pageNo="+pageNo+"&userId="+userId+"&pageSize=20&appkey="+appkey, getOrderListStatus,"GET", getOrderListResponse, myHandler);
			}
		});
	}
	/**
	 * URLEncoder uses '+' for spaces, so "red shoe" becomes "red+shoe". UTF-8 is always supported
	 * on the Java platform, so the raw-text fallback is not expected to run.
	 */
	private String encodedSearchText() {
		try {
			return URLEncoder.encode(searchText, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return searchText;
		}
	}
	@Override
	public void click(View v) {
		// The order id and row index tags must hold Integer values: casting a missing tag to int
		// throws a NullPointerException.
		opId = String.valueOf((int)v.getTag(R.id.tag_OrderId));
		tag_OrderOpWay=(String)v.getTag(R.id.tag_OrderOpWay);
		opOrderIndex=(int)v.getTag(R.id.tag_OrderInfo);
		// A switch on a null String throws, so every control that calls back must carry a
		// tag_OrderOpWay. Unknown values fall to default and do nothing.
		switch (tag_OrderOpWay) {
			case "cancelOrder":
				operate="cancel";
				alert_title.setText("確定取消該訂單嗎？");
				delete_order_alert.setVisibility(View.VISIBLE);
				break;
			case "checkExpress":
				// The detail screen gets the whole order as JSON text under "orderInfo" in the
				// orderPayInfo preferences, not through the Intent.
				SharedPreferences myPrePay1=getSharedPreferences("orderPayInfo", 0);
				SharedPreferences.Editor editorPay1=myPrePay1.edit();
				editorPay1.putString("orderInfo", orderData.optJSONObject(opOrderIndex).toString());
				editorPay1.commit();
				Intent intent1=new Intent(SearchResultOrderPost.this,ExpressDetail.class);
				startActivity(intent1);
				break;
			case "deleteOrder":
				operate="delete";
				alert_title.setText("確定刪除該訂單嗎");
				delete_order_alert.setVisibility(View.VISIBLE);
				break;
			case "buyAgain":
				buyAgainResponse=new StringBuilder();
				// The reply is handled under buyAgainStatus, which shows a toast and may open the
				// cart.
				String buyAgainUrl=baseUrl+"/v1.6/user/shopping/again?orderId="+opId+"&appkey="+appkey;
				UiUtils.sendHttpRequest(buyAgainUrl, buyAgainStatus, "POST", buyAgainResponse, myHandler);
				break;
			case "goPay":
	            JSONObject order = orderData.optJSONObject(opOrderIndex);
	            // The total is sent in hundredths and truncated: an actualPrice of 12.5 gives
	            // 1250.0, then 1250.
	            double total = order.optDouble("actualPrice") * 100;
	            Order orderTc = Order.createOrder(order.optString("id"), Double.valueOf(total).intValue(), "HKD");
	            // A JSONException on one item is logged and that item is left out, and the order
	            // is still recorded and payment still opens.
	            for (int i = 0; i < order.optJSONArray("orderGoods").length(); i++) {
	                try {
	                    JSONObject goodItem = order.optJSONArray("orderGoods").getJSONObject(i);
	                    double unitPrice = goodItem.optDouble("price");
	                    // Each unit price is truncated to an int as it is, so 12.5 becomes 12.
	                    orderTc.addItem(goodItem.getString("goodinfoId"), "商品", goodItem.getString("title"), Double.valueOf(unitPrice).intValue(), goodItem.optInt("quantity"));
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
	            SharedPreferences myPrePay = getSharedPreferences("orderPayInfo", 0);
	            SharedPreferences.Editor editorPay = myPrePay.edit();
	            editorPay.putString("orderInfo", orderData.optJSONObject(opOrderIndex).toString());
	            // nowType is stored empty beside orderInfo, which PayCenter reads from the same
	            // preferences file.
	            editorPay.putString("nowType", "");
	            editorPay.commit();
	            Intent intent = new Intent(SearchResultOrderPost.this, PayCenter.class);
	            startActivity(intent);
				break;
			case "goComment":
				SharedPreferences myPre9 = getSharedPreferences("userInfo", 0);
				SharedPreferences.Editor editor = myPre9.edit();
				// opId is an int turned into a String in click(), so parsing it back here cannot
				// fail.
				editor.putInt("orderStoreId", Integer.valueOf(opId));
				editor.commit();
				Intent intentComment=new Intent(SearchResultOrderPost.this,EvaluateShowList.class);
				startActivity(intentComment);
				break;
			case "sureOrder":
				operate="sure";
				alert_title.setText("確定確認收貨");
				delete_order_alert.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	/**
	 * Runs on the thread whose Looper was current when the activity was built, so the view updates
	 * in each case run there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getOrderListStatus:
				try {
					// Both indicators are stopped before parsing, so a bad or failed reply still
					// ends the spinner, whether a refresh or a load-more started the request.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					String orderListData = getOrderListResponse.toString();
	                JSONObject orderList = new JSONObject(orderListData);
	                // Any result other than 0 leaves the list and paging state unchanged.
	                int result = orderList.optInt("result");
	                if (result == 0) {
	                    JSONArray jsonArray = orderList.getJSONArray("data");
	                    // orderData holds every loaded page in list order, and click() reads it
	                    // by the tapped row's index.
	                    if (pageNo == 1 || orderData == null) {
	                    	orderData=jsonArray;
	                    } else {
	                    	for (int k=0;k<jsonArray.length();k++) {
	                    		orderData.put(jsonArray.get(k));
	                    	}
	                    }
	                    // Only page 1 clears the beans, so later pages add to the rows already
	                    // shown.
	                    if (pageNo == 1) {
	                    	orderStoreBeanOutList.clear();
	                    }
	                    // A missing required key makes a get call throw, and the outer catch then
	                    // drops the rest of this page.
	                    for(int i=0;i<jsonArray.length();i++){
	                    	 JSONObject orderItem = jsonArray.getJSONObject(i);
	                    	 OrderStoreBeanOut orderStoreBeanOut = new OrderStoreBeanOut();
		                     orderStoreBeanOut.order_num = orderItem.getString("outOrderNo");
		                     orderStoreBeanOut.order_id = orderItem.getInt("id");
		                     orderStoreBeanOut.order_trade_num = orderItem.optString("quantity");
		                     orderStoreBeanOut.order_statue = orderItem.getInt("status");
		                     orderStoreBeanOut.refundStatus = orderItem.getInt("refundStatus");
		                     orderStoreBeanOut.order_total_money = orderItem.getDouble("actualPrice");
		                     orderStoreBeanOut.refundMoney = orderItem.getString("refundMoney");
		                     JSONArray goodsOrders = orderItem.optJSONArray("orderGoods");
		                     List<OrderStoreBeanIn> orderStoreBeanInList = new ArrayList<OrderStoreBeanIn>();
		                     for(int j=0;j<goodsOrders.length();j++){
		                    	 JSONObject good=goodsOrders.getJSONObject(j);
		                    	 OrderStoreBeanIn orderStoreBeanIn = new OrderStoreBeanIn();
		                    	 orderStoreBeanIn.trade_img = good.getString("image");
		                    	 orderStoreBeanIn.trade_num = good.getInt("quantity");
		                    	 orderStoreBeanIn.trade_price=good.getDouble("price");
		                    	 orderStoreBeanIn.trade_title=good.getString("title");
		                    	 orderStoreBeanInList.add(orderStoreBeanIn);
		                     }
		                     orderStoreBeanOut.trade_list = orderStoreBeanInList;
		                     orderStoreBeanOutList.add(orderStoreBeanOut);
	                    }
						// isFirstLoad is cleared here, so only the first successful list response
						// installs the adapter and item listener; later ones notify it.
						if(isFirstLoad){
							isFirstLoad=false;
							OrderNormalAdapter orderAdapter = new OrderNormalAdapter(SearchResultOrderPost.this, orderStoreBeanOutList,SearchResultOrderPost.this);
							order_normal_list.setAdapter(orderAdapter);
							order_normal_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									String orderId = String.valueOf((orderStoreBeanOutList.get(position)).order_id);
									Intent intent = new Intent(SearchResultOrderPost.this, OrderDetail.class);
									Bundle bundle = new Bundle();
									bundle.putString("orderId", orderId);
									bundle.putString("nowType", String.valueOf(nowType));
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
						}else{
							((BaseAdapter) order_normal_list.getAdapter()).notifyDataSetChanged();
						}
						
						// The empty-state view shows only when no rows are loaded at all, not when
						// a later page comes back empty.
						if(orderStoreBeanOutList.size()>0){
							noOrder.setVisibility(View.GONE);
							order_normal_list.setVisibility(View.VISIBLE);
						}else{
							noOrder.setVisibility(View.VISIBLE);
							order_normal_list.setVisibility(View.GONE);
						}
						// A full page of 20 keeps load-more open. With 45 matches, pages of 20, 20
						// and 5 arrive, and the third closes it. With exactly 40, a fourth request
						// returns 0 rows before it closes.
						if(jsonArray.length()==20){
							refreshLayout.setNoMoreData(false);
						}else{
							refreshLayout.setNoMoreData(true);
						}
	                }
				} catch (Exception e) { }
				break;
			case changeOrderStatus:
				try {
					String changeOrderData = changeOrderResponse.toString();
	                // An empty or non-JSON reply throws and is swallowed, so the dialog then stays
	                // open.
	                JSONObject changeOrderObj = new JSONObject(changeOrderData);
	                // On success the dialog is closed and the list is reloaded from page 1.
	                if (changeOrderObj.optInt("result") == 0) {
	                	delete_order_alert.setVisibility(View.GONE);
	                	refreshLayout.autoRefresh();
	                }
				} catch (Exception e) { }
				break;
			case deleteOrderStatus:
				try {
					String deleteOrderData = deleteOrderResponse.toString();
	                JSONObject deleteOrderObj = new JSONObject(deleteOrderData);
	                int result3 = deleteOrderObj.optInt("result");
	                if (result3 == 0) {
	                	// Rows are matched by order id as text against opId, which was set when
	                	// delete was chosen.
	                	for(int i=0;i<orderStoreBeanOutList.size();i++){
	                		if(opId.equals(String.valueOf(orderStoreBeanOutList.get(i).order_id))){
	                			orderStoreBeanOutList.remove(i);
	                		}
	                	}
	                	delete_order_alert.setVisibility(View.GONE);
	                	// A new adapter is built over the pruned list instead of calling
	                	// notifyDataSetChanged.
	                	OrderNormalAdapter orderAdapter = new OrderNormalAdapter(SearchResultOrderPost.this, orderStoreBeanOutList,SearchResultOrderPost.this);
						order_normal_list.setAdapter(orderAdapter);
	                }
				} catch (Exception e) { }
				break;
				case buyAgainStatus:
					String buyAgainData = buyAgainResponse.toString();
					try {
						JSONObject buyAgainObj = new JSONObject(buyAgainData);
						int result = buyAgainObj.optInt("result");
						// The warning icon is the default, and only a result of 0 replaces it with
						// the success icon.
						int resId = R.drawable.tishi;
		                if (result == 0) {
		                	resId = R.drawable.toast_success;
		                	err_con.setText("已添加至購物車");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message message = new Message();
							// Success uses code 21 after 800 ms, which hides the toast and then
							// opens the cart tab. Failures use log_err_out after 1000 ms, which
							// only hides it.
							message.what = 21;
							myHandler.sendMessageDelayed(message, 800);
		                } else if (result == 7) {
		                	err_con.setText("直郵功能未開通");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 1000);
		                } else if (result == 11) {
		                	err_con.setText("商品由於活動等問題暫時無法加入購物車");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 1000);
		                } else {
		                	// For any result code without its own text, the server's msg string is
		                	// shown as is.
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
				// Reached only from the buy-again success path. It passes "cart" as tabTo so
				// ManageFragment can choose that tab.
				case 21:
					log_err_hint.setVisibility(View.GONE);
					Intent intent=new Intent(SearchResultOrderPost.this,ManageFragment.class);
					intent.putExtra("tabTo", "cart");
					startActivity(intent);
					break;
			}
		}
	};
}
