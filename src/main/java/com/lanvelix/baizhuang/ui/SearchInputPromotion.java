package com.lanvelix.baizhuang.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.tendcloud.tenddata.TCAgent;

/**
 * Search input of a promotion page (SearchPromotion, SearchResultPromotion). Enter stores the
 * typed keyword, trimmed, as "searchTextPromotion" in the "userInfo" preferences and closes this
 * screen; the promotion page reads it back on resume and searches within the promotion. An empty
 * keyword clears the search. Cancel closes without storing anything. The brand and class search
 * inputs (SearchInputBrand, SearchInputType) are this one under another key.
 */
public class SearchInputPromotion extends Activity {

    private EditText et_search;
    private TextView cancel_box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_input_plain);
        initView();

        et_search.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is handled, so a single Enter press does not search twice.
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(et_search.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                    // 把值存起来，回到专场页时展示
                    String searchText = et_search.getText().toString().trim();
                    SharedPreferences myPre = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = myPre.edit();
                    editor.putString(keyName(), searchText);
                    // commit writes before finish, so the opening page's onResume reads the new
                    // keyword.
                    editor.commit();
                    finish();
                    // Returning true consumes the Enter, so the EditText does not also act on it.
                    return true;
                }
                // Other keys, and the key-up of Enter, go to the EditText as usual.
                return false;
            }
        });

        cancel_box.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is stored, so the opening page keeps its previous keyword.
                et_search.setText("");
                finish();
            }
        });
    }

    /** The "userInfo" key under which the page that opened this input reads the keyword back. */
    protected String keyName() {
        return "searchTextPromotion";
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this, "搜索");
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, "搜索");
    }

    /**
     * 初始化View
     */
    private void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        cancel_box = (TextView) findViewById(R.id.cancel_box);
    }
}
