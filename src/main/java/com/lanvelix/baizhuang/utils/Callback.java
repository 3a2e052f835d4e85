package com.lanvelix.baizhuang.utils;

import android.view.View;

import com.lanvelix.baizhuang.bean.BuyCartBean;

import java.util.List;

/**
 * Calls from the cart adapters (CartPromotionAdapter and the goods rows of CartListAdapter) back
 * into the cart screen. The views passed carry their positions as tags: R.id.tag_cartPosition
 * (goods row), R.id.tag_cartPositionParent (promotion group) and, for the swipe menu,
 * R.id.tag_cartId (menu item).
 */
public interface Callback {
	/** The select box of a goods row was clicked. */
	void click(View v);

	/** The "change promotion" tag of a goods row was clicked. */
	void changePromotion(View v);

	/** The quantity of a goods row was raised, lowered or typed (tag_cartOpWay tells which). */
	void cartNumChange(View v);

	/** A swipe-menu item of a goods row (delete) was clicked. */
	void cartLeftBox(View v);

	/** A promotion group was bound: recount the selected goods' total price and number. */
	void calForPriceAndNum(List<BuyCartBean> list);

	/** The promotion link of the group at position was clicked; text is the link's label. */
	void goPromotion(int position, String text);

	/** The select-all box of the warehouse of the group at index was clicked. */
	void warehouseAllSel(int index, String warehouse);
}
