/*
 * Binds a list of LogisticBean records to logistics_news_item rows and sends taps on a row to an
 * express-tracking, order or after-sale screen. getView builds each row from scratch. It first
 * hides the optional parts, then switches on the bean's int status to show the waybill number,
 * refund amount or handling note. The click listener switches on the same status field and calls
 * one of the three private navigation helpers, each of which starts an activity from the
 * constructor's Context. The list passed in is kept by reference, so the caller's later edits show
 * up once the adapter is notified.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.LogisticBean;
import com.lanvelix.baizhuang.ui.AfterBuyDetail;
import com.lanvelix.baizhuang.ui.ExpressDetail;
import com.lanvelix.baizhuang.ui.OrderDetail;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticAdapter extends BaseAdapter {
    private List<LogisticBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Groups the row's child views. Here it is filled again on every getView call and never stored
     * as the row's tag, so it only bundles the lookups within one call.
     */
    private static class ViewHolder
    {
        /**
         * 商品图片
         */
        public ImageView tradeImg;

        /**
         * 交易状态
         */
        public TextView statue;

        public TextView logistic_name;

        /**
         * 交易标题
         */
        public TextView tradeTitle;

        /**
         * 物流编号
         */
        public TextView logisticNum;

        /**
         * 交易时间
         */
        public TextView time;

        public TextView deal_way;

        public TextView deal_time;

        public LinearLayout item_bottom;

        private RelativeLayout logistic_news_box;
    }
    /**
     * The Context is used for inflating rows, for Picasso and for startActivity in the click
     * handlers. The data list is kept as given, not copied.
     */
    public LogisticAdapter(Context context, List<LogisticBean>data, ListView listView){
        mList = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change if items are inserted or reordered.
        return i;
    }

    @Override
    public View getView(final int i, View contentView, ViewGroup parent) {
        final int index = i;
        ViewHolder viewHolder = new ViewHolder();
        // The passed-in contentView is not reused: a fresh row is inflated each time, so every
        // property below starts from the layout's defaults rather than from an earlier item's
        // state.
        contentView = mInflater.inflate(R.layout.logistics_news_item, null);
        viewHolder.tradeImg = (ImageView) contentView.findViewById(R.id.logistic_news_img);
        viewHolder.statue = (TextView) contentView.findViewById(R.id.logistic_news_state);
        viewHolder.item_bottom = (LinearLayout) contentView.findViewById(R.id.item_bottom);
        viewHolder.logistic_name = (TextView) contentView.findViewById(R.id.logistic_name);
        viewHolder.deal_way = (TextView) contentView.findViewById(R.id.deal_way);
        viewHolder.deal_time = (TextView) contentView.findViewById(R.id.deal_time);
        viewHolder.tradeTitle = (TextView) contentView.findViewById(R.id.logistic_news_title);
        viewHolder.logisticNum = (TextView) contentView.findViewById(R.id.logistic_num);
        viewHolder.time = (TextView) contentView.findViewById(R.id.logistic_news_time);
        viewHolder.logistic_news_box = (RelativeLayout) contentView.findViewById(R.id.logistic_news_box);
        // These defaults are set before the switch: status text in the highlight colour, and the
        // waybill label, number and bottom bar hidden. Each case only turns on what its status
        // needs, so statuses 4, 6 and any others keep these defaults.
        viewHolder.statue.setTextColor(0xffe31416);
        viewHolder.logisticNum.setVisibility(View.GONE);
        viewHolder.logistic_name.setVisibility(View.GONE);
        viewHolder.item_bottom.setVisibility(View.GONE);
        // Statuses 1 and 2 both show "waybill number:" with logisticNum and darker status text.
        // Status 3 shows the refund amount and a bottom bar saying the money goes back by the
        // original route, plus the completion time. Status 5 asks for a waybill number and hides
        // the time.
        switch (mList.get(i).status){
            case 1:
                viewHolder.logistic_name.setTextColor(0xff333333);
                viewHolder.logistic_name.setText("运单编号：");
                viewHolder.logisticNum.setText(mList.get(i).logisticNum);
                viewHolder.logisticNum.setVisibility(View.VISIBLE);
                viewHolder.logistic_name.setVisibility(View.VISIBLE);
                viewHolder.statue.setTextColor(0xff333333);
                break;
            case 2:
                viewHolder.logistic_name.setTextColor(0xff333333);
                viewHolder.logistic_name.setText("运单编号：");
                viewHolder.logisticNum.setText(mList.get(i).logisticNum);
                viewHolder.logisticNum.setVisibility(View.VISIBLE);
                viewHolder.logistic_name.setVisibility(View.VISIBLE);
                viewHolder.statue.setTextColor(0xff333333);
                break;
            case 3:
                viewHolder.logistic_name.setTextColor(0xffe31416);
                viewHolder.logistic_name.setVisibility(View.VISIBLE);
                viewHolder.logistic_name.setText("退款金额：￥" + mList.get(i).refundMoney);
                viewHolder.item_bottom.setVisibility(View.VISIBLE);
                viewHolder.deal_way.setText("款项已原路返还(如银行处理需1-3个工作日)");
                viewHolder.deal_time.setText( "完成时间：" + mList.get(i).time);
                viewHolder.deal_way.setTextColor(0xff848484);
                break;
            case 5:
                viewHolder.deal_way.setTextColor(0xffe31416);
                viewHolder.item_bottom.setVisibility(View.VISIBLE);
                viewHolder.deal_way.setText("请尽快填写物流单号");
                viewHolder.deal_time.setVisibility(View.GONE);
                break;
            case 7:
                // When dealType is 1, the row reads "handling: refund", with the refund amount and
                // the completion time. Any other dealType shows remark as the handling method and
                // shows no amount.
                if (mList.get(i).dealType == 1) {
                    viewHolder.item_bottom.setVisibility(View.VISIBLE);
                    viewHolder.deal_way.setTextColor(0xff848484);
                    viewHolder.deal_way.setText("处理方式：退款");
                    viewHolder.deal_time.setText( "完成时间：" + mList.get(i).time);
                    viewHolder.logistic_name.setTextColor(0xffe31416);
                    viewHolder.logistic_name.setVisibility(View.VISIBLE);
                    viewHolder.logistic_name.setText("退款金额：￥" + mList.get(i).refundMoney);
                } else {
                    viewHolder.item_bottom.setVisibility(View.VISIBLE);
                    viewHolder.deal_way.setTextColor(0xff848484);
                    viewHolder.deal_way.setText("处理方式：" + mList.get(i).remark);
                    viewHolder.deal_time.setText("完成时间：" + mList.get(i).time);
                }
                break;
            default:
                break;
        }
        // A local drawable is set first, then Picasso loads tradeImg into the same view with its
        // own placeholder, which replaces that drawable while the load runs.
        viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
        String url = mList.get(i).tradeImg;
        Picasso.with(mContext)
                .load(url)
                .placeholder(R.drawable.zheng_zhangwei)
                .into(viewHolder.tradeImg);
        // statue is the display string, while the int status only steers layout and navigation.
        viewHolder.statue.setText(mList.get(i).statue);
        viewHolder.tradeTitle.setText(mList.get(i).tradeTitle);
        viewHolder.time.setText(mList.get(i).time);

        // The listener captures index and reads the bean when tapped, not when bound. If the list
        // has shrunk by then, mList.get(index) throws IndexOutOfBoundsException.
        viewHolder.logistic_news_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Statuses 1 and 2 open express tracking through toWuliu. Statuses 3 and 4 open
                // OrderDetail, and 5, 6 and 7 open AfterBuyDetail. Any other status ignores the
                // tap.
                switch (mList.get(index).status){
                    case 1:
                        toWuliu(index);
                        break;
                    case 2:
                        toWuliu(index);
                        break;
                    case 3:
                        toOrderDetail(mList.get(index).orderId);
                        break;
                    case 4:
                        toOrderDetail(mList.get(index).orderId);
                        break;
                    case 5:
                        toSaleAfter(mList.get(index).orderId);
                        break;
                    case 6:
                        toSaleAfter(mList.get(index).orderId);
                        break;
                    case 7:
                        toSaleAfter(mList.get(index).orderId);
                        break;
                    default:
                        break;
                }
            }
        });
        return contentView;
    }

    /**
     * Builds a JSON object with id, carrier and waybillNo from the bean and stores its text under
     * "orderInfo" in the "orderPayInfo" preferences. It then starts ExpressDetail with an intent
     * that carries no extras. If a put throws, the fields added before it are still stored.
     */
    private void toWuliu(final int index) {
        JSONObject orderData = new JSONObject();
        try {
            orderData.put("id", mList.get(index).orderId);
            orderData.put("carrier", mList.get(index).carrier);
            orderData.put("waybillNo", mList.get(index).logisticNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 0x0000 is the value of Context.MODE_PRIVATE.
        SharedPreferences myPrePay = mContext.getSharedPreferences("orderPayInfo", 0x0000);
        SharedPreferences.Editor editorPay = myPrePay.edit();
        editorPay.putString("orderInfo", orderData.toString());
        // 提交更改
        editorPay.commit();
        // commit() writes synchronously, so the "orderInfo" entry is already saved when
        // ExpressDetail is started.
        Intent intents = new Intent(mContext, ExpressDetail.class);
        mContext.startActivity(intents);
    }

    /**
     * Sends the bean's orderId and an empty "nowType" string as Bundle extras to OrderDetail.
     */
    private void toOrderDetail(String orderId) {
        Intent intents = new Intent(mContext, OrderDetail.class);
        Bundle bundles = new Bundle();
        bundles.putString("orderId",orderId);
        bundles.putString("nowType", "");
        intents.putExtras(bundles);
        mContext.startActivity(intents);
    }

    /**
     * Works like toOrderDetail, but opens AfterBuyDetail and sends only "orderId".
     */
    private void toSaleAfter(String orderId) {
        Intent intents = new Intent(mContext, AfterBuyDetail.class);
        Bundle bundles = new Bundle();
        bundles.putString("orderId",orderId);
        intents.putExtras(bundles);
        mContext.startActivity(intents);
    }
}
