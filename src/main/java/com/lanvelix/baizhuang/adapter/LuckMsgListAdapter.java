/*
 * Binds LuckBean entries to luck_msg_item rows, each shown as a finished draw. Every row gets the
 * Picasso image, number, title, a fixed "drawn" status and tag, and the raw openTime. Rows are
 * recycled through a ViewHolder kept in the view's tag. Tapping a row opens LuckDetail with the
 * bean id as the string extra "luckId". The bean's status field is never read here.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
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
import com.lanvelix.baizhuang.bean.LuckBean;
import com.lanvelix.baizhuang.ui.LuckDetail;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LuckMsgListAdapter extends BaseAdapter {
    private List<LuckBean> mList;
    private LayoutInflater mInflater;
    Context context;
    private Activity activity;
    private static class ViewHolder
    {
        private ImageView luck_list_img;
        private TextView luck_number;
        private TextView luck_status;
        private TextView luck_title;
        private ImageView luck_tag;
        private TextView luck_time;
        private LinearLayout luck_item_box;
    }
    public LuckMsgListAdapter(Context context, List<LuckBean>data){
        this.context = context;
        // The cast needs the context to be an Activity; any other Context throws
        // ClassCastException.
        activity = (Activity) context;
        mList = data;
        mInflater = LayoutInflater.from(context);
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
        return i;
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        final int index = position;
        ViewHolder viewHolder;
        // A new row is inflated and its children looked up only when none is passed in; otherwise
        // the holder comes from the recycled row's tag.
        if(contentView == null){
            viewHolder = new ViewHolder();
            contentView = mInflater.inflate(R.layout.luck_msg_item,null);
            viewHolder.luck_list_img = (ImageView) contentView.findViewById(R.id.luck_list_img);
            viewHolder.luck_number = (TextView) contentView.findViewById(R.id.luck_number);
            viewHolder.luck_status = (TextView) contentView.findViewById(R.id.luck_status);
            viewHolder.luck_title = (TextView) contentView.findViewById(R.id.luck_title);
            viewHolder.luck_item_box = (LinearLayout) contentView.findViewById(R.id.luck_item_box);
            viewHolder.luck_tag = (ImageView) contentView.findViewById(R.id.luck_tag);
            viewHolder.luck_time = (TextView) contentView.findViewById(R.id.luck_time);
            contentView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) contentView.getTag();
        }

        String imgPath = mList.get(position).imgpath;
        Picasso.with(context)
                .load(imgPath)
                .placeholder(R.drawable.zheng_zhangwei)
                .into(viewHolder.luck_list_img);
        viewHolder.luck_number.setText(mList.get(position).number);
        // The listener is replaced on every bind, so a recycled row always opens the entry at its
        // current position.
        viewHolder.luck_item_box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intents = new Intent(
                        context,
                        LuckDetail.class);
                Bundle bundle = new Bundle();
                bundle.putString("luckId", mList.get(index).id + "");
                intents.putExtras(bundle);
                context.startActivity(intents);
            }
        });
        // The status text and tag drawable are the same for every row, and the time is openTime
        // with no suffix.
        String status = "已开奖";
        String time = (mList.get(position).openTime);
        int resId = R.drawable.luck_tag_ykj;
        viewHolder.luck_tag.setImageResource(resId);
        viewHolder.luck_status.setText(status);
        viewHolder.luck_title.setText(mList.get(position).title);
        viewHolder.luck_time.setText(time);

        return contentView;
    }
}
