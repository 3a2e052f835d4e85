/*
 * Shows the app's update screen: on creation it asks the server for the latest release, then lists
 * its notes and keeps its download link. The request runs on a background thread that fills the
 * shared response builder and then posts a message, so myHandler parses that builder on the main
 * thread only after the read has finished. Tapping update does nothing until that link is stored.
 * After that, it downloads an APK with DownloadUtil, shows progress in an overlay, checks that the
 * file is signed like the running app, and hands it to the system installer.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.UpdataAdapter;
import com.lanvelix.baizhuang.bean.UpdataBean;
import com.lanvelix.baizhuang.downloadutils.DownloadUtil;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Upadta extends Activity {
	private TextView title_name;
	private ImageView back_btn;
	private TextView versionNameText;
	private TextView updata_btn;
	private WrapListView updata_text_list;
	private UpdataAdapter updataAdapter;
	private final int get_sys_num = 1;
	private final int click_num = 2;
	private StringBuilder response;
	private String baseUrl;
	private String appkey;
	private String apkName;
	private String localPath;
	private String downLoadUrl;
	private DownloadUtil mDownloadUtil;
	private ProgressBar download_progress;
	private RelativeLayout download_alert;
	private TextView progress_text;
    /**
     * File size reported by downloadStart, used as the divisor for the percent label; e.g. 500 of
     * 2000 bytes gives 500*100/2000 = 25%.
     */
    private int max;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.updata);
		
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		
		initial();

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		updata_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// The link is set only by a parsed server reply, so before one arrives, or if
					// the request failed, the tap does nothing.
					if (downLoadUrl == null) {
						return;
					}
					download_alert.setVisibility(View.VISIBLE);
					// The timestamp gives each tap its own file name instead of reusing one.
					apkName = "gy" + System.currentTimeMillis() + ".apk";
					localPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/local/";
					mDownloadUtil = new DownloadUtil(1,
							localPath, apkName, downLoadUrl, Upadta.this);
					mDownloadUtil
							.setOnDownloadListener(new DownloadUtil.OnDownloadListener() {

								@Override
								public void downloadStart(int fileSize) {
									max = fileSize;
									download_progress.setMax(fileSize);
								}

								@Override
								public void downloadProgress(int downloadedSize) {
									download_progress.setProgress(downloadedSize);
									progress_text.setText("已下载"+(downloadedSize*100/max)+"%");
								}

								@Override
								public void downloadEnd() {
									// The installer is launched only for an APK that passes the
									// signature check; any other file is deleted and the overlay
									// hidden, leaving the screen as it was before the tap.
									File apkFile = new File(localPath + apkName);
									if (!isSignedLikeThisApp(apkFile)) {
										apkFile.delete();
										download_alert.setVisibility(View.GONE);
										return;
									}
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Uri uri;
									if (Build.VERSION.SDK_INT >= 24) {//判读版本是否在7.0以上
										intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 7.0以上要加这个，表示临时授权这个文件的Uri给系统的安装程序，否则安装程序无法安装这个Uri的文件。
										// The authority string has to match a FileProvider
										// declared in the manifest, or getUriForFile throws.
										uri = FileProvider.getUriForFile(Upadta.this, "com.lanvelix.baizhuang.fileProvider", new File(localPath + apkName));
									} else {
										uri = Uri.fromFile(new File((localPath + apkName)));
									}
									intent.setDataAndType(uri, "application/vnd.android.package-archive");
									startActivity(intent);
								}
							});
					mDownloadUtil.start();
			}
		});
		
		// An empty listener makes the overlay consume taps, so views beneath it cannot be pressed
		// while it is showing.
		download_alert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name, and its signature array equals the installed one element by element in order;
	 * if the installed package cannot be found, the result is false.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same label in onPause.
		TCAgent.onPageStart(this, "APP更新");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "APP更新");
	}
	
	/**
	 * A Handler built without a looper argument binds to the thread constructing the activity, the
	 * main thread, so handleMessage may touch views.
	 */
	private Handler myHandler = new Handler() {
	public void handleMessage(Message msg) {
			switch (msg.what) {
			case get_sys_num:
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {
						JSONObject appinfo = jsonObject
								.getJSONObject("appinfo");
						String versionName = "已有最新版本:红口袋" + appinfo.getString("appVersionName");
						versionNameText.setText(versionName);

						// Release notes arrive as one string split on '#'; e.g. 'fix A#fix B'
						// becomes two list rows, and trailing empty pieces are dropped by split.
						String[] arrayStr = appinfo.getString("des").split("#");
						List<UpdataBean> updataList = new ArrayList<UpdataBean>();
						for (int i = 0; i < arrayStr.length; i++) {
							UpdataBean updataObj = new UpdataBean();
							updataObj.news = arrayStr[i];
							updataList.add(updataObj);
						}

						updataAdapter = new UpdataAdapter(Upadta.this, updataList);
						updata_text_list.setAdapter(updataAdapter);
						// Read last, so if an earlier key is missing the parse throws first and
						// the update button stays inert.
						downLoadUrl = appinfo.getString("downloadUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("关于红口袋");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		
		versionNameText = (TextView) findViewById(R.id.versionNameText);
		updata_text_list = (WrapListView) findViewById(R.id.updata_text_list);
		updata_text_list.setDividerHeight(0);
		download_progress = (ProgressBar) findViewById(R.id.download_progress);
		download_alert = (RelativeLayout) findViewById(R.id.download_alert);
		updata_btn = (TextView) findViewById(R.id.updata_btn);
		progress_text = (TextView) findViewById(R.id.progress_text);
		
		// The worker thread appends into this builder and myHandler reads it, so it must exist
		// before the request starts.
		response = new StringBuilder();
		String getPopOut_url = baseUrl + "/appinfo/last?" + "appkey=" + appkey;
		sendHttpRequest(getPopOut_url, get_sys_num, "GET", response);
	}
	
	/**
	 * Reads the whole body as UTF-8 into the given builder, joining lines without their line
	 * breaks, and only then sends a message whose what is num. Any exception ends the thread with
	 * no message sent, and the connection is closed either way.
	 */
	public void sendHttpRequest(final String address, final int num, final String way, final StringBuilder response) {  
	    new Thread(new Runnable() { 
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
	                InputStream in = connection.getInputStream(); 
	                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));  
	                String line; 
	                while ((line = reader.readLine()) != null) {  
	                    response.append(line);  
	                    
	                }
	                Message message = new Message();
	                message.what = num;
	                myHandler.sendMessage(message);
	            } catch (Exception e) {
	            } finally {  
	                if (connection != null) {  
	                    connection.disconnect();  
	                }  
	            }  
	        }  
	    }).start();  
	}
}
