/*
 * Shows a fixed example screen from the realname_img_exp layout under a set title, loads no data,
 * and closes when the back icon is tapped.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;

public class RealNameImgExp extends Activity {
	private TextView title_name;
	private ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.realname_img_exp);
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("身份证照片示例");
		// Finishing returns to whichever screen started this one.
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RealNameImgExp.this.finish();

			}
		});
	}

}
