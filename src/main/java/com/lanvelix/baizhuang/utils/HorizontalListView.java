/*
 * Attached children cover adapter positions mLeftViewIndex + 1 up to mRightViewIndex - 1, and the
 * first child starts at mDisplayOffset. A GestureDetector fed from dispatchTouchEvent moves mNextX
 * on drags and starts the Scroller on flings. Each onLayout clamps mNextX to 0..mMaxX, turns the
 * change into dx, detaches views that leave either edge into mRemovedViewQueue, fills gaps from
 * the adapter with queued views as convertViews, and lays the row out again. While a fling runs,
 * layout is reposted each pass, and a data change rebuilds the row at the old scroll position.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that lays its adapter's views out in one row and scrolls horizontally (drag and fling).
 * Only the visible views are attached; views scrolled out are reused as convertViews. A tap on an
 * item goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mLeftViewIndex = -1; // 左侧第一个未显示条目的位置
	private int mRightViewIndex = 0; // 右侧下一个要显示条目的位置
	private int mCurrentX; // 上次布局时的滚动位置
	private int mNextX; // 要滚动到的位置
	/**
	 * Stays at MAX_VALUE, so right scrolling is unbounded, until fillListRight adds the adapter's
	 * last item.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private int mDisplayOffset; // 第一个显示条目左边相对本视图的偏移
	private boolean mDataChanged;
	private float mDownX;
	private boolean mIsBeingDragged;
	/**
	 * Pixels of horizontal movement after which onInterceptTouchEvent takes the gesture from the
	 * children.
	 */
	private final int mTouchSlop;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Views removed from the row, or used for measuring, wait here and are passed to getView as
	 * convertViews in first-in, first-out order.
	 */
	private final Queue<View> mRemovedViewQueue = new LinkedList<View>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Keeps the scroll position: onLayout rebuilds the children from the current offset.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Invalidated data starts the list over from position 0.
			reset();
			invalidate();
			requestLayout();
		}
	};

	/**
	 * Posting defers the request until the running layout pass has finished, so the next fling
	 * step gets its own layout.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Touching stops a running fling; returning true lets the detector go on to report
				// scrolls and flings.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so dragging 30 px left raises
				// mNextX by 30 and the content follows the finger.
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling (negative velocity) must raise the
				// scroll position; the fling is bounded by 0 and mMaxX.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight() && e.getY() >= child.getTop()
							&& e.getY() < child.getBottom()) {
						// Child i shows position mLeftViewIndex + 1 + i; e.g. with mLeftViewIndex
						// 4, child 2 is position 7.
						int position = mLeftViewIndex + 1 + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// A new adapter always starts at position 0 with no reused views.
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		mLeftViewIndex = -1;
		mRightViewIndex = 0;
		mDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRemovedViewQueue.clear();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			// Without a fixed height the row is as tall as its first item.
			int childHeight = 0;
			if (mAdapter != null && mAdapter.getCount() > 0) {
				// Measures position 0, reusing a queued view, then puts that view back so the next
				// fill can reuse it.
				View child = mAdapter.getView(0, mRemovedViewQueue.poll(), this);
				measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				childHeight = child.getMeasuredHeight();
				mRemovedViewQueue.offer(child);
			}
			childHeight += getPaddingTop() + getPaddingBottom();
			// AT_MOST takes the smaller value, e.g. a 300 px limit with a 120 px item and 20 px
			// padding gives 140.
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, childHeight) : childHeight;
		}
		setMeasuredDimension(width, height);
	}

	private void measureItem(View child, int parentHeightSpec) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		// Width is unspecified so each item takes its own width; height follows the parent spec
		// minus the vertical padding.
		int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width);
		int heightSpec = getChildMeasureSpec(parentHeightSpec, getPaddingTop() + getPaddingBottom(), params.height);
		child.measure(widthSpec, heightSpec);
	}

	private void addAndMeasureChild(View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// addViewInLayout with true adds without requesting another layout; viewPos -1 appends at
		// the right and 0 prepends at the left.
		addViewInLayout(child, viewPos, params, true);
		// Items are measured against this view's current height, taken as exact.
		measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Rebuild the visible items at the same scroll position.
			int oldCurrentX = mCurrentX;
			for (int i = 0; i < getChildCount(); i++) {
				mRemovedViewQueue.offer(getChildAt(i));
			}
			removeAllViewsInLayout();
			mLeftViewIndex = -1;
			mRightViewIndex = 0;
			mDisplayOffset = 0;
			mCurrentX = 0;
			mMaxX = Integer.MAX_VALUE;
			mNextX = oldCurrentX;
			mDataChanged = false;
		}
		// Advances a running fling and makes its current x the target.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// Hitting either end stops the fling; while mMaxX is still unknown, only the left end
		// applies.
		if (mNextX <= 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX >= mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}

		// dx is how far the children move; e.g. mCurrentX 100 and mNextX 130 give -30, shifting
		// every child 30 px left.
		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		// More fling steps remain, so another layout is posted.
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	private void fillList(int dx) {
		int edge = 0;
		// Right-side filling starts at the last child's right edge, or at 0 when the row is empty.
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillListRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillListLeft(edge, dx);
	}

	private void fillListRight(int rightEdge, int dx) {
		// Adds items while the next slot, shifted by dx, still starts inside the width and
		// positions remain.
		while (rightEdge + dx < getWidth() && mRightViewIndex < mAdapter.getCount()) {
			View child = mAdapter.getView(mRightViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			if (mRightViewIndex == mAdapter.getCount() - 1) {
				// mCurrentX + rightEdge is the content's right end in scroll terms; e.g. 0 + 1000
				// with a 720 px width gives 280, and content narrower than the view gives 0.
				mMaxX = Math.max(0, mCurrentX + rightEdge - getWidth());
			}
			mRightViewIndex++;
		}
	}

	private void fillListLeft(int leftEdge, int dx) {
		// Prepends earlier positions while the shifted left edge is still inside the view; each
		// width is taken from mDisplayOffset so positionItems starts further left.
		while (leftEdge + dx > 0 && mLeftViewIndex >= 0) {
			View child = mAdapter.getView(mLeftViewIndex, mRemovedViewQueue.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			mLeftViewIndex--;
			mDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		// A left child whose right edge after the shift is at or before 0 is detached; its width
		// is added to mDisplayOffset so the children after it keep their places.
		while (child != null && child.getRight() + dx <= 0) {
			mDisplayOffset += child.getMeasuredWidth();
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mLeftViewIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A right child starting at or past the width is detached, and mRightViewIndex steps back
		// so that position is fetched again later.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			mRemovedViewQueue.offer(child);
			removeViewInLayout(child);
			mRightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			// Children are laid out side by side from the shifted offset, each at its measured
			// size.
			mDisplayOffset += dx;
			int left = mDisplayOffset;
			int top = getPaddingTop();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, top, left + childWidth, top + child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event reaches the detector before normal dispatch, including events that children
		// go on to consume.
		mGesture.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				// A horizontal drag belongs to this list, not to its items or a vertical parent.
				mIsBeingDragged = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		default:
			break;
		}
		// Once true, the children get a cancel and the rest of the gesture comes to this view.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The gesture detector, fed in dispatchTouchEvent, does the scrolling.
		return true;
	}
}
