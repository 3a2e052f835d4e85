/*
 * Checks the home tab by its rows, its paging, a failed answer and the screens its rows open; the
 * list is built from the /v1.7/home answer and from pages of /home/goodsList. Each test gets a
 * fresh server from Shop.server() and reaches the main screen through Launch.toMain(), most of
 * them past the pop-ups. Counts are in list rows, not goods: two goods share a row, so one page of
 * 24 goods adds 12 rows after the FIRST_GOODS leading rows.
 */
package com.lanvelix.baizhuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.ui.ProDetail;
import com.lanvelix.baizhuang.ui.ReMaiNewsList;
import com.lanvelix.baizhuang.ui.WebH5Container;
import com.lanvelix.baizhuang.ui.ZiXunDetail;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** The home tab's banner, modules, goods and news, refresh and load more; news list and article; H5 pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    // Rows of the stand-in's home: the banner, six modules, the goods title, then goods two a row.
    private static final int ICON = 1, LIMIT = 3, E = 5, NEWS = 6, FIRST_GOODS = 8;

    @Test
    public void homeShowsModulesAndGoodsAndOpensThem() {
        StandInServer server = Shop.server();
        ManageFragment main = Shop.pastPopUps(Launch.toMain());
        ListView list = (ListView) main.findViewById(R.id.modelList);
        assertEquals(FIRST_GOODS + 12, list.getAdapter().getCount());
        assertEquals("24", server.requests("/home/goodsList").get(0).param("pageSize"));
        assertEquals("Sunscreen", ((TextView) main.findViewById(R.id.searchEdit1)).getText().toString());

        assertEquals(3, ((ViewGroup) Shop.row(list, ICON).findViewById(R.id.model_icon_box)).getChildCount());
        // The limit-buy module: its title, its countdown (just under the stand-in's two hours left, a second
        // gone each time the list binds the row) and its goods.
        List<String> limit = Shop.visibleTexts(Shop.row(list, LIMIT));
        assertEquals("[限时抢购, 距结束]", limit.subList(0, 2).toString());
        // Items 2 to 4 of the row's texts are hours, minutes and seconds, for example 01, 59 and
        // 57 joined to 01:59:57; the pattern leaves only the last digit free.
        String countdown = String.join(":", limit.subList(2, 5));
        assertTrue(countdown, countdown.matches("01:59:5\\d"));
        // The rest of the row alternates a name and a price for each limit-buy good.
        assertEquals("[保湿面霜, ￥ 59.0, 洁面乳, ￥ 69.0, 防晒喷雾, ￥ 79.0]", limit.subList(5, limit.size()).toString());
        assertEquals("[夏季防晒指南, 母婴好物清单, 查看更多]", Shop.visibleTexts(Shop.row(list, NEWS)).toString());
        // Row FIRST_GOODS + 1 is the second goods row, so its first cell holds the third good;
        // tapping it passes that good's id, 202, to ProDetail as proData.
        GridView goods = (GridView) Shop.row(list, FIRST_GOODS + 1).findViewById(R.id.home_remaipro_item);
        assertTrue(Shop.visibleTexts(Shop.row(goods, 0)).contains("防晒喷雾"));

        Shop.tap(Shop.row(goods, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("202", intent.getStringExtra("proData"));

        View e = Shop.row(list, E);
        assertEquals("[海外直邮, 全球好物 一站购齐]", Shop.visibleTexts(e).toString());
        Shop.tap(e.findViewById(R.id.model_e_pic1));
        // The E module's first picture opens the H5 container, titled with the module's name and
        // loading its page from the local server.
        Activity h5 = Shop.next(main);
        assertTrue(h5 instanceof WebH5Container);
        assertEquals("海外直邮", ((TextView) h5.findViewById(R.id.message_title_name)).getText().toString());
        assertEquals("http://127.0.0.1:8765/h5/oversea",
                shadowOf((WebView) h5.findViewById(R.id.invite_web)).getLastLoadedUrl());
    }


    @Test
    public void anOddNumberOfGoodsEndsWithARowOfOne() throws Exception {
        StandInServer server = Shop.server();
        // Shop.data supplies the usual goodsList answer; only its first five goods are kept and
        // served back.
        JSONObject answer = Shop.data("/home/goodsList");
        JSONArray five = new JSONArray();
        for (int i = 0; i < 5; i++) {
            five.put(answer.getJSONArray("goods").get(i));
        }
        server.answer("/home/goodsList", answer.put("goods", five).toString());
        ListView list = (ListView) Shop.pastPopUps(Launch.toMain()).findViewById(R.id.modelList);
        // Five goods at two a row make three rows, the last holding a single good: 8 + 3 = 11.
        assertEquals(FIRST_GOODS + 3, list.getAdapter().getCount());
    }
    @Test
    public void loadMoreAddsTheNextPageAndRefreshStartsOver() {
        StandInServer server = Shop.server();
        ManageFragment main = Launch.toMain();
        ListView list = (ListView) main.findViewById(R.id.modelList);
        SmartRefreshLayout refresh = (SmartRefreshLayout) main.findViewById(R.id.refreshLayout);

        Shop.pass(2000);
        refresh.autoLoadMore();
        Shop.pass(1000);
        Shop.settle();
        // Load more asks for page 2 and appends its 12 rows to the first 12.
        assertEquals("2", Shop.last("/home/goodsList").param("pageNo"));
        assertEquals(FIRST_GOODS + 24, list.getAdapter().getCount());

        // Home requests are counted before the refresh because the launch has already made some.
        int homes = server.requests("/v1.7/home").size();
        Shop.pass(1000); // the footer shows its result a moment before the list can be pulled again
        refresh.autoRefresh();
        Shop.pass(1000);
        Shop.settle();
        assertEquals(homes + 1, server.requests("/v1.7/home").size());
        // The refresh sends one more home request and drops the appended page, leaving a single
        // page of rows.
        assertEquals(FIRST_GOODS + 12, list.getAdapter().getCount());
    }

    @Test
    public void moreNewsListsTheArticlesAndOneOpens() {
        StandInServer server = Shop.server();
        ManageFragment main = Shop.pastPopUps(Launch.toMain());
        ListView list = (ListView) main.findViewById(R.id.modelList);
        // The news row's more link opens ReMaiNewsList, which asks for the articles of templateId
        // 806.
        Shop.tap(Shop.row(list, NEWS).findViewById(R.id.moreNews));
        Activity news = Shop.next(main);
        assertTrue(news instanceof ReMaiNewsList);
        Shop.settle();
        assertEquals("806", server.requests("/hotinformation/applist").get(0).param("templateId"));
        ListView articles = (ListView) news.findViewById(R.id.remai_news_list);
        ListAdapter adapter = articles.getAdapter();
        assertEquals(3, adapter.getCount());
        View second = Shop.row(articles, 1);
        // Each article row shows a title, a summary and a date.
        assertEquals("[母婴好物清单, 新手妈妈必看, 2026-01-02]", Shop.visibleTexts(second).toString());

        Shop.tap(second.findViewById(R.id.zixun_list_item));
        Activity article = Shop.next(news);
        assertTrue(article instanceof ZiXunDetail);
        Shop.settle();
        // Opening an article sends a POST that counts a click with id 862, while the page loaded
        // from the local server is news-861.
        StandInServer.Request click = server.requests("/hotinformation/clicknum").get(0);
        assertEquals("POST", click.method);
        assertEquals("862", click.param("id"));
        assertEquals("http://127.0.0.1:8765/h5/news-861",
                shadowOf((WebView) article.findViewById(R.id.invite_web)).getLastLoadedUrl());
    }

    @Test
    public void aFailedHomeAnswerLeavesTheListEmpty() {
        StandInServer server = Shop.server();
        // A result of 1 in the home answer leaves the list with no adapter, and no goods page is
        // requested at all.
        server.answer("/v1.7/home", "{\"result\":1}");
        ManageFragment main = Launch.toMain();
        ListView list = (ListView) main.findViewById(R.id.modelList);
        assertEquals(null, list.getAdapter());
        assertTrue(server.requests("/home/goodsList").isEmpty());
    }
}
