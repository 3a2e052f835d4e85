/*
 * Runs a screen for binding a payout account. Text watchers on the account, name and code fields
 * keep phoneNum, zfbNameValue and zfbCodeValue current, and each calls checkInput, which sets isOk
 * and recolours the submit button. The getCode and submit clicks pass a fresh StringBuilder and
 * myHandler to UiUtils.sendHttpRequest, and myHandler later parses that builder as JSON, picking
 * the builder by msg.what. A successful code request starts a 60-second countdown that blocks
 * further code requests. The bind request sends userId, which onResume fills from shared
 * preferences only when a user token is stored.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TiXianBind extends Activity {
	private ImageView page_back;
	private TextView title_name;
	private String baseUrl;
	private String appkey;
	private TextView getCode;
	private TextView submitTixian;
	private EditText zfbAcount;
	private EditText zfbName;
	private EditText zfbCode;
	private RelativeLayout getCodeBox;
	private StringBuilder response_code;
	private StringBuilder response_bind;
	/**
	 * These message codes go to the request helper and are matched in myHandler's switch to choose
	 * whether response_code or response_bind is parsed.
	 */
	private final int getCodeNum = 1;
	private final int getBindNum = 2;
	/**
	 * Only checkInput sets this, and the submit click does nothing while it is false.
	 */
	private boolean isOk = false;
	private String userId = "";
	private String phoneNum = "";
	private String zfbNameValue = "";
	private String zfbCodeValue = "";
	/**
	 * This is true from the countdown's first tick until onFinish, and getCode clicks are ignored
	 * while it is true.
	 */
	private boolean isRun;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian_bind);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		title_name = (TextView)findViewById(R.id.message_title_name);
		page_back = (ImageView)findViewById(R.id.message_back_btn);
		submitTixian = (TextView)findViewById(R.id.submitTixian);
		getCode = (TextView)findViewById(R.id.getCode);
		zfbAcount = (EditText)findViewById(R.id.zfbAcount);
		zfbName = (EditText)findViewById(R.id.zfbName);
		zfbCode = (EditText)findViewById(R.id.zfbCode);
		getCodeBox = (RelativeLayout)findViewById(R.id.getCodeBox);
		
		title_name.setText("绑定收款账户");
		page_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		
		zfbAcount.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				phoneNum = zfbAcount.getText().toString();
			
				// The code box shows only for a mobile-looking account; for other account text it
				// is hidden, and checkInput then asks for no code.
				if(UiUtils.isMobile(phoneNum)) getCodeBox.setVisibility(View.VISIBLE);
				else getCodeBox.setVisibility(View.GONE);
				checkInput();
			}
		});
		zfbName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				zfbNameValue = zfbName.getText().toString();
				checkInput();
			}
		});
		zfbCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				zfbCodeValue = zfbCode.getText().toString();
				checkInput();
			}
		});
		getCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isRun){
					phoneNum = zfbAcount.getText().toString();
				
					// Both tests must pass, so a 10-digit entry shows the toast instead of sending
					// a request.
					if(phoneNum.length()==11&&UiUtils.isMobile(phoneNum)){
						String getCodeUrl = baseUrl+"/paymentbind/sendcode?appkey="+appkey+"&phoneNum="+encodeParam(phoneNum);
						// A new builder per request keeps the handler from parsing text left by an
						// earlier response.
						response_code = new StringBuilder();
						UiUtils.sendHttpRequest(getCodeUrl, getCodeNum,"PUT", response_code, myHandler);
					}else{
						UiUtils.showToast(TiXianBind.this, "请输入正确的手机号");
					}
				}
			}
		});
		submitTixian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isOk){
					// phoneNum holds whatever account text was typed, not only mobile numbers, and
					// every value is URL-encoded before it joins the query string.
					String getBindUrl = baseUrl+"/paymentbind/addpaymentbindinfo?appkey="+appkey+"&bindAccount="+encodeParam(phoneNum)+"&userId="+encodeParam(userId)+"&bName="+encodeParam(zfbNameValue)+"&code="+encodeParam(zfbCodeValue);
					response_bind = new StringBuilder();
					UiUtils.sendHttpRequest(getBindUrl, getBindNum,"PUT", response_bind, myHandler);
				}
			}
		});
	}
	/**
	 * UTF-8 is a charset every Java platform must support, so the empty-string fallback is not
	 * reached in practice.
	 */
	private static String encodeParam(String value){
		try{
			return URLEncoder.encode(value, "UTF-8");
		}catch(UnsupportedEncodingException e){
			return "";
		}
	}
	private void checkInput(){
		if(UiUtils.isMobile(phoneNum)){
			if(!zfbNameValue.equals("")&&zfbCodeValue.length()>=4)
				isOk = true;
			else
				isOk = false;
		}else{
			if(!zfbNameValue.equals("")&&!phoneNum.equals(""))
				isOk = true;
			else
				isOk = false;
		}
		
		if(isOk)
			submitTixian.setBackgroundResource(R.drawable.red_btn_bg);
		else
			submitTixian.setBackgroundResource(R.drawable.gray_radius_btn_bg); 
	}
	/**
	 * This counts 60 seconds in one-second ticks; integer division shows 59400 ms as "59s".
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
        	getCode.setTextColor(0xffa8a8a8);
            getCode.setText(millisUntilFinished / 1000 + "s");
            isRun = true;
        }

        public void onFinish() {
        	timer.cancel();
        	isRun = false;
        	getCode.setTextColor(0xffe31436);
        	getCode.setText("获取验证码");
        	
        }

    };
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
				case getCodeNum://验证码
					try{
						String data = response_code.toString();
						JSONObject myJsonObject = new JSONObject(data);
						// optInt returns 0 when the key is absent, so a reply without "result" is
						// treated like success.
						int result = myJsonObject.optInt("result");
						
						if(result ==0){//成功
							timer.start();
						}else{
							UiUtils.showToast(TiXianBind.this, "发送失败，请重试");
						}
					}catch(Exception e){
						
					}
					break;
				case getBindNum:
					try{
						String data = response_bind.toString();
						JSONObject myJsonObject = new JSONObject(data);
						int result = myJsonObject.optInt("result");
						
						if(result ==0){//成功
							// Result codes 1 to 4 each map to a toast, and any other non-zero code
							// is ignored silently.
							finish();
						}else if(result ==1){//失败
							UiUtils.showToast(TiXianBind.this, "绑定失败");
						}else if(result ==2){
							UiUtils.showToast(TiXianBind.this, "验证码不正确，请重新填写");
						}else if(result ==3){
							UiUtils.showToast(TiXianBind.this, "验证码已失效，请重新获取");
						}else if(result ==4){
							UiUtils.showToast(TiXianBind.this, "账户格式不正确，请核对后重试");
						}
					}catch(Exception e){
						return;
					}
					break;
			}
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
	    SharedPreferences myPre=this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	    String userToken = myPre.getString("user", "");
	    // If no token is stored, userId keeps its previous value, which starts as "", and page
	    // tracking does not start.
	    if(!userToken.equals("")){
	    	TCAgent.onPageStart(this, "支付宝绑定");
	        userId = myPre.getString("userId", "");
	    }
	}
	@Override
	public void onPause() {
		super.onPause();
		// The page-end event is sent on every pause, even when onResume did not start tracking.
		TCAgent.onPageEnd(this, "支付宝绑定");
	}
}
