package com.lanvelix.baizhuang.account;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.tencent.tauth.Tencent;

import org.robolectric.RuntimeEnvironment;

/** The account tests' way in: the main screen's user tab, as a user opens it. */
final class UserTab {
    private UserTab() {
    }

    /**
     * Ends the stand-in QQ session of an earlier test: like the QQ SDK in a process, it lives as
     * long as the JVM, and the login pages only ask QQ when no session is valid.
     */
    static void qqLoggedOut() {
        Tencent.createInstance("YOUR_QQ_APP_ID", RuntimeEnvironment.getApplication())
                .logout(RuntimeEnvironment.getApplication());
    }

    /**
     * The main screen opened on its user tab, as the app opens it (tabTo "user"), its requests
     * answered.
     */
    static ManageFragment open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ManageFragment.class);
        intent.putExtra("tabTo", "user");
        ManageFragment main = Shop.start(ManageFragment.class, intent);
        Shop.settle();
        return main;
    }

    /**
     * Logged out, a click on one of the user tab's entries leads to the login page. The main
     * screen's own earlier requests (its permission request) are dropped from the started list, so
     * that the login page's next start is the first one there.
     */
    static LoginActivity loginFrom(int entry) {
        ManageFragment main = open();
        main.findViewById(entry).performClick();
        LoginActivity login = (LoginActivity) Shop.next(main);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // dropped
        }
        return login;
    }
}
