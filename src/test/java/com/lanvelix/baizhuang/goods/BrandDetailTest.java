/*
 * Drives the brand page under Robolectric against the StandInServer. setUp stores a brand id and
 * name in the "userInfo" preferences, and each test then builds BrandDetail, whose searches on
 * /goodinfo/appsearch are checked through their parameters. The first test follows the goods grid,
 * the price and sales sort buttons, and the in-brand search screen. That screen hands its keyword
 * back through "searchTextBrand" in the same preferences, and the page reads it when it resumes.
 * The second test answers every search with an empty list and checks the empty box and the cancel
 * path.
 */
package com.lanvelix.baizhuang.goods;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.BrandDetail;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.SearchInputBrand;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** The goods of a brand from the brand wall, sorted, and searched within the brand. */
@RunWith(RobolectricTestRunner.class)
public class BrandDetailTest {
    /**
     * Set anew in setUp for each test; the second test uses it to override the search answer
     * before the page is built.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.systemSet();
        // what a tap on a brand of the classify tab's brand wall (ClassifyBrandAdapter) stores
        Shop.prefs("userInfo").edit().putInt("brandWallId", 41).putString("brandWallName", "花王").commit();
    }

    @Test
    public void listsSortsAndSearchesTheGoodsOfTheBrand() {
        ActivityController<BrandDetail> controller = Robolectric.buildActivity(BrandDetail.class).setup();
        BrandDetail screen = controller.get();
        // The request and grid assertions below run only after this settle, so the search made
        // while the activity was set up has already been answered.
        Shop.settle();

        // brandIds carries the id 41 stored in setUp as text, and with no keyword saved yet the
        // name parameter is empty.
        assertEquals("41", Shop.last("/goodinfo/appsearch").param("brandIds"));
        assertEquals("", Shop.last("/goodinfo/appsearch").param("name"));
        GridView goods = (GridView) screen.findViewById(R.id.search_result_item);
        assertEquals(4, goods.getAdapter().getCount());
        assertTrue(Shop.texts(goods).containsAll(asList("保湿面霜", "日本品牌", "99.0")));
        // A tap on the first cell opens the product page, with the goods id passed as the
        // "proData" string extra.
        Shop.tap(Shop.row(goods, 0).findViewById(R.id.result_item_bg));
        Intent product = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), product.getComponent().getClassName());
        assertEquals("101", product.getStringExtra("proData"));

        // The first tap on the price button sorts ascending, and a second tap on the same button
        // flips the order to descending.
        Shop.tap(screen.findViewById(R.id.search_result_price_btn));
        Shop.settle();
        assertEquals("price", Shop.last("/goodinfo/appsearch").param("orderName"));
        assertEquals("asc", Shop.last("/goodinfo/appsearch").param("orderType"));
        Shop.tap(screen.findViewById(R.id.search_result_price_btn));
        Shop.settle();
        assertEquals("desc", Shop.last("/goodinfo/appsearch").param("orderType"));
        Shop.tap(screen.findViewById(R.id.result_sales_volume_box));
        Shop.settle();
        assertEquals("sales", Shop.last("/goodinfo/appsearch").param("orderName"));

        Shop.tap(screen.findViewById(R.id.search_result_serchBox));
        SearchInputBrand input = (SearchInputBrand) Shop.next(screen);
        EditText keyword = (EditText) input.findViewById(R.id.et_search);
        // The keyword is padded with spaces; both the saved and the sent value are "cream", so it
        // is trimmed on the way.
        keyword.setText(" cream ");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(input.isFinishing());
        assertEquals("cream", Shop.prefs("userInfo").getString("searchTextBrand", null));

        // Once the page is resumed it must send the saved keyword as name and keep brandIds at 41,
        // so the search stays inside the brand.
        controller.pause().resume(); // back on the brand page
        Shop.settle();
        assertEquals("cream", Shop.last("/goodinfo/appsearch").param("name"));
        assertEquals("41", Shop.last("/goodinfo/appsearch").param("brandIds"));
        assertEquals("cream", ((TextView) screen.findViewById(R.id.search_text)).getText().toString());
    }

    @Test
    public void cancellingTheSearchKeepsTheBrandListAndNoResultsShowTheEmptyBox() {
        // Overridden before the page is built, so its very first search already comes back empty
        // and the empty box shows.
        server.answer("/goodinfo/appsearch", "{\"result\":0,\"goodInfoList\":[]}");
        ActivityController<BrandDetail> controller = Robolectric.buildActivity(BrandDetail.class).setup();
        BrandDetail screen = controller.get();
        Shop.settle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.on_result_box).getVisibility());

        Shop.tap(screen.findViewById(R.id.search_result_serchBox));
        SearchInputBrand input = (SearchInputBrand) Shop.next(screen);
        ((EditText) input.findViewById(R.id.et_search)).setText("面霜");
        // Cancelling after typing must not save the keyword: the next search sends an empty name
        // and the bar keeps its placeholder hint.
        Shop.tap(input.findViewById(R.id.cancel_box));
        assertTrue(input.isFinishing());
        controller.pause().resume();
        Shop.settle();
        assertEquals("", Shop.last("/goodinfo/appsearch").param("name"));
        assertEquals("在该品牌下搜索", ((TextView) screen.findViewById(R.id.search_text)).getText().toString());
    }
}
