/*
 * Runs a search entry screen: it shows saved search history from a local SQLite table, hot
 * keywords and hot category tiles fetched over HTTP, and live suggestions as the user types. Each
 * HTTP request fills a StringBuilder field and is tagged with one of four integer codes. The
 * shared Handler then reads the buffer for that code on the UI thread and rebuilds the matching
 * views. Every path that starts a search writes "searchText" and "searchTextType" into the
 * "userInfo" preferences before opening SearchResult, or opens SearchPromotion when a promotion id
 * is present. initView must run after setContentView and before any listener or request touches
 * the views.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.FlowLayout;
import com.lanvelix.baizhuang.utils.MyListView;
import com.lanvelix.baizhuang.utils.RecordSQLiteOpenHelper;
import com.lanvelix.baizhuang.utils.TagAndTextView;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * A search screen whose views are filled partly from the local records table and partly from four
 * server replies that arrive later through myHandler.
 */
public class SearchInput extends Activity {

    private EditText et_search;
    private TextView cancel_box;

    /**
     * Holds one chip per history record, rebuilt from scratch by each queryData call.
     */
    private FlowLayout flowLayout;
    /**
     * Holds the hot keyword chips and the user hot keyword chips, cleared on each successful hot
     * keyword reply.
     */
    private FlowLayout flowlayout2;

    /**
     * First row of category tiles, for slots 0 to 3 of the hot category reply.
     */
    private LinearLayout flowlayout3;

    /**
     * Second row of category tiles, for slots 4 to 7.
     */
    private LinearLayout flowlayout4;

    private LinearLayout clear_record;

    private LinearLayout changeKeyWord;

    /**
     * Shown only while the records table has at least one row.
     */
    private LinearLayout history_box;

    /**
     * Shown only when the hot category reply has at least one entry.
     */
    private LinearLayout type_box;

    /**
     * sameList and baseList are swapped: sameList is visible while suggestions exist, baseList
     * otherwise.
     */
    private LinearLayout sameList;

    private LinearLayout baseList;

    /**
     * Lists suggestion rows, each built from the search_item layout.
     */
    private MyListView listView;

    private SimpleAdapter adapter;

    /**
     * Built during field initialisation with this activity as its context, so it exists before
     * onCreate runs.
     */
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(
            SearchInput.this);

    /**
     * Reused by insertData and deleteData, which each open it for writing and close it when done.
     */
    private SQLiteDatabase db;

    /**
     * Each of these buffers is replaced with a fresh StringBuilder just before its request is
     * sent, so a reply never appends to an older one.
     */
    private StringBuilder responseHot = new StringBuilder();

    private StringBuilder responseHotCat = new StringBuilder();

    private StringBuilder responseSameWord = new StringBuilder();

    private StringBuilder responseDefault = new StringBuilder();

    /**
     * Request codes: each code is passed to UiUtils.sendHttpRequest and selects the matching case
     * in myHandler.handleMessage.
     */
    private final int hotNum = 1;

    private final int hotCatNum = 2;

    private final int sameWordNum = 3;

    private final int defaultNum = 4;

    /**
     * Page number for the hot keyword request; it starts at 1 and the handler raises it after each
     * successful reply, so the change button fetches the next page.
     */
    private int page = 1;

    private String baseUrl;
    private String appkey;

    /**
     * Suggestion rows for the SimpleAdapter, each a map with one "name" entry.
     */
    private List<Map<String, Object>> mData;

    /**
     * Filled from the default keyword reply and used when Enter is pressed with an empty box.
     * Empty or "-1" promotion id means search with the default word; any other value opens
     * SearchPromotion.
     */
    private String defaultWords = "";
    private String defaultPromotionId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the platform rejects the
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_input);
        // The base URL and app key come from resources and must be set before any request URL
        // below is built.
        baseUrl = getResources().getString(R.string.baseurl);
        appkey = getResources().getString(R.string.appkey);
        initView();
        // An empty filter turns into the pattern "%%", which matches every record, so the full
        // history is shown at start.
        queryData("");
        responseHot = new StringBuilder();
        // Requests the current page of hot keywords; the reply is handled under hotNum.
        String hotKeyWordUrl = baseUrl + "/hotkeyword/applist?pageNo=" + page + "&appkey=" + appkey;
        UiUtils.sendHttpRequest(hotKeyWordUrl, hotNum, "GET", responseHot, myHandler);

        responseHotCat = new StringBuilder();
        // Requests the hot category keywords; the reply fills the two tile rows under hotCatNum.
        String hotCatUrl = baseUrl + "/hottypekeyword/applist?appkey=" + appkey;
        UiUtils.sendHttpRequest(hotCatUrl, hotCatNum, "GET", responseHotCat, myHandler);

        clear_record.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData();
            }
        });

        // Fetches the next batch of hot keywords. The page number is only advanced by the handler
        // after a successful reply, so a failed reply repeats the same page on the next click.
        changeKeyWord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                responseHot = new StringBuilder();
                String hotKeyWordUrl = baseUrl + "/hotkeyword/applist?pageNo=" + page + "&appkey=" + appkey;
                UiUtils.sendHttpRequest(hotKeyWordUrl, hotNum, "GET", responseHot, myHandler);
            }
        });

        et_search.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to the key-down half of Enter, so one press starts one search and
                // not two.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(SearchInput.this
                                    .getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // hasData uses exact equality on the trimmed text, so "abc " and "abc" count
                    // as the same record.
                    boolean hasData = hasData(et_search.getText().toString()
                            .trim());
                    // New text: record it, then search. insertData already skips an empty string,
                    // so nothing is stored when the box is blank.
                    if (!hasData) {// 如果不存在，保存到数据库，并更新搜索记录，跳到下一个搜索结果页
                        insertData(et_search.getText().toString().trim());
                        if (!et_search.getText().toString().trim().equals("")) {
                            // 把值存起来到搜索结果页展示
                            String searchText = et_search.getText().toString();
                            SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = myPre.edit();
                            editor.putString("searchText", searchText);
                            editor.putString("searchTextType", "");
                            editor.commit();

                            // 跳转到展示页
                            Intent intent = new Intent(SearchInput.this,
                                    SearchResult.class);
                            // Request code 0 marks a SearchResult launch; code 2 is used for
                            // SearchPromotion.
                            startActivityForResult(intent, 0);
                        } else {
                            // Blank box: the search uses the default keyword. The "searchText"
                            // preference already holds that word, written when the default keyword
                            // reply arrived.
                            if (defaultPromotionId.equals("") || defaultPromotionId.equals("-1")) {
                                insertData(defaultWords);
                                Intent intent = new Intent(SearchInput.this,
                                        SearchResult.class);
                                startActivityForResult(intent, 0);
                            } else {//如果输入为空并且有promotionId，跳转到活动页面
                                Intent intent = new Intent(SearchInput.this,
                                        SearchPromotion.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("promotionType", "0");
                                bundle2.putString("promotionId", defaultPromotionId);
                                intent.putExtras(bundle2);
                                startActivityForResult(intent, 2);
                            }

                        }

                    } else {//如果存在，更新搜索记录，跳到下一个搜索结果页
                        // Same steps as above but without inserting, because the record already
                        // exists; a blank box still inserts the default word through insertData,
                        // which skips it if present.
                        if (!et_search.getText().toString().trim().equals("")) {
                            // 把值存起来到搜索结果页展示
                            String searchText = et_search.getText().toString();
                            SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = myPre.edit();
                            editor.putString("searchText", searchText);
                            editor.putString("searchTextType", "");
                            editor.commit();

                            // 跳转到展示页
                            Intent intent = new Intent(SearchInput.this,
                                    SearchResult.class);
                            startActivityForResult(intent, 0);
                        } else {
                            if (defaultPromotionId.equals("") || defaultPromotionId.equals("-1")) {
                                insertData(defaultWords);
                                Intent intent = new Intent(SearchInput.this,
                                        SearchResult.class);
                                startActivityForResult(intent, 0);
                            } else {//如果输入为空并且有promotionId，跳转到活动页面
                                Intent intent = new Intent(SearchInput.this,
                                        SearchPromotion.class);
                                Bundle bundle2 = new Bundle();
                                bundle2.putString("promotionType", "0");
                                bundle2.putString("promotionId", defaultPromotionId);
                                intent.putExtras(bundle2);
                                startActivityForResult(intent, 2);
                            }

                        }
                    }
                }
                // Returning false lets the key event continue to the EditText's own handling.
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // Each edit sends a new suggestion request, or resets to the base list when the box is
            // empty; see getSameWord.
            @Override
            public void afterTextChanged(Editable s) {
                String tempName = et_search.getText().toString();
                getSameWord(tempName);
            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row text comes from the search_item_name view that the SimpleAdapter binds
                // to the "name" entry.
                TextView textView = (TextView) view
                        .findViewById(R.id.search_item_name);
                String name = textView.getText().toString();
                // Setting the text also fires the TextWatcher, which sends one more suggestion
                // request for the chosen word.
                et_search.setText(name);
                et_search.setSelection(et_search.getText().length());
                String searchText = et_search.getText().toString();
                SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = myPre.edit();
                // insertData skips the word if it is already in history, so picking it again adds
                // no duplicate.
                insertData(searchText);
                editor.putString("searchText", searchText);
                editor.putString("searchTextType", "");
                editor.commit();

                // 跳转到展示页
                Intent intent = new Intent(SearchInput.this, SearchResult.class);
                startActivityForResult(intent, 0);
            }

        });

        // Clearing first makes the TextWatcher see empty text before the activity finishes.
        cancel_box.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearEditText();
                SearchInput.this.finish();
            }
        });

    }

    /**
     * Created with the no-argument constructor on the UI thread, so handleMessage runs there and
     * can change views. Each case parses only the buffer that belongs to its request code.
     */
    private Handler myHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case hotNum:
                    try {
                        String data = responseHot.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        // Only a result of 0 is treated as success; optInt gives 0 when the key is
                        // missing, so a reply without "result" is also processed.
                        int result = jsonObject.optInt("result");
                        if(result == 0){
                            // Advanced here so the next change click asks for the following page.
                            page++;
                            // Margins are raw pixel values, not converted from dp.
                            MarginLayoutParams mLayoutParams = new MarginLayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            mLayoutParams.leftMargin = 0;
                            mLayoutParams.rightMargin = 22;
                            mLayoutParams.topMargin = 13;
                            mLayoutParams.bottomMargin = 13;
                            // Old chips are removed so each reply replaces the previous batch
                            // instead of adding to it.
                            flowlayout2.removeAllViews();
                            // Each hot keyword becomes a tag-plus-text chip. The text shown has a
                            // leading space, so the click passes the raw keyword string as the
                            // tag. searchItem then uses it directly as the search text, unless it
                            // equals "keyWord" or "typeId".
                            for (int i = 0; i < jsonObject.optJSONArray("hotKeyWords").length(); i++) {
                                final TagAndTextView hotView = new TagAndTextView(SearchInput.this);
                                final String keyWord = jsonObject.optJSONArray("hotKeyWords").optJSONObject(i).optString("keyword");
                                final String promotionId = jsonObject.optJSONArray("hotKeyWords").optJSONObject(i).optString("promotionId");
                                hotView.setSingleTagAndContent(jsonObject.optJSONArray("hotKeyWords").optJSONObject(i).optString("tag"),
                                        " " + jsonObject.optJSONArray("hotKeyWords").optJSONObject(i).optString("keyword"));
                                hotView.setTextColor(0xFFE31436);
                                hotView.setBackgroundDrawable(getResources().getDrawable(
                                        R.drawable.shape_tv_blue));
                                flowlayout2.addView(hotView, mLayoutParams);
                                hotView.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        searchItem(hotView, "", keyWord, promotionId);
                                    }
                                });
                            }
                            // Picks a start index from 1 to the list length. Example: 15 user
                            // words and Math.random() 0.9 give 1 + (int)(0.9 * 15) = 1 + 13 = 14.
                            int tempRandom = 1 + (int) (Math.random() * ((jsonObject.optJSONArray("userHotKeyWords").length() - 1) + 1));
                            // With more than 10 user words, a window of 10 consecutive entries
                            // starting at tempRandom is shown; with 10 or fewer, all are shown.
                            if (jsonObject.optJSONArray("userHotKeyWords").length() > 10) {
                                // The window runs past the end, so it wraps to the front. Example
                                // with 15 words and start 14: index 14 passes i >= 14, and indices
                                // 0 to 8 pass i < 10 - (15 - 14) = 9, giving 10 chips.
                                if (tempRandom + 10 > jsonObject.optJSONArray("userHotKeyWords").length()) {
                                    for (int i = 0; i < jsonObject.optJSONArray("userHotKeyWords").length(); i++) {
                                        if (i >= tempRandom || i < 10 - (jsonObject.optJSONArray("userHotKeyWords").length() - tempRandom)) {
                                            final TextView hotView = new TextView(SearchInput.this);
                                            hotView.setText(jsonObject.optJSONArray("userHotKeyWords").optString(i));
                                            hotView.setTextColor(0xFF333333);
                                            hotView.setBackgroundDrawable(getResources()
                                                    .getDrawable(R.drawable.shape_tv_blue));
                                            flowlayout2.addView(hotView, mLayoutParams);
                                            hotView.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    // Passing the literal "keyWord" makes searchItem
                                                    // take the search text from this chip's displayed
                                                    // text.
                                                    searchItem(hotView, "", "keyWord", "");
                                                }
                                            });
                                        }

                                    }
                                } else {
                                    for (int i = 0; i < jsonObject.optJSONArray("userHotKeyWords").length(); i++) {
                                        // No wrap needed. Example with 15 words and start 3:
                                        // indices 3 to 12 are shown. Index 0 only appears when the
                                        // window wraps.
                                        if (i >= tempRandom && i < tempRandom + 10) {
                                            final TextView hotView = new TextView(SearchInput.this);
                                            hotView.setText(jsonObject.optJSONArray("userHotKeyWords").optString(i));
                                            hotView.setTextColor(0xFF333333);
                                            hotView.setBackgroundDrawable(getResources().getDrawable(
                                                    R.drawable.shape_tv_blue));
                                            flowlayout2.addView(hotView, mLayoutParams);
                                            hotView.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    searchItem(hotView, "", "keyWord", "");
                                                }
                                            });
                                        }
                                    }
                                }

                            } else {
                                // Ten or fewer user words: every one gets a chip in list order.
                                for (int i = 0; i < jsonObject.optJSONArray("userHotKeyWords").length(); i++) {
                                    final TextView hotView = new TextView(SearchInput.this);
                                    hotView.setText(jsonObject.optJSONArray("userHotKeyWords").optString(i));
                                    hotView.setTextColor(0xFF333333);
                                    hotView.setBackgroundDrawable(getResources().getDrawable(
                                            R.drawable.shape_tv_blue));
                                    flowlayout2.addView(hotView, mLayoutParams);
                                    hotView.setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            searchItem(hotView, "", "keyWord", "");
                                        }
                                    });
                                }
                            }
                        }

                    } catch (Exception e) {
                        // 返回数据解析失败时忽略
                    }
                    break;

                // Category reply: up to 8 entries are laid out as two rows of four equal-width
                // tiles.
                case hotCatNum:
                    try {
                        String data = responseHotCat.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if(jsonObject.optInt("result") == 0){
                            MarginLayoutParams mLayoutParams = new MarginLayoutParams(
                                    LayoutParams.WRAP_CONTENT,
                                    LayoutParams.WRAP_CONTENT);
                            mLayoutParams.leftMargin = 11;
                            mLayoutParams.rightMargin = 11;
                            mLayoutParams.topMargin = 13;
                            mLayoutParams.bottomMargin = 13;
                            // Only the first row is cleared here before new tiles are added.
                            flowlayout3.removeAllViews();
                            if(jsonObject.optJSONArray("hotTypeKeyWords").length() > 0){
                                type_box.setVisibility(View.VISIBLE);
                            }else{
                                type_box.setVisibility(View.GONE);
                                // An empty list hides the category block and leaves handleMessage
                                // at once.
                                return;
                            }
                            // Always walks 8 slots so that each row gets exactly four children,
                            // real or filler. Example: 5 entries give four real tiles in the first
                            // row, then one real tile and three fillers in the second.
                            for (int i = 0; i < 8; i++) {
                                if(i >= 0 && i < 4){
                                    if(i + 1 > jsonObject.optJSONArray("hotTypeKeyWords").length()){
                                        // Filler tile: it takes a weighted share of the row so the
                                        // real tiles keep the same width. Its colour value has a
                                        // zero alpha byte, so its text is drawn fully transparent.
                                        TextView itemView = new TextView(SearchInput.this);
                                        itemView.setText("hahah");
                                        itemView.setTextColor(0x333333);
                                        LayoutParams newParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                LayoutParams.MATCH_PARENT);
                                        // Width MATCH_PARENT with weight 1 splits the row among
                                        // its four children; the 12 dp right margin is converted
                                        // to pixels by UiUtils.dipToPx.
                                        newParams.weight = 1;
                                        newParams.setMargins(0, 0, UiUtils.dipToPx(SearchInput.this, 12), 0);
                                        flowlayout3.addView(itemView, newParams);
                                    }else{
                                        final TextView itemView = new TextView(SearchInput.this);
                                        final String typeId = jsonObject.optJSONArray("hotTypeKeyWords").optJSONObject(i).optString("typeId");
                                        itemView.setText(jsonObject.optJSONArray("hotTypeKeyWords").optJSONObject(i).optString("keyword"));
                                        itemView.setTextColor(0xFF333333);
                                        itemView.setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.shape_cat_blue));
                                        itemView.setGravity(Gravity.CENTER);
                                        LayoutParams newParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                LayoutParams.MATCH_PARENT);
                                        newParams.weight = 1;
                                        newParams.setMargins(0, 0, UiUtils.dipToPx(SearchInput.this, 12), 0);
                                        flowlayout3.addView(itemView, newParams);
                                        itemView.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Category search: typeId becomes searchTextType and
                                                // the "typeId" tag makes the search text empty, so
                                                // nothing is added to history.
                                                searchItem(itemView, typeId, "typeId", "");
                                            }
                                        });
                                    }
                                }else if(i >= 4 && i < 8){
                                    if(i + 1 > jsonObject.optJSONArray("hotTypeKeyWords").length()){
                                        TextView itemView = new TextView(SearchInput.this);
                                        itemView.setText("hahah");
                                        // Filler for the second row, drawn with a zero-alpha
                                        // colour so its text does not show.
                                        itemView.setTextColor(0xFFFFFF);
                                        LayoutParams newParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                LayoutParams.MATCH_PARENT);
                                        newParams.weight = 1;
                                        newParams.setMargins(0, 0, UiUtils.dipToPx(SearchInput.this, 12), 0);
                                        flowlayout4.addView(itemView, newParams);
                                    }else {
                                        final TextView itemView = new TextView(SearchInput.this);
                                        final String typeId = jsonObject.optJSONArray("hotTypeKeyWords").optJSONObject(i).optString("typeId");
                                        itemView.setText(jsonObject.optJSONArray("hotTypeKeyWords").optJSONObject(i).optString("keyword"));
                                        itemView.setTextColor(0xFF333333);
                                        itemView.setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.shape_cat_blue));
                                        itemView.setGravity(Gravity.CENTER);
                                        LayoutParams newParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                                                LayoutParams.MATCH_PARENT);
                                        newParams.weight = 1;
                                        newParams.setMargins(0, 0, UiUtils.dipToPx(SearchInput.this, 12), 0);
                                        flowlayout4.addView(itemView, newParams);
                                        itemView.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                searchItem(itemView, typeId, "typeId", "");
                                            }
                                        });
                                    }
                                }
                            }

                        }

                    } catch (Exception e) {
                        // 返回数据解析失败时忽略
                    }
                    break;

                // Suggestion reply: a non-empty list replaces the base content with the suggestion
                // list; an empty one restores the base content.
                case sameWordNum:
                    try {
                        String data = responseSameWord.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if(jsonObject.optInt("result") == 0){
                            int len = jsonObject.optJSONArray("suggests").length();
                            if(len > 0){
                                baseList.setVisibility(View.GONE);
                                sameList.setVisibility(View.VISIBLE);
                                // 生成动态数组，并且转入数据
                                mData = new ArrayList<Map<String, Object>>();
                                for (int i = 0; i < jsonObject.optJSONArray("suggests").length(); i++) {
                                    Map<String, Object> mMap = new HashMap<String, Object>();
                                    mMap.put("name", jsonObject.optJSONArray("suggests").optString(i));
                                    mData.add(mMap);
                                }
                                // 生成适配器的Item和动态数组对应的元素
                                adapter = new SimpleAdapter(SearchInput.this, mData,// 数据源
                                        R.layout.search_item, new String[]{"name"},
                                        new int[]{R.id.search_item_name});
                                // 添加并且显示
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();

                            }else{
                                baseList.setVisibility(View.VISIBLE);
                                sameList.setVisibility(View.GONE);
                            }

                        }

                    } catch (Exception e) {
                        // 返回数据解析失败时忽略
                    }
                    break;
                // Default keyword reply: the first keyword becomes the hint, the fallback search
                // word and the stored "searchText"; the reply's promotionId decides where an
                // empty-box Enter goes.
                case defaultNum:
                    try {
                        String data = responseDefault.toString();
                        JSONObject jsonObject = new JSONObject(data);
                        if(jsonObject.optInt("result") == 0){
                            if(jsonObject.optJSONArray("keywords").length() > 0){
                                // optString gives "" when promotionId is absent, which the Enter
                                // handler treats like "-1" and searches with the default word.
                                defaultPromotionId = jsonObject.optString("promotionId");
                                et_search.setHint(jsonObject.optJSONArray("keywords").optString(0));
                                SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE)
                                        .edit();
                                defaultWords = jsonObject.optJSONArray("keywords").optString(0);
                                editor.putString("searchText", jsonObject.optJSONArray("keywords").optString(0));
                                editor.putString("searchTextType", "");
                                // Stored now so that an Enter on an empty box opens SearchResult
                                // with this word already in preferences.
                                editor.commit();
                            }
                        }
                    } catch (Exception e) {
                        // 返回数据解析失败时忽略
                    }
                    break;
            }
        }
    };

    /**
     * 文字搜索不精确查询
     */
    private void getSameWord(String exactword) {
        // An empty box sends no request and goes straight back to the base list.
        if (!exactword.equals("")) {
            responseSameWord = new StringBuilder();
            // The prefix is URL-encoded. One request is sent per text change,
            // and each reply overwrites the suggestion list as it arrives.
            String sameWordUrl = baseUrl + "/goodinfo/suggestindex?prefix=" + Uri.encode(exactword) + "&appkey=" + appkey;
            UiUtils.sendHttpRequest(sameWordUrl, sameWordNum, "GET", responseSameWord, myHandler);
        } else {
            baseList.setVisibility(View.VISIBLE);
            sameList.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the records table free of empty names and duplicates, then refreshes the history chips
     * before closing the database.
     */
    private void insertData(String tempName) {
        if (tempName.equals("") || hasData(tempName)) {
            return;
        }
        db = helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        // 刷新搜索记录
        queryData("");
        db.close();
    }

    /**
     * 模糊查询数据
     */
    private void queryData(String tempName) {
        // 模糊搜索
        Cursor cursor = helper
                .getReadableDatabase()
                .rawQuery(
                        "select id as _id,name from records where name like ? order by id desc ",
                        new String[]{"%" + tempName + "%"});
        MarginLayoutParams mLayoutParams = new MarginLayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = 0;
        mLayoutParams.rightMargin = 22;
        mLayoutParams.topMargin = 13;
        mLayoutParams.bottomMargin = 13;
        flowLayout.removeAllViews();
        // moveToFirst both tests for at least one row and positions on the first row. That row
        // gets the same chip as the rows the while loop builds after it.
        if (cursor.moveToFirst()) {
            history_box.setVisibility(View.VISIBLE);
            final TextView view1 = new TextView(SearchInput.this);
            final String fullName1 = cursor.getString(cursor.getColumnIndex("name"));
            if (cursor.getString(cursor.getColumnIndex("name")).length() < 21) {
                view1.setText(cursor.getString(cursor.getColumnIndex("name")));
            } else {
                view1.setText(cursor.getString(cursor.getColumnIndex("name"))
                        .substring(0, 17)
                        + "...");
            }
            view1.setTextColor(0xFF333333);
            view1.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.shape_tv_blue));
            flowLayout.addView(view1, mLayoutParams);
            view1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Short labels are used as shown. A long history entry, whose label is cut,
                    // passes its full stored name as the search text.
                    searchItem(view1, "", fullName1.length() < 21 ? "keyWord" : fullName1, "");
                }
            });
            // moveToNext continues from the first row, so every remaining record gets a chip in
            // the same order.
            while (cursor.moveToNext()) {
                final TextView view = new TextView(SearchInput.this);
                final String fullName = cursor.getString(cursor.getColumnIndex("name"));
                if (cursor.getString(cursor.getColumnIndex("name")).length() < 21) {
                    view.setText(cursor.getString(cursor.getColumnIndex("name")));
                } else {
                    view.setText(cursor.getString(cursor.getColumnIndex("name"))
                            .substring(0, 17)
                            + "...");
                }
                view.setTextColor(0xFF333333);
                view.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.shape_tv_blue));
                flowLayout.addView(view, mLayoutParams);
                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchItem(view, "", fullName.length() < 21 ? "keyWord" : fullName, "");
                    }
                });
            }
        } else {
            // No matching records: the whole history block is hidden.
            history_box.setVisibility(View.GONE);
        }
    }

    /**
     * 检查搜索记录是否已存在
     */
    private boolean hasData(String tempName) {
        // Exact match on name; true as soon as one matching row exists.
        boolean hasData = false;
        // 从Sqlite当中查找是否存在数据
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?",
                new String[]{tempName});
        if (cursor.moveToNext()) {
            hasData = true;
        }
        return hasData;
    }

    /**
     * Deletes every record. The following queryData finds no rows and hides the history block.
     */
    private void deleteData() {
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        queryData("");
        db.close();
    }

    /**
     * Runs on every return to this screen, so the default keyword and hint are fetched again after
     * coming back from a result or promotion page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Marks the start of the page for TCAgent; onPause sends the matching page end with the
        // same label.
        TCAgent.onPageStart( this, "搜索" );

        responseDefault = new StringBuilder();
        Bundle bundle = getIntent().getExtras();
        // Page number for the default keyword request, taken from the "pageDefault" extra when the
        // intent carries extras, else "1".
        String pageDefault = "1";
        if (bundle != null) {
            pageDefault = bundle.getString("pageDefault");
        }
        String defaultUrl = baseUrl + "/keyword/applist?appkey=" + appkey + "&pageNo=" + pageDefault;
        UiUtils.sendHttpRequest(defaultUrl, defaultNum, "GET", responseDefault, myHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd( this, "搜索" );
    }
    /**
     * Starts a search from a chip or tile. An empty or "-1" promotionId leads to SearchResult, any
     * other value to SearchPromotion. The tag chooses the search text: "keyWord" takes the view's
     * text, "typeId" leaves it empty, and any other tag is itself the text. Example: a history
     * chip for a 30-character name passes that full name as the tag, so the box and the preference
     * get the full name, not the cut label.
     */
    public void searchItem(TextView view, String type, String tag, String promotionId) {
        if(promotionId.equals("") || promotionId.equals("-1")){
            String searchText = "";
            SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = myPre.edit();
            if (tag.equals("keyWord")) {
                String name = view.getText().toString();
                et_search.setText(name);
                et_search.setSelection(et_search.getText().length());
                searchText = et_search.getText().toString();
            }else if(tag.equals("typeId")){
                searchText = "";
            }else{
                searchText = tag;
                et_search.setText(searchText);
                et_search.setSelection(et_search.getText().length());

            }
            // insertData ignores the empty text of a category search and any word already
            // recorded.
            insertData(searchText);
            // 把值存起来到搜索结果页展示
            editor.putString("searchText", searchText);
            // type is empty for keyword searches and holds the category id for tile searches.
            editor.putString("searchTextType", type);
            editor.commit();

            // 跳转到展示页
            Intent intent = new Intent(SearchInput.this, SearchResult.class);
            startActivityForResult(intent, 0);
        } else {//跳转到搜索活动页
            Intent intent = new Intent(SearchInput.this,
                    SearchPromotion.class);
            Bundle bundle = new Bundle();
            // Promotion launches always use promotionType "0" and request code 2.
            bundle.putString("promotionType", "0");
            bundle.putString("promotionId", promotionId);
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        }

    }

    /**
     * 清除编辑框
     */
    private void clearEditText() {
        // Setting empty text fires the TextWatcher, which switches the screen back to the base
        // list.
        et_search.setText("");
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Looks up every view this class uses; it must follow setContentView, because findViewById
        // searches the inflated layout.
        et_search = (EditText) findViewById(R.id.et_search);

        history_box = (LinearLayout) findViewById(R.id.history_box);

        type_box = (LinearLayout) findViewById(R.id.type_box);

        flowLayout = (FlowLayout) findViewById(R.id.flowlayout);

        flowlayout2 = (FlowLayout) findViewById(R.id.flowlayout2);

        flowlayout3 = (LinearLayout) findViewById(R.id.flowlayout3);

        flowlayout4 = (LinearLayout) findViewById(R.id.flowlayout4);

        listView = (MyListView) findViewById(R.id.search_listView);

        cancel_box = (TextView) findViewById(R.id.cancel_box);

        clear_record = (LinearLayout) findViewById(R.id.clear_record);

        changeKeyWord = (LinearLayout) findViewById(R.id.changeKeyWord);

        sameList = (LinearLayout) findViewById(R.id.sameList);

        baseList = (LinearLayout) findViewById(R.id.baseList);

        // Zero divider height removes the separator lines between suggestion rows.
        listView.setDividerHeight(0);

    }

}
