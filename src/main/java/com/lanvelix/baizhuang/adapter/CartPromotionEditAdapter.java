/*
 * Feeds a list widget one row per promotion bean, reusing row views through a holder kept in each
 * view's tag, so the two child views are looked up only when a row is first inflated. The selected
 * id is fixed when the adapter is built, so showing a different choice needs a new adapter. The
 * list is read by reference on every call.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.ProDetailBean;

import java.util.List;

/**
 * The promotions a cart item can join, shown by their name (ProDetailBean.address). The row whose
 * promotionId equals selectPromotionId, the one the item is in now, has the red tick; the others
 * the empty circle.
 */
public class CartPromotionEditAdapter extends BaseAdapter {
	private List<ProDetailBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Compared with equals against each row's promotionId, so a null value here matches no row.
	 */
	private String selectPromotionId;

	public CartPromotionEditAdapter(Context context, List<ProDetailBean> data, String selectPromotionId) {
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
			convertView = mInflater.inflate(R.layout.cart_promotion_edit_item, null);
			viewHolder.promotion_edit_name = (TextView) convertView.findViewById(R.id.promotion_edit_name);
			viewHolder.promotion_edit_sel = (ImageView) convertView.findViewById(R.id.promotion_edit_sel);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row arrives with its holder in the tag, so both the name and the icon
			// below must be set on every bind, or a reused row would keep the previous promotion's
			// text and tick.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.promotion_edit_name.setText(mList.get(position).address);
		// promotionId is the receiver of equals, so every bean needs a non-null id.
		if (mList.get(position).promotionId.equals(selectPromotionId)) {
			viewHolder.promotion_edit_sel.setImageResource(R.drawable.address_gou_sel);
		} else {
			viewHolder.promotion_edit_sel.setImageResource(R.drawable.ic_unselected);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView promotion_edit_name;
		public ImageView promotion_edit_sel;
	}
}
