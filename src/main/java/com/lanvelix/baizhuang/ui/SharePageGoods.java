/*
 * Builds a shareable product card from the JSON stored under "proData" in the "proInfo"
 * preferences, and lets the user save it, send it to a WeChat chat or timeline, or post it to
 * Weibo. Every export first hides the close and price-change controls, then draws the
 * share_content layout into a bitmap with createViewBitmap. The save and WeChat paths write a
 * timestamped PNG under the external "gangyan" folder, and the WeChat paths pass it to WeChat
 * through an ACTION_SEND intent. The Weibo path hands the bitmap and the first explanation line to
 * WbShareHandler, whose result returns through onNewIntent and the WbShareCallback methods. The
 * price button opens SharePriceChange and shows the price it returns.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.SharePicAdapter;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePageGoods extends Activity implements WbShareCallback{
	private ImageView share_save_img,share_to_weixin_btn,share_to_pengyouquan_btn,share_to_weibo_btn,close_share,share_pro_img;
	private TextView share_change_price_btn;
	private JSONObject proObj;
	private SharedPreferences myProPre;
	/**
	 * Holds at most four product image URLs, filled once by initial() and shown through
	 * SharePicAdapter.
	 */
	List<HomeNewsBean> realPhotoList = new ArrayList<HomeNewsBean>();
	/**
	 * Stays empty until initial() reads the first explanation line, which becomes both the card
	 * text and the Weibo text.
	 */
	private String explains = "";
	private TextView share_pro_title,share_pro_explains,share_pro_price;
	private WrapGridView proDetail_pic_list;
	SharedPreferences mySystemPre;
	private String systemSet;
	/**
	 * Remains null when the stored "systemSet" string is empty or is not valid JSON.
	 */
	private JSONObject systemSetObj;
	private WbShareHandler shareHandler;
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://redirect.example:9090/";
	private static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";
	/**
	 * The layout whose pixels become every saved or shared image.
	 */
	private RelativeLayout share_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_page_goods);
		mySystemPre = getSharedPreferences("mySystemPre", MODE_PRIVATE);
		systemSet = mySystemPre.getString("systemSet", "");
		if(systemSet.length()!=0){
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Must run before the listeners below are attached, since they dereference the views that
		// initial() looks up.
		initial();
		//将应用的appId注册到微信
		regToWx();
		regToWb();
		share_save_img.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Hiding these controls before drawing keeps them out of the captured image.
				close_share.setVisibility(View.GONE);
				share_change_price_btn.setVisibility(View.GONE);
				String sdCardDir = Environment.getExternalStorageDirectory()
						+ "/gangyan/";
				File dirFile = new File(sdCardDir);
				// 检查目录是否存在
				if (!dirFile.exists()) {
					dirFile.mkdirs(); // 不存在，创建目录
				}
				// When storage is not mounted, nothing is written and the two controls stay
				// hidden.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Calendar now = new GregorianCalendar();
					SimpleDateFormat simpleDate = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.getDefault());
					// The pattern yields a 14-digit name from year to second, so two saves within
					// the same second share a name and the second overwrites the first.
					String fileName = simpleDate.format(now.getTime());
					Bitmap bitmap = createViewBitmap(share_content);
					try {
						// The controls are restored as soon as the bitmap exists, because the
						// capture no longer needs them hidden.
						close_share.setVisibility(View.VISIBLE);
						share_change_price_btn.setVisibility(View.VISIBLE);
						File file = new File(sdCardDir, fileName + ".png");
						FileOutputStream out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						Uri uri;
						if(Build.VERSION.SDK_INT>=24){
							uri = FileProvider.getUriForFile(SharePageGoods.this, "com.lanvelix.baizhuang.fileProvider", file);
						}else{
							uri = Uri.fromFile(file);
						}
						UiUtils.showToast(SharePageGoods.this, "图片已经保存到手机");
						// The media-scan broadcast makes the gallery index the new PNG.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								Uri.fromFile(file)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		share_to_weixin_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close_share.setVisibility(View.GONE);
				share_change_price_btn.setVisibility(View.GONE);
				String sdCardDir = Environment.getExternalStorageDirectory()
						+ "/gangyan/";
				File dirFile = new File(sdCardDir);
				// 检查目录是否存在
				if (!dirFile.exists()) {
					dirFile.mkdirs(); // 不存在，创建目录
				}
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Calendar now = new GregorianCalendar();
					SimpleDateFormat simpleDate = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.getDefault());
					String fileName = simpleDate.format(now.getTime());
					Bitmap bitmap = createViewBitmap(share_content);
					try {
						File file = new File(sdCardDir, fileName + ".png");
						FileOutputStream out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						Uri uri;
						if(Build.VERSION.SDK_INT>=24){
							uri = FileProvider.getUriForFile(SharePageGoods.this, "com.lanvelix.baizhuang.fileProvider", file);
						}else{
							uri = Uri.fromFile(file);
						}
						close_share.setVisibility(View.VISIBLE);
						share_change_price_btn.setVisibility(View.VISIBLE);
						Intent shareIntent = new Intent();
						// The explicit component sends the image straight to WeChat's chat-share
						// screen, even though it is wrapped in a chooser.
						ComponentName comp = new ComponentName("com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareImgUI");
						shareIntent.setComponent(comp);
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						shareIntent.setType("image/*");
						startActivity(Intent.createChooser(shareIntent, "分享图片"));
						// Finishing right after launch means the user returns to the previous
						// screen, not this card.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		share_to_weibo_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				close_share.setVisibility(View.GONE);
				share_change_price_btn.setVisibility(View.GONE);
				// This path writes no file: getImageObj renders the bitmap in memory, and the
				// controls stay hidden until onResume.
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.imageObject = getImageObj();
				weiboMessage.textObject = getTextObj(explains);
				shareHandler.shareMessage(weiboMessage,false);
			}

		});
		share_to_pengyouquan_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close_share.setVisibility(View.GONE);
				share_change_price_btn.setVisibility(View.GONE);
				String sdCardDir = Environment.getExternalStorageDirectory()
						+ "/gangyan/";
				File dirFile = new File(sdCardDir);
				// 检查目录是否存在
				if (!dirFile.exists()) {
					dirFile.mkdirs(); // 不存在，创建目录
				}
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Calendar now = new GregorianCalendar();
					SimpleDateFormat simpleDate = new SimpleDateFormat(
							"yyyyMMddHHmmss", Locale.getDefault());
					String fileName = simpleDate.format(now.getTime());
					Bitmap bitmap = createViewBitmap(share_content);
					try {
						File file = new File(sdCardDir, fileName + ".png");
						FileOutputStream out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						Uri uri;
						if(Build.VERSION.SDK_INT>=24){
							uri = FileProvider.getUriForFile(SharePageGoods.this, "com.lanvelix.baizhuang.fileProvider", file);
						}else{
							uri = Uri.fromFile(file);
						}
						close_share.setVisibility(View.VISIBLE);
						share_change_price_btn.setVisibility(View.VISIBLE);
						Intent shareIntent = new Intent();
						ComponentName comp = new ComponentName("com.tencent.mm",
								"com.tencent.mm.ui.tools.ShareToTimeLineUI");
						shareIntent.setComponent(comp);
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
						shareIntent.setType("image/*");
						startActivity(Intent.createChooser(shareIntent, "分享图片"));
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		close_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		share_change_price_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SharePageGoods.this,SharePriceChange.class);
				// Request code 1 pairs with result code 2, which SharePriceChange sets on confirm.
				startActivityForResult(intent, 1);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling in SharePriceChange sets no result, so the shown price stays unchanged; an
		// input of "12" parses to 12.0 and displays "￥ 12.0".
		if(requestCode == 1 && resultCode == 2){
			String content = data.getStringExtra("data");
			double price = Double.parseDouble(content);
			share_pro_price.setText("￥ "+price);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restores the controls whenever the screen comes back, for example after the Weibo path,
		// which never restores them itself.
		close_share.setVisibility(View.VISIBLE);
		share_change_price_btn.setVisibility(View.VISIBLE);
	}
	/**
	 * Binds the views, then fills the card from the stored product JSON. With more than one image
	 * it shows up to four in the grid; otherwise Picasso loads image 0. An empty or malformed
	 * "proData" throws JSONException, which is caught, leaving the card unfilled.
	 */
	private void initial() {
		share_to_weixin_btn = (ImageView)findViewById(R.id.share_to_weixin_btn);
		share_to_weibo_btn = (ImageView)findViewById(R.id.share_to_weibo_btn);
		close_share = (ImageView)findViewById(R.id.close_share);
		share_save_img = (ImageView)findViewById(R.id.share_save_img);
		share_to_pengyouquan_btn = (ImageView)findViewById(R.id.share_to_pengyouquan_btn);
		share_pro_img = (ImageView)findViewById(R.id.share_pro_img);
		share_pro_title = (TextView)findViewById(R.id.share_pro_title);
		share_change_price_btn = (TextView)findViewById(R.id.share_change_price_btn);
		share_pro_explains = (TextView)findViewById(R.id.share_pro_explains);
		share_pro_price = (TextView)findViewById(R.id.share_pro_price);
		share_content = (RelativeLayout)findViewById(R.id.share_content);
		myProPre = getSharedPreferences("proInfo", MODE_PRIVATE);
		proDetail_pic_list = (WrapGridView)findViewById(R.id.proDetail_pic_list);
		String proData = myProPre.getString("proData", "");
		try {
			proObj = new JSONObject(proData);
			JSONArray realPhotos = proObj.optJSONObject("goodinfo").optJSONArray("goodimages");
			if(realPhotos.length()>1){
				share_pro_img.setVisibility(View.GONE);
				proDetail_pic_list.setVisibility(View.VISIBLE);
				int l = 0;
				// Caps the grid: six images give four cells, three give three.
				if(realPhotos.length()>4){
					l = 4;
				}else{
					l = realPhotos.length();
				}
				for(int i=0;i<l;i++){
					HomeNewsBean newsBean = new HomeNewsBean();
					// An entry that fails to read still adds a bean, with no URL set.
					try {
						newsBean.proDetailRealImgUrl = realPhotos.getString(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					realPhotoList.add(newsBean);
				}
				SharePicAdapter adapterRealPic = new SharePicAdapter(
						SharePageGoods.this, realPhotoList,proDetail_pic_list);
				proDetail_pic_list.setAdapter(adapterRealPic);
			}else{
				share_pro_img.setVisibility(View.VISIBLE);
				proDetail_pic_list.setVisibility(View.GONE);
				// Both a one-image and a zero-image array take this branch; with zero images
				// getString(0) throws, and the catch skips the title, text and price below.
				Picasso.with(SharePageGoods.this)
				.load(proObj.optJSONObject("goodinfo").optJSONArray("goodimages").getString(0))
				.into(share_pro_img);
			}
			
			share_pro_title.setText(proObj.optJSONObject("goodinfo").optString("title"));
			// Only the first explanation line is used.
			explains = proObj.optJSONObject("goodinfo").optJSONArray("explains").getString(0);
			share_pro_explains.setText(explains);
			// optDouble returns NaN for a missing or non-numeric price, which displays as "￥ NaN".
			share_pro_price.setText("￥ "+proObj.optJSONObject("goodinfo").optDouble("price"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Captures the card's current on-screen state as the Weibo image, so callers must hide the
	 * controls first.
	 */
	private ImageObject getImageObj(){
		ImageObject imageObject = new ImageObject();
		Bitmap bitmap = createViewBitmap(share_content);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}
	private TextObject getTextObj(String text){
		TextObject textObject = new TextObject();
		textObject.text = text;
		return textObject;
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
		shareHandler.doResultIntent(intent, this);
	}
	@Override
	public void onWbShareSuccess() {
		UiUtils.showToast(this, "分享到微博成功~");
		finish();
	}
	@Override
	public void onWbShareFail() {
		UiUtils.showToast(this, "对不起，分享失败~");
	}

	@Override
	public void onWbShareCancel() {
	}

	private IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Creates the IWXAPI that shareToWeChat sends through.
	 */
	private void regToWx() {
		api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
	}
	/**
	 * The handler must exist and be registered before shareMessage or doResultIntent is called, so
	 * it is created in onCreate.
	 */
	private void regToWb() {
		shareHandler = new WbShareHandler(this);
		shareHandler.registerApp();
		shareHandler.setProgressColor(-13388315);
	}
	 /**
	  * Sends the card as a WeChat image message with a 100×100 thumbnail; scene chooses the
	  * destination per SendMessageToWX.Req. The thumbnail is scaled before the full capture is
	  * recycled, because a recycled bitmap cannot be read.
	  */
	 public void shareToWeChat(int scene) {
		 Bitmap viewShot = createViewBitmap(share_content);
	        WXImageObject imgObj = new WXImageObject(viewShot);

	        WXMediaMessage msg = new WXMediaMessage();
	        msg.mediaObject = imgObj;

	        //缩放图片
	        Bitmap bmp = Bitmap.createScaledBitmap(viewShot,100 , 100, true);
	        viewShot.recycle();
	        msg.thumbData = bmpToByteArray(bmp, true);

	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = buildTransaction("img");
	        req.message = msg;
	        req.scene = scene;
	        api.sendReq(req);
	        finish();
	    }
	 /**
	  * The view must already be laid out, since createBitmap rejects a zero width or height.
	  * ARGB_8888 takes 4 bytes per pixel, so a 1080×1600 view needs 6,912,000 bytes.
	  */
	 public Bitmap createViewBitmap(View v) {
			Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			v.draw(canvas);
			return bitmap;
		}
	 /**
	  * PNG is lossless, so the quality value 100 has no effect. With needRecycle true the input
	  * bitmap is freed after encoding and must not be used again.
	  */
	 public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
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
	  * Produces a unique-per-millisecond transaction id: "img" followed by the current epoch
	  * milliseconds, or the digits alone when type is null.
	  */
	 private String buildTransaction(final String type) {
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }
}
