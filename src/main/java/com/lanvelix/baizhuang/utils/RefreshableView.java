package com.lanvelix.baizhuang.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新容器：在布局中包住一个ListView（唯一的子View），代码在它上面加一个隐藏的刷新头。
 * 列表滚到顶部后继续下拉会拉出刷新头，拉过头部高度后松手开始刷新：刷新头停在顶部，
 * PullToRefreshListener.onRefresh()在子线程中执行；刷新完成后在主线程调用finishRefreshing()收起刷新头。
 */
public class RefreshableView extends LinearLayout implements View.OnTouchListener {

	/** 下拉状态 */
	public static final int STATUS_PULL_TO_REFRESH = 0;
	/** 释放立即刷新状态 */
	public static final int STATUS_RELEASE_TO_REFRESH = 1;
	/** 正在刷新状态 */
	public static final int STATUS_REFRESHING = 2;
	/** 刷新完成或未刷新状态 */
	public static final int STATUS_REFRESH_FINISHED = 3;

	/** 刷新头移动动画的时长（毫秒） */
	private static final int SCROLL_DURATION = 200;

	/** 保存上次更新时间的SharedPreferences */
	private static final String UPDATED_AT = "refreshable_view_updated_at";

	/**
	 * 下拉刷新的回调接口
	 */
	public interface PullToRefreshListener {
		/**
		 * 刷新时回调，在子线程中执行，可以做耗时操作；完成后调用finishRefreshing()。
		 */
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	/** 区分不同页面的上次更新时间 */
	private int mId = -1;

	private SharedPreferences preferences;
	private View header;
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView arrow;
	private TextView description;
	private TextView updateAt;
	private MarginLayoutParams headerLayoutParams;

	/** 刷新头完全隐藏时的topMargin（负的头部高度） */
	private int hideHeaderHeight;
	private int currentStatus = STATUS_REFRESH_FINISHED;
	private int lastStatus = currentStatus;
	/** 手指按下时的屏幕纵坐标 */
	private float yDown;
	/** 系统认为是滑动的最小距离 */
	private int touchSlop;
	/** 是否已完成初次布局 */
	private boolean loadOnce;
	/** 当前是否可以下拉（列表已滚动到顶部） */
	private boolean ableToPull;

	public RefreshableView(Context context) {
		this(context, null);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		preferences = context.getSharedPreferences(UPDATED_AT, Context.MODE_PRIVATE);
		header = LayoutInflater.from(context).inflate(R.layout.refreshable_view_header, this, false);
		progressBar = (ProgressBar) header.findViewById(R.id.refreshable_progress_bar);
		arrow = (ImageView) header.findViewById(R.id.refreshable_arrow);
		description = (TextView) header.findViewById(R.id.refreshable_description);
		updateAt = (TextView) header.findViewById(R.id.refreshable_updated_at);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshUpdatedAtValue();
		setOrientation(VERTICAL);
		addView(header, 0);
	}

	/**
	 * 初次布局时把刷新头移出顶部，并给ListView注册触摸监听。
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed && !loadOnce && header.getHeight() > 0 && getChildCount() > 1) {
			hideHeaderHeight = -header.getHeight();
			headerLayoutParams = (MarginLayoutParams) header.getLayoutParams();
			headerLayoutParams.topMargin = hideHeaderHeight;
			header.setLayoutParams(headerLayoutParams);
			listView = (ListView) getChildAt(1);
			listView.setOnTouchListener(this);
			loadOnce = true;
		}
	}

	/**
	 * ListView被触摸时处理下拉刷新的逻辑。返回true时事件不再交给ListView。
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setIsAbleToPull(event);
		if (ableToPull) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				yDown = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float yMove = event.getRawY();
				int distance = (int) (yMove - yDown);
				// 向上滑且刷新头已完全隐藏时，交给ListView处理
				if (distance <= 0 && headerLayoutParams.topMargin <= hideHeaderHeight) {
					return false;
				}
				if (distance < touchSlop) {
					return false;
				}
				if (currentStatus != STATUS_REFRESHING) {
					if (headerLayoutParams.topMargin > 0) {
						currentStatus = STATUS_RELEASE_TO_REFRESH;
					} else {
						currentStatus = STATUS_PULL_TO_REFRESH;
					}
					// 下拉距离减半，有拉动阻力的感觉
					headerLayoutParams.topMargin = (distance / 2) + hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			default:
				if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
					startRefreshing();
				} else if (currentStatus == STATUS_PULL_TO_REFRESH) {
					hideHeader();
				}
				break;
			}
			if (currentStatus == STATUS_PULL_TO_REFRESH
					|| currentStatus == STATUS_RELEASE_TO_REFRESH) {
				updateHeaderView();
				// 下拉时ListView失去焦点，避免被点击的那一项一直处于选中状态
				listView.setPressed(false);
				listView.setFocusable(false);
				listView.setFocusableInTouchMode(false);
				lastStatus = currentStatus;
				return true;
			}
		}
		return false;
	}

	/**
	 * 注册下拉刷新的监听器
	 *
	 * @param listener 监听器
	 * @param id 不同页面用不同的id，分别记录上次更新时间
	 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
		mId = id;
		refreshUpdatedAtValue();
	}

	/**
	 * 刷新完成后调用（主线程），记录更新时间并收起刷新头。
	 */
	public void finishRefreshing() {
		currentStatus = STATUS_REFRESH_FINISHED;
		preferences.edit().putLong(UPDATED_AT + mId, System.currentTimeMillis()).commit();
		hideHeader();
	}

	/**
	 * 根据ListView的滚动位置判断是否可以下拉：第一项完全显示在顶部，或列表为空。
	 */
	private void setIsAbleToPull(MotionEvent event) {
		if (listView == null) {
			ableToPull = false;
			return;
		}
		View firstChild = listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePos = listView.getFirstVisiblePosition();
			if (firstVisiblePos == 0 && firstChild.getTop() == 0) {
				if (!ableToPull) {
					yDown = event.getRawY();
				}
				ableToPull = true;
			} else {
				if (headerLayoutParams.topMargin != hideHeaderHeight) {
					headerLayoutParams.topMargin = hideHeaderHeight;
					header.setLayoutParams(headerLayoutParams);
				}
				ableToPull = false;
			}
		} else {
			// 列表中没有数据，也可以下拉刷新
			if (!ableToPull) {
				yDown = event.getRawY();
			}
			ableToPull = true;
		}
	}

	/**
	 * 刷新头回到顶部，在子线程中回调onRefresh()
	 */
	private void startRefreshing() {
		currentStatus = STATUS_REFRESHING;
		updateHeaderView();
		lastStatus = currentStatus;
		moveHeaderTo(0, null);
		if (mListener != null) {
			final PullToRefreshListener listener = mListener;
			new Thread(new Runnable() {
				@Override
				public void run() {
					listener.onRefresh();
				}
			}).start();
		}
	}

	/**
	 * 收起刷新头
	 */
	private void hideHeader() {
		if (headerLayoutParams == null) {
			return;
		}
		moveHeaderTo(hideHeaderHeight, new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				currentStatus = STATUS_REFRESH_FINISHED;
				updateHeaderView();
				lastStatus = currentStatus;
			}
		});
	}

	/**
	 * 以动画把刷新头的topMargin移到目标值
	 */
	private void moveHeaderTo(int topMargin, AnimatorListenerAdapter endListener) {
		ValueAnimator animator = ValueAnimator.ofInt(headerLayoutParams.topMargin, topMargin);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				headerLayoutParams.topMargin = (Integer) animation.getAnimatedValue();
				header.setLayoutParams(headerLayoutParams);
			}
		});
		if (endListener != null) {
			animator.addListener(endListener);
		}
		animator.start();
	}

	/**
	 * 按当前状态更新刷新头的文字和图标
	 */
	private void updateHeaderView() {
		if (lastStatus != currentStatus) {
			if (currentStatus == STATUS_PULL_TO_REFRESH) {
				description.setText("下拉可以刷新");
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(0);
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_RELEASE_TO_REFRESH) {
				description.setText("释放立即刷新");
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(180);
				progressBar.setVisibility(View.GONE);
			} else if (currentStatus == STATUS_REFRESHING) {
				description.setText("正在刷新…");
				progressBar.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.GONE);
			} else {
				description.setText("下拉可以刷新");
				arrow.setVisibility(View.VISIBLE);
				arrow.setRotation(0);
				progressBar.setVisibility(View.GONE);
			}
			refreshUpdatedAtValue();
		}
	}

	/**
	 * 显示上次更新时间
	 */
	private void refreshUpdatedAtValue() {
		long lastUpdateTime = preferences.getLong(UPDATED_AT + mId, -1);
		if (lastUpdateTime == -1) {
			updateAt.setText("暂未更新过");
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			updateAt.setText("上次更新于 " + sdf.format(new Date(lastUpdateTime)));
		}
	}
}
