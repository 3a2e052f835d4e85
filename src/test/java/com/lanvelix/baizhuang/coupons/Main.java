package com.lanvelix.baizhuang.coupons;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ManageFragment;

import java.util.List;

/** The way in of this area's tests: the main screen on one of its tabs, as the app opens it. */
final class Main {
    private Main() {
    }

    /**
     * The main screen opened on a tab ("user", "news", ...) with its requests answered; what it
     * started by itself (its permission request) is dropped, so that the next start is the user's.
     */
    static ManageFragment open(String tab) {
        ManageFragment main = Shop.main(tab);
        Shop.dropStarted(main);
        return main;
    }

    /** A tap on one of the main screen's entries, and the screen it opens, its answers in. */
    static Activity click(ManageFragment main, int entry) {
        Shop.tap(main.findViewById(entry));
        Activity next = Shop.next(main);
        Shop.settle();
        return next;
    }

    /** The texts of a list's row, as drawn. */
    static List<String> row(ListView list, int position) {
        // getChildAt counts only the rows that are drawn, starting from the first visible one.
        // With row 3 first on screen, position 5 is child 2. A row scrolled out of view gives
        // null, hence the error.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (row == null) {
            throw new AssertionError("row " + position + " not drawn");
        }
        return Shop.texts(row);
    }
}
