/*
 * Loads the full province list from the server when the screen is created and shows it in a list.
 * onCreate binds the views, wires the back icon, then calls sendHttpRequest, whose worker thread
 * stores the body in the response field and posts a message. myHandler, on the main thread, parses
 * "provinceList" into ProvinceBean objects for a ProvinceAdapter. onResume closes the screen
 * whenever "isFinish" in the "userInfo" preferences is true.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.adapter.ProvinceAdapter;
import com.lanvelix.baizhuang.bean.ProvinceBean;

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

public class SelectProvince extends Activity {
    private TextView title_name;
    private ImageView back_btn;

    private ListView province_list;
    /**
     * Serves both as message.what and as the compile-time constant that myHandler's case label
     * requires.
     */
    private final int province_num = 1;
    private StringBuilder response;
    private String baseUrl;
    private String appkey;

    private ProvinceAdapter provinceAdapter;


    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * thread are handled there.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case province_num:
                    try {
                        String data = response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // optInt returns 0 for a missing "result", so such a body counts as a
                        // success. Any non-zero value leaves the list empty.
                        if (result == 0) {
                            List<ProvinceBean> provinceBeanList = new ArrayList<ProvinceBean>();
                            JSONArray provinceList = jsonObject.getJSONArray("provinceList");
                            for (int i = 0; i < provinceList.length(); i++) {
                                JSONObject jsonObject1 = provinceList.getJSONObject(i);
                                ProvinceBean provinceBean = new ProvinceBean();
                                // The server's "name" goes into the bean's province field, not
                                // into a field called name.
                                provinceBean.province = jsonObject1.getString("name");
                                provinceBean.code = jsonObject1.getString("code");
                                provinceBean.id = jsonObject1.getInt("id");

                                provinceBeanList.add(provinceBean);
                            }
                            provinceAdapter = new ProvinceAdapter(SelectProvince.this, provinceBeanList, province_list);
                            province_list.setAdapter(provinceAdapter);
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


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_province);
        baseUrl = this.getResources().getString(R.string.baseurl);
        appkey = this.getResources().getString(R.string.appkey);

        initial();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The only query parameter is the appkey; unlike the city and county requests, no stored
        // code is sent.
        sendHttpRequest(this.baseUrl + "/province?appkey=" + appkey, province_num, "GET");

    }

    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Read on every resume, the first one included, so a flag that is already true closes the
        // screen right after its request starts.
        boolean isFnish = sp.getBoolean("isFinish", false);
        if (isFnish) {
            finish();
        }
    }

    private void initial() {
        title_name = (TextView) findViewById(R.id.message_title_name);
        title_name.setText("选择省份");
        back_btn = (ImageView) findViewById(R.id.message_back_btn);
        province_list = (ListView) findViewById(R.id.province_list);
        province_list.setDividerHeight(0);
    }

    //请求信息
    public void sendHttpRequest(final String address, final int num, final String way) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Connect and read limits are 8000 ms each. On a timeout or any other
                    // exception the thread ends without posting, and the list remains empty.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    // A new builder replaces the field before each read, and the message is sent
                    // only after the whole body is appended.
                    response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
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
