/*
 * Shows a list of saved delivery addresses and lets the user make one the default, delete one, or
 * open one for editing. getView binds each row and its click handlers. Setting a default or
 * confirming a delete calls sendHttpRequest, which runs the request on a new thread, stores the
 * body in the shared response field and posts a message code to myHandler. The handler parses
 * result, updates defaultPosition, isFirstTime or mList, and refreshes the list; result 400 clears
 * the saved user and offers a login. Clicks first record their row in pendingDefaultPosition or
 * deletePosition, because the handler reads those fields later.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.AddressBean;
import com.lanvelix.baizhuang.ui.AddNewAddress;
import com.lanvelix.baizhuang.ui.LoginActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

    /**
     * The caller's list itself, not a copy: a successful delete removes the row from that same
     * list object.
     */
    private List<AddressBean> mList;
    private LayoutInflater mInflater;
    /**
     * True until the first successful default change; while true, rows are highlighted from each
     * bean's isDefault flag.
     */
    private boolean isFirstTime;
    /**
     * Index of the highlighted row once isFirstTime is false; set to -1 when that row is deleted,
     * which leaves no row highlighted.
     */
    private int defaultPosition;
    private String baseUrl;
    private String appkey;
    private String userId = "";
    private String token = "";
    /**
     * Message codes for myHandler; being final constants, they can serve as case labels in its
     * switch.
     */
    private final int default_address_num = 1;
    private final int delete_address_num = 2;
    private int deletePosition;
    private int pendingDefaultPosition;
    /**
     * Delete-confirmation overlay from the hosting activity's layout, shared by all rows. It is
     * shown by a row's delete button and hidden by cancel, a tap on the background, or a
     * successful delete.
     */
    private LinearLayout alert_bg;
    private LinearLayout alert_box;
    private TextView ensure_delete;
    private TextView cancel_delete;
    /**
     * Empty-state view, made visible when the last address is deleted.
     */
    private LinearLayout no_address_box_all;
    private Activity activity;
    private Context mContext;
    /**
     * Body of the most recent request, written on the worker thread and read by myHandler. Each
     * request replaces it.
     */
    private StringBuilder response;
    /**
     * When true, rows show a delete button; otherwise deleting is not offered.
     */
    private boolean isFromPerson;

    /**
     * context must be an Activity, since it is cast and searched for the dialog views. The token
     * and userId are read once from the userInfo preferences, default to empty strings, and are
     * sent with every request.
     */
    public AddressAdapter(Context context, List<AddressBean> list, boolean isFromPerson) {
        mContext = context;
        baseUrl = mContext.getResources().getString(R.string.baseurl);
        appkey = mContext.getResources().getString(R.string.appkey);

        activity = (Activity) mContext;
        alert_bg = (LinearLayout) activity.findViewById(R.id.delete_address_alert);
        alert_box = (LinearLayout) activity.findViewById(R.id.delete_address_alert_box);
        ensure_delete = (TextView) activity.findViewById(R.id.ensure_clear_address);
        cancel_delete = (TextView) activity.findViewById(R.id.cancel_clear_address);
        no_address_box_all = (LinearLayout) activity.findViewById(R.id.no_address_box_all);
        this.isFromPerson = isFromPerson;
        mList = list;
        mInflater = LayoutInflater.from(context);
        SharedPreferences myPre = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        myPre.getString("user", "");
        this.token = myPre.getString("token", "");
        this.userId = myPre.getString("userId", "");
        // Starts the highlight in server-flag mode; see getView.
        isFirstTime = true;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemPosition = position;
        AddressAdapter.ViewHolder viewHolder;
        // Standard view recycling: child views are looked up once and cached in the tag; reused
        // rows are fully rebound below.
        if (convertView == null) {
            viewHolder = new AddressAdapter.ViewHolder();
            convertView = mInflater.inflate(R.layout.address_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.address_list_consignee);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.address_list_phone);
            viewHolder.address = (TextView) convertView.findViewById(R.id.address_list_address);
            viewHolder.default_text = (TextView) convertView.findViewById(R.id.address_list_defaultText);
            viewHolder.isDefaultImg = (ImageView) convertView.findViewById(R.id.address_list_img);
            viewHolder.deleteBox = (LinearLayout) convertView.findViewById(R.id.address_delete);
            viewHolder.editBox = (LinearLayout) convertView.findViewById(R.id.address_edit);
            viewHolder.isdefault_box = (LinearLayout) convertView.findViewById(R.id.isdefault_box);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressAdapter.ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(mList.get(position).name);
        viewHolder.phone.setText(mList.get(position).phone);

        // Province, city, county and detail are joined with no separator. The leading "" makes
        // this string concatenation.
        viewHolder.address.setText("" + mList.get(position).province + mList.get(position).city + mList.get(position).county + mList.get(position).detail);

        if (isFromPerson) {
            viewHolder.deleteBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteBox.setVisibility(View.GONE);
        }

        // Until a default change succeeds, each row's highlight comes from its server isDefault
        // flag. After that, only the row at defaultPosition is highlighted.
        if (isFirstTime) {
            if (mList.get(position).isDefault == 1) {
                viewHolder.default_text.setTextColor(0xffe31436);
                viewHolder.isDefaultImg.setImageResource(R.drawable.address_gou_sel);
            } else {
                viewHolder.default_text.setTextColor(0xff757575);
                viewHolder.isDefaultImg.setImageResource(R.drawable.address_gou_nor);
            }
        } else {
            if (position == defaultPosition) {
                viewHolder.default_text.setTextColor(0xffe31436);
                viewHolder.isDefaultImg.setImageResource(R.drawable.address_gou_sel);
            } else {
                viewHolder.default_text.setTextColor(0xff757575);
                viewHolder.isDefaultImg.setImageResource(R.drawable.address_gou_nor);
            }
        }


        viewHolder.isdefault_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen row is parked here. defaultPosition is updated only when the server
                // returns result 0, so a failed request leaves the highlight unchanged.
                pendingDefaultPosition = itemPosition;
                // Sent as POST with the address id, userId, appkey and token as query parameters;
                // the reply arrives as default_address_num in myHandler.
                sendHttpRequest(baseUrl + "/address/default?id=" + mList.get(itemPosition).id + "&userId=" + userId + "&appkey=" + appkey + "&token=" + token, default_address_num, "POST");
            }
        });

        viewHolder.deleteBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembered for the confirm button, which reads deletePosition when it is pressed,
                // not when it is bound.
                deletePosition = itemPosition;
                alert_bg.setVisibility(View.VISIBLE);
            }
        });

        viewHolder.editBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is reloaded here, so later requests from this adapter use the newest
                // saved token. An empty user string means nobody is logged in.
                SharedPreferences myPre = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                token = myPre.getString("token", "");
                String userString = myPre.getString("user", "");
                if("".equals(userString)){
                    // The 400 handlers below write the same buyCart marker under whichClass before
                    // opening LoginActivity.
                    SharedPreferences afterLogin = mContext.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = afterLogin.edit();
                    editor.putString("whichClass", "buyCart");
                    editor.commit();

                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else {

                    // Copies the row's fields into userInfo with isEdit set to true, for
                    // AddNewAddress to read. commit() writes synchronously, so the values are
                    // stored before the activity starts.
                    SharedPreferences.Editor editor = myPre.edit();
                    editor.putString("address_name", mList.get(itemPosition).name);
                    editor.putString("address_phone", mList.get(itemPosition).phone);
                    editor.putString("province_old", mList.get(itemPosition).province);
                    editor.putString("city_old", mList.get(itemPosition).city);
                    editor.putString("county_old", mList.get(itemPosition).county);
                    editor.putString("address_detail", mList.get(itemPosition).detail);
                    editor.putString("address_postcode", mList.get(itemPosition).postcode);
                    editor.putInt("isDefaultAddress", mList.get(itemPosition).isDefault);
                    editor.putInt("addressId", mList.get(itemPosition).id);
                    editor.putBoolean("isEdit", true);

                    editor.commit();
                    Intent intent = new Intent(mContext, AddNewAddress.class);
                    mContext.startActivity(intent);
                }

            }
        });

        // These dialog listeners are set again on every getView call, each time replacing the
        // last. Every version reads the adapter's fields at click time, so which one is active
        // makes no difference.
        alert_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_bg.setVisibility(View.GONE);
            }
        });

        // Swallow clicks on the dialog box so they don't reach the background
        alert_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        ensure_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sent as DELETE; the reply arrives as delete_address_num in myHandler.
                sendHttpRequest(baseUrl + "/address?id=" + mList.get(deletePosition).id + "&userId=" + userId + "&appkey=" + appkey + "&token=" + token, delete_address_num, "DELETE");
            }
        });

        cancel_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_bg.setVisibility(View.GONE);
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView default_text;
        private ImageView isDefaultImg;
        private LinearLayout editBox;
        private LinearLayout deleteBox;
        private LinearLayout isdefault_box;
    }

    /**
     * Runs one request on a new thread. way is the HTTP method and num is the message code posted
     * when a body has been read. Calls are not queued, so two quick requests run in parallel.
     */
    public void sendHttpRequest(final String address, final int num, final String way) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Both connecting and reading give up after 8 seconds.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();

                    // getInputStream throws for an error status, so such replies go to the catch
                    // below rather than to the handler.
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // Lines are joined without newline separators; the body is then parsed as a
                    // single JSON object.
                    response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    // Posting through myHandler moves parsing and all UI updates off this worker
                    // thread.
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


    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructed the adapter. It dispatches on msg.what; codes other than 1 and 2 are ignored.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case default_address_num:
                    try {
                        String data = response.toString();
                        System.out.println(data);
                        JSONObject retobj = new JSONObject(data);
                        // optInt yields 0 when result is missing or not a number, so such a body
                        // takes the success branch. Results other than 0 and 400 change nothing.
                        int result = retobj.optInt("result");
                        if(result==0) {
                            isFirstTime = false;
                            defaultPosition = pendingDefaultPosition;
                            // isFirstTime is now false, so drawing follows defaultPosition rather
                            // than this flag.
                            mList.get(defaultPosition).isDefault = 1;
                            notifyDataSetChanged();
                        }else if (result==400){
                            SharedPreferences myPre = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            AlertDialog dialog = builder.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        // The button marks buyCart under whichClass in afterLogin
                                        // and opens LoginActivity.
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            SharedPreferences afterLogin = mContext.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = afterLogin.edit();
                                            editor.putString("whichClass", "buyCart");
                                            editor.commit();

                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            mContext.startActivity(intent);
                                        }
                                    })
                                    .show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case delete_address_num:
                    try {
                        String data = response.toString();
                        System.out.println(data);
                        JSONObject retobj = new JSONObject(data);
                        int result = retobj.optInt("result");
                        if(result==0) {
                            // Keeps defaultPosition pointing at the same address after removal.
                            // With the default at 3, deleting row 1 makes it 2; deleting row 3
                            // makes it -1; deleting row 5 leaves it at 3. While isFirstTime is
                            // true this index is not used for drawing.
                            if (deletePosition < defaultPosition) {
                                defaultPosition--;
                            } else if (deletePosition == defaultPosition) {
                                defaultPosition = -1;
                            }
                            // Removal comes after the index adjustment, which compares positions
                            // in the list before the row is removed.
                            mList.remove(deletePosition);
                            if (mList.size() == 0) {
                                no_address_box_all.setVisibility(View.VISIBLE);
                            } else {
                                no_address_box_all.setVisibility(View.GONE);
                            }
                            alert_bg.setVisibility(View.GONE);
                            // Redraws the rows, so positions captured by click listeners match the
                            // shortened list.
                            notifyDataSetChanged();
                        }else if (result==400){
                            SharedPreferences myPre = mContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editorlogin = myPre.edit();
                            editorlogin.putString("user", "");
                            editorlogin.commit();

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            AlertDialog dialog = builder.setMessage("当前账号在其他设备登录或登录失效，请重新登录！")
                                    .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            SharedPreferences afterLogin = mContext.getSharedPreferences("afterLogin", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = afterLogin.edit();
                                            editor.putString("whichClass", "buyCart");
                                            editor.commit();

                                            Intent intent = new Intent(mContext, LoginActivity.class);
                                            mContext.startActivity(intent);
                                        }
                                    })
                                    .show();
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
}
