package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.ProDetailImgBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The detail pictures of a product, one full-width picture per row. The list is held by
 * reference, so the caller refills it and notifies the adapter.
 */
public class ProDetailImgAdapter extends BaseAdapter {
	private List<ProDetailImgBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public ProDetailImgAdapter(Context context, List<ProDetailImgBean> data) {
		this.mList = data;
		this.mContext = context;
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
			convertView = mInflater.inflate(R.layout.pro_detail_img_item, null);
			viewHolder.detail_img = (ImageView) convertView.findViewById(R.id.detail_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// null and "" are both treated as "no picture".
		String url = mList.get(position).imgUrl;
		// An empty URL shows the placeholder instead of a request.
		if (url != null && !url.equals("")) {
			// Picasso cancels an earlier request bound to the same ImageView, so a recycled row
			// does not end up with the previous row's picture.
			Picasso.with(mContext).load(url)
					.placeholder(R.drawable.zheng_zhangwei)
					.into(viewHolder.detail_img);
		} else {
			// The placeholder is the same drawable used while loading, so a missing picture looks
			// like one still on its way.
			viewHolder.detail_img.setImageResource(R.drawable.zheng_zhangwei);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView detail_img;
	}
}
