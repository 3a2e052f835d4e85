/*
 * Shows the user_fragment layout as a plain activity, adding no behavior of its own.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;

import com.lanvelix.baizhuang.R;

public class UserMan extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_fragment);
	}

}
