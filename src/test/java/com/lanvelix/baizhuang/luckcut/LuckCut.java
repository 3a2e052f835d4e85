package com.lanvelix.baizhuang.luckcut;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What the luckcut tests share: list rows as their adapters draw them, texts, stand-in answers. */
final class LuckCut {
    private LuckCut() {
    }

    /** The list's own adapter, without the pull-to-refresh header and footer rows. */
    static Adapter adapter(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** Row position of a list as its adapter draws it, with the row's own buttons. */
    static View row(AdapterView<?> list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** The texts a view shows (views set VISIBLE), in order, whether laid out yet or not. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The view of the page's fragment of that type (the lucky-draw tabs share their ids). */
    static View fragment(Activity page, Class<? extends Fragment> type) {
        for (Fragment f : page.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The stand-in's answer for path, as its data file holds it. */
    static JSONObject data(String path) {
        try {
            return new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data" + path + ".json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
