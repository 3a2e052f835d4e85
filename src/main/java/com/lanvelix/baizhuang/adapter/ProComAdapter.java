/*
 * Supplies the rows of a list of product comments. Each row shows the commenter's avatar, name,
 * text, a star rating and the first attached image, read from a list of comment beans. getView
 * reuses recycled rows through a ViewHolder stored as the view's tag. A click on any row opens the
 * comment screen for the one product id given to the constructor.
 */
package com.lanvelix.baizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.CommentListBean;
import com.lanvelix.baizhuang.ui.CommentCenter;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProComAdapter extends BaseAdapter {
    int layoutId;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<CommentListBean> mList;
    public static  String[] URLS;
    private  String proId;
    public ProComAdapter(Context mContext, List<CommentListBean>  proList, String proId) {
        this.mContext = mContext;
        this.proId=proId;

        // The caller's list is kept as is, and getCount, getItem and getView read it directly on
        // each call.
        this.mList = proList;
        mInflater = LayoutInflater.from(mContext);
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
    public View getView(int position, View convertView, ViewGroup parent) {
         ViewHolder viewHolder;
        // Child views are inflated and looked up only when no recycled row is given; the holder
        // saved as the tag spares later lookups.
        if(convertView==null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.pro_com_item,null);
            viewHolder.com_header_img= (CircleImageView) convertView.findViewById(R.id.com_header_img);
            viewHolder.com_name= (TextView) convertView.findViewById(R.id.com_name);
            viewHolder.com_text= (TextView) convertView.findViewById(R.id.com_text);
            viewHolder.com_img= (ImageView) convertView.findViewById(R.id.com_img);
            viewHolder.com_star= (RatingBar) convertView.findViewById(R.id.com_star);
            viewHolder.com_item_box= (LinearLayout) convertView.findViewById(R.id.com_item_box);
            convertView.setTag(viewHolder);
        }
        else {
            //从缓存中取出view
            viewHolder = (ViewHolder) convertView.getTag();                //一个用来缓存文本框控件的类
        }
        // An avatar given as the literal text "null" or as an empty string gets the default
        // avatar; any other value is loaded by Picasso, with a placeholder shown while it is
        // fetched.
        if(mList.get(position).headPortrait.equals("null")||mList.get(position).headPortrait.equals("")){
            viewHolder.com_header_img.setImageResource(R.drawable.morentouxiang2);
        }
        else {
            Picasso.with(mContext).load(mList.get(position).headPortrait).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.com_header_img);
        }
        // The stored score is divided by 20 to fit the rating bar, so a value of 80 becomes a
        // rating of 4.
        viewHolder.com_star.setRating(mList.get(position).stars/20);
        viewHolder.com_name.setText(mList.get(position).username);
        viewHolder.com_text.setText(mList.get(position).content);
        // Only the first attached image is shown. The view is hidden when there is none, so a
        // recycled row doesn't keep an old picture.
        if(mList.get(position).commentImages.length()>0){
            viewHolder.com_img.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(mList.get(position).commentImages.optJSONObject(0).optString("image")).placeholder(R.drawable.zheng_zhangwei).into(viewHolder.com_img);
        }
        else {
            viewHolder.com_img.setVisibility(View.GONE);
        }
        // Every row opens the same screen, since only the adapter's product id is passed and not
        // the row's comment.
        viewHolder.com_item_box.setOnClickListener(new View.OnClickListener(){


            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext,
                        CommentCenter.class);
                intent.putExtra("pro_id",proId);
                mContext.startActivity(intent);

            }
        });



        return convertView;
    }
  /**
   * Holds a row's child views so a recycled row can be bound again without finding them anew.
   */
  class ViewHolder {

      public CircleImageView com_header_img;
      public TextView com_name;
      public TextView com_text;
      public ImageView com_img;
      public RatingBar com_star;
      public LinearLayout com_item_box;

    }
}
