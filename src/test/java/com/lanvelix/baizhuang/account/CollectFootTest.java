/*
 * Covers the collection list (MyCollect, with a purchased tab) and the footprint list (MyFoot).
 * Both show their rows in a ListView with the id collect_list inside a SmartRefreshLayout. Rows
 * are deleted by a left swipe built from MotionEvents. Each test then checks the rows that remain
 * and the request the server recorded for the cancel or delete. Other tests cover failed loads,
 * paging past the first page and an empty footprint list.
 */
package com.lanvelix.baizhuang.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.MyCollect;
import com.lanvelix.baizhuang.ui.MyFoot;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/** Collections and footprints with swipe delete (ui/MyCollect, ui/MyFoot). */
@RunWith(RobolectricTestRunner.class)
public class CollectFootTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Shop.loggedIn() hands back the server whose recorded requests the tests read.
        server = Shop.loggedIn();
    }

    /**
     * Unlike Account.loaded, each check first lets 100 ms pass through Shop.pass before it reads
     * the adapter.
     */
    private static ListView loaded(android.app.Activity screen, int count) {
        ListView list = screen.findViewById(R.id.collect_list);
        Shop.until(() -> {
            Shop.pass(100);
            return list.getAdapter() != null && list.getAdapter().getCount() == count;
        });
        return list;
    }

    /** Swipes a row left as a finger does, then taps the delete button it uncovers. */
    private static void swipeDelete(ListView list, int position) {
        // The touch starts at the row's vertical middle, 10 px in from the list's right edge. Ten
        // moves of 30 px each over 100 ms carry it 300 px left, and the up lands there at 120 ms.
        View row = Shop.row(list, position);
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 30, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        Shop.pass(400);
        // After 400 ms, the row's first child, its content, must have slid left of 0. The row's
        // second child holds the delete button as its first child.
        assertTrue("row slid open", ((ViewGroup) row).getChildAt(0).getLeft() < 0);
        View button = ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
        Shop.tap(button);
    }

    private static String title(ListView list, int position) {
        return ((TextView) Shop.row(list, position).findViewById(R.id.my_collect_title)).getText().toString();
    }

    @Test
    public void collectionsListAndSwipeDelete() {
        MyCollect screen = Shop.start(MyCollect.class);
        ListView list = loaded(screen, 3);
        assertEquals("保湿面霜", title(list, 0));
        assertEquals("洁面乳", title(list, 1));
        assertEquals("10001", server.requests("/goodcollect/listbyuser").get(0).param("userId"));

        // Deletes the last of three rows (goodinfoId 103), then the first (101), so the row that
        // was at index 1 is the only one left.
        swipeDelete(list, 2);
        Shop.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("103", server.requests("/goodcollect/cancel").get(0).param("goodinfoId"));
        swipeDelete(list, 0);
        Shop.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("101", server.requests("/goodcollect/cancel").get(1).param("goodinfoId"));
        assertEquals("洁面乳", title(list, 0));
    }

    @Test
    public void aCollectionOrFootprintListThatFailsToLoadEndsTheRefreshAndSaysSo() {
        server.fail("/goodcollect/listbyuser");
        server.fail("/V1.6/footprint");
        // Both loads fail, and the same check runs on each screen in turn.
        for (Class<? extends android.app.Activity> type : Arrays.asList(MyCollect.class, MyFoot.class)) {
            // Clears toasts so the previous screen's toast cannot satisfy the wait.
            ShadowToast.reset();
            android.app.Activity screen = Shop.start(type);
            Shop.until(() -> {
                Shop.pass(100);
                return "网络请求失败".equals(ShadowToast.getTextOfLatestToast());
            });
            // Gives the refresh a second to end; its state must then be None, not still
            // refreshing.
            Shop.pass(1000);
            assertEquals(RefreshState.None, ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).getState());
        }
    }

    @Test
    public void purchasedTabListsBoughtGoods() {
        MyCollect screen = Shop.start(MyCollect.class);
        loaded(screen, 3);
        // The purchased tab swaps the refresh layout for have_buy_list, loaded from /goodinfo/buy.
        Shop.tap(screen.findViewById(R.id.have_buy_box));
        ListView bought = Account.loaded(screen.findViewById(R.id.have_buy_list), 2);
        assertTrue(bought.isShown());
        assertFalse(screen.findViewById(R.id.refreshLayout).isShown());
        assertEquals("10001", server.requests("/goodinfo/buy").get(0).param("userId"));
    }

    @Test
    public void footprintsByDayWithSwipeDeleteAndClearAll() {
        MyFoot screen = Shop.start(MyFoot.class);
        // Five rows: rows 0 and 3 are day headers, rows 1 and 2 are the first day's goods, and row
        // 4 is the second day's good.
        ListView list = loaded(screen, 5);
        assertEquals("2026年01月02日", ((TextView) Shop.row(list, 0).findViewById(R.id.foot_time)).getText().toString());
        assertEquals("保湿面霜", title(list, 1));
        assertEquals("洁面乳", title(list, 2));
        assertEquals("2026年01月01日", ((TextView) Shop.row(list, 3).findViewById(R.id.foot_time)).getText().toString());

        // Counting the loads made so far lets the delete and the reload after it be found by
        // index.
        int loads = server.requests("/V1.6/footprint").size();
        swipeDelete(list, 2);
        // Deleting row 2 (goods id 9002) gives two requests: the DELETE, then a fresh load of the
        // list.
        Shop.until(() -> server.requests("/V1.6/footprint").size() == loads + 2);
        StandInServer.Request delete = server.requests("/V1.6/footprint").get(loads);
        assertEquals("DELETE", delete.method);
        assertEquals("9002", delete.param("ids"));

        TextView clear = screen.findViewById(R.id.message_right_name);
        assertEquals("清空", clear.getText().toString());
        Shop.tap(clear);
        assertEquals("确定清空我的足迹吗", ((TextView) screen.findViewById(R.id.alert_title)).getText().toString());
        // Clear-all asks first, then sends one DELETE to /V1.6/footprint/all with the user's id.
        Shop.tap(screen.findViewById(R.id.ensure_delete));
        Shop.until(() -> !server.requests("/V1.6/footprint/all").isEmpty());
        assertEquals("DELETE", server.requests("/V1.6/footprint/all").get(0).method);
        assertEquals("10001", server.requests("/V1.6/footprint/all").get(0).param("userId"));
    }

    @Test
    public void aDeleteAfterTheSecondPageShowsTheListOnceFromPageOne() throws Exception {
        JSONObject answer = Shop.data("/V1.6/footprint");
        JSONArray goods = answer.getJSONArray("data").getJSONObject(0).getJSONArray("goodsList");
        // The first day starts with 2 goods, so i runs from 2 to 14. This adds copies of the first
        // entry with ids 9102 to 9114, for 15 goods in all.
        for (int i = goods.length(); i < 15; i++) {
            goods.put(new JSONObject(goods.getJSONObject(0).toString()).put("id", 9100 + i));
        }
        server.answer("/V1.6/footprint", answer.toString());
        MyFoot screen = Shop.start(MyFoot.class);
        // Page one now makes 18 rows: 2 headers, the first day's 15 goods and the second day's 1.
        ListView list = loaded(screen, 18);
        Shop.pass(1000);
        ((SmartRefreshLayout) screen.findViewById(R.id.refreshLayout)).autoLoadMore();
        // Loading more gets the same answer again, which doubles the rows to 36.
        loaded(screen, 36);
        int loads = server.requests("/V1.6/footprint").size();
        swipeDelete(list, 2);
        Shop.settle();
        assertEquals("DELETE", server.requests("/V1.6/footprint").get(loads).method);
        // After the delete, the list is loaded again from pageNo 1 and replaced rather than added
        // to, so it holds 18 rows, not 36 or more.
        assertEquals("1", Shop.last("/V1.6/footprint").param("pageNo"));
        assertEquals(18, list.getAdapter().getCount());
    }

    @Test
    public void noFootprintsShowTheEmptyPageWithoutClear() {
        // An empty data array shows the empty page and hides both the list and the clear button.
        server.answer("/V1.6/footprint", "{\"result\":0,\"data\":[]}");
        MyFoot screen = Shop.start(MyFoot.class);
        Shop.until(() -> {
            Shop.pass(100);
            return screen.findViewById(R.id.no_collect_box_all).isShown();
        });
        assertFalse(screen.findViewById(R.id.message_right_name).isShown());
        assertFalse(screen.findViewById(R.id.collect_list).isShown());
    }
}
