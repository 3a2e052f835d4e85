/*
 * Renders discount cards, one coupon_card_item row per CouponCardBean, with a recycled-view
 * ViewHolder. Each bind marks the row whose id matches the selected id passed in, shows the
 * content, expiry and discount figure, and styles the row grey or red depending on whether the
 * card is used. Every bind sets each styled view in both branches, so recycled rows carry no stale
 * state.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CouponCardBean;

import java.math.BigDecimal;
import java.util.List;

public class CouponCardAdapter extends BaseAdapter {

	Context mContext;
	private Activity activity;

	private LayoutInflater mInflater;// 布局装载器对象
	private List<CouponCardBean> mList;// 数据
	/**
	 * Selected card id as text; it is compared with each card's id turned into a string.
	 */
	private String selectId = "";

	/**
	 * percent, text2 and text3 together form the discount figure, and text4 the usage condition;
	 * they share one color scheme.
	 */
	private static class ViewHolder {
		public TextView content; // 内容
		public TextView time; // 有效期
		public TextView percent;// 折扣档
		public TextView text2;// 折
		public TextView text3;// 扣
		public TextView text4;// 使用条件
		public RelativeLayout select_red_gou;// 红色对勾
		public LinearLayout card_left_box;
	}

	public CouponCardAdapter(Context context, List<CouponCardBean> couponList,
			String selectCouponCardId) {
		mContext = context;
		activity = (Activity) mContext;

		mList = couponList;
		selectId = selectCouponCardId;
		mInflater = LayoutInflater.from(context);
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
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.coupon_card_item, null);
			// 内容
			holder.content = (TextView) convertView
					.findViewById(R.id.content);
			// 有效期
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.select_red_gou = (RelativeLayout) convertView
					.findViewById(R.id.select_red_gou);
			// 折扣
			holder.percent = (TextView) convertView
					.findViewById(R.id.percent);
			// 折
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			// 扣
			holder.text3 = (TextView) convertView.findViewById(R.id.text3);
			// 使用条件
			holder.text4 = (TextView) convertView.findViewById(R.id.text4);

			holder.card_left_box = (LinearLayout) convertView
					.findViewById(R.id.card_left_box);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 是否是选中状态
		if ((mList.get(position).id + "").equals(selectId)) {
			holder.select_red_gou.setVisibility(View.VISIBLE);
		} else {
			holder.select_red_gou.setVisibility(View.GONE);
		}
		holder.content.setText(mList.get(position).content);
		holder.time.setText("有效期至" + mList.get(position).validTime);
		// 折扣百分比，去掉多余的尾随零
		holder.percent.setText(Double.isNaN(mList.get(position).savePercent) ? "" : new BigDecimal(String.valueOf(mList.get(position).savePercent)).movePointRight(2)
				.stripTrailingZeros().toPlainString());

		// A used card gets the unusable background, and all four texts turn grey.
		if (mList.get(position).isUsed) {
			holder.card_left_box
					.setBackgroundResource(R.drawable.bg_youhuika_bukeyong);
			holder.percent.setTextColor(0xffa8a8a8);
			holder.text2.setTextColor(0xffa8a8a8);
			holder.text3.setTextColor(0xffa8a8a8);
			holder.text4.setTextColor(0xffa8a8a8);
		} else {
			// An unused card gets the normal background, a red discount figure and a dark
			// condition text.
			holder.card_left_box.setBackgroundResource(R.drawable.coupon_card_bg);
			holder.percent.setTextColor(0xffe31436);
			holder.text2.setTextColor(0xffe31436);
			holder.text3.setTextColor(0xffe31436);
			holder.text4.setTextColor(0xff333333);
		}


		return convertView;
	}
}
