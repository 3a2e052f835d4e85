/*
 * Binds a list of SearchBean products to grid cells that show the image, title, country, promotion
 * tags, label overlays, price, discount and stock state. A tap on a cell opens the product page,
 * and a tap on the cart icon adds one unit to the cart. getView reuses cells through ViewHolder
 * and resets each recycled widget it touches before filling it again. A cart tap checks login,
 * stock and a 400 ms throttle, then sendHttpRequest performs a PUT on a worker thread, stores the
 * body in response and posts a message whose what is add_cart_num. myHandler reads response and
 * maps the server's result code to a toast, a timed error alert or a re-login dialog.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.TakeFinish;
import com.lanvelix.baizhuang.utils.TagLayout;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting TakeFinish screen is kept as context so the handler can call its errorAlertShow and
 * errorAlertHide methods.
 */
public class TakeFinishTradeAdapter extends BaseAdapter {
	
    private TakeFinish context;
    private LayoutInflater mInflater;
    private List<SearchBean> mList;
    /**
     * Static copy of each item's tradeImg in list order; every construction replaces it, so it is
     * shared by all instances of the adapter.
     */
    public static String[] URLS;
    private String baseUrl;
    private String appkey;
    private MyApplication app;
    private Boolean isCanClick = true;  //是否可以点击逻辑
    /**
     * Stays -1 when the stored user JSON is empty or unreadable; the cart request reads its own
     * userId string from preferences rather than this field.
     */
    private int userId = -1;  
    private String token;
  
	private long cartDelayTime = 400;  //两次加入购物车的最短间隔(毫秒)
    /**
     * Time the last cart request was started; starting at 0 means the first tap always passes the
     * throttle.
     */
    private long cartLastTime = 0;
    /**
     * Codes used as Message.what: add_cart_num routes a finished cart response and log_err_out
     * hides the error alert.
     */
    private final int add_cart_num = 2; 
    private final int log_err_out = 20;
    
    /**
     * Parsed shop settings; stays null when nothing is stored or parsing fails, and the result 4
     * limit message needs it.
     */
    private JSONObject systemSetObj;
    
    public TakeFinishTradeAdapter(TakeFinish context,List<SearchBean> data,WrapGridView gridView){
       this.context = context;
       baseUrl = context.getResources().getString(R.string.baseurl);
       appkey = context.getResources().getString(R.string.appkey);
       mList = data;
       app = (MyApplication)context.getApplication();
       mInflater = LayoutInflater.from(context);
	    // The array is sized from data once, so items added to the list later get no entry.
	    URLS = new String[data.size()];
		for(int i = 0;i < data.size();i++){
			URLS[i] = data.get(i).tradeImg;
		};
		
	    // The user is stored as a JSON string; an empty or malformed value makes new JSONObject
	    // throw, which is caught below and leaves userId at -1.
	    SharedPreferences myPre = context.getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
	    String user = myPre.getString("user", "");
	    token = myPre.getString("token", "");
	    
	    try {
	    	
			JSONObject dataobj = new JSONObject(user);
			userId = dataobj.getInt("id");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	    SharedPreferences mySystemPre = context.getSharedPreferences("mySystemPre", Activity.MODE_PRIVATE);
	    String systemSet = mySystemPre.getString("systemSet", "");
	    // Parsing is skipped for an empty string; any parse error is swallowed and systemSetObj
	    // stays null.
	    if(systemSet.length() != 0){
	    	try{
	    		systemSetObj = new JSONObject(systemSet);
	    	}catch(Exception e){
	    		
	    	}
	    }
 
	}

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    /**
     * Ids are plain positions, so the same id can refer to a different item after the list
     * changes.
     */
    public long getItemId(int position) {
        return position;
    }
    
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final int itemPosition = position;
        ViewHolder viewHolder = null;
        // A new cell is inflated and its views are looked up only when there is no recycled view;
        // otherwise the cached holder is reused.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_result_item, null);
            viewHolder.countryImg = (ImageView)convertView.findViewById(R.id.countryImg);
            viewHolder.countryName = (TextView)convertView.findViewById(R.id.countryName);
            viewHolder.tradeImg = (ImageView)convertView.findViewById(R.id.search_result_img);
            viewHolder.tradeCart = (ImageView)convertView.findViewById(R.id.search_result_cart);
            viewHolder.introduce = (TextView)convertView.findViewById(R.id.search_result_introduce);
            viewHolder.discount_box = (TextView)convertView.findViewById(R.id.discount_box);
            viewHolder.price = (TextView)convertView.findViewById(R.id.search_result_price);
            viewHolder.priceOrigin = (TextView)convertView.findViewById(R.id.search_result_price_new);
            viewHolder.pro_tags = (TagLayout)convertView.findViewById(R.id.pro_tags);
            viewHolder.bg_box = (LinearLayout)convertView.findViewById(R.id.result_item_bg);
            viewHolder.search_no_stock_img = (RelativeLayout)convertView.findViewById(R.id.search_no_stock_img);
            viewHolder.search_is_zhiyou_img = (RelativeLayout)convertView.findViewById(R.id.search_is_zhiyou_img);
            viewHolder.labelBox = (FrameLayout)convertView.findViewById(R.id.labelBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        JSONArray goodsLabels = mList.get(position).goodsLabels;
        // Labels are rebuilt from scratch on each bind because a recycled cell still holds the
        // previous item's label views.
        viewHolder.labelBox.removeAllViews();
        
        // Iterates from last to first so label 0 is added last and drawn on top in the
        // FrameLayout; for three labels the add order is 2, 1, 0.
        for(int i = goodsLabels.length()-1;i >= 0 ;i--){
        	JSONObject labelItem = goodsLabels.optJSONObject(i);
        	View groupView = mInflater.inflate(R.layout.label_item, null);
        	ImageView label_img = (ImageView)groupView.findViewById(R.id.label_img);
        	TextView zhiyoujia = (TextView)groupView.findViewById(R.id.zhiyoujia);
        	
        	
        	// Only labelType 0 shows its price text on the label; any other type hides that text
        	// view.
        	if(labelItem.optInt("labelType") == 0){
        		zhiyoujia.setVisibility(View.VISIBLE);
        		zhiyoujia.setTextSize(14);
        		zhiyoujia.setText(Html.fromHtml("<small>"+labelItem.optString("priceB2COverseaVATTheir")+"</small>"));
        	}else{
        		zhiyoujia.setVisibility(View.GONE);
        	}

        	
        	Picasso.with(context).load(labelItem.optString("labelImg")).into(label_img);
        	
            viewHolder.labelBox.addView(groupView);
        }
      
        
	    // Country name and logo are filled only when the item has a country object.
	    if(mList.get(position).country != null){
	    	viewHolder.countryName.setText(mList.get(position).country.optString("cnName")+"品牌");
	    	Picasso.with(context).load(mList.get(position).country.optString("logo")).into(viewHolder.countryImg);
	    }
	    
	    // Tags are cleared first so a recycled cell does not keep the previous item's tags.
	    viewHolder.pro_tags.removeAllViews();
	    
		if(mList.get(position).promotionTags != null){
			
			JSONArray newArr;
			
			// At most three tags reach UiUtils.addTag: with five tags only indices 0 to 2 are
			// copied into newArr, and three or fewer pass through unchanged.
			if(mList.get(position).promotionTags.length () > 3){
				newArr = new JSONArray();
				for(int i = 0; i< 3 ;i++){
					try {
						newArr.put(i, mList.get(position).promotionTags.optJSONObject(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				newArr = mList.get(position).promotionTags;
			}
			try {
				UiUtils.addTag(context, viewHolder.pro_tags, newArr);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	    
	    
	    // dutyFreeFlag 1 shows the direct mail badge; any other value hides it.
	    if(mList.get(position).dutyFreeFlag == 1){
	    	viewHolder.search_is_zhiyou_img.setVisibility(View.VISIBLE);
	    }else{
	    	viewHolder.search_is_zhiyou_img.setVisibility(View.GONE);
	    }
	    
        // Reset before the branches because only the limitBuyFlag 1 branch sets strike-through,
        // and a recycled cell may still carry it; setFlags(0) clears all paint flags at once.
        viewHolder.priceOrigin.getPaint().setFlags(0);
        viewHolder.discount_box.setVisibility(View.GONE);
        
        // limitBuyFlag selects the price layout: 1 shows a struck original price and a discount, 0
        // depends on b2cOriginalPrice, and 2 shows the flash-sale price line.
        if(mList.get(position).limitBuyFlag == 1){
        	
        	viewHolder.priceOrigin.setVisibility(View.VISIBLE);
        	// Each price is split by UiUtils.divide into two parts shown around a dot, with the
        	// second part and the currency sign in doubled small text.
        	viewHolder.priceOrigin.setText(Html.fromHtml("原价<small><small>￥</small></small>"+ UiUtils.divide(mList.get(position).originalPrice)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).originalPrice)[1]+"</small></small>" ));       
        	viewHolder.price.setText(Html.fromHtml( UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>" ));       
        	viewHolder.priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        	viewHolder.priceOrigin.setTextColor(0xff858585);
        	viewHolder.discount_box.setVisibility(View.VISIBLE);
        	// The discount is shown on a tenths scale: price 59 against original 99 gives 590 / 99
        	// = 5.96, formatted as 6.0折.
        	viewHolder.discount_box.setText(String.format("%.1f",(Double)((mList.get(position).price*10) / mList.get(position).originalPrice)) + "折" );
        	
        	// Items that are out of stock or dropped get the sold-out overlay and a disabled cart
        	// icon; the cart click handler repeats this check.
        	if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1){ 
        		viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
        		viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
        	}else{
        		viewHolder.search_no_stock_img.setVisibility(View.GONE);
        		viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
        	}
        	
        	
        }else if(mList.get(position).limitBuyFlag == 0){

    		// b2cOriginalPrice is a string parsed on every use; zero or a negative value means
    		// there is no reference price, so only the current price is shown.
    		if(Double.parseDouble( mList.get(position).b2cOriginalPrice) <= 0){
    			viewHolder.priceOrigin.setVisibility(View.GONE);
        		viewHolder.price.setText(Html.fromHtml( UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>" ));       
    			
    		}else{
    			
    			String textPrice = "";
    			
    			// copywritingEnable equal to 0 puts copywritingText plus a space before the
    			// reference price; any other value adds nothing.
    			if(mList.get(position).copywritingEnable == 0){
    				textPrice = mList.get(position).copywritingText+" ";
    			}else{
    				textPrice = "";
    			}
    			
    			viewHolder.priceOrigin.setVisibility(View.VISIBLE);
        		viewHolder.priceOrigin.setText(Html.fromHtml( textPrice+" <small><small>￥</small></small>"+ UiUtils.divide(Double.parseDouble( mList.get(position).b2cOriginalPrice))[0]+"."+"<small><small>"+UiUtils.divide(Double.parseDouble( mList.get(position).b2cOriginalPrice))[1]+"</small></small>" ));       
        		viewHolder.price.setText(Html.fromHtml( UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>" ));       
        		viewHolder.discount_box.setVisibility(View.VISIBLE);
        		// Same tenths-scale discount, computed against the parsed b2cOriginalPrice: price
        		// 80 against 100 gives 8.0折.
        		viewHolder.discount_box.setText(String.format("%.1f",(Double)((mList.get(position).price*10) / Double.parseDouble( mList.get(position).b2cOriginalPrice))) + "折" );
        		viewHolder.priceOrigin.setTextColor(0xffef7600); 
        		
    		}
    		
        	if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1){ 
        		viewHolder.search_no_stock_img.setVisibility(View.VISIBLE);
        		viewHolder.tradeCart.setImageResource(R.drawable.ic_cart_disable);
        	}else{
        		viewHolder.search_no_stock_img.setVisibility(View.GONE);
        		viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
        	}
    		
        }else if(mList.get(position).limitBuyFlag == 2){
        	
        	// Flash-sale rows always hide the sold-out overlay and show an enabled cart icon,
        	// without checking stock.
        	viewHolder.priceOrigin.setVisibility(View.VISIBLE);
        	viewHolder.priceOrigin.setText(Html.fromHtml( "抢购价 <small><small>￥</small></small>"+ UiUtils.divide(mList.get(position).originalPrice)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).originalPrice)[1]+"</small></small>" ));       
        	viewHolder.price.setText(Html.fromHtml( UiUtils.divide(mList.get(position).price)[0]+"."+"<small><small>"+UiUtils.divide(mList.get(position).price)[1]+"</small></small>" ));       
        	viewHolder.priceOrigin.setTextColor(0xffef7600); 
        	viewHolder.discount_box.setVisibility(View.GONE);
        	viewHolder.discount_box.setText(String.format("%.1f",(Double)((mList.get(position).originalPrice*10) / mList.get(position).price)) + "折" );
        	viewHolder.search_no_stock_img.setVisibility(View.GONE);
	    	viewHolder.tradeCart.setImageResource(R.drawable.ic_cart);
        	
        }
	
	    // A fixed drawable is set first, then Picasso loads the new URL with its own placeholder.
	    viewHolder.tradeImg.setImageResource(R.drawable.testtrade);
	    String url = mList.get(position).tradeImg;
	    Picasso.with(context).load(url).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.tradeImg);
	    viewHolder.introduce.setText(mList.get(position).tradeTitle);
	    
	    //为商品介绍设置点击事件
	    if(isCanClick){
	    	
		    // The press background and both click listeners are set only when isCanClick is true;
		    // otherwise the row just gets a white background.
		    viewHolder.bg_box.setBackgroundResource(R.drawable.item_click_bg);
		    viewHolder.bg_box.setOnClickListener(new OnClickListener() {	
		    	
		        public void onClick(View v) {
			        	
		        		// The analytics event takes the price as an int, so 59.9 is reported as
		        		// 59.
		        		double price = mList.get(itemPosition).price;
		        		TCAgent.onViewItem(mList.get(itemPosition).trade_id + "", "商品", mList.get(itemPosition).tradeTitle,new Double(price).intValue());
		    
				    	// The detail screen receives the product id as a string under the key
				    	// proData.
				    	Intent intent = new Intent(context,ProDetail.class);
						// 创建Bundle对象，传递数据
						Bundle bundle = new Bundle();
						// 将需要传递的数据保存到Bundle中
						bundle.putString("proData", mList.get(itemPosition).trade_id + "");
						intent.putExtras(bundle);
						// 切换到商品详情界面
						context.startActivity(intent);
						 
		           }
		    });
	    	
		    viewHolder.tradeCart.setOnClickListener(new OnClickListener() {	
		        public void onClick(View v) {
		        	 
			        // Preferences are read again on each tap, so a login completed after this
			        // adapter was built is picked up.
			        SharedPreferences myPre = context.getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
				    String user = myPre.getString("user", "");
				    String token_new = myPre.getString("token", "");
				    String userId = myPre.getString("userId", "");
					
			        // With no stored user, afterLogin records buyCart under whichClass before
			        // LoginActivity is opened.
			        if(user.equals("")){
			        	
			        	SharedPreferences afterLogin = context.getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = afterLogin.edit();		
						editor.putString("whichClass", "buyCart");
						editor.commit(); //提交修改
		    
				    	Intent intent = new Intent(context,LoginActivity.class);
						// 切换到登录界面
						context.startActivity(intent);
						
			        }else{
				        	
			        	if(mList.get(itemPosition).stock == 0 || mList.get(itemPosition).dropFlag == 1){ 
			        		UiUtils.showToast(context, "该商品已被抢光咯~");
			        	}else{
					        // Taps within cartDelayTime of the last request are dropped: with the
					        // last request at 1000 ms, a tap at 1300 ms gives 300 and is ignored,
					        // while one at 1401 ms gives 401 and is sent.
					        long address_time = System.currentTimeMillis() - cartLastTime;
					        
					        if(address_time > cartDelayTime){
							    
								// Adds quantity 1 with promotionId 0 using PUT; the reply comes
								// back to myHandler under add_cart_num.
								sendHttpRequest(baseUrl+"/v1.0/b2c/user/shopping?userId="+userId+"&appkey="+appkey+"&token="+token_new+"&quantity=1&goodsId="+mList.get(itemPosition).trade_id+"&promotionId=0", add_cart_num, "PUT");
								        	
								// cartLastTime is set when the request is started, not when it
								// completes.
								cartLastTime = System.currentTimeMillis();
							    
					        }
							   
			        	}
				      
				 }
		        
		   }
		   
	    }); 
	    
	    }else{
	    	
	    	viewHolder.bg_box.setBackgroundColor(0xffffffff);
	    	   
	    }
    
        return convertView;
    }
    
    /**
     * The new value only affects rows bound by later getView calls.
     */
    public void setItemBg(Boolean canClick){
    	isCanClick = canClick;
    }
    
    /**
     * Body of the latest request, written by the worker thread before it posts its message and
     * then read by myHandler.
     */
    private StringBuilder response;
    
    /**
     * The handler is created with the looper of the thread that constructs the adapter, so
     * handleMessage runs there and not on the request thread.
     */
    private Handler myHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {   

            switch (msg.what) {
            
            case log_err_out:
        		
            	// Sent 2000 ms after an error alert is shown, so the alert hides itself.
            	context.errorAlertHide();

                break;
            
            case add_cart_num:     
            	try {

            		// Body lines are joined without separators, which does not change how the JSON
            		// parses.
            		String data = response.toString(); 
            		
            		JSONObject jsonObject = new JSONObject(data);
                	
                	int result = jsonObject.optInt("result");
                	
                	if(result == 0){
                	
                		UiUtils.showToast(context, "添加成功");
                		
                		// Flags the cart as changed in the application object.
                		app.setCartChange(true);
                		
                	}else if(result == 3){
                		
                		context.errorAlertShow("库存不足");
                		
                		Message message = new Message();
						message.what = log_err_out; 
						myHandler.sendMessageDelayed(message,2000);
                		
                	}else if(result == 4 && systemSetObj != null){
                		
                		String way;
                		
                		// shipWay 2 selects store pickup with storeLimitNum, and any other value
                		// selects direct mail with overSeaLimitNum; shipWay 2 with storeLimitNum 5
                		// gives a store-pickup limit of 5 items.
                		if(systemSetObj.optInt("shipWay") == 2){
                			way = "门店自提";
                		}else{
                			way = "海外直邮";
                		}
                		
                		int i;
                		
                		if(systemSetObj.optInt("shipWay") == 2){
            				i = systemSetObj.optInt("storeLimitNum");
                		}else{
            				i = systemSetObj.optInt("overSeaLimitNum");
                		}
                		
                		context.errorAlertShow("超过"+way+"的限量"+i+"件");
                		
                		Message message = new Message();
						message.what = log_err_out; 
						myHandler.sendMessageDelayed(message,2000);
                		
                	}else if(result == 5){
                		
                		context.errorAlertShow("对不起，该商品已抢光");
                		
                		Message message = new Message();
						message.what = log_err_out; 
						myHandler.sendMessageDelayed(message,2000);
                		
                	}else if(result == 400){
                	
                	    // Result 400 clears the stored user so later cart taps take the login
                	    // path, then shows a dialog that records buyCart and opens LoginActivity.
                	    SharedPreferences myPre = context.getSharedPreferences("userInfo",Activity.MODE_PRIVATE);
         			    SharedPreferences.Editor editorlogin=myPre.edit();
         			    editorlogin.putString("user", "");  
         				editorlogin.commit();
         				
     					new AlertDialog.Builder(context).setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
     							.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

     								@Override
     								public void onClick(
     										DialogInterface arg0,
     										int arg1) {
     									
     									SharedPreferences afterLogin = context.getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
     									SharedPreferences.Editor editor = afterLogin.edit();		
     									editor.putString("whichClass", "buyCart");
     									editor.commit(); //提交修改
     					    
     							    	Intent intent = new Intent(context,LoginActivity.class);
     									context.startActivity(intent);
     									
     								}

     							}).show();
                	}else if(result == 7){
                		UiUtils.showToast(context, "抱歉，直邮功能暂停开放，请重启APP或切换配送方式！");
                	}else if(result == 8){
                		UiUtils.showToast(context, "抱歉，该商品暂不支持直邮！");
                	}
                	else{
                       // Any other result code shows the server's msg text.
                       UiUtils.showToast(context, jsonObject.optString("msg"));
                	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            	

            break;
                
            }
        } 
             
    };
	
    /**
     * Each call starts a new thread, and num becomes the Message.what code that tells myHandler
     * how to read the response.
     */
    public void sendHttpRequest(final String address,final int num,final String way){
		  
		  new Thread(new Runnable()
		  {
		        public void run()
		        {
		            HttpURLConnection connection = null;
		            try
		            {
		                URL url = new URL(address);
		                connection = (HttpURLConnection)url.openConnection();
		                connection.setRequestMethod(way);
		                // Both connecting and reading time out after 8 seconds.
		                connection.setConnectTimeout(8000);
		                connection.setReadTimeout(8000);
		                connection.connect();
		                InputStream in = connection.getInputStream();
		                BufferedReader reader = new BufferedReader(
		                        new InputStreamReader(in, "UTF-8"));
		                // A new builder per request replaces the shared field.
		                response = new StringBuilder();
		                String line;
		                while ((line = reader.readLine()) != null)
		                {
		                    response.append(line);
		                }
		                Message message = new Message();
						message.what = num;

						myHandler.sendMessage(message);
		                
		            }
		            catch (Exception e)
		            {
		                // 请求失败时不通知界面
		            }
		            finally
		            {
		                // Placed in finally so the connection is released on both success and
		                // failure.
		                if (connection != null)
		                {
		                    connection.disconnect();
		                }
		            }
		            
		        }
		        
		    }).start();
		  
	}
    
    
    /**
     * Caches a cell's child views in the convert view's tag, so findViewById runs only when a cell
     * is first inflated.
     */
    private static class ViewHolder { 
        public ImageView tradeImg;  
        public ImageView tradeCart; 
        public TextView introduce;
        public TextView discount_box;  //折扣显示框
        public TextView price;
        public TextView priceOrigin;
        public TagLayout pro_tags;  
        public LinearLayout bg_box;
        public RelativeLayout search_no_stock_img;
        public RelativeLayout search_is_zhiyou_img; //直邮标签
        public ImageView countryImg;
        public TextView countryName;
        public FrameLayout labelBox;
    }
}
