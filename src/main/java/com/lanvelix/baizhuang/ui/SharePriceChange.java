/*
 * Collects a replacement price for the share card. Confirming returns the trimmed text under extra
 * "data" with result code 2, which SharePageGoods parses as a double and displays; cancelling
 * finishes with no result set, which leaves the card unchanged.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;

public class SharePriceChange extends Activity {
	private TextView changePriceCancel,changePriceSure;
	private EditText changePriceIn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_price_change);
		init();
		changePriceCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				SharePriceChange.this.finish();
			}
		});
		changePriceSure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String price = changePriceIn.getText().toString().trim();
				// Only emptiness is checked here; the text is returned exactly as typed, and the
				// caller does the numeric parsing.
				if (price.length() == 0) {
					UiUtils.showToast(SharePriceChange.this, "亲~还没填写价格哦！");
				} else {
					Intent intentOrder = new Intent();
					intentOrder.putExtra("data", price);
					setResult(2, intentOrder);
					finish();
				}
			}
		});
		
	}
	private void init() {
		changePriceCancel = (TextView)findViewById(R.id.changePriceCancel);
		changePriceSure = (TextView)findViewById(R.id.changePriceSure);
		changePriceIn = (EditText)findViewById(R.id.changePriceIn);
	}
}
