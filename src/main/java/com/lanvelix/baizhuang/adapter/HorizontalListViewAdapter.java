package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.FirstClassBean;

import java.util.List;

/**
 * First-level category tabs in the horizontal strip of the classify page ("fenlei") and of the
 * promoter goods page ("tuishou"). The selected tab shows its name and an underline in the page's
 * colour: red on the classify page, gold on the promoter page. Tab 0 starts selected.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private List<FirstClassBean> mList;
	private LayoutInflater mInflater;
	private int selectColor;
	private int selectIndex = 0;

	public HorizontalListViewAdapter(Context context, List<FirstClassBean> data, String type) {
		this.mList = data;
		this.mInflater = LayoutInflater.from(context);
		// Any type other than "tuishou", null included, gets the classify page's red.
		this.selectColor = "tuishou".equals(type) ? 0xFFE5B448 : 0xFFE41135;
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
	 * Marks the tab at position as selected; the caller then calls notifyDataSetChanged.
	 */
	public void setSelectIndex(int position) {
		// There is no range check. An index outside the list leaves every tab unselected.
		selectIndex = position;
	}

	/**
	 * The category id of the tab at position.
	 */
	public int returnClickItemId(int position) {
		return mList.get(position).first_class_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.first_class_item, parent, false);
			viewHolder.first_class_name = (TextView) convertView.findViewById(R.id.first_class_name);
			viewHolder.first_class_mark = convertView.findViewById(R.id.first_class_mark);
			// The underline colour is set only when the row is inflated. selectColor never changes
			// after construction, so recycled rows still carry the right colour.
			viewHolder.first_class_mark.setBackgroundColor(selectColor);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.first_class_name.setText(mList.get(position).first_class_name);
		// Both states are written on every bind, because recycled rows keep the text colour and
		// visibility they had before.
		if (position == selectIndex) {
			viewHolder.first_class_name.setTextColor(selectColor);
			viewHolder.first_class_mark.setVisibility(View.VISIBLE);
		} else {
			viewHolder.first_class_name.setTextColor(0xFF333333);
			// INVISIBLE rather than GONE keeps the underline's space, so a tab does not change
			// height when it is selected.
			viewHolder.first_class_mark.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView first_class_name;
		public View first_class_mark;
	}
}
