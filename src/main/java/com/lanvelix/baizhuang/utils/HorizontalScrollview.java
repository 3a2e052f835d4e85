package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A HorizontalScrollView filled from an adapter: every item view is laid out in one horizontal
 * row, which is rebuilt when the adapter's data changes.
 */
public class HorizontalScrollview extends HorizontalScrollView {

	private LinearLayout mContainer;
	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 设置适配器，按顺序横向排列所有条目
	 */
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillViews();
		// A new adapter starts at the left end.
		scrollTo(0, 0);
	}

	private void fillViews() {
		if (mContainer == null) {
			// A row given in the layout is used; otherwise one is made.
			if (getChildCount() > 0 && getChildAt(0) instanceof LinearLayout) {
				mContainer = (LinearLayout) getChildAt(0);
			} else {
				// A HorizontalScrollView holds a single child, so anything else is removed first.
				removeAllViews();
				mContainer = new LinearLayout(getContext());
				addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
			mContainer.setOrientation(LinearLayout.HORIZONTAL);
		}
		mContainer.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// Views are built anew, with no convertView, on every change, and all items exist at
			// once.
			mContainer.addView(mAdapter.getView(i, null, mContainer));
		}
	}
}
