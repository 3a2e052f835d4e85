package com.lanvelix.baizhuang.account;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the account tests. */
final class Account {
    private Account() {
    }

    /** Waits until the list's adapter holds count rows. */
    static ListView loaded(ListView list, int count) {
        Shop.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Starts, as the system would, the activity of type that activity started. */
    static Activity next(Activity activity, Class<? extends Activity> type) {
        Intent intent = Shop.started(activity, type);
        if (intent == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " started no " + type.getSimpleName());
        }
        return Shop.start(type, intent);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Opens type logged out: it must send to login, then open again once a login has stored a user. */
    static void opensAgainAfterLogin(Class<? extends Activity> type) {
        Shop.prefs("userInfo").edit().putString("user", "").commit();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        assertTrue(Shop.started(controller.get(), LoginActivity.class) != null);
        controller.pause().stop();
        Shop.login();
        controller.restart().start().resume();
        assertTrue(Shop.started(controller.get(), type) != null);
        assertTrue(controller.get().isFinishing());
    }

    /** Types the four characters of the picture code the stand-in shows, once it shows. */
    static void answerPictureCode(Activity screen) {
        Shop.until(() -> screen.findViewById(R.id.code_alert).getVisibility() == View.VISIBLE);
        type(screen, R.id.input_et_text1, "a");
        type(screen, R.id.input_et_text2, "b");
        type(screen, R.id.input_et_text3, "c");
        type(screen, R.id.input_et_text4, "d");
        Shop.until(() -> screen.findViewById(R.id.code_alert).getVisibility() == View.GONE);
    }
}
