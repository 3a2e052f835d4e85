/*
 * Provides an order-search input screen backed by the local SQLite history table recordsorder.
 * Typing filters that history with a LIKE query showing at most four newest matches. Pressing
 * Enter or tapping a history row stores the keyword as searchText in the userInfo preferences,
 * then opens SearchResultOrderPost for a result. A trimmed keyword is added to history only when
 * no identical row exists. The clear label wipes the whole table, and the cancel label empties the
 * field and closes the screen.
 */
package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.utils.MyListView;
import com.lanvelix.baizhuang.utils.RecordSQLiteOpenHelper;
import com.lanvelix.baizhuang.utils.UiUtils;
import com.tendcloud.tenddata.TCAgent;

public class SearchOrderInput extends Activity{

	private EditText et_search;
	private LinearLayout history;
	private SQLiteDatabase db;
	/**
	 * Shared by every database method: inserts and deletes open a writable database and close it
	 * afterwards, while the query and lookup call getReadableDatabase each time.
	 */
	private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);
	private MyListView listView;
	private BaseAdapter adapter;
	private TextView tv_clear;
	private TextView cancel_box;
	private String searchType = "";
	/**
	 * The destination of every results launch; it is set in onCreate before any listener can fire.
	 */
	private Class targetClass = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_order_input);

		Bundle extras = getIntent().getExtras();
		searchType = extras.getString("orderSearchType");
		targetClass = SearchResultOrderPost.class;
		// Has to run before the listeners below are attached, because they dereference these view
		// fields.
		initView();

		tv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteData();
				// Reloads the now empty history, which hides both the clear label and the history
				// panel.
				queryData("");
			}
		});

		// 给输入框添加键盘事件
		et_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 修改回车键功能
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The lookup matches the trimmed text exactly; for input "  abc " the row
					// "abc" is checked and inserted, yet searchText is saved untrimmed as "  abc
					// ".
					boolean hasdata = hasData(et_search.getText().toString()
							.trim());
					// For blank input, insertData only shows a toast and the blank check below
					// skips the launch, so Enter on an empty field opens nothing.
					if (!hasdata) {
						insertData(et_search.getText().toString().trim());
						if(!et_search.getText().toString().trim().equals("")){
							String searchText = et_search.getText().toString();
							SharedPreferences myPre = getSharedPreferences("userInfo",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor myeditor = myPre.edit();
							myeditor.putString("searchText", searchText);
							myeditor.commit();
							// 跳转到搜索结果页面
							Intent intent = new Intent(SearchOrderInput.this, targetClass);
							startActivityForResult(intent, 0);
						}
					} else {
						if(!et_search.getText().toString().trim().equals("")){
							String searchText = et_search.getText().toString();
							SharedPreferences myPre = getSharedPreferences("userInfo",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor myeditor = myPre.edit();
							myeditor.putString("searchText", searchText);
							myeditor.commit();
							// 跳转到搜索结果页面
							Intent intent = new Intent(SearchOrderInput.this, targetClass);
							startActivityForResult(intent, 0);
						}
					}
				}
				// Returning false leaves the key event unconsumed, so default Enter handling still
				// runs.
				return false;
			}
		});

		// 给输入框添加内容改变事件，以及根据变换后的内容进行快速查询
		et_search.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// This visibility is overwritten right after by queryData, which shows the clear
				// label only when some history row matches.
				if (s.toString().trim().length() == 0) {
					tv_clear.setVisibility(View.VISIBLE);
				} else {
					tv_clear.setVisibility(View.GONE);
				}
				String tempName = et_search.getText().toString();
				// 根据tempName去模糊查询数据库中有没有数据
				queryData(tempName);
			}
		});

		// 点击ListView的每条item时，把该item文本赋值给et_search
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView textView = (TextView) view
						.findViewById(R.id.search_item_name);
				String name = textView.getText().toString();
				// setText fires afterTextChanged, so the history list is re-filtered by the chosen
				// name before the results screen starts.
				et_search.setText(name);
				String searchText = et_search.getText().toString();
				SharedPreferences myPre = getSharedPreferences("userInfo",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor myeditor = myPre.edit();
				myeditor.putString("searchText", searchText);
				myeditor.commit();
				// 跳转到搜索结果页面
				Intent intent = new Intent(SearchOrderInput.this, targetClass);
				startActivityForResult(intent, 0);
			}
		});
		// Shows the four newest history entries when the screen opens.
		queryData("");
		cancel_box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text already re-queries through the watcher; the explicit
				// queryData("") repeats that before the activity finishes.
				clearEditText();
				queryData("");
				finish();
			}
		});
	}

	 // 回到页面时把光标移到输入框末尾并弹出软键盘

    @Override

    protected void onResume() {

        super.onResume();

        // Moves the caret to the end so typing continues after any existing text; toggleSoftInput
        // then shows the keyboard if it is hidden.
        if (et_search.getText() instanceof Spannable) {

            Spannable spanText = (Spannable) et_search.getText();

            Selection.setSelection(spanText, et_search.getText().length());

            et_search.setFocusable(true);

            // 开启并显示软键盘

            InputMethodManager inputManager =

                    (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);


        }

        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // tracked once.
        TCAgent.onPageStart(this, "搜索");

    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	TCAgent.onPageEnd(this, "搜索");
    }

	private void insertData(String tempName) {
		// An empty keyword gives a toast instead of a row, so the table never stores an empty
		// name.
		if(tempName.equals("")){
			UiUtils.showToast(this, "請輸入要搜索的關鍵字~");
		}else{
			db = helper.getWritableDatabase();
			db.execSQL("insert into recordsorder(name) values(?)", new Object[] { tempName });
			db.close();
		}
	}

	// 模糊查询搜索记录，最多显示4条
	private void queryData(String tempName) {
		// For input "ab" the pattern is "%ab%"; rows sort by id descending, so the most recently
		// inserted matches come first, capped at four.
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select id as _id,name from recordsorder where name like ? order by id desc limit 4",
				new String[] { "%" + tempName + "%" });
		// 判断是否有数据显示，有的话将清空按钮显示出来
		if (cursor.moveToNext()) {
			tv_clear.setVisibility(View.VISIBLE);
			history.setVisibility(View.VISIBLE);
		} else {
			tv_clear.setVisibility(View.GONE);
			history.setVisibility(View.GONE);
		}
		// The id column is aliased to _id because CursorAdapter requires a column of that name; a
		// new adapter replaces the old one on every query.
		adapter = new SimpleCursorAdapter(this, R.layout.search_item, cursor,
				new String[] { "name" }, new int[] { R.id.search_item_name },
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * True when at least one stored name equals the given text exactly; an empty string matches
	 * only an empty name.
	 */
	private boolean hasData(String tempName) {
		Cursor cursor = helper.getReadableDatabase().rawQuery(
				"select id as _id,name from recordsorder where name =?",
				new String[] { tempName });
		// 判断是否有下一个
		return cursor.moveToNext();
	}

	private void deleteData() {
		db = helper.getWritableDatabase();
		// Removes every history row without any filter.
		db.execSQL("delete from recordsorder");
		db.close();
	}

	private void clearEditText() {
		et_search.setText("");
	}

	private void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		history = (LinearLayout) findViewById(R.id.history);
		listView = (MyListView) findViewById(R.id.search_listView);
		tv_clear = (TextView) findViewById(R.id.tv_clear_search);
		cancel_box = (TextView) findViewById(R.id.cancel_box);
		// Removes the gaps between history rows.
		listView.setDividerHeight(0);
	}
}
