/*
 * Binds a list of ExtractBean records to ListView rows. Each row shows time, status, pay method,
 * title and validity text, plus an image loaded by Picasso. The constructor keeps the list and
 * copies each item's image URL into the static URLS array in list order. getView reuses recycled
 * rows through a ViewHolder stored as the row's tag, so child views are looked up only when a row
 * is first inflated.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.ExtractBean;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ExtractAdapter extends BaseAdapter {

    /**
     * Shared by all instances; each construction replaces it with a new array built from that
     * adapter's list.
     */
    public static String[] URLS;

    private LayoutInflater mInflater;

    private List<ExtractBean> mList;

    private Context mContext;

    private int mEnd;

    private int mStart;

    private Boolean mFirstIn;

    public ExtractAdapter(Context context, List<ExtractBean> list,
                          ListView listView) {
        mList = list;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // Sized to the list when the adapter is built; for example, a 3-item list fills URLS[0] to
        // URLS[2], matching positions 0 to 2.
        URLS = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            URLS[i] = list.get(i).tradeImg;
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
        // The position is used as the id, so an id matches the same item only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // child views are found once and cached in the holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.extract_item, null);
            holder.time = (TextView) convertView
                    .findViewById(R.id.order_time);
            holder.statue = (TextView) convertView
                    .findViewById(R.id.order_statue);
            holder.payWay = (TextView) convertView
                    .findViewById(R.id.order_payWay);
            holder.tradeTitle = (TextView) convertView
                    .findViewById(R.id.order_tradeTitle);
            holder.validity = (TextView) convertView
                    .findViewById(R.id.order_validity);
            holder.tradeImg = (ImageView) convertView
                    .findViewById(R.id.order_tradeImg);
            holder.extract_box = (LinearLayout) convertView
                    .findViewById(R.id.extract_box);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder from when it was inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        String photoUrl = mList.get(position).tradeImg;
        // Picasso shows the placeholder until the image arrives, and loading into a recycled
        // ImageView replaces any request still pending for that view.
        Picasso.with(mContext).load(photoUrl).placeholder(R.drawable.zheng_zhangwei).into(holder.tradeImg);

        // Every field is set on each call because a recycled row still shows the text of its
        // previous item.
        holder.time.setText(mList.get(position).time);
        holder.statue.setText(mList.get(position).statue);
        holder.payWay.setText(mList.get(position).payWay);
        holder.tradeTitle.setText(mList.get(position).tradeTitle);
        holder.validity.setText(mList.get(position).validity);
        holder.extract_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter instance.
     */
    private static class ViewHolder {
        public TextView time, statue, payWay, tradeTitle, validity;
        public ImageView tradeImg;
        public LinearLayout extract_box;
    }

}
