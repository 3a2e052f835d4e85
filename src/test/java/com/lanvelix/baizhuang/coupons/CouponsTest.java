/*
 * Robolectric tests of the coupon screens: my coupons, the coupon centre, discount cards and
 * rebate points. Most tests log in, reach a screen from the user tab, through Main.open and
 * Main.click, or from the home tab through Shop.fromHome. They then compare the requests the
 * StandInServer recorded with the rows each list draws. Other tests drive the same screens through
 * a pull-down reload, an empty answer, a logged-out start, an offline start and an expired login.
 * The tall screen qualifier is needed because getChildAt and Main.row only see rows the ListView
 * has drawn.
 */
package com.lanvelix.baizhuang.coupons;

import static com.lanvelix.baizhuang.Shop.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.CouponCardCenter;
import com.lanvelix.baizhuang.ui.CouponCenter;
import com.lanvelix.baizhuang.ui.CouponPointCenter;
import com.lanvelix.baizhuang.ui.DiscountCoupon;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.TiXianPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** My coupons, the coupon centre, discount cards and rebate points, reached from the user tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that every row of a list is drawn
public class CouponsTest {
    /**
     * New for each test; no test logs in through setUp, so each one can choose to start logged in
     * or logged out.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
    }

    @Test
    public void myCouponsShowTheUnusedThenTheExpiredOnes() {
        Shop.login();
        ManageFragment main = Main.open("user");
        DiscountCoupon screen = (DiscountCoupon) Main.click(main, R.id.toCoupon);

        StandInServer.Request first = server.requests("/user/coupon").get(0);
        assertEquals("10001", first.param("userId"));
        assertEquals("tok-10001", first.param("token"));
        // The first load always asks for the unused coupons; the tab labels take their counts from
        // unusedCount and invalidCount in the answer.
        assertEquals("unused", first.param("type"));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.coupon_list_tab)).getChildAt(0);
        assertEquals(asList("未使用(2)", "已过期(1)"), Shop.texts(tabs));
        ListView unused = screen.findViewById(R.id.coupon_not_used_list);
        assertEquals(2, unused.getAdapter().getCount());
        assertTrue(Main.row(unused, 0).containsAll(asList("全场通用券", "10", "无条件使用", "有效期至2026-12-31")));
        assertTrue(Main.row(unused, 1).containsAll(asList("品牌满减券", "30", "满300可用")));

        // Replaced before the expired tab is tapped, so that tab's request gets a list with one
        // expired coupon.
        server.answer("/user/coupon", "{\"result\":0,\"couponList\":{\"unusedCount\":2,\"invalidCount\":1,\"list\":["
                + "{\"id\":503,\"couponId\":14,\"name\":\"过期券\",\"condition\":\"99\",\"description\":\"过期券\",\"type\":2,"
                + "\"pointer\":0,\"money\":\"5\",\"flag\":2,\"stamper\":\"\",\"validTime\":\"\",\"invalidTime\":\"2024-01-31 23:59:59\"}]}}");
        Shop.tap(tabs.getChildAt(1));
        Shop.settle();
        assertEquals("invalid", Shop.last("/user/coupon").param("type"));
        ListView expired = screen.findViewById(R.id.coupon_used_list);
        assertEquals(1, expired.getAdapter().getCount());
        View row = expired.getChildAt(0);
        // The condition "99" is shown as its spend threshold, and the invalidTime is cut to its
        // date, without the time.
        assertTrue(Shop.texts(row).containsAll(asList("过期券", "满99可用", "有效期至2024-01-31")));
        // Expired rows show the used/expired mark, which the rows of the unused list do not.
        assertEquals(View.VISIBLE, row.findViewById(R.id.coupon_used).getVisibility());
    }

    @Test
    public void theCouponCentreClaimsACoupon() {
        Shop.login();
        CouponCenter screen = (CouponCenter) Shop.fromHome(2, R.id.model_a_pic2);
        ListView list = screen.findViewById(R.id.coupon_center_list);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(Main.row(list, 0).containsAll(asList("10", "无条件使用", "领取截止：2026-12-31", "领取")));
        assertTrue(Main.row(list, 2).containsAll(asList("满150可用", "已领")));

        Shop.tap(Shop.row(list, 0).findViewById(R.id.get_coupon));
        Shop.settle();
        // The claim is a PUT to the coupon's own path; coupon 11 is the one in row 0.
        StandInServer.Request claim = server.requests("/user/coupon/11").get(0);
        assertEquals("PUT", claim.method);
        assertEquals("10001", claim.param("userId"));
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Main.row(list, 0).contains("已领"));

        // a second tap waits for the first claim's pause; then a coupon with claims left says how many
        Shop.tap(Shop.row(list, 1).findViewById(R.id.get_coupon));
        assertTrue(server.requests("/user/coupon/12").isEmpty());
        Shop.pass(1500);
        Shop.tap(Shop.row(list, 1).findViewById(R.id.get_coupon));
        Shop.settle();
        Toast toast = ShadowToast.getLatestToast();
        // This toast uses its own view, so its text is read from R.id.text instead of through
        // getTextOfLatestToast.
        assertEquals("领取成功，该优惠券您还可以领取2次", ((TextView) toast.getView().findViewById(R.id.text)).getText().toString());
        assertTrue(Main.row(list, 1).contains("领取"));

        Shop.tap(screen.findViewById(R.id.go_my_coupon));
        // The my-coupons button starts DiscountCoupon.
        assertEquals(DiscountCoupon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pullingTheCouponCentreDownReloadsIt() {
        Shop.login();
        CouponCenter screen = (CouponCenter) Shop.fromHome(2, R.id.model_a_pic2);
        ListView list = screen.findViewById(R.id.coupon_center_list);
        long t = android.os.SystemClock.uptimeMillis();
        // Each pair is an action and a y value, all at x 50: the finger goes down at y 10, drags
        // to 320 and lifts there.
        for (float[] touch : new float[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_MOVE, 320}, {MotionEvent.ACTION_UP, 320}}) {
            // Every event uses the same time t, so the gesture is judged on distance alone.
            MotionEvent event = MotionEvent.obtain(t, t, (int) touch[0], 50, touch[1], 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        // The pull sends a second /coupon/center request, and the reloaded list holds the same 3
        // coupons.
        Shop.until(() -> server.requests("/coupon/center").size() == 2);
        Shop.settle();
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void aCouponGoneBeforeItsClaimIsMarkedSo() {
        Shop.login();
        // Result 2 means the coupon is gone. The row is still marked as taken, so it cannot be
        // claimed again.
        server.answer("/user/coupon/12", "{\"result\":2}");
        CouponCenter screen = (CouponCenter) Shop.fromHome(2, R.id.model_a_pic2);
        ListView list = screen.findViewById(R.id.coupon_center_list);
        Shop.tap(Shop.row(list, 1).findViewById(R.id.get_coupon));
        Shop.settle();
        assertEquals("啊哦~此券已被抢光，请关注下一波~", ShadowToast.getTextOfLatestToast());
        assertTrue(Main.row(list, 1).contains("已领"));
    }

    @Test
    public void discountCardsShowTheCardsAndTheirRules() {
        Shop.login();
        ManageFragment main = Main.open("user");
        CouponCardCenter screen = (CouponCardCenter) Main.click(main, R.id.couponCardCenter);

        // The cards screen also asks for the unused type first, and its tabs take their counts
        // from the answer.
        assertEquals("unused", server.requests("/v1.0/rebate/card").get(0).param("type"));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.coupon_list_tab)).getChildAt(0);
        assertEquals(asList("可使用(2)", "已失效(1)"), Shop.texts(tabs));
        ListView cards = screen.findViewById(R.id.coupon_not_used_list);
        assertEquals(2, cards.getAdapter().getCount());
        // the cards' savePercent 0.07 and 0.125, shown as percentages
        assertTrue(Main.row(cards, 0).containsAll(asList("来自好友138****0001的分享", "有效期至2026-12-31", "7")));
        assertTrue(Main.row(cards, 1).containsAll(asList("来自好友139****0002的分享", "12.5")));

        // The rules box starts hidden; the title's right button opens it and the close button
        // hides it again.
        assertEquals(View.GONE, screen.findViewById(R.id.fanLiPointTipAlert).getVisibility());
        Shop.tap(screen.findViewById(R.id.message_right_name));
        assertTrue(screen.findViewById(R.id.fanLiPointTipAlert).isShown());
        assertEquals("折扣卡由好友分享获得，下单时可抵扣部分金额", text(screen, R.id.fanLiAlertRule));
        Shop.tap(screen.findViewById(R.id.closeFanLiAlert));
        assertEquals(View.GONE, screen.findViewById(R.id.fanLiPointTipAlert).getVisibility());
    }

    @Test
    public void rebatePointsShowTheBalanceIncomeAndSpending() {
        Shop.login();
        ManageFragment main = Main.open("user");
        CouponPointCenter screen = (CouponPointCenter) Main.click(main, R.id.couponPointCenter1);

        assertEquals("10001", server.requests("/rebaterecord/list").get(0).param("userId"));
        // The balance comes from the answer's rebateValue; the income list is the one shown first.
        assertEquals("25.5", text(screen, R.id.couponPointValue));
        assertTrue(screen.findViewById(R.id.share_fanli).isShown());
        assertTrue(screen.findViewById(R.id.couponPointValueGet).isShown());
        ListView records = screen.findViewById(R.id.fanLiList);
        assertEquals(3, records.getAdapter().getCount());
        assertTrue(Main.row(records, 0).containsAll(asList("好友138****0001下单成功", "2024-06-02 09:00:00", "+5.5")));
        assertTrue(Main.row(records, 1).contains("邀请好友139****0002注册"));
        assertTrue(Main.row(records, 2).contains("订单BZ20240528002结算收益"));

        // This tab switches the same list to the spending records: 2 rows, amounts marked with a
        // minus.
        Shop.tap(screen.findViewById(R.id.luck_mine_record));
        Shop.settle();
        assertEquals(2, records.getAdapter().getCount());
        assertTrue(Main.row(records, 0).containsAll(asList("下单消费", "2024-06-03 08:00:00", "-2")));
        assertTrue(Main.row(records, 1).contains("提现至支付宝 138****0000（提现中）"));

        Shop.tap(screen.findViewById(R.id.message_right_name));
        assertEquals("返利值可在下单时抵扣，也可提现", text(screen, R.id.fanLiAlertRule));
        Shop.tap(screen.findViewById(R.id.couponPointValueGet));
        Intent withdraw = shadowOf(screen).getNextStartedActivity();
        assertEquals(TiXianPage.class.getName(), withdraw.getComponent().getClassName());
        // The withdraw screen gets the balance as a double extra named rebateValue.
        assertEquals(25.5, withdraw.getDoubleExtra("rebateValue", 0), 0);
    }

    @Test
    public void emptyListsShowTheirNoneBoxes() {
        Shop.login();
        // Both answers carry empty lists, so each screen hides its list and shows the box for
        // nothing found.
        server.answer("/v1.0/rebate/card", "{\"result\":0,\"data\":{\"unusedCount\":0,\"invalidCount\":0,\"list\":[]}}");
        server.answer("/rebaterecord/list", "{\"result\":0,\"rebateValue\":\"0\",\"obtainRebateList\":[],\"useRebateList\":[]}");
        CouponCardCenter cards = Shop.start(CouponCardCenter.class);
        Shop.settle();
        assertEquals(View.GONE, cards.findViewById(R.id.coupon_not_used_list).getVisibility());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.coupon_not_used_none).getVisibility());
        CouponPointCenter points = Shop.start(CouponPointCenter.class);
        Shop.settle();
        assertEquals(View.GONE, points.findViewById(R.id.fanLiList).getVisibility());
        assertEquals(View.VISIBLE, points.findViewById(R.id.list_none).getVisibility());
    }

    @Test
    public void loggedOutTheCouponScreensSendToLoginAndOpenAgainAfterIt() {
        // Runs the same check for three screens. For each one, the saved after-login target is
        // cleared and the stored user emptied before the screen is built through a controller,
        // whose lifecycle the test can then drive.
        for (Class<? extends android.app.Activity> type : asList(DiscountCoupon.class, CouponCenter.class, CouponCardCenter.class)) {
            Shop.prefs("afterLogin").edit().clear().commit();
            Shop.prefs("userInfo").edit().putString("user", "").commit();
            ActivityController<? extends android.app.Activity> controller = Robolectric.buildActivity(type).setup();
            android.app.Activity screen = controller.get();
            assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            // Every one of these screens stores "buyCart" as the after-login target, whichever
            // screen it is.
            assertEquals("buyCart", Shop.prefs("afterLogin").getString("whichClass", ""));
            controller.pause().stop();
            Shop.login();
            // Once logged in, the restarted screen starts a new copy of itself and finishes.
            controller.restart().start().resume();
            assertEquals(type.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
        // The logged-out screens fetched nothing. Robolectric only records the copies they started
        // and does not launch them, so none of the three data requests appears.
        Shop.settle();
        assertTrue(server.requests("/user/coupon").isEmpty());
        assertTrue(server.requests("/coupon/center").isEmpty());
        assertTrue(server.requests("/v1.0/rebate/card").isEmpty());
    }

    @Test
    public void reloadAfterTheNetworkReturnsFetchesTheCoupons() {
        Shop.login();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        // Kept so the connection can be restored; a null active network makes the screen start on
        // its no-network page.
        NetworkInfo connected = manager.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        for (Class<? extends android.app.Activity> type : asList(DiscountCoupon.class, CouponCardCenter.class)) {
            android.app.Activity screen = Shop.start(type);
            assertTrue(screen.findViewById(R.id.no_network_page).isShown());
            Shop.settle();
            // Counts the requests so far, so the check after reload only sees requests sent
            // because of the reload.
            int sent = server.requests().size();
            network.setActiveNetworkInfo(connected);
            Shop.tap(screen.findViewById(R.id.reload_btn));
            assertFalse(screen.findViewById(R.id.no_network_page).isShown());
            Shop.settle();
            assertTrue(server.requests().size() > sent);
            // Goes offline again, so the next screen in the loop also starts on its no-network
            // page.
            network.setActiveNetworkInfo(null);
        }
        // A reload asks for the unused tab again, as on a first load.
        assertEquals("unused", Shop.last("/user/coupon").param("type"));
        assertEquals("unused", Shop.last("/v1.0/rebate/card").param("type"));
    }

    @Test
    public void anExpiredLoginIsForgottenAndLeadsToLogin() {
        Shop.login();
        server.answer("/user/coupon", "{\"result\":400}");
        DiscountCoupon screen = Shop.start(DiscountCoupon.class);
        Shop.settle();
        // A result of 400 empties the stored user at once, before anything is tapped.
        assertEquals("", Shop.prefs("userInfo").getString("user", null));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("当前账号在其他设备登录或登录失效，请重新登录！", shadowOf(dialog).getMessage().toString());
        // Nothing starts while the dialog shows; only its positive button leads to LoginActivity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        Shop.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        Shop.settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
