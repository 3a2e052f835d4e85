package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.WrapGridView;

import java.util.List;

/**
 * Picture grid of the goods share page: the buyers' photo cells (proDetailRealImgUrl), made square.
 */
public class SharePicAdapter extends ProDetailRealPicAdapter {

	private WrapGridView mGridView;

	/**
	 * gridView must be the grid this adapter is set on; its column width sets the size of every
	 * cell.
	 */
	public SharePicAdapter(Context context, List<HomeNewsBean> data, WrapGridView gridView) {
		super(context, data);
		this.mGridView = gridView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Square tiles: as tall as the grid's column is wide, once the grid has been measured.
		int columnWidth = mGridView.getColumnWidth();
		// The column width is 0 until the grid has been measured. Rows bound before then keep the
		// size given in real_pic_item.
		if (columnWidth > 0) {
			ImageView real_pic_img = (ImageView) view.findViewById(R.id.real_pic_img);
			ViewGroup.LayoutParams para = real_pic_img.getLayoutParams();
			// Only the ImageView's own params are changed, so the row root keeps its layout.
			if (para != null) {
				para.width = columnWidth;
				para.height = columnWidth;
				real_pic_img.setLayoutParams(para);
			}
		}
		return view;
	}
}
