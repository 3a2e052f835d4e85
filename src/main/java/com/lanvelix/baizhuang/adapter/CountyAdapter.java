/*
 * Lists counties as tappable rows. Tapping one writes the chosen county and a snapshot of the
 * province and city into the "userInfo" preferences, then closes the screen. The click handler
 * casts the context to Activity, so the adapter must be created with an Activity.
 */
package com.lanvelix.baizhuang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CountyBean;

import java.util.List;

public class CountyAdapter extends BaseAdapter {
    Context context;
    private List<CountyBean> mList;// 数据
    private LayoutInflater mInflater;// 布局装载器对象
    private String baseUrl;
    public CountyAdapter(Context context,
                         List<CountyBean> data,
                         ListView mListView) {
        this.context = context;
        // Reads the base url string resource once when the adapter is built.
        this.baseUrl = context.getResources().getString(R.string.baseurl);
        this.mList = data;
        mInflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        // A final copy of the position, which the click listener below captures.
        final int itemPosition = position;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.county_item, null);
            viewHolder.county_text = (TextView) convertView.findViewById(R.id.county_text);
            viewHolder.county_item = (RelativeLayout) convertView.findViewById(R.id.county_item_id);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.county_text.setText(mList.get(position).name);
        // The listener is set again on every bind, so a recycled row always acts on the county it
        // currently shows.
        viewHolder.county_item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences myPre = context.getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPre.edit();
                editor.putString("countyCode", mList.get(itemPosition).code);
                editor.putString("county", mList.get(itemPosition).name);
                // The "_old" keys copy the province and city already stored, each defaulting to ""
                // when absent, plus the county just chosen.
                editor.putString("province_old",myPre.getString("province",""));
                editor.putString("city_old",myPre.getString("city",""));
                editor.putString("county_old",mList.get(itemPosition).name);
                // Sets isFinish to true so later readers of "userInfo" can see that a county was
                // picked.
                editor.putBoolean("isFinish",true);
                // commit writes synchronously, so the values are stored before the activity
                // finishes.
                editor.commit();


                // The cast throws ClassCastException if the adapter was built with a context that
                // is not an Activity.
                Activity activity = (Activity) context;
                activity.finish();

            }
        });
        return convertView;
    }

    /**
     * Row view cache: the name text and the clickable row container.
     */
    private static class ViewHolder {
        public TextView county_text;
        public RelativeLayout county_item;
    }

    private boolean isFirstTime;
    private int userId = -1;
    private String token = "";
    private StringBuilder response;
    private final int default_realname_num = 1;
    private int wait_change_num;
    private int change_num;
}
