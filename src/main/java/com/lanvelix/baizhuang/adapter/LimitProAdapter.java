/*
 * Binds CollectBean entries to flash-sale rows, each with an image, a title, a current price, a
 * struck-through original price, a cross-border badge, a sold-percentage bar and an action button.
 * getView works out a sold percentage from the stock fields and animates the ProgressBar toward it
 * with a Timer. It then styles the button from that percentage and from isStart, which is compared
 * against "isStart", "isNoStart" and "isFinish". Most clicks open ProDetail with the item's
 * goodinfoId. The reminder button of a not-yet-started item instead goes through this adapter's
 * onClick to the LimitCallback, along with the row position stored in the button's tag.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CollectBean;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.LimitCallback;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LimitProAdapter extends BaseAdapter implements View.OnClickListener{
	
	private final int progressAnim = 1; 
	Context context;
	private LayoutInflater mInflater;
	/**
	 * Receives reminder clicks; it is set once in the constructor and used only by onClick.
	 */
	private LimitCallback mCallback;
	private List<CollectBean> mList;
	
	
	public LimitProAdapter(Context context,List<CollectBean> data,LimitCallback callback) {
		this.context = context;
		this.mCallback = callback;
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
	
	/**
	 * Steps the bar from 0 up to progress, one unit per tick, on a Timer thread with a period of
	 * 600 / progress ms, so the whole fill lasts about 600 ms. For example, progress 40 gives a 15
	 * ms period and 40 ticks. The caller passes only 1 to 99, which keeps the divisor non-zero.
	 */
	private void setTimerTask(final int progress, final ProgressBar view) {
		  final Timer mTimer = new Timer();
		  mTimer.schedule(new TimerTask() {
		   int i = 0;

		   @Override
		   public void run() {
		    // Once i reaches progress, the timer cancels itself and its thread ends.
		    if (i < progress) {
		     i++;
		     view.setProgress(i);
		    } else {
		     mTimer.cancel();
		    }
		   }
		  }, 0, 600 / progress);
		 }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		final int itemPosition = position;
		
		// The same inflate-once, reuse-from-tag pattern as the other adapters: a null convertView
		// gets a fresh row and holder.
		if(convertView==null){
			viewHolder = new ViewHolder(); 
			
			convertView = mInflater.inflate(R.layout.limit_buy_pro_item, null);
			
			viewHolder.tradeImg = (ImageView) convertView.findViewById(R.id.my_collect_img);
			viewHolder.introduce = (TextView) convertView.findViewById(R.id.my_collect_title);
			viewHolder.to_buy_limit = (TextView) convertView.findViewById(R.id.to_buy_limit);
			viewHolder.price = (TextView) convertView.findViewById(R.id.my_collect_price);
			viewHolder.priceOrigin = (TextView) convertView.findViewById(R.id.my_collect_price_new);
			viewHolder.sale_progress = (ProgressBar) convertView.findViewById(R.id.sale_progress);
			viewHolder.progressPercent = (TextView) convertView.findViewById(R.id.progressPercent);
			
			viewHolder.collect_item_box = (RelativeLayout) convertView.findViewById(R.id.collect_item_box);
			viewHolder.is_zhiyou_img = (RelativeLayout) convertView.findViewById(R.id.is_zhiyou_img);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String url = mList.get(position).collect_img;
		Picasso.with(context)
		.load(url)
		.placeholder(R.drawable.zheng_zhangwei)
		.into(viewHolder.tradeImg);
		
		viewHolder.introduce.setText(mList.get(position).collect_title);
		
		
		// Stays 0 when stockAll is 0.
		int progress = 0;
		
		if(mList.get(position).stockAll!=0){
			// The sold share counts real and virtual units together, and integer division
			// truncates it. For example, stock 30, virtualStock 10, stockAll 80 and
			// virtualStockAll 20 give (40*100)/100 = 40. Once stock reaches stockAll, the item
			// counts as 100 whatever the virtual numbers are.
			if(mList.get(position).stock<mList.get(position).stockAll){
				progress = ((mList.get(position).stock+mList.get(position).virtualStock)*100)/(mList.get(position).stockAll+mList.get(position).virtualStockAll);
			}else{
				progress = 100;
			}
		}
		
		
		/**
		 * 是否是跨境直邮
		 */
		if(mList.get(position).dutyFreeFlag == 1){
			
			viewHolder.is_zhiyou_img.setVisibility(View.VISIBLE);
			
		}else{
			viewHolder.is_zhiyou_img.setVisibility(View.GONE);
		}

		// Made visible on every bind because the isFinish branch below hides it and the row may be
		// recycled.
		viewHolder.priceOrigin.setVisibility(View.VISIBLE);
		
		viewHolder.priceOrigin.setText("原价￥"+mList.get(position).originalPrice);
		viewHolder.price.setText("￥"+mList.get(position).collect_price);
		viewHolder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
		
		
		// Clamped to 0..100 so the branches below see only 0, 1 to 99, or 100.
		if(progress >=100 ){
			progress = 100;
		}else if(progress <=0 ){
			progress = 0;
		}
		
		// Full and empty bars are set directly; only values strictly in between start an animated
		// Timer.
		if(progress == 100){
			viewHolder.sale_progress.setProgress(100);
		}else if((progress < 100)&&(progress>0)){
			this.setTimerTask(progress, viewHolder.sale_progress);
		}else{
			viewHolder.sale_progress.setProgress(0);;
		}
		
		
		// Default button style comes from the percentage alone: a sold-out item gets gray 已抢光, any
		// other item gets red 去抢购. The isStart branches below may override the text and style.
		if(progress >= 100){
			viewHolder.to_buy_limit.setBackgroundResource(R.drawable.gray_btn_small_bg);
			viewHolder.to_buy_limit.setText("已抢光");
			viewHolder.to_buy_limit.setTextColor(0xFF757575);
		}else{
			viewHolder.to_buy_limit.setBackgroundResource(R.drawable.red_btn_small_bg);
			viewHolder.to_buy_limit.setTextColor(0xffffffff);
			viewHolder.to_buy_limit.setText("去抢购");
		}
       
		
		/**
		 * 限抢购正在进行
		 */
		if(mList.get(position).isStart.equals("isStart")){
			
			// For a running sale the button opens ProDetail with goodinfoId as a string under
			// proData. itemPosition is the final copy of position that the listener captures.
			viewHolder.to_buy_limit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent(context,ProDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("proData", mList.get(itemPosition).goodinfoId+"");
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}
			});
			
       /**
        * 限抢购未开始
        */
		}else if(mList.get(position).isStart.equals("isNoStart")){
			
			/**
			 * 提醒我或正在提醒我
			 */
			if(mList.get(position).flag==1 || mList.get(position).flag==0){
				// flag 0 and flag 1 both show the reminder button. Its click goes to this
				// adapter's onClick, and the position is stored under tag_cartPosition on the view
				// handed to the callback.
				viewHolder.to_buy_limit.setText("开抢提醒");
				viewHolder.to_buy_limit.setBackgroundResource(R.drawable.yellow_btn_small_bg);
				viewHolder.to_buy_limit.setTextColor(0xffb87900);
				viewHolder.to_buy_limit.setOnClickListener(this);
				viewHolder.to_buy_limit.setTag(R.id.tag_cartPosition, position);
			
				/**
				 * 已经提醒过了
				 */
			}else if(mList.get(position).flag==2){
				
				// flag 2 means a reminder is already set: the button turns gray and opens
				// ProDetail, as it does for a running sale.
				viewHolder.to_buy_limit.setText("已设提醒");
				viewHolder.to_buy_limit.setBackgroundResource(R.drawable.gray_btn_small_bg);
				viewHolder.to_buy_limit.setTextColor(0xFF757575);
				
				viewHolder.to_buy_limit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						
						Intent intent = new Intent(context,ProDetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("proData", mList.get(itemPosition).goodinfoId+"");
						intent.putExtras(bundle);
						context.startActivity(intent);
						
					}
				});
			}
			
		}else if(mList.get(position).isStart.equals("isFinish")){
			// Finished sales hide the original price, and the button keeps the style picked from
			// the percentage above.
			viewHolder.priceOrigin.setVisibility(View.GONE);
			
			viewHolder.to_buy_limit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					Intent intent = new Intent(context,ProDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("proData", mList.get(itemPosition).goodinfoId+"");
					intent.putExtras(bundle);
					context.startActivity(intent);
					
				}
			});
			
		}
		
		// Shows the clamped value, so the label never exceeds 100%.
		viewHolder.progressPercent.setText("已售"+progress+"%");
		
		// Tapping anywhere in the row box opens the same ProDetail page for this row's goodinfoId.
		viewHolder.collect_item_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(context,ProDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("proData", mList.get(itemPosition).goodinfoId+"");
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		
		return convertView;
	}

	private static class ViewHolder {
		public ImageView tradeImg;
		public TextView introduce;
		public TextView price;
		public TextView priceOrigin;
		public TextView to_buy_limit;
		public ProgressBar sale_progress;
		public TextView progressPercent;
		
		public RelativeLayout collect_item_box;
		
		public RelativeLayout	is_zhiyou_img;
	}

	
	/**
	 * Handles only the reminder button registered in getView; any other id is ignored.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.to_buy_limit:
			mCallback.kaiqiangTip(v);
			break;

		default:
			break;
		}
	}
	
}
