/*
 * Lays a row of TextView tabs inside a horizontal scroll view and draws an indicator bar under the
 * tab of the current page. setViewPager installs a page listener: scrolling moves the bar and the
 * row, and selecting a page recolours the tabs and calls getData. getData reads userId and token
 * from "userInfo" and requests listPath with type unused on page 0 or invalid on page 1, each into
 * its own buffer under its own code. myHandler then passes that buffer to showList with the
 * ListView and empty box of that page, found by id inside the pager; showList builds the list
 * through listAdapter, which subclasses can override together with listPath.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CouponAdapter;
import com.lanvelix.baizhuang.bean.CouponBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券的Tab：与ViewPager关联，绘制选中Tab下的指示条；
 * 选中某页时从后台加载该页的优惠券（第0页未使用，第1页已过期）。
 * 折扣卡的Tab（CouponCardListTabView）只换了列表的路径和显示。
 */
public class CouponListTabView extends HorizontalScrollView {
	public ViewPager mViewPager;
	private LinearLayout linearLayout;
	/**
	 * Left edge of the indicator in pixels; set by scroll, read by dispatchDraw.
	 */
	private float mTranslationX;
	/**
	 * Passed to setTextSize(int), which reads them as sp.
	 */
	private int sizeTextNormal = 20;
	private int sizeTextSelected = 20;
	/**
	 * 默认设置的可见tab个数
	 */
	private static final int COUNT_DEFAULT_TAB = 2;
	/**
	 * Divides both the tab width and the indicator step, so setItemCount must come before
	 * setTabItemTitles to affect the tab widths.
	 */
	private int mTabVisibleCount = COUNT_DEFAULT_TAB;

	private int colorTextNormal = 0xff898989;// 默认文字颜色
	private int colorTextSelected = 0xffb4161d;// 默认选中的文字颜色

	private Rect mRect;
	private Paint mPaint;
	private Context mContext;

	private final int coupon_unused_num = 1;// 未使用
	private final int coupon_invalid_num = 2;// 已过期
	private StringBuilder response_unused;
	private StringBuilder response_invalid;

	private String baseUrl;
	private String appkey;
	/**
	 * Makes the first onPageScrolled after setViewPager load the page shown, which gets no
	 * onPageSelected.
	 */
	private boolean firstLoader = true;

	// 添加布局文件时使用
	public CouponListTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(colorTextSelected);

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(linearLayout, params);
		// 设置不显示滚动条
		setHorizontalScrollBarEnabled(false);
	}

	// 代码生成时使用
	public CouponListTabView(Context context) {
		this(context, null);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// 绘制指示器
		canvas.save();
		// Moves the canvas to the bar's position: mTranslationX across, and down to itemHeight
		// above the bottom edge.
		canvas.translate(mTranslationX, getHeight() - itemHeight);// 画布位移到当前指示器位置
		canvas.drawRect(mRect, mPaint);
		canvas.restore();

		// Children are drawn after the bar, so the tab text lies on top of it.
		super.dispatchDraw(canvas);
	}

	private int itemWidth;
	private int itemHeight;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The indicator rectangle depends on the view's width, so it is rebuilt on every size
		// change.
		initRectancle();
	}

	/**
	 * 设置tab的标题内容
	 */
	public void setTabItemTitles(List<String> datas) {
		// 如果传入的list有值，则先移除已有的tab
		if (datas != null && datas.size() > 0) {
			// A null or empty list keeps the tabs that were there.
			linearLayout.removeAllViews();
			for (String title : datas) {
				linearLayout.addView(generateTextView(title));
			}
			// 设置item的click事件
			setItemClickEvent();
		}
	}

	/**
	 * 设置关联的ViewPager。每次调用都视为新的页面，首次滚动时重新加载当前页。
	 */
	public void setViewPager(final ViewPager mViewPager) {
		this.mViewPager = mViewPager;
		// Each new pager loads its first page again on its first scroll.
		firstLoader = true;
		// setOnPageChangeListener replaces any listener set on the pager earlier.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// 设置字体颜色高亮
				resetTextView(position);
				// Each selection requests the page again, so switching back reloads the list.
				getData(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 滚动
				scroll(position, positionOffset);
				// 初始显示的页面不会回调onPageSelected，首次滚动（首次布局）时加载
				if (firstLoader) {
					firstLoader = false;
					getData(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * 加载某一页的优惠券：第0页 type=unused，第1页 type=invalid
	 */
	private void getData(int position) {
		SharedPreferences myPre = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String userId = myPre.getString("userId", "");
		String token = myPre.getString("token", "");
		// userId and token are read each time, so a login or logout between loads is picked up.
		String url = baseUrl + listPath() + "?userId=" + userId + "&appkey=" + appkey + "&token=" + token;
		if (position == 0) {
			// Separate codes and buffers let the replies of both pages be in flight together
			// without mixing.
			response_unused = new StringBuilder();
			UiUtils.sendHttpRequest(url + "&type=unused", coupon_unused_num, "GET", response_unused, myHandler);
		} else if (position == 1) {
			response_invalid = new StringBuilder();
			UiUtils.sendHttpRequest(url + "&type=invalid", coupon_invalid_num, "GET", response_invalid, myHandler);
		}
	}

	// 设置当前的item
	public void setCurrentItem(int i) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(i);
		}
		// Runs even without a pager, so the tab colours follow i either way.
		resetTextView(i);
	}

	/**
	 * 重置颜色
	 */
	private void resetTextView(int pos) {
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			TextView view = (TextView) linearLayout.getChildAt(i);
			view.setTextColor(i == pos ? colorTextSelected : colorTextNormal);
			view.setTextSize(i == pos ? sizeTextSelected : sizeTextNormal);
		}
	}

	public void setItemClickEvent() {
		int cCount = linearLayout.getChildCount();

		for (int i = 0; i < cCount; i++) {
			final int j = i;
			View view = linearLayout.getChildAt(i);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only selects the page; the pager's listener then recolours the tabs and
					// loads the data.
					mViewPager.setCurrentItem(j);
				}
			});
		}
	}

	/**
	 * 根据标题生成我们的TextView
	 */
	private TextView generateTextView(String text) {
		TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Each tab is the screen width over the visible count; with 1080 px and 2 tabs, 540 px.
		lp.width = getScreenWidth() / mTabVisibleCount;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(colorTextNormal);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setLayoutParams(lp);
		return tv;
	}

	private void initRectancle() {
		// With a 1080 px view and 2 tabs: itemWidth 540, and at density 2 itemHeight 4 px.
		itemWidth = getWidth() / mTabVisibleCount;
		itemHeight = (int) (getResources().getDisplayMetrics().density * 2);
		// 初始化我们的矩形
		mRect = new Rect(itemWidth / 6, 0, itemWidth / 6 * 5, itemHeight);
	}

	/**
	 * 指示器跟随页面滚动，以及容器滚动
	 */
	public void scroll(int position, float offset) {
		// getWidth() / mTabVisibleCount is integer division before the offset is applied; with
		// width 1080, position 0 and offset 0.5, the bar starts at 270 px.
		mTranslationX = getWidth() / mTabVisibleCount * (position + offset);
		int tabWidth = getScreenWidth() / mTabVisibleCount;

		// 容器滚动，使当前tab前保留一个tab的位置
		this.scrollTo((int) ((position - 1 + offset) * tabWidth), 0);

		invalidate();
	}

	/**
	 * 获得屏幕的宽度
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics.widthPixels;
	}

	public void setItemTextColor(int nomalColor, int selectedColor) {
		this.colorTextNormal = nomalColor;
		this.colorTextSelected = selectedColor;
		mPaint.setColor(colorTextSelected);
	}

	public void setItemTextSize(int nomalSize, int selectedSize) {
		this.sizeTextNormal = nomalSize;
		this.sizeTextSelected = selectedSize;
	}

	public void setItemCount(int count) {
		this.mTabVisibleCount = count;
	}

	private int downX;
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(ev.getAction()==MotionEvent.ACTION_DOWN){
			// Only set on ACTION_DOWN; later events compare their x against it.
			downX = (int) ev.getX();
		}
		int curX = (int) ev.getX();
		// 在最左端向右滑时交给父容器，其余情况自己处理
		if(this.getScrollX()==0&&curX>downX){
			getParent().requestDisallowInterceptTouchEvent(false);
		}else{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}

	/** The backend path of the two pages' lists. */
	protected String listPath() {
		// CouponCardListTabView overrides this with its own path.
		return "/user/coupon";
	}

	/** The adapter that shows the list of one page's answer; isUsed is true on the second page. */
	protected BaseAdapter listAdapter(JSONObject answer, boolean isUsed) throws JSONException {
		List<CouponBean> couponList = new ArrayList<CouponBean>();
		JSONObject couponListObj = answer.optJSONObject("couponList");
		JSONArray list = couponListObj == null ? null : couponListObj.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject couponObj = list.getJSONObject(i);
				CouponBean couponBean = new CouponBean();
				couponBean.id = couponObj.optInt("id");
				couponBean.coupon_id = couponObj.optInt("couponId");
				couponBean.name = couponObj.optString("name");
				couponBean.condition = couponObj.optString("condition");
				couponBean.description = couponObj.optString("description");
				couponBean.type = couponObj.optInt("type");
				couponBean.pointer = couponObj.optInt("pointer");
				couponBean.money = couponObj.optString("money");
				couponBean.flag = couponObj.optInt("flag");
				couponBean.stamper = couponObj.optString("stamper");
				couponBean.validTime = couponObj.optString("validTime");
				// 只显示日期部分
				couponBean.invalidTime = couponObj.optString("invalidTime").split(" ")[0];
				couponList.add(couponBean);
			}
		}
		// Each call makes a new adapter, so every reply replaces the page's list.
		return new CouponAdapter(mContext, couponList);
	}

	/**
	 * 把返回的列表放进对应页面的ListView，列表为空时显示无内容的提示
	 */
	private void showList(String data, ListView listView, LinearLayout noneBox, boolean isUsed) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			// optInt gives 0 for a missing "result", which is handled as success.
			int result = jsonObject.optInt("result");
			if (result == 0) {
				// Calls the overridable hook, so a subclass decides how the reply becomes rows.
				BaseAdapter adapter = listAdapter(jsonObject, isUsed);
				listView.setAdapter(adapter);
				listView.setDividerHeight(0);
				// An empty list hides the ListView and shows the page's empty box.
				if (adapter.getCount() == 0) {
					listView.setVisibility(View.GONE);
					noneBox.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					noneBox.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case coupon_unused_num:
				// The ListView and empty box are looked up inside the pager by id, so they are
				// found only while that page's view is inside the pager.
				showList(response_unused.toString(),
						(ListView) mViewPager.findViewById(R.id.coupon_not_used_list),
						(LinearLayout) mViewPager.findViewById(R.id.coupon_not_used_none), false);
				break;
			case coupon_invalid_num:
				// The second page passes isUsed true, so its items take the used or expired style.
				showList(response_invalid.toString(),
						(ListView) mViewPager.findViewById(R.id.coupon_used_list),
						(LinearLayout) mViewPager.findViewById(R.id.coupon_used_none), true);
				break;
			default:
				break;
			}
		}
	};
}
