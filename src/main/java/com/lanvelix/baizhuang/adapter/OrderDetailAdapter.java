/*
 * Binds a list of order line items to list rows, each showing an image, title, price, quantity, an
 * optional warehouse header and an optional after-sale button. The constructor reads a JSON
 * settings string from shared preferences once. getView reuses inflated rows through a ViewHolder
 * tag and rebinds every view and click listener on each call. Tapping the image or title opens the
 * product detail screen with the item's goodinfoId. Tapping the after-sale button opens the
 * after-sale screen with this adapter's order id and the item's goodData.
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
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.OrderDetailBean;
import com.lanvelix.baizhuang.ui.AfterBuyType;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailAdapter extends BaseAdapter {

    private List<OrderDetailBean> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private String orderId;
    SharedPreferences mySystemPre;
    private String tuikuanSet;
    /**
     * Parsed form of tuikuanSet; it stays null if parsing fails, and getView then hides every
     * after-sale button.
     */
    private JSONObject tuikuanSetObj;

    public OrderDetailAdapter(Context context, List<OrderDetailBean> result, String orderId) {
        this.mList = result;
        this.orderId = orderId;

        this.mInflater = LayoutInflater.from(context);
        mContext = context;

        mySystemPre = context.getSharedPreferences("mySystemPre", context.MODE_PRIVATE);
        tuikuanSet = mySystemPre.getString("tuikuanSet", "");
        try {
            tuikuanSetObj = new JSONObject(tuikuanSet);
        } catch (JSONException e1) {
            e1.printStackTrace();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured by the click listeners so each one reads the item for the row it was last bound
        // to.
        final int index = position;

        ViewHolder holder;
        // Inflate and look up child views only for a new row; a recycled row brings its holder
        // back through the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_detail_pro_item, null);
            holder.proImg = (ImageView) convertView.findViewById(R.id.orderDetailProImg);
            holder.proTitle = (TextView) convertView.findViewById(R.id.orderDetailProTitle);
            holder.to_sale_after = (TextView) convertView.findViewById(R.id.to_sale_after);
            holder.cangku_box = (LinearLayout) convertView.findViewById(R.id.cangku_box);
            holder.cangku_name = (TextView) convertView.findViewById(R.id.cangku_name);
            holder.proPrice = (TextView) convertView.findViewById(R.id.orderDetailProPrice);
            holder.proQuantity = (TextView) convertView.findViewById(R.id.orderDetailProNum);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are set again on every bind, replacing the recycled row's old ones, so a tap
        // never opens the item the row showed before.
        holder.proTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ProDetail.class);
                Bundle bundle=new Bundle();
                bundle.putString("proData", mList.get(index).goodinfoId + "");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        holder.proImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,ProDetail.class);
                Bundle bundle=new Bundle();
                bundle.putString("proData", mList.get(index).goodinfoId + "");
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        // Show the warehouse header only where the warehouse changes from the previous item
        if(mList.get(position).warehouseName == null){
            // A null name always hides the header, and row 0 shows any non-null name; otherwise
            // the name is compared with the previous row's. Example: names A, A, B show headers on
            // rows 0 and 2 only, and a previous null name never equals, so the header shows.
            holder.cangku_box.setVisibility(View.GONE);
        }else if (position == 0){
            holder.cangku_box.setVisibility(View.VISIBLE);
            holder.cangku_name.setText(mList.get(position).warehouseName);
        }else if (mList.get(position).warehouseName.equals(mList.get(position-1).warehouseName)){
            holder.cangku_box.setVisibility(View.GONE);
        }else{
            holder.cangku_box.setVisibility(View.VISIBLE);
            holder.cangku_name.setText(mList.get(position).warehouseName);
        }

        if (mList.get(position).canSaleAfter) {
            // The button needs both the item's flag and a switch value of exactly 1; optInt gives
            // 0 for a missing key, which hides it.
            if (tuikuanSetObj != null && tuikuanSetObj.optInt("overSeaAfterSaleSwitch") == 1) {
                holder.to_sale_after.setVisibility(View.VISIBLE);
            } else {
                holder.to_sale_after.setVisibility(View.GONE);
            }
        }else{
            holder.to_sale_after.setVisibility(View.GONE);
        }

        String url = mList.get(position).proUrl;
        // The placeholder shows until the image loads into this row's view.
        Picasso.with(mContext).load(url).placeholder(R.drawable.zheng_zhangwei).into(holder.proImg);


        holder.proTitle.setText(mList.get(position).proTitle);


        double price = mList.get(position).proPrice;
        // A full-width yen sign is prepended to the double as Java prints it, so 12.5 shows ¥12.5
        // and 12 shows ¥12.0.
        holder.proPrice.setText("\uFFE5"+price);

        // A quantity of 3 shows as X3.
        holder.proQuantity.setText("X" + mList.get(position).proQuantity);

        holder.to_sale_after.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AfterBuyType.class);
                Bundle bundle=new Bundle();
                bundle.putString("orderId", orderId);
                bundle.putString("goodData", mList.get(index).goodData);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Child view references for one row, stored as its tag so findViewById runs only at inflation.
     */
    private static class ViewHolder {
        public ImageView proImg;
        public TextView proTitle;
        public TextView proPrice;
        public TextView proQuantity;
        public TextView to_sale_after;
        public LinearLayout cangku_box;
        public TextView cangku_name;
    }

}
