/*
 * Renders the goods of an order being confirmed, one confirm_order_byself_item row per
 * ConfirmOrderByselfBean, with a recycled-view ViewHolder. Each row shows a Picasso-loaded image,
 * a title with an "活动" tag for activity items, the price and the quantity. A warehouse header
 * appears above a row only where the warehouse name changes from the row before, so the list is
 * expected to arrive grouped by warehouse.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.ConfirmOrderByselfBean;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConfirmOrderByselfAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 布局装载器对象
	private List<ConfirmOrderByselfBean> mList;// 数据

	Context context;

	/**
	 * Caches the row's child views so each recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		public ImageView trade_img; // 商品图片
		public TagAndTextView trade_title; // 商品名称
		public LinearLayout cangku_box; // 仓库box
		public TextView cangku_name; // 仓库名称
		public TextView trade_price; // 商品价格
		public TextView trade_num; // 商品数量
	}

	public ConfirmOrderByselfAdapter(Context context,
			List<ConfirmOrderByselfBean> items) {
		this.context = context;
		mList = items;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.confirm_order_byself_item,
					null);
			viewHolder.trade_img = (ImageView) convertView
					.findViewById(R.id.byself_item_img);
			viewHolder.trade_title = (TagAndTextView) convertView
					.findViewById(R.id.byself_item_title);
			viewHolder.cangku_box = (LinearLayout) convertView
					.findViewById(R.id.cangku_box);
			viewHolder.cangku_name = (TextView) convertView
					.findViewById(R.id.cangku_name);
			viewHolder.trade_price = (TextView) convertView
					.findViewById(R.id.byself_item_price);
			viewHolder.trade_num = (TextView) convertView
					.findViewById(R.id.byself_item_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url = mList.get(position).trade_img;
		Picasso.with(context).load(url)
				.placeholder(R.drawable.zheng_zhangwei).into(viewHolder.trade_img);

		// An isActivity of 0 shows the plain title. Any other value switches the title view to tag
		// style and prefixes an "活动" tag, with a space before the title text.
		if (mList.get(position).isActivity==0){
			viewHolder.trade_title.setText(mList.get(position).trade_title);
		}else {
			viewHolder.trade_title.setTagsBackgroundStyle(R.drawable.shape_textview_tags_bg);
			viewHolder.trade_title.setSingleTagAndContent("活动", " "+mList.get(position).trade_title);
		}

		// Decides the warehouse header by comparing with the previous row. A null name hides the
		// header, and the first row always shows it. For names A, A, B the headers come out
		// visible, hidden, visible.
		if (mList.get(position).warehouseName == null) {
			viewHolder.cangku_box.setVisibility(View.GONE);
		} else if (position == 0) {
			viewHolder.cangku_box.setVisibility(View.VISIBLE);
			viewHolder.cangku_name.setText(mList.get(position).warehouseName);
		} else if (mList.get(position).warehouseName.equals(mList
				.get(position - 1).warehouseName)) {
			viewHolder.cangku_box.setVisibility(View.GONE);
		} else {
			viewHolder.cangku_box.setVisibility(View.VISIBLE);
			viewHolder.cangku_name.setText(mList.get(position).warehouseName);
		}
		// The price gets a "￥" prefix and the quantity an "x" prefix, so a quantity of 2 reads
		// "x2".
		viewHolder.trade_price.setText("￥" + mList.get(position).trade_price);
		viewHolder.trade_num.setText("x" + mList.get(position).trade_num);
		return convertView;
	}

}
