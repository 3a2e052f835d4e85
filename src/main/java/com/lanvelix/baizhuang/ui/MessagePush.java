/*
 * Shows a settings screen with one on/off switch image and a back button that closes the activity.
 * The switch state lives only in toggle_btn_open, which flips on each tap and picks the drawable
 * to show; nothing here saves it.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;

public class MessagePush extends Activity {
	private TextView title_name;
	private ImageView message_back_btn, toggle_btn;
	/**
	 * Starts true, so the first tap shows the off image and sets this to false.
	 */
	private Boolean toggle_btn_open = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_push);
		// initial must run before the listeners below are attached, because it assigns the views
		// they are set on.
		initial();

		toggle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle_btn_click();
			}
		});
		message_back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("消息推送设置");

		message_back_btn = (ImageView) findViewById(R.id.message_back_btn);
		toggle_btn = (ImageView) findViewById(R.id.message_push_toggle_btn);
	}

	/**
	 * 点击切换按钮
	 */
	private void toggle_btn_click() {
		// Each tap swaps both the image and the flag, so they stay in step: on, off, on, and so
		// on.
		if (toggle_btn_open) {
			toggle_btn.setImageResource(R.drawable.swich_off);
			toggle_btn_open = false;
		} else {
			toggle_btn.setImageResource(R.drawable.swich_on);
			toggle_btn_open = true;
		}

	}
}
