/*
 * Turns each rebate message bean into a row showing its time and a body. rebateStatus decides how
 * the body is built, and Html.fromHtml then turns any font tags into coloured spans. Rows are
 * reused through a holder kept in the view's tag. The time, body and detail link visibility are
 * set on every bind, so reused rows carry nothing over.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.FanLiBean;

import java.util.List;

/**
 * 返利消息列表。rebateStatus为0的消息，content是页面拼好的HTML文字；
 * 其余是订单返利记录，由订单号、下单时间、返利值和是否已入账（incomeRecord为1）拼成文字。
 */
public class CouponPointMsgAdapter extends BaseAdapter {

	private List<FanLiBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public CouponPointMsgAdapter(Context context, List<FanLiBean> data) {
		this.mContext = context;
		this.mList = data;
		this.mInflater = LayoutInflater.from(context);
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.coupon_point_msg_item, null);
			viewHolder.couponPointContent = (TextView) convertView.findViewById(R.id.couponPointContent);
			viewHolder.couponPointTime = (TextView) convertView.findViewById(R.id.couponPointTime);
			viewHolder.toDetail = (TextView) convertView.findViewById(R.id.toDetail);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FanLiBean bean = mList.get(position);
		viewHolder.couponPointTime.setText(bean.validTime);
		if (bean.rebateStatus == 0) {
			// 未知类型的消息content为空
			viewHolder.couponPointContent.setText(Html.fromHtml(bean.content == null ? "" : bean.content));
		} else {
			// Any incomeRecord other than 1, including 0, gives the pending wording.
			String income = bean.incomeRecord == 1 ? "已入账，快去余额里看看吧~" : "待入账，返利值成功入账后即可使用";
			// Fields are joined as they are. For example, order number 2001 and rebate value 8
			// become two red spans inside one fixed sentence, with the order time in brackets and
			// the income wording at the end.
			viewHolder.couponPointContent.setText(Html.fromHtml("您的订单" + "<font color='#e31436'>" + bean.outOrderNo + "</font>"
					+ "（下单时间：" + bean.orderCreateTime + "）获得返利值"
					+ "<font color='#e31436'>" + bean.rebateValue + "</font>" + "，" + income));
		}
		// The detail link is hidden on every row, in both branches.
		viewHolder.toDetail.setVisibility(View.GONE);
		return convertView;
	}

	private static class ViewHolder {
		public TextView couponPointTime;
		public TextView couponPointContent;
		public TextView toDetail;
	}
}
