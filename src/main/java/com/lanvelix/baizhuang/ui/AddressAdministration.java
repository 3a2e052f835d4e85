/*
 * Shows the signed-in user's saved addresses and, unless the screen was opened from the
 * personal-info path, sends the tapped address id back to the screen that opened it. Login state
 * is the "user" entry of the "userInfo" preferences. When that entry is empty, onCreate,
 * newAddressClick and sendHttpRequest each store "buyCart" as the after-login target and open
 * LoginActivity. onResume fetches the list on every return to the screen. sendHttpRequest reads
 * the reply on a worker thread into the shared response field and posts a message, and myHandler
 * parses it on the main thread and builds a new adapter. The "isFromPersonMessage" flag in the
 * "turnMessage" preferences decides whether tapping a row picks it.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.AddressAdapter;
import com.lanvelix.baizhuang.bean.AddressBean;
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

public class AddressAdministration extends Activity {
	private TextView title_name, addNewAddress;
	private ImageView back_btn;
	private ListView AddressView;
	// 服务端域名
	private String baseUrl;
	private String appkey;
	private String userId = "";
	private String token = "";
	/**
	 * Written by the worker thread in sendHttpRequest and read by myHandler once the message
	 * arrives; each request replaces it with a new builder.
	 */
	private StringBuilder response;
	/**
	 * Message code that links a list request to its case in myHandler; sendHttpRequest passes it
	 * through as msg.what.
	 */
	private final int address_list_num = 1;
	/**
	 * Backing list shared with the adapter. It is cleared and refilled on each successful fetch
	 * and indexed by row position when a row is tapped.
	 */
	List<AddressBean> addressBeanList = new ArrayList<AddressBean>();
	private AddressAdapter addressAdapter;
	/**
	 * Result intent reused by setResult when an address is picked.
	 */
	Intent intentOrder = new Intent();
	private LinearLayout no_address_box_all;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_administration);
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		// A logged-out user gets no view setup, so baseUrl stays null; onResume uses that null to
		// spot the return from login.
		if (user.equals("")) {
			SharedPreferences myPre_afterLogin = getSharedPreferences(
					"afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_afterLogin = myPre_afterLogin
					.edit();
			editor_afterLogin.putString("whichClass", "buyCart");
			editor_afterLogin.commit();
			Intent intent = new Intent(AddressAdministration.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);
			initial();
			setTitleName();
			addNewAddress.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					newAddressClick();
				}
			});
			back_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Ends the analytics page that onResume starts; onResume starts it only for a logged-in user.
	 */
	public void onPause() {
		super.onPause();
		TCAgent.onPageEnd(AddressAdministration.this, "地址列表");
	}

	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		if (!user.equals("") && baseUrl == null) {
			// Back from the login that onCreate sent a logged-out user to: this screen was never set
			// up, so it opens again, now for the user.
			startActivity(getIntent());
			finish();
			return;
		}
		// The list is fetched again on every resume, including the return from AddNewAddress,
		// which is how a newly added address shows up.
		if (!user.equals("")) {
			token = myPre.getString("token", "");
			userId = myPre.getString("userId", "");
			TCAgent.onPageStart(AddressAdministration.this, "地址列表");

			String url = baseUrl + "/address?userId=" + userId + "&appkey="
					+ appkey + "&token=" + token;
			sendHttpRequest(url, address_list_num, "GET");
		}
	}

	/**
	 * Clears the personal-info flag, so the next time this screen opens a tap picks the address
	 * unless the caller sets the flag again.
	 */
	protected void onDestroy() {
		super.onDestroy();
		SharedPreferences myPre_turn = getSharedPreferences("turnMessage",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor_turn = myPre_turn.edit();
		editor_turn.putBoolean("isFromPersonMessage", false);
		editor_turn.commit();

		finish();
	}

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case address_list_num:
				try {
					String data = response.toString();
					System.out.println(data);
					// 获取整个json,key和value类型，
					JSONObject jsonObject = new JSONObject(data);
					// optInt gives 0 when "result" is missing or not a number. Such a body takes
					// the success path, and a missing "addressList" then throws into the catch
					// below.
					int result = jsonObject.optInt("result");
					if (result == 0) {
						// 如果返回0，说明获取成功

						addressBeanList.clear();
						SharedPreferences sp_address = getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor_address = sp_address
								.edit();
						// Resets the "isAddNewAddress" flag in userInfo after each successful
						// load.
						editor_address.putBoolean("isAddNewAddress", false);
						editor_address.commit();

						JSONArray addressList = jsonObject
								.getJSONArray("addressList");

						// getString and getInt throw on a missing key, so one incomplete entry
						// stops the loop, leaving a partly filled list and no new adapter; the
						// catch below tells the adapter already showing the list.
						for (int i = 0; i < addressList.length(); i++) {
							JSONObject jsonObject1 = addressList
									.getJSONObject(i);
							AddressBean addressBean = new AddressBean();

							addressBean.name = jsonObject1.getString("name");
							addressBean.phone = jsonObject1.getString("phone");
							addressBean.province = jsonObject1
									.getString("province");
							addressBean.city = jsonObject1.getString("city");
							addressBean.county = jsonObject1
									.getString("county");
							addressBean.detail = jsonObject1.getString("detail");
							addressBean.postcode = jsonObject1.getString("postcode");
							addressBean.isDefault = jsonObject1.getInt("isDefault");
							addressBean.id = jsonObject1.getInt("id");
							addressBeanList.add(addressBean);
						}

						// An empty list shows no_address_box_all; the adapter is still replaced
						// below, so the list view empties too.
						if (addressBeanList.size() == 0) {
							no_address_box_all.setVisibility(View.VISIBLE);
						} else {
							no_address_box_all.setVisibility(View.GONE);
						}

						SharedPreferences myPre_turn = getSharedPreferences(
								"turnMessage", Context.MODE_PRIVATE);
						// The flag is read here for the adapter and read again when a row is
						// tapped, so the click handler sees any change made in between.
						boolean isFromPersonMessage = myPre_turn.getBoolean(
								"isFromPersonMessage", false);
						addressAdapter = new AddressAdapter(
								AddressAdministration.this, addressBeanList,
								isFromPersonMessage);
						AddressView.setAdapter(addressAdapter);
						AddressView
								.setOnItemClickListener(new OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										SharedPreferences myPre_turn = getSharedPreferences(
												"turnMessage",
												Context.MODE_PRIVATE);

										boolean isFromPersonMessage = myPre_turn
												.getBoolean(
														"isFromPersonMessage",
														false);
										// From the personal-info path a tap does nothing here.
										// Otherwise the tapped row's id goes back as a string in
										// the "data" extra with result code 2, e.g. id 17 becomes
										// "17".
										if (!isFromPersonMessage) {

											String selId = addressBeanList.get(position).id + "";
											
											intentOrder.putExtra("data", selId);
											setResult(2, intentOrder);
											SharedPreferences.Editor editor_turn = myPre_turn
													.edit();
											editor_turn.putBoolean(
													"isFromPersonMessage", false);
											editor_turn.commit();
											finish();
										}
									}
								});
					} else if (result == 400) {
						// On result 400 the stored user is cleared, so later calls that check
						// login go to LoginActivity. The dialog button opens login with "buyCart"
						// as the return target, and after login onResume fetches again.
						SharedPreferences myPre_cart = getSharedPreferences(
								"userInfo", Context.MODE_PRIVATE);
						SharedPreferences.Editor editorlogin = myPre_cart
								.edit();
						editorlogin.putString("user", "");
						editorlogin.commit();
						new AlertDialog.Builder(AddressAdministration.this)
								.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
								.setPositiveButton("重新登录",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												SharedPreferences myPre_afterLogin = getSharedPreferences(
														"afterLogin",
														Context.MODE_PRIVATE);
												SharedPreferences.Editor editor_afterLogin = myPre_afterLogin
														.edit();
												editor_afterLogin.putString(
														"whichClass", "buyCart");
												editor_afterLogin.commit();
												Intent intent = new Intent(
														AddressAdministration.this,
														LoginActivity.class);
												startActivity(intent);
											}
										}).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (addressAdapter != null) {
						addressAdapter.notifyDataSetChanged();
					}
				}
			default:
				break;
			}
		}
	};

	private void initial() {
		title_name = (TextView) findViewById(R.id.message_title_name);
		addNewAddress = (TextView) findViewById(R.id.addNewAddress);
		AddressView = (ListView) findViewById(R.id.addressView);
		// A divider height of zero hides the row separators.
		AddressView.setDividerHeight(0);
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		no_address_box_all = (LinearLayout) findViewById(R.id.no_address_box_all);
	}

	private void setTitleName() {
		title_name.setText("地址列表");
	}

	/**
	 * Login is checked again because a 400 reply may have cleared the user after the screen was
	 * set up.
	 */
	private void newAddressClick() {
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		String user = myPre.getString("user", "");
		if (user.equals("")) {
			SharedPreferences myPre_afterLogin = getSharedPreferences(
					"afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_afterLogin = myPre_afterLogin
					.edit();
			editor_afterLogin.putString("whichClass", "buyCart");
			editor_afterLogin.commit();
			Intent intent = new Intent(AddressAdministration.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			// 清空旧的省市县的信息
			SharedPreferences.Editor editor = myPre.edit();
			editor.putString("province_old", "");
			editor.putString("city_old", "");
			editor.putString("county_old", "");
			editor.commit();

			Intent intent = new Intent(this, AddNewAddress.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Starts one request on a new thread. num becomes msg.what, so it must match a case in
	 * myHandler, and way is the HTTP method. The token is read from preferences again on each
	 * call.
	 */
	public void sendHttpRequest(final String address, final int num,
			final String way) {
		SharedPreferences myPre = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		token = myPre.getString("token", "");
		String user = myPre.getString("user", "");
		if (user.equals("")) {
			SharedPreferences myPre_afterLogin = getSharedPreferences(
					"afterLogin", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor_afterLogin = myPre_afterLogin
					.edit();
			editor_afterLogin.putString("whichClass", "buyCart");
			editor_afterLogin.commit();
			Intent intent = new Intent(AddressAdministration.this,
					LoginActivity.class);
			startActivity(intent);
		} else {
			new Thread(new Runnable() {
				public void run() {
					HttpURLConnection connection = null;
					try {
						// The given address already holds a query string, so the latest token is
						// joined with "&".
						URL url = new URL(address + "&token=" + token);
						connection = (HttpURLConnection) url.openConnection();
						connection.setRequestMethod(way);
						// Connect and read each give up after 8000 ms.
						connection.setConnectTimeout(8000);
						connection.setReadTimeout(8000);
						connection.connect();
						InputStream in = connection.getInputStream();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(in, "UTF-8"));
						// A new builder for each request. Lines are joined with no separator,
						// which is fine for a JSON reply.
						response = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
						// The message is posted only after the whole body is read. On any
						// exception, a timeout included, nothing is posted and the screen keeps
						// its previous list.
						Message message = new Message();
						message.what = num;
						myHandler.sendMessage(message);
					} catch (Exception e) {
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
