/*
 * Exercises the message screens on a tall Robolectric screen, answered by the StandInServer. It
 * covers the messages tab reached from home, the official list and its rows, the hand-offs to
 * goods and to the detail, and the message centre of the user tab with its lucky-draw, logistics,
 * rebate and store entries. It also covers the logged-out and empty cases. Most tests log in
 * first, then open either the main screen through Main, which drops the screen's own permission
 * start, or a list screen directly with Shop.start. They settle so the answers fill the lists
 * before any row is read.
 */
package com.lanvelix.baizhuang.coupons;

import static com.lanvelix.baizhuang.Shop.startedName;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.LoginActivity;
import com.lanvelix.baizhuang.ui.LogisticsList;
import com.lanvelix.baizhuang.ui.LuckDetail;
import com.lanvelix.baizhuang.ui.LuckListOffical;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.MessageList;
import com.lanvelix.baizhuang.ui.MessageOfficial;
import com.lanvelix.baizhuang.ui.MyFanLiList;
import com.lanvelix.baizhuang.ui.OfficilaDetail;
import com.lanvelix.baizhuang.ui.OrderStoreMessage;
import com.lanvelix.baizhuang.ui.ProDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/** The messages tab and the message centre, the official, logistics and lucky-draw lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen, so that every row of a list is drawn
public class MessagesTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.systemSet();
    }

    /** The messages tab of the main screen, switched to from the home tab once its pop-ups are closed. */
    private static ManageFragment messagesTab() {
        // pastPopUps closes the home tab's pop-ups before the news tab is tapped; Main.open has
        // already dropped the main screen's own start.
        ManageFragment main = Shop.pastPopUps(Main.open("home"));
        Shop.tap(main.findViewById(R.id.tabToNews));
        Shop.settle();
        return main;
    }

    @Test
    public void theMessagesTabOpensTheOfficialMessages() {
        Shop.login();
        ManageFragment main = messagesTab();
        assertTrue(main.findViewById(R.id.msg_to_official).isShown());
        // Reached as a tab, the messages screen hides its back button; the centre opened from the
        // user tab shows it.
        assertEquals(View.GONE, main.findViewById(R.id.message_back_btn).getVisibility());
        MessageOfficial screen = (MessageOfficial) Main.click(main, R.id.msg_to_official);

        assertEquals("10001", server.requests("/msg/sys").get(0).param("userId"));
        ListView list = screen.findViewById(R.id.official_listView);
        // The five official messages come from /msg/sys; Main.row reads a row's texts as drawn,
        // which works for every row only because of the tall screen.
        assertEquals(5, list.getAdapter().getCount());
        assertTrue(Main.row(list, 0).containsAll(asList("夏季护肤专场", "精选防晒与补水好物", "2024-06-01 10:00:00")));
        assertTrue(Main.row(list, 1).containsAll(asList("限时特价", "防晒喷雾", "￥ 119.0", "原价￥170.0")));
        // Row 2 is compared whole, so it must hold exactly its time and its text and nothing else.
        assertEquals(asList("2024-06-01 10:00:00", "您收到10元全场通用券，可到个人中心-优惠券查看"), Main.row(list, 2));
        assertTrue(Main.row(list, 3).containsAll(asList("推手消息", "您的好友下单成功")));
        // The first row keeps its ended mark hidden, while the fifth shows it.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.newsOverTime).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(4).findViewById(R.id.newsOverTime).getVisibility());
    }

    @Test
    public void anOfficialMessageHandsOverToItsGoods() {
        Shop.login();
        MessageOfficial screen = Shop.start(MessageOfficial.class);
        Shop.settle();
        ListView list = screen.findViewById(R.id.official_listView);

        Shop.tap(Shop.row(list, 4).findViewById(R.id.official_news_box)); // an ended one: no tap
        // The ended row starts nothing, so startedName finds no start.
        assertNull(startedName(screen));
        Shop.tap(Shop.row(list, 1).findViewById(R.id.official_news_box));
        Intent goods = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), goods.getComponent().getClassName());
        // The sale row passes goods id 103 as a string extra to ProDetail.
        assertEquals("103", goods.getStringExtra("proData"));

        Shop.tap(Shop.row(list, 0).findViewById(R.id.official_news_box));
        // The news row keeps its id and type in the userInfo preferences, and the detail it starts
        // then requests /msg/sys/901, the id kept there.
        assertEquals("901", Shop.prefs("userInfo").getString("offocial_id", ""));
        assertEquals("news", Shop.prefs("userInfo").getString("offocial_type", ""));
        OfficilaDetail detail = (OfficilaDetail) Shop.next(screen);
        // The clock is moved on a second and the screen settled before the detail's request is
        // counted.
        Shop.pass(1000);
        Shop.settle();
        assertEquals(1, server.requests("/msg/sys/901").size());
        android.widget.GridView goodsGrid = detail.findViewById(R.id.official_detail_view);
        assertEquals(3 + 2, goodsGrid.getAdapter().getCount()); // its header takes a row of two
    }

    @Test
    public void theMessageCentreOfTheUserTabLeadsToEachList() {
        Shop.login();
        ManageFragment main = Main.open("user");
        // news_icon on the user tab opens the message centre, which, unlike the tab, shows its
        // back button.
        MessageList centre = (MessageList) Main.click(main, R.id.news_icon);
        assertTrue(centre.findViewById(R.id.message_back_btn).isShown());

        Shop.tap(centre.findViewById(R.id.msg_to_luck));
        LuckListOffical luck = (LuckListOffical) Shop.next(centre);
        Shop.settle();
        // The lucky-draw list asks for the logged-in user 10001 and draws two entries.
        assertEquals("10001", server.requests("/v1.7/msg/luckdraw").get(0).param("userId"));
        ListView draws = luck.findViewById(R.id.official_listView);
        assertEquals(2, draws.getAdapter().getCount());
        assertTrue(Main.row(draws, 0).containsAll(asList("面霜抽奖", "已开奖", "100人参与", "2024-06-01 20:00:00")));
        // Tapping the second draw passes its id 602 to LuckDetail as a string extra.
        Shop.tap(Shop.row(draws, 1).findViewById(R.id.luck_item_box));
        Intent detail = shadowOf(luck).getNextStartedActivity();
        assertEquals(LuckDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("602", detail.getStringExtra("luckId"));

        Shop.tap(centre.findViewById(R.id.msg_to_logistics));
        LogisticsList logistics = (LogisticsList) Shop.next(centre);
        Shop.settle();
        assertEquals("10001", server.requests("/msg/logistics").get(0).param("userId"));
        assertEquals(3, ((ListView) logistics.findViewById(R.id.logistics_view)).getAdapter().getCount());

        // For the rebate and store entries, only the screen each one starts is checked.
        Shop.tap(centre.findViewById(R.id.msg_to_fanli));
        assertEquals(MyFanLiList.class.getName(), startedName(centre));
        Shop.tap(centre.findViewById(R.id.msg_to_store));
        assertEquals(OrderStoreMessage.class.getName(), startedName(centre));
        Shop.tap(centre.findViewById(R.id.message_back_btn));
        // The back button finishes the centre.
        assertTrue(centre.isFinishing());
    }

    @Test
    public void loggedOutAMessageListAsksForLoginFirst() {
        ManageFragment main = messagesTab();
        Shop.tap(main.findViewById(R.id.msg_to_official));
        assertEquals(LoginActivity.class.getName(), startedName(main));
        // Logged out, tapping a list starts login and records MessageList as the page to come back
        // to.
        assertEquals("MessageList", Shop.prefs("afterLogin").getString("whichClass", ""));
    }

    @Test
    public void noOfficialMessagesShowsTheEmptyBox() {
        Shop.login();
        // An empty data array, set before the screen starts, makes it show the empty box and hide
        // the list.
        server.answer("/msg/sys", "{\"result\":0,\"nowTime\":1717200000000,\"data\":[]}");
        MessageOfficial screen = Shop.start(MessageOfficial.class);
        Shop.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_message_box).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.official_listView).getVisibility());
    }
}
