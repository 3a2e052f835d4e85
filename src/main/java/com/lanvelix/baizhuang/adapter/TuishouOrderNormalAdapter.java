/*
 * Renders each OrderStoreBeanOut as an order row with its number, creation time, amount paid,
 * earnings and a status label. It then adds one nested sub-row for each product in that order's
 * trade_list. getView inflates a fresh row on every call and does not reuse convertView. Tapping
 * the order box starts TuishouOrderDetail and passes the order id in the "recordId" extra.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.TuishouOrderDetail;
import com.lanvelix.baizhuang.utils.OrderStoreBeanIn;
import com.lanvelix.baizhuang.utils.OrderStoreBeanOut;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TuishouOrderNormalAdapter extends BaseAdapter {
	Context context;
    private List<OrderStoreBeanOut> mList;
    private LayoutInflater mInflater;
 
    public TuishouOrderNormalAdapter(Context context,List<OrderStoreBeanOut> mDatas) {
        this.context=context;
        this.mList = mDatas;
        mInflater=LayoutInflater.from(context);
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
        // The id is just the position, so ids shift whenever items are inserted or removed.
        return position;
    }
 
    @SuppressLint("ViewHolder") @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemPosition = position;
        // Because the row is freshly inflated here, any view the code below leaves untouched keeps
        // the text set in the layout file.
        ViewHolder holder=new ViewHolder();
        convertView=mInflater.inflate(R.layout.tuishou_order_item, null);
        
        holder.order_num = (TextView) convertView.findViewById(R.id.order_normal_num);
        
        holder.order_statue =(TextView) convertView.findViewById(R.id.order_normal_statue);
        holder.order_box = (LinearLayout)convertView.findViewById(R.id.order_box);
        holder.order_total_money=(TextView) convertView.findViewById(R.id.order_normal_weit_pay_money);
        holder.trade_list = (LinearLayout) convertView.findViewById(R.id.trade_list);
        
        holder.order_get = (TextView) convertView.findViewById(R.id.order_get);
        holder.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
        convertView.setTag(holder);
        holder.order_num.setText("订单编号："+mList.get(position).order_num);
        holder.orderTime.setText("下单时间："+mList.get(position).orderCreateTime);
        holder.order_total_money.setText("实付金额 ￥"+mList.get(position).realPay);
        holder.order_get.setText("收益 ￥"+mList.get(position).earnings);
        holder.trade_list.removeAllViews();
        
		int order_status = mList.get(position).order_statue;
		// Status codes 1, 2 and 3 map to pending, settled and expired labels. Any other code
		// matches no case, so the label keeps the layout's own text.
		switch (order_status) {
		 case 1:
			 holder.order_statue.setText("待结算");
			 break;
		 case 2:
			 holder.order_statue.setText("已结算");
			 break;
		 case 3:
			 holder.order_statue.setText("已失效");
			 break;
		
		}
        
        // One sub-row is inflated per product and appended to trade_list in list order. An empty
        // trade_list gives an order row with no product lines.
        for (int i = 0; i < mList.get(position).trade_list.size(); i++){
        	 	OrderStoreBeanIn trade_list_item = mList.get(position).trade_list.get(i);
        	 	View trade_list_view = mInflater.inflate(R.layout.tuishou_order_pro_item, null);
        		TextView trade_title = (TextView) trade_list_view.findViewById(R.id.pro_title);
        		TextView trade_num = (TextView) trade_list_view.findViewById(R.id.pro_num);
        		TextView pro_get = (TextView) trade_list_view.findViewById(R.id.pro_get);
        		ImageView trade_img = (ImageView) trade_list_view.findViewById(R.id.pro_img);
        		trade_title.setText(trade_list_item.trade_title);
        		trade_num.setText("X"+trade_list_item.trade_num);
        		// The ratio comes from the parent order's earningsRatio and is formatted by
        		// UiUtils.doubleToPer, so every product line of one order shows the same value.
        		pro_get.setText("收益比例 "+UiUtils.doubleToPer(mList.get(position).earningsRatio));
        		String url = trade_list_item.trade_img;
        		Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(trade_img);
        		holder.trade_list.addView(trade_list_view);
        	}
        
        // The listener captures itemPosition and reads the list entry when the tap happens, not
        // when the row is bound.
        holder.order_box.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
		        Intent intent = new Intent(context,TuishouOrderDetail.class);
				Bundle bundle = new Bundle();                 
				// order_id is turned into a string by concatenating it with "" so it can be passed
				// with putString under the key "recordId".
				bundle.putString("recordId", mList.get(itemPosition).order_id+"");                 
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
        });
        
        return convertView;
    }
 
    private static class ViewHolder{
    	public TextView order_num;
    	public TextView order_get;
    	public TextView order_statue;
    	public LinearLayout order_box;
    	public TextView order_total_money;
    	public TextView orderTime;
    	public LinearLayout trade_list;
    }
 
}
