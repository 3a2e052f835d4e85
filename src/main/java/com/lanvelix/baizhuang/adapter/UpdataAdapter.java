/*
 * Feeds a list widget one text row per update bean, showing its news field. Row views are reused
 * through a holder kept in the view's tag, and the text is set again on every bind.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.UpdataBean;

import java.util.List;

/**
 * Release notes of a new version, one row per note.
 */
public class UpdataAdapter extends BaseAdapter {
	private List<UpdataBean> mList;
	private LayoutInflater mInflater;

	public UpdataAdapter(Context context, List<UpdataBean> data) {
		this.mList = data;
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
			convertView = mInflater.inflate(R.layout.updata_news_item, null);
			viewHolder.updata_news = (TextView) convertView.findViewById(R.id.updata_news);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The list is read by reference, so each row shows what the caller has in the list at the
		// time of this call.
		viewHolder.updata_news.setText(mList.get(position).news);
		return convertView;
	}

	class ViewHolder {
		public TextView updata_news;
	}
}
