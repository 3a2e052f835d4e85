/*
 * Lets a user rate and review one purchased item, attach up to six pictures and submit the review
 * to the server. onCreate wires the views, loads the item from the userInfo preferences and
 * requests an upload token. Picking or replacing a picture decodes a preview and starts a
 * background upload; the completion handler then writes the resulting image URL into the list slot
 * at selPosition. Each network call runs on a worker thread that posts a message code to
 * myHandler, which parses the filled StringBuilder on the main thread. can_submit blocks
 * submitting and further picture edits while an upload is pending.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.EvaluateImgAdapter;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.EvaImgCallback;
import com.lanvelix.baizhuang.utils.ImageUtil;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callbacks add, change and delete, which the adapter is given at construction;
 * each receives the tapped view, whose R.id.tag_evaPosition tag gives a list index.
 */
public class EvaluateShow extends Activity implements EvaImgCallback {
	
	private ImageView back_btn;
	private TextView title_name;
	
	private ImageView evaluate_trade_img;
	private TextView evaluate_trade_title;
	private TextView evaluate_trade_price;
	private TextView evaluate_trade_quantity;
	
	private WrapGridView evaluate_pic_list;
	
	private TextView evaluate_submit;
	
	private RatingBar ratingBar1;
	private EditText evaluate_text;
	
	
	private RelativeLayout evalute_success_box;
	private TextView go_stroll;
	private TextView go_stroll_big;
	private TextView continue_btn;
	
	/**
	 * Code 1 comes back from the add-picture picker. Code 2 is shared by the replace-picture
	 * picker and the camera intent, and both are handled by replacing the slot at selPosition.
	 */
	private static final int REQUEST_CODE_PICK_IMAGE = 1;//相册
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;//相机
	
	/**
	 * Read from string resources in onCreate; appkey is appended to every request URL.
	 */
	private String baseUrl;
	private String appkey;
 
	/**
	 * Filled in initial from the userInfo preferences, with -1, 0 or an empty string when a key is
	 * missing; userId comes from the stored user JSON.
	 */
	private int userId;
	private int order_store_id;
	private int evaluate_goodInfoId;
	private String evaluate_goodImg;
	private String evaluate_goodPrice;
	private String evaluate_goodTitle;
	private int evaluate_goodQuantity;
	
	private EvaluateImgAdapter adapterPic;
	
	/**
	 * Message codes that sendHttpRequest posts to myHandler; each code selects which StringBuilder
	 * the handler parses.
	 */
	private final int tokenNum = 1;
	private final int submitNum = 3;
	private final int defaultNum = 4;
	
	/**
	 * One builder per request kind. response and response_token are replaced with new empty
	 * builders before their requests are sent, so old text is not parsed again.
	 */
	private StringBuilder response;
	private StringBuilder response_default;
	private StringBuilder response_token;
	/**
	 * This is the list slot the next upload result is written into. upCompletionHandler reads it
	 * when the upload finishes, not when it starts. add, change and delete refuse to run while an
	 * upload is pending, which keeps it fixed during that time.
	 */
	private int selPosition;
	
	/**
	 * Screen size in pixels from getScreenWidthAndHeight, used for the grid margin, preview
	 * scaling and compression bounds.
	 */
	private int Width;
	private int Height;
	
	/**
	 * Picture size read from EXIF by getImageWidthAndHeight; 0 when the tags are absent, and left
	 * at the previous picture's values if reading fails.
	 */
	private int ImWidth;
	private int ImHeight;
	
	/**
	 * The add-picture tile; the same instance is appended again whenever the list has room for
	 * another picture.
	 */
	private HomeNewsBean addbean;
	/**
	 * Horizontal margin chosen from the screen width; img_box_width is a quarter of the width left
	 * after it.
	 */
	private int margin;
	private int img_box_width;
	private int img_box_height;
	
	/**
	 * Picture slots shown by the grid and shared with the adapter; an entry with isAddEvaImg set
	 * is the add tile.
	 */
	private List<HomeNewsBean> imgList = new ArrayList<HomeNewsBean>();
	
	/**
	 * This is false from the moment a picture is chosen until its upload ends. A failed upload
	 * also sets it back to true.
	 */
	private boolean can_submit = true;
	/**
	 * Stays null until a token response with result 0 is parsed in myHandler.
	 */
	private String upToken;
	
	private UpCompletionHandler upCompletionHandler;
	
	/**
	 * Request code for the storage permission; hasPremission decides whether the pickers open or
	 * the settings screen is shown.
	 */
	private final int REQUEST_PERMISSIONS = 1001;
	private boolean hasPremission = false;// 有无基本权限 默认没有
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_show);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// Must run before the listeners below are attached, because it looks up the views they are
		// set on.
		this.initial();
		
		// Asks for storage write access; the answer arrives in onRequestPermissionsResult.
		this.initPermission();
		
		//返回按钮
	    back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				 finish();  
			}
	  });
	  
	    
	  // This runs when an upload ends. It fills the slot at selPosition with the CDN URL built
	  // from the returned hash. Any finished upload clears the pending flag.
	  upCompletionHandler =  new UpCompletionHandler() {
      	@Override
          public void complete(String key, ResponseInfo info, JSONObject res) {
              //res包含hash、key等信息，具体字段取决于上传策略的设置
              if(info.isOK())
              {
              	try {
              		// The same bean object is updated in place; marking it uploaded is what lets
              		// submit include its URL.
              		HomeNewsBean dealBean = imgList.get(selPosition);
              		dealBean.imgUrl = "http://img.cdn.example/"+res.getString("hash");
              		dealBean.isUpFinish = true;
              		dealBean.isAddEvaImg = false;
              		dealBean.imgBitmap = imgList.get(selPosition).imgBitmap;
              		imgList.set(selPosition, dealBean);
              		adapterPic.notifyDataSetChanged();
              		can_submit = true;
              	} catch (JSONException e) {
              		e.printStackTrace();
              	}
              }
              else if(upToken == null){
              	getUpToken();
              }
              can_submit = true;
          }
      };
	    
	    //提交评论
	    evaluate_submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				 submit();
			}
		});
		
		// An empty listener makes the box clickable, so taps on it are consumed and do nothing.
		evalute_success_box.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				 
			}
		});
		
		// Both stroll buttons start ManageFragment and close this screen; which of them is visible
		// is chosen after a successful submit.
		go_stroll.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(EvaluateShow.this,ManageFragment.class);
            	startActivity(intent);
                finish();
			}
		});
		
		go_stroll_big.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Intent intent = new Intent(EvaluateShow.this,ManageFragment.class);
            	startActivity(intent);
                finish();
			}
		});
		
		// Closes only this screen, returning to the caller with whatever result was set at submit.
		continue_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
	}
	
	//页面统计
		 @Override
	     protected void onResume() {
          super.onResume();
          // Start and end use the same page name so the analytics agent can pair them.
          TCAgent.onPageStart(this, "评价晒单");
	     }

		 @Override
		 public void onPause() {
		 super.onPause();
		 TCAgent.onPageEnd(this, "评价晒单");  
		 
          }
	
	/**
	 * Both branches send the same request. Only a permission that is already granted sets
	 * hasPremission here; otherwise the flag waits for the callback.
	 */
	private void initPermission() {
		String perms[] = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if(ContextCompat.checkSelfPermission(EvaluateShow.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
		    if (ActivityCompat.shouldShowRequestPermissionRationale(EvaluateShow.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		        ActivityCompat.requestPermissions(EvaluateShow.this, perms, REQUEST_PERMISSIONS);
		    }
		    else {
		        ActivityCompat.requestPermissions(EvaluateShow.this, perms, REQUEST_PERMISSIONS);
		    }
		}
		else{
			hasPremission = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only the storage request code is handled; an empty grantResults array counts as denied.
		switch (requestCode) {
		case REQUEST_PERMISSIONS: {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				hasPremission = true;
			}
			else {
				hasPremission = false;
			}
			return;
			}
		}
	}
	
	/**
	 * Looks up views, seeds the grid with the add tile, sizes the tiles, requests an upload token
	 * and fills the item header from preferences.
	 */
	private void initial(){
		
		//获取各个组件
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("评价晒单");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		evaluate_submit = (TextView) findViewById(R.id.evaluate_submit);
		
		evaluate_trade_img = (ImageView) findViewById(R.id.evaluate_trade_img);
		evaluate_trade_title = (TextView) findViewById(R.id.evaluate_trade_title);
		evaluate_trade_price = (TextView) findViewById(R.id.evaluate_trade_price);
		evaluate_trade_quantity = (TextView) findViewById(R.id.evaluate_trade_quantity);
		
		evalute_success_box = (RelativeLayout) findViewById(R.id.evalute_success_box);
		go_stroll = (TextView) findViewById(R.id.go_stroll);
		go_stroll_big = (TextView) findViewById(R.id.go_stroll_big);
		continue_btn = (TextView) findViewById(R.id.continue_btn);
		
		ratingBar1 = (RatingBar) findViewById(R.id.ratingBar1);
		evaluate_text = (EditText) findViewById(R.id.evaluate_text);
		
		evaluate_pic_list = (WrapGridView) findViewById(R.id.evaluate_pic_list);
		// The grid starts with only the add tile.
		addbean = new HomeNewsBean();
		addbean.isAddEvaImg = true;
		imgList.add(addbean);
		adapterPic = new EvaluateImgAdapter(EvaluateShow.this,imgList,this);
		evaluate_pic_list.setAdapter(adapterPic);
		
		getScreenWidthAndHeight();
		
		// Example: width 1080 gives margin 72 and img_box_width (1080-72)/4 = 252. Any width not
		// listed leaves margin 0, so 1200 gives 300.
		switch (Width) {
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
		img_box_width = (Width-margin)/4;
		
		// The token arrives asynchronously through myHandler case tokenNum.
		getUpToken();
		
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		order_store_id = myPre.getInt("orderStoreId", -1);
		evaluate_goodInfoId = myPre.getInt("evaluate_goodInfoId", -1);
		evaluate_goodQuantity = myPre.getInt("evaluate_goodQuantity", 0);
		evaluate_goodImg = myPre.getString("evaluate_goodImg", "");
		evaluate_goodPrice = myPre.getString("evaluate_goodPrice", "");
		evaluate_goodTitle = myPre.getString("evaluate_goodTitle", "");
		
		evaluate_trade_title.setText(evaluate_goodTitle);
		evaluate_trade_price.setText("￥"+evaluate_goodPrice);
		evaluate_trade_quantity.setText("X"+evaluate_goodQuantity);
		Picasso.with(this).load(evaluate_goodImg).into(evaluate_trade_img);
		
		
		// With the empty default the parse throws and userId stays 0.
		try {
			JSONObject user_json = new JSONObject(user);
			userId = user_json.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void submit(){
		// Runs only when no upload is pending; otherwise the user is asked to wait.
		if(can_submit){
			String content = evaluate_text.getText().toString();
			String img_text = "";
			// Each star counts 20: 4.5 stars gives the string 90.0.
			String rating = 20*ratingBar1.getRating()+"";
			// Only finished uploads are joined; the add tile and pending or failed slots are
			// skipped.
			for (int i = 0; i < imgList.size(); i++) {
				if(imgList.get(i).isAddEvaImg == false && imgList.get(i).isUpFinish){
					img_text += imgList.get(i).imgUrl+",";
				}
			}
			
			// Drops the trailing comma, so two URLs give u1,u2; with none, images is sent empty.
			if(img_text.length()>0){
				img_text = img_text.substring(0,img_text.length()-1);
			}
			else{
				img_text = "";
			}
			
			try {
				response = new StringBuilder();
				// Only the review text is URL-encoded. The reply is parsed in myHandler case
				// submitNum.
				sendHttpRequest(baseUrl+"/comment/add?userId="+userId+"&orderId="+order_store_id+"&goodinfoId="+evaluate_goodInfoId+"&content="+URLEncoder.encode(content,"UTF-8")+"&stars="+rating+"&images="+img_text+"&appkey="+appkey,submitNum,"PUT",response);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			UiUtils.showToast(this, "请等待图片上传完成");
		}
	}
	
	
	/**
	 * Without storage permission this opens the app settings instead of the picker; the picker
	 * result returns as request code 1.
	 */
	protected void addImageFromAlbum()
	{
		if (!hasPremission) {
			UiUtils.showToast(this, "请在权限中开启存储权限，否则应用将无法使用");
			Intent intent = UiUtils.getAppDetailSettingIntent(this);
			startActivity(intent);
		}else
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
		}
	}
	
	/**
	 * Same checks as addImageFromAlbum, but the result returns as request code 2, so
	 * onActivityResult replaces the slot at selPosition instead of appending.
	 */
	protected void changeImageFromAlbum()
	{
		if (!hasPremission) {
			UiUtils.showToast(this, "请在权限中开启存储权限，否则应用将无法使用");
			Intent intent = UiUtils.getAppDetailSettingIntent(this);
			startActivity(intent);
		}else
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA);
		}
	}	
	
	
	/**
	 * Starts the camera only when external storage is mounted; its result also arrives as request
	 * code 2.
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED)){
			Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		}else{
			UiUtils.showToast(getApplicationContext(), "请确认已经插入SD卡");
		}
	} 
	
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result with null data is ignored, and can_submit keeps its value.
        if (requestCode == REQUEST_CODE_PICK_IMAGE || requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
            if (requestCode ==REQUEST_CODE_PICK_IMAGE && data != null) {
            	Uri uri = data.getData();
                final String path = getImagePath(uri);
                final Bitmap bm = getImageByScaleSize(path);
                
                // Set before the upload starts, so submit, add, change and delete all wait for the
                // completion handler.
                can_submit = false;
                
            	HomeNewsBean bean = new HomeNewsBean();
            	bean.isAddEvaImg = false;
            	bean.isUpFinish = false;
            	bean.imgBitmap = bm;
        		// The last entry is taken as the add tile: [b1, add] becomes [b1, b2, add], and
        		// the new bean sits at the tile's old index, which add stored in selPosition.
        		// After the sixth picture the tile is not appended again, so the list holds at
        		// most six pictures.
        		imgList.remove(imgList.size()-1);
        		imgList.add(bean);
        		if(imgList.size()<6){
        			imgList.add(addbean);
        		}
        		
        		adapterPic.notifyDataSetChanged();
        		// Compression and upload run off the main thread; the outcome comes back only
        		// through upCompletionHandler.
        		new Thread(new Runnable(){
						@Override
						public void run()
						{
							byte[] outFile = ImageUtil.compressImage(path, Width, Height);
							Configuration config = new Configuration.Builder()
							    .chunkSize(256 * 1024)  //分片上传时，每片的大小
							    .putThreshhold(512 * 1024)  // 启用分片上传阀值
							    .connectTimeout(10) // 链接超时，单位秒
							    .responseTimeout(60) // 服务器响应超时，单位秒
							    .zone(Zone.zone2) // 设置七牛云存储的实际区域
								.build();
							UploadManager uploadManager = new UploadManager(config);
							// No key is sent; the stored URL is built later from the hash in the
							// response.
							String key = null;
							uploadManager.put(outFile, key, upToken,upCompletionHandler, new UploadOptions(null, null, false,
								new UpProgressHandler(){
									public void progress(String key, double percent){
									}
								}, null));
							
							}
        			}).start();
        	}
            else if(requestCode == REQUEST_CODE_CAPTURE_CAMEIA && data != null){
            	Uri uri = data.getData();
                final String path = getImagePath(uri);
                final Bitmap bm = getImageByScaleSize(path);
                
                can_submit = false;
                
            	// Reuses the existing slot. Its old imgUrl is kept, but isUpFinish false keeps it
            	// out of submit until the new upload finishes.
            	HomeNewsBean dealBean = imgList.get(selPosition);
            	dealBean.imgUrl = imgList.get(selPosition).imgUrl;
            	dealBean.isUpFinish = false;
            	dealBean.isAddEvaImg = false;
            	dealBean.imgBitmap = bm;
        		imgList.set(selPosition,dealBean);
        		
        		adapterPic.notifyDataSetChanged();
        		new Thread(new Runnable(){
        				@Override
						public void run()
						{
						        
        						byte[] outFile = ImageUtil.compressImage(path, Width, Height);
								Configuration config = new Configuration.Builder()
								    .chunkSize(256 * 1024)  //分片上传时，每片的大小
								    .putThreshhold(512 * 1024)  // 启用分片上传阀值
								    .connectTimeout(10) // 链接超时，单位秒
								    .responseTimeout(60) // 服务器响应超时，单位秒
								    .zone(Zone.zone2) // 设置七牛云存储的实际区域
									.build();
								UploadManager uploadManager = new UploadManager(config);
								String key = null;
								uploadManager.put(outFile, key, upToken,upCompletionHandler, new UploadOptions(null, null, false,
									new UpProgressHandler(){
										public void progress(String key, double percent){
											System.out.println(key+":----- "+percent);
											

										}
									}, null));//上传
									
							}
        				}).start();
            }
        }
	}
	
	/**
	 * Reads the display size in pixels into Width and Height.
	 */
	private void getScreenWidthAndHeight()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
		        .getMetrics(dm);
		Width = dm.widthPixels;
		Height = dm.heightPixels;

		}

	private void getImageWidthAndHeight(String path) {
		try {
			ExifInterface exifInterfece = new ExifInterface(path);
			ImWidth = exifInterfece.getAttributeInt(
					ExifInterface.TAG_IMAGE_WIDTH, 0);
			ImHeight = exifInterfece.getAttributeInt(
					ExifInterface.TAG_IMAGE_LENGTH, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Sample size from the length of the two rounded ratios: a 4000x3000 picture on a 1080x1920
     * screen gives ratios 4 and 2, and sqrt(20)+0.5 truncates to 4.
     */
    public Bitmap getImageByScaleSizeByTec(String path){
    	getImageWidthAndHeight(path);
    	int WidthScaleSize = (int) (ImWidth*1.0f/Width*1.0f+0.5f);
    	int HeightScaleSize = (int) (ImHeight*1.0f/Height*1.0f+0.5f);
    	int scaleSize = (int) (Math.sqrt(WidthScaleSize*WidthScaleSize + HeightScaleSize*HeightScaleSize)+0.5);
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scaleSize;
    	Bitmap bitmap = BitmapFactory.decodeFile(path,options);
    	return bitmap;
    }
	
    /**
     * Sample size from the side that exceeds the screen: 4000x3000 on 1080x1920 gives
     * (int)(3.70+0.5) = 4, and 3000x4000 gives (int)(2.08+0.5) = 2.
     */
    public Bitmap getImageByScaleSize(String path){  
        BitmapFactory.Options options = new BitmapFactory.Options(); 
        int scaleSize;
        getImageWidthAndHeight(path);
        if(ImWidth > ImHeight && ImWidth > Width){
        	scaleSize = (int) (ImWidth*1.0f/Width+0.5f);
        }
        else if(ImHeight > ImWidth && ImHeight > Height){
        	scaleSize = (int) (ImHeight*1.0f/Height+0.5f);
        }
        else{
        	// The summed ratios are rounded, then halved by integer division: 800x600 on 1080x1920
        	// gives (int)(0.74+0.31+0.5) = 1, then 1/2 = 0, which BitmapFactory treats as 1.
        	scaleSize = (int) ((ImWidth*1.0f/Width+ImHeight*1.0f/Height+0.5f))/2;
    		}
        options.inSampleSize = scaleSize;
        Bitmap bitmap2 = BitmapFactory.decodeFile(path, options); 
        return bitmap2;  
	}
	

	/**
	 * Resolves a picked URI to a file path through the media DATA column; returns an empty string
	 * when there is no row or no such column.
	 */
	private String getImagePath(Uri uri) {
		String imagePath = "";
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			// This reads the data column of the media row as the file path.
			int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (dataIndex >= 0) {
				imagePath = cursor.getString(dataIndex);
			}
		}else if(cursor==null){
        	// Without a cursor, the URI text after its first seven characters is used as the path.
        	imagePath = uri.toString().substring(7, uri.toString().length());
        }
		if (cursor != null) {
			cursor.close();
		}
		return imagePath;
	}
	
	/**
	 * Each call sends a fresh empty builder, which the handler's tokenNum case reads.
	 */
	private void getUpToken(){
		response_token = new StringBuilder();
		sendHttpRequest(baseUrl+"/qiniu/uploadtoken?appkey="+appkey,tokenNum,"GET",response_token);
	}
	
	/**
	 * This runs the request on a new thread and appends the body to the given builder. It then
	 * posts num to myHandler, so the builder is read on the main thread only after it is complete.
	 * On a failure num is still posted, and the handler finds the builder empty or incomplete.
	 */
	public void sendHttpRequest(final String address,final int num,final String way,final StringBuilder response) {   
    new Thread(new Runnable() {   
        @Override   
        public void run() {   
            HttpURLConnection connection = null;   
            try {   
                URL url = new URL(address);   
                connection = (HttpURLConnection) url.openConnection();   
                // way is the HTTP method: GET for the token and PUT for submit. Both time out
                // after 8 seconds.
                connection.setRequestMethod(way);   
                connection.setConnectTimeout(8000);   
                connection.setReadTimeout(8000);   
                connection.connect();
                // An error status makes getInputStream throw, which takes the catch path.
                InputStream in = connection.getInputStream();   
                BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8")); 
                String line;   
                // Lines are joined without separators, so a multi-line JSON body still parses as
                // one string.
                while ((line = reader.readLine()) != null) {   
                    response.append(line);   
                }
                Message message = new Message();
                message.what = num;
                myHandler.sendMessage(message); 
            } catch (Exception e) {   
                // 请求失败时也通知界面，由界面处理空或不完整的结果
                myHandler.sendEmptyMessage(num);
            } finally {   
                if (connection != null) {   
                    connection.disconnect();   
                }   
            }   
        }   
    }).start();   
}

	@Override
	public void delete(View v) {
		// Refused while an upload is pending, because removing an entry would shift the slot that
		// selPosition points at.
		if(!can_submit){
			UiUtils.showToast(this, "请等待图片上传完毕");
			return;
		}
		selPosition = (Integer) v.getTag(R.id.tag_evaPosition);
		imgList.remove(selPosition);
		int imgs = 0;
		for (int i = 0; i < imgList.size(); i++) {
			if(imgList.get(i).isAddEvaImg == false){
				imgs++;
			}
		}
		// Five pictures after a removal means the list was full with no tile, so the tile is
		// appended again: six pictures minus one gives five.
		if(imgs == 5){
			imgList.add(addbean);
		}
		adapterPic.notifyDataSetChanged();
	}

	@Override
	public void add(View v) {
		if(can_submit){
			// Records the tapped index before the picker opens; onActivityResult and the upload
			// handler both use it.
			selPosition = (Integer) v.getTag(R.id.tag_evaPosition);
			addImageFromAlbum();
		}else{
			UiUtils.showToast(this, "请等待图片上传完毕");
		}
	}
	
	@Override
	public void change(View v) {
		if(can_submit){
			// The replacement picture and its upload result both go into this slot.
			selPosition = (Integer) v.getTag(R.id.tag_evaPosition);
			changeImageFromAlbum();
		}else{
			UiUtils.showToast(this, "请等待图片上传完毕");
		}
	}
	
	/**
	 * Created on the main thread, so each case touches views safely. A malformed reply is only
	 * logged, except for submit, which reports failure.
	 */
	private Handler myHandler = new Handler(){   
    public void handleMessage(Message msg) {   
        switch (msg.what) {   
         case tokenNum:
         	try {
				String response_token_string = response_token.toString();
				JSONObject obj_token = new JSONObject(response_token_string);
				int result_token = obj_token.optInt("result");
				if(result_token==0){
					upToken = obj_token.getString("uploadToken");
				}
         	} catch (JSONException e) {
         		e.printStackTrace();
         	}
         break;
         
         case submitNum:
        	 try {
        		 String response_string = response.toString();
        		 JSONObject response_json = new JSONObject(response_string);
        		 int result = response_json.optInt("result");
        		 if(result == 0){
        			UiUtils.showToast(EvaluateShow.this, "提交成功");
        			// Result code 4 carries isEvaluate yes and the item id back to the starting
        			// screen.
        			Intent result_data = new Intent();
        			result_data.putExtra("isEvaluate", "yes");
        			result_data.putExtra("goodId", evaluate_goodInfoId);
     		        setResult(4,result_data); 
        			evalute_success_box.setVisibility(View.VISIBLE);
        			SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        			boolean isLastOneEvaluate = myPre.getBoolean("isLastOneEvaluate", false);
        			
        			// When the preference says this was the last item to review, only the large
        			// stroll button is shown; otherwise the user can stroll or continue.
        			if(isLastOneEvaluate){
        				go_stroll_big.setVisibility(View.VISIBLE);
        				go_stroll.setVisibility(View.GONE);
        				continue_btn.setVisibility(View.GONE);
        			}
        			else{
        				go_stroll_big.setVisibility(View.GONE);
        				go_stroll.setVisibility(View.VISIBLE);
        				continue_btn.setVisibility(View.VISIBLE);
        			}
        			
        			SharedPreferences.Editor editor = myPre.edit();
        			// The flag is cleared after use, so a later review shows the two-button layout
        			// unless the flag is set again.
        			editor.putBoolean("isLastOneEvaluate", false);
        			editor.commit();
        		 }
        		 else{
        			 UiUtils.showToast(EvaluateShow.this, "提交失败");
        		 }
        		 
        	 } catch (JSONException e) {
        		 e.printStackTrace();
        		 UiUtils.showToast(EvaluateShow.this, "提交失败");
        	 }
        	 break;
         
         case defaultNum:
          	try {
				// Fills the review box with the server's defaultCommit text when result is 0.
				String response_default_string = response_default.toString();
				JSONObject obj_default = new JSONObject(response_default_string);
				int result_default = obj_default.optInt("result");
				if(result_default==0){
					JSONObject data_default = obj_default.getJSONObject("data");
					String default_comment = data_default.getString("defaultCommit");
					evaluate_text.setText(default_comment);
				}
          	} catch (JSONException e) {
          		e.printStackTrace();
          	}
          break;
        }
    }
};
	
}
