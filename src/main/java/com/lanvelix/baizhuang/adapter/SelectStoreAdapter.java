/*
 * Binds SelectStoreBean records to store_item rows showing a store's picture, name, address and
 * phone. The constructor also copies every store's image URL, in list order, into the static URLS
 * array, which is shared by all instances and replaced by each new adapter. Pictures are fetched
 * asynchronously with Picasso, and rows are recycled through a ViewHolder kept in each view's tag.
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
import com.lanvelix.baizhuang.bean.SelectStoreBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectStoreAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater mInflater;
    private List<SelectStoreBean> mList;

    private Boolean mFirstIn;
    private int mStart, mEnd;
    /**
     * Shared across every instance and sized once in the constructor. For example, three stores
     * give a length of 3, and stores added to the list later are not reflected here.
     */
    public static String[] URLS;

    public SelectStoreAdapter(Context context, List<SelectStoreBean> data, ListView mListView) {
        this.context = context;
        this.mList = data;
        mInflater = LayoutInflater.from(context);
        // Requires a non-null list. The array is a snapshot of the URLs at construction time.
        URLS = new String[data.size()];
        for(int i=0;i<data.size();i++){
            URLS[i]=data.get(i).store_img;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows are inflated and their views looked up once; recycled rows reuse the holder
        // from the tag.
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
        // Resets the picture right away so a recycled row does not briefly show the previous
        // store's image.
        viewHolder.store_img.setImageResource(R.drawable.testtrade);
        String url = mList.get(position).store_img;
        // into() cancels any request still pending for this ImageView, so a late image from the
        // row's earlier store cannot overwrite this one. The placeholder shows until the load
        // completes.
        Picasso.with(context).load(url).placeholder(R.drawable.banner_zhangwei)
                .into(viewHolder.store_img);
        viewHolder.store_name.setText(mList.get(position).store_name);
        viewHolder.store_address.setText(mList.get(position).store_address);
        viewHolder.store_phone.setText(mList.get(position).store_phone);
        return convertView;
    }

    /**
     * Caches the row's view lookups so getView skips findViewById on recycled rows.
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
