/*
 * Shows a paged list of order earnings with four filter tabs, pull-to-refresh and load-more. Each
 * tab click sets nowTab, resets every tab's style through initTab, restyles its own tab and starts
 * a refresh. A refresh resets pageNo to 1 and a load-more raises it; both call getOrderData, which
 * builds a GET URL and passes it to UiUtils.sendHttpRequest along with a fresh orderResponse
 * builder and myHandler. myHandler parses that JSON into OrderStoreBeanOut records, each holding
 * OrderStoreBeanIn goods. It replaces the list on page 1 and appends on later pages, then updates
 * the empty view, the no-more-data flag and the adapter.
 */
package com.lanvelix.baizhuang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.TuishouOrderNormalAdapter;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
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
import org.json.JSONObject;

public class TuishouGetFragment extends Fragment {
	private TextView message_title_name, all_order_text, jiesuan_order_text,
			nojiesuan_order_text, shixiao_order_text;
	private RelativeLayout jiesuan_order, nojiesuan_order, shixiao_order,
			all_order, order_none;
	private ImageView message_back_btn;
	private View all_order_line, jiesuan_order_line, nojiesuan_order_line,
			shixiao_order_line;
	private ScrollView page;
	private SmartRefreshLayout refreshLayout;
	private String baseUrl, appkey, userId = "";
	private WrapListView order_normal_list;
	private TuishouOrderNormalAdapter orderAdapter;
	/**
	 * Only the first successful response creates the adapter; later responses just notify it.
	 */
	private boolean isFirstLoad = true;
	/**
	 * nowTab is sent as the request's type parameter: -1 for all, 1 for settled, 2 for unsettled
	 * and 3 for expired, matching the tab handlers below; pageNo is 1-based.
	 */
	private int nowTab = -1, pageNo = 1;
	/**
	 * orderNum is the message code matched in myHandler's switch, so it must stay a compile-time
	 * constant to be usable as a case label; pageSize also decides whether more pages are offered.
	 */
	private final int pageSize = 20, orderNum = 1;
	/**
	 * Replaced for every request; the handler reads whichever builder the latest getOrderData call
	 * created.
	 */
	private StringBuilder orderResponse;
	/**
	 * The adapter keeps this same list instance, so it is only cleared and appended to, never
	 * reassigned; otherwise notifyDataSetChanged would show stale rows.
	 */
	private List<OrderStoreBeanOut> orderStoreBeanOutList = new ArrayList<OrderStoreBeanOut>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.tuishou_get_fragment, container, false);
		baseUrl = getActivity().getResources().getString(R.string.baseurl);
		appkey = getActivity().getResources().getString(R.string.appkey);
		message_back_btn = (ImageView) view
				.findViewById(R.id.message_back_btn);
		all_order = (RelativeLayout) view.findViewById(R.id.all_order);
		message_title_name = (TextView) view
				.findViewById(R.id.message_title_name);
		jiesuan_order = (RelativeLayout) view.findViewById(R.id.jiesuan_order);
		order_none = (RelativeLayout) view.findViewById(R.id.order_none);
		nojiesuan_order = (RelativeLayout) view
				.findViewById(R.id.nojiesuan_order);
		shixiao_order = (RelativeLayout) view.findViewById(R.id.shixiao_order);
		all_order_text = (TextView) view.findViewById(R.id.all_order_text);
		refreshLayout = (SmartRefreshLayout) view
				.findViewById(R.id.refreshLayout);
		page = (ScrollView) view.findViewById(R.id.page);
		jiesuan_order_text = (TextView) view
				.findViewById(R.id.jiesuan_order_text);
		nojiesuan_order_text = (TextView) view
				.findViewById(R.id.nojiesuan_order_text);
		shixiao_order_text = (TextView) view
				.findViewById(R.id.shixiao_order_text);
		order_normal_list = (WrapListView) view
				.findViewById(R.id.order_normal_list);
		all_order_line = view.findViewById(R.id.all_order_line);
		jiesuan_order_line = view.findViewById(R.id.jiesuan_order_line);
		nojiesuan_order_line = view.findViewById(R.id.nojiesuan_order_line);
		shixiao_order_line = view.findViewById(R.id.shixiao_order_line);
		message_title_name.setText("收益明细");
		// 加粗字体
		TextPaint paint = all_order_text.getPaint();
		paint.setFakeBoldText(true);
		// userId
		userId = getActivity().getSharedPreferences("userInfo",
				Activity.MODE_PRIVATE).getString("userId", "");
		// 下拉刷新
		RefreshHeader refreshHeader = new WaterDropHeader(getActivity());
		refreshHeader.setPrimaryColors(0xFFE31436);
		// Starts the first fetch for the all-orders tab, since nowTab starts at -1 and pageNo at
		// 1.
		refreshLayout.autoRefresh();
		refreshLayout.setRefreshHeader(refreshHeader);
		refreshLayout.setEnableLoadMore(true);
		// Blocks touches on the list while a page is loading.
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Resetting to page 1 makes the handler clear the list before adding rows, and
				// scrolling to the top keeps the new first page in view.
				pageNo = 1;
				page.scrollTo(0, 0);
				getOrderData();
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// pageNo is raised before the request is sent, so the handler sees a value other
				// than 1 and appends to the list.
				pageNo = pageNo + 1;
				getOrderData();
			}
		});
		// 返回
		message_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// 全部按钮
		all_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four tab handlers follow the same order: set nowTab, clear every tab with
				// initTab, style this tab, then autoRefresh, which reaches onRefresh and fetches
				// page 1 of the new type.
				nowTab = -1;
				initTab();
				all_order_line.setVisibility(View.VISIBLE);
				all_order_text.setTextColor(0xffe5b448);
				all_order_text.getPaint().setFakeBoldText(true);
				refreshLayout.autoRefresh();
			}
		});
		// 已结算
		jiesuan_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nowTab = 1;
				initTab();
				jiesuan_order_line.setVisibility(View.VISIBLE);
				jiesuan_order_text.setTextColor(0xffe5b448);
				TextPaint paint = jiesuan_order_text.getPaint();
				paint.setFakeBoldText(true);
				refreshLayout.autoRefresh();
			}
		});
		// 未结算
		nojiesuan_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nowTab = 2;
				initTab();
				nojiesuan_order_line.setVisibility(View.VISIBLE);
				nojiesuan_order_text.setTextColor(0xffe5b448);
				nojiesuan_order_text.getPaint().setFakeBoldText(true);
				refreshLayout.autoRefresh();
			}
		});
		// 已失效
		shixiao_order.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nowTab = 3;
				initTab();
				shixiao_order_line.setVisibility(View.VISIBLE);
				shixiao_order_text.setTextColor(0xffe5b448);
				shixiao_order_text.getPaint().setFakeBoldText(true);
				refreshLayout.autoRefresh();
			}
		});
		return view;
	}

	/**
	 * Puts all four tabs back to the unselected style of no underline, grey text and normal
	 * weight, so a click handler only has to highlight its own tab afterwards.
	 */
	private void initTab() {
		// 隐藏线
		all_order_line.setVisibility(View.GONE);
		jiesuan_order_line.setVisibility(View.GONE);
		nojiesuan_order_line.setVisibility(View.GONE);
		shixiao_order_line.setVisibility(View.GONE);
		// 字体颜色
		all_order_text.setTextColor(0xff333333);
		jiesuan_order_text.setTextColor(0xff333333);
		nojiesuan_order_text.setTextColor(0xff333333);
		shixiao_order_text.setTextColor(0xff333333);
		// 加粗
		all_order_text.getPaint().setFakeBoldText(false);
		jiesuan_order_text.getPaint().setFakeBoldText(false);
		nojiesuan_order_text.getPaint().setFakeBoldText(false);
		shixiao_order_text.getPaint().setFakeBoldText(false);
	}

	private void getOrderData() {
		// 获取数据
		orderResponse = new StringBuilder();
		// With nowTab 2 and pageNo 3, the query reads type=2&pageNo=3&pageSize=20 after the
		// userId, and appkey comes last.
		String address = baseUrl + "/pushHand/shareDetail?userId=" + userId
				+ "&type=" + nowTab + "&pageNo=" + pageNo + "&pageSize="
				+ pageSize + "&appkey=" + appkey;
		UiUtils.sendHttpRequest(address, orderNum, "GET", orderResponse,
				myHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports a page start to TCAgent under a fixed page name each time the fragment resumes.
		TCAgent.onPageStart(getActivity(), "抽奖页");
	}

	@SuppressLint("NewApi")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Handles the message whose what equals orderNum, which is the code passed to
			// sendHttpRequest in getOrderData.
			case orderNum: // 订单列表
				try {
					// Both spinners are stopped before parsing, so they also end when the body
					// fails to parse and the empty catch below swallows the exception.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					String orderListData = orderResponse.toString();
					JSONObject orderList = new JSONObject(orderListData);
					int result = orderList.optInt("result");
					// Only a result of 0 touches the list; any other value leaves the rows, the
					// empty view and the load-more state as they were.
					if (result == 0) {
						JSONArray jsonArray = orderList.getJSONArray("list");
						// Page 1 replaces the earlier rows, while later pages append to them.
						if (pageNo == 1) {
							orderStoreBeanOutList.clear();
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject orderItem = jsonArray.getJSONObject(i);
							OrderStoreBeanOut orderStoreBeanOut = new OrderStoreBeanOut();
							// getString, getInt and getDouble throw on a missing key, so one
							// incomplete record aborts the rest of this response, while the
							// records already added stay in the list.
							orderStoreBeanOut.order_num = orderItem
									.getString("outOrderNo");
							orderStoreBeanOut.order_id = orderItem
									.getInt("recordId");
							orderStoreBeanOut.order_statue = orderItem
									.getInt("orderStatus");
							orderStoreBeanOut.realPay = orderItem
									.getString("realPay");
							orderStoreBeanOut.orderCreateTime = orderItem
									.getString("orderCreateTime");
							orderStoreBeanOut.earnings = orderItem
									.getString("earnings");
							orderStoreBeanOut.earningsRatio = orderItem
									.getDouble("earningsRatio");
							// optJSONArray returns null when orderGoods is missing, and that
							// record then gets an empty goods list.
							JSONArray goodsOrders = orderItem
									.optJSONArray("orderGoods");
							List<OrderStoreBeanIn> orderStoreBeanInList = new ArrayList<OrderStoreBeanIn>();
							for (int j = 0; goodsOrders != null && j < goodsOrders.length(); j++) {
								JSONObject good = goodsOrders.getJSONObject(j);
								OrderStoreBeanIn orderStoreBeanIn = new OrderStoreBeanIn();
								orderStoreBeanIn.trade_img = good
										.getString("image");
								orderStoreBeanIn.trade_num = good
										.getInt("quantity");
								orderStoreBeanIn.trade_price = good
										.getDouble("priceRMB");
								orderStoreBeanIn.trade_title = good
										.getString("title");
								orderStoreBeanInList.add(orderStoreBeanIn);
							}
							orderStoreBeanOut.trade_list = orderStoreBeanInList;
							orderStoreBeanOutList.add(orderStoreBeanOut);
						}
						// 判断是否继续加载
						if (jsonArray.length() >= pageSize) {
							refreshLayout.setNoMoreData(false);
						} else {
							refreshLayout.setNoMoreData(true);
						}
						// 判断数据展示
						if (orderStoreBeanOutList.size() <= 0) {
							order_normal_list.setVisibility(View.GONE);
							order_none.setVisibility(View.VISIBLE);
						} else {
							order_normal_list.setVisibility(View.VISIBLE);
							order_none.setVisibility(View.GONE);
						}
						// 刷新列表
						if (isFirstLoad) {
							isFirstLoad = false;
							orderAdapter = new TuishouOrderNormalAdapter(
									getActivity(), orderStoreBeanOutList);
							order_normal_list.setAdapter(orderAdapter);
						} else {
							// Works because orderStoreBeanOutList is the same object the adapter
							// was built with.
							orderAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
				}
				// Messages with any other code fall through the switch and are ignored.
				break;
			}
		}
	};
}
