package com.lanvelix.baizhuang.goods;

import android.widget.AbsListView;
import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    void d(String what, AbsListView v) {
        System.out.println("PROBE " + what + " count=" + v.getAdapter().getCount() + " children=" + v.getChildCount() + " h=" + v.getHeight() + " req=" + v.isLayoutRequested() + " parentH=" + ((android.view.View) v.getParent()).getHeight());
    }
    @Test public void limit() {
        Shop.server(); Shop.systemSet();
        android.content.Intent i = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), LimitbuyList.class);
        i.putExtra("limit_template_id", 803); i.putExtra("limit_time_id", 31); i.putExtra("limit_title", "x"); i.putExtra("limit_position", 0);
        LimitbuyList a = Shop.start(LimitbuyList.class, i);
        Shop.settle();
        AbsListView g = (AbsListView) a.findViewById(R.id.limitBuyList);
        d("limit", g);
        android.view.View v = g; while (v.getParent() instanceof android.view.View) { v = (android.view.View) v.getParent(); System.out.println("PROBE up " + v.getClass().getSimpleName() + " h=" + v.getHeight()); }
        android.view.ViewGroup root = (android.view.ViewGroup) a.findViewById(android.R.id.content);
        dump(root, "");
    }
    void dump(android.view.View v, String ind) {
        System.out.println("PROBE " + ind + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " h=" + v.getHeight() + " w=" + v.getWidth() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup && !(v instanceof AbsListView)) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
    }
    @Test public void tuijian() throws Exception {
        Shop.server(); Shop.systemSet();
        android.content.Intent i = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProDetailTuijianDetail.class);
        i.putExtra("proData", "{\"id\":101}");
        ProDetailTuijianDetail a = Shop.start(ProDetailTuijianDetail.class, i);
        Shop.settle();
        AbsListView g = (AbsListView) a.findViewById(R.id.proList);
        d("tuijian", g);
        for (int k = 0; k < g.getChildCount(); k++) System.out.println("PROBE tchild " + k + " h=" + g.getChildAt(k).getHeight()+ " w=" + g.getChildAt(k).getWidth());
    }
    @Test public void official() {
        Shop.server(); Shop.systemSet();
        Shop.prefs("userInfo").edit().putString("offocial_id", "601").putString("offocial_type", "banner").commit();
        OfficilaDetail a = Shop.start(OfficilaDetail.class);
        Shop.pass(1000); Shop.settle();
        AbsListView g = (AbsListView) a.findViewById(R.id.official_detail_view);
        d("settled", g);
        Shop.pass(100); d("pass100", g);
        for (int i = 0; i < g.getChildCount(); i++) System.out.println("PROBE child " + i + " " + g.getChildAt(i).getClass().getSimpleName() + " h=" + g.getChildAt(i).getHeight());
    }
}
