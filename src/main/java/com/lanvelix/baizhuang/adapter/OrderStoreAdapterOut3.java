/*
 * Backs a ListView of store orders. Each row shows an order's number, item count, amounts and a
 * status-specific strip of buttons, plus a nested WrapListView of its goods filled by
 * OrderStoreAdapterIn. The constructor looks up one delete dialog and one hint overlay in the host
 * Activity, and reads the user id and token from the "userInfo" preferences. Row buttons either
 * save the order id to preferences and open another screen, or call sendHttpRequest. That request
 * runs on a worker thread, stores the reply in the response field and posts its request code to
 * myHandler, which updates the list, the overlay and the preferences. Deleting takes two taps: the
 * row icon records pendingPosition, and the dialog's confirm button reads it.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.EvaluateShowList;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.TwoDimensionCode;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStoreAdapterOut3 extends BaseAdapter {
	private List<OrderStoreBeanOut> mList; 
	private LayoutInflater mInflater;
	/**
	 * Request code for the delete call, and the Handler case that parses the delete reply.
	 */
	private final int delete_num = 1;
	/**
	 * Request code for the buy-again call, and the Handler case that parses that reply.
	 */
	private final int buyAgainStatus = 3;
	private TextView ensure_delete;
	private TextView cancel_delete;
	/**
	 * Handler code that only hides the hint overlay; it is posted with a delay after a buy-again
	 * reply other than 0.
	 */
	private final int log_err_out = 20;
	private LinearLayout delete_order_alert;
	private LinearLayout alert_box;
	/**
	 * All requests share this field: each sendHttpRequest call replaces it with a new builder
	 * before reading, and myHandler reads whatever it holds when the message arrives.
	 */
	private StringBuilder response;
	/**
	 * Index in mList of the row whose delete icon was tapped last. The confirm button uses it to
	 * build the URL, and the delete case removes that index on success.
	 */
	private int pendingPosition;
	Context context;
	private Activity activity;
	private LinearLayout log_err_hint;
	private TextView err_con;
	private ImageView toast_icon;
	private String baseUrl;
	private String appkey;
	/**
	 * Stays -1 when the saved user cannot be parsed or has no integer id.
	 */
	private int userId = -1;
	private String token = "";
	
	
	/**
	 * The context is cast to Activity, and the dialog and hint views are looked up in that
	 * Activity's layout, so the adapter only works inside a screen that already contains those
	 * ids.
	 */
	public OrderStoreAdapterOut3(Context context, List<OrderStoreBeanOut> orderStorelist, ListView order_store_fragment_list) {
		super();
		this.context = context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		this.activity = (Activity) context;
		this.mList = orderStorelist;
		this.mInflater = LayoutInflater.from(context); 
		// These views belong to the Activity, not to a row, so every row in the list shares one
		// dialog and one hint overlay.
		delete_order_alert = (LinearLayout) activity.findViewById(R.id.delete_order_alert);
		alert_box = (LinearLayout) activity.findViewById(R.id.delete_order_box);
		ensure_delete = (TextView) activity.findViewById(R.id.ensure_delete);
		cancel_delete = (TextView) activity.findViewById(R.id.cancel_delete);
		toast_icon = (ImageView) activity.findViewById(R.id.toast_icon);
		err_con = (TextView) activity.findViewById(R.id.err_con);
		log_err_hint = (LinearLayout) activity.findViewById(R.id.log_err_hint);
		SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		token = myPre.getString("token", "");
		// If the saved user is missing or is not a JSON object with an integer id, the
		// JSONException is printed and construction continues with userId at -1.
		try {
			JSONObject userObje = new JSONObject(user);
			userId = userObje.getInt("id");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
	}
	
	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips findViewById. getView
	 * fills it once for each inflated row.
	 */
	private static class ViewHolder {
		public TextView order_num; // 订单号
		public TextView order_trade_num; //共几件商品
		public TextView order_total_money; // 总计
		public TextView order_weit_pay_money; // 需付金额
		public TextView order_statue; // 订单状态
		public View trade_list_box; // 整个容器
		public ImageView order_store_delete; // 删除按钮
		public LinearLayout order_store_deleteBox; // 删除按钮box
		public LinearLayout to_see_code_box; // 待取货button
		public LinearLayout complete_box; // 已完成button
		public LinearLayout delete_box; // 完结底部按钮
		public TextView to_see_code; // 买家查看二维码按钮
		public TextView toEvaluate; // 留评提醒按钮
		public LinearLayout not_pay_box;
		public TextView cancel_order_store; // 取消订单按钮
		public TextView first_price_text; //应付金额或已付金额
		public TextView second_price_text; // 已付全款或尾款
		public TextView to_pay;
		public TextView to_buy_again1; // 再次购买
		public TextView to_buy_again2; // 再次购买
		public TextView to_buy_again3; // 再次购买
		public WrapListView trade_list; //商品列表
	}
	@Override
	public int getCount() {
		// The count follows mList, which the delete case shrinks in place.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so after a delete every later row's id drops by one.
		return position;
	}

	/**
	 * Binds one order row. A recycled view keeps its earlier visibility and text, so each status
	 * branch sets every button box it handles. A status outside the listed values changes none of
	 * the boxes and leaves the status text as it was.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int itemPosition = position;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.order_store_item, null);
			viewHolder.order_num = (TextView) convertView.findViewById(R.id.order_store_num);
			viewHolder.order_trade_num = (TextView) convertView.findViewById(R.id.order_store_trade_num);
			viewHolder.order_statue = (TextView) convertView.findViewById(R.id.order_store_statue);
			viewHolder.order_total_money = (TextView) convertView.findViewById(R.id.order_store_price);
			viewHolder.order_weit_pay_money = (TextView) convertView.findViewById(R.id.order_store_weit_pay_money);
			viewHolder.trade_list = (WrapListView) convertView.findViewById(R.id.order_store_item_item);
			viewHolder.trade_list_box = convertView.findViewById(R.id.trade_list_box);
			viewHolder.order_store_delete = (ImageView) convertView.findViewById(R.id.order_store_delete);
			viewHolder.order_store_deleteBox = (LinearLayout) convertView.findViewById(R.id.order_store_deleteBox);
			viewHolder.to_see_code_box = (LinearLayout) convertView.findViewById(R.id.to_see_code_box);
			viewHolder.complete_box = (LinearLayout) convertView.findViewById(R.id.complete_box);
			viewHolder.delete_box = (LinearLayout) convertView.findViewById(R.id.delete_box);
			viewHolder.toEvaluate = (TextView) convertView.findViewById(R.id.toEvaluate);
			viewHolder.to_see_code = (TextView) convertView.findViewById(R.id.to_see_code);
			viewHolder.not_pay_box = (LinearLayout) convertView.findViewById(R.id.not_pay_box);
			viewHolder.cancel_order_store = (TextView) convertView.findViewById(R.id.cancel_order_store);
			viewHolder.first_price_text = (TextView) convertView.findViewById(R.id.first_price_text);
			viewHolder.second_price_text = (TextView) convertView.findViewById(R.id.second_price_text);
			viewHolder.to_pay = (TextView) convertView.findViewById(R.id.to_pay);
			viewHolder.to_buy_again1 = (TextView) convertView.findViewById(R.id.to_buy_again1);
			viewHolder.to_buy_again2 = (TextView) convertView.findViewById(R.id.to_buy_again2);
			viewHolder.to_buy_again3 = (TextView) convertView.findViewById(R.id.to_buy_again3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.order_num.setText(mList.get(position).order_num);
		viewHolder.order_trade_num.setText("共" + mList.get(position).order_trade_num + "件");
		viewHolder.order_total_money.setText("￥" + mList.get(position).order_total_money);
		viewHolder.order_weit_pay_money.setText("￥" + mList.get(position).order_weit_pay_monew);
		// Default labels and a hidden delete icon are restored on every bind, because the view may
		// come from a row where status 24, 25 or 26 changed them.
		viewHolder.first_price_text.setText("应付金额");
		viewHolder.second_price_text.setText("已付全款");
		viewHolder.order_store_deleteBox.setVisibility(View.GONE);
		viewHolder.trade_list.setDividerHeight(0);
		// A new inner adapter is built on every bind from this order's goods, so the nested list
		// always matches the current position.
		OrderStoreAdapterIn orderStoreAdapterIn = new OrderStoreAdapterIn(context, mList.get(position).trade_list, viewHolder.trade_list);
		viewHolder.trade_list.setAdapter(orderStoreAdapterIn);
		// Status 1 shows only the unpaid strip, labelled as awaiting payment.
		if (mList.get(itemPosition).order_statue == 1) {
			viewHolder.not_pay_box.setVisibility(View.VISIBLE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_statue.setText("待付款");
		} else if (mList.get(itemPosition).order_statue == 2) {
			viewHolder.to_see_code_box.setVisibility(View.VISIBLE);
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_statue.setText("待取货");
		} else if (mList.get(itemPosition).order_statue == 24) {
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.VISIBLE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("已完成");
			// For storeType 1 the two amounts swap slots. order_weit_pay_monew goes first, under
			// the deposit-paid label, and order_total_money goes second, under the store-paid
			// label. For example, a total of 500 and a weit value of 100 show ￥100 then ￥500.
			if (mList.get(itemPosition).storeType == 1) { //定金商品
				viewHolder.first_price_text.setText("已付定金");
				viewHolder.second_price_text.setText("门店已付");
				viewHolder.order_total_money.setText("￥" + mList.get(position).order_weit_pay_monew);
				viewHolder.order_weit_pay_money.setText("￥" + mList.get(position).order_total_money);
				viewHolder.order_total_money.setTextColor(0xff333333);
				viewHolder.order_weit_pay_money.setTextColor(0xff333333);
			} else {
				viewHolder.first_price_text.setText("应付金额");
				viewHolder.second_price_text.setText("已付全款");
				viewHolder.order_total_money.setText("￥" + mList.get(position).order_total_money);
				viewHolder.order_weit_pay_money.setText("￥" + mList.get(position).order_weit_pay_monew);
				viewHolder.order_total_money.setTextColor(0xff333333);
				viewHolder.order_weit_pay_money.setTextColor(0xff333333);
			}
		} else if (mList.get(itemPosition).order_statue == 25) {
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);	
			viewHolder.delete_box.setVisibility(View.VISIBLE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("已完成");
			if (mList.get(itemPosition).storeType == 1) {
				viewHolder.first_price_text.setText("已付定金");
				viewHolder.second_price_text.setText("门店已付");
				viewHolder.order_total_money.setText("￥" + mList.get(position).order_weit_pay_monew);
				viewHolder.order_weit_pay_money.setText("￥" + mList.get(position).order_total_money);
				viewHolder.order_total_money.setTextColor(0xff333333);
				viewHolder.order_weit_pay_money.setTextColor(0xff333333);
			} else {
				viewHolder.first_price_text.setText("应付金额");
				viewHolder.second_price_text.setText("已付全款");
				viewHolder.order_total_money.setText("￥" + mList.get(position).order_total_money);
				viewHolder.order_weit_pay_money.setText("￥" + mList.get(position).order_weit_pay_monew);
				viewHolder.order_total_money.setTextColor(0xff333333);
				viewHolder.order_weit_pay_money.setTextColor(0xff333333);
			}
		} else if (mList.get(itemPosition).order_statue == 26) {
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.VISIBLE);	
			viewHolder.order_statue.setText("订单关闭");
		} else if (mList.get(itemPosition).order_statue == 19 || mList.get(itemPosition).order_statue == 20 || mList.get(itemPosition).order_statue == 21 || mList.get(itemPosition).order_statue == 22 || mList.get(itemPosition).order_statue == 23) {
			viewHolder.to_see_code_box.setVisibility(View.VISIBLE);
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_statue.setText("待取货");
		}
		
		// The order id reaches the QR screen through the preferences key orderStoreId, not an
		// Intent extra. commit writes synchronously, so the value is stored before the Activity
		// starts.
		viewHolder.to_see_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
				Editor myEditor = myPre.edit();
				myEditor.putInt("orderStoreId", mList.get(itemPosition).order_id);
				myEditor.commit();
				Intent intent = new Intent(context, TwoDimensionCode.class);
				context.startActivity(intent);
			} 
		});
		
		// Passes the order id to EvaluateShowList through the same orderStoreId key.
		viewHolder.toEvaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
				Editor myEditor = myPre.edit();
				myEditor.putInt("orderStoreId", mList.get(itemPosition).order_id);
				myEditor.commit();
				Intent intent = new Intent(context, EvaluateShowList.class);
				context.startActivity(intent);
			}
		});
		
		
		
		
		// Only records the row and opens the dialog; the request itself is sent from
		// ensure_delete.
		viewHolder.order_store_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingPosition = itemPosition;
				delete_order_alert.setVisibility(View.VISIBLE);
			}
		});
		
		
		// An empty listener makes the goods box clickable, so taps on it are handled here and do
		// nothing.
		viewHolder.trade_list_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		// These listeners sit on Activity-level views and are set again on every getView call,
		// each one replacing the last. That is why the confirm button reads pendingPosition
		// instead of a captured row index.
		delete_order_alert.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the backdrop closes the dialog, and returning true consumes the
				// event.
				delete_order_alert.setVisibility(View.GONE);
				return true;
			}
			
		});
		
		// Consumes touches inside the dialog box, so they are not passed on to the backdrop
		// listener that would close it.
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
		
		// The dialog stays open while the request runs. Only a result of 0 in the delete case
		// hides it; other results show a toast and leave it open.
		ensure_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//请求接口，删除订单
				String cancelUrl = baseUrl + "/order/delete?orderId=" + mList.get(pendingPosition).order_id + "&appkey=" + appkey;
				sendHttpRequest(cancelUrl, delete_num, "DELETE");
			}
		});
		
		// The three buy-again buttons sit in different status strips and all do the same thing for
		// this row's order.
		viewHolder.to_buy_again1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyAgain(mList.get(itemPosition).order_id);
			}
		});
		
		viewHolder.to_buy_again2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyAgain(mList.get(itemPosition).order_id);
			}
		});
		
		viewHolder.to_buy_again3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buyAgain(mList.get(itemPosition).order_id);
			}
		});
		
		
		return convertView;
	}
	

	/**
	 * 再次购买
	 */
	private void buyAgain(int order_id) {
		// The order id and appkey go in the query string, and the POST is sent without a body.
		String buyAgainUrl = baseUrl + "/v1.6/user/shopping/again?orderId=" + order_id + "&appkey=" + appkey;
		sendHttpRequest(buyAgainUrl, buyAgainStatus, "POST");
	}
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the adapter. Its
	 * message codes match the num passed to sendHttpRequest: 1 means delete, 3 means buy
	 * again, 20 hides the hint and 21 hides the hint and opens the cart.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case delete_num:
					try {
						String responseData = response.toString();
						System.out.println(responseData);
						// A body that is not JSON falls into the catch and only prints a trace.
						// optInt returns 0 when result is absent, and that counts as success here.
						JSONObject jsonObject = new JSONObject(responseData);
						int result = jsonObject.optInt("result");
						if (result == 0) {
							// Removes the row chosen when the delete icon was tapped. The dialog
							// is shared, so pendingPosition must still point at that row when the
							// server answers.
							mList.remove(pendingPosition);
							notifyDataSetChanged();
							delete_order_alert.setVisibility(View.GONE);
							// isOrderStoreChange is only ever set to true, and only here; nothing
							// in this class clears it.
							SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
							Editor myEditor = myPre.edit();
							myEditor.putBoolean("isOrderStoreChange", true);
							myEditor.commit();
						} else {
							UiUtils.showToast(context, "删除失败！");
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case buyAgainStatus:
					String buyAgain = response.toString();
					try {
						JSONObject jsonObject = new JSONObject(buyAgain);
						int buyAgainResult = jsonObject.optInt("result");
						// The icon starts as the hint icon, and only result 0 switches it to the
						// success icon. It is applied after the branches, so every outcome sets
						// it.
						int iconId = R.drawable.tishi;
						if (buyAgainResult == 0) {
							iconId = R.drawable.toast_success;
							err_con.setText("已添加至购物车");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message hintMsg = new Message();
							hintMsg.what = 21;
							// On success the overlay stays for 800 ms before code 21 fires. The
							// failure branches post code 20 after 1000 ms and stay on this screen.
							myHandler.sendMessageDelayed(hintMsg, 800);
						} else if (buyAgainResult == 7) {
							err_con.setText("直邮功能未开通");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message hintMsg = new Message();
							hintMsg.what = log_err_out;
							myHandler.sendMessageDelayed(hintMsg, 1000);
						} else if (buyAgainResult == 11) {
							err_con.setText("商品由于活动等问题暂时无法加入购物车");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message hintMsg = new Message();
							hintMsg.what = log_err_out;
							myHandler.sendMessageDelayed(hintMsg, 1000);
						} else {
							// Any other result shows the server's msg field as the hint text.
							err_con.setText(jsonObject.optString("msg"));
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha(0.9f);
							Message hintMsg = new Message();
							hintMsg.what = log_err_out;
							myHandler.sendMessageDelayed(hintMsg, 1000);
						}
						toast_icon.setImageResource(iconId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case log_err_out:
					log_err_hint.setVisibility(View.GONE);
					break;
				case 21:
					log_err_hint.setVisibility(View.GONE);
					// ManageFragment is started as an Activity, with tabTo set to cart as an
					// extra.
					Intent intent = new Intent(context, ManageFragment.class);
					intent.putExtra("tabTo", "cart");
					context.startActivity(intent);
					break;
			}
		}
	};
	
	//连接网络
	public void sendHttpRequest(final String address, final int num, final String method) {
		// Each call starts a new thread with 8-second connect and read timeouts, reads the whole
		// body as UTF-8 and posts num to myHandler. Any exception, including an HTTP error status
		// where getInputStream throws, is caught, and then no message is posted and the screen
		// does not react.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					// Lines are appended without separators, which leaves a JSON body parseable.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message is handled on the thread that owns myHandler, so the case code
					// can touch views.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					
				} finally {
					// disconnect runs in finally, so the connection is released after success and
					// after failure alike.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
