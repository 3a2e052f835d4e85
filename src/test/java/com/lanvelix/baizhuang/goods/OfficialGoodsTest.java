/*
 * Tests the official goods screen, opened with an id and a kind stored in the "userInfo"
 * preferences, and also a product's recommended-goods screen. For a banner the screen queries
 * /home/goods with id and type and lays the goods out in a HeaderGridView under the item's banner.
 * For a news item it reads /msg/sys/<id> instead and makes no /home/goods request. On both screens
 * a picture tap opens the product page, and the cart button sends a PUT that is answered with a
 * success toast.
 */
package com.lanvelix.baizhuang.goods;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.OfficilaDetail;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.ProDetailTuijianDetail;
import com.lanvelix.baizhuang.utils.HeaderGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The goods behind an official item (a home banner or template, a news message) and a product's recommended goods. */
@RunWith(RobolectricTestRunner.class)
public class OfficialGoodsTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.systemSet();
    }

    /** Opens the official item as HomeModelAdapter and MessageOfficialAdapter do: id and kind in "userInfo". */
    private OfficilaDetail open(String id, String type) {
        // Written before the activity starts, since the screen takes these keys rather than intent
        // extras; commit makes the write synchronous.
        Shop.prefs("userInfo").edit().putString("offocial_id", id).putString("offocial_type", type).commit();
        OfficilaDetail screen = Shop.start(OfficilaDetail.class);
        Shop.pass(1000); // the first page comes with the refresh the screen starts itself
        Shop.settle();
        return screen;
    }

    @Test
    public void showsTheGoodsBehindABannerAndAddsOneToTheCart() {
        Shop.login();
        OfficilaDetail screen = open("703", "banner");

        StandInServer.Request request = server.requests("/home/goods").get(0);
        assertEquals("703", request.param("id"));
        assertEquals("banner", request.param("type"));
        assertEquals("日系护肤专场", ((TextView) screen.findViewById(R.id.message_title_name)).getText().toString());
        HeaderGridView grid = (HeaderGridView) screen.findViewById(R.id.official_detail_view);
        View header = Shop.row(grid, 0);
        assertTrue(header.findViewById(R.id.banner_img).isShown()); // the item's banner heads the goods
        // The header's bottom sits at or above the top of the first goods row, so the banner does
        // not overlap the goods.
        assertTrue(header.getBottom() <= Shop.row(grid, 2).getTop());
        assertEquals(4 + 2, grid.getAdapter().getCount()); // the header takes a whole row of two columns
        // Position 2 is the first goods cell, coming after the header and the cell it fills in the
        // second column.
        View good = Shop.row(grid, 2);
        assertTrue(Shop.texts(good).containsAll(asList("保湿面霜", "日本品牌", "99.0")));

        Shop.tap(good.findViewById(R.id.official_detail_img));
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("proData"));

        // The cart icon of the same cell PUTs the goods id to /v1.0/b2c/user/shopping.
        Shop.tap(good.findViewById(R.id.official_detail_cart));
        Shop.settle();
        StandInServer.Request add = server.requests("/v1.0/b2c/user/shopping").get(0);
        assertEquals("PUT", add.method);
        assertEquals("101", add.param("goodsId"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewsItemTakesItsGoodsFromTheMessage() {
        OfficilaDetail screen = open("901", "news");

        // Exactly one message request and no /home/goods request: a news item takes its goods from
        // the message alone.
        assertEquals(1, server.requests("/msg/sys/901").size());
        assertEquals(0, server.requests("/home/goods").size());
        HeaderGridView grid = (HeaderGridView) screen.findViewById(R.id.official_detail_view);
        // Three goods plus the two cells taken by the header row.
        assertEquals(3 + 2, grid.getAdapter().getCount());
        assertTrue(Shop.texts(grid.getChildAt(2)).contains("防晒喷雾"));
    }

    @Test
    public void recommendedGoodsOfAProduct() {
        Shop.login();
        ProDetail product = ProDetailTest.open("101");
        Shop.tap(product.findViewById(R.id.toAllTuijian)); // shown when there are more than 24
        ProDetailTuijianDetail screen = (ProDetailTuijianDetail) Shop.next(product);
        Shop.settle();

        // Index 1, because the product page has already sent one recommendation request; the
        // second one, with pages of 20, belongs to this screen.
        StandInServer.Request request = server.requests("/goodinfo/apprecommend/page").get(1);
        assertEquals("101", request.param("goodInfoId"));
        assertEquals("20", request.param("pageSize"));
        assertEquals("保湿面霜", ((TextView) screen.findViewById(R.id.proTitle)).getText().toString());
        // The header repeats the title and price of product 101.
        assertEquals("￥ 118.0", ((TextView) screen.findViewById(R.id.proPrice)).getText().toString());
        GridView grid = (GridView) screen.findViewById(R.id.proList);
        assertEquals(6, grid.getAdapter().getCount());
        View second = Shop.row(grid, 1);
        assertTrue(Shop.texts(second).contains("洁面乳"));

        Shop.tap(second.findViewById(R.id.result_item_bg));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("102", next.getStringExtra("proData"));

        // Unlike the official screen, this cart button sends its PUT to /user/shopping and
        // includes the userId.
        Shop.tap(second.findViewById(R.id.search_result_cart));
        Shop.settle();
        StandInServer.Request add = server.requests("/user/shopping").get(0);
        assertEquals("PUT", add.method);
        assertEquals("102", add.param("goodsId"));
        assertEquals("10001", add.param("userId"));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
    }
}
