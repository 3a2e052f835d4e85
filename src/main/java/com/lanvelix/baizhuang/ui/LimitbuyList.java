/*
 * Shows the flash-sale time slots of one template as a horizontal strip, or as a single panel when
 * there is one slot, with a countdown and a paged product list for the selected slot. onCreate
 * reads the slot id, template id, scroll position and title from the intent extras, then requests
 * the slot list; every HTTP reply comes back to myHandler, which switches on the message code. The
 * slot reply builds the strip, marks the default slot and calls getTimePro; the product reply
 * fills limitProBeanList page by page; the reminder reply updates one row. timenow is advanced by
 * the countdown timer, and the static nowIndex, canClickAgain and isStart are shared by the slot
 * click handler, the static animation method and the product parser.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.LimitProAdapter;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.utils.LimitCallback;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时购列表
 */
public class LimitbuyList extends Activity implements LimitCallback {
	/**
	 * Most slots that share the screen width; with more slots the strip scrolls, for example six
	 * slots on a 1080 px screen get 1080/4 = 270 px each.
	 */
	private final int maxLength = 4;
	/**
	 * Message codes passed to UiUtils.sendHttpRequest and switched on in myHandler, so each must
	 * be distinct.
	 */
	private final int getLimitStatus = 1;
	private final int getLimitProStatus = 2;
	private final int setTipStatus = 3;
	private ListView limitBuyList;
	private SmartRefreshLayout refreshLayout;
	/**
	 * The adapter's backing list: it is cleared when pageNo is 1 and appended to otherwise, and a
	 * reminder reply edits a single entry in place.
	 */
	private List<CollectBean> limitProBeanList = new ArrayList<CollectBean>();
	private LimitProAdapter limitProAdapter;
	/**
	 * 时间
	 */
	private TextView timeDaojishi;
	/**
	 * 倒计时时分秒
	 */
	private TextView home_timeout_hour;
	/**
	 * 倒计时时分秒
	 */
	private TextView home_timeout_min;
	/**
	 * 倒计时时分秒
	 */
	private TextView home_timeout_sec;
	/**
	 * 当前活动的名称 是否开始距离
	 */
	private TextView nowTimeStatus;
	/**
	 * 顶部标题
	 */
	private TextView title_name;
	/**
	 * 时间轴
	 */
	private LinearLayout time_item_box;
	/**
	 * Countdown container in the main layout, shown or hidden by the state of the selected slot.
	 */
	private LinearLayout timeBoxDaojishi;

	private TextView time_start_time;
	/**
	 * 时间轴
	 */
	private TextView time_status;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 半原图片选中
	 */
	private View sel_time_bg;
	/**
	 * 顶部白色背景
	 */
	private View time_box_white_bg;
	
	/**
	 * 顶部时间list
	 */
	private static LinearLayout limitbuy_time_box;
	/**
	 * 横向时间条
	 */
	private HorizontalScrollView scrollBox;
	/**
	 * 左侧占位图标
	 */
	private RelativeLayout timesMore;
	/**
	 * 顶部图片滚动
	 */
	private ImageView timeBox_icon;
	/**
	 * 返回按钮
	 */
	private ImageView back_btn;

	/**
	 * 每条时间栏的宽度
	 */
	private int timeItemWidth;
	/**
	 * Screen width in pixels, measured in initial() before any slot width is derived from it.
	 */
	private int deviceWidth;
	private String userId="";
	/**
	 * One-based page index: refresh, resume and a slot switch reset it to 1, and load more
	 * increments it before requesting.
	 */
	private int pageNo=1;
	private int pageSize = 20;
	/**
	 * 日期时间戳
	 */
	private long timenow;

	/**
	 * Each request is given a fresh builder just before it is sent, and the handler reads
	 * whichever builder the field holds when the reply message arrives.
	 */
	private StringBuilder limitResponse;
	private StringBuilder limitProResponse;
	private StringBuilder setTipResponse;
	/**
	 * The only countdown timer; startCountDown cancels the previous one before creating another.
	 */
	private CountDownTimer timer;
	private String baseUrl;
	private String appkey;
	/**
	 * 默认选中时间
	 */
	private int timesId;
	/**
	 * 默认选中时间滚顶部动到可视区域
	 */
	private int limit_position;
	/**
	 * 默认模板id
	 */
	private int templateId;
	/**
	 * The intent must carry extras, because getExtras() returns null when there are none; an
	 * absent int key reads as 0.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.limitbuy_list);
		
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		//实例化控件
		initial();
		//获取int值
		Bundle bundle=getIntent().getExtras();
		// Keys are read before any request goes out, because getTimePro and the slot reply both
		// use templateId and timesId.
		templateId=bundle.getInt("limit_template_id");
		timesId=bundle.getInt("limit_time_id");
		limit_position=bundle.getInt("limit_position");
		title=bundle.getString("limit_title");
		title_name.setText(title);
		//获取列表
		limitResponse = new StringBuilder();
		// The reply is parsed under getLimitStatus, and that branch also starts the first product
		// request.
		String getLimitUrl = baseUrl+"/v1.6/limitbuy/times?appkey="+appkey+"&templateId="+templateId;
		UiUtils.sendHttpRequest(getLimitUrl, getLimitStatus, "GET", limitResponse, myHandler);
		//listview
		limitProAdapter = new LimitProAdapter(LimitbuyList.this,limitProBeanList,LimitbuyList.this);
		// The activity is passed as the LimitCallback, so reminder taps in a row reach
		// kaiqiangTip.
		limitBuyList.setAdapter(limitProAdapter);

		/**
		 * 下拉刷新头部
		 */
		RefreshHeader header = new WaterDropHeader(getApplicationContext());
		// ARGB colour with full alpha.
		header.setPrimaryColors(0xffe31436);
		refreshLayout.setRefreshHeader(header);
		refreshLayout.setEnableLoadMore(true);
		// Touches on the list are blocked while a page is loading, so load-more cannot fire twice
		// at once.
		refreshLayout.setDisableContentWhenLoading(true);

		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Restarts from page 1 of the current slot; the product reply then clears the list
				// before adding rows.
				pageNo = 1;
				getTimePro(timesId);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Incremented before the request, so the URL asks for the next page and the reply
				// appends to the list.
				pageNo++;
				getTimePro(timesId);
			}
		});
		//返回按钮
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Reloads page 1 only when a "user" entry is stored, taking userId from the same preferences
	 * so the reminder flags in the reply match that user.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//获取userid 使用缓存收藏工具
		SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
		if (!myPre.getString("user", "").equals("")) {
			userId=myPre.getString("userId", "");
			pageNo = 1;
			getTimePro(timesId);
		}
		
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so no further ticks update views or send requests after the activity
		// is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}
	//获取列表
	private Handler myHandler = new Handler() {
		// Each case reads the response builder that belongs to its request code.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case getLimitStatus:
					String data = limitResponse.toString();
					try {
						JSONObject jsonObject = new JSONObject(data);
						// Only a result of 0 is processed; any other result leaves the strip as it
						// is.
						if (jsonObject.getInt("result") == 0) {
							final JSONArray timeList = jsonObject.optJSONArray("data");
							timenow = jsonObject.optLong("nowtime");
							//动态渲染明天后天大后天
							{
								LayoutInflater mInflater = getLayoutInflater();
								//将线性布局清空下 避免数据有误
								limitbuy_time_box.removeAllViews();
								//时间条数多于1个
								if(timeList.length()>1){
									// Left x of the selected slot, used after the loop to place
									// the highlight and the marker icon.
									int selBgLeft = 0;
									for (int i = 0; i < timeList.length(); i++) {
										JSONObject timeItem = timeList.getJSONObject(i);
										final int position= i;
										// 你添加布局的根结点
										View mView = mInflater.inflate(R.layout.limitbuy_time_item, null);
										//变量时间条
										time_item_box = (LinearLayout) mView.findViewById(R.id.time_item_box);
										time_start_time = (TextView) mView.findViewById(R.id.time_start_time);
										time_status = (TextView) mView.findViewById(R.id.time_status);

										//设置数据状态
										final long beginTime = timeList.getJSONObject(i).optLong("beginTime");// 开始时间
										final long endTime = timeList.getJSONObject(i).optLong("endTime");//结束时间

										final String timesName = timeItem.optString("timesName");
										final int id = timeItem.optInt("id");
										String statusName = "";
										// Classifies the slot against the server time; when
										// timenow equals beginTime or endTime exactly, no branch
										// matches and the status text stays empty.
										if (beginTime < timenow && timenow < endTime) {
											statusName = "抢购中";
											//如果挑中中的版块就显示倒计时
											if(id == timesId){
												timeBoxDaojishi.setVisibility(View.VISIBLE);
											}
										} else if (timenow > endTime) {
											//还有其他旧商品可以去抢购
											statusName = "已开抢";
											//如果挑中中的版块就隐藏倒计时
											if(id == timesId){
												timeBoxDaojishi.setVisibility(View.GONE);
											}
										} else if (timenow < beginTime) {
											statusName = "即将开抢";
											//如果挑中中的版块就显示倒计时
											if(id == timesId){
												timeBoxDaojishi.setVisibility(View.VISIBLE);
											}
										
										}	
										time_start_time.setText(timesName);
										time_status.setText(statusName);
										//获取布局的宽高参数
										RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) time_item_box.getLayoutParams();
										//大于4个平分4个 ,小于4个平分少与4个数量
										timeItemWidth = timeList.length()>maxLength?deviceWidth/maxLength:deviceWidth/timeList.length();
										//默认选中时间
										if(id == timesId){
											// For example, selecting index 2 at 270 px puts the
											// highlight's left edge at 540.
											selBgLeft = timeItemWidth*i;
											time_start_time.setTextColor(Color.WHITE);
											time_status.setTextColor(Color.WHITE);
											// The static index is read by the click handler and by
											// onAnimationEnd through getChildAt, so it must match
											// the child order.
											nowIndex = i;
											pageNo=1;
											// statusName below also starts the countdown and sets
											// isStart for the selected slot.
											getTimePro(timesId);
											//当前时间标题状态
											nowTimeStatus.setText(statusName(endTime,beginTime));
											//默认选中的Item居中显示
											//时间条多于maxLength个时才需要滚动
											if(timeList.length()>maxLength){
												//如果不是第一个,并且不是最后一个默认居中显示
												if(i>0&&i<timeList.length()-1){
													scrollBox.post(new Runnable() {
														public void run() {
															// Centres the selected slot in a four-slot viewport:
															// for position 3 at 270 px the scroll is 135 + 540 =
															// 675, so the slot spans 1.5 to 2.5 slot widths from
															// the left edge. The first slot needs no scroll.
															scrollBox.scrollTo(timeItemWidth/2+timeItemWidth*(position-1), 0);
														}
													});
												}else if(i == timeList.length()-1){
													//最后一个显示时间在最尾部，并且显示的item总数为maxLength
													scrollBox.post(new Runnable() {
														public void run() {
															// Shows the last maxLength slots, for example 6
															// slots at 270 px scroll to 540, showing slots 2 to
															// 5.
															scrollBox.scrollTo(timeItemWidth*(timeList.length()-maxLength), 0);
														}
													});
												}
											}
										}
										//设置时间条的宽度
										params.width = timeItemWidth;
										//为控件定义好的宽度赋值
										time_item_box.setLayoutParams(params);
										// Children are added in loop order, so child index equals
										// position, which the click handler relies on.
										limitbuy_time_box.addView(mView);
										
										//点击事件
										time_item_box.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View arg0) {

												// The flag is cleared while the highlight animates
												// and is set back in onAnimationEnd, so taps during
												// the animation are ignored.
												if (canClickAgain){
													if(position!= nowIndex){
														// 上一个选中清楚状态
														ViewGroup parentOld = (ViewGroup) limitbuy_time_box.getChildAt(nowIndex);
														TextView oldSelName = (TextView) parentOld.findViewById(R.id.time_start_time);
														TextView oldSelStatus = (TextView) parentOld.findViewById(R.id.time_status);
														oldSelName.setTextColor(0xff333333);
														oldSelStatus.setTextColor(0xff757575);
														// The old slot is recoloured now, while the new one
														// turns white only when its animation ends.
														canClickAgain = false;
														//触发移动选中滑动背景动画
														moveViewWithAnimation(sel_time_bg, 0,(position-nowIndex)*timeItemWidth, 0,0, 300, 0, false);
														//底部三角滚动
														moveViewWithAnimation(timeBox_icon, 0,(position-nowIndex)*timeItemWidth, 0,0, 300, 0, false);
														//重新加载列表
														nowIndex = position; 
														pageNo = 1;
														// getTimePro also stores id as timesId, so refresh,
														// load more and reminders then target this slot.
														getTimePro(id);

														//当前时间标题状态
														nowTimeStatus.setText(statusName(endTime,beginTime));
													}
												}

											}
										});

									}
									// The highlight and marker are sized only after the loop,
									// because the selected index is known only then.
									sel_time_bg.setVisibility(View.VISIBLE);
									//动态设置父容器的总长度
									FrameLayout.LayoutParams paramsWhiteBg = (FrameLayout.LayoutParams) time_box_white_bg.getLayoutParams();  
									// The white background spans every slot, for example 6 × 270 =
									// 1620 px.
									paramsWhiteBg.width=timeItemWidth*timeList.length();
									time_box_white_bg.setLayoutParams(paramsWhiteBg);  
									FrameLayout.LayoutParams paramsIcon = (FrameLayout.LayoutParams) timeBox_icon.getLayoutParams();  
									//移动默认的红色三角下划线到对应坐标
									paramsIcon.leftMargin = selBgLeft + 1 + timeItemWidth / 2 - 6;
									timeBox_icon.setLayoutParams(paramsIcon);  
									//动态设置宽度
									FrameLayout.LayoutParams paramsSelBg = (FrameLayout.LayoutParams) sel_time_bg.getLayoutParams();
									// The highlight is one pixel narrower than the slot and
									// shifted one pixel right.
									paramsSelBg.width = timeItemWidth - 1;// 背景位置微调
									paramsSelBg.leftMargin =selBgLeft+1;//微调底背景位置
									sel_time_bg.setLayoutParams(paramsSelBg); 
									
								}else{
									//只有一条 动态渲染明天后天大后天
									View mView = mInflater.inflate(R.layout.one_times_item, null);
									//倒计时参数
									TextView home_timeout_hour1 = (TextView) mView.findViewById(R.id.home_timeout_hour1);
									TextView home_timeout_min1 = (TextView) mView.findViewById(R.id.home_timeout_min1);
									TextView home_timeout_sec1 = (TextView) mView.findViewById(R.id.home_timeout_sec1);
									TextView timeStatusName1 = (TextView) mView.findViewById(R.id.timeStatusName1);
									TextView timeName1 = (TextView) mView.findViewById(R.id.timeName1);
									TextView timeDaojishi1 = (TextView) mView.findViewById(R.id.timeDaojishi1);
									TextView hasProBuy = (TextView) mView.findViewById(R.id.hasProBuy);
									LinearLayout daojishiBox1 = (LinearLayout) mView.findViewById(R.id.daojishiBox1);
									timeDaojishi = (TextView) mView.findViewById(R.id.timeDaojishi);
									// The single-slot panel hides the side placeholder.
									timesMore.setVisibility(View.GONE);
									//设置数据状态
									String statusName="";
									long beginTime = timeList.getJSONObject(0).optLong("beginTime");// 开始时间
									long endTime = timeList.getJSONObject(0).optLong("endTime");//结束时间
									// This branch does not call statusName, so isStart is set here
									// directly before the products are parsed.
									if (beginTime<timenow&&timenow<endTime) {
										//抢购中
										isStart = "isStart";
										statusName="抢购中";
										hasProBuy.setVisibility(View.GONE);
										daojishiBox1.setVisibility(View.VISIBLE);
										timeDaojishi1.setText("距结束");
										// The countdown targets the end time while the sale runs
										// and the begin time before it starts.
										startCountDown(endTime,home_timeout_hour1,home_timeout_min1,home_timeout_sec1);
									}else if(timenow>endTime){
										//已开抢
										isStart = "isFinish";
										statusName="已开抢";
										hasProBuy.setVisibility(View.VISIBLE);
										daojishiBox1.setVisibility(View.GONE);
									}else if(timenow<beginTime){
										//即将开抢
										isStart = "isNoStart";
										statusName="即将开抢";
										hasProBuy.setVisibility(View.GONE);
										daojishiBox1.setVisibility(View.VISIBLE);
										timeDaojishi1.setText("距开始");
										startCountDown(beginTime,home_timeout_hour1,home_timeout_min1,home_timeout_sec1);
									}
									
									String timesName=timeList.getJSONObject(0).optString("timesName");
									//设置对应的文件
									timeName1.setText(timesName);
									timeStatusName1.setText(statusName);
									
									// The single slot's id is requested directly rather than
									// timesId from the intent.
									int id = timeList.getJSONObject(0).optInt("id");
									//获取底部数据列表
									pageNo=1;
									getTimePro(id);
									
									//动态设置父容器的总长度
									android.widget.FrameLayout.LayoutParams paramsSelBg = (FrameLayout.LayoutParams) limitbuy_time_box.getLayoutParams();
									// The panel fills the screen width and the marker is centred,
									// for example 1080/2 − 6 = 534.
									paramsSelBg.width = deviceWidth;
									limitbuy_time_box.setLayoutParams(paramsSelBg); 
									FrameLayout.LayoutParams paramsIcon = (FrameLayout.LayoutParams) timeBox_icon.getLayoutParams();  
									paramsIcon.leftMargin = deviceWidth/2 -6;
									timeBox_icon.setLayoutParams(paramsIcon);  
									scrollBox.setBackgroundColor(Color.WHITE);
									limitbuy_time_box.addView(mView);
									
								}
							}
						}
					} catch (JSONException e) {
						// Views are added per iteration, so a parse error part-way leaves the
						// slots that were already added on screen.
						e.printStackTrace();
					}
					break;
				case getLimitProStatus:
					// Both indicators are stopped before parsing, so they end even when the result
					// is non-zero or parsing fails.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					String dataPro = limitProResponse.toString();
					try {
						JSONObject jsonObjectPro = new JSONObject(dataPro);
						if (jsonObjectPro.optInt("result") == 0) {
							//当前时间点 的商品列表
							JSONArray goodsList = jsonObjectPro.optJSONArray("data");
							//新的list
							List<CollectBean> collectBeanListNew = new ArrayList<CollectBean>();
							// getString and getInt throw on a missing field; rows are added only
							// after the loop, so one bad item drops the whole page and leaves the
							// list unchanged.
							for (int i = 0; i < goodsList.length(); i++) {
								//单品实体
								CollectBean limitProBean = new CollectBean();
								JSONObject goodObj = goodsList.getJSONObject(i);
								limitProBean.collect_img=goodObj.getString("imgpath");
								limitProBean.collect_price=goodObj.getDouble("priceOverseaVAT");
								limitProBean.collect_title=goodObj.getString("title");
								limitProBean.stock=goodObj.getInt("limitBuySold");
								limitProBean.virtualStock=goodObj.getInt("virtualBuySold");
								limitProBean.overseaFlag=goodObj.getInt("overseaFlag");//是否个人物品限制
								limitProBean.dutyFreeFlag=goodObj.getInt("dutyFreeFlag");
								limitProBean.originalPrice=goodObj.getDouble("originalPrice");
								limitProBean.limitStatus=goodObj.getInt("limitStatus");//只是用来判断结束和开始状态
								limitProBean.flag=goodObj.getInt("flag");//是否预警 1未 2已
								// Each row records the current slot and the isStart value from the
								// most recent status computation.
								limitProBean.timesId=timesId;
								limitProBean.stockAll=goodObj.getInt("totalStock");
								limitProBean.virtualStockAll=goodObj.getInt("virtualTotalStock");
								limitProBean.goodinfoId=goodObj.getInt("id");
								limitProBean.isStart=isStart;
								//添加到全局列表
								collectBeanListNew.add(limitProBean);
							}
							//如果是刷新，清空列表
							if(pageNo == 1){
								// Page 1 replaces the list, while later pages append.
								limitProBeanList.clear();
							}
							limitProBeanList.addAll(collectBeanListNew);
							//如果少于一页数据，完成所有加载
							if (collectBeanListNew.size() >= pageSize) {
								refreshLayout.setNoMoreData(false);
							} else {
								refreshLayout.setNoMoreData(true);
							}
							//默认选中商品滑动到可视区
							if (limit_position >= 0) {
								// Scrolls once to the row from the intent, then −1 stops later
								// replies from jumping. An absent extra is 0, so the first row is
								// selected.
								limitBuyList.setSelection(limit_position);
								limit_position = -1;
							}
							limitProAdapter.notifyDataSetChanged();

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// The reply to kaiqiangTip's PUT.
				case setTipStatus:
					String dataTip = setTipResponse.toString();
					try {
						JSONObject jsonObjectTip = new JSONObject(dataTip);
						if (jsonObjectTip.optInt("result") == 0) {
							//只修改这一项
							CollectBean limitProBean=	limitProBeanList.get(selPosition);
							// flag 2 marks the reminder as set, following the field comment where
							// 1 means not set.
							limitProBean.flag = 2;
							limitProBeanList.set(selPosition, limitProBean);
							limitProAdapter.notifyDataSetChanged();
						}else{
							UiUtils.showToast(LimitbuyList.this, "设置失败");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		};
	};
	/**
	 * Row index written by kaiqiangTip and read when the reminder reply arrives.
	 */
	private int selPosition;
	//默认选中状态
	private static int nowIndex;
	/**
	 * Static because the static moveViewWithAnimation sets it back to true.
	 */
	private static boolean canClickAgain = true;
	/**
	 * 获取时间段里商品详情
	 * @param timesId 
	 */
	private void getTimePro(final int timesId){
		// The slot id is stored before the request, so later refresh, load more and reminder calls
		// use the latest slot.
		this.timesId=timesId;
		//获取列表
		limitProResponse = new StringBuilder();
		// userId is empty until onResume finds a stored user.
		String getLimitProUrl = baseUrl+"/v1.6/limitbuy/times/goods?appkey="+appkey+"&timesId="+timesId+"&userId="+userId+"&pageNo="+pageNo+"&pageSize="+pageSize;
		UiUtils.sendHttpRequest(getLimitProUrl, getLimitProStatus, "GET", limitProResponse, myHandler);
	}
	

	
	
	/**
	 * 获取屏幕尺寸
	 * @param context
	 * @return
	 */
	public static int getDeviceWidth(Context context) {
		// Pixel width of the default display.
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		return manager.getDefaultDisplay().getWidth();
	}
	/**
	 * 实例化
	 */
	private void initial(){
		//背景滚动
		scrollBox = (HorizontalScrollView) findViewById(R.id.scrollBox);
		//底部灰色选中背景
		sel_time_bg = findViewById(R.id.sel_time_bg);
		//标题
		title_name = (TextView) findViewById(R.id.message_title_name);
		//动态切换的文本
		nowTimeStatus = (TextView) findViewById(R.id.nowTimeStatus);
		//顶部标题返回
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		//底部三角动画
		timeBox_icon = (ImageView) findViewById(R.id.timeBox_icon);
		//底部白色背景
		time_box_white_bg = findViewById(R.id.time_box_white_bg);
		//限时购时间box
		limitbuy_time_box = (LinearLayout) findViewById(R.id.limitbuy_time_box);
		
		
		//上拉加载的listview
		limitBuyList = (ListView) findViewById(R.id.limitBuyList);
		
		//获取屏幕尺寸
		deviceWidth = getDeviceWidth(LimitbuyList.this);
		
		//倒计时
		home_timeout_hour = (TextView) findViewById(R.id.home_timeout_hour);
		home_timeout_min = (TextView) findViewById(R.id.home_timeout_min);
		home_timeout_sec = (TextView) findViewById(R.id.home_timeout_sec);
		timeDaojishi = (TextView) findViewById(R.id.timeDaojishi);
		
		//左侧占位图标
		timesMore = (RelativeLayout) findViewById(R.id.timesMore);
		timeBoxDaojishi = (LinearLayout) findViewById(R.id.timeBoxDaojishi);

		// Every view lookup runs right after setContentView and before any reply can touch these
		// fields.
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
	}
	
	/**
	 * 表现逻辑 当前距离头部多少状态
	 */
	private Spanned statusName(long endTime, long beginTime) {
		// Besides returning the header text, this method shows or hides the countdown box,
		// restarts the timer and sets isStart. It returns null when timenow equals either
		// boundary.
		Spanned statusName = null;
		if (beginTime<timenow&&timenow<endTime) {
			String explains = "<font><big>· </big></font>抢购中";
			statusName = Html.fromHtml(explains);
			timeBoxDaojishi.setVisibility(View.VISIBLE);
			timeDaojishi.setText("距结束");
			startCountDown(endTime,home_timeout_hour,home_timeout_min,home_timeout_sec);
			isStart = "isStart";
		}else if(timenow>endTime){
			timeBoxDaojishi.setVisibility(View.GONE);
			String explains = "<font><big>· </big></font>还有商品可以继续抢";
			statusName = Html.fromHtml(explains);
			isStart = "isFinish";
		}else if(timenow<beginTime){
			timeBoxDaojishi.setVisibility(View.VISIBLE);
			timeDaojishi.setText("距开始");
			startCountDown(beginTime,home_timeout_hour,home_timeout_min,home_timeout_sec);
			String explains = "<font><big>· </big></font>即将开抢";
			statusName = Html.fromHtml(explains);
			isStart = "isNoStart";
		}



		return statusName;
		 
	}
	
	/**
	 * Holds "isStart", "isFinish" or "isNoStart", and is copied into each product row.
	 */
	private static String isStart="";
	
	/**
	 * 倒计时
	 * @param endTime 倒计时目标时间
	 * @param hoursShow 小时文本text
	 * @param minuteShow 分钟文本text
	 * @param secondShow 秒钟文本text
	 */
	private void startCountDown(final long endTime,final TextView hoursShow,final TextView minuteShow,final TextView secondShow){
		// Cancels the previous timer so only one timer advances timenow.
		if (timer != null) {
			timer.cancel();
		}
		// endTime is passed as the duration; the displayed time is derived from timenow, not from
		// millisUntilFinished.
		timer = new CountDownTimer(endTime, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
//					小时为单位 h = 总秒数 / (60 * 60)
//					分钟为单位 m = (总秒数 % (60 * 60)）/60
//					秒为单位 S = (总秒数 % (60 * 60)) % 60
				//一秒更新一次当前时间
				timenow  =timenow + 1000; 
				// The remaining time is whole seconds, because the division is on longs before
				// float. For example, 3,725,000 ms gives 3725 s, which displays as 01:02:05.
				float time=(endTime-timenow)/1000;
				// At zero, onFinish is called directly, which cancels the timer and re-requests
				// the slot list so the strip is rebuilt with new states.
				if(time<=0){
					//倒计时结束执行的函数
					timer.onFinish();
				}else{
					int hour = (int) Math.floor(time / (3600));
					int minute = (int) Math.floor((time % (3600)) / 60);
					int second = (int) ((time % (60 * 60)) % 60);
					//需要加十位的占位
					String HourShow = hour < 10 ? "0" + hour: hour + "";
					String MinuteShow = minute < 10 ? "0" + minute: minute + "";
					String SecondShow = second < 10 ? "0" + second: second + "";
					hoursShow.setText(HourShow);
					minuteShow.setText(MinuteShow);
					secondShow.setText(SecondShow);
				}
			}
			@Override
			public void onFinish() {
				timer.cancel();
				//倒计时结束，重新获取一次数据
				limitResponse = new StringBuilder();
				String getLimitUrl = baseUrl+"/v1.6/limitbuy/times?appkey="+appkey+"&templateId="+templateId;
				UiUtils.sendHttpRequest(getLimitUrl, getLimitStatus, "GET", limitResponse, myHandler);
			}
		};
		//timenow<endTime 结束时间大于当前时间
		if(endTime-timenow>0){
			// The timer runs only for a future target; otherwise it is created but not started,
			// and the digits keep their last values.
			timer.start();
		}
}

	/**
	 * 移动一个view对象，此view坐标可变
	 * 
	 * @param view
	 * @param xFromDeltaDistance
	 * @param xToDeltaDistance
	 * @param yFromDeltaDistance
	 * @param yToDeltaDistance
	 * @param duration
	 * @param delay
	 * @param isBack
	 *            动画完成后是否要回到原位置
	 */
	public static void moveViewWithAnimation(final View view,
			final float xFromDeltaDistance, final float xToDeltaDistance,
			final float yFromDeltaDistance, final float yToDeltaDistance,
			int duration, int delay, final boolean isBack) {
		// A TranslateAnimation only moves the drawing, so onAnimationEnd calls layout with the
		// offset to keep the view at its new place.
		TranslateAnimation ani = new TranslateAnimation(xFromDeltaDistance,
				xToDeltaDistance, yFromDeltaDistance, yToDeltaDistance);
		ani.setInterpolator(new AccelerateDecelerateInterpolator());
		ani.setDuration(duration);
		ani.setStartOffset(delay);
		ani.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Deltas are truncated to int, for example 540.0f becomes 540.
				int deltaX = (int) (xToDeltaDistance - xFromDeltaDistance);
				int deltaY = (int) (yToDeltaDistance - yFromDeltaDistance);
				int layoutX = view.getLeft();
				int layoutY = view.getTop();
				int tempWidth = view.getWidth();
				int tempHeight = view.getHeight();
				//清除掉当前的动画先
				view.clearAnimation();
				// 之后如果不用再回到初始位置，就需要坐标一起改变
				if (!isBack) {
					// With isBack false the view is laid out shifted by the delta, and with isBack
					// true it is laid out at its original bounds.
					layoutX += deltaX;
					layoutY += deltaY;
					//将当前重新坐标一起渲染
					view.layout(layoutX, layoutY, layoutX + tempWidth,
							layoutY + tempHeight);
				} else {
					//靠底部关联关系 渲染多一次默认属性
					view.layout(layoutX, layoutY, layoutX + tempWidth,
							layoutY + tempHeight);
				}
				//重置状态动画
				// 当前选中按钮
				ViewGroup parentNew = (ViewGroup) limitbuy_time_box.getChildAt(nowIndex);
				// Colours the slot at nowIndex white. Both the highlight and the marker animations
				// reach this point, so it runs twice per switch.
				TextView newSelName = (TextView) parentNew.findViewById(R.id.time_start_time);
				TextView newSelStatus = (TextView) parentNew.findViewById(R.id.time_status);
				//设置颜色选中
				newSelName.setTextColor(Color.WHITE);
				newSelStatus.setTextColor(Color.WHITE);
				// Re-enables slot taps once an animation has finished.
				canClickAgain = true;
			}
		});
		view.startAnimation(ani);
	}
	/**
	 * Called by the adapter for a row tap, with the row index stored under the tag_cartPosition
	 * key. With a user, it sends a PUT for this slot and product; otherwise it records "buyCart"
	 * under whichClass and opens the login screen.
	 */
	@Override
	public void kaiqiangTip(View v) {
		if(!userId.equals("")){
			//开抢提醒
			selPosition = (Integer) v.getTag(R.id.tag_cartPosition);
			setTipResponse = new StringBuilder();
			String setTipUrl = baseUrl+"/openremaindrecord/insert?appkey="
					+appkey+"&timesId="+timesId+"&goodsId="+limitProBeanList.get(selPosition).goodinfoId+"&userId="+userId;
			// The reply is handled under setTipStatus, which reads selPosition.
			UiUtils.sendHttpRequest(setTipUrl, setTipStatus, "PUT", setTipResponse, myHandler);
		}else{
			//去登录
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			// commit() writes synchronously, so the value is stored before LoginActivity starts.
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(LimitbuyList.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	
}
