/*
 * Shows a paged, searchable goods list filtered by a horizontal category bar, with pull-to-refresh
 * and load-more. On view creation it requests the category list; myHandler parses that reply,
 * builds the bar with a leading id-0 entry, and then asks for the first goods page. Refresh,
 * category taps and the Enter key all go through refresh, which resets pageNo to 1, while
 * load-more raises pageNo; each path ends in goodsList. Replies come back to myHandler tagged with
 * a message code, and the handler parses the StringBuilder that was handed to that request. The
 * handler and the listeners share pageNo, first_id, toTop and collectBeanList.
 */
package com.lanvelix.baizhuang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.HorizontalListViewAdapter;
import com.lanvelix.baizhuang.adapter.TuishouProAdapter;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.bean.FirstClassBean;
import com.lanvelix.baizhuang.utils.HorizontalListView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuishouGoodsFragment extends Fragment {
    private ImageView message_back_btn;
    private EditText search_name;
    private HorizontalListView first_class;
    private SmartRefreshLayout refreshLayout;
    private String baseUrl, appkey;
    /**
     * Codes sent with each request and matched against msg.what in myHandler to tell the category
     * reply from the goods reply.
     */
    private final int first_classify_num = 1, goods_num = 2;
    /**
     * Each buffer is replaced by a new StringBuilder right before its request, and the handler
     * parses whatever text it holds when the matching message arrives.
     */
    private StringBuilder first_classify_response, goods_response;
    private ListView goods_list;
    private String userId = "";
    private TextView message_title_name;
    /**
     * Page 1 means a fresh list: the handler clears collectBeanList only when pageNo is 1, and
     * appends for any other value.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Selected category id; 0 means no filter, so goodsList sends an empty typeIds value.
     */
    private int first_id = 0;
    private HorizontalListViewAdapter firstAdapter;
    /**
     * Whether the list jumps back to its first row after a goods reply; load-more clears it so
     * appended pages keep the scroll position, and category taps and searches set it again.
     */
    private boolean toTop = true;
    private List<FirstClassBean> firstClassBeanList = new ArrayList<FirstClassBean>();
    /**
     * The adapter is built on the first successful goods reply; later replies only notify it.
     */
    private boolean isFirstLoad = true;
    private TuishouProAdapter collect_adapter;
    /**
     * This same list instance is given to TuishouProAdapter, so clearing or appending here
     * followed by notifyDataSetChanged is what updates the rows.
     */
    List<CollectBean> collectBeanList = new ArrayList<CollectBean>();
    SharedPreferences mySystemPre;
    private String systemSet;
    /**
     * Stays null when the stored setting is absent or fails to parse; the handler then uses 0 and
     * an empty text for the copywriting fields.
     */
    private JSONObject systemSetObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tuishou_goods_fragment, container, false);
        // Base URL and appkey come from string resources and are put into every request URL.
        baseUrl = getActivity().getResources().getString(R.string.baseurl);
        appkey = getActivity().getResources().getString(R.string.appkey);
        message_back_btn = (ImageView) view.findViewById(R.id.message_back_btn);
        search_name = (EditText) view.findViewById(R.id.search_name);
        goods_list = (ListView) view.findViewById(R.id.goods_list);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        first_class = (HorizontalListView) view.findViewById(R.id.first_classify);
        message_title_name = (TextView) view.findViewById(R.id.message_title_name);
        message_title_name.setText("每日必赚");
        mySystemPre = getActivity().getSharedPreferences("mySystemPre",getActivity().MODE_PRIVATE);
        systemSet = mySystemPre.getString("systemSet", "");
        // A missing preference comes back as the default and is skipped; a parse failure only
        // prints the stack trace, so in both cases systemSetObj stays null.
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RefreshHeader header = new WaterDropHeader(getActivity());
        header.setPrimaryColors(0xffe31436);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableLoadMore(true);
        //加载时禁止操作列表内容
        refreshLayout.setDisableContentWhenLoading(true);


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the handler replace the list instead of appending to
                // it.
                pageNo = 1;
                goodsList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number is raised before the request, so the URL asks for the next page.
                pageNo++;
                goodsList();
                toTop = false;
            }
        });
        /*
         * 获取一级分类
         */
        first_classify_response = new StringBuilder();
        // Sent once per view creation; its reply is what starts the first goods load.
        UiUtils.sendHttpRequest(baseUrl + "/type/sonlist?id=0&appkey=" + appkey, first_classify_num, "GET",
                first_classify_response, myHandler);
        message_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        first_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Highlights the tapped entry, takes its id as the filter, and starts a refresh,
                // whose listener resets pageNo and reloads; toTop makes the new results show from
                // the top.
                firstAdapter.setSelectIndex(position);
                firstAdapter.notifyDataSetChanged();
                first_id = firstAdapter.returnClickItemId(position);
                refreshLayout.autoRefresh();
                toTop = true;
            }
        });
        //监听回车键
        search_name.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // A search clears the category filter, so the entered text is searched across
                    // all categories.
                    first_id = 0;
                    refreshLayout.autoRefresh();
                    toTop = true;
                }
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // normal handling.
                return false;
            }
        });
        return view;
    }

    private Handler myHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case first_classify_num:
                    try {
                        String data = first_classify_response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt yields 0 when the key is absent, so a reply with no result field
                        // takes the same branch as result 0.
                        final int result = jsonObject.optInt("result");
                        if (result == 0) {
                            // The list is rebuilt on each reply and starts with an entry of id 0,
                            // which is the no-filter value of first_id.
                            firstClassBeanList = new ArrayList<FirstClassBean>();
                            JSONArray typelist = jsonObject.getJSONArray("typelist");
                            FirstClassBean firstClassBean = new FirstClassBean();
                            firstClassBean.first_class_name = "全部";
                            firstClassBean.first_class_id = 0;
                            firstClassBeanList.add(firstClassBean);
                            for (int i = 0; i < typelist.length(); i++) {
                                JSONObject classObj = typelist.getJSONObject(i);
                                FirstClassBean firstClassBean1 = new FirstClassBean();
                                firstClassBean1.first_class_name = classObj.getString("name");
                                firstClassBean1.first_class_id = classObj.getInt("id");
                                // Entries whose id is 182, 279 or 267 are left out; the rest keep
                                // server order. For example, ids [5, 182, 9] give a bar of [0, 5,
                                // 9].
                                if(classObj.getInt("id") != 182 && classObj.getInt("id") != 279 && classObj.getInt("id") != 267) {
                                    firstClassBeanList.add(firstClassBean1);
                                }
                            }
                            firstAdapter = new HorizontalListViewAdapter(getActivity(), firstClassBeanList, "tuishou");
                            first_class.setAdapter(firstAdapter);
                            // The first goods page is requested only after a successful category
                            // reply; if that reply fails, goods load only once the user refreshes.
                            goodsList();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case goods_num:
                    // Both finish calls run before parsing, so the refresh and load-more
                    // indicators stop even when the reply fails or has a non-zero result.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    try {
                        String data = goods_response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            JSONArray goodcollectlist = jsonObject.getJSONArray("goodInfoList");
                            if (pageNo == 1) {
                                collectBeanList.clear();
                            }
                            // Any key read with a get method that is missing throws JSONException,
                            // which is caught below and ends handling of this reply at that item.
                            for (int i = 0; i < goodcollectlist.length(); i++) {
                                JSONObject goodInfo = goodcollectlist.getJSONObject(i);
                                CollectBean collectBean = new CollectBean();
                                collectBean.collect_img = goodInfo.getString("imgpath");
                                collectBean.collect_title = goodInfo.getString("title");
                                collectBean.goodInfo = goodInfo.toString();
                                collectBean.collect_price = goodInfo.getDouble("price");
                                //换取佣金
                                collectBean.earnings = goodInfo.getString("earnings");
                                // Stock comes from virtualStock when virtualFlag is 1, and from
                                // warestock1 for any other value.
                                if(goodInfo.getInt("virtualFlag") == 1){
                                    collectBean.stock = goodInfo.getInt("virtualStock");
                                }else{
                                    collectBean.stock = goodInfo.getInt("warestock1");
                                }
                                // A blank original price is stored as "0".
                                if(goodInfo.getString("b2cOriginalPrice").equals("") || goodInfo.isNull("b2cOriginalPrice")){
                                    collectBean.b2cOriginalPrice = "0";
                                }else{
                                    collectBean.b2cOriginalPrice = goodInfo.getString("b2cOriginalPrice");
                                }
                                // The copywriting setting is copied into every bean, so the
                                // adapter can read it per row.
                                collectBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                collectBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                collectBean.promotionTags = goodInfo.getJSONArray("promotionTags");
                                collectBean.goodsLabels = goodInfo.getJSONArray("goodsLabels");
                                collectBean.overseaFlag = goodInfo.getInt("overseaFlag");
                                collectBean.dutyFreeFlag = goodInfo.getInt("dutyFreeFlag");//海关免税标志
                                collectBean.limitBuyFlag = goodInfo.getInt("limitBuyFlag");//限购标志
                                collectBean.originalPrice = goodInfo.getDouble("originalPrice");
                                collectBean.goodinfoId = goodInfo.getInt("id");
                                collectBean.all_message = goodInfo.toString();
                                collectBeanList.add(collectBean);
                            }

                            // A full page, 20 items at the default size, keeps load-more on; a
                            // shorter one such as 7 items marks the end of the data.
                            if (goodcollectlist.length() >= pageSize) {
                                refreshLayout.setNoMoreData(false);
                            } else {
                                refreshLayout.setNoMoreData(true);
                            }
                            // Scrolling to the top happens only on later replies, because the
                            // first reply installs a new adapter.
                            if (isFirstLoad){
                                isFirstLoad = false;
                                collect_adapter = new TuishouProAdapter(getActivity(),collectBeanList,"isReal");
                                goods_list.setAdapter(collect_adapter);
                            }else{
                                collect_adapter.notifyDataSetChanged();
                                if (toTop) {
                                    goods_list.setSelection(0);
                                }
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

    /*
     * 获取商品列表
     */
    private void goodsList() {
        // A new buffer per call gives the handler only this request's reply text.
        goods_response = new StringBuilder();
        // The search text is trimmed and URI-encoded before it goes into the query.
        String name = Uri.encode(search_name.getText().toString().trim());
        String typeId = "";
        // With first_id 42 the query carries typeIds=42; with 0 it carries typeIds= with no value.
        if(first_id != 0){
            typeId = first_id +"";
        }
        // The search text is encoded; userId is put into the query string as it is.
        UiUtils.sendHttpRequest(baseUrl + "/pushHand/everyDayWillMake?typeIds=" + typeId +"&brandIds=&userId="+userId+"&name="+name+"&pageNo="+pageNo+"&pageSize="+pageSize+"&appkey=" + appkey, goods_num, "GET", goods_response, myHandler);
    }

    @Override
    public void onResume() {
        super.onResume();
        // userId is read again from the userInfo preferences on every resume, defaulting to empty
        // when absent, so later requests use the current login.
        userId = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE).getString("userId", "");
    }

}
