/*
 * Shows the pro_detail_contact layout, whose only behavior is a close icon that finishes the
 * screen.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.lanvelix.baizhuang.R;

public class ProDetailContact extends Activity {
	private ImageView closeSelCouponCard;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_detail_contact);
		 
		// Binds closeSelCouponCard, which the listener below needs.
		init();
		
		closeSelCouponCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProDetailContact.this.finish();
				// Called after finish() so the exit uses these animations instead of the default
				// transition.
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);  //淡入淡出效果
			}
		});
	}

	private void init(){
		closeSelCouponCard = (ImageView) findViewById(R.id.closeSelCouponCard);
	}
}
