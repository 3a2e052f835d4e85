/*
 * Runs a feedback screen where the user types text and attaches up to four pictures, then sends
 * both to the backend. Each picked picture is decoded at reduced size for its preview slot, then
 * compressed and uploaded to Qiniu on a background thread, and the completion handler stores the
 * resulting URL in the slot that still shows that picture. The four bitmap/URL pairs, img_num,
 * click_num and the can_submit gate are shared state kept in step by the add, replace and delete
 * paths. Backend calls go through sendHttpRequest, whose worker thread fills response and posts a
 * message code to myHandler: the token reply sets upToken, which uploads need, and the submit
 * reply either finishes the screen or asks for a new login.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.ImageUtil;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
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

public class OpinionFeedback extends Activity {
    private TextView title_name;
    private ImageView back_btn;
    private EditText feedback_text;
    private TextView feedback_submit;
    private TextView text_length;

    // 获取屏幕分辨率
    private int Width, Height;

    // 获取图片实际宽高
    private int ImWidth, ImHeight;

    /**
     * Message codes passed to sendHttpRequest and switched on in myHandler to tell the token reply
     * from the submit reply; uploadImgNum is not handled there.
     */
    private final int tokenNum = 1;
    private final int uploadImgNum = 2;
    private final int submitNum = 3;
    /**
     * Number of picture slots in use, 0 to 4. It is raised when a picked picture comes back.
     */
    private int img_num = 0;
    private int whitch_img = 0;
    /**
     * Slot number, 1 to 4, the user tapped to replace; completionFor also sets it for the length
     * of one upload callback and then puts it back.
     */
    private int click_num = 0;
    /**
     * Preview bitmap per slot; completionFor finds a picture's current slot by comparing these
     * references, so each slot must hold the exact object passed to completionFor.
     */
    private Bitmap imgUrl1_show, imgUrl2_show, imgUrl3_show, imgUrl4_show;
    private Bitmap imgBitmap;
    private String imgPath;

    // 后台地址
    private String baseUrl;

    // 存储上传图片的地址
    private String imgUrl1 = "", imgUrl2 = "", imgUrl3 = "", imgUrl4 = "";

    private FrameLayout imgBox1, imgBox2, imgBox3, imgBox4, addImgBox;
    private ImageView img1, img2, img3, img4, imgCamera;
    private LinearLayout wrap_1, wrap_2, wrap_3, wrap_4;
    private ImageView img1_delete, img2_delete, img3_delete, img4_delete;

    /**
     * Submit gate: set false when a picture is added or replaced and recomputed by allUploaded
     * after uploads and deletes.
     */
    private boolean can_submit = true;

    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    /**
     * Used both for replacing a slot from the album and for the camera; onActivityResult treats
     * either as a replacement of slot click_num.
     */
    private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;

    private final int REQUEST_PERMISSIONS = 1001;
    /**
     * Set by initPermission or onRequestPermissionsResult; the album pickers refuse to open while
     * it is false.
     */
    private boolean hasPremission = false;

    /**
     * Filled from the "userInfo" preferences in onResume; sendHttpRequest reloads token before
     * each request.
     */
    private String token, userId;
    private String appkey;

    /**
     * Null until the token reply arrives; an upload started earlier passes null to the upload
     * manager.
     */
    private String upToken;

    private int img_box_width, img_box_height;

    /**
     * Stays 0 for any screen width not listed in initial's switch.
     */
    private int margin;

    // 没有网络页面
    private LinearLayout no_network_page;
    private TextView reload_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opinion_feedback);

        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);

        // Must run before the listeners below are attached, since it looks up every view they use.
        initial();

        // Only asks for storage access; picking a picture later checks the result through
        // hasPremission.
        initPermission();

        // 重新加载
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is hidden first and shown again only if the connectivity check fails.
                no_network_page.setVisibility(View.GONE);
                boolean isNetwork = NetworkUtils.isNetworkConnected(OpinionFeedback.this);
                if(isNetwork) {
                    no_network_page.setVisibility(View.GONE);
                    // A new token is requested after a reload, since the first request may have
                    // failed offline.
                    getUpToken();
                }
                else {
                    no_network_page.setVisibility(View.VISIBLE);
                }
            }
        });

        // 返回上一层
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The add box. The slot count goes up in onActivityResult, once a picture has come back.
        addImgBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addImageFromAlbum();
            }
        });

        imgBox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first_img_click();
            }
        });

        imgBox2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                second_img_click();
            }
        });

        imgBox3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                third_img_click();
            }
        });

        imgBox4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fourth_img_click();
            }
        });

        img1_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slots are packed: deleting slot 1 shifts every later slot down by one and hides
                // the last box. Example with three pictures: slot 2 moves to 1, slot 3 to 2, box 3
                // is hidden and img_num becomes 2.
                switch (img_num) {
                    case 1:
                        imgBox1.setVisibility(View.GONE);
                        imgUrl1_show = null;
                        imgUrl1 = "";
                        break;
                    case 2:
                        imgBox2.setVisibility(View.GONE);
                        imgUrl1_show = imgUrl2_show;
                        imgUrl1 = imgUrl2;
                        img1.setImageBitmap(imgUrl1_show);
                        break;
                    case 3:
                        imgBox3.setVisibility(View.GONE);
                        imgUrl1_show = imgUrl2_show;
                        imgUrl2_show = imgUrl3_show;
                        imgUrl1 = imgUrl2;
                        imgUrl2 = imgUrl3;
                        img1.setImageBitmap(imgUrl1_show);
                        img2.setImageBitmap(imgUrl2_show);
                        break;
                    case 4:
                        imgBox4.setVisibility(View.GONE);
                        imgUrl1_show = imgUrl2_show;
                        imgUrl2_show = imgUrl3_show;
                        imgUrl3_show = imgUrl4_show;
                        imgUrl1 = imgUrl2;
                        imgUrl2 = imgUrl3;
                        imgUrl3 = imgUrl4;
                        img1.setImageBitmap(imgUrl1_show);
                        img2.setImageBitmap(imgUrl2_show);
                        img3.setImageBitmap(imgUrl3_show);
                        // With four pictures the add box was hidden, so it comes back once one
                        // slot is freed.
                        addImgBox.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                img_num --;
                // A pending upload in a later slot keeps submit blocked; removing the only pending
                // one unblocks it.
                can_submit = allUploaded();
            }
        });

        img2_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same packing as the first delete, starting from slot 2; slot 1 is untouched.
                switch (img_num) {
                    case 2:
                        imgBox2.setVisibility(View.GONE);
                        imgUrl2_show = null;
                        imgUrl2 = "";
                        break;
                    case 3:
                        imgBox3.setVisibility(View.GONE);
                        imgUrl2_show = imgUrl3_show;
                        imgUrl2 = imgUrl3;
                        img2.setImageBitmap(imgUrl2_show);
                        break;
                    case 4:
                        imgBox4.setVisibility(View.GONE);
                        imgUrl2_show = imgUrl3_show;
                        imgUrl3_show = imgUrl4_show;
                        imgUrl2 = imgUrl3;
                        imgUrl3 = imgUrl4;
                        img2.setImageBitmap(imgUrl2_show);
                        img3.setImageBitmap(imgUrl3_show);
                        addImgBox.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                img_num --;
                can_submit = allUploaded();
            }
        });

        img3_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // From slot 3 only slot 4 can shift down.
                switch (img_num) {
                    case 3:
                        imgBox3.setVisibility(View.GONE);
                        imgUrl3 = "";
                        break;
                    case 4:
                        imgBox4.setVisibility(View.GONE);
                        imgUrl3_show = imgUrl4_show;
                        imgUrl3 = imgUrl4;
                        img3.setImageBitmap(imgUrl3_show);
                        addImgBox.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                img_num --;
                can_submit = allUploaded();
            }
        });

        img4_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot 4 has nothing after it, so it is simply cleared and the add box restored.
                switch (img_num) {
                    case 4:
                        imgBox4.setVisibility(View.GONE);
                        imgUrl4 = "";
                        addImgBox.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                img_num --;
                can_submit = allUploaded();
            }
        });

        // Keeps the character counter under the text box up to date.
        feedback_text.addTextChangedListener(textWatcher);

        // Runs, through completionFor, when a Qiniu upload finishes. The URL is built from the
        // "hash" in the response and written to slot click_num, the slot that still shows the
        // uploaded picture.
        upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String arg0, ResponseInfo arg1, JSONObject arg2) {
                // The overlay of the slot that shows this picture ends with its upload.
                LinearLayout[] wraps = {wrap_1, wrap_2, wrap_3, wrap_4};
                if (click_num > 0) {
                    // click_num indexes from 1, so slot n uses wraps[n - 1].
                    wraps[click_num - 1].setVisibility(View.GONE);
                }
                // A failed upload leaves this slot's URL as it was, so an empty one keeps
                // can_submit false until the picture is deleted or replaced.
                if(arg1.isOK()) {
                    try {
                        // A value of 0, a picture deleted or replaced meanwhile, matches no case.
                        switch(click_num) {
                            case 1:
                                // The hash field of the upload response becomes the last part of
                                // the stored picture URL.
                                imgUrl1 = "http://img.shop-images.example/" + arg2.getString("hash");
                                break;
                            case 2:
                                imgUrl2 = "http://img.shop-images.example/" + arg2.getString("hash");
                                break;
                            case 3:
                                imgUrl3 = "http://img.shop-images.example/" + arg2.getString("hash");
                                break;
                            case 4:
                                imgUrl4 = "http://img.shop-images.example/" + arg2.getString("hash");
                                break;
                        }
                        // Submit, and hiding every overlay, wait until each shown picture has
                        // its URL. A failed upload or a bad response leaves can_submit false.
                        can_submit = allUploaded();
                        if (can_submit) {
                            wrap_1.setVisibility(View.GONE);
                            wrap_2.setVisibility(View.GONE);
                            wrap_3.setVisibility(View.GONE);
                            wrap_4.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    System.out.println("上传失败");
                    UiUtils.showToast(OpinionFeedback.this, "图片上传失败，请重试");
                }
            }
        };

        feedback_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tap is reported to TCAgent before validation, so rejected submits are
                // counted too.
                TCAgent.onEvent(OpinionFeedback.this, "反馈提交点击");
                submit();
            }
        });

    }

    @Override
    protected void  onResume() {
        super.onResume();
        SharedPreferences myPre = getSharedPreferences("userInfo", 0);
        // token and userId are only read when a user is stored; otherwise they keep their earlier
        // values.
        if (!myPre.getString("user", "").equals("")) {
            token = myPre.getString("token", "");
            userId = myPre.getString("userId", "");
            // Page start is reported only for a stored user, while onPause reports page end every
            // time.
            TCAgent.onPageStart(this, "意见反馈");
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        TCAgent.onPageEnd(this, "意见反馈");
    }

    private void initial() {
        title_name = (TextView) findViewById(R.id.message_title_name);
        title_name.setText("意见反馈");
        back_btn = (ImageView) findViewById(R.id.message_back_btn);
        feedback_text = (EditText) findViewById(R.id.feedback_text);
        feedback_submit = (TextView) findViewById(R.id.feedback_submit);
        text_length = (TextView) findViewById(R.id.text_length);

        imgBox1 = (FrameLayout) findViewById(R.id.img_test);
        imgBox2 = (FrameLayout) findViewById(R.id.img_test1);
        imgBox3 = (FrameLayout) findViewById(R.id.img_test2);
        imgBox4 = (FrameLayout) findViewById(R.id.img_test3);
        addImgBox = (FrameLayout) findViewById(R.id.img_test4);

        img1 = (ImageView) findViewById(R.id.img_1);
        img2 = (ImageView) findViewById(R.id.img_2);
        img3 = (ImageView) findViewById(R.id.img_3);
        img4 = (ImageView) findViewById(R.id.img_4);
        imgCamera = (ImageView) findViewById(R.id.img_camera);

        wrap_1 = (LinearLayout) findViewById(R.id.wrap_1);
        wrap_2 = (LinearLayout) findViewById(R.id.wrap_2);
        wrap_3 = (LinearLayout) findViewById(R.id.wrap_3);
        wrap_4 = (LinearLayout) findViewById(R.id.wrap_4);

        img1_delete = (ImageView) findViewById(R.id.delete_img_1);
        img2_delete = (ImageView) findViewById(R.id.delete_img_2);
        img3_delete = (ImageView) findViewById(R.id.delete_img_3);
        img4_delete = (ImageView) findViewById(R.id.delete_img_4);

        // 没有网络页面
        no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
        reload_btn = (TextView) findViewById(R.id.reload_btn);

        // Width and Height must be set before the margin switch and the box size use them.
        getScreenWidthAndHeight();

        // Widths other than 480, 720, 1080 and 1440 leave margin at 0, so the boxes split the full
        // width.
        switch(Width) {
            case 480:
                margin = 24;
                break;
            case 720:
                margin = 48;
                break;
            case 1080:
                margin = 72;
                break;
            case 1440:
                margin = 96;
                break;
        }

        // Four boxes share one row. Example: Width 1080 gives margin 72 and (1080 - 72) / 4 = 252
        // pixels per side.
        img_box_width = (Width - margin)/4;

        // One LayoutParams object is shared by all five boxes, so changing it later resizes every
        // box.
        ViewGroup.LayoutParams para = imgBox1.getLayoutParams();
        para.height = img_box_width;
        para.width = img_box_width;
        imgBox1.setLayoutParams(para);
        imgBox2.setLayoutParams(para);
        imgBox3.setLayoutParams(para);
        imgBox4.setLayoutParams(para);
        addImgBox.setLayoutParams(para);

        // The upload token is requested when the screen is built, and again on reload. Uploads
        // use whatever upToken holds at that moment.
        getUpToken();
        // 有无网络的判断
        boolean isNetwork = NetworkUtils.isNetworkConnected(this);
        // The connectivity check runs after the token request has already started on its own
        // thread.
        if(isNetwork) {
            no_network_page.setVisibility(View.GONE);
        }
        else {
            no_network_page.setVisibility(View.VISIBLE);
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the EditText rather than s; the "/500" is only shown, no limit is applied
            // here.
            text_length.setText(feedback_text.getText().toString().length() + "/500");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void submit() {

        // Submit waits while any shown picture lacks its URL; the user gets a toast instead.
        if(can_submit == true) {
            String content = feedback_text.getText().toString();

            // Counts Java chars, so fewer than 10 characters of any kind is refused before any
            // request.
            if(content.length() < 10) {
                UiUtils.showToast(this, "反馈内容不能少于10个字~");
            } else {
                String img_text = "";
                // URLs are joined with commas in slot order. Example: img_num 2 gives "u1,u2";
                // img_num 0 leaves the string empty.
                switch (img_num) {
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
                }
                try {
                    // Only content is URL-encoded; userId, token and the joined image URLs go into
                    // the query as they are.
                    sendHttpRequest(baseUrl + "/feedback?userId=" + userId + "&appkey=" + appkey + "&token=" + token + "&content=" + URLEncoder.encode(content, "UTF-8") + "&images=" + img_text, submitNum, "PUT");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            UiUtils.showToast(this, "请等待图片上传完成");
        }
    }

    /**
     * 权限申请
     */
    private void initPermission() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        // Either branch makes the same request, so the rationale check changes nothing here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            }
        } else {
            // Already granted, so no dialog is shown and pickers work at once.
            hasPremission = true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case REQUEST_PERMISSIONS:
                // An empty grantResults, which can come from a cancelled request, counts as
                // denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    hasPremission = true;
                } else {
                    hasPremission = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 从本地相册选取图片并新增
     */
    protected void addImageFromAlbum() {
        // Without storage permission the user is sent to the app's settings screen instead of a
        // picker.
        if(hasPremission == false) {
            UiUtils.showToast(this, "请在权限中开启存储权限，否则应用将无法使用");
            Intent intent = UiUtils.getAppDetailSettingIntent(this);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*"); //相片类型
            // The result lands in onActivityResult as a new picture in the next slot.
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
        }
    }

    /**
     * 从本地相册选取图片替换已选图片
     */
    protected void changeImageFromAlbum() {
        if(hasPremission == false) {
            UiUtils.showToast(this, "请在权限中开启存储权限，否则应用将无法使用");
            Intent intent = UiUtils.getAppDetailSettingIntent(this);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*"); //相片类型
            // This request code makes onActivityResult replace slot click_num instead of adding a
            // slot.
            startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
        }
    }

    /**
     * 启动手机相机拍摄照片
     */
    protected void getImageFromCamera() {
        String state = Environment.getExternalStorageState();
        // With no mounted external storage nothing is started and no result will come back.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            // The result goes through the replacement branch, which reads its picture from
            // data.getData().
            startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择照片的返回
        if (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
            // A cancelled pick returns null data and is ignored. A picked picture takes the next
            // slot.
            if(requestCode == REQUEST_CODE_PICK_IMAGE && data != null){
                // Raised before the switch so the new picture takes the first free slot, e.g. 2
                // pictures become 3 and this one fills slot 3.
                img_num ++;
                Uri uri = data.getData();
                final String path = getImagePath(uri);

                // Kept in imgPath; the upload thread uses the final local path captured here.
                imgPath = path;

                final Bitmap bm = getImageByScaleSize(path);

                // Blocks submit until the upload finished for this picture sets its URL and
                // allUploaded passes.
                can_submit = false;
                switch (img_num) {
                    case 1:
                        wrap_1.setVisibility(View.VISIBLE);
                        img1.setImageBitmap(bm);
                        imgBox1.setVisibility(View.VISIBLE);
                        imgUrl1_show = bm;
                        break;
                    case 2:
                        wrap_2.setVisibility(View.VISIBLE);
                        img2.setImageBitmap(bm);
                        imgBox2.setVisibility(View.VISIBLE);
                        imgUrl2_show = bm;
                        break;
                    case 3:
                        wrap_3.setVisibility(View.VISIBLE);
                        img3.setImageBitmap(bm);
                        imgBox3.setVisibility(View.VISIBLE);
                        imgUrl3_show = bm;
                        break;
                    case 4:
                        wrap_4.setVisibility(View.VISIBLE);
                        img4.setImageBitmap(bm);
                        imgBox4.setVisibility(View.VISIBLE);
                        // The fourth slot fills the row, so no more pictures can be added.
                        addImgBox.setVisibility(View.GONE);
                        imgUrl4_show = bm;
                        break;
                }

                // 上传图片到七牛云
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Compression and upload run off the main thread; the preview bitmap above
                        // was decoded on the main thread.
                        byte[] outFile =  ImageUtil.compressImage(path, Width, Height);
                        // Files above 512 KB go in 256 KB chunks, with a 10 second connect and 60
                        // second response timeout.
                        Configuration config = new Configuration.Builder()
                                .chunkSize(256 * 1024)        // 分片上传时，每片的大小
                                .putThreshhold(512 * 1024)    // 启用分片上传阀值
                                .connectTimeout(10)           // 链接超时（秒）
                                .responseTimeout(60)          // 服务器响应超时（秒）
                                .zone(Zone.zone2)          // 设置空间所在区域
                                .build();
                        UploadManager uploadManager = new UploadManager(config);
                        // No key is given; the completion handler builds the URL from the hash in
                        // the response.
                        String key = null;
                        // completionFor(bm) ties the result to this bitmap, so a delete made
                        // during the upload still sends the URL to the right slot.
                        uploadManager.put(outFile, key, upToken, completionFor(bm), new UploadOptions(null, null, false, new UpProgressHandler(){
                            @Override
                            public void progress(String arg0, double arg1) {

                            }}, null));
                    }
                }).start();
            } else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA && data != null) {
                // img_num is not changed: the picture replaces slot click_num.
                Uri uri = data.getData();
                final String path = getImagePath(uri);

                final Bitmap bm = getImageByScaleSize(path);

                // The slot's old URL stays until this upload completes and overwrites it, so
                // submit is blocked explicitly here.
                can_submit = false;
                // A click_num of 0 matches no case, so the picture is uploaded but shown in no
                // slot.
                switch (click_num) {
                    case 1:
                        wrap_1.setVisibility(View.VISIBLE);
                        img1.setImageBitmap(bm);
                        imgBox1.setVisibility(View.VISIBLE);
                        imgUrl1_show = bm;
                        break;
                    case 2:
                        wrap_2.setVisibility(View.VISIBLE);
                        img2.setImageBitmap(bm);
                        imgBox2.setVisibility(View.VISIBLE);
                        imgUrl2_show = bm;
                        break;
                    case 3:
                        wrap_3.setVisibility(View.VISIBLE);
                        img3.setImageBitmap(bm);
                        imgBox3.setVisibility(View.VISIBLE);
                        imgUrl3_show = bm;
                        break;
                    case 4:
                        wrap_4.setVisibility(View.VISIBLE);
                        img4.setImageBitmap(bm);
                        imgBox4.setVisibility(View.VISIBLE);
                        imgUrl4_show = bm;
                        break;
                }

                // 上传图片到七牛云
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] outFile =  ImageUtil.compressImage(path, Width, Height);
                        Configuration config = new Configuration.Builder()
                                .chunkSize(256 * 1024)        // 分片上传时，每片的大小
                                .putThreshhold(512 * 1024)    // 启用分片上传阀值
                                .connectTimeout(10)           // 链接超时（秒）
                                .responseTimeout(60)          // 服务器响应超时（秒）
                                .zone(Zone.zone2)          // 设置空间所在区域
                                .build();
                        UploadManager uploadManager = new UploadManager(config);
                        String key = null;
                        uploadManager.put(outFile, key, upToken, completionFor(bm), new UploadOptions(null, null, false, new UpProgressHandler(){
                            @Override
                            public void progress(String arg0, double arg1) {

                            }}, null));
                    }
                }).start();
            }
        }
    }

    private void getScreenWidthAndHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Stored in fields that initial, both scale methods and the compression step read later.
        Width = metric.widthPixels;
        Height = metric.heightPixels;
    }

    private void getImageWidthAndHeight(String path){
        ExifInterface exifInterfece;
        try {
            exifInterfece = new ExifInterface(path);
            // Reads size from EXIF tags, which give 0 when a tag is absent; an IOException keeps
            // the previous picture's values.
            ImWidth = exifInterfece.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            ImHeight = exifInterfece.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap getImageByScaleSizeByTec(String path){
        int scaleSize;
        int WidthScaleSize, HeightScaleSize;
        getImageWidthAndHeight(path);
        // The image is divided by the screen on each axis, rounded, and combined by their
        // Euclidean length. Example: 4000x3000 on 1080x1920 gives 4 and 2, sqrt(20) rounds to 4,
        // so the picture is decoded at a quarter size.
        WidthScaleSize = (int) (ImWidth * 1.0f / Width * 1.0f + 0.5f);
        HeightScaleSize = (int) (ImHeight * 1.0f / Height * 1.0f + 0.5f);
        scaleSize = (int) (Math.sqrt(WidthScaleSize * WidthScaleSize + HeightScaleSize * HeightScaleSize) + 0.5);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return bitmap;
    }

    public Bitmap getImageByScaleSize(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        int scaleSize;
        getImageWidthAndHeight(path);
        // A side larger than the screen sets the divisor, e.g. 4000x3000 on a 1080 wide screen
        // gives (int)(3.70 + 0.5) = 4.
        if(ImWidth > ImHeight && ImWidth > Width){
            scaleSize = (int) (ImWidth * 1.0f / Width + 0.5f);
        } else if(ImHeight >ImWidth && ImHeight > Height){
            scaleSize = (int) (ImHeight * 1.0f / Height + 0.5f);
        } else {
            // Covers square pictures and those that fit. Example: 800x800 on 1080x1920 gives
            // (int)(0.74 + 0.42 + 0.5) = 1, then 1 / 2 = 0; BitmapFactory treats values below 1 as
            // 1.
            scaleSize = ((int) (ImWidth * 1.0f / Width + ImHeight * 1.0f / Height + 0.5f) / 2);
        }
        options.inSampleSize = scaleSize;
        Bitmap bitmap = null;
        try {
            // A decode error is swallowed and gives null, which is then shown and stored as this
            // slot's bitmap.
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Hands an upload's result on to upCompletionHandler with click_num naming the slot that
     * shows bm now, after any deletes have moved it, or none once that picture is gone. A
     * replacement being picked meanwhile keeps its click_num.
     */
    private UpCompletionHandler completionFor(final Bitmap bm) {
        return new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Saves the slot a replacement pick may be waiting on, so it can be restored after
                // this callback.
                int picking = click_num;
                Bitmap[] shown = {imgUrl1_show, imgUrl2_show, imgUrl3_show, imgUrl4_show};
                click_num = 0;
                // Only live slots are searched. Example: a picture added to slot 2 whose slot 1 is
                // deleted during upload is found at index 0, so click_num becomes 1.
                for (int i = 0; i < img_num; i++) {
                    if (shown[i] == bm) {
                        click_num = i + 1;
                        break;
                    }
                }
                // The shared handler reads click_num to choose which URL and overlay to update.
                upCompletionHandler.complete(key, info, res);
                // Puts back the saved value so a pending replacement still targets its slot.
                click_num = picking;
            }
        };
    }

    private boolean allUploaded() {
        String[] links = {imgUrl1, imgUrl2, imgUrl3, imgUrl4};
        // Only the first img_num slots count; with no pictures this returns true.
        for (int i = 0; i < img_num; i++) {
            if (links[i].equals("")) {
                return false;
            }
        }
        return true;
    }

    private String getImagePath(Uri uri) {
        String path = "";
        Cursor cursor = getContentResolver().query(uri, null,
                null, null, null);
        // A content URI is resolved to the file path in the media store's DATA column.
        if(cursor != null && cursor.moveToFirst()){
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        } else if (cursor == null) {
            path = uri.toString().substring(7, uri.toString().length());
        }
        // A cursor with no rows leaves the path empty but is still closed.
        if (cursor != null) {
            cursor.close();
        }
        return path;
    }

    private void first_img_click() {
        // Set before opening the picker so onActivityResult knows which slot to replace.
        click_num = 1;
        changeImageFromAlbum();
    }

    private void second_img_click() {
        click_num = 2;
        changeImageFromAlbum();
    }

    private void third_img_click() {
        click_num = 3;
        changeImageFromAlbum();
    }

    private void fourth_img_click() {
        click_num = 4;
        changeImageFromAlbum();
    }

    private void getUpToken() {
        // The reply is handled by myHandler under tokenNum and stored in upToken.
        sendHttpRequest(baseUrl + "/qiniu/uploadtoken?appkey=" + appkey, tokenNum, "GET");
    }

    public void sendHttpRequest(final String address, final int num, final String way) {
        SharedPreferences myPre = getSharedPreferences("userInfo", 0);
        // Each request reads the stored token again, so a login made meanwhile is picked up.
        token = myPre.getString("token", "");
        // With no stored user nothing is sent: the source screen is recorded under "afterLogin"
        // and the login screen opened.
        if (myPre.getString("user", "").equals("")) {
            SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
            SharedPreferences.Editor editor = afterLogin.edit();
            editor.putString("whichClass", "buyCart");
            editor.commit();

            Intent intent = new Intent(OpinionFeedback.this , LoginActivity.class);
            startActivity(intent);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        URL url = new URL(address);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod(way);
                        // Both connect and read wait at most 8000 ms before failing into the catch
                        // below.
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        connection.connect();
                        // HttpURLConnection throws for error statuses, so those end in the failure
                        // toast instead of a reply message.
                        InputStream in = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                in, "UTF-8"));
                        // A single field carries every reply to myHandler, which reads whatever it
                        // holds when the message arrives.
                        response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }

                        Message message = new Message();
                        // The caller's code tells myHandler how to parse the reply.
                        message.what = num;
                        myHandler.sendMessage(message);
                    } catch (Exception e) {
                        // 请求失败时提示用户
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.showToast(OpinionFeedback.this, "网络请求失败");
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

    private StringBuilder response;

    /**
     * Created with the Activity on the main thread, so replies are handled there and may touch
     * views.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case tokenNum:
                    try {
                        String data = new String(response);
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // Any result other than 0 leaves upToken unchanged.
                        if (result == 0) {
                            // 获取七牛上传凭证
                            upToken = jsonObject.getString("uploadToken");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case submitNum:
                    try {
                        String data = new String(response);
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // A result of 0 closes the screen; other codes except 400 leave it open
                        // with no message.
                        if (result == 0) {
                            // 提交成功
                            finish();
                        } else if (result == 400) {
                            // 清空用户信息
                            SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();
                            AlertDialog.Builder dialog = new AlertDialog.Builder(OpinionFeedback.this);
                            dialog.setMessage("当前账号在其他设备登录或登录失效，请重新登录！");
                            dialog.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // 记录可以从哪个页面进入登录页面
                                    SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
                                    SharedPreferences.Editor editor = afterLogin.edit();
                                    editor.putString("whichClass", "buyCart");
                                    editor.commit();
                                    Intent intent = new Intent(OpinionFeedback.this , LoginActivity.class);
                                    startActivity(intent);
                                }
                            }).show();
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
     * Assigned in onCreate and called only through completionFor, which sets click_num first.
     */
    private UpCompletionHandler upCompletionHandler;

}
