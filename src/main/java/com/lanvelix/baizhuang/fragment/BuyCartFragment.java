/*
 * Shows the logged-in user's shopping cart and keeps its selection, quantities and totals in step
 * with the server. On creation it either sends a logged-out user to LoginActivity or requests the
 * cart, and in both cases it requests a recommendation list. Every request goes through
 * UiUtils.sendHttpRequest with its own StringBuilder and a message code. myHandler switches on
 * that code, parses the JSON in the matching buffer, and rebuilds or patches zhiyouCartListData: a
 * list of group beans, each holding a cartList of item beans. After each change calForPriceAndNum
 * redraws the totals and zhiyouCartAdapter is rebound. The callback methods take a view whose tags
 * carry group and item indices and store them in selPositionParent and selPosition, which later
 * handler cases and onActivityResult read back.
 */
package com.lanvelix.baizhuang.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.baizhuang.MyApplication;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.CartPromotionAdapter;
import com.lanvelix.baizhuang.adapter.CartTradeAdapter;
import com.lanvelix.baizhuang.bean.BuyCartBean;
import com.lanvelix.baizhuang.bean.SearchBean;
import com.lanvelix.baizhuang.ui.CartPromotionSel;
import com.lanvelix.baizhuang.ui.ConfirmOrderPost;
import com.lanvelix.baizhuang.ui.CouponPromotionSel;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.SearchResultPromotion;
import com.lanvelix.baizhuang.ui.SelZitiAddr;
import com.lanvelix.baizhuang.utils.Callback;
import com.lanvelix.baizhuang.utils.TwoZero;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.lanvelix.baizhuang.utils.WrapListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tendcloud.tenddata.TCAgent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that also implements Callback; the callback methods below take views tagged with
 * tag_cartPositionParent and tag_cartPosition, so row positions always arrive as a pair of group
 * and item indices.
 */
public class BuyCartFragment extends Fragment implements Callback {
	/**
	 * Pull-down scroll container; pulling reloads the cart, and the getCart reply calls
	 * onRefreshComplete to stop its indicator.
	 */
	private PullToRefreshScrollView cart_body;
	private String baseUrl;
	private String appkey;
	private LinearLayout mendianziti;
	private LinearLayout haiwaizhiyou;
	private LinearLayout log_err_hint;
	private TextView err_con;
	private RelativeLayout cart_numAlert;
	private TextView close_check;
	private RelativeLayout check_tip;
	private TextView check_text;
	/**
	 * Written by the checkCart success branch: the selected cart ids go under cartIdSel and the
	 * ship type "3" under cartIdSelShip, before ConfirmOrderPost is started.
	 */
	SharedPreferences myCartIdPre;
	private RelativeLayout selZitiBox;
	private TextView selZitiAddr;
	private RelativeLayout cartBottom;
	private LinearLayout cart_alert_bg;
	private LinearLayout cartControllerBg;
	private EditText cart_numIn;
	private TextView alert_cancel_num;
	private TextView alert_sure_num;
	private TextView cart_ziti_title;
	private TextView cart_zhiyou_title;
	private TextView cartAllMoney;
	private TextView allPrice;
	private TextView allSave;
	private TextView cart_to_pay;
	private View cartNumDec;
	private View cartNumAdd;
	private RelativeLayout cartEditOn;
	private RelativeLayout cartEditOff;
	private TextView editCartDel;
	private TextView editCart;
	private TextView cartChangeMany;
	private TextView cartCollectPro;
	private TextView toHomeSee;
	private WrapGridView cart_tuijian_gridView;
	private ScrollView no_cart_list;
	private RelativeLayout lastLine;
	/**
	 * Reply buffer for the recommendation request; it is created in onCreateView just before that
	 * request is sent, and the trade_num case reads it.
	 */
	private StringBuilder response_trade;
	private ImageView edit_off_sel_all;
	private ImageView edit_on_sel_all;
	private LinearLayout cartProgress;
	private WrapListView zhiyouList;
	private CartPromotionAdapter zhiyouCartAdapter;
	private CartPromotionAdapter zitiCartAdapter;
	/**
	 * Mirrors the two select-all icons. The toggles, selPro, deleteSingleFinish and
	 * warehouseAllSel set it, and every successful cart reload resets it to false because reloaded
	 * items arrive unselected.
	 */
	private boolean postAllSel = false;
	/**
	 * Lets only one changeCart request be in flight at a time. changeCart clears it before
	 * sending, and the changeCart reply sets it back before parsing, so a malformed reply still
	 * unlocks further changes.
	 */
	private boolean isChangeCartFinish = true;
	List<BuyCartBean> zitiCartListData = new ArrayList<BuyCartBean>();
	/**
	 * The list shown in zhiyouList and the only cart list read or written in this fragment; the
	 * getCart reply clears and refills this same instance, which the adapter was also given at
	 * construction.
	 */
	List<BuyCartBean> zhiyouCartListData = new ArrayList<BuyCartBean>();
	/**
	 * When true, zhiyouWayClick requests a fresh cart instead of only recomputing totals;
	 * changeWay sets it, and so does a cart reload that finds the application's cart-changed flag
	 * set.
	 */
	private boolean firstChange = true;
	/**
	 * Item index inside the group at selPositionParent for the last tagged view; handler cases and
	 * onActivityResult read it after the reply arrives, so a later tap changes which row they
	 * update.
	 */
	private int selPosition;
	private JSONObject systemSetObj;
	/**
	 * Group index paired with selPosition; both are set from view tags before any request that
	 * acts on a single row.
	 */
	private int selPositionParent;
	/**
	 * Tells the changeCart reply whether it answers a ship-way or promotion switch (true) or a
	 * plain quantity change (false); each parsed changeCart reply clears it.
	 */
	private boolean isChangeWay = false;
	/**
	 * Chooses how a successful delete reply is applied: true removes the row at
	 * selPositionParent/deletePosition locally, false reloads the whole cart.
	 */
	private boolean isSingleDelete = true;
	/**
	 * Same choice as isSingleDelete, applied to a successful switch reply in the changeCart case.
	 */
	private boolean isSingleChange = true;
	/**
	 * Item index removed by deleteSingleFinish; cartLeftBox copies selPosition into it before a
	 * single delete is sent.
	 */
	private int deletePosition;
	private String changeShipWay = "";
	/**
	 * true means normal mode with cartEditOff shown; false means edit mode with cartEditOn shown.
	 * Batch delete only acts while this is false.
	 */
	private boolean editCartToggle = true;
	private MyApplication app;
	/**
	 * Minimum gap in milliseconds between two collect requests; a collect tap within 1000 ms of
	 * the last one sent is ignored without any message.
	 */
	private long collectDelayTime = 1000;
	private long collectLastTime = 0;
	/**
	 * Each request type has its own reply buffer, replaced with a new StringBuilder just before
	 * sending, so its handler case never sees text from an earlier reply.
	 */
	private StringBuilder getCartDataResponse = new StringBuilder();
	private StringBuilder changeCartDataResponse = new StringBuilder();
	private StringBuilder deleteCartResponse = new StringBuilder();
	private StringBuilder collectResponse = new StringBuilder();
	private StringBuilder checkCartResponse = new StringBuilder();
	/**
	 * Passed to the adapter with every addList call; "oversea" is the only value this fragment
	 * assigns.
	 */
	private String type = "oversea";
	private String userId = "";
	private String token = "";
	/**
	 * One builder is reused for every re-login dialog; each use sets the message and positive
	 * button again before show().
	 */
	private AlertDialog.Builder alertDialog;
	/**
	 * msg.what codes shared by sendHttpRequest calls and myHandler's switch; the values must stay
	 * distinct from one another.
	 */
	private final int getCart = 1;
	private final int changeCart = 2;
	private final int deleteCart = 3;
	private final int cartCollect = 4;
	private final int checkCart = 5;
	/**
	 * Posted with a delay after an error hint is shown: err_need_update hides the hint and reloads
	 * the cart, while err_noneed_update only hides it.
	 */
	private final int err_need_update = 20;
	private final int err_noneed_update = 21;
	private final int trade_num = 6;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.buycart_fragment, container, false);
		// baseUrl and appkey are read once here and joined into every request URL built in this
		// fragment.
		baseUrl = getActivity().getResources().getString(R.string.baseurl);
		appkey = getActivity().getResources().getString(R.string.appkey);
		// Must run before getCartData, because init creates zhiyouCartAdapter and getCartData
		// calls notifyDataSetChanged on it.
		init(view);
		// 把当前tab设置成默认选中的tab
		type = "oversea";
		mendianziti.setVisibility(View.GONE);
		haiwaizhiyou.setVisibility(View.VISIBLE);
		cart_zhiyou_title.setText("购物车");
		cart_ziti_title.setText("门店自提");

		// 用户信息SharedPreferences
		SharedPreferences myPre = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		if (myPre.getString("user", "").equals("")) {// 如果未登录
			// 登录后跳转SharedPreferences
			SharedPreferences afterLogin = getActivity().getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			editor.putString("whichClass", "buyCart");
			editor.commit();
			// 跳转到登录界面
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else {// 如果登录了
			// 获取token，用户id
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			// 获取购物车数据
			getCartData(userId, token, "cart");
		}
		// Sent whether or not the user is logged in; for a logged-out user userId is still ""
		// here, so the URL carries an empty userId.
		response_trade = new StringBuilder();
		// 热卖推荐获取数据接口
		String dataurl = baseUrl + "/order/shoppingCart/Recommend?userId="
				+ userId + "&appkey=" + appkey;
		// 发送get请求
		UiUtils.sendHttpRequest(dataurl, trade_num, "GET", response_trade, myHandler);

		// Casts the host activity to ManageFragment, so this fragment must be hosted by that
		// activity.
		toHomeSee.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				((ManageFragment) getActivity()).toHome();

			}
		});
		// 页面控制事件及方法
		edit_off_sel_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Flips select-all and pushes the new state onto every group's isWarehouseSeled
				// and every item's isSeled, then recomputes totals and rebinds the adapter.
				if (postAllSel) {
					postAllSel = false;
					edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
					edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
					for (int i = 0; i < zhiyouCartListData.size(); i++) {
						zhiyouCartListData.get(i).isWarehouseSeled = false;
						for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
							BuyCartBean dataBean = zhiyouCartListData.get(i).cartList.get(j);
							dataBean.isSeled = false;
							// Writes the same bean back into its slot; the flag change has already
							// been made on that object.
							zhiyouCartListData.get(i).cartList.set(j, dataBean);
						}
					 }
					calForPriceAndNum(zhiyouCartListData);
					zhiyouCartAdapter.addList(zhiyouCartListData, type);
					zhiyouCartAdapter.notifyDataSetChanged();
				} else {
					postAllSel = true;
					edit_off_sel_all.setImageResource(R.drawable.address_gou_sel);
					edit_on_sel_all.setImageResource(R.drawable.address_gou_sel);
					for (int i = 0; i < zhiyouCartListData.size(); i++) {
						zhiyouCartListData.get(i).isWarehouseSeled = true;
						for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
							BuyCartBean dataBean = zhiyouCartListData.get(i).cartList.get(j);
							dataBean.isSeled = true;
							zhiyouCartListData.get(i).cartList.set(j, dataBean);
						}
					}
					calForPriceAndNum(zhiyouCartListData);
					zhiyouCartAdapter.addList(zhiyouCartListData, type);
					zhiyouCartAdapter.notifyDataSetChanged();
				}
			}
		});

		// Same handler as the edit-off icon, so both bottom bars toggle select-all identically; a
		// change to one handler has to be copied to the other.
		edit_on_sel_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (postAllSel) {
					postAllSel = false;
					edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
					edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
					for (int i = 0; i < zhiyouCartListData.size(); i++) {
						zhiyouCartListData.get(i).isWarehouseSeled = false;
						for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
							BuyCartBean dataBean = zhiyouCartListData.get(i).cartList.get(j);
							dataBean.isSeled = false;
							zhiyouCartListData.get(i).cartList.set(j, dataBean);
						}
					}
					calForPriceAndNum(zhiyouCartListData);
					zhiyouCartAdapter.addList(zhiyouCartListData, type);
					zhiyouCartAdapter.notifyDataSetChanged();
				} else {
					postAllSel = true;
					edit_off_sel_all.setImageResource(R.drawable.address_gou_sel);
					edit_on_sel_all.setImageResource(R.drawable.address_gou_sel);
					for (int i = 0; i < zhiyouCartListData.size(); i++) {
						zhiyouCartListData.get(i).isWarehouseSeled = true;
						for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
							BuyCartBean dataBean = zhiyouCartListData.get(i).cartList.get(j);
							dataBean.isSeled = true;
							zhiyouCartListData.get(i).cartList.set(j, dataBean);
						}
					}
					calForPriceAndNum(zhiyouCartListData);
					zhiyouCartAdapter.addList(zhiyouCartListData, type);
					zhiyouCartAdapter.notifyDataSetChanged();
				}
			}
		});

		editCartDel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Batch delete only runs in edit mode. isSingleDelete is set false so the delete
				// reply reloads the cart instead of removing one row.
				if (editCartToggle == false) {
					isSingleDelete = false;
					delete(null, deleteCart, false);
				}
			}
		});

		alert_cancel_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cart_numAlert.setVisibility(View.GONE);
				cart_alert_bg.setVisibility(View.GONE);
			}
		});

		cartCollectPro.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//收藏
				String goodsIds = "";
				// Joins the goodsId of each selected item, not its cart id. For example, selected
				// goods 11 and 42 give "11,42," and the trailing comma is cut before sending.
				for (int i = 0; i < zhiyouCartListData.size(); i++) {
					for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
						if (zhiyouCartListData.get(i).cartList.get(j).isSeled == true) {
							goodsIds += zhiyouCartListData.get(i).cartList.get(j).goodsId + ",";
						}
					}
				}
				if(goodsIds.length()!=0){
					// Throttle: the request is sent only when more than collectDelayTime has
					// passed since collectLastTime, and the timestamp is refreshed only when a
					// request actually goes out.
					long time = System.currentTimeMillis() - collectLastTime;
					if (time > collectDelayTime) {
						goodsIds = goodsIds.substring(0, goodsIds.length() - 1);
						String collectCartDataUrl = baseUrl + "/goodcollect/addlist?userId=" + userId
								+ "&goodinfoIds=" + goodsIds
								+ "&appkey=" + appkey;
						collectResponse = new StringBuilder();
						UiUtils.sendHttpRequest(collectCartDataUrl, cartCollect, "PUT", collectResponse, myHandler);
						collectLastTime = System.currentTimeMillis();
					}
				}else{
					UiUtils.showToast(getActivity(), "请勾选需要收藏的商品");
				}
			}
		});

		cartChangeMany.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Batch switch: the reply then reloads the whole cart rather than removing one
				// row.
				isSingleChange = false;
				changeWay(null, deleteCart, false);
			}
		});

		alert_sure_num.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cart_numAlert.setVisibility(View.GONE);
				cart_alert_bg.setVisibility(View.GONE);
				// An empty or non-numeric entry leaves numChange at 0, so nothing is sent and the
				// dialog simply closes.
				int numChange = 0;
				try {
					numChange = Integer.valueOf(cart_numIn.getText().toString());
				} catch (NumberFormatException e) {
					// 输入为空或不是数字时不修改数量
				}
				// Sends the typed quantity for the item that the "input" branch of cartNumChange
				// stored in selPositionParent and selPosition.
				if (numChange > 0) {
					numChange("3", zhiyouCartListData, systemSetObj.optInt("overSeaLimitNum"), "海外直邮", numChange);
					// Quantity box rule used throughout: the control drawable when the quantity is
					// above 1, and the con drawable at 1 or below.
					if (numChange > 1) {
						cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_control);
					} else {
						cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_con);
					}
				}
			}
		});

		// An empty click listener still makes check_tip clickable, so taps on the tip are consumed
		// instead of reaching views underneath.
		check_tip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});

		close_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				check_tip.setVisibility(View.GONE);
			}
		});

		cartNumAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加操作
				int numChange = 0;
				// Only edits the dialog's text; nothing is sent until alert_sure_num is tapped.
				// "3" becomes "4", and an empty or invalid field becomes "1".
				try {
					numChange = Integer.valueOf(cart_numIn.getText()
							.toString());
				} catch (NumberFormatException e) {
				}
				numChange += 1;
				cart_numIn.setText(numChange + "");
				if (numChange > 1) {
					cartControllerBg
							.setBackgroundResource(R.drawable.detail_quantitybig_control);
				} else {
					cartControllerBg
							.setBackgroundResource(R.drawable.detail_quantitybig_con);
				}
			}
		});

		cartNumDec.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 减操作
				int numChange = 0;
				try {
					numChange = Integer.valueOf(cart_numIn.getText()
							.toString());
				} catch (NumberFormatException e) {
				}
				// Floors at 1: "2" becomes "1", while "1", an empty field or an invalid entry is
				// left unchanged.
				if (numChange > 1) {
					numChange -= 1;
					cart_numIn.setText(numChange + "");
					cartControllerBg
							.setBackgroundResource(R.drawable.detail_quantitybig_control);
				} else {
					cartControllerBg
							.setBackgroundResource(R.drawable.detail_quantitybig_con);
				}
			}
		});

		editCart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between normal and edit mode by swapping the label and which bottom bar
				// is visible; editCartDel reads the same flag.
				if (editCartToggle) {
					editCart.setText("完成");
					cartEditOff.setVisibility(View.GONE);
					cartEditOn.setVisibility(View.VISIBLE);
					editCartToggle = false;
				} else {
					editCart.setText("编辑");
					cartEditOn.setVisibility(View.GONE);
					cartEditOff.setVisibility(View.VISIBLE);
					editCartToggle = true;
				}
			}
		});

		selZitiBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 选择门店自提服务区域
				Intent intent = new Intent(getActivity(), SelZitiAddr.class);
				startActivity(intent);
			}
		});

		cart_to_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 去结算
				String ids = "";
				// Checkout collects cart ids (id, not goodsId) of selected items and asks the
				// server to check them; the checkCart reply decides whether the order screen
				// opens.
				for (int i = 0; i < zhiyouCartListData.size(); i++) {
					for (int j = 0; j < zhiyouCartListData.get(i).cartList
							.size(); j++) {
						if (zhiyouCartListData.get(i).cartList.get(j).isSeled == true) {
							ids += zhiyouCartListData.get(i).cartList.get(j).id
									+ ",";
						}
					}
				}
				if (ids.length() > 0) {
					ids = ids.substring(0, ids.length() - 1);
					// 检查购物车数据
					String checkCartUrl = baseUrl + "/user/shopping/check?ids=" + ids
									+ "&appkey=" + appkey
									+ "&token=" + token 
									+ "&userId=" + userId;
					// Fresh buffer so the checkCart case parses only this reply.
					checkCartResponse = new StringBuilder();
					UiUtils.sendHttpRequest(checkCartUrl, checkCart, "GET", checkCartResponse, myHandler);

				} else {
					UiUtils.showToast(getActivity(), "请勾选需要结算的商品");
				}
			}
		});

		return view;
	}

	/***
	 * 切换为直邮
	 * 
	 * @param view
	 */
	public void zhiyouWayClick(View view) {
		// Shows the haiwaizhiyou panel and sets the switch label. It reloads the cart only when
		// firstChange is set, otherwise it just recomputes totals from the current list.
		type = "oversea";
		mendianziti.setVisibility(View.GONE);
		haiwaizhiyou.setVisibility(View.VISIBLE);
		cartChangeMany.setText("切换为自提");
		if (firstChange) {
			firstChange = false;
			getCartData(userId, token, "cart");
		} else {
			calForPriceAndNum(zhiyouCartListData);
		}
		// Redraws both select-all icons from postAllSel, because nothing else refreshes them on
		// this path.
		if (postAllSel) {
			edit_off_sel_all.setImageResource(R.drawable.address_gou_sel);
			edit_on_sel_all.setImageResource(R.drawable.address_gou_sel);
		} else {
			edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
			edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
		}
	}

	@Override
	public void onResume() {
		super.onPause();
		// Rereads the stored login each time the fragment resumes, so requests made after
		// returning from another screen use the current token and userId.
		SharedPreferences myPre = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE);
		if (myPre.getString("user", "").equals("")) {
		} else {
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			// The page-start analytics event is sent only when a user is stored.
			TCAgent.onPageStart(getActivity(), "购物车");
		}
	}

	/**
	 * Binds every view, loads the stored system settings, sets up pull-to-refresh and creates the
	 * adapter; onCreateView calls it before any request.
	 */
	public void init(View view) {
		cart_zhiyou_title = (TextView) view.findViewById(R.id.cart_zhiyou_title);
		cartCollectPro = (TextView) view.findViewById(R.id.cartCollectPro);
		cartChangeMany = (TextView) view.findViewById(R.id.cartChangeMany);
		cart_ziti_title = (TextView) view.findViewById(R.id.cart_ziti_title);
		toHomeSee = (TextView) view.findViewById(R.id.toHomeSee);
		haiwaizhiyou = (LinearLayout) view.findViewById(R.id.haiwaizhiyou);
		check_tip = (RelativeLayout) view.findViewById(R.id.check_tip);
		check_text = (TextView) view.findViewById(R.id.check_text);
		close_check = (TextView) view.findViewById(R.id.close_check);
		cart_tuijian_gridView = (WrapGridView) view.findViewById(R.id.cart_tuijian_gridView);
		mendianziti = (LinearLayout) view.findViewById(R.id.mendianziti);
		cartProgress = (LinearLayout) view.findViewById(R.id.cartProgress);
		// The application object holds the cart-changed flag and the cart total shown on the tab
		// badge; replies update both through it.
		app = (MyApplication)getActivity().getApplication();
		zhiyouList = (WrapListView) view.findViewById(R.id.zhiyouList);
		cart_body = (PullToRefreshScrollView) view.findViewById(R.id.cart_body);
		edit_off_sel_all = (ImageView) view.findViewById(R.id.edit_off_sel_all);
		edit_on_sel_all = (ImageView) view.findViewById(R.id.edit_on_sel_all);
		allPrice = (TextView) view.findViewById(R.id.allPrice);
		allSave = (TextView) view.findViewById(R.id.allSave);
		log_err_hint = (LinearLayout) view.findViewById(R.id.log_err_hint);
		err_con = (TextView) view.findViewById(R.id.err_con);
		cart_numAlert = (RelativeLayout) view.findViewById(R.id.cart_numAlert);
		selZitiBox = (RelativeLayout) view.findViewById(R.id.selZitiBox);
		selZitiAddr = (TextView) view.findViewById(R.id.selZitiAddr);
		cartBottom = (RelativeLayout) view.findViewById(R.id.cartBottom);
		cart_alert_bg = (LinearLayout) view.findViewById(R.id.cart_alert_bg);
		no_cart_list = (ScrollView) view.findViewById(R.id.no_cart_list);
		cartControllerBg = (LinearLayout) view.findViewById(R.id.cartControllerBg);
		cart_numIn = (EditText) view.findViewById(R.id.cart_numIn);
		alert_cancel_num = (TextView) view.findViewById(R.id.alert_cancel_num);
		alert_sure_num = (TextView) view.findViewById(R.id.alert_sure_num);
		cartAllMoney = (TextView) view.findViewById(R.id.cartAllMoney);
		cart_to_pay = (TextView) view.findViewById(R.id.cart_to_pay);
		cartNumDec = view.findViewById(R.id.cartNumDec);
		cartNumAdd = view.findViewById(R.id.cartNumAdd);
		editCart = (TextView) view.findViewById(R.id.editCart);
		cartEditOn = (RelativeLayout) view.findViewById(R.id.cartEditOn);
		cartEditOff = (RelativeLayout) view.findViewById(R.id.cartEditOff);
		editCartDel = (TextView) view.findViewById(R.id.editCartDel);
		lastLine = (RelativeLayout) view.findViewById(R.id.lastLine);
		// Built once from the host activity and reused by every re-login dialog.
		alertDialog = new AlertDialog.Builder(getActivity());
		// Preferences that receive the checked-out cart ids in the checkCart case.
		myCartIdPre = getActivity().getSharedPreferences("myCartIdPre", Context.MODE_PRIVATE);
 		cartChangeMany.setText("切换为自提");
 		// If the settings string is missing or fails to parse, systemSetObj stays null; the
 		// recommendation parser checks for null before reading copywriting fields from it.
 		String systemSet = getActivity().getSharedPreferences("mySystemPre",Context.MODE_PRIVATE).getString("systemSet", "");
		if (systemSet.length() != 0) {
			try {
				systemSetObj = new JSONObject(systemSet);
				selZitiAddr.setText("当前提货点:" + systemSetObj.optString("address"));
			} catch (Exception e) {
			}
		}
		// Returning false leaves the touch event unconsumed, so the view's own touch handling
		// still runs.
		cart_alert_bg.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
		// 绑定 滑动回调
		setPullToRefreshLable();
		// Only pull-down is enabled, and onPullUpToRefresh below does nothing.
		cart_body.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		cart_body.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				getCartData(userId, token, "cart");
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

		});
		// The adapter is created with the same list instance that the handler later clears and
		// refills in place, and each refresh also passes it again through addList.
		zhiyouCartAdapter = new CartPromotionAdapter(getActivity(), zhiyouCartListData, this);
		zhiyouList.setAdapter(zhiyouCartAdapter);
	}

	/**
	 * Builds the DELETE URL either from the cart ids of every selected item (batch) or from
	 * item.id (single); the deleteCart case handles the reply.
	 */
	private void delete(BuyCartBean item, int msgWhat, boolean isSingle) {
		// Batch ids come from isSeled flags at call time, joined with commas and with the trailing
		// comma cut; with nothing selected a toast asks the user to select items.
		if (!isSingle) {// 批量删除
			String ids = "";
			for (int i = 0; i < zhiyouCartListData.size(); i++) {
				for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
					if (zhiyouCartListData.get(i).cartList.get(j).isSeled == true) {
						ids += zhiyouCartListData.get(i).cartList.get(j).id + ",";
					}
				}
			}
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			} else {
				UiUtils.showToast(getActivity(), "请勾选需要删除的商品");
			}
			String deleteCartUrl = baseUrl + "/v1.2/b2c/user/shopping?userId="
					+ userId + "&ids=" + ids + "&token=" + token
					+ "&appkey=" + appkey;
			deleteCartResponse = new StringBuilder();
			UiUtils.sendHttpRequest(deleteCartUrl, msgWhat, "DELETE", deleteCartResponse, myHandler);
		} else {// 单个删除
			// Single delete: item comes from cartLeftBox, which has already stored deletePosition
			// for the local removal done when the reply arrives.
			String deleteCartUrl = baseUrl + "/v1.2/b2c/user/shopping?userId="
					+ userId + "&ids=" + item.id + "&token=" + token
					+ "&appkey=" + appkey;
			deleteCartResponse = new StringBuilder();
			UiUtils.sendHttpRequest(deleteCartUrl, msgWhat, "DELETE", deleteCartResponse, myHandler);
		}
	}

	private void changeWay(BuyCartBean item, int msgWhat, boolean isSingle) {
		// Both flags are set before sending: isChangeWay marks the changeCart reply as a switch,
		// and firstChange makes the next zhiyouWayClick reload.
		firstChange = true;
		isChangeWay = true;
		// Batch posts the selected cart ids to the switch endpoint; the single branch posts one id
		// with its current quantity to the cart endpoint.
		if (!isSingle) {// 批量 切换购物方式
			String ids = "";
			for (int i = 0; i < zhiyouCartListData.size(); i++) {
				for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
					if (zhiyouCartListData.get(i).cartList.get(j).isSeled == true) {
						ids += zhiyouCartListData.get(i).cartList.get(j).id	+ ",";
					}
				}
			}
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			} else {
				UiUtils.showToast(getActivity(), "请勾选需要切换的商品");
			}
			String changeCartDataUrl = baseUrl	+ "/v1.2/b2c/user/shopping/switch?userId="
											+ userId + "&ids=" + ids + "&token="+ token + "&appkey=" + appkey;
			changeCartDataResponse = new StringBuilder();
			UiUtils.sendHttpRequest(changeCartDataUrl, changeCart, "POST", changeCartDataResponse,	myHandler);
		} else {// 单个切换购物方式
			String changeCartDataUrl = baseUrl + "/v1.2/b2c/user/shopping?userId="
					+ userId + "&id=" + item.id + "&quantity=" + item.proQuantity
					+ "&token=" + token + "&appkey=" + appkey;
			changeCartDataResponse = new StringBuilder();
			UiUtils.sendHttpRequest(changeCartDataUrl, changeCart, "POST", changeCartDataResponse, myHandler);
		}
	}

	/**
	 * Recomputes item count, gross total, savings and payable amount from the isSeled flags and
	 * writes them to the bottom bar; an empty list shows no_cart_list and hides the bar and the
	 * edit button.
	 */
	@Override
	public void calForPriceAndNum(List<BuyCartBean> list) {
		if (list.size() > 0) {
			no_cart_list.setVisibility(View.GONE);
			cartBottom.setVisibility(View.VISIBLE);
			editCart.setVisibility(View.VISIBLE);
			lastLine.setVisibility(View.GONE);
		} else {
			no_cart_list.setVisibility(View.VISIBLE);
			cartBottom.setVisibility(View.GONE);
			editCart.setVisibility(View.GONE);
			lastLine.setVisibility(View.GONE);
		}
		// Only selected items count. allNum adds quantities, not rows, so rows of 2 and 1 give
		// "去结算(3)".
		int allNum = 0;
		double allMoney = 0.0;
		double savaMoney = 0.0;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).cartList.size(); j++) {
				if (list.get(i).cartList.get(j).isSeled) {
					allNum += list.get(i).cartList.get(j).proQuantity;
					allMoney += list.get(i).cartList.get(j).proQuantity	* list.get(i).cartList.get(j).proPrice;

				}
				// A selected item with giftFlag 1 in a group whose isManZeng is set adds its full
				// quantity times price to the savings.
				if (list.get(i).cartList.get(j).giftFlag == 1) {// 套装优惠直接减去商品价格
					if (list.get(i).cartList.get(j).isSeled) {
						if (list.get(i).isManZeng) {
							savaMoney += list.get(i).cartList.get(j).proQuantity * list.get(i).cartList.get(j).proPrice;
						}
					}
				}
			}
            // Adds each group's saveMoney once per group; groups built by the getCart reply start
            // with 0.0.
            savaMoney += list.get(i).saveMoney;  // 满减处理
		}
		cart_to_pay.setText("去结算(" + allNum + ")");

		// Both totals are rounded up at one decimal place before subtracting. For example, a gross
		// of about 44.99 becomes 45.0 and savings of 3.01 become 3.1, so the label shows 41.9.
		BigDecimal lastMoney = BigDecimal.valueOf(allMoney).setScale(1, BigDecimal.ROUND_UP).subtract(BigDecimal.valueOf(savaMoney).setScale(1, BigDecimal.ROUND_UP));

		// Gross and savings labels are formatted from the unrounded doubles, while cartAllMoney
		// shows the rounded BigDecimal difference.
		TwoZero twoZeroallMoney = new TwoZero(allMoney);
		TwoZero twoZeroSavaMoney = new TwoZero(savaMoney);
		allPrice.setText("总额:￥" + twoZeroallMoney.SaveTwoZero());
		allSave.setText("已减:￥" + twoZeroSavaMoney.SaveTwoZero());

		cartAllMoney.setText("￥" + lastMoney);
	}

	private void setPullToRefreshLable() {
		// 更改 PullToRefresh 这个三方包的刷新提示语
		ILoadingLayout startLoading = cart_body.getLoadingLayoutProxy(true, false);
		startLoading.setPullLabel("下拉刷新");
		startLoading.setRefreshingLabel("正在刷新中...");
		startLoading.setReleaseLabel("释放刷新");

		ILoadingLayout endLoading = cart_body.getLoadingLayoutProxy(false,true);
		endLoading.setPullLabel("上拉加载更多");
		endLoading.setRefreshingLabel("拼命加载中...");
		endLoading.setReleaseLabel("释放加载更多");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment; the view
	 * updates in handleMessage rely on that being the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each case reads the reply buffer that was passed with the same code when the request
			// was sent.
			switch (msg.what) {
			// Cart reply: a successful result rebuilds zhiyouCartListData from scratch, resets
			// selection and refreshes the badge and totals; 400 clears the stored user and offers
			// re-login.
			case getCart:
				String dataDetail = getCartDataResponse
						.toString();
				JSONObject jsonObjectDeatil;
				try {
					jsonObjectDeatil = new JSONObject(dataDetail);
					int result = jsonObjectDeatil.optInt("result");// 标识
					long nowtime = jsonObjectDeatil.optLong("nowtime");
					// The progress overlay is hidden for any parsable reply, whatever its result
					// code.
					cartProgress.setVisibility(View.GONE);
					if (result == 0) {// 0:标识接口请求成功
						// A pending cart-changed flag in the application is turned into
						// firstChange and then cleared.
						if (app.getCartChange()) {
							firstChange = true;
						}
						app.setCartChange(false);
						// The cart total from the reply goes to the application and the host's
						// badge; the host must be a ManageFragment.
						app.setAllCartNum(jsonObjectDeatil.optJSONObject("data").optInt("total"));
						((ManageFragment)getActivity()).setCartNum();

						JSONArray  shoppingList   = jsonObjectDeatil.optJSONObject("data").optJSONArray("shoppingList");
						// Cleared before refilling. Items arrive unselected, so postAllSel and
						// both icons are reset to match.
						zhiyouCartListData.clear();
						postAllSel = false;
						edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
						edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
						for (int i = 0; i < shoppingList.length(); i++) {


							// Each shoppingList entry is one warehouse holding several
							// shoppingLists; each of those becomes its own group bean carrying the
							// warehouse's name, so consecutive groups can share a warehouseName.
							for (int k = 0; k < shoppingList.optJSONObject(i).optJSONArray("shoppingLists").length(); k++) {
								BuyCartBean groupBean = new BuyCartBean();
								JSONObject object = shoppingList.getJSONObject(i).optJSONArray("shoppingLists").optJSONObject(k);
								// A JSON null promotionCart is stored as Java null; numChange then
								// sends promotionId "-1" for that group.
								if (object.isNull("promotionCart")) {
									groupBean.promotionCart = null;
								}else{
									groupBean.promotionCart = object.optJSONObject("promotionCart")	;
								}
								groupBean.warehouseName = shoppingList.optJSONObject(i).optString("warehouseName");
								groupBean.couponFlag = object.optInt("couponFlag");
								// Savings are reset here, so calForPriceAndNum's per-group
								// addition starts from zero after each reload.
								groupBean.saveMoney = 0.0;
								List<BuyCartBean> cartList = new ArrayList<BuyCartBean>();
								JSONArray shoppingCartModel = object.optJSONArray("shoppingCartModel");
								for (int j = 0; j < shoppingCartModel.length(); j++) {
									JSONObject jsonObject = shoppingCartModel.optJSONObject(j);
									BuyCartBean listBean = new BuyCartBean();
									// Required fields use getX, so a missing field throws
									// JSONException and ends the parse in the catch below, which
									// shows "操作失败" and stops the refresh indicator.
									listBean.proUrl = jsonObject.getString("imgpath");
									listBean.proTitle = jsonObject.getString("title");
									listBean.proPrice = jsonObject.getDouble("price");
									listBean.id = jsonObject.getInt("id");
									listBean.giftFlag = jsonObject.getInt("originalFlag");
									listBean.promotionId = jsonObject.getInt("promotionId");
									listBean.tax = jsonObject.getDouble("tax");
									listBean.promotionTag = jsonObject.optJSONObject("promotionTag");
									listBean.promotionTags = jsonObject.optJSONArray("promotionTags");
									listBean.goodsId = jsonObject.getInt("goodsId");
									// Stock comes from virtualStock when virtualFlag is 1 and from
									// warestock1 otherwise; warestock2 is kept separately in
									// stockStore.
									if (jsonObject.getInt("virtualFlag") == 1) {
										listBean.stock = jsonObject.getInt("virtualStock");
									} else {
										listBean.stock = jsonObject.getInt("warestock1");
									}
									listBean.stockStore = jsonObject.getInt("warestock2");

									listBean.limitBuyFlag = jsonObject.getJSONObject("salesFeatueres").getInt("limitBuyFlag");
									listBean.limitFlag = jsonObject.getJSONObject("salesFeatueres").getInt("limitFlag");
									listBean.limitQty = jsonObject.getJSONObject("salesFeatueres").getInt("limitQty");
									// A null endTime or beginTime in salesFeatueres is stored as
									// 0; the reply's nowtime is copied into every item next to
									// them.
									if (jsonObject.getJSONObject("salesFeatueres").isNull("endTime")) {
										listBean.endTime = 0;
									} else {
										listBean.endTime = jsonObject.getJSONObject("salesFeatueres").getLong("endTime");
									}
									listBean.nowTime = nowtime;
									if (jsonObject.getJSONObject("salesFeatueres").isNull("beginTime")) {
										listBean.beginTime = 0;
									} else {
										listBean.beginTime = jsonObject.getJSONObject("salesFeatueres").getLong("beginTime");
									}

									listBean.overseaFlag = jsonObject.getInt("overseaFlag");
									listBean.shipWay = jsonObject.getInt("shipWay");
									// Every reloaded item starts unselected, which keeps it in
									// step with the select-all reset above.
									listBean.isSeled = false;
									listBean.proQuantity = jsonObject.getInt("quantity");
									cartList.add(listBean);
								}
								groupBean.cartList = cartList;
								zhiyouCartListData.add(groupBean);
							}


						}
						// Totals, adapter and refresh indicator are updated only after the whole
						// list has been rebuilt.
						calForPriceAndNum(zhiyouCartListData);
						zhiyouCartAdapter.addList(zhiyouCartListData, type);
						zhiyouCartAdapter.notifyDataSetChanged();
						cart_body.onRefreshComplete();
					} else if (result == 400) {// 此账号已登录
						// 清除用户信息
						SharedPreferences.Editor editorlogin = getActivity().getSharedPreferences("userInfo",Context.MODE_PRIVATE).edit();
						// Clears only the user entry, so the next onCreateView treats the user as
						// logged out; the dialog button stores whichClass "buyCart" and opens
						// LoginActivity.
						editorlogin.putString("user", "");
						editorlogin.commit();
						// 重新登录弹窗
						alertDialog.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {// 重新登录成功弹窗中显示的“确定”按钮，点击后跳转到登录界面
									@Override
									public void onClick(DialogInterface arg0,int arg1) {
										// 登录后跳转SharedPreferences
										SharedPreferences afterLogin = getActivity().getSharedPreferences("afterLogin",Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = afterLogin.edit();
										editor.putString("whichClass", "buyCart");
										editor.commit();
										// 跳转到登录界面
										Intent intent = new Intent(getActivity(),LoginActivity.class);
										startActivity(intent);
									}
								}).show();
					}
				} catch (JSONException e) {
					// Parse failure: the overlay and refresh indicator are still stopped, so the
					// screen does not stay in a loading state.
					e.printStackTrace();
					cartProgress.setVisibility(View.GONE);
					cart_body.onRefreshComplete();
					UiUtils.showToast(getActivity(), "操作失败");
				}
				break;
			// Recommendation reply: builds a SearchBean list from goodInfoList and attaches a new
			// CartTradeAdapter to the grid on every successful reply.
			case trade_num:
				String dataTuijian = response_trade.toString();
				JSONObject jsonObjectTuijian;
				try {
					jsonObjectTuijian = new JSONObject(dataTuijian);
					int result = jsonObjectTuijian.optInt("result");
					if(result==0){
						List<SearchBean> searchBeanList = new ArrayList<SearchBean>();
						// Fields are read with getX, so one malformed product stops the whole list
						// and leaves the grid unchanged.
						JSONArray goodsList = jsonObjectTuijian.getJSONArray("goodInfoList");
						for (int i = 0; i < goodsList.length(); i++) {
							JSONObject goodObj = goodsList.getJSONObject(i);
							SearchBean searchBean = new SearchBean();
							searchBean.stock = goodObj.getInt("warestock1");
							searchBean.promotionTags = goodObj.getJSONArray("promotionTags");
							searchBean.goodsLabels = goodObj.getJSONArray("goodsLabels");
							searchBean.country = goodObj.getJSONObject("country");
							searchBean.dutyFreeFlag = goodObj.getInt("dutyFreeFlag");
							searchBean.overseaFlag = goodObj.getInt("overseaFlag");
							searchBean.limitBuyFlag = goodObj.getInt("limitBuyFlag");
							searchBean.originalPrice = goodObj.getDouble("originalPrice");
							searchBean.dropFlag = goodObj.getInt("b2cDropFlag");
							searchBean.tradeImg = goodObj.getString("imgpath");
							searchBean.tradeTitle = goodObj.getString("title");
							searchBean.price = goodObj.getDouble("priceB2COverseaVAT");
							// An empty or JSON-null b2cOriginalPrice is stored as "0".
							if(goodObj.getString("b2cOriginalPrice").equals("") || goodObj.isNull("b2cOriginalPrice")){
								searchBean.b2cOriginalPrice = "0";
							}else{
								searchBean.b2cOriginalPrice = goodObj.getString("b2cOriginalPrice");
							}
							// Copywriting fields fall back to 0 and "" when no system settings
							// were stored.
							searchBean.copywritingEnable = systemSetObj == null ? 0 : systemSetObj.getInt("copywritingEnable");
							searchBean.copywritingText = systemSetObj == null ? "" : systemSetObj.getString("copywritingText");
							searchBean.trade_id = goodObj.getInt("id");
							searchBean.all_message = goodObj.toString();
							searchBeanList.add(searchBean);
						}
						// A new adapter replaces any previous one, so repeated replies do not add
						// duplicates.
						CartTradeAdapter tradeAdapter = new CartTradeAdapter(getActivity(),searchBeanList);
						cart_tuijian_gridView.setAdapter(tradeAdapter);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Posted about 2 s after a hint that needs fresh data; it hides the hint and reloads
			// the cart.
			case err_need_update:
				log_err_hint.setVisibility(View.GONE);
				getCartData(userId, token, "cart");
				break;
			case err_noneed_update:
				log_err_hint.setVisibility(View.GONE);
				break;
			// Reply to changeCart or changeWay. On success a switch reply removes or reloads rows,
			// while a quantity reply patches the one item at selPositionParent/selPosition.
			case changeCart:
				String dataChange = changeCartDataResponse
						.toString();
				// Unlocked before parsing so a failed parse does not block later quantity changes.
				isChangeCartFinish = true;
				JSONObject jsonObjectChange;
				try {
					jsonObjectChange = new JSONObject(dataChange);
					int result = jsonObjectChange.optInt("result");
					if (result == 0) {
						// Switch reply: a single switch removes the row locally through
						// deleteSingleFinish, and a batch switch reloads the cart.
						if (isChangeWay) {
							isChangeWay = false;
							if (isSingleChange) {
								deleteSingleFinish(zhiyouCartListData,postAllSel, zhiyouCartAdapter);
							} else {
								getCartData(userId, token, "cart");
							}
						} else {
							// Quantity reply: updates the cart total and badge, then searches the
							// returned cart for the touched item's id.
							app.setAllCartNum(jsonObjectChange.optJSONObject("data").optInt("total"));
							((ManageFragment)getActivity()).setCartNum();
							// 直邮修改数量
							BuyCartBean cartItem = zhiyouCartListData.get(selPositionParent).cartList.get(selPosition);
							// The reply holds the whole cart, but only the bean with the matching
							// id is updated; every other row keeps its local state, including its
							// selection.
							JSONArray shoppingList = jsonObjectChange.optJSONObject("data").optJSONArray("shoppingList");
							for (int i = 0; i < shoppingList.length(); i++) {
								for (int k = 0; k < shoppingList.optJSONObject(i).optJSONArray("shoppingLists").length(); k++) {
									jsonObjectChange = shoppingList.getJSONObject(i).optJSONArray("shoppingLists").optJSONObject(k);
									JSONArray shoppingCartModel = jsonObjectChange.optJSONArray("shoppingCartModel");
									for (int j = 0; j < shoppingCartModel.length(); j++) {
										jsonObjectChange = shoppingCartModel.optJSONObject(j);
										// Compared against the id at the stored indices. Tapping
										// add on a quantity of 2 sends 3, and the bean then takes
										// whatever quantity and stock the server returns for that
										// id.
										if(jsonObjectChange.getInt("id") == zhiyouCartListData.get(selPositionParent).cartList.get(selPosition).id){
											if (jsonObjectChange.getInt("virtualFlag") == 1) {
												cartItem.stock = jsonObjectChange.getInt("virtualStock");
											} else {
												cartItem.stock = jsonObjectChange.getInt("warestock1");
											}
											// The server's quantity also goes into the dialog's
											// input field, so an open or reopened dialog shows the
											// confirmed value.
											cartItem.proQuantity = jsonObjectChange.getInt("quantity");
											cart_numIn.setText(String.valueOf(cartItem.proQuantity));
											if (cartItem.proQuantity > 1) {
												cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_control);
											} else {
												cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_con);
											}
											// Writes back the same bean; the fields above already
											// changed it in place.
											zhiyouCartListData.get(selPositionParent).cartList.set(selPosition,	cartItem);
											calForPriceAndNum(zhiyouCartListData);
											zhiyouCartAdapter.addList(zhiyouCartListData, type);
											zhiyouCartAdapter.notifyDataSetChanged();
										}
									}
								}
							}
						}
					} else if (result == 2) {
						// Each error branch shows log_err_hint at 0.9 alpha and posts a delayed
						// hide. Codes 3, 4 and 10 post err_need_update, which also reloads the
						// cart; codes 2, 6 and any other code only hide the hint.
						err_con.setText("操作失败");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message3 = new Message();
						message3.what = err_noneed_update;
						myHandler.sendMessageDelayed(message3, 2000);
					} else if (result == 3) {// 库存不足
						err_con.setText("库存不足");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message1 = new Message();
						message1.what = err_need_update;
						myHandler.sendMessageDelayed(message1, 2000);
					} else if (result == 4) {// 超过限购数量
						err_con.setText("超过限购数量");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_need_update;
						myHandler.sendMessageDelayed(message2, 2000);
					} else if (result == 10) {// 超过限购数量
						err_con.setText("超过限购数量");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_need_update;
						myHandler.sendMessageDelayed(message2, 2000);
					} else if(result == 6) {
						err_con.setText("该商品已售完");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2500);
					}else {// 显示接口返回的提示
						err_con.setText(jsonObjectChange.optString("msg"));
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2000);
					}
					// Cleared after every parsed reply, errors included, so the next quantity
					// reply is not handled as a switch.
					isChangeWay = false;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Delete reply: on success it updates the badge, then removes one row locally or
			// reloads, depending on isSingleDelete; 400 starts the re-login flow.
			case deleteCart:
				String dataDelete = "";
				JSONObject jsonObjectDelete;
				try {
					// The whole case sits inside a catch of Exception with an empty body, so any
					// failure here leaves the list as it was without a message.
					dataDelete = deleteCartResponse.toString();
					jsonObjectDelete = new JSONObject(dataDelete);
					int result = jsonObjectDelete.optInt("result");
					if (result == 0) {
						app.setAllCartNum(jsonObjectDelete.optJSONObject("data")
								.optInt("total"));
						((ManageFragment)getActivity()).setCartNum();
						// Single delete removes the item at deletePosition in group
						// selPositionParent; batch delete reloads the cart.
						if (isSingleDelete) {
							deleteSingleFinish(zhiyouCartListData,
									postAllSel, zhiyouCartAdapter);
						} else {
							getCartData(userId, token, "cart");
						}
					} else if (result == 400) {// 此账号已登录
						// 清除用户信息
						SharedPreferences.Editor editorlogin = getActivity().getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE).edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						// 重新登录弹窗
						alertDialog
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {// 重新登录成功弹窗中显示的“确定”按钮，点击后跳转到登录界面
									public void onClick(DialogInterface arg0,
											int arg1) {
										// 登录后跳转SharedPreferences
										SharedPreferences afterLogin = getActivity().getSharedPreferences(
												"afterLogin",
												Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = afterLogin
												.edit();
										editor.putString("whichClass",
												"buyCart");
										editor.commit();
										// 跳转到登录界面
										Intent intent = new Intent(
												getActivity(),
												LoginActivity.class);
										startActivity(intent);
									}
								}).show();
					}

				} catch (Exception e) {
				}

				break;
			// Collect reply: 0 shows a success toast, 400 starts the re-login flow, and other
			// codes do nothing.
			case cartCollect:
				String dataCollect = "";
				JSONObject jsonObjectCollect;
				try {
					dataCollect = collectResponse.toString();
					jsonObjectCollect = new JSONObject(dataCollect);
					int result = jsonObjectCollect.optInt("result");
					if (result == 0) {
						UiUtils.showToast(getActivity(), "添加收藏夹成功");
					} 
					else if (result == 400) {// 此账号已登录
						// 清除用户信息
						SharedPreferences.Editor editorlogin = getActivity().getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE).edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						// 重新登录弹窗
						alertDialog
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {// 重新登录成功弹窗中显示的“确定”按钮，点击后跳转到登录界面
									public void onClick(DialogInterface arg0,int arg1) {
										// 登录后跳转SharedPreferences
										SharedPreferences afterLogin = getActivity().getSharedPreferences(
												"afterLogin",Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = afterLogin.edit();
										editor.putString("whichClass",	"buyCart");
										editor.commit();
										// 跳转到登录界面
										Intent intent = new Intent(getActivity(),	LoginActivity.class);
										startActivity(intent);
									}
								}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// Check reply: 0 saves the selection and opens ConfirmOrderPost; the other codes show
			// a hint, a tip panel or the re-login dialog.
			case checkCart:
				String checkCartData = checkCartResponse.toString();
				try {
					JSONObject checkResult = new JSONObject(checkCartData);
					if (checkResult.optInt("result") == 0) {
						// The ids are rebuilt from the isSeled flags at the time the reply
						// arrives, not taken from the request URL.
						String ids = "";
						for (int i = 0; i < zhiyouCartListData.size(); i++) {
							for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
								if (zhiyouCartListData.get(i).cartList.get(j).isSeled == true) {
									ids += zhiyouCartListData.get(i).cartList.get(j).id	+ ",";
								}
							}
						}
						ids = ids.substring(0, ids.length() - 1);
						// Saved before the order screen starts; "3" is written as the ship type
						// because only the direct-mail list exists here.
						SharedPreferences.Editor editor = myCartIdPre.edit();
						editor.putString("cartIdSel", ids);
						editor.putString("cartIdSelShip", "3");  // 3为直邮类型
						editor.commit();
						Intent intent = new Intent(getActivity(),ConfirmOrderPost.class);
						// Clears any earlier coupon choice (selectCouponId and isSelectCoupon)
						// before the order screen opens.
						SharedPreferences.Editor userEditor = getActivity().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
						userEditor.putString("selectCouponId", "");
						userEditor.putBoolean("isSelectCoupon", false);
						userEditor.commit();
						startActivity(intent);
					} else if (checkResult.optInt("result") == 1) {
						// Out-of-stock result: the hint is followed by err_need_update, so the
						// cart reloads with current stock.
						err_con.setText("对不起，您挑选的商品中有已抢光或库存不足的商品");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_need_update;
						myHandler.sendMessageDelayed(message2, 2000);
					} else if (checkResult.optInt("result") == 2) {
						// Html.fromHtml renders the limit in bold red; with maxOverseaWeight 5000
						// the hint ends in "5000g".
						String overWeightText = "超重啦~选购商品已超过限定重量" + "<strong><font color='#e31436'>"
								+ systemSetObj.optInt("maxOverseaWeight") + "g</font></strong>";
						err_con.setText(Html.fromHtml(overWeightText));
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2500);
					} else if (checkResult.optInt("result") == 4) {// 超过直邮限制
						// The item limit comes from overSeaLimitNum in the stored settings.
						err_con.setText("超过直邮的限量" + systemSetObj.optInt("overSeaLimitNum")+ "件");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2000);
					} else if (checkResult.optInt("result") == 400) {// 此账号已登录
						// 清除用户信息
						SharedPreferences.Editor editorlogin = getActivity().getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE).edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						// 重新登录弹窗
						alertDialog
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {// 重新登录成功弹窗中显示的“确定”按钮，点击后跳转到登录界面
									public void onClick(DialogInterface arg0,int arg1) {
										// 登录后跳转SharedPreferences
										SharedPreferences afterLogin = getActivity().getSharedPreferences(
												"afterLogin", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = afterLogin.edit();
										editor.putString("whichClass","buyCart");
										editor.commit();
										// 跳转到登录界面
										Intent intent = new Intent(getActivity(),LoginActivity.class);
										startActivity(intent);
									}
								}).show();
					} else if (checkResult.optInt("result") == 9) {// 不在可购时间内
						err_con.setText("选择的商品中有未到抢购时间的商品");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2500);
					} else if (checkResult.optInt("result") == 10) {// 超过限购数量
						err_con.setText("选择的商品中有超过限购数量上限的商品");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2500);
					} else if (checkResult.optInt("result") == 6) {
						err_con.setText("您选择的商品中有已售完的商品");
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2500);
					}else if(checkResult.optInt("result") == 12){
						// Result 12 uses the separate check_tip panel with the server's msg; it
						// has no delayed hide and stays until close_check is tapped.
						check_text.setText(checkResult.optString("msg"));
						check_tip.setVisibility(View.VISIBLE);
					}else {// 显示接口返回的提示
						err_con.setText(checkResult.optString("msg"));
						log_err_hint.setVisibility(View.VISIBLE);
						log_err_hint.setAlpha(0.9f);
						Message message2 = new Message();
						message2.what = err_noneed_update;
						myHandler.sendMessageDelayed(message2, 2000);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Removes the item at deletePosition from group selPositionParent after a successful single
	 * delete or single switch, then recomputes select-all and totals.
	 */
	public void deleteSingleFinish(List<BuyCartBean> list, boolean allSel,CartPromotionAdapter adapter) {
		boolean isAllSel = true;
		list.get(selPositionParent).cartList.remove(deletePosition);
		// A group left with no items is removed too, so the adapter never shows an empty group
		// header.
		if (list.get(selPositionParent).cartList.size() <= 0) {
			list.remove(selPositionParent);
		}

		// Any unselected item clears isAllSel; break leaves only the inner loop, and later groups
		// cannot set the flag back to true.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).cartList.size(); j++) {
				if (list.get(i).cartList.get(j).isSeled == false) {
					isAllSel = false;
					edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
					edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
					break;
				}
			}
		}
		// Select-all is raised only when every remaining item is selected. For example, if one
		// unselected row of three is deleted and the other two are selected, both icons turn on.
		if (isAllSel) {
			edit_off_sel_all.setImageResource(R.drawable.address_gou_sel);
			edit_on_sel_all.setImageResource(R.drawable.address_gou_sel);
			postAllSel = true;
		}
		calForPriceAndNum(list);
		adapter.addList(list, type);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the cart. Passing "cart" as caller also shows the progress overlay, which is hidden
	 * when the reply arrives.
	 */
	public void getCartData(String userId, String token, String caller) {
		// A new buffer for each call means a reload never parses text left over from an earlier
		// reply.
		String getCartDataUrl = baseUrl + "/v1.2/b2c/user/shopping?userId="
				+ userId + "&token="+ token+ "&appkey=" + appkey;
		getCartDataResponse = new StringBuilder();
		UiUtils.sendHttpRequest(getCartDataUrl, getCart, "GET", getCartDataResponse, myHandler);
		// Redraws the current rows at once; the rows are replaced only when the getCart reply
		// arrives.
		zhiyouCartAdapter.notifyDataSetChanged();
		if (caller.equals("cart")) {
			cartProgress.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the new quantity and promotionId for cart item id; the changeCart case handles the
	 * reply.
	 */
	public void changeCart(String type, int id, String promotionId, String shipway, int quantity) {
		// A call made while an earlier change is still pending is dropped, not queued, so rapid
		// taps send only the first change.
		if(isChangeCartFinish) {
			isChangeCartFinish = false;
			String changeCartDataUrl = "";
			// promotionId is "-1" when numChange finds no promotionCart on the group, or whatever
			// CartPromotionSel returned.
			changeCartDataUrl = baseUrl + "/v1.2/b2c/user/shopping?userId="
					+ userId + "&id=" + id + "&quantity=" + quantity
					+ "&token=" + token + "&appkey=" + appkey 
					+ "&promotionId=" + promotionId;
			changeCartDataResponse = new StringBuilder();
			UiUtils.sendHttpRequest(changeCartDataUrl, changeCart, "POST", changeCartDataResponse, myHandler);
		}
	}

	/**
	 * Toggles the item at selPositionParent/selPosition, updates select-all, refreshes warehouse
	 * flags through warehouseSel, then redraws totals and the list.
	 */
	public void selPro(List<BuyCartBean> list, boolean allSel,CartPromotionAdapter adapter) {
		BuyCartBean dataBean =  list.get(selPositionParent).cartList.get(selPosition);
		// Selecting scans every item, and select-all turns on only if none is left unselected.
		if (dataBean.isSeled == false) {
			dataBean.isSeled = true;
			boolean isAllSel = true;
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list.get(i).cartList.size(); j++) {
					if (list.get(i).cartList.get(j).isSeled == false) {
						isAllSel = false;
						edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
						edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
						break;
					} 
				}
			}
			if (isAllSel) {
				edit_off_sel_all.setImageResource(R.drawable.address_gou_sel);
				edit_on_sel_all.setImageResource(R.drawable.address_gou_sel);
				postAllSel = true;
			}
		} else {
			// Deselecting any item always turns select-all off.
			dataBean.isSeled = false;
			edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
			edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
			postAllSel = false;
		}
		// Runs after the item flag has changed so that the group flags reflect it.
		warehouseSel();
		calForPriceAndNum(list);
		adapter.addList(list, type);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Recomputes isWarehouseSeled for runs of consecutive groups that share a warehouseName,
	 * writing the result to the first group of each run.
	 */
	private void warehouseSel() {
		String warehousename = "";
		boolean hasAllSel = true;
		int changeParentIndex = 0;
		// For names [A, A, B], where both A groups are fully selected except one item in the
		// second A group, the first A group's flag becomes false and B starts a new run at index
		// 2.
		for (int i = 0; i < zhiyouCartListData.size(); i++) {
			for (int j = 0; j <  zhiyouCartListData.get(i).cartList.size(); j++) {

				// Inside a run, any unselected item drops hasAllSel to false for the run's first
				// group.
				if (warehousename.equals( zhiyouCartListData.get(i).warehouseName)) {
					if ( zhiyouCartListData.get(i).cartList.get(j).isSeled == false) {
						hasAllSel = false;
						zhiyouCartListData.get(changeParentIndex).isWarehouseSeled = hasAllSel;
					}
				} else {
					// A new name starts a new run: its index is remembered and hasAllSel starts
					// from this first item's flag.
					warehousename =  zhiyouCartListData.get(i).warehouseName;
					changeParentIndex = i;
					hasAllSel =  zhiyouCartListData.get(i).cartList.get(j).isSeled;
				}
			}
			// Written again after each group so that a run's flag is stored even when it spans
			// only one group.
			zhiyouCartListData.get(changeParentIndex).isWarehouseSeled = hasAllSel;
		}

	}

	/** 选择取消商品 * */
	@Override
	public void click(View v) {
		// The adapter row tags give the item and group indices; both must be present and hold
		// Integers, or the cast fails.
		selPosition = (Integer) v.getTag(R.id.tag_cartPosition);
		selPositionParent = (Integer) v.getTag(R.id.tag_cartPositionParent);
		selPro(zhiyouCartListData, postAllSel, zhiyouCartAdapter);
	}

	/** 商品数量改变 * */
	public void numChange(String shipWay, List<BuyCartBean> list, int limitNum,
			String name, int changeNum) {
		// All callers here pass "3" and the oversea limit; the request itself is built in
		// changeCart.
		changeShipWay = shipWay;
		int changeId = list.get(selPositionParent).cartList.get(selPosition).id;
		// "-1" is sent when the item's group has no promotionCart.
		String promotionId = "-1";
		if( list.get(selPositionParent).promotionCart!=null){
			promotionId = list.get(selPositionParent).promotionCart.optInt("promotionId") + "";
		}
		changeCart(type, changeId, promotionId, changeShipWay, changeNum);
	}

	/** 商品数量加减 * */
	@Override
	public void cartNumChange(View v) {
		// Stores the row indices, then acts on the tag_cartOpWay value; an unknown value does
		// nothing.
		selPosition = (Integer) v.getTag(R.id.tag_cartPosition);
		selPositionParent = (Integer) v.getTag(R.id.tag_cartPositionParent);
		String editWay = (String) v.getTag(R.id.tag_cartOpWay);
		switch (editWay) {
		// Add sends the current quantity plus one right away, with no local upper limit.
		case "add":
			numChange("3", zhiyouCartListData,
					systemSetObj.optInt("overSeaLimitNum"), "海外直邮",
					zhiyouCartListData.get(selPositionParent).cartList
							.get(selPosition).proQuantity + 1);
			break;
		// Decrease is sent only above 1, so this path never asks for a quantity of 0.
		case "dec":
			if (zhiyouCartListData.get(selPositionParent).cartList
					.get(selPosition).proQuantity > 1) {
				numChange("3", zhiyouCartListData,
						systemSetObj.optInt("overSeaLimitNum"), "海外直邮",
						zhiyouCartListData.get(selPositionParent).cartList
								.get(selPosition).proQuantity - 1);
			}
			break;
		// Opens the quantity dialog prefilled with the current quantity; nothing is sent until the
		// confirm button is tapped.
		case "input":
			cart_numAlert.setVisibility(View.VISIBLE);
			cart_alert_bg.setVisibility(View.VISIBLE);
			int num = zhiyouCartListData.get(selPositionParent).cartList.get(selPosition).proQuantity;
			if (num > 1) {
				cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_control);
			} else {
				cartControllerBg.setBackgroundResource(R.drawable.detail_quantitybig_con);
			}
			cart_numIn.setText(String.valueOf(num));
			break;
		}
	}

	/** 商品左侧操作（删除） * */
	@Override
	public void cartLeftBox(View v) {
		// Tag tag_cartId selects the row action; 0 is delete, and other values do nothing.
		selPosition = (Integer) v.getTag(R.id.tag_cartPosition);
		selPositionParent = (Integer) v.getTag(R.id.tag_cartPositionParent);
		int index = (Integer) v.getTag(R.id.tag_cartId);
		BuyCartBean item = zhiyouCartListData.get(selPositionParent).cartList.get(selPosition);
		switch (index) {
		case 0:// 删除
			// deletePosition and isSingleDelete must be set before the request so the reply
			// removes this exact row.
			deletePosition = selPosition;
			isSingleDelete = true;
			delete(item, deleteCart, true);
			break;
		}
	}

	/** 选择活动 * */
	@Override
	public void changePromotion(View v){
		// Passes the item's current promotionId and its promotionTags JSON to CartPromotionSel,
		// under request code 1.
		selPosition = (Integer) v.getTag(R.id.tag_cartPosition);
		selPositionParent = (Integer) v.getTag(R.id.tag_cartPositionParent);
		String selectPromotionId = ""
				+ zhiyouCartListData.get(selPositionParent).cartList.get(
						selPosition).promotionId;
		String promotionList = zhiyouCartListData.get(selPositionParent).cartList
				.get(selPosition).promotionTags.toString();
		Intent intent = new Intent(getActivity(), CartPromotionSel.class);
		Bundle bundle = new Bundle();
		bundle.putString("selectPromotionId", selectPromotionId);
		bundle.putString("promotionList", promotionList);
		intent.putExtras(bundle);
		// selPositionParent and selPosition stay set until the result returns, and
		// onActivityResult uses them to find the item.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 with result 2 means a promotion was picked; other codes, including 2 and 3
		// from goPromotion, fall through with no action here.
		if (requestCode == 1 && resultCode == 2) {
			changeShipWay = "3";
			// The current quantity is sent unchanged, so only the item's promotion changes.
			int changeId = zhiyouCartListData.get(selPositionParent).cartList.get(selPosition).id;
			int changeNum = zhiyouCartListData.get(selPositionParent).cartList.get(selPosition).proQuantity;
			String promotionId = data.getStringExtra("promotionId");
			// Marking the request as a batch switch makes its reply reload the whole cart instead
			// of patching one row.
			isChangeWay = true;
			isSingleChange = false;
			changeCart(type, changeId, promotionId, changeShipWay, changeNum);

		}
	}

	/**
	 * Opens the screen matching the group's promotion label and passes that group's lack, zongji
	 * and promotionCart fields; a label not listed below does nothing.
	 */
	@Override
	public void goPromotion(int position, String text) {
		selPositionParent = position;
		List<BuyCartBean> list = zhiyouCartListData;
		// shipWay is "0" in every bundle sent from here.
		String shipWay = "0";
		Intent intent = null;
		Bundle bundle = null;
		// "去凑单" and "再逛逛" send promotionType "0" and differ only in type; gift labels send "1".
		switch (text) {
		case "去凑单":// 去凑单
			intent = new Intent(getActivity(), SearchResultPromotion.class);
			bundle = new Bundle();
			bundle.putString("promotionType", "0");
			bundle.putString("type", "去凑单");
			bundle.putString("shipWay", shipWay);
			bundle.putString("lack", list.get(selPositionParent).lack);
			bundle.putString("zongji", list.get(selPositionParent).zongji);
			bundle.putString("promotionId", list.get(selPositionParent).promotionCart.optString("promotionId"));
			bundle.putString("saleTagName", list.get(selPositionParent).promotionCart.optString("saleTagName"));
			bundle.putString("tagName", list.get(selPositionParent).promotionCart.optString("tagName"));
			bundle.putString("saleNumber", list.get(selPositionParent).promotionCart.optString("saleNumber"));
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		case "再逛逛":// 再逛逛
			intent = new Intent(getActivity(), SearchResultPromotion.class);
			bundle = new Bundle();
			bundle.putString("promotionType", "0");
			bundle.putString("type", "再逛逛");
			bundle.putString("shipWay", shipWay);
			bundle.putString("lack", list.get(selPositionParent).lack);
			bundle.putString("zongji", list.get(selPositionParent).zongji);
			bundle.putString("promotionId", list.get(selPositionParent).promotionCart.optString("promotionId"));
			bundle.putString("saleTagName", list.get(selPositionParent).promotionCart.optString("saleTagName"));
			bundle.putString("tagName", list.get(selPositionParent).promotionCart.optString("tagName"));
			bundle.putString("saleNumber", list.get(selPositionParent).promotionCart.optString("saleNumber"));
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		// "挑选赠品" and "已选赠品" build identical bundles, both with type "挑选赠品".
		case "挑选赠品":// 挑选赠品
			intent = new Intent(getActivity(), SearchResultPromotion.class);
			bundle = new Bundle();
			bundle.putString("promotionType", "1");
			bundle.putString("type", "挑选赠品");
			bundle.putString("shipWay", shipWay);
			bundle.putString("lack", list.get(selPositionParent).lack);
			bundle.putString("zongji", list.get(selPositionParent).zongji);
			bundle.putString("promotionId", list.get(selPositionParent).promotionCart.optString("promotionId"));
			bundle.putString("saleTagName", list.get(selPositionParent).promotionCart.optString("saleTagName"));
			bundle.putString("tagName", list.get(selPositionParent).promotionCart.optString("tagName"));
			bundle.putString("saleNumber", list.get(selPositionParent).promotionCart.optString("saleNumber"));
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		// The coupon screen gets an empty goodId and none of the group's promotion fields.
		case "去领券":// 去领券
			intent = new Intent(getActivity(), CouponPromotionSel.class);
			bundle = new Bundle();
			bundle.putString("goodId", "");
			intent.putExtras(bundle);
			startActivityForResult(intent, 3);
			// Called after startActivityForResult so the fade animations apply to this transition.
			getActivity().overridePendingTransition(R.anim.enteralpha, R.anim.exitalpha);
			break;
		case "已选赠品":// 已选赠品
			intent = new Intent(getActivity(), SearchResultPromotion.class);
			bundle = new Bundle();
			bundle.putString("promotionType", "1");
			bundle.putString("type", "挑选赠品");
			bundle.putString("shipWay", shipWay);
			bundle.putString("lack", list.get(selPositionParent).lack);
			bundle.putString("zongji", list.get(selPositionParent).zongji);
			bundle.putString("promotionId", list.get(selPositionParent).promotionCart.optString("promotionId"));
			bundle.putString("saleTagName", list.get(selPositionParent).promotionCart.optString("saleTagName"));
			bundle.putString("tagName", list.get(selPositionParent).promotionCart.optString("tagName"));
			bundle.putString("saleNumber", list.get(selPositionParent).promotionCart.optString("saleNumber"));
			intent.putExtras(bundle);
			startActivityForResult(intent, 2);
			break;
		}

	}

	/**
	 * Toggles every item in groups named warehouse to the opposite of group index's current flag,
	 * then sets select-all from the result. For groups [A unselected, B all selected], tapping A
	 * selects A's items and turns select-all on.
	 */
	@Override
	public void warehouseAllSel(int index, String warehouse) {
		boolean lackAllSel = true;
		for (int i = 0; i < zhiyouCartListData.size(); i++) {
			for (int j = 0; j < zhiyouCartListData.get(i).cartList.size(); j++) {
				if (zhiyouCartListData.get(i).warehouseName.equals(warehouse)) {
					zhiyouCartListData.get(i).cartList.get(j).isSeled = !zhiyouCartListData.get(index).isWarehouseSeled;
				} else {
					if (zhiyouCartListData.get(i).cartList.get(j).isSeled == false) {
						lackAllSel = false;
					}
				}
			}
		}
		// Reads the flag before it is flipped: true means this tap is deselecting, so select-all
		// turns off.
		if (zhiyouCartListData.get(index).isWarehouseSeled) {
			edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
			edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
			postAllSel = false;
		} else {
			// When selecting, select-all turns on only if every item outside this warehouse was
			// already selected.
			if (lackAllSel) {
				edit_off_sel_all.setImageResource(R.drawable.address_gou_sel);
				edit_on_sel_all.setImageResource(R.drawable.address_gou_sel);
				postAllSel = true;
			} else {
				edit_off_sel_all.setImageResource(R.drawable.address_gou_nor);
				edit_on_sel_all.setImageResource(R.drawable.address_gou_nor);
				postAllSel = false;
			}
		}
		// Flipped last because the loop and branch above rely on the old value; only group index's
		// flag changes, even when other groups share the name.
		zhiyouCartListData.get(index).isWarehouseSeled = !zhiyouCartListData.get(index).isWarehouseSeled;
		calForPriceAndNum(zhiyouCartListData);
		zhiyouCartAdapter.addList(zhiyouCartListData, type);
		zhiyouCartAdapter.notifyDataSetChanged();
	}

}
