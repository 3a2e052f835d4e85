/*
 * Renders product search results as list rows and lets the user open a product or add one unit of
 * it to the cart. getView binds each row from the SearchBean at that position: country brand,
 * label overlays, up to three promotion tags, a price block chosen by limitBuyFlag, the stock
 * state and the image and title. A cart tap sends an HTTP PUT on a worker thread, which stores the
 * reply body in the shared response field and posts a message to myHandler; the handler then shows
 * a toast for each result code. Login data and system settings come from SharedPreferences, and
 * the constructor needs an Activity context because it casts it.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each adapter instance keeps its own click throttle, shipping fallback and last reply body, so
 * all of its rows share them.
 */
public class SearchResultAdapter extends BaseAdapter {

    Context context;
    private List<SearchBean> mList;
    private LayoutInflater mInflater;
    public static String[] URLS;
    /**
     * Read in getView only, so a change made through setItemBg applies to rows bound after it.
     */
    private Boolean isCanClick = true;
    private String baseUrl,appkey;
    private MyApplication app;
    /**
     * Cart taps less than cartDelayTime (400 ms) after the last sent request are dropped;
     * cartLastTime is shared by all rows.
     */
    private long cartDelayTime = 400,cartLastTime = 0;
    /**
     * Stays -1 when the stored user JSON cannot be parsed; the cart request reads its own userId
     * from preferences instead.
     */
    private int userId = -1;
    private String token = "";
    private JSONObject systemSetObj = new JSONObject();
    /**
     * Written by the worker thread in sendHttpRequest and read by myHandler after the message for
     * that request arrives.
     */
    private StringBuilder response;
    /**
     * An empty value is replaced from systemSetObj on the first cart tap, and the field keeps that
     * value for later taps.
     */
    private String shipWay = "";
    /**
     * Sent unchanged as the promotionId parameter of every add-to-cart request.
     */
    private String promotionId = "";

    public SearchResultAdapter(Context context, List<SearchBean> data,String shipWay,String promotionId) {
        super();
        this.context = context;
        this.baseUrl = context.getResources().getString(R.string.baseurl);
        this.appkey = context.getResources().getString(R.string.appkey);
        this.shipWay = shipWay;
        this.promotionId = promotionId;
        this.mList = data;
        this.mInflater = LayoutInflater.from(context);
        SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
        String user = myPre.getString("user", "");
        // The cast throws ClassCastException unless the context passed in is an Activity.
        this.app = ((MyApplication)((Activity)context).getApplication());
        token = myPre.getString("token", "");

        try {
            // With no stored user the string is empty, parsing throws, and userId keeps -1.
            userId = new JSONObject(user).getInt("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //获取系统设置
        SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre", 0);
        String systemSet = mySystemPre.getString("systemSet","");
        // systemSetObj stays an empty object when nothing is stored, so later reads of it (the
        // cart click with an empty shipWay, and result 4 in myHandler) find no values.
        if(systemSet.length() != 0){
            // Malformed stored settings are also ignored, which leaves systemSetObj as an empty
            // object.
            try{
                systemSetObj = new JSONObject(systemSet);
            } catch (Exception e){

            }

        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewHolder viewHolder = null;
        // Reuses the holder kept in the tag of a recycled row, so findViewById runs only when a
        // row view is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_result_item, null);
            viewHolder.countryImg = ((ImageView) convertView.findViewById(R.id.countryImg));
            viewHolder.countryName = ((TextView) convertView.findViewById(R.id.countryName));
            viewHolder.tradeImg = ((ImageView) convertView.findViewById(R.id.search_result_img));
            viewHolder.tradeCart = ((ImageView) convertView.findViewById(R.id.search_result_cart));
            viewHolder.introduce = ((TextView) convertView.findViewById(R.id.search_result_introduce));
            viewHolder.price = ((TextView) convertView.findViewById(R.id.search_result_price));
            viewHolder.priceOrigin = ((TextView) convertView.findViewById(R.id.search_result_price_new));
            viewHolder.discount_box = ((TextView) convertView.findViewById(R.id.discount_box));
            viewHolder.pro_tags = ((TagLayout)convertView.findViewById(R.id.pro_tags));
            viewHolder.bg_box = ((LinearLayout)convertView.findViewById(R.id.result_item_bg));
            viewHolder.search_no_stock_img = (RelativeLayout)convertView.findViewById(R.id.search_no_stock_img);
            viewHolder.search_is_zhiyou_img = (RelativeLayout)convertView.findViewById(R.id.search_is_zhiyou_img);
            viewHolder.labelBox = (FrameLayout)convertView.findViewById(R.id.labelBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }
        JSONArray goodsLabels = mList.get(position).goodsLabels;
        // Recycled rows still hold the labels of their previous item, so the box is cleared before
        // labels are added again.
        viewHolder.labelBox.removeAllViews();
        // Walks the labels from last to first, so label 0 is added last and is drawn on top in the
        // FrameLayout.
        for(int i = goodsLabels.length()-1;i>=0;i--){
            JSONObject item = goodsLabels.optJSONObject(i);
            View labelItem = mInflater.inflate(R.layout.label_item, null);
            ImageView label_img = ((ImageView)labelItem.findViewById(R.id.label_img));
            TextView zhiyoujia = (TextView)labelItem.findViewById(R.id.zhiyoujia);


            // Only labels with labelType 0 show a price text over the label image; the other types
            // show the image alone.
            if(item.optInt("labelType") == 0){
                zhiyoujia.setVisibility(View.VISIBLE);
                zhiyoujia.setTextSize(14);
                zhiyoujia.setText(Html.fromHtml(item.optString("priceB2COverseaVATTheir")));
            } else {
                zhiyoujia.setVisibility(View.GONE);
            }
            Picasso.with(context).load(item.optString("labelImg")).into(label_img);
            viewHolder.labelBox.addView(labelItem);
        }
        // Country name and logo are only set when the bean has a country object.
        if(mList.get(position).country != null){
            viewHolder.countryName.setText(mList.get(position).country.optString("cnName")+"品牌");
            Picasso.with(context).load(mList.get(position).country.optString("logo")).into(viewHolder.countryImg);
        }

        // Cleared first so that tags from a recycled row do not stay when this item has none.
        viewHolder.pro_tags.removeAllViews();
        if(mList.get(position).promotionTags != null){
            JSONArray newArr = mList.get(position).promotionTags;

            // Longer tag arrays are cut to their first three entries; for example, five tags
            // become indices 0, 1 and 2.
            if(newArr.length() > 3){
                newArr = new JSONArray();
                for(int i = 0; i < 3; i++){
                    try {
                        newArr.put(i,mList.get(position).promotionTags.optJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                UiUtils.addTag(context,viewHolder.pro_tags,newArr);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The duty-free badge shows only for dutyFreeFlag 1 and is hidden for every other value.
        if(mList.get(position).dutyFreeFlag == 1){
            viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
        }
        else{
            viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
        }

        // Strike-through and the discount box are reset for each row because a recycled view may
        // still carry them from a limitBuyFlag 1 item.
        viewHolder.priceOrigin.getPaint().setFlags(0);
        viewHolder.discount_box.setVisibility(View.GONE);
        // For limitBuyFlag 1, the struck-through original price is shown next to the sale price.
        // The two parts from UiUtils.divide are joined by a dot, and the second part is drawn
        // smaller.
        if (mList.get(position).limitBuyFlag == 1) {
            viewHolder.priceOrigin.setVisibility(View.VISIBLE);
            viewHolder.priceOrigin.setText(Html.fromHtml("原价<small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));
            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
            viewHolder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.priceOrigin.setTextColor(0xff858585);
            viewHolder.discount_box.setVisibility(View.VISIBLE);
            // The discount reads as tenths of the original price: price 80 against originalPrice
            // 100 gives 10*80/100 = 8.0折.
            viewHolder.discount_box.setText(String.format("%.1f", (10 * mList.get(position).price / mList.get(position).originalPrice)) + "折");


            // A sold-out or dropped item gets the overlay and a disabled cart icon, but the cart
            // click still checks the same two fields on its own.
            if(mList.get(position).stock == 0 || mList.get(position).dropFlag == 1){
                viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
                viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
            } else {
                viewHolder.search_no_stock_img.setVisibility(View.GONE);
                viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
            }
        }
        else if(mList.get(position).limitBuyFlag == 0){


                // b2cOriginalPrice is a string and must parse as a number; a value of zero or less
                // means there is no comparison price, and the discount box stays hidden from the
                // reset above.
                if(Double.parseDouble(mList.get(position).b2cOriginalPrice) <=0){

                    viewHolder.priceOrigin.setVisibility(View.GONE);

                    viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
                }
                else{
                    String textPrice = "";
                    // The copywriting text is put in front of the comparison price only when
                    // copywritingEnable is 0.
                    if(mList.get(position).copywritingEnable == 0){
                        textPrice = mList.get(position).copywritingText+" ";
                    }
                    viewHolder.priceOrigin.setVisibility(View.VISIBLE);
                    viewHolder.priceOrigin.setText(Html.fromHtml(textPrice+" "+"<small><small>￥</small></small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + "." + "<small><small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));
                    viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
                    viewHolder.discount_box.setVisibility(View.VISIBLE);
                    // For example, price 45 against b2cOriginalPrice 60 gives 10*45/60 = 7.5折.
                    viewHolder.discount_box.setText(String.format("%.1f", (10 * mList.get(position).price / Double.parseDouble(mList.get(position).b2cOriginalPrice))) + "折");
                    viewHolder.priceOrigin.setTextColor(0xffEF7600);
                }

            if(mList.get(position).stock == 0 || mList.get(position).dropFlag == 1){
                viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
                viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
            } else {
                viewHolder.search_no_stock_img.setVisibility(View.GONE);
                viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
            }

        } else if(mList.get(position).limitBuyFlag == 2){
            // For limitBuyFlag 2, originalPrice is shown under the 抢购价 prefix and the discount box
            // stays hidden.
            viewHolder.priceOrigin.setVisibility(View.VISIBLE);
            viewHolder.priceOrigin.setText(Html.fromHtml("抢购价 <small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));
            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));

            viewHolder.priceOrigin.setTextColor(0xffEF7600);
            viewHolder.discount_box.setVisibility(View.GONE);
            viewHolder.discount_box.setText(String.format("%.1f", (10 * mList.get(position).originalPrice / mList.get(position).price)) + "折");

            // For this flag the row always shows as in stock with an enabled cart icon, whatever
            // stock and dropFlag hold.
            viewHolder.search_no_stock_img.setVisibility(View.GONE);
            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
        }


        // A local drawable is set first so the recycled row's old image is replaced at once, and
        // Picasso shows its placeholder until the URL loads.
        viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
        String url = mList.get(position).tradeImg;
        Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.tradeImg);


        viewHolder.introduce.setText(mList.get(position).tradeTitle);


        // Click listeners and the pressed background are attached only while isCanClick is true;
        // otherwise the background is plain white.
        if (isCanClick) {
            viewHolder.bg_box.setBackgroundResource(R.drawable.item_click_bg);
            viewHolder.bg_box.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //数据埋点
                    TCAgent.onViewItem(mList.get(position).trade_id+"","商品",mList.get(position).tradeTitle,new Double(100).intValue());
                    Intent intent = new Intent(context, ProDetail.class);
                    Bundle bundle = new Bundle();
                    // ProDetail receives the trade id as a string under the key proData.
                    bundle.putString("proData", mList.get(position).trade_id+"");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Preferences are read again at tap time, so a login done after the row was
                    // bound is seen. These local user, token and userId values hide the fields
                    // read in the constructor.
                    SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
                    String user = myPre.getString("user","");
                    String token_new = myPre.getString("token","");
                    String userId = myPre.getString("userId","");
                    // An empty stored user counts as logged out.
                    if(!user.equals("")){

                        if(mList.get(position).stock == 0 || mList.get(position).dropFlag == 1){
                            UiUtils.showToast(context,"该商品已被抢光咯~");
                        }else
                        {
                            long nowTime = System.currentTimeMillis();
                            // Example: a request sent at t=1000 sets cartLastTime to about 1000. A
                            // tap at 1300 is dropped because 300 is not above 400, and a tap at
                            // 1450 sends.
                            if(nowTime - cartLastTime > cartDelayTime){
                                if(shipWay.equals("")){
                                    // Writes to the field, so the system shipWay is reused by
                                    // every later tap on this adapter.
                                    shipWay = systemSetObj.optString("shipWay");
                                }
                                // All values are joined into the query as they are, with no URL
                                // encoding, so they must not contain characters that need
                                // encoding.
                                sendHttpRequest(baseUrl+"/v1.0/b2c/user/shopping?userId="+userId+"&appkey="+appkey+"&token="+token_new+"&quantity=1"+"&shipWay="+shipWay+"&goodsId="+mList.get(position).trade_id+"&promotionId="+promotionId,add_cart_num,"PUT");
                                cartLastTime = System.currentTimeMillis();
                            }
                        }
                    }else{
                        SharedPreferences afterLogin = context.getSharedPreferences("afterLogin",0);
                        SharedPreferences.Editor editor = afterLogin.edit();
                        editor.putString("whichClass","buyCart");
                        editor.commit();

                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                    }
                }

            });

        } else {
            viewHolder.bg_box.setBackgroundColor(0xffffffff);
        }


        return convertView;
    }

    /**
     * Only rows bound by later getView calls pick up the new value.
     */
    public void setItemBg(Boolean canClick) {
        this.isCanClick = canClick;
    }

    /**
     * Caches the child views of one row so that recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView countryImg,tradeImg;
        TextView countryName,introduce,discount_box,price,priceOrigin;
        ImageView tradeCart;
        LinearLayout bg_box;
        RelativeLayout search_is_zhiyou_img;
        RelativeLayout search_no_stock_img;
        TagLayout pro_tags;
        FrameLayout labelBox;
    }

    /**
     * A constant, so it can serve both as the message what and as the switch case label in
     * myHandler.
     */
    private final int add_cart_num = 2;

    /**
     * Created with no Looper argument, so it is bound to the thread that builds the adapter. That
     * lets the toasts and the dialog run there rather than on the worker thread.
     */
    private Handler myHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case add_cart_num://商品添加
                    JSONObject jsonObject = null;
                    try {
                        // Parses the body that the worker stored just before posting this message;
                        // a body that is not JSON is only logged.
                        String data = response.toString();
                        jsonObject = new JSONObject(data);
                        //判断请求是否成功
                        int result = jsonObject.optInt("result");
                        // Codes 0 and 11 both mark the cart as changed in MyApplication, so the
                        // cart count can be refreshed. Codes 3, 4, 5, 7 and 8 show fixed texts,
                        // and 11 and any other code show the server msg.
                        if (result == 0) {

                            UiUtils.showToast(context,"添加成功");
                            //同时购物车的商品数量要更新
                            app.setCartChange(true);
                        } else if(result == 3){
                            UiUtils.showToast(context,"库存不足");
                        } else if(result == 4){

                            String way = "门店自提";
                            // The limit follows the system shipWay setting, not the shipWay field
                            // sent with the request. With shipWay 2 and storeLimitNum 5, the text
                            // is 超过门店自提的限量5件; any other value uses overSeaLimitNum and 海外直邮.
                            if(systemSetObj.optInt("shipWay") == 2){
                                way = "门店自提";
                            }
                            else{
                                way = "海外直邮";
                            }

                            int limit = systemSetObj.optInt("shipWay") == 2?systemSetObj.optInt("storeLimitNum"):systemSetObj.optInt("overSeaLimitNum");

                            UiUtils.showToast(context,"超过"+way+"的限量"+limit+"件");
                        } else if(result == 5){
                            UiUtils.showToast(context,"对不起，该商品已抢光");
                        } else if(result==400){
                            //用户登录失效
                            final SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user","");
                            editorlogin.commit();
                            //登录失效提示
                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            SharedPreferences afterLogin = context.getSharedPreferences("afterLogin",0);
                                            SharedPreferences.Editor editor = afterLogin.edit();
                                            editor.putString("whichClass","buyCart");
                                            editor.commit();
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }).show();
                        }else if(result == 7){
                            UiUtils.showToast(context,"抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
                        } else if(result == 8){
                            UiUtils.showToast(context,"抱歉，该商品暂不支持直邮！");
                        } else if(result == 11){
                            UiUtils.showToast(context,jsonObject.optString("msg"));
                            app.setCartChange(true);
                        }
                        else {
                            UiUtils.showToast(context,jsonObject.optString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    };

    //通过HttpURLConnection发送请求，获取服务器的返回信息，并交给myHandler处理
    public void sendHttpRequest(final String address, final int num, final String way){
        //开启子线程去进行网络请求

        new Thread(new Runnable() {


            @Override
            public void run() {
                // Runs on a new thread for each call, so overlapping requests all write to the
                // same response field.
                HttpURLConnection connection = null;
                try{
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    // The caller gives the method; the cart request uses PUT.
                    connection.setRequestMethod(way);//按传入的请求方式访问后台服务器

                    // 设置连接超时时间和读取超时时间
                    connection.setConnectTimeout(8000);
                    // Connect and read each wait up to 8000 ms before throwing.
                    connection.setReadTimeout(8000);
                    // 建立连接到服务器
                    connection.connect();
                    //读取服务的返回信息
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                    // Each request replaces the buffer, and readLine drops line breaks, so the
                    // body is stored as a single line.
                    response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null){
                        response.append(line);
                    }

                    // A message is only posted after the body is fully read; on any exception,
                    // including a timeout, nothing is posted and no toast appears.
                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);


                }catch(Exception e){
                }
                finally {
                    // Runs on every path, including failures, so the connection is released even
                    // when no message was posted.
                    if (connection != null){
                        connection.disconnect();
                    }
                }
            }
        }).start();//开启子线程
    }
}
