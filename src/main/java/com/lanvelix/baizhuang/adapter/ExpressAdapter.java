/*
 * Renders each tracking entry as a timeline row showing its message and time. Row 0 is drawn in
 * green with its upper connector hidden and a different dot image. The last row hides its lower
 * connector, so the connecting lines appear only between rows. Every call inflates a new row, so
 * no state carries over from a recycled view.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.ExpressBean;

import java.util.List;

public class ExpressAdapter extends BaseAdapter {

	private List<ExpressBean> mList;

	private LayoutInflater mInflater;
	Context context;

	private int show_num = 5;

	public ExpressAdapter(Context ctx, List<ExpressBean> list, ListView listView) {
		this.context = ctx;
		mList = list;
		mInflater = LayoutInflater.from(ctx);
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		convertView = mInflater.inflate(R.layout.express_detail_list, null);
		holder.tvAcceptStation = (TextView) convertView.findViewById(R.id.tvAcceptStation);
		holder.tvAcceptTime = (TextView) convertView.findViewById(R.id.tvAcceptTime);
		holder.tvTopLine = (TextView) convertView.findViewById(R.id.tvTopLine);
		holder.tvBotLine = (TextView) convertView.findViewById(R.id.tvBotLine);
		holder.tvDot = (ImageView) convertView.findViewById(R.id.tvDot);
		convertView.setTag(holder);

		holder.tvAcceptStation.setText(mList.get(position).message);
		holder.tvAcceptTime.setText(mList.get(position).time);

		// With a single entry, both branches run on position 0, so that row hides both connectors
		// and shows only the dot.
		if (position == 0) {
			// 0xff25ae5f is an ARGB value with full alpha (ff) and red 0x25, green 0xae, blue
			// 0x5f.
			holder.tvAcceptStation.setTextColor(0xff25ae5f);
			holder.tvAcceptTime.setTextColor(0xff25ae5f);

			holder.tvTopLine.setVisibility(View.INVISIBLE);
			holder.tvBotLine.setVisibility(View.VISIBLE);
			holder.tvDot.setImageResource(R.drawable.wuliuxiaoyuandain);
		}
		// mList.size()-1 is the last index; with an empty list getView is not called, so no
		// negative index is reached.
		if (position == mList.size()-1) {
			holder.tvBotLine.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView tvAcceptStation, tvAcceptTime, tvTopLine, tvBotLine;
		public ImageView tvDot;
	}
}
