/*
 * Renders coupons, one coupon_item row per CouponBean. Each row shows the amount, the usage
 * condition, the description and the expiry text. Its look is set in two passes: the coupon type
 * first picks a background and pointer image, then the usage flag may override these with a grey
 * disabled style and a used or expired stamp. Since rows are recycled, each bind resets the
 * description color and the check mark before these branches run.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.content.Context;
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

public class CouponAdapter extends BaseAdapter {
	private Context mContext;
	private Activity activity;

	private LayoutInflater mInflater;// 布局装载器对象
	private List<CouponBean> mList;// 数据

	/**
	 * Caches one row's views. coupon_left carries the background that varies by type and state,
	 * and coupon_used the large status stamp.
	 */
	private static class ViewHolder {
		public TextView sendCouponMoney; // 优惠券金额
		public TextView sendCouponCondition; // 券的限制
		public TextView coupon_desc;// 不同情况下的描述
		private ImageView coupon_used; // 大的使用状况的图标（已使用，已过期等）
		private ImageView coupon_pointer;// 小的使用状况的图标（指由，与自提）
		public TextView time;
		private RelativeLayout coupon_left;
		private RelativeLayout select_red_gou;// 红色对勾
	}

	public CouponAdapter(Context context, List<CouponBean> list) {
		this.mContext = context;
		// Casts the context to Activity in the constructor, so building the adapter with any other
		// context throws at once.
		activity = (Activity) mContext;

		this.mList = list;
		this.mInflater = LayoutInflater.from(context);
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
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.coupon_item, null);
			// 金钱
			holder.sendCouponMoney = (TextView) convertView
					.findViewById(R.id.sendCouponMoney);
			// 详情
			holder.sendCouponCondition = (TextView) convertView
					.findViewById(R.id.sendCouponCondition);
			// 描述
			holder.coupon_desc = (TextView) convertView
					.findViewById(R.id.coupon_desc);
			holder.coupon_used = (ImageView) convertView
					.findViewById(R.id.coupon_used);
			// 指由与自提
			holder.coupon_pointer = (ImageView) convertView
					.findViewById(R.id.coupon_pointer);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.coupon_left = (RelativeLayout) convertView
					.findViewById(R.id.coupon_left);
			holder.select_red_gou = (RelativeLayout) convertView
					.findViewById(R.id.select_red_gou);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 描述
		holder.coupon_desc.setText(mList.get(position).description);
		// Restores the normal dark description color on every bind, because the used and expired
		// branches grey it and a recycled row would otherwise keep the grey.
		holder.coupon_desc.setTextColor(0xff333333);
		// 钱的价格
		holder.sendCouponMoney.setText(mList.get(position).money);
		// 价格描述
		if (mList.get(position).condition.equals("0")) {
			holder.sendCouponCondition.setText("无条件使用");
		} else {
			holder.sendCouponCondition.setText("满" + mList.get(position).condition + "可用");
		}

		holder.time.setText("有效期至" + mList.get(position).invalidTime);
		// 是否是选中状态
		holder.select_red_gou.setVisibility(View.GONE);
		// 优惠券使用种类

		if (mList.get(position).type == 0) {
			// 全场通用券
			holder.coupon_left.setBackgroundResource(R.drawable.bg_coupon_all);
			// Within each type, pointer 0, 1 and 2 are handled alike. Each branch leaves the
			// pointer icon GONE, and branches 1 and 2 also set the type-specific self-pickup or
			// direct-mail image on it.
			if (mList.get(position).pointer == 0) {
				holder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer == 1) {
				// 自提
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer.setImageResource(R.drawable.tag_all_ziti);
			} else if (mList.get(position).pointer == 2) {
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer.setImageResource(R.drawable.tag_all_zhiyou);
			}

		} else if (mList.get(position).type == 1) {
			// 品牌券
			holder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_brand);

			if (mList.get(position).pointer == 0) {
				holder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer == 1) {
				// 自提
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_brand_ziti);
			} else if (mList.get(position).pointer == 2) {
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_brand_zhiyou);
			}

		} else if (mList.get(position).type == 2) {
			// 类别券
			holder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_category);
			if (mList.get(position).pointer == 0) {
				holder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer == 1) {
				// 自提
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_category_ziti);
			} else if (mList.get(position).pointer == 2) {
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_category_zhiyou);
			}
		} else if (mList.get(position).type == 3) {
			// 单品券
			holder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_single);
			if (mList.get(position).pointer == 0) {
				holder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer == 1) {
				// 自提
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_single_ziti);
			} else if (mList.get(position).pointer == 2) {
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_single_zhiyou);
			}
		}

		// 优惠券使用状态
		if (mList.get(position).flag == 0) {
			// Flag 0 means usable: only the stamp is hidden, and the type styling stays.
			holder.coupon_used.setVisibility(View.GONE);
		} else if (mList.get(position).flag == 1) {
			// 已使用
			holder.coupon_desc.setTextColor(0xffabaaaa);
			// Used and expired coupons share the greyed unuse pointer images for both delivery
			// kinds.
			if (mList.get(position).pointer == 0) {
				holder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer == 1) {
				// 自提
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_unuse_ziti);
			} else if (mList.get(position).pointer == 2) {
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_unuse_zhiyou);
			}
			holder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_disabled);
			holder.coupon_used.setVisibility(View.VISIBLE);
			// Flag 1 shows the used stamp; flag 2 below is the same except that it shows the
			// expired stamp.
			holder.coupon_used.setImageResource(R.drawable.tag_shiyong);
		} else if (mList.get(position).flag == 2) {
			// 已过期

			holder.coupon_desc.setTextColor(0xffabaaaa);
			if (mList.get(position).pointer == 0) {
				holder.coupon_pointer.setVisibility(View.GONE);
			} else if (mList.get(position).pointer == 1) {
				// 自提
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_unuse_ziti);
			} else if (mList.get(position).pointer == 2) {
				holder.coupon_pointer.setVisibility(View.GONE);
				holder.coupon_pointer
						.setImageResource(R.drawable.tag_unuse_zhiyou);
			}
			holder.coupon_used.setVisibility(View.VISIBLE);
			holder.coupon_left
					.setBackgroundResource(R.drawable.bg_coupon_disabled);
			holder.coupon_used.setImageResource(R.drawable.tag_guoqi);
		}
		return convertView;
	}
}
