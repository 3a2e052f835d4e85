/*
 * Binds each bargain the user has joined to a row showing how much has been cut, a progress bar
 * and a live countdown to the item's end time. getView builds or reuses a ViewHolder, computes the
 * cut amount and percentage from two numeric strings, and picks the button state from
 * joinActivite. Each running CountDownTimer is stored in countDownCounters under the hash of its
 * row's countdown box, so rebinding a recycled row cancels the old timer before starting a new
 * one. cancelAllTimers should be called by the owner when the list goes away, since timers keep
 * ticking otherwise.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CutBean;
import com.lanvelix.baizhuang.ui.CutOrderDetail;
import com.lanvelix.baizhuang.utils.TimeTools;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.List;

public class CutProInAdapter extends BaseAdapter
{

	Context context;
	private LayoutInflater mInflater;
	private List<CutBean> mList;
	/**
	 * Running timers keyed by daojishiBox.hashCode(); one entry per row view, so a key is
	 * overwritten whenever that row view is rebound with a new timer.
	 */
	private SparseArray<CountDownTimer> countDownCounters;

	public CutProInAdapter(Context context, List<CutBean> mList)
	{
		this.context = context;
		this.mList = mList;
		this.mInflater = LayoutInflater.from(context);
		countDownCounters = new SparseArray<CountDownTimer>();
	}

	/**
	 * Cancels every stored timer but leaves the entries in the map; a later getView on the same
	 * row view finds the cancelled timer, cancels it again (harmless) and replaces it.
	 */
	public void cancelAllTimers()
	{
		if (countDownCounters == null)
			return;
		int length = countDownCounters.size();
		for (int i = 0; i < length; i++)
		{
			CountDownTimer cdt = countDownCounters.get(countDownCounters
					.keyAt(i));
			if (cdt != null)
			{
				cdt.cancel();
			}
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
			convertView = mInflater.inflate(R.layout.cut_in_item, null);
			viewHolder.tradeImg = (ImageView) convertView
					.findViewById(R.id.my_collect_img);
			viewHolder.my_collect_title = (TextView) convertView
					.findViewById(R.id.my_collect_title);
			viewHolder.progressPercent = (TextView) convertView
					.findViewById(R.id.progressPercent);
			viewHolder.daojishiBox = (LinearLayout) convertView
					.findViewById(R.id.daojishiBox);
			viewHolder.toDetail = (RelativeLayout) convertView
					.findViewById(R.id.toDetail);
			viewHolder.getBtn = (TextView) convertView
					.findViewById(R.id.getBtn);
			viewHolder.home_timeout_hour = (TextView) convertView
					.findViewById(R.id.home_timeout_hour);
			viewHolder.home_timeout_min = (TextView) convertView
					.findViewById(R.id.home_timeout_min);
			viewHolder.home_timeout_sec = (TextView) convertView
					.findViewById(R.id.home_timeout_sec);
			viewHolder.home_timeout_hsec = (TextView) convertView
					.findViewById(R.id.home_timeout_hsec);
			viewHolder.songwan = (ImageView) convertView
					.findViewById(R.id.songwan);
			viewHolder.sale_progress = (ProgressBar) convertView
					.findViewById(R.id.sale_progress);
			viewHolder.hSecondBox = (LinearLayout) convertView
					.findViewById(R.id.hSecondBox);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Picasso.with(context).load(mList.get(position).imgpath)
				.placeholder(R.drawable.zheng_zhangwei)
				.into(viewHolder.tradeImg);
		// Amount already cut is full value minus what remains; both fields are strings and must
		// parse as floats, or this throws NumberFormatException. Example: cutGoodsValue "100",
		// remainingCutPrice "37.5" gives 62.5.
		float jian = Float.parseFloat(mList.get(itemPosition).cutGoodsValue)
				- Float.parseFloat(mList.get(itemPosition).remainingCutPrice);
		// Rounds the float difference to two decimals half-up, so float noise like 62.499996 shows
		// as 62.5.
		float jian1 = new BigDecimal(jian).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		viewHolder.my_collect_title.setText(Html
				.fromHtml("已砍"
				+ "<big><font color='#E41135'>"
				+ jian1
				+ "</font></big>"
				+ "元，"
				+ "还剩"
				+ "<big><font color='#E41135'>"
				+ mList.get(itemPosition).remainingCutPrice
				+ "</font></big>"
				+ "元"));
		// Percent cut is 100 minus the remaining share, truncated by the int cast: 37.5 of 100
		// gives 100 - 37.5 = 62.5, shown as 62. A cutGoodsValue of "0" divides by zero, which for
		// floats yields Infinity or NaN rather than an exception.
		viewHolder.sale_progress.setProgress((int) (100 - (Float
				.parseFloat(mList.get(itemPosition).remainingCutPrice) / Float
				.parseFloat(mList.get(itemPosition).cutGoodsValue) * 100)));
		viewHolder.progressPercent.setText("已砍"
				+ (int) (100 - (Float
						.parseFloat(mList.get(itemPosition).remainingCutPrice) / Float
						.parseFloat(mList.get(itemPosition).cutGoodsValue) * 100))
				+ "%");
		// A recycled row may still have a running timer; stop it first
		CountDownTimer countDownTimer = countDownCounters.get(viewHolder.daojishiBox
				.hashCode());
		if (countDownTimer != null)
		{
			countDownTimer.cancel();
		}
		// endTime is an absolute epoch-millisecond value; subtracting now leaves the milliseconds
		// still to run, which is zero or negative once the deadline has passed.
		long timerMill = mList.get(position).endTime;
		timerMill = timerMill - System.currentTimeMillis();

		final LinearLayout daojishiBox = viewHolder.daojishiBox;
		final TextView home_timeout_hour = viewHolder.home_timeout_hour;
		final TextView home_timeout_min = viewHolder.home_timeout_min;
		final TextView home_timeout_sec = viewHolder.home_timeout_sec;
		final TextView home_timeout_hsec = viewHolder.home_timeout_hsec;
		final LinearLayout hSecondBox = viewHolder.hSecondBox;
		// Defaults used by any joinActivite value the switch doesn't match: the row is not
		// clickable and the toast text is empty.
		boolean canClick = false;
		String toastText = "";
		viewHolder.songwan.setVisibility(View.GONE);
		// Switching on a String calls its hashCode, so joinActivite must not be null. States "2"
		// and "4" force timerMill to 0 so no countdown starts even if the end time is still ahead;
		// state "3" keeps the live countdown.
		switch (mList.get(position).joinActivite)
		{
			case "2":
				toastText = "已送完";
				timerMill = 0;
				viewHolder.songwan.setVisibility(View.VISIBLE);
				viewHolder.getBtn.setText("已送完");
				viewHolder.getBtn.setBackgroundResource(R.drawable.gray_btn_13);
				break;

			case "3":
				canClick = true;
				viewHolder.getBtn.setText("继续砍价");
				viewHolder.getBtn.setBackgroundResource(R.drawable.red_btn_13);
				break;
			case "4":
				canClick = true;
				viewHolder.getBtn.setText("点击查看");
				viewHolder.getBtn.setBackgroundResource(R.drawable.red_btn_13);
				timerMill = 0;
				break;
			default:
				break;
		}
		if (timerMill > 0)
		{
			// Ticks every 100 ms so the single tenths digit can change each tick; the hours,
			// minutes and seconds come from TimeTools on each tick.
			countDownTimer = new CountDownTimer(timerMill, 100)
			{
				// tenths-of-a-second digit, cycles from 9 down to 0
				int num=9;
				@Override
				public void onTick(long millisUntilFinished)
				{
					hSecondBox.setVisibility(View.VISIBLE);
					// The counter is decremented before it is shown, so the first tick displays 8;
					// it wraps from 0 back to 9 on its own and is not derived from
					// millisUntilFinished.
					num--;
					if(num<0){
						num=9;
					}
					// Reads parts 0, 1 and 2 of the colon-split text for hours, minutes and
					// seconds, so the formatted string must contain at least three colon-separated
					// parts.
					home_timeout_hour.setText(TimeTools.getCountTimeByLong(
							millisUntilFinished).split(":")[0]);
					home_timeout_min.setText(TimeTools.getCountTimeByLong(
							millisUntilFinished).split(":")[1]);
					home_timeout_sec.setText(TimeTools.getCountTimeByLong(
							millisUntilFinished).split(":")[2]);
					home_timeout_hsec.setText(num+"");
				}

				@Override
				public void onFinish()
				{
					home_timeout_hour.setText("00");
					home_timeout_min.setText("00");
					home_timeout_sec.setText("00");
					hSecondBox.setVisibility(View.GONE);
				}
			};
			countDownTimer.start();
			// Stored after start under the same key the lookup above uses, so the next bind of
			// this row view can find and cancel it.
			countDownCounters.put(daojishiBox.hashCode(), countDownTimer);
		}
		else
		{
			// Expired or forced-off rows show zeros and hide the tenths box; the tenths digit text
			// itself is left as it was.
			home_timeout_hour.setText("00");
			home_timeout_min.setText("00");
			home_timeout_sec.setText("00");
			hSecondBox.setVisibility(View.GONE);
		}
		// Copied into finals so the anonymous click listener can capture the values chosen for
		// this bind.
		final boolean canC = canClick;
		final String toastTextF = toastText;
		viewHolder.toDetail.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (canC)
				{
					Intent intent = new Intent(context, CutOrderDetail.class);
					Bundle bundle = new Bundle();
					// itemPosition is the position captured at bind time; the click reads the list
					// then, so the list must not shrink in between.
					bundle.putString("info", mList.get(itemPosition).inId);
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
		public ImageView tradeImg;
		public TextView my_collect_title;
		public TextView progressPercent;
		private LinearLayout daojishiBox;
		private RelativeLayout toDetail;
		public TextView getBtn;
		public TextView home_timeout_min;
		public TextView home_timeout_hour;
		public TextView home_timeout_sec;
		public TextView home_timeout_hsec;
		public ImageView songwan;
		public ProgressBar sale_progress;
		private LinearLayout hSecondBox;
	}

}
