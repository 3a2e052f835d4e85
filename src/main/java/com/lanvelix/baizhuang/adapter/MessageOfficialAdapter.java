/*
 * Binds a list of message beans to ListView rows, choosing one of four row layouts by each bean's
 * type: 0, 1, 4, or any other value. getView looks up that layout's views into a ViewHolder and
 * fills them from the bean at that position. For every type except 4, it parses the bean's endTime
 * and compares it with the nowTime given to the constructor to decide whether the row reacts to
 * taps; type 0 rows also show a marker when expired. A tap dispatches on linkType: either the
 * message id is stored in the "userInfo" SharedPreferences and OfficilaDetail is started, or
 * ProDetail is started with the goods id in a Bundle. The list, the context and nowTime are set
 * once in the constructor and read by every bind and click.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.OfficilaDetail;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.utils.MessageOfficialBean;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageOfficialAdapter extends BaseAdapter {

	/**
	 * Created from the constructor context and used to inflate every row.
	 */
	private LayoutInflater mInflater;
	/**
	 * Read by index both while binding and again inside each click listener, so a listener acts on
	 * whatever bean sits at that position when the tap happens.
	 */
	private List<MessageOfficialBean> mList;
	Context context;
	/**
	 * Reference time in epoch milliseconds, compared with each item's parsed endTime; it stays
	 * fixed for the life of the adapter.
	 */
	private Long nowTime;

	public MessageOfficialAdapter(Context mcontext, List<MessageOfficialBean> data, ListView listView, Long nowTime) {
		this.context = mcontext;
		// Kept by reference, not copied, so later changes to the caller's list appear after
		// notifyDataSetChanged.
		this.mList = data;
		mInflater = LayoutInflater.from(mcontext);
		this.nowTime = nowTime;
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
		// The position doubles as the id, so ids do not stay with an item if the list is
		// reordered.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new holder is filled on each call; only the fields for the layout chosen below are set
		// and the rest stay null.
		ViewHolder viewHolder = new ViewHolder();
		// Types 0, 1 and 4 each have a layout; any other value, including 2, falls to
		// coupon_point_msg_item.
		if(mList.get(position).type == 0){
			convertView = mInflater.inflate(R.layout.official_news_item, null);
			viewHolder.activityImg = (ImageView) convertView.findViewById(R.id.official_news_img);
			viewHolder.introduce = (TextView) convertView.findViewById(R.id.official_news_introduce);
			viewHolder.time = (TextView) convertView.findViewById(R.id.official_news_time);
			viewHolder.title = (TextView) convertView.findViewById(R.id.official_news_title);
			viewHolder.official_news_box = (LinearLayout) convertView.findViewById(R.id.official_news_box);
			viewHolder.newsOverTime =  (LinearLayout) convertView.findViewById(R.id.newsOverTime);
		}else if(mList.get(position).type == 1){
			convertView = mInflater.inflate(R.layout.official_news_tip_item, null);
			viewHolder.my_collect_img = (ImageView) convertView.findViewById(R.id.my_collect_img);
			viewHolder.my_collect_title = (TextView) convertView.findViewById(R.id.my_collect_title);
			viewHolder.my_collect_price = (TextView) convertView.findViewById(R.id.my_collect_price);
			viewHolder.my_collect_price_new = (TextView) convertView.findViewById(R.id.my_collect_price_new);
			// The type 1 layout uses the same ids for time, title, box and newsOverTime as type 0,
			// so the holder fields and click setup work the same way.
			viewHolder.time = (TextView) convertView.findViewById(R.id.official_news_time);
			viewHolder.title = (TextView) convertView.findViewById(R.id.official_news_title);
			viewHolder.official_news_box = (LinearLayout) convertView.findViewById(R.id.official_news_box);
			viewHolder.newsOverTime =  (LinearLayout) convertView.findViewById(R.id.newsOverTime);
		}else if(mList.get(position).type==4){
			convertView = mInflater.inflate(R.layout.tuishou_msg_item, null);
			viewHolder.tuishouTitle = (TextView) convertView.findViewById(R.id.tuishouTitle);
			viewHolder.tuishouTime = (TextView) convertView.findViewById(R.id.tuishouTime);
			viewHolder.tuishouContent = (TextView) convertView.findViewById(R.id.tuishouContent);
		}else{
			convertView = mInflater.inflate(R.layout.coupon_point_msg_item, null);
			viewHolder.couponPointContent = (TextView) convertView.findViewById(R.id.couponPointContent);
			viewHolder.couponPointTime = (TextView) convertView.findViewById(R.id.couponPointTime);
			viewHolder.couponPointContentBox = (LinearLayout) convertView.findViewById(R.id.couponPointContentBox);
			viewHolder.toDetail = (TextView) convertView.findViewById(R.id.toDetail);
		}
		// Read for every type but loaded into an image only for types 0 and 1.
		String url = mList.get(position).imgUrl;
		if(mList.get(position).type == 0){
			//设置图片
			Picasso.with(context).load(url).placeholder(R.drawable.banner_zhangwei).into(viewHolder.activityImg);
			viewHolder.introduce.setText(mList.get(position).introduce);
			// Rows start clickable; only an endTime that parses and lies before nowTime turns this
			// off.
			boolean isCanClick=true;
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d;
			try {
				// Parsed in the device's default time zone; if the parsed value equals nowTime the
				// row stays active, because the test below is strictly greater than.
				d = sdf.parse(mList.get(position).endTime);
				long l=d.getTime();
				// Only type 0 rows show the newsOverTime marker when expired; the other types just
				// lose their tap action.
				if(nowTime>l){
					viewHolder.newsOverTime.setVisibility(View.VISIBLE);
					isCanClick=false;
				}
			} catch (ParseException e) {
				// If endTime does not match the pattern, the row stays clickable and no expiry
				// marker is shown.
				e.printStackTrace();
			}
			viewHolder.title.setText(mList.get(position).title);
			viewHolder.time.setText(mList.get(position).time);
			// Copied into a final local so the anonymous listener can capture it; the value is
			// fixed at bind time and not checked again at tap time.
			final boolean isCanClick1 = isCanClick;
			
			viewHolder.official_news_box.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(isCanClick1){
						// linkType 1 and 3 run the same steps; any other linkType makes the tap do
						// nothing.
						if(mList.get(position).linkType == 1){
							//文章页
							SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				            SharedPreferences.Editor editor = myPre.edit();
				            
				            // The id goes through SharedPreferences, not the intent, so the screen
				            // that opens has to read it from "userInfo" under this key.
				            editor.putString("offocial_id", mList.get(position).message_id+"");
				            editor.putString("offocial_type", "news");
				            // commit writes synchronously before returning, so both values are
				            // stored before the next activity is started.
				            editor.commit();
				            Intent intent_3 = new Intent(context, OfficilaDetail.class);
				             context.startActivity(intent_3);
						}else if(mList.get(position).linkType == 2){
							//商品页
							//统计官方消息商品浏览
				            TCAgent.onViewItem(mList.get(position).goodsId+"","商品","官方消息商品",1000);
							Intent intent_1 = new Intent(context, ProDetail.class);
							Bundle bundle = new Bundle();
							// The goods id is passed as a String extra under "proData".
							bundle.putString("proData", mList.get(position).goodsId+"");
							intent_1.putExtras(bundle);
							context.startActivity(intent_1);
						}else if(mList.get(position).linkType == 3){
							//自定义页
							SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				            SharedPreferences.Editor editor = myPre.edit();
				            
				            editor.putString("offocial_id", mList.get(position).message_id+"");
				            editor.putString("offocial_type", "news");
				            editor.commit();
				            Intent intent_2 = new Intent(context, OfficilaDetail.class);
				             context.startActivity(intent_2);
						} 
					}
				}
				
			});
		}else if(mList.get(position).type == 1){
			//设置图片
			Picasso.with(context).load(url).placeholder(R.drawable.banner_zhangwei).into(viewHolder.my_collect_img);
			viewHolder.my_collect_title.setText(mList.get(position).introduce);
			// Both prices are appended as they are after the currency sign; no rounding or number
			// formatting is done here.
			viewHolder.my_collect_price.setText("￥ "+mList.get(position).priceAppLimit);
			viewHolder.my_collect_price_new.setVisibility(View.VISIBLE);
			viewHolder.my_collect_price_new.setText("原价￥"+mList.get(position).originalPrice);
			viewHolder.my_collect_price_new.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.title.setText(mList.get(position).title);
			viewHolder.time.setText(mList.get(position).time);
			boolean isCanClick=true;
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d;
			try {
				d = sdf.parse(mList.get(position).endTime);
				long l=d.getTime();
				if(nowTime>l){
					isCanClick=false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Same expiry rule as type 0, but an expired type 1 row shows no marker and simply
			// ignores taps.
			final boolean isCanClick1 = isCanClick;
			viewHolder.official_news_box.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(isCanClick1){
						if(mList.get(position).linkType == 1){
							//文章页
							SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				            SharedPreferences.Editor editor = myPre.edit();
				            
				            editor.putString("offocial_id", mList.get(position).message_id+"");
				            editor.putString("offocial_type", "news");
				            editor.commit();
				            Intent intent_3 = new Intent(context, OfficilaDetail.class);
				             context.startActivity(intent_3);
						}else if(mList.get(position).linkType == 2){
							//商品页
							//统计官方消息商品浏览
				            TCAgent.onViewItem(mList.get(position).goodsId+"","商品","官方消息商品",1000);
							Intent intent_1 = new Intent(context, ProDetail.class);
							Bundle bundle = new Bundle();
							bundle.putString("proData", mList.get(position).goodsId+"");
							intent_1.putExtras(bundle);
							context.startActivity(intent_1);
						}else if(mList.get(position).linkType == 3){
							//自定义页
							SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				            SharedPreferences.Editor editor = myPre.edit();
				            
				            editor.putString("offocial_id", mList.get(position).message_id+"");
				            editor.putString("offocial_type", "news");
				            editor.commit();
				            Intent intent_2 = new Intent(context, OfficilaDetail.class);
				             context.startActivity(intent_2);
						} 
					}
				}
				
			});
		}else if(mList.get(position).type == 4){
			// Type 4 rows get neither an expiry check nor a click listener.
			viewHolder.tuishouTime.setText(mList.get(position).time);
			viewHolder.tuishouTitle.setText(mList.get(position).title);
			viewHolder.tuishouContent.setText(mList.get(position).text);
			// pushMsgType 1, 3 or 6 colors the title with the opaque ARGB value 0xffe31436; every
			// other value sets 0xff333333 explicitly.
			if (mList.get(position).pushMsgType==1||mList.get(position).pushMsgType==3||mList.get(position).pushMsgType==6) {
				viewHolder.tuishouTitle.setTextColor(0xffe31436);
			}else {
				viewHolder.tuishouTitle.setTextColor(0xff333333);
			}
		}else{
			// Every type other than 0, 1 and 4 lands here, and the expiry result decides only
			// whether the box responds to taps.
			boolean isCanClick=true;
			viewHolder.couponPointTime.setText(mList.get(position).time);
			SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d;
			try {
				d = sdf.parse(mList.get(position).endTime);
				long l=d.getTime();
				if(nowTime>l){
					isCanClick=false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			if (mList.get(position).type == 2) {
				// Html.fromHtml renders subTitle inside a font tag so it shows in that color
				// within a fixed sentence, and any markup inside subTitle is rendered as well.
				viewHolder.couponPointContent.setText(Html.fromHtml("您收到<font color='#e31436'>"+mList.get(position).subTitle+"</font>，可到个人中心-优惠券查看"));
				// toDetail ends up hidden on every path in this branch.
				viewHolder.toDetail.setVisibility(View.GONE);
			}else {
				if (isCanClick) {
					viewHolder.couponPointContent.setText(mList.get(position).text);
					viewHolder.toDetail.setVisibility(View.GONE);
				}else {
					viewHolder.couponPointContent.setText(mList.get(position).text);
					viewHolder.toDetail.setVisibility(View.GONE);
				}
			}
			final boolean isCanClick1 = isCanClick;
			// The tap target for these rows is couponPointContentBox rather than
			// official_news_box; the linkType dispatch is the same as for types 0 and 1.
			viewHolder.couponPointContentBox.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(isCanClick1){
						if(mList.get(position).linkType == 1){
							//文章页
							SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				            SharedPreferences.Editor editor = myPre.edit();
				            
				            editor.putString("offocial_id", mList.get(position).message_id+"");
				            editor.putString("offocial_type", "news");
				            editor.commit();
				            Intent intent_3 = new Intent(context, OfficilaDetail.class);
				             context.startActivity(intent_3);
						}else if(mList.get(position).linkType == 2){
							//商品页
							//统计官方消息商品浏览
				            TCAgent.onViewItem(mList.get(position).goodsId+"","商品","官方消息商品",1000);
							Intent intent_1 = new Intent(context, ProDetail.class);
							Bundle bundle = new Bundle();
							bundle.putString("proData", mList.get(position).goodsId+"");
							intent_1.putExtras(bundle);
							context.startActivity(intent_1);
						}else if(mList.get(position).linkType == 3){
							//自定义页
							SharedPreferences myPre = context.getSharedPreferences("userInfo", 0);
				            SharedPreferences.Editor editor = myPre.edit();
				            
				            editor.putString("offocial_id", mList.get(position).message_id+"");
				            editor.putString("offocial_type", "news");
				            editor.commit();
				            Intent intent_2 = new Intent(context, OfficilaDetail.class);
				             context.startActivity(intent_2);
						} 
					}
				}
				
			});
		}
		// Returns the row inflated above; in every branch the incoming convertView is replaced by
		// a newly inflated view.
		return  convertView;
	}

	
	/**
	 * One holder class carries the views of all four layouts; only the group that matches the
	 * row's type gets filled.
	 */
	private static class ViewHolder{
		/**
		 * Fields used by type 0 rows; time, title, official_news_box and newsOverTime are also
		 * filled for type 1.
		 */
		public ImageView activityImg;
		public TextView introduce;
		public TextView time;
		public TextView title;
		public LinearLayout official_news_box;
		public LinearLayout newsOverTime;
		
		
		/**
		 * Fields filled only for type 1 rows.
		 */
		public ImageView my_collect_img;
		public TextView my_collect_title;
		public TextView my_collect_price;
		public TextView my_collect_price_new;
		
		/**
		 * Fields filled only for type 4 rows.
		 */
		public TextView tuishouTitle;
		public TextView tuishouTime;
		public TextView tuishouContent;
		
		//优惠券优惠积分
		public TextView couponPointTime;
		public TextView couponPointContent;
		public LinearLayout couponPointContentBox;
		public TextView toDetail;
	}

}
