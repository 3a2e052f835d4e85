/*
 * Headers are kept in one list that the wrapper adapter shares by reference, each wrapped in a
 * container that measures itself at the grid's inner width. setAdapter wraps the caller's adapter
 * only when at least one header exists, so adding a header after a plain adapter was set throws.
 * After each measure pass onMeasure pushes the grid's column count into the wrapper, which
 * notifies observers when it changes so the grid recomputes counts and positions. The wrapper
 * registers observers both on itself and on the inner adapter, so changes from either side reach
 * the grid.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views above its items. Each header spans the full width of the grid: it
 * takes the first cell of a row and the other cells of that row are empty placeholders. Headers
 * must be added before setAdapter.
 */
public class HeaderGridView extends GridView {

	/**
	 * Shared with the wrapper adapter, so containers added after setAdapter show up once the
	 * wrapper notifies its observers.
	 */
	private final ArrayList<View> mHeaderViews = new ArrayList<View>();

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * 添加头部视图，须在setAdapter之前调用
	 */
	public void addHeaderView(View v) {
		ListAdapter adapter = getAdapter();
		// Only the wrapper shifts item positions past the header cells, so a plain adapter already
		// in place cannot take a header.
		if (adapter != null && !(adapter instanceof HeaderViewGridAdapter)) {
			throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
		}
		// The container is stored instead of v, so the full-width measuring applies to every
		// header.
		FrameLayout container = new FullWidthFixedViewLayout(getContext());
		container.addView(v);
		mHeaderViews.add(container);
		// The wrapper reads the shared list on each call, so notifying is enough for the grid to
		// recount.
		if (adapter != null) {
			((HeaderViewGridAdapter) adapter).notifyDataSetChanged();
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// With no headers the adapter is set unwrapped and positions are not shifted.
		if (mHeaderViews.size() > 0) {
			HeaderViewGridAdapter wrapper = new HeaderViewGridAdapter(mHeaderViews, adapter);
			int numColumns = getNumColumns();
			// A count of 1 or less leaves the wrapper at its default of 1; onMeasure sets the
			// measured count later.
			if (numColumns > 1) {
				wrapper.setNumColumns(numColumns);
			}
			super.setAdapter(wrapper);
		} else {
			super.setAdapter(adapter);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ListAdapter adapter = getAdapter();
		// Runs after super.onMeasure, when the grid has settled its columns; e.g. 2 headers in 3
		// columns become 6 header cells.
		if (adapter instanceof HeaderViewGridAdapter) {
			((HeaderViewGridAdapter) adapter).setNumColumns(getNumColumns());
		}
	}

	/**
	 * Holds a header and measures it at the grid's inner width rather than the column width.
	 */
	private class FullWidthFixedViewLayout extends FrameLayout {
		FullWidthFixedViewLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid's measured width minus its horizontal padding, e.g. 720 - 16 - 16 = 688 px,
			// instead of the column width the grid offers.
			int targetWidth = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/**
	 * Puts numColumns cells per header (the header, then placeholders) before the wrapped adapter's
	 * items.
	 */
	private static class HeaderViewGridAdapter implements WrapperListAdapter {
		private final DataSetObservable mDataSetObservable = new DataSetObservable();
		private final ListAdapter mAdapter;
		private final ArrayList<View> mHeaderViews;
		private int mNumColumns = 1;

		HeaderViewGridAdapter(ArrayList<View> headerViews, ListAdapter adapter) {
			mAdapter = adapter;
			mHeaderViews = headerViews;
		}

		void setNumColumns(int numColumns) {
			// Kept at least 1 so headerCells and position / mNumColumns stay valid.
			if (numColumns < 1) {
				numColumns = 1;
			}
			// onMeasure calls this on every pass, so notifying only on a real change avoids
			// requesting layout over and over.
			if (mNumColumns != numColumns) {
				mNumColumns = numColumns;
				notifyDataSetChanged();
			}
		}

		void notifyDataSetChanged() {
			mDataSetObservable.notifyChanged();
		}

		private int headerCells() {
			return mHeaderViews.size() * mNumColumns;
		}

		@Override
		public int getCount() {
			return headerCells() + (mAdapter == null ? 0 : mAdapter.getCount());
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headerCells = headerCells();
			// Header cells and their placeholders cannot be clicked or selected.
			if (position < headerCells) {
				return false;
			}
			return mAdapter != null && mAdapter.isEnabled(position - headerCells);
		}

		@Override
		public Object getItem(int position) {
			int headerCells = headerCells();
			if (position < headerCells) {
				return null;
			}
			return mAdapter == null ? null : mAdapter.getItem(position - headerCells);
		}

		@Override
		public long getItemId(int position) {
			int headerCells = headerCells();
			if (mAdapter != null && position >= headerCells) {
				return mAdapter.getItemId(position - headerCells);
			}
			// -1 for header cells, or when no adapter is wrapped.
			return -1;
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter != null && mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerCells = headerCells();
			if (position < headerCells) {
				// Each header owns mNumColumns cells; with 3 columns, position 3 is header 1
				// itself and positions 4 and 5 are its placeholders.
				View headerContainer = mHeaderViews.get(position / mNumColumns);
				if (position % mNumColumns == 0) {
					return headerContainer;
				}
				// The rest of the header's row: an invisible cell as tall as the header.
				if (convertView == null) {
					convertView = new View(parent.getContext());
				}
				convertView.setVisibility(View.INVISIBLE);
				// Uses the header's height from its last layout, so the placeholders match it;
				// before the first layout this is 0.
				convertView.setMinimumHeight(headerContainer.getHeight());
				return convertView;
			}
			// Positions past the header cells exist only when mAdapter is non-null, because
			// getCount adds no items otherwise.
			return mAdapter.getView(position - headerCells, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			int headerCells = headerCells();
			if (position < headerCells) {
				// The header container is ignored by the recycler so it is never handed to another
				// position; placeholders take the extra type numbered after the inner types, e.g.
				// type 2 when the inner adapter has 2 types.
				return position % mNumColumns == 0 ? AdapterView.ITEM_VIEW_TYPE_IGNORE
						: (mAdapter == null ? 0 : mAdapter.getViewTypeCount());
			}
			return mAdapter == null ? AdapterView.ITEM_VIEW_TYPE_IGNORE : mAdapter.getItemViewType(position - headerCells);
		}

		@Override
		public int getViewTypeCount() {
			// One extra type for the placeholders.
			return mAdapter == null ? 1 : mAdapter.getViewTypeCount() + 1;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Registering on both lets notifications from the header list and from the inner
			// adapter reach the same observer.
			mDataSetObservable.registerObserver(observer);
			if (mAdapter != null) {
				mAdapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDataSetObservable.unregisterObserver(observer);
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public boolean isEmpty() {
			// Empty only when there are no headers and no items.
			return (mAdapter == null || mAdapter.isEmpty()) && mHeaderViews.size() == 0;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}
	}
}
