/*
 * Binds each goods entry of one order to a row of the order_item_item layout. Each row shows the
 * title, the price after a yuan sign, the quantity after "X", and an image that Picasso loads with
 * a placeholder shown while it downloads. Rows are recycled through a ViewHolder kept in the
 * view's tag, so findViewById runs only once for each inflated row.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderStoreAdapterIn extends BaseAdapter {
	private List<OrderStoreBeanIn> mList;
	private LayoutInflater mInflater;
	/**
	 * Static, so each new adapter replaces the array seen through every earlier instance; the
	 * constructor fills it with each entry's image URL in list order.
	 */
	public static String[] URLS;
	private int mStart, mEnd;
	private Boolean mFirstIn;
	Context context;

	public OrderStoreAdapterIn(Context context, List<OrderStoreBeanIn> data,
			WrapListView listView) {
		this.context = context;
		mList = data;
		mInflater = LayoutInflater.from(context);
		// Sized from data, so an empty list gives a zero-length array, and a null list throws a
		// NullPointerException here.
		URLS = new String[data.size()];
		for (int i = 0; i < data.size(); i++) {
			URLS[i] = data.get(i).trade_img;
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
		// A null convertView means there is no recycled row: a new one is inflated and its views
		// are cached in the tag; otherwise the cached holder is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_item_item, null);
			viewHolder.trade_title = (TextView) convertView
					.findViewById(R.id.order_good_title);
			viewHolder.trade_num = (TextView) convertView
					.findViewById(R.id.order_good_num);
			viewHolder.trade_price = (TextView) convertView
					.findViewById(R.id.order_good_price);
			viewHolder.trade_img = (ImageView) convertView
					.findViewById(R.id.order_good_img);

			convertView.setTag(viewHolder);

		} else {
			// 否则直接从Tag中获取
			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.trade_title.setText(mList.get(position).trade_title);
		viewHolder.trade_price.setText("￥" + mList.get(position).trade_price);
		viewHolder.trade_num.setText("X" + mList.get(position).trade_num);
	
		// Picasso cancels any earlier request into the same ImageView, so a recycled row does not
		// later show the previous item's image.
		String url = mList.get(position).trade_img;
		Picasso.with(context).load(url)
				.placeholder(R.drawable.zheng_zhangwei).into(viewHolder.trade_img);
		return convertView;
	}

	private static class ViewHolder {

		public TextView trade_title;
		public TextView trade_price;
		public TextView trade_num;
		public ImageView trade_img;
		

	}

	

	
}
