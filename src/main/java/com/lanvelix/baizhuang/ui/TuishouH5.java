/*
 * Shows one of three web rule or help pages, chosen by the "type" extra, under a matching title.
 * onCreate derives the page host from the configured base URL and maps type to a URL and a title.
 * initial then binds the views and loads that URL.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;

public class TuishouH5 extends Activity{
	private ImageView back_btn;
	private WebView introduce_web;
	private TextView title_name;
	
	private String type="";		//标签记录
	private String host="";		//网址ip
	private String url="";		//地址
	private String title="";	//标题
	private String baseUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gangyan_introduce);
		baseUrl = getResources().getString(R.string.baseurl);
		if(baseUrl.equals("http://203.0.113.10:8090")){
			host="http://203.0.113.10/bz";
		}else if (baseUrl.equals("http://www.shop.example:8090")){
			host="http://www.shop.example/bz";
		}else{
			host=baseUrl.replaceFirst(":\\d+$", "")+"/bz";
		}
		
		// Requires the launching Intent to carry extras; a type other than the three cases leaves
		// url and title empty.
		type=this.getIntent().getExtras().getString("type");
		
		switch(type){
			case "level":
			   	   url=host+"/pusherLevelRule.html";
			   	  title="推手等级规则";
			   	   break;
			case "help":
				  url=host+"/pusherHelp.html";
				  title="推手帮助中心";
				  break;
			case "fans":
			   	  url=host+"/pusherFansRule.html";
			   	 title="粉丝规则";
			   	   break;
		}

		initial();
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				TuishouH5.this.finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initial(){
		title_name = (TextView) findViewById(R.id.message_title_name);
		title_name.setText(title);
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		introduce_web=(WebView) findViewById(R.id.introduce_web);
		introduce_web.loadUrl(url);
		// Loading the link in the same view and returning true keeps navigation inside this
		// WebView.
		introduce_web.setWebViewClient(new WebViewClient(){
			@Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url);
	            return true;
			}
		});

	}
    
}
