/*
 * Binds city beans to rows that show their names. Each row gets a click handler that records the
 * chosen city in the shared "userInfo" preferences and then starts the county screen from the
 * context given to the constructor. Rows are reused through a holder kept in the view's tag, and
 * the list is read by reference on each call.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CityBean;
import com.lanvelix.baizhuang.ui.SelectCounty;

import java.util.List;

/**
 * Lists the cities of a province; tapping one stores its code and name in the "userInfo"
 * preferences and opens the county picker.
 */
public class CityAdapter extends BaseAdapter {

	private List<CityBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Used by the click handler for both the preferences lookup and startActivity.
	 */
	Context context;

	public CityAdapter(Context context, List<CityBean> data, ListView listView){
		this.context = context;
		mList = data;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = new ViewHolder();
		// A final copy, so the anonymous listener reads the position this row was bound for.
		final int itemPosition = position;
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.city_item, null);
			viewHolder.city_text = (TextView)convertView.findViewById(R.id.city_text);
			viewHolder.city_item = (RelativeLayout)convertView.findViewById(R.id.city_item_id);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.city_text.setText(mList.get(position).name);
		// The listener is replaced on every bind, so a recycled row acts on the city it shows now
		// and not on the one it first showed.
		viewHolder.city_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = myPre.edit();
				// Committed before the county screen starts, which reads "cityCode" from preferences.
				editor.putString("cityCode",mList.get(itemPosition).code);
				editor.putString("city",mList.get(itemPosition).name);
				// commit writes synchronously and returns only after the file is updated, unlike
				// apply.
				editor.commit();
				Intent intent = new Intent(context,SelectCounty.class);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	private static class ViewHolder{
		public TextView city_text;
		public RelativeLayout city_item;
	}

}
