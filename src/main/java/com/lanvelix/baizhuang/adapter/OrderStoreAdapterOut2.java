/*
 * Lists store orders; each row shows its totals, a nested goods list driven by
 * OrderStoreAdapterIn, and action boxes chosen from the order's status code. The constructor finds
 * a shared delete dialog and hint banner in the hosting activity and reads the stored user and
 * token. Delete and buy-again clicks build a URL from baseUrl and appkey and call sendHttpRequest,
 * which reads the body on a worker thread into the response field and posts a message code to
 * myHandler. The handler parses that JSON and either removes the row at pendingPosition or shows
 * the banner.
 */
package com.lanvelix.baizhuang.adapter;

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

public class OrderStoreAdapterOut2 extends BaseAdapter {
	private List<OrderStoreBeanOut> mList;
	private LayoutInflater mInflater;
	private LinearLayout delete_order_alert;
	private LinearLayout alert_box;
	private TextView ensure_delete;
	private TextView cancel_delete;
	/**
	 * Index of the row whose delete icon was tapped last. It is read twice, once to build the
	 * delete URL and again to remove the row after a result of 0, so the list must not shift
	 * between those two points.
	 */
	private int pendingPosition;
	/**
	 * Rebuilt by each request thread and read by myHandler when that thread's message arrives.
	 */
	private StringBuilder response;
	/**
	 * Stays -1 when the stored user JSON is absent or has no id, because the JSONException is only
	 * printed.
	 */
	private int userId = -1;
	private String token = "";
	private ImageView toast_icon;
	private TextView err_con;
	private LinearLayout log_err_hint;
	Context context;
	private Activity activity;
	private String baseUrl;
	private String appkey;
	/**
	 * Message codes for myHandler: 1 for delete and 3 for buy again. log_err_out (20) only hides
	 * the banner, and log_err_out + 1 (21) also opens the cart.
	 */
	private final int delete_num = 1;
	private final int buyAgainStatus = 3;
	private final int log_err_out = 20;

	public OrderStoreAdapterOut2(Context context, List<OrderStoreBeanOut> data,
			ListView listView) {
		this.context = context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		// The cast requires the adapter to be built with an Activity. The dialog and banner views
		// below are looked up in that activity's layout, not inside the rows.
		activity = (Activity) context;
		mList = data;
		mInflater = LayoutInflater.from(context);

		this.delete_order_alert = (LinearLayout) activity
				.findViewById(R.id.delete_order_alert);
		this.alert_box = (LinearLayout) activity
				.findViewById(R.id.delete_order_box);
		this.ensure_delete = (TextView) activity
				.findViewById(R.id.ensure_delete);
		this.cancel_delete = (TextView) activity
				.findViewById(R.id.cancel_delete);

		this.toast_icon = (ImageView) activity.findViewById(R.id.toast_icon);

		this.err_con = (TextView) activity.findViewById(R.id.err_con);

		this.log_err_hint = (LinearLayout) activity
				.findViewById(R.id.log_err_hint);

		SharedPreferences myPre = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		token = myPre.getString("token", "");

		// A missing user pref gives an empty string, which JSONObject rejects, so userId keeps -1.
		try {
			JSONObject userObj = new JSONObject(user);
			userId = userObj.getInt("id");

		} catch (JSONException e) {
			e.printStackTrace();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Final copy so the listeners below can capture it; each listener acts on the item this
		// row was bound to.
		final int itemPosition = position;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_store_item, null);
			viewHolder.order_num = (TextView) convertView
					.findViewById(R.id.order_store_num);
			viewHolder.order_trade_num = (TextView) convertView
					.findViewById(R.id.order_store_trade_num);
			viewHolder.order_statue = (TextView) convertView
					.findViewById(R.id.order_store_statue);
			viewHolder.order_total_money = (TextView) convertView
					.findViewById(R.id.order_store_price);
			viewHolder.order_weit_pay_money = (TextView) convertView
					.findViewById(R.id.order_store_weit_pay_money);
			viewHolder.trade_list = (WrapListView) convertView
					.findViewById(R.id.order_store_item_item);
			viewHolder.trade_list_box = convertView
					.findViewById(R.id.trade_list_box);
			viewHolder.to_see_code_box = (LinearLayout) convertView
					.findViewById(R.id.to_see_code_box);
			viewHolder.complete_box = (LinearLayout) convertView
					.findViewById(R.id.complete_box);
			viewHolder.delete_box = (LinearLayout) convertView
					.findViewById(R.id.delete_box);
			viewHolder.order_store_delete = (ImageView) convertView
					.findViewById(R.id.order_store_delete);
			viewHolder.order_store_deleteBox = (LinearLayout) convertView
					.findViewById(R.id.order_store_deleteBox);
			viewHolder.not_pay_box = (LinearLayout) convertView
					.findViewById(R.id.not_pay_box);
			viewHolder.toEvaluate = (TextView) convertView
					.findViewById(R.id.toEvaluate);
			viewHolder.to_see_code = (TextView) convertView
					.findViewById(R.id.to_see_code);
			viewHolder.first_price_text = (TextView) convertView
					.findViewById(R.id.first_price_text);
			viewHolder.second_price_text = (TextView) convertView
					.findViewById(R.id.second_price_text);
			viewHolder.to_buy_again1 = (TextView) convertView
					.findViewById(R.id.to_buy_again1);
			viewHolder.to_buy_again2 = (TextView) convertView
					.findViewById(R.id.to_buy_again2);
			viewHolder.to_buy_again3 = (TextView) convertView
					.findViewById(R.id.to_buy_again3);
			convertView.setTag(viewHolder);

		} else {
			// 否则直接从Tag中获取
			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.order_num.setText(mList.get(position).order_num);
		viewHolder.order_trade_num.setText("共"
				+ mList.get(position).order_trade_num + "件");
		viewHolder.order_total_money.setText("￥"
				+ mList.get(position).order_total_money);
		viewHolder.order_weit_pay_money.setText("￥"
				+ mList.get(position).order_weit_pay_monew);
		// Default labels are reset on every bind because the storeType 1 branch below overwrites
		// them on recycled rows.
		viewHolder.first_price_text.setText("应付金额");
		viewHolder.second_price_text.setText("已付全款");

		viewHolder.trade_list.setDividerHeight(0);
		// Hidden by default; only statuses 24, 25 and 26 show it again.
		viewHolder.order_store_deleteBox.setVisibility(View.GONE);
		// A new inner adapter is made on each bind, so the nested goods list always shows this
		// row's trade_list.
		OrderStoreAdapterIn orderStoreAdapterIn3 = new OrderStoreAdapterIn(
				context, mList.get(position).trade_list, viewHolder.trade_list);
		viewHolder.trade_list.setAdapter(orderStoreAdapterIn3);

		// Statuses 2 and 19 to 23 all show the pick-up code box and the awaiting-pickup label, and
		// they hide the other three boxes.
		if (mList.get(itemPosition).order_statue == 2
				|| mList.get(itemPosition).order_statue == 19
				|| mList.get(itemPosition).order_statue == 20
				|| mList.get(itemPosition).order_statue == 21
				|| mList.get(itemPosition).order_statue == 22
				|| mList.get(itemPosition).order_statue == 23) {
			viewHolder.to_see_code_box.setVisibility(View.VISIBLE);
			viewHolder.not_pay_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_statue.setText("待取货");
			// storeType 1 shows the deposit paid and the amount due at the store. For example,
			// total 100 and order_weit_pay_monew 30 show ￥30 on the first line and ￥70 (100 - 30)
			// on the second.
			if (mList.get(itemPosition).storeType == 1) {
				viewHolder.first_price_text.setText("已付定金");
				viewHolder.second_price_text.setText("门店待付");
				viewHolder.order_total_money.setText("￥"
						+ mList.get(position).order_weit_pay_monew);
				viewHolder
						.order_weit_pay_money
						.setText("￥"
								+ (mList.get(position).order_total_money - mList
										.get(position).order_weit_pay_monew));
				viewHolder.order_total_money.setTextColor(0xff333333);

			} else {
				viewHolder.first_price_text.setText("应付金额");
				viewHolder.second_price_text.setText("已付全款");

				viewHolder.order_total_money.setText("￥"
						+ mList.get(position).order_total_money);
				viewHolder.order_weit_pay_money.setText("￥"
						+ mList.get(position).order_weit_pay_monew);
				viewHolder.order_total_money.setTextColor(0xff333333);

				viewHolder.order_weit_pay_money.setTextColor(0xff333333);

			}

		} else if (mList.get(itemPosition).order_statue == 24) {
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.VISIBLE);
			viewHolder.delete_box.setVisibility(View.GONE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("已完成");

		} else if (mList.get(itemPosition).order_statue == 25) {
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.delete_box.setVisibility(View.VISIBLE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("已完成");
		} else if (mList.get(itemPosition).order_statue == 26) {
			viewHolder.to_see_code_box.setVisibility(View.GONE);
			viewHolder.complete_box.setVisibility(View.GONE);
			viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
			viewHolder.delete_box.setVisibility(View.VISIBLE);
			viewHolder.order_statue.setText("订单关闭");

		}

		viewHolder.to_see_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order id reaches TwoDimensionCode through the userInfo preferences under
				// orderStoreId, not as an Intent extra. commit writes synchronously, so the value
				// is stored before the activity starts.
				SharedPreferences myPre = context.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = myPre.edit();
				editor.putInt("orderStoreId", mList.get(itemPosition).order_id);
				editor.commit();
				Intent intent = new Intent(context, TwoDimensionCode.class);
				context.startActivity(intent);
			}
		});

		viewHolder.toEvaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EvaluateShowList.class);
				context.startActivity(intent);
			}
		});

		viewHolder.order_store_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only records the row and opens the shared dialog; the request itself is sent
				// from ensure_delete.
				pendingPosition = itemPosition;
				delete_order_alert.setVisibility(View.VISIBLE);

			}
		});

		// Setting any click listener makes the goods area clickable, so it consumes taps even
		// though the body is empty.
		viewHolder.trade_list_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// These dialog listeners are set again on every bind, and the last one set wins. That is
		// harmless because they read pendingPosition, not a row's own position.
		delete_order_alert.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the overlay outside the box dismisses the dialog.
				delete_order_alert.setVisibility(View.GONE);
				return true;
			}
		});

		alert_box.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Consuming touches on the inner box keeps them from reaching the overlay's
				// listener, which would close the dialog.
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
				// delete the order whose delete icon opened the dialog
				String addrUrl = baseUrl + "/order/delete?orderId="
						+ mList.get(pendingPosition).order_id + "&appkey=" + appkey;
				sendHttpRequest(addrUrl, delete_num, "DELETE");
			}
		});

		// All three buy-again buttons send the same request for this row's order; which one is
		// visible depends on the layout.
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

	private static class ViewHolder {
		public TextView order_num;
		public TextView order_trade_num;
		public TextView order_statue;
		public TextView order_total_money;
		public TextView order_weit_pay_money;
		public TextView first_price_text;
		public TextView second_price_text;
		public WrapListView trade_list;
		public View trade_list_box;
		public LinearLayout to_see_code_box;
		public LinearLayout complete_box;
		public LinearLayout delete_box;
		public ImageView order_store_delete;
		public LinearLayout order_store_deleteBox;
		public LinearLayout not_pay_box;
		public TextView to_see_code;
		public TextView toEvaluate;
		public TextView to_buy_again1;
		public TextView to_buy_again2;
		public TextView to_buy_again3;
	}

	/**
	 * POSTs to the again endpoint; the reply is handled in myHandler under buyAgainStatus.
	 */
	private void buyAgain(int order_id) {
		String buyAgainUrl = baseUrl + "/v1.6/user/shopping/again?orderId="
				+ order_id + "&appkey=" + appkey;

		sendHttpRequest(buyAgainUrl, buyAgainStatus, "POST");
	}

	/**
	 * The no-argument Handler uses the Looper of the thread that creates the adapter, so these
	 * view updates run there. That is the UI thread when the activity builds the adapter.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case delete_num:
				try {

					String data = response.toString();
					System.out.println(data);
					JSONObject deleteObj = new JSONObject(data);
					// optInt returns 0 when result is absent, so a body without a result field is
					// treated as success.
					int result = deleteObj.optInt("result");
					if (result == 0) {
						// Removes the row at pendingPosition and redraws. The dialog is hidden
						// only on success; on failure it stays open and a toast is shown.
						mList.remove(pendingPosition);
						OrderStoreAdapterOut2.this.notifyDataSetChanged();
						delete_order_alert.setVisibility(View.GONE);

					} else {
						UiUtils.showToast(context, "删除失败！");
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
					// The warning icon is kept for every non-zero result; only 0 switches to the
					// success icon.
					int resId = R.drawable.tishi;
					if (result == 0) {
						resId = R.drawable.toast_success;
						err_con.setText("已添加至购物车");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						// On success, code 21 is posted after 800 ms, which hides the banner and
						// opens the cart. Results 7 and 11 and all other failures post code 20
						// after 1000 ms, which only hides it.
						Message message = new Message();
						message.what = log_err_out + 1;
						myHandler.sendMessageDelayed(message, 800);
					} else if (result == 7) {
						err_con.setText("直邮功能未开通");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 1000);
					} else if (result == 11) {
						err_con.setText("商品由于活动等问题暂时无法加入购物车");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 1000);
					} else {
						// optString gives an empty string when msg is absent, leaving the banner
						// text blank.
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

			case log_err_out + 1:
				log_err_hint.setVisibility(View.GONE);
				// Opens ManageFragment with the extra tabTo set to cart after the success banner
				// has been hidden.
				Intent intent = new Intent(context, ManageFragment.class);
				intent.putExtra("tabTo", "cart");
				context.startActivity(intent);
				break;

			}
		}

	};

	/**
	 * Starts a new thread for each call, with 8-second connect and read timeouts, and joins the
	 * body lines without separators. Only a completed read posts num to myHandler. Any exception
	 * posts nothing, so the UI does not change; this includes the IOException that getInputStream
	 * throws for an HTTP error status.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way) {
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
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message); // 发送消息
				} catch (Exception e) {

				} finally {
					// Disconnects in finally so the connection is released whether the read
					// succeeded or threw.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

}
