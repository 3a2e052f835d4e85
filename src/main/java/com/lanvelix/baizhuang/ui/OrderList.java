/*
 * Shows the mail-order list screen as five swipeable tabs (all, awaiting payment, awaiting
 * shipment, awaiting receipt, awaiting review) and opens on the tab chosen by the caller. onCreate
 * reads the starting index from the intent, builds the pages and tab strip in initData, then wires
 * the back and search icons. Leaving by the back icon or the system back key returns to
 * ManageFragment on its user tab instead of just popping this screen. onResume and onPause report
 * the page to TCAgent under one shared label.
 */
package com.lanvelix.baizhuang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProDetailTabAdapter;
import com.lanvelix.baizhuang.utils.OrderListTabView;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/*
 * 订单主页
 * */
public class OrderList extends FragmentActivity {
	/**
	 * Titles in tab order; initData pairs index i here with the i-th inflated page, so both lists
	 * must stay in step.
	 */
	private String[] orderTabNameList = { "全部", "待付款", "待发货", "待收货", "待评价" };
	private int orderTypeIndex;
	private List<View> orderTypeList;
	private TextView message_title_name;
	private ImageView message_back_btn;
	private ImageView message_right_pic;
	private OrderListTabView order_indicator;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.order_list);
		message_title_name = (TextView) findViewById(R.id.message_title_name);
		message_back_btn = (ImageView) findViewById(R.id.message_back_btn);

		message_right_pic = (ImageView) findViewById(R.id.message_right_pic);
		message_right_pic.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Precondition: the caller must pass "orderTypeIndex" as a decimal string from 0 to 4; a
		// missing extra or non-numeric text makes parseInt throw and the screen fails to open.
		String orderTypeStr = bundle.getString("orderTypeIndex");

		orderTypeIndex = Integer.parseInt(orderTypeStr);

		orderTypeList = new ArrayList<View>();

		order_indicator = (OrderListTabView) findViewById(R.id.order_indicator);

		// Runs only after orderTypeList and order_indicator are set above, because initData fills
		// the one and configures the other.
		initData(orderTypeIndex);
		// 标题
		message_title_name.setText("全部订单");
		// 点击返回按钮
		message_back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("tabTo", "user");
				intent.setClass(OrderList.this, ManageFragment.class);
				// CLEAR_TOP removes any screens stacked above an existing ManageFragment, so this
				// list does not stay beneath it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				OrderList.this.finish();
			}
		});

		message_right_pic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("orderSearchType", "post");
				intent.putExtras(bundle);
				intent.setClass(OrderList.this, SearchOrderInput.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label must equal the one in onPause so TCAgent can pair the page start with its end.
		TCAgent.onPageStart(this, "订单列表（直邮）");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "订单列表（直邮）");

	}

	/**
	 * Mirrors the back icon, so both exits land on ManageFragment's user tab.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("tabTo", "user");
		intent.setClass(OrderList.this, ManageFragment.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();

	}

	private void initData(int num) {
		List<String> titleNames = new ArrayList<String>();
		for (int i = 0; i < orderTabNameList.length; i++) {
			titleNames.add(orderTabNameList[i]);
		}
		View view_orderAll = View.inflate(this, R.layout.order_qb_page, null);
		View view_orderNoPay = View.inflate(this, R.layout.order_fk_page, null);
		View view_orderNoSend = View.inflate(this, R.layout.order_fh_page,
				null);
		View view_orderNoTake = View.inflate(this, R.layout.order_sh_page, null);
		View view_orderNoComment = View.inflate(this, R.layout.order_pj_page,
				null);
		orderTypeList.add(view_orderAll);
		orderTypeList.add(view_orderNoPay);
		orderTypeList.add(view_orderNoSend);
		orderTypeList.add(view_orderNoTake);
		orderTypeList.add(view_orderNoComment);
		viewPager = (ViewPager) findViewById(R.id.orderList_pager);
		ProDetailTabAdapter adapter = new ProDetailTabAdapter(orderTypeList);
		viewPager.setAdapter(adapter);
		order_indicator.setTabItemTitles(titleNames);
		order_indicator.setViewPager(viewPager);
		order_indicator.setItemTextSize(14, 14);
		order_indicator.setItemTextColor(0xff515151, this.getResources()
				.getColor(R.color.text_pressed));

		// Five matches the five titles and pages; num picks the opening tab, e.g. 2 opens awaiting
		// shipment.
		order_indicator.setItemCount(5);
		order_indicator.setCurrentItem(num);

	}
}
