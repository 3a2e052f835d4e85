package com.lanvelix.baizhuang.ui;

import android.os.Bundle;
import android.widget.EditText;

import com.lanvelix.baizhuang.R;

/**
 * Search input of a brand page (BrandDetail). Enter stores the typed keyword, trimmed, as
 * "searchTextBrand" in the "userInfo" preferences and closes this screen; BrandDetail reads it
 * back on resume and searches within the brand.
 */
public class SearchInputBrand extends SearchInputPromotion {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EditText) findViewById(R.id.et_search)).setHint("在该品牌下搜索");
    }

    @Override
    protected String keyName() {
        // Must match the key BrandDetail reads on resume.
        return "searchTextBrand";
    }
}
