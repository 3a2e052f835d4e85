/*
 * Binds HomeNewsBean entries to home_protop_item rows. getView inflates a row only once and keeps
 * its child views in a ViewHolder stored as the row's tag, so a recycled row is rebound without
 * new lookups. Positions 0 to 9 show a product, built from a stack of label badges, an image
 * loaded by Picasso, a title and a price split around the decimal dot. Any later position hides
 * the product panel and shows only the look-more panel. The list passed to the constructor is kept
 * by reference, so getCount and getView read whatever the caller's list holds at that moment.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页的新品上市列表
 * 
 */
public class HomeAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing data shared with the caller; getCount, getItem and getView all index straight into
	 * it.
	 */
	private List<HomeNewsBean> mList;

	int layoutId;
	public static String[] URLS;

	public HomeAdapter(Context context, List<HomeNewsBean> data) {
		this.mContext = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// looked up once; otherwise the holder cached in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.home_protop_item, null);
			viewHolder.ivProImg = (ImageView) convertView
					.findViewById(R.id.homelist_pro_img);
			viewHolder.tvProTitle = (TextView) convertView
					.findViewById(R.id.homelist_pro_title);
			viewHolder.tvProPrice = (TextView) convertView
					.findViewById(R.id.homelist_pro_price);
			
			viewHolder.modelDItem = (LinearLayout)convertView.findViewById(R.id.modelDItem);
			viewHolder.lookMore = (LinearLayout)convertView.findViewById(R.id.lookMore);
			
			viewHolder.labelBox = (FrameLayout)convertView.findViewById(R.id.labelBox);
			
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Only the first ten positions render product content; from index 10 on, a row becomes the
		// look-more entry.
		if(position<10){
			JSONArray goodsLabels = mList.get(position).goodsLabels;
			// Clearing first matters because a recycled row still holds the badges of its previous
			// position, and without it labels would pile up.
			viewHolder.labelBox.removeAllViews();
			// Labels are added from last to first, and FrameLayout draws later children on top, so
			// the label at index 0 ends up drawn uppermost.
			for (int i = goodsLabels.length()-1; i >=0 ; i--) {
				JSONObject labelItem = goodsLabels.optJSONObject(i);
				
				View groupView = mInflater.inflate(R.layout.label_item, null);
				ImageView label_img = (ImageView) groupView.findViewById(R.id.label_img);
				TextView  zhiyoujia = (TextView) groupView.findViewById(R.id.zhiyoujia);
				
				// Only labelType 0 shows the price text beside its badge; any other type hides it.
				if(labelItem.optInt("labelType") == 0){
					zhiyoujia.setVisibility(View.VISIBLE);
					zhiyoujia.setText(Html.fromHtml("<small>" + labelItem.optString("priceB2COverseaVATTheir")+ "</small>"));
				}else{
					zhiyoujia.setVisibility(View.GONE);
				}
				Picasso.with(mContext)
				.load(labelItem.optString("labelImg"))
				.into(label_img);
				
				viewHolder.labelBox.addView(groupView);
			}
			
			// Both panels are set on every bind because a recycled row may last have been a
			// look-more row.
			viewHolder.lookMore.setVisibility(View.GONE);
			viewHolder.modelDItem.setVisibility(View.VISIBLE);
			viewHolder.ivProImg.setImageResource((R.drawable.xinpinremai));
			// 图片地址
			String url = mList.get(position).ModelDImgUrl;
			// Picasso shows the placeholder until the URL loads, replacing the drawable set just
			// above. The title and price that follow come from the same bean. The price is built
			// from the two parts UiUtils.divide returns: [0] goes before the dot and [1] after it
			// in smaller text.
			Picasso.with(mContext)
					.load(url)
					.placeholder(R.drawable.zheng_zhangwei)
					.into(viewHolder.ivProImg);
			// 标题
			viewHolder.tvProTitle.setText(mList.get(position).ModelDTitle);
			// 价格
			viewHolder.tvProPrice.setText(Html.fromHtml("<small>￥ </small>"
					+ UiUtils.divide(mList.get(position).ModelDPrice)[0]
					+ ".<small><small>"
					+ UiUtils.divide(mList.get(position).ModelDPrice)[1]
					+ "</small></small>"));
			
		}else{
			
			// Rows at position 10 and beyond only swap which panel is visible; no item data is
			// read for them.
			viewHolder.lookMore.setVisibility(View.VISIBLE);
			viewHolder.modelDItem.setVisibility(View.GONE);
			
		}


		return convertView;
	}

	/**
	 * Caches a row's child views so getView can rebind a recycled row without repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		public ImageView ivProImg; // 商品图片
		public TextView tvProTitle; // 商品标题
		public TextView tvProPrice; // 商品价格
		
		public LinearLayout modelDItem;
		public LinearLayout lookMore;
		
		public FrameLayout  labelBox;

	}

}
