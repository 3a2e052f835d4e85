/*
 * Shows one row per balance record bean, filling three text views from content, validTime and
 * value, and colouring the amount by the sign it starts with. Rows are reused through a holder
 * kept in the view's tag. Every field is set again on each bind, so a reused row never keeps an
 * earlier record's text or colour.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.FanLiBean;

import java.util.List;

/**
 * 我的余额的收支记录：每行显示说明、时间和金额（收入以"+"开头，支出以"-"开头）。
 * 列表由页面原地刷新后调用notifyDataSetChanged。
 */
public class CouponPointAdapter extends BaseAdapter {

	private List<FanLiBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public CouponPointAdapter(Context context, List<FanLiBean> data) {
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
			convertView = mInflater.inflate(R.layout.coupon_point_record_item, null);
			viewHolder.content = (TextView) convertView.findViewById(R.id.fanli_record_content);
			viewHolder.time = (TextView) convertView.findViewById(R.id.fanli_record_time);
			viewHolder.value = (TextView) convertView.findViewById(R.id.fanli_record_value);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FanLiBean bean = mList.get(position);
		viewHolder.content.setText(bean.content);
		viewHolder.time.setText(bean.validTime);
		// The amount is shown exactly as stored, sign included; nothing here formats or parses it.
		viewHolder.value.setText(bean.value);
		// 收入红色，支出深灰色
		if (bean.value != null && bean.value.startsWith("+")) {
			// Example: "+12.50" turns red, while "-12.50", "12.50" and a null value all fall to
			// dark grey, because only a leading plus counts as income.
			viewHolder.value.setTextColor(0xffe31436);
		} else {
			viewHolder.value.setTextColor(0xff333333);
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView content;
		public TextView time;
		public TextView value;
	}
}
