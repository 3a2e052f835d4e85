/*
 * Shows one lottery draw's detail screen and lets the user join it or open their prize code. The
 * draw id comes from the launching intent and the user id from the "userInfo" preferences. Each
 * request goes through UiUtils.sendHttpRequest with a fresh StringBuilder and a message code, and
 * myHandler reads the matching builder for that code. The draw's status (1 to 4) decides which
 * boxes, texts, colors and tag image are shown. A successful join triggers a fresh detail request,
 * so the remaining-chance count and qualificationId update from the server. The winner list is
 * drawn by zhankai, either collapsed to two rows or fully expanded.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.text.ParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckDetail extends Activity{
	private TextView luck_more_text,luck_invite,luck_sytimes,luck_in_all,luck_in_all_no,luck_level_in,luck_number,luck_status,luck_title,luck_rule,luck_num_look,luck_subTitle,luck_time,luck_joinCount;
	private RelativeLayout luck_subTitle_box;
	private LinearLayout has_zhongjiang,no_canyu,no_zhongjiang,no_kaijiang_box,has_kaijiang_box,luck_in_list,luck_more_in,log_err_hint;
	private View luck_line;
	private ImageView luck_tag,luck_list_img,luck_more_in_icon,message_back_btn,toast_icon;
	private TextView title_name,err_con;
	/**
	 * luckId is taken from the intent once and put into every request URL as is; userId is set in
	 * onResume only when a user is stored in preferences.
	 */
	private String baseUrl;private String appkey;private String userId;private String luckId;
	/**
	 * Both builders are replaced with new instances right before each request, so the handler only
	 * sees the text of the latest reply for that code.
	 */
	private StringBuilder luckDetailResponce;private StringBuilder luckJoinResponce;
	/**
	 * Set by the status branch of the detail reply: false for status 1 and 2, true for 3 and 4,
	 * unchanged for any other status. The join button ignores clicks while it is false.
	 */
	private boolean luckStart = false;
	private JSONArray luckDrawInfos;
	/**
	 * Reset to "" on every successful detail reply and filled only for status 3 from the first
	 * qualification entry; an empty value makes the join button show the out-of-chances alert.
	 */
	private String qualificationId = "";
	/**
	 * Holds the winning record's id only when the user won and has not yet received the prize; an
	 * empty value keeps the prize-code screen from opening.
	 */
	private String zhongjiangId = "";
	private boolean hasReceiveFlag = false;
	/**
	 * Whether the winner list is expanded; it survives detail refetches, so a refresh redraws the
	 * list in the same state.
	 */
	private boolean isOpen = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_detail);
		baseUrl = this.getResources().getString(R.string.baseurl);
		appkey = this.getResources().getString(R.string.appkey);
		// The launching intent must carry extras holding a "luckId" string.
		luckId = this.getIntent().getExtras().getString("luckId");
		// Must run before the listeners below, which are attached to views that init looks up.
		init();//初始化控件
		
		//点击事件
		message_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LuckDetail.this.finish();
			}
		});
		
		luck_invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(luckStart == true){
					if(!qualificationId.equals("")){
						luckJoinResponce = new StringBuilder();
						// Joining uses the first qualification id from the last detail reply; the
						// reply is parsed under luckJoinStatus.
						final String joinLuckDetailtUrl = baseUrl+"/luckdrawinfo/add?appkey="+appkey+"&luckdrawId="+luckId+"&qualificationId="+qualificationId;
						// The handler parses luckJoinResponce when this request completes.
						UiUtils.sendHttpRequest(joinLuckDetailtUrl, luckJoinStatus, "PUT",luckJoinResponce, myHandler);
					}else{
						// No qualification left: show the alert with the fail icon and post
						// log_err_out to hide it 2000 ms later.
						errorAlertShow("对不起，您抽奖机会用光了", false);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 2000);
					}
				}
			}
		});
		
		//查看领奖码
		luck_num_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The prize-code screen receives zhongjiangId under the key "luckId", not the draw
				// id.
				if(!hasReceiveFlag && !zhongjiangId.equals("")){
					final Intent intent = new Intent(LuckDetail.this, LuckReceiveNum.class);
					final Bundle bundle = new Bundle();
					bundle.putString("luckId", zhongjiangId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		luck_more_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
					// Flips the expand state, then redraws from the last stored luckDrawInfos.
					isOpen = !isOpen;
					try {
						zhankai(isOpen,luckDrawInfos);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
		
	} 
	/* 初始化控件 */
	public void init(){
		luck_more_text = (TextView) findViewById(R.id.luck_more_text);
		luck_subTitle_box = (RelativeLayout) findViewById(R.id.luck_subTitle_box);
		
		no_canyu =  (LinearLayout) findViewById(R.id.no_canyu);
		has_zhongjiang =  (LinearLayout) findViewById(R.id.has_zhongjiang);
		no_zhongjiang =  (LinearLayout) findViewById(R.id.no_zhongjiang);
		luck_in_all_no = (TextView) findViewById(R.id.luck_in_all_no);
		
		toast_icon = (ImageView) findViewById(R.id.toast_icon);
		
		luck_invite = (TextView) findViewById(R.id.luck_invite);
		luck_sytimes = (TextView) findViewById(R.id.luck_sytimes);
		no_kaijiang_box = (LinearLayout) findViewById(R.id.no_kaijiang_box);
		has_kaijiang_box = (LinearLayout) findViewById(R.id.has_kaijiang_box);

		luck_in_list = (LinearLayout) findViewById(R.id.luck_in_list);
		luck_more_in = (LinearLayout) findViewById(R.id.luck_more_in);
		luck_level_in = (TextView) findViewById(R.id.luck_level_in);
		luck_in_all = (TextView) findViewById(R.id.luck_in_all);
		luck_num_look = (TextView) findViewById(R.id.luck_num_look);
		/* 活动详情 */
		luck_list_img = (ImageView) findViewById(R.id.luck_list_img);
		luck_more_in_icon = (ImageView) findViewById(R.id.luck_more_in_icon);
		luck_number = (TextView) findViewById(R.id.luck_number);
		luck_status = (TextView) findViewById(R.id.luck_status);
		luck_title = (TextView) findViewById(R.id.luck_title);
		luck_rule = (TextView) findViewById(R.id.luck_rule);
		luck_tag = (ImageView) findViewById(R.id.luck_tag);
		
		luck_subTitle = (TextView) findViewById(R.id.luck_subTitle);
		
		luck_line = findViewById(R.id.luck_line);
		luck_time = (TextView) findViewById(R.id.luck_time);
		luck_joinCount = (TextView) findViewById(R.id.luck_joinCount);
		
		
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("活动详情");
		message_back_btn = (ImageView) findViewById(R.id.message_back_btn);
		log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
		err_con = (TextView) findViewById(R.id.err_con);
	}
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart(this, "抽奖详情");
		// The detail is fetched only when a non-empty "user" entry exists; otherwise the layout
		// keeps its defaults. Because this runs on every resume, coming back from the prize-code
		// screen refreshes the data.
		SharedPreferences myPre= this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		if(!myPre.getString("user", "").equals("")){
			userId = myPre.getString("userId", "");
			luckDetailResponce = new StringBuilder();
			final String getLuckDetailtUrl = baseUrl+"/luckdraw/appdetail?appkey="+appkey+"&userId="+userId+"&id="+luckId;
			// luckDetailStatus routes the reply to the detail-parsing branch.
			UiUtils.sendHttpRequest(getLuckDetailtUrl, luckDetailStatus, "GET",luckDetailResponce, myHandler);
		}
	} 
	/* 处理请求结果及延时隐藏提示 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on the message code: request replies are parsed from their builders, and
			// log_err_out hides the alert box.
			switch (msg.what) {
				case log_err_out:
					errorAlertHide();
				break;
				case luckDetailStatus:
					try {
						String data = luckDetailResponce.toString();
						final JSONObject jsonObject = new JSONObject(data);
						final int result = jsonObject.optInt("result");
						// Only result 0 updates the screen; any other result, or a JSON parse
						// error, leaves all views as they were.
						if (result == 0) {
							// Cleared first so ids from an earlier reply do not survive when the
							// new status does not set them again.
							qualificationId = "";
							zhongjiangId = "";
							//获取抽奖详情信息
							final JSONObject luckDraw = jsonObject.optJSONObject("luckDraw");
							// 图片
							String imgPath = luckDraw.optString("imgpath");
							Picasso.
							with(LuckDetail.this).
							load(imgPath).
							placeholder(R.drawable.zheng_zhangwei).
							into(luck_list_img);
							
							luck_number.setText(luckDraw.optString("number"));
							String status = "";int resId = 0;String time = "";String joinCount = "";
							// Default time color before the status branch; the colors here are
							// ARGB ints passed straight to setTextColor.
							luck_time.setTextColor(-6710887);
							// Status 1 and 2 both mean not started (2 also grays the join button
							// and uses another time color), 3 means running, 4 means drawn. Any
							// other value leaves status and time empty and resId at 0.
							switch (luckDraw.optInt("status")) {
								case 1:// 即将开始
									luckStart = false;
									luck_sytimes.setText("- 本期抽奖暂未开始  -");
									luck_in_all_no.setText("已有0人参与");
									has_kaijiang_box.setVisibility(View.GONE);
									no_kaijiang_box.setVisibility(View.VISIBLE);
									status = "未开始";
									time = luckDraw.optString("drawTime")+"活动开始";
									resId = R.drawable.luck_tag_wks;
									luck_line.setVisibility(View.GONE);
								break;
								case 2:
									luckStart = false;
									luck_sytimes.setText("- 本期抽奖暂未开始  -");
									luck_invite.setBackgroundResource(R.drawable.gray_radius_btn_bg);
									luck_in_all_no.setText("已有0人参与");
									has_kaijiang_box.setVisibility(View.GONE);
									no_kaijiang_box.setVisibility(View.VISIBLE);
									status = "未开始";
									time = luckDraw.optString("drawTime")+"活动开始";
									resId = R.drawable.luck_tag_wks;
									luck_time.setTextColor(-14698755);
									luck_line.setVisibility(View.GONE);
								break;
								case 3:// 进行中
									luckStart = true;
									// Remaining chances equal the length of
									// luckDrawQualifications, or 0 when it is null; for example,
									// two entries show "本期您还有2次抽奖机会".
									luck_sytimes.setText("- 本期您还有"+(luckDraw.isNull("luckDrawQualifications") ? 0 : luckDraw.optJSONArray("luckDrawQualifications").length())+"次抽奖机会  -");
									if(!luckDraw.isNull("luckDrawQualifications") && luckDraw.optJSONArray("luckDrawQualifications").length() > 0){
										// Only the first qualification is consumed per join; the
										// refetch after a successful join supplies the next one.
										qualificationId = luckDraw.optJSONArray("luckDrawQualifications").getJSONObject(0).optString("id");
									}
									luck_time.setTextColor(-1895370);
									luck_joinCount.setTextColor(-1895370);
									luck_in_all_no.setText("已有"+luckDraw.optInt("totalDrawCount")+"人参与");
									has_kaijiang_box.setVisibility(View.GONE);
									no_kaijiang_box.setVisibility(View.VISIBLE);
									status = "进行中";
									time = luckDraw.optString("openTime")+"自动开奖";
									resId = R.drawable.luck_tag_ks;
									joinCount = "已参与"+luckDraw.optInt("joinCount")+"次";
									luck_line.setVisibility(View.VISIBLE);
								break;
								case 4:// 开奖完毕
									luck_time.setTextColor(-6710887);
									luck_joinCount.setTextColor(-6710887);
									luckStart = true;
									joinCount = "已参与"+luckDraw.optInt("joinCount")+"次";
									// A missing luckDrawInfo means the user did not take part in
									// this draw, which shows the no-participation box.
									if(!jsonObject.isNull("luckDrawInfo")){
										final JSONObject luckDrawInfo = jsonObject.optJSONObject("luckDrawInfo");
										/* 判断中奖情况 luckdrawPrizeId<0 表示未中奖 */
										if(luckDrawInfo.optInt("luckdrawPrizeId") < 0){
											has_zhongjiang.setVisibility(View.GONE);
											no_zhongjiang.setVisibility(View.VISIBLE);
											no_canyu.setVisibility(View.GONE);
										}else{
											has_zhongjiang.setVisibility(View.VISIBLE);
											no_zhongjiang.setVisibility(View.GONE);
											no_canyu.setVisibility(View.GONE);
											//获奖状态是level 领奖奖状态luckDrawInfo.receiveFlag 时间luckDraw.lastObtainTime-nowtime状态
											luck_level_in.setText("恭喜您获得"+level(luckDrawInfo.optInt("level"))+"等奖！");
											if(luckDrawInfo.optInt("receiveFlag")==1){
												hasReceiveFlag = true;
												joinCount = "奖品已领取";
												luck_num_look.setText("奖品已领取");
												luck_num_look.setBackgroundResource(R.drawable.luck_to_num_bg_gray);
											}else{
												// Stored as a string so it can be checked against ""
												// and passed in a Bundle.
												zhongjiangId = luckDrawInfo.optInt("id")+"";
												hasReceiveFlag = false;
												luck_num_look.setText("查看领奖码");
												luck_num_look.setBackgroundResource(R.drawable.luck_to_num_bg);
												long lastObtainTime = 0;
												try {
													// The deadline is compared with the reply's
													// "nowtime", not with the device clock. If parsing
													// throws, joinCount keeps the "已参与N次" text set
													// above.
													lastObtainTime = UiUtils.dateToStamp(luckDraw.optString("lastObtainTime"));
													if(jsonObject.optLong("nowtime") > lastObtainTime){
														//已过期
														joinCount = "过期未领取";
													}else{
														luck_joinCount.setTextColor(-1895370);
														joinCount = "奖品待领取";
													}
												} catch (ParseException e) {
													e.printStackTrace();
												}
												if(hasReceiveFlag){
													joinCount = "奖品已领取";
												}
											}
										}
									}else{
										has_zhongjiang.setVisibility(View.GONE);
										no_zhongjiang.setVisibility(View.GONE);
										no_canyu.setVisibility(View.VISIBLE);//未参与
									}
									if(!luckDraw.isNull("luckDrawInfos")){
										luckDrawInfos = luckDraw.optJSONArray("luckDrawInfos");
										// With fewer than 3 winners the collapsed view already
										// shows them all, so the toggle is hidden.
										if(luckDrawInfos.length() < 3){
											luck_more_in.setVisibility(View.GONE);
										}else{
											luck_more_in.setVisibility(View.VISIBLE);
										}
										if(luckDrawInfos.length() > 0){
											// The rows are drawn only when the array has entries;
											// an empty array leaves the previous rows in place.
											zhankai(isOpen,luckDrawInfos);
										}
									}else{
										// With no winner list the rows are cleared, but
										// luckDrawInfos keeps its previous array for the toggle.
										luck_in_list.removeAllViews();
									}
									//感谢x人参与
									luck_in_all.setText("感谢"+luckDraw.optInt("totalDrawCount")+"人参与");
									has_kaijiang_box.setVisibility(View.VISIBLE);
									no_kaijiang_box.setVisibility(View.GONE);
									status = "已开奖";
									time = luckDraw.optString("openTime")+"已开奖";
									resId = R.drawable.luck_tag_ykj;
									luck_line.setVisibility(View.VISIBLE);
								break;
								default:
									break;
							}
							// A resId of 0 (unknown status) clears the tag image.
							luck_tag.setImageResource(resId);
							luck_status.setText(status);
							luck_title.setText(luckDraw.optString("title"));
							

							// optString gives "" for a missing key, so a missing or empty subtitle
							// hides its box.
							if(luckDraw.optString("subTitle").equals("")){
								luck_subTitle_box.setVisibility(View.GONE);
							}else{
								luck_subTitle_box.setVisibility(View.VISIBLE);
								luck_subTitle.setText(luckDraw.optString("subTitle"));
							}
							luck_time.setText(time);
							luck_joinCount.setText(joinCount);
							luck_rule.setText(luckDraw.optString("rule"));
						}
					} catch (JSONException e) {
					}
				break;
				case luckJoinStatus:
					try {
						final String data = luckJoinResponce.toString();
						final JSONObject jsonObject = new JSONObject(data);
						final int result = jsonObject.optInt("result");
						if (result == 0) {
							// On success the alert auto-hides after 2000 ms and the detail is
							// requested again to refresh the chances and qualificationId.
							errorAlertShow("参与成功", true);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 2000);
							luckDetailResponce = new StringBuilder();
							final String getLuckDetailtUrl = baseUrl+"/luckdraw/appdetail?appkey="+appkey+"&userId="+userId+"&id="+luckId;
							UiUtils.sendHttpRequest(getLuckDetailtUrl, luckDetailStatus, "GET",luckDetailResponce, myHandler);
						} else {
							// On failure the server's "msg" is shown with the fail icon.
							errorAlertShow(jsonObject.optString("msg"), false);
							Message message = new Message();
							message.what = log_err_out;
							myHandler.sendMessageDelayed(message, 2000);
						}
					} catch (Exception e) {
					}
				break;
			}
		}
	};
	/**
	 * Maps prize levels 1 to 10 to Chinese numerals; any other value gives "", so the text reads
	 * "恭喜您获得等奖！".
	 */
	private String level(int level){
		String levelName = "";
		switch (level) {
			case 1:
				levelName = "一";
			break;
			case 2:
				levelName = "二";
			break;
			case 3:
				levelName = "三";
			break;
			case 4:
				levelName = "四";
			break;
			case 5:
				levelName = "五";
			break;
			case 6:
				levelName = "六";
			break;
			case 7:
				levelName = "七";
			break;
			case 8:
				levelName = "八";
			break;
			case 9:
				levelName = "九";
			break;
			case 10:
				levelName = "十";
			break;
		}
		return levelName;
	}
	/**
	 * Clears the list, then adds one row per winner when expanded, or only the first two when
	 * collapsed. A level label appears only on the first row of a run with the same level: levels
	 * [1,1,2] give "一等奖", "", "二等奖". Because lastLevel starts at 0, a first row with level 0 gets
	 * a blank label. Rows are expected to arrive grouped by level.
	 */
	private void zhankai(boolean isZK,JSONArray list) throws JSONException{
		luck_in_list.removeAllViews();
		if(isZK){
			luck_more_text.setText("收起");
			luck_more_in_icon.setImageResource(R.drawable.luck_shouqi);
			int lastLevel = 0;
			for(int i=0;i<list.length();i++){
				JSONObject luckDrawInfosItem = list.getJSONObject(i);
				View view = LayoutInflater.from(LuckDetail.this).inflate(R.layout.luck_has_zj_item,null);
				final TextView luck_in_list_level = (TextView) view.findViewById(R.id.luck_in_list_level);
				final CircleImageView userHeadPic= (CircleImageView) view.findViewById(R.id.userHeadPic);
				final TextView luck_in_list_phone = (TextView) view.findViewById(R.id.luck_in_list_phone);
				if(lastLevel == luckDrawInfosItem.optInt("level")){
					luck_in_list_level.setText("");
				}else{
					lastLevel = luckDrawInfosItem.optInt("level");
					luck_in_list_level.setText(level(luckDrawInfosItem.optInt("level"))+"等奖");
				}
				Picasso.
				with(LuckDetail.this).
				load(headImage(luckDrawInfosItem.optJSONObject("user").optString("image"))).
				placeholder(R.drawable.zheng_zhangwei).
				into(userHeadPic);
				// Masks the middle four digits: "13812345678" becomes "138****5678". A phone
				// number shorter than 11 characters is shown as "****".
				luck_in_list_phone.setText(maskPhone(luckDrawInfosItem.optJSONObject("user").optString("phoneNumber")));
				luck_in_list.addView(view);
			}
		}else{
			luck_more_text.setText("展开更多");
			luck_more_in_icon.setImageResource(R.drawable.luck_zhankai);
			int lastLevel = 0;
			for(int i=0;i<list.length();i++){
				// Only indexes 0 and 1 get a row; the loop still walks the rest of the array
				// without drawing them.
				if(i<2){
					JSONObject luckDrawInfosItem = list.getJSONObject(i);
					View view = LayoutInflater.from(LuckDetail.this).inflate(R.layout.luck_has_zj_item,null);
					final TextView luck_in_list_level = (TextView) view.findViewById(R.id.luck_in_list_level);
					final CircleImageView userHeadPic= (CircleImageView) view.findViewById(R.id.userHeadPic);
					final TextView luck_in_list_phone = (TextView) view.findViewById(R.id.luck_in_list_phone);
					if(lastLevel == luckDrawInfosItem.optInt("level")){
						luck_in_list_level.setText("");
					}else{
						lastLevel = luckDrawInfosItem.optInt("level");
						luck_in_list_level.setText(level(luckDrawInfosItem.optInt("level"))+"等奖");
					}
					Picasso.
					with(LuckDetail.this).
					load(headImage(luckDrawInfosItem.optJSONObject("user").optString("image"))).
					placeholder(R.drawable.zheng_zhangwei).
					into(userHeadPic);
					luck_in_list_phone.setText(maskPhone(luckDrawInfosItem.optJSONObject("user").optString("phoneNumber")));
					luck_in_list.addView(view);
				}
			}
		}
	}
	/**
	 * Picks the success or hint icon, sets the text and shows the alert box; it stays visible
	 * until errorAlertHide runs, which here is done by a delayed log_err_out message.
	 */
	private void errorAlertShow(String text,boolean suc) {
		if(suc){
			toast_icon.setImageResource(R.drawable.toast_success);
		}else{
			toast_icon.setImageResource(R.drawable.tishi);
		}
		err_con.setText(text);
		log_err_hint.setVisibility(View.VISIBLE);
		log_err_hint.setAlpha(0.9f);
	}
	private void errorAlertHide() {
		log_err_hint.setVisibility(View.GONE);
	}
	private String headImage(String path) {
		// Whitespace-only paths count as empty and give null.
		return path.trim().length() == 0 ? null : path;
	}
	private String maskPhone(String phone) {
		if(phone.length() < 11){
			return "****";
		}
		// Characters after the eleventh are dropped: "138123456789" becomes "138****5678".
		return phone.substring(0, 3)+"****"+phone.substring(7, 11);
	}
	private final int openNum = 2;
	/** log_err_out is 20 so it cannot collide with the request codes. */
	private final int luckDetailStatus = 1;
	private final int luckJoinStatus = 2;
	private final int log_err_out = 20;
	@Override
	public void onPause(){
		super.onPause();
		// Closes the page visit that onResume opened with the same page name.
		TCAgent.onPageEnd(this, "抽奖详情");
	}
}
