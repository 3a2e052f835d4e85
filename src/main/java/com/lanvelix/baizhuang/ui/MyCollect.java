/*
 * Shows the signed-in user's favorited goods in a swipe-to-delete list with pull-to-refresh and
 * paged load-more, and on a second tab the goods the user has bought. Every request goes through
 * sendHttpRequest, which reads the reply on a new thread into a StringBuilder field and then sends
 * a message whose what code picks the parsing branch in myHandler on the UI thread. Both branches
 * fill the one collectBeanList that each adapter is given, and they switch which list or empty
 * page is visible. Login is checked in onCreate, onResume and before every request. A missing user
 * sends the app to LoginActivity after "buyCart" is stored under whichClass in the afterLogin
 * preferences.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CollectAdapter;
import com.lanvelix.baizhuang.adapter.HaveBuyAdapter;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.SwipeMenu;
import com.lanvelix.baizhuang.utils.SwipeMenuCreator;
import com.lanvelix.baizhuang.utils.SwipeMenuItem;
import com.lanvelix.baizhuang.utils.SwipeMenuListView;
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
 * Views are set up only for a logged-in user, when onCreate calls initial(); onResume treats a
 * still-null no_network_page as the sign that this setup was skipped.
 */
public class MyCollect extends Activity {

    // 标题栏
    private TextView title_name;
    private ImageView message_back_btn;

    // 列表内容
    private SwipeMenuListView collect_list;
    /**
     * A plain ListView, so only the favorites list has the swipe delete menu.
     */
    private ListView have_buy_list;

    // 点击头部
    private RelativeLayout have_collect_box;
    private RelativeLayout have_buy_box;
    private TextView have_collect_text;
    private TextView have_buy_text;
    private View have_collect_line;
    private View have_buy_line;

    // 上提加载插件
    private SmartRefreshLayout refreshLayout;

    // 没收藏页面
    private LinearLayout no_collect_box_all;
    private TextView no_collect_text;

    // 没网页面
    private LinearLayout no_network_page;
    private TextView reload_btn;

    // 错误提示
    private LinearLayout log_err_hint;
    private TextView err_con;

    // 字符串符号
    private String openWord = "haveBuy";
    /**
     * Id
     */
    private final int collect_num = 1;
    private final int have_buy_num = 2;

    private String baseUrl;
    private String appkey;
    /**
     * userId and token are reloaded from the "userInfo" preferences in onResume, and token is
     * reloaded again in each sendHttpRequest; both go into every request URL.
     */
    private String userId = "";
    /**
     * pageNo is the 1-based favorites page: refresh sets it to 1, load-more adds one, and a failed
     * favorites request takes that one back. pageSize goes into the URL and into the handler's
     * test for more data.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private String token = "";

    @SuppressWarnings("ALL")
    private StringBuilder response_collect;
    @SuppressWarnings("ALL")
    private StringBuilder response_havebuy;
    private CollectAdapter collect_adapter;
    private HaveBuyAdapter have_buy_adapter;
    /**
     * Stays true until the first successful favorites reply, which builds the CollectAdapter;
     * later replies only notify it.
     */
    private boolean isFirstLoad = true;
    /**
     * Shared by both tabs: the favorites branch appends pages to it, the purchases branch clears
     * and refills it, and each adapter is given this same list, so switching tabs replaces its
     * contents.
     */
    private List<CollectBean> collectBeanList = new ArrayList<>();// 收藏列表
    private String systemSet;
    /**
     * Parsed once in onCreate from the "systemSet" preference. It stays null when that string is
     * empty or not valid JSON, and each bean then gets copywritingEnable 0 and empty
     * copywritingText.
     */
    private JSONObject systemSetObj;
    SharedPreferences mySystemPre;

    /**
     * Runs on the thread that created the activity, so the list and view updates below happen on
     * the UI thread even though the responses are read on worker threads.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 收藏列表
                case collect_num:
                    // Both indicators end before parsing, so the spinner stops even when the reply
                    // fails to parse.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    try {
                        String data = response_collect.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt gives 0 when result is missing, so such a reply takes the success
                        // path; getJSONArray then throws if the list itself is absent.
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            // 正常进入页面数据
                            JSONArray goodcollectlist = jsonObject.getJSONArray("goodcollectlist");
                            // Page 1 (refresh or reload) replaces the list; later pages are
                            // appended to it.
                            if (pageNo == 1) {
                                collectBeanList.clear();
                            }
                            for (int i = 0; i < goodcollectlist.length(); i++) {
                                JSONObject goodcollect = goodcollectlist.getJSONObject(i);
                                JSONObject goodInfo = goodcollect.getJSONObject("goodInfo");
                                CollectBean collectBean = new CollectBean();
                                collectBean.collect_img = goodInfo.getString("imgpath");
                                collectBean.collect_title = goodInfo.getString("title");
                                collectBean.collect_price = goodInfo.getDouble("price");
                                // Stock is read from virtualStock for goods with virtualFlag 1 and
                                // from warestock1 otherwise.
                                if (goodInfo.getInt("virtualFlag") == 1) {
                                    collectBean.stock = goodInfo.getInt("virtualStock");
                                } else {
                                    collectBean.stock = goodInfo.getInt("warestock1");
                                }
                                // A JSON null or an empty b2cOriginalPrice is stored as the string
                                // "0", so the bean never holds an empty price here.
                                if (goodInfo.isNull("b2cOriginalPrice") || goodInfo.getString("b2cOriginalPrice").equals("")) {
                                    collectBean.b2cOriginalPrice = "0";
                                } else {
                                    collectBean.b2cOriginalPrice = goodInfo.getString("b2cOriginalPrice");
                                }
                                // A missing key here or in goodInfo makes the getter throw. The
                                // catch below logs the error, the visibility and adapter steps for
                                // this reply are skipped, and beans added before the failure stay
                                // in the list.
                                collectBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                collectBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                collectBean.country = goodInfo.getJSONObject("country");
                                collectBean.promotionTags = goodInfo.getJSONArray("promotionTags");
                                collectBean.goodsLabels = goodInfo.getJSONArray("goodsLabels");
                                collectBean.overseaFlag = goodInfo.getInt("overseaFlag");
                                collectBean.dutyFreeFlag = goodInfo.getInt("dutyFreeFlag");
                                collectBean.limitBuyFlag = goodInfo.getInt("limitBuyFlag");
                                collectBean.originalPrice = goodInfo.getDouble("originalPrice");
                                collectBean.dropFlag = goodInfo.getInt("b2cDropFlag");
                                collectBean.goodinfoId = goodInfo.getInt("id");
                                collectBean.all_message = goodInfo.toString();
                                collectBeanList.add(collectBean);
                            }
                            // The check comes after merging, so it is the whole list and not just
                            // this page that decides whether the empty page replaces the refresh
                            // layout.
                            if (collectBeanList.size() == 0) {
                                no_collect_box_all.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                no_collect_box_all.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            }
                            // A full page may have more behind it. With pageSize 20, a reply of 20
                            // items keeps load-more on and a reply of 7 marks the end. If the last
                            // page holds exactly 20, the next pull returns 0 items and then turns
                            // load-more off.
                            if (goodcollectlist.length() >= pageSize) {
                                refreshLayout.setNoMoreData(false);
                            } else {
                                refreshLayout.setNoMoreData(true);
                            }
                            // 适配收藏列表
                            if (isFirstLoad) {
                                isFirstLoad = false;
                                collect_adapter = new CollectAdapter(MyCollect.this, collectBeanList, collect_list);
                                collect_list.setAdapter(collect_adapter);
                            } else {
                                collect_adapter.notifyDataSetChanged();
                            }
                            // The purchases list stays hidden once a favorites reply has loaded.
                            have_buy_list.setVisibility(View.GONE);
                        } else if (result == 400) {
                            SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();

                            new AlertDialog.Builder(MyCollect.this)
                                    .setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = afterLogin.edit();
                                            // This is the same "buyCart" marker that onCreate and
                                            // sendHttpRequest store before opening LoginActivity.
                                            editor.putString("whichClass", "buyCart");
                                            editor.commit();

                                            //跳转登录
                                            Intent intent = new Intent(MyCollect.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 已购买列表
                case have_buy_num:
                    // Purchases come in one reply without paging, and this branch leaves the
                    // refresh indicators alone. A result other than 0 leaves the views as they
                    // were.
                    try {
                        String data = response_havebuy.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            refreshLayout.setVisibility(View.GONE);
                            have_buy_list.setVisibility(View.VISIBLE);
                            // Clearing here drops the favorites from the shared list;
                            // have_collect_box loads them again through a refresh when the user
                            // switches back.
                            collectBeanList.clear();
                            JSONArray goodInfoList = jsonObject.getJSONArray("goodInfoList");
                            for (int i = 0; i < goodInfoList.length(); i++) {
                                JSONObject goodInfo = goodInfoList.getJSONObject(i);
                                CollectBean collectBean = new CollectBean();
                                collectBean.collect_img = goodInfo.getString("imgpath");
                                collectBean.collect_title = goodInfo.getString("title");
                                collectBean.collect_price = goodInfo.getDouble("price");
                                if (goodInfo.getInt("virtualFlag") == 1) {
                                    collectBean.stock = goodInfo.getInt("virtualStock");
                                } else {
                                    collectBean.stock = goodInfo.getInt("warestock1");
                                }
                                if (goodInfo.isNull("b2cOriginalPrice") || goodInfo.getString("b2cOriginalPrice").equals("")) {
                                    collectBean.b2cOriginalPrice = "0";
                                } else {
                                    collectBean.b2cOriginalPrice = goodInfo.getString("b2cOriginalPrice");
                                }
                                collectBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                collectBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                collectBean.country = goodInfo.getJSONObject("country");
                                collectBean.promotionTags = goodInfo.getJSONArray("promotionTags");
                                collectBean.goodsLabels = goodInfo.getJSONArray("goodsLabels");
                                collectBean.overseaFlag = goodInfo.getInt("overseaFlag");
                                collectBean.dutyFreeFlag = goodInfo.getInt("dutyFreeFlag");
                                collectBean.limitBuyFlag = goodInfo.getInt("limitBuyFlag");
                                collectBean.originalPrice = goodInfo.getDouble("originalPrice");
                                collectBean.dropFlag = goodInfo.getInt("b2cDropFlag");
                                collectBean.goodinfoId = goodInfo.getInt("id");
                                collectBean.all_message = goodInfo.toString();
                                collectBeanList.add(collectBean);
                            }
                            // Both outcomes keep the refresh layout hidden; only the empty page
                            // and the purchases list trade places.
                            if (collectBeanList.size() == 0) {
                                no_collect_box_all.setVisibility(View.VISIBLE);
                                have_buy_list.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.GONE);
                            } else {
                                no_collect_box_all.setVisibility(View.GONE);
                                have_buy_list.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                            //适配已购买列表
                            have_buy_adapter = new HaveBuyAdapter(MyCollect.this, collectBeanList, have_buy_list);
                            have_buy_list.setAdapter(have_buy_adapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect);

        // Login is judged by a non-empty "user" entry. When it is empty, LoginActivity opens
        // without this screen finishing or building its views, and onResume restarts the screen
        // once a user is stored.
        SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userName = myPre.getString("user", "");
        if (userName.equals("")) {
            // 保持页面信息
            SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = afterLogin.edit();
            editor.putString("whichClass", "buyCart");
            editor.commit();

            //跳转登录
            Intent intent = new Intent(MyCollect.this, LoginActivity.class);
            startActivity(intent);
        } else {
            // baseUrl starts and appkey is added to every request URL; both come from string
            // resources.
            baseUrl = getResources().getString(R.string.baseurl);
            appkey = getResources().getString(R.string.appkey);

            // 系统设置
            mySystemPre = getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
            systemSet = mySystemPre.getString("systemSet", "");
            if (systemSet.length() != 0) {
                try {
                    systemSetObj = new JSONObject(systemSet);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // 初始化
            initial();

            // 点击网络重新加载
            reload_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    no_network_page.setVisibility(View.GONE);
                    // The no-network page is hidden first and shown again only if the device is
                    // still offline. When online, favorites reload from page 1, whichever tab is
                    // showing.
                    boolean isNetwork = NetworkUtils.isNetworkConnected(MyCollect.this);
                    // 网络不存在，显示无网页面
                    if (isNetwork) {
                        pageNo = 1;
                        no_network_page.setVisibility(View.GONE);
                        // 信息请求
                        response_collect = new StringBuilder();
                        sendHttpRequest(baseUrl + "/goodcollect/listbyuser?userId=" + userId + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&appkey=" + appkey, collect_num, "GET", response_collect);
                    } else {
                        no_network_page.setVisibility(View.VISIBLE);
                    }
                }
            });

            // 点击返回键关闭页面
            message_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyCollect.this.finish();
                }
            });

            // 点击已收藏切换
            have_collect_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    have_collect_box();
                }
            });
            // 点击已买切换
            have_buy_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    have_buy_box();
                }
            });

            // Swipelist方法
            SwipeMenuCreator creator = new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                    // This red is the same 0xffe31436 used for the selected tab text and the
                    // refresh header.
                    deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE3, 0x14,
                            0x36)));
                    // The delete item is 65 dp wide, converted to pixels for the screen density by
                    // dp2px.
                    deleteItem.setWidth(dp2px(65));
                    deleteItem.setIcon(R.drawable.lajitong);
                    menu.addMenuItem(deleteItem);
                }
            };

            collect_list.setMenuCreator(creator);
            // item的点击监听器
            collect_list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public void onMenuItemClick(View view, final int position, SwipeMenu menu, int index) {
                    // Index 0 is the only menu item, the delete button made by the creator above;
                    // CollectAdapter.delete_collect removes the entry at that position.
                    switch (index) {
                        case 0:
                            collect_adapter.delete_collect(position);
                            break;
                    }
                }
            });

// set SwipeListener
            collect_list.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                }
            });

            collect_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning false reports the long press as not handled.
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, under the same page name, so TCAgent can time this
        // page.
        TCAgent.onPageEnd(this, "我的收藏夹");
    }

    // 初始化方法
    private void initial() {
        // This must run before any listener or onResume touches a view, because every view field
        // starts null.
        title_name = findViewById(R.id.message_title_name);
        title_name.setText("我的收藏夹");

        message_back_btn = findViewById(R.id.message_back_btn);

        collect_list = findViewById(R.id.collect_list);
        collect_list.setDividerHeight(0);

        have_buy_list = findViewById(R.id.have_buy_list);
        have_buy_list.setDividerHeight(0);

        have_collect_box = findViewById(R.id.have_collect_box);
        have_buy_box = findViewById(R.id.have_buy_box);

        have_collect_text = findViewById(R.id.have_collect_text);
        have_buy_text = findViewById(R.id.have_buy_text);

        have_collect_line = findViewById(R.id.have_collect_line);
        have_buy_line = findViewById(R.id.have_buy_line);

        no_collect_box_all = findViewById(R.id.no_collect_box_all);
        no_collect_text = findViewById(R.id.no_collect_text);

        no_network_page = findViewById(R.id.no_network_page);
        reload_btn = findViewById(R.id.reload_btn);

        log_err_hint = findViewById(R.id.log_err_hint);
        err_con = findViewById(R.id.err_con);

        //  上提加载插件
        refreshLayout = findViewById(R.id.refreshLayout);
        RefreshHeader header = new WaterDropHeader(getApplicationContext());
        header.setPrimaryColors(0xffe31436);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(true);
        // With this setting, the content can't be touched while a refresh or load-more is running.
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, so the handler clears the list before adding the
                // reply.
                pageNo = 1;
                // 信息请求
                response_collect = new StringBuilder();
                sendHttpRequest(baseUrl + "/goodcollect/listbyuser?userId=" + userId + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&appkey=" + appkey, collect_num, "GET", response_collect);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more asks for the next page; if that request fails, sendHttpRequest sets
                // pageNo back.
                pageNo++;
                // 信息请求
                response_collect = new StringBuilder();
                sendHttpRequest(baseUrl + "/goodcollect/listbyuser?userId=" + userId + "&pageNo=" + pageNo + "&pageSize=" + pageSize + "&appkey=" + appkey, collect_num, "GET", response_collect);
            }
        });
    }

    // 页面在前台
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userName = myPre.getString("user", "");
        if (!userName.equals("") && no_network_page == null) {
            // Back from the login that onCreate sent a logged-out user to: this screen was never set
            // up, so it opens again, now for the user.
            startActivity(getIntent());
            finish();
            return;
        }
        if (!userName.equals("")) {
            // Credentials are read again each time the screen returns to the front, so the next
            // request uses a login made in the meantime.
            token = myPre.getString("token", "");
            userId = myPre.getString("userId", "");
            TCAgent.onPageStart(this, "我的收藏夹");
            // The offline check runs only while favorites are shown, that is, while openWord is
            // "haveBuy".
            if (openWord.equals("haveBuy")) {
                boolean isNetwork = NetworkUtils.isNetworkConnected(this);
                // 网络不存在，显示无网页面
                if (isNetwork) {
                    no_network_page.setVisibility(View.GONE);
                } else {
                    no_network_page.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Sends a request only when a user is logged in; otherwise it opens the login screen the same
     * way onCreate does. address must already contain a query string, because the token is added
     * with "&". The body is read on a new thread into response and passed to myHandler as a
     * message whose what is num, and failures are reported on the UI thread through
     * myHandler.post.
     */
    public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder response) {
        SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // token is read again here so each request carries the current value.
        token = myPre.getString("token", "");
        String userName = myPre.getString("user", "");
        if (userName.equals("")) {
            // 保持页面信息
            SharedPreferences afterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = afterLogin.edit();
            editor.putString("whichClass", "buyCart");
            editor.commit();

            //跳转登录
            Intent intent = new Intent(MyCollect.this, LoginActivity.class);
            startActivity(intent);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(address + "&token=" + token);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod(way);
                        // Connecting and reading each time out after 8000 ms, which ends in the
                        // catch below.
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        connection.connect();
                        InputStream in = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                        String line;
                        // readLine drops line breaks, so the body is stored as one line; the JSON
                        // parses the same either way.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        Message message = new Message();
                        message.what = num;
                        // The message is sent only after the whole body is read, so the handler
                        // never parses a partial reply.
                        myHandler.sendMessage(message);
                    } catch (Exception e) {
                        // A failed request ends the refresh and says so; a failed next page is
                        // asked for again on the next pull.
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.finishRefresh(false);
                                refreshLayout.finishLoadMore(false);
                                if (num == collect_num && pageNo > 1) {
                                    pageNo--;
                                }
                                UiUtils.showToast(MyCollect.this, "网络请求失败");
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

    // 提示框
    public void errorAlertShow(String con) {
        // Shows con in the error bar at 90% opacity; errorAlertHide hides it again.
        err_con.setText(con);
        log_err_hint.setVisibility(View.VISIBLE);
        log_err_hint.setAlpha((float) 0.9);
    }

    public void errorAlertHide() {
        log_err_hint.setVisibility(View.GONE);
    }

    // 卸载应用
    private void delete(ApplicationInfo item) {
        // Opens the system uninstall prompt for item's package; any exception thrown while
        // starting it is dropped.
        try {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.fromParts("package", item.packageName, null));
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    private int dp2px(int dp) {
        // Converts dp to pixels with the screen density and truncates the result: 65 dp gives 130
        // px at density 2.0 and 97 px at density 1.5 (97.5 cut down).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void have_collect_box() {
        // Acts only from the purchases tab. It restores the tab colors and the empty-page text,
        // flips openWord, and reloads favorites through autoRefresh, because the purchases reply
        // replaced the shared list.
        if (openWord.equals("haveCollect")) {
            have_collect_text.setTextColor(0xffe31436);
            have_collect_line.setVisibility(View.VISIBLE);
            no_collect_text.setText("啊哦~还没收藏的商品呢");
            have_buy_text.setTextColor(0xff333333);
            have_buy_line.setVisibility(View.INVISIBLE);
            openWord = "haveBuy";
            refreshLayout.autoRefresh();
        }
    }

    private void have_buy_box() {
        // Acts only from the favorites tab; the lists change only when the purchases reply reaches
        // myHandler.
        if (openWord.equals("haveBuy")) {
            have_collect_text.setTextColor(0xff333333);
            have_collect_line.setVisibility(View.INVISIBLE);
            have_buy_text.setTextColor(0xffe31436);
            have_buy_line.setVisibility(View.VISIBLE);
            no_collect_text.setText("啊哦~还没购买过商品呢");
            // A fresh buffer goes into the field before the request, because myHandler reads
            // response_havebuy when the reply arrives.
            response_havebuy = new StringBuilder();
            sendHttpRequest(baseUrl + "/goodinfo/buy?userId=" + userId + "&appkey=" + appkey, have_buy_num, "GET", response_havebuy);
            openWord = "haveCollect";
        }
    }

}
