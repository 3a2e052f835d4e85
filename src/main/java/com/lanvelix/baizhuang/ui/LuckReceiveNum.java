/*
 * Shows the prize-claim code for one lottery entry, identified by the required "luckId" extra. On
 * each resume, if the "userInfo" preferences hold a non-empty "user", it requests the code detail
 * for that id. myHandler then fills the prize title, code, expiry and prize level from the JSON
 * reply. TCAgent page tracking starts in onResume and ends in onPause.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class LuckReceiveNum extends Activity {
    private TextView levelPro;
    private TextView level;
    private TextView vailTime;
    private TextView receiveNum;
    private String luckId;
	private StringBuilder luckNumResponce;

	private ImageView message_back_btn;
	private TextView  title_name;

	
	private String userId; //用户ID
    private String baseUrl,appkey;
    
    
    /**
     * Message code that ties the request sent in onResume to its case in myHandler.
     */
    private final int luckNumStatus = 1;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.luck_receive_num);
		baseUrl=getResources().getString(R.string.baseurl);
		appkey=getResources().getString(R.string.appkey);
		// getExtras() must be non-null here; the id is passed to the server as given.
		luckId=getIntent().getExtras().getString("luckId");
		
		init();
	
		message_back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LuckReceiveNum.this.finish();
			}
		});
	}

	public void init() {
		levelPro=(TextView) findViewById(R.id.levelPro);
		level=(TextView) findViewById(R.id.level);
		vailTime=(TextView) findViewById(R.id.vailTime);
		receiveNum = (TextView) findViewById(R.id.receiveNum);
		title_name=(TextView) findViewById(R.id.message_title_name);
		title_name.setText("领奖码");
		message_back_btn=(ImageView) findViewById(R.id.message_back_btn);
	}

	protected void onResume() {
	    super.onResume();
	    TCAgent.onPageStart(this, "领奖码");
		SharedPreferences myPre=getSharedPreferences("userInfo",0);
		 if(!myPre.getString("user","").equals("")){
		userId=myPre.getString("userId","");
        // A fresh builder each resume keeps a new reply from being appended to an earlier one.
        luckNumResponce=new StringBuilder();
    	String getLuckDetailtUrl = baseUrl+"/luckdrawinfo/codedetail?appkey=" + appkey+"&id="+luckId;
        UiUtils.sendHttpRequest(getLuckDetailtUrl, luckNumStatus, "GET", luckNumResponce,myHandler);}
		  
	}
	  private Handler myHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case luckNumStatus:
	                	 try {
	                     	String data = luckNumResponce.toString();
                        	JSONObject jsonObject = new JSONObject(data);
                        	int result = jsonObject.optInt("result");
                        	// Fields are filled only when result is 0; any other value, or a parse
                        	// failure caught below, leaves the views as they were.
                        	if(result==0){
                        		JSONObject luckNumObject = jsonObject.optJSONObject("luckDrawInfo");
                                levelPro.setText(luckNumObject.optJSONObject("goodinfo").optString("title"));
                                receiveNum.setText(luckNumObject.optString("code"));
                                vailTime.setText("有效期至 "+ luckNumObject.optJSONObject("luckDraw").optString("lastObtainTime"));
                                // Joins number, the numeral from level() and a fixed suffix; with
                                // level 3, level() yields "三".
                                level.setText(luckNumObject.optJSONObject("luckDraw").optString("number")+level(luckNumObject.optJSONObject("luckDraw").optInt("level"))+"等奖");
                        		
                        	}
	                             
	                     }catch(Exception e){}
	                      
	                    break;
	                
	                 
	            }
	        }
	    };
	    /**
	     * Maps 1 through 10 to single Chinese numeral characters; any other value yields an empty
	     * string.
	     */
	    private String level(int level) {
		   String levelName="";
			 switch (level) {
			case 1:
				levelName= "一";
				break;
			case 2:
				levelName= "二";
				break;
			case 3:
				levelName= "三";
				break;
			case 4:
				levelName= "四";
				break;
			case 5:
				levelName= "五";
				break;
			case 6:
				levelName= "六";
				break;
			case 7:
				levelName= "七";
				break;
			case 8:
				levelName= "八";
				break;
			case 9:
				levelName= "九";
				break;
			case 10:
				levelName= "十";
				break;
			default:
				break;
			}
		
	return levelName;
	}
		@Override
		public void onPause() {
		    super.onPause(); 
		    TCAgent.onPageEnd(this, "领奖码");
		}
	    
}
