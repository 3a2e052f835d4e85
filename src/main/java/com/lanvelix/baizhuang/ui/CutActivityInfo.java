/*
 * Opens a shared bargain token: it looks up the bargain's details from the server and then sends
 * the user to the matching next screen. onCreate reads the token from the launching intent and
 * fires one GET request whose reply is written into response_kanjiaData. The handler later parses
 * that reply into self, inId and msgText and fills the avatar, product image and sharer name. The
 * invite button reads those three fields to decide where to go, so what it does depends on whether
 * the reply has arrived yet.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class CutActivityInfo extends Activity{
	private CircleImageView headerImg;
	private TextView shareName;
	private ImageView close_share;
	private TextView goInviteBtn;
	private StringBuilder response_kanjiaData;
	private String kanjiaToken = "";// 砍价口令
	/**
	 * Message code for the detail request; it must match the handler's case label so the reply is
	 * parsed.
	 */
	private final int kanjiaData_num = 1;
	private ImageView proImg;
	/**
	 * Copied from the reply's "self" field; 1 sends the tap to the order screen, and any other
	 * value, including the default 0 before the reply arrives, sends it to the helper screen.
	 */
	private int self = 0;
	/**
	 * Id of the bargain record from the reply; it stays empty until a successful reply, and the
	 * tap path for self == 1 refuses to navigate while it is empty.
	 */
	private String inId = "";
	/**
	 * Set only by a failed reply; once non-empty, every tap shows this message instead of
	 * navigating.
	 */
	private String msgText = "";
	private String appkey;
	private String baseUrl;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_activity_info);
		
		SharedPreferences myPre1 = getSharedPreferences("userInfo", 0);
		// With no stored "user" the id is left empty, so the lookup is sent with an empty userId.
		if (myPre1.getString("user", "").equals("")) {
			userId = "";
		} else {
			userId = myPre1.getString("userId", "");
		}
		
		baseUrl = this.getResources().getString(R.string.baseurl);
		appkey = this.getResources().getString(R.string.appkey);
		
		headerImg = (CircleImageView) findViewById(R.id.userHeaderImg);
		shareName = (TextView) findViewById(R.id.shareName);
		close_share = (ImageView) findViewById(R.id.close_share);
		goInviteBtn = (TextView) findViewById(R.id.goInviteBtn);
		proImg = (ImageView) findViewById(R.id.proImg);
		
		Bundle myBundle = getIntent().getExtras();
		// The launching intent must carry extras; the token is placed into the request URL
		// unchanged.
		kanjiaToken = myBundle.getString("kanjiaToken");
		
		// 按口令获取砍价详情
		response_kanjiaData = new StringBuilder();
		String url_kanjiaData = baseUrl + "/goodCut/readTokenGetDetail?cutToken=" + kanjiaToken + "&appkey=" + appkey + "&userId=" +  userId;
		// The same StringBuilder is read back in the handler's kanjiaData_num case as the reply
		// body.
		UiUtils.sendHttpRequest(url_kanjiaData, kanjiaData_num, "GET", response_kanjiaData, myHandler);
		
		goInviteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (msgText.equals("")) {
					if (self == 1) {
						if (!inId.equals("")) {
							
							Intent intent = new Intent(CutActivityInfo.this, CutOrderDetail.class);
							Bundle bundle = new Bundle();
							bundle.putString("info", inId);
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing removes this screen so Back does not return to the token
							// page.
							finish();
						} else {
							UiUtils.showToast(CutActivityInfo.this, "数据异常");
						}
					} else {
						Intent intent = new Intent(CutActivityInfo.this, CutHelpOrderDetail.class);
						Bundle bundle=new Bundle();
						bundle.putString("kanjiaToken", kanjiaToken);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				} else {
					UiUtils.showToast(CutActivityInfo.this, msgText);
				}
			}
		});
		
		
		// 关闭本页
		close_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		
	
	
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so replies are handled where
	 * views may be touched.
	 */
	private	Handler myHandler = new Handler() {
		/*
		 * 子类必须重写此方法，接受数据
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case kanjiaData_num:
				try {
					String dataStr = response_kanjiaData.toString();
					JSONObject obj_m = new JSONObject(dataStr);
					// optInt gives 0 for a missing field, so a reply without "result" takes the
					// success branch.
					int result = obj_m.optInt("result");
					if (result == 0) {
						
						self = obj_m.optInt("self");
						// 头像
						Picasso.with(CutActivityInfo.this).load(obj_m.optJSONObject("data").optJSONObject("cutPriceRecord").optJSONObject("user").optString("image"))
						.placeholder(R.drawable.zheng_zhangwei).into(headerImg);
						
						
						// 获取商品图片
						Picasso.with(CutActivityInfo.this).load(obj_m.optJSONObject("data").optJSONObject("goodInfo").optString("imgpath"))
						.placeholder(R.drawable.ic_morentouxiang).into(proImg);
						
						
						inId = obj_m.optJSONObject("data").optJSONObject("cutPriceRecord").optString("id");
						
						// The sharer's nickname is wrapped in a font tag so it shows in a darker
						// color before the fixed suffix.
						shareName.setText(Html.fromHtml("<font color='#333'>" + obj_m.optJSONObject("data").optJSONObject("cutPriceRecord").optJSONObject("user").optString("nickname") + "</font>分享的口令"));
					} else {
						UiUtils.showToast(CutActivityInfo.this, obj_m.optString("msg"));
						
						msgText = obj_m.optString("msg");
					}
				} catch (JSONException e) {
					// On unparsable JSON only the stack trace is printed; self, inId and msgText
					// keep their previous values.
					e.printStackTrace();
				}
				break;
	
			}
			
		}
	};
	
	protected void onResume() {
		super.onResume();
	}	
}
