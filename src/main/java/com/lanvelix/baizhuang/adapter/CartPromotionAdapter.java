/*
 * Binds one list row per cart group: an optional warehouse header, a promotion bar, and an inner
 * swipe list of the group's items backed by a new CartListAdapter on each bind. For each bound
 * row, getView reads the group's promotionCart JSON and totals its selected and unselected items.
 * From these it picks the bar text and button label by saleAlias, then writes zongji, isManZeng,
 * lack and saveMoney back into the group bean. It then hands the whole list to
 * Callback.calForPriceAndNum and routes button, warehouse-select and swipe-menu taps to other
 * Callback methods with group and item positions. SLMS, JEMS and WHD are handled inline; every
 * other alias goes through calMoney.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.BuyCartBean;
import com.lanvelix.baizhuang.utils.Callback;
import com.lanvelix.baizhuang.utils.SwipeMenu;
import com.lanvelix.baizhuang.utils.SwipeMenuCreator;
import com.lanvelix.baizhuang.utils.SwipeMenuItem;
import com.lanvelix.baizhuang.utils.SwipeMenuListView;
import com.lanvelix.baizhuang.utils.TwoZero;
import com.lanvelix.baizhuang.utils.UiUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CartPromotionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Callback callback;
	private List<BuyCartBean> mList;
	Context context;
	private String type;
	/**
	 * Gives every inner swipe row a single menu item at index 0, with a fixed background color, a
	 * width of 63 dp converted to pixels, and an icon.
	 */
	SwipeMenuCreator deleteMenuCreator = new SwipeMenuCreator() {

		@SuppressLint("NewApi")
		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deleteItem = new SwipeMenuItem(context);
			// set item background
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xE3, 0x14,
					0x36)));
			// set item width
			deleteItem.setWidth(UiUtils.dipToPx(context, 63));
			// set a icon
			deleteItem.setIcon(R.drawable.lajitong);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	/**
	 * Holds the list by reference, so the derived fields that getView writes land in the caller's
	 * own beans.
	 */
	public CartPromotionAdapter(Context context,
			List<BuyCartBean> buycartBean, Callback callback) {
		this.context = context;
		this.callback = callback;
		this.mList = buycartBean;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the list reference and stores type; the rows change only after the caller calls
	 * notifyDataSetChanged.
	 */
	public void addList(List<BuyCartBean> buycartBean, String type) {
		this.mList = buycartBean;
		this.type = type;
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
		// Final copy so the click listeners created below can capture this row's group position.
		final int itemPosition = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.cart_promotion_item,
					null);
			viewHolder.cart_promotion_pro = (SwipeMenuListView) convertView.findViewById(R.id.cart_promotion_pro);
			viewHolder.promotion_tag = (TextView) convertView.findViewById(R.id.promotion_tag);
			viewHolder.ware_sel_pro = (ImageView) convertView.findViewById(R.id.ware_sel_pro);
			viewHolder.go_promotion = (TextView) convertView.findViewById(R.id.go_promotion);
			viewHolder.promotion_title = (TextView) convertView.findViewById(R.id.promotion_title);
			viewHolder.promotion_money = (TextView) convertView.findViewById(R.id.promotion_money);
			viewHolder.promotion_box = (RelativeLayout) convertView.findViewById(R.id.promotion_box);
			viewHolder.line = (LinearLayout) convertView.findViewById(R.id.line);
			viewHolder.cangku_box= (LinearLayout) convertView.findViewById(R.id.cangku_box);
			viewHolder.cangku_name = (TextView) convertView.findViewById(R.id.cangku_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The menu creator is set again and the separator reset on every bind because convertView
		// may be a recycled row from another group; only the no-promotion, no-coupon path turns
		// the line back on.
		viewHolder.cart_promotion_pro.setMenuCreator(deleteMenuCreator);
		viewHolder.line.setVisibility(View.GONE);
		// The inner list's height is set from its own items before it is given an adapter.
		setListViewHeightBasedOnChildren(viewHolder.cart_promotion_pro, mList.get(position).cartList, mList.get(position).promotionCart);
		//判断仓库名的显示
		if(mList.get(position).warehouseName == null){
			viewHolder.cangku_box.setVisibility(View.GONE);
		}else{
			// The header shows only on the first row of a run of groups with the same warehouse
			// name: position 0, or a name that differs from the previous row's. With names A, A,
			// B, headers appear at rows 0 and 2. The select icon is refreshed only when the header
			// is shown.
			if(position == 0){
				viewHolder.cangku_box.setVisibility(View.VISIBLE);
				viewHolder.cangku_name.setText(mList.get(position).warehouseName);
				if(mList.get(position).isWarehouseSeled){
					viewHolder.ware_sel_pro.setImageResource(R.drawable.address_gou_sel);
				}else{
					viewHolder.ware_sel_pro.setImageResource(R.drawable.address_gou_nor);
				}
			}else{
				if(mList.get(position).warehouseName.equals(mList.get(position - 1).warehouseName)){
					viewHolder.cangku_box.setVisibility(View.GONE);
				}else{
					viewHolder.cangku_box.setVisibility(View.VISIBLE);
					viewHolder.cangku_name.setText(mList.get(position).warehouseName);
					if(mList.get(position).isWarehouseSeled){
						viewHolder.ware_sel_pro.setImageResource(R.drawable.address_gou_sel);
					}else{
						viewHolder.ware_sel_pro.setImageResource(R.drawable.address_gou_nor);
					}
				}
			}
		}
		
		//促销框的设定
		if (mList.get(position).promotionCart != null) {
			viewHolder.promotion_box.setVisibility(View.VISIBLE);
			// These three aliases are handled inline and any other alias goes to calMoney. WHD
			// shows only a coupon prompt when couponFlag is 1 and hides the whole bar otherwise.
			if (mList.get(position).promotionCart.optString("saleAlias").equals("SLMS") || mList.get(position).promotionCart.optString("saleAlias").equals("JEMS") || mList.get(position).promotionCart.optString("saleAlias").equals("WHD")) {//满赠或无活动
				if (mList.get(position).promotionCart.optString("saleAlias").equals("WHD")) {
					if (mList.get(position).couponFlag == 1) {
						viewHolder.promotion_tag.setVisibility(View.GONE);
						viewHolder.promotion_title.setVisibility(View.GONE);
						viewHolder.promotion_money.setText("当前有优惠券可领取");
						viewHolder.go_promotion.setText("去领券");
					} else {
						viewHolder.promotion_box.setVisibility(View.GONE);
					} 
				} else {//有购买全都显示
					viewHolder.promotion_tag.setVisibility(View.VISIBLE);
					viewHolder.promotion_title.setVisibility(View.VISIBLE);
					viewHolder.promotion_tag.setText(mList.get(position).promotionCart.optString("saleTagName"));
					viewHolder.promotion_title.setText(mList.get(position).promotionCart.optString("tagName"));
					if (mList.get(position).promotionCart.optString("saleAlias").equals("SLMS")) {//满赠
						// proNumber and addmoney count only selected non-gift items and decide
						// whether the threshold is met. proNumberCoudan and addmoneyCoudan count
						// every non-gift item and feed zongji and lack. Items with giftFlag 1 only
						// add to manyiZengNumber.
						int proNumber = 0, proNumberCoudan = 0;
						double addmoney = 0, addmoneyCoudan = 0;
						boolean isManYiZeng = false;
						int manyiZengNumber = 0;
						int saleNumber = mList.get(position).promotionCart.optInt("saleNumber");
						//是否勾选的个数和金额
						for (int i = 0; i < mList.get(position).cartList.size(); i++) {
							if(mList.get(position).cartList.get(i).isSeled && mList.get(position).cartList.get(i).giftFlag != 1){
								proNumber += mList.get(position).cartList.get(i).proQuantity;//是否勾选
								addmoney += mList.get(position).cartList.get(i).proQuantity * mList.get(position).cartList.get(i).proPrice;
							}
							//数量和金额
							if(mList.get(position).cartList.get(i).giftFlag == 1){
								isManYiZeng = true;
								manyiZengNumber += mList.get(position).cartList.get(i).proQuantity;
							}else{	
								proNumberCoudan += mList.get(position).cartList.get(i).proQuantity;
								addmoneyCoudan += mList.get(position).cartList.get(i).proQuantity * mList.get(position).cartList.get(i).proPrice;
							}
						}
						
						BuyCartBean manjian = mList.get(position);
						manjian.zongji = new TwoZero(addmoneyCoudan).SaveTwoZero();
						//获取文字内容
						if(proNumber >= saleNumber){
							if(isManYiZeng){
								if(manyiZengNumber > mList.get(position).promotionCart.optDouble("discount1")){
							    	viewHolder.promotion_money.setText("赠品数量超出");
							    }else{
							    	viewHolder.promotion_money.setText("已选赠品");
							    }
								viewHolder.go_promotion.setText("已选赠品");
							}else{
								viewHolder.promotion_money.setText("可选赠品");
								viewHolder.go_promotion.setText("挑选赠品");
							}
							manjian.isManZeng = true;
						}else{
							viewHolder.promotion_money.setText("还差" + (saleNumber - proNumber )+ "件");
							viewHolder.go_promotion.setText("去凑单");
							manjian.isManZeng = false;
						}
						// lack ignores selection. With saleNumber 3 and one non-gift item in the
						// group, lack is 2件 whether or not that item is ticked.
						if(proNumberCoudan < saleNumber){
							manjian.lack = (saleNumber - proNumberCoudan) + "件";
						}else{
							manjian.lack = "0件";
						}
						
						// manjian is the same object already at this position, so the set stores
						// it back unchanged.
						mList.set(position, manjian);
					}else if (mList.get(position).promotionCart.optString("saleAlias").equals("JEMS")) {//金额满赠
						int proNumber = 0, proNumberCoudan = 0;
						double addmoney = 0, addmoneyCoudan = 0;
						boolean isManYiZeng = false;
						int manyiZengNumber = 0;
						int saleNumber = mList.get(position).promotionCart.optInt("saleNumber");
						for (int i = 0; i < mList.get(position).cartList.size(); i++) {
							if(mList.get(position).cartList.get(i).isSeled && mList.get(position).cartList.get(i).giftFlag != 1){
								proNumber += mList.get(position).cartList.get(i).proQuantity;//是否勾选
								addmoney += mList.get(position).cartList.get(i).proQuantity * mList.get(position).cartList.get(i).proPrice;
							}
							if(mList.get(position).cartList.get(i).giftFlag == 1){
								isManYiZeng = true;
								manyiZengNumber += mList.get(position).cartList.get(i).proQuantity;
							}else{	
								proNumberCoudan += mList.get(position).cartList.get(i).proQuantity;
								addmoneyCoudan += mList.get(position).cartList.get(i).proQuantity * mList.get(position).cartList.get(i).proPrice;
							}
						}
						BuyCartBean manjian = mList.get(position);
						manjian.zongji = new TwoZero(addmoneyCoudan).SaveTwoZero();
						// For JEMS the integer saleNumber is a money threshold compared with the
						// selected non-gift amount. With saleNumber 100 and 80.5 selected, the bar
						// shows 还差 followed by TwoZero's form of 19.5, then 元.
						if(addmoney >= saleNumber){
							if(isManYiZeng){
								if(manyiZengNumber > mList.get(position).promotionCart.optDouble("discount1")){
							    	viewHolder.promotion_money.setText("赠品数量超出");
							    }else{
							    	viewHolder.promotion_money.setText("已选赠品");
							    }
								viewHolder.go_promotion.setText("已选赠品");
							}else{
								viewHolder.promotion_money.setText("可选赠品");
								viewHolder.go_promotion.setText("挑选赠品");
							}
							manjian.isManZeng = true;
						}else{
							viewHolder.go_promotion.setText("去凑单");
							TwoZero moneyPro = new TwoZero(saleNumber - addmoney);
							viewHolder.promotion_money.setText("还差" + moneyPro.SaveTwoZero() + "元");
							manjian.isManZeng = false;
						}
						if(addmoneyCoudan < saleNumber){
							// This lack text is plain double concatenation rather than TwoZero
							// formatting, so 100 minus 80.5 gives 19.5元.
							manjian.lack = (saleNumber - addmoneyCoudan) + "元";
						}else{
							manjian.lack = "0元";
						}
						mList.set(position, manjian);
					}
				}
			} else {//n件
				viewHolder.promotion_tag.setVisibility(View.VISIBLE);
				viewHolder.promotion_title.setVisibility(View.VISIBLE);
				viewHolder.promotion_tag.setText(mList.get(position).promotionCart.optString("saleTagName"));
				viewHolder.promotion_title.setText(mList.get(position).promotionCart.optString("tagName"));
					// calMoney also sets the go_promotion label itself and returns the text for
					// the money field.
					viewHolder.promotion_money.setText(calMoney(
							mList.get(position).promotionCart.optString("saleAlias"), 
							mList.get(position).cartList, 
							mList.get(position).promotionCart.optInt("saleNumber"), 
							mList.get(position).promotionCart.optDouble("discount1"),
							itemPosition, viewHolder.go_promotion));
			}
		}else{//无促销
			// With no promotion, only couponFlag 1 keeps the bar, as a coupon prompt.
			if (mList.get(position).couponFlag == 1) {
				viewHolder.promotion_box.setVisibility(View.VISIBLE);
				viewHolder.promotion_tag.setVisibility(View.GONE);
				viewHolder.promotion_title.setVisibility(View.GONE);
				viewHolder.promotion_money.setText("当前有优惠券可领取");
				viewHolder.go_promotion.setText("去领券");
			} else {
				//显示线
				if(viewHolder.cangku_box.getVisibility() == View.VISIBLE){
					// The separator shows only when neither the warehouse header nor the promotion
					// bar is visible.
					viewHolder.line.setVisibility(View.GONE);
				}else{
					viewHolder.line.setVisibility(View.VISIBLE);
				}
				viewHolder.promotion_box.setVisibility(View.GONE);
			}
		}
		
		//计算价格记录
		callback.calForPriceAndNum(mList);
		// Read after every setText above so a tap reports the label shown for this bind. Listeners
		// are replaced on each bind, so a recycled view reports its current position.
		final String text = (String) viewHolder.go_promotion.getText();
		viewHolder.go_promotion.setOnClickListener(new View.OnClickListener() {//按钮的点击
					@Override
					public void onClick(View arg0) {
						callback.goPromotion(itemPosition, text);
					}
				});
		//仓库全选状态判断
		viewHolder.ware_sel_pro.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The warehouse name is read from mList at click time, not at bind time.
				callback.warehouseAllSel(itemPosition,mList.get(itemPosition).warehouseName);
			}
		});
		//购物车的全部侧滑功能
		viewHolder.cart_promotion_pro.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(View view, int innerPosition, SwipeMenu menu, int index) {
				//购物车的内部id标签
				view.setTag(R.id.tag_cartId, index);
				view.setTag(R.id.tag_cartPositionParent, itemPosition);
				view.setTag(R.id.tag_cartPosition, innerPosition);
				callback.cartLeftBox(view);
			}
		});
		// A fresh inner adapter is built on every bind, with the group's items, its position and
		// its promotionCart.
		CartListAdapter cartListAdapter = new CartListAdapter(context,callback);
		cartListAdapter.addList(mList.get(position).cartList,position,mList.get(position).promotionCart);
		viewHolder.cart_promotion_pro.setAdapter(cartListAdapter);
		cartListAdapter.notifyDataSetChanged();
		return convertView;
	}
	
	/**
     * 动态设定listview的长度
     * @param listView
     */
    public void setListViewHeightBasedOnChildren(SwipeMenuListView listView,List<BuyCartBean> mList,JSONObject promotionCart) {
            int totalHeight = 0;
            for (int i = 0; i < mList.size(); i++) {
            	int height = 0;
            	if(mList.get(i).promotionTags.length() >= 1){
            		height = 142;
            	}else{
            		height = 106;
            	}
            	if(promotionCart == null){
            		if(mList.get(i).giftFlag == 1){
            			height = 106;
            		}
            	}else{//N促
            		if(mList.get(i).giftFlag == 1){
            			height = 142;
            		}
            	}
            	totalHeight += height;
            }
            totalHeight -= 1;
            //高度由dp转成px
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Requires the list to already have layout params; only their height is replaced.
            params.height = UiUtils.dipToPx(context, totalHeight);
            
            listView.setLayoutParams(params);
    }
    
	/**
	 * Computes the bar text for the aliases not handled in getView, sets go_promotion to 再逛逛 when
	 * the threshold is met or 去凑单 otherwise, and writes zongji, saveMoney and lack into the group
	 * bean at position.
	 */
	private String calMoney(String saleAlias, List<BuyCartBean> list,
			int saleNumber, double discount, int position, TextView go_promotion) {
		List<BuyCartBean> listNew = new ArrayList<BuyCartBean>();
		int cartNum = 0;
		double price = 0;
		// Only selected items go into listNew and decide whether the threshold is met. cartNum and
		// price cover every item, gifts included, and feed zongji and lack.
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).isSeled){
				listNew.add(list.get(i));
			}
			cartNum += list.get(i).proQuantity;
			price += list.get(i).proQuantity * list.get(i).proPrice;
		}
		String hasSaveMoney = "";
		int cartQuantity = 0;
		double lowestUnitPrice = 0.0;//选中商品的最低单价
		double count = 0.0;//选中商品的总价
		boolean isManYiZeng = false;//默认没满件数量
		//从大到小进行排序
		Collections.sort(listNew, new Comparator<BuyCartBean>() {
			@Override
			public int compare(BuyCartBean o1, BuyCartBean o2) {
				// Sorts by price descending, compared in hundredths cast to int, so differences
				// below one hundredth count as equal.
				return (int) (o2.proPrice*100- o1.proPrice*100);
			}});
		
		//打折类促销的优惠金额计算
		BigDecimal allMoneyNew = BigDecimal.ZERO;
		for (int i = 0; i < listNew.size(); i++) {
			cartQuantity += listNew.get(i).proQuantity;
			count += listNew.get(i).proQuantity * listNew.get(i).proPrice;
			if(saleAlias.equals("MSLDZ") || saleAlias.equals("MJEDZ")){
				// discount is on a ten-point scale, and each unit saves price times (10 -
				// discount) / 10, rounded up to one decimal. At 19.9 with discount 8.5 that is
				// 2.985, stored as 3.0, and three units add 9.0.
				BigDecimal onePriceNew = BigDecimal.valueOf(listNew.get(i).proPrice * (10.0 - discount)/10.0).setScale(1,BigDecimal.ROUND_UP);
				BigDecimal countNew = new BigDecimal(listNew.get(i).proQuantity);
				allMoneyNew = allMoneyNew.add(onePriceNew.multiply(countNew));
			}
		}
		if(listNew.size() > 0){
			// After the descending sort the last entry is the cheapest selected item. With nothing
			// selected it stays 0.
			lowestUnitPrice = listNew.get(listNew.size() - 1).proPrice;
		}
		
		BuyCartBean groupBean = mList.get(position);
		TwoZero moneyPro;
		groupBean.zongji = new TwoZero(price).SaveTwoZero();
		switch (saleAlias) {
		
		case "MNSN"://N件减最低单价
			// MNSN takes off discount times the cheapest selected unit price. With discount 1 and
			// a cheapest price of 12, saveMoney is 12.
			if(cartQuantity >= saleNumber){
				isManYiZeng = true;
				moneyPro = new TwoZero(discount * lowestUnitPrice);
				hasSaveMoney = "已减" + moneyPro.SaveTwoZero() + "元";
				//满件样式
				groupBean.saveMoney = discount * lowestUnitPrice;
			}else{
				isManYiZeng = false;
				hasSaveMoney = "还差" + (saleNumber - cartQuantity) + "件";
				//不满件样式
				groupBean.saveMoney = 0.0;
			}
			if(cartNum < saleNumber){
				groupBean.lack = (saleNumber - cartNum) + "件";
			}else{
				groupBean.lack = "0件";
			}
			break;
		case "NJNZK"://N件打折
			// NJNZK takes off discount as a flat amount once enough selected units are reached.
			if(cartQuantity >= saleNumber){
				isManYiZeng = true;
				moneyPro = new TwoZero(discount);
				hasSaveMoney = "已减" + moneyPro.SaveTwoZero() + "元";
				//满件样式
				groupBean.saveMoney = discount;
			}else{
				isManYiZeng = false;
				hasSaveMoney = "还差" + (saleNumber - cartQuantity) + "件";
				//不满件样式
				groupBean.saveMoney = 0.0;
			}
			if(cartNum < saleNumber){
				groupBean.lack = (saleNumber - cartNum) + "件";
			}else{
				groupBean.lack = "0件";
			}
			break;
		case "NJNY"://N件N元
			if(cartQuantity >= saleNumber){
				isManYiZeng = true;
				// Counts how many full bundles of saleNumber items the selection makes. With 5
				// items and saleNumber 2, bundleCount is 2 and 4 items take part.
				int bundleCount = cartQuantity / saleNumber;
				//按单价从高到低累计参与优惠的商品原价
				double onlyOldMoney = 0.0;
				int unitsBefore = 0, countedUnits = 0;
				for (int i = 0; i < listNew.size(); i++) {
					countedUnits += listNew.get(i).proQuantity;
					// Walks the items from the most expensive down and adds their original
					// prices until bundleCount * saleNumber units are counted. The last item may
					// count only in part. With prices 30x2, 20x3 and 4 units needed, this gives
					// 60 + 20*2 = 100.
					if(countedUnits >= bundleCount * saleNumber){
						onlyOldMoney += listNew.get(i).proPrice * (bundleCount * saleNumber - unitsBefore);
						break;
					}
					onlyOldMoney += listNew.get(i).proPrice * listNew.get(i).proQuantity;
					unitsBefore += listNew.get(i).proQuantity;
				}
				// Saved money is the original price of the bundled units minus the bundle price
				// discount per bundle. With 100 original and two bundles at 35, it is 100 - 70 =
				// 30.
				TwoZero moneyProNew = new TwoZero(onlyOldMoney - bundleCount * discount);
				hasSaveMoney = "已减" + moneyProNew.SaveTwoZero() + "元";
				
				groupBean.saveMoney = onlyOldMoney - bundleCount * discount;
			}else{
				isManYiZeng = false;
				hasSaveMoney = "还差" + (saleNumber - cartQuantity) + "件";
				//不满件样式
				groupBean.saveMoney = 0.0;
			}
			if(cartNum < saleNumber){
				groupBean.lack = (saleNumber - cartNum) + "件";
			}else{
				groupBean.lack = "0件";
			}
			break;
		case "MSLDZ"://N件满打折只算折扣
			if(cartQuantity >= saleNumber){
				isManYiZeng = true;
				// allMoneyNew is concatenated through BigDecimal's string form at one decimal, so
				// a saving of 15 shows as 已减15.0元.
				hasSaveMoney = "已减"+allMoneyNew+"元";
				groupBean.saveMoney = allMoneyNew.doubleValue();
			}else{
				isManYiZeng = false;
				hasSaveMoney = "还差" + (saleNumber - cartQuantity) + "件";
				//不满件样式
				groupBean.saveMoney = 0.0;
			}
			if(cartNum < saleNumber){
				groupBean.lack = (saleNumber - cartNum) + "件";
			}else{
				groupBean.lack = "0件";
			}
			break;
		case "MJEDZ"://金额满打折只算折扣
			// MJEDZ checks the selected amount against saleNumber but takes its lack from the
			// total of all items, as raw double text.
			if(count >= saleNumber){
				isManYiZeng = true;
				hasSaveMoney = "已减"+allMoneyNew+"元";
				groupBean.saveMoney = allMoneyNew.doubleValue();
			}else{
				isManYiZeng = false;
				moneyPro = new TwoZero(saleNumber - count);
				hasSaveMoney = "还差" + moneyPro.SaveTwoZero() + "元";
				//不满件样式
				groupBean.saveMoney = 0.0;
			}
			if(price < saleNumber){
				groupBean.lack = (saleNumber - price) + "元";
			}else{
				groupBean.lack = "0元";
			}
			break;
		case "JEMJM"://金额满减免
			// JEMJM takes off the flat discount once the selected amount reaches saleNumber.
			if(count >= saleNumber){
				isManYiZeng = true;
				moneyPro = new TwoZero(discount);
				hasSaveMoney = "已减" + moneyPro.SaveTwoZero() + "元";
				//满件样式
				groupBean.saveMoney = discount;
			}else{
				isManYiZeng = false;
				moneyPro = new TwoZero(saleNumber - count);
				hasSaveMoney = "还差" + moneyPro.SaveTwoZero() + "元";
				//不满件样式
				groupBean.saveMoney = 0.0;
			}
			if(price < saleNumber){
				groupBean.lack = (saleNumber - price) + "元";
			}else{
				groupBean.lack = "0元";
			}
			break;
		// An unknown alias leaves the text empty and saveMoney and lack unchanged; the label
		// becomes 去凑单 because isManYiZeng stays false.
		default:
			break;
		}
		mList.set(position, groupBean);
		if(isManYiZeng){
			go_promotion.setText("再逛逛");
		}else{
			go_promotion.setText("去凑单");
		}
		return hasSaveMoney;
	}
	
	/**
	 * Caches the row's views so a recycled convertView skips the findViewById lookups.
	 */
	private class ViewHolder {
		private SwipeMenuListView cart_promotion_pro;
		private TextView promotion_tag;
		private ImageView ware_sel_pro;//全选
		private TextView go_promotion;
		private TextView promotion_title;
		private TextView promotion_money;
		private RelativeLayout promotion_box;
		private LinearLayout line;
		private LinearLayout cangku_box;
		private TextView cangku_name;
	}
}
