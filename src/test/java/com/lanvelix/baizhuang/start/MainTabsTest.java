/*
 * Covers the main screen, ManageFragment. It checks that the tab bar switches the shown fragment
 * and the label colours, and the order of the pop-ups at start. It also checks a logged-in user's
 * badges and gift claim, and the ticker of recent buyers. Every test gets a fresh server from
 * Shop.server() and starts through Launch.toMain(), and only the tab test skips past the pop-ups.
 * The helpers shown() and visible() find the visible fragment of a type and tell whether a view is
 * actually on screen.
 */
package com.lanvelix.baizhuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.fragment.BuyCartFragment;
import com.lanvelix.baizhuang.fragment.ClassifyFragment;
import com.lanvelix.baizhuang.fragment.HomeFragment;
import com.lanvelix.baizhuang.fragment.MessageListFragment;
import com.lanvelix.baizhuang.fragment.UserFragment;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The main screen's tabs, badges, pop-ups and buy-record ticker. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * A type match alone does not pick the page on screen, so isVisible is checked too; the result
     * is the first match or null.
     */
    private static Fragment shown(ManageFragment main, Class<? extends Fragment> type) {
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static boolean visible(ManageFragment main, int id) {
        // isShown is false when the view or any of its ancestors is not visible, so this checks
        // what is on screen and not only the view's own flag.
        return main.findViewById(id).isShown();
    }

    @Test
    public void tabsSwitchTheShownPageAndTheCartAsksAGuestToLogIn() {
        Shop.server();
        ManageFragment main = Shop.pastPopUps(Launch.toMain());
        assertTrue(shown(main, HomeFragment.class) != null);
        // The chosen tab's label takes one colour and the other labels another; after the switch
        // both colours are checked.
        assertEquals(0xffe31436, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());

        Shop.tap(main.findViewById(R.id.tabToClassify));
        Shop.settle();
        assertTrue(shown(main, ClassifyFragment.class) != null);
        assertTrue(shown(main, HomeFragment.class) == null);
        assertEquals(0xffe31436, ((TextView) main.findViewById(R.id.classify_text)).getCurrentTextColor());
        assertEquals(0xff84848c, ((TextView) main.findViewById(R.id.home_text)).getCurrentTextColor());

        Shop.tap(main.findViewById(R.id.tabToNews));
        Shop.settle();
        assertTrue(shown(main, MessageListFragment.class) != null);

        Shop.tap(main.findViewById(R.id.tabToUser));
        Shop.settle();
        assertTrue(shown(main, UserFragment.class) != null);

        // A guest tapping the cart is sent to LoginActivity and cartFragment is stored as
        // whichClass in afterLogin, while the user tab stays shown.
        Shop.tap(main.findViewById(R.id.tabToBuyCart));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("cartFragment", Shop.prefs("afterLogin").getString("whichClass", ""));
        assertTrue(shown(main, UserFragment.class) != null);
    }

    @Test
    public void aGuestSeesTheNoticeThenTheUpdateThenTheNewUserGift() {
        StandInServer server = Shop.server();
        ManageFragment main = Launch.toMain();
        // The pop-ups follow one another: first the notice, then the update once the notice is
        // closed, then the gift once the update is closed.
        assertTrue(visible(main, R.id.system_note));
        assertEquals("春节发货通知", ((TextView) main.findViewById(R.id.type_1_title)).getText().toString());
        assertEquals("春节期间暂停发货\n节后按下单顺序发出", ((TextView) main.findViewById(R.id.type_1_con)).getText().toString());
        // The notice's modify time is stored in userInfo when the notice is shown.
        assertEquals("2026-01-01 10:00:00", Shop.prefs("userInfo").getString("alertModifyTime", ""));

        Shop.tap(main.findViewById(R.id.system_note_close));
        Shop.settle();
        assertFalse(visible(main, R.id.system_note));
        assertTrue(visible(main, R.id.updata_alert_bg));
        ListView notes = (ListView) main.findViewById(R.id.updata_text_listView);
        assertEquals(3, notes.getAdapter().getCount());

        Shop.tap(main.findViewById(R.id.close_updata_alert));
        assertFalse(visible(main, R.id.updata_alert_bg));
        assertTrue(visible(main, R.id.get_gift_bag_box));
        assertTrue(visible(main, R.id.gift_bag_alert));
        // The gift pop-up comes with a single /v1.3/coupon/new request.
        assertEquals(1, server.requests("/v1.3/coupon/new").size());

        Shop.tap(main.findViewById(R.id.get_new_people_gift));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserSeesBadgesClaimsTheGiftAndGetsTheCouponsGiven() {
        StandInServer server = Shop.server();
        // Logging in before the launch makes the badges show cart count 3 and news count 2 for
        // user 10001.
        Shop.login();
        ManageFragment main = Launch.toMain();
        assertEquals("3", ((TextView) main.findViewById(R.id.framentCartNum)).getText().toString());
        assertTrue(visible(main, R.id.framentCartNum));
        assertEquals("2", ((TextView) main.findViewById(R.id.newsNum)).getText().toString());
        assertTrue(visible(main, R.id.newsNum));

        Shop.tap(main.findViewById(R.id.system_note_close));
        Shop.settle();
        Shop.tap(main.findViewById(R.id.close_updata_alert));
        // For this user the gift does not show when the update is closed; it shows once the home
        // tab is tapped.
        assertFalse(visible(main, R.id.gift_bag_alert));
        Shop.tap(main.findViewById(R.id.tabToHome));
        Shop.settle();
        assertTrue(visible(main, R.id.gift_bag_alert));

        Shop.tap(main.findViewById(R.id.get_new_people_gift));
        Shop.settle();
        // The claim is a PUT with the user's id and token; on success it toasts, hides the gift
        // and lists the coupons given, two of them here.
        StandInServer.Request claim = server.requests("/user/coupon").get(0);
        assertEquals("PUT", claim.method);
        assertEquals("10001", claim.param("userId"));
        assertEquals("tok-10001", claim.param("token"));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertFalse(visible(main, R.id.gift_bag_alert));
        assertTrue(visible(main, R.id.sendCoupon));
        LinearLayout coupons = (LinearLayout) main.findViewById(R.id.sendCouponList);
        assertEquals(2, coupons.getChildCount());
        assertEquals("[10, 买满99可用]", Shop.texts(coupons.getChildAt(0)).toString());
        // The coupon popup list is requested with time -1.
        assertEquals("-1", server.requests("/coupon/popuplist").get(0).param("time"));
    }

    @Test
    public void theBuyRecordTickerShowsOneBuyerAfterAnother() {
        Shop.server();
        ManageFragment main = Launch.toMain();
        TextView name = (TextView) main.findViewById(R.id.buyHisName);
        View box = main.findViewById(R.id.buyHisBox);
        // The ticker starts empty; 3000 ms later it names the first buyer, one second after that
        // the box is fully opaque, and 3000 ms further on the second buyer is named while the box
        // is at alpha 0.
        assertEquals("", name.getText().toString());
        Shop.pass(3000);
        assertEquals("小红 刚刚购买了 保湿面霜", name.getText().toString());
        Shop.pass(1000);
        assertEquals(1f, box.getAlpha(), 0.01f);
        Shop.pass(3000);
        assertEquals("阿明 刚刚购买了 奶粉", name.getText().toString());
        assertEquals(0f, box.getAlpha(), 0.01f);
    }

    @Test
    public void noUpdatePopUpWhenTheAppIsCurrent() {
        StandInServer server = Shop.server();
        // With appCode 1 and version 1.0 the app counts as current, so closing the notice leads
        // straight to the gift.
        server.answer("/appinfo/last", "{\"result\":0,\"appinfo\":{\"appCode\":1,\"appVersionName\":\"1.0\",\"des\":\"x\"}}");
        ManageFragment main = Launch.toMain();
        Shop.tap(main.findViewById(R.id.system_note_close));
        Shop.settle();
        assertFalse(visible(main, R.id.updata_alert_bg));
        assertTrue(visible(main, R.id.gift_bag_alert));
    }
}
