/*
 * Lists provinces by name; tapping a row saves that province's code and name into the "userInfo"
 * preferences and then starts SelectCity. getView reuses recycled rows through a ViewHolder kept
 * in each view's tag and rebinds the name and click listener on every call.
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
import com.lanvelix.baizhuang.bean.ProvinceBean;
import com.lanvelix.baizhuang.ui.SelectCity;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

	private List<ProvinceBean> mList;
	private LayoutInflater mInflater;
	private int change_num;
	private int wait_change_num;
	private int userId = -1;
	private String token = "";
	Context context;
	private boolean isFirstTime;
	private String baseUrl;
	private StringBuilder response;
	private final int default_realname_num = 1;
	
	/**
	 * Keeps the caller's list, not a copy, and reads the base URL resource once.
	 */
	public ProvinceAdapter(Context context,List<ProvinceBean> data,ListView listView){
		this.context = context;
		this.baseUrl = context.getResources().getString(R.string.baseurl);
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
		final int itemPosition = position;
		// Inflation and the lookups by id happen only for new rows; recycled ones fetch the holder
		// from their tag.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.province_item, null);
			viewHolder.province_text = (TextView)convertView.findViewById(R.id.province_text);
			viewHolder.province_item = (RelativeLayout)convertView.findViewById(R.id.province_item_id);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.province_text.setText(mList.get(position).province);
		// Replacing the listener on each bind makes a recycled row save the province it now shows,
		// through the final itemPosition.
		viewHolder.province_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	            SharedPreferences.Editor editor = myPre.edit();
	            editor.putString("provinceCode",mList.get(itemPosition).code);
	            editor.putString("province",mList.get(itemPosition).province);
				// commit writes synchronously, so both values are stored before SelectCity starts.
				editor.commit();
				Intent intent = new Intent(context,SelectCity.class);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder{
		public TextView province_text;
		public RelativeLayout province_item;
	}

}
