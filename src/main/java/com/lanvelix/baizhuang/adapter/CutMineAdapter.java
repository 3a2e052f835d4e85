/*
 * Fills a list with the user's bargain entries from a list of CutBean, shared with the caller and
 * not copied. getView reuses rows through a ViewHolder and loads each image with Picasso. It sets
 * the title and time, and colors a status line chosen from cutPriceWinStatus.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CutBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CutMineAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<CutBean> mList;
	Context context;
	

	public CutMineAdapter(Context context,List<CutBean> mList) {
		this.context=context;
		this.mList = mList;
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

	/**
	 * position and itemPosition hold the same value; both are used to index the list.
	 */
	@SuppressLint("InflateParams") @Override
	public View getView (final int position,View convertView,ViewGroup parent){
		ViewHolder viewHolder;
		final int itemPosition=position;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.cut_mine_item, null);
			viewHolder.cut_img=(ImageView) convertView.findViewById(R.id.cut_img);
			viewHolder.cut_title=(TextView) convertView.findViewById(R.id.cut_title);	
			viewHolder.cut_time=(TextView) convertView.findViewById(R.id.cut_time);	
			viewHolder.cut_status=(TextView) convertView.findViewById(R.id.cut_status);				
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Picasso shows the placeholder until the image loads. Calling into on a recycled
		// ImageView replaces any earlier load for it, so a reused row does not end up with another
		// row's picture.
		Picasso.with(context).load(mList.get(position).imgpath).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.cut_img);
		viewHolder.cut_title.setText(mList.get(itemPosition).title);
		viewHolder.cut_time.setText(mList.get(itemPosition).time);
		String statusText="";
		// Statuses 1 and 2 are red, and 3 is dark gray. Any other value leaves the text empty and
		// keeps whatever color the recycled row had.
		switch (mList.get(position).cutPriceWinStatus){
		case 1:
			viewHolder.cut_status.setTextColor(0xffe31436);
			statusText="待审核";
			break;
		case 2:
			viewHolder.cut_status.setTextColor(0xffe31436);
			statusText="已生成订单，请前往订单中心查看";
			break;
		case 3:
			viewHolder.cut_status.setTextColor(0xff333333);
			statusText="订单作废，请联系客服查明原因";
			break;
		}
		viewHolder.cut_status.setText(statusText);
		return convertView;		
	}

	private static class ViewHolder {
		private ImageView cut_img;
		private TextView cut_title;
		private TextView cut_time;
		private TextView cut_status;

	}
	
	
	


}
