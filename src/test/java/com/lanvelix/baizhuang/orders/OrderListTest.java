/*
 * Drives the order list screen under Robolectric against the StandInServer, checking which
 * requests each action sends and what the screen shows afterwards. Each test gets its server from
 * Orders.loggedIn in setUp, opens the list through Orders.list on a tab index, then taps row
 * buttons, the shared confirmation alert and its ensure button. Assertions read request parameters
 * from server.requests(path) or Shop.last(path) only after waiting on a visible effect of the
 * action. The tab index and the orderType sent differ by one: tab 0 asks for 1, tab 3 asks for 4,
 * and the second tab asks for 2.
 */
package com.lanvelix.baizhuang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.OrderList;
import com.lanvelix.baizhuang.ui.TakeFinish;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** Orders by status, with cancel, delete, confirm receipt and buy again (ui/OrderList). */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Every request count and parameter checked below is read from this server, including the
        // user id 10001 that the list request carries.
        server = Orders.loggedIn();
    }

    @Test
    public void ordersShowByStatusAndConfirmingReceiptOpensTakeFinish() {
        // Tab "0" shows order_normal_qb_list, the first of the five lists that Orders.list maps
        // indexes to.
        OrderList screen = Orders.list("0");
        StandInServer.Request asked = server.requests("/order/useroversealist").get(0);
        assertEquals("10001", asked.param("userId"));
        assertEquals("1", asked.param("orderType"));
        ListView list = (ListView) screen.findViewById(R.id.order_normal_qb_list);
        // The other tests rely on the same five rows: row 0 is unpaid, row 1 is used for buy
        // again, row 2 is shipped and row 4 has a delete box.
        assertEquals(5, list.getCount());
        List<String> unpaid = Shop.visibleTexts(Shop.row(list, 0));
        // containsAll ignores order and extra texts, and the row's text list is the failure
        // message, so a miss prints everything the row showed.
        assertTrue(unpaid.toString(), unpaid.containsAll(java.util.Arrays.asList(
                "PO20240501001", "待付款", "共3件", "￥250.0", "取消订单", "去付款", "Milk powder 900g", "Baby wipes 80 pcs")));

        View shipped = Shop.row(list, 2);
        assertTrue(Shop.visibleTexts(shipped).contains("待收货"));
        TextView confirm = (TextView) shipped.findViewById(R.id.orderBtn_right);
        assertEquals("确认收货", confirm.getText().toString());
        // The tap only opens the shared alert with its title set; nothing is sent until
        // ensure_delete is tapped.
        Shop.tap(confirm);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_order_alert).getVisibility());
        assertEquals("确定确认收货", ((TextView) screen.findViewById(R.id.alert_title)).getText().toString());
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        // peek, unlike get, leaves the started intent queued, so it can still be taken at the end
        // of the test; the request and the stored id are read only after this wait.
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        StandInServer.Request sent = server.requests("/order/updatestatus").get(0);
        // Row 2 holds order 5003, and confirming receipt sends status 9, while cancelling sends
        // 26.
        assertEquals("5003", sent.param("orderId"));
        assertEquals("9", sent.param("orderStatus"));
        assertEquals(View.GONE, screen.findViewById(R.id.delete_order_alert).getVisibility());
        // The default of -1 makes the assertion fail if the key was never written.
        assertEquals(5003, Shop.prefs("userInfo").getInt("orderStoreId", -1));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TakeFinish.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void cancelReloadsTheListAndDeleteTakesTheOrderOff() {
        OrderList screen = Orders.list("0");
        ListView list = (ListView) screen.findViewById(R.id.order_normal_qb_list);

        // Row 0 is the unpaid order, and its left button cancels it.
        Shop.tap(Shop.row(list, 0).findViewById(R.id.orderBtn_left));
        assertEquals("确定取消该订单吗？", ((TextView) screen.findViewById(R.id.alert_title)).getText().toString());
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        // Opening the screen sent the first list request, so a second one shows that the cancel
        // reloads the list; settle then lets the reloaded page apply.
        Shop.until(() -> server.requests("/order/useroversealist").size() == 2);
        Shop.settle();
        assertEquals("5001", server.requests("/order/updatestatus").get(0).param("orderId"));
        assertEquals("26", server.requests("/order/updatestatus").get(0).param("orderStatus"));
        assertEquals(2, server.requests("/order/useroversealist").size());

        // Row 4 is read from the reloaded list, and it must show its delete box before the delete
        // button inside it is tapped.
        View closed = Shop.row(list, 4);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.order_store_deleteBox).getVisibility());
        Shop.tap(closed.findViewById(R.id.order_store_delete));
        assertEquals("确定删除该订单吗", ((TextView) screen.findViewById(R.id.alert_title)).getText().toString());
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        // The row count falling from 5 to 4 is the visible sign of the delete, so the wait is on
        // the count itself.
        Shop.until(() -> list.getCount() == 4);
        StandInServer.Request delete = server.requests("/order/delete").get(0);
        // The delete is checked by its HTTP method as well as by its path.
        assertEquals("DELETE", delete.method);
        assertEquals("5005", delete.param("orderId"));
        assertEquals(4, list.getCount());
        // Neither the cancel nor the delete starts another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void buyAgainPutsTheGoodsInTheCartAndOpensIt() {
        OrderList screen = Orders.list("0");
        ListView list = (ListView) screen.findViewById(R.id.order_normal_qb_list);
        // Row 1's again button sends that row's order, 5002.
        Shop.tap(Shop.row(list, 1).findViewById(R.id.orderBtn_again));
        Shop.until(() -> screen.findViewById(R.id.log_err_hint).getVisibility() == View.VISIBLE);
        assertEquals("5002", server.requests("/v1.6/user/shopping/again").get(0).param("orderId"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.log_err_hint).getVisibility());
        assertEquals("已添加至购物车", ((TextView) screen.findViewById(R.id.err_con)).getText().toString());
        // Once 800 ms have passed after the hint appears, the cart tab has been started:
        // ManageFragment with tabTo "cart".
        Shop.pass(800);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ManageFragment.class.getName(), next.getComponent().getClassName());
        assertEquals("cart", next.getStringExtra("tabTo"));
    }

    @Test
    public void buyAgainRefusedShowsWhyAndStaysOnTheList() {
        // This answer is set before the screen opens, so the again request gets result 11 instead
        // of the default answer.
        server.answer("/v1.6/user/shopping/again", "{\"result\":11}");
        OrderList screen = Orders.list("0");
        ListView list = (ListView) screen.findViewById(R.id.order_normal_qb_list);
        Shop.tap(Shop.row(list, 1).findViewById(R.id.orderBtn_again));
        Shop.until(() -> screen.findViewById(R.id.log_err_hint).getVisibility() == View.VISIBLE);
        assertEquals("商品由于活动等问题暂时无法加入购物车", ((TextView) screen.findViewById(R.id.err_con)).getText().toString());
        // After 1000 ms the hint is hidden again, and unlike the accepted case, nothing is
        // started.
        Shop.pass(1000);
        assertEquals(View.GONE, screen.findViewById(R.id.log_err_hint).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void eachTabAsksForItsOwnStatus() {
        // Tab "3" maps to orderType 4 and to order_normal_sh_list, the fourth list.
        OrderList screen = Orders.list("3");
        assertEquals("4", server.requests("/order/useroversealist").get(0).param("orderType"));
        ListView awaiting = (ListView) screen.findViewById(R.id.order_normal_sh_list);
        assertEquals(5, awaiting.getCount());
        // Counting first lets the wait detect the request that the tap sends, however many came
        // before it.
        int before = server.requests("/order/useroversealist").size();
        // The indicator's first child holds the tabs; child 1 is the second tab, which asks for
        // orderType 2.
        Shop.tap(((ViewGroup) ((ViewGroup) screen.findViewById(R.id.order_indicator)).getChildAt(0)).getChildAt(1));
        Shop.until(() -> server.requests("/order/useroversealist").size() > before);
        assertEquals("2", Shop.last("/order/useroversealist").param("orderType"));
        ListView unpaid = (ListView) screen.findViewById(R.id.order_normal_fk_list);
        // Only the arrival of the unpaid list's adapter is checked, not its rows.
        Shop.until(() -> unpaid.getAdapter() != null);
    }
}
