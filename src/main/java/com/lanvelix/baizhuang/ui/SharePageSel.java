/*
 * A chooser screen that opens either the app-sharing page (SharePageApp) or the product-sharing
 * page (SharePageGoods), or closes. Every choice finishes this screen, so Back from the opened
 * page skips over it.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;

public class SharePageSel extends Activity{
	private TextView share_page_app,share_page_pro,close_share_sel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.share_page_sel);
		init();
		close_share_sel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SharePageSel.this.finish();
			}
		});
		share_page_app.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SharePageSel.this,SharePageApp.class);
				SharePageSel.this.startActivity(intent);
				SharePageSel.this.finish();
			}
		});
		share_page_pro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(SharePageSel.this,SharePageGoods.class);
				SharePageSel.this.startActivity(intent);
				SharePageSel.this.finish();
			}
		});
	}
	/**
	 * Each view looked up here is dereferenced in onCreate, so the layout must define all three
	 * ids.
	 */
	private void init() {
		share_page_app = (TextView)findViewById(R.id.share_page_app);
		share_page_pro = (TextView)findViewById(R.id.share_page_pro);
		close_share_sel = (TextView)findViewById(R.id.close_share_sel);
	}
}
