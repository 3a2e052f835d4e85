/*
 * Shows a paged grid of goods for one brand, with the brand id read from the userInfo preferences
 * and an optional search text, sortable by price or sales. Every fetch goes through
 * sendHttpRequest: callers build the appsearch query from searchText, brandId, pageNo, userId,
 * orderName and orderType, and a worker thread posts the raw reply to myHandler. myHandler parses
 * the goods on the main thread, replaces the list when pageNo is 1 or appends otherwise, then
 * toggles the empty view and the no-more-data flag. Pull to refresh, price and sales reset pageNo
 * to 1 before asking, while load more raises it.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.SearchResultAdapter;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.utils.HeaderGridView;
import com.lanvelix.baizhuang.utils.NetworkUtils;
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

public class BrandDetail extends Activity {
    private StringBuilder response; // 接口返回数据
    private ImageView backBtn; // 回退按钮
    private String baseUrl; // 基础地址
    private String systemSet; // 系统设置
    private JSONObject systemSetObj; // 系统设置json格式
    private LinearLayout no_network_page; // 断网提示页
    private TextView reload_btn;// 重新加载按钮
    SharedPreferences mySystemPre; // 系统设置文件
    private SmartRefreshLayout refreshLayout; // 刷新页面
    private HeaderGridView search_result_item; // 商品列表
    private ImageView toTopImg; // 到顶部
    /**
     * True while sorted by sales; it stops a repeat tap on the sales box from fetching again, and
     * the price button sets it back to false.
     */
    private Boolean isSales = false; // 是否按销量排序
    private SearchResultAdapter tradeAdapter; // 交易适配
    /**
     * Tag written to message.what by sendHttpRequest; myHandler parses a reply only when the tag
     * equals this value.
     */
    private final int trade_num = 1; // 交易商品接口
    private String searchText = ""; // 搜索内容
    private TextView et_search; // 搜索框
    private String appkey; // 接口密匙
    /**
     * Page last requested. myHandler reads it when a reply arrives, so its value then decides
     * whether the list is replaced (1) or extended (above 1).
     */
    private int pageNo = 1; // 页面
    /**
     * The same list instance is given to the adapter in initial, so it is cleared and filled in
     * place and never reassigned; notifyDataSetChanged then redraws the grid.
     */
    private List<SearchBean> searchBeanListAll = new ArrayList<SearchBean>(); // 保存所有的搜索信息
    private LinearLayout price_btn; // 价格按钮
    private ImageView price_img; // 价格图标
    private TextView search_result_price; // 价格字

    /**
     * Stays -1 if userInfo has no brandWallId, and that -1 is then sent as the brandIds parameter.
     */
    private int brandId = -1; // 品牌墙id
    private String brandName = ""; // 品牌墙名字

    /**
     * Both empty means no chosen order: onResume sends an empty orderName with desc, and pull to
     * refresh turns an empty orderType into desc.
     */
    private String orderName = ""; // 排序类别
    private String orderType = ""; // 排序正序逆序

    private TextView sales_btn; // 销售按钮
    private LinearLayout result_sales_volume_box; // 销售按钮box

    private String userId = ""; // 用户id

    private LinearLayout on_result_box; // 无结果html
    private LinearLayout search_result_serchBox; // 搜索框
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_detail);

        // 初始地址，获取用户信息
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);
        SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userId = myPre.getString("userId", "");
        // commit writes synchronously, so the cleared searchTextBrand is stored before onResume
        // reads it and a fresh visit starts with no search text.
        SharedPreferences.Editor editor = myPre.edit();// 获取编辑器
        editor.putString("searchTextBrand", "");
        editor.commit();// 提交修改

        // 获取缓存数据
        mySystemPre = this.getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
        systemSet = mySystemPre.getString("systemSet", "");

        // 系统设置缓存判断
        if(systemSet.length() != 0){
            try {
                systemSetObj  = new JSONObject(systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // initial must run first because it finds refreshLayout, reload_btn and the other views
        // that the following lines configure and attach listeners to.
        initial(); // 调用初始化函数
        RefreshHeader header = new WaterDropHeader(getApplicationContext());
        header.setPrimaryColors(0xffe31436);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableLoadMore(true);
        // The header shown here is closed again by finishRefresh in myHandler or by the failure
        // path in sendHttpRequest.
        refreshLayout.autoRefresh();
        // 加载时禁止操作内容
        refreshLayout.setDisableContentWhenLoading(true);
        // 监听刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull to refresh asks for page 1 with the current orderName and orderType, so
                // the next load more pages in the same order.
                pageNo = 1;
                sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=" + (orderType.equals("") ? "desc" : orderType) + "&appkey=" + appkey,trade_num,"GET");
            }
        });
        // 监听加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The raised pageNo is what myHandler sees when this reply comes back, so the new
                // page is appended, not swapped in.
                pageNo ++;
                sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=" + pageNo + "&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=" + orderType + "&appkey=" + appkey,trade_num,"GET");
            }
        });

        // 绑定重新加载事件
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_network_page.setVisibility(View.GONE);
                boolean isNetwork = NetworkUtils.isNetworkConnected(BrandDetail.this);
                if(isNetwork){
                    no_network_page.setVisibility(View.GONE);
                    // Reload always asks for page 1 ordered by price descending, independent of
                    // what orderName and orderType hold.
                    sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=20&orderName=price&orderType=desc&appkey=" + appkey,trade_num,"GET");
                }else{
                    no_network_page.setVisibility(View.VISIBLE);
                }
            }
        });

        // 回退事件
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_btn_click();
            }
        });

        // 绑定判断gridview滑动事件
        search_result_item.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the back-to-top button once the fifth item or a later one is the first on
                // screen: firstVisibleItem 4 shows it, 3 hides it.
                if(firstVisibleItem >= 4){
                    toTopImg.setVisibility(View.VISIBLE);
                }else{
                    toTopImg.setVisibility(View.GONE);
                }
            }
        });
        // 到顶部按钮
        toTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_result_item.setSelection(0);
            }
        });

        // 绑定价格按钮事件
        price_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // price_click runs with the old orderName still set, so coming from sales it
                // starts a fresh ascending price sort; afterwards the sales label is greyed and
                // isSales cleared.
                price_click();
                sales_btn.setTextColor(0xff333333);
                isSales = false;
            }
        });

        // 绑定按销量排序事件
        result_sales_volume_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first tap after another order fetches; further taps while sorted by
                // sales do nothing, since sales has a single direction, descending.
                if(!isSales){
                    pageNo = 1;
                    sales_btn.setTextColor(0xffe31436);
                    search_result_price.setTextColor(0xff333333);
                    price_img.setImageResource(R.drawable.price_normal);
                    // orderName and orderType are stored so that load more and pull to refresh
                    // keep asking in sales order.
                    orderName = "sales";
                    orderType = "desc";
                    sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=desc&appkey=" + appkey,trade_num,"GET");
                    isSales = true;
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs after onCreate and again every time the screen comes back to the front, re-reading
        // searchTextBrand and userId and asking for page 1 with no orderName.
        super.onResume();
        // Marks the page start for analytics; onPause marks its end under the same label.
        TCAgent.onPageStart(this, "搜索结果页");
        SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        searchText = myPre.getString("searchTextBrand", "");
        userId = myPre.getString("userId", "");

        et_search.setText(searchText);
        // For an empty query the field shows a grey hint; this only changes the display,
        // searchText itself stays empty.
        if(searchText.equals("")){
            et_search.setTextColor(0xff9c9ca1);
           et_search.setText("在该品牌下搜索");

        }else{
            et_search.setTextColor(0xff333333);
        }

        sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=" + 1 + "&userId=" + userId + "&pageSize=20&orderName=&orderType=desc&appkey=" + appkey,trade_num,"GET");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "搜索结果页");
    }

    /**
     * 初始化函数
     */
    private void initial() {
        // 获取回退按钮
        backBtn = (ImageView) this.findViewById(R.id.serch_result_back);

        // 获取刷新页面
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // 获取到顶部按钮
        toTopImg = (ImageView) this.findViewById(R.id.toTopImg);

        // 获取搜索input框
        et_search = (TextView) findViewById(R.id.search_text);

        // 获取价格按钮
        price_btn = (LinearLayout) findViewById(R.id.search_result_price_btn);

        // 获取搜索框box
        search_result_serchBox = (LinearLayout) findViewById(R.id.search_result_serchBox);

        // 获取销量字体
        sales_btn = (TextView) findViewById(R.id.search_result_sales_btn);

        // 获取价格按钮图标
        price_img = (ImageView) findViewById(R.id.serch_price_img);

        // 获取价格字体
        search_result_price = (TextView) findViewById(R.id.search_result_price);

        // 销量box
        result_sales_volume_box = (LinearLayout) findViewById(R.id.result_sales_volume_box);

        // 获取无结果页面
        on_result_box = (LinearLayout) findViewById(R.id.on_result_box);

        // 获取商品列表
        search_result_item = (HeaderGridView) findViewById(R.id.search_result_item);

        // 获取断网提示页面
        no_network_page = (LinearLayout) findViewById(R.id.no_network_page);

        // 获取重新加载按钮
        reload_btn = (TextView) findViewById(R.id.reload_btn);

        // 创建交易适配器实例
        tradeAdapter = new SearchResultAdapter(BrandDetail.this, searchBeanListAll,"","0");

        // 选品页添加数据适配器
        search_result_item.setAdapter(tradeAdapter);

        // 判断网络
        boolean isNetwork = NetworkUtils.isNetworkConnected(BrandDetail.this);
        // brandId and brandName are read once here; onResume does not reread them.
        SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // brandId and brandName are read whether or not the network is up, so a later reload
        // uses the same brand.
        brandId = myPre.getInt("brandWallId", -1);
        brandName = myPre.getString("brandWallName", "");
        // Only the offline page's visibility depends on this check; onResume still sends its
        // request either way.
        if(isNetwork){
            no_network_page.setVisibility(View.GONE);

        }else{
            no_network_page.setVisibility(View.VISIBLE);
        }
        search_result_serchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the brand search input; this screen picks up new text by rereading
                // searchTextBrand in onResume when it returns to the front.
                Intent intent = new Intent(BrandDetail.this, SearchInputBrand.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    /**
     * 回退函数
     */
    private void back_btn_click() {
        BrandDetail.this.finish();
    }

    /**
     * 价格按钮事件
     */
    private void price_click() {
        // pageNo goes back to 1 so the reply replaces the list rather than appending to it.
        pageNo = 1;
        search_result_price.setTextColor(0xffe31436);
        // The first tap after any other order sorts ascending; later taps flip the direction.
        // Example: sales, then tap gives price asc, tap again gives desc, again asc. The icon
        // follows each new orderType.
        if (!orderName.equals("price")) {
            orderName = "price";
            price_img.setImageResource(R.drawable.price_uptodown);
            orderType = "asc";
            sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=price&orderType=" + orderType + "&appkey=" + appkey,trade_num,"GET");
        } else {
            // When orderName is price, orderType is asc or desc, since only this method sets
            // orderName to price and it sets orderType alongside.
            switch (orderType) {
                case "asc":
                    price_img.setImageResource(R.drawable.price_downtoup);
                    orderType = "desc";
                    sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=price&orderType=" + orderType + "&appkey=" + appkey,trade_num,"GET");
                    break;
                case "desc":
                    price_img.setImageResource(R.drawable.price_uptodown);
                    orderType = "asc";
                    sendHttpRequest(baseUrl + "/goodinfo/appsearch?name=" + searchText + "&typeIds=&brandIds=" + brandId + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=price&orderType=" + orderType + "&appkey=" + appkey,trade_num,"GET");
                    break;
            }
        }
    }

    /**
     * 发送网络请求
     * @param address 请求地址
     */
    public void sendHttpRequest(final String address, final int num, final String way) {
        // Each request runs on its own thread and hands its own response text to the handler
        // through the message it sends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // num becomes message.what for the handler, and way is the HTTP method; every
                // caller here passes GET.
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Connect and read each time out after 8000 ms. Any failure, including a
                    // timeout, finishes the refresh and load more indicators as failed.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    // getInputStream throws for an error status such as 404, which goes to the
                    // catch like a network failure.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder response = new StringBuilder();
                    String line = null;
                    // readLine drops line breaks, so the joined text has none; JSON parsing does
                    // not need them.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Message message = new Message();
                    message.what = num;
                    message.obj = response.toString();
                    // Only trade_num is handled. Any other value is ignored.
                    myHandler.sendMessage(message);

                } catch (Exception e) {
                    // The indicators are views, so they are finished through the handler on the
                    // main thread rather than from this worker.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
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

    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may update views.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case trade_num:
                    try {
                        String data = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt gives 0 when result is absent, which counts as success; any other
                        // value leaves the list as it was.
                        int result = jsonObject.optInt("result");
                        // Indicators are finished before the goods are read, so they stop even if
                        // parsing later throws.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        if (result == 0) {
                            List<SearchBean> searchBeanList = new ArrayList<SearchBean>();
                            JSONArray goodsList = jsonObject.getJSONArray("goodInfoList");
                            for (int i = 0; i < goodsList.length(); i++) {
                                // Each field below is read with a get method, so one missing field
                                // throws JSONException and the catch drops the whole page, leaving
                                // the old list shown.
                                JSONObject goodObj = goodsList.getJSONObject(i);
                                SearchBean searchBean = new SearchBean();
                                // virtualFlag 1 takes the stock from virtualStock; any other value
                                // takes warestock1.
                                if(goodObj.getInt("virtualFlag") == 1){
                                    searchBean.stock = goodObj.getInt("virtualStock");
                                }else{
                                    searchBean.stock = goodObj.getInt("warestock1");
                                }
                                searchBean.country = goodObj.getJSONObject("country");
                                searchBean.promotionTags = goodObj.getJSONArray("promotionTags");
                                searchBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
                                searchBean.dropFlag = goodObj.getInt("b2cDropFlag");
                                searchBean.tradeImg = goodObj.getString("imgpath");
                                searchBean.tradeTitle = goodObj.getString("title");
                                searchBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
                                // An empty string or a JSON null both become "0".
                                if(goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")){
                                    searchBean.b2cOriginalPrice = "0";
                                }else{
                                    searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
                                }
                                // These two come from the cached settings, not the reply; with no
                                // cached settings they are 0 and empty text.
                                searchBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                searchBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                searchBean.price = goodObj.getDouble("price");
                                searchBean.trade_id = goodObj.getInt("id");
                                searchBean.all_message = goodObj.toString();
                                searchBeanList.add(searchBean);
                            }

                            // pageNo holds the most recent request's page at the time the reply
                            // arrives; 1 clears the list first, higher values append.
                            if (pageNo == 1) {
                                searchBeanListAll.clear();
                            }
                            searchBeanListAll.addAll(searchBeanList);
                            tradeAdapter.notifyDataSetChanged();

                            // 判断有结果html
                            if(searchBeanListAll.size()== 0){
                                on_result_box.setVisibility(View.VISIBLE);
                            }else{
                                on_result_box.setVisibility(View.GONE);
                            }

                            // 不足一页时标记没有更多数据
                            if(searchBeanList.size() == 20){
                                refreshLayout.setNoMoreData(false);
                            }else{
                                refreshLayout.setNoMoreData(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
