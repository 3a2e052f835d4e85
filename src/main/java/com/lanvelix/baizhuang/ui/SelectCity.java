/*
 * Lists the cities of the province whose code is stored as "provinceCode" in the "userInfo"
 * preferences. initial binds the views and starts a GET to the city endpoint. sendHttpRequest
 * reads the body on a worker thread into the response field and posts a message to myHandler,
 * which parses it on the main thread and installs a CityAdapter on the list. onResume closes the
 * screen whenever the "isFinish" flag in the same preferences is true.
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
import com.lanvelix.baizhuang.adapter.CityAdapter;
import com.lanvelix.baizhuang.bean.CityBean;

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

public class SelectCity extends Activity {
    private TextView title_name;
    private ImageView back_btn;

    private ListView city_list;
    /**
     * Tags the city response and is also a case label in myHandler, which needs a constant; hence
     * it is final with a literal initializer.
     */
    private final int city_num = 1;
    private StringBuilder response;
    private String baseUrl;
    private String appkey;

    private CityAdapter cityAdapter;

    /**
     * Built during construction on the main thread, so it binds to the main looper and
     * handleMessage may touch the ListView.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case city_num:
                    try {
                        String data = response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // optInt gives 0 when "result" is absent, so a body without it is parsed
                        // as a success. Example: {"result":0,"cityList":[]} installs an adapter
                        // over an empty list.
                        if (result == 0) {
                            List<CityBean> cityBeanList = new ArrayList<CityBean>();
                            JSONArray cityList = jsonObject.getJSONArray("cityList");
                            for (int i = 0; i < cityList.length(); i++) {
                                JSONObject jsonObject1 = cityList.getJSONObject(i);
                                CityBean cityBean = new CityBean();

                                cityBean.name = jsonObject1.getString("name");
                                cityBean.code = jsonObject1.getString("code");
                                cityBean.id = jsonObject1.getInt("id");
                                cityBean.province_code = jsonObject1.getString("provinceCode");

                                cityBeanList.add(cityBean);
                            }
                            cityAdapter = new CityAdapter(SelectCity.this, cityBeanList, city_list);
                            city_list.setAdapter(cityAdapter);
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
        setContentView(R.layout.select_city);
        baseUrl = this.getResources().getString(R.string.baseurl);
        appkey = this.getResources().getString(R.string.appkey);

        initial();

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        // Checked on every resume, including the first one right after onCreate. If the flag is
        // already set, the screen closes even though its request has started.
        boolean isFnish = sp.getBoolean("isFinish", false);
        if (isFnish) {
            finish();
        }
    }

    private void initial() {
        title_name = (TextView) findViewById(R.id.message_title_name);
        title_name.setText("选择城市");
        back_btn = (ImageView) findViewById(R.id.message_back_btn);

        city_list = (ListView) findViewById(R.id.city_list);
        city_list.setDividerHeight(0);

        SharedPreferences sp = this.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String provinceCode = sp.getString("provinceCode", "");
        // An absent provinceCode is sent as an empty parameter, "provinceCode=&appkey=...".
        sendHttpRequest(this.baseUrl + "/city?provinceCode=" + provinceCode + "&appkey=" + appkey, city_num, "GET");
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
                    // Connect and read each time out after 8000 ms. Any exception, such as a
                    // timeout or an HTTP error status on getInputStream, ends the thread without
                    // posting a message, so the list stays unfilled.
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.connect();
                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    response = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    Message message = new Message();
                    // The caller's num becomes message.what; myHandler acts only on city_num.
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
