/*
 * Binds StoreAddressBean records to store_item rows showing a store's picture, name, address and
 * phone. It also styles each row's button by whether that store is the default pickup store.
 * Pictures are fetched with Picasso, and rows are recycled through a ViewHolder kept in each
 * view's tag.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.StoreAddressBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class StoreAddressAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater mInflater;
    private List<StoreAddressBean> mList;

    private Boolean mFirstIn;
    private int mStart, mEnd;
    public static String[] URLS;

    public StoreAddressAdapter(Context context, List<StoreAddressBean> data, ListView mListView) {
        this.context = context;
        // Kept by reference, so getCount and getView always read the caller's current list.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only new rows are inflated and have their views looked up; recycled rows take the cached
        // holder from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.store_item, null);
            viewHolder.store_img = (ImageView) convertView.findViewById(R.id.store_img);
            viewHolder.store_detail_address = (ImageView) convertView
                    .findViewById(R.id.store_address_img);
            viewHolder.store_name = (TextView) convertView.findViewById(R.id.store_name);
            viewHolder.store_address = (TextView) convertView.findViewById(R.id.store_address);
            viewHolder.store_phone = (TextView) convertView.findViewById(R.id.store_phone);
            viewHolder.select_btn = (TextView) convertView.findViewById(R.id.store_select_btn);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Clears the recycled row's old picture before Picasso starts the new load. Picasso's
        // into() also cancels any pending request for this view.
        viewHolder.store_img.setImageResource(R.drawable.testtrade);
        String url = mList.get(position).store_img;
        Picasso.with(context).load(url).placeholder(R.drawable.banner_zhangwei)
                .into(viewHolder.store_img);
        viewHolder.store_name.setText(mList.get(position).store_name);
        viewHolder.store_address.setText(mList.get(position).store_address);
        viewHolder.store_phone.setText(mList.get(position).store_phone);
        // Only is_default equal to 1 counts as the default and gets the grey button. Any other
        // value, such as 0 or 2, gets the red button inviting the user to set it. Both branches
        // set text and background, so a recycled row never keeps the other row's style.
        if (mList.get(position).is_default == 1) {
            viewHolder.select_btn.setText("默认提货门店");
            viewHolder.select_btn.setBackgroundResource(R.drawable.gray_radius_btn_bg);
        } else {
            viewHolder.select_btn.setText("设爲默认提货门店");
            viewHolder.select_btn.setBackgroundResource(R.drawable.red_btn_bg);
        }
        return convertView;
    }

    /**
     * Same cached lookups as the store selection rows, since both adapters inflate store_item.
     */
    private static class ViewHolder {
        public ImageView store_img;
        public ImageView store_detail_address;
        public TextView store_name;
        public TextView store_address;
        public TextView store_phone;
        public TextView select_btn;
    }
}
