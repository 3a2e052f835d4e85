/*
 * Drives the classify tab through Robolectric against the server from Shop.server(), checking both
 * what the lists show and which requests they sent. Both tests reach the tab through classify().
 * The first test walks from a first-level class to its second-level list, then to a goods list
 * with paging, and back to the brand wall. The second reads how the wall groups its brands, finds
 * a letter's place on the drawn side bar, touches it and then taps a brand.
 */
package com.lanvelix.baizhuang.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.bean.ClassifyBrandBean;
import com.lanvelix.baizhuang.ui.BrandDetail;
import com.lanvelix.baizhuang.ui.ManageFragment;
import com.lanvelix.baizhuang.utils.SideBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The classify tab: first and second level classes, goods of a class, the brand wall with its side bar. */
@RunWith(RobolectricTestRunner.class)
public class ClassifyTest {

    /**
     * The tab is tapped only once Shop.pastPopUps has handed back the main screen, and the settle
     * after the tap lets the tab's first requests be answered before any view is read.
     */
    private static ManageFragment classify() {
        ManageFragment main = Shop.pastPopUps(Launch.toMain());
        Shop.tap(main.findViewById(R.id.tabToClassify));
        Shop.settle();
        return main;
    }

    @Test
    public void classesAndTheGoodsOfOne() {
        StandInServer server = Shop.server();
        ManageFragment main = classify();
        AdapterView<?> first = (AdapterView<?>) main.findViewById(R.id.first_classify);
        assertEquals(3, first.getAdapter().getCount());
        assertEquals("[美妆, 母婴, 食品]", Shop.texts(first).toString());
        // The second sonlist request carries id 11, the first class shown; tapping the next class
        // further down adds a third request with id 12.
        assertEquals("11", server.requests("/type/sonlist").get(1).param("id"));
        ListView second = (ListView) main.findViewById(R.id.second_classify);
        // Row 0 of the second list is the brand-wall entry, so row 1 is the first real class and
        // tapping row 0 brings the wall back.
        assertEquals("[品牌墙, 美妆, 母婴, 隐藏, 食品]", Shop.visibleTexts(second).toString());
        assertTrue(main.findViewById(R.id.brand_box).isShown());

        Shop.tap(Shop.row(second, 1));
        Shop.settle();
        assertEquals("11", server.requests("/goodinfo/searchtype").get(0).param("typeid"));
        assertTrue(main.findViewById(R.id.third_classify).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.brand_box).getVisibility());
        ListView goods = (ListView) main.findViewById(R.id.third_classify);
        // One page holds twelve goods; after load more the adapter holds 24, and the second
        // searchtype request asks for pageNo 2.
        assertEquals(12, goods.getAdapter().getCount());
        assertTrue(Shop.visibleTexts(Shop.row(goods, 0)).contains("保湿面霜"));

        ((SmartRefreshLayout) goods.getParent()).autoLoadMore();
        Shop.pass(1000);
        Shop.settle();
        assertEquals("2", server.requests("/goodinfo/searchtype").get(1).param("pageNo"));
        assertEquals(24, goods.getAdapter().getCount());

        Shop.tap(Shop.row(second, 0));
        Shop.settle();
        assertTrue(main.findViewById(R.id.brand_box).isShown());
        // Going back to the wall sends no goods request: the count stays at the two made for pages
        // 1 and 2.
        assertEquals(2, server.requests("/goodinfo/searchtype").size());

        Shop.tap(Shop.row(first, 1));
        assertEquals(0, goods.getAdapter().getCount());
        Shop.settle();
        assertEquals("12", server.requests("/type/sonlist").get(2).param("id"));
    }

    @Test
    public void theBrandWallGroupsBrandsByPinyinAndTheSideBarJumps() {
        Shop.server();
        ManageFragment main = classify();
        // Items that are null are skipped, and each other item is read as its pinyin group and
        // brand name; brands in the hot group appear again under their own letter.
        GridView brands = (GridView) main.findViewById(R.id.brand_list);
        List<String> wall = new ArrayList<>();
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            Object item = brands.getAdapter().getItem(i);
            if (item != null) {
                wall.add(((ClassifyBrandBean) item).Fpinyin + ":" + ((ClassifyBrandBean) item).brandName);
            }
        }
        assertEquals("[热门:爱他美, 热门:资生堂, A:爱他美, L:兰蔻, Y:雅诗兰黛, Z:资生堂, #:3M]", wall.toString());

        // A finger down on the side bar where it shows "Z": between the lines it draws for "Y" and "Z".
        SideBar bar = (SideBar) main.findViewById(R.id.sidebar);
        // Drawing the bar onto a bitmap-backed canvas lets ShadowCanvas record each letter's text
        // with the y at which it was drawn.
        Canvas screen = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(screen);
        float y = -1;
        float z = -1;
        for (int i = 0; i < shadowOf(screen).getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent letter = shadowOf(screen).getDrawnTextEvent(i);
            if (letter.text.equals("Y")) {
                y = letter.y;
            } else if (letter.text.equals("Z")) {
                z = letter.y;
            }
        }
        // The touch point is halfway between the two recorded y values, for example 310 when Y is
        // at 300 and Z at 320, moved into window coordinates by getLocationInWindow.
        assertTrue(0 < y && y < z);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + bar.getWidth() / 2f, at[1] + (y + z) / 2, 0));
        Shop.settle();
        assertEquals("Z", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
        assertTrue(brands.getFirstVisiblePosition() > 0);

        // The last brand wholly on screen, as a finger finds it.
        View brand = null;
        // Walks the children from the last one back to the first one whose bottom lies within the
        // grid; the loop has no lower bound, so at least one child must fit wholly.
        for (int i = brands.getChildCount() - 1; brand == null; i--) {
            if (brands.getChildAt(i).getBottom() <= brands.getHeight()) {
                brand = brands.getChildAt(i).findViewById(R.id.classifyBrandItem);
            }
        }
        Shop.tap(brand);
        // The first text shown on the tapped brand is stored under brandWallName in userInfo, and
        // BrandDetail is started.
        assertEquals(Shop.visibleTexts(brand).get(0), Shop.prefs("userInfo").getString("brandWallName", ""));
        assertEquals(BrandDetail.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
