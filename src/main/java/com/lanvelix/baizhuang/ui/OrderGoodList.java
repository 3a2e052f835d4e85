/*
 * Shows the goods of the selected shopping-cart entries as a list grouped by warehouse in the
 * server reply. onCreate sends a user with no stored login to LoginActivity after saving buyCart
 * as whichClass in the afterLogin preferences. Otherwise it reads the selected cart ids from the
 * intent extras and requests /order/carttariff through UiUtils.sendHttpRequest with myHandler. The
 * handler builds one ConfirmOrderByselfBean per cart item when message getCartData arrives.
 * onResume and onPause report page start and end.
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
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ConfirmOrderByselfAdapter;
import com.lanvelix.baizhuang.bean.ConfirmOrderByselfBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderGoodList extends Activity {
    private String baseUrl;
    private String appkey;
    private TextView messageTitle;
    private ImageView backBtn;
    private String userId= "";
    private String token= "";
    private ListView pro_list;
    /**
     * Replaced by a fresh builder just before the request; the handler reads this field when the
     * message arrives.
     */
    private StringBuilder getCartDataResponse = new StringBuilder(); //信息结果
    /**
     * Message code passed to UiUtils.sendHttpRequest and matched in the handler.
     */
    private final int getCartData = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_good_list);
        SharedPreferences myPre = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String user = myPre.getString("user", "");
        // With no stored user, login is opened and this activity sends no request and sets no back
        // button.
        if(user.equals("")) {
            SharedPreferences afterLogin = getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = afterLogin.edit();
            editor.putString("whichClass", "buyCart");
            editor.commit();
            Intent intent2PersonalData = new Intent(OrderGoodList.this,LoginActivity.class);
            startActivity(intent2PersonalData);
        }else{
            baseUrl=getResources().getString(R.string.baseurl);
            appkey=getResources().getString(R.string.appkey);
            Bundle bundle = getIntent().getExtras();
            // The selected cart ids go into the URL exactly as passed, empty when the extra is
            // missing.
            final String  cartIdList = bundle.getString("cartIdSel","");
            initial();
            String getCartDataUrl = baseUrl + "/order/carttariff?cartIds=" + cartIdList + "&appkey=" + appkey;
            getCartDataResponse = new StringBuilder();
            // The handler expects message getCartData, and it reads getCartDataResponse once that
            // message arrives.
            UiUtils.sendHttpRequest(getCartDataUrl,getCartData,"GET",getCartDataResponse,myHandler);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }
    protected void onResume() {
        super.onResume();
        //移动数据统计分析
        SharedPreferences myPre = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String user = myPre.getString("user", "");
        // Page start is reported only for a stored user, while onPause always reports the page
        // end.
        if(!user.equals("")){
            JSONObject jsonObject;
            token = myPre.getString("token", "");
            userId = myPre.getString("userId", "");
            try {
                jsonObject = new JSONObject(user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TCAgent.onPageStart( this, "商品清单" );
        }

    }
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd( this, "商品清单" );

    }
    private void initial(){
        messageTitle = findViewById( R.id.message_title_name );
        pro_list = findViewById(R.id.pro_list);
        messageTitle.setText( "商品清单" );
        backBtn = findViewById(R.id.message_back_btn);

    }
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch( msg.what){
                case getCartData:{
                    String data = getCartDataResponse.toString();
                    try {
                JSONObject jsonObject = new JSONObject(data);
                // optInt gives 0 when result is missing, so such a reply still fills the list.
                int result = jsonObject.optInt("result");
                    if (result == 0){
                        List<ConfirmOrderByselfBean> confirmOrderByselfBeanList = new ArrayList<ConfirmOrderByselfBean>();
                        JSONArray tariffGroups = jsonObject.getJSONArray( "shoppingCartTariffs" );
                        // Each tariff group carries a warehouseName and its own shoppingCartModel
                        // items; every item becomes one row tagged with that name, for example
                        // groups of 2 and 3 items give 5 rows in group order.
                        for (int j=0;j<tariffGroups.length();j++){
                            for (int i=0;i<tariffGroups.getJSONObject(j).getJSONArray("shoppingCartModel").length();i++){
                                JSONObject cartObject = tariffGroups.getJSONObject(j).getJSONArray("shoppingCartModel").getJSONObject(i);
                                ConfirmOrderByselfBean confirmOrderByselfBean = new ConfirmOrderByselfBean();
                                //得到订单中每件商品的信息
                                confirmOrderByselfBean.trade_img = cartObject.getString("imgpath");
                                confirmOrderByselfBean.warehouseName = tariffGroups.getJSONObject(j).getString("warehouseName");
                                confirmOrderByselfBean.trade_title = cartObject.getString("title");
                                confirmOrderByselfBean.trade_price = cartObject.getDouble("price");
                                confirmOrderByselfBean.trade_num = cartObject.getInt("quantity");
                                // optInt leaves isActivity at 0 when goodsInActivity is missing.
                                confirmOrderByselfBean.isActivity = cartObject.optInt("goodsInActivity");
                                confirmOrderByselfBeanList.add(confirmOrderByselfBean);
                            }
                        }
                        // A new adapter is built for each reply, so the list shows only the latest
                        // result.
                        ConfirmOrderByselfAdapter confirmOrderByselfAdapter = new ConfirmOrderByselfAdapter( OrderGoodList.this,confirmOrderByselfBeanList );
                        pro_list.setAdapter(confirmOrderByselfAdapter);
                    }
            } catch (JSONException e) {
                // Parse errors are only printed, and the list is left without an adapter.
                e.printStackTrace();
            }

                }
            }
        }
    };
}
