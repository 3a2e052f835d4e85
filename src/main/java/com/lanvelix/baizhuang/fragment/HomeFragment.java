/*
 * Drives the shop home screen: it loads a home layout of banners and templates, then pages of
 * goods grouped into grid rows, and shows them in one ListView through HomeModelAdapter. Each
 * network call runs on a worker thread, fills a StringBuilder held in a field, and posts a message
 * code to myHandler, which parses that builder on the handler's thread and updates templateList
 * and the views. A home reply with goodsOn "1" chains a request for goods page 1, and pull-up then
 * asks for further pages of 24. onResume refreshes login data, the unread-message badge and a
 * random search keyword hint. A scroll listener tracks the scroll offset to cross-fade two search
 * bars and to toggle the host's back-to-top control.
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
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.HomeModelAdapter;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.MessageList;
import com.lanvelix.baizhuang.ui.SearchInput;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.HorizontalScrollview;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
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

/**
 * The host activity must be a ManageFragment, since startBuyHis, the message handler and the
 * scroll listener cast getActivity() to it.
 */
public class HomeFragment extends Fragment {

    private LinearLayout log_err_hint;
    private TextView err_con;
    private LinearLayout home_to_search;
    private LinearLayout home_to_search2;
    private LinearLayout search_box1;
    private LinearLayout search_box2;
    /**
     * Latch so the switch to the second search bar runs once each time the scroll offset crosses
     * 44dp; going back below the threshold re-arms it.
     */
    private boolean isFirst = true;
    private View message_dian;
    private ImageView imageView1;
    private View message_dian2;
    private TextView searchEdit1;
    private TextView searchEdit2;
    private HomeModelAdapter homeModelAdapter;

    private ListView modelList;
    private JSONObject home;
    /**
     * Preferences file "mySystemPre"; its "systemSet" entry is parsed into systemSetObj in
     * onCreateView.
     */
    SharedPreferences mySystemPre;
    private String systemSet;
    private LinearLayout no_network_page;
    private TextView reload_btn;
    private SmartRefreshLayout refreshLayout;
    private String baseUrl;
    private String appkey;
    /**
     * Logged-in user as a JSON string from the "userInfo" preferences, or "" when logged out; set
     * in onResume.
     */
    private String user;
    private String token = "";

    /**
     * Message codes that tie each request to its reply: 1 home layout, 2 goods page, 3 unread
     * count, 4 new-user packs, 5 search keyword. Each code pairs with one StringBuilder field that
     * handleMessage reads.
     */
    private final int getHomeData = 1;
    private final int getHomeReMaiData = 2;
    private final int message_num = 3;
    private final int new_people_num = 4;
    private final int defaultNum = 5;
    /**
     * Random keyword page from 1 to 100, set in onResume and passed to SearchInput as a string.
     */
    private int pageDefault = 1;

    private StringBuilder responseDefault = new StringBuilder();
    private String getHomeDataUrl;
    private String getProListUrl;

    /**
     * Builders for codes 1 to 4 in that order; each is replaced just before its request is sent.
     */
    private StringBuilder responseHomeData;
    private StringBuilder response_middle;
    private StringBuilder response_message;
    private StringBuilder response_new_people;

    /**
     * Row model for the adapter: one banner row, one row per template, a "remaiTitle" row, then
     * one row per group of cols goods.
     */
    List<HomeNewsBean> templateList = new ArrayList<>();
    List<SearchBean> newsBeanReMaiList = new ArrayList<>();
    /**
     * Stays -1 until a saved user parses with an "id".
     */
    private int userId = -1;
    /**
     * Remains null when no "systemSet" was saved or it failed to parse.
     */
    private JSONObject systemSetObj;
    private int Width;
    private int Height;
    /**
     * Goods per grid row; defaults to 2 and is replaced by the home reply's "cols" when goodsOn is
     * "1". It splits goods into rows and sets the 24/cols full-page row count.
     */
    private int cols = 2;
    /**
     * Scroll offset in pixels from getScrollY; it is updated at the end of each onScroll, so the
     * checks in one call use the previous call's value.
     */
    private int scrollTop = 0;
    private int statusBarHeight;

    HorizontalScrollview HorizontalScrollview_meizhuang;
    HorizontalScrollview HorizontalScrollview_zonghe;
    /**
     * Row counts before and after adding a goods page; their difference decides whether more pages
     * may exist.
     */
    private int num_before;
    private int num_after;
    /**
     * One shared empty array given to every row that has no banners.
     */
    private JSONArray bannerNull = new JSONArray();
    /**
     * Goods page last requested; page 1 comes from the home reply chain, so load-more starts at 2.
     */
    private int pageNum = 1;
    /**
     * True until an adapter is built; set true again on pull-to-refresh so the next home reply
     * builds a fresh adapter instead of notifying the old one.
     */
    private boolean isFirstLoad = true;
    private int margin;

    /**
     * Passes the views straight to the host activity's method of the same name.
     */
    public void startBuyHis(final TextView buyHisName, final CircleImageView buyHisImg, final LinearLayout buyHisBox) {
        ((ManageFragment) getActivity()).startBuyHis(buyHisName,buyHisImg,buyHisBox);
    }

    /**
     * Binds views, loads saved settings, sets up refresh, scroll and click listeners, and sends
     * the first home request before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        baseUrl = getActivity().getResources().getString(R.string.baseurl);
        appkey = getActivity().getResources().getString(R.string.appkey);

        home_to_search = (LinearLayout) view.findViewById(R.id.home_to_search);
        home_to_search2 = (LinearLayout) view.findViewById(R.id.home_to_search2);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        search_box1 = (LinearLayout) view.findViewById(R.id.search_box1);
        search_box2 = (LinearLayout) view.findViewById(R.id.search_box2);
        searchEdit1 = (TextView) view.findViewById(R.id.searchEdit1);
        searchEdit2 = (TextView) view.findViewById(R.id.searchEdit2);
        log_err_hint = (LinearLayout) view.findViewById(R.id.log_err_hint);
        err_con = (TextView) view.findViewById(R.id.err_con);
        modelList = (ListView) view.findViewById(R.id.modelList);
        no_network_page = (LinearLayout) view.findViewById(R.id.no_network_page);
        reload_btn = (TextView) view.findViewById(R.id.reload_btn);
        message_dian = view.findViewById(R.id.message_dian);
        message_dian2 = view.findViewById(R.id.message_dian2);
        imageView1 = (ImageView) view.findViewById(R.id.imageView1);

        // Private preferences file holding app-wide settings saved elsewhere.
        mySystemPre = getActivity().getSharedPreferences("mySystemPre", getActivity().MODE_PRIVATE);
        systemSet = mySystemPre.getString("systemSet", "");
        // An empty string is skipped, so systemSetObj stays null; invalid JSON is logged and also
        // leaves it null.
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        getScreenWidthAndHeight();
        // Only the first search entry is clickable until the list scrolls past 44dp.
        home_to_search2.setEnabled(false);

        RefreshHeader header = new WaterDropHeader(getActivity());
        // ARGB colour for the water-drop header: fully opaque red.
        header.setPrimaryColors(0xffe31436);
        refreshLayout.setRefreshHeader(header); //设置头部为水滴样式
        // Only the refresh animation: the request at the end of this method loads home data.
        refreshLayout.autoRefreshAnimationOnly();
        // First search bar starts 44dp tall and grows to 82dp once home data arrives.
        hasAnimation(44);
        refreshLayout.setEnableLoadMore(true);
        // Content ignores touches while a load is in progress, so rows can't be tapped while
        // templateList is being rebuilt.
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh resets paging and the adapter flag, then reloads the home
                // layout; that reply in turn requests goods page 1.
                hasAnimation(44);
                isFirstLoad = true;
                pageNum = 1;
                responseHomeData = new StringBuilder();
                getHomeDataUrl = baseUrl + "/v1.7/home?appkey=" + appkey;
                sendHttpRequest(getHomeDataUrl, getHomeData, "GET", responseHomeData);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Page is bumped before the request, so the first pull-up asks for page 2.
                pageNum++;
                response_middle = new StringBuilder();
                getProListUrl = baseUrl + "/home/goodsList?appkey=" + appkey + "&pageSize=24&pageNo=" + pageNum;
                sendHttpRequest(getProListUrl, getHomeReMaiData, "GET", response_middle);
            }
        });

        // Measures the scroll offset from recorded row sizes, since a ListView reports no total
        // scroll position.
        modelList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            // Maps a list position to the height and top its row had when it was first visible.
            private SparseArray recordSp = new SparseArray(0);
            private int mCurrentfirstVisibleItem = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Records the current first row's size and top, so getScrollY can sum the rows
                // scrolled past.
                mCurrentfirstVisibleItem = firstVisibleItem;
                View firstView = view.getChildAt(0);
                if (null != firstView) {
                    ItemRecod itemRecord = (ItemRecod) recordSp.get(firstVisibleItem);
                    if (null == itemRecord) {
                        itemRecord = new ItemRecod();
                    }
                    itemRecord.height = firstView.getHeight();
                    itemRecord.top = firstView.getTop();
                    // append adds or replaces the entry for this position, keeping the latest
                    // height and top.
                    recordSp.append(firstVisibleItem, itemRecord);
                }
                // At 44dp or more the second bar takes over fully: the first bar is hidden and
                // disabled, the second shown and enabled.
                if(scrollTop >= UiUtils.dipToPx(getActivity(),44)){
                    if(isFirst){
                        isFirst = false;
                        home_to_search2.setEnabled(true);
                        home_to_search.setEnabled(false);
                        search_box1.setAlpha(0f);
                        search_box2.setAlpha(1f);
                    }
                }else{
                    isFirst = true;
                    home_to_search.setEnabled(true);
                    home_to_search2.setEnabled(false);
                    // Below 44dp the first bar fades by the distance left to 44dp against a 22dp
                    // span, and the second fades in against a 220dp span; a negative value for the
                    // first bar is clamped to 0.
                    float searchBox1Alpha = UiUtils.deciMal(UiUtils.dipToPx(getActivity(),44) - scrollTop,UiUtils.dipToPx(getActivity(),22));
                    if(searchBox1Alpha < 0f){
                        searchBox1Alpha = 0f;
                    }
                    float searchBox2Alpha = UiUtils.deciMal(scrollTop,UiUtils.dipToPx(getActivity(),220));
                    search_box1.setAlpha(searchBox1Alpha);
                    search_box2.setAlpha(searchBox2Alpha);
                }
                // Past 1000dp of scroll the host shows its back-to-top control; below that it
                // hides it.
                if(scrollTop >= UiUtils.dipToPx(getActivity(),1000)){
                    ((ManageFragment)getActivity()).topToggle(true);
                }else{
                    ((ManageFragment)getActivity()).topToggle(false);
                }
                scrollTop = getScrollY();
            }

            /**
             * 功能描述：滚动多少高度
             */
            private int getScrollY() {
                // Sums the recorded heights of the rows above the first visible row, then
                // subtracts that row's top, which is zero or negative when it is partly scrolled
                // off. Example: rows 0 and 1 of 300px and 200px, row 2 first with top -50, gives
                // 500 - (-50) = 550. Positions with no record count as 0.
                int height = 0;
                for (int i = 0; i < mCurrentfirstVisibleItem; i++) {
                    ItemRecod itemRecod = (ItemRecod) recordSp.get(i);
                    if (null != itemRecod) {
                        height += itemRecod.height;
                    }
                }
                ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);
                if (null == itemRecod) {
                    itemRecod = new ItemRecod();
                }
                return height - itemRecod.top;
            }
            /**
             * 功能描述：ItemRecord
             */
            class ItemRecod {
                /**
                 * Height and top in pixels of a row when it was first visible.
                 */
                int height = 0;
                int top = 0;
            }
        });
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged out, "MessageList" is saved as the page to open after login and the
                // login screen opens; otherwise the message list opens and both unread dots are
                // hidden at once.
                if(user.equals("")){
                    goWhere("MessageList");
                    Intent intent=new Intent(getActivity(),LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(getActivity(),MessageList.class);
                    message_dian.setVisibility(View.GONE);
                    message_dian2.setVisibility(View.GONE);
                    startActivityForResult(intent,0);
                }
            }
        });

        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry hides the offline page, then shows it again if there is still no
                // connection, or reloads home data if there is.
                no_network_page.setVisibility(View.GONE);
                boolean isNetwork = NetworkUtils.isNetworkConnected(getActivity());
                if(isNetwork){
                    no_network_page.setVisibility(View.GONE);
                    getHomeData();
                }else{
                    no_network_page.setVisibility(View.VISIBLE);
                }
            }
        });

        home_to_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),SearchInput.class);
                Bundle bundle = new Bundle();
                // The random keyword page goes along so the search page can fetch from the same
                // page.
                bundle.putString("pageDefault", pageDefault+"");
                intent.putExtras(bundle);
                startActivityForResult(intent,0);
            }
        });
        home_to_search2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),SearchInput.class);
                Bundle bundle = new Bundle();
                bundle.putString("pageDefault", pageDefault+"");
                intent.putExtras(bundle);
                startActivityForResult(intent,0);
            }
        });

        // Initial home load; the reply clears templateList, builds the adapter and requests goods
        // page 1.
        responseHomeData = new StringBuilder();
        getHomeDataUrl = baseUrl + "/v1.7/home?appkey=" + appkey;
        sendHttpRequest(getHomeDataUrl, getHomeData, "GET", responseHomeData);


        return view;
    }

    /**
     * Reloads the home layout without resetting pageNum or isFirstLoad, so the reply notifies the
     * existing adapter.
     */
    public void getHomeData() {
        responseHomeData = new StringBuilder();
        getHomeDataUrl = baseUrl + "/v1.7/home?appkey=" + appkey;
        sendHttpRequest(getHomeDataUrl, getHomeData, "GET", responseHomeData);
    }

    /**
     * Runs on every return to the screen, so login state, unread count, offline page and keyword
     * hint follow changes made on other screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), "首页");
        SharedPreferences myPre=getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
        user = myPre.getString("user", "");
        token = myPre.getString("token", "");

        // When logged out, user is "" and the parse throws, leaving userId at its previous value.
        try {
            userId = new JSONObject(user).getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The unread-count and new-user-pack requests are only sent for a logged-in user;
        // otherwise both dots are hidden.
        if (!user.equals("")) {
            response_message = new StringBuilder();
            String messageCountUrl = baseUrl + "/msg0?userId=" + userId + "&appkey=" + appkey;
            sendHttpRequest(messageCountUrl, message_num, "GET", response_message);
            response_new_people = new StringBuilder();
            String newPacksUrl = baseUrl + "/user/newpacks/" + userId + "?appkey=" + appkey;
            sendHttpRequest(newPacksUrl, new_people_num, "GET", response_new_people);
        } else {
            message_dian.setVisibility(View.GONE);
            message_dian2.setVisibility(View.GONE);
        }
        boolean isNetwork = NetworkUtils.isNetworkConnected(getActivity());
        if (isNetwork) {
            no_network_page.setVisibility(View.GONE);
        } else {
            no_network_page.setVisibility(View.VISIBLE);
        }

        // Math.random() is in [0,1), so 1 + r*100 lies in [1,101) and the cast gives 1 to 100.
        pageDefault = (int) (1 + Math.random() * (100 - 1 + 1));
        responseDefault = new StringBuilder();
        String defaultUrl = baseUrl + "/keyword/applist?appkey=" + appkey + "&pageNo=" + pageDefault;
        // Sent through UiUtils with myHandler, so its reply also arrives as code 5.
        UiUtils.sendHttpRequest(defaultUrl, defaultNum, "GET", responseDefault, myHandler);
    }

    /**
     * Jumps to the first row and sets the bars as they are at zero scroll: first bar opaque,
     * second transparent.
     */
    public void backTop() {
        modelList.setSelection(0);
        search_box1.setAlpha(1f);
        search_box2.setAlpha(0f);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), "首页");
    }

    /**
     * Stores the display size in pixels and the status-bar height from the system dimension
     * resource; the height stays 0 if that resource is not found.
     */
    private void getScreenWidthAndHeight(){
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);//显示屏实际宽和高
        Width = dm.widthPixels;
        Height = dm.heightPixels;

        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

    }

    /**
     * Shows the error strip with the given text at 90% opacity.
     */
    public void errorAlertShow(String info) {
        err_con.setText(info);
        log_err_hint.setVisibility(View.VISIBLE);
        log_err_hint.setAlpha(0.9f);
    }

    public void errorAlertHide() {
        log_err_hint.setVisibility(View.GONE);
    }

    /**
     * Saves the page to open after login under "whichClass" in the "afterLogin" preferences;
     * commit writes before returning, so the value is stored before LoginActivity starts.
     */
    private void goWhere(String s) {
        SharedPreferences afterLogin = getActivity().getSharedPreferences("afterLogin", getActivity().MODE_PRIVATE);
        SharedPreferences.Editor editor = afterLogin.edit();
        editor.putString("whichClass", s);
        editor.commit();
    }

    /**
     * Sets the first search bar's height in dp, converted to pixels.
     */
    private void hasAnimation(int height)
    {
        ViewGroup.LayoutParams para = search_box1.getLayoutParams();
        para.height = UiUtils.dipToPx(getActivity(),height);
        search_box1.setLayoutParams(para);
    }

    /**
     * 开启子线程发送http请求
     */
    public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder response) {
        // Each request runs on its own thread and appends into the StringBuilder the caller
        // passed. The handler later reads the field that holds it, so a new request of the same
        // kind replaces the field and a late reply reads the newer builder. On failure the same
        // message is still sent, and the handler then fails to parse the builder.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Connect and read each time out after 8 seconds, which ends in the failure
                    // branch.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    // Reads the body as UTF-8; readLine drops line breaks, so the builder holds
                    // the body joined into one line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }

                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);

                } catch (Exception e) {
                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Created with the looper of the thread building the fragment, so replies are handled there
     * and can touch views.
     */
    private Handler myHandler = new Handler() {
        private JSONObject jsonObjectItem;
        private SearchBean newsBeanReMai;
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            JSONObject jsonObject;
            String data;
            // A reply that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case getHomeData:
                    try {
                        // Home data has arrived, so the first bar takes its full 82dp height.
                        hasAnimation(82);
                        data = responseHomeData.toString();
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            // The whole list is rebuilt, dropping goods rows of earlier pages;
                            // goods then reload from page 1.
                            templateList.clear();
                            home = jsonObject.optJSONObject("home");
                            long nowTime = jsonObject.optLong("nowtime");
                            // Goods are only fetched when goodsOn is "1"; cols is read first so
                            // the new rows use it.
                            if(home.optString("goodsOn").equals("1")){
                                cols = home.optInt("cols");
                                response_middle = new StringBuilder();
                                getProListUrl = baseUrl + "/home/goodsList?appkey=" + appkey + "&pageSize=24&pageNo=" + 1;
                                sendHttpRequest(getProListUrl, getHomeReMaiData, "GET", response_middle);
                            } else {
                                refreshLayout.finishRefresh();
                            }
                            // Iteration 0 adds the banner row; each later iteration i adds
                            // template i-1. With 3 templates this runs 4 times: banner, T0, T1,
                            // T2.
                            for (int i = 0; i < home.optJSONArray("templates").length() + 1; i++) {
                                if (i > 0) {
                                    jsonObjectItem = home.optJSONArray("templates").getJSONObject(i - 1);
                                    HomeNewsBean newsBean = new HomeNewsBean();
                                    newsBean.templateNo = jsonObjectItem.getString("templateNo");
                                    newsBean.title = jsonObjectItem.getString("title");
                                    newsBean.subTitle = jsonObjectItem.getString("subTitle");
                                    newsBean.templateId = jsonObjectItem.getInt("templateId");
                                    newsBean.timesId = jsonObjectItem.getInt("timesId");
                                    newsBean.backupImg = jsonObjectItem.getString("backupImg");
                                    newsBean.goodsForD = jsonObjectItem.getJSONArray("goodsForD");
                                    newsBean.templates = jsonObjectItem.getJSONArray("templates");
                                    newsBean.beginTime = jsonObjectItem.optLong("beginTime");
                                    newsBean.iconType = jsonObjectItem.optInt("iconType");
                                    newsBean.endTime = jsonObjectItem.optLong("endTime");
                                    newsBean.nowTime = nowTime;
                                    newsBean.lastTimesFlag = jsonObjectItem.optInt("lastTimesFlag");
                                    newsBean.bannerList = bannerNull;
                                    newsBean.isTitle = "";
                                    newsBean.newsBeanReMaiList = new ArrayList<>();
                                    templateList.add(newsBean);

                                } else {
                                    HomeNewsBean newsBean = new HomeNewsBean();
                                    newsBean.templateNo = "";
                                    newsBean.isTitle = "";
                                    newsBean.bannerList = home.optJSONArray("banners");
                                    newsBean.newsBeanReMaiList = new ArrayList<>();
                                    templateList.add(newsBean);
                                }

                            }
                            // Title row that sits between the templates and the goods rows.
                            HomeNewsBean newsBean_trade_title = new HomeNewsBean();
                            newsBean_trade_title.templateNo = "";
                            newsBean_trade_title.isTitle = "remaiTitle";
                            newsBean_trade_title.bannerList = bannerNull;
                            newsBean_trade_title.newsBeanReMaiList = new ArrayList<>();
                            templateList.add(newsBean_trade_title);

                            if(isFirstLoad){
                                isFirstLoad = false;
                                // The adapter is built once per first load with the cols known at
                                // that moment; later replies only notify it.
                                homeModelAdapter = new HomeModelAdapter(getActivity(), templateList, cols, HomeFragment.this);
                                modelList.setAdapter(homeModelAdapter);
                            }else{
                                homeModelAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A non-zero result shows a toast but leaves the list as it was.
                            UiUtils.showToast(getActivity(), "获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshLayout.finishRefresh();
                        UiUtils.showToast(getActivity(), "获取失败");
                    }
                    break;

                case getHomeReMaiData:
                    try {
                        // Both refresh and load-more end when goods arrive. If goodsOn is not
                        // "1", no goods request is sent, and the home response finishes the
                        // refresh itself.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // Reads response_middle, which holds the reply to the latest goods
                        // request.
                        data = response_middle.toString();
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");

                        if (result == 0) {//查看商品信息完成
                            // Row count before this page, compared with the count after to detect
                            // the last page.
                            num_before = templateList.size();
                            JSONArray jsonArray = jsonObject.getJSONArray("goods");
                            List<SearchBean> newsBeanReMaiList_new = new ArrayList<>();
                            int num = 0;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Only the final partial row reaches this branch: with cols=2 and
                                // 5 goods, i=4 lands here (4 >= 5-1), and the last row holds just
                                // that one item. When the length divides evenly by cols, no item
                                // lands here, and the modulo below closes every row.
                                if (i >= jsonArray.length() - jsonArray.length() % cols) {
                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    newsBeanReMai = new SearchBean();
                                    // With virtualFlag 1 the virtual stock is shown; otherwise
                                    // warestock1.
                                    if (jsonObject2.getInt("virtualFlag") == 1) {
                                        newsBeanReMai.stock = jsonObject2.getInt("virtualStock");
                                    } else {
                                        newsBeanReMai.stock = jsonObject2.getInt("warestock1");
                                    }
                                    newsBeanReMai.country = jsonObject2.getJSONObject("country");
                                    newsBeanReMai.promotionTags = jsonObject2.getJSONArray("promotionTags");
                                    newsBeanReMai.goodsLabels = jsonObject2.getJSONArray("goodsLabels");
                                    newsBeanReMai.overseaFlag = jsonObject2.getInt("overseaFlag");
                                    newsBeanReMai.dutyFreeFlag = jsonObject2.getInt("dutyFreeFlag");
                                    newsBeanReMai.limitBuyFlag = jsonObject2.getInt("limitBuyFlag");
                                    newsBeanReMai.originalPrice = jsonObject2.getDouble("originalPrice");
                                    newsBeanReMai.limitStatus = jsonObject2.getInt("limitStatus");

                                    // An empty b2cOriginalPrice is stored as "0".
                                    if (jsonObject2.getString("b2cOriginalPrice").equals("") || jsonObject2.isNull("b2cOriginalPrice")) {
                                        newsBeanReMai.b2cOriginalPrice = "0";
                                    } else {
                                        newsBeanReMai.b2cOriginalPrice = jsonObject2.getString("b2cOriginalPrice");
                                    }
                                    // systemSetObj stays null if no "systemSet" was saved or it
                                    // failed to parse; these are then 0 and "".
                                    newsBeanReMai.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                    newsBeanReMai.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                    newsBeanReMai.tradeImg = jsonObject2.getString("imgpath");
                                    newsBeanReMai.tradeTitle = jsonObject2.getString("title");
                                    newsBeanReMai.price = jsonObject2.getDouble("priceOverseaVAT");
                                    newsBeanReMai.trade_id = jsonObject2.getInt("id");
                                    newsBeanReMaiList_new.add(newsBeanReMai);

                                    // The last item closes the partial row. With cols 2 and 5
                                    // goods the rows are [0,1], [2,3] and [4].
                                    if (i == jsonArray.length() - 1) {
                                        HomeNewsBean newsBean = new HomeNewsBean();
                                        newsBean.templateNo = "";
                                        newsBean.isTitle = "";
                                        newsBean.bannerList = bannerNull;
                                        newsBean.newsBeanReMaiList = newsBeanReMaiList_new;
                                        templateList.add(newsBean);
                                        newsBeanReMaiList_new = new ArrayList<>();
                                        num++;
                                    }
                                } else {

                                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                    newsBeanReMai = new SearchBean();
                                    if (jsonObject2.getInt("virtualFlag") == 1) {
                                        newsBeanReMai.stock = jsonObject2.getInt("virtualStock");
                                    } else {
                                        newsBeanReMai.stock = jsonObject2.getInt("warestock1");
                                    }
                                    newsBeanReMai.overseaFlag = jsonObject2.getInt("overseaFlag");
                                    newsBeanReMai.dutyFreeFlag = jsonObject2.getInt("dutyFreeFlag");
                                    newsBeanReMai.country = jsonObject2.getJSONObject("country");
                                    newsBeanReMai.promotionTags = jsonObject2.getJSONArray("promotionTags");
                                    newsBeanReMai.goodsLabels = jsonObject2.getJSONArray("goodsLabels");
                                    newsBeanReMai.limitBuyFlag = jsonObject2.getInt("limitBuyFlag");
                                    newsBeanReMai.originalPrice = jsonObject2.getDouble("originalPrice");
                                    newsBeanReMai.limitStatus = jsonObject2.getInt("limitStatus");

                                    if (jsonObject2.getString("b2cOriginalPrice").equals("") || jsonObject2.isNull("b2cOriginalPrice")) {
                                        newsBeanReMai.b2cOriginalPrice = "0";
                                    } else {
                                        newsBeanReMai.b2cOriginalPrice = jsonObject2.getString("b2cOriginalPrice");
                                    }
                                    newsBeanReMai.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                    newsBeanReMai.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                    newsBeanReMai.tradeImg = jsonObject2.getString("imgpath");
                                    newsBeanReMai.tradeTitle = jsonObject2.getString("title");

                                    newsBeanReMai.price = jsonObject2.getDouble("priceOverseaVAT");
                                    newsBeanReMai.trade_id = jsonObject2.getInt("id");
                                    newsBeanReMaiList_new.add(newsBeanReMai);
                                    // A row closes after every cols items: with cols 2, after i=1,
                                    // i=3 and so on.
                                    if ((i + 1) % cols == 0) {
                                        HomeNewsBean newsBean = new HomeNewsBean();
                                        newsBean.templateNo = "";
                                        newsBean.isTitle = "";
                                        newsBean.bannerList = bannerNull;
                                        newsBean.newsBeanReMaiList = newsBeanReMaiList_new;
                                        templateList.add(newsBean);
                                        newsBeanReMaiList_new = new ArrayList<>();
                                        num++;
                                    }
                                }
                            }
                            // Goods rows are added to the same list the adapter holds, so a notify
                            // is enough.
                            homeModelAdapter.notifyDataSetChanged();
                            num_after = templateList.size();
                            // A full page of 24 goods fills 24/cols rows, so more may exist; fewer
                            // rows mark the end. With cols 2, 24 goods add 12 rows and keep
                            // load-more on; 10 goods add 5 rows and stop it.
                            if(num_after - num_before == 24/cols){
                                refreshLayout.setNoMoreData(false);
                            }else{
                                refreshLayout.setNoMoreData(true);
                            }
                        } else {
                            UiUtils.showToast(getActivity(), "获取失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        UiUtils.showToast(getActivity(), "获取失败");
                    }
                    break;

                // Passes the unread count to the host and shows both dots when it is above 0,
                // hiding them otherwise.
                case message_num:
                    try {
                        data = response_message.toString();
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            int num = jsonObject.getInt("count");
                            ManageFragment main = ((ManageFragment) getActivity());
                            main.setNewsNum(num);
                            if(num > 0){
                                message_dian.setVisibility(View.VISIBLE);
                                message_dian2.setVisibility(View.VISIBLE);
                            }else{
                                message_dian.setVisibility(View.GONE);
                                message_dian2.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // Only the result is parsed; nothing on screen changes.
                case new_people_num:
                    try {
                        data = response_new_people.toString();
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // The first keyword becomes the hint text in both search bars; any error,
                // including a failed request, is ignored and leaves the text unchanged.
                case defaultNum:
                    try {
                        data = responseDefault.toString();
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if(result == 0){
                            if(jsonObject.optJSONArray("keywords").length() > 0 ){
                                searchEdit1.setText(jsonObject.optJSONArray("keywords").optString(0));
                                searchEdit2.setText(jsonObject.optJSONArray("keywords").optString(0));

                            }

                        }
                    } catch (Exception e) {


                    }
                    // Unknown codes fall through the switch with no effect.
                    break;


            }
        }
    };

}
