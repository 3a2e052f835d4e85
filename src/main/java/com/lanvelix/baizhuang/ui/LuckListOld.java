/*
 * Shows past luck draws in a pull-to-refresh list that loads pageSize entries per request.
 * onResume and pull-down reset pageNum to 1 and request the first page, while pull-up raises
 * pageNum and requests the next one. Each request goes through UiUtils.sendHttpRequest with a
 * fresh luckListResponce builder and reports back to myHandler. myHandler parses the luckDraws
 * array, replaces luckList for page 1 or appends otherwise, and offers pull-up only after a full
 * page. onCreate also sizes the list to the screen height minus the status bar and 48 dp before
 * wiring the refresh listener.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.LuckListAdapter;
import com.lanvelix.baizhuang.bean.LuckBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LuckListOld extends Activity {

	
	private String baseUrl;
	private PullToRefreshListView luckDraw_list;
	private ImageView message_back_btn;
	private TextView message_title_name;
	private LinearLayout luck_list_none;
	private LuckListAdapter adapter;
	/**
	 * A 1-based page index shared by the refresh callbacks and myHandler, which uses it to choose
	 * between replacing and appending.
	 */
	private int pageNum=1;
	/**
	 * Also the threshold for offering pull-up: a page shorter than this is taken as the last one.
	 */
	private int pageSize=15;
	private String appkey;
	private StringBuilder luckListResponce;
	private String userId="";
	private boolean isFirstLoad=true;
	private final int luckListStatus=1;
	private List<LuckBean> luckList=new ArrayList<LuckBean>();
	private String user;
	/**
	 * Pixel values filled by getScreenWidthAndHeight, which must run before the list height is
	 * computed. statusBarHeight stays 0 if the system dimension is not found.
	 */
	private int Height=0;//手机屏幕高度
	private int statusBarHeight=0;//通知栏高度
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_list_fragment);
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		
		
		luck_list_none=(LinearLayout) findViewById(R.id.luck_list_none);
		message_back_btn=(ImageView) findViewById(R.id.message_back_btn);
		message_title_name=(TextView) findViewById(R.id.message_title_name);
		luckDraw_list=(PullToRefreshListView) findViewById(R.id.luckDraw_list);
		
		getScreenWidthAndHeight();
		// For example, a 1920 px screen, a 75 px status bar and 48 dp converted to 144 px give a
		// list height of 1701 px.
		int view_height=Height - statusBarHeight - UiUtils.dipToPx(this, 48);
		ViewGroup.LayoutParams para=luckDraw_list.getLayoutParams();
		para.height=view_height;
		luckDraw_list.setLayoutParams(para);
		// The pull-up labels are set now and set again whenever the mode returns to BOTH.
		setPullToRefreshLable();
		luckDraw_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageNum is raised before the request, and because it is then above 1 the handler
				// appends the results.
				pageNum++;
				luckListResponce=new StringBuilder();
				String getNewsListUrl=baseUrl+"/luckdraw/applist?appkey="+appkey+"&userId="+userId+"&pageSize="+pageSize+"&pageNo="+pageNum+"&type=2";
				UiUtils.sendHttpRequest(getNewsListUrl, luckListStatus, "GET", luckListResponce, myHandler);
				
			}
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Resetting to 1 makes the handler clear luckList before adding the response.
				pageNum = 1;
				luckListResponce=new StringBuilder();
				String getNewsListUrl=baseUrl+"/luckdraw/applist?appkey="+appkey+"&userId="+userId+"&pageSize="+pageSize+"&pageNo="+pageNum+"&type=2";
				UiUtils.sendHttpRequest(getNewsListUrl, luckListStatus, "GET", luckListResponce, myHandler);
				
			}
		});
		
		
		message_title_name.setText("往期抽奖");
		
		//返回按钮功能
		message_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "抽奖页");
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		user = myPre.getString("user", "");
		userId =myPre.getString("userId", "");
		if(!user.equals("")){
			// Each return to the screen reloads from page 1 and drops pages that were added by
			// pull-up.
			pageNum=1;
			luckListResponce=new StringBuilder();
			String getNewsListUrl=baseUrl+"/luckdraw/applist?appkey="+appkey+"&userId="+userId+"&pageSize="+pageSize+"&pageNo="+pageNum+"&type=2";
			UiUtils.sendHttpRequest(getNewsListUrl, luckListStatus, "GET", luckListResponce, myHandler);
		}
	}
	private Handler myHandler = new Handler() {
		// 复写handleMessage()方法，处理来自于子线程的Message
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case luckListStatus:
				// 获取消息
				String data = luckListResponce.toString();
				try {
					JSONObject jsonObject=new JSONObject(data);
					// optInt yields 0 when result is absent, so such a body is processed as a
					// success.
					int result=jsonObject.optInt("result");
					if(result==0){
						JSONArray luckDraws=jsonObject.getJSONArray("luckDraws");
						List<LuckBean> newsBeanList=new ArrayList<LuckBean>();
						LuckBean bean=new LuckBean();
						for(int i=0;i<luckDraws.length();i++){
							bean=new LuckBean();
							JSONObject luckDrawItem=luckDraws.getJSONObject(i);
							bean.id=luckDrawItem.optInt("id");
							bean.joinCount=luckDrawItem.optInt("joinCount");
							// optJSONArray returns null when luckDrawQualifications is absent.
							// length() then throws into the empty catch, and nothing from that
							// response is applied.
							bean.hasCount=luckDrawItem.optJSONArray("luckDrawQualifications").length();
							// nowtime is read from the top-level object, so every bean of one page
							// gets the same value.
							bean.nowTime=jsonObject.optLong("nowtime");
							bean.lastObtainTime=luckDrawItem.optString("lastObtainTime");
							bean.luckDrawInfos=luckDrawItem.optJSONArray("luckDrawInfos");
							bean.status=luckDrawItem.optInt("status");
							bean.imgpath=luckDrawItem.optString("imgpath");
							bean.title=luckDrawItem.optString("title");
							bean.subTitle=luckDrawItem.optString("subTitle");
							bean.openTime=luckDrawItem.optString("openTime");
							bean.number=luckDrawItem.optString("number");
							newsBeanList.add(bean);
						}
						// Page 1 replaces the list and later pages append. For example, pages of
						// 15 and 9 entries leave 24 items.
						if(pageNum==1){
							luckList.clear();
						}
						luckList.addAll(newsBeanList);
						// The pull spinner is ended only once a response has parsed this far.
						luckDraw_list.onRefreshComplete();
						if(luckList.size()==0){
							luck_list_none.setVisibility(View.VISIBLE);
							luckDraw_list.setVisibility(View.GONE);
						}else{
							luck_list_none.setVisibility(View.GONE);
							luckDraw_list.setVisibility(View.VISIBLE);
						}
						// For example, 15 entries keep both directions, while 9 entries leave only
						// pull-down, so no further page is requested.
						if(newsBeanList.size()>=pageSize){
							luckDraw_list.setMode(PullToRefreshBase.Mode.BOTH);
							setPullToRefreshLable();
						}else{
							luckDraw_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						// The adapter wraps luckList itself, so later loads only need to notify
						// it.
						if(isFirstLoad){
							isFirstLoad=false;
							adapter=new LuckListAdapter(LuckListOld.this, luckList);
							luckDraw_list.setAdapter(adapter);
						}else{
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * getLoadingLayoutProxy(false, true) targets only the end, pull-up, loading layout.
	 */
	private void setPullToRefreshLable(){
		// 更新时的显示
		ILoadingLayout endLoading = luckDraw_list.getLoadingLayoutProxy(
				false, true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("拼命加载中...");
		endLoading.setReleaseLabel("释放加载更多");
	}
	//屏幕高度和通知栏高度
	private void getScreenWidthAndHeight() {
		// Height comes from the default display's pixel height, and statusBarHeight from the
		// system status_bar_height dimension when that resource exists.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Height = dm.heightPixels;
		//获取status_bar_height资源的ID
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			//根据资源ID获取响应的尺寸值
		    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
	}
	
	@Override  
    public void onPause() {  
        super.onPause();  
        TCAgent.onPageEnd(this, "往期抽奖");  
    } 
}
