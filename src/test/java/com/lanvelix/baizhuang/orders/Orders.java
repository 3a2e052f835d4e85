package com.lanvelix.baizhuang.orders;

import android.content.Intent;
import android.widget.ListView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.OrderList;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** What the orders tests share: the stand-in logged in, the order list as the user tab opens it. */
final class Orders {
    /**
     * Only static helpers; never instantiated.
     */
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
        // The extra is a String, not an int, because that is how the list screen reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderList.class);
        intent.putExtra("orderTypeIndex", index);
        OrderList screen = Shop.start(OrderList.class, intent);
        // Order matches tab indexes 0 to 4. An index outside that range throws
        // ArrayIndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
        int[] lists = {R.id.order_normal_qb_list, R.id.order_normal_fk_list, R.id.order_normal_fh_list,
                R.id.order_normal_sh_list, R.id.order_normal_pj_list};
        ListView page = (ListView) screen.findViewById(lists[Integer.parseInt(index)]);
        // The adapter is set only once the first page has been answered. settle then lets the rows
        // lay out before tests read them.
        Shop.until(() -> page.getAdapter() != null);
        Shop.settle();
        return screen;
    }
}
