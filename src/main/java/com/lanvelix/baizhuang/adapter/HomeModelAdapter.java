/*
 * Builds the home screen list, giving each row a layout picked from a mix of server-supplied
 * template rows. getItemViewType maps each HomeNewsBean to one of thirteen row types. getView
 * inflates that row's layout once, caches its views in a small holder set as the view's tag, and
 * rebinds images, texts, nested adapters and click handlers on every call. Every tappable image
 * gets a MyClickListener, which logs an analytics event and then opens a screen chosen by the
 * item's linkType, sometimes passing data through SharedPreferences instead of Intent extras.
 * Limit-buy rows share one CountDownTimer and a shared clock field, nowTime, which the timer
 * advances and which can trigger a reload of the home data through the fragment.
 */
package com.lanvelix.baizhuang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.bean.HomeNewsBean;
import com.lanvelix.baizhuang.fragment.HomeFragment;
import com.lanvelix.baizhuang.rollviewpager.RollPagerView;
import com.lanvelix.baizhuang.rollviewpager.adapter.StaticPagerAdapter;
import com.lanvelix.baizhuang.rollviewpager.hintview.ColorPointHintView;
import com.lanvelix.baizhuang.ui.CouponCenter;
import com.lanvelix.baizhuang.ui.CutPriceList;
import com.lanvelix.baizhuang.ui.LimitbuyList;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.OfficilaDetail;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.Ranking;
import com.lanvelix.baizhuang.ui.ServiceCenter;
import com.lanvelix.baizhuang.ui.WebH5Container;
import com.lanvelix.baizhuang.utils.CircleImageView;
import com.lanvelix.baizhuang.utils.HorizontalListView;
import com.lanvelix.baizhuang.utils.HorizontalScrollview;
import com.lanvelix.baizhuang.utils.WrapGridView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter for the home feed. Rows of different types are recycled separately, so a
 * convertView handed to getView always matches the type of its position.
 */
public class HomeModelAdapter extends BaseAdapter {
	/**
	 * Static, so each new adapter replaces it; the static MyClickListener and goWhere read it to
	 * reach SharedPreferences and to start activities.
	 */
	private static Context mContext;//上下文对象
	/**
	 * One bean per row; getCount and every binding step read straight from this list, so it must
	 * not be null.
	 */
	private List<HomeNewsBean> templates;//模板数据
	private LayoutInflater mInflater;
	/**
	 * Column count for the best-seller grid; only the value 3 changes the grid, any other value
	 * keeps the layout's own column setting.
	 */
	private int cols = 2;
	/**
	 * Row type ids returned by getItemViewType. They must stay below getViewTypeCount (15); the
	 * highest id used is 13.
	 */
	private final int typeA = 1;
	private final int typeB = 2;
	private final int typeC = 3;
	private final int typeD = 4;
	private final int typeE = 5;
	private final int typeF = 6;
	private final int typeG = 7;
	private final int typeIcon = 8;
	private final int typeNews = 9;
	private final int typeBanner = 10;
	private final int typeRemai = 11;
	private final int typeTitle = 12;
	private final int typeLimitbuy = 13;
	/**
	 * Holder of the most recently bound row of each type. Each is overwritten on every getView of
	 * that type, so anonymous callbacks that read these fields see whichever row was bound last.
	 */
	ModelA modelA = null;
	ModelB modelB = null;
	ModelC modelC = null;
	ModelD modelD = null;
	ModelE modelE = null;
	ModelF modelF = null;
	ModelG modelG = null;
	ModelNews modelNews = null;
	ModelRoller modelRoller = null;
	ModelIcon modelIcon = null;
	ModelReMai modelReMai = null;
	ReMaiTitle reMaiTitle = null;
	ModelLimit modelLimit = null;
	/**
	 * Rebuilt as a fresh list each time a news row is bound and handed to that row's
	 * HomeNewsAdapter.
	 */
	private List<HomeNewsBean> modelNewsList;

	// 构造方法
	public HomeModelAdapter(Context context, List<HomeNewsBean> newsBean,
			int cols, HomeFragment homeFragment) {
		// The context also becomes the shared static context; mInflater is set only for a non-null
		// context, while getView inflates through View.inflate with mContext.
		this.mContext = context;
		this.homeFragment = homeFragment;
		templates = newsBean;
		this.cols = cols;
		if (context != null) {
			mInflater = LayoutInflater.from(context);
		}
	}

	@Override
	public int getCount() {
		// One list row per template bean.
		return templates.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// Starts at 0, which no case in getView handles, so a bean with an unrecognised templateNo
		// and none of the overrides below falls through to the default branch.
		int type = 0;
		switch (templates.get(position).templateNo) {
		case "A":
			type = typeA;
			break;
		case "B":
			type = typeB;
			break;
		case "C":
			type = typeC;
			break;
		case "D":
			type = typeD;
			break;
		case "E":
			type = typeE;
			break;
		case "F":
			type = typeF;
			break;
		case "G":
			type = typeG;
			break;
		case "icon":
			type = typeIcon;
			break;
		case "news":
			type = typeNews;
			break;
		case "limitbuy":
			type = typeLimitbuy;
			break;
		default:
			break;
		}
		// These checks run in order and each can overwrite the type, so title wins over
		// best-seller, which wins over banner, which wins over templateNo. Example: a bean with
		// templateNo "A" and a non-empty isTitle gets typeTitle (12), not typeA.
		if (templates.get(position).bannerList.length()!=0) {
			type = typeBanner;
		}
		if (templates.get(position).newsBeanReMaiList.size()!=0) {
			type = typeRemai;
		}
		if (templates.get(position).isTitle.length()!=0) {
			type = typeTitle;
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// ListView requires every returned type to be in the range 0 to count minus 1; 15 covers 0
		// through 13.
		return 15;
	}


	@Override
	public Object getItem(int position) {
		return templates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the stable id; ids change when the list changes.
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each case follows the same recycle pattern: on a null convertView it inflates the
		// layout, finds the views and stores the holder as the tag; otherwise it reads the holder
		// back from the tag. Binding then always runs, because a recycled view still holds the
		// previous row's content.
		switch (getItemViewType(position)) {
		case typeA:
			if (convertView == null) {
				modelA = new ModelA();
				convertView = View.inflate(mContext, R.layout.home_model_a, null);
				modelA.model_a_pic1 = (ImageView) convertView
						.findViewById(R.id.model_a_pic1);
				modelA.model_a_pic2 = (ImageView) convertView
						.findViewById(R.id.model_a_pic2);
				modelA.model_a_pic3 = (ImageView) convertView
						.findViewById(R.id.model_a_pic3);
				convertView.setTag(modelA);
			} else {
				modelA = (ModelA) convertView.getTag();
			}
			// Slot i of the row's templates array feeds the i-th image; the placeholder shows
			// until Picasso finishes loading.
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(0).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelA.model_a_pic1);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(1).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelA.model_a_pic2);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(2).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelA.model_a_pic3);
			JSONObject item2;
			JSONObject item0;
			JSONObject item1;
			// getJSONObject throws JSONException when a slot is missing or not an object; the
			// catch logs it and skips the rest of the click-handler setup for this row.
			try {
				item2 = templates.get(position).templates.getJSONObject(2);
				item0 = templates.get(position).templates.getJSONObject(0);
				item1 = templates.get(position).templates.getJSONObject(1);
				// A goods id is only extracted for linkType 2 (product detail), from the nested
				// "goods" object; other link types pass 0.
				int goodId0 = 0;
				if (item0.optInt("linkType")==2) {
					goodId0 = item0.optJSONObject("goods").optInt("id");
				}
				int goodId1 = 0;
				if (item1.optInt("linkType")==2) {
					goodId1 = item1.optJSONObject("goods").optInt("id");
				}
				int goodId2 = 0;
				if (item2.optInt("linkType")==2) {
					goodId2 = item2.optJSONObject("goods").optInt("id");
				}
				// Arguments are linkType, template id, source "template", goods id, template
				// letter and 1-based slot, so a tap on the second image logs "模板A第2展位点击".
				modelA.model_a_pic1.setOnClickListener(new MyClickListener(item0.optInt("linkType"),item0.optInt("id"),"template",goodId0,"A","1",item0));
				modelA.model_a_pic2.setOnClickListener(new MyClickListener(item1.optInt("linkType"),item1.optInt("id"),"template",goodId1,"A","2",item1));
				modelA.model_a_pic3.setOnClickListener(new MyClickListener(item2.optInt("linkType"),item2.optInt("id"),"template",goodId2,"A","3",item2));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case typeB:
			if (convertView == null) {
				modelB = new ModelB();
				convertView = View.inflate(mContext, R.layout.home_model_b, null);
				modelB.model_b_pic1 = (ImageView) convertView
						.findViewById(R.id.model_b_pic1);
				modelB.model_b_pic2 = (ImageView) convertView
						.findViewById(R.id.model_b_pic2);
				modelB.model_b_pic3 = (ImageView) convertView
						.findViewById(R.id.model_b_pic3);
				modelB.model_b_pic4 = (ImageView) convertView
						.findViewById(R.id.model_b_pic4);
				modelB.model_b_pic5 = (ImageView) convertView
						.findViewById(R.id.model_b_pic5);
				convertView.setTag(modelB);
			} else {
				modelB = (ModelB) convertView.getTag();
			}
			// Template B has five image slots, indices 0 to 4, each bound and wired the same way
			// as template A.
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(0).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelB.model_b_pic1);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(1).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelB.model_b_pic2);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(2).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelB.model_b_pic3);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(3).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelB.model_b_pic4);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(4).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelB.model_b_pic5);
			JSONObject item4;
			JSONObject item3;
			try {
				// These reuse the item locals declared in the typeA case; Java switch cases share
				// one scope, so the declarations stay visible here even though this branch assigns
				// them fresh.
				item2 = templates.get(position).templates.getJSONObject(2);
				item0 = templates.get(position).templates.getJSONObject(0);
				item1 = templates.get(position).templates.getJSONObject(1);
				item3 = templates.get(position).templates.getJSONObject(3);
				item4 = templates.get(position).templates.getJSONObject(4);
				int goodId0 = 0;
				if (item0.optInt("linkType")==2) {
					goodId0 = item0.optJSONObject("goods").optInt("id");
				}
				int goodId1 = 0;
				if (item1.optInt("linkType")==2) {
					goodId1 = item1.optJSONObject("goods").optInt("id");
				}
				int goodId2 = 0;
				if (item2.optInt("linkType")==2) {
					goodId2 = item2.optJSONObject("goods").optInt("id");
				}
				int goodId3 = 0;
				if (item3.optInt("linkType")==2) {
					goodId3 = item3.optJSONObject("goods").optInt("id");
				}
				int goodId4 = 0;
				if (item4.optInt("linkType")==2) {
					goodId4 = item4.optJSONObject("goods").optInt("id");
				}
				modelB.model_b_pic1.setOnClickListener(new MyClickListener(item0.optInt("linkType"),item0.optInt("id"),"template",goodId0,"B","1",item0));
				modelB.model_b_pic2.setOnClickListener(new MyClickListener(item1.optInt("linkType"),item1.optInt("id"),"template",goodId1,"B","2",item1));
				modelB.model_b_pic3.setOnClickListener(new MyClickListener(item2.optInt("linkType"),item2.optInt("id"),"template",goodId2,"B","3",item2));
				modelB.model_b_pic4.setOnClickListener(new MyClickListener(item3.optInt("linkType"),item3.optInt("id"),"template",goodId3,"B","4",item3));
				modelB.model_b_pic5.setOnClickListener(new MyClickListener(item4.optInt("linkType"),item4.optInt("id"),"template",goodId4,"B","5",item4));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case typeC:
			if (convertView == null) {
				modelC = new ModelC();
				convertView = View.inflate(mContext, R.layout.home_model_c, null);
				modelC.model_c_pic1 = (ImageView) convertView
						.findViewById(R.id.model_c_pic1);
				modelC.model_c_pic2 = (ImageView) convertView
						.findViewById(R.id.model_c_pic2);
				modelC.model_c_pic3 = (ImageView) convertView
						.findViewById(R.id.model_c_pic3);
				modelC.model_c_pic4 = (ImageView) convertView
						.findViewById(R.id.model_c_pic4);
				modelC.model_c_pic5 = (ImageView) convertView
						.findViewById(R.id.model_c_pic5);
				convertView.setTag(modelC);
			} else {
				modelC = (ModelC) convertView.getTag();
			}
			// Template C binds the same five slots as template B but into its own layout.
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(0).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelC.model_c_pic1);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(1).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelC.model_c_pic2);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(2).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelC.model_c_pic3);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(3).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelC.model_c_pic4);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(4).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelC.model_c_pic5);
			try {
				item2 = templates.get(position).templates.getJSONObject(2);
				item0 = templates.get(position).templates.getJSONObject(0);
				item1 = templates.get(position).templates.getJSONObject(1);
				item3 = templates.get(position).templates.getJSONObject(3);
				item4 = templates.get(position).templates.getJSONObject(4);
				int goodId0 = 0;
				if (item0.optInt("linkType")==2) {
					goodId0 = item0.optJSONObject("goods").optInt("id");
				}
				int goodId1 = 0;
				if (item1.optInt("linkType")==2) {
					goodId1 = item1.optJSONObject("goods").optInt("id");
				}
				int goodId2 = 0;
				if (item2.optInt("linkType")==2) {
					goodId2 = item2.optJSONObject("goods").optInt("id");
				}
				int goodId3 = 0;
				if (item3.optInt("linkType")==2) {
					goodId3 = item3.optJSONObject("goods").optInt("id");
				}
				int goodId4 = 0;
				if (item4.optInt("linkType")==2) {
					goodId4 = item4.optJSONObject("goods").optInt("id");
				}
				modelC.model_c_pic1.setOnClickListener(new MyClickListener(item0.optInt("linkType"),item0.optInt("id"),"template",goodId0,"C","1",item0));
				modelC.model_c_pic2.setOnClickListener(new MyClickListener(item1.optInt("linkType"),item1.optInt("id"),"template",goodId1,"C","2",item1));
				modelC.model_c_pic3.setOnClickListener(new MyClickListener(item2.optInt("linkType"),item2.optInt("id"),"template",goodId2,"C","3",item2));
				modelC.model_c_pic4.setOnClickListener(new MyClickListener(item3.optInt("linkType"),item3.optInt("id"),"template",goodId3,"C","4",item3));
				modelC.model_c_pic5.setOnClickListener(new MyClickListener(item4.optInt("linkType"),item4.optInt("id"),"template",goodId4,"C","5",item4));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case typeD:
			if (convertView == null) {
				modelD = new ModelD();
				convertView = View.inflate(mContext, R.layout.home_model_d, null);
				modelD.model_d_pic1 = (ImageView) convertView
						.findViewById(R.id.model_d_pic1);
				modelD.scrollView_zonghe = (HorizontalListView) convertView
						.findViewById(R.id.scrollView_zonghe);
				convertView.setTag(modelD);
			} else {
				modelD = (ModelD) convertView.getTag();
			}
			// Slot 0 is the header image; the products below come from the row's goodsForD array,
			// not from templates.
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(0).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelD.model_d_pic1);
			// Built fresh on every bind and captured by the item click listener below, so taps
			// always index the list that matches the adapter just set.
			final List<HomeNewsBean> modelPro = new ArrayList<HomeNewsBean>();
			modelPro.removeAll(modelPro);
			for (int i = 0; i < templates.get(position).goodsForD.length(); i++) {
				JSONObject proItem = templates.get(position).goodsForD.optJSONObject(i);
				HomeNewsBean bean = new HomeNewsBean();
				bean.ModelDImgUrl = proItem.optString("imgpath");
				bean.ModelDTitle = proItem.optString("title");
				bean.ModelDPrice = proItem.optDouble("priceOverseaVAT");
				bean.goodsLabels = proItem.optJSONArray("goodsLabels");
				bean.ModelDId = proItem.optInt("id");
				modelPro.add(bean);
			}
			// When ten or more products exist, an empty bean is appended as a trailing extra cell.
			// Example: ten products give eleven cells, the last at index 10.
			if (modelPro.size() >= 10) {
				HomeNewsBean moreBean = new HomeNewsBean();
				modelPro.add(moreBean);
			}

			HomeAdapter adapter = new HomeAdapter(mContext, modelPro);
			modelD.scrollView_zonghe.setAdapter(adapter);
			try {
				final JSONObject itemD = templates.get(position).templates.getJSONObject(0);
				int goodId0 = 0;
				if (itemD.optInt("linkType")==2) {
					goodId0 = itemD.optJSONObject("goods").optInt("id");
				}
				modelD.model_d_pic1.setOnClickListener(new MyClickListener(itemD.optInt("linkType"),itemD.optInt("id"),"template",goodId0,"D","1",itemD));
				// 横向滚动控件链接
				modelD.scrollView_zonghe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Indices 0 to 9 open the product detail for that product; any higher
						// index, including the appended extra cell, opens the official detail for
						// the whole template instead.
						if (position < 10) {
							String proData = modelPro.get(position).ModelDId + "";//商品ID
		                    // The analytics price is cut to an int, so 99.9 is logged as 99.
		                    TCAgent.onViewItem(proData, "商品", modelPro.get(position).ModelDTitle, new Double(modelPro.get(position).ModelDPrice).intValue()); 
							Intent intent = new Intent(mContext,
									ProDetail.class);
							Bundle bundle = new Bundle();
							bundle.putString("proData", proData);
							intent.putExtras(bundle);
							mContext.startActivity(intent);
						} else {
							// The official detail screen reads its id and type from the "userInfo"
							// preferences, so they are written and committed before the activity
							// starts; MyClickListener does the same for linkType 1 and 3.
							SharedPreferences myPre1 = mContext
									.getSharedPreferences("userInfo",
											0);
							SharedPreferences.Editor editor1 = myPre1.edit();
							editor1.putString("offocial_id",itemD.optInt("id")+"");//官方商品ID
							editor1.putString("offocial_type","template");//官方商品类型
							editor1.commit();
							Intent intent_1 = new Intent(mContext,
									OfficilaDetail.class);
							mContext.startActivity(intent_1);
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case typeE:
			if (convertView == null) {
				modelE = new ModelE();
				convertView = View.inflate(mContext, R.layout.home_model_e, null);
				modelE.model_e_pic1 = (ImageView) convertView
						.findViewById(R.id.model_e_pic1);
				modelE.model_e_text1 = (TextView) convertView
						.findViewById(R.id.model_e_text1);
				modelE.model_e_text2 = (TextView) convertView
						.findViewById(R.id.model_e_text2);
				convertView.setTag(modelE);
			} else {
				modelE = (ModelE) convertView.getTag();
			}
			// Template E shows the row's title and subtitle above one image from slot 0.
			modelE.model_e_text1.setText(templates.get(position).title);
			modelE.model_e_text2.setText(templates.get(position).subTitle);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(0).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelE.model_e_pic1);
			try {
				item0 = templates.get(position).templates.getJSONObject(0);
				int goodId0 = 0;
				if (item0.optInt("linkType")==2) {
					goodId0 = item0.optJSONObject("goods").optInt("id");
				}
				modelE.model_e_pic1.setOnClickListener(new MyClickListener(item0.optInt("linkType"),item0.optInt("id"),"template",goodId0,"E","1",item0));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case typeF:
			if (convertView == null) {
				modelF = new ModelF();
				convertView = View.inflate(mContext, R.layout.home_model_f, null);
				modelF.model_f_pic1 = (ImageView) convertView
						.findViewById(R.id.model_f_pic1);
				modelF.model_f_pic2 = (ImageView) convertView
						.findViewById(R.id.model_f_pic2);
				modelF.model_f_pic3 = (ImageView) convertView
						.findViewById(R.id.model_f_pic3);
				modelF.model_f_text1 = (TextView) convertView
						.findViewById(R.id.model_f_text1);
				convertView.setTag(modelF);
			} else {
				modelF = (ModelF) convertView.getTag();
			}
			// Template F has a title text and three image slots, wired like template A.
			modelF.model_f_text1.setText(templates.get(position).title);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(0).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelF.model_f_pic1);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(1).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelF.model_f_pic2);
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(2).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelF.model_f_pic3);
			try {
				item2 = templates.get(position).templates.getJSONObject(2);
				item0 = templates.get(position).templates.getJSONObject(0);
				item1 = templates.get(position).templates.getJSONObject(1);
				int goodId0 = 0;
				if (item0.optInt("linkType")==2) {
					goodId0 = item0.optJSONObject("goods").optInt("id");
				}
				int goodId1 = 0;
				if (item1.optInt("linkType")==2) {
					goodId1 = item1.optJSONObject("goods").optInt("id");
				}
				int goodId2 = 0;
				if (item2.optInt("linkType")==2) {
					goodId2 = item2.optJSONObject("goods").optInt("id");
				}
				modelF.model_f_pic1.setOnClickListener(new MyClickListener(item0.optInt("linkType"),item0.optInt("id"),"template",goodId0,"F","1",item0));
				modelF.model_f_pic2.setOnClickListener(new MyClickListener(item1.optInt("linkType"),item1.optInt("id"),"template",goodId1,"F","2",item1));
				modelF.model_f_pic3.setOnClickListener(new MyClickListener(item2.optInt("linkType"),item2.optInt("id"),"template",goodId2,"F","3",item2));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case typeG:
			if (convertView == null) {
				modelG = new ModelG();
				convertView = View.inflate(mContext, R.layout.home_model_g, null);
				modelG.model_g_pic1 = (ImageView) convertView
						.findViewById(R.id.model_g_pic1);
				convertView.setTag(modelG);
			} else {
				modelG = (ModelG) convertView.getTag();
			}
			// Template G is a single image from slot 0.
			Picasso.with(mContext)
			.load(templates.get(position).templates.optJSONObject(0).optString("templateImg"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(modelG.model_g_pic1);
			try {
				item0 = templates.get(position).templates.getJSONObject(0);
				int goodId0 = 0;
				if (item0.optInt("linkType")==2) {
					goodId0 = item0.optJSONObject("goods").optInt("id");
				}
				modelG.model_g_pic1.setOnClickListener(new MyClickListener(item0.optInt("linkType"),item0.optInt("id"),"template",goodId0,"G","1",item0));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			break;
		case typeIcon:
			if (convertView == null) {
				modelIcon = new ModelIcon();
				convertView = View.inflate(mContext, R.layout.home_model_icon, null);
				modelIcon.model_icon_box = (LinearLayout) convertView
						.findViewById(R.id.model_icon_box);
				modelIcon.model_icon_box2 = (LinearLayout) convertView
						.findViewById(R.id.model_icon_box2);
				modelIcon.model_icon_container = (LinearLayout) convertView
				.findViewById(R.id.model_icon_container);
				convertView.setTag(modelIcon);
			} else {
				modelIcon = (ModelIcon) convertView.getTag();
			}
			// iconType 0, 1 and 2 give 3, 8 and 10 icons; any other value gives 0 icons, leaving
			// both boxes empty.
			int iconNum = 0;
			if (templates.get(position).iconType == 0) {
				iconNum = 3;
			} else if (templates.get(position).iconType == 1) {
				iconNum = 8;
			} else if (templates.get(position).iconType == 2) {
				iconNum = 10;
			}
			// The second row of icons is shown only for the 8 and 10 icon layouts.
			if (iconNum > 3) {
				modelIcon.model_icon_box2.setVisibility(View.VISIBLE);
			} else {
				modelIcon.model_icon_box2.setVisibility(View.GONE);
			}
			// Both boxes are cleared first because a recycled row still holds the icons it was
			// last given.
			modelIcon.model_icon_box.removeAllViews();
			modelIcon.model_icon_box2.removeAllViews();
			for (int i = 0; i < iconNum; i++) {
				View view = View.inflate(mContext, R.layout.home_icon_item,
						null);
				ImageView imgV =  (ImageView) view
						.findViewById(R.id.model_icon_pic);
				LinearLayout model_icon_pic_box = (LinearLayout) view
						.findViewById(R.id.model_icon_pic_box);
				// MATCH_PARENT in both directions with weight 1 so the icons in a box share its
				// width equally.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -1, (float) 1.0);
				model_icon_pic_box.setLayoutParams(param);
				Picasso.with(mContext)
				.load(templates.get(position).templates.optJSONObject(i).optString("templateImg"))
				.placeholder(R.drawable.zheng_zhangwei)
				.into(imgV);
				try {
					JSONObject item = templates.get(position).templates.getJSONObject(i);
					int goodId = 0;
					if (item.optInt("linkType")==2) {
						goodId = item.optJSONObject("goods").optInt("id");
					}
					// Icon slots are logged 0-based, unlike templates A to G and banners, which
					// log from 1.
					imgV.setOnClickListener(new MyClickListener(item.optInt("linkType"),item.optInt("id"),"template",goodId,"ICON",i+"",item));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Example: with 8 icons, indices 0 to 3 go into the first box and 4 to 7 into the
				// second; with 10, the split is 5 and 5; with 3, all go into the first box.
				if (iconNum > 3&&i >= iconNum/2) {
					modelIcon.model_icon_box2.addView(view);
				}else{
					modelIcon.model_icon_box.addView(view);
				}
			}
			// An optional backdrop image is loaded into a Target and set as the container
			// background; on failure the container keeps its current background.
			if (!templates.get(position).backupImg.equals("")) {
				Picasso.with(mContext)
				.load(templates.get(position).backupImg)
				.into(new Target() {
					
					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {
						
					}
					
					@SuppressWarnings("deprecation")
					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							Picasso.LoadedFrom from) {
						// The single-argument BitmapDrawable constructor is deprecated, hence the
						// suppression above; the callback reads the modelIcon field at load time.
						Drawable drawable = new BitmapDrawable(bitmap); 
						 modelIcon.model_icon_container.setBackground(drawable);
					}
					
					@Override
					public void onBitmapFailed(Drawable errorDrawable) {
						
					}
				});
			}
			break;
		case typeNews:
			if (convertView == null) {
				modelNews = new ModelNews();
				convertView = View.inflate(mContext, R.layout.home_model_news,
						null);
				modelNews.model_news_scrollView_zixun = (HorizontalScrollview) convertView
						.findViewById(R.id.scrollView_zixun);
				modelNews.moreNews = (RelativeLayout) convertView.findViewById(R.id.moreNews);
				convertView.setTag(modelNews);
			} else {
				modelNews = (ModelNews) convertView.getTag();
			}
			// Each entry of templates becomes one news bean holding its image, title and id.
			modelNewsList = new ArrayList<HomeNewsBean>();
			modelNewsList.removeAll(modelNewsList);
			for (int i = 0; i < templates.get(position).templates.length(); i++) {
				JSONObject newsItem = templates.get(position).templates.optJSONObject(i);
				HomeNewsBean bean = new HomeNewsBean();
				bean.ModelDImgUrl = newsItem.optString("templateImg");
				bean.ModelDTitle = newsItem.optString("title");
				bean.ModelDId = newsItem.optInt("id");
				modelNewsList.add(bean);
			}
			// An empty bean is always appended, so a row with four news items has five cells.
			HomeNewsBean beanMore = new HomeNewsBean();
			modelNewsList.add(beanMore);

			// The news adapter also receives the scroll view and the row's templateId.
			HomeNewsAdapter adapterNews = new HomeNewsAdapter(mContext,
					modelNewsList, modelNews.model_news_scrollView_zixun,templates.get(position).templateId);
			modelNews.model_news_scrollView_zixun.setAdapter(adapterNews);
			break;
		case typeBanner:
			if (convertView == null) {
				modelRoller = new ModelRoller();
				convertView = View
						.inflate(mContext, R.layout.home_model_rollerpage, null);
				modelRoller.roll_view_pager = (RollPagerView) convertView
						.findViewById(R.id.roll_view_pager);
				modelRoller.buyHisBox = (LinearLayout) convertView.findViewById(R.id.buyHisBox);
				modelRoller.buyHisName = (TextView) convertView.findViewById(R.id.buyHisName);
				modelRoller.buyHisImg = (CircleImageView) convertView.findViewById(R.id.buyHisImg);
				convertView.setTag(modelRoller);
			} else {
				modelRoller = (ModelRoller) convertView.getTag();
			}
			// The fragment is handed this row's purchase-history views on every bind and drives
			// them itself.
			homeFragment.startBuyHis(modelRoller.buyHisName,modelRoller.buyHisImg,modelRoller.buyHisBox);
			// Autoplay every 4000 ms with a 1000 ms slide animation.
			modelRoller.roll_view_pager.setPlayDelay(4000);
			modelRoller.roll_view_pager.setAnimationDurtion(1000);
			modelRoller.roll_view_pager.setAdapter(new BannerPagerAdapter(
					templates.get(position).bannerList));
			// Position dots appear only when there are at least two banners; a single banner gets
			// no hint view.
			if (templates.get(position).bannerList.length() > 1) {
				modelRoller.roll_view_pager.setHintView(new ColorPointHintView(
						mContext, Color.WHITE, 0xb3949494));
			} else {
				modelRoller.roll_view_pager.setHintView(null);
			}
			break;
		case typeRemai:
			if (convertView == null) {
				modelReMai = new ModelReMai();
				convertView = View.inflate(mContext, R.layout.home_model_pro_list, null);
				modelReMai.home_pro_item = (WrapGridView) convertView
						.findViewById(R.id.home_remaipro_item);
				convertView.setTag(modelReMai);
			} else {
				modelReMai = (ModelReMai) convertView.getTag();
			}
			// Grid列数
			if (cols == 3) {
				// Any cols value other than 3 leaves the column count from the layout untouched.
				modelReMai.home_pro_item.setNumColumns(3);
			}
			// 生成适配器
			HomeGrideAdapter tradeAdapter = new HomeGrideAdapter(mContext, templates.get(position).newsBeanReMaiList, modelReMai.home_pro_item, cols);
			// 适配商品数据
			modelReMai.home_pro_item.setAdapter(tradeAdapter);
			// 单个商品点击操作
			modelReMai.home_pro_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The row position is captured from getView, and the product is looked up in
				// templates when the tap happens.
				public void onItemClick(AdapterView<?> parent,
						View view, int position1, long id) {
					String proData = templates.get(position).newsBeanReMaiList.get(position1).trade_id+"";//商品ID
					String proTitle =  templates.get(position).newsBeanReMaiList.get(position1).tradeTitle;
					double proPrice =  templates.get(position).newsBeanReMaiList.get(position1).price;
                    TCAgent.onViewItem(proData, "商品", proTitle, new Double(proPrice).intValue());
					Intent intent = new Intent(mContext,ProDetail.class);
					Bundle bundle = new Bundle();
					bundle.putString("proData", proData);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			break;
		case typeTitle:
			if (convertView == null) {
				reMaiTitle = new ReMaiTitle();
				// The title row is a static layout; its holder is empty and exists only to be
				// stored as the tag.
				convertView = View.inflate(mContext, R.layout.home_model_pro_title, null);
				convertView.setTag(reMaiTitle);
			} else {
				reMaiTitle = (ReMaiTitle) convertView.getTag();
			}
			break;
		case typeLimitbuy:
			if (convertView == null) {
				modelLimit = new ModelLimit();
				convertView = View.inflate(mContext, R.layout.home_model_limitbuy, null);
				modelLimit.scrollView_limitbuy = (HorizontalListView) convertView
						.findViewById(R.id.scrollView_limitbuy);
				modelLimit.limitTitle = (TextView) convertView
						.findViewById(R.id.limitTitle);
				modelLimit.home_time_status = (TextView) convertView
						.findViewById(R.id.home_time_status);
				modelLimit.home_timeout_hour = (TextView) convertView
						.findViewById(R.id.home_timeout_hour);
				modelLimit.home_timeout_min = (TextView) convertView
						.findViewById(R.id.home_timeout_min);
				modelLimit.home_timeout_sec = (TextView) convertView
						.findViewById(R.id.home_timeout_sec);
				convertView.setTag(modelLimit);
				// The clock is seeded from the row's nowTime only when this row view is first
				// created; on later binds the value advanced by the countdown ticks is used.
				nowTime = templates.get(position).nowTime;
			} else {
				modelLimit = (ModelLimit) convertView.getTag();
			}
			// Every product bean also carries the row's timesId and templateId, which the click
			// handler passes on.
			final List<HomeNewsBean> modelProLimit = new ArrayList<HomeNewsBean>();
			modelProLimit.removeAll(modelProLimit);
			for (int i = 0; i < templates.get(position).goodsForD.length(); i++) {
				JSONObject proItem = templates.get(position).goodsForD.optJSONObject(i);
				HomeNewsBean bean = new HomeNewsBean();
				bean.ModelDImgUrl = proItem.optString("imgpath");
				bean.ModelDTitle = proItem.optString("title");
				bean.ModelDPrice = proItem.optDouble("priceOverseaVAT");
				bean.goodsLabels = proItem.optJSONArray("goodsLabels");
				bean.ModelDId = proItem.optInt("id");
				bean.timesId = templates.get(position).timesId;
				bean.templateId = templates.get(position).templateId;
				modelProLimit.add(bean);
			}
			// Unlike template D, the extra trailing cell is added only for exactly ten products.
			if (modelProLimit.size() == 10) {
				HomeNewsBean moreBean = new HomeNewsBean();
				modelProLimit.add(moreBean);
			}

			modelLimit.limitTitle.setText(templates.get(position).title);
			final String title = templates.get(position).title;
			HomeAdapter adapterLimitbuy = new HomeAdapter(mContext,
					modelProLimit);
			modelLimit.scrollView_limitbuy.setAdapter(adapterLimitbuy);
			// 横向滚动控件链接
			modelLimit.scrollView_limitbuy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Any index past 9, such as the extra cell at 10, is mapped to 0, so the list
					// screen opens at its first product.
					if (position > 9) {
						position = 0;
					}
					Intent intent = new Intent(mContext, LimitbuyList.class);
					Bundle bundle = new Bundle();
					bundle.putInt("limit_template_id", modelProLimit.get(position).templateId);
					bundle.putInt("limit_time_id", modelProLimit.get(position).timesId);
					bundle.putString("limit_title", title);
					bundle.putInt("limit_position", position);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			// The parent list is kept so the countdown can tell when the list has left the window.
			limitList = parent;
			// Three states: the session has ended, it is running (count down to endTime), or it
			// has not started (count down to beginTime).
			if (templates.get(position).endTime < nowTime) {
				// For the last session the clock is pinned at 00:00:00; otherwise the home data is
				// requested again from the fragment.
				if (templates.get(position).lastTimesFlag == 1) {
					modelLimit.home_time_status.setText("距结束");
					modelLimit.home_timeout_hour.setText("00");
					modelLimit.home_timeout_min.setText("00");
					modelLimit.home_timeout_sec.setText("00");
				} else{
					homeFragment.getHomeData();
				}
			} else if (templates.get(position).endTime >= nowTime && templates.get(position).beginTime <= nowTime) { 
				modelLimit.home_time_status.setText("距结束");
				startCountDown(templates.get(position).endTime,modelLimit.home_timeout_hour, modelLimit.home_timeout_min, modelLimit.home_timeout_sec,templates.get(position).lastTimesFlag);
			}else{
				modelLimit.home_time_status.setText("距开始");
				startCountDown(templates.get(position).beginTime,modelLimit.home_timeout_hour, modelLimit.home_timeout_min, modelLimit.home_timeout_sec,templates.get(position).lastTimesFlag);
			}
			break;
			default:
				break;
		}
		return convertView;
	}

	private long nowTime;
	private HomeFragment homeFragment;

	// 倒计时
	private CountDownTimer timer;
	private View limitList;

	/**
	 * Counts down to a target time on the shared clock nowTime and writes zero-padded hours,
	 * minutes and seconds into the given views. Only one timer exists for the adapter, so starting
	 * a countdown for one row stops any other.
	 */
	private void startCountDown(final long endTime, final TextView hourView, final TextView minView,
			final TextView secView, final int lastFlag) {

		// The previous timer is cancelled so two timers never advance nowTime together.
		if (timer != null) {
			timer.cancel();
		}
		// The duration is the gap between the target and the current shared clock, ticking once
		// per second.
		timer = new CountDownTimer(endTime - nowTime,
				1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Once the list is no longer attached to a window, its window token is null and
				// the timer stops itself.
				if (limitList != null && limitList.getWindowToken() == null) {
					cancel();
					return;
				}
				String HourShow;
				String MinuteShow;
				String SecondShow;
				// The shared clock moves forward one second per tick, and this is also the clock
				// the next bind compares against.
				nowTime += 1000;
				// 剩余秒数
				float val = (endTime - nowTime) / 1000;
				// Once the target has passed, the finish logic runs directly from this tick.
				if (val <= -1) {
					timer.onFinish();
				} else {
					// 将时分秒分离出来
					int hour = (int) Math.floor(val / 3600);
					int minute = (int) Math.floor(val % 3600 / 60);
					int second = (int) (val % 3600) % 60;

					// Each part below 10 gets a leading zero so the display always has two digits.
					if (hour < 10) {
						HourShow = "0" + hour;
					} else {
						HourShow = hour + "";
					}
					if (minute < 10) {
						MinuteShow = "0" + minute;
					} else {
						MinuteShow = minute + "";
					}
					if (second < 10) {
						SecondShow = "0" + second;
					} else {
						SecondShow = second + "";
					}
					hourView.setText(HourShow);
					minView.setText(MinuteShow);
					secView.setText(SecondShow);
				}
			}

			@Override
			public void onFinish() {
				// Unless this is the last session, the fragment reloads the home data, which
				// rebuilds the rows with new times.
				timer.cancel();
				if (lastFlag!=1) {
					homeFragment.getHomeData();
				}
			}
		};
		// A gap of zero or less leaves the timer created but not started.
		if (endTime - nowTime >0) {
			timer.start();
		}
	}

	/**
	 * Holders below cache each layout's views so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ModelA {
		ImageView model_a_pic1;
		ImageView model_a_pic2;
		ImageView model_a_pic3;
	}

	private static class ModelB {
		ImageView model_b_pic1;
		ImageView model_b_pic2;
		ImageView model_b_pic3;
		ImageView model_b_pic4;
		ImageView model_b_pic5;
	}

	private static class ModelC {
		ImageView model_c_pic1;
		ImageView model_c_pic2;
		ImageView model_c_pic3;
		ImageView model_c_pic4;
		ImageView model_c_pic5;
	}

	/**
	 * Header image plus the horizontal product strip of template D.
	 */
	private static class ModelD {
		ImageView model_d_pic1;
		HorizontalListView scrollView_zonghe;
	}

	private static class ModelE {
		ImageView model_e_pic1;
		TextView model_e_text1;
		TextView model_e_text2;
	}

	private static class ModelF {
		ImageView model_f_pic1;
		ImageView model_f_pic2;
		ImageView model_f_pic3;
		TextView model_f_text1;
	}

	private static class ModelG {
		ImageView model_g_pic1;
	}

	/**
	 * The moreNews view is looked up and stored but not bound in getView.
	 */
	private static class ModelNews {
		HorizontalScrollview model_news_scrollView_zixun;
		RelativeLayout moreNews;
	}

	/**
	 * Banner pager plus the purchase-history views handed to the fragment.
	 */
	private static class ModelRoller {
		RollPagerView roll_view_pager;
		LinearLayout buyHisBox;
		TextView buyHisName;
		CircleImageView buyHisImg;
	}

	/**
	 * Two icon boxes filled in getView, and the container whose background takes the backdrop
	 * image.
	 */
	private class ModelIcon {
		LinearLayout model_icon_box;
		LinearLayout model_icon_box2;
		LinearLayout model_icon_container;
	}

	/**
	 * Empty holder, stored only as the tag of the title row.
	 */
	private static class ReMaiTitle {
	}
	
	private static class ModelReMai {
		WrapGridView home_pro_item;
	}
	
	/**
	 * Product strip, title and the status and hour, minute and second texts the countdown writes
	 * into.
	 */
	private static class ModelLimit {
		HorizontalListView scrollView_limitbuy;
		public TextView limitTitle;
		public TextView home_time_status;
		TextView home_timeout_hour;
		TextView home_timeout_min;
		TextView home_timeout_sec;
	}

	/**
	 * Records in the "afterLogin" preferences which screen was requested before the user was sent
	 * to log in.
	 */
	private static void goWhere(String className) {
		SharedPreferences afterLogin = mContext.getSharedPreferences(
				"afterLogin", 0);
		SharedPreferences.Editor editor = afterLogin.edit();
		editor.putString("whichClass", className);// 跳转方式
		editor.commit();
	}

	/**
	 * 轮播图适配器
	 */
	private class BannerPagerAdapter extends StaticPagerAdapter {
		/**
		 * Each banner object supplies bannerImage, linkType, id and goodsId.
		 */
		private JSONArray bannerList;

		public BannerPagerAdapter(JSONArray bannerList) {
			this.bannerList = bannerList;
		}

		@Override
		public View getView(ViewGroup container, int position) {
			// A new ImageView is created for every page; it fills the pager and is center-cropped.
			ImageView view = new ImageView(container.getContext());
			Picasso.with(container.getContext())
			.load(bannerList.optJSONObject(position).optString("bannerImage"))
			.placeholder(R.drawable.zheng_zhangwei)
			.into(view);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			int linktype = bannerList.optJSONObject(position).optInt("linkType");
			int id = bannerList.optJSONObject(position).optInt("id");
			// Banners read the goods id from a top-level "goodsId" field, unlike templates, which
			// use a nested "goods" object.
			int goodsId = bannerList.optJSONObject(position).optInt("goodsId");
			// Banners are tagged with source "banner" and a 1-based slot, so the first banner logs
			// "banner第1展位点击".
			view.setOnClickListener(new MyClickListener(linktype,id,"banner",goodsId,"banner",(position+1)+"",bannerList.optJSONObject(position)));
			return view;
		}

		@Override
		public int getCount() {
			// The page count equals the number of banners.
			return bannerList.length();
		}
	}

	/**
	 * Tap handler for template images, icons and banners. It logs an analytics event and then
	 * routes by linkType, using only the values captured when it was created.
	 */
	private static class MyClickListener implements View.OnClickListener {
		private int linktype;
		private int id;
		private String type;
		private int goodId;
		private String templateName;
		private String templateIndex;
		private JSONObject item;

		/**
		 * The item is the raw JSON slot, kept for link types that need extra fields such as
		 * cutPriceId, url or title.
		 */
		public MyClickListener(int linktype,int id,String type,int goodId,String templateName,String templateIndex,JSONObject item){
			this.linktype = linktype;
			this.id = id;
			this.type = type;
			this.goodId = goodId;
			this.templateName = templateName;
			this.templateIndex = templateIndex;
			this.item = item;
		}
		/**
		 * Reads the stored user JSON and token from "userInfo". The login checks below test
		 * whether the raw user string is empty, not the parsed id.
		 */
		public void onClick(View v) {
			SharedPreferences myPre = mContext
					.getSharedPreferences("userInfo",
							0);
			String user = myPre.getString("user", ""); // 用户信息
			String token = myPre.getString("token", "");//获取TOKEN
			// Stays 0 when the stored user text does not parse as JSON with an integer "id".
			int userId = 0; 
			JSONObject userInfo;
			try {
				userInfo = new JSONObject(user);
				userId = userInfo.getInt("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			//轮播图点击统计
			if (type.equals("banner")) {
				// Banner taps and template taps go to separate analytics events; the label carries
				// the slot, or the template letter and slot.
				TCAgent.onEvent(mContext, "banner点击", "banner第"+templateIndex+"展位点击");
			//首页模板点击统计
			}else{
				TCAgent.onEvent(mContext, "首页模板点击", "模板"+templateName+"第"+templateIndex+"展位点击");
			}
			// Link types 1 and 3 open the official detail page; 2 opens a product; 4 opens a web
			// page; 5 opens the coupon center; 6 and 7 open rankings by sales or by collection; 8
			// opens the service center; 10 opens a cut-price list. Any other value does nothing
			// beyond the analytics event.
			switch (linktype) {
			// The detail screen takes its id and source type from preferences, so they are
			// committed before it starts.
			case 1:
				SharedPreferences myPre1 = mContext
						.getSharedPreferences("userInfo",
								0);
				SharedPreferences.Editor editor1 = myPre1.edit();
				editor1.putString("offocial_id",id+"");//官方商品ID
				editor1.putString("offocial_type",type);//官方商品类型
				editor1.commit();
				Intent intent_1 = new Intent(mContext,
						OfficilaDetail.class);
				mContext.startActivity(intent_1);
				break;
			case 3:
				SharedPreferences myPre2 = mContext
						.getSharedPreferences("userInfo",
								0);
				SharedPreferences.Editor editor2 = myPre2.edit();
				editor2.putString("offocial_id",id+"");//官方商品ID
				editor2.putString("offocial_type",type);//官方商品类型
				editor2.commit();
				Intent intent = new Intent(mContext,
						OfficilaDetail.class);
				mContext.startActivity(intent);
				break;
			// Only the goods id is passed to the product screen, as a string extra.
			case 2:
				String proData = goodId + "";//商品ID
				Intent intent1 = new Intent(mContext,
						ProDetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("proData", proData);
				intent1.putExtras(bundle);
				mContext.startActivity(intent1);
				break;
			// Signed-in users go to the cut-price list for this item; otherwise "buyCart" is
			// recorded through goWhere and the login screen opens.
			case 10:
				if (!user.equals("")) {
					Intent intent10 = new Intent(mContext, CutPriceList.class);
					Bundle bundle10 = new Bundle();
					bundle10.putString("cutPriceId", item.optString("cutPriceId"));
					intent10.putExtras(bundle10);
					mContext.startActivity(intent10);
				} else {
					goWhere("buyCart");
					Intent intent10 = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent10);
				}
				break;
			// The web container reads its url and title from preferences, written here before it
			// starts.
			case 4:
				SharedPreferences myPre4 = mContext
						.getSharedPreferences("userInfo",
								0);
				SharedPreferences.Editor editor4 = myPre4.edit();
				editor4.putString("h5_model_url", item.optString("url"));//获取链接
				editor4.putString("h5_model_title", item.optString("title"));//获取标题
				editor4.commit();
				Intent intent4 = new Intent(mContext, WebH5Container.class);
				mContext.startActivity(intent4);
				break;
			// The coupon center needs a signed-in user; otherwise the target is recorded and login
			// opens.
			case 5:
				if (!user.equals("")) {
					Intent intent5 = new Intent(mContext, CouponCenter.class);
					mContext.startActivity(intent5);
				} else {
					goWhere("CouponCenter");
					Intent intent5 = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent5);
				}
				break;
			// Ranking reads the id and a way type from preferences: "sales" here, "collect" for
			// link type 7.
			case 6:
				SharedPreferences myPre6 = mContext
						.getSharedPreferences("userInfo",
								0);
				SharedPreferences.Editor editor6 = myPre6.edit();
				editor6.putString("rankWayId",id+"");
				editor6.putString("rankWayType","sales");
				editor6.commit();
				Intent intent6 = new Intent(mContext, Ranking.class);
				mContext.startActivity(intent6);
				break;
			case 7:
				SharedPreferences myPre7 = mContext
						.getSharedPreferences("userInfo",
								0);
				SharedPreferences.Editor editor7 = myPre7.edit();
				editor7.putString("rankWayId",id+"");
				editor7.putString("rankWayType","collect");
				editor7.commit();
				Intent intent7 = new Intent(mContext, Ranking.class);
				mContext.startActivity(intent7);
				break;
			// The service center needs no data and no login.
			case 8:
				Intent intent8 = new Intent(mContext, ServiceCenter.class);
				mContext.startActivity(intent8);
				break;
			default:
				break;
			}
		}
	}
}
