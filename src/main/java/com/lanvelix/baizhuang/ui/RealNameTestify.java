/*
 * Collects a user's real name, ID-card number and photos of both card sides, and submits them to
 * the server's auth endpoint, either as a new record or as an update of one passed in through the
 * "info_data" extra. Photo handling runs as a chain: an add button records the target slot in
 * imgNum, camera or gallery results go through onActivityResult to startPhotoZoom's crop, and the
 * crop result is compressed and uploaded to Qiniu on a background thread. The upload uses upToken,
 * which is fetched when the screen opens, and the returned URL is stored in img1 or img2. Server
 * replies are written into StringBuilders by UiUtils.sendHttpRequest and read in myHandler, with
 * the message code selecting the request.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.ImageUtil;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameTestify extends Activity {
	/**
	 * Guards against double submission: it is cleared when a submit starts and set back on every
	 * validation failure and on any reply, parsed or not.
	 */
	private boolean canSave = true;
	/**
	 * Message code for the submit reply; it must differ from tokenNum because myHandler switches
	 * on it.
	 */
	private  final int add_realname_num = 1;
	private TextView title_name,finish_btn,idcard_img_exp, card_take_photo, card_take_img, close_img_sel;
	private ImageView back_btn, addCardImg1, addCardImg2, idCardImgClose1, idCardImgClose2, cardImg1, cardImg2;
	/**
	 * img1 and img2 hold the uploaded card image URLs, and an empty string means that side has no
	 * image; token is the session token read from the "userInfo" preferences.
	 */
	private String baseUrl,appkey,token="",img1="",img2="";
	private EditText get_name, get_card_num;
	private JSONObject realNameInfo;
    /**
     * Filled by the upload-token request started in initial() and read in myHandler's tokenNum
     * case.
     */
    private StringBuilder responseToken = new StringBuilder();
    private StringBuilder responseCard = new StringBuilder();
	private RelativeLayout selCardImgWay;
	/**
	 * Which card side (1 or 2) the current pick, crop and upload belong to; set by the add buttons
	 * and read both when the crop returns and when the upload completes.
	 */
	private int imgNum = 1;
	/**
	 * Stays -1 if the stored user JSON cannot be parsed.
	 */
	private int userId = -1;
	/**
	 * Null until the token reply arrives with result 0; an upload started earlier passes whatever
	 * value it holds at that moment.
	 */
	private String upToken;
    private LinearLayout cardImgPer1, cardImgPer2;
    /**
     * True when the screen was opened with existing info, which switches submit to the POST update
     * request.
     */
    private Boolean isEdit = false;
	/**
	 * uritempFile is where the crop app writes its output; startPhotoZoom sets it and the
	 * PHOTO_CLIP branch reads it back.
	 */
	private Uri uritempFile, contentUri;
	private  static final int PHOTO_TK = 0; // 从相册中选择
	private static final int PHOTO_PZ = 1; // 拍照
	private static final int PHOTO_CLIP = 2; // 结果
    /**
     * Message code for the upload-token reply: 2, distinct from add_realname_num (1).
     */
    private final int tokenNum = 2;
    private UpCompletionHandler upCompletionHandler;
    private final int REQUEST_PERMISSIONS = 1001;
    /**
     * Set from the permission check; only the gallery button consults it.
     */
    private boolean hasPremission = false;
    /**
     * Sets up the screen and every listener. Field values set here (imgNum, uritempFile,
     * img1/img2) are the only link between the click handlers, the activity-result callback and
     * the upload callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.real_name_testify);
        //得到接口的baseUrl
        this.baseUrl = getResources().getString(R.string.baseurl);
        this.appkey = getResources().getString(R.string.appkey);
        // initial() must run after baseUrl and appkey are read, because it builds the token
        // request URL from them, and before the prefill below, because it binds the views used
        // there.
        initial();
        initPermission();
        Bundle bundle =  this.getIntent().getExtras();
        try{
			// A non-empty "info_data" means edit mode. Name and number are locked because the
			// update request sends only images and the record id.
			if(!"".equals(bundle.getString("info_data"))){
			    realNameInfo= new JSONObject(bundle.getString("info_data"));
				get_name.setText(realNameInfo.optString("realname"));
                get_card_num.setText(realNameInfo.optString("idcard"));
                get_name.setEnabled(false);
                get_card_num.setEnabled(false);
                isEdit = true;
                // img2 is loaded only when img1 is non-empty, so a stored record shows either both
                // sides or neither.
                if(!realNameInfo.optString("img1").equals("")) {
                    this.img1 = realNameInfo.optString("img1");
                    idCardImgClose1.setVisibility(View.VISIBLE);
                    addCardImg1.setVisibility(View.GONE);
                    Picasso.with(this).load(realNameInfo.optString("img1")).into(cardImg1);
                    this.img2 = realNameInfo.optString("img2");
                    idCardImgClose2.setVisibility(View.VISIBLE);
                    addCardImg2.setVisibility(View.GONE);
                    Picasso.with(this).load(realNameInfo.optString("img2")).into(cardImg2);
                }
			}else{
                isEdit = false;
            }
		}catch (JSONException e1){
			e1.printStackTrace();
		}
        finish_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(canSave) {
                    canSave = false;
                    String name = get_name.getText().toString();
                    String card_num = get_card_num.getText().toString();
                    if (name.equals("")) {
                        UiUtils.showToast(RealNameTestify.this, "请输入姓名");
                        canSave = true;
                    } else if (card_num.equals("")) {
                        UiUtils.showToast(RealNameTestify.this, "请输入身份证号码");
                        canSave = true;
                    } else if(!is18ByteIdCard(card_num)){
                        UiUtils.showToast(RealNameTestify.this, "身份证号码格式错误，请重新输入");
                        canSave = true;
                    } else if (card_num.length() == 18) {
                        responseCard = new StringBuilder();
                        // Accepts both images or neither; exactly one image is rejected with a
                        // toast.
                        if(!img1.equals("") && !img2.equals("") || img1.equals("") && img2.equals("")) {
                            if(isEdit) {
                                // An update sends only the images and realNameInfo's "id" to the
                                // /v1.5 path with POST. A new record below uses PUT on /user/auth
                                // with the name, with its spaces removed, and the ID number. Both
                                // send every value through encodeParam.
                                UiUtils.sendHttpRequest(baseUrl + "/v1.5/user/auth?userId=" + userId +"&img2="+encodeParam(img2)+"&img1="+encodeParam(img1)+"&id="+realNameInfo.optInt("id")+"&appkey=" + encodeParam(appkey) + "&token=" + encodeParam(token), add_realname_num, "POST", responseCard, myHandler);
                            }else{
                                UiUtils.sendHttpRequest(baseUrl + "/user/auth?userId=" + userId + "&realname=" + encodeParam(name.replace(" ","")) + "&img2=" + encodeParam(img2) + "&img1=" + encodeParam(img1) + "&idcard=" + encodeParam(card_num) + "&appkey=" + encodeParam(appkey) + "&token=" + encodeParam(token), add_realname_num, "PUT", responseCard, myHandler);
                            }
                        }else{
                            canSave = true;
                            UiUtils.showToast(RealNameTestify.this, "请完善身份证正反面照片");
                        }
                    } else {
                        canSave = true;
                    }
                }
            }
        });
        back_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The empty listener makes the chooser overlay clickable, so taps on its background are
        // consumed instead of reaching the views beneath it.
        selCardImgWay.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });
        card_take_photo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selCardImgWay.setVisibility(View.GONE);
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= 24) {
                    camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    contentUri = FileProvider.getUriForFile(RealNameTestify.this,
                            "com.lanvelix.baizhuang.fileProvider",
                            new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
                    camera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                } else {
                    Uri mImageCaptureUri =
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
                    camera.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);
                }
                startActivityForResult(camera, PHOTO_PZ);
            }
        });
        card_take_img.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selCardImgWay.setVisibility(View.GONE);
                // Without the permission flag the user is sent to the app's settings page instead
                // of the gallery.
                if(!hasPremission) {
                    UiUtils.showToast(RealNameTestify.this,"请在权限中开启存储权限，否则应用将无法使用");
                    Intent intent = UiUtils.getAppDetailSettingIntent(RealNameTestify.this);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, PHOTO_TK);
                }
            }
        });
        close_img_sel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selCardImgWay.setVisibility(View.GONE);
            }
        });
        idcard_img_exp.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RealNameTestify.this,RealNameImgExp.class);
                startActivity(intent);
            }
        });
        addCardImg1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // imgNum is set before the chooser opens so the later crop and upload land in the
                // front-side slot; the second button does the same for slot 2.
                imgNum = 1;
                selCardImgWay.setVisibility(View.VISIBLE);
            }
        });
        addCardImg2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                imgNum = 2;
                selCardImgWay.setVisibility(View.VISIBLE);
            }
        });
        idCardImgClose1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Clearing the URL to "" is what makes the submit check treat this side as missing
                // again.
                img1 = "";
                addCardImg1.setVisibility(View.VISIBLE);
                cardImg1.setImageBitmap(null);
                idCardImgClose1.setVisibility(View.GONE);
            }
        });
        idCardImgClose2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                img2 = "";
                addCardImg2.setVisibility(View.VISIBLE);
                cardImg2.setImageBitmap(null);
                idCardImgClose2.setVisibility(View.GONE);
            }
        });
        // Runs when Qiniu finishes an upload. The slot is chosen by imgNum at completion time, so
        // it goes to whichever add button was tapped last. The stored URL is a fixed prefix plus
        // the "hash" field of the response.
        this.upCompletionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info,
                                 JSONObject response) {
                // 调用qiniu接口验证是否上传成功
                boolean ok = info.isOK();
                try {
                    if (ok) {
                        cardImgPer1.setVisibility(View.GONE);
                        cardImgPer2.setVisibility(View.GONE);
                        if(imgNum == 1) {
                            img1 = "http://img.cdn.example/" + response.getString("hash");
                            idCardImgClose1.setVisibility(View.VISIBLE);
                            addCardImg1.setVisibility(View.GONE);
                        }else{
                            img2 = "http://img.cdn.example/" + response.getString("hash");
                            idCardImgClose2.setVisibility(View.VISIBLE);
                            addCardImg2.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    ok = false;
                }
                if (!ok) {
                    cardImgPer1.setVisibility(View.GONE);
                    cardImgPer2.setVisibility(View.GONE);
                    UiUtils.showToast(RealNameTestify.this, "图片上传失败，请重试");
                }
            }
        };
    }

    /**
     * Receives the completion messages of UiUtils.sendHttpRequest. msg.what is the code passed
     * with each request, and the reply text is read from the matching StringBuilder.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case add_realname_num:
                    try {
                        String data = responseCard.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // canSave is re-enabled once any reply parses, whatever the result. If the
                        // reply is not valid JSON, the catch below re-enables it.
                        canSave = true;
                        // Result 0 is success. If the "turnMessage" preference marks the screen as
                        // opened from the personal-info page, the screen also sets "isAddNewName"
                        // and finishes with result code 4; otherwise it finishes with 5.
                        if (result == 0) {
                            SharedPreferences sp = getSharedPreferences("turnMessage", 0);
                            boolean isFromPersonMessage = sp.getBoolean("isFromPersonMessage", false);
                            if (isFromPersonMessage) {
                                SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                                SharedPreferences.Editor editor = myPre.edit();
                                editor.putBoolean("isAddNewName", true);
                                editor.commit();
                                Intent intent = new Intent();
                                intent.putExtra("data", "");
                                setResult(4, intent);
                                finish();
                            } else {
                                Intent intent = new Intent();
                                intent.putExtra("data", "");
                                setResult(5, intent);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putBoolean("isFromPersonMessage", false);
                                editor.commit();
                                finish();
                            }
                        } else if (result == 3){
                            UiUtils.showToast(RealNameTestify.this, "您已添加该实名信息");
                        } else {
                            UiUtils.showToast(RealNameTestify.this, "认证失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        canSave = true;
                        UiUtils.showToast(RealNameTestify.this, "认证失败");
                    }
                    break;
                case tokenNum:
                    try {
                        String data = responseToken.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // Only result 0 stores a token; any other reply leaves upToken unchanged.
                        if (result == 0) {
                            upToken = jsonObject.getString("uploadToken");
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
     * Requests camera and both storage permissions in one call. The flag is set immediately only
     * when the camera permission is already held; otherwise onRequestPermissionsResult sets it.
     */
    private  void initPermission(){
        String permissions[] = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,};
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            } else {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
            }
        } else {
            // Have permission, do the thing!
            hasPremission = true;

        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // Only grantResults[0], the camera entry and first in the requested array, decides
                // the flag.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pick, capture or crop results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PHOTO_TK:
                    // The gallery's content URI goes straight to the crop step.
                    startPhotoZoom(data.getData());
                    break;

                case PHOTO_PZ:
                    Uri pictur;
                    // On API 24+ the content URI for temp.jpg is built again, so it survives the
                    // activity being recreated meanwhile.
                    if (Build.VERSION.SDK_INT >= 24) {
                        pictur = FileProvider.getUriForFile(this,
                                "com.lanvelix.baizhuang.fileProvider",
                                new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
                    } else {
                        pictur = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/temp.jpg"));
                    }
                    startPhotoZoom(pictur);
                    break;

                case PHOTO_CLIP:
                    Bitmap bitmap = null;
                    try {
                        // Reads the cropped image from uritempFile, written by the crop app in
                        // startPhotoZoom, and saves it under the cache dir's "Pic" folder with a
                        // millisecond timestamp name. The file keeps a .png name although the
                        // bitmap is written as JPEG at quality 100.
                        bitmap = BitmapFactory.decodeStream(this.getContentResolver().openInputStream(this.uritempFile));
                        String imgpath = getCacheDir().getPath() + "/Pic";
                        File picDir = new File(imgpath);
                        picDir.mkdirs();
                        long nowMillis = System.currentTimeMillis();
                        File cropFile = new File(picDir.toString() + "/" + nowMillis + ".png");
                        OutputStream out = new FileOutputStream(cropFile.getPath());
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        // Shows the crop in the current slot and reveals that slot's progress
                        // view, which upCompletionHandler hides again.
                        if(imgNum == 1){
                            cardImg1.setImageBitmap(bitmap);
                            cardImgPer1.setVisibility(View.VISIBLE);
                        }else{
                            cardImg2.setImageBitmap(bitmap);
                            cardImgPer2.setVisibility(View.VISIBLE);
                        }
                        final String pathOut = cropFile.getPath();
                        // Compression and upload run off the UI thread. The cache file is deleted
                        // once its bytes are compressed, with arguments 480 by 480. Uploads over
                        // 512 KB go in 256 KB chunks, with a 10 s connect timeout and a 60 s
                        // response timeout.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                byte[] file_out = ImageUtil.compressImage(pathOut, 480, 480);
                                new File(pathOut).delete();
                                Configuration config = new Configuration.Builder().chunkSize(256 * 1024)  //分片上传时，每块的大小
                                        .putThreshhold(512 * 1024)  //启用分片上传阀值。
                                        .connectTimeout(10) //链接超时
                                        .responseTimeout(60) //服务器响应超时
                                        .zone(Zone.zone2)
                                        .build();
                                UploadManager uploadManager = new UploadManager(config);
                                // A null key leaves naming to Qiniu; the completion handler builds
                                // the URL from the returned hash.
                                String key = null;
                                uploadManager.put(file_out, key, upToken, upCompletionHandler, new UploadOptions(null, null, false,
                                        new UpProgressHandler() {
                                            public void progress(String key, double percent) {
                                            }
                                        },
                                        null));
                            }
                        }).start();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Launches the system crop activity. It asks for a 360×240 (3:2) output, written to small.jpg
     * rather than returned in the result intent, and the result comes back as PHOTO_CLIP.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("scale", true);
        // 输出图片的宽高
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 240);
        // 输出文件路径
        if(Build.VERSION.SDK_INT >= 24){
            // On API 24+ the crop writes to a separate small.jpg content URI. ClipData
            // carries the grant so the crop app may write there.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            uritempFile = FileProvider.getUriForFile(this,
                    "com.lanvelix.baizhuang.fileProvider",
                    new File(Environment.getExternalStorageDirectory(), "small.jpg"));
            intent.setClipData(ClipData.newRawUri("output",uritempFile));
        }else{
            uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, PHOTO_CLIP);
    }
    /**
     * Binds every view and reads the session token and user id from "userInfo", where "user" is a
     * JSON string with an integer "id". It then starts the upload-token request, whose reply
     * arrives in myHandler under tokenNum.
     */
    private void initial(){
    	title_name = (TextView)this.findViewById(R.id.message_title_name);
    	title_name.setText("实名认证");
    	back_btn = (ImageView)this.findViewById(R.id.message_back_btn);
        cardImgPer1 = (LinearLayout)this.findViewById(R.id.cardImgPer1);
        cardImgPer2 = (LinearLayout)this.findViewById(R.id.cardImgPer2);
        addCardImg1 = (ImageView)this.findViewById(R.id.addCardImg1);
        addCardImg2 = (ImageView)this.findViewById(R.id.addCardImg2);
        idCardImgClose1 = (ImageView)this.findViewById(R.id.idCardImgClose1);
        idCardImgClose2 = (ImageView)this.findViewById(R.id.idCardImgClose2);
        cardImg1 = (ImageView)this.findViewById(R.id.cardImg1);
        cardImg2 = (ImageView)this.findViewById(R.id.cardImg2);
    	get_name = (EditText)this.findViewById(R.id.get_real_name);
    	get_card_num = (EditText)this.findViewById(R.id.get_id_card_num);
    	finish_btn = (TextView)this.findViewById(R.id.finish_submit_btn);
    	idcard_img_exp = (TextView)this.findViewById(R.id.idcard_img_exp);
        card_take_photo = (TextView)this.findViewById(R.id.card_take_photo);
        card_take_img = (TextView)this.findViewById(R.id.card_take_img);
        close_img_sel = (TextView)this.findViewById(R.id.close_img_sel);
        selCardImgWay = (RelativeLayout)this.findViewById(R.id.selCardImgWay);
        SharedPreferences sp = this.getSharedPreferences("userInfo", 0);
        String user = (sp.getString("user",""));
    	this.token = sp.getString("token","");
		try {
			this.userId = new JSONObject(user).getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        //获取七牛的token
        responseToken = new StringBuilder();
        UiUtils.sendHttpRequest(baseUrl+"/qiniu/uploadtoken?appkey="+appkey,tokenNum,"GET",responseToken,myHandler);
    }
    /**
     * URL-encodes a query value as UTF-8, so "a b" becomes "a+b". UTF-8 support is required on
     * every Java platform, so the catch only turns a checked exception into an unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    /**
     * Matches a 6-digit area code, a year 19xx or 20xx, month 01–12, day 01–31, 3 sequence digits
     * and an optional digit or X. For example, "110101199001011234" matches, while month "13" does
     * not. Day and month are checked separately, so "0231" is accepted.
     */
    public boolean is18ByteIdCard(String idCard){
        //身份证号码的正则表达式（17位数字，末位校验码可省略）
        String regIdCard="^(\\d{6})(19|20)(\\d{2})(1[0-2]|0[1-9])(0[1-9]|[1-2][0-9]|3[0-1])(\\d{3})(\\d|X|x)?$";
        return Pattern.matches(regIdCard, idCard);
    }
}
