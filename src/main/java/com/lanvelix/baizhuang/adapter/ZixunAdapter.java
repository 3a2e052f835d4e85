/*
 * Backs a list of ZiXunBean entries. Each row shows a cover image loaded by Picasso behind a
 * placeholder, along with the title, subtitle and time. Tapping a row opens ZiXunDetail with the
 * entry's id in the "zixun_id" extra. Rows are recycled through a ViewHolder kept as the view tag.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.ZiXunBean;
import com.lanvelix.baizhuang.ui.ZiXunDetail;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ZixunAdapter extends BaseAdapter {
	Context context;
	private List<ZiXunBean> mList;
	private LayoutInflater mInflater;
	private String baseUrl;
	private String appkey;
	
	

	public ZixunAdapter(Context context, List<ZiXunBean> data) {
		this.context = context;
		this.mList = data;
		this.mInflater = LayoutInflater.from(context);
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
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

		ViewHolder viewHolder = null;
		// This copy is captured by the row's listener, so a tap looks up the entry at the position
		// this row was last bound to.
		final  int index = position;

		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.zixun_item, null);
			viewHolder.zixunImg = (ImageView) convertView.findViewById(R.id.zixunImg);
			viewHolder.zixunTitle = (TextView) convertView.findViewById(R.id.zixunTitle);
			viewHolder.zixunSubTitle = (TextView)convertView.findViewById(R.id.zixunSubTitle);
			viewHolder.zixunTime = (TextView) convertView.findViewById(R.id.zixunTime);
			viewHolder.zixun_list_item = (RelativeLayout)convertView.findViewById(R.id.zixun_list_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String url = mList.get(position).imgUrl;
		// Given a recycled ImageView, Picasso drops any earlier request for it and shows the
		// placeholder until the new image loads, so a reused row does not keep the previous
		// entry's picture.
		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.zixunImg);
		viewHolder.zixunSubTitle.setText(mList.get(position).subTitle);
		viewHolder.zixunTitle.setText(mList.get(position).title);
		viewHolder.zixunTime.setText(mList.get(position).time);
		// A new listener is set on every bind, replacing the one from the row's earlier position.
		viewHolder.zixun_list_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,ZiXunDetail.class);
				// mList is read at tap time, so the id comes from whatever entry sits at index
				// when the user taps.
				intent.putExtra("zixun_id", mList.get(index).id);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public ImageView zixunImg;
		public TextView zixunTitle;
		public TextView zixunSubTitle;
		public TextView zixunTime;
		public RelativeLayout zixun_list_item;
	}
}
