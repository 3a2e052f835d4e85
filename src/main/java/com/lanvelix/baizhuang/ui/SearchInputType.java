package com.lanvelix.baizhuang.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.lanvelix.baizhuang.R;

/**
 * Search input of a category result page (SearchResult with a category). Enter stores the
 * typed keyword, trimmed, as "searchTypeKeyWord" in the "userInfo" preferences and closes this
 * screen; SearchResult reads it back on resume and searches within the category, which stays the
 * one in "searchTextType".
 */
public class SearchInputType extends SearchInputPromotion {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EditText) findViewById(R.id.et_search)).setHint("在该分类下搜索");
    }

    @Override
    protected String keyName() {
        // Kept apart from "searchTextType", which holds the category, so a keyword never replaces
        // the category.
        return "searchTypeKeyWord";
    }
}
