/*
 * Backs a list of account menu rows. getView inflates or reuses a row, shows the entry's name and
 * an optional badge, and picks the icon and click action by matching the name against fixed
 * strings. Four of the actions first read the "user" key from the "userInfo" preferences. When
 * that value is empty, the action records a return target through goWhere in the "afterLogin"
 * preferences and opens LoginActivity; otherwise it opens the target screen. The address and
 * real-name actions also set "isFromPersonMessage" in the "turnMessage" preferences before
 * launching.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.UserItemBean;
import com.lanvelix.baizhuang.ui.AddressAdministration;
import com.lanvelix.baizhuang.ui.HelpCenter;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.MyFoot;
import com.lanvelix.baizhuang.ui.RealNameList;
import com.lanvelix.baizhuang.ui.ServiceCenter;
import com.lanvelix.baizhuang.ui.StoreAddress;
import com.lanvelix.baizhuang.ui.UserInvite;

import java.util.List;

public class UserItemAdapter extends BaseAdapter{
	Context context;
	private List<UserItemBean> mList;
	private LayoutInflater mInflater;
	/**
	 * Overwritten with a fresh read on each click that checks login, and shared by every row's
	 * listener, so it only ever holds the latest read.
	 */
	private String user; 
	/**
	 * Kept for the adapter's life and read at click time rather than at construction, so a login
	 * made after the list is built is still seen.
	 */
	SharedPreferences myPre;
	public UserItemAdapter(Context context,List<UserItemBean> itemsList) {
		
		this.context = context;
		// The list is held by reference, not copied, so changes to it show after the list view is
		// told to refresh; it must not be null, since getCount calls size on it.
		this.mList = itemsList;
		this.mInflater = LayoutInflater.from(context);
		//判断用户登录状态
		myPre =  context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		// Ids are plain positions, so an entry's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled row carries its ViewHolder as the tag set below, so child lookups run only
		// when a row is first inflated.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.user_item_item, null);
			viewHolder.user_item_name = (TextView)convertView.findViewById(R.id.user_item_name);
			viewHolder.iconImg = (ImageView)convertView.findViewById(R.id.iconImg);
			viewHolder.itemBox = (LinearLayout)convertView.findViewById(R.id.itemBox);
			viewHolder.userTag = (TextView) convertView.findViewById(R.id.userTag);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.user_item_name.setText(mList.get(position).itemName);
		// itemBubble must not be null or equals throws; an empty string hides the badge. Both
		// branches set visibility because a recycled row may still be showing the previous entry's
		// badge.
		if(!mList.get(position).itemBubble.equals("")){
			viewHolder.userTag.setVisibility(View.VISIBLE);
			viewHolder.userTag.setText(mList.get(position).itemBubble);
		}else{
			viewHolder.userTag.setVisibility(View.GONE);
		}
		// A String switch calls hashCode on itemName, so a null name throws NullPointerException.
		// Each case sets a new listener, replacing the one the recycled row had for its earlier
		// entry.
		switch(mList.get(position).itemName){
			case "\u8db3\u8ff9":
				viewHolder.iconImg.setImageResource(R.drawable.ic_zuji);
				//我的足迹
				viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The empty-string default covers a missing key, so both "never logged in"
						// and "logged out" take the login branch.
						user = myPre.getString("user", "");
						// The return target is saved before LoginActivity is started, so it is
						// already stored when that screen opens.
						if(user.equals("")){
							//登录页想返回哪个页面
							goWhere("MyFoot");
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context,MyFoot.class);
							context.startActivity(intent);
						}
					}
				});
				break;
			case "\u5730\u5740\u7ba1\u7406":
				viewHolder.iconImg.setImageResource(R.drawable.tihuo);
				//地址管理
				viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						user = myPre.getString("user", "");
						if(user.equals("")){
							//登录页想返回哪个页面
							goWhere("AddressAdministration");
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}else{
							// The flag is written to the "turnMessage" file, not "userInfo".
							SharedPreferences turnMessagePre = context.getSharedPreferences("turnMessage", Context.MODE_PRIVATE);
							// commit writes synchronously, so the flag is stored before
							// AddressAdministration is started.
							SharedPreferences.Editor editor = turnMessagePre.edit();
							editor.putBoolean("isFromPersonMessage",true);
							editor.commit();
							Intent intent = new Intent(context,AddressAdministration.class);
							context.startActivity(intent);
						}
					}
				});
				break;
			case "\u5b9e\u540d\u8ba4\u8bc1":
				viewHolder.iconImg.setImageResource(R.drawable.shiming);
				//实名认证
				viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						user = myPre.getString("user", "");
						if(user.equals("")){
							//登录页想返回哪个页面
							goWhere("myRealName");
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}else{
							SharedPreferences turnMessagePre = context.getSharedPreferences("turnMessage", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = turnMessagePre.edit();
							editor.putBoolean("isFromPersonMessage",true);
							editor.commit();
							Intent intent = new Intent(context,RealNameList.class);
							context.startActivity(intent);
						}
					}
				});
				break;
			case "\u5ba2\u670d\u4e2d\u5fc3":
				viewHolder.iconImg.setImageResource(R.drawable.kefu);
				//不需要登录
				viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,ServiceCenter.class);
						context.startActivity(intent);
					}
				});
				break;
			case "\u5e2e\u52a9\u4e2d\u5fc3":
				viewHolder.iconImg.setImageResource(R.drawable.bangzu);
				//不需要登录
				viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,HelpCenter.class);
						context.startActivity(intent);
					}
				});
				break;
			case "\u63d0\u8d27\u5730\u5740":
				viewHolder.iconImg.setImageResource(R.drawable.tihuo);
				//不需要登录
				viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,StoreAddress.class);
						context.startActivity(intent);
					}
				});
				break;
			case "\u9080\u8bf7\u597d\u53cb":
				viewHolder.iconImg.setImageResource(R.drawable.yaoqing);
				viewHolder.itemBox.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						user = myPre.getString("user", "");
						if(user.equals("")){
							//登录页想返回哪个页面
							goWhere("PersonageMessage");
							Intent intent = new Intent(context,LoginActivity.class);
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context,UserInvite.class);
							context.startActivity(intent);
						}
					}
				});
				break;
			default:
				break;
		}
		return convertView;
	}
	
	/**
	 * 登录成功后返回
	 */
	private void goWhere(String className){
		// Each call overwrites "whichClass", so only the most recent target survives; commit
		// blocks until the write finishes.
		SharedPreferences afterLogin = context.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
		SharedPreferences.Editor afterLoginEdit = afterLogin.edit();
		afterLoginEdit.putString("whichClass", className);
		afterLoginEdit.commit();
	}
	
	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private static class ViewHolder{
		public TextView user_item_name;        //名称
		public ImageView iconImg;			  //图标
		public LinearLayout itemBox;		  //每项最外面的那个框
		public TextView userTag;			  //那个信息的标记 
	}
}
