/*
 * Hosts three fragments in one container behind a bottom tab bar and picks the first one from the
 * tabTo extra. switchContent tracks the visible fragment in mContent and hides it before showing
 * or adding the target, so fragments stay added instead of being recreated. tabClick repaints the
 * tab icons and colours and records the choice in whitch_fragment, which onResume uses to repaint
 * after returning. The static showProgress and hideProgress toggle one shared progress view.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.fragment.TuishouCenterFragment;
import com.lanvelix.baizhuang.fragment.TuishouGetFragment;
import com.lanvelix.baizhuang.fragment.TuishouGoodsFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TuishouCenter extends Activity {
	private LinearLayout tabToHome, tabToClassify, tabToUser;
	private ImageView home_img, classify_img, user_img;
	private TextView home_text, classify_text, user_text;
	/**
	 * Assigned in onCreate, so the static calls below need an instance to have been created first
	 * or they hit a null view; each new instance overwrites it.
	 */
	private static LinearLayout progress;
	/**
	 * The fragment currently visible; switchContent compares the target against it and hides it.
	 */
	private Fragment mContent;
	FragmentManager fragmentManager = getFragmentManager();
	private TuishouGoodsFragment goodsFragment;
	private TuishouCenterFragment centerFragment;
	private TuishouGetFragment getFragment;
	private String tabTo = "home";
	/**
	 * tabTo only selects the tab at launch, while whitch_fragment follows every later tab change.
	 */
	private String whitch_fragment = "home";
	SharedPreferences mySystemPre;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuishou_fragment);
		tabToClassify = (LinearLayout) findViewById(R.id.tabToClassify);
		tabToHome = (LinearLayout) findViewById(R.id.tabToHome);
		tabToUser = (LinearLayout) findViewById(R.id.tabToUser);
		home_img = (ImageView) findViewById(R.id.home_img);
		classify_img = (ImageView) findViewById(R.id.classify_img);
		user_img = (ImageView) findViewById(R.id.user_img);
		home_text = (TextView) findViewById(R.id.home_text);
		classify_text = (TextView) findViewById(R.id.classify_text);
		user_text = (TextView) findViewById(R.id.user_text);
		progress = (LinearLayout) findViewById(R.id.progress);
		getFragment = new TuishouGetFragment();
		centerFragment = new TuishouCenterFragment();
		goodsFragment = new TuishouGoodsFragment();
		// With no extras tabTo stays "home". If extras exist without a tabTo key, tabTo also
		// falls back to "home".
		Bundle bundle = getIntent().getExtras();
		mySystemPre = getSharedPreferences("mySystemPre", MODE_PRIVATE);
		if (bundle != null) {
			tabTo = bundle.getString("tabTo");
			if (tabTo == null) {
				tabTo = "home";
			}
		}
		// Only "home", "user" and "classify" match; any other value adds no fragment and leaves
		// mContent null with no tab highlighted.
		switch (tabTo) {
		case "home":
			mContent = centerFragment;
			// The first fragment is added directly and mContent already points at it, so the
			// switchContent call after it finds mContent equal to the target and does nothing.
			FragmentTransaction trans = fragmentManager.beginTransaction();
		    trans.add(R.id.fragment_all, centerFragment);
		    trans.commit();
			tabClick("home");
			switchContent(mContent, centerFragment, R.id.fragment_all);
			break;
		case "user":
			mContent = goodsFragment;
			FragmentTransaction trans1 = fragmentManager.beginTransaction();
		    trans1.add(R.id.fragment_all, goodsFragment);
		    trans1.commit();
			switchContent(mContent, goodsFragment,
					R.id.fragment_all);
			tabClick("user");
			break;
		case "classify":
			mContent = getFragment;
			FragmentTransaction trans2 = fragmentManager.beginTransaction();
		    trans2.add(R.id.fragment_all, getFragment);
		    trans2.commit();
			switchContent(mContent, getFragment,
					R.id.fragment_all);
			tabClick("classify");
			break;
		}
	}

	/**
	 * Has the same effect as tapping the classify tab: it shows getFragment and highlights that
	 * tab.
	 */
	public void toShouyi() {
		switchContent(mContent, getFragment, R.id.fragment_all);
		tabClick("classify");
	}

	private Handler myHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
		}
	};


	@Override
	protected void onResume() {
		super.onResume();
		// Repaints the highlight from the recorded tab without changing it, so the selection
		// survives a pause and resume.
		if (whitch_fragment.equals("user")) {
			initalTab();
			user_img.setImageResource(R.drawable.agent_ic_daily_select);
			user_text.setTextColor(0xffe5b448);
		} else if (whitch_fragment.equals("home")) {
			initalTab();
			home_img.setImageResource(R.drawable.agent_ic_personalcenter_select);
			home_text.setTextColor(0xffe5b448);
		} else if (whitch_fragment.equals("classify")) {
			initalTab();
			classify_img.setImageResource(R.drawable.agent_ic_incomedetails_normal_select);
			classify_text.setTextColor(0xffe5b448);
		}
	}

	String availableText(Boolean flag) {
		String text = "不可用";
		if (flag)
			text = "可用";
		return text;
	}

	String connectedText(Boolean flag) {
		String text = "未连接";
		if (flag)
			text = "已连接";
		return text;
	}

	String existsText(Boolean flag) {
		String text = "不存在！";
		if (flag)
			text = "存在！";
		return text;
	}

	@Override
	protected void onStart() {

		// Listeners are attached on every start; setOnClickListener replaces the previous
		// listener, so repeated starts do not stack handlers.
		tabToHome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tabClick("home");
				TuishouCenter.this.switchContent(mContent, centerFragment,
						R.id.fragment_all);
			}
		});
		tabToClassify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TuishouCenter.this.switchContent(mContent, getFragment,
						R.id.fragment_all);
				tabClick("classify");
			}
		});
		tabToUser.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TuishouCenter.this.switchContent(mContent, goodsFragment,
						R.id.fragment_all);
				tabClick("user");
			}
		});

		super.onStart();
	}

	/**
	 * Acts on whichever progress view the most recent onCreate stored.
	 */
	public static void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	public static void hideProgress() {
		progress.setVisibility(View.GONE);
	}

	/**
	 * An unknown value matches no case, which leaves both the highlight and whitch_fragment
	 * unchanged.
	 */
	public void tabClick(String which) {
		switch (which) {
		case "home":
			initalTab();
			home_img.setImageResource(R.drawable.agent_ic_personalcenter_select);
			home_text.setTextColor(0xffe5b448);
			whitch_fragment = "home";
			break;
		case "user":
			initalTab();
			user_img.setImageResource(R.drawable.agent_ic_daily_select);
			user_text.setTextColor(0xffe5b448);
			whitch_fragment = "user";
			break;
		case "classify":
			initalTab();
			classify_img.setImageResource(R.drawable.agent_ic_incomedetails_normal_select);
			classify_text.setTextColor(0xffe5b448);
			whitch_fragment = "classify";
			break;
		}
	}

	/**
	 * Only hides the user tab; the fragment on screen and mContent stay as they are.
	 */
	public void closeEveryEarning() {
		tabToUser.setVisibility(View.GONE);
	}

	public void openEveryEarning() {
		tabToUser.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets all three tabs to their normal icons and grey text, so each caller then highlights
	 * exactly one.
	 */
	private void initalTab() {
		home_img.setImageResource(R.drawable.agent_ic_personalcenter_normal);
		classify_img.setImageResource(R.drawable.agent_ic_incomedetails_normal);
		user_img.setImageResource(R.drawable.agent_ic_daily_normal);
		home_text.setTextColor(0xff84848c);
		classify_text.setTextColor(0xff84848c);
		user_text.setTextColor(0xff84848c);
	}

	/**
	 * Callers pass mContent as from. Tapping the active tab is a no-op because to equals mContent.
	 * Example: on home, the first classify tap hides centerFragment and adds getFragment; a later
	 * return to home uses show, because centerFragment is already added.
	 */
	public void switchContent(Fragment from, Fragment to, int layout_id) {
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(layout_id, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}

	/**
	 * Runs the request on a new thread and appends the body to the caller's builder. It sends a
	 * message whose what is num only after the whole body has been read; any exception, including
	 * a timeout or an error status thrown by getInputStream, ends the thread without a message.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way, final StringBuilder response) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					URL url = new URL(address);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way); // 设置请求的方式
					// Connect and read each allow 8000 ms before throwing.
					connection.setConnectTimeout(8000); // 设置连接超时
					connection.setReadTimeout(8000); // 设置读取超时
					connection.connect();
					// 读取服务器返回数据
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in, "UTF-8"));
					String line;
					// readLine strips line terminators, so a multi-line body is joined into one
					// string with no separators.
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {	
				} finally {
					// Runs on both success and failure, so the connection is released either way.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
