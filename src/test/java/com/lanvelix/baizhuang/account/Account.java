package com.lanvelix.baizhuang.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvelix.baizhuang.Shop;

/** Helpers of the account tests. */
final class Account {
    private Account() {
    }

    /**
     * The intent activity started for type, skipping what it started before it (such as the
     * permission request of a screen that asks for one); null when it started none.
     */
    static Intent started(Activity activity, Class<? extends Activity> type) {
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * The row a list shows for position, once the list has been laid out as the screen draws it
     * (scrolled to it, as a user would, when it is off screen).
     */
    static View row(ListView list, int position) {
        Shop.pass(20);
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            Shop.pass(20);
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("no row " + position + " on screen (" + list.getChildCount() + " rows)");
        }
        return row;
    }

    /** Starts, as the system would, the activity of type that activity started. */
    static Activity next(Activity activity, Class<? extends Activity> type) {
        Intent intent = started(activity, type);
        if (intent == null) {
            throw new AssertionError(activity.getClass().getSimpleName() + " started no " + type.getSimpleName());
        }
        return Shop.start(type, intent);
    }
}
