/*
 * Detail screen for one good in a bargain activity. onCreate sends a single GET to
 * /goodCut/cutPriceGoodDetailById with cutPriceId and goodsId. myHandler then fills the title,
 * value, taken count, an image banner and a flipper of success records built by buyListDataDeal
 * and addViewToBuyList. The cutPrice button opens CutOrderPost with the title and image path taken
 * from that response.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.rollviewpager.RollPagerView;
import com.lanvelix.baizhuang.rollviewpager.adapter.StaticPagerAdapter;
import com.lanvelix.baizhuang.rollviewpager.hintview.ColorPointHintView;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CutProDetail extends Activity {
	/** 头部返回按钮 */
	private ImageView back_btn;
	/** 帮砍价按钮 */
	private TextView cutPrice;
	/** 成功详情点击 */
	private TextView seeMore;
	/** 块布局填充器 */
	private LayoutInflater mInflater;

	/** 头部标题 */
	private TextView title_name;
	/** 商品名称 */
	private TextView proTitle;
	/** 商品已砍人数 */
	private TextView hasGet;
	/** 帮砍成功人数 */
	private TextView cutSusNum;
	/** 商品价值 */
	private TextView proPrice;
	/** 砍价成功人列表 */
	private ViewFlipper buyList;
	/**无帮砍人列表提示 */
	private TextView none_buy_list;

	/**网址*/
	private String baseUrl;
	private String appkey;
	private String cutPriceId;
	private String userId = "";

	/**商品id */
	private String proId;
	/**商品标题 */
	private String title;
	/**商品图片 */
	private String imgPath;


	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cut_pro_detail);
		baseUrl = getResources().getString(R.string.baseurl);
		appkey = getResources().getString(R.string.appkey);
		// The extras must hold proId and cutPriceId. Both are sent as given in the request URL.
		Bundle bundle = getIntent().getExtras();
		proId = bundle.getString("proId");
		cutPriceId = bundle.getString("cutPriceId");
		// initial() runs before the request is sent, so mInflater and the views exist when
		// myHandler uses them.
		initial();
		response_kanjiaDetail = new StringBuilder();
		UiUtils.sendHttpRequest(baseUrl + "/goodCut/cutPriceGoodDetailById?cutPriceId="+cutPriceId+"&goodsId="+proId+"&appkey="+appkey,kanjiaDetail_num, "GET",response_kanjiaDetail,myHandler);

		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		seeMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// title and imgPath stay null until the detail response is handled, so an early tap passes
		// nulls to CutOrderPost.
		cutPrice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CutProDetail.this, CutOrderPost.class);
				Bundle bundle = new Bundle();
				bundle.putString("proId", proId);
				bundle.putString("title", title);
				bundle.putString("imgPath", imgPath);
				bundle.putString("cutPriceId", cutPriceId);
				bundle.putString("type", "1");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences myPre = getSharedPreferences("userInfo", 0);
		String myInfo = myPre.getString("user", "");
		if (!myInfo.equals("")) {
			userId = myPre.getString("userId", "");
		}
	}
	
	private StringBuilder response_kanjiaDetail;
	/**
	 * Message id that must match the case label in myHandler.
	 */
	private final int kanjiaDetail_num = 1;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case kanjiaDetail_num:
				try {
					String data = response_kanjiaDetail.toString();
					JSONObject jsonObject = new JSONObject(data);
					int result = jsonObject.optInt("result");
					// A non-zero result changes nothing on screen.
					if (result == 0) {
						title = jsonObject.optJSONObject("data").optJSONObject("goodInfo").optString("title");
						imgPath = jsonObject.optJSONObject("data").optJSONObject("goodInfo").optString("imgpath");
						hasGet.setText(jsonObject.optJSONObject("data").optString("nowCutNum")+"人 已免费拿");
						proTitle.setText(jsonObject.optJSONObject("data").optJSONObject("goodInfo").optString("title"));
						proPrice.setText(Html.fromHtml("价值 <small>￥</small>"+jsonObject.optJSONObject("data").optString("cutGoodsValue")));
						// imgScroll is assigned before the adapter is built, because
						// BannerPagerAdapter copies the reference when it is constructed.
						imgScroll = jsonObject.optJSONObject("data").optJSONObject("goodInfo").optJSONArray("goodimages");
						mRollViewPager.setAdapter(new BannerPagerAdapter());
						// Indicator dots are shown only when there is more than one image.
						if(imgScroll.length()>1){
							mRollViewPager.setHintView(new ColorPointHintView(CutProDetail.this, 0xffe31436, 0x2a000000));
						}else{
							mRollViewPager.setHintView(null);
						}
						JSONArray cutPriceRecords = jsonObject.optJSONObject("data").optJSONArray("cutPriceVirTualRecords");
						cutSusNum.setText("100+人砍价成功");
						buyListDataDeal(cutPriceRecords);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**滚动条轮播数据源 */
	private JSONArray imgScroll;

	/**滚动条 */
	private RollPagerView mRollViewPager;
	
	private class BannerPagerAdapter extends StaticPagerAdapter {
		/**
		 * Captured once per adapter, so reassigning imgScroll later does not change this adapter's
		 * pages.
		 */
		private JSONArray imgs = imgScroll;
		@Override
		public View getView(ViewGroup container, int position) {
			ImageView view = new ImageView(container.getContext());
			try {
				// getString throws on an out-of-range index or a missing value. The exception is
				// caught and an empty ImageView is returned.
				Picasso.with(CutProDetail.this)
                .load(imgs.getString(position))
                .into(view);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;

		}
		@Override
		public int getCount() {
			return imgs.length();
		}
	}

	/**
	 * Builds flipper pages of three records each. Above 3 records, flipping starts, ceil(n/3)-1
	 * full pages are taken from the front, and one last page holds the final three records in
	 * reverse order. For example, n = 7 gives pages [0,1,2], [3,4,5] and [6,5,4], so a last page
	 * always has three entries, with some repeated. For 1 to 3 records there is one static page,
	 * and 0 records shows the empty hint.
	 */
	private void buyListDataDeal(JSONArray list){
		int dataNum = list.length();
		buyList.setVisibility(View.VISIBLE);
		none_buy_list.setVisibility(View.GONE);
		if(dataNum>3){
			buyList.startFlipping();
			int groupNum = (int) Math.ceil(dataNum / 3.0);
			for(int i = 0;i<groupNum-1;i++){
				View view = mInflater.inflate(R.layout.pro_buy_group_item, null);
				LinearLayout buy_group = (LinearLayout) view.findViewById(R.id.buy_group);
				for(int j=0;j<3;j++){
					JSONObject obj = list.optJSONObject(i*3+j);
					buy_group.addView(addViewToBuyList(obj));
				}
				buyList.addView(buy_group);
			}
			View view = mInflater.inflate(R.layout.pro_buy_group_item, null);
			LinearLayout buy_group = (LinearLayout) view.findViewById(R.id.buy_group);
			JSONObject obj = list.optJSONObject(dataNum-1);
			JSONObject obj1 = list.optJSONObject(dataNum-2);
			JSONObject obj2 = list.optJSONObject(dataNum-3);
			buy_group.addView(addViewToBuyList(obj));
			buy_group.addView(addViewToBuyList(obj1));
			buy_group.addView(addViewToBuyList(obj2));
			buyList.addView(buy_group);
		}else if(dataNum>0){
			buyList.stopFlipping();
			View view = mInflater.inflate(R.layout.pro_buy_group_item, null);
			LinearLayout buy_group = (LinearLayout) view.findViewById(R.id.buy_group);
			for(int i = 0;i<dataNum;i++){
				JSONObject obj = list.optJSONObject(i);
				buy_group.addView(addViewToBuyList(obj));
			}
			buyList.addView(buy_group);
		}else{
			buyList.setVisibility(View.GONE);
			none_buy_list.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Builds one success-record row. The first key that is missing or not convertible to a string
	 * throws JSONException, which is caught, leaving the fields after it unset.
	 */
	private View addViewToBuyList(JSONObject obj){
		View view_list = mInflater.inflate(R.layout.cut_sus_record_item, null);
		ImageView tradeImg = (ImageView) view_list.findViewById(R.id.pro_img);
		TextView trade_title = (TextView) view_list.findViewById(R.id.pro_title);
		TextView userName = (TextView) view_list.findViewById(R.id.userName);
		CircleImageView userImg = (CircleImageView) view_list.findViewById(R.id.userImg);
		
		TextView cutDate = (TextView) view_list.findViewById(R.id.cutDate);
		try {
			Picasso.with(CutProDetail.this)
            .load(obj.getString("imgpath"))
            .placeholder(R.drawable.zheng_zhangwei)
            .into(tradeImg);
			trade_title.setText(obj.getString("title"));
			userName.setText(obj.getString("nickName"));
			// Only the text before the first space of cutPriceTime is shown. For example, "A B"
			// shows "A".
			cutDate.setText(obj.getString("cutPriceTime").split(" ")[0]);
			if(obj.getString("headPhoto")!=null){
				Picasso.with(CutProDetail.this)
                .load(obj.getString("headPhoto"))
                .placeholder(R.drawable.zheng_zhangwei)
                .into(userImg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return view_list;
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void initial() {
		cutPrice = (TextView) findViewById(R.id.cutPrice);
		seeMore = (TextView) findViewById(R.id.seeMore);
		title_name = (TextView) findViewById(R.id.message_title_name);
		proPrice = (TextView) findViewById(R.id.proPrice);
		proTitle = (TextView) findViewById(R.id.proTitle);
		hasGet = (TextView) findViewById(R.id.hasGet);
		none_buy_list = (TextView) findViewById(R.id.none_buy_list);
		title_name.setText("砍价免费拿");
		back_btn = (ImageView) findViewById(R.id.message_back_btn);
		cutSusNum = (TextView) findViewById(R.id.cutSusNum);
		
		buyList = (ViewFlipper) findViewById(R.id.buyList);

		// The same inflater serves both the page groups and the record rows.
		mInflater = LayoutInflater.from(this);
		mRollViewPager = (RollPagerView) findViewById(R.id.roll_view_pager);
		mRollViewPager.setPlayDelay(0);
		mRollViewPager.setAnimationDurtion(0);
		
	}


}
