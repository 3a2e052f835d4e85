/*
 * Drives the store-pickup order list and the pickup messages screen under Robolectric, checking
 * the requests that the StandInServer records and what the rows show. Most tests open
 * OrderStoreList through open on a tab index, switch tabs through tab and tap row buttons or the
 * shared alert, waiting on a visible effect before they read requests. One test builds the
 * activity with its own ActivityController so that it can pause and resume it, which reloads the
 * list and writes back a review flag kept in the userInfo preferences. Order ids picked from rows
 * are stored there under orderStoreId before the next screen opens.
 */
package com.lanvelix.baizhuang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut;
import com.lanvelix.baizhuang.adapter.OrderStoreAdapterOut2;
import com.lanvelix.baizhuang.ui.EvaluateShowList;
import com.lanvelix.baizhuang.ui.MessageList;
import com.lanvelix.baizhuang.ui.OrderStoreList;
import com.lanvelix.baizhuang.ui.OrderStoreMessage;
import com.lanvelix.baizhuang.ui.TwoDimensionCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Store-pickup orders (ui/OrderStoreList) and pickup information (ui/OrderStoreMessage). */
@RunWith(RobolectricTestRunner.class)
public class StoreOrdersTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Every test here starts with the user and refund settings in place, and every request
        // checked below is read from this server.
        server = Orders.loggedIn();
    }

    /** The store-pickup list on tab index, as UserFragment.toStoreOrderList starts it. */
    private OrderStoreList open(String index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStoreList.class);
        intent.putExtra("orderTypeIndex", index);
        OrderStoreList screen = Shop.start(OrderStoreList.class, intent);
        // Unlike Orders.list, this helper waits only on order_store_all_list whatever the index,
        // so it fits tab "0", the only index the tests pass to it.
        Shop.until(() -> ((ListView) screen.findViewById(R.id.order_store_all_list)).getAdapter() != null);
        Shop.settle();
        return screen;
    }

    private static View tab(Activity screen, int indicator, int index) {
        // The indicator's first child is the row of tabs, and index picks one of them, counting
        // from 0.
        return ((ViewGroup) ((ViewGroup) screen.findViewById(indicator)).getChildAt(0)).getChildAt(index);
    }

    /**
     * The screen drawn frame by frame for millis, as the display draws it: a pager's page slides in only
     * as it is drawn, and Robolectric draws nothing by itself.
     */
    private static void shown(Activity screen, long millis) {
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of zero, so the decor view must already be
        // laid out when this runs.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // One frame is drawn every 16 ms: for 1000 ms that means draws at t = 0, 16, …, 992, 63
        // frames in all, with the clock moved 16 ms after each one.
        for (long t = 0; t < millis; t += 16) {
            // A fresh Canvas over the same bitmap is used for each frame; only the act of drawing
            // matters here, not the pixels.
            root.draw(new Canvas(frame));
            Shop.pass(16);
        }
    }

    @Test
    public void storeOrdersAreListedAndAnUnpaidOneIsCancelled() {
        OrderStoreList screen = open("0");
        // Tab "0" asks for orderType 1 for user 10001, just as the ordinary order list does.
        StandInServer.Request asked = server.requests("/order/userstorelist").get(0);
        assertEquals("10001", asked.param("userId"));
        assertEquals("1", asked.param("orderType"));
        ListView list = (ListView) screen.findViewById(R.id.order_store_all_list);
        // There are four store orders: row 0 is the cancellable one, row 1 awaits pickup and row 2
        // holds the review button.
        assertEquals(4, list.getCount());
        List<String> awaiting = Shop.visibleTexts(Shop.row(list, 1));
        // Row 1 shows a deposit of 50.0 and 300.0 still to pay in store, next to its two goods.
        assertTrue(awaiting.toString(), awaiting.containsAll(Arrays.asList(
                "SO20240502002", "待取货", "共2件", "已付定金：", "￥50.0", "门店待付：", "￥300.0", "Air purifier", "Filter")));

        Shop.tap(Shop.row(list, 0).findViewById(R.id.cancel_order_store));
        assertEquals("确定取消该门店自提订单吗？", ((TextView) screen.findViewById(R.id.alert_title)).getText().toString());
        // Cancelling here sends the same orderStatus 26 as cancelling an ordinary order.
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        // The wait is on the alert closing, not on a list request, because no reload is checked in
        // this test.
        Shop.until(() -> screen.findViewById(R.id.delete_order_alert).getVisibility() == View.GONE);
        StandInServer.Request cancel = server.requests("/order/updatestatus").get(0);
        assertEquals("6001", cancel.param("orderId"));
        assertEquals("26", cancel.param("orderStatus"));
        assertEquals(View.GONE, screen.findViewById(R.id.delete_order_alert).getVisibility());
        // Row 0 is read again after the cancel, and its texts must now include the closed label.
        assertTrue(Shop.visibleTexts(Shop.row(list, 0)).contains("订单关闭"));
    }

    @Test
    public void awaitingTabAsksForItsOrdersAndShowsThePickupCode() {
        OrderStoreList screen = open("0");
        // Tab 1 asks for orderType 2 and fills its own ListView, order_store_wait_list.
        Shop.tap(tab(screen, R.id.order_store_indicator, 1));
        Shop.until(() -> ((ListView) screen.findViewById(R.id.order_store_wait_list)).getAdapter() != null);
        assertEquals("2", Shop.last("/order/userstorelist").param("orderType"));
        ListView list = (ListView) screen.findViewById(R.id.order_store_wait_list);
        // The wait tab uses OrderStoreAdapterOut2, while the all tab uses OrderStoreAdapterOut.
        assertTrue(list.getAdapter() instanceof OrderStoreAdapterOut2);
        // Drawing for a second lets the wait list's page slide in before its row button is tapped.
        shown(screen, 1000);
        Shop.tap(Shop.row(list, 1).findViewById(R.id.to_see_code));
        // Row 1's order, 6002, is stored before the code screen starts.
        assertEquals(6002, Shop.prefs("userInfo").getInt("orderStoreId", -1));
        assertEquals(TwoDimensionCode.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedUpOrderFullyReviewedReloadsTheListOnReturn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderStoreList.class);
        intent.putExtra("orderTypeIndex", "0");
        // The activity is built here rather than through open, so the controller stays available
        // for the later pause and resume.
        ActivityController<OrderStoreList> controller = Robolectric.buildActivity(OrderStoreList.class, intent).setup();
        OrderStoreList screen = controller.get();
        ListView list = (ListView) screen.findViewById(R.id.order_store_all_list);
        Shop.until(() -> list.getAdapter() != null);
        Shop.settle();
        View done = Shop.row(list, 2);
        // Row 2 is the order whose complete box, holding the review button, is visible.
        assertEquals(View.VISIBLE, done.findViewById(R.id.complete_box).getVisibility());
        Shop.tap(done.findViewById(R.id.toEvaluate));
        assertEquals(6003, Shop.prefs("userInfo").getInt("orderStoreId", -1));

        // This answer is set before the review screen opens, so its detail request gets one good
        // with commentFlag 1; with that answer the review screen finishes by itself.
        server.answer("/order/detail", "{\"result\":0,\"order\":{\"outOrderNo\":\"SO20240503003\",\"orderGoods\":["
                + "{\"commentFlag\":1,\"image\":\"http://127.0.0.1:8765/img/good-814.png\",\"title\":\"Tea set\","
                + "\"goodinfoId\":814,\"price\":66.0,\"quantity\":1}]}}");
        EvaluateShowList reviews = (EvaluateShowList) Shop.next(screen);
        Shop.until(reviews::isFinishing);
        // The default is false, so the assertion passes only if true was actually written.
        assertTrue(Shop.prefs("userInfo").getBoolean("isEvaluateComplete", false));

        int before = server.requests("/order/userstorelist").size();
        // Pausing and resuming the list is how the return from the review screen reaches it.
        controller.pause().resume();
        Shop.until(() -> server.requests("/order/userstorelist").size() > before);
        Shop.settle();
        // The request at position before is the reload, and it asks for tab 0's orderType 1.
        assertEquals("1", server.requests("/order/userstorelist").get(before).param("orderType"));
        // The default is true here, so the flag must have been written back as false, not just
        // removed.
        assertFalse(Shop.prefs("userInfo").getBoolean("isEvaluateComplete", true));
        // After the reload, the all list again uses OrderStoreAdapterOut.
        assertTrue(list.getAdapter() instanceof OrderStoreAdapterOut);
    }

    @Test
    public void pickupInformationOpensFromTheMessageCentre() {
        MessageList messages = Shop.start(MessageList.class);
        Shop.settle();
        // In the message centre, msg_to_store leads to OrderStoreMessage.
        Shop.tap(messages.findViewById(R.id.msg_to_store));
        OrderStoreMessage screen = (OrderStoreMessage) Shop.next(messages);
        Shop.until(() -> ((ListView) screen.findViewById(R.id.order_store_message_wait_list)).getAdapter() != null);
        Shop.settle();
        StandInServer.Request asked = server.requests("/msg/ownDeliveryMsg").get(0);
        assertEquals("10001", asked.param("userId"));
        // The first tab sends tab 1, and the second tab sends tab 2.
        assertEquals("1", asked.param("tab"));
        ListView waiting = (ListView) screen.findViewById(R.id.order_store_message_wait_list);
        // There are two waiting messages, each row showing its code, good, deposit state and
        // pickup date.
        assertEquals(2, waiting.getCount());
        assertTrue(Shop.visibleTexts(Shop.row(waiting, 0)).containsAll(Arrays.asList(
                "Ready for pickup, code 447120", "Air purifier", "Deposit paid", "Pick up by 2024-05-10")));

        // The answer is replaced before the tab tap, so only the second request gets the empty
        // list.
        server.answer("/msg/ownDeliveryMsg", "{\"result\":0,\"data\":{\"ownDeliveryMsgList\":[]}}");
        Shop.tap(tab(screen, R.id.order_list_tab, 1));
        // With nothing to show, the complete list is hidden and its empty box is shown instead.
        Shop.until(() -> screen.findViewById(R.id.order_store_message_complete_list).getVisibility() == View.GONE);
        assertEquals("2", server.requests("/msg/ownDeliveryMsg").get(1).param("tab"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_message_box_complete).getVisibility());
    }
}
