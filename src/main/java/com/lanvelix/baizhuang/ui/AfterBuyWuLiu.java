/*
 * Lets the user enter or edit the return shipment details of an after-sale record and posts them
 * to the server. onCreate reads the orderData extra as JSON, takes the record id from its nested
 * data object and, depending on whether logisticsNo is null there, shows empty fields or prefills
 * all four. The confirm button requires every field, URL-encodes them into a
 * /refund/modifylogistics POST and hands refundSetResponse to UiUtils.sendHttpRequest. myHandler
 * later reads that builder and closes the screen when the reply's result is 0.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AfterBuyWuLiu  extends Activity {
	
	private ImageView closeSelCouponCard;
	
	private EditText setWlgs,setWldh,setJjr,setLxdh;
	
	private TextView sure;
	
	private TextView title;
	
	private String  baseUrl;
	
	private String appkey;
	
	/**
	 * Message code for the logistics request; being a constant lets it serve as the case label in
	 * myHandler.
	 */
	private final int refundNum=1;
	
	/**
	 * A fresh builder is made on each submit and read back in myHandler when the refundNum message
	 * arrives.
	 */
	private StringBuilder refundSetResponse;
	
	private int reasonId=-1;
	
	private String selReason="";
	
	private String saleAfterId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.after_buy_wuliu);
		
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		
		Bundle bundle=getIntent().getExtras();
		String orderData=bundle.getString("orderData");
		
		
		// Views must be bound first because the JSON branch below writes into them.
		init();
		try {
			JSONObject data=new JSONObject(orderData);
			
			saleAfterId=data.optJSONObject("data").optString("id");
			
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// opens the empty form.
			if(data.optJSONObject("data").isNull("logisticsNo")==true){
				title.setText("填写运单号");
				setWlgs.setText("");
				setWldh.setText("");
				setJjr.setText("");
				setLxdh.setText("");
			} else {
				title.setText("修改运单号");
				setWlgs.setText(data.optJSONObject("data").optString("logistics"));
				setWldh.setText(data.optJSONObject("data").optString("logisticsNo"));
				setJjr.setText(data.optJSONObject("data").optString("sender"));
				setLxdh.setText(data.optJSONObject("data").optString("sendPhoneNum"));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		
		closeSelCouponCard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String wlgs=setWlgs.getText().toString();
				String kddh=setWldh.getText().toString();
				String jjr=setJjr.getText().toString();
				String lxdh=setLxdh.getText().toString();
				
				// Text of only spaces is not equal to "" and passes this check.
				if(wlgs.equals("")||kddh.equals("")||jjr.equals("")||lxdh.equals("")){
					UiUtils.showToast(AfterBuyWuLiu.this, "请完善信息");
					return;
				}
				
				// appkey and saleAfterId go in as they are; only the four typed values pass
				// through encode.
				String setUrl=baseUrl+"/refund/modifylogistics?appkey="+appkey+"&saleAfterId="+saleAfterId+"&logistics="+encode(wlgs)+"&logisticsNo="+encode(kddh)+"&sender="+encode(jjr)+"&sendPhoneNum="+encode(lxdh);
				refundSetResponse=new StringBuilder();
				
				UiUtils.sendHttpRequest(setUrl, refundNum, "POST", refundSetResponse, myHandler);
			}
		});
	}
	
	//对用户输入做URL编码，避免特殊字符破坏请求参数
	private static String encode(String value){
		// For example "DHL Express" becomes "DHL+Express" and "&" becomes "%26", so typed text
		// cannot split into extra parameters; UTF-8 is a charset every Java runtime supports, so
		// the raw fallback is not expected to run.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	private void init(){
		closeSelCouponCard=(ImageView)findViewById(R.id.closeSelCouponCard);
		setWlgs=(EditText)findViewById(R.id.setWlgs);
		setWldh=(EditText)findViewById(R.id.setWldh);
		setJjr=(EditText)findViewById(R.id.setJjr);
		setLxdh=(EditText)findViewById(R.id.setLxdh);
		sure=(TextView)findViewById(R.id.sure);
		title=(TextView)findViewById(R.id.title);
	}
	

	private Handler myHandler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refundNum:
				try {
					String data=refundSetResponse.toString();
					JSONObject jsonObject=new JSONObject(data);
					int result=jsonObject.optInt("result");
					// Any other result, or a reply that fails to parse, leaves the screen open
					// with no message shown.
					if(result==0){
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
