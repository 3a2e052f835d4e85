/*
 * Shows store-pickup information in a two-tab pager, awaiting pickup and completed, and always
 * opens on the first tab. onCreate calls initial to find the title and back views. initData then
 * inflates one page per tab and links the pager to the tab strip. The back icon just finishes the
 * screen.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProDetailTabAdapter;
import com.lanvelix.baizhuang.utils.OrderStoreMessageTabView;

import java.util.ArrayList;
import java.util.List;

public class OrderStoreMessage extends Activity {
	private TextView title_name;
	private ImageView back_btn;
	private int orderTypeIndex;
	private String[] orderTabNameList = { "待取货", "已完成" };
	private List<View> order_store_List;
	private OrderStoreMessageTabView orderStoreTabView;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_store_message);

		// Must run before the back listener is set, since it assigns back_btn.
		initial();
		// Fixed at 0, so the screen ignores any index in the intent and opens on awaiting pickup.
		orderTypeIndex = 0;
		order_store_List = new ArrayList<View>();
		orderStoreTabView = (OrderStoreMessageTabView) findViewById(R.id.order_list_tab);

		initData(orderTypeIndex);
		back_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				OrderStoreMessage.this.finish();
			}
		});

	}

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("自提信息");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
	}

	private void initData(int num) {
		List<String> titleNames = new ArrayList<String>();
		for (int i = 0; i < orderTabNameList.length; i++) {
			titleNames.add(orderTabNameList[i]);
		}
		View view_wait = View.inflate(this, R.layout.order_store_message_wait,
				null);
		View view_complete = View.inflate(this,
				R.layout.order_store_message_complete, null);
		// Page order must follow orderTabNameList, so index 0 is the awaiting-pickup layout and
		// index 1 the completed one.
		order_store_List.add(view_wait);
		order_store_List.add(view_complete);
		viewPager = (ViewPager) findViewById(R.id.orderList_pager);
		ProDetailTabAdapter adapter = new ProDetailTabAdapter(order_store_List);
		viewPager.setAdapter(adapter);
		orderStoreTabView.setTabItemTitles(titleNames);
		orderStoreTabView.setViewPager(viewPager);
		orderStoreTabView.setItemTextSize(14, 14);
		orderStoreTabView.setItemTextColor(0xff515151, this.getResources()
				.getColor(R.color.text_pressed));

		// Two matches the two titles and the two pages added above.
		orderStoreTabView.setItemCount(2);
		orderStoreTabView.setCurrentItem(num);

	}
}
