/*
 * Tests the splash AppStartActivity and the walkthrough AdPagerActivity: what the splash sends and
 * stores, where it goes after 1500 ms, and how the privacy notice and the last walkthrough page
 * end. The isFirstInstall flag in initData chooses the path: when it is unset the splash opens the
 * walkthrough, and when it is false the splash opens ManageFragment directly.
 */
package com.lanvelix.baizhuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AdPagerActivity;
import com.lanvelix.baizhuang.ui.AppStartActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** The splash registers the device, stores the settings and opens the walkthrough or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartRegistersStoresSettingsAndWalksThroughToTheMainScreen() throws Exception {
        StandInServer server = Shop.server();
        // A logged-in user's device is registered by a POST carrying userId 10001; the guest on a
        // later start below sends no such request.
        Shop.login();
        AppStartActivity splash = Shop.start(AppStartActivity.class);
        Shop.settle();
        assertEquals("10001", server.requests("/jpush/device").get(0).param("userId"));
        assertEquals("POST", server.requests("/jpush/device").get(0).method);
        // The settings answers are stored as JSON strings in mySystemPre, under systemSet and
        // tuikuanSet.
        JSONObject systemSet = new JSONObject(Shop.prefs("mySystemPre").getString("systemSet", ""));
        assertEquals(1, systemSet.getInt("buyRecordFlag"));
        JSONObject refund = new JSONObject(Shop.prefs("mySystemPre").getString("tuikuanSet", ""));
        assertEquals(1, refund.getInt("overSeaRefundSwitch"));

        Shop.pass(1500);
        Activity walk = Shop.next(splash);
        assertTrue(walk instanceof AdPagerActivity);
        assertTrue(splash.isFinishing());
        Shop.tap(walk.findViewById(R.id.agree));
        assertEquals(View.GONE, walk.findViewById(R.id.ruleAlert).getVisibility());
        // The start button is not found before the last page; setCurrentItem(3) moves to page
        // index 3, and after settling the button is there.
        assertNull(walk.findViewById(R.id.use_new_btn));
        ((ViewPager) walk.findViewById(R.id.ad_viewPager)).setCurrentItem(3, false);
        Shop.settle();
        Shop.tap(walk.findViewById(R.id.use_new_btn));
        // Tapping the button clears isFirstInstall and starts ManageFragment.
        assertFalse(Shop.prefs("initData").getBoolean("isFirstInstall", true));
        assertEquals(ManageFragment.class.getName(),
                shadowOf(walk).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartOfAGuestGoesStraightToTheMainScreenAfterTheSplash() {
        StandInServer server = Shop.server();
        Shop.prefs("initData").edit().putBoolean("isFirstInstall", false).commit();
        AppStartActivity splash = Shop.start(AppStartActivity.class);
        Shop.settle();
        assertTrue(server.requests("/jpush/device").isEmpty());
        // At 1400 ms nothing has started and 100 ms later the main screen has, so the splash waits
        // 1500 ms.
        Shop.pass(1400);
        assertNull(shadowOf(splash).getNextStartedActivity());
        Shop.pass(100);
        assertEquals(ManageFragment.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingThePrivacyNoticeLeavesTheWalkthrough() {
        Shop.server();
        AdPagerActivity walk = Shop.start(AdPagerActivity.class);
        Shop.tap(walk.findViewById(R.id.noAgree));
        assertTrue(walk.isFinishing());
        // Refusing ends the walkthrough and leaves isFirstInstall unchanged.
        assertTrue(Shop.prefs("initData").getBoolean("isFirstInstall", true));
    }

    @Test
    public void aFailedSettingsAnswerStoresNothing() {
        StandInServer server = Shop.server();
        // A settings answer with result 1 and a refund answer with result 0 but no data both leave
        // their keys empty.
        server.answer("/systemset/detail", "{\"result\":1}");
        server.answer("/refund/querybyapptab", "{\"result\":0}");
        Shop.start(AppStartActivity.class);
        Shop.settle();
        assertEquals("", Shop.prefs("mySystemPre").getString("systemSet", ""));
        assertEquals("", Shop.prefs("mySystemPre").getString("tuikuanSet", ""));
    }
}
