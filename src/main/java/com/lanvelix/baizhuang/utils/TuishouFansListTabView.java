/*
 * A horizontally scrolling tab strip paired with a ViewPager: it builds one TextView per title
 * inside an inner LinearLayout, draws a 2dp underline that slides with the pager, and scrolls
 * itself to follow the current page. When a page is selected, or on the first scroll callback, it
 * binds that page's content views into shared fields and requests the page's fans list over HTTP,
 * using the page index as the type. myHandler parses the reply, splits entries into two lists and
 * shows or hides the page's sections. The view fields and nowPosition are overwritten on every
 * page switch, so a reply always fills the page selected last.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.TuishouFansAdapter;
import com.lanvelix.baizhuang.bean.TuishouBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuishouFansListTabView extends HorizontalScrollView
{
	/**
	 * 自定义接口+监听器
	 */
	public interface PageChangeListener
	{
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageSelected(int position);

		public void onPageScrollStateChanged(int state);
	}

	private PageChangeListener onPageChangeListener;

	/**
	 * 设置可见的tab数量
	 */
	private static final int COUNT_DEFAULT_TAB = 3;
	/**
	 * Divides the width in initRectancle, generateTextView and scroll, so it must be nonzero, and
	 * it must be set before the titles are added because tab widths are fixed when each TextView
	 * is created.
	 */
	private int mTabVisibleCount = COUNT_DEFAULT_TAB;

	/**
	 * 获取粉丝列表请求值
	 */
	private final int getFansListStatus = 1;

	/**
	 * 每个Tab的标题
	 */
	private List<String> mTabTitles;
	/**
	 * 容器
	 */
	private LinearLayout linearLayout;

	/**
	 * 绘制高亮的矩形块
	 */
	private Paint mPaint;
	/**
	 * Item宽度
	 */
	private int itemWidth;
	/**
	 * Item高度
	 */
	private int itemHeight;

	/**
	 * 手指滑动时的偏移量
	 */
	private float mTranslationX;

	/**
	 * 前景颜色
	 */
	private int colorTextNormal = 0xff898989;
	/**
	 * Also the underline colour, because mPaint is kept in sync with it in the constructor and in
	 * setItemTextColor.
	 */
	private int colorTextSelected = 0xffb4161d;

	/**
	 * 字体大小
	 */
	private int sizeTextNormal = 20;
	/**
	 * Passed to TextView.setTextSize(float) in resetTextView, so these are sp values applied only
	 * to tabs re-highlighted after a page change.
	 */
	private int sizeTextSelected = 20;

	/**
	 * 底部高亮矩形块
	 */
	private Rect mRect;

	public TuishouFansListTabView(Context context)
	{
		this(context, null);
	}

	public TuishouFansListTabView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		mTabVisibleCount = COUNT_DEFAULT_TAB;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(colorTextSelected);

		// userId stays null when no user is stored or the stored JSON fails to parse, and getData
		// still builds its URL with it.
		myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		userInfo = myPre.getString("user", "");// 获取用户数据
		// 用户已登录
		if(userInfo.length() != 0)
		{
			try
			{
				user = new JSONObject(userInfo);
				userId = user.optString("id");
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
		}

		linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// HorizontalScrollView holds a single child, so every tab goes into this WRAP_CONTENT row,
		// which can grow wider than the view and be scrolled.
		addView(linearLayout, layoutParams);
		// 去除滚动条
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 绘制高亮矩形块
	 */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// The underline is drawn before super.dispatchDraw so the tab text paints over it; the
		// translate moves it to the bottom edge, e.g. a 150px view with a 6px rect draws at y=144.
		canvas.save();
		// 不断改变偏移量，invalidate
		canvas.translate(mTranslationX, getHeight() - itemHeight);
		canvas.drawRect(mRect, mPaint);
		canvas.restore();

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The underline geometry depends on the view width, so it is rebuilt whenever the size
		// changes.
		initRectancle();
	}

	/**
	 * 初始化矩形
	 */
	private void initRectancle()
	{
		// Worked example: width 1080 and 3 visible tabs give itemWidth 360; the rect spans 60 to
		// 300, the middle two thirds of a tab, and at density 3 it is 6px tall.
		itemWidth = getWidth() / mTabVisibleCount;
		// 画笔宽度高度为2dp
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (2 * density);
		// left/top/right/bottom
		mRect = new Rect(itemWidth / 6, 0, itemWidth / 6 * 5, itemHeight);
	}

	/**
	 * 设置可见的Tab数量
	 * 
	 * @param count
	 */
	public void setVisibleTabCount(int count) {
		// Affects only tabs created afterwards and the next size change or scroll; existing
		// TextViews keep their widths.
		this.mTabVisibleCount = count;
	}

	/**
	 * 设置Tab标题内容 可选，view
	 * 
	 * @param datas
	 */
	public void setTabItemTitles(List<String> datas) {
		// A null or empty list is ignored and the existing tabs stay.
		if(datas != null && datas.size() > 0)
		{
			linearLayout.removeAllViews();
			mTabTitles = datas;
			// add titles
			for(String title : mTabTitles)
			{
				// add view
				TextView tv = generateTextView(title);
				linearLayout.addView(tv);
			}
			// 设置用户Item点击回调接口
			setItemClickEvent();
		}
	}
	
	/**
	 * 对外的Tab Item点击ViewPager的ChangePageListener回调接口
	 * 
	 * @param pageChangeListener
	 */
	public void setOnPageChangeListener(PageChangeListener pageChangeListener)
	{
		this.onPageChangeListener = pageChangeListener;
	}
	
	/*
	 * 获取数据
	 */
	private StringBuilder getFansListResponse;
	private LinearLayout progress;
	private LinearLayout no_fans;
	private ScrollView fans_box;
	private LinearLayout canBind;
	private LinearLayout noCanBind;
	private TextView can_bind_title;
	private TextView no_can_bind_title;
	private WrapListView can_bind_fans_list;
	private WrapListView no_can_fans_list;

	private String baseUrl;
	private String appkey;
	// 提示气泡
	private BubbleLayout bubble;
	private ImageView get_tip;
	private void getData(int type){
		getFansListResponse = new StringBuilder();
		// type is the page index, 0 to 2, so each page asks the server for a different list.
		String getFansUrl = baseUrl+"/pushHand/userFansList?userId="+userId+"&type="+type+"&appkey="+appkey;
		// 获取粉丝列表
		UiUtils.sendHttpRequest(getFansUrl, getFansListStatus, "GET", getFansListResponse, myHandler);
	}
	
	
	/**
	 * 对外设置ViewPager
	 * 
	 * @param viewPager
	 */
	private int nowPosition;// 现在选择的这个tab
	private boolean firstLoader = true;
	public ViewPager mViewPager;
	public void setViewPager(final ViewPager viewPager)
	{
		this.mViewPager = viewPager;
		// Replaces whatever page-change listener the pager already had.
		this.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{

				// 设置字体颜色高亮
				resetTextView(position);
				// myHandler reads nowPosition to decide how to split and show the reply, so it
				// must be set before getData.
				nowPosition = position;
				
				/**
				 *设置内容
				 */
				if(position==0){
					
					no_fans = (LinearLayout) viewPager.findViewById(R.id.no_fans);
					canBind = (LinearLayout) viewPager.findViewById(R.id.canBind);
					noCanBind = (LinearLayout) viewPager.findViewById(R.id.noCanBind);
					progress = (LinearLayout) viewPager.findViewById(R.id.progress);
					fans_box = (ScrollView) viewPager.findViewById(R.id.fans_box);

					can_bind_title = (TextView) viewPager.findViewById(R.id.can_bind_title);
					no_can_bind_title = (TextView) viewPager.findViewById(R.id.no_can_bind_title);
					can_bind_fans_list = (WrapListView) viewPager.findViewById(R.id.can_bind_fans_list);
					no_can_fans_list = (WrapListView) viewPager.findViewById(R.id.no_can_fans_list);
				}
				else if(position==1){

					no_fans = (LinearLayout) viewPager.findViewById(R.id.no_fans1);
					canBind = (LinearLayout) viewPager.findViewById(R.id.canBind1);
					noCanBind = (LinearLayout) viewPager.findViewById(R.id.noCanBind1);
					progress = (LinearLayout) viewPager.findViewById(R.id.progress1);
					fans_box = (ScrollView) viewPager.findViewById(R.id.fans_box1);

					can_bind_title = (TextView) viewPager.findViewById(R.id.can_bind_title1);
					no_can_bind_title = (TextView) viewPager.findViewById(R.id.no_can_bind_title1);
					can_bind_fans_list = (WrapListView) viewPager.findViewById(R.id.can_bind_fans_list1);
					no_can_fans_list = (WrapListView) viewPager.findViewById(R.id.no_can_fans_list1);
				}
				else if(position==2){

					no_fans = (LinearLayout) viewPager.findViewById(R.id.no_fans2);
					canBind = (LinearLayout) viewPager.findViewById(R.id.canBind2);
					noCanBind = (LinearLayout) viewPager.findViewById(R.id.noCanBind2);
					progress = (LinearLayout) viewPager.findViewById(R.id.progress2);
					fans_box = (ScrollView) viewPager.findViewById(R.id.fans_box2);

					can_bind_title = (TextView) viewPager.findViewById(R.id.can_bind_title2);
					no_can_bind_title = (TextView) viewPager.findViewById(R.id.no_can_bind_title2);
					can_bind_fans_list = (WrapListView) viewPager.findViewById(R.id.can_bind_fans_list2);
					no_can_fans_list = (WrapListView) viewPager.findViewById(R.id.no_can_fans_list2);
					
					// Only page 2 has the tip icon and bubble; these listeners are set again each
					// time page 2 is selected.
					get_tip = (ImageView) viewPager.findViewById(R.id.get_tip);
					bubble = (BubbleLayout) viewPager.findViewById(R.id.bubble);
					get_tip.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							bubble.setVisibility(View.VISIBLE);
						}
					});
					fans_box.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							bubble.setVisibility(View.GONE);
							// Returning false lets the ScrollView still handle the touch, so
							// scrolling works while the bubble is dismissed.
							return false;
						}
					});
					bubble.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							bubble.setVisibility(View.GONE);
							return false;
						}
					});
				}
				getData(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// 指示器与容器随页面滚动
				scroll(position, positionOffset);
				// 首次滚动时加载当前页数据
				if(firstLoader){
					nowPosition = position;
					no_fans = (LinearLayout) viewPager.findViewById(R.id.no_fans);
					canBind = (LinearLayout) viewPager.findViewById(R.id.canBind);
					noCanBind = (LinearLayout) viewPager.findViewById(R.id.noCanBind);
					progress = (LinearLayout) viewPager.findViewById(R.id.progress);
					fans_box = (ScrollView) viewPager.findViewById(R.id.fans_box);

					can_bind_title = (TextView) viewPager.findViewById(R.id.can_bind_title);
					no_can_bind_title = (TextView) viewPager.findViewById(R.id.no_can_bind_title);
					can_bind_fans_list = (WrapListView) viewPager.findViewById(R.id.can_bind_fans_list);
					no_can_fans_list = (WrapListView) viewPager.findViewById(R.id.no_can_fans_list);
					
					getData(position);
					firstLoader = false;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	public void setCurrentItem(int item)
	{
		if(mViewPager != null)
		{
			mViewPager.setCurrentItem(item);
		}
		// Called even without a pager so the highlight still moves.
		resetTextView(item);
	}

	private void resetTextView(int position)
	{
		for(int i = 0; i < linearLayout.getChildCount(); i++)
		{
			// Assumes every child is a TextView, as setTabItemTitles creates.
			TextView view = (TextView) linearLayout.getChildAt(i);
			view.setTextColor(i == position ? colorTextSelected : colorTextNormal);
			view.setTextSize(i == position ? sizeTextSelected : sizeTextNormal);
		}
	}

	/**
	 * 设置条目的点击事件
	 */
	public void setItemClickEvent()
	{
		int cCount = linearLayout.getChildCount();
		for(int i = 0; i < cCount; i++)
		{
			// A final copy of i for the anonymous listener to capture.
			final int j = i;
			View view = linearLayout.getChildAt(i);
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mViewPager.setCurrentItem(j);
				}
			});
		}
	}

	/**
	 * 根据标题生成我们的TextView
	 * 
	 * @param text
	 * @return
	 */
	private TextView generateTextView(String text)
	{
		TextView tv = new TextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Uses screen width, not view width: 1080px and 3 tabs give 360px per tab.
		lp.width = getScreenWidth() / mTabVisibleCount;
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(colorTextNormal);
		tv.setText(text);
		// The initial 20sp; resetTextView later applies sizeTextNormal and sizeTextSelected.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		tv.setLayoutParams(lp);
		return tv;
	}

	/**
	 * 滑动指示器
	 * 
	 * @param position
	 * @param offset
	 */
	public void scroll(int position, float offset)
	{
		/**
		 * <pre>
		 *  0-1:position=0 ;1-0:postion=0;
		 */
		// 不断改变偏移量，invalidate
		mTranslationX = getWidth() / mTabVisibleCount * (position + offset);

		int tabWidth = getScreenWidth() / mTabVisibleCount;

		// 容器随页面移动
		this.scrollTo((int) ((position - 1 + offset) * tabWidth), 0);

		invalidate();
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// 得到Container,为其child添加点击事件
		int cCount = linearLayout.getChildCount();

		if(cCount == 0)
			return;

		// Gives each existing tab weight 0 and a fixed screen-based width so they do not stretch
		// to fill the row.
		for(int i = 0; i < cCount; i++)
		{
			View view = linearLayout.getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.weight = 0;
			lp.width = getScreenWidth() / mTabVisibleCount;
			view.setLayoutParams(lp);
		}
		// 设置用户Item点击回调接口
		setItemClickEvent();
	}

	/**
	 * 获得屏幕的宽度
	 * 
	 * @return
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Full display width in pixels, independent of this view's layout.
		return outMetrics.widthPixels;
	}

	/**
	 * 设置所有tab item的字体颜色 供外层调用
	 * 
	 * @param nomalColor
	 * @param selectedColor
	 */
	public void setItemTextColor(int nomalColor, int selectedColor)
	{
		colorTextNormal = nomalColor;
		colorTextSelected = selectedColor;
		// Keeps the underline matching the selected text colour.
		mPaint.setColor(colorTextSelected);
	}

	/**
	 * 设置tab item的字体大小
	 * 
	 * @param nomalSize
	 * @param selectedSize
	 */
	public void setItemTextSize(int nomalSize, int selectedSize)
	{
		sizeTextNormal = nomalSize;
		sizeTextSelected = selectedSize;
	}

	/**
	 * 设置tab item的个数
	 * 
	 * @param count
	 */
	public void setItemCount(int count)
	{
		// Same effect as setVisibleTabCount.
		this.mTabVisibleCount = count;
	}
	private int downX;
	private String userInfo;
	private JSONObject user;
	private String userId;
	
	SharedPreferences myPre;
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Start point used to tell the swipe direction on later move events.
			downX = (int) event.getX();
		}
		int currentX = (int) event.getX();
        int scrollX = getScrollX();
        // At the leftmost scroll position a finger moving right, for example from x=100 to x=140,
        // lets the parent intercept; every other case keeps the gesture in this strip.
        if (scrollX == 0) {
            if (currentX > downX) {
                getParent().requestDisallowInterceptTouchEvent(false);
            } else {
            	getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
        	getParent().requestDisallowInterceptTouchEvent(true);
        }
		return super.onTouchEvent(event);
	}

	/**
	 * Entries that cannot be renewed, or every entry on pages 0 and 1.
	 */
	private List<TuishouBean> fansList = new ArrayList<TuishouBean>();
	/**
	 * Only filled on page 2, with entries whose canBind is true.
	 */
	private List<TuishouBean> fansListShixiao = new ArrayList<TuishouBean>();

	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case getFansListStatus:
				// Hidden on any reply, before parsing, so the spinner also goes away on failures.
				progress.setVisibility(View.GONE);
				String fansList_data = getFansListResponse.toString();
				try {
					JSONObject data = new JSONObject(fansList_data);
					int result = data.optInt("result");
					// Only result 0 is handled; other results, or a parse error caught below,
					// leave the lists and views as they were.
					if (result == 0) {
						JSONArray list = data.optJSONArray("list");
						fansList.clear();
						fansListShixiao.clear();
						for (int i = 0; i < list.length(); i++) {
							TuishouBean itemData = new TuishouBean();
							JSONObject user = list.optJSONObject(i).optJSONObject("user");
							if(user!=null){
								itemData.fansImg = user.optString("image");
								itemData.fansName = user.optString("nickname");
							}
							itemData.fansTime = list.optJSONObject(i).optString("bindDate");
							itemData.allGet = list.optJSONObject(i).optString("accumulatedEarnings");
							itemData.failureTime = list.optJSONObject(i).optString("failureTime");
							itemData.failure = list.optJSONObject(i).optBoolean("failure");
							itemData.orderNum = list.optJSONObject(i).optInt("orderNum");
							// Example: on page 2 an entry with canBind true joins fansListShixiao;
							// the same entry on page 0 or 1 joins fansList.
							if (list.optJSONObject(i).optBoolean("canBind")&&nowPosition==2) {
								fansListShixiao.add(itemData);
							}
							else {
								fansList.add(itemData);
							}
						}
						
						//不可绑定总数
						switch (nowPosition) {
						case 0:
							// Pages 0 and 1 show only the total count and hide the renewable
							// section.
							no_can_bind_title.setText("共"+list.length()+"个");
							canBind.setVisibility(View.GONE);
							noCanBind.setVisibility(View.VISIBLE);
							break;
						case 1:
							no_can_bind_title.setText("共"+list.length()+"个");
							canBind.setVisibility(View.GONE);
							noCanBind.setVisibility(View.VISIBLE);
							break;
						case 2:
							// Page 2 labels both groups with their separate counts.
							no_can_bind_title.setText("不可续绑共"+fansList.size()+"个");
							canBind.setVisibility(View.VISIBLE);
							can_bind_title.setText("可续绑共"+fansListShixiao.size()+"个");
							noCanBind.setVisibility(View.VISIBLE);
							break;
						}
						// New adapters are made on every reply, so each list shows only the latest
						// data.
						TuishouFansAdapter adapter = new TuishouFansAdapter(context, fansList);
						no_can_fans_list.setAdapter(adapter);
						TuishouFansAdapter adapter1 = new TuishouFansAdapter(context, fansListShixiao);
						can_bind_fans_list.setAdapter(adapter1);

						// With both lists empty the content box is swapped for the empty-state
						// view.
						if (fansList.size()<=0&&fansListShixiao.size()<=0) {
							fans_box.setVisibility(View.GONE);
							no_fans.setVisibility(View.VISIBLE);
						}
						else if(fansList.size()>0){
							if (fansListShixiao.size()<=0) {
								fans_box.setVisibility(View.VISIBLE);
								no_fans.setVisibility(View.GONE);
								noCanBind.setVisibility(View.VISIBLE);
								canBind.setVisibility(View.GONE);
							}
							else
							{
								fans_box.setVisibility(View.VISIBLE);
								no_fans.setVisibility(View.GONE);
								noCanBind.setVisibility(View.VISIBLE);
								canBind.setVisibility(View.VISIBLE);
							}
						}
						else{
							if (nowPosition==2) {
								fans_box.setVisibility(View.VISIBLE);
								no_fans.setVisibility(View.GONE);
								noCanBind.setVisibility(View.GONE);
								canBind.setVisibility(View.VISIBLE);
							}
							else {
								fans_box.setVisibility(View.GONE);
								no_fans.setVisibility(View.VISIBLE);
							}
						}

					}
				} catch (Exception e) {
					
				}
				break;

			}

		};
	};

	/**
	 * Saved in the constructor; the adapters in myHandler are built with it.
	 */
	private Context context;
}
