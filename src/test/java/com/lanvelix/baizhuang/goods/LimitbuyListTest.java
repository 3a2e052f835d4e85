/*
 * Exercises the limited-time sale screen, built from an intent carrying the template id, slot id,
 * title and position that the home screen passes. The screen first asks /v1.6/limitbuy/times for
 * the slots of template 803, then asks /v1.6/limitbuy/times/goods for the goods of slot 31. A tap
 * on another slot repeats that second call with the new slot's id. The second test follows a
 * coming slot's reminder button. Without a login it opens the login; after a login and a resume,
 * the reload carries the user id and the tap sends a PUT to /openremaindrecord/insert.
 */
package com.lanvelix.baizhuang.goods;

import static com.lanvelix.baizhuang.Shop.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.LimitbuyList;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.ProDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The limited-time sale by time slot, as the home screen's limit-buy template opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp") // a screen tall enough for every row
public class LimitbuyListTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.systemSet();
    }

    /** The extras HomeModelAdapter passes for the template's slot. */
    private ActivityController<LimitbuyList> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LimitbuyList.class);
        Bundle bundle = new Bundle();
        bundle.putInt("limit_template_id", 803);
        bundle.putInt("limit_time_id", 31);
        bundle.putString("limit_title", "限时抢购");
        bundle.putInt("limit_position", 0);
        intent.putExtras(bundle);
        ActivityController<LimitbuyList> controller = Robolectric.buildActivity(LimitbuyList.class, intent).setup();
        // Settled here, so each test starts with both the slot list and the goods of slot 31
        // already loaded.
        Shop.settle();
        return controller;
    }

    @Test
    public void showsTheSlotsAndTheGoodsOfTheSlotOnSale() {
        LimitbuyList screen = open().get();

        // The slot request is taken as the first recorded one, while the goods query is read from
        // the last, since it is sent again whenever the slot changes.
        assertEquals("803", server.requests("/v1.6/limitbuy/times").get(0).param("templateId"));
        assertEquals("31", Shop.last("/v1.6/limitbuy/times/goods").param("timesId"));
        ViewGroup slots = (ViewGroup) screen.findViewById(R.id.limitbuy_time_box);
        // Three slots, each a time and a state; the middle one is running, so the header counts
        // down to its end.
        assertEquals(3, slots.getChildCount());
        assertEquals(asList("08:00", "已开抢"), Shop.texts(slots.getChildAt(0)));
        assertEquals(asList("12:00", "抢购中"), Shop.texts(slots.getChildAt(1)));
        assertEquals(asList("20:00", "即将开抢"), Shop.texts(slots.getChildAt(2)));
        assertEquals("· 抢购中", text(screen.getWindow().getDecorView(), R.id.nowTimeStatus));
        assertEquals("距结束", text(screen.getWindow().getDecorView(), R.id.timeDaojishi));
        assertEquals("01", text(screen.getWindow().getDecorView(), R.id.home_timeout_hour)); // 2 h to the end, less the first tick
        assertEquals("59", text(screen.getWindow().getDecorView(), R.id.home_timeout_min));

        ListView goods = (ListView) screen.findViewById(R.id.limitBuyList);
        assertEquals(3, goods.getAdapter().getCount());
        View first = Shop.row(goods, 0);
        // The first row is 30% sold and on sale, so its button buys, while the second row's button
        // reads sold out.
        assertEquals("已售30%", text(first, R.id.progressPercent));
        assertEquals("去抢购", text(first, R.id.to_buy_limit));
        assertEquals("原价￥150.0", text(first, R.id.my_collect_price_new));
        assertEquals("已抢光", text(goods.getChildAt(1), R.id.to_buy_limit));
        // The buy button opens the product page with the goods id as the "proData" string extra.
        Shop.tap(first.findViewById(R.id.to_buy_limit));
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("proData"));
    }

    @Test
    public void aComingSlotOffersAReminderThatNeedsALogin() {
        ActivityController<LimitbuyList> controller = open();
        LimitbuyList screen = controller.get();
        ViewGroup slots = (ViewGroup) screen.findViewById(R.id.limitbuy_time_box);

        // Tapping the third slot reloads the goods with slot 32 and turns the header into a
        // countdown to the start.
        Shop.tap(slots.getChildAt(2).findViewById(R.id.time_item_box));
        Shop.settle();
        assertEquals("32", Shop.last("/v1.6/limitbuy/times/goods").param("timesId"));
        assertEquals("· 即将开抢", text(screen.getWindow().getDecorView(), R.id.nowTimeStatus));
        assertEquals("距开始", text(screen.getWindow().getDecorView(), R.id.timeDaojishi));
        ListView goods = (ListView) screen.findViewById(R.id.limitBuyList);
        assertEquals("开抢提醒", text(goods.getChildAt(0), R.id.to_buy_limit));
        // Row 2 already has a reminder in the server's answer, so only row 0 offers to set one.
        assertEquals("已设提醒", text(goods.getChildAt(2), R.id.to_buy_limit));

        // This first tap comes before any login, so it must open LoginActivity and send no
        // reminder.
        Shop.tap(Shop.row(goods, 0).findViewById(R.id.to_buy_limit));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Shop.login();
        controller.pause().resume(); // back from the login
        Shop.settle();
        // After the resume the goods are loaded again, this time with the user id.
        assertEquals("10001", Shop.last("/v1.6/limitbuy/times/goods").param("userId"));
        Shop.tap(Shop.row(goods, 0).findViewById(R.id.to_buy_limit));
        Shop.settle();
        StandInServer.Request remind = server.requests("/openremaindrecord/insert").get(0);
        assertEquals("PUT", remind.method);
        assertEquals("101", remind.param("goodsId"));
        assertEquals("32", remind.param("timesId"));
        assertEquals("10001", remind.param("userId"));
        // After the PUT, the same row switches to the reminder-set label without leaving the
        // screen.
        assertEquals("已设提醒", text(goods.getChildAt(0), R.id.to_buy_limit));
    }
}
