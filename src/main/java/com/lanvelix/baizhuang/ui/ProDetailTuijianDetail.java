/*
 * Shows one product passed in the "proData" intent extra (title, price, image) and, below it, a
 * paged grid of recommended goods fetched from the server. onCreate reads the "systemSet"
 * preference and the product, then requests page 1; pull-to-refresh resets pageNo to 1 and
 * load-more increments it. Each request gets a new response_trade buffer, which the worker thread
 * in sendHttpRequest fills before posting trade_num to myHandler. On the main thread, myHandler
 * parses that buffer into SearchBean items, then replaces or extends proBeanList and creates or
 * refreshes the adapter. pageNo and response_trade are shared by the listeners, the worker thread
 * and the handler.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProDateilTuiJianDetailAdapter;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;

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

public class ProDetailTuijianDetail extends Activity {
	private SmartRefreshLayout refreshLayout;
	private LinearLayout log_err_hint;
	private View line;
	/** Message code the worker thread posts when a response has been read. */
	private final int trade_num = 0x02;
	private String baseUrl, appkey;
	/**
	 * Replaced before every request; myHandler reads this field, not the buffer passed to the
	 * thread, so it parses whichever buffer was assigned last.
	 */
	private StringBuilder response_trade;
	private ImageView back_btn, proImg;
	private TextView title_name, proTitle, proPrice;
	private String systemSet;
	SharedPreferences mySystemPre;
	private JSONObject systemSetObj;
	private TextView err_con;
	/**
	 * goodId is filled by init; if "proData" does not parse it stays "" and the request URL
	 * carries an empty goodInfoId.
	 */
	private String goodId = "", title = "", price = "", imagePath = "";
	/**
	 * pageNo is 1-based; pageSize is also the full-page threshold that decides whether more data
	 * may exist.
	 */
	private int pageNo = 1, pageSize=20;
	/**
	 * True until the first successful page arrives, at which point the adapter is created.
	 */
	private boolean isFirstLoad = true;
	private List<SearchBean> proBeanList = new ArrayList<SearchBean>();
	private GridView proList;
	private ProDateilTuiJianDetailAdapter proAdpter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prodetail_tuijian_detail);
		baseUrl = this.getResources().getString(R.string.baseurl);
		appkey = this.getResources().getString(R.string.appkey);
		mySystemPre = getSharedPreferences("mySystemPre", 0);
		systemSet = mySystemPre.getString("systemSet", "");
		// An empty preference string leaves systemSetObj null; the handler then gives every item
		// copywritingEnable 0 and an empty copywritingText instead of reading them from it.
		if (systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Must run before the header setup and the first request, because it binds refreshLayout
		// and sets goodId used in the URL.
		init();
		RefreshHeader header = new WaterDropHeader(this.getApplicationContext());
		header.setPrimaryColors(0xFFe31436);
		refreshLayout.setRefreshHeader(header);
		refreshLayout.autoRefresh();
		response_trade = new StringBuilder();
		// For page 1 the query ends in "&pageSize=20&pageNo=1".
		sendHttpRequest(baseUrl + "/goodinfo/apprecommend/page?appkey="+appkey+"&goodInfoId="+goodId+"&pageSize="+pageSize+"&pageNo="+pageNo,
				trade_num, "GET", response_trade);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setDisableContentWhenLoading(true);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Back to page 1 so myHandler clears the list instead of appending.
				pageNo = 1;
				response_trade = new StringBuilder();
				sendHttpRequest(baseUrl + "/goodinfo/apprecommend/page?appkey="+appkey+"&goodInfoId="+goodId+"&pageSize="+pageSize+"&pageNo="+pageNo,
						trade_num, "GET", response_trade);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				// Rolled back on failure, so the next load-more asks for the same page again.
				pageNo++;
				response_trade = new StringBuilder();
				sendHttpRequest(baseUrl + "/goodinfo/apprecommend/page?appkey="+appkey+"&goodInfoId="+goodId+"&pageSize="+pageSize+"&pageNo="+pageNo,
						trade_num, "GET", response_trade);
			}
		});
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	protected void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Expects a "proData" extra holding a JSON object; optString gives "" for any of id, title,
	 * imgpath or priceB2COverseaVAT that is missing.
	 */
	private void init() {
		baseUrl = this.getResources().getString(R.string.baseurl);
		log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		proImg = (ImageView) findViewById(R.id.proImg);
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		proTitle = (TextView) findViewById(R.id.proTitle);
		proPrice = (TextView) findViewById(R.id.proPrice);
		proList = (GridView) findViewById(R.id.proList);
		err_con = (TextView) this.findViewById(R.id.err_con);
		line = this.findViewById(R.id.line);
		title_name = (TextView) this.findViewById(R.id.message_title_name);
		title_name.setText("为您推荐");
		line.setVisibility(View.GONE);
		Bundle bundle = this.getIntent().getExtras();
		String proData = bundle.getString("proData");
		try {
			JSONObject proDataObj = new JSONObject(proData);
			goodId = proDataObj.optString("id");
			title = proDataObj.optString("title");
			imagePath = proDataObj.optString("imgpath");
			price = proDataObj.optString("priceB2COverseaVAT");
			proTitle.setText(title);
			// The price string is shown as received after the "￥ " prefix, so "99.00" shows as "￥
			// 99.00".
			proPrice.setText("￥ "+price);
			Picasso.with(ProDetailTuijianDetail.this).load(imagePath).into(proImg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the error overlay with the given text at 0.9 opacity; errorAlertHide hides it again.
	 */
	public void errorAlertShow(String errText) {
		err_con.setText(errText);
		log_err_hint.setVisibility(View.VISIBLE);
		log_err_hint.setAlpha(0.9f);
	}

	public void errorAlertHide() {
		log_err_hint.setVisibility(View.GONE);
	}

	/**
	 * Fetches address on a background thread, appending each line without separators to response,
	 * then posts message code num to myHandler. With 8 s connect and read timeouts a dead server
	 * fails after about 16 s at most. Any exception, including a non-2xx status, finishes the
	 * refresh and load-more as failed and steps a load-more page back.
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
					// readLine drops line breaks, so a multi-line JSON body is joined into one
					// string, which still parses.
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					// The message carries only the code; the body is read from response_trade.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					// on failure no message is sent; the indicators are finished as failed instead
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							refreshLayout.finishRefresh(false);
							refreshLayout.finishLoadMore(false);
							// Keeps pageNo at least 1: a failed refresh stays on 1, while a failed
							// load-more of page 3 goes back to 2.
							if (pageNo > 1) {
								pageNo--;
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

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case trade_num:
				try {
					// Both indicators are stopped before parsing, so they stop even if the JSON
					// below throws.
					refreshLayout.finishRefresh();
					refreshLayout.finishLoadMore();
					String data = response_trade.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// Any result other than 0 leaves the list unchanged.
					if (result == 0) {
						List<SearchBean> searchBeanList = new ArrayList<SearchBean>();
						JSONArray goodsList = jsonObject.getJSONArray("goodInfoList");
						for (int i = 0; i < goodsList.length(); i++) {
							JSONObject goodObj = goodsList.getJSONObject(i);
							SearchBean searchBean = new SearchBean();
							// getInt, getJSONArray and getDouble throw on a missing key, which
							// jumps to the catch and discards the whole page.
							searchBean.stock = goodObj.getInt("warestock1");
							searchBean.promotionTags = goodObj.getJSONArray("promotionTags");
							searchBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
							searchBean.country = goodObj.getJSONObject("country");
							searchBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
							searchBean.overseaFlag = goodObj.getInt("overseaFlag");
							searchBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
							searchBean.originalPrice = goodObj.getDouble("originalPrice");
							searchBean.dropFlag = goodObj.getInt("b2cDropFlag");
							searchBean.tradeImg = goodObj.getString("imgpath");
							searchBean.tradeTitle = goodObj.getString("title");
							searchBean.price = goodObj.getDouble("priceB2COverseaVAT");
							// An empty or JSON-null b2cOriginalPrice is stored as "0".
							if (goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")) {
								searchBean.b2cOriginalPrice = "0";
							} else {
								searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
							}
							searchBean.copywritingEnable = systemSetObj != null ? systemSetObj.getInt("copywritingEnable") : 0;
							searchBean.copywritingText = systemSetObj != null ? systemSetObj.getString("copywritingText") : "";
							searchBean.trade_id = goodObj.getInt("id");
							searchBean.all_message = goodObj.toString();
							searchBeanList.add(searchBean);
						}
						// With pageSize 20, a page of 20 items keeps load-more open, while 13
						// items marks no more data.
						if(searchBeanList.size()>=pageSize) {
							refreshLayout.setNoMoreData(false);
						} else {
							refreshLayout.setNoMoreData(true);
						}
						// Page 1 replaces the contents; later pages are appended.
						if (pageNo == 1) {
							proBeanList.clear();
						}
						proBeanList.addAll(searchBeanList);
						if(isFirstLoad) {
							isFirstLoad = false;
							// The adapter keeps this same proBeanList instance, so later addAll
							// plus notifyDataSetChanged shows new items.
							proAdpter = new ProDateilTuiJianDetailAdapter(ProDetailTuijianDetail.this, proBeanList);
							proList.setAdapter(proAdpter);
						} else {
							proAdpter.notifyDataSetChanged();
						}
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
}
