package com.lanvelix.baizhuang.orders;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.OrderList;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the orders tests share: the stand-in logged in, the order list as the user tab opens it, laid-out list rows. */
final class Orders {
    private Orders() {
    }

    /** The stand-in, with a user logged in and the system and refund settings stored, as the order screens need. */
    static StandInServer loggedIn() {
        StandInServer server = Shop.loggedIn();
        Shop.refundSet();
        return server;
    }

    /** The order list on tab index, as UserFragment.toOrderList starts it, with its first page loaded. */
    static OrderList list(String index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderList.class);
        intent.putExtra("orderTypeIndex", index);
        OrderList screen = Shop.start(OrderList.class, intent);
        int[] lists = {R.id.order_normal_qb_list, R.id.order_normal_fk_list, R.id.order_normal_fh_list,
                R.id.order_normal_sh_list, R.id.order_normal_pj_list};
        ListView page = (ListView) screen.findViewById(lists[Integer.parseInt(index)]);
        Shop.until(() -> page.getAdapter() != null);
        Shop.settle();
        return screen;
    }

    /** Row position of a list as its adapter draws it, laid out 720 pixels wide, with the row's own buttons. */
    static View row(AdapterView<?> list, int position) {
        View row = Shop.row(list, position);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }
}
