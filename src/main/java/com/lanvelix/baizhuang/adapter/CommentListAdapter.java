/*
 * Shows product comments in a list, one comment_list_item row per CommentListBean, reusing
 * recycled rows through a ViewHolder stored as the row's tag. getView fills each row in turn: the
 * avatar (a built-in drawable or a Picasso load), the user name, the first word of the create
 * time, the content and the star rating. It then gives the row's image grid a fresh
 * ProDetailRealPicAdapter built from that comment's commentImages JSON array.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CommentListBean;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;// 布局装载器对象
	private List<CommentListBean> mList;// 数据
	private Context mContext;

	/**
	 * Holds the child views of one inflated row, so findViewById runs once per inflation and not
	 * on every bind.
	 */
	private static class ViewHolder {
		private TextView username; // 用户名
		private CircleImageView headPortrait; // 头像
		private TextView createTime; // 评论时间
		private TextView content; // 评论内容
		private RatingBar com_star; // 星星
		private WrapGridView proDetail_pic_list; // 图片列表
	}

	/**
	 * Keeps the given list reference itself, so getCount and getView always read that same list.
	 */
	public CommentListAdapter(Context context, List<CommentListBean> comments,
							  ListView goodListView) {
		mList = comments;
		mInflater = LayoutInflater.from(context);
		mContext = context;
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated and its holder built only when the list has no recycled view to offer;
		// otherwise the holder saved as the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			viewHolder.username = (TextView) convertView
					.findViewById(R.id.userName);
			viewHolder.headPortrait = (CircleImageView) convertView
					.findViewById(R.id.userHeadImg);
			viewHolder.createTime = (TextView) convertView
					.findViewById(R.id.comment_time);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.comment_content);
			viewHolder.com_star = (RatingBar) convertView
					.findViewById(R.id.com_star);

			// 真实图
			viewHolder.proDetail_pic_list = (WrapGridView) convertView
					.findViewById(R.id.proDetail_pic_list);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView
					.getTag();
		}
		String url = mList.get(position).headPortrait;
		// The literal strings "none" and "null" and an empty url all show the default avatar. Any
		// other value goes to Picasso, which shows a placeholder until the image loads.
		if (url.equals("none")||url.equals("null")||url.equals("")){
			viewHolder.headPortrait.setImageResource(R.drawable.morentouxiang2);
		}else {
			Picasso.with(mContext).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.headPortrait);
		}

		viewHolder.username.setText(mList.get(position).username);// 用户名赋值
		// Keeps only the text before the first space, so a "date time" value shows just its date
		// part.
		viewHolder.createTime.setText(mList.get(position).createTime
				.split(" ")[0]);// 评论时间
		viewHolder.content.setText(mList.get(position).content);// 评论内容
		// Divides the stored score by 20, so a score of 80 shows 4 stars.
		viewHolder.com_star.setRating(mList.get(position).stars / 20);

		// 商品评论真实图
		// 商品评论真实图数据列表
		List<HomeNewsBean> realPhotoList = new ArrayList<HomeNewsBean>();
		// 商品评论真实图适配器
		ProDetailRealPicAdapter adapterRealPic;
		HomeNewsBean newsBean;
		// Builds one HomeNewsBean per entry in the comment's image array, taking the entry's
		// "image" string; optString gives an empty string when that key is missing.
		for (int i = 0; i < mList.get(position).commentImages.length(); i++) {
			newsBean = new HomeNewsBean();
			newsBean.proDetailRealImgUrl = mList.get(position).commentImages
					.optJSONObject(i).optString("image");
			realPhotoList.add(newsBean);
		}

		// A new adapter is set on every bind because a recycled row may now hold a different
		// comment, whose images must replace the old ones.
		adapterRealPic = new ProDetailRealPicAdapter(mContext, realPhotoList);
		viewHolder.proDetail_pic_list.setAdapter(adapterRealPic);

		return convertView;
	}
}
