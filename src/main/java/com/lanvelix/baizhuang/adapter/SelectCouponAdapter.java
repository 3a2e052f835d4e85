/*
 * Binds a list of CouponBean records to rows of a list widget, with one coupon_item row per
 * coupon. Each row shows the amount, the spending threshold, the expiry date, a left background
 * chosen by coupon type and a stamp chosen by coupon status. The row whose id matches the id given
 * at construction is marked with a check view. Tapping a row's box hands couponId and couponMoney
 * back to the hosting Activity with result code 6 and finishes it, so the Context passed in must
 * be an Activity. Inflated rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CouponBean;

import java.util.List;

public class SelectCouponAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CouponBean> mList;
    private Context mContext;
    private Activity activity;
    /**
     * Held as text so it can be compared with each coupon id turned into a string; if null is
     * passed in, the equals check in getView matches no row.
     */
    private String select_id = "";
    
    public SelectCouponAdapter(Context mContext, List<CouponBean> couponList, String id) {
        this.mContext = mContext;
        // A Context that is not an Activity fails here with ClassCastException, at construction
        // rather than at the first tap.
        activity = (Activity) this.mContext;
        // The list is kept by reference, not copied, so changes the caller makes to it show up
        // after notifyDataSetChanged.
        this.mList = couponList;
        mInflater = LayoutInflater.from(mContext);
        this.select_id = id;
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
        // The row position doubles as the id, so ids shift whenever items are inserted or removed
        // before a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The click listener below reads this captured value at tap time; since every bind
        // installs a fresh listener, it always matches the coupon this view currently shows.
        final int itemPosition = position;
        ViewHolder viewHolder;
        // Inflation and findViewById run only for brand-new rows; recycled rows get their cached
        // views back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout_* attributes on the row's root are not
            // applied from the parent.
            convertView = mInflater.inflate(R.layout.coupon_item, null);
            viewHolder.sendCouponMoney = (TextView) convertView.findViewById(R.id.sendCouponMoney);
            viewHolder.sendCouponCondition = (TextView) convertView
                    .findViewById(R.id.sendCouponCondition);
            viewHolder.coupon_desc = (TextView) convertView.findViewById(R.id.coupon_desc);
            viewHolder.coupon_pointer = (ImageView) convertView.findViewById(R.id.coupon_pointer);
            viewHolder.coupon_box = (RelativeLayout) convertView.findViewById(R.id.coupon_box);
            viewHolder.coupon_used = (ImageView) convertView.findViewById(R.id.coupon_used);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.coupon_left = (RelativeLayout) convertView.findViewById(R.id.coupon_left);
            viewHolder.select_red_gou = (RelativeLayout) convertView.findViewById(R.id.select_red_gou);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /*
         * 设置描述
         */
        viewHolder.coupon_desc.setText(mList.get(position).description);
        viewHolder.sendCouponMoney.setText(mList.get(position).money);
        // Condition is compared as the text "0", meaning no threshold; otherwise, for example,
        // condition "99" yields 满99可用. A null condition throws NullPointerException here.
        if (mList.get(position).condition.equals("0")) {
            viewHolder.sendCouponCondition.setText("无条件使用");
        } else {
            viewHolder.sendCouponCondition.setText("满" + mList.get(position).condition + "可用");
        }
        viewHolder.time.setText("有效期至" + mList.get(position).invalidTime);
        /*
         * 区分面额类型
         */
        if (mList.get(position).type == 0) {/* 全场 */
            viewHolder.coupon_left.setBackgroundResource(R.drawable.bg_coupon_all);
            // Within each type, pointer 0 hides the badge, while 1 and 2 show one of two
            // type-specific images. Other pointer values leave the badge as it was.
            if (mList.get(position).pointer == 0) {
                viewHolder.coupon_pointer.setVisibility(View.GONE);
            } else if (mList.get(position).pointer == 1) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_all_ziti);
            } else if (mList.get(position).pointer == 2) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_all_zhiyou);
            }
        } else if (mList.get(position).type == 1) {/* 品牌 */
            viewHolder.coupon_left.setBackgroundResource(R.drawable.bg_coupon_brand);
            if (mList.get(position).pointer == 0) {
                viewHolder.coupon_pointer.setVisibility(View.GONE);
            } else if (mList.get(position).pointer == 1) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_brand_ziti);
            } else if (mList.get(position).pointer == 2) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_brand_zhiyou);
            }
        } else if (mList.get(position).type == 2) {/* 品类 */
            viewHolder.coupon_left.setBackgroundResource(R.drawable.bg_coupon_category);
            if (mList.get(position).pointer == 0) {
                viewHolder.coupon_pointer.setVisibility(View.GONE);
            } else if (mList.get(position).pointer == 1) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_category_ziti);
            } else if (mList.get(position).pointer == 2) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_category_zhiyou);
            }
        } else if (mList.get(position).type == 3) {/* 单品 */
            viewHolder.coupon_left.setBackgroundResource(R.drawable.bg_coupon_single);
            if (mList.get(position).pointer == 0) {
                viewHolder.coupon_pointer.setVisibility(View.GONE);
            } else if (mList.get(position).pointer == 1) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_single_ziti);
            } else if (mList.get(position).pointer == 2) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_single_zhiyou);
            }
        }

        /*
         * 区分优惠券状态
         */
        if (mList.get(position).flag == 0) {/* 未使用 */
            viewHolder.coupon_used.setVisibility(View.GONE);
        } else if (mList.get(position).flag == 1) {/* 已使用 */
            if (mList.get(position).pointer == 0) {
                viewHolder.coupon_pointer.setVisibility(View.GONE);
            } else if (mList.get(position).pointer == 1) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_unuse_ziti);
            } else if (mList.get(position).pointer == 2) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_unuse_zhiyou);
            }
            viewHolder.coupon_used.setVisibility(View.VISIBLE);
            viewHolder.coupon_used.setImageResource(R.drawable.tag_shiyong);
        } else if (mList.get(position).flag == 2) {/* 已过期 */
            if (mList.get(position).pointer == 0) {
                viewHolder.coupon_pointer.setVisibility(View.GONE);
            } else if (mList.get(position).pointer == 1) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_unuse_ziti);
            } else if (mList.get(position).pointer == 2) {
                viewHolder.coupon_pointer.setVisibility(View.VISIBLE);
                viewHolder.coupon_pointer.setImageResource(R.drawable.tag_unuse_zhiyou);
            }
            viewHolder.coupon_used.setVisibility(View.VISIBLE);
            viewHolder.coupon_used.setImageResource(R.drawable.tag_guoqi);
        }
        /*
         * 显示正在使用的优惠券
         */
        if ((mList.get(position).id + "").equals(select_id)) {
            viewHolder.select_red_gou.setVisibility(View.VISIBLE);
        } else {
            // Hiding is needed because a recycled row may still show the check from the coupon it
            // displayed before.
            viewHolder.select_red_gou.setVisibility(View.GONE);
        }
        //强制隐藏角标
        viewHolder.coupon_pointer.setVisibility(View.GONE);
        /*
         * 注册事件
         */
        viewHolder.coupon_box.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) mContext;
                Intent i = new Intent();
                // Both values are sent as strings under the keys couponId and couponMoney.
                i.putExtra("couponId", mList.get(itemPosition).id + "");
                i.putExtra("couponMoney", mList.get(itemPosition).money + "");
                // setResult must run before finish() for the result to reach the Activity that
                // started this one for a result.
                activity.setResult(6, i);
                activity.finish();
            }
        });
        
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter. Only this class touches the fields,
     * so their mixed public and private modifiers make no difference.
     */
    private static class ViewHolder {
        public TextView sendCouponMoney;
        public TextView sendCouponCondition;
        private RelativeLayout coupon_box;
        public TextView coupon_desc;
        private ImageView coupon_pointer;
        private ImageView coupon_used;
        private RelativeLayout coupon_left;
        private RelativeLayout select_red_gou;
        public TextView time;
    }
}
