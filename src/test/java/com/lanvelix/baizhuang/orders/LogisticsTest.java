/*
 * Robolectric tests for parcel tracking, reached both from an order list row and from a logistics
 * message. Both paths open ExpressDetail, which requests /api/wuliunew by LogisticCode, so the
 * tests assert that request's params and the code shown. Before settling, each test passes
 * Shop.until a condition on the new screen, such as list rows or the empty view. One test gives an
 * empty traces array first to check the empty view.
 */
package com.lanvelix.baizhuang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ExpressDetail;
import com.lanvelix.baizhuang.ui.LogisticsList;
import com.lanvelix.baizhuang.ui.MessageList;
import com.lanvelix.baizhuang.ui.OrderList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** Logistics tracking of an order (ui/ExpressDetail) and the logistics messages (ui/LogisticsList). */
@RunWith(RobolectricTestRunner.class)
public class LogisticsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Orders.loggedIn returns the server that the tests read; the orders and messages come
        // from its replies.
        server = Orders.loggedIn();
    }

    @Test
    public void shippedOrderTracksItsParcelAndUnfoldsAllSteps() {
        OrderList orders = Orders.list("0");
        ListView list = (ListView) orders.findViewById(R.id.order_normal_qb_list);
        // Row 2 carries the tracking action on its left button; row 1 has it on the right button.
        TextView track = (TextView) Shop.row(list, 2).findViewById(R.id.orderBtn_left);
        assertEquals("查看物流", track.getText().toString());
        Shop.tap(track);
        ExpressDetail screen = (ExpressDetail) Shop.next(orders);
        // Shop.until is given the condition that the steps list has rows, so the counts below
        // aren't read before the tracking reply arrives.
        Shop.until(() -> ((ListView) screen.findViewById(R.id.express_list)).getCount() > 0);
        Shop.settle();

        StandInServer.Request asked = server.requests("/api/wuliunew").get(0);
        assertEquals("SF5003", asked.param("LogisticCode"));
        assertEquals("5003", asked.param("orderId"));
        // Opening the tracking also requests the recommended goods for order 5003, which fill the
        // three-cell grid checked below.
        assertEquals("5003", server.requests("/order/apprecommend").get(0).param("orderId"));
        assertEquals("SF5003", ((TextView) screen.findViewById(R.id.express_code)).getText().toString());
        assertEquals("香港邮政", ((TextView) screen.findViewById(R.id.post_company)).getText().toString());
        ListView steps = (ListView) screen.findViewById(R.id.express_list);
        assertEquals(5, steps.getCount());
        assertTrue(Shop.texts(screen.getWindow().getDecorView()).contains("Delivered, signed by the customer"));

        Shop.tap(screen.findViewById(R.id.express_moreInfo));
        // Five steps show at first; tapping moreInfo unfolds all seven and changes the label to
        // 收起.
        assertEquals(7, steps.getCount());
        assertEquals("收起", ((TextView) screen.findViewById(R.id.express_more_text)).getText().toString());
        assertEquals(3, ((android.widget.GridView) screen.findViewById(R.id.express_good_gridView)).getCount());
    }

    @Test
    public void logisticsMessagesOpenTheTrackingOfTheirParcel() {
        MessageList messages = Shop.start(MessageList.class);
        Shop.settle();
        Shop.tap(messages.findViewById(R.id.msg_to_logistics));
        LogisticsList screen = (LogisticsList) Shop.next(messages);
        // Here the condition is only that an adapter is set, since the message rows are what the
        // test counts.
        Shop.until(() -> ((ListView) screen.findViewById(R.id.logistics_view)).getAdapter() != null);
        Shop.settle();
        assertEquals("10001", server.requests("/msg/logistics").get(0).param("userId"));
        ListView list = (ListView) screen.findViewById(R.id.logistics_view);
        assertEquals(3, list.getCount());
        List<String> shipped = Shop.visibleTexts(Shop.row(list, 0));
        assertTrue(shipped.toString(), shipped.containsAll(Arrays.asList("Your parcel has shipped", "运单编号：", "SF5003")));
        assertTrue(Shop.visibleTexts(Shop.row(list, 1)).contains("退款金额：￥88.0"));

        // Tapping logistic_news_box on the first message opens the tracking for its waybill,
        // SF5003.
        Shop.tap(Shop.row(list, 0).findViewById(R.id.logistic_news_box));
        ExpressDetail tracking = (ExpressDetail) Shop.next(screen);
        Shop.until(() -> !server.requests("/api/wuliunew").isEmpty());
        Shop.settle();
        assertEquals("SF5003", server.requests("/api/wuliunew").get(0).param("LogisticCode"));
        assertEquals("SF5003", ((TextView) tracking.findViewById(R.id.express_code)).getText().toString());
    }

    @Test
    public void noTrackingStepsYetSaysSo() {
        // An empty traces array is the case where no step exists yet.
        server.answer("/api/wuliunew", "{\"result\":0,\"data\":{\"traces\":[]}}");
        OrderList orders = Orders.list("0");
        ListView list = (ListView) orders.findViewById(R.id.order_normal_qb_list);
        Shop.tap(Shop.row(list, 1).findViewById(R.id.orderBtn_right));
        ExpressDetail screen = (ExpressDetail) Shop.next(orders);
        Shop.until(() -> screen.findViewById(R.id.hasNoneExpress).getVisibility() == View.VISIBLE);
        Shop.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.hasNoneExpress).getVisibility());
        // With no steps, the empty view shows and the unfold control is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.express_moreInfo).getVisibility());
    }
}
