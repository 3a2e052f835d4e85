/*
 * Shows tracking entries and recommended goods for the order saved as JSON under "orderInfo" in
 * "orderPayInfo". init reads the order id and waybill number, then starts two GETs on worker
 * threads. Each worker appends to its own StringBuilder and posts express_num or trade_num to
 * myHandler. The tracking branch keeps the full trace list and, when there are more than five
 * entries, a first-five list. The one list bound to the adapter is refilled from either of these
 * by the expand toggle. Each recommended item also carries copywriting values taken from
 * "systemSet" in "mySystemPre". A long press copies the waybill number.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ExpressAdapter;
import com.lanvelix.baizhuang.adapter.ExpressTradeAdapter;
import com.lanvelix.baizhuang.bean.ExpressBean;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressDetail extends Activity {
	
	private String  baseUrl,appkey;					//请求基路径,appkey
	private TextView post_company,					//快递公司
					 express_code,					//快递单号
					 express_more_text,				//展开/收起文字
					 err_con;						//错误提示内容
	private WrapListView express_list;				//物流列表
	private WrapGridView express_good_gridView;		//物流商品列表
	private ExpressTradeAdapter tradeAdapter;
	private LinearLayout express_moreInfo,			//更多信息
						 hasNoneExpress,			//无物流时显示
						 log_err_hint,				//错误提示
						 copy_box;					//复制框
	private ImageView express_more_img,				//展开/收起图标
					  express_detail_back;			//返回键
	/**
	 * Full trace list, rebuilt on each tracking response; shown when the list is expanded.
	 */
	private List<ExpressBean>  expressList;			//物流信息列表
	private ExpressAdapter expressAdapter;
	private ClipboardManager mClipboardManager;		//复制
	private ClipData mClipData;						//复制内容

	/**
	 * Stay "" if order info cannot be read; waybillNo is what the long press copies.
	 */
	private String carrier = "",waybillNo = "";					//承运公司代码，运单号
	private int  order_id = -1;						//订单id
	/**
	 * First five traces; built only when there are more than five.
	 */
	private List<ExpressBean> new_expressList;		//新建物流信息列表
	/**
	 * Each builder is created just before its request, filled by its worker thread and read by the
	 * handler after the message arrives.
	 */
	private StringBuilder response_express,			//获取物流数据
						  response_trade;			//获取推荐商品参数
	
	/**
	 * Distinct message codes let one handler tell the two responses apart.
	 */
	private final  int express_num = 1;				//获取物流状态码
	private final  int trade_num = 2;				//获取推荐商品状态码
	/**
	 * The adapter holds this exact list, so it is only cleared and refilled, never reassigned;
	 * notifyDataSetChanged then redraws it.
	 */
	private List<ExpressBean> expressList_show = new ArrayList<ExpressBean>();     //先建展示物流列表
	/**
	 * "short" means the first five are shown and a click expands; "long" means all are shown and a
	 * click collapses.
	 */
	private String show_list = "short";							//标识符，用于标识更多信息是展开的(收起的)
	//设置一个标识符，用来判断
	private boolean canOpen = false;
    SharedPreferences mySystemPre;
    //systemSet
    private String systemSet;
    /**
     * Starts empty so item parsing has an object to read even when nothing was saved.
     */
    private JSONObject systemSetObj = new JSONObject();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_detail);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		mySystemPre = getSharedPreferences("mySystemPre", Context.MODE_PRIVATE);
		systemSet = mySystemPre.getString("systemSet", "");
		// An empty saved setting leaves systemSetObj empty; the recommended-goods parse then throws
		// on its first item and nothing is shown.
		if(systemSet.length()!=0){
			try {
				systemSetObj=new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after systemSetObj is ready and before the listeners below, which use the views it
		// finds.
		init();
		mClipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		express_detail_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ExpressDetail.this.finish();
			}
		});
		express_moreInfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//如果已缓存网络数据，则进行状态扭转，如果没有则不允许
				if(canOpen){
					switch (show_list) {
					// Collapse: refill with the first five. The toggle is only visible when there
					// are more than five, so new_expressList exists here.
					case "long":
						expressList_show.clear();
						expressList_show.addAll(new_expressList);
						expressAdapter.notifyDataSetChanged();
						show_list = "short";
						express_more_text.setText("展开");
						express_more_img.setImageResource(R.drawable.zhankaijiantou);
						break;
						
					// Expand: refill with every trace.
					case "short":
						expressList_show.clear();
						expressList_show.addAll(expressList);
						expressAdapter.notifyDataSetChanged();
						show_list = "long";
						express_more_text.setText("收起");
						express_more_img.setImageResource(R.drawable.shouqijiantou);
						break;
	
					default:
						break;
					}
				}
			}
		});
		copy_box.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Copies whatever waybillNo holds, "" if order info was never read.
				String copy_text = waybillNo;
				mClipData = ClipData.newPlainText("Simple test", copy_text);
				mClipboardManager.setPrimaryClip(mClipData);
				UiUtils.showToast(getApplicationContext(), "运单编号已经複制成功！");
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	@Override
	protected void onResume() {
	super.onResume();
	TCAgent.onPageStart(this, "物流详情");
}
   @Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "物流详情");
	}
	/**
	 * Built on the main thread, so both parse branches may touch views directly.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case express_num: 			// 物流信息
				try {
					String data = response_express.toString();
					// Writes the raw tracking body to standard output.
					System.out.println(data);
					JSONObject  jsonObject = new JSONObject(data);
					int result = 	jsonObject.optInt("result");
					if( result == 0){
						expressList  = new ArrayList<ExpressBean>();
						JSONObject dataObj = jsonObject.getJSONObject("data");
						JSONArray traces = dataObj.getJSONArray("traces");
						
						// An empty traces array shows the no-tracking panel, and the list below
						// becomes empty.
						if(traces.length()<=0){
							hasNoneExpress.setVisibility(View.VISIBLE);
						}else{
							hasNoneExpress.setVisibility(View.GONE);
						}
						
						for(int i = 0; i < traces.length(); i++){
							JSONObject tracesObject = traces.getJSONObject(i);
							ExpressBean expressBean = new ExpressBean();
							expressBean.message = tracesObject.getString("acceptStation");
							expressBean.time = tracesObject.getString("acceptTime");
							//存入物流进展
							expressList.add(expressBean);
						}
						//判断是否大于限定物流信息数量，封装到不同list中，分别扭转
						if(expressList.size()>5){
							new_expressList = new ArrayList<ExpressBean>();
							for(int j = 0; j < 5; j++){
								new_expressList.add(expressList.get(j));
							}
							expressList_show.clear();
							expressList_show.addAll(new_expressList);
							expressAdapter.notifyDataSetChanged();		
							express_moreInfo.setVisibility(View.VISIBLE);
							
						}else{
							expressList_show.clear();
							expressList_show.addAll(expressList);
							expressAdapter.notifyDataSetChanged();	
							express_moreInfo.setVisibility(View.GONE);
						}
						// Set only after the lists are filled, which enables the toggle.
						canOpen = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case trade_num: 			// 推荐商品
				try {
					String data = response_trade.toString();
					JSONObject  jsonObject = new JSONObject(data);
					int result = 	jsonObject.optInt("result");
					if( result == 0){
						List<SearchBean> searchBeanList = new ArrayList<SearchBean>();
						JSONArray goodsList = jsonObject.getJSONArray("goodInfoList");
						for(int i = 0; i < goodsList.length(); i++){
							JSONObject goodObj = goodsList.getJSONObject(i);
							SearchBean searchBean = new SearchBean();
							// virtualFlag 1 takes the stock from virtualStock; any other value
							// takes it from warestock1.
							int virtualFlag=goodObj.getInt("virtualFlag");
							
							if(virtualFlag==1){
								searchBean.stock = goodObj.getInt("virtualStock");
							}else{
								searchBean.stock = goodObj.getInt("warestock1");
							}
							searchBean.country = goodObj.getJSONObject("country");
							searchBean.promotionTags = goodObj.getJSONArray("promotionTags");
							searchBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
							searchBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
							searchBean.overseaFlag = goodObj.getInt("overseaFlag");
							searchBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
							searchBean.originalPrice   = goodObj.getDouble("originalPrice");
							searchBean.dropFlag = goodObj.getInt("b2cDropFlag");
							searchBean.tradeImg = goodObj.getString("imgpath");
							searchBean.tradeTitle = goodObj.getString("title");
							searchBean.price = goodObj.getDouble("price");
							// An empty b2cOriginalPrice is stored as the string "0".
							if(goodObj.getString("b2cOriginalPrice").equals("")||goodObj.isNull("b2cOriginalPrice")){
								searchBean.b2cOriginalPrice="0";
							}else{
								searchBean.b2cOriginalPrice =  goodObj.getString("b2cOriginalPrice");
							}
							//文案相关
							searchBean.copywritingEnable = systemSetObj.getInt("copywritingEnable");
							searchBean.copywritingText = systemSetObj.getString("copywritingText");
							searchBean.trade_id = goodObj.getInt("id");
							// Keeps the item's complete JSON text alongside the picked fields.
							searchBean.all_message = goodObj.toString();
							searchBeanList.add(searchBean);
						}
						// The grid gets an adapter only when every item parsed.
						tradeAdapter  = new ExpressTradeAdapter(ExpressDetail.this, searchBeanList);
						express_good_gridView.setAdapter(tradeAdapter);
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
	
	private void init(){
		baseUrl = getResources().getString(R.string.baseurl);
		post_company  = (TextView) findViewById(R.id.post_company);
		express_code = (TextView) findViewById(R.id.express_code);
		
		express_list = (WrapListView) findViewById(R.id.express_list);
		express_list.setDividerHeight(0);
		
		express_moreInfo = (LinearLayout) findViewById(R.id.express_moreInfo);
		hasNoneExpress = (LinearLayout) findViewById(R.id.hasNoneExpress);
		express_more_text = (TextView) findViewById(R.id.express_more_text);
		express_more_img = (ImageView) findViewById(R.id.express_more_img);
		express_detail_back  = (ImageView) findViewById(R.id.express_detail_back);
		copy_box  = (LinearLayout) findViewById(R.id.copy_box);
		//初始化错误提示
		log_err_hint  = (LinearLayout) findViewById(R.id.log_err_hint);
		err_con  = (TextView) findViewById(R.id.err_con);
		
		express_good_gridView = (WrapGridView) findViewById(R.id.express_good_gridView);
		
		// Bound once here to expressList_show; later changes go through that list.
		expressAdapter = new  ExpressAdapter(ExpressDetail.this, expressList_show, express_list);
		express_list.setAdapter(expressAdapter);
		
		SharedPreferences  mySharePre = getSharedPreferences("orderPayInfo",Context.MODE_PRIVATE);
		// With nothing saved the string is "", the JSONObject constructor throws, and the catch
		// skips the labels and both requests.
		String orderInfo = mySharePre.getString("orderInfo", "");
		try {
			JSONObject orderInfoObj = new JSONObject(orderInfo);
				// A missing id also throws here, so neither request is sent.
				order_id = orderInfoObj.getInt("id");
			
			//如果运单号为null则不显示
			waybillNo = orderInfoObj.getString("waybillNo");
			// The label stays blank when the value is JSON null or the text "null".
			if(orderInfoObj.isNull("waybillNo")||waybillNo.equals("null")||waybillNo==null){
				express_code.setText(""); 
			}else{
				express_code.setText(waybillNo); 
			}
			//承运公司代码不为null
			if(!orderInfoObj.isNull("carrier")){
				// carrier is kept in the field; the label itself is set again after this block
				// whatever it chose.
				carrier = orderInfoObj.getString("carrier");
				switch (carrier) {
				case "SF":
					post_company.setText("香港邮政"); 
					break;
					
				case "EMS":
					post_company.setText("香港邮政"); 
					break;
					
				case "ETK":
					post_company.setText("香港邮政"); 
					break;
				case "YTO":
					post_company.setText("香港邮政"); 
					break;
				case "ZTO":
					post_company.setText("香港邮政"); 
					break;

				default:
					post_company.setText("香港邮政"); 
					break;
				}
			}else{
				//承运公司代码为null
				//通过运输方式判断
				int logisticsType = orderInfoObj.getInt("logisticsType");
			
				if(logisticsType == 1){
					post_company.setText("香港邮政"); 
				}else if(logisticsType == 2){
					post_company.setText("香港邮政"); 
				}
			}
				post_company.setText("香港邮政");
				response_express =   new StringBuilder();
				// The two requests run in parallel and may answer in either order; separate
				// builders keep their bodies apart.
				sendHttpRequest(baseUrl+"/api/wuliunew?LogisticCode="+waybillNo+"&appkey="+appkey+"&orderId="+order_id,express_num,"GET",response_express);
				response_trade =   new StringBuilder();
				sendHttpRequest(baseUrl+"/order/apprecommend?orderId="+order_id+"&appkey="+appkey,trade_num,"GET",response_trade);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the error banner with the given text at 0.9 opacity; errorAlertHide removes it again.
	 */
	public void errorAlertShow(String text){
		err_con.setText(text);
		log_err_hint.setVisibility(View.VISIBLE);
		log_err_hint.setAlpha((float) 0.9);
	
	}
	
	public void errorAlertHide(){
		log_err_hint.setVisibility(View.GONE);
	}
	
	/**
	 * 使用多线程发送HTTP请求,发送到后台
	 * 
	 */
	
	public void sendHttpRequest(final String address, final int num,final String way,final StringBuilder response) {
		// 开子线程发送请求HTTPRequest
		new Thread(new Runnable() {
			// Runs on a new thread per call, so the caller returns at once.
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

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					
					String line;
					// Appends to the builder the caller passed, joining lines without line breaks.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}

					Message message = new Message();
					message.what = num;
					// Posted only after a full read; on failure nothing is posted, the section
					// stays empty and, for tracking, canOpen stays false.
					myHandler.sendMessage(message);
				} catch (Exception e) {

				} finally {
					// Disconnects whether the request succeeded or failed.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

}
