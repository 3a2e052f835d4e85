/*
 * Exercises the promoter centre TuishouCenter and the screens it opens, against the local
 * StandInServer's data files. It covers the overview with level, earnings and hot goods, the
 * earnings tab filtered by order type, the goods tab filtered by category, the fans list by type,
 * and the rule pages shown in TuishouH5. centre() opens the centre and waits through
 * Tuishou.refresh(), since its lists load through pull-to-refresh; the same wait follows each tab
 * or filter tap that reloads a list. Filters are checked through the parameters of the nth request
 * to a path, so each index counts the requests the test caused before it.
 */
package com.lanvelix.baizhuang.tuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.AboutMaigang;
import com.lanvelix.baizhuang.ui.ShareTuishou;
import com.lanvelix.baizhuang.ui.TuishouCenter;
import com.lanvelix.baizhuang.ui.TuishouFansList;
import com.lanvelix.baizhuang.ui.TuishouH5;
import com.lanvelix.baizhuang.ui.TuishouOrderDetail;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import standin.StandInServer;

/** The promoter centre with its three tabs, fans, an earning's order, the rule pages, the introduction. */
@RunWith(RobolectricTestRunner.class)
public class TuishouCenterTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.loggedIn();
    }

    /**
     * Opening alone leaves the refresh animations pending. Tuishou.refresh() advances the clock
     * past them and lets the userCenter and list answers arrive.
     */
    private TuishouCenter centre() {
        TuishouCenter screen = Shop.start(TuishouCenter.class);
        Tuishou.refresh();
        return screen;
    }

    @Test
    public void centreShowsLevelEarningsFansAndHotGoods() {
        TuishouCenter screen = centre();
        assertEquals("10001", server.requests("/pushHand/userCenter").get(0).param("userId"));
        List<String> texts = Shop.visibleTexts(screen.findViewById(R.id.fragment_all));
        assertTrue(texts.toString(), texts.contains("VIP2"));
        assertTrue(texts.contains("您推手等级返利比例为8%，锁粉期30天"));
        // The remaining amounts agree with the progress shown below: 400 − 150 = 250 in amount and
        // 10 − 4 = 6 fans to VIP3.
        assertTrue(texts.contains("再完成250金额或6位粉丝即可升级为VIP3"));
        assertTrue(texts.contains("120.50") && texts.contains("36.80") && texts.contains("888.00"));
        assertTrue(texts.contains("150/400") && texts.contains("4/10"));
        ListView hot = screen.findViewById(R.id.pro_list);
        assertEquals(3, hot.getAdapter().getCount());
        assertTrue(Shop.visibleTexts(Shop.row(hot, 0)).contains("分享可赚￥7.92"));
        // tabToUser is visible with the data file's pushSwich of 0; the last test sets it to 1 and
        // checks the opposite.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tabToUser).getVisibility());
    }

    @Test
    public void earningsTabListsOrdersByTypeAndOpensAnOrder() {
        TuishouCenter screen = centre();
        // see_all_get opens the earnings tab, whose first request uses type -1.
        Shop.tap(screen.findViewById(R.id.see_all_get));
        Tuishou.refresh();
        assertEquals("-1", server.requests("/pushHand/shareDetail").get(0).param("type"));
        ListView orders = screen.findViewById(R.id.order_normal_list);
        assertEquals(3, orders.getAdapter().getCount());
        View row = Shop.row(orders, 1);
        List<String> texts = Shop.visibleTexts(row);
        assertTrue(texts.toString(), texts.contains("订单编号：BZ20240528002") && texts.contains("已结算")
                && texts.contains("收益 ￥13.44") && texts.contains("洁面乳") && texts.contains("收益比例 8%"));

        // The order box only records an intent, so the detail screen is started here from that
        // intent, which carries recordId 7002.
        Shop.tap(row.findViewById(R.id.order_box));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals("7002", open.getStringExtra("recordId"));
        Activity detail = Shop.start(TuishouOrderDetail.class, open);
        Shop.settle();
        assertEquals("7002", server.requests("/pushHand/shareDetailInformation").get(0).param("recordId"));
        List<String> shown = Shop.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("已结算") && shown.contains("订单编号：BZ20240528002")
                && shown.contains("结算时间:2024-06-08 12:00:00") && shown.contains("￥ 13.44") && shown.contains("防晒喷雾"));

        // jiesuan_order filters to type 1; it is the second shareDetail request, hence get(1).
        Shop.tap(screen.findViewById(R.id.jiesuan_order));
        Tuishou.refresh();
        assertEquals("1", server.requests("/pushHand/shareDetail").get(1).param("type"));
    }

    @Test
    public void goodsTabListsByCategoryAndSharesAGood() throws Exception {
        TuishouCenter screen = centre();
        // tabToUser opens the goods tab. Its first everyDayWillMake request has an empty typeIds.
        Shop.tap(screen.findViewById(R.id.tabToUser));
        Shop.settle();
        AdapterView<?> categories = screen.findViewById(R.id.first_classify);
        assertEquals(4, categories.getAdapter().getCount());
        ListView goods = screen.findViewById(R.id.goods_list);
        assertEquals(3, goods.getAdapter().getCount());
        assertEquals("", server.requests("/pushHand/everyDayWillMake").get(0).param("typeIds"));

        // Row 2 of the four categories carries the data's type id 12, so choosing it reloads the
        // goods with typeIds 12.
        Shop.tap(Shop.row(categories, 2));
        Tuishou.refresh();
        assertEquals("12", server.requests("/pushHand/everyDayWillMake").get(1).param("typeIds"));

        // Sharing row 0's good starts ShareTuishou and stores that good, id 101, under
        // proInfo/proData.
        Shop.tap(Shop.row(goods, 0).findViewById(R.id.share_pro));
        assertEquals(ShareTuishou.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(101, new JSONObject(Shop.prefs("proInfo").getString("proData", "")).getInt("id"));
    }

    @Test
    public void fansListShowsEachPageOfFans() {
        TuishouCenter screen = centre();
        Shop.tap(screen.findViewById(R.id.toFansList));
        Activity fans = Shop.next(screen);
        Shop.settle();
        assertEquals(TuishouFansList.class, fans.getClass());
        // The fans list first asks for type 0 and shows its total and three rows.
        assertEquals("0", server.requests("/pushHand/userFansList").get(0).param("type"));
        assertTrue(Shop.texts(fans.findViewById(R.id.fans_box)).contains("共3个"));
        ListView all = fans.findViewById(R.id.no_can_fans_list);
        assertEquals(3, all.getAdapter().getCount());
        assertTrue(Shop.visibleTexts(Shop.row(all, 1)).contains("失效时间：2024-04-15 已失效"));

        // The indicator's first child holds the tabs. Its third, index 2, sends type 2 as the
        // second userFansList request and fills fans_box2 with two counts.
        Shop.tap(((ViewGroup) ((ViewGroup) fans.findViewById(R.id.order_indicator)).getChildAt(0)).getChildAt(2));
        Shop.settle();
        assertEquals("2", server.requests("/pushHand/userFansList").get(1).param("type"));
        List<String> texts = Shop.texts(fans.findViewById(R.id.fans_box2));
        assertTrue(texts.toString(), texts.contains("可续绑共1个") && texts.contains("不可续绑共2个"));
    }

    @Test
    public void promoterPagesOfEachTypeLoadFromTheBackendsHost() throws Exception {
        TuishouCenter screen = centre();
        Shop.tap(screen.findViewById(R.id.message_rule));
        Activity level = Shop.next(screen);
        Shop.tap(screen.findViewById(R.id.toTuishouHelp));
        Activity help = Shop.next(screen);
        // The fans rule page opens from the fans list, so the list is opened and settled first.
        Shop.tap(screen.findViewById(R.id.toFansList));
        Activity fansList = Shop.next(screen);
        Shop.settle();
        Shop.tap(fansList.findViewById(R.id.message_right_name));
        Activity fans = Shop.next(fansList);

        String[][] pages = {{"推手等级规则", "pusherLevelRule.html"}, {"推手帮助中心", "pusherHelp.html"}, {"粉丝规则", "pusherFansRule.html"}};
        Activity[] opened = {level, help, fans};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(TuishouH5.class, opened[i].getClass());
            assertTrue(Shop.texts(opened[i]).contains(pages[i][0]));
            String url = shadowOf((WebView) opened[i].findViewById(R.id.introduce_web)).getLastLoadedUrl();
            assertEquals("http://127.0.0.1/bz/" + pages[i][1], url);
            // Opening the URL checks that the server really serves the page, not only that the
            // WebView was pointed at it.
            assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        }
    }

    @Test
    public void theIntroductionOpensFromAbout() throws Exception {
        Activity about = Shop.start(AboutMaigang.class);
        Shop.tap(about.findViewById(R.id.go_introduce));
        Activity intro = Shop.next(about);
        assertTrue(Shop.texts(intro.getWindow().getDecorView()).contains("红口袋简介"));
        assertEquals("file:///android_asset/introduce.html", shadowOf((WebView) intro.findViewById(R.id.introduce_web)).getLastLoadedUrl());
        // Opening the asset throws if introduce.html is absent, so this checks the file the
        // WebView was given.
        intro.getAssets().open("introduce.html").close();
    }

    @Test
    public void earningsSwitchedOffHidesTheDailyTabAndAssessment() {
        // pushSwich 1 in the userCenter answer switches earnings off: the daily tab and the
        // assessment box hide, and a note shows instead.
        server.answer("/pushHand/userCenter", Shop.data("/pushHand/userCenter").toString().replace("\"pushSwich\":0", "\"pushSwich\":1"));
        TuishouCenter screen = centre();
        assertEquals(View.GONE, screen.findViewById(R.id.tabToUser).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pingguBox).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_tuishou_note).getVisibility());
    }
}
