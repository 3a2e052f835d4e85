/*
 * Shows a paged, pull-to-refresh list of lucky draws fetched with GET requests, 15 per page, with
 * the page chosen by pageNum. onResume and a pull-down both reset pageNum to 1, and a pull-up
 * increments it. Each of these sends a request with a new luckListResponce builder and myHandler.
 * myHandler turns the reply into LuckBean items, replaces the list on page 1 or appends on later
 * pages, switches to an empty view when nothing is left, and allows pull-up only while full pages
 * come back. The adapter is built on the first successful reply and is only notified after that,
 * because it keeps the same luckList instance.
 */
package com.lanvelix.baizhuang.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.LuckListAdapter;
import com.lanvelix.baizhuang.bean.LuckBean;
import com.lanvelix.baizhuang.ui.LuckListOld;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckListFragment extends Fragment {

	private PullToRefreshListView luckDraw_list;
	private ImageView message_back_btn;
    private String baseUrl,appkey,user;
	private StringBuilder luckListResponce;
	private final int luckListStatus = 1;
	private String userId = "";
	/**
	 * Page to request next. Page 1 makes myHandler clear luckList before adding, and any higher
	 * page appends.
	 */
	private int pageNum = 1;
	private TextView message_right_name,message_title_name;
	/**
	 * True until the first successful reply creates the adapter.
	 */
	private boolean isFirstLoad = true;
	private int Height = 0;
	private int statusBarHeight=0;
	private int pageSize = 15;
	private LuckListAdapter adapter;
	private LinearLayout luck_list_none;
	/**
	 * Shared with the adapter, so it is changed in place and never reassigned.
	 */
	private List<LuckBean> luckList = new ArrayList<LuckBean>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.luck_list_fragment, container, false); 
		
		baseUrl = getActivity().getResources().getString(R.string.baseurl);
		appkey = getActivity().getResources().getString(R.string.appkey);
		
		message_right_name = (TextView)view.findViewById(R.id.message_right_name);
		luck_list_none = (LinearLayout)view.findViewById(R.id.luck_list_none);
		message_back_btn =(ImageView)view.findViewById(R.id.message_back_btn);
		message_title_name =(TextView)view.findViewById(R.id.message_title_name);
		luckDraw_list =(PullToRefreshListView)view.findViewById(R.id.luckDraw_list);
		
		//获取屏幕高度
		getScreenWidthAndHeight();
		//动态计算列表高度
		int view_height = Height - statusBarHeight - UiUtils.dipToPx(getActivity(), 96);
		ViewGroup.LayoutParams para = luckDraw_list.getLayoutParams();
		para.height = view_height;
		luckDraw_list.setLayoutParams(para);
		
		setPullToRefreshLable();
		
		luckDraw_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page number goes up before the request is sent, so the reply handled with
				// pageNum above 1 is appended to the current list.
				pageNum = pageNum + 1;
				luckListResponce = new StringBuilder();
				String luckListUrl = baseUrl+"/luckdraw/applist?appkey="+appkey+"&userId="+userId+"&pageSize="+pageSize+"&pageNo="+pageNum+"&type=1";
				UiUtils.sendHttpRequest(luckListUrl,luckListStatus,"GET",luckListResponce,myHandler);
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					pageNum = 1;
					luckListResponce = new StringBuilder();
					String luckListUrl = baseUrl+"/luckdraw/applist?appkey="+appkey+"&userId="+userId+"&pageSize="+pageSize+"&pageNo="+pageNum+"&type=1";
					UiUtils.sendHttpRequest(luckListUrl,luckListStatus,"GET",luckListResponce,myHandler);
			}
			
		});
		
		message_right_name.setVisibility(View.VISIBLE);
		message_right_name.setText("往期抽奖");
		message_title_name.setText("抽奖列表");
		
		message_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		
		message_right_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),LuckListOld.class);
				startActivity(intent);
			}
		});
		return view;
	}


	/** 获取手机屏幕高度  */
	private void getScreenWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Height = dm.heightPixels;
		/** 获得状态栏高度 */
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
	}
	
	
	private void setPullToRefreshLable(){
	    // The arguments (false, true) select only the end loading layout, so these labels apply to
	    // pull-up.
	    ILoadingLayout endLabels = luckDraw_list.getLoadingLayoutProxy(false, true);  
		endLabels.setPullLabel("上拉加载更多");// 刚上拉时，显示的提示  
		endLabels.setRefreshingLabel("拼命加载中...");// 刷新时  
		endLabels.setReleaseLabel("释放加载更多");// 上拉达到一定距离时，显示的提示  
	}
	
	
		private Handler myHandler = new Handler() {
	    	 @SuppressLint("NewApi")
			public void handleMessage(Message msg) {   
	    		 switch (msg.what) {
					case luckListStatus:
						String data = luckListResponce.toString();
					try {
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						if(result == 0){
							JSONArray luckDraws = jsonObject.getJSONArray("luckDraws");
							List<LuckBean> newsBeanList = new ArrayList<LuckBean>();
							
							LuckBean luckBean = new LuckBean();
							
							// Each array entry becomes one LuckBean. hasCount is the size of that
							// entry's luckDrawQualifications array.
							for (int i = 0; i < luckDraws.length(); i++) {
								luckBean = new LuckBean();
								JSONObject luckDrawItem = luckDraws.getJSONObject(i);
								luckBean.id = luckDrawItem.optInt("id");
								luckBean.joinCount = luckDrawItem.optInt("joinCount");
								luckBean.hasCount = luckDrawItem.optJSONArray("luckDrawQualifications").length();
								luckBean.status = luckDrawItem.optInt("status");
								// Status 1 or 2 shows drawTime, and any other status shows
								// openTime.
								if(luckDrawItem.optInt("status") == 1 || luckDrawItem.optInt("status") == 2){
								luckBean.openTime = luckDrawItem.optString("drawTime");
								}else{
								luckBean.openTime = luckDrawItem.optString("openTime");	
								}
								luckBean.imgpath = luckDrawItem.optString("imgpath");
								// nowtime is read from the top-level reply, so every item on a
								// page shares the same server time.
								luckBean.nowTime = jsonObject.optLong("nowtime");
								luckBean.lastObtainTime =luckDrawItem.optString("lastObtainTime");
								luckBean.luckDrawInfos =luckDrawItem.optJSONArray("luckDrawInfos");
								luckBean.title = luckDrawItem.optString("title");
								luckBean.subTitle = luckDrawItem.optString("subTitle");
								luckBean.number = luckDrawItem.optString("number");
								newsBeanList.add(luckBean);
							}
							
							// On page 1 the old items are dropped, so a refresh replaces the list
							// instead of duplicating it.
							if(pageNum == 1){
								luckList.clear();
							}
							
							luckList.addAll(newsBeanList);
							luckDraw_list.onRefreshComplete();
							
							if(luckList.size() == 0){
								luck_list_none.setVisibility(View.VISIBLE);
								luckDraw_list.setVisibility(View.GONE);
							}else {
								luck_list_none.setVisibility(View.GONE);
								luckDraw_list.setVisibility(View.VISIBLE);
							}
							
							// A full page suggests more may follow, so pull-up is enabled. For
							// example, 15 items gives BOTH and 7 items gives PULL_FROM_START,
							// which turns off loading more. The pull-up labels are applied again
							// after the mode change.
							if(newsBeanList.size() >= pageSize){
								luckDraw_list.setMode(PullToRefreshBase.Mode.BOTH);
								setPullToRefreshLable();
							}else{
								luckDraw_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
							
							// The adapter is created once and bound to luckList; later replies
							// only call notifyDataSetChanged on the same list.
							if(isFirstLoad){
								isFirstLoad = false;
								adapter = new LuckListAdapter(getActivity(), luckList);
								luckDraw_list.setAdapter(adapter);
							}else{
								adapter.notifyDataSetChanged();
							}
						}
					} catch (Exception e) {
					}
					// This runs for a nonzero result and after a caught exception too, so the
					// refresh indicator always stops.
					luckDraw_list.onRefreshComplete();
					break;
					default:
						break;
				}
	    	 }
		};
	
		@Override
		  public void onResume() {
		    super.onResume();
		    // Reports the page start to the TalkingData analytics agent.
		    TCAgent.onPageStart(getActivity(), "抽奖页");  
            SharedPreferences myPre=getActivity().getSharedPreferences("userInfo",getActivity().MODE_PRIVATE);
			user = myPre.getString("user","");
			userId = myPre.getString("userId","");
			// The list is reloaded from page 1 on every resume, and only when a stored user
			// exists; otherwise no request is sent and the view stays as it was.
			if(!user.equals("")){
				pageNum = 1;
				luckListResponce = new StringBuilder();
				String luckListUrl = baseUrl+"/luckdraw/applist?appkey="+appkey+"&userId="+userId+"&pageSize="+pageSize+"&pageNo="+pageNum+"&type=1";
				UiUtils.sendHttpRequest(luckListUrl,luckListStatus,"GET",luckListResponce,myHandler);
			}
		  }
	
}
