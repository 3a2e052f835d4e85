/*
 * Shows a paged list of comments for one product, filtered by level 1, 2 or 3 chosen from three
 * boxes, with each level's count shown above the list. Every request sets pageNo, creates a new
 * responseCom and passes it to sendHttpRequest. Requests come from onResume, pull-to-refresh,
 * load-more or a level change. The worker thread fills the builder and then messages myHandler,
 * which parses the reply on the main thread. The handler replaces or extends commentBeanList
 * depending on pageNo, then updates the empty view, the no-more-data state and the adapter. A
 * failed request only ends the refresh and load-more indicators as failed.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CommentListAdapter;
import com.lanvelix.baizhuang.bean.CommentListBean;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentCenter extends Activity {
	/**
	 * userId stays empty until onResume finds a stored user, and until then it is sent as an empty
	 * parameter.
	 */
	private String userId = "",baseUrl,appkey;
	private ImageView message_back_btn;
	private TextView title_name,reload_btn,goodCommentNum,badCommentNum,midCommentNum,goodComment,midComment,badComment;
	private LinearLayout no_collect_box_all,no_network_page,goodCommentBox,midCommentBox,badCommentBox;
	private WrapListView commentList;
	private CommentListAdapter adapter;
	private SmartRefreshLayout refreshLayout;
	/**
	 * pageNo counts from 1; pageSize 15 is both the requested page size and the threshold for
	 * whether another page may exist.
	 */
	private int pageNo = 1,pageSize = 15;

	/**
	 * 评论
	 */
	// 接口返回数据
	private StringBuilder responseCom = new StringBuilder();
	// 接口匹配常量值
	final private int comStatus = 1;
	// 评论等级
	private int level = 1;
	/**
	 * The first successful response creates the adapter. Later responses only notify it, because
	 * commentBeanList is always the same list instance.
	 */
	private boolean isFirstLoad = true;
	// 产品id
	private String proId = "";
	
	/**
	 * The single list the adapter is bound to: it is cleared for page 1 and appended to for later
	 * pages, never replaced.
	 */
	private List<CommentListBean> commentBeanList = new ArrayList<CommentListBean>();
	private Handler myHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_center);

		Bundle b = getIntent().getExtras();
		// The starting intent must carry extras with pro_id; if getExtras() returns null, this
		// line throws.
		proId = b.getString("pro_id");
		
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		
		/**
		 * get the url information
		 */
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);

		initial();

		// 三方的header
		RefreshHeader header = new WaterDropHeader(getApplicationContext());
		// ARGB colour for the header, the same red that changeCom uses to highlight the selected
		// level.
		header.setPrimaryColors(0xffe31436);
		refreshLayout.setRefreshHeader(header);

		refreshLayout.autoRefresh();// 开始加载
		// 是否启用上拉加载功能
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setDisableContentWhenLoading(true);
		// 设置下拉刷新监听器
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A refresh always reloads from the first page, so the handler clears the list
				// before adding the reply.
				pageNo = 1;
				
				responseCom = new StringBuilder();
				String comUrl = baseUrl+"/v1.8/comment/goodlist?goodinfoId="+proId+"&pageNo="+pageNo+"&pageSize="+pageSize+"&level="+level+"&userId="+userId+"&appkey="+appkey;
				sendHttpRequest(comUrl, comStatus, "GET", responseCom);
			}
		});

		// 设置上拉加载监听器
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Moves to the next page, which the handler appends; with pageSize 15, the first
				// load-more after a refresh fetches page 2, items 16 to 30.
				pageNo++;

				responseCom = new StringBuilder();
				String comUrl = baseUrl+"/v1.8/comment/goodlist?goodinfoId="+proId+"&pageNo="+pageNo+"&pageSize="+pageSize+"&level="+level+"&userId="+userId+"&appkey="+appkey;
				sendHttpRequest(comUrl, comStatus, "GET", responseCom);
			}
		});

		// 重新加载按钮
		reload_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This only shows or hides the offline page according to the current network
				// state; it starts no request.
				no_network_page.setVisibility(View.GONE);
				boolean isNetwork = NetworkUtils
						.isNetworkConnected(CommentCenter.this);
				if (isNetwork == true) {
					no_network_page.setVisibility(View.GONE);
				} else {
					no_network_page.setVisibility(View.VISIBLE);
				}
			}
		});

		// 返回按钮
		message_back_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * myHandler
		 */
		myHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case comStatus:
					try {
						// Both indicators are ended whichever action started the request, because
						// the handler cannot tell a refresh from a load-more.
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
						
						// 评论信息
						String comData = responseCom.toString();
						JSONObject jsonObjectCom = new JSONObject(comData);
						// Only result 0 updates the screen; any other result leaves the list and
						// the counts as they were.
						int resultCom = jsonObjectCom.optInt("result");
						if (resultCom == 0) {
							// getJSONArray throws if commentlist is missing, and the catch below
							// then leaves everything unchanged.
							JSONArray commentArray = jsonObjectCom.getJSONArray("commentlist");
							List<CommentListBean> newsBeanList = new ArrayList<CommentListBean>();
							CommentListBean newsBean = new CommentListBean();
							
							// The counts are taken from every reply, so they are refreshed on each
							// page; a missing key shows as 0.
							int goodCount = jsonObjectCom.optInt("goodCount");
							int middleCount = jsonObjectCom.optInt("middleCount");
							int poorCount = jsonObjectCom.optInt("poorCount");
							
							goodCommentNum.setText(goodCount+"");
							badCommentNum.setText(poorCount+"");
							midCommentNum.setText(middleCount+"");
							
							for (int i = 0; i < commentArray.length(); i++) {
								newsBean = new CommentListBean();
								JSONObject comObj = commentArray
										.getJSONObject(i);

								newsBean.username = comObj.optString("nickname");
								newsBean.headPortrait = comObj.optString("image");
								newsBean.stars = comObj.optInt("stars");
								newsBean.content = comObj.optString("content");
								newsBean.createTime = comObj.optString("createTime");
								newsBean.commentImages = comObj.optJSONArray("commentImages");

								newsBeanList.add(newsBean);
							}
							
							// Page 1 comes from a refresh, a resume or a level change, so earlier
							// items, possibly of another level, are dropped first.
							if(pageNo == 1){
								commentBeanList.clear();
							}
							
							commentBeanList.addAll(newsBeanList);
							
							// The empty state depends on the whole list, so a short later page
							// never hides items already loaded.
							if (commentBeanList.size() == 0) {
								no_collect_box_all.setVisibility(View.VISIBLE);
								commentList.setVisibility(View.GONE);
							} else {
								no_collect_box_all.setVisibility(View.GONE);
								commentList.setVisibility(View.VISIBLE);
							}
							
							/**
							 * 是否还有新的数据
							 */
							if (newsBeanList.size() >= pageSize) {
								// A full page suggests more may follow: 15 items keep load-more
								// enabled, while 7 items set no-more-data and stop further pulls.
								refreshLayout.setNoMoreData(false);// 恢复上拉状态
							} else {
								refreshLayout.setNoMoreData(true);
							}

							if (isFirstLoad) {
								isFirstLoad = false;
								adapter = new CommentListAdapter(CommentCenter.this,commentBeanList,null);
								commentList.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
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
	}

	/**
	 * activity挂起
	 */
	@Override
	public void onPause() {
		super.onPause();

		TCAgent.onPageEnd(CommentCenter.this, "评论列表");
	}

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		title_name.setText("评论列表");
		message_back_btn = (ImageView) findViewById(R.id.message_back_btn);
		no_collect_box_all = (LinearLayout) findViewById(R.id.no_collect_box_all);
		no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
		reload_btn = (TextView) findViewById(R.id.reload_btn);
		goodCommentNum =(TextView)findViewById(R.id.goodCommentNum);
		badCommentNum = (TextView)findViewById(R.id.badCommentNum);
		midCommentNum = (TextView)findViewById(R.id.midCommentNum);
		goodComment = (TextView)findViewById(R.id.goodComment);
		midComment = (TextView)findViewById(R.id.midComment);
		badComment = (TextView)findViewById(R.id.badComment);
		goodCommentBox = (LinearLayout)findViewById(R.id.goodCommentBox);
		midCommentBox = (LinearLayout)findViewById(R.id.midCommentBox);
		badCommentBox = (LinearLayout)findViewById(R.id.badCommentBox);
		commentList = (WrapListView)findViewById(R.id.commentList);
		commentList.setDividerHeight(0);
		
		goodCommentBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeCom(1);
			}
		});
		
		midCommentBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeCom(2);
			}
		});
		
		badCommentBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				changeCom(3);
			}
		});
	}
	
	/**
	 * Selects a comment level. All six labels are reset to their default colours and only the
	 * chosen pair is highlighted, so a value other than 1 to 3 leaves none highlighted. Page 1 of
	 * the new level is then requested.
	 */
	private void changeCom(int val){
		level = val;
		
		goodCommentNum.setTextColor(0xff333333);
		badCommentNum.setTextColor(0xff333333);
		midCommentNum.setTextColor(0xff333333);
		goodComment.setTextColor(0xffa8a8a8);
		midComment.setTextColor(0xffa8a8a8);
		badComment.setTextColor(0xffa8a8a8);
		switch (val) {
		case 1:
			goodCommentNum.setTextColor(0xffe31436);
			goodComment.setTextColor(0xffe31436);
			break;
		case 2:
			midCommentNum.setTextColor(0xffe31436);
			midComment.setTextColor(0xffe31436);
			break;
		case 3:
			badComment.setTextColor(0xffe31436);
			badCommentNum.setTextColor(0xffe31436);
			break;
		default:
			break;
		}
		
		pageNo = 1;
		
		// A fresh builder for each request keeps earlier replies out of the one the handler will
		// read.
		responseCom = new StringBuilder();
		String comUrl = baseUrl+"/v1.8/comment/goodlist?goodinfoId="+proId+"&pageNo="+pageNo+"&pageSize="+pageSize+"&level="+level+"&userId="+userId+"&appkey="+appkey;
		sendHttpRequest(comUrl, comStatus, "GET", responseCom);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		// Without a stored user the list still loads, with an empty userId, but the network check
		// and page tracking are skipped.
		if (user.equals("")) {
			/**
			 * 获取评论信息
			 */
			responseCom = new StringBuilder();
			pageNo = 1;
			String comUrl = baseUrl+"/v1.8/comment/goodlist?goodinfoId="+proId+"&pageNo="+pageNo+"&pageSize="+pageSize+"&level="+level+"&userId="+""+"&appkey="+appkey;
			sendHttpRequest(comUrl, comStatus, "GET", responseCom);
		} else {
			userId = myPre.getString("userId", "");
			/**
			 * 开始统计
			 */
			TCAgent.onPageStart(CommentCenter.this, "评论列表");

			/**
			 * 判断网络是否连接
			 */
			boolean isNetwork = NetworkUtils
					.isNetworkConnected(CommentCenter.this);
			// When offline, the no-network page is shown and no request is sent; the reload button
			// only checks the network again.
			if (isNetwork == true) {
				no_network_page.setVisibility(View.GONE);

				/**
				 * 获取评论信息
				 */
				responseCom = new StringBuilder();
				// The reload starts again from page 1 with the current level, so the handler
				// clears the list before adding the reply.
				pageNo = 1;
				String comUrl = baseUrl+"/v1.8/comment/goodlist?goodinfoId="+proId+"&pageNo="+pageNo+"&pageSize="+pageSize+"&level="+level+"&userId="+userId+"&appkey="+appkey;
				sendHttpRequest(comUrl, comStatus, "GET", responseCom);
			} else {
				no_network_page.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Runs the request on a new thread and appends the UTF-8 body, with line breaks dropped, to
	 * the given builder. On success it sends num to myHandler. On any exception it posts a task
	 * that ends both indicators with failure and leaves the list unchanged.
	 */
	public void sendHttpRequest(final String address, final int num, final String way, StringBuilder response) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String line;

					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					myHandler.post(new Runnable() {

						@Override
						public void run() {
							// Passing false marks the refresh or load-more as failed; the task is
							// posted through the handler because views must be changed on the main
							// thread.
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
						}
					});
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
