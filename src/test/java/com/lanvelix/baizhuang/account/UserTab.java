package com.lanvelix.baizhuang.account;

import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.tencent.tauth.Tencent;

import org.robolectric.RuntimeEnvironment;

/** The account tests' way in: the main screen's user tab, as a user opens it. */
final class UserTab {
    /**
     * Holds only static steps and is never instantiated.
     */
    private UserTab() {
    }

    /**
     * Ends the stand-in QQ session of an earlier test: like the QQ SDK in a process, it lives as
     * long as the JVM, and the login pages only ask QQ when no session is valid.
     */
    static void qqLoggedOut() {
        // A fresh instance is enough to log out, since the session it clears is held for the whole
        // JVM rather than per instance.
        Tencent.createInstance("YOUR_QQ_APP_ID", RuntimeEnvironment.getApplication())
                .logout(RuntimeEnvironment.getApplication());
    }

    /**
     * Logged out, a click on one of the user tab's entries leads to the login page. The main
     * screen's own earlier requests (its permission request) are dropped from the started list, so
     * that the login page's next start is the first one there.
     */
    static LoginActivity loginFrom(int entry) {
        ManageFragment main = Shop.main("user");
        Shop.tap(main.findViewById(entry));
        // The cast fails here if the entry opened anything but the login page, as it does when a
        // session is still valid.
        LoginActivity login = (LoginActivity) Shop.next(main);
        Shop.dropStarted(main);
        return login;
    }
}
