/*
 * Lets a logged-in user create a new shipping address or edit an existing one, and sends it to the
 * server. Most state passes through the "userInfo" preferences: onCreate checks the login there,
 * onResume reads the region keys and the edit-mode fields from there to fill the form, and
 * save_btn_click reads the region keys again when it builds the request. sendHttpRequest does the
 * network call on a worker thread and stores the reply body in the shared response field. It then
 * posts a message whose what code tells myHandler, on the main thread, whether to parse the reply
 * as a create or an edit.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAddress extends Activity {
	
	private TextView messageTitle;
	private ImageView isSetDefault;
	private EditText getConsignee;
	private EditText getPhoneNum;
	private EditText getDetailAddress;
	private RelativeLayout selectRegion;
	private TextView getRegion;
	private ImageView backBtn;
	private TextView save_address_btn;

	private boolean isDefault = false;
	private boolean isEidt = false;
	private String consignee;
	private String phoneNum;
	private String region;
	private String detailAdress;
	private String baseUrl;
	private String appkey;
	/**
	 * Both are filled in onResume for a logged-in user; sendHttpRequest reads the token again from
	 * preferences before each request.
	 */
	private String userId = "";
	private String token = "";
	/**
	 * Read once in initial(), before onResume resets "isEdit" to false, so it still selects the
	 * edit request after the form has been filled.
	 */
	private boolean first_time_from_edit;
	private RelativeLayout set_normal_address_box;
	/**
	 * Written by the worker thread in sendHttpRequest and read by myHandler. The message is sent
	 * only after the whole body has been appended, so the handler sees the finished text.
	 */
	private StringBuilder response;
	/**
	 * These are constant variables, which lets myHandler use them as case labels; they travel as
	 * Message.what from the request thread to the handler.
	 */
	private final int create_address_num = 1;
	private final int edit_address_num = 2;
	private boolean canSave = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_address);

		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		// With no stored user, the view lookups in initial() never run, so getRegion stays null;
		// onResume uses that to detect a return from login.
		if (user.equals("")) {
			SharedPreferences afterLogin = getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor = afterLogin.edit();
			// Records "buyCart" as the login screen's whichClass in "afterLogin" before opening
			// it; the same write appears in sendHttpRequest and in both 400 dialogs.
			editor.putString("whichClass", "buyCart");
			editor.commit();
			Intent intent = new Intent(AddNewAddress.this, LoginActivity.class);
			startActivity(intent);
		} else {
			baseUrl = getResources().getString(R.string.baseurl);
			appkey = getResources().getString(R.string.appkey);
			initial();
			setTitleName();
			isSetDefault.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setDefaultBtnClick();
				}
			});

			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			selectRegion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the selection keys and isFinish in "userInfo" before opening the
					// region picker. It does not touch the province_old, city_old and county_old
					// keys that onResume and save_btn_click read.
					SharedPreferences myPre = getSharedPreferences(
							"userInfo", 0);
					SharedPreferences.Editor editor = myPre.edit();
					editor.putString("province", "");
					editor.putString("city", "");
					editor.putString("province", "");
					editor.putBoolean("isFinish", false);
					editor.commit();
					Intent intent = new Intent(AddNewAddress.this,
							SelectProvince.class);
					startActivity(intent);
				}
			});

			save_address_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save_btn_click();
				}
			});
		}
	}

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "添加地址");
    }

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String user = myPre.getString("user", "");
		if (!user.equals("") && getRegion == null) {
			// Back from the login that onCreate sent a logged-out user to: this screen was never set
			// up, so it opens again, now for the user.
			startActivity(getIntent());
			finish();
			return;
		}
		// Skipped when logged out, so a screen left on the login path does no form work here.
		if (!user.equals("")) {
            token = myPre.getString("token", "");
            userId = myPre.getString("userId", "");
            TCAgent.onPageStart(this, "添加地址");
			boolean isFinish = myPre.getBoolean("isFinish", false);
			isEidt = myPre.getBoolean("isEdit", false);
			String province_old = myPre.getString("province_old", "");
			String city_old = myPre.getString("city_old", "");
			String county_old = myPre.getString("county_old", "");
			// Joined with no separator; the same string is shown when county_old is non-empty.
			String address_select = province_old + city_old + county_old;
			SharedPreferences.Editor editor = myPre.edit();
			if (isEidt) {
				String name_old = myPre.getString("address_name", "");
				String phone_old = myPre.getString("address_phone", "");
				province_old = myPre.getString("province_old", "");
				city_old = myPre.getString("city_old", "");
				county_old = myPre.getString("county_old", "");
				String detail_old = myPre.getString("address_detail", "");
				String address_postcode = myPre.getString("address_postcode", "");
				// Both default to -1 when the key is missing, which the check below treats as not
				// default.
				int isDefaultAddress = myPre.getInt("isDefaultAddress", -1);
				int addressId = myPre.getInt("addressId", -1);

				// An address that is already the default opens with the switch on and
				// set_normal_address_box hidden. Otherwise the switch starts off and the box stays
				// visible.
				if (isDefaultAddress == 1) {
					isSetDefault.setImageResource(R.drawable.swich_on);
					isDefault = true;
					set_normal_address_box.setVisibility(View.GONE);
				} else {
					isSetDefault.setImageResource(R.drawable.swich_off);
					isDefault = false;
					set_normal_address_box.setVisibility(View.VISIBLE);
				}

				getConsignee.setText(name_old);
				getPhoneNum.setText(phone_old);
				getRegion.setText(province_old + city_old + county_old);
				getRegion.setTextColor(0xFF333333);
				getDetailAddress.setText(detail_old);

				// Cleared so that the next resume, for example coming back from the region picker,
				// takes the branches below and refreshes only the region text instead of
				// overwriting what the user typed.
				editor.putBoolean("isEdit", false);

			} else if (!county_old.equals("")) {
				getRegion.setText(address_select);
				getRegion.setTextColor(0xFF333333);
				editor.putBoolean("isFinish", false);
			} else {
				getRegion.setText("请选择完整地区信息");
				getRegion.setTextColor(0xFFA8A8A8);
			}
			editor.commit();
		}
	}

	// 初始化组件
	private void initial() {
	    messageTitle = (TextView)findViewById(R.id.message_title_name);
		isSetDefault = (ImageView) findViewById(R.id.setDefault);
		getConsignee = (EditText) findViewById(R.id.setConsignee);
		getPhoneNum = (EditText) findViewById(R.id.setPhoneNum);
		getRegion = (TextView) findViewById(R.id.setRegion);
		getDetailAddress = (EditText) findViewById(R.id.setDetailAddress);
		selectRegion = (RelativeLayout) findViewById(R.id.selectRegion);
		backBtn = (ImageView) findViewById(R.id.message_back_btn);
		save_address_btn = (TextView) findViewById(R.id.save_address_btn);
		set_normal_address_box = (RelativeLayout) findViewById(R.id.set_normal_address_box);
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		first_time_from_edit = myPre.getBoolean("isEdit", false);
		SharedPreferences.Editor editor = myPre.edit();
		// Resets isFinish each time the form is set up.
		editor.putBoolean("isFinish", false);
		editor.commit();
		String user = myPre.getString("user", "");
		// Returning true marks every editor action as handled, so the keyboard's action key on the
		// detail field causes no default focus change or dismissal.
		getDetailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				return true;
			}
		});
	}

	// 设置标题
	private void setTitleName() {
		messageTitle.setText("添加地址");
	}

	// 点击设置默认地址按钮
	private void setDefaultBtnClick() {
		// Only the image and isDefault change here; save_btn_click turns isDefault into the
		// isDefault=1 or 0 query value.
		if (!isDefault) {
			isSetDefault.setImageResource(R.drawable.swich_on);
			// 设置默认地址
			isDefault = true;

		} else {
			isSetDefault.setImageResource(R.drawable.swich_off);
			// 设置取消默认地址
			isDefault = false;
		}
	}

	// 点击保存按钮
	private void save_btn_click() {
		// Guards against double submission. It is cleared before validation and set back to true
		// on each validation failure, on the login redirect, on a failed request and on any
		// non-zero reply. On success the activity finishes, so it never needs resetting.
		if (canSave) {
		    canSave = false;
			SharedPreferences myPre = getSharedPreferences("userInfo", 0);
			SharedPreferences.Editor editor = myPre.edit();
			int isdefault = 0;
			// True means the form was opened to edit: that path sends POST with the stored
			// addressId (-1 if missing). Otherwise a PUT without an id creates the address.
			if (first_time_from_edit) {
				String name = getConsignee.getText().toString();
				String phone = getPhoneNum.getText().toString();
				String detail = getDetailAddress.getText().toString();
				// The region comes from the stored _old keys, not from getRegion's text, so a
				// placeholder label cannot be submitted as a region.
				String province = myPre.getString("province_old", "");
				String city = myPre.getString("city_old", "");
				String county = myPre.getString("county_old", "");
				String postcode = "";
				int address_id = myPre.getInt("addressId", -1);
				String token = myPre.getString("token", "");
				if (isDefault) {
					isdefault = 1;
				}
				// Checks run in a fixed order (name, phone, county, detail), and only the first
				// failure is shown as a toast.
				if (name.equals("")) {
					UiUtils.showToast(this, "请输入收货人");
					canSave = true;
				} else if (!verifyPhone(phone)) {
					UiUtils.showToast(this, "请输入正确的手机号码");
					canSave = true;
				} else if (county.equals("")) {
					UiUtils.showToast(this, "请选择地区");
					canSave = true;
				} else if (detail.equals("")) {
					UiUtils.showToast(this, "请输入详细地址");
					canSave = true;
				} else {
					try {
						// 编辑地址
						sendHttpRequest(baseUrl + "/address?name="
								+ URLEncoder.encode(name.replace(" ", ""), "UTF-8")+ "&phoneNum="
								+ phone + "&province="
								+ URLEncoder.encode(province, "UTF-8") + "&city="
								+ URLEncoder.encode(city, "UTF-8") + "&county="
								+ URLEncoder.encode(county, "UTF-8") + "&detail="
								+ URLEncoder.encode(detail, "UTF-8") + "&postcode="
								+ postcode
								+ "&isDefault=" + isdefault
								+ "&userId=" + userId + "&appkey=" + appkey
								+ "&id=" + address_id,
								edit_address_num,"POST");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Same validation and encoding as the edit path; the only differences are the
				// request code, the PUT method and the absence of an id.
				String name = getConsignee.getText().toString();
				String phone = getPhoneNum.getText().toString();
				String province = myPre.getString("province_old", "");
				String city = myPre.getString("city_old", "");
				String county = myPre.getString("county_old", "");
				String detail = getDetailAddress.getText().toString();
				String postcode = "";
				String token = myPre.getString("token", "");
				if (isDefault) {
					isdefault = 1;
				}
				if (name.equals("")) {
					UiUtils.showToast(this, "请输入收货人");
					canSave = true;
				} else if (!verifyPhone(phone)) {
					UiUtils.showToast(this, "请输入正确的手机号码");
					canSave = true;
				} else if (county.equals("")) {
					UiUtils.showToast(this, "请选择地区");
					canSave = true;
				} else if (detail.equals("")) {
					UiUtils.showToast(this, "请输入详细地址");
					canSave = true;
				} else {
					try {
						// 创建地址
						sendHttpRequest(baseUrl + "/address?name="
								+ URLEncoder.encode(name.replace(" ", ""), "UTF-8")
								+ "&phoneNum=" + phone + "&province="
								+ URLEncoder.encode(province, "UTF-8") + "&city="
								+ URLEncoder.encode(city, "UTF-8") + "&county="
								+ URLEncoder.encode(county, "UTF-8") + "&detail="
								+ URLEncoder.encode(detail, "UTF-8") + "&postcode="
								+ postcode + "&isDefault=" + isdefault
								+ "&userId=" + userId + "&appkey=" + appkey,
								create_address_num,"PUT");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 验证手机号码是否合法
	private boolean verifyPhone(String phone_num) {
		// matches() must cover the whole input, so this accepts exactly 11 digits starting with 1.
		// For example, "12345678901" passes, while a 10-digit string or a leading 2 fails.
		String regEx = "1[0-9][0-9]{9,9}";
		Pattern pattern = Pattern.compile(regEx);
		Matcher matcher = pattern.matcher(phone_num);
		boolean rs = matcher.matches();
		System.out.println(rs);
		return rs;
	}

	// 发送地址请求
	public void sendHttpRequest(final String address, final int num,final String way) {
	    // Checks the login again at send time. A logged-out user is sent to login, and saving is
	    // re-enabled so that a later attempt can proceed.
	    SharedPreferences myPre = getSharedPreferences("userInfo", 0);
	    token = myPre.getString("token", "");
        String user = myPre.getString("user", "");
        if (user.equals("")) {
            SharedPreferences afterLogin = getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = afterLogin.edit();
            editor.putString("whichClass", "buyCart");
            editor.commit();
            Intent intent = new Intent(AddNewAddress.this, LoginActivity.class);
            startActivity(intent);
            canSave = true;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    try {
                        // The token is added as the last query parameter, after all the fields
                        // that save_btn_click encoded.
                        URL url = new URL(address + "&token=" + token);
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod(way);
                        // Both the connect and the read give up after 8000 ms (8 seconds). Any
                        // exception re-enables saving and shows a message on the main thread.
                        connection.setConnectTimeout(8000);
                        connection.setReadTimeout(8000);
                        connection.connect();
                        // HttpURLConnection throws from getInputStream for error status codes, so
                        // an HTTP failure lands in the catch block below rather than being parsed.
                        InputStream in = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(in, "UTF-8"));
                        response = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so a multi-line reply is joined into one
                        // string before JSON parsing.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        Message message = new Message();
                        message.what = num;
                        myHandler.sendMessage(message);
                    } catch (Exception e) {
                        // myHandler is created in a field initializer on the main thread, so this
                        // runnable may safely touch canSave and show a toast.
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                canSave = true;
                                UiUtils.showToast(AddNewAddress.this, "保存失败，请稍后重试");
                            }
                        });
                    } finally {
                        // Runs on success and on failure, so the connection is released either
                        // way.
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
            }).start();
        }
	}

	/**
	 * Runs on the main thread. msg.what is create_address_num or edit_address_num.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
	           SharedPreferences myPre;
	           SharedPreferences.Editor editor;
			switch (msg.what) {
			// optInt yields 0 when "result" is missing or not numeric, so such a reply takes the
			// success branch.
			case create_address_num: //创建地址
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
    				if (result == 0) {//成功
                        myPre = getSharedPreferences("userInfo", 0);
                        editor = myPre.edit();
                        // Marks in "userInfo" that an address was saved, before this screen
                        // closes.
                        editor.putBoolean("isAddNewAddress", true);
                        editor.commit();
    					Intent intent = new Intent();
    					intent.putExtra("data", "");
    					// Returns result code 3 with an empty "data" extra to the caller before
    					// finishing.
    					setResult(3, intent);
    					finish();
    				} else if (result == 400) {
    				    canSave = true;
                        myPre = getSharedPreferences("userInfo", 0);
                        editor = myPre.edit();
                        editor.putString("user", "");
                        editor.commit();
                        new AlertDialog.Builder(AddNewAddress.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
                            .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    SharedPreferences afterLogin = getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = afterLogin.edit();
                                    editor.putString("whichClass", "buyCart");
                                    editor.commit();
                                    Intent intent = new Intent(AddNewAddress.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                    } else {
                        canSave = true;
                        UiUtils.showToast(AddNewAddress.this, "保存失败，请稍后重试");
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Mirrors the create case, except that success shows a toast and finishes without
			// setting a result.
			case edit_address_num: //编辑地址
				try {
					String data = response.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					if (result == 0) {//成功
						myPre = getSharedPreferences("userInfo", 0);
						editor = myPre.edit();
                        editor.putBoolean("isAddNewAddress", true);
                        editor.commit();
						UiUtils.showToast(AddNewAddress.this, "编辑成功");
						finish();
					} else if (result == 400) {
                        // Handled the same way as in the create case: saving is re-enabled, the
                        // user is cleared and the login dialog is shown.
                        canSave = true;
                        myPre = getSharedPreferences("userInfo", 0);
					    editor = myPre.edit();
                        editor.putString("user", "");
				        editor.commit();
                        new AlertDialog.Builder(AddNewAddress.this).setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
						    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
	                            @Override
	                            public void onClick(DialogInterface arg0, int arg1) {
	                                SharedPreferences afterLogin = getSharedPreferences("afterLogin", Activity.MODE_PRIVATE);
	                                SharedPreferences.Editor editor = afterLogin.edit();
	                                editor.putString("whichClass", "buyCart");
				                    editor.commit();
	                                Intent intent = new Intent(AddNewAddress.this, LoginActivity.class);
	                                startActivity(intent);
	                            }
	                        })
						    .show();
					} else {
						canSave = true;
						UiUtils.showToast(AddNewAddress.this, "保存失败，请稍后重试");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
}
