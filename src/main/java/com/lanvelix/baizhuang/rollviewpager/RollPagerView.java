/*
 * Hosts a ViewPager that fills the layout and runs auto play with one Runnable on a Handler bound
 * to the thread that builds the view. startPlay removes any pending run and, when the delay is
 * positive and the adapter has more than one page, posts a new one; each run turns a page and
 * calls startPlay again. Touch down, detaching and a zero delay stop the cycle; touch up or
 * cancel, attaching, a new adapter and a new delay start it again. The view is its own page
 * listener, passing each selected page to the hint view, and setAnimationDurtion swaps in a
 * FixedSpeedScroller whose flag the play task raises around its page turn.
 */
package com.lanvelix.baizhuang.rollviewpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A carousel: a ViewPager that turns to the next page every play delay (0 turns auto play off),
 * with an optional HintView at the bottom centre following the current page. Auto play pauses
 * while the pager is touched. A tap on a page goes to the OnItemClickListener.
 */
public class RollPagerView extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private PagerAdapter mAdapter;
	private HintView mHintView;
	private OnItemClickListener mOnItemClickListener;
	private GestureDetector mGestureDetector;
	private FixedSpeedScroller mScroller;
	/**
	 * Read by startPlay on every call, so a new value takes effect at once through setPlayDelay.
	 */
	private int mDelay; // 自动播放间隔（毫秒），0为不自动播放
	private final Handler mHandler = new Handler();

	/**
	 * Re-checks the adapter because it may have changed since the run was posted.
	 */
	private final Runnable mPlayTask = new Runnable() {
		@Override
		public void run() {
			if (mAdapter == null || mAdapter.getCount() <= 1) {
				return;
			}
			// Wraps to the first page after the last; with 3 pages and page 2 showing, (2 + 1) % 3
			// gives 0.
			int next = (mViewPager.getCurrentItem() + 1) % mAdapter.getCount();
			if (mScroller != null) {
				// The flag is up only while setCurrentItem runs, so only the scroll started inside
				// that call takes mDuration; swipes by the user keep the pager's own duration.
				mScroller.mFixed = true;
			}
			mViewPager.setCurrentItem(next, true);
			if (mScroller != null) {
				mScroller.mFixed = false;
			}
			// Posts the next turn, which keeps auto play going until something removes the
			// callback.
			startPlay();
		}
	};

	public RollPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mViewPager = new ViewPager(getContext());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.addOnPageChangeListener(this);
		// This detector only sees events through dispatchTouchEvent, so it catches taps even when
		// a page's children handle the touch.
		mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mOnItemClickListener != null && mAdapter != null && mAdapter.getCount() > 0) {
					mOnItemClickListener.onItemClick(mViewPager.getCurrentItem());
				}
				// The result is not used, because dispatchTouchEvent ignores what the detector
				// returns.
				return false;
			}
		});
	}

	/*
	 * 设置自动播放间隔（毫秒），0为不自动播放
	 */
	public void setPlayDelay(int delay) {
		mDelay = delay;
		startPlay();
	}

	/*
	 * 设置自动翻页动画的时长（毫秒）
	 */
	public void setAnimationDurtion(int duration) {
		// The scroller is installed only once; later calls only change its duration.
		if (mScroller == null) {
			try {
				// ViewPager offers no setter for its page scroller.
				Field field = ViewPager.class.getDeclaredField("mScroller");
				field.setAccessible(true);
				mScroller = new FixedSpeedScroller(getContext(), new DecelerateInterpolator());
				field.set(mViewPager, mScroller);
			} catch (Exception e) {
				e.printStackTrace();
				// On failure the play task finds mScroller null and leaves the flag alone, so
				// auto-play turns use the pager's default duration.
				mScroller = null;
				return;
			}
		}
		mScroller.mDuration = duration;
	}

	public void setAdapter(PagerAdapter adapter) {
		mAdapter = adapter;
		mViewPager.setAdapter(adapter);
		// Rebuilds the hint for the new page count before auto play restarts.
		initHint();
		startPlay();
	}

	/*
	 * 设置页码指示，null为不显示
	 */
	public void setHintView(HintView hintView) {
		// instanceof is false for null, so a null old or new hint removes or adds nothing.
		if (mHintView instanceof View) {
			removeView((View) mHintView);
		}
		mHintView = hintView;
		if (hintView instanceof View) {
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(ALIGN_PARENT_BOTTOM);
			lp.addRule(CENTER_HORIZONTAL);
			// 8 dp in pixels; at density 2 this gives 16.
			lp.bottomMargin = Math.round(8 * getResources().getDisplayMetrics().density);
			addView((View) hintView, lp);
		}
		initHint();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	private void initHint() {
		if (mHintView != null && mAdapter != null) {
			mHintView.initView(mAdapter.getCount(), mViewPager.getCurrentItem());
		}
	}

	private void startPlay() {
		// Removing first keeps at most one pending run, so repeated calls never stack turns.
		mHandler.removeCallbacks(mPlayTask);
		if (mDelay > 0 && mAdapter != null && mAdapter.getCount() > 1) {
			mHandler.postDelayed(mPlayTask, mDelay);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Pauses auto play for as long as the finger is down.
			mHandler.removeCallbacks(mPlayTask);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startPlay();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		startPlay();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending run so no page turns happen while the view is off screen.
		mHandler.removeCallbacks(mPlayTask);
		super.onDetachedFromWindow();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (mHintView != null) {
			mHintView.setCurrent(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * The pager's scroller: page turns made by auto play take the set duration, the others keep
	 * the pager's own.
	 */
	private static class FixedSpeedScroller extends Scroller {
		int mDuration;
		boolean mFixed;

		FixedSpeedScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			super.startScroll(startX, startY, dx, dy, mFixed ? mDuration : duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			// Used when the pager calls the four-argument form; 250 ms is its duration there
			// unless the flag is up.
			super.startScroll(startX, startY, dx, dy, mFixed ? mDuration : 250);
		}
	}
}
