package com.lanvelix.baizhuang.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AppStartActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;

import java.util.ArrayList;
import java.util.List;

/** The app started as after its first use: the splash, then the main screen with the home tab. */
final class Launch {
    private Launch() {
    }

    static ManageFragment toMain() {
        Shop.prefs("initData").edit().putBoolean("isFirstInstall", false).commit();
        AppStartActivity splash = Shop.start(AppStartActivity.class);
        Shop.settle();
        Shop.pass(1500);
        ManageFragment main = (ManageFragment) Shop.next(splash);
        Shop.settle();
        return main;
    }

    /** The texts of a row an adapter made, not yet on the screen, in order (views set GONE left out). */
    static List<String> rowTexts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add(((TextView) v).getText().toString());
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    out.addAll(rowTexts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return out;
    }
}
