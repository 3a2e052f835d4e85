/*
 * Reuses the tabs, indicator and loading of CouponListTabView and changes only the two hooks it
 * calls: listPath for the request path and listAdapter to build CouponCardBean items and a
 * CouponCardAdapter.
 */
package com.lanvelix.baizhuang.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

import com.lanvelix.baizhuang.adapter.CouponCardAdapter;
import com.lanvelix.baizhuang.bean.CouponCardBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 折扣卡的Tab：与我的优惠券的Tab相同，选中某页时从后台加载该页的折扣卡
 * （第0页可使用，第1页已失效，已失效的卡以不可用样式显示）。
 */
public class CouponCardListTabView extends CouponListTabView {

	// 添加布局文件时使用
	public CouponCardListTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// 代码生成时使用
	public CouponCardListTabView(Context context) {
		this(context, null);
	}

	@Override
	protected String listPath() {
		// The base class appends userId, appkey, token and the page's type to this path.
		return "/v1.0/rebate/card";
	}

	@Override
	protected BaseAdapter listAdapter(JSONObject answer, boolean isUsed) throws JSONException {
		List<CouponCardBean> couponList = new ArrayList<CouponCardBean>();
		JSONObject dataObj = answer.optJSONObject("data");
		// A missing "data" or "list" leaves the list empty, so the page shows its empty box.
		JSONArray list = dataObj == null ? null : dataObj.optJSONArray("list");
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				JSONObject couponObj = list.getJSONObject(i);
				CouponCardBean couponBean = new CouponCardBean();
				couponBean.id = couponObj.optInt("id");
				// The text is built from the sharer's phone number in the reply.
				couponBean.content = "来自好友" + couponObj.optString("phoneNumber") + "的分享";
				couponBean.validTime = couponObj.optString("validTime");
				// Missing or non-numeric savePercent becomes 0.
				couponBean.savePercent = couponObj.optDouble("savePercent", 0);
				// True on the second page, so expired cards take the unusable style.
				couponBean.isUsed = isUsed;
				couponList.add(couponBean);
			}
		}
		// 这里只是展示，没有选中的卡
		return new CouponCardAdapter(getContext(), couponList, "");
	}
}
