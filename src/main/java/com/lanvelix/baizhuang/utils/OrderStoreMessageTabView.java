/*
 * Draws a tab strip whose underline indicator and scroll position follow a ViewPager, and loads a
 * delivery-message list the first time each of its two pages is reached. Titles become equal-width
 * TextViews in an inner LinearLayout, and pager scroll callbacks call scroll(), which moves the
 * indicator drawn in dispatchDraw. Scrolling to or clicking page 0 or 1 reads the user id from
 * preferences, finds that page's ListView and empty box, and starts a worker thread. The response
 * goes to myHandler, which fills the list and clears that page's first-load flag. setViewPager
 * must come before any tab click, since the click handlers and the handler both use mViewPager.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ExtractAdapter;
import com.lanvelix.baizhuang.bean.ExtractBean;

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
 * The only direct child is linearLayout; tabs live inside it, so resetTextView and
 * setItemClickEvent index tabs by its child positions.
 */
public class OrderStoreMessageTabView extends HorizontalScrollView {

    private static final int COUNT_DEFAULT_TAB = 2;

    /**
     * Divides both screen width and view width, so a value of zero makes the integer divisions in
     * generateTextView, initRectancle and scroll throw ArithmeticException.
     */
    private int mTabVisibleCount = COUNT_DEFAULT_TAB;

    private List<String> mTabTitles;
    private LinearLayout linearLayout;
    private Paint mPaint;
    private Rect mRect;
    private int itemWidth;
    private int itemHeight;
    /**
     * Horizontal pixel offset of the indicator, written only by scroll() and read in dispatchDraw.
     */
    private float mTranslationX;
    /**
     * 默认颜色设置
     */
    private int colorTextNormal = 0xff898989;
    /**
     * Also the indicator's paint colour, so the underline matches the selected title.
     */
    private int colorTextSelected = 0xffb4161d;
    /**
     * Passed to TextView.setTextSize(float), so these are sp values.
     */
    private int sizeTextNormal = 20;
    private int sizeTextSelected = 20;

    private PageChangeListener onPageChangeListener;

    public ViewPager mViewPager;

    /**
     * Fresh buffers are created before each request, filled by the worker thread, and then handed
     * to myHandler as the message object.
     */
    private StringBuilder response;
    private StringBuilder response_complete;


    /**
     * These stay true until myHandler has parsed a response with result 0, and only then do later
     * scrolls and clicks stop reloading the page.
     */
    private boolean waitFirst = true;
    private boolean completeFirst = true;
    /**
     * Message.what codes that route a finished response to the matching parsing branch in
     * myHandler.
     */
    private final int order_wait_num = 0x01;
    private final int order_complete_num = 0x02;

    private ListView order_list;
    //Adapter
    private ExtractAdapter extractAdapter;
    //用户订单列表相关
    private String baseUrl;
    private String appkey;
    //提货订单列表相关
    private int userId;
    /**
     * Looked up from the ViewPager just before each request, so myHandler can toggle the right
     * placeholder when the list arrives.
     */
    private LinearLayout no_message_box_wait;
    private LinearLayout no_message_box_complete;
    //滑动down事件
    private int downX;
    public OrderStoreMessageTabView(Context context) {
        this(context, null);
    }

    public OrderStoreMessageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mTabVisibleCount = COUNT_DEFAULT_TAB;
        // Both strings are read once here and concatenated into every request URL.
        baseUrl = context.getResources().getString(R.string.baseurl);
        appkey = context.getResources().getString(R.string.appkey);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(colorTextSelected);

        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // WRAP_CONTENT width lets the row grow wider than this view, which is what makes
        // horizontal scrolling possible.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);


        addView(linearLayout, lp);

        setHorizontalScrollBarEnabled(false); //设置不显示滚动条

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the bottom strip of height itemHeight, shifted right by
        // mTranslationX. mRect is created in onSizeChanged, so drawing relies on a size change
        // having happened first.
        canvas.translate(mTranslationX, getHeight() - itemHeight);
        canvas.drawRect(mRect, mPaint);
        canvas.restore();
        // Children are drawn after the indicator, so tab text paints over it.
        super.dispatchDraw(canvas);
    }
    /**
     * 控件的宽高变化的回调
     *
     * @param w    变化后的宽度
     * @param h    变化后的高度
     * @param oldw 原来的宽度
     * @param oldh 原来的高度
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Indicator geometry depends on the current width, so it is rebuilt whenever the size
        // changes.
        initRectancle();
    }

    public void setVisibleTabCount(int count) {
        // Only tabs created later and the next initRectancle pick this up; existing tab widths are
        // not changed.
        this.mTabVisibleCount = count;
    }

    /**
     * 设置标题
     *
     * @param datas
     */
    public void setTabItemTitles(List<String> datas) {
        // A null or empty list leaves the current tabs untouched.
        if (datas != null && datas.size() > 0) {
            linearLayout.removeAllViews();
            this.mTabTitles = datas;
            for (String title : mTabTitles) {
                // 添加view
                linearLayout.addView(generateTextView(title));
            }

            // Listeners are reattached because every tab view was just recreated.
            setItemClickEvent();
        }
    }

    public void setOnPageChangeListener(PageChangeListener pageChangeListener) {
        this.onPageChangeListener = pageChangeListener;
    }

    public void setViewPager(final ViewPager viewPager) {

        this.mViewPager = viewPager;

        // Registers this strip's own listener with the pager and forwards each event to
        // onPageChangeListener when one is set.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Recolours the titles so only the selected position uses the selected colour and
                // size.
                resetTextView(position);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

                // Called on every scroll frame, so the indicator slides smoothly between tabs.
                scroll(position, positionOffset);

                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position,
                            positionOffset, positionOffsetPixels);
                }

                //用户id
                SharedPreferences myPre = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String user_info = myPre.getString("user", "");
                String token_info = myPre.getString("token", "");
                try {
                    JSONObject userJson = new JSONObject(user_info);
                    // If "user" is not a JSON object with an integer "id", the exception is
                    // printed and userId keeps its previous value, which is 0 before any
                    // successful read.
                    userId = userJson.getInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only positions 0 and 1 fetch data; any other position only moves the indicator.
                switch (position) {
                    case 0:
                        // onPageScrolled fires many times per swipe, and waitFirst changes only
                        // after a response is handled, so each callback until then starts a new
                        // request with a new buffer.
                        if (waitFirst) {
                            // findViewById searches the pager's current page views, so this finds
                            // the list only once that page has been created.
                            order_list = (ListView) viewPager.findViewById(R.id.order_store_message_wait_list);
                            no_message_box_wait = (LinearLayout) viewPager.findViewById(R.id.no_message_box_wait);
                            response = new StringBuilder();

                            System.out.println(baseUrl + "/msg/ownDeliveryMsg?userId=" + userId + "&tab=1");

                            // With userId 42 the path becomes
                            // /msg/ownDeliveryMsg?userId=42&tab=1&appkey=…; tab=1 pairs with
                            // order_wait_num, tab=2 below pairs with order_complete_num.
                            sendHttpRequest(baseUrl + "/msg/ownDeliveryMsg?userId=" + userId + "&tab=1" + "&appkey=" + appkey, order_wait_num, "GET", response);
                        }
                        break;
                    case 1:
                        if (completeFirst) {
                            order_list = (ListView) viewPager.findViewById(R.id.order_store_message_complete_list);
                            no_message_box_complete = (LinearLayout) viewPager.findViewById(R.id.no_message_box_complete);
                            response_complete = new StringBuilder();
                            sendHttpRequest(baseUrl + "/msg/ownDeliveryMsg?userId=" + userId + "&tab=2" + "&appkey=" + appkey, order_complete_num, "GET", response_complete);
                        }
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    /**
     * 切换到指定页
     *
     * @param position
     */
    public void setCurrentItem(int position) {

        if (mViewPager != null) {
            // The pager's listener also runs resetTextView, but calling it directly keeps the
            // titles correct when no pager is set.
            mViewPager.setCurrentItem(position);
        }

        resetTextView(position);
    }

    /**
     * 重置
     *
     * @param position
     */
    private void resetTextView(int position) {
        // Casts every child to TextView, which holds because generateTextView creates all of them.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            TextView view = (TextView) linearLayout.getChildAt(i);
            // For example, with position 1 and two tabs, tab 0 gets colorTextNormal and tab 1 gets
            // colorTextSelected.
            view.setTextColor(i == position ? colorTextSelected : colorTextNormal);
            view.setTextSize(i == position ? sizeTextSelected : sizeTextNormal);
        }
    }

    /**
     * Each tab's listener switches the pager and then loads that page's list directly, using the
     * same first-load flags as the scroll path.
     */
    public void setItemClickEvent() {
        int cCount = linearLayout.getChildCount();
        for (int i = 0; i < cCount; i++) {

            // A final copy of the loop index, which the anonymous listener needs in order to
            // capture it.
            final int j = i;
            View view = linearLayout.getChildAt(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Throws if setViewPager has not been called yet.
                    mViewPager.setCurrentItem(j);

                    //用户id
                    SharedPreferences myPre = getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    String user_info = myPre.getString("user", "");
                    String token_info = myPre.getString("token", "");
                    try {
                        JSONObject userJson = new JSONObject(user_info);
                        userId = userJson.getInt("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    switch (j) {
                        case 0:
                            if (waitFirst) {
                                order_list = (ListView) mViewPager.findViewById(R.id.order_store_message_wait_list);
                                no_message_box_wait = (LinearLayout) mViewPager.findViewById(R.id.no_message_box_wait);
                                response = new StringBuilder();
                                sendHttpRequest(baseUrl + "/msg/ownDeliveryMsg?userId=" + userId + "&tab=" + 1 + "&appkey=" + appkey, order_wait_num, "GET", response);
                            }
                            break;
                        case 1:
                            if (completeFirst) {
                                order_list = (ListView) mViewPager.findViewById(R.id.order_store_message_complete_list);
                                no_message_box_complete = (LinearLayout) mViewPager.findViewById(R.id.no_message_box_complete);
                                response_complete = new StringBuilder();
                                sendHttpRequest(baseUrl + "/msg/ownDeliveryMsg?userId=" + userId + "&tab=" + 2 + "&appkey=" + appkey, order_complete_num, "GET", response_complete);

                                System.out.println(baseUrl + "/msg/ownDeliveryMsg?userId=" + userId + "&tab=" + 2);

                            }
                            break;
                    }

                }
            });
        }
    }

    /**
     * 生成一个textview
     *
     * @param text
     * @return
     */
    private TextView generateTextView(String text) {
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The fixed width replaces MATCH_PARENT: a 1080 px wide screen with two visible tabs gives
        // 540 px per tab.
        lp.width = getScreenWidth() / mTabVisibleCount;
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(colorTextNormal);
        tv.setText(text);
        // 20 sp matches the default normal and selected sizes, so resetTextView changes only
        // colour unless the sizes are changed.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setLayoutParams(lp);
        return tv;
    }
    /**
     * 初始化矩形
     */
    private void initRectancle() {
        // Uses this view's width, while the tabs use screen width; the two agree when the strip
        // spans the screen.
        itemWidth = getWidth() / mTabVisibleCount;
        // A 2 dp line in pixels, for example 6 px at density 3.
        itemHeight = (int) (getResources().getDisplayMetrics().density * 2);
        // Covers the middle half of one tab: for itemWidth 540 it runs from 135 to 405 px.
        mRect = new Rect(itemWidth / 4, 0, itemWidth / 4 * 3, itemHeight);
    }
    /**
     * 指示器跟随手指滚动，以及container的滚动
     *
     * @param position
     * @param offset
     */
    public void scroll(int position, float offset) {
        // getWidth()/mTabVisibleCount is an integer division before the float multiply: width
        // 1080, two tabs, position 0, offset 0.5 gives 540 × 0.5 = 270 px.
        mTranslationX = getWidth() / mTabVisibleCount * (position + offset);

        int tabWidth = getScreenWidth() / mTabVisibleCount;

        // Keeps one tab to the left of the current one in view: tabWidth 540 at position 3 gives
        // scrollX 1080, while position 0 gives a negative target, which HorizontalScrollView
        // clamps to 0.
        scrollTo((int) (tabWidth * (position - 1 + offset)), 0);

        // Forces dispatchDraw to run again so the indicator is redrawn at the new mTranslationX.
        invalidate();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int cCount = linearLayout.getChildCount();

        // With no tabs there is nothing to resize or wire up.
        if (cCount == 0) {
            return;
        }

        for (int i = 0; i < cCount; i++) {
            View view = linearLayout.getChildAt(i);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view
                    .getLayoutParams();
            // Weight 0 stops LinearLayout from redistributing spare space, so the fixed width
            // below is what each tab gets.
            lp.weight = 0;
            lp.width = getScreenWidth() / mTabVisibleCount;
            view.setLayoutParams(lp);
        }

        setItemClickEvent();
    }
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Pixel width of the default display, the basis for every tab width.
        return outMetrics.widthPixels;
    }
    public void setItemTextColor(int nomalColor, int selectedColor) {
        this.colorTextNormal = nomalColor;
        this.colorTextSelected = selectedColor;
        // The indicator recolours on its next draw, but the titles keep their old colours until
        // resetTextView runs.
        mPaint.setColor(colorTextSelected);
    }

    public void setItemTextSize(int nomalSize, int selectedSize) {
        this.sizeTextNormal = nomalSize;
        // Takes effect on the next resetTextView; existing titles keep their size until then.
        this.sizeTextSelected = selectedSize;
    }

    /**
     * 设置tab可见数量
     *
     * @param count
     */
    public void setItemCount(int count) {
        // Same effect as setVisibleTabCount: only later tab creation and indicator sizing use it.
        this.mTabVisibleCount = count;
    }

    /**
     * Receives the same three events as ViewPager.OnPageChangeListener, forwarded from the
     * listener that setViewPager installs.
     */
    public static interface PageChangeListener {

        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels);

        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);
    }
    /**
     * 设置滑动冲突
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
        }

        int currentX = (int) ev.getX();
        boolean isDisallowIntercept = true;

        // At the left edge with the finger moved right since ACTION_DOWN, the parent may intercept
        // the swipe; in every other case it is told not to.
        if((getScrollX() == 0) && (currentX > downX)){	// 已滚到最左端且手指向右滑动时，交由父控件处理
            isDisallowIntercept = false;
        }
        // Runs on every touch event, so the decision follows the current finger position
        // throughout a gesture.
        getParent().requestDisallowInterceptTouchEvent(isDisallowIntercept);

        return super.onTouchEvent(ev);
    }
    /**
     * 线程发送http请求信息
     * @param address
     */
    public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder response) {
        // Each call starts its own thread, and the caller's StringBuilder is appended to off the
        // main thread before it is posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                // getInputStream throws for error status codes, so on any failure no message is
                // posted and the page's first-load flag stays true, letting a later visit retry.
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Connecting and reading each give up after 8 seconds, which ends in the catch
                    // below.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    //下面对获取到的输入流进行读取
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine drops line breaks, so the body is joined into one line, which
                        // JSON parsing does not mind.
                        response.append(line);
                    }
                    Message message = new Message();
                    message.what = num;
                    message.obj = response;

                    // myHandler runs handleMessage on the Looper of the thread that constructed
                    // this view.
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    //请求失败时不做处理
                } finally {
                    if (connection != null) {
                        connection.disconnect();    //将HTTPURLConnection关闭掉
                    }
                }
            }
        }).start();
    }
    /**
     * Handler主线程
     */
    private Handler myHandler = new Handler()
    {
        // The no-argument Handler binds to the constructing thread's Looper, so UI updates here
        // happen on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case order_wait_num:
                    try {
                        //解析回调json数据
                        String data = msg.obj.toString();
                        // A local lookup that shadows the order_list field, so the list filled
                        // here is the wait page's regardless of which page last set the field.
                        ListView order_list = (ListView) mViewPager.findViewById(R.id.order_store_message_wait_list);
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt returns 0 when "result" is missing, so a response without that
                        // key is treated like success.
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            List<ExtractBean> extractBeanList = new ArrayList<ExtractBean>();
                            // isNull is true for a missing or JSON-null "data", which leaves the
                            // list empty and shows the placeholder.
                            if (!jsonObject.isNull("data"))
                            {
                                // A missing "ownDeliveryMsgList" throws JSONException, which skips
                                // the UI update and leaves waitFirst true.
                                JSONArray order_list_info = jsonObject.getJSONObject("data").getJSONArray("ownDeliveryMsgList");
                                for (int i = 0; i < order_list_info.length(); i++)
                                {
                                    //json数据解析到实体类中
                                    JSONObject msgObj = order_list_info.getJSONObject(i);
                                    ExtractBean extractBean = new ExtractBean();
                                    // Every field is required: one entry missing a key throws and
                                    // discards the whole list for this response.
                                    extractBean.time = msgObj.getString("noteTime");
                                    extractBean.statue = msgObj.getString("note");
                                    extractBean.payWay = msgObj.getString("payWay");
                                    extractBean.tradeImg = msgObj.getString("imgpath");
                                    extractBean.orderId = msgObj.getInt("orderId");
                                    extractBean.tradeTitle = msgObj.getString("title");
                                    extractBean.validity = msgObj.getString("validPeried");
                                    extractBeanList.add(extractBean);
                                }
                            }
                            // An empty result shows the placeholder and hides the list; any
                            // entries do the reverse.
                            if (extractBeanList.size() == 0) {
                                no_message_box_wait.setVisibility(View.VISIBLE);
                                order_list.setVisibility(View.GONE);
                            } else {
                                no_message_box_wait.setVisibility(View.GONE);
                                order_list.setVisibility(View.VISIBLE);
                            }
                                //listView添加adapter
                                extractAdapter = new ExtractAdapter(getContext(), extractBeanList, order_list);
                                // A new ExtractAdapter is built per response, replacing whatever
                                // adapter the list had.
                                order_list.setAdapter(extractAdapter);
                                order_list.setDividerHeight(0);
                                // From here on, scrolls and clicks to page 0 no longer fetch.
                                waitFirst = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Same parsing as above for the completed page, using its own list, placeholder
                // and flag.
                case order_complete_num:
                    try {
                        //解析回调json数据
                        String data = msg.obj.toString();
                        // Looked up afresh, like the wait branch, rather than using the order_list
                        // field.
                        ListView order_list = (ListView) mViewPager.findViewById(R.id.order_store_message_complete_list);
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            List<ExtractBean> extractBeanList = new ArrayList<ExtractBean>();
                            if (!jsonObject.isNull("data"))
                            {
                                JSONArray order_list_info = jsonObject.getJSONObject("data").getJSONArray("ownDeliveryMsgList");
                                for (int i = 0; i < order_list_info.length(); i++)
                                {
                                    //json数据解析到实体类中
                                    JSONObject msgObj = order_list_info.getJSONObject(i);
                                    ExtractBean extractBean = new ExtractBean();
                                    extractBean.time = msgObj.getString("noteTime");
                                    extractBean.statue = msgObj.getString("note");
                                    extractBean.payWay = msgObj.getString("payWay");
                                    extractBean.tradeImg = msgObj.getString("imgpath");
                                    extractBean.orderId = msgObj.getInt("orderId");
                                    extractBean.tradeTitle = msgObj.getString("title");
                                    extractBean.validity = msgObj.getString("validPeried");
                                    extractBeanList.add(extractBean);
                                }
                            }
                            if (extractBeanList.size() == 0) {
                                no_message_box_complete.setVisibility(View.VISIBLE);
                                order_list.setVisibility(View.GONE);
                            } else {
                                no_message_box_complete.setVisibility(View.GONE);
                                order_list.setVisibility(View.VISIBLE);
                            }
                            //listView添加adapter
                            extractAdapter = new ExtractAdapter(getContext(), extractBeanList, order_list);
                            order_list.setAdapter(extractAdapter);
                            order_list.setDividerHeight(0);
                            // Stops further fetches for page 1 for the lifetime of this view.
                            completeFirst = false;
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
