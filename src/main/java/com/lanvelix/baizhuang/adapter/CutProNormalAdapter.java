package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.ui.CutProDetail;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CutProNormalAdapter extends BaseAdapter
{

	Context context;
	private LayoutInflater mInflater;
	private List<CutBean> mList;
	/**
	 * Activity-level id from the constructor, forwarded unchanged with every product opened from
	 * this list.
	 */
	private String cutPriceId = "";

	public CutProNormalAdapter(Context context, List<CutBean> mList,
			String cutPriceId)
	{
		this.context = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
		this.cutPriceId = cutPriceId;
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
			convertView = mInflater.inflate(R.layout.cut_normal_item, null);
			viewHolder.tradeImg = (ImageView) convertView
					.findViewById(R.id.my_collect_img);
			viewHolder.trade_title = (TextView) convertView
					.findViewById(R.id.trade_title);
			viewHolder.toDetail = (LinearLayout) convertView
					.findViewById(R.id.toDetail);
			viewHolder.hasSend = (TextView) convertView
					.findViewById(R.id.hasSend);
			viewHolder.songwan = (ImageView) convertView
					.findViewById(R.id.songwan);
			viewHolder.getBtn = (TextView) convertView
					.findViewById(R.id.getBtn);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Picasso.with(context).load(mList.get(position).imgpath)
				.placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.tradeImg);
		viewHolder.trade_title.setText(mList.get(itemPosition).title);
		viewHolder.hasSend.setText(Html.fromHtml("已经送出"
				+ "<big>"
				+ mList.get(itemPosition).saveNum
				+ "</big>"
				+ "件"));
		// Start not clickable with an empty toast; only state "1" below turns clicking on.
		boolean canClick = false;
		String toastText = "";
		viewHolder.songwan.setVisibility(View.GONE);
		// States "0", "2", "3" and "4" each set their own toast text; a value outside "0"–"4" sets
		// neither button text nor background, so a recycled row keeps the button look from its
		// previous item.
		switch (mList.get(position).joinActivite)
		{
			case "0":
				toastText = "活动未开始";
				viewHolder.getBtn.setText("即将开始");
				viewHolder.getBtn.setBackgroundResource(R.drawable.red_btn_13);
				break;
			case "1":
				canClick = true;
				viewHolder.getBtn.setText("点击免费领取");
				viewHolder.getBtn.setBackgroundResource(R.drawable.red_btn_13);
				break;
			case "2":
				toastText = "已送完";
				// The sold-out badge is hidden above for every row and shown again only here, so
				// recycled rows never keep it by mistake.
				viewHolder.songwan.setVisibility(View.VISIBLE);
				viewHolder.getBtn.setText("点击免费领取");
				viewHolder.getBtn.setBackgroundResource(R.drawable.gray_btn_13);
				break;
			case "3":
				toastText = "您已参加该活动";
				viewHolder.getBtn.setText("点击免费领取");
				viewHolder.getBtn.setBackgroundResource(R.drawable.red_btn_13);
				break;
			case "4":
				toastText = "商品已送完或您已抢过该商品";
				viewHolder.getBtn.setText("点击免费领取");
				viewHolder.getBtn.setBackgroundResource(R.drawable.gray_btn_13);
				break;
		}
		final boolean canC = canClick;
		final String toastTextF = toastText;
		viewHolder.toDetail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (canC)
				{
					Intent intent = new Intent(context, CutProDetail.class);
					Bundle bundle = new Bundle();
					// goodsId is read from the list at click time using the position captured when
					// the row was bound.
					bundle.putString("proId", mList.get(itemPosition).goodsId);
					bundle.putString("cutPriceId", cutPriceId);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				else
				{
					UiUtils.showToast(context, toastTextF);
				}
			}
		});

		return convertView;
	}

	private static class ViewHolder
	{
		private ImageView tradeImg;
		private TextView trade_title;
		private LinearLayout toDetail;
		private TextView getBtn;
		private TextView hasSend;
		private ImageView songwan;
	}

}
