/*
 * Shows an order-confirmation screen for the cart ids saved under "cartIdSel" in the myCartIdPre
 * preferences. It lets the user pick an address, a real-name record, a coupon, a rebate card and
 * rebate points, and then submits the order. Every network call goes through sendHttpRequest,
 * which fills a StringBuilder on a worker thread and then posts a message. The message's what code
 * (1–7 or 66) picks the myHandler branch that parses that builder on the main thread, and
 * log_err_out (20) hides error hints. Price rows come from a chain: the rebate/default reply sets
 * coupon and card defaults and calls getMoney, and the settlement reply fills the money rows and
 * reopens the isGetMoneyFinish gate. Submitting checks the address, the real name and that the two
 * names match, may show a warm tip, then sends a PUT to order/add; on success the order goes into
 * preferences and PayCenter opens.
 */
package com.lanvelix.baizhuang.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ConfirmOrderByselfAdapter;
import com.lanvelix.baizhuang.bean.ConfirmOrderByselfBean;
import com.lanvelix.baizhuang.utils.SystemUtil;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.lanvelix.baizhuang.utils.TwoZero;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.squareup.picasso.Picasso;
import com.tendcloud.tenddata.Order;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderPost extends Activity{
	/**
	 * One response buffer per request kind. Each caller replaces its buffer with a new
	 * StringBuilder before sending, so the handler branch for that kind reads only the latest
	 * reply and not text appended by an earlier call.
	 */
	private StringBuilder getCartDataResponse = new StringBuilder(),getOrderMoneyResponse = new StringBuilder(),
			getAddressResponse = new StringBuilder() ,creatOrderResponse = new StringBuilder(),response_coupon = new StringBuilder(),
			realNameResponse = new StringBuilder();
	/**
	 * Message codes passed to sendHttpRequest and switched on in myHandler; each value must stay
	 * distinct from the others and from log_err_out (20) and from 66, which is used for the
	 * analytics call.
	 */
	private final int getCartData=1 , getConfirmData = 2,getAddressData=3,
			creatOrderStatus=4,money_coupon=5,realNameStatus = 6, getAlertStatus = 7;
	/**
	 * hasInvalidGoods is set from the cart reply and turns the submit button into a "go back"
	 * action; is_not_tip_again mirrors the checkbox inside the warm tip and is written to
	 * "notTipAgainPost" when the tip is closed.
	 */
	private boolean hasInvalidGoods = false, is_not_tip_again = false;
	private TextView addressName,addressTel,addressDetail,maxPrice,confirmSaveMoney,coupon_count,couponCard_count,confirmPointSaveMoney,confirmCardSaveMoney,couponPoint_count,
		confirmAllMoney,confirmPostMoney,confirmTaxMoney,confirmOrderPrice,selCouponCardMoney,
		warm_tip_text,freightTip,selCouponPointMoney,fanLi_activity,confirmPostMoneyNone,confirmTaxMoneyNone,
		promotionMoney,err_con,closeFanLiAlert,fanLiAlertRule,overseaPrice,overseaPriceNone,realnameInfo,selCouponMoney;
	private ConfirmOrderByselfAdapter confirmOrderByselfAdapter;
	/**
	 * selAddressId and selAddressName come from the latest address reply. hasSelAddrId keeps an
	 * address id the user picked, so a later refresh reloads that address rather than the default
	 * one. selRealnameId/selRealnameName come from the real-name reply.
	 */
	private String userInfo,cartIdList,appkey,token,selAddressId="",baseUrl,selRealnameId="",selRealnameName ="",selAddressName="",systemSet,
			hasSelAddrId = "";
	private WrapListView confirm_order_byself_list;
	private RelativeLayout orderAddress,orderNoneAddress,selCoupon,selCouponCard,warm_tip_bg,
		orderPointSaveBox,orderCardSaveBox,bottomView,orderSaveBox,promotionSaveBox,tax_box,zfb_server_box,freight_box,
		fanLiPointTipAlert;
	private TextView creatOrder,title_name;
	private ImageView freightIcon,back_btn,taxIcon,more_good,not_tip_img,close_warm_tip,selCouponPointIcon,overseaIcon,fanLiPointTip;
	private ScrollView postScroll;
	SharedPreferences mySystemPre,myPre;
	private MyApplication app;
	/**
	 * Gates for repeated taps. submitFinish and hasSubmit must both be true for the submit button
	 * to act, and isGetMoneyFinish must be true for the points toggle to act. isUsePoint decides
	 * whether usableRebateValue is sent as rebateValue.
	 */
	private boolean pageChange=true,submitFinish=true,isUsePoint=false,hasSubmit=true,isGetMoneyFinish=true;
	private JSONArray couponList,couponCardList;
	private JSONObject user,systemSetObj;
	private int textViewH = 0;
	private String selectCouponId="",selectCouponCardId="";
	/**
	 * Points the server reports as usable, read from the rebate/default reply. It is sent as
	 * rebateValue only while isUsePoint is true; otherwise 0 is sent.
	 */
	private double usableRebateValue = 0;
	private LinearLayout cangku_box,not_tip_again_box,log_err_hint,inviladBox,realnameBox;
	/**
	 * Flags sent as 1/0 to rebate/default. useRebateCard starts at 1, so the server's default card
	 * is taken, and drops to 0 once the user picks "no card". useRebate follows the points toggle.
	 * useCoupon is never changed here.
	 */
	private int useRebateCard = 1,useCoupon=1,useRebate=0;
	
	/**
	 * With no stored user, records "buyCart" as the page to return to and opens login. Otherwise
	 * it binds the views, fires the start-up requests and wires every listener.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order_post);
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		final String userInfo = myPre.getString("user", "");
		
		if (userInfo.equals("")) {
			
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			
		} else {
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);
			initial();
			
			// The alert, address, cart and coupon requests run on separate threads, so their
			// replies can reach the handler in any order; each branch updates only its own views.
			getAlertData = new StringBuilder();
			sendHttpRequest(baseUrl+"/system/params/apppopup?name=oversea&appkey="+appkey, getAlertStatus,"GET",getAlertData);
			
			cartIdList = getSharedPreferences("myCartIdPre", Context.MODE_PRIVATE).getString("cartIdSel", "");
			
			String getAddressDataUrl = baseUrl+"/address/default?userId="+userId+"&token="+token+"&appkey="+appkey;
			getAddressResponse = new StringBuilder();
			sendHttpRequest(getAddressDataUrl, getAddressData,"GET",getAddressResponse);
			
			String getCartDataUrl=baseUrl+"/order/newcart?cartIds="+cartIdList+"&appkey="+appkey;
			getCartDataResponse = new StringBuilder();
			sendHttpRequest(getCartDataUrl, getCartData,"GET",getCartDataResponse);
			
			// Starts the rebate/default → settlement chain that fills the coupon, card and price
			// rows.
			getCouponCanUse();
			
			back_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			orderAddress.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ConfirmOrderPost.this,AddressAdministration.class);
					startActivityForResult(intent, 1);
					
				}
			});
			orderNoneAddress.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ConfirmOrderPost.this,AddNewAddress.class);
					startActivityForResult(intent, 2);
					
				}
			});
			
			selCouponPointMoney.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing isGetMoneyFinish blocks further toggles until the settlement reply
					// (or a failed rebate parse) sets it back, so two price requests are never
					// built from half-updated flags.
					if (isGetMoneyFinish) {
						isGetMoneyFinish = false;
						
						if (isUsePoint) {useRebate = 0;
							selCouponPointIcon.setImageResource(R.drawable.address_gou_nor);
							selCouponPointMoney.setText("不使用");
							selCouponPointMoney.setTextColor(0xffa8a8a8);
						}
						else {useRebate = 1;
							selCouponPointIcon.setImageResource(R.drawable.address_gou_sel);
							selCouponPointMoney.setText("使用");
							selCouponPointMoney.setTextColor(0xff333333);
						}
						// Flips the point state after the UI is updated. The view showing "使用"
						// reflects the new value, and useRebate was already set to match it before
						// getCouponCanUse reads it.
						isUsePoint = !isUsePoint ? true : false;
						getCouponCanUse();
					}
				}
			});
			// Same toggle as on the text label, so tapping either the tick icon or the text
			// behaves the same way.
			selCouponPointIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (isGetMoneyFinish) {
						isGetMoneyFinish = false;
						
						if (isUsePoint) {useRebate = 0;
							selCouponPointIcon.setImageResource(R.drawable.address_gou_nor);
							selCouponPointMoney.setText("不使用");
							selCouponPointMoney.setTextColor(0xffa8a8a8);
						}
						else {useRebate = 1;
							selCouponPointIcon.setImageResource(R.drawable.address_gou_sel);
							selCouponPointMoney.setText("使用");
							selCouponPointMoney.setTextColor(0xff333333);
						}
						isUsePoint = !isUsePoint ? true : false;
						getCouponCanUse();
					}
				}
			});
			
			// With no real-name record loaded yet (selRealnameId empty), opens the form to add
			// one; otherwise opens the list to pick one. onResume reloads the record either way
			// when the user comes back.
			realnameBox.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (selRealnameId.equals("")) {
						Intent intent = new Intent(ConfirmOrderPost.this, RealNameTestify.class);
						intent.putExtra("info_data", "");
						startActivityForResult(intent, 3);
					} else {
						Intent intent = new Intent(ConfirmOrderPost.this, RealNameList.class);
						startActivityForResult(intent, 4);
					}
				}
			});
			
			// An empty click handler makes the tip overlay consume taps, so views underneath
			// cannot be pressed while it is shown.
			warm_tip_bg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) { }
			});
			// Closing the warm tip is what submits the order in the path where the tip was shown.
			// The checkbox choice is saved first, so the next submit can skip the tip.
			close_warm_tip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = myPre.edit();
					editor.putBoolean("notTipAgainPost", is_not_tip_again);
					editor.commit();
					warm_tip_bg.setVisibility(View.GONE);
					
					// Points go into the order only when the toggle is on; otherwise rebateValue
					// is sent as 0.0, since point is a double.
					double point = 0;
					if (isUsePoint) {
						point = usableRebateValue;
					}
					String creatOrderUrl = baseUrl+"/order/add?userId="+userId+"&cartids="+cartIdList+"&addressId="+selAddressId+"&remarks=&userCouponId="+selectCouponId+"&storeType=2&rebateCardId="+selectCouponCardId+"&rebateValue="+point+"&appkey="+appkey;
						creatOrderResponse = new StringBuilder();
						// hasSubmit=false keeps the submit button inert until the creatOrderStatus
						// branch sets it back after the reply.
						hasSubmit = false;
						creatOrder.setText("正在提交...");
						creatOrder.setBackgroundColor(0xffffc0cb);
						sendHttpRequest(creatOrderUrl, creatOrderStatus,"PUT",creatOrderResponse);
				}
			});
			
			not_tip_again_box.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (is_not_tip_again) {
						not_tip_img.setImageResource(R.drawable.address_gou_nor);
						is_not_tip_again = false;
					} else {
						not_tip_img.setImageResource(R.drawable.address_gou_sel);
						is_not_tip_again = true;
					}
				}
			});
			
			// Does nothing until the rebate/default reply has filled couponList. The current
			// selection is passed along so the list can mark it.
			selCoupon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ConfirmOrderPost.this,SelectCouponList.class);
					Bundle bundle = new Bundle();
					bundle.putString("selectCouponId", selectCouponId);
					if (couponList == null) {
						return;
					}
					bundle.putString("couponList", couponList.toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 5);
					
				}
			});
			// Same pattern as the coupon picker, using couponCardList and request code 6.
			selCouponCard.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(ConfirmOrderPost.this,CouponCardSel.class);
					Bundle bundle = new Bundle();
					bundle.putString("selectCouponCardId", selectCouponCardId);
					if (couponCardList == null) {
						return;
					}
					bundle.putString("couponCardList", couponCardList.toString());
					intent.putExtras(bundle);
					startActivityForResult(intent, 6); overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
					
				}
			});
			
			// Any tap first hides the floating tip. It then either leaves the page (invalid goods)
			// or runs the checks in order: address present, real name present, names equal, then
			// the tip or a direct submit.
			creatOrder.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					freightTip.setVisibility(View.GONE);
					// When the cart holds invalid items the button reads "返回修改", and a tap just
					// closes this screen.
					if (hasInvalidGoods) {
						finish();
					} else if(submitFinish && hasSubmit){
						// submitFinish is cleared here and set back to true in every failed-check
						// branch below. If the warm tip is shown instead, it stays false until the
						// next sendHttpRequest call, such as the one from closing the tip, resets
						// it.
						submitFinish = false;
						if (selAddressId.length() != 0) {
							if (!selRealnameId.equals("")) {
								// The receiver name must match the real-name record exactly, as
								// String.equals compares.
								if (selAddressName.equals(selRealnameName)) {
									SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
									final boolean notTipAgain = myPre.getBoolean("notTipAgainPost", false);
									// A stored true means the user ticked "don't show again" for
									// the current tip content. The alert branch resets it when the
									// tip's modifyTime changes.
									if (notTipAgain) {
										warm_tip_bg.setVisibility(View.GONE);
										double point = 0;
										if (isUsePoint) {
											point = usableRebateValue;
										}
										String creatOrderUrl = baseUrl+"/order/add?userId="+userId+"&cartids="+cartIdList+"&addressId="+selAddressId+"&remarks=&userCouponId="+selectCouponId+"&storeType=2&rebateCardId="+selectCouponCardId+"&rebateValue="+point+"&appkey="+appkey;
											creatOrderResponse = new StringBuilder();
											hasSubmit = false;
											creatOrder.setText("正在提交...");
											creatOrder.setBackgroundColor(0xffffc0cb);
											sendHttpRequest(creatOrderUrl, creatOrderStatus,"PUT",creatOrderResponse);
										
									} else {
										warm_tip_bg.setVisibility(View.VISIBLE);
									}
								} else {
									submitFinish = true;
									err_con.setText("收货人姓名和实名认证姓名需保持一致哟~");
									log_err_hint.setVisibility(View.VISIBLE);
									log_err_hint.setAlpha((float) 0.9);
									Message message = new Message();
									// pageChange=false makes the timeout only hide the hint and
									// keep the user on this page.
									message.what = log_err_out;
									pageChange = false;
									myHandler.sendMessageDelayed(message, 3000);
								}
							} else {
								submitFinish = true;
								err_con.setText("请添加实名认证");
								log_err_hint.setVisibility(View.VISIBLE);
								log_err_hint.setAlpha((float) 0.9);
								Message message = new Message();
								message.what = log_err_out;
								pageChange = false;
								myHandler.sendMessageDelayed(message, 3000);
							}
						} else {
							err_con.setText("请添加收货地址");
							log_err_hint.setVisibility(View.VISIBLE);
							log_err_hint.setAlpha((float) 0.9);
							Message message = new Message();
							message .what = log_err_out;
							pageChange = false;
							myHandler.sendMessageDelayed(message, 3000);
							submitFinish = true;
						}
					}
				}
			});
			
			// Loads the postage text from the cached system settings, turning literal "\n" pairs
			// into line breaks, then shows the shared tip view near the icon. Bad or empty
			// settings JSON leaves the previous text in place.
			freightIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (systemSet.length()!=0) {
						String text = "";
						try {
							systemSetObj = new JSONObject(systemSet);
							text = systemSetObj.optString("postagedes");
							freightTip.setText(text.replace("\\n", "\n"));
						} catch (Exception e) {	}
					}
					
					int[] location = new int[2];
					freightIcon.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					
					freightTip.setBackgroundResource(R.drawable.chulifeitishi_bg);
					freightTip.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freightTip.getLayoutParams();
					// First guess at placement: if dipToPx(30) and dipToPx(60) return 60 and 120,
					// an icon at (300, 900) puts the tip's top-left at (240, 780). getViewHeight
					// then moves it once its real height is known.
					layoutParams.setMargins(x-UiUtils.dipToPx(ConfirmOrderPost.this, 30) , y-UiUtils.dipToPx(ConfirmOrderPost.this, 60), 0, 0);
					freightTip.setPadding(UiUtils.dipToPx(ConfirmOrderPost.this, 12), UiUtils.dipToPx(ConfirmOrderPost.this, 6), UiUtils.dipToPx(ConfirmOrderPost.this, 12), UiUtils.dipToPx(ConfirmOrderPost.this, 15));
					freightTip.setLayoutParams(layoutParams);
					
					getViewHeight(freightTip,x,y);
				}
			});
			// Reuses the same freightTip view with fixed tax text. No getViewHeight pass follows,
			// so the tip stays at the offset of 30 dp left and 80 dp up from the icon.
			taxIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					freightTip.setBackgroundResource(R.drawable.chulifeitishi_bg);
					String text = "根据国家政策规定，跨境订单税费以商品实际交易价格（包括商品售价、运费）计算";
					freightTip.setText(text);
					
					int[] location = new int[2];
					taxIcon.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					
					freightTip.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freightTip.getLayoutParams();
					layoutParams.setMargins(x-UiUtils.dipToPx(ConfirmOrderPost.this, 30) , y-UiUtils.dipToPx(ConfirmOrderPost.this, 80), 0, 0);
					freightTip.setPadding(UiUtils.dipToPx(ConfirmOrderPost.this, 12), UiUtils.dipToPx(ConfirmOrderPost.this, 6), UiUtils.dipToPx(ConfirmOrderPost.this, 12), UiUtils.dipToPx(ConfirmOrderPost.this, 15));
					freightTip.setLayoutParams(layoutParams);
				}
			});
			
			overseaIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (systemSet.length()!=0) {
						try {
							systemSetObj = new JSONObject(systemSet);
							// overseaCost is a fraction turned into a percentage: 0.006 becomes
							// 0.6, which TwoZero.SaveTwoZero formats for the message.
							double overseaCost = systemSetObj.optDouble("overseaCost") * 100;
							TwoZero twoZero = new TwoZero(overseaCost);
							freightTip.setText("根据支付宝相关规定，每笔订单收取定金的"+twoZero.SaveTwoZero()+"%的手续费，如有疑问请联系客服");
						} catch (Exception e) {}
						
					}
					
					int[] location = new int[2];
					overseaIcon.getLocationOnScreen(location);
					int x = location[0];
					int y = location[1];
					
					freightTip.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freightTip.getLayoutParams();
					layoutParams.setMargins(x-UiUtils.dipToPx(ConfirmOrderPost.this, 30) , y-UiUtils.dipToPx(ConfirmOrderPost.this, 75), 0, 0);
					freightTip.setPadding(UiUtils.dipToPx(ConfirmOrderPost.this, 8), UiUtils.dipToPx(ConfirmOrderPost.this, 6), UiUtils.dipToPx(ConfirmOrderPost.this, 12), UiUtils.dipToPx(ConfirmOrderPost.this, 15));
					freightTip.setLayoutParams(layoutParams);
				}
			});
			
			// Any touch on the scroll area or the bottom bar hides the tip. Returning false lets
			// the touch go on being handled, so scrolling still works.
			postScroll.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					
					freightTip.setVisibility(View.GONE);
					
					return false;
				}
			});
			bottomView.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					
					freightTip.setVisibility(View.GONE);
					
					return false;
				}
			});
			
			// Opens the rebate-rules overlay, whose text is set from "regulations" in the
			// settlement reply; its own empty click handler below swallows taps so only the close
			// label dismisses it.
			fanLiPointTip.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					fanLiPointTipAlert.setVisibility(View.VISIBLE);
				}
			});
			
			closeFanLiAlert.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					fanLiPointTipAlert.setVisibility(View.GONE);
				}
			});
			
			fanLiPointTipAlert.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {}
			});
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(this, "直邮提交订单");
	}
	/**
	 * Runs after every return to this screen, including after the real-name pages and after
	 * onActivityResult, so the real-name row and the name-match check always use fresh data.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String getRealnameDataUrl = baseUrl +"/user/auth/default?userId="+userId+"&token="+token+"&appkey="+appkey;
		realNameResponse = new StringBuilder();
		sendHttpRequest(getRealnameDataUrl, realNameStatus,"GET",realNameResponse);
	}
	// Once the tip has been laid out, place it above the tapped icon using its measured height
	public void getViewHeight(final TextView view,final int x,final int y){
	    ViewTreeObserver getcartBottomH = view.getViewTreeObserver();
	    getcartBottomH.addOnGlobalLayoutListener(new OnGlobalLayoutListener(){
	        @SuppressWarnings("deprecation")
			@Override
	        public void onGlobalLayout() {
	            // The listener removes itself on the first layout pass, so the tip is repositioned
	            // once per tap and does not move again on later layouts.
	            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            textViewH = view.getHeight();
	            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) freightTip.getLayoutParams();
	            
	            DisplayMetrics dm = new DisplayMetrics();  
	            getWindowManager().getDefaultDisplay().getMetrics(dm);  
	            int width = dm.widthPixels;
	            int height = dm.heightPixels;
	            
	            // The switch has only a default case, so every screen width takes the same
	            // placement; width and height are read but do not change the result.
	            switch (width) {
				default:
					// Puts the tip 17 dp from the left and above the icon by its measured height
					// plus 22 dp. For example, y=900, a height of 150 and dipToPx(22)=44 give a
					// top margin of 706.
					layoutParams.setMargins(UiUtils.dipToPx(ConfirmOrderPost.this, 17), y-textViewH-UiUtils.dipToPx(ConfirmOrderPost.this, 22), 0, 0);
				freightTip.setLayoutParams(layoutParams);
				break;
			}

	        }
	    });
	}
	
	/**
	 * Binds every view, loads user and token from "userInfo", and parses userId from the stored
	 * user JSON. It must run before any request is built, because the URLs use userId, token and
	 * the bound views.
	 */
	private void initial(){
		app = (MyApplication) getApplication();
		
		log_err_hint = (LinearLayout) findViewById(R.id.log_err_hint);
		err_con = (TextView) findViewById(R.id.err_con);
		
		myPre = getSharedPreferences("userInfo", 0);
		mySystemPre = getSharedPreferences("mySystemPre",Context.MODE_PRIVATE);
		
		cangku_box = (LinearLayout) findViewById(R.id.cangku_box);
		
		userInfo = myPre.getString("user", "");
		token = myPre.getString("token", "");
		// Clears any coupon choice stored in preferences by an earlier visit, so this screen
		// starts with no preselected coupon there.
		SharedPreferences.Editor editor = myPre.edit();
		editor.putString("selectCouponId", "");
		editor.putBoolean("isSelectCoupon", false);
		editor.commit();
		// userId stays null if the stored user JSON fails to parse. The string "null" would then
		// appear in every URL that includes it.
		if (userInfo.length()!=0) {
			try {
				user = new JSONObject(userInfo);
				userId = user.optString("id");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		not_tip_img = (ImageView) findViewById(R.id.not_tip_img);
		close_warm_tip = (ImageView) findViewById(R.id.close_warm_tip);
		not_tip_again_box = (LinearLayout) findViewById(R.id.not_tip_again_box);
		warm_tip_text = (TextView) findViewById(R.id.warm_tip_text);
		
		maxPrice = (TextView) findViewById(R.id.maxPrice);
		confirmSaveMoney = (TextView) findViewById(R.id.confirmSaveMoney);
		coupon_count = (TextView) findViewById(R.id.coupon_count);
		couponCard_count = (TextView) findViewById(R.id.couponCard_count);
		couponPoint_count = (TextView) findViewById(R.id.couponPoint_count);
		selCouponMoney = (TextView) findViewById(R.id.selCouponMoney);
		confirmPointSaveMoney = (TextView) findViewById(R.id.confirmPointSaveMoney);
		confirmCardSaveMoney = (TextView) findViewById(R.id.confirmCardSaveMoney);
		selCouponCardMoney = (TextView) findViewById(R.id.selCouponCardMoney);
		addressName=(TextView) findViewById(R.id.addressName);
		creatOrder=(TextView) findViewById(R.id.creatOrder);
		addressTel=(TextView) findViewById(R.id.addressTel);
		addressDetail=(TextView) findViewById(R.id.addressDetail);
		title_name = (TextView) findViewById(R.id.message_title_name);
		postScroll = (ScrollView) findViewById(R.id.postScroll);
		
		orderAddress=(RelativeLayout) findViewById(R.id.orderAddress);
		orderNoneAddress=(RelativeLayout) findViewById(R.id.orderNoneAddress);
		selCoupon = (RelativeLayout) findViewById(R.id.selCoupon);
		selCouponCard = (RelativeLayout) findViewById(R.id.selCouponCard);
		promotionMoney = (TextView) findViewById(R.id.promotionMoney);
		
		warm_tip_bg = (RelativeLayout) findViewById(R.id.warm_tip_bg);
		orderSaveBox = (RelativeLayout) findViewById(R.id.orderSaveBox);
		promotionSaveBox = (RelativeLayout) findViewById(R.id.promotionSaveBox);
		tax_box = (RelativeLayout) findViewById(R.id.tax_box);
		freight_box = (RelativeLayout) findViewById(R.id.freight_box);
		zfb_server_box = (RelativeLayout) findViewById(R.id.zfb_server_box);
		orderPointSaveBox = (RelativeLayout) findViewById(R.id.orderPointSaveBox);
		orderCardSaveBox = (RelativeLayout) findViewById(R.id.orderCardSaveBox);
		bottomView = (RelativeLayout) findViewById(R.id.bottomView);
		
		confirmAllMoney = (TextView) findViewById(R.id.confirmAllMoney);
		confirmPostMoney = (TextView) findViewById(R.id.confirmPostMoney);
		overseaPriceNone = (TextView) findViewById(R.id.overseaPriceNone);
		realnameInfo = (TextView) findViewById(R.id.realnameInfo);
		overseaPrice = (TextView) findViewById(R.id.overseaPrice);
		realnameBox = (LinearLayout) findViewById(R.id.realnameBox);
		inviladBox = (LinearLayout) findViewById(R.id.inviladBox);
		confirmPostMoneyNone = (TextView) findViewById(R.id.confirmPostMoneyNone);
		confirmTaxMoney = (TextView) findViewById(R.id.confirmTaxMoney);
		confirmTaxMoneyNone = (TextView) findViewById(R.id.confirmTaxMoneyNone);
		confirmOrderPrice = (TextView) findViewById(R.id.confirmOrderPrice);
		
		title_name.setText("确认订单");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		freightIcon = (ImageView) findViewById(R.id.freightIcon);
		taxIcon = (ImageView) findViewById(R.id.taxIcon);
		overseaIcon = (ImageView) findViewById(R.id.overseaIcon);
		
		freightTip = (TextView) findViewById(R.id.freightTip);
		fanLiPointTipAlert = (RelativeLayout) findViewById(R.id.fanLiPointTipAlert);
		fanLiPointTip = (ImageView) findViewById(R.id.fanLiPointTip);
		closeFanLiAlert = (TextView) findViewById(R.id.closeFanLiAlert);
		fanLiAlertRule = (TextView) findViewById(R.id.fanLiAlertRule);
		selCouponPointMoney = (TextView) findViewById(R.id.selCouponPointMoney);
		fanLi_activity = (TextView) findViewById(R.id.fanLi_activity);
		selCouponPointIcon = (ImageView) findViewById(R.id.selCouponPointIcon);
		
		confirm_order_byself_list = (WrapListView) findViewById(R.id.confirm_order_byself_list);
		confirm_order_byself_list.setDividerHeight(0);
		// Cached system settings. An empty string makes the freight and oversea tips skip their
		// text update.
		systemSet = mySystemPre.getString("systemSet", "");
		
		// Points start off: the icon, the label and isUsePoint all agree on "not used" before the
		// first rebate/default request sends useRebate=0.
		selCouponPointIcon.setImageResource(R.drawable.address_gou_nor);
		selCouponPointMoney.setText("不使用");
		selCouponPointMoney.setTextColor(0xffa8a8a8);
		isUsePoint = false;
	}

	/**
	 * Reloads user and token first, since the child page may have changed them. Each expected
	 * request/result pair has its own branch. Real-name results (3/4 and 4/5) need no work here
	 * because onResume refetches the record. Any other pair, such as a cancelled picker, falls
	 * through to reloading the current address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		myPre = getSharedPreferences("userInfo", 0);
		userInfo = myPre.getString("user", "");
		token= myPre.getString("token", "");
		if (requestCode == 1 &&resultCode ==2) {//地址管理
			String content = data.getStringExtra("data");
			// An empty id from the address manager falls back to the default address; otherwise
			// that id is loaded and remembered in hasSelAddrId for later fallbacks.
			if (content.length()!=0) {
				String getAddressDataUrl = baseUrl+"/address/"+content+"?userId="+userId+"&token="+token+"&appkey="+appkey;
				hasSelAddrId = content;
				getAddressResponse = new StringBuilder();
				sendHttpRequest(getAddressDataUrl, getAddressData,"GET",getAddressResponse);
			} else {
				String getAddressDataUrl = baseUrl+"/address/default?userId="+userId+"&token="+token+"&appkey="+appkey;
				getAddressResponse = new StringBuilder();
				sendHttpRequest(getAddressDataUrl, getAddressData,"GET",getAddressResponse);
			}
			
		} else if (requestCode == 2 &&resultCode ==3) {//新建地址
			String getAddressDataUrl = baseUrl+"/address/default?userId="+userId+"&token="+token+"&appkey="+appkey;
			getAddressResponse = new StringBuilder();
			sendHttpRequest(getAddressDataUrl, getAddressData,"GET",getAddressResponse);
		} else if ((requestCode == 3 &&resultCode ==4) || (requestCode == 4 &&resultCode ==5)) {//实名认证
			
		} else if (requestCode == 5 &&resultCode ==6) {//选择优惠券
			// Only getMoney is called, not getCouponCanUse, because the rebate/default branch
			// would replace the chosen coupon with the highest-value one.
			if (data.getStringExtra("couponId").equals("")) {
				selectCouponId = data.getStringExtra("couponId");
				selCouponMoney.setText("未使用");
			} else {
				selectCouponId = data.getStringExtra("couponId");
				selCouponMoney.setText("-￥"+data.getStringExtra("couponMoney")+"");
			}
			getMoney();
		} else if (requestCode == 6 &&resultCode ==7) {//选择返利卡
			// Choosing "no card" sets useRebateCard=0, so the rebate/default reply clears the card
			// id instead of taking the server default; a chosen card sets it back to 1.
			if (data.getStringExtra("couponCardId").equals("")) {useRebateCard = 0;
				selectCouponCardId = data.getStringExtra("couponCardId");
				selCouponCardMoney.setText("未使用");
			} else {useRebateCard = 1;
				selectCouponCardId = data.getStringExtra("couponCardId");
				selCouponCardMoney.setText("—"+data.getStringExtra("couponCardMoney")+"%商品总价");
			}
			getCouponCanUse();
		} else {
			
			// The fallback path: reloads the address the user last picked, or the default address
			// when none was picked.
			if (hasSelAddrId.equals("")) {
				
					String getAddressDataUrl = baseUrl+"/address/default?userId="+userId+"&token="+token+"&appkey="+appkey;
					getAddressResponse = new StringBuilder();
					sendHttpRequest(getAddressDataUrl, getAddressData,"GET",getAddressResponse);
			} else {
					String getAddressDataUrl = baseUrl+"/address/"+hasSelAddrId+"?userId="+userId+"&token="+token+"&appkey="+appkey;
					getAddressResponse = new StringBuilder();
					sendHttpRequest(getAddressDataUrl, getAddressData,"GET",getAddressResponse);
				
			}
		}
	}
	/**
	 * Asks for the settlement with the current coupon id, card id and point value (0 when points
	 * are off). The reply lands in the getConfirmData branch.
	 */
	private void getMoney(){
		double point = 0;
		if (isUsePoint) {
			point = usableRebateValue;
		}
		String getMoneyDataUrl = baseUrl + "/order/settlement?cartIds="+ cartIdList + "&storeType=3&appkey="+appkey+
				"&userId="+userId+"&userCouponId="+selectCouponId+"&rebateCardId="+selectCouponCardId+"&rebateValue="+point;
		getOrderMoneyResponse = new StringBuilder();
		sendHttpRequest(getMoneyDataUrl, getConfirmData,"GET",getOrderMoneyResponse);
	}
	/**
	 * Sends the current card id and the three use flags. The money_coupon branch resets the coupon
	 * and card choices from the reply and then calls getMoney, so every call ends in a price
	 * refresh.
	 */
	private void getCouponCanUse(){
		response_coupon = new StringBuilder();
		sendHttpRequest(baseUrl+"/v1.8/rebate/default?userId="+userId+"&appkey="+appkey+"&useRebateCard="+useRebateCard+"&useCoupon="+useCoupon+"&useRebate="+useRebate+"&cartids="+cartIdList+"&rebateCardId="+selectCouponCardId, money_coupon, "GET", response_coupon);
	}
	/**
	 * Created while the activity is constructed, so it runs every posted message on the main
	 * thread, where the views may be touched. Each case reads the response builder tied to its
	 * code.
	 */
	private Handler myHandler = new Handler(){
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case getConfirmData:
				// Reopened before parsing, so a bad reply still lets the points toggle work again.
				isGetMoneyFinish = true;
				final String confirmOrderMoneyData = getOrderMoneyResponse.toString();
				try {
					JSONObject jsonObjectMoney = new JSONObject(confirmOrderMoneyData);
					int result = jsonObjectMoney.optInt("result");
					if (result == 0) {
						
						confirmAllMoney.setText("￥"+jsonObjectMoney.optDouble("goodsPrice"));
						
						double savePrice = jsonObjectMoney.optDouble("savePrice");
						// Each discount row is hidden when its amount is exactly 0 and shown with
						// a "—￥" prefix otherwise; freight, tax and the oversea fee instead swap
						// between an amount view and a "none" view.
						if (savePrice == 0) {
							orderSaveBox.setVisibility(View.GONE);
						} else {
							orderSaveBox.setVisibility(View.VISIBLE);
							confirmSaveMoney.setText("—￥"+jsonObjectMoney.optDouble("savePrice"));
						}
						
						double actSave = jsonObjectMoney.optDouble("activitySavePrice");
						if (actSave == 0) {
							promotionSaveBox.setVisibility(View.GONE);
						} else {
							promotionSaveBox.setVisibility(View.VISIBLE);
							promotionMoney.setText("—￥"+jsonObjectMoney.optDouble("activitySavePrice"));
						}
						
						double value = jsonObjectMoney.optDouble("rebateValue");
						if (value == 0) {
							orderPointSaveBox.setVisibility(View.GONE);
						} else {
							orderPointSaveBox.setVisibility(View.VISIBLE);
							confirmPointSaveMoney.setText("—￥"+jsonObjectMoney.optDouble("rebateValue"));
						}
						double rebateCardPrice = jsonObjectMoney.optDouble("rebateCardPrice");
						if (rebateCardPrice == 0) {
							orderCardSaveBox.setVisibility(View.GONE);
						} else {
							orderCardSaveBox.setVisibility(View.VISIBLE);
							confirmCardSaveMoney.setText("—￥"+jsonObjectMoney.optDouble("rebateCardPrice"));
						}
						
						if (jsonObjectMoney.optDouble("freight")!= 0) {
							freight_box.setVisibility(View.VISIBLE);
							confirmPostMoney.setVisibility(View.VISIBLE);
							confirmPostMoneyNone.setVisibility(View.GONE);
							confirmPostMoney.setText("￥"+jsonObjectMoney.optDouble("freight"));
						} else {
							freight_box.setVisibility(View.GONE);
							confirmPostMoney.setVisibility(View.GONE);
							confirmPostMoneyNone.setVisibility(View.VISIBLE);
						}
						if (jsonObjectMoney.optDouble("taxPrice")!= 0) {
							tax_box.setVisibility(View.VISIBLE);
							confirmTaxMoneyNone.setVisibility(View.GONE);
							confirmTaxMoney.setVisibility(View.VISIBLE);
							confirmTaxMoney.setText("￥"+jsonObjectMoney.optDouble("taxPrice"));
						} else {
							tax_box.setVisibility(View.GONE);
							confirmTaxMoneyNone.setVisibility(View.VISIBLE);
							confirmTaxMoney.setVisibility(View.GONE);
						}
						if (jsonObjectMoney.optDouble("overseaPrice")!= 0) {
							zfb_server_box.setVisibility(View.VISIBLE);
							overseaPriceNone.setVisibility(View.GONE);
							overseaPrice.setVisibility(View.VISIBLE);
							overseaPrice.setText("￥"+jsonObjectMoney.optDouble("overseaPrice"));
						} else {
							zfb_server_box.setVisibility(View.GONE);
							overseaPriceNone.setVisibility(View.VISIBLE);
							overseaPrice.setVisibility(View.GONE);
						}
						
						fanLiAlertRule.setText(jsonObjectMoney.optString("regulations"));
						
						confirmOrderPrice.setText("￥"+jsonObjectMoney.optDouble("actualPrice"));
						
					} else if (result == 400) {
						// isHasAlert keeps a second settlement reply with 400 from stacking
						// another dialog. Clearing the stored "user" makes the next
						// sendHttpRequest go to login even before the dialog is answered.
						if (!isHasAlert) {
							SharedPreferences.Editor editorlogin = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
							editorlogin.putString("user", "");
							editorlogin.commit();
							isHasAlert = true;
							new AlertDialog.Builder(ConfirmOrderPost.this)
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										isHasAlert = false;
										SharedPreferences afterLogin = getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = afterLogin.edit();
										editor.putString("whichClass", "buyCart");
										editor.commit();
										Intent intent = new Intent(ConfirmOrderPost.this, LoginActivity.class);
										startActivity(intent);
										finish();
									}
								})
								.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case getAddressData:
				String confirmOrderAddressData = getAddressResponse.toString();
				try {
					JSONObject jsonObjectAddress = new JSONObject(confirmOrderAddressData);
					int result = jsonObjectAddress.optInt("result");
					if (result == 0) {
						
						// A null "address" means the user has none yet, so the add-address panel
						// shows and selAddressId keeps its previous value.
						if (!jsonObjectAddress.isNull("address")) {
							orderNoneAddress.setVisibility(View.GONE);
							orderAddress.setVisibility(View.VISIBLE);
							
							// Province, city, county and detail are joined with no separator
							// between them.
							String detail = jsonObjectAddress.optJSONObject("address").optString("province")+
									jsonObjectAddress.optJSONObject("address").optString("city")+
									jsonObjectAddress.optJSONObject("address").optString("county")+
									jsonObjectAddress.optJSONObject("address").optString("detail");
							// Only this branch sets selAddressId and selAddressName, which the
							// submit checks and the order URL use.
							selAddressId = jsonObjectAddress.optJSONObject("address").optString("id");
							selAddressName = jsonObjectAddress.optJSONObject("address").optString("name");
							addressName.setText(jsonObjectAddress.optJSONObject("address").optString("name"));
							addressTel.setText(jsonObjectAddress.optJSONObject("address").optString("phone"));
							addressDetail.setText(detail);
						} else {
							orderNoneAddress.setVisibility(View.VISIBLE);
							orderAddress.setVisibility(View.GONE);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case getCartData:
				final String data = getCartDataResponse.toString();
				
				try {
					
				JSONObject jsonObject = new JSONObject(data);
				int result = jsonObject.optInt("result");
				if (result == 0) {
					
					final List<ConfirmOrderByselfBean> confirmOrderByselfBeanList = new ArrayList<ConfirmOrderByselfBean>();
					
					// getString throws when "maxPrice" is missing, and the JSONException skips the
					// rest of the cart rendering, including the invalid-goods check.
					maxPrice.setText("抱歉，以下商品合計超過海關限額￥"+jsonObject.getString("maxPrice")+"，請返回分次購買");
					
					LayoutInflater mInflater = LayoutInflater.from(ConfirmOrderPost.this);
					// Clears warehouse boxes from any earlier cart reply before adding one box per
					// entry of splitOrderShoppingCarts.
					cangku_box.removeAllViews();
					
					for (int j = 0; j < jsonObject.getJSONArray("splitOrderShoppingCarts").length(); j++) {
						
						int num = 0;
						String cartIds = "",ids;
						JSONArray warehouseCarts = jsonObject.getJSONArray("splitOrderShoppingCarts").getJSONObject(j).getJSONArray("orderShoppingCarts");
						View boxV = mInflater.inflate(R.layout.cangku_item, null);
						LinearLayout single_good = (LinearLayout) boxV.findViewById(R.id.single_good),imgs_box = (LinearLayout) boxV.findViewById(R.id.imgs_box);
						RelativeLayout many_good = (RelativeLayout) boxV.findViewById(R.id.many_good);
						TextView goods_num=(TextView) boxV.findViewById(R.id.goods_num),
				    			trade_price=(TextView) boxV.findViewById(R.id.byself_item_price),
				    			trade_num=(TextView) boxV.findViewById(R.id.byself_item_num),
				    			warehouseName=(TextView) boxV.findViewById(R.id.warehouseName);
						TagAndTextView trade_title = (TagAndTextView) boxV.findViewById(R.id.byself_item_title);
						ImageView trade_img=(ImageView) boxV.findViewById(R.id.byself_item_img);
						
						warehouseName.setText(jsonObject.getJSONArray("splitOrderShoppingCarts").getJSONObject(j).optString("warehouseName"));
						
						// A warehouse with several items shows a thumbnail strip with a total
						// count and opens OrderGoodList on tap; a single item shows its image,
						// title, price and quantity inline.
						if (warehouseCarts.length() > 1) {
							
							single_good.setVisibility(View.GONE);
							many_good.setVisibility(View.VISIBLE);
							imgs_box.removeAllViews();
							
							for (int i = 0; i < warehouseCarts.length(); i++) {
								JSONObject cartObject = warehouseCarts.getJSONObject(i);
								JSONObject goodinfo = cartObject.getJSONObject("goodinfo");
								JSONObject shoppingCart = cartObject.getJSONObject("shoppingCart");
								
								View imgV = mInflater.inflate(R.layout.order_img_item, null);
			 		            ImageView img =(ImageView) imgV.findViewById(R.id.pro_img);
			                    Picasso.with(ConfirmOrderPost.this)
			                           .load(goodinfo.getString("imgpath"))
			                           .placeholder(R.drawable.zheng_zhangwei)
			                           .into(img);
			                    // The count sums quantities, not rows: quantities 2 and 3 give
			                    // "共5件".
			                    num += shoppingCart.getInt("quantity");
			                    cartIds += shoppingCart.optString("id") + ",";
			                    imgs_box.addView(imgV);
							}
							// Drops the trailing comma: ids "12," and "34," give "12,34". This is
							// only reached with at least two items, so the string is never empty.
							ids = cartIds.substring(0, cartIds.length()-1);
							goods_num.setText("共"+num+"件");
							many_good.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									if (!hasInvalidGoods) {
										Intent intent = new Intent(ConfirmOrderPost.this,OrderGoodList.class);
										Bundle bundle = new Bundle();
										bundle.putString("cartIdSel", ids);
										intent.putExtras(bundle);
										startActivity(intent);
									}
								}
							});
						} else {
							
							single_good.setVisibility(View.VISIBLE);
							many_good.setVisibility(View.GONE);
							
							JSONObject proData = warehouseCarts.getJSONObject(0).getJSONObject("goodinfo");
							JSONObject shoppingCart = warehouseCarts.getJSONObject(0).getJSONObject("shoppingCart");
							
			 		        String url = proData.getString("imgpath");
			                    
			 		        Picasso.with(ConfirmOrderPost.this)
			 		               .load(url)
			 		               .placeholder(R.drawable.zheng_zhangwei)
			 		               .into(trade_img);
			                    // goodsInActivity other than 0 draws the "活動" tag before the title
			                    // through TagAndTextView.
			                    if (warehouseCarts.getJSONObject(0).optInt("goodsInActivity") == 0) {
			                        trade_title.setText(proData.optString("title"));
			                    } else {
			                        trade_title.setTagsBackgroundStyle(R.drawable.shape_textview_tags_bg);
			                        trade_title.setSingleTagAndContent("活動",
			                                " "+proData.optString("title"));
			                    }
			                    trade_price.setText("￥"+proData.optString("priceB2COverseaVAT"));
			                    trade_num.setText("x"+shoppingCart.optInt("quantity"));
								
							}
						// A second pass over the same items builds beans for the list. Only items
						// with invalidFlag 1 are added, so the list and inviladBox show just those
						// items.
						for (int i = 0; i < warehouseCarts.length(); i++) {
							JSONObject cartObject = warehouseCarts.getJSONObject(i);
							int invalidFlag = cartObject.getInt("invalidFlag");
							JSONObject shoppingCart = cartObject.getJSONObject("shoppingCart");
							JSONObject goodinfo = cartObject.getJSONObject("goodinfo");
							ConfirmOrderByselfBean confirmOrderByselfBean = new ConfirmOrderByselfBean();
							confirmOrderByselfBean.trade_img = goodinfo.getString("imgpath");
							confirmOrderByselfBean.trade_title = goodinfo.getString("title");
							confirmOrderByselfBean.trade_price = goodinfo.getDouble("priceB2COverseaVAT");
							confirmOrderByselfBean.trade_num = shoppingCart.getInt("quantity");
							confirmOrderByselfBean.isActivity = cartObject.optInt("goodsInActivity");
							if (invalidFlag == 1) {
								confirmOrderByselfBeanList.add(confirmOrderByselfBean);
							}
						}
						
						cangku_box.addView(boxV);
					}
						// Any invalid item switches the button to "返回修改" and sets hasInvalidGoods, which
						// also disables opening the multi-item list.
						if (confirmOrderByselfBeanList.size() > 0) {
							inviladBox.setVisibility(View.VISIBLE);
							hasInvalidGoods = true;
							creatOrder.setText("返回修改");
							creatOrder.setBackgroundColor(0xff333333);
						} else {
							inviladBox.setVisibility(View.GONE);
							creatOrder.setText("提交订单");
							creatOrder.setBackgroundColor(0xffe31436);
							hasInvalidGoods = false;
						}
						
					// The adapter gets only the invalid-item beans gathered across all warehouses;
					// an empty list shows nothing.
					confirmOrderByselfAdapter = new ConfirmOrderByselfAdapter(ConfirmOrderPost.this,confirmOrderByselfBeanList);
					confirm_order_byself_list.setAdapter(confirmOrderByselfAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case creatOrderStatus:
				String creatOrderData = creatOrderResponse.toString();
				try {
					JSONObject creatOrderDataObj = new JSONObject(creatOrderData);
					int result = creatOrderDataObj.optInt("result");
					// Set before the result check, so every parsed reply, success or error, lets
					// the submit button run its checks again.
					submitFinish = true;
					if (result == 0) {//创建订单成功
						
						JSONObject order = creatOrderDataObj.getJSONObject("order");
						// actualPrice is sent in cents as an int: 128.5 × 100 = 12850.0 gives
						// 12850. intValue drops any fraction left after the multiply.
						double total = (order.optDouble("actualPrice"))*100;
						Order orderTc = Order.createOrder(order.optString("id"), new Double(total).intValue(), "HKD");
						for (int i = 0; i < order.optJSONArray("orderGoods").length(); i++) {
							JSONObject goodItem = order.optJSONArray("orderGoods").getJSONObject(i);
							double unitPrice= goodItem.optDouble("price");
							// Item prices are passed as their whole part only: 59.9 becomes 59.
							orderTc.addItem(goodItem.getString("goodinfoId"), "商品", goodItem.getString("title"), new Double(unitPrice).intValue(), goodItem.optInt("quantity"));
						}
						// The order object is handed to the application class, and the order JSON
						// is saved in "orderPayInfo" for PayCenter to read after this screen
						// finishes.
						app.setTCOrder(orderTc);
						
						SharedPreferences.Editor editor1 = getSharedPreferences("orderPayInfo",Context.MODE_PRIVATE).edit();
						editor1.putString("orderInfo", order.toString());
						editor1.putString("nowType", "confirmOrder");
						editor1.putString("payWay", "post");
						editor1.commit();
						
						String orderId = order.optString("id");
						try {
							StringBuilder mResponse = new StringBuilder();
							PackageManager manager = getPackageManager();
							PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
							// Reports the new order with device model, channel and app version.
							// Code 66 has no handler case, so its reply is ignored.
							sendHttpRequest(baseUrl+"/orderanalysis/insert?oa=0&appkey="+appkey+"&orderId="+orderId+"&model="+SystemUtil.getDeviceBrand()+"-"+SystemUtil.getSystemModel()+"&channel="+getResources().getString(R.string.channel)+"&versionNum="+info.versionName,66,"PUT", mResponse);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(ConfirmOrderPost.this,PayCenter.class);
						startActivity(intent);
						finish();
						
					} else if (result == 2) {
						// Codes 2, 3 and 6 and the generic branch show their message and set
						// pageChange=false, so the hint only fades. Codes 4 and 5 leave pageChange
						// as it is.
						err_con.setText("对不起，您还未进行实名认证");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
						pageChange = false;
						
					} else if (result == 3) {
						err_con.setText("对不起，您选择的地址不存在");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
						pageChange = false;
						
					} else if (result == 4) {
						// pageChange is not touched here, so the timeout returns to the cart tab
						// unless an earlier hint already set it to false; nothing in this class
						// sets it back to true.
						err_con.setText("对不起，您选择商品库存不足");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
						
					} else if (result == 5) {
						err_con.setText("对不起，您选择商品抢光了");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
						
					} else if (result == 6) {
						err_con.setText("您选择的收货人信息今日已提交过直邮订单");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
						pageChange = false;
						
					} else if (result == 400) {
						// Unlike the settlement branch, this path does not check isHasAlert, so it
						// always clears the stored user and shows the re-login dialog.
						SharedPreferences.Editor editorlogin = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(ConfirmOrderPost.this)
							.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
							.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									SharedPreferences afterLogin = getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = afterLogin.edit();
									editor.putString("whichClass", "buyCart");
									editor.commit();
									Intent intent = new Intent(ConfirmOrderPost.this, LoginActivity.class);
									startActivity(intent);
									finish();
								}
							})
							.show();
					} else {
						// Any other result shows the server's "msg" text as the hint.
						err_con.setText(creatOrderDataObj.optString("msg"));
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha((float) 0.9);
						Message message = new Message();
						message.what = log_err_out;
						myHandler.sendMessageDelayed(message, 3000);
						pageChange = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every reply, including unparsable ones, so the button always goes
				// back to "提交订单" and becomes usable again after an order attempt.
				hasSubmit = true;
				creatOrder.setText("提交订单");
				creatOrder.setBackgroundColor(0xffe31436);
				break;
			case money_coupon:
				
				try {
					final String couponData = response_coupon.toString();
					JSONObject jsonObjectData = new JSONObject(couponData);
					int result = jsonObjectData.optInt("result");
					if (result == 0) {
						
						JSONObject jsonObjectCoupon = jsonObjectData.getJSONObject("data");
						// Activity goods disable points and rebate cards: their controls are
						// hidden or greyed and isUsePoint is forced to false. The toggle icon and
						// label are not reset here.
						if (jsonObjectCoupon.optInt("goodsInActivity") == 1) {
							
							selCouponPointIcon.setVisibility(View.GONE);
							selCouponPointMoney.setVisibility(View.GONE);
							couponCard_count.setVisibility(View.GONE);
							fanLi_activity.setVisibility(View.VISIBLE);
							fanLi_activity.setText("不可用于活动商品");
							selCouponCardMoney.setVisibility(View.VISIBLE);
							selCouponCardMoney.setText("不可用于活动商品");
							selCouponCardMoney.setTextColor(0xffa8a8a8);
							isUsePoint = false;
							
						} else {
							
							if (jsonObjectCoupon.getInt("usableRebateCardCount") == 0) {
								couponCard_count.setVisibility(View.GONE);
								selCouponCardMoney.setTextColor(0xffa8a8a8);
								selCouponCardMoney.setText("无可用");
							} else {
								String couponCard = jsonObjectCoupon.getInt("usableRebateCardCount")+"";
								couponCard_count.setVisibility(View.VISIBLE);
								selCouponCardMoney.setTextColor(0xff333333);
								couponCard_count.setText(couponCard+"张可用");
								// With useRebateCard=1 the server's default card becomes the
								// selection; with 0 the card id is cleared and the row reads
								// "未使用".
								if (useRebateCard == 1) {
									selectCouponCardId = jsonObjectCoupon.optString("defaultRebateCardId");
									selCouponCardMoney.setText("—"+jsonObjectCoupon.getString("savePercent")+"商品总价");
								} else {
									selectCouponCardId = "";
									selCouponCardMoney.setText("未使用");
								}
							}
						}
						
						
						// With no usable coupon the id is cleared, so getMoney and order/add send
						// an empty userCouponId.
						if (jsonObjectCoupon.getInt("usableCouponCount") == 0) {
							selCouponMoney.setTextColor(0xffa8a8a8);
							selectCouponId = "";
							coupon_count.setVisibility(View.GONE);
							selCouponMoney.setText("无可用");
						} else {
							double money = 0;
							// Picks the coupon with the largest money; a tie keeps the first. For
							// money 5, 10, 10 the first 10 wins. If no entry exceeds 0,
							// selectCouponId keeps whatever value it had.
							for (int i = 0; i < jsonObjectCoupon.optJSONArray("couponList").length(); i++) {
								if (jsonObjectCoupon.optJSONArray("couponList").getJSONObject(i).optDouble("money") > money) {
									money = jsonObjectCoupon.optJSONArray("couponList").getJSONObject(i).optDouble("money");
									selectCouponId = jsonObjectCoupon.optJSONArray("couponList").getJSONObject(i).optString("id");
								}
							}
							String coupon = jsonObjectCoupon.getInt("usableCouponCount")+"";
							coupon_count.setVisibility(View.VISIBLE);
							coupon_count.setText(coupon+"张可用");
							selCouponMoney.setText("—￥"+money);
						}
						
						// Stored for later toggles and submits; the label shows the same value.
						usableRebateValue = jsonObjectCoupon.optDouble("usableRebateValue");
						couponPoint_count.setText("当前可用共"+usableRebateValue);
						couponList = jsonObjectCoupon.optJSONArray("couponList");
						couponCardList = jsonObjectCoupon.optJSONArray("rebateCardList");
						
						// Continues the chain. Only a reply with result 0 reaches this call, and
						// its settlement reply reopens isGetMoneyFinish.
						getMoney();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure ends the chain before getMoney, so the gate is reopened here
					// instead.
					isGetMoneyFinish = true;
				}
				
				break;
			case realNameStatus:
				try {
					final String realNameData = realNameResponse.toString();
					JSONObject jsonObjectRealName = new JSONObject(realNameData);
					int result = jsonObjectRealName.optInt("result");
					
					if (result == 0) {
						
						// A null record hides the row but keeps any previously loaded
						// selRealnameId and name.
						if (jsonObjectRealName.isNull("userIDcard")) {
							realnameInfo.setVisibility(View.GONE);
						} else {
							realnameInfo.setVisibility(View.VISIBLE);
							JSONObject realNameResult = jsonObjectRealName.getJSONObject("userIDcard");
							selRealnameId = realNameResult.optString("id");
							selRealnameName = realNameResult.optString("realname");
							// The masking keeps characters 0–3 and 14–17 of an id number of at
							// least 18 characters. A shorter number shows the name only.
							if (realNameResult.optString("idcard").length() >= 18) {
								realnameInfo.setText(realNameResult.optString("realname")+"  "+
										realNameResult.optString("idcard").substring(0, 4)+"**********"+
										realNameResult.optString("idcard").substring(14, 18));
							} else {
								realnameInfo.setText(realNameResult.optString("realname"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case getAlertStatus:
				// The tip text arrives with literal "\n" pairs, which are turned into real line
				// breaks for display.
				String dataAlert = getAlertData.toString();
				try {
					JSONObject jsonObjectAlert = new JSONObject(dataAlert);
					int result = jsonObjectAlert.optInt("result");
					if (result == 0) {
						String text = jsonObjectAlert.optJSONObject("data").optString("content");
						warm_tip_text.setText(text.replace("\\n", "\n"));
						
						final SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
						String alertModifyTime = myPre.getString("alertModifyTimePost", "");
						final SharedPreferences.Editor editor1 = myPre.edit();
						// A changed modifyTime means new tip content, so "don't show again" is
						// cleared and the tip appears on the next submit. The new time is stored
						// either way.
						if (!alertModifyTime.equals(jsonObjectAlert.optJSONObject("data").optString("modifyTime"))) {
							is_not_tip_again = false;
							editor1.putBoolean("notTipAgainPost", is_not_tip_again);
						}
						editor1.putString("alertModifyTimePost", jsonObjectAlert.optJSONObject("data").optString("modifyTime"));
						editor1.commit();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
				
			// The delayed message posted three seconds after an error hint is shown.
			case log_err_out:
				log_err_hint.setVisibility(View.GONE);
				// When pageChange is still true, leaving the hint returns to ManageFragment on the
				// cart tab. FLAG_ACTIVITY_CLEAR_TOP drops the activities above it if it is already
				// in the task.
				if (pageChange) {
					Intent intent = new Intent();
					intent.putExtra("tabTo", "cart");
					intent.setClass(ConfirmOrderPost.this, ManageFragment.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
				break;
			default:
				break;
				}
			}
		};
	/**
	 * Message code for hiding the error hint; it must differ from the request codes 1–7 and 66.
	 */
	private final int log_err_out = 20;
	/**
	 * Filled in initial() from the stored user JSON, and left null if that fails.
	 */
	private String userId = null;
	private StringBuilder getAlertData;
	/**
	 * True while the settlement branch's re-login dialog is open; set back to false when its
	 * button is pressed.
	 */
	private boolean isHasAlert = false;
	/**
	 * Sends one request on a new thread and posts message code num to myHandler when done, whether
	 * it succeeded or failed. The caller must pass a fresh builder, since the reply is appended to
	 * it.
	 */
	public void sendHttpRequest(final String address, final int num, final String way,final StringBuilder response) {
		// Each call sets submitFinish back to true, which is how the submit gate reopens when the
		// warm tip is closed.
		submitFinish = true;
		SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		token = myPre.getString("token", "");
		final String userInfo = myPre.getString("user", "");
		
		// An empty stored user means logged out: no request is sent, "buyCart" is saved as the
		// return page, login opens and this screen finishes.
		if (userInfo.equals("")) {
			
			SharedPreferences afterLogin = getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			
		} else {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				HttpURLConnection connection = null;
				try {
					// The token re-read above is always appended with "&", so every address passed
					// in must already contain a "?".
					URL url = new URL(address+"&token="+token);
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(way);
					// The 8-second connect and read limits cap how long the gates wait. On any
					// exception the message is still posted, so the handler's failed parse
					// reopens the waiting flag for that call.
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					// For an HTTP error status getInputStream throws, so control goes to the catch
					// branch and the handler gets an empty or partial body.
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					String line;
					// Lines are appended with no separator, which leaves JSON intact because line
					// breaks inside JSON are only whitespace.
					while ((line = reader.readLine())!= null) {
						response.append(line);
					}
					// Posted only after the whole body is read, so the handler never parses a
					// builder that is still being filled.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} catch (Exception e) {
					if (connection != null) {
						connection.disconnect();
					}
					// The failure path posts the same code, so the handler always runs; with an
					// empty body its JSON parse throws and the catch in that branch runs.
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
		}
	}
	
}
