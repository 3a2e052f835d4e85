/*
 * Binds a list of TuishouBean records to list rows, one row per record, showing the avatar, name,
 * time, total amount, expiry status and order count. Rows are reused through a ViewHolder stored
 * as the view's tag.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.TuishouBean;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TuishouFansAdapter extends BaseAdapter {
	Context context;
	private List<TuishouBean> mList;
	private LayoutInflater mInflater;

	public TuishouFansAdapter(Context context, List<TuishouBean> mDatas) {
		this.context = context;
		this.mList = mDatas;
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

	@SuppressLint("InflateParams") 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row has its child views looked up once and stored in the tag; a reused row takes
		// them from the tag. Every field is therefore set again below on each call, or a reused
		// row would keep the previous record's text.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tuishou_fans_item, null);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.userTime = (TextView) convertView.findViewById(R.id.userTime);
			holder.allGet = (TextView) convertView.findViewById(R.id.allGet);
			holder.fans_status = (TextView) convertView.findViewById(R.id.fans_status);
			holder.fans_order = (TextView) convertView.findViewById(R.id.fans_order);
			holder.userHead = (CircleImageView) convertView.findViewById(R.id.userHead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The same default avatar serves as both placeholder and error image, so an empty or
		// failing image URL still shows a head.
		Picasso.with(context).load(mList.get(position).fansImg).placeholder(R.drawable.morentouxiang1).error(R.drawable.morentouxiang1)
		.into(holder.userHead);
		holder.userName.setText(mList.get(position).fansName);
		holder.userTime.setText(mList.get(position).fansTime);
		holder.allGet.setText("￥" + mList.get(position).allGet);
		// When failure is true, an expired marker is added after the expiry time; otherwise only
		// the time is shown.
		if (mList.get(position).failure) {
			holder.fans_status.setText("失效时间："+mList.get(position).failureTime + " 已失效");
		} else {
			holder.fans_status.setText("失效时间："+mList.get(position).failureTime);
		}
		holder.fans_order.setText("返利单数："+mList.get(position).orderNum);
		return convertView;
	}

	private static class ViewHolder {
		private CircleImageView userHead;
		private TextView userName, userTime, allGet;
		private TextView fans_status;
		private TextView fans_order;
	}

}
