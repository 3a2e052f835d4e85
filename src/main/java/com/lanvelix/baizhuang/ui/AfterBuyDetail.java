/*
 * Shows one after-sale request and its goods. onCreate binds the views and requests the after-sale
 * settings, whose afterSaleAddress fills huijidizhi. onResume then requests the detail for the
 * orderId passed in the launching Intent, and does so again on every later resume. Both requests
 * give UiUtils.sendHttpRequest a StringBuilder and a message code along with myHandler; the
 * handler parses the builder that matches the code. On result 0 the handler saves the raw detail
 * JSON in orderData, then runs statu, which picks the status display and calls postBack and
 * chulixinxi, and then goodList. The underlined kuaididanhaoEdit link opens AfterBuyWuLiu with the
 * saved orderData.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.OrderDetailBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AfterBuyDetail extends Activity {


    private LinearLayout timeLimeText;

    private FrameLayout timeLimeImg;

    private ImageView orderDetailImg1;

    private ImageView orderDetailImg2;

    private ImageView orderDetailImg3;

    private TextView orderDetailText1;

    private TextView orderDetailText2;

    private TextView orderDetailText3;

    private LinearLayout orderDetailLine1;

    private LinearLayout orderDetailLine2;
    
    private LinearLayout huijiBox;

    private LinearLayout chuliBox;

    private LinearLayout tuikuanBox;

    private LinearLayout shangchuantupian;
    
    private LinearLayout imgBox;

    private TextView huijidizhi;

    private TextView huijikuaidi;

    private TextView kuaididanhao;

    private TextView kuaididanhaoEdit;

    private TextView tianxieshijian;

    private TextView jijianren;

    private TextView jijiandianhua;

    private TextView chulifangshi;

    private TextView tuikuanjine;

    private TextView chulishijian;

    private TextView shouhouleixing;

    private TextView shouhouyuanyin;

    private TextView wentimiaoshu;

    private TextView orderNum;

    private LinearLayout good_list;

    private TextView orderStatusName;

    private TextView orderStatusNote;

    private TextView orderTime;

    private WrapListView orderDetailListView;

    private ImageView orderDetailBack;

    List<OrderDetailBean> orderDetailProList = new ArrayList<OrderDetailBean>();

    private String baseUrl;

    private String appkey;

    SharedPreferences myPre;

    /**
     * Message code for the detail request; the handler's switch must use the same value that
     * onResume passes with getOrderDataResponse.
     */
    private final int getOrderDataStatus = 1;

    /**
     * Replaced with an empty builder before each detail request, so the handler parses only the
     * text of the latest request.
     */
    private StringBuilder getOrderDataResponse = new StringBuilder();

    /**
     * Message code for the settings request sent once from onCreate.
     */
    private final int refundNum = 2;
    
    private StringBuilder refundSetResponse;
    
    private String orderId;
    
    /**
     * Stays empty until a detail response with result 0 arrives, so a tap on kuaididanhaoEdit
     * before then passes an empty string to AfterBuyWuLiu.
     */
    private String orderData = "";


    private LayoutInflater mInflater;
    /**
     * 更新数据
     */
    private Handler myHandler = new Handler() {
        // Dispatches on msg.what, so each code must match the builder that was sent with it.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case getOrderDataStatus: {
                    String data = getOrderDataResponse.toString();
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // Any non-zero result leaves the screen and orderData as they were.
                        if (result == 0) {
                        	// Saved before rendering, so the link hands on the same JSON that the
                        	// screen shows.
                        	orderData = data;
                			statu(jsonObject);
                			goodList(jsonObject);
                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged, and the views keep whatever the previous
                        // response put there.
                        e.printStackTrace();
                    }
                }
                break;

                case refundNum: {
                    JSONObject jsonObject;
                    try {
                        String data = refundSetResponse.toString();
                        jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                        	// Only the return address is taken from the settings response; its
                        	// other fields are ignored here.
                        	huijidizhi.setText(jsonObject.optJSONObject("data").optString("afterSaleAddress"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_buy_detail);
        // The base URL and appkey come from string resources and are used in both request URLs.
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);
        mInflater = LayoutInflater.from(this);
        innital();
        // setFlags replaces the paint's whole flag set with the underline flag alone, giving the
        // text its link-like look.
        kuaididanhaoEdit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        String setUrl = baseUrl + "/refund/querybyapptab?appkey=" + appkey;
        refundSetResponse = new StringBuilder();
        // Sent only once per creation, unlike the detail request, which is repeated in onResume.
        UiUtils.sendHttpRequest(setUrl, refundNum, "GET", refundSetResponse, myHandler);
        // Read here after the settings request is sent; it is first used in onResume, which runs
        // after onCreate.
        orderId = getIntent().getExtras().getString("orderId");
        orderDetailBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        kuaididanhaoEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(AfterBuyDetail.this, AfterBuyWuLiu.class);
				Bundle bundle = new Bundle();
				// Passes whatever orderData holds at click time, which is the last successfully
				// parsed detail response.
				bundle.putString("orderData",orderData); 
				intent.putExtras(bundle); 
				startActivity(intent);
			}
		});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, so coming back from AfterBuyWuLiu shows a refreshed logistics
        // state.
        String getOrderDataUrl = baseUrl + "/refund/querysaleafterdetail?saleAfterId="+ orderId + "&appkey=" + appkey;
        getOrderDataResponse = new StringBuilder();
        UiUtils.sendHttpRequest(getOrderDataUrl, getOrderDataStatus, "GET", getOrderDataResponse, myHandler);
        // Paired with onPageEnd in onPause under the same page name.
        TCAgent.onPageStart(this, "订单详情");
    }

    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "订单详情");
    }

    /**
     * Must run before any listener is attached or any response is handled, since those use the
     * fields it sets; it also opens the "userInfo" preferences in private mode 0.
     */
    public void innital() {
    	timeLimeText = (LinearLayout) findViewById(R.id.timeLimeText);
    	timeLimeImg = (FrameLayout) findViewById(R.id.timeLimeImg);
        orderDetailImg1 = (ImageView) findViewById(R.id.orderDetailImg1);
        orderDetailImg2 = (ImageView) findViewById(R.id.orderDetailImg2);
        orderDetailImg3 = (ImageView) findViewById(R.id.orderDetailImg3);
        orderDetailText1 = (TextView) findViewById(R.id.orderDetailText1);
        orderDetailText2 = (TextView) findViewById(R.id.orderDetailText2);
        orderDetailText3 = (TextView) findViewById(R.id.orderDetailText3);
        orderDetailLine1 = (LinearLayout) findViewById(R.id.orderDetailLine1);
        orderDetailLine2 = (LinearLayout) findViewById(R.id.orderDetailLine2);
        huijiBox = (LinearLayout) findViewById(R.id.huijiBox);
        chuliBox = (LinearLayout) findViewById(R.id.chuliBox);
        tuikuanBox = (LinearLayout) findViewById(R.id.tuikuanBox);
        shangchuantupian = (LinearLayout) findViewById(R.id.shangchuantupian);
        imgBox = (LinearLayout) findViewById(R.id.imgBox);
        huijidizhi = (TextView) findViewById(R.id.huijidizhi);
        huijikuaidi = (TextView) findViewById(R.id.huijikuaidi);
        kuaididanhao = (TextView) findViewById(R.id.kuaididanhao);
        kuaididanhaoEdit = (TextView) findViewById(R.id.kuaididanhaoEdit);
        tianxieshijian = (TextView) findViewById(R.id.tianxieshijian);
        jijianren = (TextView) findViewById(R.id.jijianren);
        jijiandianhua = (TextView) findViewById(R.id.jijiandianhua);
        chulifangshi = (TextView) findViewById(R.id.chulifangshi);
        tuikuanjine = (TextView) findViewById(R.id.tuikuanjine);
        chulishijian = (TextView) findViewById(R.id.chulishijian);
        shouhouleixing = (TextView) findViewById(R.id.shouhouleixing);
        shouhouyuanyin = (TextView) findViewById(R.id.shouhouyuanyin);
        wentimiaoshu = (TextView) findViewById(R.id.wentimiaoshu);
        orderNum = (TextView) findViewById(R.id.orderNum);
        
        good_list = (LinearLayout) findViewById(R.id.good_list);
        orderStatusName = (TextView) findViewById(R.id.orderStatusName);
        orderStatusNote = (TextView) findViewById(R.id.orderStatusNote);
        orderTime = (TextView) findViewById(R.id.orderTime);
        orderDetailListView = (WrapListView) findViewById(R.id.orderDetailProList);
        orderDetailBack = (ImageView) findViewById(R.id.orderDetailBack);
        myPre = getSharedPreferences("userInfo", 0);
    }
    
    /**
     * Resets the shared visibility first: the timeline is shown and huijiBox and chuliBox are
     * hidden. A second render after a resume therefore starts from the same base before the
     * saleAfterFlag switch reopens boxes.
     */
    private void statu(JSONObject jsonObject) {
    	orderNum.setText("售后单号：" + jsonObject.optJSONObject("data").optString("saleAfterOrderNo"));
    	timeLimeImg.setVisibility(View.VISIBLE);
    	timeLimeText.setVisibility(View.VISIBLE);
    	huijiBox.setVisibility(View.GONE);
    	chuliBox.setVisibility(View.GONE);
    	orderTime.setText("申请售后时间：" + jsonObject.optJSONObject("data").optString("createTime"));
    	// Only type 1 sets this text; any other type leaves the layout's default text in place.
    	if(jsonObject.optJSONObject("data").optInt("saleAfterType") == 1){
    		shouhouleixing.setText("退货退款");
    	}
    	shouhouyuanyin.setText(jsonObject.optJSONObject("data").optString("reason"));
    	wentimiaoshu.setText(jsonObject.optJSONObject("data").optString("description"));
    	
    	// The image row is shown only when imgs is present, not JSON null, and has at least one
    	// entry.
    	if(!jsonObject.optJSONObject("data").isNull("imgs")){
    		if(jsonObject.optJSONObject("data").optJSONArray("imgs").length() <= 0){
    			imgBox.setVisibility(View.GONE);
    		}
    		else{
    			imgBox.setVisibility(View.VISIBLE);
    			// Cleared before adding, so repeated renders on resume do not duplicate the
    			// thumbnails.
    			shangchuantupian.removeAllViews();
    			for(int i=0;i<jsonObject.optJSONObject("data").optJSONArray("imgs").length();i++){
    				View imgV = mInflater.inflate(R.layout.real_pic_item, null);
    				ImageView view = (ImageView)imgV.findViewById(R.id.real_pic_img);
    				int width = shangchuantupian.getWidth();
    				ViewGroup.LayoutParams para = view.getLayoutParams();
    				Picasso.
         		  with(AfterBuyDetail.this).
         		  load(jsonObject.optJSONObject("data").optJSONArray("imgs").optJSONObject(i).optString("imgPath")).
         		  placeholder(R.drawable.zheng_zhangwei).
         		  into(view);
    				
    				// Each thumbnail is a square one fifth of the row width after five 10dp gaps
    				// are taken off. For example, a 1080px row at a density where 10dp is 30px
    				// gives (1080 − 150) / 5 = 186px.
    				para.height = (width - UiUtils.dipToPx(AfterBuyDetail.this,10) * 5) / 5;
    				para.width = (width - UiUtils.dipToPx(AfterBuyDetail.this,10) * 5) / 5;
    				view.setLayoutParams(para);

    				shangchuantupian.addView(imgV);
    			}
    		}
    	}
		else{
			imgBox.setVisibility(View.GONE);
		}
    	// A toUserId of -1 hides the image row even when images were just added above.
    	if(jsonObject.optJSONObject("data").optInt("toUserId") == -1){
    		imgBox.setVisibility(View.GONE);
    	}
    	// saleAfterFlag picks the stage; a value other than 0 to 3 leaves the status name and note
    	// as they were.
    	switch(jsonObject.optJSONObject("data").optInt("saleAfterFlag")){
    	case 0:
    		orderStatusName.setText("申请售后受理中");
    		orderStatusNote.setVisibility(View.VISIBLE);
    		orderStatusNote.setText("预计需要1-3个工作日反馈审核结果，请耐心等待，如有问题请联繫客服");
    		// While the request is pending, steps two and three of the timeline are drawn in
    		// half-transparent white with the jinduqiu_2 icon.
    		orderDetailText3.setTextColor(0x80FFFFFF);
    		orderDetailImg3.setImageResource(R.drawable.jinduqiu_2);
    		orderDetailLine2.setBackgroundColor(0x80FFFFFF);
    		orderDetailText2.setTextColor(0x80FFFFFF);
    		orderDetailImg2.setImageResource(R.drawable.jinduqiu_2);
    		break;
    	// Once approved, only step three is dimmed, and the return-shipping box is filled by
    	// postBack.
    	case 1:
    		orderStatusName.setText("售后审核通过");
    		orderStatusNote.setVisibility(View.VISIBLE);
    		orderStatusNote.setText("请尽快把物品寄到红口袋指定地址，并且填写好快递运单号！如有疑问请联繫客服");
    		orderDetailText3.setTextColor(0x80FFFFFF);
    		orderDetailImg3.setImageResource(R.drawable.jinduqiu_2);
    		huijiBox.setVisibility(View.VISIBLE);
    		postBack(jsonObject);
    		break;
    	// When finished, no step is dimmed; both the return box and the handling box are shown and
    	// filled.
    	case 2:
    		orderStatusName.setText("售后完成");
    		orderStatusNote.setVisibility(View.GONE);
    		huijiBox.setVisibility(View.VISIBLE);
    		postBack(jsonObject);
    		chuliBox.setVisibility(View.VISIBLE);
    		chulixinxi(jsonObject);
    		break;
    	// On rejection the timeline is hidden and the note shows the solution text.
    	case 3:
    		orderStatusName.setText("审核不通过");
    		timeLimeImg.setVisibility(View.GONE);
    		timeLimeText.setVisibility(View.GONE);
    		orderStatusNote.setVisibility(View.VISIBLE);
    		orderStatusNote.setText(jsonObject.optJSONObject("data").optString("solution"));
    		break;
    	}
    }
    
    /**
     * Rebuilds the goods list from data.goods on each call, with one inflated order_item_item row
     * per entry.
     */
    private void goodList(JSONObject jsonObject) {
		good_list.removeAllViews();
		
		for(int i=0;i<jsonObject.optJSONObject("data").optJSONArray("goods").length();i++){
			JSONObject good = jsonObject.optJSONObject("data").optJSONArray("goods").optJSONObject(i);
			View trade_list_view = mInflater.inflate(R.layout.order_item_item, null);
			TextView trade_title = (TextView)trade_list_view.findViewById(R.id.order_good_title);
			TextView trade_price = (TextView)trade_list_view.findViewById(R.id.order_good_price);
			TextView trade_num = (TextView)trade_list_view.findViewById(R.id.order_good_num);
			ImageView trade_img = (ImageView)trade_list_view.findViewById(R.id.order_good_img);
			View line = trade_list_view.findViewById(R.id.line);
			// Only the last row hides its divider; with three goods, rows 0 and 1 keep the line
			// and row 2 hides it.
			if(i == jsonObject.optJSONObject("data").optJSONArray("goods").length() - 1){
				line.setVisibility(View.GONE);
			}
			else{
				line.setVisibility(View.VISIBLE);
			}
			
			// getString throws when a key is missing, so that row is never added while later rows
			// still render.
			try {
				trade_title.setText(good.getString("title"));
				trade_price.setText("￥" + good.getString("price"));
				trade_price.setTextColor(0xFFE31436);
				trade_num.setText("售后数：" + good.getString("quantity"));
				trade_num.setTextColor(0xFFE31436);
				String url = good.getString("imgPath");
				Picasso.
	    		  with(AfterBuyDetail.this).
	    		  load(url).
	    		  placeholder(R.drawable.zheng_zhangwei).
	    		  into(trade_img);
				
				good_list.addView(trade_list_view);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
	}
    
    /**
     * Fills the return-shipping box. isNull is true when logisticsNo is absent or JSON null; then
     * the fields are blanked, the number is hidden, and only the entry link is shown.
     */
    private void postBack(JSONObject jsonObject) {
    	if(jsonObject.optJSONObject("data").isNull("logisticsNo")){
    		huijikuaidi.setText("");
    		kuaididanhao.setText("");
    		tianxieshijian.setText("");
			jijianren.setText("");
			jijiandianhua.setText("");
			
			kuaididanhaoEdit.setVisibility(View.VISIBLE);
			kuaididanhao.setVisibility(View.GONE);
    	}
    	else{
    		kuaididanhao.setVisibility(View.VISIBLE);
    		// With a tracking number present, the link text becomes the edit label and all sender
    		// details are shown.
    		kuaididanhaoEdit.setText("修改");
    		huijikuaidi.setText(jsonObject.optJSONObject("data").optString("logistics"));
    		kuaididanhao.setText(jsonObject.optJSONObject("data").optString("logisticsNo"));
    		tianxieshijian.setText(jsonObject.optJSONObject("data").optString("sendTime"));
			jijianren.setText(jsonObject.optJSONObject("data").optString("sender"));
			jijiandianhua.setText(jsonObject.optJSONObject("data").optString("sendPhoneNum"));
    	}
    	
    	// For a finished request the link is hidden in both branches, so AfterBuyWuLiu can no
    	// longer be opened from here.
    	if(jsonObject.optJSONObject("data").optInt("saleAfterFlag") == 2){
    		kuaididanhaoEdit.setVisibility(View.GONE);
    	}
    }
    
    /**
     * A dealType of 1 shows the refund box with the amount prefixed by ￥. Any other value hides
     * the box and shows the solution text as the handling method. Both branches show
     * saleAfterTime.
     */
    private void chulixinxi(JSONObject jsonObject) {
    	if(jsonObject.optJSONObject("data").optInt("dealType") == 1){
    		tuikuanBox.setVisibility(View.VISIBLE);
    		chulifangshi.setText("退货退款");
    		tuikuanjine.setText("￥" + jsonObject.optJSONObject("data").optString("total"));
    		chulishijian.setText(jsonObject.optJSONObject("data").optString("saleAfterTime"));
    	}
    	else{
    		tuikuanBox.setVisibility(View.GONE);
    		chulifangshi.setText(jsonObject.optJSONObject("data").optString("solution"));
    		chulishijian.setText(jsonObject.optJSONObject("data").optString("saleAfterTime"));
    	}
    }
}
