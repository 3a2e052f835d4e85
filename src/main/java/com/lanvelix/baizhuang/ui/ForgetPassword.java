/*
 * Runs a password-reset screen. The user enters an 11-character phone number and solves a four-box
 * image captcha, which has a verification code sent. The user then submits that code with a new
 * password typed twice. Each network reply is written into the shared response builder and handed
 * to myHandler under a message code. The handler then updates the captcha overlay, starts the
 * 60-second resend countdown, opens the success screen, or shows an error banner that a delayed
 * log_err_out message hides after three seconds. The captcha and code requests use phoneNum as
 * last captured by a get-code or submit click.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.MD5Util;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassword extends Activity {
    private String baseUrl;
    private String appkey;
    private EditText forget_phone, newPassword, repeatPassword, forget_code, et_text1, et_text2, et_text3, et_text4;
    private TextView btnGetcode;
    private String password1, password2, phoneNum, codeNum;
    private Button forget_btn,setPasswordBtn;
    /**
     * Holds the body of the latest request. Each sender puts a new builder here before sending,
     * and the handler case for that request parses whatever it holds when the message arrives.
     */
    private StringBuilder response;
    /**
     * Message codes dispatched by myHandler: 1 is the verification-code send reply, 2 the reset
     * reply, 3 hides the error banner, and 5 is the captcha image reply.
     */
    private final int getCode = 1;
    private final int log_err_out = 3;
    private final int code_img_num = 5;
    private final int registerIndex = 2;
    private ImageView forget_page_back, close_code, code_img;
    /**
     * Each flag is true while its field has reached its minimum length (11, 4, 6 and 6). The flags
     * only set the submit button's alpha. They never block a click.
     */
    private boolean phoneStatus, codeStatus, newPasswordStatus, repeatPasswordStatus;
    private LinearLayout log_err_hint;
    private TextView err_con, code_refresh, code_tip;
    private RelativeLayout code_alert;
    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is bound to the main looper and its cases can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case getCode:
                    JSONObject jsonObject;
                    String newData;
                    try {
                        newData = response.toString();
                        jsonObject = new JSONObject(newData);
                        // The captcha boxes are cleared only after the reply parses, so a retry
                        // starts empty. Clearing fires the box watchers with empty text, and they
                        // send nothing because each acts only on non-empty text.
                        et_text1.setText("");
                        et_text2.setText("");
                        et_text3.setText("");
                        et_text4.setText("");
                        // Result 0 means the code was sent. The overlay closes, the keyboard
                        // hides, and the countdown starts, which blocks the get-code button
                        // through isRun from its first tick.
                        if (jsonObject.optInt("result") == 0) {
                            code_alert.setVisibility(View.GONE);
                            ForgetPassword.hideKeyboard(ForgetPassword.this);
                            timer.start();
                        } else if (jsonObject.optInt("result") == 2) {
                            code_tip.setText(jsonObject.optString("msg"));
                            getCodeImg();
                        } else {
                            // Any other result closes the overlay and shows the server's msg in
                            // the banner for three seconds.
                            code_alert.setVisibility(View.GONE);
                            ForgetPassword.hideKeyboard(ForgetPassword.this);
                            err_con.setText(jsonObject.optString("msg"));
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float) 0.9);
                            // Every error path posts its own hide message 3000 ms later. A banner
                            // shown while an earlier hide is still pending disappears when that
                            // earlier message fires.
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 3000);
                        }
                    } catch (JSONException e) {
                        // A malformed reply only prints the stack trace. Because the constructor
                        // throws before the boxes are cleared, the typed captcha stays in place.
                        e.printStackTrace();
                    }
                    break;
                case registerIndex:
                    try {
                        String md = response.toString();
                        JSONObject json = new JSONObject(md);
                        // Results 0 to 5 map to the success screen or a fixed banner text. Any
                        // other value falls through every branch and shows nothing.
                        int code = json.optInt("result");
                        // The value is discarded, but getString throws when msg is missing. A
                        // reply without msg therefore ends in the catch and shows nothing, even
                        // when result is 0.
                        json.getString("msg");
                        if (code == 0) {
                            // This activity is not finished here, so it stays under the success
                            // screen on the back stack.
                            Intent intent = new Intent(ForgetPassword.this, Forget_success.class);
                            startActivity(intent);
                        } else if (code == 1) {
                            err_con.setText("修改密码失败");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float) 0.9);
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 3000);
                        } else if (code == 2) {
                            err_con.setText("该帐护未注册");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float) 0.9);
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 3000);
                        } else if (code == 3) {
                            err_con.setText("验证码错误");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float) 0.9);
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 3000);
                        } else if (code == 4) {
                            err_con.setText("手机号码格式错误");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float) 0.9);
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 3000);
                        } else if (code == 5) {
                            err_con.setText("该账户已冻结");
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float) 0.9);
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 3000);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case log_err_out:
                    log_err_hint.setVisibility(View.GONE);
                    break;

                // Result 0 opens the captcha overlay, loads the image URL from data through
                // Picasso, enables the first box and raises the keyboard on it. Any other result
                // shows the server's msg in the banner.
                case code_img_num:
                    try {
                        String data = response.toString();
                        JSONObject jsonObj = new JSONObject(data);
                        if (jsonObj.optInt("result") == 0) {
                            code_alert.setVisibility(View.VISIBLE);
                            String img_url = jsonObj.optString("data");
                            Picasso.with(ForgetPassword.this).load(img_url).into(code_img);
                            et_text1.setEnabled(true);
                            ForgetPassword.showSoftInputFromWindow(ForgetPassword.this, et_text1);
                        } else {
                            err_con.setText(jsonObj.optString("msg"));
                            log_err_hint.setVisibility(View.VISIBLE);
                            log_err_hint.setAlpha((float) 0.9);
                            Message message = new Message();
                            message.what = log_err_out;
                            myHandler.sendMessageDelayed(message, 3000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True from the countdown's first tick until onFinish. While it is set, get-code clicks are
     * ignored.
     */
    private boolean isRun;
    /**
     * Runs 60000 ms with 1000 ms ticks. The label shows whole seconds left by integer division, so
     * 45300 ms remaining reads as 45.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btnGetcode.setText((millisUntilFinished / 1000) + "s后重新获取");
            isRun = true;
        }

        @Override
        public void onFinish() {
            isRun = false;
            btnGetcode.setText("获取验证码");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget);
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);
        btnGetcode = (TextView) findViewById(R.id.forget_getCode);
        forget_phone = (EditText) findViewById(R.id.forget_phone);
        newPassword = (EditText) findViewById(R.id.newPassword);
        repeatPassword = (EditText) findViewById(R.id.repeatPassword);
        forget_code = (EditText) findViewById(R.id.forget_code);
        // This only reads the layout's initial text. The submit click reads the field again before
        // using it.
        codeNum = forget_code.getText().toString();
        forget_btn = (Button) findViewById(R.id.forget_btn);
        forget_page_back = (ImageView) findViewById(R.id.forget_page_back);
        et_text1 = (EditText) findViewById(R.id.input_et_text1);
        et_text2 = (EditText) findViewById(R.id.input_et_text2);
        et_text3 = (EditText) findViewById(R.id.input_et_text3);
        et_text4 = (EditText) findViewById(R.id.input_et_text4);
        code_alert = (RelativeLayout) findViewById(R.id.code_alert);
        close_code = (ImageView) findViewById(R.id.close_code);
        code_img = (ImageView) findViewById(R.id.code_img);
        code_refresh = (TextView) findViewById(R.id.code_refresh);
        code_tip = (TextView) findViewById(R.id.code_tip);
        // Setting a click listener, even a null one, marks the view clickable. Taps on the overlay
        // are then consumed instead of reaching the form beneath it.
        code_alert.setOnClickListener(null);
        //按钮激活
        phoneStatus = false;
        codeStatus = false;
        newPasswordStatus = false;
        repeatPasswordStatus = false;
        // Starts dimmed. Alpha is only visual, and the button stays enabled.
        forget_btn.setAlpha((float) 0.4);
        getIntent();
        log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
        err_con = (TextView) findViewById(R.id.err_con);
        //获取验证码
        btnGetcode.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Clicks during the countdown do nothing.
                if (!isRun) {
                    phoneNum = forget_phone.getText().toString();
                    // Exactly 11 characters are required here. Whether they are digits is not
                    // checked.
                    if (phoneNum.length() == 11) {
                        getCodeImg();
                    } else {
                        err_con.setText("手机号码格式不正确");
                        log_err_hint.setVisibility(View.VISIBLE);
                        log_err_hint.setAlpha((float) 0.9);
                        Message message = new Message();
                        message.what = log_err_out;
                        myHandler.sendMessageDelayed(message, 3000);
                    }
                }
            }
        });
        //提交
        forget_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneNum = forget_phone.getText().toString();
                codeNum = forget_code.getText().toString();
                password1 = newPassword.getText().toString();
                password2 = repeatPassword.getText().toString();
                // Every check runs even after one fails, and each failure overwrites the banner
                // text, so the last failing check's message is shown. For example, a 3-character
                // code with mismatched passwords shows the mismatch text. Passwords must be 6 to
                // 16 characters long.
                boolean pass = true;
                if (codeNum.length() < 4) {
                    pass = false;
                    err_con.setText("请输入4位验证码");
                    log_err_hint.setVisibility(View.VISIBLE);
                    log_err_hint.setAlpha((float) 0.9);
                    Message message = new Message();
                    message.what = log_err_out;
                    myHandler.sendMessageDelayed(message, 3000);
                }
                if (phoneNum.length() < 11) {
                    pass = false;
                    err_con.setText("手机号码格式不正确");
                    log_err_hint.setVisibility(View.VISIBLE);
                    log_err_hint.setAlpha((float) 0.9);
                    Message message = new Message();
                    message.what = log_err_out;
                    myHandler.sendMessageDelayed(message, 3000);
                }
                if (!password1.equals(password2)) {
                    pass = false;
                    err_con.setText("两次密码输入不一致");
                    log_err_hint.setVisibility(View.VISIBLE);
                    log_err_hint.setAlpha((float) 0.9);
                    Message message = new Message();
                    message.what = log_err_out;
                    myHandler.sendMessageDelayed(message, 3000);
                }
                if (password1.length() < 6 || password2.length() < 6 || password1.length() > 16 || password2.length() > 16) {
                    pass = false;
                    err_con.setText("密码格式不正确");
                    log_err_hint.setVisibility(View.VISIBLE);
                    log_err_hint.setAlpha((float) 0.9);
                    Message message = new Message();
                    message.what = log_err_out;
                    myHandler.sendMessageDelayed(message, 3000);
                }
                if (pass) {
                    // Only the MD5Util digest of the new password goes into the request, never the
                    // typed text.
                    String passWoldMD5 = MD5Util.MD5(password1);
                    String phoneUrl = baseUrl + "/resetpwd?phoneNum=" + phoneNum + "&password=" + passWoldMD5 + "&code=" + codeNum + "&appkey=" + appkey;
                    // Runs on a worker thread. The reply is handled in myHandler's registerIndex
                    // case.
                    resetPassword(phoneUrl, registerIndex, "POST");
                }
            }
        });
        // Reaching the threshold sets the flag and brightens the button only when all four flags
        // are true. Dropping below the threshold clears the flag and dims the button.
        forget_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 11) {
                    phoneStatus = true;
                    if (phoneStatus && codeStatus && newPasswordStatus && repeatPasswordStatus) {
                        forget_btn.setAlpha((float) 1);
                    }
                } else {
                    phoneStatus = false;
                    forget_btn.setAlpha((float) 0.4);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The threshold is 4 characters, matching the submit check on the code length.
        forget_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 4) {
                    codeStatus = true;
                    if (phoneStatus && codeStatus && newPasswordStatus && repeatPasswordStatus) {
                        forget_btn.setAlpha((float) 1);
                    }
                } else {
                    codeStatus = false;
                    forget_btn.setAlpha((float) 0.4);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Only the minimum of 6 is tracked here. The upper limit of 16 is enforced only on submit.
        newPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6) {
                    newPasswordStatus = true;
                    if (phoneStatus && codeStatus && newPasswordStatus && repeatPasswordStatus) {
                        forget_btn.setAlpha((float) 1);
                    }
                } else {
                    newPasswordStatus = false;
                    forget_btn.setAlpha((float) 0.4);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        repeatPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 6) {
                    repeatPasswordStatus = true;
                    if (phoneStatus && codeStatus && newPasswordStatus && repeatPasswordStatus) {
                        forget_btn.setAlpha((float) 1);
                    }
                } else {
                    repeatPasswordStatus = false;
                    forget_btn.setAlpha((float) 0.4);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        forget_page_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Typing into a captcha box enables and focuses the next one, then checks whether all four
        // are filled.
        et_text1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    et_text2.setEnabled(true);
                    et_text1.clearFocus();
                    et_text2.requestFocus();
                    // Sends the code request as soon as every box is non-empty, whichever box
                    // changed last.
                    checkImgCodeWhiteFinish();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_text2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    et_text3.setEnabled(true);
                    et_text2.clearFocus();
                    et_text3.requestFocus();
                    checkImgCodeWhiteFinish();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_text3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    et_text4.setEnabled(true);
                    et_text3.clearFocus();
                    et_text4.requestFocus();
                    checkImgCodeWhiteFinish();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        et_text4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() > 0) {
                    // The last box has no next box to move to. It only triggers the completeness
                    // check.
                    checkImgCodeWhiteFinish();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Backspace in an empty box moves focus to the previous box and clears it. Returning false
        // lets the key event still reach the box normally.
        et_text2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (et_text2.getText().length() <= 0) {
                        et_text1.setEnabled(true);
                        et_text1.requestFocus();
                        et_text2.clearFocus();
                        et_text1.setText("");
                    }
                }
                return false;
            }
        });
        et_text3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (et_text3.getText().length() <= 0) {
                        et_text2.setEnabled(true);
                        et_text2.requestFocus();
                        et_text3.clearFocus();
                        et_text2.setText("");
                    }
                }
                return false;
            }
        });
        et_text4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (et_text4.getText().length() <= 0) {
                        et_text3.setEnabled(true);
                        et_text3.requestFocus();
                        et_text4.clearFocus();
                        et_text3.setText("");
                    }
                }
                return false;
            }
        });
        // Both the refresh link and a tap on the image fetch a new captcha for the current
        // phoneNum.
        code_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCodeImg();
            }
        });
        code_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCodeImg();
            }
        });
        close_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the overlay. No code is requested and the countdown does not start.
                code_alert.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-tracking start and end are paired in onResume and onPause under the same page name.
        TCAgent.onPageStart(this, "修改密码");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "修改密码");
    }

    /**
     * Joins the four box texts in order as appVcode, so boxes A, b, 3, x send "Ab3x". The reply
     * comes back under getCode.
     */
    private void checkImgCodeWhiteFinish() {
        if (et_text1.getText().length() > 0 && et_text2.getText().length() > 0 && et_text3.getText().length() > 0 && et_text4.getText().length() > 0) {
            // A new builder per request keeps earlier reply text out of the one handed to UiUtils.
            response = new StringBuilder();
            UiUtils.sendHttpRequest(baseUrl + "/code" + "?phoneNum=" + phoneNum + "&type=resetpw" + "&appkey=" + appkey + "&appVcode=" + et_text1.getText() + et_text2.getText() + et_text3.getText() + et_text4.getText(), getCode, "POST", response, myHandler);
        }
    }

    /**
     * Makes the box focusable in touch mode and gives it focus before asking the input method to
     * show, so the keyboard opens on that box.
     */
    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    public static void hideKeyboard(Activity context) {
        // Uses the decor view's window token, so the keyboard hides whichever view currently has
        // focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(context.getWindow().getDecorView()
                .getWindowToken(), 0);
    }

    private void getCodeImg() {
        // Fetches the captcha image URL by GET. The reply is handled in the code_img_num case.
        response = new StringBuilder();
        UiUtils.sendHttpRequest(baseUrl + "/appverifycode" + "?phoneNum=" + phoneNum + "&appkey=" + appkey, code_img_num, "GET", response, myHandler);
    }

    private void resetPassword(final String addrUrl, final int index, final String method) {
        // The request runs on a new thread because Android does not allow network calls on the
        // main thread. The result returns only through myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(addrUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(method);
                    // Connect and read each give up after 8 seconds. A timeout lands in the catch
                    // like any other failure.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    // HttpURLConnection throws here for error statuses such as 404 or 500, so
                    // those replies also end in the catch.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // The body is read as UTF-8 into a new builder. readLine strips line breaks,
                    // so multi-line JSON is joined into one line, which still parses.
                    response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Message message = new Message();
                    // The caller's index selects the handler case. Here it is always
                    // registerIndex.
                    message.what = index;
                    myHandler.sendMessage(message);
                } catch (Exception e) {
                    // a failed request sends no message
                } finally {
                    // Releases the connection after both success and failure. The connection is
                    // still null if parsing the URL or opening the connection threw first.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();

    }

}
