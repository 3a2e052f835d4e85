/*
 * Binds each comment photo bean to an image cell and loads its URL through Picasso, with a
 * placeholder shown while the request runs. Cells are reused through a holder kept in the view's
 * tag. SharePicAdapter calls this getView and then resizes the returned view, so it relies on the
 * same layout and image id.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The buyers' photos of one comment, one cell per photo (HomeNewsBean.proDetailRealImgUrl).
 */
public class ProDetailRealPicAdapter extends BaseAdapter {
	private List<HomeNewsBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public ProDetailRealPicAdapter(Context context, List<HomeNewsBean> data) {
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
			convertView = mInflater.inflate(R.layout.real_pic_item, null);
			viewHolder.real_pic_img = (ImageView) convertView.findViewById(R.id.real_pic_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null or empty URL skips Picasso and sets the placeholder directly.
		String url = mList.get(position).proDetailRealImgUrl;
		if (url != null && !url.equals("")) {
			// Picasso's into on a recycled ImageView replaces the earlier request for that view,
			// so a reused cell does not end up showing the photo from its previous position.
			Picasso.with(mContext).load(url)
					.placeholder(R.drawable.zheng_zhangwei)
					.into(viewHolder.real_pic_img);
		} else {
			viewHolder.real_pic_img.setImageResource(R.drawable.zheng_zhangwei);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView real_pic_img;
	}
}
