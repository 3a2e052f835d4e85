/*
 * Drives a product detail screen. onCreate binds views and handlers and requests the collect state
 * and the recommendations. onResume requests the cart count, share reward, comments, default
 * address and the product itself. Each request goes through sendHttpRequest, which fills a
 * StringBuilder field on a worker thread and then posts a message code to myHandler; handleMessage
 * parses that same field on the main thread. So a buffer must be replaced before its request and
 * read only after its code arrives. The product reply sets flags and prices that addCart, the
 * click handlers and the share-reward branch read later, while scrolling picks the highlighted
 * tab.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProComAdapter;
import com.lanvelix.baizhuang.adapter.ProDetailImgAdapter;
import com.lanvelix.baizhuang.adapter.ProDetailTuijianAdapter;
import com.lanvelix.baizhuang.bean.CommentListBean;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.bean.ProDetailImgBean;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.imagegallery.Images;
import com.lanvelix.baizhuang.rollviewpager.RollPagerView;
import com.lanvelix.baizhuang.rollviewpager.adapter.StaticPagerAdapter;
import com.lanvelix.baizhuang.rollviewpager.hintview.ColorPointHintView;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.HorizontalScrollview;
import com.lanvelix.baizhuang.utils.KeyboardChangeListener;
import com.lanvelix.baizhuang.utils.ObservableScrollView;
import com.lanvelix.baizhuang.utils.RoundImageView;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.TagTextView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.lanvelix.baizhuang.utils.ZLayout;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one product's state in fields that are shared by the click handlers, the scroll listener,
 * the countdown and myHandler, all of which run on the main thread. Worker threads started by
 * sendHttpRequest reach these fields only by appending to a response buffer, by sending a message,
 * or, after a failed add-to-cart, by posting a reset back through the handler.
 */
@SuppressWarnings("deprecation")
public class ProDetail extends FragmentActivity {

    private LinearLayout proDetailBuyCart;
    private RelativeLayout price_box;
    private WrapListView proIntroduce;
    private TextView none_com_list, pro_info, pro_com, pro_bug;
    private TextView fanli_rate, fanli_money, bz_weight, proCountry;
    private LinearLayout buy_his_box, comment_box, guigeBox;
    private LinearLayout fuzhiB, gongxiaoB, guojiaB, xinghaoB, pinpaiB;
    private TextView xinghao, guojia, gongxiao, fuzhi,
            youxiaoqi, fangfa, gushi, discount_box;
    private LinearLayout gushiB, fangfaB, youxiaoqiB;
    private LinearLayout timeBoxDaojishi;
    private ImageView guoqi, header_pic, tax_none, isTrueGood,
            footer_pic, fanLiPointTip, gongxiaoL, fuzhiL, youxiaoqiL,
            fangfaL, gushiL, guojiaL, xinghaoL, pinpaiL, proDetailCollectStatus,
            toTopImg;
    private TextView rmbTitle;
    private TextView addCartPost;
    private TextView sel_num;
    private ImageView proSelImg, pro_detail_share_icon, proDetailBack, kaiqiangTipImg;
    private EditText pro_detail_numIn;
    private ImageView close_selType;
    private View numAdd, numDec;
    private RelativeLayout selProType;
    private TextView pro_type, pro_goods, pinpai;
    private RoundImageView pro_img_small;
    private TextView toCity;
    private LinearLayout proDetailPromotion, sale_box;
    private LinearLayout promotionTagList;
    private String userInfo;
    private RelativeLayout noneStockImg, proDetailTag, proDetailCoupon, proDetailSelType, proDetailSel;
    private LinearLayout proDetailCartNumBox;
    private RollPagerView for_you_tuijian;
    /**
     * Buffers the share-reward reply that the shareUrlData case parses. It is requested from
     * onResume and again from the product branch once the price is known.
     */
    private StringBuilder response;
    private TagAndTextView proDetailTitle;
    private LinearLayout fanli_box;
    private TextView proDetailCartNum;
    private FrameLayout labelBox;
    private StringBuilder addFootResponse;
    private LinearLayout proDetailCollect;
    private LinearLayout proDetailToCart;
    private TextView mainGangBi;
    /**
     * Receives the body of the detail request. getProDetail swaps in a new builder before each
     * send, so a reload never appends to the previous JSON.
     */
    private StringBuilder responseProInfo = new StringBuilder();
    /**
     * Message codes. Every request passes one of these to sendHttpRequest, and myHandler switches
     * on it to know which buffer to parse. log_err_out is not a request: it is a delayed message
     * that hides the error hint. The values must stay distinct, or two replies would be parsed by
     * the same case.
     */
    private static final int log_err_out = 20;
    private static final int shareUrlData = 3;
    private static final int getProInfo = 1;
    private static final int addCartStatus = 2;
    private static final int addCollectStatus = 4;
    private static final int cancelCollectStatus = 5;
    private static final int getUserCollected = 6;
    private static final int getCart = 9;
    private static final int addFoot = 10;
    private static final int buyHis = 11;
    private static final int comStatus = 12;
    private static final int setTipStatus = 13;
    private static final int getTuiJian = 15;
    private static final int getAddressData = 16;
    /**
     * Each request has its own buffer because sendHttpRequest only appends to it. The code creates
     * a fresh builder right before sending; appending a second body to an old buffer would leave
     * text that JSONObject cannot parse.
     */
    private StringBuilder responseAddCart = new StringBuilder();
    private StringBuilder responseAddCollect = new StringBuilder();
    private StringBuilder responseCancelCollect = new StringBuilder();
    private StringBuilder responseCollected = new StringBuilder();
    private StringBuilder getCartData;
    private StringBuilder responseBuyHis = new StringBuilder();
    private StringBuilder responseCom = new StringBuilder();
    private StringBuilder setTipResponse;
    private TextView alertGangBi, alertPrice, mainGangBiNew;
    /**
     * proId starts as the proData extra and is replaced when a different style is tapped in
     * addTag. userId defaults to the empty string, so URLs built while logged out carry an empty
     * userId parameter. ciqGmodel is the loaded product's model text, and hasSelType is what the
     * type label shows.
     */
    private String proId, token, userId = "", hasSelType, ciqGmodel;
    /**
     * proInfo is the goodinfo object of the latest successful detail reply and stays null until
     * that reply arrives. user is the cached login JSON parsed in onCreate.
     */
    private JSONObject proInfo, user;
    /**
     * The selected quantity is kept as a decimal string. numAdd and numDec parse it, the keyboard
     * listener and closeType write it, and addCart sends it as the quantity. proCartNum is the
     * cart badge text.
     */
    private String proSelNum = "1", proCartNum;
    /**
     * The application object holds the cart total shared with other screens, through getAllCartNum
     * and setAllCartNum, plus the cart flags set here.
     */
    private MyApplication app;
    private String baseUrl;
    private String appkey;
    List<HomeNewsBean> topproList = new ArrayList<HomeNewsBean>();
    List<HomeNewsBean> sloganList = new ArrayList<HomeNewsBean>();
    List<ProDetailImgBean> detailImg = new ArrayList<ProDetailImgBean>();
    private ProDetailImgAdapter proDetailImgAdapter;
    /**
     * Preference files used here: userInfo holds the user JSON, token and userId; mySystemPre
     * holds systemSet; proInfo holds the last detail reply; myCartPre holds unLoginCart;
     * myCartNumPre holds proCartNum.
     */
    SharedPreferences myPre, mySystemPre, myProPre, myCartPre, myCartNumPre;
    private RollPagerView mRollViewPager;
    private String proDetailUrl;
    private LinearLayout log_err_hint;
    private TextView err_con;
    private TextView priceHK, limitBuyNum, timeDaojishi, home_timeout_hour, home_timeout_min, home_timeout_sec;
    private TextView toAllTuijian;
    private TextView pro_coupon;
    private StringBuilder responseTuiJian;
    private ObservableScrollView product_scrollview;
    /**
     * The systemSet preference parsed in onCreate. It supplies the header and footer pictures, the
     * free-postage threshold and freight text, overSeaLimitNum for quantity limits, and the
     * copywriting fields used in price labels.
     */
    private JSONObject systemSetObj;
    private LinearLayout proDetailKefu;
    private TextView yunfeiText;
    private RelativeLayout yunfeiTextBox;
    private LinearLayout recormend;
    private View border_top;
    private RelativeLayout pro_detail_top_bar;
    private RelativeLayout pro_tab;
    private LinearLayout pro_share_fanli;
    private RelativeLayout fanLiPointTipAlert;
    private TextView closeFanLiAlert;
    private TextView fanLiAlertRule;
    /**
     * Mirrors the server's collect state. Only replies with result 0 change it, and it decides
     * whether the next collect tap adds or cancels.
     */
    private boolean collected;
    private ViewFlipper buyList;
    private TextView none_buy_list;
    /**
     * The current product's goodimages array. BannerPagerAdapter copies this reference when it is
     * built, which is why a new adapter is set after every reload.
     */
    private JSONArray imgScroll;
    private HorizontalScrollview scrollView_com;
    /**
     * The single countdown. startCountDown cancels any previous one before creating the next, and
     * onDestroy cancels the last one.
     */
    private CountDownTimer timer;
    private TextView allComNum;
    private RelativeLayout toProCom;
    private ProComAdapter comAdapter;
    private RelativeLayout kaiqiangTip;
    private TextView typeAddCartPost;
    private LayoutInflater mInflater;
    /**
     * goodStyles from the detail reply, with one entry per style carrying id and ciqGmodel. It is
     * read each time the style panel opens.
     */
    private JSONArray tagArray;
    private String systemSet;
    private LinearLayout proDetail_type_sel;
    private LinearLayout num_selBox;
    private InputMethodManager mInputMethodManager;
    /**
     * promotionTags of the loaded product. It fills the promotion rows and is serialized for the
     * promotion screen.
     */
    private JSONArray promotionTags;
    /**
     * Guards against double submission. addCart sets it to false when it sends the PUT. It returns
     * to true when the addCartStatus reply arrives, when that request throws, or on the next
     * onResume.
     */
    private Boolean addCartFinish = true;
    private View proDetail_numSel_border;
    private ClipData mClipData;
    private ClipboardManager mClipboardManager;
    /**
     * Set by the product branch. addCart returns silently while noStart is set and shows a toast
     * while noStock is set. noPromotion makes the cart request send promotionId -1 instead of 0.
     */
    private Boolean noStock = false;
    private Boolean noStart = false;
    private Boolean noPromotion = false;
    /**
     * Heights captured when the keyboard opens, so the bars collapsed to zero can be restored when
     * it closes.
     */
    int buyCartH;
    int typeSelH;
    int numSel_borderH;
    int selH;
    /**
     * timesId comes from the sale's salesFeatures and is sent with the reminder request.
     */
    private int timesId;
    /**
     * The server's nowtime from the last detail reply. Each countdown tick adds 1000 to it instead
     * of reading the device clock, so all sale comparisons use server time.
     */
    private long timenow;
    /**
     * hasSetTip is false only when a timed sale reports flag 1, and the reminder button does
     * nothing while it is true. pushHander comes from the detail reply and picks the share screen
     * and the reward text.
     */
    private boolean hasSetTip = true;
    private boolean pushHander = true;
    /**
     * goodInfoList from the recommendation reply. The getTuiJian case stores it immediately before
     * calling tuijianForYou, which reads it.
     */
    private JSONArray tuijianList;
    /**
     * These are shown as expected earnings and a rate only when rebateSwitch is off and pushHander
     * is true.
     */
    private String rebateAmount = "";
    private double rebatePercentage = 0.0;
    /**
     * Paging for the recommendation request. tuijianForYou shows the view-all link when the total
     * exceeds 24, which matches this page size.
     */
    private int pageNo = 1;
    private int pageSize = 24;
    /**
     * Debounce windows in milliseconds. A collect tap within 800 ms of the last accepted one, or
     * an add-to-cart within 400 ms, is ignored. The LastTime fields hold the time of the last
     * accepted action and start at 0, so the first action always passes.
     */
    private long collectDelayTime = 800;
    private long cartDelayTime = 400;
    private long cartLastTime = 0;
    private long collectLastTime = 0;
    /**
     * Parsed from the detail reply. price also scales rebatePercent in the share branch, so a
     * reward computed before the first detail reply uses 0.0; the product branch therefore
     * requests the reward again.
     */
    private double price = 0.0;
    private double priceOri = 0.0;

    /**
     * Binds every view and static handler, reads the cached login and system settings, and starts
     * the collect-state and recommendation requests. Data that depends on login is loaded in
     * onResume, which runs after this.
     */
    @SuppressLint({"ShowToast", "ShowToast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pro_detail);

        // baseUrl prefixes and appkey is appended to every request URL built in this class.
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);

        app = (MyApplication) getApplication();
        // Mode 0 is MODE_PRIVATE. The click handlers reopen userInfo at tap time instead of using
        // these cached values, so they see a login completed in another screen.
        myPre = getSharedPreferences("userInfo", 0);
        mySystemPre = getSharedPreferences("mySystemPre", 0);
        myProPre = getSharedPreferences("proInfo", 0);
        myCartPre = getSharedPreferences("myCartPre", 0);
        myCartNumPre = getSharedPreferences("myCartNumPre", 0);

        // These values are snapshots. onResume reads user and token again and takes userId from
        // the separate userId key.
        userInfo = myPre.getString("user", "");
        token = myPre.getString("token", "");
        systemSet = mySystemPre.getString("systemSet", "");
        // getExtras() is used without a check, so the starting intent must carry a Bundle with
        // proData. ForYouTuijianAdapter starts this screen that way, passing a product id.
        proId = getIntent().getExtras().getString("proData");

        // The clipboard is used by the share icon, which copies the product's first explains entry
        // before opening the share chooser.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        proDetailBuyCart = (LinearLayout) findViewById(R.id.proDetailBuyCart);
        price_box = (RelativeLayout) findViewById(R.id.price_box);
        proDetail_type_sel = (LinearLayout) findViewById(R.id.proDetail_type_sel);
        proDetailKefu = (LinearLayout) findViewById(R.id.proDetailKefu);
        yunfeiText = (TextView) findViewById(R.id.yunfeiText);
        yunfeiTextBox = (RelativeLayout) findViewById(R.id.yunfeiTextBox);
        recormend = (LinearLayout) findViewById(R.id.recormend);
        proDetail_numSel_border = findViewById(R.id.proDetail_numSel_border);
        for_you_tuijian = (RollPagerView) findViewById(R.id.for_you_tuijian);
        proDetailSel = (RelativeLayout) findViewById(R.id.proDetailSel);
        toCity = (TextView) findViewById(R.id.toCity);
        proDetailPromotion = (LinearLayout) findViewById(R.id.proDetailPromotion);
        promotionTagList = (LinearLayout) findViewById(R.id.promotionTagList);
        proDetailTag = (RelativeLayout) findViewById(R.id.proDetailTag);
        proDetailCoupon = (RelativeLayout) findViewById(R.id.proDetailCoupon);
        pro_coupon = (TextView) findViewById(R.id.pro_coupon);
        proDetailSelType = (RelativeLayout) findViewById(R.id.proDetailSelType);
        noneStockImg = (RelativeLayout) findViewById(R.id.noneStockImg);
        proDetailCartNumBox = (LinearLayout) findViewById(R.id.proDetailCartNumBox);
        selProType = (RelativeLayout) findViewById(R.id.selProType);
        proDetailBack = (ImageView) findViewById(R.id.proDetailBack);
        pro_detail_share_icon = (ImageView) findViewById(R.id.pro_detail_share_icon);
        tax_none = (ImageView) findViewById(R.id.tax_none);
        isTrueGood = (ImageView) findViewById(R.id.isTrueGood);
        rmbTitle = (TextView) findViewById(R.id.rmbTitle);
        border_top = findViewById(R.id.border_top);
        sel_num = (TextView) findViewById(R.id.pro_sales);
        proDetailTitle = (TagAndTextView) findViewById(R.id.proDetailTitle);
        fanli_box = (LinearLayout) findViewById(R.id.fanli_box);
        fanli_money = (TextView) findViewById(R.id.fanli_money);
        fanli_rate = (TextView) findViewById(R.id.fanli_rate);
        labelBox = (FrameLayout) findViewById(R.id.labelBox);
        fanLiPointTip = (ImageView) findViewById(R.id.fanLiPointTip);
        pro_share_fanli = (LinearLayout) findViewById(R.id.pro_share_fanli);
        sale_box = (LinearLayout) findViewById(R.id.sale_box);
        fanLiPointTipAlert = (RelativeLayout) findViewById(R.id.fanLiPointTipAlert);
        closeFanLiAlert = (TextView) findViewById(R.id.closeFanLiAlert);
        fanLiAlertRule = (TextView) findViewById(R.id.fanLiAlertRule);
        limitBuyNum = (TextView) findViewById(R.id.limitBuyNum);
        timeDaojishi = (TextView) findViewById(R.id.timeDaojishi);
        timeBoxDaojishi = (LinearLayout) findViewById(R.id.timeBoxDaojishi);
        home_timeout_hour = (TextView) findViewById(R.id.home_timeout_hour);
        home_timeout_min = (TextView) findViewById(R.id.home_timeout_min);
        home_timeout_sec = (TextView) findViewById(R.id.home_timeout_sec);
        guoqi = (ImageView) findViewById(R.id.guoqi);
        header_pic = (ImageView) findViewById(R.id.header_pic);
        footer_pic = (ImageView) findViewById(R.id.footer_pic);
        toTopImg = (ImageView) findViewById(R.id.toTopImg);
        tag_box = (LinearLayout) findViewById(R.id.tag_box);
        bz_weight = (TextView) findViewById(R.id.bz_weight);
        proCountry = (TextView) findViewById(R.id.proCountry);
        pro_type = (TextView) findViewById(R.id.pro_type);
        proSelImg = (ImageView) findViewById(R.id.proSelImg);
        addCartPost = (TextView) findViewById(R.id.addCartPost);
        typeAddCartPost = (TextView) findViewById(R.id.typeAddCartPost);
        close_selType = (ImageView) findViewById(R.id.close_selType);
        pro_detail_numIn = (EditText) findViewById(R.id.pro_detail_numIn);
        // Kept so closeType can hide the keyboard from the quantity field.
        mInputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        numDec = findViewById(R.id.numDec);
        numAdd = findViewById(R.id.numAdd);
        num_selBox = (LinearLayout) findViewById(R.id.num_selBox);
        proDetailCartNum = (TextView) findViewById(R.id.proDetailCartNum);
        proDetailCollect = (LinearLayout) findViewById(R.id.proDetailCollect);
        proDetailCollectStatus = (ImageView) findViewById(R.id.proDetailCollectStatus);
        proDetailToCart = (LinearLayout) findViewById(R.id.proDetailToCart);
        alertGangBi = (TextView) findViewById(R.id.alertGangBi);
        alertPrice = (TextView) findViewById(R.id.alertPrice);
        mainGangBi = (TextView) findViewById(R.id.mainGangBi);
        priceHK = (TextView) findViewById(R.id.priceHK);
        mainGangBiNew = (TextView) findViewById(R.id.mainGangBiNew);
        discount_box = (TextView) findViewById(R.id.discount_box);
        log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
        err_con = (TextView) findViewById(R.id.err_con);
        toAllTuijian = (TextView) findViewById(R.id.toAllTuijian);
        pinpai = (TextView) findViewById(R.id.pinpai);
        kaiqiangTip = (RelativeLayout) findViewById(R.id.kaiqiangTip);
        kaiqiangTipImg = (ImageView) findViewById(R.id.kaiqiangTipImg);
        xinghao = (TextView) findViewById(R.id.xinghao);
        guojia = (TextView) findViewById(R.id.guojia);
        gongxiao = (TextView) findViewById(R.id.gongxiao);
        fuzhi = (TextView) findViewById(R.id.fuzhi);
        youxiaoqi = (TextView) findViewById(R.id.youxiaoqi);
        fangfa = (TextView) findViewById(R.id.fangfa);
        gushi = (TextView) findViewById(R.id.gushi);
        proIntroduce = (WrapListView) findViewById(R.id.proIntroduce);
        product_scrollview = (ObservableScrollView) findViewById(R.id.product_scrollview);
        pro_detail_top_bar = (RelativeLayout) findViewById(R.id.pro_detail_top_bar);
        pro_tab = (RelativeLayout) findViewById(R.id.pro_tab);
        buy_his_box = (LinearLayout) findViewById(R.id.buy_his_box);
        comment_box = (LinearLayout) findViewById(R.id.comment_box);
        guigeBox = (LinearLayout) findViewById(R.id.guigeBox);
        pro_goods = (TextView) findViewById(R.id.pro_goods);
        pro_bug = (TextView) findViewById(R.id.pro_bug);
        pro_com = (TextView) findViewById(R.id.pro_com);
        pro_info = (TextView) findViewById(R.id.pro_info);
        buyList = (ViewFlipper) findViewById(R.id.buyList);
        none_buy_list = (TextView) findViewById(R.id.none_buy_list);
        none_com_list = (TextView) findViewById(R.id.none_com_list);
        scrollView_com = (HorizontalScrollview) findViewById(R.id.scrollView_com);
        pro_img_small = (RoundImageView) findViewById(R.id.pro_img_small);
        allComNum = (TextView) findViewById(R.id.allComNum);
        toProCom = (RelativeLayout) findViewById(R.id.toProCom);
        gushiL = (ImageView) findViewById(R.id.gushiL);
        fangfaL = (ImageView) findViewById(R.id.fangfaL);
        youxiaoqiL = (ImageView) findViewById(R.id.youxiaoqiL);
        fuzhiL = (ImageView) findViewById(R.id.fuzhiL);
        gongxiaoL = (ImageView) findViewById(R.id.gongxiaoL);
        guojiaL = (ImageView) findViewById(R.id.guojiaL);
        xinghaoL = (ImageView) findViewById(R.id.xinghaoL);
        pinpaiL = (ImageView) findViewById(R.id.pinpaiL);
        gushiB = (LinearLayout) findViewById(R.id.gushiB);
        fangfaB = (LinearLayout) findViewById(R.id.fangfaB);
        youxiaoqiB = (LinearLayout) findViewById(R.id.youxiaoqiB);
        fuzhiB = (LinearLayout) findViewById(R.id.fuzhiB);
        gongxiaoB = (LinearLayout) findViewById(R.id.gongxiaoB);
        guojiaB = (LinearLayout) findViewById(R.id.guojiaB);
        xinghaoB = (LinearLayout) findViewById(R.id.xinghaoB);
        pinpaiB = (LinearLayout) findViewById(R.id.pinpaiB);

        // A single inflater is reused for buy records, promotion rows, labels and banner pages.
        mInflater = LayoutInflater.from(this);
        // The adapter is bound once to detailImg. getProDetailPic later refills that same list and
        // notifies it, so the list object must never be reassigned.
        proDetailImgAdapter = new ProDetailImgAdapter(ProDetail.this, detailImg);
        proIntroduce.setAdapter(proDetailImgAdapter);
        proIntroduce.setDividerHeight(0);

        // get the user login information from cache
        if (userInfo.length() != 0) {
            // userId comes from the user JSON's id field here. onResume later overwrites it from
            // the userId preference key.
            try {
                user = new JSONObject(userInfo);
                userId = user.optString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply is handled by the getUserCollected case, which sets the collect icon and
            // then posts a footprint record for this product.
            String isCollectUrl = baseUrl + "/goodcollect/item?userId=" + userId + "&goodinfoId=" + proId + "&appkey=" + appkey;
            responseCollected = new StringBuilder();
            sendHttpRequest(isCollectUrl, getUserCollected, "GET", responseCollected);
            // The badge shows the app's cached total until the getCart reply in onResume replaces
            // it.
            proCartNum = app.getAllCartNum() + "";
            proDetailCartNumBox.setVisibility(View.VISIBLE);
            proDetailCartNum.setText(proCartNum);
        } else {
            proDetailCartNumBox.setVisibility(View.GONE);
        }

        // about 推荐
        String tuiJianUrl = baseUrl + "/goodinfo/apprecommend/page?pageNo=" + pageNo + "&pageSize=" + pageSize + "&goodInfoId=" + proId + "&appkey=" + appkey;
        responseTuiJian = new StringBuilder();
        sendHttpRequest(tuiJianUrl, getTuiJian, "GET", responseTuiJian);

        // With no cached settings, systemSetObj stays null and the header and footer images keep
        // their layout defaults.
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
                // An empty footPicture hides the footer image. Otherwise Picasso loads the URL,
                // with zhanweitu2 as both placeholder and error image. The header below follows
                // the same rule.
                if (systemSetObj.optString("footPicture") == null || systemSetObj.optString("footPicture").equals("")) {
                    footer_pic.setVisibility(View.GONE);
                } else {
                    Picasso.with(this).load(systemSetObj.optString("footPicture")).placeholder(R.drawable.zhanweitu2).error(R.drawable.zhanweitu2).into(footer_pic);
                }
                systemSetObj.optString("postagedes");
                // freePostage is inserted as the threshold amount in the freight line.
                String textMianfei = systemSetObj.optString("freePostage");
                yunfeiText.setText("运费说明：满" + textMianfei + "元免运费");
                if (systemSetObj.optString("headPicture") == null || systemSetObj.optString("headPicture").equals("")) {
                    header_pic.setVisibility(View.GONE);
                } else {
                    Picasso.with(this).load(systemSetObj.optString("headPicture")).placeholder(R.drawable.zhanweitu2).error(R.drawable.zhanweitu2).into(header_pic);
                }
            } catch (Exception e) {
            }
        }

        // Opens the contact screen with the fade-in and fade-out animations used by several
        // transitions here.
        proDetailKefu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProDetail.this,
                        ProDetailContact.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            }
        });

        // Passes postagedes to the freight screen. systemSetObj is read at tap time, not at
        // binding time.
        yunfeiTextBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProDetail.this,
                        ProDetailFreight.class);
                intent.putExtra("text", systemSetObj.optString("postagedes"));
                startActivity(intent);
                overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
            }
        });

        // Opens the full comment list for the current proId.
        toProCom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ProDetail.this, CommentCenter.class);
                intent.putExtra("pro_id", proId);
                startActivity(intent);
            }
        });

        // The four tab labels and the to-top icon scroll the page. pro_goods scrolls to 0, pro_bug
        // to buyH, pro_com to comH and pro_info to proH.
        toTopImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                product_scrollview.scrollTo(0, 0);
            }
        });

        pro_goods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                product_scrollview.scrollTo(0, 0);
            }
        });

        pro_bug.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // buyH, comH and proH stay 0 until the first scroll event measures them, so
                // tapping a tab before any scroll lands at the top.
                product_scrollview.scrollTo(0, buyH);
            }
        });

        kaiqiangTipImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The reminder acts only while hasSetTip is false. A logged-in user sends a PUT
                // that records a reminder for this sale's timesId; the setTipStatus case greys the
                // icon on success.
                if (!hasSetTip) {
                    if (!userId.equals("")) {
                        setTipResponse = new StringBuilder();
                        String getLimitUrl = baseUrl + "/openremaindrecord/insert?appkey=" + appkey + "&timesId=" + timesId + "&goodsId=" + proId + "&userId=" + userId;
                        UiUtils.sendHttpRequest(getLimitUrl, setTipStatus, "PUT", setTipResponse, myHandler);
                    } else {
                        // Stores buyCart under whichClass in the afterLogin preferences and then
                        // opens LoginActivity. Every login-gated handler below repeats these
                        // steps.
                        SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                        Editor editor = afterLogin.edit();
                        editor.putString("whichClass", "buyCart");
                        editor.commit();
                        Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        pro_com.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                product_scrollview.scrollTo(0, comH);
            }
        });

        pro_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                product_scrollview.scrollTo(0, proH);
            }
        });

        toAllTuijian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProDetail.this,
                        ProDetailTuijianDetail.class);
                Bundle bundle = new Bundle();
                // Passes the whole goodinfo JSON from the latest detail reply to the full
                // recommendation screen.
                bundle.putString("proData", proInfo.toString());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // scollChange is defined below. It sets tab highlighting, the to-top icon and the alpha of
        // the top bar and the tab strip.
        product_scrollview.setOnScollChangedListener(scollChange);

        // The tip icon opens the reward-rules overlay, and closeFanLiAlert hides it again.
        fanLiPointTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fanLiPointTipAlert.setVisibility(View.VISIBLE);
            }
        });

        closeFanLiAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                fanLiPointTipAlert.setVisibility(View.GONE);
            }
        });

        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the page underneath. Only closeFanLiAlert dismisses it.
        fanLiPointTipAlert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // 分享获得积分
        pro_share_fanli.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Login is checked against the stored user string at tap time. An empty string
                // sends the user to login.
                SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                if (!myPre.getString("user", "").equals("")) {
                    // pushHander true opens ShareTuishou. Otherwise the fan-li share chooser opens
                    // with shareType fanli.
                    if (pushHander) {
                        Intent intent = new Intent(ProDetail.this, ShareTuishou.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ProDetail.this, ShareFanLiSel.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("shareType", "fanli");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
                    }
                } else {
                    SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                    Editor editor = afterLogin.edit();
                    editor.putString("whichClass", "buyCart");
                    editor.commit();
                    Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 收藏商品
        proDetailCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TCAgent event is logged before the login check, so taps are counted even
                // when logged out.
                TCAgent.onEvent(ProDetail.this, "收藏点击");
                SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                if (!myPre.getString("user", "").equals("")) {
                    // Example: an accepted tap at t=1000 makes a tap at t=1500 ignored, since 500
                    // is not above 800. A tap at t=1900 is accepted, since 900 is above 800.
                    long time = System.currentTimeMillis() - collectLastTime;
                    if (time > collectDelayTime) {
                        collectLastTime = System.currentTimeMillis();
                        // collected chooses between a PUT to add and a POST to cancel. The flag
                        // and icon change only when the reply reports result 0, so a failed
                        // request leaves both as they were.
                        if (!collected) { // 加入收藏
                            responseAddCollect = new StringBuilder();
                            String addCollectUrl = baseUrl + "/goodcollect/add?userId=" + userId + "&goodinfoId=" + proId + "&appkey=" + appkey;
                            sendHttpRequest(addCollectUrl, addCollectStatus, "PUT", responseAddCollect);
                        } else { // 取消收藏
                            responseCancelCollect = new StringBuilder();
                            String cancelCollectUrl = baseUrl + "/goodcollect/cancel?userId=" + userId + "&goodinfoId=" + proId + "&appkey=" + appkey;
                            sendHttpRequest(cancelCollectUrl, cancelCollectStatus, "POST", responseCancelCollect);
                        }
                    }
                } else {
                    SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                    Editor editor = afterLogin.edit();
                    editor.putString("whichClass", "buyCart");
                    editor.commit();
                    Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // 前往购物车
        proDetailToCart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                if (!myPre.getString("user", "").equals("")) {
                    Intent intent = new Intent(ProDetail.this,
                            ManageFragment.class);
                    intent.putExtra("tabTo", "cart");
                    startActivity(intent);
                } else {
                    SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                    Editor editor = afterLogin.edit();
                    editor.putString("whichClass", "buyCart");
                    editor.commit();
                    Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                    startActivity(intent);
                }
                // The cart-back flag is set on every tap, whether the cart or the login screen was
                // opened.
                app.setCartBack(true);
            }
        });

        proDetailSelType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The style tags are rebuilt from tagArray each time the panel opens, so the
                // checked tag follows the current proId.
                TagLayout tagLayout = (TagLayout) findViewById(R.id.tag_demo_tag);
                tagLayout.removeAllViews();
                try {
                    addTag(tagLayout, tagArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                selProType.setVisibility(View.VISIBLE);
            }
        });

        // The empty listener makes the panel consume taps that would otherwise fall through to the
        // page behind it.
        selProType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // Opens the coupon chooser for this product with request code 3.
        proDetailCoupon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent3 = new Intent(ProDetail.this,
                        CouponPromotionSel.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("goodId", proId);
                intent3.putExtras(bundle3);
                startActivityForResult(intent3, 3);
            }
        });

        // Opens the promotion list with the serialized promotionTags, using request code 1.
        proDetailTag.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ProDetail.this, ProDetailPromotion.class);
                Bundle bundle = new Bundle();
                bundle.putString("promotionList", promotionTags.toString());
                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
            }
        });

        proDetailBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pro_detail_share_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // Copies the first explains entry to the clipboard before opening the share
                    // chooser. If explains is missing or empty, getJSONArray or getString throws,
                    // the exception is caught, and the chooser is not opened.
                    mClipData = ClipData.newPlainText("Simple test", proInfo.getJSONArray("explains").getString(0));
                    mClipboardManager.setPrimaryClip(mClipData);
                    Intent intent = new Intent(ProDetail.this, SharePageSel.class);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        close_selType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeType();
            }
        });

        numAdd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments the quantity and clamps it to overSeaLimitNum. Example: with a limit
                // of 5 and proSelNum 5, num becomes 6, is set back to 5, and a toast names the
                // limit. Any value above 1 switches num_selBox to the control background.
                int num = Integer.parseInt(proSelNum, 10);
                num++;
                if (num > 1) {
                    num_selBox.setBackgroundResource(R.drawable.detail_quantity_control);
                }
                if (num > systemSetObj.optInt("overSeaLimitNum")) {
                    num = systemSetObj.optInt("overSeaLimitNum");
                    UiUtils.showToast(ProDetail.this, "该商品最多只能购买" + num + "件");
                }
                proSelNum = String.valueOf(num);
                pro_detail_numIn.setText(proSelNum);
            }
        });

        numDec.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrements but never below 1. From 3 the value drops to 2 with the background
                // unchanged. From 2 it drops to 1 and the background returns to
                // detail_quantity_con. From 1 it stays at 1.
                int num = Integer.parseInt(proSelNum, 10);
                if (num > 2) {
                    num--;
                } else if (num == 2) {
                    num--;
                    num_selBox.setBackgroundResource(R.drawable.detail_quantity_con);
                }
                proSelNum = String.valueOf(num);
                pro_detail_numIn.setText(proSelNum);
            }
        });

        typeAddCartPost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                if (!myPre.getString("user", "").equals("")) {
                    if (addCartFinish) {
                        // Passes 3, which addCart stores as shipWay only in its logged-out branch.
                        // A second tap while addCartFinish is false does nothing.
                        addCart(3);
                    }
                } else {
                    SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                    Editor editor = afterLogin.edit();
                    editor.putString("whichClass", "buyCart");
                    editor.commit();
                    Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Same flow as the panel's button: gated by login and by addCartFinish.
        addCartPost.setOnClickListener(new OnClickListener() {
            @SuppressLint("ShowToast")
            @Override
            public void onClick(View v) {
                SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                if (!myPre.getString("user", "").equals("")) {
                    if (addCartFinish) {
                        addCart(3);
                    }
                } else {
                    SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                    Editor editor = afterLogin.edit();
                    editor.putString("whichClass", "buyCart");
                    editor.commit();
                    Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        // While the keyboard is up, the bottom bar, the style row and the quantity border collapse
        // to height 0 and the selection panel gets a fixed height. When it closes, the saved
        // heights come back.
        KeyboardChangeListener keyboardChangeListener = new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(new KeyboardChangeListener.KeyBoardListener() {
            @Override
            public void onKeyboardChange(boolean isShow, int keyboardHeight) {
                ViewGroup.LayoutParams buyCart = proDetailBuyCart.getLayoutParams();
                ViewGroup.LayoutParams typeSel = proDetail_type_sel.getLayoutParams();
                ViewGroup.LayoutParams numSel_border = proDetail_numSel_border.getLayoutParams();
                ViewGroup.LayoutParams sel = proDetailSel.getLayoutParams();
                if (isShow) {
                    buyCartH = proDetailBuyCart.getHeight();
                    typeSelH = proDetail_type_sel.getHeight();
                    numSel_borderH = proDetail_numSel_border.getHeight();
                    selH = proDetailSel.getHeight();

                    // The heights are saved first because they are read from the live views.
                    // Saving after collapsing would store 0 and could not restore the layout.
                    buyCart.height = 0;
                    typeSel.height = 0;
                    numSel_border.height = 0;
                    sel.height = 290;
                } else {
                    buyCart.height = buyCartH;
                    typeSel.height = typeSelH;
                    numSel_border.height = numSel_borderH;
                    // The selection panel height is rebuilt from the saved values. Example: selH
                    // 600 and buyCartH 100 give 600 + 300 - 22 = 878.
                    sel.height = selH + 3 * buyCartH - 22;

                    // An empty field is refilled with the last quantity before parsing, so
                    // Integer.valueOf does not get an empty string.
                    if (pro_detail_numIn.getText().toString().trim().length() == 0) {
                        pro_detail_numIn.setText(proSelNum);
                    }
                    proSelNum = pro_detail_numIn.getText().toString();
                    int num = Integer.valueOf(proSelNum);
                    // A typed quantity above overSeaLimitNum is clamped to the limit, written back
                    // to the field and announced with a toast.
                    if (num > systemSetObj.optInt("overSeaLimitNum")) {
                        proSelNum = String.valueOf(systemSetObj.optInt("overSeaLimitNum"));
                        pro_detail_numIn.setText(proSelNum);
                        UiUtils.showToast(ProDetail.this, "该商品最多只能购买" + proSelNum + "件");
                    }
                }
                // The layout params are reapplied in both cases; editing them without
                // setLayoutParams would not trigger a new layout.
                proDetailSel.setLayoutParams(sel);
                proDetailBuyCart.setLayoutParams(buyCart);
                proDetail_type_sel.setLayoutParams(typeSel);
                proDetail_numSel_border.setLayoutParams(numSel_border);
            }
        });
    }

    /**
     * Scroll targets for the purchase-record, comment and spec sections. Each is the section's
     * measured height value from UiUtils.getViewHigh minus 96 dp.
     */
    private int buyH = 0;
    private int comH = 0;
    private int proH = 0;
    /**
     * The offsets are measured once, on the first scroll event. Layout changes after that, such as
     * comments arriving, do not update them.
     */
    private boolean isFirstScroll = true;
    /**
     * Tab indices run from 1 to 4. oldTab holds the previous value so changeTabStyle can skip
     * restyling when the tab has not changed.
     */
    private int nowTab = 1, oldTab = 1;

    /**
     * Maps the scroll position to a tab and fades the top bar and tab strip in. UiUtils.deciMal
     * computes the alpha from y and 182 dp.
     */
    private ObservableScrollView.OnScollChangedListener scollChange = new ObservableScrollView.OnScollChangedListener() {
        @Override
        public void onScrollChanged(ObservableScrollView scrollView, int x,
                                    int y, int oldx, int oldy) {
            float a_top = UiUtils.deciMal(y, UiUtils.dipToPx(ProDetail.this, 182));
            if (isFirstScroll) {
                buyH = UiUtils.getViewHigh(buy_his_box) - UiUtils.dipToPx(ProDetail.this, 96);
                comH = UiUtils.getViewHigh(comment_box) - UiUtils.dipToPx(ProDetail.this, 96);
                proH = UiUtils.getViewHigh(guigeBox) - UiUtils.dipToPx(ProDetail.this, 96);
                isFirstScroll = false;
            }
            toTopImg.setVisibility(View.VISIBLE);
            // Example: with buyH 1000, comH 1800 and proH 2600, y 500 selects tab 1 and hides the
            // to-top icon, y 1500 selects tab 2, and y 3000 selects tab 4.
            if (y < buyH) {
                toTopImg.setVisibility(View.GONE);
                oldTab = nowTab;
                nowTab = 1;
            } else if (y < comH) {
                oldTab = nowTab;
                nowTab = 2;
            } else if (y < proH) {
                oldTab = nowTab;
                nowTab = 3;
            } else {
                oldTab = nowTab;
                nowTab = 4;
            }
            // oldTab was updated just before, so changeTabStyle compares the new tab with the
            // previous one.
            changeTabStyle(nowTab);
            pro_detail_top_bar.setAlpha(a_top);
            pro_tab.setAlpha(a_top);
        }
    };

    /**
     * Fills the purchase-record ViewFlipper with pages of three records. More than three records
     * start flipping, one to three make a single static page, and none shows the empty
     * placeholder.
     */
    private void buyListDataDeal(JSONArray list) {
        int dataNum = list.length();
        buyList.removeAllViews();
        buyList.setVisibility(View.VISIBLE);
        none_buy_list.setVisibility(View.GONE);
        if (dataNum > 3) {
            buyList.startFlipping();
            // Example: 7 records give groupNum 3. The loop builds two full pages from indices 0-2
            // and 3-5, and the last page takes indices 6, 5 and 4 counted from the end. So a count
            // that is not a multiple of 3 repeats records on the last page.
            int groupNum = (int) Math.ceil(dataNum / 3.0);
            for (int i = 0; i < groupNum - 1; i++) {
                LinearLayout buy_group = (LinearLayout) mInflater.inflate(R.layout.pro_buy_group_item, null).findViewById(R.id.buy_group);
                for (int j = 0; j < 3; j++) {
                    JSONObject obj = list.optJSONObject(i * 3 + j);
                    buy_group.addView(addViewToBuyList(obj));
                }
                buyList.addView(buy_group);
            }

            // The last page always takes the final three records in reverse order, so it is full
            // even when the loop stopped short.
            LinearLayout buy_group = (LinearLayout) mInflater.inflate(R.layout.pro_buy_group_item, null).findViewById(R.id.buy_group);
            JSONObject obj1 = list.optJSONObject(dataNum - 1);
            JSONObject obj2 = list.optJSONObject(dataNum - 2);
            JSONObject obj3 = list.optJSONObject(dataNum - 3);
            buy_group.addView(addViewToBuyList(obj1));
            buy_group.addView(addViewToBuyList(obj2));
            buy_group.addView(addViewToBuyList(obj3));
            buyList.addView(buy_group);
        } else if (dataNum > 0) {
            buyList.stopFlipping();
            LinearLayout buy_group = (LinearLayout) mInflater.inflate(R.layout.pro_buy_group_item, null).findViewById(R.id.buy_group);
            for (int i = 0; i < dataNum; i++) {
                JSONObject obj = list.optJSONObject(i);
                buy_group.addView(addViewToBuyList(obj));
            }
            buyList.addView(buy_group);
        } else {
            buyList.setVisibility(View.GONE);
            none_buy_list.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one record row with its time, nickname text and amount prefixed by x. A null or empty
     * image shows the default avatar; otherwise Picasso loads the URL with that avatar as
     * placeholder and error image.
     */
    private View addViewToBuyList(JSONObject obj) {
        View view_list = mInflater.inflate(R.layout.pro_buy_list_item, null);
        CircleImageView img = (CircleImageView) view_list.findViewById(R.id.userHeadPic);
        TextView time = (TextView) view_list.findViewById(R.id.buy_time);
        TextView user = (TextView) view_list.findViewById(R.id.buy_user);
        TextView num = (TextView) view_list.findViewById(R.id.buy_num);
        time.setText(obj.optString("createTime"));
        user.setText(obj.optString("nickname") + "购买了此商品");
        num.setText("x" + obj.optString("amount"));
        if (obj.isNull("image") || obj.optString("image").equals("")) {
            img.setImageResource(R.drawable.morentouxiang2);
        } else {
            String userImg = obj.optString("image");
            Picasso.with(this).load(userImg).placeholder(R.drawable.morentouxiang2).error(R.drawable.morentouxiang2).into(img);
        }
        return view_list;
    }

    private LinearLayout tag_box;
    private List<CommentListBean> comList = new ArrayList<CommentListBean>();

    /**
     * Rebuilds comList from the reply and binds a new ProComAdapter to the horizontal list. The
     * header count comes from the caller's sum, not from the number of items shown.
     */
    private void comDataDeal(JSONArray comData, int all) {
        comList.clear();
        if (comData.length() > 0) {
            none_com_list.setVisibility(View.GONE);
            scrollView_com.setVisibility(View.VISIBLE);
            for (int i = 0; i < comData.length(); i++) {
                JSONObject comObj = comData.optJSONObject(i);
                CommentListBean bean = new CommentListBean();
                bean.username = comObj.optString("nickname");
                bean.headPortrait = comObj.optString("image");
                bean.stars = comObj.optInt("stars");
                bean.content = comObj.optString("content");
                bean.commentImages = comObj.optJSONArray("commentImages");
                comList.add(bean);
            }
            // A new adapter is created on every reply, with the current proId.
            comAdapter = new ProComAdapter(this, comList, proId);
            scrollView_com.setAdapter(comAdapter);
        } else {
            none_com_list.setVisibility(View.VISIBLE);
            scrollView_com.setVisibility(View.GONE);
        }
        // The total is shown even when the list is empty.
        allComNum.setText("商品评价（" + all + "）");
    }

    /**
     * Hides the style panel, resets the quantity, hides the keyboard if the input method is
     * active, and puts back the loaded product's ciqGmodel as the type label. A successful add
     * calls this as well.
     */
    public void closeType() {
        selProType.setVisibility(View.GONE);
        String numText = pro_detail_numIn.getText().toString().trim();
        if (numText.length() != 0) {
            proSelNum = pro_detail_numIn.getText().toString();
        } else {
            pro_detail_numIn.setText(proSelNum);
        }
        // The quantity is set to 1 whatever was typed, so each opening of the panel starts from 1.
        proSelNum = "1";
        pro_detail_numIn.setText(proSelNum);
        if (mInputMethodManager.isActive()) {
            mInputMethodManager.hideSoftInputFromWindow(pro_detail_numIn.getWindowToken(), 0);
        }
        // Restores the label from ciqGmodel, which the latest detail reply set.
        hasSelType = ciqGmodel;
        pro_type.setText(hasSelType);
    }

    /**
     * Restyles the four tab labels only when the tab changed. All four get the base color and size
     * 13, then the active one gets the darker color and size 18.
     */
    private void changeTabStyle(int type) {
        if (oldTab != type) {
            pro_goods.setTextColor(0xff666666);
            pro_bug.setTextColor(0xff666666);
            pro_com.setTextColor(0xff666666);
            pro_info.setTextColor(0xff666666);
            pro_goods.setTextSize(13);
            pro_bug.setTextSize(13);
            pro_com.setTextSize(13);
            pro_info.setTextSize(13);
            switch (type) {
                case 1:
                    pro_goods.setTextColor(0xff333333);
                    pro_goods.setTextSize(18);
                    break;
                case 2:
                    pro_bug.setTextColor(0xff333333);
                    pro_bug.setTextSize(18);
                    break;
                case 3:
                    pro_com.setTextColor(0xff333333);
                    pro_com.setTextSize(18);
                    break;
                case 4:
                    pro_info.setTextColor(0xff333333);
                    pro_info.setTextSize(18);
                    break;
            }
        }
    }

    /**
     * Runs on every return to the screen, including after login. It re-reads the login, refreshes
     * the cart, reward, comments and address, and reloads the product, so the flags and prices
     * always come from the latest detail reply.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 发送统计数据
        TCAgent.onPageStart(this, "商品详情页 ");
        // Reset here so a request left pending before leaving the screen cannot block adding to
        // the cart forever.
        addCartFinish = true;
        SharedPreferences myPre = getSharedPreferences("userInfo", 0);
        userInfo = myPre.getString("user", "");
        // check user login status
        if (!userInfo.equals("")) {
            // if login then get token and userId, and update the cart number
            token = myPre.getString("token", "");
            // The userId key is read here, while onCreate took the id field of the user JSON.
            userId = myPre.getString("userId", "");
            proCartNum = app.getAllCartNum() + "";
            // The badge is made visible only for a positive count. The getCart reply hides it when
            // the server total is 0.
            if (app.getAllCartNum() > 0) {
                proDetailCartNumBox.setVisibility(View.VISIBLE);
            }
            proDetailCartNum.setText(proCartNum);

            // get cart goods count
            String getCartDataUrl = baseUrl + "/v1.0/b2c/user/shopping?userId=" + userId + "&token=" + token + "&appkey=" + appkey;
            getCartData = new StringBuilder();
            sendHttpRequest(getCartDataUrl, getCart, "GET", getCartData);

            // about fan li
            response = new StringBuilder();
            // The reward is requested before price is known. The product branch requests it again
            // once price is set.
            UiUtils.sendHttpRequest(baseUrl + "/v1.0/rebate/share/before?appkey=" + appkey + "&userId=" + userId, shareUrlData, "GET", response, myHandler);

            // about comment
            responseCom = new StringBuilder();
            // Asks for the first 8 comments of level 1 for this product, together with the counts
            // that the comStatus case sums into a total.
            String comUrl = baseUrl + "/v1.8/comment/goodlist?goodinfoId=" + proId + "&pageNo=1&pageSize=8&level=1&userId=" + userId + "&appkey=" + appkey;
            sendHttpRequest(comUrl, comStatus, "GET", responseCom);

            // The default address is loaded only when logged in. Its city replaces the destination
            // label.
            String getAddressDataUrl = baseUrl + "/address/default?userId=" + userId + "&appkey=" + appkey;
            getAddressResponse = new StringBuilder();
            sendHttpRequest(getAddressDataUrl, getAddressData, "GET", getAddressResponse);

        } else {
            proDetailCartNumBox.setVisibility(View.GONE);

            // about fan li
            response = new StringBuilder();
            UiUtils.sendHttpRequest(baseUrl + "/v1.0/rebate/share/before?appkey=" + appkey, shareUrlData, "GET", response, myHandler);

            // about comment
            responseCom = new StringBuilder();
            // Same comment request with an empty userId parameter.
            String comUrl = baseUrl + "/v1.8/comment/goodlist?goodinfoId=" + proId + "&pageNo=1&pageSize=8&level=1&userId=&appkey=" + appkey;
            sendHttpRequest(comUrl, comStatus, "GET", responseCom);
        }

        // get product detail
        getProDetail();
    }

    /**
     * Pairs with onPageStart in onResume so TCAgent can time the visit.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 发送统计数据
        TCAgent.onPageEnd(this, "商品详情页");
    }

    /**
     * Cancelling stops the ticks so that no onFinish calls getProDetail after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Buffer for the default-address reply, replaced before each request in onResume.
     */
    private StringBuilder getAddressResponse;

    // add goods into cart
    private void addCart(int num) {
        // The checks run in order: a sale that has not begun returns silently, then no stock shows
        // a toast, then the login state picks between a server request and the local cart.
        if (noStart) {
            return;
        }
        if (noStock) {
            UiUtils.showToast(ProDetail.this, "该商品抢光了");
            return;
        }
        if (userInfo.length() != 0) {
            // Example: an accepted add at t=5000 makes a tap at t=5300 ignored, since 300 is not
            // above 400, while t=5500 is accepted. cartLastTime starts at 0, so the first tap
            // passes.
            long time = System.currentTimeMillis() - cartLastTime;
            if (time > cartDelayTime) {
                responseAddCart = new StringBuilder();
                // The quantity is read from the field itself, so a value typed without closing the
                // keyboard is still used.
                proSelNum = pro_detail_numIn.getText().toString();
                String promotionId;
                // promotionId -1 is sent when the product has no promotion tags, and 0 otherwise.
                if (noPromotion)
                    promotionId = "-1";
                else
                    promotionId = "0";
                String addCartUrl = baseUrl + "/v1.0/b2c/user/shopping?userId=" + userId + "&token=" + token + "&goodsId=" + proId + "&quantity=" + proSelNum + "&appkey=" + appkey + "&promotionId=" + promotionId;
                sendHttpRequest(addCartUrl, addCartStatus, "PUT", responseAddCart);
                // Cleared before the reply so further taps are ignored until addCartStatus, a
                // failure post, or onResume sets it back to true.
                addCartFinish = false;
                cartLastTime = System.currentTimeMillis();
            }
        } else {
            // When logged out, the quantity and shipWay are put into proInfo itself, because
            // JSONObject.put returns the same object. Its JSON text is then appended to the
            // unLoginCart string.
            JSONObject cartInfo = null;
            try {
                cartInfo = proInfo.put("quantity", proSelNum);
                cartInfo = cartInfo.put("shipWay", num);
            } catch (Exception e) {
            }
            String nowProCart = myCartPre.getString("unLoginCart", "") + cartInfo.toString();
            Editor editor = myCartPre.edit();
            editor.putString("unLoginCart", nowProCart);
            editor.commit();
        }
    }

    /**
     * Turns the recommendation list into pages of six products for the RollPagerView. allNum is
     * the server's total record count; 0 or less hides the whole section.
     */
    public void tuijianForYou(int allNum) {
        if (allNum > 0) {
            List<HomeNewsBean> templateList = new ArrayList<HomeNewsBean>();
            List<SearchBean> newsBeanReMaiList_new = new ArrayList<SearchBean>();
            for (int i = 0; i < tuijianList.length(); i++) {
                SearchBean newsBeanReMai = new SearchBean();
                // Each item is parsed inside its own try, so an item missing a required key is
                // skipped and the rest still appear.
                try {
                    JSONObject jsonObject = tuijianList.getJSONObject(i);
                    newsBeanReMai.stock = jsonObject.getInt("warestock1");
                    newsBeanReMai.promotionTags = jsonObject.getJSONArray("promotionTags");
                    newsBeanReMai.overseaFlag = jsonObject.getInt("overseaFlag");
                    newsBeanReMai.dutyFreeFlag = jsonObject.getInt("dutyFreeFlag");
                    newsBeanReMai.limitBuyFlag = jsonObject.getInt("limitBuyFlag");
                    newsBeanReMai.goodsLabels = jsonObject.getJSONArray("goodsLabels");
                    newsBeanReMai.originalPrice = jsonObject.getDouble("originalPrice");

                    // limitStatus and b2cOriginalPrice are fixed values for every recommended
                    // item. The copywriting fields come from systemSetObj, or 0 and empty when no
                    // settings were cached.
                    newsBeanReMai.limitStatus = 0;
                    newsBeanReMai.b2cOriginalPrice = "0";
                    newsBeanReMai.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                    newsBeanReMai.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                    newsBeanReMai.tradeImg = jsonObject.getString("imgpath");
                    newsBeanReMai.tradeTitle = jsonObject.getString("title");
                    newsBeanReMai.price = jsonObject.getDouble("price");
                    newsBeanReMai.trade_id = jsonObject.getInt("id");
                    newsBeanReMaiList_new.add(newsBeanReMai);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Example: 14 items give ceil(14 / 6) = 3 pages, holding indices 0-5, 6-11 and 12-13.
            // subList views are stored, so newsBeanReMaiList_new must not be modified later.
            int page = (int) Math.ceil(newsBeanReMaiList_new.size() * 1.0 / 6);
            for (int i = 0; i < page; i++) {
                HomeNewsBean newsBean = new HomeNewsBean();
                // The last page ends at the list size, so it can hold fewer than six items.
                if (i == page - 1) {
                    newsBean.newsBeanReMaiList = newsBeanReMaiList_new.subList(i * 6, newsBeanReMaiList_new.size());
                } else {
                    newsBean.newsBeanReMaiList = newsBeanReMaiList_new.subList(i * 6, (i + 1) * 6);
                }
                newsBean.page = i;
                templateList.add(newsBean);
            }

            ViewGroup.LayoutParams tuijianHeight = for_you_tuijian.getLayoutParams();

            for_you_tuijian.setPlayDelay(0);
            for_you_tuijian.setAnimationDurtion(0);
            for_you_tuijian.setAdapter(new ForYouTuijianAdapter(templateList));

            // Three items or fewer fit in one grid row, so the pager is set to 213 dp high.
            if (newsBeanReMaiList_new.size() <= 3) {
                tuijianHeight.height = UiUtils.dipToPx(ProDetail.this, 213);
                for_you_tuijian.setLayoutParams(tuijianHeight);
            }

            // The view-all link appears when the server has more than one request's worth of 24
            // items.
            if (allNum > 24) {
                toAllTuijian.setVisibility(View.VISIBLE);
            }

            // The point indicator is shown only when there is more than one page to swipe.
            if (page > 1) {
                for_you_tuijian.setHintView(new ColorPointHintView(ProDetail.this, 0xffe31436, 0x2a000000));
            } else
                for_you_tuijian.setHintView(null);
        } else {
            recormend.setVisibility(View.GONE);
        }
    }

    /**
     * Shows hours, minutes and seconds until endTime, counted against timenow, which each tick
     * advances by one second. When time runs out it reloads the product, so the next detail reply
     * can switch the sale state and start the next countdown.
     */
    private void startCountDown(final long endTime, final TextView hourView, final TextView minView,
                                final TextView secView) {
        // Only one countdown exists at a time. A reload cancels the old one before building its
        // replacement.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(endTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // timenow moves forward by the tick interval, keeping later comparisons based on
                // the last server time.
                timenow += 1000;
                // Integer division truncates before the value becomes a float. Example: 3725999 ms
                // remaining gives 3725 s, which shows 01, 02 and 05 (3725 / 3600 = 1, 125 / 60 =
                // 2, 125 % 60 = 5).
                float val = (endTime - timenow) / 1000;
                // Reaching zero ends the countdown and reloads the product.
                if (val <= 0) {
                    timer.onFinish();
                } else {
                    int hour = (int) Math.floor(val / 3600);
                    int min = (int) Math.floor((val % 3600) / 60);
                    int sec = (int) (val % 3600) % 60;
                    // Each part is padded to two digits, so 5 shows as 05 and 12 as 12.
                    String HourShow = "";
                    if (hour < 10) {
                        HourShow = "0" + hour;
                    } else {
                        HourShow = hour + "";
                    }
                    String MinuteShow = "";
                    if (min < 10) {
                        MinuteShow = "0" + min;
                    } else {
                        MinuteShow = min + "";
                    }
                    String Secondshow = "";
                    if (sec < 10) {
                        Secondshow = "0" + sec;
                    } else {
                        Secondshow = sec + "";
                    }
                    hourView.setText(HourShow);
                    minView.setText(MinuteShow);
                    secView.setText(Secondshow);
                }

            }

            // Cancels the timer and reloads the product. A new detail reply recomputes the sale
            // state, for example moving from not started to running.
            @Override
            public void onFinish() {
                timer.cancel();
                getProDetail();
            }
        };
        // The timer starts only if endTime is still ahead of timenow.
        if (endTime - timenow > 0)
            timer.start();
    }

    /**
     * Builds the detail URL from the current proId and userId into a fresh buffer. It is called
     * from onResume, from the countdown, and when a style is picked.
     */
    private void getProDetail() {
        responseProInfo = new StringBuilder();
        proDetailUrl = baseUrl + "/goodinfo/appdetail?id=" + proId + "&appkey=" + appkey + "&userId=" + userId;
        sendHttpRequest(proDetailUrl, getProInfo, "GET", responseProInfo);
    }

    /**
     * Created on the main thread, so every case runs there. Each case reads the buffer that
     * matches its code, and most parse failures are caught and leave the screen as it was.
     */
    @SuppressLint({"NewApi", "ShowToast"})
    private Handler myHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The detail reply is cached whole in the proInfo preferences before it is
                // checked. Result 0 redraws the page; any other result shows a toast and closes
                // the screen.
                case getProInfo: {
                    try {
                        String data = responseProInfo.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        Editor editor = myProPre.edit();
                        editor.putString("proData", jsonObject.toString());
                        editor.commit();

                        int result = jsonObject.optInt("result");
                        // nowtime is stored before the result check and becomes the reference for
                        // every sale comparison and countdown.
                        timenow = jsonObject.optLong("nowtime");
                        if (result == 0) {
                            // 是否推手，奖励金额，奖励百分比
                            pushHander = jsonObject.optBoolean("pushHander");
                            rebateAmount = jsonObject.optString("rebateAmount");
                            rebatePercentage = jsonObject.optDouble("rebatePercentage");

                            // The flags are reset before being computed again, because the same
                            // handler runs on each resume, countdown end and style switch.
                            noStart = false;
                            kaiqiangTip.setVisibility(View.GONE);
                            noStock = false;
                            pro_detail_share_icon.setVisibility(View.VISIBLE);

                            // proInfo is replaced here. Later taps, the logged-out cart branch and
                            // the full recommendation screen all read this object.
                            proInfo = jsonObject.getJSONObject("goodinfo");
                            JSONObject salesFeatures = proInfo.optJSONObject("salesFeatures");
                            price = Double.parseDouble(proInfo.optString("price"));
                            String priceZhuanGui = proInfo.optString("b2cOriginalPrice");
                            priceOri = Double.parseDouble(proInfo.optString("originalPrice"));
                            // priceB2COverseaVAT is shown with the HKD label and price with the
                            // yuan sign in the price alert.
                            double priceGangbi = Double.parseDouble(proInfo.optString("priceB2COverseaVAT"));
                            alertPrice.setText("HKD " + priceGangbi);
                            alertGangBi.setText("￥ " + price);

                            // UiUtils.divide splits the price into two strings. Element 0 goes
                            // before the dot and element 1 after it, inside double small tags.
                            mainGangBi.setText(Html.fromHtml(UiUtils.divide(price)[0] + "."
                                    + "<small><small>" + UiUtils.divide(price)[1] + "</small></small>"));
                            priceHK.setText(String.valueOf(priceGangbi));

                            // A positive sales count is shown. Zero or less hides the label.
                            if (proInfo.optInt("sales") > 0) {
                                sel_num.setText("已售" + proInfo.optInt("sales"));
                                sel_num.setVisibility(View.VISIBLE);
                            } else {
                                sel_num.setText("已售0");
                                sel_num.setVisibility(View.GONE);
                            }

                            // Coupon descriptions are joined with a semicolon after each one.
                            // Example: A and B give A;B;
                            String couponText = "";
                            JSONArray couponList = jsonObject.optJSONArray("couponList");
                            if (couponList.length() != 0) {
                                proDetailCoupon.setVisibility(View.VISIBLE);
                                for (int i = 0; i < couponList.length(); i++) {
                                    JSONObject coupon = couponList.getJSONObject(i);
                                    couponText += coupon.optString("description") + ";";
                                }
                                pro_coupon.setText(couponText);
                            } else {
                                proDetailCoupon.setVisibility(View.GONE);
                            }

                            promotionTags = proInfo.optJSONArray("promotionTags");
                            promotionTagList.removeAllViews();
                            // isActivity becomes true when there are promotion tags or a timed
                            // sale. It later switches the price box to the promotion style.
                            boolean isActivity = false;
                            if (promotionTags.length() == 0) {
                                proDetailTag.setVisibility(View.GONE);
                                noPromotion = true;
                            } else {
                                isActivity = true;
                                noPromotion = false;
                                proDetailTag.setVisibility(View.VISIBLE);
                                promotionTagList.removeAllViews();
                                for (int j = 0; j < promotionTags.length(); j++) {
                                    JSONObject tagItem = promotionTags.getJSONObject(j);
                                    View groupView = mInflater.inflate(R.layout.pro_detail_promotion_item, null);
                                    TextView tag_name = (TextView) groupView.findViewById(R.id.tag_name);
                                    TextView tag_desc = (TextView) groupView.findViewById(R.id.tag_desc);
                                    tag_name.setText(tagItem.optString("saleTagName"));
                                    tag_desc.setText(tagItem.optString("tagName"));
                                    promotionTagList.addView(groupView);
                                }
                            }

                            // The promotion section is hidden only when there are neither
                            // promotion tags nor coupons.
                            if (promotionTags.length() == 0 && couponList.length() == 0) {
                                proDetailPromotion.setVisibility(View.GONE);
                            } else {
                                proDetailPromotion.setVisibility(View.VISIBLE);
                            }

                            // Clears any strike-through left from a previous reply, since the
                            // timed-sale branch sets it.
                            mainGangBiNew.getPaint().setFlags(0);
                            kaiqiangTip.setVisibility(View.GONE);
                            // Virtual goods use virtualStock and physical goods use warestock1. In
                            // either case b2cDropFlag 1 marks the product as out of stock and
                            // greys both buttons.
                            if (proInfo.optInt("virtualFlag") == 1) {
                                if (proInfo.optInt("virtualStock") <= 0 || proInfo.optInt("b2cDropFlag") == 1) {
                                    addCartPost.setText("加入购物车");
                                    typeAddCartPost.setText("加入购物车");
                                    noStock = true;
                                    noneStockImg.setVisibility(View.VISIBLE);
                                    typeAddCartPost.setBackgroundColor(0xffbbbbbb);
                                    addCartPost.setBackgroundColor(0xffbbbbbb);
                                }
                            } else {
                                // Only the physical branch restores the red button color when
                                // stock is available.
                                if (proInfo.optInt("warestock1") > 0 && proInfo.optInt("b2cDropFlag") != 1) {
                                    noneStockImg.setVisibility(View.GONE);
                                    addCartPost.setText("加入购物车");
                                    typeAddCartPost.setText("加入购物车");
                                    typeAddCartPost.setBackgroundColor(0xffe31436);
                                    addCartPost.setBackgroundColor(0xffe31436);
                                } else {
                                    addCartPost.setText("加入购物车");
                                    typeAddCartPost.setText("加入购物车");
                                    noStock = true;
                                    noneStockImg.setVisibility(View.VISIBLE);
                                    typeAddCartPost.setBackgroundColor(0xffbbbbbb);
                                    addCartPost.setBackgroundColor(0xffbbbbbb);
                                }
                            }

                            // 初始化限时购信息
                            proDetailTitle.setSingleTagAndContent("", proInfo.optString("title"));
                            // limitBuyFlag 1 in salesFeatures marks a timed sale. flag 1 enables
                            // the reminder button and any other value greys it.
                            if (salesFeatures.optInt("limitBuyFlag") == 1) {
                                mainGangBiNew.setTextColor(0xffffffff);
                                isActivity = true;
                                if (salesFeatures.optInt("flag") == 1) {
                                    hasSetTip = false;
                                    kaiqiangTipImg.setImageResource(R.drawable.bt_kaiqiang);
                                } else {
                                    hasSetTip = true;
                                    kaiqiangTipImg.setImageResource(R.drawable.bt_kaiqiang_hui);
                                }
                                // timesId identifies the sale for the reminder request.
                                timesId = salesFeatures.optInt("timesId");
                                // The sale has not begun. The countdown targets beginTime, and the
                                // secondary price label shows originalPrice.
                                if (salesFeatures.optLong("beginTime") > timenow) { // 未开抢
                                    kaiqiangTip.setVisibility(View.VISIBLE);
                                    timeBoxDaojishi.setVisibility(View.VISIBLE);
                                    timeDaojishi.setText("距开始");
                                    mainGangBi.setText(Html.fromHtml(UiUtils.divide(price)[0] + "."
                                            + "<small><small>" + UiUtils.divide(price)[1] + "</small></small>"));
                                    mainGangBiNew.setVisibility(View.VISIBLE);
                                    mainGangBiNew.setText(Html
                                            .fromHtml("抢购价 <small><small>￥</small></small>" + UiUtils.divide(priceOri)[0]
                                                    + "." + "<small><small>" + UiUtils.divide(priceOri)[1]
                                                    + "</small></small>"));
                                    discount_box.setVisibility(View.GONE);
                                    // The discount text is computed here from priceOri * 10 /
                                    // price, but the box stays hidden in this state.
                                    discount_box.setText(String.format("%.1f", priceOri * 10 / price) + "折");
                                    // If the sale has stock while the normal stock is empty, the
                                    // state becomes not started instead of sold out. addCart then
                                    // returns silently and both buttons show the coming-soon text.
                                    if (salesFeatures.optInt("totalStock") > 0 && noStock) {
                                        noStart = true;
                                        addCartPost.setText("即将开抢");
                                        typeAddCartPost.setText("即将开抢");
                                        noStock = false;
                                        typeAddCartPost.setBackgroundColor(0xffbbbbbb);
                                        addCartPost.setBackgroundColor(0xffbbbbbb);
                                    }
                                    startCountDown(salesFeatures.optLong("beginTime"), home_timeout_hour,
                                            home_timeout_min, home_timeout_sec);
                                } else if (salesFeatures.optLong("beginTime") < timenow
                                        && salesFeatures.optLong("endTime") > timenow) { // 正在抢购
                                    // The sale is running, with strict bounds on both ends. If
                                    // beginTime equals timenow, or endTime is not after it,
                                    // neither branch runs and no countdown starts.
                                    proDetailTitle.setSingleTagAndContent("限时购", " " + proInfo.optString("title"));
                                    timeBoxDaojishi.setVisibility(View.VISIBLE);
                                    timeDaojishi.setText("距结束");
                                    mainGangBi.setText(Html.fromHtml(UiUtils.divide(price)[0] + "."
                                            + "<small><small>" + UiUtils.divide(price)[1] + "</small></small>"));
                                    mainGangBiNew.setVisibility(View.VISIBLE);
                                    mainGangBiNew.setText(Html
                                            .fromHtml("原价<small><small>￥</small></small>" + UiUtils.divide(priceOri)[0] + "."
                                                    + "<small><small>" + UiUtils.divide(priceOri)[1] + "</small></small>"));
                                    // The original price is struck through while the sale runs.
                                    // The top of this branch clears that flag on the next reply.
                                    mainGangBiNew.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                    discount_box.setVisibility(View.VISIBLE);
                                    // The discount is price * 10 / priceOri with one decimal.
                                    // Example: price 80 and priceOri 100 give 8.0 followed by the
                                    // discount sign.
                                    discount_box.setText(String.format("%.1f", price * 10 / priceOri) + "折");
                                    // The sale stock is empty. Without normal stock the buttons
                                    // grey out with the direct-mail text; with normal stock the
                                    // page falls back to the regular price display and hides the
                                    // countdown box.
                                    if (salesFeatures.optInt("totalStock") <= 0) {
                                        if (noStock) {
                                            addCartPost.setText("加入直邮购物车");
                                            typeAddCartPost.setText("加入直邮购物车");
                                            typeAddCartPost.setBackgroundColor(0xffbbbbbb);
                                            addCartPost.setBackgroundColor(0xffbbbbbb);
                                        } else {
                                            // This fallback matches the non-sale branch below: a
                                            // b2cOriginalPrice of 0 or less hides the comparison
                                            // price, and any other value shows it with its
                                            // discount.
                                            timeBoxDaojishi.setVisibility(View.GONE);
                                            if (Double.parseDouble(priceZhuanGui) <= 0) {
                                                mainGangBiNew.setVisibility(View.GONE);
                                                discount_box.setVisibility(View.GONE);
                                            } else {
                                                mainGangBiNew.getPaint().setFlags(0);
                                                mainGangBiNew.setTextColor(0xff666666);
                                                mainGangBiNew.setVisibility(View.VISIBLE);
                                                String priceText = "";
                                                // copywritingText is prefixed only when
                                                // copywritingEnable equals 0.
                                                if (systemSetObj.optInt("copywritingEnable") == 0)
                                                    priceText = systemSetObj.optString("copywritingText") + " ";
                                                mainGangBiNew.setText(Html.fromHtml(priceText + " <small><small>￥</small></small>"
                                                        + UiUtils.divide(Double.parseDouble(priceZhuanGui))[0] + "."
                                                        + "<small><small>"
                                                        + UiUtils.divide(Double.parseDouble(priceZhuanGui))[1]
                                                        + "</small></small>"));
                                                discount_box.setVisibility(View.VISIBLE);
                                                discount_box.setText(String.format("%.1f", price * 10 / Double.parseDouble(priceZhuanGui)) + "折"
                                                );
                                            }
                                            mainGangBi.setText(Html.fromHtml(UiUtils.divide(price)[0] + "."
                                                    + "<small><small>" + UiUtils.divide(price)[1] + "</small></small>"));
                                        }
                                    }
                                    // The per-user limit comes from salesFeatures.limitQty, and
                                    // the countdown runs to endTime.
                                    limitBuyNum.setVisibility(View.VISIBLE);
                                    limitBuyNum.setText("此商品每个用户限购" + salesFeatures.optInt("limitQty") + "件");
                                    startCountDown(salesFeatures.optLong("endTime"), home_timeout_hour, home_timeout_min,
                                            home_timeout_sec);
                                }

                            } else {
                                // Not a timed sale. The main price is shown plainly, with
                                // b2cOriginalPrice as the comparison price when it is above 0.
                                timeBoxDaojishi.setVisibility(View.GONE);
                                mainGangBi.setText(Html.fromHtml(UiUtils.divide(price)[0] + "."
                                        + "<small><small>" + UiUtils.divide(price)[1] + "</small></small>"));
                                if (Double.parseDouble(priceZhuanGui) <= 0) {
                                    mainGangBiNew.setVisibility(View.GONE);
                                } else {
                                    mainGangBiNew.setVisibility(View.VISIBLE);
                                    mainGangBiNew.setTextColor(0xff666666);
                                    String priceText = "";
                                    if (systemSetObj.optInt("copywritingEnable") == 0)
                                        priceText = systemSetObj.optString("copywritingText") + " ";
                                    mainGangBiNew.setText(Html.fromHtml(priceText + " <small><small>￥</small></small>"
                                            + UiUtils.divide(Double.parseDouble(priceZhuanGui))[0] + "."
                                            + "<small><small>" + UiUtils.divide(Double.parseDouble(priceZhuanGui))[1]
                                            + "</small></small>"));
                                    // Example: price 90 and b2cOriginalPrice 120 give 90 * 10 /
                                    // 120 = 7.5 followed by the discount sign.
                                    discount_box.setVisibility(View.VISIBLE);
                                    discount_box.setText(
                                            String.format("%.1f", price * 10 / Double.parseDouble(priceZhuanGui)) + "折");
                                }
                                // Here the limit label is gated by the goodinfo limitBuyFlag, but
                                // its number is still read from salesFeatures.limitQty.
                                if (proInfo.optInt("limitBuyFlag") == 1) {
                                    limitBuyNum.setVisibility(View.VISIBLE);
                                    limitBuyNum.setText("此商品每个用户限购" + salesFeatures.optInt("limitQty") + "件");
                                } else {
                                    limitBuyNum.setVisibility(View.GONE);
                                }
                            }
                            // The overlay follows the final noStock, which the not-started case
                            // may have cleared.
                            if (noStock) {
                                noneStockImg.setVisibility(View.VISIBLE);
                            } else {
                                noneStockImg.setVisibility(View.GONE);
                            }

                            // The promotion style uses white text on detail_price_bg, centers the
                            // price rows vertically and centers sale_box. The normal style aligns
                            // them to the bottom with a -4 dp top margin.
                            if (isActivity) { // 是否为限时购商品和营销商品
                                isTrueGood.setImageResource(R.drawable.ic_zhengpin_promotion);
                                price_box.setBackgroundResource(R.drawable.detail_price_bg);
                                rmbTitle.setTextColor(0xffffffff);
                                sel_num.setTextColor(0xffffffff);
                                mainGangBi.setTextColor(0xffffffff);
                                mainGangBiNew.setTextColor(0xffffffff);
                                mainGangBi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                                LinearLayout view1 = (LinearLayout) mainGangBi.getParent();
                                view1.setGravity(Gravity.CENTER_VERTICAL);
                                LinearLayout view2 = (LinearLayout) view1.getParent();
                                view2.setGravity(Gravity.CENTER_VERTICAL);
                                LinearLayout.LayoutParams mainGangBiLp = (LinearLayout.LayoutParams) mainGangBi
                                        .getLayoutParams();
                                mainGangBiLp.topMargin = UiUtils.dipToPx(ProDetail.this, 0);
                                mainGangBi.setLayoutParams(mainGangBiLp);
                                RelativeLayout.LayoutParams sale_box_lp = (RelativeLayout.LayoutParams) sale_box.getLayoutParams();
                                // RelativeLayout.LayoutParams.removeRule needs API 17, which the
                                // NewApi suppression on the handler covers.
                                sale_box_lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                sale_box_lp.addRule(RelativeLayout.CENTER_VERTICAL);
                            } else {
                                rmbTitle.setTextColor(0xffe41135);
                                isTrueGood.setImageResource(R.drawable.ic_zhengpin_normal);
                                price_box.setBackgroundColor(0xffffffff);
                                mainGangBiNew.setTextColor(0xffef7600);
                                sel_num.setTextColor(0xffe31436);
                                mainGangBi.setTextColor(0xffe31436);
                                mainGangBi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                                LinearLayout view1 = (LinearLayout) mainGangBi.getParent();
                                view1.setGravity(Gravity.BOTTOM);
                                LinearLayout view2 = (LinearLayout) view1.getParent();
                                view2.setGravity(Gravity.BOTTOM);
                                LinearLayout.LayoutParams mainGangBiLp = (LinearLayout.LayoutParams) mainGangBi.getLayoutParams();
                                mainGangBiLp.topMargin = UiUtils.dipToPx(ProDetail.this, -4);
                                mainGangBi.setLayoutParams(mainGangBiLp);
                                RelativeLayout.LayoutParams sale_box_lp = (RelativeLayout.LayoutParams) sale_box.getLayoutParams();
                                sale_box_lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                                sale_box_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            }

                            // getJSONObject throws if country is missing. The outer catch then
                            // skips everything below, including the buy history, styles, images
                            // and spec rows.
                            proCountry.setText(proInfo.getJSONObject("country").optString("cnName"));
                            Picasso.with(ProDetail.this).load(proInfo.getJSONObject("country").optString("logo"))
                                    .into(guoqi);
                            bz_weight.setText("包装重量：" + proInfo.optInt("weight") + "g");
                            // In the promotion style, duty-free shows as a text tag in tag_box. In
                            // the normal style it shows as the tax_none image.
                            tag_box.removeAllViews();
                            if (isActivity) {
                                if (proInfo.optInt("dutyFreeFlag") == 1) {
                                    TextView tv = new TextView(ProDetail.this);
                                    tv.setText("包税");
                                    tv.setPadding(5, UiUtils.dipToPx(ProDetail.this, 1), 5,
                                            UiUtils.dipToPx(ProDetail.this, 1));
                                    tv.setTextSize(12);
                                    tv.setTextColor(0xffffffff);
                                    tv.setBackgroundDrawable(
                                            getResources().getDrawable(R.drawable.background_pro_tag));
                                    LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
                                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                    lp.leftMargin = 10;
                                    lp.rightMargin = 10;
                                    tag_box.addView(tv, lp);
                                }
                                tax_none.setVisibility(View.GONE);
                                border_top.setVisibility(View.GONE);
                            } else {
                                if (proInfo.optInt("dutyFreeFlag") == 1) {
                                    tax_none.setVisibility(View.VISIBLE);
                                } else {
                                    tax_none.setVisibility(View.GONE);
                                }
                                border_top.setVisibility(View.VISIBLE);
                            }

                            // The loaded product's model becomes both the fallback for closeType
                            // and the type label.
                            ciqGmodel = proInfo.optString("ciqGmodel");
                            hasSelType = ciqGmodel;
                            pro_type.setText(hasSelType);

                            // 获取购买记录
                            responseBuyHis = new StringBuilder();
                            // Purchase records are looked up by barCode, 20 per page. The buyHis
                            // case renders them.
                            String buyHisUrl = baseUrl + "/app/fakesale/list?barCode=" + proInfo.optString("barCode") + "&pageSize=20&pageNo=1&appkey=" + appkey;
                            sendHttpRequest(buyHisUrl, buyHis, "GET", responseBuyHis);

                            // Stored for addTag, which builds the style chips when the panel
                            // opens.
                            tagArray = jsonObject.optJSONArray("goodStyles");

                            // The main image loads into the style panel, and the first gallery
                            // image becomes the small thumbnail when one exists.
                            Picasso.with(ProDetail.this).load(proInfo.optString("imgpath")).into(proSelImg);

                            imgScroll = proInfo.optJSONArray("goodimages");
                            if (imgScroll.length() > 0)
                                Picasso.with(ProDetail.this).load(imgScroll.optString(0)).placeholder(R.drawable.zheng_zhangwei)
                                        .into(pro_img_small);
                            // Images.setImgs receives the same gallery array the banner pages use.
                            Images.setImgs(imgScroll);
                            // A new BannerPagerAdapter is set on each reply, so it captures the
                            // current imgScroll.
                            mRollViewPager = (RollPagerView) findViewById(R.id.roll_view_pager);

                            //设置播放时间间隔
                            mRollViewPager.setPlayDelay(0);
                            mRollViewPager.setAnimationDurtion(0);
                            //设置适配器
                            mRollViewPager.setAdapter(new BannerPagerAdapter());

                            if (imgScroll.length() > 1) {
                                mRollViewPager.setHintView(null);
                            } else {
                                mRollViewPager.setHintView(null);
                            }

                            // The reward is requested again now that price holds the loaded value,
                            // because the shareUrlData case multiplies by price.
                            if (!userInfo.equals("")) {
                                response = new StringBuilder();
                                UiUtils.sendHttpRequest(baseUrl + "/v1.0/rebate/share/before?appkey=" + appkey + "&userId=" + userId, shareUrlData, "GET", response, myHandler);
                            } else {
                                UiUtils.sendHttpRequest(baseUrl + "/v1.0/rebate/share/before?appkey=" + appkey, shareUrlData, "GET", response, myHandler);
                            }

                            // Fills the spec rows: brand, model, country, efficiency, skin type,
                            // validity, usage and brand story.
                            pinpai.setText(proInfo.optJSONObject("brand").optString("name"));
                            xinghao.setText(proInfo.optString("ciqGmodel"));
                            guojia.setText(proInfo.optJSONObject("country").optString("cnName") + "品牌");
                            gongxiao.setText(proInfo.optString("efficiency"));
                            fuzhi.setText(proInfo.optString("skinType"));
                            youxiaoqi.setText(proInfo.optString("validPeriod"));
                            fangfa.setText(proInfo.optString("usageMethod"));
                            gushi.setText(proInfo.optString("brandStory"));
                            getProDetailPic(proInfo.optJSONArray("details"));

                            // Each spec row and its matching line view are hidden when the field
                            // is JSON null or empty. isNull is checked because optString turns a
                            // JSON null into the text null, not an empty string.
                            if (proInfo.isNull("ciqGmodel") || proInfo.optString("ciqGmodel").equals("")) {
                                xinghaoB.setVisibility(View.GONE);
                                xinghaoL.setVisibility(View.GONE);
                            }
                            if (proInfo.optJSONObject("brand").isNull("name") || proInfo.optJSONObject("brand").optString("name").equals("")) {
                                pinpaiB.setVisibility(View.GONE);
                                pinpaiL.setVisibility(View.GONE);
                            }
                            if (proInfo.optJSONObject("country").isNull("cnName") || proInfo.optJSONObject("country").optString("cnName").equals("")) {
                                guojiaB.setVisibility(View.GONE);
                                guojiaL.setVisibility(View.GONE);
                            }
                            if (proInfo.isNull("efficiency") || proInfo.optString("efficiency").equals("")) {
                                gongxiaoB.setVisibility(View.GONE);
                                gongxiaoL.setVisibility(View.GONE);
                            }
                            if (proInfo.isNull("skinType") || proInfo.optString("skinType").equals("")) {
                                fuzhiB.setVisibility(View.GONE);
                                fuzhiL.setVisibility(View.GONE);
                            }
                            if (proInfo.isNull("validPeriod") || proInfo.optString("validPeriod").equals("")) {
                                youxiaoqiB.setVisibility(View.GONE);
                                youxiaoqiL.setVisibility(View.GONE);
                            }
                            if (proInfo.isNull("usageMethod") || proInfo.optString("usageMethod").equals("")) {
                                fangfaB.setVisibility(View.GONE);
                                fangfaL.setVisibility(View.GONE);
                            }
                            if (proInfo.isNull("brandStory") || proInfo.optString("brandStory").equals("")) {
                                gushiB.setVisibility(View.GONE);
                                gushiL.setVisibility(View.GONE);
                            }

                            // 商品标签信息
                            JSONArray goodsLabels = proInfo.optJSONArray("goodsLabels");
                            // Labels are added from last to first into a FrameLayout. A
                            // FrameLayout draws later children over earlier ones, so label 0 ends
                            // up on top.
                            labelBox.removeAllViews();
                            for (int i = goodsLabels.length() - 1; i >= 0; i--) {
                                JSONObject labelItem = goodsLabels.optJSONObject(i);
                                View groupView = mInflater.inflate(R.layout.label_item, null);
                                ImageView label_img = (ImageView) groupView.findViewById(R.id.label_img);
                                TextView zhiyoujia = (TextView) groupView.findViewById(R.id.zhiyoujia);
                                // labelType 0 shows the priceB2COverseaVATTheir text over the
                                // label image at size 25. Other types show the image only.
                                if (labelItem.optInt("labelType") == 0) {
                                    zhiyoujia.setVisibility(View.VISIBLE);
                                    zhiyoujia.setText(labelItem.optString("priceB2COverseaVATTheir"));
                                    zhiyoujia.setTextSize(25);
                                    zhiyoujia.setPadding(0, 0, 15, 30);
                                } else {
                                    zhiyoujia.setVisibility(View.GONE);
                                }
                                Picasso.with(ProDetail.this).load(labelItem.optString("labelImg")).into(label_img);
                                labelBox.addView(groupView);
                            }

                            // The genuine-goods badge shows only when the product has no labels.
                            if (goodsLabels.length() > 0) {
                                isTrueGood.setVisibility(View.GONE);
                            } else {
                                isTrueGood.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A non-zero result closes the screen after the toast.
                            UiUtils.showToast(ProDetail.this, "该商品已下架");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // addCartFinish is set back to true as soon as the reply parses, whatever the
                // result. Then each result code picks its reaction.
                case addCartStatus: {
                    try {
                        String data = responseAddCart.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        addCartFinish = true;
                        switch (result) {
                            // Success stores the new total in the app, sets the cart-changed flag,
                            // saves the total in myCartNumPre, updates the badge and closes the
                            // style panel.
                            case 0:
                                app.setAllCartNum(jsonObject.optInt("total"));
                                app.setCartChange(true);
                                proDetailCartNumBox.setVisibility(View.VISIBLE);
                                SharedPreferences.Editor editor = myCartNumPre.edit();
                                editor.putString("proCartNum", jsonObject.optString("total"));
                                editor.commit();
                                proCartNum = jsonObject.optString("total");
                                proDetailCartNum.setText(proCartNum);
                                UiUtils.showToast(ProDetail.this, "添加成功");
                                closeType();
                                break;
                            case 2:
                                // Result 2 clears user, userId and token, then opens login with
                                // the buyCart return marker.
                                SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                                SharedPreferences.Editor editorloginclear = myPre
                                        .edit();
                                editorloginclear.putString("user", "");
                                editorloginclear.putString("userId", "");
                                editorloginclear.putString("token", "");
                                editorloginclear.commit();
                                SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                                Editor editorClear = afterLogin.edit();
                                editorClear.putString("whichClass", "buyCart");
                                editorClear.commit();
                                Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                                startActivity(intent);
                                break;
                            case 3:
                                // Insufficient stock shows the error hint at 0.9 alpha, queues
                                // log_err_out to hide it after 2000 ms, and resets the quantity
                                // field to 1.
                                err_con.setText("库存不足");
                                log_err_hint.setVisibility(View.VISIBLE);
                                log_err_hint.setAlpha(0.9f);

                                Message message1 = new Message();
                                message1.what = log_err_out;
                                myHandler.sendMessageDelayed(message1, 2000);
                                pro_detail_numIn.setText("1");
                                break;
                            case 4:
                                // An over-limit error names overSeaLimitNum and is hidden after
                                // the same 2000 ms.
                                err_con.setText("超过限量" + systemSetObj.optInt("overSeaLimitNum") + "件");
                                log_err_hint.setVisibility(View.VISIBLE);
                                log_err_hint.setAlpha(0.9f);

                                Message message2 = new Message();
                                message2.what = log_err_out;
                                myHandler.sendMessageDelayed(message2, 2000);
                                break;
                            case 5:
                                err_con.setText("对不起，该商品已抢光");
                                log_err_hint.setVisibility(View.VISIBLE);
                                log_err_hint.setAlpha(0.9f);

                                Message message4 = new Message();
                                message4.what = log_err_out;
                                myHandler.sendMessageDelayed(message4, 2000);
                                break;
                            // Result 400 clears only the stored user string and shows a dialog
                            // whose button stores the buyCart marker and opens login.
                            case 400:
                                SharedPreferences myPrelogin = getSharedPreferences("userInfo", 0);
                                SharedPreferences.Editor editorlogin = myPrelogin.edit();
                                editorlogin.putString("user", "");
                                editorlogin.commit();
                                new AlertDialog.Builder(
                                        ProDetail.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                                                Editor editor = afterLogin.edit();
                                                editor.putString("whichClass", "buyCart");
                                                editor.commit();
                                                Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                                                startActivity(intent);
                                            }
                                        }).show();
                                break;
                            default:
                                // Any other code shows the server's msg text in the hint for 2000
                                // ms.
                                err_con.setText(jsonObject.optString("msg"));
                                log_err_hint.setVisibility(View.VISIBLE);
                                log_err_hint.setAlpha(0.9f);
                                Message message5 = new Message();
                                message5.what = log_err_out;
                                myHandler.sendMessageDelayed(message5, 2000);
                                break;
                        }
                    } catch (Exception e) {

                    }
                }
                break;
                // rebateSwitch 1 shows a share reward of rebatePercent times price. Otherwise,
                // pushHander users see expected earnings and a rate, and everyone else has the
                // reward box hidden.
                case shareUrlData:
                    try {
                        String dataFanli = response.toString();
                        JSONObject jsonObjectFanli = new JSONObject(dataFanli);
                        int result = jsonObjectFanli.optInt("result");
                        if (result == 0) {
                            JSONObject dataFanliObj = jsonObjectFanli.optJSONObject("data");
                            if (dataFanliObj.optInt("rebateSwitch") == 1) {
                                fanli_box.setVisibility(View.VISIBLE);
                                fanli_rate.setVisibility(View.GONE);
                                fanLiAlertRule.setText(dataFanliObj.optString("regulations"));
                                // The reward is rounded up to one decimal. Example: rebatePercent
                                // 0.03 and price 88 give about 2.64, which shows as 2.7.
                                BigDecimal value = new BigDecimal(dataFanliObj.optDouble("rebatePercent") * price)
                                        .setScale(1, BigDecimal.ROUND_UP);
                                fanli_money.setText("分享可得奖励￥" + value);
                            } else {
                                if (pushHander) {
                                    fanli_box.setVisibility(View.VISIBLE);
                                    fanLiPointTip.setVisibility(View.GONE);
                                    fanli_rate.setVisibility(View.VISIBLE);
                                    fanli_money.setText("预计收益￥" + rebateAmount);
                                    fanli_rate.setText("比例" + (UiUtils.doubleToPer(rebatePercentage)));
                                } else {
                                    fanli_box.setVisibility(View.GONE);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Only result 0 marks the product as collected and swaps in the selected icon.
                case addCollectStatus:
                    try {
                        String data = responseAddCollect.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("result") == 0) {
                            collected = true;
                            proDetailCollectStatus.setImageResource(R.drawable.detail_collect_sel);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // Only result 0 clears the collected flag and restores the normal icon.
                case cancelCollectStatus:
                    try {
                        String data = responseCancelCollect.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("result") == 0) {
                            collected = false;
                            proDetailCollectStatus.setImageResource(R.drawable.detail_collect_nor);
                        }
                    } catch (Exception e) {

                    }
                    break;
                // A null goodCollect means the product is not collected. Any object means it is.
                case getUserCollected:
                    try {
                        String data = responseCollected.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.optInt("result") == 0) {
                            if (jsonObject.optJSONObject("goodCollect") == null) {
                                collected = false;
                                proDetailCollectStatus.setImageResource(R.drawable.detail_collect_nor);
                            } else {
                                proDetailCollectStatus.setImageResource(R.drawable.detail_collect_sel);
                                collected = true;
                            }

                            // After the collect state loads, a footprint is posted for this user
                            // and product. Its addFoot reply has no case of its own and ends in
                            // default.
                            String addFootUrl = baseUrl + "/V1.6/footprint?userId=" + userId + "&goodsId=" + proId + "&appkey="
                                    + appkey;
                            addFootResponse = new StringBuilder();
                            sendHttpRequest(addFootUrl, addFoot, "POST", addFootResponse);
                        }
                    } catch (Exception e) {
                    }
                    break;
                // The badge follows the server's data.total and is hidden at 0. Result 400 clears
                // the stored user and shows the re-login dialog.
                case getCart:
                    String data = getCartData.toString();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            app.setAllCartNum(jsonObject.optJSONObject("data").optInt("total"));
                            if ((jsonObject.optJSONObject("data").optInt("total")) != 0) {
                                proDetailCartNum.setText(jsonObject.optJSONObject("data").optInt("total") + "");
                                proDetailCartNumBox.setVisibility(View.VISIBLE);
                            } else {
                                proDetailCartNumBox.setVisibility(View.GONE);
                            }
                        } else if (result == 400) {
                            // The same re-login flow as the cart reply's 400 case: only the user
                            // string is cleared.
                            SharedPreferences myPrelogin = getSharedPreferences("userInfo", 0);
                            SharedPreferences.Editor editorlogin = myPrelogin.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();
                            new AlertDialog.Builder(
                                    ProDetail.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                                            Editor editor = afterLogin.edit();
                                            editor.putString("whichClass", "buyCart");
                                            editor.commit();
                                            Intent intent = new Intent(ProDetail.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }).show();
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Only result 0 renders the records. An empty array shows the no-records
                // placeholder.
                case buyHis:
                    try {
                        String buyHisData = responseBuyHis.toString();
                        JSONObject jsonObjectBuyHis = new JSONObject(buyHisData);
                        int result = jsonObjectBuyHis.optInt("result");
                        if (result == 0) {
                            buyListDataDeal(jsonObjectBuyHis.optJSONArray("fakeSaleRecords"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The header total is goodCount + middleCount + poorCount. Example: 10 + 2 + 1
                // gives 13 while at most 8 comments are listed.
                case comStatus:
                    try {
                        String comData = responseCom.toString();
                        JSONObject jsonObjectCom = new JSONObject(comData);
                        int result = jsonObjectCom.optInt("result");
                        if (result == 0) {
                            int all = jsonObjectCom.optInt("goodCount") + jsonObjectCom.optInt("middleCount") + jsonObjectCom.optInt("poorCount");
                            comDataDeal(jsonObjectCom.optJSONArray("commentlist"), all);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A successful reminder greys the button.
                case setTipStatus:
                    try {
                        String comData = setTipResponse.toString();
                        JSONObject jsonObjectCom = new JSONObject(comData);
                        int result = jsonObjectCom.optInt("result");
                        if (result == 0) {
                            kaiqiangTipImg.setImageResource(R.drawable.bt_kaiqiang_hui);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // The list is stored before tuijianForYou runs, because that method reads the
                // field and not an argument.
                case getTuiJian:
                    try {
                        String tuijianData = responseTuiJian.toString();
                        JSONObject jsonObjectCom = new JSONObject(tuijianData);
                        int result = jsonObjectCom.optInt("result");
                        if (result == 0) {
                            tuijianList = jsonObjectCom.optJSONArray("goodInfoList");
                            tuijianForYou(jsonObjectCom.optInt("records"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // A default address shows its city. A null address shows the placeholder
                // destination text.
                case getAddressData:
                    try {
                        String confirmOrderAddressData = getAddressResponse.toString();
                        JSONObject jsonObjectAddress = new JSONObject(confirmOrderAddressData);
                        int result = jsonObjectAddress.optInt("result");
                        if (result == 0) {
                            if (jsonObjectAddress.optJSONObject("address") != null) {
                                toCity.setText(jsonObjectAddress.optJSONObject("address").optString("city"));
                            } else {
                                toCity.setText("目的地");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // falls through: the error hint is hidden as well
                case log_err_out:
                    // Reached by the delayed message from the cart errors and by the address case
                    // above.
                    log_err_hint.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds one checkable chip per style to the panel's TagLayout. The chip whose id equals proId
     * starts checked, and tapping an unchecked chip switches to that style.
     */
    private void addTag(final TagLayout tagLayout, JSONArray tagArray)
            throws JSONException {
        for (int i = 0; i < tagArray.length(); i++) {
            final JSONObject tagItem = tagArray.getJSONObject(i);
            // The chip gets the tag_color state list and the background_tag drawable, so its look
            // follows the checked state.
            final TagTextView tagView = new TagTextView(getApplicationContext(), tagLayout);
            tagView.setEllipsize(TextUtils.TruncateAt.END);
            tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tagView.setTextColor(getResources().getColorStateList(
                    R.color.tag_color));
            tagView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.background_tag));
            tagView.setPadding(25, 15, 25, 15);
            tagView.setText(tagItem.getString("ciqGmodel"));
            tagView.setSingleLine(true);
            // The id comparison is on strings, so proId must match the style id's text exactly for
            // the chip to start checked.
            if (proId.equals(tagItem.getString("id"))) {
                tagView.setChecked(true);
            }
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on an already checked chip does nothing. Otherwise proId changes and
                    // the detail is reloaded, and the label updates at once without waiting for
                    // the reply.
                    if (!tagView.isChecked()) {
                        try {
                            tagView.setChecked(true);
                            proId = tagItem.getString("id");
                            getProDetail();
                            hasSelType = tagItem.getString("ciqGmodel");
                            pro_type.setText(hasSelType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Each chip gets 10 px margins on every side through ZLayout.LayoutParams.
            ViewGroup.MarginLayoutParams lp = new ZLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 10;
            lp.topMargin = 10;
            lp.rightMargin = 10;
            lp.bottomMargin = 10;
            tagLayout.addView(tagView, lp);
        }
    }

    /**
     * Replaces the detail image URLs in place and notifies the adapter bound in onCreate. An empty
     * array clears the list.
     */
    public void getProDetailPic(JSONArray detailsPhoto) {
        detailImg.clear();
        for (int i = 0; i < detailsPhoto.length(); i++) {
            ProDetailImgBean bean = new ProDetailImgBean();
            bean.imgUrl = detailsPhoto.optString(i);
            detailImg.add(bean);
        }
        proDetailImgAdapter.notifyDataSetChanged();
    }

    // 发送http请求的方法
    public void sendHttpRequest(final String address, final int num,
                                final String way, final StringBuilder response) {
        // Each call starts its own thread with 8 s connect and read timeouts. The body is read as
        // UTF-8, and readLine drops line breaks, so lines are concatenated. After a full read, a
        // message with code num goes to myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    // The verb comes from the caller: GET for reads, PUT for adding to the cart,
                    // collecting and reminders, POST for cancelling a collect and for footprints.
                    connection.setRequestMethod(way);
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    // getInputStream throws for an HTTP error status, so such replies take the
                    // exception path and no message is sent.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(in, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    // Only a failed add-to-cart is reported back, by posting a reset of
                    // addCartFinish to the main thread. Other failures leave the screen unchanged.
                    if (num == addCartStatus) {
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addCartFinish = true;
                            }
                        });
                    }
                } finally {
                    // The connection is released on both success and failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Serves one page per gallery image, each showing its image and a position label.
     */
    private class BannerPagerAdapter extends StaticPagerAdapter {
        /**
         * The array is captured when the adapter is created, so a later reload needs a new adapter
         * to show new images.
         */
        private JSONArray imgs = imgScroll;

        @Override
        public View getView(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.pro_img_item, null);
            ImageView pro_img = (ImageView) view.findViewById(R.id.pro_img);
            TextView img_index = (TextView) view.findViewById(R.id.img_index);

            try {
                Picasso.with(ProDetail.this).load(imgs.getString(position)).into(pro_img);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The label is 1-based. Example: position 0 of 5 images shows 1/5.
            img_index.setText(position + 1 + "/" + imgs.length());

            return view;
        }

        @Override
        public int getCount() {
            return imgs.length();
        }
    }

    /**
     * Each pager page is a three-column grid of up to six recommended products. The list comes
     * from tuijianForYou's paging.
     */
    private class ForYouTuijianAdapter extends StaticPagerAdapter {

        private List<HomeNewsBean> templates;

        public ForYouTuijianAdapter(List<HomeNewsBean> newsBean) {
            templates = newsBean;
        }

        @Override
        public View getView(ViewGroup container, final int position) {
            // A new view and grid adapter are built for each page request. The holder only keeps
            // the grid reference.
            TuijianViewHolder modelReMai = new TuijianViewHolder();
            View convertView = View.inflate(ProDetail.this, R.layout.pro_detail_tuijian, null);
            modelReMai.home_pro_item = (WrapGridView) convertView.findViewById(R.id.home_remaipro_item);
            modelReMai.home_pro_item.setNumColumns(3);
            // The page index is passed along with the items and the column count of 3.
            ProDetailTuijianAdapter tradeAdapter = new ProDetailTuijianAdapter(ProDetail.this, templates.get(position).newsBeanReMaiList, 3, templates.get(position).page);
            modelReMai.home_pro_item.setAdapter(tradeAdapter);
            modelReMai.home_pro_item
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                            // A tap opens another detail screen with the item's trade_id as
                            // proData, reusing this class for the new product.
                            String proData = templates.get(position).newsBeanReMaiList.get(position1).trade_id + "";
                            String proTitle = templates.get(position).newsBeanReMaiList.get(position1).tradeTitle;
                            double proPrice = templates.get(position).newsBeanReMaiList.get(position1).price;
                            // TCAgent records the view with the price truncated to an int.
                            // Example: 59.9 is sent as 59.
                            TCAgent.onViewItem(proData, "商品", proTitle, new Double(proPrice).intValue());
                            Intent intent = new Intent(ProDetail.this, ProDetail.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("proData", proData);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });

            return convertView;
        }

        @Override
        public int getCount() {
            return templates.size();
        }

        /**
         * Keeps the inflated grid for the page being built.
         */
        private class TuijianViewHolder {
            public WrapGridView home_pro_item;
        }
    }
}
