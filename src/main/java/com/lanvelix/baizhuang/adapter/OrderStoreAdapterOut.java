/*
 * Lists store-pickup orders, one row per OrderStoreBeanOut, with each order's goods drawn by a
 * nested OrderStoreAdapterIn. Each row's action boxes and price labels are chosen from the order's
 * status code and storeType. Delete and cancel share one confirmation overlay that lives in the
 * host activity's layout: a row tap records operate, pendingPosition and the order id, and the
 * confirm button sends the matching request. sendHttpRequest runs each request on a new thread,
 * leaves the body in the shared response field and posts a message code to myHandler, which parses
 * it on the thread that built the adapter and then updates the list or shows a hint. The pay, code
 * and evaluate buttons pass the order to other screens through SharedPreferences before starting
 * them.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.EvaluateShowList;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.PayCenter;
import com.lanvelix.baizhuang.ui.TwoDimensionCode;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.tendcloud.tenddata.Order;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStoreAdapterOut extends BaseAdapter{
	/**
	 * Backing list. The handler removes entries from it and edits entries in place, and a row's
	 * position in it also serves as the item id.
	 */
	private List<OrderStoreBeanOut> mList;
	private LayoutInflater mInflater;
	Context context;
	private MyApplication app;
	private Activity activity;
	private Handler myHandler;
	/**
	 * Views of the shared confirmation overlay and the hint toast. They are looked up once from
	 * the activity, not from any row, so every row drives the same overlay.
	 */
	private LinearLayout  delete_order_alert,alert_box,log_err_hint;
    private TextView ensure_delete,cancel_delete,alert_title,err_con;
	private int userId=-1;
	/**
	 * operate is "delete" or "cancel" while the overlay waits for confirmation, and is reset to ""
	 * after a successful reply. userId and token are read from preferences in the constructor.
	 */
	private String token="" ,operate,baseUrl,appkey;
	/**
	 * Filled by the worker thread in sendHttpRequest and read by the handler when the matching
	 * message arrives. Each request replaces it with a new builder.
	 */
	private StringBuilder response;
	/**
	 * pendingPosition is shared by delete and cancel, so the reply acts on whichever row was
	 * tapped last.
	 */
	private int pendingPosition,deleteId,cancelId;
	private ImageView toast_icon;
	/**
	 * Message codes for myHandler: one for each of the three request kinds, plus log_err_out to
	 * hide the hint. Code 21, used inline, hides the hint and opens the cart.
	 */
	private final int delete_num = 1,cancel_num = 2,buyAgainStatus = 3,log_err_out = 20;
	
	public OrderStoreAdapterOut(Context context, List<OrderStoreBeanOut> data,ListView listView) {
		this.context = context;
		// Every request URL is built from these two resource strings.
		baseUrl = this.context.getResources().getString(R.string.baseurl);
		appkey = this.context.getResources().getString(R.string.appkey);
		// The cast requires the context to be an Activity whose layout already contains the
		// overlay and hint views looked up below.
		activity = (Activity)this.context;
		mList = data;
		app = ((MyApplication)this.activity.getApplication());
		mInflater = LayoutInflater.from(context);
		delete_order_alert = (LinearLayout) this.activity.findViewById(R.id.delete_order_alert);
		alert_box = (LinearLayout) this.activity.findViewById(R.id.delete_order_box);
		ensure_delete = (TextView) this.activity.findViewById(R.id.ensure_delete);
		cancel_delete = (TextView) this.activity.findViewById(R.id.cancel_delete);
		alert_title = (TextView) this.activity.findViewById(R.id.alert_title);
		err_con = (TextView) this.activity.findViewById(R.id.err_con);
		toast_icon = (ImageView) this.activity.findViewById(R.id.toast_icon);
		log_err_hint = (LinearLayout) this.activity.findViewById(R.id.log_err_hint);
		// Mode 0 is MODE_PRIVATE. userInfo is the same preferences file the row buttons later
		// write orderStoreId into.
		SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		token = myPre.getString("token", ""); 
		// With no stored user the string is empty, new JSONObject throws, and userId keeps its -1
		// default.
		try {
			userId = new JSONObject(user).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		// The no-argument Handler binds to the looper of the current thread, so the adapter must
		// be built on the main thread for these view updates to run there.
		myHandler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case delete_num:
					try {
						String data = response.toString();
						// optInt gives 0 when the key is absent, so a body without result takes
						// the success branch. A body that is not JSON throws and is only logged,
						// which leaves the overlay open.
						int result = new JSONObject(data).optInt("result");
						if (result == 0) {
							deleteId=-1;
							// pendingPosition is the row index saved when delete was tapped. The list
							// must not change order between that tap and this reply.
							mList.remove(pendingPosition);
							notifyDataSetChanged();
							delete_order_alert.setVisibility(View.GONE);
							operate="";
							// Marks in userInfo that the stored order list changed, for any screen
							// that reads isOrderStoreChange.
							SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
							SharedPreferences.Editor editor = myPre.edit();
							// boolean类型
							editor.putBoolean("isOrderStoreChange", true);
							// 提交
							editor.commit();	
						} else {
							UiUtils.showToast(context, "删除失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case cancel_num:
					try {
						String data = response.toString();
						int result = new JSONObject(data).optInt("result");
						if (result == 0) {
							cancelId = -1;
							// 26 is the status the cancel request sent. The redraw therefore falls
							// to the last branch of getView and shows the row as closed, with the
							// delete icon.
							mList.get(pendingPosition).order_statue=26;
							notifyDataSetChanged();
							delete_order_alert.setVisibility(View.GONE);
							operate="";
						} else {
							UiUtils.showToast(context, "取消失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case buyAgainStatus:
					String buyAgainData = response.toString();
					try {
						JSONObject buyAgainObj = new JSONObject(buyAgainData);
						int result = buyAgainObj.optInt("result");
						// The warning icon is the default and is swapped for the success icon only
						// when result is 0. The message text comes from the branch below.
						int resId = R.drawable.tishi;
						if(result == 0){
							resId = R.drawable.toast_success;
							err_con.setText("已添加至购物车");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							// On success the hint stays for 800 ms, then message 21 opens the
							// cart. Each failure branch hides the hint after 1000 ms through
							// log_err_out.
							Message message = new Message();
							message.what = 21;
							myHandler.sendMessageDelayed(message, 800);
						}else if(result == 7){
							err_con.setText("直邮功能未开通");
						     log_err_hint.setVisibility(View.VISIBLE);
						     log_err_hint.setAlpha((float) 0.9);
						     Message message = new Message();
						     message.what = log_err_out;
						     myHandler.sendMessageDelayed(message, 1000);
						}else if(result == 11){
							err_con.setText("商品由于活动等问题暂时无法加入购物车");
						     log_err_hint.setVisibility(View.VISIBLE);
						     log_err_hint.setAlpha((float) 0.9);
						     Message message = new Message();
						     message.what = log_err_out;
						     myHandler.sendMessageDelayed(message, 1000);	
						}else{
						    // For result codes other than 0, 7 and 11, the server's msg text is
						    // shown unchanged.
						    err_con.setText(buyAgainObj.optString("msg"));
						     log_err_hint.setVisibility(View.VISIBLE);
						     log_err_hint.setAlpha((float) 0.9);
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
				case 21: {
					// hide the hint and open the cart tab
					log_err_hint.setVisibility(View.GONE);
					// tabTo=cart is passed to ManageFragment, which is started here as an
					// activity.
					Intent intent = new Intent(context, ManageFragment.class);
					intent.putExtra("tabTo", "cart");
					context.startActivity(intent);
					break;
				}
				default:
					break;
				} 
			}
		};
	}
	@Override
	public int getCount() {
		// getCount and getItem read mList directly, so notifyDataSetChanged must follow any change
		// to the list.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it shifts when an earlier row is removed.
		return position;
	}


    
	@SuppressLint({ "InflateParams", "ResourceAsColor" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final copy captured by the click listeners below. Listeners are reattached on every
		// bind, so a recycled row always acts on its current position.
		final int itemPosition = position;
		ViewHolder viewHolder = null;
		// View holder pattern: child views are looked up once per inflated row and reused through
		// the tag when the ListView recycles the row.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_store_item, null);
			viewHolder.order_num = (TextView) convertView.findViewById(R.id.order_store_num);
			viewHolder.secondPriceBox =(LinearLayout) convertView.findViewById(R.id.secondPriceBox);
			viewHolder.order_store_deleteBox =(LinearLayout) convertView.findViewById(R.id.order_store_deleteBox); 
			viewHolder.order_store_delete =(ImageView) convertView.findViewById(R.id.order_store_delete);
			viewHolder.order_trade_num = (TextView) convertView.findViewById(R.id.order_store_trade_num);
			viewHolder.order_statue = (TextView) convertView.findViewById(R.id.order_store_statue);
			viewHolder.order_total_money = (TextView) convertView.findViewById(R.id.order_store_price);
			viewHolder.order_weit_pay_money = (TextView) convertView.findViewById(R.id.order_store_weit_pay_money);
			viewHolder.trade_list = (WrapListView) convertView.findViewById(R.id.order_store_item_item);
			viewHolder.trade_list_box = convertView.findViewById(R.id.trade_list_box);
			viewHolder.to_buy_again1 = (TextView) convertView.findViewById(R.id.to_buy_again1);
			viewHolder.to_buy_again2 = (TextView) convertView.findViewById(R.id.to_buy_again2);
			viewHolder.to_buy_again3 = (TextView) convertView.findViewById(R.id.to_buy_again3);
			viewHolder.to_see_code_box = (LinearLayout) convertView.findViewById(R.id.to_see_code_box);
			viewHolder.complete_box = (LinearLayout) convertView.findViewById(R.id.complete_box);
			viewHolder.delete_box = (LinearLayout) convertView.findViewById(R.id.delete_box);
			viewHolder.toEvaluate = (TextView) convertView.findViewById(R.id.toEvaluate);
			viewHolder.to_see_code = (TextView) convertView.findViewById(R.id.to_see_code);
			viewHolder.not_pay_box= (LinearLayout) convertView.findViewById(R.id.not_pay_box);
			viewHolder.cancel_order_store = (TextView) convertView.findViewById(R.id.cancel_order_store);
			viewHolder.first_price_text =(TextView) convertView.findViewById(R.id.first_price_text);
			viewHolder.second_price_text =(TextView) convertView.findViewById(R.id.second_price_text);
			viewHolder.to_pay =(TextView) convertView.findViewById(R.id.to_pay);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.order_num.setText(mList.get(position).order_num);  
		viewHolder.order_trade_num.setText("共"+mList.get(position).order_trade_num+"件");
		viewHolder.order_total_money.setText("￥"+mList.get(position).order_total_money);
		viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_weit_pay_monew);
		viewHolder.trade_list.setDividerHeight(0);
		// A new inner adapter is built on every bind, so the goods list always matches this row's
		// order.
		OrderStoreAdapterIn orderStoreAdapterIn = new OrderStoreAdapterIn(context,mList.get(position).trade_list,viewHolder.trade_list);
		viewHolder.trade_list.setAdapter(orderStoreAdapterIn);
	    // Reset first because a recycled row may still show it. Only statuses 24 and 25 and the
	    // closed branch turn it back on.
	    viewHolder.order_store_deleteBox.setVisibility(View.GONE);
		// Status 1 means unpaid, and only the not-paid box shows. For storeType 1 the two amounts
		// swap places: with order_total_money 100 and order_weit_pay_monew 30, the row shows 30 as
		// the deposit due and 100 in the second line.
		if(mList.get(itemPosition).order_statue==1){
			viewHolder.not_pay_box.setVisibility(View.VISIBLE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_statue.setText("待付款");
			if(mList.get(itemPosition).storeType == 1){
				viewHolder.first_price_text.setText("待付定金：");
				viewHolder.secondPriceBox.setVisibility(View.VISIBLE);
				viewHolder.second_price_text.setText("门店待付：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			    viewHolder.order_total_money.setTextColor(-13421773);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_total_money);
			}else{
				viewHolder.first_price_text.setText("待付金额：");
				// secondPriceBox is set to GONE here and to VISIBLE in the deposit branches. A
				// recycled row that reaches the unpaid deposit branch has it shown again.
				viewHolder.secondPriceBox.setVisibility(View.GONE); 
				viewHolder.second_price_text.setText("待付全款：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_total_money);
			    viewHolder.order_total_money.setTextColor(-1895370);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			}
		}else if(mList.get(itemPosition).order_statue==2 || mList.get(itemPosition).order_statue==19
				|| mList.get(itemPosition).order_statue == 20 || mList.get(itemPosition).order_statue==21
				|| mList.get(itemPosition).order_statue==22 || mList.get(itemPosition).order_statue==23){
			// Statuses 2 and 19 to 23 are all shown as awaiting pickup, with the code box visible.
			viewHolder.to_see_code_box.setVisibility(View.VISIBLE);
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_statue.setText("待取货");
			if(mList.get(itemPosition).storeType == 1){
				viewHolder.first_price_text.setText("已付定金：");
				viewHolder.secondPriceBox.setVisibility(View.VISIBLE); 
				viewHolder.second_price_text.setText("门店待付：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_total_money);
			    viewHolder.order_total_money.setTextColor(-13421773);
			}else{
				viewHolder.first_price_text.setText("已付金额：");
				viewHolder.secondPriceBox.setVisibility(View.GONE); 
				viewHolder.second_price_text.setText("已付全款：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_total_money);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			    viewHolder.order_total_money.setTextColor(-13421773);
			    viewHolder.order_weit_pay_money.setTextColor(-13421773);
			}
		}else if(mList.get(itemPosition).order_statue==24){
			// Status 24 is shown as completed, with the complete box and the delete icon visible.
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.VISIBLE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("已完成");
			if(mList.get(itemPosition).storeType == 1){
				viewHolder.first_price_text.setText("已付定金：");
				viewHolder.secondPriceBox.setVisibility(View.VISIBLE);
				viewHolder.second_price_text.setText("门店已付：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_weit_pay_monew);
				viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_total_money);
			    viewHolder.order_total_money.setTextColor(-13421773);
			    viewHolder.order_weit_pay_money.setTextColor(-13421773);
			}else{
				viewHolder.first_price_text.setText("已付金额：");
				viewHolder.secondPriceBox.setVisibility(View.GONE); 
				viewHolder.second_price_text.setText("已付全款：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_total_money);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			    viewHolder.order_total_money.setTextColor(-13421773);
			    viewHolder.order_weit_pay_money.setTextColor(-13421773);
			}
		}else if(mList.get(itemPosition).order_statue==25 ){
			// Status 25 is also shown as completed, but with delete_box in place of complete_box.
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.delete_box.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("已完成");
			if(mList.get(itemPosition).storeType == 1){
				viewHolder.first_price_text.setText("已付定金：");
				viewHolder.secondPriceBox.setVisibility(View.VISIBLE);
				viewHolder.second_price_text.setText("门店已付：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_weit_pay_monew);
				viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_total_money);
			    viewHolder.order_total_money.setTextColor(-13421773);
			    viewHolder.order_weit_pay_money.setTextColor(-13421773);
			}else{
				viewHolder.first_price_text.setText("已付金额：");
				viewHolder.secondPriceBox.setVisibility(View.GONE); 
				viewHolder.second_price_text.setText("已付全款：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_total_money);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			    viewHolder.order_total_money.setTextColor(-13421773);
			    viewHolder.order_weit_pay_money.setTextColor(-13421773);
			}		
		}else{
			// Any other status is shown as closed, including 26, which a successful cancel sets.
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.VISIBLE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("订单关闭");
			if(mList.get(itemPosition).storeType == 1){
				viewHolder.first_price_text.setText("待付定金：");
				viewHolder.secondPriceBox.setVisibility(View.VISIBLE);
				viewHolder.second_price_text.setText("门店待付：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_total_money);
			}else{
				viewHolder.first_price_text.setText("订单总额：");
				viewHolder.secondPriceBox.setVisibility(View.GONE); 
				viewHolder.second_price_text.setText("待付全款：");
				viewHolder.order_total_money.setText("￥"+mList.get(position).order_total_money);
				viewHolder.order_total_money.setTextColor(-13421773);
			    viewHolder.order_weit_pay_money.setText("￥"+mList.get(position).order_weit_pay_monew);
			}
		}
        // This button and toEvaluate both pass the order id through userInfo. commit writes
        // synchronously, so the id is stored before the next screen starts.
        viewHolder.to_see_code.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View secondView) {
				SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				SharedPreferences.Editor editor = myPre.edit();
				editor.putInt("orderStoreId",mList.get(itemPosition).order_id);  
				editor.commit();
				Intent intent = new Intent(context, TwoDimensionCode.class);
				context.startActivity(intent);
			}
			
		});
		viewHolder.toEvaluate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View secondView) {
				SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				SharedPreferences.Editor editor = myPre.edit();
				editor.putInt("orderStoreId",mList.get(itemPosition).order_id);  
				editor.commit();
				Intent intent = new Intent(context, EvaluateShowList.class);
				context.startActivity(intent);
			}	
		});
        viewHolder.to_pay.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View secondView) {
				 // Registers the analytics order on the application object before the pay screen
				 // opens.
				 orderInCom(itemPosition);
				 SharedPreferences myPrePay = context.getSharedPreferences("orderPayInfo", 0);
				 SharedPreferences.Editor editorPay = myPrePay.edit();
				 // PayCenter receives the raw order JSON and payWay "store" through orderPayInfo
				 // preferences rather than intent extras.
				 editorPay.putString("orderInfo", mList.get(itemPosition).order_info); 
				 editorPay.putString("payWay", "store"); 
				 editorPay.commit();
				 System.out.println(mList.get(itemPosition).order_info);
				 Intent intent = new Intent(context, PayCenter.class);
				 context.startActivity(intent);
			}
		});
	    viewHolder.order_store_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View secondView) {
				// Only records the pending operation and shows the overlay. Nothing is sent until
				// ensure_delete is tapped.
				operate="delete";
				pendingPosition=itemPosition;
				deleteId=mList.get(itemPosition).order_id;
				alert_title.setText("确定删除该门店自提订单吗？");
			    delete_order_alert.setVisibility(View.VISIBLE);
			}
		});
		// An empty click handler makes the goods box clickable, so taps on it are taken here and
		// do nothing.
		viewHolder.trade_list_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View secondView) {
				
			}
		});
        
        // The overlay and its buttons are shared views, so these listeners are reattached on every
        // bind, each replacing the previous one with the same behaviour. Touching the backdrop
        // hides the overlay.
        delete_order_alert.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				delete_order_alert.setVisibility(View.GONE);
				return true;
			}
		});
        
        // Consumes touches inside the dialog box so they do not reach the backdrop and close it.
        alert_box.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
   		});
    	
    	// Hiding the overlay leaves operate and the pending ids as they were.
    	cancel_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete_order_alert.setVisibility(View.GONE);
			}
		});
    	
    	ensure_delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View e) {
				// operate decides which request is sent. After a successful reply it is "", so a
				// further tap sends nothing.
				if(operate.equals("delete")){
			    	sendHttpRequest(baseUrl+"/order/delete?orderId="+deleteId+"&appkey="+appkey, delete_num, "DELETE");
				}else if(operate.equals("cancel")){
					TCAgent.onEvent(context, "取消订单点击");
					   // Cancel is a status update to 26 sent with POST, while delete uses the
					   // HTTP DELETE method.
					   sendHttpRequest(baseUrl+"/order/updatestatus?orderId="+cancelId+"&orderStatus=26"+"&appkey="+appkey, cancel_num, "POST");
				}
			}
		});
    	
    	viewHolder.cancel_order_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View secondView) {
				operate="cancel";
				pendingPosition=itemPosition;
				cancelId=mList.get(itemPosition).order_id;
				alert_title.setText("确定取消该门店自提订单吗？");
			    delete_order_alert.setVisibility(View.VISIBLE);
			}
		});
    	
    	// The three buy-again buttons all send the same request for this row's order.
    	viewHolder.to_buy_again1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				buyAgain(mList.get(itemPosition).order_id);
			}
		});
    	viewHolder.to_buy_again2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				buyAgain(mList.get(itemPosition).order_id);
			}
		});
    	viewHolder.to_buy_again3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				buyAgain(mList.get(itemPosition).order_id);
			}
		});
		return convertView;
	}
	
	/**
	 * The reply is handled under buyAgainStatus, which shows the hint and opens the cart on
	 * success.
	 */
	private void buyAgain(int order_id){
		String buyAgainUrl = baseUrl+"/v1.6/user/shopping/again?orderId="+order_id+"&appkey="+appkey;
		sendHttpRequest(buyAgainUrl,buyAgainStatus,"POST");
	}
    /**
     * Builds a TCAgent analytics Order from the row's order_info JSON and stores it on
     * MyApplication through setTCOrder.
     */
    private void orderInCom(int itemPosition){
    	JSONObject eachOrder;
		try {
			eachOrder = new JSONObject(mList.get(itemPosition).order_info).getJSONObject("order");
		    // The total is passed in hundredths and truncated to int, with currency HKD; for
		    // example, actualPrice 25.5 gives 2550.
		    double totalDoub = eachOrder.optDouble("actualPrice")*100;
		    Order tdOrder = Order.createOrder(eachOrder.optString("id"), new Double(totalDoub).intValue(), "HKD");
			// Each goods entry adds one item. getString throws if goodinfoId or title is missing,
			// which ends the loop and skips setTCOrder.
			for(int j=0;j<eachOrder.optJSONArray("orderGoods").length();j++){
				JSONObject eachGoods = eachOrder.optJSONArray("orderGoods").getJSONObject(j);
			    double priceDoub = eachGoods.optDouble("price");
				tdOrder.addItem(eachGoods.getString("goodinfoId"), "商品", eachGoods.getString("title"), new Double(priceDoub).intValue(), eachGoods.optInt("quantity"));
			}
			this.app.setTCOrder(tdOrder);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
    }
	/**
	 * Holds the row's child views and is stored as the row's tag in getView.
	 */
	private static class ViewHolder {
		public TextView order_num;
		public TextView order_trade_num;
		public TextView order_statue;
		public TextView order_total_money;
		public TextView order_weit_pay_money;
		public WrapListView trade_list;
		public TextView to_buy_again1;
		public TextView to_buy_again2;
		public TextView to_buy_again3;
		public LinearLayout to_see_code_box;
		public LinearLayout complete_box;
		public LinearLayout delete_box;
		public TextView toEvaluate;
		public TextView to_see_code;
		public View trade_list_box;
		public LinearLayout not_pay_box;
		public TextView cancel_order_store;
		public TextView first_price_text;
		public TextView second_price_text;
		public TextView to_pay;
		public LinearLayout order_store_deleteBox;
		public LinearLayout secondPriceBox;
		public ImageView order_store_delete;
	}
	
	/**
	 * Each call starts its own thread and reports back only through myHandler, using num as the
	 * message code.
	 */
	public void sendHttpRequest(final String address,final int num,final String way){
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection=null;
				try {
					URL url=new URL(address);
					connection=(HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// The connect and the read each time out after 8 seconds.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in=connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
					// readLine drops line breaks, so the body is stored as one line before the
					// handler parses it.
					response=new StringBuilder();
					String line;
					while ((line=reader.readLine())!=null) {
						response.append(line);
					}
					   // The message is posted only after the whole body is in response, so the
					   // handler never reads a partial body from this request.
					   Message message = new Message();
			           message.what = num;
			           myHandler.sendMessage(message);
					
				} catch (Exception e) {
					
				}finally{
					// Any failure, including an HTTP error status that makes getInputStream throw,
					// posts no message, so the UI keeps its state. The connection is released here
					// in every case.
					if (connection!=null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
