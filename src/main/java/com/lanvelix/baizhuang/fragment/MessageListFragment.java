/*
 * Builds the message centre screen. It inflates the layout, sets the title, shows the back button
 * only when the arguments ask for it, and sends the five category rows to one helper. That helper
 * reads the stored user name in the "userInfo" preferences. If a name is present, it opens the
 * chosen list screen. If not, it writes a marker to "afterLogin" and opens login. onResume and
 * onPause report the page to TCAgent as a start and end pair under the same name.
 */
package com.lanvelix.baizhuang.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.LogisticsList;
import com.lanvelix.baizhuang.ui.LuckListOffical;
import com.lanvelix.baizhuang.ui.MessageOfficial;
import com.lanvelix.baizhuang.ui.MyFanLiList;
import com.lanvelix.baizhuang.ui.OrderStoreMessage;
import com.tendcloud.tenddata.TCAgent;

/**
 * 消息中心：消息分类列表（官方消息、直邮信息、自提信息、抽奖信息、返利信息），点击打开对应的消息列表。
 * 作为首页的消息Tab显示时没有返回按钮；MessageList页面通过参数"showBack"显示返回按钮。
 */
public class MessageListFragment extends Fragment {
	private TextView message_title_name;
	private ImageView message_back_btn;
	private RelativeLayout msg_to_official, msg_to_logistics, msg_to_store, msg_to_luck, msg_to_fanli;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_list_fragment, container, false);
		message_title_name = (TextView) view.findViewById(R.id.message_title_name);
		message_back_btn = (ImageView) view.findViewById(R.id.message_back_btn);
		msg_to_official = (RelativeLayout) view.findViewById(R.id.msg_to_official);
		msg_to_logistics = (RelativeLayout) view.findViewById(R.id.msg_to_logistics);
		msg_to_store = (RelativeLayout) view.findViewById(R.id.msg_to_store);
		msg_to_luck = (RelativeLayout) view.findViewById(R.id.msg_to_luck);
		msg_to_fanli = (RelativeLayout) view.findViewById(R.id.msg_to_fanli);

		message_title_name.setText("消息");
		// getArguments is null when the fragment is added without a bundle, so the null check
		// keeps that case on the path with no back button.
		Bundle args = getArguments();
		if (args != null && args.getBoolean("showBack", false)) {
			message_back_btn.setVisibility(View.VISIBLE);
			message_back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finishes the hosting activity rather than removing only the fragment.
					getActivity().finish();
				}
			});
		} else {
			// GONE rather than INVISIBLE, so the hidden button takes no layout space.
			message_back_btn.setVisibility(View.GONE);
		}

		msg_to_official.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMessage(MessageOfficial.class);
			}
		});
		msg_to_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMessage(LogisticsList.class);
			}
		});
		msg_to_store.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMessage(OrderStoreMessage.class);
			}
		});
		msg_to_luck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMessage(LuckListOffical.class);
			}
		});
		msg_to_fanli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMessage(MyFanLiList.class);
			}
		});
		return view;
	}

	/**
	 * 已登录时打开消息列表；未登录时先去登录，登录后回到消息中心（MessageList）。
	 */
	private void goMessage(Class<?> cls) {
		SharedPreferences myPre = getActivity().getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
		// A missing "user" key defaults to an empty string. A user who never logged in and one
		// stored with an empty name therefore both take the login path.
		String user = myPre.getString("user", "");
		if (user.equals("")) {
			SharedPreferences afterLogin = getActivity().getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			// The requested class is not stored. After login the marker leads back to the message
			// centre, not to the list that was tapped.
			editor.putString("whichClass", "MessageList");
			editor.commit();
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), cls);
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same page name as onPause. The two calls bracket the time the fragment is
		// resumed.
		TCAgent.onPageStart(getActivity(), "消息中心"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(getActivity(), "消息中心"); // 统计页面
	}
}
