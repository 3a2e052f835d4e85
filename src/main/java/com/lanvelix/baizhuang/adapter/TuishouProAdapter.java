/*
 * Shows product cards with an image, title, label overlays, up to three promotion tags, stock and
 * duty-free markers, and a price block whose layout depends on limitBuyFlag. The constructor loads
 * the base URL and appkey from resources, reads token and userId from the "userInfo" preferences,
 * and fills the static URLS array with each item's image URL. isReal controls the share button.
 * With "isReal", tapping it stores the item's goodInfo in the "proInfo" preferences under
 * "proData" and opens ShareTuishou. Otherwise the context is treated as a TuishouApply and its
 * alert is shown. Tapping the title or the image opens ProDetail with the item's goodinfoId.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.ShareTuishou;
import com.lanvelix.baizhuang.ui.TuishouApply;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuishouProAdapter extends BaseAdapter {
	private Context context;
	private List<CollectBean> mList;
	private LayoutInflater mInflater;
	private StringBuilder response;
	private String baseUrl,appkey;
	private String userId = "";
	private String token = "";
	private String isReal = "";
	/**
	 * URLS is static, so all instances share it, and each new adapter replaces it. Entry i holds
	 * item i's collect_img as it was when the adapter was constructed.
	 */
	public static String[] URLS;
	SharedPreferences myProPre;

	/**
	 * isReal is later compared with the literal "isReal". Any other value, including "", takes the
	 * non-share path, and null throws NullPointerException when a row is bound.
	 */
	public TuishouProAdapter(Context context, List<CollectBean> mDatas,String isReal) {
		this.context = context;
		baseUrl = context.getResources().getString(R.string.baseurl);
		appkey = context.getResources().getString(R.string.appkey);
		myProPre = context.getSharedPreferences("proInfo",
				Context.MODE_PRIVATE);
		this.mList = mDatas;
		this.isReal = isReal;
		mInflater = LayoutInflater.from(context);
		// The array is sized and filled only here, so items added to the list later never appear
		// in URLS.
		URLS = new String[mDatas.size()];
		for(int i=0;i<mDatas.size();i++) {
			URLS[i]=mDatas.get(i).collect_img;
		}
		SharedPreferences myPre = context.getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		myPre.getString("user", "");
		// token and userId default to "" when the preference file lacks them.
		this.token = myPre.getString("token", "");
		this.userId = myPre.getString("userId", "");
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
		final int itemPosition = position;
		ViewHolder holder;
		// A reused row takes its holder from the tag. Every view below is therefore reset or
		// rewritten on each bind so no data from the previous item shows through.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.tuishou_pro_item, null);
			holder.tradeImg = (ImageView) convertView
					.findViewById(R.id.my_collect_img);
			holder.introduce = (TextView) convertView
					.findViewById(R.id.my_collect_title);
			holder.pro_tags = (TagLayout) convertView
					.findViewById(R.id.pro_tags);
			holder.price = (TextView) convertView
					.findViewById(R.id.my_collect_price);
			holder.discount_box = (TextView) convertView
					.findViewById(R.id.discount_box);
			holder.priceOrigin = (TextView) convertView
					.findViewById(R.id.my_collect_price_new);
			holder.labelBox = (FrameLayout) convertView
					.findViewById(R.id.labelBox);
			holder.no_stock_img = (RelativeLayout) convertView.findViewById(R.id.no_stock_img);
			holder.share_pro = (TextView) convertView.findViewById(R.id.share_pro);
			holder.is_zhiyou_img = (RelativeLayout) convertView.findViewById(R.id.is_zhiyou_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONArray goodsLabels = mList.get(position).goodsLabels;
		// Labels are cleared first because a reused row still holds the previous item's label
		// views. goodsLabels must be non-null, since its length is read directly.
		holder.labelBox.removeAllViews();
		// The loop runs backwards because a FrameLayout draws later children on top. The label at
		// index 0 is added last and ends up topmost.
		for(int i = goodsLabels.length()-1;i>=0;i--){
			JSONObject labelItem = goodsLabels.optJSONObject(i);
			View groupView = mInflater.inflate(R.layout.label_item, null);
			ImageView label_img = (ImageView) groupView.findViewById(R.id.label_img);
			TextView zhiyoujia = (TextView) groupView.findViewById(R.id.zhiyoujia);
			// Only labelType 0 shows the extra priceB2COverseaVATTheir text, in small HTML. Every
			// other type hides it, which keeps views from the inflated layout consistent.
			if (labelItem.optInt("labelType") == 0) {
				zhiyoujia.setVisibility(View.VISIBLE);
				zhiyoujia.setText(Html.fromHtml("<small>" + labelItem.optString("priceB2COverseaVATTheir") + "</small>"));
            } else {
                zhiyoujia.setVisibility(View.GONE);
            }
			Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
			holder.labelBox.addView(groupView);
		}
		holder.tradeImg.setImageResource(R.drawable.testtrade);
		String url = mList.get(position).collect_img;
		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(holder.tradeImg);
		holder.introduce.setText(mList.get(position).collect_title);
		if (mList.get(position).dutyFreeFlag == 1) {
			holder.is_zhiyou_img.setVisibility(View.VISIBLE);
		} else {
			holder.is_zhiyou_img.setVisibility(View.GONE);
		}
		if (this.isReal.equals("isReal")) {
			holder.share_pro.setText("分享可赚￥" + mList.get(position).earnings);
		} else {
			holder.share_pro.setText("分享最高赚￥" + mList.get(position).earnings);
		}
		holder.share_pro.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			 // isReal is read through the outer instance, and each tap sees the value set when the
			 // adapter was constructed.
			 if (TuishouProAdapter.this.isReal.equals("isReal")) {
					SharedPreferences.Editor editor = myProPre.edit();
					editor.putString("proData",  mList.get(itemPosition).goodInfo);
					editor.commit();
			        Intent  intent = new Intent(context,ShareTuishou.class);
					context.startActivity(intent);
			 } else {
				 // This branch requires the adapter's context to be a TuishouApply activity. Any
				 // other context makes this cast throw ClassCastException.
				 TuishouApply tuishouApply = (TuishouApply)context;
				 tuishouApply.showAlert();
			 }
			}
		});
				
		// Tags are cleared and the discount badge hidden up front, so only the price branches
		// below that explicitly show the badge make it visible.
		holder.pro_tags.removeAllViews();
		holder.discount_box.setVisibility(View.GONE);
		if (mList.get(position).promotionTags != null) {
			JSONArray newArr;
			// When there are more than three promotion tags, only indices 0 to 2 are copied into a
			// new array. For example, 5 tags give 3. Three or fewer tags are passed through
			// unchanged.
			if (mList.get(position).promotionTags.length() > 3) {
				newArr = new JSONArray();
				for (int i = 0; i < 3; i++) {
					try {
						newArr.put(i, mList.get(position).promotionTags.optJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				newArr = mList.get(position).promotionTags;
			}
			try {
				UiUtils.addTag(context, holder.pro_tags, newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (mList.get(position).stock == 0) {
			holder.no_stock_img.setVisibility(View.VISIBLE);
		} else {
			holder.no_stock_img.setVisibility(View.GONE);
		}
		// The strike-through set for limitBuyFlag 1 would otherwise stay on a reused row bound to
		// an item with another flag.
		holder.priceOrigin.getPaint().setFlags(0);
		// limitBuyFlag：1 显示划线原价，0 显示 b2c 原价及折扣，2 显示抢购价
		if (mList.get(position).limitBuyFlag == 1) {
			holder.priceOrigin.setVisibility(View.VISIBLE);
			// Each price is shown as the two parts returned by UiUtils.divide joined by a dot,
			// with the second part drawn smaller through nested small tags.
			holder.priceOrigin.setText(Html.fromHtml("原价<small><small>￥</small></small>"
					+ UiUtils.divide(mList.get(position).originalPrice)[0] + "."
					+ "<small><small>" + UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));
			holder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "."
					+ "<small><small>" + UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
			holder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.priceOrigin.setTextColor(0xff858585);
			holder.discount_box.setVisibility(View.VISIBLE);
			// The badge shows collect_price*10/originalPrice to one decimal. For example, a price
			// of 59 against 100 gives 590/100 = 5.9, shown as "5.9折".
			String middleDiscount = String.format("%.1f", mList.get(position).collect_price * 10 / mList.get(position).originalPrice);
			holder.discount_box.setText(middleDiscount+"折");
		} else if (mList.get(position).limitBuyFlag == 0) {
			// b2cOriginalPrice is a string that is parsed on each use, so a non-numeric value
			// throws NumberFormatException. A value of zero or below hides the original price and
			// the badge stays hidden.
			if (Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0) {
				holder.priceOrigin.setVisibility(View.GONE);
				holder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "."
						+ "<small><small>" + UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
			} else {
				String textPrice = "";
				// Only when copywritingEnable is 0 is copywritingText placed, followed by a space,
				// in front of the reference price.
				if (mList.get(position).copywritingEnable == 0) {
					textPrice = mList.get(position).copywritingText + " ";
				}
                holder.priceOrigin.setVisibility(View.VISIBLE);
                holder.priceOrigin.setText(Html.fromHtml(textPrice+" <small><small>￥</small></small>"
    					+ UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[0] + "."
    					+ "<small><small>" + UiUtils.divide(Double.parseDouble(mList.get(position).b2cOriginalPrice))[1] + "</small></small>"));
				holder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "."
						+ "<small><small>" + UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
				holder.discount_box.setVisibility(View.VISIBLE);
				// The discount is computed against the B2C reference price. For example, 80
				// against 200 gives 800/200 = 4.0, shown as "4.0折".
				String middleDiscount = String.format("%.1f", mList.get(position).collect_price * 10 / Double.parseDouble(mList.get(position).b2cOriginalPrice));
                holder.discount_box.setText(middleDiscount+"折");
				holder.priceOrigin.setTextColor(0xffef7600);
            }
        } else if (mList.get(position).limitBuyFlag == 2) {
			// For flag 2, priceOrigin shows originalPrice after a rush-price label in orange, and
			// the badge is set to GONE.
			holder.priceOrigin.setVisibility(View.VISIBLE);
			holder.priceOrigin.setText(Html.fromHtml("抢购价 <small><small>￥</small></small>"
					+ UiUtils.divide(mList.get(position).originalPrice)[0] + "."
					+ "<small><small>" + UiUtils.divide(mList.get(position).originalPrice)[1] + "</small></small>"));
			holder.price.setText(Html.fromHtml(UiUtils.divide(mList.get(position).collect_price)[0] + "."
					+ "<small><small>" + UiUtils.divide(mList.get(position).collect_price)[1] + "</small></small>"));
			holder.priceOrigin.setTextColor(0xffef7600);
			holder.discount_box.setVisibility(View.GONE);
			String middleDiscount = String.format("%.1f", mList.get(position).originalPrice * 10 / mList.get(position).collect_price);
			holder.discount_box.setText(middleDiscount+"折");
		}
		holder.introduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The analytics event receives the id, a category string, the title and the price
				// truncated by intValue. For example, 59.9 becomes 59. Only the title tap records
				// this event; the image tap below opens the same screen without it.
				double price = mList.get(itemPosition).collect_price;
				TCAgent.onViewItem(mList.get(itemPosition).goodinfoId+"","商品",mList.get(itemPosition).collect_title,((Double)price).intValue());
				Intent intent = new Intent(context, ProDetail.class);
				Bundle bundle = new Bundle();
				// goodinfoId is passed as a string under the "proData" extra, which has the same
				// key name as the preference used by the share button but carries the id rather
				// than goodInfo.
				bundle.putString("proData", mList.get(itemPosition).goodinfoId + "");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		holder.tradeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ProDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("proData", mList.get(itemPosition).goodinfoId + "");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		public ImageView tradeImg;
		public TextView introduce;
		public TagLayout pro_tags;
		public TextView price;
		public TextView discount_box;
		public TextView priceOrigin;
		public FrameLayout labelBox;
		public RelativeLayout is_zhiyou_img;
		public RelativeLayout no_stock_img;
		public TextView share_pro;
	}
}
