/*
 * Shows a three-level product catalogue: a horizontal row of top-level categories, a vertical list
 * of second-level categories headed by a brand-wall entry, and either an alphabet-indexed brand
 * grid or a paged goods list. Every server call goes through sendHttpRequest, which fills a
 * caller-supplied StringBuilder on a worker thread and then posts a message code to myHandler,
 * whose matching case parses that builder on the main thread. Loading is chained: the top-level
 * reply picks a default id and requests its second level, and a second-level click requests goods
 * in pages of 12. The fields pageNum, first_id and second_id are shared between the click and
 * refresh listeners and the handler, so each listener resets them before it sends. onResume also
 * fetches a random page of keywords to fill the search hint.
 */
package com.lanvelix.baizhuang.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ClassifyBrandAdapter;
import com.lanvelix.baizhuang.adapter.HorizontalListViewAdapter;
import com.lanvelix.baizhuang.adapter.NewsAdapter;
import com.lanvelix.baizhuang.adapter.SecondClassAdapter;
import com.lanvelix.baizhuang.bean.ClassifyBrandBean;
import com.lanvelix.baizhuang.bean.FirstClassBean;
import com.lanvelix.baizhuang.bean.NewsBean;
import com.lanvelix.baizhuang.bean.SecondClassBean;
import com.lanvelix.baizhuang.ui.SearchInput;
import com.lanvelix.baizhuang.ui.SetList;
import com.lanvelix.baizhuang.utils.HorizontalListView;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.PinyinComparator;
import com.lanvelix.baizhuang.utils.PinyinUtils;
import com.lanvelix.baizhuang.utils.SideBar;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views, adapters, parsed lists and response builders are kept as fields because the listeners set
 * up in onCreateView and the handler both read them long after onCreateView has returned.
 */
public class ClassifyFragment extends Fragment {
    private HorizontalListView first_class;
    private TextView dialog;
    private SideBar sidebar;
    private ListView second_class;
    private ListView third_class;
    private RelativeLayout brand_box;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout go_search_box;
    private LinearLayout go_set_list;
    private StickyGridHeadersGridView brand_list;

    private HorizontalListViewAdapter firstAdapter;
    private SecondClassAdapter secondAdapter;
    private NewsAdapter adapter_third;
    private ClassifyBrandAdapter brandAdapter;
    private TextView searchEdit1,reload_btn;
    private LinearLayout no_network_page;

    /**
     * Message codes that tie each request to its handler case; they must stay final with constant
     * initializers, since the switch in myHandler uses them as case labels.
     */
    private final int first_classify_num = 1;
    private final int second_classify_num = 2;
    private final int third_classify_num = 3;
    private final int defaultNum = 4;
    /**
     * One response buffer per request kind; each is replaced by a new builder right before its
     * request, so the handler parses only the latest body.
     */
    private StringBuilder first_classify_response;
    private StringBuilder second_classify_response;
    private StringBuilder third_classify_response;

    /**
     * Random keyword page chosen in onResume (1 to 100), also handed to SearchInput as a string
     * extra under "pageDefault".
     */
    private int pageDefault = 1;
    private StringBuilder responseDefault = new StringBuilder();
    private List<NewsBean> thirdBeanList = new ArrayList<NewsBean>();
    /**
     * Goods page last requested; at 1 the next goods reply replaces the list instead of appending,
     * and it is stepped back when a load-more request fails.
     */
    private int pageNum = 1;

    /**
     * Ids of the chosen top-level and second-level categories; second_id is -2 while the
     * brand-wall entry is chosen, and refresh and load-more build their URL from it.
     */
    private int first_id = 0;
    private int second_id = 0;

    private List<SecondClassBean> secondClassBeanList = new ArrayList<SecondClassBean>();
    private List<ClassifyBrandBean> brandList = new ArrayList<ClassifyBrandBean>();
    private List<FirstClassBean> firstClassBeanList = new ArrayList<FirstClassBean>();

    /**
     * baseUrl and appkey come from string resources and go into every URL; systemSetObj stays null
     * when the stored systemSet string is empty or not valid JSON, and goods parsing then uses
     * fallback values.
     */
    private String baseUrl;
    private String appkey;
    private String systemSet;
    private JSONObject systemSetObj;
    SharedPreferences mySystemPre;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.classify_fragment, container, false);

        // Reads the stored system settings once per view creation; an empty string means none were
        // saved, so parsing is skipped.
        mySystemPre = getActivity().getSharedPreferences("mySystemPre", Activity.MODE_PRIVATE);
        systemSet = mySystemPre.getString("systemSet", "");
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        baseUrl = getActivity().getResources().getString(R.string.baseurl);
        appkey = getActivity().getResources().getString(R.string.appkey);

        no_network_page = (LinearLayout) view.findViewById(R.id.no_network_page);
        reload_btn = (TextView) view.findViewById(R.id.reload_btn);
        first_class = (HorizontalListView) view.findViewById(R.id.first_classify);
        sidebar = (SideBar) view.findViewById(R.id.sidebar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sidebar.setTextView(dialog);
        second_class = (ListView) view.findViewById(R.id.second_classify);
        brand_box = (RelativeLayout) view.findViewById(R.id.brand_box);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        brand_list = (StickyGridHeadersGridView) view.findViewById(R.id.brand_list);

        searchEdit1 = (TextView) view.findViewById(R.id.searchEdit1);
        third_class = (ListView) view.findViewById(R.id.third_classify);

        // The goods adapter is created once over thirdBeanList, and that list is only cleared and
        // refilled in place, never reassigned, so notifyDataSetChanged on this adapter always sees
        // the current data.
        second_class.setDividerHeight(0);
        adapter_third = new NewsAdapter(getActivity(), thirdBeanList);
        third_class.setAdapter(adapter_third);

        RefreshHeader header = new WaterDropHeader(getActivity());
        header.setPrimaryColors(-1895370);
        refreshLayout.setRefreshHeader(header);

        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        // Touches on the goods list are blocked while a page is loading.
        refreshLayout.setDisableContentWhenLoading(true);
        // Pull-down reloads page 1 of the current second-level category; resetting pageNum makes
        // the handler clear the list before adding the reply.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNum = 1;
                third_classify_response = new StringBuilder();
                sendHttpRequest(baseUrl + "/goodinfo/searchtype?typeid=" + second_id + "&pageNo=1&pageSize=12" + "&appkey=" + appkey, third_classify_num, "GET", third_classify_response);
            }
        });
        // Load-more raises pageNum before sending, e.g. after pages 1 and 2 it asks for pageNo=3
        // and the handler appends; if that request fails, sendHttpRequest steps pageNum back to 2.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageNum++;
                third_classify_response = new StringBuilder();
                sendHttpRequest(baseUrl + "/goodinfo/searchtype?typeid=" + second_id + "&pageNo=" + pageNum + "&pageSize=12" + "&appkey=" + appkey, third_classify_num, "GET", third_classify_response);
            }
        });

        // "热" jumps to the top of the grid, where the brandType groups sit ahead of the sorted
        // brands; any other letter goes to the first position the brand adapter reports for its
        // character, and -1 (no match) leaves the grid where it is.
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if(s.equals("热")){
                    brand_list.setSelection(0);
                }
                else {
                    int num = brandAdapter.getPositionForSelection(s.charAt(0));
                    if (num != -1) {
                        brand_list.setSelection(num);
                    }
                }
            }
        });

        go_search_box = (LinearLayout) view.findViewById(R.id.go_search_box);
        go_set_list = (LinearLayout) view.findViewById(R.id.tabToUser);


        // The no-network page is hidden first and shown again only if the connectivity check
        // fails.
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_network_page.setVisibility(View.GONE);
                boolean isNetwork = NetworkUtils.isNetworkConnected(getActivity());
                if (isNetwork) {
                    no_network_page.setVisibility(View.GONE);
                    pageNum = 1;
                    first_classify_response = new StringBuilder();
                    // The retry starts again from the top-level list, and the first_classify_num
                    // case goes on to load the second level.
                    sendHttpRequest(baseUrl + "/type/sonlist?id=" + 0 + "&appkey=" + appkey, first_classify_num, "GET", first_classify_response);
                } else {
                    no_network_page.setVisibility(View.VISIBLE);
                }
            }
        });

        //第一个分类
        first_classify_response = new StringBuilder();
        // Starts the loading chain whether or not the device is online; the connectivity check
        // near the end of this method only sets the no-network page's visibility.
        sendHttpRequest(baseUrl + "/type/sonlist?id=" + 0 + "&appkey=" + appkey, first_classify_num, "GET", first_classify_response);

        go_set_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SetList.class);
                startActivityForResult(intent, 0);
            }
        });

        go_search_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same pageDefault that produced the current hint text, converted to a
                // string.
                Intent intent = new Intent(getActivity(), SearchInput.class);
                Bundle bundle = new Bundle();
                bundle.putString("pageDefault", pageDefault + "");
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            }
        });

        // Marks the tapped entry as selected, takes the id the adapter returns for that position
        // and asks for its second level.
        first_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                firstAdapter.setSelectIndex(position);
                firstAdapter.notifyDataSetChanged();
                first_id = firstAdapter.returnClickItemId(position);

                pageNum = 1;
                second_classify_response = new StringBuilder();
                // The reply arrives asynchronously, so the old goods and second-level lists are
                // cleared right away and refilled when the second_classify_num case runs.
                sendHttpRequest(baseUrl + "/type/sonlist?id=" + first_id + "&appkey=" + appkey, second_classify_num, "GET", second_classify_response);
                //同时清空右边的列表数据
                thirdBeanList.clear();
                adapter_third.notifyDataSetChanged();
                secondClassBeanList.clear();
                // secondAdapter is null until the first second-level reply has been parsed, so it
                // is only notified when it exists.
                if (secondAdapter != null) {
                    secondAdapter.notifyDataSetChanged();
                }
            }
        });

        // The goods area is shown by default; the brand-wall entry (id -2) swaps back to the brand
        // box and sends no request.
        second_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                brand_box.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);

                secondAdapter.setSelectIndex(position);
                secondAdapter.notifyDataSetChanged();

                pageNum = 1;
                second_id = secondAdapter.returnClickItemId(position);
                if(second_id!=-2){
                    third_classify_response = new StringBuilder();
                    sendHttpRequest(baseUrl + "/goodinfo/searchtype?typeid=" + second_id + "&pageNo=1&pageSize=12" + "&appkey=" + appkey, third_classify_num, "GET", third_classify_response);
                }
                else {
                    brand_box.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                }

                //同时清空右边的列表数据
                thirdBeanList.clear();
                adapter_third.notifyDataSetChanged();
            }
        });

        // Only sets visibility; the requests sent above are not held back when offline.
        boolean isNetwork = NetworkUtils.isNetworkConnected(getActivity());
        if (isNetwork) {
            no_network_page.setVisibility(View.GONE);
        } else {
            no_network_page.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onPause();
        // Marks the page as entered for TCAgent analytics; onPause ends the same page name.
        TCAgent.onPageStart(getActivity(), "分类");
        //获取默认搜索文字
        pageDefault = Math.abs(1 + (int) (Math.random() * 100));
        // A fresh builder per resume, with myHandler passed along so the defaultNum case reads
        // responseDefault.
        responseDefault = new StringBuilder();
        String defaultUrl = baseUrl + "/keyword/applist?appkey=" + appkey + "&pageNo=" + pageDefault;
        UiUtils.sendHttpRequest(defaultUrl, defaultNum, "GET", responseDefault, myHandler);
    }
    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), "分类");
    }
    /**
     * Created as a field with no Looper argument, so it binds to the looper of the thread that
     * constructs the fragment and runs each case there; every case parses the builder its request
     * filled and does nothing when result is not 0.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case first_classify_num:
                    try {
                        String data = first_classify_response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("result") == 0) {

                            // A new list per reply, wrapped below in a new adapter, so repeated
                            // replies (such as after the reload button) replace rather than add to
                            // the row.
                            firstClassBeanList = new ArrayList<FirstClassBean>();

                            JSONArray typelist = jsonObject.getJSONArray("typelist");
                            for (int i = 0; i < typelist.length(); i++) {
                                JSONObject classObj = typelist.getJSONObject(i);
                                FirstClassBean firstClassBean = new FirstClassBean();
                                firstClassBean.first_class_name = classObj.getString("name");
                                firstClassBean.first_class_id = classObj.getInt("id");
                                // Three listed ids are left out of the row, though they still take
                                // part in choosing the default id below.
                                if(classObj.getInt("id") != 182 && classObj.getInt("id") != 279 && classObj.getInt("id") != 267){
                                    firstClassBeanList.add(firstClassBean);
                                }
                            }

                            //第一个默认id
                            first_id = jsonObject.getJSONArray("typelist").getJSONObject(0).getInt("id");

                            firstAdapter = new HorizontalListViewAdapter(getActivity(), firstClassBeanList, "fenlei");
                            first_class.setAdapter(firstAdapter);

                            second_classify_response = new StringBuilder();
                            // Chains straight into the second level so the screen fills without a
                            // tap.
                            sendHttpRequest(baseUrl + "/type/sonlist?id=" + first_id + "&appkey=" + appkey, second_classify_num, "GET", second_classify_response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case second_classify_num:
                    try {
                        String data = second_classify_response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("result") == 0) {

                            // Both lists are rebuilt rather than cleared, and new adapters are
                            // created over them further down.
                            secondClassBeanList = new ArrayList<SecondClassBean>();
                            brandList = new ArrayList<ClassifyBrandBean>();

                            // The brand-wall pseudo entry always sits at position 0 with id -2,
                            // which the second-level click uses to show the brand box.
                            SecondClassBean secondClassBean = new SecondClassBean();
                            secondClassBean.second_class_name = "品牌墙";
                            secondClassBean.second_class_id = -2;
                            secondClassBeanList.add(secondClassBean);
                            JSONArray typelist = jsonObject.getJSONArray("typelist");
                            JSONArray brandlist = jsonObject.getJSONArray("brandlist");

                            for (int i = 0; i < typelist.length(); i++) {
                                JSONObject classObj = typelist.getJSONObject(i);
                                SecondClassBean secondClassBean1 = new SecondClassBean();
                                secondClassBean1.second_class_name = classObj.getString("name");
                                secondClassBean1.second_class_id = classObj.getInt("id");
                                secondClassBeanList.add(secondClassBean1);
                            }

                            List<ClassifyBrandBean> brandListSort = new ArrayList<ClassifyBrandBean>();
                            List<ClassifyBrandBean> brandHotList = new ArrayList<ClassifyBrandBean>();

                            // Sorted section: each brand gets its full pinyin and an upper-cased
                            // first letter as its section key, e.g. pinyin starting with "l" gives
                            // "L", while a first character outside A–Z, such as a digit, gives
                            // "#"; only brands with gyStatus 0 are kept.
                            for (int i = 0; i < brandlist.length(); i++) {
                                JSONObject brandObj = brandlist.getJSONObject(i);
                                ClassifyBrandBean classifyBrandBean = new ClassifyBrandBean();
                                String pinyin = PinyinUtils.getPingYin(brandObj.getString("name"));
                                String Fpinyin = pinyin.substring(0, 1).toUpperCase();
                                classifyBrandBean.brandName = brandObj.getString("name");
                                classifyBrandBean.brnadImgUrl = brandObj.getString("imgpath");
                                classifyBrandBean.brandId = brandObj.getInt("id");
                                classifyBrandBean.pinyin = pinyin;
                                if (Fpinyin.matches("[A-Z]")) {
                                    classifyBrandBean.Fpinyin = Fpinyin;
                                } else {
                                    classifyBrandBean.Fpinyin = "#";
                                }
                                if (brandObj.getInt("gyStatus") == 0) {
                                    brandListSort.add(classifyBrandBean);
                                }
                            }


                            // Grouped section: every brand in a brandType group takes the group
                            // name as its Fpinyin, so the grid shows that name as their header;
                            // only brands with hkdStatus 0 are kept, and these go into brandList
                            // first.
                            for (int i = 0; i < jsonObject.getJSONArray("brandType").length(); i++) {
                                for (int j = 0; j < jsonObject.getJSONArray("brandType").getJSONObject(i).getJSONArray("brandList").length(); j++) {
                                    ClassifyBrandBean classifyBrandBean = new ClassifyBrandBean();
                                    JSONObject brandObj = jsonObject.getJSONArray("brandType").getJSONObject(i).getJSONArray("brandList").getJSONObject(j);
                                    classifyBrandBean.brandName = brandObj.getString("name");
                                    classifyBrandBean.brnadImgUrl = brandObj.getString("imgpath");
                                    classifyBrandBean.brandId = brandObj.getInt("id");
                                    classifyBrandBean.Fpinyin = jsonObject.getJSONArray("brandType").getJSONObject(i).getString("name");
                                    if (brandObj.getInt("hkdStatus") == 0) {
                                        brandList.add(classifyBrandBean);
                                    }
                                }
                            }

                            // A new second level opens on the brand wall, matching the pseudo
                            // entry at position 0.
                            brand_box.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);



                            secondAdapter = new SecondClassAdapter(getActivity(), secondClassBeanList, second_class);
                            second_class.setAdapter(secondAdapter);

                            // Only the pinyin section is sorted and then appended, so the grouped
                            // brands keep the positions before it, which is where the side bar's
                            // "热" jump lands.
                            Collections.sort(brandListSort, new PinyinComparator());
                            brandList.addAll(brandListSort);
                            brandAdapter = new ClassifyBrandAdapter(getActivity(), brandList);
                            brand_list.setAdapter(brandAdapter);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case third_classify_num:
                    try {
                        // Both indicators are stopped before parsing, so they end even when the
                        // body does not parse.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        String data = third_classify_response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("result") == 0) {
                            List<NewsBean> newsBeanList = new ArrayList<NewsBean>();
                            JSONArray goodInfoList = jsonObject.getJSONArray("goodInfoList");
                            for (int i = 0; i < goodInfoList.length(); i++) {
                                JSONObject goodObj = goodInfoList.getJSONObject(i);
                                NewsBean newsBean = new NewsBean();

                                // Stock comes from virtualStock when virtualFlag is 1 and from
                                // warestock1 otherwise.
                                if (goodObj.getInt("virtualFlag") == 1) {
                                    newsBean.stock = goodObj.getInt("virtualStock");
                                } else {
                                    newsBean.stock = goodObj.getInt("warestock1");
                                }

                                newsBean.promotionTags = goodObj.getJSONArray("promotionTags");
                                newsBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
                                newsBean.overseaFlag = goodObj.getInt("overseaFlag");
                                newsBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
                                newsBean.dropFlag = goodObj.getInt("b2cDropFlag");
                                newsBean.newsIconUrl = goodObj.getString("imgpath");
                                newsBean.newsTitle = goodObj.getString("title");
                                newsBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
                                newsBean.price = goodObj.getDouble("price");
                                // An empty or null original price is stored as "0".
                                if (goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")) {
                                    newsBean.b2cOriginalPrice = "0";
                                } else {
                                    newsBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
                                }
                                // Without stored settings the copywriting flag defaults to 0 and
                                // its text to an empty string; with settings, a missing key throws
                                // and the whole page is dropped by the catch.
                                newsBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                newsBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                newsBean.goodId = goodObj.getInt("id");
                                // Keeps the full goods object as a JSON string next to the parsed
                                // fields.
                                newsBean.all_message = goodObj.toString();
                                newsBeanList.add(newsBean);
                            }
                            // Page 1 (a refresh or a new category) replaces the list; higher pages
                            // append to it.
                            if (pageNum == 1) {
                                thirdBeanList.clear();
                            }
                            thirdBeanList.addAll(newsBeanList);
                            adapter_third.notifyDataSetChanged();
                            // A full page of 12 means more may follow: 12 items keep load-more
                            // enabled, while 7 mark that there is no more data.
                            if (newsBeanList.size() >= 12) {
                                refreshLayout.setNoMoreData(false);//恢复上拉状态
                            } else {
                                refreshLayout.setNoMoreData(true);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case defaultNum:
                    try {
                        String data = responseDefault.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("result") == 0) {
                            // The catch below takes every Exception, so a missing keywords array
                            // (optJSONArray gives null) or a bad body just leaves the current hint
                            // unchanged.
                            if (jsonObject.optJSONArray("keywords").length() > 0) {
                                searchEdit1.setText(jsonObject.optJSONArray("keywords").optString(0));
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };

    /**
     * Runs the request on a new background thread and appends each response line to
     * responseString, dropping the line breaks. Only after the whole body has been read does it
     * post a message whose what equals num, so myHandler reads the builder on the main thread once
     * it is complete. Callers pass a freshly created builder each time, otherwise a second reply
     * would be appended after the first and the JSON would not parse. Any exception is swallowed
     * and no message is posted, so nothing is parsed for that request; for a goods request the
     * refresh and load indicators are stopped and a load-more page number is stepped back.
     */
    public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder responseString) {
        // Each call starts its own thread, so several requests can be in flight together, and each
        // fills only the builder it was given.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Connect and read each time out after 8000 ms, so a stalled server lands in
                    // the catch instead of blocking the thread.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        responseString.append(line);
                    }
                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    if (num == third_classify_num) {
                        // Posted to the handler's thread because refreshLayout is a view; the
                        // pageNum > 1 check keeps a failed page 1 from going to 0, e.g. a failed
                        // pageNo=3 leaves pageNum at 2.
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh();
                                refreshLayout.finishLoadMore();
                                if (pageNum > 1) {
                                    pageNum--;
                                }
                            }
                        });
                    }
                } finally {
                    // The connection is released on success and on failure alike.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

}
