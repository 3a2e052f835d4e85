/*
 * Customer-service screen that offers a phone call, a WeChat mini program and a feedback form.
 * onCreate creates the WeChat API with appId, binds views in initial and asks for CALL_PHONE up
 * front through checkReadPermission before it wires the click listeners. The flag field caches the
 * permission state, set by checkReadPermission and by onRequestPermissionsResult. Tapping
 * relation_box shows the service_alert confirmation overlay, and its confirm button either dials
 * or sends the user to the app's settings page. Feedback needs a stored user; otherwise the target
 * is saved in the afterLogin preferences and the login screen opens.
 */
package com.lanvelix.baizhuang.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tendcloud.tenddata.TCAgent;

public class ServiceCenter extends Activity {

    private ImageView back_btn;
    private TextView title_name;
    private RelativeLayout relation_box;
    private LinearLayout service_alert;
    private TextView ensure_btn;
    private TextView cancel_btn;
    private RelativeLayout go_feedback;
    private RelativeLayout toFefuMessage;
    private LinearLayout service_alert_box;
    private IWXAPI api;
    private TextView weibo;
    private String appId = "YOUR_WECHAT_APP_ID"; // 填应用AppId
    /**
     * True once CALL_PHONE is known to be granted; it stays false until a grant is seen, so
     * ensure_btn also checks the live permission.
     */
    private boolean flag = false;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult to recognise
     * the answer.
     */
    public final int REQUEST_CALL_PERMISSION = 10111;//判断权限标识码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_center);
        // Built before any listener is wired, because the mini program click sends its request
        // through api.
        api = WXAPIFactory.createWXAPI(this, appId);
        initial();
        // Asked at start so the confirm button usually finds the permission already decided; the
        // user's answer arrives later in onRequestPermissionsResult.
        checkReadPermission(REQUEST_CALL_PERMISSION);
        back_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        relation_box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                service_alert.setVisibility(View.VISIBLE);
            }
        });
        // Tapping the dimmed overlay outside the inner box dismisses it.
        service_alert.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                service_alert.setVisibility(View.GONE);
            }
        });
        // The empty listener makes the inner box clickable, so taps inside it are consumed and
        // never reach service_alert's dismiss handler.
        service_alert_box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cancel_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                service_alert.setVisibility(View.GONE);
            }
        });
        ensure_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                service_alert.setVisibility(View.GONE);
                // flag can lag behind, for example when the user grants the permission in system
                // settings after denying it, so the current state is checked as well. ACTION_CALL
                // dials directly and needs CALL_PHONE.
                if (flag || ContextCompat.checkSelfPermission(ServiceCenter.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+852-00000000"));
                    startActivity(intent);
                }else {
                    // Without the permission, a toast explains why and the app's settings page
                    // from UiUtils opens so the user can grant it by hand.
                    UiUtils.showToast(ServiceCenter.this,"请在权限中开启打电话权限，否则应用将无法使用");
                    Intent intent = UiUtils.getAppDetailSettingIntent(ServiceCenter.this);
                    startActivity(intent);
                }
            }
        });
        toFefuMessage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the mini program in WeChat through the SDK request; miniprogramType
                // selects the release build.
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
            }
        });
        go_feedback.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty "user" string, which is also the default when the key is absent, means
                // no one is logged in.
                SharedPreferences myPref = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                String user =  myPref.getString("user","");
                if(user.equals("")){
                    // Saved before the login screen starts; commit writes synchronously, so the
                    // value is already stored when LoginActivity opens.
                    goWhere("OpinionFeedback");
                    Intent intent = new Intent(ServiceCenter.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(ServiceCenter.this, OpinionFeedback.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Returns the current flag. When the permission is not granted it only raises the system
     * dialog and returns false, and the outcome comes later through onRequestPermissionsResult.
     */
    public boolean checkReadPermission(int request_code) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        } else {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CALL_PHONE}, request_code);
        }
        return flag;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALL_PERMISSION:
                // An empty result array, as when the request is interrupted, counts as a denial;
                // only the first entry is read because a single permission was requested.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    flag = false;
                } else{
                    flag = true;
                }
                break;
            default:
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "客服中心"); 
    }
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "客服中心");
    }
    /**
     * Stores className under "whichClass" in the afterLogin preferences and overwrites any earlier
     * value.
     */
    private void goWhere(String className) {
        SharedPreferences spAfterLogin = getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
        Editor afterLoginEdit = spAfterLogin.edit();
        afterLoginEdit.putString("whichClass", className);
        afterLoginEdit.commit();
    }

    private void initial(){
        title_name = (TextView) findViewById(R.id.message_title_name);
        weibo = (TextView) findViewById(R.id.weibo);
        title_name.setText("客服中心");
        back_btn = (ImageView) findViewById(R.id.message_back_btn);
        relation_box = (RelativeLayout) findViewById(R.id.relation_box);
        toFefuMessage = (RelativeLayout) findViewById(R.id.toFefuMessage);
        service_alert = (LinearLayout) findViewById(R.id.service_alert);
        service_alert_box = (LinearLayout) findViewById(R.id.service_alert_box);
        ensure_btn = (TextView) findViewById(R.id.ensure_btn);
        cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        go_feedback = (RelativeLayout) findViewById(R.id.go_feedback);
        weibo.setText("@ExampleShop");
    }
}
