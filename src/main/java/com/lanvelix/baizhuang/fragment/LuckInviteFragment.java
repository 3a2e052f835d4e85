/*
 * Shows a form where the user enters a 13-character store sales slip number to get a lucky-draw
 * entry, sends it as a PUT request, and handles the JSON reply on the main thread. onResume reads
 * the user id from the "userInfo" preferences, and the confirm listener builds the request URL
 * from that id and the entered number. The reply text lands in the shared luckInviteResponce
 * builder, which myHandler reads when a luckInviteStatus message arrives. On success the input is
 * cleared and the server message and first draw id go to LuckPage. Otherwise an error banner shows
 * until a delayed log_err_out message hides it.
 */
package com.lanvelix.baizhuang.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.ui.LuckPage;
import com.lanvelix.baizhuang.utils.UiUtils;

import org.json.JSONObject;

public class LuckInviteFragment extends Fragment {

	
	private ImageView message_back_btn;
	private TextView message_title_name;
	private EditText luck_num_inter;
	private TextView luck_sure_btn,luck_invite_text;
	private LinearLayout log_err_hint;
	private TextView err_con;
	private ScrollView luck_scroll_box;
	
	private String baseUrl,appkey,user;
	/**
	 * Filled by the request started in the confirm listener and read by myHandler. It is replaced
	 * with a new builder before each request, so text from an earlier reply is not mixed in.
	 */
	private StringBuilder luckInviteResponce;
	/**
	 * Message codes for myHandler: 1 marks a finished invite request, 20 hides the error banner.
	 */
	private final int luckInviteStatus = 1;
	private final int log_err_out = 20;
	/**
	 * Stays empty until onResume reads it from preferences; the click listener sends whatever
	 * value it holds at that moment.
	 */
	private String userId = "";
	private int Height = 0;
	private int Width = 0;
	private int statusBarHeight=0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.luck_invite_fragment, container, false); 
		baseUrl = getActivity().getResources().getString(R.string.baseurl);
		appkey = getActivity().getResources().getString(R.string.appkey);
		
		message_back_btn =(ImageView)view.findViewById(R.id.message_back_btn);
		luck_invite_text =(TextView)view.findViewById(R.id.luck_invite_text);
		message_title_name =(TextView)view.findViewById(R.id.message_title_name);
		luck_scroll_box =(ScrollView)view.findViewById(R.id.luck_scroll_box);
		luck_num_inter =(EditText)view.findViewById(R.id.luck_num_inter);
		luck_sure_btn =(TextView)view.findViewById(R.id.luck_sure_btn);
		log_err_hint =(LinearLayout)view.findViewById(R.id.log_err_hint);
		err_con =(TextView)view.findViewById(R.id.err_con);
		
		message_title_name.setText("获取抽奖机会");
		 String text = "门店订单输入小票上的<font color='#e31436'>销售单号</font>以获取参与资格";  
		 luck_invite_text.setText(Html.fromHtml(text)); 
		 
		//获取屏幕高度与宽度
		getScreenWidthAndHeight();
		//动态计算滚动区域高度
		int view_height = Height - statusBarHeight - UiUtils.dipToPx(getActivity(), 96);
		// The scroll box gets the screen height minus the status bar and 96 dp of fixed header.
		// For example, a 1920 px screen with a 72 px status bar, where 96 dp converts to 288 px,
		// gives 1560 px.
		ViewGroup.LayoutParams para = luck_scroll_box.getLayoutParams();
		para.height = view_height;
		luck_scroll_box.setLayoutParams(para);
		
		//返回按钮点击事件
		message_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		
		luck_sure_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String val = luck_num_inter.getText().toString();
				// Only the length is checked: any 13 characters pass, while a 12 or 14 character
				// entry shows the toast and sends nothing.
				if(val.length() != 13){
					UiUtils.showToast(getActivity(), "请填写正确的销售单号");
				}else {
					luckInviteResponce = new StringBuilder();
					String qualificationUrl = baseUrl+"/luckdrawqualification/storeadd?appkey="+appkey+"&userId="+userId+"&outOrderNo="+val;
					UiUtils.sendHttpRequest(qualificationUrl,luckInviteStatus,"PUT",luckInviteResponce,myHandler);
				}
			}
		});
		
		return view;
	}
	

	
	/** 获取手机屏幕高度与宽度  */
	private void getScreenWidthAndHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Height = dm.heightPixels;
		Width = dm.widthPixels;
		/** 获得状态栏高度 */
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		// getIdentifier returns 0 when no such system dimen exists, and statusBarHeight then stays
		// 0.
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
	}
	
	
		private Handler myHandler = new Handler() {
	    	 @SuppressLint("NewApi")
			public void handleMessage(Message msg) {   
	    		 switch (msg.what) {
					case luckInviteStatus:
						String data = luckInviteResponce.toString();
					try {
						JSONObject jsonObject = new JSONObject(data);
						int result = jsonObject.optInt("result");
						if(result == 0){
							luck_num_inter.setText("");
							// The id comes from the first element of luckDraws. If that array is
							// absent or empty, the exception goes to the catch below, after the
							// input has already been cleared.
							LuckPage.luckSuccess(jsonObject.optString("msg"),jsonObject.optJSONArray("luckDraws").getJSONObject(0).optInt("id"));
						}else{
							err_con.setText(jsonObject.optString("msg"));
							log_err_hint.setVisibility(View.VISIBLE);
		                	log_err_hint.setAlpha((float)0.9);
		                	// Posting log_err_out to this same handler with a 3000 ms delay hides
		                	// the banner again three seconds later.
		                	Message msgS = new Message();
		                	msgS.what = log_err_out;
		                	myHandler.sendMessageDelayed(msgS, 3000);
						}
					} catch (Exception e) {
					}
					break;
	    		case log_err_out:
					log_err_hint.setVisibility(View.GONE);
					break;
					default:
						break;
				}
	    	 }
		};
	
		@Override
		  public void onResume() {
		    super.onResume();
            // onResume runs after onCreateView and on every return to the fragment, so userId is
            // refreshed before the confirm button can be pressed.
            SharedPreferences myPre=getActivity().getSharedPreferences("userInfo",getActivity().MODE_PRIVATE);
			user = myPre.getString("user","");
			userId = myPre.getString("userId","");
		  }
}
