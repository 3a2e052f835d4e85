package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.SecondClassBean;

import java.util.List;

/**
 * Second-level categories in the left column of the classify page. The selected row is shown
 * white with red text and a red mark; the others grey. Row 0 starts selected. The ListView
 * showing the rows is passed in by the caller but not needed here.
 */
public class SecondClassAdapter extends BaseAdapter {
	private List<SecondClassBean> mList;
	private LayoutInflater mInflater;
	private int selectIndex = 0;

	public SecondClassAdapter(Context context, List<SecondClassBean> data, ListView listView) {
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

	/**
	 * Marks the row at position as selected; the caller then calls notifyDataSetChanged.
	 */
	public void setSelectIndex(int position) {
		// There is no range check. An index past the end leaves every row unselected.
		selectIndex = position;
	}

	/**
	 * The category id of the row at position (-2 for the brand wall entry).
	 */
	public int returnClickItemId(int position) {
		// The row must exist. A position outside the list throws.
		return mList.get(position).second_class_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.second_class_item, null);
			viewHolder.second_class_mark = convertView.findViewById(R.id.second_class_mark);
			viewHolder.second_class_name = (TextView) convertView.findViewById(R.id.second_class_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.second_class_name.setText(mList.get(position).second_class_name);
		if (position == selectIndex) {
			// The background, text colour and mark are all set on every bind because rows are
			// recycled. This is the same red as the classify page's first-level tabs.
			convertView.setBackgroundColor(0xFFFFFFFF);
			viewHolder.second_class_name.setTextColor(0xFFE41135);
			viewHolder.second_class_mark.setVisibility(View.VISIBLE);
		} else {
			convertView.setBackgroundColor(0xFFF5F5F5);
			viewHolder.second_class_name.setTextColor(0xFF333333);
			// INVISIBLE keeps the mark's width, so the name does not shift when its row is
			// selected.
			viewHolder.second_class_mark.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public View second_class_mark;
		public TextView second_class_name;
	}
}
