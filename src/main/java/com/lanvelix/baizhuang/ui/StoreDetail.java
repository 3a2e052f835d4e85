/*
 * Shows a fixed store-detail screen with a set title, a back button that closes it, and TCAgent
 * page start and end calls in onResume and onPause under one page name.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.tendcloud.tenddata.TCAgent;

public class StoreDetail extends Activity{
	private TextView title_name;
	private ImageView back_btn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_detail);
		// initial() must run before the listener is set, because it looks up back_btn.
		initial();
		back_btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onPageStart( this, "门店地址详情");
	}
	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd( this, "门店地址详情");
	}
	private void initial(){
		title_name = (TextView)this.findViewById(R.id.message_title_name);
		title_name.setText("上水店");
		back_btn = (ImageView)this.findViewById(R.id.message_back_btn);
	}
}
