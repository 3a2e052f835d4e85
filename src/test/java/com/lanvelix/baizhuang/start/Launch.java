package com.lanvelix.baizhuang.start;

import android.widget.AdapterView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AppStartActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;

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

    /**
     * The main screen as a guest has it once the launch's pop-ups are closed as a user closes them:
     * the notice, the update, the new-user gift.
     */
    static ManageFragment toMainPastPopUps() {
        ManageFragment main = toMain();
        Shop.tap(main.findViewById(R.id.system_note_close));
        Shop.settle();
        Shop.tap(main.findViewById(R.id.close_updata_alert));
        Shop.tap(main.findViewById(R.id.close_gift_bag_alert));
        Shop.settle();
        return main;
    }

    /**
     * Taps row position of list as a finger does, then lets time pass while the list shows the row
     * pressed: a list opens a tapped row only once it has shown it pressed.
     */
    static void tapRow(AdapterView<?> list, int position) {
        Shop.tap(Shop.row(list, position));
        for (int i = 0; list.isPressed() && i < 100; i++) {
            Shop.pass(10);
        }
    }
}
