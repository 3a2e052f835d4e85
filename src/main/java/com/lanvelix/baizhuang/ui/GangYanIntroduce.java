/*
 * Shows an introduction page with a fixed title and a WebView that loads a bundled HTML asset,
 * plus a back image that closes the activity. initial() binds the views and starts the load, and
 * onCreate attaches the back listener after it. onResume and onPause bracket TCAgent page timing
 * under one page name.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.tendcloud.tenddata.TCAgent;

/**
 * 红口袋简介
 */
public class GangYanIntroduce extends Activity {

    private ImageView back_btn;
    private TextView title_name;
    private WebView introduce_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gangyan_introduce);
        // Must run before the listener is attached, since back_btn is null until initial() binds
        // it.
        initial();
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();
        //统计时长1
        TCAgent.onPageStart(this, "关于红口袋");

    }
    @Override
    public void onPause() {

        super.onPause();
        //统计时长2
        TCAgent.onPageEnd(this, "关于红口袋");
    }

    private void initial() {

        // 初始化控件
        title_name = (TextView)findViewById(R.id.message_title_name);
        title_name.setText("红口袋简介");

        back_btn = (ImageView)findViewById(R.id.message_back_btn);
        introduce_web = (WebView)findViewById(R.id.introduce_web);
        // The android_asset URL path resolves to the app's assets folder, so no network is needed.
        introduce_web.loadUrl("file:///android_asset/introduce.html");
    }
}
