/*
 * Hosts three lottery fragments (list, invite, mine) in one container and switches between them by
 * hiding the current one and adding or showing the next, while tinting the bottom tab bar to mark
 * the selection. onCreate picks the starting fragment from an optional "tabTo" extra, and onStart
 * wires the tab clicks, both going through switchContent and tabClick, which keep mContent and
 * whitch_fragment in step. Static views and pendingLuckId let other code call showProgress,
 * hideProgress and luckSuccess without an instance. These calls only work once onCreate has
 * assigned the views. The result box's go button opens LuckDetail for the pending id.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.fragment.LuckInviteFragment;
import com.lanvelix.baizhuang.fragment.LuckListFragment;
import com.lanvelix.baizhuang.fragment.LuckMineFragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class LuckPage extends Activity{
	/**
	 * Static so the static showProgress and hideProgress can reach it; set in onCreate.
	 */
	private static LinearLayout progress;
	private  ImageView home_img;
	private  ImageView classify_img;
	private  ImageView user_img;
	private  TextView home_text;
	private  TextView classify_text;
	private  TextView user_text;
	
	private LuckInviteFragment luckInviteFragment;
	private LuckListFragment luckListFragment;
	private LuckMineFragment luckMineFragment;
	/**
	 * The fragment currently shown in R.id.fragment_all; switchContent hides it before showing
	 * another.
	 */
	private Fragment mContent;
	private static LinearLayout luck_su_box;
    private static TextView luck_success_msg;
    /**
     * Lottery id saved by luckSuccess for the go button; 0 means no pending entry.
     */
    private static int pendingLuckId=0;
    private Button luck_go;
    private Button regist_more_order;
    SharedPreferences mySystemPre;
    
	private LinearLayout tabToHome;
	private LinearLayout tabToClassify;
	private LinearLayout tabToUser;
	FragmentManager fragmentManager =getFragmentManager();
	private String tabTo="home";
	/**
	 * Last tab chosen through tabClick, read by onResume to restore the highlight.
	 */
	private String whitch_fragment ="home";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_fragment);
		
		tabToClassify = (LinearLayout) findViewById(R.id.tabToClassify);
		tabToHome = (LinearLayout) findViewById(R.id.tabToHome);
		tabToUser = (LinearLayout) findViewById(R.id.tabToUser);
		 
		luck_su_box = (LinearLayout) findViewById(R.id.luck_su_box);
		luck_success_msg = (TextView) findViewById(R.id.luck_success_msg);
		luck_go = (Button) findViewById(R.id.luck_go);
		regist_more_order = (Button) findViewById(R.id.regist_more_order);
		
		home_img = (ImageView) findViewById(R.id.home_img);
		classify_img = (ImageView) findViewById(R.id.classify_img);
		user_img = (ImageView) findViewById(R.id.user_img);
		
		home_text = (TextView) findViewById(R.id.home_text);
		classify_text = (TextView) findViewById(R.id.classify_text);
		user_text = (TextView) findViewById(R.id.user_text);
		progress = (LinearLayout) findViewById(R.id.progress);
		
		luckInviteFragment = new LuckInviteFragment();
		luckListFragment = new LuckListFragment();
		luckMineFragment = new LuckMineFragment();
		Bundle extras =this.getIntent().getExtras();
		mySystemPre = getSharedPreferences("mySystemPre",0);
		// Without extras, tabTo keeps its default "home".
		if(extras!=null)
		tabTo=extras.getString("tabTo", "home");
		
		// Any tabTo value other than the three cases adds no fragment and leaves mContent null.
		switch (tabTo) {
		case "home":
			mContent=luckListFragment;		
				// 初始化fragemnt
				FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
				beginTransaction.add(R.id.fragment_all, luckListFragment);
				beginTransaction.commit();
				tabClick("home");
				// mContent already equals luckListFragment here, so switchContent returns without
				// a transaction; the add above is what puts the fragment on screen.
				this.switchContent(mContent, luckListFragment, R.id.fragment_all);				

			break;
		case "classify":
			
			mContent=luckInviteFragment;
			FragmentTransaction beginTransaction3 = fragmentManager.beginTransaction();
			beginTransaction3.add(R.id.fragment_all, luckInviteFragment);
			beginTransaction3.commit();
			this.switchContent(mContent, luckInviteFragment, R.id.fragment_all);
			tabClick("classify");
			break;
		case "user":
			mContent=luckMineFragment;
			FragmentTransaction beginTransaction2 = fragmentManager.beginTransaction();
			beginTransaction2.add(R.id.fragment_all, luckMineFragment);
			beginTransaction2.commit();
			this.switchContent(mContent, luckMineFragment, R.id.fragment_all);
			tabClick("user");
			break;
		default:
			break;
		}
		
		// An empty listener still makes the overlay clickable, so taps on it are consumed instead
		// of reaching the views beneath.
		luck_su_box.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
			}
		});
		luck_go.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				luck_su_box.setVisibility(View.GONE);
				// Detail is opened only when luckSuccess supplied a nonzero id since the last
				// onResume.
				if(pendingLuckId!=0){
					Intent Intent1 = new Intent();
	                Intent1.setClass(LuckPage.this, LuckDetail.class);
	                Bundle bundle = new Bundle();
	                bundle.putString("luckId",String.valueOf(pendingLuckId));
	                
	                Intent1.putExtras(bundle);
	                LuckPage.this.startActivity(Intent1);
				}
			}
		});
		regist_more_order.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				luck_su_box.setVisibility(View.GONE);
			}
		});
		
		
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Clears any id left from before the activity was paused, so the go button navigates only
		// for a result reported after this resume.
		pendingLuckId=0;
		// Re-highlights the tab recorded in whitch_fragment after initalTab resets all three to
		// the unselected look.
		if(whitch_fragment.equals("user")){
			initalTab();
			user_img.setImageResource(R.drawable.wode2);
		    user_text.setTextColor(0xffe31436);
		}
		else if(whitch_fragment.equals("home")){
			initalTab();
			home_img.setImageResource(R.drawable.shouye2);
			home_text.setTextColor(0xffe31436);
		}
		else if(whitch_fragment.equals("classify")){
			initalTab();
			classify_img.setImageResource(R.drawable.fenlei2);
			classify_text.setTextColor(0xffe31436);
		}
	
}


	String add(Boolean flag) {
		String text = "不可用";
		if (flag) {
			text = "可用";
		}
		return text;
	}

	String app(Boolean flag) {
		String text = "未连接";
		if (flag) {
			text = "已连接";
		}
		return text;
	}

	String adp(Boolean flag) {
		String text = "不存在！";
		if (flag) {
			text = "存在！";
		}
		return text;
	}

	@Override
	protected void onStart() {
		// Listeners are set on every onStart; each replaces the previous one, so clicks are not
		// handled twice.
		tabToHome.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { 
				tabClick("home");
				switchContent(mContent, luckListFragment, R.id.fragment_all);
			}
		});
		
		
		tabToClassify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchContent(mContent, luckInviteFragment, R.id.fragment_all);
				tabClick("classify");
			}
		});
		
		tabToUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				switchContent(mContent, luckMineFragment, R.id.fragment_all);
				tabClick("user");
			}
		});
		super.onStart();
	}

	public static void showProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	public static void hideProgress() {
		progress.setVisibility(View.GONE);
	}


	/**
	 * Resets all tabs, then marks the named one with its selected icon and colour and records it;
	 * an unknown name leaves every tab unselected and whitch_fragment unchanged.
	 */
	public void tabClick(String string) {
		switch (string) {
		case "home":
			this.initalTab();
			home_img.setImageResource(R.drawable.luck_list_sel);
			home_text.setTextColor(0xffe31436);
			whitch_fragment ="home";
			break;
		case "classify":
			this.initalTab();
			classify_img.setImageResource(R.drawable.luck_invite_sel);
			classify_text.setTextColor(0xffe31436);
			whitch_fragment ="classify";
			break;
		case "user":
			this.initalTab();
			user_img.setImageResource(R.drawable.luck_mine_sel);
			user_text.setTextColor(0xffe31436);
			whitch_fragment ="user";
			break;
		default:
			break;
		}
	}

	private void initalTab() {
		home_img.setImageResource(R.drawable.luck_list);
		classify_img.setImageResource(R.drawable.luck_invite);
		user_img.setImageResource(R.drawable.luck_mine);
		home_text.setTextColor(0xff84848c);
	    classify_text.setTextColor(0xff84848c);
	    user_text.setTextColor(0xff84848c);
		
	}

/**
 * Shows the result overlay with the given message and remembers id for the go button; views must
 * already be bound by onCreate.
 */
@SuppressWarnings("static-access")
	public static void luckSuccess(String string, int id) {
		luck_su_box.setVisibility(View.VISIBLE);
		luck_success_msg.setText(string);
		pendingLuckId=id;
	}

	
	/**
	 * Does nothing when to is already current. Otherwise a fragment not yet in the manager is
	 * added to container v, and one already added is shown again, so each fragment is created once
	 * and keeps its state while hidden. Example: home to user the first time adds
	 * luckMineFragment; returning to home just shows luckListFragment.
	 */
	public void switchContent(Fragment from, Fragment to, int v) {
		if (mContent != to) {
			mContent = to;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if (!to.isAdded()) { // 先判断是否被add过
				transaction.hide(from).add(v, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
			} else {
				transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
			}
		}
	}
	   /**
	    * Runs the request on a new thread and appends every response line, without line breaks, to
	    * the caller's builder. Only after the whole body is read does it post a message whose what
	    * is num. Any exception ends the attempt without a message, so the caller never reads a
	    * partial body.
	    */
	   public void sendHttpRequest(final String address,final int num,final String way,final StringBuilder response) {
			  new Thread(new Runnable() {
		            @SuppressLint("SimpleDateFormat")
					@Override
		            public void run() {
		            	HttpURLConnection connection = null;
		                try {
		                    URL url = new URL(address);
		                    connection = (HttpURLConnection) url.openConnection();
		                    connection.setRequestMethod(way);
		                    // Connect and read each give up after 8000 ms.
		                    connection.setConnectTimeout(8000);
		                    connection.setReadTimeout(8000);
		                    connection.connect();
		                    InputStream in = connection.getInputStream();
		                    BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		                    String line;
		                    while ((line = reader.readLine()) != null){
		                    	response.append(line);
		                    }
		                    Message message=new Message();
							message.what = num;
							myHandler.sendMessage(message);
		                } catch (Exception e) {
		                } finally {
		                    if(connection!=null)
		                    connection.disconnect();
		                }
		            }
		        }).start();
		}

	   
	   
	    /**
	     * Created on the main thread with the activity, so posted messages are handled on the UI
	     * thread.
	     */
	    private Handler myHandler = new Handler() {
	        @SuppressLint("NewApi")
			@Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            
	                



	            }
	        }
	    };

	}
