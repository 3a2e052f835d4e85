/*
 * Binds HomeNewsBean entries to a horizontal row list in which every position but the last is a
 * news item and the last is a more-news entry. getView inflates home_news_item for ordinary
 * positions and home_news_more for the last, and caches the views in a ViewHolder tag. Clicking a
 * news item opens ZiXunDetail with that entry's ModelDId. Clicking the last entry opens
 * ReMaiNewsList with the templateId given to the constructor. Because the last position acts as a
 * sentinel, none of its bean's fields are shown.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.ui.ReMaiNewsList;
import com.lanvelix.baizhuang.ui.ZiXunDetail;
import com.lanvelix.baizhuang.utils.HorizontalScrollview;
import com.lanvelix.baizhuang.utils.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 首页的热卖新闻列表
 * 
 */
public class HomeNewsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<HomeNewsBean> mList;
	/**
	 * Passed unchanged as the zixun_template_id extra when the last row is clicked.
	 */
	private int templateId;
	int layoutId;
	
	
	public static String[] URLS;

	public HomeNewsAdapter(Context context, List<HomeNewsBean> data,
			HorizontalScrollview listView,int templateId) {
		this.mContext = context;
		this.templateId = templateId;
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

		if (convertView == null) {
			viewHolder = new ViewHolder();
			
			// The layout is chosen by position when the row is first created: only the last index
			// gets the more-news layout, and only that layout's fields are filled in the holder.
			if(position!=mList.size()-1){
				convertView = mInflater.inflate(R.layout.home_news_item, null);
				viewHolder.newsImg = (RoundImageView) convertView
						.findViewById(R.id.newsImg);
				viewHolder.newsTitle = (TextView) convertView
						.findViewById(R.id.newsTitle);

				viewHolder.modelNewsItem = (RelativeLayout) convertView
						.findViewById(R.id.modelNewsItem);
			}else{
				convertView = mInflater
						.inflate(R.layout.home_news_more, null);
				viewHolder.moreNews = (RelativeLayout) convertView
						.findViewById(R.id.moreNews);
			}
			
			
			
			convertView.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Copied into a final local so the click listener created below can read it.
		final int index = position;
		
		// With five beans, positions 0 to 3 bind an image, a title and a detail click, while
		// position 4 gets only the more-news click.
		if (index != mList.size() - 1) {
			// 图片地址
			String url = mList.get(position).ModelDImgUrl;
			Picasso.with(mContext)
			.load(url)
			.placeholder(R.drawable.zheng_zhangwei)
		    .into(viewHolder.newsImg);
			// 标题
			viewHolder.newsTitle.setText(mList.get(position).ModelDTitle);

			// A new listener replaces the old one on each bind, so a recycled row opens the detail
			// page for the position it currently shows.
			viewHolder.modelNewsItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/**
					 * 跳转到资讯详情页面
					 */
					Intent intent = new Intent(mContext, ZiXunDetail.class);
					intent.putExtra("zixun_id", mList.get(index).ModelDId);
				    mContext.startActivity(intent);
				}
			});
			
		} else {
			
			
			viewHolder.moreNews.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {

					/**
					 * 跳转到更多资讯页面
					 */
					Intent intent = new Intent(mContext,
							ReMaiNewsList.class);
					intent.putExtra("zixun_template_id", templateId);
					mContext.startActivity(intent);
				}
			});
		}

		return convertView;
	}

	/**
	 * Holds the views of either layout; only the fields of the layout inflated for that row are
	 * set, and the rest stay null.
	 */
	class ViewHolder {

		public RoundImageView newsImg;
		public TextView newsTitle;
		public RelativeLayout modelNewsItem;
		public RelativeLayout moreNews;
	}

}
