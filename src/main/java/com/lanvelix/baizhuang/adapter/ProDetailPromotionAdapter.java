package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.ProDetailBean;

import java.util.List;

/**
 * The promotions of a product: each row shows the promotion's short tag (saleTagName) and its
 * description (tagName), like the promotion rows of the product page. The row whose promotionId
 * equals selectPromotionId is put in the selected state; a null id selects none.
 */
public class ProDetailPromotionAdapter extends BaseAdapter {
	private List<ProDetailBean> mList;
	private LayoutInflater mInflater;
	private String selectPromotionId;

	public ProDetailPromotionAdapter(Context context, List<ProDetailBean> data, String selectPromotionId) {
		this.mList = data;
		this.mInflater = LayoutInflater.from(context);
		this.selectPromotionId = selectPromotionId;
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
			convertView = mInflater.inflate(R.layout.pro_detail_promotion_item, null);
			viewHolder.tag_name = (TextView) convertView.findViewById(R.id.tag_name);
			viewHolder.tag_desc = (TextView) convertView.findViewById(R.id.tag_desc);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null saleTagName or tagName shows as empty text.
		viewHolder.tag_name.setText(mList.get(position).saleTagName);
		viewHolder.tag_desc.setText(mList.get(position).tagName);
		// setSelected drives the row's state-list backgrounds. It is set on every bind so a
		// recycled row drops an old selection. promotionId must not be null; a null
		// selectPromotionId selects no row.
		convertView.setSelected(mList.get(position).promotionId.equals(selectPromotionId));
		return convertView;
	}

	class ViewHolder {
		public TextView tag_name;
		public TextView tag_desc;
	}
}
