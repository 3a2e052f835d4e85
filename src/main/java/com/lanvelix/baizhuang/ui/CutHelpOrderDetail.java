/*
 * Shows a shared bargain to a helper and lets them cut its price. Users who are not logged in are
 * sent to the login screen first. onCreate binds the views and requests the bargain details. The
 * handler's detail case fills the product, progress, totals and cut list and sets hasCut. The
 * invite button either posts a helper cut, whose success reply shows the cut amount and
 * re-requests the details, or, once hasCut is true, opens the cut price list with the cutPriceId
 * taken from the last detail reply.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CutProNormalAdapter;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is silenced because myHandler is an anonymous Handler that holds a reference to the
 * activity.
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class CutHelpOrderDetail extends Activity{
	SharedPreferences mySystemPre;
	private TextView title_name;
	private ImageView back_btn;
	private ProgressBar sale_progress;
	private WrapListView cut_records;
	private TextView hasCutNum;
	private TextView kanjia_price;
	private ImageView cut_status_icon;
	private TextView inviteBtn;
	private TextView proTitle;
	private ImageView proImg;
	private ImageView close_share;
	private String userId;
	private StringBuilder responseDetail;
	// Message codes for the two requests; each must match a case in myHandler.
	private final int detailNum = 1;
	private String kanjiaToken;
	private String baseUrl;
	private String cutPriceId;
	private final int cutNum = 2;
	private StringBuilder responseCut;
	// Switches the invite button from posting a cut to opening the price list; it is set by the
	// detail reply and never reset within this screen.
	private boolean hasCut = false;
	private RelativeLayout cut_money_box;
	private TextView cutMoney;
	private TextView goInviteBtn;
	private String appkey;
	// Backing list for the cut-record adapter; cleared and refilled on every detail reply.
	private List<CutBean> cutProNormalBeanList = new ArrayList<CutBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_help_order_detail);
		SharedPreferences myPre1 = getSharedPreferences("userInfo", 0);
		
		if (myPre1.getString("user", "").equals("")) {
			
			// Records which flow started the login before redirecting to LoginActivity; none of
			// the setup below runs in this branch.
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", 0);
			SharedPreferences.Editor edit = afterLogin.edit();
			edit.putString("whichClass", "buyCart");
			edit.commit();
			
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			userId = myPre1.getString("userId", "");
			Bundle myBundle = getIntent().getExtras();
			
			kanjiaToken = myBundle.getString("kanjiaToken");
			
			baseUrl = this.getResources().getString(R.string.baseurl);
			appkey = this.getResources().getString(R.string.appkey);
			
		    initial();
		    
		    String url = baseUrl + "/goodCut/readTokenGetDetail?cutToken=" + kanjiaToken + "&appkey=" + appkey + "&userId=" +  userId;
		    responseDetail = new StringBuilder();
		    UiUtils.sendHttpRequest(url, detailNum, "GET", responseDetail, myHandler);
		    back_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					finish();
				}
			});
		    
		    inviteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (hasCut) {
						
						Intent intent = new Intent(CutHelpOrderDetail.this, CutPriceList.class);
						Bundle myBundle = new Bundle();
						myBundle.putString("cutPriceId", cutPriceId);
						intent.putExtras(myBundle);
						startActivity(intent);
						
						finish();
					} else {
						// The helper cut is a POST with its parameters in the query string; its
						// reply arrives under cutNum.
						String url = baseUrl + "/goodCut/helper?cutToken=" + kanjiaToken + "&userId=" +  userId + "&appkey=" + appkey;
						responseCut = new StringBuilder();
						UiUtils.sendHttpRequest(url, cutNum, "POST", responseCut, myHandler);
					}
					
					
				}
			});
		    
		    // An empty listener still makes the overlay clickable, so taps on it do not reach the
		    // views underneath.
		    cut_money_box.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					
				}
			});
		    
		    close_share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					cut_money_box.setVisibility(View.GONE);
				}
			});
		    
		    // Unlike inviteBtn, this opens the list without finishing, so Back returns here.
		    goInviteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CutHelpOrderDetail.this, CutPriceList.class);
					Bundle myBundle = new Bundle();
					myBundle.putString("cutPriceId", cutPriceId);
					intent.putExtras(myBundle);
					startActivity(intent);
				}
			});
		}
	}
	
	public void onPause() {
		super.onPause();
		
		// Reports the end of this page view to the analytics agent under a fixed page label.
		TCAgent.onPageEnd(this, "直邮提交订单");


	}
	
	protected void onResume() {
		super.onResume();
	}
	
	 /**
     * 初始化UI控件
     */
    private void initial() {
    	// Loaded here but not read anywhere else in this class.
    	mySystemPre = getSharedPreferences("mySystemPre", 0);
    	
        title_name = (TextView) findViewById(R.id.message_title_name);
        sale_progress = (ProgressBar) findViewById(R.id.sale_progress);
        cut_records = (WrapListView) findViewById(R.id.cut_records);
        hasCutNum = (TextView) findViewById(R.id.hasCutNum);
        kanjia_price  = (TextView) findViewById(R.id.kanjia_price);
        cut_status_icon = (ImageView) findViewById(R.id.cut_status_icon);
        inviteBtn = (TextView) findViewById(R.id.inviteBtn);
        proTitle = (TextView) findViewById(R.id.proTitle);
        proImg = (ImageView) findViewById(R.id.proImg);
        title_name.setText("砍价免费拿");
        back_btn = (ImageView) findViewById(R.id.message_back_btn);
        close_share = (ImageView) findViewById(R.id.close_share);
        goInviteBtn = (TextView) findViewById(R.id.goInviteBtn);
        cutMoney = (TextView) findViewById(R.id.cutMoney);
        cut_money_box = (RelativeLayout) findViewById(R.id.cut_money_box);
    }
	
	/*
	 * 接收数据
	 */
	private	Handler myHandler = new Handler() {
		/*
		 * 子类必须重写此方法，接受数据
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case detailNum:
				
				String dataStr = responseDetail.toString();
				try {
					JSONObject obj_m = new JSONObject(dataStr);
					int result = obj_m.optInt("result");
			
					if (result == 0) {
						
						// Needed because the details are requested again after each cut; without
						// clearing, the records would be appended twice.
						cutProNormalBeanList.clear();
						
						cutPriceId = obj_m.optJSONObject("data").optString("cutPriceId");
						JSONObject goodinfo = obj_m.optJSONObject("data").optJSONObject("goodInfo");
						Picasso.with(CutHelpOrderDetail.this).load(goodinfo.optString("imgpath"))
						.placeholder(R.drawable.zheng_zhangwei).into(proImg);
						proTitle.setText(goodinfo.optString("title"));
						float remainingCutPrice = Float.parseFloat(obj_m.optJSONObject("data").optString("remainingCutPrice"));// 剩余价格
						float cutGoodsValue = Float.parseFloat(obj_m.optJSONObject("data").optString("cutGoodsValue"));// 商品总价
						// Progress is the percentage already cut: with remainingCutPrice 30 and
						// cutGoodsValue 120, 30/120*100 = 25, so the bar shows 75.
						sale_progress.setProgress((int) (100 - (remainingCutPrice/cutGoodsValue)*100));
						hasCutNum.setText("已砍" + obj_m.optJSONObject("data").optString("saveNum") + "/" +
								obj_m.optJSONObject("data").optString("cutActNum") + "件");
						
						cutData(obj_m.optJSONObject("data").optJSONArray("cutPriceDetails"));
						
						// The amount cut is total minus remaining, rounded to two places half-up:
						// 120 - 30.456 gives 89.544, which rounds to 89.54.
						float cutMoney =  Float.parseFloat(obj_m.optJSONObject("data").optString("cutGoodsValue"))
								 - Float.parseFloat(obj_m.optJSONObject("data").optString("remainingCutPrice"));
						BigDecimal bigDecimal = new BigDecimal(cutMoney);
						float cutMoneyF = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
						kanjia_price.setText("已砍" + cutMoneyF + "元，还剩"
								+ obj_m.optJSONObject("data").optString("remainingCutPrice") + "元");
						
						// A new adapter is built on each reply, so the list view always reflects
						// the freshly filled cutProNormalBeanList.
						CutProNormalAdapter cutProNormalAdapter = new CutProNormalAdapter(CutHelpOrderDetail.this, cutProNormalBeanList, cutPriceId);
						cut_records.setAdapter(cutProNormalAdapter);
						
						// A positive top-level cutMoney means this user has already helped; the
						// button and price text change to match.
						if (obj_m.optDouble("cutMoney") > 0) {
							
							hasCut = true;
							inviteBtn.setText("我也要免费拿");
							
							kanjia_price.setText("哇撒，帮好友砍下"+obj_m.optDouble("cutMoney")+"元");
						}
						
						// Checked after the cutMoney case, so on a completed bargain its text
						// replaces the "helped" message and the progress bar is hidden.
						if (obj_m.optInt("cutSuccess") == 1) {//cutSuccess为1表示砍价成功
							sale_progress.setVisibility(View.GONE);
							
							hasCut = true;
							inviteBtn.setText("我也要免费拿");
							cut_status_icon.setVisibility(View.VISIBLE);
							kanjia_price.setText("哇撒，您的好友砍价成功！已0元获得该商品");
						}

					} else {
						UiUtils.showToast(CutHelpOrderDetail.this, obj_m.optString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case cutNum:
				try {
					String dataStr1 = responseCut.toString();
					JSONObject obj_m = new JSONObject(dataStr1);
					int result = obj_m.optInt("result");
					if (result == 0) {
						
						// The overlay shows the amount just cut; the detail request that follows
						// refreshes the list and lets the server's cutMoney set hasCut.
						cut_money_box.setVisibility(View.VISIBLE);
						cutMoney.setText("帮好友砍掉" + obj_m.optString("cutMoney") + "，棒呆了");

						String url = baseUrl + "/goodCut/readTokenGetDetail?cutToken=" + kanjiaToken + "&appkey=" + appkey + "&userId=" +  userId;
						// A fresh builder is used so the new reply is not appended to the earlier
						// detail response.
						responseDetail = new StringBuilder();
						UiUtils.sendHttpRequest(url, detailNum, "GET", responseDetail, myHandler);
						
						
					} else {
						
						UiUtils.showToast(CutHelpOrderDetail.this, obj_m.optString("msg"));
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
	
	// Copies each cut record into a CutBean, mapping goodInfoId to goodsId and cutPriceId to inId;
	// a null array adds nothing.
	private void cutData(JSONArray cutData) {
		
		if (cutData != null) {
			
			for (int i = 0; i < cutData.length(); i++) {
				JSONObject object = cutData.optJSONObject(i);
				CutBean cutProNormalBean = new CutBean();
				
				cutProNormalBean.imgpath = object.optString("imgpath");
				cutProNormalBean.cutGoodsValue = object.optString("cutGoodsValue");
				cutProNormalBean.remainingCutPrice = object.optString("remainingCutPrice");
				cutProNormalBean.joinActivite = object.optString("joinActivite");
				cutProNormalBean.title = object.optString("title");
				cutProNormalBean.goodsId = object.optString("goodInfoId");
				cutProNormalBean.inId = object.optString("cutPriceId");
				cutProNormalBean.saveNum = object.optString("saveNum");
				cutProNormalBeanList.add(cutProNormalBean);
			}
		}
	}
}
