/*
 * Shows after-sales records, one row per record, each with its number, a status line, and a nested
 * list of the goods involved. getView rebuilds the nested list from the record's trade_list every
 * time it binds a row. Its detail link opens AfterBuyDetail with the record's order id. Status
 * text comes from saleAfterFlag, with a separate message for flag 1 depending on whether a
 * logistics number is present.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.AfterBuyDetail;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AfterBuyListAdapter extends BaseAdapter {

    /**
     * Used directly, not copied; the adapter only reads it.
     */
    private List<OrderStoreBeanOut> mList;
    private LayoutInflater mInflater;
    Context context;

    public AfterBuyListAdapter(Context context, List<OrderStoreBeanOut> data) {
        this.context = context;
        this.mList = data;
        mInflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created on every call, but on the reuse path it is replaced by the one
        // stored in the tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.after_buy_item, null);
            viewHolder.order_num = (TextView) convertView.findViewById(R.id.order_normal_num);
            viewHolder.order_statue = (TextView) convertView.findViewById(R.id.order_normal_statue);
            viewHolder.go_detail = (TextView) convertView.findViewById(R.id.go_detail);
            viewHolder.trade_list = (LinearLayout) convertView.findViewById(R.id.order_normal_item_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.order_num.setText("售后单据：" + mList.get(position).order_num);
        // Copied into a final local so the click listener below sends this row's id even after the
        // view is recycled for another record.
        final int orderId = mList.get(position).order_id;

        // Recycled rows still hold goods views from the record they last showed; clearing them
        // first keeps goods from piling up across rebinds.
        viewHolder.trade_list.removeAllViews();

        // One order_item_item view per goods entry: title, price with a ￥ prefix, and after-sales
        // quantity. Picasso shows the placeholder drawable until the image has loaded.
        for (int i = 0; i < mList.get(position).trade_list.size(); i++) {
            OrderStoreBeanIn trade_list_item = mList.get(position).trade_list.get(i);
            View trade_list_view = mInflater.inflate(R.layout.order_item_item, null);
            TextView trade_title = (TextView) trade_list_view.findViewById(R.id.order_good_title);
            TextView trade_price = (TextView) trade_list_view.findViewById(R.id.order_good_price);
            TextView trade_num = (TextView) trade_list_view.findViewById(R.id.order_good_num);
            ImageView trade_img = (ImageView) trade_list_view.findViewById(R.id.order_good_img);

            trade_title.setText(trade_list_item.trade_title);
            trade_price.setText("￥" + trade_list_item.trade_price);
            trade_num.setText("售后数：" + trade_list_item.trade_num);
            String url = trade_list_item.trade_img;
            Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(trade_img);

            viewHolder.trade_list.addView(trade_list_view);
        }

        // 0 means awaiting review, 2 after-sales completed and 3 review rejected. 1 means
        // accepted, and its text depends on logisticsNo.
        switch (mList.get(position).saleAfterFlag) {
            case 0:
                viewHolder.order_statue.setText("待审核");
                break;
            case 1:
                // Both an empty string and the literal text "null" count as no logistics number,
                // so the user is asked to fill one in; any other value reads as number submitted,
                // awaiting processing.
                if (mList.get(position).logisticsNo.equals("") || mList.get(position).logisticsNo.equals("null")) {
                    viewHolder.order_statue.setText("已受理，请尽快填写物流单号");
                } else {
                    viewHolder.order_statue.setText("物流单号已填写，等待处理");
                }
                break;
            case 2:
                viewHolder.order_statue.setText("售后完成");
                break;
            case 3:
                viewHolder.order_statue.setText("审核不通过");
                break;
            default:
                break;
        }

        viewHolder.go_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AfterBuyDetail.class);
                Bundle bundle = new Bundle();
                // The id is sent as a string extra under the key orderId.
                bundle.putString("orderId", orderId + "");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public TextView order_num;
        public TextView order_statue;
        public LinearLayout trade_list;
        public TextView go_detail;
    }
}
