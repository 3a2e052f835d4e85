/*
 * Shows one official message, banner or template as a banner image above a paged grid of goods
 * loaded from the server. onCreate reads the item id and type from the userInfo preferences and an
 * optional system-settings JSON, then sets up refresh and load-more listeners that build a URL for
 * the type and call sendHttpRequest. That method reads the body on a background thread into the
 * builder held in response, then posts a message. myHandler parses that builder on the main thread
 * into OfficialDetailBean rows, replacing the list on page 1 and appending on later pages. pageNo,
 * response and OfficialBeanListAll are shared by the listeners, the worker thread and the handler,
 * so each request resets or advances pageNo before it starts.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.OfficialDetailAdapter;
import com.lanvelix.baizhuang.bean.OfficialDetailBean;
import com.lanvelix.baizhuang.utils.HeaderGridView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.WaterDropHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.squareup.picasso.Picasso;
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

public class OfficilaDetail extends Activity {

    private TextView message_title_name;
    private String baseUrl;
    private String appkey;
    private ImageView back_btn;
    SharedPreferences mySystemPre;
    private String systemSet;
    /**
     * Parsed from the systemSet preference in onCreate; stays null when that string is empty or
     * fails to parse, and each bean then gets copywritingEnable 0 and an empty copywritingText.
     */
    private JSONObject systemSetObj;
    private SmartRefreshLayout refreshLayout;
    /**
     * Read from userInfo in onCreate. The type picks the endpoint: news uses /msg/sys/{id}, while
     * banner and template use /home/goods with the type as a query value; any other type,
     * including an empty one, sends no request at all.
     */
    private String offocial_id;
    private String offocial_type;
    private OfficialDetailAdapter officialDetailAdapter;
    private HeaderGridView official_detail_view;
    /**
     * Header inflated from full_img_item; imgV is its banner image, loaded once on the first
     * successful response.
     */
    private View view;
    private ImageView imgV;
    /**
     * A new builder is put here before every request, and the handler reads whichever builder this
     * field holds when the message arrives.
     */
    private StringBuilder response;
    /**
     * Message code shared by sendHttpRequest and the handler switch.
     */
    private final int official_num = 1;
    /**
     * pageSize is sent with every request and is also the threshold for deciding whether more
     * pages exist.
     */
    private int pageSize = 20;
    /**
     * Starts at 1; refresh resets it to 1, load-more adds 1, and a failed request takes 1 back
     * while it is above 1.
     */
    private int pageNo = 1;
    /**
     * True until the first response with result 0; that response adds the header and creates the
     * adapter, and later ones only notify it.
     */
    private boolean isFirstLoad = true;
    /**
     * Backing list handed to the adapter once; it is cleared and refilled in place so the adapter
     * keeps reading the same list object.
     */
    List<OfficialDetailBean> OfficialBeanListAll = new ArrayList<OfficialDetailBean>();
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        // Runs on the main thread, so it may touch views; it turns the body in response into beans
        // and updates the grid and the refresh state.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case official_num: {
                    try {
                            // Both indicators are stopped before parsing, so a JSON error below
                            // still ends the refresh or load-more animation.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                           String  data = response.toString();
                            JSONObject jsonObject = new JSONObject(data);
                            // optInt yields 0 when result is missing, so a body without that key
                            // is handled like a success.
                            int result = jsonObject.optInt("result");
                            if (result == 0) {
                                List<OfficialDetailBean> OfficialBeanList = new ArrayList<OfficialDetailBean>();
                                // Counts goods parsed from this page only; compared with pageSize
                                // below to decide whether more pages exist.
                                int dataNum = 0;
                                JSONObject dataObj = jsonObject.getJSONObject("data");
                                // getString throws if image is absent, which skips the rest of
                                // this page through the catch.
                                String banner_img_str = dataObj.getString("image");
                                // news replies carry goods under goodsSet; banner and template
                                // replies carry them under goodsList and also supply the title
                                // shown in the header bar.
                                if(offocial_type.equals("news")){
                                    if (!dataObj.isNull("goodsSet")) {
                                        JSONArray goodsList = dataObj.getJSONArray("goodsSet");
                                    for(int i=0;i<goodsList.length();i++){
                                        dataNum++;
                                        JSONObject goodObj = goodsList.getJSONObject(i);
                                        OfficialDetailBean officialBean = new OfficialDetailBean();
                                        officialBean.trade_img = goodObj.getString("imgpath");

                                        officialBean.trade_title = goodObj.getString("title");
                                        officialBean.trade_price = goodObj.getDouble("priceOverseaVAT");

                                        officialBean.trade_id = goodObj.getInt("id");
                                        // Virtual goods report stock from virtualStock and all
                                        // others from warestock1.
                                        if(goodObj.getInt("virtualFlag") == 1){
                                            officialBean.stock = goodObj.getInt("virtualStock");
                                        }else{
                                            officialBean.stock = goodObj.getInt("warestock1");
                                        }
                                        officialBean.country = goodObj.getJSONObject("country");
                                        officialBean.promotionTags = goodObj.getJSONArray("promotionTags");
                                        officialBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
                                        officialBean.overseaFlag = goodObj.getInt("overseaFlag");
                                        officialBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
                                        officialBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
                                        officialBean.originalPrice = goodObj.getDouble("originalPrice");
                                        // An empty b2cOriginalPrice becomes "0"; any other string
                                        // is kept as it is.
                                        if(goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")){
                                            officialBean.b2cOriginalPrice = "0";
                                        }else{
                                            officialBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
                                        }
                                        // Copywriting settings come from the stored system
                                        // settings, not from the goods item, so every bean on the
                                        // page gets the same values.
                                        officialBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                        officialBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                        officialBean.limitStatus = goodObj.getInt("limitStatus");
                                        OfficialBeanList.add(officialBean);
                                    }
                                }
                                }else{
                                    if (!dataObj.isNull("goodsList")) {
                                        JSONArray goodsList = dataObj.getJSONArray("goodsList");
                                        // optString leaves the title empty when the reply has no
                                        // title.
                                        message_title_name.setText(  dataObj.optString("title")  );
                                        for(int i=0;i<goodsList.length();i++){
                                            dataNum++;
                                            JSONObject goodObj = goodsList.getJSONObject(i);
                                            OfficialDetailBean officialBean = new OfficialDetailBean();
                                            officialBean.trade_img = goodObj.getString("imgpath");

                                            officialBean.trade_title = goodObj.getString("title");
                                            officialBean.trade_price = goodObj.getDouble("priceOverseaVAT");

                                            officialBean.trade_id = goodObj.getInt("id");
                                            if(goodObj.getInt("virtualFlag") == 1){
                                                officialBean.stock = goodObj.getInt("virtualStock");
                                            }else{
                                                officialBean.stock = goodObj.getInt("warestock1");
                                            }
                                            officialBean.country = goodObj.getJSONObject("country");
                                            officialBean.promotionTags = goodObj.getJSONArray("promotionTags");
                                            officialBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
                                            officialBean.overseaFlag = goodObj.getInt("overseaFlag");
                                            officialBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
                                            officialBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
                                            officialBean.originalPrice = goodObj.getDouble("originalPrice");
                                            officialBean.limitStatus =  goodObj.getInt("limitStatus");
                                            if(goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")){
                                                officialBean.b2cOriginalPrice = "0";
                                            }else{
                                                officialBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
                                            }
                                            officialBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
                                            officialBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
                                            OfficialBeanList.add(officialBean);
                                        }
                                    }
                                }
                                // Page 1 comes from a refresh, so earlier rows are dropped before
                                // adding; later pages append.
                                if (pageNo == 1){
                                    OfficialBeanListAll.clear();
                                }
                                OfficialBeanListAll.addAll(OfficialBeanList);
                                // With pageSize 20, a page of 20 goods keeps load-more available,
                                // while a page of 13 marks no more data so load-more stops
                                // offering further pages.
                                if (dataNum >= pageSize){
                                    refreshLayout.setNoMoreData(false);
                                }else{
                                    refreshLayout.setNoMoreData(true);
                                }
                                // The header has to be added and the adapter created once; later
                                // pages only refresh the adapter over the same list.
                                if(isFirstLoad) {
                                    isFirstLoad = false;
                                    Picasso.with(OfficilaDetail.this).load(banner_img_str).into(imgV);
                                    official_detail_view.addHeaderView(view);
                                    officialDetailAdapter = new OfficialDetailAdapter(OfficilaDetail.this, OfficialBeanListAll);
                                    official_detail_view.setAdapter(officialDetailAdapter);
                                }else{
                                    officialDetailAdapter.notifyDataSetChanged();
                                }
                            }
                    } catch (JSONException e) {
                        // Parse errors are only printed; the grid keeps what it showed before.
                        e.printStackTrace();
                    }
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_detail);
        // Server root and app key come from string resources and are joined into every request
        // URL.
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);
        mySystemPre = getSharedPreferences("mySystemPre", Activity.MODE_PRIVATE);
        systemSet = mySystemPre.getString("systemSet","");
        // An empty preference leaves systemSetObj null instead of parsing an empty string.
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject( systemSet );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // initial must run first, because the refresh setup below uses refreshLayout and back_btn.
        initial();
        // Inflated without a parent so the handler can add it as the grid header later.
        view = LayoutInflater.from(this).inflate(R.layout.full_img_item,null);
        imgV = view.findViewById(R.id.banner_img);

        SharedPreferences myPre = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Both values default to empty; an empty type matches no branch in the listeners, so no
        // request is sent.
        offocial_id = myPre.getString("offocial_id",  "");
        offocial_type = myPre.getString("offocial_type",  "");
        RefreshHeader header = new WaterDropHeader( getApplicationContext() );
        // Sets the primary colour of the water-drop refresh header.
        header.setPrimaryColors(0xFFE31436);
        refreshLayout.setRefreshHeader(header);
        // The first page-1 request goes through the refresh listener set below; nothing else in
        // onCreate sends one.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setDisableContentWhenLoading(true);
        refreshLayout.setOnRefreshListener( new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // A refresh always starts again from page 1, which also makes the handler clear
                // the list.
                pageNo = 1;
                // A fresh builder keeps this reply from being appended to an earlier body.
                response = new StringBuilder();
                if(offocial_type.equals("news")){
                sendHttpRequest(baseUrl+"/msg/sys/"+offocial_id+"?appkey="+appkey+"&pageNo="+pageNo+"&pageSize="+pageSize,official_num,"GET",response);
                }else if(offocial_type.equals("banner")){
                    sendHttpRequest(baseUrl+"/home/goods?id="+offocial_id+"&type=banner&appkey="+appkey+"&pageNo="+pageNo+"&pageSize=" + pageSize,official_num,"GET",response);
                }else if(offocial_type.equals("template")){
                    sendHttpRequest(baseUrl+"/home/goods?id="+offocial_id+"&type=template&appkey="+appkey+"&pageNo="+pageNo+"&pageSize=" + pageSize,official_num,"GET",response);
                }
            }
        }  );
        refreshLayout.setOnLoadMoreListener( new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // Advanced before the request; if it fails, the error path in sendHttpRequest
                // steps it back.
                pageNo += 1;
                response = new StringBuilder();
                if(offocial_type.equals("news")){
                    sendHttpRequest(baseUrl+"/msg/sys/"+offocial_id+"?appkey="+appkey+"&pageNo="+pageNo+"&pageSize="+pageSize,official_num,"GET",response);
                }else if(offocial_type.equals("banner")){
                    sendHttpRequest(baseUrl+"/home/goods?id="+offocial_id+"&type=banner&appkey="+appkey+"&pageNo="+pageNo+"&pageSize=" + pageSize,official_num,"GET",response);
                }else if(offocial_type.equals("template")){
                    sendHttpRequest(baseUrl+"/home/goods?id="+offocial_id+"&type=template&appkey="+appkey+"&pageNo="+pageNo+"&pageSize=" + pageSize,official_num,"GET",response);
                }
            }
        }  );
        back_btn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        } );
    }
    /**
     * Looks up the views used by onCreate and the handler and clears the title until a reply
     * supplies one.
     */
    private void initial(){
        message_title_name = findViewById( R.id.message_title_name );
        refreshLayout = findViewById(R.id.refreshLayout);
        message_title_name.setText( "" );
        back_btn = findViewById( R.id.message_back_btn );
        official_detail_view = findViewById( R.id.official_detail_view );
    }

    /**
     * Does the fetch on a new thread and appends each line, with its line break dropped, to the
     * given builder. A message is posted only after the whole body has been read. On any exception
     * a task is posted that stops both indicators and steps a load-more page number back.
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
                    // Connect and read each give up after 8000 ms, and the error path below then
                    // runs.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                    String line;
                    while((line = reader.readLine())!=null){
                        response.append(line);
                    }

                    // The message carries only the code; the body reaches the handler through the
                    // shared builder.
                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);

                }catch (Exception e){
                    // Posted to the handler so the view calls run on the main thread.
                    myHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            // Example: a failed load of page 3 puts pageNo back to 2, so the next
                            // load-more asks for page 3 again; a failed refresh leaves it at 1.
                            if (pageNo > 1) {
                                pageNo -= 1;
                            }
                        }
                    });

                } finally {
                    // Closes the connection on both success and failure.
                    if(connection != null){
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
    /**
     * Page start and end are reported under the same page name, paired with onPause.
     */
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart( this, "官方消息详情" ); }
    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd( this, "官方消息详情" );   }
}
