package com.lanvelix.baizhuang.start;

import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AppStartActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;

/** The app started as after its first use: the splash, then the main screen with the home tab. */
final class Launch {
    private Launch() {
    }

    static ManageFragment toMain() {
        // Marked as installed before, so the splash goes on to the main screen.
        Shop.prefs("initData").edit().putBoolean("isFirstInstall", false).commit();
        AppStartActivity splash = Shop.start(AppStartActivity.class);
        Shop.settle();
        // The splash starts the main screen only after a delay.
        Shop.pass(1500);
        // The main screen is the activity the splash started.
        ManageFragment main = (ManageFragment) Shop.next(splash);
        Shop.settle();
        return main;
    }
}
