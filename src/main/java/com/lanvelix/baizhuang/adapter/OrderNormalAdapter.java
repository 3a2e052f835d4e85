/*
 * Renders a list of orders as rows, each holding its item lines, a status label and several action
 * views whose labels, visibility and tags depend on the order's numeric status and refund state.
 * getView inflates a fresh row for each position, adds one sub-row per item with its image loaded
 * through Picasso, then runs a status switch that picks the buttons. Each clickable view carries
 * tags for the operation name, order id, status, total price and list position. onClick hands
 * every click to the OrderCallback given at construction, and that callback receives the tagged
 * view. A refund switch, read once from SharedPreferences in the constructor, decides whether
 * refund requests are offered.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.OrderCallback;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so one instance serves every button in every row; the tags set
 * in getView are what set one click apart from another.
 */
public class OrderNormalAdapter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Kept for Picasso.with when item images are loaded in getView.
	 */
	Context context;

	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	/**
	 * The caller's list reference is stored without copying, so getCount and getView read whatever
	 * that list holds at the moment they run.
	 */
	private List<OrderStoreBeanOut> mList;// 数据源
	/**
	 * Receives every click from onClick; if it were null, any click would throw a
	 * NullPointerException.
	 */
	private OrderCallback mCallback;

	SharedPreferences mySystemPre;
	private String tuikuanSet;
	/**
	 * Parsed once in the constructor, so later writes to the tuikuanSet preference are not seen
	 * until a new adapter is built.
	 */
	private JSONObject tuikuanSetObj;

	public OrderNormalAdapter(Context context,
			List<OrderStoreBeanOut> data, OrderCallback callback) {
		this.context = context;
		mList = data;
		mInflater = LayoutInflater.from(context);

		mCallback = callback;

		mySystemPre = context.getSharedPreferences("mySystemPre",
				Context.MODE_PRIVATE);
		tuikuanSet = mySystemPre.getString("tuikuanSet", "");
		// When the stored text cannot be parsed as JSON, the exception is logged and an empty
		// object takes its place, so optInt("overSeaRefundSwitch") yields 0 and refund requests
		// stay hidden.
		try {
			tuikuanSetObj = new JSONObject(tuikuanSet);
		} catch (JSONException e1) {
			e1.printStackTrace();
			tuikuanSetObj = new JSONObject();
		}
	}

	@Override
	public int getCount() {
		// One row per order; the item lines inside a row are not counted here.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The list position doubles as the item id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Holds the same value as position; the refund checks below index mList with this copy,
		// the rest with position.
		int itemPosition = position;
		// A new holder and a new row are built on every call and the passed convertView is
		// replaced, so each row starts from the layout's defaults and nothing set for an earlier
		// position carries over.
		ViewHolder viewHolder = new ViewHolder();
		// 获得组件，实例化组件
		convertView = mInflater.inflate(R.layout.order_normal_item, null);
		
		
		viewHolder.order_num = (TextView) convertView
				.findViewById(R.id.order_normal_num);
		viewHolder.order_trade_num = (TextView) convertView
				.findViewById(R.id.order_normal_trade_num);
		viewHolder.order_statue = (TextView) convertView
				.findViewById(R.id.order_normal_statue);
		viewHolder.order_store_deleteBox = (LinearLayout) convertView
				.findViewById(R.id.order_store_deleteBox);
		viewHolder.order_store_delete = (ImageView) convertView
				.findViewById(R.id.order_store_delete);
		viewHolder.order_total_money = (TextView) convertView
				.findViewById(R.id.order_normal_weit_pay_money);
		viewHolder.order_total_title = (TextView) convertView
				.findViewById(R.id.order_normal_weit_pay_title);
		viewHolder.orderBtn_left = (TextView) convertView
				.findViewById(R.id.orderBtn_left);
		viewHolder.orderBtn_right = (TextView) convertView
				.findViewById(R.id.orderBtn_right);
		viewHolder.back_money_check = (TextView) convertView
				.findViewById(R.id.back_money_check);
		viewHolder.orderBtn_again = (TextView) convertView
				.findViewById(R.id.orderBtn_again);

		viewHolder.trade_list = (LinearLayout) convertView
				.findViewById(R.id.order_normal_item_item);
		
		// 设置标记
		convertView.setTag(viewHolder);

		// 为每个组件赋值
		viewHolder.order_num.setText(mList.get(position).order_num);
		// For example, an order_trade_num of 3 renders as 共3件.
		viewHolder.order_trade_num.setText("共" + mList.get(position).order_trade_num
				+ "件");
		// Shows the order total first, because the refund branches in the status switch overwrite
		// both this amount and its title for cancelled refunds.
		viewHolder.order_total_money.setText("￥" + mList.get(position).order_total_money);

		// Clears any children the layout's container holds, so it contains only the item sub-rows
		// added below, in list order.
		viewHolder.trade_list.removeAllViews();
		// Hidden by default; only statuses 9, 25 and 26 make the delete control visible.
		viewHolder.order_store_deleteBox.setVisibility(View.GONE);
		
		// The status switch sits inside this loop, so it runs once per item and produces the same
		// result each time. An order with an empty trade_list gets no button setup at all, and its
		// buttons keep the layout's defaults.
		for (int i = 0; i < mList.get(position).trade_list.size(); i++) {

			OrderStoreBeanIn trade_list_item = mList.get(position).trade_list
					.get(i);

			View trade_list_view = mInflater.inflate(R.layout.order_item_item,
					null);

			TextView trade_title = (TextView) trade_list_view
					.findViewById(R.id.order_good_title);
			TextView trade_price = (TextView) trade_list_view
					.findViewById(R.id.order_good_price);
			TextView trade_num = (TextView) trade_list_view
					.findViewById(R.id.order_good_num);
			ImageView trade_img = (ImageView) trade_list_view
					.findViewById(R.id.order_good_img);

			trade_title.setText(trade_list_item.trade_title);
			trade_price.setText("￥" + trade_list_item.trade_price);
			// An item with trade_num 2 renders as X2.
			trade_num.setText("X" + trade_list_item.trade_num);
			String url = trade_list_item.trade_img;
			// The placeholder drawable is shown in the ImageView while the image loads.
			Picasso.with(context).load(url)
					.placeholder(R.drawable.zheng_zhangwei).into(trade_img);

			viewHolder.trade_list.addView(trade_list_view);

			// The status comes from the order, not the item, which is why every pass of the loop
			// reaches the same switch case.
			int order_status = mList.get(position).order_statue;

			// 再来一单按钮绑定 + 视图
			viewHolder.orderBtn_again.setVisibility(View.VISIBLE);
			// Made visible and tagged for every status; only status 1 hides it again in the
			// switch.
			viewHolder.orderBtn_again.setOnClickListener(this);
			viewHolder.orderBtn_again.setTag(R.id.tag_OrderOpWay, "buyAgain");
			viewHolder.orderBtn_again.setTag(R.id.tag_OrderId, mList.get(position).order_id);
			viewHolder.orderBtn_again
					.setTag(R.id.tag_OrderStatus, order_status);
			viewHolder.orderBtn_again.setTag(R.id.tag_OrderPrice,
					mList.get(position).order_total_money);
			// tag_OrderInfo carries the list position on every tagged view, next to the order id,
			// status and total price.
			viewHolder.orderBtn_again.setTag(R.id.tag_OrderInfo, position);

			// Hidden unless a refund is in progress (refundStatus 1) in status 2, 7, 19 or 20.
			viewHolder.back_money_check.setVisibility(View.GONE);

			// 订单按钮状态判断(仅针对该订单中单个商品的遍历状态
			switch (order_status) {
			// Awaiting payment: the left button cancels (cancelOrder), the right one pays (goPay),
			// and the total is titled as the amount due.
			case 1: {
				viewHolder.orderBtn_left.setText("取消订单");
				viewHolder.order_total_title.setText("应付总额：");

				// 再来一单按钮隐藏
				viewHolder.orderBtn_again.setVisibility(View.GONE);

				// 取消按钮绑定
				viewHolder.orderBtn_left.setOnClickListener(this);
				viewHolder.orderBtn_left.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_left
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_left.setTag(R.id.tag_OrderOpWay,
						"cancelOrder");
				viewHolder.orderBtn_left.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);
				viewHolder.orderBtn_left.setTag(R.id.tag_OrderInfo, position);

				viewHolder.order_statue.setText("待付款");
				viewHolder.orderBtn_right.setText("去付款");

				viewHolder.orderBtn_right.setOnClickListener(this);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderOpWay, "goPay");
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);
				break;
			}
			// Awaiting shipment: the right button tracks the parcel (checkExpress), and the left
			// button depends on refundStatus.
			case 2: {
				viewHolder.order_statue.setText("待发货");
				viewHolder.orderBtn_right.setText("查看物流");
				viewHolder.orderBtn_right.setOnClickListener(this);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderOpWay,
						"checkExpress");
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);

				// refundStatus 0 means no refund yet, so the refund
				// button may be offered. 1 shows the refund-check label. Any other value shows the
				// order as cancelled with the refund amount.
				if (mList.get(itemPosition).refundStatus == 0) {
					// Unlike statuses 7, 19 and 20, there is no printFlag check here, so a refund
					// can be requested whenever the switch is 1.
					if (tuikuanSetObj.optInt("overSeaRefundSwitch") == 1) {
						viewHolder.orderBtn_left.setText("申请退款");
						viewHolder.orderBtn_left.setOnClickListener(this);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderId, mList.get(position).order_id);
						viewHolder.orderBtn_left.setTag(
								R.id.tag_OrderStatus, order_status);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderInfo,
								position);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderOpWay,
								"goMoneyBack");
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderPrice,
								mList.get(position).order_total_money);
					} else {
						viewHolder.orderBtn_left.setVisibility(View.GONE);
					}

				} else if (mList.get(itemPosition).refundStatus == 1) {
					// A refund is under way, so only the refund-check label is shown in place of a
					// refund request.
					viewHolder.back_money_check.setVisibility(View.VISIBLE);
					viewHolder.orderBtn_left.setVisibility(View.GONE);
				} else {
					// Any refundStatus other than 0 or 1 hides both buttons, relabels the order as
					// cancelled and shows refundMoney in place of the total; a refundMoney of 12.5
					// renders as ￥12.5 under the refund-amount title.
					viewHolder.orderBtn_right.setVisibility(View.GONE);
					viewHolder.order_statue.setText("交易已取消");
					viewHolder.orderBtn_left.setVisibility(View.GONE);
					viewHolder.order_total_title.setText("退款金额：");
					viewHolder.order_total_money.setText("￥"	+ mList.get(position).refundMoney);
				}

				break;
			}
			// Labels and tracking button match status 2, but a refund request also needs printFlag
			// 0.
			case 7: {
				viewHolder.order_statue.setText("待发货");
				viewHolder.orderBtn_right.setText("查看物流");
				viewHolder.orderBtn_right.setOnClickListener(this);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderOpWay,
						"checkExpress");
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);
				

				if (mList.get(itemPosition).refundStatus == 0) {
					// Example: with the switch at 1 and printFlag at 1, the refund button is
					// hidden; with the switch at 0 it is hidden whatever printFlag holds.
					if ((tuikuanSetObj.optInt("overSeaRefundSwitch") == 1)
							&& (mList.get(itemPosition).printFlag == 0)) {
						viewHolder.orderBtn_left.setText("申请退款");
						viewHolder.orderBtn_left.setOnClickListener(this);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderId, mList.get(position).order_id);
						viewHolder.orderBtn_left.setTag(
								R.id.tag_OrderStatus, order_status);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderInfo,
								position);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderOpWay,
								"goMoneyBack");
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderPrice,
								mList.get(position).order_total_money);
					} else {
						viewHolder.orderBtn_left.setVisibility(View.GONE);
					}
				} else if (mList.get(itemPosition).refundStatus == 1) {
					viewHolder.back_money_check.setVisibility(View.VISIBLE);
					viewHolder.orderBtn_left.setVisibility(View.GONE);
				} else {
					viewHolder.orderBtn_right.setVisibility(View.GONE);
					viewHolder.order_statue.setText("交易已取消");
					viewHolder.orderBtn_left.setVisibility(View.GONE);
					viewHolder.order_total_title.setText("退款金额：");
					viewHolder.order_total_money.setText("￥"
							+ mList.get(position).refundMoney);
				}

				break;
			}
			// Awaiting receipt: here tracking (checkExpress) moves to the left button and the
			// right button confirms receipt (sureOrder); refundStatus is not consulted.
			case 8: {
				
				viewHolder.order_statue.setText("待收货");
				viewHolder.orderBtn_left.setText("查看物流");
				viewHolder.orderBtn_left.setOnClickListener(this);
				viewHolder.orderBtn_left.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_left
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_left
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_left.setTag(R.id.tag_OrderOpWay,
						"checkExpress");
				viewHolder.orderBtn_left.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);

				viewHolder.orderBtn_right.setText("确认收货");
				viewHolder.orderBtn_right.setOnClickListener(this);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderOpWay,
						"sureOrder");
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);

				break;
			}
			// Signed for: the delete control appears (deleteOrder), the left button is hidden and
			// the right button opens review (goComment).
			case 9: {

				viewHolder.order_statue.setText("已签收");
				viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
				viewHolder.order_store_delete.setOnClickListener(this);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.order_store_delete
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderStatus,
						order_status);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);
				viewHolder.order_store_delete
						.setTag(R.id.tag_OrderOpWay, "deleteOrder");

				viewHolder.orderBtn_left.setVisibility(View.GONE);

				viewHolder.orderBtn_right.setText("去评价");
				viewHolder.orderBtn_right.setOnClickListener(this);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderOpWay,
						"goComment");
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);

				break;
			}
			// Same handling as status 7, including the printFlag 0 requirement for refund
			// requests.
			case 19: {
				
				viewHolder.order_statue.setText("待发货");
				viewHolder.orderBtn_right.setText("查看物流");
				viewHolder.orderBtn_right.setOnClickListener(this);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderOpWay,
						"checkExpress");
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);

				if (mList.get(itemPosition).refundStatus == 0) {
					if ((tuikuanSetObj.optInt("overSeaRefundSwitch") == 1)
							&& (mList.get(itemPosition).printFlag == 0)) {
						viewHolder.orderBtn_left.setText("申请退款");
						viewHolder.orderBtn_left.setOnClickListener(this);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderId, mList.get(position).order_id);
						viewHolder.orderBtn_left.setTag(
								R.id.tag_OrderStatus, order_status);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderInfo,
								position);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderOpWay,
								"goMoneyBack");
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderPrice,
								mList.get(position).order_total_money);
					} else {
						viewHolder.orderBtn_left.setVisibility(View.GONE);
					}
				} else if (mList.get(itemPosition).refundStatus == 1) {
					viewHolder.back_money_check.setVisibility(View.VISIBLE);
					viewHolder.orderBtn_left.setVisibility(View.GONE);
				} else {
					viewHolder.orderBtn_right.setVisibility(View.GONE);
					viewHolder.order_statue.setText("交易已取消");
					viewHolder.orderBtn_left.setVisibility(View.GONE);
					viewHolder.order_total_title.setText("退款金额：");
					viewHolder.order_total_money.setText("￥"
							+ mList.get(position).refundMoney);
				}

				break;
			}
			// Same handling as statuses 7 and 19.
			case 20: {
				
				viewHolder.order_statue.setText("待发货");
				viewHolder.orderBtn_right.setText("查看物流");
				viewHolder.orderBtn_right.setOnClickListener(this);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderStatus, order_status);
				viewHolder.orderBtn_right
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderOpWay,
						"checkExpress");
				viewHolder.orderBtn_right.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);

				if (mList.get(itemPosition).refundStatus == 0) {
					if ((tuikuanSetObj.optInt("overSeaRefundSwitch") == 1)
							&& (mList.get(itemPosition).printFlag == 0)) {
						viewHolder.orderBtn_left.setText("申请退款");
						viewHolder.orderBtn_left.setOnClickListener(this);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderId, mList.get(position).order_id);
						viewHolder.orderBtn_left.setTag(
								R.id.tag_OrderStatus, order_status);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderInfo,
								position);
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderOpWay,
								"goMoneyBack");
						viewHolder.orderBtn_left.setTag(R.id.tag_OrderPrice,
								mList.get(position).order_total_money);
					} else {
						viewHolder.orderBtn_left.setVisibility(View.GONE);
					}
				} else if (mList.get(itemPosition).refundStatus == 1) {
					viewHolder.back_money_check.setVisibility(View.VISIBLE);
					viewHolder.orderBtn_left.setVisibility(View.GONE);
				} else {
					viewHolder.orderBtn_right.setVisibility(View.GONE);
					viewHolder.order_statue.setText("交易已取消");
					viewHolder.orderBtn_left.setVisibility(View.GONE);
					viewHolder.order_total_title.setText("退款金额：");
					viewHolder.order_total_money.setText("￥"
							+ mList.get(position).refundMoney);
				}

				break;
			}
			// Completed: only the delete control remains, next to the again button shown for every
			// status except 1.
			case 25: {

				viewHolder.order_statue.setText("已完成");
				viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
				viewHolder.order_store_delete.setOnClickListener(this);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.order_store_delete
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderStatus,
						order_status);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);
				viewHolder.order_store_delete
						.setTag(R.id.tag_OrderOpWay, "deleteOrder");

				viewHolder.orderBtn_right.setVisibility(View.GONE);
				viewHolder.orderBtn_left.setVisibility(View.GONE);

				break;
			}
			// Cancelled: only the delete control and the again button remain, as for status 25.
			case 26: {
				
				viewHolder.order_statue.setText("交易取消");
				viewHolder.order_store_deleteBox.setVisibility(View.VISIBLE);
				viewHolder.order_store_delete.setOnClickListener(this);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderId, mList.get(position).order_id);
				viewHolder.order_store_delete
						.setTag(R.id.tag_OrderInfo, position);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderStatus,
						order_status);
				viewHolder.order_store_delete.setTag(R.id.tag_OrderPrice,
						mList.get(position).order_total_money);
				viewHolder.order_store_delete
						.setTag(R.id.tag_OrderOpWay, "deleteOrder");

				viewHolder.orderBtn_right.setVisibility(View.GONE);
				viewHolder.orderBtn_left.setVisibility(View.GONE);

				break;
			}
			// Any status not listed, such as 3 or 0, shows as closed with both buttons hidden; the
			// again button stays visible and the delete control stays hidden.
			default: {
				viewHolder.order_statue.setText("订单关闭");
				viewHolder.orderBtn_left.setVisibility(View.GONE);
				viewHolder.orderBtn_right.setVisibility(View.GONE);
			}
			}
		}
		// The row is returned with its holder attached as its tag.
		return convertView;
	}

	@Override
    public void onClick(View v) {

        // Every branch, the default included, forwards the view to the same callback, so the view
        // id does not change what happens here; the operation name and order data travel in the
        // view's tags.
        switch (v.getId()) {
            case R.id.orderBtn_left:
                mCallback.click(v);
                break;

            case R.id.orderBtn_right:
            	mCallback.click(v); 
                break;

            case R.id.order_store_delete:
            	mCallback.click(v);
                break;
            case R.id.orderBtn_again:
            	mCallback.click(v);
                break;
                
            default:
            	mCallback.click(v);
            	break;
        }
    }

	/**
	 * Groups the row's views for one getView call; it is attached to the row as its tag, but each
	 * call builds a new holder.
	 */
	private static class ViewHolder {
		// 订单容器相关组件
		public TextView order_num; // 订单编号
		public TextView order_trade_num; // 商品数量
		public TextView order_statue; // 订单状态
		/**
		 * Container for the delete icon, shown only by statuses 9, 25 and 26.
		 */
		public LinearLayout order_store_deleteBox;
		public ImageView order_store_delete;
		public TextView orderBtn_left; // 根据状态添加左侧按钮
		public TextView orderBtn_right; // 根据状态添加右侧按钮
		public TextView back_money_check; // 退款状态
		public TextView orderBtn_again; // 再来一单按钮
		public TextView order_total_title; // 总额标题
		public TextView order_total_money; // 总额

		// 订单单品容器
		public LinearLayout trade_list; // 容器放置数据

	}
}
