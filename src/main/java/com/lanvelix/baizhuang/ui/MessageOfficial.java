/*
 * Builds the title and back button once in onCreate, and on each onResume asks the backend for the
 * official messages of the logged-in user. UiUtils.sendHttpRequest is handed a fresh StringBuilder
 * and myHandler; when myHandler gets officialListStatus it parses that buffer into
 * MessageOfficialBean items, refills officialList, switches between the list and the empty box and
 * sets a new MessageOfficialAdapter. A reply whose result is not 0, or one that fails to parse,
 * leaves the screen as it was.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.MessageOfficialAdapter;
import com.lanvelix.baizhuang.utils.MessageOfficialBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 官方消息列表。由消息中心、推送通知（type 100/104/901）和登录后（whichClass为"messageOfficial"）打开；
 * 推送带来的extras不需要读取，每次显示时重新请求列表。
 */
public class MessageOfficial extends Activity {

	private String baseUrl;
	private String appkey;
	private ListView official_listView;
	private LinearLayout no_message_box;
	private ImageView message_back_btn;
	private TextView message_title_name;
	private MessageOfficialAdapter adapter;
	private StringBuilder officialListResponse;
	/**
	 * Read again from "userInfo" on every resume and sent as the userId parameter.
	 */
	private String userId = "";
	/**
	 * Both the request code handed to sendHttpRequest and the case label in myHandler; it must be
	 * a constant to be used as a case.
	 */
	private final int officialListStatus = 1;
	/**
	 * The adapter is built on this one list object, which is cleared and refilled in place on each
	 * reply.
	 */
	private List<MessageOfficialBean> officialList = new ArrayList<MessageOfficialBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_official);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);

		official_listView = (ListView) findViewById(R.id.official_listView);
		official_listView.setDividerHeight(0);
		no_message_box = (LinearLayout) findViewById(R.id.no_message_box);
		message_back_btn = (ImageView) findViewById(R.id.message_back_btn);
		message_title_name = (TextView) findViewById(R.id.message_title_name);
		message_title_name.setText("官方消息");

		//返回按钮功能
		message_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "官方消息");
		// Reading the preferences on every resume picks up a login made on another screen.
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		userId = myPre.getString("userId", "");
		// With no saved user nothing is requested, and the list keeps whatever was shown last.
		if (!user.equals("")) {
			// A new buffer per request keeps text from an earlier reply out of this one.
			officialListResponse = new StringBuilder();
			String getOfficialListUrl = baseUrl + "/msg/sys?appkey=" + appkey + "&userId=" + userId;
			UiUtils.sendHttpRequest(getOfficialListUrl, officialListStatus, "GET", officialListResponse, myHandler);
		}
	}

	private Handler myHandler = new Handler() {
		// 复写handleMessage()方法，处理来自于子线程的Message
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case officialListStatus:
				String data = officialListResponse.toString();
				try {
					JSONObject jsonObject = new JSONObject(data);
					// optInt gives 0 when "result" is missing, so such a reply goes down the
					// success path.
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// 服务器时间，用来判断消息是否已过期；没有时用本机时间
						long nowTime = jsonObject.optLong("nowTime", System.currentTimeMillis());
						JSONArray messages = jsonObject.optJSONArray("data");
						// The items are parsed into a separate list first, so if getJSONObject
						// throws part way, officialList keeps its old items.
						List<MessageOfficialBean> newList = new ArrayList<MessageOfficialBean>();
						if (messages != null) {
							for (int i = 0; i < messages.length(); i++) {
								JSONObject item = messages.getJSONObject(i);
								MessageOfficialBean bean = new MessageOfficialBean();
								bean.message_id = item.optInt("id");
								bean.type = item.optInt("type");
								bean.linkType = item.optInt("linkType");
								bean.goodsId = item.optInt("goodsId");
								bean.pushMsgType = item.optInt("pushMsgType");
								bean.title = item.optString("title");
								bean.subTitle = item.optString("subTitle");
								bean.introduce = item.optString("introduce");
								bean.text = item.optString("text");
								// Picasso rejects an empty path but takes null (placeholder only)
								String imgpath = item.optString("imgpath");
								// An empty imgpath becomes null; any other value is kept as it is.
								bean.imgUrl = imgpath.length() == 0 ? null : imgpath;
								bean.time = item.optString("createTime");
								bean.endTime = item.optString("endTime");
								bean.priceAppLimit = item.optString("priceAppLimit");
								bean.originalPrice = item.optString("originalPrice");
								newList.add(bean);
							}
						}
						officialList.clear();
						officialList.addAll(newList);
						// An empty list shows no_message_box and hides the list view; otherwise
						// the other way round.
						if (officialList.size() == 0) {
							no_message_box.setVisibility(View.VISIBLE);
							official_listView.setVisibility(View.GONE);
						} else {
							no_message_box.setVisibility(View.GONE);
							official_listView.setVisibility(View.VISIBLE);
						}
						// nowTime is fixed per adapter, so a new adapter is made for each reply
						adapter = new MessageOfficialAdapter(MessageOfficial.this, officialList, official_listView, nowTime);
						official_listView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "官方消息");
	}
}
