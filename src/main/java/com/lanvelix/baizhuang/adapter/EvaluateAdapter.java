package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.EvaluateBean;
import com.lanvelix.baizhuang.ui.EvaluateShow;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EvaluateAdapter extends BaseAdapter
{

	Context context;
	private Activity activity;
	private LayoutInflater mInflater;
	private List<EvaluateBean> mList;
	// 图片地址集合
	public static String[] URLS;
	private int mStart, mEnd;
	private Boolean mFirstIn;

	public EvaluateAdapter(Context context, List<EvaluateBean> mList,
			ListView listView)
	{
		this.context = context;
		// The context must be an Activity; anything else throws ClassCastException here, since
		// startActivityForResult below needs one.
		this.activity = (Activity) context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
		URLS = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++)
		{
			URLS[i] = mList.get(i).trade_img;
		}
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
			convertView = mInflater.inflate(R.layout.evaluate_item, null);
			viewHolder.tradeImg = (ImageView) convertView
					.findViewById(R.id.evaluate_trade_img);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.evaluate_trade_title);
			viewHolder.btn = (TextView) convertView
					.findViewById(R.id.evaluate_trade_btn);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The image is loaded from the live list, not from URLS.
		String url = mList.get(position).trade_img;
		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.tradeImg);

		viewHolder.title.setText(mList.get(position).trade_title);
		viewHolder.btn
				.setOnClickListener(new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						// Values are written per tap, overwriting whatever a previous tap stored
						// under the same keys.
						SharedPreferences myPre = context.getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = myPre.edit();
						editor.putInt("evaluate_goodInfoId",
								mList.get(itemPosition).goodinfoId);
						editor.putInt("evaluate_goodQuantity",
								mList.get(itemPosition).quantity);
						editor.putString("evaluate_goodTitle",
								mList.get(itemPosition).trade_title);
						editor.putString("evaluate_goodImg",
								mList.get(itemPosition).trade_img);
						// goodPrice is stored as its string form, so the reader must parse it
						// back.
						editor.putString("evaluate_goodPrice",
								mList.get(itemPosition).goodPrice + "");

						// commit writes synchronously, so the values are saved before EvaluateShow
						// starts and reads them.
						editor.commit();
						Intent intent = new Intent(context,
								EvaluateShow.class);
						// Request code 3 lets the hosting activity's onActivityResult tell this
						// return apart from its other launched screens.
						activity.startActivityForResult(intent, 3);
					}
				});
		return convertView;
	}

	private static class ViewHolder
	{
		public ImageView tradeImg;
		public TextView title;
		public TextView btn;
	}

}
