/*
 * Feeds a sticky-header grid of brands grouped by the first character of each item's Fpinyin.
 * getView shows the brand logo and name; a click writes brandId and brandName into the "userInfo"
 * preferences and then starts BrandDetail with no extras. That order matters, because the
 * preferences are the only carrier of the choice. getHeaderId and getHeaderView build the group
 * headers from Fpinyin, and getPositionForSelection turns a letter into a grid position for
 * jumping.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.ClassifyBrandBean;
import com.lanvelix.baizhuang.ui.BrandDetail;
import com.lanvelix.baizhuang.utils.RoundImageView;
import com.squareup.picasso.Picasso;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class ClassifyBrandAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	private LayoutInflater mInflater;
	Context context;
	private List<ClassifyBrandBean> mList;

	public ClassifyBrandAdapter(Context context, List<ClassifyBrandBean> data) {
		this.context = context;
		this.mList = data;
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

	// 分类字母出现的位置
	public int getPositionForSelection(char selection) {
		String prevGroup = "";
		int groupCount = 0;
		for (int i = 0; i < mList.size(); i++) {
			// groupCount counts the distinct Fpinyin groups met so far, including the current one;
			// this assumes the list is sorted so each group is contiguous.
			if (!prevGroup.equals(mList.get(i).Fpinyin)) {
				groupCount++;
				prevGroup = mList.get(i).Fpinyin;
			}

			char first = mList.get(i).Fpinyin.toUpperCase().charAt(0);
			if (first == selection) {
				// Returns on the first item whose upper-cased first letter matches, with an offset
				// that grows with the number of groups seen. At i = 5 and groupCount = 2, 5 + 2 ×
				// (2.4 + 0.2) = 10.2, which truncates to 10.
				return (int) (i + (groupCount * (2.4 + 0.1 * groupCount)));
			}
		}
		// An empty list or a letter no item starts with gives -1.
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.brand_item, null);
			viewHolder.brandImg = (RoundImageView) convertView
					.findViewById(R.id.brand_img);
			viewHolder.marginTop = (LinearLayout) convertView
					.findViewById(R.id.marginTop);
			viewHolder.classifyBrandItem = (LinearLayout) convertView
					.findViewById(R.id.classifyBrandItem);
			viewHolder.brandName = (TextView) convertView
					.findViewById(R.id.brand_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Only the first three cells show the top spacer.
		if (position > 2) {
			viewHolder.marginTop.setVisibility(View.GONE);
		} else {
			viewHolder.marginTop.setVisibility(View.VISIBLE);
		}

		String url = mList.get(position).brnadImgUrl;
		// With no URL any pending load is cancelled and the placeholder is shown, so a recycled
		// cell does not keep another brand's image.
		if (url != null && !url.equals("")) {
			Picasso.with(context).load(url)
					.placeholder(R.drawable.zheng_zhangwei)
					.into(viewHolder.brandImg);
		} else {
			Picasso.with(context).cancelRequest(viewHolder.brandImg);
			viewHolder.brandImg.setImageResource(R.drawable.zheng_zhangwei);
		}
		viewHolder.brandName.setText(mList.get(position).brandName);
		viewHolder.classifyBrandItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// commit writes synchronously, so the values are stored before BrandDetail starts
				// and reads them.
				SharedPreferences myPre = context.getSharedPreferences(
						"userInfo", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = myPre.edit();
				editor.putInt("brandWallId", mList.get(position).brandId);
				editor.putString("brandWallName", mList.get(position).brandName);
				// 提交所有的修改
				editor.commit();
				Intent intent = new Intent(context, BrandDetail.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	// 以拼音首字母作为分组头的 id
	@Override
	public long getHeaderId(int position) {
		// The id is the character's code, so 'A' gives 65. Items share a header only if their
		// Fpinyin starts with exactly the same character, case included.
		return mList.get(position).Fpinyin.charAt(0);
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			// Inflating against the parent without attaching keeps the header layout's own layout
			// params.
			convertView = mInflater.inflate(R.layout.brand_header, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView
					.findViewById(R.id.brand_header_text);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		// The header shows the full Fpinyin of the item at this position, not just its first
		// character.
		mHeaderHolder.mTextView.setText(mList.get(position).Fpinyin);
		return convertView;
	}

	private static class ViewHolder {
		public RoundImageView brandImg;
		public TextView brandName;
		public LinearLayout classifyBrandItem;
		public LinearLayout marginTop;
	}

	public static class HeaderViewHolder {
		public TextView mTextView;
	}
}
