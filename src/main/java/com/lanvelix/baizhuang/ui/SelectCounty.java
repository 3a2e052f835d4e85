/*
 * Lists the counties of the city whose code is stored as "cityCode" in the "userInfo" preferences.
 * initial binds the views and issues a GET to the county endpoint. The worker thread started by
 * sendHttpRequest collects the body into the response field and posts a message. myHandler then
 * parses "countyList" on the main thread into CountyBean objects for a CountyAdapter. Unlike the
 * city and province screens, onResume here checks no finish flag.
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
import com.lanvelix.baizhuang.adapter.CountyAdapter;
import com.lanvelix.baizhuang.bean.CountyBean;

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

public class SelectCounty extends Activity {

    private TextView title_name;
    private ImageView back_btn;

    private ListView county_list;
    /**
     * Used both as message.what and as the constant case label in myHandler; the default branch
     * ignores any other code.
     */
    private final int county_num = 1;
    /**
     * The worker thread replaces this with a fresh builder per request and fills it before the
     * message is posted, so myHandler reads a complete body.
     */
    private StringBuilder response;
    private String baseUrl;
    private String appkey;

    private CountyAdapter countyAdapter;

    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case county_num:
                    try {
                        String data = response.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        int result = jsonObject.optInt("result");
                        // Only a result of 0 fills the list. A missing "result" also reads as 0
                        // through optInt, while any other value leaves the list without an
                        // adapter.
                        if (result == 0) {
                            List<CountyBean> countyBeanList = new ArrayList<CountyBean>();
                            JSONArray countyList = jsonObject.getJSONArray("countyList");
                            for (int i = 0; i < countyList.length(); i++) {
                                JSONObject jsonObject1 = countyList.getJSONObject(i);
                                CountyBean countyBean = new CountyBean();

                                countyBean.name = jsonObject1.getString("name");
                                countyBean.code = jsonObject1.getString("code");
                                countyBean.id = jsonObject1.getInt("id");

                                countyBeanList.add(countyBean);
                            }
                            countyAdapter = new CountyAdapter(SelectCounty.this, countyBeanList, county_list);
                            county_list.setAdapter(countyAdapter);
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
        setContentView(R.layout.select_county);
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

    /**
     * Adds nothing to the base behaviour, so the screen stays open on resume whatever the stored
     * flags.
     */
    protected void onResume() {
        super.onResume();

    }


    private void initial() {
        title_name = (TextView) findViewById(R.id.message_title_name);
        title_name.setText("选择地区");

        back_btn = (ImageView) findViewById(R.id.message_back_btn);
        county_list = (ListView) findViewById(R.id.county_list);
        county_list.setDividerHeight(0);

        SharedPreferences sp = this.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        String cityCode = sp.getString("cityCode", "");
        // A missing cityCode yields an empty "cityCode=" parameter, and the request still goes
        // out.
        sendHttpRequest(this.baseUrl + "/county?cityCode=" + cityCode + "&appkey=" + this.appkey, county_num, "GET");
    }

    //请求信息
    public void sendHttpRequest(final String address, final int num, final String way) {
        // Each call starts its own thread, since network access on the main thread is not allowed.
        // The result reaches the UI only through myHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(address);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(way);
                    // Both limits are 8000 ms. A timeout, bad URL or error status throws, the
                    // catch ends the run with no message, and finally still disconnects.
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
