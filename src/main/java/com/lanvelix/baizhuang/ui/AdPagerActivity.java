/*
 * Presents a four-page swipeable intro with a privacy-consent overlay above it. The pages are
 * inflated and passed to the adapter, and the activity listens for page selection. Only on
 * reaching the last page does it wire the button that marks first install as done and opens the
 * main screen. The overlay text carries a red clickable span that opens the user agreement.
 * Agreeing hides the overlay, and declining finishes the activity.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.AdPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdPagerActivity extends Activity implements ViewPager.OnPageChangeListener{
	private ViewPager ad_viewPager;
	private TextView use_new_btn;
	private List<View> viewList;
	/**
	 * Index of the selected page, 0 to 3, set in onPageSelected.
	 */
	private int whitch_page=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_main_pager);
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中  

		View view1 = View.inflate(this, R.layout.ad_pager_1, null);  
		View view2 = View.inflate(this, R.layout.ad_pager_2, null);  
		View view3 = View.inflate(this, R.layout.ad_pager_3, null);  
		View view4 = View.inflate(this, R.layout.ad_pager_4, null); 
		
		viewList.add(view1);  
		viewList.add(view2);  
		viewList.add(view3);  
		viewList.add(view4);
		
		ad_viewPager = (ViewPager) findViewById(R.id.ad_viewPager);
		AdPagerAdapter adapter = new AdPagerAdapter(viewList);  
        ad_viewPager.setAdapter(adapter);
        
        ad_viewPager.setOnPageChangeListener(this);
        
        final TextView ruleText = (TextView) findViewById(R.id.fanLiAlertRule);
        final TextView noAgree=(TextView) findViewById(R.id.noAgree);
        final TextView agree=(TextView) findViewById(R.id.agree);
        final RelativeLayout ruleAlert=(RelativeLayout) findViewById(R.id.ruleAlert);
        
        SpannableString spannableString = new SpannableString("感谢您对红口袋一直以来的信任！\n\n我们非常重视您的隐私保护和个人信息保护，我们依据最新的监管要求更新了红口袋的《隐私权政策》，特向您说明： \n1. 为向您提供交易相关的基本功能，我们会收集、使用必要的信息； \n2. 基于您的授权我们可能会获取您的位置等信息； \n3. 未经您的同意，我们不会从第三方处获取、共享或向其提供您的信息； \n4. 您可以通过联系官方客服查询、更正、删除您的个人信息。");  
        // The span covers character offsets 55 up to, but not including, 62 of the text above.
        // Editing that text without updating both offsets turns a different stretch into the link.
        spannableString.setSpan(new MyClickText(this), 55, 62, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ruleText.setText(spannableString);
        //使用该方法后才会有效果 
        ruleText.setMovementMethod(LinkMovementMethod.getInstance());  
        
        // An empty click listener makes the overlay clickable, so it consumes taps instead of
        // letting them reach the views beneath.
        ruleAlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        
        // Agreeing only hides the overlay and stores nothing, so the overlay appears again each
        // time this activity is created.
        agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ruleAlert.setVisibility(View.GONE);
			}
		});
        
        noAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		switch(arg0){
			case 0:
				whitch_page=0;
				break;
			case 1:
				whitch_page=1;
				break;
			case 2:
				whitch_page=2;
				break;
			case 3:
				// The button lives in the fourth inflated page, which findViewById reaches once
				// the pager has attached it. A listener is set on every visit to page 3, replacing
				// the previous one.
				use_new_btn=(TextView) findViewById(R.id.use_new_btn);
				use_new_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SharedPreferences myPre=getSharedPreferences("initData", 0);
						SharedPreferences.Editor ediror=myPre.edit();
						// Writes isFirstInstall as false in the "initData" preferences in private
						// mode. commit() saves synchronously before the activity switches screens.
						ediror.putBoolean("isFirstInstall", false);
						ediror.commit();
						
						Intent intent=new Intent(AdPagerActivity.this, ManageFragment.class);
						startActivity(intent);
						finish();
					}
				});
				whitch_page=3;
		}
	}
	
	private class MyClickText extends ClickableSpan  {  

        /**
         * Stored but unused by onClick, which starts the agreement screen from the enclosing
         * activity instead.
         */
        private Context context;  
  
        public MyClickText(AdPagerActivity mainActivity) {  
            context = mainActivity;  
        }  
  
        @Override  
        public void updateDrawState(TextPaint ds)  
        {  
            super.updateDrawState(ds);  
            // Runs after the default link drawing state, so red replaces the default link colour.
            ds.setColor(Color.RED);  
        }  

        @Override  
        public void onClick(View widget) {  
        	Intent intent=new Intent(AdPagerActivity.this,UserAgreement.class);
			startActivity(intent);
        }  
    };  
}
