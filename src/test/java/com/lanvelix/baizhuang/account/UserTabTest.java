/*
 * Drives the main screen on its user tab under Robolectric, answered by the StandInServer that
 * Shop returns, once logged in and once logged out. Logged in, it checks that the profile request
 * carries the user id, that the counters and the promoter box are filled from the answers, and
 * which screens the collect, order and first grid entry taps start. Logged out, it checks that no
 * profile request is sent, that the name offers login, and that the page to return to is kept in
 * the afterLogin preferences.
 */
package com.lanvelix.baizhuang.account;

import static com.lanvelix.baizhuang.Shop.startedName;
import static com.lanvelix.baizhuang.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AddressAdministration;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.ui.OrderList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UserTabTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // The server is kept so each test can read back, by path, the requests the screen sent;
        // get(0) is the first one.
        server = Shop.server();
    }

    @Test
    public void showsTheProfileTheOrderCountsAndLeadsToTheEntries() {
        // Login comes before the screen opens; the logged-out test shows that without it no
        // /user/data request is sent at all.
        Shop.login();
        ManageFragment main = Shop.main("user");
        assertEquals("10001", server.requests("/user/data").get(0).param("userId"));
        assertEquals("Shopper", text(main, R.id.userManName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.user_message_dian).getVisibility());
        // The pending-payment badge shows its count of 2, while the pending-comment badge stays
        // hidden with these answers.
        assertEquals("2", text(main, R.id.wait_pay_num));
        assertEquals(View.VISIBLE, main.findViewById(R.id.wait_pay_num).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.wait_comment_num).getVisibility());
        assertEquals("4", text(main, R.id.couponNum));
        assertEquals("6", text(main, R.id.collectNum));
        assertEquals("2", text(main, R.id.discountNum));
        assertEquals("12.5", text(main, R.id.couponPoint1));
        assertEquals("专属推手", text(main, R.id.tuishou_level));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tuishou_box).getVisibility());

        Shop.dropStarted(main); // the main screen's own permission request
        // startedName reads the next started activity, so without the drop above it would see the
        // permission request first.
        Shop.tap(main.findViewById(R.id.toCollect));
        assertEquals(MyCollect.class.getName(), startedName(main));
        Shop.tap(main.findViewById(R.id.user_daifahuo));
        // getNextStartedActivity takes this start off the queue, so the grid entry's start is the
        // next one startedName sees.
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderList.class.getName(), orders.getComponent().getClassName());
        // The order list gets its tab index as a string extra, "2" for this entry.
        assertEquals("2", orders.getStringExtra("orderTypeIndex"));
        GridView entries = (GridView) main.findViewById(R.id.user_item_list);
        assertEquals(6, entries.getAdapter().getCount());
        // Child 0 is the first entry as drawn; getChildAt only finds it once the grid has laid out
        // its rows.
        View first = entries.getChildAt(0);
        assertEquals("地址管理", ((TextView) first.findViewById(R.id.user_item_name)).getText().toString());
        Shop.tap(first.findViewById(R.id.itemBox));
        assertEquals(AddressAdministration.class.getName(), startedName(main));
    }

    @Test
    public void loggedOutTheTabOffersLoginAndRemembersWhereToGoAfter() {
        ManageFragment main = Shop.main("user");
        assertEquals("登录/注册", text(main, R.id.userManName));
        assertEquals(View.GONE, main.findViewById(R.id.tuishou_box).getVisibility());
        // Nothing is asked of /user/data without a login.
        assertTrue(server.requests("/user/data").isEmpty());
        Shop.dropStarted(main); // the main screen's own permission request
        Shop.tap(main.findViewById(R.id.userManName));
        assertEquals(LoginActivity.class.getName(), startedName(main));
        // Tapping the name logged out both starts login and writes the page to come back to under
        // whichClass in the afterLogin preferences.
        assertEquals("PersonageMessage", Shop.prefs("afterLogin").getString("whichClass", ""));
    }
}
