/*
 * Lets the user pick a coupon from a list handed over by the caller, or choose none. onCreate
 * reads "selectCouponId" and the JSON text "couponList" from the intent extras. couponList turns
 * the array into CouponBean objects, hands them with the current selection to a
 * SelectCouponAdapter, then swaps between the list and the empty view. The "not used" button
 * returns result code 6 with an empty "couponId".
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.SelectCouponAdapter;
import com.lanvelix.baizhuang.bean.CouponBean;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCouponList extends Activity {
    private TextView title_name;
    private ImageView back_btn;
    private ListView select_coupon_list;
    private TextView not_used_coupon;

    private LinearLayout no_list;
    private RelativeLayout hasList;

    private SelectCouponAdapter selectCouponAdapter;
    private String selectCouponId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_coupon);

        // 页面初始化
        initial();

        // getExtras returns null when the starting intent carries no extras, so callers must
        // always supply this bundle.
        Bundle bundle = getIntent().getExtras();
        selectCouponId = bundle.getString("selectCouponId");
        String couponList = bundle.getString("couponList");

        try {
            JSONArray list = new JSONArray(couponList);
            // If the text or any entry fails to parse, the exception is caught here. The adapter
            // is then never set, and both containers keep their layout visibility.
            couponList(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 返回按钮
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        not_used_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("couponId", "");
                // An empty "couponId" under code 6 is this screen's way to return no coupon. The
                // back button finishes without setResult, which gives the caller the default
                // cancelled result.
                setResult(6, intent);
                finish();
            }
        });
    }

    // 页面统计
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same label, so start and end events match for
        // each visible period.
        TCAgent.onPageStart(this, "我的优惠券");
    }

    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "我的优惠券");
    }

    // 页面初始化
    private void initial() {
        title_name = (TextView) findViewById(R.id.message_title_name);
        title_name.setText("选择优惠券");
        back_btn = (ImageView) findViewById(R.id.message_back_btn);
        select_coupon_list = (ListView) findViewById(R.id.select_coupon_list);
        select_coupon_list.setDividerHeight(0);
        not_used_coupon = (TextView) findViewById(R.id.not_used_coupon);
        hasList = (RelativeLayout) findViewById(R.id.hasList);
        no_list = (LinearLayout) findViewById(R.id.no_list);
    }

    /**
     * Every field is read with a throwing getter, so one entry missing any of its twelve keys
     * aborts the whole list. For example, two entries where the second lacks "money" produce no
     * adapter.
     */
    private void couponList(JSONArray couponListArr) throws JSONException {
        List<CouponBean> couponList = new ArrayList<CouponBean>();
        for (int i = 0; i < couponListArr.length(); i++) {
            JSONObject couponObj = couponListArr.getJSONObject(i);
            CouponBean couponBean = new CouponBean();
            couponBean.name = couponObj.getString("name");
            couponBean.condition = couponObj.getString("condition");
            couponBean.description = couponObj.getString("description");
            couponBean.type = couponObj.getInt("type");
            couponBean.pointer = couponObj.getInt("pointer");
            couponBean.money = couponObj.getString("money");
            couponBean.flag = couponObj.getInt("flag");
            couponBean.stamper = couponObj.getString("stamper");
            couponBean.invalidTime = couponObj.getString("invalidTime");
            couponBean.validTime = couponObj.getString("validTime");
            couponBean.coupon_id = couponObj.getInt("couponId");
            couponBean.id = couponObj.getInt("id");

            couponList.add(couponBean);
        }
        selectCouponAdapter = new SelectCouponAdapter(SelectCouponList.this, couponList, selectCouponId);
        select_coupon_list.setAdapter(selectCouponAdapter);

        // An empty array shows no_list and hides hasList; one or more entries does the reverse.
        if (couponList.size() > 0) {
            hasList.setVisibility(View.VISIBLE);
            no_list.setVisibility(View.GONE);
        } else {
            hasList.setVisibility(View.GONE);
            no_list.setVisibility(View.VISIBLE);
        }
    }
}
