package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CutSusAdapter extends BaseAdapter
{

	Context context;
	private LayoutInflater mInflater;
	private List<CutBean> mList;

	public CutSusAdapter(Context context, List<CutBean> mList)
	{
		this.context = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		// Same value as position; both are used interchangeably below.
		int itemPosition = position;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cut_sus_record_item, null);
			viewHolder.tradeImg = (ImageView) convertView
					.findViewById(R.id.pro_img);
			viewHolder.trade_title = (TextView) convertView
					.findViewById(R.id.pro_title);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			viewHolder.userImg = (CircleImageView) convertView
					.findViewById(R.id.userImg);
			viewHolder.cutDate = (TextView) convertView
					.findViewById(R.id.cutDate);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Picasso.with(context).load(mList.get(position).imgpath)
				.placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.tradeImg);
		viewHolder.trade_title.setText(mList.get(itemPosition).title);
		viewHolder.userName.setText(mList.get(itemPosition).nickname);
		// Keeps only the text before the first space of modifyTime, such as the date part of a
		// "date time" string; a value without a space is shown whole, and a null modifyTime
		// throws.
		viewHolder.cutDate.setText(mList.get(itemPosition).modifyTime.split(" ")[0]);
		// With a null image the avatar is not loaded, so a recycled row keeps the previous user's
		// picture.
		if (mList.get(position).image != null)
			Picasso.with(context).load(mList.get(position).image)
					.placeholder(R.drawable.zheng_zhangwei)
					.into(viewHolder.userImg);
		return convertView;
	}

	private static class ViewHolder
	{
		private ImageView tradeImg;
		private TextView trade_title;
		public TextView cutDate;
		public TextView userName;
		public CircleImageView userImg;
	}

}
