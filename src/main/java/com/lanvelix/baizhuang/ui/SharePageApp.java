/*
 * Shows one product as a shareable card and lets the user save that card or send it to WeChat or
 * Weibo. In onCreate the activity asks for storage permission, parses the stored system settings,
 * fills the card from the product JSON, and registers both SDKs before wiring the buttons. Each
 * share or save action snapshots the card layout into a bitmap with createViewBitmap. For WeChat
 * and for saving, the snapshot is written as a timestamped PNG and handed on by URI. For Weibo, it
 * goes in memory with the product's explanation text, and the result comes back through
 * onNewIntent to the WbShareCallback methods.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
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
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/*分享页面app
 */
public class SharePageApp extends Activity implements
		WbShareCallback{
	private ImageView share_to_weixin_btn,share_to_weibo_btn,close_share,share_save_img,share_to_pengyouquan_btn;
	private ImageView share_pro_img;
	private TextView share_pro_title;
	private TextView share_pro_explains;
	private TextView share_pro_price;
	/**
	 * Parsed product record read from the "proInfo" preferences. It stays null if the stored text
	 * is not valid JSON.
	 */
	private JSONObject proObj;
	/**
	 * WeChat API handle created in regToWx. It is only used by shareToWeChat.
	 */
	private IWXAPI api;
	private static final String APP_ID = "YOUR_WX_APP_ID";

    /** 微博 APP_KEY */
    private static final String APP_KEY      = "YOUR_WEIBO_APP_KEY";

    /**
     * 微博授权回调页
     */
    private static final String REDIRECT_URL  = "http://share.example:9090/";

    /**
     * 微博申请的高级权限
     */
    private static final String SCOPE =
            "email,"
            + "direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,"
            + "statuses_to_me_read,"
            + "follow_app_official_microblog,"
            + "invitation_write";

	 SharedPreferences myProPre;
	 SharedPreferences mySystemPre;
	 private String systemSet;
	 /**
	  * Parsed from the "systemSet" preference in onCreate. It stays null when that preference is
	  * empty or is not valid JSON.
	  */
	 private JSONObject systemSetObj;
	 /**
	  * Root layout of the product card. Every snapshot draws this view, so its current on-screen
	  * content is exactly what gets saved or shared.
	  */
	 private RelativeLayout share_content;
	 /*文案说明*/
	 private String explains="";



	    /**
	     * Created in regToWb during onCreate. The Weibo click and onNewIntent both dereference it,
	     * so it must exist before either can run.
	     */
	    private WbShareHandler shareHandler; /*分享的 Handler*/
	    /**
	     * Request code passed with the storage permission request. No result handler for it
	     * appears in this class.
	     */
	    private final int REQUEST_PERMISSIONS = 1001;


	/**
     * 关闭页面并把微博返回的结果交给分享回调
     */
	@Override
	protected void onNewIntent(Intent intent){
		// finish() only schedules the close, so the Weibo result below is still delivered to this
		// activity's callbacks before it is destroyed.
		super.onNewIntent(intent);
		finish();
		shareHandler.doResultIntent(intent, this);

	};
	/**
	 * 注册到微博
     */
    private void regToWb() {
    	// Registers this activity as the share callback. The progress color is an ARGB int with
    	// full alpha in the top byte.
    	shareHandler= new WbShareHandler(this);
		shareHandler.registerApp();
		shareHandler.setProgressColor(0xff33b5e5);
    }

    /**
     * 注册到微信
     */
    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initial(), because findViewById returns null until the
		// views exist.
		setContentView(R.layout.share_page_app);

		/*申请权限*/
		initPermission();

		/*读取系统设置*/
		mySystemPre = getSharedPreferences("mySystemPre", MODE_PRIVATE);
		// An empty string default means a missing setting skips parsing instead of throwing.
		systemSet = mySystemPre.getString("systemSet", "");

		/*转成json*/
		if(systemSet.length()!=0){
			try {
				// A malformed value is only logged, so later code must tolerate systemSetObj being
				// null.
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// initial() binds the views used by the listeners below, so it must run before any
		// setOnClickListener call.
		initial();
		regToWx();
		regToWb();

		/*保存图片到本地*/
		share_save_img.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				/*检测储存器上是否已经有gangyan文件夹,若没有创建一个*/
				String dir = Environment.getExternalStorageDirectory()+"/gangyan/";
				// The folder sits under the external storage root and is created before the mount
				// state is checked.
				File dirFile = new File(dir);
				if(!dirFile.exists())
					dirFile.mkdirs();

				/*存储状态，是否可存取*/
				String status = Environment.getExternalStorageState();

				// Every step is skipped when storage is not mounted, and the user gets no message.
				if(status.equals(Environment.MEDIA_MOUNTED)){

					/*获得现在的时间*/
					Calendar ca =new GregorianCalendar();
					// The pattern yields a 14-digit local timestamp as the file name. Two saves
					// within the same second reuse the same name and the second overwrites the
					// first.
					SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss",
							java.util.Locale.getDefault());
					String nowtiem =sdf.format(ca.getTime());

					Bitmap bitmap = createViewBitmap(share_content);

					try {
						// Any failure while writing, or while building the URI, is printed and no
						// toast is shown.
						File file = new File(dir, (nowtiem +".png"));
						FileOutputStream fos = new FileOutputStream(file);
						/*把位图的压缩信息写到字节流中 100表示不压缩*/
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();

						/*适配7.0*/
						Uri uri = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// From API 24 on, a content URI is built through FileProvider. This
							// authority must match the provider declared in the manifest, or
							// getUriForFile throws.
							uri = FileProvider.getUriForFile(SharePageApp.this, "com.lanvelix.baizhuang.fileProvider", file);
						} else {
							uri = Uri.fromFile(file);
						}

						UiUtils.showToast(SharePageApp.this, "图片已经保存到手机");

						// 发广播，更新相册
						SharePageApp.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(file)));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		/*微信好友*/
		share_to_weixin_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// The close button is hidden before the card is drawn and shown again once the
				// file is written.
				close_share.setVisibility(View.GONE);
				/*检测储存器上是否已经有gangyan文件夹,若没有创建一个*/
				String dir = Environment.getExternalStorageDirectory()+"/gangyan/";
				File dirFile = new File(dir);
				if(!dirFile.exists())
					dirFile.mkdirs();

				/*存储状态，是否可存取*/
				String status = Environment.getExternalStorageState();

				if(status.equals(Environment.MEDIA_MOUNTED)){

					/*获得现在的时间*/
					Calendar ca =new GregorianCalendar();
					SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss",
							java.util.Locale.getDefault());
					String nowtiem =sdf.format(ca.getTime());

					Bitmap bitmap = createViewBitmap(share_content);

					try {
						File file = new File(dir, (nowtiem +".png"));
						FileOutputStream fos = new FileOutputStream(file);
						/*把位图的压缩信息写到字节流中 100表示不压缩*/
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();

						/*适配7.0*/
						Uri uri = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uri = FileProvider.getUriForFile(SharePageApp.this, "com.lanvelix.baizhuang.fileProvider", file);
						} else {
							uri = Uri.fromFile(file);
						}

						close_share.setVisibility(View.VISIBLE);
						Intent intent_share = new Intent();
						// The explicit component routes the image to WeChat's friend-share screen.
						// The chooser wraps that single target.
						ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
						intent_share.setComponent(comp);
						intent_share.setAction(Intent.ACTION_SEND);
						intent_share.putExtra(Intent.EXTRA_STREAM, uri);
						intent_share.setType("image/*");
						startActivity(Intent.createChooser(intent_share, "分享图片"));

						// The page closes only after a successful launch. If an exception occurs,
						// it stays open with the close button already restored.
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		});

		share_to_weibo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				close_share.setVisibility(View.GONE);
				/*发送图片*/
		        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();//初始化微博的分享消息
		        // The snapshot is taken at click time, so it reflects whatever the card shows at
		        // that moment.
		        weiboMessage.imageObject = getImageObj();
				/*发送文本*/
		        weiboMessage.textObject = getTextObj(explains);


				 /*第2个参数为是否是静默分享,如果是静默分享则分享后不会从当前页面跳转到微博，用户可以在分享后的回调函数里判断分享是否成功*/
		         shareHandler.shareMessage(weiboMessage, false);

			}
		});

		/*微信朋友圈*/
		share_to_pengyouquan_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				close_share.setVisibility(View.GONE);
				/*检测储存器上是否已经有gangyan文件夹,若没有创建一个*/
				String dir = Environment.getExternalStorageDirectory()+"/gangyan/";
				File dirFile = new File(dir);
				if(!dirFile.exists())
					dirFile.mkdirs();

				/*存储状态，是否可存取*/
				String status = Environment.getExternalStorageState();

				if(status.equals(Environment.MEDIA_MOUNTED)){

					/*获得现在的时间*/
					Calendar ca =new GregorianCalendar();
					SimpleDateFormat sdf =new SimpleDateFormat("yyyyMMddHHmmss",
							java.util.Locale.getDefault());
					String nowtiem =sdf.format(ca.getTime());

					Bitmap bitmap = createViewBitmap(share_content);

					try {
						File file = new File(dir, (nowtiem +".png"));
						FileOutputStream fos = new FileOutputStream(file);
						/*把位图的压缩信息写到字节流中 100表示不压缩*/
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.flush();
						fos.close();

						/*适配7.0*/
						Uri uri = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uri = FileProvider.getUriForFile(SharePageApp.this, "com.lanvelix.baizhuang.fileProvider", file);
						} else {
							uri = Uri.fromFile(file);
						}

						close_share.setVisibility(View.VISIBLE);
						Intent intent_share = new Intent();
						// Same flow as the friend share, except that this component targets
						// WeChat's timeline (Moments) screen.
						ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
						intent_share.setComponent(comp);
						intent_share.setAction(Intent.ACTION_SEND);
						intent_share.putExtra(Intent.EXTRA_STREAM, uri);
						intent_share.setType("image/*");
						startActivity(Intent.createChooser(intent_share, "分享图片"));

						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		close_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	private void initPermission() {
        String [] permissions=new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        // Nothing is requested unless the storage write check fails. Both branches request the same
        // storage permissions with request code 1001.
        if (ContextCompat.checkSelfPermission(SharePageApp.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            // Storage permission is checked only for writing. Granting it also covers the read
            // permission, which is requested in the same array.
            if (ActivityCompat.shouldShowRequestPermissionRationale(SharePageApp.this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                ActivityCompat.requestPermissions(SharePageApp.this,permissions,REQUEST_PERMISSIONS);
            }else{
                ActivityCompat.requestPermissions(SharePageApp.this,permissions,REQUEST_PERMISSIONS);
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the close button that the share clicks hide before leaving this screen.
		close_share.setVisibility(View.VISIBLE);
	}


	private void initial() {
		share_to_weixin_btn = (ImageView) findViewById(R.id.share_to_weixin_btn);
		share_to_weibo_btn = (ImageView) findViewById(R.id.share_to_weibo_btn);
		close_share = (ImageView) findViewById(R.id.close_share);
		share_save_img = (ImageView) findViewById(R.id.share_save_img);
		share_to_pengyouquan_btn = (ImageView) findViewById(R.id.share_to_pengyouquan_btn);
		share_pro_img = (ImageView) findViewById(R.id.share_pro_img);
		share_pro_title = (TextView) findViewById(R.id.share_pro_title);
		share_pro_explains = (TextView) findViewById(R.id.share_pro_explains);
		share_pro_price = (TextView) findViewById(R.id.share_pro_price);
		share_content = (RelativeLayout) findViewById(R.id.share_content);

		myProPre=getSharedPreferences("proInfo", MODE_PRIVATE);
		// With no stored data, the default "" makes new JSONObject throw JSONException. The catch
		// below then leaves the card with its layout defaults and explains as "".
		String proData=myProPre.getString("proData", "");
		try {
			// Fields are filled in order: image, title, explanation, price. A JSONException from
			// getString(0), such as an empty array, skips every field after it.
			proObj=new JSONObject(proData);
			/*商品图片*/
			Picasso.with(SharePageApp.this).load(
					proObj.optJSONObject("goodinfo").optJSONArray("goodimages").getString(0)).
			into(share_pro_img);
			/*商品名称*/
			share_pro_title.setText(proObj.optJSONObject("goodinfo").optString("title"));
			/*商品说明文案*/
			explains=proObj.optJSONObject("goodinfo").optJSONArray("explains").getString(0);
			// The same text also serves as the Weibo share text through the explains field.
			share_pro_explains.setText(explains);
			/*商品价格*/
			share_pro_price.setText("￥ "+(proObj.optJSONObject("goodinfo").optDouble("price")));


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
     * 获取图片的对象
     * @return 图片的数据对象 {@link ImageObject}。
     */
    private ImageObject getImageObj() {
        ImageObject imageObject = new ImageObject();
        // Weibo receives the bitmap itself rather than a file, so nothing is written to storage on
        // this path.
        Bitmap bitmap = createViewBitmap(share_content);
        imageObject.setImageObject(bitmap);
        return imageObject;
    }

    /**
     * 获取分享的文本对象。
     * @param text 分享的文本。
     * @return 分享的文本对象。
     */
    private TextObject getTextObj(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

	/**
     * @see {@link WbShareCallback#onWbShareSuccess}
     */
    @Override
    public void onWbShareSuccess() {
    	UiUtils.showToast(SharePageApp.this, "分享成功");
    	finish();
    }

    /**
     * @see {@link WbShareCallback#onWbShareFail}
     */
    @Override
    public void onWbShareFail() {
    	UiUtils.showToast(SharePageApp.this, "分享失败");
    }

    /**
     * @see {@link WbShareCallback#onWbShareCancel}
     */
    @Override
    public void onWbShareCancel() {
    	UiUtils.showToast(SharePageApp.this, "取消分享");
    }

	/**
	 * 分享图片到微信(view)
	 * @param sceneCode 微信分享场景
	 */
	public void shareToWeChat(int sceneCode) {
		// sceneCode is passed straight to req.scene, which selects the WeChat share destination.
		Bitmap bitmap = createViewBitmap(share_content);
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        // The thumbnail is forced to 100×100 whatever the card's shape, so a 720×1000 card is
        // squashed to a square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        // The thumbnail is encoded and then recycled by bmpToByteArray, because needRecycle is
        // true.
        msg.thumbData = SharePageApp.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is "img" plus the current milliseconds; for example, 1234 gives
        // "img1234".
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = sceneCode;
        api.sendReq(req);
        finish();
    }


	/*view转bitmap*/
    public Bitmap createViewBitmap(View v) {
        // Width and height come from the laid-out view. At 4 bytes per pixel, a 720×1000 card
        // takes 2,880,000 bytes. A view not yet measured has a zero size, which makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws the view's current state, including any children hidden with GONE, which are
        // simply absent.
        v.draw(canvas);
        return bitmap;
    }

    /*bitmap转ArrayByte*/
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens after compress has finished, so the bytes are already captured. The
        // caller must not use bmp again when needRecycle is true.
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

    private String buildTransaction(final String type) {
        // A null type falls back to the bare millisecond count. Two calls in the same millisecond
        // produce the same tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
