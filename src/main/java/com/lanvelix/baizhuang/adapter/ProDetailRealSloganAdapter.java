/*
 * Shows a list of slogans, one per row, each with a copy button that puts that row's slogan on the
 * system clipboard as plain text and shows a toast. getView inflates a row only when no recycled
 * view is passed in, caches its two TextViews in a ViewHolder stored as the view's tag, and
 * rebinds text and click listener on every call.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;

import java.util.List;

public class ProDetailRealSloganAdapter extends BaseAdapter {
	
	private List<HomeNewsBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private ClipData mClipData;
	private ClipboardManager mClipboardManager;

	
	/**
	 * Keeps the caller's list itself, not a copy, and takes the clipboard service once here so
	 * each click can reuse it.
	 */
	public ProDetailRealSloganAdapter(Context context,List<HomeNewsBean> data,WrapListView slogan_list){
		this.mList = data;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		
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
		// A null convertView means a new row must be inflated; otherwise the holder saved in the
		// tag is reused, so the lookups by id run only once per row view.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.pro_detail_slogan_item_, null);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.pro_slogan_text);
			viewHolder.sloganCopy = (TextView)convertView.findViewById(R.id.sloganCopy);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.tvValue.setText(mList.get(position).slogan);
		// The listener is replaced on every bind, so a recycled row copies the slogan of its
		// current position rather than the one it first showed.
		viewHolder.sloganCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Simple test" is only the clip's label; the copied text is the slogan at this
				// position.
				mClipData = ClipData.newPlainText("Simple test", mList.get(position).slogan);
                mClipboardManager.setPrimaryClip(mClipData);
                UiUtils.showToast(mContext.getApplicationContext(), "複制成功！");
			}
		});		
		return convertView;
	}

	class ViewHolder{
		public TextView tvValue;
		public TextView sloganCopy;
	}

}
