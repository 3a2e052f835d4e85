package com.lanvelix.baizhuang.cart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;

import org.json.JSONArray;
import org.json.JSONObject;

/** The cart area tests' steps: the cart tab's goods rows, a screen's result handed back, a changed cart. */
final class Checkout {
    /**
     * Holds only static steps and is never instantiated.
     */
    private Checkout() {
    }

    /** The cart row (goods line) whose title contains title. */
    static View goodsRow(Activity main, String title) {
        // Only laid-out rows are searched, so a row off screen is reported as missing.
        ListView groups = (ListView) main.findViewById(R.id.zhiyouList);
        for (int g = 0; g < groups.getChildCount(); g++) {
            ListView goods = (ListView) groups.getChildAt(g).findViewById(R.id.cart_promotion_pro);
            for (int i = 0; i < goods.getChildCount(); i++) {
                View row = goods.getChildAt(i);
                if (Shop.text(row, R.id.cart_pro_title).contains(title)) {
                    return row;
                }
            }
        }
        throw new AssertionError("no cart row " + title);
    }

    /** Slides row left under a finger, from its right edge to its left, as a user opens its swipe menu. */
    static void swipeLeft(View row) {
        // Layout and the scroll that brings the row on screen both run as queued work, so the
        // looper is idled on either side.
        shadowOf(Looper.getMainLooper()).idle();
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        View window = row.getRootView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        // Both ends stay 2 px inside the row, so every touch lands on it.
        float from = at[0] + row.getWidth() - 2;
        float to = at[0] + 2;
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart; step 5, for example, is halfway from the right end to the left.
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE,
                    from + (to - from) * step / 10, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, to, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).isShown();
    }

    /** Hands the result child finished with back to caller, which started child for a result. */
    static void back(Activity caller, Activity child) {
        // This takes the caller's pending request for a result, so only one child's result may be
        // handed back per request.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Shop.settle();
    }

    /** The stand-in's cart answer with one line's quantity changed, as the server holds it after a change. */
    static String cartWith(int id, int quantity) throws Exception {
        JSONObject cart = Shop.data("/v1.2/b2c/user/shopping");
        JSONArray warehouses = cart.getJSONObject("data").getJSONArray("shoppingList");
        for (int w = 0; w < warehouses.length(); w++) {
            JSONArray groups = warehouses.getJSONObject(w).getJSONArray("shoppingLists");
            for (int g = 0; g < groups.length(); g++) {
                JSONArray lines = groups.getJSONObject(g).getJSONArray("shoppingCartModel");
                for (int i = 0; i < lines.length(); i++) {
                    // Every line with that id is changed; an unknown id leaves the cart as it was.
                    if (lines.getJSONObject(i).getInt("id") == id) {
                        lines.getJSONObject(i).put("quantity", quantity);
                    }
                }
            }
        }
        return cart.toString();
    }
}
