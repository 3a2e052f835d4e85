/*
 * Backs a grid of brands in which several can be picked. selectItem holds one value per row, the
 * row's own index when selected or -1 when not, and getView highlights a row when that value
 * equals its position. select_array keeps the selected brand ids in tap order for returnSelectId.
 * sureClickItem snapshots selectItem into sureItem, and cancelClickItem restores that snapshot and
 * rebuilds select_array to match.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.SearchBean;

import java.util.ArrayList;
import java.util.List;

public class SearchBrandAdapter extends BaseAdapter {

	private List<SearchBean> mList;
	Context context;
	private LayoutInflater mInflater;
	/**
	 * Brand ids of the selected rows, in the order they were selected.
	 */
	private List<Integer> select_array = new ArrayList<Integer>();
	/**
	 * Sized once to the list length in the constructor, so it can be indexed by any row position
	 * of that list.
	 */
	private List<Integer> selectItem = new ArrayList<Integer>(); 
	/**
	 * Stays empty until the first sureClickItem call, which cancelClickItem treats as "nothing
	 * confirmed".
	 */
	private List<Integer> sureItem = new ArrayList<Integer>(); ;
	
	public SearchBrandAdapter(Context context, List<SearchBean> list,
			GridView listview) {
		super();
		this.context = context;
		mList = list;
		mInflater = LayoutInflater.from(context);
		
		context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
		
		//初始化选中状态，-1表示未选中
		for (int i = 0; i < list.size(); i++) {
			selectItem.add(-1);
		}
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
			convertView = mInflater.inflate(
					R.layout.search_result_brand_item, null);
			viewHolder.brandName = (TextView) convertView.findViewById(R.id.search_brand_name);
			viewHolder.line = convertView.findViewById(R.id.brand_red_line);
			viewHolder.redGou = (ImageView) convertView.findViewById(R.id.hongGou);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Works because a selected row stores its own index, e.g. selectItem[4] == 4.
		if (position == selectItem.get(position)) {
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.redGou.setVisibility(View.VISIBLE);
			viewHolder.brandName.setTextColor(0xffe31436);
		}else{
			viewHolder.line.setVisibility(View.INVISIBLE);
			viewHolder.redGou.setVisibility(View.INVISIBLE);
			viewHolder.brandName.setTextColor(0xff333333);
		}
		
		viewHolder.brandName.setText(mList.get(position).brand);
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView brandName;
		public View line;
		public ImageView redGou;
	}
	
	/**
	 * Toggles one row: tapping row 2 sets selectItem[2] to 2 and appends its brand id; tapping it
	 * again sets -1 and removes the id.
	 */
	public void setClickItem(int item) {
		if (selectItem.get(item) != item) {
			selectItem.set(item, item);
			select_array.add(mList.get(item).brand_id);
		}else{
			selectItem.set(item, -1);
			// The cast selects remove(Object), so the id value is removed rather than the element
			// at that index.
			select_array.remove((Integer)mList.get(item).brand_id);
		}
	}
	
	public void clearClickItem() {
		
		for (int i = 0; i < selectItem.size(); i++) {
			selectItem.set(i, -1);
		}
		select_array.clear();
	}
	
	/**
	 * Joins the ids with commas in selection order, e.g. ids 5 and 9 give "5,9"; the final
	 * substring drops the trailing comma.
	 */
	public String returnSelectId() {
		String brandIds = "";
		if (select_array.size() > 0) {
			for (int i = 0; i < select_array.size(); i++) {
				brandIds =brandIds + select_array.get(i)+",";
			}
			brandIds =brandIds.substring(0, brandIds.length()-1);
			return brandIds;
		}else{
			return "";
		}
	}
	
	public void sureClickItem() {
		//确定后，把所有的项都加入sure数组中
		sureItem.clear();
		// The snapshot is an element copy, so later toggles in selectItem leave the confirmed
		// state unchanged.
		sureItem.addAll(selectItem);
		for (int i = 0; i < selectItem.size(); i++) {
			System.out.println(selectItem.get(i));
		}
		for (int i = 0; i < sureItem.size(); i++) {
			System.out.println(sureItem.get(i));
		}
	}
	
	/**
	 * Restores the last confirmed row states (none selected if never confirmed) and brings
	 * select_array back in line with the rows shown.
	 */
	public void cancelClickItem() {
		//取消后，把之前选过的项都加到集合中
		if (sureItem.isEmpty()) {
			for (int i = 0; i < selectItem.size(); i++) {
				selectItem.set(i, -1);
			}
		} else {
			selectItem.clear();
			selectItem.addAll(sureItem);
		}
		// Ids of restored rows are appended only if missing, keeping earlier order, and ids of
		// unselected rows are removed.
		for (int i = 0; i < selectItem.size(); i++) {
			Integer id = mList.get(i).brand_id;
			if (selectItem.get(i) == i) {
				if (!select_array.contains(id)) {
					select_array.add(id);
				}
			} else {
				select_array.remove(id);
			}
		}
		for (int i = 0; i < sureItem.size(); i++) {
			System.out.println(sureItem.get(i));
		}
		for (int i = 0; i < selectItem.size(); i++) {
			System.out.println(selectItem.get(i));
		}
	}
	
}
