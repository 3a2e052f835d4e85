/*
 * Checks the comment screen that opens when the comment entry on a product page is tapped,
 * reaching that page through ProDetailTest.open. The first test logs in and checks the
 * /v1.8/comment/goodlist query, the counts, the rows and the star rating shown. It also checks
 * that the bad-comment tab asks again for level 3 from page 1. The second test answers with no
 * comments and expects the empty page in place of the list.
 */
package com.lanvelix.baizhuang.goods;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.CommentCenter;
import com.lanvelix.baizhuang.ui.ProDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** The comments of a product, reached from its product page. */
@RunWith(RobolectricTestRunner.class)
public class CommentCenterTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = Shop.server();
        Shop.systemSet();
    }

    /**
     * Shared path of both tests: open product 101, tap its comment entry, and return the newly
     * started CommentCenter after a settle so its first list request has been answered.
     */
    private CommentCenter openFromProduct() {
        ProDetail product = ProDetailTest.open("101");
        Shop.tap(product.findViewById(R.id.toProCom));
        CommentCenter screen = (CommentCenter) Shop.next(product);
        Shop.settle();
        return screen;
    }

    @Test
    public void showsTheCommentsOfTheProductAndFiltersThemByLevel() {
        Shop.login();
        CommentCenter screen = openFromProduct();

        StandInServer.Request first = Shop.last("/v1.8/comment/goodlist");
        assertEquals("101", first.param("goodinfoId"));
        // The screen starts on level 1 with pages of 15; userId is present only because this test
        // logged in first.
        assertEquals("1", first.param("level"));
        assertEquals("15", first.param("pageSize"));
        assertEquals("10001", first.param("userId"));
        List<String> texts = Shop.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(asList("评论列表", "12", "2", "1",
                "小雨", "2023-11-01", "很滋润，会回购", "阿杰", "物流很快")));
        ListView list = (ListView) screen.findViewById(R.id.commentList);
        assertEquals(3, list.getAdapter().getCount());
        // The first row's rating bar and its two-picture grid come from the first comment of the
        // answer.
        assertEquals(5f, ((RatingBar) list.getChildAt(0).findViewById(R.id.com_star)).getRating(), 0f);
        assertEquals(2, ((GridView) list.getChildAt(0).findViewById(R.id.proDetail_pic_list)).getAdapter().getCount());

        // Switching the filter resets paging, so the request after the tap carries pageNo 1
        // together with level 3.
        Shop.tap(screen.findViewById(R.id.badCommentBox));
        Shop.settle();
        assertEquals("3", Shop.last("/v1.8/comment/goodlist").param("level"));
        assertEquals("1", Shop.last("/v1.8/comment/goodlist").param("pageNo"));
    }

    @Test
    public void noCommentsShowTheEmptyPage() {
        server.answer("/v1.8/comment/goodlist",
                "{\"result\":0,\"goodCount\":0,\"middleCount\":0,\"poorCount\":0,\"commentlist\":[]}");
        CommentCenter screen = openFromProduct();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_collect_box_all).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.commentList).getVisibility());
    }
}
