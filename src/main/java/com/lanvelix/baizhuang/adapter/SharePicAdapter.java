package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Picture grid of the goods share page: one square tile per image URL (proDetailRealImgUrl).
 */
public class SharePicAdapter extends BaseAdapter {

	private List<HomeNewsBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private WrapGridView mGridView;

	public SharePicAdapter(Context context, List<HomeNewsBean> data, WrapGridView gridView) {
		this.mContext = context;
		this.mList = data;
		this.mGridView = gridView;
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

		// Square tiles: as tall as the grid's column is wide, once the grid has been measured.
		int columnWidth = mGridView.getColumnWidth();
		if (columnWidth > 0) {
			ViewGroup.LayoutParams para = viewHolder.real_pic_img.getLayoutParams();
			if (para != null) {
				para.width = columnWidth;
				para.height = columnWidth;
				viewHolder.real_pic_img.setLayoutParams(para);
			}
		}

		Picasso.with(mContext)
				.load(mList.get(position).proDetailRealImgUrl)
				.placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.real_pic_img);
		return convertView;
	}

	private static class ViewHolder {
		public ImageView real_pic_img;
	}
}
