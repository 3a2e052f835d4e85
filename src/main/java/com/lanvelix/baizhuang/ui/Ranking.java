/*
 * Shows a ranking of goods by sales or by favorites, chosen by the "rankWayType" value in the
 * "userInfo" preferences, with pull-to-refresh and load-more paging. Each request builds a URL
 * from pageSize, pageNum and type, and passes a fresh response buffer and myHandler to
 * UiUtils.sendHttpRequest. myHandler turns the buffer in the response field into CollectBean items
 * when getRank arrives. Page 1 replaces RankList and later pages append; the adapter is created
 * once and notified afterwards. onResume and onPause report page start and end to TCAgent under
 * the same title the screen shows.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.RankAdapter;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ranking extends Activity {

	private ListView rank_list;
	private ImageView page_back;
	private TextView title_name;
	private String baseUrl;
	SharedPreferences mySystemPre;
	private String systemSet;
	private JSONObject systemSetObj;
	private List<CollectBean> RankList = new ArrayList<CollectBean>();
	/**
	 * Message code that myHandler acts on; any other code is ignored.
	 */
	private final int getRank = 0x01;
	/**
	 * Replaced before each request; myHandler reads this field, so it sees the buffer of the
	 * latest request.
	 */
	private StringBuilder response;
	private SmartRefreshLayout refreshLayout;
	/**
	 * 1-based page; pageSize 15 is also the full-page threshold.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private RankAdapter rank_adapter;
	private boolean isFirstLoad = true;
	private String appkey, way, type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rank);
		baseUrl = this.getResources().getString(R.string.baseurl);
		appkey = this.getResources().getString(R.string.appkey);
		title_name = (TextView) findViewById(R.id.message_title_name);
		page_back = (ImageView) findViewById(R.id.message_back_btn);
		rank_list = (ListView) findViewById(R.id.rank_list);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		rank_list.setDividerHeight(0);
		// 读取系统数据
		mySystemPre = getSharedPreferences("mySystemPre", 0);
		systemSet = mySystemPre.getString("systemSet", "");
		if (systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		// Any value other than "sales", including the empty default, selects the favorites
		// ranking; way also picks the count field, the adapter mode and the statistics page name.
		way = myPre.getString("rankWayType", "");
		if (way.equals("sales")) {
			title_name.setText("销量排行");
			type = "sales";
		} else {
			title_name.setText("收藏排行");
			type = "favorites";
		}
		response = new StringBuilder();
		// For example, on page 1 of the favorites ranking the query ends in
		// "&pageSize=15&pageNo=1&type=favorites".
		String getNewsListUrl = baseUrl + "/home/goods/ranking?appkey=" + appkey + "&pageSize=" + pageSize
				+ "&pageNo=" + pageNum + "&type=" + type;
		UiUtils.sendHttpRequest(getNewsListUrl, getRank, "GET", response, myHandler);
		RefreshHeader header = new WaterDropHeader(this.getApplicationContext());
		header.setPrimaryColors(0xFFe31436);
		refreshLayout.setRefreshHeader(header); 
		refreshLayout.autoRefresh();
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Reset to page 1 so the handler clears RankList.
				pageNum = 1;
				response = new StringBuilder();
				String getNewsListUrl = baseUrl + "/home/goods/ranking?appkey=" + appkey + "&pageSize=" + pageSize
						+ "&pageNo=" + pageNum + "&type=" + type;
				UiUtils.sendHttpRequest(getNewsListUrl, getRank, "GET", response, myHandler);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Next page; its items are appended to RankList.
				pageNum++;
				response = new StringBuilder();
				String getNewsListUrl = baseUrl + "/home/goods/ranking?appkey=" + appkey + "&pageSize=" + pageSize
						+ "&pageNo=" + pageNum + "&type=" + type;
				UiUtils.sendHttpRequest(getNewsListUrl, getRank, "GET", response, myHandler);
			}
		});

		page_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getRank:
				try {
					// Indicators are stopped first so they stop even when parsing throws.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// Items come from the "data" array; a result other than 0 leaves the list
						// unchanged.
						JSONArray goodInfoList = jsonObject.optJSONArray("data");
						List<CollectBean> newsBeanList = new ArrayList<CollectBean>();
						for (int i = 0; i < goodInfoList.length(); i++) {
							CollectBean bean = new CollectBean();
							JSONObject goodObj = goodInfoList.getJSONObject(i);
							// goodInfo and goodObj name the same object.
							JSONObject goodInfo = goodObj;
							bean.collect_img = goodInfo.getString("imgpath");
							bean.collect_title = goodInfo.getString("title");
							bean.collect_price = goodInfo.getDouble("priceOverseaVAT");
							bean.goodinfoId = goodInfo.getInt("id");
							// all_message holds only the id as text, so id 123 becomes "123".
							bean.all_message = goodInfo.getInt("id") + "";
							// A virtualFlag of 1 uses virtualStock, otherwise warestock1; optInt
							// reads a missing field as 0.
							if (goodObj.optInt("virtualFlag") == 1) {
								bean.stock = goodObj.optInt("virtualStock");
							} else {
								bean.stock = goodObj.optInt("warestock1");
							}
							bean.promotionTags = goodObj.getJSONArray("promotionTags");
							bean.goodsLabels = goodObj.getJSONArray("goodsLabels");
							bean.country = goodObj.getJSONObject("country");
							bean.overseaFlag = goodObj.optInt("overseaFlag");
							// An empty or JSON-null b2cOriginalPrice is stored as "0".
							if (goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")) {
								bean.b2cOriginalPrice = "0";
							} else {
								bean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
							}
							// Needs a parsed "systemSet" preference; if it was empty or unparsable
							// systemSetObj is null and these are 0 and "".
							bean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
							bean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
							bean.dutyFreeFlag = goodObj.optInt("dutyFreeFlag");
							// getInt and getDouble throw on a missing limitBuyFlag, originalPrice
							// or limitStatus, which discards the whole page through the catch.
							bean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
							bean.originalPrice = goodObj.getDouble("originalPrice");
							bean.limitStatus = goodObj.getInt("limitStatus");
							// The sales field holds the sales count or the favorites count,
							// depending on way.
							if (way.equals("sales")) {
								bean.sales = goodInfo.optInt("sales");
							} else {
								bean.sales = goodInfo.optInt("favorites");
							}
							newsBeanList.add(bean);
						}
						if (pageNum == 1) {
							RankList.clear();
						}
						RankList.addAll(newsBeanList);
						// A page of 15 keeps load-more open, while 9 items marks no more data.
						if (newsBeanList.size() >= pageSize) {
							refreshLayout.setNoMoreData(false);
						} else {
							refreshLayout.setNoMoreData(true);
						}
						if (isFirstLoad) {
							isFirstLoad = false;
							// The adapter gets the same RankList instance, so later appends show
							// after notifyDataSetChanged.
							rank_adapter = new RankAdapter(Ranking.this, RankList, way);
							rank_list.setAdapter(rank_adapter);
						} else {
							rank_adapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 页面统计开始
	 */
	protected void onResume() {
		super.onResume();
		// The page name matches the title set in onCreate, so way must already be read, as
		// onCreate does before onResume.
		if (way.equals("sales")) {
			TCAgent.onPageStart(this, "销量排行");
		} else {
			TCAgent.onPageStart(this, "收藏排行");
		}
	}

	/**
	 * 页面统计结束
	 */
	public void onPause() {
		super.onPause();
		// Ends the same page name that onResume started.
		if (way.equals("sales")) {
			TCAgent.onPageEnd(this, "销量排行");
		} else {
			TCAgent.onPageEnd(this, "收藏排行");
		}
	}
}
