/*
 * Lets a logged-in user withdraw a rebate balance to a bound payment account. onCreate reads the
 * balance from the launching intent and requests the withdrawal rules. Each onResume reloads the
 * user id and token from preferences and rechecks the binding. Replies arrive on myHandler, keyed
 * by request code, and fill shared fields (withDrawType, limits, isBind, bindAccount) that the
 * amount watcher and submit button then read. The watcher sets isOk, and submit needs both isBind
 * and isOk; isSubmit blocks repeat requests until the handler clears it, while unbinding goes
 * through an in-page confirm overlay.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

/**
 * 提现
 */
public class TiXianPage extends Activity {
    private ImageView page_back,isBindIcon,toast_icon;

    private RelativeLayout toBindZfb;

    private TextView title_name,tixianNote,tixianSet,bindAccountName,ensure_delete,cancel_delete,
            message_right_name,submitTixian,err_con;

    private EditText cart_numIn;

    /**
     * moneyAmount holds the semicolon-separated list of allowed fixed amounts from the settings
     * reply; userId and token start empty and are filled in onResume only when a user is stored.
     */
    private String baseUrl,appkey,bindAccount,phoneNumber,userId="",token="",moneyAmount;

    private AlertDialog.Builder alertDialog;

    private StringBuilder response_set,response_bind,
            response_submit,response_delete;

    /**
     * Withdrawable balance passed in by the launching activity; every amount rule caps the typed
     * value at this number.
     */
    private double rebateValue=0;
    private LinearLayout delete_order_box,delete_order_alert,log_err_hint;
    /**
     * Message codes 1 to 4 tag the four request replies, while 20 and 21 are delayed messages that
     * hide the result hint.
     */
    private final int errHideMsg = 20;
    private final int sucHideMsg = 21;
    private final int getBindNum = 1;
    private final int getTixianSet = 2;
    private final int submitNum = 3;
    private final int deleteNum = 4;
    /**
     * withDrawType comes from the settings reply: 1 means a custom amount with a minimum, 2 a
     * fixed amount from a list, and 3 any amount up to the balance. Until settings load it stays
     * 0, which matches no case in the watcher, so isOk keeps its initial false.
     */
    private int withDrawType,canWithDrawMinAmount,resId;

    /**
     * isOk means the typed amount passes the current rule; isBind starts true until the bind check
     * says otherwise; isSubmit blocks a second submit while one is pending or its result hint is
     * showing.
     */
    private boolean isOk = false,isBind= true,isSubmit=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tixianpage);
        baseUrl = this.getResources().getString(R.string.baseurl);
        appkey = this.getResources().getString(R.string.appkey);

        title_name = (TextView)findViewById(R.id.message_title_name);
        delete_order_alert = (LinearLayout)findViewById(R.id.delete_order_alert);
        delete_order_box = (LinearLayout)findViewById(R.id.delete_order_box);
        ensure_delete  = (TextView)findViewById(R.id.ensure_delete);
        cancel_delete = (TextView)findViewById(R.id.cancel_delete);
        tixianNote = (TextView)findViewById(R.id.tixianNote);
        tixianSet = (TextView)findViewById(R.id.tixianSet);
        message_right_name = (TextView)findViewById(R.id.message_right_name);

        page_back = (ImageView)findViewById(R.id.message_back_btn);

        bindAccountName = (TextView)findViewById(R.id.bindAccountName);
        toBindZfb = (RelativeLayout)findViewById(R.id.toBindZfb);
        submitTixian = (TextView)findViewById(R.id.submitTixian);

        cart_numIn = (EditText)findViewById(R.id.cart_numIn);

        isBindIcon = (ImageView)findViewById(R.id.isBindIcon);
        err_con = (TextView) findViewById(R.id.err_con);

        log_err_hint = (LinearLayout)findViewById(R.id.log_err_hint);
        toast_icon = (ImageView) findViewById(R.id.toast_icon);

        alertDialog = new AlertDialog.Builder(this);
        // getExtras() is used directly, so this page must be started with a rebateValue extra in
        // its intent.
        rebateValue = getIntent().getExtras().getDouble("rebateValue");

        title_name.setText("提现");
        message_right_name.setText("解除绑定");

        // The settings request is sent once per creation, while the bind check in onResume repeats
        // on every return, for example after coming back from the binding page.
        String getSetUrl  = baseUrl + "/withdrawcashsetting/detail?appkey="
                +appkey;
        response_set = new StringBuilder();
        //发送请求查提现设置
        UiUtils.sendHttpRequest(getSetUrl,getTixianSet,"GET",response_set,myHandler);

        page_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }});
        // This empty listener is replaced by the one registered further down, since a view keeps
        // only one click listener.
        message_right_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }});
        toBindZfb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The binding page opens only when no account is bound; once an account is bound,
                // unbinding goes through the title-bar action instead.
                if (!isBind) {
                    Intent intent = new Intent(TiXianPage.this,TiXianBind.class);
                    startActivity(intent);
                }
            }});
        cart_numIn.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            // Recomputes isOk after every edit and colours the submit button red when the amount
            // passes or gray when it does not; the text is read back from the field rather than
            // from s.
            @Override
            public void afterTextChanged(Editable s) {
                double num = 0;
                if (cart_numIn.getText().toString().length()>0) {
                    num = Double.parseDouble(cart_numIn.getText().toString());
                }
                if ((cart_numIn.getText().toString().length()>0) && (num>0)) {
                    switch (withDrawType) {
                        // Any amount up to the balance: with a balance of 12.5, 10 passes and 13
                        // fails.
                        case 3 :
                            //不限制
                            if (num<=rebateValue) {
                                isOk = true;
                            }else {
                                isOk = false;
                            }
                            break;
                        // isOk is reset first so that missing every entry leaves it false. The
                        // amount must equal one list entry and not exceed the balance: with
                        // moneyAmount "10;50;100" and a balance of 60, 50 passes while 100 and 20
                        // fail.
                        case 2 :
                            isOk = false;
                            //固定额度
                            for (int i = 0; i < moneyAmount.split(";").length; i++) {
                                if ((num == Double.parseDouble(moneyAmount.split(";")[i]))
                                        &&(num<=rebateValue)) {
                                    isOk = true;
                                    break;
                                }

                            }
                            break;
                        // Amount must lie between the minimum and the balance: with a minimum of
                        // 10 and a balance of 60, 10 through 60 pass and 9 fails.
                        case 1 :
                            //自定义额度
                            if ((num>=canWithDrawMinAmount)
                                    &&(num<=rebateValue)) {
                                isOk = true;
                            }else {
                                isOk = false;
                            }
                            break;
                    }
                }else {
                    // An empty field, or a value of zero or less, never passes.
                    isOk = false;
                }

                if (isOk) {
                    submitTixian.setBackgroundResource(R.drawable.red_btn_bg);
                }else {
                    submitTixian.setBackgroundResource(R.drawable.gray_radius_btn_bg);
                }
            }});
        submitTixian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isSubmit is set before the request goes out and cleared by the handler, either
                // on a failure reply or when the delayed hide message arrives, so rapid taps send
                // only one request.
                if (!isSubmit) {
                    if (isBind) {
                        if (isOk) {
                            isSubmit = true;
                            // The request carries the account and phone number captured by the
                            // bind check, plus the raw text of the amount field that the watcher
                            // has already checked.
                            String submitUrl = baseUrl
                                    + "/withdrawcash/addwithdrawcashinfo?userId="
                                    + userId + "&appkey=" + appkey + "&token="
                                    + token
                                    + "&phoneNumber=" + phoneNumber
                                    + "&putStatus=1&accountType=1&putMoneyAccount="
                                    + bindAccount + "&putMoney="
                                    + cart_numIn.getText().toString();
                            response_submit = new StringBuilder();
                            UiUtils.sendHttpRequest(submitUrl,submitNum,
                                    "PUT",response_submit,myHandler);

                        }else {
                            UiUtils.showToast(TiXianPage.this, "提现金额不符合规定");
                        }
                    }else {
                        UiUtils.showToast(TiXianPage.this, "请先绑定支付宝账户");
                    }

                }
            }});
        // Replaces the empty listener registered above and shows the confirm overlay for
        // unbinding.
        message_right_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_order_alert.setVisibility(View.VISIBLE);
            }});
        ensure_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unbinding sends only appkey and userId; on a success reply the handler hides the
                // overlay and switches the page to the unbound state.
                String deleteUrl = baseUrl + "/paymentbind/delpaymentbind?appkey="
                        + appkey + "&userId=" + userId;
                response_delete = new StringBuilder();
                UiUtils.sendHttpRequest(deleteUrl,deleteNum,
                        "POST",response_delete,myHandler);

            }});
        cancel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete_order_alert.setVisibility(View.GONE);
            }});
        // Touching the dimmed area around the box dismisses the overlay, while the inner box below
        // consumes its own touches so taps inside it do not close it.
        delete_order_alert.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                delete_order_alert.setVisibility(View.GONE);
                return true;
            }});
        delete_order_box.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }});
    }
    /**
     * Asks the server whether userId has a bound account. The reply is handled under getBindNum,
     * which sets isBind, bindAccount and phoneNumber for use by the submit request.
     */
    private void getBind() {
        String getBindUrl = baseUrl + "/paymentbind/validatebind?userId=" +
                userId + "&appkey=" + appkey;
        response_bind = new StringBuilder();
        UiUtils.sendHttpRequest(getBindUrl,getBindNum,"GET",response_bind,myHandler);
    }
    /**
     * Created as a field of the activity, so it runs on the UI thread and can touch views
     * directly. Each case parses the buffer made for its request code and treats result 0 as
     * success; a reply that fails to parse leaves the page as it was.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data;
            int result;
            org.json.JSONObject jsonObject;
            switch (msg.what) {
                case getBindNum :
                    try {
                        data = response_bind.toString();
                        jsonObject = new org.json.JSONObject(data);
                        result = jsonObject.optInt("result");
                        // Result 0 means an account is bound and 1 means none is bound; any other
                        // value changes nothing.
                        if (result == 0) {
                            org.json.JSONObject info = jsonObject.getJSONObject("data");
                            bindAccount = info.getString("bindAccount");
                            phoneNumber = info.getString("phoneNumber");
                            isBindIcon.setVisibility(View.GONE);
                            isBind = true;
                            bindAccountName.setText(bindAccount);
                            message_right_name.setVisibility(View.VISIBLE);
                        }else if(result == 1){
                            isBindIcon.setVisibility(View.VISIBLE);
                            isBind = false;
                            bindAccountName.setText("请先绑定支付宝账号");
                            message_right_name.setVisibility(View.GONE);
                        }
                    }catch (Exception e){

                    }

                    break;
                case getTixianSet :
                    try {
                        data = response_set.toString();
                        jsonObject = new org.json.JSONObject(data);
                        result = jsonObject.optInt("result");
                        if (result == 0) {
                            org.json.JSONObject
                                    withDrawCashSetting = jsonObject.
                                    getJSONObject("withDrawCashSetting");

                            // A maxMonthCount of -1 means there is no monthly cap, so the note
                            // shows only the delay; with a count of 3 and a delayDay of 5 it shows
                            // a three-per-month limit and 1 to 5 days.
                            if (withDrawCashSetting.getInt("maxMonthCount")== -1) {
                                tixianNote.setText("预计1-"+
                                        withDrawCashSetting.getInt("delayDay") + "天到账");
                            }else {
                                tixianNote.setText("每月限"+
                                        withDrawCashSetting.getInt("maxMonthCount") + "笔，预计1-"+
                                        withDrawCashSetting.getInt("delayDay") + "天到账");
                            }
                            // Stored for the amount watcher, which applies the matching rule on
                            // each edit.
                            withDrawType = withDrawCashSetting.getInt("withDrawType");
                            switch (withDrawCashSetting.getInt("withDrawType")) {
                                case 1 :
                                    canWithDrawMinAmount =
                                            withDrawCashSetting.getInt("canWithDrawMinAmount");
                                    tixianSet.setText("可提现￥"+rebateValue+"，请输入￥"+
                                            canWithDrawMinAmount+"及以上整数提现");
                                    // Type 1 switches the field to plain numeric input, which
                                    // matches the whole-number prompt shown above it.
                                    cart_numIn.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    break;
                                case 2 :
                                    moneyAmount = withDrawCashSetting.getString("moneyAmount");
                                    String tixianMoney = "";
                                    // Builds the list for display: "10;50" becomes "￥10、￥50、", and
                                    // the trailing separator is then cut off.
                                    for (int i = 0; i < moneyAmount.split(";").length; i++) {
                                        tixianMoney += ("￥"+moneyAmount.split(";")[i] + "、");
                                    }
                                    tixianMoney = tixianMoney.substring(0, tixianMoney.length()-1);
                                    tixianSet.setText("可提现￥"+rebateValue+"，仅能提现"+tixianMoney);
                                    break;
                                case 3 :
                                    tixianSet.setText("可提现￥"+rebateValue);
                                    break;
                            }

                        }
                    }catch (Exception e){
                    }

                    break;
                case submitNum :
                    try {
                        data = response_submit.toString();
                        jsonObject = new org.json.JSONObject(data);
                        result = jsonObject.optInt("result");
                        // Result 0 shows a success hint, and sucHideMsg arrives 1.5 s later to
                        // hide it and close the page. Result 2 shows the monthly-limit hint, and
                        // errHideMsg later re-enables submit. Result 400 means the login is no
                        // longer valid. Any other result shows a toast and re-enables submit at
                        // once.
                        if (result == 0) {
                            resId = R.drawable.toast_success;
                            err_con.setText("已提交申请");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha(0.9f);
                            android.os.Message message = new android.os.Message();
                            message.what = sucHideMsg;
                            myHandler.sendMessageDelayed(message, 1500);
                            toast_icon.setImageResource(resId);
                        }else if (result == 2) {
                            resId = R.drawable.tishi;
                            err_con.setText("本月提现次数已达上限");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha(0.9f);
                            android.os.Message message = new android.os.Message();
                            message.what = errHideMsg;
                            myHandler.sendMessageDelayed(message, 1500);
                            toast_icon.setImageResource(resId);
                        }else if (result == 400) {
                            // Clearing the stored user makes onResume skip the bind check on later
                            // returns until a login stores a user again.
                            SharedPreferences myPre = getSharedPreferences("userInfo", 0);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();
                            alertDialog.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
                                    .setPositiveButton("重新登录",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    SharedPreferences afterLogin = getSharedPreferences
                                                            ("afterLogin", 0);
                                                    SharedPreferences.Editor editor = afterLogin.edit();
                                                    // Writes a marker under whichClass in the afterLogin
                                                    // preferences before opening the login screen.
                                                    editor.putString("whichClass", "buyCart");
                                                    editor.commit();
                                                    Intent intent = new Intent(TiXianPage.this,
                                                            LoginActivity.class);
                                                    startActivity(intent);
                                                }
                                            }  ).show();
                        }else {
                            UiUtils.showToast(TiXianPage.this, "提现失败");
                            isSubmit = false;
                        }
                    }catch (Exception e){

                    }
                    break;

                case deleteNum :
                    try {
                        data = response_delete.toString();
                        jsonObject = new org.json.JSONObject(data);
                        result = jsonObject.optInt("result");
                        // Success reverts the page to the same unbound state as a result-1 bind
                        // check, and closes the confirm overlay.
                        if (result == 0) {
                            isBindIcon.setVisibility(View.VISIBLE);
                            isBind = false;
                            bindAccountName.setText("请先绑定支付宝账号");
                            message_right_name.setVisibility(View.GONE);
                            delete_order_alert.setVisibility(View.GONE);
                        }
                    }catch (Exception e){

                    }
                    break;
                // Ends the limit-reached hint and lets the user submit again.
                case errHideMsg :
                    log_err_hint.setVisibility(View.GONE);
                    isSubmit = false;
                    break;
                // Ends the success hint and closes the page, returning to the activity that opened
                // it.
                case sucHideMsg :
                    log_err_hint.setVisibility(View.GONE);
                    isSubmit = false;
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Only when a user is stored are the id and token refreshed and the bind check sent;
        // otherwise userId and token keep their previous values.
        SharedPreferences myPre = getSharedPreferences("userInfo", 0);
        String user = myPre.getString("user", "");
        if (!user.equals("")) {
            // Starts the analytics page timer that onPause ends.
            TCAgent.onPageStart(this,"返利值提现");

            userId = myPre.getString("userId", "");
            token = myPre.getString("token", "");
            getBind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this,"返利值提现");
    }
}
