/*
 * Shows the goods of one bargain activity, given by cutPriceId, in two lists: goods the user is
 * already bargaining on, and all other goods. A GET to /goodCut/activityLists is sent from
 * onResume, only when stored user info is non-empty, and again on each pull-to-refresh. Each
 * request is given a fresh StringBuilder that myHandler reads when message kanjiaList_num arrives.
 * myHandler parses the JSON, refills both bean lists through cutData and rebuilds the adapters. A
 * floating image can be dragged within screen bounds, and a short tap on it opens MyCutPriceList.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CutProInAdapter;
import com.lanvelix.baizhuang.adapter.CutProNormalAdapter;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CutPriceList extends Activity{
	private WrapListView cutInList;
	private ImageView back_btn;
	private ImageView moveIv;
	private ImageView cutImage;

	private WrapListView cutNormalList;

	private RelativeLayout none;
	private RelativeLayout in_title;
	private SmartRefreshLayout refreshLayout;
	
	private TextView title_name;

	/**网址*/
	private String baseUrl;
	private String appkey;
	private String cutPriceId;
	private String userId = "";

	
	/**屏幕宽度 */
	private int screenWidth;
	/**屏幕高度 */
	private int screenHeight;

	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_price_list);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// The starting Intent must carry extras, or getExtras() returns null and this line throws.
		cutPriceId = getIntent().getExtras().getString("cutPriceId");
		initial();
		RefreshHeader mClassicsHeader = new WaterDropHeader(getApplicationContext());
		mClassicsHeader.setPrimaryColors(0xffe31436);
		refreshLayout.setRefreshHeader(mClassicsHeader);
		// Load-more is off because one request returns the whole activity.
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A new builder per refresh, so the handler never parses text left over from an
				// earlier response.
				response_kanjiaList = new StringBuilder();
				// Uses the userId last read in onResume, which is still the empty string if no
				// user was stored.
				UiUtils.sendHttpRequest(baseUrl + "/goodCut/activityLists?userId="+userId+"&appkey="+appkey+"&cutPriceId="+cutPriceId,kanjiaList_num, "GET",response_kanjiaList,myHandler);
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// This listener is not reached by a normal click, because movingEventListener consumes
		// every touch; the ACTION_UP branch there calls it by reflection.
		moveIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CutPriceList.this, MyCutPriceList.class);
				startActivity(intent);
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "砍价列表 ");
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String myInfo = myPre.getString("user", "");
		// With no stored "user" entry, no request is sent here and the lists stay as they were.
		if (!myInfo.equals("")) {
			userId = myPre.getString("userId", "");
			response_kanjiaList = new StringBuilder();
			UiUtils.sendHttpRequest(baseUrl + "/goodCut/activityLists?userId="+userId+"&appkey="+appkey+"&cutPriceId="+cutPriceId,kanjiaList_num, "GET",response_kanjiaList,myHandler);
		}
	}
	
	private StringBuilder response_kanjiaList;
	/**
	 * Message id that must match the case label in myHandler.
	 */
	private final int kanjiaList_num = 1;

	/**
	 * Both lists are reused across responses and cleared by myHandler before each refill.
	 */
	private List<CutBean> cutProInBeanList = new ArrayList<CutBean>();
	private List<CutBean> cutProNormalBeanList = new ArrayList<CutBean>();
	
	/**
	 * Turns each JSON element into a CutBean and appends it to the in-progress list when type is
	 * "in", or to the normal list for any other type. A null array adds nothing.
	 */
	private void cutData(JSONArray list,String type){
		if(list!=null){
			for(int i = 0;i<list.length();i++){
				JSONObject obj = list.optJSONObject(i);
				CutBean bean = new CutBean();
				bean.imgpath = obj.optJSONObject("goodInfo").optString("imgpath");
				bean.cutGoodsValue = obj.optString("cutGoodsValue");
				bean.remainingCutPrice = obj.optString("remainingCutPrice");
				try {
					bean.endTime = UiUtils.dateToStamp(obj.optString("endTime"));
				} catch (ParseException e) {
					// On an unparseable endTime the stack trace is printed, endTime keeps its
					// default, and the remaining fields are still filled.
					e.printStackTrace();
				}
				bean.joinActivite = obj.optString("joinActivite");
				bean.title = obj.optJSONObject("goodInfo").optString("title");
				bean.goodsId = obj.optJSONObject("goodInfo").optString("id");
				// inId is set only when cutPriceRecord is present and not JSON null.
				if(!obj.isNull("cutPriceRecord")){
					bean.inId = obj.optJSONObject("cutPriceRecord").optString("id");
				}
				bean.saveNum = obj.optString("saveNum");
				if(type.equals("in")){
					cutProInBeanList.add(bean);
				}else{
					cutProNormalBeanList.add(bean);
				}
			}
		}
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case kanjiaList_num:
				try {
					// The refresh is finished before parsing, so the spinner stops even if the
					// JSON is bad.
					refreshLayout.finishRefresh();

					String data = response_kanjiaList.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// Result 0 means success. Any other result shows the server msg and swaps the
					// list for the "none" layout.
					if (result == 0) {
						none.setVisibility(View.GONE);
						refreshLayout.setVisibility(View.VISIBLE);
						JSONArray activiteBefore = jsonObject.optJSONObject("data").optJSONArray("activiteBefore");
						JSONArray activiteed = jsonObject.optJSONObject("data").optJSONArray("activiteed");
						JSONArray activiteJoinIn = jsonObject.optJSONObject("data").optJSONArray("activiteJoinIn");
						Picasso.with(CutPriceList.this)
                        .load(jsonObject.optJSONObject("data").optJSONObject("cutPrice").optString("cutPriceImg"))
                        .placeholder(R.drawable.zheng_zhangwei)
                        .into(cutImage);

						// Clearing first keeps repeated refreshes from duplicating rows.
						cutProInBeanList.clear();
						cutProNormalBeanList.clear();
						// Not-yet-started and finished goods share the normal list. For example, 2
						// before, 1 ended and 3 joined give a normal list of 3 rows and an
						// in-progress list of 3 rows.
						cutData(activiteBefore,"normal");
						cutData(activiteed,"normal");
						cutData(activiteJoinIn,"in");
						if(activiteJoinIn!=null && activiteJoinIn.length()>0){
							in_title.setVisibility(View.VISIBLE);
							CutProInAdapter cutProInAdapter = new CutProInAdapter(CutPriceList.this,cutProInBeanList);
							cutInList.setAdapter(cutProInAdapter);
						}else{
							//假如没有砍价中的商品
							in_title.setVisibility(View.GONE);
						}
						
						
						// The normal adapter is rebuilt on every successful response, even when
						// the list is empty, and it receives cutPriceId.
						CutProNormalAdapter cutProNormalAdapter = new CutProNormalAdapter(CutPriceList.this,cutProNormalBeanList,cutPriceId);
						cutNormalList.setAdapter(cutProNormalAdapter);

								
					}else{
						UiUtils.showToast(CutPriceList.this, jsonObject.optString("msg"));
						none.setVisibility(View.VISIBLE);
						refreshLayout.setVisibility(View.GONE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
				break;

			}
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "砍价列表");
	}

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		cutInList = (WrapListView) findViewById(R.id.cutInList);
		none = (RelativeLayout) findViewById(R.id.none);
		in_title = (RelativeLayout) findViewById(R.id.in_title);
		cutNormalList = (WrapListView) findViewById(R.id.cutNormalList);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		title_name.setText("砍价免费拿");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		cutImage = (ImageView) findViewById(R.id.cutImage);
		//获取屏幕的宽度和高度
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - 50;
		
		moveIv = (ImageView) findViewById(R.id.move_iv);
		moveIv.setOnTouchListener(movingEventListener);


	}
	
	private View.OnTouchListener movingEventListener = new View.OnTouchListener() {
		// lastX/lastY hold the previous raw position for incremental deltas. x/y keep the
		// ACTION_DOWN position for tap detection.
		int lastX, lastY;
		int x,y;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// The finger movement since the last event, in raw screen pixels. For example,
					// going from 300 to 340 gives dx = 40.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					int l = v.getLeft() + dx;
					int b = v.getBottom() + dy;
					int r = v.getRight() + dx;
					int t = v.getTop() + dy;

					// 下面判断移动是否超出屏幕
					if (l < 0) {
						l = 0;
						r = l + v.getWidth();
					}
					if (r > screenWidth) {
						r = screenWidth;
						l = r - v.getWidth();
					}
					if (t < 0) {
						t = 0;
						b = t + v.getHeight();
					}
					if (b > screenHeight) {
						b = screenHeight;
						t = b - v.getHeight();
					}
					// The view is moved by setting its bounds directly.
					v.layout(l, t, r, b);
					// The last position is updated after each move, so the next delta is measured
					// from here and not from ACTION_DOWN.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// A release within 10 px of the press on both axes counts as a tap.
					if(Math.abs(event.getRawX()-x)<10 && Math.abs(event.getRawY()-y)<10){
						// 几乎没有移动时视为点击，通过反射取出已注册的点击监听并触发
						try {
							Field listenerInfoField = View.class.getDeclaredField("mListenerInfo");
							listenerInfoField.setAccessible(true);
							Object listenerInfo = listenerInfoField.get(v);
							Field mOnClickListener = listenerInfo.getClass().getDeclaredField("mOnClickListener");
							mOnClickListener.setAccessible(true);
							Object onClickListener = mOnClickListener.get(listenerInfo);
							if (onClickListener != null && (onClickListener instanceof View.OnClickListener)) {
								((View.OnClickListener) onClickListener).onClick(v);
							}
						} catch (Exception e) {
						}

					}
					break;
				default:
					break;
			}
			// Returning true consumes every event, which is why the tap must trigger the click
			// listener by hand.
			return true;
		}
	};
}
