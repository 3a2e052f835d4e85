/*
 * Shows one stored address and closes when either the back icon or the address row is tapped.
 * onCreate binds the views, reads the "systemSet" JSON string from the "mySystemPre" preferences
 * and puts its "address" field into the row. Both taps only call finish, so nothing is passed back
 * to the caller.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;

import org.json.JSONObject;

public class SelZitiAddr extends Activity {
	private TextView title_name; 
	private ImageView back_btn;
	private TextView zitiAddrItemName;
	private RelativeLayout zitiAddrItem;
	
	private JSONObject systemSetObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_ziti_addr);

		title_name = (TextView) findViewById(R.id.message_title_name);
		zitiAddrItemName = (TextView) findViewById(R.id.zitiAddrItemName);
		zitiAddrItem = (RelativeLayout) findViewById(R.id.zitiAddrItem);
		
		title_name.setText("自提地址");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		
		SharedPreferences sp = this.getSharedPreferences("mySystemPre",
				Activity.MODE_PRIVATE);
		String systemSet = sp.getString("systemSet", "");
		// An empty string, which is also the default when the key is absent, skips parsing. A
		// string that fails to parse is caught. In both cases the row keeps its layout text.
		if (systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
				zitiAddrItemName.setText(systemSetObj.optString("address"));
			} catch (Exception e) {
			}
		}
		
		
		// 返回
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		zitiAddrItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
}
