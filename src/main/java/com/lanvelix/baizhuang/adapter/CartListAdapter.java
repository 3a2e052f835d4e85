/*
 * Fills one cart group's product rows in a list view and forwards row taps to a caller-supplied
 * Callback. addList hands the adapter a shared list of BuyCartBean items plus the group's parent
 * index and optional promotion data, and getView then draws each row from those three values.
 * Every clickable view in a row carries view tags (parent index, row index, operation kind, goods
 * id) so the single onClick, and the Callback it delegates to, can tell which item and which
 * action was tapped. A tap on the image opens the product detail screen directly.
 */
package com.lanvelix.baizhuang.adapter;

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
import com.lanvelix.baizhuang.bean.BuyCartBean;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.Callback;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.lanvelix.baizhuang.utils.TwoZero;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

/**
 * The adapter is its own click listener, so one onClick serves every row and reads its context
 * from view tags rather than from captured variables.
 */
public class CartListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Built once from the constructor's context and reused to inflate every new row.
	 */
	private LayoutInflater mInflater;

	Context context;
	/**
	 * Receives selection, promotion-change and quantity-change taps; onClick assumes it is
	 * non-null.
	 */
	private Callback mCallback;


	public CartListAdapter(Context con, Callback callback) {
		context = con;
		mInflater = LayoutInflater.from(context);
		mCallback = callback;
	}
	
	private List<BuyCartBean> mList;
	/**
	 * Index of this group within the enclosing list, copied onto every clickable view so the
	 * callback can find both levels.
	 */
	private int parentPosition;
	private JSONObject promotionCart;
	/**
	 * Replaces the list by reference rather than copying it; it must be called before the list is
	 * shown, because getCount reads mList directly. A null promotionCart changes how gift rows are
	 * drawn.
	 */
	public void addList(List<BuyCartBean> buycartBean, int parentPosition,
			JSONObject promotionCart) {
		mList = buycartBean;
		this.parentPosition = parentPosition;
		this.promotionCart = promotionCart;

	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int i) {
		return mList.get(i);
	}

	/**
	 * The row position doubles as the id, so ids are only stable until the list changes.
	 */
	public long getItemId(int i) {
		return i;
	}

	/**
	 * Each row is drawn top to bottom, and several later blocks overwrite visibility set by
	 * earlier ones, so the order of the blocks decides the final look.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Recycled rows reuse their ViewHolder, so every branch below must set each view state
		// explicitly or stale values from another item remain.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cart_item, null);
			viewHolder.proImg = (ImageView) convertView
					.findViewById(R.id.cart_pro_img);
			viewHolder.cart_sel_pro = (ImageView) convertView
					.findViewById(R.id.cart_sel_pro);
			viewHolder.cart_sel_pro_box = (LinearLayout) convertView
					.findViewById(R.id.cart_sel_pro_box);
			viewHolder.cart_pro_tax = (TextView) convertView
					.findViewById(R.id.cart_pro_tax);
			
			viewHolder.is_zhiyou_img = (ImageView) convertView
					.findViewById(R.id.is_zhiyou_img);
			viewHolder.cartNoStockImg = (ImageView) convertView
					.findViewById(R.id.cartNoStockImg);
			viewHolder.proTitle = (TagAndTextView) convertView
					.findViewById(R.id.cart_pro_title);
			viewHolder.proPrice = (TextView) convertView
					.findViewById(R.id.cart_pro_price);
			viewHolder.proQuantity = (TextView) convertView
					.findViewById(R.id.cart_numIn);

			viewHolder.cart_tag_box = (RelativeLayout) convertView
					.findViewById(R.id.cart_tag_box);
			viewHolder.cartControllerBg = (LinearLayout) convertView
					.findViewById(R.id.cartControllerBg);
			
			viewHolder.cart_act_tag_name = (TextView) convertView
					.findViewById(R.id.cart_act_tag_name);
			viewHolder.cart_act_tag_change = (TextView) convertView
					.findViewById(R.id.cart_act_tag_change);
			viewHolder.cart_act_tag_desc = (TextView) convertView
					.findViewById(R.id.cart_act_tag_desc);
			viewHolder.cartNumAdd = convertView.findViewById(R.id.cartNumAdd);
			viewHolder.cartNumDec = convertView.findViewById(R.id.cartNumDec);
			// The holder is stored on the row itself so later calls can skip the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final String url = mList.get(position).proUrl;
		if (mList.get(position).isSeled) {
			viewHolder.cart_sel_pro.setImageResource(R.drawable.address_gou_sel);
		} else {
			viewHolder.cart_sel_pro
					.setImageResource(R.drawable.address_gou_nor);
		}
		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.proImg);
		// The goods id, price and title ride on the image's tags; onClick reads only the goods id.
		viewHolder.proImg.setOnClickListener(this);
		viewHolder.proImg.setTag(R.id.tag_cartGoodsId,
				mList.get(position).goodsId);
		viewHolder.proImg
				.setTag(R.id.tag_cartPrice, mList.get(position).proPrice);
		viewHolder.proImg
				.setTag(R.id.tag_cartTitle, mList.get(position).proTitle);

		// Either limit flag puts a tag built from limitQty before the title, e.g. limitQty 2 gives
		// a tag containing 2.
		if (mList.get(position).limitBuyFlag == 1
				|| mList.get(position).limitFlag == 1) {
			viewHolder.proTitle
					.setTagsBackgroundStyle(R.drawable.shape_textview_tags_bg);
			viewHolder.proTitle.setSingleTagAndContent("限购"
					+ mList.get(position).limitQty + "件", " "
					+ mList.get(position).proTitle);
			// A begin time later than the current time replaces the limit tag with an empty tag on
			// the blue style.
			if (mList.get(position).beginTime > mList.get(position).nowTime) {
				viewHolder.proTitle
						.setTagsBackgroundStyle(R.drawable.shape_textview_tags_blue_bg);
				viewHolder.proTitle.setSingleTagAndContent("",
						mList.get(position).proTitle);
			}
		} else {
			viewHolder.proTitle
					.setTagsBackgroundStyle(R.drawable.shape_textview_tags_bg);
			viewHolder.proTitle.setSingleTagAndContent("",
					mList.get(position).proTitle);
		}
		// A quantity of one or less gets a different control background from larger quantities.
		if (mList.get(position).proQuantity <= 1) {
			viewHolder.cartControllerBg
					.setBackgroundResource(R.drawable.detail_quantity_con);
		} else {
			viewHolder.cartControllerBg
					.setBackgroundResource(R.drawable.detail_quantity_control);
		}
		// 超卖
		if (mList.get(position).stock < mList.get(position).proQuantity) {
			// Reached when stock is below the quantity. With stock 2 and quantity 3 the controls
			// stay visible with the shortage image. With stock 0 they are hidden and the sold-out
			// image is shown.
			viewHolder.cartNoStockImg.setVisibility(View.VISIBLE);
			viewHolder.cartNoStockImg.setImageResource(R.drawable.kucunbuzu);
			if (mList.get(position).stock <= 0) {
				viewHolder.cartControllerBg.setVisibility(View.GONE);
				viewHolder.cartNoStockImg.setImageResource(R.drawable.qiangguangle2);
			}else {
				viewHolder.cartControllerBg.setVisibility(View.VISIBLE);
			}

		} else {
			// Enough stock hides the badge, but the image is still reset so a recycled row starts
			// clean.
			viewHolder.cartNoStockImg.setImageResource(R.drawable.qiangguangle2);
			viewHolder.cartNoStockImg.setVisibility(View.GONE);
			viewHolder.cartControllerBg.setVisibility(View.VISIBLE);
		}

		// 右侧标签
		if (mList.get(position).promotionTags.length() >= 1) {
			// Tag names are joined with a trailing separator, e.g. tags "A" and "B" give "A;B;".
			viewHolder.cart_tag_box.setVisibility(View.VISIBLE);
			viewHolder.cart_act_tag_name.setText("优惠");
			String tagNames = "";
			for (int i = 0; i < mList.get(position).promotionTags.length(); i++) {
				tagNames += mList.get(position).promotionTags.optJSONObject(i)
						.optString("tagName") + ";";
			}
			viewHolder.cart_act_tag_desc.setText(tagNames);
		} else {
			viewHolder.cart_tag_box.setVisibility(View.GONE);
		}

		// A drop flag forces the sold-out badge on, even when the stock check above hid it.
		if (mList.get(position).dropFlag == 1) {
			viewHolder.cartNoStockImg.setVisibility(View.VISIBLE);
			viewHolder.cartNoStockImg.setImageResource(R.drawable.qiangguangle2);
		}
		// 是否显示支邮
		if (mList.get(position).overseaFlag == 1) {
			viewHolder.is_zhiyou_img.setVisibility(View.GONE);
		} else {
			viewHolder.is_zhiyou_img.setVisibility(View.GONE);
		}

		// cart_pro_tax
		if (mList.get(position).tax == 0.0) {
			// A tax of exactly zero shows the tax-included note in red; -1 hides the line
			// entirely.
			viewHolder.cart_pro_tax.setVisibility(View.VISIBLE);
			viewHolder.cart_pro_tax.setText("商品已包税");
			viewHolder.cart_pro_tax.setTextColor(0xffe31436);
		} else if (mList.get(position).tax == -1) {
			viewHolder.cart_pro_tax.setVisibility(View.GONE);
		} else {
			viewHolder.cart_pro_tax.setVisibility(View.VISIBLE);
			// Any other tax is per unit and is multiplied by the quantity, e.g. 1.5 × 4 = 6.0,
			// then formatted by TwoZero.
			TwoZero twoZero = new TwoZero(mList.get(position).tax
					* mList.get(position).proQuantity);
			viewHolder.cart_pro_tax
					.setText("预估税费：￥" + twoZero.SaveTwoZero());
			viewHolder.cart_pro_tax.setTextColor(0xff989898);
		}

		// 赠品标签
		if (mList.get(position).giftFlag == 1) {
			// Gift rows come after the promotion-tag block and override it. Without promotion data
			// the tag box is hidden. With it, the gift notice replaces the tags and the quantity
			// controls are hidden.
			if (promotionCart == null) {
				viewHolder.cart_tag_box.setVisibility(View.GONE);
				viewHolder.cartControllerBg.setVisibility(View.VISIBLE);
			} else {
				viewHolder.cart_act_tag_name.setText("赠品");
				viewHolder.cart_act_tag_desc.setText("超出活动赠送数量后将按商品原价计费");
				viewHolder.cart_tag_box.setVisibility(View.VISIBLE);
				viewHolder.cartControllerBg.setVisibility(View.GONE);
			}

		}

		// 选中商品
		viewHolder.cart_sel_pro_box.setOnClickListener(this);
		// Both indexes are stored so the callback can locate the item as mList-level position
		// inside the parent group.
		viewHolder.cart_sel_pro_box.setTag(R.id.tag_cartPositionParent,
				parentPosition);
		viewHolder.cart_sel_pro_box.setTag(R.id.tag_cartPosition, position);
		// 改变营销活动
		viewHolder.cart_act_tag_change.setOnClickListener(this);
		viewHolder.cart_act_tag_change.setTag(R.id.tag_cartPositionParent,
				parentPosition);
		viewHolder.cart_act_tag_change.setTag(R.id.tag_cartPosition, position);
		// 加
		viewHolder.cartNumAdd.setOnClickListener(this);
		// Add, decrease and direct input all go to cartNumChange, so the operation tag is what
		// tells them apart.
		viewHolder.cartNumAdd.setTag(R.id.tag_cartOpWay, "add");
		viewHolder.cartNumAdd.setTag(R.id.tag_cartPositionParent, parentPosition);
		viewHolder.cartNumAdd.setTag(R.id.tag_cartPosition, position);
		// 减
		viewHolder.cartNumDec.setOnClickListener(this);
		viewHolder.cartNumDec.setTag(R.id.tag_cartOpWay, "dec");
		viewHolder.cartNumDec.setTag(R.id.tag_cartPositionParent, parentPosition);
		viewHolder.cartNumDec.setTag(R.id.tag_cartPosition, position);
		// 输入
		viewHolder.proQuantity.setOnClickListener(this);
		viewHolder.proQuantity.setTag(R.id.tag_cartOpWay, "input");
		viewHolder.proQuantity.setTag(R.id.tag_cartPositionParent, parentPosition);
		viewHolder.proQuantity.setTag(R.id.tag_cartPosition, position);

		// 设置价格
		viewHolder.proPrice.setText("￥" + mList.get(position).proPrice);
		// The quantity is turned into a String first, because TextView.setText(int) would treat
		// the number as a resource id.
		viewHolder.proQuantity.setText("" + mList.get(position).proQuantity);

		return convertView;
	}

	/**
	 * Caches a row's child views. The views are looked up once per inflated row and then reused on
	 * every rebind.
	 */
	private class ViewHolder {
		private RelativeLayout cart_tag_box;
		private TextView cart_act_tag_name;
		private TextView cart_act_tag_change;
		private TextView cart_act_tag_desc;
		private TextView cart_pro_tax;
		private TagAndTextView proTitle;
		private ImageView proImg;
		private TextView proPrice;

		private LinearLayout cartControllerBg;

		private View cartNumDec;
		private TextView proQuantity;
		private View cartNumAdd;
		private ImageView cartNoStockImg;
		private LinearLayout cart_sel_pro_box;
		private ImageView cart_sel_pro;
		private ImageView is_zhiyou_img;
		private LinearLayout no_stock_cart_bg;

	}

	/**
	 * Dispatches on the tapped view's id. Only the product image is handled here; every other
	 * action goes to the Callback with the view, whose tags carry the positions.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.cart_pro_img:
			Intent proDetailIntent = new Intent(context, ProDetail.class);
			Bundle bundle = new Bundle();
			// The goods id is passed as a string, so a missing tag arrives as the text "null".
			bundle.putString("proData", "" + v.getTag(R.id.tag_cartGoodsId));
			proDetailIntent.putExtras(bundle);
			context.startActivity(proDetailIntent);

			break;
		case R.id.cart_sel_pro_box:
			mCallback.click(v);
			break;
		
		case R.id.cart_act_tag_change:
			mCallback.changePromotion(v);
			break;
		case R.id.cartNumAdd:
			mCallback.cartNumChange(v);
			break;
		case R.id.cartNumDec:
			mCallback.cartNumChange(v);
			break;
		case R.id.cart_numIn:
			mCallback.cartNumChange(v);
			break;
		}

	}
}
