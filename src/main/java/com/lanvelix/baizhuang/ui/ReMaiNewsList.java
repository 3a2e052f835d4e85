/*
 * Shows a paged list of news items from the server's hotinformation endpoint, with pull-to-refresh
 * and load-more. onCreate and both refresh-layout listeners build the same URL from pageNum, give
 * zixunResponse a new builder and call UiUtils.sendHttpRequest with myHandler. myHandler parses
 * the JSON in zixunResponse on the main thread. It replaces or extends ziXunList depending on
 * pageNum and sets the no-more-data state. TCAgent page start and end calls are paired in onResume
 * and onPause under one page name.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ZixunAdapter;
import com.lanvelix.baizhuang.bean.ZiXunBean;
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

import org.json.JSONException;
import org.json.JSONObject;

public class ReMaiNewsList extends Activity {
	private TextView title_name;
	private ImageView back_btn;
	private SmartRefreshLayout refreshLayout;
	private ListView remai_news_list;
	private ZixunAdapter zixunAdapter;
	private String baseUrl, appkey;
	/**
	 * pageNum counts from 1. Refresh resets it to 1 and load-more increments it, and the handler
	 * reads it to decide whether to clear the list.
	 */
	private int pageNum = 1, templateId;
	/**
	 * getNewsStatus is the message code that must match the handler's case. pageSize is both the
	 * requested page size and the threshold for "no more data".
	 */
	private final int pageSize = 10, getNewsStatus = 1;
	/**
	 * The adapter is created only on the first successful parse. Later parses just notify it.
	 */
	private boolean isFirstLoad = true;
	/**
	 * A new builder is created before every request, and the handler reads whichever builder is
	 * current when the message arrives.
	 */
	private StringBuilder zixunResponse;
	/**
	 * This one list instance is cleared and appended in place rather than replaced. Changes reach
	 * the screen through notifyDataSetChanged.
	 */
	private List<ZiXunBean> ziXunList = new ArrayList<ZiXunBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remai_news_list);
		// init must run first because it sets baseUrl and appkey, which the URL below reads, and
		// the views the handler uses.
		init();
		// The starting Intent must carry an extras bundle. If the zixun_template_id key is absent,
		// getInt yields 0.
		templateId = getIntent().getExtras().getInt("zixun_template_id");
		zixunResponse = new StringBuilder();
		// With pageSize 10 and pageNum 1, the query ends in "&pageSize=10&pageNo=1".
		String getNewsListUrl = baseUrl + "/hotinformation/applist?appkey="
				+ appkey + "&templateId=" + templateId + "&pageSize=" + pageSize
				+ "&pageNo=" + pageNum ;
		UiUtils.sendHttpRequest(getNewsListUrl, getNewsStatus, "GET",
				zixunResponse, myHandler);

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ReMaiNewsList.this.finish();
			}
		});

	}

	private void init() {
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("热卖资讯");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		remai_news_list = (ListView) findViewById(R.id.remai_news_list);
		RefreshHeader header = new WaterDropHeader(getApplicationContext());
		header.setPrimaryColors(0xffe31436);// 设置主题颜色
		refreshLayout.setRefreshHeader(header);
		refreshLayout.autoRefresh();
		refreshLayout.setEnableLoadMore(true);
		// Disables touches on the list while a load is in progress.
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Going back to page 1 makes the handler clear the old items before adding the new
				// ones.
				pageNum = 1;
				zixunResponse = new StringBuilder();
				String getNewsListUrl = baseUrl
						+ "/hotinformation/applist?appkey=" + appkey
						+ "&templateId=" + templateId + "&pageSize=" + pageSize
						+ "&pageNo=" + pageNum ;
				UiUtils.sendHttpRequest(getNewsListUrl, getNewsStatus, "GET",
						zixunResponse, myHandler);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// The page number is advanced before the URL is built. For example, after two
				// load-mores the request asks for pageNo=3.
				pageNum++;
				zixunResponse = new StringBuilder();
				String getNewsListUrl = baseUrl
						+ "/hotinformation/applist?appkey=" + appkey
						+ "&templateId=" + templateId + "&pageSize=" + pageSize
						+ "&pageNo=" + pageNum ;
				UiUtils.sendHttpRequest(getNewsListUrl, getNewsStatus, "GET",
						zixunResponse, myHandler);
			}
		});
	}

	/**
	 * The handler is created on the main thread while the activity is constructed, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler myHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getNewsStatus:
				// Both finish calls are made because one message code serves the first load,
				// refresh and load-more alike.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadMore();
				String data = zixunResponse.toString();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(data);
					// optInt returns 0 when "result" is absent, so a response without that key
					// takes the success path.
					int result = jsonObject.optInt("result");
					if (result == 0) {
						List<ZiXunBean> newsBeanList = new ArrayList<ZiXunBean>();
						JSONObject newsObject;
						for (int i = 0; i < jsonObject.optJSONArray(
								"hotInformations").length(); i++) {
							newsObject = jsonObject
									.optJSONArray("hotInformations")
									.getJSONObject(i);
							ZiXunBean item = new ZiXunBean();
							// The opt getters give 0 or an empty string for missing fields instead
							// of throwing.
							item.id = newsObject.optInt("id");
							item.imgUrl = newsObject.optString("imgpath");
							item.title = newsObject.optString("title");
							item.subTitle = newsObject.optString("subTitle");
							item.time = newsObject.optString("releaseTime");
							newsBeanList.add(item);
						}
						// Page 1 replaces the content; any later page is appended.
						if(pageNum == 1){
							ziXunList.clear();
						}
						ziXunList.addAll(newsBeanList);
						// A full page means more may exist. With pageSize 10, ten items keep
						// load-more enabled, while seven items mark the end of the data.
						if (newsBeanList.size() >= pageSize) {
							refreshLayout.setNoMoreData(false);
						} else {
							refreshLayout.setNoMoreData(true);
						}

						if (isFirstLoad) {
							isFirstLoad = false;
							zixunAdapter = new ZixunAdapter(ReMaiNewsList.this, ziXunList);
							remai_news_list.setAdapter(zixunAdapter);
						} else {
							zixunAdapter.notifyDataSetChanged();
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
	
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "热卖资讯列表"); // 统计页面
	}
	 @Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "热卖资讯列表");
	}
}
