/*
 * Binds LuckBean draw entries to luck_list_item rows and recycles rows through a ViewHolder kept
 * as the view's tag. getView loads the image with Picasso and sets the number, title and subtitle.
 * A switch on status then picks the status word, tag drawable, time line, participation label and
 * colours. For drawn entries, the label comes from the first luckDrawInfos element and the bean's
 * nowTime and lastObtainTime, which tell claimed, expired and pending prizes apart. Tapping a row
 * opens LuckDetail with the bean id as the string extra "luckId".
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.LuckBean;
import com.lanvelix.baizhuang.ui.LuckDetail;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.util.List;

public class LuckListAdapter extends BaseAdapter {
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
        private RelativeLayout luck_subTitle_box;
        private TextView luck_time;
        private TextView luck_subTitle;
        private TextView luck_joinCount;
        private View luck_line;
        private LinearLayout luck_item_box;
    }
    public LuckListAdapter(Context context, List<LuckBean>data){
        this.context = context;
        // The cast needs the context to be an Activity; any other Context throws
        // ClassCastException here.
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
        // A new row is inflated and its children looked up only when none is passed in. A recycled
        // row reuses the holder from its tag, so any property not set on every path below keeps
        // the previous item's value.
        if(contentView == null){
            viewHolder = new ViewHolder();
            contentView = mInflater.inflate(R.layout.luck_list_item,null);
            viewHolder.luck_list_img = (ImageView) contentView.findViewById(R.id.luck_list_img);
            viewHolder.luck_number = (TextView) contentView.findViewById(R.id.luck_number);
            viewHolder.luck_subTitle_box = (RelativeLayout) contentView.findViewById(R.id.luck_subTitle_box);
            viewHolder.luck_status = (TextView) contentView.findViewById(R.id.luck_status);
            viewHolder.luck_title = (TextView) contentView.findViewById(R.id.luck_title);
            viewHolder.luck_item_box = (LinearLayout) contentView.findViewById(R.id.luck_item_box);
            viewHolder.luck_tag = (ImageView) contentView.findViewById(R.id.luck_tag);
            viewHolder.luck_subTitle = (TextView) contentView.findViewById(R.id.luck_subTitle);
            viewHolder.luck_line = contentView.findViewById(R.id.luck_line);
            viewHolder.luck_time = (TextView) contentView.findViewById(R.id.luck_time);
            viewHolder.luck_joinCount = (TextView) contentView.findViewById(R.id.luck_joinCount);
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
        // A new listener replaces the old one on each bind, so a recycled row opens the entry at
        // its current position. Concatenating id with "" turns it into the string extra.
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
        // Statuses outside 1 to 4 keep these defaults: empty status, time and join label, and
        // resId 0. In that case luck_line keeps whatever visibility the recycled row had.
        String status = "";
        String time = "";
        int resId = 0;
        String joinCount = "";
        // The join-label colour is reset on every bind because statuses 3 and 4 may change it.
        viewHolder.luck_joinCount.setTextColor(0xff1FB6FD);
        switch(mList.get(position).status){
            // Statuses 1 and 2 both render as "not started": openTime followed by "activity
            // starts", no divider and no join label.
            case 1:
                status = "未开始";
                viewHolder.luck_time.setTextColor(0xff1FB6FD);
                time =  (mList.get(position).openTime) + "活动开始";
                resId = R.drawable.luck_tag_wks;
                viewHolder.luck_line.setVisibility(View.GONE);
                break;
            case 2:
                status = "未开始";
                viewHolder.luck_time.setTextColor(0xff1FB6FD);
                time =  (mList.get(position).openTime) + "活动开始";
                resId = R.drawable.luck_tag_wks;
                viewHolder.luck_line.setVisibility(View.GONE);
                break;
            case 3:
                status = "进行中";
                viewHolder.luck_time.setTextColor(0xffe31436);
                viewHolder.luck_joinCount.setTextColor(0xffe31436);
                // For an entry in progress, the time reads openTime plus "automatic draw". The
                // label counts joins, so a joinCount of 5 gives 已参与5次.
                time = (mList.get(position).openTime) + "自动开奖";
                resId = R.drawable.luck_tag_ks;
                joinCount = "已参与" + mList.get(position).joinCount + "次";
                viewHolder.luck_line.setVisibility(View.VISIBLE);
                break;
            case 4:
                status = "已开奖";
                viewHolder.luck_time.setTextColor(0xff999999);
                time = (mList.get(position).openTime) + "已开奖";
                resId = R.drawable.luck_tag_ykj;
                viewHolder.luck_joinCount.setTextColor(0xff999999);
                // Only the first luckDrawInfos element is read. optInt gives 0 when the key is
                // missing, so only a luckdrawPrizeId above 0 counts as a prize. If there is no
                // prize or the array is empty, the label falls back to the join count.
                if (mList.get(position).luckDrawInfos.length() > 0) {
                    int luckdrawPrizeId = mList.get(position).luckDrawInfos.optJSONObject(0).optInt("luckdrawPrizeId");
                    if (luckdrawPrizeId > 0) {
                        int receiveFlag = mList.get(position).luckDrawInfos.optJSONObject(0).optInt("receiveFlag");
                        if (receiveFlag == 1) {
                            joinCount = "奖品已领取";
                        } else {
                            long nowTime = mList.get(position).nowTime;
                            try {
                                // If lastObtainTime can't be parsed, the exception is only printed
                                // and joinCount stays empty, so the label shows blank.
                                long lastObtainTime = UiUtils.dateToStamp(mList.get(position).lastObtainTime);
                                // Only a strictly later nowTime counts as expired; equal times
                                // still show "prize waiting to be claimed" in the highlight
                                // colour.
                                if (nowTime > lastObtainTime) {
                                    joinCount = "过期未领取";
                                } else {
                                    viewHolder.luck_joinCount.setTextColor(0xffe31436);
                                    joinCount = "奖品待领取";
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    } else {
                        joinCount = "已参与" + mList.get(position).joinCount + "次";
                    }
                } else {
                    joinCount = "已参与" + mList.get(position).joinCount + "次";
                }
                viewHolder.luck_line.setVisibility(View.VISIBLE);
                break;
        }
        viewHolder.luck_tag.setImageResource(resId);
        viewHolder.luck_status.setText(status);
        viewHolder.luck_title.setText(mList.get(position).title);
        // subTitle must not be null. An empty string hides the whole subtitle box; otherwise the
        // box is made visible again in case a recycled row had hidden it.
        if (mList.get(position).subTitle.equals("")) {
            viewHolder.luck_subTitle_box.setVisibility(View.GONE);
        } else {
            viewHolder.luck_subTitle.setText(mList.get(position).subTitle);
            viewHolder.luck_subTitle_box.setVisibility(View.VISIBLE);
        }
        viewHolder.luck_time.setText(time);
        viewHolder.luck_joinCount.setText(joinCount);

        return contentView;
    }
}
