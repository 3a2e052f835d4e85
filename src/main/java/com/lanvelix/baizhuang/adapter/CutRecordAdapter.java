package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CutRecordAdapter extends BaseAdapter
{

	Context context;
	private LayoutInflater mInflater;
	private List<CutBean> mList;
	/**
	 * Falls back to "" when no userId is stored, which then matches no record except one whose
	 * cutUserId is also "".
	 */
	private String userId = "";

	public CutRecordAdapter(Context context, List<CutBean> mList)
	{
		this.context = context;
		this.mList = mList;
		userId = context.getSharedPreferences(
				"userInfo", 0).getString(
				"userId", "");
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		final int itemPosition = position;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cut_order_detail_item,
					null);
			viewHolder.userImg = (CircleImageView) convertView
					.findViewById(R.id.userImg);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.userName);
			viewHolder.recordType = (TextView) convertView
					.findViewById(R.id.recordType);
			viewHolder.recordMoney = (TextView) convertView
					.findViewById(R.id.recordMoney);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.recordMoney.setText("砍掉" + mList.get(itemPosition).cutPrice
				+ "元");
		// Calls equals on cutUserId, so every record needs a non-null cutUserId. Order matters:
		// the "0" coupon case is checked before the own-user case.
		if (mList.get(itemPosition).cutUserId.equals("0"))
		{
			viewHolder.userName.setText("天降洪福砍价券");
			Picasso.with(context).load(R.drawable.tianjianghongfu)
					.placeholder(R.drawable.ic_morentouxiang)
					.into(viewHolder.userImg);
			viewHolder.recordType.setText("0元拿好货");
		}
		else if (userId.equals(mList.get(itemPosition).cutUserId))
		{
			// When user is null the name and avatar are not set, so a recycled row keeps the
			// previous record's name and picture.
			if (mList.get(itemPosition).user != null)
			{
				viewHolder.userName.setText(mList.get(itemPosition).user
						.optString("nickname"));
				Picasso.with(context)
						.load(mList.get(itemPosition).user.optString("image"))
						.placeholder(R.drawable.ic_morentouxiang)
						.into(viewHolder.userImg);
			}
			// The own-user and other-user branches differ only in this caption; name and avatar
			// come from the same JSON keys.
			viewHolder.recordType.setText("0元拿好货");
		}
		else
		{
			if (mList.get(itemPosition).user != null)
			{
				viewHolder.userName.setText(mList.get(itemPosition).user
						.optString("nickname"));
				Picasso.with(context)
						.load(mList.get(itemPosition).user.optString("image"))
						.placeholder(R.drawable.ic_morentouxiang)
						.into(viewHolder.userImg);
			}
			viewHolder.recordType.setText("分享给好友，好货免费拿");
		}

		return convertView;
	}

	private static class ViewHolder
	{
		public CircleImageView userImg;
		private TextView userName;
		private TextView recordType;
		private TextView recordMoney;
	}

}
