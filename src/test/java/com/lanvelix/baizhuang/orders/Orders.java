package com.lanvelix.baizhuang.orders;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelix.baizhuang.R;
import com.lanvelix.baizhuang.Shop;
import com.lanvelix.baizhuang.ui.OrderList;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the orders tests share: the order list as the user tab opens it, list rows, a picked picture. */
final class Orders {
    private Orders() {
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

    /** Row position of a list as its adapter draws and lays it out, with the row's own buttons. */
    static View row(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        return row;
    }

    /** The texts a row shows (its views set VISIBLE), in order; rows drawn off-screen count too. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** What the gallery hands back: a file Uri of a small JPEG. */
    static Intent picked(String name) throws Exception {
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.fromFile(jpeg));
    }
}
