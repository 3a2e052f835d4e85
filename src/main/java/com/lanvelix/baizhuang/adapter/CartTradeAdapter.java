/*
 * Binds a list of SearchBean products to rows of search_result_item for a list view, reusing each
 * row's looked-up child views through a ViewHolder. For each row, getView rebuilds the label
 * overlay and promotion tags, picks one of three price layouts from limitBuyFlag, then loads the
 * product image and, if clicks are enabled, opens ProDetail with the trade id. isCanClick is the
 * only state besides the list; setItemBg changes it, and getView reads it on every bind. mList is
 * the caller's list object, so the row count and contents follow that list.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartTradeAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<SearchBean> mList;
	/**
	 * Starts true; only setItemBg changes it.
	 */
	private Boolean isCanClick = true;

	public CartTradeAdapter(Context context, List<SearchBean> data) {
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
		// The id is the position itself, so it does not stay with an item when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final int itemPosition = position;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent drops any layout params declared on the layout's root.
			convertView = mInflater.inflate(R.layout.search_result_item, null);
			viewHolder.countryImg = (ImageView) convertView
					.findViewById(R.id.countryImg);
			viewHolder.countryName = (TextView) convertView
					.findViewById(R.id.countryName);
			viewHolder.tradeImg = (ImageView) convertView
					.findViewById(R.id.search_result_img);
			viewHolder.introduce = (TextView) convertView
					.findViewById(R.id.search_result_introduce);
			viewHolder.discount_box = (TextView) convertView
					.findViewById(R.id.discount_box);
			viewHolder.tradeCart = (ImageView) convertView
					.findViewById(R.id.search_result_cart);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.search_result_price);
			viewHolder.priceOrigin = (TextView) convertView
					.findViewById(R.id.search_result_price_new);
			viewHolder.pro_tags = (TagLayout) convertView
					.findViewById(R.id.pro_tags);
			viewHolder.bg_box = (LinearLayout) convertView
					.findViewById(R.id.result_item_bg);
			viewHolder.search_no_stock_img = (RelativeLayout) convertView
					.findViewById(R.id.search_no_stock_img);

			viewHolder.search_is_zhiyou_img = (RelativeLayout) convertView
					.findViewById(R.id.search_is_zhiyou_img);
			viewHolder.labelBox = (FrameLayout) convertView
					.findViewById(R.id.labelBox);
			// The holder rides on the view, so a recycled row skips every findViewById call.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// goodsLabels must be non-null. The loop walks backwards, so in the FrameLayout the first
		// label is added last and drawn on top: for labels [A, B], B is added first and A covers
		// it.
		JSONArray goodsLabels = mList.get(position).goodsLabels;
		// Recycled rows still hold the previous item's labels, so they are cleared before the new
		// ones are added.
		viewHolder.labelBox.removeAllViews();
		for (int i = goodsLabels.length() - 1; i >= 0; i--) {
			JSONObject labelItem = goodsLabels.optJSONObject(i);
			View groupView = mInflater.inflate(R.layout.label_item, null);
			ImageView label_img = (ImageView) groupView
					.findViewById(R.id.label_img);
			TextView zhiyoujia = (TextView) groupView
					.findViewById(R.id.zhiyoujia);
			// optInt returns 0 for a missing key, so a label without labelType also shows the HTML
			// price text.
			if (labelItem.optInt("labelType") == 0) {
				zhiyoujia.setVisibility(View.VISIBLE);
				zhiyoujia.setTextSize(14);
				zhiyoujia
						.setText(Html.fromHtml(labelItem
								.optString("priceB2COverseaVATTheir")));
			} else {
				zhiyoujia.setVisibility(View.GONE);
			}
			Picasso.with(context).load(labelItem.optString("labelImg"))
					.into(label_img);
			viewHolder.labelBox.addView(groupView);
		}

		if (mList.get(position).country != null) {
			viewHolder.countryName.setText(mList.get(position).country
					.optString("cnName") + "品牌");
			Picasso.with(context)
					.load(mList.get(position).country.optString("logo"))
					.into(viewHolder.countryImg);
		}
		// Tags are cleared because the row may be recycled. The cart icon is hidden here; later
		// branches only change its image, not its visibility.
		viewHolder.pro_tags.removeAllViews();
		viewHolder.tradeCart.setVisibility(View.GONE);
		if (mList.get(position).promotionTags != null) {
			JSONArray newArr;
			// Only the first three tags are kept. For five tags, indices 0 to 2 are copied into a
			// new array, and a put failure is only logged.
			if (mList.get(position).promotionTags.length() > 3) {
				newArr = new JSONArray();
				for (int i = 0; i < 3; i++) {
					try {
						newArr.put(i, mList.get(position).promotionTags
								.optJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				newArr = mList.get(position).promotionTags;
			}
			try {
				UiUtils.addTag(context, viewHolder.pro_tags, newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (mList.get(position).dutyFreeFlag == 1) {
			viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
		} else {
			viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
		}
		// setFlags(0) clears every paint flag, including the strike-through that a limit-buy row
		// may have left on a recycled view. The discount box is then hidden by default.
		viewHolder.priceOrigin.getPaint().setFlags(0);
		viewHolder.discount_box.setVisibility(View.GONE);
		// 限时购
		if (mList.get(position).limitBuyFlag == 1) {
			// Limit-buy layout: the two parts from UiUtils.divide are joined with a dot, with the
			// second part in double-small HTML, and the original price is shown struck through in
			// grey.
			viewHolder.priceOrigin.setVisibility(View.VISIBLE);
			viewHolder.priceOrigin
					.setText(Html
							.fromHtml("原价"
									+ "<small><small>￥</small></small>"
									+ UiUtils
											.divide(mList.get(position).originalPrice)[0]
									+ "."
									+ "<small><small>"
									+ UiUtils
											.divide(mList.get(position).originalPrice)[1]
									+ "</small></small>"));
			viewHolder.price.setText(Html
					.fromHtml(UiUtils.divide(mList.get(position).price)[0]
							+ "."
							+ "<small><small>"
							+ UiUtils.divide(mList.get(position).price)[1]
							+ "</small></small>"));
			viewHolder.priceOrigin.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.priceOrigin.setTextColor(0xff858585);
			// 折扣显示
			viewHolder.discount_box.setVisibility(View.VISIBLE);
			// The discount is price × 10 / originalPrice to one decimal. For price 68 and
			// originalPrice 98, 680 / 98 = 6.938, which shows as "6.9折".
			viewHolder.discount_box.setText(String.format(
					"%.1f",
					(mList.get(position).price * 10)
							/ mList.get(position).originalPrice)
					+ "折");
			// An item with no stock or a dropFlag of 1 shows the sold-out overlay.
			if (mList.get(itemPosition).stock == 0
					|| mList.get(itemPosition).dropFlag == 1) {
				viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			} else {
				viewHolder.search_no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
			}
		} else if (mList.get(position).limitBuyFlag == 0) {
			// 非限时购
			String textPrice = "";
			// textPrice is only used when b2cOriginalPrice is above zero, as a prefix before the
			// original price.
			if (mList.get(position).copywritingEnable == 0) {
				textPrice = mList.get(position).copywritingText + " ";
			}
			// b2cOriginalPrice is a string. parseDouble throws on null or non-numeric text, and
			// nothing here catches it. A value of 0 or below shows only the current price.
			if (Double.parseDouble(mList.get(position).b2cOriginalPrice) <= 0) {
				viewHolder.priceOrigin.setVisibility(View.GONE);
				viewHolder.price.setText(Html
						.fromHtml(UiUtils.divide(mList.get(position).price)[0]
								+ "."
								+ "<small><small>"
								+ UiUtils.divide(mList.get(position).price)[1]
								+ "</small></small>"));
			} else {
				viewHolder.priceOrigin.setVisibility(View.VISIBLE);
				viewHolder.priceOrigin
						.setText(Html
								.fromHtml(textPrice
										+ " <small><small>￥</small></small>"
										+ UiUtils
												.divide(Double
														.parseDouble(mList
																.get(position).b2cOriginalPrice))[0]
										+ "."
										+ "<small><small>"
										+ UiUtils
												.divide(Double
														.parseDouble(mList
																.get(position).b2cOriginalPrice))[1]
										+ "</small></small>"));

				viewHolder.price.setText(Html
						.fromHtml(UiUtils.divide(mList.get(position).price)[0]
								+ "."
								+ "<small><small>"
								+ UiUtils.divide(mList.get(position).price)[1]
								+ "</small></small>"));
				// 折扣显示
				viewHolder.discount_box.setVisibility(View.VISIBLE);
				// The discount is measured against b2cOriginalPrice. For price 80 and a
				// b2cOriginalPrice of "100", 800 / 100 gives "8.0折".
				viewHolder
						.discount_box
						.setText(String
								.format("%.1f", (mList.get(position).price * 10)
										/ (Double.parseDouble(mList
												.get(position).b2cOriginalPrice)))
								+ "折");
				// This original price is shown in orange without strike-through, since the flags
				// were cleared earlier in this bind.
				viewHolder.priceOrigin.setTextColor(0xfff3a147);
			}
			if (mList.get(itemPosition).stock == 0
					|| mList.get(itemPosition).dropFlag == 1) {
				viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
			} else {
				viewHolder.search_no_stock_img.setVisibility(View.GONE);
				viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
			}
		} else if (mList.get(position).limitBuyFlag == 2) {
			// Flag 2 labels originalPrice as "抢购价" and, unlike the other two branches, never shows
			// the sold-out overlay. Any other limitBuyFlag value runs no branch, so the price
			// views keep whatever the reused row last held.
			viewHolder.priceOrigin.setVisibility(View.VISIBLE);
			viewHolder.priceOrigin
					.setText(Html
							.fromHtml("抢购价 "
									+ "<small><small>￥</small></small>"
									+ UiUtils
											.divide(mList.get(position).originalPrice)[0]
									+ "."
									+ "<small><small>"
									+ UiUtils
											.divide(mList.get(position).originalPrice)[1]
									+ "</small></small>"));
			viewHolder.price.setText(Html
					.fromHtml(UiUtils.divide(mList.get(position).price)[0]
							+ "."
							+ "<small><small>"
							+ UiUtils.divide(mList.get(position).price)[1]
							+ "</small></small>"));
			// 折扣显示
			viewHolder.discount_box.setVisibility(View.GONE);
			// The text divides originalPrice by price, the reverse of the other branches, but the
			// box is GONE, so it is not displayed.
			viewHolder
					.discount_box
					.setText(String
							.format("%.1f",
									(mList.get(position).originalPrice * 10)
											/ mList.get(position).price)
							+ "折");
			viewHolder.priceOrigin.setTextColor(0xffef7600);
			viewHolder.search_no_stock_img.setVisibility(View.GONE);
			viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
		}
		// The local drawable is set first; Picasso then shows its own placeholder until the URL
		// image arrives.
		viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
		String url = mList.get(position).tradeImg;
		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.tradeImg);
		viewHolder.introduce.setText(mList.get(position).tradeTitle);
		// Clickable rows get the press-state background and a listener. Otherwise the background
		// is plain white.
		if (isCanClick) {
			viewHolder.bg_box.setBackgroundResource(R.drawable.item_click_bg);
			viewHolder.bg_box.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// itemPosition is final so the listener captures the position of this binding,
					// not of a later reuse of the view.
					double price = mList.get(itemPosition).price;
					// Reports the view to TCAgent with the id as a string and the price truncated
					// to an int, so 99.9 becomes 99.
					TCAgent.onViewItem(mList.get(itemPosition).trade_id + "", "商品",
							mList.get(itemPosition).tradeTitle,
							new Double(price).intValue());
					Intent intent = new Intent(context, ProDetail.class);
					Bundle bundle = new Bundle();
					// ProDetail gets only the trade id, as a string under "proData".
					bundle.putString("proData", mList.get(itemPosition).trade_id + "");
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		} else {
			viewHolder.bg_box.setBackgroundColor(0xffffffff);
		}

		return convertView;
	}

	/**
	 * Holds one row's child views so that rebinding only sets their contents.
	 */
	private static class ViewHolder {
		public TextView introduce;
		public ImageView tradeImg;
		public ImageView tradeCart;
		public TextView price;
		public TextView priceOrigin;
		public TextView discount_box;
		public LinearLayout bg_box;
		public TagLayout pro_tags;
		public RelativeLayout search_no_stock_img;
		public RelativeLayout search_is_zhiyou_img;
		public ImageView countryImg;
		public TextView countryName;
		public FrameLayout labelBox;
	}

	/**
	 * Because only getView reads the flag, rows already on screen change only when they are next
	 * bound.
	 */
	public void setItemBg(Boolean canClick) {
		isCanClick = canClick;
	}
}
