/*
 * Backs a product list that the ExpressDetail screen shows, binding each SearchBean to a row with
 * image, country, labels, promotion tags, stock state and price with discount text. Tapping a row
 * opens the product page, and tapping the cart icon adds one unit to the shopping cart. getView
 * fills recycled rows through ViewHolder, and the cart icon calls sendHttpRequest, which runs a
 * PUT on a background thread and posts the response body to myHandler. myHandler reads the result
 * code, shows a toast or an error alert through the hosting activity, and queues a second message
 * that hides that alert two seconds later. Login token and userId are read from shared preferences
 * when the adapter is built and read again on each cart tap.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.AlertDialog;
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
import com.lanvelix.baizhuang.ui.ExpressDetail;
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

public class ExpressTradeAdapter extends BaseAdapter{

    private List<SearchBean> mList;
    private ExpressDetail context;
    private LayoutInflater mInflater;
    /**
     * Set through setItemBg; when false, rows get a plain white background and getView attaches no
     * click listeners.
     */
    private Boolean isCanClick = true;
    private StringBuilder response;
    private MyApplication app;
    private String baseUrl;
    private String userId = "";
    /**
     * Adapter-wide throttle for cart taps: a request goes out only if more than 400 ms have passed
     * since the last one sent. For example, a last send at 1000 and a tap at 1300 gives 300, which
     * is ignored; a tap at 1500 gives 500 and is sent.
     */
    private long cartDelayTime = 400;
    private long  cartLastTime = 0;
    private String token;
    private String appkey;
    /**
     * Parsed from the "systemSet" preference in the constructor; stays null when that preference
     * is empty or fails to parse.
     */
    private JSONObject systemSetObj;
    /**
     * Message codes for myHandler: add_cart_num is also passed as the num argument of
     * sendHttpRequest so the reply reaches the cart branch, and log_err_out hides the error alert.
     */
    private final int add_cart_num = 2;
    private final  int log_err_out = 20;
    /**
     * Static, so it holds the tradeImg URLs of whichever adapter was constructed most recently,
     * one entry per list item.
     */
    public static String[] URLS;
    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates the adapter, so the dialog and view work below needs the adapter built on the main
     * thread.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case add_cart_num:
                    try {
                        // Reads the body that the worker thread attached to this message, so
                        // overlapping cart requests each keep their own reply.
                        String data = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(data);
                        // optInt returns 0 when "result" is missing, so a body without that key
                        // takes the success branch.
                        int result = jsonObject.optInt("result");
                        if(result == 0){
                            UiUtils.showToast(context,"添加成功");
                            // Marks the cart as changed in the application object, where other
                            // screens can read it.
                            app.setCartChange(true);
                        }else if(result == 3){
                            context.errorAlertShow("库存不足");
                            Message message = new Message();
                            message.what = log_err_out;
                            // Each error branch queues log_err_out 2000 ms later, so the alert
                            // shown through errorAlertShow hides itself after two seconds.
                            myHandler.sendMessageDelayed(message,2000);

                        }else if(result == 4){
                            String way;
                            // shipWay 2 picks the store-pickup label and storeLimitNum; any other
                            // value picks the overseas direct-mail label and overSeaLimitNum. With
                            // shipWay 2 and storeLimitNum 5, the message names the store-pickup
                            // limit of 5 items.
                            if(systemSetObj.optInt("shipWay") == 2){
                                way = "门店自提";
                            }else{
                                way = "海外直邮";
                            }


                            int limitNum = systemSetObj.optInt("shipWay") == 2 ? systemSetObj.optInt("storeLimitNum") : systemSetObj.optInt("overSeaLimitNum");
                            context.errorAlertShow("超过"+way+"的限量"+limitNum+"件");

                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message,2000);
                        }else if(result == 5){
                            context.errorAlertShow("对不起，该商品已抢光");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message,2000);
                        }else if(result == 400) {
                            // Result 400 clears the stored user name, so the next cart tap takes
                            // the login path. This branch queues no auto-hide and offers re-login
                            // in a dialog instead.
                            SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();

                            new AlertDialog.Builder(context).setMessage("当前账号在其他设备登录或登录失效，请重新登录！").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SharedPreferences afterLogin = context.getSharedPreferences("afterLogin", 0);//登录后回调，需要根据点击的类名判断
                                    SharedPreferences.Editor editor = afterLogin.edit();
                                    editor.putString("whichClass", "buyCart");
                                    editor.commit();
                                    Intent intent = new Intent(context, LoginActivity.class);
                                    context.startActivity(intent);
                                }
                            }).show();
                        }else if(result == 7){
                            context.errorAlertShow("抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message,2000);
                        }else if(result == 8){
                            context.errorAlertShow("抱歉，该商品暂不支持直邮！");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message,2000);
                        }else{
                            // Any other code shows the server's "msg" text; optString yields an
                            // empty string when it is absent.
                            context.errorAlertShow(jsonObject.optString("msg"));
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message,2000);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON only prints a stack trace; no message reaches
                        // the user.
                        e.printStackTrace();
                    }
                    break;
                case log_err_out:
                    context.errorAlertHide();
                    break;
            }
        }
    };

    /**
     * data must be non-null; URLS is sized to it and filled with each item's tradeImg before
     * preferences are read.
     */
    public ExpressTradeAdapter(ExpressDetail context , List<SearchBean> data){
        this.context = context;
        baseUrl = context.getResources().getString(R.string.baseurl);
        appkey = context.getResources().getString(R.string.appkey);
        mList = data;
        app = (MyApplication) context.getApplication();
        mInflater = LayoutInflater.from(context);
        URLS = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            URLS[i] = data.get(i).tradeImg;
        }

        SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
        // The return value is discarded; the user name is read again at tap time in the cart
        // listener.
        myPre.getString("user", "");
        token = myPre.getString("token","");
        userId = myPre.getString("userId","");

        SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre", 0);
        String systemSet = mySystemPre.getString("systemSet","");
        // An empty preference skips parsing, and a parse failure is swallowed, leaving
        // systemSetObj null in both cases.
        if(systemSet.length() !=0){
            try{
                systemSetObj = new JSONObject(systemSet);
            }catch (Exception e){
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
        // The row position serves as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemPosition = position;
        final ViewHolder viewHolder;
        String url;
        // Rows are inflated once and their view lookups cached in the tag; recycled rows reuse the
        // holder and must have every field reset below.
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_result_item,null);
            viewHolder.countryImg = (ImageView) convertView.findViewById(R.id.countryImg);
            viewHolder.countryName = (TextView) convertView.findViewById(R.id.countryName);
            viewHolder.tradeImg = (ImageView) convertView.findViewById(R.id.search_result_img);
            viewHolder.tradeCart = (ImageView) convertView.findViewById(R.id.search_result_cart);
            viewHolder.introduce = (TextView) convertView.findViewById(R.id.search_result_introduce);
            viewHolder.discount_box = (TextView) convertView.findViewById(R.id.discount_box);
            viewHolder.price = (TextView) convertView.findViewById(R.id.search_result_price);
            viewHolder.priceOrigin =(TextView) convertView.findViewById(R.id.search_result_price_new);
            viewHolder.pro_tags = (TagLayout) convertView.findViewById(R.id.pro_tags);
            viewHolder.bg_box = (LinearLayout) convertView.findViewById(R.id.result_item_bg);
            viewHolder.search_no_stock_img = (RelativeLayout) convertView.findViewById(R.id.search_no_stock_img);
            viewHolder.search_is_zhiyou_img = (RelativeLayout) convertView.findViewById(R.id.search_is_zhiyou_img);
            viewHolder.labelBox = (FrameLayout) convertView.findViewById(R.id.labelBox);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONArray goodsLabels = mList.get(position).goodsLabels;
        // Cleared because a recycled row still holds the previous item's labels. The loop adds
        // labels in reverse, and a FrameLayout draws later children on top, so for labels [A, B] A
        // ends up drawn above B. goodsLabels must be non-null.
        viewHolder.labelBox.removeAllViews();
        for(int i= goodsLabels.length()-1;i>=0;i--){
            JSONObject  labelItem = goodsLabels.optJSONObject(i);
            View groupView =  mInflater.inflate(R.layout.label_item,null);
            ImageView label_img = (ImageView) groupView.findViewById(R.id.label_img);
            TextView zhiyoujia = (TextView) groupView.findViewById(R.id.zhiyoujia);
            // Only labelType 0 shows text, taking the HTML from priceB2COverseaVATTheir at 14 sp;
            // other types show just the label image.
            if(labelItem.optInt("labelType") == 0){
                zhiyoujia.setVisibility(View.VISIBLE);
                zhiyoujia.setTextSize(14);
                zhiyoujia.setText(Html.fromHtml(labelItem.optString("priceB2COverseaVATTheir")));
            }else{
                zhiyoujia.setVisibility(View.GONE);
            }

            Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
            viewHolder.labelBox.addView(groupView);
        }

        // Country name and logo are set only when the item carries a country object.
        if(mList.get(position).country!= null){
            viewHolder.countryName.setText(mList.get(position).country.optString("cnName")+"品牌");
            Picasso.with(context).load(mList.get(position).country.optString("logo")).into(viewHolder.countryImg);
        }
        viewHolder.pro_tags.removeAllViews();
        if(mList.get(position).promotionTags!= null){
            JSONArray newArr;
            // At most three promotion tags are shown: with five tags, indices 0 to 2 are copied
            // into a new array and the rest are dropped.
            if(mList.get(position).promotionTags.length()>3){
                newArr = new JSONArray();
                for (int b = 0; b<3; b++){
                    try {
                        newArr.put(b,mList.get(position).promotionTags.optJSONObject(b));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                newArr = mList.get(position).promotionTags;
            }
            try {
                UiUtils.addTag(context,viewHolder.pro_tags,newArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // A dutyFreeFlag of 1 shows the badge overlay; any other value hides it.
        if(mList.get(position).dutyFreeFlag == 1){
            viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
        }else{
            viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
        }

        // Clears the strike-through and hides the discount box before the price branches, since a
        // recycled row may carry them from a limit-buy item; branches turn them back on as needed.
        viewHolder.priceOrigin.getPaint().setFlags(0);
        viewHolder.discount_box.setVisibility(View.GONE);
        // Sold out (stock 0) or dropped items get the overlay and the disabled cart icon; the cart
        // listener checks the same condition again at tap time.
        if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1){
            viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
        } else{
            viewHolder.search_no_stock_img.setVisibility(View.GONE);
            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
        }

        // limitBuyFlag 1 strikes through originalPrice and shows price*10/originalPrice to one
        // decimal as the discount. For price 56 and originalPrice 80 this gives 7.0. Each price is
        // shown as the two parts from UiUtils.divide, joined with a dot, the second part in
        // smaller text.
        if(mList.get(position).limitBuyFlag == 1){
            viewHolder.priceOrigin.setVisibility(View.VISIBLE);
            viewHolder.priceOrigin.setText(Html.fromHtml("原价"+"<small><small>￥</small></small>"+ UiUtils.divide(mList.get(position).originalPrice)[0]+"."+"<small><small>"+ UiUtils.divide(mList.get(position).originalPrice)[1]+"</small></small>"));
            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
            viewHolder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //在价格上加横杠
            viewHolder.priceOrigin.setTextColor(0xff858585);
            viewHolder.discount_box.setVisibility(View.VISIBLE);
            viewHolder.discount_box.setText(String.format("%.1f",mList.get(position).price*10/mList.get(position).originalPrice)+"折");
        }else if (mList.get(position).limitBuyFlag == 0){ // 无活动
            // For limitBuyFlag 0, b2cOriginalPrice is a string parsed here; zero or less shows
            // only the current price with no reference price or discount.
            if(Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0){
                viewHolder.priceOrigin.setVisibility(View.GONE);
                viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
            }else{

                String textPrice = "";
                // A copywritingEnable of 0 puts copywritingText and a space in front of the
                // reference price.
                if(mList.get(position).copywritingEnable == 0){
                    textPrice =  mList.get(position).copywritingText+" ";
                }
                viewHolder.priceOrigin.setVisibility(View.VISIBLE);
                viewHolder.priceOrigin.setText(Html.fromHtml(textPrice+ " <small><small>￥</small></small>"+UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0]+"."+"<small><small>"+UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1]+"</small></small>"));
                viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
                viewHolder.discount_box.setVisibility(View.VISIBLE);
                // Discount against the parsed reference price: price 45 and b2cOriginalPrice 60
                // gives 7.5.
                viewHolder.discount_box.setText(String.format("%.1f",mList.get(position).price*10/Double.parseDouble(mList.get(position).b2cOriginalPrice))+"折");
                viewHolder.priceOrigin.setTextColor(0xffef7600);
            }
        } else if(mList.get(position).limitBuyFlag == 2){
            viewHolder.priceOrigin.setVisibility(View.VISIBLE);
            viewHolder.priceOrigin.setText(Html.fromHtml("抢购价 "+"<small><small>￥</small></small>"+ UiUtils.divide(mList.get(position).originalPrice)[0]+"."+"<small><small>"+ UiUtils.divide(mList.get(position).originalPrice)[1]+"</small></small>"));
            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>"));
            viewHolder.priceOrigin.setTextColor(0xffef7600);
            viewHolder.discount_box.setVisibility(View.GONE);
            viewHolder.discount_box.setText(String.format("%.1f",mList.get(position).originalPrice*10/mList.get(position).price)+"折");
        }

        // Resets to a fixed image first so a recycled row does not show the previous product while
        // Picasso loads the new URL.
        viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
        url = mList.get(position).tradeImg;
        Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.tradeImg);//显示商品图片
        viewHolder.introduce.setText(mList.get(position).tradeTitle);//显示介绍

        if(isCanClick){
            viewHolder.bg_box.setBackgroundResource(R.drawable.item_click_bg);
            viewHolder.bg_box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemPosition is final so the listener reads the item bound at this call.
                    // TCAgent gets the price truncated to int, so 99.9 is reported as 99.
                    double price = mList.get(itemPosition).price;
                    TCAgent.onViewItem(mList.get(itemPosition).trade_id+"","商品",mList.get(itemPosition).tradeTitle, new Double(price).intValue());
                    Intent intent = new Intent(context,ProDetail.class);
                    Bundle bundle = new Bundle();
                    // ProDetail receives the product id as a string under "proData".
                    bundle.putString("proData",mList.get(itemPosition).trade_id+"");
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });


            viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Preferences are read again on each tap so a login made after the adapter was
                    // built is picked up; an empty user name sends the user to LoginActivity
                    // instead.
                    SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
                    String userName = myPre.getString("user", "");
                    token = myPre.getString("token","");
                    userId = myPre.getString("userId","");
                    if(!userName.equals("")){// 登录后
                        if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1){
                            UiUtils.showToast(context, "该商品已被抢光咯~");
                        }else{
                            long timeNow  = System.currentTimeMillis();
                            long timeDifference = timeNow - cartLastTime;
                            if(timeDifference>cartDelayTime){
                                sendHttpRequest(baseUrl+"/v1.1/b2c/user/shopping?userId="+userId+"&appkey="+appkey+ "&quantity=1"+"&goodsId="+mList.get(itemPosition).trade_id+"&promotionId=0",add_cart_num,"PUT");
                                // The timestamp is taken after the request thread starts, and only
                                // when a request was sent, so ignored taps do not extend the 400
                                // ms window.
                                cartLastTime = System.currentTimeMillis();
                            }
                        }
                    }else{
                        SharedPreferences afterLogin = context.getSharedPreferences("afterLogin", 0);//登录后回调，需要根据点击的类名判断
                        SharedPreferences.Editor editor = afterLogin.edit();
                        editor.putString("whichClass","buyCart");
                        editor.commit();
                        Intent intent = new Intent(context,LoginActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

        }else{
            viewHolder.bg_box.setBackgroundColor(0xffffffff);
        }
        return convertView;
    }

    /**
     * Static nested holder, so it keeps no reference to the adapter; one instance is stored in
     * each row's tag.
     */
    private static class ViewHolder{
        public ImageView tradeImg,tradeCart,countryImg;
        public TextView introduce,countryName;
        public TextView price,priceOrigin,discount_box;
        public TagLayout pro_tags;
        public LinearLayout bg_box;
        public RelativeLayout  search_no_stock_img,search_is_zhiyou_img;
        public FrameLayout labelBox;
    }

    /**
     * Takes effect when getView next binds a row.
     */
    public void setItemBg(Boolean canClick){
        isCanClick = canClick;
    }

    /**
     * address must already carry a query string, since the token is appended with "&"; num becomes
     * message.what and routes the reply in myHandler, and way is the HTTP method. token is read
     * when the thread runs, not when this is called.
     */
    public void sendHttpRequest(final String address, final int num, final String way){
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address+"&token="+token);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Both connect and read give up after 8 seconds.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    // Any exception here, including the IOException getInputStream throws for an
                    // HTTP error status, is caught below and no message is posted, so that tap
                    // gets no reply on screen.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // Local to this request and passed with the message, so each reply stays separate.
                    // Lines are joined without newlines, which JSON parsing allows.
                    StringBuilder body = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null){
                        body.append(line);
                    }
                    Message message = new Message();
                    message.what = num;
                    message.obj = body.toString();
                    // The background thread only posts the message; parsing and every UI change
                    // happen in myHandler on the thread its looper belongs to.
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                } finally {
                    // Runs whether the request succeeded or threw, releasing the connection in
                    // both cases.
                    if(connection  != null){
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
