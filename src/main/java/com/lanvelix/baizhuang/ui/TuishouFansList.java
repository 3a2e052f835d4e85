/*
 * Shows the user's fans in three swipeable tabs (all, valid, invalid) under a title bar. onCreate
 * looks up the title-bar views first. initData then inflates one page per tab, hands the pages to
 * a ViewPager adapter and ties the tab indicator to that pager. The back button closes the screen.
 * The right-hand label starts TuishouH5 with type "fans".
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
import com.lanvelix.baizhuang.utils.TuishouFansListTabView;

import java.util.ArrayList;
import java.util.List;

public class TuishouFansList extends FragmentActivity{
	private TextView message_title_name;
	private TextView message_right_name;	//粉丝规则文字
	private ImageView message_back_btn;
	private TuishouFansListTabView order_indicator;
	private List<View> orderTypeList;
	private ViewPager viewPager;
	/**
	 * Tab titles in display order; title i must sit over the i-th page added in initData.
	 */
	private String [] orderTabNameList={"全部","有效粉丝","失效粉丝"};
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.tuishou_fans_list);
		
		message_title_name=(TextView) findViewById(R.id.message_title_name);
		message_right_name=(TextView) findViewById(R.id.message_right_name);
		message_back_btn=(ImageView) findViewById(R.id.message_back_btn);
		order_indicator=(TuishouFansListTabView) findViewById(R.id.order_indicator);
		
		// Must run after order_indicator is assigned above, because initData configures the
		// indicator.
		initData();
		
		message_title_name.setText("我的粉丝");
		message_right_name.setVisibility(View.VISIBLE);
		message_right_name.setText("粉丝规则");
		
		message_back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TuishouFansList.this.finish();
			}
		});
		
		message_right_name.setOnClickListener(
				new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TuishouFansList.this, TuishouH5.class);
					Bundle bundle = new Bundle();
					// TuishouH5 maps "fans" to the pusherFansRule.html page with the fans-rule
					// title.
					bundle.putString("type", "fans");
				    intent.putExtras(bundle);
					startActivity(intent);
				}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initData(){
		List<String> titleNames=new ArrayList<String>();
		orderTypeList=new ArrayList<View>();
		for(int i=0;i<orderTabNameList.length;i++){
			titleNames.add(orderTabNameList[i]);
		}
		//全部
		View view_orderAll=View.inflate(this, R.layout.tuishou_fans_page, null);
		orderTypeList.add(view_orderAll);
		
		//有效粉丝
		View view_orderAll1=View.inflate(this, R.layout.tuishou_fans_page1, null);
		orderTypeList.add(view_orderAll1);
				
		//失效粉丝
		View view_orderAll2=View.inflate(this, R.layout.tuishou_fans_page2, null);
		orderTypeList.add(view_orderAll2);
		
		viewPager=(ViewPager) findViewById(R.id.orderList_pager);
		ProDetailTabAdapter adapter=new ProDetailTabAdapter(orderTypeList);
		viewPager.setAdapter(adapter);
		
		order_indicator.setTabItemTitles(titleNames);
		order_indicator.setViewPager(viewPager);
		order_indicator.setItemTextSize(14,14);
		order_indicator.setItemTextColor(0xff515151,getResources().getColor(R.color.text_pressed));
		// The 3 matches both the three titles and the three inflated pages, so adding a tab means
		// changing all of them together.
		order_indicator.setItemCount(3);
		order_indicator.setCurrentItem(0);
	}
	
}
