/*
 * Shows a help page in a WebView, or a no-network panel with a reload button when NetworkUtils
 * reports no connection. onCreate derives url from the baseurl string resource before initial()
 * runs, because initial() may load it at once. The reload button repeats that connection check and
 * also shows a toast on failure. The back key steps back through WebView history before closing.
 * The page can close the activity through the JavaScript object "js".
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.NetworkUtils;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

public class HelpCenter extends Activity {

    private WebView help_center_web;
    private LinearLayout no_network_page;
    private TextView reload_btn;
    private String baseUrl;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_center);
        baseUrl = getResources().getString(R.string.baseurl);
        // The help page is served from the backend's host, without its port.
        if (baseUrl.equals("http://203.0.113.10:8090")) {
            url = "http://203.0.113.10/bz/index.html";
        }else if(baseUrl.equals("http://www.app-host.example:8090")){
            url = "http://www.app-host.example/bz/index.html";
        }else{
            url = baseUrl.replaceFirst(":\\d+$", "") + "/bz/index.html";
        }
        // Runs after url is set, since it loads url when online.
        initial();
        reload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is hidden first and shown again below if the device is still offline.
                no_network_page.setVisibility(View.GONE);
                boolean isNetwork = NetworkUtils.isNetworkConnected(HelpCenter.this);
                if (isNetwork == true) {
                    no_network_page.setVisibility(View.GONE);
                    help_center_web.loadUrl(url);
                    // Loading a clicked link in the same view and returning true keeps navigation
                    // inside this WebView.
                    help_center_web.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            view.loadUrl(url);
                            return true;
                        }
                    });
                } else {
                    no_network_page.setVisibility(View.VISIBLE);
                    // Only a reload attempt shows this toast; the first check in initial() only
                    // shows the panel.
                    UiUtils.showToast(HelpCenter.this, "网络出错!");
                }
            }
        });

    }

    @Override
    protected void onResume() {

        super.onResume();
        //统计时长1
        TCAgent.onPageStart(this, "使用帮助");

    }
    @Override
    public void onPause() {

        super.onPause();
        //统计时长2
        TCAgent.onPageEnd(this, "使用帮助");
    }

    private void initial() {
        help_center_web = (WebView) findViewById(R.id.help_center_web);
        help_center_web.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach WebHost through the name "js"; this only works because JavaScript is
        // enabled on the line above.
        help_center_web.addJavascriptInterface( new WebHost(this) , "js" );
        no_network_page = (LinearLayout)findViewById(R.id.no_network_page);
        reload_btn = (TextView)findViewById(R.id.reload_btn);
        boolean isNetwork = NetworkUtils.isNetworkConnected(HelpCenter.this);
        if (isNetwork == true){
            no_network_page .setVisibility(View.GONE);
            help_center_web.loadUrl(url);
            help_center_web.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
        }else {
            no_network_page.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With history, back goes to the previous page and the key is consumed.
            if (help_center_web.canGoBack() == true) {
                help_center_web.goBack();
                return true;
            }else{
                // With no history, the activity finishes and the event still goes on to
                // super.onKeyDown.
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Holds the context it is given; acllJs casts it to Activity, so only an Activity may be
     * passed in.
     */
    public class WebHost {
        public Context context;
        public WebHost( Context context ){
            this.context = context;
        }
        /**
         * On API 17 and later, only annotated methods can be called from page JavaScript.
         */
        @JavascriptInterface
        public void acllJs() {
            ((Activity) this.context).finish();
        }
    }
}
