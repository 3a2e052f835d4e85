/*
 * Shows the user agreement and privacy policy, read from the app's bundled assets into a WebView,
 * under a fixed title with a back button that closes the screen.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.tendcloud.tenddata.TCAgent;

public class UserAgreement extends Activity {
	private TextView title_name;
	private WebView agreement_web;
	private ImageView back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);

		initial();

		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd under the same label in onPause.
		TCAgent.onPageStart(this, "用户协议");
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "用户协议");
	}

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText("红口袋用户协议与隐私政策");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		agreement_web = (WebView) findViewById(R.id.agreement_web);
		
		// The android_asset path reads protocol.html from the APK's assets, so the page loads
		// without a network connection.
		agreement_web.loadUrl("file:///android_asset/protocol.html");
	}
}
