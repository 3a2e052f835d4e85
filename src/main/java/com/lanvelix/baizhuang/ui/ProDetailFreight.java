/*
 * Shows a freight note passed in the "text" extra and closes with a fade when its close icon is
 * tapped.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;

public class ProDetailFreight extends Activity {
	private ImageView closeSelCouponCard;
	private String selectPromotionId;
	private TextView freightText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_detail_freight);
		
		// 获取接收到的值
		Bundle bundle1 = ProDetailFreight.this.getIntent().getExtras();
		String text = bundle1.getString("text");
		
		// init must run first because it looks up freightText, which the next line writes to.
		init();
		
		// Replaces each literal backslash followed by n with a real newline, so A, backslash, n, B
		// displays as A and B on two lines.
		freightText.setText(text.replace("\\n","\n"));  //转义的换行符换成真实换行
		
		closeSelCouponCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ProDetailFreight.this.finish();
				overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);  //淡入淡出效果
			}
		});
	}

	private void init(){
		closeSelCouponCard = (ImageView) findViewById(R.id.closeSelCouponCard);
		freightText = (TextView) findViewById(R.id.freightText);
	}
}
