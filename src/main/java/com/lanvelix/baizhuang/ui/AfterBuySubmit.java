/*
 * Lets a signed-in user file an after-sale return request for one ordered item, with a chosen
 * reason, a written description and one to five photos. The item arrives as JSON in the launching
 * intent and is shown at the top, and the reason comes back from a picker screen. Each picked
 * photo is scaled for display and placed in the next of five slots. It is then uploaded on its own
 * thread, and its completion stores the photo's link in whichever slot shows that photo by then.
 * The slot fields, img_num, click_num and can_submit are shared by the pick, delete, upload and
 * submit paths, and submit is refused until every shown photo has a link. Server calls run on
 * background threads and pass their results to myHandler as message codes.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.ImageUtil;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screen state lives in fields. Request codes 1 and 2 come back from the image pickers, 3 from
 * the reason screen, and 1001 from the permission request.
 */
public class AfterBuySubmit   extends Activity {
    private TextView title_name;
    private RelativeLayout reasonBox;
    private TextView reason_text;
    private EditText desc_text;
    private TextView submit;
    private ImageView back_btn;
    private TextView byself_item_price;
    private TextView byself_item_num;
    private TagAndTextView byself_item_title;
    private ImageView byself_item_img;
    /**
     * Raw JSON of the ordered item, taken from the "goodData" extra and parsed into good in
     * onCreate.
     */
    private String goodData = "";
    private String orderId = "";
    private TextView quantyNum;
    /**
     * Parsed item; its goodinfoId goes into the submit request. It stays null if goodData does not
     * parse.
     */
    private JSONObject good = null;
    /**
     * Quantity from the "quanty" extra; it is shown in quantyNum and sent unchanged with the
     * request.
     */
    private int quanty  = 0;
    /**
     * Set in onResume only when a user is stored, and sent as the userId parameter.
     */
    private String userId;
    private String baseUrl;
    private String appkey;
    /**
     * Body of the last finished request. The request thread writes it and myHandler reads it when
     * the matching message arrives.
     */
    private StringBuilder response;
    /**
     * Message codes that myHandler switches on. Because they are final and set from constants they
     * count as constant variables, which lets them serve as case labels.
     */
    private final int tokenNum = 1;
    private final int uploadImgNum = 2;
    private final int submitNum = 3;
    /**
     * Id and text of the chosen reason, filled from the reason screen's answer. An empty reasonId
     * blocks submit.
     */
    private String reasonId = "";
    private String reason = "";
    /**
     * Count of filled photo slots, 0 to 5. Slots 1..img_num are the shown ones, and allUploaded,
     * submit, completionFor and the delete handlers look only at those.
     */
    private int img_num = 0;
    /**
     * Slot number (1 to 5) that a replacement pick fills. While completionFor hands an upload's
     * result on, it names the slot that upCompletionHandler writes to.
     */
    private int click_num = 0;
    /**
     * Set to false when a photo is picked. When an upload succeeds or a photo is deleted it becomes
     * true only if every shown photo has its link. submit() refuses while it is false.
     */
    private boolean can_submit = true;
    /**
     * Uploaded link of each slot, empty until that slot's upload succeeds.
     */
    private String imgUrl1 = "";
    private String imgUrl2 = "";
    private String imgUrl3 = "";
    private String imgUrl4 = "";
    private String imgUrl5 = "";
    /**
     * Bitmap shown in each slot. completionFor finds an upload's current slot by comparing
     * references against these.
     */
    private Bitmap imgUrl1_show;
    private Bitmap imgUrl2_show;
    private Bitmap imgUrl3_show;
    private Bitmap imgUrl4_show;
    private Bitmap imgUrl5_show;
    /**
     * Upload token stored by myHandler from the token request. Each upload thread reads it when
     * the thread runs.
     */
    private String upToken;
    private FrameLayout photoCell1;
    private FrameLayout photoCell2;
    private FrameLayout photoCell3;
    private FrameLayout photoCell4;
    private FrameLayout photoCell5;
    private FrameLayout addPhotoCell;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ImageView img4;
    private ImageView img5;
    /**
     * Overlays shown over a slot while its photo uploads.
     */
    private LinearLayout wrap_1;
    private LinearLayout wrap_2;
    private LinearLayout wrap_3;
    private LinearLayout wrap_4;
    private LinearLayout wrap_5;
    private ImageView img1_delete;
    private ImageView img2_delete;
    private ImageView img3_delete;
    private ImageView img4_delete;
    private ImageView img5_delete;
    /**
     * Screen size in pixels, set by getScreenWidthAndHeight. It drives the cell size, the display
     * scaling and the compression size.
     */
    private int Width;
    private int Height;
    /**
     * Dimensions read from the photo's EXIF tags, 0 when a tag is missing.
     */
    private int ImWidth;
    private int ImHeight;
    /**
     * Total gap taken off the screen width before it is split into five cells. It stays 0 for any
     * width other than the four listed in init.
     */
    private int margin;
    private int img_box_width;
    private int img_box_height;
    /**
     * Request code for a new pick, which fills the next free slot.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * Request code for a replacement pick, also used by getImageFromCamera. Its result fills slot
     * click_num.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
    /**
     * Permission request code, matched in onRequestPermissionsResult. It is kept apart from the
     * activity request codes 1 to 3.
     */
    private final int REQUEST_PERMISSIONS= 1001;
    private boolean hasPremission = false;

    /**
     * Shared result handler for every upload. It is reached only through completionFor, which sets
     * click_num before calling it.
     */
    private UpCompletionHandler upCompletionHandler;
    private TextView err_con;
    private ImageView toast_icon;

    private LinearLayout log_err_hint;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_buy_submit);//给Activity设置布局
        // baseUrl and appkey must be read before init(), because init ends by requesting the
        // upload token with them.
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);

        init();
        initPermission();
        // getExtras() is used without a null check, so the launching intent is expected to carry
        // goodData, orderId and quanty.
        Bundle bundle  = getIntent().getExtras();
        goodData = bundle.getString("goodData");
        orderId = bundle.getString("orderId");
        quanty = bundle.getInt("quanty");
        /**
         * 解析数据，然后将标签属性给赋值上去
         */
        try {
            // On malformed JSON the catch below leaves good null and the item fields unfilled.
            good = new JSONObject(goodData);
            byself_item_price.setText("￥" + good.optString("priceRMB"));
            byself_item_num.setText("x" + good.optString("quantity"));
            byself_item_title.setText(good.optString("title"));
            // Picasso loads the item image asynchronously and shows the placeholder until it
            // arrives.
            Picasso.with(this).load(good.optString("image")).placeholder(R.drawable.zheng_zhangwei).into(byself_item_img);
            quantyNum.setText(quanty + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reasonBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AfterBuySubmit.this,AfterBuyReason.class);
                // Uses request code 3. onActivityResult accepts the answer only when it comes back
                // with result code 4.
                startActivityForResult(intent,3);
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Reachable only while fewer than five slots are filled, since the fifth pick hides
        // addPhotoCell.
        addPhotoCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 addImageFromAlbum();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 submit();
            }
        });
        // Tapping a filled slot picks a replacement for that slot; the five listeners differ only
        // in the slot number.
        photoCell1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_img_click();
            }
        });
        photoCell2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                second_img_click();
            }
        });
        photoCell3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                third_img_click();
            }
        });
        photoCell4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fourth_img_click();
            }
        });
        photoCell5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fifth_img_click();
            }
        });
        // Deleting a slot shifts every later slot forward by one and hides the cell that was last
        // filled. With img_num 3, for example, slot 1 takes slot 2, slot 2 takes slot 3, and
        // photoCell3 is hidden. The case taken is the current count, not the slot being deleted.
        img1_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (img_num){
                    case 1:
                        photoCell1.setVisibility(View.GONE);
                        imgUrl1_show = null;
                        imgUrl1 = "";
                        break;
                    case 2:
                        photoCell2.setVisibility(View.GONE);
                        imgUrl1_show = imgUrl2_show;
                        imgUrl1 = imgUrl2;
                        img1.setImageBitmap(imgUrl1_show);
                        break;
                    case 3:
                        photoCell3.setVisibility(View.GONE);
                        imgUrl1_show = imgUrl2_show;
                        imgUrl2_show = imgUrl3_show;
                        imgUrl1 = imgUrl2;
                        imgUrl2 = imgUrl3;
                        img1.setImageBitmap(imgUrl1_show);
                        img2.setImageBitmap(imgUrl2_show);
                        break;
                    case 4:
                        photoCell4.setVisibility(View.GONE);
                        imgUrl1_show = imgUrl2_show;
                        imgUrl2_show = imgUrl3_show;
                        imgUrl3_show = imgUrl4_show;
                        imgUrl1 = imgUrl2;
                        imgUrl2 = imgUrl3;
                        imgUrl3 = imgUrl4;
                        img1.setImageBitmap(imgUrl1_show);
                        img2.setImageBitmap(imgUrl2_show);
                        img3.setImageBitmap(imgUrl3_show);
                        break;
                    case 5:
                        photoCell5.setVisibility(View.GONE);
                        imgUrl1_show = imgUrl2_show;
                        imgUrl2_show = imgUrl3_show;
                        imgUrl3_show = imgUrl4_show;
                        imgUrl4_show = imgUrl5_show;
                        imgUrl1 = imgUrl2;
                        imgUrl2 = imgUrl3;
                        imgUrl3 = imgUrl4;
                        imgUrl4 = imgUrl5;
                        img1.setImageBitmap(imgUrl1_show);
                        img2.setImageBitmap(imgUrl2_show);
                        img3.setImageBitmap(imgUrl3_show);
                        img4.setImageBitmap(imgUrl4_show);
                        break;
                }
                addPhotoCell.setVisibility(View.VISIBLE);
                img_num--;
                can_submit = allUploaded();
            }
        });
        // Same forward shift as for slot 1, starting at slot 2. Here the vacated last slot's link
        // and bitmap are also cleared.
        img2_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with img_num 4, slots 3 and 4 move to 2 and 3, slot 4 is cleared, and
                // photoCell4 is hidden.
                switch (img_num){
                    case 2:
                        photoCell2.setVisibility(View.GONE);
                        imgUrl2_show = null;
                        imgUrl2 = "";
                        break;
                    case 3:
                        photoCell3.setVisibility(View.GONE);
                        imgUrl2_show = imgUrl3_show;
                        imgUrl2 = imgUrl3;
                        imgUrl3_show = null;
                        imgUrl3 = "";
                        img2.setImageBitmap(imgUrl2_show);
                        break;
                    case 4:
                        photoCell4.setVisibility(View.GONE);
                        imgUrl2_show = imgUrl3_show;
                        imgUrl3_show = imgUrl4_show;
                        imgUrl2 = imgUrl3;
                        imgUrl3 = imgUrl4;
                        imgUrl4_show = null;
                        imgUrl4 = "";
                        img2.setImageBitmap(imgUrl2_show);
                        img3.setImageBitmap(imgUrl3_show);
                        break;
                    case 5:
                        photoCell5.setVisibility(View.GONE);
                        imgUrl2_show = imgUrl3_show;
                        imgUrl3_show = imgUrl4_show;
                        imgUrl4_show = imgUrl5_show;
                        imgUrl2 = imgUrl3;
                        imgUrl3 = imgUrl4;
                        imgUrl4 = imgUrl5;
                        imgUrl5_show = null;
                        imgUrl5 = "";
                        img2.setImageBitmap(imgUrl2_show);
                        img3.setImageBitmap(imgUrl3_show);
                        img4.setImageBitmap(imgUrl4_show);
                        break;
                }
                // A slot has just been freed, so the add cell comes back.
                addPhotoCell.setVisibility(View.VISIBLE);
                img_num--;
                // Recomputed after the count drops, so the slot just removed no longer counts
                // toward what submit waits for.
                can_submit = allUploaded();
            }
        });
        // Same pattern from slot 3: each later slot moves up one, and the last filled slot is
        // cleared and hidden.
        img3_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (img_num){
                    case 3:
                        photoCell3.setVisibility(View.GONE);
                        imgUrl3 = "";
                        imgUrl3_show =null;
                        break;
                    case 4:
                        photoCell4.setVisibility(View.GONE);
                        imgUrl3_show = imgUrl4_show;
                        imgUrl3 = imgUrl4;
                        imgUrl4_show = null;
                        imgUrl4 = "";
                        img3.setImageBitmap(imgUrl3_show);
                        break;
                    case 5:
                        photoCell5.setVisibility(View.GONE);
                        imgUrl3_show = imgUrl4_show;
                        imgUrl4_show = imgUrl5_show;
                        imgUrl3 = imgUrl4;
                        imgUrl4 = imgUrl5;
                         imgUrl5_show = null;
                        imgUrl5 = "";
                        img3.setImageBitmap(imgUrl3_show);
                        img4.setImageBitmap(imgUrl4_show);
                        break;
                }
                addPhotoCell.setVisibility(View.VISIBLE);
                img_num--;
                can_submit = allUploaded();
            }
        });
        // With five photos, slot 5 moves into slot 4; with four, slot 4 is simply cleared.
        img4_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (img_num){
                    case 4:
                        photoCell4.setVisibility(View.GONE);
                        imgUrl4 = "";
                        imgUrl4_show = null;
                        break;
                    case 5:
                        photoCell5.setVisibility(View.GONE);
                        imgUrl4_show = imgUrl5_show;
                        imgUrl4 = imgUrl5;
                        imgUrl5_show = null;
                        imgUrl5 = "";
                        img4.setImageBitmap(imgUrl4_show);
                        break;
                }
                addPhotoCell.setVisibility(View.VISIBLE);
                img_num--;
                can_submit = allUploaded();
            }
        });
        // Slot 5 is only ever the last filled slot, so it is cleared without any shift.
        img5_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoCell5.setVisibility(View.GONE);
                imgUrl5 = "";
                imgUrl5_show = null;
                img_num--;
                can_submit = allUploaded();
                addPhotoCell.setVisibility(View.VISIBLE);
            }
        });



        // Runs, through completionFor, when an upload finishes. The stored link is the fixed image
        // host plus the "hash" returned by the upload service, and it goes into the slot named by
        // click_num. A failed upload is reported and stores no link, so can_submit stays false
        // until that photo is deleted or replaced.
        upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                boolean ok = info.isOK();
                // The overlay of the slot that shows this photo ends with its upload.
                LinearLayout[] wraps = {wrap_1, wrap_2, wrap_3, wrap_4, wrap_5};
                // click_num is 0 when the photo was deleted before its upload ended. In that case
                // no overlay is hidden here and no link is written below.
                if (click_num > 0) {
                    wraps[click_num - 1].setVisibility(View.GONE);
                }
                if (!ok) {
                    UiUtils.showToast(AfterBuySubmit.this, "图片上传失败，请重试");
                }

                // res.getString throws when the reply has no "hash", and the catch then leaves the
                // slot without a link.
                try {
                    if (ok) {
                        // A click_num outside 1 to 5 matches no case, so nothing is stored.
                        switch (click_num) {
                            case 1:
                                imgUrl1 = "http://img.shop.example/" + res.getString("hash");
                                break;
                            case 2:
                                imgUrl2 = "http://img.shop.example/" + res.getString("hash");
                                break;
                            case 3:
                                imgUrl3 =   "http://img.shop.example/" + res.getString("hash");
                                break;
                            case 4:
                                imgUrl4 = "http://img.shop.example/" + res.getString("hash");
                                break;
                            case 5:
                                imgUrl5 = "http://img.shop.example/" + res.getString("hash");
                                break;
                        }
                        // Submit is re-enabled, and every upload overlay hidden, once every shown
                        // photo has its link.
                        can_submit = allUploaded();
                        if (can_submit) {
                            wrap_1.setVisibility(View.GONE);
                            wrap_2.setVisibility(View.GONE);
                            wrap_3.setVisibility(View.GONE);
                            wrap_4.setVisibility(View.GONE);
                            wrap_5.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume, so a login started from this screen is picked up on return.
        SharedPreferences myPre = getSharedPreferences("userInfo",
                Activity.MODE_PRIVATE);
        if(!(myPre.getString("user", "").equals(""))) {
            userId = myPre.getString("userId", "");
            // Page tracking starts only for a stored user, while onPause ends it every time.
            TCAgent.onPageStart(this, "售后处理");
        }

    }

    /**
     * hasPremission becomes true here only if WRITE_EXTERNAL_STORAGE is already granted.
     * Otherwise it is requested, and onRequestPermissionsResult decides the flag. Both branches
     * make the same request.
     */
    private void initPermission() {
        String permissions[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,permissions,REQUEST_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(this,permissions,REQUEST_PERMISSIONS);
            }
        } else {
            hasPremission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case REQUEST_PERMISSIONS:
                // An empty grantResults array, which an interrupted request can give, counts as
                // denied.
                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    hasPremission = true;
                } else {
                    hasPremission = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "售后处理");
    }

    private void init(){
        back_btn = (ImageView)findViewById(R.id.message_back_btn);
        title_name = (TextView)findViewById(R.id.message_title_name);
        reasonBox = (RelativeLayout)findViewById(R.id.reasonBox);
        reason_text = (TextView)findViewById(R.id.reason_text);
        // Grey placeholder until a reason is chosen; onActivityResult then shows the reason in
        // dark text.
        reason_text.setText("选择售后原因");
        reason_text.setTextColor(0xffa8a8a8);
        submit = (TextView)findViewById(R.id.submit);
        desc_text = (EditText)findViewById(R.id.desc_text);
        quantyNum  = (TextView)findViewById(R.id.quantyNum);
        byself_item_price  = (TextView)findViewById(R.id.byself_item_price);
        byself_item_num  = (TextView)findViewById(R.id.byself_item_num);
        byself_item_title = (TagAndTextView)findViewById(R.id.byself_item_title);
        byself_item_img = (ImageView)findViewById(R.id.byself_item_img);
        title_name.setText("申请退货退款");

        photoCell1 = (FrameLayout)findViewById(R.id.img_test);
        photoCell2 = (FrameLayout)findViewById(R.id.img_test1);
        photoCell3 = (FrameLayout)findViewById(R.id.img_test2);
        photoCell4 = (FrameLayout)findViewById(R.id.img_test3);
        photoCell5 = (FrameLayout)findViewById(R.id.img_test4);
        addPhotoCell = (FrameLayout)findViewById(R.id.img_test5);

        img1 = (ImageView)findViewById(R.id.img_1);
        img2 = (ImageView)findViewById(R.id.img_2);
        img3 = (ImageView)findViewById(R.id.img_3);
        img4 = (ImageView)findViewById(R.id.img_4);
        img5 = (ImageView)findViewById(R.id.img_5);

        wrap_1 = (LinearLayout) findViewById(R.id.wrap_1);
        wrap_2 = (LinearLayout) findViewById(R.id.wrap_2);
        wrap_3 = (LinearLayout) findViewById(R.id.wrap_3);
        wrap_4 = (LinearLayout) findViewById(R.id.wrap_4);
        wrap_5 = (LinearLayout) findViewById(R.id.wrap_5);

        img1_delete  = (ImageView)findViewById(R.id.delete_img_1);
        img2_delete  = (ImageView)findViewById(R.id.delete_img_2);
        img3_delete  = (ImageView)findViewById(R.id.delete_img_3);
        img4_delete  = (ImageView)findViewById(R.id.delete_img_4);
        img5_delete  = (ImageView)findViewById(R.id.delete_img_5);


        err_con = (TextView)findViewById(R.id.err_con);
        toast_icon = (ImageView)findViewById(R.id.toast_icon);
        log_err_hint = (LinearLayout)findViewById(R.id.log_err_hint);

        // Width must be known before the margin and cell size below are computed.
        getScreenWidthAndHeight();
        // Example: Width 1080 gives margin 72 and cells of (1080 - 72) / 5 = 201 px. An unlisted
        // width such as 800 keeps margin 0 and gives 160 px.
        switch (Width){
            case 480 :
                margin = 24;
                break;
            case 720 :
                margin = 48;
                break;
            case 1080 :
                margin = 72;
                break;
            case 1440 :
                margin = 96;
                break;
        }
        img_box_width = (Width - margin)/5;
        // One LayoutParams object is set on all six cells, so they share one square size.
        ViewGroup.LayoutParams para = photoCell1.getLayoutParams();
        para.height = img_box_width;
        para.width = img_box_width;
        photoCell1.setLayoutParams(para);
        photoCell2.setLayoutParams(para);
        photoCell3.setLayoutParams(para);
        photoCell4.setLayoutParams(para);
        photoCell5.setLayoutParams(para);
        addPhotoCell.setLayoutParams(para);



        // Fetched as the screen opens. myHandler stores the token only when the reply's result is
        // 0; otherwise upToken stays null.
        getUpToken();

    }

    private void submit(){
        // The checks run in order: pending uploads, empty description, missing reason id, then no
        // photo at all.
        if(can_submit){
            String content = desc_text.getText().toString();
            if(content.length() <= 0 ){
                UiUtils.showToast(this,"问题描述不能为空~");
            }else if(reasonId.equals("")){
                UiUtils.showToast(this,"请选择售后原因");
            }else {
                String img_text = "";
                // Joins the links of slots 1..img_num with commas, so two photos give
                // "link1,link2". With img_num 0 the text stays empty and the photo check below
                // stops submit.
                switch (img_num){
                    case 1:
                        img_text = imgUrl1;
                        break;
                    case 2:
                        img_text = imgUrl1 + "," + imgUrl2;
                        break;
                    case 3:
                        img_text = imgUrl1 + "," + imgUrl2 + "," + imgUrl3;
                        break;
                    case 4:
                        img_text = imgUrl1 + "," + imgUrl2 + "," + imgUrl3 + "," + imgUrl4;
                        break;
                    case 5:
                        img_text = imgUrl1 + "," + imgUrl2 + "," + imgUrl3+ "," + imgUrl4 + "," + imgUrl5;
                        break;
                }

                if(img_text.equals("")){
                    UiUtils.showToast(this,"请上传图片");
                }else {
                    // 用户输入的文字需编码后再拼入查询串
                    String encodedContent = content;
                    String encodedReason = reason;
                    try {
                        // If encoding throws, the unencoded text is sent instead.
                        encodedContent = URLEncoder.encode(content, "UTF-8");
                        if (reason != null) {
                            encodedReason = URLEncoder.encode(reason, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // Every field travels in the query string of a POST with no body. The link
                    // list, ids and userId are appended without encoding, and saleAfterType is
                    // fixed at 1.
                    sendHttpRequest(baseUrl+"/refund/applysaleafter?userId="+userId+"&appkey="+appkey+"&description="+encodedContent+"&orderId="+orderId+"&goodinfoId="+good.optInt("goodinfoId")+"&quanty="+quanty+"&reasonId="+reasonId+"&reason="+encodedReason+"&saleAfterType=1"+"&imgs="+img_text, submitNum,"POST");
                }
            }

        }else {
            UiUtils.showToast(this,"请等待图片上传完成");
        }

    }

    /**
     * 从相册中获取图片
     */
    protected void addImageFromAlbum() {
        // Without storage permission the app's settings screen opens instead of the picker.
        if(!hasPremission){
            UiUtils.showToast(this,"请在权限中开启存储权限，否则应用将无法使用");
            Intent intent = UiUtils.getAppDetailSettingIntent(this);
            startActivity(intent);
        }else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    /**
     * 替换图片  相册
     */
    protected void changeImageFromAlbum() {
        if(!hasPremission){
            UiUtils.showToast(this,"请在权限中开启存储权限，否则应用将无法使用");
            Intent intent = UiUtils.getAppDetailSettingIntent(this);
            startActivity(intent);
        }else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            // Shares the replacement request code, so the result lands in the branch that fills
            // slot click_num.
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        }
    }


    /**
     * 从相机获取图片
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // Launches only when external storage is mounted and does nothing otherwise. Its result
        // comes back under the replacement code, so it also fills slot click_num.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked for the photo paths; only a null data intent makes them skip.
        if (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {

            // A new pick takes the next free slot.
            if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
                // Incremented before the switch, so with two photos already shown the new one goes
                // to slot 3.
                img_num ++;
                Uri uri = data.getData();
                final String path =  getImagePath(uri);
                final Bitmap bm = getImageByScaleSize(path);
                // Blocks submit until this upload completes and allUploaded then holds.
                can_submit = false;
                switch (img_num){
                    case 1 :
                        wrap_1.setVisibility(View.VISIBLE);
                        img1.setImageBitmap(bm);
                        photoCell1.setVisibility(View.VISIBLE);
                        imgUrl1_show = bm;
                        break;
                    case 2 :
                        wrap_2.setVisibility(View.VISIBLE);
                        img2.setImageBitmap(bm);
                        photoCell2.setVisibility(View.VISIBLE);
                        imgUrl2_show = bm;
                        break;
                    case 3 :
                        wrap_3.setVisibility(View.VISIBLE);
                        img3.setImageBitmap(bm);
                        photoCell3.setVisibility(View.VISIBLE);
                        imgUrl3_show = bm;
                        break;
                    case 4 :
                        wrap_4.setVisibility(View.VISIBLE);
                        img4.setImageBitmap(bm);
                        photoCell4.setVisibility(View.VISIBLE);
                        imgUrl4_show = bm;
                        break;
                    case 5 :
                        wrap_5.setVisibility(View.VISIBLE);
                        img5.setImageBitmap(bm);
                        photoCell5.setVisibility(View.VISIBLE);
                        // The fifth photo fills the grid, so the add cell is hidden.
                        addPhotoCell.setVisibility(View.GONE);
                        imgUrl5_show = bm;
                        break;
                }
                // Compression and upload run off the main thread, and each pick builds its own
                // UploadManager.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen size is passed as the compression target.
                        byte[] outFile = ImageUtil.compressImage(path,Width,Height);
                        // Data above the 512 KiB threshold is sent in 256 KiB chunks; both
                        // timeouts are in seconds.
                        Configuration config = new Configuration.Builder()
                                .chunkSize(256 * 1024)
                                .putThreshhold(512 * 1024)
                                .connectTimeout(10)
                                .responseTimeout(60)
                                .zone(Zone.zone2)
                                .build();
                        UploadManager uploadManager = new UploadManager(config);
                        String key = null;
                        // The key is null, so no object name is chosen here. completionFor(bm)
                        // ties the result to this bitmap rather than to a slot number, since
                        // deletes may move the photo before the upload ends.
                        uploadManager.put(outFile, key, upToken, completionFor(bm), new UploadOptions(null,null, false,
                                new UpProgressHandler() {
                                    @Override
                                    public void progress(String key, double percent) {
                                    }
                                }, null));
                    }
                }).start();

            } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && data != null) {
                // Replacement: the slot was fixed by click_num when the cell was tapped, and
                // img_num does not change.
                Uri uri = data.getData();
                final String path =  getImagePath(uri);
                final Bitmap bm = getImageByScaleSize(path);
                can_submit = false;
                // The slot's old link stays until the new upload's result overwrites it.
                switch (click_num){
                    case 1 :
                        wrap_1.setVisibility(View.VISIBLE);
                        img1.setImageBitmap(bm);
                        photoCell1.setVisibility(View.VISIBLE);
                        imgUrl1_show = bm;
                        break;
                    case 2 :
                        wrap_2.setVisibility(View.VISIBLE);
                        img2.setImageBitmap(bm);
                        photoCell2.setVisibility(View.VISIBLE);
                        imgUrl2_show = bm;
                        break;
                    case 3 :
                        wrap_3.setVisibility(View.VISIBLE);
                        img3.setImageBitmap(bm);
                        photoCell3.setVisibility(View.VISIBLE);
                        imgUrl3_show = bm;
                        break;
                    case 4 :
                        wrap_4.setVisibility(View.VISIBLE);
                        img4.setImageBitmap(bm);
                        photoCell4.setVisibility(View.VISIBLE);
                        imgUrl4_show = bm;
                        break;
                    case 5 :
                        wrap_5.setVisibility(View.VISIBLE);
                        img5.setImageBitmap(bm);
                        photoCell5.setVisibility(View.VISIBLE);
                        imgUrl5_show = bm;
                        break;
                }
                // Same upload setup as for a new pick.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] outFile = ImageUtil.compressImage(path,Width,Height);
                        Configuration config = new Configuration.Builder()
                                .chunkSize(256 * 1024)
                                .putThreshhold(512 * 1024)
                                .connectTimeout(10)
                                .responseTimeout(60)
                                .zone(Zone.zone2)
                                .build();
                        UploadManager uploadManager = new UploadManager(config);
                        String key = null;
                        uploadManager.put(outFile, key, upToken, completionFor(bm), new UploadOptions(null,null, false,
                                new UpProgressHandler() {
                                    @Override
                                    public void progress(String key, double percent) {
                                    }
                                }, null));
                    }
                }).start();
            }
        }else if(requestCode == 3 && resultCode == 4){
            reasonId = data.getStringExtra("reasonId");
            reason = data.getStringExtra("selReason");
            reason_text.setText(reason);
            reason_text.setTextColor(0xff333333);
        }
    }

    private void getScreenWidthAndHeight(){
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        Width = metric.widthPixels;  // 屏幕宽度（像素）
        Height = metric.heightPixels;  // 屏幕高度（像素）
    }
    private void getImageWidthAndHeight(String path){
        try {
            // If the file cannot be opened, the catch leaves ImWidth and ImHeight at the previous
            // photo's values.
            ExifInterface exifInterfece = new ExifInterface(path);
            ImWidth = exifInterfece.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            ImHeight = exifInterfece.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes with a sample size taken from the length of the vector of the two rounded screen
     * ratios. Example: a 4000x3000 photo on a 1080x1920 screen gives ratios 4 and 2, and sqrt(20)
     * = 4.47 rounds to 4, so each side is decoded at about a quarter.
     */
    public Bitmap getImageByScaleSizeByTec(String path){
        getImageWidthAndHeight(path);
        int WidthScaleSize = (int) (ImWidth * 1.0f / Width * 1.0f + 0.5f);
        int HeightScaleSize = (int) (ImHeight * 1.0f / Height * 1.0f + 0.5f);
        int scaleSize = (int) (Math.sqrt(WidthScaleSize*WidthScaleSize+HeightScaleSize*HeightScaleSize) + 0.5);
        Options options = new Options();
        options.inSampleSize = scaleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return bitmap;
    }

    /**
     * 根据手机屏幕，获得图片的缩放值
     */
    public Bitmap getImageByScaleSize(String path){
        Options options = new Options();
        getImageWidthAndHeight(path);
        int scaleSize ;
        // A landscape photo wider than the screen samples by the width ratio: 4000 px on a 1080 px
        // screen gives (int)(3.70 + 0.5) = 4. A portrait photo taller than the screen uses the
        // height ratio.
        if (ImWidth > ImHeight && ImWidth > Width) {
            scaleSize = (int) (ImWidth * 1.0f / Width + 0.5f);
        }else if(ImHeight > ImWidth && ImHeight > Height){
            scaleSize = (int) (ImHeight * 1.0f / Height + 0.5f);
        }else {
            // All other cases average the two ratios. The cast covers the sum and the division by
            // 2 is integer: 1000x1000 on 1080x1920 gives (int)(0.93 + 0.52 + 0.5) = 1, then 0, and
            // BitmapFactory treats a sample size below 1 as 1.
            scaleSize = (int) (ImWidth * 1.0f / Width + ImHeight * 1.0f / Height + 0.5f)/2;
        }
        options.inSampleSize = scaleSize;
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a file it cannot decode, and the caller still places
            // that null in the slot.
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch(Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Hands an upload's result on to upCompletionHandler with click_num naming the slot that
     * shows bm now, after any deletes have moved it, or none once that photo is gone. A
     * replacement being picked meanwhile keeps its click_num.
     */
    private UpCompletionHandler completionFor(final Bitmap bm) {
        return new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Saves the slot chosen by a tap, so this completion does not overwrite a
                // replacement that is being picked.
                int picking = click_num;
                Bitmap[] shown = {imgUrl1_show, imgUrl2_show, imgUrl3_show, imgUrl4_show, imgUrl5_show};
                click_num = 0;
                // Compares references over the shown slots only. Example: a photo uploaded into
                // slot 3 while slot 1 was deleted now sits in slot 2, so click_num becomes 2.
                for (int i = 0; i < img_num; i++) {
                    if (shown[i] == bm) {
                        click_num = i + 1;
                        break;
                    }
                }
                // Runs the shared handler synchronously with the located slot, then restores the
                // tapped slot.
                upCompletionHandler.complete(key, info, res);
                click_num = picking;
            }
        };
    }

    /** Whether every shown photo's upload has given it a link. */
    private boolean allUploaded() {
        // With img_num 0 the loop does not run and the result is true.
        String[] links = {imgUrl1, imgUrl2, imgUrl3, imgUrl4, imgUrl5};
        for (int i = 0; i < img_num; i++) {
            if (links[i].equals("")) {
                return false;
            }
        }
        return true;
    }

    private String getImagePath(Uri uri) {
        String imagePath = "";
        // A content URI resolves to the file path in the DATA column of its first row. When there
        // is no row the path stays empty.
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        } else if(cursor == null) {
            imagePath = uri.toString().substring(7, uri.toString().length());
        }
        if(cursor != null){
            cursor.close();
        }
        return imagePath;
    }

    /**
     * Each cell's tap records its slot number before the replacement picker opens, and
     * onActivityResult reads it back.
     */
    private void first_img_click(){
        click_num = 1;
        changeImageFromAlbum();
    }
    private void second_img_click(){
        click_num = 2;
        changeImageFromAlbum();
    }
    private void third_img_click(){
        click_num = 3;
        changeImageFromAlbum();
    }
    private void fourth_img_click(){
        click_num = 4;
        changeImageFromAlbum();
    }
    private void fifth_img_click(){
        click_num = 5;
        changeImageFromAlbum();
    }

    private void getUpToken(){
        // Sent as a GET; the reply reaches myHandler as tokenNum.
        sendHttpRequest(baseUrl+"/qiniu/uploadtoken?appkey="+appkey,tokenNum,"GET");
    }

    /**
     * All server calls go through here. When no user is stored, the caller is sent to login
     * (returning to "buyCart") and no request is made. The body is read into the shared response
     * field, and num is posted to myHandler only on success. A failure is reported with a toast.
     */
    public void sendHttpRequest(final String address,final int num,final String way){
        SharedPreferences myPre = getSharedPreferences("userInfo",
                Activity.MODE_PRIVATE);
        if(myPre.getString("user","").equals("")){
            SharedPreferences afterLogin = getSharedPreferences("afterLogin",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = afterLogin.edit();
            editor.putString("whichClass","buyCart");
            editor.commit();
            Intent intent = new Intent(AfterBuySubmit.this,LoginActivity.class);
            startActivity(intent);
        }else {
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(address);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod(way);
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        connection.connect();
                        // An HTTP error status makes getInputStream throw, so it takes the failure
                        // path and no message is sent.
                        InputStream in = connection.getInputStream();
                        //下面对获取到的输入流进行读取
                        BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                        // Lines are joined without separators, and a new builder replaces the
                        // shared field for each request.
                        response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        Message message =new Message();
                        message.what = num; //消息(一个整型值)
                        myHandler.sendMessage(message);
                    } catch (Exception e)

                    {
                        if (connection != null) {
                            connection.disconnect();
                        }
                        // 请求失败时提示用户
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(AfterBuySubmit.this, "网络请求失败");
                            }
                        });
                    }finally {
                        if (connection != null)
                            connection.disconnect();
                        //.disconnect断开连接
                    }
                }
            }).start();
            //开启子线程 用于网络请求
        }

    }

    /**
     * Created on the main thread together with the activity, so every message, and each UI change
     * made here, is handled there.
     */
    private Handler myHandler = new Handler(){
        //重写父类的handleMessage()方法
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what){
                case tokenNum :
                    try {
                        String data = response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt gives 0 when "result" is missing, and the code takes that the
                        // same way as success.
                        int result = jsonObject.optInt("result");
                        if(result == 0){
                            // getString throws if "uploadToken" is absent, leaving upToken as it
                            // was.
                            upToken = jsonObject.getString("uploadToken");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case uploadImgNum :
                    break;
                case submitNum :
                    try {
                        String data = response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // On success the hint shows at 90% opacity, and 800 ms later message 21
                        // leaves the screen.
                        if(result == 0){
                            toast_icon.setImageResource(R.drawable.toast_success);
                            err_con.setText("提交成功，小蓝盒将尽快为您处理");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float)0.9);
                            Message message =new Message();
                            message.what = 21; //消息(一个整型值)
                            myHandler.sendMessageDelayed(message, 800);
                        }else if(result == 400){
                            SharedPreferences myPre = getSharedPreferences("userInfo",
                                    Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user","");
                            editorlogin.commit();
                            AlertDialog.Builder builder = new AlertDialog.Builder(AfterBuySubmit.this);
                            builder.setMessage("当前账号在其他设备登录或登录失效，请重新登录！");
                            builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences afterLogin = getSharedPreferences("afterLogin",
                                            Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = afterLogin.edit();
                                    editor.putString("whichClass","buyCart");
                                    editor.commit();
                                    Intent intent = new Intent(AfterBuySubmit.this,LoginActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Delayed follow-up to a successful submit: hides the hint, opens AfterBuyCenter
                // and closes this screen.
                case 21 :
                    log_err_hint.setVisibility(View.GONE);
                    Intent intent = new Intent(AfterBuySubmit.this,AfterBuyCenter.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
}
