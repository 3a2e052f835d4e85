/*
 * Robolectric tests for the ranking screen, run against StandInServer. Each test writes a ranking
 * id and way into the userInfo preferences, starts Ranking, and checks two things: what the screen
 * asked the server for, and what its list and footer show. setUp takes the server from Shop and
 * stores the system settings before every test; one test removes them again to see how the screen
 * copes without them. The first test also follows a row into product detail and into the cart.
 * Another test calls the list adapter by hand to reuse one row's view for a different good.
 */
package com.lanvelix.baizhuang.goods;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.Ranking;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The ranking a home template opens (link types 6 and 7), by sales or by favourites. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.systemSet();
    }

    /** Opens the ranking as HomeModelAdapter does: the way stored under "rankWayType". */
    private Ranking open(String way) {
        // The id 823 and the way are written before Shop.start, so they are in place when the
        // screen opens. The first test finds the way again as the ranking request's type
        // parameter.
        Shop.prefs("userInfo").edit().putString("rankWayId", "823").putString("rankWayType", way).commit();
        Ranking screen = Shop.start(Ranking.class);
        Shop.settle();
        return screen;
    }

    @Test
    public void ranksBySalesAndOpensOrAddsAGood() {
        // Only this test logs in, and it is the one that adds a good to the cart.
        Shop.login();
        Ranking screen = open("sales");

        assertEquals("sales", server.requests("/home/goods/ranking").get(0).param("type"));
        assertEquals("销量排行", ((TextView) screen.findViewById(R.id.message_title_name)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.rank_list);
        assertEquals(4, list.getAdapter().getCount());
        // four goods, fewer than a page: the last page, which the footer says
        View footer = ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).getRefreshFooter().getView();
        // A footer with the nothing-more text means the screen treated this first load as its last
        // page.
        assertEquals(screen.getString(R.string.srl_footer_nothing), Shop.text(footer, R.id.srl_classics_title));
        View first = Shop.row(list, 0);
        // Row 0 must carry its title, its sales count, its brand, its price and its full-reduction
        // copywriting, all at the same time.
        assertTrue(Shop.texts(first).containsAll(asList("保湿面霜", "销量900", "日本品牌", "99.0", "满199减20")));

        // Tapping the title opens ProDetail and passes the good's id, 101, as a string in proData.
        Shop.tap(first.findViewById(R.id.my_collect_title));
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("proData"));

        // The cart button sends a PUT with that id and a quantity of 1. The success toast comes
        // after the answer, so the test settles before reading it.
        Shop.tap(first.findViewById(R.id.my_collect_cart));
        Shop.settle();
        StandInServer.Request add = server.requests("/v1.0/b2c/user/shopping").get(0);
        assertEquals("PUT", add.method);
        assertEquals("101", add.param("goodsId"));
        assertEquals("1", add.param("quantity"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLimitedGoodWithStatusNoneShowsItsOwnPriceInARecycledRow() throws Exception {
        JSONObject answer = Shop.data("/home/goods/ranking");
        // Row 0 is marked limited with status 1 and row 1 is limited with status 0, the case the
        // test name calls none.
        answer.getJSONArray("data").getJSONObject(0).put("limitBuyFlag", 1).put("limitStatus", 1);
        answer.getJSONArray("data").getJSONObject(1).put("limitBuyFlag", 1).put("limitStatus", 0);
        server.answer("/home/goods/ranking", answer.toString());
        ListView list = (ListView) open("sales").findViewById(R.id.rank_list);
        // getView for row 1 receives row 0's view as convertView, as a scrolling ListView would.
        // Whatever row 0 set up for its limited price must be undone, so the recycled row shows
        // row 1's own 109.0 and hides the new-price view.
        View recycled = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        assertEquals("109.0", Shop.text(recycled, R.id.my_collect_price));
        assertEquals(View.GONE, recycled.findViewById(R.id.my_collect_price_new).getVisibility());
    }

    @Test
    public void withoutStoredSettingsTheGoodsShowWithNoCopywriting() {
        // setUp stored systemSet, and removing it leaves the screen without those settings. The
        // rows must still fill, and no text on the screen may contain a literal null.
        Shop.prefs("mySystemPre").edit().remove("systemSet").commit();
        Ranking screen = open("sales");
        assertEquals(4, ((ListView) screen.findViewById(R.id.rank_list)).getAdapter().getCount());
        assertTrue(Shop.texts(screen).toString(), Shop.texts(screen).contains("保湿面霜"));
        assertFalse(Shop.texts(screen).toString().contains("null"));
    }
}
