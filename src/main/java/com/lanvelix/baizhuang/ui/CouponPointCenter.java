/*
 * Shows the signed-in user's rebate balance in two tabs: one lists entries that added to the
 * balance and the other lists entries that spent it. onCreate wires the views and requests the
 * usage rules. Each onResume, when a user is stored in the userInfo preferences, requests the
 * record list, the share switch and the withdrawal setting. Every request hands myHandler a code
 * and a StringBuilder, and the handler parses the builder that matches the code. The shared type
 * field decides both which tab is shown and how setData turns JSON rows into FanLiBean rows for
 * the adapter.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CouponPointAdapter;
import com.lanvelix.baizhuang.bean.FanLiBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponPointCenter extends Activity {
	private TextView luck_mine_all;
	private TextView luck_mine_record;
	/**
	 * One buffer per request. Each is recreated just before its request is sent and is read by
	 * myHandler under the matching code.
	 */
	private StringBuilder response,response_fanli,response_fanli_rule,response_set;
	private ImageView message_back_btn;
	private TextView message_title_name;
	private TextView message_right_name;
	private TextView couponPointValue;
	private TextView fanLiAlertRule;
	private TextView closeFanLiAlert;
	private ListView fanLiList;
	/**
	 * Selected tab: 1 for credited entries, 2 for spent entries. setData and the indicator's final
	 * margin both branch on it.
	 */
	private int type=1;
	private static View act_line;
	/**
	 * Screen width in pixels. It is zero until getScreenWidthAndHeight runs, and the indicator
	 * positions are quarters of it.
	 */
	private int Width=0;
	/**
	 * Balance parsed from the record list and passed to the withdrawal page. It stays 0 until the
	 * first successful response.
	 */
	private double rebateValue=0;
	private CouponPointAdapter adapter;
	private LinearLayout list_none;
	private String baseUrl;
	private String appkey;
	private String userId="";
	/**
	 * Request codes. Each one goes out with a request and comes back as msg.what, so all four must
	 * stay distinct.
	 */
	private final int fanliStatus=1;
	private final int fanliRuleStatus=2;
	private final int getTixianSet=4;
	/**
	 * Both lists start empty, so switching tabs before the response arrives shows the empty view.
	 * The handler replaces them.
	 */
	private JSONArray obtainRebateList=new JSONArray();
	private JSONArray useRebateList=new JSONArray();
	private TextView share_fanli;
	private RelativeLayout fanLiPointTipAlert;
	List<FanLiBean> fanLiBeanList=new ArrayList<FanLiBean>();
	private final int shareUrlData=3;
	private TextView couponPointValueGet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_point_center);
		// These are read before init(), because init already builds the rules URL from baseUrl and
		// appkey.
		baseUrl = getResources().getString(R.string.baseurl);
	    appkey=getResources().getString(R.string.appkey);
		init();
		getScreenWidthAndHeight();
		// Width must be known here. With Width 1080 and 20dp equal to 60px, the indicator starts
		// at 1080/4 - 60 = 210px.
		RelativeLayout.LayoutParams paramsSelBg = (RelativeLayout.LayoutParams) act_line.getLayoutParams();
		paramsSelBg.leftMargin = Width / 4 - UiUtils.dipToPx(this, 20);
		act_line.setLayoutParams(paramsSelBg);
		luck_mine_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing, so the indicator is
				// never shifted twice in the same direction.
				if(type!=1){
					luck_mine_all.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					luck_mine_record.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					// Slides the indicator half a screen left, from the right tab to the left one.
					// The lasting margin is set when the animation ends.
					moveViewWithAnimation(act_line, 0, -Width/2, 0,
							0, 300, 0, false);
					// type is set before setData, because setData branches on type rather than on
					// the array it receives.
					type=1;
					setData(obtainRebateList);
				}				
			}
		});
		
		luck_mine_record.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type!=2){
					luck_mine_record.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					luck_mine_all.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					// Mirror of the left tab: a slide of +Width/2, then type 2 and the spent list.
					moveViewWithAnimation(act_line, 0, Width/2, 0,
							0, 300, 0, false);
					type=2;
					setData(useRebateList);
				}
				
			}
		});
		message_back_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		share_fanli.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the share picker in its rebate mode through the shareType extra.
				Intent intent=new Intent(CouponPointCenter.this,ShareFanLiSel.class);
				Bundle bundle=new Bundle();
				bundle.putString("shareType", "fanli");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		message_right_name.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The overlay's rule text was filled from the rules response in myHandler.
				fanLiPointTipAlert.setVisibility(View.VISIBLE);
				
			}
		});
		closeFanLiAlert.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fanLiPointTipAlert.setVisibility(View.GONE);
				
			}
		});
		couponPointValueGet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CouponPointCenter.this,TiXianPage.class);
				Bundle bundle=new Bundle();
				// Hands over the balance last parsed from the record list.
				bundle.putDouble("rebateValue",rebateValue);
				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		});
	}
	private void init(){
		luck_mine_all=(TextView) findViewById(R.id.luck_mine_all);
		luck_mine_record=(TextView) findViewById(R.id.luck_mine_record);
		message_back_btn=(ImageView) findViewById(R.id.message_back_btn);
		message_title_name=(TextView) findViewById(R.id.message_title_name);
		message_right_name=(TextView) findViewById(R.id.message_right_name);
		couponPointValue=(TextView) findViewById(R.id.couponPointValue);
		fanLiAlertRule=(TextView) findViewById(R.id.fanLiAlertRule);
		fanLiList=(ListView) findViewById(R.id.fanLiList);
		list_none=(LinearLayout) findViewById(R.id.list_none);
		share_fanli=(TextView) findViewById(R.id.share_fanli);
		closeFanLiAlert=(TextView) findViewById(R.id.closeFanLiAlert);
		fanLiPointTipAlert=(RelativeLayout) findViewById(R.id.fanLiPointTipAlert);
		couponPointValueGet=(TextView) findViewById(R.id.couponPointValueGet);
		act_line = findViewById(R.id.act_line);
		message_title_name.setText("我的余额");
		message_right_name.setText("使用规则");
		// The adapter holds this same list object. setData clears and refills it in place, so it
		// must never be replaced.
		adapter=new CouponPointAdapter(CouponPointCenter.this, fanLiBeanList);
		fanLiList.setAdapter(adapter);
		response_fanli_rule=new StringBuilder();
		UiUtils.sendHttpRequest(baseUrl+"/v1.0/rebate/rules?appkey="+appkey, fanliRuleStatus, "GET", response_fanli_rule, myHandler);
	}
	/**
	 * Dispatches on the request code. Each branch acts only when result is 0, and a parse error
	 * leaves the screen unchanged.
	 */
	private Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {	
			case fanliRuleStatus:
				try{
					String data=response_fanli_rule.toString();
					JSONObject jsonObject=new JSONObject(data);
					int result=jsonObject.optInt("result");
					if(result==0){
						fanLiAlertRule.setText(jsonObject.optString("data"));
					}
				}catch(Exception e){}
				break;
			case fanliStatus:	
				try{
					String data=response_fanli.toString();
					JSONObject jsonObject=new JSONObject(data);
					int result=jsonObject.optInt("result");
					if(result==0){
						// optDouble yields NaN when the key is absent. The text view shows the raw
						// string form instead.
						rebateValue=jsonObject.optDouble("rebateValue");
						couponPointValue.setText(jsonObject.optString("rebateValue"));
						obtainRebateList=jsonObject.optJSONArray("obtainRebateList");
						useRebateList=jsonObject.optJSONArray("useRebateList");
						// Redraws whichever tab is open, so a refresh on resume keeps the user's
						// tab.
						if(type==1){
							setData(obtainRebateList);
						}else{
							setData(useRebateList);
						}
					}
				}catch(Exception e){}
				break;	
			case shareUrlData:
				try {
					String data=response.toString();
					JSONObject jsonObject=new JSONObject(data);
					int result=jsonObject.optInt("result");
					if(result==0){
						// A rebateSwitch of 1 shows the share button. Any other value hides it.
						if(jsonObject.optJSONObject("data").optInt("rebateSwitch")==1){
							share_fanli.setVisibility(View.VISIBLE);
						}else{
							share_fanli.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case getTixianSet:
				try{
					String data=response_set.toString();
					JSONObject jsonObject=new JSONObject(data);
					int result=jsonObject.optInt("result");
					if(result==0){
						// getJSONObject and getInt throw when a key is missing. In that case the
						// withdrawal button keeps its current visibility.
						JSONObject json=jsonObject.getJSONObject("withDrawCashSetting");
						int openFlag=json.getInt("openFlag");
						if(openFlag==1){
							couponPointValueGet.setVisibility(View.VISIBLE);
						}else{
							couponPointValueGet.setVisibility(View.GONE);
						}
					}
				}catch(Exception e){}
			}
		};
	};
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the balance, share switch and withdrawal setting
		// reload after the withdrawal or share page closes. Nothing is requested without a stored
		// user.
		super.onResume();
		SharedPreferences myPre=getSharedPreferences("userInfo", 0); 
		if(!(myPre.getString("user", "").equals(""))){
			userId=myPre.getString("userId", "");
			TCAgent.onPageStart(this, "我的返利值");
			response_fanli=new StringBuilder();
			UiUtils.sendHttpRequest(baseUrl+"/rebaterecord/list?userId="+userId+"&appkey="+appkey, fanliStatus, "GET", response_fanli, myHandler);
        	response = new StringBuilder();
        	UiUtils.sendHttpRequest(baseUrl+"/v1.0/rebate/share/before?appkey="+appkey+"&userId="+userId, shareUrlData, "GET", response, myHandler);
        	String getSetUrl=baseUrl+"/withdrawcashsetting/detail?appkey="+appkey;
    		response_set=new StringBuilder();
        	UiUtils.sendHttpRequest(getSetUrl, getTixianSet, "GET", response_set, myHandler);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "我的返利值");
		
	}
	//获取屏幕的宽
	private void getScreenWidthAndHeight(){
		DisplayMetrics dm=new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		Width =  dm.widthPixels;
	}
	//平移动画
	public void moveViewWithAnimation(final View view,
			final float xFromDeltaDistance, final float xToDeltaDistance,
			final float yFromDeltaDistance, final float yToDeltaDistance,
			int duration, int delay, final boolean isBack) {
		// A TranslateAnimation only shifts where the view is drawn. The end listener therefore
		// moves the real layout to match.
		TranslateAnimation ani = new TranslateAnimation(xFromDeltaDistance,
				xToDeltaDistance, yFromDeltaDistance, yToDeltaDistance);
		Interpolator interpolator = new AccelerateDecelerateInterpolator();
		ani.setInterpolator(interpolator);
		ani.setDuration(duration);
		ani.setStartOffset(delay);
		ani.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The deltas are truncated to int. For a tab switch, xTo - xFrom is ±Width/2, for
				// example 540 on a 1080px screen.
				int deltax = (int) (xToDeltaDistance - xFromDeltaDistance);
				int deltay = (int) (yToDeltaDistance - yFromDeltaDistance);
				int layoutX = view.getLeft();
				int layoutY = view.getTop();
				int tempWidth = view.getWidth();
				int tempHeight = view.getHeight();
				view.clearAnimation();
				if (!isBack) {
					layoutX += deltax;
					layoutY += deltay;
					view.layout(layoutX, layoutY, layoutX + tempWidth, layoutY + tempHeight);
					// The click handler has already flipped type by the time the animation ends,
					// so this picks the new tab. layout() alone would be undone by the next layout
					// pass, so leftMargin is set too. With Width 1080 and 20dp as 60px, tab 1
					// gives 210px and tab 2 gives 810 - 60 = 750px, which is 540 apart.
					if (type == 1) {
						RelativeLayout.LayoutParams paramsSelBg = (RelativeLayout.LayoutParams) act_line.getLayoutParams();
						paramsSelBg.leftMargin = Width / 4 - UiUtils.dipToPx(view.getContext(), 20);
						act_line.setLayoutParams(paramsSelBg);
					} else {
						RelativeLayout.LayoutParams paramsSelBg = (RelativeLayout.LayoutParams) act_line.getLayoutParams();
						paramsSelBg.leftMargin = Width * 3 / 4 - UiUtils.dipToPx(view.getContext(), 20);
						act_line.setLayoutParams(paramsSelBg);
					}
				} else {
					// With isBack, the view is laid out again where it already was. Both tab
					// clicks pass false.
					view.layout(layoutX, layoutY, layoutX + tempWidth, layoutY+ tempHeight);
				}
			}
		});
		view.startAnimation(ani);
	}
	/**
	 * Rebuilds fanLiBeanList from one JSON array. Under type 1 rows get a '+' value, and under
	 * type 2 a '-' value. A row missing any field it reads is logged and skipped, and the other
	 * rows still load.
	 */
	private void setData(JSONArray list){
		fanLiBeanList.clear();
		if(type==1){
			for(int i=0;i<list.length();i++){
				try {
					JSONObject item=list.getJSONObject(i);
					FanLiBean newBean=new FanLiBean();
					// Credit kinds 1, 4, 5, 6 and 7 get a caption. Any other kind still adds a
					// row, with content left at FanLiBean's default.
					switch (item.getInt("type")) {
					case 1:
						newBean.content="好友"+item.getString("phoneNumber")+"下单成功";
						break;
					case 4:
						newBean.content="邀请好友"+item.getString("phoneNumber")+"注册";
						break;
					case 5:
						newBean.content="新用户注册奖励";
						break;
					case 6:
						newBean.content="分享抢红包";
						break;
					case 7:
						newBean.content="订单"+item.getString("outOrderNo")+"结算收益";
						break;
					default:
						break;
					}
					newBean.validTime=item.getString("createTime");
					newBean.value="+"+item.getString("rebateValue");
					fanLiBeanList.add(newBean);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}else{
			for(int i=0;i<list.length();i++){
				try {
					JSONObject item=list.getJSONObject(i);
					FanLiBean newBean=new FanLiBean();
					// Debit kinds: 2 is spending on an order, and 3 is a withdrawal to the named
					// account.
					switch (item.getInt("type")) {
					case 2:
						newBean.content="下单消费";
						break;
					case 3:
						String putStatusContent="";
						// putStatus 1 adds an in-progress suffix and 3 or 4 add a failure suffix.
						// A status of 2 or any other value adds none.
						if(item.getInt("putStatus")==1){
							putStatusContent="（提现中）";
						}else if(item.getInt("putStatus")==2){
							
						}else if(item.getInt("putStatus")==3){
							putStatusContent="（提现失败）";
						}else if(item.getInt("putStatus")==4){
							putStatusContent="（提现失败）";
						}
						newBean.content="提现至"+item.getString("putMoneyAccount")+putStatusContent;
						break;
					default:
						break;
					}
					newBean.validTime=item.getString("createTime");
					newBean.value="-"+item.getString("rebateValue");
					fanLiBeanList.add(newBean);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Notifies only after the shared list is fully refilled.
		adapter.notifyDataSetChanged();
		fanLiList.setDividerHeight(0);
		// An empty result swaps the list for the empty-state layout.
		if(fanLiBeanList.size()>0){
			fanLiList.setVisibility(View.VISIBLE);
			list_none.setVisibility(View.GONE);
		}else{
			fanLiList.setVisibility(View.GONE);
			list_none.setVisibility(View.VISIBLE);
		  }
	}
}
