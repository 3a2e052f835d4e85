/*
 * Shows the user's lucky-draw entries as a paged pull-to-refresh list with two tabs: type 1,
 * labelled all draws, and type 2, labelled winning record. onCreateView sizes the list and the tab
 * underline, then wires the pull gestures and the tab clicks. onResume reads the stored user and
 * loads page 1. Every request builds the same GET URL from baseUrl, appkey, userId, pageSize,
 * pageNum and type. It passes the shared luckListResponce builder and myHandler to
 * UiUtils.sendHttpRequest; handleMessage later parses that builder into luckList, which the
 * adapter displays.
 */
package com.lanvelix.baizhuang.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.LuckListAdapter;
import com.lanvelix.baizhuang.bean.LuckBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckMineFragment extends Fragment {
	private ImageView message_back_btn;
	private TextView message_title_name;
	private LinearLayout mine_list_none;
	private TextView luck_mine_none_text;
	private ImageView luck_mine_none_icon;
	private TextView luck_mine_all;
	private TextView luck_mine_record;
	private PullToRefreshListView luckDraw_list;
	private String user;
	private String userId = "";
	private String appkey;
	private String baseUrl;
	/**
	 * Each request gets a fresh builder, and handleMessage reads whichever builder this field
	 * points to when the message arrives.
	 */
	private StringBuilder luckListResponce;
	/**
	 * 1-based page number; pull-up raises it, a failed response lowers it back (never below 1),
	 * and page 1 makes the handler replace the list instead of appending.
	 */
	private int pageNum = 1;
	/**
	 * Used both as the request code and as a switch case label, which works because a final field
	 * with a constant initializer is a compile-time constant.
	 */
	private final int luckListStatus = 1;
	private LuckListAdapter adapter;
	/**
	 * The adapter is created on the first successful response; later responses only notify it.
	 */
	private boolean isFirstLoad = true;
	private View act_line;
	/**
	 * Screen size in pixels, filled by getScreenWidthAndHeight before any layout math uses it.
	 */
	private int Height = 0;
	private int Width = 0;
	private int statusBarHeight = 0;
	/**
	 * A page holding fewer items than this is taken to be the last, so pull-up loading is switched
	 * off.
	 */
	private int pageSize = 15;
	private int type = 1;
	/**
	 * The adapter is built over this same list, so clearing or appending here followed by
	 * notifyDataSetChanged updates the screen.
	 */
	private List<LuckBean> luckList = new ArrayList<LuckBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.luck_mine_fragment, container,
				false);
		baseUrl = getActivity().getResources().getString(R.string.baseurl);
		appkey = getActivity().getResources().getString(R.string.appkey);
		message_back_btn = (ImageView) view.findViewById(R.id.message_back_btn);
		message_title_name = (TextView) view
				.findViewById(R.id.message_title_name);
		luck_mine_all = (TextView) view.findViewById(R.id.luck_mine_all);
		luck_mine_record = (TextView) view.findViewById(R.id.luck_mine_record);
		mine_list_none = (LinearLayout) view.findViewById(R.id.mine_list_none);
		luck_mine_none_text = (TextView) view
				.findViewById(R.id.luck_mine_none_text);
		luck_mine_none_icon = (ImageView) view
				.findViewById(R.id.luck_mine_none_icon);
		act_line = view.findViewById(R.id.act_line);
		luckDraw_list = (PullToRefreshListView) view
				.findViewById(R.id.luckDraw_list);
		getScreenWidthAndHeight();
		// Fills the space left below the header, for example 1920 - 72 - 429 = 1419 px when the
		// screen is 1920 px, the status bar 72 px and dipToPx(143) returns 429.
		int view_height = Height - statusBarHeight
				- UiUtils.dipToPx(getActivity(), 143);
		ViewGroup.LayoutParams para = luckDraw_list.getLayoutParams();
		para.height = view_height;
		luckDraw_list.setLayoutParams(para);
		RelativeLayout.LayoutParams paramsSelBg = (RelativeLayout.LayoutParams) act_line
				.getLayoutParams();
		// Places the underline under the first tab: a quarter of the width (270 px on a 1080 px
		// screen) minus 10 dp.
		paramsSelBg.leftMargin = Width / 4
				- UiUtils.dipToPx(getActivity(), 10);
		act_line.setLayoutParams(paramsSelBg);
		// Only the footer labels are set here; setMode also calls this again later.
		setPullToRefreshLable();
		luckDraw_list
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Requests the next page; the handler appends it, or undoes this increment
						// if the call fails.
						pageNum++;
						luckListResponce = new StringBuilder();
						String luckListUrl = baseUrl
								+ "/luckdraw/userapplist?appkey=" + appkey
								+ "&userId=" + userId + "&pageSize="
								+ pageSize + "&pageNo=" + pageNum + "&type="
								+ type;
						UiUtils.sendHttpRequest(luckListUrl, luckListStatus, "GET",
								luckListResponce, myHandler);
					}

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarting at page 1 makes the handler clear the list before adding the
						// new results.
						pageNum = 1;
						luckListResponce = new StringBuilder();
						String luckListUrl = baseUrl
								+ "/luckdraw/userapplist?appkey=" + appkey
								+ "&userId=" + userId + "&pageSize="
								+ pageSize + "&pageNo=" + pageNum + "&type="
								+ type;
						UiUtils.sendHttpRequest(luckListUrl, luckListStatus, "GET",
								luckListResponce, myHandler);
					}
				});
		message_title_name.setText("我的抽奖");
		message_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		luck_mine_all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicking the tab already shown does nothing. Otherwise the underline slides left
				// by half the screen, for example 0 to -540 px on a 1080 px screen, and page 1 of
				// type 1 is loaded.
				if (type != 1) {
					luck_mine_all.setTextColor(0xFFE31436);
					luck_mine_record.setTextColor(0xFF757575);
					moveViewWithAnimation(act_line, 0, -Width / 2, 0, 0, 300, 0, false);
					type = 1;
					pageNum = 1;
					luckListResponce = new StringBuilder();
					String luckListUrl = baseUrl
							+ "/luckdraw/userapplist?appkey=" + appkey
							+ "&userId=" + userId + "&pageSize="
							+ pageSize + "&pageNo=" + pageNum + "&type="
							+ type;
					UiUtils.sendHttpRequest(luckListUrl, luckListStatus, "GET",
							luckListResponce, myHandler);
				}
			}
		});
		luck_mine_record.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirror of the first tab: the underline slides right by half the screen width and
				// page 1 of type 2 is loaded.
				if (type != 2) {
					luck_mine_record.setTextColor(0xFFE31436);
					luck_mine_all.setTextColor(0xFF757575);
					moveViewWithAnimation(act_line, 0, Width / 2, 0, 0, 300, 0, false);
					type = 2;
					pageNum = 1;
					luckListResponce = new StringBuilder();
					String luckListUrl = baseUrl
							+ "/luckdraw/userapplist?appkey=" + appkey
							+ "&userId=" + userId + "&pageSize="
							+ pageSize + "&pageNo=" + pageNum + "&type="
							+ type;
					UiUtils.sendHttpRequest(luckListUrl, luckListStatus, "GET",
							luckListResponce, myHandler);
				}
			}
		});
		return view;
	}

	/**
	 * statusBarHeight stays 0 when the platform's status_bar_height dimension cannot be found.
	 */
	private void getScreenWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Height = dm.heightPixels; // 获取屏幕高度
		Width = dm.widthPixels; // 获取屏幕宽度
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
	}

	/**
	 * 带有动画效果移动view
	 * 
	 * @param view
	 *            需要移动的view
	 * @param xFromDeltaDistance
	 *            X轴起始位置
	 * @param xToDeltaDistance
	 *            X轴结束位置
	 * @param yFromDeltaDistance
	 *            Y轴起始位置
	 * @param yToDeltaDistance
	 *            Y轴结束位置
	 * @param duration
	 *            开始动画到移动到结束位置的时间
	 * @param delay
	 *            开始动画前的等待时间
	 * @param isBack
	 *            动画结束后是否停留在终点位置，false表示停留在动画结束位置，true表示停留动画开始位置
	 */
	public static void moveViewWithAnimation(final View view,
			final float xFromDeltaDistance, final float xToDeltaDistance,
			final float yFromDeltaDistance, final float yToDeltaDistance,
			int duration, int delay, final boolean isBack) {
		// Deltas are pixel offsets from the view's current position, not absolute coordinates.
		TranslateAnimation ani = new TranslateAnimation(xFromDeltaDistance,
				xToDeltaDistance, yFromDeltaDistance, yToDeltaDistance);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.setDuration(duration);
		ani.setStartOffset(delay);
		ani.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The float deltas are truncated to whole pixels, so a fractional distance such as
				// 540.7 moves the view 540 px.
				int deltaX = (int) (xToDeltaDistance - xFromDeltaDistance);
				int deltaY = (int) (yToDeltaDistance - yFromDeltaDistance);
				int layoutX = view.getLeft();
				int layoutY = view.getTop();
				int tempWidth = view.getWidth();
				int tempHeight = view.getHeight();
				// Clearing the animation drops its translation; the view is then placed with
				// layout, so it does not appear offset twice.
				view.clearAnimation();
				if (!isBack) {
					layoutX += deltaX;
					layoutY += deltaY;
					// The margins are moved by the same deltas, so a later layout pass by the
					// parent keeps the view at its new position.
					view.layout(layoutX, layoutY, layoutX + tempWidth,
							layoutY + tempHeight);
					if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
						ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view
								.getLayoutParams();
						lp.leftMargin += deltaX;
						lp.topMargin += deltaY;
						view.setLayoutParams(lp);
					}
				} else {
					// With isBack the view is laid out at its unchanged bounds, so it jumps back
					// to where the animation started.
					view.layout(layoutX, layoutY, layoutX + tempWidth,
							layoutY + tempHeight);
				}
			}
		});
		view.startAnimation(ani);
	}

	private void setPullToRefreshLable() {
		// The (false, true) arguments select only the end (pull-up) loading layout, leaving the
		// pull-down header labels unchanged.
		ILoadingLayout endLoading = luckDraw_list.getLoadingLayoutProxy(false,
				true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("拼命加载中...");
		endLoading.setReleaseLabel("释放加载更多");
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case luckListStatus:
				String data = luckListResponce.toString();
				try {
					JSONObject jsonObject = new JSONObject(data);
					// optInt returns 0 when "result" is missing, so a response without it is
					// handled as a success.
					int result = jsonObject.optInt("result");
					// On a non-zero result the spinner is stopped and pageNum is rolled back, so
					// the next pull-up asks for the same page again.
					if (result != 0) {
						luckDraw_list.onRefreshComplete();
						if (pageNum > 1) {
							pageNum--;
						}
					}
					if (result == 0) {
						JSONArray luckDraws = jsonObject
								.getJSONArray("luckDraws");
						List<LuckBean> newsBeanList = new ArrayList<LuckBean>();
						LuckBean bean = new LuckBean();
						int luckDrawCount = jsonObject
								.optInt("luckDrawCount");
						int obtainLuckDrawCount = jsonObject
								.optInt("obtainLuckDrawCount");
						// The tab captions are rewritten with the totals from every successful
						// response, whatever page or tab it belongs to.
						luck_mine_all.setText("全部抽奖("+ luckDrawCount+")");
						luck_mine_record.setText("中奖纪录("+ obtainLuckDrawCount+")");
						for (int i = 0; i < luckDraws.length(); i++) {
							bean = new LuckBean();
							JSONObject luckDrawItem = luckDraws
									.getJSONObject(i);
							bean.id = luckDrawItem.optInt("id");
							bean.joinCount = luckDrawItem.optInt("joinCount");
							// hasCount is the length of the qualifications array, or 0 when the
							// item has none.
							bean.hasCount = luckDrawItem.optJSONArray("luckDrawQualifications") == null ? 0 : luckDrawItem.optJSONArray("luckDrawQualifications").length();
							bean.status = luckDrawItem.optInt("status");
							bean.imgpath = luckDrawItem.optString("imgpath");
							// nowtime is read from the top-level response, so every bean on a page
							// gets the same value.
							bean.nowTime = jsonObject.optLong("nowtime");
							bean.lastObtainTime = luckDrawItem.optString("lastObtainTime");
							bean.luckDrawInfos = luckDrawItem.optJSONArray("luckDrawInfos");
							bean.title = luckDrawItem.optString("title");
							bean.subTitle = luckDrawItem.optString("subTitle");
							bean.openTime = luckDrawItem.optString("openTime");
							bean.number = luckDrawItem.optString("number");
							newsBeanList.add(bean);
						}
						if (pageNum == 1) {
							luckList.clear();
						}
						luckList.addAll(newsBeanList);
						luckDraw_list.onRefreshComplete();
						// An empty list hides the list view and shows a placeholder whose icon and
						// text depend on the current tab.
						if(luckList.size() == 0){
							mine_list_none.setVisibility(View.VISIBLE);
							luckDraw_list.setVisibility(View.GONE);
							if(type == 1){
								luck_mine_none_icon.setImageResource(R.drawable.luck_cj_none);
								luck_mine_none_text.setText("您还没有参与过抽奖哦~");
							}else if(type == 2){
								luck_mine_none_icon.setImageResource(R.drawable.luck_none);
								luck_mine_none_text.setText("您还没有中奖哦~");
							}
						}else{
							mine_list_none.setVisibility(View.GONE);
							luckDraw_list.setVisibility(View.VISIBLE);
						}
						// A full page, for example 15 items, enables both pull directions; a short
						// page such as 7 items leaves only pull-down refresh.
						if (newsBeanList.size() >= pageSize) {
							luckDraw_list.setMode(Mode.BOTH);
							setPullToRefreshLable();
						} else {
							luckDraw_list.setMode(Mode.PULL_FROM_START);
						}
						if (isFirstLoad) {
							isFirstLoad = false;
							adapter = new LuckListAdapter(
									getActivity(), luckList);
							luckDraw_list.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();

						}
					}
					
				} catch (Exception e) {
					// Any parse or JSON error is handled like a failed result: the spinner is
					// stopped and pageNum is stepped back.
					luckDraw_list.onRefreshComplete();
					if (pageNum > 1) {
						pageNum--;
					}

				}
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// 统计代码
		TCAgent.onPageStart(getActivity(), "抽奖页");
		
		
		// Without a stored user no request is made, and the list keeps whatever it showed before.
		SharedPreferences myPre = getActivity().getSharedPreferences(
				"userInfo", getActivity().MODE_PRIVATE);
		user = myPre.getString("user", "");
		userId = myPre.getString("userId", "");
		if (!user.equals("")) {
			luckListResponce = new StringBuilder();
			// type is kept across pauses, so a resume reloads page 1 of the tab last shown.
			pageNum = 1;
			String luckListUrl = baseUrl + "/luckdraw/userapplist?appkey="
					+ appkey + "&userId=" + userId + "&pageSize=" + pageSize
					+ "&pageNo=" + pageNum + "&type=" + type;
			UiUtils.sendHttpRequest(luckListUrl, luckListStatus, "GET",
					luckListResponce, myHandler);
		}
	}
}
