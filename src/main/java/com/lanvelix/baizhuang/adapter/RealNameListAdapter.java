/*
 * Shows a list of real-name entries (name, card number, default marker) and lets each row be made
 * the default, deleted after a confirmation overlay, or edited in RealNameTestify. Taps build a
 * request URL and call sendHttpRequest, which runs HttpURLConnection on a new thread, stores the
 * body in the shared response field, and sends a message code to myHandler. The handler parses the
 * JSON "result" on the handler's thread and updates the list, defaultPosition and the overlay.
 * isFirstTime decides the marker's source: the beans' is_default until the first successful
 * change, then defaultPosition.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.RealNameBean;
import com.lanvelix.baizhuang.ui.RealNameTestify;
import com.lanvelix.baizhuang.utils.UiUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameListAdapter extends BaseAdapter {

	private List<RealNameBean> mList;
	Context context;
	private LayoutInflater mInflater;
	/**
	 * Holds the body of the most recent request; the worker thread writes it and myHandler reads
	 * it after the message arrives.
	 */
	private StringBuilder response;
	
	/**
	 * Stays -1 when the stored user JSON cannot be parsed or has no "id", and is then sent as
	 * userId=-1.
	 */
	private int userId = -1;
	private String token = "";
	private String baseUrl;
	private String appkey;
	private Activity activity;
	private LinearLayout alert_bg;
	private LinearLayout alert_box;
	private TextView ensure_delete;
	private TextView cancel_delete;
	
	/**
	 * Meaningful only once isFirstTime is false; -1 means no row is shown as default.
	 */
	private int defaultPosition;
	private int pendingDefaultPosition;
	/**
	 * Set when a row's delete box is tapped; read both when the user confirms and when the delete
	 * succeeds.
	 */
	private int deletePosition;
	//是否第一次
	private boolean isFirstTime;
	/**
	 * Message codes passed as msg.what; sendHttpRequest also uses them to pick the failure toast.
	 */
	private final int default_realname_num = 1;
	private final int delete_realname_num = 2;
	
	public RealNameListAdapter(Context context, List<RealNameBean> list,
			ListView listview) {
		super();
		
		this.context = context;
		baseUrl = context.getResources().getString(R.string.baseurl);	
		appkey = context.getResources().getString(R.string.appkey);
		
		// The context must be an Activity whose layout already holds the delete overlay views,
		// since they are looked up here rather than in the row layout.
		activity= (Activity) context;
		alert_bg = (LinearLayout) activity.findViewById(R.id.delete_name_alert);
		alert_box = (LinearLayout) activity.findViewById(R.id.delete_name_alert_box);
		ensure_delete = (TextView) activity.findViewById(R.id.ensure_clear_address);
		cancel_delete = (TextView) activity.findViewById(R.id.cancel_clear_address);
		
		
		mList = list;
		mInflater = LayoutInflater.from(context);
		
		// "user" is stored as a JSON string; the empty default makes new JSONObject throw, leaving
		// userId at -1.
		SharedPreferences myPre =context.getSharedPreferences("userInfo", context.MODE_PRIVATE);
		String user =  myPre.getString("user", "");
		token = myPre.getString("token", "");
		JSONObject userObject;
		try {
			userObject = new JSONObject(user);
			userId = userObject.getInt("id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//全局变量，是否第一次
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
		
		ViewHolder viewHolder;
		if (convertView == null) {			
			viewHolder = new ViewHolder();			
			convertView = mInflater.inflate(
					R.layout.real_name_list_item, null);
			
			viewHolder.name = (TextView) convertView.findViewById(R.id.real_name_text);
			viewHolder.card_num = (TextView) convertView.findViewById(R.id.card_num_text);
			viewHolder.is_default = (TextView) convertView.findViewById(R.id.real_name_default_text);
			viewHolder.is_default_img = (ImageView) convertView.findViewById(R.id.real_name_default_img);
			viewHolder.default_box = (LinearLayout) convertView.findViewById(R.id.real_name_default_box);
			viewHolder.realname_item = (LinearLayout) convertView.findViewById(R.id.realname_item);
			viewHolder.clear_box = (LinearLayout) convertView.findViewById(R.id.real_name_clear_box);
			viewHolder.edit_box = (LinearLayout) convertView.findViewById(R.id.real_name_edit_box);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		//如果是第一次
		if (isFirstTime) {
			if (mList.get(position).is_default == 1) {
				viewHolder.is_default.setTextColor(0xffe31436);
				viewHolder.is_default_img.setImageResource(R.drawable.address_gou_sel);
			}else{
				viewHolder.is_default.setTextColor(0xff757575);
				viewHolder.is_default_img.setImageResource(R.drawable.address_gou_nor);
			}
		} else {
			if (position == defaultPosition) {
				viewHolder.is_default.setTextColor(0xffe31436);
				viewHolder.is_default_img.setImageResource(R.drawable.address_gou_sel);
			}else{
				viewHolder.is_default.setTextColor(0xff757575);
				viewHolder.is_default_img.setImageResource(R.drawable.address_gou_nor);
			}
		}
		
		
		// The delete box is shown only when the "isFromPersonMessage" flag in "turnMessage" is
		// true.
		SharedPreferences turnMessagePre = context.getSharedPreferences("turnMessage",context.MODE_PRIVATE);
		boolean isFromPersonMessage = turnMessagePre.getBoolean("isFromPersonMessage", false);
		if (!isFromPersonMessage) {
			viewHolder.clear_box.setVisibility(View.GONE);;
		}
		
		viewHolder.name.setText(mList.get(position).name);
		viewHolder.card_num.setText(mList.get(position).card_num);
		
		//设置为默认
		viewHolder.default_box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Remember which row was requested; defaultPosition takes this value only after the
				// server reports result 0.
				pendingDefaultPosition = itemPosition;
				// Sends the entry id, user id, appkey and token as query parameters with POST; the
				// result is handled under default_realname_num.
				sendHttpRequest(baseUrl+"/user/auth?id="+mList.get(itemPosition).real_name_id+"&userId="+userId+"&appkey="+appkey+"&token="+token, default_realname_num, "POST");
			}
		});
		
		//删除真实姓名
		viewHolder.clear_box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deletePosition = itemPosition;
				alert_bg.setVisibility(View.VISIBLE);
			}
		});
		
		viewHolder.edit_box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RealNameTestify.class);
				intent.putExtra("info_data", mList.get(itemPosition).real_name_allInfo);
				context.startActivity(intent);
			}
		});
		
		// These overlay listeners are shared by all rows and reassigned on every bind, which works
		// because confirm reads deletePosition rather than a captured row.
		alert_bg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert_bg.setVisibility(View.GONE);
			}
		});
		
		// An empty listener makes the box consume its own taps, so they do not reach alert_bg and
		// close the overlay.
		alert_box.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		ensure_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// deletePosition is read when the user confirms, so it refers to the last row whose
				// delete box was tapped.
				sendHttpRequest(baseUrl+"/user/auth?id="+mList.get(deletePosition).real_name_id+"&userId="+userId+"&appkey="+appkey+"&token="+token, delete_realname_num, "DELETE");
			}
		});
		
		cancel_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alert_bg.setVisibility(View.GONE);
			}
		});
		
		// Tapping the whole row sets the default only when the flag is false; on success the
		// handler then returns to the caller.
		viewHolder.realname_item.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences turnMessagePre = context.getSharedPreferences("turnMessage",context.MODE_PRIVATE);
				boolean isFromPersonMessage = turnMessagePre.getBoolean("isFromPersonMessage", false);
				if (!isFromPersonMessage) {
					pendingDefaultPosition = itemPosition;
					sendHttpRequest(baseUrl+"/user/auth?id="+mList.get(itemPosition).real_name_id+"&userId="+userId+"&appkey="+appkey+"&token="+token, default_realname_num, "POST");
				}
			}
		});
		
		return convertView;
	}
	
	private static class ViewHolder {
		
		public TextView name;
		public TextView card_num;
		public TextView is_default;
		public ImageView is_default_img;
		public LinearLayout default_box;
		
		public LinearLayout realname_item;
		public LinearLayout clear_box;
		public LinearLayout edit_box;
		
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the thread that constructs the adapter
	 * and runs handleMessage there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {					
			switch (msg.what) {
			
				case default_realname_num:
					JSONObject result;
					int result_num;
					try {
						String data = response.toString();
						result = new JSONObject(data);
						// optInt yields 0 when "result" is absent or not numeric, so such a body
						// is treated as success.
						result_num = result.optInt("result");
						if (result_num == 0) {
							isFirstTime = false;
							defaultPosition = pendingDefaultPosition;
							notifyDataSetChanged();
							
							SharedPreferences myPre =context.getSharedPreferences("turnMessage", context.MODE_PRIVATE);
							boolean isFromPersonMessage = myPre.getBoolean("isFromPersonMessage", false);
							// When the flag is false the activity returns result code 5 with an
							// empty "data" extra, writes the flag back as false and closes.
							if (!isFromPersonMessage) {
								Intent intent = new Intent();
								intent.putExtra("data", "");
								((Activity) context).setResult(5, intent);
								Editor editor = myPre.edit();
								editor.putBoolean("isFromPersonMessage", false);
								editor.commit();	
								((Activity) context).finish();
							}
						}else{
							UiUtils.showToast(context, "修改失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case delete_realname_num:
					try {
						String data = response.toString();
						System.out.println(data);
						result = new JSONObject(data);
						result_num = result.optInt("result");
						if (result_num == 0) {
							// Before the first change, defaultPosition is rebuilt from the beans;
							// if several have is_default 1, the last one wins, e.g. flags 0,1,1
							// give 2.
							if (isFirstTime) {
								defaultPosition = -1;
								for (int i = 0; i < mList.size(); i++) {
									if (mList.get(i).is_default == 1) {
										defaultPosition = i;
									}
								}
							}
							isFirstTime = false;
							// Removing by index shifts later rows down, so defaultPosition is moved
							// with them.
							if (deletePosition < defaultPosition) {
								// Example: with row 3 as default, deleting row 1 makes the default
								// row 2.
								defaultPosition--;
							} else if (deletePosition == defaultPosition) {
								defaultPosition = -1;
							}
							// The row is removed only after the server reports success, so a
							// failed delete leaves the list unchanged.
							mList.remove(deletePosition);
							notifyDataSetChanged();
							alert_bg.setVisibility(View.GONE);
						}else{
							UiUtils.showToast(context, "删除失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				default:
					break;
			}
		}
	};
	
	/**
	 * Each call starts a new thread and uses 8-second connect and read timeouts. On success it
	 * posts a message whose what is num; on any exception, including HttpURLConnection's
	 * IOException for an error status, it posts a failure toast through myHandler.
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
					connection.setConnectTimeout(8000);
					connection.setReadTimeout(8000);
					connection.connect();
					
					InputStream in = connection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
					// A fresh builder per request; readLine drops line breaks, so the lines are
					// joined with nothing between them.
					response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}										
					
					Message message = new Message();
					message.what = num;
					myHandler.sendMessage(message);
						
				} catch (Exception e) {
					e.printStackTrace();
					myHandler.post(new Runnable() {
						@Override
						public void run() {
							UiUtils.showToast(context, num == delete_realname_num ? "删除失败！" : "修改失败！");
						}
					});
				} finally {
					// Runs on both paths so the connection is released even after a failed read.
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
	
}
