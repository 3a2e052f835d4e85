package com.lanvelix.baizhuang.tuishou;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lanvelix.baizhuang.Shop;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** What the tuishou tests share: list rows as their adapters draw them, their texts, stand-in answers. */
final class Tuishou {
    private Tuishou() {
    }

    /**
     * Lets the pull-to-refresh animations that autoRefresh starts run to their onRefresh, then lets
     * the stand-in's answers arrive.
     */
    static void refresh() {
        Shop.pass(1000);
        Shop.settle();
        Shop.pass(1000);
    }

    /** Row position of a list as its adapter draws it, with the row's own buttons. */
    static View row(AdapterView<?> list, int position) {
        return list.getAdapter().getView(position, null, list);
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

    /** The stand-in's answer for path, as its data file holds it. */
    static JSONObject data(String path) {
        try {
            return new JSONObject(new String(Files.readAllBytes(
                    Paths.get("stubs/server/data" + path + ".json")), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Forgets the roots FileProvider keeps in a static cache from the first test of the JVM, whose
     * storage folder Robolectric has since replaced with this test's own.
     */
    static void freshFileProvider() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores a product under proInfo/proData as ProDetail stores its /goodinfo/appdetail answer. */
    static void product() {
        Shop.prefs("proInfo").edit().putString("proData", data("/goodinfo/appdetail").toString()).commit();
    }
}
