/*
 * Robolectric tests for OrderDetail, which each test opens by tapping a row's number in the first
 * order-list tab. The detail helper edits the server's default overseadetail reply (id, status,
 * createTime, nowtime) so one order can play each status. The tests then tap the status buttons
 * and check the request sent, the saved preferences and the next activity started.
 */
package com.lanvelix.baizhuang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.OrderDetail;
import com.lanvelix.baizhuang.ui.OrderList;
import com.lanvelix.baizhuang.ui.PayCenter;
import com.lanvelix.baizhuang.ui.TakeFinish;
import com.lanvelix.baizhuang.utils.UiUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/** The detail of an order, reached by tapping it in the order list (ui/OrderDetail). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Orders.loggedIn();
    }

    /** The order list's row position opened, as a tap on it does (on its number: the row is taller than the screen). */
    private OrderDetail open(int position) {
        OrderList list = Orders.list("0");
        ListView rows = (ListView) list.findViewById(R.id.order_normal_qb_list);
        Shop.tap(Shop.row(rows, position).findViewById(R.id.order_normal_num));
        OrderDetail screen = (OrderDetail) Shop.next(list);
        // The condition passed to Shop.until is that the order number is filled, showing the
        // detail reply has been applied before the tests read the screen.
        Shop.until(() -> ((TextView) screen.findViewById(R.id.orderNum)).length() > 0);
        Shop.settle();
        return screen;
    }

    /** The stand-in's order detail as another order's, with other status and createTime. */
    static String detail(int id, int status, String createTime, long nowtime) throws Exception {
        JSONObject answer = Shop.data("/order/overseadetail");
        // put returns the same order object, so all three fields are written on the nested order
        // and nowtime is set on the outer reply.
        answer.getJSONObject("order").put("id", id).put("status", status).put("createTime", createTime);
        answer.put("nowtime", nowtime);
        return answer.toString();
    }

    @Test
    public void tappedOrderShowsItsDetailAndConfirmsReceipt() {
        OrderDetail screen = open(2);
        assertEquals("5003", server.requests("/order/overseadetail").get(0).param("orderId"));
        List<String> shown = Shop.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("PO20240503003", "已发货", "您的订单已发货，请留意物流信息。",
                "Shopper", "13800000001", "GuangdongShenzhenFutian1 Harbour Road", "￥257.0",
                "Face cream 50ml", "Hong Kong warehouse", "Sun screen 30ml", "Macau warehouse")));
        // A shipped order shows no pay button.
        assertEquals(View.GONE, screen.findViewById(R.id.orderDetailBtn_pay).getVisibility());

        Shop.tap(screen.findViewById(R.id.orderDetailBtn_take));
        assertEquals("确认收货该订单吗？", ((TextView) screen.findViewById(R.id.alert_tip_text)).getText().toString());
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        // Confirming sends updatestatus with orderStatus 9, stores the order id under orderStoreId
        // in userInfo, and starts TakeFinish.
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("9", server.requests("/order/updatestatus").get(0).param("orderStatus"));
        assertEquals(5003, Shop.prefs("userInfo").getInt("orderStoreId", -1));
        assertEquals(TakeFinish.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPaidOrderNotYetIssuedOffersARefund() throws Exception {
        JSONObject answer = Shop.data("/order/overseadetail");
        answer.getJSONObject("order").put("status", 2);
        // Only the first orderLogistics entry is kept, together with status 2, and the refund
        // button is shown.
        answer.put("orderLogistics", new JSONArray().put(answer.getJSONArray("orderLogistics").get(0)));
        server.answer("/order/overseadetail", answer.toString());
        OrderDetail screen = open(0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.order_detail_moneyback).getVisibility());
    }

    @Test
    public void unpaidOrderCountsDownAndGoesToPayment() throws Exception {
        String created = "2024-05-03 10:00:00";
        // nowtime is set 10 minutes after createTime; the status note is then expected to read
        // 19分59秒.
        server.answer("/order/overseadetail", detail(5001, 1, created, UiUtils.dateToStamp(created) + 10 * 60 * 1000L));
        OrderDetail screen = open(0);
        assertEquals("待付款", ((TextView) screen.findViewById(R.id.orderStatusName)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.orderStatusNote)).getText().toString().contains("19分59秒"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.orderDetailBtn_cancel).getVisibility());

        Shop.tap(screen.findViewById(R.id.orderDetailBtn_pay));
        // Paying writes nowType and the order JSON to orderPayInfo before PayCenter starts; the
        // stored id 5001 comes from the edited reply.
        assertEquals("orderDetail", Shop.prefs("orderPayInfo").getString("nowType", ""));
        assertEquals(5001, new JSONObject(Shop.prefs("orderPayInfo").getString("orderInfo", "")).getInt("id"));
        assertEquals(PayCenter.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void completedOrderIsDeletedBackToTheOrderList() throws Exception {
        // Status 25 with a fixed nowtime shows a completed order; row 3 is the order that is
        // tapped.
        server.answer("/order/overseadetail", detail(5004, 25, "2024-05-03 10:00:00", 1714730400000L));
        OrderDetail screen = open(3);
        assertEquals("已完成", ((TextView) screen.findViewById(R.id.orderStatusName)).getText().toString());
        Shop.tap(screen.findViewById(R.id.orderDetailBtn_delete));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.delete_order_alert).getVisibility());
        // The same ensure_delete id confirms both the receipt and the delete dialogs.
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("5004", server.requests("/order/delete").get(0).param("orderId"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderList.class.getName(), next.getComponent().getClassName());
        // The delete returns to OrderList with orderTypeIndex 0, the tab that Orders.list opened.
        assertEquals("0", next.getStringExtra("orderTypeIndex"));
    }
}
