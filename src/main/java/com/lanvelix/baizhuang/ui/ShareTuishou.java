/*
 * Shows a product share page that can save the page to the gallery or send it to WeChat or QQ, and
 * it reports Weibo share results. onCreate reads system settings and login state from shared
 * preferences. initial then loads the cached product JSON into the card views, fills in the tags
 * and price text, and posts a request; myHandler handles the reply, which adds rebate text and a
 * code image. The type field is switched by the two tabs and decides whether the WeChat button
 * sends a mini-program message or an image. Image shares draw share_content into a bitmap, write
 * it as a PNG to external storage, and pass its URI or path to the target app before finishing.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WbShareCallback so that the handler built in regToWb can report Weibo results through
 * the three onWbShare methods. Most state is set up in onCreate and initial, so the click
 * listeners rely on both having run.
 */
public class ShareTuishou extends Activity implements WbShareCallback {
    private ImageView message_back_btn;
    private RelativeLayout xiaochengxu, tuwen;
    private LinearLayout download, toPengyouquan, toQQ;
    private View xiaochengxu_line, tuwen_line;
    private TextView xiaochengxu_text, tuwen_text, discount_box;
    private String type = "xiaochengxu";//两种类型xiaochengxu 小程序 ，tuwen 图文
    private LinearLayout share_box;
    private ImageView share_to_weixin_btn, share_to_pengyouquan_btn, share_pro_code_img, share_to_qq_btn,
            close_share, share_save_img, share_pro_img;
    private TextView title_name, share_pro_title, share_get, my_collect_price;
    private SharedPreferences myProPre, mySystemPre;
    private JSONObject proObj;
    private RelativeLayout share_content;
    private TextView priceOrigin;
    private LinearLayout code_box;
    /**
     * Passed to UiUtils.sendHttpRequest together with myHandler, and parsed as JSON when myHandler
     * receives a message whose what equals shareNum.
     */
    private StringBuilder shareResponse = new StringBuilder();
    private TagLayout pro_tags;
    private String explains = "";

    private String systemSet;
    private JSONObject systemSetObj;

    BaseUiListener mListener;//QQ分享监听
    private WbShareHandler shareHandler;
    /**
     * Acts as the request code given to sendHttpRequest and as the case label in myHandler, so the
     * two must match for the reply to be handled.
     */
    private final int shareNum = 1;
    /**
     * Request code passed to requestPermissions for the two storage permissions.
     */
    private final int REQUEST_PERMISSIONS = 1001;
    /**
     * Stays empty when no user is stored, so the mini-program path then carries an empty
     * pushHandUserId.
     */
    private String userId = "";
    private IWXAPI api;
    private String baseUrl;
    private String appkey;
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
    /**
     * A new instance is created on every QQ share in share(); logout uses whichever instance was
     * created last.
     */
    Tencent mTencent;
    private static final String APP_ID_QQ = "YOUR_QQ_APP_ID";// QQ互联 APP_ID
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信AppID
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";


    /**
     * Must run before any WeChat send, because both the mini-program click and shareToWeChat call
     * api.sendReq.
     */
    private void regToWx(){
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
    }

    /**
     * Creates the Weibo handler that onNewIntent later uses to dispatch results to this activity's
     * callbacks.
     */
    private void regToWb(){
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        shareHandler.setProgressColor(0xff33b5e5);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_tuishou);
        initPermission();
        // The system settings are stored as a JSON string. An empty value skips parsing, and a
        // parse failure is only logged; either way systemSetObj stays null and initial falls back
        // to its defaults.
        mySystemPre = getSharedPreferences("mySystemPre", MODE_PRIVATE);
        systemSet = mySystemPre.getString("systemSet", "");

        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences myPre1 = getSharedPreferences("userInfo",
                MODE_PRIVATE);
        // A user counts as logged in only when the "user" entry is non-empty. Otherwise any stored
        // userId is ignored.
        if (myPre1.getString("user", "").equals("")) {
            userId = "";
        } else {
            userId = myPre1.getString("userId", "");
        }

        initial();//初始化
        regToWx();
        regToWb();

        message_back_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // On the mini-program tab the code box and the Moments, QQ and download actions are
        // hidden, so only the WeChat friend share stays. initTab resets both tabs before this tab
        // is highlighted.
        xiaochengxu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "xiaochengxu";
                code_box.setVisibility(View.GONE);
                initTab();
                xiaochengxu_line.setVisibility(View.VISIBLE);
                xiaochengxu_text.setTextColor(0xffe41135);
                toPengyouquan.setVisibility(View.GONE);
                toQQ.setVisibility(View.GONE);
                download.setVisibility(View.GONE);
            }
        });
        // On the image-text tab the code box is shown and all the image share actions are made
        // visible. The type value then routes the WeChat button to the image share branch.
        tuwen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                type = "tuwen";
                initTab();
                code_box.setVisibility(View.VISIBLE);
                tuwen_line.setVisibility(View.VISIBLE);
                tuwen_text.setTextColor(0xffe41135);
                toPengyouquan.setVisibility(View.VISIBLE);
                toQQ.setVisibility(View.VISIBLE);
                download.setVisibility(View.VISIBLE);
            }
        });

        //保存到相册
        share_save_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The target folder is created if it is missing. The mkdirs result is not checked,
                // so a failure shows up later when the FileOutputStream is opened.
                String dir = Environment.getExternalStorageDirectory() + "/gangyan/";
                File destDir = new File(dir);
                if (!destDir.exists()) {
                    destDir.mkdirs();//directory is created;
                }

                String state = Environment.getExternalStorageState();
                // When external storage is not mounted, the click does nothing at all and shows no
                // message.
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Calendar now = new GregorianCalendar();
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    // The name is a 14-digit timestamp down to the second. Two saves within the
                    // same second get the same name, and the second write replaces the first file.
                    String fileName = simpleDate.format(now.getTime());
                    // Draws the card as it is currently shown. Any view made visible or hidden
                    // before this point changes the saved image.
                    Bitmap bitmap = createViewBitmap(share_content);
                    try {
                        File file = new File(dir, fileName + ".png");
                        FileOutputStream out;
                        out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        Uri uri;
                        // From API 24 a content URI from the FileProvider is built. Earlier
                        // versions use a plain file URI. The media scan below uses the file URI in
                        // both cases.
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(ShareTuishou.this, "com.lanvelix.baizhuang.fileProvider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        UiUtils.showToast(ShareTuishou.this, "图片已经保存到手机");
                        // 通知图库更新
                        ShareTuishou.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        //分享到微信
        share_to_weixin_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mini-program tab sends a structured mini-program card to a WeChat chat. The
                // image-text tab instead saves the rendered card and opens WeChat's image share
                // screen.
                if (type.equals("xiaochengxu")) {
                    // 初始化一个WXMiniProgramObject
                    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                    miniProgramObj.webpageUrl = "https://www.shop.example/home"; // 兼容低版本的网页链接
                    miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
                    miniProgramObj.userName = "YOUR_MINIPROGRAM_ID";     // 小程序原始id(后台获取)
                    // The product id and the logged-in user id are passed as query parameters of
                    // the mini-program page, so an empty userId gives "pushHandUserId=" with no
                    // value.
                    miniProgramObj.path = "/pages/detail/index?id=" + proObj.optString("id") + "&pushHandUserId=" + userId;            //小程序页面路径及参数
                    // 初始化WXMediaMessage 对象，填写标题、描述
                    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                    msg.title = proObj.optString("title");
                    msg.description = "小程序消息Desc";
                    // The thumbnail is set only when the product image can be turned into a
                    // bitmap. Otherwise the message is sent with no thumbData.
                    Bitmap bmp = UiUtils.netPicToBmp(proObj.optString("imgpath"));
                    if (bmp != null) {
                        // The thumbnail is forced to 100 by 100 whatever the source aspect ratio,
                        // and it is recycled by bmpToByteArray once encoded.
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
                        msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
                    }

                    // 构造一个Req
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("miniProgram"); // transaction字段用于唯一标识一个请求
                    req.message = msg;
                    req.scene = SendMessageToWX.Req.WXSceneSession; // 好友：0
                    // 调用api接口发送数据到微信
                    api.sendReq(req);

                } else {
                    // The close button is hidden before the card is drawn into the bitmap, so it
                    // does not appear in the shared image.
                    close_share.setVisibility(View.GONE);
                    String dir = Environment.getExternalStorageDirectory() + "/gangyan/";
                    File destDir = new File(dir);
                    if (!destDir.exists()) {
                        destDir.mkdirs();//directory is created;
                    }
                    String state = Environment.getExternalStorageState();
                    if (state.equals(Environment.MEDIA_MOUNTED)) {
                        Calendar now = new GregorianCalendar();
                        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                        String fileName = simpleDate.format(now.getTime());
                        Bitmap bitmap = createViewBitmap(share_content);
                        try {
                            File file = new File(dir, fileName + ".png");
                            FileOutputStream out;
                            out = new FileOutputStream(file);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                            out.close();


                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(ShareTuishou.this, "com.lanvelix.baizhuang.fileProvider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            close_share.setVisibility(View.GONE);
                            Intent intent = new Intent();
                            // The intent names WeChat's image share activity directly, so it
                            // reaches the chat target and not a general app list.
                            ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(componentName);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            intent.setType("image/*");
                            // The activity finishes right after starting the share, so the user
                            // comes back to the previous screen and not to this page.
                            startActivity(Intent.createChooser(intent, "分享图片"));
                            finish();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }


            }
        });

        //分享到qq
        share_to_qq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Delegates to share(), which does the whole QQ flow, including writing the image
                // file.
                share(arg0);
            }
        });
        //分享到朋友圈
        share_to_pengyouquan_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The same save-then-send flow as the WeChat image branch, but it targets WeChat's
                // Moments share activity.
                close_share.setVisibility(View.GONE);
                String dir = Environment.getExternalStorageDirectory() + "/gangyan/";
                File destDir = new File(dir);
                if (!destDir.exists()) {
                    destDir.mkdirs();//directory is created;
                }
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    Calendar now = new GregorianCalendar();
                    SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String fileName = simpleDate.format(now.getTime());
                    Bitmap bitmap = createViewBitmap(share_content);
                    try {
                        File file = new File(dir, fileName + ".png");
                        FileOutputStream out;
                        out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        out.close();
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(ShareTuishou.this, "com.lanvelix.baizhuang.fileProvider", file);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        close_share.setVisibility(View.GONE);
                        Intent intent = new Intent();
                        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(componentName);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.setType("image/*");
                        startActivity(Intent.createChooser(intent, "分享图片"));
                        finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        });

        //关闭分享页面
        close_share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

    }

    /**
     * Clears the underline and resets the text colour on both tabs so that the caller can
     * highlight just the chosen one.
     */
    private void initTab() {
        xiaochengxu_line.setVisibility(View.GONE);
        tuwen_line.setVisibility(View.GONE);
        xiaochengxu_text.setTextColor(0xff333333);
        tuwen_text.setTextColor(0xff333333);
    }

    //安卓版本大于23时，解决文件访问权问题
    private void initPermission() {

        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};


        // The check is made on storage writing, and the request asks for the two storage
        // permissions. Both branches make the same request.
        if (ContextCompat.checkSelfPermission(ShareTuishou.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(ShareTuishou.this,
                    Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(ShareTuishou.this,
                        permissions,
                        REQUEST_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(ShareTuishou.this,
                        permissions,
                        REQUEST_PERMISSIONS);
            }

        }
    }

    //分享到QQ
    public void share(View view) {
        String dir = Environment.getExternalStorageDirectory() + "/gangyan/";
        File destDir = new File(dir);
        if (!destDir.exists()) {
            destDir.mkdirs();//directory is created;
        }
        // When storage is not mounted, the first branch is empty, so the method returns without
        // any feedback.
        if (Environment.getExternalStorageState().equals(

                Environment.MEDIA_MOUNTED) == false) {
        } else {
            Calendar now = new GregorianCalendar();
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String fileName = simpleDate.format(now.getTime());
            Bitmap bitmap = createViewBitmap(share_content);
            FileOutputStream out;
            try {
                File file = new File(dir, fileName + ".png");
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(this, "com.lanvelix.baizhuang.fileProvider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                close_share.setVisibility(View.GONE);
                mTencent = Tencent.createInstance(APP_ID_QQ, getApplicationContext());
                mListener = new BaseUiListener();
                Bundle params = new Bundle();
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
                // The path is dir plus the same timestamp name used for the file, which matches
                // the file just written because dir already ends in a slash.
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, dir + fileName + ".png");
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "红口袋");
                // shareToQQ is called whether or not there is a valid QQ session, and then the
                // activity finishes.
                mTencent.shareToQQ(this, params, new BaseUiListener());
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    // 注销QQ登录
    public void logout() {
        mTencent.logout(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        close_share.setVisibility(View.GONE);
    }

    /**
     * Looks up every view, then fills the card from the "proData" preference. A JSONException
     * anywhere in the try block skips everything after it, including the rebate request.
     */
    private void initial() {
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);

        pro_tags = (TagLayout) findViewById(R.id.pro_tags);
        discount_box = (TextView) findViewById(R.id.discount_box);
        xiaochengxu = (RelativeLayout) findViewById(R.id.xiaochengxu);
        tuwen = (RelativeLayout) findViewById(R.id.tuwen);
        code_box = (LinearLayout) findViewById(R.id.code_box);
        priceOrigin = (TextView) findViewById(R.id.my_collect_price_new);
        xiaochengxu_text = (TextView) findViewById(R.id.xiaochengxu_text);
        toPengyouquan = (LinearLayout) findViewById(R.id.toPengyouquan);
        toQQ = (LinearLayout) findViewById(R.id.toQQ);
        download = (LinearLayout) findViewById(R.id.download);
        tuwen_text = (TextView) findViewById(R.id.tuwen_text);
        xiaochengxu_line = findViewById(R.id.xiaochengxu_line);
        tuwen_line = findViewById(R.id.tuwen_line);

        share_to_weixin_btn = (ImageView) findViewById(R.id.share_to_weixin_btn);
        share_box = (LinearLayout) findViewById(R.id.share_box);
        share_to_qq_btn = (ImageView) findViewById(R.id.share_to_qq_btn);
        close_share = (ImageView) findViewById(R.id.close_share);
        share_save_img = (ImageView) findViewById(R.id.share_save_img);
        share_to_pengyouquan_btn = (ImageView) findViewById(R.id.share_to_pengyouquan_btn);

        share_pro_img = (ImageView) findViewById(R.id.share_pro_img);
        share_pro_title = (TextView) findViewById(R.id.share_pro_title);
        share_get = (TextView) findViewById(R.id.share_get);
        my_collect_price = (TextView) findViewById(R.id.my_collect_price);
        share_content = (RelativeLayout) findViewById(R.id.share_content);

        myProPre = getSharedPreferences("proInfo", MODE_PRIVATE);
        title_name = (TextView) findViewById(R.id.message_title_name);
        title_name.setText("分享推广");

        message_back_btn = (ImageView) findViewById(R.id.message_back_btn);
        share_pro_code_img = (ImageView) findViewById(R.id.share_pro_code_img);


        // An empty or missing "proData" makes the JSONObject constructor throw, so the card stays
        // empty and no request is sent.
        String proData = myProPre.getString("proData", "");
        try {
            proObj = new JSONObject(proData);
            // Some cached payloads wrap the product in "goodinfo". When that object exists it
            // replaces proObj, so every later lookup reads from the inner object.
            if (proObj.optJSONObject("goodinfo") != null) {
                proObj = proObj.optJSONObject("goodinfo");
            }
            Picasso.with(ShareTuishou.this).load(proObj.optString("imgpath")).into(share_pro_img);
            share_pro_title.setText(proObj.optString("title"));

            //标签
            pro_tags.removeAllViews();
            // At most three tags are shown. For example, five promotion tags are cut down to
            // indices 0, 1 and 2 in a new array, while two tags are passed through unchanged.
            if(proObj.optJSONArray("promotionTags") != null){
                JSONArray newArr;
                if (proObj.optJSONArray("promotionTags").length() > 3) {
                    newArr = new JSONArray();
                    for (int j = 0; j < 3; j++) {
                        try {
                            newArr.put(j, proObj.optJSONArray("promotionTags").optJSONObject(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    newArr = proObj.optJSONArray("promotionTags");
                }

                try {
                    UiUtils.addTag(this,pro_tags,newArr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            //价格文案
            priceOrigin.getPaint().setFlags(0);
            discount_box.setVisibility(View.GONE);
            // With no system settings, the copywriting text is empty and copywritingEnable is -1,
            // so no prefix is added. If the settings exist but lack either key, getString or
            // getInt throws and the rest of initial is skipped.
            String copywritingText = systemSetObj != null ? systemSetObj.getString("copywritingText") : "";
            int copywritingEnable = systemSetObj != null ? systemSetObj.getInt("copywritingEnable") : -1;
            String b2cOriginalPrice ;

            // An empty string or a JSON null becomes "0", which the limitBuyFlag 0 branch treats
            // as having no original price. A missing key makes getString throw, which ends up in
            // the outer catch.
            if(proObj.getString("b2cOriginalPrice").equals("") || proObj.isNull("b2cOriginalPrice")){
                b2cOriginalPrice = "0";
            }else{
                b2cOriginalPrice =  proObj.getString("b2cOriginalPrice") ;
            }

            // limitBuyFlag chooses among three layouts: 1 shows a struck-through original price
            // with a discount, 0 uses the B2C original price, and 2 shows a rush price label. Any
            // other value leaves priceOrigin as it is in the layout.
            if (proObj.optInt("limitBuyFlag") == 1) {
                priceOrigin.setVisibility(View.VISIBLE);
                priceOrigin.setText(Html
                        .fromHtml("原价<small><small>￥</small></small>"
                                + UiUtils.divide(proObj.optDouble("originalPrice"))[0]
                                + "." + "<small><small>"
                                + UiUtils.divide(proObj.optDouble("originalPrice"))[1]
                                + "</small></small>"));
                priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                priceOrigin.setTextColor(0xff858585);
                discount_box.setVisibility(View.VISIBLE);
                // The discount is price times ten divided by the original price, with one decimal.
                // For example, price 45 and originalPrice 90 give 450 / 90 = 5.0, shown as "5.0折".
                discount_box.setText(String.format("%.1f", proObj.optDouble("price") * 10 / proObj.optDouble("originalPrice")) + "折");
            } else if (proObj.optInt("limitBuyFlag") == 0) {
                // A B2C original price of zero or less hides the original price row, and the
                // discount box stays hidden as set above. A non-numeric string makes parseDouble
                // throw NumberFormatException, which the JSONException catch does not handle.
                if ((Double.parseDouble(b2cOriginalPrice)) <= 0) {
                    priceOrigin.setVisibility(View.GONE);
                } else {
                    String textPrice = "";
                    // The copywriting prefix is used only when copywritingEnable is exactly 0, so
                    // both the -1 default and 1 leave it out.
                    if (copywritingEnable == 0) {
                        textPrice = copywritingText + " ";
                    }
                    priceOrigin.setVisibility(View.VISIBLE);
                    priceOrigin.setText(Html
                            .fromHtml(textPrice
                                    + " "
                                    + "<small><small>￥</small></small>"
                                    + UiUtils.divide(Double
                                    .parseDouble(b2cOriginalPrice))[0]
                                    + "."
                                    + "<small><small>"
                                    + UiUtils.divide(Double
                                    .parseDouble(b2cOriginalPrice))[1]
                                    + "</small></small>"));
                    discount_box.setVisibility(View.VISIBLE);
                    // For example, price 96 and b2cOriginalPrice 120 give 960 / 120 = 8.0, shown
                    // as "8.0折".
                    discount_box.setText(String.format("%.1f", proObj.optDouble("price") * 10 / Double
                            .parseDouble(b2cOriginalPrice)) + "折");
                    priceOrigin.setTextColor(0xffef7600);
                }
            } else if (proObj.optInt("limitBuyFlag") == 2) {
                // The rush price branch shows originalPrice under a fixed label in orange. The
                // discount box is hidden, so the text set on it below is never shown.
                priceOrigin.setVisibility(View.VISIBLE);
                priceOrigin
                        .setText(Html
                                .fromHtml("抢购价"
                                        + " <small><small>￥</small></small>"
                                        + UiUtils.divide(proObj
                                        .optDouble("originalPrice"))[0]
                                        + "."
                                        + "<small><small>"
                                        + UiUtils.divide(proObj
                                        .optDouble("originalPrice"))[1]
                                        + "</small></small>"));
                priceOrigin.setTextColor(0xffef7600);
                discount_box.setVisibility(View.GONE);
                discount_box.setText(String.format("%.1f", proObj
                        .optDouble("originalPrice")
                        * 10 / proObj.optDouble("price")) + "折");
            }

            // The price is shown as the raw JSON string, with no split into whole and fractional
            // parts.
            my_collect_price.setText(proObj.optString("price"));

            SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
            // This local reads userId directly and ignores the "user" entry that onCreate checks,
            // so the request can carry a stored id even when the field is empty.
            String userId = myPre.getString("userId", "");
            String url = baseUrl + "/pushHand/shareGood?appkey=" + appkey + "&userId=" + userId + "&goodInfoId=" + (proObj.optString("id"));
            // The reply arrives through myHandler with what equal to shareNum, and then it fills
            // share_get and the code image.
            UiUtils.sendHttpRequest(url, shareNum, "POST", shareResponse, myHandler);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Runs on the thread whose looper created the activity, so the view updates in handleMessage
     * happen on the UI thread.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case shareNum:
                    try {
                        final String data = shareResponse.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // Only a result of 0 updates the views. Any other result, or a body that
                        // is not JSON, leaves the rebate text and the code image empty.
                        if (result == 0) {
                            share_get.setText("您的当前返利比例为" + UiUtils.doubleToPer(jsonObject.optDouble("rebateReta")) + " 预计可获得" + jsonObject.optString("earnings"));
                            // Picasso loads the returned code image in the background. So it may
                            // not yet be drawn if the card is saved right after the reply.
                            Picasso.with(ShareTuishou.this).load(jsonObject.optString("url")).into(share_pro_code_img);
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


    /**
     * Wraps a rendering of the card as a Weibo image object. It draws share_content at the moment
     * of the call.
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        Bitmap bitmap = createViewBitmap(share_content);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * Wraps plain text as a Weibo text object.
     */
    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finish();
        // shareHandler is set in regToWb, which is called from onCreate.
        shareHandler.doResultIntent(intent, this);
    }


    /**
     * @see {@link WbShareCallback#onWbShareSuccess} (non-Javadoc)
     */
    @Override
    public void onWbShareSuccess() {
        UiUtils.showToast(this, "分享成功");
        finish();
    }

    /**
     * @see {@link WbShareCallback#onWbShareFail} (non-Javadoc)
     */
    @Override
    public void onWbShareFail() {
        UiUtils.showToast(this, "分享失败");
    }

    /**
     * @see {@link WbShareCallback#onWbShareCancel} (non-Javadoc)
     */
    @Override
    public void onWbShareCancel() {
        UiUtils.showToast(this, "取消分享");
    }

    /**
     * Receives QQ share results. An error or a cancel also logs out the current Tencent session,
     * while success only shows a toast.
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object arg0) {
            UiUtils.showToast(ShareTuishou.this, "分享成功！");
        }

        @Override
        public void onError(UiError arg0) {
            UiUtils.showToast(ShareTuishou.this, "授权出错！");
            logout();
        }

        @Override
        public void onCancel() {
            logout();
        }
    }



    /**
     * Sends the rendered card to WeChat as an image. sceneCode selects the target, such as
     * WXSceneSession for a chat, and the activity finishes after the request is handed to the API.
     */
    public void shareToWeChat(int sceneCode){
        //创建需要分享的对象实体
        Bitmap bitmap = createViewBitmap(share_content);
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        // The full-size bitmap is recycled once the thumbnail has been made, while the
        // WXImageObject built from it is still attached to the message.
        bitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp, true);

        //将实体对象包裹成请求对象
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = sceneCode;

        //发送请求
        api.sendReq(req);

        finish();

    }

    /**
     * view转成bitmap
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    /**
     * 微信分享压缩png图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Appends the current millisecond count to the type to give a per-request tag, for example
     * "img" followed by the time. A null type yields just the millisecond count.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
