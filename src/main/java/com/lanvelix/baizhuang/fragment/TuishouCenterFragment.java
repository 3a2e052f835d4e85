/*
 * Builds a screen that loads one user's promotion-center data from the server and shows level,
 * rebate rates, earnings, fan counts, monthly target progress and a list of goods. onCreateView
 * reads stored settings and calls init, which binds every view and attaches a refresh listener;
 * each refresh sends a GET to /pushHand/userCenter with the stored userId and the appkey resource.
 * The response text is collected in tuishouDataResponse, and myHandler parses it when message
 * getDataCenter arrives, then hands the JSON to vipTimeLine and HotGoods. The host activity must
 * be TuishouCenter, because two paths cast getActivity() to it.
 */
package com.lanvelix.baizhuang.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.TuishouProAdapter;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.ui.ServiceCenter;
import com.lanvelix.baizhuang.ui.TuishouCenter;
import com.lanvelix.baizhuang.ui.TuishouFansList;
import com.lanvelix.baizhuang.ui.TuishouH5;
import com.lanvelix.baizhuang.utils.BubbleLayout;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings parsed from the "mySystemPre" preferences are kept in systemSetObj and read later by
 * HotGoods. The response builder is shared between the request helper and myHandler.
 */
public class TuishouCenterFragment extends Fragment {
    private ImageView message_back_btn, get_tip, level1_circle, level2_circle, level3_circle, level4_circle;
    private CircleImageView user_img;
    private TextView message_rule, message_title_name, target_finish, next_level_note, will_get_num, month_get_num, all_get_num, all_fans, valid_fans, unvalid_fans, tuishou_level, tuishou_date, tuishou_note,
            level1_rate, level2_rate, level3_rate, level4_rate, level1_name, level2_name, level3_name, level4_name, level_date, fans_num, fans_finish, jine_num, jine_finish, see_all_get;
    private ProgressBar fans_progress, jine_progress;
    private String appkey;
    private ScrollView page;
    private LinearLayout level1_line, level2_line, level3_line, level4_line, pingguBox, remaiBox, no_tuishou_note;
    private RelativeLayout toFansList, title_box, toTuishouHelp, toCoustom;
    
    SharedPreferences mySystemPre;
    private String systemSet;
    private JSONObject systemSetObj;
    
    private BubbleLayout bubble;
    private String userId = "";
    /**
     * Filled only by HotGoods, which replaces its adapter after every successful response.
     */
    private WrapListView pro_list;//商品列表
    private TuishouProAdapter collect_adapter;
    
    private SmartRefreshLayout refreshLayout;
    /**
     * Message code passed to the request helper and matched in myHandler's switch; the two must
     * agree or the response is never shown.
     */
    private final int getDataCenter = 1;
    
    /**
     * A new builder is created for each refresh, so an older response is not appended to the next
     * one.
     */
    private StringBuilder tuishouDataResponse;
    private String baseUrl;
    
    /**
     * View.OnScrollChangeListener, set further down, is an API 23 call, which is why the NewApi
     * lint check is suppressed here.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tuishou_center_fragment, container, false);
    
        baseUrl = getActivity().getResources().getString(R.string.baseurl);
    
        appkey = getActivity().getResources().getString(R.string.appkey);
    
        mySystemPre = getActivity().getSharedPreferences("mySystemPre", getActivity().MODE_PRIVATE);
        // An empty default means nothing was stored, and parsing is skipped. A malformed value is
        // only logged. In both cases systemSetObj stays null, which HotGoods handles by falling
        // back to 0 and "".
        systemSet = mySystemPre.getString("systemSet", "");
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    
        // init must run before the listeners below, because every view field it assigns is null
        // until then.
        init(view);
    
    
        message_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getActivity().finish();
            }
        });
        toFansList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TuishouFansList.class);
                startActivity(intent);
            }
        });
        
        // Opens the explanatory bubble. Any touch on the page hides it again.
        get_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bubble.setVisibility(View.VISIBLE);
            }
        });
        
        see_all_get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the host to be TuishouCenter; any other activity makes this cast throw
                // when the link is tapped.
                TuishouCenter tuishouCenter = (TuishouCenter) getActivity();
                tuishouCenter.toShouyi();
            }
        });
    
        message_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same TuishouH5 screen is used for the rules page and the help page, selected
                // by the "type" extra ("level" here, "help" below).
                Intent intent = new Intent(getActivity(), TuishouH5.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "level");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    
        toTuishouHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TuishouH5.class);
                Bundle bundle = new Bundle();
                bundle.putString("type", "help");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });
    
    
        page.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // normally while the bubble is hidden.
                bubble.setVisibility(View.GONE);
                return false;
            }
        });
    
        page.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            
                // The title bar has two looks. At the very top (scrollY 0) it is dark with
                // light-gold text and the fanhui icon. As soon as the page is scrolled down by
                // even one pixel it becomes white with dark text and the fanhui2 icon.
                if (scrollY > 0) {
                    title_box.setBackgroundColor(0xFFFFFFFF);
                    message_back_btn.setImageResource(R.drawable.fanhui2);
                    message_title_name.setTextColor(0xff333333);
                    message_rule.setTextColor(0xff333333);
                } else {
                    title_box.setBackgroundColor(0xff2f2f33);
                    message_back_btn.setImageResource(R.drawable.fanhui);
                    message_title_name.setTextColor(0xfffedea2);
                    message_rule.setTextColor(0xfffedea2);
                }
            }
        });
    
        toCoustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ServiceCenter.class);
                getActivity().startActivity(intent);
            }
        });
    
    
        return view;
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * handleMessage runs there and can touch views. The request helper is given this handler and
     * the response builder, and the code below reads the builder only after a getDataCenter
     * message arrives.
     */
    private Handler myHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
        
            switch (msg.what) {
                case getDataCenter:
                    // The refresh animation is stopped first, so it ends even when parsing fails
                    // below or the result is not 0.
                    refreshLayout.finishRefresh();
                    try {
                        String data = tuishouDataResponse.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        // Only result 0 updates the screen. A missing "result" also reads as 0
                        // through optInt, so such a body is still processed.
                        int result = jsonObject.optInt("result");
                        // Any exception in this block, for example a missing "user" or
                        // "pushHandSet" object, jumps to the empty catch. Views already set keep
                        // their new values, and the ones after it keep their old ones.
                        if (result == 0) {
                            JSONObject user = jsonObject.optJSONObject("user");
                            // A JSON null and an empty string both fall back to the default
                            // avatar. Otherwise Picasso shows that same image while loading and if
                            // loading fails.
                            if (user.isNull("image") || user.optString("image").equals("")) {
                                user_img.setImageResource(R.drawable.morentouxiang1);
                            } else {
                            
                                Picasso.with(getActivity())
                                        .load(user.optString("image"))
                                        .placeholder(R.drawable.morentouxiang1)//图片加载完成前显示的图片
                                        .error(R.drawable.morentouxiang1)
                                        .into(user_img);
                            }
                        
                            // The level is shown as "VIP" followed by the raw userLeave text, for
                            // example "VIP2". The same value is read again as an int to drive the
                            // level timeline.
                            tuishou_level.setText("VIP" + jsonObject.optString("userLeave"));
                            tuishou_date.setText("评估日 " + jsonObject.optString("assessmentTime"));
                            level_date.setText("评估日 " + jsonObject.optString("assessmentTime"));
                            // optInt returns 0 when lockPowderDay is absent, so the note then
                            // reads a lock period of 0 days.
                            tuishou_note.setText("您推手等级返利比例为" + UiUtils.doubleToPer(jsonObject.optDouble("rebatePercentage")) + "，锁粉期" + jsonObject.optInt("lockPowderDay") + "天");
                            level1_rate.setText(UiUtils.doubleToPer(jsonObject.optJSONObject("pushHandSet").optDouble("vip1HeRebateRate")));
                            level2_rate.setText(UiUtils.doubleToPer(jsonObject.optJSONObject("pushHandSet").optDouble("vip2HeRebateRate")));
                            level3_rate.setText(UiUtils.doubleToPer(jsonObject.optJSONObject("pushHandSet").optDouble("vip3HeRebateRate")));
                            level4_rate.setText(UiUtils.doubleToPer(jsonObject.optJSONObject("pushHandSet").optDouble("vip4HeRebateRate")));
                            vipTimeLine(jsonObject.optInt("userLeave"), jsonObject);
                            will_get_num.setText(jsonObject.optString("beforeCurrentMonthEarnings"));
                            month_get_num.setText(jsonObject.optString("currentMonthEarnings"));
                            all_get_num.setText(jsonObject.optString("totalEarnings"));
                            all_fans.setText(jsonObject.optString("allOfFansNum"));
                            valid_fans.setText(jsonObject.optString("effectiveFansNum"));
                            unvalid_fans.setText(jsonObject.optString("loseEffectiveFansNum"));
                        
                            // pushSwich 0 shows the assessment and hot-goods sections and tells
                            // the host to open its every-earning part. Any other value, including
                            // a missing key, does the reverse and shows the no-promotion note.
                            int toggleTuishou = jsonObject.optJSONObject("pushHandSet").optInt("pushSwich");
                        
                            TuishouCenter tuishouCenter = (TuishouCenter) getActivity();
                            if (toggleTuishou == 0) {
                                tuishouCenter.openEveryEarning();
                                pingguBox.setVisibility(View.VISIBLE);
                                remaiBox.setVisibility(View.VISIBLE);
                                no_tuishou_note.setVisibility(View.GONE);
                            } else {
                                tuishouCenter.closeEveryEarning();
                                pingguBox.setVisibility(View.GONE);
                                remaiBox.setVisibility(View.GONE);
                                no_tuishou_note.setVisibility(View.VISIBLE);
        
                            }
                        
                            int progressJinE = 0;
                            int progressFansNum = 0;
                        
                            // A target of 0 or less counts as fully met (100%). When both targets
                            // are 0 or less, target_finish gets the first-assessment text instead
                            // of its usual one.
                            if (jsonObject.optInt("targetAmount") <= 0) {/*相差当月评估日金额为0就是100%*/
                                progressJinE = 100;
                                if (jsonObject.optInt("targetFansNum") <= 0) {
                                    target_finish.setText("成为推手后不参与第一次目标评定~");
                                }
                            } else {
                                // Integer arithmetic truncates. For example, 350 of a 1000 target
                                // gives 35000 / 1000 = 35, and 999 of 1000 gives 99. optInt also
                                // drops any fraction from a decimal amount before multiplying.
                                progressJinE = jsonObject.optInt("sameMonthEffectiveAmount") * 100 / jsonObject.optInt("targetAmount");
                            }
                        
                            if (jsonObject.optInt("targetFansNum") <= 0) {
                                progressFansNum = 100;
                            } else {
                                progressFansNum = jsonObject.optInt("sameMonthEffectiveFansNum") * 100 / jsonObject.optInt("targetFansNum");
                            }
                        
                            // The labels use optString, so they show the server's text as sent,
                            // while the bars use the truncated integer percentages computed above.
                            jine_num.setText(jsonObject.optString("sameMonthEffectiveAmount") + "/" + jsonObject.optString("targetAmount"));
                            fans_num.setText(jsonObject.optString("sameMonthEffectiveFansNum") + "/" + jsonObject.optString("targetFansNum"));
                        
                            jine_progress.setProgress(progressJinE);
                            fans_progress.setProgress(progressFansNum);
                        
                            // target_finish is hidden only when both percentages are 0 or less.
                            // Otherwise each "finished" marker appears for whichever bar has any
                            // progress, so 35% money and 0% fans shows only jine_finish.
                            if (progressJinE <= 0 && progressFansNum <= 0) {
                                target_finish.setVisibility(View.GONE);
                            } else {
                                target_finish.setVisibility(View.VISIBLE);
                                if (progressJinE > 0) {
                                    jine_finish.setVisibility(View.VISIBLE);
                                } else {
                                    jine_finish.setVisibility(View.GONE);
                                }
                                if (progressFansNum > 0) {
                                    fans_finish.setVisibility(View.VISIBLE);
                                } else {
                                    fans_finish.setVisibility(View.GONE);
                                }
                            }
    
                            // Goods are built last, so any exception thrown earlier in this block
                            // also leaves the list unchanged.
                            HotGoods(jsonObject);
                        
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
     * Looks up every view used by the fragment, reads userId, and configures the pull-to-refresh
     * layout. Refreshing is the only path that sends the data request.
     */
    private void init(View view) {
        message_back_btn = (ImageView) view.findViewById(R.id.message_back_btn);
        message_rule = (TextView) view.findViewById(R.id.message_rule);
        tuishou_level = (TextView) view.findViewById(R.id.tuishou_level);
        tuishou_date = (TextView) view.findViewById(R.id.tuishou_date);
        tuishou_note = (TextView) view.findViewById(R.id.tuishou_note);
        level1_rate = (TextView) view.findViewById(R.id.level1_rate);
        level2_rate = (TextView) view.findViewById(R.id.level2_rate);
        level3_rate = (TextView) view.findViewById(R.id.level3_rate);
        level4_rate = (TextView) view.findViewById(R.id.level4_rate);
        level1_name = (TextView) view.findViewById(R.id.level1_name);
        level2_name = (TextView) view.findViewById(R.id.level2_name);
        level3_name = (TextView) view.findViewById(R.id.level3_name);
        level4_name = (TextView) view.findViewById(R.id.level4_name);
        pingguBox = (LinearLayout) view.findViewById(R.id.pingguBox);
        remaiBox = (LinearLayout) view.findViewById(R.id.remaiBox);
        no_tuishou_note = (LinearLayout) view.findViewById(R.id.no_tuishou_note);
    
        bubble = (BubbleLayout)
                view.findViewById(R.id.bubble);
        title_box = (RelativeLayout) view.findViewById(R.id.title_box);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
    
        page = (ScrollView) view.findViewById(R.id.page);
        get_tip = (ImageView) view.findViewById(R.id.get_tip);
        toTuishouHelp = (RelativeLayout) view.findViewById(R.id.toTuishouHelp);
        toCoustom = (RelativeLayout) view.findViewById(R.id.toCoustom);
        see_all_get = (TextView) view.findViewById(R.id.see_all_get);
    
        level_date = (TextView) view.findViewById(R.id.level_date);
        target_finish = (TextView) view.findViewById(R.id.target_finish);
        next_level_note = (TextView) view.findViewById(R.id.next_level_note);
        will_get_num = (TextView) view.findViewById(R.id.will_get_num);
        month_get_num = (TextView) view.findViewById(R.id.month_get_num);
        all_get_num = (TextView) view.findViewById(R.id.all_get_num);
        all_fans = (TextView) view.findViewById(R.id.all_fans);
        pro_list = (WrapListView) view.findViewById(R.id.pro_list);
        valid_fans = (TextView) view.findViewById(R.id.valid_fans);
        unvalid_fans = (TextView) view.findViewById(R.id.unvalid_fans);
    
        fans_progress = (ProgressBar) view.findViewById(R.id.fans_progress);
        jine_progress = (ProgressBar) view.findViewById(R.id.jine_progress);
    
        fans_num = (TextView) view.findViewById(R.id.fans_num);
        fans_finish = (TextView) view.findViewById(R.id.fans_finish);
        jine_num = (TextView) view.findViewById(R.id.jine_num);
        jine_finish = (TextView) view.findViewById(R.id.jine_finish);
    
    
        level1_circle = (ImageView) view.findViewById(R.id.level1_circle);
        level2_circle = (ImageView) view.findViewById(R.id.level2_circle);
        level3_circle = (ImageView) view.findViewById(R.id.level3_circle);
        level4_circle = (ImageView) view.findViewById(R.id.level4_circle);
    
        level1_line = (LinearLayout) view.findViewById(R.id.level1_line);
        level2_line = (LinearLayout) view.findViewById(R.id.level2_line);
        level3_line = (LinearLayout) view.findViewById(R.id.level3_line);
        level4_line = (LinearLayout) view.findViewById(R.id.level4_line);
    
        user_img = (CircleImageView) view.findViewById(R.id.user_img);
        toFansList = (RelativeLayout) view.findViewById(R.id.toFansList);
        message_title_name = (TextView) view.findViewById(R.id.message_title_name);
        // The title text is fixed here in code rather than taken from the layout.
        message_title_name.setText("推手中心");
        // This local shadows the field of the same name but opens a different file, "userInfo". If
        // userId was never stored, the empty default is sent in the query string.
        SharedPreferences mySystemPre = getActivity().getSharedPreferences("userInfo", getActivity().MODE_PRIVATE);
        userId = mySystemPre.getString("userId", "");
        
        RefreshHeader header = new WaterDropHeader(getActivity());
        header.setPrimaryColors(0xffe31436);
    
        // Starts a refresh as soon as the view is built, so the data loads without a pull.
        // Load-more is disabled because the response fills the whole page at once.
        refreshLayout.autoRefresh();
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableLoadMore(false);
        // Blocks interaction with the content while a refresh is running.
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A fresh builder per request, and the field now points at it. myHandler reads
                // whichever builder the field holds when the message arrives.
                tuishouDataResponse = new StringBuilder();
                UiUtils.sendHttpRequest(baseUrl + "/pushHand/userCenter?userId=" + userId + "&appkey=" + appkey,
                        getDataCenter, "GET", tuishouDataResponse, myHandler);
    
            }
            
        });
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    
    /**
     * Colors the four-step level timeline. Every step up to and including level gets the gold
     * color and the done circle, and later steps get the grey color and the default circle. For
     * example, level 2 lights steps 1 and 2 and greys steps 3 and 4. Any value outside 1 to 4,
     * such as 0 when userLeave is missing, changes nothing, so the layout's defaults or the
     * previous result stay visible.
     */
    private void vipTimeLine(int level, JSONObject data) {
    
        if (level == 1) {
            level1_rate.setTextColor(0xfffedea2);
            level2_rate.setTextColor(0xff5d5c5c);
            level3_rate.setTextColor(0xff5d5c5c);
            level4_rate.setTextColor(0xff5d5c5c);
        
            level1_line.setBackgroundColor(0xfffedea2);
            level2_line.setBackgroundColor(0xff929292);
            level3_line.setBackgroundColor(0xff929292);
            level4_line.setBackgroundColor(0xff929292);
        
            level1_name.setTextColor(0xfffedea2);
            level2_name.setTextColor(0xff5d5c5c);
            level3_name.setTextColor(0xff5d5c5c);
            level4_name.setTextColor(0xff5d5c5c);
            level1_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level2_circle.setImageResource(R.drawable.agent_ic_circle_default);
            level3_circle.setImageResource(R.drawable.agent_ic_circle_default);
            level4_circle.setImageResource(R.drawable.agent_ic_circle_default);
            // lessPriceNum and lessFansNum are the remaining amount and fan count needed for the
            // next level, shown exactly as the server sends them. Level 4 has no next level and
            // shows a fixed message instead.
            next_level_note.setText("再完成" + data.optString("lessPriceNum") + "金额或" + data.optString("lessFansNum") + "位粉丝即可升级为VIP2");
        
        } else if (level == 2) {
            level1_rate.setTextColor(0xfffedea2);
            level2_rate.setTextColor(0xfffedea2);
            level3_rate.setTextColor(0xff5d5c5c);
            level4_rate.setTextColor(0xff5d5c5c);
        
            level1_line.setBackgroundColor(0xfffedea2);
            level2_line.setBackgroundColor(0xfffedea2);
            level3_line.setBackgroundColor(0xff929292);
            level4_line.setBackgroundColor(0xff929292);
        
            level1_name.setTextColor(0xfffedea2);
            level2_name.setTextColor(0xfffedea2);
            level3_name.setTextColor(0xff5d5c5c);
            level4_name.setTextColor(0xff5d5c5c);
            level1_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level2_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level3_circle.setImageResource(R.drawable.agent_ic_circle_default);
            level4_circle.setImageResource(R.drawable.agent_ic_circle_default);
            next_level_note.setText("再完成" + data.optString("lessPriceNum") + "金额或" + data.optString("lessFansNum") + "位粉丝即可升级为VIP3");
        
        } else if (level == 3) {
            level1_rate.setTextColor(0xfffedea2);
            level2_rate.setTextColor(0xfffedea2);
            level3_rate.setTextColor(0xfffedea2);
            level4_rate.setTextColor(0xff5d5c5c);
        
            level1_line.setBackgroundColor(0xfffedea2);
            level2_line.setBackgroundColor(0xfffedea2);
            level3_line.setBackgroundColor(0xfffedea2);
            level4_line.setBackgroundColor(0xff929292);
        
            level1_name.setTextColor(0xfffedea2);
            level2_name.setTextColor(0xfffedea2);
            level3_name.setTextColor(0xfffedea2);
            level4_name.setTextColor(0xff5d5c5c);
            level1_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level2_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level3_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level4_circle.setImageResource(R.drawable.agent_ic_circle_default);
            next_level_note.setText("再完成" + data.optString("lessPriceNum") + "金额或" + data.optString("lessFansNum") + "位粉丝即可升级为VIP4");
        
        
        } else if (level == 4) {
            level1_rate.setTextColor(0xfffedea2);
            level2_rate.setTextColor(0xfffedea2);
            level3_rate.setTextColor(0xfffedea2);
            level4_rate.setTextColor(0xfffedea2);
        
            level1_line.setBackgroundColor(0xfffedea2);
            level2_line.setBackgroundColor(0xfffedea2);
            level3_line.setBackgroundColor(0xfffedea2);
            level4_line.setBackgroundColor(0xfffedea2);
        
            level1_name.setTextColor(0xfffedea2);
            level2_name.setTextColor(0xfffedea2);
            level3_name.setTextColor(0xfffedea2);
            level4_name.setTextColor(0xfffedea2);
            level1_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level2_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level3_circle.setImageResource(R.drawable.agent_ic_circle_done);
            level4_circle.setImageResource(R.drawable.agent_ic_circle_done);
            next_level_note.setText("您已经是最高等级的推手了，请您继续保持~");
        
        }
    }
    
    /**
     * Turns the response's goodList array into CollectBean items and installs a new
     * TuishouProAdapter on pro_list. Fields are read with strict getters, so a missing or mistyped
     * key throws JSONException. That stops the loop but keeps the goods already added, so the list
     * may show only the items before the bad one, or none at all if goodList itself is missing.
     */
    private void HotGoods(JSONObject jsonObject) {
        List<CollectBean> collectBeanList = new ArrayList<CollectBean>();
        try {
            JSONArray goodcollectlist = jsonObject.getJSONArray("goodList");
            for (int i = 0; i < goodcollectlist.length(); i++) {
                JSONObject goodInfo = goodcollectlist.getJSONObject(i);
                CollectBean collectBean = new CollectBean();
                collectBean.collect_img = goodInfo.getString("imgpath");
                // Both goodInfo and all_message hold the whole item serialized back to JSON text,
                // for use by the adapter or later screens.
                collectBean.goodInfo = goodInfo.toString();
                collectBean.collect_title = goodInfo.getString("title");
                collectBean.collect_price = goodInfo.getDouble("price");
                collectBean.earnings = goodInfo.getString("realEarnings");
                //商品库存
                if (goodInfo.getInt("virtualFlag") == 1) {
                    collectBean.stock = goodInfo.getInt("virtualStock");
                } else {
                    collectBean.stock = goodInfo.getInt("warestock1");
                
                }
                //商品原价
                if (goodInfo.getString("b2cOriginalPrice").equals("") || goodInfo.isNull("b2cOriginalPrice")) {
                    collectBean.b2cOriginalPrice = "0";
                } else {
                    collectBean.b2cOriginalPrice = goodInfo.getString("b2cOriginalPrice");
                }
            
                // These copywriting fields come from the settings stored in preferences, not from
                // the response. They are the same for every good, and 0 and "" when systemSetObj
                // is null.
                collectBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                collectBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                collectBean.promotionTags = goodInfo.getJSONArray("promotionTags");
                collectBean.goodsLabels = goodInfo.getJSONArray("goodsLabels");
                collectBean.overseaFlag = goodInfo.getInt("overseaFlag");
                collectBean.dutyFreeFlag = goodInfo.getInt("dutyFreeFlag");
                collectBean.limitBuyFlag = goodInfo.getInt("limitBuyFlag");
                collectBean.originalPrice = goodInfo.getDouble("originalPrice");
                collectBean.goodinfoId = goodInfo.getInt("id");
                collectBean.all_message = goodInfo.toString();
            
                collectBeanList.add(collectBean);
            }
        
        } catch (JSONException e) {
            e.printStackTrace();
        }
    
        // The adapter is rebuilt on every response, even when the list is empty. "isReal" is
        // passed to it unchanged.
        collect_adapter = new TuishouProAdapter(getActivity(), collectBeanList, "isReal");
        pro_list.setAdapter(collect_adapter);
    }
}
