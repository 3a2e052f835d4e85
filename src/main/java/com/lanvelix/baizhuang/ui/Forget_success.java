/*
 * Shows a password-change success screen that returns to LoginActivity either after a five-second
 * countdown or when the user taps the back image or the button. A CountDownTimer rewrites the
 * countdown label on each tick. Only its automatic finish also stores "whichClass"="UserFragment"
 * in the "afterLogin" preferences before it navigates. Both tap handlers cancel the timer first,
 * and onDestroy cancels it too. onResume and onPause bracket TCAgent page timing.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.tendcloud.tenddata.TCAgent;

/**
 * 修改密码成功
 */
public class Forget_success extends Activity {

    private TextView password_success_time;
    private Button forget_success_btn;
    private ImageView forget_page_back;
    /**
     * Runs 5000 ms with a tick every 1000 ms; it is built with the activity but reads
     * password_success_time, so it must not start before onCreate binds that view.
     */
    CountDownTimer timer = new CountDownTimer(5000,1000){

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, e.g. 4990 ms left gives "4s".
            password_success_time.setText(millisUntilFinished/1000+"s后将自动跳转到登录页面");

        }

        @Override
        public void onFinish() {
            SharedPreferences afterLogin = getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
            SharedPreferences.Editor edit = afterLogin.edit();
            edit.putString("whichClass", "UserFragment");
            // commit writes synchronously, so the value is stored before LoginActivity is started.
            edit.commit();
            Intent intent = new Intent(Forget_success.this, LoginActivity.class);
            startActivity(intent);
            finish();

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 19) {
            // These flags are added before super.onCreate and only on API 19 or later.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//透明导航栏
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_success);
        password_success_time = (TextView) findViewById(R.id.password_success_time);
        forget_success_btn = (Button)findViewById(R.id.forget_success_btn);
        forget_page_back = (ImageView)findViewById(R.id.forget_page_back);
        // Started only after the label is bound, because onTick writes to it.
        timer.start();
        forget_page_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling stops onFinish from launching a second LoginActivity; this path does
                // not write the afterLogin preference.
                timer.cancel();
                Intent intent = new Intent(Forget_success.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        forget_success_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent intent = new Intent(Forget_success.this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
    @Override
    protected void onResume() {

        super.onResume();
        //统计时长1
        TCAgent.onPageStart(this, "修改密码成功");

    }
    @Override
    public void onPause() {

        super.onPause();
        //统计时长2
        TCAgent.onPageEnd(this, "修改密码成功");
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they do not touch the label after the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

}
