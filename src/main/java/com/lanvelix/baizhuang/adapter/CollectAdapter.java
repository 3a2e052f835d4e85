/*
 * Binds a user's saved products to the rows of a swipe-menu list and runs the network calls those
 * rows trigger. getView fills a recycled ViewHolder row with labels, country, image, promotion
 * tags, stock state and one of three price layouts chosen by limitBuyFlag, and wires the clicks
 * that open the product page or add to cart. Cart adds and deletions go through sendHttpRequest,
 * which makes the HTTP call on a new thread, stores the body in the shared response field and
 * posts a message whose what value picks the branch in myHandler. myHandler then updates the list
 * and empty-state box, or shows error alerts and a login prompt, on its own thread.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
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
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.SwipeMenuListView;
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

public class CollectAdapter extends BaseAdapter{
    private List<CollectBean> mList;
    private LayoutInflater mInflater;
    /**
     * Static, so it holds the image URLs of the most recently constructed adapter, one per item in
     * the constructor's list order; it is not rebuilt when items are later removed.
     */
    public static String[] URLS;
    private MyCollect context;
    private SwipeMenuListView listView;
    private LinearLayout no_collect_box_all;
    /**
     * Body of the most recently finished request, written by the worker thread in sendHttpRequest
     * and read by myHandler when the matching message arrives; each new request replaces it.
     */
    private StringBuilder response;
    private Activity activity;
    private String baseUrl;
    private String appkey;
    private String userId ="";
    private String token ="";
    private MyApplication app;
    private JSONObject systemSetObj;
    private int delete_num;
    /**
     * Minimum gap in milliseconds between two cart requests; cartLastTime is shared by every row,
     * so the throttle applies across the whole list, not per item.
     */
    private long cartDelayTime = 400;
    private long cartLastTime = 0;
    /**
     * These values become Message.what and select the case in myHandler, so they must stay
     * distinct from each other.
     */
    private final int delete_collect_num = 1;
    private final int add_cart_num = 2;
    private final int log_err_out = 20;  //隐藏错误提示

    /**
     * Must be built on a thread with a Looper (normally the activity's main thread), because
     * myHandler is created with the no-argument Handler constructor and binds to the current
     * thread.
     */
    public CollectAdapter(MyCollect context, List<CollectBean> data, SwipeMenuListView listView){
        this.context = context;
        this.listView = listView;
        this.baseUrl = context.getResources().getString(R.string.baseurl);
        this.appkey = context.getResources().getString(R.string.appkey);
        activity = context;
        app = ((MyApplication) context.getApplication());
        no_collect_box_all = (LinearLayout) activity.findViewById(R.id.no_collect_box_all); //记录无收藏的页面变量
        mList = data;
        mInflater = LayoutInflater.from(context);
        // One URL per item in data order, e.g. three items fill URLS[0..2] with their collect_img
        // values.
        URLS = new String[data.size()];
        for(int i=0;i<data.size();i++){
            URLS[i] = data.get(i).collect_img;
        }

        //读取用户登录信息
        SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
        myPre.getString("user", "");
        token = myPre.getString("token", "");
        userId = myPre.getString("userId", "");

        // If the stored settings are empty or not valid JSON, systemSetObj stays null; it is read
        // later only when the server answers result 4 to a cart add.
        SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre", context.MODE_PRIVATE);
        String systemSet = mySystemPre.getString("systemSet", "");
        if(systemSet.length() != 0){
            try {
                systemSetObj = new JSONObject(systemSet);
            }catch (Exception e){ }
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
        // The id is just the position, so after a deletion the ids of later rows shift down by
        // one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemPosition = position;
        ViewHolder viewHolder;

        // Standard row recycling: a new row is inflated and its views cached in a ViewHolder only
        // when no old row is offered; otherwise the cached holder is reused, so every field below
        // must be reset on each call.
        if(null == convertView){
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.collect_item, null);
            viewHolder.countryImg = (ImageView) convertView.findViewById(R.id.countryImg);
            viewHolder.countryName = (TextView) convertView.findViewById(R.id.countryName);

            viewHolder.tradeImg = (ImageView) convertView.findViewById(R.id.my_collect_img);
            viewHolder.introduce = (TextView) convertView.findViewById(R.id.my_collect_title);
            viewHolder.pro_tags = (TagLayout) convertView.findViewById(R.id.pro_tags);

            viewHolder.price = (TextView) convertView.findViewById(R.id.my_collect_price); //赋值
            viewHolder.discount_box = (TextView)convertView.findViewById(R.id.discount_box); //赋值

            viewHolder.priceOrigin = (TextView) convertView.findViewById(R.id.my_collect_price_new); //赋值
            viewHolder.collect_item_box = (RelativeLayout) convertView.findViewById(R.id.collect_item_box);

            viewHolder.labelBox = (FrameLayout)convertView.findViewById(R.id.labelBox);  //标签盒子
            viewHolder.no_stock_img = (RelativeLayout) convertView.findViewById(R.id.no_stock_img);   // 缺货layout
            viewHolder.is_zhiyou_img = (RelativeLayout) convertView.findViewById(R.id.is_zhiyou_img);  //直邮logo
            viewHolder.tradeCart = (ImageView) convertView.findViewById(R.id.my_collect_cart);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        JSONArray goodsLabels = mList.get(position).goodsLabels;

        // Cleared first because a recycled row still holds the label views of the item it showed
        // before.
        viewHolder.labelBox.removeAllViews();
        //动态插入标签
        for(int i=goodsLabels.length() - 1;i>=0;i--){
            JSONObject labelItem = goodsLabels.optJSONObject(i);
            View groupView = mInflater.inflate(R.layout.label_item, null);

            ImageView label_img = (ImageView)groupView.findViewById(R.id.label_img);
            TextView zhiyoujia = (TextView)groupView.findViewById(R.id.zhiyoujia);
            // Only labels with labelType 0 show the extra price text beside their image; any other
            // type hides it.
            if(labelItem.optInt("labelType") == 0){
                zhiyoujia.setVisibility(View.VISIBLE);
                zhiyoujia.setText(Html.fromHtml("<small>" + labelItem.optString("priceB2COverseaVATTheir") + "</small>"));
            }else{
                zhiyoujia.setVisibility(View.GONE);
            }
            Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
            viewHolder.labelBox.addView(groupView);
        }

        // When country is null the name and logo are left untouched, so a recycled row keeps the
        // previous item's country.
        if(mList.get(position).country != null) {
            viewHolder.countryName.setText(mList.get(position).country.optString("cnName") + "品牌");
            Picasso.with(context).load(mList.get(position).country.optString("logo")).into(viewHolder.countryImg);
        }

        // Resets to a local drawable before Picasso loads, so an old image from a recycled row is
        // not shown while the new one loads.
        viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
        String url = mList.get(position).collect_img;
        Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.tradeImg); //赋值

        viewHolder.introduce.setText(mList.get(position).collect_title); //赋值

        if(mList.get(position).dutyFreeFlag == 1){
            viewHolder.is_zhiyou_img.setVisibility(View.VISIBLE);
        }else{
            viewHolder.is_zhiyou_img.setVisibility(View.GONE);
        }

        // Promotion tags are rebuilt each time and the discount box hidden by default; only the
        // price branches below turn it back on.
        viewHolder.pro_tags.removeAllViews();
        viewHolder.discount_box.setVisibility(View.GONE);
        if(mList.get(position).promotionTags != null) {
            JSONArray newArr;
            // At most three tags are shown: with five tags only indices 0, 1 and 2 are copied into
            // newArr; three or fewer are passed through unchanged.
            if(mList.get(position).promotionTags.length() > 3){
                newArr = new JSONArray();
                for(int i=0;i<3;i++){
                    try {
                        newArr.put(i, mList.get(position).promotionTags.optJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else{
                newArr = mList.get(position).promotionTags;
            }

            try {
                UiUtils.addTag(context, viewHolder.pro_tags, newArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //先设定加入购物车的图片
        if(mList.get(position).stock ==0||mList.get(position).dropFlag == 1){
            viewHolder.no_stock_img.setVisibility(View.VISIBLE);
            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
        }else{
            viewHolder.no_stock_img.setVisibility(View.GONE);
            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
        }
        // Clears the strike-through left by a recycled row; only the limitBuyFlag 1 branch sets it
        // again.
        viewHolder.priceOrigin.getPaint().setFlags(0);
        // Three price layouts follow: 1 shows a struck-through original price with a discount, 0
        // shows an optional reference price from b2cOriginalPrice, and 2 shows the original price
        // labelled as a flash-sale price; any other value leaves the price views as the recycled
        // row had them.
        if(mList.get(position).limitBuyFlag == 1){   //限购显示划线原价和折扣
            viewHolder.priceOrigin.setVisibility(View.VISIBLE);
            // Each price is split by UiUtils.divide into two parts joined with a dot, the second
            // part drawn in a smaller font.
            viewHolder.priceOrigin.setText(Html.fromHtml("原价<small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "." +"<small><small>"+ UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));
            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "." +"<small><small>"+ UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
            viewHolder.priceOrigin.getPaint().setFlags( Paint.STRIKE_THRU_TEXT_FLAG );
            viewHolder.priceOrigin.setTextColor(0xff858585);
            viewHolder.discount_box.setVisibility(View.VISIBLE);
            // Discount on a ten-point scale to one decimal: collect_price 80 and originalPrice 100
            // give 80 * 10 / 100 = 8.0, shown as "8.0" followed by the discount character.
            viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).collect_price * 10 / mList.get(position).originalPrice) + "折");
        }else if(mList.get(position).limitBuyFlag == 0){
            // b2cOriginalPrice is a string parsed here; a value of zero or below hides the
            // reference price and shows only the current price.
            if(Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0){
                viewHolder.priceOrigin.setVisibility(View.GONE);
                viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "." +"<small><small>"+ UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
            }else {
                String textPrice = "";
                // The copywriting text is prepended only when copywritingEnable is 0.
                if(mList.get(position).copywritingEnable ==0){
                    textPrice = mList.get(position).copywritingText + " ";
                }
                viewHolder.priceOrigin.setVisibility(View.VISIBLE);
                viewHolder.priceOrigin.setText(Html.fromHtml(textPrice + " <small><small>￥</small></small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + "." +"<small><small>"+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));

                viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "." +"<small><small>"+ UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
                viewHolder.discount_box.setVisibility(View.VISIBLE);
                // Same ten-point discount as above but against b2cOriginalPrice, e.g. 45 against
                // 60 gives 7.5.
                viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).collect_price * 10 / Double.parseDouble(mList.get(position).b2cOriginalPrice)) + "折");
                viewHolder.priceOrigin.setTextColor(0xffef7600);
            }
        }else if(mList.get(position).limitBuyFlag == 2){
            viewHolder.priceOrigin.setVisibility(View.VISIBLE);
            viewHolder.priceOrigin.setText(Html.fromHtml("抢购价 <small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "." +"<small><small>"+ UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>")) ;
            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "." +"<small><small>"+ UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
            viewHolder.priceOrigin.setTextColor(0xffef7600);
            // In this branch the discount box stays hidden, so the text set on the next line is
            // not visible.
            viewHolder.discount_box.setVisibility(View.GONE);
            viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).originalPrice * 10 / mList.get(position).collect_price) + "折");
        }

        // itemPosition is captured so the listener reads the item at this row's position when
        // clicked, not when bound.
        viewHolder.introduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double price = mList.get(itemPosition).collect_price;
                // Reports a product view to the TalkingData agent before opening details; the
                // price is truncated to a whole number, e.g. 99.9 becomes 99.
                TCAgent.onViewItem(String.valueOf(mList.get(itemPosition).goodinfoId), "商品" , mList.get(itemPosition).collect_title ,(new Double(price)).intValue());
                Intent intent = new Intent(context, ProDetail.class);
                Bundle bundle = new Bundle();
                // The product page receives the goods id as a string under the "proData" key.
                bundle.putString("proData", String.valueOf(mList.get(itemPosition).goodinfoId));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        //跳到商品详情
        viewHolder.tradeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ProDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("proData", String.valueOf(mList.get(itemPosition).goodinfoId));
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        //加入购物车
        viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks stock at click time from mList, so a sold-out item only shows a toast
                // and sends nothing.
                if(mList.get(position).stock ==0||mList.get(position).dropFlag == 1){
                    UiUtils.showToast(context, "该商品已被抢光咯~");
                }else{
                    long currentTime = System.currentTimeMillis();
                    long cartTimeSpace = currentTime - cartLastTime;
                    // Throttle: with clicks at 1000 ms and 1300 ms the gap is 300, not above 400,
                    // so the second click is ignored; a click at 1500 ms would be sent.
                    if (cartTimeSpace > cartDelayTime) {
                        // Adds one unit with promotionId 0 using an HTTP PUT; the token is
                        // appended later inside sendHttpRequest.
                        sendHttpRequest(baseUrl + "/v1.0/b2c/user/shopping?userId=" + userId + "&appkey=" + appkey + "&quantity=1" + "&goodsId=" + mList.get(position).goodinfoId + "&promotionId=0", add_cart_num, "PUT");
                        cartLastTime = System.currentTimeMillis();
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Runs on the thread that built the adapter, so it can touch views and the list while the
     * network work stays on worker threads.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            int result;
            JSONObject jsonObject ;
            String data;

            switch(msg.what)
            {
                case delete_collect_num:
                    try {
                        data = response.toString();
                        jsonObject = new JSONObject(data);
                        result = jsonObject.optInt("result");
                        // Result 0 means the server accepted the deletion; other values apart from
                        // 400 are ignored.
                        if (result == 0) {
                            // msg.obj is the item sent by the delete_collect call that this reply
                            // answers, so a newer deletion cannot change which item is removed.
                            mList.remove(msg.obj);
                            // Switches between the empty-state box and the list depending on
                            // whether any saved items remain.
                            if(mList.size() == 0){
                                no_collect_box_all.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            }else{
                                no_collect_box_all.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                            notifyDataSetChanged();//刷新列表
                        } else if (result == 400) {
                            SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();
                            new AlertDialog.Builder(context)
                                    .setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            // Records "buyCart" under whichClass in the afterLogin
                                            // preferences before opening the login screen.
                                            SharedPreferences myPre = context.getSharedPreferences("afterLogin", context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = myPre.edit();
                                            editor.putString("whichClass", "buyCart");
                                            editor.commit();
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }).show();
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    break;
                case add_cart_num:
                    try {
                        data = response.toString();
                        jsonObject = new JSONObject(data);
                        result = jsonObject.optInt("result");
                        if (result == 0) {
                            // Marks the cart as changed in the application object before the
                            // success toast.
                            app.setCartChange(true);
                            UiUtils.showToast(context, "添加成功");
                        }else if(result == 3){    //库存不足
                            // Each error branch shows the activity's error alert and schedules a
                            // log_err_out message two seconds later to hide it again.
                            context.errorAlertShow("库存不足");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 2000);
                        } else if(result == 4){    //限购
                            String way = "";
                            int limitNum = 0;
                            // shipWay 2 reports the store-pickup limit; any other value reports
                            // the overseas direct-mail limit from the same settings object.
                            if(systemSetObj.optInt("shipWay") == 2){
                                way = "门店自提";
                                limitNum = systemSetObj.optInt("storeLimitNum");
                            }else{
                                way = "海外直邮";
                                limitNum = systemSetObj.optInt("overSeaLimitNum");
                            }
                            context.errorAlertShow("超过"+way+"的限量"+ limitNum + "件");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 2000);
                        }
                        else if(result == 5){    //对不起，商品已抢光
                            context.errorAlertShow("对不起，该商品已抢光");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message,2000);
                        }
                        else if (result == 400) {
                            SharedPreferences myPre = context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();
                            new AlertDialog.Builder(context)
                                    .setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            SharedPreferences myPre = context.getSharedPreferences("afterLogin", context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = myPre.edit();
                                            editor.putString("whichClass", "buyCart");
                                            editor.commit();
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }).show();
                        }else if(result == 7){    //直邮关闭
                            context.errorAlertShow("抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 2000);
                        }else if(result == 8){    //商品不支持直邮
                            context.errorAlertShow("抱歉，该商品暂不支持直邮！");
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 2000);
                        }
                        else {
                            // Unlisted result codes show the server's own msg text.
                            context.errorAlertShow(jsonObject.optString("msg"));
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 2000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Sent only by the delayed messages above; hides the error alert after its
                // two-second display.
                case log_err_out:
                    context.errorAlertHide();
                    break;
            }
        }
    };

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        public ImageView countryImg;
        public TextView countryName;
        public ImageView tradeImg;
        public TextView introduce;
        public TagLayout pro_tags; //赋值
        public TextView price;
        public TextView discount_box;
        public TextView priceOrigin;
        public RelativeLayout collect_item_box;
        public FrameLayout labelBox;
        public RelativeLayout no_stock_img;    // 缺货layout
        public RelativeLayout is_zhiyou_img;  //直邮的logo
        public ImageView tradeCart;
    }

    /**
     * Sends the item with the request so the reply handler removes that same item. The caller
     * must pass a position that is valid in mList.
     */
    public void delete_collect(int position){
        // delete_num records the last position passed in; the reply handler does not read it.
        delete_num = position;
        sendHttpRequest(baseUrl + "/goodcollect/cancel?userId=" + userId + "&goodinfoId=" + mList.get(position).goodinfoId + "&appkey=" + appkey, delete_collect_num,"POST", mList.get(position));
    }

    /**
     * Public form without a tag, so the handler receives a null msg.obj; used for cart adds.
     */
    public void sendHttpRequest(final String address, final int val, final String way){
        sendHttpRequest(address, val, way, null);
    }

    private void sendHttpRequest(final String address, final int val, final String way, final Object tag){
        // Each call starts its own thread, so several requests can be in flight at once and finish
        // in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // Every address already carries a query string, so the token is added with
                    // "&".
                    URL url = new URL(address + "&token=" + token);
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setRequestMethod(way);
                    // Connecting and reading each time out after eight seconds, which lands in the
                    // catch below.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    //下面对获取到的输入流进行读取
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
                    // Lines are joined without separators, which is enough for a single JSON
                    // object parsed by the handler.
                    response = new StringBuilder();
                    String line;
                    while((line = reader.readLine()) != null){
                        response.append(line);
                    }

                    // The message carries the request kind in what and the caller's tag in obj,
                    // which is how the delete reply knows the item to remove.
                    Message message=new Message();
                    message.what=val;
                    message.obj=tag;
                    myHandler.sendMessage(message);

                }catch (Exception e){}finally{
                    if(connection != null)
                        connection.disconnect();
                }
            }
        }).start();
    }
}
