/*
 * Wraps MessageListFragment in an activity, adding it to message_list_container with "showBack"
 * set to true.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.fragment.MessageListFragment;

/**
 * 消息中心页面：显示MessageListFragment（带返回按钮）。
 * 从首页、个人中心的消息图标，以及登录后（whichClass为"MessageList"）打开。
 */
public class MessageList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list_page);
		// 重建时系统会恢复已添加的碎片
		if (savedInstanceState == null) {
			MessageListFragment messageListFragment = new MessageListFragment();
			Bundle args = new Bundle();
			args.putBoolean("showBack", true);
			messageListFragment.setArguments(args);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.add(R.id.message_list_container, messageListFragment);
			// On a rebuild the block is skipped, so the fragment is not added a second time.
			transaction.commit();
		}
	}
}
