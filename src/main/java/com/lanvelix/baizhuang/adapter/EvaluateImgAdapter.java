/*
 * Shows a list of image items as cells, each either an "add" cell or an image cell with a delete
 * button and an upload overlay. A new layout is inflated on every getView call, so the passed
 * convertView is never reused. Each clickable view gets this adapter as its listener and its list
 * position under tag_evaPosition. onClick then routes the view by its id to the callback's delete,
 * change or add method.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.EvaImgCallback;

import java.util.List;

public class EvaluateImgAdapter extends BaseAdapter implements View.OnClickListener{
	private List<HomeNewsBean> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private EvaImgCallback mCallBack;
	int layoutId;

	public EvaluateImgAdapter(Context ctx, List<HomeNewsBean> list, EvaImgCallback callBack) {
		mContext = ctx;
		mList = list;
		this.mCallBack = callBack;
		mInflater = LayoutInflater.from(ctx);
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
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// The item's isAddEvaImg flag picks the layout, so the add cell can sit at any position in
		// the list rather than only at the end.
		if (mList.get(position).isAddEvaImg) {
			convertView = mInflater.inflate(R.layout.evaluate_img_item_add, null);
			holder.img_test4 = (FrameLayout) convertView.findViewById(R.id.img_test4);
			holder.img_test4.setOnClickListener(this);
			// Storing the position as a tag lets the callback, which gets only the clicked View,
			// map the click back to an index in mList.
			holder.img_test4.setTag(R.id.tag_evaPosition, position);
		} else {
			convertView = mInflater.inflate(R.layout.evaluate_img_item, null);
			holder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
			holder.delete_img_1 = (ImageView) convertView.findViewById(R.id.delete_img_1);
			holder.wrap_1 = (LinearLayout) convertView.findViewById(R.id.wrap_1);
			// The bitmap is set on every call because views are never recycled here, so each cell
			// shows only its own item's image.
			holder.img_1.setImageBitmap(mList.get(position).imgBitmap);
			// Hide the upload overlay once the image has finished uploading
			if (mList.get(position).isUpFinish) {
				holder.wrap_1.setVisibility(View.GONE);
			} else {
				holder.wrap_1.setVisibility(View.VISIBLE);
			}

			// The delete button and the image both carry the same position tag, so their callbacks
			// can act on the same list entry.
			holder.delete_img_1.setOnClickListener(this);
			holder.delete_img_1.setTag(R.id.tag_evaPosition, position);
			holder.img_1.setOnClickListener(this);
			holder.img_1.setTag(R.id.tag_evaPosition, position);
		}
		return convertView;
	}

	class ViewHolder {
		public ImageView img_1, delete_img_1;
		public LinearLayout wrap_1;
		public FrameLayout img_test4;
	}

	@Override
	public void onClick(View v) {

		// Only the three known ids reach the callback; clicks on any other view are ignored.
		switch (v.getId()) {
		case R.id.delete_img_1:
			mCallBack.delete(v);
			break;
		case R.id.img_1:
			mCallBack.change(v);
			break;
		case R.id.img_test4:
			mCallBack.add(v);
			break;
		default:
			break;
		}
	}
}
