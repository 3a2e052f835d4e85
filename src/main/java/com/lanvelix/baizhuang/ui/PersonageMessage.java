/*
 * Shows and edits the logged-in user's profile, filling its views from the user JSON cached under
 * "user" in the userInfo preferences and sending a logged-out user to LoginActivity instead.
 * Gender and birthday edits are sent as requests carrying userId, appkey and token in the query
 * string. A portrait change picks a gallery image, compresses it, uploads it with an upload token
 * fetched when the screen opens, and then posts the resulting image URL. sendHttpRequest runs each
 * call on its own thread, stores the body in the shared response field and posts a message whose
 * what is the request code, and myHandler parses it on the main thread. A result of 0 replaces the
 * cached user JSON with the server's copy, and 400 clears it and offers a new login. The bg_click
 * flag keeps most rows inert while the gender picker is open.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.DoubleDatePickerDialog;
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
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonageMessage extends Activity {
	private ImageView back_btn;
	private TextView messageTitle;
	private RelativeLayout headBox, address_box, nickname_box, sex_box,
			birthday_box, realname_box,select_sex_bx;
	private TextView men, women ;
	private TextView sex_show;
	private TextView message_username, message_nickname;;
	private CircleImageView user_header_img;
	private String baseUrl;
	/**
	 * userId and token stay empty until onResume reads them from userInfo; the gender, birthday
	 * and portrait requests embed both.
	 */
	private String userId = "";
	private String token = "";
	/**
	 * Shared between request threads and myHandler: each request thread assigns a fresh builder
	 * before reading, and the handler parses whatever it holds when that request's message is
	 * handled.
	 */
	private StringBuilder response;
	/**
	 * Request codes passed to sendHttpRequest and used as Message.what; myHandler's switch chooses
	 * its parsing by them, and change_gender_num also drives the reset in sendHttpRequest's
	 * failure path.
	 */
	private final int change_gender_num = 1;
	private final int birthday_num = 2;
	private final int head_num = 3;
	private final int change_head_num = 9;
	/**
	 * Set by the date picker with a 1-based month and no zero padding; picking 5 March 1990 (month
	 * index 2) gives "1990-3-5". It is shown only after the server accepts it.
	 */
	private String birthdayText = "";
	/**
	 * True while the rows respond to taps; sex_click sets it false when the gender picker opens,
	 * and it becomes true again when the picker closes. click_change restyles the rows from it.
	 */
	private boolean bg_click = true;
	private boolean bg_can_click = true;
	private TextView birthday;
	private String appkey;
	private final int tokenNum = 7;
	/**
	 * Null until a token reply with result 0 arrives; the upload in onActivityResult uses whatever
	 * it holds at that moment.
	 */
	private String upToken;
	private int ImWidth, ImHeight;
	/**
	 * Screen size in pixels from getScreenWidthAndHeight, passed to ImageUtil.compressImage as the
	 * target size.
	 */
	private int Width, Height;
	private int margin;
	private int img_box_width, img_box_height;
	private LinearLayout no_network_page;
	private TextView reload_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.personage_message);

		// Runs before the login check, so the storage permission is asked for on every creation,
		// whether or not a user is cached.
		initPermission();

		SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
		// An empty string here means no one is logged in; onResume applies the same test.
		String user = myPre.getString("user", "");
		// With no cached user, no views are bound and no listeners are set; the activity stays
		// open underneath the login screen, and onResume opens it again after a login.
		if (user.equals("")) {
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",
					MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			// Writes the same whichClass value that the relogin dialogs in myHandler write before
			// they open LoginActivity.
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			// Both values must be set before initial, which may send the token request straight
			// away.
			baseUrl = this.getResources().getString(R.string.baseurl);
			appkey = this.getResources().getString(R.string.appkey);

			initial();

			// Profile data comes from preferences, so a reload only retries the upload token
			// request, and it shows the no-network page again if the device is still offline.
			reload_btn.setOnClickListener(new OnClickListener(){
	        	public void onClick(View v) {
	        		no_network_page.setVisibility(View.GONE);
	        		boolean isNetwork = NetworkUtils.isNetworkConnected(PersonageMessage.this);
	        		if(isNetwork){
	        			no_network_page.setVisibility(View.GONE);
						sendHttpRequest(baseUrl + "/qiniu/uploadtoken?appkey=" + appkey, tokenNum, "GET");
	        		}else{
	        			no_network_page.setVisibility(View.VISIBLE);
	        		}
	        	}
	        });

			headBox.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (bg_click) {
						addImageFromAlbum();
					}
				}
			});
			back_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (bg_click)
						PersonageMessage.this.finish();
				}
			});

			sex_box.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					sex_click();
				}
			});

			// Not gated by bg_click, because these two views sit in select_sex_bx, which is
			// visible only while the picker is open.
			men.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					men_click();
				}
			});

			women.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					women_click();
				}
			});

			birthday_box.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (bg_click)
						birthday_click();
				}
			});

			address_box.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (bg_click)
						goAddress();
				}
			});
			nickname_box.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (bg_click)
						goNickname();
				}

			});
			realname_box.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (bg_click) {
						// Sets the same isFromPersonMessage flag that goAddress sets before it
						// opens its screen.
						SharedPreferences myPre = getSharedPreferences("turnMessage", MODE_PRIVATE);
						SharedPreferences.Editor editor = myPre.edit();
						editor.putBoolean("isFromPersonMessage",true);
						editor.commit();
						Intent intent = new Intent(PersonageMessage.this,
								RealNameList.class);
						PersonageMessage.this.startActivity(intent);
					}

				}
			});

			// Built only on the logged-in path and passed to the upload in onActivityResult. On
			// success it builds the image URL from the "hash" field of the reply and posts it with
			// code 9; when isOK is false nothing further is done.
			upCompletionHandler = new UpCompletionHandler() {

				@Override
				public void complete(String arg0, ResponseInfo arg1,
						JSONObject arg2) {
					if (arg1.isOK()) {
						try {
							imgUrl = "http://img.cdn.example/" + arg2.getString("hash");
							sendHttpRequest(baseUrl + "/user/portrait?userId=" + userId + "&appkey=" + appkey + "&token=" + token + "&image=" + imgUrl, change_head_num, "POST");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};

		}

	}

	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
		String user = myPre.getString("user", "");
		// messageTitle is bound only by initial, so null means onCreate took the logged-out
		// branch.
		if (!user.equals("") && messageTitle == null) {
			// Back from the login that onCreate sent a logged-out user to: this screen was never set
			// up, so it opens again, now for the user.
			startActivity(getIntent());
			finish();
			return;
		}
		if (!user.equals("")) {
			// Read again on each resume, so a login made while this screen was paused is picked
			// up.
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			// Paired with onPageEnd in onPause under the same page name.
			TCAgent.onPageStart(this, "个人信息");
			// Refreshes every view from the cached JSON, including copies that myHandler wrote
			// after earlier edits.
			getUserMessage();
		}
	};

	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "个人信息");
	}

	private void initial() {
		messageTitle = (TextView) this.findViewById(R.id.message_title_name);
		messageTitle.setText("个人信息");

		back_btn = (ImageView) this.findViewById(R.id.message_back_btn);
		headBox = (RelativeLayout) findViewById(R.id.head_box);
		address_box = (RelativeLayout) findViewById(R.id.address_box);
		nickname_box = (RelativeLayout) findViewById(R.id.nickname_box);
		sex_box = (RelativeLayout) findViewById(R.id.sex_box);
		birthday_box = (RelativeLayout) findViewById(R.id.birthday_box);
		realname_box = (RelativeLayout) findViewById(R.id.realname_box);
		select_sex_bx = (RelativeLayout) findViewById(R.id.select_sex_bx);
		men = (TextView) findViewById(R.id.men);
		women = (TextView) findViewById(R.id.women);
		sex_show = (TextView) findViewById(R.id.sex_show);
		birthday = (TextView) findViewById(R.id.birthday);
		user_header_img = (CircleImageView) findViewById(R.id.user_header_img);
		message_username = (TextView) this.findViewById(R.id.message_username);
		message_nickname = (TextView) this.findViewById(R.id.message_nickname);
		no_network_page = (LinearLayout) findViewById(R.id.no_network_page);
		reload_btn = (TextView) findViewById(R.id.reload_btn);
		
		// The screen size must be known before an image can be picked and compressed.
		getScreenWidthAndHeight();

		// The token is requested at start so upToken is ready before an image is picked; offline,
		// it is fetched only through the reload button.
		boolean isNetwork = NetworkUtils.isNetworkConnected(PersonageMessage.this);
		if(isNetwork){
			no_network_page.setVisibility(View.GONE);
			sendHttpRequest(baseUrl + "/qiniu/uploadtoken?appkey=" + appkey, tokenNum, "GET");
		}else{
			no_network_page.setVisibility(View.VISIBLE);
		}
		
		
	}

	/**
	 * 获取七牛token
	 */
	private void getUpToken() {
		sendHttpRequest(baseUrl + "/qiniu/uploadtoken?appkey=" + appkey, tokenNum, "GET");
	}

	/**
	 * 获取个人信息
	 */
	private void getUserMessage() {
		SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
		String user_message = myPre.getString("user", "");
		try {
			// image, phoneNumber, nickname and gender are read with getString and getInt, so if
			// one is missing a JSONException stops the method there and the views after that point
			// keep their old text.
			JSONObject obj = new JSONObject(user_message);
			// Read before its null check; a JSON null is never loaded because the isNull test
			// further down sends that case to the default picture.
			String userImg = obj.getString("image");
			String phoneNum = obj.getString("phoneNumber");
			String nickName = obj.getString("nickname");
			if (obj.isNull("birthday")) {
				birthday.setText("未设置");
			} else {
				String birthday_text = obj.getString("birthday");
				birthday.setText(birthday_text);
			}
			int gender = obj.getInt("gender");
			message_username.setText(phoneNum);
			message_nickname.setText(nickName);
			// Maps 0 to "女", 1 to "男" and 2 to "未设置"; any other value leaves the text unchanged.
			switch (gender) {
			case 0:
				sex_show.setText("女");
				break;
			case 1:
				sex_show.setText("男");
				break;
			case 2:
				sex_show.setText("未设置");
				break;
			default:
				break;
			}

			if (!obj.isNull("image")) {
				Picasso.with(this).load(userImg).placeholder(R.drawable.morentouxiang2)
						.error(R.drawable.morentouxiang2).into(user_header_img);
			}else{
				user_header_img.setImageResource(R.drawable.morentouxiang2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// 动态获取储存权限
	private final int REQUEST_PERMISSIONS = 1001;
	private boolean hasPremission = false;
	/**
	 * Created on the main thread, so handleMessage and the runnables posted from sendHttpRequest
	 * can touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The new gender text was already set in men_click or women_click; success only closes
			// the picker, enables the rows again and caches the server's user.
			case change_gender_num:
				try {
					String data = response.toString();
					JSONObject obj = new JSONObject(data);
					int result = obj.optInt("result");
					if (0 == result) {
						select_sex_bx.setVisibility(View.GONE);
						bg_click = true;
						click_change();
						
						SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						// The server's user object replaces the cache, so the next getUserMessage
						// shows the saved change.
						editorlogin.putString("user", obj.optString("user"));
						editorlogin.commit();
					}else if(result == 400){
						//重新登录
						SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						
						new AlertDialog.Builder(PersonageMessage.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
						.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences afterLogin = getSharedPreferences("afterLogin", MODE_PRIVATE);
								SharedPreferences.Editor editor = afterLogin.edit();
								editor.putString("whichClass", "buyCart");
								editor.commit();
								Intent intent = new Intent(PersonageMessage.this, LoginActivity.class);
								startActivity(intent);
							}
						}).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case birthday_num:
				try {
					String data = response.toString();
					JSONObject obj = new JSONObject(data);
					int result = obj.optInt("result");
					if (0 == result) {
						// The birthday view changes only here, after the server accepts the value.
						birthday.setText(birthdayText);
						
						SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", obj.optString("user"));
						editorlogin.commit();
					}else if(result == 400){
						//重新登录
						SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						
						new AlertDialog.Builder(PersonageMessage.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
						.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences afterLogin = getSharedPreferences("afterLogin", MODE_PRIVATE);
								SharedPreferences.Editor editor = afterLogin.edit();
								editor.putString("whichClass", "buyCart");
								editor.commit();
								Intent intent = new Intent(PersonageMessage.this, LoginActivity.class);
								startActivity(intent);
							}
						}).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case head_num:
				// Shows the Bitmap carried in msg.obj; the other cases read the response field
				// instead.
				Bitmap bitmap = (Bitmap) msg.obj;
				user_header_img.setImageBitmap(bitmap);
				break;
			case tokenNum:
				try {
					String data = response.toString();
					JSONObject obj = new JSONObject(data);
					int result = obj.optInt("result");
					if (0 == result) {
						// Any other result leaves upToken at its previous value.
						upToken = obj.getString("uploadToken");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case change_head_num:
				try {
					String data = response.toString();
					JSONObject obj = new JSONObject(data);
					int result = obj.optInt("result");
					if (0 == result) {
						// imgUrl was set by upCompletionHandler just before this request was sent.
						Picasso.with(PersonageMessage.this).load(imgUrl).into(user_header_img);
						
						SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", obj.optString("user"));
						editorlogin.commit();
					}else if(result == 400){
						//重新登录
						SharedPreferences myPre = getSharedPreferences("userInfo", MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						
						new AlertDialog.Builder(PersonageMessage.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
						.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								SharedPreferences afterLogin = getSharedPreferences("afterLogin", MODE_PRIVATE);
								SharedPreferences.Editor editor = afterLogin.edit();
								editor.putString("whichClass", "buyCart");
								editor.commit();
								Intent intent = new Intent(PersonageMessage.this, LoginActivity.class);
								startActivity(intent);
							}
						}).show();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			}
		};
	};

	/**
	 * 初始化所需权限
	 */
	private void initPermission() {
		// Checks and requests WRITE_EXTERNAL_STORAGE, and both branches make the same request.
		// hasPremission is set to true here only when it is already granted.
		String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 检查是否拥有存储权限
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // 权限请求失败，但还没有彻底禁止，再次请求
				ActivityCompat.requestPermissions(this, permissions,
						REQUEST_PERMISSIONS);
			} else { // 第一次请求权限
				ActivityCompat.requestPermissions(this, permissions,
						REQUEST_PERMISSIONS);
			}
		} else {
			hasPremission = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		// Only one permission is requested, so the first grant result decides.
		case REQUEST_PERMISSIONS:
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 判断是否同意授权
				hasPremission = true;
			} else {
				hasPremission = false;
			}
			break;
		}
	}

	protected void addImageFromAlbum() {
		// Without permission it opens the app's detail settings page; hasPremission changes again
		// only through onRequestPermissionsResult.
		if (!hasPremission) {
			UiUtils.showToast(PersonageMessage.this, "请在权限中开启存储权限，否则应用将无法使用");
			Intent intent = UiUtils.getAppDetailSettingIntent(PersonageMessage.this);
			startActivity(intent);
		}else{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			// Request code 5 is the one onActivityResult matches for a picked image.
			startActivityForResult(intent, 5);
		}
	}

	// 根据是否可点击切换各项背景
	private void click_change() {
		if (!bg_click) {
			headBox.setBackgroundColor(Color.WHITE);
			address_box.setBackgroundColor(Color.WHITE);
			nickname_box.setBackgroundColor(Color.WHITE);
			sex_box.setBackgroundColor(Color.WHITE);
			birthday_box.setBackgroundColor(Color.WHITE);
			realname_box.setBackgroundColor(Color.WHITE);
		} else {
			headBox.setBackgroundResource(R.drawable.item_click_bg);
			address_box.setBackgroundResource(R.drawable.item_click_bg);
			nickname_box.setBackgroundResource(R.drawable.item_click_bg);
			sex_box.setBackgroundResource(R.drawable.item_click_bg);
			birthday_box.setBackgroundResource(R.drawable.item_click_bg);
			realname_box.setBackgroundResource(R.drawable.item_click_bg);
		}
	}
	
	private void sex_click() {
		if (bg_click) {
			select_sex_bx.setVisibility(View.VISIBLE);
			bg_click = false;
			click_change();
		}
	}
	
	private void men_click() {
		// Tapping the gender already shown closes the picker without a request. Otherwise gender=1
		// is sent and the text changes before the reply; from "未设置", a tap on 男 sends gender=1 and
		// shows 男 at once.
		String men_text = sex_show.getText().toString();
		if(men_text.equals("男")){
			select_sex_bx.setVisibility(View.GONE);
			bg_click = true;
			click_change();
		}else{
			// If the request fails, sendHttpRequest closes the picker and getUserMessage puts back
			// the cached gender text.
			sendHttpRequest(baseUrl + "/user/gender?userId=" + userId + "&appkey=" + appkey + "&token=" + token + "&gender=1", change_gender_num, "POST");
			sex_show.setText("男");
		}
	}
	
	private void women_click() {
		String women_text = sex_show.getText().toString();
		if(women_text.equals("女")){
			select_sex_bx.setVisibility(View.GONE);
			bg_click = true;
			click_change();
		}else{
			// Same flow as men_click, with gender=0 for 女.
			sendHttpRequest(baseUrl + "/user/gender?userId=" + userId + "&appkey=" + appkey + "&token=" + token + "&gender=0", change_gender_num, "POST");
			sex_show.setText("女");
		}
	}

	// 出生日期
	private void birthday_click() {
		Calendar c = Calendar.getInstance();
		// The dialog opens on today's date. The listener receives a zero-based month, so 1 is
		// added when building birthdayText.
		DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(this, 0,
				new DoubleDatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker startDatePicker,
							int startYear, int startMonthOfYear,
							int startDayOfMonth) {
						birthdayText = startYear + "-"
								+ (startMonthOfYear + 1) + "-"
								+ startDayOfMonth;

						// Sent as soon as a date is chosen; the birthday view changes only when
						// the handler sees result 0.
						sendHttpRequest(baseUrl + "/user/birthday?userId="
								+ userId + "&appkey=" + appkey + "&token=" + token
								+ "&birthday=" + birthdayText, birthday_num,
								"POST");
					}

				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c
						.get(Calendar.DAY_OF_MONTH), true);
		dialog.show();
	}

	private void goAddress() {
		SharedPreferences myPre = getSharedPreferences("turnMessage", MODE_PRIVATE);
		SharedPreferences.Editor editor = myPre.edit();
		editor.putBoolean("isFromPersonMessage",true);
		editor.commit();

		Intent intent = new Intent(this, AddressAdministration.class);
		startActivity(intent);
	}

	private void goNickname() {
		Intent intent = new Intent(this, ChangeNickname.class);
		// Request code 1 pairs with the check in onActivityResult, which expects result code 2 and
		// a "nickname" extra.
		this.startActivityForResult(intent, 1);
	}

	private void saveHeader(Bitmap bitmap) {
		
	}

	private String imgUrl;
	private UpCompletionHandler upCompletionHandler;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (1 == requestCode && 2 == resultCode) {// 修改昵称返回信息
			String change_result_nickname = data.getStringExtra("nickname");
			// The new nickname is shown straight from the returned extra.
			message_nickname.setText(change_result_nickname);
		}
		if (5 == requestCode && data != null) {
			Uri uri = data.getData();
			// The path is looked up on the main thread; compressing and uploading run on a new
			// thread.
			String path = getImagePath(uri);
			new Thread(new Runnable() {
				public void run() {
					byte[] outFile = ImageUtil.compressImage(
							path, Width, Height);
					
					// Files above 512 KiB are sent in 256 KiB chunks, so a 600 KiB compressed
					// image goes up as 256 + 256 + 88 KiB. The connection times out after 10
					// seconds and a response after 60.
					Configuration config = new Configuration.Builder()
							.chunkSize(256 * 1024) // 分片上传时，每片的大小
							.putThreshhold(512 * 1024) // 启用分片上传阀值
							.connectTimeout(10) // 链接超时（秒）
							.responseTimeout(60) // 服务器响应超时（秒）
							.zone(Zone.zone2)
							.build();
					UploadManager uploadManager = new UploadManager(config);

					// No key is given; the completion handler takes the file's hash from the reply
					// instead.
					String key = null;
					uploadManager.put(outFile, key, upToken, upCompletionHandler,
							new UploadOptions(null, null, false,
									new UpProgressHandler() {
										public void progress(String key,
												double percent) {
										}
									}, null));
				}
			}).start();
		}
	}

	@SuppressWarnings("deprecation")
	private String getImagePath(Uri uri) {
		String str = "";
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			str = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		} else if (cursor == null) {
			str = uri.toString().substring(7, uri.toString().length());
		}
		if (cursor != null)
			cursor.close();
		return str;
	}

	private void getScreenWidthAndHeight() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// 屏幕宽度（像素）
		Width = metrics.widthPixels;
		// 屏幕高度（像素）
		Height = metrics.heightPixels;
	}

	private void getImageWidthAndHeight(String imgPath) {
		try {
			ExifInterface exifInterfece = new ExifInterface(imgPath);
			ImWidth = exifInterfece.getAttributeInt(
					ExifInterface.TAG_IMAGE_WIDTH, 0);
			ImHeight = exifInterfece.getAttributeInt(
					ExifInterface.TAG_IMAGE_LENGTH, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call starts its own thread and overwrites the response field; num becomes msg.what and
	 * must match a case in myHandler (1, 2, 3, 7 or 9), otherwise the reply is dropped. Any
	 * failure, including a timeout of 8000 ms on connect or read, is reported with a toast, and a
	 * failed gender change closes the picker and shows the stored gender again.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way) {
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					// The method string is applied as given; the calls here pass "GET" for the
					// token and "POST" for the profile edits, with all parameters in the URL.
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					// A fresh builder per request, so a reply never carries text left over from an
					// earlier one.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message carries only the request code; the body travels through the
					// response field.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// Posted to the main thread because the failure path updates views.
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							UiUtils.showToast(PersonageMessage.this, "网络请求失败");
							if (num == change_gender_num) {
								select_sex_bx.setVisibility(View.GONE);
								bg_click = true;
								click_change();
								// Restores the gender text that men_click or women_click set
								// before the reply arrived.
								getUserMessage();
							}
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
