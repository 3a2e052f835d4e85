/*
 * Binds a list of CollectBean products to ranking rows. Each row shows labels, brand, promotion
 * tags, an image, a title, a price block chosen by the item's limit-buy flags, and a sales or
 * collect count. getView recycles rows through a ViewHolder and sets the click listeners again on
 * every call. The title and image open ProDetail with the item's all_message, while the cart icon
 * either opens LoginActivity or adds one unit to the cart. A cart add runs in sendHttpRequest on a
 * worker thread, which stores the body in the shared response field and posts add_cart_num to
 * myHandler, where the result code turns into a toast, a cart-change flag or a re-login dialog.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CollectBean;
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

public class RankAdapter extends BaseAdapter {

    /**
     * Holds the body of the latest request. It is written on the worker thread in sendHttpRequest
     * and read by myHandler only after a message is posted.
     */
    private StringBuilder response;
    /**
     * Static, so each new adapter replaces it. The constructor fills it with one image address per
     * item, in list order.
     */
    public static String[] URLS;
    Context context;
    private JSONObject systemSetObj;
    private MyApplication app;
    private String baseUrl;
    private String appkey;
    private LayoutInflater mInflater;
    private List<CollectBean> mList;
    /**
     * Picks the caption of the count text: "sales" shows a sales caption, and any other value
     * shows a collect caption. Both read the same sales field.
     */
    private String way;
    /**
     * Minimum gap in milliseconds between two cart requests. With the last request at 1000 and a
     * click at 1300, the gap of 300 is not above 400, so the click is dropped.
     */
    private long cartDelayTime = 400;
    /**
     * Message code for a finished cart add. sendHttpRequest puts it in what, and myHandler
     * switches on it.
     */
    private final int add_cart_num = 2;
    /**
     * Time the last cart request was started. Starting at 0 lets the first click through. There is
     * one value for the whole adapter, so the gap applies across all rows.
     */
    private long cartLastTime = 0;

    public RankAdapter(Context context, List<CollectBean> data, String way) {
        this.context = context;
        baseUrl = context.getResources().getString(R.string.baseurl);
        appkey = context.getResources().getString(R.string.appkey);
        this.way = way;
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        this.app = (MyApplication) ((Activity) context).getApplication();
        this.mList = data;
        this.mInflater = LayoutInflater.from(context);
        // Sized once from the list given here, so items added to the list later have no slot.
        URLS = new String[data.size()];

        for (
                int i = 0;
                i < data.size(); i++)

        {
            URLS[i] = data.get(i).collect_img;
        }

        // Cached system settings. systemSetObj stays null when the string is empty or fails to
        // parse, and then myHandler cannot build its limit message for result 4.
        SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre", 0);
        String systemSet = mySystemPre.getString("systemSet", "");
        if (systemSet.length() != 0) {
            try {
                systemSetObj = new JSONObject(systemSet);
            }catch (Exception e) {}
        }

    }


    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so that recycled rows skip findViewById. It is stored as the
     * row's tag.
     */
    private static class ViewHolder {
        public TextView discount_box;
        public ImageView countryImg;
        public TextView countryName;
        public ImageView tradeImg;
        public TextView introduce;
        public TextView price;
        public TextView priceOrigin;
        public ImageView tradeCart;
        public TagLayout pro_tags;
        public RelativeLayout no_stock_img;
        public RelativeLayout search_is_zhiyou_img;
        public TextView rankSales;
        public FrameLayout labelBox;
    }

    @SuppressWarnings("deprecation")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        //当convertView为空时
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.rank_item, null);
            viewHolder.countryImg = (ImageView) convertView
                    .findViewById(R.id.countryImg);
            viewHolder.countryName = (TextView) convertView
                    .findViewById(R.id.countryName);
            viewHolder.tradeImg = (ImageView) convertView
                    .findViewById(R.id.my_collect_img);
            viewHolder.introduce = (TextView) convertView
                    .findViewById(R.id.my_collect_title);
            viewHolder.price = (TextView) convertView
                    .findViewById(R.id.my_collect_price);
            viewHolder.discount_box = (TextView) convertView
                    .findViewById(R.id.discount_box);
            viewHolder.pro_tags = (TagLayout) convertView
                    .findViewById(R.id.pro_tags);
            viewHolder.priceOrigin = (TextView) convertView
                    .findViewById(R.id.my_collect_price_new);
            viewHolder.tradeCart = (ImageView) convertView
                    .findViewById(R.id.my_collect_cart);
            viewHolder.rankSales = (TextView) convertView
                    .findViewById(R.id.rank_sales);
            viewHolder.no_stock_img = (RelativeLayout) convertView
                    .findViewById(R.id.no_stock_img);
            viewHolder.search_is_zhiyou_img = (RelativeLayout) convertView
                    .findViewById(R.id.search_is_zhiyou_img);
            viewHolder.labelBox = (FrameLayout) convertView.findViewById(R.id.labelBox);


            convertView.setTag(viewHolder); // 将ViewHolder存储在View中（即将控件的引用添加到View中）

        } else {
            viewHolder = (ViewHolder) convertView.getTag(); // 重新获取ViewHolder
        }

        //标签
        JSONArray goodsLabels = mList.get(position).goodsLabels;
        // Cleared first because a recycled row still holds the previous item's labels.
        viewHolder.labelBox.removeAllViews();
        // Walks backwards because later children of a FrameLayout draw on top. That way the label
        // at index 0 ends up uppermost.
        for (int i = goodsLabels.length() - 1; i >= 0; i--) {

            JSONObject itemLabels = goodsLabels.optJSONObject(i);
            View label = mInflater.inflate(R.layout.label_item, null);
            ImageView label_img = (ImageView) label.findViewById(R.id.label_img);
            TextView zhiyoujia = (TextView) label.findViewById(R.id.zhiyoujia);
            // Only labelType 0 gets a small price text from priceB2COverseaVATTheir over its
            // image; every other type hides that text.
            if (itemLabels.optInt("labelType") == 0) {
                zhiyoujia.setVisibility(View.VISIBLE);
                zhiyoujia.setText(Html.fromHtml("<small>" + itemLabels.optString("priceB2COverseaVATTheir") + "</small>"));
            } else {
                zhiyoujia.setVisibility(View.GONE);
            }
            Picasso.with(context).load(itemLabels.optString("labelImg")).into(label_img);
            viewHolder.labelBox.addView(label);
        }


        //品牌
        if (mList.get(position).country != null) {
            viewHolder.countryName.setText(mList.get(position).country.optString("cnName") + "品牌");
            Picasso.with(context).load(mList.get(position).country.optString("logo")).into(viewHolder.countryImg);
        }


        // 促销语
        viewHolder.pro_tags.removeAllViews();
        // Shows at most three promotion tags. With five tags, only indices 0 to 2 are copied into
        // newArr; three or fewer pass the original array unchanged.
        if (mList.get(position).promotionTags != null) {
            JSONArray newArr;

            if (mList.get(position).promotionTags.length() > 3) {
                newArr = new JSONArray();
                for (int i = 0; i < 3; i++) {
                    try {
                        newArr.put(i, mList.get(position).promotionTags.optJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                newArr = mList.get(position).promotionTags;
            }
            try {
                UiUtils.addTag(context, viewHolder.pro_tags, newArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //商品图
        viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
        // The drawable set just above replaces a recycled image at once. Picasso then shows
        // zheng_zhangwei until url loads.
        String url = mList.get(position).collect_img;
        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.zheng_zhangwei)
                .into(viewHolder.tradeImg);

        //标题
        viewHolder.introduce.setText(mList.get(position).collect_title);

        //直邮
        if (mList.get(position).dutyFreeFlag == 1) {
            viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
        } else {
            viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
        }
        // Resets the original-price paint and hides the discount before the switch, so a row
        // recycled from a struck-through or discounted item starts plain. setFlags(0) clears every
        // paint flag, not only the strike-through.
        viewHolder.priceOrigin.getPaint().setFlags(0);
        viewHolder.discount_box.setVisibility(View.GONE);

        // limitBuyFlag 1 picks a layout by limitStatus, and 0 uses the plain B2C price. Any other
        // value leaves the price views as set above.
        switch (mList.get(position).limitBuyFlag) {
            case 1:
                switch (mList.get(position).limitStatus) {
                    case 1:
                        // For limitStatus 1, the original price is shown grey and struck through,
                        // with a discount of price*10/originalPrice. For example, 45 against 60
                        // gives "7.5折". Stock 0 shows the sold-out overlay and the disabled cart
                        // icon.
                        viewHolder.priceOrigin.setVisibility(View.VISIBLE);
                        // Each price is split by UiUtils.divide into two parts joined with a dot.
                        // The second part is drawn two steps smaller, as is the yuan sign.
                        viewHolder.priceOrigin.setText(Html.fromHtml("原价" + "<small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "."
                                + "<small><small>" + UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));
                        viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue())[0] + "."
                                + "<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
                        viewHolder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                        viewHolder.priceOrigin.setTextColor(0xFF858585);
                        viewHolder.discount_box.setVisibility(View.VISIBLE);
                        viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).collect_price.doubleValue() * 10 / mList.get(position).originalPrice) + "折");
                        if (mList.get(position).stock == 0) {
                            viewHolder.no_stock_img.setVisibility(View.VISIBLE);
                            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
                        } else {
                            viewHolder.no_stock_img.setVisibility(View.GONE);
                            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
                        }
                        break;
                    case 2:
                        // For limitStatus 2, originalPrice gets the flash-price caption in orange
                        // and the discount box stays hidden. Stock is not checked here, so the
                        // sold-out overlay is hidden and the cart icon stays enabled.
                        viewHolder.priceOrigin.setVisibility(View.VISIBLE);
                        viewHolder.priceOrigin.setText(Html.fromHtml("抢购价" + " <small><small>￥</small></small>" + UiUtils.divide(mList.get(position).originalPrice)[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));
                        viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue())[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
                        viewHolder.priceOrigin.setTextColor(0xFFEF7600);
                        viewHolder.discount_box.setVisibility(View.GONE);
                        viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).originalPrice * 10 / mList.get(position).collect_price.doubleValue()) + "折");
                        viewHolder.no_stock_img.setVisibility(View.GONE);
                        viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
                        break;
                    // Status 0 has no layout of its own and shows as 3 does, so a recycled row
                    // never keeps the previous item's prices.
                    case 0:
                    case 3:
                        // b2cOriginalPrice is a String and must parse as a number, or parseDouble
                        // throws. Zero or less hides the original price and shows only the current
                        // price.
                        if (Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0) {
                            viewHolder.priceOrigin.setVisibility(View.GONE);
                            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue())[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
                        } else {
                            String text = "";
                            // Only when copywritingEnable is 0 is copywritingText, followed by a
                            // space, put before the original price.
                            if (mList.get(position).copywritingEnable == 0) {
                                text = mList.get(position).copywritingText + " ";
                            }
                            viewHolder.priceOrigin.setVisibility(View.VISIBLE);
                            viewHolder.priceOrigin.setText(Html.fromHtml(text + " <small><small>￥</small></small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + "." + "<small><small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));
                            viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue())[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
                            viewHolder.discount_box.setVisibility(View.VISIBLE);
                            // With b2cOriginalPrice "100" and a price of 80, this gives 80*10/100,
                            // shown as "8.0折".
                            viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).collect_price.doubleValue() * 10 / Double.parseDouble(mList.get(position).b2cOriginalPrice)) + "折");
                            viewHolder.priceOrigin.setTextColor(0xFFEF7600);
                        }
                        if (mList.get(position).stock == 0) {
                            viewHolder.no_stock_img.setVisibility(View.VISIBLE);
                            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
                        } else {
                            viewHolder.no_stock_img.setVisibility(View.GONE);
                            viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
                        }
                        break;
                }
                break;
            case 0:
                //B2C原价
                if (Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0) {
                    viewHolder.priceOrigin.setVisibility(View.GONE);
                    viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue())[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
                } else {
                    String text = "";
                    if (mList.get(position).copywritingEnable == 0) {
                        text = mList.get(position).copywritingText + " ";
                    }
                    viewHolder.priceOrigin.setVisibility(View.VISIBLE);
                    viewHolder.priceOrigin.setText(Html.fromHtml(text + " <small><small>￥</small></small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + "." + "<small><small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));
                    viewHolder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price.doubleValue())[0] + "." + "<small><small>" + UiUtils.divide(mList.get(position).collect_price.doubleValue())[1] + "</small></small>"));
                    viewHolder.discount_box.setVisibility(View.VISIBLE);
                    viewHolder.discount_box.setText(String.format("%.1f", mList.get(position).collect_price.doubleValue() * 10 / Double.parseDouble(mList.get(position).b2cOriginalPrice)) + "折");
                    viewHolder.priceOrigin.setTextColor(0xFFEF7600);
                }
                if (mList.get(position).stock == 0) {
                    viewHolder.no_stock_img.setVisibility(View.VISIBLE);
                    viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
                } else {
                    viewHolder.no_stock_img.setVisibility(View.GONE);
                    viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
                }
                break;
            default:
                break;
        }


        // 销量或收藏
        if (way.equals("sales")) {
            viewHolder.rankSales.setText("销量" + mList.get(position).sales);
        } else {
            viewHolder.rankSales.setText("收藏" + mList.get(position).sales);
        }

        // 点击
        final int itemPosition = position;
        viewHolder.introduce.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("UseValueOf")
            @Override
            public void onClick(View arg0) {
                double price = mList.get(itemPosition).collect_price;
                // The price is cut to an int for the event, so 59.9 is reported as 59.
                TCAgent.onViewItem(mList.get(itemPosition).all_message + "", "商品", mList.get(itemPosition).collect_title, new Double(price).intValue());
                Intent intent = new Intent(context, ProDetail.class);
                Bundle bundle = new Bundle();
                // The detail screen receives the item's all_message under "proData". The image
                // click below sends the same extra but logs no event.
                bundle.putString("proData", mList.get(itemPosition).all_message);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        viewHolder.tradeImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ProDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("proData", mList.get(itemPosition).all_message);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        viewHolder.tradeCart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Login state is read from userInfo at click time; an empty user counts as logged
                // out.
                SharedPreferences myPre = context
                        .getSharedPreferences("userInfo", 0);
                String user = myPre.getString("user", "");
                String token_new = myPre.getString("token", "");
                String userId = myPre.getString("userId", "");

                if (!user.equals("")) {
                    // With stock 0 only a toast is shown and no request is sent.
                    if (mList.get(itemPosition).stock == 0) {
                        UiUtils.showToast(context, "该商品已被抢光咯~");
                    } else {
                        final long time = System.currentTimeMillis() - cartLastTime;

                        if (time > cartDelayTime) {
                            // Sends a PUT with quantity 1 and promotionId 0, using the userId and
                            // token stored in userInfo. The reply is handled in myHandler under
                            // add_cart_num.
                            sendHttpRequest(baseUrl + "/v1.0/b2c/user/shopping" + "?userId=" + userId + "&appkey=" + appkey + "&token=" + token_new + "&quantity=1"
                                    + "&goodsId=" + mList.get(itemPosition).goodinfoId + "&promotionId=0", add_cart_num, "PUT");
                            // Stamped when the request starts, not when it finishes, so a slow
                            // request does not extend the gap.
                            cartLastTime = System.currentTimeMillis();
                        }
                    }

                } else {
                    // Before opening login, "whichClass" is set to "buyCart" in afterLogin, the
                    // same marker the re-login dialog in myHandler writes.
                    SharedPreferences login = context.getSharedPreferences("afterLogin", 0);
                    SharedPreferences.Editor editorlogin = login.edit();
                    editorlogin.putString("whichClass", "buyCart");
                    editorlogin.commit();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;


    }

    /**
     * Starts a new thread for every call. The parameter way is the HTTP method and hides the
     * adapter's way field inside this method. The body is read line by line as UTF-8 into
     * response, with line breaks dropped, and then num is posted to myHandler. If any step throws,
     * no message is posted, so the click gives no feedback.
     */
    public void sendHttpRequest(final String address, final int num, final String way) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Allows 8 seconds each for connecting and for reading.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // A fresh builder per request replaces whatever the last request left.
                    response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Message message = new Message();
                    message.what = num;
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                } finally {
                    // Runs after both success and failure, closing the connection either way.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }


    /**
     * Created without a Looper argument while the adapter is constructed, so it uses the
     * constructing thread's looper. handleMessage runs there rather than on the worker thread,
     * which is where the toasts and the dialog are shown.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case add_cart_num:
                    try {
                        // A body that is not a JSON object raises JSONException, which is caught,
                        // and no toast is shown.
                        String data = response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        if (result == 0) {
                            UiUtils.showToast(context, "添加成功");
                            // Marks the cart as changed on MyApplication after a successful add.
                            app.setCartChange(true);

                        } else if (result == 3) {
                            UiUtils.showToast(context, "库存不足");
                        } else if (result == 4 && systemSetObj != null) {
                            String  shipWayName=systemSetObj.optInt("shipWay")==2?"门店自提":"海外直邮";
                            int limitNum=systemSetObj.optInt("shipWay")==2?systemSetObj.optInt("storeLimitNum"):systemSetObj.optInt("overSeaLimitNum");
                            UiUtils.showToast(context, "超过"+shipWayName+"的限量"+limitNum+"件");
                        } else if (result == 5) {
                            UiUtils.showToast(context, "对不起，该商品已抢光");
                        } else if (result == 400) {
                            // Result 400 clears user, so the next cart click takes the login path.
                            // The dialog's button then writes the same afterLogin marker and opens
                            // LoginActivity.
                            SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();

                            AlertDialog alertDialog = new AlertDialog.Builder(context).
                                    setMessage("当前账号在其他设备登录或登录失效，请重新登录！").
                                    setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            SharedPreferences login = context.getSharedPreferences("afterLogin", 0);
                                            SharedPreferences.Editor editorlogin = login.edit();
                                            editorlogin.putString("whichClass", "buyCart");
                                            editorlogin.commit();
                                            Intent intent = new Intent(context, LoginActivity.class);
                                            context.startActivity(intent);
                                        }
                                    }).show();

                        } else if (result == 7) {
                            UiUtils.showToast(context, "抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
                        } else if (result == 8) {
                            UiUtils.showToast(context, "抱歉，该商品暂不支持直邮！");
                        } else {
                            // Any other code shows the server's msg text, which optString turns
                            // into an empty string when it is absent.
                            UiUtils.showToast(context, jsonObject.optString("msg"));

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
