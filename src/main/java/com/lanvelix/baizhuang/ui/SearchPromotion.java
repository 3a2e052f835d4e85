/*
 * Shows the product search results inside one promotion, with a brand filter, price and sales
 * sorting, pull-to-refresh and paged loading. onCreate reads the promotion id and type from the
 * intent extras and wires the views and listeners. onResume reloads page 1 of the products and the
 * brand list. Every fetch goes through sendHttpRequest, which runs on a worker thread and hands
 * the response body to myHandler on the main thread, keyed by trade_num or brand_num. The handler
 * parses the JSON into SearchBean lists for the two grid adapters. The shared fields pageNo,
 * brand_id, orderName and orderType are re-sent with every product request, so the active filter
 * and sort carry through refresh and load-more.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.SearchBrandAdapter;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPromotion extends Activity {
    private ImageView backBtn;//返回的按钮
    private TextView brand_btn; //品牌按钮

    private TextView sales_btn;//销量按钮

    private ImageView price_img;

    private ImageView toTopImg;

    private LinearLayout serch_price_box;//搜索最低单价盒子

    private TextView search_result_price;//价格搜索框

    private LinearLayout result_sales_volume_box;//按销量

    private LinearLayout on_result_box;//搜索无结果时显示


    private TextView search_text;//搜索框

    private HeaderGridView search_result_item;//搜索结果商品列表

    private LinearLayout serchBox;

    private GridView search_brand_item;

    private SearchResultAdapter tradeAdapter;//商品适配器

    private SearchBrandAdapter brand_adapter;//品牌搜索适配器

    private LinearLayout search_brand_box; //搜索品牌盒子

    private TextView brand_reset, brand_sure;

    /**
     * True means the next brand-button tap opens the brand box; false means the box is open and
     * the next tap closes it.
     */
    private Boolean isOpenBrandBox = true;//是否打开品牌下拉

    private Boolean isSales = false;//按销量排序判断

    /**
     * Message what codes; handleMessage uses them to tell a product response from a brand-list
     * response.
     */
    private final int trade_num = 1;//搜索商品

    private final int brand_num = 2;//品牌

    private Handler myHandler;

    private SmartRefreshLayout refreshLayout;

    /**
     * Page requested most recently; each product request asks for 20 items per page.
     */
    private int pageNo =1;//页码

    /**
     * The adapter is built on this same list, so clearing or appending here and then calling
     * notifyDataSetChanged updates the grid.
     */
    private List<SearchBean> searchBeanListAll = new ArrayList<SearchBean>();//商品的列表

    private StringBuilder response;

    private String searchText;//搜索词

    SharedPreferences mySystemPre;

    /**
     * Brand filter sent as brandIds; stays empty until a brand choice is confirmed.
     */
    private String brand_id = "";//品牌id

    private LinearLayout no_network_page;

    private TextView reload_btn;

    private String baseUrl;

    private String appkey;

    private String systemSet;

    /**
     * Stays null when the stored settings are empty or fail to parse; product parsing then falls
     * back to defaults.
     */
    private JSONObject systemSetObj;

    private String promotionId = "";//活动ID

    private String promotionType = "";//活动类型 

    private String shipWay = "";//配送方式

    /**
     * Sort field and direction sent with each product request; empty until the price or sales sort
     * is tapped.
     */
    private String orderName = "";//排序字段
    private String orderType = "";//排序方式

    private String userId = "";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_promotion);
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);

        SharedPreferences myPre = getSharedPreferences("userInfo",
                0);

        userId = myPre.getString("userId", "");

        SharedPreferences.Editor editor = myPre.edit();
        // Clears the stored promotion search term when the screen is created, so onResume starts
        // from an empty term instead of a term left from an earlier visit.
        editor.putString("searchTextPromotion", "");
        editor.commit();

        mySystemPre = getSharedPreferences("mySystemPre",
                0);
        systemSet = mySystemPre.getString("systemSet", "");
        // Skips parsing when nothing is stored, because an empty string is not valid JSON.
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Bundle bundle = this.getIntent().getExtras();

        // These must be read before initial(), which calls promotionType.equals to choose the
        // adapter's promotion argument.
        promotionId = bundle.getString("promotionId");

        promotionType = bundle.getString("promotionType");


        initial();//初始化
        setSerchText();
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the offline page before checking again, then shows it again if there is
                // still no connection.
                no_network_page.setVisibility(View.GONE);
                boolean isNetwork = NetworkUtils.isNetworkConnected(SearchPromotion.this);
                if (isNetwork) {
                    no_network_page.setVisibility(View.GONE);

                    try {
                        // Reloads page 1 of the products with the current brand filter, but
                        // without the sort parameters.
                        sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId+"&pageSize=20&appkey=" +appkey+
                                "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");

                        // The brand-list request has no brand filter and no user id, so the box
                        // lists every brand in the results and not only the chosen one.
                        sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=&pageNo=1&pageSize=20&appkey=" +appkey+
                                "&promotionId=" +promotionId+ "&promotionType=" +promotionType, brand_num, "GET");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    no_network_page.setVisibility(View.VISIBLE);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back_btn_click();
            }
        });

        serchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serchBox_click();
            }
        });

        brand_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brandBoxClick();
            }
        });

        search_result_item.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
                // arg1 is the first visible item position; the back-to-top icon shows once the
                // grid has scrolled past the first four items, for example at position 4 but not
                // at 3.
                if (arg1>=4) {
                    toTopImg.setVisibility(View.VISIBLE);
                }else {
                    toTopImg.setVisibility(View.GONE);
                }
            }
        });
        toTopImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Jumps the grid back to its first item; the scroll listener then hides the icon.
                search_result_item.setSelection(0);
            }
        });
        search_brand_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Only marks the tapped brand in the adapter; nothing is fetched until the confirm
                // button is pressed.
                brand_adapter.setClickItem(position);
                brand_adapter.notifyDataSetChanged();
            }

        });
        brand_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the marked brands in the adapter only; brand_id and the loaded list stay
                // as they are until confirm.
                brand_adapter.clearClickItem();
                brand_adapter.notifyDataSetChanged();
            }
        });

        brand_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming restarts paging, so the handler clears the old list when the filtered
                // page 1 arrives.
                pageNo=1;
                // Whatever string the adapter returns for the marked brands is sent as brandIds in
                // this request and in all later product requests.
                brand_id = brand_adapter.returnSelectId();

                SharedPreferences myPre = getSharedPreferences("userInfo",
                        0);
                // Re-reads the term from the same preference onResume uses, so the filtered
                // request searches the current stored term.
                searchText = myPre.getString("searchTextPromotion", "");

                try {
                    sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=" +orderType+
                            "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType
                    , trade_num, "GET");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Commits the marked brands as the accepted selection, so closing the box later
                // does not undo them.
                brand_adapter.sureClickItem();
                brand_adapter.notifyDataSetChanged();
                brand_btn.setTextColor(0xff333333);//修改品牌按钮灰色
                search_brand_box.setVisibility(View.GONE);//隐藏品牌盒子
                tradeAdapter.setItemBg(true);//将商品遮罩去掉
                tradeAdapter.notifyDataSetChanged();

                isOpenBrandBox = true;
            }
        });

        serch_price_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                price_click();
                sales_btn.setTextColor(0xff333333); //修改销量的按钮颜色
                // Picking a price sort clears the sales state, so the next sales tap fetches
                // again.
                isSales = false;
            }
        });

        result_sales_volume_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while already sorted by sales does nothing; only a price tap resets
                // isSales.
                if (!isSales) {
                    pageNo = 1;
                    sales_btn.setTextColor(0xffe31436);//修改销量的按钮颜色
                    search_result_price.setTextColor(0xff333333);
                    price_img.setImageResource(R.drawable.price_normal);
                    orderName = "sales";
                    orderType = "desc";

                    try {
                        sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=desc"+
                                "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    isSales = true;
                }
            }
        });

        // A touch anywhere on the open brand box closes it like a cancel. The adapter drops the
        // unconfirmed marks and the product mask is removed.
        search_brand_box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                brand_btn.setTextColor(0xff333333);//修改品牌按钮灰色
                search_brand_box.setVisibility(View.GONE);//隐藏品牌盒子
                brand_adapter.cancelClickItem();
                brand_adapter.notifyDataSetChanged();
                tradeAdapter.setItemBg(true);//将商品遮罩去掉
                tradeAdapter.notifyDataSetChanged();
                isOpenBrandBox = true;
                // Returns false so the touch is not consumed here and still reaches the view's own
                // handling.
                return false;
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
        super.onResume();
        // Starts the page timing for analytics; onPause ends it under the same page name.
        TCAgent.onPageStart(this, "搜索结果页"); // 页面名称
        SharedPreferences myPre = this.getSharedPreferences("userInfo",
                0);
        myPre.getString("user", "");
        userId = myPre.getString("userId", "");
        searchText = myPre.getString("searchTextPromotion", "");
        search_text.setText(searchText);
        // With no term the box shows a grey placeholder, but searchText stays empty, so requests
        // send an empty name.
        if (searchText.equals("")) {
            search_text.setTextColor(0xff9c9ca1);
            search_text.setText("搜索");
        }

        boolean isNetwork = NetworkUtils.isNetworkConnected(SearchPromotion.this);
        if (isNetwork) {
            no_network_page.setVisibility(View.GONE);
            try {
                // Resume restarts from page 1 with the kept brand filter and sort order, so the
                // list matches the brand and sort shown. Later refreshes and load-mores send the
                // same values.
                pageNo = 1;
                sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=" +orderType+
                        "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");


                // Rebuilds the brand list each time the screen resumes, which replaces the brand
                // adapter and its marks.
                sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=&pageNo=1&pageSize=20&appkey=" +appkey+
                        "&promotionId=" +promotionId+ "&promotionType=" +promotionType, brand_num, "GET");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            no_network_page.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "搜索结果页");
    }

    /**
     * 初始化
     */
    private void initial() {
        backBtn = (ImageView) findViewById(R.id.serch_result_back);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        serchBox = (LinearLayout) findViewById(R.id.search_result_serchBox);
        brand_btn = (TextView) findViewById(R.id.search_result_brand_btn);
        sales_btn = (TextView) findViewById(R.id.search_result_sales_btn);
        price_img = (ImageView) findViewById(R.id.serch_price_img);
        toTopImg = (ImageView) findViewById(R.id.toTopImg);
        serch_price_box = (LinearLayout) findViewById(R.id.serch_price_box);
        search_result_price = (TextView) findViewById(R.id.search_result_price);
        result_sales_volume_box = (LinearLayout) findViewById(R.id.result_sales_volume_box);
        on_result_box = (LinearLayout) findViewById(R.id.on_result_box);
        search_text = (TextView) findViewById(R.id.search_text);
        search_result_item = (HeaderGridView) findViewById(R.id.search_result_item);
        search_brand_item = (GridView) findViewById(R.id.search_brand_item);
        search_brand_box = (LinearLayout) findViewById(R.id.search_brand_box);
        brand_reset = (TextView) findViewById(R.id.brand_reset);
        brand_sure = (TextView) findViewById(R.id.brand_sure);

        no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
        reload_btn = (TextView) findViewById(R.id.reload_btn);
        // For promotion type "1" the adapter gets the real promotion id; for every other type it
        // gets "0".
        if (promotionType.equals("1")) {
            tradeAdapter = new SearchResultAdapter(SearchPromotion.this, searchBeanListAll, shipWay, promotionId);
        }else {
            tradeAdapter = new SearchResultAdapter(SearchPromotion.this, searchBeanListAll, shipWay, "0");
        }

        search_result_item.setAdapter(tradeAdapter);

        //初始化
        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case trade_num://搜索商品列表
                        try {
                            // Both spinners are stopped before parsing, so they stop even when
                            // result is non-zero or the JSON is malformed.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            String data = (String) msg.obj;
                            JSONObject jsonObject = new JSONObject(data);
                            // optInt gives 0 when "result" is missing, so a body without that key
                            // is treated as success.
                            int result = jsonObject.optInt("result");


                            // Any non-zero result leaves the list, the empty view and the
                            // no-more-data state unchanged.
                            if (result == 0) {

                                List<SearchBean> searchBeanList = new ArrayList<SearchBean>();
                                JSONArray goodsList = jsonObject.getJSONArray("goodInfoList");

                                for (int i = 0; i < goodsList.length(); i++) {
                                    JSONObject goodObj = goodsList.getJSONObject(i);
                                    SearchBean searchBean = new SearchBean();
                                    // Virtual goods take their stock from virtualStock; others
                                    // take it from warestock1.
                                    if (goodObj.optInt("virtualFlag") == 1) {
                                        searchBean.stock = goodObj.optInt("virtualStock");
                                    } else {
                                        searchBean.stock = goodObj.optInt("warestock1");
                                    }
                                    // These keys are read with get methods, so a product missing
                                    // any of them throws JSONException. That skips the rest of
                                    // this response, and the list is not updated.
                                    searchBean.promotionTags = goodObj.getJSONArray("promotionTags");
                                    searchBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
                                    searchBean.country = goodObj.getJSONObject("country"); //海淘国家
                                    searchBean.overseaFlag = goodObj.getInt("overseaFlag");//是否是海淘 1是
                                    searchBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");//是否是保税区商品0：否，1：是
                                    searchBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");//是否是限购商品
                                    searchBean.originalPrice = goodObj.getDouble("originalPrice");//原销售价
                                    searchBean.dropFlag = goodObj.getInt("b2cDropFlag");//是否下架，0为正常销售
                                    searchBean.tradeImg = goodObj.getString("imgpath");
                                    searchBean.tradeTitle = goodObj.getString("title");
                                    searchBean.price = goodObj.getDouble("price");
                                    // A b2cOriginalPrice that is empty or JSON null is stored as
                                    // "0" for the adapter.
                                    if (goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")) {
                                        searchBean.b2cOriginalPrice = "0";
                                    } else {
                                        searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
                                    }
                                    // Copy settings come from the stored system settings, not from
                                    // the product; without them the copy is disabled (0) with
                                    // empty text.
                                    searchBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");//活动文案是否启用0、为不启用，1：启用
                                    searchBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");//活动文案
                                    searchBean.trade_id = goodObj.getInt("id");
                                    // Keeps the raw product JSON in the bean alongside the parsed
                                    // fields.
                                    searchBean.all_message = goodObj.toString();
                                    searchBeanList.add(searchBean);
                                }
                                // Page 1 replaces the list and later pages append; for example, a
                                // refresh after scrolling to page 3 drops those 60 items before
                                // adding the new 20.
                                if (pageNo == 1) {
                                    searchBeanListAll.clear();
                                }
                                searchBeanListAll.addAll(searchBeanList);
                                tradeAdapter.notifyDataSetChanged();

                                // The no-result view depends on the whole list, so an empty later
                                // page does not show it while earlier items remain.
                                if (searchBeanListAll.size() == 0) {
                                    on_result_box.setVisibility(View.VISIBLE);
                                } else {
                                    on_result_box.setVisibility(View.GONE);
                                }


                                // A full page of 20 means more may follow, so load-more stays on;
                                // a short page, for example 7 items or 0, marks the end so pulling
                                // up stops requesting.
                                if (searchBeanList.size() == 20) {
                                    refreshLayout.setNoMoreData(false);
                                } else {
                                    refreshLayout.setNoMoreData(true);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case brand_num://品牌列表
                        try {
                            String data = (String) msg.obj;
                            JSONObject jsonObject = new JSONObject(data);
                            int result = jsonObject.optInt("result");
                            // On a non-zero result the previous brand adapter, if any, stays in
                            // place.
                            if (result == 0) {

                                List<SearchBean> brandBeanList = new ArrayList<SearchBean>();
                                JSONArray brandlist = jsonObject.getJSONArray("brandlist");

                                for (int i = 0; i < brandlist.length(); i++) {
                                    JSONObject brandObj = brandlist.getJSONObject(i);
                                    SearchBean brandBean = new SearchBean();
                                    brandBean.brand = brandObj.getString("name");
                                    brandBean.brand_id = brandObj.getInt("id");
                                    brandBeanList.add(brandBean);

                                }
                                // A new adapter is made for each brand response, so earlier marks
                                // are lost; brandBoxClick ignores taps until the first one exists.
                                brand_adapter = new SearchBrandAdapter(SearchPromotion.this, brandBeanList, search_brand_item);
                                search_brand_item.setAdapter(brand_adapter);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

        };

        //配置一个下拉刷新
        RefreshHeader header = new WaterDropHeader(getApplicationContext());
        // Water-drop header in the same red used for the active buttons.
        header.setPrimaryColors(0xffe31436);
        refreshLayout.setRefreshHeader(header);
        // Starts a refresh at once, which runs the onRefresh listener below once it is registered.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(true);
        // Blocks taps on the grid while a load-more is running.
        refreshLayout.setDisableContentWhenLoading(true);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 and keeps the current filter and sort.
                pageNo = 1;

                try {
                    sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=" +orderType+
                            "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advances the page before the request; if the request fails, sendHttpRequest
                // rolls it back so the same page is asked for again.
                pageNo += 1;

                try {
                    sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=" + pageNo + "&userId=" + userId + "&pageSize=20&orderName=" + orderName + "&orderType=" +orderType+
                            "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 点击标题的返回按钮
     */
    private void back_btn_click() {
        finish();
    }

    /**
     * 点击价格
     */
    private void price_click() {
        // Every price tap restarts from page 1, and the handler clears the list when the response
        // comes.
        pageNo = 1;
        search_result_price.setTextColor(0xffe31436);
        // Taps cycle the price sort: from no price sort or sales it goes to ascending, then
        // descending, then ascending. For example, three taps from sales send asc, desc, asc.
        if (!orderName.equals("price")) {
            orderName = "price";
            price_img.setImageResource(R.drawable.price_uptodown);
            orderType = "asc";
            try {
                sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=price&orderType=" +orderType+
                        "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            switch (orderType) {
                case "asc":
                    price_img.setImageResource(R.drawable.price_downtoup);
                    orderType = "desc";
                    try {
                        sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=price&orderType=" +orderType+
                                "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                case "desc":
                    price_img.setImageResource(R.drawable.price_uptodown);
                    orderType = "asc";
                    try {
                        sendHttpRequest(baseUrl + "/goodinfo/appsearchpromotion?name=" + URLEncoder.encode(searchText, "UTF-8") + "&typeIds=&brandIds=" + brand_id + "&pageNo=1&userId=" + userId + "&pageSize=20&orderName=price&orderType=" + orderType +
                                "&appkey=" +appkey+ "&promotionId=" +promotionId+ "&promotionType=" +promotionType, trade_num, "GET");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 点击搜索框
     */
    private void serchBox_click() {
        // Opens the promotion search input; when this screen resumes, onResume reloads using the
        // term stored in preferences.
        Intent intent = new Intent(SearchPromotion.this, SearchInputPromotion.class);
        startActivityForResult(intent, 0);
    }

    private void setSerchText() {

    }

    /**
     * 点品牌按钮
     */
    private void brandBoxClick() {
        // Nothing happens until a brand list has loaded and created the adapter.
        if (brand_adapter == null) {
            return;
        }
        if (isOpenBrandBox) {
            brand_btn.setTextColor(0xffe31436);//修改品牌按钮红色
            search_brand_box.setVisibility(View.VISIBLE);//显示品牌盒子
            // Opening the box restores the last confirmed brand marks in the adapter, and the
            // product grid is masked while the box is shown.
            brand_adapter.sureClickItem();
            brand_adapter.notifyDataSetChanged();
            tradeAdapter.setItemBg(false);//将商品遮罩显示
            tradeAdapter.notifyDataSetChanged();
            isOpenBrandBox = false;
        } else {
            brand_btn.setTextColor(0xff333333);//修改品牌按钮灰色
            search_brand_box.setVisibility(View.GONE);//隐藏品牌盒子
            // Closing without confirming drops the unconfirmed marks; brand_id and the product
            // list are unchanged.
            brand_adapter.cancelClickItem();
            brand_adapter.notifyDataSetChanged();
            tradeAdapter.setItemBg(true);//将商品遮罩去掉
            tradeAdapter.notifyDataSetChanged();
            isOpenBrandBox = true;
        }
    }

    /**
     * 发送http到后台
     */
    public void sendHttpRequest(final String address, final int num, final String way) {
        // Each call runs on its own new thread, so concurrent requests may finish in any order.
        // The what code, not the order of arrival, tells the handler how to read each body.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Connect and read each give up after 8 seconds, and that failure goes to the
                    // catch below.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    // Lines are joined with no separator, which does not affect the JSON parse.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line);
                    }
                    // Also stores the body in the shared response field; the handler uses the
                    // string in the message instead.
                    response = builder;
                    Message message = new Message();
                    message.what = num;
                    // each request hands its own body to the handler
                    message.obj = builder.toString();
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only product failures are handled; a failed brand request is just logged and
                    // leaves the brand box as it was.
                    if (num == trade_num) {
                        // Posted to the main thread because pageNo and refreshLayout are also
                        // changed there by the listeners and the handler.
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rolls back only when the failed request was for the current
                                // page. For example, after load-more moves pageNo from 2 to 3, a
                                // failed "&pageNo=3&" request sets it back to 2. The trailing "&"
                                // keeps page 3 from matching a "&pageNo=30&" address.
                                if (pageNo > 1 && address.contains("&pageNo=" + pageNo + "&")) {
                                    pageNo -= 1;
                                }
                                // Passing false ends the refresh or load-more as failed instead of
                                // successful.
                                refreshLayout.finishRefresh(false);
                                refreshLayout.finishLoadMore(false);
                            }
                        });
                    }
                } finally {
                    // Disconnects on success and on failure alike; connection stays null if the
                    // URL could not be opened.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
