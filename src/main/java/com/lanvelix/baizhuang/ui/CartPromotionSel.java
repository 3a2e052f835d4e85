/*
 * Lists the promotions handed in by the caller, plus a fixed option to use none, and returns the
 * tapped choice. onCreate reads selectPromotionId and the JSON text promotionList from the intent
 * extras; couponList turns each entry into a ProDetailBean, appends an opt-out row with id -1 and
 * gives the list and the current selection to the adapter. A tap returns the row's id with result
 * code 2; the close button finishes without setting a result.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CartPromotionEditAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartPromotionSel extends Activity {
    private ImageView closeSelCouponCard;  // 关闭按钮
    private ListView couponCardList; // 优惠列表
    private String selectPromotionId; // 选择的优惠id


    /**
     * 优惠选择页面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart_promotion_sel);
        init(); // 初始化页面

        Bundle bundle = getIntent().getExtras();
        // selectPromotionId is passed to the adapter as given, while promotionList must be a JSON
        // array text.
        selectPromotionId = bundle.getString("selectPromotionId");
        String promotionList = bundle.getString("promotionList"); // 优惠列表

        // promotionList 转数组
        try {
            // A malformed promotionList is only logged; the list then stays empty, without the
            // opt-out row, because couponList never runs.
            JSONArray list = new JSONArray(promotionList);
            couponList(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 关闭按钮点击事件
        closeSelCouponCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 关闭选择优惠弹框
                finish();
            }
        });
    }

    /**
     * 页面初始化
     */
    private void init() {
        // 获取关闭按钮
        closeSelCouponCard = (ImageView) findViewById(R.id.closeSelCouponCard);
        // 获取优惠列表
        couponCardList = (ListView) findViewById(R.id.couponCardList);
    }

    /**
     * 优惠选择列表
     * @param couponListArr 优惠组
     * @throws JSONException
     */
    private void couponList(JSONArray couponListArr) throws JSONException {
        // 优惠列表
        List<ProDetailBean> couponList = new ArrayList<ProDetailBean>();
        // 遍历优惠
        for(int i = 0; i< couponListArr.length(); i++){
            JSONObject couponObj = couponListArr.getJSONObject(i);

            // 优惠对象 bean
            ProDetailBean couponBean = new ProDetailBean();
            // optString gives empty text for a missing tagName or id instead of throwing, so such
            // an entry still appears.
            couponBean.address = couponObj.optString("tagName");
            couponBean.promotionId = couponObj.optString("id");

            // 优惠结果放到优惠结果数组
            couponList.add(couponBean);
        }

        // 添加一个不参与本次活动的选项
        ProDetailBean couponBean = new ProDetailBean();
        couponBean.address = "不参与本次活动，选择其它优惠（优惠券、余额）";
        // The opt-out row is always last and returns -1, which the caller receives like any other
        // promotionId.
        couponBean.promotionId = "-1";
        couponList.add(couponBean);

        // 装载到listview
        CartPromotionEditAdapter couponAdapter=new CartPromotionEditAdapter(this,couponList, selectPromotionId);
        couponCardList.setAdapter(couponAdapter);
        couponCardList.setDividerHeight(0);

        // Row positions match this list's order, so position maps straight to the tapped bean.
        final List<ProDetailBean> couponListNew = couponList;

        // 点击优惠项，返回所选优惠id
        couponCardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent();
                intent.putExtra("promotionId", couponListNew.get(position).promotionId+"");
                // The caller has to check for result code 2; closing via the button sets no
                // result, so the caller gets the cancelled code.
                setResult(2, intent);
                finish();
            }
        });
    }
}
