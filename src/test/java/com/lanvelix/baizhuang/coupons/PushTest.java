/*
 * Feeds JPush broadcast intents straight into MyReceiver.onReceive with the application as
 * context, and reads the activity it starts through the application's shadow. opened builds a
 * notification-opened intent whose EXTRA JSON holds a type and an optional extrasParam; open
 * delivers it and returns the next started intent, or null. The tests map each type to its screen
 * and extras when logged in, and check which types go through login or are dropped when logged
 * out. One test follows a login through to the official list, and another checks that other
 * broadcasts and pushes without their extras start nothing.
 */
package com.lanvelix.baizhuang.coupons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.jPush.MyReceiver;
import com.lanvelix.baizhuang.ui.AfterBuyDetail;
import com.lanvelix.baizhuang.ui.CouponPointCenter;
import com.lanvelix.baizhuang.ui.CutOrderDetail;
import com.lanvelix.baizhuang.ui.ExpressDetail;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.LoginCommon;
import com.lanvelix.baizhuang.ui.LuckDetail;
import com.lanvelix.baizhuang.ui.MessageOfficial;
import com.lanvelix.baizhuang.ui.OfficilaDetail;
import com.lanvelix.baizhuang.ui.OrderDetail;
import com.lanvelix.baizhuang.ui.ProDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** A push notification opened (JPush's broadcast, as MyReceiver reads it) leads to its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() {
        server = Shop.server();
        // The receiver is given the application itself, so anything it starts is read from the
        // application's shadow.
        app = RuntimeEnvironment.getApplication();
    }

    /** The broadcast JPush sends when its notification is tapped, with the push's custom extras. */
    private Intent opened(String type, String extrasParam) {
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "百妆");
        intent.putExtra("cn.jpush.android.ALERT", "push " + type);
        intent.putExtra("cn.jpush.android.MSG_ID", "2000" + type);
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", 7);
        // With a null extrasParam the key is left out entirely; type 100, for example, gives
        // {"type":"100"}.
        intent.putExtra("cn.jpush.android.EXTRA", "{\"type\":\"" + type + "\""
                + (extrasParam == null ? "" : ",\"extrasParam\":" + extrasParam) + "}");
        return intent;
    }

    /** The screen the notification opened, or null. */
    private Intent open(String type, String extrasParam) {
        new MyReceiver().onReceive(app, opened(type, extrasParam));
        // getNextStartedActivity takes the start off the queue, so each call sees only what this
        // broadcast started; null means nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The mask checks only that FLAG_ACTIVITY_NEW_TASK is set, as a start from the application
        // context needs a new task; other flags may be present too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void loggedInEachTypeOpensItsScreen() {
        Shop.login();
        // Types 100, 104 and 901 all open the official list, and the intent passes the push's
        // alert text on.
        for (String type : new String[] {"100", "104", "901"}) {
            Intent official = open(type, null);
            assertOpens(MessageOfficial.class, official);
            assertEquals("push " + type, official.getStringExtra("cn.jpush.android.ALERT"));
        }
        // Types 101 and 103 keep the extrasParam id in userInfo as offocial_id before the detail
        // opens; the second push overwrites the first.
        assertOpens(OfficilaDetail.class, open("101", "{\"id\":901}"));
        assertEquals("901", Shop.prefs("userInfo").getString("offocial_id", ""));
        assertOpens(OfficilaDetail.class, open("103", "{\"id\":902}"));
        assertEquals("902", Shop.prefs("userInfo").getString("offocial_id", ""));
        assertEquals("news", Shop.prefs("userInfo").getString("offocial_type", ""));
        Intent goods = open("102", "{\"goodsId\":103}");
        assertOpens(ProDetail.class, goods);
        assertEquals("103", goods.getStringExtra("proData"));
        // Type 201 keeps the whole extrasParam JSON, unchanged, as orderInfo.
        assertOpens(ExpressDetail.class, open("201", "{\"orderId\":5003,\"waybillNo\":\"SF5003\"}"));
        assertEquals("{\"orderId\":5003,\"waybillNo\":\"SF5003\"}", Shop.prefs("orderPayInfo").getString("orderInfo", ""));
        Intent luck = open("401", "{\"luckdrawId\":601}");
        assertOpens(LuckDetail.class, luck);
        assertEquals("601", luck.getStringExtra("luckId"));
        for (String type : new String[] {"501", "601", "902"}) {
            assertOpens(CouponPointCenter.class, open(type, null));
        }
        // Type 701 with orderType 0 opens the order detail with the order id and the type as
        // strings, and keeps id 31 as orderStoreId.
        Intent order = open("701", "{\"orderType\":0,\"id\":31,\"orderId\":5003}");
        assertOpens(OrderDetail.class, order);
        assertEquals("5003", order.getStringExtra("orderId"));
        assertEquals("0", order.getStringExtra("nowType"));
        assertEquals(31, Shop.prefs("userInfo").getInt("orderStoreId", 0));
        Intent refund = open("702", "{\"orderId\":5002}");
        assertOpens(AfterBuyDetail.class, refund);
        assertEquals("5002", refund.getStringExtra("orderId"));
        for (String type : new String[] {"801", "802"}) {
            Intent cut = open(type, "{\"recordId\":9}");
            assertOpens(CutOrderDetail.class, cut);
            assertEquals("9", cut.getStringExtra("info"));
        }
        // a pickup order only has its id kept, logged in
        assertNull(open("301", "{\"id\":41}"));
        assertEquals(41, Shop.prefs("userInfo").getInt("orderStoreId", 0));
        // With orderType 1, type 701 starts nothing and keeps orderId 42 as orderStoreId.
        assertNull(open("701", "{\"orderType\":1,\"orderId\":42}"));
        assertEquals(42, Shop.prefs("userInfo").getInt("orderStoreId", 0));
    }

    @Test
    public void loggedOutTheUsersOwnScreensGoThroughLogin() {
        // Each pair is a type and the whichClass value it must leave in afterLogin. One
        // extrasParam with id, orderType 1 and orderId is sent to every type, so each finds the
        // fields it reads.
        String[][] viaLogin = {{"100", "messageOfficial"}, {"104", "messageOfficial"}, {"901", "messageOfficial"},
                {"201", "expressDetail"}, {"301", "zitiOrderDetail"}, {"701", "zitiOrderDetail"}};
        for (String[] push : viaLogin) {
            assertOpens(LoginActivity.class, open(push[0], "{\"id\":41,\"orderType\":1,\"orderId\":42}"));
            assertEquals(push[1], Shop.prefs("afterLogin").getString("whichClass", ""));
        }
        // news and goods need no login; the rest are dropped
        assertOpens(OfficilaDetail.class, open("101", "{\"id\":901}"));
        assertOpens(ProDetail.class, open("102", "{\"goodsId\":103}"));
        for (String type : new String[] {"401", "501", "601", "702", "801", "802", "902"}) {
            // The type is the failure message, so a failing check names the push.
            assertNull(type, open(type, "{\"luckdrawId\":601,\"orderId\":5002,\"recordId\":9}"));
        }
    }

    @Test
    public void anOfficialPushOpensTheOfficialListAfterLogin() {
        // no QQ session of an earlier test: the login page would ask QQ first
        com.tencent.tauth.Tencent.createInstance("YOUR_QQ_APP_ID", app).logout(app);
        // Logged out, type 901 gives the login intent, and that intent starts the login screen.
        Intent login = open("901", null);
        LoginActivity quick = Shop.start(LoginActivity.class, login);
        Shop.tap(quick.findViewById(R.id.go_common_login));
        LoginCommon screen = (LoginCommon) Shop.next(quick);
        ((EditText) screen.findViewById(R.id.log_common_phone)).setText("13800000001");
        ((EditText) screen.findViewById(R.id.log_common_pwd)).setText("secret1");
        Shop.tap(screen.findViewById(R.id.common_login_btn));
        // Login ends after a request, so the test waits until the common login screen has started
        // something before taking it.
        Shop.until(() -> shadowOf(screen).peekNextStartedActivity() != null);

        MessageOfficial official = (MessageOfficial) Shop.next(screen);
        Shop.settle();
        // After login, the official list loads for user 10001.
        assertEquals("10001", server.requests("/msg/sys").get(0).param("userId"));
        assertEquals(5, ((ListView) official.findViewById(R.id.official_listView)).getAdapter().getCount());
    }

    @Test
    public void aRegistrationOrAPushWithoutItsExtrasOpensNothing() {
        Shop.login();
        // A registration broadcast and a received, not opened, notification start nothing, and
        // neither does an opened one with no EXTRA or type 102 without its goodsId.
        Intent registration = new Intent("cn.jpush.android.intent.REGISTRATION");
        registration.putExtra("cn.jpush.android.REGISTRATION_ID", "1a0018970a00000000");
        new MyReceiver().onReceive(app, registration);
        new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED"));
        Intent bare = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        bare.putExtra("cn.jpush.android.ALERT", "no extras");
        new MyReceiver().onReceive(app, bare);
        // a type that needs its extrasParam but came without it
        new MyReceiver().onReceive(app, opened("102", null));
        // One check covers all four broadcasts, since any start by one of them would still be
        // waiting here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
